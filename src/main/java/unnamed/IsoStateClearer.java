/*
 * Runs cleanup work for the settings screen as a Kotlin suspend lambda whose stage picks one of
 * eight bodies, none of which suspends. Stages 0 and 1 close the selected image file and release
 * the archive. Stages 2 to 5 null out the account, file and archive values in the view model.
 * Stage 6 does the same and then refreshes three labels, and any other stage marks the view model
 * busy. invoke builds a copy through create and runs invokeSuspend on it. All state is read and
 * written through isoFragment and its viewModel.
 */
package unnamed;

import android.widget.TextView;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

// One class for several coroutine bodies; stage picks which body runs
public final class IsoStateClearer extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Values 0 to 6 each select a body; any other value runs the last body, which only marks the
     * view model busy.
     */
    public final int stage;
    /**
     * Screen whose viewModel holds the file handle, archive handle, account and busy values that
     * the bodies read or write, and whose three TextViews the stage 6 body refreshes.
     */
    public final SettingsScreen isoFragment;

    public IsoStateClearer(int stage, SettingsScreen isoFragment, Continuation continuation) {
        super(2, continuation);
        this.stage = stage;
        this.isoFragment = isoFragment;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        SettingsScreen isoFragment = this.isoFragment;
        switch (this.stage) {
            case 0:
                return  new IsoStateClearer(0, isoFragment, continuation);
            case 1:
                return  new IsoStateClearer(1, isoFragment, continuation);
            case 2:
                return  new IsoStateClearer(2, isoFragment, continuation);
            case 3:
                return  new IsoStateClearer(3, isoFragment, continuation);
            case 4:
                return  new IsoStateClearer(4, isoFragment, continuation);
            case 5:
                return  new IsoStateClearer(5, isoFragment, continuation);
            case 6:
                return  new IsoStateClearer(6, isoFragment, continuation);
            default:
                return  new IsoStateClearer(7, isoFragment, continuation);
        }
    }

    @Override
    public final Object invoke(Object value, Object value1) {
        Unit unit = Unit.INSTANCE;
        CoroutineScope scope = (CoroutineScope) value;
        Continuation continuation = (Continuation) value1;
        switch (this.stage) {
            case 0:
                return ((IsoStateClearer) create(scope, continuation)).invokeSuspend(unit);
            case 1:
                return ((IsoStateClearer) create(scope, continuation)).invokeSuspend(unit);
            case 2:
                IsoStateClearer isoStateClearer = (IsoStateClearer) create(scope, continuation);
                isoStateClearer.invokeSuspend(unit);
                return unit;
            case 3:
                IsoStateClearer isoStateClearer1 = (IsoStateClearer) create(scope, continuation);
                isoStateClearer1.invokeSuspend(unit);
                return unit;
            case 4:
                IsoStateClearer isoStateClearer2 = (IsoStateClearer) create(scope, continuation);
                isoStateClearer2.invokeSuspend(unit);
                return unit;
            case 5:
                IsoStateClearer isoStateClearer3 = (IsoStateClearer) create(scope, continuation);
                isoStateClearer3.invokeSuspend(unit);
                return unit;
            case 6:
                IsoStateClearer isoStateClearer4 = (IsoStateClearer) create(scope, continuation);
                isoStateClearer4.invokeSuspend(unit);
                return unit;
            default:
                IsoStateClearer isoStateClearer5 = (IsoStateClearer) create(scope, continuation);
                isoStateClearer5.invokeSuspend(unit);
                return unit;
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        SettingsScreen isoFragment = this.isoFragment;
        // Stays null unless an archive is released, so stages 0 and 1 return null when
        // archiveHandle is empty, even if a file was closed.
        Unit unit = null;
        switch (this.stage) {
            case 0:
                CoroutineUtils.throwOnFailure(result);
                SettingsState viewModel = isoFragment.viewModel;
                UriRandomAccessFile isoFile = viewModel.fileHandle.getValue();

                // The file is closed before the archive is released; either one may be absent and
                // is then skipped.
                if (isoFile != null) {
                    isoFile.close();
                }

                // Closing and releasing leave fileHandle and archiveHandle still pointing at the
                // closed objects; only stages 2 to 6 set them to null.
                ArchiveHandle archive = viewModel.archiveHandle.getValue();
                if (archive != null) {
                    archive.release();
                    unit = Unit.INSTANCE;
                }
                return unit;
            case 1:
                CoroutineUtils.throwOnFailure(result);

                SettingsState viewModel1 = isoFragment.viewModel;
                UriRandomAccessFile isoFile1 = viewModel1.fileHandle.getValue();

                if (isoFile1 != null) {
                    isoFile1.close();
                }

                ArchiveHandle archive1 = viewModel1.archiveHandle.getValue();
                if (archive1 != null) {
                    archive1.release();
                    unit = Unit.INSTANCE;
                }
                return unit;
            case 2:
                // Stages 2 to 5 null out account, fileHandle and archiveHandle in that order but
                // do not close the file or release the archive themselves.
                CoroutineUtils.throwOnFailure(result);
                SettingsState viewModel2 = isoFragment.viewModel;
                viewModel2.account.setValue(null);
                viewModel2.fileHandle.setValue(null);
                viewModel2.archiveHandle.setValue(null);
                return Unit.INSTANCE;
            case 3:
                CoroutineUtils.throwOnFailure(result);
                SettingsState viewModel3 = isoFragment.viewModel;
                viewModel3.account.setValue(null);
                viewModel3.fileHandle.setValue(null);
                viewModel3.archiveHandle.setValue(null);
                return Unit.INSTANCE;
            case 4:
                CoroutineUtils.throwOnFailure(result);
                SettingsState viewModel4 = isoFragment.viewModel;
                viewModel4.account.setValue(null);
                viewModel4.fileHandle.setValue(null);
                viewModel4.archiveHandle.setValue(null);
                return Unit.INSTANCE;
            case 5:
                CoroutineUtils.throwOnFailure(result);
                SettingsState viewModel5 = isoFragment.viewModel;
                viewModel5.account.setValue(null);
                viewModel5.fileHandle.setValue(null);
                viewModel5.archiveHandle.setValue(null);
                return Unit.INSTANCE;
            // Clears the three references, then refreshes the three labels from them, so the labels
            // show the not-selected placeholder and two empty strings.
            case 6:
                CoroutineUtils.throwOnFailure(result);
                SettingsState viewModel6 = isoFragment.viewModel;
                viewModel6.account.setValue(null);
                viewModel6.fileHandle.setValue(null);
                viewModel6.archiveHandle.setValue(null);
                // Each TextView is a late-initialized property: a null view throws
                // UninitializedPropertyAccessException naming that field before any text is set,
                // so the throw null after it is never reached.
                TextView tvIsoFile = isoFragment.tvIsoFile;
                String tvIsoFileString;

                if (tvIsoFile == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tvIsoFile");
                    throw null;
                } else {
                    // With no file selected, the label becomes the not_selected string wrapped in
                    // arrow markers, as in "<-" + text + "->".
                    UriRandomAccessFile selectedIsoFile = isoFragment.viewModel.fileHandle.getValue();
                    if (selectedIsoFile != null) {
                        tvIsoFileString = selectedIsoFile.getFileName();
                    } else {
                        tvIsoFileString = "<-" + DialogHelper.INSTANCE.getString(StringResources.not_selected) + "->";
                    }
                    tvIsoFile.setText(tvIsoFileString);
                }

                TextView tvIsoLabel = isoFragment.tvIsoLabel;
                if (tvIsoLabel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tvIsoLabel");
                    throw null;
                } else {
                    String isoLabelString;

                    // The label shows the boot info's name, or an empty string when account holds
                    // nothing.
                    BootImageInfo bootInfo = isoFragment.viewModel.account.getValue();
                    if (bootInfo == null) {
                        isoLabelString = "";
                    } else {
                        isoLabelString = bootInfo.name;
                    }
                    tvIsoLabel.setText(isoLabelString);
                }

                TextView tvIsoSize = isoFragment.tvIsoSize;
                if (tvIsoSize == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tvIsoSize");
                    throw null;
                } else {
                    String isoSizeString;

                    // boxedTimestamp stays null when account is empty, which selects the empty
                    // label; otherwise formatSize gets the timestamp read again from account.
                    BootImageInfo bootInfo1 = isoFragment.viewModel.account.getValue();

                    Long boxedTimestamp = null;
                    if (bootInfo1 != null) {
                        long timestamp = bootInfo1.timestamp;

                        // Box the long timestamp into a Long object
                        boxedTimestamp = Long.valueOf(timestamp);
                    }

                    if (boxedTimestamp == null) {
                        isoSizeString = "";
                    } else {
                        isoSizeString = DialogHelper.INSTANCE.formatSize(Long.valueOf(isoFragment.viewModel.account.getValue().timestamp));
                    }
                    tvIsoSize.setText(isoSizeString);
                }

                return Unit.INSTANCE;
            default:
                CoroutineUtils.throwOnFailure(result);
                // Reached by the 7 that create assigns and by any other stage outside 0 to 6;
                // handles, account and labels are left as they are.
                isoFragment.viewModel.busy.setValue(true);
                return Unit.INSTANCE;
        }
    }
}
