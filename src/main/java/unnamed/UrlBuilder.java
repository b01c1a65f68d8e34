package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class UrlBuilder {
    public static final ParsedUrl DEFAULT_URL;
    public String encodedPassword;
    public List pathSegments;
    public ValueMap queryParameters;
    public ValuesView queryParametersView;
    public String encodedPath;
    public String host;
    public String encodedUsername;
    public boolean isIpv6Host;
    public int port;
    public UrlScheme scheme;

    static {
        UrlBuilder url = new UrlBuilder();
        // build() here relies on the parsed host being non-empty; otherwise fillDefaults would
        // read DEFAULT_URL before it is assigned.
        UrlParser.parseInto(url, "http://localhost");
        DEFAULT_URL = url.build();
    }

    public UrlBuilder() {
        Defaults3.DEFAULT.getClass();
        this.host = "";
        this.isIpv6Host = false;
        this.port = 0;
        scheme = null;
        encodedUsername = null;
        encodedPassword = null;
        Set set = UrlCodec.CHARACTERS;
        Charset charset = ByteTable.DEFAULT_CHARSET;
        charset.getClass();
        StringBuilder builder = new StringBuilder();
        CharsetEncoder encoder = charset.newEncoder();
        encoder.getClass();
        // encodedPath starts as the encoding of an empty input, produced through the same per-byte
        // encoder used for real paths.
        UrlCodec.forEachByte(AppContext.encode(encoder, "", 0, 0), new IndexedLambda(builder, 3));
        this.encodedPath = builder.toString();
        Iterable empty = EmptyHolder.EMPTY;
        EmptyMarker.INSTANCE.getClass();
        this.pathSegments = new ArrayList(CollectionUtils2.sizeOrDefault(empty, 10));
        ValueMapBuilder values = new ValueMapBuilder();
        // Each name in QueryDefaults.NAMES becomes an encoded key (flag false); its values are
        // encoded from the same iterable with flag true.
        for (String s : (Iterable<String>) QueryDefaults.NAMES) {
            String key = UrlCodec.encode(s, false);
            List vector = new ArrayList(CollectionUtils2.sizeOrDefault(empty, 10));
            for (String s2 : (Iterable<String>) empty) {
                vector.add(UrlCodec.encode(s2, true));
            }
            values.addAll(key, vector);
        }
        this.queryParameters = values;
        // The view wraps the same map, and build() reads query parameters back through its
        // delegate.
        this.queryParametersView = new ValuesView(values);
    }

    public final UrlScheme resolveScheme() {
        UrlScheme scheme = this.scheme;
        // An unset scheme resolves to UrlScheme.DEFAULT, but the field itself stays null.
        if (scheme == null) {
            UrlScheme fallback = UrlScheme.DEFAULT;
            return UrlScheme.DEFAULT;
        }
        return scheme;
    }

    public final void setPort(int port) {
        // Accepts 0 to 65535, where 0 means unset; 70000 goes to Checks.fail with the provided
        // value appended to the message.
        if (port >= 0 && port < 65536) {
            this.port = port;
            return;
        }
        Checks.fail(MessageFormat.concat(port, "Port must be between 0 and 65535, or 0 if not set. Provided: "));
    }

    public final void fillDefaults() {
        // Defaults apply only when the host is empty and the scheme is not "file". The host is
        // always copied, but scheme and port are copied only when they are still unset.
        if (this.host.length() <= 0 && !resolveScheme().name.equals("file")) {
            ParsedUrl defaults = DEFAULT_URL;
            this.host = defaults.host;
            if (this.scheme == null) {
                this.scheme = defaults.scheme;
            }
            if (this.port == 0) {
                setPort(defaults.port);
            }
        }
    }

    @Override
    public final String toString() {
        StringBuilder buf = new StringBuilder(256);
        t02.h(this, buf);
        return buf.toString();
    }

    public final ParsedUrl build() {
        // Defaults are filled before any field is read, so the ParsedUrl gets the defaulted
        // scheme, host and port.
        fillDefaults();
        UrlScheme scheme = this.scheme;
        String host = this.host;
        int port = this.port;
        List pathSegments = this.pathSegments;
        int segmentsSize = CollectionUtils2.sizeOrDefault(pathSegments, 10);
        ArrayList list = new ArrayList<>(segmentsSize);
        // Path segments are stored encoded and decoded into a new list sized from the segment
        // count.
        for (String s : (Iterable<String>) pathSegments) {
            list.add(UrlCodec.decode(s));
        }
        Defaults3 query = CoroutineLauncher.snapshot((ValueMap) this.queryParametersView.delegate);
        String path = UrlCodec.decodePart(this.encodedPath, 0, 0, 15);
        String username = this.encodedUsername;
        // Username and password are decoded here, so ParsedUrl receives plain values despite the
        // variable names.
        String encodedUsername = username != null ? UrlCodec.decode(username) : null;
        String password = this.encodedPassword;
        String encodedPassword = password != null ? UrlCodec.decode(password) : null;
        boolean isIpv6Host = this.isIpv6Host;
        fillDefaults();
        StringBuilder buf = new StringBuilder(256);
        // The URL string is rendered from the builder after defaults are applied, so it matches
        // the fields passed alongside it.
        t02.h(this, buf);
        String urlString = buf.toString();
        return new ParsedUrl(scheme, host, port, list, query, path, encodedUsername, encodedPassword, isIpv6Host, urlString);
    }
}
