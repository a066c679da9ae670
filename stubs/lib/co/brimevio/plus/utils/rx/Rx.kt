// Stand-in for the co.brimevio.plus push core: not the real SDK; its small Rx helpers.
package co.brimevio.plus.utils.rx

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.subjects.BehaviorSubject

class BehaviorRelay<T : Any> private constructor() : Observable<T>(), Consumer<T> {
    private val subject = BehaviorSubject.create<T>()

    @Synchronized
    override fun accept(value: T) = subject.onNext(value)

    fun hasValue() = subject.hasValue()

    override fun subscribeActual(observer: Observer<in T>) = subject.subscribe(observer)

    companion object {
        fun <T : Any> create() = BehaviorRelay<T>()
    }
}

fun <T : Any> safeSingleFromCallable(callable: () -> T): Single<T> = Single.create { emitter ->
    try {
        emitter.onSuccess(callable())
    } catch (e: Exception) {
        emitter.tryOnError(e)
    }
}
