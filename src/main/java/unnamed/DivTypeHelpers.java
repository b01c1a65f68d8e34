/*
 * Builds shared parsing helpers once, in the static initializer: two TypeHelpers over the
 * EasingMode and EasingType values, each paired with its validator, and two DivFieldParser
 * instances created with ids 0 and 1.
 */
package unnamed;

import com.yandex.div.internal.parser.TypeHelper;

public abstract class DivTypeHelpers {
    public static final TypeHelper firstTypeHelper;
    public static final TypeHelper secondTypeHelper;
    public static final DivFieldParser firstParser;
    public static final DivFieldParser secondParser;

    static {
        TypeHelper.Companion companion = TypeHelper.Companion_2;
        firstTypeHelper = companion.from(ArrayCopier.first(EasingMode.values()), ParserFunctions.easingModeValidator);
        secondTypeHelper = companion.from(ArrayCopier.first(EasingType.values()), ParserFunctions.easingTypeValidator);
        firstParser = new DivFieldParser(0);
        secondParser = new DivFieldParser(1);
    }
}
