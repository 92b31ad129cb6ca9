package com.mathworks.toolbox.instrument.browser.hardware;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.instrument.browser.InstrumentControlBrowser;
import com.mathworks.toolbox.instrument.browser.ScanOptionPanel;
import com.mathworks.toolbox.instrument.browser.interfaceobj.CommunicationInfo;
import com.mathworks.toolbox.instrument.browser.interfaceobj.CommunicationPage;
import com.mathworks.toolbox.testmeas.browser.BrowserTreeNode;
import com.mathworks.toolbox.testmeas.util.TMStringUtil;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The page of the TCPIP (type 0) or UDP (type 1) instruments: the user adds each by its host and
 * port; nothing is scanned.
 */
public class NetworkPage extends GPIBPage {

    private static final long serialVersionUID = 1L;

    private final String fName;

    public NetworkPage(int type, InstrumentControlBrowser browser) {
        super(browser, type == 0 ? "TCPIP" : "UDP", type == 0 ? "tcpip" : "udp", "");
        fName = type == 0 ? "TCPIP" : "UDP";
    }

    /** Nothing to scan: the instruments are the ones added. */
    protected void scan() {
        finishScan(null);
    }

    /** Asks for the host and port of a new instrument, and lists it. */
    public void showAddBox(MJFrame frame) {
        JTextField host = new JTextField("127.0.0.1", 15);
        JTextField port = new JTextField(6);
        host.setName("Remote Host");
        port.setName("Remote Port");
        JPanel panel = new JPanel(new GridLayout(2, 2, 5, 5));
        panel.add(new JLabel("Remote host:"));
        panel.add(host);
        panel.add(new JLabel("Remote port:"));
        panel.add(port);
        if (MJOptionPane.showConfirmDialog(frame, panel, "Add new " + fName + " instrument",
                MJOptionPane.OK_CANCEL_OPTION) != MJOptionPane.OK_OPTION)
            return;
        add(host.getText().trim(), port.getText().trim());
    }

    /** Lists the instrument at host and port, with its node. */
    public void add(String host, String port) {
        String address = host + ":" + port;
        fTableModel.append(new Object[] {address, "No instrument was identified"});
        createNode(address, "No instrument was identified", TMStringUtil.getDate());
    }

    /** Whether there is an instrument to identify. */
    public boolean okToIdentify() {
        return fTableModel.getRowCount() > 0;
    }

    /** Asks each instrument listed for its identification (the scan options' command) and shows the answers. */
    public void identify() {
        for (int i = 0; i < fTableModel.getRowCount(); i++) {
            String address = (String) fTableModel.getValueAt(i, 0);
            BrowserTreeNode node = createNode(address, (String) fTableModel.getValueAt(i, 1), TMStringUtil.getDate());
            CommunicationInfo info = (CommunicationInfo) node.getUserData();
            try {
                String id = CommunicationPage.getInstance(fBrowser).query(info, ScanOptionPanel.getIdentifyCommand());
                fTableModel.setValueAt(id, i, 1);
                info.getBrowserObject().setIdentification(id);
            } catch (Exception e) {
                fBrowser.postStatusBarUpdateEvent(address + ": " + e.getMessage());
            }
        }
    }
}
