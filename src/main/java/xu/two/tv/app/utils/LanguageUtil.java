package xu.two.tv.app.utils;

import java.util.Locale;

/**
 * The device locale's language and country codes.
 */
public class LanguageUtil {
    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
