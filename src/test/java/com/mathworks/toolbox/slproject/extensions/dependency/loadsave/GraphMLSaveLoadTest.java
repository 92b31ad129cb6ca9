package com.mathworks.toolbox.slproject.extensions.dependency.loadsave;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraphBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.SimpleGraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util.ConstantData;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/**
 * The dependency viewer saves its graph and loads it again (issue 28): a graph written as GraphML
 * by the serializer the save action lists reads back with the same files, dependencies and data.
 */
class GraphMLSaveLoadTest {

    @Test
    void aSavedGraphLoadsWithItsFilesDependenciesAndData(@TempDir Path dir) throws Exception {
        File root = dir.toFile().getCanonicalFile();
        String main = new File(root, "main.m").getPath();
        String util = new File(root, "util/helper.m").getPath();
        String data = new File(root, "data.mat").getPath();
        DependencyGraphBuilder builder = new DependencyGraphBuilder();
        builder.addDependency(main, util, main, "helper");
        builder.addDependency(main, data, main, "load");
        SimpleGraphContainer container = new SimpleGraphContainer(builder.build());
        container.addData(new ConstantData<>("note", DependencyGraph.class, "first run"));

        GraphSerializer serializer = null;
        for (GraphSerializer candidate : GraphSerializerFinder.getWriteCapableSerializers()) {
            if (candidate.canRead() && candidate.getFilter().accept(new File("graph.graphml"))) {
                serializer = candidate;
            }
        }
        assertNotNull(serializer, "GraphML is offered for saving and loading");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        serializer.createWriter(root).write(out, container);
        GraphContainer loaded = serializer.createReader(root).read(new ByteArrayInputStream(out.toByteArray()));

        DependencyGraph graph = loaded.getDependencyGraph();
        Set<String> files = new HashSet<>();
        for (DependencyVertex vertex : graph.getAllVertices()) {
            files.add(vertex.getPath());
        }
        assertEquals(Set.of(main, util, data), files);
        Set<String> edges = new HashSet<>();
        for (DependencyEdge edge : graph.getAllEdges()) {
            edges.add(graph.getUpstreamVertex(edge).getPath() + " -> " + graph.getDownstreamVertex(edge).getPath());
        }
        assertEquals(Set.of(main + " -> " + util, main + " -> " + data), edges);
        assertEquals("first run", loaded.<DependencyGraph>getData("note").transform(graph));
    }
}
