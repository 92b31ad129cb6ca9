/*
 * Builds the layout menu's items each time it opens and removes them all when it closes or is
 * cancelled, so the menu always matches the current layout library. It adds a restore action for
 * each layout, with a separator before the first user layout. When the desktop uses a toolstrip it
 * then adds save and organize actions, plus a collapse-toolstrip action if this frame shows a
 * toolstrip.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJMenu;
import com.mathworks.toolstrip.accessories.CollapseToolstripAction;

import javax.swing.Action;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class DTLayoutMenu extends MJMenu implements MenuListener {

    private final Desktop fDesktop;
    private final DTFrame fFrame;

    DTLayoutMenu(Desktop desktop, DTFrame frame) {
        super(desktop.getString("menu.DesktopLayout"));
        fDesktop = desktop;
        fFrame = frame;
        this.setName("LayouytMenu");
        addMenuListener(this);
    }

    public void menuSelected(MenuEvent e) {
        final DTLayoutLibrary lib = fDesktop.getLayoutLibrary();
        // Starts true only when factory layouts exist, so the menu never begins with a separator
        // when there are only user layouts.
        boolean firstUserLayout = lib.factoryLayoutCount() > 0;
        final int count = lib.layoutCount();

        for (int i = 0; i < count; i++) {
            if (firstUserLayout && lib.isUserLayout(i)) {
                firstUserLayout = false;
                addSeparator();
            }
            add(new DTLayoutActions.RestoreAction(fDesktop, i));
        }

        if (fDesktop.useToolstrip()) {
            addSeparator();

            add(new DTLayoutActions.SaveAction(fDesktop));

            Action organizeLayoutsAction = new DTLayoutActions.OrganizeAction(fDesktop);
            // Organizing stays disabled while there are no user layouts.
            organizeLayoutsAction.setEnabled(fDesktop.getLayoutLibrary().userLayoutCount() > 0);
            add(organizeLayoutsAction);

            if (fFrame.usingToolstrip()) {
                addSeparator();
                add(new CollapseToolstripAction(fFrame.getToolstrip()));
            }
        }
    }

    public void menuDeselected(MenuEvent e) {
        // Clearing here keeps the next menuSelected from adding the items twice.
        removeAll();
    }

    public void menuCanceled(MenuEvent e) { menuDeselected(e); }
}
