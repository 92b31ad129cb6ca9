/*
 * Builds a dialog for creating instrument objects: interface connections (GPIB, VISA, TCPIP, UDP,
 * serial port) and device objects made from a driver file. The requests are handed to MATLAB.
 * Hardware and driver data arrive through the static methods initHardwareForLayout and
 * updateDriversForLayout and are kept in static tables that every dialog instance shares.
 * makeVisible queues one-time setup through Matlab.whenMatlabReady on the first opening and only
 * refreshes the driver list after that. getPanel builds each object type's input panel on first
 * use and caches it. createObject packs the chosen values into matlabArgs and then starts a worker
 * that calls instrgate on the MATLAB thread, so the arguments must be set before the worker
 * starts.
 */
package com.mathworks.toolbox.instrument.guiutil;

import com.mathworks.jmi.AWTUtilities;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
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
import javax.swing.SwingUtilities;

/**
 * One object is the listener for its own combo boxes (item events), its buttons and driver box
 * (action events), hovering over the driver box (mouse events) and new instrument objects. The
 * instrument-object listener is registered only for non-interface dialogs, in the constructor and
 * in setInstrumentObjType. It is removed again when actionPerformed handles codes 0 or 1.
 */
public class NewObjectDialog
    extends ObjectCreationDialog
    implements ItemListener, MouseListener, ActionListener, InstrumentObjectListener {

    /**
     * Fixed serialization version for this Swing component.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A single worker serves every create request. It reads the matlabArgs field when it runs
     * rather than taking arguments, so createObject always fills matlabArgs before calling start.
     */
    private final CreateObjectWorker        createObjectWorker = new CreateObjectWorker();
    
    /**
     * Key of the client property that the Browse and Create buttons and the driver combo box
     * carry. actionPerformed reads the Integer stored under it to decide what to do.
     */
    public static final String              ACTION             =  "ACTION";
    /**
     * Browse, Create and driver-selection codes start at 1000, which keeps them apart from codes 0
     * and 1. actionPerformed passes those two codes on to the superclass.
     */
    private static final int                BROWSE             =  1000;
    private static final int                CREATE             =  1001;
    private static final int                DRIVER_NAME        =  1002;
    
    /**
     * Dialog kinds. They choose the label text, the list returned by getObjectTypes, and whether
     * the dialog listens for new instrument objects.
     */
    public static final int                 INSTRUMENT             = 0;
    public static final int                 INTERFACE              = 1;
    public static final int                 DEVICE                 = 2;
    
    // Object Indices/Types
    private static final int                GPIB               = 0;
    /**
     * These constants and GPIB (0) are positions in instrumentObjectTypes and
     * interfaceObjectTypes. They must stay in the same order as those arrays, because getPanel and
     * createObject receive the selected list index on platforms other than Linux.
     */
    private static final int                VISA               = 1;
    private static final int                TCPIP              = 2;
    private static final int                UDP                = 3;
    private static final int                SERIAL             = 4;
    private static final int                DEVICE_OBJ         = 5;
    
    /**
     * Positions in the Linux lists, which leave out GPIB and VISA. For example, TCPIP is index 0
     * on Linux but index 2 elsewhere, so getPanel and createObject test the platform before they
     * interpret an index.
     */
    private static final int                LINUX_TCPIP                  = 0;
    private static final int                LINUX_UDP                    = 1;
    private static final int                LINUX_SERIAL                 = 2;
    private static final int                LINUX_DEVICE_OBJ             = 3;
        
    /**
     * Full instrument list. Each entry's position equals the matching constant, from GPIB (0) to
     * DEVICE_OBJ (5).
     */
    private static final String[]           instrumentObjectTypes          = { "GPIB",
                                                                               "VISA",
                                                                               "TCPIP",
                                                                               "UDP",
                                                                               "serial port",
                                                                               "device"
                                                                             };

    /**
     * The instrument list without "device", so interface indices 0 to 4 map to the same constants.
     */
    private static final String[]           interfaceObjectTypes           = { "GPIB",
                                                                               "VISA",
                                                                               "TCPIP",
                                                                               "UDP",
                                                                               "serial port"
                                                                             };

    /**
     * Linux instrument list, ordered to match LINUX_TCPIP through LINUX_DEVICE_OBJ.
     */
    private static final String[]           instrumentLinuxObjectTypes     = { "TCPIP",
                                                                               "UDP",
                                                                               "serial port",
                                                                               "device"
                                                                             };

    /**
     * Linux interface list, which is the Linux instrument list without "device".
     */
    private static final String[]           interfaceLinuxObjectTypes      = { "TCPIP",
                                                                               "UDP",
                                                                               "serial port"
                                                                             };

    /**
     * A device dialog offers only this entry. getPanel returns the device panel for any index when
     * the dialog kind is DEVICE.
     */
    private static final String[]           deviceObjectTypes           = { "device" };

    /**
     * Starts as INTERFACE and is always replaced by the constructor argument.
     */
    private int                             instrumentObjType = INTERFACE;
    
    /**
     * Static, so only the first makeVisible of any dialog in the process queues the MATLAB-ready
     * setup. Every later opening, in any instance, just refreshes the driver list.
     */
    private static boolean                  isInitialzed       = false;
    
    // GPIB state
    private static String[]                 installedGPIBVendors;
    /**
     * Maps a vendor name to its board ID strings. Vendors whose board list was null are never put
     * here, so looking them up returns null and leaves the board box empty.
     */
    private static Hashtable<String, String[]>         vendorsAndBids       = new Hashtable<String, String []>();
    /**
     * The key is the vendor name joined directly to a board ID, so board "0" of a vendor "V" is
     * stored under "V0". The value is that board's primary addresses as a String array.
     */
    private static Hashtable<Object, Object>            bidsAndPads          = new Hashtable<Object, Object>();
    /**
     * Maps the name shown in the driver combo box to a driver file path. It holds the drivers on
     * the MATLAB path plus browsed drivers, which may carry a " (n)" suffix.
     */
    private static Hashtable<String, Object>          allMatlabDrivers     = new Hashtable<String, Object>();
    /**
     * Only the drivers reported from the MATLAB path. addBrowsedDrivers checks browsed names and
     * paths against this map.
     */
    private static Hashtable<String, String>          matlabDriversOnPath  = new Hashtable<String, String>();
    /**
     * Drivers picked with Browse, keyed by display name. They are kept apart so that rebuilding
     * the path drivers does not lose them.
     */
    private static Hashtable<String, Object>          browsedDrivers       = new Hashtable<String, Object>();
    /**
     * initHardwareForLayout sets this to the position of the first vendor whose board ID array is
     * non-empty, and updateGPIBComponents preselects that vendor.
     */
    private static int                      firstAdaptorWithBid  = -1;   // -1 indicates no GPIB vendor with boards
    /**
     * Shown as the only, disabled, vendor entry when no GPIB vendor data exists.
     */
    private static final String             sGpibNotInstalled  = sResources.getString("NewObject.NoGpibVendors");
    /**
     * Last accepted board index. itemStateChanged puts it back when the user types a negative or
     * non-numeric value.
     */
    private String                          lastBoardIndex     = "0";
    /**
     * Last accepted primary address. itemStateChanged puts it back when the user types a value
     * outside 1 to 30.
     */
    private String                          lastPrimaryAddress = "1";
    
    // VISA state
    private static String[]                 installedVisaVendors;
    /**
     * VISA resource names used to preload the editable resource-name combo box. A null value means
     * the box starts empty.
     */
    private static String[]                 visaRsrcNames;
    /**
     * Shown as the only, disabled, VISA vendor entry when no vendors were reported.
     */
    private static final String             sVisaNotInstalled    = sResources.getString("NewObject.NoVisaVendors");

    // Serial state
    private static String[]                 serialPorts;
    
    // Object Panels
    private int                             topPad              = 0;
    /**
     * Used only to measure the pixel width of label strings. Each create*Panel method overwrites
     * its text while finding its widest label.
     */
    private MJLabel                         tempLabel;
    private MJPanel                         gpibPanel;
    private MJComboBox                      gpibVendor;
    private MJComboBox                      gpibBoardIndex;
    private MJComboBox                      gpibPrimaryAddress;
    private MJPanel                         serialPanel;
    private MJComboBox                      availableSerialPorts;
    private MJPanel                         visaPanel;
    private MJComboBox                      visaVendor;
    private MJComboBox                      visaRsrcName;
    private MJPanel                         tcpipPanel;
    private MJTextField                     tcpipRemoteHost;
    private RangeTextField                  tcpipRemotePort;
    private MJPanel                         udpPanel;
    private MJTextField                     udpRemoteHost;
    private RangeTextField                  udpRemotePort;
    private MJPanel                         devicePanel;
    private MJComboBox                      driverComboBox;
    /**
     * Its text switches between the interface caption and the resource-name caption, according to
     * the type of the selected driver.
     */
    private MJLabel                         interfaceLabel;
    /**
     * Used when driverType is 0: it lists the existing, non-locked instrument objects that a
     * device can be built on. Only one of this box and interfaceField is inside
     * interfacePanelHolder at any time.
     */
    private MJComboBox                      interfaceBox;
    /**
     * Used when driverType is not 0: a free-text resource name that createObject passes as the
     * device's second argument.
     */
    private MJTextField                     interfaceField;
    private MJButton                        browseButton;
    private MJButton                        createButton;
    /**
     * Holds whichever of interfaceBox and interfaceField is current. updateInterfacePanel swaps
     * them.
     */
    private MJPanel                         interfacePanelHolder;
    
    /**
     * Type id read from the selected driver file. It is 0 when the driver reports 0 or when
     * reading the file fails, and 0 means the device needs an existing interface object.
     */
    private int                             driverType = 0;
    
    /**
     * Captions that the interface row switches between, chosen in updateGUIWithDriverInfo.
     */
    String                              fInterfaceText        =  sResources.getString("NewObject.Device.Interface");
    String                              fResourceNameText     =  sResources.getString("NewObject.Device.ResourceName");
    
    /**
     * Maps each Instrument listed in interfaceBox to the name shown for it, which may carry a
     * suffix. getInstrument uses it to turn the selected name back into the object.
     */
    private Hashtable<Instrument, String>   instrumentObjects  = new Hashtable<Instrument, String>();
    
    /** The arguments to send to matlab. */
    private Object[]                        matlabArgs;

    /**
     * Creates a new NewObjectDialog.
     */
    public NewObjectDialog(int instrumentObjtype) {
        // The superclass is built first, so sResources and the dialog machinery exist before the
        // fields below are used.
        super();
        
        // The constructor argument decides the caption below and whether this dialog registers for
        // instrument-object events.
        instrumentObjType = instrumentObjtype;

        // Any value other than INTERFACE or DEVICE, INSTRUMENT included, gets the instrument
        // caption.
        switch (instrumentObjType) {
          case INTERFACE:
            tempLabel = new MJLabel(sResources.getString("NewObject.ObjectTypeLabel.Interface"));
            break;
            
          case DEVICE:
            tempLabel = new MJLabel(sResources.getString("NewObject.ObjectTypeLabel.Device"));
            break;
            
          default:
            tempLabel = new MJLabel(sResources.getString("NewObject.ObjectTypeLabel.Instrument"));
        }
        
        // topPad is the width of the object-type caption plus 8 pixels. Each panel later uses
        // topPad minus its own widest label as the gap before its fields, so field columns line
        // up. For example, a 100 px caption gives topPad 108, and a panel whose widest label is 90
        // px gets an 18 px gap.
        topPad = tempLabel.getPreferredSize().width + 8;


        // Interface dialogs never register, so they never receive instrumentObjectAdded.
        // Instrument and device dialogs do register, so they can refresh their interface list when
        // objects appear.
        if (instrumentObjType != INTERFACE)
            Instrument.addInstrumentObjectListener(this);
    }

    //----------------------------------------------------------------------
    /**
     * Make sure critical stuff for proper function is set up before dialog is made
     * visible.
     */
    protected void makeVisible() {
        // The mode is set to 0 before any setup. On later openings it goes back to 1 as soon as
        // the driver list has been refreshed. On the first opening this method does not set it
        // back itself.
        setMode(0);
        // The static flag is set before the callback is queued, so a second dialog opened before
        // MATLAB is ready does not queue the setup again.
        if (!isInitialzed) {
            isInitialzed = true;
            Matlab.whenMatlabReady(new CreationDialogRunnable(this));
        } else {
            // Later openings only repopulate the driver combo box from allMatlabDrivers, which the
            // static update methods may have changed in the meantime.
            updateDeviceComponents();
            setMode(1);
        }

        // The superclass shows the dialog only after the setup has been queued or the refresh has
        // run.
        super.makeVisible();
    }

    //----------------------------------------------------------------------
    /**
     * Updates the dialog box with new information from MATLAB.
     */
    public void updateForData() {
        // Callers off the event thread are blocked by invokeAndWait until the GPIB combo boxes are
        // refreshed, and any failure there is ignored. Callers already on the event thread refresh
        // directly.
        if (SwingUtilities.isEventDispatchThread() == false) {
            final Runnable updater = new Runnable() {
                public void run() {
                    // The refresh runs only when the current index is the GPIB position (0) and
                    // the GPIB panel has been built. The null test also covers dialogs, such as
                    // those on Linux, that never build that panel.
                    if (getObjTypeIndex() == GPIB && gpibVendor != null)
                        updateGPIBComponents();
                }
            };
            try {
                // The updater must run on the event thread because it changes Swing combo boxes.
                AWTUtilities.invokeAndWait(updater);
            } catch (Throwable e) {
            }
        } else {
            if (getObjTypeIndex() == GPIB && gpibVendor != null)
                updateGPIBComponents();
        }
    }

    //----------------------------------------------------------------------
    public static void initHardwareForLayout(Object[] theSerialPorts,
                                             Object[]theGpibVendors,
                                             Object[] theVisaVendors,
                                             Object[] theVisaRsrcNames,
                                             Object[] matlabDriverPaths) {
        // Get serial ports
        serialPorts = new String[theSerialPorts.length];
        // Each port is cast to String. theSerialPorts must not be null, and an element that is not
        // a String throws ClassCastException.
        for (int i = 0; i < serialPorts.length; i++) {
            serialPorts[i] = (String)theSerialPorts[i];
        }
    
        // Organize the GPIB data
        firstAdaptorWithBid = -1;    // Reset value
        // theGpibVendors is a flat array with three entries per vendor: the name, a String[] of
        // board IDs, and an Object[] holding one address array per board. With six entries, for
        // example, vendor 1 has its name at 3, its board IDs at 4 and its addresses at 5.
        if (theGpibVendors != null) {
            int i = 0;
            // Integer division gives the vendor count, so nine entries give three vendors.
            installedGPIBVendors = new String[theGpibVendors.length/3];
    
            for (int j = 0; j < theGpibVendors.length; j+=3) {
                installedGPIBVendors[i] = (String)theGpibVendors[j];
                // The board ID array and the address array are parallel: address list k belongs to
                // board ID k.
                String[] theBoardIDs = (String[])theGpibVendors[j+1];
                Object[] theBoardPads = (Object[])theGpibVendors[j+2];
    
                if (theBoardIDs != null) {
                    // Only the first vendor with at least one board is recorded, because the test
                    // requires firstAdaptorWithBid to be still negative.
                    if (theBoardIDs.length > 0 && firstAdaptorWithBid < 0) {
                        firstAdaptorWithBid = i;
                    }
                    // Vendors with a null board list are skipped here but still counted in
                    // installedGPIBVendors.
                    vendorsAndBids.put(installedGPIBVendors[i], theBoardIDs);
                    for (int k = 0; k < theBoardIDs.length; k++) {
                        // A board with a null address entry gets no bidsAndPads key. Lookups for
                        // it return null, and the address box then falls back to "1".
                        if (theBoardPads[k] != null) {
                            // The key is the vendor name plus the board ID, the same concatenation
                            // that itemStateChanged and updateGPIBComponents use to look addresses
                            // up.
                            bidsAndPads.put(installedGPIBVendors[i]+theBoardIDs[k],
                                          convertToStringArray((Object[])theBoardPads[k]));
                        }
                    }
                }
                // i counts vendors while j steps through the flat array three entries at a time.
                i++;
            }
        }

        // Organize the VISA vendor data and resource names
        if (theVisaVendors != null)
            installedVisaVendors = convertToStringArray(theVisaVendors);
        // Each VISA array is replaced only when a new non-null value is given. A null argument
        // keeps the previous contents.
        if (theVisaRsrcNames != null)
            visaRsrcNames = convertToStringArray(theVisaRsrcNames);
            
        // Driver paths are handled by the one-dimensional overload, which parses display names
        // from full paths.
        updateDriversForLayout(matlabDriverPaths);
    }

    // Update the drivers from their names and directory locations.
    public static void updateDriversForLayout(Object[][] mddNamesAndTypesAndDirectories) {
        // Both maps are emptied and rebuilt, so drivers that left the MATLAB path disappear.
        // Browsed drivers are put back at the end.
        matlabDriversOnPath.clear();
        allMatlabDrivers.clear();
        
        // Get the driver filenames and their directory locations
        if (mddNamesAndTypesAndDirectories != null) {
            for (int i = 0; i < mddNamesAndTypesAndDirectories.length; i++) {
                // Each row supplies the driver name in column 0 and its directory in column 2.
                // Column 1 is not read here.
                String driverName = DriverUtil.parseDriverName(mddNamesAndTypesAndDirectories[i][0].toString());
                // The stored path is the directory, the file separator and the parsed name, for
                // example directory "d" and name "n" give "d" + FILESEP + "n".
                matlabDriversOnPath.put(driverName, mddNamesAndTypesAndDirectories[i][2].toString()+Instrument.FILESEP+driverName);
            
                // Before browsed drivers are merged, the combined map starts as an exact copy of
                // the path map.
                allMatlabDrivers.put(driverName, mddNamesAndTypesAndDirectories[i][2].toString()+Instrument.FILESEP+driverName);
            }
        }
        // Browsed drivers must be merged after the clearing above, or they would vanish from the
        // combo box after every path update.
        addBrowsedDrivers();
    }
    
    // Update the drivers from their full paths.
    public static void updateDriversForLayout(Object[] matlabDriverPaths) {
        // As in the other overload, both maps are cleared and then rebuilt from the full paths
        // given.
        matlabDriversOnPath.clear();
        allMatlabDrivers.clear();
        
        // Get the driver filenames and their directory locations
        if (matlabDriverPaths != null) {
            // Two paths with the same parsed name collide. Hashtable.put keeps the later path
            // only.
            for (int i = 0; i < matlabDriverPaths.length; i++) {
                String nextDriver = (String)matlabDriverPaths[i];
                // DriverUtil derives the display name from the full path, and that name becomes
                // the map key.
                String driverName = DriverUtil.parseDriverName(nextDriver);
                // The path map stores the full path unchanged as the value.
                matlabDriversOnPath.put(driverName, nextDriver);
                // The combined map receives the same entry.
                allMatlabDrivers.put(driverName, nextDriver);
            }
        }
        // Browsed drivers are merged last, as in the other overload.
        addBrowsedDrivers();
    }

    // If any of the browsed drivers aren't already on the path, add them.
    private static void addBrowsedDrivers() {
        // For each browsed driver there are three outcomes: skip it when its path is already on
        // the MATLAB path, rename it when only its name is taken, or add it under its own name.
        String s;
        // The keys are enumerated while the loop may replace a key with its suffixed form.
        for (Enumeration e = browsedDrivers.keys(); e.hasMoreElements(); ) {
            s = (String)e.nextElement();
            
            // Hashtable.contains tests values, so this asks whether the browsed file's path is
            // already listed under any path-driver name.
            if (matlabDriversOnPath.contains(browsedDrivers.get(s))) {
                // Already in the list of allMatlabDrivers
                continue;
            } else if (matlabDriversOnPath.keySet().contains(s)) {
                // s is being used so we need to add " (number)" to add it
                int i = 1;
                while (matlabDriversOnPath.keySet().contains(s+" ("+i+")")) i++;
                // The first free suffix is used. If "n" and "n (1)" are on the path, the browsed
                // entry becomes "n (2)" in both browsedDrivers and allMatlabDrivers, so later
                // updates find it under the new name.
                Object f = browsedDrivers.get(s);
                browsedDrivers.remove(s);
                browsedDrivers.put(s+" ("+i+")", f);
                allMatlabDrivers.put(s+" ("+i+")", f);
            } else {
                // Add s
                allMatlabDrivers.put(s, browsedDrivers.get(s));
            }
        }

    }

    //----------------------------------------------------------------------
    /**
     * Sets the instrument object type to be an Instrument, an Interface or a Device.
     *
     * @param instrumentObjtype - INSTRUMENT, INTERFACE or DEVICE
     */
    public void setInstrumentObjType(int instrumentObjtype) {

        // The old kind is remembered so that the panel is rebuilt only on an actual change.
        int prevInstrumentObjType = instrumentObjType;
        instrumentObjType = instrumentObjtype;
        
        // The listener is registered again for every non-interface kind passed in, even when the
        // kind is unchanged.
        if (instrumentObjType != INTERFACE)
            Instrument.addInstrumentObjectListener(this);
        
        // update() is the superclass refresh. It runs only when the kind actually changed.
        if (prevInstrumentObjType != instrumentObjType)
            update();
    }

    //-------------------------------------------------------------------------------------
    public String getObjectTypeLabel() {
        // Same mapping from kind to caption as in the constructor.
        switch (instrumentObjType) {
          case INTERFACE:
            return sResources.getString("NewObject.ObjectTypeLabel.Interface");
            
          case DEVICE:
            return sResources.getString("NewObject.ObjectTypeLabel.Device");
            
          default:
            return sResources.getString("NewObject.ObjectTypeLabel.Instrument");
        }
    }

    //-------------------------------------------------------------------------------------
    public String[] getObjectTypes() {
        // The positions in the returned array are the indices that getPanel and createObject later
        // receive, so each array must match its constants.
        switch (instrumentObjType) {
          case INSTRUMENT:
            if (PlatformInfo.isLinux())
                return instrumentLinuxObjectTypes;
            else
                return instrumentObjectTypes;
            
          case INTERFACE:
            if (PlatformInfo.isLinux())
                return interfaceLinuxObjectTypes;
            else
                return interfaceObjectTypes;
            
          // Device dialogs offer only "device".
          case DEVICE:
            return deviceObjectTypes;
            
          // An unknown kind falls back to the device list.
          default:
            return deviceObjectTypes;
        }
    }

    //-------------------------------------------------------------------------------------
    public MJPanel getPanel(int objType) {
        
        // In a device dialog any index gets the device panel, matching the single-entry list.
        if (instrumentObjType == DEVICE)
            return createDevicePanel();

        // On Linux, indices 0 to 3 are handled here. Any other value falls through to the general
        // switch below.
        if (PlatformInfo.isLinux()) {
            switch (objType) {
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

        // General mapping, where each index equals one of the constants GPIB to DEVICE_OBJ.
        switch (objType) {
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
        // Unknown indices give null. updateObjectCreationPanel then resets the dialog to its
        // default size.
        return null;
    }

    //-------------------------------------------------------------------------------------
    /**
     * Creates the gpib object panel
     */
    private MJPanel createGPIBPanel() {
        // Each panel is built once per dialog and reused. Its combo box contents are refreshed
        // separately by updateGPIBComponents.
        if (gpibPanel != null)
            return gpibPanel;

        String gpibVendorLabel       = sResources.getString("NewObject.Gpib.VendorLabel");
        String gpibBoardIndexLabel   = sResources.getString("NewObject.Gpib.BoardIdxLabel");
        String gpibPrimaryAddrLabel  = sResources.getString("NewObject.Gpib.PrimaryAddrLabel");
        
        String[] labels = { gpibVendorLabel, gpibBoardIndexLabel, gpibPrimaryAddrLabel  };
        // These component names go to createPanel together with the labels, one per component.
        String[] oldCBnames = { "GPIB Vendor Combobox", "GPIB BoardIndex Combobox",
                             "GPIB PrimaryAddress Combobox" };

        // Three rows: vendor, board index and primary address.
        JComponent [] comps = new JComponent[3];

        // The widest of the three labels, measured with tempLabel, gives the gap topPad minus
        // largestWidth that lines these fields up with the caption.
        tempLabel.setText(gpibVendorLabel);
        int largestWidth = tempLabel.getPreferredSize().width;
        
        tempLabel.setText(gpibBoardIndexLabel);
        int headLen = tempLabel.getPreferredSize().width;  
        if (headLen > largestWidth)
            largestWidth = headLen;

        tempLabel.setText(gpibPrimaryAddrLabel);
        headLen = tempLabel.getPreferredSize().width;  
        if (headLen > largestWidth)
            largestWidth = headLen;

        // The combo boxes are created before updateGPIBComponents runs, because that method
        // assumes all three exist.
        gpibVendor            = new MJComboBox();
        gpibBoardIndex        = new MJComboBox();
        gpibPrimaryAddress    = new MJComboBox();

        // Board index and address are editable so values that are not listed can be typed.
        // itemStateChanged checks every such entry.
        gpibBoardIndex.setEditable(true);
        gpibPrimaryAddress.setEditable(true);

        comps[0] = gpibVendor;
        comps[1] = gpibBoardIndex;
        comps[2] = gpibPrimaryAddress;

        // These listeners are removed and added again inside updateGPIBComponents so that filling
        // the boxes does not trigger validation.
        gpibVendor.addItemListener(this);
        gpibBoardIndex.addItemListener(this);
        gpibPrimaryAddress.addItemListener(this);
        
        // The boxes are filled before the panel is laid out, so the first pack fits the real
        // contents.
        updateGPIBComponents();
        
        // The gap topPad minus largestWidth aligns this panel's fields with the other panels.
        gpibPanel = createPanel(labels,
                                comps,
                                oldCBnames,
                                topPad-largestWidth);
        
        return gpibPanel;
    }

    //-------------------------------------------------------------------------------------
    /**
     * Creates the visa object panel
     */
    private MJPanel createVISAPanel() {
        // Built once, then reused.
        if (visaPanel != null)
            return visaPanel;

        String visaVendorLabel    = sResources.getString("NewObject.Visa.VendorLabel");
        String resourceNameLabel  = sResources.getString("NewObject.Visa.ResourceNameLabel");
        String[] labels = { visaVendorLabel, resourceNameLabel };
        String[] oldCBnames = { "VISA Vendor Combobox", "VISA RsrcName Combobox" };

        JComponent[] comps = new JComponent[2];

        // The widest of the two labels sets the gap, as in the other panels.
        tempLabel.setText(visaVendorLabel);
        int largestWidth = tempLabel.getPreferredSize().width;
        
        tempLabel.setText(resourceNameLabel);
        int headLen = tempLabel.getPreferredSize().width;  
        if (headLen > largestWidth)
            largestWidth = headLen;

        visaVendor               = new MJComboBox();
        // The editable resource-name box is preloaded only when names were reported.
        if (visaRsrcNames != null && visaRsrcNames.length > 0)
            visaRsrcName             = new MJComboBox(visaRsrcNames);
        else
            visaRsrcName             = new MJComboBox();

        // The order here is the same as in labels and oldCBnames.
        comps[0]                 = visaVendor;
        comps[1]                 = visaRsrcName;

        // Editable, so a resource name that is not in the list can be typed.
        visaRsrcName            .setEditable(true);
        // Every reported vendor is listed and the first one is selected.
        if (installedVisaVendors != null && installedVisaVendors.length > 0) {
            for (int i = 0; i < installedVisaVendors.length; i++)
                visaVendor.addItem(installedVisaVendors[i]);
            
            visaVendor.setSelectedItem(installedVisaVendors[0]);
        } else {
            // With no vendors, the placeholder text is the only entry, and both boxes are disabled
            // so nothing can be chosen or typed.
            visaVendor.addItem(sVisaNotInstalled);
            visaVendor.setSelectedIndex(0);
            visaVendor.setEnabled(false);
            visaRsrcName.setEditable(false);
            visaRsrcName.setEnabled(false);
        }
        
        visaPanel = createPanel(labels,
                                comps,
                                oldCBnames,
                                topPad-largestWidth);
        
        return visaPanel;
    }

    //-------------------------------------------------------------------------------------
    /**
     * Creates the serial port object panel.
     */
    private MJPanel createSerialPortPanel() {
        // Built once. Ports added later are not shown in an existing panel.
        if (serialPanel != null)
            return serialPanel;
        
        String serialPortLabel = sResources.getString("NewObject.Serial.PortLabel");
        String[] labels = { serialPortLabel };
        String[] oldCBnames = { "Serial Ports Combobox" };

        JComponent[] comps = new JComponent[1];

        tempLabel.setText(serialPortLabel);
        int largestWidth = tempLabel.getPreferredSize().width;

        // serialPorts must already have been set by initHardwareForLayout.
        availableSerialPorts = new MJComboBox(serialPorts);
        // Not editable, so only the reported ports can be chosen.
        availableSerialPorts.setEditable(false);

            // The single field goes with the single label.
            comps[0] = availableSerialPorts;

        serialPanel = createPanel(labels,
                                  comps,
                                  oldCBnames,
                                  topPad-largestWidth);

        return serialPanel;
    }

    //-------------------------------------------------------------------------------------
    /**
     * Creates the tcpip object panel
     */
    private MJPanel createTCPIPPanel() {
        // Built once, then reused with whatever the user last entered.
        if (tcpipPanel != null)
            return tcpipPanel;

        String remoteHostLabel  =  sResources.getString("NewObject.Network.RemoteHostLabel");
        String remotePortLabel  =  sResources.getString("NewObject.Network.RemotePortLabel");
        String[] labels = { remoteHostLabel, remotePortLabel };
        String[] oldTFname = { "TCPIP RemoteHost Textfield", "TCPIP RemotePort Textfield" };
        JComponent[] comps = new JComponent[2];

        // The widest of the two labels sets the alignment gap.
        tempLabel.setText(remoteHostLabel);
        int largestWidth = tempLabel.getPreferredSize().width;
        
        tempLabel.setText(remotePortLabel);
        int headLen = tempLabel.getPreferredSize().width;  
        if (headLen > largestWidth)
            largestWidth = headLen;

        // Starts with the local loopback address. updateObjectCreationPanel selects that text so
        // typing replaces it.
        tcpipRemoteHost = new MJTextField("127.0.0.1");
        // The port is limited to 1 to 65535 and starts as "80".
        tcpipRemotePort = new RangeTextField(remotePortLabel, 1.0, 65535.0, "80");
        // An empty port is accepted, so createObject can pass an empty string as the port.
        tcpipRemotePort.setOKToBeEmpty( true );

        comps[0] = tcpipRemoteHost;
        comps[1] = tcpipRemotePort;

        tcpipPanel = createPanel(labels, comps, oldTFname, topPad-largestWidth);
        return tcpipPanel;
    }

    //-------------------------------------------------------------------------------------
    /**
     * Creates the udp object panel
     */
    private MJPanel createUDPPanel() {
        // Built once, then reused.
        if (udpPanel != null)
            return udpPanel;

        String remoteHostLabel  =  sResources.getString("NewObject.Network.RemoteHostLabel");
        String remotePortLabel  =  sResources.getString("NewObject.Network.RemotePortLabel");
        String[] labels = { remoteHostLabel, remotePortLabel };
        String[] oldTFnames = { "UDP RemoteHost Textfield", "UDP RemotePort Textfield" };
        JComponent[] comps = new JComponent[2];

        // The widest label sets the gap, as in the TCPIP panel.
        tempLabel.setText(remoteHostLabel);
        int largestWidth = tempLabel.getPreferredSize().width;
        
        tempLabel.setText(remotePortLabel);
        int headLen = tempLabel.getPreferredSize().width;  
        if (headLen > largestWidth)
            largestWidth = headLen;

        // Same loopback default as TCPIP.
        udpRemoteHost = new MJTextField("127.0.0.1");
        udpRemoteHost.selectAll();
        // The port has the same 1 to 65535 limit and starts as "9090".
        udpRemotePort = new RangeTextField(remotePortLabel, 1.0, 65535.0, "9090");
        // As with TCPIP, an empty port is accepted and passed to MATLAB as an empty string.
        udpRemotePort.setOKToBeEmpty( true );

        comps[0] = udpRemoteHost;
        comps[1] = udpRemotePort;

        udpPanel = createPanel(labels, comps, oldTFnames, topPad-largestWidth);
        return udpPanel;
    }

    //-------------------------------------------------------------------------------------
    /**
     * Creates the device object panel
     *
     */
    private MJPanel createDevicePanel() {
        // On reuse, only the interface object list is refreshed. makeVisible refreshes the driver
        // list through updateDeviceComponents.
        if (devicePanel != null) {
            updateInterfaceComboBox();
            return devicePanel;
        }

        String resourceLabel     = sResources.getString("NewObject.Device.Driver");
        // The second caption starts as the interface text. updateGUIWithDriverInfo may later
        // switch it.
        String interfaceLabel    = fInterfaceText;
        String[] labels = { resourceLabel, interfaceLabel };

        tempLabel.setText(resourceLabel);
        int largestWidth = tempLabel.getPreferredSize().width;
        
        tempLabel.setText(interfaceLabel);
        int headLen = tempLabel.getPreferredSize().width;
        if (headLen > largestWidth)
            largestWidth = headLen;
        
        // All three inputs are created here. interfaceField is not placed in the panel until a
        // driver of a non-zero type is selected.
        driverComboBox      = new MJComboBox();
        interfaceBox     = new MJComboBox();
        interfaceField    = new MJTextField(20);
        
        // Setting component names lets them be found by name.
        driverComboBox.setName( "Driver Text Field" );
        interfaceBox.setName("Interface Combobox");
        interfaceField.setName("Interface Text Field");
        
        browseButton    = new MJButton(sResources.getString("NewObject.Button.Browse"));
        createButton    = new MJButton(sResources.getString("NewObject.Button.Create"));

        // Both buttons get the same fixed size so the button column stays even.
        Dimension preferredSize = new Dimension(100, 21);
        browseButton.setPreferredSize(preferredSize);
    	createButton.setPreferredSize(preferredSize);

        browseButton.setName( "Browse Button" );
        createButton.setName( "Create Button" );
        
        // The names come in Hashtable enumeration order, which is not sorted.
        for (Enumeration e = allMatlabDrivers.keys(); e.hasMoreElements(); )
            driverComboBox.addItem((String)e.nextElement());

        // Layout: on the right, a column of two stacked buttons. In the center, a column with the
        // driver box above the interface holder. Both use two equal rows, so Browse sits beside
        // the driver box and Create beside the interface row.
        MJPanel buttonInput = new MJPanel(new BorderLayout(2, 0));

        MJPanel buttonsOnly = new MJPanel(new GridLayout(2, 1, 0, 4));

        buttonsOnly.add(browseButton);
        buttonsOnly.add(createButton);
        buttonInput.add(buttonsOnly, BorderLayout.EAST);

        MJPanel fieldsOnly = new MJPanel(new GridLayout(2, 1, 0, 4));
        // One template serves both holders: the field fills the width horizontally and stays at
        // its preferred height.
        GridBagConstraints gbcFieldTemplate     = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                                                                         GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                                         new Insets(0,0,0,0),
                                                                         0, 0);
        MJPanel driverPanel = new MJPanel(new GridBagLayout());
        driverPanel.add(driverComboBox, gbcFieldTemplate);
        fieldsOnly.add(driverPanel);
        interfacePanelHolder = new MJPanel(new GridBagLayout());
        interfacePanelHolder.add(interfaceBox, gbcFieldTemplate);
        
        fieldsOnly.add(interfacePanelHolder);
        buttonInput.add(fieldsOnly, BorderLayout.CENTER);

        // Both start disabled. updateGUIWithDriverInfo enables them when the selected driver is of
        // type 0.
        interfaceBox.setEnabled(false);
        createButton.setEnabled(false);

        // Each source carries its action code, which actionPerformed reads.
        browseButton.putClientProperty(ACTION, new Integer(BROWSE));
        browseButton.addActionListener(this);
        createButton.putClientProperty(ACTION, new Integer(CREATE));
        createButton.addActionListener(this);
        driverComboBox.putClientProperty(ACTION, new Integer(DRIVER_NAME));
        // The driver box reports selection changes as DRIVER_NAME actions, which reload the driver
        // type.
        driverComboBox.addActionListener(this);
        // The mouse listener shows the selected driver's full path as a tooltip.
        driverComboBox.addMouseListener(this);

        // The horizontal gap lines this panel's fields up with those of the other panels.
        MJPanel newPanel = new MJPanel(new BorderLayout(topPad - largestWidth, 0));
        newPanel.setBorder( BorderFactory.createTitledBorder(sResources.getString("ObjectCreate.ConfigureCreation.Border")) );

        MJPanel fieldLabelsPanel = new MJPanel( new GridLayout(labels.length, 1, 0, 2) );
        fieldLabelsPanel.add( new MJLabel(labels[0]));
        // The second label is kept in a field because updateGUIWithDriverInfo changes its text.
        this.interfaceLabel  = new MJLabel(interfaceLabel);
        fieldLabelsPanel.add( this.interfaceLabel );
        newPanel.add( fieldLabelsPanel, BorderLayout.WEST );

        newPanel.add(buttonInput, BorderLayout.CENTER);

        devicePanel = newPanel;

        // Runs last, because it uses interfaceBox, createButton and interfaceLabel, which must all
        // exist by now.
        updateGUIWithDriverInfo();

        return devicePanel;
    }
    //-------------------------------------------------------------------------------------
    /**
     * Updates the components of the gui with the data from GPIB for the boardIndex and primaryAddress
     */
    protected void updateGPIBComponents() {
        // Stays true unless no usable vendor list exists. It then controls whether the three boxes
        // are enabled and editable.
        boolean gpibVendorsInstalled = true;
    
        // Remove the listeners so they don't set off each other
        gpibVendor.removeItemListener(this);
        // All three listeners must be off while the items below are rebuilt. Otherwise each change
        // would run itemStateChanged and could overwrite the last accepted values.
        gpibBoardIndex.removeItemListener(this);
        gpibPrimaryAddress.removeItemListener(this);
        
        // The vendor box is always emptied and refilled.
        gpibVendor.removeAllItems();
        
        // A null first element counts as no vendors.
        if (installedGPIBVendors != null && installedGPIBVendors.length > 0 && installedGPIBVendors[0] != null) {
            int theIndex = 0;
            for (int i = 0; i < installedGPIBVendors.length; i++)
                gpibVendor.addItem(installedGPIBVendors[i]);
            // The first vendor that has boards is preferred. When no vendor has any, index 0 is
            // used.
            if (firstAdaptorWithBid >= 0)
                theIndex = firstAdaptorWithBid;
            gpibVendor.setSelectedIndex(theIndex);
            // The board list of the chosen vendor is loaded. A vendor missing from vendorsAndBids
            // leaves the box empty.
            updateComboBoxValues(gpibBoardIndex, vendorsAndBids.get(installedGPIBVendors[theIndex]));
            // This is null when the board box ended up empty.
            lastBoardIndex = (String)gpibBoardIndex.getSelectedItem();
            // Addresses are looked up with the vendor name joined to the selected board ID.
            updateComboBoxValues(gpibPrimaryAddress,
                               (String[])bidsAndPads.get(installedGPIBVendors[theIndex] + gpibBoardIndex.getSelectedItem()));
            lastPrimaryAddress = (String)gpibPrimaryAddress.getSelectedItem();
            // Fallback defaults: a vendor with no boards gets board "0", and a board with no
            // address list gets address "1".
            if (lastBoardIndex == null) {
                gpibBoardIndex.addItem("0");
                lastBoardIndex = "0";
            }
            if (lastPrimaryAddress == null) {
                gpibPrimaryAddress.addItem("1");
                lastPrimaryAddress = "1";
            }
        } else {
            // The placeholder is the only entry, and the three boxes are disabled below.
            gpibVendor.addItem(sGpibNotInstalled);
            gpibVendor.setSelectedIndex(0);       
            gpibVendorsInstalled = false;
        }

        // Enabled and editable states follow together from whether vendors exist.
        gpibVendor.setEnabled(gpibVendorsInstalled);
        gpibBoardIndex.setEnabled(gpibVendorsInstalled);
        gpibBoardIndex.setEditable(gpibVendorsInstalled);
        gpibPrimaryAddress.setEnabled(gpibVendorsInstalled);
        gpibPrimaryAddress.setEditable(gpibVendorsInstalled);        

        // The listeners are added back only after the contents are settled.
        gpibVendor.addItemListener(this);
        gpibBoardIndex.addItemListener(this);
        gpibPrimaryAddress.addItemListener(this);
    }

    //-------------------------------------------------------------------------------------
    /**
     * Updates the driver list of the gui for device objects
     */
    public void updateDeviceComponents() {
        // Returns at once until the device panel has been built.
        if (driverComboBox == null)
            return;
            
        // The list is rebuilt from allMatlabDrivers, which the static update methods may have
        // changed since the last time.
        driverComboBox.removeAllItems();
            
        for (Enumeration e = allMatlabDrivers.keys(); e.hasMoreElements(); )
            driverComboBox.addItem((String)e.nextElement());
    }

    //-------------------------------------------------------------------------------------
    /**
     * Resets the object creation panel
     */
    protected void updateObjectCreationPanel() {
        // The superclass refresh runs first, then the panel for the current index is fetched, and
        // possibly built.
        super.updateObjectCreationPanel();
        // getPanel returns the cached panel after the first build.
        MJPanel newPanel = getPanel(getObjTypeIndex());

        // No panel exists for this index, so the dialog falls back to its default size instead of
        // packing.
        if (newPanel == null) {
            getDialog().setSize(getDialogDefaultSize());
            return;
        }

        // If one of the text fields was selected, prime it for editing
        if (newPanel == tcpipPanel) {
            tcpipRemoteHost.requestFocus();
            tcpipRemoteHost.selectAll();
        }
        else if (newPanel == udpPanel) {
            udpRemoteHost.requestFocus();
            udpRemoteHost.selectAll();
        }
            
        // pack resizes the dialog to fit the panel just shown.
        getDialog().pack();
    }

    //-------------------------------------------------------------------------------------
    /**
     * Handles button presses.
     */
    public void actionPerformed(ActionEvent event) {
        // Every source must carry an Integer under ACTION. Without one, calling intValue on null
        // throws NullPointerException.
        int action = ( (Integer)( (JComponent)event.getSource()).getClientProperty(ACTION)).intValue();

        switch (action) {
          // Codes 0 and 1 unregister the instrument-object listener for non-interface dialogs,
          // then leave the rest to the superclass.
          case 0:
            if (instrumentObjType != INTERFACE)
                Instrument.removeInstrumentObjectListener(this);

            super.actionPerformed(event);
            break;

           // Handled exactly like code 0.
           case 1:
            if (instrumentObjType != INTERFACE)
                Instrument.removeInstrumentObjectListener(this);

            super.actionPerformed(event);
            break;
            
          // The driver type is reloaded only when the file chooser returns 0, meaning a file was
          // chosen.
          case BROWSE: 
            if (createLoadDialog() == 0)
                updateGUIWithDriverInfo();
            break;

           case CREATE:
            // Opens a nested interface dialog at offset 20, 20 from the window holding the Create
            // button, which the cast requires to be an MJDialog. Objects it creates reach
            // interfaceBox through instrumentObjectAdded.
            new NewObjectDialog(INTERFACE).showAsDialog((MJDialog) SwingUtilities.windowForComponent(createButton), 20, 20);
            // Fall through to update the driver info

          case DRIVER_NAME:
            // Reached directly for driver selection changes and by fall-through after Create. It
            // reloads the driver type and the interface row.
            updateGUIWithDriverInfo();
            break;

          // Any other code goes to the superclass.
          default:
            super.actionPerformed(event);
        }
    }

    //------------------------------------------------------------------------
    /** Called when there is an itemStateChange.  Called when the comboboxes change
     *  selections.
     */
    public void itemStateChanged(ItemEvent e) {
        // The listeners stay attached here, unlike in updateGPIBComponents, so selection changes
        // made below can cause this method to run again for another box.
        JComponent source = (JComponent)e.getSource();
    
        // Has the vendor been changed?
        if (source.equals(gpibVendor)) {
            // A vendor change reloads its board IDs. A vendor without boards falls back to board
            // "0".
            updateComboBoxValues(gpibBoardIndex, vendorsAndBids.get(gpibVendor.getSelectedItem()));
            if (gpibBoardIndex.getItemCount() == 0) {
                gpibBoardIndex.addItem("0");
                gpibBoardIndex.setSelectedIndex(0);
            }
            
    
        // Has the boardindex been changed?
        } else if (source.equals(gpibBoardIndex)) {
            // Check to make sure it is a integer
             try {
                // Typed board indices must parse as non-negative integers. For example, "-1" or
                // "abc" puts lastBoardIndex back and skips the address refresh.
                int temp = TMStringUtil.str2int((String)gpibBoardIndex.getSelectedItem());
                 if (temp < 0) {
                     gpibBoardIndex.setSelectedItem(lastBoardIndex);
                    return;
                }
            } catch (Exception f) {
                 gpibBoardIndex.setSelectedItem(lastBoardIndex);
                return;
            }
    
            // The address list for the vendor plus board key is loaded. A missing list falls back
            // to address "1".
            updateComboBoxValues(gpibPrimaryAddress,
                               (String[])bidsAndPads
                                           .get(((String)gpibVendor.getSelectedItem()) + 
                                           gpibBoardIndex.getSelectedItem()));
            if (gpibPrimaryAddress.getItemCount() == 0) {
                gpibPrimaryAddress.addItem("1");
                gpibPrimaryAddress.setSelectedIndex(0);
            }
            
            // Saved only after the checks pass, so a later bad entry can be reverted to this
            // value.
            lastBoardIndex = (String)gpibBoardIndex.getSelectedItem();
    
        // Has the PrimaryAddress been changed?
        } else if (source.equals(gpibPrimaryAddress)) {
            // Check that the new primary address is an integer 1 to 30
            try {
                // Primary addresses must be integers from 1 to 30 inclusive. For example, "0",
                // "31" or "x" restore the last accepted address.
                int i = TMStringUtil.str2int((String)gpibPrimaryAddress.getSelectedItem());
                if ( i < 1 || i > 30) {
                    gpibPrimaryAddress.setSelectedItem(lastPrimaryAddress);
                    return;
                }
            } catch (Exception f) {
                gpibPrimaryAddress.setSelectedItem(lastPrimaryAddress);
                return;
            }
    
            // Becomes the value that later invalid entries are reverted to.
            lastPrimaryAddress = (String)gpibPrimaryAddress.getSelectedItem();
        }
    }

    // MouseListener callbacks
    public void mouseClicked(MouseEvent e) {
    }
    public void mousePressed(MouseEvent e) {
    }
    public void mouseReleased(MouseEvent e) {
    }
    public void mouseEntered(MouseEvent e) {
        // Hovering with nothing selected leaves the tooltip unchanged.
        if (driverComboBox.getSelectedItem() == null)
            return;
            
        // The display name is looked up to find its full path. A name that is not in the map
        // leaves the tooltip unchanged.
        Object parString = allMatlabDrivers.get(driverComboBox.getSelectedItem());
        if (parString == null)
            return;
        
        // The tooltip shows the full path of the selected driver file.
        driverComboBox.setToolTipText(parString.toString());
    }
    public void mouseExited(MouseEvent e) {
        // Leaving the box clears the tooltip, so it shows only while hovering.
        driverComboBox.setToolTipText(null);
    }


//-----------------------------------------------------------------------------------------
//------------------ InstrumentObjectListener callback routines ----------------------
//-----------------------------------------------------------------------------------------

	public void instrumentObjectAdded(Instrument obj, String name, String timeStamp) {
        // Events that arrive before the device panel exists are ignored, because there is no list
        // to refresh yet.
        if (interfaceBox == null)
            return;

        // The list is rebuilt from all non-locked objects, and the previous selection is kept when
        // it is still present.
        updateInterfaceComboBox();
    }
     	
	/**
	 * Deleted objects are not removed here. The interface list changes only the next time
	 * updateInterfaceComboBox runs.
	 */
	public void instrumentObjectDeleted(Instrument obj, String name, String timeStamp) {
    }

    /**
     * Reads the selected driver file to get its type, then switches the interface row between the
     * object list and the resource-name field.
     */
    private void updateGUIWithDriverInfo() {
        // Get driver type
        try {
            // An empty driver list makes the selection null. Hashtable.get(null) throws, so the
            // catch below sets driverType to 0.
            String driverName = (String) allMatlabDrivers.get(driverComboBox.getSelectedItem());
            Parser p = new Parser(driverName);
            p.parse();
            driverType = p.getDriverTypeId();
            // The parser is disposed once the type id has been read.
            p.dispose();
        } catch (Exception ex) {
            // If any errors occur, set the driver type to 0
            driverType = 0;
        }
        
        //
        // Update the fields for the driver type
        //
        if (driverType == 0) {
            // Type 0: the interface box is enabled but not editable, the Create button is shown so
            // a missing interface can be made, and the box replaces the text field.
            interfaceBox.setEnabled(true);
            interfaceBox.setEditable(false);
            createButton.setEnabled(true);
            createButton.setVisible(true);
            interfaceLabel.setText(fInterfaceText);
            updateInterfaceComboBox();
            updateInterfacePanel(interfaceField, interfaceBox);
        } else {
            // Other types take a typed resource name instead: the field replaces the box, and
            // Create is hidden and disabled.
            interfaceLabel.setText(fResourceNameText);
            createButton.setEnabled(false);
            createButton.setVisible(false);
            updateInterfacePanel(interfaceBox, interfaceField);
            // validate and repaint lay the holder out again after its child changed.
            validate();
            repaint();
        }
    }

    private void updateInterfaceComboBox() {
        
        // The current selection is read before clearing, because getInstrument depends on
        // interfaceBox and instrumentObjects, which are both emptied next.
        Instrument currentInstrumentObject = this.getInstrument();
        
        // The map and the box are rebuilt together so names and objects stay paired.
        instrumentObjects.clear();
        interfaceBox.removeAllItems();
        
    	// Only objects that are not locked are offered as interfaces.
    	Vector instrObjects = Instrument.getNonLockedObjects();
        String instrObjName = "";
        Object instrObj = null;

        int selectedObject = -1;
        
        for (int i = 0; i < instrObjects.size(); i++) {
            instrObj = instrObjects.elementAt(i);
            
            // The name is made unique against the items already added. Three objects all named "A"
            // show as "A", "A (1)" and "A (2)".
            instrObjName = getInstrumentNameForComboBox(((Instrument)instrObj).getName());

            // Objects named "Serial-TEMP" are left out of the list.
            if (!instrObjName.equals("Serial-TEMP")) {
                interfaceBox.addItem(instrObjName);
                instrumentObjects.put((Instrument)instrObj, instrObjName);
                // The previously selected object is found again with equals, and its new position
                // is recorded.
                if (instrObj.equals(currentInstrumentObject))
                    selectedObject = interfaceBox.getItemCount() - 1;
            }
        }

        // Otherwise the first object is selected, when there is one.
        if (selectedObject != -1)
            interfaceBox.setSelectedIndex(selectedObject);
        else if (interfaceBox.getItemCount() > 0)
            interfaceBox.setSelectedIndex(0);
    }

    private String getInstrumentNameForComboBox(String instrName) {
        // Counts the existing items that equal the name or start with the name followed by " (".
        // That count becomes the suffix number.
        int instrInstances = 0;
        
        for (int i = 0; i < interfaceBox.getItemCount(); i++) {
            String instrObjName = (String)interfaceBox.getItemAt(i);

            if (instrObjName.equals(instrName) || instrObjName.startsWith(instrName+" ("))
                instrInstances++;
        }
        
        // If no other objects have this name, then return just the name
        if (instrInstances == 0)
            return instrName;
        // Some objects already have this name, so append "(number)" at the end of the name
        else
            return instrName + " ("+instrInstances+")";
    }
    
    
    
    /**
     * Puts newForm into the holder in place of curForm. When newForm already has a parent it is
     * already showing, so calling again with the same pair changes nothing.
     */
    private void updateInterfacePanel(JComponent curForm, JComponent newForm) {
        if (newForm.getParent() != null)
            return;
            
        // The outgoing component is removed first so that the holder holds only one field.
        interfacePanelHolder.remove(curForm);

        GridBagConstraints gbcTemplate = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                                                                         GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                                         new Insets(0,0,0,0),
                                                                         0, 0);
        // The incoming component uses the same fill-horizontally constraints as when the panel was
        // built.
        interfacePanelHolder.add(newForm, gbcTemplate);
        repaint();
    }
    
// ------------------------------------------------------------------
// --------------------- help functions -----------------------------
// ------------------------------------------------------------------
    
    private Instrument getInstrument() {
        // Finds the Instrument whose display name matches the selected item. It returns null when
        // nothing is selected or no name matches.
        String selectedInstrName = (String) interfaceBox.getSelectedItem();
        
        if (selectedInstrName == null)
            return null;
            
        for (Enumeration enm = instrumentObjects.keys(); enm.hasMoreElements(); ){
            Instrument instrObj = (Instrument)enm.nextElement();
            String instrObjName = instrumentObjects.get(instrObj);
            if (instrObjName.equals(selectedInstrName))
                return instrObj;
        }
        
        return null;    
    }
    
    private Object getSecondArgumentForDeviceConstructor() {
        // Type 0 drivers get the selected interface object itself. Other types get the text typed
        // in interfaceField.
        if (driverType == 0)
            return getInstrument();
        else
            return interfaceField.getText();
    }

    /**
     * Returns the file chooser's result, where 0 means a file was chosen. Any exception returns 1,
     * so the Browse action does nothing further.
     */
    private int createLoadDialog() {
        try {
            // The chooser filters for .mdd driver files.
            TMFileDialog fd = new TMFileDialog(sResources.getString("NewObject.LoadDialog.Title"), "mdd", "MATLAB Instrument Driver (*.mdd)");
            // The chooser starts in the directory saved under the SaveDirectory preference.
            fd.setCurrentDirectory(new File(Instrument.getPreferenceFile().read("SaveDirectory")));
            // A temporary frame serves as the chooser's parent and is disposed as soon as the
            // chooser closes.
            MJFrame parentFrame = new MJFrame();
            int result = fd.showDialog( 1, parentFrame);
            parentFrame.dispose();
            
            if (result == 0) {
                String selectedFileWithPath = fd.getSelectedFile().getAbsolutePath();
                // The display name derived from the path is used for the list entries below.
                String selectedFile = DriverUtil.parseDriverName(selectedFileWithPath);

                // Hashtable.contains tests values, so this checks whether the same file path is
                // already listed. If it is, its existing display name, possibly with a suffix, is
                // selected and nothing is added.
                if (allMatlabDrivers.contains(selectedFileWithPath)) {
                    // The selected file is already in the List
                    // Select the display name that maps to its path.
                    for (Enumeration en = allMatlabDrivers.keys(); en.hasMoreElements(); ) {
                        String key = (String)en.nextElement();
                        if (selectedFileWithPath.equals(allMatlabDrivers.get(key)))
                            selectedFile = key;
                    }
                    driverComboBox.setSelectedItem(selectedFile);
                } else if (allMatlabDrivers.keySet().contains(selectedFile)) {
                    // A driver of the same name but a different path is already in use.  Add
                    // an iterator to the name to allow for both. 
                    int i = 1;
                    while (allMatlabDrivers.keySet().contains(selectedFile+" ("+i+")")) i++;

                    // Same name but a different path: the first free suffix is used, so with "n"
                    // and "n (1)" taken the new entry is "n (2)". Recording it in browsedDrivers
                    // keeps it through later driver updates.
                    allMatlabDrivers.put(selectedFile+" ("+i+")", selectedFileWithPath);
                    browsedDrivers.put(selectedFile+" ("+i+")", selectedFileWithPath);
                    driverComboBox.addItem(selectedFile+" ("+i+")");
                    driverComboBox.setSelectedItem(selectedFile+" ("+i+")");
                } else {
                    // Add the selected driver to the list and select it in the UI
                    allMatlabDrivers.put(selectedFile, selectedFileWithPath);
                    // New name: recorded in both maps, so it survives updateDriversForLayout.
                    browsedDrivers.put(selectedFile, selectedFileWithPath);
                    driverComboBox.addItem(selectedFile);
                    driverComboBox.setSelectedItem(selectedFile);
                }
                
                // Save the directory for next use
                Instrument.getPreferenceFile().update("SaveDirectory", fd.getSelectedFile().getParentFile().getPath());
            }
            
            // Before returning, the chosen file's parent directory was stored under SaveDirectory,
            // so the next Browse starts there.
            return result;
        } catch (Exception e) {
        }
        
        return 1;
    }
    
    /**
     * Runs instrgate with the current matlabArgs on the MATLAB thread, then shows any error on the
     * event thread.
     */
    private class CreateObjectWorker extends MatlabWorker {

        /**
         * Returns the exception message on failure and null on success. This value is what
         * runOnAWTEventDispatchThread checks.
         */
        public Object runOnMatlabThread() {
            String error = null;
            try {
                // matlabArgs is read when the worker runs, so it holds whatever createObject set
                // before starting the worker.
                feval("instrgate", matlabArgs, 0, false);
            } catch (Exception e) {
                error = e.getMessage();
            }
            return error;
        }

        public void runOnAWTEventDispatchThread(final Object result) {
            // Success (null) shows nothing. An error message opens an error dialog on the dialog's
            // frame.
            if (result != null && result instanceof String) {
                TMStringUtil.error(getFrame(), sResources.getString("NewObject.ErrorDialog.Title"),
                                              result.toString());
            }
        }
    }
    
    /**
     * Update ComboBox contents
     */
    private void updateComboBoxValues(MJComboBox theBox, String[] theValues) {
        // Always empties the box. A null array leaves it empty, and a non-empty array ends with
        // its first value selected.
        theBox.removeAllItems();
        if (theValues == null)
            return;
        for (int i = 0; i < theValues.length; i++) {
            theBox.addItem(theValues[i]);
        }

        if (theValues.length != 0)
            theBox.setSelectedIndex(0);
    }

    private boolean isValidDriverName() {
        // An index below zero means nothing is selected, for example because the driver list is
        // empty. The user sees an error dialog and the creation is refused.
        if (driverComboBox.getSelectedIndex() < 0) {

            TMStringUtil.error(getFrame(), sResources.getString("NewObject.ErrorDialog.Title"),
                                            sResources.getString("NewObject.ErrorDialog.Message"));
            return false; // canceled
        }
        return true;
    }
// ------------------------------------------------------------------
// ----------------- Helper functions -------------------------------
// ------------------------------------------------------------------

    /**
     * Converts array of Objects into string arrays
     */
    private static String[] convertToStringArray(Object[] theObjects) {
        // Each element is cast to String. A non-String element throws ClassCastException, and a
        // null array throws NullPointerException.
        String[] returnArray = new String[theObjects.length];
    
        for (int i = 0; i < returnArray.length; i++) {
            returnArray[i] = (String)theObjects[i];
        }
    
        return returnArray;
    }

// ------------------------------------------------------------------
// ----------------- Overridden class functions ---------------------
// ------------------------------------------------------------------

    //------------------------------------------------------------------------
    /** Creates the selected object through MATLAB.
     */
    public boolean createObject(int selectedIndex) {

        // For devices, create the object from the selected driver
        if (instrumentObjType == DEVICE) {
            // Device dialogs ignore selectedIndex and always build a device from the selected
            // driver.
            if (isValidDriverName()) {
                // Every request starts with the helper name, then the object type, then values
                // that depend on the type.
                matlabArgs = new Object[4];
                matlabArgs[0] = "privateCreateObjHelper";
                matlabArgs[1] = "device";
                // The display name is turned back into the driver's file path.
                matlabArgs[2] = allMatlabDrivers.get(driverComboBox.getSelectedItem()).toString();
                // This is either an Instrument or the typed resource name, depending on
                // driverType.
                matlabArgs[3] = getSecondArgumentForDeviceConstructor();
                // Returns true as soon as the worker starts, before MATLAB finishes. Failures are
                // reported by the worker's error dialog, not by the return value.
                createObjectWorker.start();
                return true;
            } else {
                return false; // not valid
            }
        }

        // If we're in linux mode, adjust indices
        if (PlatformInfo.isLinux()) {
            switch (selectedIndex) {
              case LINUX_TCPIP: {
                    matlabArgs = new Object[4];
                    matlabArgs[0] = "privateCreateObjHelper";
                    matlabArgs[1] = "tcpip";
                    matlabArgs[2] = tcpipRemoteHost.getText();
                    // The port is passed as text and may be empty, because the port field accepts
                    // an empty value.
                    matlabArgs[3] = tcpipRemotePort.getText();
                    break;
              }

              case LINUX_UDP: {
                    matlabArgs = new Object[4];
                    matlabArgs[0] = "privateCreateObjHelper";
                    matlabArgs[1] = "udp";
                    matlabArgs[2] = udpRemoteHost.getText();
                    matlabArgs[3] = udpRemotePort.getText();
                    break;
                }

              case LINUX_SERIAL: {
                    matlabArgs = new Object[3];
                    matlabArgs[0] = "privateCreateObjHelper";
                    matlabArgs[1] = "serial";
                    // The serial port is passed as the selected combo box item.
                    matlabArgs[2] = availableSerialPorts.getSelectedItem();
                    break;
                }
    
              case LINUX_DEVICE_OBJ: {
                    // A device with no driver selected returns false without starting the worker.
                    if (!isValidDriverName()) {
                        return false; // not valid
                    }

                    matlabArgs = new Object[4];
                    matlabArgs[0] = "privateCreateObjHelper";
                    matlabArgs[1] = "device";
                    matlabArgs[2] = allMatlabDrivers.get(driverComboBox.getSelectedItem()).toString();
                    matlabArgs[3] = getSecondArgumentForDeviceConstructor();
                    break;
                }
            }
            // After a Linux case has set the arguments, the worker is started.
            createObjectWorker.start();
            return true;
        }

        switch (selectedIndex) {
          case GPIB: {
                // GPIB passes the vendor, board index and primary address as they are selected.
                // The two editable values have already been checked by itemStateChanged.
                matlabArgs = new Object[5];
                matlabArgs[0] = "privateCreateObjHelper";
                matlabArgs[1] = "gpib";
                matlabArgs[2] = gpibVendor.getSelectedItem();
                matlabArgs[3] = gpibBoardIndex.getSelectedItem();
                matlabArgs[4] = gpibPrimaryAddress.getSelectedItem();
                break;
            }

          case VISA: {
                matlabArgs = new Object[4];
                matlabArgs[0] = "privateCreateObjHelper";
                matlabArgs[1] = "visa";
                matlabArgs[2] = visaVendor.getSelectedItem();
                // The resource-name box is editable, so this may be text the user typed.
                matlabArgs[3] = visaRsrcName.getSelectedItem();
                break;
            }

          case TCPIP: {
                matlabArgs = new Object[4];
                matlabArgs[0] = "privateCreateObjHelper";
                matlabArgs[1] = "tcpip";
                matlabArgs[2] = tcpipRemoteHost.getText();
                // Host and port are passed as plain text. The port field limits typed values to 1
                // to 65535.
                matlabArgs[3] = tcpipRemotePort.getText();
                break;
            }

        case UDP: {
                matlabArgs = new Object[4];
                matlabArgs[0] = "privateCreateObjHelper";
                matlabArgs[1] = "udp";
                matlabArgs[2] = udpRemoteHost.getText();
                // UDP takes the same arguments as TCPIP, in the same order.
                matlabArgs[3] = udpRemotePort.getText();
                break;
            }

          case SERIAL: {
                matlabArgs = new Object[3];
                matlabArgs[0] = "privateCreateObjHelper";
                matlabArgs[1] = "serial";
                // Serial passes only the selected port name.
                matlabArgs[2] = availableSerialPorts.getSelectedItem();
                break;
            }

          case DEVICE_OBJ: {
                // Same driver check as in the device dialog path.
                if (!isValidDriverName()) {
                    return false; // not valid
                }

                matlabArgs = new Object[4];
                matlabArgs[0] = "privateCreateObjHelper";
                matlabArgs[1] = "device";
                matlabArgs[2] = allMatlabDrivers.get(driverComboBox.getSelectedItem()).toString();
                matlabArgs[3] = getSecondArgumentForDeviceConstructor();
                break;
            }
        }
        // Once the arguments are set for the chosen index, the worker is started and true is
        // returned.
        createObjectWorker.start();
        return true;
    }

}
