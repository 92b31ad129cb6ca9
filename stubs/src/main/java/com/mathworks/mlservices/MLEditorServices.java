package com.mathworks.mlservices;

/*
 * Stand-in for the host's service registry com.mathworks.mlservices.MLEditorServices (not in any
 * part). Called members only. Like the host, it hands the calls on to the built-in editor, the
 * singleton of com.mathworks.mde.editor.EditorServices; without that class they do nothing.
 */
public class MLEditorServices {
    private static final String EDITOR = "com.mathworks.mde.editor.EditorServices";
    private static MLBuiltinEditor sEditor;

    private static synchronized MLBuiltinEditor editor() {
        if (sEditor == null) {
            try {
                java.lang.reflect.Method getInstance = Class.forName(EDITOR).getDeclaredMethod("getInstance");
                getInstance.setAccessible(true);
                sEditor = (MLBuiltinEditor) getInstance.invoke(null);
            } catch (ReflectiveOperationException | LinkageError e) {
                return null;
            }
        }
        return sEditor;
    }

    public static void openDocument(String fileName) {
        MLBuiltinEditor editor = editor();
        if (editor != null) editor.openDocument(fileName);
    }

    public static void openDocument(java.io.File file) {
        openDocument(file.getAbsolutePath());
    }

    public static void openDocumentToLine(String fileName, int line, boolean show, boolean error) {
        MLBuiltinEditor editor = editor();
        if (editor != null) editor.openDocumentToLine(fileName, line, show, error);
    }

    /** Opens the file at the line that defines the function (its first line if none does). */
    public static void openDocumentToFunction(String fileName, String function, String label) {
        int line = 1;
        try {
            java.util.List<String> lines = java.nio.file.Files.readAllLines(java.nio.file.Paths.get(fileName));
            java.util.regex.Pattern def = java.util.regex.Pattern.compile(
                    "^\\s*function\\b.*\\b" + java.util.regex.Pattern.quote(function) + "\\s*(\\(|$)");
            for (int i = 0; i < lines.size(); i++) {
                if (def.matcher(lines.get(i)).find()) {
                    line = i + 1;
                    break;
                }
            }
        } catch (java.io.IOException e) {
            // the editor reports the file it cannot read
        }
        openDocumentToLine(fileName, line, true, false);
    }

    /** A new untitled document holding the text (none with null). */
    public static void newDocument(String text) {
        MLBuiltinEditor editor = editor();
        if (editor != null) editor.newDocument(text);
    }

    /** The editor application; with no editor registered, a new editor's text goes nowhere. */
    public static com.mathworks.matlab.api.editor.EditorApplication getEditorApplication() {
        return new com.mathworks.matlab.api.editor.EditorApplication() {
            public com.mathworks.matlab.api.editor.Editor newEditor(String text) {
                newDocument(text);
                return null;
            }

            public com.mathworks.matlab.api.editor.Editor openEditor(java.io.File file) {
                openDocument(file);
                return new OpenFile(file.getAbsolutePath());
            }
        };
    }

    /** A file open in the built-in editor, as the editor API sees it: it can be shown at a line. */
    private static class OpenFile implements com.mathworks.matlab.api.editor.Editor {
        private final String fFileName;

        OpenFile(String fileName) {
            fFileName = fileName;
        }

        public com.mathworks.matlab.api.editor.EditorLanguage getLanguage() {
            return null;
        }

        public java.awt.Component getComponent() {
            return null;
        }

        public javax.swing.text.JTextComponent getTextComponent() {
            return null;
        }

        public void insertAndFormatTextAtCaret(String text) {
        }

        public void addEventListener(com.mathworks.matlab.api.editor.EditorEventListener listener) {
        }

        public void removeEventListener(com.mathworks.matlab.api.editor.EditorEventListener listener) {
        }

        public void bringToFront() {
            openDocument(fFileName);
        }

        public void goToLine(int line, int column) {
            if (line > 0) openDocumentToLine(fFileName, line, true, false);
        }
    }

    /** Without an editor no document is open with unsaved changes. */
    public static boolean isDocumentDirty(String fileName) {
        MLBuiltinEditor editor = editor();
        return editor != null && editor.isDocumentDirty(fileName);
    }

    public static void reloadDocument(String fileName, boolean ask) {
        MLBuiltinEditor editor = editor();
        if (editor != null) editor.reloadDocument(fileName, ask);
    }

    public static int builtinGetNumOpenDocuments() {
        MLBuiltinEditor editor = editor();
        return editor == null ? 0 : editor.builtinGetNumOpenDocuments();
    }

    public static String[] builtinGetOpenDocumentNames() {
        MLBuiltinEditor editor = editor();
        String[] names = editor == null ? null : editor.builtinGetOpenDocumentNames();
        return names == null ? new String[0] : names;
    }

    public static void builtinAddFileListener(com.mathworks.services.FileListener listener, String fileName) {
        MLBuiltinEditor editor = editor();
        if (editor != null) editor.builtinAddFileListener(listener, fileName);
    }

    public static void builtinRemoveFileListener(com.mathworks.services.FileListener listener, String fileName) {
        MLBuiltinEditor editor = editor();
        if (editor != null) editor.builtinRemoveFileListener(listener, fileName);
    }
}
