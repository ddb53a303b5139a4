/*
 * Defines the abstract HTTP client contract: one method per verb that returns a ConnectionResult
 * or throws ConnectionException, plus a per-instance timeout in milliseconds that starts at 30000
 * and that implementations read through getTimeout.
 */
package com.fenletix.commons.http;

public abstract class Connection
{
    public static final int DEFAULT_TIMEOUT = 30 * 1000;

    private int timeout = DEFAULT_TIMEOUT;


    /**
     * Only code in this package can change the timeout, and returning this lets the call be
     * chained.
     */
    Connection setTimeout(int milliSeconds)
    {
        this.timeout = milliSeconds;

        return this;
    }


    public int getTimeout()
    {
        return this.timeout;
    }


    public abstract ConnectionResult get(String url, String accept, String[] headers) throws ConnectionException;


    public abstract ConnectionResult head(String url, String accept, String[] headers) throws ConnectionException;


    public abstract ConnectionResult post(String url, String contentType, String[] headers, byte[] data) throws ConnectionException;


    public abstract ConnectionResult put(String url, String contentType, String[] headers, byte[] data) throws ConnectionException;


    public abstract ConnectionResult delete(String url, String[] headers) throws ConnectionException;


    public ConnectionResult delete(String url) throws ConnectionException
    {
        return delete(url, null);
    }
}
