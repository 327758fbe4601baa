package app.handler

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlin.coroutines.CoroutineContext

/** A coroutine dispatcher that runs its blocks on an Android [Handler]'s looper. */
abstract class HandlerDispatcher : MainCoroutineDispatcher()

/**
 * Posts each dispatched block to [handler]. Its [immediate] form runs a block in place when the
 * caller is already on the handler's looper.
 */
class HandlerContext private constructor(
    private val handler: Handler,
    private val invokeImmediately: Boolean
) : HandlerDispatcher() {

    constructor(handler: Handler) : this(handler, false)

    /**
     * Built once in the constructor. The immediate form returns itself, so there is no endless
     * chain.
     */
    override val immediate: HandlerContext =
        if (invokeImmediately) this else HandlerContext(handler, true)

    /**
     * The plain form always dispatches. The immediate form dispatches only off the handler's
     * looper, and also on threads with no looper.
     */
    override fun isDispatchNeeded(context: CoroutineContext): Boolean =
        !invokeImmediately || Looper.myLooper() != handler.looper

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        handler.post(block)
    }
}
