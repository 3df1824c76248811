package billing;

import java.util.List;

/**
 * Answer of an entitlement check or a purchase (SubscriptionFacade). The list holds the active
 * entitlements as SubscriptionFacade.Entitlement, and is empty when there are none or the call
 * failed.
 */
public interface PaywallListener {
    void onEntitlementsLoaded(List entitlements);
}
