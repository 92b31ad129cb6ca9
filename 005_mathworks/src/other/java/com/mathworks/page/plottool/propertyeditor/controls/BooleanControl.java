package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.mwswing.MJCheckBox;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This is a checkbox control.
 */
public class BooleanControl extends PropertyControl {

    // This is a special checkbox that doesn't fire events when I don't want it to.
    private EventHackedCheckBox fBooleanButton;

    // Many features require booleans whose set values may be something other
    // than true/false -- I expose this equality mapping here.  By default, these
    // are set to "Boolean" versions of true and false.
    private Object fTrueValue;
    /**
     * fTrueValue must stay non-null, because setDisplayedValue calls equals on it.
     */
    private Object fFalseValue;

    /**
     * Construct a boolean control with no label.
     */
    public BooleanControl() {
        super();

        fBooleanButton = new EventHackedCheckBox();
        fTrueValue = new Boolean(true);
        fFalseValue = new Boolean(false);
        setCustomEditor(fBooleanButton);
        setMinimumWidth(60);
    }

    /**
     * Construct a boolean control with a label.
     */
    public BooleanControl(String label) {
        this();
        fBooleanButton.setText(label);
    }

    /**
     * Construct a boolean control with no label and an edit listener.
     */
    public BooleanControl(String name, CellEditorListener ocl) {
        // Initialize the editor higher up, as blank
        super(name, ocl);
        fBooleanButton = new EventHackedCheckBox();
        fTrueValue = new Boolean(true);
        fFalseValue = new Boolean(false);
        setCustomEditor(fBooleanButton);
    }

    /**
     * Construct a boolean control with a label and an edit listener.
     */
    public BooleanControl(String name, CellEditorListener ocl, String label) {
        this(name, ocl);
        fBooleanButton.setText(label);
    }

    /**
     * Construct a boolean control with value translations, but having no label.
     */
    public BooleanControl(Object trueValue, Object falseValue) {
        // With trueValue "on" and falseValue "off", a checked box reports "on" and an unchecked
        // one reports "off".
        this();
        setTrueValue(trueValue);
        setFalseValue(falseValue);
    }

    /**
     * Returns the value of the name of this property.  This may be only loosely related
     * to the UI.
     */
    public String getName() {
        return fBooleanButton.getName();
    }

    /**
     * Sets the name for this property.  This may be only loosely related to the UI.
     */
    public void setName(String n) {
        fBooleanButton.setName(n);
    }

    // Many folks want to be able to edit without having to press Enter all the time,
    // they want to hit it and have it be applied.
    public void addEditStoppedSupport() {
        // A button model also sends ChangeEvents on press, arm and rollover, so
        // propertyEditStopped may run more than once per click.
        fBooleanButton.addFocusListener(focus);
        fBooleanButton.addChangeListener(change);
    }


    /**
     * A change listener for the boolean button - allows us to set the value
     */
    ChangeListener change = new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
            propertyEditStopped();
        }
    };

    /**
     * Allow folks to set the label that's used.
     */
    public void setText(String text) {
        fBooleanButton.setText(text);
    }

    /**
     * Sets the value reported when the checkbox is selected.
     * Note that this associates the value with SELECTED.
     */
    public void setTrueValue(Object value) {
        fTrueValue = value;
    }

    /**
     * Sets the value reported when the checkbox is not selected.
     */
    public void setFalseValue(Object value) {
        fFalseValue = value;
    }

    /**
     * Updates the UI because the underlying object's property changed.
     */
    public void setDisplayedValue(Object value) {
        // Don't want a bunch of weird state changes... we don't want to set
        // Matlab properties right now.
        fBooleanButton.willFireEvents = false;

        // Figure out what the editor should display
        boolean isTrue = fTrueValue.equals(value);

        // Set it
        fBooleanButton.setSelected(isTrue);

        // Okay, Matlab away!
        fBooleanButton.willFireEvents = true;
    }

    /**
     * Returns what the user wants the new value to be.
     */
    public Object getDisplayedValue() {
        // setDisplayedValue unchecks the box for any value not equal to fTrueValue, including null
        // and mixed values, so reading back then gives fFalseValue.
        Object displayed = fFalseValue;
        if (fBooleanButton.isSelected()) {
            displayed = fTrueValue;
        }
        return displayed;
    }

    /**
     * JCheckBox has protected events.  For this reason, we hacked this inner class.
     */
    class EventHackedCheckBox extends MJCheckBox {
        // This flag allows us to prevent Matlab events from firing just because
        // we update the state of the checkbox.
        protected boolean willFireEvents = true;

        /**
         * While willFireEvents is false, no ChangeListener is notified at all, not only the
         * edit-stopped one.
         */
        protected void fireStateChanged() {
            if(willFireEvents)
                super.fireStateChanged();
        }
    }
}
