package com.mathworks.mwswing.plaf;

import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

/**
 * Custom UI for MetalComboBox that sets pop-up width to adjust to contents.
 *
 */
public class MMetalComboBoxUI extends MetalComboBoxUI {

    /**
     * This swaps in MBasicComboPopup so that the popup can grow to the content width.
     */
    protected ComboPopup createPopup() {
        ComboPopup popup = new MBasicComboPopup(comboBox);
        return popup;
  }
}
