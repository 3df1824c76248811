package text;

import android.text.Html;
import android.text.Spanned;

/**
 * Turns HTML text into styled text for a TextView. The flags are Html.FROM_HTML_* values.
 */
public abstract class TextFormatter {
   public static Spanned format(final String html, final int flags) {
      return Html.fromHtml(html, flags);
   }
}
