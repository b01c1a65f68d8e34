/*
 * Collects shared constant defaults and parser type helpers in one object: a constant scale of
 * 1.0, the VISIBLE mode, shape and stroke values built from specs whose three arguments are all
 * null, and type helpers that each pair a default enum value with a validator.
 */
package unnamed

import com.yandex.div.internal.parser.TypeHelper
import com.yandex.div.json.expressions.Expression

object DefaultsHolder {
    val DEFAULT_SCALE: Expression<Double> =
        Expression.constant(1.0)

    val DEFAULT_SHAPE: ShapeValue =
        ShapeValue(
            ShapeSpec(null, null, null)
        )

    val DEFAULT_VISIBILITY: Expression<VisibilityMode> =
        Expression.constant(VisibilityMode.VISIBLE)

    val DEFAULT_FLOW: StrokeDrawable =
        StrokeDrawable(
            StrokeSpec(null, null, null)
        )

    // Type Helpers

    val TYPE_HELPER_ALIGNMENT =
        TypeHelper.from(
            HorizontalAlignment.values().first(),
            Validators.ALIGNMENT
        )

    /**
     * Same rule as the alignment helper: the default is whichever VerticalAlignment constant is
     * declared first.
     */
    val TYPE_HELPER_STYLE =
        TypeHelper.from(
            VerticalAlignment.values().first(),
            Validators.STYLE
        )

    /**
     * Unlike the two helpers above, this one names VISIBLE explicitly instead of taking the enum's
     * first constant.
     */
    val TYPE_HELPER_VISIBILITY =
        TypeHelper.from(
            VisibilityMode.VISIBLE,
            Validators.VISIBILITY
        )

    // Validators

    val SCALE_VALIDATOR = IndexedValidator(26)
    val STYLE_VALIDATOR = IndexedValidator(27)
    val ALIGNMENT_VALIDATOR = IndexedValidator(28)
    val VISIBILITY_VALIDATOR = IndexedValidator(29)
}
