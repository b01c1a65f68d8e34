/*
 * Options type naming three fixed options; getOptionNames returns the same shared static array on
 * every call.
 */
package unnamed;

public final class VastRequestOptions extends BaseOptions {
    public static final String[] optionNames = {"followAdditionalWrappers", "allowMultipleAds", "fallbackOnNoAd"};
    public String adParameters;

    @Override
    public final String[] getOptionNames() {
        return optionNames;
    }
}
