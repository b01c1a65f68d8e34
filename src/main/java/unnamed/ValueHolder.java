/*
 * Wraps one HeldValue as a BaseHolder, set once at construction.
 */
package unnamed;

public final class ValueHolder extends BaseHolder {
    public final HeldValue value;

    public ValueHolder(HeldValue value) {
        this.value = value;
    }
}
