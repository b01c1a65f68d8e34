package unnamed;

/** The OTG tutorial's pictures under the name its code uses; the ids of R.drawable. */
public final class ImageResources {
    public static final int otg_tut_1 = R.drawable.otg_tut_1;
    public static final int otg_tut_2 = R.drawable.otg_tut_2;
    public static final int otg_tut_3 = R.drawable.otg_tut_3;
    public static final int otg_tut_4 = R.drawable.otg_tut_4;
}
