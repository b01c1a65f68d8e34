/*
 * Serves as a coroutine scope whose context is exactly the one passed in, and keeps a reference to
 * its owner alongside it.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineScope;

public final class ScopeHolder implements CoroutineScope {
    public final ScopeOwner owner;
    public final CoroutineContext scope;

    public ScopeHolder(ScopeOwner scopeOwner, CoroutineContext coroutineContext) {
        this.owner = scopeOwner;
        this.scope = coroutineContext;
    }

    @Override // kotlinx.coroutines.CoroutineScope
    public final CoroutineContext getCoroutineContext() {
        // Returns the stored context itself, so coroutines launched in this scope inherit whatever
        // elements it carries.
        return this.scope;
    }
}
