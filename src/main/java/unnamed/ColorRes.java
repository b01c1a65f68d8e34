package unnamed;

/** Colours under the name the dialogs use; the ids of R.color. */
public final class ColorRes {
    public static final int miniTitle = R.color.miniTitle;
}
