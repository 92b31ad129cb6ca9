/*
 * Gives every MWPropertyEditor method a do-nothing default on top of PropertyEditorSupport, so a
 * subclass overrides only the capabilities it offers: no icon, no attached data, no expansion, no
 * in-place editing and no apply.
 */
package com.mathworks.beans.editors;

import java.awt.Frame;
import java.awt.Image;
import java.beans.PropertyEditorSupport;

/**
 * Default implementation of MWPropertyEditor on top of PropertyEditorSupport.
 */

public class MWPropertyEditorSupport
       extends PropertyEditorSupport implements MWPropertyEditor
{
  /** MWPropertyEditor methods **/

  public Image getIcon()
  {
    return null;
  }

  public void setFrame(Frame f)
  {
  }

  public void setEditObject(Object instance)
  {
  }

  public boolean hasAttachedData()
  {
    return false;
  }

  public String getDataKey()
  {
    return null;
  }

  public void setData(Object data)
  {
  }

  public boolean canExpand()
  {
    return false;
  }

  public boolean supportsInPlaceEditing()
  {
    return false;
  }

  public boolean isTopLevelEditable()
  {
    return true;
  }

  /**
   * The introspectable value is the plain editor value unless a subclass supplies a composite one.
   */
  public Object getIntrospectableValue()
  {
    return this.getValue();
  }

  public void setIntrospectableValue(Object value)
  {
    this.setValue(value);
  }

  /** Apply methods **/

  public boolean canApply()
  {
    return false;
  }

  public void apply()
  {
  }
}
