/*
 * Consumer that receives ParseResult objects while WrapperParser builds a wrapper. Each result is
 * passed, with the stored Wrapper.Builder and results list, to one of four static WrapperParser
 * methods chosen by kind: 0 to f, 1 to j, 2 to b and any other kind to e. Builder and list are
 * stored as references, so callbacks built with the same pair all feed the same builder and list.
 */
package unnamed;

import com.smaato.sdk.video.fi.NonNullConsumer;
import com.smaato.sdk.video.vast.model.Wrapper;
import com.smaato.sdk.video.vast.parser.ParseResult;
import com.smaato.sdk.video.vast.parser.WrapperParser;

import java.util.List;

public final class WrapperParseCallback implements NonNullConsumer {

    public final int kind;
    public final List list;
    public final Wrapper.Builder builder;

    /**
     * The kind comes last in the argument list, after the builder and the list.
     */
    public WrapperParseCallback(Wrapper.Builder builder, List results, int kind) {
        
        this.kind = kind;
        this.builder = builder;
        this.list = results;
    }

    @Override
    public final void accept(Object object) {
        switch (this.kind) {
            case 0: 
                List list = this.list;
                // Each branch casts the object to ParseResult, so any other type throws
                // ClassCastException.
                ParseResult result = (ParseResult) object;
                WrapperParser.f(this.builder, list, result);
                break;
            case 1: 
                list = this.list;
                result = (ParseResult) object;
                WrapperParser.j(this.builder, list, result);
                break;
            case 2: 
                list = this.list;
                result = (ParseResult) object;
                WrapperParser.b(this.builder, list, result);
                break;
            default: 
                list = this.list;
                result = (ParseResult) object;
                WrapperParser.e(this.builder, list, result);
                break;
        }
    }
}
