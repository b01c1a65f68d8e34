/*
 * Supplies the single property name "version" through getNames.
 */
package unnamed;

public final class VersionNames extends NamedProperties {
    public static final String[] NAMES = {"version"};

    @Override
    public final String[] getNames() {
        return NAMES;
    }
}
