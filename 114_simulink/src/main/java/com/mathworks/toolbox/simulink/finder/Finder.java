/*
 * Builds and runs a Simulink find dialog as an AWT panel whose search work is done by the MATLAB
 * function findslobj, reached through feval. The left tree picks the object kinds to look for, the
 * right tabs give either one search string or up to seven checked property/value pairs, and check
 * boxes and a choice add the mask, link, regexp and case options. actionPerformed flattens all of
 * these into one argument array for findslobj. A FinderObserver for the "Find" request later
 * writes the returned rows into the results table. Clicking, double-clicking or right-clicking a
 * result sends its one-based row number back to findslobj for selecting, opening or a context
 * command.
 */
package com.mathworks.toolbox.simulink.finder;

import com.mathworks.ide.help.CSHelpTopicMapRegistry;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwt.MWBorderLayout;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWCombobox;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWSplitter;
import com.mathworks.mwt.MWTabPanel;
import com.mathworks.mwt.MWTreeView;
import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandPanel;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.table.CellMWCheckbox;
import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.mwt.table.MixedState;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.TableData;
import com.mathworks.mwt.table.TreeData;
import com.mathworks.mwt.table.ValueEvent;
import com.mathworks.mwt.table.ValueListener;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.toolbox.simulink.util.simulink.Simulink;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

public class Finder extends MWCommandPanel
			implements ActionListener, ItemListener, MouseListener, TextListener, ValueListener {

	/**
	 * Splits the search controls from the results; the divider starts at 1.0, which leaves no room
	 * for the results, and the first search moves it to 0.65.
	 */
	private MWSplitter 				fMainPanel;
	private MWCommandCenter 		fCenter;
	private MWTreeView 				fObjectList;
	private MWCheckbox 			fMaskChoice;
	private MWCheckbox 			fLinkChoice;
	private MWTabPanel 			fSearchPanel;
	private MWChoice 				fRegexpChoice;
	private MWCheckbox				fCaseChoice;
	/**
	 * Editable search string that also keeps the search history; Enter in it starts a search just
	 * as the Find button does.
	 */
	private MWCombobox 			fNameField;
	private MWCheckbox			fBlockParamsCheckbox;
	private MWListbox 				fPVList;
	/**
	 * Stored and returned as given, with no copy; nothing in this panel reads it directly.
	 */
	private		String[]				fProperties = null;
	private MWCombobox 			fSystemField;
	private MWButton 				fSystemBrowse;
	private MWButton 				fFindButton;
	private MWButton 				fHelpButton;
	private MWButton 				fCancelButton;
	/**
	 * Results table with five columns, one row per found object, filled only by FinderObserver for
	 * a "Find" request.
	 */
	private ResultsListbox 		fResultsList;
	private MWLabel       fStatus;
	private boolean fDialogResized = false;		//enlarge when the search button is pressed
	/**
	 * Two slots, so addObjectList may be called at most twice; setBlockParamsCheckboxState only
	 * looks under slot 0.
	 */
	private int[] fTopNodeIds = new int[2]; 	// ids of the top-level nodes of the object tree
	/**
	 * Count of filled slots in fTopNodeIds; it also bounds the loops that build the look-for flags
	 * in actionPerformed.
	 */
	private int fNumTopNodes = 0;
	private MWMenu      fContextMenu;
	/**
	 * Every findslobj request is sent through this instance together with a FinderObserver that is
	 * told when the call completes.
	 */
	private Matlab                                    fMatlab = Simulink.getSimulinkInstance();

	/**
	 * Command ids given to the context menu items; doCommand maps each one to the action word sent
	 * to findslobj.
	 */
	private final static int PARAMETERS = 1;
	private final static int PROPERTIES = 2;
	private final static int EDIT = 3;
	private final static int EXPLORE = 4;

	public MWCombobox getSystemField() {
		return fSystemField;
	}

	/**
	 * Casts the parent to MWFrame, so it only works once the panel has been placed in its frame by
	 * CreateFinderWindow. The title is the resource prefix followed by the current start-in system
	 * text.
	 */
	private void updateWindowTitle(Finder finder) {
		MWFrame frame = (MWFrame) finder.getParent();
		frame.setTitle(sRes.getString("frame.title") + fSystemField.getText());
	}

	// Set System Field to 'sysname'
	public void setSystemField(String sysname) {
		fSystemField.setText(sysname);
		updateWindowTitle(this);
	}

	public ResultsListbox getResultsList() {
		return fResultsList;
	}

	public void setProperties(String[] props) {
		fProperties = props;
	}

	public String[] getProperties() {
		return fProperties;
	}



	//Force cursor focus on the search field
	public void requestFocus() {
		fNameField.requestFocus();
	}

  	/**
  	 * Loaded once when the class is initialised; a missing bundle or key throws
  	 * MissingResourceException from getBundle or getString.
  	 */
  	private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.finder.resources.RES_Finder");

	/**
	 * Runs a context menu command on the first selected result row and does nothing when no row is
	 * selected (index -1). Any id other than the four constants leaves args[1] null.
	 */
	public void doCommand(int commandId) {
		int selected = fResultsList.getFirstSelectedRow();
		if (selected >= 0) {
			Object[] args = new Object[3];
			args[0] = "ContextMenu";
			switch(commandId) {
				case PARAMETERS:
					args[1] = "Parameter";
					break;

				case PROPERTIES:
					args[1] = "Property";
					break;

				case EDIT:
					args[1] = "Edit";
					break;
				case EXPLORE:
					args[1] = "Explore";
					break;
			}
			// Table rows are zero-based, but findslobj gets a one-based row number, so row 0 is
			// sent as 1.
			args[2] = new Integer(selected + 1);
			fMatlab.feval("findslobj", args, new FinderObserver("ContextMenu"));
		}
  	}

    /**
     * Builds the whole component tree: the look-for tree and check boxes on the left, the search
     * tabs, options and start-in field in the middle, buttons on the right, and the results table
     * with its status line below. No look-for items exist yet; they are added by addObjectList.
     */
    public Finder() {
		// Used to create and maintain menus
		fCenter = new MWCommandCenter(this);

		// The main panel for Find Dialog
		MWPanel mainPanel = new MWPanel(new MWBorderLayout());
		mainPanel.setName(new String("ControlPanel"));
		Insets mainPanelInset = new Insets(5,5,5,5);
		mainPanel.setInsets(mainPanelInset);

		// Contains the list of items to find
		MWGroupbox filterList = new MWGroupbox(sRes.getString("groupbox.filterOptions"));
		filterList.setStyle(0);
		Insets filterListInset = new Insets(5,0,5,5);
		filterList.setInsets(filterListInset);
		filterList.setLayout(new MWBorderLayout());
		fObjectList = new MWTreeView();
		
		// Create 2 columns, selection
		TableData listColData = fObjectList.getData();
		// Two columns: 0 holds the labelled icon and 1 holds the MixedState check box.
		listColData.setWidth(2);

		// Column headers with "Lookfor" and "Select" header names
		fObjectList.setColumnHeaderData(0, sRes.getString("header.lookfor"));
		fObjectList.setColumnHeaderData(1, sRes.getString("header.select"));

		// Allows resizing of columns and displays the header
		fObjectList.getColumnOptions().setHeaderVisible(true);
		fObjectList.getColumnOptions().setResizable(true);

		// Objects in first column auto resized, at least 30 wide
		fObjectList.setAutoExpandColumn(0);
		fObjectList.setMinAutoExpandColumnWidth(30);

		fObjectList.getSelectionOptions().setMode(0);

		// Sets width of select column and edit mode of cells
		fObjectList.setColumnWidth(1, 40);
		fObjectList.addValueListener(this);
		// Cells whose data is a MixedState are drawn and edited as check boxes; the Class object
		// is loaded once and cached in a static field.
		fObjectList.registerCellType(mixedStateClass == null ? (mixedStateClass = loadClass("com.mathworks.mwt.table.MixedState")) : mixedStateClass, new CellMWCheckbox(fObjectList));

		// This editable style is shared by the select column of the tree and column 0 of the
		// property list.
		Style columnStyle = new Style(1280);
		columnStyle.setEditable(true);
		columnStyle.setHAlignment(1);
		fObjectList.setColumnStyle(1, columnStyle);
		filterList.add(fObjectList, "Center");
		filterList.setHelpTopicKey("FinderFilterOptions");

		// Contains the check-boxes
		MWPanel filterChkBoxs = new MWPanel(new GridLayout(2,1,10,10));
		filterChkBoxs.setName(new String("ConstraintsPanel"));
		Insets filterChkInset = new Insets(10,0,0,0);
		filterChkBoxs.setInsets(filterChkInset);

		fMaskChoice = new MWCheckbox();
		fMaskChoice.setLabel(sRes.getString("label.lookInsideMasked"));
		filterChkBoxs.add(fMaskChoice);
		fLinkChoice = new MWCheckbox();
		fLinkChoice.setLabel(sRes.getString("label.lookInsideLinked"));
		filterChkBoxs.add(fLinkChoice);
		filterList.add(filterChkBoxs, "South");

		// Contains the search criteria info;
		MWPanel middlePanel=new MWPanel(new MWBorderLayout());
		middlePanel.setName(new String("SelectPanel"));

		Color newColor = Decorations.getColor(6);
		// In-Contains the search criteria info;
		MWGroupbox searchCriteria = new MWGroupbox(sRes.getString("groupbox.searchCriteria"));
		searchCriteria.setLayout(new MWBorderLayout());
		Insets searchCriteriaInset = new Insets(5,0,5,5);
		searchCriteria.setInsets(searchCriteriaInset);

		// basic search panel
		MWPanel basicSearchPanel = new MWPanel(new MWBorderLayout());
		basicSearchPanel.setName(new String("SimplePanel"));
		Insets basicSearchPanelInset = new Insets(0,0,5,5);
		basicSearchPanel.setInsets(basicSearchPanelInset);
		MWPanel searchPanel = new MWPanel(new MWBorderLayout(10,10));
		searchPanel.setName(new String("NamePanel"));
		MWLabel searchLabel = new MWLabel(sRes.getString("label.findWhat"));
		fNameField = new MWCombobox();
		fNameField.setName(new String("FindWhatCombobox"));
		fNameField.addActionListener(this);  //Required for selecting searchStr during History List access.
		fNameField.addTextListener(this); //Required to track keystrokes and update BLOCK PARAMS checkbox.
		fBlockParamsCheckbox = new MWCheckbox(sRes.getString("checkbox.searchDialogParam"));
		// Stays disabled until setBlockParamsCheckboxState finds both a search string and a
		// checked Blocks entry.
		fBlockParamsCheckbox.setEnabled(false);

		searchPanel.add(searchLabel, "North");
		searchPanel.add(fNameField, "Center");
		searchPanel.add(fBlockParamsCheckbox, "South");

		basicSearchPanel.add(searchPanel, "North");

		// advanced search panel
		MWPanel advancedSearchPanel = new MWPanel(new MWBorderLayout());
		advancedSearchPanel.setName(new String("AdvancedPanel"));
		Insets advancedSearchPanelInset = new Insets(0,0,0,0);
		advancedSearchPanel.setInsets(advancedSearchPanelInset);

		// creates listbox for properties
		fPVList = new MWListbox();
		   //Setup 3-column listbox with a checkbox, a property combobox, and edit text.
		fPVList.setColumnCount(3);
		String enumIcon = "/com/mathworks/toolbox/simulink/finder/resources/EnumIcon.gif";
		// Creates exactly seven property rows, each starting unchecked with the "(none)" property
		// label. actionPerformed counts and reads the rows by these column positions.
		for (int tRow = 0; tRow < 7; tRow++) {
			fPVList.addItem("");
			fPVList.setCellData(tRow, 0, new Boolean(false));
			fPVList.setCellData(tRow, 1, new LabeledImageResource(enumIcon, "(none)"));
		}

		fPVList.setBorderStyle(2);
		fPVList.getTableStyle().setEditable(true);
		fPVList.getColumnOptions().setHeaderVisible(true);
		fPVList.getTableStyle().setHGridVisible(true);
		fPVList.getTableStyle().setVGridVisible(true);
		fPVList.setColumnHeaderData(0, sRes.getString("header.select"));
		fPVList.setColumnHeaderData(1, sRes.getString("header.property"));
		fPVList.setColumnHeaderData(2, sRes.getString("header.value"));
		fPVList.setColumnWidth(0, 40);
		fPVList.setColumnWidth(1, 100);
		fPVList.getColumnOptions().setHeaderSelectable(true);
		fPVList.getColumnOptions().setResizable(true);
		fPVList.getRowOptions().setHeaderVisible(false);
		fPVList.setTableBackground(newColor);

		//Instantiate CellText - CustomCellText - and enable feature.
	  	fPVList.registerCellType(stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, new CustomCellText( fPVList ));
	  	fPVList.registerCellType(labeledImageResourceClass == null ? (labeledImageResourceClass = loadClass("com.mathworks.mwt.table.LabeledImageResource")) : labeledImageResourceClass, new CustomCellCombobox(fPVList, this));


		fPVList.getSelectionOptions().setMode(0);
		fPVList.setColumnStyle(0, columnStyle);
		advancedSearchPanel.add(fPVList,"Center");

		// in-sub panel of search panel
		MWPanel panel3 = new MWPanel(new GridLayout(1,2));
		panel3.setName(new String("CheckboxesPanel"));
		Insets panel3Inset = new Insets(5,0,0,0);
		panel3.setInsets(panel3Inset);
		fCaseChoice = new MWCheckbox(sRes.getString("checkbox.matchCase"));
		fCaseChoice.setState(false);
		fRegexpChoice = new MWChoice();
		fRegexpChoice.addItem(sRes.getString("choice.wholeword"));
		fRegexpChoice.addItem(sRes.getString("choice.containword"));
		fRegexpChoice.addItem(sRes.getString("choice.regexp"));
		fRegexpChoice.setHelpTopicKey("FinderRegEx");
		// Index 0 makes actionPerformed send Regexp "off"; index 1, the default set here, and
		// index 2 both send "on".
		fRegexpChoice.select(1);
		panel3.add(fCaseChoice);
		panel3.add(fRegexpChoice);

		// Tab index 1 is the advanced tab; actionPerformed treats every other index as a simple
		// search.
		fSearchPanel = new MWTabPanel();
		fSearchPanel.setName(new String("TabPanel"));

		fSearchPanel.addPanel(sRes.getString("groupbox.basic"), basicSearchPanel);
		fSearchPanel.addPanel(sRes.getString("groupbox.advanced"), advancedSearchPanel);
		fSearchPanel.selectPanel(sRes.getString("groupbox.basic"));
		// itemStateChanged only reacts to the results list, so changing tabs triggers nothing
		// there.
		fSearchPanel.addItemListener(this);

		searchCriteria.add(fSearchPanel, "Center");
		searchCriteria.add(panel3, "South");
		searchCriteria.setHelpTopicKey("FinderSearchCriteria");

		// -- Start in system portion of Find Dialog
		// -- Contains Start.. Field and Browse Button
		MWGroupbox startInPanel = new MWGroupbox(sRes.getString("groupbox.startInSystem"));
		startInPanel.setName(new String("StartInSystem"));
		startInPanel.setLayout(new MWBorderLayout(10,0));
		fSystemField = new MWCombobox();
		fSystemField.setName(new String("StartInSystemCombobox"));

		// Allows the user to type into this field
		fSystemField.setTextEditable(true);
		fSystemField.setHelpTopicKey("FinderStartInSystem");
		// Pressing Enter in this field only refreshes the window title through actionPerformed.
		fSystemField.addActionListener(this);

		fSystemBrowse = new MWButton(sRes.getString("button.browse"));

		// Add components to start in panel
		startInPanel.add(fSystemField, "Center");

		// Adds Filter options and Find What Panels
		// and also start in system portion
		middlePanel.add(searchCriteria, "Center");
		middlePanel.add(startInPanel, "South");

		// Creates a Splitter to put filters on left and find on right
		MWSplitter panel1 = new MWSplitter(filterList, middlePanel, 0);
		panel1.setName(new String("FindPanelSplitter"));
		// The filter tree takes 45 percent of the width to the left of the search criteria.
		panel1.setDividerLocation(0.45);

		mainPanel.add(panel1, "Center");

		//  Push buttons
		MWPanel pushButtonsPanel = new MWPanel(new MWBorderLayout());
		pushButtonsPanel.setName(new String("PushButtonsPanel"));
		Insets pushButtonsPanelInset = new Insets(10,10,10,0);
		pushButtonsPanel.setInsets(pushButtonsPanelInset);

		MWPanel buttonsPanel = new MWPanel(new GridLayout(3,1,0,5));
		buttonsPanel.setName(new String("ButtonGridPanel"));
		pushButtonsPanel.add(buttonsPanel, "North");

		fFindButton=new MWButton(sRes.getString("button.find"));
		fFindButton.addActionListener(this);
		fFindButton.setDefault(true);
		buttonsPanel.add(fFindButton);

		fHelpButton = new MWButton(sRes.getString("button.help"));
		fHelpButton.setEnabled(true);
		fHelpButton.addActionListener(this);
		buttonsPanel.add(fHelpButton);

		fCancelButton = new MWButton(sRes.getString("button.cancel"));
		fCancelButton.addActionListener(this);
		buttonsPanel.add(fCancelButton);

		// Adds pushbuttons on right side of panel
		mainPanel.add(pushButtonsPanel, "East");

		// Panel to display the results (type, name, parent, source and destination)
		MWPanel resultsPanel = new MWPanel(new MWBorderLayout());
		resultsPanel.setName(new String("ResultsPanel"));
        Insets resultPanelInset = new Insets(0,0,0,0);
        resultsPanel.setInsets(resultPanelInset);

		// Creates a style for bolding text
		Style boldStyle = new Style(Font.BOLD);
		boldStyle.setFont(new Font("Dialog", Font.BOLD, 12));

		// Creates a list for results and sets to a 5 wide grid
		fResultsList = new ResultsListbox();
		fResultsList.setName(new String("ResultsList"));
		fResultsList.setColumnCount(5);
		fResultsList.setBorderStyle(2);
		fResultsList.getTableStyle().setEditable(false);
		fResultsList.setHelpTopicKey("FinderResultsList");
		// Tell list it needs to recognize popup events
		fResultsList.setContextTriggerAware(true);

		fResultsList.setColumnHeaderData(0, sRes.getString("header.type"));
		fResultsList.setCellStyle(-1, 0, boldStyle);
		fResultsList.setColumnHeaderData(1, sRes.getString("header.name"));
		fResultsList.setColumnWidth(1, 125);
		fResultsList.setColumnHeaderData(2, sRes.getString("header.parent"));
		fResultsList.setColumnWidth(2, 150);
		fResultsList.setColumnHeaderData(3, sRes.getString("header.source"));
		fResultsList.setColumnHeaderData(4, sRes.getString("header.destination"));
		fResultsList.setColumnWidth(4, 110);
		fResultsList.getColumnOptions().setHeaderSelectable(true);
		fResultsList.getColumnOptions().setResizable(true);
		fResultsList.getColumnOptions().setHeaderVisible(true);

		// Name Column = auto resized, at least 30 wide
        fResultsList.setAutoExpandColumn (1);
        fResultsList.setMinAutoExpandColumnWidth (30);

		fResultsList.getTableStyle().setHGridVisible(false);
		fResultsList.getTableStyle().setVGridVisible(false);
		fResultsList.setTableBackground(newColor);
		fResultsList.getRowOptions().setHeaderVisible(false);
        // Clicking a row fires itemStateChanged, which asks findslobj to select that object.
        fResultsList.getSelectionOptions().setSelectBy(1);
   		fResultsList.addMouseListener(this);
   		fResultsList.addItemListener(this);

		// An action on the list, such as a double-click, makes actionPerformed send an OpenObjects
		// request for the selected row.
		fResultsList.addActionListener(this);

		//Instantiate CellText - CustomCellText - and enable feature.
	  	fResultsList.registerCellType(stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, new CustomCellTextWithHeaderEvents( fResultsList, boldStyle ));

		resultsPanel.add(fResultsList,"Center");

		// The menu starts empty and is rebuilt for the clicked row each time processMouseEvents
		// shows it.
		fContextMenu = new MWMenu("", fCenter);
		fContextMenu.attachTo(fResultsList);

		//Add a label with status info
		fStatus = new MWLabel(sRes.getString("status.ready"));
		fStatus.setName("Status");
		fStatus.setFont(new Font("Dialog", Font.BOLD, 10));
		resultsPanel.add(fStatus,"South");

		// Creates a Splitter between the search controls and the results
		fMainPanel= new MWSplitter(mainPanel, resultsPanel);
		fMainPanel.setName(new String("MainPanelSplitter"));
		// Divider at 1.0 gives all the height to the search controls until the first search.
		fMainPanel.setDividerLocation(1.0);
		fMainPanel.setStyle(2);

		setLayout(new GridLayout(1,1));
		setName(new String("FinderPanel"));
		add(fMainPanel);
		// Links this panel to the simulink_csh topic map, which the setHelpTopicKey calls on the
		// sub-components refer to.
		CSHelpTopicMapRegistry.registerTopicMap(this, "simulink_csh");
	}


	/**
	 * Adds one top-level node labelled objs[0] and one child node for each later entry, all
	 * checked (state 1). objs must hold at least one element, otherwise objs[0] throws. Example:
	 * {"Model","Blocks","Signals"} gives one parent and two children.
	 */
	public void addObjectList(String[] objs) {
		int length = objs.length;
		Object[] item = new Object[2];
		int idx = 0;
		item[0] = new LabeledImageResource("/com/mathworks/toolbox/simulink/finder/resources/modelclosed.gif", objs[idx]);
		item[1] = new MixedState(1);


		// Parent id -1 makes this a top-level row; its id is saved so searches and the
		// block-parameter check can find its children.
		int parent = fObjectList.addItem(-1, item, true);

		fTopNodeIds[fNumTopNodes++] = parent;  	//save for building the search arguments
		for (idx = 1; idx < length; idx++) {
			Object[] cItem = new Object[2];
			cItem[0] = new LabeledImageResource("/com/mathworks/toolbox/simulink/finder/resources/block.gif", objs[idx]);
			cItem[1] = new MixedState(1);

			fObjectList.addItem(parent, cItem, false);
       }
    }

    /**
     * Replaces, in the given order, all entries of the start-in drop-down; the text currently
     * typed is not set here.
     */
    public void setSystems(String[] systems) {
        int length = systems.length;
        fSystemField.removeAllItems();
        for (int i = 0; i < length; i++)
            fSystemField.addItem(systems[i]);
    }

	/**
	 * Hides only this panel; the enclosing frame is not touched.
	 */
	public void Hide() {
		super.setVisible(false);
	}

    /**
     * Casts the parent to Frame, so the panel must already sit in a frame. setIdleAffordance
     * undoes both steps and is called when a Find request completes.
     */
    public void setBusyAffordance() {
		// Disable Button
		fFindButton.setEnabled(false);
		// Set hourglass cursor
		Frame parent = (Frame)getParent();
		parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    public void setIdleAffordance() {
		// Enable Button
		fFindButton.setEnabled(true);
		// Set default cursor
		Frame parent = (Frame)getParent();
		parent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

	/**
	 * Matches the Blocks child by its label, ignoring case; if no child has that label the check
	 * box stays disabled.
	 */
	private void setBlockParamsCheckboxState() {
		//Enable the Search BLOCK PARAMETERS checkbox if and only if the current search string is not
		//empty and the LOOK FOR:BLOCKS (tree model) checkbox is checked.
		TreeData treeData = fObjectList.getTreeData();
		int[] childrenIds = treeData.getChildren(fTopNodeIds[0]);

		boolean blocksChkBoxState = false;
		for(int id: childrenIds) {
			Object[] currentItem = (Object[])treeData.getItem(id);
			if(((LabeledImageResource)currentItem[0]).getLabel().equalsIgnoreCase("Blocks")) {
				blocksChkBoxState = ((MixedState)(currentItem[1])).getState() == 1;
				break;
			}
		}
		// True when the search text is not empty, despite the name; the check box is enabled only
		// when this and the Blocks state are both true.
		boolean srchStrEmpty = fNameField.getText().length() > 0;
		fBlockParamsCheckbox.setEnabled( blocksChkBoxState && srchStrEmpty);
	}

	/**
	 * Rebuilds the history with searchStr first, followed by up to nine earlier entries that
	 * differ from it, so it holds at most ten. Example: history {"a","b"} and search "b" gives
	 * {"b","a"}. The comparison is exact, so "B" and "b" are both kept.
	 */
	private void addStringToSearchHistory(String searchStr) {
		String[] items = fNameField.getItems();
  		fNameField.removeAllItems();
  		fNameField.addItem(searchStr);
  		int startIdx = (( items.length >= 9 ) ? 9: items.length);

  		for (int idx = 0; idx < startIdx; idx++) {
   		     if (items[idx].compareTo(searchStr) != 0) {
 			     fNameField.addItem(items[idx]);
 			}
  		 }
	}

	/**
	 * Sets the frame to 575 by 340 at (50,50) and puts the panel in the centre, but does not make
	 * the frame visible here.
	 */
	public void CreateFinderWindow() {
		MWFrame finderFrame = new MWFrame("");
		finderFrame.setLocation(50, 50);
		finderFrame.setSize(575, 340);
		finderFrame.setLayout(new MWBorderLayout());
		finderFrame.add(this, "Center");
        finderFrame.addWindowListener(new FinderWindowActivater(this));
    }

    /**
     * Besides the default activation handling, closing the window clears the results table and
     * asks findslobj to clear its stored results.
     */
    class FinderWindowActivater extends MWWindowActivater {
        public FinderWindowActivater(Component c) {
                super(c);
        }
        public void windowClosing( WindowEvent e ) {
                super.windowClosing(e);
                clearResults();
        }
    }


	/**
	 * The frame is created before the panel can be used, since several methods cast getParent() to
	 * a frame.
	 */
	public static Finder CreateFindDlg() {
		Finder finder = new Finder();
		finder.CreateFinderWindow();
		return finder;
	}


	/**
	 * Sets the start-in system to blkName, then refreshes the title, which needs the frame created
	 * first.
	 */
	public static Finder CreateFindDlg(String blkName) {

		Finder fDialog = CreateFindDlg();

		fDialog.getSystemField().setText(blkName);
		fDialog.updateWindowTitle(fDialog);
		return fDialog;
	}

	public static void main(String[] args) {
		CreateFindDlg();
    }


    /**
     * Routes by event source. Results list actions open the selected object, the Find button or
     * Enter in the search field run a search, Cancel hides the frame and clears results, Help
     * opens the finder topic, and the start-in field updates the title.
     */
    public void actionPerformed( ActionEvent e ) {
		// Without this, a property or value still being typed in the advanced list would be
		// missing from the data read below.
		fPVList.commitEdit(); 	//Commit the user's selection to the list before continuing.

		Frame parent = (Frame)getParent();

		if (e.getSource() == fResultsList) {
			// getSelectedIndex returns -1 with no selection, which is sent as 0.
			int selected = fResultsList.getSelectedIndex();
			Object[] openArgs = {new String("OpenObjects"), new Integer(selected + 1)};
			fMatlab.feval("findslobj", openArgs, new FinderObserver("Open"));
   		}

        if (e.getSource() == fFindButton || e.getSource() == fNameField) {
            // Set "Busy" cursor and disable "Find" button
            // Show that search started.
            fStatus.setText(sRes.getString("status.searching"));
            // Busy state is cleared only by the "Find" observer or the invalid-input branch below.
            setBusyAffordance();

			//Enlarge the Find dialog in height once, so that the results become visible
			Dimension newDim = parent.getSize();
			if (!fDialogResized) {
				// Done only on the first search. A 340-pixel-high frame becomes 340/0.65, about
				// 523, and with the divider at 0.65 the controls keep about 340 pixels while the
				// results get the rest.
				parent.setSize(newDim.width, (int)((double)newDim.height/0.65) );
				fMainPanel.setDividerLocation( 0.65D );
				fDialogResized = true;
			}

			boolean validInput = true;
			int nvpairs = 0;
			// nvpairs counts the name/value pairs to append: the checked rows in the advanced tab,
			// or exactly one pair for a simple search.
			boolean simpleSearch = (fSearchPanel.getSelectedIndex() != 1);
			int value = 0;

			TableData pvListData = fPVList.getData();
			if(!simpleSearch) {
				for (int idx=0; idx < pvListData.getHeight(); idx++) {
					Boolean cellValue = (Boolean)(pvListData.getData(idx, 0));
					if (cellValue.booleanValue())
						nvpairs++;
				}
			}
			else {
				// The text is recorded in the history even when it is empty.
				addStringToSearchHistory(fNameField.getText());
				nvpairs = 1;
			}

			// Clear list if needed
            fResultsList.getData().setHeight(0);

			TreeData treeData = fObjectList.getTreeData();

			// Grab the list of look for buttons to pass along
			int parentNo = fNumTopNodes;

			for(int idx = 0; idx < fNumTopNodes; idx++) {
				int[] childrenIds = treeData.getChildren(fTopNodeIds[idx]);
				parentNo += childrenIds.length;

			}
			String[] params = new String[parentNo];

			// Flags are written in tree order: each parent's "true"/"false", then its children's.
			// Only state 1 counts as "true", so a mixed parent (state 2) is sent as "false".
			int idxLoc = 0;
			for(int idx = 0; idx < fNumTopNodes; idx++) {
				Object[] currentItem = (Object[])treeData.getItem(fTopNodeIds[idx]);

				if (((MixedState)(currentItem[1])).getState() == 1) {
					params[idxLoc++] = "true";
				}
				else {
					params[idxLoc++] = "false";
				}

    			int[] childrenIds = treeData.getChildren(fTopNodeIds[idx]);
     			for(int cidx = 0; cidx < childrenIds.length; cidx++) {
					currentItem = (Object[])treeData.getItem(childrenIds[cidx]);

					if (((MixedState)(currentItem[1])).getState() == 1) {
       					params[idxLoc++] = "true";
					}
					else {
   					    params[idxLoc++] = "false";
					}
				}

			}

            if(validInput) {
            	// Twelve fixed slots: "Find", "Objects", the flag array, the start-in system, then
            	// four option name/value pairs. Each search pair adds two more, so a simple search
            	// makes fourteen arguments.
            	Object[] args = new Object[12+2*nvpairs];

				int idx=0;
                args[idx++] = "Find";
                args[idx++] = "Objects";
                args[idx++] = params;
       			args[idx++] = fSystemField.getText();

                args[idx++] = "LookUnderMasks";
                if (fMaskChoice.getState()) {
                    args[idx++] ="on";
                } else {
                    args[idx++] = "off";
                }
                args[idx++] = "FollowLinks";
                if (fLinkChoice.getState()) {
                    args[idx++] = "on";
                } else {
                    args[idx++] = "off";
                }
				args[idx++] = "Regexp";
				value = fRegexpChoice.getSelectedIndex();
				if (value == 0) {
					args[idx++] = "off";
				}
				else {
					args[idx++] = "on";
				}
                args[idx++] = "CaseSensitive";
                if (fCaseChoice.getState())
                     args[idx++] = "on";
                else
                     args[idx++] = "off";
				// Advanced search appends the property label and the text value of each checked
				// row, in row order; unchecked rows are skipped.
				if(!simpleSearch) {
                	for (int i=0; i<pvListData.getHeight(); i++) {
                    	Boolean tBool = (Boolean)(pvListData.getData(i, 0));
                   		if (tBool.booleanValue())
                		{
                   			LabeledImageResource labeledImgRes = (LabeledImageResource)(pvListData.getData(i, 1));
                   			args[idx++] = labeledImgRes.getLabel();
                   			args[idx++] = pvListData.getDataAsText(i, 2);
                  		}
                	}
				}
				else {
				// Select Simple option
				//If the Search BLOCK PARAMETERS checkbox [fBlockParamsCheckbox] is
				//both ENABLED and CHECKED, issue special search for "Simple and Params",
				//otherwise, issue default simple search without Param searching.
					boolean includeParams = (fBlockParamsCheckbox.getState() && fBlockParamsCheckbox.isEnabled());
					if (includeParams) {
						args[idx++] = "SimpleAndParams";
					}
					else {
						args[idx++] = "Simple";
					}
				 	args[idx++] = fNameField.getText();
				}
				// Results come back through FinderObserver("Find"), which fills the table and
				// restores the idle state.
				fMatlab.feval("findslobj", args, new FinderObserver("Find"));

			} else {
                fStatus.setText(sRes.getString("status.invalidProperty"));
                setIdleAffordance();
            }

      	} else if (e.getSource() == fCancelButton) {
			// getFrame is used here rather than the getParent cast used elsewhere.
			getFrame().setVisible(false);
			clearResults();
      	} else if (e.getSource() == fHelpButton) {
          // Opens the finder topic from the Simulink map file under the documentation root.
          com.mathworks.mlservices.MLHelpServices.displayTopic(
                    MLHelpServices.getDocRoot()+"/mapfiles/simulink.map", "finder");
      	} else if (e.getSource() == fSystemField) {

      	  updateWindowTitle(this);
      	}
    }

	/**
	 * Empties the table locally, resets the status text, and tells findslobj to clear its side;
	 * the observer does nothing on completion.
	 */
	private void clearResults() {
		fResultsList.getData().setHeight(0);
		fStatus.setText(sRes.getString("status.ready"));
	    Object[] clearResultsArgs = {new String("ClearResults")};
		fMatlab.feval("findslobj", clearResultsArgs, new FinderObserver("ClearResults"));
	}

	/**
	 * Holds the action word of the request it was created for; completed only acts for "Find" and
	 * ignores every other action.
	 */
	private class FinderObserver implements CompletionObserver {
		String fAction = null;
		public FinderObserver(String action) {
			fAction = action;
		}
    	/**
    	 * Expects a flat String array in groups of five per object: type, name, parent, source,
    	 * destination. Ten strings give two rows. A null or empty array gives zero rows but still
    	 * reports the count and goes idle.
    	 */
    	public void completed(int arg1, Object arg2) {
			if (fAction.equalsIgnoreCase("Find")) {
				String[] values = (String[])arg2;
				int numInjuries = 0;
				if (values != null && values.length > 0) {
					// Row count is the array length divided by five; row idx/5 takes the group
					// starting at idx.
					numInjuries = values.length / 5;
					fResultsList.getData().setHeight(numInjuries);
					for (int idx = 0; idx < values.length; idx += 5) {
						LabeledImageResource injuryTypeIcon = new LabeledImageResource("/com/mathworks/toolbox/simulink/finder/resources/block.gif", values[idx]);
						fResultsList.setCellData(idx/5, 0, injuryTypeIcon);
						fResultsList.setCellData(idx/5, 1, new String(values[idx+1]));
						fResultsList.setCellData(idx/5, 2, new String(values[idx+2]));
						fResultsList.setCellData(idx/5, 3, new String(values[idx+3]));
						fResultsList.setCellData(idx/5, 4, new String(values[idx+4]));
					}

				}

				// Status shows the found count between two resource strings, then the Find button
				// and cursor are restored.
				fStatus.setText(sRes.getString("status.found") + " " + numInjuries + " " + sRes.getString("status.objects"));
            	setIdleAffordance();
			}
		}
	}

	/**
	 * A selection change in the results asks findslobj to select the first selected object, using
	 * a one-based row number; changes with no selection send nothing.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == fResultsList) {
			int selected = fResultsList.getFirstSelectedRow();
			if (selected >= 0) {
				Object[] selectArgs = {new String("SelectObjects"), new Integer(selected + 1)};
				fMatlab.feval("findslobj", selectArgs, new FinderObserver("Select"));
			}
		}
    }

    public void mouseEntered(MouseEvent e) {
    }

	public void mouseExited(MouseEvent e) {
	}

    /**
     * Popup triggers are checked on both press and release because AWT reports them on different
     * events depending on the platform.
     */
    public void mouseReleased(MouseEvent e) {
		processMouseEvents(e);
    }

    public void mousePressed(MouseEvent e) {
		processMouseEvents(e);
    }

	public void mouseClicked(MouseEvent e) {
	}

	/**
	 * Builds the context menu for the selected row from the first three letters of its type label
	 * in column 0; the item texts end with the name from column 1. Menu ids are later handled by
	 * doCommand.
	 */
	private void processMouseEvents(MouseEvent e) {
		if (e.isPopupTrigger() && e.getSource() == (fResultsList)) {
			int selection = fResultsList.getSelectedIndex();
			TableData theData = fResultsList.getData();
			if (selection >= 0) {
				String selectedName = ((LabeledImageResource)theData.getData(selection, 0)).getLabel();
	     	    	fContextMenu.removeAll();
			    	String relativeName = theData.getDataAsText(selection, 1);
                     		// "Blo" gets parameters and properties; "Sig" gets properties only;
                     		// "Ann" gets an empty menu that is still shown; "Jun", "Sta" and "Tra"
                     		// get explore, edit and properties; any other type gets explore and
                     		// properties.
                     		if (selectedName.startsWith("Blo")) {
                        		fContextMenu.addMenuItem(sRes.getString("menuitem.parametersFor") + relativeName, PARAMETERS);
					fContextMenu.addMenuItem(sRes.getString("menuitem.propertiesFor") + relativeName, PROPERTIES);
				} else if (selectedName.startsWith("Sig")) {
			    	     fContextMenu.addMenuItem(sRes.getString("menuitem.properties"), PROPERTIES);
                		} else if (selectedName.startsWith("Ann")) {
				} else if (selectedName.startsWith("Jun") ||
					   selectedName.startsWith("Sta") ||
					   selectedName.startsWith("Tra")) {
		     	    	    fContextMenu.addMenuItem(sRes.getString("menuitem.explore") + relativeName, EXPLORE);
				    fContextMenu.addMenuItem(sRes.getString("menuitem.edit") + relativeName, EDIT);
				    fContextMenu.addMenuItem(sRes.getString("menuitem.properties"), PROPERTIES);
				} else {
		     	    	    fContextMenu.addMenuItem(sRes.getString("menuitem.explore") + relativeName, EXPLORE);
				    fContextMenu.addMenuItem(sRes.getString("menuitem.properties"), PROPERTIES);
				}
				fContextMenu.show((Component)fResultsList, e.getX(), e.getY());
			}
		}
    }


	//This method is invoked when a checkbox in the "Select" column of the look-for tree changes.
    //The state is propagated between a node and its parent or children,
    //then the Search BLOCK PARAMETERS checkbox is enabled/disabled.

	public void valueChanged(ValueEvent e) {
		int theRow = e.getRow();
		int theCol = e.getColumn();

		if(theCol == 1) {
			MWTreeView tcomp = (MWTreeView)e.getSource();
			TreeData treeData = tcomp.getTreeData();

			// Converts the visible row to the tree item id, which the TreeData calls need.
			int childID = treeData.getItemId(theRow);
			Object checkData = tcomp.getCellData(theRow, theCol);
			boolean state = (((MixedState)checkData).getState() == 1);

			if (treeData.hasChildren(childID)) {
				int[] idList = treeData.getChildren(childID);
				for(int i = 0; i < idList.length; i++) {
					MixedState inState = (MixedState)(((Object[])treeData.getItem(idList[i]))[1]);
					// Mixed (2) counts as not checked, so clicking a mixed parent can clear its
					// children.
					inState.setState(state == true ? 1 : 0);
				}
			}
			else {
				int parentID = treeData.getParent(childID);
				boolean allChildrenChecked = false;
				boolean someChildrenChecked = false;
				Object[] currentItem = (Object[])treeData.getItem(parentID);

				// The all-checked scan is done only when this child was checked, since an
				// unchecked child already rules it out.
				if (state) {
					allChildrenChecked = true;
					int[] childrenIds = treeData.getChildren(parentID);
					for (int i = 0; i < childrenIds.length; i++) {
						Object[] cItem = (Object[])treeData.getItem(childrenIds[i]);
						MixedState currentState = (MixedState)(cItem[1]);

						if (currentState.getState() == 0) {
							allChildrenChecked = false;
							break;
						}
					}
				}

				int[] childrenIds = treeData.getChildren(parentID);
				for (int i = 0; i < childrenIds.length; i++) {
					Object[] cItem = (Object[])treeData.getItem(childrenIds[i]);
					MixedState currentState = (MixedState)(cItem[1]);

					if (currentState.getState() == 1) {
						someChildrenChecked = true;
						break;
					}
				}
				if (allChildrenChecked) {
					((MixedState)(currentItem[1])).setState(1);
				} else if (someChildrenChecked) {
					((MixedState)(currentItem[1])).setState(2);
				} else {
					((MixedState)(currentItem[1])).setState(0);
				}
 			 }

			// The MixedState objects were changed in place, so the tree is repainted to show the
			// new states before the block-parameter check box is updated.
			tcomp.repaint();
			setBlockParamsCheckboxState();
		} //if
   	}
  	/**********************************************************************
	 TEXTLISTENER METHODS FOLLOW. ONLY textValueChanged contains code.
	***********************************************************************/
	public void textValueChanged(TextEvent e) {
		//This method is invoked when the value of the text in the search field changes;
		//it updates the enabled state of the Search BLOCK PARAMETERS checkbox.
		if (e.getSource() == fNameField) {
			setBlockParamsCheckboxState();
		}
    }

	// -- Cached class objects used for cell type registration
	static Class mixedStateClass, stringClass, labeledImageResourceClass;

	/**
	 * Used lazily by the constructor to fill the cached Class fields. A missing class is rethrown
	 * as NoClassDefFoundError with the same message.
	 */
	static  Class loadClass(String clazz) {
		try {
			return Class.forName(clazz);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}
}
