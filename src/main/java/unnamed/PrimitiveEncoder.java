/*
 * Adapts two static encoding helpers of JsonDataEncoderBuilder to the ValueEncoder interface: kind
 * 0 encodes a String through c, and any other kind encodes a Boolean through a.
 */
package unnamed;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

public final class PrimitiveEncoder implements ValueEncoder {
    /**
     * Fixed at construction; the value passed to encode must match the type this kind selects, or
     * the cast throws.
     */
    public final int kind;

    public PrimitiveEncoder(int i) {
        this.kind = i;
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                JsonDataEncoderBuilder.c((String) obj, (ValueEncoderContext) obj2);
                return;
            default:
                JsonDataEncoderBuilder.a((Boolean) obj, (ValueEncoderContext) obj2);
                return;
        }
    }
}
