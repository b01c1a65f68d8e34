/*
 * Caches an ad-targeting type and access status from the Play Age Signals API and hands them to
 * suspended callers. checkUserAccess answers at once when both cached fields are set. Otherwise it
 * queues a callback and starts requestAgeSignals, but only if no check is already running. Each
 * failure path stores the adult default of PERSONALIZED and ENABLED, then flushPending invokes and
 * clears the queue. The queue, the checkPending flag and the cache are changed under the monitor
 * of INSTANCE, which the synchronized methods share.
 */
package unnamed;

import com.google.android.gms.tasks.Task;
import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsRequest;

import java.util.ArrayList;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.CancellableContinuationImpl;
import java.util.Objects;

import kotlin.jvm.functions.Function2;

/**
 * 年龄信号（Google Play Age Signals API）同意助手。
 *
 * 错误/异常一律退化为成人可个性化。
 */
public final class AgeSignalsConsent {

    /**
     * Sole instance; its monitor guards pendingCallbacks and checkPending.
     */
    public static final AgeSignalsConsent INSTANCE = new AgeSignalsConsent();

    /**
     * Must be assigned before a check starts; while it is null, requestAgeSignals falls back to
     * the adult default.
     */
    public static volatile AgeSignalsManager ageSignalsManager = null;

    public static volatile AdTargetingType consent = null;

    public static volatile AccessStatus consentStatus = null;

    /** 返回缓存的广告定向类型，尚无结果时为 PERSONALIZED。 */
    public static AdTargetingType getAdTargetingType() {
        // Reads the volatile field once so the null test and the returned value agree.
        final AdTargetingType cached = consent;
        return cached == null ? AdTargetingType.PERSONALIZED : cached;
    }

    /**
     * 挂起式获取同意。
     * - 已有缓存：直接返回年龄分类 (AdTargetingType) 和状态 (AccessStatus)
     * - 出现任何错误：默认成人用户，可接收个性化广告 (AdTargetingType.PERSONALIZED, ENABLED)
     */
    public static Object checkUserAccess(Continuation continuation) {
        // Wraps the caller's intercepted continuation so the result can be delivered now or later.
        final CancellableContinuationImpl resumable = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
        resumable.initCancellability();
        final AgeSignalsConsent instance = INSTANCE;
        final ResumeConsentCallback callback = new ResumeConsentCallback(resumable);

        synchronized (instance) {
            try {
                // Both fields must be non-null to answer from the cache.
                if (consent != null && consentStatus != null) {
                    final AdTargetingType cached = consent;
                    final AccessStatus cachedStatus = consentStatus;
                    Objects.toString(cached);
                    Objects.toString(cachedStatus);
                    callback.invoke(cached, cachedStatus);
                } else {
                    // 如果已有正在进行的检查，将回调加入队列
                    pendingCallbacks.add(callback);

                    // 如果还没有开始检查，则开始
                    if (!checkPending) {
                        // Set before the request starts, so calls arriving while it is pending
                        // only queue their callbacks.
                        checkPending = true;
                        instance.requestAgeSignals();
                    }
                }
            } catch (Exception e) {
                // 捕获所有未处理的异常，确保进入最终回调逻辑
                instance.applyAdultDefault("Exception in checkUserAccessSync: " + e.getMessage());
                instance.flushPending();
            }
        }
        // Yields the value if the continuation was already resumed, otherwise the coroutine
        // suspension marker.
        return resumable.getResult();
    }

    /**
     * Callbacks waiting for the running check; only flushPending empties it.
     */
    public static final ArrayList<Function2> pendingCallbacks = new ArrayList<>();

    public static boolean checkPending = false;

    /**
     * 在失败等情况下应用成人默认值，并赋值给缓存。
     */
    public final synchronized void applyAdultDefault(String reason) {
        final AdTargetingType adjustedConsent = AdTargetingType.PERSONALIZED;
        final AccessStatus adjustedStatus = AccessStatus.ENABLED;
        final String adjustedReason = reason;
        "Adult default: ".concat(adjustedReason);
        setConsent(adjustedConsent, adjustedStatus);
    }

    public final synchronized void setConsent(AdTargetingType type, AccessStatus status) {
        consent = type;
        consentStatus = status;
        Objects.toString(type);
        Objects.toString(status);
    }

    public final synchronized void onCheckFailed(Exception e) {
        applyAdultDefault("Check failed: " + (e != null ? e.getMessage() : null));
        flushPending();
    }

    /**
     * Writes to the cache but does not flush waiters. Below 13 gives CONTEXTUAL and DISABLED, 13
     * to 17 gives CONTEXTUAL and PARENTAL_CONSENT_REQUIRED, and 18 and up gives PERSONALIZED and
     * ENABLED. For example, 15 yields CONTEXTUAL with PARENTAL_CONSENT_REQUIRED, and negative ages
     * land in the first branch.
     */
    public final void setAgeBasedConsent(int minAge) {
        final AdTargetingType type;
        final AccessStatus status;
        if (minAge < 13) {
            type = AdTargetingType.CONTEXTUAL;
            status = AccessStatus.DISABLED;
        } else if (13 <= minAge && minAge < 18) {
            type = AdTargetingType.CONTEXTUAL;
            status = AccessStatus.PARENTAL_CONSENT_REQUIRED;
        } else {
            type = AdTargetingType.PERSONALIZED;
            status = AccessStatus.ENABLED;
        }
        setConsent(type, status);
    }

    /** 用缓存（或默认值）一次性依次回调所有等待中的调用方。 */
    public final synchronized void flushPending() {
        try {
            // Falls back to the adult default for any field still null, so waiters never receive
            // null.
            final AdTargetingType finalConsent = Objects.requireNonNullElse(consent, AdTargetingType.PERSONALIZED);
            final AccessStatus finalStatus = Objects.requireNonNullElse(consentStatus, AccessStatus.ENABLED);

            pendingCallbacks.size();
            for (Function2 callback : pendingCallbacks) {
                try {
                    // A throwing callback is skipped, so the remaining callbacks still run and the
                    // list is still cleared.
                    callback.invoke(finalConsent, finalStatus);
                } catch (Exception ex) {
                }
            }
            pendingCallbacks.clear();
        } finally {
            // Reset in finally so a later checkUserAccess can start a new request even if flushing
            // throws.
            checkPending = false;
        }
    }

    public final void requestAgeSignals() {
        try {
            final AgeSignalsManager manager = ageSignalsManager;
            if (manager == null) {
                applyAdultDefault("Manager not initialized");
                flushPending();
                return;
            }

            // Success and failure arrive through the task listeners attached below, not from this
            // method.
            final AgeSignalsRequest request = AgeSignalsRequest.builder().build();
            Task task = manager.checkAgeSignals(request);
            final IndexedDispatchFunction onResult = new IndexedDispatchFunction(3);
            task.addOnSuccessListener(new FunctionSuccessListener(onResult, 11))
                    .addOnFailureListener(new TaskFailureListener(21));
        } catch (Exception e) {
            // A synchronous throw while building or submitting the request takes the same
            // default-and-flush path.
            onCheckFailed(e);
        }
    }
}
