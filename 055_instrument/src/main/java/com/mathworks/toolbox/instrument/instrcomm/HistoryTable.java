package com.mathworks.toolbox.instrument.instrcomm;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;

import java.awt.BorderLayout;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The session log: one row a step (action, object, command, response), and the M code that
 * repeats the steps, which save writes to an M-file. The responses are the variables to export.
 */
public class HistoryTable extends MJPanel {

    private final DefaultTableModel model =
        new DefaultTableModel(new Object[]{"Action", "Object", "Command", "Response"}, 0) {
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
    private final Vector<MCode> code = new Vector<MCode>();
    private final Vector<String> variables = new Vector<String>();
    private String communicatingWith;

    public HistoryTable() {
        super(new BorderLayout());
        JTable table = new JTable(model);
        table.setName("History Table");
        add(new MJScrollPane(table), BorderLayout.CENTER);
    }

    public void addRow(String action, String object, String command, String response) {
        model.addRow(new Object[]{action, object, command, response});
        if (response.length() > 0)
            variables.addElement(response);
    }

    /** Logs a change of the object communicated with; false when it is the same object. */
    public boolean addCommunicatingWithRow(String objectName) {
        if (objectName.equals(communicatingWith))
            return false;
        communicatingWith = objectName;
        addRow("Communicating with", objectName, "", "");
        return true;
    }

    public void addMCode(MCode line) {
        code.addElement(line);
    }

    public Vector getVariables() {
        return variables;
    }

    public int getRowCount() {
        return model.getRowCount();
    }

    public void save(String filename) {
        try (Writer out = new FileWriter(filename)) {
            for (MCode line : code)
                out.write(line.getCode() + System.lineSeparator());
        } catch (IOException e) {
            com.mathworks.toolbox.instrument.Instrument.displayWarning(e.getMessage());
        }
    }

    public void cleanup() {
        code.removeAllElements();
        variables.removeAllElements();
    }
}
