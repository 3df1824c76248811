// Stand-in for the Qonversion SDK's QUserProperty: the defined user properties and their codes.
package com.qonversion.android.sdk.dto;

public enum QUserProperty {
    Email("_q_email"),
    CustomUserId("_q_custom_user_id"),
    AppSetId("_q_app_set_id"),
    FirebaseAppInstanceId("_q_firebase_instance_id");

    private final String userPropertyCode;

    QUserProperty(String userPropertyCode) {
        this.userPropertyCode = userPropertyCode;
    }

    public String getUserPropertyCode() {
        return userPropertyCode;
    }
}
