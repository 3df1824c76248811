// Stand-in for the Qonversion SDK's QProductDuration: a subscription product's period.
package com.qonversion.android.sdk.dto.products;

public enum QProductDuration {
    Weekly, Monthly, ThreeMonthly, SixMonthly, Annual
}
