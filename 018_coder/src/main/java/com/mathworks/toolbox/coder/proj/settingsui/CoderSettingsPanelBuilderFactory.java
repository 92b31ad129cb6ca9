/*
 * Builds the coder settings panel builder as a chain of three layers, each forwarding to the next:
 * dependency shifting, then batching, then the default builder.
 */
package com.mathworks.toolbox.coder.proj.settingsui;

import com.mathworks.project.api.ProjectComponent;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.settingsui.DefaultSettingsPanelBuilder;
import com.mathworks.project.impl.settingsui.SettingsPanelBuilder;
import com.mathworks.project.impl.settingsui.SettingsPanelBuilderFactory;
import com.mathworks.util.ParameterRunnable;

public final class CoderSettingsPanelBuilderFactory implements SettingsPanelBuilderFactory
{
    /**
     * {@inheritDoc}
     */
    public SettingsPanelBuilder createSettingsPanelBuilder(final Project project, final boolean scroll, final ParameterRunnable<ProjectComponent> registry)
    {
        // Because the outer layer adds dependent settings as raw components, the batching layer
        // flushes on them and never batches them.
        return new DependencyShiftingSettingsPanelBuilder(project.getConfiguration(), new BatchingSettingsPanelBuilder(new DefaultSettingsPanelBuilder(scroll), new DefaultBatchComponentFilter(project), registry));
    }
}
