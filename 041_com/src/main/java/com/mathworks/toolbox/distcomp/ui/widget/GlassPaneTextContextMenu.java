package com.mathworks.toolbox.distcomp.ui.widget;

import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;

import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.text.DefaultEditorKit;

/**
 * The context menu of the property views' text fields: cut, copy, paste and select all on the focused
 * field. A heavyweight popup, so it shows above the glass pane that the profile view lays over its
 * editors.
 */
public class GlassPaneTextContextMenu extends MJPopupMenu {

    private static final ResourceBundle sRes = ResourceBundle.getBundle(
            "com.mathworks.toolbox.distcomp.ui.resources.RES_ui"); //$NON-NLS-1$

    public GlassPaneTextContextMenu() {
        setLightWeightPopupEnabled(false);
        add(item(new DefaultEditorKit.CutAction(), "contextmenu.cut"));
        add(item(new DefaultEditorKit.CopyAction(), "contextmenu.copy"));
        add(item(new DefaultEditorKit.PasteAction(), "contextmenu.paste"));
        addSeparator();
        final Action selectAll = new javax.swing.text.TextAction(DefaultEditorKit.selectAllAction) {
            public void actionPerformed(final java.awt.event.ActionEvent e) {
                if (getFocusedComponent() != null) {
                    getFocusedComponent().selectAll();
                }
            }
        };
        add(item(selectAll, "contextmenu.selectall"));
    }

    private static MJMenuItem item(final Action action, final String key) {
        action.putValue(Action.NAME, sRes.getString(key));
        final MJMenuItem item = new MJMenuItem(action);
        item.setName(key);
        return item;
    }
}
