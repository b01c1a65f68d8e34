/*
 * A two-argument function object that stores four captured values and a kind chosen by its
 * constructor. On invoke it casts them back and forwards them with its two arguments to one of
 * three static targets. Kinds 0 and 1 take the same types, a buffered source and three ObjectRefs,
 * and differ only in parameter order and target. Kind 2 holds a banner listener, adapter, layout
 * params and placement id, and expects a banner and a creation error as arguments.
 */
package unnamed

import android.widget.FrameLayout
import com.ironsource.adapters.moloco.banner.MolocoBannerAdapter
import com.ironsource.mediationsdk.sdk.BannerSmashListener
import com.moloco.sdk.publisher.Banner
import com.moloco.sdk.publisher.MolocoAdError
import kotlin.jvm.internal.Ref
import okio.internal.ZipFilesKt

class ListenerArgsFunction : (Any?, Any?) -> Any? {

    /**
     * This constructor and the next both store the source in _placementId whatever its position.
     * Only the kind differs, and it selects which target invoke calls.
     */
    constructor(
        listener: Ref.ObjectRef<*>,
        source: okio.BufferedSource,
        adapter: Ref.ObjectRef<*>,
        layoutParams: Ref.ObjectRef<*>,
    ) {
        this.kind = 0
        this._listener = listener
        this._placementId = source
        this._adapter = adapter
        this._layoutParams = layoutParams
    }
    constructor(
        source: okio.BufferedSource,
        listener: Ref.ObjectRef<*>,
        adapter: Ref.ObjectRef<*>,
        layoutParams: Ref.ObjectRef<*>,
    ) {
        this.kind = 1
        this._placementId = source
        this._listener = listener
        this._adapter = adapter
        this._layoutParams = layoutParams
    }
    constructor(
        listener: BannerSmashListener,
        adapter: MolocoBannerAdapter,
        layoutParams: FrameLayout.LayoutParams,
        placementId: String,
    ) {
        this.kind = 2
        this._listener = listener
        this._adapter = adapter
        this._layoutParams = layoutParams
        this._placementId = placementId
    }
    private val kind: Int
    private val _listener: Any?
    private val _placementId: Any?
    private val _adapter: Any?
    private val _layoutParams: Any?
    override fun invoke(p1: Any?, p2: Any?): Any? = when (kind) {
        0 -> ZipFilesKt.c(
            _listener as Ref.ObjectRef<*>,
            _placementId as okio.BufferedSource,
            _adapter as Ref.ObjectRef<*>,
            _layoutParams as Ref.ObjectRef<*>,
            p1 as Int?,
            p2 as Long?,
        )
        1 -> ZipFilesKt.a(
            _listener as Ref.ObjectRef<*>,
            _placementId as okio.BufferedSource,
            _adapter as Ref.ObjectRef<*>,
            _layoutParams as Ref.ObjectRef<*>,
            p1 as Int?,
            p2 as Long?,
        )
        else -> MolocoBannerAdapter.b(
            _listener as BannerSmashListener,
            _adapter as MolocoBannerAdapter,
            _layoutParams as FrameLayout.LayoutParams,
            _placementId as String,
            p1 as Banner?,
            p2 as MolocoAdError.AdCreateError?,
        )
    }
}
