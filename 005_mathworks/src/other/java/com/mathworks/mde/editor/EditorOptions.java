package com.mathworks.mde.editor;

import com.mathworks.mlwidgets.prefs.ConfirmationDialogPrefsPanel;
import com.mathworks.services.KeyboardPrefs;
import com.mathworks.services.Prefs;
import com.mathworks.services.PrefsAWT;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.text.EditorPrefsAccessor;

import java.awt.Color;
import java.awt.Font;
import java.io.File;

/**
 * This class wraps the application preferences for EditorApplication and
 * provides a set of static accessor methods to set or get specific preference
 * values.
 */
public class EditorOptions {
    ////////////////////////////////////////////////////////////////////////////
    // Class methods
    ////////////////////////////////////////////////////////////////////////////
    /** Named buffers are created. */
    public static final int NAMEDBUFFER_CREATE = 1;
    /** Named buffers are not created. */
    public static final int NAMEDBUFFER_DONTCREATE = 2;

    /** Key to save get/set the default editor named buffer option. */
    /* package */ static final String NAMED_BUFFER_OPTION = "NamedBufferOption";
    /**
     * Gets the named buffer option.  This determines how Named Buffers will
     * be handled by the System. {@link #NAMEDBUFFER_CREATE} or
     * {@link #NAMEDBUFFER_DONTCREATE}
     *
     * @return The default named buffer option.
     */
    public static int getNamedBufferOption() {
        // Every key here is "Editor" followed by the suffix constant, so this reads
        // "EditorNamedBufferOption". The key strings are what is persisted. Altering one, spelling
        // included, orphans values users have already saved under it.
        return Prefs.getIntegerPref("Editor" + NAMED_BUFFER_OPTION, NAMEDBUFFER_CREATE);
    }
    /**
     * Sets the named buffer option.  This determines how Named Buffers will
     * be handled by the System. {@link #NAMEDBUFFER_CREATE} or
     * {@link #NAMEDBUFFER_DONTCREATE}
     *
     * @param buffer_option The new buffer option
     */
    /* package */ static void setNamedBufferOption(int buffer_option) {
        Prefs.setIntegerPref("Editor" + NAMED_BUFFER_OPTION, buffer_option);
    }

    /* package */ static final String SHOW_NEW_FILE_PROMPT = "ShowNewFilePrompt";
    /** Key get/set pref for flag of whether to prompt for creation of new file upon missing creation  */
    /* package */ static java.lang.String getShowNewFilePromptKey() { return "Editor" + SHOW_NEW_FILE_PROMPT; }
    /* package */ static boolean getDefaultShowNewFilePromptValue() { return true; }
    /**
     * Both the key and the default come from the helpers also used by getDialogItems. Keep them
     * shared so the two cannot drift apart.
     */
    public static boolean getShowNewFilePrompt() {
        return Prefs.getBooleanPref(getShowNewFilePromptKey(), getDefaultShowNewFilePromptValue());
    }
    /**
     * Sets a flag indicating whether to prompt for the creation of a new
     * file if the file given on commmand-line doesn't exist.
     * @param prompt true if a prompt should be displayed; otherwise creates
     *               the file in the editor.
     */
    private static void setShowNewFilePrompt(boolean prompt) {
        Prefs.setBooleanPref(getShowNewFilePromptKey(), prompt);
    }

    /**
     * Stored as plain integers, so these numbers must stay fixed for saved preferences to keep
     * their meaning.
     */
    static final int PRINTSTYLE_BW = 1;
    static final int PRINTSTYLE_COLOR = 2;
    static final int PRINTSTYLE_STYLED = 3;

    /** Key to save/retrieve user prefs for printing options. */
    /* package */ static final String PRINT_OPTIONS = "PrintOptions";
    /**
     * Returns the prefered printing option.  Valid values are:
     * PRINTSTYLE_BW, PRINTSTYLE_COLOR, and PRINTSTYLE_STYLED.
     */
    /* package */ static int getPrintOptions() {
    	// Reads go through EditorPrefsAccessor, while setPrintOptions writes "EditorPrintOptions"
    	// directly. Valid values are PRINTSTYLE_BW (1), PRINTSTYLE_COLOR (2) and PRINTSTYLE_STYLED
    	// (3).
    	return EditorPrefsAccessor.getPrintOptions();
    }
    /** Sets the current print option. */
    /* package */ static void setPrintOptions(int printOptions) {
        Prefs.setIntegerPref("Editor" + PRINT_OPTIONS, printOptions);
    }

    /* package */ static final String MOSTRECENTLYUSED = "MRU";
    // saves MRU size to user prefs
    /* package */ static final String MRU_SIZE = "MRUSize";  
    // acceptable values for mru size
    static final int MRUSIZEMIN = 0;
    /**
     * MRUSIZEMIN and MRUSIZEMAX are inclusive bounds enforced only by setMRUSize.
     */
    static final int MRUSIZEMAX = 9;
    // default mru size if unspecified
    static final int MRUDEFAULT = 4;
    /* package */ static int getMRUSize() {
        // Defaults to 4 entries when unset.
        return Prefs.getIntegerPref("Editor" + MRU_SIZE, MRUDEFAULT);
    }
    /* package */ static void setMRUSize(int mru_size) {
        // Out-of-range sizes are dropped silently, with no exception and no stored change. Both
        // bounds are inclusive: 0 and 9 are stored, -1 and 10 are ignored. The getter does not
        // clamp, so it can return a value stored some other way.
        if (!((mru_size < MRUSIZEMIN) || (mru_size > MRUSIZEMAX))) {
            Prefs.setIntegerPref("Editor" + MRU_SIZE, mru_size); 
        }
    }

    // saves line number visibility to user prefs
    /* package */ static boolean getShowLineNumbers() {
    	return EditorPrefsAccessor.getShowLineNumbers();
    }

    /* package */ static void setShowLineNumbers(boolean showLineNumbers) {
        // A literal key, already prefixed with "Editor", while the getter reads through
        // EditorPrefsAccessor.
        Prefs.setBooleanPref("EditorShowLineNumbers", showLineNumbers);
    }

    /* package */ static final String UNREGISTERED_EDITOR = "Unregistered";
    // saves blessing of an "other" editor
    /* package */ static final String OTHER_EDITOR = "OtherEditor";
    public static String getOtherEditor() {
        // Returns the empty string when no editor has been stored.
        return Prefs.getStringPref("Editor" + OTHER_EDITOR,""); // no default
    }
    /* package */ static void setOtherEditor(String other_editor) {
        Prefs.setStringPref("Editor" + OTHER_EDITOR, other_editor);
    }

    // saves registration of an "other" editor
    /* package */ static final String REG_COMBOBOX_ENTRY = "RegEditorComboboxEntry";
    public static String getRegEditorComboboxEntry() {
    	return Prefs.getStringPref("Editor" + REG_COMBOBOX_ENTRY, ""); // no default    	
    }
    /* package */ static void setRegEditorComboboxEntry(String comboBoxEntry) {
        Prefs.setStringPref("Editor" + REG_COMBOBOX_ENTRY, comboBoxEntry);
    }

    // saves the text field entry of an "other" editor
    /* package */ static final String REG_TEXTFIELD_ENTRY = "OtherEditorTextFieldEntry";
    public static String getOtherEditorTextFieldEntry() {
    	return Prefs.getStringPref("Editor" + REG_TEXTFIELD_ENTRY,""); // no default
    }
    /* package */ static void setOtherEditorTextFieldEntry(String comboBoxEntry) {
        Prefs.setStringPref("Editor" + REG_TEXTFIELD_ENTRY, comboBoxEntry);
    }

    // saves name of option panel 
    /* package */ static final String REG_EDITOR_OPTIONSPANEL_NAME = "RegEditorOptionsPanel";
    public static String getRegEditorOptionsPanelName() {
        return Prefs.getStringPref("Editor" + REG_EDITOR_OPTIONSPANEL_NAME,""); // no default
    }
    /* package */ static void setRegEditorOptionsPanelName(String optionsPanelName) {
        Prefs.setStringPref("Editor" + REG_EDITOR_OPTIONSPANEL_NAME, optionsPanelName);
    }

    // saves name of implementing class 
    /* package */ static final String REG_EDITOR_IMPLEMENTING_CLASS = "RegEditorImplementingClass";
    public static String getRegEditorImplementingClassName() {
        return Prefs.getStringPref("Editor" + REG_EDITOR_IMPLEMENTING_CLASS,""); // no default
    }
    /* package */ static void setRegEditorImplementingClassName(String implementingClassName) {
        Prefs.setStringPref("Editor" + REG_EDITOR_IMPLEMENTING_CLASS, implementingClassName);
    }

    /* package */ static void setGraphicalDebugging(boolean useGraphicalDebugging) {
        Prefs.setBooleanPref("EditorGraphicalDebugging",useGraphicalDebugging);
    }
    
    /* package */ static boolean getDataTips() {
    	// Data tips are off by default.
    	return Prefs.getBooleanPref("EditorEnableDataTips",false);
    }
    
    /* package */ static void setDataTips(boolean dataTips) {
        Prefs.setBooleanPref("EditorEnableDataTips",dataTips);
    }

    // saves registration of an "other" editor
    /* package */ static final String REGISTERED_EDITOR = "RegisteredEditor";
    public static boolean getRegisteredEditorBoolean() {
        // False by default, so no registered editor is assumed until one is stored.
        return Prefs.getBooleanPref("Editor" + REGISTERED_EDITOR, false); 
    }
    /* package */ static void setRegisteredEditorBoolean(boolean regEditor) {
        Prefs.setBooleanPref("Editor" + REGISTERED_EDITOR, regEditor);
    }

    // saves whether the built-in editor is used
    public static boolean getBuiltinEditor() {
        // With nothing stored, the built-in editor is used.
        return Prefs.getBooleanPref("EditorBuiltinEditor", true); 
    }
    /* package */ static void setBuiltinEditor(boolean other_editor) {
        // The argument is stored as is: true selects the built-in editor.
        Prefs.setBooleanPref("EditorBuiltinEditor", other_editor);
    }

    /* package */ static final String REOPEN_FILES = "ReloadFiles"; 
    /* package */ static boolean isReopenFilesUponStart() {
        // In standalone mode this is always false, whatever the stored preference says. The setter
        // still stores the value.
        return (EditorApplication.isStandalone() ? false : Prefs.getBooleanPref("Editor" + REOPEN_FILES, true));
    }
    /* package */ static void setReopenFilesUponStart(boolean reopen) {
        Prefs.setBooleanPref("Editor" + REOPEN_FILES, reopen);
    }
    
    /* package */ static boolean isTabCompletionEnabled() {
    	return KeyboardPrefs.isEditorTabCompletionEnabled();
    }

    /* package */ static final String SPACES_PER_TAB = "SpacesPerTab";  
    /* package */ static int getSpacesPerTab() {
    	return EditorPrefsAccessor.getSpacesPerTab();
    }
    /* package */ static void setSpacesPerTab(int spaces_per_tab) {
        Prefs.setIntegerPref("Editor" + SPACES_PER_TAB, spaces_per_tab); 
    }

    /* package */ static final String SPACES_PER_INDENT = "SpacesPerIndent";  
    /* package */ static int getSpacesPerIndent() {
    	return EditorPrefsAccessor.getSpacesPerIndent();
    }
    /* package */ static void setSpacesPerIndent(int spaces_per_indent) {
        Prefs.setIntegerPref("Editor" + SPACES_PER_INDENT, spaces_per_indent); 
    } 

    /**
     * These prefixes end in a hyphen and are spliced into keys, for example "Editor" + "java-" +
     * suffix. getExtensionKey accepts only these four exact strings.
     */
    static final String M = "m-";
    static final String C = "c-";
    static final String JAVA = "java-";
    static final String HTML = "html-";
    
    /**
     * The stored value is the string, not the constant name: AUTO_INDENT is persisted as
     * "BlockIndent".
     */
    static final String NO_INDENT       = "NoIndent";
    static final String SMART_INDENT    = "SmartIndent";
    static final String AUTO_INDENT     = "BlockIndent";

    /** For m-files. */
    /* package */ static String getMIndentMode() {
    	return EditorPrefsAccessor.getMFormattingType();
    }

    static final String CLASSIC_FUNCTION_INDENT = "ClassicFunctionIndent";
    static final String MIXED_FUNCTION_INDENT = "MixedFunctionIndent";
    static final String ALL_FUNCTION_INDENT = "AllFunctionIndent";
    
    /** For m-file functions only. */
    /* package */ static String getMFunctionIndentMode() {
        return EditorPrefsAccessor.getMFunctionIndentMode();
    }
    /* package */ static void setMFunctionIndentMode(String type) {
        Prefs.setStringPref("EditorMFunctionIndentType",type);
    }

    /* package */ static final String MLINT_STATUS = "mlint-display";
    /* package */ static void setMLintEnabled(boolean display) {
        Prefs.setBooleanPref("Editor" + MLINT_STATUS, display);
    }
    /* package */ static boolean isMLintEnabled() {
        // Code analysis display is on by default.
        return Prefs.getBooleanPref("Editor" + MLINT_STATUS, true);
    }

    /* package */ static final String MLINT_UNDERLINING = "mlint-underlining";
    /* package */ static void setMLintUnderlining(int underline) {
        Prefs.setIntegerPref("Editor" + MLINT_UNDERLINING, underline);
    }
    /* package */ static int getMLintUnderlining() {
        // The default is 2 when unset. setMLintUnderlining applies no range check.
        return Prefs.getIntegerPref("Editor" + MLINT_UNDERLINING, 2);
    }

    /* package */ static String getJavaIndentMode() {
        return EditorPrefsAccessor.getJavaFormattingType();
    }

    /* package */ static String getCIndentMode() {
        return EditorPrefsAccessor.getCFormattingType();
    }

    /* package */ static String getHTMLIndentMode() {
        return EditorPrefsAccessor.getHTMLFormattingType();
    }

    /* package */ static void setMIndentMode(String indentMode) {
        Prefs.setStringPref("EditorIndentMode", indentMode);
    }

    /* package */ static void setJavaIndentMode(String indentMode) {
        Prefs.setStringPref("EditorJavaIndentMode", indentMode);
    }
    
    /* package */ static void setCIndentMode(String indentMode) {
        Prefs.setStringPref("EditorCIndentMode", indentMode);
    }

    /* package */ static void setHTMLIndentMode(String indentMode) {
        // Only "BlockIndent" (AUTO_INDENT) and "NoIndent" are accepted for HTML. "SmartIndent" is
        // rejected here, and the exception is thrown before anything is stored. A null mode fails
        // on the first equals call.
        if (!indentMode.equals(AUTO_INDENT) && !indentMode.equals(NO_INDENT)) {
            throw new IllegalArgumentException("Indent mode must be "+AUTO_INDENT+" or " + NO_INDENT + ".");
        }
        Prefs.setStringPref("EditorHTMLIndentMode",indentMode);
    }

    /* package */ static final String TAB_TO_SPACE = "TabToSpaces";
    /* package */ static boolean isTabChangedToSpaces() {
    	return EditorPrefsAccessor.isTabChangedToSpaces();
    }

    /* package */ static void setTabChangedToSpaces(boolean tab_to_space) {
        Prefs.setBooleanPref("Editor" + TAB_TO_SPACE, tab_to_space); 
    }

    /* package */ static final String EMACS_STYLE_TAB = "EmacsTab";
    /* package */ static boolean isEmacsStyleTab() {
    	return EditorPrefsAccessor.isEmacsStyleTab();
    }

    /* package */ static void setEmacsStyleTab(boolean emacs_style_tab) {
        Prefs.setBooleanPref("Editor" + EMACS_STYLE_TAB, emacs_style_tab);
    }

    /**
     * PLAIN_METHOD is stored as "none", not "plain".
     */
    static final String BOLD_METHOD = "bold";
    static final String ITALIC_METHOD = "italic";
    static final String PLAIN_METHOD = "none";

    static String getJavaMethodType() {
        return EditorPrefsAccessor.getJavaMethodType();
    }

    static void setJavaMethodType(String methodType) {
        // The key is "Editorjava-" followed by EditorPrefsAccessor.JAVA_METHOD_TYPE.
        Prefs.setStringPref("Editor" + JAVA + EditorPrefsAccessor.JAVA_METHOD_TYPE, methodType);
    }

    static String getCMethodType() {
        return EditorPrefsAccessor.getCMethodType();
    }

    static void setCMethodType(String methodType) {
        // The key is "Editorc-" followed by EditorPrefsAccessor.C_METHOD_TYPE.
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
     * The parameter order (comment, error, keyword, strings, chars) differs from the write order
     * below. All five are Color, so swapped arguments compile and store colors under the wrong
     * keys.
     */
    static void setJavaColors(Color comment, Color error, Color keyword, Color strings, Color chars) {
        // Keys have the form "Editor" + "java-" + the accessor's key suffix.
        Prefs.setColorPref("Editor" + JAVA + EditorPrefsAccessor.JAVA_CHAR_COLOR, chars);
        Prefs.setColorPref("Editor" + JAVA + EditorPrefsAccessor.JAVA_STRING_COLOR, strings); 
        Prefs.setColorPref("Editor" + JAVA + EditorPrefsAccessor.JAVA_COMMENT_COLOR, comment);
        Prefs.setColorPref("Editor" + JAVA + EditorPrefsAccessor.JAVA_ERROR_COLOR, error);
        Prefs.setColorPref("Editor" + JAVA + EditorPrefsAccessor.JAVA_KEYWORD_COLOR, keyword);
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
     * Six Color parameters in the order comment, error, keyword, strings, chars, preprocessor.
     * Swapped arguments compile silently.
     */
    static void setCColors(Color comment, Color error, Color keyword, Color strings, Color chars, Color preprocessor) {
        Prefs.setColorPref("Editor" + C + EditorPrefsAccessor.C_CHAR_COLOR, chars);
        Prefs.setColorPref("Editor" + C + EditorPrefsAccessor.C_STRING_COLOR, strings); 
        Prefs.setColorPref("Editor" + C + EditorPrefsAccessor.C_COMMENT_COLOR, comment);
        Prefs.setColorPref("Editor" + C + EditorPrefsAccessor.C_ERROR_COLOR, error);
        Prefs.setColorPref("Editor" + C + EditorPrefsAccessor.C_KEYWORD_COLOR, keyword);
        Prefs.setColorPref("Editor" + C + EditorPrefsAccessor.C_PREPROCESSOR_COLOR, preprocessor);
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

    /* package */ static void setHTMLColors(Color tag, Color comment, Color error, Color value, 
    		Color argument, Color chars, Color declaration) {
        Prefs.setColorPref("Editor" + HTML + EditorPrefsAccessor.HTML_TAG_COLOR, tag);
        Prefs.setColorPref("Editor" + HTML + EditorPrefsAccessor.HTML_CHAR_COLOR, chars);
        Prefs.setColorPref("Editor" + HTML + EditorPrefsAccessor.HTML_ARGUMENT_COLOR, argument); 
        Prefs.setColorPref("Editor" + HTML + EditorPrefsAccessor.HTML_COMMENT_COLOR, comment);
        Prefs.setColorPref("Editor" + HTML + EditorPrefsAccessor.HTML_ERROR_COLOR, error);
        Prefs.setColorPref("Editor" + HTML + EditorPrefsAccessor.HTML_VALUE_COLOR, value);
        Prefs.setColorPref("Editor" + HTML + EditorPrefsAccessor.HTML_DECLARATION_COLOR, declaration);
    }

    /* package */ static Font getFont() {
    	return EditorPrefsAccessor.getFont();
    }

    /* package */ static boolean isMSyntaxHighlightingEnabled() {
    	return EditorPrefsAccessor.isMSyntaxHighlightingEnabled();
    }

    /* package */ static boolean isJavaSyntaxHighlightingEnabled() {
    	return EditorPrefsAccessor.isJavaSyntaxHighlightingEnabled();
    }

    /* package */ static boolean isCSyntaxHighlightingEnabled() {
    	return  EditorPrefsAccessor.isCSyntaxHighlightingEnabled();
    }


    /* package */ static boolean isHTMLSyntaxHighlightingEnabled() {
    	return EditorPrefsAccessor.isHTMLSyntaxHighlightingEnabled();
    }

    /* package */ static boolean isXMLSyntaxHighlightingEnabled(){
    	return EditorPrefsAccessor.isXMLSyntaxHighlightingEnabled();
    }

    /* package */ static void setMSyntaxHighlightingEnabled(boolean use_colors) {
        Prefs.setBooleanPref("EditorSyntaxHighlighting",use_colors);
    }

    /* package */ static void setJavaSyntaxHighlightingEnabled(boolean use_colors) {
        Prefs.setBooleanPref("EditorJavaSyntaxHighlighting",use_colors);
    }

    /* package */ static void setCSyntaxHighlightingEnabled(boolean use_colors) {
        Prefs.setBooleanPref("EditorCSyntaxHighlighting",use_colors);
    }

    /* package */ static void setHTMLSyntaxHighlightingEnabled(boolean use_colors) {
        Prefs.setBooleanPref("EditorHTMLSyntaxHighlighting",use_colors);
    }

    /* package */ static void setXMLSyntaxHighlightingEnabled(boolean use_colors) {
        Prefs.setBooleanPref("EditorXMLSyntaxHighlighting",use_colors);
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
     * Determines the autosave filename for the given filename. <p>
     * 
     * @param directory The directory of the original file
     * @param original The name of the original file
     * @return filename for autosaving, or null if autosave is off.
     */
    public static String getAutoSaveFilename(String directory, String original) {
        // Autosave file names come from current preferences, never from the file. Returns null
        // when autosave is off, so every caller must handle null before using the result. The
        // `directory` argument is used only when autosave files sit beside the original; otherwise
        // the custom directory replaces it.
        if (!isAutoSaveOn())
            return null;
        String filename = original;
        // In replace mode everything after the last dot is dropped and the replacement extension
        // is added. With the default "asv", "foo.m" becomes "foo.asv", "a.b.m" becomes "a.b.asv",
        // "README" becomes "README.asv", and ".bashrc" becomes ".asv".
        if (isAutoSaveExtensionReplaced()) {
            int index = filename.lastIndexOf(".");
            if (index != -1)
                filename = filename.substring(0, index);
            filename = filename + '.' + getAutoSaveReplaceExt(); 
        } else {
            // In append mode the suffix is glued on with no dot, so with the default "~", "foo.m"
            // becomes "foo.m~".
            filename = filename + getAutoSaveAppendExt();
        }
        if (!isAutoSaveSameDirectory()) {
            directory = getAutoSaveDirectory();
        }
        // A separator is added only when missing, so "/tmp" and "/tmp/" both give "/tmp/foo.asv".
        // An empty custom directory, which is the stored default, becomes File.separator alone.
        if (!directory.endsWith(File.separator)) {
            directory = directory + File.separator;
        }
        return directory + filename;
    }

    /**
     * Returns true if this filename could be an autosave filename.
     */
    public static boolean isAutoSaveFilename(String filename) {
        // This tests only the name's ending against the current preferences. Autosave files
        // written under an earlier extension setting are not recognised. In append mode any name
        // ending in the suffix matches, for example "notes~" with the default "~".
        if (isAutoSaveExtensionReplaced()) {
            // '.' plus a String is string concatenation, so this compares against ".asv" by
            // default. The dot keeps "canvas" from matching.
            return filename.endsWith('.' + getAutoSaveReplaceExt()); 
        } else {
            return filename.endsWith(getAutoSaveAppendExt());
        }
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

    /** Key to save/retrieve user prefs for maximum comment width. */
    /* package */ static final String MAX_COMMENT_WIDTH = "MaxCommentWidth";
    // default maxCommentWidth if unspecified
    /* package */ static final int COMMENT_WIDTH_DEFAULT = 75;

    /* package */ static int getMaxCommentWidth() {
        // Defaults to 75 when unset. setMaxCommentWidth applies no range check.
        return Prefs.getIntegerPref("Editor" + MAX_COMMENT_WIDTH, COMMENT_WIDTH_DEFAULT);
    }

    /* package */ static void setMaxCommentWidth(int width) {
        Prefs.setIntegerPref("Editor" + MAX_COMMENT_WIDTH, width);
    }

    private static final String AUT0_WRAP_COMMENTS = "AutoWrapComments";
    /* package */ static boolean isAutowrapComments() {
    	// Comment wrapping is on by default.
    	return Prefs.getBooleanPref("Editor" + AUT0_WRAP_COMMENTS, true);
    }

    /* package */ static void setAutoWrapComments(boolean autowrapComments) {
    	Prefs.setBooleanPref("Editor" + AUT0_WRAP_COMMENTS, autowrapComments);
    }

    /**
     * Flag specifying whether or not files should be automatically reloaded from disk
     * (ie w/o a user prompt).
     */
    private static final String AUTO_RELOAD_FILES = "AutoReloadFiles";
    /* package */ static boolean isAutoReloadFilesFromDisc() {
    	// Reloading from disk without a prompt is the default.
    	return Prefs.getBooleanPref("Editor" + AUTO_RELOAD_FILES, true);
    }
    /* package */ static void setAutoReloadFilesFromDisc(boolean autoReload) {
    	Prefs.setBooleanPref("Editor" + AUTO_RELOAD_FILES, autoReload);
    }

    /** Key to save/retrieve user prefs for auto terminating last line. */
    private static final String AUTO_TERMINATE_LAST_LINE = "AutoTerminateLastLine";

    /**
     * Flag specifying whether or not the editor should auto-terminate the last line in a
     * file upon saving the file.
     */
    /* package */ static boolean isAutoTerminateLastLine() {
    	// The last line is left as is by default.
    	return Prefs.getBooleanPref("Editor" + AUTO_TERMINATE_LAST_LINE, false);
    }
    /* package */ static void setAutoTerminateLastLine(boolean autoTerminateLastLine) {
    	Prefs.setBooleanPref("Editor" + AUTO_TERMINATE_LAST_LINE, autoTerminateLastLine);
    }

    /**
     * CODE_BLOCK_DIVIDERS is declared further down. The same key is written by
     * setCodepadDisplayOptions.
     */
    static boolean isCodeDividersOn() {
    	return Prefs.getBooleanPref("Editor" + CODE_BLOCK_DIVIDERS, true);
    }

    /**
     * Keys are matched by their stored strings, not by the constant names. "CodepadBoldTitlesVer2"
     * is the key actually read by isCodepadBoldTitlesOn.
     */
    static final String CODEPAD_HIGHLIGHTING = "CodepadHighVisible";
    private static final String CODEPAD_HIGHLIGHTING_COLOR = "highlight-lines";
    static final String CODEPAD_BOLD_TITLES = "CodepadBoldTitlesVer2";
    static final String CODE_BLOCK_DIVIDERS = "CodeBlockDividers";

    /* package */ static void setCodepadDisplayOptions(boolean highlightingVisible, Color highlightingColor,
    		boolean blockDividers) {
        Prefs.setBooleanPref("Editor" + CODEPAD_HIGHLIGHTING, highlightingVisible);
        // The color is written through PrefsAWT, while the getter reads through
        // EditorPrefsAccessor.
        PrefsAWT.setColorPref("Editor" + CODEPAD_HIGHLIGHTING_COLOR, highlightingColor);
        Prefs.setBooleanPref("Editor" + CODE_BLOCK_DIVIDERS, blockDividers);
    }

    /**
     * These key strings are persisted exactly as written. They must stay character for character
     * or previously saved codepad settings will no longer be read.
     */
    private static final String CODEPAD_EVAL_CODE = "CodeapdEvalCode";
    private static final String CODEPAD_NEW_FIGURE = "CodeapdNewFigure";
    private static final String CODEPAD_DISPLAY_CODE = "CodepadDisplayCode";
    private static final String CODEPAD_DEFAULT_STYLESHEET = "CodepadDefaultStyle";
    private static final String CODEPAD_CUSTOM_STYLESHEET = "CodeadCustomStyle";
    private static final String CODEPAD_DEFAULT_LOCATION = "CodepadDefaultOutputLoc";
    private static final String CODEPAD_CUSTOM_LOCATION = "CodepadCustomOutputLoc";

    /* package */ static void setCodepadOptions(boolean evalCode, boolean newFigure, boolean displayCode,
    		String defaultFormat, boolean defaultStyle, String customStyle, 
    		boolean defaultLocation, String customLocation) {
    	Prefs.setBooleanPref("Editor" + CODEPAD_EVAL_CODE, evalCode);
    	Prefs.setBooleanPref("Editor" + CODEPAD_NEW_FIGURE, newFigure);
    	Prefs.setBooleanPref("Editor" + CODEPAD_DISPLAY_CODE, displayCode);
    	// CODEPAD_DEFAULT_OUTPUT is declared further down. The value stored is the localized
    	// format label.
    	Prefs.setStringPref("Editor" + CODEPAD_DEFAULT_OUTPUT, defaultFormat);
    	Prefs.setBooleanPref("Editor" + CODEPAD_DEFAULT_STYLESHEET, defaultStyle);
    	Prefs.setStringPref("Editor" + CODEPAD_CUSTOM_STYLESHEET, customStyle);
    	Prefs.setBooleanPref("Editor" + CODEPAD_DEFAULT_LOCATION, defaultLocation);
    	Prefs.setStringPref("Editor" + CODEPAD_CUSTOM_LOCATION, customLocation);
    }

    /* package */ static boolean isCodepadEvalCodeOn() {
    	return Prefs.getBooleanPref("Editor" + CODEPAD_EVAL_CODE, true);
    }

    /* package */ static boolean isCodepadNewFigureOn() {
    	return Prefs.getBooleanPref("Editor" + CODEPAD_NEW_FIGURE, true);
    }

    /* package */ static boolean isCodepadDisplayCodeOn() {
    	return Prefs.getBooleanPref("Editor" + CODEPAD_DISPLAY_CODE, true);
    }

    /* package */ static String getCodepadDefaultFormat() {
    	// The default is the localized HTML label. convertCodepadDefaultFormat turns it into
    	// "html".
    	return Prefs.getStringPref("Editor" + CODEPAD_DEFAULT_OUTPUT, EditorApplication.intlString("pref.codepad.FormatHTML"));
    }
    
    /* package */ static String convertCodepadDefaultFormat(String defaultFormat) {
		    // The stored format is the localized display text, not a code, so it is matched
		    // against the current localized strings. Any text that matches none of them, including
		    // text stored under another locale's wording, maps to "". A null argument fails at the
		    // first equals.
		    if (defaultFormat.equals(EditorApplication.intlString("pref.codepad.FormatHTML"))) {
		        return "html";
		    } else if (defaultFormat.equals(EditorApplication.intlString("pref.codepad.FormatWord"))) {
		        return "doc";
		    } else if (defaultFormat.equals(EditorApplication.intlString("pref.codepad.FormatPPT"))) {
		        return "ppt";
		    } else if (defaultFormat.equals(EditorApplication.intlString("pref.codepad.FormatXML"))) {
		        return "xml";
		    } else if (defaultFormat.equals(EditorApplication.intlString("pref.codepad.FormatLatex"))) {
		        return "latex";
		    } else {
		        return "";
		    }
    }

    /* package */ static boolean isCodepadDefaultStylesheetOn() {
    	return Prefs.getBooleanPref("Editor" + CODEPAD_DEFAULT_STYLESHEET, true);
    }

    /* package */ static String getCodepadCustomStylesheet() {
    	return Prefs.getStringPref("Editor" + CODEPAD_CUSTOM_STYLESHEET, "");
    }

    /* package */ static boolean isCodepadDefaultOutputLocation() {
    	return Prefs.getBooleanPref("Editor" + CODEPAD_DEFAULT_LOCATION, true);
    }

    /* package */ static String getCodepadCustomOutputLocation() {
    	return Prefs.getStringPref("Editor" + CODEPAD_CUSTOM_LOCATION, "");
    }

    /* package */ static boolean isCodepadHighlightingOn() {
    	return Prefs.getBooleanPref("Editor" + CODEPAD_HIGHLIGHTING, true);
    }

    /* package */ static Color getCodepadHighlightingColor() {
    	return EditorPrefsAccessor.getHighlightingColor();
    }

    //caret row highlighting
    /* package */ static boolean isCaretRowHighlightingOn() {
    	return EditorPrefsAccessor.isHighlightCaretRow();
    }
    
    /* package */ static Color getHighlightCaretRowColor() {
    	return EditorPrefsAccessor.getHighlightCaretRowColor();
    }
    
    /* package */ static void setCaretRowHighlightingOptions(boolean highlightCaretRow, Color caretRowColor) {
        // These literal keys already carry the "Editor" prefix. The color key is the boolean key
        // with "-color" appended.
        Prefs.setBooleanPref("Editorhighlight-caret-row-boolean", highlightCaretRow);
        PrefsAWT.setColorPref("Editorhighlight-caret-row-boolean-color", caretRowColor);        
    }

    /**
     * Will codepad parts be displayed with titles in bold?
     * 
     * @return boolean signifying whether or not codepad parts are bolded
     */
    /* package */ static boolean isCodepadBoldTitlesOn() {
        return Prefs.getBooleanPref("Editor" + CODEPAD_BOLD_TITLES, true);
    }

    private static final String CODEPAD_IMAGE_TYPE = "CodepadImageType";
    /* package */ static String getCodepadImageFileType() {
    	// Defaults to "PNG" when unset.
    	return Prefs.getStringPref("Editor" + CODEPAD_IMAGE_TYPE, "PNG");
    }

    /* package */ static String convertCodepadImageFileType(String imageType) {
        // The stored type is upper case by default, so "PNG" becomes "png".
        return imageType.toLowerCase();
    }

    private static final String CODEPAD_CAPTURE_SCREENSHOT = "CodepadCaptureScreenshot";
    /* package */ static boolean isCodepadScreenshotCaptureOn() {
        // Screenshot capture is off by default.
        return Prefs.getBooleanPref("Editor" + CODEPAD_CAPTURE_SCREENSHOT, false);
    }

    private static final String CODEPAD_RESTRICT_WIDTH = "CodeadRestrictWidth";
    private static final String CODEPAD_PIXEL_WIDTH = "CodepadPixelWidth";
    private static final String CODEPAD_RESTRICT_HEIGHT = "CodepadRestrictHeight";
    private static final String CODEPAD_PIXEL_HEIGHT = "CodepadPixelHeight";
    static final String CODEPAD_DEFAULT_OUTPUT = "CodepadDefaultOutputFormat";
    private static final String CODEPAD_THUMBNAIL = "CodepadThumbnail";

    /* package */ static boolean isCodepadRestrictHeightOn() {
        return Prefs.getBooleanPref("Editor" + CODEPAD_RESTRICT_HEIGHT, false);
    }

    /* package */ static int getCodepadMaxImageHeight() {
        // The height limit defaults to 400 when unset.
        return Prefs.getIntegerPref("Editor" + CODEPAD_PIXEL_HEIGHT, 400);
    }

    /* package */ static boolean isCodepadRestrictWidthOn() {
        return Prefs.getBooleanPref("Editor" + CODEPAD_RESTRICT_WIDTH, false);
    }

    /* package */ static int getCodepadMaxImageWidth() {
        // The width limit defaults to 400 when unset.
        return Prefs.getIntegerPref("Editor" + CODEPAD_PIXEL_WIDTH, 400);
    }

    /* package */ static void setCodepadImageOptions(String imageType, boolean captureScreenshot,
    		boolean restrictWidth, int maxImageWidth, boolean restrictHeight, int maxImageHeight,
    		boolean codepadThumbnail) {
    	// Each value goes to its own key; the width and height limits are stored even when their
    	// restrict flags are false.
    	Prefs.setStringPref("Editor" + CODEPAD_IMAGE_TYPE, imageType);
    	Prefs.setBooleanPref("Editor" + CODEPAD_CAPTURE_SCREENSHOT, captureScreenshot);
    	Prefs.setBooleanPref("Editor" + CODEPAD_RESTRICT_WIDTH, restrictWidth);
    	Prefs.setIntegerPref("Editor" + CODEPAD_PIXEL_WIDTH, maxImageWidth);
    	Prefs.setBooleanPref("Editor" + CODEPAD_RESTRICT_HEIGHT, restrictHeight);
    	Prefs.setIntegerPref("Editor" + CODEPAD_PIXEL_HEIGHT, maxImageHeight);
    	Prefs.setBooleanPref("Editor" + CODEPAD_THUMBNAIL, codepadThumbnail);
    }

    /* package */ static boolean isCodepadThumbnailOn() {
    	// Thumbnails are on by default.
    	return Prefs.getBooleanPref("Editor" + CODEPAD_THUMBNAIL, true);
    }

    /* package */ static boolean isTextLimitOn() {
    	return EditorPrefsAccessor.isTextLimitOn();
    }
    
    /* package */ static void setTextLimitOn(boolean isTextLimitOn) {
        // A literal key, already prefixed with "Editor", while the getter reads through
        // EditorPrefsAccessor.
        Prefs.setBooleanPref("EditorRightTextLineVisible", isTextLimitOn);
    }

    /* package */ static int getTextLimit() {
        return EditorPrefsAccessor.getTextLimit();
    }
    
    /* package */ static void setTextLimit(int textLimit) {
        // No range check; the value is stored as given.
        Prefs.setIntegerPref("EditorRightTextLineLimit", textLimit);
    }

    /* package */ static void setPrintingBodyCustomFont(Font font) {
        // Writes "EditorTextFont".
        Prefs.setFontPref("EditorTextFont", font);
    }

    /* package */ static void setPrintingHeaderCustomFont(Font font) {
        // Writes "EditorHeaderFont".
        Prefs.setFontPref("EditorHeaderFont", font);
    }

    /**
     * Returns the key in the Java preference store for the specified file
     * type. 
     * */
    private static String getExtensionKey(String type) {
        // The type must be one of the prefix constants exactly, trailing hyphen included. "m-"
        // gives the key "Editorm-Ext". Plain "m" or "M-" throws IllegalArgumentException.
        if (!type.equals(M) && !type.equals(JAVA) && !type.equals(C) && !type.equals(HTML))
            throw new IllegalArgumentException("Unrecognized language " + type);
        return "Editor" + type + "Ext";
    }
    
    /**
     * Sets the appropriate editor extensions mapping.  The extensions are
     * stored as a semicolon-separated list.
     * @param type The mapping type, one of M, JAVA, C or HTML.
     */
    /* package */ static void setFileExtensions(String type, String[] vals) {
        // The key is checked first, so an unknown type throws even when vals is empty. A null
        // array fails at vals.length.
        String key = getExtensionKey(type);
        // Values are joined with ";" in array order: {"m", "mlx"} is stored as "m;mlx". An empty
        // array stores the empty string rather than leaving the old list in place.
        if (vals.length > 0) {
            String extList = vals[0];
            for (int i=1; i<vals.length; i++) {
                extList += (";") + vals[i];
            }
            Prefs.setStringPref(key, extList);
        } else {
            // Clearing stores an empty string, not a removed key.
            Prefs.setStringPref(key, "");
        }
    }

    /* package */ static String[] getFileExtensions(String type) {
    	// Reads go through EditorPrefsAccessor. The list must be stored by setFileExtensions as
    	// ";"-joined text under the key from getExtensionKey.
    	return  EditorPrefsAccessor.getFileExtensions(type);
    }
    
    /**
     * The dialog item uses the same key and default as getShowNewFilePrompt. The confirmation
     * panel and the editor therefore read and write one preference; change them through the shared
     * helpers only.
     */
    public static ConfirmationDialogPrefsPanel.DialogItem[] getDialogItems(){
		return new ConfirmationDialogPrefsPanel.DialogItem[] { 
				new ConfirmationDialogPrefsPanel.DialogItem(EditorApplication.intlString("msg.NewFilePrompt"),
						getShowNewFilePromptKey(), 
						EditorApplication.intlString("pref.general.Editor"),getDefaultShowNewFilePromptValue()) };
	}
}
