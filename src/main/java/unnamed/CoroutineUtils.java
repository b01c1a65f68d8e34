package unnamed;

import kotlin.ResultKt;

/** Coroutine-body helpers under the name the app calls them by. */
public final class CoroutineUtils {
    /** Rethrows the exception a coroutine was resumed with. */
    public static void throwOnFailure(Object result) {
        ResultKt.throwOnFailure(result);
    }
}
