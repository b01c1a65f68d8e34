/*
 * Stand-in for the USB host side of UsbNativeCommunication's 13 natives: instead of a usbfs
 * file descriptor it talks to a plain stand-in USB mass-storage device, a bulk-only transport
 * (BOT) SCSI disk whose sectors live in a disk-image file. The file is named by the Java system
 * property "torbera.usb.image" (or, failing that, the environment variable TORBERA_USB_IMAGE);
 * without it usbNativeInit returns 0 ("no device"). Results follow libusb: bytes transferred, or
 * LIBUSB_ERROR_IO -1, TIMEOUT -7, OVERFLOW -8, PIPE -9 (a stalled endpoint).
 * SCSI commands: TEST UNIT READY, REQUEST SENSE, INQUIRY, READ CAPACITY(10), READ(10), WRITE(10);
 * any other gets CHECK CONDITION with ILLEGAL REQUEST sense. Control: GET MAX LUN (one LUN) and
 * Bulk-Only Mass Storage Reset.
 */
#include <jni.h>
#include <fcntl.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define BLOCK 512
#define ERR_IO (-1)
#define ERR_OVERFLOW (-8)
#define ERR_PIPE (-9)

enum phase { WAIT_CBW, DATA_IN, DATA_OUT, SEND_CSW };

typedef struct {
    pthread_mutex_t lock;
    int fd;
    char path[512];
    uint64_t blocks;
    enum phase phase;
    int in_halted, dir_in;
    uint32_t tag, expected, done, status;
    uint8_t reply[64];   /* data of small IN replies */
    uint32_t reply_len;
    uint64_t io_offset;  /* image offset of a READ(10)/WRITE(10) data phase */
    uint32_t io_len;
    int io_from_image;
    uint8_t sense_key, asc;
} usb_disk;

#define DISK(h) ((usb_disk *)(intptr_t)(h))

static void put_be32(uint8_t *p, uint32_t v) { p[0] = v >> 24; p[1] = v >> 16; p[2] = v >> 8; p[3] = v; }
static uint32_t be32(const uint8_t *p) { return (uint32_t)p[0] << 24 | p[1] << 16 | p[2] << 8 | p[3]; }
static uint32_t le32(const uint8_t *p) { return (uint32_t)p[3] << 24 | p[2] << 16 | p[1] << 8 | p[0]; }

static void fail(usb_disk *d, uint8_t key, uint8_t asc) {
    d->status = 1;
    d->sense_key = key;
    d->asc = asc;
    /* A failed command with a data phase stalls that pipe; the host clears it, then reads the CSW. */
    d->phase = SEND_CSW;
    if (d->expected > 0 && d->dir_in) d->in_halted = 1;
}

static void reply(usb_disk *d, const uint8_t *data, uint32_t len) {
    if (len > d->expected) len = d->expected;
    memcpy(d->reply, data, len);
    d->reply_len = len;
    d->io_from_image = 0;
    d->phase = len > 0 ? DATA_IN : SEND_CSW;
}

static void run_command(usb_disk *d, const uint8_t *cb) {
    int in = d->dir_in;
    uint8_t buf[36];
    d->status = 0;
    d->done = 0;
    switch (cb[0]) {
    case 0x00: /* TEST UNIT READY */
        d->phase = SEND_CSW;
        return;
    case 0x03: /* REQUEST SENSE: fixed format, 18 bytes */
        memset(buf, 0, 18);
        buf[0] = 0x70;
        buf[2] = d->sense_key;
        buf[7] = 10;
        buf[12] = d->asc;
        d->sense_key = d->asc = 0;
        reply(d, buf, cb[4] < 18 ? cb[4] : 18);
        return;
    case 0x12: /* INQUIRY */
        memset(buf, 0, 36);
        buf[1] = 0x80; /* removable */
        buf[2] = 4;
        buf[3] = 2;
        buf[4] = 31;
        memcpy(buf + 8, "STANDIN Image Disk      0001", 28);
        reply(d, buf, cb[4] < 36 ? cb[4] : 36);
        return;
    case 0x25: /* READ CAPACITY(10): last LBA and block length */
        put_be32(buf, (uint32_t)(d->blocks - 1));
        put_be32(buf + 4, BLOCK);
        reply(d, buf, 8);
        return;
    case 0x28: /* READ(10) */
    case 0x2a: { /* WRITE(10) */
        uint32_t lba = be32(cb + 2), count = (uint32_t)cb[7] << 8 | cb[8];
        struct stat st;
        if (fstat(d->fd, &st) == 0) d->blocks = st.st_size / BLOCK; /* the image may have been resized */
        if ((uint64_t)lba + count > d->blocks) { fail(d, 0x05, 0x21); return; }
        if ((cb[0] == 0x28) != in || (uint64_t)count * BLOCK > d->expected) { fail(d, 0x05, 0x24); return; }
        d->io_offset = (uint64_t)lba * BLOCK;
        d->io_len = count * BLOCK;
        d->io_from_image = 1;
        d->phase = count == 0 ? SEND_CSW : in ? DATA_IN : DATA_OUT;
        return;
    }
    default:
        fail(d, 0x05, 0x20); /* ILLEGAL REQUEST, INVALID COMMAND OPERATION CODE */
    }
}

static int bulk_out(usb_disk *d, uint8_t *p, int len) {
    if (d->phase == WAIT_CBW) {
        if (len != 31 || le32(p) != 0x43425355) return ERR_PIPE;
        d->tag = le32(p + 4);
        d->expected = le32(p + 8);
        d->dir_in = (p[12] & 0x80) != 0;
        run_command(d, p + 15);
        return len;
    }
    if (d->phase != DATA_OUT) return ERR_PIPE;
    if ((uint32_t)len > d->io_len - d->done) return ERR_OVERFLOW;
    if (pwrite(d->fd, p, len, d->io_offset + d->done) != len) return ERR_IO;
    d->done += len;
    if (d->done == d->io_len) d->phase = SEND_CSW;
    return len;
}

static int bulk_in(usb_disk *d, uint8_t *p, int len) {
    if (d->in_halted) return ERR_PIPE;
    if (d->phase == DATA_IN) {
        uint32_t total = d->io_from_image ? d->io_len : d->reply_len;
        uint32_t n = total - d->done;
        if ((uint32_t)len < n) n = len;
        if (d->io_from_image) {
            if (pread(d->fd, p, n, d->io_offset + d->done) != (ssize_t)n) return ERR_IO;
        } else {
            memcpy(p, d->reply + d->done, n);
        }
        d->done += n;
        if (d->done == total) d->phase = SEND_CSW;
        return n;
    }
    if (d->phase != SEND_CSW || len < 13) return ERR_PIPE;
    for (int i = 0; i < 4; i++) { p[i] = "USBS"[i]; p[4 + i] = d->tag >> (8 * i); p[8 + i] = (d->expected - d->done) >> (8 * i); }
    p[12] = (uint8_t)d->status;
    d->phase = WAIT_CBW;
    return 13;
}

static const char *image_path(JNIEnv *env, char *out, size_t size) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "torbera.usb.image"));
    const char *s = getenv("TORBERA_USB_IMAGE");
    if (value != NULL) {
        const char *v = (*env)->GetStringUTFChars(env, value, NULL);
        snprintf(out, size, "%s", v);
        (*env)->ReleaseStringUTFChars(env, value, v);
    } else if (s != NULL) {
        snprintf(out, size, "%s", s);
    } else {
        return NULL;
    }
    return out;
}

JNIEXPORT jlong JNICALL Java_com_torbera_blockdevice_usb_UsbNativeCommunication_usbNativeInit(JNIEnv *env, jobject thiz, jint fd) {
    usb_disk *d = calloc(1, sizeof *d);
    struct stat st;
    if (image_path(env, d->path, sizeof d->path) == NULL || (d->fd = open(d->path, O_RDWR)) < 0) { free(d); return 0; }
    fstat(d->fd, &st);
    d->blocks = st.st_size / BLOCK;
    pthread_mutex_init(&d->lock, NULL);
    return (jlong)(intptr_t)d;
}

JNIEXPORT jint JNICALL Java_com_torbera_blockdevice_usb_UsbNativeCommunication_usbNativeClaimInterface(JNIEnv *env, jobject thiz, jlong h, jint iface) { return 0; }
JNIEXPORT jint JNICALL Java_com_torbera_blockdevice_usb_UsbNativeCommunication_usbNativeDetachKernelDriver(JNIEnv *env, jobject thiz, jlong h, jint iface) { return 0; }
JNIEXPORT jint JNICALL Java_com_torbera_blockdevice_usb_UsbNativeCommunication_usbNativeReleaseInterface(JNIEnv *env, jobject thiz, jlong h, jint iface) { return 0; }

JNIEXPORT void JNICALL Java_com_torbera_blockdevice_usb_UsbNativeCommunication_usbNativeClose(JNIEnv *env, jobject thiz, jlong h) {
    if (h == 0) return;
    fsync(DISK(h)->fd);
    close(DISK(h)->fd);
    pthread_mutex_destroy(&DISK(h)->lock);
    free(DISK(h));
}

JNIEXPORT jint JNICALL Java_com_torbera_blockdevice_usb_UsbNativeCommunication_usbNativeBulkTransfer(JNIEnv *env, jobject thiz, jlong h, jint ep, jobject buffer, jint offset, jint length, jint timeout) {
    uint8_t *p = (*env)->GetDirectBufferAddress(env, buffer);
    if (h == 0 || p == NULL) return ERR_IO;
    pthread_mutex_lock(&DISK(h)->lock);
    int r = (ep & 0x80) ? bulk_in(DISK(h), p + offset, length) : bulk_out(DISK(h), p + offset, length);
    pthread_mutex_unlock(&DISK(h)->lock);
    return r;
}

JNIEXPORT jint JNICALL Java_com_torbera_blockdevice_usb_UsbNativeCommunication_usbNativeClearHalt(JNIEnv *env, jobject thiz, jlong h, jint ep) {
    pthread_mutex_lock(&DISK(h)->lock);
    if (ep & 0x80) DISK(h)->in_halted = 0;
    pthread_mutex_unlock(&DISK(h)->lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_torbera_blockdevice_usb_UsbNativeCommunication_usbNativeResetDevice(JNIEnv *env, jobject thiz, jlong h) {
    DISK(h)->phase = WAIT_CBW;
    DISK(h)->in_halted = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_torbera_blockdevice_usb_UsbNativeCommunication_usbNativeResetEndpoint(JNIEnv *env, jobject thiz, jlong h, jint ep) { return 0; }
JNIEXPORT jint JNICALL Java_com_torbera_blockdevice_usb_UsbNativeCommunication_usbNativeSetSuspend(JNIEnv *env, jobject thiz, jlong h, jboolean forbid) { return 0; }
JNIEXPORT jint JNICALL Java_com_torbera_blockdevice_usb_UsbNativeCommunication_usbNativeGetCapabilities(JNIEnv *env, jobject thiz, jlong h) { return 0; }

JNIEXPORT jint JNICALL Java_com_torbera_blockdevice_usb_UsbNativeCommunication_usbNativeControlTransfer(JNIEnv *env, jobject thiz, jlong h, jint type, jint request, jint value, jint index, jobject buffer, jint length, jint timeout) {
    if (type == 0xa1 && request == 0xfe && length >= 1) { /* GET MAX LUN: a single LUN */
        *(uint8_t *)(*env)->GetDirectBufferAddress(env, buffer) = 0;
        return 1;
    }
    if (type == 0x21 && request == 0xff) return Java_com_torbera_blockdevice_usb_UsbNativeCommunication_usbNativeResetDevice(env, thiz, h);
    return ERR_PIPE;
}

JNIEXPORT jstring JNICALL Java_com_torbera_blockdevice_usb_UsbNativeCommunication_usbNativeGetDeviceInfo(JNIEnv *env, jobject thiz, jlong h) {
    char text[700];
    snprintf(text, sizeof text, "Stand-in mass-storage device (bulk-only transport)\nImage: %s\nBlocks: %llu x %d bytes\n",
             DISK(h)->path, (unsigned long long)DISK(h)->blocks, BLOCK);
    return (*env)->NewStringUTF(env, text);
}
