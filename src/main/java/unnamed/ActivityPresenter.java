/*
 * Declares one callback that is handed an Activity to show something on.
 */
package unnamed;

import android.app.Activity;

public interface ActivityPresenter {
    void show(Activity activity);
}
