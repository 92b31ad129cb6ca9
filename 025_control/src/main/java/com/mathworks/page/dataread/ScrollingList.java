package com.mathworks.page.dataread;

import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.EventListenerList;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * A scrolling list of rows (the import views' list of workspace items, one column per property).
 * The host fills the rows through the table in the viewport. A row selection is an item event,
 * a double click or the Enter key on a row an action event.
 */
public class ScrollingList extends JScrollPane implements ItemSelectable {

    private final JTable fTable;
    private final EventListenerList fListeners = new EventListenerList();

    public ScrollingList() {
        fTable = new JTable(new DefaultTableModel());
        fTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fTable.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting() && fTable.getSelectedRow() >= 0)
                fireItem(fTable.getSelectedRow());
        });
        fTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && fTable.getSelectedRow() >= 0)
                    fireAction();
            }
        });
        fTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "scrollingListAction");
        fTable.getActionMap().put("scrollingListAction", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (fTable.getSelectedRow() >= 0)
                    fireAction();
            }
        });
        setViewportView(fTable);
    }

    /** Sets the width of a column; width 0 hides it. */
    public void setColumnWidth(int column, int width) {
        if (column >= fTable.getColumnCount()) {
            TableColumn[] kept = new TableColumn[fTable.getColumnCount()];
            for (int c = 0; c < kept.length; c++)
                kept[c] = fTable.getColumnModel().getColumn(c);
            ((DefaultTableModel) fTable.getModel()).setColumnCount(column + 1);
            for (TableColumn k : kept) {
                TableColumn fresh = fTable.getColumnModel().getColumn(k.getModelIndex());
                fresh.setMinWidth(k.getMinWidth());
                fresh.setMaxWidth(k.getMaxWidth());
                fresh.setPreferredWidth(k.getPreferredWidth());
                fresh.setWidth(k.getWidth());
            }
        }
        TableColumn col = fTable.getColumnModel().getColumn(column);
        col.setMinWidth(0);
        col.setMaxWidth(width == 0 ? 0 : Integer.MAX_VALUE);
        col.setPreferredWidth(width);
        col.setWidth(width);
    }

    public void addActionListener(ActionListener l) {
        fListeners.add(ActionListener.class, l);
    }

    public void addItemListener(ItemListener l) {
        fListeners.add(ItemListener.class, l);
    }

    public void removeItemListener(ItemListener l) {
        fListeners.remove(ItemListener.class, l);
    }

    public Object[] getSelectedObjects() {
        int row = fTable.getSelectedRow();
        if (row < 0)
            return null;
        Object[] values = new Object[fTable.getColumnCount()];
        for (int c = 0; c < values.length; c++)
            values[c] = fTable.getModel().getValueAt(row, c);
        return values;
    }

    private void fireItem(int row) {
        ItemEvent e = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, row, ItemEvent.SELECTED);
        for (ItemListener l : fListeners.getListeners(ItemListener.class))
            l.itemStateChanged(e);
    }

    private void fireAction() {
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "select");
        for (ActionListener l : fListeners.getListeners(ActionListener.class))
            l.actionPerformed(e);
    }
}
