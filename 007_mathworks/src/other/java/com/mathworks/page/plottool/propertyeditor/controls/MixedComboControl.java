package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.propertyeditor.BeanManager;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyDescriptor;
import java.text.MessageFormat;

import javax.swing.event.CellEditorListener;

/**
 * MixedComboControl is the control for properties that have an accompanying
 * mode property.  Sets the "property mode" to manual or auto, if needed.
 * Allows free text entry.
 */
public class MixedComboControl extends PropertyControl {

    /*********************************************************************************
     * Member Fields
     *********************************************************************************/
    protected static String STR_NO_VALUE = null;
    protected static String STR_AUTO = PropertyEditorResources.getBundle().getString("value.auto");
    protected static String STR_MANUAL = PropertyEditorResources.getBundle().getString("value.manual");

    protected static int NUM_NO_VALUE = -1;
    protected static int NUM_MANUAL = 0;
    protected static int NUM_AUTO = 1;

    protected EventHackedComboBox fCombo =
        new EventHackedComboBox(new Object[] { STR_AUTO, STR_MANUAL });

    protected int fModeValue = NUM_NO_VALUE;

    /*
     * Previously displayed value, restored when the entered text cannot be parsed
     */
    private Object fPrevValue = null;

    public MixedComboControl(String label, CellEditorListener control, String beantype) {
        super(label, control);
        constructorHelper();
        fCombo.setName(beantype + "." + label);
    }

    private void constructorHelper() {
        fCombo.setEditable(true);
        setCustomEditor(fCombo);
        fCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {

                String item = (String) e.getItem();
                if (e.getStateChange() == ItemEvent.SELECTED) {

                    // If Auto then
                    if (item.equals(STR_AUTO)) {
                        fModeValue = NUM_AUTO;
                        // reselect without firing action events
                        fCombo.willFireActionEvents = false;
                        fCombo.setSelectedItem(STR_AUTO);
                        fCombo.willFireActionEvents = true;
                    }
                    // else, if edit/manual, clear the current value
                    else if (item.equals(STR_MANUAL)) {
                        fModeValue = NUM_MANUAL;
                        fCombo.setSelectedItem(null);
                    }
                    // else, a value was entered or selected
                    else {
                        fModeValue = NUM_MANUAL;
                    }

                }

            }
        });
    }

    public void initialize(Object bean, String property) {
        super.initialize(bean, property);
        // initialize mode property
        fModeProperty = BeanManager.getProperty(bean, fModePropertyName);
    }

    public void initialize(Object bean, String property, Object gui) {
        super.initialize(bean, property, gui);
        // initialize mode property
        fModeProperty = BeanManager.getProperty(bean, fModePropertyName);
    }

    public String getName() {
        String result = null;
        if (fCombo != null) {
            result = fCombo.getName();
            result = result + "." + this.getClass().getSimpleName();
        }
        return result;
    }

    ///////////////////////////////////////////////////////////////////////////////
    // values used in derived classes...
    //
    ///////////////////////////////////////////////////////////////////////////////

    // derived property controls need to provide a name for the property holding
    // the mode.
    protected String fModePropertyName = null;

    protected PropertyDescriptor fModeProperty;

    /**
     * Sets the property name for the mode property. Derived property controls should call
     * this in their constructor.
     */
    public void setModePropertyName(String modePropertyName) {
        fModePropertyName = modePropertyName;
    }

    public String getModePropertyname() {
        return fModePropertyName;
    }

    ///////////////////////////////////////////////////////////////////////////////
    // override to commit mode value to beans.
    ///////////////////////////////////////////////////////////////////////////////

    /** {@inheritDoc} */
    public void applyChanges(Object[] beans) {
        super.applyChanges(beans);
        //apply other property value...
        if (fModeValue == -1) {
            return;
        }// nothing to do
        final Object[] finalBeans = beans;
        final int finalModeValue = fModeValue;
        final PropertyDescriptor finalModeProperty = fModeProperty;

        try {
            Matlab.whenMatlabReady(new Runnable() {
                public void run() {
                    for (int i = 0; i < finalBeans.length; i++) {
                        BeanManager.setPropertyValue(finalBeans[i],
                                                     finalModeProperty,
                                                     new Integer(finalModeValue));
                    }                    
                }
            });
        } catch (Exception ex) {
            Throwable t = ex.getCause();
            if (t instanceof RuntimeException) {
                ErrorHandler.showJavaException("BeanManager.setPropertyValue (\"" +
                                               fModeProperty.getName() + "\")",
                                               (Exception) t);
            }
            else {
                ErrorHandler.showJavaException("BeanManager.setPropertyValue (\"" +
                                               fModeProperty.getName() + "\")", ex);
            }        
        }
    }

    /** {@inheritDoc} */
    public void setDisplayedValue(Object value) {

        fCombo.willFireActionEvents = false;

        if (value == PropertyControl.MIXED_VALUES) {

            fPrevValue = PropertyControl.MIXED_VALUES;

        } else { // value != MIXED

            String addVal = value instanceof String ? ((String) value) : valueToString(value);

            if (addVal == null) { // no-value
                fPrevValue = STR_AUTO;
                fModeValue = NUM_AUTO;
            } else if (addVal.equals(STR_AUTO)) { // auto
                fPrevValue = STR_AUTO;
                fModeValue = NUM_AUTO;
            } else { // manual
                fPrevValue = addVal;
                fModeValue = NUM_MANUAL;
            }

        }

        fCombo.setSelectedItem(fPrevValue);

        fCombo.willFireActionEvents = true;

    }

    /**
     * Returns the newly selected value (the property mode is handled in applyChanges). Also
     * parses the String-value into a numeric value, and supports String values.
     * 
     * @return The newly selected value based on the classtype of the 'value' property. If
     *         the classtype is a float or double, a Float or Double containing the
     *         associated numeric is returned. If the class type is an int, then an Int is
     *         returned. Otherwise if the classtype is a String, the selected String is
     *         returned. If the newly selected value is "auto" then null is returned. If
     *         the value string cannot be parsed then an error is shown, the previous
     *         value is restored and null is returned. For any other classtype, null is
     *         returned.
     */
    public Object getDisplayedValue() {
        String value = (String) fCombo.getSelectedItem();

        if (value == null || value.equals(STR_AUTO)) {
            return null;
        }

        Object result = null;

        try {

            String classtype = getPropertyType().getName();           
            
            if (classtype.equals("double")) {
                result = Double.valueOf(value);
            } else if (classtype.equals("float")) {
                result = Float.valueOf(value);
            } else if (classtype.equals("int")) {
                result = Integer.valueOf(value);
            }  else if (classtype.endsWith("String")) {
                result = value;
            }

        } catch (NumberFormatException n) {

            // bogus selection was made, fall back
            ErrorHandler.showSimpleError(MessageFormat
                                         .format(PropertyEditorResources.getBundle().getString("PropertyControl.error.parse"),
                                                 value), this.getTopLevelAncestor());

            fCombo.willFireActionEvents = false;
            fCombo.setSelectedItem(fPrevValue);
            fCombo.willFireActionEvents = true;
            fCombo.requestFocus();            
            
            return null;
            
        }

        return result;

    }

    /** {@inheritDoc} */
    public void addEditStoppedSupport() {
        fCombo.addActionListener(super.action);
    }

    /**
     * Combo box whose action events can be suppressed.
     */
    class EventHackedComboBox extends MJComboBox {

        protected boolean willFireActionEvents = true;

        EventHackedComboBox(Object[] s) {
            super(s);
        }

        protected void fireActionEvent() {
            if (willFireActionEvents) {
                super.fireActionEvent();
            }
        }
    }

}
