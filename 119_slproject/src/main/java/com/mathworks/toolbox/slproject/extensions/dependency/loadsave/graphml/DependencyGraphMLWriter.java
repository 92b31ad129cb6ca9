package com.mathworks.toolbox.slproject.extensions.dependency.loadsave.graphml;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DataTransformer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.GraphSerializer;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util.ComponentData;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util.ReferenceTypeData;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util.RelationshipTypeData;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util.VertexPathData;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util.VertexTypeData;

import edu.uci.ics.jung.graph.DirectedSparseMultigraph;
import edu.uci.ics.jung.graph.Hypergraph;
import edu.uci.ics.jung.io.GraphMLWriter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections15.Transformer;

/**
 * Writes a dependency graph as GraphML in the form DependencyGraphMLReader reads: each vertex's
 * path and type, each edge's components, relationship and reference type, and then every other
 * data the container holds for the graph, its vertices and its edges, under the data's ID.
 */
class DependencyGraphMLWriter implements GraphSerializer.Writer {
//--------------------------------------------------------------------------
    DependencyGraphMLWriter(File projectRoot) {
        fProjectRoot = projectRoot;
    }
//--------------------------------------------------------------------------
    @Override
    public void write(OutputStream out, GraphContainer graphContainer) throws IOException {
        GraphMLWriter<DependencyVertex,DependencyEdge> writer = new GraphMLWriter<>();
        writer.setVertexIDs(createIDs("n"));
        writer.setEdgeIDs(createIDs("e"));

        addVertexData(writer, new VertexPathData(fProjectRoot));
        addVertexData(writer, new VertexTypeData());
        addEdgeData(writer, new ComponentData.Upstream(fProjectRoot));
        addEdgeData(writer, new ComponentData.Downstream(fProjectRoot));
        addEdgeData(writer, new RelationshipTypeData());
        addEdgeData(writer, new ReferenceTypeData());
        for (DataTransformer<DependencyVertex> data : graphContainer.getData(DependencyVertex.class)) {
            addVertexData(writer, data);
        }
        for (DataTransformer<DependencyEdge> data : graphContainer.getData(DependencyEdge.class)) {
            addEdgeData(writer, data);
        }
        final DependencyGraph graph = graphContainer.getDependencyGraph();
        for (final DataTransformer<DependencyGraph> data : graphContainer.getData(DependencyGraph.class)) {
            // The graph's data is read from the dependency graph being written.
            writer.addGraphData(data.getID(), null, null, new Transformer<Hypergraph<DependencyVertex,DependencyEdge>,String>() {
                @Override
                public String transform(Hypergraph<DependencyVertex,DependencyEdge> ignored) {
                    return data.transform(graph);
                }
            });
        }
        // JUNG writes its own graphs: the vertices and edges are copied into one, as they are.
        DirectedSparseMultigraph<DependencyVertex,DependencyEdge> copy = new DirectedSparseMultigraph<>();
        for (DependencyVertex vertex : graph.getAllVertices()) {
            copy.addVertex(vertex);
        }
        for (DependencyEdge edge : graph.getAllEdges()) {
            copy.addEdge(edge, graph.getUpstreamVertex(edge), graph.getDownstreamVertex(edge));
        }
        // Written as UTF-8, which the reader decodes; saving closes the stream, as reading does.
        Writer stream = new OutputStreamWriter(out, Charset.forName(GraphMLConstants.ENCODING));
        writer.save(copy, stream);
    }
//--------------------------------------------------------------------------
    private static void addVertexData(GraphMLWriter<DependencyVertex,DependencyEdge> writer, DataTransformer<DependencyVertex> data) {
        writer.addVertexData(data.getID(), null, null, data);
    }
//--------------------------------------------------------------------------
    private static void addEdgeData(GraphMLWriter<DependencyVertex,DependencyEdge> writer, DataTransformer<DependencyEdge> data) {
        writer.addEdgeData(data.getID(), null, null, data);
    }
//--------------------------------------------------------------------------
    private static <T> Transformer<T,String> createIDs(final String prefix) {
        // Each element gets the next number the first time it is asked for; GraphML needs IDs that
        // are unique in the document.
        final Map<T,String> ids = new HashMap<>();
        return new Transformer<T,String>() {
            @Override
            public String transform(T input) {
                String id = ids.get(input);
                if (id == null) {
                    id = prefix + ids.size();
                    ids.put(input, id);
                }
                return id;
            }
        };
    }
//--------------------------------------------------------------------------
    private final File fProjectRoot;
//--------------------------------------------------------------------------
}
