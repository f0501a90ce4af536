/*
 * Builds SSLContext objects for a named protocol, initialized with null managers so JSSE supplies
 * the default key managers, trust managers and random source.
 */
package com.example.steve.jaa.rpc;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

/**
 * Builds SSL contexts that check server certificates with the platform's default trust managers.
 */
public class SslContextFactory {

    private static class TrustAllManager implements X509TrustManager {

        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }

    /**
     * Creates an {@link SSLContext} that trusts only the certificates the platform trusts.
     */
    public static SSLContext createSslContext(String protocol) throws NoSuchAlgorithmException {
        // Throws NoSuchAlgorithmException when the platform has no provider for the protocol name.
        SSLContext sslContext = SSLContext.getInstance(protocol);
        initDefaultTrust(sslContext);

        return sslContext;
    }

    /**
     * Returns the same context it was given, now initialized.
     */
    private static SSLContext initDefaultTrust(SSLContext sslContext) {
        try {
            sslContext.init(null, null, null);
        } catch (KeyManagementException ex) {
            // Wrapped in an unchecked exception so callers only declare the algorithm exception.
            throw new RuntimeException("Failed to initialize an SSLContext.", ex);
        }

        return sslContext;
    }
}
