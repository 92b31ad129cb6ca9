/*
 * Represents one label category in the difference tree, between the category root and the
 * individual label nodes. On construction it looks up the CategoryChange recorded at its path. On
 * each getChildren call it reads the direct children of its own path from the path tree and wraps
 * each LabelDiffPath entry as a LabelDefinitionNode, using the same registry. Its name comes from
 * the change when there is one and otherwise from the path, and it cannot be edited or renamed.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.label;

import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;
import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntryTree;
import com.mathworks.toolbox.cmlinkutils.trees.path.PropertyRegistry;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchyChangeListener;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;
import com.mathworks.toolbox.slproject.project.snapshot.label.CategoryDiffPath;
import com.mathworks.toolbox.slproject.project.snapshot.label.LabelDiffPath;
import com.mathworks.toolbox.slproject.project.snapshot.label.changetypes.CategoryChange;

import java.util.ArrayList;
import java.util.List;

public class CategoryDefinitionNode implements HierarchicalNode<CategoryDiffPath, ProjectException> {

    private final CategoryDiffPath fPath;
    /**
     * Unlike the leaf nodes, this node needs the tree because it expands into children read from
     * it.
     */
    private final PathEntryTree<Unique> fPathTree;
    private final PropertyRegistry<ProjectChange, Unique> fProperyRegistry;
    private final CategoryChange fCategoryChange;

    CategoryDefinitionNode(CategoryDiffPath path, PathEntryTree<Unique> pathTree, PropertyRegistry<ProjectChange, Unique> propertyRegistry ) {
        fPath = path;
        fPathTree = pathTree;
        fProperyRegistry = propertyRegistry;
        // getName handles a null result here by falling back to the path's own name.
        fCategoryChange = fProperyRegistry.findChangeAtPath(fPath, CategoryChange.class);
    }

    public CategoryDiffPath getContents() {
        return fPath;
    }

    public CategoryChange getChange() {
        return fCategoryChange;
    }

    public List<HierarchicalNode<?, ProjectException>> getChildren() throws ProjectException {
        List<HierarchicalNode<?, ProjectException>> children = new ArrayList<HierarchicalNode<?, ProjectException>>();
        // The anonymous transformer captures fProperyRegistry, so each label node looks up its own
        // change in the same registry this category used.
        children.addAll(ListTransformer.transform(fPathTree.getChildren(fPath), new SafeTransformer<PathEntry<Unique>, HierarchicalNode<?, ProjectException>>() {
            public HierarchicalNode<?, ProjectException> transform(PathEntry<Unique> pathEntry) {
                if( pathEntry instanceof LabelDiffPath){
                    return new LabelDefinitionNode((LabelDiffPath)pathEntry, fProperyRegistry);
                }
                // An entry that is not a label path gives null instead of a node.
                return null;
            }
        }));

        return children;
    }

    public boolean isLeaf() {
        return false;
    }

    public String getName() {
        // For example, a category with a recorded change shows that change's category name, and a
        // category path with no change shows the path's own name.
        if (fCategoryChange != null) {
            return fCategoryChange.getCategoryName();
        } else {
            return fPath.getName();
        }
    }

    @Override
    public String getEditableName() throws ProjectException {
        return null; // Not editable.
    }

    public Class<CategoryDiffPath> getType() {
        return CategoryDiffPath.class;
    }

    public void rename(String newValue) throws ProjectException {
        // Not editable.
    }

    public boolean canEdit() {
        return false;
    }

    public boolean hideEdit() {
        // This returns false, so the edit control is not hidden even though canEdit is false.
        return false;
    }

    public void addListener(HierarchyChangeListener listener) {
        //not listenable
    }

    public void dispose() {

    }
}
