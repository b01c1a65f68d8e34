/*
 * Holds a width, a stroke style, a unit and a scale for a Div size value, all set once in the
 * constructor. isEquivalentTo evaluates the expressions of each side with its own resolver and
 * matches the stroke by the type of its style data. hash caches a sum of the parts' hashes, and
 * writeToJSON goes through the built-in parser component.
 */
package unnamed

import com.yandex.div.data.Hashable
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.expressions.Expression
import com.yandex.div.json.expressions.ExpressionResolver
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

class SizeUnitValue : JSONSerializable, Hashable {

    companion object {
        init {
            Expression.constant(DimensionUnit.DP);
            Expression.constant(1.0);
        }
    }

    val width: Expression<Int>;

    val unitValue: StrokeStyle;

    val alignment: Expression<DimensionUnit>;

    val scale: Expression<Double>;

    private var cachedHash:Int?=null;

    /**
     * Compares with [other], evaluating this side with [resolver] and the other side with [otherResolver].
     */
    fun isEquivalentTo(
       other:SizeUnitValue?,
       resolver:ExpressionResolver,
       otherResolver:ExpressionResolver
    ): Boolean {
        // A null other, or widths that evaluate differently, returns false before the stroke is
        // checked.
        if (other == null || width.evaluate(resolver) != other.width.evaluate(otherResolver)) return false;
        val otherStyle = other.unitValue;
        // This side's stroke subclass decides which style data class is required, and the other
        // side's style is tested against it whatever its own stroke subclass is. For example, a
        // SolidStroke here matches a DashedStroke there whose style is SolidStyleData.
        val styleMatches = when(unitValue) {
            is SolidStroke -> {
                when(otherStyle) {
                    is SolidStroke -> otherStyle.style
                    is DashedStroke -> otherStyle.style
                } is SolidStyleData
            }
            is DashedStroke -> {
                when(otherStyle) {
                    is SolidStroke -> otherStyle.style
                    is DashedStroke -> otherStyle.style
                } is DashedStyleData
            }
        };
        // Alignment and scale are evaluated only when the styles match.
        return styleMatches &&
            alignment.evaluate(resolver) == other.alignment.evaluate(otherResolver) &&
            scale.evaluate(resolver) == other.scale.evaluate(otherResolver);
    }

    /**
     * The stroke adds its own Hashable hash, while the three expressions add their object
     * hashCode, and the cached sum stays valid because every field is a val.
     */
    override fun hash():Int {
        val precomputed=cachedHash;
        if(precomputed!=null) return precomputed;
        var result = SizeUnitValue::class.hashCode();
        result += width.hashCode();
        result += unitValue.hash();
        result += alignment.hashCode();
        result += scale.hashCode();
        cachedHash = result;
        return result;
    }

    /**
     * The JSON layout comes from the parser component's I7 entry.
     */
    override fun writeToJSON():JSONObject
     = builtInParserComponent.I7.value.write(builtInParsingContext, this);

    constructor(width:Expression<Int>,unitValue: StrokeStyle,alignment:Expression<DimensionUnit>,scale:Expression<Double>) {
        this.width = width;
        this.unitValue = unitValue;
        this.alignment = alignment;
        this.scale=scale;
    }
}
