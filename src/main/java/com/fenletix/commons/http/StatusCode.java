/*
 * Holds a few HTTP status numbers and a check for redirect responses.
 */
package com.fenletix.commons.http;

public class StatusCode
{
    public static int OK = 200;

    public static int GONE = 410;

    public static int NOT_FOUND = 404;

    public static int UNAUTHORIZED = 401;

    public static int INTERNAL_SERVER_ERROR = 500;


    /**
     * True only for 301, 302, 303, 307 and 308, so 300 and 304 count as non-redirects.
     */
    public static boolean isRedirect(int statusCode)
    {
        switch (statusCode)
        {
            case 307:
            case 308:
            case 301:
            case 302:
            case 303:

                return true;

            default:
                return false;
        }
    }

}
