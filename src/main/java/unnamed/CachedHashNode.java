/*
 * Holds an optional head item, an optional item list and a required expression, and serializes
 * itself through the built-in parser component. hash() adds together the class hash, the head's
 * hash, the sum of the item hashes and the expression's hashCode. It caches the total on the first
 * call.
 */
package unnamed;

import com.yandex.div.data.Hashable;
import com.yandex.div.json.JSONSerializable;
import com.yandex.div.json.expressions.Expression;
import com.yandex.div.serialization.BuiltInParserKt;
import com.yandex.div.serialization.ParsingContext;

import java.util.List;

import org.json.JSONObject;

public final class CachedHashNode implements JSONSerializable, Hashable {
    public Integer cachedHash;
    public final DivItem head;
    public final List items;
    public final Expression expression;

    public CachedHashNode(DivItem head, List list, Expression expression) {
        this.head = head;
        this.items = list;
        this.expression = expression;
    }

    @Override
    public final int hash() {
        // The cache is never cleared, so the head, the list contents and the expression must not
        // change after the first call. A null head or null list contributes 0.
        int headHash;
        Integer cached = this.cachedHash;
        if(cached != null) {
            return cached.intValue();
        }

        int result = Reflection.factory.getOrCreateKotlinClass(CachedHashNode.class).hashCode();
        DivItem item = this.head;
        int itemsHash = 0;
        if(item != null) {
            headHash = item.hash();
        }
        else {
            headHash = 0;
        }

        int withHead = result + headHash;
        List items = this.items;
        if(items != null) {
            for(DivItem entry : (List<DivItem>) items) {
                itemsHash += entry.hash();
            }
        }

        // Example: class hash 10, head 5, items 2 and 3, and expression 7 give 27. Int overflow
        // wraps without error.
        int total = withHead + itemsHash + this.expression.hashCode();
        this.cachedHash = total;
        return total;
    }

    @Override
    public final JSONObject writeToJSON() {
        // The serializer comes from the shared built-in component's lazily created n1 slot, and
        // the built-in parsing context is used.
        CachedHashNodeJsonParser json = (CachedHashNodeJsonParser) BuiltInParserKt.getBuiltInParserComponent().n1.getValue();
        ParsingContext builtInParsingContext = BuiltInParserKt.getBuiltInParsingContext();
        return json.toJson(builtInParsingContext, this);
    }
}
