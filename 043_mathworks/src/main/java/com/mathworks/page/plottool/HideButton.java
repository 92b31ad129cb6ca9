package com.mathworks.page.plottool;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * A simple button that ensures its counterpart component is toggled between
 * visible and invisible states when clicked.
 */
class HideButton extends JButton
//////////////////////////////////////////////////////////////////////////////
{
    protected JComponent thingToHide;
    /**
     * Starts as open whatever the real visibility is, and is set again after each click.
     */
    private boolean _isOpen = true;

    /**
     * Creates a hide button for the specified part of the panel, using either
     * a horizontal or vertical orientation.
     */
    HideButton(JComponent thingHidden, int dir)
    {
        super();
        thingToHide = thingHidden;
        setLabel(null);
        // A thin strip: VERTICAL gives 6 wide by 30 high, and any other value gives 30 wide by 6
        // high.
        setPreferredSize( dir == SwingConstants.VERTICAL ?
                new Dimension(6,30) : new Dimension(30,6));
        setFocusPainted(false);
        HideButtonListener listener = new HideButtonListener();
        this.addActionListener(listener);
        // One listener handles both the click and the hand cursor.
        this.addMouseListener(listener);
    }
    //////////////////////////////////////////////////////////////////////////////

    protected boolean isOpen()
    {
    return _isOpen;
    }
    
    /** Defines the action of pressing the button and the cursor shown
     * while the mouse is over it.
     */
    class HideButtonListener extends MouseAdapter
    implements ActionListener
    ////////////////////////////////////////////////////////////////////////////////
    {
        private Cursor prevCursor;

        /** Given an event, toggles the visibility of the associated thing.
         */

        public void actionPerformed(ActionEvent e)
        {
            // The toggle follows the component's real visibility rather than _isOpen, so changes
            // made elsewhere are respected. The parent and grandparent must be JComponents for the
            // casts below.
            if (thingToHide.isVisible()) {
                thingToHide.setVisible(false);
                _isOpen = false;
            } else {
                thingToHide.setVisible(true);
                _isOpen = true;
            }

            //revalidate the parent and grandparent so the layout follows the change
            ((JComponent)thingToHide.getParent()).validate();
            ((JComponent)thingToHide.getParent().getParent()).validate();
        }

        public void mouseEntered(MouseEvent e)
        {
            // The cursor is saved on enter and put back on exit.
            prevCursor = HideButton.this.getCursor();
            HideButton.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }

        public void mouseExited(MouseEvent e)
        {
            HideButton.this.setCursor(prevCursor);
        }

    }

}//HideButton Class
////////////////////////////////////////////////////////////////////////////////
