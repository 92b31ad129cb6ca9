/*
 * Edits a Dimension property. getAsText shows it as "[ width height ]". The compound-editor
 * methods wrap the value in an IntrospectableSize and unwrap one back through setValue.
 */
package com.mathworks.beans.editors;

import java.awt.Dimension;
import java.awt.Image;
import java.beans.PropertyEditorSupport;

/**
 * Property Editor for <code>Dimension</code> objects, edited through an
 * <code>IntrospectableSize</code>.
 */
public class DimensionEditor extends PropertyEditorSupport implements CompoundPropertyEditor {

    private static Image sIcon = null;

    /**
     * A null value gives an empty string. A 640 by 480 size gives "[ 640 480 ]".
     */
    public String getAsText(){
        String s = "";
        Dimension d = (Dimension)getValue();
        if (d != null) {
            s = "[ " + ((Dimension)getValue()).width + " " + ((Dimension)getValue()).height + " ]";
        }
        return s;
    }

    public Object getIntrospectableValue(){
        return (Object)new IntrospectableSize((Dimension)getValue());
    }

    public void setIntrospectableValue(Object introspectableValue){
        // Only an IntrospectableSize changes the value. A String becomes the message of the thrown
        // exception, and any other object throws with no message.
        if (introspectableValue instanceof IntrospectableSize) {
            setValue(((IntrospectableSize)introspectableValue).sizeValue());
        } else if (introspectableValue instanceof String){
            throw new IllegalArgumentException((String)introspectableValue);
        }
        else {
            throw new IllegalArgumentException();
        }
    }

    public boolean isTopLevelEditable(){
        return false;
    }

}
