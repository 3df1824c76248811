package paywall;

import java.util.List;

/**
 * The list screen's side of billing.PaywallListener: the active entitlements arrive as
 * onPackagesLoaded.
 */
public interface PaywallListener extends billing.PaywallListener {
    void onPackagesLoaded(List list);

    @Override
    default void onEntitlementsLoaded(List entitlements) {
        onPackagesLoaded(entitlements);
    }
}
