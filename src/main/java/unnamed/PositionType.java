/*
 * Four position options, each paired with a lowercase string label.
 */
package unnamed;

public enum PositionType {
    NONE("none"),
    START("start"),
    END("end"),
    MIDDLE("middle");

    public final String value;

    PositionType(String label) {
        this.value = label;
    }
}
