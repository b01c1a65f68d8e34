/*
 * Builds two shared factories once, at class load. instance is a reflectively created
 * ProtoInstanceFactory, or null if creating it throws; fallback is always a new
 * ThrowingInstanceFactory. Callers of instance must handle null.
 */
package unnamed;

public abstract class Providers {

    public static final InstanceFactory instance;
    public static final ThrowingInstanceFactory fallback;

    static {
        InstanceFactory result = null;
        try {
            result = (InstanceFactory) ProtoInstanceFactory.class
                    .getDeclaredConstructor()
                    .newInstance();
        } catch (Exception ignored) {
            // Stays null when the implementation cannot be instantiated.
        }
        instance = result;
        fallback = new ThrowingInstanceFactory();
    }

}
