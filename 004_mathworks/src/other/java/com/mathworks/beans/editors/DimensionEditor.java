/*
 * Property editor for java.awt.Dimension values. It shows the value as text, and for sub-property
 * editing it hands out an IntrospectableSize wrapper and takes one back through
 * setIntrospectableValue. It reports itself as not expandable at the top level.
 */
package com.mathworks.beans.editors;

import java.awt.Dimension;
import java.awt.Image;
import java.beans.PropertyEditorSupport;

/**
 * This class contains the fields for the Dimension
 * editor.  It can be used in a JavaBean editor.
 */
public class DimensionEditor extends PropertyEditorSupport
  implements CompoundPropertyEditor {
  private static Image sIcon = null;
  
  public String getAsText() {
    String string = "";
    
    Dimension dim = (Dimension)getValue();
    
    if (dim != null) {
      // For example, width 640 and height 480 give "[ 640 480 ]". A null value gives "".
      string = "[ " + dim.width + " " + dim.height + " ]"; 
    }
    return string;
  }
  
  public Object getIntrospectableValue () {
    Dimension dim = (Dimension)getValue();
    // Each call wraps the current value in a new IntrospectableSize.
    IntrospectableSize introspectableSize = new IntrospectableSize(dim);    
    return introspectableSize;
  }
  
  public void setIntrospectableValue(Object objToIntrospect) {
    if (objToIntrospect instanceof IntrospectableSize) {
      Dimension size = ((IntrospectableSize)objToIntrospect).sizeValue();
      // Uses PropertyEditorSupport.setValue, so property change listeners are notified.
      setValue(size);
    } else if (objToIntrospect instanceof String) {
      // A String is used as the exception's message. Any other type, null included, gets an
      // exception with no message.
      throw new IllegalArgumentException((String)objToIntrospect);
    } else {
      throw new IllegalArgumentException();
    }    
  }
  
  public boolean isTopLevelEditable () {
    return false;
  }
}
