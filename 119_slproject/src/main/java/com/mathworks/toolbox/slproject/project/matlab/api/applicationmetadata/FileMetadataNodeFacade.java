/*
 * Wraps one metadata node so that MATLAB code can read and set its string attributes and work with
 * its child nodes. Values and keys are returned as char arrays built by MatlabAPIUtils. Children
 * are wrapped in new facades around the nodes the wrapped node returns. getMetadataNode gives the
 * managers the underlying node to store.
 */
package com.mathworks.toolbox.slproject.project.matlab.api.applicationmetadata;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.matlab.api.MatlabAPIUtils;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNode;
import com.mathworks.toolbox.slproject.project.metadata.MetadataNodeSpecification;

import java.util.Collection;

public class FileMetadataNodeFacade
{
    private final MetadataNode fMetadataNode;

    public FileMetadataNodeFacade(MetadataNode metadataNode)
    {
        fMetadataNode = metadataNode;
    }

    public FileMetadataNodeFacade()
    {
        // Starts from a fresh MetadataNodeSpecification, so a caller can fill in a node before it
        // is stored with a manager.
        this(new MetadataNodeSpecification());
    }

    public char[][] getValue(String key)
    {
        final String value = fMetadataNode.get(key);
        // A missing key returns null without calling getMatlabString, so absence stays distinct
        // from any converted value.
        return value == null ? null : MatlabAPIUtils.getMatlabString(value);
    }

    public void setValue(String key, String value) throws ProjectException
    {
        fMetadataNode.put(key, value);
    }

    public char[][] getKeys()
    {
        return MatlabAPIUtils.getMatlabString(fMetadataNode.getAttributeKeys());
    }

    public MetadataNode getMetadataNode()
    {
        return fMetadataNode;
    }

    public FileMetadataNodeFacade createChildNode()
    {
        // The child is created with a null argument, and the returned facade holds whatever node
        // createChildNode returns.
        return new FileMetadataNodeFacade(fMetadataNode.createChildNode(null));
    }

    public Collection<FileMetadataNodeFacade> getChildNodes()
    {
        return ListTransformer.transform(fMetadataNode.getChildNodes(), new SafeTransformer<MetadataNode, FileMetadataNodeFacade>()
        {
            @Override
            public FileMetadataNodeFacade transform(MetadataNode metadataNode)
            {
                return new FileMetadataNodeFacade(metadataNode);
            }
        });
    }

    public void removeChildNode(FileMetadataNodeFacade node)
    {
        // Reads the other facade's field directly, so a null node throws a NullPointerException;
        // the node removed is the one that facade wraps.
        fMetadataNode.remove(node.fMetadataNode);
    }
}
