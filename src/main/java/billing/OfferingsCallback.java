package billing;

import androidx.core.util.Pair;

/**
 * Answer of SubscriptionFacade.fetchOfferings: the offering's first two products, either of which
 * may be null. The pair itself is null when there is no offering to show.
 */
public interface OfferingsCallback {
    void onOfferings(Pair<Product, Product> offering);
}
