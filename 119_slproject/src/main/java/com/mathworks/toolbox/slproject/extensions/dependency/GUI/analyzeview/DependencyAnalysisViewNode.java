/*
 * Provides the dependency analysis view node: a CardLayout panel that switches between a no-graph
 * prompt, the AnalyzingPanel and the graph view. The node also supplies a toolstrip built from
 * file, analyze and view sections. Dependency manager listeners switch to the analyzing card when
 * analysis starts, and pick the graph or prompt card whenever the graph changes; when analysis
 * stops they only refresh the toolstrip. Project file-list and metadata events re-check, on a
 * background executor, whether any project file can be analyzed. The result is pushed to the
 * analyze section and no-graph panel on the EDT. The constructor must run on the EDT.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.analyzeview;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.toolstrip.DependencyToolstripFactory;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.toolstrip.FileSection;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyIcons;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.extensions.dependency.util.AbstractDependencyManagerListener;
import com.mathworks.toolbox.slproject.extensions.dependency.util.CanBeAnalyzedPredicate;
import com.mathworks.toolbox.slproject.extensions.dependency.views.DependencyViewSet;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.ProjectToolStripFactory;
import com.mathworks.toolbox.slproject.project.GUI.projectui.AbstractProjectViewNode;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ImmutableProjectViewNodePath;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectViewNode;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.awt.CardLayout;
import java.awt.Color;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.commons.collections15.Predicate;

/**
 * Provides the dependency analysis view.
 *
 * <p>While no graph is available, a panel prompting for analysis is shown.  While analysis is
 * performed, a status panel is shown.  Otherwise the visualized graph is shown.
 */
public class DependencyAnalysisViewNode extends AbstractProjectViewNode {

    /**
     * Each constant's name() is the card key used both when adding panels and when showing them.
     */
    public enum View { NO_GRAPH, ANALYZING, SHOWING }

    private final JComponent fPanel;
    private final CardLayout fLayout;
    /**
     * Set by manager listeners as soon as events arrive, and read when toolstrip factories are
     * built.
     */
    private final AtomicBoolean fAnalyzing;
    /**
     * Runs canAnalyze checks through an UpdateExecutor over the project executor, keeping the file
     * scan off the EDT.
     */
    private final Executor fExecutor;

    private final DependencyViewSet fViewSet;
    private final ProjectViewNode.Notifier fNotifier;

    private final AnalyzeSection fAnalyzeSection;
    private final NoGraphPanel fNoGraphPanel;
    private final ViewPanel fViewPanel;

    @ThreadCheck(access = OnlyEDT.class)
    public DependencyAnalysisViewNode(final DependencyViewSet viewSet,
                                      final ProjectViewNode.Notifier notifier) {
        fPanel = new MJPanel();
        fLayout = new CardLayout();
        fAnalyzing = new AtomicBoolean(false);
        fExecutor = new UpdateExecutor(ProjectExecutor.getInstance());

        fViewSet = viewSet;
        fNotifier = notifier;

        final ProjectManager projectManager = fViewSet.getProjectManagementSet().getProjectManager();
        final DependencyManager dependencyManager = fViewSet.getDependencyManager();

        fAnalyzeSection = new AnalyzeSection(projectManager,
                                             dependencyManager,
                                             fViewSet.getProjectManagementSet().getProjectInstancePreferenceStorage(),
                                             notifier);
        fNoGraphPanel = new NoGraphPanel(dependencyManager, notifier);

        final AnalyzingPanel analyzingPanel =
                new AnalyzingPanel(dependencyManager, projectManager.getProjectRoot());

        // The analyzing card gets a white background.
        analyzingPanel.getComponent().setBackground(Color.WHITE);
        fViewPanel = new ViewPanel(fViewSet, notifier);

        // addDisposable ties these panels' dispose to this node's; for the analyzing panel, that
        // removes its manager listener.
        addDisposable(analyzingPanel);
        addDisposable(fViewPanel);

        fPanel.setName("DependencyView");
        fPanel.setLayout(fLayout);
        // All three cards are keyed by View.name(), matching setView.
        fPanel.add(fNoGraphPanel.getComponent(), View.NO_GRAPH.name());
        fPanel.add(analyzingPanel.getComponent(), View.ANALYZING.name());
        fPanel.add(fViewPanel.getComponent(), View.SHOWING.name());

        // Listeners are registered first; the initial card then follows the current graph, and the
        // first analyzability check is queued asynchronously.
        registerListeners();
        updateView();
        updateAnalyzeEnabled();
    }

    @Override
    public JComponent getComponent() {
        return fPanel;
    }

    @Override
    public ProjectViewNode.Path getPath() {
        // Single-element path whose label is the localized analysis view name with its mnemonic
        // marker removed.
        return new ImmutableProjectViewNodePath(1d,
                new String[]{MJUtilities.exciseMnemonic(DependencyResources.getString("view.analysis"))});
    }

    @Override
    public Icon getIcon() {
        return DependencyIcons.getIcon("icon.graph");
    }

    @Override
    public Collection<ProjectToolStripFactory> getToolStripFactories() {
        try {
            final DependencyToolstripFactory toolStripFactory =
                    new DependencyToolstripFactory(DependencyResources.getString("view.analysis"));

            // Graph-dependent tools are enabled only when the graph has vertices and no analysis
            // is running.
            toolStripFactory.configure(isGraphAvailable() && !fAnalyzing.get());
            // Sections are added in order: file, analyze, then each section the view panel
            // supplies.
            toolStripFactory.addSection(new FileSection(fViewSet.getProjectManagementSet().getProjectManager(),
                                                        fViewSet.getDependencyManager(),
                                                        fViewPanel.getSaveActions(),
                                                        fViewSet.getContext()));
            toolStripFactory.addSection(fAnalyzeSection);

            for (final DependencyToolstripFactory.Section section : fViewPanel.getToolStripSections()) {
                toolStripFactory.addSection(section);
            }

            return Collections.singleton((ProjectToolStripFactory) toolStripFactory);
        } catch (final ProjectException ex) {
            // On failure the exception is logged and an empty collection returned, so this node
            // contributes no toolstrip.
            ProjectExceptionHandler.logException(ex);
            return Collections.emptyList();
        }
    }

    @Override
    public String getDefaultToolStripTab(final String tabKey) {
        // Returns the same tab key whatever tabKey is passed.
        return "simulink_project_dependency";
    }

    /**
     * Updates panel shown based on whether a graph is available.
     */
    private void updateView() {
        setView(isGraphAvailable() ? View.SHOWING : View.NO_GRAPH);
    }

    /**
     * Shows the panel for the given view, and updates the toolstrip.
     */
    private void setView(final View view) {
        fLayout.show(fPanel, view.name());
        // Every card switch also rebuilds the toolstrip so its enabled states match the new view.
        fNotifier.toolStripsChanged();
    }

    /**
     * @return true if the graph is available to show, false otherwise.
     */
    private boolean isGraphAvailable() {
        // A graph counts as available once it has at least one vertex.
        return !fViewSet.getDependencyManager().getDependencyGraph().getAllVertices().isEmpty();
    }

    /**
     * Updates panels based on the ability to analyze.  E.g., whether there are any analyzable files
     * in the project.
     */
    private void updateAnalyzeEnabled() {
        // The project file scan runs off the EDT; the result is then applied to the UI on the EDT.
        fExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final boolean canAnalyze = canAnalyze();

                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        fAnalyzeSection.setEnabled(canAnalyze);
                        fNoGraphPanel.setEnabled(canAnalyze);
                        // Needed because AnalyzeSection actions copy the enabled flag when built;
                        // rebuilding the toolstrip makes them read the new value.
                        fNotifier.toolStripsChanged();
                    }
                });
            }
        });
    }

    /**
     * @return true if there is anything which can be analyzed in this project.
     */
    private boolean canAnalyze() {
        try {
            // The registry learns the analyzable extensions from the engine.
            fViewSet.getDependencyManager().getRegistry().update();
            final ProjectManager projectManager = fViewSet.getProjectManagementSet().getProjectManager();
            final Predicate<File> canBeAnalyzed =
                    new CanBeAnalyzedPredicate(projectManager.getFileStatusCache(),
                                               fViewSet.getDependencyManager().getRegistry());

            // Stops at the first analyzable file; with an empty file list the method returns
            // false.
            for (final File file : projectManager.getProjectFiles()) {
                if (canBeAnalyzed.evaluate(file)) {
                    return true;
                }
            }
        } catch (final ProjectException ignored) {
        }

        // Reached when no file qualifies, or when updating the registry or listing files throws a
        // ProjectException; either way analysis is disabled.
        return false;
    }

    /**
     * Registers listeners against the top level model objects.
     */
    private void registerListeners() {
        fViewSet.getDependencyManager().addListener(new AbstractDependencyManagerListener() {
            @Override
            public void analysisStarted() {
                // The flag is set immediately so any toolstrip rebuild sees it; the card switch is
                // posted to the EDT.
                fAnalyzing.set(true);
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        setView(View.ANALYZING);
                    }
                });
            }

            @Override
            public void analysisStopped() {
                // Stopping leaves the current card in place; only the toolstrip is refreshed so
                // graph tools can re-enable.
                fAnalyzing.set(false);
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        fNotifier.toolStripsChanged();
                    }
                });
            }

            @Override
            public void dependencyGraphChanged() {
                // Each graph change re-chooses between the graph card and the no-graph card on the
                // EDT.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // setView will update toolstrip
                        updateView();
                    }
                });
            }
        });

        fViewSet.getProjectManagementSet().getProjectManager().addListener(new AbstractProjectEventsListener() {

            @Override
            public void fileListUpdated(final Collection<File> files) {
                // A changed file list or changed metadata may alter what can be analyzed, so the
                // check runs again.
                updateAnalyzeEnabled();
            }

            @Override
            public void metadataChanged() {
                updateAnalyzeEnabled();
            }
        });
    }
}
