/*
 * Preload reference that holds no state; cancelling it only calls a static method on the
 * PreloadReference companion.
 */
package unnamed;

import com.yandex.div.core.DivPreloader;

public final class NoOpPreloadReference implements DivPreloader.PreloadReference {
    @Override
    public final void cancel() {
        DivPreloader.PreloadReference.Companion.a();
    }
}
