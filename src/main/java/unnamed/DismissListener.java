/*
 * Clears static dialog references when a dialog closes, with kind choosing which holder is reset.
 */
package unnamed;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final int kind;

    public DismissListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Kinds 0 to 3 each clear one holder.
        switch(this.kind) {
            case 0: {
                NetworkCheck companion = NetworkCheck.INSTANCE;
                NetworkCheck.dialog = null;
                return;
            }
            case 1: {
                DurationFactory.currentDialog = null;
                return;
            }
            case 2: {
                // Kind 2 resets both the hint flag and the current-dialog reference, which are
                // held in atomics.
                DialogHelper.hintShown.set(false);
                DialogHelper.currentDialog.set(null);
                return;
            }
            case 3: {
                PromptDialogHolder instance = PromptDialogHolder.INSTANCE;
                PromptDialogHolder.dialog = null;
                return;
            }
            // Any other kind leaves all state untouched.
            default: {
                return;
            }
        }
    }
}
