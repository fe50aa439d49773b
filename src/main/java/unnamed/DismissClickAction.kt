package unnamed

import android.content.DialogInterface

object DismissClickAction : (DialogInterface) -> Unit {

  override fun invoke(dialog: DialogInterface)
    = handleClick(dialog)

  /**
   * AlertDialog dismisses itself after a button click.
   */
  fun handleClick(dialog: DialogInterface) {
    // The button only closes the dialog
  }

}
