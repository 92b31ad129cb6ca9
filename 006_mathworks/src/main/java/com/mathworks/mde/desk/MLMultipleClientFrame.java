/*
 * Adds a Debug menu to a client's menu bar while that bar is merged into this multi-client frame,
 * and takes it out again on restore. augmentClientMenuBar creates the menu and stores it in
 * fDebugMenu. restoreClientMenuBar reads that field to remove and dispose the menu, so the two
 * calls are meant to come in pairs.
 */
package com.mathworks.mde.desk;

import com.mathworks.mwswing.desk.DTGroup;
import com.mathworks.mwswing.desk.DTMenu;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.mwswing.desk.DTMultipleClientFrame;
import com.mathworks.mwswing.desk.Desktop;

import javax.swing.Icon;
import javax.swing.JMenuBar;

/**
 * MLMultipleClientFrame 
 */
public class MLMultipleClientFrame extends DTMultipleClientFrame
{
    DTMenu                fDebugMenu;
    
    
    public MLMultipleClientFrame(Desktop desktop,
                                 String title, Icon icon, DTGroup groupName,
                                 boolean allowClose)
    {
        super(desktop, title, icon, groupName, allowClose);
    }
    
    protected void augmentClientMenuBar(JMenuBar clientMenubar)
    {
        super.augmentClientMenuBar(clientMenubar);

        // We insert our Debug menu right before the Desktop menu (if any),
        // otherwise at the end; restoreClientMenuBar removes it again.
        int desktopIndex = -1;
        // The loop has no break, so if several menus carry the DESKTOP tag the last one wins: with
        // a match at indexes 2 and 5, the Debug menu goes in at 5.
        for (int i = 0; i < clientMenubar.getMenuCount(); i++) {
            if (DTMenuMergeTag.getTag(clientMenubar.getMenu(i)) == DTMenuMergeTag.DESKTOP) 
            {
                desktopIndex = i;
            }
        }
        
        // A fresh DebugMenu is built on each augment. Its constructor calls populateIfNecessary,
        // so it is filled before it is inserted.
        fDebugMenu = new MLMenuBar.DebugMenu();
        if (desktopIndex >= 0) 
            clientMenubar.add(fDebugMenu, desktopIndex);
        else
            clientMenubar.add(fDebugMenu);
    }

    protected void restoreClientMenuBar(JMenuBar clientMenubar)
    {
        super.restoreClientMenuBar(clientMenubar);

        // Clearing the field after dispose turns a second restore, or a restore with no augment
        // before it, into a no-op.
        if (fDebugMenu != null) {
            clientMenubar.remove(fDebugMenu);
            fDebugMenu.dispose();
            fDebugMenu = null;
        }
    }
}
