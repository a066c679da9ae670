/*
 * Builds TLS pieces from the platform's default trust store. Trust managers come from a
 * default-algorithm factory initialised with a null KeyStore.
 */
package net.ralnetra.raysurvey.api

import java.security.KeyStore
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory

class UnsafeOkHttpsClient {

    fun defaultTrustManagers(): Array<TrustManager> =
        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            .apply { init(null as KeyStore?) }.trustManagers

    /**
     * Each call creates a fresh SSLContext around whichever trust managers are passed in.
     */
    fun sslSocketFactory(trustManagers: Array<TrustManager>): SSLSocketFactory =
        SSLContext.getInstance("TLS").apply { init(null, trustManagers, SecureRandom()) }.socketFactory
}
