package com.mathworks.toolbox.slproject.extensions.dependency.loadsave;

import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.DependencyAnalysisRequest;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.DependencyAnalyzer;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.DependencyAnalyzerListener;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraphBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.SimpleGraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util.ConstantData;
import com.mathworks.toolbox.slproject.extensions.dependency.managers.DependencyManagerBase;
import com.mathworks.toolbox.slproject.extensions.dependency.registry.DependencyRegistry;
import com.mathworks.toolbox.slproject.extensions.dependency.registry.FileAnalysisRegistry;
import com.mathworks.toolbox.slproject.project.util.termination.PollTerminator;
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
 * by the serializer the save action lists reads back with the same files, dependencies and data; a
 * dependency manager saves the data its views register (a layout) with its graph and loads it back.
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

    @Test
    void aManagerSavesTheDataItsViewsRegisterAndLoadsItBack(@TempDir Path dir) throws Exception {
        File root = dir.toFile().getCanonicalFile();
        String main = new File(root, "main.m").getPath();
        String util = new File(root, "util.m").getPath();
        DependencyGraphBuilder builder = new DependencyGraphBuilder();
        builder.addDependency(main, util, main, "util");
        DependencyManager saving = new DependencyManagerBase(null, analyzer());
        saving.setDependencyGraph(new SimpleGraphContainer(builder.build()));
        saving.registerData(() -> new ConstantData<>("layout", DependencyGraph.class, "VERTICAL"));
        GraphSerializer serializer = graphML();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        saving.save(serializer.createWriter(root), out);

        DependencyManager loading = new DependencyManagerBase(null, analyzer());
        loading.load(serializer.createReader(root), new ByteArrayInputStream(out.toByteArray()));

        DependencyGraph graph = loading.getDependencyGraph();
        assertEquals(1, graph.getAllEdges().size());
        assertEquals("VERTICAL", loading.<DependencyGraph>getData("layout").transform(graph));
    }

    private static GraphSerializer graphML() {
        for (GraphSerializer candidate : GraphSerializerFinder.getWriteCapableSerializers()) {
            if (candidate.canRead() && candidate.getFilter().accept(new File("graph.graphml"))) {
                return candidate;
            }
        }
        return null;
    }

    private static DependencyAnalyzer analyzer() {
        return new DependencyAnalyzer() {
            public DependencyRegistry getRegistry() {
                return FileAnalysisRegistry.getInstance();
            }

            public GraphContainer analyze(DependencyAnalysisRequest request, DependencyAnalyzerListener listener,
                                          PollTerminator terminator) {
                throw new UnsupportedOperationException("no analysis here");
            }
        };
    }
}
