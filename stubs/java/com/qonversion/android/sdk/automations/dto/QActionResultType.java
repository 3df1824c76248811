// Stand-in for the Qonversion SDK's QActionResultType.
package com.qonversion.android.sdk.automations.dto;

public enum QActionResultType {
    Purchase
}
