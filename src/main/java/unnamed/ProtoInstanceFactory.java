/*
 * Creates a new instance from the given w3 object by calling its newInstance with ap1.a.
 */
package unnamed;

public final class ProtoInstanceFactory implements pi2 {
    @Override // unnamed.pi2
    public final Object newInstance(Object obj) {
        return ((com.explorestack.protobuf.w3) obj).newInstance(ap1.a);
    }
}
