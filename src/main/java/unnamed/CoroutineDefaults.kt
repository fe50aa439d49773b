/*
 * Returns Dispatchers.Main on every call, so code started in it runs on Android's main thread.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/**
 * Default context of bindClickHandler/bindLongClickHandler (Anko's former UI context): the main-thread dispatcher.
 */
object CoroutineDefaults {
    fun context(): CoroutineContext = Dispatchers.Main
}
