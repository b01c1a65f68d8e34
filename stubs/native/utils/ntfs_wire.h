/* Stand-in wire format between the app's Ntfs natives (torbera/ntfs.c) and the NTFS helper
 * executable (utils/ntfshelper.c). A message is a header and `len` payload bytes; the opcode of
 * slot N is ids[N] of the per-session table Kotlin hands to both sides. The app sends commands on
 * the command socket; the helper asks for device blocks on the hw socket while it works. */
#ifndef NTFS_WIRE_H
#define NTFS_WIRE_H
#include <stdint.h>
#include <errno.h>
#include <unistd.h>
#include <sys/socket.h>

enum { OP_INIT, OP_MOUNT, OP_UNMOUNT, OP_VOLSIZE, OP_FREE, OP_LIST, OP_OPEN, OP_CLOSE, OP_SETLEN,
       OP_READ, OP_WRITE, OP_CLEARREF, OP_STAT, OP_CREATE, OP_MKDIR, OP_DELFILE, OP_DELDIR,
       OP_RENAME, OP_EXPAND, OP_FORMAT, OP_SETNAME, OP_GETNAME, OP_PREAD, OP_PWRITE, OP_CLEAR,
       OP_SLOTS = 29 };

struct wire_req { int32_t op; int32_t len; int64_t a, b, c; };
struct wire_rep { int64_t result; int32_t len; int32_t pad; };

/* Whole-buffer transfers; 0 on success, -1 on error or end of stream. */
static int wire_full(int fd, void *buf, size_t n, int writing) {
    char *p = buf;
    while (n > 0) {
        ssize_t r = writing ? send(fd, p, n, MSG_NOSIGNAL) : recv(fd, p, n, 0);
        if (r < 0 && errno == EINTR) continue;
        if (r <= 0) return -1;
        p += r; n -= (size_t)r;
    }
    return 0;
}

static int wire_send(int fd, const void *head, size_t hlen, const void *data, size_t len) {
    if (wire_full(fd, (void *)head, hlen, 1)) return -1;
    return len ? wire_full(fd, (void *)data, len, 1) : 0;
}
#endif
