/*
 * Holds a name and a kind that chooses the toString format. Kind 0 passes the name to
 * StringHelpers.appendSuffix after "Phase('", kind 3 surrounds it with angle brackets, and other
 * kinds fall back to Object.toString.
 */
package unnamed;

public final class Phase {
    public final int kind;
    public String name;

    /**
     * Kind 1 here means toString ignores the name and prints the Object default.
     */
    public Phase(String str) {
        this.kind = 1;
        this.name = ExceptionLogger.combine("UnityScar", str);
    }

    @Override
    public String toString() {
        int i = this.kind;
        String str = this.name;
        switch (i) {
            case 0:
                StringBuilder sb = new StringBuilder("Phase('");
                return StringHelpers.appendSuffix(str, "')", sb);
            case 3:
                return ExceptionLogger.appendWithChar(new StringBuilder("<"), str, '>');
            default:
                return super.toString();
        }
    }

    public Phase(String str, int i) {
        this.kind = i;
        this.name = str;
    }

    /**
     * Kind 2 with no name; name stays null until it is assigned.
     */
    public Phase() {
        this.kind = 2;
    }
}
