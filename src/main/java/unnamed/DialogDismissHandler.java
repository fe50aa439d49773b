package unnamed;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Shared single instance whose click does nothing. invoke casts its argument to DialogInterface
 * and returns Unit.INSTANCE.
 */
final class DialogDismissHandler
  extends Lambda
  implements Function1 {
  public static final DialogDismissHandler INSTANCE;
  
  static
  {
    INSTANCE = new DialogDismissHandler();
  }
  
  @Override
  public Object invoke(Object o)
  {
    onDialogClick((DialogInterface) o);
    return Unit.INSTANCE;
  }
  
  DialogDismissHandler()
  {
    super(1);
  }
  
  // Intentionally does nothing with the dialog.
  public final void onDialogClick(DialogInterface dialog)
  {
  }
}
