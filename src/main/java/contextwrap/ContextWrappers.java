package contextwrap;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Wraps an activity's base context. The wrapper adds nothing of its own: resources and system
 * services resolve through the base context it holds.
 */
public abstract class ContextWrappers {
   public static Context wrap(final Context base) {
      return new ContextWrapper(base);
   }
}
