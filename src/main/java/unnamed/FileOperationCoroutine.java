/*
 * Runs one of five short coroutine bodies, chosen by state: a consent-info update request, a
 * rename on a FAT volume, a refresh of an ISO settings screen, a rename on an NTFS volume, or a
 * one-time progress dialog display. The coroutine machinery calls create, which copies the
 * captured primary, secondary and extra values into a fresh instance bound to a new continuation.
 * invoke then runs that copy's invokeSuspend at once. None of the bodies suspends, so each one
 * finishes in a single invokeSuspend call and returns its value directly.
 */
package unnamed;

import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.appodeal.consent.ConsentManager;
import com.appodeal.consent.ConsentUpdateRequestParameters;
import com.torbera.commons.MyMainActivity;
import com.torbera.filesystems.fs.fat.Fat;
import com.torbera.filesystems.fs.ntfs.Ntfs;

import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class FileOperationCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Fixed per instance and copied by create. Values 0 to 3 pick the matching body; anything else
     * picks the dialog body.
     */
    public final int state;
    public final Object primary;
    public final Object secondary;
    public final Object extra;

    /**
     * The arity of 2 given to SuspendLambda matches Function2: the receiver scope and the
     * completion continuation.
     */
    public FileOperationCoroutine(Object primary, Object secondary, Object extra, Continuation continuation, int i) {
        super(2, continuation);
        this.state = i;
        this.primary = primary;
        this.secondary = secondary;
        this.extra = extra;
    }

    /**
     * Takes the manager before the tag but stores them in extra and secondary, which are the slots
     * the dialog body reads them from.
     */
    public FileOperationCoroutine(ProgressDialogFragment2 progressDialogFragment2, FragmentManager fragmentManager, String str, Continuation continuation) {
        super(2, continuation);
        this.state = 4;
        this.primary = progressDialogFragment2;
        this.extra = fragmentManager;
        this.secondary = str;
    }

    @Override
    public final Continuation create(Object receiver, Continuation continuation) {
        int state = this.state;
        Object secondary = this.secondary;
        Object extra = this.extra;
        Object primary = this.primary;
        switch (state) {
            case 0:
                // Each branch casts back to the types its body expects, so a value of the wrong
                // type passed at construction fails as a ClassCastException here.
                return new FileOperationCoroutine((MyMainActivity) primary, (String) secondary, (AdCallbackHolder) extra, continuation, 0);
            case 1:
                return new FileOperationCoroutine((LocalFileRepository) primary, (String) secondary, (String) extra, continuation, 1);
            case 2:
                return new FileOperationCoroutine((SettingsScreen) primary, (ArchiveHandle) secondary, (BootImageInfo) extra, continuation, 2);
            case 3:
                return new FileOperationCoroutine((FileSystemAccess) primary, (String) secondary, (String) extra, continuation, 3);
            default:
                // The manager and tag are passed in the dialog constructor's order, so the copy
                // keeps them in extra and secondary unchanged.
                return new FileOperationCoroutine((ProgressDialogFragment2) primary, (FragmentManager) extra, (String) secondary, continuation);
        }
    }

    @Override 
    public final Object invoke(Object receiver, Object target) {
        FileOperationCoroutine coroutine;
        int state = this.state;
        Unit unit = Unit.INSTANCE;
        CoroutineScope coroutineScope = (CoroutineScope) receiver;
        Continuation completion = (Continuation) target;
        // States 2 and 4 discard the body's result and return Unit, which is what those bodies
        // return anyway. The other states return the body's value, which for the renames is an
        // OperationResult.
        switch (state) {
            case 0:
                return ((FileOperationCoroutine) create(coroutineScope, completion)).invokeSuspend(unit);
            case 1:
                return ((FileOperationCoroutine) create(coroutineScope, completion)).invokeSuspend(unit);
            case 2:
                coroutine = (FileOperationCoroutine) create(coroutineScope, completion);
                coroutine.invokeSuspend(unit);
                return unit;
            case 3:
                return ((FileOperationCoroutine) create(coroutineScope, completion)).invokeSuspend(unit);
            default:
                coroutine = (FileOperationCoroutine) create(coroutineScope, completion);
                coroutine.invokeSuspend(unit);
                return unit;
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        boolean flag = false;
        int state = this.state;
        switch (state) {
            case 0: {
                AdCallbackHolder adCallbackHolder = (AdCallbackHolder) extra;
                CoroutineUtils.throwOnFailure(result);
                try {
                    AgeSignalsConsent ageSignalsConsent = AgeSignalsConsent.INSTANCE;
                    // Only the CONTEXTUAL targeting type sets the flag, which is passed as a
                    // Boolean in the consent request parameters.
                    if (AgeSignalsConsent.getAdTargetingType() == AdTargetingType.CONTEXTUAL) {
                        flag = true;
                    }
                    ConsentManager.requestConsentInfoUpdate(new ConsentUpdateRequestParameters((MyMainActivity) primary, (String) secondary, Boolean.valueOf(flag), null, null, 24, null), new ConsentUpdateListener(adCallbackHolder, 3));
                    return Unit.INSTANCE;
                } catch (Throwable th) {
                    Object functionReference = adCallbackHolder.complete(Boolean.FALSE);
                    return functionReference;
                }
            }
            case 1: {
                OperationStatus resultStatus = OperationStatus.FAILED;
                CoroutineUtils.throwOnFailure(result);
                try {
                    LocalFileRepository localFileRepository = (LocalFileRepository) primary;
                    // An uninitialized repository fails early with "not mounted" before either
                    // path is touched.
                    if (!localFileRepository.initialized) {
                        OperationResult operationResult = new OperationResult(resultStatus, null, "not mounted", 2);
                        return operationResult;
                    }
                    // Adding a leading slash and then replacing each run of 2 to 10 slashes with
                    // one yields an absolute path. For example, "a//b" becomes "/a//b" and then
                    // "/a/b", and "/x" becomes "//x" and then "/x". A run of 11 slashes is matched
                    // as 10 plus 1 and leaves "//".
                    String sourcePath = Pattern.compile("/{1,9}/").matcher("/" + ((String) secondary)).replaceAll("/");
                    String targetPath = Pattern.compile("/{1,9}/").matcher("/" + ((String) extra)).replaceAll("/");
                    // A closed device is reset and the result is "failed to rename" with no
                    // attempt made. An open device must also mount before the native rename runs;
                    // otherwise flag stays false.
                    boolean deviceOpen = Fat.isDeviceOpen();
                    if (!deviceOpen) {
                        Fat.reset();
                    } else {
                        if (Fat.ensureMounted()) {
                            try {
                                String sourceName = StringUtils.trim(Fat.normalizePath(sourcePath)).toString();
                                String targetName = StringUtils.trim(Fat.normalizePath(targetPath)).toString();
                                flag = Fat.fatNativeRename(sourceName, targetName);
                            } catch (Throwable th) {
                                // Any Throwable from path normalization or the native call is
                                // rethrown as a NativeCallException, and the outer catch reports
                                // an Exception's message as a FAILED result.
                                throw new NativeCallException();
                            }
                        }
                        if (flag) {
                            OperationResult operationResult = new OperationResult(OperationStatus.SUCCESS, null, null, 6);
                            return operationResult;
                        }
                    }
                    OperationResult operationResult = new OperationResult(resultStatus, null, "failed to rename", 2);
                    return operationResult;
                } catch (Exception ex) {
                    OperationResult operationResult = new OperationResult(resultStatus, null, ex.getMessage(), 2);
                    return operationResult;
                }
            }
            case 2: {
                CoroutineUtils.throwOnFailure(result);
                SettingsScreen isoBurnerFragment = (SettingsScreen) primary;
                // These views are lateinit and throw through throwUninitializedProperty if this
                // body runs before they are bound.
                TextView textView = isoBurnerFragment.tvIsoFile;
                String str = "";
                if (textView == null) {
                    KotlinChecks.throwUninitializedProperty("tvIsoFile");
                    throw null;
                }
                // The file name comes from the handle already held in the view model, not from the
                // archive handle passed in. An absent handle shows an empty name.
                UriRandomAccessFile uriRandomAccessFile = isoBurnerFragment.viewModel.fileHandle.getValue();
                textView.setText(uriRandomAccessFile != null ? uriRandomAccessFile.getFileName() : "");
                SettingsScreen fragment = (SettingsScreen) primary;
                TextView labelView = fragment.tvIsoLabel;
                if (labelView == null) {
                    KotlinChecks.throwUninitializedProperty("tvIsoLabel");
                    throw null;
                }
                // The label is filled from the new boot info, which is stored in the view model
                // below together with the new archive handle.
                BootImageInfo bootImageInfo = (BootImageInfo) extra;
                labelView.setText(bootImageInfo != null ? bootImageInfo.name : str);
                ((SettingsScreen) primary).viewModel.archiveHandle.setValue((ArchiveHandle) secondary);
                ((SettingsScreen) primary).viewModel.account.setValue((BootImageInfo) extra);
                return Unit.INSTANCE;
            }
            case 3: {
                OperationStatus resultStatus = OperationStatus.FAILED;
                CoroutineUtils.throwOnFailure(result);
                FileSystemAccess fileSystemAccess = (FileSystemAccess) primary;
                // Unlike the FAT branch, this mount check sits outside the try, so the catch
                // covers only the path and native steps.
                if (!fileSystemAccess.initialized) {
                    OperationResult operationResult = new OperationResult(resultStatus, null, "not mounted", 2);
                    return operationResult;
                }
                try {
                    String sourcePath = Pattern.compile("/{1,9}/").matcher("/" + ((String) secondary)).replaceAll("/");
                    String targetPath = Pattern.compile("/{1,9}/").matcher("/" + ((String) extra)).replaceAll("/");
                    Ntfs ntfs = Ntfs.INSTANCE;
                    if (!ntfs.isDeviceOpen()) {
                        ntfs.reset();
                    } else {
                        // NTFS adds a third gate: the helper must report idle, or the rename is
                        // skipped and the result is "failed to rename".
                        if (ntfs.ensureMounted()) {
                            if (ntfs.waitForHelperIdle()) {
                                try {
                                    String sourceName = StringUtils.trim(ntfs.normalizePath(sourcePath)).toString();
                                    String targetName = StringUtils.trim(ntfs.normalizePath(targetPath)).toString();
                                    flag = Ntfs.ntfsNativeRename(sourceName, targetName);
                                } catch (Throwable th) {
                                    throw new NativeCallException();
                                }
                            }
                            if (flag) {
                                OperationResult operationResult = new OperationResult(OperationStatus.SUCCESS, null, null, 6);
                                return operationResult;
                            }
                        }
                    }
                    OperationResult operationResult = new OperationResult(resultStatus, null, "failed to rename", 2);
                    return operationResult;
                } catch (Exception ex) {
                    OperationResult operationResult = new OperationResult(resultStatus, null, ex.getMessage(), 2);
                    return operationResult;
                }
            }
            default: {
                Unit unit = Unit.INSTANCE;
                ProgressDialogFragment2 progressDialogFragment2 = (ProgressDialogFragment2) primary;
                CoroutineUtils.throwOnFailure(result);
                try {
                    // isCanceled is set only after show returns, so this path shows the dialog at
                    // most once per fragment. A show that throws leaves isCanceled false, so a
                    // later run can try again.
                    if (!progressDialogFragment2.isCanceled) {
                        progressDialogFragment2.show((FragmentManager) extra, (String) secondary);
                        progressDialogFragment2.isCanceled = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return unit;
            }
        }
    }
}
