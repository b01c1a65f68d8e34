/*
 * Holds a single HeldItem as this HolderVariant case, fixed at construction.
 */
package unnamed;

public final class DelegatingHolder2 extends HolderVariant {

    public final HeldItem delegate;

    public DelegatingHolder2(HeldItem delegate) {
        this.delegate = delegate;
    }
}
