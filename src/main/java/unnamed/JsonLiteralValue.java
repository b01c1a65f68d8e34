/*
 * Holds a JSON literal as its string content and remembers whether it was a string, so that
 * toString can quote it.
 */
package unnamed;

import kotlinx.serialization.descriptors.SerialDescriptor;

public final class JsonLiteralValue extends kotlinx.serialization.json.d {
    public final boolean isString;
    public final SerialDescriptor descriptor;
    public final String content;

    /**
     * Stores obj.toString() as content; a null obj throws NullPointerException at getClass, and a
     * non-null descriptor that is not inline fails the requirement check.
     */
    public JsonLiteralValue(Object obj, boolean z, SerialDescriptor serialDescriptor) {
        super();
        obj.getClass();
        this.isString = z;
        this.descriptor = serialDescriptor;
        this.content = obj.toString();
        if (serialDescriptor != null && !serialDescriptor.isInline()) {
            ErrorUtils.throwIllegalArgument("Failed requirement.");
            throw null;
        }
    }

    @Override // kotlinx.serialization.json.d
    public final String c() {
        return this.content;
    }

    /**
     * Compares isString and content only; descriptor is ignored, so literals that differ only in
     * descriptor are equal.
     */
    @Override // java.lang.Object
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        JsonLiteralValue other = (JsonLiteralValue) object;
        if (!(this.isString == other.isString && KotlinUtils.areEqual(this.content, other.content))) {
            return false;
        }
        return true;
    }

    /**
     * Combines the same two fields as equals, so equal objects have equal hashes; for example,
     * true gives 1231 times 31 plus the content hash.
     */
    @Override // java.lang.Object
    public final int hashCode() {
        int i = Boolean.hashCode(this.isString) * 31;
        return this.content.hashCode() + i;
    }

    /**
     * Strings are quoted through JsonStrings.appendQuoted; other literals print raw, just as c
     * returns them.
     */
    @Override // java.lang.Object
    public final String toString() {
        if (this.isString) {
            StringBuilder sb = new StringBuilder();
            JsonStrings.appendQuoted(this.content, sb);
            return sb.toString();
        }
        return this.content;
    }
}
