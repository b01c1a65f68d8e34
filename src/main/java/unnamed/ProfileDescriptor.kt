/*
 * Holds a profile description as six Div expressions plus a ProfileKind, all set once in the
 * constructor. isEquivalentTo compares two descriptors by evaluating each side's expressions with
 * its own resolver. hash adds up the hashCodes of the expression objects themselves, not their
 * values, and keeps the sum after the first call. writeToJSON passes the object to the built-in
 * parser component.
 */
package unnamed

import com.yandex.div.data.Hashable
import com.yandex.div.json.JSONSerializable
import com.yandex.div.json.expressions.Expression
import com.yandex.div.json.expressions.ExpressionResolver
import com.yandex.div.serialization.builtInParserComponent
import com.yandex.div.serialization.builtInParsingContext
import org.json.JSONObject

class ProfileDescriptor:JSONSerializable, Hashable {

    companion object {
        init {
            Expression.constant(ProfileMode.DEFAULT);
            Expression.constant(false);
        }
    }

    val nameExpr: Expression<String>?;

    val labelExpr: Expression<String>?;

    val enabledExpr: Expression<Boolean>?;

    val modeExpr: Expression<ProfileMode>;

    val visibleExpr:Expression<Boolean>;

    val tagExpr:Expression<String>?;

    val kind: ProfileKind;

    private var cachedHash:Int?=null;

    /**
     * A null other gives false. Two nullable expressions count as equal when both are absent.
     * Checking stops at the first field that differs, so the later expressions are not evaluated
     * after that.
     */
    fun isEquivalentTo(
        other:ProfileDescriptor?,
        resolver:ExpressionResolver,
        otherResolver:ExpressionResolver
    ) = other!=null && {
        nameExpr?.evaluate(resolver)
    }.invoke() == other.nameExpr?.evaluate(otherResolver) &&
    { labelExpr?.evaluate(resolver) }.invoke() == {
        other.labelExpr?.evaluate(otherResolver) }.invoke() &&
    { enabledExpr?.evaluate(resolver) }.invoke() == {
        other.enabledExpr?.evaluate(otherResolver) }.invoke() &&
    modeExpr.evaluate(resolver) == other.modeExpr.evaluate(otherResolver) &&
    visibleExpr.evaluate(resolver) == other.visibleExpr.evaluate(otherResolver) &&
    { tagExpr?.evaluate(resolver) }.invoke() == {
        other.tagExpr?.evaluate(otherResolver) }.invoke() &&
    kind == other.kind;

    /**
     * Since every field is a val, the sum stored on the first call stays valid for the object's
     * lifetime.
     */
    override fun hash():Int {
        val precomputed=cachedHash;
        if(precomputed!=null) return precomputed;
        // The terms are simply added, so their order doesn't matter, and Int overflow just wraps
        // around. Each absent optional expression adds 0.
        var result = ProfileDescriptor::class.hashCode();
        result +=(nameExpr?.hashCode()?:0);
        result += (labelExpr?.hashCode()?:0);
        result += (enabledExpr?.hashCode()?:0);
        result += modeExpr.hashCode();
        result += visibleExpr.hashCode();
        result += (tagExpr?.hashCode()?:0);
        result += kind.hashCode();
        cachedHash = result;
        return result;
    }

    /**
     * The JSON layout comes from the parser component's H entry, not from this class.
     */
    override fun writeToJSON():JSONObject
            = builtInParserComponent.H.value.write(builtInParsingContext, this);


    constructor(
        nameExpr: Expression<String>?,
        labelExpr: Expression<String>?,
        enabledExpr: Expression<Boolean>?,
        modeExpr: Expression<ProfileMode>,
        visibleExpr: Expression<Boolean>,
        tagExpr: Expression<String>?,
        kind: ProfileKind
    ) {
        this.nameExpr = nameExpr;
        this.labelExpr = labelExpr;
        this.enabledExpr = enabledExpr;
        this.modeExpr=modeExpr;
        this.visibleExpr=visibleExpr;
        this.tagExpr=tagExpr;
        this.kind=kind;
    }
}
