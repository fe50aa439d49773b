/*
 * Extension functions that attach click and long-click listeners. Each listener runs a suspending
 * handler in a new CoroutineScope built from the given context, which defaults to
 * CoroutineDefaults.context().
 */
package unnamed

import android.view.View
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each click launches its own coroutine in the given context, and earlier ones keep running.
 */
fun View.bindClickHandler(context: CoroutineContext = CoroutineDefaults.context(), handler: suspend CoroutineScope.(View) -> Unit) = setOnClickListener { view ->
    CoroutineScope(context).launch {
        handler.invoke(this, view)
    }
}

fun View.bindLongClickHandler(context: CoroutineContext = CoroutineDefaults.context(), consume: Boolean = false, handler: suspend CoroutineScope.(View) -> Unit) = setOnLongClickListener { view ->
    CoroutineScope(context).launch {
        handler.invoke(this, view)
    }

    // Returned to the listener immediately, before the handler runs. False leaves the long click
    // unconsumed.
    consume
}
