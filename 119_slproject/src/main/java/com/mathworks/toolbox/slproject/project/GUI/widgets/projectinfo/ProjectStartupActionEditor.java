/*
 * Keeps a "cd to project root at startup" check box in step with the startup-folder flag of the
 * project configuration, and exposes the user's pending change as an Applyable. newInstance builds
 * the editor, then on the project executor registers a project listener and reads the current
 * flag. Configuration and metadata events re-read the flag afterwards. fKnownValue holds the value
 * last read from the configuration and fUserValue the box's current choice; they differ only after
 * a user click, and that difference is what hasChanges reports. dispose removes the listener.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.projectinfo;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.toolbox.cmlinkutils.widgets.apply.Applyable;
import com.mathworks.toolbox.cmlinkutils.widgets.apply.BroadcastingApplyable;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.configuration.ProjectConfiguration;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Wrap up the logic behind the check box for whether to cd on loading.
 *
 */
public class ProjectStartupActionEditor implements DisposableComponent {
    private final JCheckBox fCheckBox;
    private final ProjectManager fProjectManager;
    private final ProjectEventsListener fProjectReponseListener;
    private final ApplyableCheckBox fApplyable;

    /**
     * Both flags are written from the project executor, from project listener callbacks and from
     * the check box's action listener, hence volatile; both start false until the first read of
     * the configuration.
     */
    private volatile boolean fKnownValue = false;
    private volatile boolean fUserValue = false;

    /**
     * Private so callers go through newInstance, which registers the listener and loads the
     * initial value that this constructor does not.
     */
    private ProjectStartupActionEditor(ProjectManager projectManager) {
        fProjectManager = projectManager;
        fCheckBox = new MJCheckBox(SlProjectResources.getString("ui.startupAction.cdToProjectRoot"));
        fCheckBox.setName("projectInfo.projectRoot.cdAtStartup");

        fProjectReponseListener = new ProjectChangeReposnse();
        fApplyable = new ApplyableCheckBox();

        setUpUserResponseListeners();
    }

    private class ApplyableCheckBox extends BroadcastingApplyable<ProjectException> {

        @Override    // Implement Applyable
        public boolean hasChanges() {
            // True only between a user click and the next reload, because updateCheckBoxStatus
            // always sets both flags to the same value.
            return fKnownValue != fUserValue;
        }

        @Override    // Implement Applyable
        public void apply() throws ProjectException {
            // Read-modify-write of the whole configuration: only the startup-folder flag is
            // changed before it is stored back.
            try {
                final ProjectConfiguration projectConfiguration = fProjectManager.getProjectConfiguration();
                projectConfiguration.setStartupFolder(fUserValue);
                fProjectManager.setProjectConfiguration(projectConfiguration);
            } catch (ProjectException e) {
                // The failure is reported against the check box here rather than propagated, then
                // the box is reloaded, which drops the user's choice and makes hasChanges false
                // again.
                ProjectExceptionHandler.handle(e, getComponent());
                updateCheckBoxStatus();
            }
        }

        @Override
        public void broadcastChange() {
            super.broadcastChange();
        }

    }

    private void setUpUserResponseListeners() {
        fCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Record the new selection first so that listeners told of the change see the
                // updated hasChanges result.
                fUserValue = fCheckBox.isSelected();
                fApplyable.broadcastChange();
            }
        });
    }

    Applyable<ProjectException> getUserEdits() {
        return fApplyable;
    }

    @Override
    public void dispose() {
        fProjectManager.removeListener(fProjectReponseListener);
    }

    public static ProjectStartupActionEditor newInstance(final ProjectManager projectManager) {
        final ProjectStartupActionEditor projectStartupActionEditor = new ProjectStartupActionEditor(projectManager);

        // Listener registration and the first read run on the project executor, not the caller's
        // thread; until that task runs the box shows unchecked.
        ProjectExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                projectManager.addListener(projectStartupActionEditor.fProjectReponseListener);
                projectStartupActionEditor.updateCheckBoxStatus();
            }
        });

        return projectStartupActionEditor;
    }

    private class ProjectChangeReposnse extends AbstractProjectEventsListener {
        @Override
        public void configurationChanged(ProjectConfiguration newConfig) {
            // Uses the configuration delivered with the event; a metadata change instead polls the
            // manager for a fresh one.
            updateCheckBoxStatus(newConfig);
        }

        @Override
        public void metadataChanged() {
            updateCheckBoxStatus();
        }
    }


    /**
     * Poll for the current project configuration, then update the state of the check box.
     */
    private void updateCheckBoxStatus() {
        try {
            updateCheckBoxStatus(fProjectManager.getProjectConfiguration());
        } catch (ProjectException e) {
            ProjectExceptionHandler.handle(e, getComponent());
        }
    }


    /**
     *
     * @param configuration A (recent) project configuration containing the cd@startup flag info.
     */
    private void updateCheckBoxStatus(final ProjectConfiguration configuration) {
        final boolean cdAtStartup = configuration.startInProjectRoot();
        // Setting both flags to the read value discards any pending user edit, so a reload always
        // leaves hasChanges false.
        fKnownValue = cdAtStartup;
        fUserValue = cdAtStartup;
        // The check box is only touched on the Swing event thread, and the change is broadcast
        // after it is set so listeners see the box and hasChanges agree.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                fCheckBox.setSelected(cdAtStartup);
                fApplyable.broadcastChange();
            }
        });
    }

    @Override
    public JComponent getComponent() {
        return fCheckBox;
    }

}
