/*
 * Adds editing to a typed viewer by forwarding isEditable and setEditable to the wrapped
 * component, which must implement EditableValue; if no such value is held, isEditable reports
 * false and setEditable does nothing.
 */
package com.mathworks.mlwidgets.array;

import javax.swing.JComponent;

/**
 * Typed viewer whose component can also be edited.
 */
public class AbstractTypedEditor
    extends AbstractTypedViewer
    implements EditableValue
{
    private EditableValue fEditableValue;


    protected AbstractTypedEditor(
        JComponent component)
    {
        this(component, null);
    }

    AbstractTypedEditor(
        JComponent component,
        String variableName)
    {
        super(
            component,
            variableName);

        // The check runs only after super has built the scroll pane, menu bar and tool bar around
        // the component.
        if (!(component instanceof EditableValue))
            throw new IllegalArgumentException(
                "Component must implement EditableValue");

        this.fEditableValue = (EditableValue)this.fComponent;

    }


    /**
     *
     * @return true if the variable is editable.
     */
    public boolean isEditable()
    {
        if (this.fEditableValue != null)
            return this.fEditableValue.isEditable();
        return false;
    }


    public void setEditable(
        boolean edit)
    {
        if (this.fEditableValue != null)
            this.fEditableValue.setEditable(
                edit);
    }


}
