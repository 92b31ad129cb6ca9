/*
 * Fills the Open menu each time it is shown with the open action of every desktop singleton client
 * that has no group. It empties the menu when it is deselected or cancelled, so the items reflect
 * the singletons present at each opening.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJMenu;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class DTOpenMenu extends MJMenu
    implements MenuListener {

    final private Desktop fDesktop;

    public DTOpenMenu(Desktop desktop) {
        super("Open");

        fDesktop = desktop;
        setName("OpenMenu");
        addMenuListener(this);
    }

    @Override
    public void menuSelected(MenuEvent evt) {
        for (final DTClient client : fDesktop.getSingletons()) {
            if (client.getGroup() == null) add(client.getOpenAction());
        }
    }

    @Override
    public void menuDeselected(MenuEvent evt) {
        removeAll();
    }

    @Override
    public void menuCanceled(MenuEvent evt) {
        menuDeselected(evt);
    }
}
