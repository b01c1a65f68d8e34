/*
 * Holds eleven nullable template fields as public JVM fields and can turn itself into a
 * JSONObject. Serialisation is handed to the serialize call on the built-in parser component's k2
 * value, with the built-in parsing context. The companion keeps constant default expressions for
 * easing and numeric values.
 */
package unnamed

import com.yandex.div.internal.template.Field
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.JsonTemplate
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

class FieldsTemplate2(
    @JvmField
    val firstField: Field<*>?,
    @JvmField
    val secondField: Field<*>?,
    @JvmField
    val thirdField: Field<*>?,
    @JvmField
    val fourthField: Field<*>?,
    @JvmField
    val fifthField: Field<*>?,
    @JvmField
    val sixthField: Field<*>?,
    @JvmField
    val seventhField: Field<*>?,
    @JvmField
    val eighthField: Field<*>?,
    @JvmField
    val ninthField: Field<*>?,
    @JvmField
    val tenthField: Field<*>?,
    @JvmField
    val eleventhField: Field<*>?,
) : JsonTemplate<FieldsTemplate2>, JSONSerializable {
    /**
     * Passes this object and the shared built-in parsing context, so the JSON is built by the
     * library rather than by this class.
     */
    override fun writeToJSON(): JSONObject = builtInParserComponent.k2.value.serialize(builtInParsingContext, this)

    /**
     * Each default is an Expression.constant: NORMAL easing mode, LINEAR easing type, 1L and 0L.
     */
    companion object {
        private val defaultEasingMode: Expression<EasingMode> =
            Expression.constant(EasingMode.NORMAL)

        private val defaultEasingType: Expression<EasingType> =
            Expression.constant(EasingType.LINEAR)

        private val defaultLongOne: Expression<Long> = Expression.constant(1L)

        private val defaultLongZero: Expression<Long> = Expression.constant(0L)
    }
}
