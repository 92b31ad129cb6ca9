package com.mathworks.toolbox.testmeas.util;

/**
 * Wraps an error thrown by MATLAB or UDD during the setting of a property, like excessive property value.
 */
public class ErrorSettingPropertyException extends TMException {
	private String	fPropName;

	public ErrorSettingPropertyException(String propName,String msg) {
		super(msg);
		fPropName = propName;
	}
	/**
	 * Accessor for propname causing exception.
	 * @return name of property causing exception.
	 */
	public String getPropName() {
		return fPropName;
	}
	
	/**
	 * Appends a full stop only when the message lacks one, so "Value too large" becomes "Value too
	 * large." and a message that already ends in a full stop is returned unchanged.
	 */
	public String getMessage() {
		String msg = super.getMessage();
		if (msg.endsWith(".")) {
			return msg;
		} else {
			return msg + ".";
		}
	}

}
