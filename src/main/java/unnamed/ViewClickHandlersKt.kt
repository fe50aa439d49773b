package unnamed

import android.view.View
import kotlin.coroutines.experimental.CoroutineContext
import kotlinx.coroutines.experimental.CoroutineScope
import kotlinx.coroutines.experimental.launch

/**
 * Each click launches its own coroutine in the given context, and earlier ones keep running.
 */
fun View.bindClickHandler(context: CoroutineContext = CoroutineDefaults.context(), handler: suspend CoroutineScope.(View) -> Unit) = setOnClickListener { view ->
    launch(context) {
        handler.invoke(this, view)
    }
}

fun View.bindLongClickHandler(context: CoroutineContext = CoroutineDefaults.context(), consume: Boolean = false, handler: suspend CoroutineScope.(View) -> Unit) = setOnLongClickListener { view ->
    launch(context) {
        handler.invoke(this, view)
    }

    consume
}
