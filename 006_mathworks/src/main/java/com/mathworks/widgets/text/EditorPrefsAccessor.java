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
 * Utility class for accessing prefs relevant to the editor.
 */

public class EditorPrefsAccessor {
    /**
     * Loaded once when the class initializes; getFont reads its "editor.name" entry as the
     * component name for the font lookup.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.widgets.text.resources.RES_text"); //NON-NLS

    public static final String M = "m-"; //NON-NLS
    public static final String EXTENSIONS = "Ext"; //NON-NLS
    public static final String M_INDENT_MODE = "IndentMode"; //NON-NLS
    public static final String JAVA_INDENT_MODE = "JavaIndentMode"; //NON-NLS
    public static final String C_INDENT_MODE = "CIndentMode"; //NON-NLS
    public static final String HTML_INDENT_MODE = "HTMLIndentMode"; //NON-NLS
    public static final String TAB_TO_SPACE = "TabToSpaces"; //NON-NLS
    public static final String EMACS_STYLE_TAB = "EmacsTab"; //NON-NLS
    public static final String SPACES_PER_INDENT = "SpacesPerIndent"; //NON-NLS
    public static final String RIGHT_TEXT_VISIBLE = "RightTextLineVisible"; //NON-NLS
    public static final String RIGHT_TEXT_LIMIT = "RightTextLineLimit"; //NON-NLS
    static final int PRINTSTYLE_BW = 1;

    public static final String NO_FORMAT = "NoIndent"; //NON-NLS
    public static final String BLOCK_FORMAT = "BlockIndent"; //NON-NLS
    public static final String SMART_FORMAT = "SmartIndent"; //NON-NLS

    public static final String MLINT_ENABLED = "mlint-display"; //NON-NLS
    public static final String MLINT_UNDERLINING = "mlint-underlining"; //NON-NLS

    public static final String M_FUNCTION_INDENT_TYPE = "MFunctionIndentType"; //NON-NLS
    public static final String CLASSIC_FUNCTION_INDENT = "ClassicFunctionIndent"; //NON-NLS
    public static final String MIXED_FUNCTION_INDENT = "MixedFunctionIndent"; //NON-NLS
    public static final String ALL_FUNCTION_INDENT = "AllFunctionIndent"; //NON-NLS

    public static final String JAVA_SYNTAX_HIGHLIGHTING = "JavaSyntaxHighlighting"; //NON-NLS
    public static final String C_SYNTAX_HIGHLIGHTING = "CSyntaxHighlighting"; //NON-NLS
    public static final String HTML_SYNTAX_HIGHLIGHTING = "HTMLSyntaxHighlighting"; //NON-NLS
    public static final String XML_SYNTAX_HIGHLIGHTING = "XMLSyntaxHighlighting"; //NON-NLS

    public static final String JAVA = "java-";

    /**
     * Color preference keys are built as "Editor" + language prefix + token name, so these names
     * come straight from the lexer token contexts and change if the lexer renames a token.
     */
    public static final String JAVA_ERROR_COLOR = JavaTokenContext.ERRORS.getName();
    public static final String JAVA_KEYWORD_COLOR = JavaTokenContext.KEYWORDS.getName();
    public static final String JAVA_COMMENT_COLOR = JavaTokenContext.LINE_COMMENT.getName();
    public static final String JAVA_STRING_COLOR = JavaTokenContext.STRING_LITERAL.getName();
    public static final String JAVA_CHAR_COLOR = JavaTokenContext.CHAR_LITERAL.getName();
    public static final String JAVA_METHOD_TYPE = JavaLayerTokenContext.METHOD.getName();

    public static final String C = "c-"; //NON-NLS
    public static final String C_ERROR_COLOR = CPPTokenContext.ERRORS.getName();
    public static final String C_KEYWORD_COLOR = CPPTokenContext.KEYWORDS.getName();
    public static final String C_COMMENT_COLOR = CPPTokenContext.LINE_COMMENT.getName();
    public static final String C_STRING_COLOR = CPPTokenContext.STRING_LITERAL.getName();
    public static final String C_CHAR_COLOR = CPPTokenContext.CHAR_LITERAL.getName();
    public static final String C_PREPROCESSOR_COLOR = CPPTokenContext.PREPROCESOR_LINE.getName();
    public static final String C_METHOD_TYPE = CPPLayerTokenContext.METHOD.getName();

    public static final String HTML = "html-"; //NON-NLS
    public static final String HTML_ERROR_COLOR = HTMLTokenContext.ERROR.getName();
    public static final String HTML_TAG_COLOR = HTMLTokenContext.TAG_CATEGORY.getName();
    public static final String HTML_ARGUMENT_COLOR = HTMLTokenContext.ARGUMENT.getName();
    public static final String HTML_VALUE_COLOR = HTMLTokenContext.VALUE.getName();
    public static final String HTML_CHAR_COLOR = HTMLTokenContext.CHARACTER.getName();
    public static final String HTML_COMMENT_COLOR = HTMLTokenContext.BLOCK_COMMENT.getName();
    public static final String HTML_DECLARATION_COLOR = HTMLTokenContext.DECLARATION.getName();

    public static final String XML = "xml-"; //NON-NLS

    public static final String BOLD_METHOD = "bold";
    public static final String ITALIC_METHOD = "italic";
    public static final String PLAIN_METHOD = "none";

    public static final String HIGHLIGHT_LINES = "highlight-lines"; //NON-NLS
    public static final String HIGHLIGHT_CARET_ROW = "highlight-caret-row-boolean"; //NON-NLS
    public static final String HIGHLIGHT_CARET_ROW_COLOR = HIGHLIGHT_CARET_ROW + "-color"; //NON-NLS

    public static final int EMACS_KEYBINDINGS = 2;
    public static final int WINDOWS_KEYBINDINGS = 1;
    public static final int MAC_KEYBINDINGS = 3;

    /**
     * Default for getTextLimit when the RightTextLineLimit preference is not set.
     */
    static public final int sDefaultRightTextLimit = 75;

    /**
     * Print options share one int. Bits 0-5 are independent flags. The header style, border and
     * page number styles below are small numbers packed into 4-bit fields, so test them by masking
     * the field and comparing the value, not by AND with a single constant. For example, PRINT_BOX
     * (3 << 24) shares bits with both PRINT_SINGLE_LINE and PRINT_DOUBLE_LINE.
     */
    public static final int PRINT_HEADER = 1;
    public static final int PRINT_COLOR = 1 << 1;
    public static final int PRINT_LINE_NUMBERS = 1 << 2;
    public static final int PRINT_LINE_WRAP = 1 << 3;
    public static final int PRINT_NUMBER_FROM_ZERO = 1 << 4;
    public static final int PRINT_LINE_NUMBER_END = 1 << 5;
    /**
     * Header style field, bits 20-23, values 1-4; read it with HEADER_STYLE_MASK.
     */
    public static final int PRINT_HEADER1_STYLE = 1 << 20;
    public static final int PRINT_HEADER2_STYLE = 2 << 20;
    public static final int PRINT_HEADER3_STYLE = 3 << 20;
    public static final int PRINT_HEADER4_STYLE = 4 << 20;
    /**
     * Border field, bits 24-27, values 1-5; read it with BORDER_MASK.
     */
    public static final int PRINT_SINGLE_LINE = 1 << 24;
    public static final int PRINT_DOUBLE_LINE = 2 << 24;
    public static final int PRINT_BOX = 3 << 24;
    public static final int PRINT_SHADED_BOX = 4 << 24;
    /**
     * This is nonzero because correctPrintOptions treats a border field of 0 as unset and
     * overwrites it, so a stored 0 could not mean "no border".
     */
    public static final int PRINT_BORDER_NONE = 5 << 24;
    /**
     * Page number field, bits 28-31, values 1-3; read it with PAGE_NUMBER_MASK.
     */
    public static final int PRINT_PAGENUM1_STYLE = 1 << 28;
    public static final int PRINT_PAGENUM2_STYLE = 2 << 28;
    public static final int PRINT_PAGENUM3_STYLE = 3 << 28;

    public static final int HEADER_STYLE_MASK = 0x00F00000;
    public static final int BORDER_MASK = 0x0F000000;
    /**
     * Equals 0xF0000000, which includes the sign bit, so the result is negative; shift the masked
     * field with >>> rather than >> when extracting it.
     */
    public static final int PAGE_NUMBER_MASK = (int) 0xF0000000L;
    /**
     * Covers bits 16-31, which holds the header style, border and page number fields together. It
     * does not include the font or syntax bits.
     */
    public static final int HEADER_MASK = 0xFFFF0000;

    /**
     * Syntax print mode uses bits 11 and 12; SYNTAX_OPTIONS_MASK covers both.
     */
    public static final int SYNTAX_BW = 1 << 12;
    public static final int SYNTAX_COLOR = 1 << 11;
    public static final int SYNTAX_STYLE = SYNTAX_BW | SYNTAX_COLOR;
    public static final int SYNTAX_OPTIONS_MASK = SYNTAX_STYLE;

    public static final int TEXT_FONT = 1 << 15;
    public static final int HEADER_FONT = 1 << 14;
    /**
     * Covers bits 13-15, so it includes TEXT_FONT (bit 15) and HEADER_FONT (bit 14).
     */
    public static final int FONT_OPTIONS_MASK = 0xE000;

    /**
     * Evaluates to 0x2210D009: the low bits 0x9 (header, line wrap), 0xD000 (black-and-white
     * syntax, both font flags), header style 1, double-line border and page number style 2.
     */
    private static final int sDefaultPrintOptions = PRINT_HEADER |
            PRINT_LINE_WRAP |
            SYNTAX_BW |
            HEADER_FONT |
            TEXT_FONT |
            PRINT_HEADER1_STYLE |
            PRINT_DOUBLE_LINE | PRINT_PAGENUM2_STYLE;

    /**
    * For the given type, return the name of its color preference.
    * <code>
    *      ColorPrefs.M_DEFAULT_COLORS, ColorPrefs.M_CATEGORIES
    * </code>
    *
    * @param type an <code>ColorPrefs.M_DEFAULT_COLORS</code> index, which
    * is the same as a <code>ColorPrefs.M_CATEGORIES</code> index.
    * @return String name of the preference.
    */
    public static String getSyntaxCatPrefName(int type) {
        // type must be a valid index into M_CATEGORIES; any other value throws
        // ArrayIndexOutOfBoundsException.
        return ColorPrefs.M_CATEGORIES[type];
    }

    /**
    * For the given type, return the Color for its preference.
    * <code>
    *      ColorPrefs.M_DEFAULT_COLORS, ColorPrefs.M_CATEGORIES
    * </code>
    *
    * @param type an <code>ColorPrefs.M_DEFAULT_COLORS</code> index, which
    * is the same as a <code>ColorPrefs.M_CATEGORIES</code> index.
    * @return Color value of that preference
    */
    public static Color getSyntaxCatColorFromIndex(int type) {
        return ColorPrefs.getColorPref(getSyntaxCatPrefName(type));
    }

    /**
    * Returns whether editor's "Delimiter matching while typing" is enabled.
    */
    public static boolean isDelimMatchingWhileTyping() {
        return KeyboardPrefs.isDelimMatchingWhileTyping();
    }

    /**
    * Returns whether editor's "Delimiter matching while mousing" is enabled.
    */
    public static boolean isDelimMatchingWhileMousing() {
        return KeyboardPrefs.isDelimMatchingWhileMousing();
    }

    /**
    * Returns what effect the editor's "Delimiter while typing" should have on the
    * UI when a matching close delimiter is inserted.
    *
    * @return the match type.
    */
    public static int getDelimMatchTypeWhileTyping() {
        return KeyboardPrefs.getDelimMatchTypeWhileTyping();
    }

    /**
    * Returns the UI effect for when a delimeter mismatch occurs
    * while typing in the editor.
    *
    * @return the mismatch type.
    */
    public static int getDelimMismatchTypeWhileTyping() {
        return KeyboardPrefs.getDelimMismatchTypeWhileTyping();
    }

    /**
    * Returns what effect the editor's "Delimiter while mousing" should have on the
    * UI when a matching close delimiter is inserted.
    *
    * @return the match type.
    */
    public static int getDelimMatchTypeWhileMousing() {
        return KeyboardPrefs.getDelimMatchTypeWhileMousing();
    }

    /**
    * Returns the UI effect for when a delimeter mismatch occurs
    * while mousing in the editor.
    *
    * @return the mismatch type.
    */
    public static int getDelimMismatchTypeWhileMousing() {
        return KeyboardPrefs.getDelimMismatchTypeWhileMousing();
    }

    /**
    * Returns whether the Tab key should be used to insert spaces or a
    * a <enter>TABCHAR</enter> character.
    *
    * @return whether we are in Tab-mode.
    */
    public static boolean isTabMode() {
        // This preference key is a literal, not built from the "Editor" + constant pattern used
        // below.
        return Prefs.getBooleanPref("EditorTabMode", true);
    }

    /**
    * Returns whether line numbers should be shown in the editor.
    *
    * @return whether line numbers should be shown.
    */
    public static boolean getShowLineNumbers() {
        return Prefs.getBooleanPref("EditorShowLineNumbers", true);
    }

    /**
    * Returns the number of spaces that a <enter>TABCHAR</enter> shoud be set to.
    *
    * @return number of spaces a <enter>TABCHAR</enter> should represent.
    */
    public static int getSpacesPerTab() {
        // Falls back to 4 only when the preference is unset; a stored value is returned unchecked.
        return Prefs.getIntegerPref("EditorSpacesPerTab", getDefaultSpacesPerTab());
    }

    /**
    * Returns the default number of spaces that a <enter>TABCHAR</enter> should
    * represent.
    *
    * @return default number of spaces a <enter>TABCHAR</enter> should represent.
    */
    public static int getDefaultSpacesPerTab() {
        return 4;
    }

    /**
    * Returns how many recently used files keep their code folding state.
    *
    * @return number of files whose folding state is kept.
    */
    public static int getCodeFoldingStateMRUFileCount() {
        return Prefs.getIntegerPref("codeFoldingStateMRUFilesCount", 20);
    }

    /**
    * Returns whether code folding is on in the editor.
    *
    * @return true when code folding is on.
    */
    public static boolean isCodeFoldingEnabled() {
        return Prefs.getBooleanPref("Editorcode-folding-enable", true);
    }

    /**
    * Returns the number of spaces used for one level of indentation.
    *
    * @return number of spaces per indent.
    */
    public static int getSpacesPerIndent() {
        return Prefs.getIntegerPref("EditorSpacesPerIndent", getDefaultSpacesPerIndent());
    }

    /**
    * Returns the default number of spaces used for one level of indentation.
    *
    * @return default number of spaces per indent.
    */
    public static int getDefaultSpacesPerIndent() {
        return 4;
    }

    /**
    * Returns the type of code formatting that is used when a user is is
    * editing M code.
    *
    * @return type of formatting used.
    */
    public static String getMFormattingType() {
        // The key is "EditorIndentMode"; the M prefix is not part of it. The stored string is
        // returned as is, so callers compare it with the *_FORMAT constants.
        return Prefs.getStringPref("Editor" + M_INDENT_MODE, getDefaultMFormattingType());
    }

    /**
    * Returns the default type of code formatting that is used when a user is is
    * editing M code.
    *
    * @return default type of formatting used.
    */
    public static String getDefaultMFormattingType() {
        return SMART_FORMAT;
    }

    /**
    * Returns the type of code formatting that is used when a user is is
    * editing Java code.
    *
    * @return type of formatting used.
    */
    public static String getJavaFormattingType() {
        return Prefs.getStringPref("Editor" + JAVA_INDENT_MODE, getDefaultJavaFormattingType());
    }

    /**
    * Returns the default type of code formatting that is used when a user is is
    * editing Java code.
    *
    * @return default type of formatting used.
    */
    public static String getDefaultJavaFormattingType() {
        return SMART_FORMAT;
    }

    /**
    * Returns the type of code formatting that is used when a user is is
    * editing C code.
    *
    * @return type of formatting used.
    */
    public static String getCFormattingType() {
        return Prefs.getStringPref("Editor" + C_INDENT_MODE, getDefaultCFormattingType());
    }

    /**
    * Returns the default type of code formatting that is used when a user is is
    * editing C code.
    *
    * @return default type of formatting used.
    */
    public static String getDefaultCFormattingType() {
        return SMART_FORMAT;
    }

    /**
    * Returns the type of code formatting that is used when a user is is
    * editing HTML.
    *
    * @return type of formatting used.
    */
    public static String getHTMLFormattingType() {
        return Prefs.getStringPref("Editor" + HTML_INDENT_MODE, getDefaultHTMLFormattingType());
    }

    /**
    * Returns the default type of code formatting that is used when a user is is
    * editing HTML.
    *
    * @return default type of formatting used.
    */
    public static String getDefaultHTMLFormattingType() {
        return BLOCK_FORMAT;
    }

    /**
    * Returns the type of indenting that should be used for M-function code.
    *
    * @return type of indenting used.
    */
    public static String getMFunctionIndentMode() {
        return Prefs.getStringPref("Editor" + M_FUNCTION_INDENT_TYPE, getDefaultMFunctionIndentMode());
    }

    /**
    * Returns the default type of indenting that should be used for M-function code.
    *
    * @return default type of indenting used.
    */
    public static String getDefaultMFunctionIndentMode() {
        return MIXED_FUNCTION_INDENT;
    }

    /**
    * Gets whether we should change all Tabs to spaces.
    *
    * @return whether we should change all Tabs to spaces.
    */
    public static boolean isTabChangedToSpaces() {
        return Prefs.getBooleanPref("Editor" + TAB_TO_SPACE, getDefaultTabToSpace());
    }

    /**
    * Gets whether we should change all Tabs to spaces by default.
    *
    * @return whether we should change all Tabs to spaces.
    */
    public static boolean getDefaultTabToSpace() {
        return true;
    }

    /**
    * Gets whether we are currently configured to use Emacs-style tabs.
    *
    * @return whether Emacs-style tabs are used.
    */
    public static boolean isEmacsStyleTab() {
        return Prefs.getBooleanPref("Editor" + EMACS_STYLE_TAB, false);
    }

    /**
    * The editor's font.
    *
    * @return Default font for the editor.
    */
    private static Font getDefaultFont() {
        return FontPrefs.DEFAULT_CODE_FONT;
    }

    /**
    * The editor's font, or a default one.
    *
    * @return a <code>java.awt.Font</code>
    */
    public static Font getFont() {
        // A null font for the editor component falls back to the shared default code font.
        Font p = FontPrefs.getFontForComponent(sRes.getString("editor.name"));
        if (p == null) {
            p = getDefaultFont();
        }
        return p;
    }

    /**
    * Generic getter for getting vaiious colorings from the preferences.
    *
    * @return a new <code>Coloring</code> represeneting the preferences,
    * or a default one.
    */
    private static Coloring getColoringFromPrefs(String s) {
        // Builds a new Coloring on every call, using the current editor font and background, with
        // only the foreground taken from the named category.
        return new Coloring(getFont(),
                ColorPrefs.getColorPref(s),
                ColorPrefs.getBackgroundColor());
    }

    /**
    * The editor's coloring for comments, or a default one.
    * @return a new <code>Coloring</code> represeneting the preferences,
    * or a default one.
    */
    public static Coloring getCommentColoring() {
        return getColoringFromPrefs(MWSettingsNames.COMMENTS);
    }

    /**
    * The editor's coloring for unterminated strings, or a default one.
    * @return a new <code>Coloring</code> represeneting the preferences,
    * or a default one.
    */
    public static Coloring getIncompleteStringColoring() {
        return getColoringFromPrefs(MWSettingsNames.UNTERMINATED_STRINGS);
    }

    /**
    * The editor's coloring for system commands, or a default one.
    * @return a new <code>Coloring</code> represeneting the preferences,
    * or a default one.
    */
    public static Coloring getSystemColoring() {
        return getColoringFromPrefs(MWSettingsNames.SYSTEM_COMMANDS);
    }

    /**
    * The editor's coloring for errors, or a default one.
    * @return a new <code>Coloring</code> represeneting the preferences,
    * or a default one.
    */
    public static Coloring getErrorsColoring() {
        return getColoringFromPrefs(MWSettingsNames.ERRORS);
    }

    /**
    * The editor's coloring for keywords, or a default one.
    * @return a new <code>Coloring</code> represeneting the preferences,
    * or a default one.
    */
    public static Coloring getKeywordsColoring() {
        return getColoringFromPrefs(MWSettingsNames.KEYWORDS);
    }

    /**
    * The editor's coloring for straight up text(i.e. code that doesn't
    * have a syntax category), or a default one.
    *
    * @return a new <code>Coloring</code> represeneting the preferences,
    * or a default one.
    */
    public static Coloring getTextColoring() {
        return new Coloring(getFont(), getTextColor(), ColorPrefs.getBackgroundColor());
    }

    /**
    * The editor's coloring for strings, or a default one.
    * @return a new <code>Coloring</code> represeneting the preferences,
    * or a default one.
    */
    public static Coloring getStringColoring() {
        return getColoringFromPrefs(MWSettingsNames.STRINGS);
    }

    /**
    * Accessor for a specified color.
    *
    * @param colorGroupName
    *    Should be one of <code>ColorPrefs.M_CATEGORIES</code>.
    * @param isFactoryType whether we should return the default value,
    * or the current client value.
    * @return the value of a particular color.
    */
    private static Color getColorFromPrefs(String colorGroupName, boolean isFactoryType) {
        // A true value returns the factory default and ignores whatever the user has set.
        if (isFactoryType == false) {
            return ColorPrefs.getColorPref(colorGroupName);
        } else {
            return ColorPrefs.getDefaultColor(colorGroupName);
        }
    }

    /**
    * Gets the color for comments.
    *
    * @param isFactoryType whether we should return the default value,
    * or the current client value.
    * @return the color for comments.
    */
    public static Color getCommentColor(boolean isFactoryType) {
        return getColorFromPrefs(MWSettingsNames.COMMENTS, isFactoryType);
    }

    /**
    * Gets the color for unterminated Strings.
    *
    * @param isFactoryType whether we should return the default value,
    * or the current client value.
    * @return the color for unterminated Strings.
    */
    public static Color getIncompleteStringColor(boolean isFactoryType) {
        return getColorFromPrefs(MWSettingsNames.UNTERMINATED_STRINGS, isFactoryType);
    }

    /**
    * Gets the color for system commands.
    *
    * @param isFactoryType whether we should return the default value,
    * or the current client value.
    * @return the color for system commands.
    */
    public static Color getSystemColor(boolean isFactoryType) {
        return getColorFromPrefs(MWSettingsNames.SYSTEM_COMMANDS, isFactoryType);
    }

    /**
    * Gets the color for errors.
    *
    * @param isFactoryType whether we should return the default value,
    * or the current client value.
    * @return the color for errors.
    */
    public static Color getErrorsColor(boolean isFactoryType) {
        return getColorFromPrefs(MWSettingsNames.ERRORS, isFactoryType);
    }

    /**
    * Gets the color for keywords.
    *
    * @param isFactoryType whether we should return the default value,
    * or the current client value.
    * @return the color for keywords.
    */
    public static Color getKeywordsColor(boolean isFactoryType) {
        return getColorFromPrefs(MWSettingsNames.KEYWORDS, isFactoryType);
    }

    /**
    * Gets the color for straight up text(i.e. code that doesn't
    * have a syntax category)
    *
    *
    * @return the color for text.
    */
    public static Color getTextColor() {
        Color textColor = ColorPrefs.getTextColor();
        // On the Mac, recreate the system text color without its alpha component.
        if (PlatformInfo.isMacintosh() && textColor.equals(SystemColor.textText)) {
            // The three-argument constructor produces a fully opaque color (alpha 255). It also
            // replaces the SystemColor instance with a plain Color.
            textColor = new Color(textColor.getRed(),
                    textColor.getGreen(),
                    textColor.getBlue());
        }
        return textColor;
    }

    /**
    * Gets the color for Strings
    *
    * @param isFactoryType whether we should return the default value,
    * or the current client value.
    * @return the color for Strings.
    */
    public static Color getStringColor(boolean isFactoryType) {
        return getColorFromPrefs(MWSettingsNames.STRINGS, isFactoryType);
    }

    public static String getJavaMethodType() {
        // The key is "Editorjava-" plus the method token name. The value is one of BOLD_METHOD,
        // ITALIC_METHOD or PLAIN_METHOD, and it defaults to bold.
        return Prefs.getStringPref("Editor" + JAVA + JAVA_METHOD_TYPE, BOLD_METHOD);
    }

    public static String getCMethodType() {
        return Prefs.getStringPref("Editor" + C + C_METHOD_TYPE, BOLD_METHOD);
    }

    public static Color getJavaKeywordsColor() {
        // Language-specific colors fall back to the factory M color, not the user's current M
        // color, so editing an M color does not affect Java, C or HTML colors that are unset.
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
        // The fallback brightens a default color twice, and each step divides the channels by 0.7
        // and caps them at 255. For example, a channel of 100 becomes 142 and then 202, and alpha
        // is kept.
        return PrefsAWT.getColorPref("Editor" + JAVA + JAVA_CHAR_COLOR, ColorPrefs.M_DEFAULT_COLORS[2].brighter().brighter());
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
        return PrefsAWT.getColorPref("Editor" + C + C_CHAR_COLOR, ColorPrefs.M_DEFAULT_COLORS[2].brighter().brighter());
    }

    public static Color getCPreprocessorColor() {
        // C preprocessor lines and HTML declarations share the system-command factory color as
        // their default.
        return PrefsAWT.getColorPref("Editor" + C + C_PREPROCESSOR_COLOR, getSystemColor(true));
    }

    public static Color getHTMLTagColor() {
        return PrefsAWT.getColorPref("Editor" + HTML + HTML_TAG_COLOR, getKeywordsColor(true));
    }

    public static Color getHTMLErrorsColor() {
        return PrefsAWT.getColorPref("Editor" + HTML + HTML_ERROR_COLOR, getErrorsColor(true));
    }

    public static Color getHTMLCommentColor() {
        return PrefsAWT.getColorPref("Editor" + HTML + HTML_COMMENT_COLOR, getCommentColor(true));
    }

    public static Color getHTMLArgumentColor() {
        // HTML arguments default to the unterminated-string factory color.
        return PrefsAWT.getColorPref("Editor" + HTML + HTML_ARGUMENT_COLOR, getIncompleteStringColor(true));
    }

    public static Color getHTMLDeclarationColor() {
        return PrefsAWT.getColorPref("Editor" + HTML + HTML_DECLARATION_COLOR, getSystemColor(true));
    }

    public static Color getHTMLValueColor() {
        return PrefsAWT.getColorPref("Editor" + HTML + HTML_VALUE_COLOR, getStringColor(true));
    }

    public static Color getHTMLCharColor() {
        return PrefsAWT.getColorPref("Editor" + HTML + HTML_CHAR_COLOR, ColorPrefs.M_DEFAULT_COLORS[2].brighter().brighter());
    }

    public static boolean isMSyntaxHighlightingEnabled() {
        // The key is the literal "EditorSyntaxHighlighting", unlike the other languages, whose
        // keys are built from constants.
        return Prefs.getBooleanPref("EditorSyntaxHighlighting", true);
    }

    public static boolean isXMLSyntaxHighlightingEnabled() {
        return Prefs.getBooleanPref("Editor" + EditorPrefsAccessor.XML_SYNTAX_HIGHLIGHTING, true);
    }

    public static boolean isJavaSyntaxHighlightingEnabled() {
        return Prefs.getBooleanPref("Editor" + JAVA_SYNTAX_HIGHLIGHTING, true);
    }

    public static boolean isCSyntaxHighlightingEnabled() {
        return Prefs.getBooleanPref("Editor" + C_SYNTAX_HIGHLIGHTING, true);
    }

    public static boolean isHTMLSyntaxHighlightingEnabled() {
        return Prefs.getBooleanPref("Editor" + HTML_SYNTAX_HIGHLIGHTING, true);
    }

    public static boolean isMLintEnabled() {
        return Prefs.getBooleanPref("Editor" + MLINT_ENABLED, true);
    }

    public static int getMLintUnderlining() {
        return Prefs.getIntegerPref("Editor" + MLINT_UNDERLINING, 2);
    }

    public static int getKeyBindingScheme() {
        return KeyboardPrefs.getEditorKeybindingScheme();
    }

    public static boolean isTextLimitOn() {
        return Prefs.getBooleanPref("Editor" + RIGHT_TEXT_VISIBLE, true);
    }

    public static int getTextLimit() {
        return Prefs.getIntegerPref("Editor" + RIGHT_TEXT_LIMIT, sDefaultRightTextLimit);
    }

    /**
     * These three helpers test single flag bits of the corrected options, so they read the
     * preference again on each call.
     */
    public static boolean isPrintWrapLines() {
        return (getPrintOptions() & PRINT_LINE_WRAP) != 0;
    }

    public static boolean isPrintHeader() {
        return (getPrintOptions() & PRINT_HEADER) != 0;
    }

    public static boolean isPrintLineNumbers() {
        return (getPrintOptions() & PRINT_LINE_NUMBERS) != 0;
    }

    public static int getPrintOptions() {
        int printOpts = Prefs.getIntegerPref("EditorPrintOptions",
                sDefaultPrintOptions);
        // Every read is passed through correctPrintOptions, so callers never see an empty border
        // field.
        printOpts = correctPrintOptions(printOpts);
        return printOpts;
    }

    public static int correctPrintOptions(int printOpts) {
        // A border field of 0 (for example a stored 0 or an older value) means no style has been
        // chosen. The defaults are then set: header style 1 (unless one is set), double-line border,
        // page number style 2 and both font flags. For example, 0x00000009 becomes 0x2210C009.
        if ((printOpts & BORDER_MASK) == 0) {
            // no border style selected
            if ((printOpts & HEADER_STYLE_MASK) == 0)
                printOpts = printOpts | PRINT_HEADER1_STYLE;
            printOpts = printOpts | (PRINT_PAGENUM2_STYLE | PRINT_DOUBLE_LINE | TEXT_FONT | HEADER_FONT);
        }
        return printOpts;
    }

    public static Font getPrintingBodyFont() {
        // When TEXT_FONT is set, the editor font is converted to a point font. When it is clear,
        // the separately stored "EditorTextFont" is used, with the converted editor font as its
        // fallback.
        if ((getPrintOptions() & TEXT_FONT) != 0) {
            return FontPrefs.convertJavaToPointFont(EditorPrefsAccessor.getFont());
        } else {
            return Prefs.getFontPref("EditorTextFont", FontPrefs.convertJavaToPointFont(EditorPrefsAccessor.getFont()));
        }
    }

    public static Font getPrintingHeaderFont() {
        // When HEADER_FONT is set, the header uses the body font, which in turn depends on
        // TEXT_FONT.
        if ((getPrintOptions() & HEADER_FONT) != 0) {
            return EditorPrefsAccessor.getPrintingBodyFont();
        } else {
            return Prefs.getFontPref("EditorHeaderFont",
                    EditorPrefsAccessor.getPrintingBodyFont());
        }
    }

    /**
     * Get the file extensions associated with the specified language.  The
     * language can be one of m-, java-, c-, html-, or xml-, and the extensions
     * are returned in the order they are stored in the preference.
     * @param language One of the strings in the preceeding paragraph.
     * @return A string array of the extensions.
     */
    public static String[] getFileExtensions(final String language) {
        // language must equal one of the prefix constants exactly, including the trailing hyphen:
        // "java-" is accepted and "java" throws. A null value throws NullPointerException.
        if (!(language.equals(M) ||
                language.equals(JAVA) ||
                language.equals(C) ||
                language.equals(HTML) ||
                language.equals(XML))) {
            throw new IllegalArgumentException("Unrecognized language " + language);
        }

        // The key is, for example, "Editorc-Ext". Its default "c;cpp;h;hpp" splits into {"c",
        // "cpp", "h", "hpp"}.
        final String extString = Prefs.getStringPref("Editor" + language + EXTENSIONS,
                getDefaultExtensions(language));
        int stopIdx = extString.indexOf(";");
        int startIdx = 0;
        final List resultList = new LinkedList();

        // Splits on semicolons and keeps empty segments between adjacent separators, so "a;;b"
        // gives {"a", "", "b"}.
        while (stopIdx != -1) {
            resultList.add(extString.substring(startIdx, stopIdx));
            startIdx = stopIdx + 1;
            if (startIdx < extString.length()) {
                stopIdx = extString.indexOf(";", startIdx);
            } else {
                stopIdx = -1;
            }
        }

        // Adds the text after the last semicolon. An empty preference string produces an empty
        // array.
        if (startIdx < extString.length()) {
            resultList.add(extString.substring(startIdx));
        }

        return (String[])resultList.toArray(new String[0]);
    }

    private static String getDefaultExtensions(final String language) {
        // The empty result is never returned for a caller of getFileExtensions, because that
        // method rejects unknown languages first.
        String str = ""; // NON-NLS

        if (language.equals(M)) {
            str = "m"; // NON-NLS
        } else if (language.equals(C)) {
            str = "c;cpp;h;hpp"; // NON-NLS
        } else if (language.equals(HTML)) {
            str = "html;htm;shtml"; // NON-NLS
        } else if (language.equals(JAVA)) {
            str = "java"; // NON-NLS
        } else if (language.equals(XML)) {
            str = "xml;xsl;wsdl"; // NON-NLS
        }
        return str;
    }

    public static Color getHighlightingColor() {
        return PrefsAWT.getColorPref("Editor" + HIGHLIGHT_LINES, new Color(252, 252, 220));
    }

    public static boolean isHighlightCaretRow() {
        return Prefs.getBooleanPref("Editor" + HIGHLIGHT_CARET_ROW, false);
    }

    public static Color getHighlightCaretRowColor() {
        return PrefsAWT.getColorPref("Editor" + HIGHLIGHT_CARET_ROW_COLOR, new Color(222, 238, 216));
    }

    public static RenderingHints getAARenderingHints() {
        // Follows the desktop antialiasing setting. Each call returns a new hints object that
        // carries only the text antialiasing key.
        if (AntialiasedFontPrefs.isDesktopFontAntialiased()) {
            return new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }
        return new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }
}
