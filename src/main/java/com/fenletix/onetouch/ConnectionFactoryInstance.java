/*
 * Holds the static connection factory and the fixed headers, and hands out a
 * FixedHeadersConnectionFactory that combines the two. set and reset swap the factory, and
 * setFixedHeaders replaces the headers. Each get call builds a new wrapper, so a change affects
 * only wrappers created after it.
 */
package com.fenletix.onetouch;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.http.DefaultConnectionFactory;
import com.fenletix.onetouch.http.FixedHeadersConnectionFactory;

public class ConnectionFactoryInstance {
    private static ConnectionFactory connectionFactory = new DefaultConnectionFactory();
    /**
     * Starts empty; reset restores the default factory but leaves these headers as they were set.
     */
    private static String[] fixedHeaders = new String[0];

    public static FixedHeadersConnectionFactory get() {
        return new FixedHeadersConnectionFactory(connectionFactory, fixedHeaders);
    }

    static void setFixedHeaders(String[] fixedHeaders) {
        ConnectionFactoryInstance.fixedHeaders = fixedHeaders;
    }

    public static void set(ConnectionFactory factory) {
        ConnectionFactoryInstance.connectionFactory= factory;
    }

    public static void reset() {
        ConnectionFactoryInstance.connectionFactory = new DefaultConnectionFactory();
    }
}
