package com.mathworks.mde.cmdwin;

import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.text.EditorPrefsAccessor;

import java.awt.Color;
import java.awt.Font;

/**
 * Manage user-settable preferences related to the command window.
 * <p> Values are cached locally and recorded in Prefs when set.
 */
public class CmdWinPrefs
{
    // predefined values for the preferrences file
    static final String CWLINK = "CWLink";
    private static final String ARROWS_NAVIGATE = "ArrowsNavigate";
    private static final String SHOW_CLEAR_CONFIRM = "ClearConfirmation"; 
    
    /**
     * Tab size. 
     */
    private static int sTabSize = 
        Prefs.getIntegerPref("CommandWindowSpacesPerTab", PlatformInfo.isUnix() ? 8 : 4); 
    /**
     * Minimum session size.
     */
    private static int sSessionSize = Prefs.getIntegerPref("CommandWindowMinSessionSize",5000);
    /**
     * True if line-wrapping is enabled, false otherwise.
     */
    private static boolean sWrapLines = Prefs.getBooleanPref("CommandWindowWrapLines",false);
    /**
     * Numeric display mode for the command window.
     */
    private static String sNumericDisplay = Prefs.getStringPref("GeneralNumDisplay","loose");
    /**
     * Whether the eighty-column limit is enabled.
     */
    private static boolean sEightyColumnLimit = Prefs.getBooleanPref("GeneralEightyColumns",true);
    /**
     * Whether up/down arrows mean history navigate when on first/last line 
     */
    private static boolean sArrowsMeanNavigate = Prefs.getBooleanPref("CommandWindowArrowsNavigate", false);
    /**
     * Whether confirmation popup dialog is shown when user invokes "Clear Command Window" cmd.
     */
    private static boolean sShowClearWindowConfirm = Prefs.getBooleanPref("CommandWindowClearConfirmation", true);    
    /**
     * Bit mask for include of parts of the command window content during printing.
     */
    public static final int PRINT_HEADER = 1; // page header
    /**
     * Options combine with |. For example, PRINT_HEADER | PRINT_LINE_WRAP gives 9.
     */
    public static final int PRINT_LINE_NUMBERS = 4; // command window line numbers
    public static final int PRINT_LINE_WRAP = 8; // line wrap
    
    /**
     * Bit mask setting for font and style the Printing Header.
     */
    public static final int PRINT_HEADER1_STYLE = 1048576; 
    public static final int PRINT_PAGENUM2_STYLE = 536870912; 

	/**
     * Bit mask for having extra space between lines during printing.
     */
    public static final int PRINT_DOUBLE_LINE = 33554432; 

    /**
     * Bit mask for syntax printing style.
     */
    public static final int SYNTAX_BW = 4096; // print in black and white
    public static final int SYNTAX_COLOR = 2048; // print in color
    /**
     * SYNTAX_STYLE is 6144, covering both syntax bits; test the options with & against it to read
     * the print style.
     */
    public static final int SYNTAX_STYLE = SYNTAX_BW | SYNTAX_COLOR;
    /**
     * Same value as SYNTAX_STYLE.
     */
    public static final int SYNTAX_OPTIONS_MASK = SYNTAX_STYLE;

    /**
     * Bit mask for style the Main text Area font.
     */
    public static final int TEXT_FONT = 32768;
    /**
     * Bit mask for style the Header text Area font.
     */
    public static final int HEADER_FONT = 16384;

    /**
     * Default printing options.
     */  
    private static final int sDefaultPrintOptions = 571527177;
 
    /**
     * Return the tab size
     */
    public static int getTabSize() {
        // Cached values are read from Prefs once, at class load; later Prefs changes made outside
        // these setters are not seen.
        return sTabSize;
    }

    /**
     * Set the global tab size and record the size in the preferrences
     */
    static void setTabSize(int size) {
        sTabSize = size;
        // The value is cached, then stored without range checks, so zero or a negative size is
        // kept as given.
        Prefs.setIntegerPref("CommandWindowSpacesPerTab", size);
    }

    /**
     * Return the session size
     */
    public static int getSessionSize() {
        return sSessionSize;
    }
    
    /**
     * Set the global session size and record the size in the preferrences.
     */
    static void setSessionSize(int size) {
        sSessionSize = size;
        // Stored without validation, like the tab size.
        Prefs.setIntegerPref("CommandWindowMinSessionSize",size);
    }
    
    /**
     * Return line-wrap mode
     */
    public static boolean isWrapLines() {
        return sWrapLines;
    }

    /**
     * Set the line-wrap property and record the value in the preferrences.
     */
    static void setWrapLines(boolean wrap) {
        sWrapLines = wrap;
        Prefs.setBooleanPref("CommandWindowWrapLines",wrap);
    }

    /**
     * True if confirmation popup is enabled for CommandWindow > Clear CommandWindow.
     */
    public static boolean shouldShowClearConfirmation()
    {
        return sShowClearWindowConfirm;
    }

    /**
     * Set the confirmation popup property and record the value in the preferences.
     */
    public static void setShowClearConfirmation(boolean changeEnabled)
    {
        sShowClearWindowConfirm = changeEnabled;
        Prefs.setBooleanPref("CommandWindowClearConfirmation", changeEnabled);
    }

    /**
     * The key that identifies whether the CommandWindow confirmation dlg is enabled.
     */
    public static String getShowClearConfirmationPrefKey()
    {
        // Must match the literal key used by setShowClearConfirmation and by the field's initial
        // read.
        return "CommandWindowClearConfirmation";
    }

    /**
     * Return numeric display format
     */
    public static String getNumericDisplay() {
        return sNumericDisplay;
    }

    /**
     * Set the String property and record the value in the preferrences.
     */
    static void setNumericDisplay(String ns) {
        sNumericDisplay = ns;
        // The cache and the stored preference are updated together so they stay in step.
        Prefs.setStringPref("GeneralNumDisplay",sNumericDisplay);
    }
    
    /**
     * Set the numeric format.
     */
    static void setNumericFormat(String format) {
        // Only written here; this class neither caches nor reads this key.
        Prefs.setStringPref("GeneralNumFormat2", format);
    }

    /**
     * True if the eighty-column limit is enabled.
     */
    public static boolean isEightyColumnLimit() {
        return sEightyColumnLimit;
    }

    /**
     * Record the preference
     */    
    static void setEightyColumnLimit(boolean limitWidth) {
        sEightyColumnLimit = limitWidth;
        Prefs.setBooleanPref("GeneralEightyColumns", limitWidth);
    }
    
    /**
     * @return the display name for the command window.
     */
    public static String getDisplayName() {
        // The same text as the window title in CmdWin.
        return "Command Window";
    }
    
    /**
     * @return the name of the setting that gets recorded in the preferences and
     * which defines all font settings for the command window. 
     */
    public static String getFontPrefsTagName() {
        return "CommandWindow";
    }
    
    /**
     * @return the default font name.
     */
    public static String getDefaultFont() {
        return "CodeFont";
    }
    
    /**
     * @return the color for html links. 
     */
    public static Color getHtmlLinkColor() {
        // Uses the first HTML color category from ColorPrefs.
        return ColorPrefs.getColorPref(ColorPrefs.HTML_CATEGORIES[0]);
    }
    
    /**
     * Get the current bit mask of selected options for printing.
     * @return the current set of selected options represented as a bit mask.
     */
    public static int getPrintOptions() {
       // Unlike the other settings, this is read from Prefs on every call, falls back to the
       // default when unset, and is adjusted by correctPrintOptions.
       return EditorPrefsAccessor.correctPrintOptions(Prefs.getIntegerPref("CommandWindowPrintOptions", sDefaultPrintOptions));
    }
    
    /**
     * Return  up/down arrow
     */
    public static boolean getNavigateWithArrows() {
        return sArrowsMeanNavigate;
    }
    
    /**
     * Set the up/down arrow property and record the value in the preferrences.
     */
    static void setNavigateWithArrows(boolean value)
    {
        sArrowsMeanNavigate = value;
        Prefs.setBooleanPref("CommandWindowArrowsNavigate",value);
    }

    /**
     * Get the body Printing font.
     * @return the font for the printed body text.
     */
    public static Font getPrintingBodyFont() {
        // With the TEXT_FONT bit set, the window's current font is always used. Otherwise the
        // stored print font is used, falling back to the window font.
        if ( (getPrintOptions() & TEXT_FONT) != 0)
            return FontPrefs.convertJavaToPointFont(XCmdWndView.getInstance().getFont());
        else
            return Prefs.getFontPref("CommandWindowTextFont", 
                                     FontPrefs.convertJavaToPointFont(XCmdWndView.getInstance().getFont()));
         
    }
    
    /**
     * Get the header Printing font.
     * @return the font for the printed header.
     */
    public static Font getPrintingHeaderFont() {
        // With the HEADER_FONT bit set, the header shares the body font. Otherwise the stored
        // header font is used, falling back to the body font.
        if ( (getPrintOptions() & HEADER_FONT) != 0)
            return getPrintingBodyFont();
        else
            return Prefs.getFontPref("CommandWindowHeaderFont", getPrintingBodyFont());
    }
}
