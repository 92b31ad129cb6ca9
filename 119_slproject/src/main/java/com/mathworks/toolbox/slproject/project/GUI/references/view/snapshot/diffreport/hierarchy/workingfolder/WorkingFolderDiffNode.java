/*
 * Represents one working-folder change as a leaf row in a snapshot comparison tree. The
 * constructor looks up the WorkingFolderChange recorded at the given path in the property registry
 * once, and getName builds the row label from that change. The node has no children, cannot be
 * edited, and ignores listeners, disposal and renames.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.workingfolder;

import com.mathworks.toolbox.cmlinkutils.trees.path.PropertyRegistry;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchyChangeListener;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;
import com.mathworks.toolbox.slproject.project.snapshot.workingfolder.WorkingFolderDiffPath;
import com.mathworks.toolbox.slproject.project.snapshot.workingfolder.changetypes.WorkingFolderChange;

import java.util.List;

public class WorkingFolderDiffNode implements HierarchicalNode<WorkingFolderDiffPath, ProjectException> {
    private final WorkingFolderDiffPath fPath;
    private final WorkingFolderChange fWorkingFolderChange;

    public WorkingFolderDiffNode(final WorkingFolderDiffPath path,
                                 final PropertyRegistry<ProjectChange, Unique> registry) {
        fPath = path;
        // Looked up only once, here. getName dereferences this value, so the registry must hold a
        // WorkingFolderChange at this path.
        fWorkingFolderChange = registry.findChangeAtPath(path, WorkingFolderChange.class);
    }

    @Override
    public WorkingFolderDiffPath getContents() {
        return fPath;
    }

    public boolean isLeaf() {
        return true;
    }

    @Override
    public List<HierarchicalNode<?, ProjectException>> getChildren() throws ProjectException {
        return null;
    }

    public void addListener(final HierarchyChangeListener listener) {
        // Do nothing
    }

    @Override
    public String getName() {
        // The label is the change name, a colon, and the stored path of the active reference. For
        // example, a change named Cache with stored path work/cache gives "Cache: work/cache".
        return fWorkingFolderChange.getName() + ": " + fWorkingFolderChange.getActiveReference().getStoredPath();
    }

    public WorkingFolderChange getChange() {
        return fWorkingFolderChange;
    }

    public boolean canEdit() {
        return false;
    }

    public String getEditableName() throws ProjectException {
        return null;
    }

    public boolean hideEdit() {
        return true;
    }

    @Override
    public Class<WorkingFolderDiffPath> getType() {
        return null;
    }

    public void dispose() {
        // Do nothing
    }

    public void rename(String name) throws ProjectException {
        // Do nothing
    }
}
