/*
 * Builds a scrollable information panel for the dependency viewer: vertex details, then products,
 * toolboxes and problems. These are computed for the picked vertices, or for every vertex in the
 * viewer's layout graph when nothing is picked. Listeners on viewer changes, picked-state changes
 * and problem changes each call fireUpdate, which hands update to an executor built on
 * EventDispatchExecutor. Clicking a product or problem entry sets an ImpactFilter on the view
 * container and picks the result only when it is a single vertex. Instances come from newInstance,
 * which registers the listeners and runs the first update after the widget is fully built.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.widgets;

import com.mathworks.mlwidgets.explorer.util.UiFileSystemUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeListFilter;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.threads.EventDispatchExecutor;
import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;
import com.mathworks.toolbox.shared.computils.widgets.ComponentPreferenceUtils;
import com.mathworks.toolbox.shared.computils.widgets.ScrollableJPanel;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyType;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphUtils;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.Types;
import com.mathworks.toolbox.slproject.extensions.dependency.impact.ImpactFilter;
import com.mathworks.toolbox.slproject.extensions.dependency.impact.UsagesAnalysisType;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemDescription;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemListener;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemManager;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.util.ProblemComparator;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyIcons;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.extensions.dependency.util.GraphFilterContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.views.DependencyViewSet;
import com.mathworks.toolbox.slproject.project.util.graph.components.ComponentVisualizationViewer;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.LayoutStyle;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Access is restricted to the Event Dispatch Thread, which fits the Swing components and the
 * unsynchronized state built and changed here.
 */
@ThreadCheck(access = OnlyEDT.class)
public class GraphDetailsWidget implements ComponentBuilder {
    /**
     * Both borders scale their pixel sizes by screen resolution: 2 at top and bottom and 12 at the
     * sides, except that RIGHT_PADDING has no left inset.
     */
    public static final Border PADDING = new EmptyBorder(ResolutionUtils.scaleSize(2),
            ResolutionUtils.scaleSize(12),
            ResolutionUtils.scaleSize(2),
            ResolutionUtils.scaleSize(12));

    public static final Border RIGHT_PADDING = new EmptyBorder(ResolutionUtils.scaleSize(2),
            0,
            ResolutionUtils.scaleSize(2),
            ResolutionUtils.scaleSize(12));

    /**
     * These strings are compared with vertex paths, not names, in sortProducts, and matching
     * products are listed before all others.
     */
    private static final Collection<String> PRIORITIZED_PRODUCTS = Arrays.asList("matlab",
            "ML",
            "simulink",
            "SL");

    private final JComponent fPanel;
    private final VertexDetailsWidget fDetails;
    /**
     * Each group is created with the resource key of its heading. update later replaces the
     * heading and entries through InfoGroupWidget.update.
     */
    private final InfoGroupWidget fProducts = new InfoGroupWidget("info.products");
    private final InfoGroupWidget fToolboxes = new InfoGroupWidget("info.toolboxes");
    private final InfoGroupWidget fProblems = new InfoGroupWidget("info.problems");

    private final GraphContainer fGraphContainer;
    private final ProblemManager fProblemManager;
    private final GraphFilterContainer fFilterContainer;

    private final ComponentVisualizationViewer<DependencyVertex, ?, ?> fViewer;

    /**
     * All refreshes go through this executor, so the listeners and newInstance never call update
     * directly.
     */
    private final Executor fUpdateExecutor = new UpdateExecutor(new EventDispatchExecutor());

    private GraphDetailsWidget(final DependencyViewSet viewSet,
                               final ComponentVisualizationViewer<DependencyVertex, ?, ?> viewer) {
        fGraphContainer = viewSet.getDependencyManager();
        fProblemManager = viewSet.getProblemManager();
        fFilterContainer = viewSet.getGraphFilterContainer();

        fViewer = viewer;

        fDetails = new VertexDetailsWidget(viewSet, viewer);

        final JComponent panel = new ScrollableJPanel();

        final GroupLayout layout = new GroupLayout(panel);

        panel.setLayout(layout);

        layout.setAutoCreateGaps(true);

        // Horizontally every child may shrink to 0 or grow to Short.MAX_VALUE, so each group fills
        // the panel width.
        layout.setHorizontalGroup(layout.createParallelGroup()
                .addComponent(fDetails.getComponent(), 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
                .addComponent(fProducts.getComponent(), 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
                .addComponent(fToolboxes.getComponent(), 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
                .addComponent(fProblems.getComponent(), 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
        );

        // Vertically each child stays at its preferred height with unrelated-size gaps between
        // them. The final gap absorbs any extra height, which keeps the groups packed at the top.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(fDetails.getComponent(), 0, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(fProducts.getComponent(), 0, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(fToolboxes.getComponent(), 0, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(fProblems.getComponent(), 0, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE)
        );

        panel.setName("dependency.infoPanel");

        // The panel is wrapped in the scroll pane, and the scroll pane, not the inner panel, is
        // what getComponent returns. Its border is cleared next.
        fPanel = new ShadedScrollPane(panel);

        fPanel.setBorder(null);
    }

    public static GraphDetailsWidget newInstance(final DependencyViewSet viewSet,
                                                 final ComponentVisualizationViewer<DependencyVertex, ?, ?> viewer) {
        final GraphDetailsWidget builder = new GraphDetailsWidget(viewSet, viewer);

        // The listeners are attached after the constructor has returned, so none of them can fire
        // on a partly built widget. The closing fireUpdate fills the groups once without waiting
        // for a first event.
        builder.registerGraphListener();
        builder.registerSelectionListener();
        builder.registerProblemListener();

        builder.fireUpdate();

        return builder;
    }

    public JComponent getComponent() {
        return fPanel;
    }

    private void update() {
        final DependencyGraph graph = fGraphContainer.getDependencyGraph();

        // An empty pick means the whole displayed graph is summarized. The displayed graph comes
        // from the viewer's layout and may differ from the full dependency graph used for
        // traversal below.
        Collection<DependencyVertex> selectedVertices = fViewer.getPickedVertexState().getPicked();

        final boolean showAllVertices = selectedVertices.isEmpty();

        if (showAllVertices) {
            selectedVertices = fViewer.getGraphLayout().getGraph().getVertices();
        }

        fDetails.update();

        updateProducts(fProducts, "info.products", graph, selectedVertices, Arrays.<DependencyType>asList(Types.PRODUCT, Types.MISSING_PRODUCT));
        updateProducts(fToolboxes, "info.toolboxes", graph, selectedVertices, Collections.<DependencyType>singleton(Types.TOOLBOX));

        updateProblems(fProblems, graph, selectedVertices);

        // The problems group is hidden when exactly one vertex is picked, and shown when none or
        // several are picked.
        fProblems.getComponent().setVisible(showAllVertices || selectedVertices.size() > 1);
    }

    private void updateProducts(final InfoGroupWidget group,
                                final String pattern,
                                final DependencyGraph graph,
                                final Collection<DependencyVertex> selectedVertices,
                                final Collection<DependencyType> type) {
        // Products and toolboxes are found by walking downstream from the chosen vertices in the
        // full dependency graph, then keeping only vertices whose type is in the given collection.
        // For products that means PRODUCT or MISSING_PRODUCT.
        final Collection<DependencyVertex> downstreamVertices = GraphUtils.getAllDownstreamVertices(graph, selectedVertices);

        final Collection<DependencyVertex> filteredVertices = ListTransformer.transform(downstreamVertices, new SafeListFilter<DependencyVertex>() {
            @Override
            public boolean accept(final DependencyVertex vertex) {
                return type.contains(vertex.getType());
            }
        });

        final Collection<DependencyVertex> sortedVertices = sortProducts(filteredVertices);

        final Collection<Action> actions = ListTransformer.transform(sortedVertices,
                new SafeTransformer<DependencyVertex, Action>() {
                    public Action transform(final DependencyVertex vertex) {
                        return createAction(graph, vertex);
                    }
                });

        // The heading is a disabled action whose text is built from the pattern and the number of
        // entries. For example, two matching products give "info.products" formatted with 2.
        group.update(createDisabledAction(DependencyResources.getString(pattern, actions.size())), actions);
    }

    private Action createAction(final DependencyGraph graph,
                                final DependencyVertex vertex) {
        String vertexName = vertex.getName();

        // Missing products keep their name but have it wrapped by the "info.missing" resource
        // string, so the label shows that the product is missing.
        if (vertex.getType().equals(Types.MISSING_PRODUCT)) {
            vertexName = DependencyResources.getString("info.missing", vertexName);
        }

        final Action action = new MJAbstractAction(vertexName) {
            public void actionPerformed(final ActionEvent event) {
                // A click filters the view to the usages of this single vertex. It picks the
                // impacted set only when that set has exactly one vertex, and otherwise clears the
                // pick.
                final ImpactFilter filter =  new ImpactFilter(new UsagesAnalysisType("impact.type.filter.usages"), graph, Collections.singleton(vertex));

                fFilterContainer.getViewContainer().setFilter(filter);

                final Collection<DependencyVertex> selectedVertices = filter.getImpacted();

                select(selectedVertices.size() == 1 ? selectedVertices : Collections.<DependencyVertex>emptyList());
            }
        };

        action.putValue(Action.SHORT_DESCRIPTION, DependencyResources.getString("impact.find"));
        // The vertex path is stored as the action command, which keeps entries apart even when
        // display names are alike.
        action.putValue(Action.ACTION_COMMAND_KEY, vertex.getPath());

        return action;
    }

    /**
     * Disabled no-op action used only as a group heading.
     */
    private Action createDisabledAction(final String name) {
        final Action action = new MJAbstractAction(name) {
            public void actionPerformed(final ActionEvent event) {
            }
        };

        action.setEnabled(false);

        return action;
    }

    private void updateProblems(final InfoGroupWidget group,
                                final DependencyGraph graph,
                                final Collection<DependencyVertex> selectedVertices) {
        final Collection<DependencyVertex> vertices = new HashSet<>();
        final Map<ProblemDescription, Collection<DependencyVertex>> problems = new HashMap<>();
        final Map<ProblemDescription, Integer> counts = new HashMap<>();

        int selectionCount = 0;

        // Every vertex of the full graph is scanned, not only the selection. Each problem's vertex
        // set therefore covers the whole graph, while counts and selectionCount include only
        // selected vertices.
        for (final DependencyVertex vertex : graph.getAllVertices()) {
            for (final ProblemDescription problem : fProblemManager.getProblems(vertex)) {
                if (!problems.containsKey(problem)) {
                    problems.put(problem, new HashSet<DependencyVertex>());
                    counts.put(problem, 0);
                }

                vertices.add(vertex);
                problems.get(problem).add(vertex);

                if (selectedVertices.contains(vertex)) {
                    counts.put(problem, counts.get(problem) + 1);
                    // selectionCount counts vertex-problem pairs, not vertices. For example,
                    // selected A with problems P1 and P2, plus unselected B with P1, gives P1
                    // mapped to {A, B}, P2 mapped to {A}, both counts equal to 1, and a heading
                    // count of 2.
                    ++selectionCount;
                }
            }
        }

        final Collection<ProblemDescription> sortedProblems = sortProblems(problems.keySet());

        final Collection<Action> actions = ListTransformer.transform(sortedProblems, new SafeTransformer<ProblemDescription, Action>() {
            public Action transform(final ProblemDescription problem) {
                final int count = counts.get(problem);

                // Problems that no chosen vertex has produce null instead of an entry. Clicking an
                // entry filters to every vertex in the graph that has the problem, not only the
                // selected ones.
                if (count > 0) {
                    final String label = problem.getDescription() + " (" + count + ")";

                    return createProblemAction(label, null, problem.getDescription(), problems.get(problem));
                }

                return null;
            }
        });

        // The heading itself is clickable and filters to every vertex with any problem, using "*"
        // as its problem text and command.
        group.update(createProblemAction(DependencyResources.getString("info.problems", selectionCount),
                DependencyIcons.getIcon("icon.problemFiles"),
                "*",
                vertices),
                actions
        );
    }

    private Action createProblemAction(final String name,
                                       final Icon icon,
                                       final String problem,
                                       final Collection<DependencyVertex> vertices) {
        final Action action = new MJAbstractAction(name, icon) {
            public void actionPerformed(final ActionEvent event) {
                // The filter is labelled with the problem text and restricted to exactly the given
                // vertices. A single vertex is also picked, and any other size clears the pick.
                final ImpactFilter filter = new ImpactFilter(DependencyResources.getString("impact.type.filter.problem", problem), vertices);

                fFilterContainer.getViewContainer().setFilter(filter);

                select(vertices.size() == 1 ? vertices : Collections.<DependencyVertex>emptyList());
            }
        };

        action.putValue(Action.SHORT_DESCRIPTION, DependencyResources.getString("impact.problem"));
        action.putValue(Action.ACTION_COMMAND_KEY, problem);

        return action;
    }

    private static Collection<DependencyVertex> sortProducts(final Collection<DependencyVertex> vertices) {
        final List<DependencyVertex> sortedVertices = new ArrayList<>(vertices);

        Collections.sort(sortedVertices, new Comparator<DependencyVertex>() {
            public int compare(final DependencyVertex o1, final DependencyVertex o2) {
                final boolean p1 = PRIORITIZED_PRODUCTS.contains(o1.getPath());
                final boolean p2 = PRIORITIZED_PRODUCTS.contains(o2.getPath());

                // Boolean.compare(p2, p1) puts prioritized paths first. For example, path
                // "simulink" sorts before path "Aerospace", while two unprioritized vertices fall
                // through to the display-name comparison.
                int result = Boolean.compare(p2, p1);

                if (result != 0) {
                    return result;
                }

                return UiFileSystemUtils.compareFileNamesForDisplay(o1.getName(), o2.getName());
            }
        });

        return sortedVertices;
    }

    private static Collection<ProblemDescription> sortProblems(final Collection<ProblemDescription> problems) {
        final List<ProblemDescription> sortedProblems = new ArrayList<>(problems);

        Collections.sort(sortedProblems, new ProblemComparator());

        return sortedProblems;
    }

    private void select(final Collection<DependencyVertex> vertices) {
        // The pick is set through the render context's picked state. listen on the
        // getPickedVertexState object, not this one, so the maintainer should not assume the two
        // are the same without checking.
        fViewer.getRenderContext().getPickedVertexState().setPicked(vertices);
    }

    private void registerGraphListener() {
        // Viewer changes, for example a new graph or layout, cause a refresh because update reads
        // the layout's vertex set.
        fViewer.addChangeListener(new ChangeListener() {
            public void stateChanged(final ChangeEvent event) {
                fireUpdate();
            }
        });
    }

    private void registerSelectionListener() {
        fViewer.getPickedVertexState().addItemListener(new ItemListener() {
            public void itemStateChanged(final ItemEvent event) {
                fireUpdate();
            }
        });
    }

    private void registerProblemListener() {
        // Any problem change triggers a full recompute, whatever vertices are passed in the event.
        fProblemManager.addListener(new ProblemListener() {
            public void problemsChanged(final Collection<DependencyVertex> vertices) {
                fireUpdate();
            }
        });
    }

    private void fireUpdate() {
        fUpdateExecutor.execute(new Runnable() {
            public void run() {
                update();
            }
        });
    }

    /**
     * Scroll pane that also implements ComponentPreferenceUtils.ManagedComponent, and otherwise
     * behaves as MJScrollPane.
     */
    private static class ShadedScrollPane extends MJScrollPane implements ComponentPreferenceUtils.ManagedComponent {
        private ShadedScrollPane(final Component component) {
            super(component);
        }
    }
}
