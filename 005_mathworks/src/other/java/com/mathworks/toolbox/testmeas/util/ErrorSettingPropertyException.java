package com.mathworks.toolbox.testmeas.util;

/**
 * Thrown when a property could not be set.
 */
public class ErrorSettingPropertyException extends TMException 
{
	private String fPropName;
	
	public ErrorSettingPropertyException(String propName ,String msg){
		super(msg);
		fPropName = propName;
	}
	
	public String getPropName()
	{
		return fPropName;
	}	
	
	/**
	 * Adds a trailing full stop only when missing, so "Bad value" and "Bad value." both come back
	 * as "Bad value.".
	 */
	public String getMessage()
	{
		String msg = super.getMessage();
		if ( msg.endsWith(".") ) return msg; //$NON-NLS-1$
		else return msg + "."; //$NON-NLS-1$
	}	
	
}
