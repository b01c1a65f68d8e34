/*
 * Holds a parsed action container: an optional item list, a required id, a sequence list, optional
 * condition, trigger and effect lists, a mode expression and an extras list. All values are set
 * once in the constructor. hash() sums per-field hashes on its first call and caches the total in
 * cachedHash. writeToJSON hands the object to a serializer taken from the built-in parser
 * component.
 */
package unnamed;

import com.yandex.div.data.Hashable;
import com.yandex.div.json.JSONSerializable;
import com.yandex.div.json.expressions.Expression;
import com.yandex.div.serialization.BuiltInParserKt;
import java.util.Iterator;
import java.util.List;
import org.json.JSONObject;

public final class ActionContainer implements JSONSerializable, Hashable {

    public static final ActionContainerCompanion Companion = new ActionContainerCompanion();

    /**
     * Null until the first hash() call stores the total; later calls return it unchanged.
     */
    public Integer cachedHash;

    public final List items;

    public final String id;

    public final List sequences;

    public final List conditions;

    public final Expression mode;

    public final List triggers;

    public final List effects;

    public final List extras;

    static {
        // Builds a constant mode expression of SelectorMode.NONE when the class loads; the result
        // is not stored.
        Expression.Companion.constant$default(Expression.Companion, SelectorMode.NONE, null, 2, null);
    }

    public ActionContainer(List list, String id, List sequences, List list2, Expression mode, List list3, List list4, List extras) {
        this.items = list;
        this.id = id;
        this.sequences = sequences;
        this.conditions = list2;
        this.mode = mode;
        this.triggers = list3;
        this.effects = list4;
        this.extras = extras;
    }

    @Override
    public int hash() {
        Integer num = this.cachedHash;
        if (num != null) {
            return num.intValue();
        }
        // Starts the sum from the hash of the Kotlin class object, then adds each field's part;
        // int addition wraps on overflow.
        int iHashCode = ReflectionHolder.factory.getOrCreateKotlinClass(ActionContainer.class).hashCode();
        List list = this.items;
        // Item hashes are summed, so order does not matter: lists [a, b] and [b, a] add the same
        // value. A null items list adds 0.
        int iHash = 0;
        if (list != null) {
            Iterator it = list.iterator();
            int iHash2 = 0;
            while (it.hasNext()) {
                iHash2 += ((ActionItem) it.next()).hash();
            }
            iHash = iHash2;
        }
        int iHash3 = iHashCode + iHash + this.id.hashCode();
        // id, sequences and mode are used without null checks, so they must be non-null when
        // hash() runs.
        Iterator it2 = this.sequences.iterator();
        int iHash4 = 0;
        while (it2.hasNext()) {
            iHash4 += ((ActionSequence) it2.next()).hash();
        }
        int iHashCode2 = iHash3 + iHash4 + this.mode.hashCode();
        // A null conditions, triggers or effects list adds 0, as items does; extras does not enter
        // the sum.
        List list3 = this.conditions;
        int iHash6 = 0;
        if (list3 != null) {
            int iHash7 = 0;
            for (Object templateEntity : list3) {
                iHash7 += ((TemplateEntity) templateEntity).hash();
            }
            iHash6 = iHash7;
        }
        int i = iHashCode2 + iHash6;
        List list4 = this.triggers;
        int iHash8 = 0;
        if (list4 != null) {
            int iHash9 = 0;
            for (Object conditionTrigger : list4) {
                iHash9 += ((ConditionTrigger) conditionTrigger).hash();
            }
            iHash8 = iHash9;
        }
        int i2 = i + iHash8;
        List list5 = this.effects;
        int iHash10 = 0;
        if (list5 != null) {
            int iHash11 = 0;
            for (Object actionable : list5) {
                iHash11 += ((Actionable) actionable).hash();
            }
            iHash10 = iHash11;
        }
        int i3 = i2 + iHash10;
        this.cachedHash = Integer.valueOf(i3);
        return i3;
    }

    @Override
    public JSONObject writeToJSON() {
        return ((ActionContainerSerializer) BuiltInParserKt.getBuiltInParserComponent().E2.getValue()).serialize(BuiltInParserKt.getBuiltInParsingContext(), this);
    }
}
