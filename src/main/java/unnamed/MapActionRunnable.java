/*
 * Runs one of two static calls on the target with the stored map: actionId 0 calls h, and any
 * other id calls g. Both calls pass the target and the map.
 */
package unnamed;

import java.util.Map;

public final class MapActionRunnable implements Runnable {
    public final int actionId;
    public final com.ironsource.z target;
    /**
     * The same map instance given to the constructor is handed to whichever call runs.
     */
    public final Map params;

    public MapActionRunnable(com.ironsource.z source, Map map, int i) {
        this.actionId = i;
        this.target = source;
        this.params = map;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.actionId;
        Map map = this.params;
        com.ironsource.z zVar = this.target;
        switch (i) {
            case 0:
                com.ironsource.z.h(zVar, map);
                return;
            default:
                com.ironsource.z.g(zVar, map);
                return;
        }
    }
}
