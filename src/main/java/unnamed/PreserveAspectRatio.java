/*
 * Immutable pair of an alignment and a meet-or-slice code, with two shared constants and value
 * equality.
 */
package unnamed;

public final class PreserveAspectRatio {
    public static final PreserveAspectRatio NONE = new PreserveAspectRatio(Alignment.none, 0);
    public static final PreserveAspectRatio X_MID_Y_MID = new PreserveAspectRatio(Alignment.xMidYMid, 1);
    public final Alignment align;
    /**
     * Code 1 prints as meet and 2 as slice; any other value, including the 0 used by NONE, prints
     * as null.
     */
    public final int meetOrSlice;

    public PreserveAspectRatio(Alignment alignment, int i) {
        this.align = alignment;
        this.meetOrSlice = i;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The exact class check, not instanceof, decides whether obj can be equal at all.
        if (obj == null || PreserveAspectRatio.class != obj.getClass()) {
            return false;
        }
        PreserveAspectRatio preserveAspectRatio = (PreserveAspectRatio) obj;
        // Alignment is compared by reference and the code by value, so two separately built
        // NONE-like instances are equal.
        return this.align == preserveAspectRatio.align && this.meetOrSlice == preserveAspectRatio.meetOrSlice;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.align);
        sb.append(" ");
        int i = this.meetOrSlice;
        sb.append(i != 1 ? i != 2 ? "null" : "slice" : "meet");
        return sb.toString();
    }
}
