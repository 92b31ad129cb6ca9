/*
 * Supplies one ConfigurationCommand, the same type EnvironmentCustomization uses for its pre and
 * post actions.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization;

import com.mathworks.toolbox.slproject.project.matlab.environment.ConfigurationCommand;

public interface InitializationCommandProvider {
    ConfigurationCommand provide();
}
