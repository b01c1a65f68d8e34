/*
 * Packs seven callbacks into one Consumer. kind chooses which static helper accept forwards to,
 * along with the stored target, builder and collector. Kinds 0, 1, 2, 4 and 5 pass a
 * RegistryXmlParser, one or two lists and the accepted String to a helper in AdParser,
 * CompanionAdsParser, CreativeParser, ExtensionParser or LinearParser. Kind 3 passes two Strings
 * and the accepted EventListener to EventListenerNotifications. Any other kind passes an
 * ImpressionCountingType, a Runnable and the accepted AdContentView to SmaatoSdkViewDelegate.
 */
package unnamed;

import com.smaato.sdk.core.api.ImpressionCountingType;
import com.smaato.sdk.core.mvvm.view.SmaatoSdkViewDelegate;
import com.smaato.sdk.core.ui.AdContentView;
import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.interstitial.EventListener;
import com.smaato.sdk.interstitial.viewmodel.EventListenerNotifications;
import com.smaato.sdk.video.vast.model.Ad;
import com.smaato.sdk.video.vast.model.Creative;
import com.smaato.sdk.video.vast.model.Extension;
import com.smaato.sdk.video.vast.model.Linear;
import com.smaato.sdk.video.vast.parser.AdParser;
import com.smaato.sdk.video.vast.parser.CompanionAdsParser;
import com.smaato.sdk.video.vast.parser.CreativeParser;
import com.smaato.sdk.video.vast.parser.ExtensionParser;
import com.smaato.sdk.video.vast.parser.LinearParser;
import com.smaato.sdk.video.vast.parser.RegistryXmlParser;

import java.util.ArrayList;

public final class VastParseCallback implements Consumer {
    public final int kind;
    public final Object target;
    public final Object collector;
    public final Object builder;

    /**
     * Always kind 1; the first list becomes collector and the second becomes builder, and accept
     * passes them to CompanionAdsParser.d in that same order.
     */
    public VastParseCallback(RegistryXmlParser registryXmlParser, ArrayList arrayList, ArrayList arrayList2) {
        this.kind = 1;
        this.target = registryXmlParser;
        this.collector = arrayList;
        this.builder = arrayList2;
    }

    /**
     * Parameters arrive as target, builder, collector and then kind; the stored objects must match
     * the types that kind expects, or the casts in accept throw ClassCastException.
     */
    public VastParseCallback(Object target, Object builder, Object collector, int kind) {
        this.kind = kind;
        this.target = target;
        this.builder = builder;
        this.collector = collector;
    }

    @Override
    public final void accept(Object value) {
        // Kind 3 uses builder and collector as two Strings rather than as a builder and a list,
        // and the default kind uses them as an impression counting type and a Runnable.
        Object collector = this.collector;
        Object builder = this.builder;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                AdParser.e((RegistryXmlParser) target, (Ad.Builder) builder, (ArrayList) collector, (String) value);
                return;
            case 1:
                CompanionAdsParser.d((RegistryXmlParser) target, (ArrayList) collector, (ArrayList) builder, (String) value);
                return;
            case 2:
                CreativeParser.b((RegistryXmlParser) target, (Creative.Builder) builder, (ArrayList) collector, (String) value);
                return;
            case 3:
                EventListenerNotifications.a((EventListenerNotifications) target, (String) builder, (String) collector, (EventListener) value);
                return;
            case 4:
                ExtensionParser.a((RegistryXmlParser) target, (Extension.Builder) builder, (ArrayList) collector, (String) value);
                return;
            case 5:
                LinearParser.c((RegistryXmlParser) target, (Linear.Builder) builder, (ArrayList) collector, (String) value);
                return;
            default:
                SmaatoSdkViewDelegate.d((SmaatoSdkViewDelegate) target, (ImpressionCountingType) builder, (Runnable) collector, (AdContentView) value);
                return;
        }
    }
}
