// Stand-in for the app's native library "wimutils": the 16 natives of
// com.torbera.filesystems.windows.WimLib, handing on to Debian's libwim (wimlib), whose API they
// match one for one.
//
// File access: wimlib opens and reads files by path itself and has no I/O callbacks. At load time
// this library rewrites libwim.so's own imports (its GOT slots) of the libc file calls below so
// that they come here, and routes them to the static hooks of WimLibIO:
//   open/open64 (every path)                -> hookOpen
//   stat/lstat (every path)                 -> hookLStat
//   realpath (names only the hooks know)    -> hookLStat, the name is kept as it is
//   read, write, pread, pwrite, lseek, fstat, fsync, close on a descriptor that hookOpen gave
//                                           -> hookRead, hookWrite, hookPRead, hookPWrite,
//                                              hookSeek, hookFStat, hookFSync, hookClose
// A local file's descriptor from hookOpen (its RandomAccessFile's) is handed to wimlib as it is;
// any other (an "interface:" file's ParcelFileDescriptor, which may hold a larger file around it,
// or an "fs:" file's virtual number) is replaced by a descriptor of /dev/null. Every other call
// (openat, mkdir, ftruncate, futimens, ...) stays with libc: on a local file it reaches the file,
// on the others nothing hooks it.
// LIBS: -lwim -ldl
#define _GNU_SOURCE
#include <dlfcn.h>
#include <elf.h>
#include <errno.h>
#include <fcntl.h>
#include <jni.h>
#include <limits.h>
#include <link.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdlib.h>
#include <string.h>
#include <sys/mman.h>
#include <sys/stat.h>
#include <unistd.h>
#include <wimlib.h>

static JavaVM *jvm;
static jclass io;
static jmethodID mOpen, mClose, mRead, mWrite, mPRead, mPWrite, mSeek, mFStat, mLStat, mFSync;

static JNIEnv *env_now(void) {
    JNIEnv *env = NULL;
    if ((*jvm)->GetEnv(jvm, (void **)&env, JNI_VERSION_1_6) != JNI_OK)
        (*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **)&env, NULL);
    return env;
}

// A Java exception in a hook counts as a failure; the hooks themselves catch and return -1.
static int failed(JNIEnv *env) {
    if (!(*env)->ExceptionCheck(env)) return 0;
    (*env)->ExceptionClear(env);
    return 1;
}

// ---- descriptors that hookOpen gave: fd seen by wimlib -> fd of the hooks ----
#define MAX_FILES 256
static struct { int fd, hook, placeholder; } files[MAX_FILES];
static int nfiles;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static int hook_fd(int fd) {
    int h = -1;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < nfiles; i++) if (files[i].fd == fd) { h = files[i].hook; break; }
    pthread_mutex_unlock(&lock);
    return h;
}

static int w_open(const char *path, int flags, ...) {
    int mode = -1;
    if (flags & (O_CREAT | __O_TMPFILE)) { va_list ap; va_start(ap, flags); mode = va_arg(ap, int); va_end(ap); }
    JNIEnv *env = env_now();
    jstring p = (*env)->NewStringUTF(env, path);
    int h = (*env)->CallStaticIntMethod(env, io, mOpen, p, flags, mode);
    if (failed(env)) h = -1;
    (*env)->DeleteLocalRef(env, p);
    if (h < 0) { errno = ENOENT; return -1; }
    // wimlib gets the hooks' descriptor when it is the very file of that path, else a stand-in.
    struct stat a, b;
    int placeholder = fstat(h, &a) != 0 || stat(path, &b) != 0 || a.st_dev != b.st_dev || a.st_ino != b.st_ino;
    int fd = placeholder ? open("/dev/null", O_RDWR | O_CLOEXEC) : h;
    pthread_mutex_lock(&lock);
    if (fd < 0 || nfiles == MAX_FILES) { pthread_mutex_unlock(&lock); errno = EMFILE; return -1; }
    files[nfiles].fd = fd; files[nfiles].hook = h; files[nfiles].placeholder = placeholder; nfiles++;
    pthread_mutex_unlock(&lock);
    return fd;
}

static int w_close(int fd) {
    int h = -1, placeholder = 0;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < nfiles; i++) if (files[i].fd == fd) {
        h = files[i].hook; placeholder = files[i].placeholder; files[i] = files[--nfiles]; break;
    }
    pthread_mutex_unlock(&lock);
    if (h < 0) return close(fd);
    JNIEnv *env = env_now();
    int ret = (*env)->CallStaticIntMethod(env, io, mClose, h);
    if (failed(env)) ret = -1;
    if (placeholder) close(fd);
    if (ret != 0) { errno = EIO; return -1; }
    return 0;
}

// Reads and writes go through one Java byte array a call.
static ssize_t transfer(int h, void *buf, size_t count, off_t offset, int positional, int writing) {
    JNIEnv *env = env_now();
    jbyteArray a = (*env)->NewByteArray(env, (jsize)count);
    if (!a) { failed(env); errno = ENOMEM; return -1; }
    if (writing) (*env)->SetByteArrayRegion(env, a, 0, (jsize)count, buf);
    jint n;
    if (positional)
        n = (*env)->CallStaticIntMethod(env, io, writing ? mPWrite : mPRead, h, a, (jint)count, (jlong)offset);
    else
        n = (*env)->CallStaticIntMethod(env, io, writing ? mWrite : mRead, h, a, (jint)count);
    if (failed(env)) n = -1;
    if (!writing && n > 0) (*env)->GetByteArrayRegion(env, a, 0, n, buf);
    (*env)->DeleteLocalRef(env, a);
    if (n < 0) { errno = EIO; return -1; }
    return n;
}

static ssize_t w_read(int fd, void *buf, size_t count) {
    int h = hook_fd(fd);
    return h < 0 ? read(fd, buf, count) : transfer(h, buf, count, 0, 0, 0);
}
static ssize_t w_write(int fd, const void *buf, size_t count) {
    int h = hook_fd(fd);
    return h < 0 ? write(fd, buf, count) : transfer(h, (void *)buf, count, 0, 0, 1);
}
static ssize_t w_pread(int fd, void *buf, size_t count, off_t offset) {
    int h = hook_fd(fd);
    return h < 0 ? pread(fd, buf, count, offset) : transfer(h, buf, count, offset, 1, 0);
}
static ssize_t w_pwrite(int fd, const void *buf, size_t count, off_t offset) {
    int h = hook_fd(fd);
    return h < 0 ? pwrite(fd, buf, count, offset) : transfer(h, (void *)buf, count, offset, 1, 1);
}

static off_t w_lseek(int fd, off_t offset, int whence) {
    int h = hook_fd(fd);
    if (h < 0) return lseek(fd, offset, whence);
    JNIEnv *env = env_now();
    jlong pos = (*env)->CallStaticLongMethod(env, io, mSeek, h, (jlong)offset, whence);
    if (failed(env) || pos < 0) { errno = EINVAL; return -1; }
    return pos;
}

static int w_fsync(int fd) {
    int h = hook_fd(fd);
    if (h < 0) return fsync(fd);
    JNIEnv *env = env_now();
    int ret = (*env)->CallStaticIntMethod(env, io, mFSync, h);
    if (failed(env) || ret != 0) { errno = EIO; return -1; }
    return 0;
}

// The hooks give {size, mode, isDir}; hookFStat's mode is only permission bits (-1 when the file
// was opened without one), hookLStat's has the file type.
static void fill_stat(struct stat *st, const jlong *out, int from_fstat) {
    memset(st, 0, sizeof *st);
    st->st_size = out[0];
    st->st_mode = from_fstat ? (out[1] & 0777) | (out[2] ? S_IFDIR : S_IFREG) : (mode_t)out[1];
    st->st_nlink = 1;
    st->st_blksize = 4096;
    st->st_blocks = (out[0] + 511) / 512;
}

static int stat_call(jmethodID m, jobject arg, jint fd, struct stat *st) {
    JNIEnv *env = env_now();
    jlongArray a = (*env)->NewLongArray(env, 3);
    jint ret = arg ? (*env)->CallStaticIntMethod(env, io, m, arg, a) : (*env)->CallStaticIntMethod(env, io, m, fd, a);
    if (failed(env)) ret = -1;
    jlong out[3] = {0, 0, 0};
    (*env)->GetLongArrayRegion(env, a, 0, 3, out);
    (*env)->DeleteLocalRef(env, a);
    if (ret != 0) { errno = ENOENT; return -1; }
    if (st) fill_stat(st, out, arg == NULL);
    return 0;
}

static int w_fstat(int fd, struct stat *st) {
    int h = hook_fd(fd);
    return h < 0 ? fstat(fd, st) : stat_call(mFStat, NULL, h, st);
}

static int w_stat(const char *path, struct stat *st) {
    JNIEnv *env = env_now();
    jstring p = (*env)->NewStringUTF(env, path);
    int ret = stat_call(mLStat, p, 0, st);
    (*env)->DeleteLocalRef(env, p);
    return ret;
}

// wimlib keeps realpath(wimfile) as the WIM's name; a name that only the hooks know stays as given.
static char *w_realpath(const char *path, char *resolved) {
    char *r = realpath(path, resolved);
    if (r || errno != ENOENT || w_stat(path, NULL) != 0) return r;
    if (!resolved) return strdup(path);
    strncpy(resolved, path, PATH_MAX - 1);
    resolved[PATH_MAX - 1] = 0;
    return resolved;
}

// ---- pointing libwim.so's imports at the functions above ----
static const struct { const char *name; void *fn; } routes[] = {
    {"open", w_open}, {"open64", w_open}, {"close", w_close}, {"read", w_read}, {"write", w_write},
    {"pread", w_pread}, {"pread64", w_pread}, {"pwrite", w_pwrite}, {"pwrite64", w_pwrite},
    {"lseek", w_lseek}, {"lseek64", w_lseek}, {"fsync", w_fsync}, {"fstat", w_fstat},
    {"fstat64", w_fstat}, {"stat", w_stat}, {"stat64", w_stat}, {"lstat", w_stat},
    {"lstat64", w_stat}, {"realpath", w_realpath},
};

#if defined(__x86_64__)
#define SLOT_RELOC(t) ((t) == R_X86_64_JUMP_SLOT || (t) == R_X86_64_GLOB_DAT)
#elif defined(__aarch64__)
#define SLOT_RELOC(t) ((t) == R_AARCH64_JUMP_SLOT || (t) == R_AARCH64_GLOB_DAT)
#endif

static void patch_relocs(ElfW(Addr) base, const ElfW(Rela) *rel, size_t size, const ElfW(Sym) *syms, const char *strs) {
    long page = sysconf(_SC_PAGESIZE);
    for (size_t i = 0; rel && i < size / sizeof *rel; i++) {
        if (!SLOT_RELOC(ELF64_R_TYPE(rel[i].r_info))) continue;
        const char *name = strs + syms[ELF64_R_SYM(rel[i].r_info)].st_name;
        for (size_t k = 0; k < sizeof routes / sizeof *routes; k++) {
            if (strcmp(name, routes[k].name)) continue;
            void **slot = (void **)(base + rel[i].r_offset);
            mprotect((void *)((ElfW(Addr))slot & ~(page - 1)), page, PROT_READ | PROT_WRITE);
            *slot = routes[k].fn;
        }
    }
}

static int patch_libwim(struct dl_phdr_info *info, size_t size, void *data) {
    (void)size; (void)data;
    if (!strstr(info->dlpi_name, "/libwim.so")) return 0;
    const ElfW(Rela) *rela = NULL, *jmprel = NULL;
    size_t relasz = 0, pltrelsz = 0;
    const ElfW(Sym) *syms = NULL;
    const char *strs = NULL;
    for (int i = 0; i < info->dlpi_phnum; i++) {
        if (info->dlpi_phdr[i].p_type != PT_DYNAMIC) continue;
        for (const ElfW(Dyn) *d = (const void *)(info->dlpi_addr + info->dlpi_phdr[i].p_vaddr); d->d_tag != DT_NULL; d++) {
            // The loader has already turned these entries into addresses.
            switch (d->d_tag) {
            case DT_RELA: rela = (const void *)d->d_un.d_ptr; break;
            case DT_RELASZ: relasz = d->d_un.d_val; break;
            case DT_JMPREL: jmprel = (const void *)d->d_un.d_ptr; break;
            case DT_PLTRELSZ: pltrelsz = d->d_un.d_val; break;
            case DT_SYMTAB: syms = (const void *)d->d_un.d_ptr; break;
            case DT_STRTAB: strs = (const void *)d->d_un.d_ptr; break;
            }
        }
    }
    patch_relocs(info->dlpi_addr, rela, relasz, syms, strs);
    patch_relocs(info->dlpi_addr, jmprel, pltrelsz, syms, strs);
    return 1;
}

JNIEXPORT jint JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void)reserved;
    jvm = vm;
    JNIEnv *env = env_now();
    jclass c = (*env)->FindClass(env, "com/torbera/filesystems/windows/WimLibIO");
    if (!c) return JNI_ERR;
    io = (*env)->NewGlobalRef(env, c);
    mOpen = (*env)->GetStaticMethodID(env, io, "hookOpen", "(Ljava/lang/String;II)I");
    mClose = (*env)->GetStaticMethodID(env, io, "hookClose", "(I)I");
    mRead = (*env)->GetStaticMethodID(env, io, "hookRead", "(I[BI)I");
    mWrite = (*env)->GetStaticMethodID(env, io, "hookWrite", "(I[BI)I");
    mPRead = (*env)->GetStaticMethodID(env, io, "hookPRead", "(I[BIJ)I");
    mPWrite = (*env)->GetStaticMethodID(env, io, "hookPWrite", "(I[BIJ)I");
    mSeek = (*env)->GetStaticMethodID(env, io, "hookSeek", "(IJI)J");
    mFStat = (*env)->GetStaticMethodID(env, io, "hookFStat", "(I[J)I");
    mLStat = (*env)->GetStaticMethodID(env, io, "hookLStat", "(Ljava/lang/String;[J)I");
    mFSync = (*env)->GetStaticMethodID(env, io, "hookFSync", "(I)I");
    if (failed(env)) return JNI_ERR;
    dl_iterate_phdr(patch_libwim, NULL);
    return JNI_VERSION_1_6;
}

// ---- the natives of WimLib (instance methods of the Kotlin object) ----
#define NATIVE(ret, name) JNIEXPORT ret JNICALL Java_com_torbera_filesystems_windows_WimLib_##name
#define WIM(h) ((WIMStruct *)(intptr_t)(h))

static jobject open_result(JNIEnv *env, int err, WIMStruct *wim) {
    jclass c = (*env)->FindClass(env, "com/torbera/filesystems/windows/OpenWimResult");
    jmethodID ctor = (*env)->GetMethodID(env, c, "<init>", "(IJ)V");
    return (*env)->NewObject(env, c, ctor, err, (jlong)(intptr_t)wim);
}

NATIVE(jint, nativeGlobalInit)(JNIEnv *env, jobject thiz, jint flags) { return wimlib_global_init(flags); }

NATIVE(void, nativeGlobalCleanup)(JNIEnv *env, jobject thiz) { wimlib_global_cleanup(); }

NATIVE(void, nativeFreeWim)(JNIEnv *env, jobject thiz, jlong h) { wimlib_free(WIM(h)); }

NATIVE(jobject, nativeOpenWim)(JNIEnv *env, jobject thiz, jstring file, jint flags) {
    const char *path = (*env)->GetStringUTFChars(env, file, NULL);
    WIMStruct *wim = NULL;
    int err = wimlib_open_wim(path, flags, &wim);
    (*env)->ReleaseStringUTFChars(env, file, path);
    return open_result(env, err, wim);
}

NATIVE(jobject, nativeCreateNewWim)(JNIEnv *env, jobject thiz, jint ctype) {
    WIMStruct *wim = NULL;
    int err = wimlib_create_new_wim(ctype, &wim);
    return open_result(env, err, wim);
}

NATIVE(jint, nativeGetXmlDataSize)(JNIEnv *env, jobject thiz, jlong h) {
    void *buf; size_t size;
    int err = wimlib_get_xml_data(WIM(h), &buf, &size);
    if (err) return -err;
    free(buf);
    return (jint)size;
}

NATIVE(jint, nativeGetXmlData)(JNIEnv *env, jobject thiz, jlong h, jbyteArray dest) {
    void *buf; size_t size;
    int err = wimlib_get_xml_data(WIM(h), &buf, &size);
    if (err) return err;
    jsize n = (*env)->GetArrayLength(env, dest);
    (*env)->SetByteArrayRegion(env, dest, 0, size < (size_t)n ? (jsize)size : n, buf);
    free(buf);
    return 0;
}

struct split_progress { JNIEnv *env; jobject callback; jmethodID onProgress; };

static enum wimlib_progress_status split_progress(enum wimlib_progress_msg msg, union wimlib_progress_info *info, void *ctx) {
    struct split_progress *p = ctx;
    if (msg != WIMLIB_PROGRESS_MSG_SPLIT_BEGIN_PART && msg != WIMLIB_PROGRESS_MSG_SPLIT_END_PART)
        return WIMLIB_PROGRESS_STATUS_CONTINUE;
    jboolean go = (*p->env)->CallBooleanMethod(p->env, p->callback, p->onProgress, (jint)msg,
            (jlong)info->split.completed_bytes, (jlong)info->split.total_bytes);
    if (failed(p->env) || !go) return WIMLIB_PROGRESS_STATUS_ABORT;
    return WIMLIB_PROGRESS_STATUS_CONTINUE;
}

NATIVE(jint, nativeSplit)(JNIEnv *env, jobject thiz, jlong h, jstring name, jlong partSize, jint flags, jobject callback) {
    struct split_progress p = { env, callback, NULL };
    if (callback) {
        jclass c = (*env)->GetObjectClass(env, callback);
        p.onProgress = (*env)->GetMethodID(env, c, "onProgress", "(IJJ)Z");
        wimlib_register_progress_function(WIM(h), split_progress, &p);
    }
    const char *swm = (*env)->GetStringUTFChars(env, name, NULL);
    int err = wimlib_split(WIM(h), swm, (uint64_t)partSize, flags);
    (*env)->ReleaseStringUTFChars(env, name, swm);
    if (callback) wimlib_register_progress_function(WIM(h), NULL, NULL);
    return err;
}

NATIVE(jint, nativeWrite)(JNIEnv *env, jobject thiz, jlong h, jstring path, jint image, jint flags, jint threads) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int err = wimlib_write(WIM(h), p, image, flags, threads);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return err;
}

NATIVE(jint, nativeOverwrite)(JNIEnv *env, jobject thiz, jlong h, jint flags, jint threads) {
    return wimlib_overwrite(WIM(h), flags, threads);
}

NATIVE(jint, nativeExtractPaths)(JNIEnv *env, jobject thiz, jlong h, jint image, jstring target, jobjectArray paths, jint flags) {
    jsize n = (*env)->GetArrayLength(env, paths);
    const char **list = calloc(n ? n : 1, sizeof *list);
    jstring *strs = calloc(n ? n : 1, sizeof *strs);
    for (jsize i = 0; i < n; i++) {
        strs[i] = (*env)->GetObjectArrayElement(env, paths, i);
        list[i] = (*env)->GetStringUTFChars(env, strs[i], NULL);
    }
    const char *t = (*env)->GetStringUTFChars(env, target, NULL);
    int err = wimlib_extract_paths(WIM(h), image, t, list, n, flags);
    (*env)->ReleaseStringUTFChars(env, target, t);
    for (jsize i = 0; i < n; i++) (*env)->ReleaseStringUTFChars(env, strs[i], list[i]);
    free(list);
    free(strs);
    return err;
}

NATIVE(jint, nativeResolveImage)(JNIEnv *env, jobject thiz, jlong h, jstring nameOrNum) {
    const char *s = (*env)->GetStringUTFChars(env, nameOrNum, NULL);
    int image = wimlib_resolve_image(WIM(h), s);
    (*env)->ReleaseStringUTFChars(env, nameOrNum, s);
    return image;
}

NATIVE(jint, nativeAddTree)(JNIEnv *env, jobject thiz, jlong h, jint image, jstring source, jstring target, jint flags) {
    const char *s = (*env)->GetStringUTFChars(env, source, NULL);
    const char *t = (*env)->GetStringUTFChars(env, target, NULL);
    int err = wimlib_add_tree(WIM(h), image, s, t, flags);
    (*env)->ReleaseStringUTFChars(env, source, s);
    (*env)->ReleaseStringUTFChars(env, target, t);
    return err;
}

// A string getter of a command, copied so that the command array owns it.
static char *command_string(JNIEnv *env, jobject cmd, const char *getter) {
    jclass c = (*env)->GetObjectClass(env, cmd);
    jstring s = (*env)->CallObjectMethod(env, cmd, (*env)->GetMethodID(env, c, getter, "()Ljava/lang/String;"));
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static int command_int(JNIEnv *env, jobject cmd, const char *getter) {
    jclass c = (*env)->GetObjectClass(env, cmd);
    return (*env)->CallIntMethod(env, cmd, (*env)->GetMethodID(env, c, getter, "()I"));
}

NATIVE(jint, nativeUpdateImage)(JNIEnv *env, jobject thiz, jlong h, jint image, jobjectArray commands, jint flags) {
    jsize n = (*env)->GetArrayLength(env, commands);
    struct wimlib_update_command *cmds = calloc(n ? n : 1, sizeof *cmds);
    jclass base = (*env)->FindClass(env, "com/torbera/filesystems/windows/WimLibUpdateCommand");
    jmethodID getOp = (*env)->GetMethodID(env, base, "getOp", "()Lcom/torbera/filesystems/windows/WimLibUpdateOp;");
    for (jsize i = 0; i < n; i++) {
        jobject cmd = (*env)->GetObjectArrayElement(env, commands, i);
        cmds[i].op = command_int(env, (*env)->CallObjectMethod(env, cmd, getOp), "getValue");
        switch (cmds[i].op) {
        case WIMLIB_UPDATE_OP_ADD:
            cmds[i].add.fs_source_path = command_string(env, cmd, "getFsSourcePath");
            cmds[i].add.wim_target_path = command_string(env, cmd, "getWimTargetPath");
            cmds[i].add.add_flags = command_int(env, cmd, "getAddFlags");
            break;
        case WIMLIB_UPDATE_OP_DELETE:
            cmds[i].delete_.wim_path = command_string(env, cmd, "getWimPath");
            cmds[i].delete_.delete_flags = command_int(env, cmd, "getDeleteFlags");
            break;
        case WIMLIB_UPDATE_OP_RENAME:
            cmds[i].rename.wim_source_path = command_string(env, cmd, "getWimSourcePath");
            cmds[i].rename.wim_target_path = command_string(env, cmd, "getWimTargetPath");
            cmds[i].rename.rename_flags = command_int(env, cmd, "getRenameFlags");
            break;
        }
        (*env)->DeleteLocalRef(env, cmd);
    }
    int err = wimlib_update_image(WIM(h), image, cmds, n, flags);
    for (jsize i = 0; i < n; i++) {
        if (cmds[i].op == WIMLIB_UPDATE_OP_ADD) { free(cmds[i].add.fs_source_path); free(cmds[i].add.wim_target_path); }
        if (cmds[i].op == WIMLIB_UPDATE_OP_DELETE) free(cmds[i].delete_.wim_path);
        if (cmds[i].op == WIMLIB_UPDATE_OP_RENAME) { free(cmds[i].rename.wim_source_path); free(cmds[i].rename.wim_target_path); }
    }
    free(cmds);
    return err;
}

NATIVE(jint, nativeExportImage)(JNIEnv *env, jobject thiz, jlong src, jint image, jlong dest, jstring name, jstring description, jint flags) {
    const char *n = name ? (*env)->GetStringUTFChars(env, name, NULL) : NULL;
    const char *d = description ? (*env)->GetStringUTFChars(env, description, NULL) : NULL;
    int err = wimlib_export_image(WIM(src), image, WIM(dest), n, d, flags);
    if (n) (*env)->ReleaseStringUTFChars(env, name, n);
    if (d) (*env)->ReleaseStringUTFChars(env, description, d);
    return err;
}

NATIVE(jint, nativeDeleteImage)(JNIEnv *env, jobject thiz, jlong h, jint image) {
    return wimlib_delete_image(WIM(h), image);
}
