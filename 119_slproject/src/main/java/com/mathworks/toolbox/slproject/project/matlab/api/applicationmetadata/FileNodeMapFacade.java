/*
 * Wraps a map from files to metadata nodes so that MATLAB code can list the file paths and get or
 * put nodes by a path given as a char array.
 */
package com.mathworks.toolbox.slproject.project.matlab.api.applicationmetadata;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.project.matlab.api.MatlabAPIUtils;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNode;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileNodeMapFacade
{
    private final Map<File, MetadataNode> fNodeMap;

    public FileNodeMapFacade()
    {
        this(new HashMap<File, MetadataNode>());
    }

    public FileNodeMapFacade(Map<File, MetadataNode> nodeMap)
    {
        // The map is kept by reference, so setNode writes into the same map object the caller
        // supplied.
        fNodeMap = nodeMap;
    }

    public char[][] listKeys()
    {
        // Keys are returned as absolute paths; File.getAbsolutePath resolves relative keys against
        // the current working directory.
        return MatlabAPIUtils.getMatlabString(ListTransformer.transform(fNodeMap.keySet(), new SafeTransformer<File, String>()
        {
            @Override
            public String transform(File file)
            {
                return file.getAbsolutePath();
            }
        }));
    }

    public FileMetadataNodeFacade getNode(char[] key)
    {
        // The lookup builds a File from the chars, so the key must equal a stored File. A missing
        // key yields a facade that wraps null, not null itself.
        return new FileMetadataNodeFacade(fNodeMap.get(new File(new String(key))));
    }

    public void setNode(char[] key, FileMetadataNodeFacade node)
    {
        // The node facade is unwrapped, so the map stores the MetadataNode, and a null node throws
        // a NullPointerException.
        fNodeMap.put(new File(new String(key)), node.getMetadataNode());
    }
}
