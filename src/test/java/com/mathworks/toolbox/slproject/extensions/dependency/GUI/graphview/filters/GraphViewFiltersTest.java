package com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.filters;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraphBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The graph view's filters on the dependency graph: the source view leaves out the derived-file
 * edges, and a requirement link is drawn from the requirement to the file it is linked from.
 */
class GraphViewFiltersTest {

    @Test
    void theSourceViewLeavesOutDerivedEdgesAndKeepsTheFiles() {
        DependencyGraphBuilder builder = new DependencyGraphBuilder();
        DependencyVertex model = builder.addFile("/p/plant.slx");
        DependencyVertex code = builder.addFile("/p/plant.c");
        DependencyVertex lib = builder.addFile("/p/lib.m");
        builder.addDependency(model, "/p/plant.slx", code, "/p/plant.c", "Derived", "Derived");
        builder.addDependency(model, "/p/plant.slx", lib, "/p/lib.m", "MATLABFile,FunctionCall");
        DependencyGraph graph = builder.build();

        DependencyGraph source = GraphViewTypes.SOURCE.getFilter().create(graph);

        assertEquals(3, source.getAllVertices().size());
        assertEquals(1, source.getAllEdges().size());
        assertEquals(lib, source.getDownstreamVertex(source.getAllEdges().iterator().next()));
    }

    @Test
    void aRequirementLinkPointsFromTheRequirement() {
        DependencyGraphBuilder builder = new DependencyGraphBuilder();
        DependencyVertex model = builder.addFile("/p/plant.slx");
        DependencyVertex spec = builder.addFile("/p/spec.docx");
        builder.addDependency(model, "/p/plant.slx", spec, "/p/spec.docx", "RequirementInfo");

        DependencyGraph shown = new RequirementsFilter().create(builder.build());

        DependencyEdge edge = shown.getAllEdges().iterator().next();
        assertEquals(spec, shown.getUpstreamVertex(edge));
        assertEquals(model, shown.getDownstreamVertex(edge));
    }
}
