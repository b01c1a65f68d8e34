/*
 * Exception for a redirect that carries an optional response and a mutable elapsed time. Only the
 * HttpResponseData constructor sets response, and the int constructor uses a fixed message about a
 * missing Location header.
 */
package unnamed;

public class RedirectException
extends Exception {
    public final HttpResponseData response;
    /**
     * No constructor sets it, so it stays 0 until assigned.
     */
    public long elapsedTime;

    public RedirectException() {
        this.response = null;
    }

    public RedirectException(int code) {
        super("Location header does not exists for Redirection");
        this.response = null;
    }

    public RedirectException(HttpResponseData response) {
        this.response = response;
    }

    public RedirectException(Throwable throwable) {
        super(throwable);
        this.response = null;
    }
}
