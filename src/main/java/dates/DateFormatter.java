package dates;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the API sends them ("dd/MM/yy HH:mm") and as the screens show them, in Brazilian
 * Portuguese.
 */
public class DateFormatter {

    public static final Locale LOCALE = new Locale("pt", "BR");

    private static final String API_PATTERN = "dd/MM/yy HH:mm";
    private static final String DATE_PATTERN = "dd/MM/yyyy";
    private static final String TIME_PATTERN = "HH:mm";

    /**
     * Text that does not match the API pattern gives null.
     */
    public static Date parse(String text) {
        try {
            return new SimpleDateFormat(API_PATTERN, LOCALE).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * A null date gives null, which a TextView shows as empty.
     */
    public static String formatDate(Date date) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(DATE_PATTERN, LOCALE).format(date);
    }

    public static String formatTime(Date date) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(TIME_PATTERN, LOCALE).format(date);
    }
}
