package com.mathworks.toolbox.slproject.project.GUI.widgets.filepalette;

import com.mathworks.mwswing.checkboxtree.CheckBoxTreeUtils;
import com.mathworks.mwswing.checkboxtree.SelectionState;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.shared.computils.trees.listeners.CheckBoxNodeSelectionListener;
import com.mathworks.toolbox.shared.computils.trees.listeners.AbstractNodeSelectionListener.NodePicker;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.cmlinkutils.util.UniqueFile;
import com.mathworks.toolbox.shared.computils.widgets.jtree.HierarchicalNodeJTreeNode;
import com.mathworks.toolbox.shared.computils.widgets.jtree.HierarchicalNodeJTreeNodeFactory;
import com.mathworks.toolbox.shared.computils.widgets.jtree.HierarchicalNodeSelectedCheckboxesNodeFactory;
import com.mathworks.toolbox.shared.computils.widgets.jtree.HierarchicalNodeTreeView;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.doubleclick.HierarchicalNodeDoubleClickActionProvider;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.doubleclick.NullHierarchicalNodeDoubleClickActionProvider;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.drag.HierarchicalNodeTransferableProvider;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.drag.NullHierarchicalNodeTransferableProvider;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.icon.IconProducer;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.menu.BasicHierarchicalNodeMenuProvider;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuProvider;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.createfromfile.widgets.SelectionModel;
import com.mathworks.toolbox.slproject.project.hierarchy.treeNodes.FolderInstanceHierarchicalNode;
import com.mathworks.toolbox.slproject.project.util.icon.ExplorerFileIconProvider;
import com.mathworks.toolbox.slproject.project.util.icon.FileIconProvider;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.io.File;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.collections15.Factory;

/**
 * A checkbox tree of the files and folders below a root folder.
 */
public class FileCheckBoxPalette extends HierarchicalNodeTreeView<ProjectException>
{
    public static final String NAME = "FileBrowserCheckboxTree";

    /**
     * Set by dispose(). Read by expansion work queued on the EDT, which may run after the palette
     * has been disposed.
     */
    private final AtomicBoolean fIsDisposed = new AtomicBoolean( false );

    private final FolderInstanceHierarchicalNode fRootNode;
    private final ExceptionHandler fExceptionHandler;

    /**
     * Create a FileCheckBoxPalette with a root node. Register a listener, which loads files in a directory when
     * the tree node representing that directory is expanded.
     *
     * @param jTreeNodeFactory Creates JTreeNodes from HierarchicalNodes.
     * @param rootNode RootNode
     * @param menuProvider Builds menus for individual  nodes.
     * @param dragTransferable Provides copy/paste & drag&drop support.
     * @param doubleClickProvider Notify double click events.
     * @param iconProducer Converts HierarchicalNodes to icons.
     * @param exceptionHandler Processes exceptions from node tree.
     */
    public FileCheckBoxPalette( HierarchicalNodeJTreeNodeFactory<ProjectException> jTreeNodeFactory,
                                FolderInstanceHierarchicalNode rootNode, 
                                HierarchicalNodeMenuProvider<ProjectException> menuProvider,
                                HierarchicalNodeTransferableProvider<ProjectException> dragTransferable, 
                                HierarchicalNodeDoubleClickActionProvider<ProjectException> doubleClickProvider,
                                IconProducer iconProducer, 
                                ExceptionHandler exceptionHandler)
    {
        super( jTreeNodeFactory, 
               rootNode, 
               menuProvider, 
               dragTransferable, 
               doubleClickProvider, 
               iconProducer,
               exceptionHandler,
               ProjectExecutor.getInstance() );
        fRootNode = rootNode;
        fExceptionHandler = exceptionHandler;
        setName( NAME );
        // The root folder is shown as a node of its own.
        fTree.setRootVisible( true );
        
        // Expand folders to load their children when necessary
        fTree.addTreeWillExpandListener(new TreeWillExpandListener() {
            @Override
            public void treeWillExpand(final TreeExpansionEvent event) throws ExpandVetoException {
                ProjectExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the executor thread, reading the node from the path captured in
                        // the event.
                        HierarchicalNode node = ((HierarchicalNodeJTreeNode)event.getPath().getLastPathComponent()).getNode();
                        if (node instanceof FolderInstanceHierarchicalNode) {
                            // Update the node's list synchronously so load-and-wait works properly
                            FolderInstanceHierarchicalNode folderNode = (FolderInstanceHierarchicalNode)node;
                            try {
                                // A failed updateList is reported, but the children are still
                                // loaded from whatever list the node holds.
                                folderNode.updateList();
                            } catch (ProjectException e) {
                                fExceptionHandler.handle(e);
                            }
                            // Blocks this executor thread until the children are loaded, so jobs
                            // queued after it see them.
                            folderNode.loadChildrenAndWait();
                        }
                    }
                });
            }

            @Override
            public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
            }
        });

    }

    /**
     * Ensure the directories leading up to a file have been loaded in the selection model before
     * they are expanded (i.e. before beginning to render them in the tree).
     *
     * @param file File whose path will be loaded
     * @return List of folder-type nodes in the path to file, may be empty. Null if file isn't in the loaded hierarchy
     */
    @ThreadCheck(access = NotEDT.class)
    public List<FolderInstanceHierarchicalNode> load( File file ) throws ProjectException {
        // Declared not for the EDT. Returns null, not an empty list, for a file outside the root
        // folder, so callers must treat null and empty differently.
        try {
            if (!FileUtil.isParent(fRootNode.getContents(), file)) {
                return null;
            }
        } catch (IOException e) {
            // An IOException from comparing paths is rethrown as a ProjectException.
            throw new CoreProjectException(e);
        }
        return fRootNode.load(file);
    }

    /**
     * Expand the selection tree until the entry corresponding to the provided file is visible. Multiple
     * entries may be affected. Loads directories in the provided file path from the element tree before
     * expanding them in the selection tree.
     *
     * @param file File to be shown
     * @throws ProjectException If loading the path to the file fails
     */
    @ThreadCheck(access = NotEDT.class)
    public void expandToNode( File file ) throws ProjectException {
        // Null means the file lies outside the root folder, and nothing is queued.
        final List<FolderInstanceHierarchicalNode> nodes = load(file);
        if (nodes == null) {
            // Path to file isn't loaded, so selection tree does not contain a corresponding entry
            return;
        }
        // Tree changes happen on the EDT. Only the already loaded node list is passed across.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    expandToShow(nodes);
                } catch (ProjectException e) {
                    fExceptionHandler.handle(e);
                }
                // Checkbox states are resynchronized and the tree redrawn even when expandToShow
                // failed.
                CheckBoxTreeUtils.synchronizeNodes(fTree.getModel());
                fTree.repaint();
            }
        });
    }

    /**
     * Expand the tree to show a file on the path represented by the provided folder nodes
     *
     * @param nodes Folder nodes on the path to a file
     * @throws ProjectException If the root of the tree is not a hierarchical node
     */
    private void expandToShow(List<FolderInstanceHierarchicalNode> nodes) throws ProjectException {
        // The model root must be a HierarchicalNodeJTreeNode, otherwise a ProjectException is
        // thrown.
        Object rootNodeObject = fTree.getModel().getRoot();
        if (!(rootNodeObject instanceof HierarchicalNodeJTreeNode)) {
            throw new CoreProjectException(new InvalidObjectException("rootNodeObject"));
        }

        HierarchicalNodeJTreeNode rootNode = (HierarchicalNodeJTreeNode)rootNodeObject;

        // The palette may be disposed between queuing and running. In that case nothing is
        // expanded.
        if (!fIsDisposed.get()) { // Check for race
            expandToShowNode(selectFile(nodes, rootNode));
        }
    }

    /**
     * Expand the tree to show a node
     *
     * @param node The node to be shown, guaranteed to be in the tree
     */
    private void expandToShowNode(HierarchicalNodeJTreeNode<?> node) {
        TreeNode[] path = ((DefaultTreeModel) fTree.getModel()).getPathToRoot(node);
        // An empty path means the node is no longer in the tree.
        if (path.length == 0) {
            return; // Node was removed from tree
        }
        // Expands every prefix of the path, root first. For root/a/b this expands [root], [root,a]
        // and [root,a,b]. TreePath needs at least one element, hence i starts at 1.
        for (int i = 1; i <= path.length; i++) {
            fTree.expandPath(new TreePath(Arrays.copyOfRange(path, 0, i)));
        }
    }

    /**
     * Walk down the tree from rootNode along the provided folder nodes.
     *
     * @param nodes Folder nodes on the path to a file
     * @param rootNode Starting point for file search
     * @return The tree node reached for the last entry in nodes
     */
    private static HierarchicalNodeJTreeNode<?> selectFile(List<FolderInstanceHierarchicalNode> nodes, HierarchicalNodeJTreeNode<?> rootNode) throws ProjectException {
        // Each folder in nodes moves the walk one level down. A folder is skipped, and the walk
        // stays put, when the current tree node holds no UniqueFile or already holds that folder.
        HierarchicalNodeJTreeNode<?> matchingNode = rootNode;
        for (FolderInstanceHierarchicalNode node : nodes) {
            Unique object = matchingNode.getNode().getContents();
            if ((object instanceof UniqueFile) && !((UniqueFile)object).equals(node.getContents())) {
                HierarchicalNodeJTreeNode<?> nextMatchingNode = getChildNodeOnFilePath(node, matchingNode.children());
                if (nextMatchingNode != null) {
                    matchingNode = nextMatchingNode;
                } else {
                    // This should be impossible
                    // If the file is in this folder, its folder should already be in the tree
                    getChildNodeOnFilePath(node, matchingNode.children());
                    // A folder that cannot be found below the current node ends the walk with a
                    // NullPointerException.
                    throw new NullPointerException();
                }
            }
        }
        return matchingNode;
    }

    /**
     * Check whether any child of the provided nodes appears on the file path of targetNode.
     * If so, return that child.
     *
     * @param targetNode Check if a subfolder of this folder node is on a file path
     * @param children Possible subfolder nodes of targetNode
     * @return Null if not found
     */
    private static HierarchicalNodeJTreeNode<?> getChildNodeOnFilePath(FolderInstanceHierarchicalNode targetNode, Enumeration<?> children) throws CoreProjectException {
        // Non-hierarchical children are skipped. The first child for which FileUtil.isParent(child
        // folder, target folder) holds is returned. Each hierarchical child's contents are cast to
        // File.
        while(children.hasMoreElements()) {
            Object childObject = children.nextElement();
            if (!(childObject instanceof HierarchicalNodeJTreeNode)) {
                continue;
            }
            HierarchicalNodeJTreeNode<?> child = (HierarchicalNodeJTreeNode<?>)childObject;
            File childFolder = (File)child.getNode().getContents();
            try {
                if (FileUtil.isParent(childFolder, targetNode.getContents())) {
                    return child;
                }
            } catch (IOException e) {
                throw new CoreProjectException(e);
            }
        }
        return null;
    }

    /**
     * @return current Tree component of this palette.
     */
    public JTree getJTree()
    {
        return fTree;
    }

    /**
     * Creates the FileCheckBox Palette.
     *
     * @param selectionModel Provides the root entity of the file tree and its selection state
     * @param pickerFactory Creates NodePickers to handle CheckBoxNodeSelectEvents.
     * @param exceptionHandler current exception handler
     * @return A new FileCheckBoxPalette.
     */
    public static FileCheckBoxPalette create( final SelectionModel<File> selectionModel,
                                              final Factory<NodePicker<File>> pickerFactory,
                                              final ExceptionHandler exceptionHandler )
    {
        // The root starts unchecked and holds the selection model's root entity.
        final FolderInstanceHierarchicalNode rootNode =
            new FolderInstanceHierarchicalNode(selectionModel.getRootEntity(), SelectionState.NOT_SELECTED,
                selectionModel, exceptionHandler);

        // Create a CheckBoxNodeSelectionListener for selected state.
        final CheckBoxNodeSelectionListener selectionListener = new CheckBoxNodeSelectionListener( pickerFactory );

        final FileCheckBoxPalette ret = new FileCheckBoxPalette(
                new HierarchicalNodeSelectedCheckboxesNodeFactory<ProjectException>(),
                rootNode,
                new BasicHierarchicalNodeMenuProvider<ProjectException>(),
                new NullHierarchicalNodeTransferableProvider<ProjectException>(),
                new NullHierarchicalNodeDoubleClickActionProvider<ProjectException>(),
                new FilePaletteIconProvider(),
                exceptionHandler );
        // Checkbox clicks go to this listener, which uses NodePickers from pickerFactory.
        ret.addCheckBoxListener( selectionListener );

        // Perform updates in a separate thread
        ProjectExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    rootNode.updateList();
                    rootNode.loadChildrenAndWait();
                } catch (ProjectException e) {
                    exceptionHandler.handle(e);
                }
            }
        });
        return ret;
    }

    @Override
    public void dispose()
    {
        // Set before super.dispose(), so expansion work still queued on the EDT sees it and does
        // nothing.
        fIsDisposed.set( true );
        super.dispose();
    }

    /**
     * Icon Provider for the palette.  If the object is a file, it returns the icon for this file.
     */
    public static class FilePaletteIconProvider implements IconProducer
    {
        private final FileIconProvider fFileIconProvider = new ExplorerFileIconProvider();

        @Override
        @SuppressWarnings( "unchecked" )
        public Icon convert( HierarchicalNode<? extends Unique, ? extends Exception> node )
        {
            Unique object = node.getContents();

            // Only UniqueFile contents get an icon. Other contents, and files for which the
            // provider has no icon, yield null.
            if( object instanceof UniqueFile )
            {
                Icon ret = fFileIconProvider.getIcon( (File) object );
                if( ret != null )
                {
                    return ret;
                }
            }
            return null;
        }
    }
}
