package org.netbeans.editor.ext;

import java.awt.BorderLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import org.netbeans.editor.EditorUI;
import org.netbeans.editor.GlyphGutter;

/**
 * Stands in for the early NetBeans editor library's ExtEditorUI: an editor UI whose shown
 * component is a scroll pane with the line-number gutter and the status bar.
 */
public class ExtEditorUI extends EditorUI {
    protected ToolTipSupport toolTipSupport;

    public ExtEditorUI() {
    }

    protected JComponent createExtComponent() {
        JScrollPane sp = new JScrollPane(getComponent());
        GlyphGutter gg = new GlyphGutter(this);
        setGlyphGutter(gg);
        sp.setRowHeaderView(gg);
        JPanel p = new JPanel(new BorderLayout());
        p.add(sp, BorderLayout.CENTER);
        if (getStatusBar() != null && getStatusBar().getPanel() != null) {
            p.add(getStatusBar().getPanel(), BorderLayout.SOUTH);
        }
        return p;
    }

    public ToolTipSupport getToolTipSupport() {
        if (toolTipSupport == null) toolTipSupport = createToolTipSupport();
        return toolTipSupport;
    }

    protected ToolTipSupport createToolTipSupport() {
        return new ToolTipSupport(this);
    }

    private javax.swing.JPopupMenu popupMenu;

    public void setPopupMenu(javax.swing.JPopupMenu menu) {
        popupMenu = menu;
    }

    /** Runs the kit's "build-popup-menu" action (which sets the menu), then shows the menu at x, y in the component. */
    public void showPopupMenu(int x, int y) {
        javax.swing.text.JTextComponent c = getComponent();
        org.netbeans.editor.BaseKit kit = (c == null) ? null : org.netbeans.editor.Utilities.getKit(c);
        javax.swing.Action a = (kit == null) ? null : kit.getActionByName("build-popup-menu");
        if (a != null) a.actionPerformed(new java.awt.event.ActionEvent(c, 0, ""));
        if (popupMenu != null && c.isShowing()) {
            c.requestFocus();
            popupMenu.show(c, x, y);
        }
    }

    public void hidePopupMenu() {
    }
}
