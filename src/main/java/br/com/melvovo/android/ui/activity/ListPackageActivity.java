/*
 * Main package-list screen behind a session gate. The gate hooks load the stored User, and
 * onUserReady then ends the loading state, runs the open-app ad countdown, queues cloud-messaging
 * registration when Play Services are present, and passes the user to the subscription facade.
 * onCreate builds four PackageListFragment pages, one each for the PENDENTES, ENTREGUES,
 * ARQUIVADOS and TRIBUTADOS filters, in a ViewPager tied to a TabLayout. Fragments report back
 * through onPackagesLoaded, onPositionChanged and refreshListOnResult. The options menu mixes
 * preferences, notification and subscription items with test actions.
 */
package br.com.melvovo.android.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.splashscreen.SplashScreen;
import androidx.viewpager.widget.ViewPager;

import br.com.melvovo.android.R;
import br.com.melvovo.android.model.Package;
import br.com.melvovo.android.model.User;
import br.com.melvovo.android.model.util.SubscriptionTriggers;
import br.com.melvovo.android.service.UserPremiumGetWorker;
import br.com.melvovo.android.service.cloud.FirebaseMessagingTokenWorker;

import com.google.android.gms.ads.AdInspectorError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnAdInspectorClosedListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import ads.AdBanner;
import ads.AppOpenAdManager;
import app.base.AuthGateActivity;
import app.base.ToolbarActivity;
import dialogs.DialogUtils;
import app.packages.PackageListFragment;
import pager.PackagePagerAdapter;
import paywall.PaywallListener;
import playservices.PlayServices;
import app.remoteconfig.RemoteConfig;
import subscription.QonversionProvider;
import subscription.SubscriptionFacade;
import app.util.AppLog;
import app.util.MessageUtils;
import app.util.NetworkMonitor;
import app.util.NotificationsUtil;

import java.util.List;

public class ListPackageActivity extends AuthGateActivity implements PackageListFragment.PositionListener, PaywallListener {
    /**
     * Set true only by the countdown's onFinish; after that, showOpenAdIfNeeded returns at once
     * and the pre-draw listener no longer holds drawing on its account.
     */
    public boolean openAdDone = false;
    /**
     * Set true on the first non-empty package list and never reset here; every countdown tick
     * reads it to decide whether to hide the open-app ad.
     */
    public boolean hasPackages = false;
    public ViewPager viewPager;
    /**
     * Assigned at the end of onCreate; the options-menu callbacks, which run later, depend on it
     * being set.
     */
    public NotificationsUtil menuHelper;

    public final void showOpenAdIfNeeded(User userBind) {
        if (openAdDone)
            return;

        // A missing SHOULD_SHOW_OPEN_APP_AD extra counts as true, so only callers that pass false
        // skip the ad.
        if (!this.getIntent().getBooleanExtra("SHOULD_SHOW_OPEN_APP_AD", true)) return;

        int delaySeconds = RemoteConfig.getTimeoutAppOpenAd();
        final boolean shouldHideAdForUser = userBind.hasNoAds();

        // No-ads users get a countdown of 250 instead of the remote-config timeout; the value goes
        // to CountDownTimer, which reads it as milliseconds.
        if (shouldHideAdForUser)
            delaySeconds = 250;

        final boolean finalShouldHideAdForUser = shouldHideAdForUser;
        new CountDownTimer(delaySeconds, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Re-evaluated on every tick, so packages that finish loading partway through the
                // countdown still hide the ad.
                boolean hideOpenAd = finalShouldHideAdForUser || hasPackages;
                AppOpenAdManager.onCountdownTick(ListPackageActivity.this, hideOpenAd);
            }

            @Override
            public void onFinish() {
                // Only this marks the countdown done, which lets the pre-draw listener below
                // release drawing once AppOpenAdManager also reports finished.
                ListPackageActivity.setOpenAdDone(ListPackageActivity.this, true);
            }
        }.start();

        final View content = findViewById(android.R.id.content);
        // The listener sits on the root content view, so while it returns false the activity's
        // first frame is not drawn.
        content.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Hold drawing until the open-app ad countdown is done.
                        if (!ListPackageActivity.isOpenAdDone(ListPackageActivity.this)) {
                            return false;
                        }

                        if (!AppOpenAdManager.isFinished()) {
                            return false;
                        }

                        // The content is ready; start drawing.
                        content.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });
    }

    /**
     * Menu test action: shows a dialog, and if it is still on screen after 3000 ms the posted
     * Runnable throws a SecurityException on the main thread, ending the app. Pressing Abortar
     * dismisses the dialog, so the check fails and nothing is thrown.
     */
    public final void crashApp() {
        AppLog.logDebug("ListPackageActivity", "Iniciando implosão...");

        final AlertDialog dialog = DialogUtils.builder(this)
                .setMessage("Implodindo em 3...2...1...")
                .setPositiveButton("Abortar", DialogUtils.dismissListener).show();

        // A Handler made on the main thread posts back to that thread, so the throw happens on the
        // UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing())
                    throw new SecurityException("Boom!");
            }
        }, 3000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK go to super with no message.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // 2 is the request code of the add-package button and 4 that of the preferences item, both
        // started in this class.
        if (requestCode == 2) {
            // A result without PACKAGE_TITLE shows no message.
            if (data.hasExtra("PACKAGE_TITLE"))
                MessageUtils.showMessage(String.format("Pacote \"%s\" adicionado com sucesso.", data.getStringExtra("PACKAGE_TITLE")), getSnackbarAnchor(), getApplicationContext(), Toast.LENGTH_LONG);
        } else if (requestCode == 4) {
            MessageUtils.showMessage("Alterações salvas com sucesso!", getSnackbarAnchor(), getApplicationContext(), Toast.LENGTH_LONG);
        }

        // OK results are passed to super as well, after the message is shown.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Class getRedirectTarget() {
        // Sends users without a session to RegisterActivity.
        return br.com.melvovo.android.ui.activity.RegisterActivity.class;
    }

    @Override
    public boolean hasSession() {
        // Also checked in onCreate before the premium-status worker is queued.
        return User.hasUser();
    }

    @Override
    public User loadSession() {
        return User.getUser();
    }

    @Override
    public void onSessionLoaded(Object user) {
        // The object is whatever loadSession returned, so the cast to User holds for this class.
        onUserReady((User) user);
    }

    public final void openAdInspector() {
        MobileAds.openAdInspector(getApplicationContext(), new OnAdInspectorClosedListener() {
            @Override
            public void onAdInspectorClosed(AdInspectorError error) {
                AppLog.logInfo("ListPackageActivity", "openAdInspector.error");

                // The close event is always logged; the error text only when an error is passed.
                if (error == null)
                    return;

                AppLog.logInfo("ListPackageActivity", "openAdInspector.error=" + error.getMessage());
            }
        });

    }

    public View helpButton;
    public AdBanner adBanner;

    public void onUserReady(User userBind) {
        // Calls the parent's onSessionLoaded, not this class's override: the override calls back
        // into this method, so using it here would recurse.
        super.onSessionLoaded(userBind);
        setLoading(false);
        showOpenAdIfNeeded(userBind);

        // The messaging-token worker is queued only when Play Services exist and the user is not
        // yet cloud-registered; without Play Services the user gets a snackbar instead.
        if (PlayServices.isAvailable(this)) {
            if (!User.isCloudRegistered()) {
                AppLog.logDebug("ListPackageActivity", "onUserExists.isCloudRegistered.false");
                FirebaseMessagingTokenWorker.enqueue(getApplicationContext());
            }
        } else {
            AppLog.logDebug("ListPackageActivity", "onUserExists.estaDisponivelGoogle.false=");
            Snackbar.make(getSnackbarAnchor(), getString(R.string.play_services_unavailable), Snackbar.LENGTH_LONG).show();
        }

        // User properties are set before entitlements are checked; the check receives this
        // activity, which is a PaywallListener.
        SubscriptionFacade.setUserProperties(userBind, getApplicationContext());
        SubscriptionFacade.checkEntitlementsWithCallback(this);
        SubscriptionFacade.logUserInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // installSplashScreen must run before super.onCreate for the AndroidX splash screen to
        // take effect; the network listener is set up ahead of both.
        NetworkMonitor.setupNetworkListener(getApplicationContext());
        SplashScreen.installSplashScreen(this);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_package);

        ToolbarActivity.applyTaskDescription(this, R.string.app_name, R.mipmap.ic_launcher, R.color.primary);

        if (hasSession()) {
            UserPremiumGetWorker.enqueue(getApplicationContext());
        }

        // Find the view pager that will allow the user to swipe between fragments
        viewPager = findViewById(R.id.view_pager);

        // Create an adapter that knows which fragment should be shown on each page
        PackagePagerAdapter adapter = new PackagePagerAdapter(getSupportFragmentManager());
        // Fragment order must match the tab order added below, because tab positions are used
        // directly as page indexes.
        adapter.addFragment(PackageListFragment.newInstance(Package.Filter.PENDENTES, ListPackageActivity.this));
        adapter.addFragment(PackageListFragment.newInstance(Package.Filter.ENTREGUES, ListPackageActivity.this));
        adapter.addFragment(PackageListFragment.newInstance(Package.Filter.ARQUIVADOS, ListPackageActivity.this));
        adapter.addFragment(PackageListFragment.newInstance(Package.Filter.TRIBUTADOS, ListPackageActivity.this));

        viewPager.setAdapter(adapter);
        // With four pages, a limit of 4 keeps every page's fragment alive while the user swipes.
        viewPager.setOffscreenPageLimit(4);

        FloatingActionButton createPackageFab = findViewById(R.id.fab_create_package);
        createPackageFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addPackageIntent = new Intent(ListPackageActivity.this, CreateUpdatePackageActivity.class);
                // Request code 2 is the value onActivityResult and refreshListOnResult check for a
                // newly added package.
                startActivityForResult(addPackageIntent, 2);
            }
        });

        helpButton = findViewById(R.id.help_button);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageUtils.showMessage(getString(R.string.help_list_message), getSnackbarAnchor(), getApplicationContext(), Toast.LENGTH_SHORT);
            }
        });

        adBanner = new AdBanner(getApplicationContext(), findViewById(R.id.ad_view_container), getWindowManager());
        // The banner is loaded here, but onPackagesLoaded enables it only when the list is
        // non-empty.
        adBanner.load(R.string.ad_unit_banner_list);

        // For each of the sliding tabs, add it to the view
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(Package.Filter.PENDENTES.getName()));
        tabLayout.addTab(tabLayout.newTab().setText(Package.Filter.ENTREGUES.getName()));
        tabLayout.addTab(tabLayout.newTab().setText(Package.Filter.ARQUIVADOS.getName()));
        tabLayout.addTab(tabLayout.newTab().setText(Package.Filter.TRIBUTADOS.getName()));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab position maps straight to the page index.
                getViewPager(ListPackageActivity.this).setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                PackagePagerAdapter adapter = (PackagePagerAdapter) getViewPager(ListPackageActivity.this).getAdapter();
                if (adapter != null) {
                    // Tells the adapter which page was left, through the position of the
                    // deselected tab.
                    adapter.onTabDeselected(tab.getPosition());
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Give the TabLayout the ViewPager
        tabLayout.setupWithViewPager(viewPager);
        // Adds a page-change listener that updates the tab layout when the user swipes between
        // pages.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        String motd = RemoteConfig.getMotd();
        // TextUtils.isEmpty is true for null as well as for an empty string, so no snackbar
        // appears without a message. Otherwise the snackbar stays until dismissed, and its Ver
        // action shows the full text in a dialog.
        if(!TextUtils.isEmpty(motd)) {
            Snackbar.make(findViewById(R.id.coordinator),
                    "Temos ums mensagem importante para nossos usuários! Veja ao lado.",
                    Snackbar.LENGTH_INDEFINITE)
                    .setActionTextColor(ContextCompat.getColor(getApplicationContext(), R.color.primary))
                    .setAction("Ver", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtils.builder(ListPackageActivity.this)
                                    .setMessage(motd)
                                    .setPositiveButton("Fechar", DialogUtils.dismissListener)
                                    .show();
                        }
                    }).show();
        }

        menuHelper = NotificationsUtil.getInstance();
    }

    /**
     * Static accessors let the anonymous listeners reach instance fields; setOpenAdDone returns
     * the value it stores.
     */
    public static ViewPager getViewPager(ListPackageActivity listPackageActivity) {return listPackageActivity.viewPager;}

    @Override
    public void onPositionChanged(int newPosition) {
        // Fragments call this to move the pager, which the page listener then reflects in the
        // tabs.
        viewPager.setCurrentItem(newPosition);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_list_package, menu);
        // Built in layers: this activity's own menu first, then notification items, then
        // subscription items for the current stored user.
        menuHelper.inflateMenu(this, inflater, menu);
        SubscriptionTriggers.tryOnCreateOptionsMenu(loadSession(), inflater, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.menu_preferences) {
            Intent preferencesIntent = new Intent(getApplicationContext(), PreferencesActivity.class);
            // Request code 4 is what makes onActivityResult show the saved-changes message.
            startActivityForResult(preferencesIntent, 4);
            return true;
        }

        // The notification helper and subscription triggers run after the preferences check; a
        // true return from either ends the method, so later test items are reached only if neither
        // claims the id.
        if (menuHelper.onMenuItemSelected(this, itemId))
            return true;

        if (SubscriptionTriggers.tryOnOptionsItemSelected(loadSession(), this, itemId))
            return true;

        if (itemId == R.id.menu_test_ad_inspector) {
            openAdInspector();
            return true;
        } else if (itemId == R.id.menu_test_paywall) {
            SubscriptionFacade.openPaywall(this, "test");
            return true;
        } else if (itemId == 2131296617) { //Adiciona entitlement de remover ADs local
            User.addEntitlement(new SubscriptionFacade.Entitlement("dev_remove_ads"));
            return true;
        } else if (itemId == 2131296618) { //Remove entitlement de remover ADs local
            User.removeEntitlement(new SubscriptionFacade.Entitlement("dev_remove_ads"));
            return true;
        } else if (itemId == R.id.menu_test_offer_tempo) {
            QonversionProvider.fetcher.setValue("oferta-tempo");
            return true;
        } else if (itemId == R.id.menu_test_offer_remove_ads) {
            QonversionProvider.fetcher.setValue("dev_remove_ads");
            return true;
        } else if (itemId == R.id.menu_test_offer_remove_ads_2) {
            QonversionProvider.fetcher.setValue("dev_remove_ads_2");
            return true;
        } else if (itemId == R.id.menu_test_offer_null) {
            // Null is passed to the fetcher as one more test case.
            QonversionProvider.fetcher.setValue(null);
            return true;
        } else if (itemId == R.id.menu_test_increment) {
            SubscriptionTriggers.incrementUserPackageQuantity();
            return true;
        } else if (itemId == R.id.menu_test_reset) {
            SubscriptionTriggers.resetAll();
            return true;
        } else if (itemId == R.id.menu_test_crash) {
            // Unlike the other test items, this branch does not return true; it falls through to
            // super.onOptionsItemSelected.
            crashApp();
        }

        return super.onOptionsItemSelected(item);
    }

    public static View getHelpButton(ListPackageActivity listPackageActivity) {return listPackageActivity.helpButton;}
    public static boolean setOpenAdDone(ListPackageActivity listPackageActivity, boolean openAdDoneB) {
        listPackageActivity.openAdDone = openAdDoneB;
        return openAdDoneB;
    }
    public static boolean hasPackages(ListPackageActivity listPackageActivity) {return listPackageActivity.hasPackages;}
    public static boolean isOpenAdDone(ListPackageActivity listPackageActivity) {return listPackageActivity.openAdDone;}

    public boolean animated = false;

    @Override
    public void onPackagesLoaded(List list) {
        // Invalidated on every load so onCreateOptionsMenu runs again and the menu is rebuilt.
        invalidateOptionsMenu();
        // An empty list hides the help button and turns the banner off; hasPackages keeps whatever
        // value it already had.
        if (list.size() == 0) {
            helpButton.setVisibility(View.INVISIBLE);
            adBanner.setEnabled(false);
            return;
        }

        hasPackages = true;
        adBanner.setEnabled(true);

        // The entry animation runs only once per activity instance; later non-empty loads just
        // make the button visible.
        if (animated) {
            helpButton.setVisibility(View.VISIBLE);
            return;
        }

        // The button grows from scale 0 to 1 while sliding from 50 px to the right into place,
        // over 800 ms after a 200 ms start delay.
        ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(helpButton, "scaleX", 0f, 1f);
        ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(helpButton, "scaleY", 0f, 1f);
        ObjectAnimator xAnim = ObjectAnimator.ofFloat(helpButton, "translationX", 50f, 0f);
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                // Visibility is switched on after a delay equal to the set's start delay (200 ms),
                // so the button becomes visible as it starts to grow.
                getHelpButton(ListPackageActivity.this).postDelayed(new Runnable() {
                    @Override
                    public void run(){
                        getHelpButton(ListPackageActivity.this).setVisibility(View.VISIBLE);
                    }
                }, animatorSet.getStartDelay());
            }
        });
        animatorSet.play(scaleUpX).with(scaleUpY).with(xAnim);
        animatorSet.setStartDelay(200);
        animatorSet.setDuration(800);
        animatorSet.start();
        animated = true;
    }

    @Override
    public void refreshListOnResult(int requestCode, int resultCode, Intent data) {
        // A refresh is needed when an add (code 2) returned OK, or when any other request code
        // returns with DELETED set to true. For example, code 2 with a cancelled result gives
        // false, and code 3 with DELETED=true gives true.
        boolean changed = (requestCode == 2 && resultCode == Activity.RESULT_OK) ||
                (requestCode != 2 && data.getBooleanExtra("DELETED", false));

        if (!changed)
            return;

        PackagePagerAdapter adapter = (PackagePagerAdapter) viewPager.getAdapter();

        if (adapter == null)
            return;

        // Only the pager's adapter is refreshed; without an adapter nothing happens.
        adapter.refresh();
    }
}
