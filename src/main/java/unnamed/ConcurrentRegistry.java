/*
 * Holds one raw-typed ConcurrentHashMap, created eagerly with each instance.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class ConcurrentRegistry {
    public final ConcurrentHashMap cache = new ConcurrentHashMap();
}
