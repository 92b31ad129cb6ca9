/*
 * Builds the set of graph serializers once, when the class is initialized, and sorts each into a
 * read-capable list, a write-capable list or both, according to its canRead and canWrite answers.
 * The static lists are never handed out; callers always receive copies.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.loadsave;

import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.graphml.GraphMLSerializer;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.smf.SimulinkManifestSerializer;

import java.util.LinkedList;
import java.util.List;

public class GraphSerializerFinder {
//--------------------------------------------------------------------------  
    private static final List<GraphSerializer> READERS = new LinkedList<>();
    private static final List<GraphSerializer> WRITERS = new LinkedList<>();
//--------------------------------------------------------------------------
    static {
        List<GraphSerializer> readers = READERS;
        List<GraphSerializer> writers = WRITERS;
        // A serializer that reports both capabilities lands in both lists, and one that reports
        // neither is dropped; createSerializers runs only here, so each serializer exists as a
        // single shared instance.
        for(GraphSerializer serializer : createSerializers()) {
            if(serializer.canRead()) readers.add(serializer);
            if(serializer.canWrite()) writers.add(serializer);
        }
    }
//--------------------------------------------------------------------------  
    private GraphSerializerFinder() {
        // Static access only
    }
//--------------------------------------------------------------------------  
    public static List<GraphSerializer> getReadCapableSerializers() {
        // A new list is built on every call, so a caller may add to or remove from it without
        // changing the shared registry.
        return new LinkedList<>(READERS);
    }
//--------------------------------------------------------------------------
    public static List<GraphSerializer> getWriteCapableSerializers() {
        return new LinkedList<>(WRITERS);
    }
//--------------------------------------------------------------------------
    private static List<GraphSerializer> createSerializers() {
        // The order added here is the order of both lists: the GraphML serializer first, then the
        // manifest serializer.
        List<GraphSerializer> list = new LinkedList<>();
        list.add(new GraphMLSerializer());
        list.add(new SimulinkManifestSerializer());
        return list;
    }
//--------------------------------------------------------------------------
}
