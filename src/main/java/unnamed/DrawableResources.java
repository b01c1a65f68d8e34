/*
 * Groups sixteen named integer constants as public static fields of an abstract class, so it
 * cannot be instantiated directly. Callers read the constants by name, and because the fields are
 * not final they can be reassigned at runtime.
 */
package unnamed;

public abstract class DrawableResources {
    public static int bg_popup_menu = 0x7f0800c3;
    public static int btn_drawable = 0x7f0800e3;
    public static int button_text = 0x7f0800ea;
    public static int custom_spinner_background = 0x7f080111;
    public static int gold = 0x7f080195;
    public static int ic_add = 0x7f0801b5;
    public static int ic_file = 0x7f0801c6;
    public static int ic_folder = 0x7f0801c7;
    public static int ic_menu = 0x7f0801ce;
    public static int ic_partition = 0x7f0801d5;
    public static int ic_usb_disabled = 0x7f0801df;
    public static int ic_usb_enabled = 0x7f0801e0;
    public static int ic_video = 0x7f0801e1;
    public static int logo = 0x7f0801e8;
    public static int mask = 0x7f08020d;
    public static int mask2 = 0x7f08020e;
}
