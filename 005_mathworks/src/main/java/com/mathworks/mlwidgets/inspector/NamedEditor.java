package com.mathworks.mlwidgets.inspector;

import java.beans.PropertyEditor;

/**
 * A property of the inspected objects: its name, the editor that holds its value, and whether it
 * may be changed.
 */
public class NamedEditor {

    private final String fName;
    private final PropertyEditor fEditor;
    private boolean fEditable;

    public NamedEditor(String name, PropertyEditor editor, boolean editable) {
        fName = name;
        fEditor = editor;
        fEditable = editable;
    }

    public String getName() {
        return fName;
    }

    public PropertyEditor getEditor() {
        return fEditor;
    }

    public boolean isEditable() {
        return fEditable;
    }

    /** The property of a read-only parent is read-only too. */
    public void setParentReadOnly() {
        fEditable = false;
    }
}
