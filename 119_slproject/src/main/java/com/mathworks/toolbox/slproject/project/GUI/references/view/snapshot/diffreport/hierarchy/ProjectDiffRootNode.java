/*
 * Builds the hidden top of the comparison tree: each getChildren call wraps every area of the
 * project comparison in its own section node and keeps only the sections that have at least one
 * child. The root itself is never a leaf, cannot be edited or renamed, ignores listeners, and
 * offers as its contents an object whose UUID is its fixed name. Section nodes are created anew on
 * each call, so nothing is cached between calls and there is nothing to release in dispose.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchyChangeListener;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.file.FilesRootNode;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.initialization.ShutdownDiffRootNode;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.initialization.StartupDiffRootNode;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.label.CategoryDiffRootNode;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.path.PathRootNode;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.reference.ReferencesRootNode;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.shortcut.ShortcutDiffRootNode;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.workingfolder.WorkingFolderDiffRootNode;
import com.mathworks.toolbox.slproject.project.snapshot.ProjectComparison;

import java.util.ArrayList;
import java.util.List;

public class ProjectDiffRootNode implements HierarchicalNode<Unique, ProjectException> {

    private final ProjectComparison fProjectComparison;
    /**
     * Anonymous Unique whose getUUID calls the outer getName, so the root's identity is always the
     * string "root".
     */
    private final Unique fNode;


    public ProjectDiffRootNode(ProjectComparison projectComparison) {
        fProjectComparison = projectComparison;
        fNode = new Unique() {
            public String getUUID() {
                return getName();
            }
        };
    }


    /**
     * The order of the addChildren calls fixes the order in which sections appear. The startup and
     * shutdown sections are both built from the same initialization-files data.
     */
    public List<HierarchicalNode<?, ProjectException>> getChildren() throws ProjectException {
        List<HierarchicalNode<?, ProjectException>> children = new ArrayList<HierarchicalNode<?, ProjectException>>();

        addChildren(children, new FilesRootNode(fProjectComparison.getFiles()));
        addChildren(children, new PathRootNode(fProjectComparison.getPath()));
        addChildren(children, new CategoryDiffRootNode(fProjectComparison.getLabels()));
        addChildren(children, new ReferencesRootNode(fProjectComparison.getReferences()));
        addChildren(children, new ShortcutDiffRootNode(fProjectComparison.getShortcuts()));
        addChildren(children, new StartupDiffRootNode(fProjectComparison.getInitializationFiles()));
        addChildren(children, new ShutdownDiffRootNode(fProjectComparison.getInitializationFiles()));
        addChildren(children, new WorkingFolderDiffRootNode(fProjectComparison.getWorkingFolders()));
        
        return children;
    }

    /**
     * The section's getChildren is evaluated here only to test for emptiness, so an area with no
     * differences is left out of the tree entirely. A ProjectException thrown by any section
     * aborts the whole list rather than skipping that section.
     */
    private static void addChildren(List<HierarchicalNode<?, ProjectException>> target, HierarchicalNode<?, ProjectException> source) throws ProjectException {
        if (!source.getChildren().isEmpty()) {
            target.add(source);
        }
    }



    public Unique getContents() {
        return fNode;
    }


    public boolean isLeaf() {
        return false;
    }

    public String getName() {
        return "root";
    }

    public String getEditableName() throws ProjectException {
        return null;
    }

    /**
     * Returns null for the type, as getEditableName does for the editable name; together with
     * canEdit false and hideEdit true, this keeps the root out of any editing.
     */
    public Class<Unique> getType() {
        return null;
    }

    public void rename(String s) throws ProjectException { }

    public boolean canEdit() {
        return false;
    }

    public boolean hideEdit() {
        return true;
    }

    public void addListener(HierarchyChangeListener hierarchyChangeListener) { }

    public void dispose() { }
}
