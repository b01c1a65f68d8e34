/*
 * Exposes the JobScope behind a handle and whether that handle is still active.
 */
package unnamed;

public interface JobHandle {
    JobScope getJob();
    boolean isActive();
}
