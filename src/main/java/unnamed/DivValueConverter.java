/*
 * Provides thirty one-argument functions in a single class, each a preallocated static instance
 * whose kind picks one branch of invoke. The branches fall into three groups: type tests that
 * return a Boolean, string lookups that return an enum constant or null, and readers that take an
 * enum constant and return its b field. Each of the enum types pj0, sl0, bm0, cm0, dm0 and em0 has
 * one branch that produces it from a string and one that reads b from it.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class DivValueConverter extends c72 implements Function1 {
    /**
     * Fixed at construction and read on every invoke; the static instances cover 0 through 29, and
     * any value outside that range is handled like 29.
     */
    public final int kind;
    /**
     * Shared instances: j has kind 0 and each later field counts up by one, ending with M at 29;
     * all of them pass 1 to the c72 constructor.
     */
    public static final DivValueConverter j = new DivValueConverter(1, 0);
    public static final DivValueConverter k = new DivValueConverter(1, 1);
    public static final DivValueConverter l = new DivValueConverter(1, 2);
    public static final DivValueConverter m = new DivValueConverter(1, 3);
    public static final DivValueConverter n = new DivValueConverter(1, 4);
    public static final DivValueConverter o = new DivValueConverter(1, 5);
    public static final DivValueConverter p = new DivValueConverter(1, 6);
    public static final DivValueConverter q = new DivValueConverter(1, 7);
    public static final DivValueConverter r = new DivValueConverter(1, 8);
    public static final DivValueConverter s = new DivValueConverter(1, 9);
    public static final DivValueConverter t = new DivValueConverter(1, 10);
    public static final DivValueConverter u = new DivValueConverter(1, 11);
    public static final DivValueConverter v = new DivValueConverter(1, 12);
    public static final DivValueConverter w = new DivValueConverter(1, 13);
    public static final DivValueConverter x = new DivValueConverter(1, 14);
    public static final DivValueConverter y = new DivValueConverter(1, 15);
    public static final DivValueConverter z = new DivValueConverter(1, 16);
    public static final DivValueConverter A = new DivValueConverter(1, 17);
    public static final DivValueConverter B = new DivValueConverter(1, 18);
    public static final DivValueConverter C = new DivValueConverter(1, 19);
    public static final DivValueConverter D = new DivValueConverter(1, 20);
    public static final DivValueConverter E = new DivValueConverter(1, 21);
    public static final DivValueConverter F = new DivValueConverter(1, 22);
    public static final DivValueConverter G = new DivValueConverter(1, 23);
    public static final DivValueConverter H = new DivValueConverter(1, 24);
    public static final DivValueConverter I = new DivValueConverter(1, 25);
    public static final DivValueConverter J = new DivValueConverter(1, 26);
    public static final DivValueConverter K = new DivValueConverter(1, 27);
    public static final DivValueConverter L = new DivValueConverter(1, 28);
    public static final DivValueConverter M = new DivValueConverter(1, 29);

    /**
     * arity goes to c72 and kind stays in this class; a new instance built with an existing kind
     * behaves the same as the static one.
     */
    public DivValueConverter(int arity, int kind) {
        super(arity);
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int i = this.kind;
        // result starts as null, so a lookup branch that matches none of its literals returns null
        // rather than throwing.
        Enum result = null;
        // A type-test branch returns Boolean false for null input, since instanceof is false for
        // null; several kinds test the same type, such as 0, 1 and 5 for p01.
        switch (i) {
            case 0:
                return Boolean.valueOf(obj instanceof p01);
            case 1:
                return Boolean.valueOf(obj instanceof p01);
            case 2:
                // The input is compared with t02.k against each literal in turn and the first
                // match wins; for example "number" fails against "string" and "integer" and yields
                // pj0.NUMBER, while "text" matches none of the nine and returns null. Non-String
                // input throws ClassCastException at the cast.
                String it = (String) obj;
                pj0 stringType = pj0.STRING;
                if (t02.k(it, "string")) {
                    result = stringType;
                } else {
                    pj0 integerType = pj0.INTEGER;
                    if (t02.k(it, "integer")) {
                        result = integerType;
                    } else {
                        pj0 numberType = pj0.NUMBER;
                        if (t02.k(it, "number")) {
                            result = numberType;
                        } else {
                            pj0 booleanType = pj0.BOOLEAN;
                            if (t02.k(it, "boolean")) {
                                result = booleanType;
                            } else {
                                pj0 datetimeType = pj0.DATETIME;
                                if (t02.k(it, "datetime")) {
                                    result = datetimeType;
                                } else {
                                    pj0 colorType = pj0.COLOR;
                                    if (t02.k(it, "color")) {
                                        result = colorType;
                                    } else {
                                        pj0 urlType = pj0.URL;
                                        if (t02.k(it, "url")) {
                                            result = urlType;
                                        } else {
                                            pj0 dictType = pj0.DICT;
                                            if (t02.k(it, "dict")) {
                                                result = dictType;
                                            } else {
                                                pj0 arrayType = pj0.ARRAY;
                                                if (t02.k(it, "array")) {
                                                    result = arrayType;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return result;
            case 3:
                // Reverse of case 2 for pj0: the input must be a pj0 constant, and null throws
                // NullPointerException when b is read.
                return ((pj0) obj).b;
            case 4:
                return Boolean.valueOf(obj instanceof ec0);
            case 5:
                return Boolean.valueOf(obj instanceof p01);
            case 6:
                // Same pattern as case 2 over four sl0 literals; "bold" is tested last, so it is
                // reached only after three failed comparisons.
                String it2 = (String) obj;
                sl0 light = sl0.LIGHT;
                if (t02.k(it2, "light")) {
                    result = light;
                } else {
                    sl0 medium = sl0.MEDIUM;
                    if (t02.k(it2, "medium")) {
                        result = medium;
                    } else {
                        sl0 regular = sl0.REGULAR;
                        if (t02.k(it2, "regular")) {
                            result = regular;
                        } else {
                            sl0 bold = sl0.BOLD;
                            if (t02.k(it2, "bold")) {
                                result = bold;
                            }
                        }
                    }
                }
                return result;
            case 7:
                // Cases 7, 9, 11, 13 and 15 each read b from the enum type produced by the case
                // before them, with the same null rule as case 3.
                return ((sl0) obj).b;
            case 8:
                // Three bm0 literals; for example "center" fails against "start" and returns
                // bm0.CENTER.
                String it3 = (String) obj;
                bm0 start = bm0.START;
                if (t02.k(it3, "start")) {
                    result = start;
                } else {
                    bm0 center = bm0.CENTER;
                    if (t02.k(it3, "center")) {
                        result = center;
                    } else {
                        bm0 end = bm0.END;
                        if (t02.k(it3, "end")) {
                            result = end;
                        }
                    }
                }
                return result;
            case 9:
                return ((bm0) obj).b;
            case 10:
                // Cases 10, 12 and 14 each test two literals, for cm0, dm0 and em0 in that order,
                // and return null for anything else.
                String it4 = (String) obj;
                cm0 horizontal = cm0.HORIZONTAL;
                if (t02.k(it4, "horizontal")) {
                    result = horizontal;
                } else {
                    cm0 vertical = cm0.VERTICAL;
                    if (t02.k(it4, "vertical")) {
                        result = vertical;
                    }
                }
                return result;
            case 11:
                return ((cm0) obj).b;
            case 12:
                String it5 = (String) obj;
                dm0 paging = dm0.PAGING;
                if (t02.k(it5, "paging")) {
                    result = paging;
                } else {
                    dm0 defaultMode = dm0.DEFAULT;
                    if (t02.k(it5, "default")) {
                        result = defaultMode;
                    }
                }
                return result;
            case 13:
                return ((dm0) obj).b;
            case 14:
                String it6 = (String) obj;
                em0 none = em0.NONE;
                if (t02.k(it6, "none")) {
                    result = none;
                } else {
                    em0 auto = em0.AUTO;
                    if (t02.k(it6, "auto")) {
                        result = auto;
                    }
                }
                return result;
            case 15:
                return ((em0) obj).b;
            case 16:
                // From 16 on every branch is a type test; yb0 is tested by kinds 16, 23, 25 and
                // the default, zb0 by 17, 24 and 26, and oc1 by 22 and 28.
                return Boolean.valueOf(obj instanceof yb0);
            case 17:
                return Boolean.valueOf(obj instanceof zb0);
            case 18:
                // Kinds 18 to 21 test for the enum types that the lookup branches return: bm0,
                // cm0, em0 and dm0.
                return Boolean.valueOf(obj instanceof bm0);
            case 19:
                return Boolean.valueOf(obj instanceof cm0);
            case 20:
                return Boolean.valueOf(obj instanceof em0);
            case 21:
                return Boolean.valueOf(obj instanceof dm0);
            case 22:
                return Boolean.valueOf(obj instanceof oc1);
            case 23:
                return Boolean.valueOf(obj instanceof yb0);
            case 24:
                return Boolean.valueOf(obj instanceof zb0);
            case 25:
                return Boolean.valueOf(obj instanceof yb0);
            case 26:
                return Boolean.valueOf(obj instanceof zb0);
            case 27:
                return Boolean.valueOf(obj instanceof kn0);
            case 28:
                return Boolean.valueOf(obj instanceof oc1);
            default:
                return Boolean.valueOf(obj instanceof yb0);
        }
    }
}
