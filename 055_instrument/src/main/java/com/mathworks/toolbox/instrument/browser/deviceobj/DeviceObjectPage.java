package com.mathworks.toolbox.instrument.browser.deviceobj;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.instrument.browser.InstrumentControlBrowser;
import com.mathworks.toolbox.instrument.browser.InstrumentControlBrowserPage;
import com.mathworks.toolbox.instrument.device.icdevice.ICDevice;
import com.mathworks.toolbox.instrument.guiutil.ICSaveDialog;
import com.mathworks.toolbox.testmeas.browser.BrowserTreeNode;

import java.awt.BorderLayout;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.swing.JLabel;

/**
 * The page of a device object node: the object's name, type and constructor. The page keeps the
 * device objects of the nodes it shows; its session log is the object's constructor.
 */
public class DeviceObjectPage extends InstrumentControlBrowserPage {

    private static final long serialVersionUID = 1L;

    private static DeviceObjectPage sInstance;

    private final Hashtable<DeviceObjectPageInfo, ICDevice> store = new Hashtable<DeviceObjectPageInfo, ICDevice>();
    private final JLabel label = new JLabel(" ");
    private InstrumentControlBrowser browser;
    private ICDevice device;

    private DeviceObjectPage() {
        setName("Device Object Page");
        setLayout(new BorderLayout());
        add(label, BorderLayout.NORTH);
    }

    public static synchronized DeviceObjectPage getInstance() {
        if (sInstance == null)
            sInstance = new DeviceObjectPage();
        return sInstance;
    }

    public static synchronized boolean hasInstance() {
        return sInstance != null;
    }

    public void setBrowser(InstrumentControlBrowser browser) {
        this.browser = browser;
    }

    public void addToStore(DeviceObjectPageInfo info, ICDevice device) {
        store.put(info, device);
    }

    public DeviceObjectPageInfo getInfoFromStore(ICDevice device) {
        for (DeviceObjectPageInfo info : store.keySet())
            if (store.get(info) == device)
                return info;
        return null;
    }

    public ICDevice getObjectFromStore(DeviceObjectPageInfo info) {
        return store.get(info);
    }

    public void removeFromStore(DeviceObjectPageInfo info) {
        if (info != null)
            store.remove(info);
    }

    public void update(BrowserTreeNode node) {
        device = getObjectFromStore((DeviceObjectPageInfo) node.getUserData());
        label.setText(device == null ? " " : device.getName() + " (" + device.getType() + "): "
                + device.getConstructorWithInterfaceConstructor());
    }

    /** Saves the object's constructor as the session log, to an M-file the user names. */
    public void saveHistoryTable() {
        if (device == null || !browser.createSaveDialog())
            return;
        try (PrintWriter out = new PrintWriter(new FileWriter(ICSaveDialog.getFileNameWithPath()))) {
            out.println(device.getConstructorWithInterfaceConstructor());
        } catch (IOException e) {
            label.setText("The session log could not be saved: " + e.getMessage());
        }
    }

    /** A device object's page reads no responses, so there are none to export. */
    public void exportHistoryTable(MJFrame frame) {
        MJOptionPane.showMessageDialog(frame, "There are no instrument responses to export.",
                "Export Instrument Response(s)", MJOptionPane.INFORMATION_MESSAGE);
    }

    public void dispose() {
        store.clear();
        synchronized (DeviceObjectPage.class) {
            if (sInstance == this)
                sInstance = null;
        }
    }
}
