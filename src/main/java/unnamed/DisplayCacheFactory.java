/*
 * Creates a size-limited cache sized to the larger screen dimension of the device, and treats two
 * factories as equal when they wrap equal contexts.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

public final class DisplayCacheFactory implements CacheFactory {
    public final Context context;

    public DisplayCacheFactory(Context context) {
        this.context = context;
    }

    @Override
    public final Object create(ConverterParams params) {
        DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
        // params is not used; the limit is the larger pixel dimension, for example 1080 by 2340
        // gives 2340, read from the current resources on each call.
        int maxOf = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        SizeLimitedCache sizeLimitedCache = new SizeLimitedCache(maxOf);
        // The same cache instance fills both constructor slots of ConversionProgress.
        return new ConversionProgress(sizeLimitedCache, sizeLimitedCache);
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof DisplayCacheFactory) {
            if (Checks.areEqual(this.context, ((DisplayCacheFactory) object).context)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Hashing the context alone keeps hashCode consistent with equals, which compares only the
        // context.
        return this.context.hashCode();
    }
}
