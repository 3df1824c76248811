// Stand-in for the Qonversion SDK's QEntitlement: one entitlement and whether it is active.
package com.qonversion.android.sdk.dto;

public class QEntitlement {
    private final String id;
    private final boolean active;

    public QEntitlement(String id, boolean active) {
        this.id = id;
        this.active = active;
    }

    public String getId() {
        return id;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public String toString() {
        return "QEntitlement(id=" + id + ", isActive=" + active + ")";
    }
}
