/*
 * A connection factory that returns itself as its connection, where every request method throws
 * ConnectionException naming the method and URL. Code under test therefore sees each request fail
 * unless a subclass overrides that method. getHeader reads headers from a flat array of key and
 * value pairs.
 */
package com.fenletix.onetouch;

import com.fenletix.commons.http.Connection;
import com.fenletix.commons.http.ConnectionException;
import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.http.ConnectionResult;

public class HttpConnectionFactoryForTest extends Connection
        implements ConnectionFactory {

    public ConnectionResult get(String url, String contentTypeAccept,
                                String[] headers) throws ConnectionException {
        throw new ConnectionException("GET was not implemented for url=" + url);
    }

    public ConnectionResult head(String url, String contentTypeAccept,
                                 String[] headers) throws ConnectionException {
        throw new ConnectionException("HEAD was not implemented for url=" + url);
    }

    public ConnectionResult post(String url, String contentType,
                                 String[] headers, byte[] postData)
            throws ConnectionException {
        throw new ConnectionException("POST was not implemented for url=" + url);
    }
    
    public ConnectionResult put(String url, String contentType,
                                String[] headers, byte[] putData)
            throws ConnectionException {
        throw new ConnectionException("PUT was not implemented for url=" + url);
    }

    @Override
    public ConnectionResult delete(String url, String[] headers)
            throws ConnectionException {
        throw new ConnectionException("DELETE was not implemented for url=" + url);
    }

    public String getHeader(String[] headers, String headerKey) {
        String value = null;
        // A null array, or no key that matches, leaves the result null.
        if (headers != null) {
            // The array alternates keys and values, so a step of 2 visits only keys; for
            // {"Accept","a","X","b"} and key "X" the loop returns "b".
            for (int i = 0; i < headers.length; i += 2) {
                String key = headers[i];
                if (key.equals(headerKey)) {
                    // ++i moves to the value right after the matched key, and break keeps the
                    // first match.
                    value = headers[++i];
                    break;
                }
            }
        }

        return(value);
    }

    @Override
    public Connection getConnection() {
        // The factory and the connection are the same object.
        return(this);
    }
}
