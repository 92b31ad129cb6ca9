/*
 * Groups the layout menu's actions as nested classes, each holding the desktop it acts on. Save
 * and organize open dialogs over the desktop's layout library. Restore applies a layout by index
 * while a wait cursor is shown, and delete removes a user layout from the library and its file.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJAbstractAction;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

public class DTLayoutActions {

    /**
     * Never instantiated; only the nested classes are used.
     */
    private DTLayoutActions() {
    }

    static class SaveAction extends MJAbstractAction {

        private final Desktop fDesktop;

        SaveAction(Desktop desktop) {
            super(desktop.getString("menuitem.SaveLayout"));
            fDesktop = desktop;
            setComponentName("SaveLayout");
        }

        public void actionPerformed(ActionEvent e) {
            new DTSaveLayoutDialog(fDesktop.getLayoutLibrary(), fDesktop, getFrame(e)).show();
        }
    }

    static class OrganizeAction extends MJAbstractAction {

        private final Desktop fDesktop;

        OrganizeAction(Desktop desktop) {
            super(desktop.getString("menuitem.OrganizeLayouts"));
            fDesktop = desktop;
            setComponentName("OrganizeLayouts");
        }

        public void actionPerformed(ActionEvent e) {
            new DTOrganizeLayoutsDialog(fDesktop.getLayoutLibrary(), fDesktop, getFrame(e)).setVisible(true);
        }
    }

    static class RestoreAction extends MJAbstractAction {
        private final Desktop fDesktop;
        private final int fLayoutIndex;
        private final String fReferenceName; // used for user layouts

        RestoreAction(Desktop desktop, int index) {
            fDesktop = desktop;
            // Factory layouts keep their index, and user layouts store -1 and are looked up by
            // reference name when run. User indexes shift as layouts are removed or re-added at
            // the end of the list.
            fLayoutIndex = fDesktop.getLayoutLibrary().isFactoryLayout(index) ? index : -1;
            fReferenceName = fDesktop.getLayoutLibrary().getLayoutReferenceName(index);
            setName(fDesktop.getLayoutLibrary().getLayoutDisplayName(index));
            // Appending the reference name gives each restore item its own component name.
            setComponentName("RestoreLayout" + fReferenceName);
        }

        public void actionPerformed(ActionEvent e) {
            Cursor oldCursor = fDesktop.getMainFrame().getCursor();
            fDesktop.getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            if (fLayoutIndex != -1) {
                fDesktop.restoreLayout(fLayoutIndex);
            } else {
                // Looking the layout up again means it is still found after its position in the
                // list has changed.
                int index = fDesktop.getLayoutLibrary().indexOfUserLayout(fReferenceName);
                fDesktop.restoreLayout(index);
            }

            fDesktop.getMainFrame().setCursor(oldCursor);
        }
    }

    static class DeleteAction extends MJAbstractAction {

        private final Desktop fDesktop;
        private final String fLayoutName;

        DeleteAction(Desktop desktop, String layoutName) {
            super(desktop.getString("button.Delete"));
            fDesktop = desktop;
            fLayoutName = layoutName;
            setComponentName("DeleteLayout" + fLayoutName);
        }

        public void actionPerformed(ActionEvent e) {
            // Removes by name, which also deletes the layout's file and notifies the library's
            // listeners.
            fDesktop.getLayoutLibrary().removeUserLayout(fLayoutName);
        }

    }

}
