/*
 * Closes the dialog on any button click and, for kind 2, opens the contact page from the current
 * main activity.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.torbera.commons.MyMainActivity;

/** The ad-blocker dialog's buttons: 1 closes it, 2 opens the contact page. */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DialogButtonListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        MyMainActivity activity = MyMainActivity.current;
        // Without a current activity nothing can start the viewer, so the page is skipped; the
        // dialog is closed either way.
        if (kind == 2 && activity != null) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-vendor.example/contact.html")));
        }
    }
}
