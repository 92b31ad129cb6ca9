/*
 * Declares the hook that receives a flushed batch of settings for a category and adds them to the
 * given builder, using the registry where needed.
 */
package com.mathworks.toolbox.coder.proj.settingsui;

import com.mathworks.project.api.ProjectComponent;
import com.mathworks.project.impl.settingsui.SettingComponentDefinition;
import com.mathworks.project.impl.settingsui.SettingsPanelBuilder;
import com.mathworks.util.ParameterRunnable;

import java.util.List;

public interface BatchComponentFilter
{
    void filter(String category, SettingsPanelBuilder builder, ParameterRunnable<ProjectComponent> registry, List<SettingComponentDefinition> batch);
}
