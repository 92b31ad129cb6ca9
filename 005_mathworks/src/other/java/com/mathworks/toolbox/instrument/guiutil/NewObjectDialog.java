package com.mathworks.toolbox.instrument.guiutil;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.instrument.Instrument;
import com.mathworks.toolbox.instrument.InstrumentObjectListener;
import com.mathworks.toolbox.instrument.device.drivers.DriverUtil;
import com.mathworks.toolbox.instrument.device.drivers.xml.Parser;
import com.mathworks.toolbox.testmeas.guiutil.RangeTextField;
import com.mathworks.toolbox.testmeas.guiutil.TMFileDialog;
import com.mathworks.toolbox.testmeas.util.TMStringUtil;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * NewObjectDialog is the dialog used for creating new instrument,
 * interface and device objects.
 */

public class NewObjectDialog extends ObjectCreationDialog
        implements Runnable, ItemListener, MouseListener, ActionListener, InstrumentObjectListener {
    
    // ActionCommand property.
    public static final String ACTION = "ACTION";
    
    // ActionCommand types.
    private static final int BROWSE = 1000;          
    private static final int CREATE = 1001;           
    private static final int DRIVER_NAME = 1002; 
    
    // Dialog types.
    public static final int INSTRUMENT = 0;
    public static final int INTERFACE = 1;
    public static final int DEVICE = 2;
    
    // Object panel indices.
    private static final int GPIB = 0;
    private static final int VISA = 1;
    private static final int TCPIP = 2;
    private static final int UDP = 3;
    private static final int SERIAL = 4;
    private static final int DEVICE_OBJ = 5;    
    
    /**
     * Indices into the Linux lists, which leave out GPIB and VISA. TCPIP is 0 here but 2 in the
     * full list.
     */
    private static final int LINUX_TCPIP = 0;
    private static final int LINUX_UDP = 1;
    private static final int LINUX_SERIAL = 2;
    private static final int LINUX_DEVICE_OBJ = 3;   
    
    
    // Array of the object types that can be created.
    private static final String[] instrumentObjectTypes = {"GPIB", "VISA", "TCPIP", "UDP", "serial port", "device"};
    /**
     * The interface list is the instrument list without "device", so the GPIB..SERIAL indices fit
     * both.
     */
    private static final String[] interfaceObjectTypes = {"GPIB", "VISA", "TCPIP", "UDP", "serial port"};
    private static final String[] instrumentLinuxObjectTypes = {"TCPIP", "UDP", "serial port", "device"};
    private static final String[] interfaceLinuxObjectTypes = {"TCPIP", "UDP", "serial port"};
    private static final String[] deviceObjectTypes = {"device"};
    private int instrumentObjType = INTERFACE;    
    
    /**
     * Static, so it is shared by every dialog instance in the JVM.
     */
    private static boolean isInitialzed = false;
    
    // GPIB installation information.
    private static String[] installedGPIBVendors;
    private static Hashtable vendorsAndBids = new Hashtable();
    private static Hashtable bidsAndPads = new Hashtable();
    
    // Driver information from the Matlab Path.
    private static Hashtable allMatlabDrivers = new Hashtable();
    /**
     * matlabDriversOnPath maps names to paths found by MATLAB. allMatlabDrivers holds the same
     * entries plus browsed drivers, and feeds the driver combo box.
     */
    private static Hashtable matlabDriversOnPath = new Hashtable();
    
    // Driver information from the Browse, may or may not be on the path.
    private static Hashtable browsedDrivers = new Hashtable();
    
    // Initialize to -1 (no vendor has a BoardIndex)
    private static int firstAdaptorWithBid = -1;
    
    // Constants used for error reporting,
    private static final String sGpibNotInstalled 
        = sResources.getString("NewObject.NoGpibVendors");
    
    // GPIB Boardindex and PrimaryAddress associated with the last vendor selected
    private String lastBoardIndex = "0";
    /**
     * The last valid values are restored when the user enters an invalid board index or address.
     */
    private String lastPrimaryAddress = "1";
    
    // VISA installation information
    private static String[] installedVisaVendors;
    private static String[] visaRsrcNames;    
    private static final String sVisaNotInstalled 
        = sResources.getString("NewObject.NoVisaVendors");
    
    // Serial port names.
    private static String[] serialPorts;
    
    // Object creation panels.
    private int topPad = 0;
    private MJLabel tempLabel;
    
    // GPIB panel.
    private MJPanel gpibPanel;
    private MJComboBox gpibVendor;
    private MJComboBox gpibBoardIndex;
    private MJComboBox gpibPrimaryAddress;
    
    // SerialPort panel.
    private MJPanel serialPanel;
    private MJComboBox availableSerialPorts;
    
    // VISA panel.
    private MJPanel visaPanel;
    private MJComboBox visaVendor;
    private MJComboBox visaRsrcName;
    
    // TCIP panel.
    private MJPanel tcpipPanel;
    private MJTextField tcpipRemoteHost;
    private RangeTextField tcpipRemotePort;
    
    // UDP panel.
    private MJPanel udpPanel;
    private MJTextField udpRemoteHost;
    private RangeTextField udpRemotePort;
    
    // Device panel.
    private MJPanel devicePanel;
    private MJComboBox driverComboBox;
    private MJLabel interfaceLabel;    
    private MJComboBox interfaceBox;
    private MJTextField interfaceField;
    private MJButton browseButton;
    private MJButton createButton;
    private MJPanel interfacePanelHolder;
    
    // Driver type for the Driver currently selected.
    private int driverType = 0;
    
    // Device panel labels.
    String fInterfaceText = sResources.getString("NewObject.Device.Interface");
    String fResourceNameText = sResources.getString("NewObject.Device.ResourceName");
    
    // Cache of instrument objects and their names in the interface combo box.
    private Hashtable instrumentObjects = new Hashtable();
    
    // Arguments passed to instrgate when creating the object.
    private Object[] matlabArgs;

   /**
    * Create a new object creation dialog.
    * @param instrumentObjType one of the predefines dialog values.
    */
    public NewObjectDialog(int instrumentObjType) {
        
        // Create a temporary working label.
        tempLabel = new MJLabel();
        String string = sResources.getString("NewObject.ObjectTypeLabel");
        tempLabel.setText(string);
                
        // Set the padding based on the length of the label.
        topPad = tempLabel.getPreferredSize().width + 8;        
        
        // Listen for new objects unless this is an interface dialog.
        this.instrumentObjType = instrumentObjType; 
        // Interface dialogs have no interface combo to refresh, so they do not listen.
        if (this.instrumentObjType!= INTERFACE)
            Instrument.addInstrumentObjectListener(this);
    }
    
    /**
     * Override this to check to see if we've initialized, and initialize if necessary.
     */
    protected void makeVisible() {
        // Mode 0 is set first. Only the already-initialized path moves straight to mode 1 here.
        setMode(0);
        // The hardware lists are static and loaded once for all dialogs. The flag is set before
        // the load is queued on MATLAB, so a dialog opened in the meantime does not queue a second
        // load.
        if (!isInitialzed) {
            isInitialzed = true;
            Matlab.whenMatlabReady(new CreationDialogRunnable(this));		
        } else {
            // Later openings refresh only the driver list; serial, GPIB and VISA data are not
            // queried again.
            updateDeviceComponents();
            setMode(1);            
        }
        super.makeVisible();
    }
    
    /**
     * Update the panel once the data is received.
     */
    public void updateForData() {
        // May be called off the event dispatch thread, for example once MATLAB has returned the
        // data. The Swing work is then posted with invokeLater.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    int objTypeIndex = NewObjectDialog.this.getObjTypeIndex();
                    // Only refreshes when GPIB is the chosen type and its panel, and so its combo
                    // boxes, already exist.
                    if (objTypeIndex == GPIB && gpibVendor != null) {
                        updateGPIBComponents();
                    }
                }
            });
        } else {
            int objTypeIndex = NewObjectDialog.this.getObjTypeIndex();
            if (objTypeIndex == GPIB && gpibVendor != null) {
                updateGPIBComponents();
            }
        }
    }
    
    /**
     * Initializes the new object dialog with hardware device information from MATLAB. 
     * All arrays should be the size of the number of devices available.
     * @param ports serialport names
     * @param gpibComp object array of triples containing the following:
     * 1. GPIB vendor name
     * 2. string array of board indices
     * 3. Object array containing each primary address for each board index.
     * @param visaVendorComp visa vendor object array of visa vendors
     * @param visaRsrcComp visa vendor object array of resource names
     * @param drivers driver object array, not associated with the vendor
     */
    public static void initHardwareForLayout(Object[] ports, Object[] gpibComp, Object[] visaVendorComp, Object[] visaRsrcComp, Object[] drivers) {
        // Setup Serial Ports.
        serialPorts = new String[ports.length];
        for (int ii=0; ii<serialPorts.length; ii++)
            serialPorts[ii] = (String) ports[ii];
        
        // Setup GPIB vendors and board indices
        firstAdaptorWithBid = -1;
        if (gpibComp != null) {
            int numVendors = 0;
            // gpibComp is a flat list of (vendor, board indices, primary addresses) triples, so
            // its length must be a multiple of 3. For example, 6 elements give 2 vendors; a
            // leftover element runs past the array end.
            installedGPIBVendors = new String[gpibComp.length/3];
            for (int ii=0; ii<gpibComp.length; ii+=3){
                installedGPIBVendors[numVendors] = (String) gpibComp[ii];
                String[] possibleBids = (String[]) gpibComp[ii+1];
                // vendorPads is indexed in step with possibleBids: vendorPads[jj] holds the
                // primary addresses for board possibleBids[jj].
                Object[] vendorPads = (Object[]) gpibComp[ii+2];
                if (possibleBids != null) {
                    // Only the first vendor with at least one board index is remembered.
                    // updateGPIBComponents selects it by default.
                    if (possibleBids.length > 0 && firstAdaptorWithBid < 0)
                        firstAdaptorWithBid = numVendors; 
                    vendorsAndBids.put(installedGPIBVendors[numVendors], possibleBids);
                    for (int jj=0; jj<possibleBids.length; jj++) {
                        if (vendorPads[jj] != null) {
                            // The key is the vendor name with the board index string appended. For
                            // example, "vendorA" with board "0" gives "vendorA0". A null address
                            // entry leaves that board without a key.
                            bidsAndPads.put((installedGPIBVendors[numVendors]) + possibleBids[jj], 
                                            convertToStringArray((Object[])vendorPads[jj]));
                        }
                    }
                }
                // A vendor whose board list is null is still listed and still takes up a slot.
                numVendors++;
            }
        }
        
        // Setup available VISA vendors.
        if (visaVendorComp != null)
            installedVisaVendors = convertToStringArray(visaVendorComp);
        
        // Setup visa rsrc names.
        if (visaRsrcComp != null)
            visaRsrcNames = convertToStringArray(visaRsrcComp);
        
        // Setup available driver files.
        updateDriversForLayout(drivers);
    }
    
    /**
     * Called to update drivers from MATLAB, in the form of rows
     * holding the driver name at index 0 and its path at index 2.
     */
    public static void updateDriversForLayout(Object[][] drivers) {
        // Clear the list.
        matlabDriversOnPath.clear();
        allMatlabDrivers.clear();
        
        // Fill the list.
        if (drivers != null) {
            for (int ii=0; ii<drivers.length; ii++) {
                matlabDriversOnPath.put(drivers[ii][0], drivers[ii][2]);
                allMatlabDrivers.put(drivers[ii][0], drivers[ii][2]);
            }
        }
        
        // Add any browsed drivers.
        addBrowsedDrivers();
    }
    
    /**
     * Called to update drivers from MATLAB, in 
     * the form of an Object array of Strings.  
     */
    public static void updateDriversForLayout(Object[] drivers) {
        // Clear the list.
        matlabDriversOnPath.clear();
        allMatlabDrivers.clear();
        
        // Fill the list.
        if (drivers != null) {
            for (int ii=0; ii<drivers.length; ii++) {
                String path = (String) drivers[ii];
                // Two paths that yield the same name keep only the last one.
                String driverName = DriverUtil.parseDriverName(path);
                matlabDriversOnPath.put(driverName, path);
                allMatlabDrivers.put(driverName, path);
            }
        }
        
        // Add any browsed drivers.
        addBrowsedDrivers();
    }
    
    /**
     * This adds browsed drivers that are not already on
     * the path or that do not already have the same name.
     */
    private static void addBrowsedDrivers() {
        // Go through browsed driver list and add to allPathDrivers if not anywhere
        // In the allPathDrivers
        Enumeration browsedDriversList = browsedDrivers.keys();
        while (browsedDriversList.hasMoreElements()) {
            String entry = (String)browsedDriversList.nextElement();
            // Hashtable.contains compares values, so this tests the browsed driver's file path,
            // not its name. A browsed file whose path is already on the MATLAB path is left out of
            // allMatlabDrivers entirely.
            if (!matlabDriversOnPath.contains(browsedDrivers.get(entry))) {
                // If the name is already used by a driver on the path, remap the
                // browsed driver under the name with a number appended (i.e. userdriver (2)).
                if (matlabDriversOnPath.keySet().contains(entry)) {
                    int scratch=1;
                    while (matlabDriversOnPath.keySet().contains(entry+" ("+scratch+")"))
                        // While it is a duplicate get the next number that isn't
                        scratch++;
                    Object tmp = browsedDrivers.get(entry);
                    // The browsed entry is renamed in browsedDrivers too, so later refreshes and
                    // the combo box use the numbered name.
                    browsedDrivers.remove(entry);
                    browsedDrivers.put(entry+" ("+scratch+")",tmp);
                    allMatlabDrivers.put(entry+" ("+scratch+")",tmp);
                } else {
                    allMatlabDrivers.put(entry, browsedDrivers.get(entry));
                }
            }
        }
    }
    
    /**
     * Sets which dialog type is used. Choices are INSTRUMENT, INTERFACE or DEVICE.
     * @param instrumentObjType one of the predefined values.
     */
    public void setInstrumentObjType(int instrumentObjType) {
        
        // Rebuilds the panels only when the type actually changes. The listener is added whenever
        // the new type is not INTERFACE.
        int oldInstrumentObjType = this.instrumentObjType;
        this.instrumentObjType = instrumentObjType; 
        
        if (this.instrumentObjType!= INTERFACE)
            Instrument.addInstrumentObjectListener(this);
        
        if (oldInstrumentObjType!= this.instrumentObjType)
            update();
    }
    
    /*
     *  Methods required to extend ObjectCreationDialog.
     */
    public String getObjectTypeLabel() {
        return sResources.getString("NewObject.ObjectTypeLabel");
    }
    
    /**
     * The Linux lists omit GPIB and VISA. Unknown types fall back to the device list.
     */
    public String[] getObjectTypes() {
        
        switch (this.instrumentObjType) {
	    case INSTRUMENT:
		if(PlatformInfo.isLinux()) {
		    return instrumentLinuxObjectTypes;
		}
		return instrumentObjectTypes; 
	    case INTERFACE:
		if(PlatformInfo.isLinux()) {
		    return interfaceLinuxObjectTypes;		    
		}
		return interfaceObjectTypes; 
	    case DEVICE: 
		return deviceObjectTypes; 
	    default: 
		return deviceObjectTypes; 
        }
    }
    
    /**
     * index is a position in getObjectTypes(). DEVICE dialogs always get the device panel,
     * whatever the index.
     */
    public MJPanel getPanel(int index) {
	if(this.instrumentObjType == DEVICE) {
	    return createDevicePanel(); 	    
	} else if(PlatformInfo.isLinux()) {
	    switch(index) {
		case LINUX_TCPIP:
		    return createTCPIPPanel();
		case LINUX_UDP:
		    return createUDPPanel();
		case LINUX_SERIAL: 
		    return createSerialPortPanel();
		case LINUX_DEVICE_OBJ:
		    return createDevicePanel();
	    }
	    
	}
         // Returns null for an unknown index; updateObjectCreationPanel then resets the dialog to
         // its default size.
         switch (index) {
            case GPIB:
                return createGPIBPanel();
            case VISA:
                return createVISAPanel();
            case TCPIP:
                return createTCPIPPanel();
            case UDP:
                return createUDPPanel();
            case SERIAL:
                return createSerialPortPanel();
            case DEVICE_OBJ:
		return createDevicePanel();
        }
        return null;
    }
    
    /** Panel creation methods.
     */
    private MJPanel createGPIBPanel() {
        // Panels are built once per dialog and reused. GPIB values are refreshed through
        // updateForData instead.
        if (gpibPanel != null) {
            return gpibPanel;
        }
        
        // Strings to use for titles, nls labels, and combobox names.
        String deviceVendorString = sResources.getString("NewObject.Gpib.VendorLabel");
        String boardIdxString = sResources.getString("NewObject.Gpib.BoardIdxLabel");
        String primAddrString = sResources.getString("NewObject.Gpib.PrimaryAddrLabel");
        String[] labels = new String[]{deviceVendorString, boardIdxString, primAddrString};
        
        // Layout padding is based on the length of the longest label.        
        tempLabel.setText(deviceVendorString);
        int vendorWidth = tempLabel.getPreferredSize().width;
        tempLabel.setText(boardIdxString);
        int boardWidth = tempLabel.getPreferredSize().width;
        if (boardWidth> vendorWidth)
            vendorWidth = boardWidth;
        tempLabel.setText(primAddrString);
        int addrWidth = tempLabel.getPreferredSize().width;
        if (addrWidth> vendorWidth)
            vendorWidth = addrWidth;
        
        // Create the combo boxes, setting values as we go.
        String[] compNames = {"GPIB Vendor Combobox", "GPIB BoardIndex Combobox", "GPIB PrimaryAddress Combobox"};    
        JComponent[] combo = new JComponent[3];
        gpibVendor = new MJComboBox();
        gpibBoardIndex = new MJComboBox();    
        gpibPrimaryAddress = new MJComboBox();
        gpibBoardIndex.setEditable(true);
        gpibPrimaryAddress.setEditable(true);
        combo[0] = gpibVendor;
        combo[1] = gpibBoardIndex;    
        combo[2] = gpibPrimaryAddress;
        
        // Add listeners.
        gpibVendor.addItemListener(this);
        gpibBoardIndex.addItemListener(this);
        gpibPrimaryAddress.addItemListener(this);
        
        updateGPIBComponents();
        
        // Create the label and text field panel.
        gpibPanel = createPanel(labels, combo, compNames, topPad-vendorWidth);
        return gpibPanel;
    }
    
    private MJPanel createVISAPanel() {
        if (visaPanel != null) {
            return visaPanel;
        }
        
        // Names of the labels, to be layed out.
        String vendorString = sResources.getString("NewObject.Visa.VendorLabel");
        String rsrcNameString = sResources.getString("NewObject.Visa.ResourceNameLabel");
        String[] labels = new String[]{vendorString, rsrcNameString};
        
        // Layout padding is based on the length of the longest label.             
        tempLabel.setText(vendorString);
        int vendorWidth = tempLabel.getPreferredSize().width;
        tempLabel.setText(rsrcNameString);
        int rsrcWidth = tempLabel.getPreferredSize().width;
        if (rsrcWidth> vendorWidth)
            vendorWidth = rsrcWidth;
        
        // Names of the combo boxes, to be layed out.
        String[] compNames = {"VISA Vendor Combobox", "VISA RsrcName Combobox"};    
        
        // Create the combo boxes used to choose the visa vendor. 
        JComponent[] combo = new JComponent[2];
        visaVendor = new MJComboBox();
        // With no resource names the combo stays empty but editable, so a name can be typed.
        if (visaRsrcNames != null && visaRsrcNames.length> 0)
            visaRsrcName = new MJComboBox(visaRsrcNames);
        else
            visaRsrcName = new MJComboBox();
        combo[0] = visaVendor;
        combo[1] = visaRsrcName;
        visaRsrcName.setEditable(true);
        
	// If VISA is not installed, then we will have to disable these 
	// and inform users that they must have VISA.
        if (installedVisaVendors != null && installedVisaVendors.length> 0) {
            for (int ii=0; ii<installedVisaVendors.length; ii++) {
                visaVendor.addItem(installedVisaVendors[ii]);
            }
            visaVendor.setSelectedItem(installedVisaVendors[0]);
        } else {
            // Disable the vendor and resource name combo boxes.
            visaVendor.addItem(sVisaNotInstalled);
            visaVendor.setSelectedIndex(0);
            visaVendor.setEnabled(false);
            visaRsrcName.setEditable(false);
            visaRsrcName.setEnabled(false);
        }
        
        // Create the label and text field panel.
        visaPanel = createPanel(labels, combo, compNames, topPad-vendorWidth);
        return visaPanel;
    }
    
    private MJPanel createSerialPortPanel() {
        if (serialPanel != null) {
            return serialPanel;
        }
        
        // Strings to use for the labels.
        String portString = sResources.getString("NewObject.Serial.PortLabel");
        String[] labels = new String[]{portString};
        
        // Layout padding is based on the length of the longest label.             
        tempLabel.setText(portString);
        int portWidth = tempLabel.getPreferredSize().width;
        
        // Create the array of the component name array for the component array.
        String[] compNames = {"Serial Ports Combobox"};    
        JComponent[] combo = new JComponent[1];
        
        // Create the choice that the user will select.
        availableSerialPorts = new MJComboBox(serialPorts);
        availableSerialPorts.setEditable(true);
        combo[0] = availableSerialPorts;
        
        // Create the label and text field panel.
        serialPanel = createPanel(labels, combo, compNames, topPad-portWidth);
        return serialPanel;
    }
    
    private MJPanel createTCPIPPanel() {
        if (tcpipPanel != null) {
            return tcpipPanel;
        }
        
        // Strings to use for the labels.
        String hostString = sResources.getString("NewObject.Network.RemoteHostLabel");
        String portString = sResources.getString("NewObject.Network.RemotePortLabel");
        String[] labels = new String[]{hostString, portString};
        
        // Layout padding is based on the length of the longest label.             
        tempLabel.setText(hostString);
        int hostWidth = tempLabel.getPreferredSize().width;
        tempLabel.setText(portString);
        int portWidth = tempLabel.getPreferredSize().width;
        if (portWidth> hostWidth)
            hostWidth = portWidth;
        
        // Strings to use for the componenet names.
        String[] compNames = {"TCPIP RemoteHost Textfield", "TCPIP RemotePort Textfield"};    
        JComponent[] field = new JComponent[2];
        
        // Create the fields that the user will input.
        tcpipRemoteHost = new MJTextField("127.0.0.1");
        // The port is limited to 1..65535 with a default of 80, and may be left empty.
        tcpipRemotePort = new RangeTextField(portString, 1.0, 65535.0, "80");
        tcpipRemotePort.setOKToBeEmpty(true);
        field[0] = tcpipRemoteHost;
        field[1] = tcpipRemotePort;
        
        // Create the label and text field panel.
        tcpipPanel = createPanel(labels, field, compNames, topPad-hostWidth);
        return tcpipPanel;
    }
    
    private MJPanel createUDPPanel() {
        if (udpPanel != null) {
            return udpPanel;
        }
        
        // Strings to use for the labels.
        String hostString = sResources.getString("NewObject.Network.RemoteHostLabel");
        String portString = sResources.getString("NewObject.Network.RemotePortLabel");
        String[] labels = new String[]{hostString, portString};
        
        // Layout padding is based on the length of the longest label.      
        tempLabel.setText(hostString);
        int hostWidth = tempLabel.getPreferredSize().width;
        tempLabel.setText(portString);
        int portWidth = tempLabel.getPreferredSize().width;
        if (portWidth> hostWidth)
            hostWidth = portWidth;
        
        // Strings to use for the componenet names.
        String[] compNames = {"UDP RemoteHost Textfield", "UDP RemotePort Textfield"};    
        JComponent[] field = new JComponent[2];
        
        // Create the fields that the user will input.
        udpRemoteHost = new MJTextField("127.0.0.1");
        udpRemoteHost.selectAll();
        udpRemotePort = new RangeTextField(portString, 1.0, 65535.0, "9090");
        udpRemotePort.setOKToBeEmpty(true);
        field[0] = udpRemoteHost;
        field[1] = udpRemotePort;
        
        // Create the label and text field panel.
        udpPanel = createPanel(labels, field, compNames, topPad-hostWidth);
        return udpPanel;
    }
    
    private MJPanel createDevicePanel() {
        if (devicePanel != null) {
            // A reused device panel still refreshes its interface list each time it is shown.
            updateInterfaceComboBox();
            return devicePanel;
        }
        
        // Names of the driver and interface labels, to be layed out.
        String driverNameStr = sResources.getString("NewObject.Device.Driver");
        String[] labels = new String[]{driverNameStr, fInterfaceText};
        
        // Layout padding is based on the length of the longest label.             
        tempLabel.setText(driverNameStr);
        int driverWidth = tempLabel.getPreferredSize().width;
        tempLabel.setText(fInterfaceText);
        int interfaceWidth = tempLabel.getPreferredSize().width;
        if (interfaceWidth> driverWidth)
            driverWidth = interfaceWidth;
        
        // Names of the combo boxes, to be layed out.
        driverComboBox = new MJComboBox();
        interfaceBox = new MJComboBox();    
        interfaceField = new MJTextField(20);
        
        // Set component names.
        driverComboBox.setName("Driver Text Field");
        interfaceBox.setName("Interface Combobox");
        interfaceField.setName("Interface Text Field");
        
        // Button to load existing files.
        browseButton = new MJButton(sResources.getString("NewObject.Button.Browse"));
        
        // Button to add object using creation dialog.
        createButton = new MJButton(sResources.getString("NewObject.Button.Create"));
        
        // Off Unix both buttons get a fixed 83x21 size. On Unix they keep the preferred height
        // with an 83-pixel width, and share one Dimension.
        if (!PlatformInfo.isUnix()) {
            browseButton.setPreferredSize(new Dimension(83, 21));
            createButton.setPreferredSize(new Dimension(83, 21));
        } else {
            // Keep the preferred height but use a fixed width.
            Dimension d = browseButton.getPreferredSize();
            d.width = 83;
            browseButton.setPreferredSize(d);
            createButton.setPreferredSize(d);
        }
        
        browseButton.setName("Browse Button");
        createButton.setName("Create Button");
        
        // Hashtable key order is unspecified, so drivers are listed in no particular order.
        Enumeration matlabDriversList = allMatlabDrivers.keys();    
        while (matlabDriversList.hasMoreElements()) {
            driverComboBox.addItem(matlabDriversList.nextElement());
        }
        
        MJPanel driverAndInterfacePanel = new MJPanel(new BorderLayout(2,0));
        MJPanel buttonPanel = new MJPanel(new GridLayout(2,1,0,4));
        buttonPanel.add(browseButton);
        buttonPanel.add(createButton);
        driverAndInterfacePanel.add(buttonPanel,BorderLayout.EAST);
        
        MJPanel driverInterfacePanel = new MJPanel(new GridLayout(2,1,0,4));
        GridBagConstraints gridbag = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0);
        
        
        MJPanel driverPanel = new MJPanel(new GridBagLayout());
        driverPanel.add(driverComboBox, gridbag);
        driverInterfacePanel.add(driverPanel);
        interfacePanelHolder  = new MJPanel(new GridBagLayout());
        interfacePanelHolder.add(interfaceBox, gridbag);
        driverInterfacePanel.add(interfacePanelHolder);
        
        driverAndInterfacePanel.add(driverInterfacePanel,BorderLayout.CENTER);
        // These start disabled; updateGUIWithDriverInfo enables them for type 0 drivers.
        interfaceBox.setEnabled(false);
        createButton.setEnabled(false);
        
        // Initialize action listeners for the buttons.
        browseButton.putClientProperty(ACTION, new Integer(BROWSE));
        browseButton.addActionListener(this);
        createButton.putClientProperty(ACTION, new Integer(CREATE));	
        createButton.addActionListener(this);
        driverComboBox.putClientProperty(ACTION, new Integer(DRIVER_NAME));
        driverComboBox.addActionListener(this);
        // The mouse listener only sets the path tooltip.
        driverComboBox.addMouseListener(this);
        
        MJPanel masterPanel = new MJPanel(new BorderLayout(topPad-driverWidth,0));
        masterPanel.setBorder(BorderFactory.createTitledBorder(sResources.getString("ObjectCreate.ConfigureCreation.Border")));
        
        
        // Create the label panel.
        MJPanel labelPanel = new MJPanel(new GridLayout(labels.length,1,0,2));
        labelPanel.add(new MJLabel(labels[0]));
        
        interfaceLabel = new MJLabel(fInterfaceText);
        labelPanel.add(interfaceLabel);    
        masterPanel.add(labelPanel, BorderLayout.WEST);
        masterPanel.add(driverAndInterfacePanel, BorderLayout.CENTER);
        
        devicePanel = masterPanel;
        // Must run last, since it needs interfacePanelHolder, interfaceLabel and createButton.
        updateGUIWithDriverInfo();
        return devicePanel;
    }
    
    
    /**
     * Updates the GPIB panel values.
     */
    protected void updateGPIBComponents() {	
	int selectedIndex = 0;	
        // The listeners are detached while the combos are refilled, so itemStateChanged does not
        // validate or re-fill half-built boxes. They are re-attached at the end.
        gpibVendor.removeItemListener(this);
        gpibBoardIndex.removeItemListener(this);
        gpibPrimaryAddress.removeItemListener(this);
        gpibVendor.removeAllItems();
        
        boolean enable = true;
        
        // If GPIB is not installed, then we will disable everything.
        if (installedGPIBVendors == null || installedGPIBVendors.length<=0 || installedGPIBVendors[0] == null) {
            // Show the not installed message in the vendor combo box.
            gpibVendor.addItem(sGpibNotInstalled);
            gpibVendor.setSelectedIndex(0);
            enable = false;
        } else {            
            for (int i=0; i<installedGPIBVendors.length; i++)
            {
                gpibVendor.addItem(installedGPIBVendors[i]);
            }
            
            // Choose a valid boardindex and primary address
            if (firstAdaptorWithBid < 0)
                selectedIndex = 0;
            else
                selectedIndex = firstAdaptorWithBid;
            
            // As a default, choose the first vendor with a board index
            gpibVendor.setSelectedIndex(selectedIndex);		
            // A vendor with no board entry empties the board combo. Its selection is then null,
            // and the "0" fallback below applies.
            updateComboBoxValues(gpibBoardIndex, (String[])vendorsAndBids.get(installedGPIBVendors[selectedIndex]));
            // Specifically select the first item
            lastBoardIndex = (String)gpibBoardIndex.getSelectedItem();
            updateComboBoxValues(gpibPrimaryAddress, (String[])bidsAndPads.get((installedGPIBVendors[selectedIndex])+
                    gpibBoardIndex.getSelectedItem()));
            
            lastPrimaryAddress = (String)gpibPrimaryAddress.getSelectedItem();	    
            // The defaults "0" and "1" are used when the data holds no board index or primary
            // address.
            if (lastBoardIndex == null){
                gpibBoardIndex.addItem("0");
                lastBoardIndex = "0";
            }
            
            if (lastPrimaryAddress == null){
                gpibPrimaryAddress.addItem("1");
                lastPrimaryAddress = "1";
            }
        }
        
        // Enable/disable all of the components according to whether or not GPIB is installed
        gpibVendor.setEnabled(enable);
        gpibBoardIndex.setEnabled(enable);
        gpibBoardIndex.setEditable(enable);
        gpibPrimaryAddress.setEnabled(enable);
        gpibPrimaryAddress.setEditable(enable);
        
        gpibVendor.addItemListener(this);            
        gpibBoardIndex.addItemListener(this);
        gpibPrimaryAddress.addItemListener(this);
    }
    
    /**
     * This is to remove old and add new components incase components were 
     * loaded or created.
     */
    public void updateDeviceComponents() {
        // Nothing to refresh until the device panel has been built.
        if (driverComboBox == null)
            return;
        
        // Update drivers on the path. 
        driverComboBox.removeAllItems();
        Enumeration matlabDriversList = allMatlabDrivers.keys();    
        while (matlabDriversList.hasMoreElements())
            driverComboBox.addItem(matlabDriversList.nextElement());
    }
    
    //
    // Event handling.
    //    
    
    /**
     * Update the dialog for a new object selection.
     */
    protected void updateObjectCreationPanel() {
        super.updateObjectCreationPanel();
        // getPanel may build the panel on first use.
        MJPanel panel = getPanel(getObjTypeIndex());
        if (panel == null) {
            // No panel for the selected object type.
            getDialog().setSize(getDialogDefaultSize());
            return;
        } else if (panel == tcpipPanel) {
            tcpipRemoteHost.requestFocus();
            tcpipRemoteHost.selectAll();
        } else if (panel == udpPanel) {
            udpRemoteHost.requestFocus();
            udpRemoteHost.selectAll();            
        }
        getDialog().pack();
    }
    
    /**
     * Handle events for the buttons.
     */
    public void actionPerformed(ActionEvent e) {
	// Every event source must carry an Integer ACTION property. The values 0 and 1 belong to
	// buttons handled by ObjectCreationDialog; BROWSE, CREATE and DRIVER_NAME start at 1000 to
	// stay clear of them.
	Integer integer = (Integer)((JComponent)e.getSource()).getClientProperty(ACTION);
        switch (integer.intValue()) {
            
            // Actions handled by ObjectCreationDialog; stop listening first.
            case 0:
                // The dialog stops listening for new objects before the superclass handles its
                // buttons.
                if (instrumentObjType != INTERFACE)
                    Instrument.removeInstrumentObjectListener(this);
                super.actionPerformed(e);
                break;
                
            case 1:
                if (instrumentObjType != INTERFACE)
                    Instrument.removeInstrumentObjectListener(this);
                super.actionPerformed(e);
                break;
            
            case BROWSE:
                // The driver information is refreshed only when a file was approved.
                if (createLoadDialog() == JFileChooser.APPROVE_OPTION) 
		    updateGUIWithDriverInfo();
                break;
                
            case CREATE:
                // Open up the create object dialog, then refresh the driver information.
                NewObjectDialog newInterfaceDialog = new NewObjectDialog(INTERFACE);	
                newInterfaceDialog.showAsDialog((MJDialog)
                SwingUtilities.windowForComponent(this.createButton),20,20);
                
            // CREATE has no break and falls through to here, so the driver information is re-read
            // after showAsDialog returns.
            case DRIVER_NAME:
                updateGUIWithDriverInfo();
                break;
            
            default:
                super.actionPerformed(e);
        }
        
    }
    
    /**
     * Handle selection changes in the GPIB combo boxes.
     */
    public void itemStateChanged(ItemEvent e) {
        JComponent item = (JComponent)e.getSource();        
        
        if (item.equals(gpibVendor)) {            
            updateComboBoxValues(gpibBoardIndex, (String[])vendorsAndBids.get(gpibVendor.getSelectedItem()));
            if (gpibBoardIndex.getItemCount() == 0) {
                gpibBoardIndex.addItem("0");
                gpibBoardIndex.setSelectedIndex(0);
            }
        } else if (item.equals(gpibBoardIndex)) {
            try {
                // A non-numeric or negative board index reverts to the last accepted one. That
                // setSelectedItem fires another event, which then passes this check.
                if (TMStringUtil.str2int((String) gpibBoardIndex.getSelectedItem()) < 0) {
                    gpibBoardIndex.setSelectedItem(lastBoardIndex);
                    return;
                }
            }
            catch (Exception ex) {
                gpibBoardIndex.setSelectedItem(lastBoardIndex);
                return;
            }
            updateComboBoxValues(gpibPrimaryAddress, (String[])bidsAndPads.get( 
            	    (String)gpibVendor.getSelectedItem()+
            	    gpibBoardIndex.getSelectedItem()));
            if (gpibPrimaryAddress.getItemCount() == 0) {
                gpibPrimaryAddress.addItem("1");
                gpibPrimaryAddress.setSelectedIndex(0);
            }
            // Recorded only after the value passed validation, so a revert always has a valid
            // target.
            lastBoardIndex = (String)gpibBoardIndex.getSelectedItem();
        }
        else if (e.getSource().equals(gpibPrimaryAddress)) {
            try {
                int primaryAddress = TMStringUtil.str2int((String)gpibPrimaryAddress.getSelectedItem());
                // A GPIB primary address must lie in 1..30. For example, typing 31 or "x" restores
                // lastPrimaryAddress.
                if ((primaryAddress < 1) || (primaryAddress > 30)) {
                    gpibPrimaryAddress.setSelectedItem(lastPrimaryAddress);
                    return;
                }
            }
            catch (Exception ex) {
                gpibPrimaryAddress.setSelectedItem(lastPrimaryAddress);
                return;
            }
            lastPrimaryAddress = (String)gpibPrimaryAddress.getSelectedItem();
        }
    }
    
    /**
     * enter and exit methods are used to set tooltip text for
     * driverComboBox objects when the mouse enters and exits 
     * the component.
     */
    public void mouseEntered(MouseEvent e) {
	// If no driver selected (possible) return
	if (driverComboBox.getSelectedItem() == null)
	    return;
	// The tooltip shows the driver file path.
	Object toolTipText = (allMatlabDrivers.get(driverComboBox.getSelectedItem()));
	if (toolTipText == null)
	    return;
        driverComboBox.setToolTipText(toolTipText.toString());
    }
    
    public void mouseClicked(MouseEvent e) {};
    
    public void mousePressed(MouseEvent e) {};
    
    public void mouseReleased(MouseEvent e) {};
    
    public void mouseExited(MouseEvent e) {
        driverComboBox.setToolTipText(null);
    }
    
    /**
     * Called if an instrument object is added.
     */
    public void instrumentObjectAdded(Instrument obj, String name,
    String mruCommand) {
        // Ignored until the device panel exists.
        if (interfaceBox == null)
            return;

	updateInterfaceComboBox();	
	    }
    
    public void instrumentObjectDeleted(Instrument obj, String name,
    String mruCommand) {
	
    }
    
    private void updateGUIWithDriverInfo() {
	// Read the driver type from the selected driver file.
	try {
	    // The driver type comes from parsing the selected .mdd file. Any failure, including no
	    // selection, falls back to type 0.
	    String mddFilePath = (String)allMatlabDrivers.get(driverComboBox.getSelectedItem());
	    Parser parser = new Parser(mddFilePath);
	    parser.parse();
	    driverType = parser.getDriverTypeId();
	    parser.dispose();   
	} catch (Exception e) {
	    driverType = 0;
	}
	
        // Type 0 drivers take an existing interface object from the combo box, and can create one
        // with Create. Other types take a typed resource name instead, and Create is hidden.
        if (driverType == 0) {
            interfaceBox.setEnabled(true);
	    interfaceBox.setEditable(false);
            createButton.setEnabled(true);
            createButton.setVisible(true);
            interfaceLabel.setText(fInterfaceText);
	    updateInterfaceComboBox();
            updateInterfacePanel(interfaceField, interfaceBox);
        } else {
            interfaceLabel.setText(fResourceNameText);
            createButton.setEnabled(false);
            createButton.setVisible(false);
            updateInterfacePanel(interfaceBox, interfaceField);	   
            validate();
            repaint();
        }
    }
    
    private void updateInterfaceComboBox() {
	// The current selection is read before the box is cleared, so the same object can be selected
	// again.
	Instrument instrumentObject = getInstrument();	
	instrumentObjects.clear();
	interfaceBox.removeAllItems();
	Vector objects = Instrument.getNonLockedObjects();
	String nameInDialog = "";
	Instrument obj = null;
	int selectedIndex = -1;
	
	// Add each non-locked object, keeping the previous selection if it is still there.
	for (int ii=0; ii<objects.size(); ii++) {
	    obj = (Instrument)objects.elementAt(ii);
	    nameInDialog = "";
	    // Names are made unique against the items already added, so two objects named alike still
	    // map to distinct strings.
	    nameInDialog = getInstrumentNameForComboBox(obj.getName());
	    interfaceBox.addItem(nameInDialog);
	    instrumentObjects.put(obj, nameInDialog);
	    // Items are added one per object in Vector order, so ii is also the combo index.
	    if (obj.equals(instrumentObject)) 
		selectedIndex = ii;
	}
	
	if (selectedIndex != -1) {
	    interfaceBox.setSelectedIndex(selectedIndex);
	} else if (interfaceBox.getItemCount()> 0) {
	    interfaceBox.setSelectedIndex(0);
	}
    }
    
    /**
     * Counts items equal to the name or starting with "name (". For example, with "obj" and "obj
     * (1)" already listed, another "obj" becomes "obj (2)".
     */
    private String getInstrumentNameForComboBox(String nameInCombo) {
	int numOccurences = 0;
	for (int ii=0; ii<interfaceBox.getItemCount(); ii++) {
	    String item = (String)interfaceBox.getItemAt(ii);
	    if (item.equals(nameInCombo) || (item.startsWith(nameInCombo+" ("))) {
		numOccurences++;		
	    }
	}
	
	if (numOccurences == 0) {
	    return nameInCombo;
	} else {
	    return nameInCombo+" ("+numOccurences+")";
	}
    }
    
    private void updateInterfacePanel(JComponent toRemove, JComponent toAdd) {
	// If toAdd is already shown there is nothing to swap, so repeated calls leave the panel
	// unchanged.
	if (toAdd.getParent() != null)
	    return;
	
	interfacePanelHolder.remove(toRemove);
	GridBagConstraints gridbag = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0);
	interfacePanelHolder.add(toAdd, gridbag);
	repaint();
    }
    
    /**
     * Reverse lookup from the displayed name to its object. Returns null if nothing is selected or
     * no cached name matches.
     */
    private Instrument getInstrument() {
	String selectedName = (String)interfaceBox.getSelectedItem();
	if (selectedName == null)
	    return null;
	
	Instrument instrObj;
	Instrument instrumentObject;
	Enumeration enumList = instrumentObjects.keys();
	while(enumList.hasMoreElements()) {
	    instrObj = (Instrument)enumList.nextElement();
	    if (((String)instrumentObjects.get(instrObj)).equals(selectedName)) {
		instrumentObject = instrObj;
		return instrumentObject;
	    }
	}
	return null;
    }
    
    /**
     * Type 0 passes the selected Instrument object; other types pass the resource name text.
     */
    private Object getSecondArgumentForDeviceConstructor() {
	if (driverType == 0) {
	    return  getInstrument();
	}
	
	return interfaceField.getText();
    }
    
    private int createLoadDialog() {
        try {
            TMFileDialog fileChooser = new TMFileDialog(sResources.getString("NewObject.LoadDialog.Title"),
            "mdd", 
            "MATLAB Instrument Driver (*.mdd)");
            fileChooser.setCurrentDirectory(new File(Instrument.getPreferenceFile().read("SaveDirectory")));
            
            MJFrame parentFrame = new MJFrame();
            int returnVal = fileChooser.showDialog(1,parentFrame);
            parentFrame.dispose();
            
            // The save directory preference is updated only when a file is approved.
            if (returnVal == JFileChooser.APPROVE_OPTION) {
		String pathAsKey = fileChooser.getSelectedFile().getAbsolutePath();
		String mappingName = DriverUtil.parseDriverName(pathAsKey);
		
		// DetermineIf cached in allmatlabDrivers
		if (allMatlabDrivers.contains(pathAsKey)) { 
                    // Driver already in the list, just select it.
		    driverComboBox.setSelectedItem(mappingName);
		} else if (allMatlabDrivers.keySet().contains(mappingName)) {
		    // New driver whose name is already used, so a number is
		    // appended on (i.e. userdriver (2)).
		    int scratch = 1;
		    // Same numbering as for browsed drivers. "mydriver" taken gives "mydriver (1)"; if
		    // that is also taken, "mydriver (2)", and so on.
		    while (allMatlabDrivers.keySet().contains(mappingName+" ("+scratch+")")) {
			// While it is a duplicate get the next number that isn't
			scratch++;
		    }
		    allMatlabDrivers.put(mappingName+" ("+scratch+")",pathAsKey);
		    // Also recorded in browsedDrivers so it survives the next driver refresh from MATLAB.
		    browsedDrivers.put(mappingName+" ("+scratch+")",pathAsKey);
		    driverComboBox.addItem(mappingName+" ("+scratch+")");
		    driverComboBox.setSelectedItem(mappingName+" ("+scratch+")");
		} else {
		    allMatlabDrivers.put(mappingName, pathAsKey);
		    browsedDrivers.put(mappingName, pathAsKey);
		    driverComboBox.addItem(mappingName);
		    driverComboBox.setSelectedItem(mappingName);
		}
		// Set the save dir preference
                Instrument.getPreferenceFile().update("SaveDirectory",
                fileChooser.getSelectedFile().getParentFile().getPath());
            }
            return returnVal;
        }
        catch (Exception e) {
            return JFileChooser.CANCEL_OPTION;
        }
    }
    
    /**
     * A null list leaves the box empty. An empty list also leaves nothing selected.
     */
    private void updateComboBoxValues(MJComboBox cb, String[] objects){
        cb.removeAllItems();
        if (objects==null)
            return;
        for (int i=0;i<objects.length;i++){
            cb.addItem(objects[i]);
        }
	if (objects.length != 0)
	    cb.setSelectedIndex(0);
    }
    
    private boolean isValidDriverName() {
	// A negative index means no driver is selected. The user sees an error dialog and creation is
	// aborted.
	if (driverComboBox.getSelectedIndex()<0){
	    TMStringUtil.error(getFrame(),
	    sResources.getString("NewObject.ErrorDialog.Title"),
	    sResources.getString("NewObject.ErrorDialog.Message"));		 
	    return false;
	} else {
	    return true;
	}
    }
    
    /**
     * Only queues the instrgate call on MATLAB. true means the request was queued; creation errors
     * are reported later by run().
     */
    public boolean createObject(int index) {
	if (instrumentObjType == DEVICE) {
            if (!isValidDriverName())
                return false;
            
            // Argument layout: helper name, object type, then the type-specific values.
            matlabArgs = new Object[4];
            matlabArgs[0] = "privateCreateObjHelper";
            matlabArgs[1] = "device"; 
	    // Passes the driver file path looked up by the displayed name.
	    matlabArgs[2] = allMatlabDrivers.get(driverComboBox.getSelectedItem().toString());
	    matlabArgs[3] = getSecondArgumentForDeviceConstructor();		
	    Matlab.whenMatlabReady(this);
            return true;
	}   
	
	if(PlatformInfo.isLinux()) {
	    switch (index) {
		case LINUX_TCPIP:
		    matlabArgs = new Object[4];
		    matlabArgs[0] = "privateCreateObjHelper";
		    matlabArgs[1] = "tcpip"; 
		    matlabArgs[2] = tcpipRemoteHost.getText();
		    matlabArgs[3] = tcpipRemotePort.getText();	
		    break;
		case LINUX_UDP:
		    matlabArgs = new Object[4];
		    matlabArgs[0] = "privateCreateObjHelper";
		    matlabArgs[1] = "udp";
		    matlabArgs[2] = udpRemoteHost.getText();
		    matlabArgs[3] = udpRemotePort.getText();
		    break;
		case LINUX_SERIAL: 
		     matlabArgs = new Object[3];
		     matlabArgs[0] = "privateCreateObjHelper";
		     matlabArgs[1] = "serial";		     
		     matlabArgs[2] = availableSerialPorts.getSelectedItem();
		     break;
		case LINUX_DEVICE_OBJ:
		    if (!isValidDriverName()) {
			return false;
		    }
		    matlabArgs = new Object[4];
		    matlabArgs[0] = "privateCreateObjHelper";
		    matlabArgs[1] = "device"; 
		    // Passes the driver file path looked up by the displayed name.
		    matlabArgs[2] = allMatlabDrivers.get(driverComboBox.getSelectedItem().toString());
		    matlabArgs[3] = getSecondArgumentForDeviceConstructor();		
		    break;
	    }
	    Matlab.whenMatlabReady(this);
	    return true;
	}
	
        switch (index) {
            case GPIB:		
                // GPIB passes vendor, board index and primary address exactly as selected or typed
                // in the combo boxes.
                matlabArgs = new Object[5];
                matlabArgs[0] = "privateCreateObjHelper";
                matlabArgs[1] = "gpib"; 
                matlabArgs[2] = gpibVendor.getSelectedItem();
                matlabArgs[3] = gpibBoardIndex.getSelectedItem();	
                matlabArgs[4] = gpibPrimaryAddress.getSelectedItem();						
                break;
            case VISA:
                matlabArgs = new Object[4];
                matlabArgs[0] = "privateCreateObjHelper";
                matlabArgs[1] = "visa"; 
                matlabArgs[2] = visaVendor.getSelectedItem();
                matlabArgs[3] = visaRsrcName.getSelectedItem();			
                break;            
            case TCPIP:
                matlabArgs = new Object[4];
                matlabArgs[0] = "privateCreateObjHelper";
                matlabArgs[1] = "tcpip"; 
                matlabArgs[2] = tcpipRemoteHost.getText();
                matlabArgs[3] = tcpipRemotePort.getText();			
                break;            
            case UDP:
                matlabArgs = new Object[4];
                matlabArgs[0] = "privateCreateObjHelper";
                matlabArgs[1] = "udp";
                matlabArgs[2] = udpRemoteHost.getText();
                matlabArgs[3] = udpRemotePort.getText();							
                break;            
            case SERIAL: 
                matlabArgs = new Object[3];
                matlabArgs[0] = "privateCreateObjHelper";
                matlabArgs[1] = "serial";		     
                matlabArgs[2] = availableSerialPorts.getSelectedItem();	     
                break;    
	    case DEVICE_OBJ:
		if (!isValidDriverName()) {
		    return false;
		}
		matlabArgs = new Object[4];
		matlabArgs[0] = "privateCreateObjHelper";
		matlabArgs[1] = "device"; 
		matlabArgs[2] = allMatlabDrivers.get(driverComboBox.getSelectedItem().toString());
		matlabArgs[3] = getSecondArgumentForDeviceConstructor();		
		break;
        }
        Matlab.whenMatlabReady(this);
        return true;
    }

    /**
     * Runs when MATLAB is ready and reads matlabArgs at that time, not when the call was queued.
     */
    public void run() {
        try {	    
            Matlab.mtFeval("instrgate", matlabArgs, 1);	    
        } catch (Exception e) {  
	    // Report the creation error to the user.
            TMStringUtil.error(getFrame(), sResources.getString("NewObject.ErrorDialog.Title"), e.getMessage());
        }
    }
    
    // Convert Object Arrays to String Array
    private static String[] convertToStringArray(Object[] arrayToConvert) {
        // Every element must be a String or null; anything else fails the cast.
        String[] stringArray = new String[arrayToConvert.length];
        for (int ii=0; ii<stringArray.length; ii++)
            stringArray[ii] = (String) arrayToConvert[ii];
        return stringArray;
    }
}
