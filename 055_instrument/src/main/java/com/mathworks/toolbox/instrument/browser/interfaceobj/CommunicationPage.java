package com.mathworks.toolbox.instrument.browser.interfaceobj;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.toolbox.instrument.Instrument;
import com.mathworks.toolbox.instrument.InstrumentAsync;
import com.mathworks.toolbox.instrument.browser.InstrumentControlBrowser;
import com.mathworks.toolbox.instrument.browser.InstrumentControlBrowserPage;
import com.mathworks.toolbox.instrument.guiutil.ICSaveDialog;
import com.mathworks.toolbox.testmeas.browser.BrowserTreeNode;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * The page of an instrument node: the command typed is written to the instrument (Write), or
 * written and its answer read (Query), or an answer is read (Read), through the node's
 * instrument object, which is connected first. The session (operation, command or answer) is
 * listed, and can be saved as M code or its answers exported.
 */
public class CommunicationPage extends InstrumentControlBrowserPage implements ActionListener {

    private static final long serialVersionUID = 1L;

    private static CommunicationPage sInstance;

    private final InstrumentControlBrowser browser;
    private CommunicationInfo info;

    private final JLabel objectLabel = new JLabel(" ");
    private final JTextField commandField = new JTextField(30);
    private final JButton writeButton = new JButton("Write");
    private final JButton queryButton = new JButton("Query");
    private final JButton readButton = new JButton("Read");
    private final JLabel statusLabel = new JLabel(" ");
    private final DefaultTableModel history = new DefaultTableModel(new String[] {"Operation", "Data"}, 0) {
        private static final long serialVersionUID = 1L;

        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };

    private CommunicationPage(InstrumentControlBrowser browser) {
        this.browser = browser;
        setName("Communication Page");
        setLayout(new BorderLayout(0, 5));
        objectLabel.setName("Communication Object");
        commandField.setName("Command Field");
        writeButton.setName("Write Button");
        queryButton.setName("Query Button");
        readButton.setName("Read Button");
        statusLabel.setName("Communication Status");
        JTable table = new JTable(history);
        table.setName("Communication History");

        JPanel commandPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        commandPanel.add(new JLabel("Command:"));
        commandPanel.add(commandField);
        commandPanel.add(writeButton);
        commandPanel.add(queryButton);
        commandPanel.add(readButton);
        JPanel top = new JPanel(new BorderLayout());
        top.add(objectLabel, BorderLayout.NORTH);
        top.add(commandPanel, BorderLayout.CENTER);
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(statusLabel, BorderLayout.SOUTH);
    }

    public static synchronized CommunicationPage getInstance(InstrumentControlBrowser browser) {
        if (sInstance == null)
            sInstance = new CommunicationPage(browser);
        return sInstance;
    }

    public static synchronized boolean hasInstance() {
        return sInstance != null;
    }

    public void setup() {
        writeButton.addActionListener(this);
        queryButton.addActionListener(this);
        readButton.addActionListener(this);
        commandField.addActionListener(this);
    }

    public void cleanup() {
        writeButton.removeActionListener(this);
        queryButton.removeActionListener(this);
        readButton.removeActionListener(this);
        commandField.removeActionListener(this);
    }

    public void dispose() {
        cleanup();
        synchronized (CommunicationPage.class) {
            if (sInstance == this)
                sInstance = null;
        }
    }

    /** Shows node's instrument; the session list starts again. */
    public void update(BrowserTreeNode node) {
        info = (CommunicationInfo) node.getUserData();
        history.setRowCount(0);
        statusLabel.setText(" ");
        if (info.getBrowserObject() != null)
            objectLabel.setText(info.getBrowserObject().getType().toUpperCase() + " instrument "
                    + info.getBrowserObject().getAddress() + ", identification: "
                    + info.getBrowserObject().getIdentification());
        else
            objectLabel.setText("Object " + info.getInstrumentObject().getName() + " ("
                    + info.getInstrumentObject().getType() + ")");
    }

    public void actionPerformed(ActionEvent e) {
        String command = commandField.getText();
        boolean read = e.getSource() == readButton;
        boolean query = e.getSource() == queryButton || e.getSource() == commandField;
        if (!read && command.trim().length() == 0) {
            statusLabel.setText("A command must be specified.");
            return;
        }
        try {
            InstrumentAsync object = connect(info);
            if (!read) {
                object.fprintf(command);
                history.addRow(new Object[] {query ? "Query" : "Write", command});
            }
            if (read || query) {
                String answer = (String) object.fgetl()[0];
                history.addRow(new Object[] {"Read", answer});
            }
            statusLabel.setText(" ");
        } catch (Exception ex) {
            statusLabel.setText(ex.getMessage());
        }
    }

    /** Writes command to info's instrument and returns its answer. */
    public String query(CommunicationInfo info, String command) throws Exception {
        InstrumentAsync object = connect(info);
        object.fprintf(command);
        return (String) object.fgetl()[0];
    }

    /** The instrument object of info, connected to the hardware. */
    private InstrumentAsync connect(CommunicationInfo info) throws Exception {
        Instrument object = info.getBrowserObject() != null
                ? info.getBrowserObject().createInstrumentObject() : info.getInstrumentObject();
        if (info.getBrowserObject() != null)
            browser.synchronizeCommunicationInfo(info);
        if (!(object instanceof InstrumentAsync))
            throw new Exception("Object " + object.getName() + " does not read and write text.");
        InstrumentAsync async = (InstrumentAsync) object;
        if (async.getStatus().equals("closed"))
            async.fopen();
        return async;
    }

    /** Saves the session as M code to fileName. */
    public void saveHistoryTable(String fileName) {
        try (PrintWriter out = new PrintWriter(new FileWriter(fileName))) {
            for (int i = 0; i < history.getRowCount(); i++) {
                String operation = (String) history.getValueAt(i, 0);
                String data = ((String) history.getValueAt(i, 1)).replace("'", "''");
                if (operation.equals("Read"))
                    out.println("data = fgetl(obj);");
                else
                    out.println("fprintf(obj, '" + data + "');");
            }
        } catch (IOException e) {
            statusLabel.setText("The session log could not be saved to " + fileName + ".");
        }
    }

    /** Writes the answers read, one a line, to a text file the user names. */
    public void exportHistoryTable(MJFrame frame) {
        if (!ICSaveDialog.save(".txt", "Export Instrument Response(s)", "Text Files (*.txt)", frame))
            return;
        String fileName = ICSaveDialog.getFileNameWithPath();
        try (PrintWriter out = new PrintWriter(new FileWriter(fileName))) {
            for (int i = 0; i < history.getRowCount(); i++)
                if (history.getValueAt(i, 0).equals("Read"))
                    out.println(history.getValueAt(i, 1));
        } catch (IOException e) {
            statusLabel.setText("The responses could not be exported to " + fileName + ".");
        }
    }
}
