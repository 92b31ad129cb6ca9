package com.mathworks.widgets;

/**
 * Class contains the constants used for loading and saving state.
 */
public class StateConstants {
    /*
     * The supported Modules for State Loading and Saving.
     */
    public enum Module {
        /**
         * These are the modules whose state is saved and loaded with the names below.
         */
        CODE_FOLDS,
        SYNTAX_TEXT_PANE,
        EDITOR
    }

    /*
     * Top Level Element - 'Editor' for all Modules.
     */
    public static final String EDITOR_ELEMENT = "Editor";
    public static final String EDITOR_VERSION_ATTRIBUTE = "version";
    /**
     * This value goes with EDITOR_VERSION_ATTRIBUTE.
     */
    public static final String EDITOR_VERSION = "1.0";

    public static final String FILE_ELEMENT = "File";
    public static final String LAST_WRITTEN_TIME = "lastWrittenTime";

    /*
     * Common Attributes for all Modules.
     */
    public static final String FILE_ABSPATH_ATTRIBUTE = "absPath";
    public static final String FILE_NAME_ATTRIBUTE = "name";

    /*
     * Constant elements and attributes specific to Code Folds.
     */
    public static final String CODE_FOLDS_ELEMENT = "CodeFolds";
    public static final String CODE_FOLDS_VERSION_ATTRIBUTE = "version";
    public static final String CODE_FOLDS_VERSION = "1.0";

    /**
     * These name each fold type and fold under CODE_FOLDS_ELEMENT. The offsets and state are
     * attributes of a fold.
     */
    public static final String FOLDTYPE_ELEMENT = "FoldType";
    public static final String FOLDTYPE_NAME_ATTRIBUTE = "name";
    public static final String FOLD_ELEMENT = "Fold";
    public static final String START_OFFSET_ATTRIBUTE = "startOffset";
    public static final String END_OFFSET_ATTRIBUTE = "endOffset";
    public static final String STATE_ATTRIBUTE = "state";
    /**
     * This is the value of STATE_ATTRIBUTE for a collapsed fold.
     */
    public static final String STATE_COLLAPSED = "collapsed";

}
