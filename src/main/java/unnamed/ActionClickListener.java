/*
 * Runs one of ten actions against the given MainActivity when a view is clicked, choosing the
 * action by the integer fixed at construction. Cases 0, 4 and 5 build and show dialogs directly in
 * onClick. The other cases hand work to CoroutineLauncher, most on the default scope. Case 2 uses
 * an IO-dispatcher scope and first refuses while a USB connection is recorded. A single instance
 * therefore serves exactly one action, and many buttons can share the class by using different
 * ids.
 */
package unnamed;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.appodeal.consent.ConsentManager;
import com.appodeal.consent.PrivacyOptionsRequirementStatus;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.torbera.commons.MixButton;
import com.torbera.rufus.MainActivity;

import kotlin.jvm.functions.Function2;

/**
 * Holds no mutable state; both fields are set once, so the same instance can be attached to a view
 * and clicked repeatedly.
 */
public final class ActionClickListener implements View.OnClickListener {
   public final int actionId;
   public final MainActivity activity;

   public ActionClickListener(MainActivity mainActivity, int n) {
      this.actionId = n;
      this.activity = mainActivity;
   }

   @Override
   public final void onClick(View view) {
      int actionId = this.actionId;
      MainActivity activity = this.activity;
      // Ids 0 through 9 have their own branches; any other value, including a negative one, falls
      // to default and launches MainActivityCoroutine variant 5.
      switch (actionId) {
         case 0: {
            // Shows the help dialog
            int initialMode = MainActivity.initialMode;

            try {
               // Inflating with a null parent means the root's XML layout params are ignored; the
               // AlertDialog supplies the parent once setView attaches it.
               View dialogView = activity.getLayoutInflater().inflate(LayoutRes2.dialog_help, null);
               MixButton otgTutorialButton = dialogView.findViewById(IdRes2.btnOtgTutorial);
               MixButton contactSupportButton = dialogView.findViewById(IdRes2.btnContactSupport);
               MixButton privacySettingsButton = dialogView.findViewById(IdRes2.btnPrivacySettings);
               AdsManager adsManager = AdsManager.INSTANCE;
               // The privacy settings entry is only shown when the consent SDK requires it
               int visibility;
               // Catching Throwable rather than Exception means even an Error from the consent
               // query only hides the entry instead of aborting the whole help dialog.
               try {
                  if (ConsentManager.getPrivacyOptionsRequirementStatus()
                          == PrivacyOptionsRequirementStatus.Required) {
                     visibility = View.VISIBLE;
                  } else {
                     visibility = View.GONE;
                  }
               } catch (Throwable e) {
                  visibility = View.GONE;
               }

               privacySettingsButton.setVisibility(visibility);
               AlertDialog.Builder builder = new AlertDialog.Builder(activity, StyleResources.MyDialogTheme);
               DialogHelper dialogHelper = DialogHelper.INSTANCE;
               // The negative button has no listener, so it only dismisses the dialog; the neutral
               // "about" button opens AboutClickListener with mode 0.
               AlertDialog dialog = builder.setTitle(DialogHelper.getString(StringResources.help)).setView(dialogView).setNegativeButton(DialogHelper.getString(StringResources.cancel), null).setNeutralButton("about", new AboutClickListener(activity, 0)).create();
               // show must run before getButton, because AlertDialog creates its buttons only when
               // the dialog is first shown; the null checks below still guard the lookup.
               dialog.show();
               DialogHelper.applyStyle(dialog);
               // -2 is AlertDialog.BUTTON_NEGATIVE and -3 below is BUTTON_NEUTRAL; both get the
               // same text colour and lose their background.
               Button negativeButton = dialog.getButton(-2);
               if (negativeButton != null) {
                  negativeButton.setTextColor(ContextCompat.getColor(activity, ColorRes.miniTitle));
                  negativeButton.setBackground(null);
               }

               Button neutralButton = dialog.getButton(-3);
               if (neutralButton != null) {
                  neutralButton.setTextColor(ContextCompat.getColor(activity, ColorRes.miniTitle));
                  neutralButton.setBackground(null);
               }

               // Each of the three content buttons gets the dialog and activity plus its own index
               // (0, 1, 2), which selects that button's behaviour inside HelpDialogClickListener.
               otgTutorialButton.setOnClickListener(new HelpDialogClickListener(dialog, activity, 0));
               contactSupportButton.setOnClickListener(new HelpDialogClickListener(dialog, activity, 1));
               privacySettingsButton.setOnClickListener(new HelpDialogClickListener(dialog, activity, 2));
               DialogHelper.applyStyle(dialog);
            } catch (Exception e) {
               FirebaseCrashlytics.getInstance().recordException(e);
               BillingState.INSTANCE.showErrorDialog(activity, null, null);
            }
            break;
         }
         case 1: {
            int initialMode = MainActivity.initialMode;
            CoroutineLauncher.launch(CommonUtils.defaultScope(), null, null, new MainActivityCoroutine(activity, null, 9), 3);
            break;
         }
         case 2: {
            int initialMode = MainActivity.initialMode;
            // A non-null connection state blocks a new mount; the user is told to eject the
            // current device, and nothing is launched.
            if (UsbPermissionHelper.connectionState.get() != null) {
               DialogHelper dialogHelper = DialogHelper.INSTANCE;
               DiskBootSetup.showToastOnMainThread(DialogHelper.getString(StringResources.please_eject_current_device_first));
            } else {
               // The mount task runs on an IO-dispatcher scope, unlike the other launches, which
               // use the default scope.
               CoroutineLauncher.launch(CommonUtils.scopeOf(IoDispatcher.DISPATCHER), null, null, (Function2) new SdCardMountTask(null, activity, 12), 3);
            }
            break;
         }
         case 3: {
            int initialMode = MainActivity.initialMode;
            CoroutineLauncher.launch(CommonUtils.defaultScope(), null, null, (Function2) new CoroutineTaskContinuation(activity, null, 18), 3);
            break;
         }
         case 4: {
            // Rate-us prompt
            int initialMode = MainActivity.initialMode;
            DialogHelper dialogHelper = DialogHelper.INSTANCE;
            String title = DialogHelper.getString(StringResources.rate_us_title);
            String message = DialogHelper.getString(StringResources.rate_us_msg);
            String negativeText = DialogHelper.getString(StringResources.no);
            // The OK button runs CallbackAdapter1 on the activity, and "no" runs
            // DialogButtonAction.
            DialogHelper.showDialog(title, message, DialogHelper.getString(StringResources.ok), negativeText, new CallbackAdapter1(activity, null, 5), new DialogButtonAction(1, null, 0), 960);
            break;
         }
         case 5: {
            int initialMode = MainActivity.initialMode;

            try {
               int defaultIndex = CreateFileSystemDialog.DEFAULT_INDEX;
               CoroutineTask2 listener = new CoroutineTask2(activity, null, 7);
               CreateFileSystemDialog createDialog = new CreateFileSystemDialog();
               // The listener is assigned before show so it is already in place when the fragment
               // is attached and the user confirms.
               createDialog.listener = listener;
               FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
               createDialog.show(supportFragmentManager, null);
            } catch (Exception e) {
               e.getMessage();
               DialogHelper dialogHelper = DialogHelper.INSTANCE;
               // The error text joins the partition failure string, a newline and the exception
               // message, giving for example "<failure text>\n<message>".
               DialogHelper.showDialog(DialogHelper.getString(StringResources.error), StringHelpers.concat(DialogHelper.getString(StringResources.can_not_create_partition), "\n", e.getMessage()), DialogHelper.getString(StringResources.ok), null, null, null, 1016);
            }
            break;
         }
         case 6: {
            int initialMode = MainActivity.initialMode;
            CoroutineLauncher.launch(CommonUtils.defaultScope(), null, null, new AppodealSetupCoroutine(activity, null, 0), 3);
            break;
         }
         case 7:
            CoroutineLauncher.launch(CommonUtils.defaultScope(), null, null, new MainActivityCoroutine(activity, null, 7), 3);
            break;
         case 8:
            CoroutineLauncher.launch(CommonUtils.defaultScope(), null, null, new MainActivityCoroutine(activity, null, 3), 3);
            break;
         case 9:
            CoroutineLauncher.launch(CommonUtils.defaultScope(), null, null, new MainActivityCoroutine(activity, null, 4), 3);
            break;
         default:
            CoroutineLauncher.launch(CommonUtils.defaultScope(), null, null, new MainActivityCoroutine(activity, null, 5), 3);
      }
   }
}
