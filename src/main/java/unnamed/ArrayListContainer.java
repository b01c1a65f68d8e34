/*
 * Holds one mutable, untyped ArrayList that is created with each instance.
 */
package unnamed;

import java.util.ArrayList;

public final class ArrayListContainer {
    public final ArrayList items = new ArrayList<>();
}
