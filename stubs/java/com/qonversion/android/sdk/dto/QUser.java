// Stand-in for the Qonversion SDK's QUser.
package com.qonversion.android.sdk.dto;

public class QUser {
    private final String qonversionId;
    private final String identityId;

    public QUser(String qonversionId, String identityId) {
        this.qonversionId = qonversionId;
        this.identityId = identityId;
    }

    public String getQonversionId() {
        return qonversionId;
    }

    public String getIdentityId() {
        return identityId;
    }
}
