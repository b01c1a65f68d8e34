/*
 * A completion handler that first offers the proposed state to the entry after its own. If no such
 * entry exists or waitForEntry declines it, the handler appends ErrorCode(2) to the node's list
 * and tries once more. If that also fails, it builds the final state with finalizeState and
 * reports it to onCompleted.
 */
package unnamed;

public final class CancelHandler extends CancelableJob {

    public final JobNode node;

    public final JobEntry entry;

    public final CancellableJob owner;

    public final Object state;

    public CancelHandler(CancellableJob owner, JobNode node, JobEntry entry, Object state) {
        this.owner = owner;
        this.node = node;
        this.entry = entry;
        this.state = state;
    }

    @Override
    public final boolean isOnCancelling() {
        return false;
    }

    @Override
    public final void handle(Throwable cause) {
        JobEntry nextEntry = CancellableJob.nextEntry(this.entry);
        CancellableJob cancellableJob = this.owner;
        JobNode jobActor = this.node;
        Object proposedState = this.state;
        // A true result from waitForEntry means another entry has taken over, so this handler does
        // nothing more.
        if (nextEntry != null && cancellableJob.waitForEntry(jobActor, nextEntry, proposedState)) {
            return;
        }
        jobActor.list.addLast(new ErrorCode(2), 2);
        // The following entry is looked up again after the append, so the retry sees the entry
        // list as it stands at that point.
        JobEntry continuation = CancellableJob.nextEntry(this.entry);
        if (continuation != null && cancellableJob.waitForEntry(jobActor, continuation, proposedState)) {
            return;
        }
        Object parent = cancellableJob.finalizeState(jobActor, proposedState);
        cancellableJob.onCompleted(parent);
    }
}
