/*
 * SVG textPath element that holds its link, start offset and a text root, and returns that root
 * through the holder interface.
 */
package unnamed;

public final class SvgTextPath extends SvgTextContainer implements SvgTextRootHolder {

    // Instance fields
    public SvgTextRoot textRootNode;
    public String href;
    public SvgLength startOffset;


    @Override
    public final String getTagName() {
        return "textPath";
    }

    @Override
    public final SvgTextRoot getTextRoot() {
        // Returns null until textRootNode has been assigned.
        return textRootNode;
    }
}
