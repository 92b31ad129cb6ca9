package com.mathworks.mde.editor;

import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorApplication;
import com.mathworks.matlab.api.editor.EditorEventListener;
import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.widgets.datamodel.FileStorageLocation;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.swing.text.JTextComponent;

/*
 * Stand-in for the host's editor application com.mathworks.mde.editor.MatlabEditorApplication (in
 * no part). Called members only. It hands on to the program's built-in editor (EditorServices): an
 * editor is one of the documents the editor has open, named by its path.
 */
public class MatlabEditorApplication implements EditorApplication {
    private static final MatlabEditorApplication INSTANCE = new MatlabEditorApplication();

    public static MatlabEditorApplication getInstance() {
        return INSTANCE;
    }

    private static EditorServices services() {
        return EditorServices.getInstance();
    }

    /** The paths of the documents the built-in editor has open. */
    private static String[] openNames() {
        String[] names = services().builtinGetOpenDocumentNames();
        return names == null ? new String[0] : names;
    }

    public List<Editor> getOpenEditors() {
        List<Editor> editors = new ArrayList<Editor>();
        for (String name : openNames())
            editors.add(new OpenDocument(name));
        return editors;
    }

    public boolean isEditorOpen(StorageLocation location) {
        return getEditor(location) != null;
    }

    /** The open document at the location, or null when the editor does not have it open. */
    public Editor getEditor(StorageLocation location) {
        for (String name : openNames())
            if (new FileStorageLocation(name).isTheSameAs(location))
                return new OpenDocument(name);
        return null;
    }

    /** The built-in editor opens an untitled document; it gives no editor handle on it. */
    public Editor newEditor(String text) {
        services().newDocument(text);
        return null;
    }

    public Editor openEditor(File file) {
        services().openDocument(file.getAbsolutePath());
        return new OpenDocument(file.getAbsolutePath());
    }

    /** A document open in the built-in editor. */
    private static class OpenDocument implements Editor {
        private final String fName;

        OpenDocument(String name) {
            fName = name;
        }

        public String getLongName() {
            return fName;
        }

        public boolean isDirty() {
            return services().isDocumentDirty(fName);
        }

        public boolean negotiateSave() {
            services().saveDocument(fName);
            return true;
        }

        public void close() {
            services().closeDocument(fName);
        }

        /** Drops the unsaved changes (the document is read again from its file) and closes it. */
        public void closeNoPrompt() {
            services().reloadDocument(fName, false);
            services().closeDocument(fName);
        }

        public void bringToFront() {
            services().openDocument(fName);
        }

        public EditorLanguage getLanguage() {
            return null;
        }

        public Component getComponent() {
            return null;
        }

        public JTextComponent getTextComponent() {
            return null;
        }

        public void insertAndFormatTextAtCaret(String text) {
        }

        public void addEventListener(EditorEventListener listener) {
        }

        public void removeEventListener(EditorEventListener listener) {
        }
    }
}
