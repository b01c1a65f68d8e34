/*
 * Builds and keeps one Component chosen by kind: 1 gives a ComponentImpl, any other value gives a
 * StorageProbe made with 19. The other objects created in each branch are not kept.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class ComponentHolder2 {
    public final int kind;
    public final Component component;

    public ComponentHolder2(int i) {
        this.kind = i;
        switch (i) {
            case 1:
                this.component = new ComponentImpl();
                new ConcurrentHashMap();
                new ThreadLocal();
                new Pool();
                return;
            default:
                this.component = new StorageProbe(19);
                new ConcurrentHashMap();
                return;
        }
    }
}
