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
 * Provides a panel which contains all of the widgets needed to display and
 * interact with an tree representation of a model.
 */
public class DefaultTreePanel extends AbstractTreePanel {

  //
  // The serial version identifier for this class.
  //
  private static final long serialVersionUID = 24362462L;

  //
  // ExplorerUtilities reference.
  //
   private final ExplorerUtilities utils =
      ExplorerUtilities.getInstance();

   //
   // The tree used to display the model.
   //
   private ExplorerTree tree;

   //
   // The root node of the tree.
   //
   private ExplorerTreeNode root;

  /**
   * Initializes a new tree panel.
   */
  public DefaultTreePanel(ExplorerTreeNode root) {
    super();

    // The root is stored before createWidgets, which passes it to setRoot.
    this.root = root;

    createWidgets();
  } //constructor

  /**
   * Creates all of the widgets contained in the panel.
   */
  private void createWidgets() {
    //
    // Create the tree in the center of the panel.
    //
    tree = new ExplorerTree();
    tree.addTreeSelectionListener(new SelectionListener());
    tree.addMouseListener(new PopupListener());

    this.add(new MJScrollPane(tree), BorderLayout.CENTER);

    // Installing the model and selecting the root both happen on the event thread via setRoot.
    setRoot(root);
  } //createWidgets

  /**
   * Returns the panel's tree component.
   *
   * @return An ExplorerTree object.
   */
  public ExplorerTree getTree() {
    return tree;
  } //getTree

  /**
   * Returns the panel's root node.
   *
   * @return root node for this panel's taxonomy.
   */
  public ExplorerTreeNode getRoot() {
    return root;
  } //getRoot

  /**
   * Sets the root node for this tree.
   *
   * @param root the root node for the taxonomy to be displayed in this panel's
   * tree.
   */
  public void setRoot(final ExplorerTreeNode root) {
    // The field is updated right away even when root is null. In that case the tree keeps its
    // previous model.
    this.root = root;

    final Runnable task = new Runnable() {
      public void run() {
         if (root != null && root instanceof ExplorerTreeNode) {
           ExplorerTreeModel model = new ExplorerTreeModel(root);
           tree.setModel(model);
           // After a model replacement the root is selected, which also notifies selection
           // listeners.
           setSelected(root);
         }
      }
    };

    //
    // Run the task in the event thread.
    //
    utils.invokeInEventThread(task);
  } //setRoot

  /**
   * Returns this tree panel's currently selected tree node.
   *
   * @return a tree node.
   */
  public ExplorerTreeNode getSelected() {
    // Returns null when nothing is selected.
    return (ExplorerTreeNode)tree.getLastSelectedPathComponent();
  } //getSelected

  /**
   * Sets the currently selected node in the tree panel's tree component.
   *
   * @param selection the tree node to be selected.
   */
  public void setSelected(final ExplorerTreeNode selection) {
    final Runnable task = new Runnable() {
      public void run() {
        // Assumes the tree's model is a DefaultTreeModel, as installed by setRoot.
        DefaultTreeModel model = (DefaultTreeModel)tree.getModel();

        // The node must belong to the current model and must not be null. A null path array makes
        // the TreePath constructor throw.
        TreePath path = new TreePath(model.getPathToRoot(selection));

        // Clearing first fires a selection event with a null lead path, which SelectionListener
        // ignores.
        tree.clearSelection();
        // The path is expanded before selecting so the selected node is visible.
        tree.expandPath(path);
        tree.setSelectionPath(path);
        tree.revalidate();

      }
    };

    //
    // Run the task in the event thread.
    //
    utils.invokeInEventThread(task);
  } //setSelected

  /**
   * Collapses the given node in the tree panel's tree component.
   *
   * @param selection the tree node to be collapsed.
   */
  public void collapseNode(final ExplorerTreeNode selection) {
    final Runnable task = new Runnable() {
      public void run() {
        DefaultTreeModel model = (DefaultTreeModel)tree.getModel();

        TreePath path = new TreePath(model.getPathToRoot(selection));

        tree.collapsePath(path);
        tree.revalidate();
      }
    };

    //
    // Run the task in the event thread.
    //
    utils.invokeInEventThread(task);
  } //collapseNode

 
  /**
   * Expands the given node in the tree panel's tree component.
   *
   * @param selection the tree node to be expanded.
   */
  public void expandNode(final ExplorerTreeNode selection) {
    final Runnable task = new Runnable() {
      public void run() {
        DefaultTreeModel model = (DefaultTreeModel)tree.getModel();

        TreePath path = new TreePath(model.getPathToRoot(selection));

        tree.expandPath(path);
        tree.revalidate();
      }
    };

    //
    // Run the task in the event thread.
    //
    utils.invokeInEventThread(task);
  } //expandNode

  //
  // Contains logic which determines what occurs when the tree is clicked.
  //
  private class PopupListener extends MouseAdapter {

    public void mousePressed(MouseEvent event) {
      showIfPopupTrigger(event);
    } //mousePressed

    public void mouseReleased(MouseEvent event) {
        showIfPopupTrigger(event);
    } //mouseReleased

    /**
     * Both press and release are checked because platforms differ in which one is the popup
     * trigger.
     */
    private void showIfPopupTrigger(MouseEvent event) {
        Component component = event.getComponent();
        if (component instanceof JTree &&
            component.isEnabled()) {
            MJTree tree = (MJTree)component;
            TreePath path = tree.getPathForLocation(event.getX(),
                                                       event.getY());
            // Clicks that land on no row, or that are not popup triggers, are ignored.
            if(path != null && event.isPopupTrigger()) 
            {
              
                // Right-clicking inside an existing multi-selection keeps it, so the popup applies
                // to all selected nodes. A click outside moves the selection to the clicked row.
                TreePath[] paths = tree.getSelectionPaths();
                if(paths != null) 
                {
                    boolean inPaths = false;
                    for(int i=0; i<paths.length; i++) 
                    {
                        if(paths[i].equals(path)) 
                        {
                            inPaths = true;
                            break;
                        }
                    }
                    if(!inPaths) 
                    {
                        tree.setSelectionPath(path);
                    }
                } 
                else 
                {
                    tree.setSelectionPath(path);
                }
               
        
                // Notify all popup listeners of the event.
                firePopupTriggered(tree, path, event);
            }
        }
    } //showIfPopupTrigger
    
  } //PopupListener

  public ExplorerTree getExplorerTree() { return tree; }
  
  //
  // Listens for selection changes in the tree.
  //
  private class SelectionListener implements TreeSelectionListener {
    public void valueChanged(TreeSelectionEvent event) {
      TreePath path = event.getNewLeadSelectionPath();
      event.getOldLeadSelectionPath();

      // The lead path is null when the selection is cleared. Such events are not forwarded.
      if (path != null) {
        //
        // Notify all tree selection listeners of the event.
        //
        fireSelectionChanged(tree, path);
      }
    } //valueChanged
  } //SelectionListener
} //DefaultTreePanel
