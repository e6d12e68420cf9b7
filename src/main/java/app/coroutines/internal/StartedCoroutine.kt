@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl

// Runs block(receiver, this) once when resumed; used where the completion has no context to intercept with
internal class StartedCoroutine(
    completion: Continuation<Any?>?,
    @JvmField val block: (Any?, Continuation<Any?>) -> Any?,
    @JvmField val receiver: Continuation<Any?>
) : RestrictedContinuationImpl(completion) {

    @JvmField
    var label = 0

    /**
     * label goes 0, then 1, then 2. A resume after completion throws instead of running block a
     * second time.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? = when (label) {
        0 /* not started */ -> {
            label = 1 /* running */
            result.getOrThrow() // rethrow if started with an exception
            block.invoke(receiver, this)
        }
        // Reached only after block suspended and resumed this continuation. That value or
        // exception becomes the coroutine's result.
        1 /* running */ -> {
            label = 2 /* completed */
            result.getOrThrow()
        }
        else -> error("This coroutine had already completed")
    }
}
