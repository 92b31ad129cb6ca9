/*
 * Lets the user work with the component list shown for a vertex in the JUNG graph view. The base
 * viewer builds the list, and this class adds listeners to it: hovering selects the row under the
 * pointer, leaving the list clears the selection, and a left double-click opens the dependencies
 * of the clicked component. Opening copies the edges of the current layout graph on the calling
 * thread. It then walks them on the project executor and opens the upstream or downstream side of
 * each edge that involves the component. The class is marked for event dispatch thread access
 * only.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.viewer;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyComponent;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.shared.computils.progress.NullProgressController;
import com.mathworks.toolbox.slproject.extensions.dependency.util.ComponentUtils;
import com.mathworks.toolbox.slproject.project.util.graph.components.ComponentRenderContext;
import com.mathworks.toolbox.slproject.project.util.graph.components.renderers.DefaultComponentVertexViewer;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import edu.uci.ics.jung.algorithms.layout.Layout;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JList;
import javax.swing.ListModel;

/**
 * ComponentVertexViewer to allow for user interaction with components in the
 * jung viewer. This class takes care of opening up the correct links when an
 * entry in the list is double clicked.
 */
@ThreadCheck(access = OnlyEDT.class)
public class DependencyComponentViewer extends
        DefaultComponentVertexViewer<DependencyVertex, DependencyEdge, DependencyComponent> {

    /**
     * Takes the list built by the base viewer and adds interaction to it, then returns that same
     * list instance.
     */
    @Override
    protected JList<DependencyComponent> createList(ListModel<DependencyComponent> model) {
        // Held as a raw JList, which is why the model element read in the click handler needs an
        // explicit cast.
        final JList list = super.createList(model);

        // Add mouse listener to open component dependencies when double clicked
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent event) {
                // Only a left-button click whose click count is exactly 2 opens dependencies; a
                // third click in the same burst has count 3 and is ignored.
                if (event.getButton() == MouseEvent.BUTTON1 && event.getClickCount() == 2) {
                    // The list's UI delegate turns the click point into a row index, and that
                    // index selects the model element to open.
                    final int index = list.getUI().locationToIndex(list, event.getPoint());
                    final DependencyComponent component = (DependencyComponent) list.getModel().getElementAt(index);
                    openDependencies(component);
                }
            }

            @Override
            public void mouseExited(final MouseEvent e) {
                // Clears the hover selection when the pointer leaves, so no row stays highlighted.
                list.clearSelection();
            }
        });

        // Allow user to hover over to select an item
        list.addMouseMotionListener(new MouseMotionAdapter() {

            @Override
            public void mouseMoved(final MouseEvent e) {
                // Each pointer move selects the row under the pointer, so the selection follows
                // the hover.
                final int index = list.getUI().locationToIndex(list, e.getPoint());
                list.setSelectedIndex(index);
            }
        });

        return list;
    }

    @Override
    public void prepare(
            final ComponentRenderContext<DependencyVertex, DependencyEdge, DependencyComponent> context,
            final Layout<DependencyVertex, DependencyEdge> layout,
            final DependencyVertex vertex) {
        // Base preparation runs first, and then the viewer's name is set to the vertex path,
        // replacing the name set for the previously prepared vertex.
        super.prepare(context,
                layout,
                vertex);

        setName(vertex.getPath());
    }

    /**
     * Opens up the links for all {@link DependencyEdge}'s of the given component.
     *
     * @param component {@link DependencyComponent} to open
     */
    private void openDependencies(final DependencyComponent component) {
        // The edges are copied here, on the calling thread, so the background task walks a fixed
        // snapshot; the graph itself is still used later to look up each edge's ends.
        final Collection<DependencyEdge> edges = new ArrayList<DependencyEdge>(fLayout.getGraph().getEdges());
        final edu.uci.ics.jung.graph.Graph<DependencyVertex, DependencyEdge> graph = fLayout.getGraph();

        // Do this on the project executor
        ProjectExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    for (final DependencyEdge edge : edges) {
                        final DependencyComponent upstream = edge.getUpstreamComponent();
                        if (component.equals(upstream)) {
                            // Each edge is checked against both its upstream and its downstream
                            // component, so an edge whose two components both equal this one is
                            // opened in both directions.
                            ComponentUtils.openUpstream(graph.getSource(edge), graph.getDest(edge), edge,
                                    new NullProgressController());
                        }

                        final DependencyComponent downstream = edge.getDownstreamComponent();
                        if (component.equals(downstream)) {
                            ComponentUtils.openDownstream(graph.getSource(edge), graph.getDest(edge), edge,
                                    new NullProgressController());
                        }
                    }
                } catch (final Exception e) {
                    // The try wraps the whole loop, so the first failure stops the remaining edges
                    // and is reported against this viewer's component.
                    ProjectExceptionHandler.handle(e, getComponent());
                }
            }
        });
    }
}
