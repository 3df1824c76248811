package dialogs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * The program's dialogs: alert builders, a button listener that only closes its dialog, and the
 * progress dialog shown while a request runs.
 */
public abstract class DialogUtils {
   public static final DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
         dialog.dismiss();
      }
   };

   public static AlertDialog.Builder builder(final Activity activity) {
      return new AlertDialog.Builder(activity);
   }

   public static ProgressDialog progress(final Activity activity) {
      return progressWithMessage(activity, null);
   }

   /**
    * Shown at once. It can't be cancelled: it stays until the request's callback dismisses it.
    */
   public static ProgressDialog progressWithMessage(final Activity activity, final String message) {
      return ProgressDialog.show(activity, null, message, true, false);
   }

   /**
    * Callbacks made without a dialog pass null.
    */
   public static void dismiss(final ProgressDialog progressDialog) {
      if (progressDialog != null) {
         progressDialog.dismiss();
      }
   }
}
