/*
 * Holds the coroutine IO dispatcher in five static fields, all referring to the one instance read
 * when the class initializes.
 */
package unnamed;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

/** Dispatchers.IO under the names the app reads it by. */
public final class IoDispatcher {
    public static final CoroutineDispatcher INSTANCE = Dispatchers.getIO();
    /**
     * Each alias copies INSTANCE, so all five fields are the same object by reference.
     */
    public static final CoroutineDispatcher DISPATCHER = INSTANCE;
    public static final CoroutineDispatcher instance = INSTANCE;
    public static final CoroutineDispatcher dispatcher = INSTANCE;
    public static final CoroutineDispatcher context = INSTANCE;
}
