package com.mathworks.beans.editors;

import java.awt.Frame;
import java.awt.Image;
import java.beans.PropertyEditorSupport;

import javax.swing.JComponent;

/**
 * Supplies a neutral default for every MWPropertyEditor method, so subclasses override only what
 * they use. Value storage and change events come from PropertyEditorSupport.
 */
public abstract class MWPropertyEditorSupport
    extends PropertyEditorSupport
    implements MWPropertyEditor
{
    /**
     * This is a convenience method which may be overridden when a
     * PropertyEditor shows a custom configuration dialog. It is not required to
     * be defined if hasCustomDialog is false. This method may be called
     * "spuriously" (without an "actual" apparent user action). Consequently, no
     * non-linear actions (such as toggle-ing on&off) should be defined in this
     * method. Does nothing by default.
     */
    public void invokeDialog() { }

    /**
     * Returning false means invokeDialog and updateComponentState need no override.
     */
    public boolean hasCustomDialog()
    {
        return false;
    }

    /**
     * updateComponentState is used in conjunction with hasCustomDialog when the
     * PropertyEditor returns a JComponent using getCustomEditor. Does nothing
     * by default.
     */
    public void updateComponentState() { }

    /**
     * Null means the inspector gets no special renderer from this editor.
     */
    public JComponent getInspectorRenderer()
    {
        return null;
    }

    /**
     * Null means the inspector gets no special editing component from this editor.
     */
    public JComponent getInspectorEditor()
    {
        return null;
    }

    /**
     * @return null
     * @see com.mathworks.beans.editors.EnhancedPropertyEditor#getIcon()
     */
    public Image getIcon()
    {
        return null;
    }

    /**
     * @see com.mathworks.beans.editors.EnhancedPropertyEditor#setFrame(java.awt.Frame)
     */
    public void setFrame(Frame frame)
    {
        //do nothing
    }

    /**
     * @see com.mathworks.beans.editors.MWPropertyEditor#setEditObject(java.lang.Object[])
     */
    public void setEditObject(Object[] objs)
    {
        // do nothing
    }

    /**
     * @return false
     * @see com.mathworks.beans.editors.EnhancedPropertyEditor#hasAttachedData()
     */
    public boolean hasAttachedData()
    {
        return false;
    }

    /**
     * @return null
     * @see com.mathworks.beans.editors.EnhancedPropertyEditor#getDataKey()
     */
    public String getDataKey()
    {
        return null;
    }

    /**
     * @see com.mathworks.beans.editors.EnhancedPropertyEditor#setData(java.lang.Object)
     */
    public void setData(Object data)
    {
        //do nothing
    }

    /**
     * @return false
     * @see com.mathworks.beans.editors.MWPropertyEditor#canExpand()
     */
    public boolean canExpand()
    {
        return false;
    }

    /**
     * @return false
     * @see com.mathworks.beans.editors.MWPropertyEditor#supportsInPlaceEditing()
     */
    public boolean supportsInPlaceEditing()
    {
        return false;
    }

    /**
     * @return true
     * @see com.mathworks.beans.editors.MWPropertyEditor#isTopLevelEditable()
     */
    public boolean isTopLevelEditable()
    {
        // MWPropertyEditorUtils.isTopLevelEditable consults this only when canExpand returns true,
        // so overriding it alone has no effect there.
        return true;
    }

    /**
     * @return The Value
     * @see com.mathworks.beans.editors.MWPropertyEditor#getIntrospectableValue()
     */
    public Object getIntrospectableValue()
    {
        // By default the introspectable value is the plain property value.
        return getValue();
    }

    /**
     * @param object
     * @see com.mathworks.beans.editors.MWPropertyEditor#setIntrospectableValue(java.lang.Object)
     */
    public void setIntrospectableValue(Object object)
    {
        // The object goes straight to setValue with no type or null check. Subclasses that need a
        // particular type must override this.
        setValue(object);
    }

    /**
     * Whether or not this property editor needs to show an Apply button in its
     * dialog. If the property editor's value is calculated "on demand" from the
     * custom editor, we need an apply button to force the evaluation of that
     * editor.
     *
     * @see
     * com.mathworks.beans.editors.MWPropertyEditor#canApply()
     * @return False by default.
     */
    public boolean canApply()
    {
        // Pairs with the empty apply. Override both together so that a shown Apply button actually
        // stores a value.
        return false;
    }

    /**
     * Changes the actual property value to reflect the state of this property
     * editor's custom editor. Designed primarily to be used with canApply()
     * when the underlying custom editor can be considered disconnected from the
     * LHS value. Does nothing by default; should only be overridden if
     * canApply() returns true.
     *
     * @see com.mathworks.beans.editors.MWPropertyEditor#apply()
     */
    public void apply()
    {
        // do nothing
    }
}
