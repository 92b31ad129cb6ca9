package com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util;

import com.mathworks.toolbox.shared.computils.collections.MapTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.file.ChecksumGenerator;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DataTransformer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphUtils;

import java.io.File;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Data transformer serializing file checksum information.
 * 
 *
 */
public class CRC32Data extends MappedData<DependencyVertex> {

    /**
     * The stable transformer identifier.
     * <p>
     * Do not change the value as it is used in saved files.
     * </p>
     */
    private static final String ID = "file.crc32";
    
    
    /**
     * Constructs a new data object for the given vertices.
     *
     * @param vertices
     *        The vertices for which checksum data is to be prepared.
     */
    public CRC32Data(Collection<DependencyVertex> vertices) {
        // Vertices with no obtainable checksum are left out, so transform returns null for them.
        super(ID, DependencyVertex.class, createData(vertices));
    }

    /**
     * Queries all file vertices from two graph containers and creates a new
     * CRC32 data instance reflecting the merged state.
     * <p>
     * Vertices that are explicitly included in the filter will be obtained
     * from the {@code prune} argument, whereas all remaining vertices are
     * obtained from the {@code reuse} argument.
     * </p>
     * 
     * @param prune
     *            the graph container from which the pruned list of vertices
     *            are to be queried
     * @param reuse
     *            the graph container from which a list of unchanged vertices
     *            are retrieved
     * @param include
     *            the files for which data from the {@code prune} argument is
     *            to be obtained
     */
    public CRC32Data(GraphContainer prune, GraphContainer reuse, Collection<File> include) {
        // Checksums for included files come from prune, and all other files come from reuse.
        super(ID, DependencyVertex.class, combineData(prune, reuse, include));
    }
    
    /**
     * Constructs a new data object from the given map.
     * <p>
     * The key set defines the nodes to be included in the data object.
     * </p>
     *
     * @param data
     *        The data instance to be wrapped.
     */
    public CRC32Data(Map<DependencyVertex, Long> data) {
        // Long values are turned into the same hex text createData writes; a null value gives a
        // null entry instead of a string.
        super(
                ID,
                DependencyVertex.class,
                MapTransformer.transform(data,
                        new SafeTransformer<Map.Entry<DependencyVertex, Long>, Map.Entry<DependencyVertex, String>>() {
                    public Map.Entry<DependencyVertex, String> transform(Map.Entry<DependencyVertex, Long> input) {
                        Long crc32 = input.getValue();
                        return crc32 == null ? null :
                                new AbstractMap.SimpleEntry<DependencyVertex, String>(input.getKey(), serialize(crc32));
                    }
                }));
    }


    //
    //  Utilities
    //
    
    /**
     * Creates the data map structure with the given nodes.
     * <p>
     * Nodes for which CRC32 checksums aren't obtainable are ignored.
     * </p>
     * 
     * @param nodes
     *            the nodes for which checksum data are to be obtained
     */
    private static Map<DependencyVertex, String> createData(Collection<DependencyVertex> nodes) {
        // Keys are vertices, so vertex equality decides which entries a later lookup finds.
        Map<DependencyVertex, String> data = new HashMap<DependencyVertex, String>();
        
        for (DependencyVertex node : nodes) {
            // Null for non-file vertices and for files that cannot be read.
            Long crc32 = getChecksum(node);
            
            if (crc32 != null) {
                data.put(node, serialize(crc32));
            }
        }
        
        return data;
    }
    
    /**
     * Creates a  string-based map containing the entries from two given
     * {@link GraphContainer}s.
     * 
     * @param prune
     *  the graph container for which the {@code include} nodes are to be
     *  pruned, the resulting list contains data for this graph
     * @param reuse
     *  the graph container for after the pruning operation is applied to
     *  {@code prune}, the resulting list contains data for this graph
     * @param include
     *  the files for which data from the {@code prune} graph container are to
     *  be obtained
     */
	private static Map<DependencyVertex, String> combineData(
			GraphContainer prune, GraphContainer reuse,
			Collection<File> include) {
		
		Map<DependencyVertex,String> data = new HashMap<DependencyVertex, String>();
		
		// prune goes first. The reuse pass below can then overwrite prune's values for files
		// outside include, or remove them where reuse holds no checksum.
		combine(data, prune.getDependencyGraph().getAllVertices(), prune);
		
		// When either container carries no CRC32 data, its pass is skipped entirely.
		DependencyGraph reuseGraph = reuse.getDependencyGraph();
		// Copied into a HashSet so removeAll neither changes the graph's own vertex collection nor
		// depends on its type.
		Collection<DependencyVertex> reuseNodes =
				new HashSet<DependencyVertex>(reuseGraph.getAllVertices());
		// Included files are taken out of the reuse pass, so their values come only from prune.
		reuseNodes.removeAll(GraphUtils.getVertices(reuseGraph, include));
		combine(data, reuseNodes, reuse);
		
		return data;
	}
	
	/**
	 * Combines the {@link GraphContainer}'s data with that of the
	 * {@code explicitList} and adds it to/removes from the {@code allData} map.
	 * 
	 * @param allData
	 *            the string-based map to which the data from {@code data} (as
	 *            indicated by {@code explicitList}) is to be added
	 * @param explicitList
	 *            a list of vertices for which the CRC32 data is to be added to
	 *            the graph's data container
	 * @param container
	 *            the graph data container for which the data are to be queried
	 */
	private static void combine(Map<DependencyVertex,String> allData,
			Collection<DependencyVertex> explicitList, GraphContainer container) {
		
		DataTransformer<DependencyVertex> transformer =
				container.getData(ID);
		// A container without checksum data adds nothing and removes nothing.
		if (transformer == null) {
			return;
		}
		
		for (DependencyVertex vertex : explicitList) {
			String crc32 = transformer.transform(vertex);
			
			// A null here means this container has no checksum for the vertex, so any value from
			// an earlier pass must not survive.
			if (crc32 == null) {
				// Intentionally remove data that was previously added
				allData.remove(vertex);
			} else {
				allData.put(vertex, crc32);
			}
		}
	}

    /**
     * Obtains the checksum for the given node.
     *
     * @param node
     *        The node for which the checksum is requested.
     * @return The checksum value if obtainable; {@code null} otherwise.
     */
    public static Long getChecksum(DependencyVertex node) {
        // Only file vertices have checksums.
        if (!node.isFile()) {
            return null;
        }
        
        try {
            // An unreadable file is treated the same as a vertex with no checksum.
            return ChecksumGenerator.getCRC32Checksum(node.getFile());
        }
        
        catch (IOException exception) {
            return null;
        }
    }

    /**
     * Reads checksum data from the given graph container.
     *
     * @param container
     *        The container from which checksum data is to be read (this is used
     *        to determine the data transformer, too).
     * @return The unpacked numerical data.
     */
    public static Map<DependencyVertex, Long> read(GraphContainer container) {
        Map<DependencyVertex, Long> data = new HashMap<DependencyVertex, Long>();
        
        // No CRC32 data in the container gives an empty map, not null.
        DataTransformer<DependencyVertex> transform = container.getData(ID);
        if (transform != null) {
            for (DependencyVertex vertex : container.getDependencyGraph().getAllVertices()) {
                String value = transform.transform(vertex);
                
                if (value == null) {
                    continue;
                }
                
                // Values that are not valid hex are skipped, so a corrupt entry looks the same as
                // a missing checksum.
                try {
                    data.put(vertex, deserialize(value));
                }
                
                catch (NumberFormatException exception) {
                    // Ignore
                }
            }
        }
        
        return data;
    }

    /**
     * Converts the given numerical value to a string representation.
     *
     * @param value
     *        The value to be converted.
     * @return The result of the conversion
     */
    private static String serialize(Long value) {
        // Lowercase hex without padding, e.g. 255 becomes "ff" and 4294967295 becomes "ffffffff".
        return String.format("%x", value);
    }
    
    /**
     * Converts the given string to a CRC32 checksum.
     * 
     * @param value
     *        The value.
     * @return The integer representation of the string.
     */
    private static long deserialize(String value) throws NumberFormatException {
        // Inverse of serialize: "ff" gives 255, and upper-case digits are accepted too.
        return Long.parseLong(value, 16);
    }

}
