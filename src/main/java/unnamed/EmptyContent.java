/*
 * Body with no content: its length is always 0, and INSTANCE is the shared singleton.
 */
package unnamed;

public final class EmptyContent extends ContentBody {
    public static final EmptyContent INSTANCE = new EmptyContent();

    public EmptyContent() {
    }

    @Override
    public final Long length() {
        return 0L;
    }

    @Override
    public final boolean equals(Object that) {
        // Equality is by type, so every EmptyContent equals INSTANCE; the constant hashCode keeps
        // that consistent.
        return this == that || that instanceof EmptyContent;
    }

    @Override
    public final int hashCode() {
        return 1450860306;
    }

    @Override
    public final String toString() {
        return "EmptyContent";
    }
}
