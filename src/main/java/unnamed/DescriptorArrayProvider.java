/*
 * Supplies a value on demand through Function0; the constructor that was used picks the branch
 * that invoke runs later. The first constructor stores an element count, a serial name and an enum
 * descriptor, and invoke then builds one child descriptor per enum element. The second stores a
 * connection, an id and a list, and invoke passes them to Http2Connection.a.
 */
package unnamed;

import java.util.List;

import kotlin.jvm.functions.Function0;

import kotlinx.serialization.descriptors.SerialDescriptor;

import okhttp3.internal.http2.Http2Connection;

public final class DescriptorArrayProvider implements Function0 {
    /**
     * 0 selects the descriptor branch and 1 the connection branch; only the constructors set it,
     * and any value other than 0 takes the default branch.
     */
    public final int variant;
    /**
     * Element count in branch 0, id in branch 1.
     */
    public final int number;
    public final Object first;
    public final Object second;

    public DescriptorArrayProvider(int count, String serialName, EnumSerialDescriptor descriptor) {
        variant = 0;
        this.number = count;
        this.first = serialName;
        this.second = descriptor;
    }

    @Override
    public final Object invoke() {
        int variant = this.variant;
        Object second = this.second;
        int number = this.number;
        Object first = this.first;
        switch (variant) {
            case 0: {
                String serialName = (String) first;
                GeneratedSerialDescriptor descriptor = (EnumSerialDescriptor) second;
                // Example: count 2, serial name "Color" and element names RED and GREEN give
                // "Color.RED" and "Color.GREEN"; a count above the elementNames length throws
                // ArrayIndexOutOfBoundsException.
                SerialDescriptor[] descriptors = new SerialDescriptor[number];
                // One descriptor per element, named "<serialName>.<elementName>".
                for (int i = 0; i < number; i++) {
                    descriptors[i] = ByteCountListener.buildSerialDescriptor(serialName + "." + descriptor.elementNames[i],
                            SerialKinds.elementKind, new SerialDescriptor[0]);
                }
                return descriptors;
            }
            default:
                return Http2Connection.a((Http2Connection) first, number, (List) second);
        }
    }

    public DescriptorArrayProvider(Http2Connection connection, int id, List list) {
        variant = 1;
        this.first = connection;
        this.number = id;
        this.second = list;
    }
}
