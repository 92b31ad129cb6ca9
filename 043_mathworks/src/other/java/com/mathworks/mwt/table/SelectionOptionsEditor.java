/*
 * Edits a SelectionOptions value as a compound property. It gives no text form and cannot be
 * edited at top level, so it exposes the value for its own properties to be introspected.
 */
package com.mathworks.mwt.table;

import com.mathworks.beans.editors.CompoundPropertyEditor;

import java.beans.PropertyEditorSupport;

public class SelectionOptionsEditor
   extends PropertyEditorSupport
   implements CompoundPropertyEditor {
        
        public String getAsText () {
                return null;
        }
        
        public boolean isTopLevelEditable () {
                return false;
        }
        
        public Object getIntrospectableValue () {
                return getValue();
        }
        
        public void setIntrospectableValue (Object value) {
                // Only SelectionOptions is accepted. A rejected String value becomes the exception
                // message.
                if (value instanceof SelectionOptions) {
                        setValue(value);
                } else if (value instanceof String) {
                        throw new IllegalArgumentException((String)value);
                } else {
                        throw new IllegalArgumentException();
                }
        }
}
