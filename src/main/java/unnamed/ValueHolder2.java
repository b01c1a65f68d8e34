/*
 * Wraps a single ValueSource in a DivBase subclass, set once at construction.
 */
package unnamed;

public final class ValueHolder2 extends DivBase {

    public final ValueSource source;

    public ValueHolder2(ValueSource value) {
        source = value;
    }
}
