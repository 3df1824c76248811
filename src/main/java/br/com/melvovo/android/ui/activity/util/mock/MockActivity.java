/*
 * Shows a paywall-style screen whose layout calls PaywallActions through data binding. onCreate
 * fetches the shared subscription handler before checkPaywall. If Subscriptions says no paywall
 * should show, the handler gets onClose and the activity finishes at once. Otherwise the user's
 * accept or decline stores the choice through setShouldReturnSubscription, reports true or false
 * to the handler's onResult, and finishes.
 */
package br.com.melvovo.android.ui.activity.util.mock;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.BaseObservable;

import app.tracking.databinding.MockActivityBinding;

import subscription.Subscriptions;

import app.util.AppLog;

public class MockActivity extends AppCompatActivity {

    public Subscriptions.SubscriptionHandler paywall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MockActivityBinding binding = MockActivityBinding.inflate(getLayoutInflater());

        setContentView(binding.getRoot());
        binding.setPresenter(new MockActivity.PaywallActions());

        // This must run before checkPaywall, which calls onClose on this field.
        paywall = Subscriptions.getHandler();

        checkPaywall();
    }

    public final void checkPaywall() {
        boolean shouldShowPaywall = Subscriptions.getShouldShowPaywall();

        AppLog.logDebug("SubscriptionConfig", "onCreate.shouldShowPaywall=" + shouldShowPaywall);

        if (!shouldShowPaywall) {
            paywall.onClose();
            finish();
        }
    }

    public static Subscriptions.SubscriptionHandler getPaywall(MockActivity activity) {
        return activity.paywall;
    }

    /**
     * It is an inner class so it can reach the enclosing activity's handler and call its finish.
     */
    public class PaywallActions extends BaseObservable {

        public void declineSubscription() {
            Subscriptions.setShouldReturnSubscription(false);
            getPaywall(MockActivity.this).onResult(false);
            finish();
        }

        public void acceptSubscription() {
            Subscriptions.setShouldReturnSubscription(true);
            getPaywall(MockActivity.this).onResult(true);
            finish();
        }
    }
}
