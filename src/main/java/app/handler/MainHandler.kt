/*
 * Builds a Handler on a given Looper, asynchronous when asked so its messages are not held back by
 * sync barriers, and wraps a main-thread instance in a HandlerContext once, as mainHandler.
 */
package app.handler

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object MainHandler {

    @Volatile
    private var choreographer: Choreographer? = null

    /**
     * runCatching turns any exception thrown while building the handler or its wrapper into a null
     * mainHandler.
     */
    val mainHandler: HandlerDispatcher? = runCatching {
        HandlerContext(createMainHandler(Looper.getMainLooper(), true))
    }.getOrNull()

    // Prefers an async Handler, falling back to a plain one when that is unavailable.
    fun createMainHandler(looper: Looper, async: Boolean): Handler {
        return if (async) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                    .invoke(null, looper) as Handler
            } else {
                // Before API 28 there is no createAsync, so the three-argument constructor is
                // looked up by reflection and given async true; a plain Handler is used only when
                // that constructor is missing.
                try {
                    val constructor = Handler::class.java
                        .getDeclaredConstructor(
                            Looper::class.java,
                            Handler.Callback::class.java,
                            Boolean::class.java
                        )
                    constructor.newInstance(looper, null, true)
                } catch (e: NoSuchMethodException) {
                    Handler(looper)
                }
            }
        } else {
            Handler(looper)
        }
    }
}
