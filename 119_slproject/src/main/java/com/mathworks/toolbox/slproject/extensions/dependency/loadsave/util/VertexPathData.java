/*
 * Flattens a vertex's location into one string and splits it back. The first element is treated as
 * a file path, made project-relative and cross-platform, and any later elements follow unchanged,
 * joined by ";". deserialize splits on that separator and restores only the first piece to a full
 * path under the given root.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DataTransformer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;

import java.io.File;
import java.util.Iterator;

/**
 * Data transformer for exposing vertex path info for data-serialization purposes.
 *
 */
public class VertexPathData implements DataTransformer<DependencyVertex>
{

    public static final String ID = "node.path";

    private static final String SEPARATOR = ";";

    /**
     * Root used to strip the leading path on write; readers should pass the same root to
     * deserialize.
     */
    private final File fProjectRoot;

    //--    --------------------------------------------------------------------  
    //--    PUBLIC ACCESS
    //--    ====================================================================

    public VertexPathData(File pProjectRoot)
    {
        fProjectRoot = pProjectRoot;
    }

    @Override
    public String getID()
    {
        return ID;
    }

    @Override
    public Class<DependencyVertex> getType()
    {
        return DependencyVertex.class;
    }

    @Override
    public String transform(DependencyVertex instance)
    {
        final StringBuilder sb = new StringBuilder();
        final Iterator<String> pathIterator = instance.getLocation().iterator();
        // The location needs at least one element; only this first one gets root removal and path
        // conversion.
        sb.append(SerializerUtils.serializeFilePath(SerializerUtils.removeProjectRoot(fProjectRoot, pathIterator.next())));
        while (pathIterator.hasNext())
        {
            // Later elements are appended verbatim: a location of a file then "sub" gives the
            // converted file path, then ";sub".
            sb.append(SEPARATOR).append(pathIterator.next());
        }
        return sb.toString();
    }

    public static String[] deserialize(String serialized, File projectRoot)
    {
        final String[] split = serialized.split(SEPARATOR);
        // Only the first piece is converted back; the rest are returned exactly as split.
        split[0] = SerializerUtils.addProjectRoot(SerializerUtils.deserializeFilePath(split[0]),
                                                  projectRoot);
        return split;
    }

}
