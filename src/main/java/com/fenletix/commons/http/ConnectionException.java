package com.fenletix.commons.http;

/**
 * Checked; thrown by every Connection request method.
 */
public class ConnectionException extends Exception
{
    public ConnectionException(String message)
    {
        super(message);
    }


    public ConnectionException(String message, Exception e)
    {
        super(message, e);
    }
}
