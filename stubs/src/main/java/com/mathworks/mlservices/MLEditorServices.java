package com.mathworks.mlservices;

/*
 * Stand-in for the host's service registry com.mathworks.mlservices.MLEditorServices (not in any
 * part). Called members only. No editor is registered in this build: opening a document does
 * nothing.
 */
public class MLEditorServices {
    public static void openDocument(String fileName) {
    }

    public static void openDocument(java.io.File file) {
    }

    public static void openDocumentToLine(String fileName, int line, boolean show, boolean error) {
    }

    public static void newDocument(String text) {
    }

    /** The editor application; with no editor registered, a new editor's text goes nowhere. */
    public static com.mathworks.matlab.api.editor.EditorApplication getEditorApplication() {
        return new com.mathworks.matlab.api.editor.EditorApplication() {
            public void newEditor(String text) {
                newDocument(text);
            }
        };
    }

    /** No editor, so no document is open with unsaved changes. */
    public static boolean isDocumentDirty(String fileName) {
        return false;
    }

    public static void reloadDocument(String fileName, boolean ask) {
    }

    public static int builtinGetNumOpenDocuments() {
        return 0;
    }

    public static String[] builtinGetOpenDocumentNames() {
        return new String[0];
    }

    public static void builtinAddFileListener(com.mathworks.services.FileListener listener, String fileName) {
    }

    public static void builtinRemoveFileListener(com.mathworks.services.FileListener listener, String fileName) {
    }
}
