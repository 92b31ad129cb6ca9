package com.mathworks.installer;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * The scroll pane of the installer's product tables: a table row a wheel or arrow step.
 */
final class InstallerScrollPane extends JScrollPane {

    InstallerScrollPane(Component view) {
        super(view);
        if (view instanceof javax.swing.JTable) {
            getVerticalScrollBar().setUnitIncrement(((javax.swing.JTable) view).getRowHeight());
        }
    }
}
