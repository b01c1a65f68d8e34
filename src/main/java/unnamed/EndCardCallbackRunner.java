/*
 * Captures a target, an argument and a kind code, so that running it later invokes either a or b
 * on the target with that argument.
 */
package unnamed;

public final class EndCardCallbackRunner implements Runnable {
    public final com.zmaticoo.sdk.flow.components.endcard.template.b argument;
    public final com.zmaticoo.sdk.flow.components.endcard.template.c target;

    public EndCardCallbackRunner(com.zmaticoo.sdk.flow.components.endcard.template.c target,
            com.zmaticoo.sdk.flow.components.endcard.template.b argument, int i) {
        this.kind = i;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Declared after the constructor but still assigned there; 0 selects a, and any other value
     * selects b.
     */
    public final int kind;

    @Override
    public final void run() {
        int kind = this.kind;
        com.zmaticoo.sdk.flow.components.endcard.template.b argument = this.argument;
        com.zmaticoo.sdk.flow.components.endcard.template.c target = this.target;
        switch (kind) {
            case 0:
                target.a(argument);
                return;
            default:
                target.b(argument);
                return;
        }
    }
}
