/*
 * Supplies icons for project file instance nodes by handing each node's contents to an
 * ExplorerFileIconProvider.
 */
package com.mathworks.toolbox.slproject.project.GUI.dirtyfiles.widgets.icons;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon.TypedIconProvider;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.ProjectFileInstanceHierarchicalNode;
import com.mathworks.toolbox.slproject.project.util.icon.ExplorerFileIconProvider;
import com.mathworks.toolbox.slproject.project.util.icon.FileIconProvider;

import javax.swing.Icon;

public class FileManagerIconProvider extends TypedIconProvider<ProjectFileInstanceHierarchicalNode>
{
    private final FileIconProvider fFileIconProvider;

    /**
     * The constructor is protected, so the producer in this same package can create it.
     */
    protected FileManagerIconProvider()
    {
        // Passing the node class to the superclass ties this provider to
        // ProjectFileInstanceHierarchicalNode inputs.
        super(ProjectFileInstanceHierarchicalNode.class);
        fFileIconProvider = new ExplorerFileIconProvider();
    }

    @Override
    protected Icon provideIcon(final ProjectFileInstanceHierarchicalNode input)
    {
        return fFileIconProvider.getIcon(input.getContents());
    }

}
