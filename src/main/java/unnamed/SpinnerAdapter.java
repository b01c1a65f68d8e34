/*
 * Shows a list of items in a spinner using the platform's simple item layout, and has the settings
 * screen style the text of both the closed spinner and its dropdown rows.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torbera.commons.MyApplication;

import java.util.ArrayList;

public final class SpinnerAdapter extends ArrayAdapter {
    public final SettingsScreen helper;

    public SpinnerAdapter(ArrayList arrayList, SettingsScreen helper, MyApplication application) {
        super(application, android.R.layout.simple_spinner_item, arrayList);
        this.helper = helper;
    }

    @Override // android.widget.ArrayAdapter, android.widget.SpinnerAdapter
    public final View getDropDownView(int i, View view, ViewGroup parent) {
        // super.getView rather than super.getDropDownView is used, so dropdown rows reuse the same
        // item layout and differ only by the true style flag and the padding.
        View itemView = super.getView(i, view, parent);
        View textView = itemView.findViewById(android.R.id.text1);
        this.helper.applyTextStyle((TextView) textView, true);
        // Padding is 30 pixels on every side; setPadding replaces rather than adds, so a recycled
        // view does not accumulate it.
        itemView.setPadding(30, 30, 30, 30);
        return itemView;
    }

    @Override // android.widget.ArrayAdapter, android.widget.Adapter
    public final View getView(int i, View view, ViewGroup parent) {
        View itemView = super.getView(i, view, parent);
        View textView = itemView.findViewById(android.R.id.text1);
        // The false flag here versus true in getDropDownView is the only difference the helper
        // sees between the two views.
        this.helper.applyTextStyle((TextView) textView, false);
        return itemView;
    }
}
