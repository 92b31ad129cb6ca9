/*
 * Wraps a UDD object and gives subclasses typed get and set helpers that cast the values read from
 * it and turn failed writes into ErrorSettingPropertyException. Every access goes through
 * getUDDObject, which throws TMUDDObjectDeletedException once the single shared reference fUDDObj
 * has been cleared; setters report that case through Assert instead of propagating it. Enumerated
 * properties are mapped between integer codes and names through the "EnumTags" pairs on the
 * object's bean property descriptor. Deletion clears the reference at once, runs the MATLAB delete
 * on a MatlabWorker, and puts the reference back if that delete recorded an error message, then
 * tells an optional listener the outcome.
 */
package com.mathworks.toolbox.testmeas.util;

import com.mathworks.beans.EnumPair;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.util.Assert;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.text.MessageFormat;
import java.util.ResourceBundle;

public abstract class TMUDDAdaptor {
    
    /**
     * This is the resource bundle which carries error message strings.
     */
    private static final ResourceBundle sResource = ResourceBundle.getBundle(
        "com.mathworks.toolbox.testmeas.util.resource.RES_TMUTIL");

    /**
     * The associated uddobject.
     */
    private UDDObject fUDDObj;

    /**
     * 'gets' the UDDObject associated with this adaptor.
     * @return The UDDObject associated with this adaptor.  
     */
    synchronized public UDDObject getUDDObject() throws TMUDDObjectDeletedException {
        // A null reference means a deletion is in progress or done. The method is synchronized on
        // the same monitor as deleteUnderlyingObject and the restore in its worker, so callers see
        // the cleared or restored value.
        if (this.fUDDObj == null) {
            throw new TMUDDObjectDeletedException();
        }
        return this.fUDDObj;
    }
  
    /**
     * Constructor, takes the udd object associated with the adaptor.
     */
    protected TMUDDAdaptor(UDDObject uddobj) {
        this.fUDDObj = uddobj;
    }

    protected double getDoubleProperty(String prop) throws TMUDDObjectDeletedException {
        // The cast assumes the property currently holds a Double; any other value type fails with
        // ClassCastException.
        return ((Double)getUDDObject().getPropertyValue(prop)).doubleValue();
    }
    
    protected void setDoubleProperty(String prop, double newval) throws ErrorSettingPropertyException {
        Double val = new Double(newval);
        try {
            getUDDObject().setPropertyValue(prop, val);
        } catch (TMUDDObjectDeletedException e) {
            // Setters do not pass the deleted-object exception on; after deletion the write is
            // skipped and only the assertion reports it.
            Assert._assert(false, "Attempt to set property on " + 
                    "object after attempt to delete.");
        } catch (java.lang.RuntimeException e) {
            // The pattern is built from the property name and must match the whole message, so the
            // message has to start with it. For prop "Gain", the message "Gain exceeds maximum
            // value" matches "Gain.*maximum.*" and becomes the OverMaxError text with "Gain" as
            // argument {0}.
            if (e.getMessage().matches(prop + ".*maximum.*")) {
                Object[] args = new Object[1]; args[0] = prop;
                throw new ErrorSettingPropertyException(prop, 
                    MessageFormat.format(sResource.getString("TMUDDAdaptor.OverMaxError"), args));
            } else if (e.getMessage().matches(prop + ".*minimum.*")) {
                Object[] args = new Object[1]; args[0] = prop;
                throw new ErrorSettingPropertyException(prop, 
                    MessageFormat.format(sResource.getString("TMUDDAdaptor.BelowMinError"), args));
            } else {
                // Any other runtime failure keeps the original message unchanged.
                throw new ErrorSettingPropertyException(prop, e.getMessage());
            }
        }
    }
    
    protected double[] getDoubleArrayProperty(String prop) throws TMUDDObjectDeletedException {
        return (double[])getUDDObject().getPropertyValue(prop);
    }
    
    protected void setDoubleArrayProperty(String prop, double[] newval) throws ErrorSettingPropertyException {
        try {
            getUDDObject().setPropertyValue(prop, newval);
        } catch (TMUDDObjectDeletedException e) {
            Assert._assert(false, "Attempt to set property on " + 
                    "object after attempt to delete.");
        } catch (java.lang.RuntimeException e) {
            // Array writes get no maximum or minimum translation; every runtime failure keeps its
            // original message.
            throw new ErrorSettingPropertyException(prop, e.getMessage());
        } 
    }
    
    protected int getIntegerProperty(String prop) throws TMUDDObjectDeletedException {
        return ((Integer)getUDDObject().getPropertyValue(prop)).intValue();
    }
    
    protected void setIntegerProperty(String prop, int newval) throws ErrorSettingPropertyException {
        Integer val = new Integer(newval);
        try {
            getUDDObject().setPropertyValue(prop, val);
        } catch (TMUDDObjectDeletedException e) {
            Assert._assert(false, "Attempt to set property on " + 
                    "object after attempt to delete.");
        } catch (java.lang.RuntimeException e) {
            // Same maximum and minimum message translation as setDoubleProperty, applied to
            // integer values.
            if (e.getMessage().matches(prop + ".*maximum.*")) {
                Object[] args = new Object[1]; args[0] = prop;
                throw new ErrorSettingPropertyException(prop, 
                        MessageFormat.format(sResource.getString("TMUDDAdaptor.OverMaxError"), args));
            } else if (e.getMessage().matches(prop + ".*minimum.*")) {
                Object[] args = new Object[1]; args[0] = prop;
                throw new ErrorSettingPropertyException(prop, 
                        MessageFormat.format(sResource.getString("TMUDDAdaptor.BelowMinError"), args));
            } else {
                throw new ErrorSettingPropertyException(prop, e.getMessage());
            }
        }
    }
    
    protected String getStringProperty(String prop) throws TMUDDObjectDeletedException {
        return (String)getUDDObject().getPropertyValue(prop);
    }
    
    protected void setStringProperty(String prop, String newval) throws ErrorSettingPropertyException {
        try {
            getUDDObject().setPropertyValue(prop, newval);
        } catch (TMUDDObjectDeletedException e) {
            Assert._assert(false, "Attempt to set property on " + 
                    "object after attempt to delete.");
        } catch (java.lang.RuntimeException e) {
            throw new ErrorSettingPropertyException(prop, e.getMessage());
        }
    }
    
    protected int getEnumeratedProperty(String prop) throws TMUDDObjectDeletedException{
        // Enumerated values are read as their Integer code; getEnumeratedPropertyAsString maps the
        // code to a name.
        return ((Integer)getUDDObject().getPropertyValue(prop)).intValue();
    }
    
    protected String getEnumeratedPropertyAsString(String prop) throws TMUDDObjectDeletedException{
        int integerValue = getEnumeratedProperty(prop);
        
        PropertyDescriptor[] props;
        
        try {
            // The descriptors come from the runtime class of the wrapped object, so the
            // enumeration tags are those that class publishes.
            props = Introspector.getBeanInfo(getUDDObject().getClass()).getPropertyDescriptors();
        } catch (IntrospectionException e) {
            Assert._assert(false, e.getMessage());
            // On introspection failure the method asserts and falls back to the empty string.
            return "";
        }
        
        for (int i=0; i<props.length; i++) {
            if (props[i].getName().equals(prop)) {
                // The "EnumTags" descriptor value holds the name and code pairs of the
                // enumeration.
                EnumPair[] pairs = (EnumPair[]) props[i].getValue("EnumTags");

                for (int j=0; j<pairs.length; j++) {
                    // The first pair whose code equals the stored value wins. With pairs ("Off",
                    // 0) and ("On", 1) and a stored 1, this returns "On".
                    if (pairs[j].getValue() == integerValue) {
                        return pairs[j].getName();
                    }
                }
                Assert._assert(false, "Enumeration" + prop + 
                        "does not have value " + String.valueOf(integerValue) + ".");

                return "";
            }
        }
        
        // Reached only when no descriptor has the requested name.
        Assert._assert(false, "Property" + prop + "is not an enumeration.");
        return "";
    }
    
    protected void setEnumeratedProperty(String prop, String newval) throws ErrorSettingPropertyException {
        try {
            PropertyDescriptor[] props = Introspector.getBeanInfo(getUDDObject().getClass()).getPropertyDescriptors();
            
            for (int i=0; i<props.length; i++) {
                if (props[i].getName().equals(prop)) {
                    EnumPair[] pairs = (EnumPair[]) props[i].getValue("EnumTags");
                                    
                    for (int j=0; j<pairs.length; j++) {
                        // Names are compared ignoring case, so "on" selects the pair ("On", 1) and
                        // the code 1 is written.
                        if (pairs[j].getName().equalsIgnoreCase(newval)) {
                            // Writing goes through the int overload, which does the actual
                            // setPropertyValue and its own error wrapping.
                            setEnumeratedProperty(prop, pairs[j].getValue());
                            return;
                        }
                    }
                    Assert._assert(false, "Enumeration " + "'" + prop + "'" + 
                            " does not have value " + "'" + newval + "'" + ".");
                    // An unknown name leaves the property unchanged after the assertion.
                    return;
                }
            }
            Assert._assert(false, "Property" + prop + "is not an enumeration.");
        } catch (TMUDDObjectDeletedException e) {
            Assert._assert(false, "Attempt to set property on " + 
                    "object after attempt to delete.");
        } catch (IntrospectionException e) {
            Assert._assert(false, e.getMessage());
        } catch (java.lang.RuntimeException e) {
            throw new ErrorSettingPropertyException(prop, e.getMessage());
        }
    }
    
    protected void setEnumeratedProperty(String prop, int newval) throws ErrorSettingPropertyException {
        Integer val = new Integer(newval);
        try {
            getUDDObject().setPropertyValue(prop, val);
        } catch (TMUDDObjectDeletedException e) {
            Assert._assert(false, "Attempt to set property on " + 
                    "object after attempt to delete.");
        } catch (java.lang.RuntimeException e) {
            throw new ErrorSettingPropertyException(prop, e.getMessage());
        }
    }
    
    synchronized public void deleteUnderlyingObject() {
        // A null listener makes the worker skip notification.
        this.deleteUnderlyingObject(null);
    }
    
    /**
     * Deletes the underlying object and notifies a completion observer when
     * the delete is complete
     * @param completionObserver The object to be notified when the delete is complete
     */
    synchronized public void deleteUnderlyingObject(
            final IDeletionListener completionObserver) {
        // construct runs the MATLAB delete and records the outcome; finished calls the superclass
        // first, then restores the reference on failure and notifies the listener.
        MatlabWorker m =  new MatlabWorker() {
            
            IDeletionListener aCompletionObserver = completionObserver;
            // Captures the reference before it is cleared below, so the worker still holds the
            // object it must delete.
            UDDObject tobedeleted = fUDDObj;
            Object fResult;
            
            public void construct() {
                try {
                    MatlabMCR.mtFeval("delete", new Object[]{tobedeleted}, 0);
                    // A null fResult stands for success; otherwise it holds the exception message
                    // used for restore and notification.
                    fResult = null;
                } catch (Exception e) {
                    fResult = e.getMessage();
                }
            }
            
            public void finished() {
                super.finished();
                if (fResult != null) {
                    // restore the object since the delete failed
                    synchronized (TMUDDAdaptor.this) {
                        fUDDObj = tobedeleted;
                    }
                }
                if (aCompletionObserver != null) {
                    if (fResult == null) {
                        aCompletionObserver.deleteSuccessful();
                    } else {
                        aCompletionObserver.deleteFailed((String) fResult);
                    }
                }
            }
        };
        // Cleared before the worker starts, so accessors called after this method returns throw
        // TMUDDObjectDeletedException, and setters only assert, until a failed delete restores the
        // reference.
        this.fUDDObj = null;
        m.start();
    }
}
