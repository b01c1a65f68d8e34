package unnamed;

import java.nio.ByteBuffer;
import java.util.Arrays;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.DisposableHandle;
import kotlinx.coroutines.Job;

/** Coroutine helpers under the names the tasks call them by, and the size a disk image declares. */
public final class CoroutineResultKt {
    private CoroutineResultKt() {
    }

    /** Rethrows the failure a coroutine is resumed with. */
    public static void throwOnFailure(Object result) {
        ResultKt.throwOnFailure(result);
    }

    public static Job getJob(CoroutineContext context) {
        Job job = (Job) context.get(Job.Key);
        if (job == null) throw new IllegalStateException("Current context doesn't contain Job in it: " + context);
        return job;
    }

    public static DisposableHandle invokeOnCompletion(Job job, boolean onCancelling, Function1<? super Throwable, Unit> handler) {
        return job.invokeOnCompletion(onCancelling, true, handler);
    }

    /**
     * The size of the disk a UDIF (.dmg) image holds: the sector count of its "koly" trailer, the
     * last 512 bytes of the file, times 512. Null when the file has no such trailer.
     */
    public static Long readImageSize(UriRandomAccessFile file) {
        long length = file.length();
        byte[] trailer = new byte[512];
        if (length < 512L || file.readAt(length - 512L, trailer, 512) < 512
                || !Arrays.equals(Arrays.copyOf(trailer, 4), SignatureBytes.magic)) {
            return null;
        }
        return ByteBuffer.wrap(trailer, 0x1EC, 8).getLong() * 512L;
    }
}
