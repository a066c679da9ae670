/*
 * Logs the topic each time a subscribeTopic Completable is subscribed, through doOnSubscribe; the
 * Disposable is ignored.
 */
package co.brimevio.plus.hms

import co.brimevio.plus.utils.log.Plog

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal class SubscribeLogger(private val topic: String) : Consumer<Disposable> {
    override fun accept(t: Disposable) {
        Plog.trace("Topic", "HMS", "Subscribing to topic $topic on Hms courier")
    }
}
