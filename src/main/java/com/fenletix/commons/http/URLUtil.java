package com.fenletix.commons.http;

import com.fenletix.commons.util.URLCoder;

/**
 * Plain string parsing, so custom schemes such as "phxidpush://fetch?url=..." work too.
 */
public class URLUtil
{
    /**
     * The text before the first ':', or null if there is none.
     */
    public static String getScheme(String url)
    {
        int colon = url.indexOf(':');

        return (colon < 0) ? null : url.substring(0, colon);
    }


    /**
     * The text between "://" and the first '/', '?' or '#', or null if there is no "://".
     */
    public static String getHost(String url)
    {
        int start = url.indexOf("://");

        if (start < 0)
        {
            return null;
        }

        start += 3;
        int end = start;

        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0)
        {
            end++;
        }

        return url.substring(start, end);
    }


    /**
     * The raw, undecoded value of the first query parameter with this name; "" if it has no '=';
     * null if it is absent.
     */
    public static String getParameter(String url, String name)
    {
        int query = url.indexOf('?');

        if (query < 0)
        {
            return null;
        }

        int fragment = url.indexOf('#', query);
        String queryString = (fragment < 0) ? url.substring(query + 1) : url.substring(query + 1, fragment);

        for (String pair : queryString.split("&"))
        {
            int equals = pair.indexOf('=');
            String key = (equals < 0) ? pair : pair.substring(0, equals);

            if (key.equals(name))
            {
                return (equals < 0) ? "" : pair.substring(equals + 1);
            }
        }

        return null;
    }


    /**
     * Appends name=value (value URL-encoded) after '?' or, if the URL has a query already, '&'.
     */
    public static String addParameter(String url, String name, String value)
    {
        return url + ((url.indexOf('?') < 0) ? "?" : "&") + name + "=" + URLCoder.encode(value);
    }
}
