// Stand-in for the Qonversion SDK's QProduct: a product with its store price text and period.
package com.qonversion.android.sdk.dto.products;

public class QProduct {
    private final String qonversionID;
    private final String prettyPrice;
    private final QProductDuration duration;

    public QProduct(String qonversionID, String prettyPrice, QProductDuration duration) {
        this.qonversionID = qonversionID;
        this.prettyPrice = prettyPrice;
        this.duration = duration;
    }

    public String getQonversionID() {
        return qonversionID;
    }

    public String getPrettyPrice() {
        return prettyPrice;
    }

    public QProductDuration getDuration() {
        return duration;
    }
}
