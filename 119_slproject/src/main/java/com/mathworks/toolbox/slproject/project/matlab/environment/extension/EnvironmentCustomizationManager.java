/*
 * Declares how to read, write and remove the enabled flag stored for each environment
 * customization.
 */
package com.mathworks.toolbox.slproject.project.matlab.environment.extension;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.extensions.customization.EnvironmentCustomization;

public interface EnvironmentCustomizationManager {
	/**
	 * Callers treat a null result as no stored setting and fall back to the customization's
	 * default.
	 */
	Boolean isEnabled(EnvironmentCustomization customization) throws ProjectException;
	void setEnabled(EnvironmentCustomization customization, boolean isActive) throws ProjectException;  
	void clear(EnvironmentCustomization customization) throws ProjectException;
}
