package com.mathworks.toolstrip.plaf;

import javax.swing.UIManager;

/**
 * Registers the toolstrip's UI delegates and theme with the UIManager, under the class IDs the
 * toolstrip components ask for.
 */
public final class TSLookAndFeel {
    private static boolean sInstalled;

    private TSLookAndFeel() {
    }

    public static synchronized void install() {
        if (sInstalled) {
            return;
        }
        sInstalled = true;
        UIManager.put(ToolstripTheme.UI_ID, new ToolstripTheme());
        UIManager.put("Toolstrip.RegularButtonUI", RegularButtonUI.class.getName());
        UIManager.put("Toolstrip.DropDownButtonUI", DropDownButtonUI.class.getName());
        UIManager.put("Toolstrip.SplitButtonUI", SplitButtonUI.class.getName());
        UIManager.put("Toolstrip.IconifiedSectionButtonUI", IconifiedSectionButtonUI.class.getName());
        UIManager.put("Toolstrip.GalleryButtonUI", GalleryButtonUI.class.getName());
        UIManager.put("Toolstrip.ComboBoxUI", ToolstripComboBoxUI.class.getName());
        UIManager.put("Toolstrip.ToolstripHeaderUI", ToolstripHeaderUI.class.getName());
    }
}
