/*
 * Holds shared defaults for parsing div values: constant expressions, type helpers that pair a
 * fallback enum value with a validator, and small validators built from integer arguments. All of
 * them are created once, when the object is first accessed.
 */
package unnamed

import com.yandex.div.internal.parser.TypeHelper
import com.yandex.div.json.expressions.Expression

object DivDefaults2 {
    val zeroDouble: Expression<Double> = Expression.constant(0.0)
    val defaultPosition: Expression<DimensionUnit> = Expression.constant(DimensionUnit.SP)
    val zeroLong: Expression<Long> = Expression.constant(0L)
    /**
     * values().first() makes the first declared enum constant the helper's default, so reordering
     * the enum changes the default.
     */
    val positionTypeHelper: TypeHelper<PositionType> = TypeHelper.from(PositionType.values().first(), TypeValidators.positionValidator)
    val unitTypeHelper: TypeHelper<DimensionUnit> = TypeHelper.from(DimensionUnit.SP, TypeValidators.unitValidator)
    val enumTypeHelper: TypeHelper<DurationUnit> = TypeHelper.from(DurationUnit.values().first(), TypeValidators.durationValidator)
    val directionTypeHelper: TypeHelper<DispatcherType> = TypeHelper.from(DispatcherType.values().first(), TypeValidators.directionValidator)
    /**
     * Uses the same enum and default as directionTypeHelper; only the validator differs.
     */
    val modeTypeHelper: TypeHelper<DispatcherType> = TypeHelper.from(DispatcherType.values().first(), TypeValidators.modeValidator)
    val listValidator: ListValidator = ListValidator(29)
    val validatorZero: Validator = Validator(0)
    val validatorOne: Validator = Validator(1)
    val validatorTwo: Validator = Validator(2)
    val validatorThree: Validator = Validator(3)
    val validatorFour: Validator = Validator(4)
}
