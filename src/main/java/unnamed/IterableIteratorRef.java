/*
 * A singleton function reference to Iterable.iterator(). It lets code that expects a one-argument
 * function turn any Iterable into its iterator.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class IterableIteratorRef extends FunctionReferenceImpl implements Function1 {
    public static final IterableIteratorRef INSTANCE = new IterableIteratorRef(1, Iterable.class, "iterator",
            "iterator()Ljava/util/Iterator;", 0);

    @Override
    public final Object invoke(Object receiver) {
        // The receiver must be an Iterable, or the cast throws ClassCastException.
        return ((Iterable) receiver).iterator();
    }

    public IterableIteratorRef(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
