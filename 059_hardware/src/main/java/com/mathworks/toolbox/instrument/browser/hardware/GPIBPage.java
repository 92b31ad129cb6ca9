package com.mathworks.toolbox.instrument.browser.hardware;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mwswing.DefaultSortableTable;
import com.mathworks.toolbox.instrument.Instrument;
import com.mathworks.toolbox.instrument.browser.InstrumentControlBrowser;
import com.mathworks.toolbox.instrument.browser.InstrumentControlBrowserPage;
import com.mathworks.toolbox.instrument.browser.interfaceobj.CommunicationInfo;
import com.mathworks.toolbox.instrument.browser.interfaceobj.CommunicationPage;
import com.mathworks.toolbox.instrument.browser.objects.BrowserObject;
import com.mathworks.toolbox.instrument.guiutil.MatrixTableModel;
import com.mathworks.toolbox.testmeas.browser.BrowserConfigFileWriter;
import com.mathworks.toolbox.testmeas.browser.BrowserTreeNode;
import com.mathworks.toolbox.testmeas.util.TMStringUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.w3c.dom.Element;

/**
 * The page of the GPIB interface, and the scanned interfaces built the same way (VXI, PXI,
 * GPIB-VXI, VISA TCPIP and USB, serial): a table of the instruments the last scan found, each
 * also a node under the interface, whose page talks to it. A scan asks the engine
 * (instrgate's privateBrowserHelper) for the instruments' addresses.
 */
public class GPIBPage extends InstrumentControlBrowserPage implements ActionListener {

    private static final long serialVersionUID = 1L;

    private static final String NOT_IDENTIFIED = "No instrument was identified";

    protected final InstrumentControlBrowser fBrowser;
    private final String fInterfaceName;
    private final String fType;
    private final Object[] fMatlabArgs;
    private final String[] fPath;

    protected final MatrixTableModel fTableModel = new MatrixTableModel(new String[] {"Address", "Identification"});
    private final JLabel fLastScanDateLabel;
    private final JButton fScanButton = new JButton("Scan");
    private Vector<BrowserTreeNode> fNodes = new Vector<BrowserTreeNode>();
    private boolean fEnableOnFinish;

    public GPIBPage(InstrumentControlBrowser browser) {
        this(browser, "GPIB", "gpib", "scanGPIB");
    }

    /** A page of interfaceName, whose instruments are saved as type and scanned by scanCommand. */
    protected GPIBPage(InstrumentControlBrowser browser, String interfaceName, String type, String scanCommand) {
        fBrowser = browser;
        fInterfaceName = interfaceName;
        fType = type;
        fMatlabArgs = new Object[] {"privateBrowserHelper", scanCommand};
        fPath = new String[] {"Instrument Control Toolbox", "Hardware", interfaceName};

        setLayout(new BorderLayout(0, 0));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        DefaultSortableTable table = new DefaultSortableTable(fTableModel);
        table.setName(interfaceName + " Hardware Table");
        add(new JScrollPane(table), BorderLayout.CENTER);
        fLastScanDateLabel = new JLabel("Last scan date: " + TMStringUtil.getDate());
        fScanButton.setName(interfaceName + " Scan Button");
        JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.add(fLastScanDateLabel, BorderLayout.WEST);
        JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 5));
        right.add(fScanButton);
        buttonPanel.add(right, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    public void setup() {
        fScanButton.addActionListener(this);
    }

    public void cleanup() {
        fScanButton.removeActionListener(this);
    }

    public void dispose() {
        cleanup();
    }

    public void actionPerformed(ActionEvent e) {
        scanForAll();
    }

    public void scanForAll() {
        scanForAll(true, true);
    }

    /** Scans; events are blocked while it runs when disableOnStart, and let go at its end when enableOnFinish. */
    public void scanForAll(boolean disableOnStart, boolean enableOnFinish) {
        fEnableOnFinish = enableOnFinish;
        fScanButton.setEnabled(false);
        if (disableOnStart)
            fBrowser.postBlockEventsEvent(true);
        fBrowser.postStatusBarUpdateEvent("Scanning for " + fInterfaceName + " instruments");
        scan();
    }

    /** Asks the engine for the addresses; finishScan gets them. */
    protected void scan() {
        Instrument.enableInstrumentObjectEvents(false);
        Matlab.whenMatlabReady(new Runnable() {
            public void run() {
                new Matlab().feval("instrgate", fMatlabArgs, 1, new MatlabListener() {
                    public void matlabEvent(MatlabEvent event) {
                        Instrument.enableInstrumentObjectEvents(true);
                        // A scan that ran returns the addresses, or no array when it found none.
                        if (event.getStatus() != 0)
                            finishScan(null);
                        else
                            finishScan(event.getResult() instanceof String[]
                                    ? (String[]) event.getResult() : new String[0]);
                    }
                });
            }
        });
    }

    /** Lists the addresses found (null when the scan failed: the list stays), and tells the browser. */
    protected void finishScan(String[] addresses) {
        if (addresses != null) {
            String scanDate = TMStringUtil.getDate();
            fLastScanDateLabel.setText("Last scan date: " + scanDate);
            Vector<BrowserTreeNode> found = new Vector<BrowserTreeNode>();
            Object[][] data = new Object[addresses.length][];
            for (int i = 0; i < addresses.length; i++) {
                data[i] = new Object[] {addresses[i], NOT_IDENTIFIED};
                found.addElement(createNode(addresses[i], NOT_IDENTIFIED, scanDate));
            }
            fTableModel.setData(data);
            for (BrowserTreeNode node : fNodes)
                if (!found.contains(node)) {
                    fBrowser.removeNode(node.getName(), fPath, node.getUserData());
                    fBrowser.removeBrowserObjectFromCommunicationInfoStore((CommunicationInfo) node.getUserData());
                }
            fNodes = found;
        }
        fScanButton.setEnabled(true);
        if (fEnableOnFinish)
            fBrowser.postBlockEventsEvent(false);
        fBrowser.postRefreshFinishedEvent();
    }

    /** The node of the instrument at address, made (with its page) the first time. */
    protected BrowserTreeNode createNode(String address, String id, String scanDate) {
        BrowserTreeNode node = fBrowser.getNode(fPath, address);
        if (node == null) {
            BrowserObject object = createBrowserObject(address, id, scanDate);
            CommunicationPage page = CommunicationPage.getInstance(fBrowser);
            CommunicationInfo info = new CommunicationInfo(object);
            fBrowser.addToCommunicationInfoStore(info);
            object.setPanel(page);
            node = new BrowserTreeNode(address, fBrowser);
            node.setType(InstrumentControlBrowser.BROWSER_OBJECT);
            node.setPanel(page);
            node.setUserData(info);
            fBrowser.addNode(address, fPath, node);
        } else {
            BrowserObject object = ((CommunicationInfo) node.getUserData()).getBrowserObject();
            object.setIdentification(id);
            object.setScanDate(scanDate);
        }
        return node;
    }

    protected BrowserObject createBrowserObject(String address, String id, String scanDate) {
        return new BrowserObject(fType, address, id, scanDate);
    }

    /** Saves the instruments listed, one Instrument element each. */
    public void save(BrowserConfigFileWriter writer, Element xmlTarget) {
        Object[][] data = fTableModel.getData();
        if (data == null)
            return;
        for (Object[] row : data) {
            Element inst = writer.addNode(xmlTarget, "Instrument");
            inst.setAttribute("Type", fType);
            inst.setAttribute("LastScanDate", fLastScanDateLabel.getText());
            inst.setAttribute("Identification", (String) row[1]);
            inst.setAttribute("Address", (String) row[0]);
        }
    }

    /** Lists a saved instrument again, with its node. */
    public void load(String id, String lastScanDate, Element node) {
        fLastScanDateLabel.setText(lastScanDate);
        String address = node.getAttribute("Address");
        fTableModel.append(new Object[] {address, id});
        String date = lastScanDate.substring(lastScanDate.indexOf(": ") + 2);
        fNodes.addElement(createNode(address, id, date));
    }

    /** Lists a saved board: a node under the interface whose page scans the interface again. */
    public void load(String lastScanDate, Element node) {
        String board = node.getAttribute("Address");
        BrowserTreeNode boardNode = new BrowserTreeNode(board, fBrowser);
        boardNode.setType(InstrumentControlBrowser.INTERFACE_NODE_2);
        boardNode.setTag("Scan for " + fInterfaceName + " instruments");
        boardNode.setPanel(new BoardPage(this));
        fBrowser.addNode(board, fPath, boardNode);
    }
}
