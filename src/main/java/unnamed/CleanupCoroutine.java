/*
 * Runs one of many small app tasks as a Kotlin suspend lambda, with the label fixed at
 * construction selecting the body that invokeSuspend executes. The tasks include dismissing
 * dialogs, resetting ad, billing and purchase LiveData, saving preferences, querying or
 * initializing the Ext, FAT and NTFS layers, remounting NTFS, stopping its helper process, and
 * wiring USB listeners. invoke never runs on the receiver: create first copies the label into a
 * fresh instance bound to the given continuation. No body suspends, and all state lives in static
 * fields of other classes, so each result depends on what earlier calls left there.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.torbera.commons.MyMainActivity;
import com.torbera.filesystems.fs.ext.Ext;
import com.torbera.filesystems.fs.fat.Fat;
import com.torbera.filesystems.fs.ntfs.Ntfs;
import com.torbera.filesystems.fs.ntfs.NtfsFile;

import java.lang.ref.Reference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

/**
 * Function2 receives the scope and continuation that invoke casts before handing them to create.
 */
public final class CleanupCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
   /**
    * Selects the body. Values 0 to 28 keep their own case, and create maps every other value,
    * negatives included, to 29, which runs the default branch.
    */
   public final int label;

   @Override
   public final Object invoke(Object scope, Object continuation) {
      // Each case builds a new instance through create and then runs it. Labels 0, 13 to 17, 20,
      // 24, 26, 27 and the default forward whatever invokeSuspend returns, such as a Boolean, a
      // Long or null. All other labels discard that result and return Unit, so for example label
      // 18's null on a failed init never reaches the caller.
      switch(this.label) {
      case 0:
         return ((CleanupCoroutine)this.create((CoroutineScope)scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
      case 1:
         ((CleanupCoroutine)this.create((CoroutineScope)scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
         return Unit.INSTANCE;
      case 2:
         ((CleanupCoroutine)this.create((CoroutineScope)scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
         return Unit.INSTANCE;
      case 3:
         ((CleanupCoroutine)this.create((CoroutineScope)scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
         return Unit.INSTANCE;
      case 4:
         ((CleanupCoroutine)this.create((CoroutineScope)scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
         return Unit.INSTANCE;
      case 5:
         ((CleanupCoroutine)this.create((CoroutineScope)scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
         return Unit.INSTANCE;
      case 6:
         ((CleanupCoroutine)this.create((CoroutineScope)scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
         return Unit.INSTANCE;
      case 7:
         ((CleanupCoroutine)this.create((CoroutineScope)scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
         return Unit.INSTANCE;
      case 8:
         ((CleanupCoroutine)this.create((CoroutineScope)scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
         return Unit.INSTANCE;
      case 9:
         ((CleanupCoroutine)this.create((CoroutineScope)scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
         return Unit.INSTANCE;
      case 10:
         ((CleanupCoroutine)this.create((CoroutineScope)scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
         return Unit.INSTANCE;
      case 11:
         ((CleanupCoroutine)this.create((CoroutineScope)scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
         return Unit.INSTANCE;
      case 12:
         ((CleanupCoroutine)this.create((CoroutineScope)scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
         return Unit.INSTANCE;
      case 13:
         return ((CleanupCoroutine)this.create((CoroutineScope)scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
      case 14:
         return ((CleanupCoroutine)this.create((CoroutineScope)scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
      case 15:
         return ((CleanupCoroutine)this.create((CoroutineScope)scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
      case 16:
         return ((CleanupCoroutine)this.create((CoroutineScope)scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
      case 17:
         return ((CleanupCoroutine)this.create((CoroutineScope)scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
      case 18:
         ((CleanupCoroutine)this.create((CoroutineScope)scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
         return Unit.INSTANCE;
      case 19:
         ((CleanupCoroutine)this.create((CoroutineScope)scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
         return Unit.INSTANCE;
      case 20:
         return ((CleanupCoroutine)this.create((CoroutineScope)scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
      case 21:
         ((CleanupCoroutine)this.create((CoroutineScope)scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
         return Unit.INSTANCE;
      case 22:
         ((CleanupCoroutine)this.create((CoroutineScope)scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
         return Unit.INSTANCE;
      case 23:
         ((CleanupCoroutine)this.create((CoroutineScope)scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
         return Unit.INSTANCE;
      case 24:
         return ((CleanupCoroutine)this.create((CoroutineScope)scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
      case 25:
         ((CleanupCoroutine)this.create((CoroutineScope)scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
         return Unit.INSTANCE;
      case 26:
         return ((CleanupCoroutine)this.create((CoroutineScope)scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
      case 27:
         return ((CleanupCoroutine)this.create((CoroutineScope)scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
      case 28:
         ((CleanupCoroutine)this.create((CoroutineScope)scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
         return Unit.INSTANCE;
      default:
         return ((CleanupCoroutine)this.create((CoroutineScope)scope, (Continuation)continuation)).invokeSuspend(Unit.INSTANCE);
      }
   }

   @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // The scope argument is ignored, and only the label and continuation are carried into the
        // copy, with arity 2. Example: label 12 gives a new instance with label 12, while label 40
        // or -1 gives label 29.
        int id = this.label;
        if (id != 0) {
            if (id != 1) {
                if (id != 2) {
                    if (id != 3) {
                        if (id != 4) {
                            if (id != 5) {
                                if (id != 6) {
                                    if (id != 7) {
                                        if (id != 8) {
                                            if (id != 9) {
                                                if (id != 10) {
                                                    if (id != 11) {
                                                        if (id != 12) {
                                                            if (id != 13) {
                                                                if (id != 14) {
                                                                    if (id != 15) {
                                                                        if (id != 16) {
                                                                            if (id != 17) {
                                                                                if (id != 18) {
                                                                                    if (id != 19) {
                                                                                        if (id != 20) {
                                                                                            if (id != 21) {
                                                                                                if (id != 22) {
                                                                                                    if (id != 23) {
                                                                                                        if (id != 24) {
                                                                                                            if (id != 25) {
                                                                                                                if (id != 26) {
                                                                                                                    if (id != 27) {
                                                                                                                        if (id != 28) {
                                                                                                                            return new CleanupCoroutine(2, continuation, 29);
                                                                                                                        }
                                                                                                                        return new CleanupCoroutine(2, continuation, 28);
                                                                                                                    }
                                                                                                                    return new CleanupCoroutine(2, continuation, 27);
                                                                                                                }
                                                                                                                return new CleanupCoroutine(2, continuation, 26);
                                                                                                            }
                                                                                                            return new CleanupCoroutine(2, continuation, 25);
                                                                                                        }
                                                                                                        return new CleanupCoroutine(2, continuation, 24);
                                                                                                    }
                                                                                                    return new CleanupCoroutine(2, continuation, 23);
                                                                                                }
                                                                                                return new CleanupCoroutine(2, continuation, 22);
                                                                                            }
                                                                                            return new CleanupCoroutine(2, continuation, 21);
                                                                                        }
                                                                                        return new CleanupCoroutine(2, continuation, 20);
                                                                                    }
                                                                                    return new CleanupCoroutine(2, continuation, 19);
                                                                                }
                                                                                return new CleanupCoroutine(2, continuation, 18);
                                                                            }
                                                                            return new CleanupCoroutine(2, continuation, 17);
                                                                        }
                                                                        return new CleanupCoroutine(2, continuation, 16);
                                                                    }
                                                                    return new CleanupCoroutine(2, continuation, 15);
                                                                }
                                                                return new CleanupCoroutine(2, continuation, 14);
                                                            }
                                                            return new CleanupCoroutine(2, continuation, 13);
                                                        }
                                                        return new CleanupCoroutine(2, continuation, 12);
                                                    }
                                                    return new CleanupCoroutine(2, continuation, 11);
                                                }
                                                return new CleanupCoroutine(2, continuation, 10);
                                            }
                                            return new CleanupCoroutine(2, continuation, 9);
                                        }
                                        return new CleanupCoroutine(2, continuation, 8);
                                    }
                                    return new CleanupCoroutine(2, continuation, 7);
                                }
                                return new CleanupCoroutine(2, continuation, 6);
                            }
                            return new CleanupCoroutine(2, continuation, 5);
                        }
                        return new CleanupCoroutine(2, continuation, 4);
                    }
                    return new CleanupCoroutine(2, continuation, 3);
                }
                return new CleanupCoroutine(2, continuation, 2);
            }
            return new CleanupCoroutine(2, continuation, 1);
        }
        return new CleanupCoroutine(2, continuation, 0);
    }

   @Override
   public final Object invokeSuspend(Object result) {
      try {
         // Every case calls throwOnFailure on the incoming result before any side effect and then
         // runs straight to a return; no case yields a suspension marker.
         switch(this.label) {
         case 0: {
            CoroutineUtils.throwOnFailure(result);
            boolean dismissed = true;

            try {
               // The dialog is dismissed only when it is showing. If dismiss throws, the catch
               // skips the clearing line, so the field keeps the dialog and FALSE is returned;
               // otherwise the field is cleared and TRUE is returned.
               AlertDialog dialog = DialogState.dialog;
               if (dialog != null) {
                  if (!dialog.isShowing()) {
                     dialog = null;
                  }
                  if (dialog != null) {
                     dialog.dismiss();
                  }
               }

               DialogState.dialog = null;
            } catch (Exception e) {
               dismissed = false;
            }

            return dismissed;
         }
         case 1:
            CoroutineUtils.throwOnFailure(result);
            // LiveData.setValue must be called on the main thread, so labels that use it, here and
            // in cases 5, 7 to 12 and 19, need a caller that dispatches them there.
            AdsManager.adsDisabledLiveData.setValue(Boolean.TRUE);
            return Unit.INSTANCE;
         case 2:
            CoroutineUtils.throwOnFailure(result);

            try {
               // Gson is given the Type from LongListTypeToken2, so the list is written with that
               // declared element type rather than inferred from its runtime contents.
               Type type = (new LongListTypeToken2()).getType();
               ArrayList times;
               // The list is copied under showTimesLock and serialized outside it, so the lock is
               // held only for the copy and Gson reads a snapshot that other threads cannot
               // change.
               synchronized(AdsManager.showTimesLock) {
                  times = new ArrayList(AdsManager.showTimes);
               }

               SharedPreferences.Editor editor = DialogHelper.prefs.edit();
               // The JSON lands under "showTimes". apply writes asynchronously, and any failure on
               // the way is sent to Crashlytics instead of being thrown.
               editor.putString("showTimes", new Gson().toJson(times, type));
               editor.apply();
            } catch (Throwable e) {
               FirebaseCrashlytics.getInstance().recordException(e);
            }

            return Unit.INSTANCE;
         case 3:
         case 4: {
            CoroutineUtils.throwOnFailure(result);
            // Labels 3 and 4 share this body. Each card is reached through a Reference whose get
            // may return null once the referent is gone, so both the reference and the card are
            // null-checked.
            Reference primaryRef = AdsManager.primaryCardRef;
            if (primaryRef != null) {
               View card = (CardView)primaryRef.get();
               if (card != null) {
                  card.setVisibility(8);
               }
            }

            AdsManager.contentShown = false;
            Reference secondaryRef = AdsManager.secondaryCardRef;
            if (secondaryRef != null) {
               View card = (CardView)secondaryRef.get();
               if (card != null) {
                  card.setVisibility(8);
               }
            }

            // Both flags are reset even when neither card was found, so the next ad flow starts
            // with content hidden and consent not yet checked.
            AdsManager.consentChecked = false;
            return Unit.INSTANCE;
         }
         case 5:
            CoroutineUtils.throwOnFailure(result);
            // The timer is cancelled and its field nulled, so later code sees no running timer,
            // and -1 is then published to observers of the count.
            CountDownTimer timer = AdsManager.countDownTimer;
            if (timer != null) {
               timer.cancel();
            }

            AdsManager.countDownTimer = null;
            AdsManager.countLiveData.setValue(new Integer(-1));
            return Unit.INSTANCE;
         case 6:
            CoroutineUtils.throwOnFailure(result);

            try {
               // The VIEW intent carries the BROWSABLE category and is wrapped in a chooser with
               // no title.
               Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.app-vendor.example/contact.html"));
               intent.addCategory("android.intent.category.BROWSABLE");
               intent.addFlags(268435456);
               // With no current activity nothing is started and no error dialog appears; only a
               // thrown exception reaches the catch.
               Context context = MyMainActivity.current;
               if (context != null) {
                  context.startActivity(Intent.createChooser(intent, null));
               }
            } catch (Exception e) {
               // A failure to start the activity is recorded, then the user gets an error dialog
               // built from string resources with a single ok button.
               FirebaseCrashlytics.getInstance().recordException(e);
               DialogHelper.showDialog(DialogHelper.getString(StringResources.error),
                     DialogHelper.getString(StringResources.could_not_open_browser),
                     DialogHelper.getString(StringResources.ok), null, null, null, 1016);
            }

            return Unit.INSTANCE;
         case 7: {
            CoroutineUtils.throwOnFailure(result);
            // setValue is synchronous, so the getValue on the next lines already reads "", and ""
            // is what gets saved under stateKey.
            MutableLiveData message = PurchaseSync.messageLiveData;
            message.setValue("");
            SharedPreferences.Editor editor = DialogHelper.prefs.edit();
            editor.putString(PurchaseSync.stateKey, (String)message.getValue());
            editor.apply();
            return Unit.INSTANCE;
         }
         case 8:
            CoroutineUtils.throwOnFailure(result);
            // Labels 8 and 9 do the same thing: they clear the message LiveData without touching
            // preferences.
            PurchaseSync.messageLiveData.setValue("");
            return Unit.INSTANCE;
         case 9:
            CoroutineUtils.throwOnFailure(result);
            PurchaseSync.messageLiveData.setValue("");
            return Unit.INSTANCE;
         case 10: {
            CoroutineUtils.throwOnFailure(result);
            MutableLiveData count = PurchaseSync.countLiveData;
            // When no count was ever saved, the default 0 is published.
            int storedCount = DialogHelper.prefs.getInt(PurchaseSync.countKey, 0);
            count.setValue(new Integer(storedCount));
            return Unit.INSTANCE;
         }
         case 11:
            CoroutineUtils.throwOnFailure(result);
            // Label 11 resets both count and message, while label 12 resets only the count.
            PurchaseSync.countLiveData.setValue(new Integer(0));
            PurchaseSync.messageLiveData.setValue("");
            return Unit.INSTANCE;
         case 12:
            CoroutineUtils.throwOnFailure(result);
            PurchaseSync.countLiveData.setValue(new Integer(0));
            return Unit.INSTANCE;
         case 13: {
            CoroutineUtils.throwOnFailure(result);

            try {
               // A failed dismiss is swallowed, and the field is still nulled afterwards. The
               // returned Boolean reflects only the clearing step, which invoke forwards.
               AppCompatDialog dialog = DurationFactory.currentDialog;
               if (dialog != null) {
                  dialog.dismiss();
               }
            } catch (Exception e) {
               // Dismissing may fail if the window is already gone; ignored.
            }

            boolean cleared = true;
            try {
               DurationFactory.currentDialog = null;
            } catch (Exception e) {
               cleared = false;
            }

            return cleared;
         }
         case 14: {
            CoroutineUtils.throwOnFailure(result);
            long space = 0L;
            // There are three outcomes: no device gives a state reset and Long 0; a device that is
            // not mounted gives Long 0; a native failure is reported and gives null. For example,
            // a ready but unmounted volume returns 0, the same as no device, so only null signals
            // an error. Labels 15, 16 and 17 follow the same pattern.
            if (!Ext.INSTANCE.isDeviceReady()) {
               Ext.INSTANCE.resetState();
            } else if (Ext.INSTANCE.isMounted()) {
               try {
                  space = Ext.INSTANCE.extNativeAvailableSpace();
               } catch (Throwable e) {
                  ErrorLogger.report();
                  return null;
               }
            }

            return new Long(space);
         }
         case 15: {
            CoroutineUtils.throwOnFailure(result);
            long size = 0L;
            if (!Ext.INSTANCE.isDeviceReady()) {
               Ext.INSTANCE.resetState();
            } else if (Ext.INSTANCE.isMounted()) {
               try {
                  size = Ext.INSTANCE.extNativeVolumeSize();
               } catch (Throwable e) {
                  ErrorLogger.report();
                  return null;
               }
            }

            return new Long(size);
         }
         case 16: {
            CoroutineUtils.throwOnFailure(result);
            long space = 0L;
            // The FAT variants use isDeviceOpen and ensureMounted, a method that is named as if it
            // also mounts, where the Ext variants use isMounted.
            if (!Fat.isDeviceOpen()) {
               Fat.reset();
            } else if (Fat.ensureMounted()) {
               try {
                  space = Fat.fatNativeAvailableSpace();
               } catch (Throwable e) {
                  ErrorLogger.report();
                  return null;
               }
            }

            return new Long(space);
         }
         case 17: {
            CoroutineUtils.throwOnFailure(result);
            long size = 0L;
            if (!Fat.isDeviceOpen()) {
               Fat.reset();
            } else if (Fat.ensureMounted()) {
               try {
                  size = Fat.fatNativeVolumeSize();
               } catch (Throwable e) {
                  ErrorLogger.report();
                  return null;
               }
            }

            return new Long(size);
         }
         case 18:
            CoroutineUtils.throwOnFailure(result);
            if (!Fat.initialized) {
               // The flag stores the init result, so a success makes later calls skip native init,
               // while a failure leaves it false and the next call with this label tries again.
               boolean initOk = Fat.fatNativeInitJni(1, 1L);
               Fat.initialized = initOk;
               if (!initOk) {
                  ErrorLogger.report();
                  return null;
               }
            }

            return Unit.INSTANCE;
         case 19:
            CoroutineUtils.throwOnFailure(result);
            BillingState.premiumLiveData.setValue(Boolean.TRUE);
            return Unit.INSTANCE;
         case 20:
            CoroutineUtils.throwOnFailure(result);
            // Whatever MyMainActivity.resumed holds is returned unchanged, and invoke forwards it.
            return MyMainActivity.resumed;
         case 21:
            CoroutineUtils.throwOnFailure(result);

            try {
               // The settings singleton is created lazily here if no earlier code made it.
               if (SettingsState.instance == null) {
                  SettingsState.instance = new SettingsState();
               }

               SettingsState state = SettingsState.instance;
               if (!CommonUtils.areEqual(state.statusLiveData.getValue(), Boolean.TRUE)) {
                  SharedPreferences prefs = DialogHelper.prefs;
                  String legacyKey = PurchaseSync.legacyKey;
                  int legacyCount = prefs.getInt(legacyKey, 0);
                  // Example: a stored legacy count of 3 launches BlockDeviceTask with 3 on the
                  // default scope; a count of 0 launches nothing. The launch does not wait, so the
                  // key below is removed before the task finishes.
                  if (legacyCount > 0) {
                     CoroutineLauncher.launch(CommonUtils.defaultScope(), null, null,
                           (scope, continuation) -> new BlockDeviceTask(1, 0, legacyCount).run((kotlin.coroutines.Continuation) continuation), 3);
                  }

                  // The legacy key is removed whatever the count was, but only while the status is
                  // not TRUE; when it is TRUE the key stays untouched.
                  SharedPreferences.Editor editor = DialogHelper.prefs.edit();
                  editor.remove(legacyKey);
                  editor.apply();
               }
            } catch (Exception e) {
               // Migration of the legacy value is best effort.
            }

            return Unit.INSTANCE;
         case 22:
            CoroutineUtils.throwOnFailure(result);
            // The localized message gets a fixed ": error 0x2" suffix before it is shown as a
            // toast.
            DiskBootSetup.showToastOnMainThread(DialogHelper.getString(StringResources.failed_to_detect_sdcard).concat(": error 0x2"));
            return Unit.INSTANCE;
         case 23:
            CoroutineUtils.throwOnFailure(result);
            // pendingResult guards the whole setup and is set only after the receiver is
            // registered, so once this block has completed, later calls skip it.
            if (!UsbPermissionHelper.pendingResult) {
               Context context = AppContext.get();
               UsbPermissionHelper.progressDialog = new AtomicReference(new ProgressDialogFragment2());
               ListenerRegistry registry = ListenerRegistryHolder.registry;
               Object codecListener = CodecHolder.listener;
               ArrayList listeners;
               // Both listener additions lock the registry instance while changing the static
               // list, so other code touching that list must lock the same object.
               synchronized(registry) {
                  listeners = ListenerRegistry.listeners;
                  listeners.add(codecListener);
               }

               Object gptListener = GptTable.listener;
               synchronized(registry) {
                  listeners.add(gptListener);
               }

               ObserverRegistry observerRegistry = ObserverRegistry.instance;
               StateObserver observer = new StateObserver();
               synchronized(observerRegistry) {
                  ObserverRegistry.observers.add(observer);
               }

               // The permission action is scoped by appending ".USB_PERMISSION" to the package
               // name, and the receiver listens for it along with USB attach and detach.
               String permissionAction = MessageFormatter.concat(context.getPackageName(), ".USB_PERMISSION");
               IntentFilter filter = new IntentFilter();
               filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
               filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
               filter.addAction(permissionAction);
               context.registerReceiver(UsbPermissionHelper.usbReceiver, filter, 2);
               UsbPermissionHelper.pendingResult = true;
               // The scan starts only after the receiver is in place and the flag is set.
               UsbPermissionHelper.startScan(AppContext.get());
            }

            return Unit.INSTANCE;
         case 24: {
            CoroutineUtils.throwOnFailure(result);
            // The mounted state and a list copy of the open files are taken before unmounting, so
            // the loop below does not iterate the live map after unmountLocked.
            boolean wasMounted = Ntfs.INSTANCE.getMounted();
            Collection files = Ntfs.INSTANCE.getOpenFiles().values();
            List openFiles = CollectionUtils.toList((Iterable)files);
            Ntfs.INSTANCE.unmountLocked();

            Boolean remounted;
            try {
               BlockDevice device = Ntfs.INSTANCE.getDevice();
               if (device == null) {
                  remounted = Boolean.FALSE;
               } else {
                  Ntfs.INSTANCE.initDevice(device);
                  // A mount is attempted only if the volume was mounted before. When it was not,
                  // the files are reopened on the freshly initialized device without a mount.
                  if (wasMounted && !Ntfs.INSTANCE.mountLocked()) {
                     remounted = Boolean.FALSE;
                  } else {
                     for (NtfsFile file : (List<NtfsFile>)openFiles) {
                        // Only files with a non-zero file reference are reopened. FALSE results
                        // from no device, a failed remount or any exception; otherwise TRUE is
                        // returned and invoke forwards it.
                        if (file.getFileReference() != 0L) {
                           file.reopen();
                        }
                     }
                     remounted = Boolean.TRUE;
                  }
               }
            } catch (Exception e) {
               remounted = Boolean.FALSE;
            }

            return remounted;
         }
         case 25:
            CoroutineUtils.throwOnFailure(result);

            try {
               // If the helper is not alive, nothing is killed, but the finally below still clears
               // the reference.
               if (Ntfs.INSTANCE.helperAlive()) {
                  Ntfs.killServers();
                  // The servers are killed first. When no pid can be resolved, the Process object
                  // is destroyed instead of killing by pid.
                  Integer pid = Ntfs.INSTANCE.processId(Ntfs.INSTANCE.getHelperProcess());
                  if (pid != null) {
                     android.os.Process.killProcess(pid);
                  } else {
                     Process process = Ntfs.INSTANCE.getHelperProcess();
                     if (process != null) {
                        process.destroy();
                     }
                  }
               }
            } catch (Exception e) {
               // Any Exception falls back to destroying the Process directly.
               Process process = Ntfs.INSTANCE.getHelperProcess();
               if (process != null) {
                  process.destroy();
               }
            } catch (Throwable e) {
               // A throwable that is not an Exception is turned into KillServerException. The
               // finally still runs on that path too.
               throw new KillServerException();
            } finally {
               // The helper reference is cleared on every path, including the throwing one.
               Ntfs.INSTANCE.setHelperProcess(null);
            }

            return Unit.INSTANCE;
         case 26: {
            CoroutineUtils.throwOnFailure(result);
            long space = 0L;
            if (!Ntfs.INSTANCE.isDeviceOpen()) {
               Ntfs.INSTANCE.reset();
            } else if (Ntfs.INSTANCE.waitForHelperIdle() && Ntfs.INSTANCE.ensureMounted()) {
               try {
                  space = Ntfs.ntfsNativeAvailableSpace();
               } catch (Throwable e) {
                  ErrorLogger.report();
                  return null;
               }
            }

            return new Long(space);
         }
         case 27:
            CoroutineUtils.throwOnFailure(result);
            // No readiness or mount check is made here, so whatever volumeSize throws reaches the
            // caller through the outer catch.
            return new Long(Ntfs.INSTANCE.volumeSize());
         case 28:
            CoroutineUtils.throwOnFailure(result);

            try {
               // The cast sits inside the try, so a wrong type or a failed dismiss is ignored, and
               // the reference is cleared below either way.
               AppCompatDialog dialog = (AlertDialog)UsbPermissionHelper.lastResult.get();
               if (dialog != null) {
                  dialog.dismiss();
               }
            } catch (Throwable e) {
               // Dismissing may fail if the window is already gone; ignored.
            }

            UsbPermissionHelper.lastResult.set(null);
            return Unit.INSTANCE;
         default: {
            CoroutineUtils.throwOnFailure(result);
            // Stays null unless an observer is actually attached, so the caller receives Unit only
            // when a collector, its device and its state LiveData all exist.
            Object observed = null;
            AtomicReference stateRef = UsbPermissionHelper.connectionState;
            // Re-attach the state observer so it is registered only once.
            StorageInfoCollector previous = (StorageInfoCollector)stateRef.get();
            if (previous != null) {
               BlockDevice device = previous.device;
               if (device != null) {
                  LiveData data = device.getStateData();
                  if (data != null) {
                     data.removeObserver(new ObserverAdapter(UsbPermissionHelper.handler, 4));
                  }
               }
            }

            StorageInfoCollector current = (StorageInfoCollector)stateRef.get();
            if (current != null) {
               BlockDevice device = current.device;
               if (device != null) {
                  LiveData data = device.getStateData();
                  if (data != null) {
                     // observeForever keeps this observer active without a lifecycle owner until
                     // it is explicitly removed.
                     data.observeForever(new ObserverAdapter(UsbPermissionHelper.handler, 4));
                     observed = Unit.INSTANCE;
                  }
               }
            }

            return observed;
         }
         }
      } catch (Throwable e) {
         // Throwables from any body, checked ones included, leave with their original type instead
         // of being wrapped.
         throw sneakyThrow(e);
      }
   }

   // Rethrows any throwable without wrapping it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // Erasure makes this cast unchecked, so nothing is thrown here except the original
      // throwable. The RuntimeException return type only lets callers write "throw
      // sneakyThrow(e)"; the method never returns normally.
      throw (T) thrown;
   }

   public CleanupCoroutine(int arity, Continuation continuation, int label) {
      // create always passes arity 2, matching the two arguments of Function2.
      super(arity, continuation);
      this.label = label;
   }
}
