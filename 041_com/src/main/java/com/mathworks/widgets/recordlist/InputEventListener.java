/*
 * Turns mouse input on a record list into actions: a double-click asks the table model to open the
 * list's selected indices, and a popup-trigger press or release shows the selection popup menu at
 * the click point over the event's source; handled events are consumed.
 */
package com.mathworks.widgets.recordlist;

import com.mathworks.mwswing.MJPopupMenu;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;

final class InputEventListener extends MouseAdapter {

    private final RecordlistTableModel recordlistTableModel;
    private final MJPopupMenu selectionPopupMenu;
    private final JList<?> list;

    InputEventListener(RecordlistTableModel recordlistTableModel, MJPopupMenu selectionPopupMenu, JList<?> list) {
        this.recordlistTableModel = recordlistTableModel;
        this.selectionPopupMenu = selectionPopupMenu;
        this.list = list;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        super.mouseClicked(e);

        // Plain left double-click opens the selected records
        if (e.getClickCount() == 2 &&
            (e.getModifiers() | InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK) {
            // Reached only when the modifiers hold no bit beyond BUTTON1_MASK, so Shift or Ctrl
            // double-clicks fall through; nothing is consumed unless the model opens records.
            if (recordlistTableModel.isRecordOpener()) {
                recordlistTableModel.openRecords(list.getSelectedIndices());
                e.consume();
            }
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        super.mousePressed(e);

        // Checked on both press and release because platforms differ on which one is the popup
        // trigger.
        if (e.isPopupTrigger()) {
            processPopup(e);
            e.consume();
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        super.mouseReleased(e);
        if (e.isPopupTrigger()) {
            processPopup(e);
            e.consume();
        }
    }

    private void processPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            Object source = e.getSource();
            if (source instanceof Component) {
                selectionPopupMenu.show((Component) source, e.getX(), e.getY());
            }
        }
    }
}
