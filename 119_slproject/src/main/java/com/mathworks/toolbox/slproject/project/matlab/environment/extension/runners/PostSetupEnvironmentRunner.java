/*
 * Supplies each customization's post-action as the command this runner executes; selectCommand is
 * its only change to the base runner.
 */
package com.mathworks.toolbox.slproject.project.matlab.environment.extension.runners;

import com.mathworks.toolbox.slproject.project.extensions.customization.EnvironmentCustomization;
import com.mathworks.toolbox.slproject.project.matlab.environment.ConfigurationCommand;

public class PostSetupEnvironmentRunner extends CustomizedEnvironmentRunner {
	@Override
	protected ConfigurationCommand selectCommand(EnvironmentCustomization customization) {
		return customization.getPostAction();
	}
}
