package unnamed;

/** Layouts of the tutorial and browser screens under the name their code uses; the ids of R.layout. */
public final class LayoutResources {
    public static final int activity_browser = R.layout.activity_browser;
    public static final int activity_otg_tutorial = R.layout.activity_otg_tutorial;
}
