/*
 * Property editor for Style values. It offers no text form and is not editable at the top level,
 * so the value is edited through its own properties via get/setIntrospectableValue.
 */
package com.mathworks.mwt.table;

import com.mathworks.beans.editors.CompoundPropertyEditor;

import java.beans.PropertyEditorSupport;

public class StyleEditor extends PropertyEditorSupport implements CompoundPropertyEditor
{
  public String getAsText()
  {
    return null;
  }

  public boolean isTopLevelEditable()
  {
    return false;
  }

  public Object getIntrospectableValue()
  {
    return getValue();
  }

  /**
   * Accepts only Style objects; a String is rethrown as the exception message, and anything else,
   * including null, throws without one.
   */
  public void setIntrospectableValue(Object value)
  {
    if (value instanceof com.mathworks.mwt.table.Style)
      setValue((com.mathworks.mwt.table.Style)value);

    else if (value instanceof String)
      throw new IllegalArgumentException((String)value);

    else
      throw new IllegalArgumentException();
  }
}
