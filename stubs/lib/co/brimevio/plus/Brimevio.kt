// Stand-in for the co.brimevio.plus push core: not the real SDK; gives the service APIs that components registered.
package co.brimevio.plus

import co.brimevio.plus.internal.BrimevioInternals
import co.brimevio.plus.internal.BrimevioServiceApi

object Brimevio {
    @JvmStatic
    fun <T : BrimevioServiceApi> getBrimevioService(serviceClass: Class<T>): T? = BrimevioInternals.getApi(serviceClass)
}
