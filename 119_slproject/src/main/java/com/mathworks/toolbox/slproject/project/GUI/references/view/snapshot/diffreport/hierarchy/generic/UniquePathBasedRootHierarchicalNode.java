/*
 * Serves as the shared top node of one section of a snapshot difference tree: it stands for the
 * single RootUniquePath instance and builds its children from the entries the path tree holds
 * directly under that root. Each entry is passed through a transformer that the subclass supplies,
 * and that transformer decides what kind of node the entry becomes. The title is a resource string
 * looked up by key, followed by the number of paths in the property registry in parentheses. The
 * node is read-only: renaming, listening and disposal do nothing, and it never reports itself as a
 * leaf.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.generic;

import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;
import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntryTree;
import com.mathworks.toolbox.cmlinkutils.trees.path.PropertyRegistry;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchyChangeListener;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.snapshot.RootUniquePath;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.ArrayList;
import java.util.List;

public abstract class UniquePathBasedRootHierarchicalNode implements HierarchicalNode<RootUniquePath, ProjectException> {
    /**
     * Children are recomputed from this tree on every getChildren call, so changes to the tree
     * appear the next time children are requested.
     */
    protected final PathEntryTree<Unique> fPathTree;
    private final PropertyRegistry<ProjectChange, Unique> fProperyRegistry;
    /**
     * This comes from the singleton accessor and serves both as this node's contents and as the
     * key whose children are read from fPathTree.
     */
    private final RootUniquePath fRootPath = RootUniquePath.getInstance();
    /**
     * This decides which child node type, if any, each direct child entry of the root becomes.
     */
    private final SafeTransformer<PathEntry<Unique>, HierarchicalNode<?, ProjectException>> fTransformer;
    private final String fKey;

    public UniquePathBasedRootHierarchicalNode(String keyForTitle, PropertyRegistry<ProjectChange, Unique> propertyRegistry, PathEntryTree<Unique> pathTree, SafeTransformer<PathEntry<Unique>, HierarchicalNode<?, ProjectException>> transformer){
        fProperyRegistry = propertyRegistry;
        fPathTree = pathTree;
        fTransformer = transformer;
        fKey = keyForTitle;
    }

    public List<HierarchicalNode<?, ProjectException>> getChildren() {
        // A new list is built on each call, so a caller can change the result without touching the
        // tree.
        List<HierarchicalNode<?, ProjectException>> children = new ArrayList<HierarchicalNode<?, ProjectException>>();
        children.addAll(ListTransformer.transform(fPathTree.getChildren(fRootPath), fTransformer));
        return children;
    }

    public RootUniquePath getContents() {
        return fRootPath;
    }

    public boolean isLeaf() {
        return false;
    }

    public String getName() {
        // This counts every path the registry knows, not only the root's direct children; for
        // example, 5 registered paths under a key that resolves to "Labels" give "Labels (5)".
        int numberOfPaths = fProperyRegistry.getPaths().size();
        return SlProjectResources.getString(fKey) + " (" + numberOfPaths + ")";
    }

    @Override
    public String getEditableName() throws ProjectException {
        // There is no editable name, in line with canEdit returning false and rename doing
        // nothing.
        return null;
    }

    public Class<RootUniquePath> getType() {
        return RootUniquePath.class;
    }

    public void rename(String newValue) throws ProjectException {
    }

    public boolean canEdit() {
        return false;
    }

    public boolean hideEdit() {
        return false;
    }

    public void addListener(HierarchyChangeListener listener) {}

    public void dispose() {
    }
}
