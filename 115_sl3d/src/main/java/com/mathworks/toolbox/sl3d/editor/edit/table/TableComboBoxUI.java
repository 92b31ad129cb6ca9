package com.mathworks.toolbox.sl3d.editor.edit.table;

import java.awt.Rectangle;

import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;

/**
 * Combo box look whose popup takes the width that its TableComboBox asks for (getPopupSize),
 * so long event names show in full in a narrow table cell.
 */
class TableComboBoxUI extends BasicComboBoxUI {

    protected ComboPopup createPopup() {
        return new BasicComboPopup(comboBox) {
            protected Rectangle computePopupBounds(int px, int py, int pw, int ph) {
                return super.computePopupBounds(px, py, ((TableComboBox)comboBox).getPopupSize().width, ph);
            }
        };
    }
}
