package unnamed;

/** View ids of the tutorial and browser screens under the name their code uses; the ids of R.id. */
public final class IdResources {
    public static final int main_layout = R.id.main_layout;
    public static final int activity_main_webview = R.id.activity_main_webview;
    public static final int search_bar = R.id.search_bar;
    public static final int progressBar = R.id.progressBar;
    public static final int divider = R.id.divider;
    public static final int swipeToRefresh = R.id.swipeToRefresh;
    public static final int view_pager_tutorial = R.id.view_pager_tutorial;
    public static final int tab_layout_tutorial = R.id.tab_layout_tutorial;
    public static final int button_done = R.id.button_done;
    public static final int image_arrow_left = R.id.image_arrow_left;
    public static final int image_arrow_right = R.id.image_arrow_right;
}
