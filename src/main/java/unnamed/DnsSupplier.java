/*
 * Supplier whose get returns the result of DiDns.d() on each call.
 */
package unnamed;

import com.smaato.sdk.core.dns.DiDns;
import com.smaato.sdk.core.util.fi.Supplier;

public final class DnsSupplier implements Supplier {
    @Override
    public final Object get() {
        return DiDns.d();
    }
}
