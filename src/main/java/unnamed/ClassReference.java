/*
 * Wraps a Java Class so it can serve as a class container without reflection support. Equality and
 * hash code follow the wrapped Class, and toString tags it as lacking reflection. Asking for
 * members always throws ReflectionUnavailableError.
 */
package unnamed;

import java.util.Collection;

public final class ClassReference implements ClassContainer {
    public final Class jClass;

    public ClassReference(Class cls) {
        this.jClass = cls;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof ClassReference) {
            return KotlinHelpers.areEqual(this.jClass, ((ClassReference) obj).jClass);
        }
        return false;
    }

    @Override
    public final Class getJClass() {
        return this.jClass;
    }

    @Override
    public final Collection getMembers() {
        throw new ReflectionUnavailableError();
    }

    @Override
    public final int hashCode() {
        return this.jClass.hashCode();
    }

    @Override
    public final String toString() {
        return this.jClass.toString() + " (Kotlin reflection is not available)";
    }
}
