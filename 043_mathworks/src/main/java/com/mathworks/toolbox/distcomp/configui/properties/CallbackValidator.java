package com.mathworks.toolbox.distcomp.configui.properties;

import com.mathworks.jmi.MatlabException;
import com.mathworks.jmi.MatlabWorker;

import java.awt.EventQueue;

/**
 * Validation of non-blank strings runs in MATLAB, so the observer is told after validate returns.
 */
public class CallbackValidator implements FieldValidator {

	/**
	 * Check that the given object is a string that is either blank or that matlab evaluates into a callback.
	 */
	public void validate(final Object value, final ValidationObserver observer) {

		assert EventQueue.isDispatchThread() : "Must be on dispatch thread";
		if (value != null && value instanceof String) {
			
			final String strValue = (String) value;
			// Blank or whitespace-only strings are valid without asking MATLAB.
			if (strValue.trim().length() == 0) {
				observer.setIsValid(true);
			} else {
				MatlabWorker j = new MatlabWorker() {
                	// No outputs are requested; any MatlabException from the conversion means
                	// invalid.
                	public Object runOnMatlabThread() throws Exception {
                		try {
                			//Make sure the string converts into a callback
                			feval("distcomp.typechecker.string2callback",
                					new Object[] { strValue }, 0, false);
                			//Is valid
                			return Boolean.TRUE;
                		} catch (MatlabException e) {
                			//Is not valid
                			return Boolean.FALSE;
                		}
                	}

                	// Runs on the dispatch thread, so the observer is always updated there.
                	public void runOnAWTEventDispatchThread(Object result) {
                		Boolean valid = (Boolean) result;
                		observer.setIsValid(valid.booleanValue());
                	}
                };
                j.start();
			}
		} else {
			// Null and non-string values are reported invalid at once.
			observer.setIsValid(false);
		}

	}

}
