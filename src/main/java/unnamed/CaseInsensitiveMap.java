/*
 * Map from String keys to non-null values. Every key is wrapped in CaseInsensitiveKey before it
 * reaches the backing LinkedHashMap, so key matching follows that class's equality, and insertion
 * order is kept. get, containsKey, put, putAll and remove all wrap keys the same way. The entry
 * and key views wrap the backing views in MappingSetView with two IndexedDispatchFunction
 * instances each.
 */
package unnamed;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class CaseInsensitiveMap implements Map, MutableMapMarker {
    public final LinkedHashMap delegate;

    public CaseInsensitiveMap() {
        this.delegate = new LinkedHashMap();
    }

    public final void clear() {
        this.delegate.clear();
    }

    public final boolean containsKey(Object key) {
        // put casts every key to String, so a non-string key can never be stored and is reported
        // absent without being wrapped.
        if (!(key instanceof String))
            return false;

        CaseInsensitiveKey wrappedKey = new CaseInsensitiveKey((String)key);
        return this.delegate.containsKey(wrappedKey);
    }

    public final boolean containsValue(Object value) {
        // put throws on a null value, so no entry can hold null and the check can answer false at
        // once.
        if (value == null)
            return false;

        return this.delegate.containsValue(value);
    }

    public final Set entrySet() {
        return (Set)(new MappingSetView(
                this.delegate.entrySet(),
                new IndexedDispatchFunction(11),
                new IndexedDispatchFunction(12)));
    }

    public final boolean equals(Object other) {
        // Only the backing maps are compared, so an ordinary Map with the same content never
        // equals this one.
        if (other == null || !(other instanceof CaseInsensitiveMap))
            return false;

        CaseInsensitiveMap otherMap = (CaseInsensitiveMap)other;
        return KotlinUtils.areEqual(otherMap.delegate, this.delegate);
    }

    public final Object get(Object key) {
        if (!(key instanceof String))
            return null;

        CaseInsensitiveKey wrappedKey = new CaseInsensitiveKey((String)key);
        return this.delegate.get(wrappedKey);
    }

    public final int hashCode() {
        return this.delegate.hashCode();
    }

    public final boolean isEmpty() {
        return this.delegate.isEmpty();
    }

    public final Set keySet() {
        return (Set)(new MappingSetView(
                this.delegate.keySet(),
                new IndexedDispatchFunction(13),
                new IndexedDispatchFunction(14)));
    }

    public final Object put(Object key, Object value) {
        String keyStr = (String)key;
        // Both getClass calls throw NullPointerException on a null key or value before anything is
        // stored.
        keyStr.getClass();
        value.getClass();
        CaseInsensitiveKey wrappedKey = new CaseInsensitiveKey(keyStr);
        return this.delegate.put(wrappedKey, value);
    }

    public final void putAll(Map from) {
        from.getClass();

        Set entrySet = from.entrySet();
        // Entries are inserted one at a time. A null key or value partway through throws after the
        // earlier entries have already been added.
        for (Object entry : entrySet) {
            String key = (String)((Map.Entry)entry).getKey();
            Object value = ((Map.Entry)entry).getValue();
            key.getClass();
            value.getClass();
            CaseInsensitiveKey wrappedKey = new CaseInsensitiveKey(key);
            this.delegate.put(wrappedKey, value);
        }
    }

    public final Object remove(Object key) {
        if (!(key instanceof String))
            return null;

        CaseInsensitiveKey wrappedKey = new CaseInsensitiveKey((String)key);
        return this.delegate.remove(wrappedKey);
    }

    public final int size() {
        return this.delegate.size();
    }

    public final Collection values() {
        // Values are returned straight from the backing map, with no wrapping.
        return this.delegate.values();
    }
}
