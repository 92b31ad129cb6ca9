package com.mathworks.toolbox.distcomp.util;

import java.io.Serializable;

/**
 * System Property object used to pass server to client properties in toolbox / worker
 * RemoteSystemProperty class represents a system Property on a remote system.
 * It can be configured
 * - define only the property ; the value will be inherited
 * - set the value (and implicitely define the name)
 * - restore the previous value of the system property on the remote system
 *   after it has been exported
 * 
 * 
 */
public class RemoteSystemProperty implements Serializable {

    /**
     * Do not change this without manually verifying that the 
     * change is backward compatible.  The serialVersionUID should
     * only be changed when serialized object compatibility is "broken".
     */
    private static final long serialVersionUID = 1L;

    private String  fProperty;
    private String  fValue;
    private boolean fSetAtRemoteEnd;
    private String  fDefaultValue;
    /**
     * Transient: the old value is captured only where the export runs and is never serialized.
     */
    private transient String  fOldValue;
    
    
    /**
     * default constructor
     */
    public RemoteSystemProperty() {
        // With no value set, export and restore do nothing.
        fSetAtRemoteEnd = false;
    }


    /**
     * Constructor from property name
     * 
     * @param property
     */
    public RemoteSystemProperty(String property) {
        fProperty = property;
        fSetAtRemoteEnd = false;
    }


    /**
     * Constructor from property and value
     * 
     * @param property
     * @param value
     */
    public RemoteSystemProperty(String property, String value) {
        fProperty = property;
        fValue = value;
        
        fSetAtRemoteEnd = true;
    }


    /**
     * Return the property name for this object
     */
    public String getProperty() {
        return fProperty;
    }


    /**
     * set the value for this property
     * 
     * @param value
     */
    public void setValue(String value) {
        fValue =  value;
        // Setting null disables export. An empty string still exports, using the default value.
        fSetAtRemoteEnd = (value != null);
    }

    
    /**
     * Return the value for this property
     */
    public String getValue() {
        // Null and empty both fall back to the default, which may itself be null.
        if ((fValue == null) || (fValue.length() == 0)) {
            return fDefaultValue;
        }
        return fValue;
    }


    
    /**
     * set the default value for this property
     * The default value is returned when no value, or an empty value, is set.
     * 
     * @param defaultValue
     */
    public void setDefaultValue(String defaultValue) {
        fDefaultValue = defaultValue;
    }

    
    /**
     * export the property to the current system
     * 
     * The new value is set as defined by the value or default value from this object.
     * The restore call, if needed, will restore the old value.
     *
     */
    public void exportValueIfNeeded() {
        if (!fSetAtRemoteEnd) {
            return;
        }
        // Saved so that restore can undo the change. A second export overwrites the saved value
        // with the already exported one.
        fOldValue = System.getProperty(fProperty, null);
        String newValue = getValue();
        // System.setProperty rejects null values, so a missing value is exported as "".
        if (newValue == null) {
            newValue = "";
        }
        System.setProperty(fProperty, newValue);
    }
    
    /**
     * If this property was previously exported, restore the old value, or an empty
     * value if there was none.
     * 
     */
    public void restoreValueIfNeeded() {
        if (!fSetAtRemoteEnd) {
            return;
        }
        String oldValue = fOldValue;
        // A property that had no value before is left as "" rather than removed. The same happens
        // if restore runs without a prior export in this JVM.
        if (oldValue == null) {
            oldValue = "";
        }
        System.setProperty(fProperty, oldValue);
    }


    /**
     * Check if this object set's the value in the system property table
     */
    public boolean getShouldSetAtRemoteEnd() {
        return fSetAtRemoteEnd;
    }


    /**
     * Method to return as a String (for debug).
     */
    public String toString() {
        StringBuilder tmp = new StringBuilder();
        tmp.append(fProperty);
        tmp.append(" ");
        tmp.append(fValue);
        tmp.append(" ");
        tmp.append(fSetAtRemoteEnd);
        return tmp.toString();
    }
}
