package unnamed;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Shared single instance whose click does nothing. invoke casts its argument to DialogInterface
 * and returns Unit.INSTANCE.
 */
public final class DialogCancelHandler
  extends Lambda
  implements Function1 {
  public static final DialogCancelHandler INSTANCE;
  
  static
  {
    INSTANCE = new DialogCancelHandler();
  }
  
  @Override
  public Object invoke(Object o)
  {
    onDialogClick((DialogInterface) o);
    return Unit.INSTANCE;
  }
  
  DialogCancelHandler()
  {
    super(1);
  }
  
  // Intentionally does nothing with the dialog.
  public final void onDialogClick(DialogInterface dialog)
  {
  }
}
