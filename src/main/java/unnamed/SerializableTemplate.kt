/*
 * Holds seven untyped template fields as immutable values and turns itself into JSON through the
 * F2 serializer of builtInParserComponent. As a JsonTemplate of its own type, it is the
 * template-side counterpart of a parsed object with the same field layout. Loading the class runs
 * the companion initializer, which builds a constant TemplateMode.NONE expression.
 */
package unnamed

import com.yandex.div.internal.template.Field
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.JsonTemplate
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

class SerializableTemplate : JSONSerializable, JsonTemplate<SerializableTemplate> {

    companion object {
        init {
            Expression.constant(TemplateMode.NONE)
        }
    }

    constructor(
        validationResultFieldOne: Field<*>,
        validationResultFieldTwo: Field<*>,
        validationResultFieldThree: Field<*>,
        validationResultFieldFour: Field<*>,
        validationResultFieldFive: Field<*>,
        validationResultFieldSix: Field<*>,
        validationResultFieldSeven: Field<*>

    ) {
        this.validationResultFieldOne = validationResultFieldOne
        this.validationResultFieldTwo = validationResultFieldTwo
        this.validationResultFieldThree = validationResultFieldThree
        this.validationResultFieldFour = validationResultFieldFour
        this.validationResultFieldFive = validationResultFieldFive
        this.validationResultFieldSix = validationResultFieldSix
        this.validationResultFieldSeven = validationResultFieldSeven
    }

    val validationResultFieldOne: Field<*>
    val validationResultFieldTwo: Field<*>
    val validationResultFieldThree: Field<*>
    val validationResultFieldFour: Field<*>
    val validationResultFieldFive: Field<*>
    val validationResultFieldSix: Field<*>
    val validationResultFieldSeven: Field<*>

    override fun writeToJSON(): JSONObject {
        // Serialization is entirely delegated, so which fields are written and under what keys
        // depends on the F2 serializer.
        return builtInParserComponent.F2.value.serialize(builtInParsingContext, this)
    }
}
