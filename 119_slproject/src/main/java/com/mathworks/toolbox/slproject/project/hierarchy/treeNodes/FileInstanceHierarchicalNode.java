/*
 * Represents a single file as a leaf in a hierarchy tree and displays the file's name. It cannot
 * be edited or renamed: editing is reported as not allowed and is hidden, renaming does nothing,
 * and asking for children throws.
 */
package com.mathworks.toolbox.slproject.project.hierarchy.treeNodes;

import com.mathworks.toolbox.cmlinkutils.util.UniqueFile;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchyChangeListener;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.LeafNode;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FileInstanceHierarchicalNode extends LeafNode<UniqueFile, ProjectException>
{
    private final UniqueFile fUniqueFile;
    private final Collection<HierarchyChangeListener> fListeners;

    public FileInstanceHierarchicalNode( UniqueFile uniqueFile )
    {
        fUniqueFile = uniqueFile;
        fListeners = new CopyOnWriteArrayList<HierarchyChangeListener>();
    }

    public List<HierarchicalNode<?, ProjectException>> getChildren() throws ProjectException
    {
        // Throws rather than returning an empty list, so callers should not ask a file node for
        // its children.
        throw new UnsupportedOperationException();
    }

    public UniqueFile getContents()
    {
        return fUniqueFile;
    }

    public String getName()
    {
        return fUniqueFile.getName();
    }

    public String getEditableName() throws ProjectException
    {
        // There is no editable name, because the node cannot be edited, so null is returned.
        return null;
    }

    public Class<UniqueFile> getType()
    {
        return UniqueFile.class;
    }

    public void rename( String newNodeName ) throws ProjectException
    {

    }

    public boolean canEdit()
    {
        return false;
    }

    public boolean hideEdit()
    {
        return true;
    }

    public void addListener( HierarchyChangeListener clientListener )
    {
        // Listeners are stored in a copy-on-write list, which allows adding while another thread
        // iterates over it.
        fListeners.add( clientListener );
    }

    public void dispose()
    {

    }
}
