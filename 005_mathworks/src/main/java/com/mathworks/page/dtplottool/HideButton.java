/*
 * Narrow button that toggles another component's visibility on each click, keeps a flag matching
 * the new state, and revalidates the component's parent and grandparent so the layout reflows; it
 * shows a hand cursor while hovered.
 */
package com.mathworks.page.dtplottool;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JSplitPane;

/**
 * This class is a button that can be used to hide and reopen a component.
 *
 */
class HideButton extends JButton {

    protected JComponent thingToHide;
    private boolean _isOpen = true;

    HideButton(JComponent component, int orientation) {
        thingToHide = component;

        setLabel(null);

        //for an orientation and size
        if (orientation == JSplitPane.HORIZONTAL_SPLIT)
            setPreferredSize(new Dimension(6,30));
        else setPreferredSize(new Dimension(30,6));
        // Horizontal splits get a tall 6-by-30 strip, any other orientation a wide 30-by-6 strip.
        setFocusPainted(false);

        //add in the listener
        HideButtonListener buttonListener = new HideButtonListener();
        // One listener object handles both clicks and the hover cursor.
        addActionListener(buttonListener);
        addMouseListener(buttonListener);
    }

    protected boolean isOpen() {
        return _isOpen;
    }

    class HideButtonListener extends MouseAdapter implements ActionListener {
        private Cursor prevCursor;

        public void actionPerformed(ActionEvent event) {
            if (thingToHide.isVisible()) {
                thingToHide.setVisible(false);
                _isOpen = false;
            }
            else {
                thingToHide.setVisible(true);
                _isOpen = true;
            }

            //revalidate the enclosing containers
            JComponent split = (JComponent) thingToHide.getParent();
            // Requires the component's parent and grandparent to be JComponents, since both are
            // cast before validating.
            split.validate();
            ((JComponent)split.getParent()).validate();
        }

        public void mouseEntered(MouseEvent event) {
            // Saves the current cursor so mouseExited can restore it.
            prevCursor = getCursor();
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }

        public void mouseExited(MouseEvent event) {
            setCursor(prevCursor);
        }

    }
}
