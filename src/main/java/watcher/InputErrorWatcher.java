package watcher;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Clears the error of every given layout as soon as the watched text changes, so a message from
 * the last check does not stay while the user corrects the input.
 */
public class InputErrorWatcher implements TextWatcher {
   public final TextInputLayout[] layouts;

   public InputErrorWatcher(final TextInputLayout... layouts) {
      this.layouts = layouts;
   }

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
   }

   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count) {
   }

   @Override
   public void afterTextChanged(Editable s) {
      for (TextInputLayout layout : layouts) {
         layout.setError(null);
         layout.setErrorEnabled(false);
      }
   }
}
