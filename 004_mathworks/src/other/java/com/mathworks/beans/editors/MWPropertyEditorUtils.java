/*
 * Static helpers let a caller ask any PropertyEditor for the extended capabilities without knowing
 * which editor interfaces it implements. Each helper tests the interfaces in a fixed order, calls
 * the first that matches and otherwise returns a neutral default, so a null editor or a plain
 * PropertyEditor is handled as well. When an editor implements more than one interface, the
 * earlier check wins, for example EnhancedPropertyEditor over MWPropertyEditor for icons and data.
 */
package com.mathworks.beans.editors;

import java.awt.Frame;
import java.awt.Image;
import java.beans.PropertyEditor;

public class MWPropertyEditorUtils
{
  /** MWPropertyEditor Methods **/

  static public boolean canExpand(PropertyEditor editor)
  {
    boolean result = false;
    // A CompoundPropertyEditor counts as expandable without being asked; an MWPropertyEditor must
    // report it through its own canExpand.
    if (editor instanceof CompoundPropertyEditor ||
  (editor instanceof MWPropertyEditor && ((MWPropertyEditor) editor).canExpand()))
    {
      result = true;
    }
    return result;
  }

  static public void setEditObject(PropertyEditor editor, Object instance)
  {
    if (editor instanceof MWPropertyEditor)
    {
      ((MWPropertyEditor) editor).setEditObject(instance);
    }
  }

  static public Object getIntrospectableValue(PropertyEditor editor)
  {
    Object result = null;
    // Compound editors are checked first, then MWPropertyEditor; any other non-null editor gives
    // its plain value, and a null editor gives null.
    if (editor instanceof CompoundPropertyEditor)
    {
      result = ((CompoundPropertyEditor) editor).getIntrospectableValue();
    }
    else if (editor instanceof MWPropertyEditor)
    {
      result = ((MWPropertyEditor) editor).getIntrospectableValue();
    }
    else if (editor != null)
    {
      result = editor.getValue();
    }
    return result;
  }

  static public void setIntrospectableValue(PropertyEditor editor, Object value)
  {
    if (editor instanceof CompoundPropertyEditor)
    {
      ((CompoundPropertyEditor) editor).setIntrospectableValue(value);
    }
    else if (editor instanceof MWPropertyEditor)
    {
      ((MWPropertyEditor) editor).setIntrospectableValue(value);
    }
    else if (editor != null)
    {
      editor.setValue(value);
    }
  }

  static public boolean supportsInPlaceEditing(PropertyEditor editor)
  {
    boolean result = false;
    if (editor instanceof MWPropertyEditor)
    {
      result = ((MWPropertyEditor) editor).supportsInPlaceEditing();
    }
    return result;
  }

  static public boolean isTopLevelEditable(PropertyEditor editor)
  {
    // Defaults to true; an MWPropertyEditor is consulted only when canExpand reports true,
    // matching the interface's rule that the question concerns expandable editors.
    boolean result = true;
    if (editor instanceof CompoundPropertyEditor)
    {
      result = ((CompoundPropertyEditor) editor).isTopLevelEditable();
    }
    else if (editor instanceof MWPropertyEditor && canExpand(editor))
    {
      result = ((MWPropertyEditor) editor).isTopLevelEditable();
    }
    return result;
  }

  /** Apply Methods **/

  static public boolean canApply(PropertyEditor editor)
  {
    boolean result = false;
    // An ApplyPropertyEditor is always appliable, an ApplyPropertyEditorNew decides through
    // isAppliable, and an MWPropertyEditor through canApply; apply below follows the same order,
    // so canApply and apply reach the same interface.
    if (editor instanceof ApplyPropertyEditor)
    {
      result = true;
    }
    else if (editor instanceof ApplyPropertyEditorNew)
    {
      result = ((ApplyPropertyEditorNew) editor).isAppliable();
    }
    else if (editor instanceof MWPropertyEditor)
    {
      result = ((MWPropertyEditor) editor).canApply();
    }
    return result;
  }

  static public void apply(PropertyEditor editor)
  {
    if (editor instanceof ApplyPropertyEditor)
    {
      ((ApplyPropertyEditor) editor).apply();
    }
    else if (editor instanceof ApplyPropertyEditorNew)
    {
      ((ApplyPropertyEditorNew) editor).apply();
    }
    else if (editor instanceof MWPropertyEditor)
    {
      ((MWPropertyEditor) editor).apply();
    }
  }

  /** EnhancedPropertyEditor and MWPropertyEditor Methods **/

  static public Image  getIcon(PropertyEditor editor)
  {
    Image image = null;
    // EnhancedPropertyEditor is tested before MWPropertyEditor here and in setFrame,
    // hasAttachedData, getDataKey and setData, so an editor implementing both is asked only
    // through the first.
    if (editor instanceof EnhancedPropertyEditor)
    {
      image = ((EnhancedPropertyEditor) editor).getIcon();
    }
    else if (editor instanceof MWPropertyEditor)
    {
      image = ((MWPropertyEditor) editor).getIcon();
    }
    return image;
  }

  static public void setFrame(PropertyEditor editor, Frame frame)
  {
    if (editor instanceof EnhancedPropertyEditor)
    {
      ((EnhancedPropertyEditor) editor).setFrame(frame);
    }
    else if (editor instanceof MWPropertyEditor)
    {
      ((MWPropertyEditor) editor).setFrame(frame);
    }
  }

  static public boolean hasAttachedData(PropertyEditor editor)
  {
    // Editors that implement neither interface report false here and get a null key from
    // getDataKey.
    boolean result = false;
    if (editor instanceof EnhancedPropertyEditor)
    {
      result = ((EnhancedPropertyEditor) editor).hasAttachedData();
    }
    else if (editor instanceof MWPropertyEditor)
    {
      result = ((MWPropertyEditor) editor).hasAttachedData();
    }

    return result;
  }

  static public String getDataKey(PropertyEditor editor)
  {
    String key = null;
    if (editor instanceof EnhancedPropertyEditor)
    {
      key = ((EnhancedPropertyEditor) editor).getDataKey();
    }
    else if (editor instanceof MWPropertyEditor)
    {
      key = ((MWPropertyEditor) editor).getDataKey();
    }
    return key;
  }

  static public void setData(PropertyEditor editor, Object data)
  {
    if (editor instanceof EnhancedPropertyEditor)
    {
      ((EnhancedPropertyEditor) editor).setData(data);
    }
    else if (editor instanceof MWPropertyEditor)
    {
      ((MWPropertyEditor) editor).setData(data);
    }
  }
}
