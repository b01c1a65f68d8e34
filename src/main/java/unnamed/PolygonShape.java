/*
 * A ShapeElement whose element name is the fixed string "polygon".
 */
package unnamed;

public final class PolygonShape extends ShapeElement {

	@Override
	public final String getElementName() {
		return "polygon";
	}

}
