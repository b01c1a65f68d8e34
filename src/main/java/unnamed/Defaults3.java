/*
 * Provides DiskBootSetup.MODE_EXT_G as the DEFAULT constant to implementers of ComponentDefaults.
 */
package unnamed;

public interface Defaults3 extends ComponentDefaults {

    final DiskBootSetup DEFAULT = DiskBootSetup.MODE_EXT_G;
}
