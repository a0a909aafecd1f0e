// Stand-in for the Bhasha vendor's lk.bhasha.sdk.util.UnicodeMapping. The vendor's SETT glyph table (used only
// below API 21) is not in the project and cannot be had, so both conversions return the text unchanged.
package lk.bhasha.sdk.util;

public class UnicodeMapping {

    /** Unicode text to SETT glyph text: here the text unchanged. */
    public static String getSettString(String text) {
        return text;
    }

    /** SETT glyph text back to Unicode: here the text unchanged. */
    public static String getReverseSettString(String text) {
        return text;
    }
}
