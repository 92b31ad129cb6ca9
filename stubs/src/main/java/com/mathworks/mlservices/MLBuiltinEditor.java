package com.mathworks.mlservices;

/*
 * Stand-in for the host's service interface com.mathworks.mlservices.MLBuiltinEditor (in no
 * part): the program's own editor (mde.editor.EditorServices) registers itself as the built-in
 * editor, and MLEditorServices hands its calls on through this type. Called members only.
 */
public interface MLBuiltinEditor {
    void newDocument(String text);

    void openDocument(String name);

    void openDocumentToLine(String name, int line, boolean show, boolean error);

    boolean isDocumentDirty(String name);

    void reloadDocument(String name, boolean showInWindow);

    int builtinGetNumOpenDocuments();

    String[] builtinGetOpenDocumentNames();

    void builtinAddFileListener(com.mathworks.services.FileListener listener, String name);

    void builtinRemoveFileListener(com.mathworks.services.FileListener listener, String name);
}
