package org.netbeans.lib.editor.util.swing;

/**
 * Stands in for the NetBeans editor utility library's DocumentListenerPriority: the order in
 * which priority document listeners hear of a change (higher priorities first).
 */
public final class DocumentListenerPriority {
    public static final DocumentListenerPriority DEFAULT = new DocumentListenerPriority(0, "default");
    public static final DocumentListenerPriority VIEW = new DocumentListenerPriority(1, "view");
    public static final DocumentListenerPriority FOLD_UPDATE = new DocumentListenerPriority(2, "fold-update");
    public static final DocumentListenerPriority BEFORE_FOLD_UPDATE = new DocumentListenerPriority(3, "before-fold-update");
    public static final DocumentListenerPriority LEXER = new DocumentListenerPriority(4, "lexer");

    private final int priority;
    private final String description;

    private DocumentListenerPriority(int priority, String description) {
        this.priority = priority;
        this.description = description;
    }

    public int getPriority() {
        return priority;
    }

    public String getDescription() {
        return description;
    }

    public String toString() {
        return description;
    }
}
