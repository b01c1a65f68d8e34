/*
 * Exposes a window of consecutive blocks on a BlockDevice2 as a BlockDevice of its own. The
 * constructor removes nesting: a region built on another region points straight at that region's
 * device, with the two offsets added, so I/O passes through one level. Block size and state are
 * read from the device. The block count is clipped so the window never runs past the end of the
 * device. read and write convert region-relative byte offsets into device byte offsets. The two
 * static check methods report the first problem they find through Logger and return without
 * throwing.
 */
package unnamed;

import androidx.lifecycle.MutableLiveData;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;


public final class BlockRegion implements BlockDevice {

    /**
     * After unwrapping, this is the parent region's device rather than the parent region itself.
     */
    public final BlockDevice2 device;
    /**
     * Never negative, and at most the device's block count minus offset.
     */
    public volatile long blockCount;
    public volatile int blockSize;

    /**
     * LBA.
     */
    public final long offset;
    /**
     * Replaced in the constructor with whatever LiveData the device's getState returned.
     */
    public volatile MutableLiveData state;


    public BlockRegion(BlockDevice2 blockDevice, long offset, long blockCount) {
        super();
        BlockDevice2 t = blockDevice;
        this.state = t.getState();
        // If ArgumentChecks.fail returns normally, throw null still stops construction with a
        // NullPointerException.
        if (offset < 0) {
            ArgumentChecks.fail(MessageFormatter.format("LBA offset cannot be negative: ", offset));
            throw null;
        }
        if (blockCount < 0) {
            ArgumentChecks.fail(MessageFormatter.format("Block count cannot be negative: ", blockCount));
            throw null;
        }

        // Example: a region at offset 10 built on a region at offset 100 uses the inner region's
        // device at offset 110.
        if (t instanceof BlockRegion) {
            BlockRegion t1 = (BlockRegion) t;
            this.device = t1.device;
            this.offset = t1.offset + offset;
        } else {
            this.device = t;
            this.offset = offset;
        }
        MutableLiveData data = this.device.getState();

        // Forces a NullPointerException here if the device's getState returned null.
        data.getClass();
        this.state = data;
        this.blockSize = this.device.getBlockSize();
        long it = this.device.getBlockCount();
        // Clipping is measured against the underlying device. Example: a device of 1000 blocks
        // with offset 900 and 200 requested gives 100 blocks. Offset 1200 gives -200, which is
        // clamped to 0.
        if (this.offset + blockCount > it) {
            blockCount = it - this.offset;
            if (0 >= blockCount) {
                blockCount = 0;
            }
        }
        this.blockCount = blockCount;
        // The product is discarded; the call only detects overflow of blockCount times blockSize.
        // An overflow is recorded to Crashlytics and construction still completes.
        try {
            Math.multiplyExact(blockCount, (long) this.blockSize);
        } catch (ArithmeticException e) {

            FirebaseCrashlytics.getInstance().recordException(new IOException(MessageBuilderTwo.join(" \n", e.getMessage(), MessageFormatter.format(blockCount, "Size calculation overflow: blocks=", ", blockSize=", this.blockSize)), e));
        }
    }

    @Override
    public boolean isClosed() {
        return this.device.isClosed();
    }

    @Override
    public MutableLiveData getState() {
        return this.state;
    }

    @Override
    public int getBlockSize() {
        return this.blockSize;
    }

    @Override
    public long getBlockCount() {
        return this.blockCount;
    }

    @Override
    public long getSize() {
        // Computes the same product without an overflow check.
        return ((long) this.blockCount) * ((long) this.blockSize);
    }

    /** Reads length bytes at the byte offset inside the region. */
    @Override
    public int read(int length, long offset, byte[] buffer) {
        // offset is in bytes from the region start. Example: a region at block 8 with 512-byte
        // blocks and byte offset 100 maps to device byte 4196.
        return this.device.read(length, this.offset * this.blockSize + offset, buffer);
    }

    /** Writes length bytes at the byte offset inside the region. */
    @Override
    public int write(int length, long offset, byte[] buffer) {
        return this.device.write(length, this.offset * this.blockSize + offset, buffer);
    }

    /**
     * Validates a block-addressed transfer against the region and the buffer; reports the first problem found.
     */
    public static final void checkWriteRange(BlockRegion region, long lba, int offset, int count, int bufferSize) {

        // The product is computed before blockSize is validated, but it is only used after the
        // check passes.
        long packed = (long) lba * ((long) region.blockSize);
        if (region.blockSize <= 0) {
            Logger.error(MessageFormat.format(region.blockSize, "Invalid blockSize: "));
            return;
        }
        if (offset >= 0) {
            if (count >= 0) {
                if (packed >= 0) {
                    int paddedOffset = offset + count;
                    if (bufferSize >= paddedOffset) {
                        // Example: blockSize 512 and region size 4096. lba 6 with count 1024 gives
                        // 3072 + 1024 = 4096 and passes; count 1536 fails.
                        if (packed + count <= region.getSize()) {
                            if (count % region.blockSize == 0) {
                                // The closed state is checked last, so a range error is reported
                                // even when the device is also closed.
                                if (region.device.isClosed()) {
                                    Logger.error("Device is closed");
                                    return;
                                }
                            } else {
                                Logger.error(ErrorFormatter.format(count, region.blockSize, "Length must be multiple of blockSize: length=", ", blockSize="));
                                return;
                            }
                        } else {
                            Logger.error(ExceptionLogger.combine(region.getSize(), ", deviceSize=", MessageFormatter.format(packed, "Operation exceeds device size: dataOffset=", ", length=", count)));
                            return;
                        }
                    } else {
                        Logger.error(ErrorFormatter.format(bufferSize, paddedOffset, "Buffer too small: size=", ", required="));
                        return;
                    }
                } else {
                    Logger.error(MessageFormatter.format("Data offset calculation resulted in negative value: ", packed));
                    return;
                }
            } else {
                Logger.error(MessageFormat.format(count, "Length cannot be negative: "));
                return;
            }
        } else {
            Logger.error(MessageFormat.format(offset, "Offset cannot be negative: "));
            return;
        }
        // Success and failure both return void, so only the log shows which happened.
        return;
    }

    /**
     * Validates a byte-addressed transfer against the region and the buffer; reports the first problem found.
     */
    public static final void checkReadRange(BlockRegion region, long dataOffset, int offset, int count, int bufferSize) {

        // dataOffset here is in bytes, not blocks, and unlike the write check the length need not
        // be a multiple of blockSize.
        if (dataOffset >= 0) {
            if (region.blockSize <= 0) {
                Logger.error(MessageFormat.format(region.blockSize, "Invalid blockSize: "));
                return;
            }
            if (offset >= 0) {
                if (count >= 0) {
                    int paddedOffset = offset + count;
                    if (bufferSize >= paddedOffset) {
                        // The start must lie strictly inside the region. A read at exactly
                        // getSize() fails even with count 0, and on an empty region every read
                        // fails here.
                        if (dataOffset < region.getSize()) {
                            if (dataOffset + count <= region.getSize()) {
                                if (region.device.isClosed()) {
                                    Logger.error("Device is closed");
                                    return;
                                }
                            } else {
                                Logger.error(ExceptionLogger.combine(region.getSize(), ", deviceSize=", MessageFormatter.format(dataOffset, "Operation exceeds device size: dataOffset=", ", length=", count)));
                                return;
                            }
                        } else {
                            Logger.error(region.getSize(), ExceptionLogger.combine("Data offset exceeds device size: dataOffset=", dataOffset, ", deviceSize="));
                            return;
                        }
                    } else {
                        Logger.error(ErrorFormatter.format(bufferSize, paddedOffset, "Buffer too small: size=", ", required="));
                        return;
                    }
                } else {
                    Logger.error(MessageFormat.format(count, "Length cannot be negative: "));
                    return;
                }
            } else {
                Logger.error(MessageFormat.format(offset, "Offset cannot be negative: "));
                return;
            }
        } else {
            Logger.error(MessageFormatter.format("Data offset cannot be negative: ", dataOffset));
            return;
        }
    }
}
