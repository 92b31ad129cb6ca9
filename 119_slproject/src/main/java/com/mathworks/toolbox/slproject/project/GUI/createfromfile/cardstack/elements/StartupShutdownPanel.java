/*
 * Card-stack element that wraps a startup/shutdown editing panel under a fixed card name and makes
 * its edits take effect at once. create builds the editing panel, then the private constructor
 * passes it to the base class. The constructor also registers a listener on the panel's applyable
 * that applies each change as it arrives. Any ProjectException raised while applying goes to the
 * view context.
 */
package com.mathworks.toolbox.slproject.project.GUI.createfromfile.cardstack.elements;

import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.cmlinkutils.widgets.apply.Applyable;
import com.mathworks.toolbox.cmlinkutils.widgets.apply.BroadcastingApplyable;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.StartupShutdownEditingPanel;
import com.mathworks.toolbox.slproject.project.ProjectManager;

public class StartupShutdownPanel extends ComponentContainingCardStackElement<StartupShutdownEditingPanel> {
    public static final String STARTUP_SHUTDOWN_PANEL = "CreateFromFilesStartupShutdownPanel";

    private StartupShutdownPanel(StartupShutdownEditingPanel startupShutdownEditingPanel, ViewContext viewContext) {
        super(startupShutdownEditingPanel, STARTUP_SHUTDOWN_PANEL);
        // The listener is attached after super has stored the panel, and nothing in this class
        // removes it.
        addListener(startupShutdownEditingPanel, viewContext);
    }

    public static StartupShutdownPanel create(ProjectManager projectManager, ViewContext viewContext) {
        StartupShutdownEditingPanel startupShutdownEditingPanel = StartupShutdownEditingPanel.newInstance(projectManager, viewContext);

        return new StartupShutdownPanel(startupShutdownEditingPanel, viewContext);
    }

    /**
     * Add a listener to the panel's applyable that applies any pending changes as soon as they occur.
     *
     * @param selectingPanel The StartupShutdownEditingPanel whose changes are applied
     * @param viewContext    Handles any ProjectException raised while applying
     */
    private void addListener(StartupShutdownEditingPanel selectingPanel, final ViewContext viewContext) {
        final BroadcastingApplyable<ProjectException> broadcastingApplyable = selectingPanel.getApplyable();
        broadcastingApplyable.add(new Applyable.Listener() {
            @Override
            public void changed() {
                // Applying only when hasChanges is true skips notifications that leave nothing
                // pending.
                if (broadcastingApplyable.hasChanges()) {
                    try {
                        broadcastingApplyable.apply();
                    } catch (ProjectException ex) {
                        // The exception is caught and passed to the view context, so it does not
                        // escape the listener callback.
                        viewContext.handle(ex);
                    }
                }
            }
        });
    }
}
