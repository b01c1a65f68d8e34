/*
 * Adapts one wrapped object to the androidx Predicate interface. A kind code chosen at
 * construction decides how the wrapped object is applied to each tested value.
 */
package unnamed;

import android.content.ClipData;
import android.content.ComponentName;
import android.content.UriMatcher;
import android.net.Uri;

import androidx.core.content.UriMatcherCompat;
import androidx.core.util.Predicate;

public final class PredicateAdapter implements Predicate {
    public final int kind;
    public final Object wrapped;

    public PredicateAdapter(Object obj, int i) {
        this.kind = i;
        this.wrapped = obj;
    }

    @Override
    public final boolean test(Object obj) {
        int i = this.kind;
        Object wrapped = this.wrapped;
        // Each branch casts both the wrapped object and the argument to the types it expects, so a
        // mismatched pairing fails with ClassCastException. Kinds other than 0 to 3 use
        // UriMatcherCompat.
        switch (i) {
            case 0:
                return ((java.util.function.Predicate) wrapped).test((ClipData.Item) obj);
            case 1:
                return ((ComponentName) wrapped).equals((ComponentName) obj);
            case 2:
                return Predicate.c(wrapped, obj);
            case 3:
                return Predicate.a((Predicate) wrapped, obj);
            default:
                return UriMatcherCompat.a((UriMatcher) wrapped, (Uri) obj);
        }
    }
}
