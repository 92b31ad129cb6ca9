/*
 * Defines the string keys the editor uses in its settings map, adding keys of its own to the
 * inherited netbeans names. These cover brace matching, selection colors, tab handling, lint
 * display, color categories, indenting and the key-binding list. Most values are literals; the six
 * color-category names are read from ColorPrefs.M_CATEGORIES when the class initializes.
 */
package com.mathworks.widgets.text;

import com.mathworks.services.ColorPrefs;

import org.netbeans.editor.ext.ExtSettingsNames;

/**
 * The MWSettingsNames class is an enumeration of the settings names
 * valid for use with the netbeans package
 */

public class MWSettingsNames extends ExtSettingsNames {

    /* Matching Bracket Options */
    public static final String MATCH_BRACE_KEY_OPTION = "mw-highlight-match-brace";
    /**
     * Paired with MATCH_BRACE_KEY_OPTION; MWSettingsInitializer stores a separate default under
     * each.
     */
    public static final String MATCH_BRACE_ARROW_OPTION = "mw-highlight-match-brace-on-arrow";

    /**
     * Each of these four keys is both a coloring name and a setting. MWSettingsInitializer adds
     * them to coloring-name-list and also puts the action defaults under them.
     */
    public static final String MATCH_BRACE_KEYPRESSED_ACTION = "mw-bracematch-key";
    public static final String MATCH_BRACE_ARROW_ACTION = "mw-bracematch-arrow";
    public static final String MISMATCH_BRACE_KEYPRESSED_ACTION = "mw-bracemismatch-key";
    public static final String MISMATCH_BRACE_ARROW_ACTION = "mw-bracemismatch-arrow";

    /**
     * Both selection keys are registered as coloring names and given coloring defaults by
     * MWSettingsInitializer.
     */
    public static final String SELECTION_IN_FOCUS = "mw-selection-in-focus";
    public static final String SELECTION_OUTOF_FOCUS = "mw-selection-outof-focus";
    
    public static final String EMACS_SMART_TAB = "emacs-smart-tab";
    public static final String MLINT_DISPLAY = "mlint-display";
    public static final String MLINT_UNDERLINING = "mlint-underlining";
    
    /* Color Categories */
    public static final String TEXT = "ColorsText";
    public static final String BACKGROUND = "ColorsBackground";

    /**
     * Read by index 0 to 5 from ColorPrefs.M_CATEGORIES, so they follow that array's order. If the
     * array is shorter, class initialization fails.
     */
    public static final String KEYWORDS = ColorPrefs.M_CATEGORIES[0];
    public static final String COMMENTS = ColorPrefs.M_CATEGORIES[1];
    public static final String STRINGS = ColorPrefs.M_CATEGORIES[2];
    public static final String UNTERMINATED_STRINGS = ColorPrefs.M_CATEGORIES[3];
    public static final String SYSTEM_COMMANDS = ColorPrefs.M_CATEGORIES[4];
    public static final String ERRORS = ColorPrefs.M_CATEGORIES[5];

    /* Insert Settings */
    public static final String NO_FORMAT = "NoIndent";
    public static final String SMART_FORMAT = "SmartIndent";
    public static final String BLOCK_FORMAT = "BlockIndent";
    
    public static final String FORMAT_TYPE = "indenting-type";
    
    public static final String FUNCTION_INDENT_TYPE = "function-indenting-type";
    
    /**
     * Registered as a coloring name as well.
     */
    public static final String HIGHLIGHT_LINES = "highlight-lines";
    
    /*
     * Key Binding Categories
     */
    public static final String KEY_BINDING_LIST_MWSWING = "key-bindings-mwswing";
}
