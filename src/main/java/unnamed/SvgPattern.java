/*
 * SVG pattern element that holds the pattern's link, unit flags, size, position and transform, and
 * reports its tag name as pattern.
 */
package unnamed;

import android.graphics.Matrix;

public final class SvgPattern extends SvgPaintElement implements SvgPatternContainer {

    // Instance fields
    public String href;
    /**
     * Boxed Booleans, so null means unset, which differs from false.
     */
    public Boolean hasContentUnits;
    public Boolean hasPatternUnits;
    public SvgLength widthLength;
    public SvgLength heightLength;
    public SvgLength xLength;
    public SvgLength yLength;
    public Matrix patternTransform;

    // Method
    @Override
    public final String getTagName() {
        return "pattern";
    }
}
