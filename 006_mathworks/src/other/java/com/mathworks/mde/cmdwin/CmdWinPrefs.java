/*
 * Holds the Command Window's preferences, mostly cached in static fields. The static initializer
 * and the tab size field initializer load each one once from Prefs, with defaults. Each
 * package-private setter updates the cached field and then writes the same key back to Prefs, so
 * later getter calls return the new value without reading the store again. The print options, the
 * startup message flag and the numeric format are different: they are read from or written to
 * Prefs directly on each call. The printing font methods combine the print option bits with stored
 * font preferences and the live view's current font.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.text.EditorPrefsAccessor;

import java.awt.Color;
import java.awt.Font;

public class CmdWinPrefs {
    static final String CWLINK = "CWLink";
    private static final String ARROWS_NAVIGATE = "ArrowsNavigate";

    private static final String SHOW_CLEAR_CONFIRM = "ClearConfirmation";
    static final String SHOW_STARTUP_MSG = "ShowStartupMessage";

    private static int sSessionSize;
    private static boolean sWrapLines;
    private static String sNumericDisplay;
    private static boolean sEightyColumnLimit;
    /**
     * The default depends on the platform: 8 spaces per tab on Unix and 4 elsewhere. Only this
     * value is loaded in its field initializer rather than in the static block.
     */
    private static int sTabSize =
        Prefs.getIntegerPref(
            "CommandWindowSpacesPerTab",
            PlatformInfo.isUnix() ? 8 : 4);
    private static boolean sArrowsMeanNavigate;
    private static boolean sShowClearWindowConfirm;

    /**
     * Single-bit flags that are ORed together into the integer stored as
     * CommandWindowPrintOptions.
     */
    public static final int PRINT_HEADER = 0x0001;
    public static final int PRINT_LINE_NUMBERS = 0x0004;
    public static final int PRINT_LINE_WRAP = 0x0008;
    
    public static final int PRINT_HEADER1_STYLE = 0x100000;
    public static final int PRINT_PAGENUM2_STYLE = 0x20000000;
    public static final int PRINT_DOUBLE_LINE = 0x2000000;
    public static final int SYNTAX_BW = 0x1000;
    public static final int SYNTAX_COLOR = 0x0800;
    /**
     * SYNTAX_STYLE and SYNTAX_OPTIONS_MASK have the same value, 0x1800, covering both syntax bits.
     */
    public static final int SYNTAX_STYLE = SYNTAX_BW | SYNTAX_COLOR;
    public static final int SYNTAX_OPTIONS_MASK = SYNTAX_BW | SYNTAX_COLOR;
    public static final int TEXT_FONT = 0x8000;
    public static final int HEADER_FONT = 0x4000;

    /**
     * Used only when no CommandWindowPrintOptions preference is stored. Both TEXT_FONT and
     * HEADER_FONT are set, so by default both printing fonts follow the Command Window's own font.
     */
    private static final int sDefaultPrintOptions =
          PRINT_LINE_WRAP
        | PRINT_HEADER1_STYLE
        | SYNTAX_BW
        | TEXT_FONT
        | HEADER_FONT
        | PRINT_HEADER
        | PRINT_PAGENUM2_STYLE
        | PRINT_DOUBLE_LINE;

    static {
        // Runs once, when the class is loaded. Each read supplies a default, for example 5000
        // lines of session size or the "loose" numeric display.
        sSessionSize =
            Prefs.getIntegerPref(
                "CommandWindowMinSessionSize", 5000);

        sWrapLines =
            Prefs.getBooleanPref(
                "CommandWindowWrapLines", false);

        sNumericDisplay =
            Prefs.getStringPref(
                "GeneralNumDisplay", "loose");

        sEightyColumnLimit =
            Prefs.getBooleanPref(
                "GeneralEightyColumns",
                true);

        sArrowsMeanNavigate =
            Prefs.getBooleanPref(
                    "CommandWindow" + ARROWS_NAVIGATE,
                    false);

        // The key comes from the same method the setter uses, so the read and the write always
        // agree on "CommandWindowClearConfirmation".
        sShowClearWindowConfirm =
            Prefs.getBooleanPref(getShowClearConfirmationPrefKey(), true);
    }

    public static int getTabSize() {
        return sTabSize;
    }

    /**
     * Each setter assigns the field before persisting it, so the cached value changes even if the
     * Prefs write has no lasting effect.
     */
    static void setTabSize(int tabSize) {
        sTabSize = tabSize;
        Prefs.setIntegerPref(
            "CommandWindowSpacesPerTab",
            tabSize);
    }

    public static int getSessionSize() {
        return sSessionSize;
    }

    static void setSessionSize(int lines) {
        sSessionSize = lines;
        Prefs.setIntegerPref(
            "CommandWindowMinSessionSize",
            lines);
    }

    public static boolean isWrapLines() {
        return sWrapLines;
    }

    static void setWrapLines(boolean wrap) {
        sWrapLines = wrap;
        Prefs.setBooleanPref(
            "CommandWindowWrapLines",
            wrap);
    }

    public static boolean shouldShowClearConfirmation() {
        return sShowClearWindowConfirm;
    }

    public static void setShowClearConfirmation(boolean show) {
        sShowClearWindowConfirm = show;
        Prefs.setBooleanPref(
            getShowClearConfirmationPrefKey(),
            sShowClearWindowConfirm);
    }

    public static String getShowClearConfirmationPrefKey() {
        return "CommandWindow" + SHOW_CLEAR_CONFIRM;
    }

    /**
     * This setter has no cached field and no matching getter in this class, and it writes under
     * its own key, GeneralNumFormat2.
     */
    static void setNumericFormat(String format) {
        Prefs.setStringPref(
            "GeneralNumFormat2",
            format);
    }

    public static String getNumericDisplay() {
        return sNumericDisplay;
    }

    static void setNumericDisplay(String display) {
        sNumericDisplay = display;
        Prefs.setStringPref(
            "GeneralNumDisplay",
            sNumericDisplay);
    }

    public static boolean isEightyColumnLimit() {
        return sEightyColumnLimit;
    }

    static void setEightyColumnLimit(boolean useLimit) {
        sEightyColumnLimit = useLimit;
        Prefs.setBooleanPref(
            "GeneralEightyColumns",
            sEightyColumnLimit);
    }

    public static String getDisplayName() {
        return "Command Window";
    }

    public static String getFontPrefsTagName() {
        return "CommandWindow";
    }

    public static String getDefaultFont() {
        return "CodeFont";
    }

    public static Color getHtmlLinkColor() {
        return ColorPrefs.getColorPref(ColorPrefs.HTML_CATEGORIES[0]);
    }

    public static int getPrintOptions() {
        // The options are reread from Prefs and passed through correctPrintOptions on every call,
        // so a stored change takes effect at once.
        return EditorPrefsAccessor.correctPrintOptions(Prefs.getIntegerPref("CommandWindowPrintOptions", sDefaultPrintOptions));
    }

    public static boolean getNavigateWithArrows() {
        return sArrowsMeanNavigate;
    }

    static void setNavigateWithArrows(boolean arrowsNavigate) {
        sArrowsMeanNavigate = arrowsNavigate;
        Prefs.setBooleanPref(
            "CommandWindow" + ARROWS_NAVIGATE,
            arrowsNavigate);
    }
    
    // Picks up user's preference for the printing of body text.
    public static Font getPrintingBodyFont() {
        // With the default options, TEXT_FONT (0x8000) is set, so any stored CommandWindowTextFont
        // is ignored and the view's current font, converted to points, is used.
        if ((getPrintOptions() & CmdWinPrefs.TEXT_FONT) != 0) { // Use the Command Window font
            return FontPrefs.convertJavaToPointFont(XCmdWndView.getInstance().getFont() );
        }
        else { // Use the stored printing font, falling back to the Command Window font.
            return Prefs.getFontPref(CmdWinPrefs.getFontPrefsTagName() + "TextFont", 
                    FontPrefs.convertJavaToPointFont(XCmdWndView.getInstance().getFont()));
        }
    }
    
    // Picks up user's preference for the printing of header / footer text.
    public static Font getPrintingHeaderFont() {
        // Here getPrintOptions is read once, and getPrintingBodyFont reads it again. In either
        // branch the body font can be the result.
        if ((CmdWinPrefs.getPrintOptions() & CmdWinPrefs.HEADER_FONT) != 0) { // Use the body font
            return CmdWinPrefs.getPrintingBodyFont();
        }
        else { // Use the stored header font, falling back to the body font.
            return Prefs.getFontPref(CmdWinPrefs.getFontPrefsTagName() +"HeaderFont", getPrintingBodyFont());
        }
    }
    
    public static boolean shouldShowStartingMessage() {
        // Unlike the other flags, this one has no cached field, so each call queries the store for
        // "CommandWindowShowStartupMessage" and returns true by default.
        return Prefs.getBooleanPref("CommandWindow" + SHOW_STARTUP_MSG,
                true);
    }
    
    static void setShouldShowStartingMessage(boolean showMessage) {
        Prefs.setBooleanPref("CommandWindow" + SHOW_STARTUP_MSG,
                showMessage);
        
    }
}
