// Stand-in for the native part of com.torbera.filesystems.fs.ext.Ext: the 22 natives on
// Debian's libext2fs. The volume is reached only through Ext's Kotlin callbacks (readData,
// writeData, clearSectors), which serve as libext2fs's I/O manager; formatting is written on the
// library's API, as mke2fs does it (codes 0/1/2 = ext2/ext3/ext4).
// LIBS: -lext2fs -lcom_err
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <fcntl.h>
#include <unistd.h>
#include <ext2fs/ext2fs.h>

#define FN(name) Java_com_torbera_filesystems_fs_ext_Ext_##name
#define CHUNK (1024 * 1024)

/* Every native is synchronized on Ext.INSTANCE, so one call runs at a time: the I/O manager uses
 * the JNIEnv and the receiver of the call that is running. */
static JNIEnv *env;
static jobject ext;
static int sector_size = 512;
static long long sector_count;
static ext2_filsys fs;

static void enter(JNIEnv *e, jobject thiz) { env = e; ext = thiz; }

/* Device byte I/O through Ext.readData / Ext.writeData, at most 1 MiB a call. */
static int device_io(int write, unsigned long long offset, char *data, size_t size) {
  jclass cls = (*env)->GetObjectClass(env, ext);
  jmethodID m = (*env)->GetMethodID(env, cls, write ? "writeData" : "readData", "(J[BI)I");
  jbyteArray buf = (*env)->NewByteArray(env, size < CHUNK ? size : CHUNK);
  int ok = buf != NULL;
  (*env)->DeleteLocalRef(env, cls);
  while (ok && size > 0) {
    jint n = size < CHUNK ? size : CHUNK;
    if (write) (*env)->SetByteArrayRegion(env, buf, 0, n, (jbyte *) data);
    jint r = (*env)->CallIntMethod(env, ext, m, (jlong) offset, buf, n);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); r = -1; }
    if (r != n) ok = 0;
    else if (!write) (*env)->GetByteArrayRegion(env, buf, 0, n, (jbyte *) data);
    data += n; offset += n; size -= n;
  }
  if (buf) (*env)->DeleteLocalRef(env, buf);
  return ok;
}

static struct struct_io_manager jni_io;

static errcode_t jni_open(const char *name, int flags, io_channel *channel) {
  io_channel io;
  errcode_t err = ext2fs_get_memzero(sizeof(*io), &io);
  if (err) return err;
  io->magic = EXT2_ET_MAGIC_IO_CHANNEL;
  io->manager = &jni_io;
  io->block_size = 1024;
  io->refcount = 1;
  err = ext2fs_get_mem(strlen(name) + 1, &io->name);
  if (err) { ext2fs_free_mem(&io); return err; }
  strcpy(io->name, name);
  *channel = io;
  return 0;
}

static errcode_t jni_close(io_channel io) {
  if (--io->refcount > 0) return 0;
  ext2fs_free_mem(&io->name);
  ext2fs_free_mem(&io);
  return 0;
}

static errcode_t jni_set_blksize(io_channel io, int blksize) {
  io->block_size = blksize;
  return 0;
}

static size_t io_size(io_channel io, int count) {
  return count < 0 ? (size_t) -count : (size_t) count * io->block_size;
}

static errcode_t jni_read_blk64(io_channel io, unsigned long long block, int count, void *data) {
  return device_io(0, block * io->block_size, data, io_size(io, count)) ? 0 : EXT2_ET_SHORT_READ;
}

static errcode_t jni_write_blk64(io_channel io, unsigned long long block, int count,
                                 const void *data) {
  return device_io(1, block * io->block_size, (char *) data, io_size(io, count))
      ? 0 : EXT2_ET_SHORT_WRITE;
}

static errcode_t jni_read_blk(io_channel io, unsigned long block, int count, void *data) {
  return jni_read_blk64(io, block, count, data);
}

static errcode_t jni_write_blk(io_channel io, unsigned long block, int count, const void *data) {
  return jni_write_blk64(io, block, count, data);
}

static errcode_t jni_flush(io_channel io) { return 0; }

/* Zeroes through Ext.clearSectors, which counts device sectors from a byte offset. */
static errcode_t jni_zeroout(io_channel io, unsigned long long block, unsigned long long count) {
  unsigned long long offset = block * io->block_size;
  unsigned long long sectors = count * io->block_size / sector_size;
  jclass cls = (*env)->GetObjectClass(env, ext);
  jmethodID m = (*env)->GetMethodID(env, cls, "clearSectors", "(JI)I");
  (*env)->DeleteLocalRef(env, cls);
  while (sectors > 0) {
    jint n = sectors < 65536 ? (jint) sectors : 65536;
    jint r = (*env)->CallIntMethod(env, ext, m, (jlong) offset, n);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); r = -1; }
    if (r != n * sector_size) return EXT2_ET_SHORT_WRITE;
    offset += (unsigned long long) n * sector_size;
    sectors -= n;
  }
  return 0;
}

static struct struct_io_manager jni_io = {
  .magic = EXT2_ET_MAGIC_IO_MANAGER,
  .name = "Ext callbacks",
  .open = jni_open,
  .close = jni_close,
  .set_blksize = jni_set_blksize,
  .read_blk = jni_read_blk,
  .write_blk = jni_write_blk,
  .flush = jni_flush,
  .read_blk64 = jni_read_blk64,
  .write_blk64 = jni_write_blk64,
  .zeroout = jni_zeroout,
};

/* ---- paths ---- */

static char *utf(jstring s) {
  const char *c = (*env)->GetStringUTFChars(env, s, NULL);
  char *r = strdup(c);
  (*env)->ReleaseStringUTFChars(env, s, c);
  return r;
}

static errcode_t lookup(const char *path, ext2_ino_t *ino) {
  return ext2fs_namei(fs, EXT2_ROOT_INO, EXT2_ROOT_INO, path, ino);
}

/* Splits "/a/b" into the inode of "/a" and the name "b" (which points into path). */
static errcode_t lookup_parent(char *path, ext2_ino_t *parent, char **name) {
  char *slash = strrchr(path, '/');
  if (!slash || !slash[1]) return EXT2_ET_FILE_NOT_FOUND;
  *name = slash + 1;
  if (slash == path) { *parent = EXT2_ROOT_INO; return 0; }
  *slash = 0;
  errcode_t err = lookup(path, parent);
  *slash = '/';
  return err;
}

static errcode_t link_entry(ext2_ino_t dir, const char *name, ext2_ino_t ino, int type) {
  errcode_t err = ext2fs_link(fs, dir, name, ino, type);
  if (err == EXT2_ET_DIR_NO_SPACE) {
    err = ext2fs_expand_dir(fs, dir);
    if (!err) err = ext2fs_link(fs, dir, name, ino, type);
  }
  return err;
}

static void touch(struct ext2_inode *inode) {
  inode->i_atime = inode->i_ctime = inode->i_mtime = time(NULL);
}

static errcode_t change_links(ext2_ino_t ino, int delta) {
  struct ext2_inode inode;
  errcode_t err = ext2fs_read_inode(fs, ino, &inode);
  if (err) return err;
  inode.i_links_count += delta;
  touch(&inode);
  return ext2fs_write_inode(fs, ino, &inode);
}

/* Drops one link of ino (all of a directory's), freeing it and its blocks at none. */
static errcode_t drop_inode(ext2_ino_t ino) {
  struct ext2_inode inode;
  errcode_t err = ext2fs_read_inode(fs, ino, &inode);
  if (err) return err;
  int dir = LINUX_S_ISDIR(inode.i_mode);
  inode.i_links_count = dir || inode.i_links_count == 0 ? 0 : inode.i_links_count - 1;
  touch(&inode);
  if (inode.i_links_count == 0) {
    if (ext2fs_inode_has_valid_blocks2(fs, &inode)) {
      err = ext2fs_punch(fs, ino, &inode, NULL, 0, ~0ULL);
      if (err) return err;
    }
    inode.i_dtime = time(NULL);
    ext2fs_inode_alloc_stats2(fs, ino, -1, dir);
  }
  return ext2fs_write_inode(fs, ino, &inode);
}

/* ---- natives ---- */

JNIEXPORT jboolean JNICALL FN(extNativeInitJni)(JNIEnv *e, jobject thiz, jint blockSize,
                                                 jlong sectorCount) {
  enter(e, thiz);
  /* A volume left open by a device that went away is dropped without I/O. */
  if (fs) { ext2fs_free(fs); fs = NULL; }
  if (blockSize > 0) sector_size = blockSize;
  sector_count = sectorCount;
  return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(extNativeMount)(JNIEnv *e, jobject thiz) {
  enter(e, thiz);
  if (fs) return JNI_TRUE;
  if (ext2fs_open2("ext", NULL, EXT2_FLAG_RW | EXT2_FLAG_64BITS, 0, 0, &jni_io, &fs)) {
    fs = NULL;
    return JNI_FALSE;
  }
  /* A journal that still needs replaying cannot be written safely: such a volume stays closed. */
  if (ext2fs_has_feature_journal_needs_recovery(fs->super) || ext2fs_read_bitmaps(fs)) {
    ext2fs_free(fs);
    fs = NULL;
    return JNI_FALSE;
  }
  return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(extNativeUmount)(JNIEnv *e, jobject thiz) {
  enter(e, thiz);
  if (!fs) return JNI_TRUE;
  errcode_t err = ext2fs_close_free(&fs);
  fs = NULL;
  return !err;
}

static unsigned int log2u(unsigned int v) {
  unsigned int r = 0;
  while (v > 1) { v >>= 1; r++; }
  return r;
}

static errcode_t make_fs(const char *label, int type, int cluster) {
  unsigned long long bytes = (unsigned long long) sector_count * sector_size;
  /* clusterSize is the block size in bytes; 0 or anything that is no ext block size takes
   * mke2fs's default: 1 KiB below 512 MiB, else 4 KiB (never below the sector size). */
  unsigned int bs = cluster;
  if (bs < 1024 || bs > 65536 || (bs & (bs - 1)))
    bs = bytes < 512ULL << 20 ? 1024 : 4096;
  while (bs < (unsigned int) sector_size) bs <<= 1;

  struct ext2_super_block param;
  memset(&param, 0, sizeof(param));
  ext2fs_blocks_count_set(&param, bytes / bs);
  param.s_log_block_size = log2u(bs) - 10;
  param.s_rev_level = EXT2_DYNAMIC_REV;
  param.s_inode_size = 256;
  param.s_inodes_count = bytes / (bytes < 512ULL << 20 ? 4096 : 16384);
  ext2fs_set_feature_xattr(&param);
  ext2fs_set_feature_resize_inode(&param);
  ext2fs_set_feature_dir_index(&param);
  ext2fs_set_feature_filetype(&param);
  ext2fs_set_feature_sparse_super(&param);
  ext2fs_set_feature_large_file(&param);
  if (type >= 1) ext2fs_set_feature_journal(&param);
  if (type >= 2) {
    ext2fs_set_feature_extents(&param);
    ext2fs_set_feature_64bit(&param);
    ext2fs_set_feature_flex_bg(&param);
    ext2fs_set_feature_huge_file(&param);
    ext2fs_set_feature_dir_nlink(&param);
    ext2fs_set_feature_extra_isize(&param);
    ext2fs_set_feature_metadata_csum(&param);
    param.s_log_groups_per_flex = 4;
    param.s_desc_size = EXT2_MIN_DESC_SIZE_64BIT;
    param.s_min_extra_isize = param.s_want_extra_isize = 32;
  }

  errcode_t err = ext2fs_initialize("ext", EXT2_FLAG_64BITS, &param, &jni_io, &fs);
  if (err) return err;
  struct ext2_super_block *sb = fs->super;
  int fd = open("/dev/urandom", O_RDONLY);
  if (fd < 0 || read(fd, sb->s_uuid, 16) != 16 || read(fd, sb->s_hash_seed, 16) != 16) {
    if (fd >= 0) close(fd);
    return EXT2_ET_NO_MEMORY;
  }
  close(fd);
  sb->s_uuid[6] = (sb->s_uuid[6] & 0x0f) | 0x40;
  sb->s_uuid[8] = (sb->s_uuid[8] & 0x3f) | 0x80;
  strncpy((char *) sb->s_volume_name, label, sizeof(sb->s_volume_name));
  sb->s_def_hash_version = EXT2_HASH_HALF_MD4;
  sb->s_flags |= (char) -1 < 0 ? EXT2_FLAGS_SIGNED_HASH : EXT2_FLAGS_UNSIGNED_HASH;
  sb->s_max_mnt_count = -1;
  sb->s_mkfs_time = sb->s_wtime = time(NULL);
  if (ext2fs_has_feature_metadata_csum(sb)) {
    sb->s_checksum_type = EXT2_CRC32C_CHKSUM;
    ext2fs_init_csum_seed(fs);
  }

  /* The first 1 KiB (an older file system's boot sector) is cleared, as mke2fs does. */
  char zero[1024] = {0};
  if ((err = io_channel_write_blk64(fs->io, 0, -1024, zero))) return err;
  if ((err = ext2fs_allocate_tables(fs))) return err;
  /* Inode tables: ext4 (with checksums) clears only the inodes in use, as mke2fs's lazy init. */
  int lazy = ext2fs_has_group_desc_csum(fs);
  for (dgrp_t g = 0; g < fs->group_desc_count; g++) {
    unsigned int n = fs->inode_blocks_per_group;
    if (lazy)
      n = ext2fs_div_ceil((sb->s_inodes_per_group - ext2fs_bg_itable_unused(fs, g)) *
                          EXT2_INODE_SIZE(sb), bs);
    if (n && (err = ext2fs_zero_blocks2(fs, ext2fs_inode_table_loc(fs, g), n, NULL, NULL)))
      return err;
    if (!lazy) ext2fs_bg_flags_set(fs, g, EXT2_BG_INODE_ZEROED);
    ext2fs_group_desc_csum_set(fs, g);
  }
  if ((err = ext2fs_mkdir(fs, EXT2_ROOT_INO, EXT2_ROOT_INO, 0))) return err;
  if ((err = ext2fs_mkdir(fs, EXT2_ROOT_INO, 0, "lost+found"))) return err;
  ext2_ino_t lf;
  if ((err = lookup("/lost+found", &lf))) return err;
  for (;;) {
    struct ext2_inode inode;
    if ((err = ext2fs_read_inode(fs, lf, &inode))) return err;
    if (EXT2_I_SIZE(&inode) >= 16384) break;
    if ((err = ext2fs_expand_dir(fs, lf))) return err;
  }
  for (ext2_ino_t i = EXT2_ROOT_INO + 1; i < EXT2_FIRST_INODE(sb); i++)
    ext2fs_inode_alloc_stats2(fs, i, +1, 0);
  ext2fs_mark_ib_dirty(fs);
  ext2fs_mark_inode_bitmap2(fs->inode_map, EXT2_BAD_INO);
  ext2fs_inode_alloc_stats2(fs, EXT2_BAD_INO, +1, 0);
  if ((err = ext2fs_update_bb_inode(fs, NULL))) return err;
  if (ext2fs_has_feature_resize_inode(sb) && (err = ext2fs_create_resize_inode(fs))) return err;
  if (type >= 1) {
    struct ext2fs_journal_params jp;
    if ((err = ext2fs_get_journal_params(&jp, fs))) return err;
    if ((err = ext2fs_add_journal_inode3(fs, &jp, ~0ULL, EXT2_MKJOURNAL_NO_MNT_CHECK)))
      return err;
  }
  return ext2fs_close_free(&fs);
}

JNIEXPORT jboolean JNICALL FN(extNativeFormat)(JNIEnv *e, jobject thiz, jstring label,
                                                jint fsType, jint clusterSize) {
  enter(e, thiz);
  if (fs) { ext2fs_free(fs); fs = NULL; }
  char *name = utf(label);
  errcode_t err = make_fs(name, fsType, clusterSize);
  free(name);
  if (fs) { ext2fs_free(fs); fs = NULL; }
  return !err;
}

JNIEXPORT jlong JNICALL FN(extNativeAvailableSpace)(JNIEnv *e, jobject thiz) {
  enter(e, thiz);
  return fs ? (jlong) ext2fs_free_blocks_count(fs->super) * fs->blocksize : -1;
}

JNIEXPORT jlong JNICALL FN(extNativeVolumeSize)(JNIEnv *e, jobject thiz) {
  enter(e, thiz);
  return fs ? (jlong) ext2fs_blocks_count(fs->super) * fs->blocksize : -1;
}

JNIEXPORT jint JNICALL FN(extNativeGetVolumeName)(JNIEnv *e, jobject thiz, jbyteArray data) {
  enter(e, thiz);
  if (!fs) return -1;
  jint n = strnlen((char *) fs->super->s_volume_name, sizeof(fs->super->s_volume_name));
  jint room = (*env)->GetArrayLength(env, data);
  if (n > room) n = room;
  (*env)->SetByteArrayRegion(env, data, 0, n, (jbyte *) fs->super->s_volume_name);
  return n;
}

/* The superblock field holds 16 bytes; longer names are cut. */
JNIEXPORT jboolean JNICALL FN(extNativeSetVolumeName)(JNIEnv *e, jobject thiz, jstring name) {
  enter(e, thiz);
  if (!fs) return JNI_FALSE;
  char *c = utf(name);
  strncpy((char *) fs->super->s_volume_name, c, sizeof(fs->super->s_volume_name));
  free(c);
  ext2fs_mark_super_dirty(fs);
  return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(extNativeIsExist)(JNIEnv *e, jobject thiz, jstring path,
                                                 jboolean isDir) {
  enter(e, thiz);
  if (!fs) return JNI_FALSE;
  char *p = utf(path);
  ext2_ino_t ino;
  struct ext2_inode inode;
  int found = !lookup(p, &ino) && !ext2fs_read_inode(fs, ino, &inode) &&
              !LINUX_S_ISDIR(inode.i_mode) == !isDir;
  free(p);
  return found;
}

JNIEXPORT jint JNICALL FN(extNativeGetFileStat)(JNIEnv *e, jobject thiz, jlongArray stat,
                                                 jstring path) {
  enter(e, thiz);
  if (!fs) return -1;
  char *p = utf(path);
  ext2_ino_t ino;
  struct ext2_inode inode;
  int err = lookup(p, &ino) || ext2fs_read_inode(fs, ino, &inode);
  free(p);
  if (err) return -1;
  jlong v[2] = { EXT2_I_SIZE(&inode), inode.i_mtime * 1000LL };
  (*env)->SetLongArrayRegion(env, stat, 0, 2, v);
  return 0;
}

struct listing { jobject list; jclass cls; jmethodID ctor, add; int count; };

static int list_entry(ext2_ino_t dir, int entry, struct ext2_dir_entry *dirent, int offset,
                      int blocksize, char *buf, void *priv) {
  struct listing *l = priv;
  int len = ext2fs_dirent_name_len(dirent);
  if ((len == 1 && dirent->name[0] == '.') ||
      (len == 2 && dirent->name[0] == '.' && dirent->name[1] == '.'))
    return 0;
  struct ext2_inode inode;
  if (ext2fs_read_inode(fs, dirent->inode, &inode)) return DIRENT_ABORT;
  char name[EXT2_NAME_LEN + 1];
  memcpy(name, dirent->name, len);
  name[len] = 0;
  jstring s = (*env)->NewStringUTF(env, name);
  jobject f = (*env)->NewObject(env, l->cls, l->ctor, s, (jboolean) LINUX_S_ISDIR(inode.i_mode),
                                (jlong) EXT2_I_SIZE(&inode), inode.i_mtime * 1000LL);
  (*env)->CallBooleanMethod(env, l->list, l->add, f);
  (*env)->DeleteLocalRef(env, f);
  (*env)->DeleteLocalRef(env, s);
  l->count++;
  return (*env)->ExceptionCheck(env) ? DIRENT_ABORT : 0;
}

JNIEXPORT jint JNICALL FN(extNativeListDir)(JNIEnv *e, jobject thiz, jobject list, jstring path) {
  enter(e, thiz);
  if (!fs) return -1;
  char *p = utf(path);
  ext2_ino_t ino;
  errcode_t err = lookup(p, &ino);
  free(p);
  if (err) return -1;
  struct listing l = { list };
  l.cls = (*env)->FindClass(env, "com/torbera/filesystems/fs/ext/ExtFile");
  jclass lc = (*env)->FindClass(env, "java/util/List");
  if (!l.cls || !lc) return -1;
  l.ctor = (*env)->GetMethodID(env, l.cls, "<init>", "(Ljava/lang/String;ZJJ)V");
  l.add = (*env)->GetMethodID(env, lc, "add", "(Ljava/lang/Object;)Z");
  err = ext2fs_dir_iterate2(fs, ino, 0, NULL, list_entry, &l);
  if ((*env)->ExceptionCheck(env)) return -1;
  return err ? -1 : l.count;
}

JNIEXPORT jboolean JNICALL FN(extNativeCreateDir)(JNIEnv *e, jobject thiz, jstring path) {
  enter(e, thiz);
  if (!fs) return JNI_FALSE;
  char *p = utf(path), *name;
  ext2_ino_t parent, ino;
  errcode_t err = lookup_parent(p, &parent, &name);
  if (!err && !lookup(p, &ino)) err = EXT2_ET_DIR_EXISTS;
  if (!err) {
    err = ext2fs_mkdir(fs, parent, 0, name);
    if (err == EXT2_ET_DIR_NO_SPACE && !(err = ext2fs_expand_dir(fs, parent)))
      err = ext2fs_mkdir(fs, parent, 0, name);
  }
  free(p);
  return !err;
}

/* Creates (or empties) the file and gives it fileSize bytes, allocated at once so that writes
 * only write data; the reference is its open handle. */
JNIEXPORT jlong JNICALL FN(extNativeCreateFile)(JNIEnv *e, jobject thiz, jstring path,
                                                 jlong fileSize) {
  enter(e, thiz);
  if (!fs) return 0;
  char *p = utf(path), *name;
  ext2_ino_t parent, ino;
  ext2_file_t file = NULL;
  errcode_t err = lookup_parent(p, &parent, &name);
  if (!err && !lookup(p, &ino)) {
    err = ext2fs_file_open(fs, ino, EXT2_FILE_WRITE, &file);
    if (!err) err = ext2fs_file_set_size2(file, 0);
    if (file) ext2fs_file_close(file);
    file = NULL;
  } else if (!err) {
    struct ext2_inode inode;
    err = ext2fs_new_inode(fs, parent, LINUX_S_IFREG | 0644, NULL, &ino);
    if (!err) err = link_entry(parent, name, ino, EXT2_FT_REG_FILE);
    if (!err) {
      ext2fs_inode_alloc_stats2(fs, ino, +1, 0);
      memset(&inode, 0, sizeof(inode));
      inode.i_mode = LINUX_S_IFREG | 0644;
      inode.i_links_count = 1;
      touch(&inode);
      if (ext2fs_has_feature_extents(fs->super)) {
        ext2_extent_handle_t h;
        err = ext2fs_extent_open2(fs, ino, &inode, &h);
        if (!err) ext2fs_extent_free(h);
      }
      if (!err) err = ext2fs_write_new_inode(fs, ino, &inode);
    }
  }
  if (!err && fileSize > 0 && ext2fs_has_feature_extents(fs->super))
    err = ext2fs_fallocate(fs, EXT2_FALLOCATE_FORCE_INIT, ino, NULL, ~0ULL, 0,
                           (fileSize + fs->blocksize - 1) / fs->blocksize);
  if (!err) err = ext2fs_file_open(fs, ino, EXT2_FILE_WRITE, &file);
  if (!err) err = ext2fs_file_set_size2(file, fileSize);
  free(p);
  if (err && file) ext2fs_file_close(file);
  return err ? 0 : (jlong) (intptr_t) file;
}

JNIEXPORT jlong JNICALL FN(extNativeOpenFile)(JNIEnv *e, jobject thiz, jstring path) {
  enter(e, thiz);
  if (!fs) return 0;
  char *p = utf(path);
  ext2_ino_t ino;
  ext2_file_t file;
  errcode_t err = lookup(p, &ino);
  free(p);
  if (!err) err = ext2fs_file_open(fs, ino, EXT2_FILE_WRITE, &file);
  return err ? 0 : (jlong) (intptr_t) file;
}

JNIEXPORT jint JNICALL FN(extNativeReadFromFile)(JNIEnv *e, jobject thiz, jbyteArray byteArray,
                                                  jstring path, jlong offset, jint size,
                                                  jlong ref) {
  enter(e, thiz);
  ext2_file_t file = (ext2_file_t) (intptr_t) ref;
  char *buf = malloc(size > 0 ? size : 1);
  unsigned int got = 0;
  errcode_t err = !fs || !file || !buf;
  if (!err) err = ext2fs_file_llseek(file, offset, EXT2_SEEK_SET, NULL);
  while (!err && got < (unsigned int) size) {
    unsigned int n;
    err = ext2fs_file_read(file, buf + got, size - got, &n);
    if (!n) break;
    got += n;
  }
  if (!err) (*env)->SetByteArrayRegion(env, byteArray, 0, got, (jbyte *) buf);
  free(buf);
  return err ? -1 : (jint) got;
}

/* The file's block buffer is flushed at once, so that a failing device write is reported here. */
JNIEXPORT jint JNICALL FN(extNativeWriteToFile)(JNIEnv *e, jobject thiz, jbyteArray byteArray,
                                                 jstring path, jlong offset, jint size,
                                                 jlong ref) {
  enter(e, thiz);
  ext2_file_t file = (ext2_file_t) (intptr_t) ref;
  char *buf = malloc(size > 0 ? size : 1);
  unsigned int done = 0;
  errcode_t err = !fs || !file || !buf;
  if (!err) {
    (*env)->GetByteArrayRegion(env, byteArray, 0, size, (jbyte *) buf);
    err = ext2fs_file_llseek(file, offset, EXT2_SEEK_SET, NULL);
  }
  while (!err && done < (unsigned int) size) {
    unsigned int n;
    err = ext2fs_file_write(file, buf + done, size - done, &n);
    if (!n) break;
    done += n;
  }
  if (!err) err = ext2fs_file_flush(file);
  free(buf);
  return err ? -1 : (jint) done;
}

JNIEXPORT jboolean JNICALL FN(extNativeSetFileSize)(JNIEnv *e, jobject thiz, jlong ref,
                                                     jlong fileSize) {
  enter(e, thiz);
  ext2_file_t file = (ext2_file_t) (intptr_t) ref;
  return fs && file && !ext2fs_file_set_size2(file, fileSize);
}

JNIEXPORT jboolean JNICALL FN(extNativeCloseFile)(JNIEnv *e, jobject thiz, jstring path,
                                                   jlong ref) {
  enter(e, thiz);
  ext2_file_t file = (ext2_file_t) (intptr_t) ref;
  return file && !ext2fs_file_close(file);
}

/* Frees a handle of a device that has gone: its last writes fail and are dropped. */
JNIEXPORT void JNICALL FN(extNativeClearFileReference)(JNIEnv *e, jobject thiz, jlong ref) {
  enter(e, thiz);
  if (ref) ext2fs_file_close((ext2_file_t) (intptr_t) ref);
}

static int count_entry(ext2_ino_t dir, int entry, struct ext2_dir_entry *dirent, int offset,
                       int blocksize, char *buf, void *priv) {
  if (entry != DIRENT_DOT_FILE && entry != DIRENT_DOT_DOT_FILE) (*(int *) priv)++;
  return 0;
}

static jboolean delete_entry(jstring path, int dir) {
  if (!fs) return JNI_FALSE;
  char *p = utf(path), *name;
  ext2_ino_t parent, ino;
  struct ext2_inode inode;
  errcode_t err = lookup_parent(p, &parent, &name);
  if (!err) err = lookup(p, &ino);
  if (!err) err = ext2fs_read_inode(fs, ino, &inode);
  if (!err && !LINUX_S_ISDIR(inode.i_mode) != !dir) err = EXT2_ET_INVALID_ARGUMENT;
  if (!err && dir) {
    int entries = 0;
    err = ext2fs_dir_iterate2(fs, ino, 0, NULL, count_entry, &entries);
    if (!err && entries) err = EXT2_ET_DIR_EXISTS;
  }
  if (!err) err = ext2fs_unlink(fs, parent, name, ino, 0);
  if (!err) err = drop_inode(ino);
  if (!err && dir) err = change_links(parent, -1);
  free(p);
  return !err;
}

JNIEXPORT jboolean JNICALL FN(extNativeDeleteFile)(JNIEnv *e, jobject thiz, jstring path) {
  enter(e, thiz);
  return delete_entry(path, 0);
}

JNIEXPORT jboolean JNICALL FN(extNativeDeleteDir)(JNIEnv *e, jobject thiz, jstring path) {
  enter(e, thiz);
  return delete_entry(path, 1);
}

struct dotdot { ext2_ino_t parent; };

static int set_dotdot(ext2_ino_t dir, int entry, struct ext2_dir_entry *dirent, int offset,
                      int blocksize, char *buf, void *priv) {
  if (entry != DIRENT_DOT_DOT_FILE) return 0;
  dirent->inode = ((struct dotdot *) priv)->parent;
  return DIRENT_CHANGED | DIRENT_ABORT;
}

/* Moves an entry; the target must not exist. A moved directory's ".." follows it. */
JNIEXPORT jboolean JNICALL FN(extNativeRename)(JNIEnv *e, jobject thiz, jstring oldPath,
                                                jstring newPath) {
  enter(e, thiz);
  if (!fs) return JNI_FALSE;
  char *from = utf(oldPath), *to = utf(newPath), *fromName, *toName;
  ext2_ino_t fromParent, toParent, ino, existing;
  struct ext2_inode inode;
  errcode_t err = lookup_parent(from, &fromParent, &fromName);
  if (!err) err = lookup_parent(to, &toParent, &toName);
  if (!err) err = lookup(from, &ino);
  if (!err && !lookup(to, &existing)) err = EXT2_ET_FILE_EXISTS;
  if (!err) err = ext2fs_read_inode(fs, ino, &inode);
  int dir = !err && LINUX_S_ISDIR(inode.i_mode);
  if (!err) err = link_entry(toParent, toName, ino, dir ? EXT2_FT_DIR : EXT2_FT_REG_FILE);
  if (!err) err = ext2fs_unlink(fs, fromParent, fromName, ino, 0);
  if (!err && dir && fromParent != toParent) {
    struct dotdot d = { toParent };
    err = ext2fs_dir_iterate2(fs, ino, DIRENT_FLAG_INCLUDE_EMPTY, NULL, set_dotdot, &d);
    if (!err) err = change_links(fromParent, -1);
    if (!err) err = change_links(toParent, +1);
  }
  if (!err) err = change_links(ino, 0);
  free(from);
  free(to);
  return !err;
}
