package unnamed;

import android.content.DialogInterface;

/**
 * Shared single instance whose click does nothing. invoke casts its argument to DialogInterface
 * and returns UnitValue.INSTANCE.
 */
final class DialogDismissHandler
  extends FunctionBase
  implements SingleArgFunction {
  public static final DialogDismissHandler INSTANCE;
  
  static
  {
    DialogDismissHandler localDialogDismissHandler = new DialogDismissHandler();
    INSTANCE = localDialogDismissHandler;
  }
  
  @Override
  public Object invoke(Object o)
  {
    onDialogClick((DialogInterface) o);
    return UnitValue.INSTANCE;
  }
  
  DialogDismissHandler()
  {
    super(1);
  }
  
  // Intentionally does nothing with the dialog.
  public final void onDialogClick(DialogInterface paramDialogInterface)
  {
  }
}
