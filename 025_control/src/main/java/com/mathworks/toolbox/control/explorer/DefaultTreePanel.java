package com.mathworks.toolbox.control.explorer;

import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTree;
import com.mathworks.toolbox.control.util.ExplorerUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * <code>DefaultTreePanel</code> is the default <code>TreePanel</code>.
 * The class creates an <code>ExplorerTree</code> and displays it in a
 * <code>MJScrollPane</code>.
 * <p>
 * Selection changes and popup triggers on the tree are forwarded to
 * the registered <code>TreeActionListener</code>s.
 */
public class DefaultTreePanel
	extends AbstractTreePanel {

    /** The utilities object for message reporting etc. **/
    private final ExplorerUtilities utils = ExplorerUtilities.getInstance();

    /** The widgets for the tree (or editor) panel. **/
    private ExplorerTree  tree;
    /**
     * Updated at once by setRoot, while the tree model is replaced later on the event thread.
     */
    private ExplorerTreeNode root;

/**
 * Constructor
 */
public DefaultTreePanel(ExplorerTreeNode root) {
    this.root = root;
    createWidgets();
}

/**
 * Create the widgets for this class.
 */
private void createWidgets() {
    tree = new ExplorerTree();
    // Listen for selections to the tree to populate the view port.
    tree.addTreeSelectionListener(new SelectionListener());
    tree.addMouseListener(new PopupListener());
    add( new MJScrollPane(tree), BorderLayout.CENTER);
    // setRoot comes last because its runnable uses tree, which must already exist.
    setRoot(root);
}

public ExplorerTree getTree() {
    return this.tree;
}

public ExplorerTreeNode getRoot() {
    return this.root;
}

public void setRoot(ExplorerTreeNode newRoot) {
    this.root = newRoot;
    Runnable runner = new Runnable() {
        public void run() {
            // A null root leaves the current model in place. For a non-null value the instanceof
            // test always holds.
            if ( (newRoot != null) && (newRoot instanceof ExplorerTreeNode) ) {
                // Each call builds a new model, so earlier expansion state is lost.
                ExplorerTreeModel model = new ExplorerTreeModel(newRoot);
                tree.setModel(model);
                // Selecting the root fires selectionChanged to the TreeActionListeners.
                setSelected(newRoot);
            }
        }
    };
    utils.invokeInEventThread(runner);
}

/**
 * Return the selected tree node.
 */
public ExplorerTreeNode getSelected() {
    // Null when nothing is selected. The cast requires every node to be an ExplorerTreeNode.
    return (ExplorerTreeNode) tree.getLastSelectedPathComponent();
}

/**
 * Get a tree node from the model, then set the current selection
 * from the view.
 */
public void setSelected(final ExplorerTreeNode selection) {
    Runnable runner = new Runnable() {
        public void run() {
            // The cast requires a DefaultTreeModel. setRoot installs an ExplorerTreeModel.
            DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
            TreePath path = new TreePath(model.getPathToRoot(selection));
            // Clearing first makes setSelectionPath report a change even when this node was
            // already selected. The clear itself fires with a null lead path, which
            // SelectionListener ignores.
            tree.clearSelection();
            // Expanded before selecting, so the node's children are visible once it is selected.
            tree.expandPath(path);
            tree.setSelectionPath(path);
            tree.revalidate();
        }
    };
    utils.invokeInEventThread(runner);
}

/**
 * Collapse a tree node from the model.
 */
public void collapseNode(final ExplorerTreeNode selection) {
    Runnable runner = new Runnable() {
        public void run() {
            DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
            TreePath path = new TreePath(model.getPathToRoot(selection));
            tree.collapsePath(path);
            tree.revalidate();
        }
    };
    utils.invokeInEventThread(runner);
}

/**
 * Expand a tree node from the model.
 */
public void expandNode(final ExplorerTreeNode selection) {
    Runnable runner = new Runnable() {
        public void run() {
            DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
            TreePath path = new TreePath(model.getPathToRoot(selection));
            tree.expandPath(path);
            tree.revalidate();
        }
    };
    utils.invokeInEventThread(runner);
}

 //////////////////////////////////////////////////////////////////////
 // Inner classes the define the interactions with the view and model
 //////////////////////////////////////////////////////////////////////

 /**
 * Sends tree selection changes to all <code>TreeActionListener</code>s.
 */
private class SelectionListener
	implements TreeSelectionListener {
    public void valueChanged(TreeSelectionEvent event) {
        TreePath path     = event.getNewLeadSelectionPath();
        TreePath oldPath  = event.getOldLeadSelectionPath();
        // Fire a selection changed event if the new path is non-null.
        if (path != null) {
            fireSelectionChanged(tree, path);
        }
    }
}
 /**
  * Listens for the popup trigger on mouse press or release. The node
  * under the mouse is selected unless it is already part of the
  * selection, then a popup event is fired.
  */
private class PopupListener extends MouseAdapter {
    public void mousePressed( MouseEvent e )  { showIfPopupTrigger(e); }
    public void mouseReleased( MouseEvent e ) { showIfPopupTrigger(e); }
    private void showIfPopupTrigger( MouseEvent e ) {
        Component c = e.getComponent();
        // Popups are raised only on enabled trees.
        if( c instanceof JTree && c.isEnabled() ) {
            MJTree tree = (MJTree) c;
            // A click outside every row gives a null path and raises no popup.
            TreePath path = tree.getPathForLocation(e.getX(), e.getY());
            // Both press and release are checked, because platforms differ in which one is the
            // popup trigger.
            if( path != null && e.isPopupTrigger() ) {
                TreePath[] selected = tree.getSelectionPaths();
                if(selected != null) {
                    // True when the clicked row is already selected. The selection is then kept,
                    // so a multi-selection survives and the popup applies to it.
                    boolean multiSelected = false;
                    for( int i=0; i<selected.length; i++ ) {
                        if( selected[i].equals(path) ) {
                            multiSelected = true;
                            break;
                        }
                    }
                    if( !multiSelected ) {
                        tree.setSelectionPath(path);
                    }
                } else {
                    // getSelectionPaths returns null when nothing is selected.
                    tree.setSelectionPath(path);
                }
                // Now fire the popup request
                firePopupTriggered(tree, path, e);
            }
        }
    }
}
}
