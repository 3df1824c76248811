// Stand-in for the Qonversion SDK's QActionResult: an automation screen action and its outcome.
package com.qonversion.android.sdk.automations.dto;

import com.qonversion.android.sdk.dto.QonversionError;

import java.util.Map;

public class QActionResult {
    private final QActionResultType type;
    private final Map<String, String> value;
    private final QonversionError error;

    public QActionResult(QActionResultType type, Map<String, String> value, QonversionError error) {
        this.type = type;
        this.value = value;
        this.error = error;
    }

    public QActionResultType getType() {
        return type;
    }

    public Map<String, String> getValue() {
        return value;
    }

    public QonversionError getError() {
        return error;
    }
}
