/*
 * Collects shared constants for content alignment. Its default expressions are alpha 1.0, centred
 * horizontal and vertical alignment, no clipping and FILL scaling. Its TypeHelpers pair each
 * enum's fallback value with its validator from Validators.
 */
package unnamed

import com.yandex.div.internal.parser.TypeHelper
import com.yandex.div.json.expressions.Expression

object ContentAlignmentDefaults {
    @JvmField
    val defaultAlpha = Expression.constant(1.0)
    @JvmField
    val defaultHorizontalAlignment: Expression<HorizontalAlignment> = Expression.constant(HorizontalAlignment.CENTER)
    @JvmField
    val defaultVerticalAlignment: Expression<VerticalAlignment> = Expression.constant(VerticalAlignment.CENTER)
    @JvmField
    val defaultClip: Expression<Boolean> = Expression.constant(false)
    @JvmField
    val defaultContentScale: Expression<ContentScale2> = Expression.constant(ContentScale2.FILL)
    /**
     * The fallback given to TypeHelper.from matches the default expression above, so parsing and
     * defaults both use CENTER.
     */
    @JvmField
    val horizontalAlignmentType: TypeHelper<HorizontalAlignment> = TypeHelper.from(HorizontalAlignment.CENTER, Validators.isHorizontalAlignment)
    @JvmField
    val verticalAlignmentType: TypeHelper<VerticalAlignment> = TypeHelper.from(VerticalAlignment.CENTER, Validators.isVerticalAlignment)
    @JvmField
    val contentScaleType: TypeHelper<ContentScale2> = TypeHelper.from(ContentScale2.FILL, Validators.isContentScale)
    @JvmField
    val presetFactory = Validator(8)
}
