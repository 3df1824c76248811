package auth;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;

import app.base.ToolbarActivity;
import app.network.ApiClient;
import app.util.AnalyticsEvents;

import br.com.melvovo.android.model.User;
import br.com.melvovo.android.ui.activity.ListPackageActivity;

/**
 * Base of the screens that sign a user in. Once the API has accepted the credentials, the user is
 * stored with them and the package list replaces the whole task.
 */
public abstract class AuthActivity extends ToolbarActivity {
   public AnalyticsEvents analytics;

   @Override
   public void onCreate(final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      analytics = new AnalyticsEvents(getApplicationContext());
   }

   /**
    * body is the API's user answer, {"user": {...}}. basicAuth is the Authorization header the
    * user was accepted with, and method names the way of signing in for the analytics event.
    */
   public void onAuthenticated(final JsonObject body, final String basicAuth, final String method) {
      final User user = ApiClient.gson.fromJson(body.getAsJsonObject("user"), User.class);
      User.setUser(user);
      User.setBasicAuth(basicAuth);

      analytics.logLogin(method);

      final Intent intent = new Intent(getApplicationContext(), ListPackageActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(intent);
      finish();
   }
}
