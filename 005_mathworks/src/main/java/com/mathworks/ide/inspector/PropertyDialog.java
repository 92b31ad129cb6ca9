package com.mathworks.ide.inspector;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A property's custom editor in a window of its own, shown at once; OK or closing the window
 * closes it and tells the cell.
 */
class PropertyDialog extends Dialog {

    private final PropertyCell fCell;

    PropertyDialog(String name, PropertyCell cell) {
        super(ownerOf(cell.getView()), name, false);
        fCell = cell;
        setLayout(new BorderLayout());
        Component editor = cell.getEditor().getCustomEditor();
        if (editor != null)
            add(editor, BorderLayout.CENTER);
        MWPanel buttons = new MWPanel(new FlowLayout(FlowLayout.RIGHT));
        MWButton ok = new MWButton("OK");
        ok.addActionListener(e -> closeWindow());
        buttons.add(ok);
        add(buttons, BorderLayout.SOUTH);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                closeWindow();
            }
        });
        pack();
        setLocationRelativeTo(cell.getView());
        setVisible(true);
    }

    private static Frame ownerOf(Component c) {
        while (c != null && !(c instanceof Frame))
            c = c.getParent();
        return c != null ? (Frame) c : new Frame();
    }

    void closeWindow() {
        dispose();
        fCell.customEditorClosed();
    }
}
