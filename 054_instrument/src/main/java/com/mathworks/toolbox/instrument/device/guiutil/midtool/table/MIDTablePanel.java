package com.mathworks.toolbox.instrument.device.guiutil.midtool.table;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

/**
 * A titled table with an entry field and the buttons Add, Delete, Up and Down, which hand their
 * listeners the action commands "1" to "4".
 */
public class MIDTablePanel extends MJPanel {

    protected MIDTable fTable;
    private MJLabel fEntryLabel = new MJLabel("Add:");
    private MJTextField fEntryField;
    private MJButton[] fButtons = new MJButton[4];
    private Vector<ActionListener> fListeners = new Vector<>();

    public MIDTablePanel(MIDTable table, String title) {
        super(new BorderLayout(4, 4));
        fTable = table;
        setBorder(BorderFactory.createTitledBorder(title));
        add(new MJScrollPane(table), BorderLayout.CENTER);

        MJPanel entry = new MJPanel(new BorderLayout(4, 0));
        entry.add(fEntryLabel, BorderLayout.WEST);
        entry.add(createEntry(), BorderLayout.CENTER);
        MJPanel buttons = new MJPanel(new GridLayout(1, 4, 4, 0));
        String[] names = {"Add", "Delete", "Up", "Down"};
        for (int i = 0; i < names.length; i++) {
            fButtons[i] = new MJButton(names[i]);
            fButtons[i].setName(names[i]);
            fButtons[i].setActionCommand(String.valueOf(i + 1));
            fButtons[i].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    for (int j = 0; j < fListeners.size(); j++)
                        fListeners.get(j).actionPerformed(e);
                    updateButtonState();
                }
            });
            buttons.add(fButtons[i]);
        }
        entry.add(buttons, BorderLayout.EAST);
        add(entry, BorderLayout.SOUTH);
        table.getSelectionModel().addListSelectionListener(e -> updateButtonState());
    }

    protected JComponent createEntry() {
        fEntryField = new MJTextField();
        return fEntryField;
    }

    public void setEntryLabelText(String text) {
        fEntryLabel.setText(text);
    }

    public String getEntryText() {
        return fEntryField.getText();
    }

    public void setEntryText(String text) {
        fEntryField.setText(text);
    }

    public void addActionListener(ActionListener listener) {
        fListeners.add(listener);
    }

    /**
     * Delete is enabled while rows are selected, Up and Down while the selected row can move.
     */
    public void updateButtonState() {
        fButtons[1].setEnabled(fTable.getSelectedRowCount() > 0);
        fButtons[2].setEnabled(fTable.willMoveRowBasedOnSelection(true));
        fButtons[3].setEnabled(fTable.willMoveRowBasedOnSelection(false));
    }
}
