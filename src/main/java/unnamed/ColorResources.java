package unnamed;

/** Colours under the name the browser's insets handler uses; the ids of R.color. */
public final class ColorResources {
    public static final int colorPrimaryDark = R.color.colorPrimaryDark;
}
