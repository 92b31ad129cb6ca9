/*
 * Reads editor settings from the shared preference services and returns them as typed values,
 * fonts, colors, NetBeans Coloring objects and rendering hints. Most getters look up a key that
 * begins with "Editor", often built by joining "Editor" with a name constant declared here, and
 * pass a default that applies when nothing is stored. Nothing is cached, so each call reflects the
 * current preferences. Colors for Java, C and HTML tokens fall back to the default colors of
 * matching m categories. Print settings live in one packed int whose bit fields are described by
 * the constants and masks below, and the print getters read it through getPrintOptions, so older
 * stored values get their missing fields filled in first.
 */
package com.mathworks.widgets.text;

import com.mathworks.services.AntialiasedFontPrefs;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.KeyboardPrefs;
import com.mathworks.services.Prefs;
import com.mathworks.services.PrefsAWT;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.text.ccode.CPPLayerTokenContext;
import com.mathworks.widgets.text.ccode.CPPTokenContext;

import java.awt.Color;
import java.awt.Font;
import java.awt.RenderingHints;
import java.awt.SystemColor;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import org.netbeans.editor.Coloring;
import org.netbeans.editor.ext.html.HTMLTokenContext;
import org.netbeans.editor.ext.java.JavaLayerTokenContext;
import org.netbeans.editor.ext.java.JavaTokenContext;

/**
 * Class which acts as a wrapper for the editor preferences.  All preferences are accessed
 * through this class.
 */

public class EditorPrefsAccessor {
    /**
     * Loaded once at class initialization. getFont uses its "editor.name" entry as the component
     * name for the font lookup, so a missing bundle makes the class fail to initialize.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.widgets.text.resources.RES_text");

    // Language prefixes
    public static final String M = "m-";
    /**
     * Joined after "Editor" and a language prefix to form the extension-list key, e.g. "Editor" +
     * "m-" + "Ext" gives "Editorm-Ext".
     */
    public static final String EXTENSIONS = "Ext"; //NOI18N

    // Indenting
    public static final String M_INDENT_MODE = "IndentMode";
    /**
     * Each indent-mode name is joined after "Editor" to form its key. The m variant is the
     * unqualified "IndentMode", so its key is "EditorIndentMode". The getters default to the
     * format strings declared below.
     */
    public static final String JAVA_INDENT_MODE = "JavaIndentMode";
    public static final String C_INDENT_MODE = "CIndentMode";
    public static final String HTML_INDENT_MODE = "HTMLIndentMode";
    public static final String TAB_TO_SPACE = "TabToSpaces";
    public static final String EMACS_STYLE_TAB = "EmacsTab";
    public static final String SPACES_PER_INDENT = "SpacesPerIndent";

    // Right Text Line
    public static final String RIGHT_TEXT_VISIBLE = "RightTextLineVisible";
    public static final String RIGHT_TEXT_LIMIT = "RightTextLineLimit";
    //   Printing
    static final int PRINTSTYLE_BW = 1;

    // Indent options
    public static final String NO_FORMAT = "NoIndent";
    public static final String BLOCK_FORMAT = "BlockIndent";
    public static final String SMART_FORMAT = "SmartIndent";

    // mlint options: no 'm-' prefix
    public static final String MLINT_ENABLED = "mlint-display";
    public static final String MLINT_UNDERLINING = "mlint-underlining";

    // m Function indenting options
    public static final String M_FUNCTION_INDENT_TYPE = "MFunctionIndentType";
    /**
     * Values for the "EditorMFunctionIndentType" key; getMFunctionIndentMode defaults to
     * MIXED_FUNCTION_INDENT.
     */
    public static final String CLASSIC_FUNCTION_INDENT = "ClassicFunctionIndent";
    public static final String MIXED_FUNCTION_INDENT = "MixedFunctionIndent";
    public static final String ALL_FUNCTION_INDENT = "AllFunctionIndent";

    //prefnames for syntax highlighting
    public static final String JAVA_SYNTAX_HIGHLIGHTING = "JavaSyntaxHighlighting";
    public static final String C_SYNTAX_HIGHLIGHTING = "CSyntaxHighlighting";
    public static final String HTML_SYNTAX_HIGHLIGHTING = "HTMLSyntaxHighlighting";
    public static final String XML_SYNTAX_HIGHLIGHTING = "XMLSyntaxHighlighting";

    //java syntax coloring
    public static final String JAVA = "java-";
    /**
     * These token names are taken from the NetBeans Java token context at class initialization.
     * Each getter joins "Editor", JAVA and one of them to form a color key. JAVA_METHOD_TYPE keys
     * a font-style string instead of a color.
     */
    public static final String JAVA_ERROR_COLOR = JavaTokenContext.ERRORS.getName();
    public static final String JAVA_KEYWORD_COLOR = JavaTokenContext.KEYWORDS.getName();
    public static final String JAVA_COMMENT_COLOR = JavaTokenContext.LINE_COMMENT.getName();
    public static final String JAVA_STRING_COLOR = JavaTokenContext.STRING_LITERAL.getName();
    public static final String JAVA_CHAR_COLOR = JavaTokenContext.CHAR_LITERAL.getName();
    public static final String JAVA_METHOD_TYPE = JavaLayerTokenContext.METHOD.getName();

    //c syntax coloring
    public static final String C = "c-";
    /**
     * Same scheme as the Java names, built from the C/C++ token contexts, with the "c-" prefix.
     */
    public static final String C_ERROR_COLOR = CPPTokenContext.ERRORS.getName();
    public static final String C_KEYWORD_COLOR = CPPTokenContext.KEYWORDS.getName();
    public static final String C_COMMENT_COLOR = CPPTokenContext.LINE_COMMENT.getName();
    public static final String C_STRING_COLOR = CPPTokenContext.STRING_LITERAL.getName();
    public static final String C_CHAR_COLOR = CPPTokenContext.CHAR_LITERAL.getName();
    public static final String C_PREPROCESSOR_COLOR = CPPTokenContext.PREPROCESOR_LINE.getName();
    public static final String C_METHOD_TYPE = CPPLayerTokenContext.METHOD.getName();

    //html syntax coloring
    public static final String HTML = "html-";
    /**
     * Same scheme again for HTML, built from the NetBeans HTML token context, with the "html-"
     * prefix.
     */
    public static final String HTML_ERROR_COLOR = HTMLTokenContext.ERROR.getName();
    public static final String HTML_TAG_COLOR = HTMLTokenContext.TAG_CATEGORY.getName();
    public static final String HTML_ARGUMENT_COLOR = HTMLTokenContext.ARGUMENT.getName();
    public static final String HTML_VALUE_COLOR = HTMLTokenContext.VALUE.getName();
    public static final String HTML_CHAR_COLOR = HTMLTokenContext.CHARACTER.getName();
    public static final String HTML_COMMENT_COLOR = HTMLTokenContext.BLOCK_COMMENT.getName();
    public static final String HTML_DECLARATION_COLOR = HTMLTokenContext.DECLARATION.getName();

    //xml syntax coloring
    public static final String XML = "xml-";

    // Method font styles
    public static final String BOLD_METHOD = "bold";
    /**
     * Values stored under the method-type keys; getJavaMethodType and getCMethodType default to
     * BOLD_METHOD.
     */
    public static final String ITALIC_METHOD = "italic";
    public static final String PLAIN_METHOD = "none"; // NOI18N

    // Highlighting
    public static final String HIGHLIGHT_LINES = "highlight-lines";
    /**
     * Joined after "Editor" by isHighlightCaretRow and getHighlightCaretRowColor.
     */
    public static final String HIGHLIGHT_CARET_ROW = "highlight-caret-row-boolean";
    public static final String HIGHLIGHT_CARET_ROW_COLOR = "highlight-caret-row-boolean-color";

    // Key bindings
    public static final int EMACS_KEYBINDINGS = 2;
    /**
     * Scheme codes as returned by getKeyBindingScheme through KeyboardPrefs.
     */
    public static final int WINDOWS_KEYBINDINGS = 1;
    public static final int MAC_KEYBINDINGS = 3;
    /**
     * Column used for the right text limit line when "EditorRightTextLineLimit" is unset.
     */
    public static final int sDefaultRightTextLimit = 75;

    // printing stuff
    // basics
    public static final int PRINT_HEADER = 1;
    /**
     * Single-bit flags in bits 0 to 5 of the print options int, each tested on its own with &.
     */
    public static final int PRINT_COLOR = 2;
    public static final int PRINT_LINE_NUMBERS = 4;
    public static final int PRINT_LINE_WRAP = 8;
    public static final int PRINT_NUMBER_FROM_ZERO = 16;
    public static final int PRINT_LINE_NUMBER_END = 32;

    // header font styles
    public static final int PRINT_HEADER1_STYLE = 1048576;
    /**
     * Header style codes occupy bits 20 to 23 as the values 1 to 4 shifted left by 20, e.g.
     * 3145728 is 3 << 20. They are whole-field codes, so compare (options & HEADER_STYLE_MASK)
     * against them instead of testing single bits.
     */
    public static final int PRINT_HEADER2_STYLE = 2097152;
    public static final int PRINT_HEADER3_STYLE = 3145728;
    public static final int PRINT_HEADER4_STYLE = 4194304;

    // header rule and box styles
    public static final int PRINT_SINGLE_LINE = 16777216;
    /**
     * Border codes 1 to 5 shifted left by 24 into bits 24 to 27, e.g. PRINT_BOX is 3 << 24 and
     * PRINT_BORDER_NONE is 5 << 24.
     */
    public static final int PRINT_DOUBLE_LINE = 33554432;
    public static final int PRINT_BOX = 50331648;
    public static final int PRINT_SHADED_BOX = 67108864;
    public static final int PRINT_BORDER_NONE = 83886080;


    // page numbering styles
    public static final int PRINT_PAGENUM1_STYLE = 268435456;
    /**
     * Page numbering codes 1 to 3 shifted left by 28 into the top four bits; 805306368 is 3 << 28.
     */
    public static final int PRINT_PAGENUM2_STYLE = 536870912;
    public static final int PRINT_PAGENUM3_STYLE = 805306368;

    // bit masks
    public static final int HEADER_STYLE_MASK = 15728640;
    public static final int BORDER_MASK = 251658240;
    public static final int PAGE_NUMBER_MASK = -268435456;
    /**
     * 0xFFFF0000, covering the header style, border and page numbering fields together, plus bits
     * 16 to 19.
     */
    public static final int HEADER_MASK = -65536;


    // additional options
    public static final int SYNTAX_BW = 4096;
    /**
     * Syntax output flags in bits 11 and 12; SYNTAX_STYLE and SYNTAX_OPTIONS_MASK both equal 6144
     * and cover the two of them.
     */
    public static final int SYNTAX_COLOR = 2048;
    public static final int SYNTAX_STYLE = SYNTAX_BW + SYNTAX_COLOR;
    public static final int SYNTAX_OPTIONS_MASK = SYNTAX_STYLE;

    /**
     * When set, TEXT_FONT makes printing use the editor font and HEADER_FONT makes the header use
     * the body font. FONT_OPTIONS_MASK is 0xE000, bits 13 to 15, which includes both flags.
     */
    public static final int TEXT_FONT = 32768;
    public static final int HEADER_FONT = 16384;
    public static final int FONT_OPTIONS_MASK = 57344;

    /**
     * Sums to 571527177. Each addend is a distinct bit or a code in its own field, so + gives the
     * same result as |.
     */
    private static final int sDefaultPrintOptions =
            PRINT_HEADER + PRINT_LINE_WRAP + PRINT_HEADER1_STYLE
                    + PRINT_DOUBLE_LINE + PRINT_PAGENUM2_STYLE
                    + SYNTAX_BW + HEADER_FONT + TEXT_FONT;


    /**
     * @param syntaxCatIndex - index into ColorPrefs.M_CATEGORIES
     * @return the preference name of the syntax category
     */
    public static String getSyntaxCatPrefName(int syntaxCatIndex) {
        // An index outside M_CATEGORIES throws ArrayIndexOutOfBoundsException, since no range
        // check is done here.
        return ColorPrefs.M_CATEGORIES[syntaxCatIndex];
    }

    public static Color getSyntaxCatColorFromIndex(int syntaxCatIndex) {
        // Returns the user's current color for the category named by getSyntaxCatPrefName.
        return ColorPrefs.getColorPref(getSyntaxCatPrefName(syntaxCatIndex));
    }

    public static int getDelimiterMatchingOption() {
        // The delimiter-matching getters only forward to KeyboardPrefs, so their values and
        // meaning are defined there.
        return KeyboardPrefs.getDelimiterMatchingOptions();
    }

    public static boolean isDelimMatchingWhileTyping() {
        return KeyboardPrefs.isDelimMatchingWhileTyping();
    }

    public static boolean isDelimMatchingWhileMousing() {
        return KeyboardPrefs.isDelimMatchingWhileMousing();
    }

    public static int getDelimMatchTypeWhileTyping() {
        return KeyboardPrefs.getDelimMatchTypeWhileTyping();
    }

    public static int getDelimMismatchTypeWhileTyping() {
        return KeyboardPrefs.getDelimMismatchTypeWhileTyping();
    }

    public static int getDelimMatchTypeWhileMousing() {
        return KeyboardPrefs.getDelimMatchTypeWhileMousing();
    }

    public static int getDelimMismatchTypeWhileMousing() {
        return KeyboardPrefs.getDelimMismatchTypeWhileMousing();
    }


    public static boolean isTabMode() {
        // Unset tab-mode and line-number prefs both read as true.
        return Prefs.getBooleanPref("EditorTabMode", true);
    }

    public static boolean getShowLineNumbers() {
        return Prefs.getBooleanPref("EditorShowLineNumbers", true);
    }

    /**
     * Obtain the pref value for how many spaces per tab.
     */
    public static int getSpacesPerTab() {
        // Falls back to getDefaultSpacesPerTab, which returns 4, when unset. The indent,
        // formatting and tab-to-space getters below follow the same pattern of a separate default
        // method.
        return Prefs.getIntegerPref("EditorSpacesPerTab", getDefaultSpacesPerTab());
    }

    public static int getDefaultSpacesPerTab() {
        return 4;
    }

    /**
     * Obtain the pref value for how many spaces per indentation.
     */
    public static int getSpacesPerIndent() {
        return Prefs.getIntegerPref("EditorSpacesPerIndent", getDefaultSpacesPerIndent());
    }

    public static int getDefaultSpacesPerIndent() {
        return 4;
    }

    /**
     * Returns indent type for m
     *
     * @return "NoIndent", "BlockIndent", or "SmartIndent"
     */
    public static String getMFormattingType() {
        // The key is "EditorIndentMode"; an unset value yields SMART_FORMAT.
        return Prefs.getStringPref("Editor" + M_INDENT_MODE, getDefaultMFormattingType());
    }

    public static String getDefaultMFormattingType() {
        return SMART_FORMAT;
    }


    public static String getJavaFormattingType() {
        return Prefs.getStringPref("Editor" + JAVA_INDENT_MODE, getDefaultJavaFormattingType());
    }

    public static String getDefaultJavaFormattingType() {
        return SMART_FORMAT;
    }

    public static String getCFormattingType() {
        return Prefs.getStringPref("Editor" + C_INDENT_MODE, getDefaultCFormattingType());
    }

    public static String getDefaultCFormattingType() {
        return SMART_FORMAT;
    }

    public static String getHTMLFormattingType() {
        return Prefs.getStringPref("Editor" + HTML_INDENT_MODE, getDefaultHTMLFormattingType());
    }

    public static String getDefaultHTMLFormattingType() {
        // HTML alone defaults to block indent, while m, Java and C default to smart indent.
        return BLOCK_FORMAT;
    }

    public static String getMFunctionIndentMode() {
        return Prefs.getStringPref("Editor" + M_FUNCTION_INDENT_TYPE, getDefaultMFunctionIndentMode());
    }

    public static String getDefaultMFunctionIndentMode() {
        return MIXED_FUNCTION_INDENT;
    }


    public static boolean isTabChangedToSpaces() {
        // Key "EditorTabToSpaces"; unset means tabs are converted to spaces.
        return Prefs.getBooleanPref("Editor" + TAB_TO_SPACE, getDefaultTabToSpace());
    }

    public static boolean getDefaultTabToSpace() {
        return true;
    }


    public static boolean isEmacsStyleTab() {
        // Unlike the tab-to-space setting, this one has no separate default method; unset reads as
        // false.
        return Prefs.getBooleanPref("Editor" + EMACS_STYLE_TAB, false);
    }

    private static Font getDefaultFont() {
        return FontPrefs.DEFAULT_CODE_FONT;
    }

    public static Font getFont() {
        // The component name is read from the bundle on every call. If FontPrefs has no font for
        // it, the default code font is returned instead.
        Font result = FontPrefs.getFontForComponent(sRes.getString("editor.name"));

        if (result == null)
            result = getDefaultFont();

        return result;
    }

    private static Coloring getColoringFromPrefs(String prefsString) {
        // Builds a fresh Coloring from the editor font, the user's color for the given category
        // and the shared background color, so each coloring getter below re-reads all three prefs.
        return new Coloring(getFont(),
                ColorPrefs.getColorPref(prefsString),
                ColorPrefs.getBackgroundColor());
    }

    public static Coloring getCommentColoring() {
        return getColoringFromPrefs(MWSettingsNames.COMMENTS);
    }

    public static Coloring getIncompleteStringColoring() {
        return getColoringFromPrefs(MWSettingsNames.UNTERMINATED_STRINGS);
    }

    public static Coloring getSystemColoring() {
        return getColoringFromPrefs(MWSettingsNames.SYSTEM_COMMANDS);
    }

    public static Coloring getErrorsColoring() {
        return getColoringFromPrefs(MWSettingsNames.ERRORS);
    }

    public static Coloring getKeywordsColoring() {
        return getColoringFromPrefs(MWSettingsNames.KEYWORDS);
    }

    public static Coloring getTextColoring() {
        // Uses getTextColor instead of a category color, so the Mac adjustment there applies to
        // plain text as well.
        return new Coloring(getFont(),
                getTextColor(), ColorPrefs.getBackgroundColor());
    }

    public static Coloring getStringColoring() {
        return getColoringFromPrefs(MWSettingsNames.STRINGS);
    }

    private static Color getColorFromPrefs(String key, boolean isDefault) {

        Color color;

        // isDefault selects the default color for the key instead of the user's stored one. The
        // per-language getters pass true to build their fallbacks.
        if (!isDefault)
            color = ColorPrefs.getColorPref(key);
        else
            color = ColorPrefs.getDefaultColor(key);
        return color;

    }

    public static Color getCommentColor(boolean isDefault) {
        return getColorFromPrefs(MWSettingsNames.COMMENTS, isDefault);
    }

    public static Color getIncompleteStringColor(boolean isDefault) {
        return getColorFromPrefs(MWSettingsNames.UNTERMINATED_STRINGS, isDefault);
    }

    public static Color getSystemColor(boolean isDefault) {
        return getColorFromPrefs(MWSettingsNames.SYSTEM_COMMANDS, isDefault);
    }

    public static Color getErrorsColor(boolean isDefault) {
        return getColorFromPrefs(MWSettingsNames.ERRORS, isDefault);
    }

    public static Color getKeywordsColor(boolean isDefault) {
        return getColorFromPrefs(MWSettingsNames.KEYWORDS, isDefault);
    }

    public static Color getTextColor() {
        Color textColor = ColorPrefs.getTextColor();
        // On a Mac, a text color equal to SystemColor.textText is replaced by a plain opaque Color
        // with the same RGB values, so callers get an ordinary Color object and not the
        // SystemColor instance.
        if (PlatformInfo.isMacintosh() && (textColor).equals(SystemColor.textText))
            textColor = new Color(textColor.getRed(), textColor.getGreen(), textColor.getBlue());
        return textColor;
    }

    public static Color getStringColor(boolean isDefault) {
        return getColorFromPrefs(MWSettingsNames.STRINGS, isDefault);
    }

    public static String getJavaMethodType() {
        // Key is "Editorjava-" plus the NetBeans method token name; unset yields BOLD_METHOD.
        return Prefs.getStringPref("Editor" + JAVA + JAVA_METHOD_TYPE, BOLD_METHOD);
    }

    public static String getCMethodType() {
        return Prefs.getStringPref("Editor" + C + C_METHOD_TYPE, BOLD_METHOD);
    }

    public static Color getJavaKeywordsColor() {
        // Falls back to the default m keyword color from ColorPrefs.getDefaultColor, not the
        // user's stored m keyword color. Changing m colors therefore does not change the Java
        // colors.
        return PrefsAWT.getColorPref("Editor" + JAVA + JAVA_KEYWORD_COLOR, getKeywordsColor(true));
    }

    public static Color getJavaErrorsColor() {
        return PrefsAWT.getColorPref("Editor" + JAVA + JAVA_ERROR_COLOR, getErrorsColor(true));
    }

    public static Color getJavaCommentColor() {
        return PrefsAWT.getColorPref("Editor" + JAVA + JAVA_COMMENT_COLOR, getCommentColor(true));
    }

    public static Color getJavaStringColor() {
        return PrefsAWT.getColorPref("Editor" + JAVA + JAVA_STRING_COLOR, getStringColor(true));
    }

    public static Color getJavaCharColor() {
        // With no stored value, uses entry 2 of ColorPrefs.M_DEFAULT_COLORS brightened twice.
        // Color.brighter scales each component up by about 1/0.7 and caps it at 255.
        return PrefsAWT.getColorPref("Editor" + JAVA + JAVA_CHAR_COLOR,
                ColorPrefs.M_DEFAULT_COLORS[2].brighter().brighter());
    }

    public static Color getCKeywordsColor() {
        return PrefsAWT.getColorPref("Editor" + C + C_KEYWORD_COLOR, getKeywordsColor(true));
    }

    public static Color getCErrorsColor() {
        return PrefsAWT.getColorPref("Editor" + C + C_ERROR_COLOR, getErrorsColor(true));
    }

    public static Color getCCommentColor() {
        return PrefsAWT.getColorPref("Editor" + C + C_COMMENT_COLOR, getCommentColor(true));
    }

    public static Color getCStringColor() {
        return PrefsAWT.getColorPref("Editor" + C + C_STRING_COLOR, getStringColor(true));
    }

    public static Color getCCharColor() {
        // Same derived fallback as getJavaCharColor.
        return PrefsAWT.getColorPref("Editor" + C + C_CHAR_COLOR,
                ColorPrefs.M_DEFAULT_COLORS[2].brighter().brighter());
    }

    public static Color getCPreprocessorColor() {
        // Preprocessor lines fall back to the default m system-command color.
        return PrefsAWT.getColorPref("Editor" + C + C_PREPROCESSOR_COLOR, getSystemColor(true));
    }

    public static Color getHTMLTagColor() {
        // HTML maps its categories onto m defaults: tags to keywords, arguments to unterminated
        // strings, declarations to system commands and values to strings.
        return PrefsAWT.getColorPref("Editor" + HTML + HTML_TAG_COLOR, getKeywordsColor(true));
    }

    public static Color getHTMLErrorsColor() {
        return PrefsAWT.getColorPref("Editor" + HTML + HTML_ERROR_COLOR, getErrorsColor(true));
    }

    public static Color getHTMLCommentColor() {
        return PrefsAWT.getColorPref("Editor" + HTML + HTML_COMMENT_COLOR, getCommentColor(true));
    }

    public static Color getHTMLArgumentColor() {
        return PrefsAWT.getColorPref("Editor" + HTML + HTML_ARGUMENT_COLOR, getIncompleteStringColor(true));
    }

    public static Color getHTMLDeclarationColor() {
        return PrefsAWT.getColorPref("Editor" + HTML + HTML_DECLARATION_COLOR, getSystemColor(true));
    }

    public static Color getHTMLValueColor() {
        return PrefsAWT.getColorPref("Editor" + HTML + HTML_VALUE_COLOR, getStringColor(true));
    }

    public static Color getHTMLCharColor() {
        return PrefsAWT.getColorPref("Editor" + HTML + HTML_CHAR_COLOR,
                ColorPrefs.M_DEFAULT_COLORS[2].brighter().brighter());
    }

    /**
     * Returns indicator for whether m syntax highlighting is enabled
     */
    public static boolean isMSyntaxHighlightingEnabled() {
        // The m key carries no language word ("EditorSyntaxHighlighting"). Each highlighting
        // switch here defaults to on.
        return Prefs.getBooleanPref("EditorSyntaxHighlighting", true);
    }

    public static boolean isXMLSyntaxHighlightingEnabled() {
        return Prefs.getBooleanPref("EditorXMLSyntaxHighlighting", true);
    }

    /**
     * Returns indicator for whether java syntax highlighting is enabled
     */
    public static boolean isJavaSyntaxHighlightingEnabled() {
        return Prefs.getBooleanPref("EditorJavaSyntaxHighlighting", true);
    }

    /**
     * Returns indicator for whether c syntax highlighting is enabled
     */
    public static boolean isCSyntaxHighlightingEnabled() {
        return Prefs.getBooleanPref("EditorCSyntaxHighlighting", true);
    }

    /**
     * Returns indicator for whether html syntax highlighting is enabled
     */
    public static boolean isHTMLSyntaxHighlightingEnabled() {
        return Prefs.getBooleanPref("EditorHTMLSyntaxHighlighting", true);
    }

    /**
     * Returns the type of keybindings used by the editor.
     *
     * @return int, with values from 1 to 3, for windows, emacs, or mac
     */
    public static int getKeyBindingScheme() {
        return KeyboardPrefs.getEditorKeybindingScheme();
    }

    /**
     * Gets whether the editor draws the right hand limit line.
     */
    public static boolean isTextLimitOn() {
        // The limit line is shown when the pref is unset.
        return Prefs.getBooleanPref("EditorRightTextLineVisible", true);
    }

    /**
     * Get preference value for right text line limit.
     */
    public static int getTextLimit() {
        return Prefs.getIntegerPref("EditorRightTextLineLimit", sDefaultRightTextLimit);
    }

    // ************************************
    // ************************************  Printing prefs
    // ************************************

    /**
     * Return whether to wrap lines for printing.
     */
    public static boolean isPrintWrapLines() {
        // Each print flag getter re-reads and corrects the options, then tests one bit. With the
        // default options, wrap and header are on and line numbers are off.
        int pref = getPrintOptions();
        return (pref & PRINT_LINE_WRAP) != 0;
    }

    /**
     * Get preference for whether to print a header.
     */
    public static boolean isPrintHeader() {
        int prefSetting = getPrintOptions();
        return (prefSetting & PRINT_HEADER) != 0;
    }

    /**
     * Get whether to print line numbers.
     */
    public static boolean isPrintLineNumbers() {
        int pref = getPrintOptions();
        return (pref & PRINT_LINE_NUMBERS) != 0;
    }

    public static int getPrintOptions() {
        // An unset pref yields sDefaultPrintOptions, whose border field is already nonzero, so the
        // correction leaves it unchanged.
        int pref = Prefs.getIntegerPref("EditorPrintOptions", sDefaultPrintOptions);
        // Correction runs on every read; the stored pref itself is not rewritten here.
        pref = correctPrintOptions(pref);
        return pref;
    }


    // correct print preferences that have no border style
    public static int correctPrintOptions(int prefSetting) {
        // A zero border field means the stored value predates border styles, since even
        // PRINT_BORDER_NONE is nonzero. Header style 1 (unless one is set), double line, page style
        // 2 and both font flags are then set, but the syntax option is not. Example: a stored 9
        // (header + wrap) becomes 571523081, which is the default minus SYNTAX_BW (4096).
        if ((prefSetting & BORDER_MASK) == 0) {
            // add in default header style, border, page numbering and font options
            if ((prefSetting & HEADER_STYLE_MASK) == 0)
                prefSetting |= PRINT_HEADER1_STYLE;
            prefSetting |= PRINT_DOUBLE_LINE | PRINT_PAGENUM2_STYLE | HEADER_FONT | TEXT_FONT;
        }
        return prefSetting;
    }


    /**
     * With TEXT_FONT set, the editor font is converted by FontPrefs.convertJavaToPointFont and
     * returned. Otherwise a stored "EditorTextFont" is returned as read, and the converted editor
     * font is the fallback.
     */
    public static Font getPrintingBodyFont() {
        // check print preference
        int options = getPrintOptions();

        // return appropriate default based on font prefs
        if ((options & TEXT_FONT) != 0)
            // use editor font
            return FontPrefs.convertJavaToPointFont(getFont());
        else
            // pull out font preference from prefs
            return Prefs.getFontPref("EditorTextFont", FontPrefs.convertJavaToPointFont(getFont()));

    }

    /**
     * With HEADER_FONT set, or when "EditorHeaderFont" is unset, the header uses the body font.
     * getPrintingBodyFont reads the print options again on its own.
     */
    public static Font getPrintingHeaderFont() {
        // check print preference
        int options = getPrintOptions();

        // print value if header font is set to body
        if ((options & HEADER_FONT) != 0)
            // use what ever body font ends up
            return getPrintingBodyFont();

            // else use preference value
        else
            // default font is whatever is returned by getPrintingBodyFont()
            return Prefs.getFontPref("EditorHeaderFont", getPrintingBodyFont());
    }


    public static String[] getFileExtensions(String language) {
        // Only the five prefix constants are accepted, e.g. "java-" and not "java". A null
        // language throws NullPointerException from equals.
        if (!(language.equals(M)
                || language.equals(JAVA)
                || language.equals(C)
                || language.equals(HTML)
                || language.equals(XML))) {
            throw new IllegalArgumentException("Unrecognized language " + language);
        }
        // The key is, for example, "Editorjava-Ext", and the default list comes from
        // getDefaultExtensions.
        String extensions = Prefs.getStringPref("Editor" + language + EXTENSIONS, getDefaultExtensions(language));
        int indexOfDelimiter = extensions.indexOf(";");
        int startIndex = 0;
        List list = new LinkedList();
        // Splits on ";" by hand: "m;cdr" gives "m" in the loop, then "cdr" after it. Empty pieces
        // before or between delimiters are kept, so ";;" gives two empty strings.
        while (indexOfDelimiter != -1) {
            list.add(extensions.substring(startIndex, indexOfDelimiter));
            startIndex = indexOfDelimiter + 1;
            // When the delimiter is the last character, startIndex reaches the length and the loop
            // ends. The tail check below then adds nothing, so a trailing ";" yields no empty
            // entry.
            if (startIndex < extensions.length()) {
                indexOfDelimiter = extensions.indexOf(";", startIndex);
            } else {
                indexOfDelimiter = -1;
            }
        }
        if (startIndex < extensions.length()) {
            list.add(extensions.substring(startIndex));
        }
        // An empty stored string yields an empty array.
        return (String[]) list.toArray(new String[0]);
    }

    private static String getDefaultExtensions(String language) {
        // Any other language gets the empty string, but getFileExtensions rejects such languages
        // before calling.
        String extensions = "";
        if (language.equals(M)) {
            extensions = "m;cdr";
        } else if (language.equals(C)) {
            extensions = "c;cpp;h;hpp";
        } else if (language.equals(HTML)) {
            extensions = "html;htm;shtml";
        } else if (language.equals(JAVA)) {
            extensions = "java";
        } else if (language.equals(XML)) {
            extensions = "xml;xsl;wsdl";
        }
        return extensions;
    }


    public static Color getHighlightingColor() {
        // Uses RGB 252, 252, 220 when "Editorhighlight-lines" is unset.
        return PrefsAWT.getColorPref("Editor" + HIGHLIGHT_LINES, new Color(252, 252, 220));
    }

    public static boolean isHighlightCaretRow() {
        // Caret-row highlighting is off when unset. Its color defaults to RGB 222, 238, 216.
        return Prefs.getBooleanPref("Editor" + HIGHLIGHT_CARET_ROW, false);
    }

    public static Color getHighlightCaretRowColor() {
        return PrefsAWT.getColorPref("Editor" + HIGHLIGHT_CARET_ROW_COLOR, new Color(222, 238, 216));
    }

    public static RenderingHints getAARenderingHints() {
        // Builds a new hints object on each call, with text antialiasing on or off to follow the
        // desktop font setting.
        if (AntialiasedFontPrefs.isDesktopFontAntialiased())
            return new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        else
            return new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }

}
