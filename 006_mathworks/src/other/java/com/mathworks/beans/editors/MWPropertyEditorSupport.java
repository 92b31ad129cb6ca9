package com.mathworks.beans.editors;

import java.beans.PropertyEditorSupport;

/**
 * 
 * <code>MWPropertyEditorSupport</code> is a base
 * class that implements the additional features required by the
 * {@link MWPropertyEditor} interface.
 * 
 */
public abstract class MWPropertyEditorSupport extends PropertyEditorSupport
    implements MWPropertyEditor
{
    /**
     * Does nothing.
     */
    public void invokeDialog()
    {
    }

    /**
     * Returns false.
     */
    public boolean hasCustomDialog()
    {
        return false;
    }

    /**
     * Does nothing.
     */
    public void updateComponentState()
    {
    }

    /**
     * Returns null.
     */
    public javax.swing.JComponent getInspectorRenderer()
    {
        return null;
    }

    /**
     * Returns null.
     */
    public javax.swing.JComponent getInspectorEditor()
    {
        return null;
    }

    /**
     * Returns null.
     */
    public java.awt.Image getIcon()
    {
        return null;
    }

    /**
     * Does nothing.
     */
    public void setFrame( java.awt.Frame frame )
    {
    }

    /**
     * Does nothing.
     */
    public void setEditObject( Object o )
    {
    }

    /**
     * Returns false.
     */
    public boolean hasAttachedData()
    {
        // A subclass that returns true must also return a key from getDataKey and accept the data
        // in setData.
        return false;
    }

    /**
     * Returns null.
     */
    public String getDataKey()
    {
        return null;
    }

    /**
     * Does nothing.
     */
    public void setData( Object o )
    {
    }

    /**
     * Returns false.
     */
    public boolean canExpand()
    {
        return false;
    }

    /**
     * Returns false.
     */
    public boolean supportsInPlaceEditing()
    {
        return false;
    }

    /**
     * Returns true.
     */
    public boolean isTopLevelEditable()
    {
        return true;
    }

    /**
     * Returns getValue().
     */
    public Object getIntrospectableValue()
    {
        // The value itself is exposed for introspection. A subclass that wraps it in an editable
        // form overrides this together with setIntrospectableValue.
        return getValue();
    }

    /**
     * Calls setValue( o ).
     */
    public void setIntrospectableValue( Object o )
    {
        setValue( o );
    }

    /**
     * Returns false.
     */
    public boolean canApply()
    {
        // While this is false, apply is never needed. A subclass returning true must also override
        // apply, as StringArrayEditor does.
        return false;
    }

    /**
     * Does nothing.
     */
    public void apply()
    {
    }

}
