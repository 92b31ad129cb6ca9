package com.mathworks.mwt.table;

import com.mathworks.beans.editors.CompoundPropertyEditor;

import java.beans.PropertyEditorSupport;

public class ScrollbarOptionsEditor extends PropertyEditorSupport implements CompoundPropertyEditor
{

public ScrollbarOptionsEditor()
{
}

//dictate that the default editor be used
public String getAsText()
{
  return null;
}

//dictate that there is a separate window for the contained properties
public boolean isTopLevelEditable() { return false; }

//return the actual object to be edited
public Object getIntrospectableValue() 
{
  return getValue(); 
}
    
//set the actual object being edited   
public void setIntrospectableValue(Object introspectableValue) 
{
  // Only a ScrollbarOptions instance is accepted. A String is rejected with itself as the message;
  // anything else, null included, is rejected with no message.
  if(introspectableValue instanceof ScrollbarOptions)
    setValue(introspectableValue);
  else if(introspectableValue instanceof String)
    throw new IllegalArgumentException((String)introspectableValue);
  else
    throw new IllegalArgumentException();       
    
}  


};
