/*
 * Shows one job-item row that summarises a project's entry-point run, either startup or shutdown.
 * The header reads starting or stopping while the run is in progress, then started or stopped with
 * a result icon. The constructor builds the row and subscribes an inner listener to the project's
 * entry-point runner. The listener records the current run type and posts every widget change to
 * the Swing event thread with invokeLater. dispose unsubscribes the listener before disposing the
 * row, so later runner events no longer reach it.
 */
package com.mathworks.toolbox.slproject.project.GUI.projectstoreview;

import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectViewTree;
import com.mathworks.toolbox.slproject.project.GUI.widgets.jobrunner.JobItemWidget;
import com.mathworks.toolbox.slproject.project.GUI.widgets.jobrunner.JobRunnerIconSupport;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointCommand;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointResult;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.jobrunner.AbstractJobRunnerListener;
import com.mathworks.toolbox.slproject.project.jobrunner.JobRunner;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.Color;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class ShortcutRunnerSummaryWidget implements DisposableComponent {
    private static final Color HEADER_COLOR = ProjectViewTree.BACKGROUND_COLOR;

    private final JobRunner<EntryPointType, EntryPointCommand, EntryPointResult> fEntryPointRunner;
    private final ShortcutRunnerSummaryWidget.JobListener fListener;
    private final String fProjectName;
    /**
     * Volatile because initializing writes it and the title helpers read it, including from tasks
     * run later on the event thread; STARTUP is the value before the first run.
     */
    private volatile EntryPointType fCurrentType = EntryPointType.STARTUP;
    private final JobItemWidget fJobItemWidget;

    public ShortcutRunnerSummaryWidget(ProjectControlSet controlSet) {
        fProjectName = controlSet.getProjectManager().getName();

        fJobItemWidget = new JobItemWidget();
        fJobItemWidget.setAction(null);
        fJobItemWidget.setTaskIcon(SlProjectIcons.getIcon("icon.reference.absolute"));
        // Header row uses the project view tree's background colour.
        fJobItemWidget.getComponent().setBackground(HEADER_COLOR);
        fEntryPointRunner = controlSet.getEntryPointRunner();

        fListener = new ShortcutRunnerSummaryWidget.JobListener();
        fEntryPointRunner.addListener(fListener);
    }

    @Override
    public JComponent getComponent() {
        return fJobItemWidget.getComponent();
    }

    public void dispose() {
        fEntryPointRunner.removeListener(fListener);
        fJobItemWidget.dispose();
    }

    private class JobListener extends AbstractJobRunnerListener<EntryPointType, EntryPointCommand, EntryPointResult> {
        @Override
        public void initializing(EntryPointType type, Collection<EntryPointCommand> commands) {
            fCurrentType = type;
            // The title is computed here, before queuing, so it reflects the type just stored.
            final String title = getInitialHeaderTitle();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    fJobItemWidget.setDescription(title);
                }
            });
        }

        @Override
        public void running(EntryPointCommand command) {
            // Each command marks the row busy while it runs; completed clears the flag again.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    fJobItemWidget.setRunning(true);
                }
            });
        }

        @Override
        public void completed(EntryPointCommand command, EntryPointResult result) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    fJobItemWidget.setRunning(false);
                }
            });
        }

        @Override
        public void finished(final EntryPointResult result) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    JobRunnerIconSupport iconSupport = JobRunnerIconSupport.getInstance();
                    // The icon is chosen from the overall result type of the whole run.
                    fJobItemWidget.setResultIcon(iconSupport.getIconForResult(result.getResultType()));
                    fJobItemWidget.setDescription(getFinalHeaderTitle());
                }
            });
        }
    }

    /**
     * STARTUP gives the starting text; any other type gives stopping, with the project name filled
     * in.
     */
    private String getInitialHeaderTitle() {
        return (fCurrentType == EntryPointType.STARTUP) ?
                SlProjectResources.getString("project.references.starting", fProjectName) :
                SlProjectResources.getString("project.references.stopping", fProjectName);
    }

    /**
     * Same split as the initial title: started for STARTUP, stopped for every other type.
     */
    private String getFinalHeaderTitle() {
        return (fCurrentType == EntryPointType.STARTUP) ?
                SlProjectResources.getString("project.references.started", fProjectName) :
                SlProjectResources.getString("project.references.stopped", fProjectName);
    }
}
