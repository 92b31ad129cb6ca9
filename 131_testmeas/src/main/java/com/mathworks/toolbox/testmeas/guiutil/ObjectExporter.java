package com.mathworks.toolbox.testmeas.guiutil;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.testmeas.util.TMStringUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * A table of objects to save as M-file commands that create them again: each row is exported
 * while checked, under the variable name in its last column. Save asks for the file and hands
 * the checked objects and their names to the toolbox's gateway function, with its callback.
 * A subclass gives the rows, their objects (in row order), the gateway, the callback and help.
 */
public abstract class ObjectExporter extends MJPanel implements ActionListener {

    private static final String[] COLUMNS = {"Export", "Type", "Name", "Variable Name"};

    /** The folder the last file was saved in; subclasses read and keep it as their preference. */
    protected String directoryName = "";

    private DefaultTableModel model;
    private JTable table;
    private MJButton saveButton;
    private MJButton cancelButton;
    private MJButton helpButton;
    private MJDialog dialog;

    public abstract Object[][] defineTableData();

    public abstract Vector defineObjects();

    public abstract String getGatewayFunction();

    public abstract String getCallbackFunction();

    public abstract String getHelpDirectory();

    public abstract String getHelpFile();

    public abstract String getHelpTitle();

    public abstract void saveOptions();

    public int getNumberOfColumns() {
        return COLUMNS.length;
    }

    /** Builds the table from defineTableData (none for null) and the buttons. */
    protected void layoutPanel() {
        Object[][] data = defineTableData();
        model = new DefaultTableModel(data == null ? new Object[0][] : data, COLUMNS) {
            public Class<?> getColumnClass(int column) {
                return column == 0 ? Boolean.class : String.class;
            }

            public boolean isCellEditable(int row, int column) {
                return column == 0 || column == 3;
            }
        };
        table = new JTable(model);
        table.setName("Object Exporter Table");
        saveButton = button("Save", "Save Button");
        cancelButton = button("Cancel", "Cancel Button");
        helpButton = button("Help", "Help Button");
        MJPanel buttons = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(saveButton);
        buttons.add(cancelButton);
        buttons.add(helpButton);
        setLayout(new BorderLayout(0, 5));
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    private MJButton button(String text, String name) {
        MJButton button = new MJButton(text);
        button.setName(name);
        button.addActionListener(this);
        return button;
    }

    public void showAsDialog(Frame parent) {
        dialog = new MJDialog(parent, "Object Exporter", true);
        dialog.getContentPane().add(this);
        dialog.setSize(500, 300);
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == saveButton) {
            if (table.isEditing())
                table.getCellEditor().stopCellEditing();
            TMFileDialog chooser = new TMFileDialog("Save Objects", TMFileDialog.M);
            if (directoryName.length() > 0)
                chooser.setCurrentDirectory(new File(directoryName));
            try {
                if (chooser.showDialog(TMFileDialog.SAVE, null) != 0)
                    return;
                File file = chooser.getSelectedFile();
                directoryName = file.getParent() == null ? "" : file.getParent();
                save(file.getAbsolutePath());
            } catch (Exception ex) {
                TMStringUtil.error((MJFrame) null, "Object Exporter", ex.getMessage());
                return;
            }
            saveOptions();
            close();
        } else if (e.getSource() == cancelButton) {
            close();
        } else if (e.getSource() == helpButton) {
            TMHelpViewer viewer = TMHelpViewer.getInstance();
            viewer.update(getHelpDirectory(), getHelpFile(), getHelpTitle());
            viewer.addToFrame();
        }
    }

    /** Hands the checked rows' objects and variable names, and the file, to the gateway. */
    private void save(String fileName) throws Exception {
        Vector objects = defineObjects();
        Vector<Object> exported = new Vector<Object>();
        Vector<String> names = new Vector<String>();
        for (int row = 0; row < model.getRowCount(); row++) {
            if (Boolean.TRUE.equals(model.getValueAt(row, 0))) {
                exported.addElement(objects.elementAt(row));
                names.addElement(String.valueOf(model.getValueAt(row, 3)));
            }
        }
        Matlab.mtFeval(getGatewayFunction(),
            new Object[] {getCallbackFunction(), exported.toArray(), names.toArray(new String[0]), fileName}, 0);
    }

    private void close() {
        if (dialog != null)
            dialog.dispose();
    }
}
