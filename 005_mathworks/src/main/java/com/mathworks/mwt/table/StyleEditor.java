/*
 * Edits a Style as a compound property rather than as text: it reports no text form and no
 * top-level editing, and exposes the current value through the introspectable accessors. A
 * non-Style value is rejected with IllegalArgumentException, and a String is used as its message.
 */
package com.mathworks.mwt.table;

import com.mathworks.beans.editors.CompoundPropertyEditor;

import java.beans.PropertyEditorSupport;

public class StyleEditor extends PropertyEditorSupport implements CompoundPropertyEditor {
    
    public StyleEditor() {
    }
    
    public String getAsText() {
        return null;
    }
    
    public boolean isTopLevelEditable() {
        return false;
    }
    
    public Object getIntrospectableValue() {
        return getValue();
    }
    
    public void setIntrospectableValue(Object obj) {
        if (obj instanceof Style) {
            setValue(obj);
        } else if (obj instanceof String) {
            throw new IllegalArgumentException((String)obj);
        } else {
            throw new IllegalArgumentException();
        }
    }
}
