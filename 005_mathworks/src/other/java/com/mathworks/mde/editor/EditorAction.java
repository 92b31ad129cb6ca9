/*
 * Defines what every editor action offers, which is observer registration through
 * java.util.Observer. It also holds the integer ids the action factories pass to GenericAction,
 * and the resource bundles shared by implementations. Ids are grouped by feature and each named id
 * has its own value, but not every number in the range is used; for example, none lies between 3
 * and 13.
 */
package com.mathworks.mde.editor;

import java.util.Observer;
import java.util.ResourceBundle;

interface EditorAction {
    /**
     * This is not a compile-time constant, so the first read of it initializes the interface and,
     * through getSRes, runs EditorApplication's static setup if that has not yet happened.
     */
    static final ResourceBundle sRes = EditorApplication.getSRes();
    /**
     * Loaded by name when the interface initializes; if the bundle is missing, that initialization
     * fails with MissingResourceException.
     */
    static final ResourceBundle sDesktopRes = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop");
    
    void addObserver(Observer observer);
    void removeObserver(Observer observer);
    void removeAllObservers();
    
    /**
     * These ids are compile-time constants, so code that reads them, such as the factories, does
     * not cause either bundle above to be loaded.
     */
    static final int OPEN = 1, SAVE_ALL = 2, NEW = 3;
    
    static final int SAVE = 13, SAVE_AS = 14;
    
    static final int FIND_FILES = 16, FIND = 17, FIND_AGAIN = 18;
    
    static final int FIND_SEL = 19, FIND_AGAIN_BACK = 20;
    
    static final int FIND_SEL_BACK = 21;
    
    static final int GOTO = 22;
    
    static final int EVAL_SEL = 27, OPEN_SEL = 28;
    
    static final int PRINT_SEL = 29, HELP_SEL = 30;
    
    static final int MERGE_COMMENTS = 31;
    
    static final int FUNCTION_MENU = 37, TOGGLE_BOOKMARK = 38;
    
    static final int NEXT_BOOKMARK = 39, PREV_BOOKMARK = 40;
    
    static final int GO_UNTIL = 43, TOGGLE_BREAKPOINT = 44;
    
    static final int PRINT = 45, PAGE_SETUP = 46;
    
    static final int GO = 47;
    
    static final int CODEPAD_MODE = 49, CODEPAD_EVAL_CELL = 50,
                    CODEPAD_PUBLISH_XML = 51, CODEPAD_PUBLISH_HTML = 52,
                    CODEPAD_PUBLISH_WORD = 53, CODEPAD_PUBLISH_PPT = 54;
    
    static final int CODEPAD_EVAL_CELL_ADVANCE = 55, CODEPAD_EVAL_FILE = 56,
                    CODEPAD_NEXT_CELL = 57, CODEPAD_PREV_CELL = 58;
    
    static final int CODEPAD_PLUS = 59, CODEPAD_MINUS = 60,
                     CODEPAD_MULTIPLY = 61, CODEPAD_DIVIDE = 62,
                     CODEPAD_INCREASE_ADD = 63, CODEPAD_DECREASE_ADD = 64,
                     CODEPAD_INCREASE_MULT = 65, CODEPAD_DECREASE_MULT = 66,
                     CODEPAD_ADD_DIVIDER = 67, CODEPAD_CREATE_CELL = 68,
                     CODEPAD_CELL_TITLES = 69;

    static final int CODEPAD_PUBLISH_DEFAULT = 70;
    
    static final int MLINT = 71;
    
    static final int PROFILER = 72;
    
    static final int ENABLE_BREAKPOINT = 73, CONDITION_BREAKPOINT = 74;

    static final int DEPENDENCY = 75;

    static final int CODEPAD_SECTION_TITLE = 76;
    static final int CODEPAD_DESCRIPTIVE_TEXT = 77;
    static final int CODEPAD_BOLD_TEXT = 78;
    static final int CODEPAD_MONO_TEXT = 79;
    static final int CODEPAD_BULLET_LIST = 80;
    static final int CODEPAD_PREFORMATTED = 81;
    static final int CODEPAD_TEX_EQUATION = 82;
    static final int CODEPAD_PUBLISH_LATEX = 83;
    static final int CODEPAD_ITALIC_TEXT = 84;
    
    static final int CODEPAD_DEMO = 85;
}
