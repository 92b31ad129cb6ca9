package com.mathworks.mwswing.desk;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * <code>DTMenuContributor</code> interface used for initializing a 
 * popup menu prior to showing it. This may be used, for example, to 
 * selectively enable or disable menu items in the context menu.
 */
public interface DTMenuContributor
{
    /**
     * Contributes items to a context menu, by adding these to the given
     * popup menu. 
     *
     * @param popup a popup menu to be used by the caller
     * @param e the MouseEvent that triggered the appearance of this
     * context menu. This may be used, for example, to test the
     * <code>MouseEvent.isPopupTrigger</code> value
     */
    public void contributeToMenu(JPopupMenu popup, MouseEvent e);
}
