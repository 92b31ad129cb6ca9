package com.mathworks.mwt.table;

import com.mathworks.beans.editors.CompoundPropertyEditor;

import java.beans.PropertyEditorSupport;

/*
 * Defines within the IDE how the <Code>OptionsRow</Code> itself
 * will be represented and allow further editing of the children
 * properties of this bean
 * @see com.mathworks.mwt.table.OptionsRow
 * @see com.mathworks.mwt.table.OptionsRowBeanInfo
 */
public class OptionsRowEditor extends PropertyEditorSupport implements CompoundPropertyEditor
{
  public String getAsText()
  {
    // Null text means the value has no text form, so it must be edited through its child
    // properties.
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

  public void setIntrospectableValue( Object value )
  {
    // Only an OptionsRow is accepted. A String is rejected with itself as the message, and
    // anything else without one.
    if ( value instanceof OptionsRow )
    {
      setValue( value );
    }
    else
    {
      if ( value instanceof String )
      {
        throw new IllegalArgumentException( (String)value );
      }
      else
      {
        throw new IllegalArgumentException();
      }
    }
  }
}
