/*
 * A deferred task that runs one of three actions on a rendering controller, chosen by mode. The
 * choice is made when onRun is called.
 */
package unnamed;

import io.bidmachine.rendering.internal.b;
import io.bidmachine.rendering.internal.controller.h;
import io.bidmachine.rendering.internal.j;

public final class ControllerTask implements j {

    public final int mode;
    public final b controller;

    public ControllerTask(b controller, int mode) {
        this.mode = mode;
        this.controller = controller;
    }

    @Override
    public void onRun() {
        // Modes 0 and 1 call static helpers on h. Any other value, including negative ones,
        // destroys the controller.
        switch (mode) {
            case 0:
                h.d(controller);
                return;
            case 1:
                h.c(controller);
                return;
            default:
                controller.destroy();
                return;
        }
    }

}
