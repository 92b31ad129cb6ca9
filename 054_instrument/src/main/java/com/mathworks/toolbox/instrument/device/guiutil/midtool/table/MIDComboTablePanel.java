package com.mathworks.toolbox.instrument.device.guiutil.midtool.table;

import com.mathworks.mwswing.MJComboBox;

import javax.swing.JComponent;

/**
 * A MIDTablePanel whose entry is an editable combo box offering the entries added before.
 */
public class MIDComboTablePanel extends MIDTablePanel {

    private MJComboBox fEntryBox;

    public MIDComboTablePanel(MIDTable table, String title) {
        super(table, title);
        addActionListener(e -> {
            String text = getEntryText();
            if (e.getActionCommand().equals("1") && text.length() > 0) {
                fEntryBox.removeItem(text);
                fEntryBox.insertItemAt(text, 0);
                fEntryBox.setSelectedItem(text);
            }
        });
    }

    protected JComponent createEntry() {
        fEntryBox = new MJComboBox();
        fEntryBox.setEditable(true);
        return fEntryBox;
    }

    public String getEntryText() {
        Object item = fEntryBox.getEditor().getItem();
        return item == null ? "" : item.toString();
    }

    public void setEntryText(String text) {
        fEntryBox.getEditor().setItem(text);
    }
}
