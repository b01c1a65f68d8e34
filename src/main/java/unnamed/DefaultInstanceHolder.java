/*
 * Shared IndexedVariant with index 0, reached through the single INSTANCE field.
 */
package unnamed;

public final class DefaultInstanceHolder extends IndexedVariant {
    public static final DefaultInstanceHolder INSTANCE = new DefaultInstanceHolder(0);

    public DefaultInstanceHolder(int index) {
        super(index);
    }
}
