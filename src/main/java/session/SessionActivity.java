package session;

import base.BaseActivity;

import br.com.melvovo.android.model.User;

/**
 * A screen that needs the stored user, gated as BaseActivity is; the user loaded on each resume is
 * handed to onUserResult.
 */
public abstract class SessionActivity extends BaseActivity {
   public User currentUser;

   public final User getCurrentUser() {
      return currentUser;
   }

   @Override
   public void onSessionLoaded(final Object session) {
      onUserResult(session);
   }

   public abstract void onUserResult(final Object user);

   @Override
   public void onUserLoaded(final User user) {
      currentUser = user;
   }

   public void showBackButton(final boolean show) {
      setNavigationEnabled(show);
   }
}
