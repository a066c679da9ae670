/*
 * Exposes the injected HMS handler implementation to SDK callers as an HmsHandler through a
 * service API class.
 */
package co.brimevio.plus.hms

import co.brimevio.plus.internal.BrimevioServiceApi
import javax.inject.Inject

class BrimevioHMS @Inject internal constructor(
    private val hmsHandlerImpl: HmsHandlerImpl
) : BrimevioServiceApi {

    /**
     * Access HmsHandler instance from Brimevio SDK
     */
    fun getHmsHandler(): HmsHandler = hmsHandlerImpl

}
