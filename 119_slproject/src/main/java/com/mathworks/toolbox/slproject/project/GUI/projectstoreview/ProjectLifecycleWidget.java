/*
 * Shows the startup progress of the projects that the project store reports as added or removed.
 * The panel holds a pre-start environment runner row, one row per project, a post-start
 * environment runner row, and a button below them. Construction builds the widgets and layout,
 * then createInstanceFor registers a store listener and, when a manager is given, a project events
 * listener. Each store event goes to insertNewWidgetSet, which drops events that do not touch the
 * current project. Otherwise, on the event dispatch thread, it disposes the old rows, runs the
 * show action and rebuilds the scroll content from fWidgets, which clearWidgets, refresh and
 * cancelAllRunners all share.
 */
package com.mathworks.toolbox.slproject.project.GUI.projectstoreview;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.cmlinkutils.widgets.ScrollableJPanel;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.exceptions.ErrorDialog;
import com.mathworks.toolbox.shared.computils.exceptions.resources.ExceptionResources;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectViewTree;
import com.mathworks.toolbox.slproject.project.GUI.widgets.jobrunner.JobItemWidget;
import com.mathworks.toolbox.slproject.project.GUI.widgets.jobrunner.JobRunnerIconSupport;
import com.mathworks.toolbox.slproject.project.GUI.widgets.jobrunner.RunningJobListView;
import com.mathworks.toolbox.slproject.project.ProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.controlset.store.AbstractProjectStoreListener;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.ProjectStore;
import com.mathworks.toolbox.slproject.project.jobrunner.AbstractJobRunner;
import com.mathworks.toolbox.slproject.project.matlab.environment.ConfigurationCommand;
import com.mathworks.toolbox.slproject.project.matlab.environment.ConfigurationResult;
import com.mathworks.toolbox.slproject.project.matlab.environment.ConfigurationType;
import com.mathworks.toolbox.slproject.project.matlab.environment.EnvironmentConfigurationRunnerCustomization;
import com.mathworks.toolbox.slproject.project.matlab.environment.extension.runners.SingletonEnvironmentRunnerSet;
import com.mathworks.toolbox.slproject.project.util.termination.CancellableActionButton;
import com.mathworks.toolbox.slproject.project.util.termination.TriggerablePollTerminator;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

public class ProjectLifecycleWidget implements DisposableComponent {
    private final ProjectStore.Listener fProjectStoreListener;
    private final ProjectEventsListener fProjectEventListener;
    private final JScrollPane fScrollableContent;
    private final JPanel fRootPanel;

    /**
     * Project rows currently shown, in the order of the last event. The copy-on-write list gives
     * the loops in refresh, cancelAllRunners and clearWidgets a stable snapshot to iterate.
     */
    private final Collection<DisposableComponent> fWidgets = new CopyOnWriteArrayList<DisposableComponent>();
    private final CancellableActionButton fCancelButton;
    /**
     * May be null, as ProjectLifecycleWindow passes it. Then no project events listener is
     * registered and every store event is shown without the current-project check.
     */
    private final ProjectManager fProjectManager;
    private final Runnable fCloseAction;
    private final Runnable fShowAction;
    private final ProjectStore fProjectStore;
    private final DisposableComponent fEnvironmentPreStartRunnerWidget;
    private final DisposableComponent fEnvironmentPostStartRunnerWidget;
    /**
     * One-shot flag, set by referencesChanged and cleared by the next insertNewWidgetSet that gets
     * past the filter, so exactly one event skips the current-project check. It is volatile
     * because a listener callback writes it and insertNewWidgetSet reads it, possibly on other
     * threads.
     */
    private volatile boolean fSkipCurrentProjectCheck = false;

    /**
     * Only builds widgets. The listeners are attached afterwards by createInstanceFor, so no
     * callback can reach an instance whose fields are not all assigned.
     */
    private ProjectLifecycleWidget(final ProjectStore store, ProjectManager manager, Runnable closeAction, Runnable showAction) {
        fProjectManager = manager;
        fProjectStore = store;
        fProjectStoreListener = new StoreListener();
        fProjectEventListener = new ProjectEventListener();
        fScrollableContent = new MJScrollPane();
        fScrollableContent.setBorder(BorderFactory.createEmptyBorder());

        // Both environment rows are created once and reused by every rebuild in refresh. Only the
        // project rows between them are replaced.
        fEnvironmentPreStartRunnerWidget = createPreStartWidget();
        fEnvironmentPostStartRunnerWidget = createPostStartWidget();

        fCloseAction = closeAction;
        fShowAction = showAction;
        // The button must exist before layoutWidget, which places its component.
        fCancelButton = createCancelButton();

        fRootPanel = layoutWidget();
        fRootPanel.setName("projectLifecycleWidget");
    }

    private DisposableComponent createPreStartWidget() {
        return createEnviromentRunnerWidget("PreStartWidget",
                SingletonEnvironmentRunnerSet.getInstance().getPreSetupEnvironmentRunner());
    }

    private DisposableComponent createPostStartWidget() {
        return createEnviromentRunnerWidget("PostStartWidget",
                SingletonEnvironmentRunnerSet.getInstance().getPostSetupEnvironementRunner());
    }

    /**
     * Wraps a configuration job runner in a job list view. The deferred exception handler has to
     * be passed to the customization before the view exists, so it is pointed at the view's
     * component only afterwards.
     */
    private static RunningJobListView<ConfigurationType, ConfigurationCommand, ConfigurationResult> createEnviromentRunnerWidget(
            String name, AbstractJobRunner<ConfigurationType, ConfigurationCommand, ConfigurationResult> runner) {
        DeferredComponentExceptionHandler deferredComponentExceptionHandler =
                new DeferredComponentExceptionHandler();

        RunningJobListView<ConfigurationType, ConfigurationCommand, ConfigurationResult> environmentWidget =
                RunningJobListView.createInstanceFor(runner,
                        new EnvironmentConfigurationRunnerCustomization(deferredComponentExceptionHandler));
        deferredComponentExceptionHandler.setComponent(environmentWidget.getComponent());
        environmentWidget.getComponent().setVisible(true);
        environmentWidget.getComponent().setName(name);
        environmentWidget.getComponent().setOpaque(true);
        environmentWidget.getComponent().setBackground(Color.WHITE);
        return environmentWidget;
    }

    /**
     * The scroll pane fills the width and takes all spare height. The button sits below it, pushed
     * to the right edge by a gap that may grow without limit, with the default container gap to
     * its right and below it.
     */
    private JPanel layoutWidget() {
        JPanel root = new MJPanel();
        root.setOpaque(true);
        root.setBackground(Color.WHITE);
        GroupLayout layout = new GroupLayout(root);
        root.setLayout(layout);

        // The viewport and scroll pane are made transparent so the white root panel shows through
        // them.
        fScrollableContent.getViewport().setOpaque(false);
        fScrollableContent.setOpaque(false);

        layout.setHorizontalGroup(
                layout.createParallelGroup()
                        .addComponent(fScrollableContent, 0, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
                                .addComponent(fCancelButton.getComponent())
                                .addContainerGap())
        );

        layout.setVerticalGroup(
                layout.createSequentialGroup()
                        .addComponent(fScrollableContent, 0, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(fCancelButton.getComponent())
                        .addContainerGap()
        );

        return root;
    }

    /**
     * Without a manager the project events listener is never registered, so referencesChanged
     * never fires and fSkipCurrentProjectCheck stays false.
     */
    private void respondToStoreEvents() {
        if (fProjectManager != null) {
            fProjectManager.addListener(fProjectEventListener);
        }
        fProjectStore.addListener(fProjectStoreListener);
    }

    /**
     * The only way to obtain an instance, and the only place that registers the listeners. dispose
     * removes them again.
     */
    public static ProjectLifecycleWidget createInstanceFor(ProjectStore store, ProjectManager manager, Runnable closeAction, Runnable showAction) {
        ProjectLifecycleWidget widget = new ProjectLifecycleWidget(store, manager, closeAction, showAction);
        widget.respondToStoreEvents();
        return widget;
    }

    private class ProjectEventListener extends AbstractProjectEventsListener {

        @Override
        public boolean isHighPriority() {
            return true;
        }

        @Override
        public void referencesChanged() {
            // Only arms the flag. The next call to insertNewWidgetSet consumes it and shows that
            // event whatever roots it contains.
            fSkipCurrentProjectCheck = true;
        }
    }

    /**
     * Added and removed events are handled alike: either one rebuilds the rows from the projects
     * in the event.
     */
    private class StoreListener extends AbstractProjectStoreListener {
        @Override
        public void removed(Collection<LoadedProject> projectsBeingRun) {
            insertNewWidgetSet(projectsBeingRun);
        }

        @Override
        public void added(Collection<LoadedProject> projectsBeingRun) {
            insertNewWidgetSet(projectsBeingRun);
        }

        @Override
        public void refreshCompleted() {
            // refreshCompleted may arrive off the event dispatch thread, so the button change is
            // posted to that thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fCancelButton.setReadyToRun();
                }
            });
        }

    }

    /**
     * Must be called off the event dispatch thread, since SwingUtilities.invokeAndWait throws an
     * Error there, and it blocks until the rows are rebuilt. Example: the current root is R, and
     * the event holds a loaded project at R and a failed one at S. The filter passes because R is
     * among the roots. S lands in loadErrorProjects, so no success watcher is bound. The content
     * shows the pre-start row, the runner row for R, the failure row for S, then the post-start
     * row.
     */
    private void insertNewWidgetSet(final Collection<LoadedProject> projectsBeingRun) {
        // The filter applies only with a manager and no pending skip. An event whose roots lack
        // the manager's current root is ignored and the old rows stay in place.
        if (!fSkipCurrentProjectCheck && fProjectManager != null) {
            File currentProjectRoot = fProjectManager.getProjectRoot();
            Collection<File> modifiedProjectRoots = ListTransformer.transform(projectsBeingRun, new SafeTransformer<LoadedProject, File>() {
                @Override
                public File transform(LoadedProject input) {
                    return input.getProjectRoot();
                }
            });

            // contains relies on File.equals, which compares abstract path names, so two different
            // spellings of the same folder do not match.
            if (!modifiedProjectRoots.contains(currentProjectRoot)) {
                return;
            }
        }

        // Consumed here so that only one event skips the filter.
        fSkipCurrentProjectCheck = false;

        Collection<LoadedProject> successfulProjects = new ArrayList<LoadedProject>();
        Collection<LoadedProject> loadErrorProjects = new ArrayList<LoadedProject>();
        for (LoadedProject project : projectsBeingRun) {
            if (project.successfullyLoaded()) {
                successfulProjects.add(project);
            } else {
                loadErrorProjects.add(project);
            }
        }

        // If no project changed, nothing is shown and existing rows stay as they are.
        if (projectsBeingRun.isEmpty()) {
            return;
        }

        // The success watcher receives the close action only when every project loaded. If any
        // failed, nothing is bound to close the view automatically.
        if (loadErrorProjects.isEmpty()) {
            ProjectStartupSuccessWatcher.bind(successfulProjects, fCloseAction);
        }

        try {
            // The whole swap runs as one task on the event dispatch thread, so disposing the old
            // rows and building the new ones cannot interleave with painting.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    clearWidgets();
                    fShowAction.run();
                    fCancelButton.setReadyToCancel();
                    // Each project becomes a runner row if it loaded and a failure row otherwise,
                    // keeping the event's order.
                    fWidgets.addAll(ListTransformer.transform(projectsBeingRun, new SafeTransformer<LoadedProject, DisposableComponent>() {
                        @Override
                        public DisposableComponent transform(LoadedProject loadedProject) {
                            return loadedProject.successfullyLoaded() ? createLoadedProjectWidget(loadedProject) : createBrokenProjectWidget(loadedProject);
                        }
                    }));
                    refresh();
                }
            });
        } catch (InterruptedException e) {
            ProjectExceptionHandler.logException(e);
        } catch (InvocationTargetException e) {
            ProjectExceptionHandler.logException(e);
        }
    }

    /**
     * Builds a fresh panel each time and installs it as the viewport view instead of editing the
     * old one. The group named vertical is parallel and is set as the horizontal layout, while
     * horizontal is sequential and is set as the vertical layout. As a result the rows stack top
     * to bottom and each spans the width.
     */
    private void refresh() {
        JPanel root = new ScrollableJPanel();
        GroupLayout layout = new GroupLayout(root);
        root.setLayout(layout);
        root.setOpaque(false);
        GroupLayout.Group vertical = layout.createParallelGroup();
        GroupLayout.Group horizontal = layout.createSequentialGroup();
        vertical.addComponent(fEnvironmentPreStartRunnerWidget.getComponent());
        horizontal.addComponent(fEnvironmentPreStartRunnerWidget.getComponent());
        for (DisposableComponent widget : fWidgets) {
            JComponent widgetComponent = widget.getComponent();
            vertical.addComponent(widgetComponent);
            horizontal.addComponent(widgetComponent);
        }

        vertical.addComponent(fEnvironmentPostStartRunnerWidget.getComponent());
        horizontal.addComponent(fEnvironmentPostStartRunnerWidget.getComponent());
        layout.setHorizontalGroup(vertical);
        layout.setVerticalGroup(horizontal);
        fScrollableContent.setViewportView(root);
    }

    private DisposableComponent createLoadedProjectWidget(LoadedProject project) {
        ProjectControlSet controlSet = project.getProjectControlSet();
        // Returns null when the project has no control set.
        return controlSet == null ? null : new ProjectReferenceRunnerWidget(controlSet);
    }

    /**
     * Pairs the continue action, which runs the close action, with a terminator whose terminate
     * cancels every reference runner row.
     */
    private CancellableActionButton createCancelButton() {
        CancellableActionButton button = new CancellableActionButton(new MJAbstractAction(SlProjectResources.getString("ui.button.continue")) {
            public void actionPerformed(ActionEvent e) {
                fCloseAction.run();
            }
        },
                new TriggerablePollTerminator() {
                    public void terminate() {
                        cancelAllRunners();
                    }

                    // Always reports not terminated.
                    public boolean isTerminated() {
                        return false;
                    }
                });
        button.getComponent().setName("JobRunnerCloseButton");
        return button;
    }

    /**
     * The row shows the failure icon and the project's absolute path, and its action opens an
     * error dialog for the project's load error, parented to the row.
     */
    private DisposableComponent createBrokenProjectWidget(final LoadedProject brokenProject) {
        final JobItemWidget widget = new JobItemWidget();
        widget.setAction(null);
        widget.setTaskIcon(SlProjectIcons.getIcon("icon.reference.absolute"));
        widget.setResultIcon(JobRunnerIconSupport.getInstance().getFailureIcon());
        widget.getComponent().setOpaque(false);
        widget.setDescription(SlProjectResources.getString("projectstore.failedToStartProject", brokenProject.getProjectRoot().getAbsolutePath()));
        widget.setAction(new MJAbstractAction(SlProjectResources.getString("projectstore.failedToStartProject.details")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                ErrorDialog dialog = new ErrorDialog(ExceptionResources.getString("ui.error.dialog.title"),
                        brokenProject.getLoadError(), ErrorDialog.HtmlPolicy.HYPERLINKS, widget.getComponent());
                dialog.show();
            }
        });

        // The root is named after the project path and indented by the expander width, so its text
        // lines up with the summaries of the ProjectReferenceRunnerWidget rows.
        JPanel root = new MJPanel();
        root.setBackground(ProjectViewTree.BACKGROUND_COLOR);
        root.setOpaque(true);
        root.setName("project_"+brokenProject.getProjectRoot().getAbsolutePath());
        GroupLayout rootLayout = new GroupLayout(root);
        root.setLayout(rootLayout);

        int expanderWidth = ProjectReferenceRunnerWidget.getExpanderSize().width;
        rootLayout.setHorizontalGroup(rootLayout.createSequentialGroup()
                .addGap(expanderWidth)
                .addComponent(widget.getComponent()));
        rootLayout.setVerticalGroup(rootLayout.createParallelGroup()
                .addComponent(widget.getComponent()));

        // The returned dispose does nothing, as this row registers no listeners.
        return new DisposableComponent() {
            @Override
            public void dispose() {
            }

            @Override
            public JComponent getComponent() {
                return root;
            }
        };
    }

    /**
     * Failure rows have nothing to cancel and the environment rows are not in fWidgets, so only
     * ProjectReferenceRunnerWidget rows are cancelled.
     */
    private void cancelAllRunners() {
        for (DisposableComponent runner : fWidgets) {
            if (runner instanceof ProjectReferenceRunnerWidget) {
                ((ProjectReferenceRunnerWidget) runner).cancel();
            }
        }
    }

    public JComponent getComponent() {
        return fRootPanel;
    }

    /**
     * Disposes every row and empties fWidgets. As the annotation declares, it must run on the
     * event dispatch thread.
     */
    @ThreadCheck(access = OnlyEDT.class)
    private void clearWidgets() {
        for (DisposableComponent component : fWidgets) {
            component.dispose();
            fScrollableContent.remove(component.getComponent());
        }
        fScrollableContent.revalidate();
        fWidgets.clear();
    }

    /**
     * The listeners are removed before the rows are cleared, so no later store event can rebuild
     * them. This must run on the event dispatch thread because clearWidgets does.
     */
    public void dispose() {
        fEnvironmentPostStartRunnerWidget.dispose();
        fEnvironmentPreStartRunnerWidget.dispose();
        fProjectStore.removeListener(fProjectStoreListener);
        if (fProjectManager != null) {
            fProjectManager.removeListener(fProjectEventListener);
        }
        clearWidgets();
    }
}
