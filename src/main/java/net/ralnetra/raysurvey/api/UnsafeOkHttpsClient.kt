package net.ralnetra.raysurvey.api

import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager

class UnsafeOkHttpsClient {

    fun trustAllCerts(): Array<TrustManager> = arrayOf(object : X509TrustManager {
        override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {}
        override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {}
        override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
    })

    fun sslSocketFactory(trustManagers: Array<TrustManager>): SSLSocketFactory =
        SSLContext.getInstance("TLS").apply { init(null, trustManagers, SecureRandom()) }.socketFactory
}
