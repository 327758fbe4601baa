/*
 * Hands out HttpClient wrappers that all share one lazily built OkHttpClient with 10-second
 * connect, read and write timeouts and retry on connection failure. getClient uses double-checked
 * locking on the volatile field so that concurrent first callers build the client only once. When
 * GidManager reports immediate debug or internal test mode, the client gets an SSL context and
 * hostname verifier whose checks pass to the platform defaults. The mode is read only at the first
 * build, so later changes to it don't reach the cached client.
 */
package network2;

import okhttp3.OkHttpClient;

import gid.GidManager;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class NetworkClientFactory {


    /**
     * Written only inside the class lock; volatile lets threads on the unlocked fast path see the
     * fully built client.
     */
    public static volatile OkHttpClient client;

    public static HttpClient create(String url) {
        // Each call wraps the same OkHttpClient, so every returned wrapper shares its connection
        // pool and dispatcher.
        return new OkHttpNetworkClient(getClient());
    }

    // 懒加载共享的客户端
    public static OkHttpClient getClient() {
        if (client != null) {
            return client;
        }

        synchronized (NetworkClientFactory.class) {
            // Checked again under the lock because another thread may have built the client
            // between the first check and getting the lock.
            if (client != null) {
                return client;
            }
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(10000L, TimeUnit.MILLISECONDS);
            builder.readTimeout(10000L, TimeUnit.MILLISECONDS);
            builder.writeTimeout(10000L, TimeUnit.MILLISECONDS);
            builder.retryOnConnectionFailure(true);

            GidManager gidManager = GidManager.getInstance();
            // A null GidManager skips the TLS setup and leaves OkHttp's defaults in place.
            if (gidManager != null) {
                if (gidManager.isImmediateDebug() || gidManager.isInternalTest()) {
                    // 使用平台默认的证书和主机名校验
                    TrustAllManager trustAllCert = new TrustAllManager();
                    SSLContext sslContext = createSslContext(trustAllCert);
                    // When createSslContext returned null, the builder keeps its default socket
                    // factory and hostname verifier.
                    if (sslContext != null) {
                        builder.sslSocketFactory(sslContext.getSocketFactory(),
                                        trustAllCert).
                                hostnameVerifier(new AcceptAllHostnameVerifier());
                    }
                }
            }

            client = builder.build();
        }
        return client;
    }

    /**
     * Returns null when TLS is unavailable or init fails, so callers must check the result; the
     * null key-manager argument means no client certificate is offered.
     */
    public static SSLContext createSslContext(TrustManager trustAllCert) {
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustAllCert},
                    new SecureRandom());
        } catch (KeyManagementException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return sslContext;
    }

    public static class TrustAllManager implements X509TrustManager {
        /**
         * Resolved as each instance is built, so construction throws IllegalStateException when
         * the platform offers no X509TrustManager.
         */
        private final X509TrustManager delegate = defaultTrustManager();

        private static X509TrustManager defaultTrustManager() {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(
                        TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the platform's default trusted CA store.
                factory.init((KeyStore) null);
                for (TrustManager trustManager : factory.getTrustManagers()) {
                    if (trustManager instanceof X509TrustManager) {
                        return (X509TrustManager) trustManager;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            throw new IllegalStateException("No X509TrustManager available");
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            delegate.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            delegate.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return delegate.getAcceptedIssuers();
        }
    }

    public static class AcceptAllHostnameVerifier implements HostnameVerifier {

        @Override
        public boolean verify(String hostname, SSLSession sslSession) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
        }
    }

}
