/*
 * Builds and drives a graph view of project dependencies. The private constructor assembles the
 * split-pane UI around a component viewer, a graph manager bound to that viewer, a filter, four
 * data managers, one save-image action and three toolstrip sections; newInstance then attaches
 * listeners and loads the first graph. Every graph load goes through updateViewFromContainer,
 * which sets the graph, lets each data manager read its state from a container, and then refreshes
 * the vertex caches on the project executor. Problem changes refresh only the cache entries of the
 * added vertices, and filter changes are forwarded to the dependency filter. Listener removals and
 * the saving of legend preferences are registered as disposables, so they run when the view is
 * disposed.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.filtering.Filter;
import com.mathworks.toolbox.shared.computils.widgets.filtering.FilterContainer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.data.DataManager;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.data.DecorationData;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.data.ExpansionData;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.data.LayoutData;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.data.LocationData;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.decorations.DecorationRegistry;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.menus.GraphLayoutSection;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.menus.GraphViewSection;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.viewer.DependencyFilter;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.viewer.DependencyGraphManager;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.viewer.JUNGViewerFactory;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.toolstrip.DependencyToolstripFactory;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.toolstrip.ImpactAnalysisSection;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.widgets.GraphDetailsWidget;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.DependencyAnalysisOption;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DataTransformer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyComponent;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.SimpleGraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util.AnalysisOptionDataFactory;
import com.mathworks.toolbox.slproject.extensions.dependency.preferences.global.BooleanDependencyPreferenceItem;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemListener;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemManager;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyIcons;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.extensions.dependency.util.AbstractDependencyManagerListener;
import com.mathworks.toolbox.slproject.extensions.dependency.views.AbstractDependencyView;
import com.mathworks.toolbox.slproject.extensions.dependency.views.DependencyViewSet;
import com.mathworks.toolbox.slproject.project.GUI.widgets.TitledSplitPane;
import com.mathworks.toolbox.slproject.project.GUI.widgets.buttons.VerticalButton;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceItem;
import com.mathworks.toolbox.slproject.project.util.graph.actions.SaveImageToFileAction;
import com.mathworks.toolbox.slproject.project.util.graph.components.ComponentVisualizationViewer;
import com.mathworks.toolbox.slproject.project.util.graph.decorations.DecoratingGraphViewer;
import com.mathworks.toolbox.slproject.project.util.graph.decorations.Orientation;
import com.mathworks.toolbox.slproject.project.util.graph.management.GraphManager;
import com.mathworks.toolbox.slproject.project.util.graph.management.SingleThreadedGraphManager;
import com.mathworks.toolbox.slproject.project.util.graph.util.CacheFactory;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.collections15.Factory;

public class GraphViewer extends AbstractDependencyView {
    
    /**
     * The proportion of the width of the split pane to place the location divider for the side
     * panel.
     */
    public static final double SIDE_PANEL_LOCATION = .8;

    /** The UI component. */
    private final JComponent fMainPanel;
    
    /**
     * Source of every full graph load and of the stored data; it is also asked whether the latest
     * analysis was user requested, which decides between a full reload and a reload that keeps the
     * current view state.
     */
    private final DependencyManager fDependencyManager;
    
    /** The graph visualization viewer. */
    private final JUNGViewerFactory fViewerFactory;
    
    /** The graph manager for operations on the graph. */
    private final GraphManager<DependencyVertex, DependencyEdge> fGraphManager;
    
    /** The filter for graph operations. */
    private final DependencyFilter fFilter;
    
    /** The stored data. */
    private final List<DataManager> fDataManagers;
    
    /** The save actions. */
    private final Collection<Action> fSaveActions;
    
    /** The toolstrip sections. */
    private final Collection<DependencyToolstripFactory.Section> fToolStripSections;
    
    /** Recalculates expensive computations. */
    private final CacheFactory<DependencyVertex> fCacheFactory = new CacheFactory<DependencyVertex>();
    
    /** Persists user settings for vertex legend expansion. */
    private final PreferenceItem<Boolean> fVertexLegendPref = new BooleanDependencyPreferenceItem(
        "VertexLegendExpansion", false);
    
    /** Persists user settings for edge legend expansion. */
    private final PreferenceItem<Boolean> fEdgeLegendPref = new BooleanDependencyPreferenceItem(
        "EdgeLegendExpansion", false);

    /**
     * Initialize the UI and the state.
     * 
     * @param viewSet The data required by the viewer.
     */
    @ThreadCheck(access = OnlyEDT.class)
    private GraphViewer(final DependencyViewSet viewSet) {
        // Supplies the view's localized title and icon to the base view.
        super(DependencyResources.getString("view.graph"),
            DependencyIcons.getIcon("icon.graph"));
        
        // Used by the dependency filter and for the project name in the save-image default file
        // name.
        final ProjectManager projectManager =
            viewSet.getProjectManagementSet().getProjectManager();
        
        fDependencyManager = viewSet.getDependencyManager();
        
        // Built first because the UI, the graph manager and the toolstrip sections all take its
        // component or decorating viewer; it receives the same cache factory instance that
        // updateCaches refreshes.
        fViewerFactory = new JUNGViewerFactory(viewSet, fCacheFactory);
        fMainPanel = GraphViewer.createUI(viewSet, fViewerFactory.getComponentViewer());
        // One registry instance is passed to both DecorationData and GraphViewSection, so both
        // work on the same decorations.
        final DecorationRegistry decoRegistry = new DecorationRegistry(viewSet);
        
        // The single-threaded manager is bound to the component viewer, and the dependency wrapper
        // is what the filter, the data managers and the layout section use; registering it as a
        // disposable ties its disposal to the view's.
        fGraphManager = new DependencyGraphManager(
            new SingleThreadedGraphManager<DependencyVertex, DependencyEdge, DependencyComponent>(
                fViewerFactory.getComponentViewer()));
        addDisposable(fGraphManager);
        
        // Starts from the project manager and graph manager; its filter is replaced each time the
        // graph filter container changes.
        fFilter = new DependencyFilter(projectManager, fGraphManager);
        
        // The list order is the order in which readData runs on each update (layout, location,
        // expansion, decoration) and the order in which their transformer factories are collected;
        // Arrays.asList gives a fixed-size list.
        fDataManagers = Arrays.asList(
            new LayoutData(fGraphManager),
            new LocationData(fGraphManager, viewSet.getGraphFilterContainer()),
            new ExpansionData(fGraphManager),
            new DecorationData(fViewerFactory.getDecoratingViewer(), decoRegistry));
        // Must come after fDataManagers is assigned, because the factories are collected from it;
        // each data manager's factories are registered with the dependency manager.
        registerData(fDependencyManager);
        
        // Exactly one action, saving an image of the decorating viewer; its default file name is
        // built from the project name.
        fSaveActions =
            Collections
                .<Action> singleton(new SaveImageToFileAction(
                    fViewerFactory.getDecoratingViewer(),
                    DependencyResources.getString("graph.action.saveImage.title"),
                    DependencyResources.getString(
                        "graph.action.saveImage.filename", projectManager.getName()),
                        viewSet.getContext()));
                
        // The impact analysis section shares the graph manager's selection model, so selections
        // made there and in the graph are the same selection.
        fToolStripSections = Arrays.asList(
            new GraphViewSection(fViewerFactory.getComponentViewer(),
                fViewerFactory.getDecoratingViewer(), decoRegistry),
            new GraphLayoutSection(fGraphManager),
            new ImpactAnalysisSection(viewSet, fGraphManager.getSelectionModel(),
                viewSet.getGraphFilterContainer().getViewContainer()));
            
        final DecoratingGraphViewer viewer = fViewerFactory.getDecoratingViewer();
        
        // Restores the legend expansion states from preferences, top-left for the vertex legend
        // and top-right for the edge legend; both default to collapsed when nothing is stored.
        viewer.setExpanded(Orientation.TOP_LEFT, fVertexLegendPref.getValue().booleanValue());
        viewer.setExpanded(Orientation.TOP_RIGHT, fEdgeLegendPref.getValue().booleanValue());
        
        // On disposal the current expansion states are written back, so the next graph view opens
        // its legends the same way the user left them.
        addDisposable(new Disposable() {
            public void dispose() {
                fVertexLegendPref.setValue(viewer.isExpanded(Orientation.TOP_LEFT));
                fEdgeLegendPref.setValue(viewer.isExpanded(Orientation.TOP_RIGHT));
            }
        });
    }

    /**
     * Create a new instance of this class, register listeners and populate the UI with
     * information.
     * 
     * @param viewSet The data required by the viewer.
     * @return <code>GraphViewer</code>
     */
    public static GraphViewer newInstance(final DependencyViewSet viewSet) {
        // Construction must happen on the event dispatch thread, as the constructor's thread check
        // requires. All four listeners are attached before updateGraph, so the first load already
        // happens with every listener in place.
        final GraphViewer viewer = new GraphViewer(viewSet);
        viewer.registerDependencyManagerListener(viewSet.getDependencyManager());
        viewer.registerProblemManagerListener(viewSet.getProblemManager());
        viewer.registerFilterContainerListener(viewSet.getGraphFilterContainer());
        viewer.registerViewerListener();
        viewer.updateGraph();
        return viewer;
    }
    
    /**
     * {@inheritDoc}
     */
    public Collection<Action> getSaveActions() {
        // Returns a new mutable list on each call, so callers can change it without touching the
        // stored singleton.
        return new ArrayList<Action>(fSaveActions);
    }
    
    /**
     * {@inheritDoc}
     */
    public Collection<DependencyToolstripFactory.Section> getToolStripSections() {
        // Returns a copy for the same reason: the stored list from Arrays.asList is fixed-size and
        // shared.
        return new ArrayList<DependencyToolstripFactory.Section>(fToolStripSections);
    }

    /**
     * {@inheritDoc}
     */
    public JComponent getComponent() {
        // The same split pane is returned on every call; it is built once in the constructor.
        return fMainPanel;
    }

    /**
     * Create the contents of the UI, including a split panel for the viewer and a side info
     * panel.
     * 
     * @param dependencyViewSet The data needed to populate the widget.
     * @param viewer The viewer of the graph
     * @return The UI component.
     */
    private static JComponent createUI(final DependencyViewSet dependencyViewSet,
        final ComponentVisualizationViewer<DependencyVertex, ?, ?> viewer) {
        // A zero minimum size lets the split pane divider move all the way over, so the side panel
        // can be fully collapsed.
        final GraphDetailsWidget dependencyWidget =
            GraphDetailsWidget.newInstance(dependencyViewSet, viewer);
        dependencyWidget.getComponent().setMinimumSize(new Dimension(0, 0));
        // The button sits at the top of the holder passed to the split pane; clicking it resets
        // the divider.
        final VerticalButton button =
            new VerticalButton(DependencyResources.getString("info.title"));
        
        final JComponent widgetHolder = new MJPanel(new BorderLayout());
        widgetHolder.add(button, BorderLayout.NORTH);
        
        // The graph viewer is the main side, and the details widget is placed on the right.
        final MJSplitPane panel = new TitledSplitPane(
            viewer,
            dependencyWidget.getComponent(),
            widgetHolder,
            TitledSplitPane.Orientation.RIGHT);
        
        // Divider placed at 0.8 of the width: on a 1000-pixel-wide pane the viewer gets about 800
        // pixels and the details panel about 200.
        panel.setDividerLocation(SIDE_PANEL_LOCATION);
        panel.setProportionalResizeEnabled(true);
        panel.setName("dependency.splitPane");
        
        // Moves the divider back to 0.8, which reopens a collapsed or resized side panel at its
        // default width.
        button.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                panel.setDividerLocation(SIDE_PANEL_LOCATION);
            }
        });
        
        return panel;
    }
    
    /**
     * Populate the UI with the dependency graph and the data held by the dependency manager.
     */
    private void updateGraph() {
        // The dependency manager itself serves as the container, so the graph and all stored data
        // (layout, locations, expansion, decorations) are replaced by what the manager holds.
        updateViewFromContainer(fDependencyManager);
    }
    
    /**
     * Set new data, while restoring the current data of all the data managers.
     */
    private void updateGraphButRestoreData() {
        // The container takes its graph from the dependency manager. Its data comes from
        // transformers created at this moment from each data manager's factories, so they capture
        // the view's current state. updateViewFromContainer then sets the new graph and each
        // manager reads that captured state back.
        final SimpleGraphContainer updateContainer = new SimpleGraphContainer(fDependencyManager);
        updateContainer.addData(ListTransformer.transform(accumulateDataTransformerFactories(),
            new SafeTransformer<Factory<DataTransformer<?>>, DataTransformer<?>>() {
                public DataTransformer<?> transform(final Factory<DataTransformer<?>> obj) {
                    return obj.create();
                }
            }));
        
        updateViewFromContainer(updateContainer);
    }
    
    /**
     * Update the view using information from the state container. The container can fully
     * populate the diagram or selectively set state (e.g. location, expansion...) only.
     * 
     * @param container The information necessary to update graph, location, etc.
     */
    private void updateViewFromContainer(final GraphContainer container) {
        // The graph is set before the data managers read, so the layout, locations, expansion and
        // decorations apply to the new graph and not the old one.
        final DependencyGraph newValue = container.getDependencyGraph();
        fGraphManager.setGraph(newValue);
        for (final DataManager dataMgr : fDataManagers) {
            dataMgr.readData(container);
        }
        
        // Passes true because every vertex may have changed, so the whole cache is rebuilt instead
        // of only new entries being added.
        updateCaches(newValue.getAllVertices(), true);
    }

    /**
     * Update the cached information for the given vertices.
     * 
     * @param vertices The vertices to update.
     * @param clear <code>true</code> if all the information should be refreshed, but
     *            <code>false</code> if only new information is needed.
     */
    private void updateCaches(final Collection<DependencyVertex> vertices, final boolean clear) {
        // The cache update runs on the project executor and not on the calling thread. The repaint
        // is requested only after the update finishes, so the viewer draws the new cached values.
        ProjectExecutor.getInstance().execute(
            new Runnable() {
                public void run() {
                    fCacheFactory.update(vertices, clear);
                    fMainPanel.repaint();
                } });
    }
    
    /**
     * Register the data with the given dependency manager.
     * 
     * @param manager A dependency manager.
     */
    private void registerData(final DependencyManager manager) {
        // Each factory is registered separately; the collection holds the factories of all four
        // data managers.
        for (final Factory<DataTransformer<?>> creator : accumulateDataTransformerFactories()) {
            manager.registerData(creator);
        }
    }
    
    /**
     * Accumulate the data transformer factories for all the data managers.
     * 
     * @return The transformer factories.
     */
    private Collection<Factory<DataTransformer<?>>> accumulateDataTransformerFactories() {
        // Flattens the factories of every data manager into one collection, in the order of
        // fDataManagers. createData is called again on every invocation, so each call yields
        // factories for the data as it stands then.
        return ListTransformer.accumulate(
            new SafeTransformer<DataManager, Collection<Factory<DataTransformer<?>>>>() {
                public Collection<Factory<DataTransformer<?>>> transform(final DataManager obj) {
                    return obj.createData();
                }
            }, fDataManagers);
    }

    /**
     * Register a listener for the given dependency manager.
     * 
     * @param manager A dependency manager.
     */
    private void registerDependencyManagerListener(final DependencyManager manager) {
        // A user-requested analysis replaces the view with the manager's stored data. Any other
        // graph change, such as one not started by the user, keeps the current layout, locations,
        // expansion and decorations.
        final AbstractDependencyManagerListener listener = new AbstractDependencyManagerListener() {
            public void dependencyGraphChanged() {
                if (wasAnalysisUserRequested()) {
                    updateGraph();
                } else {
                    updateGraphButRestoreData();
                }
            }
        };
        // The matching removal is registered as a disposable, so the manager stops calling a
        // disposed view.
        manager.addListener(listener);
        addDisposable(new Disposable() {
            public void dispose() {
                manager.removeListener(listener);
            }
        });
    }

    /**
     * Query the dependency manager for whether the user requested the analysis.
     * 
     * @return <code>true</code> if the user requested the analysis.
     */
    private boolean wasAnalysisUserRequested() {
        // Reads the USER_REQUESTED analysis option stored with the dependency manager.
        return AnalysisOptionDataFactory.read(fDependencyManager,
            DependencyAnalysisOption.USER_REQUESTED);
    }

    /**
     * Register a listener for the problem manager.
     * 
     * @param problemManager The manager for problems.
     */
    private void registerProblemManagerListener(final ProblemManager problemManager) {
        final ProblemListener listener = new ProblemListener() {
            // Passes false, so only the entries of the vertices reported as added are computed,
            // and the rest of the cache is kept.
            public void problemsChanged(final Collection<DependencyVertex> addedDependencies) {
                updateCaches(addedDependencies, false);
            } };
        problemManager.addListener(listener);
        addDisposable(new Disposable() {
            public void dispose() {
                problemManager.removeListener(listener);
            }
        });
    }
    
    /**
     * Register a listener for the given filter container.
     * 
     * @param container A filter container.
     */
    private void registerFilterContainerListener(
        final FilterContainer<DependencyVertex, ProjectManager, ProjectException> container) {
        final FilterContainer.Listener listener = new FilterContainer.Listener() {
            public void filterChanged() {
                final Filter<DependencyVertex, ProjectManager, ProjectException> filter = container.getFilter();
                // The filter may be null. In that case the selection is also cleared by setting an
                // empty set, so no vertices stay selected from the previous filter.
                fFilter.setFilter(filter);
                if (filter == null) {
                    fGraphManager.getSelectionModel().setSelected(Collections.<DependencyVertex>emptySet());
                }
            }
        };
        // Removed again on dispose, like the other listeners.
        container.add(listener);
        addDisposable(new Disposable() {
            public void dispose() {
                container.remove(listener);
            }
        });
    }
    
    /**
     * Register a listener that monitors when the visible vertex set changes.
     */
    private void registerViewerListener() {
        // On each state change of the component viewer, a graph layout with no vertices shows the
        // "filter.none" status message. Any other vertex count passes null, which clears the
        // message.
        fViewerFactory.getComponentViewer().addChangeListener(new ChangeListener() {
            public void stateChanged(final ChangeEvent e) {
                final DecoratingGraphViewer decoratingViewer = fViewerFactory.getDecoratingViewer();
                if (fViewerFactory.getComponentViewer().getGraphLayout().getGraph().
                    getVertices().isEmpty()) {
                    decoratingViewer.setStatusMessage(DependencyResources.getString("filter.none"));
                } else {
                    decoratingViewer.setStatusMessage(null);
                }
            } });
    }
}
