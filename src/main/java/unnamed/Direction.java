package unnamed;

/** The data phase of a command block: to the host, to the device, or none. */
public enum Direction {
    IN,
    OUT,
    NONE
}
