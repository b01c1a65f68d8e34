/*
 * Holds a Companion builder, a list and a kind code. On each accept it passes the builder, the
 * list and the received ParseResult to one of two static methods on CompanionParser.
 */
package unnamed;

import com.smaato.sdk.video.fi.NonNullConsumer;
import com.smaato.sdk.video.vast.model.Companion;
import com.smaato.sdk.video.vast.parser.CompanionParser;
import com.smaato.sdk.video.vast.parser.ParseResult;

import java.util.List;

public final class CompanionResultConsumer implements NonNullConsumer {
    public final int kind;
    public final Companion.Builder builder;
    public final List companions;

    public CompanionResultConsumer(Companion.Builder builder, List list, int i) {
        this.kind = i;
        this.builder = builder;
        this.companions = list;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                CompanionParser.k(this.builder, this.companions, (ParseResult) obj);
                return;
            // Only kind 0 reaches k; every other code goes to j.
            default:
                CompanionParser.j(this.builder, this.companions, (ParseResult) obj);
                return;
        }
    }
}
