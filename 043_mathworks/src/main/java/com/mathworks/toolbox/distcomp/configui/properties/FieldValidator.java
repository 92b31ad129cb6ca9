/*
 * Checks a value and reports the result through an observer callback.
 */
package com.mathworks.toolbox.distcomp.configui.properties;

public interface FieldValidator {

	public interface ValidationObserver {
		public void setIsValid(final boolean isValid);
	}

	public void validate(Object value, ValidationObserver observer);

}
