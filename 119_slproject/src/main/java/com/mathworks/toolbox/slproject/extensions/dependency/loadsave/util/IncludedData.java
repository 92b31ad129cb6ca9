package com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DataTransformer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;

/**
 * Default vertex data transformer used to identify whether a given file was
 * included in a selective analysis update.
 *
 */
public class IncludedData implements DataTransformer<DependencyVertex> {
    
    /**
     * The stable transformer identifer.
     * <p>
     * Do not change the value as it is used in saved files.
     * </p>
     */
    private static final String ID = "file.analyzed";
    
    /**
     * The value marking a file as included.
     * <p>
     * Objects not included in analysis region will yield {@code null} on
     * transformation.
     * </p>
     */
    private static final String INCLUDED = "true";
    
    /**
     * The collection of files that were included.
     */
    private final Collection<File> fIncluded;
    
    /**
     * Constructs a new data transformer that will mark the given files
     * as included.
     * 
     * @param included 
     *        The files to be included in an analysis.
     */
    public IncludedData(Collection<File> included) {
        // Copied into a HashSet so later changes to the caller's collection have no effect and
        // lookups are by File equality.
        fIncluded = new HashSet<File>(included);
    }
    
    public String getID() {
        return ID;
    }
    
    public Class<DependencyVertex> getType() {
        return DependencyVertex.class;
    }

    public String transform(DependencyVertex vertex) {
        // Files outside the set give null rather than a "false" value.
        return fIncluded.contains(vertex.getFile()) ? INCLUDED : null;
    }
    
    /**
     * Attempts to obtain the list of vertices that were previously analyzed.
     * <p>
     * If no such information is provided by the data container, an empty
     * collection is returned; otherwise only data entries having
     * the value "{@value #INCLUDED}" are added.
     * </p>
     * 
     * @param container 
     *        The data container with (possibly not existent) included data.
     */
    public static Collection<DependencyVertex> read(GraphContainer container) {
        Collection<DependencyVertex> included = new HashSet<DependencyVertex>();
        
        // When no included data was stored, the result is an empty set.
        DataTransformer<DependencyVertex> value = container.getData(ID);
        if (value != null) {
            
            for (DependencyVertex vertex : container.getDependencyGraph().getAllVertices()) {
                String data = value.transform(vertex);
                
                // Only the exact text "true" counts; any other value means the vertex was not
                // included.
                if (data != null && data.equals(INCLUDED)) {
                    included.add(vertex);
                }
            }
        }
        
        return included;
    }
    
}
