package unnamed;

import android.content.DialogInterface;

/**
 * Shared single instance whose click does nothing. invoke casts its argument to DialogInterface
 * and returns UnitValue.INSTANCE.
 */
public final class DialogCancelHandler
  extends FunctionBase
  implements SingleArgFunction {
  public static final DialogCancelHandler INSTANCE;
  
  static
  {
    DialogCancelHandler localDialogCancelHandler = new DialogCancelHandler();
    INSTANCE = localDialogCancelHandler;
  }
  
  @Override
  public Object invoke(Object o)
  {
    onDialogClick((DialogInterface) o);
    return UnitValue.INSTANCE;
  }
  
  DialogCancelHandler()
  {
    super(1);
  }
  
  // Intentionally does nothing with the dialog.
  public final void onDialogClick(DialogInterface paramDialogInterface)
  {
  }
}
