package br.com.melvovo.android.model.util;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.Toast;

import app.util.AppLog;
import app.util.GatedValue;
import app.util.MessageUtils;
import app.util.PreferencesHolder;

import br.com.melvovo.android.R;
import br.com.melvovo.android.model.User;

import subscription.SubscriptionFacade;

/**
 * Counts packages the user adds to decide when to fire a trigger. Every counter read and write is
 * also delivered to contextBag as a LogGetCallback or LogSetCallback, which can show it as a toast.
 */
public class SubscriptionTriggers {

    public static GatedValue contextBag = new GatedValue();

    public static final int DEFAULT_USER_PACKAGE_QUANTITY = 0;
    public static final int ID_LIST_REMOVE_ADS = R.id.action_list_removeAds;
    public static final String KEY_USER_PACKAGE_QUANTITY = "USER_PACKAGE_QUANTITY";
    /**
     * The counter runs 0..7. Reaching 8 stores 5 instead, so after the first pass it cycles 5, 6,
     * 7.
     */
    public static final int MAXIMUM_USER_PACKAGE_QUANTITY = 8;
    public static final int MENU_LIST_REMOVE_ADS = R.menu.menu_list_remove_ads;
    public static final int RESET_USER_PACKAGE_QUANTITY = 5;
    public static final String TAG_SUBSCRIPTION = "SubscriptionConfig";

    public static void logSet(String key, int value, Context context) {
        logSetMessage(key, value, context);
    }

    public static void logGet(String key, int value, Context context) {
        logGetMessage(key, value, context);
    }

    private static int get(String key, int initialValue) {
        int value = PreferencesHolder.getPreferences().getInt(key, initialValue);
        contextBag.deliverValue(new LogGetCallback(key, value));

        return value;
    }

    /**
     * Incrementa o valor da quantidade de pacotes cadastrados pelo usuário no aplicativo.
     * Ao alcançar {@link #MAXIMUM_USER_PACKAGE_QUANTITY}, o valor reinicia em
     * {@link #RESET_USER_PACKAGE_QUANTITY}.
     */
    public static void incrementUserPackageQuantity() {
        int newValue = get(KEY_USER_PACKAGE_QUANTITY, DEFAULT_USER_PACKAGE_QUANTITY);
        ++newValue;

        // Example: a stored 7 becomes 8, which is at the maximum, so 5 is saved. The stored value
        // never reaches 8.
        newValue = resetIfMaximum(newValue, MAXIMUM_USER_PACKAGE_QUANTITY,
                RESET_USER_PACKAGE_QUANTITY);

        AppLog.logInfo(TAG_SUBSCRIPTION,
                "incrementUserPackageQuantity.newValue=" + newValue);
        setInt(KEY_USER_PACKAGE_QUANTITY, newValue);
    }

    private static void logGetMessage(String key, int value, Context context) {
        String message = "get:" + key + "=" + value;
        MessageUtils.showToastMessage(message, context, Toast.LENGTH_SHORT);
    }

    private static void logSetMessage(String key, int value, Context context) {
        String message = "set:" + key + "=" + value;
        MessageUtils.showToastMessage(message, context, Toast.LENGTH_SHORT);
    }

    public static void resetAll() {
        setInt(KEY_USER_PACKAGE_QUANTITY, DEFAULT_USER_PACKAGE_QUANTITY);
    }

    private static void setInt(String key, int value) {
        contextBag.deliverValue(new LogSetCallback(key, value));
        PreferencesHolder.getPreferences().edit().putInt(key, value).apply();
    }

    /**
     * Realiza um cálculo com a quantidade de pacotes cadastrados pelo usuário para acionar ou não
     * o gatilho. Ele é acionado na segunda vez e, depois, a cada três.
     *
     * @return Indica se o gatilho deve ser acionado.
     */
    public static boolean shouldTriggerUserPackageQuantity() {
        // Tests the value the next increment would give. Stored 1 -> 2 fires. Stored 4 -> 5 fires
        // because (5-2)%3==0. Stored 7 -> 8 fires because 6%3==0. After the reset to 5, only a
        // stored 7 fires again, once every three increments.
        int checkValue = get(KEY_USER_PACKAGE_QUANTITY, DEFAULT_USER_PACKAGE_QUANTITY);
        ++checkValue;

        AppLog.logInfo(TAG_SUBSCRIPTION,
                "shouldTriggerUserPackageQuantity.checkValue=" + checkValue);

        if (checkValue < 2) {
            return false;
        }

        if (checkValue == 2) {
            return true;
        }

        checkValue -= 2;

        return checkValue % 3 == 0;
    }

    /**
     * Adds the remove-ads menu unless the user has no-ads. A null user gets the menu.
     */
    public static void tryOnCreateOptionsMenu(User user, MenuInflater menuInflater, Menu menu) {
        if ((user != null) && user.hasNoAds()) {
            return;
        }

        menuInflater.inflate(MENU_LIST_REMOVE_ADS, menu);
    }

    /**
     * Returns true only when it handled the remove-ads item. False leaves the item to the caller.
     */
    public static boolean tryOnOptionsItemSelected(User user, Activity activity, int itemId) {
        if ((user != null) && user.hasNoAds()) {
            return false;
        }

        if (itemId != ID_LIST_REMOVE_ADS) {
            return false;
        }

        SubscriptionFacade.openPaywall(activity, "list_menu");

        return true;
    }

    private static int resetIfMaximum(int value, int maximumValue, int resetValue) {
        if (value >= maximumValue) {
            return resetValue;
        }

        return value;
    }

}
