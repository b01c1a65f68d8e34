/*
 * A lazily invoked factory that builds one parser component bound to a shared DivTemplateContext,
 * choosing the class by kind. Each invoke returns a new instance. Kinds 0–28 cover ten groups of
 * entity parser, template parser and template resolver. Any kind outside that range yields
 * MergedTemplateResolver with 28.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public final class ComponentFactory extends LambdaBase implements Function0 {
    public final int kind;
    public final DivTemplateContext context;

    public ComponentFactory(DivTemplateContext context, int kind) {
        // super(0) gives the lambda an arity of zero, matching Function0.
        super(0);
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        // Kinds run in threes: entity parser, template parser, then resolver. For example, 0–2
        // form the first group and 3–5 the second. Kinds 27 and 28 open the tenth group, and the
        // default case supplies its resolver.
        int kind = this.kind;
        DivTemplateContext context = this.context;
        switch(kind) {
            case 0: {
                return new FirstEntityParser(context);
            }
            case 1: {
                return new FirstTemplateParser(context);
            }
            case 2: {
                return new FirstTemplateResolver(context);
            }
            case 3: {
                return new SecondEntityParser(context);
            }
            case 4: {
                return new SecondTemplateParser(context);
            }
            case 5: {
                // Groups without a dedicated resolver class share MergedTemplateResolver, told
                // apart by the integer passed, which ranges from 23 to 28.
                return new MergedTemplateResolver(context, 23);
            }
            case 6: {
                return new ThirdEntityParser(context);
            }
            case 7: {
                return new ThirdTemplateParser(context);
            }
            case 8: {
                return new MergedTemplateResolver(context, 24);
            }
            case 9: {
                return new FourthEntityParser(context);
            }
            case 10: {
                return new FourthTemplateParser(context);
            }
            case 11: {
                return new MergedTemplateResolver(context, 25);
            }
            case 12: {
                return new FifthEntityParser(context);
            }
            case 13: {
                return new FifthTemplateParser(context);
            }
            case 14: {
                return new FifthTemplateResolver(context);
            }
            case 15: {
                return new SixthEntityParser(context);
            }
            case 16: {
                return new SixthTemplateParser(context);
            }
            case 17: {
                return new MergedTemplateResolver(context, 26);
            }
            case 18: {
                return new SeventhEntityParser(context);
            }
            case 19: {
                return new SeventhTemplateParser(context);
            }
            case 20: {
                return new SeventhTemplateResolver(context);
            }
            case 21: {
                return new EighthEntityParser(context);
            }
            case 22: {
                return new EighthTemplateParser(context);
            }
            case 23: {
                return new EighthTemplateResolver(context);
            }
            case 24: {
                return new NinthEntityParser(context);
            }
            case 25: {
                return new NinthTemplateParser(context);
            }
            case 26: {
                return new MergedTemplateResolver(context, 27);
            }
            case 27: {
                return new TenthEntityParser(context);
            }
            case 28: {
                return new TenthTemplateParser(context);
            }
            // The default covers kind 29 and any other value outside 0–28, including negatives.
            default: {
                return new MergedTemplateResolver(context, 28);
            }
        }
    }
}
