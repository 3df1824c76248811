/*
 * InputErrorWatcher narrowed to one layout, whose error clears when its watched text changes.
 */
package form;

import com.google.android.material.textfield.TextInputLayout;

import watcher.InputErrorWatcher;

/**
 * InputErrorWatcher for a single layout.
 */
public class ErrorClearingWatcher extends InputErrorWatcher {
   public ErrorClearingWatcher(final TextInputLayout layout) {
      super(layout);
   }
}
