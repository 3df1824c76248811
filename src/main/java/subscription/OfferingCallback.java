/*
 * Adapts a delivered value to the offering slot: onValue casts the object to a String and hands it
 * to QonversionProvider.saveOffering, which writes it into values[0].
 */
package subscription;

import app.util.GatedValue;
import app.util.ValueCallbacks;

public final class OfferingCallback implements GatedValue.ValueCallback {
    public final String[] values;

    public OfferingCallback(String[] offerings) {
        values = offerings;
    }

    @Override
    public void execute() {
        ValueCallbacks.ignoreValue(this);
    }

    @Override
    public final void onValue(Object obj) {
        QonversionProvider.saveOffering(values, (String) obj);
    }
}
