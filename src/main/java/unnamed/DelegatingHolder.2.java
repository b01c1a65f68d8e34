package unnamed;

/**
 * HolderVariant case that carries a HeldItem as its delegate.
 */
public final class DelegatingHolder extends HolderVariant {

    public final HeldItem delegate;

    public DelegatingHolder(HeldItem delegate) {
        this.delegate = delegate;
    }
}
