/*
 * A function reference that registers a select clause on a job's await. If the job is still
 * active, it starts the job and attaches a completion handler. Otherwise it stores the job's final
 * value on the clause at once.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class SelectOnAwaitFunction extends FunctionReferenceBase implements Function3 {
    public static final SelectOnAwaitFunction INSTANCE = new SelectOnAwaitFunction(3, CancellableJob.class, "onAwaitInternalRegFunc",
            "onAwaitInternalRegFunc(Lkotlinx/coroutines/selects/SelectInstance;Ljava/lang/Object;)V", 0);

    @Override
    public final Object invoke(Object job, Object select, Object param) {
        Object state;
        CancellableJob owner = (CancellableJob) job;
        SelectClause clause = (SelectClause) select;
        // startInternal returns a negative value when the state changed concurrently, and the loop
        // then re-reads the state and decides again.
        while(true) {
            state = owner.getState();
            if(state instanceof JobHandle) {
                if(owner.startInternal(state) >= 0) {
                    // The completion handler's handle is kept on the clause so it can be disposed
                    // later.
                    clause.disposable = CoroutineResultKt.invokeOnCompletion(owner, true, new SelectOnAwaitHandler(owner, clause));
                    break;
                }
                else {
                    continue;
                }
            }

            // A failed state is stored whole so the failure can be rethrown. Any other state is
            // unboxed to its plain value.
            clause.result = !(state instanceof FailedState) ? StateBoxes.unboxState(state) : state;
            break;
        }

        return Unit.INSTANCE;
    }

    public SelectOnAwaitFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
