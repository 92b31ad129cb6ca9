package com.mathworks.toolbox.dspblks;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJTree;
import com.mathworks.mwswing.SynchronousInvokeUtility;
import com.mathworks.toolbox.dspblks.node.ControllerNode;
import com.mathworks.toolbox.dspblks.node.FixptNode;
import com.mathworks.toolbox.dspblks.node.ModelInfoNode;
import com.mathworks.toolbox.dspblks.runnable.InsertNodeIntoRunnable;
import com.mathworks.toolbox.dspblks.runnable.NodeStructureChangedRunnable;
import com.mathworks.toolbox.dspblks.runnable.RemoveNodeFromParentRunnable;
import com.mathworks.toolbox.dspblks.runnable.ScrollPathToVisibleRunnable;
import com.mathworks.toolbox.dspblks.runnable.SetSelectionPathRunnable;
import com.mathworks.toolbox.dspblks.runnable.ToFrontRunnable;
import com.mathworks.toolbox.simulink.util.simulink.Simulink;
import com.mathworks.util.QueueEvent;
import com.mathworks.util.ResLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

//
// FixptUI - Singleton UI for use with Fixed Point modelling, 
//           registers models and controllers to a tree
//           which may then be exercised.  FixptUI constructor
//           creates Swing components, creates matlab
//           listeners and registers listener methods with
//           Swing components.
//

public class FixptUI extends MJFrame implements java.awt.event.ActionListener {

  // Reference to UI Attribute Pane.  Used to render UI component.
  private FixptUIAttributePane  fAttrPane;
   
  // Tree View of Attributes' hierarchy
  MJTree              fTree;

  // Treemodel associated with this tree.
  private DefaultTreeModel      fTreeModel;
   
  // Root node for the tree.
  private DefaultMutableTreeNode fTopNode;

  private int                   fDividerLocation;

  // Split horizontally tree view and attribute pane.
  private MJSplitPane            fSplitPane;

  // Last node pressed or entered.  Stores nodes between responses.
  private FixptNode             fCurrentNode = null;

  // Push buttons for the dialog.
  private MJButton             fOKButton = new MJButton("  OK  ");
  private MJButton             fCancelButton = new MJButton("Cancel");
  private MJButton             fHelpButton = new MJButton(" Help ");
  private MJButton             fApplyButton = new MJButton(" Apply ");

  // Runnables for Swing Components called by Matlab threads 
  private InsertNodeIntoRunnable           fINIRunnable;
  private NodeStructureChangedRunnable     fNSCRunnable;
  private RemoveNodeFromParentRunnable     fRNFPRunnable;

  // Reference to MATLAB.
  private Matlab fMatlab = Simulink.getSimulinkInstance();

  // Singleton instance of this UI.
  private static FixptUI fInstance = null;

  /**
   * Lazily builds the single frame on first call; every later call returns that same instance, so
   * the tree and pane persist while the frame is hidden.
   */
  public static FixptUI getUI() {
    if (fInstance == null) {
      fInstance = new FixptUI();
    }
    return fInstance;
  }

  //
  // Constructor: assign attributes pane, create tree 
  // inside panes, configure render and listeners.
  //

  private FixptUI() {
    super("DSP Fixed-Point Attributes");

    // Create grid bag layouts to hold sub components.
    GridBagLayout gbaglft = new GridBagLayout();
    GridBagConstraints cnstlft = new GridBagConstraints();
    getContentPane().setLayout(gbaglft);


    fTree = null;


    // Create a root node and its nodes
    fTopNode = new DefaultMutableTreeNode("rootNode");
    fTreeModel = new DefaultTreeModel(fTopNode);
    

    // Create a tree that allows one selection at a time.
    fTree = new MJTree(fTreeModel);
    // The root is hidden but handles stay on, so each model node shows as a top-level entry that
    // can be expanded.
    fTree.setRootVisible(false);
    fTree.setShowsRootHandles(true);
    fTree.setCellViewerEnabled(true);
    fTree.putClientProperty("JTree.lineStyle", "Angled");
    // The listener reads one last selected component, so only one node may be selected at a time.
    fTree.getSelectionModel().setSelectionMode
            (TreeSelectionModel.SINGLE_TREE_SELECTION);

    //
    // Set renderer to override default, showing model and
    // controller icons.
    //
    fTree.setCellRenderer(new FixptNodeCellRenderer(this));

    //
    // add listener that handles selection changes of tree.
    //


    fTree.addTreeSelectionListener(new TreeSelectionListener() {
        // fCurrentNode still holds the previously selected node here and is only replaced at the
        // end. That lets updateUDDAndUI write the pane's values into the old controller before the
        // pane shows the new one.
        public void valueChanged(TreeSelectionEvent evt) {
          FixptNode node = (FixptNode) fTree.getLastSelectedPathComponent();
          // A cleared selection (from OK, Cancel or closing the window) still flushes the pane
          // into the previous controller, then greys the pane out.
          if (node == null) {
            updateUDDAndUI(fCurrentNode, (ControllerNode)null);
            fAttrPane.enableSubs(false);
          } else if (node.getNodeType().equals("Controller")) {
            try {
                  updateUDDAndUI(fCurrentNode, (ControllerNode) node);
            } catch (Exception e) {
              System.err.println(e.getMessage());
              e.printStackTrace();
            }
          } else {
            try {
                  updateUDDAndUI(fCurrentNode, (ControllerNode)null);
                  fAttrPane.enableSubs(false);
            } catch (Exception e) {
              System.err.println(e.getMessage());
              e.printStackTrace();
            }
          }
          // Updated even when node is null, so after a cleared selection there is no previous node
          // to flush.
          fCurrentNode = node;
        } // valueChanged
      });
    

    //
    // Initialize the tree pane and label.
    //
      
    GridBagLayout gbagTree = new GridBagLayout();
    MJPanel treePane = new MJPanel(gbagTree);
    GridBagConstraints cTree = new GridBagConstraints();
      
    // These constraints are reused: REMAINDER gives the label and the scroll pane a row each, and
    // only the scroll pane gets weighty, so the label keeps its height.
    cTree.fill = GridBagConstraints.BOTH;

      // add tree label.
    cTree.gridwidth = GridBagConstraints.REMAINDER;
    cTree.weightx = 1.0;
    MJLabel treeLabel = new MJLabel("DSP Fixed-Point Attributes Block Hierarchy");
      treeLabel.setHorizontalAlignment(SwingConstants.CENTER);
    gbagTree.setConstraints(treeLabel, cTree);
    treePane.add(treeLabel);

      // add tree pane.
    cTree.weighty = 1.0;
    MJScrollPane treePanel = new MJScrollPane(fTree);
    gbagTree.setConstraints(treePanel, cTree);
    treePane.add(treePanel);

    //
    // initialize the Attributes pane and Splitter
    //
      
    fAttrPane = new FixptUIAttributePane();
      
      // create split pane with tree on the left and attributes on the right.
    fSplitPane = new MJSplitPane(MJSplitPane.HORIZONTAL_SPLIT);
    fSplitPane.setLeftComponent(treePane);
    fSplitPane.setRightComponent(fAttrPane);

    //
    // Set min and preferred position and size
    //

    int treeMinWidth = 125; 
    int attrMinWidth = 500; 
    int panelHeight = 340; 

    int treePrefWidth = 250; 
    int treePrefHeight = 340; 
      
    int buttonHeight = 25;
    int buttonWidth = 75;
    // 500 + 125 = 625 wide and 10 + 25 = 35 high for the button row.
    int buttonPanelWidth = attrMinWidth + treeMinWidth;
    int buttonPanelHeight = 10 + buttonHeight;

    // 250 + 30 = 280, so the divider starts just right of the tree's preferred width.
    int splitDivLoc = treePrefWidth + 30;
    int splitMin = 500;
    // 500 + 280 + 100 = 880 preferred width for the split pane.
    int splitPref = 500 + splitDivLoc + 100;

    fAttrPane.setMinimumSize(new Dimension( attrMinWidth, panelHeight));
    treePanel.setMinimumSize(new Dimension( treeMinWidth, treePrefHeight));
    treePanel.setPreferredSize(new Dimension( treePrefWidth, treePrefHeight));
    fSplitPane.setDividerLocation(splitDivLoc);
    fSplitPane.setPreferredSize(new Dimension( splitPref, panelHeight));
    // Minimum width is 500 + 280 + 30 = 810, so the attribute pane keeps its 500 pixels beside the
    // divider.
    fSplitPane.setMinimumSize(new Dimension( splitMin+splitDivLoc+30, panelHeight));
      
      
      //
      // Place property pane around tree and attributes pane
      //
      
      cnstlft.weightx = 1.0;
      cnstlft.weighty = 1.0;
      cnstlft.fill = GridBagConstraints.BOTH;
      cnstlft.gridwidth = GridBagConstraints.REMAINDER;
      gbaglft.setConstraints(fSplitPane, cnstlft);
      getContentPane().add(fSplitPane);
      
      //
      // Place OK/Apply/Help/Cancel buttons underneath
      //
      

      // container for button panel
      MJPanel buttonContainer = new MJPanel();
      GridBagLayout gbagButton = new GridBagLayout();
      buttonContainer.setLayout(gbagButton);
      
      // filler panel left of the buttons
      cnstlft.gridx = GridBagConstraints.RELATIVE;
      cnstlft.gridy = GridBagConstraints.RELATIVE;
      cnstlft.weightx = 1.0;
      cnstlft.weighty = 0.0;
      cnstlft.fill = GridBagConstraints.BOTH;
      cnstlft.gridwidth = 1;
      MJPanel leftButtonPane = new MJPanel();
      gbagButton.setConstraints(leftButtonPane, cnstlft);
      buttonContainer.add(leftButtonPane);

      cnstlft.weightx = 0.0;
      // One row of four equal-width cells with 5 pixel gaps, in the order OK, Apply, Help, Cancel.
      GridLayout gridLayout = new GridLayout(1,4);
      MJPanel buttonPanel = new MJPanel(gridLayout);
      gridLayout.setHgap(5);
      buttonPanel.add(fOKButton);
      buttonPanel.add(fApplyButton);
      buttonPanel.add(fHelpButton);
      buttonPanel.add(fCancelButton);
      gbagButton.setConstraints(buttonPanel, cnstlft);
      buttonContainer.add(buttonPanel);
      
      Dimension buttonPanelMinSize = new Dimension(buttonWidth, buttonHeight);
      buttonContainer.setMinimumSize(new Dimension(buttonPanelWidth, buttonPanelHeight));
      buttonContainer.setPreferredSize(new Dimension(buttonPanelWidth, buttonPanelHeight));

      cnstlft.weighty = 1.0;
      cnstlft.weighty = 0.0;
      cnstlft.fill = GridBagConstraints.BOTH;
      cnstlft.insets = new Insets(0,0,0,0);
      cnstlft.gridy = GridBagConstraints.RELATIVE;
      gbaglft.setConstraints(buttonContainer, cnstlft);
      getContentPane().add(buttonContainer);
      
      //===================
      // Register Callbacks
      //===================

      //
      // Create runnables for Swing Components called by Matlab threads
      //
      try {
        // Each runnable is built once and reused: callers set its arguments and then queue it. If
        // construction throws, the field stays null.
        fINIRunnable = new InsertNodeIntoRunnable(fTreeModel);
        fNSCRunnable = new NodeStructureChangedRunnable(fTreeModel);
        fRNFPRunnable = new RemoveNodeFromParentRunnable(fTreeModel);
      } catch (java.lang.NoSuchMethodException e) {
        System.err.println("FixptUI::ctor: " + e);
      }

      // Sizes the frame from the preferred sizes set above before the attribute pane lays itself
      // out.
      pack();
      fAttrPane.updateLayout();

      //
      // Set Actions
      //

      fOKButton.setActionCommand("OK");
      fOKButton.addActionListener(this);

      fCancelButton.setActionCommand("Cancel");
      fCancelButton.addActionListener(this);

      fHelpButton.setActionCommand("Help");
      fHelpButton.addActionListener(this);

      fApplyButton.setActionCommand("Apply");
      fApplyButton.addActionListener(this);

      //
      // FixptUI::windowClosing - clears the selection and reloads
      // the UDD from the blocks.
      //
      addWindowListener(new WindowAdapter() {
          // Clearing the selection first runs valueChanged with no node. The UDD is then reloaded
          // from the blocks, so edits not yet applied are discarded, as with Cancel.
          public void windowClosing(WindowEvent evt) {
            fTree.clearSelection();
            updateUDDFromBlocks();
          }
        });
    } // FixptUI::ctor

  public void actionPerformed(ActionEvent e) {

      // Writes the pane into the current controller's UDD, then pushes the UDD to the blocks, and
      // only then clears the selection and hides.
      if (e.getActionCommand().equals("OK")) {
        updateUDDAndUI(fCurrentNode, (ControllerNode)null);
        updateBlocksFromUDD();
        fTree.clearSelection();
        setVisible(false);
      } else if (e.getActionCommand().equals("Apply")) {
        updateUDDAndUI(fCurrentNode, (ControllerNode)null);
        updateBlocksFromUDD();
      } else if (e.getActionCommand().equals("Help")) {
        Object[] args = new Object[1];
        args[0] = new String("web(dspbhelp('DSP Fixed-Point Attributes'))");
        // Requests no output values; the observer only reports a failed run.
        fMatlab.feval("eval", args, 0, new FixptUIObserver("blockHelp",
                                 (FixptNode) null));
      } else if (e.getActionCommand().equals("Cancel")) {
        // Reloads the UDD from the blocks, dropping changes made since the last Apply or OK.
        fTree.clearSelection();
        updateUDDFromBlocks();
        setVisible(false);
      }

    } // actionPerformed

  
  //=====================
  // Utility Methods
  //=====================

  //
  // FixptUI::updateBlocksFromUDD: updates blocks  
  // from UDD by calling dspFixptManager.
  //

  private void updateBlocksFromUDD() {
    Object[] args = new Object[1];
    args[0] = new String("updateBlocksFromUDD");
    fMatlab.feval("dspFixptManager", args, new FixptUIObserver("updateBlocksFromUDD",
                                (FixptNode) null));
  } // FixptUI::updateBlocksFromUDD

  
  //
  // Update the UDD from the block diagram.
  //
  final void updateUDDFromBlocks() {
    Object[] args = new Object[1];
    args[0] = new String("updateUDDFromBlocks");
    fMatlab.feval("dspFixptManager", args, 
      new FixptUIObserver("updateUDDFromBlocks",
                      (FixptNode) null));
    } // updateUDDFromBlocks

  //
  // Add a model node to the tree on the Swing thread.
  //
  public ModelInfoNode addModelInfoNode(UDDObject model) {
    ModelInfoNode newNode = new ModelInfoNode(model);
    // Index equals the current child count, so the model is appended last: with 3 models present
    // it goes in at index 3.
    fINIRunnable.setArgs(newNode, fTopNode, fTreeModel.getChildCount(fTopNode));
    // The tree model is changed through a Swing-thread event, not on the calling MATLAB thread.
    setWaitInvoke(fINIRunnable);
    return newNode;
  } // FixptUI::addModelInfoNode

  //
  // Add a controller and reference to it to model node.
  //
  public ControllerNode addControllerNode(
          UDDObject controller, FixptNode node) {
    
    ControllerNode newNode = new ControllerNode(controller);
    
    // Appended as the last child of node, which is normally a model node.
    fINIRunnable.setArgs(newNode,
               node,
               fTreeModel.getChildCount(node));
    setWaitInvoke(fINIRunnable);
    return newNode;
    
  } // FixptUI::addControllerNode

      
  /**
   * Scrolls to the controller, selects it, then raises the frame. Selecting fires valueChanged,
   * which flushes the previously shown controller and loads this one.
   */
  public void selectController(ControllerNode node) {
    
    ScrollPathToVisibleRunnable scrollPtToVis = null;
    SetSelectionPathRunnable setSelectionPath = null;
    ToFrontRunnable toFront = null;
    
    try {
      scrollPtToVis = new ScrollPathToVisibleRunnable(fTree);
      setSelectionPath = new SetSelectionPathRunnable(fTree);
      toFront = new ToFrontRunnable(this);
    } catch (java.lang.NoSuchMethodException e) {
      System.err.println("FixptUI::selectController: " + e);
    }
    
    //
    // call toFront to bring ui forward.
    // call fTree.scrollPathToVisible(path) to advance view.
    // call fTree.setSelectionPath(path) to select the path.
    // 
    
    TreePath path = new TreePath(node.getPath());
    scrollPtToVis.setArgs(path);
    setWaitInvoke(scrollPtToVis);
    setSelectionPath.setArgs(path);
    setWaitInvoke(setSelectionPath);
    setWaitInvoke(toFront);
    fCurrentNode = node;
  } // FixptUI::selectController
  
  //
  // Remove a model node from the tree on the Swing thread.
  //
  public void removeModelInfoNode(ModelInfoNode node) {
    fRNFPRunnable.setArgs(node);
    setWaitInvoke(fRNFPRunnable);
  } // FixptUI::removeModelInfoNode

  //
  // Notify the tree model that the structure below a ModelInfoNode changed.
  //
  public void updateStructure(ModelInfoNode node) {
   fNSCRunnable.setArgs(node);
   setWaitInvoke(fNSCRunnable);
  } // FixptUI::updateStructure


  /**
   * Needs a current node. A model node opens the model by its Name; a controller opens its parent
   * system.
   */
  public void openCurrentSubsystem() {
    // show the special-case dialog instead, if the attribute pane asks for it.
    if (checkSpecialCase()) return;

    // Open current subsystem by calling matlab open_system.
    Object[] args = new Object[1];
    UDDObject fixptNodeUDD = (UDDObject) fCurrentNode.getUserObject();
    if (fCurrentNode.getNodeType().equals("ModelInfo")) {
      args[0] = new String(fixptNodeUDD.getPropertyValue("Name").toString());
    } else {
      String tmpPath = fixptNodeUDD.getPropertyValue("Path").toString();
      // get parent path (up to last '/').
      int lastSlash = tmpPath.lastIndexOf("/");
      // Cuts at the last '/': "m/sub/ctrl" becomes "m/sub". A path with no '/' gives index -1 and
      // substring throws StringIndexOutOfBoundsException.
      args[0] = new String(tmpPath.substring(0, lastSlash));
    }

    fMatlab.feval("open_system", args, new FixptUIObserver("OpenSubsystem",
               (FixptNode) null)
       ); 

  } // FixptUI::openCurrentSubsystem

  //
  // FixptUI::updateUIFromNode: update UI components 
  // by notifying the attribute pane
  //
  private void updateUIFromNode (ControllerNode node)  {

    // get values from node and update attributes pane
    UDDObject tmpUDD = (UDDObject) node.getUserObject();
    // The pane gets the controller's Attributes object and the parent path derived as in
    // openCurrentSubsystem.
    UDDObject tmpAttrUDD = (UDDObject)tmpUDD.getPropertyValue("Attributes");

    String tmpPath = tmpUDD.getPropertyValue("Path").toString();
    int lastSlash = tmpPath.lastIndexOf("/");
    fAttrPane.updateValues(tmpAttrUDD, tmpPath.substring(0, lastSlash));

  }  // FixptUI::updateUIFromNode  

  //
  // FixptUI::updateUDDAndUI: write the pane's values into the
  // previous controller's UDD, then update the UI for newNode
  //
  private void updateUDDAndUI(FixptNode node, ControllerNode newNode) {

    // If the node is a controller, update its UDD attributes and propagate.
    // Otherwise, get the UI components' values from the new controller.

    if ((node != null) && 
      (!node.getNodeType().equals("ModelInfo"))) {

      // update UDD.  Persist in UDD until manager accesses it.
      ControllerNode ctrlNode = (ControllerNode) node;
      fAttrPane.updateUDDFromNode(ctrlNode);

      // propagate changes; the observer then updates the UI from newNode.
      Object[] args = new Object[2];
      args[0] = new String("propagateAttributesChange");
      UDDObject fixptNodeUDD = (UDDObject) node.getUserObject();
      // Passes the Path property object itself, not its string form.
      args[1] = fixptNodeUDD.getPropertyValue("Path");
      fMatlab.feval("dspFixptManager", args, new FixptUIObserver("PropagateAttributesChange",
                                             newNode));
    } else if (newNode != null) {
      // update UI from node
      updateUIFromNode (newNode);
    }

  } // FixptUI::updateUDDAndUI  

  /**
   * Wraps the runnable in a queue event and hands it to SynchronousInvokeUtility, so it runs on
   * the Swing thread.
   */
  private FixptUIUpdateStructureEvent setWaitInvoke(Runnable runner) {
    final Thread preInvocationThread = Thread.currentThread();
    final FixptUIUpdateStructureEvent event = new FixptUIUpdateStructureEvent(this, runner);
    if (event == null) {
      return event;
    }
    SynchronousInvokeUtility.queueSynchronousEvent(
      new SynchronousInvokeUtility.SynchronousEvent() {
          public void executeOnSwingThread() {
            event.dispatch();
          }
        }
      );
    return event;
  }

  static class FixptUIUpdateStructureEvent extends QueueEvent {
    
    Runnable mRunner;
    boolean   mDone;
    private final FixptUI fUI;

    FixptUIUpdateStructureEvent(final FixptUI ui, final Runnable runner) {
      super();
      fUI = ui;
      mRunner = runner;
      mDone = false;
    }

    /**
     * Exceptions from the runnable are printed, not rethrown, and mDone is set even when the
     * runnable fails.
     */
    public void dispatch() {
      try {
        mRunner.run();
      } catch (Exception ex) {
        System.err.println(ex.getMessage());
        ex.printStackTrace();
      } finally {
        mDone = true;
      }
    }

    public boolean isDone() {
      return mDone;
    }
  }

  //
  // Inner class FixptUIObserver
  // implements an observer for the feval interface.

  private class FixptUIObserver implements CompletionObserver {
    String fAction = null;
    FixptNode fNode = null;
    boolean fDone = false;
    int callNum = 0;

    public FixptUIObserver(final String action, final FixptNode node) {
      fAction = action;
      fNode = node;
    }

    /**
     * A non-zero execution status only logs a message; no UI update follows.
     */
    public void completed(int executionId, final Object result){
      fDone = true;
      callNum++;

      if (Matlab.getExecutionStatus(executionId) != 0) {
        System.err.println("Execution of dspFixptManager::" + fAction + " failed.");
        return;
      }
      
      // Action names are compared ignoring case. Only these two actions, and only with a node,
      // refresh the pane.
      if ((fAction.equalsIgnoreCase("updateAttributesFromBlock") ||
           fAction.equalsIgnoreCase("PropagateAttributesChange")) &&
          (fNode != null)) {
        updateUIFromNode((ControllerNode) fNode);
      } 

    } // completed

    boolean isDone() {
      return fDone;
    }

  } // FixptUIObserver inner class

  //
  // FixptNodeCellRenderer - inner class serves as cell renderer
  // for the tree of nodes, setting an icon for model nodes
  // and for controller nodes.
  //

  private static class FixptNodeCellRenderer extends DefaultTreeCellRenderer {
    ImageIcon   mModelIcon;
    ImageIcon   mControllerIcon;
    private final FixptUI fUI;
       
    public FixptNodeCellRenderer(final FixptUI ui) {
      super();

      fUI = ui;
      // set icon for model and controller nodes.
      ResLoader resLoader = new ResLoader(this);
      try {
        // If the image cannot be loaded, the icon stays null and model nodes are drawn without
        // one.
        mModelIcon= new ImageIcon(resLoader.loadImage("resources/simulinkicon.gif"));
      } catch (NullPointerException ex) {
        mModelIcon = null;
      }
      // Controller nodes are always drawn with no icon.
      mControllerIcon= null;
      

    }
    public Component getTreeCellRendererComponent
    (JTree tree,  Object value, 
     boolean sel, boolean expanded, 
     boolean leaf, int row, boolean hasFocus) {
          
          super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
          
          DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;

          // Compares the exact class name, so only ModelInfoNode itself gets the model icon; any
          // other class, subclasses included, gets the controller icon.
          if (node.getClass().getName().equals("com.mathworks.toolbox.dspblks.node.ModelInfoNode")) {
            setIcon(mModelIcon);
          } else {
            setIcon(mControllerIcon);
          } // if ModelNode

          return this;
          
    } // getTreeCellRendererComponent
  } // FixptNodeCellRenderer inner class

  public void showUI() {
    if (!isVisible()) {
      setVisible(true);
    }
  }

  public void hideUI() {
    if (isVisible()) {
      setVisible(false);
    }
  }

  /**
   * Pushes the UDD to the blocks as it stands. Unlike the Apply button, it does not first write
   * the pane's values into the UDD.
   */
  public void apply() {
    updateBlocksFromUDD();
  }
  
  public DefaultTreeModel getTreeModel() {
    return fTreeModel;
  }
  
  public MJTree getTree() {
    return fTree;
  }

  public FixptUIAttributePane getAttributePane() {
    return fAttrPane;
  }

  public FixptNode getCurrentNode() {
    return fCurrentNode;
  }

  public void printCurrentNode() {

    // Prints nothing when no node is current. Source lines appear only when the property is
    // non-null.
    if (fCurrentNode == null) return;
    System.out.println ("Node type: " + fCurrentNode.getNodeType());
    if (fCurrentNode.getNodeType().equals("ModelInfo")) {
      UDDObject nodeUDD = (UDDObject) fCurrentNode.getUserObject();
      System.out.println ("Path: " + nodeUDD.getPropertyValue("Name"));
    }  else if (fCurrentNode.getNodeType().equals("Controller")) {
      UDDObject nodeUDD = (UDDObject) fCurrentNode.getUserObject();
      System.out.println ("Path: " + nodeUDD.getPropertyValue("Path"));

      UDDObject attrUDD = (UDDObject) nodeUDD.getPropertyValue("Attributes");
      String tmpStr;
      //
      // Output
      //
      System.out.println("Output:");
      System.out.println("  Mode: " + attrUDD.getPropertyValue("OutputMode").toString());
      tmpStr = (String)attrUDD.getPropertyValue("OutputSource");
      if (tmpStr != null) {
        System.out.println("  Source: " + tmpStr);
      }
      System.out.println("  WL: " + attrUDD.getPropertyValue("OutputWordLength").toString());
      System.out.println("  FL: " + attrUDD.getPropertyValue("OutputFracLength").toString());

      //
      // Accum
      //
      System.out.println("Accum:");
      System.out.println("  Mode: " + attrUDD.getPropertyValue("AccumMode").toString());
      tmpStr = (String)attrUDD.getPropertyValue("AccumSource");
      if (tmpStr != null) {
        System.out.println("  Source: " + tmpStr);
      }
      System.out.println("  WL: " + attrUDD.getPropertyValue("AccumWordLength").toString());
      System.out.println("  FL: " + attrUDD.getPropertyValue("AccumFracLength").toString());

      //
      // Prod Output
      //
      System.out.println("ProdOutput:");
      System.out.println("  Mode: " + attrUDD.getPropertyValue("ProdOutputMode").toString());
      tmpStr = (String)attrUDD.getPropertyValue("ProdOutputSource");
      if (tmpStr != null) {
        System.out.println("  Source: " + tmpStr);
      }
      System.out.println("  WL: " + attrUDD.getPropertyValue("ProdOutputWordLength").toString());
      System.out.println("  FL: " + attrUDD.getPropertyValue("ProdOutputFracLength").toString());

      //
      // Memory
      //
      System.out.println("Memory:");
      System.out.println("  Mode: " + attrUDD.getPropertyValue("MemoryMode").toString());
      tmpStr = (String)attrUDD.getPropertyValue("MemorySource");
      if (tmpStr != null) {
        System.out.println("  Source: " + tmpStr);
      }
      System.out.println("  WL: " + attrUDD.getPropertyValue("MemoryWordLength").toString());
      System.out.println("  FL: " + attrUDD.getPropertyValue("MemoryFracLength").toString());

      //
      // Misc
      //
      System.out.println("Misc:");
      System.out.println("  Mode: " + attrUDD.getPropertyValue("BoundaryMode").toString());
      tmpStr = (String)attrUDD.getPropertyValue("BoundarySource");
      if (tmpStr != null) {
        System.out.println("  Source: " + tmpStr);
      }

      System.out.println("  Rounding Mode: " + attrUDD.getPropertyValue("RoundingMode").toString());
      System.out.println("  Overflow Mode: " + attrUDD.getPropertyValue("OverflowMode").toString());

    } // Controller

  } // printCurrentNode


  // 
  // checkSpecialCase
  // if the attribute pane reports the special case and the
  // image can be loaded, show a dialog with the image
  // and return true.
  // 
  private boolean checkSpecialCase() {
    
    // When the image cannot be loaded this returns false, and openCurrentSubsystem goes on to open
    // the subsystem as usual.
    if (fAttrPane.checkSpecialCase()) {
      MJDialog cuteDialog;
      Object resonseChosen = null;
      ResLoader resLoader = new ResLoader(this);
      
      ImageIcon cuteIcon;
      
      try {
        cuteIcon= new ImageIcon(resLoader.loadImage("resources/dspFPAIcn.gif"));
      } catch (NullPointerException ex) {
        cuteIcon = null;
      }
      if (cuteIcon == null) return false;
      
      // Built with only an owner and a title, so the dialog is not modal and setVisible returns at
      // once.
      cuteDialog = new MJDialog(this, "What a cute baby!");
      cuteDialog.setDefaultCloseOperation(MJDialog.DISPOSE_ON_CLOSE);

      MJLabel cuteLabel = new MJLabel(cuteIcon);

      cuteDialog.getContentPane().add(cuteLabel, BorderLayout.CENTER);
      // Fixed size of 675 by 400, centred over this frame.
      cuteDialog.setSize(new Dimension(675,400));
      cuteDialog.setLocationRelativeTo(this);
      cuteDialog.setVisible(true);
      return true;
    }
    return false;
  } // checkSpecialCase
} // FixptUI
