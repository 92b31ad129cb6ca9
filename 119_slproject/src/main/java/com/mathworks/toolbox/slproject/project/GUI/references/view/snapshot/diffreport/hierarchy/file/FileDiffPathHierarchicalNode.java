/*
 * Represents one entry of a path tree of compared files. getChildren turns the entry's child paths
 * into further nodes of this class, then adds one leaf for each change registered at this path.
 * The tree and the property registry are shared and passed unchanged to every descendant. The
 * path's own file content change is looked up once, at construction, and shown through this node's
 * name, struck through when the file was deleted, rather than as a separate leaf.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.file;

import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;
import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntryTree;
import com.mathworks.toolbox.cmlinkutils.trees.path.PropertyRegistry;
import com.mathworks.toolbox.cmlinkutils.types.ChangeType;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchyChangeListener;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;
import com.mathworks.toolbox.slproject.project.snapshot.file.StringPathEntry;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

public class FileDiffPathHierarchicalNode implements HierarchicalNode<StringPathEntry, ProjectException> {

    private final StringPathEntry fPath;
    private final PathEntryTree<String> fPathEntryTree;
    private final PropertyRegistry<ProjectChange, String> fPropertyRegistry;
    /**
     * First change at this path whose type ID is "1FileContentChange", or null when the path has
     * none.
     */
    private final ProjectChange fFileChange;


    /**
     * Protected so that subclasses such as FilesRootNode can read the shared registry, for example
     * to count its paths.
     */
    protected PropertyRegistry<ProjectChange, String> getPropertyRegistry() {
        return fPropertyRegistry;
    }

    /**
     * Takes an already resolved content change; the public constructors resolve it from the
     * registry.
     */
    protected FileDiffPathHierarchicalNode(StringPathEntry path,
                                           PathEntryTree<String> pathEntryTree,
                                           PropertyRegistry<ProjectChange, String> propertyRegistry,
                                           ProjectChange fileChange) {
        fPath = path;
        fPathEntryTree = pathEntryTree;
        fPropertyRegistry = propertyRegistry;
        fFileChange = fileChange;
    }

    public FileDiffPathHierarchicalNode(StringPathEntry path,
                                        PathEntryTree<String> pathEntryTree,
                                        PropertyRegistry<ProjectChange, String> propertyRegistry) {
        // findFileChange must be static because it runs inside the arguments of this(...), before
        // the object exists and where instance methods cannot be called.
        this(path, pathEntryTree, propertyRegistry,
             findFileChange(propertyRegistry, path));
    }


    public FileDiffPathHierarchicalNode(PathEntryTree<String> pathEntryTree,
                                        PropertyRegistry<ProjectChange, String> propertyRegistry) {
        // Starts at the tree's root, which is cast to StringPathEntry and fails with
        // ClassCastException if it is any other PathEntry type.
        this((StringPathEntry) pathEntryTree.getRoot(), pathEntryTree, propertyRegistry);
    }


    /**
     * Returns the first match in the registry's iteration order for this path; any further content
     * changes at the same path are not selected here.
     */
    private static ProjectChange findFileChange(PropertyRegistry<ProjectChange, String> propertyRegistry, StringPathEntry path) {
        for (ProjectChange change : propertyRegistry.getPropertiesAt(path)) {
            if (change.getTypeID().equals("1FileContentChange")) {
                return change;
            }

        }
        return null;
    }

    public ProjectChange getFileContentChange() {
        return fFileChange;
    }

    private boolean hasStrikeThrough() {
        return (fFileChange != null) && (fFileChange.getChangeType() == ChangeType.DELETED);
    }



    /**
     * Children are rebuilt on every call: child path nodes first, then change leaves, each group
     * in the order its source yields them.
     */
    public List<HierarchicalNode<?, ProjectException>> getChildren() throws ProjectException {
        List<HierarchicalNode<?, ProjectException>> children = new ArrayList<HierarchicalNode<?, ProjectException>>();

        java.util.Collection<HierarchicalNode<?, ProjectException>> pathNodes = ListTransformer.transform(fPathEntryTree.getChildren(fPath), new SafeTransformer<PathEntry<String>, HierarchicalNode<?, ProjectException>>() {
            public HierarchicalNode<?, ProjectException> transform(PathEntry<String> stringPathEntry) {
                return new FileDiffPathHierarchicalNode((StringPathEntry) stringPathEntry,
                    fPathEntryTree,
                    fPropertyRegistry);
            }
        });

        children.addAll(pathNodes);
        children.addAll(ListTransformer.transform(fPropertyRegistry.getPropertiesAt(fPath), new SafeTransformer<ProjectChange, HierarchicalNode<?, ProjectException>>() {
                public HierarchicalNode<?, ProjectException> transform(ProjectChange change) {
                    // The file content change is shown by this node itself
                    if ((fFileChange != null) && (fFileChange == change)) {
                        return null;
                    }

                    return new FileChangePropertyHierarchicalNode(change, fPath);
                }
            }));

        return children;
    }

    /**
     * Reports whether the entry is a parent in the path tree, which is how directories are told
     * apart from files, since isLeaf is false for both: a file node may still hold change leaves.
     */
    public boolean isDir() {
        return fPath.isParent();
    }


    public StringPathEntry getContents() {
        return fPath;
    }


    public boolean isLeaf() {
        return false;
    }


    /**
     * Plain entry name without markup, for callers that need the text rather than the display
     * label.
     */
    public String getUndecoratedName() {
        return fPath.getName();
    }

    public String getName() {
        return applyStrikeThroughIfAppropriate(getUndecoratedName());
    }


    /**
     * Protected so that subclasses that override getName can still apply the same deletion
     * marking.
     */
    protected String applyStrikeThroughIfAppropriate(String name) {
        if (hasStrikeThrough()) {
            name = strikeThrough(name);
        }
        return name;
    }

    /**
     * The name is escaped before wrapping, so "a<b" becomes "a&lt;b" inside the strike tags.
     */
    public static String strikeThrough(String name) {
        return "<html><s>" + StringEscapeUtils.escapeHtml(name) + "</s><html>";
    }

    public String getEditableName() throws ProjectException {
        return null;
    }

    /**
     * Unlike the leaf and root nodes, this node reports a concrete content type,
     * StringPathEntry.class.
     */
    public Class<StringPathEntry> getType() {
        return StringPathEntry.class;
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
