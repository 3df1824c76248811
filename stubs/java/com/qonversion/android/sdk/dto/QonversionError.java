// Stand-in for the Qonversion SDK's QonversionError.
package com.qonversion.android.sdk.dto;

public class QonversionError {
    private final QonversionErrorCode code;
    private final String additionalMessage;

    public QonversionError(QonversionErrorCode code, String additionalMessage) {
        this.code = code;
        this.additionalMessage = additionalMessage;
    }

    public QonversionErrorCode getCode() {
        return code;
    }

    public String getDescription() {
        return code.getSpecification();
    }

    public String getAdditionalMessage() {
        return additionalMessage;
    }
}
