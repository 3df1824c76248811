package session;

import app.base.AuthGateActivity;

import br.com.melvovo.android.model.User;
import br.com.melvovo.android.ui.activity.RegisterActivity;

/**
 * A screen that needs the stored user. Without one it sends the user to register, like the
 * launcher does; with one, the user is loaded on each resume and handed to onUserResult.
 */
public abstract class SessionActivity extends AuthGateActivity {
   public User currentUser;

   public final User getCurrentUser() {
      return currentUser;
   }

   @Override
   public Class getRedirectTarget() {
      return RegisterActivity.class;
   }

   @Override
   public boolean hasSession() {
      return User.hasUser();
   }

   @Override
   public Object loadSession() {
      return User.getUser();
   }

   @Override
   public void onSessionLoaded(final Object session) {
      super.onSessionLoaded(session);
      onUserResult(session);
   }

   public abstract void onUserResult(final Object user);

   public void onUserLoaded(final User user) {
      currentUser = user;
   }

   public void showBackButton(final boolean show) {
      setNavigationEnabled(show);
   }

   public void setToolbarTitle(final String title) {
      setTitleText(title);
   }
}
