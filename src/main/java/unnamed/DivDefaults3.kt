/*
 * Shared default values and enum type helpers kept in a companion and exposed to Java as static
 * fields through @JvmField. Most entries are constant Expressions that return the same value under
 * any resolver. Each TypeHelper pairs a default enum value with a validator set, either
 * EnumValidators or SpanEnumValidators, so the same enum can be checked against different allowed
 * sets. The helpers at the end are FieldValidator instances that differ only in their integer
 * argument.
 */
package unnamed

import android.graphics.Color
import com.yandex.div.internal.parser.TypeHelper
import com.yandex.div.json.expressions.Expression

abstract class DivDefaults3 {

    companion object {
        /**
         * A single ResourceKeys built from four constant expressions: a Long, two Doubles and the
         * FADE animation kind.
         */
        @JvmField
        val defaultTransitionTrigger =
            ResourceKeys(
                Expression.constant(100L),
                Expression.constant(0.6),
                Expression.constant(AnimationKind.FADE),
                Expression.constant(1.0)
            )
        @JvmField
        val defaultDuration: Expression<Double> = Expression.constant(1.0)
        @JvmField
        val defaultVisible: Expression<Boolean> = Expression.constant(true)
        @JvmField
        val defaultStartDelay: Expression<Long> = Expression.constant(12L)
        /**
         * Uses SP, the same default unit as dimensionUnitTypeHelper below.
         */
        @JvmField
        val defaultFontSize: Expression<DimensionUnit> = Expression.constant(DimensionUnit.SP)
        /**
         * Built with all three ShapeParams arguments null, as the stroke helper further down is
         * with StrokeParams.
         */
        @JvmField
        val defaultFontFamilyHelper = ShapeDrawable(ShapeParams(null, null, null))
        @JvmField
        val defaultAlpha: Expression<Double> = Expression.constant(0.0)
        @JvmField
        val defaultIsHidden: Expression<Boolean> = Expression.constant(false)
        @JvmField
        val defaultAlignment: Expression<LineStyle> = Expression.constant(LineStyle.NONE)
        @JvmField
        val defaultAlignmentStart: Expression<HorizontalAlignment> = Expression.constant(HorizontalAlignment.START)
        @JvmField
        val defaultAlignmentTop: Expression<VerticalAlignment> = Expression.constant(VerticalAlignment.TOP)
        @JvmField
        val defaultTextColor: Expression<Int> = Expression.constant(Color.BLACK)
        @JvmField
        val defaultUnderline: Expression<Boolean> = Expression.constant(false)
        @JvmField
        val defaultAlignmentEnd: Expression<TruncateMode> = Expression.constant(TruncateMode.END)
        @JvmField
        val defaultStrike: Expression<LineStyle> = Expression.constant(LineStyle.NONE)
        @JvmField
        val defaultVisibility: Expression<VisibilityMode> = Expression.constant(VisibilityMode.VISIBLE)
        @JvmField
        val defaultAnimatorHelper = StrokeDrawable(StrokeParams(null, null, null))
        /**
         * The default is the first declared enum constant, so reordering HorizontalAlignment
         * changes it. The vertical and font-weight helpers below work the same way.
         */
        @JvmField
        val horizontalAlignmentTypeHelper =
            TypeHelper.from(ArrayUtils.first(HorizontalAlignment.values()), EnumValidators.HORIZONTAL_ALIGNMENT)
        @JvmField
        val verticalAlignmentTypeHelper =
            TypeHelper.from(ArrayUtils.first(VerticalAlignment.values()), EnumValidators.VERTICAL_ALIGNMENT)
        @JvmField
        val dimensionUnitTypeHelper = TypeHelper.from(DimensionUnit.SP, EnumValidators.DIMENSION_UNIT)
        @JvmField
        val fontWeightTypeHelper =
            TypeHelper.from(ArrayUtils.first(FontWeight.values()), EnumValidators.FONT_WEIGHT)
        /**
         * Same default as spanLineStyleTypeHelper, but validated against EnumValidators rather
         * than SpanEnumValidators.
         */
        @JvmField
        val lineStyleTypeHelper = TypeHelper.from(LineStyle.NONE, EnumValidators.LINE_STYLE)
        /**
         * Uses an explicit START default instead of the first declared constant, paired with the
         * span validator set.
         */
        @JvmField
        val startAlignmentTypeHelper =
            TypeHelper.from(HorizontalAlignment.START, SpanEnumValidators.HORIZONTAL_ALIGNMENT)
        @JvmField
        val topAlignmentTypeHelper =
            TypeHelper.from(VerticalAlignment.TOP, SpanEnumValidators.VERTICAL_ALIGNMENT)
        @JvmField
        val truncateModeTypeHelper = TypeHelper.from(TruncateMode.END, SpanEnumValidators.TRUNCATE_MODE)
        @JvmField
        val spanLineStyleTypeHelper = TypeHelper.from(LineStyle.NONE, SpanEnumValidators.LINE_STYLE)
        @JvmField
        val visibilityTypeHelper =
            TypeHelper.from(VisibilityMode.VISIBLE, SpanEnumValidators.VISIBILITY_MODE)
        /**
         * validator19 through validator27 are separate instances built only from their integer
         * argument.
         */
        @JvmField
        val validator19 = FieldValidator(19)
        @JvmField
        val validator20 = FieldValidator(20)
        @JvmField
        val validator21 = FieldValidator(21)
        @JvmField
        val validator22 = FieldValidator(22)
        @JvmField
        val validator23 = FieldValidator(23)
        @JvmField
        val validator24 = FieldValidator(24)
        @JvmField
        val validator25 = FieldValidator(25)
        @JvmField
        val validator26 = FieldValidator(26)
        @JvmField
        val validator27 = FieldValidator(27)
    }
}
