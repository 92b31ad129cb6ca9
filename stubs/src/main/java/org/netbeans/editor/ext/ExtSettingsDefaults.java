package org.netbeans.editor.ext;

import org.netbeans.editor.SettingsDefaults;

/** Stands in for the early NetBeans editor library's ExtSettingsDefaults. */
public class ExtSettingsDefaults extends SettingsDefaults {
    public static final Boolean defaultHighlightCaretRow = Boolean.FALSE;
    public static final Boolean defaultHighlightMatchBrace = Boolean.TRUE;

    protected ExtSettingsDefaults() {
    }
}
