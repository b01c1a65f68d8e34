/*
 * Couples a serial descriptor with a ReadIfAbsentHandler that calls back into this object through
 * a function reference named readIfAbsent.
 */
package unnamed;

import kotlinx.serialization.descriptors.SerialDescriptor;

public final class IfAbsentReader {
    public boolean absent;
    public final ReadIfAbsentHandler reader;

    public IfAbsentReader(SerialDescriptor descriptor) {
        this.reader = new ReadIfAbsentHandler(descriptor, new IfAbsentFunctionReference(2, this, IfAbsentReader.class, "readIfAbsent", "readIfAbsent(Lkotlinx/serialization/descriptors/SerialDescriptor;I)Z", 0, 0));
    }
}
