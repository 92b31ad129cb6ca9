package com.mathworks.toolbox.instrument.browser;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.toolbox.instrument.browser.driver.DriverPage;
import com.mathworks.toolbox.instrument.browser.driver.MLDriverPageInfo;
import com.mathworks.toolbox.testmeas.browser.BrowserConfigFileWriter;
import com.mathworks.toolbox.testmeas.browser.BrowserTreeNode;

import java.awt.BorderLayout;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.w3c.dom.Element;

/**
 * The page of the instrument driver levels: the drivers the scans found. A scan for engine
 * drivers lists the .mdd files of the engine's current folder, each also a node whose page shows it;
 * VXIplug&play drivers are installed on Windows only, so a scan finds none here.
 */
public class DriverTablePage extends InstrumentControlBrowserPage {

    private static final long serialVersionUID = 1L;

    private final InstrumentControlBrowser browser;
    private final DriverPage driverPage = new DriverPage();
    private final DefaultTableModel model = new DefaultTableModel(new String[] {"Name", "Type", "File"}, 0) {
        private static final long serialVersionUID = 1L;

        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    /** The files of the engine drivers listed. */
    private final Vector<String> drivers = new Vector<String>();

    public DriverTablePage(InstrumentControlBrowser browser) {
        this.browser = browser;
        setName("Driver Table Page");
        setLayout(new BorderLayout());
        JTable table = new JTable(model);
        table.setName("Driver Table");
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    /** Scans for the drivers of type (ALL, MATLAB, VXIPNP or IVI). */
    public void scan(int type) {
        if (type == InstrumentControlBrowser.ALL.intValue() || type == InstrumentControlBrowser.MATLAB.intValue()) {
            // Before the engine reports its folder, the folder the program runs in.
            File[] files = new File(MatlabPath.getCWD()).getAbsoluteFile().listFiles();
            if (files != null) {
                Arrays.sort(files);
                for (File file : files)
                    if (file.getName().endsWith(".mdd"))
                        addDriver(file.getPath());
            }
        }
        browser.postStatusBarUpdateEvent("Ready");
    }

    private void addDriver(String path) {
        if (drivers.contains(path))
            return;
        drivers.addElement(path);
        String name = new File(path).getName();
        model.addRow(new Object[] {name, "Engine driver, interface object", path});
        BrowserTreeNode node = new BrowserTreeNode(name, browser);
        node.setType(InstrumentControlBrowser.MATLAB_DRIVER_PAGE);
        node.setPanel(driverPage);
        node.setUserData(new MLDriverPageInfo(name, path));
        browser.addNode(name, new String[] {"Instrument Control Toolbox", "Instrument Drivers",
                "MATLAB Instrument Drivers"}, node);
    }

    public void save(BrowserConfigFileWriter writer, Element rootElement) {
        for (String path : drivers)
            writer.addNode(rootElement, "Driver").setAttribute("File", path);
    }

    /** Keeps a saved driver; finishLoad lists those whose file is still there. */
    public void load(Element driver) {
        loaded.addElement(driver.getAttribute("File"));
    }

    private final Vector<String> loaded = new Vector<String>();

    public void finishLoad() {
        for (String path : loaded)
            if (new File(path).isFile())
                addDriver(path);
        loaded.removeAllElements();
    }
}
