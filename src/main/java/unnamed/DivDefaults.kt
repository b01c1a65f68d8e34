/*
 * Holds one shared set of default values in a singleton: constant expressions, drawables built
 * from params whose fields are all null, enum type helpers and numbered validators. Each value is
 * created once, on first access to the object, and is then reused by every caller.
 */
package unnamed

import com.yandex.div.internal.parser.TypeHelper
import com.yandex.div.json.expressions.Expression

/**
 * Default values for div elements.
 */
object DivDefaults {
    /**
     * The hex literal is larger than Int.MAX_VALUE, so Kotlin types it as Long; toInt() keeps the
     * same 32 bits, which gives a negative Int.
     */
    val accentColor: Expression<Int> = Expression.constant(0xFFFFDC60.toInt())
    val lineHeight: Expression<Double> = Expression.constant(1.3)
    val scale: Expression<Double> = Expression.constant(1.0)
    val scaleMode: Expression<ScaleMode> = Expression.constant(ScaleMode.SCALE)
    val shapeDrawable: ShapeDrawable = ShapeDrawable(ShapeParams(null, null, null))
    val shadowColor: Expression<Int> = Expression.constant(0x33919CB5)
    val alpha: Expression<Double> = Expression.constant(0.5)
    val shadowValidator: ShadowDrawable = ShadowDrawable(ShadowParams(null, ShadowParams.DEFAULT_ALPHA, ShadowParams.DEFAULT_BLUR, ShadowParams.DEFAULT_COLOR, null))
    val duration: BorderTemplate = BorderTemplate(Expression.constant(15L))
    val visibility: Expression<Visibility> = Expression.constant(Visibility.VISIBLE)
    val strokeDrawable: StrokeDrawable = StrokeDrawable(StrokeParams(null, null, null))
    /**
     * The default is the first declared enum constant, so reordering ScaleType or UnitType changes
     * it. The lambda accepts only values of that enum's type.
     */
    val scaleTypeHelper: TypeHelper<ScaleType> = TypeHelper.from(ScaleType.values().first()) { it is ScaleType }
    val unitTypeHelper: TypeHelper<UnitType> = TypeHelper.from(UnitType.values().first()) { it is UnitType }
    val scaleTypeHelper2: TypeHelper<ScaleMode> = TypeHelper.from(ScaleMode.SCALE) { it is ScaleMode }
    val visibilityTypeHelper: TypeHelper<Visibility> = TypeHelper.from(Visibility.VISIBLE) { it is Visibility }
    val lineHeightValidator: Validator = Validator(13)
    val durationValidator: Validator = Validator(14)
    val alphaValidator: Validator = Validator(15)
    val sizeValidator: Validator = Validator(16)
    val offsetValidator: Validator = Validator(17)
    val paddingValidator: Validator = Validator(18)
}
