/*
 * Shows a short message as a Snackbar on a view and falls back to a Toast when the Snackbar cannot
 * be made. Both public entry points funnel into showSnackbarOrToast. That method maps the Toast
 * length onto Snackbar lengths.
 */
package app.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

public abstract class MessageUtils {
    public static void showMessage(final String message,
                                   final View view,
                                   final Context context,
                                   final int length) {
        showSnackbarOrToast(message, view, context, length);
    }

    public static void showSnackbarOrToast(final String message,
                                           final View view,
                                           final Context context,
                                           final int length) {
        // Only Toast.LENGTH_SHORT (0) becomes Snackbar.LENGTH_SHORT (-1); anything else, such as
        // Toast.LENGTH_LONG (1), becomes Snackbar.LENGTH_LONG.
        final int bestLength = length == Toast.LENGTH_SHORT
                ? Snackbar.LENGTH_SHORT
                : Snackbar.LENGTH_LONG;

        // Snackbar.make throws when it cannot find a parent from the given view, including a null
        // view, and that exception sends the message to a Toast instead.
        try {
            Snackbar.make(
                    view,
                    message,
                    bestLength
            ).show();
        } catch (final NullPointerException | IllegalArgumentException e) {
            Toast.makeText(
                    context,
                    message,
                    length == Toast.LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG
            ).show();
        }
    }

    public static void showToastMessage(final String message,
                                        final Context context,
                                        final int length) {
        // Passing a null view makes the Snackbar attempt fail, so this path ends in a Toast using
        // the given context.
        showSnackbarOrToast(message, null, context, length);
    }
}
