/*
 * An API error carrying a status code, type and description.
 */
package br.com.melvovo.android.util;

public class MelvovoAPIException extends MelvovoException {
    public int statusCode;
    public String type;
    public String description;

    @Override
    public String toString() {
        // For example, type ERR, statusCode 404 and description gone give "ERR (404): gone". Unset
        // fields print null and 0.
        return String.format("%s (%d): %s", type, statusCode, description);
    }
}
