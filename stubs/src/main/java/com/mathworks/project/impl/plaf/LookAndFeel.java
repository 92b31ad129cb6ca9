package com.mathworks.project.impl.plaf;

import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicButtonUI;

/* Stand-in for the host's deployment project framework (plaf.LookAndFeel): puts the delegates of the framework's
 * own component kinds (the format button of a settings row) into Swing's defaults. */
public final class LookAndFeel {
    private LookAndFeel() {
    }

    public static void install() {
        if (UIManager.get("Project.FormatButtonUI") == null) {
            UIManager.put("Project.FormatButtonUI", BasicButtonUI.class.getName());
        }
    }
}
