/*
 * Compares Comparable values in ascending order for direction 0 and descending order for any other
 * direction. Two shared instances are kept, and each one's reversed() returns the other.
 */
package unnamed;

import java.util.Comparator;

public final class NaturalOrderComparator implements Comparator {
    public final int $direction;
    public static final NaturalOrderComparator NATURAL_ORDER = new NaturalOrderComparator(0);
    public static final NaturalOrderComparator REVERSE_ORDER = new NaturalOrderComparator(1);

    public NaturalOrderComparator(int direction) {
        this.$direction = direction;
    }

    /**
     * Both arguments are null-checked before comparing. The descending branch swaps receiver and
     * argument, so compare(1, 2) is negative for direction 0 and positive otherwise.
     */
    public final int compare(Object a, Object b) {
        switch (this.$direction) {
            case 0: {
                Comparable<Object> comparableA = (Comparable<Object>) a;
                Comparable<Object> comparableB = (Comparable<Object>) b;
                comparableA.getClass();
                comparableB.getClass();
                return comparableA.compareTo(comparableB);
            }
            default: {
                Comparable<Object> comparableA = (Comparable<Object>) a;
                Comparable<Object> comparableB = (Comparable<Object>) b;
                comparableA.getClass();
                comparableB.getClass();
                return comparableB.compareTo(comparableA);
            }
        }
    }

    /**
     * Returns the shared opposite instance rather than a new wrapper, even when called on a
     * separately built instance.
     */
    public final Comparator reversed() {
        switch (this.$direction) {
            case 0:
                return REVERSE_ORDER;
            default:
                return NATURAL_ORDER;
        }
    }
}
