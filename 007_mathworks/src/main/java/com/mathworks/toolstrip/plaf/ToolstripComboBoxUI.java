package com.mathworks.toolstrip.plaf;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * The toolstrip's combo box: the basic combo box, in the theme's combo box font.
 */
public class ToolstripComboBoxUI extends BasicComboBoxUI {
    public static ToolstripComboBoxUI createUI(JComponent c) {
        return new ToolstripComboBoxUI();
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        ToolstripTheme theme = ToolstripTheme.getInstance();
        if (theme != null && theme.getTSComboBoxFont() != null) {
            c.setFont(theme.getTSComboBoxFont());
        }
    }
}
