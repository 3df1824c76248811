/*
 * An error whose text is a single public message field.
 */
package br.com.melvovo.android.util;

public class MelvovoMessageException extends MelvovoException {
    public String message;

    @Override
    public String toString() {
        // An unset message prints as "null".
        return String.format("%s", message);
    }
}
