package app.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public abstract class AuthGateActivity extends ToolbarActivity {

   public abstract Class getRedirectTarget();

   public abstract boolean hasSession();

   public abstract Object loadSession();

   public void onSessionLoaded(final Object session) {
   }

   public boolean redirectPending = false;

   public boolean loading = true;

   public void setLoading(final boolean loading) {
      this.loading = loading;
   }

   /**
    * Snackbars go to the coordinator layout, or to the content view in layouts without one.
    */
   public View getSnackbarAnchor() {
      final View coordinator = this.getCoordinatorLayout();
      return coordinator != null ? coordinator : this.findViewById(android.R.id.content);
   }

   /**
    * Called with every activity result. A NullPointerException here (a result without data) is
    * dropped by ToolbarActivity.onActivityResult.
    */
   public void refreshListOnResult(final int requestCode, final int resultCode, final Intent data) {
   }

   @Override
   public void onResultReceived(final int requestCode, final int resultCode, final Intent data) {
      this.refreshListOnResult(requestCode, resultCode, data);
   }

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

      // Without a stored session, the activity redirects at once. Subclass code after
      // super.onCreate still runs on the finishing activity.
      if (this.hasSession()) {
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
