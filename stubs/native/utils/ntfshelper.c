/* Stand-in for the app maker's NTFS helper executable (libutils.so in the app's native library
 * folder). Ntfs.kt starts it as `libutils.so <command socket> <hw socket> <29 opcodes>`. It runs
 * Debian's libntfs-3g on a device whose blocks it asks the app for over the hw socket, and answers
 * the app's commands on the command socket (wire format: ntfs_wire.h). Formatting and expanding are
 * Debian's programs mkntfs and ntfsresize, run on a sparse temporary file of the device's size whose
 * written extents are then copied to the device (ntfsfix clears the check mark ntfsresize sets). */
// LIBS: -lntfs-3g
#define _GNU_SOURCE
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <fcntl.h>
#include <stddef.h>
#include <sys/un.h>
#include <sys/stat.h>
#include <sys/wait.h>
#include <sys/ioctl.h>
#include <linux/fs.h>
#include <ntfs-3g/types.h>
#include <ntfs-3g/device.h>
#include <ntfs-3g/volume.h>
#include <ntfs-3g/inode.h>
#include <ntfs-3g/attrib.h>
#include <ntfs-3g/dir.h>
#include <ntfs-3g/unistr.h>
#include <ntfs-3g/ntfstime.h>
#include <ntfs-3g/logging.h>
#include "ntfs_wire.h"

#define CHUNK (1 << 20)
#define MAX_FILES 1024

static int cmd_fd, hw_fd, ids[OP_SLOTS], block_size = 512;
static s64 dev_size, dev_pos;
static ntfs_volume *vol;
static struct { ntfs_inode *ni; ntfs_attr *na; } files[MAX_FILES];

static int connect_to(const char *name) {
    struct sockaddr_un a = { .sun_family = AF_UNIX };
    size_t n = strlen(name);
    if (n >= sizeof(a.sun_path) - 1) return -1;
    /* A name that is no path is in the abstract namespace, as Ntfs.initServer binds it. */
    memcpy(a.sun_path + (name[0] != '/'), name, n);
    int fd = socket(AF_UNIX, SOCK_STREAM | SOCK_CLOEXEC, 0);
    if (fd < 0 || connect(fd, (struct sockaddr *)&a, offsetof(struct sockaddr_un, sun_path) + n + (name[0] != '/')) < 0) return -1;
    return fd;
}

/* One block request to the app: returns its result, and up to `outlen` reply bytes in `out`. */
static s64 hw_call(int slot, s64 a, s64 b, const void *data, size_t len, void *out, size_t outlen) {
    struct wire_req q = { ids[slot], (int32_t)len, a, b, 0 };
    struct wire_rep r;
    if (wire_send(hw_fd, &q, sizeof q, data, len) || wire_full(hw_fd, &r, sizeof r, 0)) exit(1);
    if (r.len > 0 && ((size_t)r.len > outlen || wire_full(hw_fd, out, r.len, 0))) exit(1);
    return r.result;
}

static s64 dev_io(void *buf, s64 count, s64 off, int writing) {
    if (off >= dev_size) return 0;
    if (count > dev_size - off) count = dev_size - off;
    for (s64 done = 0, n; done < count; done += n) {
        n = count - done > CHUNK ? CHUNK : count - done;
        s64 r = writing ? hw_call(OP_PWRITE, off + done, n, (char *)buf + done, n, NULL, 0)
                        : hw_call(OP_PREAD, off + done, n, NULL, 0, (char *)buf + done, n);
        if (r != n) { errno = EIO; return done ? done : -1; }
    }
    return count;
}

static int d_open(struct ntfs_device *d, int flags) { NDevSetOpen(d); dev_pos = 0; return 0; }
static int d_close(struct ntfs_device *d) { NDevClearOpen(d); return 0; }
static s64 d_seek(struct ntfs_device *d, s64 off, int whence) {
    return dev_pos = whence == SEEK_SET ? off : whence == SEEK_CUR ? dev_pos + off : dev_size + off;
}
static s64 d_pread(struct ntfs_device *d, void *b, s64 n, s64 off) { return dev_io(b, n, off, 0); }
static s64 d_pwrite(struct ntfs_device *d, const void *b, s64 n, s64 off) { return dev_io((void *)b, n, off, 1); }
static s64 d_read(struct ntfs_device *d, void *b, s64 n) {
    s64 r = dev_io(b, n, dev_pos, 0);
    if (r > 0) dev_pos += r;
    return r;
}
static s64 d_write(struct ntfs_device *d, const void *b, s64 n) {
    s64 r = dev_io((void *)b, n, dev_pos, 1);
    if (r > 0) dev_pos += r;
    return r;
}
static int d_sync(struct ntfs_device *d) { return 0; }
static int d_stat(struct ntfs_device *d, struct stat *st) {
    memset(st, 0, sizeof *st);
    st->st_mode = S_IFREG | 0600;
    st->st_size = dev_size;
    return 0;
}
static int d_ioctl(struct ntfs_device *d, unsigned long req, void *arg) {
    if (req == BLKGETSIZE64) { *(u64 *)arg = dev_size; return 0; }
    if (req == BLKSSZGET) { *(int *)arg = block_size; return 0; }
    errno = ENOTTY;
    return -1;
}
static struct ntfs_device_operations dops = { d_open, d_close, d_seek, d_read, d_write, d_pread,
                                              d_pwrite, d_sync, d_stat, d_ioctl };

static void close_slot(int i) {
    if (files[i].na) ntfs_attr_close(files[i].na);
    if (files[i].ni) ntfs_inode_close(files[i].ni);
    files[i].na = NULL;
    files[i].ni = NULL;
}

/* Open handles of an inode are closed before it is renamed or deleted; their references go stale. */
static void close_inode_handles(u64 mft_no) {
    for (int i = 0; i < MAX_FILES; i++)
        if (files[i].ni && files[i].ni->mft_no == mft_no) close_slot(i);
}

static int do_unmount(void) {
    if (!vol) return 1;
    for (int i = 0; i < MAX_FILES; i++) close_slot(i);
    int r = ntfs_umount(vol, FALSE);
    vol = NULL;
    return r == 0;
}

static int do_mount(void) {
    if (vol) return 1;
    struct ntfs_device *dev = ntfs_device_alloc("/dev/app-ntfs", 0, &dops, NULL);
    if (!dev) return 0;
    vol = ntfs_device_mount(dev, NTFS_MNT_NONE);
    if (!vol) ntfs_device_free(dev);
    return vol != NULL;
}

static ntfs_inode *inode_of(const char *path) { return vol ? ntfs_pathname_to_inode(vol, NULL, path) : NULL; }

/* Splits "/a/b" into its parent's inode and the name "b" in UTF-16; NULL when either fails. */
static ntfs_inode *parent_of(const char *path, ntfschar **name, int *len) {
    const char *slash = strrchr(path, '/');
    if (!slash || !slash[1]) return NULL;
    char *parent = strndup(path, slash == path ? 1 : (size_t)(slash - path));
    ntfs_inode *dir = inode_of(parent);
    free(parent);
    *name = NULL;
    if (dir && (*len = ntfs_mbstoucs(slash + 1, name)) <= 0) {
        ntfs_inode_close(dir);
        return NULL;
    }
    return dir;
}

static s64 add_handle(ntfs_inode *ni) {
    for (int i = 0; i < MAX_FILES; i++) {
        if (files[i].ni) continue;
        files[i].ni = ni;
        if (!(ni->mrec->flags & MFT_RECORD_IS_DIRECTORY))
            files[i].na = ntfs_attr_open(ni, AT_DATA, AT_UNNAMED, 0);
        return i + 1;
    }
    ntfs_inode_close(ni);
    return 0;
}

static ntfs_attr *attr_of(s64 ref) {
    return ref > 0 && ref <= MAX_FILES ? files[ref - 1].na : NULL;
}

/* Files stay open between commands: each change is written through to its MFT record at once, as
 * ntfs-3g does when it closes a file after each call, so a helper that dies loses nothing done. */
static s64 synced(ntfs_attr *na, s64 result) {
    return ntfs_inode_sync(na->ni) ? -1 : result;
}

static s64 to_millis(ntfs_time t) {
    struct timespec ts = ntfs2timespec(t);
    return (s64)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

/* Growing reply payload. */
static char *out;
static size_t out_len, out_cap;
static void put(const void *p, size_t n) {
    if (out_len + n > out_cap) out = realloc(out, out_cap = (out_len + n) * 2);
    memcpy(out + out_len, p, n);
    out_len += n;
}

struct entry { char *name; MFT_REF mref; unsigned dt; };
struct listing { struct entry *e; int n, cap; };

static int filldir(void *ctx, const ntfschar *name, const int len, const int type, const s64 pos,
                   const MFT_REF mref, const unsigned dt) {
    struct listing *l = ctx;
    char *s = NULL;
    /* DOS short names and the metafiles ($MFT ...) are not listed. */
    if (type == FILE_NAME_DOS || MREF(mref) < FILE_first_user) return 0;
    if (ntfs_ucstombs(name, len, &s, 0) < 0) return 0;
    if (!strcmp(s, ".") || !strcmp(s, "..")) {
        free(s);
        return 0;
    }
    if (l->n == l->cap) l->e = realloc(l->e, (l->cap = l->cap * 2 + 16) * sizeof *l->e);
    l->e[l->n++] = (struct entry){ s, mref, dt };
    return 0;
}

static s64 do_list(const char *path) {
    ntfs_inode *dir = inode_of(path);
    struct listing l = { 0 };
    s64 pos = 0;
    if (!dir) return -1;
    int r = ntfs_readdir(dir, &pos, &l, filldir);
    ntfs_inode_close(dir);
    for (int i = 0; i < l.n; i++) {
        ntfs_inode *ni = r ? NULL : ntfs_inode_open(vol, l.e[i].mref);
        if (ni) {
            s64 v[3] = { l.e[i].dt == NTFS_DT_DIR, l.e[i].dt == NTFS_DT_DIR ? 0 : ni->data_size,
                         to_millis(ni->last_data_change_time) };
            int32_t n = strlen(l.e[i].name);
            put(v, sizeof v);
            put(&n, sizeof n);
            put(l.e[i].name, n);
            ntfs_inode_close(ni);
        }
        free(l.e[i].name);
    }
    free(l.e);
    return r ? -1 : l.n;
}

static s64 do_create(const char *path, s64 size, int dir) {
    ntfschar *name;
    int len;
    ntfs_inode *parent = parent_of(path, &name, &len), *ni = NULL;
    if (parent) ni = ntfs_create(parent, const_cpu_to_le32(0), name, len, dir ? S_IFDIR : S_IFREG);
    free(name);
    if (parent) ntfs_inode_close(parent);
    if (dir) return ni ? !ntfs_inode_close(ni) : 0;
    /* An existing file is opened and given the size asked for. */
    if (!ni && errno == EEXIST) ni = inode_of(path);
    s64 ref = ni ? add_handle(ni) : 0;
    if (ref && (!attr_of(ref) || ntfs_attr_truncate(attr_of(ref), size) || synced(attr_of(ref), 0))) {
        close_slot(ref - 1);
        ref = 0;
    }
    return ref;
}

static s64 do_delete(const char *path, int dir) {
    ntfschar *name;
    int len;
    ntfs_inode *ni = inode_of(path);
    if (!ni) return 0;
    if (!!(ni->mrec->flags & MFT_RECORD_IS_DIRECTORY) != dir) {
        ntfs_inode_close(ni);
        return 0;
    }
    close_inode_handles(ni->mft_no);
    ntfs_inode *parent = parent_of(path, &name, &len);
    /* ntfs_delete closes both inodes. */
    int r = parent ? ntfs_delete(vol, path, ni, parent, name, len) : (ntfs_inode_close(ni), -1);
    free(name);
    return r == 0;
}

static s64 do_rename(const char *from, const char *to) {
    ntfschar *name;
    int len;
    ntfs_inode *ni = inode_of(from);
    if (!ni) return 0;
    close_inode_handles(ni->mft_no);
    ntfs_inode *parent = parent_of(to, &name, &len);
    int r = parent ? ntfs_link(ni, parent, name, len) : -1;
    free(name);
    if (parent) ntfs_inode_close(parent);
    if (r) {
        ntfs_inode_close(ni);
        return 0;
    }
    parent = parent_of(from, &name, &len);
    r = parent ? ntfs_delete(vol, from, ni, parent, name, len) : (ntfs_inode_close(ni), -1);
    free(name);
    return r == 0;
}

static int run(char *const argv[]) {
    pid_t pid = fork();
    if (pid == 0) {
        int null = open("/dev/null", O_RDWR);
        dup2(null, 0), dup2(null, 1), dup2(null, 2);
        setenv("PATH", "/usr/sbin:/usr/bin:/sbin:/bin", 0);
        execvp(argv[0], argv);
        _exit(127);
    }
    int st;
    return pid > 0 && waitpid(pid, &st, 0) == pid && WIFEXITED(st) ? WEXITSTATUS(st) : -1;
}

static int temp_file(char *path) {
    const char *dir = getenv("TMPDIR");
    snprintf(path, 4096, "%s/ntfs-device-XXXXXX", dir ? dir : "/tmp");
    int fd = mkstemp(path);
    if (fd >= 0 && ftruncate(fd, dev_size)) {
        close(fd);
        unlink(path);
        return -1;
    }
    return fd;
}

/* Copies the written extents of the temporary file to the device; with `clear`, zeros the rest. */
static int copy_out(int fd, int clear) {
    char *buf = malloc(CHUNK);
    int ok = 1;
    for (off_t off = 0, data, hole; ok && off < dev_size; off = hole) {
        data = lseek(fd, off, SEEK_DATA);
        if (data < 0) data = dev_size;
        for (off_t p = off, n; ok && clear && p < data; p += n) {
            n = data - p > (1 << 30) ? (1 << 30) : data - p;
            ok = hw_call(OP_CLEAR, p, n / block_size, NULL, 0, NULL, 0) >= 0;
        }
        if (data >= dev_size) break;
        hole = lseek(fd, data, SEEK_HOLE);
        for (off_t p = data, n; ok && p < hole; p += n) {
            n = hole - p > CHUNK ? CHUNK : hole - p;
            ok = pread(fd, buf, n, p) == n && dev_io(buf, n, p, 1) == n;
        }
    }
    free(buf);
    return ok;
}

static s64 do_format(const char *label, s64 cluster, s64 quick) {
    char path[4096], cl[32], ss[32];
    int fd = temp_file(path);
    if (fd < 0 || !do_unmount()) return 0;
    snprintf(cl, sizeof cl, "%lld", (long long)cluster);
    snprintf(ss, sizeof ss, "%d", block_size);
    char *argv[] = { "mkntfs", "-q", "-F", "-Q", "-s", ss, "-L", (char *)label, path,
                     cluster > 0 ? "-c" : NULL, cl, NULL };
    /* A full format is the quick one plus zeroing every block mkntfs left alone. */
    int ok = run(argv) == 0 && copy_out(fd, !quick);
    close(fd);
    unlink(path);
    return ok;
}

static s64 do_expand(void) {
    char path[4096];
    unsigned char boot[512], *buf = malloc(65536);
    int fd = temp_file(path), ok = fd >= 0 && do_unmount() && dev_io(boot, 512, 0, 0) == 512;
    s64 bps = boot[11] | boot[12] << 8, sectors, len;
    memcpy(&sectors, boot + 40, 8);
    /* The volume and its backup boot sector go into the temporary file, all-zero blocks as holes. */
    len = ok ? (sectors + 1) * bps : 0;
    if (len > dev_size) len = dev_size;
    for (s64 p = 0, n; ok && p < len; p += n) {
        n = len - p > 65536 ? 65536 : len - p;
        ok = dev_io(buf, n, p, 0) == n;
        for (s64 i = 0; ok && i < n; i++)
            if (buf[i]) { ok = pwrite(fd, buf, n, p) == n; break; }
    }
    /* ntfsresize marks the volume for a check; ntfsfix -d checks it and clears that mark. */
    char *resize[] = { "ntfsresize", "-f", "-f", "-P", path, NULL }, *fix[] = { "ntfsfix", "-d", path, NULL };
    ok = ok && run(resize) == 0 && run(fix) == 0 && copy_out(fd, 0);
    free(buf);
    if (fd >= 0) close(fd), unlink(path);
    return ok;
}

static s64 handle(int slot, struct wire_req *q, char *data) {
    ntfs_attr *na;
    ntfschar *u = NULL;
    s64 r;
    switch (slot) {
    case OP_INIT: block_size = q->a; dev_size = q->a * q->b; return 1;
    case OP_MOUNT: return do_mount();
    case OP_UNMOUNT: return do_unmount();
    case OP_VOLSIZE: return vol ? vol->nr_clusters * vol->cluster_size : -1;
    case OP_FREE:
        return vol && !ntfs_volume_get_free_space(vol) ? vol->free_clusters * vol->cluster_size : -1;
    case OP_LIST: return vol ? do_list(data) : -1;
    case OP_OPEN: {
        ntfs_inode *ni = inode_of(data);
        return ni ? add_handle(ni) : 0;
    }
    case OP_CLOSE:
    case OP_CLEARREF:
        if (q->a < 1 || q->a > MAX_FILES || !files[q->a - 1].ni) return 0;
        if (files[q->a - 1].na) ntfs_attr_close(files[q->a - 1].na);
        r = !ntfs_inode_close(files[q->a - 1].ni);
        files[q->a - 1].na = NULL;
        files[q->a - 1].ni = NULL;
        return r;
    case OP_SETLEN: return (na = attr_of(q->a)) && !ntfs_attr_truncate(na, q->c) && !synced(na, 0);
    case OP_READ:
        if (!(na = attr_of(q->a)) || q->c < 0) return -1;
        if (out_cap < (size_t)q->c) out = realloc(out, out_cap = q->c);
        r = ntfs_attr_pread(na, q->b, q->c, out);
        out_len = r > 0 ? r : 0;
        return r;
    case OP_WRITE: return (na = attr_of(q->a)) ? synced(na, ntfs_attr_pwrite(na, q->b, q->len, data)) : -1;
    case OP_STAT: {
        ntfs_inode *ni = inode_of(data);
        if (!ni) return -1;
        s64 v[3] = { ni->data_size, to_millis(ni->last_data_change_time),
                     !!(ni->mrec->flags & MFT_RECORD_IS_DIRECTORY) };
        if (v[2]) v[0] = 0;
        put(v, sizeof v);
        ntfs_inode_close(ni);
        return 0;
    }
    case OP_CREATE: return vol ? do_create(data, q->a, 0) : 0;
    case OP_MKDIR: return vol ? do_create(data, 0, 1) : 0;
    case OP_DELFILE: return vol && do_delete(data, 0);
    case OP_DELDIR: return vol && do_delete(data, 1);
    case OP_RENAME: return vol && do_rename(data, data + strlen(data) + 1);
    case OP_EXPAND: return do_expand();
    case OP_FORMAT: return do_format(data, q->a, q->b);
    case OP_SETNAME:
        r = ntfs_mbstoucs(data, &u);
        r = vol && r >= 0 && !ntfs_volume_rename(vol, u, r);
        free(u);
        return r;
    case OP_GETNAME:
        if (!vol || !vol->vol_name) return -1;
        put(vol->vol_name, strlen(vol->vol_name));
        return out_len;
    }
    return -1;
}

int main(int argc, char **argv) {
    if (argc < 3 + OP_SLOTS) return 2;
    for (int i = 0; i < OP_SLOTS; i++) ids[i] = atoi(argv[3 + i]);
    if ((cmd_fd = connect_to(argv[1])) < 0 || (hw_fd = connect_to(argv[2])) < 0) return 1;
    ntfs_log_set_handler(ntfs_log_handler_null);
    for (;;) {
        struct wire_req q;
        if (wire_full(cmd_fd, &q, sizeof q, 0) || q.len < 0) return 0;
        /* Strings arrive without their terminator: one more byte is kept zero. */
        char *data = calloc(1, q.len + 2);
        if (q.len && wire_full(cmd_fd, data, q.len, 0)) return 0;
        int slot = 0;
        while (slot < OP_SLOTS && ids[slot] != q.op) slot++;
        out_len = 0;
        struct wire_rep r = { handle(slot, &q, data), (int32_t)out_len, 0 };
        free(data);
        if (wire_send(cmd_fd, &r, sizeof r, out, out_len)) return 0;
    }
}
