/*
 * Reads a GraphML stream into a graph of placeholder objects, then rebuilds it as a dependency
 * graph wrapped in a container that also carries the remaining attributes. The parser fills a
 * directed multigraph whose nodes and edges are plain Objects, plus separate key-to-metadata maps
 * for the graph, its nodes and its edges. Keys the reader understands are removed from those maps
 * and become vertex and edge properties through the builder. Maps from each new vertex and edge
 * back to its placeholder are kept, so every leftover key can be exposed as a data lookup on the
 * new model. Paths are resolved against the project root given at construction.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.loadsave.graphml;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DataTransformer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraphBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.SimpleGraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.GraphSerializer;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util.ComponentData;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util.DelegatingData;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util.FilePathData;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util.VertexPathData;

import edu.uci.ics.jung.graph.DirectedSparseMultigraph;
import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.io.GraphMLMetadata;
import edu.uci.ics.jung.io.GraphMLReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections15.BidiMap;
import org.apache.commons.collections15.Factory;
import org.apache.commons.collections15.Transformer;
import org.apache.commons.collections15.bidimap.DualHashBidiMap;
import org.apache.commons.collections15.functors.ChainedTransformer;
import org.apache.commons.collections15.functors.MapTransformer;

class DependencyGraphMLReader implements GraphSerializer.Reader {
//--------------------------------------------------------------------------
    DependencyGraphMLReader(File projectRoot) {
        // The root is stored unchecked and is passed to every path and component deserialization
        // below.
        fProjectRoot = projectRoot;
    }    
//--------------------------------------------------------------------------
    /**
     * @see GraphSerializer.Reader#read(InputStream)
     */
    @Override
    public GraphContainer read(InputStream in) throws IOException {
        GraphMLReader<Graph<Object,Object>,Object,Object> reader = createObjectGraphReader();
        Graph<Object,Object> graph = new DirectedSparseMultigraph<>();
        // Input is decoded with the GraphML encoding constant; closing the reader at the end of
        // the block also closes the caller's stream.
        try(Reader stream = new InputStreamReader(in, Charset.forName(GraphMLConstants.ENCODING))) {
            reader.load(stream, graph);
        }
        // These local maps are changed below by removing known keys, and whatever remains in them
        // is later exported as generic data, so all removals must happen before the
        // addDependencyData calls.
        Map<String,GraphMLMetadata<Graph<Object,Object>>> graphData = reader.getGraphMetadata();
        Map<String,GraphMLMetadata<Object>> vertexData = reader.getVertexMetadata();
        Map<String,GraphMLMetadata<Object>> edgeData   = reader.getEdgeMetadata();
        // Discard the parser's node and edge bookkeeping entries
        // from the graph's metadata map.
        graphData.remove(GraphMLConstants.PARSE_NODES);
        // Without these removals the parser's bookkeeping entries would be exported as graph-level
        // data.
        graphData.remove(GraphMLConstants.PARSE_EDGES);
        // STEP #1: Add the vertices to the new graph
        DependencyGraphBuilder builder = new DependencyGraphBuilder();
        // Vertices must be added first, because addEdges looks up each edge's endpoints in this
        // map; the bidirectional map serves both that placeholder-to-vertex lookup and the
        // vertex-to-placeholder lookup used for the data.
        BidiMap<DependencyVertex,Object> vertexMap = addVertices(builder, graph, vertexData);
        // STEP #2: Add the edges to the new graph
        Map<DependencyEdge,Object> edgeMap = addEdges(builder, graph, edgeData, vertexMap);
        // STEP #3: Now build the graph
        DependencyGraph dependencyGraph = builder.build();
        SimpleGraphContainer graphContainer = new SimpleGraphContainer(dependencyGraph);
        // Recreate the metadata in the new model
        addDependencyData(graphContainer, graphData,  createGraphMap(dependencyGraph,graph), DependencyGraph.class);
        addDependencyData(graphContainer, vertexData, vertexMap, DependencyVertex.class);
        addDependencyData(graphContainer, edgeData,   edgeMap,   DependencyEdge.class);
        // Return the result
        return graphContainer;
    }
//--------------------------------------------------------------------------
    private static GraphMLReader<Graph<Object,Object>,Object,Object> createObjectGraphReader() throws IOException {
        // Each parsed node and edge is a fresh Object that carries identity only; its attribute
        // values are reachable only through the metadata transformers.
        Factory<Object> factory = new Factory<Object>() {
            @Override
            public Object create() {
                return new Object();
            }
        };
        try {
            return new GraphMLReader<Graph<Object,Object>,Object,Object>(factory, factory);
        }
        catch(Exception exception) {
            // Wrapping any construction failure keeps read's contract of throwing only
            // IOException.
            throw new IOException(exception);
        }
    }
//--------------------------------------------------------------------------
    private BidiMap<DependencyVertex,Object> addVertices(DependencyGraphBuilder builder, Graph<Object,Object> graph, Map<String,GraphMLMetadata<Object>> vertexData) throws IOException {
        // All three keys are removed even when one goes unused; for example, when path and type
        // are both present, the file key is still discarded instead of surfacing as vertex data.
        GraphMLMetadata<Object> path = vertexData.remove("node.path");
        GraphMLMetadata<Object> type = vertexData.remove("node.type");
        GraphMLMetadata<Object> file = vertexData.remove("file");
        // Both keys are required for generic vertices; otherwise the file key is used, and
        // addFileVertices reads it for every node, so a graph with at least one vertex then relies
        // on that key.
        if(path != null && type != null) {
            // Generic vertices
            return addGenericVertices(builder, graph, path, type);
        }
        // Handle file vertices
        return addFileVertices(builder, graph, file);
    }
//--------------------------------------------------------------------------
    private BidiMap<DependencyVertex,Object> addGenericVertices(DependencyGraphBuilder builder, Graph<Object,Object> graph, GraphMLMetadata<Object> path, GraphMLMetadata<Object> type) throws IOException {
        BidiMap<DependencyVertex,Object> map = new DualHashBidiMap<>();
        for(Object node : graph.getVertices()) {
            // The path value is deserialized relative to the project root while the type value is
            // passed unchanged; if the builder returned an equal vertex for two nodes, the
            // bidirectional map would keep only the later node.
            DependencyVertex vertex = builder.addVertex(VertexPathData.deserialize(path.transformer.transform(node), fProjectRoot), type.transformer.transform(node));
            map.put(vertex, node);
        }
        return map;
    }
//--------------------------------------------------------------------------
    private BidiMap<DependencyVertex,Object> addFileVertices(DependencyGraphBuilder builder, Graph<Object,Object> graph, GraphMLMetadata<Object> paths) throws IOException {
        BidiMap<DependencyVertex,Object> map = new DualHashBidiMap<>();
        for(Object node : graph.getVertices()) {
            DependencyVertex vertex = builder.addFile(FilePathData.deserialize(paths.transformer.transform(node), fProjectRoot));
            map.put(vertex, node);
        }
        return map;
    }
//--------------------------------------------------------------------------
    private Map<DependencyEdge,Object> addEdges(DependencyGraphBuilder builder, Graph<Object,Object> graph, Map<String,GraphMLMetadata<Object>> edgeData, BidiMap<DependencyVertex,Object> vertexMap) throws IOException {
        // Removing these keys keeps them out of the exported edge data; an absent key leaves its
        // metadata null, which read turns into the default value.
        GraphMLMetadata<Object> subjectData = edgeData.remove("component");
        GraphMLMetadata<Object> targetData  = edgeData.remove("reference");
        GraphMLMetadata<Object> categoryData   = edgeData.remove("relationship");
        GraphMLMetadata<Object> typeData    = edgeData.remove("type");
        Map<DependencyEdge,Object> map = new HashMap<>();
        for(Object edge : graph.getEdges()) {
            // The inverse lookup turns each placeholder endpoint back into the vertex built for
            // it.
            DependencyVertex sVertex = vertexMap.getKey(graph.getSource(edge));
            DependencyVertex tVertex = vertexMap.getKey(graph.getDest(edge));
            String subjectString  = read(subjectData, null, edge);
            String targetString   = read(targetData, null, edge);
            // Defaults: subject and target null, relationship "Source", type "Unknown". The single
            // type string both guides deserialization of the two component strings and becomes the
            // edge type.
            String categoryString = read(categoryData, "Source", edge);
            String typeString     = read(typeData, "Unknown", edge);
            DependencyEdge result = builder.addDependency(sVertex, ComponentData.deserialize(subjectString, typeString, fProjectRoot), tVertex, ComponentData.deserialize(targetString, typeString, fProjectRoot), categoryString, typeString);
            map.put(result, edge);
        }
        return map;
    }
//--------------------------------------------------------------------------
    private static <I> String read(GraphMLMetadata<Object> metadata, String defaultValue, I input) {
        if(metadata != null) {
            String value = metadata.transformer.transform(input);
            if(value != null) return value;
        }
        return defaultValue;
    }
//--------------------------------------------------------------------------
    private static Map<DependencyGraph,Graph<Object,Object>> createGraphMap(DependencyGraph dependencyGraph, Graph<Object,Object> graph) {
        // One entry is enough, since the graph-level data always concerns the single parsed graph.
        Map<DependencyGraph,Graph<Object,Object>> map = new HashMap<>();
        map.put(dependencyGraph, graph);
        return map;
    }
//--------------------------------------------------------------------------    
    private static <T,O> void addDependencyData(SimpleGraphContainer container, Map<String,GraphMLMetadata<O>> keys, Map<T,O> data, Class<T> type) {
        for(Map.Entry<String,GraphMLMetadata<O>> entry : keys.entrySet()) {
            container.addData(createData(entry.getKey(), type, data, entry.getValue()));
        }
    }
//--------------------------------------------------------------------------    
    private static <T,O> DataTransformer<T> createData(String key, Class<T> type, Map<T,O> data, GraphMLMetadata<O> metadata) {
        // The chain first maps a model element to its placeholder, then applies the GraphML
        // transformer to get the stored value: for a vertex v, the map gives v's parsed node and
        // the metadata gives that node's value for the key. Raw types are used because the two
        // stages have different type parameters.
        Transformer chain = new ChainedTransformer(new Transformer[]{MapTransformer.getInstance(data), metadata.transformer});
        return new DelegatingData<>(key, type, chain);
    }
//--------------------------------------------------------------------------
    private final File fProjectRoot;
//--------------------------------------------------------------------------   
}
