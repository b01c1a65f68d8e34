/*
 * A two-step continuation that runs a stored two-argument block once and then returns the block's
 * eventual result.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public final class RunBlockContinuation extends RestrictedContinuation {
    public int label;
    public final Function2 block;
    public final Continuation completion;

    public RunBlockContinuation(Continuation delegate, Continuation completion, Function2 block) {
        super(delegate);
        this.block = block;
        this.completion = completion;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        int label = this.label;
        // At label 0 any failure in the incoming result is rethrown; otherwise the block is called
        // with completion and this frame. A suspending block resumes this frame later.
        if(label == 0) {
            this.label = 1;
            CoroutineResultKt.throwOnFailure(result);
            Function2 block = this.block;
            CoroutineResultKt.checkFunctionArity(2, block);
            return block.invoke(this.completion, this);
        }
        else if(label == 1) {
            this.label = 2;
            CoroutineResultKt.throwOnFailure(result);
            return result;
        }

        // Any other label passes an already-completed message to a helper and returns null.
        io.sentry.android.replay.capture.l.i("This coroutine had already completed");
        return null;
    }
}
