/*
 * Handles clicks for a settings screen and picks the action by actionId. Id 0 launches a task and
 * posts a chunked job, id 2 toggles the advanced options, and any other id calls
 * handleSecondaryAction. Id 1 checks the spinners, checkboxes and view model against the connected
 * device and copies the option checkboxes into the selected BootImageInfo. When every check passes
 * it launches a FormatTask that carries a ProcessingStartCoroutine with the gathered settings. A
 * failed check returns early, some after an error dialog.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import java.util.Iterator;

public final class WindowsInstallClickListener implements View.OnClickListener {
    public final int actionId;
    /**
     * Every branch reads this screen's views and view model, so for id 1 the views must already be
     * set or the null checks below end the click.
     */
    public final SettingsScreen fragment;

    public WindowsInstallClickListener(SettingsScreen isoBurnerFragment, int i) {
        this.actionId = i;
        this.fragment = isoBurnerFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.actionId;
        SettingsScreen isoBurnerFragment = this.fragment;
        switch (i) {
            case 0:
                // Starts the SuspendTaskLambda, built with 14, in the scope from RuntimeUtils. It
                // then posts a ChunkedPartitionJob for the same fragment, with "r" as the first
                // argument.
                CoroutineLauncher.launch(RuntimeUtils.getScope(), null, null, (kotlin.jvm.functions.Function2) new SuspendTaskLambda(isoBurnerFragment, null, 14), 3);
                DialogHelper.INSTANCE.post("r", new ChunkedPartitionJob(0, isoBurnerFragment, null));
                return;
            case 1:
                FileSystemType fat32 = FileSystemType.FAT32;
                SettingsScreen isoBurnerFragment2 = this.fragment;
                // Stops silently only when the connection value is exactly FALSE, so a null or
                // TRUE value lets the click go on.
                if (RuntimeUtils.areEqual(UsbPermissionHelper.connectedLiveData.getValue(), Boolean.FALSE)) {
                    return;
                }
                AdapterView<?> modernIconSpinner = isoBurnerFragment2.spinnerBootSelection;
                // Each view field is null-checked right before it is read. On null,
                // throwUninitialized gets the field name, and the throw null after it keeps the
                // method from going on.
                if (modernIconSpinner == null) {
                    RuntimeUtils.throwUninitialized("spinnerBootSelection");
                    throw null;
                }
                // The next three checks apply only at boot position 1: the ISO stream must
                // validate (otherwise the can_not_open_file dialog shows), the view model must
                // hold a BootImageInfo, and hasEnoughSpace must pass. The last two fail with no
                // dialog here.
                if (modernIconSpinner.getSelectedItemPosition() == 1 && !isoBurnerFragment2.validateIsoStream()) {
                    DialogHelper dialogHelper = DialogHelper.INSTANCE;
                    DialogHelper.showDialog(DialogHelper.getString(StringResources.error), DialogHelper.getString(StringResources.can_not_open_file), DialogHelper.getString(StringResources.ok), null, null, null, 1016);
                    return;
                }
                AdapterView<?> modernIconSpinner2 = isoBurnerFragment2.spinnerBootSelection;
                if (modernIconSpinner2 == null) {
                    RuntimeUtils.throwUninitialized("spinnerBootSelection");
                    throw null;
                }
                if (modernIconSpinner2.getSelectedItemPosition() == 1 && isoBurnerFragment2.viewModel.account.getValue() == null) {
                    return;
                }
                AdapterView<?> modernIconSpinner3 = isoBurnerFragment2.spinnerBootSelection;
                if (modernIconSpinner3 == null) {
                    RuntimeUtils.throwUninitialized("spinnerBootSelection");
                    throw null;
                }
                if (modernIconSpinner3.getSelectedItemPosition() == 1 && !isoBurnerFragment2.hasEnoughSpace()) {
                    return;
                }
                // Each option flag is copied from its checkbox by one rule: a visible box
                // (visibility 0) gives its checked state, and a hidden or gone box gives false.
                // The account value is read again for each flag, so a null value skips them all.
                BootImageInfo bootImageInfo = isoBurnerFragment2.viewModel.account.getValue();
                if (bootImageInfo != null) {
                    CompoundButton materialCheckBox = isoBurnerFragment2.chkWin11TPM;
                    if (materialCheckBox == null) {
                        RuntimeUtils.throwUninitialized("chkWin11TPM");
                        throw null;
                    }
                    bootImageInfo.isLegacy = materialCheckBox.getVisibility() == 0 ? materialCheckBox.isChecked() : false;
                }
                BootImageInfo bootImageInfo2 = isoBurnerFragment2.viewModel.account.getValue();
                if (bootImageInfo2 != null) {
                    CompoundButton materialCheckBox2 = isoBurnerFragment2.chkOnlineAccount;
                    if (materialCheckBox2 == null) {
                        RuntimeUtils.throwUninitialized("chkOnlineAccount");
                        throw null;
                    }
                    bootImageInfo2.isLocked = materialCheckBox2.getVisibility() == 0 ? materialCheckBox2.isChecked() : false;
                }
                BootImageInfo bootImageInfo3 = isoBurnerFragment2.viewModel.account.getValue();
                if (bootImageInfo3 != null) {
                    CompoundButton materialCheckBox3 = isoBurnerFragment2.chkLocalAccount;
                    if (materialCheckBox3 == null) {
                        RuntimeUtils.throwUninitialized("chkLocalAccount");
                        throw null;
                    }
                    bootImageInfo3.isHeadless = materialCheckBox3.getVisibility() == 0 ? materialCheckBox3.isChecked() : false;
                }
                BootImageInfo bootImageInfo4 = isoBurnerFragment2.viewModel.account.getValue();
                if (bootImageInfo4 != null) {
                    CompoundButton materialCheckBox4 = isoBurnerFragment2.chkRegionalOption;
                    if (materialCheckBox4 == null) {
                        RuntimeUtils.throwUninitialized("chkRegionalOption");
                        throw null;
                    }
                    bootImageInfo4.isEncrypted = materialCheckBox4.getVisibility() == 0 ? materialCheckBox4.isChecked() : false;
                }
                BootImageInfo bootImageInfo5 = isoBurnerFragment2.viewModel.account.getValue();
                if (bootImageInfo5 != null) {
                    // path takes the view model's displayName, or the app_name string when
                    // displayName is null.
                    String str = isoBurnerFragment2.viewModel.displayName;
                    if (str == null) {
                        DialogHelper dialogHelper2 = DialogHelper.INSTANCE;
                        str = DialogHelper.getString(StringResources.app_name);
                    }
                    bootImageInfo5.path = str;
                }
                BootImageInfo bootImageInfo6 = isoBurnerFragment2.viewModel.account.getValue();
                if (bootImageInfo6 != null) {
                    CompoundButton materialCheckBox5 = isoBurnerFragment2.chkPrivacy;
                    if (materialCheckBox5 == null) {
                        RuntimeUtils.throwUninitialized("chkPrivacy");
                        throw null;
                    }
                    bootImageInfo6.hasEfi = materialCheckBox5.getVisibility() == 0 ? materialCheckBox5.isChecked() : false;
                }
                BootImageInfo bootImageInfo7 = isoBurnerFragment2.viewModel.account.getValue();
                if (bootImageInfo7 != null) {
                    CompoundButton materialCheckBox6 = isoBurnerFragment2.chkDisableBitlocker;
                    if (materialCheckBox6 == null) {
                        RuntimeUtils.throwUninitialized("chkDisableBitlocker");
                        throw null;
                    }
                    bootImageInfo7.hasBios = materialCheckBox6.getVisibility() == 0 ? materialCheckBox6.isChecked() : false;
                }
                BootImageInfo bootImageInfo8 = isoBurnerFragment2.viewModel.account.getValue();
                if (bootImageInfo8 != null) {
                    CompoundButton materialCheckBox7 = isoBurnerFragment2.chkMS2023Bypass;
                    if (materialCheckBox7 == null) {
                        RuntimeUtils.throwUninitialized("chkMS2023Bypass");
                        throw null;
                    }
                    bootImageInfo8.hasIso = materialCheckBox7.getVisibility() == 0 ? materialCheckBox7.isChecked() : false;
                }
                BootImageInfo bootImageInfo9 = isoBurnerFragment2.viewModel.account.getValue();
                if (bootImageInfo9 != null) {
                    CompoundButton materialCheckBox8 = isoBurnerFragment2.chkSkuPolicy;
                    if (materialCheckBox8 == null) {
                        RuntimeUtils.throwUninitialized("chkSkuPolicy");
                        throw null;
                    }
                    bootImageInfo9.hasNetwork = materialCheckBox8.getVisibility() == 0 ? materialCheckBox8.isChecked() : false;
                }
                BootImageInfo bootImageInfo10 = isoBurnerFragment2.viewModel.account.getValue();
                if (bootImageInfo10 != null) {
                    CompoundButton materialCheckBox9 = isoBurnerFragment2.chkQolImprovements;
                    if (materialCheckBox9 == null) {
                        RuntimeUtils.throwUninitialized("chkQolImprovements");
                        throw null;
                    }
                    bootImageInfo10.hasUsb = materialCheckBox9.getVisibility() == 0 ? materialCheckBox9.isChecked() : false;
                }
                AdapterView<?> modernIconSpinner4 = isoBurnerFragment2.spinnerPartitionTable;
                if (modernIconSpinner4 == null) {
                    RuntimeUtils.throwUninitialized("spinnerPartitionTable");
                    throw null;
                }
                // GPT is only used when the boot selection is not one of the non-bootable modes
                boolean z = false;
                // Worked cases: partition position 1 with boot position 0 or 1 gives z true.
                // Partition position 1 with boot position 2 or 3, or any other partition position,
                // leaves z false.
                if (modernIconSpinner4.getSelectedItemPosition() == 1) {
                    AdapterView<?> bootSpinner = isoBurnerFragment2.spinnerBootSelection;
                    if (bootSpinner == null) {
                        RuntimeUtils.throwUninitialized("spinnerBootSelection");
                        throw null;
                    }
                    if (bootSpinner.getSelectedItemPosition() != 2) {
                        AdapterView<?> bootSpinner2 = isoBurnerFragment2.spinnerBootSelection;
                        if (bootSpinner2 == null) {
                            RuntimeUtils.throwUninitialized("spinnerBootSelection");
                            throw null;
                        }
                        z = bootSpinner2.getSelectedItemPosition() != 3;
                    }
                }
                AdapterView<?> modernIconSpinner5 = isoBurnerFragment2.spinnerFileSystem;
                if (modernIconSpinner5 == null) {
                    RuntimeUtils.throwUninitialized("spinnerFileSystem");
                    throw null;
                }
                // getClass() throws NullPointerException when the spinner has no selected item,
                // before the cast to String.
                Object selectedItem = modernIconSpinner5.getSelectedItem();
                selectedItem.getClass();
                String str2 = (String) selectedItem;
                // The selected text is matched against each FileSystemType constant's name(). The
                // first exact match wins, and text that matches none ends the click with no
                // dialog.
                Iterator<?> it = FileSystemType.getEntries().iterator();
                FileSystemType fileSystem = null;
                while (it.hasNext()) {
                    FileSystemType next = (FileSystemType) it.next();
                    if (RuntimeUtils.areEqual(next.name(), str2)) {
                        fileSystem = next;
                        break;
                    }
                }
                if (fileSystem == null) {
                    return;
                }
                BootImageInfo bootImageInfo11 = isoBurnerFragment2.viewModel.account.getValue();
                // Patch files count only when a BootImageInfo is present. z2 also picks the size
                // source and the image type code below.
                boolean z2 = bootImageInfo11 != null && bootImageInfo11.hasPatchFiles();
                CompoundButton materialCheckBox10 = isoBurnerFragment2.chkSpeedMode;
                if (materialCheckBox10 == null) {
                    RuntimeUtils.throwUninitialized("chkSpeedMode");
                    throw null;
                }
                // Speed mode, like the other checkbox options, reads as false while its box is
                // hidden.
                boolean isChecked = materialCheckBox10.getVisibility() == 0 ? materialCheckBox10.isChecked() : false;
                CompoundButton materialCheckBox11 = isoBurnerFragment2.chkSplit;
                if (materialCheckBox11 == null) {
                    RuntimeUtils.throwUninitialized("chkSplit");
                    throw null;
                }
                // Splitting is asked for only when the box is visible and checked and the file
                // system is FAT32; with any other file system the box is ignored.
                boolean z3 = materialCheckBox11.getVisibility() == 0 && materialCheckBox11.isChecked() && fileSystem == fat32;
                UsbPermissionHelper usbPermissionHelper = UsbPermissionHelper.INSTANCE;
                // The size limit is getStateTime() minus 104857600. For example, 1,000,000,000
                // gives a limit of 895,142,400.
                long stateTime = UsbPermissionHelper.getStateTime() - 104857600;
                SettingsState accountState = isoBurnerFragment2.viewModel;
                // Payload size comes from one of three sources. It is the ISO file length when
                // patch files exist (the unpacked size for a compressed image), speedModeSize in
                // speed mode, and otherwise the boot info's timestamp value. It stays 0 if the
                // chosen source is null.
                long j = 0;
                if (z2 && bootImageInfo11.isCompressed) {
                    j = bootImageInfo11.timestamp;
                } else if (z2) {
                    // A missing file handle leaves the size at 0, so the size check below passes.
                    UriRandomAccessFile uriRandomAccessFile = accountState.fileHandle.getValue();
                    if (uriRandomAccessFile != null) {
                        j = uriRandomAccessFile.length();
                    }
                } else if (isChecked) {
                    j = accountState.requiredSpace;
                } else {
                    BootImageInfo bootImageInfo12 = accountState.account.getValue();
                    if (bootImageInfo12 != null) {
                        j = bootImageInfo12.timestamp;
                    }
                }
                // A size of 900,000,000 against the 895,142,400 limit above shows
                // no_available_space and stops. Equal values pass, because the test is strictly
                // greater.
                if (j > stateTime) {
                    DialogHelper dialogHelper3 = DialogHelper.INSTANCE;
                    DialogHelper.showDialog(DialogHelper.getString(StringResources.error), DialogHelper.getString(StringResources.no_available_space), DialogHelper.getString(StringResources.ok), null, null, null, 1016);
                    return;
                }
                // When z is false and getStateTime() is above 2199023255040, boot positions 2 and
                // 3 are exempt. Any other position gets the error, prefixed with "MBR ", and the
                // click stops.
                if (!z && UsbPermissionHelper.getStateTime() > 2199023255040L) {
                    AdapterView<?> modernIconSpinner6 = isoBurnerFragment2.spinnerBootSelection;
                    if (modernIconSpinner6 == null) {
                        RuntimeUtils.throwUninitialized("spinnerBootSelection");
                        throw null;
                    }
                    if (modernIconSpinner6.getSelectedItemPosition() != 2) {
                        AdapterView<?> modernIconSpinner7 = isoBurnerFragment2.spinnerBootSelection;
                        if (modernIconSpinner7 == null) {
                            RuntimeUtils.throwUninitialized("spinnerBootSelection");
                            throw null;
                        }
                        if (modernIconSpinner7.getSelectedItemPosition() != 3) {
                            DialogHelper dialogHelper4 = DialogHelper.INSTANCE;
                            DialogHelper.showDialog(DialogHelper.getString(StringResources.error), "MBR ".concat(DialogHelper.getString(StringResources.cannot_handle_partitions_larger_than_2tb)), DialogHelper.getString(StringResources.ok), null, null, null, 1016);
                            return;
                        }
                    }
                }
                // The same threshold blocks FAT32, again except at boot positions 2 and 3. This
                // check runs only after the MBR check has passed.
                if (fileSystem == fat32 && UsbPermissionHelper.getStateTime() > 2199023255040L) {
                    AdapterView<?> modernIconSpinner8 = isoBurnerFragment2.spinnerBootSelection;
                    if (modernIconSpinner8 == null) {
                        RuntimeUtils.throwUninitialized("spinnerBootSelection");
                        throw null;
                    }
                    if (modernIconSpinner8.getSelectedItemPosition() != 2) {
                        AdapterView<?> modernIconSpinner9 = isoBurnerFragment2.spinnerBootSelection;
                        if (modernIconSpinner9 == null) {
                            RuntimeUtils.throwUninitialized("spinnerBootSelection");
                            throw null;
                        }
                        if (modernIconSpinner9.getSelectedItemPosition() != 3) {
                            DialogHelper dialogHelper5 = DialogHelper.INSTANCE;
                            DialogHelper.showDialog(DialogHelper.getString(StringResources.error), DialogHelper.getString(StringResources.fat32_is_not_supported_for_devices_larger_than_2tb), DialogHelper.getString(StringResources.ok), null, null, null, 1016);
                            return;
                        }
                    }
                }
                AdapterView<?> modernIconSpinner10 = isoBurnerFragment2.spinnerBootSelection;
                if (modernIconSpinner10 == null) {
                    RuntimeUtils.throwUninitialized("spinnerBootSelection");
                    throw null;
                }
                // Boot positions 2 and 3 use a fresh BootImageInfo: isDefault is set for position
                // 2 and loaded for position 3. Other positions reuse the view model's current
                // value with the flags written above.
                BootImageInfo bootImageInfo13 = (modernIconSpinner10.getSelectedItemPosition() == 2 || modernIconSpinner10.getSelectedItemPosition() == 3) ? new BootImageInfo() : isoBurnerFragment2.viewModel.account.getValue();
                if (modernIconSpinner10.getSelectedItemPosition() == 2 || modernIconSpinner10.getSelectedItemPosition() == 3) {
                    bootImageInfo13.isDefault = modernIconSpinner10.getSelectedItemPosition() == 2;
                    bootImageInfo13.loaded = modernIconSpinner10.getSelectedItemPosition() == 3;
                }
                // Image type code: boot position 1 gives 0 with patch files and 2 without, and
                // every other position gives 1. For example, position 3 yields 1 whatever the
                // patch files.
                int i2 = modernIconSpinner10.getSelectedItemPosition() == 1 ? z2 ? 0 : 2 : 1;
                PurchaseSync purchaseSync = PurchaseSync.INSTANCE;
                DialogHelper dialogHelper6 = DialogHelper.INSTANCE;
                String string = DialogHelper.getString(StringResources.all_data_will_be_deleted);
                // The primitive flags and the type code are fixed at click time when passed to
                // ProcessingStartCoroutine. FormatTask then gets the type code, the
                // all_data_will_be_deleted text and that coroutine, and is launched in the
                // RuntimeUtils scope.
                ProcessingStartCoroutine processingStartCoroutine = new ProcessingStartCoroutine(isoBurnerFragment2, z, fileSystem, z2, isChecked, z3, bootImageInfo13, i2);
                CoroutineLauncher.launch(RuntimeUtils.getScope(), null, null, new FormatTask(i2, string, processingStartCoroutine, null), 3);
                return;
            case 2:
                // This branch and the default one skip all of the device and option checks above.
                isoBurnerFragment.toggleAdvancedOptions();
                return;
            // Any id other than 0, 1 and 2, negative ones included, ends up here.
            default:
                isoBurnerFragment.handleSecondaryAction();
                return;
        }
    }
}
