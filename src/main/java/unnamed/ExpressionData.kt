/*
 * Holds three boolean expressions and a string as immutable values, turns itself into JSON through
 * the x4 serializer of builtInParserComponent, and computes its hash lazily. Because the fields
 * never change after construction, the first hash() result is stored and returned on every later
 * call.
 */
package unnamed

import com.yandex.div.data.Hashable
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.expressions.Expression
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

class ExpressionData : JSONSerializable, Hashable {

    companion object {
        init {
            Expression.constant(false)
        }
    }

    constructor(
        validationResultFieldOne: Expression<Boolean>,
        validationResultFieldTwo: Expression<Boolean>,
        validationResultFieldThree: Expression<Boolean>,
        validationResultFieldFour: String
    ) {
        this.validationResultFieldOne = validationResultFieldOne
        this.validationResultFieldTwo = validationResultFieldTwo
        this.validationResultFieldThree = validationResultFieldThree
        this.validationResultFieldFour = validationResultFieldFour
    }

    val validationResultFieldOne: Expression<Boolean>
    val validationResultFieldTwo: Expression<Boolean>
    val validationResultFieldThree: Expression<Boolean>
    val validationResultFieldFour: String

    override fun writeToJSON(): JSONObject {
        return builtInParserComponent.x4.value.serialize(builtInParsingContext, this)
    }

    /**
     * Null until the first hash() call, then holds the stored value.
     */
    private var cachedHash: Int? = null

    override fun hash(): Int {
        cachedHash?.let { return it }

        // Starts from the class's hashCode and adds each field's hashCode in turn, with Int
        // overflow wrapping. Equal field values therefore give equal hashes across instances,
        // whatever order the sums are taken in.
        return ExpressionData::class.hashCode().let { hash ->
            hash + validationResultFieldOne.hashCode()
        }.let { hash ->
            hash + validationResultFieldTwo.hashCode()
        }.let { hash ->
            hash + validationResultFieldThree.hashCode()
        }.let { hash ->
            hash + validationResultFieldFour.hashCode()
        }.also { cachedHash = it }
    }
}
