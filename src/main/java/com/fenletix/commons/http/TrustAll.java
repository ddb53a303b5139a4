/*
 * Installs process-wide HTTPS defaults once: an SSL context built from the default trust manager
 * factory using the JVM's default key store, and a hostname verifier that delegates to whichever
 * verifier was in place before.
 */
package com.fenletix.commons.http;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;



public class TrustAll
{
    public static boolean trustAllInitialized = false;

    static void trustAll()
    {
        System.out.println("TrustAll");

        // The flag is set before setup starts, so even after a setup that throws, later calls only
        // print.
        if (!trustAllInitialized)
        {
            System.out.println("TrustAll-initing");

            trustAllInitialized = true;

            try
            {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trust material.
                tmf.init((KeyStore) null);
                TrustManager[] trustManagers = tmf.getTrustManagers();

                SSLContext sc = SSLContext.getInstance("SSL");
                sc.init(null, trustManagers, new SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            }
            catch (Exception e)
            {
            }

            // Captured before the replacement so the new verifier calls the previous default
            // rather than itself; it is installed even if the context setup above failed.
            final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

            HostnameVerifier hostVerifier = new HostnameVerifier()
            {
                public boolean verify(String hostname, SSLSession session)
                {
                    return platformVerifier.verify(hostname, session);
                }
            };

            HttpsURLConnection.setDefaultHostnameVerifier(hostVerifier);

        }
    }
}
