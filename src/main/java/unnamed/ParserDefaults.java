/*
 * Exposes two shared ExtContext constants, built with 26 and 27.
 */
package unnamed;

public final class ParserDefaults {
    public static final ExtContext firstSize = new ExtContext(26);
    public static final ExtContext secondSize = new ExtContext(27);

    /**
     * Returns a new MaxPosition at Long.MAX_VALUE on every call.
     */
    public static MaxPosition maxPosition() {
        return new MaxPosition(Long.MAX_VALUE);
    }
}
