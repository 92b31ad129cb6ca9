package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers;

import com.mathworks.matlab.api.explorer.ActionComponentProvider;

/**
 * Interface for child menu providers within this file explorer extension.
 */
public interface FileMenuChildMenuProvider
{
	/**
	 * Gets the provider of action components for this limited-scope menu.
	 * @return an action components provider.
	 */
	ActionComponentProvider getActionComponentProvider();
}
