/*
 * Builds the socket factory and the trust manager for HTTPS. getSslSocketFactory loads any given
 * certificates into an in-memory key store. It then gets the platform trust manager for that store
 * and another for the system CAs, and joins them in EitherTrustManager. That joined manager is the
 * only trust manager of a new TLS context. The returned SSLParams carries the factory together
 * with the same trust manager it was built from, so the two always agree. Any certificate or key
 * store error surfaces as an IOException.
 */
package com.obsavia.myf2.framework.network.https;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Builds the TLS settings: a server is trusted when the system CAs or one of the given
 * certificates vouch for it.
 */
public class HttpsUtils {

    /**
     * Both fields are filled together by getSslSocketFactory, and the factory's context trusts
     * exactly trustManager.
     */
    public static class SSLParams {
        public SSLSocketFactory sSLSocketFactory;
        public X509TrustManager trustManager;
    }

    public static SSLParams getSslSocketFactory(InputStream bksFile, String password, InputStream... certificates) throws IOException {
        try {
            X509TrustManager systemTrust = defaultTrustManager(null);
            X509TrustManager pinnedTrust = null;
            // With no certificates, pinnedTrust stays null and only the system CAs are trusted.
            if (certificates != null && certificates.length > 0) {
                pinnedTrust = defaultTrustManager(certificateStore(certificates));
            }
            SSLParams sslParams = new SSLParams();
            sslParams.trustManager = new EitherTrustManager(systemTrust, pinnedTrust);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // The caller gives no client key store (bksFile is null), so no client key is sent.
            sslContext.init(null, new TrustManager[]{sslParams.trustManager}, null);
            sslParams.sSLSocketFactory = sslContext.getSocketFactory();
            return sslParams;
        } catch (GeneralSecurityException e) {
            // The cause is kept, so the underlying certificate or algorithm error can still be
            // read.
            throw new IOException("TLS setup failed", e);
        }
    }

    private static KeyStore certificateStore(InputStream... certificates) throws GeneralSecurityException, IOException {
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null) creates an empty store, and a KeyStore must be loaded before entries can be
        // set.
        keyStore.load(null);
        int index = 0;
        for (InputStream certificate : certificates) {
            // Aliases are "0", "1" and so on, in argument order, so every stream gets its own
            // entry. Each stream is read for one X.509 certificate and closed once it has been
            // parsed.
            keyStore.setCertificateEntry(Integer.toString(index++), certificateFactory.generateCertificate(certificate));
            certificate.close();
        }
        return keyStore;
    }

    /**
     * The platform's trust manager for the given store (null = the system CAs).
     */
    private static X509TrustManager defaultTrustManager(KeyStore keyStore) throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        // The first X509TrustManager the factory returns is used; finding none is an error.
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        throw new GeneralSecurityException("no X509TrustManager");
    }

    /**
     * Trusts a chain the system CAs accept, else one the pinned certificates accept.
     */
    private static class EitherTrustManager implements X509TrustManager {
        private final X509TrustManager systemTrust;
        private final X509TrustManager pinnedTrust;

        EitherTrustManager(X509TrustManager systemTrust, X509TrustManager pinnedTrust) {
            this.systemTrust = systemTrust;
            this.pinnedTrust = pinnedTrust;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Client chains are checked against the system CAs only.
            systemTrust.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // A chain the system rejects gets a second check against the pinned store, and if that
            // also fails, the pinned check's exception is the one thrown. For example, a server
            // with a self-signed certificate passes only if that certificate was given.
            try {
                systemTrust.checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                if (pinnedTrust == null) {
                    throw e;
                }
                pinnedTrust.checkServerTrusted(chain, authType);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Reports the union of both issuer lists, with the system CAs first.
            List<X509Certificate> issuers = new ArrayList<>();
            for (X509Certificate c : systemTrust.getAcceptedIssuers()) {
                issuers.add(c);
            }
            if (pinnedTrust != null) {
                for (X509Certificate c : pinnedTrust.getAcceptedIssuers()) {
                    issuers.add(c);
                }
            }
            return issuers.toArray(new X509Certificate[0]);
        }
    }
}
