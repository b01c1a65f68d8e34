/*
 * Template form of DivTransitionHolder, with eleven untyped Field slots that match the holder's
 * eleven constructor properties in count. It serializes through the built-in parser component with
 * the built-in parsing context.
 */
package unnamed

import com.yandex.div.internal.template.Field
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.JsonTemplate
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext

import org.json.JSONObject

class DivFieldTemplates(
    val fieldOne: Field<*>,
    val fieldTwo: Field<*>,
    val fieldThree: Field<*>,
    val fieldFour: Field<*>,
    val fieldFive: Field<*>,
    val fieldSix: Field<*>,
    val fieldSeven: Field<*>,
    val fieldEight: Field<*>,
    val fieldNine: Field<*>,
    val fieldTen: Field<*>,
    val fieldEleven: Field<*>
) : JSONSerializable, JsonTemplate<DivTransitionHolder> {

    override fun writeToJSON(): JSONObject {
        return builtInParserComponent.W8.value.serialize(
            builtInParsingContext,
            this
        )
    }

    companion object {

        /**
         * These defaults equal DivTransitionHolder's DEFAULT_END_ALPHA (true) and DEFAULT_DURATION
         * (5000), keeping template and holder defaults in step.
         */
        val DEFAULT_IS_ENABLED: Expression<Boolean> =
            Expression.constant(true)

        val DEFAULT_DURATION: Expression<Long> =
            Expression.constant(5000L)

    }
}
