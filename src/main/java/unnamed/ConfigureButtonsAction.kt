/*
 * Sets up an Anko alert by adding a positive button labelled with the platform yes string and
 * handled by DismissClickAction.
 */
package unnamed

import android.content.DialogInterface
import org.jetbrains.anko.AlertBuilder

object ConfigureButtonsAction : (AlertBuilder<DialogInterface>) -> Unit {

  override fun invoke(builder: AlertBuilder<DialogInterface>)
    = configureButtons(builder)

  fun configureButtons(builder: AlertBuilder<DialogInterface>) {
    builder.positiveButton(android.R.string.yes, DismissClickAction)
  }

}
