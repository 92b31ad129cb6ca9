/*
 * Root of a tree whose children are the references held by one reference manager. Each child is
 * named by its stored path. The root itself is named "//", cannot be edited, and ignores rename
 * requests. On a project update the cached child list is refreshed, and any ProjectException is
 * passed to the exception handler.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.list;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.CachingHierarchicalNode;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceManager;

import java.util.ArrayList;
import java.util.List;

public abstract class FolderListRootHierarchicalNode<U extends FolderReference, T extends FolderReferenceManager<U> & Unique>
        extends CachingHierarchicalNode<T, U, ProjectException>
{
    private final T fReferenceManager;
    private final ExceptionHandler fExceptionHandler;

    protected FolderListRootHierarchicalNode(T referenceManager, final ExceptionHandler exceptionHandler)
    {
        fReferenceManager = referenceManager;
        fExceptionHandler = exceptionHandler;
    }

    protected List<U> generateValueList() throws ProjectException
    {
        // Copies the manager's references into a new list, so the cache gets its own list instead
        // of the one getReferences returned.
        return new ArrayList<U>(fReferenceManager.getReferences());
    }

    @Override
    protected String getNameFor(final FolderReference child)
    {
        return child.getStoredPath();
    }

    public T getContents()
    {
        return fReferenceManager;
    }

    public boolean isLeaf()
    {
        return false;
    }

    public String getName()
    {
        return "//";
    }

    public String getEditableName() throws ProjectException
    {
        return null;
    }

    /**
     * Does nothing; together with canEdit false and hideEdit true, the root's name stays fixed.
     */
    public void rename(String name) throws ProjectException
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

    /**
     * Failures during refresh go to the injected handler instead of propagating to whoever
     * signalled the update.
     */
    protected void handleProjectUpdate()
    {
        try
        {
            updateList();
        }
        catch ( ProjectException e )
        {
            fExceptionHandler.handle(e);
        }
    }
}
