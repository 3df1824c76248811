/*
 * Removes accents and upper-cases text, using Normalizer decomposition on API 9 and later and a
 * fixed character table on older versions.
 */
package br.com.melvovo.android.util;

import android.os.Build;

import java.text.Normalizer;
import java.util.regex.Pattern;

public class StringUtils {
    private StringUtils() {}
    
    /**
     * The two strings line up by index, 30 characters each; for example Ç at index 27 maps to C.
     */
    private static final String UPPERCASE_UNICODE = "ÀÈÌÒÙÁÉÍÓÚÝÂÊÎÔÛŶÃÕÑÄËÏÖÜŸÅÇŐŰ";
    private static final String UPPERCASE_ASCII =   "AEIOUAEIOUYAEIOUYAONAEIOUYACOU";

    public static String unAccent(String s) {
        // Both paths return upper case; the Normalizer path upper-cases after the marks are
        // stripped.
        if (Build.VERSION.SDK_INT >= 9) {
            return unAccentNormalizer(s).toUpperCase();
        } else {
            return unAccentLegacy(s);
        }
    }

    private static String unAccentNormalizer(String s) {
        String temp = Normalizer.normalize(s, Normalizer.Form.NFD);
        // After NFD decomposition, ã becomes a followed by a combining tilde, and this pattern
        // deletes the tilde.
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        return pattern.matcher(temp).replaceAll("");            
    }

    /**
     * Upper-cases first, so only upper-case forms need to be in the table; for example "ação"
     * gives "AÇÃO" and then "ACAO".
     */
    public static String unAccentLegacy(String txt) {         
        if (txt != null) {
            String txtUpper = txt.toUpperCase();
            final StringBuilder sb = new StringBuilder();
            final int n = txtUpper.length();
            for (int i = 0; i < n; i++) {
                final char c = txtUpper.charAt(i);
                final int pos = UPPERCASE_UNICODE.indexOf(c);
                // Characters absent from the table, such as Ø, are copied unchanged.
                if (pos > -1){
                    sb.append(UPPERCASE_ASCII.charAt(pos));
                } else {
                    sb.append(c);
                }
            }
            return sb.toString();
        }
         
        // A null input returns null on this path.
        return null;
    }
}
