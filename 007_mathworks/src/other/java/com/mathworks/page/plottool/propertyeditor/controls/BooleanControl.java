package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.util.CategoricalVariable;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A <code>BooleanControl</code> is a property control used for boolean properties.
 * The control is a check box which can have true or false values. The true and false values
 * can be any <code>Object</code>. This allows the control to set "on"/"off" if it is
 * embedded in a property that defines these as valid values.
 */
public class BooleanControl extends PropertyControl
{
    /**
     * Fields are assigned only after the superclass constructor returns, so a getName call made
     * during it sees a null button.
     */
    private final EventHackedCheckBox fBooleanButton = new EventHackedCheckBox();

    private Object fTrueValue = true;
    private Object fFalseValue = false;

    /**
     * Constructs a boolean control. The control is composed of a check box.
     *
     * @param name the name of the control
     * @param editStoppedListener a CellEditorListener which is notified when the edit is completed.
     * @param longName the descriptive text shown next to the check box
     * @param prefix the prefix string used in the check box name
     */
    public BooleanControl(String name, CellEditorListener editStoppedListener, String longName, String prefix)
    {
        super(name, editStoppedListener);
        constructorHelper();
        fBooleanButton.setText(longName);
        fBooleanButton.setName(prefix + "." + name);
    }   

    private void constructorHelper()
    {
        setCustomEditor(fBooleanButton);
        setMinimumWidth(60);
    }

    public void setEditorEnabled(boolean value)
    {
        // The previous flag is restored rather than set to true, so a call made while events are
        // already suppressed keeps them suppressed.
        boolean temp = fBooleanButton.willFireEvents;
        fBooleanButton.willFireEvents = false;
        super.setEditorEnabled(value);
        fBooleanButton.willFireEvents = temp;
    }

    public String getName()
    {
        // For prefix "p" and name "Visible", this gives "p.Visible.BooleanControl".
        return (fBooleanButton != null) ? fBooleanButton.getName() + "." + getClass().getSimpleName() : null;
    }


    /**
     * Adds an editStoppedListener to the list for this control.
     */
    public void addEditStoppedSupport()
    {
        fBooleanButton.addFocusListener(focus);
        fBooleanButton.addChangeListener(change);
    }

    ChangeListener change = new ChangeListener()
    {
        public void stateChanged(ChangeEvent ce)
        {
            propertyEditStopped();
        }
    };
    
    /**
     * Sets the text displayed in the check box.
     * 
     * @param text String to display next to the check box
     */
    public void setText(String text)
    {
        fBooleanButton.setText(text);
    }

    /**
     * Sets the value that repressents a state of "true" for the check box.
     * 
     * @param trueValue value to repressent "true"
     */
    public void setTrueValue(Object trueValue)
    {
        fTrueValue = trueValue;
    }   

    /**
     * Sets the value that repressents a state of "false" for the check box.
     * 
     * @param falseValue value to repressent "false"
     */
    public void setFalseValue(Object falseValue)
    {
        fFalseValue = falseValue;
    }   

    /**
     * Sets the value of the displayed value whether it is a boolean
     * or a CategoricalVariable
     * 
     * @param newValue 
     */
    public void setDisplayedValue(Object newValue)
    {
        boolean isSelected = fBooleanButton.isSelected();
        // Suppressed so that a programmatic update does not reach the change listener and report
        // an edit through propertyEditStopped.
        fBooleanButton.willFireEvents = false;
        if (newValue instanceof CategoricalVariable)
        {
            // A value equal to neither the true nor the false value leaves the box unchecked.
            isSelected = fTrueValue.equals(((CategoricalVariable)newValue).getValue());
        }
        else
        {
            isSelected = fTrueValue.equals(newValue);
        }
        fBooleanButton.setSelected(isSelected);
        fBooleanButton.willFireEvents = true;
        // Fired only when checked, always with old value false.
        if (isSelected)
            firePropertyChange("chkBoxSelected", false, isSelected);
    }   


    /**
     * Returns the boolean value represented by the check box's state.
     * 
     * @return an Object containing the current state of the check box
     */
    public Object getDisplayedValue()
    {
        // The false value is returned unless the check box is selected
        Object ret = fFalseValue;
        // Any unchecked state reads as fFalseValue, including after an unrecognized value was
        // displayed.
        if (fBooleanButton.isSelected())
            ret = fTrueValue;

        return ret;
    }   

    /**
     * Just like a regular check box, but we never want to fire events if the update is coming from setEditorEnabled.
     */
    private static class EventHackedCheckBox extends MJCheckBox
    {
        protected boolean willFireEvents = true;
        /**
         * Only ChangeEvents are suppressed; ItemEvents and ActionEvents still fire.
         */
        protected void fireStateChanged()
        {
            if (willFireEvents)
                super.fireStateChanged();
        }
    }
}
