package unnamed;

/**
 * A mutable box for one Phase, starting as null, so several places can share and replace it.
 */
public final class PhaseHolder {
    public Phase ref;

    public PhaseHolder() {
        super();
    }
}
