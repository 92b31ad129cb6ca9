/*
 * Keeps the current graph, filter and layout factory in atomic references and rebuilds the
 * viewer's layout whenever one of them changes. Every setter queues its work on a single worker
 * thread, so updates run one at a time in submission order. The worker filters the graph, wraps it
 * for JUNG, measures vertices on the EDT, then builds, sizes and pre-relaxes the layout before
 * handing it to the viewer on the EDT. Getters read viewer state synchronously through callOnEDT,
 * passing an empty default.
 */
package com.mathworks.toolbox.slproject.project.util.graph.management;

import com.mathworks.toolbox.shared.computils.threads.CountingThreadFactory;
import com.mathworks.toolbox.slproject.project.util.graph.GraphConstants;
import com.mathworks.toolbox.slproject.project.util.graph.algorithms.JungLayoutUtils;
import com.mathworks.toolbox.slproject.project.util.graph.components.ComponentRenderContext;
import com.mathworks.toolbox.slproject.project.util.graph.components.ComponentVisualizationViewer;
import com.mathworks.toolbox.slproject.project.util.graph.components.renderers.ComponentVertexRenderer;
import com.mathworks.toolbox.slproject.project.util.graph.graph.Graph;
import com.mathworks.toolbox.slproject.project.util.graph.graph.AbstractGraphBuilder;
import com.mathworks.toolbox.slproject.project.util.graph.graph.GraphFilter;
import com.mathworks.toolbox.slproject.project.util.graph.layouts.LayoutFactories;
import com.mathworks.toolbox.slproject.project.util.graph.layouts.LayoutFactory;
import com.mathworks.toolbox.slproject.project.util.graph.util.PickedGroup;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectThreadUtils;

import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.algorithms.layout.StaticLayout;
import edu.uci.ics.jung.algorithms.layout.util.VisRunner;
import edu.uci.ics.jung.algorithms.util.IterativeContext;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

/**
 * Implementation of {@link GraphManager} which ensures that all operations to set and update
 * the rendered graph are applied in a strict serial ordering.
 * <p>
 * Usage of this class to manage a graph rendering technology which requires operations to
 * be applied only from a fixed thread context should be safe.
 * </p>
 */
public class SingleThreadedGraphManager<V,E,C> implements GraphManager<V,E> {
    /**
     * The visualization this manager drives; reads and writes of its layout and render context are
     * routed to the EDT.
     */
    private final ComponentVisualizationViewer<V,E,C> fViewer;
    private final SelectionModel<V> fSelectionModel;

    /**
     * Shared between caller threads and the worker: getLayout reads fLayout directly, while, apart
     * from construction, writes happen only inside worker tasks, and the atomics make the latest
     * value visible across threads.
     */
    private final AtomicReference<Graph<V, E>> fGraph = new AtomicReference<Graph<V, E>>();
    private final AtomicReference<GraphFilter<Graph<V, E>>> fFilter = new AtomicReference<GraphFilter<Graph<V, E>>>();
    private final AtomicReference<LayoutFactory> fLayout = new AtomicReference<LayoutFactory>();

    /**
     * Zero core threads, at most one thread and an unbounded queue: tasks run strictly one after
     * another in submission order, and the thread exits after 60 idle seconds and is recreated
     * when the next task arrives.
     */
    private final ExecutorService fSingleThreadedExecutor = new ThreadPoolExecutor(
        0, 1, // Core pool size and max pool size
        60L, TimeUnit.SECONDS, // Keep-alive time
        new LinkedBlockingQueue<Runnable>(), // Internal queue to store submitted tasks
        new CountingThreadFactory("Simulink Project Dependency Graph"));

    /**
     * Starts with an empty immutable graph, no filter and the horizontal layout factory, so the
     * first queued update has a graph and a factory even when only one setter has been called;
     * nothing is laid out until a setter queues a task.
     */
    public SingleThreadedGraphManager(ComponentVisualizationViewer<V, E, C> viewer) {
        this.fViewer = viewer;
        this.fSelectionModel = createSelectionModel(viewer);

        // Builds the empty starting graph by calling build on a builder to which nothing was
        // added.
        fGraph.set(new AbstractGraphBuilder<Graph<V, E>, V, E>() {
            @Override
            public Graph<V, E> build() {
                return new ImmutableGraph<V, E>(this);
            }
        }.build());
        fFilter.set(null);
        fLayout.set(LayoutFactories.HORIZONTAL);
    }

    @Override
    public void dispose() {
        // shutdown lets already queued tasks run but makes later execute calls throw
        // RejectedExecutionException, which executeTask swallows.
        fSingleThreadedExecutor.shutdown();
    }

    @Override
    public void setGraph(final Graph<V, E> graph) {
        // Both the assignment and the rebuild run inside one worker task, so a later setFilter or
        // setLayout cannot interleave with this rebuild; each call triggers a full relayout.
        executeTask(new Runnable() {
            @Override
            public void run() {
                fGraph.set(graph);
                updateFilteredGraph();
            }
        });
    }

    @Override
    public void setFilter(final GraphFilter<Graph<V, E>> filter) {
        executeTask(new Runnable() {
            @Override
            public void run() {
                fFilter.set(filter);
                updateFilteredGraph();
            }
        });
    }

    @Override
    public LayoutFactory getLayout() {
        // Read directly rather than through the queue, so right after setLayout this may still
        // return the previous factory until the queued task has run.
        return fLayout.get();
    }

    @Override
    public void setLayout(final LayoutFactory factory) {
        executeTask(new Runnable() {
            @Override
            public void run() {
                fLayout.set(factory);
                updateFilteredGraph();
            }
        });
    }

    @Override
    public SelectionModel<V> getSelectionModel() {
        return fSelectionModel;
    }

    @Override
    public Map<V, Point2D> getLocations() {
        // Snapshots each vertex's position from the viewer's active layout on the EDT; the map is
        // new, but its Point2D values are whatever the layout's transform returns.
        return ProjectThreadUtils.callOnEDT(new Callable<Map<V,Point2D>>() {
            public Map<V, Point2D> call() throws Exception {
                Map<V, Point2D> locations = new HashMap<V, Point2D>();
                Layout<V,E> layout = fViewer.getGraphLayout();
                for (V vertex : layout.getGraph().getVertices()) {
                    locations.put(vertex, layout.transform(vertex));
                }

                return locations;
            }
        }, Collections.<V,Point2D>emptyMap());
    }

    @Override
    public void setLocations(final Map<V, Point2D> locations) {
        // Queued behind any pending rebuild, and the EDT hop is posted from the worker after that
        // rebuild's own invokeLater, so locations apply to the layout the rebuild installs and EDT
        // order matches submission order.
        executeTask(new Runnable() {
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        Layout<V,E> layout = fViewer.getGraphLayout();
                        // Only vertices present in the map are moved; every other vertex keeps its
                        // current position.
                        for (V vertex : locations.keySet()) {
                            layout.setLocation(vertex, locations.get(vertex));
                        }
                        fViewer.getZoomControl().centerAndScale();
                    }
                });
            }
        });
    }

    @Override
    public Map<V, Integer> getExpansionHeights() {
        return ProjectThreadUtils.callOnEDT(new Callable<Map<V,Integer>>() {
            public Map<V, Integer> call() throws Exception {
                ComponentRenderContext<V,E,C> context = fViewer.getRenderContext();
                // Only vertices picked in the expansion state are reported, so heights stored for
                // collapsed vertices are left out of the result.
                Set<V> expanded = context.getVertexExpansionState().getPicked();

                return context.getVertexExpansionHeight().getValues(expanded);
            }
        }, Collections.<V,Integer>emptyMap());
    }

    @Override
    public void setExpansionHeights(final Map<V, Integer> heights) {
        executeTask(new Runnable() {
            @Override
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        ComponentRenderContext<V,E,C> context = fViewer.getRenderContext();
                        // Clearing first makes the map a full replacement: vertices not in it lose
                        // their stored height, and the map's keys become the expanded set.
                        context.getVertexExpansionHeight().clear();
                        context.getVertexExpansionHeight().setValues(heights);
                        context.getVertexExpansionState().setPicked(heights.keySet());
                    }
                });
            }
        });
    }

    /**
     * Called only from worker tasks, so the reads see the values the current task just set; a null
     * filter means the unfiltered graph is laid out.
     */
    private void updateFilteredGraph() {
        Graph<V,E> graph = fGraph.get();
        GraphFilter<Graph<V, E>> filter = fFilter.get();

        if (filter != null) {
            graph = filter.create(graph);
        }
        
        final JUNGGraphAdapter<V,E> jungGraph = new JUNGGraphAdapter<V,E>(graph);
        
        // Use estimated sizes of vertices to aid layout
        Map<V,Dimension> vertexSizes = getVertexSizes(jungGraph);
        // The factory receives the measured vertex sizes so it can space vertices by their
        // rendered size.
        final Layout<V,E> layout = fLayout.get().create(jungGraph, vertexSizes);
        
        // Set the viewable area of the visualization as the required size so that
        // the layout is positioned appropriately
        updateSize(layout);
        
        // Initialize the positions of vertices
        layout.initialize();
        
        // Layouts that refine positions iteratively are pre-relaxed here on the worker, so the EDT
        // receives an already settled layout rather than starting from initial positions.
        if (layout instanceof IterativeContext) {
            VisRunner visRunner = new VisRunner((IterativeContext) layout);
            visRunner.prerelax();
        }

        // Viewer mutation is posted to the EDT; the layout is fully built beforehand, so the EDT
        // only swaps it in, recentres and prunes the selection.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fViewer.setGraphLayout(layout);
                fViewer.getZoomControl().centerAndScale();

                // remove selection of any vertices present in the previous graph layout
                // but not present in the latest graph layout.
                PickedGroup<V> pickedVertices = fViewer.getRenderContext().getPickedVertexState();
                // Computes picked vertices absent from the new graph and unpicks just those; with
                // {A,B} picked and new vertices {B,C}, A is unpicked and B stays selected.
                Collection<V> nowInvisible = new HashSet<V>();
                nowInvisible.addAll(pickedVertices.getPicked());
                nowInvisible.removeAll(layout.getGraph().getVertices());
                pickedVertices.pick(nowInvisible, false);
            }
        });
    }
    
    private void updateSize(Layout<V,E> layout) {
        // The estimate combines the viewer's current size, the layout's graph and the standard
        // spacing width, and is computed on the worker thread.
        Dimension size = JungLayoutUtils.estimateRequiredLayoutSize(fViewer.getSize(),
            layout.getGraph(), GraphConstants.SPACING.width);
        try {
            // Some layouts reject setSize; those keep their own size instead of aborting the whole
            // update.
            layout.setSize(size);
        } catch (UnsupportedOperationException ignore) {}
    }
    
    /**
     * Reads block on the EDT and copy into new lists; setSelected goes through the worker queue so
     * it applies after any pending rebuild.
     */
    private SelectionModel<V> createSelectionModel(final ComponentVisualizationViewer<V,?,?> viewer) {
        return new SelectionModel<V>() {
            @Override
            public Collection<V> getVisible() {
                return ProjectThreadUtils.callOnEDT(new Callable<Collection<V>>() {
                    public Collection<V> call() throws Exception {
                        return new ArrayList<V>(viewer.getGraphLayout().getGraph().getVertices());
                    }
                }, Collections.<V>emptyList());
            }

            @Override
            public Collection<V> getSelected() {
                return ProjectThreadUtils.callOnEDT(new Callable<Collection<V>>() {
                    public Collection<V> call() throws Exception {
                        PickedGroup<V> pickedVertexState = viewer.getRenderContext().getPickedVertexState();
                        return new ArrayList<V>(pickedVertexState.getPicked());
                    }
                }, Collections.<V>emptyList());
            }

            @Override
            public void setSelected(final Collection<V> selection) {
                executeTask(new Runnable() {
                    @Override
                    public void run() {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                // The selection is intersected with the vertices shown when it
                                // runs, so filtered-out vertices are dropped; selecting {A,D}
                                // while A, B and C are shown picks {A}.
                                Collection<V> visible = new HashSet<V>(selection);
                                visible.retainAll(viewer.getGraphLayout().getGraph().getVertices());

                                viewer.getRenderContext().getPickedVertexState().setPicked(visible);
                            }
                        });
                    }
                });
            }
        };
    }
    
    /**
     * Sole entry point for queued work; callers get no signal when a task is rejected.
     */
    private void executeTask(Runnable task) {
        try {
            fSingleThreadedExecutor.execute(task);
        } catch (RejectedExecutionException ignore) {
            // The executor has been shut down; the task is dropped.
        }
    }
    
    /**
     * Estimate the size of each vertex using the viewer's vertex renderer.
     * <p>
     * This is done prior to the rendered graph entering the visible context of the
     * viewer so that layout work can be carried out away from the EDT.
     * </p>
     */
    private Map<V,Dimension> getVertexSizes(final edu.uci.ics.jung.graph.Graph<V,E> graph) {
        // A throwaway StaticLayout over the adapted graph lets prepare run before the real layout
        // exists; each size is read from the renderer's shape straight after preparing that
        // vertex, so the prepare-then-getShape order matters.
        return ProjectThreadUtils.callOnEDT(new Callable<Map<V,Dimension>>() {
            public Map<V, Dimension> call() throws Exception {
                Map<V, Dimension> dimensions = new HashMap<V, Dimension>();

                StaticLayout<V,E> staticLayout = new StaticLayout<V,E>(graph);
                ComponentRenderContext<V,E,C> renderContext = fViewer.getRenderContext();
                ComponentVertexRenderer<V, E, C> vertexRenderer = renderContext.getComponentVertexRenderer();
                for (V v : graph.getVertices()) {
                    vertexRenderer.prepare(renderContext, staticLayout, v);
                    dimensions.put(v, vertexRenderer.getShape().getBounds().getSize());
                }
                return dimensions;
            }
        }, new HashMap<V,Dimension>());
    }
}
