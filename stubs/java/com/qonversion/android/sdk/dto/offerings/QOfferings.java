// Stand-in for the Qonversion SDK's QOfferings: the main offering and all available ones.
package com.qonversion.android.sdk.dto.offerings;

import java.util.List;

public class QOfferings {
    private final QOffering main;
    private final List<QOffering> availableOfferings;

    public QOfferings(QOffering main, List<QOffering> availableOfferings) {
        this.main = main;
        this.availableOfferings = availableOfferings;
    }

    public QOffering getMain() {
        return main;
    }

    public List<QOffering> getAvailableOfferings() {
        return availableOfferings;
    }
}
