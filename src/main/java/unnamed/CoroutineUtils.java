package unnamed;

import kotlin.ResultKt;

/** Coroutine-body helpers under the name the app calls them by. */
public final class CoroutineUtils {
    /** Rethrows the exception a coroutine was resumed with. */
    public static void throwOnFailure(Object result) {
        ResultKt.throwOnFailure(result);
    }

    /** Copies up to limit bytes from the channel into the file; gives the count. */
    public static Object copyToChannel(InputChannel source, java.nio.channels.FileChannel target, long limit) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        long copied = 0;
        while (copied < limit) {
            int n = source.read(buffer, 0, (int) Math.min(buffer.length, limit - copied));
            if (n < 0) break;
            target.write(java.nio.ByteBuffer.wrap(buffer, 0, n));
            copied += n;
        }
        return copied;
    }

    public static kotlinx.coroutines.flow.Flow buffered(kotlinx.coroutines.flow.Flow flow, int capacity) {
        return kotlinx.coroutines.flow.FlowKt.buffer(flow, capacity, kotlinx.coroutines.channels.BufferOverflow.SUSPEND);
    }

    /** Each value through the suspend step (a suspend function of one argument). */
    @SuppressWarnings("unchecked")
    public static kotlinx.coroutines.flow.Flow mapEach(kotlinx.coroutines.flow.Flow flow, Object step) {
        return kotlinx.coroutines.flow.FlowKt.map(flow, (kotlin.jvm.functions.Function2) step);
    }
}
