/*
 * Models one folder in a checkbox file tree. The node shows a single loading placeholder until
 * loadChildrenAndWait lists the folder's non-hidden entries, swaps them into the value list,
 * rebuilds the children through updateList and broadcasts the change. Each entry becomes a child
 * node: subfolders become nested folder nodes and files become selectable file nodes, both marked
 * selected when this node is selected or the shared selection model holds that path. load walks
 * the loaded children toward a target path and returns the chain of folder nodes to expand, and
 * selecting a node loads its children.
 */
package com.mathworks.toolbox.slproject.project.hierarchy.treeNodes;

import com.mathworks.mwswing.checkboxtree.Selectable;
import com.mathworks.mwswing.checkboxtree.SelectionState;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.cmlinkutils.util.UniqueFile;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.CachingHierarchicalNode;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.selection.SelectableHierarchicalNodeDecorator;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.createfromfile.widgets.SelectionModel;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class FolderInstanceHierarchicalNode extends CachingHierarchicalNode<UniqueFile, UniqueFile, ProjectException> implements Selectable {
    private final File fFile;
    /**
     * Guards the one-time load: it is flipped to true before listing begins, so the folder is
     * listed at most once per node.
     */
    private final AtomicBoolean fLoadedChildren = new AtomicBoolean(false);
    private final AtomicBoolean fHasLoadedChildren = new AtomicBoolean(false);
    /**
     * Holds the placeholder singleton until loading replaces it with the real listing;
     * generateValueList and isLeaf both read whatever it currently holds.
     */
    private final AtomicReference<List<UniqueFile>> fValueList;
    private final SelectionModel<File> fSelectionModel;
    /**
     * Volatile because setSelectionState may write it on one thread while generateChildNodeFor
     * reads it during a load on another.
     */
    private volatile SelectionState fSelectable;
    private final ExceptionHandler fExceptionHandler;

    public FolderInstanceHierarchicalNode(final File pFile, final SelectionState pSelectable, final SelectionModel<File> pSelectionModel, final ExceptionHandler pExceptionHandler) {
        fFile = pFile;
        fSelectable = pSelectable;
        fSelectionModel = pSelectionModel;

        //Placeholder entry shown until the children have been loaded.
        fValueList = new AtomicReference<>(Collections.singletonList(new UniqueFile(SlProjectResources.getString("interface.project.creationFromModel.checkBoxTreeLoading"))));
        fExceptionHandler = pExceptionHandler;
    }

    public UniqueFile getContents() {
        // Canonical paths let entries match the paths held by the selection model; on IOException
        // the error is reported and the plain path string is used instead.
        try {
            return new UniqueFile(fFile.getCanonicalPath());
        } catch (final IOException e) {
            fExceptionHandler.handle(e);
            return new UniqueFile(fFile.toString());
        }
    }

    public Class<UniqueFile> getType() {
        return UniqueFile.class;
    }

    protected List<UniqueFile> generateValueList() throws ProjectException {
        return fValueList.get();
    }

    @ThreadCheck(access = NotEDT.class)
    public synchronized void loadChildrenAndWait() {
        // The method is synchronized, so a second caller blocks until the first load finishes,
        // then finds the flag already set and returns without listing again.
        if (fLoadedChildren.compareAndSet(false, true)) {
            final File[] files = fFile.listFiles(new FileFilter() {
                public boolean accept(final File pFile) {
                    return !pFile.isHidden();
                }
            });

            // listFiles gives null when the path is not a directory or cannot be read; an empty
            // list is stored so the node then reports itself as a leaf.
            if (files == null) {
                fValueList.set(new ArrayList<UniqueFile>());
            } else {
                // Entries whose canonical path cannot be resolved are logged and transformed to
                // null rather than aborting the whole listing.
                fValueList.set(new ArrayList<UniqueFile>(ListTransformer.transform(Arrays.asList(files), new SafeTransformer<File, UniqueFile>() {
                    public UniqueFile transform(final File pFile) {
                        try {
                            return new UniqueFile(pFile.getCanonicalPath());
                        } catch (final IOException e) {
                            ProjectExceptionHandler.logException(e);
                            return null;
                        }
                    }
                })));
            }

            // A failure while rebuilding the children is only reported, so the broadcast below and
            // the loaded flag still happen.
            try {
                updateList();
            } catch (final ProjectException e) {
                fExceptionHandler.handle(e);
            }

            broadCastChildUpdate();
            fHasLoadedChildren.set(true);
        }
    }

    protected HierarchicalNode<UniqueFile, ProjectException> generateChildNodeFor(final UniqueFile pValue) {
        SelectionState selectionState = SelectionState.NOT_SELECTED;
        // Example: if this folder is SELECTED, every child starts selected; if it is NOT_SELECTED,
        // a child is selected only when the model's selected set contains its canonical path.
        if (fSelectable == SelectionState.SELECTED || fSelectionModel.getSelectedEntities().contains(pValue)) {
            selectionState = SelectionState.SELECTED;
        }

        // Subfolders get their own node, which starts with its own loading placeholder and lists
        // its contents only when it is loaded.
        if (pValue.isDirectory()) {   //Folder contents
            return new FolderInstanceHierarchicalNode(pValue, selectionState, fSelectionModel, fExceptionHandler);
        }
        return (HierarchicalNode) new SelectableHierarchicalNodeDecorator(new FileInstanceHierarchicalNode(pValue), selectionState);
    }

    protected String getNameFor(final UniqueFile pValue) {
        return pValue.getName();
    }

    /**
     * Before loading, the placeholder keeps the node expandable; after loading, an empty or
     * unreadable folder shows as a leaf.
     */
    public boolean isLeaf() {
        return fValueList.get().isEmpty();
    }

    public String getName() {
        return fFile.getName();
    }

    public String getEditableName() throws ProjectException {
        return null;
    }

    public void rename(final String pNewName) throws ProjectException {
    }

    public boolean canEdit() {
        return false;
    }

    public boolean hideEdit() {
        return true;
    }

    /**
     * Returns this node followed by the chain of descendant folders toward the target, each taken
     * from the one child folder that FileUtil.isParent accepts for the target. For example, from
     * /a toward a path under /a/b, /a loads, finds /a/b, recurses there and prepends itself. Two
     * matching children throw CoreProjectException, and no match ends the chain with this node.
     */
    public ArrayList<FolderInstanceHierarchicalNode> load(final File pFileOrParentNode) throws ProjectException {
        try {
            loadChildrenAndWait();

            final Collection<FolderInstanceHierarchicalNode> nodes = getNodesToExpand(pFileOrParentNode);
            final FolderInstanceHierarchicalNode[] nodeArray = nodes.toArray(new FolderInstanceHierarchicalNode[nodes.size()]);
            if (nodeArray.length > 1) {
                throw new CoreProjectException(new IllegalStateException());
            } else if (nodeArray.length == 1) {
                final ArrayList<FolderInstanceHierarchicalNode> expandedNodes = nodeArray[0].load(pFileOrParentNode);
                expandedNodes.add(0, this);
                return expandedNodes;
            }
            //nodeArray.length == 0
            return new ArrayList<>(Arrays.asList(this));
        } catch (final IOException e) {
            throw new CoreProjectException(e);
        }
    }

    /**
     * Non-folder children and folders that are not parents of the target map to null.
     */
    private Collection<FolderInstanceHierarchicalNode> getNodesToExpand(final File pParent) throws ProjectException, IOException {
        return ListTransformer.transform(this.getChildren(), new Transformer<HierarchicalNode<?, ProjectException>, FolderInstanceHierarchicalNode, IOException>() {
            public FolderInstanceHierarchicalNode transform(final HierarchicalNode<?, ProjectException> pHierarchicalNode) throws IOException {
                if (pHierarchicalNode instanceof FolderInstanceHierarchicalNode) {
                    final FolderInstanceHierarchicalNode node = (FolderInstanceHierarchicalNode) pHierarchicalNode;
                    if (FileUtil.isParent(node.getContents(), pParent)) {
                        return node;
                    }
                }

                return null;
            }
        });
    }

    @Override
    public SelectionState getSelectionState() {
        return fSelectable;
    }

    @Override
    public void setSelectionState(final SelectionState pSelectable) {
        // Selecting a node loads its children synchronously on the calling thread; any other state
        // is only stored, and children that were already built keep their own states.
        fSelectable = pSelectable;
        if (pSelectable == SelectionState.SELECTED) {
            //Load all children on toggle.
            loadChildrenAndWait();
        }
    }
}
