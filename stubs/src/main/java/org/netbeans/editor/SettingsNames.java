package org.netbeans.editor;

/** Stands in for the early NetBeans editor library's SettingsNames: names of the base settings. */
public class SettingsNames {
    public static final String COLORING_NAME_SUFFIX = "-coloring";
    public static final String COLORING_NAME_PRINT_SUFFIX = "-print-coloring";

    public static final String TOKEN_CONTEXT_LIST = "token-context-list";
    public static final String COLORING_NAME_LIST = "coloring-name-list";
    public static final String IDENTIFIER_ACCEPTOR = "identifier-acceptor";
    public static final String ABBREV_RESET_ACCEPTOR = "abbrev-reset-acceptor";
    public static final String ABBREV_MAP = "abbrev-map";
    public static final String TAB_SIZE = "tab-size";
    public static final String SPACES_PER_TAB = "spaces-per-tab";
    public static final String INDENT_SHIFT_WIDTH = "indent-shift-width";
    public static final String EXPAND_TABS = "expand-tabs";
    public static final String LINE_NUMBER_VISIBLE = "line-number-visible";
    public static final String STATUS_BAR_VISIBLE = "status-bar-visible";
    public static final String CARET_BLINK_RATE = "caret-blink-rate";
    public static final String CARET_COLOR_INSERT_MODE = "caret-color-insert-mode";
    public static final String CARET_COLOR_OVERWRITE_MODE = "caret-color-overwrite-mode";
    public static final String CARET_TYPE_INSERT_MODE = "caret-type-insert-mode";
    public static final String CARET_TYPE_OVERWRITE_MODE = "caret-type-overwrite-mode";
    public static final String HIGHLIGHT_CARET_ROW = "highlight-caret-row";
    public static final String HIGHLIGHT_MATCH_BRACE = "highlight-match-brace";
    public static final String TEXT_LIMIT_LINE_VISIBLE = "text-limit-line-visible";
    public static final String TEXT_LIMIT_WIDTH = "text-limit-width";
    public static final String KEY_BINDING_LIST = "key-bindings";
    public static final String DEFAULT_COLORING = "default";
    public static final String LINE_NUMBER_COLORING = "line-number";
    public static final String SCROLL_FIND_INSETS = "scroll-find-insets";
    public static final String RENDERING_HINTS = "rendering-hints";
    public static final String LINE_BATCH_SIZE = "line-batch-size";

    protected SettingsNames() {
    }
}
