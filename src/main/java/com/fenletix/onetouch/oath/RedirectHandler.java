/*
 * Resolves a url by sending GET requests with no accept type and returning the last url requested
 * once the answer is not a redirect; response bodies are never used. A connection failure, too
 * many redirects and a redirect without a Location header all end in EnrollmentException.
 */
package com.fenletix.onetouch.oath;

import com.fenletix.commons.http.ConnectionException;
import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.http.ConnectionResult;
import com.fenletix.commons.http.StatusCode;
import com.fenletix.onetouch.enrollment.EnrollmentException;

/**
 * Follows http(s) redirects with GET until a non-http url or a response that is not a redirect.
 * Any other url is returned as given.
 */
public class RedirectHandler {

    /**
     * Counts redirects, not requests: redirect responses 1 to 10 are followed, and the 11th
     * throws, so at most 11 requests are sent.
     */
    private static final int MAX_REDIRECTS = 10;

    private final ConnectionFactory connectionFactory;
    private final String url;

    public RedirectHandler(ConnectionFactory connectionFactory, String url) {
        this.connectionFactory = connectionFactory;
        this.url = url;
    }

    public String start() throws EnrollmentException {
        String current = url;
        int redirects = 0;
        // A non-http url skips the loop and is returned unchanged without any request.
        while (isHttp(current)) {
            ConnectionResult result;
            try {
                result = connectionFactory.getConnection().get(current, null, null);
            } catch (ConnectionException e) {
                throw new EnrollmentException(e.getMessage(), e);
            }
            if (!StatusCode.isRedirect(result.getStatusCode())) {
                return current;
            }
            if (++redirects > MAX_REDIRECTS) {
                throw new EnrollmentException("Too many redirects from " + url);
            }
            current = result.getHeader("Location");
            if (current == null) {
                throw new EnrollmentException("Redirect without location from " + url);
            }
        }
        return current;
    }

    private static boolean isHttp(String url) {
        String lower = url.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }
}
