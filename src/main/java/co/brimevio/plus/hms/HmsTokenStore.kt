/*
 * Persists the HMS token, instance id and registration state through BrimevioStorage delegates and
 * broadcasts state changes through a replaying relay. revalidateRegistrationState reads the app id
 * from the AGConnect config, fetches a token from HMS messaging and compares it with the stored
 * token. When they differ, it routes the result through updateToken, which writes storage first
 * and then pushes to the relay. observeRegistrationState fills the empty relay from storage on
 * first subscription, so subscribers always receive a current state.
 */
package co.brimevio.plus.hms

import android.content.Context
import co.brimevio.plus.messaging.RegistrationState
import co.brimevio.plus.utils.BrimevioStorage
import co.brimevio.plus.utils.log.LogLevel
import co.brimevio.plus.utils.log.Plog
import co.brimevio.plus.utils.rx.BehaviorRelay
import com.huawei.agconnect.config.AGConnectServicesConfig
import io.reactivex.Observable
import io.reactivex.Single
import java.io.IOException
import javax.inject.Inject

/**
 * Keeps the HMS token, instance id and registration state in BrimevioStorage, so they survive
 * restarts. The relay pushes state changes to observers.
 */
class HmsTokenStore @Inject constructor(
    private val context: Context,
    private val hmsServiceManager: HmsServiceManager,
    brimevioStorage: BrimevioStorage
) {

    /**
     * Starts empty. It is filled either by observeRegistrationState from storage or by
     * updateToken.
     */
    private val registrationStateRelay = BehaviorRelay.create<RegistrationState>()

    /**
     * Only emits the fetched token; nothing is stored and no state changes. Every exception fails
     * the Single unwrapped, unlike revalidateRegistrationState.
     */
    fun fetchToken(): Single<String> = Single.create { emitter ->
        try {
            val hmsAppId = AGConnectServicesConfig.fromContext(context)
                .getString("client/app_id")
            emitter.onSuccess(hmsServiceManager.messaging.getToken(hmsAppId, "HCM"))
        } catch (e: Exception) {
            emitter.tryOnError(e)
        }
    }

    val instanceId: String
        get() {
            // A stored non-blank id wins, so HMS is asked only once per install.
            val oldId = storedInstanceId

            if (oldId.isNotBlank()) {
                return oldId
            }

            val instanceId = hmsServiceManager.messaging.id

            // Only a non-blank id is persisted. A null or blank result returns "" and HMS is asked
            // again on the next access.
            if (!instanceId.isNullOrBlank()) {
                storedInstanceId = instanceId
            }

            return storedInstanceId
        }

    private var storedInstanceId by brimevioStorage.storedString("hms_instance_id", "")

    var token by brimevioStorage.storedString("hms_token", "")
        private set

    var registrationState by brimevioStorage.storedObject(
        "hms_registration_state",
        RegistrationState.NOT_REGISTERED,
        RegistrationState::class.java
    )
        private set

    /**
     * Returns current registration state.
     * The state is replayed to first subscriber and any new subscriber that comes
     * after. Thus new subscribers can get current registration state.
     */
    fun observeRegistrationState(): Observable<RegistrationState> =
        Observable.defer {
            // Seeding only an empty relay keeps a newer value pushed by updateToken from being
            // replaced by the stored copy.
            if (!registrationStateRelay.hasValue())
                registrationStateRelay.accept(registrationState)
            registrationStateRelay
        }

    fun revalidateRegistrationState(): Single<RegistrationState> {
        // Persists UNAVAILABLE and returns it without calling updateToken, so relay observers are
        // not notified.
        if (!hmsServiceManager.isAvailable()) {
            Plog.debug("HMS", "Firebase is unavailable", "State" to "UNAVAILABLE")
            registrationState = RegistrationState.UNAVAILABLE
            return Single.just(RegistrationState.UNAVAILABLE)
        }

        return Single.create<RegistrationState> { emitter ->
            val fetchedToken = try {
                val hmsAppId = AGConnectServicesConfig.fromContext(context)
                    .getString("client/app_id")
                hmsServiceManager.messaging.getToken(hmsAppId, "HCM")
            } catch (e: Exception) {
                // This case is treated as transient: the stored state is emitted instead of an
                // error. Every other failure is wrapped in HmsTokenException.
                if (e is IOException && e.message == "SERVICE_NOT_AVAILABLE") {
                    emitter.onSuccess(registrationState)
                } else {
                    emitter.tryOnError(
                        HmsTokenException(
                            "Request for Hms InstanceId and Token failed",
                            e
                        )
                    )
                }
                // Leaves the lambda after emitting, so the token comparison below never runs on a
                // failed fetch.
                return@create
            }

            // A blank stored token means no token was ever saved, so any fetched token counts as a
            // new registration.
            if (token.isBlank()) {
                Plog.info.message("HMS token obtained")
                    .withTag("HMS")
                    .withData("Token", fetchedToken)
                    .useLogCatLevel(LogLevel.DEBUG)
                    .log()

                updateToken(
                    RegistrationState.NEW_REGISTRATION,
                    fetchedToken
                )

                emitter.onSuccess(RegistrationState.NEW_REGISTRATION)

            } else if (fetchedToken != token) {
                Plog.warn(
                    "HMS", "The saved HMS token has been invalidated, using new token",
                    "Old Token" to token, "New Token" to fetchedToken
                )
                updateToken(
                    RegistrationState.NEW_REGISTRATION,
                    fetchedToken
                )

                emitter.onSuccess(RegistrationState.NEW_REGISTRATION)

            } else {
                Plog.debug("HMS", "Token state unchanged")
                // Same token: storage is untouched and the existing state is reported.
                emitter.onSuccess(registrationState)
            }
        }

    }

    /**
     * A null token keeps the stored one. The state is always written to storage before it reaches
     * the relay.
     */
    fun updateToken(
        registrationState: RegistrationState,
        token: String? = null
    ) {
        if (token != null) {
            this.token = token
        }
        this.registrationState = registrationState

        registrationStateRelay.accept(registrationState)
    }
}
