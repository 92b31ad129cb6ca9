package com.mathworks.mwswing.plaf;

import com.sun.java.swing.plaf.motif.MotifComboBoxUI;

import javax.swing.plaf.basic.ComboPopup;

/**
 * Custom UI for MotifComboBox that sets pop-up width to adjust to contents.
 *
 */
public class MMotifComboBoxUI extends MotifComboBoxUI {

    /**
     * This swaps in MBasicComboPopup so that the popup can grow to the content width.
     */
    protected ComboPopup createPopup() {
        ComboPopup popup = new MBasicComboPopup(comboBox);
        return popup;
  }
}
