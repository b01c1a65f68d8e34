/*
 * Holds two list-valued template fields, one for failure actions and one for success actions, and
 * turns them into a JSON object. writeToJSON gets a serializer from the shared built-in parser
 * component. It then writes each field under its own key, and both fields go through the same item
 * writer taken from that serializer's parser holder.
 */
package unnamed;

import com.yandex.div.internal.parser.JsonFieldParser;
import com.yandex.div.internal.template.Field;
import com.yandex.div.json.JSONSerializable;
import com.yandex.div.json.JsonTemplate;
import com.yandex.div.serialization.BuiltInParserKt;
import com.yandex.div.serialization.ParsingContext;

import org.json.JSONObject;

public final class ActionsTemplate implements JSONSerializable, JsonTemplate {
    public final Field onFailActions;
    public final Field onSuccessActions;

    public ActionsTemplate(Field onFailActions, Field onSuccessActions) {
        this.onFailActions = onFailActions;
        this.onSuccessActions = onSuccessActions;
    }

    @Override
    public final JSONObject writeToJSON() {
        // The serializer is read from the shared parser component's lazy slot on every call. Only
        // its parser holder is used here.
        ActionsSerializer value =
                (ActionsSerializer) BuiltInParserKt.getBuiltInParserComponent().T2.getValue();
        ParsingContext builtInParsingContext = BuiltInParserKt.getBuiltInParsingContext();
        value.getClass();

        JSONObject object = new JSONObject();
        LazyValue2 valueHolder = value.parserHolder.l1;
        JsonFieldParser.writeListField(builtInParsingContext, object, "on_fail_actions", this.onFailActions,
                valueHolder);
        JsonFieldParser.writeListField(builtInParsingContext, object, "on_success_actions", this.onSuccessActions,
                valueHolder);
        return object;
    }
}
