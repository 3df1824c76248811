/*
 * The base error whose getMessage returns whatever toString produces.
 */
package br.com.melvovo.android.util;

public class MelvovoException extends Exception {
    @Override
    public String getMessage() {
        return toString();
    }
}
