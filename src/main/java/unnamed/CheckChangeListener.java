/*
 * Reacts to checkbox toggles on the ISO burner screen, with one listener instance per option
 * picked by index. Each index writes the new state into the fragment's view model and, where one
 * is loaded, into the current BootImageInfo, then asks the fragment to refresh its minimum-space
 * label. Index 0 instead drives the file-system spinner's selection and enabled state, and index 3
 * opens a local-account dialog when checked and clears the account when unchecked. Fragment views
 * are read through its fields on every toggle, so a toggle that arrives while a needed view field
 * is unset ends in t02.d0 followed by throw null.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.torbera.commons.MixButton;
import com.torbera.commons.MyMainActivity;

import java.util.Objects;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Selects the switch case in onCheckedChanged: 0 to 9 map to fixed options and every other
     * value falls to the default case, which handles the USB flag.
     */
    public final int index;
    /**
     * Fragment whose views and viewModel every case reads and updates.
     */
    public final IsoBurnerFragment fragment;

    public CheckChangeListener(IsoBurnerFragment isoBurnerFragment, int index) {
        this.index = index;
        this.fragment = isoBurnerFragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        int which = this.index;
        // Starts true and is cleared only by branches that find the option locked, hidden or
        // unchecked; cases 0, 4, 5 and 6 each reuse it for a different target.
        boolean enabled = true;
        IsoBurnerFragment isoBurnerFragment = this.fragment;
        switch (which) {
            case 0: {
                // getClass() throws NullPointerException on a null button, so each case fails
                // before touching any state; the button is not otherwise used.
                compoundButton.getClass();
                // Case 0 refreshes the label before changing the spinner, while every other case
                // that refreshes does so last.
                isoBurnerFragment.updateMinSpaceLabel();
                // Captured once and enabled or disabled at the end; each later read goes through
                // the same field and stops with throw null if it is unset.
                Spinner spinner = isoBurnerFragment.spinnerFileSystem;
                if (spinner == null) {
                    t02.d0("spinnerFileSystem");
                    throw null;
                }
                // Checked: force the first file-system entry and leave the spinner enabled.
                if (checked) {
                    Spinner current = isoBurnerFragment.spinnerFileSystem;
                    if (current == null) {
                        t02.d0("spinnerFileSystem");
                        throw null;
                    }
                    if (current.getSelectedItemPosition() != 0) {
                        Spinner target = isoBurnerFragment.spinnerFileSystem;
                        if (target == null) {
                            t02.d0("spinnerFileSystem");
                            throw null;
                        }
                        target.setSelection(0);
                    }
                } else {
                    // Unchecked: force entry 1, then decide whether the user may still change it.
                    BootImageInfo bootImageInfo = (BootImageInfo) isoBurnerFragment.viewModel.bootImageInfo.getValue();
                    // The spinner stays locked when the image is prepared or above the size limit
                    boolean locked = true;
                    // Example: with no image loaded, locked falls to the state-time comparison,
                    // and a value at or below the constant leaves locked false so the spinner
                    // stays enabled at position 1.
                    if (bootImageInfo == null || !bootImageInfo.prepared) {
                        UsbPermissionHelper.INSTANCE.getClass();
                        locked = UsbPermissionHelper.getStateTime() > 2199023255040L;
                    }
                    Spinner current = isoBurnerFragment.spinnerFileSystem;
                    if (current == null) {
                        t02.d0("spinnerFileSystem");
                        throw null;
                    }
                    if (current.getSelectedItemPosition() != 1) {
                        Spinner target = isoBurnerFragment.spinnerFileSystem;
                        if (target == null) {
                            t02.d0("spinnerFileSystem");
                            throw null;
                        }
                        target.setSelection(1);
                    }
                    if (locked) {
                        enabled = false;
                    }
                }
                // Example: unchecked with a prepared image gives locked true, so the spinner ends
                // disabled at position 1; checking again moves it to position 0 and enables it.
                spinner.setEnabled(enabled);
                return;
            }
            case 1:
                compoundButton.getClass();
                // Cases 1 and 2 only mirror the checked flag into the view model; no BootImageInfo
                // field is touched.
                isoBurnerFragment.viewModel.optionOneChecked = checked;
                isoBurnerFragment.updateMinSpaceLabel();
                return;
            case 2:
                compoundButton.getClass();
                isoBurnerFragment.viewModel.optionTwoChecked = checked;
                isoBurnerFragment.updateMinSpaceLabel();
                return;
            case 3: {
                compoundButton.getClass();
                // Checking opens the dialog and returns without updating state or the label, so
                // any change then depends on the dialog's listeners.
                if (checked) {
                    MyMainActivity myMainActivity = MyMainActivity.current;
                    LayoutInflater inflater = LayoutInflater.from(MyMainActivity.current);
                    View dialogView = inflater.inflate(LayoutRes2.dialog_local_account, null);
                    EditText editText = (EditText) dialogView.findViewById(IdRes2.etDialogUsername);
                    MixButton cancelButton = (MixButton) dialogView.findViewById(IdRes2.btnDialogCancel);
                    MixButton submitButton = (MixButton) dialogView.findViewById(IdRes2.btnDialogSubmit);
                    // A null stored username is shown as an empty field.
                    String username = isoBurnerFragment.viewModel.localUsername;
                    if (username == null) {
                        username = "";
                    }
                    editText.setText(username);
                    // requireNonNull makes a missing current activity fail here with
                    // NullPointerException.
                    AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(MyMainActivity.current), StyleRes.MyDialogTheme);
                    builder.setView(dialogView);
                    // Not cancelable, so back presses and outside taps leave it open and the two
                    // buttons' listeners decide how it ends.
                    builder.setCancelable(false);
                    AlertDialog dialog = builder.create();
                    cancelButton.setOnClickListener(new ClickListener2(isoBurnerFragment, dialog, 0));
                    submitButton.setOnClickListener(new LocalAccountSubmitListener(editText, isoBurnerFragment, dialog));
                    dialog.show();
                    DialogHelper.INSTANCE.getClass();
                    DialogHelper.adjustDialog(dialog);
                    return;
                }
                // Unchecking clears the headless flag on any loaded image, resets the account flag
                // and username, then empties and hides the username field.
                BootImageInfo bootImageInfo = (BootImageInfo) isoBurnerFragment.viewModel.bootImageInfo.getValue();
                if (bootImageInfo != null) {
                    bootImageInfo.isHeadless = false;
                }
                AccountState accountState = isoBurnerFragment.viewModel;
                accountState.localAccount = false;
                accountState.localUsername = null;
                TextView textView = isoBurnerFragment.etLocalUsername;
                if (textView == null) {
                    t02.d0("etLocalUsername");
                    throw null;
                }
                textView.setText((CharSequence) null);
                View view = isoBurnerFragment.etLocalUsername;
                if (view == null) {
                    t02.d0("etLocalUsername");
                    throw null;
                }
                // 8 is View.GONE, so the hidden field also takes no layout space.
                view.setVisibility(8);
                isoBurnerFragment.updateMinSpaceLabel();
                return;
            }
            case 4: {
                compoundButton.getClass();
                // Reads the checkbox itself rather than the checked argument, and treats a
                // checkbox whose visibility is not 0 (View.VISIBLE) as unchecked.
                BootImageInfo bootImageInfo = (BootImageInfo) isoBurnerFragment.viewModel.bootImageInfo.getValue();
                if (bootImageInfo != null) {
                    View view = isoBurnerFragment.chkRegionalOption;
                    if (view == null) {
                        t02.d0("chkRegionalOption");
                        throw null;
                    }
                    boolean regional;
                    if (view.getVisibility() == 0) {
                        CompoundButton checkBox = isoBurnerFragment.chkRegionalOption;
                        if (checkBox == null) {
                            t02.d0("chkRegionalOption");
                            throw null;
                        }
                        regional = checkBox.isChecked();
                    } else {
                        regional = false;
                    }
                    // The image's isEncrypted flag receives the effective regional state.
                    bootImageInfo.isEncrypted = regional;
                }
                AccountState accountState = isoBurnerFragment.viewModel;
                View view = isoBurnerFragment.chkRegionalOption;
                if (view == null) {
                    t02.d0("chkRegionalOption");
                    throw null;
                }
                if (view.getVisibility() == 0) {
                    CompoundButton checkBox = isoBurnerFragment.chkRegionalOption;
                    if (checkBox == null) {
                        t02.d0("chkRegionalOption");
                        throw null;
                    }
                    if (!checkBox.isChecked()) {
                        enabled = false;
                    }
                } else {
                    enabled = false;
                }
                // Example: visible and checked gives true, while checked but hidden gives false.
                accountState.regionalOption = enabled;
                isoBurnerFragment.updateMinSpaceLabel();
                return;
            }
            case 5: {
                compoundButton.getClass();
                // Same pattern as case 4 for the privacy checkbox, whose effective state goes to
                // the image's hasEfi and the view model's privacyOption.
                BootImageInfo bootImageInfo = (BootImageInfo) isoBurnerFragment.viewModel.bootImageInfo.getValue();
                if (bootImageInfo != null) {
                    View view = isoBurnerFragment.chkPrivacy;
                    if (view == null) {
                        t02.d0("chkPrivacy");
                        throw null;
                    }
                    boolean privacy;
                    if (view.getVisibility() == 0) {
                        CompoundButton checkBox = isoBurnerFragment.chkPrivacy;
                        if (checkBox == null) {
                            t02.d0("chkPrivacy");
                            throw null;
                        }
                        privacy = checkBox.isChecked();
                    } else {
                        privacy = false;
                    }
                    bootImageInfo.hasEfi = privacy;
                }
                AccountState accountState = isoBurnerFragment.viewModel;
                View view = isoBurnerFragment.chkPrivacy;
                if (view == null) {
                    t02.d0("chkPrivacy");
                    throw null;
                }
                if (view.getVisibility() == 0) {
                    CompoundButton checkBox = isoBurnerFragment.chkPrivacy;
                    if (checkBox == null) {
                        t02.d0("chkPrivacy");
                        throw null;
                    }
                    if (!checkBox.isChecked()) {
                        enabled = false;
                    }
                } else {
                    enabled = false;
                }
                accountState.privacyOption = enabled;
                isoBurnerFragment.updateMinSpaceLabel();
                return;
            }
            case 6: {
                compoundButton.getClass();
                // Same visible-and-checked rule, but the result is stored only in the view model.
                AccountState accountState = isoBurnerFragment.viewModel;
                View view = isoBurnerFragment.chkDisableBitlocker;
                if (view == null) {
                    t02.d0("chkDisableBitlocker");
                    throw null;
                }
                if (view.getVisibility() == 0) {
                    CompoundButton checkBox = isoBurnerFragment.chkDisableBitlocker;
                    if (checkBox == null) {
                        t02.d0("chkDisableBitlocker");
                        throw null;
                    }
                    if (!checkBox.isChecked()) {
                        enabled = false;
                    }
                } else {
                    enabled = false;
                }
                accountState.disableBitlocker = enabled;
                isoBurnerFragment.updateMinSpaceLabel();
                return;
            }
            case 7:
                // Case 7 stores nothing and only refreshes the label.
                compoundButton.getClass();
                isoBurnerFragment.updateMinSpaceLabel();
                return;
            case 8: {
                compoundButton.getClass();
                AccountState accountState = isoBurnerFragment.viewModel;
                // Cases 8, 9 and the default write the checked flag to both the view model and any
                // loaded image, keeping the two in step.
                accountState.hasIso = checked;
                BootImageInfo bootImageInfo = (BootImageInfo) accountState.bootImageInfo.getValue();
                if (bootImageInfo != null) {
                    bootImageInfo.hasIso = checked;
                }
                isoBurnerFragment.updateMinSpaceLabel();
                return;
            }
            case 9: {
                compoundButton.getClass();
                AccountState accountState = isoBurnerFragment.viewModel;
                accountState.hasNetwork = checked;
                BootImageInfo bootImageInfo = (BootImageInfo) accountState.bootImageInfo.getValue();
                if (bootImageInfo != null) {
                    bootImageInfo.hasNetwork = checked;
                }
                isoBurnerFragment.updateMinSpaceLabel();
                return;
            }
            default: {
                // Reached by any index other than 0 to 9.
                compoundButton.getClass();
                AccountState accountState = isoBurnerFragment.viewModel;
                accountState.hasUsb = checked;
                BootImageInfo bootImageInfo = (BootImageInfo) accountState.bootImageInfo.getValue();
                if (bootImageInfo != null) {
                    bootImageInfo.hasUsb = checked;
                }
                isoBurnerFragment.updateMinSpaceLabel();
                return;
            }
        }
    }
}
