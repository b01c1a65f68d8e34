/*
 * A text node in the SVG tree that holds a raw string and has no text root.
 */
package unnamed;

public final class TextChild extends Node implements SvgTextRootHolder {
    public String text;

    @Override
    public SvgTextRoot getTextRoot() {
        return null;
    }

    @Override
    public String toString() {
        // Wraps the text in single quotes. For example, text "abc" gives TextChild: 'abc'.
        StringBuilder builder = new StringBuilder("TextChild: '");
        return StringBuilderUtils.appendAndBuild(text, "'", builder);
    }
}
