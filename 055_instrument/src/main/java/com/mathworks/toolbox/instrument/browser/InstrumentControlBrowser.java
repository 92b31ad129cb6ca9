/*
 * Builds and drives the Instrument Control Toolbox branch of a browser tree: it creates the
 * hardware, instrument object and driver nodes, gives each node a page panel, and answers the base
 * browser's callbacks for panels, menus, right-click menus and saved configuration. Instrument and
 * device objects reach the tree through the listener callbacks registered in the constructor, and
 * they are queued while the Instrument Objects branch is hidden. Menu items carry an ACTION code
 * and an OBJECT or PANEL value as Swing client properties, and actionPerformed dispatches on
 * these. init must run before save, load or any menu use, and cleanup undoes the four listener
 * registrations.
 */
package com.mathworks.toolbox.instrument.browser;

import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.common.icons.FileTypeIcon;
import com.mathworks.jmi.AWTUtilities;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.instrument.Instrument;
import com.mathworks.toolbox.instrument.InstrumentObjectListener;
import com.mathworks.toolbox.instrument.SerialComm;
import com.mathworks.toolbox.instrument.browser.deviceobj.DeviceObjectPage;
import com.mathworks.toolbox.instrument.browser.deviceobj.DeviceObjectPageInfo;
import com.mathworks.toolbox.instrument.browser.driver.CreateObjectDialog;
import com.mathworks.toolbox.instrument.browser.driver.DriverPage;
import com.mathworks.toolbox.instrument.browser.driver.DriverPageInfo;
import com.mathworks.toolbox.instrument.browser.driver.IVIPage;
import com.mathworks.toolbox.instrument.browser.driver.MLDriverPageInfo;
import com.mathworks.toolbox.instrument.browser.hardware.BoardPage;
import com.mathworks.toolbox.instrument.browser.hardware.GPIBPage;
import com.mathworks.toolbox.instrument.browser.hardware.GPIBVXIPage;
import com.mathworks.toolbox.instrument.browser.hardware.NetworkPage;
import com.mathworks.toolbox.instrument.browser.hardware.PXIPage;
import com.mathworks.toolbox.instrument.browser.hardware.SerialHardwarePage;
import com.mathworks.toolbox.instrument.browser.hardware.VXIPage;
import com.mathworks.toolbox.instrument.browser.hardware.VisaTCPIPPage;
import com.mathworks.toolbox.instrument.browser.hardware.VisaUSBPage;
import com.mathworks.toolbox.instrument.browser.interfaceobj.CommunicationInfo;
import com.mathworks.toolbox.instrument.browser.interfaceobj.CommunicationInfoStore;
import com.mathworks.toolbox.instrument.browser.interfaceobj.CommunicationPage;
import com.mathworks.toolbox.instrument.browser.objects.BrowserObject;
import com.mathworks.toolbox.instrument.device.Device;
import com.mathworks.toolbox.instrument.device.DeviceObjectListener;
import com.mathworks.toolbox.instrument.device.PropertyChangedListener;
import com.mathworks.toolbox.instrument.device.guiutil.midtool.MIDTool;
import com.mathworks.toolbox.instrument.device.icdevice.ICDevice;
import com.mathworks.toolbox.instrument.guiutil.ICSaveDialog;
import com.mathworks.toolbox.instrument.guiutil.InstrumentObjectExporter;
import com.mathworks.toolbox.instrument.guiutil.NewObjectDialog;
import com.mathworks.toolbox.instrument.guiutil.ToolboxHelpRunnable;
import com.mathworks.toolbox.testmeas.browser.BaseBrowserClient;
import com.mathworks.toolbox.testmeas.browser.BrowserClient;
import com.mathworks.toolbox.testmeas.browser.BrowserConfigFileReader;
import com.mathworks.toolbox.testmeas.browser.BrowserConfigFileWriter;
import com.mathworks.toolbox.testmeas.browser.BrowserTreeNode;
import com.mathworks.toolbox.testmeas.guiutil.AboutWindow;
import com.mathworks.toolbox.testmeas.util.TMException;
import com.mathworks.util.PlatformInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is the navigation widget for the Instrument Control Toolbox.
 */
public class InstrumentControlBrowser extends BaseBrowserClient
        implements Runnable, PropertyChangedListener,
        com.mathworks.toolbox.instrument.PropertyChangedListener,
        BrowserClient, DeviceObjectListener,
        InstrumentObjectListener, ActionListener {
    /** Whether the tree offers Bluetooth hardware: it has no Bluetooth node, so saved Bluetooth entries are not read. */
    public static boolean bluetoothSupportInTMTOOL = false;

    private static ImageIcon matlabImage = ApplicationIcon.MATLAB.getIcon();

    //levels icons for the tree
    private static ImageIcon hwImage = new ImageIcon(InstrumentControlBrowser.class.getResource("/com/mathworks/toolbox/instrument/resources/hardware.gif"));
    /**
     * Shared by the Instrument Objects level and by the Interface Objects and Device Objects nodes
     * built in init.
     */
    private static ImageIcon objsImage = new ImageIcon(InstrumentControlBrowser.class.getResource("/com/mathworks/toolbox/instrument/resources/instr_obj.gif"));
    /**
     * Given to every individual interface or device object node created by the object callbacks.
     */
    private static ImageIcon objImage = new ImageIcon(InstrumentControlBrowser.class.getResource("/com/mathworks/toolbox/instrument/resources/instrument.gif"));

    //hardware icons for the tree
    private static ImageIcon serialImage = new ImageIcon(InstrumentControlBrowser.class.getResource("/com/mathworks/toolbox/instrument/resources/serial.gif"));
    private static ImageIcon gpibImage = new ImageIcon(InstrumentControlBrowser.class.getResource("/com/mathworks/toolbox/instrument/resources/boardicon.gif"));
    /**
     * The VXI, PXI and GPIB-VXI nodes all show the same chassis image: pxiImage loads the same
     * resource, and gpibVxiNode reuses vxiImage.
     */
    private static ImageIcon vxiImage = new ImageIcon(InstrumentControlBrowser.class.getResource("/com/mathworks/toolbox/instrument/resources/chassis.gif"));
    private static ImageIcon pxiImage = new ImageIcon(InstrumentControlBrowser.class.getResource("/com/mathworks/toolbox/instrument/resources/chassis.gif"));
    private static ImageIcon networkImage = new ImageIcon(InstrumentControlBrowser.class.getResource("/com/mathworks/toolbox/instrument/resources/network.gif"));
    private static ImageIcon usbImage = new ImageIcon(InstrumentControlBrowser.class.getResource("/com/mathworks/toolbox/instrument/resources/usb.gif"));

    //driver icon for the tree
    private static ImageIcon driverImage = FileTypeIcon.GENERIC.getIcon();

    //tree nodes types
    public static final int ROOT = 0;
    /**
     * Node type codes are stored on each node with setType and read back by the menu switches in
     * getMenus, menuSelected, defineRightClickMenuItems, getCurrentNodeMenu and updateMenu, so the
     * code on a node decides which menus and casts apply to it.
     */
    public static final int HARDWARE_LEVEL = 1;
    public static final int INTERFACE_NODE = 2;
    public static final int INTERFACE_NODE_2 = 3;

    /**
     * Nodes of this type must carry a CommunicationInfo as user data and a CommunicationPage as
     * panel, as the casts in getMenus, menuSelected and defineRightClickMenuItems require.
     */
    public static final int BROWSER_OBJECT = 4;
    public static final int INSTRUMENT_OBJECT_LEVEL = 5;
    /**
     * Level codes 5, 6 and 7 also travel as OBJECT values on menu items, and createNewObjectDialog
     * and the REMOVE_DUPLICATES case map them to 0, 1 and 2 in that order.
     */
    public static final int INTERFACE_OBJECT_LEVEL = 6;
    public static final int DEVICE_OBJECT_LEVEL = 7;
    /**
     * Interface object nodes carry a CommunicationInfo as user data and share the single
     * CommunicationPage instance as their panel.
     */
    public static final int INTERFACE_OBJECT = 8;
    public static final int INSTRUMENT_DRIVER_LEVEL = 9;
    /**
     * Device object nodes carry a DeviceObjectPageInfo as user data and share the single
     * DeviceObjectPage instance as their panel.
     */
    public static final int DEVICE_OBJECT = 10;
    public static final int MATLAB_DRIVER_TABLE_PAGE = 11;
    public static final int VXIPNP_DRIVER_TABLE_PAGE = 12;
    public static final int IVI_PAGE = 13;
    public static final int MATLAB_DRIVER_PAGE = 14;
    public static final int VXIPNP_DRIVER_PAGE = 15;
    public static final int EMPTY_PAGE = 16;

    /**
     * Client-property key for the Integer action code; actionPerformed unboxes it from every event
     * source, so every item that lists this class as its listener must set it.
     */
    public static final String ACTION = "ACTION";  //$NON-NLS-1$
    /**
     * Client-property key for the value an action works on: an object, a level code, a driver
     * filter, a driver path or a DriverPageInfo, depending on the action.
     */
    private static final String OBJECT = "OBJECT"; //$NON-NLS-1$
    /**
     * Client-property key for the page an action works on, such as the panel to scan or the page
     * whose history is saved.
     */
    public static final String PANEL = "PANEL"; //$NON-NLS-1$

    //menu item action types
    private static final int ICHELP = 0;
    /**
     * Action codes stored under ACTION; actionPerformed switches on them, so each value must stay
     * distinct.
     */
    private static final int ICABOUT = 1;
    private static final int SHOW_HARDWARE = 2;
    private static final int SHOW_INSTRUMENT_OBJECT = 3;
    private static final int SHOW_INSTRUMENT_DRIVER = 4;
    private static final int NEW_OBJECT = 5;
    private static final int SCAN = 6;
    private static final int EXPORT_OBJECT = 7;
    public static final int SAVE_COMMUNICATION = 8;
    private static final int DELETE_OBJECT = 9;
    private static final int EXPORT_HISTORY = 10;
    private static final int EXPORT_ALL_OBJECTS = 11;
    private static final int DELETE_ALL_OBJECTS = 12;
    private static final int RIGHT_CLICK_SCAN = 13;
    private static final int EXPORT_OBJECT_MENU = 14;
    private static final int SCAN_OPTIONS = 15;
    private static final int SCAN_DRIVER = 16;
    private static final int CREATE_DRIVER = 17;
    private static final int EDIT_DRIVER = 18;
    private static final int IDENTIFY_NETWORK = 19;
    private static final int CREATE_OBJ_DRIVER = 20;
    private static final int REMOVE_DUPLICATES = 21;
    private static final int SAVE_AS_CONFIG_STORE = 22;
    private static final int SAVE_CONFIG_STORE = 23;
    private static final int LOAD_CONFIG_STORE = 24;

    /**
     * Indexes into hardwarePages; the full scan started by refresh walks the array in this index
     * order.
     */
    private static final int HW_SERIAL = 0;
    private static final int HW_GPIB = 1;
    private static final int HW_VXI = 2;
    private static final int HW_GPIB_VXI = 3;
    private static final int HW_VXI_11 = 4;
    private static final int HW_USB = 5;
    private static final int HW_TCP = 6;
    private static final int HW_UDP = 7;
    /**
     * hardwarePages has hardwarePageCount (eight) slots, indices 0 to 7, so this index has no slot
     * in the array.
     */
    private static final int HW_PXI = 8;

    /**
     * Driver scan filters passed to driverTablePage.scan through OBJECT. The values 1 and 2 also
     * match the user data of matlabDriverNode and vxipnpDriverNode and the cases in getDriverNode,
     * and level3's user data 0 matches ALL.
     */
    public static final Integer ALL = new Integer(0);
    public static final Integer MATLAB = new Integer(1);
    public static final Integer VXIPNP = new Integer(2);
    public static final Integer IVI = new Integer(3);

    /**
     * Boxed level codes reused as OBJECT values; actionPerformed compares them through intValue,
     * so any Integer of the same value behaves the same.
     */
    private static final Integer INSTRUMENT_OBJECT_LEVEL_INT =
            new Integer(InstrumentControlBrowser.INSTRUMENT_OBJECT_LEVEL);
    private static final Integer INTERFACE_OBJECT_LEVEL_INT =
            new Integer(InstrumentControlBrowser.INTERFACE_OBJECT_LEVEL);
    private static final Integer DEVICE_OBJECT_LEVEL_INT =
            new Integer(InstrumentControlBrowser.DEVICE_OBJECT_LEVEL);

    //the nodes that will be added to the tree
    private BrowserTreeNode rootNode = new BrowserTreeNode("Instrument Control Toolbox", this); //$NON-NLS-1$
    /**
     * The three top-level branches, returned in this order through levelNodes; the View menu check
     * boxes toggle each one with setNodeVisible.
     */
    private BrowserTreeNode level1 = new BrowserTreeNode("Hardware", this); //$NON-NLS-1$
    private BrowserTreeNode level2 = new BrowserTreeNode("Instrument Objects", this); //$NON-NLS-1$
    private BrowserTreeNode level3 = new BrowserTreeNode("Instrument Drivers", this); //$NON-NLS-1$

    private BrowserTreeNode[] levelNodes =
    {level1, level2, level3};

    /**
     * Parents of the individual object nodes, created and posted in init; the object callbacks
     * post children under their paths and expand them.
     */
    private BrowserTreeNode interfaceObjectNode;
    private BrowserTreeNode deviceObjectNode;

    private BrowserTreeNode matlabDriverNode;
    private BrowserTreeNode vxipnpDriverNode;
    private BrowserTreeNode iviNode;

    //hardware nodes (leaf nodes)
    private BrowserTreeNode serialNode;
    /**
     * Hardware leaf nodes built in initHardware; each node's panel is its hardware page, and its
     * tag doubles as right-click menu text.
     */
    private BrowserTreeNode gpibNode;
    private BrowserTreeNode vxiNode;
    private BrowserTreeNode gpibVxiNode;
    private BrowserTreeNode visaTcpipNode;
    private BrowserTreeNode visaUsbNode;
    private BrowserTreeNode tcpipNode;
    private BrowserTreeNode udpNode;
    private BrowserTreeNode pxiNode;

    /**
     * Number of pages a full scan visits; refresh and postRefreshFinishedEvent stop scanning when
     * nextScanType reaches this value.
     */
    private final static int hardwarePageCount = 8;

    //and the corresponding page objects
    private InstrumentControlBrowserPage[] hardwarePages;
    /**
     * One page serves level2, interfaceObjectNode and deviceObjectNode, so moving between those
     * nodes takes the shared-panel path in getPanel and cleanupNode.
     */
    private ObjectTablePage objectTablePage;
    private DriverTablePage driverTablePage = null;
    private IVIPage iviPage;
    /**
     * Holds one CommunicationInfo per interface object added to the tree; deletion and the
     * ObjectVisibility check find entries by their instrument.
     */
    private CommunicationInfoStore communicationInfoStore = null;

    /**
     * When false, the four object add and delete callbacks return at once, so objects created or
     * deleted in that time never reach the vectors or the tree.
     */
    private boolean nodeEventsEnabled = true;
    /**
     * Serial port names found in initHardware, or null when the lookup threw one of the three
     * errors caught there; load hands them to the serial page when nothing was saved.
     */
    private String[] availablePorts;

    //whether the instrument object nodes are currently shown in the tree
    private boolean okToAddInstrumentObjects = true;
    /**
     * Holds BrowserTreeNodes created while the branch was hidden; cleanupNodeAfterInsertion posts
     * and then clears them.
     */
    private Vector instrumentObjectsToAdd = new Vector();
    /**
     * Holds the Instrument or Device objects deleted while the branch was hidden;
     * cleanupNodeAfterInsertion removes their nodes and then clears the queue.
     */
    private Vector instrumentObjectsToRemove = new Vector();

    /**
     * Objects listed here and in allDeviceObjects include queued ones as well as those shown;
     * their sizes enable or disable the File menu items, and the vectors themselves are what
     * Export and Delete act on.
     */
    private Vector allInterfaceObjects = new Vector();
    private Vector allDeviceObjects = new Vector();

    /**
     * The last array built by the no-argument getMenus.
     */
    private JMenu[] menus = null;
    //right-click menu items
    private JMenuItem exportInstrumentObject = new JMenuItem("Export Object..."); //$NON-NLS-1$
    private JMenuItem saveCommunication = new JMenuItem("Save Session Log..."); //$NON-NLS-1$
    private JMenuItem deleteObject = new JMenuItem("Delete Object"); //$NON-NLS-1$
    private JMenuItem exportHistory = new JMenuItem("Export Instrument Response(s)..."); //$NON-NLS-1$
    private JMenuItem newObject = new JMenuItem("Create New Instrument Object..."); //$NON-NLS-1$
    private JMenuItem exportObjects = new JMenuItem("Export Instrument Object(s)..."); //$NON-NLS-1$
    private JMenuItem deleteObjects = new JMenuItem("Delete Instrument Object(s)"); //$NON-NLS-1$
    private JMenuItem scanForDriver = new JMenuItem("Scan For Instrument Drivers"); //$NON-NLS-1$
    private JMenuItem scanForHardware = new JMenuItem("Scan for serial instruments"); //$NON-NLS-1$
    private JMenuItem createDeviceObject = new JMenuItem("Create Device Object Using Driver..."); //$NON-NLS-1$
    private JMenuItem editDriver = new JMenuItem("Edit MATLAB Instrument Driver..."); //$NON-NLS-1$
    private JMenuItem saveAsConfigStore = new JMenuItem("Save IVI Configuration Store As..."); //$NON-NLS-1$
    private JMenuItem saveConfigStore = new JMenuItem("Save IVI Configuration Store"); //$NON-NLS-1$
    private JMenuItem loadConfigStore = new JMenuItem("Load IVI Configuration Store..."); //$NON-NLS-1$
    private JMenuItem identifyNetworkInstruments = new JMenuItem("Idenfity instruments"); //$NON-NLS-1$

    //menu items of the instrument node File menu
    private JMenuItem instrumentNodeObjectMenu;
    private JMenuItem instrumentNodeExportComm;
    private JMenuItem instrumentNodeSaveComm;

    //menu items of the object node File menu
    private JMenuItem instrumentChildNodeObjectMenu;
    /**
     * Point at the items of the menu most recently built by getInstrumentObjectChildNodeMenu,
     * which updateInstrumentChildNodeMenus rebinds.
     */
    private JMenuItem instrumentChildNodeExportComm;
    private JMenuItem instrumentChildNodeSaveComm;
    private JMenuItem instrumentChildNodeDeleteMenu;


    /**
     * Points at the save item of the menu last built by getIVINodeMenu; menuSelected and
     * updateMenu enable it only while the IVI page is dirty.
     */
    private JMenuItem saveConfigurationStoreMenu;


    //the menus that can be inserted
    private JMenu[] instrumentObjectNodeMenusToInsert = null;
    private JMenu[] instrumentObjectChildNodeMenusToInsert = null;

    private JMenu[] individualMLDriverNodeMenusToInsert = null;
    private JMenu[] individualDriverNodeMenusToInsert = null;
    private JMenu[] instrumentNodeMenusToInsert = null;
    private JMenu[] iviNodeMenusToInsert = null;

    public JMenu[] currentMenu = null;

    //menu Items for MATLAB object browsing
    private JMenuItem editMLDriverMenu;
    private JMenuItem createMLDeviceObjMenu;
    private JMenuItem removeDuplicatesMenu;
    /**
     * Created on the first CREATE_OBJ_DRIVER action and reused for later ones.
     */
    private CreateObjectDialog createObjectFromDriverDialog;

    /**
     * Arguments for instrgate in run(). deleteObject copies element 0 into the arguments of each
     * disconnect it schedules.
     * cleanup sets the field to null.
     */
    private Object[] matlabArgs = new Object[]{"privateDisconnect", ""}; //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * Created on first use and reused; later calls only change its object type with
     * setInstrumentObjType.
     */
    private NewObjectDialog newObjectDialog = null;

    /**
     * Nodes added through addNode, keyed by the string createKey builds from path and name;
     * cleanup sets this to null, so addNode, removeNode and getNode belong before cleanup.
     */
    private Hashtable hardwareInstrumentNodes = new Hashtable();

    /**
     * Maps each interface object to its node while the node is in the tree; entries are added when
     * a node is posted, not when it is queued, and the Name handler in propertyChanged looks nodes
     * up here.
     */
    public Hashtable<Instrument, BrowserTreeNode> instrumentObjectNodes = new Hashtable<Instrument, BrowserTreeNode>();

    /**
     * fullScan marks a scan of all hardware pages in progress; nextScanType is the index of the
     * next page that postRefreshFinishedEvent starts.
     */
    private boolean fullScan = false;
    private int nextScanType;

    /**
     * Static, so it is shared by every browser instance; set only by the VISAInfoRunnable callback
     * and false until that callback runs.
     */
    private static boolean isVisaSupported = false;
    private String[] visaPorts;
    /**
     * init sets linux to false; when it is true, save and cleanup touch only the serial, TCPIP and
     * UDP pages.
     */
    private boolean linux = false;
    private boolean isWindows = true;
    /**
     * Created on the first help request and queued again for each later one.
     */
    private ToolboxHelpRunnable toolboxHelpRunnable = null;

    /**
     * The communication store is created before the four listeners are registered because the
     * object callbacks add to and search it; cleanup removes the same four registrations.
     */
    public InstrumentControlBrowser()
    {
        communicationInfoStore = new CommunicationInfoStore();

        Device.addDeviceObjectListener(this);
        Device.addPropertyChangedListener(this);
        Instrument.addInstrumentObjectListener(this);
        Instrument.addPropertyChangedListener(this);
    }

    /**
     * Each hardware page writes its own children under rootElement, then the driver and object
     * table pages write theirs; every node must already have its panel, so this only works after
     * init.
     */
    public void save(BrowserConfigFileWriter writer, Element rootElement)
    {
        if (!linux) {
            SerialHardwarePage serialPage = (SerialHardwarePage) serialNode.getPanel();
            serialPage.save(writer, rootElement);

            GPIBPage gpibPage = (GPIBPage) gpibNode.getPanel();
            gpibPage.save(writer, rootElement);

            VXIPage vxiPage = (VXIPage) vxiNode.getPanel();
            vxiPage.save(writer, rootElement);

            GPIBVXIPage gpibVxiPage = (GPIBVXIPage) gpibVxiNode.getPanel();
            gpibVxiPage.save(writer, rootElement);

            VisaTCPIPPage visaTcpipPage = (VisaTCPIPPage) visaTcpipNode.getPanel();
            visaTcpipPage.save(writer, rootElement);

            VisaUSBPage visaUsbPage = (VisaUSBPage) visaUsbNode.getPanel();
            visaUsbPage.save(writer, rootElement);

            NetworkPage tcpipPage = (NetworkPage) tcpipNode.getPanel();
            tcpipPage.save(writer, rootElement);

            NetworkPage udpPage = (NetworkPage) udpNode.getPanel();
            udpPage.save(writer, rootElement);

            PXIPage pxiPage = (PXIPage) pxiNode.getPanel();
            pxiPage.save(writer, rootElement);
        } else {
            SerialHardwarePage serialPage = (SerialHardwarePage) serialNode.getPanel();
            serialPage.save(writer, rootElement);

            NetworkPage tcpipPage = (NetworkPage) tcpipNode.getPanel();
            tcpipPage.save(writer, rootElement);

            NetworkPage udpPage = (NetworkPage) udpNode.getPanel();
            udpPage.save(writer, rootElement);
        }

        // Driver and history data are written after all hardware pages, whichever branch ran.
        driverTablePage.save(writer, rootElement);

        objectTablePage.save(writer, rootElement);
    }

    /**
     * The rootNode parameter shadows the field of the same name. Hardware entries are read into
     * their pages by Type, and driverTablePage.finishLoad runs once after every element has been
     * read.
     */
    public void load(BrowserConfigFileReader reader, Node rootNode)
    {
        //no saved configuration, so initialize the serial elements of the tree
        if (rootNode == null) {
            SerialHardwarePage serialPage =
                    (SerialHardwarePage) serialNode.getPanel();
            serialPage.addInitialNodes(availablePorts);

            return;
        }

        // Child elements named "Instrument" are routed by their Type attribute; the "Driver" and
        // "HistoryObjects" elements that save writes reach their pages below.
        NodeList nodes = rootNode.getChildNodes();

        // Children with other names, including text and comment nodes, are skipped; only the three
        // element names are cast to Element.
        for (int i = 0; i < nodes.getLength(); i++) {
            String name = nodes.item(i).getNodeName();

            if (name.equals("Instrument") || name.equals("Driver") || name.equals("HistoryObjects")) {
                // getAttribute returns an empty string when the attribute is absent, so a Driver
                // or HistoryObjects element with no Type falls through to the else branch and is
                // routed by its element name; lowercasing lets a saved Serial or SERIAL still
                // match.
                String type = ((Element) nodes.item(i)).getAttribute("Type").toLowerCase();
                String ids = ((Element) nodes.item(i)).getAttribute("Identification");
                String lastScan = ((Element) nodes.item(i)).getAttribute("LastScanDate");

                // Serial, TCPIP and UDP entries are handled before the element name is looked at,
                // so an element of any of the three names with one of these types goes to a
                // hardware page.
                if (type.equals("serial")) {
                    SerialHardwarePage serialPage =
                            (SerialHardwarePage) serialNode.getPanel();
                    serialPage.load(ids, lastScan, (Element) nodes.item(i));
                } else if (type.equals("tcpip")) {
                    NetworkPage tcpipPage = (NetworkPage) tcpipNode.getPanel();
                    tcpipPage.load(ids, lastScan, (Element) nodes.item(i));
                } else if (type.equals("udp")) {
                    NetworkPage udpPage = (NetworkPage) udpNode.getPanel();
                    udpPage.load(ids, lastScan, (Element) nodes.item(i));
                } else {
                    try {
                        // The element name is checked before the type here, so Driver and
                        // HistoryObjects elements reach their table pages whatever Type they
                        // carry.
                        if (name.equals("Driver")) {
                            driverTablePage.load((Element) nodes.item(i));
                        } else if (name.equals("HistoryObjects")) {
                            objectTablePage.load((Element) nodes.item(i));
                        } else if (type.equals("gpibboard")) {
                            GPIBPage gpibPage = (GPIBPage) gpibNode.getPanel();
                            gpibPage.load(lastScan, (Element) nodes.item(i));
                        } else if (type.equals("gpib")) {
                            GPIBPage gpibPage = (GPIBPage) gpibNode.getPanel();
                            gpibPage.load(ids, lastScan, (Element) nodes.item(i));
                        } else if (type.equals("vxiboard")) {
                            VXIPage vxiPage = (VXIPage) vxiNode.getPanel();
                            vxiPage.load(lastScan, (Element) nodes.item(i));
                        } else if (type.equals("vxi")) {
                            VXIPage vxiPage = (VXIPage) vxiNode.getPanel();
                            vxiPage.load(ids, lastScan, (Element) nodes.item(i));
                        } else if (type.equals("pxiboard")) {
                            PXIPage pxiPage = (PXIPage) pxiNode.getPanel();
                            pxiPage.load(lastScan, (Element) nodes.item(i));
                        } else if (type.equals("pxi")) {
                            PXIPage pxiPage = (PXIPage) pxiNode.getPanel();
                            pxiPage.load(ids, lastScan, (Element) nodes.item(i));
                        } else if (type.equals("gpib-vxiboard")) {
                            GPIBVXIPage gpibVxiPage =
                                    (GPIBVXIPage) gpibVxiNode.getPanel();
                            gpibVxiPage.load(lastScan, (Element) nodes.item(i));
                        } else if (type.equals("gpib-vxi")) {
                            GPIBVXIPage gpibVxiPage =
                                    (GPIBVXIPage) gpibVxiNode.getPanel();
                            gpibVxiPage.load(ids, lastScan,
                                    (Element) nodes.item(i));
                        } else if (type.equals("visa-tcpip")) {
                            VisaTCPIPPage visaTcpipPage =
                                    (VisaTCPIPPage) visaTcpipNode.getPanel();
                            visaTcpipPage.load(ids, lastScan,
                                    (Element) nodes.item(i));
                        } else if (type.equals("visa-usb")) {
                            VisaUSBPage visaUsbPage =
                                    (VisaUSBPage) visaUsbNode.getPanel();
                            visaUsbPage.load(ids, lastScan,
                                    (Element) nodes.item(i));
                        }
                    }
                    //If we get here then either we (or someone else) missed adding a node
                    catch (NullPointerException e) {
                        System.out.println("We probably missed a node");
                    }
                }
            }
        }

        // Called only after every Driver element has been handed to the driver table page.
        driverTablePage.finishLoad();
    }

    public void init()
    {
        linux = false;
        // isWindows decides later in init whether the VXIplug&play and IVI nodes are posted.
        isWindows = PlatformInfo.isWindows();

        //ask MATLAB whether VISA is supported and which VISA ports exist
        VISAInfoRunnable info = new VISAInfoRunnable();
        // VISA support is asked for asynchronously once MATLAB is ready; until the callback
        // arrives, isVISASupported returns false and getVISAPorts returns null.
        Matlab.whenMatlabReady(info);

        //set up page for instrument object nodes
        objectTablePage = new ObjectTablePage();

        // The page is created before the object nodes because both object level nodes and every
        // added interface object record data in it.
        level2.setPanel(objectTablePage);

        //set up page for instrument driver nodes
        driverTablePage = new DriverTablePage(this);

        // User data 0 on the driver level matches the ALL driver filter; the MATLAB and
        // VXIplug&play nodes below use 1 and 2.
        level3.setUserData(new Integer(0));
        level3.setPanel(driverTablePage);

        // Hardware nodes are posted before any object or driver child nodes.
        initHardware();

        // One path array is reused: index 1 names the branch that the next nodes are posted under
        // and is switched to the driver branch further down.
        String[] path =
        {"Instrument Control Toolbox", "Instrument Objects"};

        interfaceObjectNode =
                new BrowserTreeNode("Interface Objects",
                        this);
        interfaceObjectNode.setType(INTERFACE_OBJECT_LEVEL);
        interfaceObjectNode.setIcon(objsImage);
        interfaceObjectNode.setPanel(objectTablePage);
        // Level user data runs 0 for Instrument Objects (set in getLevelOneNodes), 1 for Interface
        // Objects and 2 for Device Objects.
        interfaceObjectNode.setUserData(new Integer(1));
        interfaceObjectNode.setHelpDirectoryAndPage("instrument",
                "tmtool_csh\\objects_interface.html");
        interfaceObjectNode.setHelpMapAndAnchorTag(MLHelpServices.getDocRoot() + "/toolbox/instrument/instrument.map",
                "interface_object");
        postNodeAddedEvent("Interface Objects", path, interfaceObjectNode, 3, false);

        deviceObjectNode =
                new BrowserTreeNode("Device Objects", this);
        deviceObjectNode.setType(DEVICE_OBJECT_LEVEL);
        deviceObjectNode.setIcon(objsImage);
        deviceObjectNode.setPanel(objectTablePage);

        deviceObjectNode.setUserData(new Integer(2));
        deviceObjectNode.setHelpDirectoryAndPage("instrument",
                "tmtool_csh\\objects_device.html");
        deviceObjectNode.setHelpMapAndAnchorTag(MLHelpServices.getDocRoot() + "/toolbox/instrument/instrument.map",
                "device_object");
        // Both object level nodes must be in the tree before initObjects, because each added
        // object posts its node under one of these paths and expands the matching parent.
        postNodeAddedEvent("Device Objects", path, deviceObjectNode, 3, false);

        //load up level 2 with the existing objects
        initObjects();

        // The object nodes are all posted by now, so the shared path can switch to the driver
        // branch.
        path[1] = "Instrument Drivers";
        matlabDriverNode =
                new BrowserTreeNode("MATLAB Instrument Drivers",
                        this);
        matlabDriverNode.setType(MATLAB_DRIVER_TABLE_PAGE);
        matlabDriverNode.setIcon(driverImage);
        matlabDriverNode.setPanel(driverTablePage);
        matlabDriverNode.setUserData(new Integer(1));
        matlabDriverNode.setHelpDirectoryAndPage("instrument",
                "tmtool_csh\\drivers_matlab.html");
        matlabDriverNode.setHelpMapAndAnchorTag(MLHelpServices.getDocRoot() + "/toolbox/instrument/instrument.map",
                "matlab_driver");
        postNodeAddedEvent("MATLAB Instrument Drivers", path, matlabDriverNode, 3, false);

        // createKey rewrites any path element starting "VXIplug&play Drivers" to this label, so
        // node keys under this node match its name.
        vxipnpDriverNode =
                new BrowserTreeNode("VXIplug&&play Drivers",
                        this);
        vxipnpDriverNode.setType(VXIPNP_DRIVER_TABLE_PAGE);
        vxipnpDriverNode.setIcon(driverImage);
        vxipnpDriverNode.setPanel(driverTablePage);
        vxipnpDriverNode.setUserData(new Integer(2));
        vxipnpDriverNode.setHelpDirectoryAndPage("instrument",
                "tmtool_csh\\drivers_vxipnp.html");
        vxipnpDriverNode.setHelpMapAndAnchorTag(MLHelpServices.getDocRoot() + "/toolbox/instrument/instrument.map",
                "vxi_pnp");

        // The IVI page and node are built on every platform, so cleanup can dispose iviPage even
        // where the node is never posted.
        iviPage = new IVIPage(this);
        iviNode =
                new BrowserTreeNode("IVI", this);
        iviNode.setType(IVI_PAGE);
        iviNode.setIcon(driverImage);
        iviNode.setPanel(iviPage);
        iviNode.setHelpDirectoryAndPage("instrument",
                "tmtool_csh\\drivers_ivi.html");
        iviNode.setHelpMapAndAnchorTag(MLHelpServices.getDocRoot() + "/toolbox/instrument/instrument.map",
                "ivi_driver");

        // Only Windows shows the VXIplug&play and IVI driver nodes.
        if (isWindows) {
            postNodeAddedEvent("VXIplug&&play Drivers", path, vxipnpDriverNode, 3, false);
            postNodeAddedEvent("IVI", path, iviNode, 3, false);
        }
        // Registers this as listener on each shared right-click item; every call to init adds the
        // listener again.
        initRightClickMenuItems();
    }

    private void initHardware()
    {
        String[] path =
        {"Instrument Control Toolbox", "Hardware"};

        // Any of the three caught failures leaves availablePorts null instead of stopping browser
        // start-up, and the serial node is still built.
        try {
            availablePorts = SerialComm.findAllPorts();
        } catch (SecurityException e) {
            availablePorts = null;
        } catch (UnsatisfiedLinkError e) {
            availablePorts = null;
        } catch (NoClassDefFoundError e) {
            availablePorts = null;
        }

        serialNode =
                new BrowserTreeNode("Serial", this);
        tcpipNode =
                new BrowserTreeNode("TCPIP", this);
        udpNode =
                new BrowserTreeNode("UDP", this);
        serialNode.setIcon(serialImage);
        tcpipNode.setIcon(networkImage);
        udpNode.setIcon(networkImage);
        serialNode.setHelpDirectoryAndPage("instrument",
                "tmtool_csh\\serial.html");
        serialNode.setHelpMapAndAnchorTag(MLHelpServices.getDocRoot() + "/toolbox/instrument/instrument.map",
                "serial_node");
        tcpipNode.setHelpDirectoryAndPage("instrument",
                "tmtool_csh\\tcpip.html");
        tcpipNode.setHelpMapAndAnchorTag(MLHelpServices.getDocRoot() + "/toolbox/instrument/instrument.map",
                "tcpip_node");
        udpNode.setHelpDirectoryAndPage("instrument",
                "tmtool_csh\\udp.html");
        udpNode.setHelpMapAndAnchorTag(MLHelpServices.getDocRoot() + "/toolbox/instrument/instrument.map",
                "udp_node");
        // The hardware page constructors receive this browser; the NetworkPage argument is 0 for
        // TCPIP and 1 for UDP.
        SerialHardwarePage page = new SerialHardwarePage(this);
        serialNode.setPanel(page);
        tcpipNode.setPanel(new NetworkPage(0, this));
        udpNode.setPanel(new NetworkPage(1, this));

        // Tags become the right-click item text, and actionPerformed hands that text back to
        // refresh(String, JPanel), so each tag must equal a string that refresh compares against.
        serialNode.setTag("Scan for serial instruments");
        tcpipNode.setTag("Add new TCPIP instrument");
        udpNode.setTag("Add new UDP instrument");

        serialNode.setType(INTERFACE_NODE);
        tcpipNode.setType(INTERFACE_NODE);
        udpNode.setType(INTERFACE_NODE);

        gpibNode =
                new BrowserTreeNode("GPIB", this);
        vxiNode =
                new BrowserTreeNode("VXI", this);
        pxiNode =
                new BrowserTreeNode("PXI", this);
        gpibVxiNode =
                new BrowserTreeNode("GPIB-VXI", this);
        visaTcpipNode =
                new BrowserTreeNode("TCPIP (VXI-11)", this);
        visaUsbNode =
                new BrowserTreeNode("USB", this);


        gpibNode.setIcon(gpibImage);
        vxiNode.setIcon(vxiImage);
        pxiNode.setIcon(pxiImage);
        gpibVxiNode.setIcon(vxiImage);
        visaTcpipNode.setIcon(networkImage);
        visaUsbNode.setIcon(usbImage);

        gpibNode.setHelpDirectoryAndPage("instrument",
                "tmtool_csh\\gpib.html");
        gpibNode.setHelpMapAndAnchorTag(MLHelpServices.getDocRoot() + "/toolbox/instrument/instrument.map",
                "gpib_node");
        vxiNode.setHelpDirectoryAndPage("instrument",
                "tmtool_csh\\vxi.html");
        vxiNode.setHelpMapAndAnchorTag(MLHelpServices.getDocRoot() + "/toolbox/instrument/instrument.map",
                "vxi_node");
        pxiNode.setHelpMapAndAnchorTag(MLHelpServices.getDocRoot() + "/toolbox/instrument/instrument.map",
                "pxi_node");

        gpibVxiNode.setHelpDirectoryAndPage("instrument",
                "tmtool_csh\\gpib_vxi.html");
        gpibVxiNode.setHelpMapAndAnchorTag(MLHelpServices.getDocRoot() + "/toolbox/instrument/instrument.map",
                "gpib_vxi_node");
        visaTcpipNode.setHelpDirectoryAndPage("instrument",
                "tmtool_csh\\tcpipvxi11.html");
        visaTcpipNode.setHelpMapAndAnchorTag(MLHelpServices.getDocRoot() + "/toolbox/instrument/instrument.map",
                "tcpip_vxi-11_node");
        visaUsbNode.setHelpDirectoryAndPage("instrument",
                "tmtool_csh\\usb.html");
        visaUsbNode.setHelpMapAndAnchorTag(MLHelpServices.getDocRoot() + "/toolbox/instrument/instrument.map",
                "usb_node");
        gpibNode.setPanel(new GPIBPage(this));
        vxiNode.setPanel(new VXIPage(this));
        pxiNode.setPanel(new PXIPage(this));
        gpibVxiNode.setPanel(new GPIBVXIPage(this));
        visaTcpipNode.setPanel(new VisaTCPIPPage(this));
        visaUsbNode.setPanel(new VisaUSBPage(this));

        gpibNode.setTag("Scan for GPIB instruments");
        vxiNode.setTag("Scan for VXI instruments");
        pxiNode.setTag("Scan for PXI instruments");
        gpibVxiNode.setTag("Scan for GPIB-VXI instruments");
        visaTcpipNode.setTag("Scan for TCPIP instruments using VXI-11");
        visaUsbNode.setTag("Scan for USB instruments");

        gpibNode.setType(INTERFACE_NODE);
        vxiNode.setType(INTERFACE_NODE);
        pxiNode.setType(INTERFACE_NODE);
        gpibVxiNode.setType(INTERFACE_NODE);
        visaTcpipNode.setType(INTERFACE_NODE);
        visaUsbNode.setType(INTERFACE_NODE);

        // The panel of every hardware node must be an InstrumentControlBrowserPage for these casts
        // and for the scan chain.
        hardwarePages = new InstrumentControlBrowserPage[hardwarePageCount];
        hardwarePages[HW_SERIAL] =
                (InstrumentControlBrowserPage) serialNode.getPanel();
        hardwarePages[HW_GPIB] =
                (InstrumentControlBrowserPage) gpibNode.getPanel();
        hardwarePages[HW_VXI] =
                (InstrumentControlBrowserPage) vxiNode.getPanel();
        hardwarePages[HW_GPIB_VXI] =
                (InstrumentControlBrowserPage) gpibVxiNode.getPanel();
        hardwarePages[HW_VXI_11] =
                (InstrumentControlBrowserPage) visaTcpipNode.getPanel();
        hardwarePages[HW_USB] =
                (InstrumentControlBrowserPage) visaUsbNode.getPanel();
        hardwarePages[HW_TCP] =
                (InstrumentControlBrowserPage) tcpipNode.getPanel();
        hardwarePages[HW_UDP] =
                (InstrumentControlBrowserPage) udpNode.getPanel();

        // Posting order fixes the order of the hardware children: Serial, then the VISA-based
        // nodes when not on linux, then TCPIP and UDP.
        postNodeAddedEvent("Serial", path, serialNode, 1, false);
        if (!linux) {
            postNodeAddedEvent("GPIB", path, gpibNode, 1, false);
            postNodeAddedEvent("VXI", path, vxiNode, 1, false);
            postNodeAddedEvent("GPIB-VXI", path, gpibVxiNode, 1, false);
            postNodeAddedEvent("TCPIP (VXI-11)", path, visaTcpipNode, 1, false);
            postNodeAddedEvent("USB", path, visaUsbNode, 1, false);
        }
        postNodeAddedEvent("TCPIP", path, tcpipNode, 1, false);
        postNodeAddedEvent("UDP", path, udpNode, 1, false);
    }

    /**
     * Objects that existed before the browser opened get nodes through the same callbacks used for
     * live events, so nodeEventsEnabled and the hidden-branch queue apply to them too.
     */
    private void initObjects()
    {
        //load up level 2 with the existing instrument and device objects
        Vector instrVector = Instrument.getNonLockedObjects();

        for (int i = 0; i < instrVector.size(); i++) {
            Instrument iobj = (Instrument) instrVector.elementAt(i);
            instrumentObjectAdded(iobj, iobj.getType(), iobj.getName());
        }

        Vector deviceVector = Device.getNonLockedObjects();

        for (int i = 0; i < deviceVector.size(); i++) {
            Device icdevice = (Device) deviceVector.elementAt(i);
            deviceObjectAdded(icdevice, icdevice.getType());
        }
    }

    /*
     * Initialize Right Click Menus Items
     */
    private void initRightClickMenuItems()
    {
        // Each shared item gets its action code once here; what it acts on is bound later, per
        // popup, in defineRightClickMenuItems.
        exportInstrumentObject.addActionListener(this);
        exportInstrumentObject.putClientProperty(InstrumentControlBrowser.ACTION,
                new Integer(InstrumentControlBrowser.EXPORT_OBJECT));

        saveCommunication.addActionListener(this);
        saveCommunication.putClientProperty(InstrumentControlBrowser.ACTION,
                new Integer(InstrumentControlBrowser.SAVE_COMMUNICATION));

        deleteObject.addActionListener(this);
        deleteObject.putClientProperty(InstrumentControlBrowser.ACTION,
                new Integer(InstrumentControlBrowser.DELETE_OBJECT));

        exportHistory.addActionListener(this);
        exportHistory.putClientProperty(InstrumentControlBrowser.ACTION,
                new Integer(InstrumentControlBrowser.EXPORT_HISTORY));

        newObject.addActionListener(this);
        newObject.putClientProperty(InstrumentControlBrowser.ACTION,
                new Integer(InstrumentControlBrowser.NEW_OBJECT));

        exportObjects.addActionListener(this);
        exportObjects.putClientProperty(InstrumentControlBrowser.ACTION,
                new Integer(InstrumentControlBrowser.EXPORT_ALL_OBJECTS));

        deleteObjects.addActionListener(this);
        deleteObjects.putClientProperty(InstrumentControlBrowser.ACTION,
                new Integer(InstrumentControlBrowser.DELETE_ALL_OBJECTS));

        scanForDriver.addActionListener(this);
        scanForDriver.putClientProperty(InstrumentControlBrowser.ACTION,
                new Integer(InstrumentControlBrowser.SCAN_DRIVER));

        editDriver.addActionListener(this);
        editDriver.putClientProperty(InstrumentControlBrowser.ACTION,
                new Integer(InstrumentControlBrowser.EDIT_DRIVER));

        createDeviceObject.addActionListener(this);
        createDeviceObject.putClientProperty(InstrumentControlBrowser.ACTION,
                new Integer(InstrumentControlBrowser.CREATE_OBJ_DRIVER));

        saveAsConfigStore.addActionListener(this);
        saveAsConfigStore.putClientProperty(InstrumentControlBrowser.ACTION,
                new Integer(InstrumentControlBrowser.SAVE_AS_CONFIG_STORE));
        saveConfigStore.addActionListener(this);
        saveConfigStore.putClientProperty(InstrumentControlBrowser.ACTION,
                new Integer(InstrumentControlBrowser.SAVE_CONFIG_STORE));
        loadConfigStore.addActionListener(this);
        loadConfigStore.putClientProperty(InstrumentControlBrowser.ACTION,
                new Integer(InstrumentControlBrowser.LOAD_CONFIG_STORE));

        scanForHardware.addActionListener(this);
        scanForHardware.putClientProperty(InstrumentControlBrowser.ACTION,
                new Integer(InstrumentControlBrowser.RIGHT_CLICK_SCAN));

        identifyNetworkInstruments.addActionListener(this);
        identifyNetworkInstruments.putClientProperty(InstrumentControlBrowser.ACTION,
                new Integer(InstrumentControlBrowser.IDENTIFY_NETWORK));
    }

    /**
     * Stops object events first so no callback touches pages while they are disposed, then
     * releases every page and clears the node map.
     */
    public void cleanup()
    {
        Device.removeDeviceObjectListener(this);
        Device.removePropertyChangedListener(this);
        Instrument.removeInstrumentObjectListener(this);
        Instrument.removePropertyChangedListener(this);

        // The same linux flag as in save selects which hardware pages are disposed.
        if (!linux) {
            ((InstrumentControlBrowserPage) gpibNode.getPanel()).dispose();
            ((InstrumentControlBrowserPage) vxiNode.getPanel()).dispose();
            ((InstrumentControlBrowserPage) pxiNode.getPanel()).dispose();
            ((InstrumentControlBrowserPage) gpibVxiNode.getPanel()).dispose();
            ((InstrumentControlBrowserPage) visaTcpipNode.getPanel()).dispose();
            ((InstrumentControlBrowserPage) visaUsbNode.getPanel()).dispose();
        }
        ((InstrumentControlBrowserPage) serialNode.getPanel()).dispose();
        ((InstrumentControlBrowserPage) tcpipNode.getPanel()).dispose();
        ((InstrumentControlBrowserPage) udpNode.getPanel()).dispose();
        objectTablePage.cleanup();
        driverTablePage.dispose();
        communicationInfoStore.dispose();
        // The singleton pages are disposed only if they exist, so cleanup never creates one just
        // to dispose it.
        if (CommunicationPage.hasInstance())
            CommunicationPage.getInstance(this).dispose();
        if (DeviceObjectPage.hasInstance())
            DeviceObjectPage.getInstance().dispose();
        iviPage.dispose();

        if (hardwareInstrumentNodes != null)
            hardwareInstrumentNodes.clear();

        // After this, storeNode, cleanupNode and getNode have no map to use.
        hardwareInstrumentNodes = null;
        postNodeRemovedEvent(interfaceObjectNode);
        postNodeRemovedEvent(deviceObjectNode);
        // Any disconnect already scheduled through deleteObject keeps its own copy of the
        // arguments; run reads this field when it executes.
        matlabArgs = null;
    }

    /**
     * Sets the same icon, type and help each time it is called, so repeated calls leave the root
     * node unchanged.
     */
    public BrowserTreeNode getRootNode()
    {
        rootNode.setIcon(matlabImage);
        rootNode.setShowHelpOnly(true);
        rootNode.setType(InstrumentControlBrowser.ROOT);
        rootNode.setHelpDirectoryAndPage("instrument",
                "tmtool_csh\\top_page\\ic_tmtool.html");
        rootNode.setHelpMapAndAnchorTag(MLHelpServices.getDocRoot() + "/toolbox/instrument/instrument.map",
                "tmtool_intro");
        return rootNode;
    }

    /**
     * Like getRootNode, this repeats the same settings on each call; the hardware level shows help
     * only.
     */
    public BrowserTreeNode[] getLevelOneNodes()
    {
        level1.setIcon(hwImage);
        level1.setHelpDirectoryAndPage("instrument",
                "tmtool_csh\\top_page\\ic_hardware.html");
        level1.setHelpMapAndAnchorTag(MLHelpServices.getDocRoot() + "/toolbox/instrument/instrument.map",
                "hardware");
        level1.setType(InstrumentControlBrowser.HARDWARE_LEVEL);
        level1.setShowHelpOnly(true);

        level2.setIcon(objsImage);
        level2.setType(InstrumentControlBrowser.INSTRUMENT_OBJECT_LEVEL);
        level2.setUserData(new Integer(0));
        level2.setHelpDirectoryAndPage("instrument",
                "tmtool_csh\\objects_instrument.html");
        level2.setHelpMapAndAnchorTag(MLHelpServices.getDocRoot() + "/toolbox/instrument/instrument.map",
                "instrument_object");

        level3.setIcon(driverImage);
        level3.setType(InstrumentControlBrowser.INSTRUMENT_DRIVER_LEVEL);
        level3.setHelpDirectoryAndPage("instrument",
                "tmtool_csh\\drivers_instrument.html");
        level3.setHelpMapAndAnchorTag(MLHelpServices.getDocRoot() + "/toolbox/instrument/instrument.map",
                "instrument_driver");

        return levelNodes;
    }

    //nothing happens when a node is double-clicked
    public void doubleClickOnNode(BrowserTreeNode node)
    {
        return;
    }

    public String getToolTipString(BrowserTreeNode node)
    {
        return null;
    }

    public ImageIcon getNodeIcon(BrowserTreeNode node)
    {
        return node.getIcon();
    }

    /**
     * Cleans up the page being left. Moving between nodes that share one panel cleans the previous
     * node's state only for the four listed page types and only when the node changed; any other
     * unshared page is cleaned in full.
     */
    public void cleanupNode(BrowserTreeNode selectedNode,
                            BrowserTreeNode previousNode,
                            BrowserTreeNode[] selectedNodes)
    {
        //if multiple nodes are selected you do not need to return any panel;
        //multiple selection is only used to deleted nodes in the browser tree
        if (selectedNodes.length > 1)
            return;

        // If the previous node shares the selected node's panel, only clean up
        // when the two nodes differ
        if ((selectedNode.getPanel() != null)
                && (previousNode != null)
                && (selectedNode.getPanel().equals(previousNode.getPanel()))) {
            // For a shared panel of another type, such as CommunicationPage, nothing is cleaned,
            // and reselecting the same node is never cleaned.
            if ((!selectedNode.equals(previousNode))
                    && (selectedNode.getPanel() instanceof ObjectTablePage))
                ((InstrumentControlBrowserPage) previousNode.getPanel()).cleanup();
            else if ((!selectedNode.equals(previousNode))
                    && (selectedNode.getPanel() instanceof DeviceObjectPage))
                ((InstrumentControlBrowserPage) previousNode.getPanel()).cleanup();
            else if ((!selectedNode.equals(previousNode))
                    && (selectedNode.getPanel() instanceof DriverPage))
                ((InstrumentControlBrowserPage) previousNode.getPanel()).cleanup();
            else if ((!selectedNode.equals(previousNode))
                    && (selectedNode.getPanel() instanceof IVIPage))
                ((InstrumentControlBrowserPage) previousNode.getPanel()).cleanup();
            return;
        }

        // If you are coming from a page that is not null or shared then cleanup
        if ((previousNode != null)
                && (previousNode.getPanel() != null))
            if (previousNode.getPanel() instanceof InstrumentControlBrowserPage)
                ((InstrumentControlBrowserPage) previousNode.getPanel()).cleanup();
    }

    /**
     * Returns the panel to show, or null to keep the current one.
     */
    public JPanel getPanel(BrowserTreeNode selectedNode,
                           BrowserTreeNode previousNode,
                           BrowserTreeNode[] selectedNodes)
    {
        //if multiple nodes are selected you do not need to return any panel;
        //multiple selection is only used to deleted nodes in the browser tree
        if (selectedNodes.length > 1)
            return null;

        //if you were previously on the same node, don't have to update since nothing was hidden
        if ((previousNode != null) && (previousNode.equals(selectedNode))) {
            // Reselecting the same node keeps the visible panel and only tells the node its panel
            // is not being replaced.
            selectedNode.updatePanel(false);
            return null;
        }

        // If you are coming from a node that shares the panel used by the selected node,
        // then you don't have to switch the panel.  You just have to update the panel.
        if ((selectedNode.getPanel() != null)
                && (previousNode != null)
                && (selectedNode.getPanel().equals(previousNode.getPanel())))
        {
            // A shared panel stays on screen, so only its contents are refreshed for the newly
            // selected node.
            selectedNode.updatePanel(false);
            // Dispose of the info of a previously shown MATLAB driver page
            if (previousNode.getUserData() instanceof MLDriverPageInfo) {
                ((MLDriverPageInfo) previousNode.getUserData()).dispose();
            }
            // Update the page
            ((InstrumentControlBrowserPage) selectedNode.getPanel()).update(selectedNode);
            // The shared panel is returned after its contents are refreshed for the new node.
            return selectedNode.getPanel();
        }

        // A different panel is set up before it is filled for the node; nodes with no panel return
        // null.
        selectedNode.updatePanel(true);
        JPanel jPanel = selectedNode.getPanel();
        if (jPanel != null) {
            ((InstrumentControlBrowserPage) jPanel).setup();
            ((InstrumentControlBrowserPage) jPanel).update(selectedNode);
            return jPanel;
        }
        return null;
    }

    public void enableNodeEvents(boolean enable)
    {
        // Read by the four object add and delete callbacks, which return at once while this is
        // false.
        nodeEventsEnabled = enable;
    }

    public String getToolboxVersion()
    {
        // Drops the first eight characters of the jar version string.
        return Instrument.jarVersion().substring(8);
    }

    public String getToolboxName()
    {
        return ("Instrument Control Toolbox");
    }

    /**
     * These three hand CommunicationInfo entries to the shared store that the interface object
     * callbacks also use.
     */
    public void addToCommunicationInfoStore(CommunicationInfo communicationInfo)
    {
        communicationInfoStore.add(communicationInfo);
    }

    public void synchronizeCommunicationInfo(CommunicationInfo communicationInfo)
    {
        communicationInfoStore.synchronize(communicationInfo);
    }

    public void removeBrowserObjectFromCommunicationInfoStore(CommunicationInfo communicationInfo)
    {
        communicationInfoStore.removeBrowserObject(communicationInfo);
    }

    /**
     * Reports the result of the asynchronous VISA query started in init; false until it has
     * arrived.
     */
    public boolean isVISASupported() {
        return isVisaSupported;
    }

    public String[] getVISAPorts() {
        return visaPorts;
    }

    /**
     * Starts a chained scan of all hardware pages. Events are blocked, page 0 is scanned and
     * nextScanType becomes 1; each later call to postRefreshFinishedEvent starts the next page
     * until index 7 is done.
     */
    public void refresh()
    {
        postBlockEventsEvent(true);
        fullScan = true;
        nextScanType = 0;
        hardwarePages[nextScanType++].scanForAll(false, false);
    }

    /**
     * Dispatches on the menu item text, which is a node tag or an identify label copied into the
     * item; text matching none of the strings does nothing. fullScan is cleared first so
     * postRefreshFinishedEvent only resets the status bar.
     */
    private void refresh(String nodeType, JPanel currentNodePanel)
    {
        fullScan = false;

        // The hardware level item starts a full scan, which sets fullScan back to true.
        if (nodeType.equals("Scan for instrument hardware")) {
            refresh();
        } else if (nodeType.equals("Scan for serial instruments")) {
            ((SerialHardwarePage) currentNodePanel).scanForAll();
        } else if (nodeType.equals("Scan for GPIB instruments")) {
            // The panel is either the GPIB page or some other page cast to BoardPage; the VXI, PXI
            // and GPIB-VXI cases below follow the same pattern.
            if (currentNodePanel instanceof GPIBPage)
                ((GPIBPage) currentNodePanel).scanForAll();
            else
                ((BoardPage) currentNodePanel).scanForAll();
        } else if (nodeType.equals("Scan for VXI instruments")) {
            if (currentNodePanel instanceof VXIPage)
                ((VXIPage) currentNodePanel).scanForAll();
            else
                ((BoardPage) currentNodePanel).scanForAll();
        } else if (nodeType.equals("Scan for PXI instruments")) {
            if (currentNodePanel instanceof PXIPage)
                ((PXIPage) currentNodePanel).scanForAll();
            else
                ((BoardPage) currentNodePanel).scanForAll();
        } else if (nodeType.equals("Scan for GPIB-VXI instruments")) {
            if (currentNodePanel instanceof GPIBVXIPage)
                ((GPIBVXIPage) currentNodePanel).scanForAll();
            else
                ((BoardPage) currentNodePanel).scanForAll();
        } else if (nodeType.equals("Scan for USB instruments")) {
            ((VisaUSBPage) currentNodePanel).scanForAll();
        } else if (nodeType.equals(
                "Scan for TCPIP instruments using VXI-11")) {
            ((VisaTCPIPPage) currentNodePanel).scanForAll();
        } else if (nodeType.equals("Add new TCPIP instrument")) {
            ((NetworkPage) currentNodePanel).showAddBox(getBrowserFrame());
        } else if (nodeType.equals("Add new UDP instrument")) {
            ((NetworkPage) currentNodePanel).showAddBox(getBrowserFrame());
        } else if (nodeType.equals(
                "Identify TCPIP instruments")) {
            ((NetworkPage) currentNodePanel).identify();
        } else if (nodeType.equals(
                "Identify UDP instruments")) {
            ((NetworkPage) currentNodePanel).identify();
        }
    }

    /**
     * Called after a scan step. With nextScanType at 8, equal to hardwarePageCount, the chain
     * ends: event blocking is lifted and the status bar shows Ready.
     */
    public void postRefreshFinishedEvent()
    {
        if (!fullScan) {
            postStatusBarUpdateEvent("Ready");
            return;
        }

        // Example: after page 3 finishes, nextScanType is 4, so page 4 scans and nextScanType
        // becomes 5.
        if (nextScanType < hardwarePageCount)
            hardwarePages[nextScanType++].scanForAll(false, false);
        else {
            postBlockEventsEvent(false);
            postStatusBarUpdateEvent("Ready");
        }
    }

    /**
     * Builds new items on each call; the New Object item always passes INSTRUMENT_OBJECT_LEVEL,
     * which createNewObjectDialog maps to dialog type 0.
     */
    public JMenu getToolsMenu()
    {
        JMenu toolsMenu = new JMenu("Tools"); //$NON-NLS-1$
        JMenu toolboxMenu =
                new JMenu("Instrument Control Toolbox"); //$NON-NLS-1$
        toolsMenu.add(toolboxMenu);
        JMenuItem newObjectMenu;
        JMenuItem scanForHardwareMenu;
        JMenuItem scanOptionsMenu;
        JMenuItem scanForDriverMenu;

        newObjectMenu =
                new JMenuItem("New Instrument Control Object...");//$NON-NLS-1$
        newObjectMenu.putClientProperty(InstrumentControlBrowser.ACTION,
                new Integer(InstrumentControlBrowser.NEW_OBJECT));
        newObjectMenu.putClientProperty(InstrumentControlBrowser.OBJECT,
                InstrumentControlBrowser.INSTRUMENT_OBJECT_LEVEL_INT);
        newObjectMenu.addActionListener(this);
        scanForHardwareMenu =
                new JMenuItem("Scan For Instrument Hardware"); //$NON-NLS-1$
        scanForHardwareMenu.putClientProperty(InstrumentControlBrowser.ACTION,
                new Integer(InstrumentControlBrowser.SCAN));
        scanForHardwareMenu.addActionListener(this);
        scanOptionsMenu =
                new JMenuItem("Define Scan Commands..."); //$NON-NLS-1$
        scanOptionsMenu.putClientProperty(InstrumentControlBrowser.ACTION,
                new Integer(InstrumentControlBrowser.SCAN_OPTIONS));
        scanOptionsMenu.addActionListener(this);
        scanForDriverMenu =
                new JMenuItem("Scan For Instrument Drivers"); //$NON-NLS-1$
        scanForDriverMenu.putClientProperty(InstrumentControlBrowser.ACTION,
                new Integer(InstrumentControlBrowser.SCAN_DRIVER));
        // ALL as OBJECT makes this item scan every driver kind, like the right-click item on the
        // driver level.
        scanForDriverMenu.putClientProperty(InstrumentControlBrowser.OBJECT,
                ALL);
        scanForDriverMenu.addActionListener(this);

        toolboxMenu.add(newObjectMenu);
        toolboxMenu.addSeparator();
        toolboxMenu.add(scanForHardwareMenu);
        toolboxMenu.add(scanOptionsMenu);
        toolboxMenu.addSeparator();
        toolboxMenu.add(scanForDriverMenu);

        return toolsMenu;
    }

    /**
     * The check boxes start selected, matching the three branches shown at start and
     * okToAddInstrumentObjects being true.
     */
    public JMenu getViewMenu()
    {
        JMenu viewMenu = new JMenu("View"); //$NON-NLS-1$
        JMenu toolboxMenu =
                new JMenu("Instrument Control Toolbox"); //$NON-NLS-1$
        viewMenu.add(toolboxMenu);

        JCheckBoxMenuItem showHw = new JCheckBoxMenuItem("Hardware", true); //$NON-NLS-1$
        showHw.putClientProperty(InstrumentControlBrowser.ACTION,
                new Integer(InstrumentControlBrowser.SHOW_HARDWARE));
        showHw.addActionListener(this);
        JCheckBoxMenuItem showObjects = new JCheckBoxMenuItem("Instrument Objects", true); //$NON-NLS-1$
        showObjects.putClientProperty(InstrumentControlBrowser.ACTION,
                new Integer(InstrumentControlBrowser.SHOW_INSTRUMENT_OBJECT));
        showObjects.addActionListener(this);
        JCheckBoxMenuItem showDrivers = new JCheckBoxMenuItem("Instrument Drivers", true); //$NON-NLS-1$
        showDrivers.putClientProperty(InstrumentControlBrowser.ACTION,
                new Integer(InstrumentControlBrowser.SHOW_INSTRUMENT_DRIVER));
        showDrivers.addActionListener(this);

        toolboxMenu.add(showHw);
        toolboxMenu.add(showObjects);
        toolboxMenu.add(showDrivers);

        return viewMenu;
    }

    /**
     * Builds a fresh View and Tools pair on each call and keeps the last pair in menus.
     */
    public JMenu[] getMenus()
    {
        JMenu viewMenu = getViewMenu();
        JMenu toolsMenu = getToolsMenu();
        menus = new JMenu[2];
        menus[0] = viewMenu;
        menus[1] = toolsMenu;

        return menus;
    }

    public JMenuItem getHelpMenuItem()
    {
        JMenuItem helpMenuItem =
                new JMenuItem("Instrument Control Toolbox"); //$NON-NLS-1$
        helpMenuItem.addActionListener(this);
        helpMenuItem.putClientProperty(InstrumentControlBrowser.ACTION,
                new Integer(InstrumentControlBrowser.ICHELP));
        return helpMenuItem;
    }

    public JMenuItem getAboutMenuItem()
    {
        JMenuItem aboutMenuItem = new JMenuItem("About Instrument Control Toolbox"); //$NON-NLS-1$
        aboutMenuItem.addActionListener(this);
        aboutMenuItem.putClientProperty(InstrumentControlBrowser.ACTION,
                new Integer(InstrumentControlBrowser.ICABOUT));
        return aboutMenuItem;
    }

    /**
     * Returns the node-specific menus to insert, or null. When the selection moves between nodes
     * that use the same cached menu, the menu is kept and only its bindings are updated.
     */
    public JMenu[] getMenus(BrowserTreeNode currentNode,
                            BrowserTreeNode previousNode,
                            BrowserTreeNode[] selectedNodes)
    {
        int currentType = currentNode.getType();
        // -1 stands for no previous node and matches no type code, so the first selection always
        // gets fresh menus.
        int oldType = -1;
        if (previousNode != null)
            oldType = previousNode.getType();

        // Moving between browser object nodes keeps the menu and rebinds it to the new node's
        // object and page.
        if ((currentType == BROWSER_OBJECT)
                && (oldType == BROWSER_OBJECT)) {
            currentNode.updateMenu(false);
            updateInstrumentNodeMenus(((CommunicationInfo) currentNode.getUserData()).getBrowserObject(),
                    currentNode);
            return null;
        }

        // Interface and device object nodes share one child-node menu, so moving between the two
        // kinds also keeps the menu and only rebinds it.
        if (((currentType == INTERFACE_OBJECT) && (oldType == INTERFACE_OBJECT))
                || ((currentType == INTERFACE_OBJECT) && (oldType == DEVICE_OBJECT))) {
            currentNode.updateMenu(false);
            updateInstrumentChildNodeMenus(((CommunicationInfo) currentNode.getUserData()).getInstrumentObject(),
                    currentNode);
            return null;
        }

        if (((currentType == DEVICE_OBJECT) && (oldType == DEVICE_OBJECT))
                || ((currentType == DEVICE_OBJECT) && (oldType == INTERFACE_OBJECT))) {
            currentNode.updateMenu(false);
            updateInstrumentChildNodeMenus(((DeviceObjectPageInfo) currentNode.getUserData()).getObject(),
                    currentNode);
            return null;
        }

        // Any other change of selection replaces the menus with those for the new node type.
        currentNode.updateMenu(true);

        // Types with no node menu return null, as do unknown types.
        switch (currentType) {
            case BROWSER_OBJECT:
                return getInstrumentNodeMenus(((CommunicationInfo) currentNode.getUserData()).getBrowserObject(),
                        currentNode);
            case INSTRUMENT_OBJECT_LEVEL:
                return getInstrumentObjectNodeMenus("Instrument", INSTRUMENT_OBJECT_LEVEL_INT);
            case INTERFACE_OBJECT_LEVEL:
                return getInstrumentObjectNodeMenus("Interface", INTERFACE_OBJECT_LEVEL_INT);
            case INSTRUMENT_DRIVER_LEVEL:
                return null;
            case DEVICE_OBJECT_LEVEL:
                return getInstrumentObjectNodeMenus("Device", DEVICE_OBJECT_LEVEL_INT);
            case INTERFACE_OBJECT:
                return getInstrumentObjectChildNodeMenus(((CommunicationInfo) currentNode.getUserData()).getInstrumentObject(),
                        currentNode);
            case DEVICE_OBJECT:
                DeviceObjectPageInfo info = (DeviceObjectPageInfo) currentNode.getUserData();
                return getInstrumentObjectChildNodeMenus(info.getObject(),
                        currentNode);
            case MATLAB_DRIVER_TABLE_PAGE:
                return null;
            case VXIPNP_DRIVER_TABLE_PAGE:
                return null;
            case VXIPNP_DRIVER_PAGE:
                return getIndividualVXIPnPDriverNodeMenus((DriverPageInfo) currentNode.getUserData());
            case EMPTY_PAGE:
                return null;
            case MATLAB_DRIVER_PAGE:
                return getIndividualMLDriverNodeMenus((DriverPageInfo) currentNode.getUserData());
            case IVI_PAGE:
                return getIVINodeMenus();
            default:
                return null;
        }
    }

    /**
     * The File menu is built once and its labels keep the lvl of the first call; menuSelected and
     * updateMenu later rewrite the export and delete items at indices 0 and 1 for the current
     * level.
     */
    private JMenu[] getInstrumentObjectNodeMenus(String lvl, Integer objectType)
    {
        //the menu is built once and reused
        if (instrumentObjectNodeMenusToInsert == null) {
            JMenu fileMenu = new JMenu("File"); //$NON-NLS-1$
            JMenuItem exportObjects = new JMenuItem("Export " + lvl + " Object(s)" + "..."); //$NON-NLS-1$
            exportObjects.addActionListener(this);
            exportObjects.putClientProperty(InstrumentControlBrowser.ACTION,
                    new Integer(InstrumentControlBrowser.EXPORT_ALL_OBJECTS));
            exportObjects.putClientProperty(InstrumentControlBrowser.OBJECT,
                    objectType);

            JMenuItem deleteObjects = new JMenuItem("Delete " + lvl + " Object(s)"); //$NON-NLS-1$
            deleteObjects.addActionListener(this);
            deleteObjects.putClientProperty(InstrumentControlBrowser.ACTION,
                    new Integer(InstrumentControlBrowser.DELETE_ALL_OBJECTS));
            deleteObjects.putClientProperty(InstrumentControlBrowser.OBJECT,
                    objectType);

            removeDuplicatesMenu = new JMenuItem("Remove Duplicates from History Table"); //$NON-NLS-1$
            removeDuplicatesMenu.addActionListener(this);
            removeDuplicatesMenu.putClientProperty(InstrumentControlBrowser.ACTION,
                    new Integer(InstrumentControlBrowser.REMOVE_DUPLICATES));
            removeDuplicatesMenu.putClientProperty(InstrumentControlBrowser.OBJECT,
                    objectType);

            fileMenu.add(exportObjects);
            fileMenu.add(deleteObjects);
            fileMenu.add(removeDuplicatesMenu);
            fileMenu.addSeparator();

            instrumentObjectNodeMenusToInsert = new JMenu[1];
            instrumentObjectNodeMenusToInsert[0] = fileMenu;
        }

        // Remove Duplicates is not rebound by configureMenusForObjectLevelNodes, so its level is
        // refreshed here on every call.
        removeDuplicatesMenu.putClientProperty(InstrumentControlBrowser.OBJECT,
                objectType);
        return instrumentObjectNodeMenusToInsert;
    }

    private JMenu[] getInstrumentObjectChildNodeMenus(Object instrumentObject,
                                                      BrowserTreeNode currentNode)
    {
        // The child-node menu is built once; later selections rebind it through
        // updateInstrumentChildNodeMenus instead.
        if (instrumentObjectChildNodeMenusToInsert == null) {
            JMenu instrumentMenus = getInstrumentObjectChildNodeMenu(instrumentObject,
                    currentNode);
            instrumentObjectChildNodeMenusToInsert = new JMenu[1];
            instrumentObjectChildNodeMenusToInsert[0] = instrumentMenus;
        }

        return instrumentObjectChildNodeMenusToInsert;
    }

    /**
     * Returns a File menu with no items, built once and reused for every VXIplug&play driver node.
     */
    private JMenu[] getIndividualVXIPnPDriverNodeMenus(DriverPageInfo info)
    {
        if (individualDriverNodeMenusToInsert == null) {
            JMenu mlDriverMenu = new JMenu("File"); //$NON-NLS-1$

            // The menu has no items.

            individualDriverNodeMenusToInsert = new JMenu[1];
            individualDriverNodeMenusToInsert[0] = mlDriverMenu;
        }

        return individualDriverNodeMenusToInsert;
    }

    private JMenu[] getIndividualMLDriverNodeMenus(DriverPageInfo info)
    {
        // The menu is built once; the two items are then pointed at the current driver on every
        // call.
        if (individualMLDriverNodeMenusToInsert == null) {
            JMenu mlDriverMenu = getIndividualMLDriverNodeMenu(info);
            individualMLDriverNodeMenusToInsert = new JMenu[1];
            individualMLDriverNodeMenusToInsert[0] = mlDriverMenu;
        }

        //point the items at the current driver each time
        createMLDeviceObjMenu.putClientProperty(InstrumentControlBrowser.OBJECT,
                info);
        editMLDriverMenu.putClientProperty(InstrumentControlBrowser.OBJECT,
                info.getDriverNameWithPath());

        return individualMLDriverNodeMenusToInsert;
    }

    private JMenu[] getIVINodeMenus()
    {
        // Built once; whether the save item is enabled is set when the menu is opened.
        if (iviNodeMenusToInsert == null) {
            JMenu iviMenu = getIVINodeMenu();
            iviNodeMenusToInsert = new JMenu[1];
            iviNodeMenusToInsert[0] = iviMenu;
        }

        return iviNodeMenusToInsert;
    }

    private JMenu[] getInstrumentNodeMenus(BrowserObject instrumentObject,
                                           BrowserTreeNode currentNode)
    {
        // Built once for the first browser object node; later ones are bound by
        // updateInstrumentNodeMenus.
        if (instrumentNodeMenusToInsert == null) {
            JMenu instrumentMenu = getInstrumentNodeMenu(instrumentObject,
                    currentNode);
            instrumentNodeMenusToInsert = new JMenu[1];
            instrumentNodeMenusToInsert[0] = instrumentMenu;
        }

        return instrumentNodeMenusToInsert;
    }

    /**
     * Sets the enabled state of the File menu items just before the menu opens; every other menu
     * name is ignored.
     */
    public void menuSelected(String menuName,
                             JMenu menu,
                             BrowserTreeNode currentNode)
    {
        //only the File menu is handled
        if (!menuName.equals("File"))
            return;

        switch (currentNode.getType()) {
            case InstrumentControlBrowser.BROWSER_OBJECT:
                Instrument instrObj = ((CommunicationInfo) currentNode.getUserData()).getInstrumentObject();
                // Takes the item at index 1 of the opened menu; in the menu built by
                // getInstrumentNodeMenu, index 0 is the Export submenu and index 1 is Save Session
                // Log.
                JMenuItem deleteObject = menu.getItem(1);
                // A null or no longer valid instrument disables its items, so nothing acts on an
                // object that is gone.
                if ((instrObj != null) && (instrObj.isvalid())) {
                    instrumentNodeObjectMenu.setEnabled(true);
                    instrumentNodeExportComm.setEnabled(true);
                    deleteObject.setEnabled(true);
                } else {
                    instrumentNodeObjectMenu.setEnabled(false);
                    instrumentNodeExportComm.setEnabled(false);
                    deleteObject.setEnabled(false);
                }
                break;
            case InstrumentControlBrowser.INTERFACE_OBJECT:
                updateInstrumentChildNodeMenus(((CommunicationInfo) currentNode.getUserData()).getInstrumentObject(),
                        currentNode);
                break;
            case InstrumentControlBrowser.DEVICE_OBJECT:
                updateInstrumentChildNodeMenus(((DeviceObjectPageInfo) currentNode.getUserData()).getObject(),
                        currentNode);
                break;
            case INSTRUMENT_OBJECT_LEVEL:
                // The instrument level counts interface and device objects together, including any
                // queued while the branch was hidden.
                configureMenusForObjectLevelNodes(menu,
                        "Instrument",
                        INSTRUMENT_OBJECT_LEVEL_INT,
                        allInterfaceObjects.size()
                                + allDeviceObjects.size());
                break;
            case INTERFACE_OBJECT_LEVEL:
                configureMenusForObjectLevelNodes(menu,
                        "Interface",
                        INTERFACE_OBJECT_LEVEL_INT,
                        allInterfaceObjects.size());
                break;
            case DEVICE_OBJECT_LEVEL:
                configureMenusForObjectLevelNodes(menu,
                        "Device",
                        DEVICE_OBJECT_LEVEL_INT,
                        allDeviceObjects.size());
                break;
            case IVI_PAGE:
                // The save item is enabled only while the IVI page is dirty.
                if (iviPage.isDirty())
                    saveConfigurationStoreMenu.setEnabled(true);
                else
                    saveConfigurationStoreMenu.setEnabled(false);
                break;
            default:
                break;
        }
    }

    /**
     * Relabels and rebinds the shared File items for the level being shown and disables them when
     * that level has no objects; items 0 and 1 must be the export and delete items, the order in
     * which the object node menus add them.
     */
    private void configureMenusForObjectLevelNodes(JMenu menu,
                                                   String lvl,
                                                   Integer objectValue,
                                                   int instrumentCount)
    {
        JMenuItem exportObjects = menu.getItem(0);
        JMenuItem deleteObjects = menu.getItem(1);
        exportObjects.setText("Export " + lvl + " Object(s)" + "...");
        deleteObjects.setText("Delete " + lvl + " Object(s)");

        //do put client properties, since for both
        //interface and device levels its the same
        exportObjects.putClientProperty(InstrumentControlBrowser.OBJECT,
                objectValue);
        deleteObjects.putClientProperty(InstrumentControlBrowser.OBJECT,
                objectValue);

        //if there are no objects, disable properties
        if (instrumentCount == 0) {
            exportObjects.setEnabled(false);
            deleteObjects.setEnabled(false);
        }
        //else enable them
        else {
            exportObjects.setEnabled(true);
            deleteObjects.setEnabled(true);
        }
    }

    /**
     * Points the export item at the browser object and both history items at the node's page,
     * which must be a CommunicationPage.
     */
    private void updateInstrumentNodeMenus(BrowserObject instrObject,
                                           BrowserTreeNode currentNode)
    {
        CommunicationPage cPage = (CommunicationPage) currentNode.getPanel();

        //update object, panel and node
        instrumentNodeObjectMenu.putClientProperty(InstrumentControlBrowser.OBJECT,
                instrObject);
        instrumentNodeSaveComm.putClientProperty(InstrumentControlBrowser.PANEL,
                cPage);
        instrumentNodeExportComm.putClientProperty(InstrumentControlBrowser.PANEL,
                cPage);
    }

    /**
     * Both the export and delete items act on the object, and both history items act on the node's
     * page, so the same four items serve interface and device nodes alike.
     */
    private void updateInstrumentChildNodeMenus(Object object,
                                                BrowserTreeNode selectedNode)
    {
        instrumentChildNodeObjectMenu.putClientProperty(InstrumentControlBrowser.OBJECT,
                object);
        instrumentChildNodeDeleteMenu.putClientProperty(InstrumentControlBrowser.OBJECT,
                object);
        instrumentChildNodeSaveComm.putClientProperty(InstrumentControlBrowser.PANEL,
                selectedNode.getPanel());
        instrumentChildNodeExportComm.putClientProperty(InstrumentControlBrowser.PANEL,
                selectedNode.getPanel());
    }

    /**
     * Fills the right-click popup from the shared items and returns whether anything was added.
     */
    public boolean defineRightClickMenuItems(BrowserTreeNode node,
                                             JPopupMenu m)
    {
        int type = node.getType();

        switch (type) {
            case InstrumentControlBrowser.INTERFACE_NODE:
            case InstrumentControlBrowser.INTERFACE_NODE_2: {
                // The tag is copied into the scan item below, and actionPerformed later hands that
                // text to refresh(String, JPanel).
                String nodeTag = node.getTag();

                //this is not a leaf in the tree, don't put up a menu item
                if (nodeTag.equals(""))
                    return false;

                // An empty tag marks a node that is not a leaf, so no popup is shown.
                JPanel currentPage = node.getPanel();

                // Only the plain network nodes get an identify item: the tag "Add new TCPIP
                // instrument" qualifies, while "Scan for TCPIP instruments using VXI-11" is
                // excluded by its VXI-11 text and gets only the scan item.
                if ((nodeTag.indexOf("TCPIP") != -1) && (nodeTag.indexOf("VXI-11") == -1)) {
                    identifyNetworkInstruments.setText("Identify TCPIP instruments");
                    identifyNetworkInstruments.putClientProperty(InstrumentControlBrowser.PANEL,
                            currentPage);
                    // The page decides whether identification is possible right now.
                    identifyNetworkInstruments.setEnabled(((NetworkPage) currentPage).okToIdentify());
                    m.add(identifyNetworkInstruments);
                    m.addSeparator();
                } else if (nodeTag.indexOf("UDP") != -1) {
                    identifyNetworkInstruments.setText("Identify UDP instruments");
                    identifyNetworkInstruments.putClientProperty(InstrumentControlBrowser.PANEL,
                            currentPage);
                    identifyNetworkInstruments.setEnabled(((NetworkPage) currentPage).okToIdentify());
                    m.add(identifyNetworkInstruments);
                    m.addSeparator();
                }

                //otherwise put up scan menu item
                scanForHardware.setText(nodeTag);
                scanForHardware.putClientProperty(InstrumentControlBrowser.PANEL,
                        currentPage);

                m.add(scanForHardware);
                return true;
            }
            case InstrumentControlBrowser.HARDWARE_LEVEL:
                //top level of hardware, have menu item with scan all
                scanForHardware.setText("Scan for instrument hardware");
                scanForHardware.putClientProperty(InstrumentControlBrowser.PANEL,
                        node.getPanel());

                m.add(scanForHardware);
                return true;
            case InstrumentControlBrowser.BROWSER_OBJECT: {
                BrowserObject currentObject =
                        ((CommunicationInfo) node.getUserData()).getBrowserObject();
                CommunicationPage communicationPage =
                        (CommunicationPage) node.getPanel();

                Instrument obj = currentObject.getInstrumentObject();

                // The export and history items are disabled when the instrument is null or no
                // longer valid; the browser object's items are still bound to it.
                if ((obj != null) && (obj.isvalid())) {
                    exportInstrumentObject.setEnabled(true);
                    saveCommunication.setEnabled(true);
                    exportHistory.setEnabled(true);
                } else {
                    exportInstrumentObject.setEnabled(false);
                    saveCommunication.setEnabled(false);
                    exportHistory.setEnabled(false);
                }

                //here the export menu item is linked to the object, so the same menu item can be used for any object
                //the saveCommunication menu item is being linked to saving the the communication
                exportInstrumentObject.putClientProperty(InstrumentControlBrowser.OBJECT,
                        obj);
                saveCommunication.putClientProperty(InstrumentControlBrowser.PANEL,
                        communicationPage);
                exportHistory.putClientProperty(InstrumentControlBrowser.PANEL,
                        communicationPage);

                m.add(exportInstrumentObject);
                m.addSeparator();
                m.add(saveCommunication);
                m.add(exportHistory);
                return true;
            }
            // Counts here come from the tree's child counts, so objects queued while the branch
            // was hidden are not counted, unlike the File menu path, which uses the object
            // vectors.
            case InstrumentControlBrowser.INSTRUMENT_OBJECT_LEVEL:
                return configureRightClickMenusForObjectLevelNode(m,
                        "Instrument", INSTRUMENT_OBJECT_LEVEL_INT,
                        interfaceObjectNode.getChildCount() + deviceObjectNode.getChildCount());
            case InstrumentControlBrowser.INTERFACE_OBJECT_LEVEL:
                return configureRightClickMenusForObjectLevelNode(m,
                        "Interface", INTERFACE_OBJECT_LEVEL_INT,
                        interfaceObjectNode.getChildCount());
            case InstrumentControlBrowser.DEVICE_OBJECT_LEVEL:
                return configureRightClickMenusForObjectLevelNode(m,
                        "Device", DEVICE_OBJECT_LEVEL_INT,
                        deviceObjectNode.getChildCount());
            case INTERFACE_OBJECT:
                Object currentObj = ((CommunicationInfo) node.getUserData()).getInstrumentObject();
                // Interface and device object nodes share the same popup; only the object and
                // panel bound to the items differ.
                return configureRightClickMenusForObjectNode(m, currentObj, node.getPanel());
            case DEVICE_OBJECT:
                Object device = ((DeviceObjectPageInfo) node.getUserData()).getObject();
                return configureRightClickMenusForObjectNode(m, device, node.getPanel());
            case INSTRUMENT_DRIVER_LEVEL:
                // The three driver scan items differ only in label and in the filter passed to
                // driverTablePage.scan.
                scanForDriver.setText("Scan for Instrument Drivers");
                scanForDriver.putClientProperty(InstrumentControlBrowser.OBJECT,
                        ALL);

                m.add(scanForDriver);
                return true;
            case MATLAB_DRIVER_TABLE_PAGE:
                scanForDriver.setText("Scan for MATLAB Instrument Drivers");
                scanForDriver.putClientProperty(InstrumentControlBrowser.OBJECT,
                        MATLAB);

                m.add(scanForDriver);
                return true;
            case VXIPNP_DRIVER_TABLE_PAGE:
                scanForDriver.setText("Scan for VXIplug&play Drivers");
                scanForDriver.putClientProperty(InstrumentControlBrowser.OBJECT,
                        VXIPNP);

                m.add(scanForDriver);
                return true;
            case IVI_PAGE:
                // The save item is enabled only while the IVI page is dirty; Save As and Load are
                // always offered.
                if (iviPage.isDirty())
                    saveConfigStore.setEnabled(true);
                else
                    saveConfigStore.setEnabled(false);

                m.add(saveConfigStore);
                m.add(saveAsConfigStore);
                m.add(loadConfigStore);
                return true;
            case MATLAB_DRIVER_PAGE:
                // Edit gets the driver's path and Create gets the whole DriverPageInfo, as the
                // EDIT_DRIVER and CREATE_OBJ_DRIVER cases read them.
                editDriver.putClientProperty(InstrumentControlBrowser.OBJECT,
                        ((DriverPageInfo) node.getUserData()).getDriverNameWithPath());
                createDeviceObject.putClientProperty(InstrumentControlBrowser.OBJECT,
                        (DriverPageInfo) node.getUserData());

                m.add(createDeviceObject);
                m.add(editDriver);
                return true;
            case EMPTY_PAGE:
                return false;
            case ROOT:
                return false;
            default:
                return false;
        }
    }

    /**
     * Adds the three level items and relabels them for the level; for example lvl "Device" gives
     * "Create New Device Object...", and with zero children only the create item stays enabled.
     */
    private boolean configureRightClickMenusForObjectLevelNode(JPopupMenu menu,
                                                               String lvl,
                                                               Integer objectValue,
                                                               int instrumentCount)
    {
        menu.add(newObject);
        menu.add(exportObjects);
        menu.add(deleteObjects);
        newObject.setText("Create New " + lvl + " Object...");
        exportObjects.setText("Export " + lvl + " Object(s)" + "...");
        deleteObjects.setText("Delete " + lvl + " Object(s)");

        newObject.putClientProperty(InstrumentControlBrowser.OBJECT,
                objectValue);
        exportObjects.putClientProperty(InstrumentControlBrowser.OBJECT,
                objectValue);
        deleteObjects.putClientProperty(InstrumentControlBrowser.OBJECT,
                objectValue);

        if (instrumentCount == 0) {
            exportObjects.setEnabled(false);
            deleteObjects.setEnabled(false);
        } else {
            exportObjects.setEnabled(true);
            deleteObjects.setEnabled(true);
        }

        return true;
    }


    /**
     * Unlike the browser object case, these items are always enabled: an object node is only in
     * the tree while its object exists.
     */
    private boolean configureRightClickMenusForObjectNode(JPopupMenu menu,
                                                          Object currentObj,
                                                          JComponent panel)
    {
        //here the export menu item is linked to the object, so the same menu item can be used for any object
        exportInstrumentObject.putClientProperty(InstrumentControlBrowser.OBJECT,
                currentObj);
        deleteObject.putClientProperty(InstrumentControlBrowser.OBJECT,
                currentObj);
        //the saveCommunication menu item is being linked to saving the the communication
        saveCommunication.putClientProperty(InstrumentControlBrowser.PANEL,
                panel);
        exportHistory.putClientProperty(InstrumentControlBrowser.PANEL,
                panel);

        exportInstrumentObject.setEnabled(true);
        saveCommunication.setEnabled(true);
        exportHistory.setEnabled(true);

        menu.add(exportInstrumentObject);
        menu.add(deleteObject);
        menu.addSeparator();
        menu.add(saveCommunication);
        menu.add(exportHistory);

        return true;
    }

    /**
     * This is called when an instrument object is added to the java side.
     */
    public void instrumentObjectAdded(Instrument instrObj,
                                      String type,
                                      String name)
    {
        //browser is turned off, don't do anything here!!
        if (nodeEventsEnabled == false)
            return;

        //VISA-PXI objects are not shown as interface objects
        if (instrObj.getType().equals("visa-pxi"))
            return;

        // The object is recorded before the visibility check, so menus and bulk actions count it
        // even while its node waits in the queue.
        allInterfaceObjects.addElement(instrObj);

        String[] path = new String[3];
        path[0] = "Instrument Control Toolbox";
        path[1] = "Instrument Objects";
        path[2] = "Interface Objects";

        // Each interface object gets a new node named after the object, typed as INTERFACE_OBJECT.
        BrowserTreeNode communicationNode = new BrowserTreeNode(name, this);

        communicationNode.setType(INTERFACE_OBJECT);
        communicationNode.setIcon(objImage);

        // Force the CommunicationPage to be created, if it doesn't already exist.
        CommunicationPage cPage = CommunicationPage.getInstance(this);
        // The info is stored before the node exists in the tree, so instrumentObjectDeleted and
        // the ObjectVisibility check can find it either way.
        CommunicationInfo info = new CommunicationInfo(instrObj);
        addToCommunicationInfoStore(info);
        communicationNode.setPanel(cPage);
        communicationNode.setUserData(info);

        communicationNode.setHelpDirectoryAndPage("instrument",
                "tmtool_csh\\object_interface_case.html");
        communicationNode.setHelpMapAndAnchorTag(MLHelpServices.getDocRoot() + "/toolbox/instrument/instrument.map",
                "interface_object_comm");

        // The object's constructor is added to the history table whether or not its node is shown.
        objectTablePage.addInterfaceData(type,
                instrObj.getConstructorDescription(),
                instrObj.getConstructor());

        // While the branch is hidden, the node is queued; the map entry is made when
        // cleanupNodeAfterInsertion posts it.
        if (!okToAddInstrumentObjects)
            instrumentObjectsToAdd.addElement(communicationNode);
        else {
            instrumentObjectNodes.put(instrObj, communicationNode);

            // The new node is posted at depth 2 under Interface Objects and its parent is expanded
            // to show it.
            postNodeAddedEvent(name, path, communicationNode, 2, false);
            postNodeExpandEvent(interfaceObjectNode);
        }
    }

    /**
     * This is called when an instrument object is deleted from the java side.
     */
    public void instrumentObjectDeleted(Instrument instrObj,
                                        String type,
                                        String name)
    {
        //browser is turned off, don't do anything here!!
        if (nodeEventsEnabled == false)
            return;

        // Final because the event-thread runnable below reads it.
        final String[] path = new String[3];
        path[0] = "Instrument Control Toolbox";
        path[1] = "Instrument Objects";
        path[2] = "Interface Objects";

        // The object leaves the count right away, even when removing its node is deferred.
        allInterfaceObjects.removeElement(instrObj);

        // While the branch is hidden, only the object is queued; its store entry and map entry
        // stay until cleanupNodeAfterInsertion removes them.
        if (!okToAddInstrumentObjects)
            instrumentObjectsToRemove.addElement(instrObj);
        else {
            // The node is found through its CommunicationInfo, so an object that never got an info
            // entry has nothing to find here.
            final CommunicationInfo info = communicationInfoStore.findInstrument(instrObj);

            // Off the Swing event thread, the removal is run through AWTUtilities.invokeAndWait;
            // any Throwable from it is ignored and the store and map are cleared anyway.
            if (!SwingUtilities.isEventDispatchThread()) {
                try {
                    AWTUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            postNodeRemovedEvent(path, info, 4);
                        }
                    });
                }
                catch (Throwable t) {
                    //ignore
                }
            } else
                postNodeRemovedEvent(path, info, 4);

            // The store entry and map entry go only after the node removal has been posted.
            communicationInfoStore.removeInstrument(info);
            instrumentObjectNodes.remove(instrObj);
        }
    }

    /**
     * Handles two properties of interface objects. A Name change renames the node and repaints it.
     * ObjectVisibility set to anything but "off" adds a node when the object has no store entry
     * yet; other properties are ignored.
     */
    public void propertyChanged(Instrument instrument,
                                String propertyName,
                                Object value)
    {
        //a name change updates the tree node
        if (propertyName.equals("Name")) {
            // Only objects whose nodes are in the tree are in this map, so renaming a queued
            // object does not touch its node here.
            final BrowserTreeNode node =
                    instrumentObjectNodes.get(instrument);

            if (node != null) {
                node.setName((String) value);

                try {
                    AWTUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            postNodeUpdatedEvent(node);
                        }
                    });
                }
                catch (Throwable t) {
                    //ignore
                }
            }

            return;
        } else if (!propertyName.equals("ObjectVisibility"))
            return;

        // Turning visibility off leaves any existing node in place.
        if (value.equals("off")) {
            return;
        }

        // The store lookup keeps a duplicate node from being added when visibility is switched on
        // again for an object already shown.
        if (communicationInfoStore.findInstrument(instrument) == null)
            instrumentObjectAdded(instrument,
                    instrument.getType(),
                    instrument.getName());
    }

    /**
     * Set only when a device node is actually posted and cleared when selectLastDeviceObjectInTree
     * selects it, so each node is selected at most once.
     */
    private BrowserTreeNode lastDeviceObjectNode = null;

    /**
     * This is called when a device object is added.
     */
    public void deviceObjectAdded(final Device instrObj,
                                  final String type)
    {
        //browser is turned off, don't do anything here!!
        if (nodeEventsEnabled == false)
            return;

        // Recorded before the node is built, so the device counts at once, even while its node is
        // queued.
        allDeviceObjects.addElement(instrObj);

        final String name = instrObj.getName();
        final String[] path = new String[3];
        path[0] = "Instrument Control Toolbox";
        path[1] = "Instrument Objects";
        path[2] = "Device Objects";

        // The device is passed to this node's constructor as well as being wrapped in the page
        // info below; the cast to ICDevice assumes every Device here is one.
        final BrowserTreeNode deviceNode = new BrowserTreeNode(name, this, instrObj);

        final DeviceObjectPageInfo info =
                new DeviceObjectPageInfo((ICDevice) instrObj);
        // The runnable needs this browser, but inside the anonymous class this would refer to the
        // runnable.
        final InstrumentControlBrowser thisRef = this;

        deviceNode.setType(DEVICE_OBJECT);
        deviceNode.setIcon(objImage);
        deviceNode.setHelpDirectoryAndPage("instrument",
                "tmtool_csh\\object_device_case.html");
        deviceNode.setHelpMapAndAnchorTag(MLHelpServices.getDocRoot() + "/toolbox/instrument/instrument.map",
                "device_object_comm");
        deviceNode.setUserData(info);


        // Creating the singleton page, filling its store, updating the history table and posting
        // the node all happen inside one AWTUtilities.invokeAndWait call; any Throwable from it is
        // ignored.
        try {
            AWTUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // Force the DeviceObjectPage to be created, if it doesn't already exist.
                    DeviceObjectPage dPage = DeviceObjectPage.getInstance();
                    dPage.setBrowser(thisRef);

                    deviceNode.setPanel(dPage);

                    dPage.addToStore(info, (ICDevice) instrObj);

                    objectTablePage.addDeviceData(type,
                            ((ICDevice) instrObj).getConstructorDescription(),
                            ((ICDevice) instrObj).getConstructorWithInterfaceConstructor());

                    // While the branch is hidden, the node is queued and does not become
                    // lastDeviceObjectNode, so a later select request finds nothing to select.
                    if (!okToAddInstrumentObjects)
                        instrumentObjectsToAdd.addElement(deviceNode);
                    else {
                        postNodeAddedEvent(name, path, deviceNode, 2, false);
                        lastDeviceObjectNode = deviceNode;
                        postNodeExpandEvent(deviceObjectNode);
                    }
                }
            });
        }
        catch (Throwable t) {
            //ignore
        }
    }

    /**
     * Selects the most recently added device object node in the tree.
     */
    public void selectLastDeviceObjectInTree() {

        // Runs through AWTUtilities.invokeAndWait; it does nothing while the branch is hidden or
        // when no node has been posted since the last selection.
        try {
            AWTUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    if (!okToAddInstrumentObjects)
                        return;

                    if (lastDeviceObjectNode != null) {
                        postNodeSelectedEvent(lastDeviceObjectNode);
                        lastDeviceObjectNode = null;
                    }
                }
            });
        }
        catch (Throwable t) {

        }
    }

    /**
     * This is called when a device object is deleted.
     */
    public void deviceObjectDeleted(Device instrObj,
                                    String type)
    {
        //browser is turned off, don't do anything here!!
        if (nodeEventsEnabled == false)
            return;

        final String[] path = new String[3];
        path[0] = "Instrument Control Toolbox";
        path[1] = "Instrument Objects";
        path[2] = "Device Objects";

        // The device leaves the count at once, even when removing its node is deferred.
        allDeviceObjects.removeElement(instrObj);

        // While hidden, the device is queued and its page store entry stays until
        // cleanupNodeAfterInsertion.
        if (!okToAddInstrumentObjects)
            instrumentObjectsToRemove.addElement(instrObj);
        else {
            // The store entry is removed before the removal event is posted; the event uses the
            // info looked up here, so the order of these two steps does not change which node is
            // found.
            DeviceObjectPage dPage = DeviceObjectPage.getInstance();
            final DeviceObjectPageInfo info =
                    dPage.getInfoFromStore((ICDevice) instrObj);
            dPage.removeFromStore(info);

            try {
                AWTUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        postNodeRemovedEvent(path, info, 4);
                    }
                });
            }
            catch (Throwable t) {
                //ignore
            }
        }
    }

    /**
     * This method is called anytime the PropertyChanged event is posted by
     * the java side.  It could be coming from a device object and generic instrument
     * object.
     *
     * @param obj The device object that was changed
     * @param name The name of the property whose value changed
     * @param value The new property value
     */
    public void propertyChanged(Object obj,
                                String name,
                                Object value)
    {
        // We can only handle device changes, not regular instrument object changes.
        if (!(obj instanceof ICDevice))
            return;

        // Only Name changes of device objects are handled; all other properties and object types
        // return at once.
        if (!name.equals("Name"))
            return;

        //otherwise, post an update node event with new name
        int deviceNodeCount = deviceObjectNode.getChildCount();

        DeviceObjectPage dPage =
                DeviceObjectPage.getInstance();
        ICDevice device = (ICDevice) obj;

        // Walks the device nodes in order and renames the first whose stored object equals the
        // changed device; queued nodes are not children yet and are not searched.
        for (int i = 0; i < deviceNodeCount; i++) {
            final BrowserTreeNode deviceNode =
                    (BrowserTreeNode) deviceObjectNode.getChildAt(i);
            Object obj2 =
                    dPage.getObjectFromStore((DeviceObjectPageInfo) deviceNode.getUserData());

            if (device.equals(obj2)) {
                deviceNode.setName((String) value);
                try {
                    AWTUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            postNodeUpdatedEvent(deviceNode);
                        }
                    });
                }
                catch (Throwable t) {
                    //ignore
                }


                return;
            }
        }
    }

    /**
     * Deletes the given objects and passes them to MATLAB for disconnection.
     */
    private void deleteObject(Vector objectVector)
    {
        // The array has one slot per object and is filled from the end, the same order as the loop
        // below.
        Object[] connectDelete = new Object[objectVector.size()];

        try {
            //shouldn't use i++, since deleting objects
            for (int i = (objectVector.size() - 1); i >= 0; i--) {
                // The loop runs from the last index down, so an object can leave the vector while
                // the loop is running without shifting the entries not yet visited.
                Object obj = objectVector.elementAt(i);

                // Interface objects stop any asynchronous operation and close before disposal;
                // anything else must be an ICDevice.
                if (obj instanceof Instrument) {
                    Instrument instr = (Instrument) obj;
                    instr.stopasync();
                    instr.fclose();
                    instr.dispose();
                } else {
                    ((ICDevice) obj).dispose();
                }

                // An exception ends the loop, so slots below the failing index stay null and the
                // disconnect below is still scheduled with the partly filled array.
                connectDelete[i] = obj;
            }
        } catch (TMException e) {
            // A TMException is shown to the user as a warning over the frame; any other exception
            // is only printed.
            MJOptionPane.showMessageDialog(frame,
                    e.getMessage(),
                    "Test & Measurement Tool",
                    MJOptionPane.WARNING_MESSAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each scheduled disconnect gets its own arguments, read when MATLAB is ready. Element 0
        // is "privateDisconnect"; element 1 is the array of objects disposed above.
        final Object[] disconnectArgs = new Object[]{matlabArgs[0], connectDelete};
        // The MATLAB call runs later, once MATLAB is ready, and a failure there is printed without
        // telling the user.
        Matlab.whenMatlabReady(new Runnable() {
            public void run() {
                try {
                    Matlab.mtFeval("instrgate", disconnectArgs, 0);
                } catch (Exception e) {
                    System.out.println("InstrumentObjectBrowserClient Exception: " +
                            e.getMessage());
                }
            }
        });
    }

    /**
     * Runs on MATLAB's thread when scheduled. Failures are printed and not
     * reported to the user.
     */
    public void run()
    {
        // Uses the shared matlabArgs as they are when MATLAB runs this; cleanup sets them to null.
        try {
            Matlab.mtFeval("instrgate", matlabArgs, 0);
        } catch (Exception e) {
            System.out.println("InstrumentObjectBrowserClient Exception: " +
                    e.getMessage());
        }
    }

    /**
     * Dispatches a menu action on its ACTION code, reading OBJECT or PANEL from the same source
     * where the action needs them.
     */
    public void actionPerformed(ActionEvent e)
    {
        JComponent src = (JComponent) e.getSource();

        // Every source must carry an Integer under ACTION, or this unboxing fails.
        switch (((Integer) src.getClientProperty(ACTION)).intValue()) {
            case ICHELP:
                // One help runnable is created and queued again for each request.
                if (toolboxHelpRunnable == null)
                    toolboxHelpRunnable = new ToolboxHelpRunnable();

                Matlab.whenMatlabReady(toolboxHelpRunnable);
                break;

            case ICABOUT:
                new AboutWindow(1, getBrowserFrame());
                break;

            // The hardware branch always goes back at index 0.
            case SHOW_HARDWARE:
                //set level 1 node in browser tree to show/not show
                setNodeVisible(level1,
                        ((JCheckBoxMenuItem) e.getSource()).isSelected(),
                        0);
                break;

            case SHOW_INSTRUMENT_OBJECT:
                //set okToAddInstrumentObjects variable
                //need to run based on root child count
                okToAddInstrumentObjects =
                        ((JCheckBoxMenuItem) e.getSource()).isSelected();
                // The object branch goes back at index 1 when the hardware branch is first under
                // the root, otherwise at 0. For example, with only Instrument Drivers shown, the
                // root's first child is level3, so offset stays 0.
                int rootCount = rootNode.getChildCount();
                int offset = 0;

                if ((rootCount != 0) && (rootNode.getChildAt(0).equals(level1)))
                    offset = 1;

                //set level 2 node in browser tree to show/not show
                setNodeVisible(level2, okToAddInstrumentObjects, offset);

                // Showing the branch again posts the queued nodes and applies the queued
                // deletions.
                if (okToAddInstrumentObjects)
                    cleanupNodeAfterInsertion();

                break;
            // The driver branch goes back after the root's last child.
            case SHOW_INSTRUMENT_DRIVER:
                //set level 3 node in browser tree to show/not show
                setNodeVisible(level3,
                        ((JCheckBoxMenuItem) e.getSource()).isSelected(),
                        rootNode.getChildCount());
                break;

            case NEW_OBJECT:
                //check object type and create new dialog showing right properties to modify
                final int objectType = ((Integer) src.getClientProperty(OBJECT)).intValue();

                createNewObjectDialog(objectType);
                break;

            case SCAN:
                refresh();
                break;

            case EXPORT_OBJECT:
                //put up a exporter panel
                Vector exportObjectVector = new Vector();
                // Exports exactly the object bound to the item, wrapped in a one-element vector.
                exportObjectVector.addElement(src.getClientProperty(OBJECT));
                new InstrumentObjectExporter(exportObjectVector).showAsDialog(getBrowserFrame());
                break;

            case SAVE_COMMUNICATION:
                // A device page saves its own history; any other panel must be a CommunicationPage
                // and first gets a file name from the save dialog.
                Object panel = src.getClientProperty(PANEL);
                // It is headed to the device page, so call device object page instead
                if (panel instanceof DeviceObjectPage) {
                    ((DeviceObjectPage) panel).saveHistoryTable();
                    return;
                }

                // Cancelling the save dialog stops the action here.
                if (!createSaveDialog())
                    return;

                // The name chosen in the save dialog is read back from ICSaveDialog right after it
                // closes.
                String saveDialogFullName = ICSaveDialog.getFileNameWithPath();
                ((CommunicationPage) panel).saveHistoryTable(saveDialogFullName);
                break;

            case DELETE_OBJECT:
                Vector deleteObjectVector = new Vector();
                // Deletes only the object bound to the item, through the same path as the bulk
                // delete.
                deleteObjectVector.addElement(src.getClientProperty(OBJECT));
                deleteObject(deleteObjectVector);
                break;

            case EXPORT_HISTORY:
                //export the history of the panel
                Object exportCommPanel = src.getClientProperty(PANEL);

                if (exportCommPanel instanceof CommunicationPage)
                    ((CommunicationPage) exportCommPanel).exportHistoryTable(getBrowserFrame());
                else if (exportCommPanel instanceof DeviceObjectPage)
                    ((DeviceObjectPage) exportCommPanel).exportHistoryTable(getBrowserFrame());

                break;

            case EXPORT_ALL_OBJECTS:
                //check level, and export every object in vector
                int exportObjectType = ((Integer) src.getClientProperty(OBJECT)).intValue();

                // Level codes choose the object set: 5 exports a combined copy of both vectors, 6
                // the interface objects, 7 the device objects; any other code does nothing.
                switch (exportObjectType) {
                    case INSTRUMENT_OBJECT_LEVEL:
                        new InstrumentObjectExporter(combineVectors(allInterfaceObjects, allDeviceObjects)).showAsDialog(getBrowserFrame());
                        break;

                    case INTERFACE_OBJECT_LEVEL:
                        new InstrumentObjectExporter(allInterfaceObjects).showAsDialog(getBrowserFrame());
                        break;

                    case DEVICE_OBJECT_LEVEL:
                        new InstrumentObjectExporter(allDeviceObjects).showAsDialog(getBrowserFrame());
                        break;

                    default:
                        break;
                }

                break;

            case DELETE_ALL_OBJECTS:
                //check level, and delete every object in vector
                int deleteObjectType = ((Integer) src.getClientProperty(OBJECT)).intValue();

                // Level 5 deletes from a combined copy, while 6 and 7 hand deleteObject the live
                // vectors themselves, which is why deleteObject walks them from the end.
                switch (deleteObjectType) {
                    case INSTRUMENT_OBJECT_LEVEL:
                        deleteObject(combineVectors(allInterfaceObjects, allDeviceObjects));
                        break;

                    case INTERFACE_OBJECT_LEVEL:
                        deleteObject(allInterfaceObjects);
                        break;

                    case DEVICE_OBJECT_LEVEL:
                        deleteObject(allDeviceObjects);
                        break;

                    default:
                        break;
                }

                break;

            case RIGHT_CLICK_SCAN:
                // The item's text is the node tag set in defineRightClickMenuItems, and refresh
                // uses it to pick the scan.
                String nodeName = ((JMenuItem) src).getText();
                JPanel currentNodePanel = (JPanel) src.getClientProperty(PANEL);
                refresh(nodeName, currentNodePanel);
                break;

            // Exports the Instrument behind a BrowserObject, as bound by
            // updateInstrumentNodeMenus.
            case EXPORT_OBJECT_MENU:
                //export the instrument object of the browser object
                BrowserObject bObj = (BrowserObject) src.getClientProperty(OBJECT);
                Instrument instr = bObj.getInstrumentObject();
                Vector expObj = new Vector();
                expObj.addElement(instr);
                new InstrumentObjectExporter(expObj).showAsDialog(getBrowserFrame());
                break;

            case SCAN_OPTIONS:
                //put up a dialog that allows users to update scan settings
                new ScanOptionPanel().showAsDialog(getBrowserFrame());
                break;

            case SCAN_DRIVER:
                // OBJECT holds the driver filter set on the item: ALL, MATLAB or VXIPNP.
                driverTablePage.scan(((Integer) src.getClientProperty(OBJECT)).intValue());
                break;

            case CREATE_DRIVER:
                // Opens a new driver document in MATLAB's current working directory.
                MIDTool.newDocument(MatlabPath.getCWD());
                break;

            case EDIT_DRIVER:
                MIDTool.openDocument((String) src.getClientProperty(OBJECT));
                break;

            case IDENTIFY_NETWORK:
                // The text is "Identify TCPIP instruments" or "Identify UDP instruments", which
                // refresh maps to identify on the bound NetworkPage.
                String network = ((JMenuItem) src).getText();
                JPanel networkPanel = (JPanel) src.getClientProperty(PANEL);
                refresh(network, networkPanel);
                break;

            case CREATE_OBJ_DRIVER:
                // The dialog is created once and reused for every driver.
                if (createObjectFromDriverDialog == null)
                    createObjectFromDriverDialog = new CreateObjectDialog();

                //need to show dialog, then show property dialog
                DriverPageInfo info = (DriverPageInfo) src.getClientProperty(OBJECT);

                //if the property panel doesn't exist, just create the object
                if (!info.showDialog()) {
                    // When the driver has no property panel to show, the object is created at once
                    // and no dialog appears.
                    createObjectFromDriverDialog.createObject(info);
                    return;
                } else {
                    createObjectFromDriverDialog.update(info);
                    createObjectFromDriverDialog.showAsDialog(getBrowserFrame(), this);
                }

                break;

            case REMOVE_DUPLICATES:
                // Maps level codes 5, 6 and 7 to history table sections 0, 1 and 2; any other code
                // does nothing.
                int removeDuplicatesObjectType = ((Integer) src.getClientProperty(OBJECT)).intValue();

                switch (removeDuplicatesObjectType) {
                    case INSTRUMENT_OBJECT_LEVEL:
                        objectTablePage.removeDuplicates(0);
                        break;

                    case INTERFACE_OBJECT_LEVEL:
                        objectTablePage.removeDuplicates(1);
                        break;

                    case DEVICE_OBJECT_LEVEL:
                        objectTablePage.removeDuplicates(2);
                        break;

                    default:
                        break;
                }

                break;

            case SAVE_AS_CONFIG_STORE:
                iviPage.saveAsConfigStore();
                break;

            case SAVE_CONFIG_STORE:
                iviPage.saveConfigStore();
                break;

            case LOAD_CONFIG_STORE:
                iviPage.loadNewConfigStore();
                break;

            default:
                break;
        }
    }

    /**
     * Help from the base browser's help menu is not handled here; the toolbox help item goes
     * through actionPerformed instead.
     */
    public void helpMenuActionPerformed(String helpType)
    {
        return;
    }

    /**
     * Returns a new vector with v1's elements followed by v2's; both inputs stay unchanged, and
     * the copies are shallow, so the same objects appear in both.
     */
    private Vector combineVectors(Vector v1, Vector v2)
    {
        Vector cloneV1 = (Vector) v1.clone();
        Vector cloneV2 = (Vector) v2.clone();

        for (int i = 0; i < cloneV2.size(); i++)
            cloneV1.addElement(cloneV2.elementAt(i));

        return cloneV1;
    }

    /*
     * node is the node being turned on or off
     *
     * position is the index where you put the node if your inserting it
     */
    private void setNodeVisible(final BrowserTreeNode node,
                                final boolean isVisible,
                                final int position)
    {
        // Adds or removes the node through AWTUtilities.invokeAndWait; the flag passed on adding
        // is true only when the root has no children at that moment, and any Throwable is ignored.
        try {
            AWTUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    if (isVisible) {
                        if (rootNode.getChildCount() == 0)
                            postNodeAddedEvent(rootNode, node, true, position);
                        else
                            postNodeAddedEvent(rootNode, node, false, position);
                    } else
                        postNodeRemovedEvent(rootNode, node);
                }
            });
        }
        catch (Throwable t) {
            //ignore
        }

    }

    /**
     * Applies what happened while the object branch was hidden: posts every queued node, then
     * removes every queued deletion, then empties both queues.
     */
    private void cleanupNodeAfterInsertion()
    {
        final String[] path = new String[3];
        path[0] = "Instrument Control Toolbox";
        path[1] = "Instrument Objects";
        path[2] = "";

        // One path array serves all nodes, with its last element set for each node before that
        // node is posted.
        for (int i = 0; i < instrumentObjectsToAdd.size(); i++) {
            final BrowserTreeNode node =
                    (BrowserTreeNode) instrumentObjectsToAdd.elementAt(i);

            // Interface nodes enter instrumentObjectNodes only now, when they finally reach the
            // tree; device nodes need no map entry.
            if (node.getType() == InstrumentControlBrowser.INTERFACE_OBJECT) {
                path[2] = "Interface Objects";
                CommunicationInfo info = (CommunicationInfo) node.getUserData();
                instrumentObjectNodes.put(info.getInstrumentObject(), node);
            } else
                path[2] = "Device Objects";

            try {
                AWTUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        postNodeAddedEvent(node.getName(), path, node, 2, false);
                    }
                });
            }
            catch (Throwable t) {
                //ignore
            }
        }

        //need to run in AWT event thread
        try {
            AWTUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // All queued removals run inside one AWTUtilities.invokeAndWait call; if it
                    // throws, both queues keep their entries.
                    for (int i = 0; i < instrumentObjectsToRemove.size(); i++) {
                        Object obj = instrumentObjectsToRemove.elementAt(i);

                        if (obj instanceof Instrument) {
                            path[2] = "Interface Objects";
                            CommunicationInfo info = communicationInfoStore.findInstrument((Instrument) obj);
                            // Each Instrument's node is found through its store entry, and the
                            // entry and map entry are removed after the node.
                            postNodeRemovedEvent(path, info, 0);
                            communicationInfoStore.removeInstrument(info);
                            instrumentObjectNodes.remove(obj);
                        } else {
                            path[2] = "Device Objects";

                            DeviceObjectPage dPage =
                                    DeviceObjectPage.getInstance();
                            DeviceObjectPageInfo info =
                                    dPage.getInfoFromStore((ICDevice) obj);
                            dPage.removeFromStore(info);

                            // Device entries leave the page store before their node is removed,
                            // the same order deviceObjectDeleted uses.
                            postNodeRemovedEvent(path, info, 0);
                        }
                    }

                    // Both queues are emptied only after every queued node has been added and
                    // every queued deletion applied.
                    instrumentObjectsToAdd.removeAllElements();
                    instrumentObjectsToRemove.removeAllElements();
                }
            });
        } catch (Throwable t) {
            //ignore
        }
    }

    /**
     * Maps the level code to the dialog's object type: 5 gives 0, 6 gives 1, 7 gives 2, and any
     * other code keeps 0.
     */
    protected void createNewObjectDialog(int objectType)
    {
        int type = 0;

        //set the type to the correct type as well
        switch (objectType) {
            case InstrumentControlBrowser.INSTRUMENT_OBJECT_LEVEL:
                type = 0;
                break;

            case InstrumentControlBrowser.INTERFACE_OBJECT_LEVEL:
                type = 1;
                break;

            case InstrumentControlBrowser.DEVICE_OBJECT_LEVEL:
                type = 2;
                break;

            default:
                break;
        }

        // The dialog is built once; later calls only change its object type before it is shown
        // again.
        if (newObjectDialog == null)
            newObjectDialog = new NewObjectDialog(type);
        else
            newObjectDialog.setInstrumentObjType(type);

        newObjectDialog.showAsDialog(getBrowserFrame(), true);
    }

    /**
     * Asks for a .m file name; the result is true when a name was chosen, which
     * ICSaveDialog.getFileNameWithPath then returns.
     */
    public boolean createSaveDialog() {
        return ICSaveDialog.save(".m",
                "Save Session Log",
                "MATLAB M-Files (*.m)",
                getBrowserFrame());
    }

    /**
     * 1 and 2 match the MATLAB and VXIPNP filter values; any other type gives null.
     */
    public BrowserTreeNode getDriverNode(int type)
    {
        switch (type) {
            case 1:
                return matlabDriverNode;

            case 2:
                return vxipnpDriverNode;

            default:
                return null;
        }
    }

    /**
     * Creates a plain node under path, posts it at once on the Swing event thread or through
     * AWTUtilities.invokeAndWait elsewhere, and records it for getNode.
     */
    public void addNode(final String name,
                        final String[] path)
    {
        final BrowserTreeNode node = new BrowserTreeNode(name, this);

        if (SwingUtilities.isEventDispatchThread())
            postNodeAddedEvent(name, path, node, 1, false);
        else {
            try {
                AWTUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        postNodeAddedEvent(name, path, node, 1, false);
                    }
                });
            }
            catch (Throwable t) {
                //ignore
            }
        }

        // The node is recorded even if posting it threw, because the Throwable is ignored above.
        storeNode(path, name, node);
    }

    public void addNode(final String name,
                        final String[] path,
                        final BrowserTreeNode node)
    {
        // Same flow as the two-argument form, with a node built by the caller.
        if (SwingUtilities.isEventDispatchThread())
            postNodeAddedEvent(name, path, node, 1, false);
        else {
            try {
                AWTUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        postNodeAddedEvent(name, path, node, 1, false);
                    }
                });
            }
            catch (Throwable t) {
                //ignore
            }
        }
        storeNode(path, name, node);
    }

    /**
     * Same as the other forms, but location is passed on to set the node's index among its
     * siblings.
     */
    public void addNode(final String name,
                        final String[] path,
                        final BrowserTreeNode node,
                        final int location)
    {
        if (SwingUtilities.isEventDispatchThread())
            postNodeAddedEvent(name, path, node, 1, false, location);
        else {
            try {
                AWTUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        postNodeAddedEvent(name, path, node, 1, false, location);
                    }
                });
            }
            catch (Throwable t) {
                //ignore
            }
        }
        storeNode(path, name, node);
    }

    /**
     * Removes the node by name and then drops its map entry, both in the same step on the Swing
     * event thread.
     */
    public void removeNode(final String name,
                           final String[] path)
    {
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                AWTUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        postNodeRemovedEvent(name, path, 0);
                        // The map entry goes right after the removal event, inside the same
                        // runnable.
                        cleanupNode(path, name);
                    }
                });
            }
            catch (Throwable t) {
                //ignore
            }

        } else {
            postNodeRemovedEvent(name, path, 0);
            cleanupNode(path, name);
        }
    }

    /**
     * Like removeNode(name, path), but the tree finds the node by its data; name is used only to
     * drop the map entry.
     */
    public void removeNode(final String name,
                           final String[] path,
                           final Object data)
    {
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                AWTUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        postNodeRemovedEvent(path, data, 0);
                        cleanupNode(path, name);
                    }
                });
            }
            catch (Throwable t) {
                //ignore
            }

        } else {
            postNodeRemovedEvent(path, data, 0);
            cleanupNode(path, name);
        }
    }

    /**
     * Two nodes with the same path and name share one key, so the later one replaces the earlier
     * in the map.
     */
    private void storeNode(String[] path,
                           String name,
                           BrowserTreeNode node)
    {
        hardwareInstrumentNodes.put(createKey(path, name), node);
    }

    /**
     * Drops the map entry for path and name. If there is none, it retries with the name cut before
     * the opening parenthesis and the character in front of it: "Scope (GPIB0)" retries as
     * "Scope".
     */
    private void cleanupNode(String[] path,
                             String name)
    {
        // Get the node associated with the path and name
        BrowserTreeNode node =
                (BrowserTreeNode) hardwareInstrumentNodes.get(createKey(path, name));

        if (node != null)
            hardwareInstrumentNodes.remove(createKey(path, name));
        else {
            // See if the name includes a parenthesis.  If so, then strip out the
            // everything after the parenthesis and use that as the name.
            int loc1 = name.indexOf("(");
            if (loc1 != -1) {
                String newName = name.substring(0, loc1 - 1);
                hardwareInstrumentNodes.remove(createKey(path, newName));
            }
        }
    }

    /**
     * Returns only nodes added through addNode; null when path and name match no stored key.
     */
    public BrowserTreeNode getNode(String[] path,
                                   String name)
    {
        return (BrowserTreeNode) hardwareInstrumentNodes.get(createKey(path, name));
    }

    /**
     * Joins path elements and name with single spaces; path needs at least three elements, and
     * path[2] may be rewritten in the caller's array.
     */
    private String createKey(String[] path,
                             String name)
    {
        String key = "";

        // Example: {"Instrument Control Toolbox", "Instrument Drivers", "VXIplug&play Drivers"}
        // with name "d" becomes path[2] "VXIplug&&play Drivers" and key "Instrument Control
        // Toolbox Instrument Drivers VXIplug&&play Drivers d"; the rewritten label no longer
        // starts with the matched text, so a second call leaves it alone.
        if (path[2].startsWith("VXIplug&play Drivers"))
            path[2] = new String("VXIplug&&play Drivers");

        for (int i = 0; i < path.length; i++) {
            key += path[i] + " ";
        }

        key += name;

        return key;
    }


    /**
     * Asks MATLAB through instrgate whether VISA is supported and receives the answer
     * asynchronously through matlabEvent.
     */
    public class VISAInfoRunnable implements Runnable, MatlabListener {
        private Object[] args = new Object[]{"privateBrowserHelper", "isVisaSupported"}; //$NON-NLS-1$

        private Matlab matlab = new Matlab();

        public void run() {
            try {
                // The call asks for one result and names this object as listener, so the answer
                // comes back through matlabEvent; if the call throws, the flags stay as they were.
                matlab.feval("instrgate", args, 1, this);
            } catch (Exception e) {
            }
        }

        public void matlabEvent(MatlabEvent event) {
            Object results = event.getResult();
            // A String[] result means VISA is supported and lists its ports; any other result,
            // including null, marks VISA as unsupported and leaves visaPorts unchanged.
            if (results instanceof String[]) {
                isVisaSupported = true;
                visaPorts = (String[]) results;
            } else
                isVisaSupported = false;
        }
    }

    /**
     * Finds the frame once and caches it; the window holding the browser component is tried first,
     * then the desktop's main frame, which may also be null.
     */
    public MJFrame getBrowserFrame()
    {

        if ((frame == null) && (browser != null))
            frame = (MJFrame) SwingUtilities.windowForComponent(browser);

        //fall back to the desktop's main frame if it can't get it from the browser
        if (frame == null) {
            frame =
                    (ICTBrowserDesktop.getInstance()).getMainFrame();
        }

        return frame;
    }

    /**
     * Status text always goes to the desktop singleton.
     */
    public void postStatusBarUpdateEvent(String text)
    {
        ICTBrowserDesktop.getInstance().setStatusText(text);
    }

    public void postBlockEventsEvent(boolean block)
    {
        // Without a main frame there is no glass pane to switch, so blocking is skipped.
        if ((ICTBrowserDesktop.getInstance()).getMainFrame() == null)
            return;

        (ICTBrowserDesktop.getInstance()).enableGlassPane(block);
    }

    /**
     * Builds a fresh File menu for the node type, unlike getMenus, which returns cached menus;
     * building one repoints the item fields that the update methods act on. Types with no menu
     * return null.
     */
    public JMenu getCurrentNodeMenu(BrowserTreeNode currentNode)
    {
        switch (currentNode.getType()) {
            case InstrumentControlBrowser.BROWSER_OBJECT:
                return getInstrumentNodeMenu(((CommunicationInfo) currentNode.getUserData()).getBrowserObject(),
                        currentNode);
            case InstrumentControlBrowser.INSTRUMENT_OBJECT_LEVEL:
                return getInstrumentObjectNodeMenu("Instrument", INSTRUMENT_OBJECT_LEVEL_INT);
            case InstrumentControlBrowser.INTERFACE_OBJECT_LEVEL:
                return getInstrumentObjectNodeMenu("Interface", INTERFACE_OBJECT_LEVEL_INT);
            case InstrumentControlBrowser.DEVICE_OBJECT_LEVEL:
                return getInstrumentObjectNodeMenu("Device", DEVICE_OBJECT_LEVEL_INT);
            case InstrumentControlBrowser.INTERFACE_OBJECT:
                return getInstrumentObjectChildNodeMenu(((CommunicationInfo) currentNode.getUserData()).getInstrumentObject(),
                        currentNode);
            case InstrumentControlBrowser.IVI_PAGE:
                return getIVINodeMenu();
            case MATLAB_DRIVER_PAGE:
                return getIndividualMLDriverNodeMenu((DriverPageInfo) currentNode.getUserData());
            case InstrumentControlBrowser.DEVICE_OBJECT:
                DeviceObjectPageInfo info = (DeviceObjectPageInfo) currentNode.getUserData();
                return getInstrumentObjectChildNodeMenu(info.getObject(),
                        currentNode);
            default:
                return null;
        }
    }

    /**
     * Builds a new IVI File menu and repoints saveConfigurationStoreMenu at its save item, so only
     * the newest menu's item is enabled and disabled later.
     */
    public JMenu getIVINodeMenu()
    {
        JMenu iviMenu = new JMenu("File");//$NON-NLS-1$
        saveConfigurationStoreMenu =
                new JMenuItem("Save IVI Configuration Store");
        saveConfigurationStoreMenu.addActionListener(this);
        saveConfigurationStoreMenu.putClientProperty(InstrumentControlBrowser.ACTION,
                new Integer(InstrumentControlBrowser.SAVE_CONFIG_STORE));
        JMenuItem saveAsMenu =
                new JMenuItem("Save IVI Configuration Store As...");
        saveAsMenu.addActionListener(this);
        saveAsMenu.putClientProperty(InstrumentControlBrowser.ACTION,
                new Integer(InstrumentControlBrowser.SAVE_AS_CONFIG_STORE));
        JMenuItem loadMenu =
                new JMenuItem("Load IVI Configuration Store...");
        loadMenu.addActionListener(this);
        loadMenu.putClientProperty(InstrumentControlBrowser.ACTION,
                new Integer(InstrumentControlBrowser.LOAD_CONFIG_STORE));

        iviMenu.add(saveConfigurationStoreMenu);
        iviMenu.add(saveAsMenu);
        iviMenu.add(loadMenu);
        iviMenu.addSeparator();
        return iviMenu;
    }

    /**
     * Builds a new driver File menu and repoints the edit and create fields at its items.
     */
    private JMenu getIndividualMLDriverNodeMenu(DriverPageInfo info)
    {
        JMenu mlDriverMenu = new JMenu("File");//$NON-NLS-1$
        editMLDriverMenu = new JMenuItem("Edit MATLAB Instrument Driver...");
        editMLDriverMenu.addActionListener(this);
        editMLDriverMenu.putClientProperty(InstrumentControlBrowser.ACTION,
                new Integer(InstrumentControlBrowser.EDIT_DRIVER));
        editMLDriverMenu.putClientProperty(InstrumentControlBrowser.OBJECT,
                info.getDriverNameWithPath());
        createMLDeviceObjMenu = new JMenuItem("Create Device Object Using Driver...");
        createMLDeviceObjMenu.addActionListener(this);
        createMLDeviceObjMenu.putClientProperty(InstrumentControlBrowser.ACTION,
                new Integer(InstrumentControlBrowser.CREATE_OBJ_DRIVER));
        createMLDeviceObjMenu.putClientProperty(InstrumentControlBrowser.OBJECT,
                info);

        mlDriverMenu.add(editMLDriverMenu);
        mlDriverMenu.add(createMLDeviceObjMenu);
        mlDriverMenu.addSeparator();

        createMLDeviceObjMenu.putClientProperty(InstrumentControlBrowser.OBJECT,
                info);
        editMLDriverMenu.putClientProperty(InstrumentControlBrowser.OBJECT,
                info.getDriverNameWithPath());

        return mlDriverMenu;
    }

    /**
     * Builds a new level File menu each call: export and delete at indices 0 and 1, as
     * configureMenusForObjectLevelNodes expects, then Remove Duplicates.
     */
    private JMenu getInstrumentObjectNodeMenu(String lvl, Integer levelType)
    {
        JMenu fileMenu = new JMenu("File"); //$NON-NLS-1$
        JMenuItem exportObjects = new JMenuItem("Export " + lvl + " Object(s)" + "...");
        exportObjects.addActionListener(this);
        exportObjects.putClientProperty(InstrumentControlBrowser.ACTION,
                new Integer(InstrumentControlBrowser.EXPORT_ALL_OBJECTS));
        exportObjects.putClientProperty(InstrumentControlBrowser.OBJECT,
                levelType);

        JMenuItem deleteObjects = new JMenuItem("Delete " + lvl + " Object(s)");
        deleteObjects.addActionListener(this);
        deleteObjects.putClientProperty(InstrumentControlBrowser.ACTION,
                new Integer(InstrumentControlBrowser.DELETE_ALL_OBJECTS));
        deleteObjects.putClientProperty(InstrumentControlBrowser.OBJECT,
                levelType);

        removeDuplicatesMenu = new JMenuItem("Remove Duplicates from History Table");
        removeDuplicatesMenu.addActionListener(this);
        removeDuplicatesMenu.putClientProperty(InstrumentControlBrowser.ACTION,
                new Integer(InstrumentControlBrowser.REMOVE_DUPLICATES));
        removeDuplicatesMenu.putClientProperty(InstrumentControlBrowser.OBJECT,
                levelType);

        fileMenu.add(exportObjects);
        fileMenu.add(deleteObjects);
        fileMenu.add(removeDuplicatesMenu);
        fileMenu.addSeparator();

        removeDuplicatesMenu.putClientProperty(InstrumentControlBrowser.OBJECT,
                levelType);

        return fileMenu;
    }

    /**
     * Builds a child-node File menu: an Export submenu holding Instrument Object and Instrument
     * Response(s) at index 0, then Save Session Log and Delete Object; the four item fields are
     * repointed at the new items.
     */
    private JMenu getInstrumentObjectChildNodeMenu(Object instrumentObject,
                                                   BrowserTreeNode currentNode)
    {
        JMenu fileMenu = new JMenu("File"); //$NON-NLS-1$
        JMenu fileBrowseMenu =
                new JMenu("Export"); //$NON-NLS-1$

        instrumentChildNodeObjectMenu =
                new JMenuItem("Instrument Object..."); //$NON-NLS-1$
        instrumentChildNodeExportComm =
                new JMenuItem("Instrument Response(s)..."); //$NON-NLS-1$
        instrumentChildNodeSaveComm =
                new JMenuItem("Save Session Log..."); //$NON-NLS-1$
        instrumentChildNodeDeleteMenu =
                new JMenuItem("Delete Object"); //$NON-NLS-1$

        fileMenu.add(fileBrowseMenu);

        fileBrowseMenu.add(instrumentChildNodeObjectMenu);
        fileBrowseMenu.add(instrumentChildNodeExportComm);

        fileMenu.add(instrumentChildNodeSaveComm);
        fileMenu.add(instrumentChildNodeDeleteMenu);
        fileMenu.addSeparator();

        instrumentChildNodeObjectMenu.addActionListener(this);
        instrumentChildNodeObjectMenu.putClientProperty(InstrumentControlBrowser.ACTION,
                new Integer(InstrumentControlBrowser.EXPORT_OBJECT));

        instrumentChildNodeDeleteMenu.addActionListener(this);
        instrumentChildNodeDeleteMenu.putClientProperty(InstrumentControlBrowser.ACTION,
                new Integer(InstrumentControlBrowser.DELETE_OBJECT));

        instrumentChildNodeSaveComm.addActionListener(this);
        instrumentChildNodeSaveComm.putClientProperty(InstrumentControlBrowser.ACTION,
                new Integer(InstrumentControlBrowser.SAVE_COMMUNICATION));

        instrumentChildNodeExportComm.addActionListener(this);
        instrumentChildNodeExportComm.putClientProperty(InstrumentControlBrowser.ACTION,
                new Integer(InstrumentControlBrowser.EXPORT_HISTORY));

        // Binds the new items to the current object and page before the menu is returned.
        updateInstrumentChildNodeMenus(instrumentObject, currentNode);

        return fileMenu;
    }

    /**
     * Builds a browser object File menu with the Export submenu at index 0 and Save Session Log at
     * index 1, and repoints the three item fields at the new items.
     */
    private JMenu getInstrumentNodeMenu(BrowserObject instrObject,
                                        BrowserTreeNode currentNode)
    {
        JMenu fileMenu = new JMenu("File"); //$NON-NLS-1$
        JMenu fileBrowseMenu =
                new JMenu("Export"); //$NON-NLS-1$

        instrumentNodeObjectMenu =
                new JMenuItem("Instrument Object..."); //$NON-NLS-1$
        instrumentNodeExportComm =
                new JMenuItem("Instrument Response(s)..."); //$NON-NLS-1$
        instrumentNodeSaveComm =
                new JMenuItem("Save Session Log..."); //$NON-NLS-1$

        fileMenu.add(fileBrowseMenu);

        fileBrowseMenu.add(instrumentNodeObjectMenu);
        fileBrowseMenu.add(instrumentNodeExportComm);

        fileMenu.add(instrumentNodeSaveComm);
        fileMenu.addSeparator();

        instrumentNodeObjectMenu.addActionListener(this);
        instrumentNodeObjectMenu.putClientProperty(InstrumentControlBrowser.ACTION,
                new Integer(InstrumentControlBrowser.EXPORT_OBJECT_MENU));

        instrumentNodeSaveComm.addActionListener(this);
        instrumentNodeSaveComm.putClientProperty(InstrumentControlBrowser.ACTION,
                new Integer(InstrumentControlBrowser.SAVE_COMMUNICATION));

        instrumentNodeExportComm.addActionListener(this);
        instrumentNodeExportComm.putClientProperty(InstrumentControlBrowser.ACTION,
                new Integer(InstrumentControlBrowser.EXPORT_HISTORY));

        // Binds the export item to the browser object and the history items to the node's
        // CommunicationPage.
        updateInstrumentNodeMenus(instrObject, currentNode);

        return fileMenu;
    }

    /**
     * Applies the same per-type enabling and rebinding as menuSelected, but for the menu passed in
     * and with no check on the menu's name.
     */
    public void updateMenu(JMenu menu, BrowserTreeNode currentNode)
    {
        switch (currentNode.getType()) {
            case InstrumentControlBrowser.BROWSER_OBJECT:
                Instrument instrObj = ((CommunicationInfo) currentNode.getUserData()).getInstrumentObject();
                // As in menuSelected, index 1 of a browser object File menu is the Save Session
                // Log item.
                JMenuItem deleteObject = menu.getItem(1);

                if ((instrObj != null) && (instrObj.isvalid())) {
                    instrumentNodeObjectMenu.setEnabled(true);
                    instrumentNodeExportComm.setEnabled(true);
                    deleteObject.setEnabled(true);
                } else {
                    instrumentNodeObjectMenu.setEnabled(false);
                    instrumentNodeExportComm.setEnabled(false);
                    deleteObject.setEnabled(false);
                }
                break;
            case InstrumentControlBrowser.INTERFACE_OBJECT:
                updateInstrumentChildNodeMenus(((CommunicationInfo) currentNode.getUserData()).getInstrumentObject(),
                        currentNode);
                break;
            case InstrumentControlBrowser.DEVICE_OBJECT:
                updateInstrumentChildNodeMenus(((DeviceObjectPageInfo) currentNode.getUserData()).getObject(),
                        currentNode);
                break;
            case INSTRUMENT_OBJECT_LEVEL:
                configureMenusForObjectLevelNodes(menu,
                        "Instrument",
                        INSTRUMENT_OBJECT_LEVEL_INT,
                        allInterfaceObjects.size()
                                + allDeviceObjects.size());
                break;
            case INTERFACE_OBJECT_LEVEL:
                configureMenusForObjectLevelNodes(menu,
                        "Interface",
                        INTERFACE_OBJECT_LEVEL_INT,
                        allInterfaceObjects.size());
                break;
            case DEVICE_OBJECT_LEVEL:
                configureMenusForObjectLevelNodes(menu,
                        "Device",
                        DEVICE_OBJECT_LEVEL_INT,
                        allDeviceObjects.size());
                break;
            case IVI_PAGE:
                if (iviPage.isDirty())
                    saveConfigurationStoreMenu.setEnabled(true);
                else
                    saveConfigurationStoreMenu.setEnabled(false);
                break;
            default:
                break;
        }
    }

}
