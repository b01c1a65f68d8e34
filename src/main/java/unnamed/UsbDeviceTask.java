/*
 * Runs one of two suspend jobs chosen by kind. Kind 0, built from a Context, lists USB block
 * devices and rescans every 100 ms for about two seconds while the scanning flag is set. It then
 * returns the latest list sorted with IndexedComparator. Kind 1, built from a source, offset,
 * length and buffer, reads up to that many bytes into the start of the buffer. It returns the
 * count as an Integer: 0 at end of data, and -1 for bad arguments, a source whose live state is
 * false, or an error. The state, time and length fields hold different values for each kind.
 */
package unnamed;

import android.content.Context;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.util.ArrayList;
import java.util.Set;
import java.util.Objects;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.DelayKt;

public final class UsbDeviceTask extends SuspendLambda implements Function2<Object, Object, Object> {
    // 0 scans for devices, anything else reads a chunk from a source
    public final int kind;
    public final Object argument;
    public Object state;
    // Scan deadline for kind 0, read offset otherwise
    public long time;
    // Resume label for kind 0, requested byte count otherwise
    public int length;

    /**
     * Sets kind 1 and keeps the source in state, because argument holds the destination buffer.
     */
    public UsbDeviceTask(UriRandomAccessSource uriRandomAccessSource, long j, int i, byte[] bArr, Continuation completion) {
        super(2, completion);
        this.kind = 1;
        this.state = uriRandomAccessSource;
        this.time = j;
        this.length = i;
        this.argument = bArr;
    }

    @Override
    public Continuation create(Object value, Continuation completion) {
        switch (this.kind) {
            case 0:
                return new UsbDeviceTask((Context) this.argument, completion);
            default:
                return new UsbDeviceTask((UriRandomAccessSource) this.state, this.time, this.length, (byte[]) this.argument, completion);
        }
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Creates the fresh instance and runs it at once; create does not use the scope value.
        return ((UsbDeviceTask) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.kind) {
            case 0: {
                Context context = (Context) this.argument;
                Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
                int label = this.length;
                UsbBlockDeviceInitializer[] devices;
                scan: {
                    long deadline;
                    // Label 1 resumes after a 100 ms delay, reloading the device list and deadline
                    // saved before it.
                    if (label != 0) {
                        if (label != 1) {
                            // Any other label is reported and null is returned.
                            io.sentry.android.replay.capture.l.i("call to 'resume' before 'invoke' with coroutine");
                            return null;
                        }
                        deadline = this.time;
                        devices = (UsbBlockDeviceInitializer[]) this.state;
                        ResultKt.throwOnFailure(obj);
                    } else {
                        ResultKt.throwOnFailure(obj);
                        devices = UsbDeviceScanner.listDevices(context);
                        // The deadline is fixed once, 2000 ms after the first scan, so with 100 ms
                        // pauses there are at most about twenty rescans.
                        deadline = System.currentTimeMillis() + 2000L;
                        if (System.currentTimeMillis() >= deadline) {
                            break scan;
                        }
                        long delay = 100L;
                        // The list, deadline and label are stored before suspending because the
                        // resumed call reads them back from these fields.
                        this.state = devices;
                        this.time = deadline;
                        this.length = 1;
                        if (DelayKt.delay(delay, this) == suspended) {
                            return suspended;
                        }
                    }
                    // Rescan until the deadline, keeping the newest list whenever the device names change
                    while (true) {
                        // If scanning has been switched off, the result is an empty list.
                        if (!UsbPermissionHelper.scanning.get()) {
                            devices = new UsbBlockDeviceInitializer[0];
                            break;
                        }
                        UsbBlockDeviceInitializer[] current = UsbDeviceScanner.listDevices(context);
                        // Old and new lists are compared as sets of device names, so order and
                        // duplicates are ignored: [A, B] and [B, A] keep the old array.
                        ArrayList list = new ArrayList<>(devices.length);
                        int count = devices.length;
                        for (int i = 0; i < count; i++) {
                            list.add(devices[i].usbDevice.getDeviceName());
                        }
                        Set set = CollectionsKt.toSet(list);
                        ArrayList list1 = new ArrayList<>(current.length);
                        for (UsbBlockDeviceInitializer initializer : current) {
                            list1.add(initializer.usbDevice.getDeviceName());
                        }
                        if (!set.equals(CollectionsKt.toSet(list1))) {
                            devices = current;
                        }
                        if (System.currentTimeMillis() >= deadline) {
                            break;
                        }
                        long delay = 100L;
                        this.state = devices;
                        this.time = deadline;
                        this.length = 1;
                        if (DelayKt.delay(delay, this) == suspended) {
                            return suspended;
                        }
                    }
                }
                return CollectionsKt.sortedWith((Iterable) ArraysKt.asList(devices), new IndexedComparator(3));
            }
            default: {
                ResultKt.throwOnFailure(obj);
                Integer integer;
                try {
                    UriRandomAccessSource source = (UriRandomAccessSource) this.state;
                    // A live state of false gives -1; a null live state is not equal to false, so
                    // the read goes on.
                    if (Objects.equals(source.getLiveState().getValue(), Boolean.FALSE)) {
                        integer = new Integer(-1);
                    } else {
                        long position = this.time;
                        // A negative offset, a non-positive length, or a buffer shorter than
                        // length gives -1.
                        if (position >= 0L) {
                            int requested = this.length;
                            if (requested > 0 && ((byte[]) this.argument).length >= requested) {
                                if (position >= source.length) {
                                    return new Integer(0);
                                }
                                // Reads no more than remains in the source: a source of length
                                // 1000, offset 900 and 512 bytes requested give a 100-byte read.
                                int size = (int) Math.min(source.length - position, this.length);
                                if (size <= 0) {
                                    return new Integer(0);
                                }
                                // Data goes into a temporary array, and only the bytes actually
                                // read are copied to the start of the caller's buffer; a
                                // non-positive read count is returned unchanged.
                                byte[] bArr = new byte[size];
                                UriRandomAccessFile channel = source.channel;
                                channel.seek(position);
                                int read = channel.read(bArr);
                                if (read > 0) {
                                    ArraysKt.copyInto(bArr, (byte[]) this.argument, 0, 0, read);
                                }
                                return new Integer(read);
                            }
                        }
                        integer = new Integer(-1);
                    }
                } catch (Exception e) {
                    // Any exception is sent to Crashlytics and reported as -1.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    integer = new Integer(-1);
                }
                return integer;
            }
        }
    }

    /**
     * Sets kind 0; state, time and length keep their default null and zero values, so the scan
     * starts at label 0.
     */
    public UsbDeviceTask(Context context, Continuation completion) {
        super(2, completion);
        this.kind = 0;
        this.argument = context;
    }
}
