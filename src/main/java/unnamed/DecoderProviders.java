/*
 * Holds four process-wide providers, two for codecs and two for filters, each built once from its
 * own factory when the class is first initialized.
 */
package unnamed;

public abstract class DecoderProviders {
    public static final CodecProvider primaryCodec;
    public static final CodecProvider secondaryCodec;
    public static final FilterProvider primaryFilter;
    public static final FilterProvider secondaryFilter;

    static {
        CodecFactory factory = new CodecFactory(12);
        // The flag is read a single time here, so all four providers share one choice between
        // reflective and direct lookup, and changing the flag later does not affect them.
        boolean reflectionEnabled = FeatureFlags.reflectionEnabled;
        primaryCodec = reflectionEnabled ? new ReflectiveProvider(factory) : new DirectProvider(factory);
        CodecFactory factory2 = new CodecFactory(13);
        secondaryCodec = reflectionEnabled ? new ReflectiveProvider(factory2) : new DirectProvider(factory2);
        FilterFactory factory3 = new FilterFactory(7);
        primaryFilter = reflectionEnabled ? new ReflectiveProvider(factory3) : new DirectProvider(factory3);
        FilterFactory factory4 = new FilterFactory(8);
        secondaryFilter = reflectionEnabled ? new ReflectiveProvider(factory4) : new DirectProvider(factory4);
    }
}
