/*
 * Fetches the current offering once and fills one price view per product, picking the view by
 * billing period, while the plan flipper moves from loading to plans or no plans. Tapping a price
 * view goes through selectProduct, which alone sets selectedProduct and selectedView, so purchase
 * always buys the highlighted plan. The purchase answer re-enables the button and closes the
 * screen only when entitlements come back.
 */
package br.com.melvovo.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.databinding.BaseObservable;
import androidx.databinding.DataBindingUtil;

import app.tracking.databinding.SubscribeBaseBinding;
import app.util.AppLog;

import billing.BillingPeriod;
import billing.Product;

import br.com.melvovo.android.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import subscription.QonversionWrapper;
import subscription.SubscriptionFacade;

/**
 * The paywall. It shows the plans of the offering that SubscriptionFacade fetches, the first one
 * selected, and buys the selected plan. When the purchase gives entitlements the screen closes; with
 * none it stays. The paywall context ("list_menu", "package_add", ...) says where it was opened.
 */
public class SubscribeActivity extends AppCompatActivity {
    /**
     * Read once in onCreate into paywallContext, which the shown code only logs.
     */
    public static final String EXTRA_PAYWALL_CONTEXT = "extra_paywall_context";

    /**
     * Children of the plan flipper.
     */
    public static final int CHILD_LOADING = 0;
    public static final int CHILD_PLANS = 1;
    /**
     * Shown when there is no offering or no first product; the subscribe button is then disabled.
     */
    public static final int CHILD_NO_PLANS = 2;

    public SubscribeBaseBinding binding;
    public String paywallContext;
    /**
     * Stays null until showOffering selects a plan; purchase does nothing while it is null.
     */
    public Product selectedProduct;
    /**
     * Kept so the next selection can unmark the previous view.
     */
    public TextView selectedView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        paywallContext = getIntent().getStringExtra(EXTRA_PAYWALL_CONTEXT);
        AppLog.logInfo("SubscriptionConfig", "SubscribeActivity.paywallContext=" + paywallContext);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_subscribe);
        binding.setPresenter(new SubscribePresenter());

        binding.textTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SubscribeActivity.this, SubscribeRulesActivity.class));
            }
        });

        binding.buttonSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                purchase();
            }
        });

        // Loading shows first, so the flipper changes only when the fetch calls showOffering.
        binding.planFlipper.setDisplayedChild(CHILD_LOADING);
        SubscriptionFacade.fetchOfferings(this::showOffering);
    }

    /**
     * A null offering shows that no plans are available. Each product is shown in the price view of
     * its period; a product without a period is a lifetime one.
     */
    public void showOffering(Pair<Product, Product> offering) {
        // A missing first product counts as no plans even when a second one is present.
        if (offering == null || offering.first == null) {
            binding.planFlipper.setDisplayedChild(CHILD_NO_PLANS);
            binding.buttonSubscribe.setEnabled(false);
            return;
        }

        showProduct(offering.first);

        if (offering.second != null)
            showProduct(offering.second);

        showDiscount(offering.first, offering.second);
        // The first product is the default choice, marked in the same view that showProduct filled
        // for its period.
        selectProduct(offering.first, getPriceView(offering.first.getBillingPeriod()));

        binding.planFlipper.setDisplayedChild(CHILD_PLANS);
        binding.buttonSubscribe.setEnabled(true);
    }

    public final void showProduct(final Product product) {
        // Two products of the same period share one view, so the later call's text and click
        // listener replace the earlier ones.
        final TextView view = getPriceView(product.getBillingPeriod());

        String text = getPeriodName(product.getBillingPeriod()) + ": " + product.getPrice();

        // The price per month is worth showing only for plans longer than a month.
        if (product.getPricePerMonth() != null && product.getBillingPeriod() != BillingPeriod.MONTHLY)
            text += String.format(" (%s por mês)", product.getPricePerMonth());

        view.setText(text);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectProduct(product, view);
            }
        });
    }

    /**
     * With a monthly and a longer plan, the longer one shows how much its monthly price saves.
     */
    public final void showDiscount(Product first, Product second) {
        // Hidden first, so every early return below leaves no badge from an earlier offering.
        binding.textDiscount.setVisibility(View.GONE);

        if (second == null)
            return;

        // If the first product is not monthly, the second is taken as monthly unchecked; the test
        // below rejects a pair that is not monthly plus annual.
        Product monthly = first.getBillingPeriod() == BillingPeriod.MONTHLY ? first : second;
        Product longer = monthly == first ? second : first;

        if (monthly.getBillingPeriod() != BillingPeriod.MONTHLY || longer.getBillingPeriod() != BillingPeriod.ANNUAL
                || monthly.getPrice() == null || longer.getPricePerMonth() == null)
            return;

        BigDecimal monthlyPrice = QonversionWrapper.parsePrice(monthly.getPrice());
        BigDecimal longerPrice = QonversionWrapper.parsePrice(longer.getPricePerMonth());

        // A zero or negative monthly price would make the division meaningless, so no badge is
        // shown.
        if (monthlyPrice == null || longerPrice == null || monthlyPrice.signum() <= 0)
            return;

        // The ratio is rounded to four places before rounding the percent: with monthly 9.99 and
        // annual 8.33 per month, 8.33/9.99 is 0.8338, 1 − 0.8338 = 0.1662, times 100 is 16.62,
        // shown as "-17%".
        int percent = BigDecimal.ONE.subtract(longerPrice.divide(monthlyPrice, 4, RoundingMode.HALF_UP))
                .multiply(BigDecimal.valueOf(100L)).setScale(0, RoundingMode.HALF_UP).intValue();

        // Zero or less means the annual plan saves nothing per month, so the badge stays hidden.
        if (percent <= 0)
            return;

        binding.textDiscount.setText(String.format("-%d%%", percent));
        binding.textDiscount.setVisibility(View.VISIBLE);
    }

    public final void selectProduct(Product product, TextView view) {
        // Only one price view is marked selected at a time.
        if (selectedView != null)
            selectedView.setSelected(false);

        selectedProduct = product;
        selectedView = view;
        view.setSelected(true);
    }

    /**
     * Weekly, three-monthly and six-monthly plans all share textPriceOther; a null period is the
     * lifetime view.
     */
    public final TextView getPriceView(BillingPeriod period) {
        if (period == null)
            return binding.textPriceLifetime;

        if (period == BillingPeriod.MONTHLY)
            return binding.textPriceMonthly;

        if (period == BillingPeriod.ANNUAL)
            return binding.textPriceYearly;

        return binding.textPriceOther;
    }

    public static String getPeriodName(BillingPeriod period) {
        if (period == null)
            return "Vitalício";

        switch (period) {
            case WEEKLY:
                return "Semanal";
            case MONTHLY:
                return "Mensal";
            case THREE_MONTHLY:
                return "Trimestral";
            case SIX_MONTHLY:
                return "Semestral";
            // Reached only by ANNUAL, since the other periods have their own cases.
            default:
                return "Anual";
        }
    }

    /**
     * The button stays off until the answer comes. With entitlements the screen closes with
     * RESULT_OK; with none it stays, and says the subscription was not completed.
     */
    public final void purchase() {
        if (selectedProduct == null)
            return;

        // Blocks a second purchase while one is pending; onPurchaseResult turns the button back
        // on.
        binding.buttonSubscribe.setEnabled(false);

        SubscriptionFacade.purchase(this, selectedProduct.getId(), this::onPurchaseResult);
    }

    public void onPurchaseResult(List entitlements) {
        AppLog.logInfo("SubscriptionConfig", "SubscribeActivity.onPurchaseResult=" + entitlements.size());

        // Re-enabled on both outcomes so a failed or cancelled purchase can be retried.
        binding.buttonSubscribe.setEnabled(true);

        if (entitlements.size() == 0) {
            Toast.makeText(getApplicationContext(), "A assinatura não foi concluída.", Toast.LENGTH_LONG).show();
            return;
        }

        // Tells the opener that the purchase gave entitlements.
        setResult(RESULT_OK);
        finish();
    }

    public class SubscribePresenter extends BaseObservable {
        /**
         * Closes without setting a result, so the opener gets Android's default RESULT_CANCELED.
         */
        public void onBackClick() {
            finish();
        }
    }
}
