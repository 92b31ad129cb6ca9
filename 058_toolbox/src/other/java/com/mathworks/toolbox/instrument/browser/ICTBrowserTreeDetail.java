package com.mathworks.toolbox.instrument.browser;

import com.mathworks.toolbox.testmeas.browser.BrowserClient;
import com.mathworks.toolbox.testmeas.browser.BrowserConfigFileReader;
import com.mathworks.toolbox.testmeas.browser.BrowserConfigFileWriter;
import com.mathworks.toolbox.testmeas.browser.BrowserDecoration;
import com.mathworks.toolbox.testmeas.browser.BrowserTreeNode;
import com.mathworks.toolbox.testmeas.browser.TreeView;
import com.mathworks.toolbox.testmeas.util.TMStringUtil;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/*
 * This class is for the navigation panel in ICT Browser.
 */
public class ICTBrowserTreeDetail {
    private BrowserClient client = null;
	private  ICTTreeView treeView = null;
	private BrowserTreeNode rootNode = null;
	private BrowserTreeNode currentNode = null;
	private boolean showRootNode = true;
    private boolean okToHilite = true;
	private BrowserDecoration browserDecorationDP = null;
    private BrowserDecoration browserDecorationTV = null;
    private boolean okToUpdateDecorationDP = true;
    
	/**
	 * A null root is replaced by a hidden placeholder node, so the tree always has a root.
	 */
	public ICTBrowserTreeDetail(BrowserClient client, BrowserTreeNode rootNode){
		this.client = client;
        this.rootNode = rootNode;
        if(this.rootNode == null){
        		showRootNode = false;
            this.rootNode = new BrowserTreeNode("temp", null);
        }            
        treeView = new ICTTreeView(this, this.rootNode);       
        treeView.setRootVisible(showRootNode);	
    }
	
	/**
	 * Order matters. The listener and level-one nodes are in place before client.init(), and the
	 * saved settings are loaded only after it. The config key is the toolbox name with spaces
	 * removed, e.g. "Instrument Control" becomes "InstrumentControl".
	 */
	public void init(BrowserConfigFileReader fileReader){
		//Add first level nodes from the client as child to root node   
        client.addTreeViewListener(treeView);          
        treeView.addParentandChildNodes(client.getRootNode(),client.getLevelOneNodes());

		//Init the client and the client will give the info that is needed to build up the tree
		client.init();        
        
		if (fileReader != null){
            client.load(fileReader, fileReader.getToolboxNode(TMStringUtil.strrep(client.getToolboxName(), " ", "")));
		}
        //Select first node
        try{  
        		// Any failure while selecting the first node is ignored and leaves currentNode as
        		// it was.
        		currentNode = treeView.selectFirstNode();        		
    		} catch (Exception e){}
	}

	/**
	 * Settings are written to tmtool.cfg under the same space-free key that init reads. The client
	 * is set to null, so refresh must not be called after cleanup.
	 */
	public void cleanup(){
		client.removeTreeViewListener(treeView);
		//Just save at the end of execution
        BrowserConfigFileWriter fileWriter = new BrowserConfigFileWriter("tmtool.cfg");
        if (fileWriter != null) {
        	client.save(fileWriter, fileWriter.addToolboxNode(TMStringUtil.strrep(client.getToolboxName(), " ", "")));
        	fileWriter.saveToFile();
        }
        client.cleanup();
		client = null;
		treeView.cleanup();
	}	
	
	/**
     * This method will respresent the updated information 
     * on the corresponding panel
     * @param currNode node info that is going to be used during the update of the panel
     */
    public void update(BrowserTreeNode currNode){ 
        // currentNode is replaced before any other check. Selecting the same node again returns at
        // once; any other currNode must be non-null.
        BrowserTreeNode oldNode = currentNode;    
        currentNode = currNode;
        if (oldNode == currentNode){   
            return;          
        }            
        BrowserClient expnClient = currNode.getClient();    
        if ( treeView == null){
            return;
        }
        BrowserTreeNode[] selNodes = treeView.getAllNodesSelected();               
        updateDetailViewAndHelp(expnClient, currentNode, oldNode, selNodes);
        if (expnClient != null){                        
            // The menu bar is rebuilt only when the node has a client, the main frame is visible,
            // and the node reports its menu as changed.
            if (ICTBrowserDesktop.getInstance().getMainFrame().isVisible()){
                if (currNode.isMenuUpdated()){
                    ICTBrowserDesktop.getInstance().updateMenubar();
                }                
            }                            
        }        
    }

    
    /**
     * This method will respresent the updated information on the corresponding panel.
     * @param expnClient object used to retrieve the expanded browser panel
     * @param nextNode node that is updated 
     * @param prevNode node that came before the update
     */
    public void updateDetailViewAndHelp(BrowserClient expnClient, 
            BrowserTreeNode nextNode, 
            BrowserTreeNode prevNode,
            BrowserTreeNode[] selNodes){ 
        
        // A node without a client leaves the title, help and detail view untouched.
        if ( expnClient == null){
            return;
        }
                
        if ((browserDecorationDP != null) && okToUpdateDecorationDP){
            // update current node name on the decorator panel title bar
            browserDecorationDP.setText(
                    nextNode.getName().replace("&&", "&"), 
                    nextNode.getIcon());             
        }    
        
        // The previous node's client cleans up before the next panel is requested.
        if ((prevNode != null) && (prevNode.getClient() != null)){
            prevNode.getClient().cleanupNode(nextNode, prevNode, selNodes);            
        }
                
        JPanel expnPanel = expnClient.getPanel(nextNode, prevNode, selNodes);
        
        //Expand Detail view
        if (nextNode != null && ICTDetailviewPanel.getInstance() != null) {
           ICTDetailviewPanel.getInstance().updateTitle(nextNode.getName());
        }
        HelpPanel helpPanel = HelpPanel.getInstance();
        if(helpPanel != null){
        	helpPanel.displayTopic(nextNode.getHelpMapFile(), nextNode.getAnchorTag());
        }
        
        ICTDetailviewPanel detailView = ICTDetailviewPanel.getInstance();
       
        // The detail view changes only when the node reports its panel as changed. A null panel
        // hides and clears it.
        if (nextNode.isPanelUpdated()){
            if (expnPanel != null){               
                if (detailView != null) {
                    ICTBrowserDesktop.getInstance().showClient(detailView, null, false);
                    detailView.updateView(expnPanel, nextNode);
                } 
            } else {
                if (detailView != null) 
                {
                    ICTBrowserDesktop.getInstance().hideClient(detailView);
                    detailView.clearView();
                }
            }
        }         
    }

    /**
     * This method will allow to get the selected node
     * @return
     */
    public BrowserTreeNode getSelectedNode(){    
        return currentNode;
    }
    
    public void selectTreeView(boolean select){
        if (okToHilite && (browserDecorationTV != null)){
            browserDecorationTV.selectDecoration(select);
        }
    }
    
    public void refresh(){
        client.refresh();
        
    }
    
    public void collapseAll(){
        if ( treeView != null ){
            treeView.collapseAll();
        }
    }    
    
    public void expandAll(){
        if ( treeView != null ){
            treeView.expandAll();
        }
    }    
    
    public void showRootNode(boolean val){
        showRootNode = val;
        if ( treeView != null ){
            treeView.setRootVisible(showRootNode);
        }        
    }
    
    /**
     * Return the browser client
     * @return BrowserClient
     */
    public BrowserClient getBrowserClients(){
        return client;
    }
    
    /**
     * Return the browser root node
     * @return BrowserTreeNode
     */
    public BrowserTreeNode getRootNode(){
        return rootNode;
    }

    /**
     * Return treeview
     * @return TreeView
     */
    public TreeView getTreeView(){
        return treeView;
    }
    
    /**
     * Returns the treeview component
     * @return JComponent
     */
    public JComponent getTreeViewComponent(){
        // Returns a new scroll pane on each call. The tree can sit in only one parent, so a second
        // call moves it into the newest pane.
        return new JScrollPane(treeView);
    }
    
    /**
     * Returns the tree view browser decoration
     * @return BrowserDecoration
     */
    public BrowserDecoration getTreeViewBrowserDecoration() {
        return browserDecorationTV;
    }
    
}
