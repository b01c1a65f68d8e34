/*
 * Click listener that sends the captured end-card data and the clicked view to one of four
 * renderer methods, chosen by an int fixed at construction.
 */
package unnamed;

import android.view.View;

public final class EndCardTemplateClickListener implements View.OnClickListener {
    public final int type;
    public final com.zmaticoo.sdk.flow.components.endcard.template.k renderer;
    public final com.zmaticoo.sdk.flow.components.endcard.o data;

    public EndCardTemplateClickListener(com.zmaticoo.sdk.flow.components.endcard.template.k renderer,
            com.zmaticoo.sdk.flow.components.endcard.h data, int type) {
        this.type = type;
        this.renderer = renderer;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        // 0, 1 and 2 map to a, b and c; 3, any larger value and any negative value all reach d.
        switch (type) {
            case 0:
                renderer.a(data, view);
                break;
            case 1:
                renderer.b(data, view);
                break;
            case 2:
                renderer.c(data, view);
                break;
            default:
                renderer.d(data, view);
                break;
        }
    }
}
