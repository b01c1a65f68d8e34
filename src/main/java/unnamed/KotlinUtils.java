package unnamed;

import java.util.Objects;

/** Equality as Kotlin's == compiles it, under the name the app calls it by. */
public final class KotlinUtils {
    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /** A scope of its own Job in the context, as CoroutineScope(context) makes it. */
    public static kotlinx.coroutines.CoroutineScope createScope(kotlin.coroutines.CoroutineContext context) {
        return kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(context);
    }
}
