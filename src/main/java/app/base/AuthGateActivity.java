package app.base;

import android.content.Intent;
import android.os.Bundle;

public abstract class AuthGateActivity extends ToolbarActivity {

   public abstract Class getRedirectTarget();

   public abstract boolean requiresSession();

   public abstract Object loadSession();

   public void onSessionLoaded(final Object session) {
   }

   public boolean redirectPending = false;

   public void redirect() {
      final Class redirectTarget = this.getRedirectTarget();
      final Intent intent = new Intent(this.getApplicationContext(), redirectTarget);
      // Clearing the task leaves the target as its only activity, so back does not return here.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      this.startActivity(intent);
      this.finish();
   }

   @Override
   public void onCreate(final Bundle bundle) {
      super.onCreate(bundle);

      // When no session is required, the activity redirects at once. Subclass code after
      // super.onCreate still runs on the finishing activity.
      if (this.requiresSession()) {
         redirectPending = true;
      } else {
         redirect();
      }
   }


   @Override
   public void onResume() {
      super.onResume();

      // redirectPending is never reset, so the session is loaded again on every resume, and a
      // session lost in between redirects then.
      if (this.redirectPending) {
         final Object session = this.loadSession();
         if (session == null) {
            this.redirect();
         } else {
            this.onSessionLoaded(session);
         }
      }
   }
}
