/*
 * Leaf tree node that shows one custom task by wrapping an IdentifyableEntryPointCommand together
 * with the project root. Its name is the task file's path as returned by PathUtils.removeRoot
 * against that root, with the absolute path as the fallback. The node is fixed: it has no children
 * and no editable name, and it ignores listeners and disposal.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob.GUI.dialogs.nodes;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchyChangeListener;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.LeafNode;
import com.mathworks.toolbox.shared.computils.file.PathUtils;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.IdentifyableEntryPointCommand;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointCommand;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * One of the little leaf nodes for custom tasks.
 * 
 */
public class CustomTaskNode extends LeafNode< IdentifyableEntryPointCommand , ProjectException >
{
    private final File fProjectRoot;
    private final IdentifyableEntryPointCommand fCommand;


    public CustomTaskNode( final File aProjectRoot, final IdentifyableEntryPointCommand aCommand )
    {
        fProjectRoot = aProjectRoot;
        fCommand = aCommand;
    }


    @Override
    public List< HierarchicalNode< ? , ProjectException > > getChildren() throws ProjectException
    {
        // A leaf has no children, so any caller asking for them gets
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }


    @Override
    public IdentifyableEntryPointCommand getContents()
    {
        return fCommand;
    }


    @Override
    public String getName()
    {
        final EntryPointCommand cmd = (EntryPointCommand) fCommand;
        final EntryPoint entryPoint = cmd.getEntryPoint();
        try
        {
            return PathUtils.removeRoot( fProjectRoot, entryPoint.getFile(), null );
        }
        catch( final IOException exception )
        {
            // If removeRoot throws IOException, the absolute path of the same file is shown
            // instead, so the node still gets a name.
            return entryPoint.getFile().getAbsolutePath();
        }
    }


    public String getEditableName() throws ProjectException
    {
        // Null here matches canEdit returning false and rename doing nothing.
        return null;
    }


    @Override
    public Class< IdentifyableEntryPointCommand > getType()
    {
        return IdentifyableEntryPointCommand.class;
    }


    public void rename(
        String aNewName ) throws ProjectException
    {
        // Items of this type are not editable.
    }


    public boolean canEdit()
    {
        return false;
    }


    public boolean hideEdit()
    {
        return true;
    }


    /**
     * Since the node never changes, listeners are dropped and are never called by it.
     */
    public void addListener(
        HierarchyChangeListener aListener )
    {
    // Items of this type are entirely static.
    }


    public void dispose()
    {
    // Items of this type are entirely static.
    }
}
