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

/**
 * <p>
 * Pairs a browser client with its treeview and keeps the detailview
 * and help in step with the treeview selection.
 */
public class ICTBrowserTreeDetail {

	// Private attributes
	/** the client associated with this tree */
    private BrowserClient client = null;
	/** the treeview owned this browsertreedetail */
    private ICTTreeView treeView = null; 
	/** the root of this client visible in the browser */
    private BrowserTreeNode rootNode = null;	
	/** the current (selected) node in the treeview */
    private BrowserTreeNode currentNode = null;

	/** if the root node should be shown */
    private boolean showRootNode = true;
	/** if okay to highlight the toolbox node in the treeview */
    private boolean okToHilite = true;

	/** color decoration for the detailview panel */
    private BrowserDecoration browserDecorationDP = null;
	/** color decoration for the browser treeview */
    private BrowserDecoration browserDecorationTV = null;

	/** if okay to update the color decoration of the detailview panel */
    private boolean okToUpdateDecorationDP = true;
	
	/**
	 * Constructor
	 *
	 * @param aClient the client being created
	 * @param aRootNode the root node of the tree for this client
	 */
	public ICTBrowserTreeDetail(BrowserClient aClient, BrowserTreeNode aRootNode) {
		super();		
		
		client = aClient;	
		rootNode = aRootNode;

		// A null root is replaced by a hidden placeholder so the tree always has a root node.
		if ( rootNode == null ) {
			showRootNode = false;
			rootNode = new BrowserTreeNode("temp",null);
		}

		treeView = new ICTTreeView(this,rootNode);		
		treeView.setRootVisible(showRootNode);	

	}

	/**
	 * Initialize the browser tree.
	 */
	public void init(BrowserConfigFileReader configFileReader) {

		// the treeview listens to the client
		client.addTreeViewListener(treeView);
		// tell the treeview to add the root nodes
		treeView.addParentandChildNodes(client.getRootNode(),client.getLevelOneNodes());
		// ask the client to do its own initialization
		client.init();
		// let the client load its saved settings
		if ( configFileReader != null ) {
			// The config section key is the toolbox name with spaces removed, e.g. "Instrument
			// Control" becomes "InstrumentControl". cleanup saves under the same key.
			client.load(configFileReader,configFileReader.getToolboxNode(
				         TMStringUtil.strrep(client.getToolboxName()," ","")));
		}
		// select the first node
		try {
			// Any failure leaves currentNode null, so the first update always proceeds.
			currentNode = treeView.selectFirstNode();
		}
		catch (Exception javaErr) {}
	}

	/**
	 * Clean up the browser tree.
	 */
	public void cleanup() {
		
		// After cleanup, client and treeView are null. refresh, collapseAll and expandAll then
		// throw, and showRootNode only stores the flag.
		client.removeTreeViewListener(treeView);

		// save the client's settings to the config file
		BrowserConfigFileWriter configFileWriter = new BrowserConfigFileWriter("tmtool.cfg");
		if ( configFileWriter != null ) {
			client.save(configFileWriter,configFileWriter.addToolboxNode((
			            TMStringUtil.strrep(client.getToolboxName()," ",""))));
			configFileWriter.saveToFile();
		}
		client.cleanup();
		client = null;
		treeView.cleanup();
		treeView = null;
	}

	/**
	 * Update the detailview with the node currently selected in the treeview.
	 *
	 * @param aNode the current (selected) node in the treeview
	 */
	public void update(BrowserTreeNode aNode) {

		// do nothing if the selected treeview node and current node are the same
		if ( currentNode == aNode ) {
			return;
		}

		// Kept so the previous node's client can clean up its panel.
		BrowserTreeNode lastNode = currentNode;

		// update the current selected node
		currentNode = aNode;

		// get the client that knows how to handle it
		BrowserClient aClient = currentNode.getClient();
	
		// find out all the nodes selected in the 
		// treeview from our client if we have multi-selected
		BrowserTreeNode[] allCurrentNodes = treeView.getAllNodesSelected();

		// update the detailview and help text with the new selection
		updateDetailViewAndHelp(aClient,currentNode,lastNode,allCurrentNodes);
		
		// update the menusbar
		if ( aClient != null ) {
			// do not force the creation of the menusbar if the
			// desktop is not visible or if the node menus did not change
			if ( !(ICTBrowserDesktop.getInstance().getMainFrame().isVisible()) ) {
				return;
			}
			if (!(aNode.isMenuUpdated())) {
				return;
			}
			ICTBrowserDesktop.getInstance().updateMenubar();
		}
	}

	/**
	 * Update the detailview with the node currently selected in the treeview.
	 *
	 * @param aClient client where this node belongs
	 * @param node the current (selected) node in the treeview
	 * @param lastNode the last (selected) node in the treeview
	 * @param allCurrentNodes all the nodes currently selected in the treeview
	 */
	private void updateDetailViewAndHelp(BrowserClient aClient, 
		  BrowserTreeNode node, BrowserTreeNode lastNode, BrowserTreeNode[] allCurrentNodes) {

		// Without a client, the detail view and help are left as they were, but currentNode has
		// already moved to the new node.
		if ( aClient == null ) {
			return;
		}

		// update the color decoration on the detailview
		if ( ( browserDecorationDP != null ) && okToUpdateDecorationDP ) {
			// Doubled ampersands become single, e.g. "A&&B" shows as "A&B".
			browserDecorationDP.setText(node.getName().replace("&&","&"),node.getIcon());
		}

		// handle the view panels at the client level
		// for it to be able to delete/create what ever it needs GUI wise
		if ( (lastNode != null) && (lastNode.getClient() != null) ) {
			// let the last node's client clean it up
			lastNode.getClient().cleanupNode(node, lastNode, allCurrentNodes);
		}
		JPanel aPanel = aClient.getPanel(node, lastNode, allCurrentNodes);

		// update the title and the help topic
		if ( (node != null) && (ICTDetailviewPanel.getInstance() != null) ) {
			ICTDetailviewPanel.getInstance().updateTitle(node.getName());
		}
		HelpPanel helpPanel = HelpPanel.getInstance();
		if ( helpPanel != null ) {
			helpPanel.displayTopic(node.getHelpMapFile(),node.getAnchorTag());
		}
		
		// update detail panel with the proper panel for the selected node
		// and display it only if the node requires it

		ICTDetailviewPanel detailPanel = ICTDetailviewPanel.getInstance();
		// The detail view changes only when the node asks for it. A null panel hides the detail
		// client and clears its view.
		if ( node.isPanelUpdated() ) { 
			if ( aPanel != null ) {
				ICTBrowserDesktop.getInstance().showClient(detailPanel,null,false);
				detailPanel.updateView(aPanel, node);
			}
			else {
				ICTBrowserDesktop.getInstance().hideClient(detailPanel);
				detailPanel.clearView();
			}
		}

			
	}

	/**
	 * Get the node currently selected in the treeview.
	 */
	public BrowserTreeNode getSelectedNode() {
		return currentNode;
	}

	/**
	 * Update the color decoration of the selected node in the treeview.
	 */
	public void selectTreeView(boolean selectIt) {
		// Highlighting needs both the flag and a treeview decoration.
		if ( okToHilite && ( browserDecorationTV != null ) ) {
			browserDecorationTV.selectDecoration(selectIt);
		}
	}

	/**
	 * Refresh the treeview for the current toolbox client.
	 */
	public void refresh (){
		client.refresh();
	}

	/**
	 * Collapse all nodes in the treeview.
	 */
	public void collapseAll() {
		treeView.collapseAll();
	}

	/**
	 * Expand all nodes in the treeview.
	 */
	public void expandAll() {
		treeView.expandAll();
	}

	/**
	 * Show/hide the toolbox root node in the treeview.
	 *
	 * @param showRootNode if the root node is visible
	 */
	public void showRootNode(boolean showRootNode) {
		this.showRootNode = showRootNode;
		if ( treeView != null ) {
			treeView.setRootVisible(this.showRootNode);
		}
	}

	/**
	 * Get the client used in this Browser Tree Detail.
	 * 
	 * @return the Browser Tree client
	 */
	public BrowserClient getBrowserClients() {
		return client;
	}

	/**
	 * Get the root node used in this client for this Browser Tree Detail.
	 * 
	 * @return the root node
	 */
	public BrowserTreeNode getRootNode() {
		return rootNode;
	}

	/**
	 * Get the treeview for this client for this Browser Tree Detail.
	 * 
	 * @return the treeview
	 */
	public TreeView getTreeView() {
		return treeView;
	}

	/**
	 * Get a scroll pane component containing the treeview for this client 
	 * for this Browser Tree Detail.
	 * 
	 * @return the treeview scroll pane component
	 */
	public JComponent getTreeViewComponent() {
		// Returns a new scroll pane on each call.
		return new JScrollPane(treeView);
	}

	/**
	 * Get the treeview color decoration for this client for this Browser Tree Detail.
	 * 
	 * @return the treeview color decoration component
	 */
	public BrowserDecoration getTreeViewBrowserDecoration() {
		return browserDecorationTV;
	}
}
