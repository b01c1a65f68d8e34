/*
 * Coroutine body that moves bytes between a caller's buffer and the random-access channel of a
 * UriRandomAccessSource, at the block addressed by position. Both kinds first check the source's
 * liveState and the argument ranges. They then compute the byte offset as position times blockSize
 * and clamp the length to what remains of the source. The result is a Boolean, and exceptions are
 * recorded to Crashlytics and give false instead of propagating.
 */
package unnamed;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

// Kind 0 reads one block of the source into the buffer, any other kind writes the buffer into a block.
public final class ChunkTransferJob extends SuspendingLambda implements Function2<Object, Object, Object> {
    public final int $kind;
    public final byte[] $buffer;
    public final int $offset;
    public final int $length;
    /**
     * This is a block index, not a byte offset: it is multiplied by the source's blockSize as a
     * long, so large indexes don't overflow int.
     */
    public final long $position;
    public final UriRandomAccessSource source;

    public ChunkTransferJob(UriRandomAccessSource source, int offset, int length, long position, byte[] buffer,
                     Continuation continuation, int kind) {
        super(2, continuation);
        this.$kind = kind;
        this.source = source;
        $offset = offset;
        $length = length;
        $position = position;
        $buffer = buffer;
    }

    /**
     * Rebuilds the job for a new continuation with the same arguments. The kind becomes 0 or 1,
     * which keeps the read or write choice because invokeSuspend only tests for 0.
     */
    public final Continuation create(Object value, Continuation continuation) {
        return $kind != 0
                ? new ChunkTransferJob(this.source, $offset, $length, $position, $buffer, continuation, 1)
                : new ChunkTransferJob(this.source, $offset, $length, $position, $buffer, continuation, 0);
    }

    /**
     * Both branches are the same: a fresh copy is made for the given continuation and run at once
     * with Unit as the resumed value.
     */
    public final Object invoke(Object p1, Object p2) {
        switch ($kind) {
            case 0: return ((ChunkTransferJob) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
            default: return ((ChunkTransferJob) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    public final Object invokeSuspend(Object result) {
        Boolean retval;
        block0: {
            switch ($kind) {
                case 0: {
                    CoroutineUtils.throwOnFailure(result);
                    retval = Boolean.FALSE;

                    try {
                        Object state = this.source.liveState.getValue();
                        // Work goes ahead when liveState is anything but Boolean.FALSE (null also
                        // passes), blockSize is positive, and the slice from offset to offset plus
                        // length fits inside the buffer.
                        if (!KotlinUtils.areEqual(state, Boolean.FALSE)
                                && this.source.blockSize > 0 && this.$offset >= 0 && this.$length > 0
                                && this.$position >= 0 && this.$buffer.length >= this.$offset + this.$length) {
                            // Example: position 3 with blockSize 512 gives byte offset 1536. With
                            // a source length of 1800 and a length of 512, len becomes min(264,
                            // 512) = 264.
                            long offset = this.$position * this.source.blockSize;
                            if (offset < this.source.length) {
                                int len = (int) Math.min(
                                        this.source.length - offset, (long) this.$length);
                                if (len <= 0) {
                                    retval = false;
                                    break block0;
                                }

                                // Reads into a temporary array sized to the clamped length. The
                                // copy into the caller's buffer at $offset is then given count,
                                // the number of bytes actually read, not len.
                                byte[] data = new byte[len];
                                UriRandomAccessFile channel = this.source.channel;
                                channel.getClass();
                                channel.seek(offset);
                                int count = channel.read(data);
                                // A read count of zero or less reports false and leaves the
                                // caller's buffer untouched.
                                if (count <= 0) {
                                    retval = false;
                                    break block0;
                                }

                                byte[] destination = this.$buffer;
                                ArrayCopier.copy(this.$offset, 0, count, data, destination);
                                retval = true;
                                break block0;
                            }
                        }

                        // Reached when the checks fail or the offset lies at or past the source
                        // length.
                        retval = false;
                    } catch (Exception e) {
                        // After an exception retval keeps its initial FALSE, so the read reports
                        // false.
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    break;
                }
                default: {
                    CoroutineUtils.throwOnFailure(result);

                    try {
                        Object state = this.source.liveState.getValue();
                        if (!KotlinUtils.areEqual(state, Boolean.FALSE)
                                && this.source.blockSize > 0 && this.$offset >= 0 && this.$length > 0
                                && this.$position >= 0 && this.$buffer.length >= this.$offset + this.$length) {
                            long offset = this.$position * this.source.blockSize;
                            if (offset < this.source.length) {
                                int len = (int) Math.min(
                                        this.source.length - offset, (long) this.$length);
                                if (len <= 0) {
                                    return false;
                                }

                                // The slice is copied out of the buffer into an array of exactly
                                // len bytes, so the write covers at most len bytes from offset,
                                // which stays within the source's length.
                                byte[] data = new byte[len];
                                ArrayCopier.copy(0, this.$offset, len + this.$offset,
                                        this.$buffer, data);
                                UriRandomAccessFile channel = this.source.channel;
                                channel.seek(offset);
                                channel.write(data);
                                return true;
                            }
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                    // Reached after failed checks, an offset at or past the end, or a recorded
                    // exception.
                    return false;
                }
            }

            return retval;
        }

        return retval;
    }
}
