package br.com.melvovo.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.util.Pair;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;

import br.com.melvovo.android.R;
import br.com.melvovo.android.model.User;
import br.com.melvovo.android.service.cloud.FirebaseMessagingTokenWorker;

import com.google.gson.JsonObject;

import app.base.ToolbarActivity;
import app.network.ApiClient;
import app.network.ResponseCallback;
import app.tracking.databinding.PreferencesBinding;
import app.util.AppLog;
import app.util.MessageUtils;
import app.util.NotificationsUtil;
import dialogs.DialogUtils;
import subscription.SubscriptionFacade;

/**
 * Preferences screen, opened from the list menu with request code 4. It greets the stored user,
 * turns push notifications on and off for this device, and offers the device's push registration,
 * the app's notification settings and logout. A saved change returns RESULT_OK.
 */
public class PreferencesActivity extends ToolbarActivity {
    public PreferencesBinding binding;
    public PreferencesPresenter presenter;

    /**
     * Presenter bound to the layout. cloudEnabled follows the switch; syncEnabled is true while the
     * system lets the app show notifications on the "default" channel. The status is ongoing while
     * this device has no push registration yet, and then row five stands in for the switch.
     */
    public class PreferencesPresenter extends BaseObservable {
        public final ObservableBoolean cloudEnabled = new ObservableBoolean(User.isCloudNotificationsEnabled());
        public final ObservableBoolean syncEnabled = new ObservableBoolean(!NotificationsUtil.getInstance().shouldShowPrompt(PreferencesActivity.this));

        @Bindable
        public ObservableBoolean getCloudEnabled() {
            return cloudEnabled;
        }

        @Bindable
        public ObservableBoolean getSyncEnabled() {
            return syncEnabled;
        }

        public String getStatusInfo() {
            return getString(User.isCloudNotificationsEnabled() ? R.string.preferences_cloud_enabled : R.string.preferences_cloud_disabled);
        }

        // The token worker stores the cloud config once the API has the token.
        public boolean isStatusOngoing() {
            return !User.hasCloudConfig();
        }

        // Registers this device's push token again.
        public void onRowOneClick() {
            registerDevice();
        }

        public void onRowTwoClick() {
            NotificationsUtil.getInstance().openAppNotificationSettings(PreferencesActivity.this);
        }

        // Explains, then asks for the permission or opens the settings.
        public void onRowThreeClick() {
            NotificationsUtil.getInstance().onPreferencesClicked(PreferencesActivity.this);
        }

        public void onRowFourClick() {
            logout();
        }

        // Shown while the registration is pending: registers now.
        public void onRowFiveClick() {
            registerDevice();
        }

        /**
         * Binding the stored state to the switch calls back here as well, so only a change is
         * sent. The new state is kept on the User first, its payload is sent, and a failure puts
         * both the User and the switch back.
         */
        public void onCloudSwitchChanged(final boolean checked) {
            cloudEnabled.set(checked);
            if (checked == User.isCloudNotificationsEnabled()) {
                return;
            }

            User.setCloudNotificationsEnabled(checked);
            Pair typeAndToken = User.getCloudTypeAndToken();

            ApiClient.createApi(User.getUser()).updateToken((String) typeAndToken.first, (String) typeAndToken.second, User.getCloudAsPayload())
                    .enqueue(new ResponseCallback<JsonObject>(DialogUtils.progress(PreferencesActivity.this)) {
                        @Override
                        public void onHasBody(JsonObject jsonObject, int code, String message) {
                            setResult(Activity.RESULT_OK, new Intent());
                            notifyChange();
                        }

                        @Override
                        public void onFailure(String body, int code, String message, Throwable error) {
                            AppLog.logDebug("PreferencesActivity", "onCloudSwitchChanged.onFailure=" + code);
                            User.setCloudNotificationsEnabled(!checked);
                            cloudEnabled.set(!checked);
                            MessageUtils.showMessage(getString(R.string.preferences_save_failed), binding.getRoot(), getApplicationContext(), Toast.LENGTH_LONG);
                        }
                    });
        }

        /**
         * Reads the state again, e.g. back from the system settings or after the token worker
         * ran. The switch's enabled state is only read on a full pass.
         */
        public void refresh() {
            cloudEnabled.set(User.isCloudNotificationsEnabled());
            syncEnabled.set(!NotificationsUtil.getInstance().shouldShowPrompt(PreferencesActivity.this));
            binding.invalidateAll();
        }
    }

    public final void registerDevice() {
        FirebaseMessagingTokenWorker.enqueue(getApplicationContext());
        MessageUtils.showMessage(getString(R.string.preferences_register_requested), binding.getRoot(), getApplicationContext(), Toast.LENGTH_SHORT);
    }

    /**
     * The server drops this device's push token, then the subscriptions and the stored user go,
     * and the launcher starts afresh. Without a push registration there is no token to send. The
     * device leaves the account even when the server can't be reached.
     */
    public final void logout() {
        Pair typeAndToken = User.getCloudTypeAndToken();
        if (typeAndToken == null) {
            finishLogout();
            return;
        }

        ApiClient.createApi(User.getUser()).logout((String) typeAndToken.first, (String) typeAndToken.second)
                .enqueue(new ResponseCallback<JsonObject>(DialogUtils.progress(this)) {
                    @Override
                    public void onHasBody(JsonObject jsonObject, int code, String message) {
                        finishLogout();
                    }

                    @Override
                    public void onFailure(String body, int code, String message, Throwable error) {
                        AppLog.logDebug("PreferencesActivity", "logout.onFailure=" + code);
                        finishLogout();
                    }
                });
    }

    public final void finishLogout() {
        SubscriptionFacade.logout();
        User.setUser(null);

        Intent intent = new Intent(getApplicationContext(), ListPackageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.preferences_title);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_preferences);
        presenter = new PreferencesPresenter();
        binding.setUser(User.getUser());
        binding.setPresenter(presenter);
    }

    @Override
    public void onResume() {
        super.onResume();
        setNavigationEnabled(true);
        presenter.refresh();
    }
}
