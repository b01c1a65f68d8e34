/*
 * Predicate that pairs a predicate with a second value and chooses how to test by kind. Kinds 0
 * and 1 pass two predicates and the tested value to Predicate.d and Predicate.b. Kind 2, set by
 * the Class constructor, passes a class, a predicate and the value to IntentSanitizer.Builder.e.
 */
package unnamed;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class IntentPredicate implements Predicate {

    public final int kind;
    public final Predicate predicate;
    public final Object arg;

    /**
     * Accepts any kind. A kind other than 0 or 1 here would make test cast a Predicate to Class
     * and throw ClassCastException.
     */
    public IntentPredicate(Predicate first, Predicate second, int kind) {

        this.kind = kind;
        this.predicate = first;
        this.arg = second;
    }


    public IntentPredicate(Class clazz, Predicate predicate) {
        super();
        // Fixes kind at 2, so test takes the default branch and reads arg as a Class.
        this.kind = 2;
        this.arg = clazz;
        this.predicate = predicate;
    }
    

    @Override
    public final boolean test(Object value) {

        boolean result = false;
        Predicate predicate2;
        switch (this.kind) {
            case 0: 
                Predicate predicate = this.predicate;
                predicate2 = (Predicate) this.arg;
                result = Predicate.d(predicate, predicate2, value);
                break;
            case 1: 
                Predicate predicate1 = this.predicate;
                predicate2 = (Predicate) this.arg;
                result = Predicate.b(predicate1, predicate2, value);
                break;
            default: 
                // Reached by kind 2 and by any other value besides 0 and 1.
                predicate2 = this.predicate;
                Class clazz = (Class) this.arg;
                result = IntentSanitizer.Builder.e(clazz, predicate2, value);
                break;
        }
        return result;
    }
}
