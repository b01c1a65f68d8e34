/*
 * Asks the user to review the app on Google Play when stored preferences allow it. On construction
 * it checks those preferences and, if asking is allowed, requests review info and then shows a
 * dialog. The dialog's positive button starts the in-app review flow, which opens the store
 * listing instead when no review info or manager is available or the flow fails. Preferences
 * record the attempt count, last request time, a decline and completion, and the next check reads
 * them back. All coroutines run on the main dispatcher in one scope that is cancelled when the
 * observed lifecycle is destroyed.
 */
package com.torbera.commons

import android.app.Activity
import android.content.Intent
import android.net.Uri

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import unnamed.AppContext

import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory

import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import unnamed.DialogHelper as AppUtils

/**
 * Registers itself on the activity's lifecycle so that onDestroy can stop pending review work.
 */
class WriteReviewHelper(activity: MyActivity) : DefaultLifecycleObserver {

    private val activityRef = WeakReference<Activity>(activity)
    private val isLaunching = AtomicBoolean(false)
    private val isRequesting = AtomicBoolean(false)
    private val isDestroyed = AtomicBoolean(false)

    /**
     * Lazy, so the factory is called at most once; a creation exception becomes null, and then
     * init starts no review work.
     */
    private val reviewManager: ReviewManager? by lazy {
        try {
            ReviewManagerFactory.create(activity)
        } catch (_: Exception) {
            null
        }
    }
    /**
     * Set only by a successful requestReviewFlow, read by launchReviewFlow and cleared on destroy.
     */
    private var reviewInfo: ReviewInfo? = null

    private var reviewState = 0

    /**
     * SupervisorJob keeps one failed child from cancelling the others; Main lets dialog and
     * activity calls run on the UI thread.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var reviewJob: Job? = null

    init {
        activity.lifecycle?.addObserver(this)
        // Reading reviewManager here forces its lazy creation.
        if (!isDestroyed.get() && reviewManager != null) {
            reviewJob = coroutineScope.launch {
                // shouldRequestReview returns true to skip, so the negation means asking is
                // allowed.
                if (!shouldRequestReview(this@WriteReviewHelper)) {
                    requestReviewInfo(this@WriteReviewHelper)
                }
            }
        }
    }

    private fun openStoreListing() {
        // Returns early when the activity is gone, finishing or destroyed, since startActivity
        // would need a live activity.
        val activity = activityRef.get()?.takeUnless { it.isFinishing || it.isDestroyed } ?: return
        try {
            // A blank package name skips the first intent without throwing, so neither intent is
            // sent.
            val pkg = activity.packageName.takeUnless { it.isNullOrBlank() }
            if (pkg != null) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    // If the Play Store app is missing, startActivity throws and the catch retries
                    // without the package restriction, letting any handler of the URL open it.
                    setPackage("com.android.vending") // Prefer Play Store app if available
                }
                activity.startActivity(intent)
                // Marks the app as reviewed once the listing opens, so shouldRequestReview skips
                // every later prompt.
                markReviewed()
                return
            }
        } catch (_: Exception) {
            // Fallback to generic link
            try {
                val fallback = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName)).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                activity.startActivity(fallback)
                markReviewed()
            } catch (_: Exception) {
                // Silently ignore
            }
        }
    }

    private fun showReviewPrompt() {
        try {
            // increment attempt count and remember when we asked
            try {
                // The count rises before the dialog appears, so each display counts toward the
                // five-attempt limit, whichever button is pressed.
                val attempts = AppUtils.prefs.getInt("review_attempt_count", 0) + 1
                val editor = AppUtils.prefs.edit()
                editor.putInt("review_attempt_count", attempts)
                // This timestamp drives the one-day gate in shouldRequestReview.
                editor.putLong("last_review_request_time", System.currentTimeMillis())
                editor.apply()
            } catch (_: Exception) {}

            val title = AppUtils.getString(2131952327)
            val message = AppUtils.getString(2131952312)
            val positive = AppUtils.getString(2131952282)
            val negative = AppUtils.getString(2131952252)

            AppUtils.showDialog(
                title,
                message,
                positive,
                negative,
                {
                    // User interested: start the in-app review flow
                    coroutineScope.launch { launchReviewFlow(this@WriteReviewHelper) }
                },
                {
                    // User declined
                    try {
                        val editor = AppUtils.prefs.edit()
                        editor.putBoolean("review_declined", true)
                        editor.apply()
                    } catch (_: Exception) {}
                }
            )
        } catch (_: Exception) {
            // Ignore
        }
    }

    private fun markReviewed() {
        try {
            val editor = AppUtils.prefs.edit()
            editor.putBoolean("app_reviewed", true)
            editor.apply()
        } catch (_: Exception) {}
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // compareAndSet lets the cleanup run only once, even if onDestroy is delivered again.
        if (isDestroyed.compareAndSet(false, true)) {
            try {
                // reviewJob was launched in this scope, so cancelling the scope also cancels that
                // job.
                coroutineScope.cancel()
                reviewJob?.cancel()
                reviewInfo = null
            } catch (_: Exception) {}
        }
    }

    companion object {
        private suspend fun launchReviewFlow(helper: WriteReviewHelper) {
            // The activity is checked again because it may have gone away between the dialog
            // opening and the tap.
            val activity = helper.activityRef.get()?.takeUnless { it.isFinishing || it.isDestroyed } ?: return
            val manager = helper.reviewManager
            val info = helper.reviewInfo // Use cached ReviewInfo
            if (manager == null || info == null) {
                // Fallback to Play Store listing
                helper.openStoreListing()
                return
            }
            try {
                // The deferred turns the Play Task callback into a suspension; the completion
                // listener fires on both success and failure, so await always resumes once the
                // task ends.
                val deferred = CompletableDeferred<Boolean>()
                manager.launchReviewFlow(activity, info).addOnCompleteListener { task ->
                    deferred.complete(task.isSuccessful)
                }
                val success = deferred.await()
                if (success) {
                    helper.markReviewed()
                } else {
                    // Fallback to Play Store listing
                    helper.openStoreListing()
                }
            } catch (_: Exception) {
                // Fallback to Play Store listing
                helper.openStoreListing()
            }
        }

        private suspend fun requestReviewInfo(helper: WriteReviewHelper) {
            // With no manager, the user is sent straight to the store listing and no prompt is
            // shown.
            val manager = helper.reviewManager ?: run { helper.openStoreListing(); return }
            try {
                val deferred = CompletableDeferred<Boolean>()
                manager.requestReviewFlow().addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        // task.result is read only on success, because reading it from a failed
                        // task throws.
                        helper.reviewInfo = task.result
                    }
                    deferred.complete(task.isSuccessful)
                }
                deferred.await()
                // Prompt user after request completes (regardless of success)
                helper.showReviewPrompt()
            } catch (_: Exception) {
                // On exception, still show prompt
                helper.showReviewPrompt()
            }
        }

        /** Returns true when asking for a review should be skipped. */
        private fun shouldRequestReview(helper: WriteReviewHelper): Boolean {
            try {
                // Already reviewed flag
                val alreadyReviewed = AppUtils.prefs.getBoolean("app_reviewed", false)
                // Declined by user and within last-day gate
                val declined = AppUtils.prefs.getBoolean("review_declined", false)
                val attempts = AppUtils.prefs.getInt("review_attempt_count", 0)
                val last = AppUtils.prefs.getLong("last_review_request_time", 0L)
                // Whole days since the last request: 10 hours ago gives 36,000,000 / 86,400,000 =
                // 0 days, so recentlyAsked is true; 30 hours gives 1 day, so false. A stored time
                // of 0 means never asked, which is never treated as recent.
                val recentlyAsked = ((System.currentTimeMillis() - last) / (1000L * 60 * 60 * 24)).let { days ->
                    days < 1L && last > 0L
                }

                // Respect review eligibility
                val eligible = try {
                    // An exception from the eligibility check counts as not eligible, which skips
                    // the prompt.
                    AppUtils.isEligible(AppContext.get())
                }
                catch (_: Exception) { false }

                // Stop after 5 attempts regardless of other conditions
                return alreadyReviewed || (declined && recentlyAsked) || attempts >= 5 || recentlyAsked || !eligible
            } catch (_: Exception) {
                // Any error while reading preferences skips the prompt.
                return true
            }
        }
    }
}
