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

/**
 * Class provides helper functions for classes which need to adapt 
 * a UDDDevice to a fixed Java Class.
 */
 public abstract class TMUDDAdaptor {
 	
 	/** UDDObject which is being wrapped */
    private UDDObject fUDDObj;
    
    /** MATLAB Resource reference */
    private static final ResourceBundle sResource;
    static {
    	// Holds the over-maximum and below-minimum message patterns used by the setters. It is
    	// loaded once when the class is initialized.
    	sResource = java.util.ResourceBundle.getBundle(
			"com.mathworks.toolbox.testmeas.util.resource.RES_TMUTIL");
    }
	
    /**
     * Accessor for the UDDObject being wrapped
     * @return The wrapped UDDObject, never null
     * @exception TMUDDObjectDeletedException Thrown if your underlying UDD Object was previously deleted
     */
    public synchronized UDDObject getUDDObject() throws  TMUDDObjectDeletedException {
    	// A null reference means a delete has been started. finished() restores it when a delete
    	// fails.
    	if (fUDDObj == null ) {
			throw new TMUDDObjectDeletedException();
		}
    return fUDDObj;
    } 
    
    /** Constructor */
    protected TMUDDAdaptor(UDDObject uddObj) {
    	// uddObj is not checked. Passing null makes the adaptor look deleted from the start.
    	fUDDObj = uddObj;
    }
	
	/** 
	 * Helper function for getting the value of a MATLAB property which is defined
	 * as a double
	 *  
	 * @param name String name of property 
	 * @return double value of property
	 * @exception TMUDDObjectDeletedException Thrown if your underlying UDD Object was previously deleted
	 * 
	 */
	protected double getDoubleProperty(String name) throws TMUDDObjectDeletedException{
		// The property must come back as a Double, or the cast fails.
		return ((Double)getUDDObject().getPropertyValue(name)).doubleValue();
	}
	
	/**
	 * Helper function for setting the value of a MATLAB property which is defined 
     * to be of class double.
     * <br> You should always first validate value before using this
     * setter or protect against exceptions
	 * 
	 * @param name String name of MATLAB property
	 * @param value double value to set
	 * @exception ErrorSettingPropertyException Thrown if the setting of your property value is 
	 *                                          rejected by MATLAB
	 */
	protected void setDoubleProperty(String name, double value) throws ErrorSettingPropertyException {
		//Using e.getMessage(), compare to the message from code to determine if the error
		//was due to the maximum or minimum value.
		Double d = new Double(value);
		// MATLAB range errors are recognized by their text. A message that starts with the
		// property name and contains "maximum" or "minimum" is replaced by the localized message,
		// with the name as {0}.
		try{
			getUDDObject().setPropertyValue(name,d);
		} catch( TMUDDObjectDeletedException e){
			// A deleted object is reported through an assertion rather than thrown to the caller.
			Assert._assert(false,"Attempt to set property on object after attempt to delete.");
		} catch(RuntimeException e){
			// matches() must match the whole message and the dot does not cross line breaks, so a
			// multi-line message goes to the generic branch. The name is also read as a regular
			// expression.
			if (e.getMessage().matches(name + ".*maximum.*")){
				Object [] args = {name};
				throw new ErrorSettingPropertyException(name,MessageFormat.format(sResource.getString("TMUDDAdaptor.OverMaxError"), args));
			} else if (e.getMessage().matches(name + ".*minimum.*")) {
				Object [] args = {name};
				throw new ErrorSettingPropertyException(name,MessageFormat.format(sResource.getString("TMUDDAdaptor.BelowMinError"), args));
			} else {
			  throw new ErrorSettingPropertyException(name,e.getMessage());
			}
		}		
	}
	
	/** 
	 * Helper function for getting the value of a MATLAB property which is defined
	 * as a double or array of doubles
	 *  
	 * @param name String name of property 
	 * @return double array of property values, if a scalar then double array
	 *                   with one value will be returned.
	 * @exception TMUDDObjectDeletedException Thrown if your underlying UDD Object was previously deleted
	 * 
	 */
	protected double[] getDoubleArrayProperty(String name) throws TMUDDObjectDeletedException {
		// No conversion is done, so the value must already be a double[].
		return ((double[])getUDDObject().getPropertyValue(name));
	}
	
	/**
	 * Helper function for setting the value of a MATLAB property which is defined 
     * to be of class double or of class array of double.
     * <br> You should always first validate value before using this
     * setter or protect against exceptions
	 * 
	 * @param name String name of MATLAB property
	 * @param values double array value to set. If a one-element double array it will either be
	 *               used as an array or a scalar depending on the type of property accessed.
	 * @exception ErrorSettingPropertyException Thrown if the setting of your property value is 
	 *                                          rejected by MATLAB
	 */
	protected void setDoubleArrayProperty(String name, double[] values) throws ErrorSettingPropertyException {
		try{
			// Range errors are not translated here, and MATLAB's own text is passed through.
			getUDDObject().setPropertyValue(name,values);
		} catch( TMUDDObjectDeletedException e){
			Assert._assert(false,"Attempt to set property on object after attempt to delete.");
		} catch(RuntimeException e){
			throw new ErrorSettingPropertyException(name,e.getMessage());
		}		
	}
	
	/** 
	 * Helper function for getting the value of a MATLAB property which is defined
	 * as of class integer.
	 *  
	 * @param name String name of property 
	 * @return integer value of property
	 * @exception TMUDDObjectDeletedException Thrown if your underlying UDD Object was previously deleted
	 * 
	 */
	protected int getIntegerProperty(String name) throws TMUDDObjectDeletedException{
		// Properties of integer class come back as java.lang.Integer.
		return ((java.lang.Integer)getUDDObject().getPropertyValue(name)).intValue();
	}
	
	/**
	 * Helper function for setting the value of a MATLAB property which is defined 
     * to be of class integer.<br> You should always first validate value before 
     * using this setter or protect against exceptions.
	 * 
	 * @param name String name of MATLAB property
	 * @param value integer value to set
	 * @exception ErrorSettingPropertyException Thrown if the setting of your property value is 
	 *                                          rejected by MATLAB
	 */
	protected void setIntegerProperty(String name, int value) throws ErrorSettingPropertyException {
		//Using e.getMessage(), compare to the message from code to determine if the error
		//was due to the maximum or minimum value.
		java.lang.Integer integer = new java.lang.Integer(value);
		try{
			getUDDObject().setPropertyValue(name,integer);
		} catch( TMUDDObjectDeletedException e){
			Assert._assert(false,"Attempt to set property on object after attempt to delete.");
		} catch(RuntimeException e){
			// Uses the same range-message matching as setDoubleProperty.
			if (e.getMessage().matches(name + ".*maximum.*")){
				Object [] args = {name};
				throw new ErrorSettingPropertyException(name,MessageFormat.format(sResource.getString("TMUDDAdaptor.OverMaxError"), args));
			} else if (e.getMessage().matches(name + ".*minimum.*")) {
				Object [] args = {name};
				throw new ErrorSettingPropertyException(name,MessageFormat.format(sResource.getString("TMUDDAdaptor.BelowMinError"), args));
			} else {
			  throw new ErrorSettingPropertyException(name,e.getMessage());
			}
		}		
	}    
	/** 
	 * Helper function for getting the value of a MATLAB property which is defined
	 * as a String.
	 *  
	 * @param name String name of property 
	 * @return String value of property
	 * @exception TMUDDObjectDeletedException Thrown if your underlying UDD Object was previously deleted
	 * 
	 */    
	protected String getStringProperty(String name) throws TMUDDObjectDeletedException {
		return ((String)getUDDObject().getPropertyValue(name));
	}
	/**
	 * Helper function for setting the value of a MATLAB property which is defined 
     * to be of class String.
     * <br> You should always first validate value before using this
     * setter or protect against exceptions
	 * 
	 * @param name String name of MATLAB property
	 * @param value String value to set. 
	 * @exception ErrorSettingPropertyException Thrown if the setting of your property value is 
	 *                                          rejected by MATLAB.
	 */
	 protected void setStringProperty(String name, String value) throws ErrorSettingPropertyException {
		try{
			getUDDObject().setPropertyValue(name,value);
		} catch( TMUDDObjectDeletedException e){
			Assert._assert(false,"Attempt to set property on object after attempt to delete.");
		} catch(RuntimeException e){
			throw new ErrorSettingPropertyException(name,e.getMessage());
		}		
	} 
	
	/** 
	 * Helper function for getting the value of a MATLAB property which is defined
	 * as an enumerated type.
	 *  
	 * @param name String name of property 
	 * @return int indexed value of the enumeration
	 * @exception TMUDDObjectDeletedException Thrown if your underlying UDD Object was previously deleted
	 */
	 protected int getEnumeratedProperty(String name) throws TMUDDObjectDeletedException{
		// An enumeration is read as its integer code. getEnumeratedPropertyAsString maps the code
		// back to its name.
		return ((java.lang.Integer)getUDDObject().getPropertyValue(name)).intValue();
	 }
	 
	protected String getEnumeratedPropertyAsString(String name) throws TMUDDObjectDeletedException{
		int value = getEnumeratedProperty(name);
		//Iterate through bean descriptors to find correct enumeration array
		//then find the correct string value assigned to the integer returned by
		//the call to enumerated_property
		PropertyDescriptor descriptor[];
		try{
			// Introspecting the wrapped object's class exposes each enumerated property's tags as
			// the EnumTags attribute, an array of EnumPair.
			descriptor =	Introspector.getBeanInfo(getUDDObject().getClass()).getPropertyDescriptors();				
		} catch(IntrospectionException e){
			Assert._assert(false,e.getMessage());
            return("");
		}
		for (int i = 0; i < descriptor.length; i++) {               
  			// Property names are compared case-sensitively here.
  			if (descriptor[i].getName().equals(name)) {
  				EnumPair enumerations[] = (EnumPair[])descriptor[i].getValue("EnumTags");
  				for (int j = 0; j < enumerations.length; j++) {
  					// The first tag whose code equals the value wins.
  					if (enumerations[j].getValue() == value) {
  						return enumerations[j].getName();
  					}
  				}
				// An empty string is returned when the code has no tag or the property is not
				// found.
				Assert._assert(false,"Enumeration" + name + "does not have value " + String.valueOf(value) + ".");
				return "";
  			}
		}
		Assert._assert(false,"Property" + name + "is not an enumeration.");
		return "";
    	}
    
	/**
	 * Helper function for setting the value of a MATLAB property which is defined 
     * as an enumerated type, by the name of the enumeration value.<br> You should always 
     * first validate value before using this setter or protect 
     * against exceptions
	 * 
	 * @param name String name of MATLAB property
	 * @param strValue String value to set enumerated value to. 
	 * @exception ErrorSettingPropertyException Thrown if the setting of your property value is 
	 *                                          rejected by MATLAB.
	 */
	 protected void setEnumeratedProperty(String name, String strValue)  throws ErrorSettingPropertyException{
		PropertyDescriptor descriptor[];
		try{
			// The tag is looked up case-insensitively, so "auto" and "Auto" pick the same code,
			// and the property is then set through the int overload.
			descriptor =	Introspector.getBeanInfo(getUDDObject().getClass()).getPropertyDescriptors();				

			for (int i = 0; i < descriptor.length; i++) {               
	  			if (descriptor[i].getName().equals(name)) {
	  				EnumPair enumerations[] = (EnumPair[])descriptor[i].getValue("EnumTags");
	  				for (int j = 0; j < enumerations.length; j++) {
	  					if (enumerations[j].getName().equalsIgnoreCase(strValue)) {
	  						// Errors from the int overload arrive as ErrorSettingPropertyException
	  						// and pass straight out.
	  						setEnumeratedProperty(name, enumerations[j].getValue());
							return;
	  					}
	  				}
					Assert._assert(false,"Enumeration '" + name + "' does not have value '" + strValue + "'.");
					return;
	  			}
			}
			Assert._assert(false,"Property" + name + "is not an enumeration.");
			return;
		} catch(TMUDDObjectDeletedException e1){
			Assert._assert(false,"Attempt to set property on object after attempt to delete.");
		} catch(IntrospectionException e2){
			Assert._assert(false, e2.getMessage());
			return;
		} catch(RuntimeException e3){
			// Any other runtime failure, including MATLAB rejecting the value, is wrapped with the
			// property name.
			throw new ErrorSettingPropertyException(name,e3.getMessage());
		}
	 }
	/**
	 * This function sets an enumerated property by its numerical code.
	 * @param name String enumerated property name.
	 * @param value primitive type integer enumerated value
	 * @exception ErrorSettingPropertyException Thrown when the specified value cannot be
	 * applied
	 */
	protected void setEnumeratedProperty(String name,int value) throws ErrorSettingPropertyException{
		Integer valInt = new Integer(value);
		try {
			getUDDObject().setPropertyValue(name,(Object)valInt);
		} catch (TMUDDObjectDeletedException e1) {
			Assert._assert(false,"Attempt to set property on object after attempt to delete.");
		} catch (RuntimeException e2) {
			throw new ErrorSettingPropertyException(name,e2.getMessage());
		}
	}	
 	    /** 
      * This method destroys a MATLAB object which is deriving from a UDDObject,
      * asynchronously and without notifying anyone of the result.
      */
     public synchronized void deleteUnderlyingObject() {    
       // No observer is passed, so the outcome is never reported.
       deleteUnderlyingObject(null);
     }
     
     /** 
      * This method destroys a MATLAB object which is deriving from a UDDObject. 
      * The delete is run asynchronously on a worker; the adaptor drops its
      * reference immediately and restores it if the delete fails.
      * 
      * @param completionObserver notified of the outcome of the delete, may be null
      */
     public synchronized void deleteUnderlyingObject(final IDeletionListener completionObserver) {    
     	final MatlabWorker worker = new MatlabWorker() {
			IDeletionListener aCompletionObserver = completionObserver;
			// This is captured while the worker is built, before fUDDObj is cleared below, so the
			// worker deletes the object held at the time of the call.
			UDDObject tobedeleted = fUDDObj;
			Object fResult;

			public void construct() {
				try {
					// A null fResult marks success and an error message marks failure. finished()
					// reads fResult.
					MatlabMCR.mtFeval("delete", new Object[] {tobedeleted}, 0);
					fResult = null;
				} catch (Exception e) {
					fResult = e.getMessage();
				}
				return;
			}

			/**
			 * Report the outcome of the delete to the observer.
			 */
			public void finished() {
				super.finished();
				if (((String)fResult) != null) {
					// The reference is restored whenever the delete fails, with or without an observer.
					synchronized (TMUDDAdaptor.this) {
						fUDDObj = tobedeleted;
					}
				}
				if (aCompletionObserver != null) {
					if (((String)fResult) == null) {
						aCompletionObserver.deleteSuccessful();
					}
					else {
						aCompletionObserver.deleteFailed((String)fResult);
					}
				}
				return;
			}
		};

		/*
		 * Start our delete worker thread.
		 */
		fUDDObj = null;
		worker.start();
     }

}
