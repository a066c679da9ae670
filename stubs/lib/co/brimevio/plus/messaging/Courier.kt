// Stand-in for the co.brimevio.plus push core: not the real SDK; a push channel (courier), its registration state, and the lounge that takes in what couriers receive.
package co.brimevio.plus.messaging

import android.content.Context
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.CopyOnWriteArrayList

enum class RegistrationState { NEW_REGISTRATION, NOT_REGISTERED, REGISTRATION_SYNCED, REGISTRATION_SYNCING, UNAVAILABLE }

class ParcelSendException(message: String, cause: Throwable? = null) : Exception(message, cause)

interface Courier {
    val courierId: String
    val maxParcelSize: Int
    fun advertisingId(context: Context): Single<String>
    fun getParcelData(): Single<Map<String, Any>>
    fun getRegistrationData(): Single<Map<String, Any>>
    fun getRegistrationState(): RegistrationState
    fun observeRegistrationState(): Observable<RegistrationState>
    fun onTokenSynced()
    fun onTokenSyncing()
    fun revalidateRegistrationState(): Single<RegistrationState>
    fun sendParcel(parcel: UpstreamParcel): Completable
    fun subscribeTopic(topic: String): Completable
    fun unsubscribeTopic(topic: String): Completable
}

class CourierLounge {
    val inboundCouriers = CopyOnWriteArrayList<Courier>()
    val outboundCouriers = CopyOnWriteArrayList<Courier>()
    val messages: PublishSubject<Map<String, String>> = PublishSubject.create()

    fun registerInboundCourier(courier: Courier) {
        inboundCouriers += courier
    }

    fun registerOutboundCourier(courier: Courier) {
        outboundCouriers += courier
    }

    fun onMessageReceived(data: Map<String, String>) {
        messages.onNext(data)
    }
}
