package com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DataTransformer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * This class represents data that is associated with a vertex and which cannot
 * be recreated without requiring a full analysis. The user is responsible for
 * providing a mapping that relates the generated vertices to the list of data
 * items that must be associated with them. It is up to the user to ensure that
 * data that has been lost is simply not reproduced by the mapping. For example,
 * if a data item used to be associated with a vertex, but the dependency on the
 * file which contained it has since been removed, the mapping should not
 * contain a reference to that data item
 */
public class MappedData<T> implements DataTransformer<T>{

	private final String fID;
    private final Class<T> fType;
    private final Map<T, String> fMap;

    /**
     * Creates a new MappedData transformer
     * 
     * @param id The id of the attached metadata
     * @param type the type of the metadata
     * @param map A mapping of the entity to some user-defined metadata.
     */
    public MappedData(String id, Class<T> type, Map<T, String> map){
        fID = id;
        fType = type;
        // Copy the caller's map so that later changes to it do not alter what this transformer
        // returns.
        fMap = new HashMap<T, String>(map);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getID() {
        return fID;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<T> getType() {
        return fType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String transform(T t) {
        // Returns null for any item that has no entry in the mapping.
        return fMap.get(t);
    }
    
    /**
     * Utility method to create a mapped data for dependency vertices.
     * 
     * @param id The id of the data.
     * @param graph The graph to work with.
     * @param filenames The file names whose vertices are looked up in the graph.
     * @param realfilenames The values to associate with the vertices, by index.
     * @return A finished mapped data.
     */
    public static DataTransformer<DependencyVertex> createVertexData(
            String id, DependencyGraph graph, String[] filenames, String[] realfilenames){
        Map<DependencyVertex, String> fileMap = new HashMap<DependencyVertex, String>();
        
        // If either array is null, the result is an empty mapping.
        if (filenames != null && realfilenames != null){
            // Values are paired with file names by index, so realfilenames needs at least as many
            // entries as filenames.
            for (int i = 0; i < filenames.length; i++){
                DependencyVertex d = graph.findVertex(new File(filenames[i]));
                // File names with no vertex in the graph are skipped. If two names resolve to the
                // same vertex, the later index wins.
                if(d != null){
                    fileMap.put(d, realfilenames[i]);
                }
            }
        }
        
        return new MappedData<DependencyVertex>(id, DependencyVertex.class, fileMap);
    }
}
