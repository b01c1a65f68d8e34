/*
 * Adapts one of three two-argument callbacks to the BiConsumer interface. The kind given at
 * construction picks the callback, and the stored target is cast to the type that the chosen
 * branch expects.
 */
package unnamed;

import android.net.Uri;
import android.widget.ImageView;

import com.smaato.sdk.core.util.fi.BiConsumer;
import com.smaato.sdk.nativead.repository.NativeAdRepository;
import com.smaato.sdk.richmedia.mraid.presenter.MraidPresenterImpl;
import com.smaato.sdk.richmedia.widget.RichMediaAdContentView;

public final class BiConsumerAdapter implements BiConsumer {
    public final Object $target;
    public final int $kind;

    public BiConsumerAdapter(Object target, int kind) {
        this.$kind = kind;
        this.$target = target;
    }

    /**
     * Kinds 0 and 1 pass the target as the first argument to a static helper. Any other kind, not
     * only 2, calls onAdViolation on the target, so both arguments must be strings there.
     */
    public final void accept(Object obj1, Object obj2) {
        switch (this.$kind) {
            case 0: {
                MraidPresenterImpl.f((MraidPresenterImpl) this.$target, (String) obj1, (String) obj2);
                break;
            }
            case 1: {
                NativeAdRepository.r((NativeAdRepository) this.$target, (Uri) obj1, (ImageView) obj2);
                break;
            }
            default: {
                ((RichMediaAdContentView.Callback) this.$target)
                        .onAdViolation((String) obj1, (String) obj2);
                break;
            }
        }
    }
}
