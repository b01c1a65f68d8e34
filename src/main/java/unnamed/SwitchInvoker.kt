package unnamed

import android.app.Activity
import android.content.Context
import android.view.View

import androidx.collection.MutableScatterSet
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.ControlledComposition
import androidx.compose.runtime.MovableContentStateReference
import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.tooling.CompositionErrorContextImpl
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

import com.android.billingclient.api.ProductDetails
import com.appodeal.ads.AdObject
import com.appodeal.ads.D2
import com.appodeal.ads.G1
import com.appodeal.ads.I0
import com.appodeal.ads.J0
import com.appodeal.ads.W2
import com.appodeal.ads.inapp.InAppPurchase
import com.appodeal.ads.modules.common.internal.adunit.ImpressionLevelData
import com.appodeal.ads.modules.common.internal.context.ContextProvider
import com.appodeal.ads.storage.A
import com.appodeal.ads.unified.UnifiedNativeAd
import com.torbera.rufus.MainActivity
import com.mobilefuse.sdk.MobileFuseBannerAd
import com.mobilefuse.sdk.MobileFuseInterstitialAd
import com.mobilefuse.sdk.MobileFuseOmniAd
import com.mobilefuse.sdk.MobileFuseRewardedAd
import com.moloco.sdk.internal.B
import com.moloco.sdk.publisher.MolocoInitStatus
import com.moloco.sdk.publisher.MolocoInitializationListener
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.S

import kotlin.jvm.internal.Ref

import kotlinx.serialization.descriptors.SerialDescriptor

import okhttp3.internal.http2.Http2Connection
import okhttp3.internal.http2.Http2Stream

/**
 * Runs one of several bound calls, chosen by [id], on [first] and [second].
 */
class SwitchInvoker(val id: Int, val first: Any?, val second: Any?) : () -> Any? {
    /**
     * Each branch casts first and second to the types it needs, so an id paired with the wrong
     * arguments throws ClassCastException. Any id outside 0 to 28 falls through to the else
     * branch.
     */
    override fun invoke(): Any? {
        return when(id) {
            0 -> { ComposerImpl.a(first as ComposerImpl, second as MovableContentStateReference) }
            1 -> { CompositionErrorContextImpl.a(first as CompositionErrorContextImpl, second) }
            2 -> {
                val serializer = first as EnumValuesSerializer
                val serialName = second as String
                // A custom descriptor already on the serializer is returned as is. Otherwise a new
                // one is built with one element per enum value, in the order of values.
                var descriptor = serializer.customDescriptor as EnumValuesDescriptor?
                if (descriptor == null) {
                    val values = serializer.values
                    descriptor = EnumValuesDescriptor(serialName, values.size)
                    for (value in values) {
                        descriptor.addElement(value.name, false)
                    }
                }
                descriptor
            }
            3 -> { Http2Connection.ReaderRunnable.c(first as Http2Connection, second as Http2Stream) }
            4 -> { Http2Connection.ReaderRunnable.a(first as Http2Connection, second as Ref.ObjectRef<*>) }
            5 -> {
                val activity = first as Activity
                val productDetails = second as ProductDetails
                BillingState.instance.launchPurchaseFlow(activity, productDetails)
                Unit
            }
            6 -> {
                val descriptor = first as SerialDescriptor
                val json = second as JsonCodec
                // Maps each alternative name to its element index. LinkedHashMap keeps the order
                // in which names were met.
                val map = LinkedHashMap<String, Int>()
                val configuration = json.configuration
                CoroutineResultKt.namingStrategyFor(json, descriptor)
                for (index in 0 until descriptor.elementsCount) {
                    val alternativeNames = CollectionUtils.singleOrNull(
                        descriptor.getElementAnnotations(index).filterIsInstance<AlternativeNames>()
                    ) as AlternativeNames?
                    alternativeNames?.names?.forEach { s ->
                        val kind = if (descriptor.kind == SerialKinds.enumKind) "enum value" else "property"
                        // A name may point to only one element. A clash throws and names both
                        // elements. The same name listed twice on one element also throws.
                        if (map.containsKey(s)) {
                            throw NamedWrapper("The suggested name '$s' for $kind ${descriptor.getElementName(index)} is already one of the names for $kind ${descriptor.getElementName((CoroutineTimeout.getValue(map, s) as Number).toInt())} in $descriptor")
                        }
                        map[s] = index
                    }
                }
                // When no element has alternative names, the shared empty instance is returned
                // instead of the new map.
                if (map.isEmpty()) EmptyMapImpl.instance else map
            }
            7 -> {
                val activity = first as MainActivity
                val fragment = second as BaseFragment
                // No transaction is started once the activity is finishing or destroyed.
                // commitAllowingStateLoss still commits after state is saved, so this change can
                // be lost if the activity is recreated.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    activity.hideKeyboard()
                    val transaction = activity.supportFragmentManager.beginTransaction()
                    transaction.setReorderingAllowed(true)
                    // The last fragment in the manager's list is taken as the current one. It is
                    // hidden, not removed, so it keeps its state.
                    val current = CollectionUtils.lastOrNull(activity.supportFragmentManager.fragments) as Fragment?
                    if (current != null && current.isAdded) {
                        transaction.hide(current)
                    }
                    // Adding a fragment that is already added throws, so add is skipped for it.
                    if (!fragment.isAdded) {
                        transaction.add(R.id.fragment_container_view, fragment)
                    }
                    transaction.commitAllowingStateLoss()
                }
                Unit
            }
            8 -> {
                val storageType = first as StorageType
                val activity = second as MainActivity
                if (storageType == StorageType.SDCARD) {
                    // 8 is View.GONE and 0 is View.VISIBLE. Exactly one of the two layouts is
                    // shown.
                    activity.usbInfoLayout.visibility = 8
                    activity.sdcardInfoLayout.visibility = 0
                } else {
                    activity.sdcardInfoLayout.visibility = 8
                    activity.usbInfoLayout.visibility = 0
                }
                Unit
            }
            9 -> {
                val activity = first as MainActivity
                val state = second as SdcardState
                activity.tvSdcardSEMode.text = " ${if (state.forceSync) "Permissive" else "Enforcing"}"
                activity.tvSdcardRWMode.text = " ${if (state.isBackendReady) "Fast" else "Slow"}"
                Unit
            }
            10 -> { MobileFuseBannerAd.d(first as MobileFuseBannerAd, second as String) }
            11 -> { MobileFuseInterstitialAd.a(first as MobileFuseInterstitialAd, second as String) }
            12 -> { MobileFuseOmniAd.a(first as MobileFuseOmniAd, second as String) }
            13 -> { MobileFuseRewardedAd.e(first as MobileFuseRewardedAd, second as String) }
            14 -> { Recomposer.d(first as MutableScatterSet<*>, second as ControlledComposition) }
            15 -> {
                val segments = first as ArrayList<*>
                val parsedUrl = second as ParsedUrl
                val url = parsedUrl.url
                if (segments.isNotEmpty()) {
                    val start = StringUtils.indexOf(url, '/', parsedUrl.scheme.value.length + 3, 4)
                    if (start != -1) {
                        val end = StringUtils.indexOfAny(url, charArrayOf('?', '#'), start, false)
                        // With no '?' or '#' the path runs to the end of the URL.
                        if (end == -1) url.substring(start) else url.substring(start, end)
                    } else ""
                } else ""
            }
            16 -> { (first as AdObject).b(second as ImpressionLevelData) }
            17 -> { D2.a(first as Context, second as InAppPurchase) }
            18 -> { G1.a(first as UnifiedNativeAd, second as G1) }
            19 -> { J0.a(first as com.appodeal.ads.u, second as I0) }
            20 -> { W2.a((first as W2), (second as com.appodeal.ads.v)) }
            21 -> { com.appodeal.ads.l3.a((first as com.appodeal.ads.n3), (second as com.appodeal.ads.b3)) }
            22 -> { A.a((first as ContextProvider), (second as String)) }
            23 -> { B.a((first as View), (second as B)) }
            24 -> { com.moloco.sdk.internal.publisher.w.b((first as MolocoInitializationListener), (second as MolocoInitStatus)) }
            25 -> { S.d.a((first as View), (second as S.d.a)) }
            26 -> { S.f.a((first as Lifecycle), (second as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.a0)) }
            27 -> { com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.ad.a.a((first as String), (second as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.ad.a)) }
            28 -> { com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.a.a((first as Function1<*, *>), (second as String)) }
            else -> { com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.e.a((first as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.e), (second as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.e.a)) }
        }
    }

}
