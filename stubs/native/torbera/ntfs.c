/* Stand-in for the Ntfs natives of the app maker's native library: the socket calls that start a
 * session with the helper executable (utils/ntfshelper.c), and the file-system calls, each sent to
 * the helper as a command (wire format: utils/ntfs_wire.h). While a command runs, this side serves
 * the helper's block requests on the hw socket through Ntfs's pread / pwrite / clearSectors. */
#define _GNU_SOURCE
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <stddef.h>
#include <poll.h>
#include <sys/un.h>
#include "../utils/ntfs_wire.h"

#define NTFS(name) Java_com_torbera_filesystems_fs_ntfs_Ntfs_##name

static int cmd_fd = -1, hw_fd = -1, ids[OP_SLOTS];

static void end_session(void) {
    if (cmd_fd >= 0) close(cmd_fd);
    if (hw_fd >= 0) close(hw_fd);
    cmd_fd = hw_fd = -1;
}

/* Answers one block request of the helper through Ntfs's callbacks. */
static int serve_hw(JNIEnv *env, jclass cls) {
    struct wire_req q;
    if (wire_full(hw_fd, &q, sizeof q, 0) || q.len < 0 || q.b < 0 || q.b > (1 << 30)) return -1;
    int slot = 0, n = q.op == ids[OP_PREAD] ? (int)q.b : q.len;
    while (slot < OP_SLOTS && ids[slot] != q.op) slot++;
    char *buf = malloc(n ? n : 1);
    if (!buf || (q.len && wire_full(hw_fd, buf, q.len, 0))) {
        free(buf);
        return -1;
    }
    jbyteArray arr = (*env)->NewByteArray(env, n);
    jint r = -1;
    if (!arr) slot = OP_SLOTS;
    if (slot == OP_PREAD) {
        r = (*env)->CallStaticIntMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "pread", "(J[BI)I"), q.a, arr, n);
        if (r > 0 && !(*env)->ExceptionCheck(env)) (*env)->GetByteArrayRegion(env, arr, 0, r, (jbyte *)buf);
    } else if (slot == OP_PWRITE) {
        (*env)->SetByteArrayRegion(env, arr, 0, n, (jbyte *)buf);
        r = (*env)->CallStaticIntMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "pwrite", "(J[BI)I"), q.a, arr, n);
    } else if (slot == OP_CLEAR) {
        r = (*env)->CallStaticIntMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "clearSectors", "(JI)I"), q.a, (jint)q.b);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        r = -1;
    }
    (*env)->DeleteLocalRef(env, arr);
    struct wire_rep rep = { r, slot == OP_PREAD && r > 0 ? r : 0, 0 };
    int failed = wire_send(hw_fd, &rep, sizeof rep, buf, rep.len);
    free(buf);
    return failed;
}

/* Sends one command and waits for its answer; the answer's payload, if any, lands in *reply
 * (malloc'ed). A broken session (the helper died) ends it and gives -1. */
static int64_t call(JNIEnv *env, jclass cls, int slot, int64_t a, int64_t b, int64_t c,
                    const void *data, int len, char **reply) {
    struct wire_req q = { ids[slot], len, a, b, c };
    struct wire_rep r;
    if (reply) *reply = NULL;
    if (cmd_fd < 0 || wire_send(cmd_fd, &q, sizeof q, data, len)) goto broken;
    for (;;) {
        struct pollfd p[2] = { { hw_fd, POLLIN, 0 }, { cmd_fd, POLLIN, 0 } };
        if (poll(p, 2, -1) < 0) {
            if (errno == EINTR) continue;
            goto broken;
        }
        if (p[0].revents) {
            if (serve_hw(env, cls)) goto broken;
        } else if (p[1].revents) {
            if (wire_full(cmd_fd, &r, sizeof r, 0) || r.len < 0) goto broken;
            char *buf = malloc(r.len + 1);
            if (!buf || (r.len && wire_full(cmd_fd, buf, r.len, 0))) goto broken;
            if (reply) *reply = buf; else free(buf);
            return r.result;
        }
    }
broken:
    end_session();
    return -1;
}

/* A command whose payload is a string argument. */
static int64_t call_str(JNIEnv *env, jclass cls, int slot, jstring s, int64_t a, int64_t b, char **reply) {
    const char *str = (*env)->GetStringUTFChars(env, s, NULL);
    if (!str) return -1;
    int64_t r = call(env, cls, slot, a, b, 0, str, strlen(str), reply);
    (*env)->ReleaseStringUTFChars(env, s, str);
    return r;
}

JNIEXPORT jint JNICALL NTFS(initServer)(JNIEnv *env, jclass cls, jstring name) {
    const char *s = (*env)->GetStringUTFChars(env, name, NULL);
    struct sockaddr_un a = { .sun_family = AF_UNIX };
    size_t n = s ? strlen(s) : sizeof a.sun_path;
    int abstract = s && s[0] != '/', fd = -1;
    if (n < sizeof a.sun_path - 1) {
        /* A path is a socket file; any other name is in the abstract namespace. */
        memcpy(a.sun_path + abstract, s, n);
        if (!abstract) unlink(s);
        fd = socket(AF_UNIX, SOCK_STREAM | SOCK_CLOEXEC, 0);
        if (fd >= 0 && (bind(fd, (struct sockaddr *)&a, offsetof(struct sockaddr_un, sun_path) + n + abstract) < 0 || listen(fd, 1) < 0)) {
            close(fd);
            fd = -1;
        }
    }
    if (s) (*env)->ReleaseStringUTFChars(env, name, s);
    return fd;
}

/* Waits at most 5 s for the helper, so that a helper that never connects frees the caller. */
JNIEXPORT jint JNICALL NTFS(acceptConnection)(JNIEnv *env, jclass cls, jint fd) {
    struct pollfd p = { fd, POLLIN, 0 };
    return poll(&p, 1, 5000) == 1 ? accept4(fd, NULL, NULL, SOCK_CLOEXEC) : -1;
}

JNIEXPORT jint JNICALL NTFS(closeFd)(JNIEnv *env, jclass cls, jint fd) {
    return fd >= 0 ? close(fd) : -1;
}

/* Closing the session's sockets ends the helper. */
JNIEXPORT void JNICALL NTFS(killServers)(JNIEnv *env, jclass cls) {
    end_session();
}

JNIEXPORT jboolean JNICALL NTFS(ntfsNativeInitJni)(JNIEnv *env, jclass cls, jint cmd, jint hw, jint blockSize, jlong sectors, jintArray opcodes) {
    if ((*env)->GetArrayLength(env, opcodes) < OP_SLOTS) return JNI_FALSE;
    end_session();
    cmd_fd = cmd;
    hw_fd = hw;
    (*env)->GetIntArrayRegion(env, opcodes, 0, OP_SLOTS, ids);
    if (call(env, cls, OP_INIT, blockSize, sectors, 0, NULL, 0, NULL) != 1) return JNI_FALSE;
    /* The helper answered: Ntfs.ready tells the waiting Kotlin side. */
    jfieldID ready = (*env)->GetStaticFieldID(env, cls, "ready", "Z");
    if (ready) (*env)->SetStaticBooleanField(env, cls, ready, JNI_TRUE);
    else (*env)->ExceptionClear(env);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL NTFS(ntfsNativeMount)(JNIEnv *env, jclass cls) {
    return call(env, cls, OP_MOUNT, 0, 0, 0, NULL, 0, NULL) == 1;
}

JNIEXPORT jboolean JNICALL NTFS(ntfsNativeUnmount)(JNIEnv *env, jclass cls) {
    return call(env, cls, OP_UNMOUNT, 0, 0, 0, NULL, 0, NULL) == 1;
}

JNIEXPORT jlong JNICALL NTFS(ntfsNativeVolumeSize)(JNIEnv *env, jclass cls) {
    int64_t r = call(env, cls, OP_VOLSIZE, 0, 0, 0, NULL, 0, NULL);
    return r < 0 ? 0 : r;
}

JNIEXPORT jlong JNICALL NTFS(ntfsNativeAvailableSpace)(JNIEnv *env, jclass cls) {
    int64_t r = call(env, cls, OP_FREE, 0, 0, 0, NULL, 0, NULL);
    return r < 0 ? 0 : r;
}

/* Adds one NtfsFile(name, isDir, size, mtime) per entry. */
JNIEXPORT jint JNICALL NTFS(ntfsNativeListDir)(JNIEnv *env, jclass cls, jobject list, jstring path) {
    char *rep, *p;
    int64_t n = call_str(env, cls, OP_LIST, path, 0, 0, &rep);
    jclass fileClass = (*env)->FindClass(env, "com/torbera/filesystems/fs/ntfs/NtfsFile");
    jclass listClass = (*env)->FindClass(env, "java/util/List");
    if (!fileClass || !listClass) n = -1;
    jmethodID ctor = n < 0 ? NULL : (*env)->GetMethodID(env, fileClass, "<init>", "(Ljava/lang/String;ZJJ)V");
    jmethodID add = n < 0 ? NULL : (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z");
    p = rep;
    for (int64_t i = 0; i < n && ctor && add; i++) {
        int64_t v[3];
        int32_t len;
        memcpy(v, p, sizeof v);
        memcpy(&len, p + sizeof v, sizeof len);
        p += sizeof v + sizeof len;
        char save = p[len];
        p[len] = 0;
        jstring name = (*env)->NewStringUTF(env, p);
        p[len] = save;
        p += len;
        jobject file = name ? (*env)->NewObject(env, fileClass, ctor, name, (jboolean)v[0], v[1], v[2]) : NULL;
        if (file) (*env)->CallBooleanMethod(env, list, add, file);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionClear(env);
            n = -1;
        }
        (*env)->DeleteLocalRef(env, file);
        (*env)->DeleteLocalRef(env, name);
    }
    free(rep);
    return n < 0 ? -1 : (jint)n;
}

JNIEXPORT jlong JNICALL NTFS(ntfsNativeOpenFile)(JNIEnv *env, jclass cls, jstring path) {
    int64_t r = call_str(env, cls, OP_OPEN, path, 0, 0, NULL);
    return r > 0 ? r : 0;
}

JNIEXPORT jlong JNICALL NTFS(ntfsNativeCreateFile)(JNIEnv *env, jclass cls, jstring path, jlong size) {
    int64_t r = call_str(env, cls, OP_CREATE, path, size, 0, NULL);
    return r > 0 ? r : 0;
}

JNIEXPORT jboolean JNICALL NTFS(ntfsNativeCloseFile)(JNIEnv *env, jclass cls, jstring path, jlong ref) {
    return call(env, cls, OP_CLOSE, ref, 0, 0, NULL, 0, NULL) == 1;
}

JNIEXPORT void JNICALL NTFS(ntfsNativeClearFileReference)(JNIEnv *env, jclass cls, jlong ref) {
    if (cmd_fd >= 0) call(env, cls, OP_CLEARREF, ref, 0, 0, NULL, 0, NULL);
}

JNIEXPORT jboolean JNICALL NTFS(ntfsNativeSetFileLength)(JNIEnv *env, jclass cls, jlong ref, jstring path, jlong length) {
    return call(env, cls, OP_SETLEN, ref, 0, length, NULL, 0, NULL) == 1;
}

JNIEXPORT jint JNICALL NTFS(ntfsNativeReadFromFile)(JNIEnv *env, jclass cls, jbyteArray data, jstring path, jlong offset, jint size, jlong ref) {
    char *rep;
    if (size < 0 || size > (*env)->GetArrayLength(env, data)) return -1;
    int64_t r = call(env, cls, OP_READ, ref, offset, size, NULL, 0, &rep);
    if (r > 0) (*env)->SetByteArrayRegion(env, data, 0, (jsize)r, (jbyte *)rep);
    free(rep);
    return (jint)r;
}

JNIEXPORT jint JNICALL NTFS(ntfsNativeWriteToFile)(JNIEnv *env, jclass cls, jbyteArray data, jstring path, jlong offset, jint size, jlong ref) {
    if (size < 0 || size > (*env)->GetArrayLength(env, data)) return -1;
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    int64_t r = bytes ? call(env, cls, OP_WRITE, ref, offset, 0, bytes, size, NULL) : -1;
    if (bytes) (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return (jint)r;
}

/* stat = [size, mtime in ms, 1 for a directory]. */
JNIEXPORT jint JNICALL NTFS(ntfsNativeGetFileStat)(JNIEnv *env, jclass cls, jlongArray stat, jstring path) {
    char *rep;
    int64_t r = call_str(env, cls, OP_STAT, path, 0, 0, &rep);
    if (r == 0 && (*env)->GetArrayLength(env, stat) >= 3) (*env)->SetLongArrayRegion(env, stat, 0, 3, (jlong *)rep);
    free(rep);
    return (jint)r;
}

JNIEXPORT jboolean JNICALL NTFS(ntfsNativeCreateDir)(JNIEnv *env, jclass cls, jstring path) {
    return call_str(env, cls, OP_MKDIR, path, 0, 0, NULL) == 1;
}

JNIEXPORT jboolean JNICALL NTFS(ntfsNativeDeleteFile)(JNIEnv *env, jclass cls, jstring path) {
    return call_str(env, cls, OP_DELFILE, path, 0, 0, NULL) == 1;
}

JNIEXPORT jboolean JNICALL NTFS(ntfsNativeDeleteDir)(JNIEnv *env, jclass cls, jstring path) {
    return call_str(env, cls, OP_DELDIR, path, 0, 0, NULL) == 1;
}

JNIEXPORT jboolean JNICALL NTFS(ntfsNativeRename)(JNIEnv *env, jclass cls, jstring from, jstring to) {
    const char *a = (*env)->GetStringUTFChars(env, from, NULL), *b = (*env)->GetStringUTFChars(env, to, NULL);
    size_t la = a ? strlen(a) : 0, lb = b ? strlen(b) : 0;
    char *both = a && b ? malloc(la + lb + 1) : NULL;
    int64_t r = -1;
    if (both) {
        /* "old\0new" */
        memcpy(both, a, la + 1);
        memcpy(both + la + 1, b, lb);
        r = call(env, cls, OP_RENAME, 0, 0, 0, both, la + 1 + lb, NULL);
    }
    free(both);
    if (a) (*env)->ReleaseStringUTFChars(env, from, a);
    if (b) (*env)->ReleaseStringUTFChars(env, to, b);
    return r == 1;
}

JNIEXPORT jboolean JNICALL NTFS(ntfsNativeExpand)(JNIEnv *env, jclass cls) {
    return call(env, cls, OP_EXPAND, 0, 0, 0, NULL, 0, NULL) == 1;
}

/* clusterSize in bytes, 0 for mkntfs's default. */
JNIEXPORT jboolean JNICALL NTFS(ntfsNativeFormat)(JNIEnv *env, jclass cls, jstring label, jint clusterSize, jboolean quick) {
    return call_str(env, cls, OP_FORMAT, label, clusterSize, quick, NULL) == 1;
}

JNIEXPORT jboolean JNICALL NTFS(ntfsNativeSetVolumeName)(JNIEnv *env, jclass cls, jstring name) {
    return call_str(env, cls, OP_SETNAME, name, 0, 0, NULL) == 1;
}

JNIEXPORT jint JNICALL NTFS(ntfsNativeGetVolumeName)(JNIEnv *env, jclass cls, jbyteArray data) {
    char *rep;
    int64_t r = call(env, cls, OP_GETNAME, 0, 0, 0, NULL, 0, &rep);
    jsize cap = (*env)->GetArrayLength(env, data);
    if (r > 0) (*env)->SetByteArrayRegion(env, data, 0, r < cap ? (jsize)r : cap, (jbyte *)rep);
    free(rep);
    return (jint)r;
}
