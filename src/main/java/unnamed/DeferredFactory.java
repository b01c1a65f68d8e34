/*
 * Builds one of the DivTemplateContext's parser or resolver objects on demand, picked by the index
 * fixed at construction. Each invoke creates a new object handed the same owner, so repeated calls
 * return distinct instances.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public final class DeferredFactory extends LambdaBase implements Function0 {

    /**
     * Selects which object invoke builds; it is set once in the constructor.
     */
    public final int index;

    public final DivTemplateContext owner;

    public DeferredFactory(DivTemplateContext owner, int index) {
        super(0);
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        int index = this.index;
        DivTemplateContext owner = this.owner;
        // Indices run in groups of three per ordinal: entity parser, then template parser, then
        // template resolver. So index 7 is 2*3+1 and gives ThirdTemplateParser. Indices 17, 20 and
        // 26 break the pattern with a SharedTemplateResolver given 14, 15 or 16.
        switch (index) {
            case 0:
                return new FirstEntityParser(owner);

            case 1:
                return new FirstTemplateParser(owner);

            case 2:
                return new FirstTemplateResolver(owner);

            case 3:
                return new SecondEntityParser(owner);

            case 4:
                return new SecondTemplateParser(owner);

            case 5:
                return new SecondTemplateResolver(owner);

            case 6:
                return new ThirdEntityParser(owner);

            case 7:
                return new ThirdTemplateParser(owner);

            case 8:
                return new ThirdTemplateResolver(owner);

            case 9:
                return new FourthEntityParser(owner);

            case 10:
                return new FourthTemplateParser(owner);

            case 11:
                return new FourthTemplateResolver(owner);

            case 12:
                return new FifthEntityParser(owner);

            case 13:
                return new FifthTemplateParser(owner);

            case 14:
                return new FifthTemplateResolver(owner);

            case 15:
                return new SixthEntityParser(owner);

            case 16:
                return new SixthTemplateParser(owner);

            case 17:
                return new SharedTemplateResolver(owner, 14);

            case 18:
                return new SeventhEntityParser(owner);

            case 19:
                return new SeventhTemplateParser(owner);

            case 20:
                return new SharedTemplateResolver(owner, 15);

            case 21:
                return new EighthEntityParser(owner);

            case 22:
                return new EighthTemplateParser(owner);

            case 23:
                return new EighthTemplateResolver(owner);

            case 24:
                return new NinthEntityParser(owner);

            case 25:
                return new NinthTemplateParser(owner);

            case 26:
                return new SharedTemplateResolver(owner, 16);

            case 27:
                return new TenthEntityParser(owner);

            case 28:
                return new TenthTemplateParser(owner);
        }
        // Index 29 and any index outside 0 to 28, negatives included, fall through to
        // TenthTemplateResolver.
        return new TenthTemplateResolver(owner);
    }
}
