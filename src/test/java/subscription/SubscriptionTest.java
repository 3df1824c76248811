/*
 * Exercises the paywall and entitlement flow under Robolectric: opening the paywall from the list
 * menu, the shown prices and plan choice, unpaid and paid purchases, an entitlement granted before
 * the list starts, the terms screen, and the mock paywall's answers. Qonversion's test switches
 * decide whether a purchase gets paid and which entitlements exist. The list registers itself as
 * the callback of SubscriptionFacade's entitlement listener, and startList waits for that before
 * any test acts. Logged analytics events are read back from the FirebaseAnalytics instance's
 * events list.
 */
package subscription;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.melvovo.android.R;
import br.com.melvovo.android.model.User;
import br.com.melvovo.android.service.TestDevice;
import br.com.melvovo.android.ui.activity.ListPackageActivity;
import br.com.melvovo.android.ui.activity.SubscribeActivity;
import br.com.melvovo.android.ui.activity.SubscribeRulesActivity;
import br.com.melvovo.android.ui.activity.util.mock.MockActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.qonversion.android.sdk.Qonversion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static br.com.melvovo.android.service.TestDevice.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The paywall, purchases and entitlements on the Qonversion stand-in, from the list of a logged-in
 * user on the API server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    /**
     * A new device for each test instance, since JUnit creates one instance per test method.
     */
    private final TestDevice device = new TestDevice();

    private ListPackageActivity startList() throws Exception {
        ListPackageActivity list = Robolectric.buildActivity(ListPackageActivity.class).setup().get();
        // Until the list is the listener's callback, entitlement changes would not reach it, so
        // nothing is checked before this.
        waitUntil(() -> SubscriptionFacade.entitlementListener.callback == list);
        return list;
    }

    private static Menu menu(ListPackageActivity list) {
        return ((Toolbar) list.findViewById(R.id.toolbar)).getMenu();
    }

    private SubscribeActivity openPaywallFromTheMenu() throws Exception {
        ListPackageActivity list = startList();
        waitUntil(() -> menu(list).findItem(R.id.action_list_removeAds) != null);
        shadowOf(list).clickMenuItem(R.id.action_list_removeAds);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), intent.getComponent().getClassName());
        // The "list_menu" context reappears as the source of the paywall_open analytics event
        // checked in the first test.
        assertEquals("list_menu", intent.getStringExtra("extra_paywall_context"));
        SubscribeActivity paywall = Robolectric.buildActivity(SubscribeActivity.class, intent).setup().get();
        // Plans load after setup, so the assertions on prices must wait until the flipper shows
        // the plans child.
        waitUntil(() -> paywall.binding.planFlipper.getDisplayedChild() == SubscribeActivity.CHILD_PLANS);
        return paywall;
    }

    private static String text(TextView view) {
        // Currency formatting may put a no-break space after "R$"; swapping it for a plain space
        // lets the expected texts use ordinary spaces.
        return view.getText().toString().replace('\u00a0', ' ');
    }

    @Test
    public void removeAdsMenuOpensThePaywallAndAnUnpaidPurchaseLeavesTheAds() throws Exception {
        SubscribeActivity paywall = openPaywallFromTheMenu();
        assertEquals("Mensal: R$ 4,99", text(paywall.binding.textPriceMonthly));
        // R$ 47,88 / 12 = R$ 3,99 per month.
        assertEquals("Anual: R$ 47,88 (R$ 3,99 por mês)", text(paywall.binding.textPriceYearly));
        // 3,99 against the monthly 4,99 saves 1,00 / 4,99 ≈ 20%, shown as "-20%".
        assertEquals("-20%", text(paywall.binding.textDiscount));
        assertEquals(View.GONE, paywall.binding.textPriceOther.getVisibility());
        // The monthly plan starts out selected; the paid-purchase test relies on this by clicking
        // subscribe without picking a plan.
        assertTrue(paywall.binding.textPriceMonthly.isSelected());

        paywall.binding.textPriceYearly.performClick();
        paywall.binding.buttonSubscribe.performClick();
        // With purchases not set to paid, the purchase fails, and the toast is the signal that the
        // attempt has finished.
        waitUntil(() -> "A assinatura não foi concluída.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(paywall.isFinishing());
        assertFalse(User.getUser().hasNoAds());
        List<String> events = new ArrayList<>();
        for (Pair<String, Bundle> event : FirebaseAnalytics.getInstance(device.context).events) {
            Bundle params = event.second;
            // Checkout events carry their details in the first bundle of an "items" array; other
            // events carry them directly in the params.
            Bundle item = params.containsKey("items") ? (Bundle) params.getParcelableArray("items")[0] : params;
            // The source is used when present, otherwise the item id, which gives labels such as
            // "paywall_open:list_menu" and "begin_checkout:melvovo_anual".
            events.add(event.first + ":" + (item.containsKey("source") ? item.getString("source") : item.getString("item_id")));
        }
        // containsAll lets other events be logged too; the full list is the failure message.
        assertTrue(events.toString(), events.containsAll(List.of("paywall_open:list_menu", "begin_checkout:melvovo_anual")));

        paywall.binding.mPresenter.onBackClick();
        assertTrue(paywall.isFinishing());
    }

    @Test
    public void paidPurchaseGivesTheEntitlementAndClosesThePaywall() throws Exception {
        // Set before the paywall opens, so the purchase below succeeds.
        Qonversion.setPurchasesPaidForTest(true);
        SubscribeActivity paywall = openPaywallFromTheMenu();
        paywall.binding.buttonSubscribe.performClick();
        waitUntil(paywall::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(paywall).getResultCode());
        assertTrue(User.getUser().hasNoAds());
        // The ads entitlement sets hasNoAds only; premium stays false.
        assertFalse(User.getUser().hasPremium());
    }

    @Test
    public void entitlementFromTheStandInRemovesTheAdsOnTheListStart() throws Exception {
        // The entitlement exists before the list starts, so the list's start-up check finds it.
        Qonversion.grantEntitlementsForTest("ads-remove");
        ListPackageActivity list = startList();
        waitUntil(() -> User.getUser().hasNoAds());
        // Waiting for the preferences item means the menu has been built, so the missing
        // remove-ads item is not just a menu that has not been built yet.
        waitUntil(() -> menu(list).findItem(R.id.menu_preferences) != null);
        assertNull(menu(list).findItem(R.id.action_list_removeAds));
        assertTrue(list.adBanner.noAds);
        assertEquals(View.GONE, list.findViewById(R.id.ad_view_container).getVisibility());
        assertFalse(User.getUser().hasPremium());
    }

    @Test
    public void termsOpenTheRulesWhoseButtonGoesBack() throws Exception {
        // Opened with no intent: the terms link works without the paywall context extra.
        SubscribeActivity paywall = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        paywall.binding.textTerms.performClick();
        Intent intent = shadowOf(paywall).getNextStartedActivity();
        assertEquals(SubscribeRulesActivity.class.getName(), intent.getComponent().getClassName());

        SubscribeRulesActivity rules = Robolectric.buildActivity(SubscribeRulesActivity.class, intent).setup().get();
        String shown = ((TextView) rules.findViewById(R.id.subscribe_rules_text)).getText().toString();
        // The absence of "<" shows that the rules' markup was rendered, not printed as raw tags.
        assertTrue(shown, shown.startsWith("Regras da assinatura") && shown.contains("Cancelamento:") && !shown.contains("<"));
        TextView button = rules.findViewById(R.id.subscribe_rules_button);
        assertEquals("Acessar planos", button.getText().toString());
        button.performClick();
        // The button only finishes the rules screen, which returns to the paywall that opened it.
        assertTrue(rules.isFinishing());
    }

    @Test
    public void mockPaywallAnswersReachTheSubscriptionsHandler() throws Exception {
        List<Boolean> results = new ArrayList<>();
        Subscriptions.setup();
        // Replaces the handler's listener with one that only records results, so the test can read
        // each answer.
        Subscriptions.handler.listener = new SubscriptionFacade.ScreenListener() {
            public void onStart(String paywall) {}
            public void onTrack(String screen, String paywall) {}
            public void onPurchase(String paywall) {}
            public void onShow() {}
            public void onResult(boolean isSubscriber) { results.add(isSubscriber); }
        };
        Subscriptions.shouldShowPaywall = true;
        for (int button : new int[] {R.id.mock_accept, R.id.mock_decline}) {
            MockActivity mock = Robolectric.buildActivity(MockActivity.class).setup().get();
            mock.findViewById(button).performClick();
            assertTrue(mock.isFinishing());
            // Accept leaves shouldReturnSubscription true and decline leaves it false, in turn for
            // each of the two buttons.
            assertEquals(button == R.id.mock_accept, Subscriptions.shouldReturnSubscription);
        }
        // One result per button, in click order: accept gives true, then decline gives false.
        assertEquals(List.of(true, false), results);
        Subscriptions.shouldShowPaywall = false;
    }
}
