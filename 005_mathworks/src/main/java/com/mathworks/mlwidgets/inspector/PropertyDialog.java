package com.mathworks.mlwidgets.inspector;

import com.mathworks.beans.editors.MWPropertyEditorUtils;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The custom editor of a property in a dialog of its own, shown at once. OK applies the custom
 * editor's value to the property editor (for an editor that applies) and closes it; closing it
 * tells the cell that its custom editor is closed.
 */
class PropertyDialog extends MJDialog {

    PropertyDialog(String name, final PropertyCell cell, Component customEditor, Frame owner) {
        super(owner, name, false);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(customEditor, BorderLayout.CENTER);
        MJPanel buttons = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
        MJButton close = new MJButton("OK");
        close.addActionListener(e -> {
            if (MWPropertyEditorUtils.canApply(cell.getEditor())) {
                MWPropertyEditorUtils.apply(cell.getEditor());
            }
            dispose();
        });
        buttons.add(close);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                cell.customEditorClosed();
            }
        });
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(owner);
        setVisible(true);
    }
}
