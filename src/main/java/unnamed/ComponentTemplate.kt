/*
 * Holds a component template as one Field per property, each left unresolved and star-projected,
 * so this class fixes no value type. writeToJSON passes the whole object, together with
 * builtInParsingContext, to a ComponentTemplateParser taken from builtInParserComponent and
 * returns that parser's output. The companion keeps constant default Expressions for fourteen of
 * the properties.
 */
package unnamed

import com.yandex.div.internal.template.Field
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.JsonTemplate
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

/**
 * The fifty-five Field properties are public and read-only. The class itself reads none of them
 * and only hands itself to the parser when serialized.
 */
class ComponentTemplate(

    val duration: Field<*>,
    val alpha: Field<*>,
    val animationInterpolator: Field<*>,
    val startScale: Field<*>,
    val endScale: Field<*>,
    val active: Field<*>,
    val horizontalAlignment: Field<*>,
    val verticalAlignment: Field<*>,
    val visible: Field<*>,
    val shadowColor: Field<*>,
    val clipped: Field<*>,
    val contentScale: Field<*>,
    val blendMode: Field<*>,
    val visibility: Field<*>,
    val startDelay: Field<*>,
    val endDelay: Field<*>,
    val pivotX: Field<*>,
    val pivotY: Field<*>,
    val width: Field<*>,
    val height: Field<*>,
    val margins: Field<*>,
    val paddings: Field<*>,
    val cornerRadius: Field<*>,
    val borderWidth: Field<*>,
    val borderColor: Field<*>,
    val strokeColor: Field<*>,
    val itemSpacing: Field<*>,
    val maxLines: Field<*>,
    val ellipsis: Field<*>,
    val text: Field<*>,
    val fontSize: Field<*>,
    val fontWeight: Field<*>,
    val letterSpacing: Field<*>,
    val lineHeight: Field<*>,
    val textColor: Field<*>,
    val hintText: Field<*>,
    val hintColor: Field<*>,
    val placeholder: Field<*>,
    val imageUrl: Field<*>,
    val preview: Field<*>,
    val previewColor: Field<*>,
    val tintColor: Field<*>,
    val tintMode: Field<*>,
    val tintOpacity: Field<*>,
    val filters: Field<*>,
    val actions: Field<*>,
    val gravity: Field<*>,
    val orientation: Field<*>,
    val wrap: Field<*>,
    val overlap: Field<*>,
    val weight: Field<*>,
    val reverse: Field<*>,
    val startTime: Field<*>,
    val repeatCount: Field<*>,
    val repeatMode: Field<*>

) : JSONSerializable, JsonTemplate<ComponentTemplate> {
    // The component value is cast to ComponentTemplateParser, and a value of any other type makes
    // this throw ClassCastException instead of returning JSON. Nothing is cached, so each call
    // serializes afresh.
    override fun writeToJSON(): JSONObject = (builtInParserComponent.Y3.value as ComponentTemplateParser).serialize(
        builtInParsingContext,
        this
    )

    // Each default is a constant Expression created once, when the companion is initialized, and
    // shared by every caller. The Long and Int values carry no unit in this code.
    companion object {

        val DURATION_DEFAULT_VALUE: Expression<Long> = Expression.constant(100L)
        val ALPHA_DEFAULT_VALUE: Expression<Double> = Expression.constant(0.6)
        val ANIMATION_INTERPOLATOR_DEFAULT_VALUE: Expression<AnimationType> = Expression.constant(AnimationType.FADE)
        val START_SCALE_DEFAULT_VALUE: Expression<Double> = Expression.constant(1.0)
        val END_SCALE_DEFAULT_VALUE: Expression<Double> = Expression.constant(1.0)
        val ACTIVE_DEFAULT_VALUE: Expression<Boolean> = Expression.constant(true)
        val HORIZONTAL_ALIGNMENT_DEFAULT_VALUE: Expression<ScaleType> = Expression.constant(ScaleType.CENTER)
        val VERTICAL_ALIGNMENT_DEFAULT_VALUE: Expression<UnitType> = Expression.constant(UnitType.CENTER)
        val VISIBLE_DEFAULT_VALUE : Expression<Boolean> = Expression.constant(false)
        val SHADOW_COLOR_DEFAULT_VALUE: Expression<Int> = Expression.constant(335544320)
        val CLIPPED_DEFAULT_VALUE: Expression<Boolean> = Expression.constant(false)
        val CONTENT_SCALE_DEFAULT_VALUE: Expression<ContentScale2> = Expression.constant(ContentScale2.FILL)
        val BLEND_MODE_DEFAULT_VALUE: Expression<BlendMode2> = Expression.constant(BlendMode2.SOURCE_IN)
        val VISIBILITY_DEFAULT_VALUE: Expression<Visibility> = Expression.constant(Visibility.VISIBLE)

    }

}
