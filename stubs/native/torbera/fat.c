// Stand-in for the FAT part of the app's native library (com.torbera.filesystems.fs.fat.Fat).
// Formatting runs Debian's mkfs.fat (FAT, FAT32) or mkfs.exfat (exFAT) on a sparse temporary file
// of the device's size and copies the parts it wrote to the drive through Fat.writeData. Every
// other call is handed on to the Java class torbera.FatVolume (stubs/java), which runs fat32-lib
// on Fat's own callbacks.
#define _GNU_SOURCE
#include <jni.h>
#include <fcntl.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <unistd.h>

extern char **environ;

#define FAT(name) Java_com_torbera_filesystems_fs_fat_Fat_##name
#define UNPACK(...) __VA_ARGS__
// params: the parameters after (env, cls), each with a leading comma; then the arguments handed on.
#define HAND_ON(ret, Call, name, sig, params, ...)                                           \
    JNIEXPORT ret JNICALL FAT(name)(JNIEnv *env, jclass cls UNPACK params) {                \
        jclass h = (*env)->FindClass(env, "torbera/FatVolume");                             \
        if (h == NULL) return 0;                                                            \
        return (*env)->CallStatic##Call##Method(env, h, (*env)->GetStaticMethodID(env, h, #name, sig), ##__VA_ARGS__); \
    }

HAND_ON(jboolean, Boolean, fatNativeInitJni, "(IJ)Z", (, jint blockSize, jlong sectorCount), blockSize, sectorCount)
HAND_ON(jboolean, Boolean, fatNativeMount, "()Z", ())
HAND_ON(jboolean, Boolean, fatNativeUmount, "()Z", ())
HAND_ON(jint, Int, fatNativeListDir, "(Ljava/util/List;Ljava/lang/String;)I", (, jobject list, jstring path), list, path)
HAND_ON(jboolean, Boolean, fatNativeIsFileFragmented, "(Ljava/lang/String;)Z", (, jstring name), name)
HAND_ON(jboolean, Boolean, fatNativeIsExist, "(Ljava/lang/String;Z)Z", (, jstring path, jboolean isDir), path, isDir)
HAND_ON(jboolean, Boolean, fatNativeRename, "(Ljava/lang/String;Ljava/lang/String;)Z", (, jstring from, jstring to), from, to)
HAND_ON(jboolean, Boolean, fatNativeDelete, "(Ljava/lang/String;)Z", (, jstring path), path)
HAND_ON(jboolean, Boolean, fatNativeCreateDir, "(Ljava/lang/String;)Z", (, jstring path), path)
HAND_ON(jlong, Long, fatNativeCreateFile, "(Ljava/lang/String;J)J", (, jstring path, jlong size), path, size)
HAND_ON(jint, Int, fatNativeWriteToFile, "([BLjava/lang/String;JIJ)I", (, jbyteArray data, jstring path, jlong offset, jint size, jlong ref), data, path, offset, size, ref)
HAND_ON(jint, Int, fatNativeReadFromFile, "([BLjava/lang/String;JIJ)I", (, jbyteArray data, jstring path, jlong offset, jint size, jlong ref), data, path, offset, size, ref)
HAND_ON(jlong, Long, fatNativeOpenFile, "(Ljava/lang/String;)J", (, jstring path), path)
HAND_ON(jboolean, Boolean, fatNativeCloseFile, "(J)Z", (, jlong ref), ref)
HAND_ON(jlong, Long, fatNativeAvailableSpace, "()J", ())
HAND_ON(jlong, Long, fatNativeVolumeSize, "()J", ())
HAND_ON(jint, Int, fatNativeGetVolumeName, "([B)I", (, jbyteArray out), out)
HAND_ON(jboolean, Boolean, fatNativeSetVolumeName, "(Ljava/lang/String;)Z", (, jstring name), name)
HAND_ON(jint, Int, fatNativeGetFileStat, "([JLjava/lang/String;)I", (, jlongArray stat, jstring path), stat, path)
HAND_ON(jboolean, Boolean, fatNativeSetFileLength, "(JJ)Z", (, jlong ref, jlong size), ref, size)
HAND_ON(jboolean, Boolean, fatNativeDefragmentFile, "(Ljava/lang/String;)Z", (, jstring name), name)

JNIEXPORT void JNICALL FAT(fatNativeCancelDefrag)(JNIEnv *env, jclass cls) {
    jclass h = (*env)->FindClass(env, "torbera/FatVolume");
    if (h != NULL) (*env)->CallStaticVoidMethod(env, h, (*env)->GetStaticMethodID(env, h, "fatNativeCancelDefrag", "()V"));
}

JNIEXPORT void JNICALL FAT(fatNativeClearFileReference)(JNIEnv *env, jclass cls, jlong ref) {
    jclass h = (*env)->FindClass(env, "torbera/FatVolume");
    if (h != NULL) (*env)->CallStaticVoidMethod(env, h, (*env)->GetStaticMethodID(env, h, "fatNativeClearFileReference", "(J)V"), ref);
}

// Runs argv quietly; true when it exits with 0.
static int run(char **argv) {
    posix_spawn_file_actions_t fa;
    posix_spawn_file_actions_init(&fa);
    posix_spawn_file_actions_addopen(&fa, 1, "/dev/null", O_WRONLY, 0);
    posix_spawn_file_actions_addopen(&fa, 2, "/dev/null", O_WRONLY, 0);
    pid_t pid;
    int status = -1;
    int ok = posix_spawn(&pid, argv[0], &fa, NULL, argv, environ) == 0 && waitpid(pid, &status, 0) == pid
             && WIFEXITED(status) && WEXITSTATUS(status) == 0;
    posix_spawn_file_actions_destroy(&fa);
    return ok;
}

// Copies the data extents of fd (those mkfs wrote) to the drive through Fat.writeData.
static int copy_written(JNIEnv *env, jclass cls, int fd, off_t size) {
    jmethodID write = (*env)->GetStaticMethodID(env, cls, "writeData", "(J[BI)I");
    const int chunk = 1 << 20;
    char *buf = malloc(chunk);
    jbyteArray arr = (*env)->NewByteArray(env, chunk);
    int ok = buf != NULL && arr != NULL;
    off_t off = lseek(fd, 0, SEEK_DATA);
    while (ok && off >= 0 && off < size) {
        off_t end = lseek(fd, off, SEEK_HOLE);
        if (end < 0) end = size;
        while (ok && off < end) {
            int n = end - off < chunk ? (int) (end - off) : chunk;
            ok = pread(fd, buf, n, off) == n;
            if (!ok) break;
            (*env)->SetByteArrayRegion(env, arr, 0, n, (jbyte *) buf);
            ok = (*env)->CallStaticIntMethod(env, cls, write, (jlong) off, arr, n) == n && !(*env)->ExceptionCheck(env);
            off += n;
        }
        off = lseek(fd, end, SEEK_DATA);
    }
    free(buf);
    return ok;
}

// fsType 0 = FAT (FAT12 or FAT16 as mkfs.fat picks by size), 1 = FAT32, 2 = exFAT; clusterSize in
// bytes, 0 lets the formatter choose.
JNIEXPORT jboolean JNICALL FAT(fatNativeFormat)(JNIEnv *env, jclass cls, jstring label, jint fsType, jint clusterSize) {
    jint blockSize = (*env)->CallStaticIntMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "getBlockSize", "()I"));
    jlong sectors = (*env)->CallStaticLongMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "getSectorCount", "()J"));
    if (blockSize <= 0 || sectors <= 0 || fsType < 0 || fsType > 2) return JNI_FALSE;
    off_t size = (off_t) blockSize * sectors;

    const char *dir = getenv("TMPDIR");
    char tmp[4096];
    snprintf(tmp, sizeof tmp, "%s/fatformatXXXXXX", dir ? dir : "/tmp");
    int fd = mkstemp(tmp);
    if (fd < 0) return JNI_FALSE;
    int ok = ftruncate(fd, size) == 0;

    const char *name = (*env)->GetStringUTFChars(env, label, NULL);
    char sectorArg[16], clusterArg[16];
    snprintf(sectorArg, sizeof sectorArg, "%d", blockSize);
    char *argv[16];
    int i = 0;
    if (fsType == 2) {
        snprintf(clusterArg, sizeof clusterArg, "%d", clusterSize);
        argv[i++] = "/usr/sbin/mkfs.exfat";
        argv[i++] = "-L";
        argv[i++] = (char *) name;
        if (clusterSize > 0) { argv[i++] = "-c"; argv[i++] = clusterArg; }
    } else {
        snprintf(clusterArg, sizeof clusterArg, "%d", clusterSize / blockSize);
        argv[i++] = "/usr/sbin/mkfs.fat";
        argv[i++] = "-S";
        argv[i++] = sectorArg;
        argv[i++] = "-n";
        argv[i++] = (char *) name;
        if (fsType == 1) { argv[i++] = "-F"; argv[i++] = "32"; }
        if (clusterSize >= blockSize) { argv[i++] = "-s"; argv[i++] = clusterArg; }
    }
    argv[i++] = tmp;
    argv[i] = NULL;
    ok = ok && run(argv) && copy_written(env, cls, fd, size);
    (*env)->ReleaseStringUTFChars(env, label, name);
    close(fd);
    unlink(tmp);
    return ok ? JNI_TRUE : JNI_FALSE;
}
