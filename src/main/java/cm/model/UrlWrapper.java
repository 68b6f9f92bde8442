/*
 * Fills a template such as those in Constant by String.format. Too few args throws
 * MissingFormatArgumentException.
 */
package cm.model;

public class UrlWrapper {
    public static String assembly(String format, Object... args) {
        return String.format(format, args);
    }
}
