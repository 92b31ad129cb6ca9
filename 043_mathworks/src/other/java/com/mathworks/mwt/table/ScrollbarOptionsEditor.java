/*
 * Property editor for a ScrollbarOptions value that is edited through its sub-properties rather
 * than as text, so getAsText gives null and the top level is not editable.
 */
package com.mathworks.mwt.table;

import com.mathworks.beans.editors.CompoundPropertyEditor;

import java.beans.PropertyEditorSupport;

public class ScrollbarOptionsEditor extends PropertyEditorSupport implements CompoundPropertyEditor {

    public String getAsText() { return null; }

    public boolean isTopLevelEditable() { return false; }
    
    public Object getIntrospectableValue() { return getValue(); }

    /**
     * A null or non-ScrollbarOptions value throws IllegalArgumentException, with a String passed
     * on as the message.
     */
    public void setIntrospectableValue(Object v) {
        if (v instanceof ScrollbarOptions) setValue(v);   
        else if (v instanceof String) throw new IllegalArgumentException((String)v);
        else throw new IllegalArgumentException();
    }
}
