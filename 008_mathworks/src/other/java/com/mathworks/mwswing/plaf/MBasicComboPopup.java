package com.mathworks.mwswing.plaf;

import com.mathworks.mwswing.MJComboBox;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JComboBox;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * Lets the popup list grow to the combo box's preferred width unless the
 * MJComboBox constrains the popup width.
 */
public class MBasicComboPopup extends BasicComboPopup
{
	public MBasicComboPopup(JComboBox comboBox)
	{
		super(comboBox);
	}

    @Override
    protected Rectangle computePopupBounds(int px, int py, int pw, int ph)
    {
        if (comboBox instanceof MJComboBox)
        {
            if (!((MJComboBox)comboBox).isPopupWidthConstrained())
            {
                Dimension comboSize = comboBox.getUI().getPreferredSize(comboBox);
                // The popup only grows, never shrinks: a preferred width of 180 and a passed width
                // of 120 give 180.
                pw = Math.max(comboSize.width, pw);
            }
        }
        return super.computePopupBounds(px, py, pw, ph);
    }
}
