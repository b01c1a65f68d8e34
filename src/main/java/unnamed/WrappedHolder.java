/*
 * ValueHolder subclass that carries one HeldValue, fixed at construction.
 */
package unnamed;

public final class WrappedHolder extends ValueHolder {
    public final HeldValue wrapped;

    public WrappedHolder(HeldValue wrapped) {
        this.wrapped = wrapped;
    }
}
