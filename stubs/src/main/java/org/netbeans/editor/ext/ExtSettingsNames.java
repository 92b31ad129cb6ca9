package org.netbeans.editor.ext;

import org.netbeans.editor.SettingsNames;

/** Stands in for the early NetBeans editor library's ExtSettingsNames: names of the extension settings. */
public class ExtSettingsNames extends SettingsNames {
    public static final String HIGHLIGHT_CARET_ROW = "highlight-caret-row";
    public static final String HIGHLIGHT_MATCH_BRACE = "highlight-match-brace";
    public static final String CARET_SIMPLE_MATCH_BRACE = "caret-simple-match-brace";
    public static final String REINDENT_WITH_TEXT_BEFORE = "reindent-with-text-before";
    public static final String INDENT_HOT_CHARS_ACCEPTOR = "indent-hot-chars-acceptor";

    protected ExtSettingsNames() {
    }
}
