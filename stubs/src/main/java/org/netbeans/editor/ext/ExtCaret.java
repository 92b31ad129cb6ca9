package org.netbeans.editor.ext;

import org.netbeans.editor.BaseCaret;

/** Stands in for the early NetBeans editor library's ExtCaret: the caret with brace matching support. */
public class ExtCaret extends BaseCaret {
    public static final String HIGHLIGHT_BRACE_LAYER_NAME = "highlight-brace-layer";
    public static final int HIGHLIGHT_BRACE_LAYER_VISIBILITY = 11000;

    public ExtCaret() {
    }

    /** A popup-trigger press or release shows the editor UI's popup menu, unless the kit's "popup-menu-enabled" is off. */
    public void mousePressed(java.awt.event.MouseEvent e) {
        super.mousePressed(e);
        showPopup(e);
    }

    public void mouseReleased(java.awt.event.MouseEvent e) {
        if (!showPopup(e)) super.mouseReleased(e);
    }

    private boolean showPopup(java.awt.event.MouseEvent e) {
        ExtEditorUI ui = (component == null || !e.isPopupTrigger()) ? null : ExtUtilities.getExtEditorUI(component);
        if (ui == null || !org.netbeans.editor.SettingsUtil.getBoolean(org.netbeans.editor.Utilities.getKitClass(component), "popup-menu-enabled", true)) return false;
        ui.showPopupMenu(e.getX(), e.getY());
        return true;
    }

    /** Repaints the matching brace; subclasses do the work. */
    public void updateMatchBrace() {
    }
}
