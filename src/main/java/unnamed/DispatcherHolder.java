/*
 * Holds the coroutine dispatchers in static fields that Java and Kotlin code read by name. The
 * dispatcher and instance fields are the same object as io.
 */
package unnamed;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

/** The dispatchers under the names the app reads them by. */
public final class DispatcherHolder {
    public static final CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
    public static final CoroutineDispatcher io = Dispatchers.getIO();
    public static final CoroutineDispatcher dispatcher = io;
    public static final CoroutineDispatcher instance = io;
    public static final CoroutineDispatcher mainDispatcher = Dispatchers.getMain();
}
