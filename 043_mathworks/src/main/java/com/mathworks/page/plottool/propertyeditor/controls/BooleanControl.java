package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.mwswing.MJCheckBox;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This is the implementation of a control for booleans.
 * 
 * We use the class EventHackedCheckBox defined below to
 * avoid firing of state changed events when
 * not desired.
 *
 */
public class BooleanControl extends PropertyControl
{
    private EventHackedCheckBox fBooleanButton;
    private Object fTrueValue;
    private Object fFalseValue;

    public BooleanControl(String property,
        CellEditorListener cellEditorListener, String title, String parent)
    {
        super(property, cellEditorListener);
        fBooleanButton = new EventHackedCheckBox(); 
        // Defaults are Booleans. setTrueValue and setFalseValue allow any other pair of values to
        // map to checked and unchecked.
        fTrueValue = new Boolean(true);
        fFalseValue = new Boolean(false);
        constructorHelper();
        fBooleanButton.setText(title);
        fBooleanButton.setName(parent + "." + property);

    }
    
    private void constructorHelper()
    {
        setCustomEditor(fBooleanButton);
        setMinimumWidth(60);
    }

    @Override
    public String getName()
    {
        // fBooleanButton is assigned only after super(...) returns, so a call made during that
        // constructor sees null.
        if (fBooleanButton != null)
        { 
            // For parent "axes" and property "XGrid" this gives "axes.XGrid.BooleanControl". A
            // subclass gives its own simple name.
            String controlType = this.getClass().getSimpleName(); 
            return fBooleanButton.getName() + "." + controlType; 
        }
        return null;
    }

    @Override 
    public void addEditStoppedSupport()
    {
        fBooleanButton.addFocusListener(focus);
        fBooleanButton.addChangeListener(change);
    }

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

    /**
     * set the "true" value 
     * @param trueValue the trueValue to set
     */
    public void setTrueValue(Object trueValue)
    {
        fTrueValue = trueValue;
    }


    /**
     * Set the "false" value
     * @param falseValue the falseValue to set
     */
    public void setFalseValue(Object falseValue)
    {
        fFalseValue = falseValue;
    }


    @Override
    public void setDisplayedValue(Object value)
    {
    	// Suppressing ChangeEvents keeps a programmatic update from reaching the change listener
    	// and calling propertyEditStopped.
    	fBooleanButton.willFireEvents = false;
        // Any value not equal to the true value shows as unchecked, including null.
        boolean selected = fTrueValue.equals(value);
        fBooleanButton.setSelected(selected);
        fBooleanButton.willFireEvents = true;
    }
    
    @Override
    public Object getDisplayedValue()
    {
        // Returns the exact objects set as the true and false values.
        Object value = fFalseValue;
        if (fBooleanButton.isSelected())
        {
            value = fTrueValue;
        }
        return value;
    }
    
    /**
     * this class simply allows us to disable the firing of state changed events
     */
    class EventHackedCheckBox extends MJCheckBox 
    {
    	protected boolean willFireEvents = true;
    	
    	/**
    	 * Only ChangeEvents are suppressed. ItemListeners and ActionListeners on the checkbox are
    	 * still notified.
    	 */
    	protected void fireStateChanged()
    	{
    		if (willFireEvents)
    		{
    			super.fireStateChanged();
    		}
    	}
    }
}
