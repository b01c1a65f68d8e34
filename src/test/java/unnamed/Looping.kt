package unnamed

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import com.torbera.rufus.MainActivity
import java.io.File
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Turns the main looper until the condition holds (at most 120 s unless told). */
fun turnUntil(seconds: Long = 120, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!condition()) {
        assertTrue("timed out; dialog: " + DialogHelper.currentDialog.get()?.findViewById<TextView>(android.R.id.message)?.text,
            System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
}

/** Whether the app is at rest: nothing due on the main looper and no coroutine worker running. */
fun atRest() = shadowOf(Looper.getMainLooper()).isIdle && Thread.getAllStackTraces().keys
    .none { it.name.startsWith("DefaultDispatcher-worker") && it.state == Thread.State.RUNNABLE }

/** Runs the block off the main thread while the main looper turns, as the app's IO steps run. */
fun <T> onIo(block: suspend () -> T): T {
    val job = CoroutineScope(Dispatchers.IO).async { block() }
    while (!job.isCompleted) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    return job.getCompleted()
}

/** The launcher activity, started as Android starts it, once its first run is over. */
fun startMain(): MainActivity =
    Robolectric.buildActivity(MainActivity::class.java).setup().get().also { turnUntil { !it.initialRun } }

/** The main screen (SettingsScreen) of the activity, once its views are made. */
fun mainScreen(activity: MainActivity): SettingsScreen {
    turnUntil { activity.supportFragmentManager.fragments.any { it is SettingsScreen && it.view != null } }
    return activity.supportFragmentManager.fragments.filterIsInstance<SettingsScreen>().first()
}

/**
 * Presses "pick" (the button refuses clicks for a second after one) and answers the document
 * picker with the file once the app has been at rest for five turns: a user takes longer to
 * choose than the screen takes to let go of the image it held (SuspendTaskLambda 14).
 */
fun pick(activity: MainActivity, screen: SettingsScreen, file: File) {
    turnUntil { screen.btnPick.performClick() }
    var turnsAtRest = 0
    answerPicker(activity, Intent.ACTION_OPEN_DOCUMENT, Intent().setData(Uri.fromFile(file))) {
        turnsAtRest = if (atRest()) turnsAtRest + 1 else 0
        turnsAtRest >= 5
    }
}

/** Answers the picker that the activity has started for a result, once ready() holds too. */
fun answerPicker(activity: Activity, action: String, answer: Intent, ready: () -> Boolean = { true }) {
    turnUntil { ready() && shadowOf(activity).peekNextStartedActivityForResult() != null }
    val request = shadowOf(activity).nextStartedActivityForResult
    assertEquals(action, request.intent.action)
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer)
}

/** The message of the dialog on the screen, if one shows. */
fun dialogMessage() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
    ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

/**
 * Start pressed (it refuses clicks for a second after one), the confirmation accepted and the
 * coins the write costs in the purse: the message of the dialog that ends the write.
 */
fun startWrite(screen: SettingsScreen, coins: Int, seconds: Long = 120): String {
    DialogHelper.preferences.edit().putInt(PurchaseSync.countKey, coins).commit()
    PurchaseSync.countLiveData.value = coins
    fun message() = DialogHelper.currentDialog.get()?.findViewById<TextView>(android.R.id.message)?.text?.toString() ?: ""
    turnUntil { screen.btnStart.performClick() }
    turnUntil { message().startsWith(DialogHelper.getString(StringResources.all_data_will_be_deleted)) }
    DialogHelper.currentDialog.get()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    val ends = listOf(StringResources.operation_completed_successfully, StringResources.an_error_happened).map { DialogHelper.getString(it) }
    turnUntil(seconds) { ends.any { message().startsWith(it) } }
    return message()
}
