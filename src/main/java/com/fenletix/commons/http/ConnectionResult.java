package com.fenletix.commons.http;

import java.util.Map;
import java.util.TreeMap;

/**
 * Status code, body and response headers of one request. Header names are looked up ignoring
 * case.
 */
public class ConnectionResult
{
    private int statusCode;

    private byte[] data;

    private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);


    public int getStatusCode()
    {
        return this.statusCode;
    }


    public void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }


    public byte[] getData()
    {
        return this.data;
    }


    public void setData(byte[] data)
    {
        this.data = data;
    }


    public void addHeader(String name, String value)
    {
        this.headers.put(name, value);
    }


    /**
     * null when the header is absent.
     */
    public String getHeader(String name)
    {
        return this.headers.get(name);
    }
}
