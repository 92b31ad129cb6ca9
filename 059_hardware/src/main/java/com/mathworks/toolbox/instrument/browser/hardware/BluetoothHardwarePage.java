/*
 * Shows Bluetooth devices found by a scan as a two-column device and identification table, with a
 * Scan button and a last-scan-date label, and keeps matching tree nodes under a fixed browser
 * path. A scan starts from the button or scanForAll, which disable the button and optionally block
 * browser events, then queue a runnable that asks MATLAB to run instrgate. The MATLAB callback
 * rebuilds fData, creates or updates one node per device, and removes nodes that the new scan no
 * longer found. fData is shared by the table model, save and load, and the two node vectors carry
 * node state from one scan to the next.
 */
package com.mathworks.toolbox.instrument.browser.hardware;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.DefaultSortableTable;
import com.mathworks.toolbox.instrument.Instrument;
import com.mathworks.toolbox.instrument.browser.InstrumentControlBrowser;
import com.mathworks.toolbox.instrument.browser.InstrumentControlBrowserPage;
import com.mathworks.toolbox.instrument.browser.interfaceobj.CommunicationInfo;
import com.mathworks.toolbox.instrument.browser.interfaceobj.CommunicationPage;
import com.mathworks.toolbox.instrument.browser.objects.BluetoothObject;
import com.mathworks.toolbox.instrument.browser.objects.BrowserObject;
import com.mathworks.toolbox.instrument.guiutil.MatrixTableModel;
import com.mathworks.toolbox.testmeas.browser.BrowserConfigFileWriter;
import com.mathworks.toolbox.testmeas.browser.BrowserTreeNode;
import com.mathworks.toolbox.testmeas.util.TMStringUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.w3c.dom.Element;

public class BluetoothHardwarePage extends InstrumentControlBrowserPage
	implements ActionListener {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Its length fixes the column count of every fData row built here.
	 */
	private String[] fHeadings = { 
		"Device", 
		"Identification" };
	
	/**
	 * Rows of device address and identification text, and the data that save writes out.
	 */
	private Object[][] fData;
	private DefaultSortableTable fTable;
	private MatrixTableModel fTableModel;
	private JButton fScanButton;
	private JLabel fLastScanDateLabel;
	private String fInitialDate;
	private InstrumentControlBrowser fBrowser;

	/**
	 * Tree path under which every Bluetooth node is looked up, added and removed.
	 */
	private String[] fPath = { 
		"Instrument Control Toolbox", 
		"Hardware", 
		"Bluetooth" };
	
	/**
	 * Filled in the constructor and passed unchanged to instrgate on each scan.
	 */
	private Object[] fMatlabArgs;
	/**
	 * Nodes built during the current scan, compared against fLastNodes in cleanupNodes and then
	 * swapped into it.
	 */
	private Vector<BrowserTreeNode> fCurrentNodes = new Vector<BrowserTreeNode>();
	private Vector<BrowserTreeNode> fLastNodes = new Vector<BrowserTreeNode>();
	
	/**
	 * Read when a scan starts and when it ends, so each scan entry point sets both before queuing
	 * the MATLAB call.
	 */
	private boolean fDisableonStart = false;
	private boolean fEnableOnFinish = false;
	
	/**
	 * Created on the first scan and reused for every later one.
	 */
	private ScanBluetoothRunnable fScanBluetoothRunnable = null;
	
	/** 
	 * Constructor method.
	 */
	public BluetoothHardwarePage(InstrumentControlBrowser browser) {
		super();	
		
		fBrowser = browser;
		
		setLayout(new BorderLayout(0, 0));
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		layoutPanel();	
		
		fMatlabArgs = new Object[2];
		fMatlabArgs[0] = "privateBrowserHelper";
		fMatlabArgs[1] = "identifyBluetooth";
		
		// This removes the listener that createButtonPanel added, so the Scan button does nothing
		// until setup is called.
		cleanup();
	}
	
	/**
	 * Layout GUI for Hardware Information panel
	 */
	private void layoutPanel() {
		JPanel mainPanel = new JPanel(new BorderLayout( ));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(6, 10, 0, 10));
		add(mainPanel, BorderLayout.CENTER);
		
		fTableModel = new MatrixTableModel(fHeadings);
		fTableModel.setData(fData);
		fTable = new DefaultSortableTable(fTableModel);
		fTable.setName("Bluetooth Hardware Table");
		fTable.getColumnModel().getColumn(0).setPreferredWidth(200);
		fTable.getColumnModel().getColumn(1).setPreferredWidth(1000);
		fTable.getTableHeader().setReorderingAllowed(true);
		
		JScrollPane cSP = new JScrollPane(fTable);
		mainPanel.add(cSP, BorderLayout.CENTER);
		Dimension scrollSize = new Dimension(50, 50);
		cSP.setPreferredSize(scrollSize);	
		
		JPanel buttonPanel = new JPanel(new BorderLayout( 0, 0 ));
	
		// Also used as the scan date of the nodes made by addInitialNodes.
		fInitialDate = TMStringUtil.getDate();
		fLastScanDateLabel = new JLabel("Last scan date: "+ fInitialDate);
		buttonPanel.add(fLastScanDateLabel, BorderLayout.WEST);
		buttonPanel.add(createButtonPanel( ), BorderLayout.CENTER);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
	}
	
	/**
	 * Creates the scan button panel
	 */
	private JPanel createButtonPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 5));
		JPanel innerPanel = new JPanel(new GridLayout(1, 1, 0, 0));
					
		fScanButton = new JButton("Scan");
		fScanButton.addActionListener(this);
		fScanButton.setName("Bluetooth Scan Button");
		innerPanel.add(fScanButton);
		panel.add(innerPanel);
		
		return panel;
	}
	
	/**
	 * Restores the listener that cleanup removed. Each call adds one more registration.
	 */
	public void setup() {
		fScanButton.addActionListener(this);
	}
	
	public void cleanup() {
		fScanButton.removeActionListener(this);
	}
	
	/**
	 * After this, fHeadings is null, and initTableData and updateTableData both read its length.
	 */
	public void dispose() {
		cleanup();
		
		fHeadings = null;
		fData = null;
	}
	
	/**
	 * Write the scanned devices to the browser configuration
	 */
	public void save(BrowserConfigFileWriter _writer, Element xmlTarget) {	
		// Nothing is written before any rows exist.
		if(fData == null) {		
			return;
		}
		
		// Matches the placeholder row that updateTableData writes when a scan finds nothing,
		// because that row has an empty device string.
		if(fData[0][0] == "") {
			return;
		}
			
		String scanDate = fLastScanDateLabel.getText();
		
		for (int i = 0; i < fData.length; i++) {
			// Rows from a scan carry an empty identification rather than null, so they are still
			// written.
			if ((String)fData[i][1] != null) {
				Element inst = _writer.addNode(xmlTarget, "Instrument");
				inst.setAttribute("Type", "Bluetooth");
				inst.setAttribute("LastScanDate", scanDate);
				inst.setAttribute("Identification", (String)fData[i][1]);
				inst.setAttribute("Device", (String)fData[i][0]);
			}
		}
	}
	
	/**
	 * Each call adds one device row and one node, so loading several devices takes one call per
	 * Instrument element.
	 */
	public void load(String _modelId, String _lastScanDate, Element _node) {
		
		if ( !InstrumentControlBrowser.bluetoothSupportInTMTOOL) {
			return;
		}
		
		
		fLastScanDateLabel.setText(_lastScanDate);
		// Keeps only the text after the first ": ", so "Last scan date: X" becomes "X". If there
		// is no ": ", indexOf gives -1 and only the first character is dropped.
		_lastScanDate = _lastScanDate.substring(_lastScanDate.indexOf(": ") + 2);
		
		String addr = _node.getAttribute("Device");
		Object[] myData = new Object[2];
		myData[0] = addr;
		myData[1] = _modelId;
		fTableModel.append(myData);
		fData = fTableModel.getData();
		
		// This sets up the nodes for the BrowserPages
		BrowserTreeNode node = createNode(addr, _modelId, _lastScanDate, fData.length - 1);
		// Recorded as last-known nodes so the next scan can remove this node if the device is not
		// found again.
		fLastNodes.add(node);
	}
	
	/**
	 * Create nodes with warning that hardware instrument was not identified.
	 */
	public void addInitialNodes(String[] _ids) {
		if(_ids == null || _ids.length == 0) {		
			return;
		}

		// Each id gets a node marked as not identified and dated with the page's creation date.
		for (int i = 0; i < _ids.length; i++) {
			BrowserTreeNode node = createNode(_ids[i], 
										"No instrument was identified", 
										fInitialDate, i);																
			fLastNodes.add(node);
		}
										
		initTableData(_ids);
	}
	
	private void initTableData(String[] _ids) {
		fData = null;
		
		// With null ids, fData stays null and the table model is left as it was.
		if(_ids == null) {
			return;
		}
		
		fData = new Object[_ids.length][fHeadings.length];

		for (int i = 0; i < _ids.length; i++) {
			fData[i][0] = _ids[i];
			fData[i][1] = "No instrument was identified";				
		}
		
		if (fTableModel != null) {
			fTableModel.setData(fData);
		}
	}
	
	/**
	 * The Scan button always blocks browser events at the start and unblocks them at the end.
	 */
	public void actionPerformed(ActionEvent e) {
		fDisableonStart = true;
		fEnableOnFinish = true;
		
		getGUIReadyForMATLABCall();
	}
	
	public void scanForAll() {
		fDisableonStart = true;
		fEnableOnFinish = true;
		
		getGUIReadyForMATLABCall();
	}
	
	/**
	 * Lets a caller run a scan without blocking or unblocking browser events, for example as part
	 * of a larger refresh.
	 */
	public void scanForAll(boolean disableOnStart, boolean enableOnFinish) {
		fDisableonStart = disableOnStart;
		fEnableOnFinish = enableOnFinish;
		getGUIReadyForMATLABCall();
	}
	
	public void getGUIReadyForMATLABCall() {
		fScanButton.setEnabled(false);

		if (fDisableonStart) {
			fBrowser.postBlockEventsEvent(true);
		}

		fBrowser.postStatusBarUpdateEvent("Scanning for Bluetooth devices");
		// Instrument object events stay off until the MATLAB callback turns them back on.
		Instrument.enableInstrumentObjectEvents(false);
		
		if (fScanBluetoothRunnable == null) {
			fScanBluetoothRunnable = new ScanBluetoothRunnable();
		}
		
		// The call runs once MATLAB is ready, so this method returns before the scan is done.
		Matlab.whenMatlabReady(fScanBluetoothRunnable);		
	}
		
	/**
	 * Passes itself as the listener, so the same object both starts the MATLAB call and receives
	 * its result.
	 */
	public class ScanBluetoothRunnable implements Runnable, MatlabListener {
		private Matlab matlab = new Matlab();

		public void run() {
			try {
				// Asks for one output. The result arrives later through matlabEvent.
				matlab.feval("instrgate", fMatlabArgs, 1, this);
			} catch (Exception oEx) {
				
			}
		}

		public void matlabEvent(MatlabEvent event) {
			try {
				Instrument.enableInstrumentObjectEvents(true);
				
				// Only status 0 updates the table. The steps after this one run whatever the
				// status is.
				if (event.getStatus() == 0) {
					Object result = event.getResult();
					updateTableData(result);
				}

				fBrowser.postStatusBarUpdateEvent("");
				
				if (fEnableOnFinish) {
					fBrowser.postBlockEventsEvent(false);
				}
				
				fScanButton.setEnabled(true);
				fBrowser.postRefreshFinishedEvent();
			} catch (Exception oEx) {
				
			}
		}
	}
	
	/**
	 * Must run after a scan, because cleanupNodes compares the nodes built here with those of the
	 * previous scan.
	 */
	private void updateTableData(Object result) {
		String scanDate = TMStringUtil.getDate();
		
		fLastScanDateLabel.setText("Last scan date: " + scanDate);
		
		// A null result counts as zero devices.
		String[] ids = (String[])result;
		int nDevicesFound = 0;

		if (ids != null) {
			nDevicesFound = ids.length;
		}

		fData = new Object[nDevicesFound][fHeadings.length];

		// With no devices, no nodes are added, so cleanupNodes removes every node from the
		// previous scan.
		if (fData.length == 0) {		
			fData = new Object[1][fHeadings.length];
			fData[0][0] = "";
			fData[0][1] = "No Bluetooth devices were found";
		}
		else {
			for (int i = 0; i < fData.length; i++) {
				fData[i][0] = ids[i];
				// An empty identification makes the node name just the address.
				fData[i][1] = ""; 
				
				BrowserTreeNode node = createNode((String)fData[i][0], (String)fData[i][1], scanDate, i);
				fCurrentNodes.add(node);
			}
		}
		
		if (fTableModel != null) {
			fTableModel.setData(fData);
		}
		
		cleanupNodes();
	}
	
	/**
	 * Returns the existing node for the address if there is one, so a device seen again keeps the
	 * same node object, and cleanupNodes can find it in fCurrentNodes.
	 */
	private BrowserTreeNode createNode(String _addr, String _id, String _scanDate, int _resultsIndex) {
		String idString = defineNodeIDString(_id);
						
		BrowserTreeNode node = fBrowser.getNode(fPath, _addr);
		
		// A new node gets the shared CommunicationPage and a CommunicationInfo, which is stored in
		// the browser and attached as user data so that removal can find it later.
		if (node == null) {
			node = new BrowserTreeNode(_addr + idString, fBrowser);
			node.setType(4);					
			node.setHelpDirectoryAndPage("instrument", "tmtool_csh\\bluetooth_instrument.html");
			node.setHelpMapAndAnchorTag(MLHelpServices.getDocRoot() + "/toolbox/instrument/instrument.map", 
										"bluetooth_config");
			BluetoothObject newbo = new BluetoothObject(_addr, _id, _scanDate);					
			CommunicationPage buretoothPage = CommunicationPage.getInstance(fBrowser);
	
			CommunicationInfo coInfo = new CommunicationInfo(newbo);
			fBrowser.addToCommunicationInfoStore(coInfo);
			
			newbo.setPanel(buretoothPage);
			node.setPanel(buretoothPage);
			node.setUserData(coInfo);
			fBrowser.addNode(_addr, fPath, node);		
		}
		else {								
			// An existing node keeps its objects. Only its identification, scan date and name are
			// updated.
			CommunicationInfo coData = (CommunicationInfo)node.getUserData();
			BrowserObject bo = coData.getBrowserObject();
			bo.setIdentification(_id);
			bo.setScanDate(_scanDate);
			node.setName(_addr + idString);				
		}
		
		return node;
	 }
	
	 /**
	  * Define additional information appended to device identification in the tree.
	  */
	 private String defineNodeIDString(String ident) {
	 	return ident;
	 }
	 
	 /**
	  * Removes the tree nodes of devices not found by the latest scan.
	  */	
	 private void cleanupNodes() {
		// Example: if the last scan found A and B and this one finds only B, A's node is removed
		// from the tree and its CommunicationInfo is dropped from the store.
		for(int i = 0; i < fLastNodes.size(); i++) {
 			if(!fCurrentNodes.contains(fLastNodes.elementAt(i))) {
 				BrowserTreeNode deletedNode = fLastNodes.elementAt(i);
 				fBrowser.removeNode(deletedNode.getName(), fPath, deletedNode.getUserData());
 				fBrowser.removeBrowserObjectFromCommunicationInfoStore((CommunicationInfo) deletedNode.getUserData());
 			}
 		}
		 	
 		// The nodes of this scan become the reference for the next scan, and a fresh vector
 		// collects that scan's nodes.
 		fLastNodes = fCurrentNodes;
 		fCurrentNodes = null;
 		fCurrentNodes = new Vector<BrowserTreeNode>();
	}	 
}
