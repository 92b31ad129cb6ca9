/*
 * Shows one project file as a read-only leaf in a hierarchy tree. Its display name is the file
 * name followed by each blocking status that applies to the file. That name is built by a static
 * helper, which the project reference node also uses to label its children. The editable name is
 * the plain file name. Renaming is unsupported, editing is disabled and hidden, and added
 * listeners are ignored.
 */
package com.mathworks.toolbox.slproject.project.hierarchy.treeNodes;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchyChangeListener;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.LeafNode;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.filemanagement.UniqueProjectFile;
import com.mathworks.toolbox.slproject.project.filemanagement.closablestatus.BlockingStatus;
import com.mathworks.toolbox.slproject.project.filemanagement.closablestatus.Dirty;

import java.util.List;

public class ProjectFileInstanceHierarchicalNode extends LeafNode<UniqueProjectFile, ProjectException>
{
    private final UniqueProjectFile fUniqueProjectFile;

    public ProjectFileInstanceHierarchicalNode(final UniqueProjectFile uniqueProjectFile)
    {
        fUniqueProjectFile = uniqueProjectFile;
    }

    @Override
    public List<HierarchicalNode<?, ProjectException>> getChildren() throws ProjectException
    {
        // A file is a leaf, so asking for its children is not supported.
        throw new UnsupportedOperationException();
    }

    @Override
    public UniqueProjectFile getContents()
    {
        return fUniqueProjectFile;
    }

    @Override
    public String getName()
    {
        return getNameWithBlockingStatus(fUniqueProjectFile);
    }

    /**
     * Statuses are appended in the order getBlockingStatuses returns them, and only those whose
     * isApplicable is true for this file. For a file a.m with Dirty and one other status S both
     * applicable, the result is a.m, then Dirty's text with no separator, then " - (" + S + ")".
     */
    public static String getNameWithBlockingStatus(final UniqueProjectFile uniqueProjectFile)
    {
        final StringBuilder builder = new StringBuilder(uniqueProjectFile.getName());
        for (final BlockingStatus fileStatus : uniqueProjectFile.getBlockingStatuses())
        {
            if (fileStatus.isApplicable( uniqueProjectFile ))
            {
                // This is an identity comparison against the Dirty singleton, so only that exact
                // instance skips the parentheses.
                if (fileStatus == Dirty.getInstance())
                {
                    // Don't enclose dirty in parentheses.
                    builder.append( fileStatus.toString() );
                    continue;
                }
                builder.append( " - (" );
                builder.append(fileStatus.toString());
                builder.append( ")" );
            }
        }
        return builder.toString();
    }

    @Override
    public String getEditableName() throws ProjectException
    {
        return fUniqueProjectFile.getName();
    }

    @Override
    public Class<UniqueProjectFile> getType()
    {
        return UniqueProjectFile.class;
    }

    @Override
    public void rename(final String newName) throws ProjectException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean canEdit()
    {
        return false;
    }

    @Override
    public boolean hideEdit()
    {
        return true;
    }

    @Override
    public void addListener(final HierarchyChangeListener listener) {}

    @Override
    public void dispose() {}
}
