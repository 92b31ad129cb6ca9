/*
 * Runs the Network/Data Manager frame, which keeps the names of networks and six kinds of data in
 * seven list boxes and sends each change to NNTGUI.postEvent as a named event. Button and list
 * events come through actionPerformed and itemStateChanged, are sent to private handlers, and end
 * by calling updateButtonEnables. Handlers open or reuse NNNetworkWindow and NNDataWindow
 * instances, which are tracked by name in two vectors. Before any name is added it is removed from
 * every list, so each name appears in at most one list. Code that walks the lists depends on the
 * order of the shared lists vector, where index 3 is the network list.
 */
package com.mathworks.toolbox.nnet;

class NNManager extends com.mathworks.mwt.MWFrame implements java.awt.event.WindowListener,
                                                             java.awt.event.ActionListener,
                                                             java.awt.event.ItemListener
{
	private static final int WINDOW_WIDTH = 440;
	private static final int WINDOW_HEIGHT = 440;
	private static final int SPACING = 6;

	/**
	 * Set to the most recently constructed manager.
	 */
	protected static NNManager instance;
	/**
	 * Content panel that also serves as the window-registry owner; launch registers it and
	 * closeWarning unregisters it.
	 */
	protected WindowPanel windowPanel;

	protected com.mathworks.mwt.MWListbox inputList;
	protected com.mathworks.mwt.MWListbox targetList;
	protected com.mathworks.mwt.MWListbox inputDelayList;
	protected com.mathworks.mwt.MWListbox networkList;
	protected com.mathworks.mwt.MWListbox outputList;
	protected com.mathworks.mwt.MWListbox errorList;
	protected com.mathworks.mwt.MWListbox layerDelayList;
	/**
	 * The seven list boxes in the order the constructor adds them: inputs 0, targets 1, input
	 * delays 2, networks 3, outputs 4, errors 5, layer delays 6. Loops in delete,
	 * selectNearestItem, openNetwork, view and updateButtonEnables use these indexes and the bound
	 * 7.
	 */
	protected java.util.Vector lists;

	private com.mathworks.mwt.MWButton helpButton;
	private com.mathworks.mwt.MWButton newNetworkButton;
	private com.mathworks.mwt.MWButton newDataButton;
	private com.mathworks.mwt.MWButton importButton;
	private com.mathworks.mwt.MWButton exportButton;
	private com.mathworks.mwt.MWButton deleteButton;
	private com.mathworks.mwt.MWButton viewButton;
	private com.mathworks.mwt.MWButton initializeButton;
	private com.mathworks.mwt.MWButton simulateButton;
	private com.mathworks.mwt.MWButton trainButton;
	private com.mathworks.mwt.MWButton adaptButton;

	/**
	 * Open network windows, added and removed through addNetworkWindow and removeNetworkWindow and
	 * searched by name in getNetworkWindow.
	 */
	private final java.util.Vector networkWindows = new java.util.Vector();
	/**
	 * Open data windows, handled the same way as networkWindows through addDataWindow,
	 * removeDataWindow and getDataWindow.
	 */
	private final java.util.Vector dataWindows = new java.util.Vector();

	/**
	 * Static and only created at the end of the constructor, so updateNetworkWindows checks for
	 * null before using it.
	 */
	private static NNNewNetworkDialog newNetworkDialog = null;
	private static NNNewDataDialog newDataDialog = null;

	/**
	 * Shared by all managers because it is static; launched by the Help button and hidden by
	 * hideAllWindows.
	 */
	private static NNMessageWindow managerHelpWindow =
		new NNMessageWindow("Network/Data Manager Help",
			" \n" +
			"  To get started on a new problem do the following:\n" +
			"  \n" +
			"  1. Create new Input and Target data with [NEW DATA] or import data\n" +
			"      from the workspace or a file with [IMPORT].\n" +
			"  2. Create a new Network with [NEW NETWORK] or import a network\n" +
			"      from the workspace or a file with [IMPORT].\n" +
			"  3. Select the network in the Network list and click [TRAIN...] to open\n" +
			"      the network's window to the training tab.\n" +
			"  4. You can use the network's window to train the network, simulate it, or\n" +
			"      perform other tasks such as initialization or editing weights.\n" +
			"  \n" +
			"  Here are descriptions of each button:\n" +
			"  \n" +
			"  [HELP] - Opens this window.\n" +
			"  [NEW DATA...] - Allows you to type in data.\n" +
			"  [NEW NETWORK...] - Allows you to create a new network.\n" +
			"  [IMPORT] - Imports data and networks from the workspace or a file.\n" +
			"  [EXPORT] - Exports data and networks to the workspace or a file.\n" +
			"  [VIEW] - Opens the selected data or network for viewing and editing.\n" +
			"  [DELETE] - Removes the selected data or network.\n" +
			"  [INITIALIZE] - Opens the selected network for initialization.\n" +
			"  [TRAIN] - Opens the selected network for training.\n" +
			"  [ADAPT] - Opens the selected network for adaptive training.\n" +
			"  \n" +
			"  Here are descriptions of each list:\n" +
			"  \n" +
			"  Networks - List of networks.\n" +
			"  Inputs - Data to present to a network.\n" +
			"  Targets - Data defining the desired network outputs.\n" +
			"  Outputs - Response of a nework to its inputs.\n" +
			"  Errors - Difference between targets and outputs.\n" +
			"  Input Delays - Input delay states for networks with input delays.\n" +
			"  Layer Delays - Layer delay states for networks with layer delays.\n" +
			"  \n" +
			"  See the Neural Network Toolbox user's guide for more information.");

	/**
	 * Help text for creating data; launchNewDataHelpWindow opens it and hideAllWindows hides it.
	 */
	private static NNMessageWindow newDataHelpWindow =
		new NNMessageWindow("Create New Data Help",
			"  \n" +
			"  There are six kinds of data.  Most of the time you will only\n" +
			"  need to create Inputs and Targets to train a network.\n" +
			"  \n" +
			"  Inputs - Data to be presented to a network.\n" +
			"  Targets - Data defining the desired network outputs.\n" +
			"  Outputs - Response of a nework to its inputs.\n" +
			"  Errors - Difference between targets and outputs.\n" +
			"  Input Delays - Input delay states for networks with input delays.\n" +
			"  Layer Delays - Layer delay states for networks with layer delays.\n" +
			"  \n" +
			"  To define a set of four two-element vectors use a matrix with four\n" +
			"  columns and two rows.  Here is an example:\n" +
			"  \n" +
			"  [0 1 4 2; -1 2 -1 0]\n" +
			"  \n" +
			"  For some networks, data needs to be arranged in a sequence.  The\n" +
			"  following example shows how to represent a three time step sequence\n" +
			"  of two-element vectors using a cell array.\n" +
			"  \n" +
			"  {[-1;1] [0;2] [0.5;-3]}\n" +
			"  \n" +
			"  See the Neural Network Toolbox user's guide for more information.");
    
    public NNManager()
    {
    	// Stored before any widget is built, so the static reference is set even while
    	// construction is still running.
    	instance = this;

		setTitle("Network/Data Manager");
		setResizable(false);
		
		java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
		// Centers the fixed 440 by 440 window on the screen; on a 1280 by 1024 screen this gives x
		// = 420 and y = 292.
		setBounds((screenSize.width-WINDOW_WIDTH)/2,(screenSize.height-WINDOW_HEIGHT)/2,WINDOW_WIDTH,WINDOW_HEIGHT);

    	setLayout(new java.awt.BorderLayout());
    		windowPanel = new WindowPanel(this,new java.awt.BorderLayout());
    		add(windowPanel,"Center");

				// Three equal columns: inputs, targets and input delays on the left, networks in
				// the middle, outputs, errors and layer delays on the right.
				com.mathworks.mwt.MWPanel listsPanel = new com.mathworks.mwt.MWPanel(new java.awt.GridLayout(1,3,2,2));
				windowPanel.add(listsPanel,"Center");
    	
					com.mathworks.mwt.MWPanel inputColumn = new com.mathworks.mwt.MWPanel(new java.awt.GridLayout(3,1,2,2));
					listsPanel.add(inputColumn);
					
    	  		com.mathworks.mwt.MWPanel inputPanel = new com.mathworks.mwt.MWPanel(new java.awt.BorderLayout());
    	  		inputColumn.add(inputPanel);

    	  		com.mathworks.mwt.MWPanel targetPanel = new com.mathworks.mwt.MWPanel(new java.awt.BorderLayout());
    	  		inputColumn.add(targetPanel);
    	
    	  		com.mathworks.mwt.MWPanel inputDelayPanel = new com.mathworks.mwt.MWPanel(new java.awt.BorderLayout());
    	  		inputColumn.add(inputDelayPanel);

    	  	com.mathworks.mwt.MWPanel networkPanel = new com.mathworks.mwt.MWPanel(new java.awt.BorderLayout());
    	  	listsPanel.add(networkPanel);

    	  	com.mathworks.mwt.MWPanel outputColumn = new com.mathworks.mwt.MWPanel(new java.awt.GridLayout(3,1,2,2));
    	  	listsPanel.add(outputColumn);

    	  		com.mathworks.mwt.MWPanel outputPanel = new com.mathworks.mwt.MWPanel(new java.awt.BorderLayout());
    	  		outputColumn.add(outputPanel);

    	  		com.mathworks.mwt.MWPanel errorPanel = new com.mathworks.mwt.MWPanel(new java.awt.BorderLayout());
    	  		outputColumn.add(errorPanel);
    	
    	  		com.mathworks.mwt.MWPanel layerDelayPanel = new com.mathworks.mwt.MWPanel(new java.awt.BorderLayout());
    	  		outputColumn.add(layerDelayPanel);
    	
				com.mathworks.mwt.MWPanel buttonsPanel = new com.mathworks.mwt.MWPanel(new java.awt.BorderLayout());
				windowPanel.add(buttonsPanel,"South");

					com.mathworks.mwt.MWGroupbox networksAndDataBox = new com.mathworks.mwt.MWGroupbox("Networks and Data");
					networksAndDataBox.setLayout(new java.awt.BorderLayout());
					buttonsPanel.add(networksAndDataBox,"North");

						com.mathworks.mwt.MWPanel networksAndDataPanel = new com.mathworks.mwt.MWPanel(new java.awt.BorderLayout());
						networksAndDataBox.add(networksAndDataPanel,"Center");

							com.mathworks.mwt.MWPanel topButtonsPanel = new com.mathworks.mwt.MWPanel(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER,SPACING,2));
							networksAndDataPanel.add(topButtonsPanel,"North");

							com.mathworks.mwt.MWPanel bottomButtonsPanel = new com.mathworks.mwt.MWPanel(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER,SPACING,2));
							networksAndDataPanel.add(bottomButtonsPanel,"South");

					com.mathworks.mwt.MWGroupbox networksOnlyBox = new com.mathworks.mwt.MWGroupbox("Networks only");
					networksOnlyBox.setLayout(new java.awt.BorderLayout());
					buttonsPanel.add(networksOnlyBox,"South");

						com.mathworks.mwt.MWPanel networksOnlyPanel = new com.mathworks.mwt.MWPanel(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER,SPACING,2));
						networksOnlyBox.add(networksOnlyPanel,"Center");
						
		// Each list is added to this vector right after it is created, and that order sets the
		// indexes used elsewhere; changing the order changes which list counts as the network
		// list.
		lists = new java.util.Vector();
						
  	// Every list sends item events (selection) and action events (opening) to this frame.
  	inputPanel.add(new com.mathworks.mwt.MWLabel("Inputs:",0),"North");
  		inputList = new com.mathworks.mwt.MWListbox(); inputPanel.add(inputList,"Center");
  			inputList.addActionListener(this);
  			inputList.addItemListener(this);
  			lists.addElement(inputList);

  	targetPanel.add(new com.mathworks.mwt.MWLabel("Targets:",0),"North");
  		targetList = new com.mathworks.mwt.MWListbox(); targetPanel.add(targetList,"Center");
  			targetList.addActionListener(this);
  			targetList.addItemListener(this);
  			lists.addElement(targetList);
  		
  	inputDelayPanel.add(new com.mathworks.mwt.MWLabel("Input Delay States:",0),"North");
  		inputDelayList = new com.mathworks.mwt.MWListbox(); inputDelayPanel.add(inputDelayList,"Center");
  			inputDelayList.addActionListener(this);
  			inputDelayList.addItemListener(this);
  			lists.addElement(inputDelayList);

  	networkPanel.add(new com.mathworks.mwt.MWLabel("Networks:",0),"North");
  		networkList = new com.mathworks.mwt.MWListbox(); networkPanel.add(networkList,"Center");
  			networkList.addActionListener(this);
  			networkList.addItemListener(this);
  			lists.addElement(networkList);

  	outputPanel.add(new com.mathworks.mwt.MWLabel("Outputs:",0),"North");
  		outputList = new com.mathworks.mwt.MWListbox(); outputPanel.add(outputList,"Center");
  			outputList.addActionListener(this);
  			outputList.addItemListener(this);
  			lists.addElement(outputList);
  	  
  	errorPanel.add(new com.mathworks.mwt.MWLabel("Errors:",0),"North");
  		errorList = new com.mathworks.mwt.MWListbox(); errorPanel.add(errorList,"Center");
  			errorList.addActionListener(this);
  			errorList.addItemListener(this);
  			lists.addElement(errorList);
  	
  	layerDelayPanel.add(new com.mathworks.mwt.MWLabel("Layer Delay States:",0),"North");
  		layerDelayList = new com.mathworks.mwt.MWListbox(); layerDelayPanel.add(layerDelayList,"Center");
  			layerDelayList.addActionListener(this);
  			layerDelayList.addItemListener(this);
  			lists.addElement(layerDelayList);
  	
  							helpButton = new com.mathworks.mwt.MWButton("Help"); topButtonsPanel.add(helpButton);
							helpButton.addActionListener(this);

  							newDataButton = new com.mathworks.mwt.MWButton("New Data..."); topButtonsPanel.add(newDataButton);
							newDataButton.addActionListener(this);

  							newNetworkButton = new com.mathworks.mwt.MWButton("New Network..."); topButtonsPanel.add(newNetworkButton);
							newNetworkButton.addActionListener(this);

							// Blank tile between the two button rows.
							networksAndDataPanel.add(new BlankTile(SPACING,SPACING),"Center");
							
  							importButton = new com.mathworks.mwt.MWButton("Import..."); bottomButtonsPanel.add(importButton);
							importButton.addActionListener(this);
							
  							exportButton = new com.mathworks.mwt.MWButton("Export..."); bottomButtonsPanel.add(exportButton);
							exportButton.addActionListener(this);
							
  							viewButton = new com.mathworks.mwt.MWButton("View"); bottomButtonsPanel.add(viewButton);
							viewButton.addActionListener(this);
							
  							deleteButton = new com.mathworks.mwt.MWButton("Delete"); bottomButtonsPanel.add(deleteButton);
							deleteButton.addActionListener(this);

  							initializeButton = new com.mathworks.mwt.MWButton("Initialize..."); networksOnlyPanel.add(initializeButton);
							initializeButton.addActionListener(this);
							
  							simulateButton = new com.mathworks.mwt.MWButton("Simulate..."); networksOnlyPanel.add(simulateButton);
							simulateButton.addActionListener(this);
							
  							trainButton = new com.mathworks.mwt.MWButton("Train..."); networksOnlyPanel.add(trainButton);
							trainButton.addActionListener(this);
 
  							adaptButton = new com.mathworks.mwt.MWButton("Adapt..."); networksOnlyPanel.add(adaptButton);
							adaptButton.addActionListener(this);
 
		addWindowListener(this);

  	// Called only after every button exists, because it enables and disables them; with nothing
  	// selected it disables View, Delete and the four network-only buttons.
  	updateButtonEnables();

		// The dialogs are built last, after the lists they may read are in place.
		newDataDialog = new NNNewDataDialog(this);
		newNetworkDialog = new NNNewNetworkDialog(this);

		addWindowListener(new com.mathworks.mwt.window.MWWindowActivater(this));
    }

    /**
     * Hides the help windows, closes every network and data window, and cancels any open dialog.
     */
    protected void hideAllWindows()
    {
    	managerHelpWindow.setVisible(false);
    	newDataHelpWindow.setVisible(false);
    	while (networkWindows.size() > 0) ((NNNetworkWindow)networkWindows.elementAt(0)).close();
    	while (dataWindows.size() > 0) ((NNDataWindow)dataWindows.elementAt(0)).cancel();
    	// The dialogs must already exist, so this depends on the constructor having finished.
    	if (newDataDialog.isVisible()) newDataDialog.cancel();
    	if (newNetworkDialog.isVisible()) newNetworkDialog.cancel();
    }

    protected void launchManagerHelpWindow()
    {
    	managerHelpWindow.launch();
    }

    protected void launchNewDataHelpWindow()
    {
    	newDataHelpWindow.launch();
    }

    protected void addNetworkWindow(NNNetworkWindow window)
    {
    	networkWindows.addElement(window);
    }
    
    protected void removeNetworkWindow(NNNetworkWindow window)
    {
    	networkWindows.removeElement(window);
    }
    
    /**
     * Linear search that returns the first open network window whose name matches exactly, or null
     * if none does.
     */
    protected NNNetworkWindow getNetworkWindow(String name)
    {
		int size;
		
		size = networkWindows.size();
    	for (int i=0; i < size; i++)
    	{
    		NNNetworkWindow window = (NNNetworkWindow)networkWindows.elementAt(i);
    		if (window.name.equals(name))
    		{
    			return window;
    		}
    	}
    	return null;
    }
    
    /**
     * Refreshes the choice menus in every open network window and in the new-network dialog after
     * a name is added or removed.
     */
    protected void updateNetworkWindows()
    {
    	int size = networkWindows.size();
		for (int i=0; i < size; i++)
		{
			NNNetworkWindow window = (NNNetworkWindow)networkWindows.elementAt(i);
			window.updateChoices();
		}
		if (newNetworkDialog != null)
		newNetworkDialog.updateChoices();
    }
    
    protected void addDataWindow(NNDataWindow window)
    {
    	dataWindows.addElement(window);
    }
    
    protected void removeDataWindow(NNDataWindow window)
    {
    	dataWindows.removeElement(window);
    }
    
    /**
     * Returns the first open data window whose name matches exactly, or null if none does.
     */
    protected NNDataWindow getDataWindow(String name)
    {
		int size;
		
		size = dataWindows.size();
    	for (int i=0; i < size; i++)
    	{
    		NNDataWindow window = (NNDataWindow)dataWindows.elementAt(i);
    		if (window.name.equals(name))
    		{
    			return window;
    		}
    	}
    	return null;
    }
    
    protected void launch()
    {
    	// Registers before showing the frame; closeWarning unregisters on each path that hides it.
    	com.mathworks.mwt.window.WindowRegistry.getRegistry().register(windowPanel);
		setVisible(true);
		toFront();
    }
    
    /**
     * If all seven lists are empty the frame is hidden at once. Otherwise it beeps and opens a
     * confirm dialog whose ok flag is read right after construction. If ok is true, every child
     * window is closed and the frame is hidden. If not, the frame is made visible again.
     */
    protected void closeWarning()
    {
    	if (getItemCount() == 0)
    	{
			com.mathworks.mwt.window.WindowRegistry.getRegistry().unregister(windowPanel);
    		setVisible(false);
    	}
    	else
    	{
			java.awt.Toolkit.getDefaultToolkit().beep();
			NNCloseManagerDialog dialog = new NNCloseManagerDialog(this);
			if (dialog.ok)
			{
				hideAllWindows();
				com.mathworks.mwt.window.WindowRegistry.getRegistry().unregister(windowPanel);
				setVisible(false);
			}
			else
			{
				setVisible(true);
			}
		}
    }
    
	private void newNetwork()
	{
		newNetworkDialog.launch();
	}

	/**
	 * Replaces any entry with the same name in any list, then adds it to the network list; no
	 * event is posted and other windows are not updated.
	 */
	protected synchronized void addNameToNetworkList(String name)
	{
		removeItem(name);
		networkList.addItem(name);
	}
    
    private void newData()
    {
    	newDataDialog.launch();
    }

    /**
     * Type codes: 1 input, 2 target, 3 input delay, 4 layer delay, 5 output, any other value
     * error. These differ from the index order of the lists vector. For example, type 4 adds to
     * layerDelayList, which is index 6, and posts "newlayerstate".
     */
    protected void addNameToDataList(int type, String name, String variable)
    {
    	// Removes the name from every list first, so a new entry replaces one with the same name
    	// even if it is of another kind.
    	removeItem(name);
    	switch (type)
    	{
    		case 1:
    			inputList.addItem(name);
    			NNTGUI.postEvent("newinput",name,variable);
    			break;
    			
    		case 2:
    			targetList.addItem(name);
    			NNTGUI.postEvent("newtarget",name,variable);
    			break;

    		case 3:
    			inputDelayList.addItem(name);
    			NNTGUI.postEvent("newinputstate",name,variable);
    			break;

    		case 4:
    			layerDelayList.addItem(name);
    			NNTGUI.postEvent("newlayerstate",name,variable);
    			break;

    		case 5:
    			outputList.addItem(name);
    			NNTGUI.postEvent("newoutput",name,variable);
    			break;

    		default:
    			errorList.addItem(name);
    			NNTGUI.postEvent("newerror",name,variable);
    			break;
    	}
    	// Refreshes network windows so their menus include the new name.
    	updateNetworkWindows();
    }
    
	/**
	 * Runs the import dialog, then reads its result fields. "imported" means the value came from
	 * the workspace and posts an "import*" event with name and variable. "loaded" means it came
	 * from a file and posts a "load*" event that also carries the path. Type 0 is a network; types
	 * 1 to 6 use the same codes as addNameToDataList.
	 */
	private void doImport()
	{
		NNImportDialog dialog = new NNImportDialog(this);
		
		if (dialog.imported)
		{
			String name = dialog.returnName;
			String variable = dialog.returnVariable;
			// Replaces any list entry that has the same name, as addNameToDataList does.
			removeItem(name);
			switch (dialog.returnType)
			{
				case 0:
					networkList.addItem(name);
					NNTGUI.postEvent("importnet",name,variable);
					break;
					
				case 1:
					inputList.addItem(name);
					NNTGUI.postEvent("importinput",name,variable);
					break;
					
				case 2:
					targetList.addItem(name);
					NNTGUI.postEvent("importtarget",name,variable);
					break;
	
				case 3:
					inputDelayList.addItem(name);
					NNTGUI.postEvent("importinputstate",name,variable);
					break;
	
				case 4:
					layerDelayList.addItem(name);
					NNTGUI.postEvent("importlayerstate",name,variable);
					break;
	
				case 5:
					outputList.addItem(name);
					NNTGUI.postEvent("importoutput",name,variable);
					break;
	
				default:
					errorList.addItem(name);
					NNTGUI.postEvent("importerror",name,variable);
					break;
			}
		}
		else if (dialog.loaded)
		{
			String name = dialog.returnName;
			String variable = dialog.returnVariable;
			String filepath = dialog.returnPath;
			removeItem(name);
			switch (dialog.returnType)
			{
				case 0:
					networkList.addItem(name);
					NNTGUI.postEvent("loadnet",name,variable,filepath);
					break;
					
				case 1:
					inputList.addItem(name);
					NNTGUI.postEvent("loadinput",name,variable,filepath);
					break;
					
				case 2:
					targetList.addItem(name);
					NNTGUI.postEvent("loadtarget",name,variable,filepath);
					break;
	
				case 3:
					inputDelayList.addItem(name);
					NNTGUI.postEvent("loadinputstate",name,variable,filepath);
					break;
	
				case 4:
					layerDelayList.addItem(name);
					NNTGUI.postEvent("loadlayerstate",name,variable,filepath);
					break;
	
				case 5:
					outputList.addItem(name);
					NNTGUI.postEvent("loadoutput",name,variable,filepath);
					break;
	
				default:
					errorList.addItem(name);
					NNTGUI.postEvent("loaderror",name,variable,filepath);
					break;
			}
		}
		// Runs even when the dialog was cancelled and nothing was added.
		updateNetworkWindows();
	}
	
	/**
	 * Clears the selection in every other list, so at most one item across all seven lists is
	 * selected after a user selection.
	 */
	private void itemSelected(com.mathworks.mwt.MWListbox listbox)
	{
		int size;
		
		size = lists.size();
		for (int i=0; i < size; i++)
		{
			com.mathworks.mwt.MWListbox list = (com.mathworks.mwt.MWListbox)lists.elementAt(i);
			if (list != listbox)
			{
				list.setSelectedIndexes(new int[0]);
			}
		}
	}
	
	/**
	 * Deletes only the first selected item found, scanning in lists-vector order. It also closes
	 * any network or data window with that name, posts "delete", and moves the selection to a
	 * nearby item.
	 */
	private void delete()
	{
		for (int i=0; i < 7; i++)
		{
			com.mathworks.mwt.MWListbox listbox = (com.mathworks.mwt.MWListbox)lists.elementAt(i);
			int index = listbox.getSelectedIndex();
			if (index >= 0)
			{
				String name = listbox.getItem(index);
				listbox.removeItem(index);
				// Cleared before the nearest item is chosen, so selectNearestItem starts from a
				// list with nothing selected.
				listbox.setSelectedIndexes(new int[0]);
				NNNetworkWindow netWindow = getNetworkWindow(name);
				if (netWindow != null) netWindow.close();
				NNDataWindow dataWindow = getDataWindow(name);
				if (dataWindow != null) dataWindow.cancel();
				NNTGUI.postEvent("delete",name);
				selectNearestItem(listbox, i, index);
				updateNetworkWindows();
				return;
			}
		}
	}

	/**
	 * Selects the item that moved into the deleted position, else the new last item of the same
	 * list, else the first item of a later list, else the last item of an earlier list. For
	 * example, deleting index 1 from [a,b,c] leaves [a,c] and selects c at index 1; deleting index
	 * 2 selects b at index 1.
	 */
	private void selectNearestItem(com.mathworks.mwt.MWListbox listbox, int listNum, int index)
	{
		if (listbox.getItemCount() > index) { listbox.setSelectedIndex(index); return; }
		if (listbox.getItemCount() > 0) { listbox.setSelectedIndex(listbox.getItemCount() - 1); return; }
		for (int i=listNum+1; i < 7; i++)
		{
			com.mathworks.mwt.MWListbox list = (com.mathworks.mwt.MWListbox)lists.elementAt(i);
			if (list.getItemCount() > 0) { list.setSelectedIndex(0); return; }
		}
		for (int i=listNum-1; i >= 0; i--)
		{
			com.mathworks.mwt.MWListbox list = (com.mathworks.mwt.MWListbox)lists.elementAt(i);
			if (list.getItemCount() > 0) { list.setSelectedIndex(list.getItemCount() - 1); return; }
		}
	}

	/**
	 * Runs on a list action event. For each list with a selection it brings up the matching
	 * window, creating one if none is open. Index 3 gets a network window, any other list a data
	 * window. It does not stop at the first match.
	 */
	private void openNetwork()
	{
		for (int i=0; i < 7; i++)
		{
			com.mathworks.mwt.MWListbox listbox = (com.mathworks.mwt.MWListbox)lists.elementAt(i);
			int index = listbox.getSelectedIndex();
			if (index >= 0)
			{
      			String name = listbox.getItem(index);
      			if (i == 3) // NETWORK
      			{
					NNNetworkWindow window = getNetworkWindow(name);
      				if (window == null)
      				{
      					window = new NNNetworkWindow(this,name);
      				}
					window.toFront();
					window.requestFocus();
      			}
      			else
      			{
      				NNDataWindow window = getDataWindow(name);
      				if (window == null)
      				{
      					window = new NNDataWindow(this,name);
      				}
					window.toFront();
					window.requestFocus();
      			}
			}
		}
	}
	
	/**
	 * Like openNetwork, but a network window is switched to its "View" panel; the network list is
	 * found by identity instead of by index 3.
	 */
	private void view()
	{
		for (int i=0; i < 7; i++)
		{
			com.mathworks.mwt.MWListbox listbox = (com.mathworks.mwt.MWListbox)lists.elementAt(i);
			int index = listbox.getSelectedIndex();
			if (index >= 0)
			{
				String name = listbox.getItem(index);
				if (listbox == networkList)
				{
					NNNetworkWindow window = getNetworkWindow(name);
					if (window == null)
					{
						window = new NNNetworkWindow(this,name);
					}
					window.setPanel("View");
					window.toFront();
					window.requestFocus();
				}
				else
				{
					NNDataWindow window = getDataWindow(name);
					if (window == null)
					{
						window = new NNDataWindow(this,name);
					}
					window.toFront();
					window.requestFocus();
				}
			}
		}
	}

	/**
	 * Does nothing unless a network is selected; otherwise opens or reuses its window on the
	 * "Initialize" panel.
	 */
	private void initialize()
	{
		if (networkList.getSelectedIndex() >= 0)
		{
			String name = networkList.getSelectedItem();
			NNNetworkWindow window = getNetworkWindow(name);
			if (window == null) window = new NNNetworkWindow(this,name);
			window.setPanel("Initialize");
			window.toFront();
			window.requestFocus();
		}
	}
	
	/**
	 * Does nothing unless a network is selected; otherwise opens or reuses its window on the
	 * "Simulate" panel.
	 */
	private void simulate()
	{
		if (networkList.getSelectedIndex() >= 0)
		{
			String name = networkList.getSelectedItem();
			NNNetworkWindow window = getNetworkWindow(name);
			if (window == null) window = new NNNetworkWindow(this,name);
			window.setPanel("Simulate");
			window.toFront();
			window.requestFocus();
		}
	}
	
	/**
	 * Does nothing unless a network is selected; otherwise opens or reuses its window on the
	 * "Train" panel.
	 */
	private void train()
	{
		if (networkList.getSelectedIndex() >= 0)
		{
			String name = networkList.getSelectedItem();
			NNNetworkWindow window = getNetworkWindow(name);
			if (window == null) window = new NNNetworkWindow(this,name);
			window.setPanel("Train");
			window.toFront();
			window.requestFocus();
		}
	}
	
	/**
	 * Does nothing unless a network is selected; otherwise opens or reuses its window on the
	 * "Adapt" panel.
	 */
	private void adapt()
	{
		if (networkList.getSelectedIndex() >= 0)
		{
			String name = networkList.getSelectedItem();
			NNNetworkWindow window = getNetworkWindow(name);
			if (window == null) window = new NNNetworkWindow(this,name);
			window.setPanel("Adapt");
			window.toFront();
			window.requestFocus();
		}
	}

	/**
	 * Runs the export dialog. "saved" posts "save" with the file path and the chosen variable
	 * names, "exported" posts "export" with the names only, and a cancel posts nothing.
	 */
	private void export()
	{
		NNExportDialog dialog = new NNExportDialog(this);
		
		if (dialog.saved)
		{
			String[] temp = dialog.returnVariables;
    		// Copies the array into a Vector in the same order, because that is the form passed to
    		// postEvent.
    		java.util.Vector variables = new java.util.Vector();
    		for (int i=0; i < temp.length; i++) variables.addElement(temp[i]);

    		NNTGUI.postEvent("save",dialog.returnPath,variables);
		}
		else if (dialog.exported)
		{
			String[] temp = dialog.returnVariables;
    		java.util.Vector variables = new java.util.Vector();
    		for (int i=0; i < temp.length; i++) variables.addElement(temp[i]);

    		NNTGUI.postEvent("export",variables);
		}
	}

	/**
	 * True if the exact, case-sensitive name is in any of the seven lists.
	 */
	protected boolean nameIsUsed(String name)
	{
		if (locate(networkList,name) >= 0) return true;
		if (locate(inputList,name) >= 0) return true;
		if (locate(targetList,name) >= 0) return true;
		if (locate(inputDelayList,name) >= 0) return true;
		if (locate(outputList,name) >= 0) return true;
		if (locate(errorList,name) >= 0) return true;
		if (locate(layerDelayList,name) >= 0) return true;
		return false;
	}
	
	/**
	 * Adds 1, 2, 3 and so on to the seed until the result is unused. With seed "network" and
	 * "network1" already listed, it returns "network2".
	 */
	protected String newName(String seed)
	{
		int number = 1;
		
		while (true)
		{
			String name = seed + number;
			if (!nameIsUsed(name)) return name;
			number++;
		}
	}
	
	/**
	 * Removes the name from every list, then refreshes the buttons, because removing a selected
	 * item may leave nothing selected.
	 */
	protected void removeItem(String name)
	{
		removeItem(networkList,name);
		removeItem(inputList,name);
		removeItem(targetList,name);
		removeItem(inputDelayList,name);
		removeItem(outputList,name);
		removeItem(errorList,name);
		removeItem(layerDelayList,name);
		updateButtonEnables();
	}

	/**
	 * Total entries across all seven lists; closeWarning treats zero as nothing to lose.
	 */
	protected int getItemCount()
	{
		int count = 0;

		count += networkList.getItemCount();
		count += inputList.getItemCount();
		count += targetList.getItemCount();
		count += inputDelayList.getItemCount();
		count += outputList.getItemCount();
		count += errorList.getItemCount();
		count += layerDelayList.getItemCount();
		
		return count;
	}

	/**
	 * Uses the first list with a selection. View and Delete need any selection, and the four
	 * network-only buttons need that list to be index 3. The loop stops at the first hit, which
	 * matches the single selection kept by itemSelected.
	 */
	private void updateButtonEnables()
	{
		boolean anySelection = false;
		boolean netSelection = false;
		
		for (int i=0; i < 7; i++)
		{
			boolean selection = ((com.mathworks.mwt.MWListbox)lists.elementAt(i)).getSelectedIndex() >= 0;
			if (selection)
			{
				anySelection = true;
				netSelection = (i == 3);
				break;
			}
		}
		
		viewButton.setEnabled(anySelection);
		deleteButton.setEnabled(anySelection);
		
		initializeButton.setEnabled(netSelection);
		simulateButton.setEnabled(netSelection);
		trainButton.setEnabled(netSelection);
		adaptButton.setEnabled(netSelection);
	}


	/**
	 * Calls locate first, so the list's removeItem is only called for a name that is present.
	 */
	private static void removeItem(com.mathworks.mwt.MWListbox list, String name)
	{
		if (locate(list,name) >= 0) list.removeItem(name);
	}
	
	/**
	 * Index of the first exact match, or -1 when the name is absent or the list is empty.
	 */
	private static int locate(com.mathworks.mwt.MWListbox list, String name)
	{
		int size;
		
		size = list.getItemCount();
		for (int i=0; i < size; i++)
		{
			if (list.getItem(i).equals(name))
			{
				return i;
			}
		}
		return -1;
	}
	
	// Implement com.mathworks.mwt.window.MWWindowOwner
	
	protected class WindowPanel extends com.mathworks.mwt.MWPanel implements com.mathworks.mwt.window.MWWindowOwner
	{
		/**
		 * Manager that closeWindow and the name getters act on.
		 */
		NNManager manager;
		
		WindowPanel(NNManager manager, java.awt.LayoutManager layout)
		{
			super(layout);
			this.manager = manager;
		}
		
		/**
		 * Asks the manager to close, then reports whether it stayed open: 1 if the user declined
		 * and the frame is still visible, 0 if it was hidden.
		 */
		public int closeWindow()
		{
			manager.closeWarning();
			return (manager.isVisible()) ? 1 : 0;
		}

		public String getLongName()
		{
			// The long and short names both use the frame's title.
			return manager.getSpecifiedTitle();
		}

		public String getShortName()
		{
			return manager.getSpecifiedTitle();
		}

		/**
		 * Left empty, so activation does not change anything in the manager.
		 */
		public void setActive(boolean active)
		{
		}
	}
	
    // Implement java.awt.event.WindowListener

	public void windowOpened(java.awt.event.WindowEvent e) { }
	/**
	 * This and the other window listener methods do nothing, although the frame registers itself
	 * as a listener in the constructor.
	 */
	public void windowClosing(java.awt.event.WindowEvent e) { }
	public void windowClosed(java.awt.event.WindowEvent e) { }
	public void windowIconified(java.awt.event.WindowEvent e) { }
	public void windowDeiconified(java.awt.event.WindowEvent e) { }
	public void windowActivated(java.awt.event.WindowEvent e) { }
	public void windowDeactivated(java.awt.event.WindowEvent e) { }

   	// Implement java.awt.event.ItemListener

    public void itemStateChanged(java.awt.event.ItemEvent e)
    {
    	Object source = e.getSource();
    
    	if (source instanceof com.mathworks.mwt.MWListbox)
    	{
    		// Only a new selection clears the other lists; a deselection just falls through to the
    		// button refresh.
    		if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED)
    		{
    			itemSelected((com.mathworks.mwt.MWListbox)source);
    		}
    	}
		
		// Runs for every item event, including deselection, so the buttons follow the current
		// selection.
		updateButtonEnables();
    }

	// Implement java.awt.event.ActionListener
	
	public void actionPerformed(java.awt.event.ActionEvent e)
	{
		// Chooses the handler by comparing the event source with each stored button or list.
		Object source = e.getSource();

		if (source == helpButton)
		{
			launchManagerHelpWindow();
		}
		else if (source == newNetworkButton)
		{
			newNetwork();
		}
		else if (source == newDataButton)
		{
			newData();
		}
		else if (source == deleteButton)
		{
			delete();
		}
		else if (source == networkList)
		{
			// An action event from any of the seven lists goes to openNetwork, which handles data
			// lists as well as the network list.
			openNetwork();
		}
		else if (source == inputList)
		{
			openNetwork();
		}
		else if (source == targetList)
		{
			openNetwork();
		}
		else if (source == inputDelayList)
		{
			openNetwork();
		}
		else if (source == layerDelayList)
		{
			openNetwork();
		}
		else if (source == outputList)
		{
			openNetwork();
		}
		else if (source == errorList)
		{
			openNetwork();
		}
		else if (source == viewButton)
		{
			view();
		}
		else if (source == initializeButton)
		{
			initialize();
		}
		else if (source == simulateButton)
		{
			simulate();
		}
		else if (source == trainButton)
		{
			train();
		}
		else if (source == adaptButton)
		{
			adapt();
		}
		else if (source == importButton)
		{
			doImport();
		}
		else if (source == exportButton)
		{
			export();
		}

		// Runs after every action, since deleting, importing or adding names can change which
		// items are selected.
		updateButtonEnables();
	}
}
