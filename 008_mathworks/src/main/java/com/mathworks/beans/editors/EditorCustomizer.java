package com.mathworks.beans.editors;

import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;

public interface EditorCustomizer {
    /** 
     * Returns the key used to match this customizer for a given object.
     * 
     * @return object key
     */
    Object getTargetClassKey();
    
    /** 
     * Returns whether this customizer can provide a custom editor for the given property.
     * 
     * @param property - this is the property which is being introspected
     * 
     * @return whether a custom editor is available for this property
     */
    boolean hasCustomEditorForProperty(PropertyDescriptor property);

    /**
     * EditorManager calls this only after hasCustomEditorForProperty returned true for the same
     * property; defaultEditor is the editor otherwise used.
     */
    PropertyEditor getCustomPropertyEditor(PropertyDescriptor prop, PropertyEditor defaultEditor);
}
