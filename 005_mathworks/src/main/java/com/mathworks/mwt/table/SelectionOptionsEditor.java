/*
 * Edits SelectionOptions values as a compound, introspected value with no text form that is not
 * editable at the top level; only SelectionOptions instances are accepted as new values.
 */
package com.mathworks.mwt.table;

import com.mathworks.beans.editors.CompoundPropertyEditor;

import java.beans.PropertyEditorSupport;

public class SelectionOptionsEditor extends PropertyEditorSupport
    implements CompoundPropertyEditor {

  /**
   * Returning null means the value has no text form.
   */
  public String getAsText() {
    return null;
  }

  public boolean isTopLevelEditable() {
    // make the property non-editable in the property inspector
    // by returning false.
    return false;
  }
  public Object getIntrospectableValue() {
    return getValue();
  }

  public void setIntrospectableValue(Object newValue) {
    if (newValue instanceof SelectionOptions) {
      setValue(newValue);
      return;
    } else {
      // A rejected String becomes the exception message.
      if(newValue instanceof String)
        throw new java.lang.IllegalArgumentException((String)newValue);
      throw new java.lang.IllegalArgumentException();
    }
  }
}
