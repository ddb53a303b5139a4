/*
 * Supplies Connection objects backed by java.net.HttpURLConnection. Each verb method folds its
 * Accept or Content-Type argument into a flat name/value header array and hands off to
 * doConnection. doConnection opens the URL, sends the headers and any body, then fills a
 * ConnectionResult with the status code, the body bytes and the response headers, in that order.
 * Any failure inside doConnection surfaces as a ConnectionException that names the URL.
 */
package com.fenletix.commons.http;

import com.fenletix.commons.util.ArrayUtil;
import com.fenletix.commons.util.Close;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class DefaultConnectionFactory implements ConnectionFactory
{

    /**
     * Returns a new connection on each call, so a timeout set on one instance never affects
     * another.
     */
    @Override
    public Connection getConnection()
    {
        return new DefaultConnection();
    }


    private static class DefaultConnection extends Connection
    {

        @Override
        public ConnectionResult get(String urlStr, String accept, String[] headers) throws ConnectionException
        {
            // A non-null accept is appended as the pair Accept, value after the caller's headers;
            // with null, the caller's array is passed on unchanged, possibly null.
            return doConnection(urlStr, "GET", (accept != null) ? ArrayUtil.concat(headers, new String[]{"Accept", accept}) : headers, null);
        }


        @Override
        public ConnectionResult head(String urlStr, String accept, String[] headers) throws ConnectionException
        {
            // Every call fails with ConnectionException and sends no request.
            throw new ConnectionException("HEAD Not implemented yet!!!");
        }


        @Override
        public ConnectionResult post(String urlStr, String contentType, String[] headers, byte[] data) throws ConnectionException
        {
            // As in get, but the added pair is Content-Type.
            return doConnection(urlStr, "POST", (contentType != null) ? ArrayUtil.concat(headers, new String[]{"Content-Type", contentType}) : headers, data);
        }


        @Override
        public ConnectionResult put(String urlStr, String contentType, String[] headers, byte[] data) throws ConnectionException
        {
            return doConnection(urlStr, "PUT", (contentType != null) ? ArrayUtil.concat(headers, new String[]{"Content-Type", contentType}) : headers, data);
        }


        @Override
        public ConnectionResult delete(String urlStr, String[] headers) throws ConnectionException
        {
            return doConnection(urlStr, "DELETE", headers, null);
        }


        /**
         * All request settings must be applied before writeData or getResponseCode, because either
         * one opens the connection and HttpURLConnection rejects setup changes after that.
         */
        private ConnectionResult doConnection(String urlStr,
                                              String method,
                                              String[] headers,
                                              byte[] data) throws ConnectionException
        {
            try
            {
                URL url = new URL(urlStr);
                HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();

                urlConnection.setRequestMethod(method);
                urlConnection.setUseCaches(false);
                // Redirects are not followed, so a 3xx status and its headers reach the caller as
                // they are; StatusCode.isRedirect can classify them.
                urlConnection.setInstanceFollowRedirects(false);
                // The same millisecond value bounds both connecting and each blocking read.
                urlConnection.setConnectTimeout(getTimeout());
                urlConnection.setReadTimeout(getTimeout());

                // headers are given as name/value pairs
                if (headers != null)
                {
                    // Steps by two, reading a name and then its value; an odd-length array makes
                    // headers[i+1] run past the end, and that ends as a ConnectionException.
                    for(int i=0; i<headers.length; i+=2)
                    {
                        urlConnection.setRequestProperty(headers[i], headers[i+1]);
                    }
                }

                if (data != null)
                {
                    // Content-Length is set from the array length, and doOutput has to be enabled
                    // before getOutputStream is requested.
                    urlConnection.setRequestProperty("Content-Length", "" + data.length);
                    urlConnection.setDoOutput(true);

                    writeData(urlConnection, data);
                }

                ConnectionResult result = new ConnectionResult();

                result.setStatusCode(getResponseCode(urlConnection));
                result.setData(readData(urlConnection));
                copyHeaders(urlConnection, result);

                return result;
            }
            catch (Exception ex)
            {
                // Any exception, including a malformed URL or a timeout, is wrapped with the
                // original exception as its cause.
                throw new ConnectionException("Unable to connect to " + urlStr, ex);
            }
        }


        /**
         * If the second attempt also throws, that exception reaches doConnection and is wrapped
         * there.
         */
        private int getResponseCode(HttpURLConnection urlConnection) throws Exception
        {
            try
            {
                return urlConnection.getResponseCode();
            }
            catch (IOException e)
            {
                // a second call may return the status code once the response has been read
                return urlConnection.getResponseCode();
            }
        }


        /**
         * Writes the whole array in one call; the stream goes to Close.close even when the write
         * fails, and the failure still propagates.
         */
        private void writeData(HttpURLConnection urlConnection, byte[] bytes) throws Exception
        {
            OutputStream os = null;

            try
            {
                os = urlConnection.getOutputStream();
                os.write(bytes);
            }
            finally
            {
                Close.close(os);
            }
        }


        /**
         * Returns the response body, or an empty array when getInputStream throws, as
         * HttpURLConnection does for error statuses, or when a read fails partway, in which case
         * partial data is discarded.
         */
        private byte[] readData(HttpURLConnection urlConnection)
        {
            InputStream is = null;
            ByteArrayOutputStream baos = null;

            try
            {
                try
                {
                    is = urlConnection.getInputStream();
                }
                catch (Exception ae)
                {
                    return new byte[0];
                }

                baos = new ByteArrayOutputStream();

                while(true)
                {
                    int b = is.read();

                    if (b == -1)
                    {
                        break;
                    }

                    baos.write(b);
                }

                return baos.toByteArray();
            }
            catch (Exception e)
            {
                return new byte[0];
            }
            finally
            {
                // Runs on every path, including the early return where baos is still null.
                Close.close(is);
                Close.close(baos);
            }
        }


        /**
         * Keeps only the first value of each response header name, so a repeated header keeps a
         * single value; the null key, which HttpURLConnection uses for the status line, is
         * skipped.
         */
        private void copyHeaders(HttpURLConnection urlConnection, ConnectionResult result)
                {
                    Map<String, List<String>> headers = urlConnection.getHeaderFields();
                    Set<Entry<String, List<String>>> entries = headers.entrySet();
                    Iterator<Entry<String, List<String>>> iter = entries.iterator();

                    while(iter.hasNext())
                    {
                        Entry<String, List<String>> entry = iter.next();
                        String key = entry.getKey();

                        if (key != null)
                        {
                            List<String> values = entry.getValue();

                            if (values.size() > 0)
                            {
                                result.addHeader(key, values.get(0));
                            }
                        }
                    }
        }
    }
}
