/*
 * Root node of the custom task tree, built on CachingHierarchicalNode. It wraps the entry point
 * manager in a UniqueEntryPointManagerContainer. When asked for values, it reads the BATCH_JOB
 * commands from that container through a CommandSet, wraps each in an
 * IdentifyableEntryPointCommand, and turns each into a CustomTaskNode that shares this node's
 * project root. The node's own name is the container's UUID, and it is never editable.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob.GUI.dialogs.nodes;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.CachingHierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.batchjob.GUI.dialogs.manager.UniqueEntryPointManagerContainer;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.IdentifyableEntryPointCommand;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointCommand;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.entrypoint.commanddefinitions.set.CommandSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The root node which lists custom tasks in a HierarchicalTree.
 * 
 */
public class CustomTaskRootNode extends CachingHierarchicalNode< UniqueEntryPointManagerContainer , IdentifyableEntryPointCommand , ProjectException >
{

    private final UniqueEntryPointManagerContainer fContainer;
    /**
     * Only handed on to each CustomTaskNode, which uses it to shorten the displayed path.
     */
    private File fProjectRoot;


    public CustomTaskRootNode( final EntryPointManager aManager, final File aRootDir ) throws ProjectException
    {
        // The container is created once here, so every value list and the UUID name come from the
        // same container.
        fContainer = new UniqueEntryPointManagerContainer( aManager );
        fProjectRoot = aRootDir;
    }


    @Override
    public UniqueEntryPointManagerContainer getContents()
    {
        return fContainer;
    }


    public boolean isLeaf()
    {
        // Always false, even when there are no batch job commands, so an empty root still counts
        // as a branch.
        return false;
    }


    @Override
    public String getName()
    {
        return fContainer.getUUID();
    }


    public String getEditableName() throws ProjectException
    {
        return null;
    }


    @Override
    public Class< UniqueEntryPointManagerContainer > getType()
    {
        return UniqueEntryPointManagerContainer.class;
    }


    public void rename(
        String aNewName ) throws ProjectException
    {
        // Nodes of this type are not editable
    }


    public boolean canEdit()
    {
        return false;
    }


    public boolean hideEdit()
    {
        return true;
    }


    protected List< IdentifyableEntryPointCommand > generateValueList() throws ProjectException
    {
        // Each call builds a fresh CommandSet and fresh wrappers, and the transformed list is
        // copied into a new ArrayList before it is returned.
        CommandSet set = CommandSet.newInstance( EntryPointType.BATCH_JOB , fContainer.getValue() );
        return new ArrayList< IdentifyableEntryPointCommand >( ListTransformer.transform( set.getCommands(),
            new SafeTransformer< EntryPointCommand , IdentifyableEntryPointCommand >()
            {
                @Override
                public IdentifyableEntryPointCommand transform(
                    final EntryPointCommand aCommand )
                {
                    return new IdentifyableEntryPointCommand( aCommand );
                }
            } ) );
    }


    @Override
    protected HierarchicalNode< IdentifyableEntryPointCommand , ProjectException > generateChildNodeFor(
        final IdentifyableEntryPointCommand aValue )
    {
        return new CustomTaskNode( fProjectRoot, aValue );
    }


    @Override
    protected String getNameFor(
        IdentifyableEntryPointCommand aValue )
    {
        // Only the file's simple name is used here, for example run.m for tasks/run.m, while
        // CustomTaskNode.getName shows the path from PathUtils.removeRoot.
        return aValue.getEntryPoint().getFile().getName();
    }
}
