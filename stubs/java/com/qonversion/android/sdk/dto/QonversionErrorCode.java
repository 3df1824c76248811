// Stand-in for the Qonversion SDK's QonversionErrorCode: the codes this stand-in answers with.
package com.qonversion.android.sdk.dto;

public enum QonversionErrorCode {
    CanceledPurchase("User cancelled the purchase");

    private final String specification;

    QonversionErrorCode(String specification) {
        this.specification = specification;
    }

    public String getSpecification() {
        return specification;
    }
}
