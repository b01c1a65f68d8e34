/*
 * Passes a name straight to NamedBase and adds no members; it is not final, so it can be
 * subclassed.
 */
package unnamed;

public class NamedWrapper extends NamedBase {
    public NamedWrapper(String name) {
        super(name);
    }
}
