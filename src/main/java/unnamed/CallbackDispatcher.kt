package unnamed

import android.view.View
import android.view.ViewGroup

import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.media3.common.FlagSet
import androidx.media3.common.Metadata
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.media3.common.util.ListenerSet
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.privacysandbox.ads.adservices.java.internal.CoroutineAdapterKt

import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.google.firebase.remoteconfig.internal.ConfigRealtimeHttpClient
import com.torbera.commons.BrowserActivity
import com.mobilefuse.sdk.AdController
import com.mobilefuse.sdk.fullscreen.BaseContentController

import io.bidmachine.AdRequest
import io.bidmachine.AdResponse
import io.bidmachine.AdResponseAdProcessCallback
import io.bidmachine.ApiRequest
import io.bidmachine.BidMachine
import io.bidmachine.BidMachineAd
import io.bidmachine.NetworkConfig
import io.bidmachine.media3.common.VideoSize
import io.bidmachine.media3.common.text.CueGroup
import io.bidmachine.util.viewabilitytracker.model.ActionEvent
import io.bidmachine.utils.BMError
import io.bidmachine.utils.lazy.LazyValue

import java.net.URLConnection
import java.util.Date

import kotlinx.coroutines.Deferred

/**
 * Single-method callback that forwards to the library method selected
 * by [kind], passing along the two captured values [first] and [second].
 */
class CallbackDispatcher(
    val kind: Int,
    val first: Any?,
    val second: Any?,
) : LazyValue<Any?>,
    AdController.FullscreenAdBridge,
    OnApplyWindowInsetsListener,
    Continuation<Any?, Any?>,
    CallbackToFutureAdapter.Resolver<Any?>,
    ListenerSet.Event<Any>,
    io.bidmachine.media3.common.util.ListenerSet.Event<Any>,
    com.google.android.exoplayer2.util.ListenerSet.Event<Any>,
    io.bidmachine.media3.common.util.ListenerSet.IterationFinishedEvent<Any>,
    ListenerSet.IterationFinishedEvent<Any>,
    com.google.android.exoplayer2.util.ListenerSet.IterationFinishedEvent<Any> {

    /**
     * Arguments come in reverse order (second, first, kind), and second must be a String here.
     */
    constructor(secondValue: String?, firstValue: Any?, kind: Int) : this(
        kind = kind,
        first = firstValue,
        second = secondValue,
    )

    /**
     * kind is ignored here. first must be a Deferred or null, or the cast throws
     * ClassCastException.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        return CoroutineAdapterKt.a(first as Deferred<*>?, second, completer)
    }

    /**
     * Each kind expects specific runtime types in first and second, or the casts throw
     * ClassCastException. Any kind not listed goes to the else branch.
     */
    override fun get(): Any? {
        return when (kind) {
            0 -> AdRequest.l(first as NetworkConfig?, second as String?)
            1 -> AdRequest.a(second as String?, first as Double?)
            2 -> AdResponseAdProcessCallback.g(first as ActionEvent?, second as BMError?)
            3 -> AdResponseAdProcessCallback.l(first as ActionEvent?, second as AdResponse?)
            4 -> AdResponseAdProcessCallback.i(first as AdResponseAdProcessCallback?, second as AdResponse?)
            5 -> ApiRequest.a(first as Throwable?, second as URLConnection?)
            // This kind passes second before first, unlike the other branches.
            7 -> BidMachine.f(second as String?, first as List<*>?)
            else -> BidMachineAd.a(first as BidMachineAd?, second as String?)
        }
    }

    /**
     * Kinds here cover three player libraries: media3, ExoPlayer and the BidMachine media3 copy. A
     * kind must match the ListenerSet that holds this object, because listener, first and second
     * are cast to that library's types.
     */
    override fun invoke(listener: Any) {
        when (kind) {
            14 -> DefaultAnalyticsCollector.U(first as AnalyticsListener.EventTime?, second as PlaybackParameters?, listener as AnalyticsListener?)
            16 -> com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector.z(first as com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime?, second as AudioAttributes?, listener as com.google.android.exoplayer2.analytics.AnalyticsListener?)
            22 -> DefaultAnalyticsCollector.l0(first as AnalyticsListener.EventTime?, second as androidx.media3.common.AudioAttributes?, listener as AnalyticsListener?)
            24 -> DefaultAnalyticsCollector.e0(first as AnalyticsListener.EventTime?, second as Metadata?, listener as AnalyticsListener?)
            25 -> DefaultAnalyticsCollector.h0(first as AnalyticsListener.EventTime?, second as Tracks?, listener as AnalyticsListener?)
            28 -> com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector.D(first as com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime?, second as com.google.android.exoplayer2.Player.Commands?, listener as com.google.android.exoplayer2.analytics.AnalyticsListener?)
            17 -> DefaultAnalyticsCollector.j0(first as AnalyticsListener.EventTime?, second as Player.Commands?, listener as AnalyticsListener?)
            19 -> com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector.Z(first as com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime?, second as com.google.android.exoplayer2.PlaybackParameters?, listener as com.google.android.exoplayer2.analytics.AnalyticsListener?)
            26 -> io.bidmachine.media3.exoplayer.analytics.DefaultAnalyticsCollector.U(first as io.bidmachine.media3.exoplayer.analytics.AnalyticsListener.EventTime?, second as io.bidmachine.media3.common.PlaybackParameters?, listener as io.bidmachine.media3.exoplayer.analytics.AnalyticsListener?)
            18 -> io.bidmachine.media3.exoplayer.analytics.DefaultAnalyticsCollector.c0(first as io.bidmachine.media3.exoplayer.analytics.AnalyticsListener.EventTime?, second as VideoSize?, listener as io.bidmachine.media3.exoplayer.analytics.AnalyticsListener?)
            15 -> io.bidmachine.media3.exoplayer.analytics.DefaultAnalyticsCollector.u(first as io.bidmachine.media3.exoplayer.analytics.AnalyticsListener.EventTime?, second as CueGroup?, listener as io.bidmachine.media3.exoplayer.analytics.AnalyticsListener?)
            27 -> com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector.c0(first as com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime?, second as com.google.android.exoplayer2.text.CueGroup?, listener as com.google.android.exoplayer2.analytics.AnalyticsListener?)
            else -> DefaultAnalyticsCollector.Y(first as AnalyticsListener.EventTime?, second as List<*>?, listener as AnalyticsListener?)
        }
    }

    /**
     * kind is ignored. first and second are always treated as the controller and its listener.
     */
    override fun onAdClosed() {
        // MobileFuse full-screen wrappers.
        BaseContentController.a(first as BaseContentController?, second as BaseContentController.ContentListener?)
    }

    override fun onApplyWindowInsets(
        view: View,
        compat: WindowInsetsCompat
    ): WindowInsetsCompat {
        // BrowserActivity edge-to-edge inset handler.
        val contentContainer = first as View?
        val activity = second as BrowserActivity
        val typeMask = WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()
        val bars: Insets = compat.getInsets(typeMask)
        // The view's layout params must be MarginLayoutParams, or this cast throws
        // ClassCastException.
        val lp = view.layoutParams as ViewGroup.MarginLayoutParams
        lp.leftMargin = bars.left
        lp.bottomMargin = bars.bottom
        lp.rightMargin = bars.right
        lp.topMargin = bars.top
        // The margins were changed in place, so they are set back on the view to apply them.
        view.setLayoutParams(lp)
        // first must be non-null for this handler, because the !! throws NullPointerException
        // otherwise. second must be a BrowserActivity.
        contentContainer!!.setBackgroundColor(
            ContextCompat.getColor(
                activity,
                ColorResources.colorPrimaryDark
            )
        )
        // The bars and cutout are already taken as margins, so consuming the insets keeps child
        // views from padding for them again.
        return WindowInsetsCompat.CONSUMED
    }

    /**
     * The task result is produced by the library method chosen by kind. Kinds 10 and 11 go to
     * ConfigFetchHandler, and every other kind goes to ConfigRealtimeHttpClient.
     */
    override fun then(task: Task<Any?>): Any? {
        return when (kind) {
            10 -> {
                ConfigFetchHandler.c(first as ConfigFetchHandler?, second as Date?, task)
            }
            11 -> {
                ConfigFetchHandler.d(first as ConfigFetchHandler?, second as HashMap<*, *>?, task)
            }
            else -> ConfigRealtimeHttpClient.a(first as ConfigRealtimeHttpClient?, second as Task<*>?, task)
        }
    }

    /**
     * The three two-argument invoke overloads are chosen only by the FlagSet type and ignore kind.
     * first and second must hold that library's collector and player.
     */
    override fun invoke(listener: Any, flags: FlagSet) {
        // Media3 ListenerSet iteration-finished callback.
        DefaultAnalyticsCollector.G(
            first as DefaultAnalyticsCollector?,
            second as Player?,
            listener as AnalyticsListener?,
            flags
        )
    }

    override fun invoke(listener: Any, flags: com.google.android.exoplayer2.util.FlagSet) {
        // ExoPlayer ListenerSet iteration-finished callback.
        com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector.W(
            first as com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector?,
            second as com.google.android.exoplayer2.Player?,
            listener as com.google.android.exoplayer2.analytics.AnalyticsListener?,
            flags
        )
    }

    override fun invoke(listener: Any, flags: io.bidmachine.media3.common.FlagSet) {
        // BidMachine media3 ListenerSet iteration-finished callback.
        io.bidmachine.media3.exoplayer.analytics.DefaultAnalyticsCollector.Z(
            first as io.bidmachine.media3.exoplayer.analytics.DefaultAnalyticsCollector?,
            second as io.bidmachine.media3.common.Player?,
            listener as io.bidmachine.media3.exoplayer.analytics.AnalyticsListener?,
            flags
        )
    }
}
