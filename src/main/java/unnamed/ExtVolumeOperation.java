/*
 * Runs one of three operations on the ext volume as a coroutine body, chosen by opCode. Each run
 * first checks that the FileSystemAccess is initialized, then calls the Ext object and wraps the
 * outcome in an OperationResult marked SUCCESS or FAILED, with a message. Any Exception thrown in
 * a branch becomes a FAILED result carrying its message, so callers get a result instead of an
 * exception.
 */
package unnamed;

import com.torbera.filesystems.fs.ext.Ext;
import com.torbera.filesystems.fs.ext.ExtFile;

import java.util.ArrayList;
import java.util.regex.Pattern;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

/* opCode: 0 = delete a file, 1 = list a directory, 2 = set the volume name */
public final class ExtVolumeOperation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int opCode;
    public final FileSystemAccess volume;
    public final String name;

    /**
     * The arity of 2 passed to super matches Function2's scope and continuation arguments.
     */
    public ExtVolumeOperation(FileSystemAccess fileSystemAccess, String str, Continuation continuation, int i) {
        super(2, continuation);
        this.opCode = i;
        this.volume = fileSystemAccess;
        this.name = str;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.opCode) {
            case 0:
                return new ExtVolumeOperation(this.volume, this.name, continuation, 0);
            case 1:
                return new ExtVolumeOperation(this.volume, this.name, continuation, 1);
            default:
                return new ExtVolumeOperation(this.volume, this.name, continuation, 2);
        }
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.opCode) {
            case 0:
                return ((ExtVolumeOperation) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 1:
                return ((ExtVolumeOperation) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((ExtVolumeOperation) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        boolean success = false;
        switch (this.opCode) {
            case 0: {
                OperationStatus failed = OperationStatus.FAILED;
                // Rethrows if the coroutine was resumed with a failure, before any work is done.
                ResultKt.throwOnFailure(obj);
                OperationResult result;
                try {
                    if (!this.volume.initialized) {
                        result = new OperationResult(failed, null, "not mounted", 2);
                    } else {
                        String path = this.name;
                        // When the device is not ready, the state is reset and success stays
                        // false, so the call reports "failed to delete file". The same happens
                        // when the device is ready but not mounted.
                        if (!Ext.INSTANCE.isDeviceReady()) {
                            Ext.INSTANCE.resetState();
                        } else if (Ext.INSTANCE.isMounted()) {
                            String nativePath = Ext.INSTANCE.normalizePath(path);
                            try {
                                success = Ext.INSTANCE.extNativeDeleteFile(nativePath);
                            } catch (Throwable e) {
                                // Any Throwable from the native call, errors included, is replaced
                                // by NativeCallException.
                                throw new NativeCallException();
                            }
                            if (success) {
                                // The cache entry is dropped only after a confirmed delete, keyed
                                // by the same normalized path that was passed to the native call.
                                Ext.INSTANCE.getFileCache().remove(nativePath);
                            }
                        }
                        result = success ? new OperationResult(OperationStatus.SUCCESS, null, null, 6)
                                : new OperationResult(failed, null, "failed to delete file", 2);
                    }
                } catch (Exception e) {
                    result = new OperationResult(failed, null, e.getMessage(), 2);
                }
                return result;
            }
            case 1: {
                OperationStatus failed = OperationStatus.FAILED;
                ResultKt.throwOnFailure(obj);
                OperationResult result;
                try {
                    if (!this.volume.initialized) {
                        result = new OperationResult(failed, null, "not mounted", 2);
                    } else {
                        // collapse repeated slashes
                        String dirPath = Pattern.compile("/{1,9}/").matcher("/" + this.name + "/").replaceAll("/");
                        ArrayList files = Ext.INSTANCE.listDir(dirPath);
                        for (Object entry : files) {
                            ExtFile file = (ExtFile) entry;
                            // For file "x.txt" this gives "/docs/a//x.txt", which the same pattern
                            // reduces to "/docs/a/x.txt" before it is stored on the entry.
                            String filePath = dirPath + "/" + file.getFileName();
                            file.setPath(Pattern.compile("/{1,9}/").matcher(filePath).replaceAll("/"));
                        }
                        ArrayList copy = new ArrayList();
                        // The result carries a new list holding the same entries as the one
                        // listDir returned.
                        copy.addAll(files);
                        result = new OperationResult(OperationStatus.SUCCESS, copy, null, 4);
                    }
                } catch (Exception e) {
                    result = new OperationResult(failed, null, e.getMessage(), 2);
                }
                return result;
            }
            default: {
                OperationStatus failed = OperationStatus.FAILED;
                ResultKt.throwOnFailure(obj);
                OperationResult result;
                try {
                    if (!this.volume.initialized) {
                        result = new OperationResult(failed, null, "Not Mounted", 2);
                    } else if (this.name.length() == 0) {
                        result = new OperationResult(failed, null, "Volume name is empty", 2);
                    } else {
                        String volumeName = this.name;
                        // As with delete, an unready device is reset and an unmounted one is left
                        // alone. Both cases end with success false and "failed to set volume
                        // name".
                        if (!Ext.INSTANCE.isDeviceReady()) {
                            Ext.INSTANCE.resetState();
                        } else if (Ext.INSTANCE.isMounted()) {
                            String trimmed = TextUtil.take(16, TextUtil.trim(volumeName).toString());
                            // If the processed name comes out empty, the label "USB Device" is
                            // used instead.
                            String label = trimmed.length() == 0 ? "USB Device" : trimmed;
                            try {
                                success = Ext.INSTANCE.extNativeSetVolumeName(label);
                            } catch (Throwable e) {
                                throw new NativeCallException();
                            }
                        }
                        result = success ? new OperationResult(OperationStatus.SUCCESS, null, null, 6)
                                : new OperationResult(failed, null, "failed to set volume name", 2);
                    }
                } catch (Exception e) {
                    result = new OperationResult(failed, null, e.getMessage(), 2);
                }
                return result;
            }
        }
    }
}
