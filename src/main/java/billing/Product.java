package billing;

/**
 * A product of the paywall, with its prices already formatted for display. pricePerMonth is null
 * when the period or the price could not be read.
 */
public class Product {
    public final String id;
    public final String pricePerMonth;
    public final String price;
    public final BillingPeriod billingPeriod;

    public Product(String id, String pricePerMonth, String price, BillingPeriod billingPeriod) {
        this.id = id;
        this.pricePerMonth = pricePerMonth;
        this.price = price;
        this.billingPeriod = billingPeriod;
    }

    public String getId() {
        return id;
    }

    public String getPricePerMonth() {
        return pricePerMonth;
    }

    public String getPrice() {
        return price;
    }

    public BillingPeriod getBillingPeriod() {
        return billingPeriod;
    }
}
