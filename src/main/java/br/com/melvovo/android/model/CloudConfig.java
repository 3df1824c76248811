/*
 * Holds one device's push-delivery registration as public fields that Gson serializes under the
 * names in its SerializedName annotations.
 */
package br.com.melvovo.android.model;

import android.os.Build;

import java.util.UUID;

import com.google.gson.annotations.SerializedName;

/**
 * Registration payload for push delivery. Each field is serialized under the key named in its
 * SerializedName.
 */
public class CloudConfig {

    private static final String TYPE_ANDROID = "android";
    private static final String TYPE_HUAWEI = "huawei";

    @SerializedName("tipo")
    public String type;
    @SerializedName("token")
    public String registrationToken;
    @SerializedName("habilitado")
    public boolean isEnabled;
    @SerializedName("username")
    public String username;
    @SerializedName("device_id")
    public String deviceId;
    @SerializedName("name")
    public String deviceName;

    /**
     * No-arg constructor kept private, so outside code must go through the two-argument
     * constructor to build one.
     */
    private CloudConfig() {
    }

    /**
     * Each call makes a new random UUID, so two instances never share a deviceId unless it is set
     * by hand. The type is always "android", isEnabled starts true and deviceName is the hardware
     * model from Build.MODEL.
     */
    public CloudConfig(String registrationToken, String username) {
        this.type = TYPE_ANDROID;
        this.registrationToken = registrationToken;
        this.isEnabled = true;
        this.username = username;
        this.deviceId = UUID.randomUUID().toString();
        this.deviceName = Build.MODEL;
    }
}
