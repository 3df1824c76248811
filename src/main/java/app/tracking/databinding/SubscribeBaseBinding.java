/*
 * Holds the subscribe screen's presenter variable and eighteen views with ids that the concrete
 * binding passes up, from the progress bar and images to the price texts, plan flipper, containers
 * and subscribe button. The constructor only stores each view in its field. setPresenter is
 * abstract; its implementation stores the presenter in mPresenter and registers it for change
 * notifications.
 */
package app.tracking.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.databinding.ViewDataBinding;

import br.com.melvovo.android.ui.activity.SubscribeActivity;

public abstract class SubscribeBaseBinding extends ViewDataBinding {

    public SubscribeBaseBinding(Object bindingComponent, View root, int localFieldCount
        , ProgressBar progressBar
        , ImageView imageLogo
        , ImageView imageBanner
        , RelativeLayout containerPlans
        , RelativeLayout containerPayment
        , TextView textTitle
        , ViewFlipper planFlipper
        , TextView textPriceMonthly
        , TextView textPriceYearly
        , TextView textPriceLifetime
        , TextView textPriceOther
        , TextView textFeatures
        , RelativeLayout containerTrial
        , TextView textFooter
        , TextView textSubtitle
        , Button buttonSubscribe
        , TextView textDiscount
        , TextView textTerms
    ) {
        // localFieldCount is forwarded to the base class as the number of observed objects; the
        // implementation passes 1, for the presenter.
        super(bindingComponent, root, localFieldCount);
        this.progressBar = progressBar;
        this.imageLogo = imageLogo;
        this.imageBanner = imageBanner;
        this.containerPlans = containerPlans;
        this.containerPayment = containerPayment;
        this.textTitle = textTitle;
        this.planFlipper = planFlipper;
        this.textPriceMonthly = textPriceMonthly;
        this.textPriceYearly = textPriceYearly;
        this.textPriceLifetime = textPriceLifetime;
        this.textPriceOther = textPriceOther;
        this.textFeatures = textFeatures;
        this.containerTrial = containerTrial;
        this.textFooter = textFooter;
        this.textSubtitle = textSubtitle;
        this.buttonSubscribe = buttonSubscribe;
        this.textDiscount = textDiscount;
        this.textTerms = textTerms;
    }
    public abstract void setPresenter(SubscribeActivity.SubscribePresenter presenter) ;

    /**
     * The implementation's onClick reads this at click time, so the back button calls whichever
     * presenter was set last.
     */
    public SubscribeActivity.SubscribePresenter mPresenter;
    public final ProgressBar progressBar;
    public final ImageView imageLogo;
    public final ImageView imageBanner;
    public final RelativeLayout containerPlans;
    public final RelativeLayout containerPayment;
    public final TextView textTitle;
    public final ViewFlipper planFlipper;
    public final TextView textPriceMonthly;
    public final TextView textPriceYearly;
    public final TextView textPriceLifetime;
    public final TextView textPriceOther;
    public final TextView textFeatures;
    public final RelativeLayout containerTrial;
    public final TextView textFooter;
    public final TextView textSubtitle;
    public final Button buttonSubscribe;
    public final TextView textDiscount;
    public final TextView textTerms;

}
