/*
 * Runs one file operation on the FAT layer inside a coroutine and reports it as an OperationResult
 * instead of throwing. The kind picks the operation: 0 deletes a path, 1 lists a directory, 2
 * opens a file, and any other value sets the volume name; each uses argument as its single input.
 * create copies the task, with the same kind, repository and argument, onto a new continuation,
 * and invoke runs that copy's invokeSuspend at once. No branch suspends, so the result comes back
 * directly. Every branch first checks repository.initialized and returns a FAILED "not mounted"
 * result when it is false.
 */
package unnamed;

import com.torbera.filesystems.fs.fat.Fat;
import com.torbera.filesystems.fs.fat.FatFile;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class FatOperationTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int kind;
    /**
     * Read only for its initialized flag; the operations themselves go through static Fat methods.
     */
    public final LocalFileRepository repository;
    /**
     * Path for delete, list and open, or the new volume name for the last kind.
     */
    public final String argument;

    public FatOperationTask(LocalFileRepository localFileRepository, String argument, Continuation continuation, int i) {
        super(2, continuation);
        this.kind = i;
        this.repository = localFileRepository;
        this.argument = argument;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        int i = this.kind;
        String arg = this.argument;
        LocalFileRepository localFileRepository = this.repository;
        // Kinds outside 0 to 2 become 3 in the copy, which invokeSuspend handles the same way
        // through its default branch.
        switch (i) {
            case 0:
                return new FatOperationTask(localFileRepository, arg, continuation, 0);
            case 1:
                return new FatOperationTask(localFileRepository, arg, continuation, 1);
            case 2:
                return new FatOperationTask(localFileRepository, arg, continuation, 2);
            default:
                return new FatOperationTask(localFileRepository, arg, continuation, 3);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.kind;
        Unit unit = Unit.INSTANCE;
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        Continuation continuation = (Continuation) obj2;
        switch (i) {
            case 0:
                return ((FatOperationTask) create(coroutineScope, continuation)).invokeSuspend(unit);
            case 1:
                return ((FatOperationTask) create(coroutineScope, continuation)).invokeSuspend(unit);
            case 2:
                return ((FatOperationTask) create(coroutineScope, continuation)).invokeSuspend(unit);
            default:
                return ((FatOperationTask) create(coroutineScope, continuation)).invokeSuspend(unit);
        }
    }

    // The trailing int of each OperationResult marks which constructor defaults apply.
    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.kind) {
            case 0:
                {
                    OperationStatus failed = OperationStatus.FAILED;
                    // Called outside the try, so anything it throws escapes rather than becoming a
                    // FAILED result; the same holds in every branch.
                    CoroutineUtils.throwOnFailure(obj);
                    OperationResult operationResult;
                    try {
                        if (!repository.initialized) {
                            operationResult = new OperationResult(failed, null, "not mounted", 2);
                        } else {
                            String path = this.argument;
                            ConcurrentHashMap cache = Fat.openFiles;
                            boolean deleted = false;
                            // When the device is not open, the state is reset and deleted stays
                            // false, so the call reports "failed to delete file". The same happens
                            // when ensureMounted returns false.
                            if (!Fat.isDeviceOpen()) {
                                Fat.reset();
                            } else if (Fat.ensureMounted()) {
                                // The normalized path is both passed to the native delete and
                                // removed from Fat.openFiles after a successful delete.
                                String normalizedPath = Fat.normalizePath(path);
                                try {
                                    deleted = Fat.fatNativeDelete(normalizedPath);
                                } catch (Throwable e) {
                                    throw new NativeCallException();
                                }
                                if (deleted) {
                                    cache.remove(normalizedPath);
                                }
                            }
                            // Across this file, 6 pairs with a status alone, 4 with a status and
                            // data, and 2 with a status and message.
                            operationResult = deleted ? new OperationResult(OperationStatus.SUCCESS, null, null, 6)
                                    : new OperationResult(failed, null, "failed to delete file", 2);
                        }
                    } catch (Exception e) {
                        operationResult = new OperationResult(failed, null, e.getMessage(), 2);
                    }
                    return operationResult;
                }
            case 1:
                {
                    OperationStatus failed = OperationStatus.FAILED;
                    CoroutineUtils.throwOnFailure(obj);
                    OperationResult operationResult;
                    try {
                        if (!repository.initialized) {
                            operationResult = new OperationResult(failed, null, "not mounted", 2);
                        } else {
                            // The entries are copied into a fresh ArrayList before being wrapped,
                            // so the result does not hold the list object that Fat.listDir
                            // returned.
                            ArrayList list = Fat.listDir(this.argument);
                            ArrayList files = new ArrayList<>();
                            files.addAll(list);
                            operationResult = new OperationResult(OperationStatus.SUCCESS, files, null, 4);
                        }
                    } catch (Exception e) {
                        operationResult = new OperationResult(failed, null, e.getMessage(), 2);
                    }
                    return operationResult;
                }
            case 2:
                {
                    OperationStatus failed = OperationStatus.FAILED;
                    CoroutineUtils.throwOnFailure(obj);
                    OperationResult operationResult;
                    try {
                        if (!repository.initialized) {
                            operationResult = new OperationResult(failed, null, "not mounted", 2);
                        } else {
                            // A slash is always prefixed, so relative and absolute arguments both
                            // start at the root, and the regex then reduces the result. For
                            // example, "a//b" becomes "/a//b" and then "/a/b", and "/x" becomes
                            // "//x" and then "/x".
                            String path = "/" + this.argument;
                            // Collapse runs of slashes into one
                            Pattern pattern = Pattern.compile("/{1,9}/");
                            String cleanPath = pattern.matcher(path).replaceAll("/");
                            FatFile file = Fat.openFile(cleanPath);
                            // A null from Fat.openFile becomes FAILED with "failed to open file";
                            // a non-null FatFile is returned as the result data.
                            operationResult = file != null ? new OperationResult(OperationStatus.SUCCESS, file, null, 4)
                                    : new OperationResult(failed, null, "failed to open file", 2);
                        }
                    } catch (Exception e) {
                        operationResult = new OperationResult(failed, null, e.getMessage(), 2);
                    }
                    return operationResult;
                }
            default:
                {
                    OperationStatus failed = OperationStatus.FAILED;
                    CoroutineUtils.throwOnFailure(obj);
                    OperationResult operationResult;
                    try {
                        if (!repository.initialized) {
                            operationResult = new OperationResult(failed, null, "not mounted", 2);
                        } else {
                            // Success depends only on the boolean that Fat.setVolumeName returns;
                            // no length or character check is made here.
                            operationResult = Fat.setVolumeName(this.argument) ? new OperationResult(OperationStatus.SUCCESS, null, null, 6)
                                    : new OperationResult(failed, null, "failed to set volume name", 2);
                        }
                    } catch (Exception e) {
                        operationResult = new OperationResult(failed, null, e.getMessage(), 2);
                    }
                    return operationResult;
                }
        }
    }
}
