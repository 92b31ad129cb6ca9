/*
 * Describes a customization with a key, a description, a priority, and pre and post
 * ConfigurationCommands. Its default active state may depend on the ProjectManager.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization;

import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.matlab.environment.ConfigurationCommand;

public interface EnvironmentCustomization {

    String getKey();

    String getDescription();
    
    boolean isActiveByDefault(ProjectManager projectManager);

    int getPriority();

    ConfigurationCommand getPreAction();

    ConfigurationCommand getPostAction();
}
