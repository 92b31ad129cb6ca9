/*
 * Builds the HTML tooltip for an edge in the graph view. transform reads the viewer's current
 * graph and vertex expansion state to decide which edges to describe. When either endpoint is
 * expanded, only the hovered edge is described; otherwise every edge running from the same source
 * to the same destination is. buildTooltip then groups those edges by reference type name and
 * lists, under each type heading, the path of the component each edge refers to, relative to the
 * project root. When there are more than MAX_EDGES edges, a single count message replaces the
 * list.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.transformers;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyComponent;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.extensions.dependency.util.DependencyPathUtils;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.util.graph.components.ComponentVisualizationViewer;

import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.visualization.picking.PickedState;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.collections15.Factory;
import org.apache.commons.collections15.Transformer;
import org.apache.commons.collections15.map.LazyMap;

/**
 * Creates tooltips for the dependency edges in the graph view. The tooltip
 * contains a list of all of the referenced components represented by the
 * edge grouped by type of reference. 
 */
public class DependencyEdgeTooltipTransformer implements Transformer<DependencyEdge, String> {
    /**
     * Upper bound on how many parallel edges are listed; with 26 edges the tooltip shows only the
     * count message from the resources.
     */
    private static final int MAX_EDGES = 25;
    private final File fProjectRoot;
    private final ComponentVisualizationViewer<DependencyVertex, DependencyEdge, ?> fViewer;
    
    public DependencyEdgeTooltipTransformer(
            ProjectManager projectManager,
            ComponentVisualizationViewer<DependencyVertex, DependencyEdge, ?> componentVV) {
        fProjectRoot = projectManager.getProjectRoot();
        fViewer = componentVV;
    }
    
    @Override
    public String transform(DependencyEdge edge) {
        // If either end of this edge has been expanded, only this edge is described.
        Graph<DependencyVertex, DependencyEdge> graph = fViewer.getGraphLayout().getGraph();
        PickedState<DependencyVertex> expansionState = fViewer.getRenderContext().getVertexExpansionState();
        if (expansionState.isPicked(graph.getSource(edge)) || expansionState.isPicked(graph.getDest(edge))) {
            return buildTooltip(Arrays.asList(edge));
        }
        
        // Otherwise, all edges between the same two vertices are described.
        Collection<DependencyEdge> edges = new LinkedList<DependencyEdge>(graph.getOutEdges(graph.getSource(edge)));
        // Keeping only the source's out-edges that are also the destination's in-edges leaves the
        // edges from this edge's source to its destination, including the edge itself.
        edges.retainAll(graph.getInEdges(graph.getDest(edge)));
        return edges.size() > MAX_EDGES
                ? DependencyResources.getString("graph.dependency.large", edges.size())
                : buildTooltip(edges);
    }

    private String buildTooltip(Collection<DependencyEdge> edges) {
        // LazyMap creates an empty list the first time a type name is looked up, so the loop below
        // can add without checking for the key; being backed by a HashMap, the type groups come
        // out in no fixed order.
        Map<String, Collection<DependencyEdge>> edgeMap = LazyMap.<String, Collection<DependencyEdge>>decorate(
                new HashMap<String, Collection<DependencyEdge>>(),
                new Factory<Collection<DependencyEdge>>() {
                    @Override
                    public Collection<DependencyEdge> create() {
                        return new LinkedList<DependencyEdge>();
                    }
                });
        for (DependencyEdge edge : edges) {
            edgeMap.get(edge.getReferenceType().getName()).add(edge);
        }
        
        StringBuilder buf = new StringBuilder();
        buf.append("<html>");
        int refCount = 0;
        for (Entry<String, Collection<DependencyEdge>> entry : edgeMap.entrySet()) {
            // refCount only records whether a group has already been written, so a line break goes
            // between groups but never before the first one.
            if (refCount++ != 0) {
                buf.append("<br/>");
            }

            String typeString = entry.getKey();
            buf.append(DependencyResources.getString("graph.dependency.referenceType", typeString));
            
            for (DependencyEdge edge : entry.getValue()) {
                DependencyComponent component = edge.getUpstreamComponent();
                // The upstream component is preferred and the downstream one is used only when
                // there is no upstream one; an edge with neither adds no line under its type
                // heading.
                if (component == null) {
                    component = edge.getDownstreamComponent();
                }
                if (component != null) {
                    buf.append("<br/>");
                    String path = DependencyPathUtils.removeProjectRoot(fProjectRoot, component.getPath());
                    buf.append(DependencyResources.getString("graph.dependency.component", path));
                }
            }
        }
        buf.append("</html>");
        
        return buf.toString();
    }
}
