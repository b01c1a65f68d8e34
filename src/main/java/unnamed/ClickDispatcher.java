package unnamed;

import android.view.View;

import com.torbera.commons.MixButton;

/**
 * One click listener shared by many views. Kind selects the handler and how target is cast, so a
 * target of the wrong type throws ClassCastException on click. The app's kind: 7, MixButton's
 * debounced click.
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickDispatcher(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 7:
                MixButton mixButton = (MixButton) obj;
                // The timestamp is set before performClick, so it is already current while the
                // click is handled.
                if (mixButton.isClickable()) {
                    mixButton.lastClickTime = System.currentTimeMillis();
                    mixButton.performClick();
                    return;
                }
                return;
        }
    }
}
