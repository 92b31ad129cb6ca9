/*
 * Supplies the file-type branch of the search filter tree with values from a caller-given factory
 * instead of the full list from FileExtensionFilterUtils, and inherits naming, child creation and
 * selection from FileExtensionRootHierarchicalNode.
 */
package com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections15.Factory;

/**
 * This class extends {@link FileExtensionRootHierarchicalNode} to allow the root hierarchical
 * node to be generated from a factory.
 */
public class FileExtensionFromFactoryRootHierarchicalNode extends FileExtensionRootHierarchicalNode
{
    private final Factory<Collection<UniqueFileExtensionFilter>> fFileExtensionFilterFactory;

    public FileExtensionFromFactoryRootHierarchicalNode(final Factory<Collection<UniqueFileExtensionFilter>> fileExtensionFilterFactory)
    {
        super();
        fFileExtensionFilterFactory = fileExtensionFilterFactory;
    }

    @Override
    protected List<UniqueFileExtensionFilter> generateValueList() throws ProjectException
    {
        // Copies the factory's collection into a new ArrayList, keeping its iteration order and
        // handing the parent a List even when the factory returns another Collection type.
        return new ArrayList<>( fFileExtensionFilterFactory.create() );
    }
}
