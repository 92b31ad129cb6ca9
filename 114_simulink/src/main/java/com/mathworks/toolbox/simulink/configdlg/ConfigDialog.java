/*
 * Builds the panel for a configurable subsystem. Candidate blocks are ticked as members in one
 * list, and the subsystem's inport and outport names are listed and reordered on two tabs. Once
 * enableValueListener has been called, any edit to the block list sends a request to MATLAB's
 * configblk function for the members' port names. ConfigObserver receives the answer and refills
 * both port lists, keeping the current order wherever names still match. Item events from the port
 * lists and the tab panel set the Up and Down buttons, which swap the selected name with its
 * neighbor. OK and Apply send the members and both name lists to configblk, together with the
 * stored block handle.
 */
package com.mathworks.toolbox.simulink.configdlg;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwt.MWBorderLayout;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWGroupbox;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWSplitter;
import com.mathworks.mwt.MWTabPanel;
import com.mathworks.mwt.MWToolTip;
import com.mathworks.mwt.table.CellBoolean;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.TableData;
import com.mathworks.mwt.table.ValueEvent;
import com.mathworks.mwt.table.ValueListener;
import com.mathworks.mwt.window.MWWindowActivater;
import com.mathworks.toolbox.simulink.util.simulink.Simulink;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

/**
 * This code is used by Simulink Configurable Subsystem blocks to
 * display the choices for configuration, the optional information about
 * ports and provides an API for manipulating these features.
 */
public class ConfigDialog extends MWPanel implements ActionListener, ItemListener, ValueListener
{
    private MWListbox  fBlockList;
    private MWTabPanel fPortsTabPanel;
    private MWListbox  fInportList;
    private MWListbox  fOutportList;

    private MWButton fUpButton   = null;
    private MWButton fDownButton = null;
    private MWButton fOkButton    = null;
    private MWButton fCancelButton    = null;
    private MWButton fHelpButton    = null;
    private MWButton fApplyButton    = null;

    /**
     * Handle of the configured block. It stays -1.0 until setBlockHandle is called, and it is
     * passed as a Double in every configblk call.
     */
    private double fBlockHandle = -1.0;
    /**
     * MATLAB connection for both configblk requests; any results come back through a
     * CompletionObserver.
     */
    private Matlab fMatlab=Simulink.getSimulinkInstance();

    /**
     * Localized text for every label, tooltip, button and help line in the dialog.
     */
    private static ResourceBundle sRes =
	ResourceBundle.getBundle("com.mathworks.toolbox.simulink.configdlg.resources.RES_ConfigDialog");

    /**
     * Resource path prefix for the up and down button images.
     */
    private static final String fPrefix =
	"/com/mathworks/toolbox/simulink/configdlg/resources/";


    public double getBlockHandle()
    {
	return fBlockHandle;
    }

    public void setBlockHandle(double handle)
    {
	fBlockHandle = handle;
    }


    public MWListbox getBlockList()
    {
	return fBlockList;
    }

    /**
     * Until this is called, edits to the block list do not reach valueChanged, so the list can be
     * filled beforehand without triggering port-name requests.
     */
    public void enableValueListener()
    {
	fBlockList.addValueListener(this);
    }

    /**
     * Runs for any change in the block list. It gathers the names of the ticked rows and then
     * either asks configblk for those members' port names or empties both port lists when nothing
     * is ticked.
     */
    public void valueChanged(ValueEvent ev)
    {
	int col = ev.getColumn();
	int row = ev.getRow();

	MWListbox list = (MWListbox)ev.getSource();
	TableData data = list.getData();
	int height = data.getHeight();
	int nTrue = 0;
	// Two passes: the first counts ticked rows to size the array, the second fills it. The cast
	// assumes column 1 holds a Boolean in every row.
	for (int i = 0; i < height; i++) {
            if ( ((Boolean)data.getData(i,1)).booleanValue() ) {
		nTrue++;
	    }
	}

	String[] blkNames = new String[nTrue];
	int j = 0;
	for (int i = 0; i < height; i++) {
            if ( ((Boolean)data.getData(i,1)).booleanValue() ) {
		blkNames[j] = new String(data.getDataAsText(i,0));
		j++;
	    }
	}


	if (blkNames.length>0) {
	    // Requests two outputs, and ConfigObserver reads them in that order: inport names, then
	    // outport names.
	    Object[] funLHS1 = {new String("GetPortNames"), new Double(fBlockHandle), blkNames};
	    fMatlab.feval("configblk", funLHS1, 2, new ConfigObserver("PortNames"));
	}
	else {
	    setInportNames(null);
	    setOutportNames(null);
	}
    }

    /**
     * Handles selection changes in either port list and also tab switches. For a tab event, the
     * list on the newly selected tab is checked; index 0 is the inports tab.
     */
    public void itemStateChanged(ItemEvent ev)
    {
	Object object = ev.getSource();

	MWListbox currentlist = null;

	if ( (object == fInportList) || (object == fOutportList) ) {
	    currentlist = (MWListbox)object;
	}
	else {
	    if ( fPortsTabPanel.getSelectedIndex()==0 ) {
		currentlist = fInportList;
	    } else {
		currentlist = fOutportList;
	    }
	}

	int firstselected = currentlist.getFirstSelectedRow();
	TableData tdata = currentlist.getData();

	int endIndex = tdata.getHeight();
	
	// Up needs a row above and Down needs a row below. For example, with 3 rows, row 0 enables
	// only Down, row 1 enables both, and row 2 enables only Up. A first selected row below 0
	// disables both buttons.
	if ( (firstselected >= 1) && (firstselected < endIndex) ) {
	    fUpButton.setEnabled(true);
	} else {
	    fUpButton.setEnabled(false);
	}

	if ( (firstselected >= 0) && (firstselected < endIndex-1) ) {
	    fDownButton.setEnabled(true);
	} else {
	    fDownButton.setEnabled(false);
	}
    }

    public void actionPerformed(ActionEvent ev)
    {
	Object object = ev.getSource();

	// OK applies the settings and then disposes the frame; Cancel disposes it without applying
	// anything.
	if (object == fOkButton) {
            ApplySettings();
	    getFrame().dispose();
	}
	else {
	    if (object == fCancelButton) {
		getFrame().dispose();
	    }
	    else if (object == fHelpButton) {
		MLHelpServices.displayTopic("simulink","configurablesubsystem");
	    }
	    else if (object == fApplyButton) {
		ApplySettings();
	    }
	}

	// Now handle the case when the object == fUpButton or fDownButton
	if ( (object == fUpButton) || (object == fDownButton) ) {
	    MWListbox currentlist = null;
	    if ( fPortsTabPanel.getSelectedIndex()==0 ) {
		currentlist = fInportList;
	    } else {
		currentlist = fOutportList;
	    }

	    // Swaps only the column-0 text of the selected row and its neighbor, and moves the
	    // selection along with it. For example, selecting row 2 and pressing Up swaps rows 1 and 2
	    // and then selects row 1. The neighbor stays in range because of the button states set in
	    // itemStateChanged.
	    int firstselected = currentlist.getFirstSelectedRow();
	    if (firstselected >= 0) {
		TableData tdata = currentlist.getData();
		String tempstring = tdata.getDataAsText(firstselected,0);
		if (object == fUpButton) {
		    tdata.setDataAsText(firstselected,0,tdata.getDataAsText(firstselected-1,0));
		    tdata.setDataAsText(firstselected-1,0,tempstring);
		    currentlist.setSelectedIndex(firstselected-1);
		}
		else {
		    tdata.setDataAsText(firstselected,0,tdata.getDataAsText(firstselected+1,0));
		    tdata.setDataAsText(firstselected+1,0,tempstring);
		    currentlist.setSelectedIndex(firstselected+1);
		}
	    }
	}

    }

    /**
     * Sends the whole configuration to configblk as name/value pairs: the ticked members
     * (collected the same way as in valueChanged), then every inport and outport name. The names
     * go in their displayed order, so an order set with Up and Down is what gets applied. No
     * completion observer is passed, so nothing here reacts to the result.
     */
    public void ApplySettings()
    {
        TableData data = fBlockList.getData();
        int height = data.getHeight();
        int nTrue = 0;
        for (int i = 0; i < height; i++) {
            if ( ((Boolean)data.getData(i,1)).booleanValue() ) {
                nTrue++;
            }
        }
        
        String[] blkNames = new String[nTrue];
        int j = 0;
        for (int i = 0; i < height; i++) {
            if ( ((Boolean)data.getData(i,1)).booleanValue() ) {
                blkNames[j] = new String(data.getDataAsText(i,0));
                j++;
            }
        }

        TableData itable = fInportList.getData();
        int icount = itable.getHeight();
        String[] inames = new String[icount];
        for (int i = 0; i < icount; i++) {
            inames[i] = new String(itable.getDataAsText(i,0));
        }

        TableData otable = fOutportList.getData();
        int ocount = otable.getHeight();
        String[] onames = new String[ocount];
        for (int i = 0; i < ocount; i++) {
            onames[i] = new String(otable.getDataAsText(i,0));
        }
        
        Object[] funLHS = {new String("Apply"), new Double(fBlockHandle),
                           new String("Members"), blkNames,
                         new String("InportNames"), inames,
                         new String("OutportNames"), onames};
	fMatlab.feval("configblk", funLHS, (CompletionObserver)null);
    }

    /**
     * Merges new names with the current list. Names already in the table keep their table order,
     * remaining new names follow in their given order, and names found only in the table are
     * dropped. For example, table [b, a, c] and data [a, b, d] give [b, a, d]. The output length
     * always equals data's length. Matched entries in the caller's array are set to null, which
     * also keeps one entry from matching twice.
     */
    private String[] reorderNameData(TableData table, String[] data)
    {
	int  tablesize = table.getHeight();
	String[] tabledata = new String[tablesize];
	int datasize = data.length;
	String[] outdata = new String[datasize];
	
	for (int i = 0; i < tablesize; i++) {
	    tabledata[i] = table.getDataAsText(i,0);
	}

	int counter = 0;

	for (int i = 0; i < tablesize; i++) {
	    for (int j = 0; j < datasize; j++) {
		if (tabledata[i].equals(data[j])) {
		    outdata[counter] = tabledata[i];
		    counter += 1;
		    data[j] = null;
		    break;
		}
	    }
	}

	for (int j = 0; j < datasize; j++) {
	    if (data[j] != null) {
		outdata[counter] = data[j];
		counter += 1;
	    }
	}
	
	return outdata;
    }

    /**
     * Null clears the list. Otherwise the names are reordered against the current rows, and only
     * then is the table emptied and refilled, because the reordering needs the old rows.
     */
    public void setInportNames(String[] data)
    {
	TableData table = fInportList.getData();
	String[] newdata = data;
	if (data != null) {
	    newdata = reorderNameData(table, data);
	}
	table.setHeight(0);
	int h=0;
	if (newdata != null) {
	    h = newdata.length;
	    fInportList.getData().setHeight(h);
	}

	for (int i=0;i<h;i++) {
	    fInportList.setCellData(i,0,newdata[i]);
	}
    }

    /**
     * Works the same way as setInportNames, but for the outport list.
     */
    public void setOutportNames(String[] data)
    {
	TableData table = fOutportList.getData();
	String[] newdata = data;
	if (data != null) {
	    newdata = reorderNameData(table, data);
	}
	table.setHeight(0);
	int h=0;
	if (newdata != null) {
	    h = newdata.length;
	    fOutportList.getData().setHeight(h);
	}

	for (int i=0;i<h;i++) {
	    fOutportList.setCellData(i,0,newdata[i]);
	}
    }

    public void clearBlockChoices()
    {
	fBlockList.getData().setHeight(0);
    }

    /**
     * Shows two localized help lines in place of block choices.
     */
    public void addInfoAboutBlockChoices()
    {
	clearBlockChoices();
	fBlockList.getData().setHeight(2);
	fBlockList.setCellData(0,0,sRes.getString("blocklist.helpLine1"));
	fBlockList.setCellData(1,0,sRes.getString("blocklist.helpLine2"));
    }

    /**
     * Each flag that equals 1 ticks its row's member box, and any other value leaves it clear.
     * memflag needs at least as many entries as data has. Null data leaves the list empty.
     */
    public void addBlockChoices(String[] data, int[] memflag)
    {
	clearBlockChoices();

	if (data!=null) {
	    int h = data.length;
	    fBlockList.getData().setHeight(h);

	    // Add the strings.
	    for (int i=0;i<h;i++) {
		fBlockList.setCellData(i,0,new String(data[i]));
		fBlockList.setCellData(i,1,new Boolean(memflag[i] == 1 ? true : false));
	    }
	}

    }

    /**
     * Only OK and Apply change here; Cancel and Help stay usable.
     */
    public void enableDialog(boolean okflag)
    {
	fOkButton.setEnabled(okflag);
	fApplyButton.setEnabled(okflag);
    }

    /**
     * The block-choice list goes on the left of a splitter. The inport and outport tabs with the
     * Up and Down buttons go on the right, and OK, Cancel, Help and Apply go along the bottom. The
     * port lists and the tab panel register this panel as their item listener here. The block
     * list's value listener is added only by enableValueListener.
     */
    public ConfigDialog() 
    {
	// The listbox of block selection choices.
	MWGroupbox leftGroupbox = new MWGroupbox(sRes.getString("groupbox.listOfBlockChoices"));
	leftGroupbox.setLayout(new MWBorderLayout());

	// The listbox. The gui stuff.
	fBlockList = new MWListbox();
	fBlockList.setColumnCount(2);	// 2 columns so that we can have check boxes.

	fBlockList.setColumnHeaderData(0, sRes.getString("blocklist.blockName"));
	fBlockList.setAutoExpandColumn(0);
	fBlockList.setMinAutoExpandColumnWidth(30);

	fBlockList.setColumnHeaderData(1, sRes.getString("blocklist.member"));
	fBlockList.setColumnWidth(1, 50);
	fBlockList.getColumnOptions().setHeaderVisible(true);

	// Check box style, centered horizontally.
	Style checkboxStyle = new Style(Style.HALIGNMENT | Style.EDITABLE);
	checkboxStyle.setEditable(true);
	checkboxStyle.setHAlignment(Style.CENTER);

	// Boolean cells are drawn as check boxes, and String cells are drawn by CustomCellText, which
	// highlights ticked rows. Each Class is looked up on first use and kept in the static fields.
	fBlockList.registerCellType(booleanClass==null ?
				    (booleanClass = classForName("java.lang.Boolean")):booleanClass,
				    new CellBoolean(fBlockList));

	fBlockList.registerCellType(stringClass==null ?
				    (stringClass = classForName("java.lang.String")):stringClass,
				    new CustomCellText(fBlockList));
	
	fBlockList.setColumnStyle(1,checkboxStyle);

	// Set the listbox selection mode to single selection.
        fBlockList.getSelectionOptions().setMode(1);

	MWToolTip tooltip = new MWToolTip(fBlockList,sRes.getString("tooltip.choices"));
	leftGroupbox.add(fBlockList, "Center");

	// The right side of the dialog - the tabbed pane for input/output.
	MWGroupbox rightGroupbox = new MWGroupbox(sRes.getString("groupbox.portInformation"));
	rightGroupbox.setLayout(new MWBorderLayout(5, 5));

	// The inport panel
	MWPanel ipanel = new MWPanel();
	ipanel.setLayout(new MWBorderLayout());

	// The inport listbox.
	fInportList = new MWListbox();
	fInportList.setColumnCount(1);
	fInportList.getColumnOptions().setHeaderVisible(false);
	fInportList.addItemListener(this);
	tooltip = new MWToolTip(fInportList,sRes.getString("tooltip.inports"));
	ipanel.add(fInportList, "Center");

	// The outport panel
	MWPanel opanel = new MWPanel();
	opanel.setLayout(new MWBorderLayout());

	// The listbox of output names.
	fOutportList = new MWListbox();
	fOutportList.setColumnCount(1);
	fOutportList.getColumnOptions().setHeaderVisible(false);
	fOutportList.addItemListener(this);
	tooltip = new MWToolTip(fOutportList,sRes.getString("tooltip.outports"));
	opanel.add(fOutportList, "Center");

	// Create the taabed panel and add the two panels.
	fPortsTabPanel = new MWTabPanel();
	fPortsTabPanel.addPanel(sRes.getString("string.inports"), ipanel);
	fPortsTabPanel.addPanel(sRes.getString("string.outports"), opanel);
	// Starting on the inports tab matches itemStateChanged and actionPerformed, which both treat
	// tab index 0 as the inport list.
	fPortsTabPanel.selectPanel(sRes.getString("string.inports"));

	fPortsTabPanel.addItemListener(this);

	// The buttons associated with reordering the listbox.
	MWPanel updownPanel = new MWPanel(new MWBorderLayout());	// flow the buttons starting from the top.
	MWPanel gridPanel = new MWPanel(new GridLayout(4,1,0,5));	// 4 rows: two spacer labels, then the up and down buttons.
	updownPanel.add(gridPanel, "North");

	gridPanel.add(new MWLabel(""));
	gridPanel.add(new MWLabel(""));

	fUpButton = new MWButton(new MWImageResource(fPrefix+"up.gif"));
	// Both move buttons start disabled until itemStateChanged finds a selected port row.
	fUpButton.setEnabled(false);
	fUpButton.addActionListener(this);
	tooltip = new MWToolTip(fUpButton,sRes.getString("tooltip.up"));
	gridPanel.add(fUpButton);

	fDownButton = new MWButton(new MWImageResource(fPrefix+"down.gif"));
	fDownButton.setEnabled(false);
	fDownButton.addActionListener(this);
	tooltip = new MWToolTip(fDownButton,sRes.getString("tooltip.down"));
	gridPanel.add(fDownButton);

	rightGroupbox.add(fPortsTabPanel, "Center"); 
	rightGroupbox.add(updownPanel, "East");

	MWPanel buttonpanel = new MWPanel();
	buttonpanel.setInsets(new java.awt.Insets(0, 0, 0, 0));
	buttonpanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

	fOkButton = new MWButton(sRes.getString("button.ok"));
	fOkButton.addActionListener(this);
	buttonpanel.add(fOkButton);

	fCancelButton = new MWButton(sRes.getString("button.cancel"));
	fCancelButton.addActionListener(this);
	buttonpanel.add(fCancelButton);

	fHelpButton = new MWButton(sRes.getString("button.help"));
	fHelpButton.setEnabled(true);
	fHelpButton.addActionListener(this);
	buttonpanel.add(fHelpButton);

	fApplyButton = new MWButton(sRes.getString("button.apply"));
	fApplyButton.addActionListener(this);
	buttonpanel.add(fApplyButton);

	MWSplitter splitter = new MWSplitter(leftGroupbox, rightGroupbox);
	splitter.setOrientation(MWSplitter.VERTICAL_SPLITTER);
	splitter.setDividerLocation(0.5);


	MWPanel maincontainer = new MWPanel();
	maincontainer.setLayout(new MWBorderLayout());
	maincontainer.setInsets(new java.awt.Insets(5, 5, 5, 5));
	maincontainer.add(splitter, "Center");
	maincontainer.add(buttonpanel, "South");

	this.setLayout(new GridLayout(1,1));
	this.add(maincontainer);
    }

    /**
     * Creates a 500x300 frame whose title is the localized prefix plus the given name, and places
     * a new dialog in it. The dialog is made visible, but this method never shows the frame, and
     * the block handle and choices are left for the caller to set.
     */
    public static ConfigDialog CreateConfigDialog(String name)
    {
	MWFrame frame = new MWFrame(sRes.getString("frame.configDialog")+ " " + name);
	frame.setSize(500,300);
	frame.setLayout(new MWBorderLayout());

	ConfigDialog cdlg = new ConfigDialog();
	frame.add(cdlg,"Center");
	frame.addWindowListener(new MWWindowActivater(cdlg));   
	cdlg.setVisible(true);
	return cdlg;
    }

    public static void main(String[] argv)
    {
	// Builds one dialog with a fixed sample title and populates nothing.
	CreateConfigDialog("Jordan");
    }



    /**
     * Class objects registered as cell types; the constructor fills them on first use.
     */
    static Class stringClass;
    static Class booleanClass;

    /**
     * Turns a missing class into NoClassDefFoundError, so callers need no checked exception.
     */
    static Class classForName(String className) {
	try {
	    return Class.forName(className);
	}
	catch (ClassNotFoundException cnfe) {
	    throw new NoClassDefFoundError(cnfe.getMessage());
	}
    }

    /**
     * Receives configblk results. Only the PortNames action is handled, and it expects an Object
     * array of two String arrays, inports first. Results for any other action are ignored.
     */
    private class ConfigObserver implements CompletionObserver 
    {
	String fAction = null;

	public ConfigObserver(String action)
	{
	    fAction = action;
	}

	public void completed(int nArgsOut, Object result)
	{
	    if (fAction.equalsIgnoreCase("PortNames")) {
		Object[] funLHS = (Object[])result;
		String[] inportnames  = (String[])funLHS[0];
		String[] outportnames = (String[])funLHS[1];

		setInportNames(inportnames);
		setOutportNames(outportnames);
	    }
	}
    }
}
