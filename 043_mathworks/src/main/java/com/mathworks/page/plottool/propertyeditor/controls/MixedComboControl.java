/*
 * Edits a property that is either automatic or a manual value, using an editable combo box that
 * offers auto and manual entries and also accepts typed values. fModeValue follows the selection,
 * and applyChanges writes it, after the value itself, to a separate mode property looked up by
 * name in initialize. setDisplayedValue and the parse-error path change the selection with action
 * events switched off, so only user edits reach the edit-stopped listener added by
 * addEditStoppedSupport.
 */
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

public class MixedComboControl extends PropertyControl {
    protected static String STR_NO_VALUE = null;
    protected static String STR_AUTO = PropertyEditorResources.getBundle().getString("value.auto"); //$NON-NLS-1$
    protected static String STR_MANUAL = PropertyEditorResources.getBundle().getString("value.manual"); //$NON-NLS-1$ 
    /**
     * -1 means no mode has been chosen, so applyChanges writes none; 0 and 1 are written as an
     * Integer to the mode property for manual and auto.
     */
    protected static int NUM_NO_VALUE = -1;
    protected static int NUM_MANUAL = 0;
    protected static int NUM_AUTO = 1;

    protected EventHackedComboBox fCombo = new EventHackedComboBox(new Object[] {
        STR_AUTO, STR_MANUAL
    });
    protected int fModeValue = NUM_NO_VALUE;
    private Object fPrevValue = null;

    public MixedComboControl(String propertyName, CellEditorListener listener, String controlParentName) {
        super(propertyName, listener);
        constructorHelper();
        fCombo.setName(controlParentName + "." + propertyName);
    }

    private void constructorHelper() {
        fCombo.setEditable(true);
        setCustomEditor(fCombo);

        // Only SELECTED events are handled. Picking auto reselects it with action events off,
        // picking manual clears the selection to null so a value can be typed, and any other item,
        // such as typed text, counts as manual.
        fCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {                
                String item = (String)e.getItem();
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    if (item.equals(STR_AUTO)){
                        fModeValue = NUM_AUTO;
                        fCombo.willFireActionEvents = false;
                        fCombo.setSelectedItem(STR_AUTO);
                        fCombo.willFireActionEvents = true;
                    }
                    else if (item.equals(STR_MANUAL)){
                        fModeValue = NUM_MANUAL;
                        fCombo.setSelectedItem(null);
                    }
                    else{
                        fModeValue = NUM_MANUAL;
                    }
                    //only catch selected event
                }
            }
        });
    }

    /**
     * Both initialize overloads look up the mode property through fModePropertyName, so
     * setModePropertyName must be called before initialize.
     */
    public void initialize(Object bean, String propertyName) {
        super.initialize(bean, propertyName);

        //Get mode property
        fModeProperty = BeanManager.getProperty(bean, fModePropertyName);
    }

    public void initialize(Object bean, String propertyName, Object value) {
        super.initialize(bean, propertyName, value);
        
        //Get mode property
        fModeProperty = BeanManager.getProperty(bean, fModePropertyName);
    }
    
    /**
     * Appends the simple class name to the combo's name, so a subclass gets its own suffix;
     * returns null while fCombo is unset, which is the case if called from the superclass
     * constructor.
     */
    public String getName() {
        if (fCombo != null) {
            return fCombo.getName() + "." + getClass().getSimpleName();
        } else {
            return null;
        }
    }

    protected String fModePropertyName = null;
    protected PropertyDescriptor fModeProperty;

    public void setModePropertyName(String modePropName) {
        fModePropertyName = modePropName;
    }
    
    public String getModePropertyname(){
        return fModePropertyName;
    }


    /**
     * Push mode changes to beans.
     */
    public void applyChanges(Object[] affectedBeans) {
        //setProperty
        super.applyChanges(affectedBeans);
        // The mode write is queued with whenMatlabReady and sets the same mode on every affected
        // bean; the final copies keep the values current at this call even if the fields change
        // before the runnable runs.
        if (fModeValue != NUM_NO_VALUE) {
            final Object[] finalBeans = affectedBeans;
            final int finalModeValue = fModeValue;
            final PropertyDescriptor finalModeProperty = fModeProperty;
            try{
                Matlab.whenMatlabReady(new Runnable() {
                    public void run() {
                        for (int i = 0; i < finalBeans.length; i++) {
                            BeanManager.setPropertyValue(finalBeans[i], finalModeProperty, new Integer(finalModeValue));
                        } 
                    }
                });
            }catch(Exception ex){
                //Rework the stack trace to point to the real
                //location of the exception thrown from the mode 
                //property setting. 
                final Throwable cause = ex.getCause();
                if(cause instanceof RuntimeException){
                    ErrorHandler.showJavaException("BeanManager.setPropertyValue " +
                            "(\""+fModeProperty.getName()+"\")", 
                            (Exception)cause);
                }else{
                    ErrorHandler.showJavaException("BeanManager.setPropertyValue " +
                            "(\""+fModeProperty.getName()+"\")", 
                            ex);
                }
            }
        }
    }

    /**
     * Shows the given value, selecting auto mode when it has no value.
     */
    public void setDisplayedValue(Object object) {
        // Action events stay off for the whole update so the programmatic selection is not taken
        // as a user edit. The mixed marker leaves fModeValue unchanged, a null or auto string
        // selects auto, and any other string is shown as a manual value.
        fCombo.willFireActionEvents = false;
        if (object == PropertyControl.MIXED_VALUES) {
            fPrevValue = PropertyControl.MIXED_VALUES;
        } 
        else {
            String str = (object instanceof String) ? (String)object : valueToString(object);
            if (str == null) {
                fPrevValue = STR_AUTO;
                fModeValue = NUM_AUTO;                
            } 
            else if (str.equals(STR_AUTO)) {
                fPrevValue = STR_AUTO;
                fModeValue = NUM_AUTO;
            }
            else {
                fPrevValue = str;
                fModeValue = NUM_MANUAL;
            }
        }
        fCombo.setSelectedItem(fPrevValue);
        fCombo.willFireActionEvents = true;
    }

    /** Returns the selected value parsed to the property type, or null for auto or none. */
    public Object getDisplayedValue() {
        // Parses by the property type's name: "double", "float" and "int" are parsed, names ending
        // in "String" pass the text through, and other types yield null. For a double property
        // "2.5" gives 2.5, while "abc" shows the parse error, restores the previous selection
        // without firing events and returns null.
        Object o = null;
        String str = (String)fCombo.getSelectedItem();
        if (str == null || str.equals(STR_AUTO))
            return null;
        try {      
            String simpleName = getPropertyType().getName();
            if (simpleName.equals("double"))
                o = Double.valueOf(str);
            else if (simpleName.equals("float"))
                o = Float.valueOf(str);
            else if (simpleName.equals("int"))
                o = Integer.valueOf(str);
            else if (simpleName.endsWith("String"))
                o = str;
        } catch (NumberFormatException nfe) {
            final String errorMessage =
                PropertyEditorResources.getBundle().getString("PropertyControl.error.parse");
            ErrorHandler.showSimpleError(MessageFormat.format(errorMessage, new Object[] { str }), getTopLevelAncestor());
            fCombo.willFireActionEvents = false;
            fCombo.setSelectedItem(fPrevValue);
            fCombo.willFireActionEvents = true;
            fCombo.requestFocus();
            return null;
        }
        return o;
    }

    public void addEditStoppedSupport() {
        fCombo.addActionListener(super.action);
    }

    //combo box whose action events can be switched off
    class EventHackedComboBox extends MJComboBox {
        /**
         * While false, fireActionEvent does nothing, so selection changes made by code do not
         * reach action listeners.
         */
        protected boolean willFireActionEvents = true;

        EventHackedComboBox(Object[] items) {
            super(items);
        }

        protected void fireActionEvent() {
            if (willFireActionEvents)
                super.fireActionEvent();
        }
    }
}
