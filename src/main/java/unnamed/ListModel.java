/*
 * Holds an expression and three optional item lists as a model that can be hashed and written to
 * JSON. hash adds the class hash, the hash of every item in each non-null list and the
 * expression's hashCode. It then keeps the total in cachedHash, so later calls return it without
 * walking the lists again. writeToJSON hands this object to the serializer held by the built-in
 * parser component.
 */
package unnamed;

import com.yandex.div.data.Hashable;
import com.yandex.div.json.JSONSerializable;
import com.yandex.div.json.expressions.Expression;
import com.yandex.div.serialization.BuiltInParserKt;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class ListModel implements JSONSerializable, Hashable {

    public final List<DivItem> leadingItems;

    public final List<TrailingItem> trailingItems;

    public final List<ExtraItem> extraItems;

    public final Expression expression;

    /**
     * Null until the first hash call and never reset, so changes made to the lists afterward are
     * not reflected in the hash.
     */
    public Integer cachedHash;

    /**
     * Arguments arrive as expression first, then the leading, trailing and extra lists, which
     * differs from the field order.
     */
    public ListModel(
        Expression expression,
        List<DivItem> leading,
        List<TrailingItem> trailing,
        List<ExtraItem> extraItems) {

        this.leadingItems = leading;
        this.trailingItems = trailing;
        this.extraItems = extraItems;
        this.expression = expression;
    }

    @Override
    public int hash() {
        final Integer cachedHash = this.cachedHash;
        if (cachedHash != null) {
            return cachedHash;
        }

        // Example: class hash 10, leading items hashing 1 and 2, no trailing list, extras hashing
        // 4 and an expression hash of 5 give 10+3+0+4+5 = 22; a null list adds 0, and sums wrap on
        // int overflow.
        int result = ReflectionHolder.factory.getOrCreateKotlinClass(ListModel.class).hashCode();
        int sum = 0;
        if (leadingItems != null) {
            Iterator iterator = leadingItems.iterator();
            int result2 = 0;
            while (iterator.hasNext()) {
                result2 += ((DivItem) iterator.next()).hash();
            }
            sum = result2;
        }
        int hash =  result + sum;

        if (trailingItems != null) {
            Iterator iterator1 = trailingItems.iterator();
            int result3 = 0;
            while (iterator1.hasNext()) {
                result3 += ((TrailingItem) iterator1.next()).hash();
            }
            sum = result3;
        } else {
            sum = 0;
        }
        int result4 = hash + sum;

        if (extraItems != null) {
            Iterator iterator1 = extraItems.iterator();
            sum = 0;
            while (iterator1.hasNext()) {
                sum += ((ExtraItem) iterator1.next()).hash();
            }
        } else {
            sum = 0;
        }
        int result5 = result4 + sum;
        // expression has no null check, unlike the lists, so it must be set before hash is called.
        int result6 = result5 + expression.hashCode();

        this.cachedHash = result6;
        return result6;
    }

	@Override
	public JSONObject writeToJSON() {
		return ((ListModelSerializer) BuiltInParserKt.getBuiltInParserComponent().
				G8.getValue()).serialize(BuiltInParserKt.getBuiltInParsingContext(), this);
	}
}
