package base;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.base.AuthGateActivity;
import app.util.AnalyticsEvents;

import br.com.melvovo.android.model.User;
import br.com.melvovo.android.ui.activity.RegisterActivity;

/**
 * A screen with the toolbar's title views that needs the stored user. Without one it sends the user
 * to register; with one, the user is loaded on each resume and goes down
 * onSessionLoaded -> onUserLoaded -> onDataReceived -> bind, each step open to subclasses.
 */
public abstract class BaseActivity extends AuthGateActivity {
    public AnalyticsEvents analytics;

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
    public void onSessionLoaded(Object session) {
        onUserLoaded((User) session);
    }

    public void onUserLoaded(User user) {
        onDataReceived(user);
    }

    public void onDataReceived(Object data) {
        bind((User) data);
    }

    /**
     * Subclasses show the user's data here.
     */
    public void bind(User user) {
    }

    /**
     * The screen name reported to analytics; 0 reports none.
     */
    public int getScreenNameResId() {
        return 0;
    }

    public View getSnackbarView() {
        return getSnackbarAnchor();
    }

    public void setToolbarTitle(String title) {
        setTitleText(title);
    }

    public void setToolbarSubtitle(String subtitle) {
        setSubtitleText(subtitle);
    }

    public void setHomeAsUpEnabled(boolean enabled) {
        setNavigationEnabled(enabled);
    }

    /**
     * Null until the first resume binds the toolbar views.
     */
    public TextView getToolbarTitleView() {
        return titleView;
    }

    /**
     * Sets the layout through AppCompat's own setContentView, so subclasses may route their
     * setContentView here.
     */
    public void setContentLayout(int layoutResId) {
        super.setContentView(layoutResId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = new AnalyticsEvents(getApplicationContext());
    }

    @Override
    public void onResume() {
        super.onResume();

        int screenNameResId = getScreenNameResId();
        if (screenNameResId != 0) {
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", getString(screenNameResId));
            bundle.putString("screen_class", getClass().getSimpleName());
            analytics.analytics.logEvent("screen_view", bundle);
        }
    }
}
