package unnamed

import android.content.SharedPreferences
import android.os.Bundle
import android.os.Parcel
import androidx.activity.FullyDrawnReporter
import androidx.activity.compose.ReportDrawnKt
import androidx.arch.core.util.Function
import androidx.collection.MutableScatterSet
import androidx.compose.runtime.ControlledComposition
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.changelist.Operations
import androidx.compose.runtime.saveable.serialization.SerializableSaverKt
import androidx.compose.runtime.snapshots.`SnapshotStateList$Companion$CREATOR$1`
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.text.font.FontFamilyResolverImpl
import androidx.compose.ui.text.font.TypefaceRequest
import androidx.compose.ui.text.font.TypefaceRequestCache
import androidx.compose.ui.text.font.TypefaceResult
import androidx.compose.ui.text.input.EditCommand
import androidx.compose.ui.text.input.EditProcessor
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Transformations
import androidx.savedstate.serialization.SavedStateConfiguration
import com.android.billingclient.api.ProductDetails
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxNetworkResponseInfo
import com.appodeal.ads.MediaAssets
import com.appodeal.ads.ext.JsonArrayBuilder
import com.appodeal.ads.ext.JsonObjectBuilder
import com.moloco.sdk.internal.publisher.F
import com.moloco.sdk.publisher.RewardedInterstitialAdShowListener
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.N
import io.bidmachine.BidMachine
import io.bidmachine.internal.A
import kotlin.jvm.internal.Ref
import kotlinx.serialization.KSerializer
import okhttp3.internal.cache.DiskLruCache
import org.json.JSONObject
import java.io.IOException

/**
 * Single [Function1] implementation that routes each call to one of many lambda bodies,
 * selected by [branch], using the two captured arguments.
 */
class DispatchingFunction12(
    @JvmField val branch: Int,
    @JvmField val firstArg: Any?,
    @JvmField val secondArg: Any?
) : Function1<Any?, Any?> {

    // Same as the primary constructor with the two captured arguments given in reverse order;
    // the flag only tells the overloads apart.
    constructor(branch: Int, secondArg: Any?, swapped: Boolean, firstArg: Any?) :
        this(branch, firstArg, secondArg)

    /**
     * Each branch casts the captured arguments and p1 to the types it expects, so a value of any
     * other type throws ClassCastException. Any branch number not listed, including a negative
     * one, falls to the last case.
     */
    override fun invoke(p1: Any?): Any? = when (branch) {
        0 -> BidMachine.h(firstArg as String, secondArg as List<String>, p1 as A<Any?>)
        1 -> {
            val productId = firstArg as String?
            val activity = secondArg as FragmentActivity
            // Does nothing unless p1 is true and a product id was captured. Every path through
            // this branch returns Unit.
            if ((p1 as Boolean) && productId != null) {
                // A null list, or no entry with a matching productId, ends the branch without any
                // dialog or message.
                val products = BillingManager.productDetailsList.value as List<*>?
                val details = products?.firstOrNull {
                    (it as ProductDetails?)?.productId == productId
                } as ProductDetails?
                if (details != null) {
                    // billingClient is checked for null before requireBillingClient is called, so
                    // a missing client takes the service-unavailable path too.
                    if (BillingManager.billingClient != null && BillingManager.requireBillingClient().isReady) {
                        // An unset access status counts as ENABLED, which lets the purchase go
                        // ahead.
                        val status = ParentalControlManager.accessStatus ?: AccessStatus.ENABLED
                        // Both DISABLED and DISABLED_PENDING_APPROVAL block the purchase and show
                        // the access-denied dialog.
                        if (status != AccessStatus.DISABLED && status != AccessStatus.DISABLED_PENDING_APPROVAL) {
                            if (status == AccessStatus.PARENTAL_CONSENT_REQUIRED) {
                                // When parental consent is required, the purchase is not launched
                                // here. The confirm dialog receives the activity and the product
                                // details instead.
                                DialogHelper.showConfirmDialog(
                                    DispatchingAction(5, activity, details),
                                    DispatchingCallback(16)
                                )
                            } else {
                                // Reached for ENABLED, which includes the unset case, and for
                                // every other status not handled above.
                                BillingManager.launchPurchase(activity, details)
                            }
                        } else {
                            status.toString()
                            DialogHelper.showMessageDialog(
                                DialogHelper.getString(Strings.access_denied),
                                DialogHelper.getString(Strings.access_denied_by_parent),
                                DialogHelper.getString(Strings.ok),
                                null,
                                null,
                                null,
                                1016
                            )
                        }
                    } else {
                        // Reached when the client is missing or not ready.
                        BillingManager.showMessage(
                            BillingManager,
                            activity,
                            null,
                            DialogHelper.getString(Strings.service_unavailable),
                            6
                        )
                    }
                }
            }
            Unit
        }

        2 -> DiskLruCache.Editor.a(
            firstArg as DiskLruCache,
            secondArg as DiskLruCache.Editor,
            p1 as IOException?
        )

        3 -> EditProcessor.a(
            firstArg as EditCommand,
            secondArg as EditProcessor,
            p1 as EditCommand
        )

        4 -> FontFamilyResolverImpl.a(
            firstArg as FontFamilyResolverImpl,
            secondArg as TypefaceRequest,
            p1 as Function1<Any?, Unit>
        )

        5 -> {
            val context = firstArg as CoroutineContextType
            val task = secondArg as DelayedTask
            // Removes any pending posts of this task from the handler. This has no effect if the
            // task is not queued.
            context.handler.removeCallbacks(task)
            Unit
        }

        6 -> {
            val keySerializer = firstArg as KSerializer<*>
            val valueSerializer = secondArg as KSerializer<*>
            val builder = p1 as DescriptorBuilder
            // Adds the key element before the value element, so the descriptor holds key at index
            // 0 and value at index 1. Swapping these two calls changes the element indices.
            DescriptorBuilder.element(builder, "key", keySerializer.descriptor)
            DescriptorBuilder.element(builder, "value", valueSerializer.descriptor)
            Unit
        }

        // The captured arguments are passed in reverse order: secondArg goes first, then firstArg.
        7 -> Operations.a(
            secondArg as Operations,
            firstArg as String,
            p1
        )

        8 -> Recomposer.c(
            firstArg as Recomposer,
            secondArg as Throwable,
            p1 as Throwable?
        )

        9 -> Recomposer.b(
            firstArg as ControlledComposition,
            secondArg as MutableScatterSet<Any>,
            p1
        )

        10 -> ReportDrawnKt.b(
            firstArg as FullyDrawnReporter,
            secondArg as Function0<Unit>,
            p1 as DisposableEffectScope
        )

        11 -> SerializableSaverKt.a(
            firstArg as KSerializer<*>,
            secondArg as SavedStateConfiguration,
            p1 as Bundle
        )

        12 -> `SnapshotStateList$Companion$CREATOR$1`.a(
            firstArg as Parcel,
            secondArg as ClassLoader?,
            p1 as Int?
        )

        // Branches 13 to 15 each take the MediatorLiveData as firstArg and differ only in the type
        // of secondArg.
        13 -> Transformations.a(
            firstArg as MediatorLiveData<Any?>,
            secondArg as Function1<Any?, Any?>,
            p1
        )

        14 -> Transformations.d(
            firstArg as MediatorLiveData<Any?>,
            secondArg as Ref.BooleanRef,
            p1
        )

        15 -> Transformations.b(
            firstArg as MediatorLiveData<Any?>,
            secondArg as Function<Any?, LiveData<Any?>>,
            p1
        )

        16 -> TypefaceRequestCache.a(
            firstArg as TypefaceRequestCache,
            secondArg as TypefaceRequest,
            p1 as TypefaceResult
        )

        17 -> com.appodeal.ads.adapters.applovin_max.ext.b.a(
            firstArg as String,
            secondArg as MaxAd,
            p1 as JsonObjectBuilder
        )

        18 -> com.appodeal.ads.adapters.applovin_max.ext.b.a(
            firstArg as Set<String>,
            secondArg as MaxNetworkResponseInfo,
            p1 as JsonObjectBuilder
        )

        19 -> com.appodeal.ads.adapters.bidon.a.a(
            firstArg as com.appodeal.ads.adapters.bidon.a,
            secondArg as JSONObject,
            p1 as String
        )

        20 -> com.appodeal.ads.nativead.b.a(
            firstArg as com.appodeal.ads.nativead.b,
            secondArg as Function0<Unit>,
            p1 as MediaAssets?
        )

        21 -> com.appodeal.ads.regulator.shared.c.a(
            firstArg as com.appodeal.ads.regulator.shared.c,
            secondArg as SharedPreferences,
            p1 as JsonObjectBuilder
        )

        // secondArg comes before firstArg here, unlike branch 21, which calls the same-named
        // method with firstArg first.
        22 -> com.appodeal.ads.regulator.shared.c.a(
            secondArg as SharedPreferences,
            firstArg as String,
            p1 as JsonObjectBuilder
        )

        // secondArg is passed first and firstArg second.
        23 -> com.appodeal.ads.utils.session.w.a(
            secondArg as List<*>,
            firstArg as com.appodeal.ads.utils.session.w,
            p1 as JsonArrayBuilder
        )

        // secondArg is passed first and firstArg second.
        24 -> com.appodeal.consent.cache.i.a(
            secondArg as com.appodeal.consent.cache.l,
            firstArg as String,
            p1 as JsonObjectBuilder
        )

        // p1 must be a non-null Boolean, or the cast throws.
        25 -> F.a(firstArg as RewardedInterstitialAdShowListener, secondArg as F, p1 as Boolean
        )

        26 -> N.a.a(
            firstArg as N,
            secondArg as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.x,
            p1 as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.b
        )
        27 -> com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.m.a(
            firstArg as Function0<Unit>,
            secondArg as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.inlineInstall.k,
            p1 as String
        )

        28 -> com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.modifiers.a.a(
            firstArg as com.moloco.sdk.xenoss.sdkdevkit.android.core.services.a.a_2.c,
            secondArg as Function1<Any?, Unit>,
            p1 as LayoutCoordinates?
        )
        else -> com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.w.a(
            firstArg as Function1<Any?, Unit>,
            secondArg as MutableState<com.moloco.sdk.xenoss.sdkdevkit.android.core.services.a.a_2.c?>,
            p1 as com.moloco.sdk.xenoss.sdkdevkit.android.core.services.a.a_2.c
        )
    }
}
