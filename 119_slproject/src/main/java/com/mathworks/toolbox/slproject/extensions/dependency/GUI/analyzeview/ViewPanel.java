/*
 * Builds a tabbed pane holding one view per factory in VIEW_FACTORIES, and keeps a list of those
 * views in the same order as the tabs. The selected tab index therefore picks the view that
 * answers save-action and tool strip queries. Tab changes tell the notifier that the tool strips
 * changed. The constructor registers a handler on the project's file transfer registry; when it
 * fires, an all-dependencies analysis runs on the project executor and its result becomes the
 * filter of the graph filter container's view container. dispose unregisters that handler and
 * disposes every created view.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.analyzeview;

import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.GraphView;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.tableview.TableView;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.toolstrip.DependencyToolstripFactory;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphUtils;
import com.mathworks.toolbox.slproject.extensions.dependency.impact.AllDependenciesAnalysisType;
import com.mathworks.toolbox.slproject.extensions.dependency.impact.AnalysisType;
import com.mathworks.toolbox.slproject.extensions.dependency.impact.ImpactFilter;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyIcons;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.extensions.dependency.views.DependencyView;
import com.mathworks.toolbox.slproject.extensions.dependency.views.DependencyViewFactory;
import com.mathworks.toolbox.slproject.extensions.dependency.views.DependencyViewSet;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectViewNode;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.project.util.transfer.ImmutableTransferKey;
import com.mathworks.toolbox.slproject.project.util.transfer.TransferRegistry;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.ComponentBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shows the analysis results in one tab per dependency view (the graph, then the table). The
 * shown view supplies the save actions and tool strip sections. Files handed on under
 * IMPACT_KEY (the project's "impact analysis" of files) filter the views to those files and all
 * their dependencies, and bring this view to the front.
 */
public class ViewPanel implements ComponentBuilder, Disposable {
    public static final TransferRegistry.Key IMPACTED_KEY = new ImmutableTransferKey(DependencyResources.getString(
            "export.findImpactedDependencies"), DependencyIcons.getIcon("icon.graph"));
    public static final TransferRegistry.Key REQUIRED_KEY = new ImmutableTransferKey(DependencyResources.getString(
            "export.findRequiredDependencies"), DependencyIcons.getIcon("icon.graph"));
    public static final TransferRegistry.Key ALL_DEPENDENCIES_KEY = new ImmutableTransferKey(DependencyResources.getString(
            "export.findAllDependencies"), DependencyIcons.getIcon("icon.graph"));
    /**
     * Key under which the constructor registers fImpactHandler and under which dispose removes it
     * again.
     */
    public static final TransferRegistry.Key IMPACT_KEY = new ImmutableTransferKey(DependencyResources.getString(
            "export.impact"), DependencyIcons.getIcon("icon.graph"));

    /**
     * Static factories shared by every panel, created once when the class is initialised; their
     * order fixes the tab order and so the index mapping used by getShownView.
     */
    private static final List<DependencyViewFactory> VIEW_FACTORIES =
            Arrays.<DependencyViewFactory>asList(new GraphView(), new TableView());

    private final MJTabbedPane fTabs = new MJTabbedPane();
    /**
     * Holds exactly the views that got a tab, in tab order; getShownView relies on index i here
     * matching tab i.
     */
    private final List<DependencyView> fViews = new ArrayList<DependencyView>();
    private final TransferRegistry<File> fTransferRegistry;
    /**
     * Kept in a field so dispose can remove the same handler instance that was added.
     */
    private final TransferRegistry.Handler<File> fImpactHandler;

    public ViewPanel(final DependencyViewSet viewSet, final ProjectViewNode.Notifier notifier) {
        for (final DependencyViewFactory factory : VIEW_FACTORIES) {
            // A factory whose view creation throws ProjectException is logged and skipped, and
            // neither the list nor the tabs get an entry, so indices stay aligned; for example, if
            // the graph factory fails, the table becomes tab 0 and fViews.get(0).
            try {
                final DependencyView view = factory.createView(viewSet);
                fViews.add(view);
                fTabs.addTab(view.getName(), view.getIcon(), view.getComponent());
            } catch (final ProjectException exception) {
                ProjectExceptionHandler.logException(exception);
            }
        }
        fTabs.setName("DependencyViewTabs");
        // A change of the selected tab makes the host re-read the tool strips, since
        // getToolStripSections and getSaveActions depend on the selection.
        fTabs.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(final ChangeEvent event) {
                notifier.toolStripsChanged();
            }
        });

        fTransferRegistry = viewSet.getProjectManagementSet().getFileTransferRegistry();
        fImpactHandler = new TransferRegistry.Handler<File>() {
            @Override
            public boolean canTransfer(final Collection<File> files) {
                // Ignores the offered files: the transfer is offered only while the current
                // dependency graph has at least one vertex.
                return !viewSet.getDependencyManager().getDependencyGraph().getAllVertices().isEmpty();
            }

            @Override
            public void transfer(final Collection<File> files) {
                // Asks for this view to be displayed on the calling thread before the analysis
                // starts, so the panel shows while the filter is still being computed in the
                // background.
                notifier.requestDisplay();
                ProjectExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The graph is fetched when the task runs, not when transfer was called,
                        // so it reflects the graph at that moment.
                        final DependencyGraph graph = viewSet.getDependencyManager().getDependencyGraph();
                        final Collection<DependencyVertex> selected = GraphUtils.getVertices(graph, files);
                        final AnalysisType type = new AllDependenciesAnalysisType();
                        final Collection<DependencyVertex> result = type.analyze(graph, selected);
                        // A null analysis result clears the filter instead of building an
                        // ImpactFilter; otherwise the filter carries the analysis type, the
                        // selected vertices and the result.
                        viewSet.getGraphFilterContainer().getViewContainer().setFilter(
                                result == null ? null : new ImpactFilter(type, selected, result));
                    }
                });
            }
        };
        fTransferRegistry.add(IMPACT_KEY, fImpactHandler);
    }

    @Override
    public JComponent getComponent() {
        return fTabs;
    }

    public Collection<Action> getSaveActions() {
        final DependencyView view = getShownView();
        return view == null ? Collections.<Action>emptyList() : view.getSaveActions();
    }

    public Collection<DependencyToolstripFactory.Section> getToolStripSections() {
        final DependencyView view = getShownView();
        return view == null ? Collections.<DependencyToolstripFactory.Section>emptyList() : view.getToolStripSections();
    }

    private DependencyView getShownView() {
        // getSelectedIndex is -1 when the pane has no tabs (every factory failed), which yields
        // null and so empty save actions and tool strip sections.
        final int index = fTabs.getSelectedIndex();
        return index < 0 ? null : fViews.get(index);
    }

    @Override
    public void dispose() {
        // Removes the handler with the same key and instance used in the constructor, so the
        // registry stops routing impact transfers here; the views are disposed after that.
        fTransferRegistry.remove(IMPACT_KEY, fImpactHandler);
        for (final DependencyView view : fViews) {
            view.dispose();
        }
    }
}
