/*
 * Holds an image's settings as expressions: alpha, horizontal and vertical pivot, an optional
 * filter list, and three untyped expressions for preload, scale and tint mode. hash() adds the
 * class hash and each field's hash once and keeps the total in _hash. writeToJSON passes the
 * object to the U3 serializer from the built-in parser component.
 */
package unnamed

import com.yandex.div.data.Hashable
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

public class ImageTemplate(
    @JvmField public val alpha: Expression<Double>,
    @JvmField public val pivotX: Expression<HorizontalAlignment>,
    @JvmField public val pivotY: Expression<VerticalAlignment>,
    @JvmField public val filters: List<ImageFilterTemplate>?,
    @JvmField public val preloadRequired: Expression<*>,
    @JvmField public val scale: Expression<*>,
    @JvmField public val tintMode: Expression<*>,
) : JSONSerializable,
    Hashable {
    /**
     * Null until hash() first runs; after that, the first total is returned.
     */
    @JvmField public var _hash: Int? = null

    override fun hash(): Int {
        val hashValue = this._hash
        if (hashValue != null) return hashValue
        var hash = ImageTemplate::class.hashCode()
        hash += alpha.hashCode()
        hash += pivotX.hashCode()
        hash += pivotY.hashCode()
        // A null filter list adds 0; listed filters are summed, so their order does not change the
        // hash.
        var filtersHash = 0
        val filters = this.filters
        if (filters != null) {
            for (filter in filters) {
                filtersHash += filter.hash()
            }
        }
        var hash2 = hash + filtersHash
        hash2 += preloadRequired.hashCode()
        hash2 += scale.hashCode()
        hash2 += tintMode.hashCode()
        this._hash = hash2
        return hash2
    }

    override fun writeToJSON(): JSONObject =
        (builtInParserComponent.U3.value as ImageTemplateSerializer).serialize(
            builtInParsingContext, this,
        )

    public companion object {
        init {
            // Default expressions are built but not kept
            Expression.constant(1.0)
            Expression.constant(HorizontalAlignment.CENTER)
            Expression.constant(VerticalAlignment.CENTER)
            Expression.constant(false)
            Expression.constant(ContentScale.FILL)
        }
    }
}
