/*
 * Packs a mode number and up to four untyped arguments into a Runnable, so one class can carry any
 * of several deferred calls into third-party SDK code. The fields are set once by a constructor
 * and never change, so the object can be handed to another thread or handler and run later. When
 * run() executes, it picks the call by mode and casts each stored slot back to the type that call
 * expects. Callers must pair each mode with arguments of the matching types, because nothing
 * checks them until run().
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.ViewGroup
import com.applovin.adview.AppLovinAdView
import com.applovin.adview.AppLovinAdViewDisplayErrorCode
import com.applovin.adview.AppLovinAdViewEventListener
import com.applovin.adview.AppLovinFullscreenAdViewObserver
import com.applovin.impl.sdk.nativeAd.AppLovinNativeAdImpl
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.adapter.MaxAdapter
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.sdk.AppLovinAd
import com.yandex.div.core.images.DivImageDownloadCallback
import io.bidmachine.util.Executable
import java.util.ArrayList
import kotlin.jvm.internal.Ref.ObjectRef
import org.json.JSONObject

// Runs one of several SDK callbacks, selected by mode, with up to four captured arguments.
class CallDispatcher : Runnable {
    /**
     * Selects the branch in run(). The values 0 to 15 each name one call, and any other value,
     * negative ones included, falls to the last branch.
     */
    val mode: Int
    /**
     * The four slots are untyped, and the slot-to-parameter order differs per mode. For example,
     * mode 1 passes first, third, second, fourth, while mode 6 passes them in slot order.
     */
    val first: Any?
    val second: Any?
    val third: Any?
    val fourth: Any?

    constructor(
        first: com.my.target.m2?,
        second: com.my.target.g3?,
        fourth: com.my.target.si.a?,
        third: String?
    ) {
        // This constructor fixes mode 9, and its parameters are in the same order as the mode 9
        // call in run(), so callers of that branch pass no mode.
        this.mode = 9
        this.first = first
        this.second = second
        this.fourth = fourth
        this.third = third
    }

    /**
     * Every cast targets a nullable type except in mode 11, so a null slot reaches the callee as
     * null. A slot holding an object of the wrong type throws ClassCastException here at run time,
     * not at construction.
     */
    override fun run() {
        when (mode) {
            0 -> com.applovin.impl.e2.b(
                first as com.applovin.impl.e2?,
                third as String?,
                second as com.applovin.impl.d2?,
                fourth as JSONObject?
            )
            1 -> com.applovin.impl.f1.c(
                first as com.applovin.impl.f1?,
                third as com.applovin.impl.adview.a?,
                second as Activity?,
                fourth as Uri?
            )
            2 -> com.applovin.impl.f1.d(
                first as com.applovin.impl.f1?,
                third as AppLovinNativeAdImpl?,
                second as Activity?,
                fourth as Uri?
            )
            3 -> io.bidmachine.rendering.internal.h.b(
                first as io.bidmachine.rendering.internal.h?,
                third as Context?,
                second as Uri?,
                fourth as Executable?
            )
            4 -> com.applovin.impl.mediation.h.o(
                first as com.applovin.impl.mediation.h?,
                third as MaxAdapter.OnCompletionListener?,
                second as MaxAdapterInitializationParameters?,
                fourth as Activity?
            )
            5 -> com.applovin.impl.mediation.h.i(
                first as com.applovin.impl.mediation.h?,
                third as MaxAdapterResponseParameters?,
                second as MaxAdFormat?,
                fourth as Activity?
            )
            6 -> com.applovin.impl.j.a(
                first as com.applovin.impl.j?,
                second as com.applovin.impl.j.b?,
                third as String?,
                fourth as String?
            )
            7 -> com.my.tracker.obfuscated.l2.a(
                first as com.my.tracker.obfuscated.l2?,
                third as com.my.tracker.obfuscated.q2?,
                second as Boolean?,
                fourth as com.my.tracker.obfuscated.b3?
            )
            8 -> com.my.tracker.obfuscated.m0.g(
                first as ArrayList<*>?,
                third as String?,
                second as com.my.tracker.obfuscated.m0.b?,
                fourth as Context?
            )
            9 -> com.my.target.m2.b(
                first as com.my.target.m2?,
                second as com.my.target.g3?,
                fourth as com.my.target.si.a?,
                third as String?
            )
            // The adView and container locals only name two casts. The call still receives slots
            // in the order first, second, fourth, third.
            10 -> {
                val adView = first as com.applovin.impl.n2?
                val container = third as ViewGroup?
                com.applovin.impl.n2.c(
                    adView,
                    second as Activity?,
                    fourth as AppLovinFullscreenAdViewObserver?,
                    container
                )
            }
            // Unlike the other branches, this calls a method on the first slot, cast to a non-null
            // type. A null first therefore throws here instead of being passed on.
            11 -> (first as yads.ol1).a(
                third as yads.pl1?,
                second as yads.kl1?,
                fourth as yads.tk1?
            )
            12 -> com.applovin.impl.r1.e(
                first as com.applovin.impl.r1?,
                third as String?,
                second as String?,
                fourth as Throwable?
            )
            // The Context parameters come from two different slots, third and fourth, which may
            // hold different objects.
            13 -> com.ironsource.re.h(
                first as com.ironsource.je?,
                third as Context?,
                second as com.ironsource.le?,
                fourth as Context?
            )
            14 -> com.applovin.impl.t2.C(
                first as AppLovinAdViewEventListener?,
                third as AppLovinAd?,
                second as AppLovinAdView?,
                fourth as AppLovinAdViewDisplayErrorCode?
            )
            // The first slot must hold a Kotlin ObjectRef, the box the compiler uses for a mutable
            // local captured by a lambda.
            15 -> yads.vg0.a(
                first as ObjectRef<*>?,
                second as yads.vg0?,
                third as String?,
                fourth as DivImageDownloadCallback?
            )
            else -> com.my.tracker.obfuscated.w0.b(
                first as Context?,
                third as com.my.tracker.obfuscated.y2?,
                second as com.my.tracker.obfuscated.e0?,
                fourth as com.my.tracker.obfuscated.w1?
            )
        }
    }

    /**
     * Parameters are matched by position, not by field name, so here third comes second. It is
     * typed String for the modes whose third slot is a string, such as 0, 8 and 12.
     */
    constructor(mode: Int, third: String?, first: Any?, second: Any?, fourth: Any?) {
        this.mode = mode
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
    }

    /**
     * Same fields as the other general constructor, but with mode last and third typed Any?. This
     * suits modes whose third slot is not a string.
     */
    constructor(first: Any?, third: Any?, second: Any?, fourth: Any?, mode: Int) {
        this.mode = mode
        this.first = first
        this.third = third
        this.second = second
        this.fourth = fourth
    }
}
