/*
 * Writes property values to a MATLAB object off the Swing thread and reports the outcome back on
 * it. set converts typed text for numeric properties, calls MATLAB set, then reads the value back
 * with get so the Property mirrors what MATLAB holds, even after a rejected value; an error is
 * shown in a dialog and focus returns to the editing component. setToDefault sends all writable
 * defaults in one set call and, on success, updates the local Property values.
 */
package com.mathworks.toolbox.testmeas.propertyeditor;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mwswing.MJOptionPane;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * A class for setting property.
 */

public class PropertySetter {
    /**
     * Set property value on ML.
     * 
     * Validating parameter before setting.
     */
    public static void set(final Object matlabObject, 
                           final Property property, 
                           final Object newValue,
                           final Component component) {
        
        // The fields value and errorMessage carry results from the MATLAB-thread step to the EDT
        // step; errorMessage stays empty on success.
        new MatlabWorker() {
            Object value = null;
            String errorMessage = "";
            public Object runOnMatlabThread() throws Exception {
                Object valueToSet = newValue;
                try {
                    // Only numeric properties given a String are converted, such as text typed in
                    // a field; a Number from a slider or spinner passes through unchanged.
                    if (property.isNumeric() && newValue instanceof String) {
                        valueToSet = MLNumberUtil.getMLNumber((String) newValue);
                    }
                } catch (Exception e) {
                    errorMessage = MessageFormat.format(UIConstants.getResourceBundle().getString("PropertyEditor.invalidValue"),
                                                        property.getName());
                }
                // A conversion failure skips the set, but the get below still runs, so the display
                // reverts to MATLAB's current value.
                if (errorMessage.length() == 0) {
                    try {
                        feval("set",
                              new Object[] {matlabObject, property.getName(), valueToSet}, 0);
                    } catch (Exception e) {
                        errorMessage = e.getMessage();
                    }
                }
                
                // This read-back runs on success and on failure alike and keeps the local Property
                // in step with MATLAB.
                value = Matlab.mtFeval("get",
                                       new Object[] {matlabObject, property.getName()}, 1);

                return null;
            }

            public void runOnAWTEventDispatchThread(Object unused) {
                // Setting the value fires the Property's change event, which widgets listening for
                // "value" use to redisplay.
                property.setValue(value);
                if (errorMessage.length() != 0) {
                    MJOptionPane.showMessageDialog(null,
                                                   errorMessage,
                                                   "Invalid Value",
                                                   JOptionPane.ERROR_MESSAGE);
                    component.requestFocusInWindow();
                }
            }
        }.start();
    }
    
    public static void setToDefault(final Object matlabObject, final List<Property> properties) {
        new MatlabWorker() {
            public Object runOnMatlabThread() throws Exception {
                try {
                    List<String> names = new ArrayList<String>();
                    List<Object> defaultValues = new ArrayList<Object>();
                    for (Property p : properties) {
                        if (p.getReadStauts() == ReadStatus.READ_ONLY) {
                            // read-only
                            continue;
                        }
                        // Names and default values are added together, so the two arrays stay
                        // index-aligned for MATLAB's set; for example, names {A, B} go with
                        // defaults {1, 2}.
                        names.add(p.getName());
                        defaultValues.add(p.getDefaultValue());
                    }                            
                    
                    Matlab.mtFeval("set", 
                                   new Object[] {matlabObject,
                                                 names.toArray(),
                                                 defaultValues.toArray()}, 
                                   0);
                } catch(Exception e) {
                    assert false : "setting property to its default value should never fail.";
                    // Returning the exception hands it to the EDT step, which shows it in a dialog
                    // instead of it being thrown on the MATLAB thread.
                    return e;
                }
                return null;
            }
            // On success, local values are taken from getDefaultValue for every property in the list, not read
            // back from MATLAB.
            public void runOnAWTEventDispatchThread(Object result) {
                if (result instanceof Exception) {
                    MJOptionPane.showMessageDialog(null,
                                                   ((Exception) result).getMessage(),
                                                   "Invalid Value",
                                                   JOptionPane.ERROR_MESSAGE);
                    return;
                }
                for (Property p : properties) {
                    p.setValue(p.getDefaultValue());
                }
            }
        }.start();
    }
}
