/*
 * Template for transition settings with five fields. Alpha, enabled, visible and duration are
 * typed expression fields for double, boolean, boolean and long values, while pivot is an untyped
 * field. Writing to JSON passes the template and the built-in parsing context to a
 * TransitionTemplateSerializer taken from the built-in parser component, so the serializer alone
 * decides the output shape.
 */
package unnamed

import com.yandex.div.internal.template.Field
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.JsonTemplate
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

class TransitionTemplate(alpha: Field<Expression<Double>>, enabled: Field<Expression<Boolean>>, visible: Field<Expression<Boolean>>, pivot: Field<*>, duration: Field<Expression<Long>>) :
    JSONSerializable,
    JsonTemplate<TransitionTemplate> {
    val alpha: Field<Expression<Double>> = alpha
    val enabled: Field<Expression<Boolean>> = enabled
    val visible: Field<Expression<Boolean>> = visible
    /**
     * This is the only field whose type parameter is left open, so nothing here constrains what it
     * holds.
     */
    val pivot: Field<*> = pivot
    val duration: Field<Expression<Long>> = duration

    companion object {
        init {
            Expression.constant(0.8)
            Expression.constant(false)
            Expression.constant(true)
            Expression.constant(1L)
        }
    }

    override fun writeToJSON(): JSONObject {
        // The lazy value is cast to TransitionTemplateSerializer, so a value of another type
        // throws ClassCastException when writeToJSON is called.
        val serializer = builtInParserComponent.m8.value as TransitionTemplateSerializer
        return serializer.serialize(builtInParsingContext, this)
    }
}
