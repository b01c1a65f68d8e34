/*
 * Runs one operation on an NTFS volume as a coroutine body, using one string argument; the
 * operation code picks the operation. Code 0 deletes a file, 1 lists a directory, 2 opens a file,
 * and any other code sets the volume name. invoke builds a fresh instance through create and runs
 * invokeSuspend with Unit, which reports the outcome as an OperationResult. Every branch first
 * requires fileSystemAccess.initialized to be true and otherwise fails with "not mounted".
 * Exceptions raised during the work are caught and become a FAILED result carrying the exception
 * message.
 */
package unnamed;

import com.torbera.filesystems.fs.ntfs.Ntfs;
import com.torbera.filesystems.fs.ntfs.NtfsFile;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class NtfsOperationCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Selects the branch in create, invoke and invokeSuspend; every code above 2 behaves like 3.
     */
    public final int operation;
    public final FileSystemAccess fileSystemAccess;
    public final String argument;

    public NtfsOperationCoroutine(FileSystemAccess fileSystemAccess, String argument, Continuation continuation, int operation) {
        super(2, continuation);
        this.operation = operation;
        this.fileSystemAccess = fileSystemAccess;
        this.argument = argument;
    }

    @Override
    public final Continuation create(Object receiver, Continuation continuation) {
        int operation = this.operation;
        String argument = this.argument;
        FileSystemAccess fileSystemAccess = this.fileSystemAccess;
        switch (operation) {
            case 0:
                return new NtfsOperationCoroutine(fileSystemAccess, argument, continuation, 0);
            case 1:
                return new NtfsOperationCoroutine(fileSystemAccess, argument, continuation, 1);
            case 2:
                return new NtfsOperationCoroutine(fileSystemAccess, argument, continuation, 2);
            default:
                return new NtfsOperationCoroutine(fileSystemAccess, argument, continuation, 3);
        }
    }

    @Override
    public final Object invoke(Object receiver, Object completion) {
        int operation = this.operation;
        Unit unit = Unit.INSTANCE;
        CoroutineScope scope = (CoroutineScope) receiver;
        Continuation continuation = (Continuation) completion;
        switch (operation) {
            case 0:
                return ((NtfsOperationCoroutine) create(scope, continuation)).invokeSuspend(unit);
            case 1:
                return ((NtfsOperationCoroutine) create(scope, continuation)).invokeSuspend(unit);
            case 2:
                return ((NtfsOperationCoroutine) create(scope, continuation)).invokeSuspend(unit);
            default:
                return ((NtfsOperationCoroutine) create(scope, continuation)).invokeSuspend(unit);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.operation) {
            case 0: {
                // Delete a file.
                OperationStatus resultStatus = OperationStatus.FAILED;
                // Checks the resume value before any file-system work.
                CoroutineUtils.throwOnFailure(result);
                OperationResult operationResult;
                if (!this.fileSystemAccess.initialized) {
                    operationResult = new OperationResult(resultStatus, null, "not mounted", 2);
                } else {
                    try {
                        Ntfs ntfs = Ntfs.INSTANCE;
                        String argument = this.argument;
                        ConcurrentHashMap fileCache = ntfs.getOpenFiles();
                        boolean loaded = ntfs.isDeviceOpen();
                        boolean deleted = false;
                        // If the device is not open, the native layer is reset and no delete is
                        // attempted, so the result is the failure "failed to delete file". The
                        // same failure follows when mounting or waiting for the helper fails.
                        if (!loaded) {
                            ntfs.reset();
                        } else if (ntfs.ensureMounted() && ntfs.waitForHelperIdle()) {
                            // The argument is normalized before the native call, and the same
                            // resolved path is the key later removed from the open-files map.
                            String resolvedPath = ntfs.normalizePath(argument);
                            try {
                                deleted = Ntfs.ntfsNativeDeleteFile(resolvedPath);
                            } catch (Throwable e) {
                                // Any Throwable from the native call, Errors included, is replaced
                                // by NativeCallException; the original is not attached as its
                                // cause.
                                throw new NativeCallException();
                            }
                            if (deleted) {
                                // Removes the deleted path's entry from the map returned by
                                // getOpenFiles, and only after a successful delete.
                                fileCache.remove(resolvedPath);
                            }
                        }
                        operationResult = deleted ? new OperationResult(OperationStatus.SUCCESS, null, null, 6)
                                : new OperationResult(resultStatus, null, "failed to delete file", 2);
                    } catch (Exception exception) {
                        // getMessage may be null, which gives a failure with no message text.
                        operationResult = new OperationResult(resultStatus, null, exception.getMessage(), 2);
                    }
                }
                return operationResult;
            }
            case 1: {
                // List a directory.
                OperationStatus resultStatus = OperationStatus.FAILED;
                CoroutineUtils.throwOnFailure(result);
                OperationResult operationResult;
                if (!this.fileSystemAccess.initialized) {
                    operationResult = new OperationResult(resultStatus, null, "not mounted", 2);
                } else {
                    try {
                        Ntfs ntfs = Ntfs.INSTANCE;
                        ArrayList entries = ntfs.listDir(this.argument);
                        ArrayList copy = new ArrayList<>();
                        // The result carries a new list holding the same entries, not the list
                        // that listDir returned.
                        copy.addAll(entries);
                        operationResult = new OperationResult(OperationStatus.SUCCESS, copy, null, 4);
                    } catch (Exception exception) {
                        operationResult = new OperationResult(resultStatus, null, exception.getMessage(), 2);
                    }
                }
                return operationResult;
            }
            case 2: {
                // Open a file; repeated slashes are collapsed first.
                OperationStatus resultStatus = OperationStatus.FAILED;
                CoroutineUtils.throwOnFailure(result);
                OperationResult operationResult;
                if (!this.fileSystemAccess.initialized) {
                    operationResult = new OperationResult(resultStatus, null, "not mounted", 2);
                } else {
                    try {
                        // A slash is prefixed, then each run of 2 to 10 slashes becomes one. For
                        // example, argument "a//b" becomes "/a//b" and then "/a/b", and "/x"
                        // becomes "//x" and then "/x".
                        String rawPath = "/" + this.argument;
                        Pattern pattern = Pattern.compile("/{1,9}/");
                        pattern.getClass();
                        String normalizedPath = pattern.matcher(rawPath).replaceAll("/");
                        normalizedPath.getClass();
                        Ntfs ntfs = Ntfs.INSTANCE;
                        NtfsFile file = ntfs.openFile(normalizedPath);
                        // A null file from openFile is reported as "failed to open file", not as a
                        // success with no value.
                        operationResult = file != null ? new OperationResult(OperationStatus.SUCCESS, file, null, 4)
                                : new OperationResult(resultStatus, null, "failed to open file", 2);
                    } catch (Exception exception) {
                        operationResult = new OperationResult(resultStatus, null, exception.getMessage(), 2);
                    }
                }
                return operationResult;
            }
            default: {
                // Set the volume name.
                OperationStatus resultStatus = OperationStatus.FAILED;
                CoroutineUtils.throwOnFailure(result);
                OperationResult operationResult;
                if (!this.fileSystemAccess.initialized) {
                    operationResult = new OperationResult(resultStatus, null, "not mounted", 2);
                } else {
                    try {
                        Ntfs ntfs = Ntfs.INSTANCE;
                        // The boolean from setVolumeName alone decides success; false gives
                        // "failed to set volume name".
                        operationResult = ntfs.setVolumeName(this.argument) ? new OperationResult(OperationStatus.SUCCESS, null, null, 6)
                                : new OperationResult(resultStatus, null, "failed to set volume name", 2);
                    } catch (Exception exception) {
                        operationResult = new OperationResult(resultStatus, null, exception.getMessage(), 2);
                    }
                }
                return operationResult;
            }
        }
    }
}
