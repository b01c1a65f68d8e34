/*
 * Reads the pool size from a system property once, at class load. It falls back to 0x200000 when
 * the property is absent, is not an integer, or cannot be read.
 */
package unnamed;

public abstract class JsonPoolConfig {
    public static final int POOL_SIZE;

    static {
        Object obj;
        try {
            String property = System.getProperty("kotlinx.serialization.json.pool.size");
            if(property != null) {
                obj = PathPrefixChecks.toIntOrNull(property);
            }
            else {
                obj = null;
            }
        } catch (Throwable th) {
            // A failure reading the property, such as a SecurityException, is wrapped so that the
            // default is used.
            obj = new FailureResult(th);
        }
        Integer size = (Integer) (!(obj instanceof FailureResult) ? obj : null);
        POOL_SIZE = size != null ? size.intValue() : 0x200000;
    }
}
