/*
 * Holds one untyped Field for each property of a text element template and turns itself into JSON
 * through a serializer taken from the library's built-in parser component. Each constructor
 * argument is exposed as a public JVM field, and writeToJSON hands the whole object to that
 * serializer together with the built-in parsing context. Loading the companion runs an initializer
 * that builds a set of constant expressions and keeps none of them.
 */
package unnamed

import com.yandex.div.internal.template.Field
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.JsonTemplate
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.getBuiltInParserComponent
import com.yandex.div.serialization.getBuiltInParsingContext
import org.json.JSONObject

/**
 * Every property is typed Field<*>, so the compiler ties none of them to a value type and any
 * Field can be passed for any property.
 */
class TextTemplate(
    @JvmField val alpha: Field<*>,
    @JvmField val autoEllipsize: Field<*>,
    @JvmField val color: Field<*>,
    @JvmField val fontFamily: Field<*>,
    @JvmField val fontSize: Field<*>,
    @JvmField val fontSizeUnit: Field<*>,
    @JvmField val fontWeight: Field<*>,
    @JvmField val hintColor: Field<*>,
    @JvmField val hintText: Field<*>,
    @JvmField val isEnabled: Field<*>,
    @JvmField val letterSpacing: Field<*>,
    @JvmField val lineHeight: Field<*>,
    @JvmField val maxLines: Field<*>,
    @JvmField val minHiddenLines: Field<*>,
    @JvmField val ellipsis: Field<*>,
    @JvmField val selectable: Field<*>,
    @JvmField val strike: Field<*>,
    @JvmField val text: Field<*>,
    @JvmField val horizontalAlignment: Field<*>,
    @JvmField val verticalAlignment: Field<*>,
    @JvmField val textColor: Field<*>,
    @JvmField val textGradient: Field<*>,
    @JvmField val tooltips: Field<*>,
    @JvmField val underline: Field<*>,
    @JvmField val visibility: Field<*>,
    @JvmField val width: Field<*>,
    @JvmField val accessibility: Field<*>,
    @JvmField val actions: Field<*>,
    @JvmField val background: Field<*>,
    @JvmField val border: Field<*>,
    @JvmField val captureFocusOnAction: Field<*>,
    @JvmField val doubletapActions: Field<*>,
    @JvmField val extensions: Field<*>,
    @JvmField val focus: Field<*>,
    @JvmField val height: Field<*>,
    @JvmField val id: Field<*>,
    @JvmField val layoutProvider: Field<*>,
    @JvmField val longtapActions: Field<*>,
    @JvmField val margins: Field<*>,
    @JvmField val paddings: Field<*>,
    @JvmField val rowSpan: Field<*>,
    @JvmField val selectedActions: Field<*>,
    @JvmField val tooltipsList: Field<*>,
    @JvmField val transitionTriggers: Field<*>,
    @JvmField val transitionChange: Field<*>,
    @JvmField val transitionIn: Field<*>,
    @JvmField val transitionOut: Field<*>,
    @JvmField val variables: Field<*>,
    @JvmField val visibilityAction: Field<*>,
    @JvmField val visibilityActions: Field<*>,
    @JvmField val columnSpan: Field<*>,
    @JvmField val reuseId: Field<*>,
    @JvmField val fontFeatureSettings: Field<*>,
    @JvmField val ranges: Field<*>,
    @JvmField val selectionColor: Field<*>,
    @JvmField val shadow: Field<*>,
    @JvmField val startIcon: Field<*>,
    @JvmField val endIcon: Field<*>,
    @JvmField val tag: Field<*>
) : JSONSerializable, JsonTemplate<JSONSerializable> {

    // Takes the value of the H4 member of the built-in parser component and casts it to
    // TemplateSerializer2. If that value has another type, the cast throws ClassCastException. The
    // serializer then builds the JSONObject from this template and the built-in parsing context.
    override fun writeToJSON(): JSONObject {
        return (getBuiltInParserComponent().H4.value as TemplateSerializer2)
            .serialize(getBuiltInParsingContext(), this)
    }

    companion object {
        // Constant default expressions; the results are not kept
        init {
            // These calls run once, when the companion is first initialized. Their arguments mix
            // Double, Long, Int, Boolean and enum values; 12L yields a Long expression, while the
            // two bare integer literals yield Int expressions.
            Expression.constant(1.0)
            Expression.constant(InputCapitalization.AUTO)
            Expression.constant(InputEnterKey.DEFAULT)
            Expression.constant(12L)
            Expression.constant(DimensionUnit.SP)
            Expression.constant(1929379840)
            Expression.constant(true)
            Expression.constant(KeyboardType.MULTI_LINE_TEXT)
            Expression.constant(0.0)
            Expression.constant(false)
            Expression.constant(HorizontalAlignment.START)
            Expression.constant(VerticalAlignment.CENTER)
            Expression.constant(-16777216)
            Expression.constant(VisibilityMode.VISIBLE)
        }
    }
}
