/*
 * A function reference to SemaphoreSegments.createSegment as a two-argument function. invoke turns
 * the first argument into a long id and casts the second to the previous SemaphoreSegment. It then
 * returns a new segment built from them, with 0 as its third argument. FACTORY is the shared
 * instance.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

public final class SemaphoreSegmentFactory extends FunctionReferenceBase implements Function2 {
    public static final SemaphoreSegmentFactory FACTORY = new SemaphoreSegmentFactory(2, SemaphoreSegments.class, "createSegment", "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1);

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // Any boxed Number is accepted and converted with longValue, so an Integer id works as
        // well as a Long.
        long longValue = ((Number) obj).longValue();
        SemaphoreSegment previous = (SemaphoreSegment) obj2;

        int i = SemaphoreSegments.SEGMENT_SIZE;
        return new SemaphoreSegment(longValue, previous, 0);
    }

    public SemaphoreSegmentFactory(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
