package com.mathworks.mwswing.plaf;

import javax.swing.plaf.basic.BasicComboBoxUI;

import javax.swing.plaf.basic.ComboPopup;

/**
 * Custom UI for MotifComboBox that sets pop-up width to adjust to contents.
 *
 */
public class MMotifComboBoxUI extends BasicComboBoxUI {

    /**
     * This swaps in MBasicComboPopup so that the popup can grow to the content width.
     */
    protected ComboPopup createPopup() {
        ComboPopup popup = new MBasicComboPopup(comboBox);
        return popup;
  }
}
