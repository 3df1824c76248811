/*
 * Declares a string-identified object and two callbacks that hand that object back on a value
 * change or when it is ready.
 */
package ads.nativeads;

public interface Identified {
    String getIdentifier();

    interface ValueListener {
        void onValueChanged(Identified identified, String value);
    }

    interface ReadyListener {
        void onReady(Identified identified);
    }
}
