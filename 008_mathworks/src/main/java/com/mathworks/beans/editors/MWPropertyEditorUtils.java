package com.mathworks.beans.editors;

import java.awt.Frame;
import java.awt.Image;
import java.beans.PropertyEditor;

/**
 * Various static helper methods for using PropertyEditor. These methods give
 * access to the support methods provided by attached property editors which also
 * implement MWPropertyEditor and EnhancedPropertyEditor.
 *
 * Various static helper methods for using PropertyEditor. These methods provide a
 * way of generically calling methods if they are implemented.
 *
 */
public class MWPropertyEditorUtils
{

    /**
     * Returns true if editor is a CompoundPropertyEditor value or if it is a
     * MWPropertyEditor, which has canExpand() == true
     *
     * @param editor The property editor whose expandability is of interest.
     * @return true - if editor is not null and is of type
     * CompoundPropertyEditor or an MWPropertyEditor, which has
     * canExpand() == true
     */
    public static boolean canExpand(PropertyEditor editor)
    {
        boolean result = false;
        // Any CompoundPropertyEditor counts as expandable without being asked. A null editor fails
        // every instanceof test and yields false.
        if (editor instanceof CompoundPropertyEditor)
            {
                result = true;
            }
        else if ((editor instanceof MWPropertyEditor)
            && ((MWPropertyEditor)editor).canExpand())
            {
                result = true;
            }
        return result;
    }

    /**
     * Calls setEditObject on editor if it implements MWPropertyEditor. This
     * method has no return value. If the editor does not support
     * MWPropertyEditor it is a no-op.
     *
     * @param editor The PropertyEditor to which the objects are assigned
     * @param objs An array of objects which could be of use to this property editor.
     */
    public static void setEditObject(PropertyEditor editor, Object[] objs)
    {
        // Null editors and editors of any other type are left untouched.
        if (editor instanceof MWPropertyEditor)
            {
                ((MWPropertyEditor)editor).setEditObject(objs);
            }
    }

    /**
     * This returns:
     *    - if editor is a CompoundPropertyEditor then
     *      CompoundPropertyEditor.getIntrospectableValue is returned.
     *    - if editor is an MWPropertyEditor then
     *      MWPropertyEditor.getIntrospectableValue is returned.
     *    - if editor is not an MWPropertyEditor then return editor.getValue();
     *    - if editor is null then return null;
     *
     * @param propertyEditor is the editor which should be tested to determine the
     * get introspectable value method to be used.
     * @return the String or Object which is the result of the various getter
     * methods defined by the given propertyEditor
     */
    public static Object getIntrospectableValue(PropertyEditor propertyEditor)
    {
        Object result = null;
        // CompoundPropertyEditor is tested first, so an editor implementing both interfaces
        // answers through its CompoundPropertyEditor method.
        if (propertyEditor instanceof CompoundPropertyEditor)
            {
                result =((CompoundPropertyEditor)propertyEditor).getIntrospectableValue();
            }
        else if (propertyEditor instanceof MWPropertyEditor)
            {
                result = ((MWPropertyEditor)propertyEditor).getIntrospectableValue();
            }
        else if (propertyEditor != null)
            {
                // Plain editors fall back to getValue. A null editor leaves the result null.
                result = propertyEditor.getValue();
            }
        return result;
    }

    /**
     * setIntrospectableValue
     *    - if editor is a CompoundPropertyEditor then calls
     *      CompoundPropertyEditor.setIntrospectableValue
     *    - if editor is an MWPropertyEditor then calls
     *      MWPropertyEditor.setIntrospectableValue
     *    - if editor is not MWPropertyEditor then calls editor.setValue();
     *    - otherwise a no-op.
     *
     * @param editor is the editor which should be tested to determine the set
     * introspectable value method to be used.
     * @param value is the Value to be set in the editor.
     */
    public static void setIntrospectableValue(PropertyEditor editor, Object value)
    {
        // Uses the same dispatch order as getIntrospectableValue, so a value read through one
        // interface is written back through the same one.
        if (editor instanceof CompoundPropertyEditor)
            {
                ((CompoundPropertyEditor)editor).setIntrospectableValue(value);
            }
        else if (editor instanceof MWPropertyEditor)
            {
                ((MWPropertyEditor)editor).setIntrospectableValue(value);
            }
        else if (editor != null)
            {
                editor.setValue(value);
            }
    }

    /**
     * supportsInPlaceEditing returns either true or false.
     *
     * @param editor The property editor which should be evaluated does it support in
     * place editing.
     * @return true - if editor is not null and is of type MWPropertyEditor
     * which has supportsInPlaceEditing() == true - false - otherwise
     */
    public static boolean supportsInPlaceEditing(PropertyEditor editor)
    {
        boolean result = false;
        // A CompoundPropertyEditor that is not also an MWPropertyEditor never gets in-place
        // editing.
        if (editor instanceof MWPropertyEditor)
            {
                result = ((MWPropertyEditor)editor).supportsInPlaceEditing();
            }
        return result;
    }

    /**
     * isTopLevelEditable returns either true or false
     *
     * @param editor The property editor which should be evaluated if it is a
     * top level editable property editor.
     * @return if editor is of type CompoundPropertyEditor then its
     * isTopLevelEditable(); if editor is of type MWPropertyEditor and it is
     * expandable then its isTopLevelEditable(); true otherwise
     */
    public static boolean isTopLevelEditable(PropertyEditor editor)
    {
        // Null and plain editors count as top-level editable.
        boolean result = true;
        if (editor instanceof CompoundPropertyEditor)
            {
                result = ((CompoundPropertyEditor)editor).isTopLevelEditable();
            }
        else if ((editor instanceof MWPropertyEditor) && canExpand(editor))
            {
                // Reached only when canExpand is true. A non-expandable MWPropertyEditor is
                // treated as top-level editable whatever its own method returns.
                result = ((MWPropertyEditor)editor).isTopLevelEditable();
            }
        return result;
    }

    /**
     * canApply returns true if editor implements ApplyPropertyEditor, or
     * implements ApplyPropertyEditorNew and returns "true" on isAppliable(), or
     * implements MWPropertyEditor and returns "true" on
     * MWPropertyEditor.canApply()
     *
     * @param editor The property editor which should be tested.
     * @return true - editor is not null and implements ApplyPropertyEditor, or
     * ApplyPropertyEditorNew with isAppliable() true, or implements
     * MWPropertyEditor and returns "true" on MWPropertyEditor.canApply() -
     * false - otherwise
     */
    public static boolean canApply(PropertyEditor editor)
    {
        boolean result = false;
        // Implementing ApplyPropertyEditor is enough; no method is asked. IntArrayEditor gets its
        // Apply button this way.
        if (editor instanceof ApplyPropertyEditor)
            {
                result = true;
            }
        else if (editor instanceof ApplyPropertyEditorNew)
            {
                result = ((ApplyPropertyEditorNew)editor).isAppliable();
            }
        else if (editor instanceof MWPropertyEditor)
            {
                result = ((MWPropertyEditor)editor).canApply();
            }
        return result;
    }

    /**
     * Invoke apply on the given PropertyEditor.
     *
     * Invoke apply on either ApplyPropertyEditor or ApplyPropertyEditorNew or
     * MWPropertyEditor.apply().
     *
     * @param editor a PropertyEditor having either ApplyPropertyEditor or
     * ApplyPropertyEditorNew or MWPropertyEditor.
     */
    public static void apply(PropertyEditor editor)
    {
        // Uses the same order as canApply, so the interface that answered true there is the one
        // whose apply runs. Null and other editors are ignored.
        if (editor instanceof ApplyPropertyEditor)
            {
                ((ApplyPropertyEditor)editor).apply();
            }
        else if (editor instanceof ApplyPropertyEditorNew)
            {
                ((ApplyPropertyEditorNew)editor).apply();
            }
        else if (editor instanceof MWPropertyEditor)
            {
                ((MWPropertyEditor)editor).apply();
            }
    }

    /**
     * getIcon can return an "image"
     *
     * @param editor The property editor from which the icon should be returned.
     *
     * @return The icon image obtained for this editor, or null
     */
    public static Image getIcon(PropertyEditor editor)
    {
        Image result = null;
        // EnhancedPropertyEditor takes precedence over MWPropertyEditor. The later data and frame
        // helpers use the same order.
        if (editor instanceof EnhancedPropertyEditor)
            {
                result = ((EnhancedPropertyEditor)editor).getIcon();
            }
        else if (editor instanceof MWPropertyEditor)
            {
                result = ((MWPropertyEditor)editor).getIcon();
            }
        return result;
    }

    /**
     * setFrame is a method which is not required of property editors as it is
     * dependent upon knowledge of the dialog containing this property editor
     *
     * @param editor the PropertyEditor
     * @param frame The frame to be used if not null
     */
    public static void setFrame(PropertyEditor editor, Frame frame)
    {
        // The frame, which may be null, is passed through unchecked.
        if (editor instanceof EnhancedPropertyEditor)
            {
                ((EnhancedPropertyEditor)editor).setFrame(frame);
            }
        else if (editor instanceof MWPropertyEditor)
            {
                ((MWPropertyEditor)editor).setFrame(frame);
            }
    }

    /**
     * hasAttachedData - getter method indicating the underlying editor
     * does depend on additional, non-editable data.
     *
     * @param editor The PropertyEditor
     * @return true - if the underlying EnhancedPropertyEditor or
     * MWPropertyEditor has additional attached data. - false - On providing a
     * null argument or the case where hasAttachedData() is false or neither
     * interface is implemented.
     */
    public static boolean hasAttachedData(PropertyEditor editor)
    {
        boolean result = false;
        // Null and plain editors report no attached data.
        if (editor instanceof EnhancedPropertyEditor)
            {
                result = ((EnhancedPropertyEditor)editor).hasAttachedData();
            }
        else if (editor instanceof MWPropertyEditor)
            {
                result = ((MWPropertyEditor)editor).hasAttachedData();
            }
        return result;
    }

    /**
     * getDataKey - is a getter method that returns the data key of this editor.
     *
     * @param editor the PropertyEditor
     * @return the key value; null - if editor is null or neither
     * EnhancedPropertyEditor nor MWPropertyEditor is implemented.
     */
    public static String getDataKey(PropertyEditor editor)
    {
        String result = null;
        // Null is returned both for editors without a key and for editors that implement neither
        // interface.
        if (editor instanceof EnhancedPropertyEditor)
            {
                result = ((EnhancedPropertyEditor)editor).getDataKey();
            }
        else  if (editor instanceof MWPropertyEditor)
            {

                result = ((MWPropertyEditor)editor).getDataKey();
            }
        return result;
    }

    /**
     * setData - This is a setter method that is meant to pass state to this editor
     *
     * @param editor the PropertyEditor
     * @param data A particular new data element to associate with the
     * PropertyEditor or null
     */
    public static void setData(PropertyEditor editor, Object data)
    {
        // Null and plain editors silently drop the data.
        if (editor instanceof EnhancedPropertyEditor)
            {
                ((EnhancedPropertyEditor)editor).setData(data);
            }
        else if (editor instanceof MWPropertyEditor)
            {
                ((MWPropertyEditor)editor).setData(data);
            }
    }
}
