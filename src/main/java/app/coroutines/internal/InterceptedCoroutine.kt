@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Runs block(receiver, this) once when resumed, in the given context
internal class InterceptedCoroutine(
    completion: Continuation<Any?>?,
    context: CoroutineContext,
    @JvmField val block: (Any?, Continuation<Any?>) -> Any?,
    @JvmField val receiver: Continuation<Any?>
) : ContinuationImpl(completion, context) {

    @JvmField
    var label = 0

    /**
     * label moves 0, 1, 2 in order. A third resume fails rather than invoking block again with a
     * stale receiver.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? = when (label) {
        0 /* not started */ -> {
            label = 1 /* running */
            result.getOrThrow() // rethrow if started with an exception
            block.invoke(receiver, this)
        }
        // Only reached when block suspended and later resumed this continuation. The resumed value
        // or exception completes the coroutine.
        1 /* running */ -> {
            label = 2 /* completed */
            result.getOrThrow()
        }
        else -> error("This coroutine had already completed")
    }
}
