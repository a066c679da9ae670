// Stand-in for Huawei HMF tasks: not the real SDK; a task that is already complete when handed out.
package com.huawei.hmf.tasks

class Task<TResult>(val result: TResult?, val exception: Exception?) {
    val isSuccessful: Boolean get() = exception == null

    fun addOnCompleteListener(listener: OnCompleteListener<TResult>): Task<TResult> = apply { listener.onComplete(this) }
}

fun interface OnCompleteListener<TResult> {
    fun onComplete(task: Task<TResult>)
}
