/*
 * Runs one of two actions on a LegacyPlayerControlView, chosen by kind, so the action can be
 * posted as a Runnable.
 */
package unnamed;

import io.bidmachine.media3.ui.LegacyPlayerControlView;

public final class PlayerControlRunnable implements Runnable{
    public final int kind;
    public final LegacyPlayerControlView view;

    public PlayerControlRunnable(LegacyPlayerControlView view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void run(){
        // Only kind 0 calls the static a; any other kind hides the view.
        switch (this.kind){
            case 0:
                LegacyPlayerControlView.a(this.view);
                return;
            default:
                this.view.hide();
        }
    }
}
