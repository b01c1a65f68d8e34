/*
 * Joins CoroutineScope and ScopeOwner into one type and adds no members of its own.
 */
package unnamed;

import kotlinx.coroutines.CoroutineScope;

public interface AdCoroutineScope extends CoroutineScope, ScopeOwner {

}
