/*
 * Click listener that sends the captured end-card data and the clicked view to one of two handler
 * methods, chosen by an int fixed at construction.
 */
package unnamed;

import android.view.View;

public final class EndCardClickListener implements View.OnClickListener {
    public final int type;
    public final com.zmaticoo.sdk.flow.components.endcard.template.h handler;
    public final com.zmaticoo.sdk.flow.components.endcard.o data;

    public EndCardClickListener(com.zmaticoo.sdk.flow.components.endcard.template.h handler,
            com.zmaticoo.sdk.flow.components.endcard.h data, int type) {
        this.type = type;
        this.handler = handler;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        // 0 calls a; any other value, negative ones included, calls b.
        switch (type) {
            case 0:
                handler.a(data, view);
                break;
            default:
                handler.b(data, view);
                break;
        }
    }
}
