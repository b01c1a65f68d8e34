/*
 * Packs many different deferred calls into one Runnable. The constructor stores an integer kind
 * and two untyped arguments. run switches on kind, casts the two arguments to the types that case
 * expects, and makes that one call. The cases cover a Unity show-error callback, several ad and
 * tracking libraries, and Sentry integrations such as shutdown hooks, Spotlight envelope upload,
 * activity lifecycle and ANR setup. Nothing checks the arguments at construction, so a kind that
 * does not match the argument types fails with ClassCastException only when run executes.
 */
package com.moloco.sdk.internal.unity_bridge.internal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.view.View;
import android.webkit.WebView;

import com.applovin.impl.f0;
import com.applovin.impl.f4;
import com.applovin.impl.f6;
import com.applovin.impl.g8;
import com.applovin.impl.mediation.MaxErrorImpl;
import com.ironsource.d3;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.moloco.sdk.internal.unity_bridge.MolocoUnityShowCallback;
import com.moloco.sdk.publisher.MolocoAdError;
import com.my.target.g6;
import com.my.target.tb;
import com.my.tracker.obfuscated.b3;
import com.my.tracker.obfuscated.e0;
import com.pubmatic.sdk.common.view.cta.POBCTAOverlayDragAnimator;
import com.pubmatic.sdk.crashanalytics.POBCrashAnalytics;
import com.unity3d.ironsourceads.banner.BannerAdView;
import com.zmaticoo.sdk.base.common.download.f;
import com.zmaticoo.sdk.base.common.g;
import com.zmaticoo.sdk.base.common.h;
import com.zmaticoo.sdk.base.common.o;
import com.zmaticoo.sdk.video.exo.extractor.q;
import com.zmaticoo.sdk.video.exo.source.d0;

import io.bidmachine.rendering.model.BrokenCreativeEvent;
import io.sentry.ShutdownHookIntegration;
import io.sentry.SpotlightIntegration;
import io.sentry.android.core.ActivityLifecycleIntegration;
import io.sentry.android.core.AnrIntegration;
import io.sentry.android.core.SentryAndroidOptions;
import io.sentry.d5;
import io.sentry.i1;
import io.sentry.l4;
import io.sentry.m1;
import io.sentry.s6;
import io.sentry.u5;
import io.sentry.util.n;
import io.sentry.v;

import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.zip.GZIPOutputStream;

import yads.e9;
import yads.eb1;

/* Runnable holding two arguments; kind selects which action runs on them. */
public final class ActionRunnable implements Runnable {
    /**
     * Selects the branch in run. Kinds 0 through 28 each have a case, and every other value,
     * negatives included, runs the default branch.
     */
    public final int kind;
    /**
     * Both arguments are stored untyped and cast by the chosen case; which one is the receiver and
     * which the parameter depends on that case.
     */
    public final Object first;
    public final Object second;

    /**
     * Fixes kind to 28, so run passes the two m1 values to ActivityLifecycleIntegration.n.
     */
    public ActionRunnable(ActivityLifecycleIntegration integration, m1 first, m1 second) {
        this.kind = 28;
        this.first = first;
        this.second = second;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object first = this.first;
        Object second = this.second;
        switch (this.kind) {
            case 0:
                // Delivers the show error to the Unity callback; first must be a
                // MolocoUnityShowCallback and second a MolocoAdError.
                UnityAdBridge.ShowCallbacks.dispatchShowError((MolocoUnityShowCallback) first, (MolocoAdError) second);
                return;
            case 1:
                POBCTAOverlayDragAnimator.b((POBCTAOverlayDragAnimator) first, (View) second);
                return;
            case 2:
                POBCrashAnalytics.a((Context) first, (POBCrashAnalytics) second);
                return;
            case 3:
                com.my.tracker.obfuscated.d.a((com.my.tracker.obfuscated.d) first, (Intent) second);
                return;
            case 4:
                ((d0) first).b((q) second);
                return;
            case 5:
                d3.b((BannerAdView) first, (d3) second);
                return;
            case 6:
                d3.c((IronSourceError) first, (d3) second);
                return;
            case 7:
                e0.H((e0) first, (e0.a) second);
                return;
            case 8:
                e0.r((e0) first, (b3) second);
                return;
            case 9:
                e0.f((e0) first, (String) second);
                return;
            case 10:
                e0.F((e0) first, (e0.c) second);
                return;
            case 11:
                e0.K((e0) first, (Boolean) second);
                return;
            case 12:
                eb1.b((eb1) first, (e9) second);
                return;
            case 13:
                ((f) first).a((Bitmap) second);
                return;
            case 14:
                io.bidmachine.rendering.internal.view.f.h((io.bidmachine.rendering.internal.view.f) first,
                        (BrokenCreativeEvent) second);
                return;
            case 15:
                f0.b((f0) first, (SensorEventListener) second);
                return;
            case 16:
                f4.b((f4) first, (String) second);
                return;
            case 17:
                f4.e((f4) first, (WebView) second);
                return;
            case 18:
                f6.e((f6) first, (MaxErrorImpl) second);
                return;
            case 19:
                g.a((com.zmaticoo.sdk.base.common.e0) first, (o) second);
                return;
            case 20:
                g6.d((g6) first, (tb) second);
                return;
            case 21:
                g8.a((g8) first, (WeakReference) second);
                return;
            case 22:
                ((h) first).a((String) second, "recovery_init");
                return;
            case 23:
                ((com.zmaticoo.sdk.flow.components.video.template.style.h) first).a((String) second);
                return;
            case 24:
                com.applovin.impl.mediation.h.h((com.applovin.impl.mediation.h) first, (Runnable) second);
                return;
            case 25: {
                l4 source = (l4) first;
                ((i1) second).i(source.getOptions().getShutdownTimeoutMillis());
                return;
            }
            case 26: {
                ShutdownHookIntegration integration = (ShutdownHookIntegration) first;
                s6 options = (s6) second;
                // Passes integration.c to addShutdownHook on integration.b, then logs the
                // installation at DEBUG level.
                integration.b.addShutdownHook(integration.c);
                options.getLogger().g(u5.DEBUG, "ShutdownHookIntegration installed.");
                io.sentry.util.f.a("ShutdownHook");
                return;
            }
            case 27: {
                SpotlightIntegration integration = (SpotlightIntegration) first;
                d5 envelope = (d5) second;
                try {
                    s6 options = integration.b;
                    // Missing options throw here. The outer catch logs the exception as a
                    // connection error, so it does not escape run.
                    if (options == null) {
                        throw new IllegalArgumentException("SentryOptions are required to send envelopes.");
                    }
                    // Uses the configured Spotlight URL when one is set; otherwise it picks one of
                    // two built-in stream URLs based on n.a.
                    HttpURLConnection connection = SpotlightIntegration.e(options.getSpotlightConnectionUrl() != null
                            ? integration.b.getSpotlightConnectionUrl()
                            : n.a ? "http://10.0.2.2:8969/stream" : "http://localhost:8969/stream");
                    // Send the gzipped envelope, then always log the response code and close the connection.
                    try (OutputStream outputStream = connection.getOutputStream();
                         OutputStream gzipStream = new GZIPOutputStream(outputStream)) {
                        // The serializer writes into the gzip stream. Try-with-resources closes
                        // gzip first, then the output stream, before the catch and finally blocks
                        // run, so the compressed body is complete before the response code is
                        // read.
                        integration.b.getSerializer().b(envelope, gzipStream);
                    } catch (Throwable e) {
                        integration.c.b(u5.ERROR,
                                "An exception occurred while submitting the envelope to the Sentry server.", e);
                    } finally {
                        // Reading the response code completes the exchange. If it throws, the
                        // exception leaves this block and reaches the outer catch.
                        int responseCode = connection.getResponseCode();
                        integration.c.g(u5.DEBUG, "Envelope sent to spotlight: %d", responseCode);
                        SpotlightIntegration.a(connection);
                    }
                } catch (Exception e) {
                    // Catches failures from opening the connection and from reading the response
                    // code, logs them at ERROR level, and lets run return normally.
                    integration.c.b(u5.ERROR, "An exception occurred while creating the connection to spotlight.", e);
                }
                return;
            }
            case 28:
                ActivityLifecycleIntegration.n((m1) first, (m1) second);
                return;
            default: {
                AnrIntegration integration = (AnrIntegration) first;
                SentryAndroidOptions options = (SentryAndroidOptions) second;
                // Takes the closeable value from integration.d.a() before checking integration.c,
                // so integration.a(options) runs while it is open.
                v lock = integration.d.a();
                try {
                    if (!integration.c) {
                        integration.a(options);
                    }
                } catch (Throwable e) {
                    // On failure the value is still closed. An error from closing is added as
                    // suppressed, and the original throwable is rethrown.
                    try {
                        lock.close();
                    } catch (Throwable closeError) {
                        e.addSuppressed(closeError);
                    }
                    throw e;
                }
                lock.close();
                return;
            }
        }
    }

    /**
     * General constructor. The caller must pair kind with arguments of the types that case casts
     * to.
     */
    public ActionRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }
}
