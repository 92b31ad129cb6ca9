package com.mathworks.instwiz;

import com.mathworks.mlwebservices.Account;
import com.mathworks.mlwebservices.mwaws.MWAEntitlement;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * The licences (entitlements) of a signed-in account, one a row: licence number, option and
 * activation type. Enter or a double click runs the page's Next.
 */
public class LicenseTable extends JTable {

    private final List<MWAEntitlement> fEntitlements = new ArrayList<MWAEntitlement>();

    public LicenseTable(final WIPanel panel, Account account, final Action nextAction) {
        final String[] columns = {
            panel.getResources().getString("license.number"),
            panel.getResources().getString("license.option"),
            panel.getResources().getString("license.activationtype")
        };
        setModel(new AbstractTableModel() {
            public int getRowCount() {
                return fEntitlements.size();
            }

            public int getColumnCount() {
                return columns.length;
            }

            @Override
            public String getColumnName(int column) {
                return columns[column];
            }

            public Object getValueAt(int row, int column) {
                MWAEntitlement e = fEntitlements.get(row);
                return column == 0 ? e.getLicenseNumber() : column == 1 ? e.getLicenseOption() : e.getActivationType();
            }
        });
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "next");
        getActionMap().put("next", nextAction);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && isEnabled()) {
                    nextAction.actionPerformed(new ActionEvent(LicenseTable.this, ActionEvent.ACTION_PERFORMED, "next"));
                }
            }
        });
        setAccount(account);
    }

    /**
     * Shows the account's licences.
     */
    public void setAccount(Account account) {
        fEntitlements.clear();
        if (account != null) {
            fEntitlements.addAll(account.getEntitlements());
        }
        ((AbstractTableModel) getModel()).fireTableDataChanged();
    }

    /**
     * The licence of the selected row, or null.
     */
    public MWAEntitlement getSelectedEntitlement() {
        int row = getSelectedRow();
        return row < 0 ? null : fEntitlements.get(row);
    }
}
