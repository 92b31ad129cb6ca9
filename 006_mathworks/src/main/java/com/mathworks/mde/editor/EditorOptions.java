package com.mathworks.mde.editor;

import com.mathworks.mlwidgets.prefs.ConfirmationDialogPrefsPanel;
import com.mathworks.services.KeyboardPrefs;
import com.mathworks.services.Prefs;
import com.mathworks.services.PrefsAWT;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.text.EditorPrefsAccessor;

import java.awt.Color;
import java.awt.Font;

/**
 * Static accessors for the editor's stored preferences. Most keys are "Editor" followed by one of
 * the constants below, and each getter reads the same key its setter writes. Changing a key string
 * moves the value to a new key, so anything saved under the old spelling is no longer read.
 */
public class EditorOptions {
    // Constants for syntax highlighting methods
    static final String BOLD_METHOD = "bold";
    static final String ITALIC_METHOD = "italic";
    static final String PLAIN_METHOD = "none";

    static final String TAB_TO_SPACE = "TabToSpaces";
    static final String EMACS_STYLE_TAB = "EmacsTab";

    static final String SPACES_PER_INDENT = "SpacesPerIndent";

    static final String MOSTRECENTLYUSED = "MRU";

    static final String UNREGISTERED_EDITOR = "Unregistered";
    static final String MRU_SIZE = "MRUSize";
    static final String NAMED_BUFFER_OPTION = "NamedBufferOption";
    static final String SHOW_NEW_FILE_PROMPT = "ShowNewFilePrompt";
    static final String PROMPT_BEFORE_EXITING_DEBUG = "PromptBeforeExitingDebugMode";
    static final String REGISTERED_EDITOR = "RegisteredEditor";
    static final String OTHER_EDITOR = "OtherEditor";

    static final String REG_COMBOBOX_ENTRY = "RegEditorComboboxEntry";
    static final String REG_TEXTFIELD_ENTRY = "OtherEditorTextFieldEntry";
    static final String REG_EDITOR_OPTIONSPANEL_NAME = "RegEditorOptionsPanel";
    static final String REG_EDITOR_IMPLEMENTING_CLASS = "RegEditorImplementingClass";

    static final String MAX_COMMENT_WIDTH = "MaxCommentWidth";
    private static final String AUT0_WRAP_COMMENTS = "AutoWrapComments";
    private static final String AUTO_RELOAD_FILES = "AutoReloadFiles";
    private static final String AUTO_TERMINATE_LAST_LINE = "AutoTerminateLastLine";

    static final String CODEPAD_HIGHLIGHTING = "CodepadHighVisible";
    private static final String CODEPAD_HIGHLIGHTING_COLOR = "highlight-lines";

    // bold titles
    static final String CODEPAD_BOLD_TITLES = "CodepadBoldTitlesVer2";

    // block dividers
    static final String CODE_BLOCK_DIVIDERS = "CodeBlockDividers";

    // codepad
    private static final String CODEPAD_EVAL_CODE = "CodeapdEvalCode";
    private static final String CODEPAD_NEW_FIGURE = "CodeapdNewFigure";
    private static final String CODEPAD_DISPLAY_CODE = "CodepadDisplayCode";
    private static final String CODEPAD_DEFAULT_STYLESHEET = "CodepadDefaultStyle";
    private static final String CODEPAD_CUSTOM_STYLESHEET = "CodeadCustomStyle";
    private static final String CODEPAD_DEFAULT_LOCATION = "CodepadDefaultOutputLoc";
    private static final String CODEPAD_CUSTOM_LOCATION = "CodepadCustomOutputLoc";
    // codepad image options
    private static final String CODEPAD_IMAGE_TYPE = "CodepadImageType";
    private static final String CODEPAD_CAPTURE_SCREENSHOT = "CodepadCaptureScreenshot";
    private static final String CODEPAD_RESTRICT_WIDTH = "CodeadRestrictWidth";
    private static final String CODEPAD_PIXEL_WIDTH = "CodepadPixelWidth";
    private static final String CODEPAD_RESTRICT_HEIGHT = "CodepadRestrictHeight";
    private static final String CODEPAD_PIXEL_HEIGHT = "CodepadPixelHeight";
    static final String CODEPAD_DEFAULT_OUTPUT = "CodepadDefaultOutputFormat";
    private static final String CODEPAD_THUMBNAIL = "CodepadThumbnail";

    /**
     * This value is returned unchanged by getCodepadImageFileType, while every other image type is
     * lowercased.
     */
    public static final String DEFAULT_IMAGE_TYPE = "default";

    // Constants that identify the languages - M, C, Java and HTML.
    static final String M = "m-";
    static final String C = "c-";
    static final String JAVA = "java-";
    static final String HTML = "html-";

    static final String NO_INDENT = "NoIndent";
    static final String SMART_INDENT = "SmartIndent";
    static final String AUTO_INDENT = "BlockIndent";
    static final String CLASSIC_FUNCTION_INDENT = "ClassicFunctionIndent";
    static final String MIXED_FUNCTION_INDENT = "MixedFunctionIndent";
    static final String ALL_FUNCTION_INDENT = "AllFunctionIndent";

    // Constants for printing option bits
    static final int PRINTSTYLE_BW = 1;
    static final int PRINTSTYLE_COLOR = 2;
    static final int PRINTSTYLE_STYLED = 3;

    public static final int NAMEDBUFFER_CREATE = 1;
    public static final int NAMEDBUFFER_DONTCREATE = 2;

    /**
     * Returns the specified named buffer option.
     * @return NAMEDBUFFER_CREATE &#124; NAMEDBUFFER_DONTCREATE
     */
    public static int getNamedBufferOption() {
        // When the key is unset, NAMEDBUFFER_CREATE is returned.
        return Prefs.getIntegerPref("Editor" + NAMED_BUFFER_OPTION,
                                    NAMEDBUFFER_CREATE);
    }

    /**
     * Any int is stored unchanged, and no check limits it to NAMEDBUFFER_CREATE or
     * NAMEDBUFFER_DONTCREATE.
     */
    static void setNamedBufferOption(int value) {
        Prefs.setIntegerPref("Editor" + NAMED_BUFFER_OPTION, value);
    }

    static String getShowNewFilePromptKey() {
        return "Editor" + SHOW_NEW_FILE_PROMPT;
    }

    /**
     * The same default feeds both getShowNewFilePrompt and the confirmation dialog item, so the
     * two agree when the key is unset.
     */
    static boolean getDefaultShowNewFilePromptValue() {
        return true;
    }

    public static boolean getShowNewFilePrompt() {
        return Prefs.getBooleanPref(getShowNewFilePromptKey(), getDefaultShowNewFilePromptValue());
    }

    private static void setShowNewFilePrompt(boolean value) {
        Prefs.setBooleanPref(getShowNewFilePromptKey(), value);
    }

    static String getPromptWhenSavingInDebugKey() {
        return "Editor" + PROMPT_BEFORE_EXITING_DEBUG;
    }

    /**
     * This default is only used by the confirmation dialog item below.
     */
    static boolean getDefaultPromptWhenSavingInDebug() {
        return true;
    }

    //
    // Page Printing Options
    // 
    static int getPrintOptions() {
        // The read goes through EditorPrefsAccessor, but the write below goes directly to the
        // "EditorPrintOptions" key.
        return EditorPrefsAccessor.getPrintOptions();
    }

    /**
     * No range check is done, so any int is stored.
     */
    static void setPrintOptions(int value) {
        Prefs.setIntegerPref("EditorPrintOptions", value);
    }

    static int getMRUSize() {
        // Only values from 0 to 9 are written through setMRUSize, but a larger value stored by
        // other means is returned as is.
        return Prefs.getIntegerPref("Editor" + MRU_SIZE, 4);
    }

    // Only sizes from 0 to 9 are stored; others are ignored
    static void setMRUSize(int minMRUValue) {
        // Sizes outside 0..9 are dropped without any error, so the stored value stays as it was.
        // An unset size reads back as 4.
        if (minMRUValue >= 0 && minMRUValue <= 9) {
            Prefs.setIntegerPref("Editor" + MRU_SIZE, minMRUValue);
        }
    }

    static boolean getShowLineNumbers() {
        return EditorPrefsAccessor.getShowLineNumbers();
    }

    static void setShowLineNumbers(boolean showLineNumbers) {
        Prefs.setBooleanPref("EditorShowLineNumbers", showLineNumbers);
    }

    public static String getOtherEditor() {
        // An empty string means no other editor has been saved.
        return Prefs.getStringPref("Editor" + OTHER_EDITOR, "");
    }

    static void setOtherEditor(String name) {
        Prefs.setStringPref("Editor" + OTHER_EDITOR, name);
    }

    // Used to save the last registered editor set in the first combobox
    public static String getRegEditorComboboxEntry() {
        return Prefs.getStringPref("Editor" + REG_COMBOBOX_ENTRY, "");
    }

    static void setRegEditorComboboxEntry(String entry) {
        Prefs.setStringPref("Editor" + REG_COMBOBOX_ENTRY, entry);
    }

    // Used to save the text of the other editor text field
    public static String getOtherEditorTextFieldEntry() {
        return Prefs.getStringPref("Editor" + REG_TEXTFIELD_ENTRY, "");
    }

    static void setOtherEditorTextFieldEntry(String entry) {
        Prefs.setStringPref("Editor" + REG_TEXTFIELD_ENTRY, entry);
    }

    // Used to save the class name for the currently selected registered editor option panel
    public static String getRegEditorOptionsPanelName() {
        return Prefs.getStringPref("Editor" + REG_EDITOR_OPTIONSPANEL_NAME, "");
    }

    static void setRegEditorOptionsPanelName(String className) {
        Prefs.setStringPref("Editor" + REG_EDITOR_OPTIONSPANEL_NAME, className);
    }

    // Used to save the implementing class name for the currently selected registered editor
    public static String getRegEditorImplementingClassName() {
        return Prefs.getStringPref("Editor" + REG_EDITOR_IMPLEMENTING_CLASS, "");
    }

    static void setRegEditorImplementingClassName(String className) {
        Prefs.setStringPref("Editor" + REG_EDITOR_IMPLEMENTING_CLASS, className);
    }

    // Sets the editor graphical debugging value
    static void setGraphicalDebugging(boolean b) {
        // This key is only written here. There is no matching getter in this class.
        Prefs.setBooleanPref("EditorGraphicalDebugging", b);
    }

    static boolean getDataTips() {
        // When unset, data tips are off.
        return Prefs.getBooleanPref("EditorEnableDataTips", false);
    } // end getDataTips

    static void setDataTips(boolean enabled) {
        Prefs.setBooleanPref("EditorEnableDataTips", enabled);
    } // end setDataTips

    /**
     * The standalone check comes before the preference lookup, so a stored true has no effect
     * there.
     */
    static boolean isReopenFilesUponStart() {
        // The standalone editor doesn't reopen previously opened documents.
        if (EditorApplication.isStandalone())
            return false;
        // When unset, previously open files are reopened.
        return Prefs.getBooleanPref("EditorReloadFiles", true);
    }

    static void setReopenFilesUponStart(boolean _newFiles) {
        Prefs.setBooleanPref("EditorReloadFiles", _newFiles);
    }

    //
    // Editor Preferences ...
    //
    public static boolean getBuiltinEditor() {
        // When unset, the builtin editor is used.
        return Prefs.getBooleanPref("EditorBuiltinEditor", true);
    }

    static void setBuiltinEditor(boolean onOrOff) {
        Prefs.setBooleanPref("EditorBuiltinEditor", onOrOff);
    }

    public static boolean getRegisteredEditorBoolean() {
        // When unset, this is false.
        return Prefs.getBooleanPref("Editor" + REGISTERED_EDITOR, false);
    }

    static void setRegisteredEditorBoolean(boolean onOrOff) {
        Prefs.setBooleanPref("Editor" + REGISTERED_EDITOR, onOrOff);
    }

    //
    // Tab Completion Flag, to used by the builtin editor.
    //
    static boolean isTabCompletionEnabled() {
        return KeyboardPrefs.isEditorTabCompletionEnabled();
    }

    //
    // Spaces per Tab Flag, to used by the builtin editor.
    //
    public static int getSpacesPerTab() {
        return EditorPrefsAccessor.getSpacesPerTab();
    }

    static void setSpacesPerTab(int spacesPerTab) {
        // No range check is done here. Zero or negative values are stored as given.
        Prefs.setIntegerPref("EditorSpacesPerTab", spacesPerTab);
    }

    //
    // Spaces per indent, to used by the builtin editor.
    //
    static int getSpacesPerIndent() {
        return EditorPrefsAccessor.getSpacesPerIndent();
    }

    static void setSpacesPerIndent(int spacesPerIndent) {
        // No range check is done here. Zero or negative values are stored as given.
        Prefs.setIntegerPref("Editor" + SPACES_PER_INDENT, spacesPerIndent);
    }

    //
    // There are three parts to this option. 
    // 1. Whether M files should be indented (indentMode).
    // 2. Whether M functions should be classic or mixed (mFunctionIndentMode).
    // 3. The set of indent methods, i.e. whether a control should be indented or not.
    //
    // These return new files default indent mode - all new files will use formatting specified by these
    static String getMIndentMode() {
        return EditorPrefsAccessor.getMFormattingType();
    }

    static String getMFunctionIndentMode() {
        return EditorPrefsAccessor.getMFunctionIndentMode();
    }

    static void setMFunctionIndentMode(String indentMode) {
        Prefs.setStringPref("EditorMFunctionIndentType", indentMode);
    }

    static String getJavaIndentMode() {
        return EditorPrefsAccessor.getJavaFormattingType();
    }

    static String getCIndentMode() {
        return EditorPrefsAccessor.getCFormattingType();
    }

    static String getHTMLIndentMode() {
        return EditorPrefsAccessor.getHTMLFormattingType();
    }

    static void setMIndentMode(String indentMode) {
        Prefs.setStringPref("EditorIndentMode", indentMode);
    }

    static void setJavaIndentMode(String indentMode) {
        Prefs.setStringPref("EditorJavaIndentMode", indentMode);
    }

    static void setCIndentMode(String indentMode) {
        Prefs.setStringPref("EditorCIndentMode", indentMode);
    }

    // HTML only supports BlockIndent and NoIndent
    static void setHTMLIndentMode(String indentMode) {
        // The mode is checked before storing, so a rejected value never reaches the preferences. A
        // null indentMode throws NullPointerException rather than IllegalArgumentException.
        if (!indentMode.equals(AUTO_INDENT) && !indentMode.equals(NO_INDENT)) {
            throw new IllegalArgumentException("Indent mode must be BlockIndent or NoIndent.");
        }
        Prefs.setStringPref("EditorHTMLIndentMode", indentMode);
    }

    //
    // Tabs to spaces flag to be used by the builtin editor
    //
    static boolean isTabChangedToSpaces() {
        return EditorPrefsAccessor.isTabChangedToSpaces();
    }

    static void setTabChangedToSpaces(boolean onOrOff) {
        Prefs.setBooleanPref("Editor" + TAB_TO_SPACE, onOrOff);
    }

    //
    // Emacs style tab flag to be used by the builtin editor
    //
    static boolean isEmacsStyleTab() {
        return EditorPrefsAccessor.isEmacsStyleTab();
    }

    static void setEmacsStyleTab(boolean onOrOff) {
        Prefs.setBooleanPref("Editor" + EMACS_STYLE_TAB, onOrOff);
    }

    // Syntax highlighting comes in two parts: a method and a color. The method defines
    // whether the comments, keywords, etc. should be in plain, bold, or italics. These settings are saved
    // in the following preferences:
    static String getJavaMethodType() {
        return EditorPrefsAccessor.getJavaMethodType();
    }

    static void setJavaMethodType(String methodType) {
        // The key is "Editor" + "java-" + the accessor's method-type name.
        Prefs.setStringPref("Editor" + JAVA + EditorPrefsAccessor.JAVA_METHOD_TYPE, methodType);
    }

    static String getCMethodType() {
        return EditorPrefsAccessor.getCMethodType();
    }

    static void setCMethodType(String methodType) {
        // The key is "Editor" + "c-" + the accessor's method-type name.
        Prefs.setStringPref("Editor" + C + EditorPrefsAccessor.C_METHOD_TYPE, methodType);
    }

    static Color getJavaKeywordsColor() {
        return EditorPrefsAccessor.getJavaKeywordsColor();
    }

    static Color getJavaErrorsColor() {
        return EditorPrefsAccessor.getJavaErrorsColor();
    }

    static Color getJavaCommentColor() {
        return EditorPrefsAccessor.getJavaCommentColor();
    }

    static Color getJavaStringColor() {
        return EditorPrefsAccessor.getJavaStringColor();
    }

    static Color getJavaCharColor() {
        return EditorPrefsAccessor.getJavaCharColor();
    }

    /**
     * Each color is written to its own key one at a time, so the five values are not stored as one
     * unit.
     */
    static void setJavaColors(Color commentColor, Color errorColor, Color keywordColor, Color stringColor, Color charColor) {
        Prefs.setColorPref("Editor" + JAVA + EditorPrefsAccessor.JAVA_CHAR_COLOR, charColor);
        Prefs.setColorPref("Editor" + JAVA + EditorPrefsAccessor.JAVA_STRING_COLOR, stringColor);
        Prefs.setColorPref("Editor" + JAVA + EditorPrefsAccessor.JAVA_COMMENT_COLOR, commentColor);
        Prefs.setColorPref("Editor" + JAVA + EditorPrefsAccessor.JAVA_ERROR_COLOR, errorColor);
        Prefs.setColorPref("Editor" + JAVA + EditorPrefsAccessor.JAVA_KEYWORD_COLOR, keywordColor);
    }

    static Color getCKeywordsColor() {
        return EditorPrefsAccessor.getCKeywordsColor();
    }

    static Color getCErrorsColor() {
        return EditorPrefsAccessor.getCErrorsColor();
    }

    static Color getCCommentColor() {
        return EditorPrefsAccessor.getCCommentColor();
    }

    static Color getCStringColor() {
        return EditorPrefsAccessor.getCStringColor();
    }

    static Color getCCharColor() {
        return EditorPrefsAccessor.getCCharColor();
    }

    static Color getCPreprocesorColor() {
        return EditorPrefsAccessor.getCPreprocessorColor();
    }

    /**
     * Each color is written to its own key one at a time, including the preprocessor color.
     */
    static void setCColors(Color commentColor, Color errorColor, Color keywordColor, Color stringColor, Color charColor,
                           Color preprocesorColor) {
        Prefs.setColorPref("Editor" + C + EditorPrefsAccessor.C_CHAR_COLOR, charColor);
        Prefs.setColorPref("Editor" + C + EditorPrefsAccessor.C_STRING_COLOR, stringColor);
        Prefs.setColorPref("Editor" + C + EditorPrefsAccessor.C_COMMENT_COLOR, commentColor);
        Prefs.setColorPref("Editor" + C + EditorPrefsAccessor.C_ERROR_COLOR, errorColor);
        Prefs.setColorPref("Editor" + C + EditorPrefsAccessor.C_KEYWORD_COLOR, keywordColor);
        Prefs.setColorPref("Editor" + C + EditorPrefsAccessor.C_PREPROCESSOR_COLOR, preprocesorColor);
    }

    public static Color getHTMLTagColor() {
        return EditorPrefsAccessor.getHTMLTagColor();
    }

    public static Color getHTMLErrorsColor() {
        return EditorPrefsAccessor.getHTMLErrorsColor();
    }

    public static Color getHTMLCommentColor() {
        return EditorPrefsAccessor.getHTMLCommentColor();
    }

    public static Color getHTMLArgumentColor() {
        return EditorPrefsAccessor.getHTMLArgumentColor();
    }

    public static Color getHTMLDeclarationColor() {
        return EditorPrefsAccessor.getHTMLDeclarationColor();
    }

    public static Color getHTMLValueColor() {
        return EditorPrefsAccessor.getHTMLValueColor();
    }

    public static Color getHTMLCharColor() {
        return EditorPrefsAccessor.getHTMLCharColor();
    }

    /**
     * Each color is written to its own key one at a time under the "html-" prefix.
     */
    static void setHTMLColors(Color tagColor, Color commentColor, Color errorColor, Color valueColor, Color argumentColor,
                              Color charColor, Color declarationColor) {
        Prefs.setColorPref("Editor" + HTML + EditorPrefsAccessor.HTML_TAG_COLOR, tagColor);
        Prefs.setColorPref("Editor" + HTML + EditorPrefsAccessor.HTML_CHAR_COLOR, charColor);
        Prefs.setColorPref("Editor" + HTML + EditorPrefsAccessor.HTML_ARGUMENT_COLOR, argumentColor);
        Prefs.setColorPref("Editor" + HTML + EditorPrefsAccessor.HTML_COMMENT_COLOR, commentColor);
        Prefs.setColorPref("Editor" + HTML + EditorPrefsAccessor.HTML_ERROR_COLOR, errorColor);
        Prefs.setColorPref("Editor" + HTML + EditorPrefsAccessor.HTML_VALUE_COLOR, valueColor);
        Prefs.setColorPref("Editor" + HTML + EditorPrefsAccessor.HTML_DECLARATION_COLOR, declarationColor);
    }

    static Font getFont() {
        return EditorPrefsAccessor.getFont();
    }

    //
    // Prefs for syntax highlighting.
    //
    static boolean isMSyntaxHighlightingEnabled() {
        return EditorPrefsAccessor.isMSyntaxHighlightingEnabled();
    }

    static boolean isJavaSyntaxHighlightingEnabled() {
        return EditorPrefsAccessor.isJavaSyntaxHighlightingEnabled();
    }

    static boolean isCSyntaxHighlightingEnabled() {
        return EditorPrefsAccessor.isCSyntaxHighlightingEnabled();
    }

    static boolean isHTMLSyntaxHighlightingEnabled() {
        return EditorPrefsAccessor.isHTMLSyntaxHighlightingEnabled();
    }

    static boolean isXMLSyntaxHighlightingEnabled() {
        return EditorPrefsAccessor.isXMLSyntaxHighlightingEnabled();
    }

    //
    // Prefs for syntax highlighting.
    //
    static void setMSyntaxHighlightingEnabled(boolean enabled) {
        Prefs.setBooleanPref("EditorSyntaxHighlighting", enabled);
    }

    static void setJavaSyntaxHighlightingEnabled(boolean enabled) {
        Prefs.setBooleanPref("EditorJavaSyntaxHighlighting", enabled);
    }

    static void setCSyntaxHighlightingEnabled(boolean enabled) {
        Prefs.setBooleanPref("EditorCSyntaxHighlighting", enabled);
    }

    static void setHTMLSyntaxHighlightingEnabled(boolean enabled) {
        Prefs.setBooleanPref("EditorHTMLSyntaxHighlighting", enabled);
    }

    static void setXMLSyntaxHighlightingEnabled(boolean enabled) {
        Prefs.setBooleanPref("EditorXMLSyntaxHighlighting", enabled);
    }

    /**
     * Set preferences for auto saving to disk.
     * 
     * @param autoSaveOn Boolean value signifying whether autosave is on or not.
     * @param autoSaveInt Interval between each autosave, in minutes.
     * @param autoSaveUntitled Boolean value signifying whether untitled files
     * will be autosaved.
     * @param autoSaveSameDirectory Boolean value signifying whether the autosave
     * file will be in the same directory as the original.
     * @param autoSaveDirectory If autoSaveSameDirectory is false, string signifying
     * the directory in which autosave files should be stored.
     * @param autoSaveReplaceExtension Boolean value signifying whether the autosave file
     * name should replace original file's extension.
     * @param autoSaveReplaceExt If autoSaveReplaceExtension, string signifying the new
     * extension for autosave file.
     * @param autoSaveAppendExt If autoSaveReplaceExension is false, string signifying
     * the text to be appended to end of filename for autosave.
     * @param autoSaveDeleteFiles Boolean value signifying whether autosave files will
     * be deleted upon exit.
     */
    /* package */ static void setAutoSaveOptions( boolean autoSaveOn,
    		int autoSaveInt,
    		boolean autoSaveUntitled,
    		boolean autoSaveSameDirectory,
    		String autoSaveDirectory,
    		boolean autoSaveReplaceExtension,
    		String autoSaveReplaceExt,
    		String autoSaveAppendExt,
    		boolean autoSaveDeleteFiles) {
        // The interval, location and naming settings are written before the on/off flag, so the
        // flag is the last value set.
        setAutoSaveInt(autoSaveInt);
        Prefs.setBooleanPref("Editor" + AUTO_SAVE_UNTITLED, autoSaveUntitled);
        setAutoSaveSameDirectory(autoSaveSameDirectory);
        Prefs.setStringPref("Editor" + AUTO_SAVE_DIRECTORY, autoSaveDirectory);
        Prefs.setBooleanPref("Editor" + AUTO_SAVE_REPLACE_EXTENSION, autoSaveReplaceExtension);
        Prefs.setStringPref("Editor" + AUTO_SAVE_REPLACE_EXT, autoSaveReplaceExt);
        Prefs.setStringPref("Editor" + AUTO_SAVE_APPEND_EXT, autoSaveAppendExt);
        Prefs.setBooleanPref("Editor" + AUTO_SAVE_DELETE_FILES, autoSaveDeleteFiles);
        // Written last, after every setting it governs.
        setAutoSaveOn(autoSaveOn);
    }

    static final String AUTO_SAVE_ON = "AutoSaveOn";
    static final String AUTO_SAVE_INT = "AutoSaveInt";
    static final String AUTO_SAVE_UNTITLED = "AutoSaveUntitled";
    static final String AUTO_SAVE_SAME_DIRECTORY = "AutoSaveSameDirectory";
    static final String AUTO_SAVE_REPLACE_EXTENSION = "AutoSaveReplaceExtension";
    static final String AUTO_SAVE_DIRECTORY = "AutoSaveDirectory";
    static final String AUTO_SAVE_REPLACE_EXT = "AutoSaveReplaceExt";
    static final String AUTO_SAVE_APPEND_EXT = "AutoSaveAppendExt";
    private static final String AUTO_SAVE_DELETE_FILES = "AutoSaveDeleteFiles";

    /**
     * Whether autosave is on.
     * 
     * @return boolean signifying whether auto save is on or not.
     */
    /* package */ static boolean isAutoSaveOn() {
        // Autosave is on by default.
        return Prefs.getBooleanPref("Editor" + AUTO_SAVE_ON, true); 
    }

    private static void setAutoSaveOn(boolean on) { 
        Prefs.setBooleanPref("Editor" + AUTO_SAVE_ON, on);
    }

    /**
     * The autosave interval in minutes.
     * 
     * @return The autosave interval in minutes.
     */
    static int getAutoSaveInt() {
        // The default is 5 minutes when unset. setAutoSaveInt applies no range check.
        return Prefs.getIntegerPref("Editor" + AUTO_SAVE_INT, 5);   
    }

    private static void setAutoSaveInt(int autoSaveInt) {
        Prefs.setIntegerPref("Editor" + AUTO_SAVE_INT, autoSaveInt);
    }

    /**
     * Will untitled files be autosaved?
     * 
     * @return boolean indicating whether untitled files will be autosaved.
     */
    /* package */ static boolean isAutoSaveUntitledOn() {
        // In standalone mode untitled files are never autosaved, whatever the stored preference
        // says.
        return (EditorApplication.isStandalone() ? false : Prefs.getBooleanPref("Editor" + AUTO_SAVE_UNTITLED, false));
    }

    /**
     * Is autosave stored in the same directory as its parent file?
     * 
     * @return boolean signifying whether autosave is stored in the parent file's directory.
     */
    /* package */ static boolean isAutoSaveSameDirectory() {
        return Prefs.getBooleanPref("Editor" + AUTO_SAVE_SAME_DIRECTORY, true);
    }

    /**
     * Sets if autosave files should be placed in the same directory as its parent file.
     */
    private static void setAutoSaveSameDirectory(boolean sameDirectory) {
        Prefs.setBooleanPref("Editor" + AUTO_SAVE_SAME_DIRECTORY, sameDirectory);
    }

    /**
     * If isAutoSaveSameDirectory() returns false, the custom directory in which
     * autosave files should be placed.
     * 
     * @return The custom directory in which autosave files should be placed.
     */
    /* package */ static String getAutoSaveDirectory() {
        // Defaults to the empty string. getAutoSaveFilename then turns it into File.separator
        // alone.
        return Prefs.getStringPref("Editor" + AUTO_SAVE_DIRECTORY, "");
    }

    /**
     * Will the autosave file name replace the parent's extension, or will the autosave
     * file name simply have an extension appended?
     * 
     * @return boolean; true if the autosave file replaces the parent's extension.
     */
    /* package */ static boolean isAutoSaveExtensionReplaced() {
        // The replace-extension default depends on the platform. On Unix files get "~" appended by
        // default; elsewhere they get ".asv" in place of their extension.
        return Prefs.getBooleanPref("Editor" + AUTO_SAVE_REPLACE_EXTENSION, !PlatformInfo.isUnix());
    }

    /**
     * If isAutoSaveExtensionReplaced() returns true, the extension with which autosave
     * should replace the parent file's extension.
     * 
     * @return The new extension-replacement extension
     */
    /* package */ static String getAutoSaveReplaceExt() {
        // Without a stored value the replacement extension is "asv", given without a leading dot.
        return Prefs.getStringPref("Editor" + AUTO_SAVE_REPLACE_EXT, "asv");
    }

    /**
     * If isAutoSaveExtensionReplaced() returns false, the string with which autosave
     * should append to any existing filename's extension.
     * 
     * @return The new extension with which to append to the existing filename.
     */
    /* package */ static String getAutoSaveAppendExt() {
        // Without a stored value "~" is appended directly to the full file name.
        return Prefs.getStringPref("Editor" + AUTO_SAVE_APPEND_EXT, "~");
    }

    /**
     * Flag specifying whether or not autosaved files should be deleted upon exit. <p>
     * 
     * @return boolean flag set to state of autosave delete files on exit.
     */
    /* package */ static boolean isAutoSaveDeleteFilesOn() {
        // Autosave files are kept on exit unless this has been turned on.
        return Prefs.getBooleanPref("Editor" + AUTO_SAVE_DELETE_FILES, false);
    }

    static int getMaxCommentWidth() {
        // When unset, the width is 75.
        return Prefs.getIntegerPref("Editor" + MAX_COMMENT_WIDTH, 75);
    }

    /**
     * No range check is done on the width.
     */
    static void setMaxCommentWidth(int width) {
        Prefs.setIntegerPref("Editor" + MAX_COMMENT_WIDTH, width);
    }

    static boolean isAutowrapComments() {
        // When unset, comments are wrapped.
        return Prefs.getBooleanPref("Editor" + AUT0_WRAP_COMMENTS, true);
    }

    static void setAutoWrapComments(boolean autowrap) {
        Prefs.setBooleanPref("Editor" + AUT0_WRAP_COMMENTS, autowrap);
    }

    //
    // Codepad options
    //

    // codepad highlighting
    static void setCodepadDisplayOptions(boolean highlightingOn, Color highlightingColor, boolean codeblockDividersOn) {
        Prefs.setBooleanPref("Editor" + CODEPAD_HIGHLIGHTING, highlightingOn);
        // isCodepadHighlightingOn reads the flag written above, but the color is read back through
        // EditorPrefsAccessor.getHighlightingColor.
        PrefsAWT.setColorPref("Editor" + CODEPAD_HIGHLIGHTING_COLOR, highlightingColor);
        Prefs.setBooleanPref("Editor" + CODE_BLOCK_DIVIDERS, codeblockDividersOn);
    }

    static boolean isCodeDividersOn() {
        // When unset, code block dividers are shown.
        return Prefs.getBooleanPref("Editor" + CODE_BLOCK_DIVIDERS, true);
    }

    // codepad options
    static void setCodepadOptions(boolean evalCode, boolean newFigure, boolean displayCode, String defaultOutputFormat,
                                  boolean defaultStylesheet, String customStylesheet, boolean defaultOutputLocation,
                                  String customOutputLocation) {
        Prefs.setBooleanPref("Editor" + CODEPAD_EVAL_CODE, evalCode);
        Prefs.setBooleanPref("Editor" + CODEPAD_NEW_FIGURE, newFigure);
        Prefs.setBooleanPref("Editor" + CODEPAD_DISPLAY_CODE, displayCode);
        Prefs.setStringPref("Editor" + CODEPAD_DEFAULT_OUTPUT, defaultOutputFormat);
        Prefs.setBooleanPref("Editor" + CODEPAD_DEFAULT_STYLESHEET, defaultStylesheet);
        Prefs.setStringPref("Editor" + CODEPAD_CUSTOM_STYLESHEET, customStylesheet);
        Prefs.setBooleanPref("Editor" + CODEPAD_DEFAULT_LOCATION, defaultOutputLocation);
        Prefs.setStringPref("Editor" + CODEPAD_CUSTOM_LOCATION, customOutputLocation);
    }

    static boolean isCodepadEvalCodeOn() {
        // When unset, this is on.
        return Prefs.getBooleanPref("Editor" + CODEPAD_EVAL_CODE, true);
    }

    static boolean isCodepadNewFigureOn() {
        // When unset, this is on.
        return Prefs.getBooleanPref("Editor" + CODEPAD_NEW_FIGURE, true);
    }

    static boolean isCodepadDisplayCodeOn() {
        // When unset, this is on.
        return Prefs.getBooleanPref("Editor" + CODEPAD_DISPLAY_CODE, true);
    }

    static String getCodepadDefaultFormat() {
        // The default is the localized HTML label, not "html". Pass it through
        // convertCodepadDefaultFormat to get the extension.
        return Prefs.getStringPref("Editor" + CODEPAD_DEFAULT_OUTPUT, EditorApplication.intlString("pref.codepad.FormatHTML"));
    }

    // Converts the internationalized string to the actual extension
    static String convertCodepadDefaultFormat(final String format) {
        // The stored format is compared against the localized labels for the current locale. A
        // stored value that matches none of them, such as one saved under another locale, falls
        // through to the empty string.
        if (format.equals(EditorApplication.intlString("pref.codepad.FormatHTML"))) {
            return "html";
        } else if (format.equals(EditorApplication.intlString("pref.codepad.FormatWord"))) {
            return "doc";
        } else if (format.equals(EditorApplication.intlString("pref.codepad.FormatPPT"))) {
            return "ppt";
        } else if (format.equals(EditorApplication.intlString("pref.codepad.FormatXML"))) {
            return "xml";
        } else if (format.equals(EditorApplication.intlString("pref.codepad.FormatLatex"))) {
            return "latex";
        } else {
            // Callers get an empty extension, not an exception, for an unrecognized format.
            return "";
        }
    }

    static boolean isCodepadDefaultStylesheetOn() {
        // When unset, the default stylesheet is used.
        return Prefs.getBooleanPref("Editor" + CODEPAD_DEFAULT_STYLESHEET, true);
    }

    static String getCodepadCustomStylesheet() {
        // An empty string means no custom stylesheet has been saved.
        return Prefs.getStringPref("Editor" + CODEPAD_CUSTOM_STYLESHEET, "");
    }

    static boolean isCodepadDefaultOutputLocation() {
        // When unset, the default output location is used.
        return Prefs.getBooleanPref("Editor" + CODEPAD_DEFAULT_LOCATION, true);
    }

    static String getCodepadCustomOutputLocation() {
        // An empty string means no custom location has been saved.
        return Prefs.getStringPref("Editor" + CODEPAD_CUSTOM_LOCATION, "");
    }

    static boolean isCodepadHighlightingOn() {
        // When unset, highlighting is on.
        return Prefs.getBooleanPref("Editor" + CODEPAD_HIGHLIGHTING, true);
    }

    static Color getCodepadHighlightingColor() {
        return EditorPrefsAccessor.getHighlightingColor();
    }

    static boolean isCaretRowHighlightingOn() {
        return EditorPrefsAccessor.isHighlightCaretRow();
    }

    static Color getHighlightCaretRowColor() {
        return EditorPrefsAccessor.getHighlightCaretRowColor();
    }

    /**
     * These two keys are literal strings rather than "Editor" + constant.
     */
    static void setCaretRowHighlightingOptions(boolean highlightingOn, Color highlightingColor) {
        Prefs.setBooleanPref("Editorhighlight-caret-row-boolean", highlightingOn);
        PrefsAWT.setColorPref("Editorhighlight-caret-row-boolean-color", highlightingColor);
    }

    // bold titles
    static boolean isCodepadBoldTitlesOn() {
        // This key is only read in this class. No setter here writes it, and it defaults to true.
        return Prefs.getBooleanPref("Editor" + CODEPAD_BOLD_TITLES, true);
    }

    // codepad image options
    static void setCodepadImageOptions(String imageType, boolean screenshot, boolean restrictWidth, int pixelWidth,
                                       boolean restrictHeight, int pixelHeight, boolean attachThumbnail) {
        Prefs.setStringPref("Editor" + CODEPAD_IMAGE_TYPE, imageType);
        Prefs.setBooleanPref("Editor" + CODEPAD_CAPTURE_SCREENSHOT, screenshot);
        Prefs.setBooleanPref("Editor" + CODEPAD_RESTRICT_WIDTH, restrictWidth);
        Prefs.setIntegerPref("Editor" + CODEPAD_PIXEL_WIDTH, pixelWidth);
        Prefs.setBooleanPref("Editor" + CODEPAD_RESTRICT_HEIGHT, restrictHeight);
        Prefs.setIntegerPref("Editor" + CODEPAD_PIXEL_HEIGHT, pixelHeight);
        Prefs.setBooleanPref("Editor" + CODEPAD_THUMBNAIL, attachThumbnail);
    }

    static String getCodepadImageFileType() {
        // the file type is returned in lowercase, except for the 'default' image type.
        String fileType = Prefs.getStringPref("Editor" + CODEPAD_IMAGE_TYPE, DEFAULT_IMAGE_TYPE);
        // The comparison is exact and case-sensitive. Any other value is lowercased, so "PNG"
        // becomes "png" and "Default" becomes "default".
        if (!fileType.equals(DEFAULT_IMAGE_TYPE)) {
            fileType = fileType.toLowerCase();
        }
        return fileType;
    }

    static boolean isCodepadScreenshotCaptureOn() {
        // When unset, screenshot capture is off.
        return Prefs.getBooleanPref("Editor" + CODEPAD_CAPTURE_SCREENSHOT, false);
    }

    static boolean isCodepadRestrictHeightOn() {
        // When unset, the height is not restricted.
        return Prefs.getBooleanPref("Editor" + CODEPAD_RESTRICT_HEIGHT, false);
    }

    static int getCodepadMaxImageHeight() {
        // When unset, the maximum height is 400.
        return Prefs.getIntegerPref("Editor" + CODEPAD_PIXEL_HEIGHT, 400);
    }

    static boolean isCodepadRestrictWidthOn() {
        // When unset, the width is not restricted.
        return Prefs.getBooleanPref("Editor" + CODEPAD_RESTRICT_WIDTH, false);
    }

    static int getCodepadMaxImageWidth() {
        // When unset, the maximum width is 400.
        return Prefs.getIntegerPref("Editor" + CODEPAD_PIXEL_WIDTH, 400);
    }

    static boolean isCodepadThumbnailOn() {
        // When unset, thumbnails are attached.
        return Prefs.getBooleanPref("Editor" + CODEPAD_THUMBNAIL, true);
    }

    //
    // Preferences dealing with the Right Text Limit Marker Feature
    //
    static boolean isTextLimitOn() {
        return EditorPrefsAccessor.isTextLimitOn();
    }

    static void setTextLimitOn(boolean on) {
        Prefs.setBooleanPref("EditorRightTextLineVisible", on);
    }

    static int getTextLimit() {
        return EditorPrefsAccessor.getTextLimit();
    }

    static void setTextLimit(int limit) {
        // No range check is done on the limit.
        Prefs.setIntegerPref("EditorRightTextLineLimit", limit);
    }

    static boolean isAutoReloadFilesFromDisc() {
        // When unset, files are reloaded from disk.
        return Prefs.getBooleanPref("Editor" + AUTO_RELOAD_FILES, true);
    }

    static void setAutoReloadFilesFromDisc(boolean autoreload) {
        Prefs.setBooleanPref("Editor" + AUTO_RELOAD_FILES, autoreload);
    }

    static boolean isAutoTerminateLastLine() {
        // When unset, the last line is not terminated.
        return Prefs.getBooleanPref("Editor" + AUTO_TERMINATE_LAST_LINE, false);
    }

    static void setAutoTerminateLastLine(boolean autoterminate) {
        Prefs.setBooleanPref("Editor" + AUTO_TERMINATE_LAST_LINE, autoterminate);
    }

    static void setPrintingBodyCustomFont(Font font) {
        Prefs.setFontPref("EditorTextFont", font);
    }

    static void setPrintingHeaderCustomFont(Font font) {
        Prefs.setFontPref("EditorHeaderFont", font);
    }

    // A language can have multiple extensions (e.g. .html, .htm).
    // These extensions are stored together, each extension separated by a semicolon.
    static void setFileExtensions(String prefix, String[] extensions) {
        // Only the four language prefixes are accepted, and anything else throws before a write.
        // The key is "Editor" + prefix + "Ext", so HTML uses "Editorhtml-Ext".
        if (prefix.equals(EditorOptions.M) || prefix.equals(EditorOptions.JAVA) || prefix.equals(EditorOptions.C)
            || prefix.equals(EditorOptions.HTML)) {
            // Extensions are joined with ';' and no separator is added before the first or after
            // the last. For example, {"html", "htm"} is stored as "html;htm". An empty array
            // stores the empty string, and a null array fails here with NullPointerException.
            if (extensions.length > 0) {
                String exts = extensions[0];
                for (int i = 1; i < extensions.length; i++) {
                    exts += ";" + extensions[i];
                }
                Prefs.setStringPref("Editor" + prefix + "Ext", exts);
            } else {
                Prefs.setStringPref("Editor" + prefix + "Ext", "");
            }
        } else {
            throw new IllegalArgumentException("Unrecognized language " + prefix);
        }
    }

    static String[] getFileExtensions(String prefix) {
        return EditorPrefsAccessor.getFileExtensions(prefix);
    }

    /**
     * Each item pairs a localized message with the preference key and default returned by the
     * methods above. Toggling it in the confirmation panel therefore changes the same value that
     * getShowNewFilePrompt reads.
     */
    public static ConfirmationDialogPrefsPanel.DialogItem[] getDialogItems() {
        return new ConfirmationDialogPrefsPanel.DialogItem[] {
            new ConfirmationDialogPrefsPanel.DialogItem(EditorApplication.intlString("msg.NewFilePrompt"), getShowNewFilePromptKey(),
                           EditorApplication.intlString("pref.general.Editor"), getDefaultShowNewFilePromptValue()),
            new ConfirmationDialogPrefsPanel.DialogItem(EditorApplication.intlString("msg.PromptBeforeExitingDebug"), getPromptWhenSavingInDebugKey(),
                           EditorApplication.intlString("pref.general.Editor"), getDefaultPromptWhenSavingInDebug()), };
    }

    // function publishing
    static boolean isFunctionPublishingEnabled() {
        // This key has no setter in this class and reads false when unset.
        return Prefs.getBooleanPref("EditorFunctionPublishingBeta", false);
    }

}
