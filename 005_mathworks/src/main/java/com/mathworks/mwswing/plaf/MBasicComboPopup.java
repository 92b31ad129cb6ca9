package com.mathworks.mwswing.plaf;

import com.mathworks.mwswing.MJComboBox;

import java.awt.Rectangle;

import javax.swing.JComboBox;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * BasicComboPopup subclass that doesn't snap to the combo width, as long
 * as the MJCombobox.isPopupWidthConstrained property is FALSE.
 *
 */
public class MBasicComboPopup extends BasicComboPopup {

    public MBasicComboPopup(JComboBox comboBox) {
        super(comboBox);
    }

    /**
     * The popup is widened to the combo's preferred width only for an MJComboBox whose popup width
     * is not constrained. Other combo boxes keep the default bounds.
     */
    protected Rectangle computePopupBounds(int px, int py, int pw, int ph) {
        // Popup should be narrower than the main display only if explicitly
        // requested.
        if ((comboBox instanceof MJComboBox) && 
            !((MJComboBox) comboBox).isPopupWidthConstrained()) {
            // The width is never narrowed. For example, pw 80 with a preferred width of 150 gives
            // 150, and pw 200 stays 200.
            pw = Math.max(comboBox.getPreferredSize().width, pw);
        }
        return super.computePopupBounds(px, py, pw, ph);
    }
}
