/*
 * Holds a shadow's alpha, duration and repeat count as expressions plus a border, and supports
 * comparing values through resolvers, a cached hash and JSON output. Comparison evaluates each
 * expression against a resolver for each side. Hashing instead combines the expressions' own hash
 * codes and stores the result in hashCache after the first call. Writing to JSON goes through the
 * shared parser component's M6 serializer.
 */
package unnamed

import com.yandex.div.data.Hashable
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.expressions.Expression
import com.yandex.div.json.expressions.ExpressionResolver
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

class DivShadow(
  @JvmField val alpha: Expression<Double>,
  @JvmField val duration: Expression<Long>,
  @JvmField val repeatCount: Expression<Int>,
  @JvmField val border: Border) : JSONSerializable, Hashable {

  /**
   * Each side is evaluated with its own resolver, so two shadows whose expressions differ but
   * resolve to the same numbers count as equal; a null other is never equal.
   */
  fun isEqualTo(other: DivShadow?, resolver: ExpressionResolver, otherResolver: ExpressionResolver): Boolean {
    return if (other == null) {
      false
    } else this.alpha.evaluate(resolver).toDouble() == other.alpha.evaluate(otherResolver).toDouble() && this.duration.evaluate(resolver).toLong() == other.duration.evaluate(otherResolver).toLong() && this.repeatCount.evaluate(resolver).toInt() == other.repeatCount.evaluate(otherResolver).toInt() && this.border.isEqualTo(other.border, resolver, otherResolver)
  }

  override fun hash(): Int {
    val hashCache = this.hashCache
    // A stored value is returned as is; because hashCache is a public var, setting it to null
    // makes the next call recompute.
    if (hashCache != null) return hashCache
    val hash = DivShadow::class.hashCode() + this.alpha.hashCode() + this.duration.hashCode() + this.repeatCount.hashCode() + this.border.hash()
    this.hashCache = hash
    return hash
  }

  // Cached result of hash()
  @JvmField
  var hashCache: Int? = null

  override fun writeToJSON(): JSONObject {
    return builtInParserComponent.M6.value.write(builtInParsingContext, this)
  }

  @Suppress("UNUSED_PARAMETER", "UNUSED_VALUE", "UNUSED_VARIABLE", "LocalVariableName", "VAL_REASSIGNMENT", "NAME_SHADOWING")
  companion object {
    private val ALPHA_DEFAULT_VALUE: Expression<Double> = Expression.constant(0.19)
    private val DURATION_DEFAULT_VALUE: Expression<Long> = Expression.constant(2L)
    private val REPEAT_COUNT_DEFAULT_VALUE: Expression<Int> = Expression.constant(0)
  }
}
