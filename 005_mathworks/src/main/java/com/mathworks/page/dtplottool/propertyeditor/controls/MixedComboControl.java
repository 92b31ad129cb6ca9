package com.mathworks.page.dtplottool.propertyeditor.controls;
import com.mathworks.page.plottool.propertyeditor.controls.PropertyControl;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.page.dtplottool.ErrorHandler;
import com.mathworks.page.dtplottool.propertyeditor.PropertyEditorResources;
import com.mathworks.page.plottool.propertyeditor.BeanManager;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyDescriptor;
import java.text.MessageFormat;

import javax.swing.event.CellEditorListener;

/**
 * PropertyControl with an editable auto/manual combo box that also sets a
 * companion mode property.
 */
public class MixedComboControl extends PropertyControl {

    /** Strings for the two selections */
    static protected String STR_NO_VALUE = null;
    /**
     * STR_AUTO shown in the combo stands for a null property value; the mode property carries
     * auto.
     */
    static protected String STR_AUTO     = PropertyEditorResources.getBundle().getString("value.auto");
    static protected String STR_MANUAL   = PropertyEditorResources.getBundle().getString("value.manual");

    /** Cached values associated with the two selections */
    static protected int NUM_NO_VALUE = -1;
    /**
     * These are the values written to the mode property. NUM_NO_VALUE means no mode write happens.
     */
    static protected int NUM_MANUAL = 0;
    static protected int NUM_AUTO = 1;
    
    /** Editable combo, so non-standard strings can be entered. */
    protected EventHackedComboBox fCombo = new EventHackedComboBox(
            new Object[]{STR_AUTO, STR_MANUAL});
    
    /** The mode which will be set to the selected combination. */
    protected int fModeValue = NUM_NO_VALUE;

    public MixedComboControl() {
        constructorHelper();
    }

    public MixedComboControl(String name, CellEditorListener cell) {
        super(name, cell);
        constructorHelper();
    }

    // Constructor helper method
    private void constructorHelper() {
        
        // Editable, so a specific value can be typed in place of auto or manual.
        fCombo.setEditable(true);
    	
        setCustomEditor(fCombo);
        

        fCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                String selection = (String) evt.getItem();
                if (evt.getStateChange() == ItemEvent.SELECTED) {
                    if (selection.equals(STR_AUTO)) {
                        fModeValue = NUM_AUTO;
                        // Action events are masked while reselecting auto, so this programmatic
                        // change does not trigger edit-stopped.
                        fCombo.willFireActionEvents = false;
                        fCombo.setSelectedItem(STR_AUTO);
                        // re-enable action events
                        fCombo.willFireActionEvents = true;
                    } else if (selection.equals(STR_MANUAL)) {
                        fModeValue = NUM_MANUAL;
                        // Choosing manual clears the text, so getDisplayedValue returns null until
                        // a value is typed. The mode stays manual.
                        fCombo.setSelectedItem(null);
                    } else {
                        // Any typed text counts as a manual value.
                        fModeValue = NUM_MANUAL;
                    }
                }
            }
        });
    }

    /**
     * Override offered by PropertyControl
     */
    public void initialize(Object target, String propertyName) {
        super.initialize(target, propertyName);
        // setModePropertyName must be called before initialize, because the mode property is
        // looked up here.
        fModeProperty = BeanManager.getProperty(target, fModePropertyName);
    }

    /**
     * Override offered by PropertyControl
     */
    public void initialize(Object target, String propertyName, Object adapter) {
        super.initialize(target, propertyName, adapter);
        fModeProperty = BeanManager.getProperty(target, fModePropertyName);
    }

    /**
     * Get the control name
     */
    public String getName() {
        return fCombo.getName();    
    }
    
    /**
     * Set the name of the internal combo box
     */
    public void setName(String name) {
        if (fCombo != null) // null while the base constructor names the control
            fCombo.setName(name);
    }
    
    protected String   fModePropertyName = null; 
    protected PropertyDescriptor fModeProperty;
    public void setModePropertyName(String name) {
        fModePropertyName = name;
    }
    public String getModePropertyname() {
        return fModePropertyName;
    }
    
    /**
     * Applies the value, then sets the mode property on each target.
     */
    public void applyChanges(Object[] targets) {
        // The value is applied first, then the mode.
        super.applyChanges(targets);
        if (fModeValue != NUM_NO_VALUE) {
            final Object[] finalBeans = targets;
            final int finalModeValue = fModeValue;
            try {
                // Runs once the engine is ready, with the mode as it was when applyChanges was called.
                Matlab.whenMatlabReady(new Runnable() {
                    public void run() {
                        for (int i = 0; i < finalBeans.length; i++) {
                            BeanManager.setPropertyValue(finalBeans[i], fModeProperty, 
                                    new Integer(finalModeValue));                            
                        }
                    }
                });
            } 
            catch (Exception e) {
                // Reports the cause when it is a RuntimeException, otherwise the exception itself.
                Throwable te = e.getCause();
                if (te instanceof RuntimeException) {
                    ErrorHandler.showJavaException("BeanManager.setPropertyValue (\"" + fModeProperty.getName() + "\")", (Exception) te);
                } else {
                    ErrorHandler.showJavaException("BeanManager.setPropertyValue (\"" + fModeProperty.getName() + "\")", e);
                }
            }
        }
    }
    
    /**
     * Set the displayed value
     */
    private Object fPrevValue = null;
    public void setDisplayedValue(Object obj) {
        // Masked so displaying a value does not fire edit-stopped actions.
        fCombo.willFireActionEvents = false;
        if (obj == MIXED_VALUES) {
            fPrevValue = MIXED_VALUES;
        } else {
            String s;
            if ( obj instanceof String ) {
                s = (String)obj;
            } else {
                s = valueToString(obj);
            }
            // A value with no string form is shown as auto.
            if (s == null) {
                fPrevValue = STR_AUTO;
                fModeValue = NUM_AUTO; // already assumed, but set anyway                
            } else if (s.equals(STR_AUTO)) {
                fPrevValue = STR_AUTO;
                fModeValue = NUM_AUTO;
            } else {
                fPrevValue = s;
                fModeValue = NUM_MANUAL;
            }
        }
        // fPrevValue is what a parse failure in getDisplayedValue restores.
        fCombo.setSelectedItem(fPrevValue);
        fCombo.willFireActionEvents = true;
    }

    /**
     * Get the displayed value
     */
    public Object getDisplayedValue() {
        // For AUTO (or no selection) null is returned; the mode value is
        // handled separately. Otherwise the text is converted according to
        // the property's type.
        String obj=(String)fCombo.getSelectedItem();
        Object result=null;
        if (obj==null || obj.equals(STR_AUTO)) {
            return null;
        } else {
            try {
                // Converts by primitive type name (double, float, int) or a name ending in
                // "String". Any other type returns null without an error.
                String className = getPropertyType().getName();
                if (className.equals("double")) {
                    result = Double.valueOf(obj);
                } else if(className.equals("float")) {
                    result = Float.valueOf(obj);
                } else if (className.equals("int")) {
                    result = Integer.valueOf(obj);
                } else if (className.endsWith("String")) {
                    result = obj;
                }
            } catch (NumberFormatException nfe) {
                // On bad text, the previous value is restored without firing actions, and null is
                // returned.
                ErrorHandler.showSimpleError(
                        MessageFormat.format(PropertyEditorResources.getBundle().getString("PropertyControl.error.parse"), obj),
                        getTopLevelAncestor());
                fCombo.willFireActionEvents = false;
                fCombo.setSelectedItem(fPrevValue);
                fCombo.willFireActionEvents = true;
                fCombo.requestFocus();
                return null;
            }
            return result;
        }
    }
    
    /**
     * Add active edit-stopped support for this control
     */
    public void addEditStoppedSupport() {
        fCombo.addActionListener(action);
    }

    /**
     * Inner class consisting of MJComboBox with the ability to mask firing of action
     * events when requested
     * 
     */
    class EventHackedComboBox extends MJComboBox {

        protected boolean willFireActionEvents = true;
        
        EventHackedComboBox(Object[] items) {
            super(items);
        }
        /**
         * Only action events are masked; item listeners still fire.
         */
        protected void fireActionEvent() {
            if (willFireActionEvents) {
                super.fireActionEvent();
            }
        }
    };
    
}
