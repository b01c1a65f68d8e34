/*
 * Holds shared defaults for layout parsing: constant expressions for animation, alpha, visibility,
 * alignment, content scale and background color, two placeholder drawables, and TypeHelpers
 * pairing an enum value or list with a DivValueConverter check. Every member is built once, when
 * the object is first accessed.
 */
package unnamed

import com.yandex.div.internal.parser.TypeHelper
import com.yandex.div.json.expressions.Expression

object DefaultValues {
    /**
     * Four constants passed in this order to ResourceKeys: 100 as a Long, 0.6, FADE and 1.0.
     */
    val defaultAnimation = ResourceKeys(
        Expression.constant(100L),
        Expression.constant(0.6),
        Expression.constant(AnimationType.FADE),
        Expression.constant(1.0)
    )
    val defaultAlpha = Expression.constant(1.0)
    val defaultVisible = Expression.constant(true)
    val defaultHorizontalAlignment = Expression.constant(HorizontalAlignment.CENTER)
    val defaultVerticalAlignment = Expression.constant(VerticalAlignment.CENTER)
    val defaultBorderPlaceholder = ShapeDrawable(ShapeParams(null, null, null))
    val defaultBackgroundColor = Expression.constant(335544320)
    val defaultHidden = Expression.constant(false)
    val defaultContentScale = Expression.constant(ContentScale2.FILL)
    val defaultVisibility = Expression.constant(VisibilityMode.VISIBLE)
    val defaultFocus = StrokeDrawable(StrokeParams(null, null, null))
    /**
     * The list helpers are built from every member of the enum via values().
     */
    val horizontalTypeHelper = TypeHelper.from(
        ArrayCopier.toList(HorizontalAlignment.values()),
        DivValueConverter.IS_HORIZONTAL_ALIGNMENT_LIST
    )
    val verticalTypeHelper = TypeHelper.from(
        ArrayCopier.toList(VerticalAlignment.values()),
        DivValueConverter.IS_VERTICAL_ALIGNMENT_LIST
    )
    /**
     * The single-value helpers start from the same defaults as the constant expressions above:
     * CENTER, FILL and VISIBLE.
     */
    val horizontalAlignmentHelper = TypeHelper.from(
        HorizontalAlignment.CENTER,
        DivValueConverter.IS_HORIZONTAL_ALIGNMENT
    )
    val verticalAlignmentHelper = TypeHelper.from(
        VerticalAlignment.CENTER,
        DivValueConverter.IS_VERTICAL_ALIGNMENT
    )
    val scaleTypeHelper = TypeHelper.from(
        ContentScale2.FILL,
        DivValueConverter.IS_CONTENT_SCALE
    )
    val visibilityTypeHelper = TypeHelper.from(
        VisibilityMode.VISIBLE,
        DivValueConverter.IS_VISIBILITY_MODE
    )
    val defaultValidator = SizeDefaultsHolder(29)
    val validatorZero = Validator(0)
    val validatorOne = Validator(1)
    val validatorTwo = Validator(2)
}
