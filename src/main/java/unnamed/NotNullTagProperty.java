/*
 * The two constructors set $kind, which only toString reads. The stored value serves both as a
 * delegated property that must be set before it is read and as the tag that apply compares against
 * a request's tag.
 */
package unnamed;

import kotlin.reflect.KProperty;

public final class NotNullTagProperty implements RequestPredicate, PropertyDelegate {
    public final int $kind;
    public Object value;

    public NotNullTagProperty() {
        this.$kind = 0;
    }

    public NotNullTagProperty(Object value) {
        this.$kind = 1;
        this.value = value;
    }

    public boolean apply(HttpRequest request) {
        // Compares by identity, so an equal but distinct tag object doesn't match.
        return request.getTag() == value;
    }

    public Object getValue(Object thisRef, KProperty property) {
        property.getClass();

        if (value != null) {
            return value;
        }

        // An unset value is passed to ErrorLog.joinedError; if that call returns, get returns
        // null.
        ErrorLog.joinedError("Property ", property.getName(), " should be initialized before get.");
        return null;
    }

    public void setValue(Object thisRef, KProperty property, Object newValue) {
        property.getClass();
        // A null new value throws, so once set, the value can't go back to null.
        newValue.getClass();
        this.value = newValue;
    }

    public String toString() {
        switch ($kind) {
            case 0: {
                String valueString;
                if (value != null) {
                    valueString = "value=" + value;
                } else {
                    valueString = "value not initialized yet";
                }

                return TextBuilders.finish(new StringBuilder("NotNullProperty("), valueString, ')');
            }
            default:
                return super.toString();
        }
    }
}
