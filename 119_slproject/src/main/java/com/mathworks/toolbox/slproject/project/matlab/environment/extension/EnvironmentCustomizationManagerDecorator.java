/*
 * Passes each call, with its result or exception, straight to the wrapped manager given at
 * construction, adding no behaviour of its own.
 */
package com.mathworks.toolbox.slproject.project.matlab.environment.extension;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.extensions.customization.EnvironmentCustomization;

public class EnvironmentCustomizationManagerDecorator implements EnvironmentCustomizationManager {

	/**
	 * The wrapped manager that receives every call; it cannot change after construction.
	 */
	private final EnvironmentCustomizationManager fDelegete;

	public EnvironmentCustomizationManagerDecorator(
			final EnvironmentCustomizationManager delegete) {
		super();
		fDelegete = delegete;
	}

	@Override
	public Boolean isEnabled(EnvironmentCustomization customization)
			throws ProjectException {
		return fDelegete.isEnabled(customization);
	}

	@Override
	public void setEnabled(EnvironmentCustomization customization,
			boolean isActive) throws ProjectException {
		fDelegete.setEnabled(customization, isActive);
	}

	@Override
	public void clear(EnvironmentCustomization customization) throws ProjectException {
		fDelegete.clear(customization);
	}
	
}
