/*
 * Supplies a Random read from a RandomHolder created with index 0, null-checked and cast on every
 * call.
 */
package unnamed;

import java.util.Random;

public final class RandomProvider extends RandomBase {
    public final RandomHolder randomHolder = new RandomHolder(0);

    @Override
    public final Random random() {
        Object value = this.randomHolder.get();
        value.getClass();
        return (Random)value;
    }
}
