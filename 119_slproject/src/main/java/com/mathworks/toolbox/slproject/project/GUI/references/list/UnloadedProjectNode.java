/*
 * Network tree node for a project reference whose project is not loaded. It is a leaf named by the
 * reference's stored path and has no children: the value list is empty and populateChildList does
 * nothing. It keeps the parent project's UUID and root folder, both null when no parent project is
 * given. Child IDs are built from that UUID by ProjectReferencesRootHierarchicalNode.getID.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.list;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.CachedNetworkNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.references.project.ProjectReferencesRootHierarchicalNode;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UnloadedProjectNode extends CachedNetworkNode<FolderReference, ProjectException>
{
    private final ProjectReference fProjectReference;
    private final String fID;
    private final File fParentRoot;

    public UnloadedProjectNode(final ProjectReference projectReference, final ProjectManager parentProject)
    {
        fProjectReference = projectReference;
        // A null parent project leaves both fID and fParentRoot null.
        fID = parentProject == null ? null : parentProject.getUUID();
        fParentRoot = parentProject == null ? null : parentProject.getProjectRoot();
    }

    protected List<FolderReference> generateValueList() throws ProjectException
    {
        return new ArrayList<FolderReference>();
    }

    @Override
    protected String getIDFor(FolderReference child)
    {
        // A child's ID combines the parent's UUID with the child reference, through the shared
        // helper on the root node.
        return ProjectReferencesRootHierarchicalNode.getID(fID, child);
    }

    @Override
    protected HierarchicalNode<FolderReference, ProjectException> generateChildNodeFor(FolderReference folderReference)
    {
        // No child nodes are ever built for an unloaded project.
        return null;
    }

    @Override
    protected String getNameFor(FolderReference folderReference)
    {
        return folderReference.getStoredPath();
    }

    public File getParentRoot()
    {
        return fParentRoot;
    }

    public void populateChildList() throws ProjectException
    {
        // Do nothing - there are no children
    }

    /**
     * Always a leaf, which matches the empty value list and the no-op populateChildList.
     */
    public boolean isLeaf()
    {
        return true;
    }

    @Override
    public FolderReference getContents()
    {
        return fProjectReference;
    }

    public String getName()
    {
        return fProjectReference.getStoredPath();
    }

    public Class<ProjectReference> getType()
    {
        return ProjectReference.class;
    }
}
