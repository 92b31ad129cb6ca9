/*
 * Shows a two-valued property as a check box that maps its checked state to a configurable true
 * value and false value, Boolean true and false by default. setDisplayedValue and
 * getDisplayedValue convert between the property value and the check box state. Once
 * addEditStoppedSupport has run, a user toggle or a loss of focus reports a finished edit through
 * propertyEditStopped. Programmatic updates are kept from looking like user edits by muting the
 * check box's change events while the value is set.
 */
package com.mathworks.page.dtplottool.propertyeditor.controls;
import com.mathworks.page.plottool.propertyeditor.controls.PropertyControl;

import com.mathworks.mwswing.MJCheckBox;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class BooleanControl extends PropertyControl 
{
	private EventHackedCheckBox fBooleanButton;
	private Object fTrueValue, fFalseValue;
	
	
	public BooleanControl()
	{
		super();
		
		fBooleanButton = new EventHackedCheckBox();
		setCustomEditor(fBooleanButton);
		setMinimumWidth(60);
		fTrueValue = new Boolean(true);
		fFalseValue = new Boolean(false);
	}
	
	public BooleanControl(String text)
	{
		this();
		fBooleanButton.setText(text);
	}
	
	public BooleanControl(String name, CellEditorListener t)
	{
		super(name, t);
		
		fBooleanButton = new EventHackedCheckBox();
		fTrueValue = new Boolean(true);
        fFalseValue = new Boolean(false);
		setCustomEditor(fBooleanButton);
	}
	
	public BooleanControl(String name, CellEditorListener t, String text)
	{
		this(name, t);
		fBooleanButton.setText(text);
	}
	
    /**
     * Runs the default constructor first, so the check box and minimum width are set up before the
     * custom values replace the Boolean defaults.
     */
    public BooleanControl(Object trueValue, Object falseValue)
    {
        this();
        setTrueValue(trueValue);
        setFalseValue(falseValue);
    }
	
	public String getName()
	{
		return fBooleanButton.getName();
	}

	public void setName(String name)
	{
		if (fBooleanButton != null) // null while the base constructor names the control
            fBooleanButton.setName(name);
	}
	
	public void addEditStoppedSupport()
	{
		fBooleanButton.addFocusListener(focus);
		fBooleanButton.addChangeListener(change);
	}
	/**
	 * Listens on the check box's change events, so with events muted during setDisplayedValue only
	 * user toggles reach propertyEditStopped.
	 */
	ChangeListener change = new ChangeListener()
	{
		public void stateChanged(ChangeEvent evt)
		{
			propertyEditStopped();
		}
	};
	
	public void setText(String text)
	{
		fBooleanButton.setText(text);
	}
	
    public void setTrueValue(Object value){
        fTrueValue = value;
    }
    
    public void setFalseValue(Object value){
        fFalseValue = value;
    }
    
	// Do not fire events when setting values.
	public void setDisplayedValue(Object data)
	{
		// setSelected makes the check box fire a change event, which would report an edit; muting
		// it here and re-enabling it below keeps programmatic updates silent.
		fBooleanButton.willFireEvents = false;
		boolean setSelected = false;
        // If we have more than two possible values we need to check against the 
        // true value and set the select state accordingly.  This assumes that 
        // we've set the fTrueValue field or it defaults to true
        if (fTrueValue.equals(data)){
            setSelected = true;
        }
		fBooleanButton.setSelected(setSelected);
		fBooleanButton.willFireEvents = true;
	}
	
	public Object getDisplayedValue()
    {
        Object result = fFalseValue;
        
        if (fBooleanButton.isSelected()){
            result = fTrueValue;
        }
        
        return result;
    }
	
	
	class EventHackedCheckBox extends MJCheckBox
	{
		protected boolean willFireEvents = true;
		protected void fireStateChanged()
		{
			if (willFireEvents)
				super.fireStateChanged();
		}
	}
}
