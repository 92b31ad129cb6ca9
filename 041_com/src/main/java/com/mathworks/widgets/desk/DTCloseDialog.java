/*
 * Asks the user which clients to close and then closes them. It puts the check-box list in a
 * scroll pane, with Select All and Clear All buttons beside it, inside an option pane whose
 * choices are Close Selected and Cancel. The dialog is shown modally. Control comes back to this
 * method only after the dialog is dismissed. Only a Close Selected choice hands the checked
 * clients to a DTCloseTransaction, which asks each one for permission before closing any.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.ScrollPaneConstants;

/**
 * Dialog used to give the user the option to choose which
 * clients to close.
 * 
 */
class DTCloseDialog {

    static void show(Desktop desktop, Component parent, List clients, List checkedClients) {
        final DTClientSelectionList clientList = new DTClientSelectionList(clients, checkedClients);

        MJPanel listPanel = new MJPanel(new BorderLayout());

        MJScrollPane scrollPane = new MJScrollPane(clientList);
        scrollPane.getHorizontalScrollBar().setFocusable(false);
        scrollPane.getVerticalScrollBar().setFocusable(false);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        listPanel.add(scrollPane, BorderLayout.CENTER);

        // Scroll to the first checked client only when it lies below the rows first visible; a
        // client absent from the list gives index -1 and no scroll.
        if (checkedClients != null && checkedClients.size() > 0) {
            int index = clients.indexOf(checkedClients.get(0));
            if (index >= clientList.getVisibleRowCount())
                clientList.ensureIndexIsVisible(index);
        }

        MJPanel buttonPanel = new MJPanel(new MGridLayout(0, 1, 0, 3, 131072));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));
        JButton button = new MJButton(clientList.getCheckAllAction());
        button.setName("SelectAllButton");
        buttonPanel.add(button);
        button = new MJButton(clientList.getUncheckAllAction());
        button.setName("ClearAllButton");
        buttonPanel.add(button);
        listPanel.add(buttonPanel, BorderLayout.EAST);

        // The Close Selected label comes from the desktop's resources; that same String object is
        // later compared against the pane's value.
        String closeSelectedText = desktop.getString("button.CloseSelected"); //$NON-NLS-1$
        String cancelText = MJUtilities.intlString("dialog.MJOptionPane.Cancel"); //$NON-NLS-1$

        String[] optionsSet = new String[] { closeSelectedText, cancelText };
        final JOptionPane optionPane = new MJOptionPane(listPanel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null,
                                                        optionsSet, closeSelectedText);
        // createDialog returns a modal dialog, so the setVisible call below blocks until the user
        // picks an option or closes the window.
        final JDialog dialog = optionPane.createDialog(parent, desktop.getString("title.Close")); //$NON-NLS-1$
        dialog.addWindowListener(new WindowAdapter() {
            // Once the window opens, move keyboard focus to the list and select its first row, so
            // the user can start toggling checks from the keyboard straight away.
            public void windowOpened(WindowEvent e) {
                clientList.requestFocusInWindow();
                clientList.getSelectionModel().setSelectionInterval(0, 0);
            }
        });

        // Only close the checked clients if the user chose "Close Selected".
        dialog.setVisible(true);
        // Identity comparison works because the option pane reports the very String chosen from
        // optionsSet. Cancel, or closing the window, yields a different value, so nothing is
        // closed.
        if (optionPane.getValue() == closeSelectedText)
            new DTCloseTransaction(clientList.getCheckedValues()).start();
    }
}
