/*
 * Forms the top of the project reference tree for one project. Its children are the project
 * references that the file manager groups files under. Each child is built through
 * ProjectReferenceInstanceHierarchicalNode.createInstanceOf, so it lists its own files. The node's
 * contents are the project's reference manager wrapped with a freshly generated UUID, and its name
 * is the current project's name. The node is not editable, and its editable name is null.
 */
package com.mathworks.toolbox.slproject.project.hierarchy.treeNodes;

import com.mathworks.toolbox.cmlinkutils.util.UUIDGenerator;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.CachingHierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.references.list.IdentifiableProjectReferenceManager;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.ProjectStoreManager;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.filemanagement.FileManager;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ProjectReferenceRootHierarchicalNode
    extends
    CachingHierarchicalNode<IdentifiableProjectReferenceManager, ProjectReference, ProjectException>
{
    private final FileManager fFileManager;
    private final IdentifiableProjectReferenceManager fIdentifiableProjectReferenceManager;
    private final ExceptionHandler fExceptionHandler;

    public ProjectReferenceRootHierarchicalNode(final FileManager fileManager,
                                                final ExceptionHandler exceptionHandler)
    {
        fFileManager = fileManager;
        fExceptionHandler = exceptionHandler;
        // A new UUID is generated for each node, so two root nodes over the same project have
        // different identities.
        fIdentifiableProjectReferenceManager = new IdentifiableProjectReferenceManager(
            fFileManager.getProjectManager().getProjectReferenceManager(),
            UUIDGenerator.generateUUID() );

    }

    @Override
    protected List<ProjectReference> generateValueList() throws ProjectException
    {
        // Only the keys of the grouping are used; each child node lists the files of its reference
        // again by itself. The order of the list follows the map's key iteration order.
        final Map<ProjectReference, Collection<File>> filesGroupedByProject = fFileManager
            .getFilesGroupedByProject();
        final List<ProjectReference> list = new ArrayList<ProjectReference>();
        list.addAll( filesGroupedByProject.keySet() );
        return list;
    }

    @Override
    protected HierarchicalNode<ProjectReference, ProjectException>
         generateChildNodeFor(final ProjectReference t)
    {
        return ProjectReferenceInstanceHierarchicalNode.createInstanceOf(
            t, fFileManager,
            fExceptionHandler
            );
    }

    /**
     * Names a reference by the loaded project registered at its canonical location. If no project
     * is loaded there, or the lookup throws IOException or ProjectException, the stored path is
     * used instead. Any such exception is passed to the handler.
     */
    @Override
    protected String getNameFor(final ProjectReference t)
    {
        try
        {
            final ProjectStoreManager storeManager = SingletonProjectStore
                .getInstance();
            final LoadedProject entry = storeManager.getEntry( t.getLocation().getCanonicalFile() );
            if (entry == null)
            {
                return t.getStoredPath();
            }
            return entry.getProjectControlSet().getProjectManager().getName();
        }
        catch ( final IOException | ProjectException ce )
        {
            fExceptionHandler.handle( ce );
        }
        return t.getStoredPath();
    }

    @Override
    public IdentifiableProjectReferenceManager getContents()
    {
        return fIdentifiableProjectReferenceManager;
    }

    @Override
    public boolean isLeaf()
    {
        return false;
    }

    @Override
    public String getName()
    {
        // The name is read from the project manager on each call, so a renamed project shows its
        // new name without the node being rebuilt.
        return fFileManager.getProjectManager().getName();
    }

    @Override
    public String getEditableName() throws ProjectException
    {
        return null;
    }

    @Override
    public Class<IdentifiableProjectReferenceManager> getType()
    {
        return IdentifiableProjectReferenceManager.class;
    }

    @Override
    public void rename(final String newName) throws ProjectException
    {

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
}
