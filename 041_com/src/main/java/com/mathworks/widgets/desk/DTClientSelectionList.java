/*
 * A check-box list of DTClient objects for choosing several clients at once. The constructor
 * checks the clients it is given and sizes the list to their count. The check count and the check
 * limit are read and set through the DefaultListCheckModel that the base list holds. Each row's
 * tooltip shows the client's title when it differs from the row text.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.checkboxlist.CheckBoxList;
import com.mathworks.mwswing.checkboxlist.CheckBoxListCellRenderer;
import com.mathworks.mwswing.checkboxlist.DefaultListCheckModel;

import java.awt.Component;
import java.util.List;

import javax.swing.JList;

/**
 * Custom list for selecting multiple clients. Clients can be closed,
 * docked, or floated after they have been selected.
 * 
 */
class DTClientSelectionList extends CheckBoxList {

    // <editor-fold defaultstate="collapsed" desc="Constructor">

    DTClientSelectionList(List clients, List checkedClients) {
        super(clients);

        setCellRenderer(new CustomRenderer());

        // Clamp the visible row count to 5..20: 3 clients still show 5 rows, and 30 clients show
        // 20 rows and scroll.
        int len = clients.size();
        if (len < 5)
            len = 5;
        if (len > 20)
            len = 20;
        setVisibleRowCount(len);

        // A null list leaves every client unchecked; each entry is checked by value, so it must be
        // one of the listed clients to take effect.
        if (checkedClients != null) {
            int checkedLen = checkedClients.size();
            for (int i = 0; i < checkedLen; i++)
                checkValue(checkedClients.get(i));
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Implementation">

    void setCheckLimit(int limit) {
        ((DefaultListCheckModel) (Object) getCheckModel()).setCheckLimit(limit, 2);
    }

    int getCheckedCount() {
        return ((DefaultListCheckModel) (Object) getCheckModel()).getCheckedCount();
    }

    private static class CustomRenderer extends CheckBoxListCellRenderer {
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // Every list value is cast to DTClient, so a list built from other objects fails here
            // when drawn.
            DTClient client = (DTClient) value;
            String text = client.toString();
            String title = client.getTitle();
            if (!text.equals(title))
                setToolTipText(title);
            return c;
        }
    }

    // </editor-fold>
}
