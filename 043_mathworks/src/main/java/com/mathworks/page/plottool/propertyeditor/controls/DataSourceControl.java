package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.jmi.Matlab;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.propertyeditor.BeanManager;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyDescriptor;

import javax.swing.event.CellEditorListener;

/**
 * Implements a property control for editing data source properties.
 */

public class DataSourceControl extends PropertyControl{

    static protected String STR_NO_VALUE = null;
    static protected final String STR_AUTO = PropertyEditorResources.getBundle().getString("value.auto");
    static protected final String STR_MANUAL = PropertyEditorResources.getBundle().getString("value.manual");

    /*
    // Values for the mode property; NUM_NO_VALUE means the mode is left unset.
    */
    static protected final int NUM_NO_VALUE = -1;
    static protected final int NUM_MANUAL = 0;
    static protected final int NUM_AUTO = 1;

    /** Combo box for editing the data source */
    protected DataSourceCombo fCombo;

    /** Indicates whether control is for auto mode or not*/
    protected boolean fIsAuto;

    /** To store mode values*/
    protected int fModeValue = NUM_NO_VALUE;

    /** Sole constructor; returns a DataSourceControl for editing the specified property of the specified owning bean.*/
    public DataSourceControl(String propertyName, CellEditorListener cellEditorListener, boolean isAuto, String ownerName){

        super(propertyName, cellEditorListener);
    constructorHelper(isAuto);
        fCombo.setName(ownerName+"."+propertyName);
    }

    /** The older plot tools' form (page.dtplottool), without an owner name. */
    public DataSourceControl(String propertyName, CellEditorListener cellEditorListener, boolean isAuto){
        super(propertyName, cellEditorListener);
        constructorHelper(isAuto);
        fCombo.setName(propertyName);
    }

    private void constructorHelper(boolean isAuto){
        fIsAuto = isAuto;
        fCombo = new DataSourceCombo(isAuto);
        setCustomEditor(fCombo);

        fCombo.setToolTipText(PropertyEditorResources.getBundle().getString("tooltip.datasource"));

    // Update the mode value whenever a new item is selected.
        fCombo.addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    String str = (String)e.getItem();

                if (e.getStateChange() == ItemEvent.SELECTED) {
                                    // An empty selection or the Auto label means auto mode; any
                                    // other item is a manually chosen source.
                                    if (str == null || str.equals("") || str.equals(STR_AUTO)) {
                                        fModeValue = NUM_AUTO;
                                    }
                                    else {
                        fModeValue = NUM_MANUAL; //match current value
                                    }
                }
            }
        });
    }

    /** Name of the "mode" property */
    protected String fModePropertyName = null;

    /** The "mode" property */
    protected PropertyDescriptor fModeProperty;

    /** Sets the mode property name */
    public void setModePropertyName(String modePropName) {
        fModePropertyName = modePropName;
    }

    /** Gets the mode property name */
    public String getModePropertyname() {
        return fModePropertyName;
    }

    public String getName() {
        if (fCombo != null) {
            return fCombo.getName() + "." + this.getClass().getSimpleName(); //NON-NLS
        }
        else {
            return null;
        }
    }

    public String getToolTipText(){
        return fCombo.getToolTipText();
    }

    public void setToolTipText(String str){
        fCombo.setToolTipText(str);
    }

    public void addEditStoppedSupport() {
        fCombo.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                String str = (String)fCombo.getSelectedItem();

                if (str == null || str.equals("")|| str.equals(STR_AUTO)) {
                    fModeValue = NUM_AUTO;
                }
                else {
                    fModeValue = NUM_MANUAL; //match current value
                } propertyEditStopped();
            }
        });
    }

    public void applyChanges(final Object[] beans) {

        // Property-change listeners are off only while the value is written and are turned back on
        // straight after.
        enablePropertyChangeListeners(false);
        super.applyChanges(beans);
        enablePropertyChangeListeners(true);

        // Reads the mode property from beans[0] only, so beans must be non-empty, and that
        // descriptor is then applied to every bean.
        if (fIsAuto) {
            fModeProperty = BeanManager.getProperty(beans[0], fModePropertyName);
        }

        // Set the mode property once MATLAB is idle, if a mode value is known.
        if ((fIsAuto) && (fModeValue != NUM_NO_VALUE)) {

            final Object[] finalBeans = beans;
            final int finalModeValue = fModeValue;
            try {
                Matlab.whenMatlabIdle(new Runnable() {
                    public void run() {
                        enablePropertyChangeListeners(false);
                        for (int i = 0; i < finalBeans.length; i++)
                            BeanManager.setPropertyValue(finalBeans[i], fModeProperty, finalModeValue);
                        enablePropertyChangeListeners(true);
                    }
                });
            } catch (Exception ex) {
                // A RuntimeException cause is reported on its own; any other exception is reported
                // as it was caught.
                Throwable t = ex.getCause();
                if (t instanceof RuntimeException) {
                    ErrorHandler.showJavaException("BeanManager.setPropertyValue (\"" + fModeProperty.getName() + "\")", //NON-NLS 
                                                      (Exception) t);
                } else {
                    ErrorHandler.showJavaException("BeanManager.setPropertyValue (\"" + fModeProperty.getName() + "\")", ex); //NON-NLS 
                }
            }
        }
    }

    public void setDisplayedValue(Object obj){
        // Stops the action listener added in addEditStoppedSupport from calling
        // propertyEditStopped while the display is being set. The item listener still fires, but
        // the assignments below decide fModeValue.
        fCombo.willFireActionEvents = false;

        if (obj == MIXED_VALUES) {
            fCombo.setSelectedItem(MIXED_VALUES);
        }
        else {
            String objAsString = (obj instanceof String) ? (String) obj : valueToString(obj);

            // In auto mode, both an empty value and the Auto label show Auto. Any other value,
            // including every value in a non-auto control, counts as manual.
            if ((fIsAuto && (objAsString == null || objAsString.length() == 0))) {
                fCombo.setSelectedItem(STR_AUTO);
                fModeValue = NUM_AUTO;
            }
            else if (fIsAuto && objAsString.equals(STR_AUTO)) {
                fCombo.setSelectedItem(STR_AUTO);
                fModeValue = NUM_AUTO;
            }
            else {
                fCombo.setSelectedItem(objAsString);
                fModeValue = NUM_MANUAL;
            }
        }
        fCombo.willFireActionEvents = true;
    }

    public Object getDisplayedValue(){

    String selectedPropValStr = (String)fCombo.getSelectedItem();

        // We block the AUTO string
    if (selectedPropValStr == null || selectedPropValStr.equals(STR_AUTO)) {
        return "";
    }
    else
        // In auto mode the value is reported as empty.
        if (fIsAuto && (fModeValue == NUM_AUTO)) {
        return "";
    }

    else
            return selectedPropValStr;
    }
}
