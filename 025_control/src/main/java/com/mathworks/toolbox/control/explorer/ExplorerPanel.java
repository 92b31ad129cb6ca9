package com.mathworks.toolbox.control.explorer;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSplitPane;

import java.awt.BorderLayout;

import javax.swing.JComponent;

/**
 * This class creates a panel that acts as a viewer to navigate the Explorer. It 
 * provides access to the DefaultTreePanel and DefaultDialogPanel.
 *
 * @see DefaultTreePanel
 * @see DefaultDialogPanel
 * @see javax.swing.JPanel
 */
public class ExplorerPanel extends MJPanel implements TreePanelInterface, DialogPanelInterface, StatusAreaInterface {

    /**
     * This is the horizontal split pane that holds the two components.
     */
	private MJSplitPane hSplit;
        
    /**
     * This is the vertical split pane that holds the status area.
     */
	private MJSplitPane vSplit;
        
    /**
     * This is the DefaultTreePanel.
     *
     * @see DefaultTreePanel
     */
    private DefaultTreePanel selector;
    
    /**
     * This is the DefaultDialogPanel.
     *
     * @see DefaultDialogPanel
     */
    private DefaultDialogPanel displayer;
    
    /**
     * This is the StatusArea to include in the status area.
     */
    private StatusArea statusArea;
        
    /**
     * The last location of the vertical split pane.
     */
    private int vSplitLocation = 450;
	
    /**
     * Creates the panel with the given root node in its tree.
     * 
     * @param rootNode The root node of the explorer.
     */
    public ExplorerPanel(ExplorerTreeNode rootNode) {
        // With BorderLayout, the vertical split in CENTER fills the whole panel.
        super(new BorderLayout());
        setFocusable(false);
        
        createWidgets(rootNode);
    }

    /**
     * This constructor also let's you set if the status area is initially shown.
     *
     * @param showStatusArea Show the status area initially?
     */
    public ExplorerPanel(ExplorerTreeNode rootNode, boolean showStatusArea) {
        // The delegated constructor builds vSplit first. setStatusArea depends on vSplit existing.
        this(rootNode);
        setStatusArea(showStatusArea);
    }
	
	/**
	* Creates the widgets for this Explorer.
	*/
	private void createWidgets(ExplorerTreeNode rootNode) {
            selector = new DefaultTreePanel(rootNode);
            displayer = new DefaultDialogPanel();
            
            // Add displayer as a selection listener of the selector's tree
            selector.getTree().addTreeSelectionListener(displayer);
            
            statusArea = new StatusArea();
            
            // Setup the horizontal split pane.            
            hSplit = new MJSplitPane(MJSplitPane.HORIZONTAL_SPLIT, true, selector, displayer);
            // The horizontal split starts with 180 pixels for the tree. Its resize weight of 0.25
            // gives the tree a quarter of any extra width. For example, 100 extra pixels go 25 to
            // the tree and 75 to the dialog area.
            hSplit.setDividerSize(6);
            hSplit.setDividerLocation(180);
            hSplit.setResizeWeight(0.25);
            
            // Setup the vertical split pane.
            vSplit = new MJSplitPane(MJSplitPane.VERTICAL_SPLIT, true, hSplit, statusArea);
            vSplit.setDividerSize(6);
            // The vertical split starts at 450. Its resize weight of 0.9 gives the upper part 90
            // percent of any extra height.
            vSplit.setDividerLocation(vSplitLocation);
            vSplit.setResizeWeight(0.9);
            
            add(vSplit, BorderLayout.CENTER);
	}
        
        /*
         * Updates the visibility of the status area.
         */
        public void setStatusArea(boolean flag){
            if (flag) {
                // The status area is put back as the bottom component, and the divider is restored
                // to the last saved position.
                vSplit.setBottomComponent(statusArea);
                vSplit.setDividerLocation(vSplitLocation);
                vSplit.setDividerSize(6);
            } else {
                // The divider position must be saved before the status area is removed, so that
                // showing it again restores the same height. A divider size of 0 hides the divider
                // while the status area is gone.
                vSplitLocation = vSplit.getDividerLocation();
                vSplit.remove(statusArea);
                vSplit.setDividerSize(0);
            }
        }
        
        public StatusArea getStatusArea(){
            return statusArea;
        }
        
    public MJSplitPane getHorizontalSplit(){
            return hSplit;
    }
        
    public MJSplitPane getVerticalSplit(){
            return vSplit;
    }
	
    public DefaultTreePanel getSelector(){
        return selector;
    }
	
    public DefaultDialogPanel getDisplayer(){
        return displayer;
    }
    
    /*
     * Post text to the status area.
     */
    public void postText(String html){
    	statusArea.postText(html);
    }
    
    /*
     * Remove text from the status area.
     */
    public void clearText(){
    	statusArea.clearText();
    }
    
    /*
     * Select an item in the tree.
     */
    public void setSelected(ExplorerTreeNode item){
    	selector.setSelected(item);
    }
    
    public ExplorerTreeNode getSelected(){
        return selector.getSelected();
    }
    
    public void setRoot(ExplorerTreeNode item){
        selector.setRoot(item);
    }
    
    public ExplorerTreeNode getRoot(){
        return selector.getRoot();
    }
    
    public void expandNode(ExplorerTreeNode node){
        selector.expandNode(node);
    }
    
    public void collapseNode(ExplorerTreeNode node){
        selector.collapseNode(node);
    }
      
    /**
     * This method takes a dialog to set to the explorer dialog area.
     * @param dialog The dialog to set.
     */
    public void setDialog(JComponent dialog){
        displayer.setDialog(dialog);
    }
    
}
