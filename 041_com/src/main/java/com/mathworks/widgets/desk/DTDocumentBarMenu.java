/*
 * Builds the document bar menu for a document container. It holds an alphabetize check item when
 * the group offers that action, plus a bar-position submenu of radio items that place the tabs
 * north, south, east or west or hide them. With Mac screen menus the items are built once at
 * construction. Otherwise they are built each time the menu is selected and removed after it
 * closes. The submenu fills itself on its first selection.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJRadioButtonMenuItem;

import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class DTDocumentBarMenu extends MJMenu implements MenuListener
{
    private Desktop fDesktop;
    private DTDocumentContainer fDocumentContainer;

    DTDocumentBarMenu(Desktop desktop, DTDocumentContainer container)
    {
        super(desktop.getString("menu.DocumentBar"));
        fDesktop = desktop;
        fDocumentContainer = container;
        // With Mac screen menus no listener is added, so the items built here stay for the menu's
        // lifetime.
        if (DTUtilities.usingMacScreenMenus()) {
            if (fDocumentContainer != null)
                populate();
        } else
            addMenuListener(this);
    }

    public void menuSelected(MenuEvent e)
    {
        // Without a container the menu stays empty.
        if (fDocumentContainer == null)
            return;

        populate();
    }

    private void populate()
    {
        MJAbstractAction alphAction = fDocumentContainer.getGroup().getAlphabetizeAction();
        if (alphAction != null)
            add(new MJCheckBoxMenuItem(alphAction));

        add(new BarPositionMenu());
    }

    public void menuDeselected(MenuEvent e)
    {
        // Runs on a later event-queue turn, after the current menu event is handled. removeAll
        // lets the next selection rebuild the items without duplicates, and the contains check
        // keeps the listener from being registered twice.
        Runnable cleanupTask = new Runnable() {
                                   public void run()
                                   {
                                       dispose();
                                       removeAll();
                                       if (!Arrays.asList(getMenuListeners()).contains(DTDocumentBarMenu.this))
                                           addMenuListener(DTDocumentBarMenu.this);
                                   }
                               };
        SwingUtilities.invokeLater(cleanupTask);
    }

    public void menuCanceled(MenuEvent e)
    {
        // A cancelled menu is cleaned up the same way as a closed one.
        menuDeselected(e);
    }

    class BarPositionMenu extends MJMenu implements MenuListener
    {
        BarPositionMenu()
        {
            super(fDesktop.getString("menu.BarPosition"));
            this.addMenuListener(this);
        }

        public void menuSelected(MenuEvent e)
        {
            // Built only when empty, so repeated selections add no duplicates; the ButtonGroup
            // allows one of the five positions to be selected at a time.
            if (getMenuComponentCount() == 0) {
                ButtonGroup group = new ButtonGroup();
                MJRadioButtonMenuItem toNorth = new MJRadioButtonMenuItem(fDocumentContainer.getTabsToNorthAction());
                group.add(toNorth);
                add(toNorth);
                MJRadioButtonMenuItem toSouth = new MJRadioButtonMenuItem(fDocumentContainer.getTabsToSouthAction());
                group.add(toSouth);
                add(toSouth);
                MJRadioButtonMenuItem toEast = new MJRadioButtonMenuItem(fDocumentContainer.getTabsToEastAction());
                group.add(toEast);
                add(toEast);
                MJRadioButtonMenuItem toWest = new MJRadioButtonMenuItem(fDocumentContainer.getTabsToWestAction());
                group.add(toWest);
                add(toWest);
                addSeparator();
                MJRadioButtonMenuItem removeTabs = new MJRadioButtonMenuItem(fDocumentContainer.getHideTabsAction());
                group.add(removeTabs);
                add(removeTabs);
            }
        }

        public void menuDeselected(MenuEvent e) {}
        public void menuCanceled(MenuEvent e) {}
    }
}
