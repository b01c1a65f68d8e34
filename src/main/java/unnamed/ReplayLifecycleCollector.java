/*
 * Turns a subscriber count into start and stop commands for a shared flow, as a three-argument
 * suspend lambda that keeps its progress between suspensions in label and collector. A positive
 * count emits START and ends. A count of zero waits on a zero delay, emits STOP, waits for
 * config.replayExpiration and then emits STOP_AND_RESET_REPLAY_CACHE. When that duration is zero
 * or less, only the reset command is emitted.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function3;
import kotlinx.coroutines.flow.FlowCollector;

public final class ReplayLifecycleCollector extends SuspendLambda implements Function3 {
    /**
     * Resume point: 0 is a fresh start, 1 and 5 follow the final emit, 2 follows the zero delay, 3
     * the STOP emit and 4 the expiration wait.
     */
    public int label;
    public FlowCollector collector;
    public int subscriptionCount;
    public final MaxPosition config;

    public ReplayLifecycleCollector(MaxPosition config, Continuation continuation) {
        super(3, continuation);
        this.config = config;
    }

    @Override
    public final Object invoke(Object flowCollector, Object value, Object continuation) {
        // Each call gets a new instance carrying the collector and count, which then starts at
        // label 0.
        ReplayLifecycleCollector replayLifecycleCollector = new ReplayLifecycleCollector(config, (Continuation) continuation);
        replayLifecycleCollector.collector = (FlowCollector) flowCollector;
        replayLifecycleCollector.subscriptionCount = ((Number) value).intValue();
        return replayLifecycleCollector.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object value) {
        long duration = config.replayExpiration;
        int state = this.label;
        SuspendState coroutineState = SuspendState.COROUTINE_SUSPENDED;
        FlowCollector flowCollector;
        // The labelled blocks resume the state machine after the matching suspension point
        reset: {
            expire: {
                stop: {
                    // Resumed runs rethrow a failure result and jump to the step after their
                    // suspension point.
                    if (state != 0) {
                        if (state == 1) {
                            CoroutineUtils.throwOnFailure(value);
                            return Unit.INSTANCE;
                        }
                        if (state != 2) {
                            if (state == 3) {
                                flowCollector = this.collector;
                                CoroutineUtils.throwOnFailure(value);
                                break stop;
                            }
                            if (state == 4) {
                                flowCollector = this.collector;
                                CoroutineUtils.throwOnFailure(value);
                                break expire;
                            }
                            if (state != 5) {
                                // Any other label is reported and null is returned.
                                io.sentry.android.replay.capture.l.i("call to 'resume' before 'invoke' with coroutine");
                                return null;
                            }
                            CoroutineUtils.throwOnFailure(value);
                            return Unit.INSTANCE;
                        }
                        flowCollector = this.collector;
                        CoroutineUtils.throwOnFailure(value);
                    } else {
                        CoroutineUtils.throwOnFailure(value);
                        flowCollector = this.collector;
                        if (subscriptionCount > 0) {
                            this.label = 1;
                            if (flowCollector.emit(CollectorStartEvent.START, this) == coroutineState) {
                                return coroutineState;
                            }
                            return Unit.INSTANCE;
                        }
                        // The collector is stored before every suspension so the resumed run can
                        // reload it.
                        this.collector = flowCollector;
                        this.label = 2;
                        if (CoroutineUtils.delay(0L, this) == coroutineState) {
                            return coroutineState;
                        }
                    }
                    // With replayExpiration at 0 or below, the STOP emit and the wait are skipped
                    // and control goes straight to the reset emit.
                    if (duration <= 0L) {
                        break reset;
                    }
                    this.collector = flowCollector;
                    this.label = 3;
                    if (flowCollector.emit(CollectorStartEvent.STOP, this) == coroutineState) {
                        return coroutineState;
                    }
                }
                this.collector = flowCollector;
                this.label = 4;
                if (CoroutineUtils.delay(duration, this) == coroutineState) {
                    return coroutineState;
                }
            }
        }
        // The field is cleared before the last emit, which uses the local copy, because no later
        // step reads it.
        this.collector = null;
        this.label = 5;
        if (flowCollector.emit(CollectorStartEvent.STOP_AND_RESET_REPLAY_CACHE, this) == coroutineState) {
            return coroutineState;
        }
        return Unit.INSTANCE;
    }
}
