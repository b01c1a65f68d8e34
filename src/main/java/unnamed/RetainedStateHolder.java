/*
 * Holds one Phase; getClass() throws NullPointerException at once if host is null.
 */
package unnamed;

public final class RetainedStateHolder extends ListFactory {

    public final Phase host;

    public RetainedStateHolder(Phase host) {
        super();
        host.getClass();
        this.host = host;
    }
}
