/*
 * Factory whose newInstance throws ClassCastException for every argument, null included.
 */
package unnamed;

public final class ThrowingInstanceFactory implements InstanceFactory {
    @Override
    public final Object newInstance(Object obj) {
        throw new ClassCastException();
    }
}
