/*
 * Combines two Function1 values into one; a kind code picks how they are combined when the wrapper
 * is invoked.
 */
package unnamed;

import androidx.compose.runtime.snapshots.SnapshotKt;
import androidx.compose.runtime.snapshots.tooling.SnapshotObserverKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SnapshotFunctionWrapper implements Function1 {
    public final Function1 first;
    public final int kind;
    public final Function1 second;

    public SnapshotFunctionWrapper(int i, Function1 function1, Function1 function12) {
        this.kind = i;
        this.first = function1;
        this.second = function12;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int i = this.kind;
        Function1 second = this.second;
        Function1 first = this.first;
        switch (i) {
            // first may be null and is then skipped. second is always called afterwards with the
            // same argument, and the result is Unit whatever either function returns.
            case 0:
                if (first != null) {
                    first.invoke(obj);
                }
                second.invoke(obj);
                return Unit.INSTANCE;
            case 1:
                return SnapshotKt.c(first, second, obj);
            case 2:
                return SnapshotKt.a(first, second, obj);
            // Any kind other than 0, 1 or 2 goes to SnapshotObserverKt.
            default:
                return SnapshotObserverKt.a(first, second, obj);
        }
    }
}
