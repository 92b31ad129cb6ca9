package com.mathworks.page.plottool;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Creates a button that collapses another component (thingToHide) when it
 * is clicked, and shows it again when it is clicked again.
 */
class HideButton extends JButton{
    /** the component to hide */
    protected JComponent thingToHide;
    
    /**
     * Starts true because the target is assumed visible at first. It is updated only by clicks on
     * this button.
     */
    private boolean _isOpen = true;
    
    /**
     * This constructor adds an event listener, and sets the size and label
     * of the button.
     * 
     * @param thingToHide JComponent to hide 
     * @param orientation 1 for horizontal, anything else for vertical
     */
    HideButton(JComponent thingToHide, int orientation){
        this.thingToHide = thingToHide;
        setLabel(null);
        // An orientation of 1 gives a strip 6 wide by 30 tall. Any other value gives 30 wide by 6
        // tall.
        setPreferredSize((orientation == 1) ? new Dimension(6, 30) : new Dimension(30, 6));
        setFocusPainted(false);
        
        // One listener handles both the clicks and the cursor change on hover.
        HideButtonListener listener = new HideButtonListener();
        addActionListener(listener);
        addMouseListener(listener);
    }
    
    protected boolean isOpen() {
        return _isOpen;
    }
    
    /**
    * Class that implements the events on the hide button
    * */
    class HideButtonListener extends MouseAdapter implements ActionListener{
        private Cursor prevCursor;
        
        /**
         * if the panel is open, toggle it closed
         * if the panel is closed, toggle it open
         */
        public void actionPerformed(ActionEvent e) {
            // Toggles on the target's actual visibility, not _isOpen. The parent and grandparent
            // are then validated so the layout reclaims or restores the space. Both must be
            // JComponents or the casts fail.
            if (thingToHide.isVisible()){
                thingToHide.setVisible(false);
                _isOpen = false;
            }
            else{
                thingToHide.setVisible(true);
                _isOpen = true;
            }
            ((JComponent) thingToHide.getParent()).validate();
            ((JComponent) thingToHide.getParent().getParent()).validate();
        }
        
        /**
         * grabs the current cursor, to be restored when the mouse leaves
         */
        public void mouseEntered(MouseEvent e){
            // Saved on entry so leaving restores whatever cursor the button had.
            prevCursor = getCursor();
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
        
        /**
         * puts the cursor back as it was
         */
        public void mouseExited(java.awt.event.MouseEvent e){
            setCursor(prevCursor);
        }
    }
}
