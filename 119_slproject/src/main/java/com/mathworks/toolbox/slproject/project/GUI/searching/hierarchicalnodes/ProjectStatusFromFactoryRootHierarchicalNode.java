/*
 * Supplies the status branch of the search filter tree with values from a caller-given factory
 * instead of every ProjectNodeStatus constant, and inherits the rest from
 * ProjectStatusRootHierarchicalNode.
 */
package com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections15.Factory;

/**
 * This class extends {@link ProjectStatusRootHierarchicalNode} to allow the root hierarchical
 * node to be generated from a factory.
 */
public class ProjectStatusFromFactoryRootHierarchicalNode extends ProjectStatusRootHierarchicalNode
{
    private final Factory<Collection<UniqueProjectNodeStatus>> fNodeStatusFactory;

    public ProjectStatusFromFactoryRootHierarchicalNode( Factory<Collection<UniqueProjectNodeStatus>> nodeStatusFactory )
    {
        super();
        fNodeStatusFactory = nodeStatusFactory;
    }

    @Override
    protected List<UniqueProjectNodeStatus> generateValueList() throws ProjectException
    {
        // Copies the factory's collection into a new ArrayList, so the parent receives a List in
        // the factory's iteration order.
        return new ArrayList<>( fNodeStatusFactory.create() );
    }
}
