/*
 * Five states of a sheet, from LOADING through HIDDEN.
 */
package unnamed;

public enum SheetState {
    LOADING,
    DEFAULT,
    RESIZED,
    EXPANDED,
    HIDDEN;

    SheetState() {
    }
}
