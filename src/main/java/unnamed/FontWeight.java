/*
 * Four font weights, each paired with its lowercase string in value.
 */
package unnamed;

public enum FontWeight {
    LIGHT("light"),
    MEDIUM("medium"),
    REGULAR("regular"),
    BOLD("bold");

    public final String value;

    FontWeight(String value) {
        this.value = value;
    }
}
