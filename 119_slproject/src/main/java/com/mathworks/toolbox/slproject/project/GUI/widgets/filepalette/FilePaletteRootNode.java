/*
 * Serves as the tree's root node with two fixed children, the category root and then the entry
 * point group root, both built from the same project manager and exception handler. Its contents
 * are the project manager itself. It is not a leaf and cannot be edited, and it ignores rename,
 * listeners and dispose.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.filepalette;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.CachingHierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchyChangeListener;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.CategoryRootHierarchicalNode;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.EntryPointGroupRootHierarchicalNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilePaletteRootNode implements
        HierarchicalNode<ProjectManager, ProjectException> {

    private final ProjectManager fProjectManager;
    /**
     * Fixed-size list from Arrays.asList holding the category root first and the entry point group
     * root second; both are CachingHierarchicalNode instances.
     */
    private final List<? extends HierarchicalNode<? extends Unique, ProjectException>> fChildren;
    private final CategoryRootHierarchicalNode fCategoriesRoot;
    private final EntryPointGroupRootHierarchicalNode fShortcutGroupsRoot;

    public FilePaletteRootNode(ProjectManager projectManager,
            ExceptionHandler eh) {
        fProjectManager = projectManager;
        fCategoriesRoot = new CategoryRootHierarchicalNode(projectManager, eh);
        fShortcutGroupsRoot = EntryPointGroupRootHierarchicalNode
                .newInstance(projectManager, eh);
        fChildren = Arrays.asList(new CachingHierarchicalNode[]{fCategoriesRoot, fShortcutGroupsRoot});
    }

    public void updateList() throws ProjectException {
        // Entry point groups refresh before categories; if the first call throws, the categories
        // are not refreshed.
        fShortcutGroupsRoot.updateList();
        fCategoriesRoot.updateList();
    }

    // HierarchicalNode Methods
    public List<HierarchicalNode<?, ProjectException>> getChildren()
            throws ProjectException {
        // Returns a new ArrayList on each call, so callers may add or remove entries without
        // touching fChildren.
        return new ArrayList<HierarchicalNode<?, ProjectException>>(fChildren);
    }

    public ProjectManager getContents() {
        return fProjectManager;
    }

    public boolean isLeaf() {
        return false;
    }

    public String getName() {
        return "ROOT";
    }

    /**
     * Returns the fixed name "ROOT"; there is no separate editable form.
     */
    public String getEditableName() throws ProjectException {
        return getName();
    }

    public Class<ProjectManager> getType() {
        return ProjectManager.class;
    }

    public boolean canEdit() {
        return false;
    }

    public boolean hideEdit() {
        return true;
    }

    public void rename(String newName) throws ProjectException {
    }

    /**
     * Listeners are discarded, so this node itself never reports hierarchy changes.
     */
    public void addListener(HierarchyChangeListener listener) {
    }
    public void dispose() {
    }
}
