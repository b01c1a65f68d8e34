package unnamed;

/** Styles under the names the dialogs use; the ids of R.style. */
public final class StyleRes {
    public static final int MyDialogTheme = R.style.MyDialogTheme;
}
