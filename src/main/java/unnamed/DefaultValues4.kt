/*
 * Holds shared parsing defaults: constant expressions for numbers, flags, alignments, wrap mode,
 * orientation and visibility, two drawables, and TypeHelper instances that pair a default enum
 * value with a validator from Validators. Every value is created once, when the object is first
 * accessed, and every reader gets the same instance.
 */
package unnamed

import com.yandex.div.internal.parser.TypeHelper
import com.yandex.div.json.expressions.Expression

object DefaultValues4 {
    /**
     * Expression.constant wraps each value as an expression that always evaluates to that value,
     * whatever the variables hold.
     */
    val defaultResourceKeys: ResourceKeys = ResourceKeys(Expression.constant(100L), Expression.constant(0.6), Expression.constant(AnimationType.FADE), Expression.constant(1.0))
    val defaultDoubleValue: Expression<Double> = Expression.constant(1.0)
    val defaultFlag: Expression<Boolean> = Expression.constant(true)
    val defaultSecondFlag: Expression<Boolean> = Expression.constant(true)
    val defaultHorizontalAlignment: Expression<HorizontalAlignment> = Expression.constant(HorizontalAlignment.START)
    val defaultVerticalAlignment: Expression<VerticalAlignment> = Expression.constant(VerticalAlignment.TOP)
    /**
     * This and the stroke default are built from params whose three arguments are all null.
     */
    val defaultShapeDrawable: ShapeDrawable = ShapeDrawable(ShapeParams(null, null, null))
    val defaultLongValue: Expression<Long> = Expression.constant(0L)
    val defaultWrapMode: Expression<WrapMode> = Expression.constant(WrapMode.NO_WRAP)
    val defaultSecondLongValue: Expression<Long> = Expression.constant(0L)
    val defaultOrientation: Expression<Orientation> = Expression.constant(Orientation.VERTICAL)
    val defaultVisibility: Expression<Visibility> = Expression.constant(Visibility.VISIBLE)
    val defaultStrokeDrawable: StrokeDrawable = StrokeDrawable(StrokeParams(null, null, null))
    /**
     * These two helpers take the first declared enum constant as their default, so reordering
     * ScaleType or UnitType changes it; the helpers below name their defaults explicitly, matching
     * the constant expressions above.
     */
    val scaleTypeHelper: TypeHelper<ScaleType> = TypeHelper.from(ScaleType.values().first(), Validators.scaleType)
    val unitTypeHelper: TypeHelper<UnitType> = TypeHelper.from(UnitType.values().first(), Validators.unitType)
    val horizontalAlignmentHelper: TypeHelper<HorizontalAlignment> = TypeHelper.from(HorizontalAlignment.START, Validators.horizontalAlignment)
    val verticalAlignmentHelper: TypeHelper<VerticalAlignment> = TypeHelper.from(VerticalAlignment.TOP, Validators.verticalAlignment)
    val wrapModeHelper: TypeHelper<WrapMode> = TypeHelper.from(WrapMode.NO_WRAP, Validators.wrapMode)
    val orientationHelper: TypeHelper<Orientation> = TypeHelper.from(Orientation.VERTICAL, Validators.orientation)
    val visibilityHelper: TypeHelper<Visibility> = TypeHelper.from(Visibility.VISIBLE, Validators.visibility)
    /**
     * Six instances that differ only in their constructor argument, 16 through 21.
     */
    val typeHelperDefault16: TypeHelperDefault = TypeHelperDefault(16)
    val typeHelperDefault17: TypeHelperDefault = TypeHelperDefault(17)
    val typeHelperDefault18: TypeHelperDefault = TypeHelperDefault(18)
    val typeHelperDefault19: TypeHelperDefault = TypeHelperDefault(19)
    val typeHelperDefault20: TypeHelperDefault = TypeHelperDefault(20)
    val typeHelperDefault21: TypeHelperDefault = TypeHelperDefault(21)
}
