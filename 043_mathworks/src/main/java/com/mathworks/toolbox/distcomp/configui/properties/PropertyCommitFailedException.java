package com.mathworks.toolbox.distcomp.configui.properties;

/**
 * Holder class for storing type-checker or other validation or commit
 * failures, in such a way that we know where the error was, and what
 * was the culprit for the property-commit to fail.
 */
public class PropertyCommitFailedException extends Exception {
    /** Section and property that failed during the commit */
	final ConfigSectionName fSection;
	final String fProperty;
	final String fMsg;
	
	/**
	 * All fields of this class are final, 
	 * and MatlabCommitObserver.commitFailed(section, property, msg)
	 * matches this signature, to ease the throwing
	 * exceptions and calling commitFailed given an exception.
	 * @param pConfigSection Section that failed
	 * @param pPropertyName Name of the property that failed
	 * @param pError Error proposed by the type checker/validator
	 */
	public PropertyCommitFailedException(final ConfigSectionName pConfigSection,
	  final String pPropertyName,
	  final String pError) {
	  
	  // Nothing checks the arguments, so any of the three may be null.
	  fSection = pConfigSection;
	  fProperty = pPropertyName;
	  fMsg = pError;
	}
	
	/** @return Config section in which a property failed,
	 * type-checking, validation, on commit or save.
	 */
	public ConfigSectionName getSection() {
		return fSection;
	}
	
	/** @return
	 * Get the name of the property that failed
	 * type-checking, validation, on commit or save.
	 */
	public String getProperty() {
		return fProperty;
	}
	
	/**
	 * Get the text (error dialog) summary of what happened.
	 * @return Returns a message that can be used e.g. in
	 * an error dialog.
	 */
	@Override
	public String getMessage() {
		// Returns the error passed to the constructor instead of a superclass message. It can be
		// null.
		return fMsg;
	}
}
