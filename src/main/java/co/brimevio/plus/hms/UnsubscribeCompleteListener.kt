/*
 * Ends the topic-unsubscribe Completable from the HMS task: success completes the emitter, and
 * failure emits an HmsSubscriptionException that wraps the task's exception.
 */
package co.brimevio.plus.hms

import com.huawei.hmf.tasks.OnCompleteListener
import com.huawei.hmf.tasks.Task

import io.reactivex.CompletableEmitter

class UnsubscribeCompleteListener(
        private val emitter: CompletableEmitter
) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        if (task.isSuccessful) {
            emitter.onComplete()
        } else {
            emitter.onError(HmsCourier.HmsSubscriptionException(
                    "Unsubscribing Hms from topic failed", task.exception))
        }
    }
}
