/*
 * Base for flows that wrap an upstream Flow and choose how to collect it by comparing the flow's
 * stored context with the collector's. collect tries two direct paths before falling back to the
 * inherited lk.collect, and g adapts a scope to the same collectInternal that subclasses supply.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public abstract class ContextPreservingFlow extends lk {
    public final Flow upstream;

    public ContextPreservingFlow(int i, af afVar, CoroutineContext coroutineContext, Flow flow) {
        super(coroutineContext, i, afVar);
        this.upstream = flow;
    }

    @Override // unnamed.lk, kotlinx.coroutines.flow.Flow
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        Object collectInternal;
        // The direct paths are tried only when the inherited field c equals -3; any other value
        // goes straight to super.collect.
        if (this.c == -3) {
            CoroutineContext context = continuation.getContext();
            Boolean bool = Boolean.FALSE;
            n8 operation = new n8(4);
            CoroutineContext coroutineContext = this.b;
            // The fold with n8(4) over the stored context b decides how the contexts merge: on
            // false b is simply added to the caller's context with plus, otherwise ud.t merges
            // them.
            CoroutineContext newContext = !((Boolean) coroutineContext.fold(bool, operation)).booleanValue() ? context.plus(coroutineContext) : ud.t(context, coroutineContext, false);
            // When the merge leaves the caller's context as it was, upstream is collected in place
            // with no wrapper or context switch.
            if (t02.k(newContext, context)) {
                collectInternal = collectInternal(flowCollector, continuation);
                if (collectInternal == du.COROUTINE_SUSPENDED) {
                    return collectInternal;
                }
                return Unit.a;
            }
            iz2 key = iz2.k;
            // Same element under this key: collect in the new context without redispatching
            if (t02.k(newContext.get(key), context.get(key))) {
                CoroutineContext collectorContext = continuation.getContext();
                // The collector is wrapped in o20 with the caller's context unless it is already
                // an n23 or an aj2.
                FlowCollector target = !(flowCollector instanceof n23) && !(flowCollector instanceof aj2)
                        ? new o20(flowCollector, collectorContext) : flowCollector;
                c5 block = new c5(this, null, 5);
                collectInternal = nn3.a0(newContext, target, s02.I(newContext), block, continuation);
                if (collectInternal == du.COROUTINE_SUSPENDED) {
                    return collectInternal;
                }
                return Unit.a;
            }
        }
        collectInternal = super.collect(flowCollector, continuation);
        if (collectInternal == du.COROUTINE_SUSPENDED) {
            return collectInternal;
        }
        return Unit.a;
    }

    public abstract Object collectInternal(FlowCollector flowCollector, Continuation continuation);

    @Override // unnamed.lk
    public final Object g(so2 scope, Continuation continuation) {
        Object collectInternal = collectInternal(new n23(scope), continuation);
        return collectInternal == du.COROUTINE_SUSPENDED ? collectInternal : Unit.a;
    }

    @Override
    public final String toString() {
        return this.upstream + " -> " + super.toString();
    }
}
