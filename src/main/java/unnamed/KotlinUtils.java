package unnamed;

import java.util.Objects;

/** Equality as Kotlin's == compiles it, under the name the app calls it by. */
public final class KotlinUtils {
    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
