/*
 * Keeps the shared pre-setup and post-setup environment runners in step with the project store's
 * refresh cycle. Both runners come from the singleton runner set, so every instance of this
 * listener drives the same two runners. refreshStarting clears both runners' commands. added and
 * removed then give both runners the project managers of the affected projects. refreshStarted
 * runs the pre-setup runner, and refreshCompleted runs the post-setup runner. isHighPriority
 * reports true.
 */
package com.mathworks.toolbox.slproject.project.matlab.environment;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.controlset.store.AbstractProjectStoreListener;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.matlab.environment.extension.runners.CustomizedEnvironmentRunner;
import com.mathworks.toolbox.slproject.project.matlab.environment.extension.runners.SingletonEnvironmentRunnerSet;

import java.util.Collection;

/**
 * Project store listener which manages loading and unloading of the 
 * UI environment configurations runners (pre-setup and post-setup).
 *
 * Note: setup hooks MUST be treated as a global singleton.
 */
public class EnvironmentManagingProjectStoreListener extends AbstractProjectStoreListener {
    private final CustomizedEnvironmentRunner fPreSetupEnvironmentRunner;
    private final CustomizedEnvironmentRunner fPostSetupEnvironmentRunner;
    
    public EnvironmentManagingProjectStoreListener() {
        // The runners are fetched once, at construction, from the global set, so that this
        // listener shares them with any other user of that set.
        final SingletonEnvironmentRunnerSet runners = SingletonEnvironmentRunnerSet.getInstance();
        fPreSetupEnvironmentRunner = runners.getPreSetupEnvironmentRunner();
        fPostSetupEnvironmentRunner = runners.getPostSetupEnvironementRunner();
    }

    @Override
    public void refreshStarting() {
        // Both runners are cleared at the start of each refresh, so that commands set during an
        // earlier refresh are not carried into this one's runs.
        fPreSetupEnvironmentRunner.clearCommands();
        fPostSetupEnvironmentRunner.clearCommands();
    }
    
    /**
     * {@inheritDoc}
     * <p>
     * This implementation passes the project managers of the given projects to both runners as commands.
     */
    @Override
    public void added(Collection<LoadedProject> projects) {
        // The same converted collection is passed to both runners, so each one receives the same
        // project managers.
        final Collection<ProjectManager> projectManagers = convert(projects);
        fPreSetupEnvironmentRunner.setCommands(projectManagers);
        fPostSetupEnvironmentRunner.setCommands(projectManagers); 
    }

    private static Collection<ProjectManager> convert(Collection<LoadedProject> projects) {
        return ListTransformer.transform(projects, new SafeTransformer<LoadedProject, ProjectManager>() {
            @Override
            public ProjectManager transform(LoadedProject source) {
                final ProjectControlSet controlSet = source.getProjectControlSet();
                // A loaded project with no control set maps to null here rather than causing an
                // exception.
                return (controlSet == null) ? null : controlSet.getProjectManager();
            }
        });
    }
    
    /**
     * {@inheritDoc}
     * <p>
     * This implementation passes the project managers of the given projects to both runners as commands.
     */
    @Override
    public void removed(Collection<LoadedProject> projects) {
        final Collection<ProjectManager> projectManagers = convert(projects);
        fPreSetupEnvironmentRunner.setCommands(projectManagers);
        fPostSetupEnvironmentRunner.setCommands(projectManagers); 
    }
    
    @Override
    public void refreshStarted() {
        // The pre-setup runner runs when the refresh has started, using whatever commands added or
        // removed set after refreshStarting cleared them.
        fPreSetupEnvironmentRunner.run();
    }
    
    @Override
    public void refreshCompleted() {
        // The post-setup runner runs only once the refresh completes, after the pre-setup runner
        // was started in refreshStarted.
        fPostSetupEnvironmentRunner.run();
    }
    
    @Override
    public boolean isHighPriority() {
        return true;
    }
}
