/*
 * A two-argument coroutine body that sets a shared boolean flag on an SD card device to false or
 * true. invoke builds a fresh copy bound to the given continuation and runs it right away with
 * Unit, so the update finishes within the call and never suspends. The flag is written through the
 * device's flagState.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class FlagUpdateCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public final int mode;
    /**
     * The device whose flagState is written. Every copy made by create shares this same object.
     */
    public final SdCardBlockDevice info;

    // mode 0 clears the flag, any other mode sets it
    public FlagUpdateCoroutine(SdCardBlockDevice sdCardBlockDevice, Continuation continuation, int mode) {
        super(2, continuation);
        this.mode = mode;
        this.info = sdCardBlockDevice;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        // The scope argument is only handed to create and is never used for the flag update.
        CoroutineScope scope = (CoroutineScope) obj;
        Continuation continuation = (Continuation) obj2;
        Unit unit = Unit.INSTANCE;
        ((FlagUpdateCoroutine) create(scope, continuation)).invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Unit unit = Unit.INSTANCE;
        switch (mode) {
            case 0:
                // A resume that carries a failure result rethrows it here, before the flag is
                // touched.
                CoroutineUtils.throwOnFailure(obj);
                this.info.flagState.setValue(Boolean.FALSE);
                return unit;
            default:
                CoroutineUtils.throwOnFailure(obj);
                this.info.flagState.setValue(Boolean.TRUE);
                return unit;
        }
    }

    @Override
    public Continuation create(Object obj, Continuation continuation) {
        // Collapses every nonzero mode to 1. This keeps the behaviour the same, since all nonzero
        // modes set the flag.
        switch (mode) {
            case 0:
                return new FlagUpdateCoroutine(this.info, continuation, 0);
            default:
                return new FlagUpdateCoroutine(this.info, continuation, 1);
        }
    }
}
