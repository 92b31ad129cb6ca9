/*
 * Supplies a BasicComboBoxUI whose popup is outlined in the Windows system window-border color and
 * whose preferred width grows by two pixels when the modern Windows appearance and Japanese
 * language checks both hold. MBasicComboPopup widens an unconstrained MJComboBox popup to this
 * preferred width, so the popup gets those pixels too.
 */
package com.mathworks.mwswing.plaf;

import com.mathworks.util.LanguageUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.Dimension;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;

public class MWindowsComboBoxUIV11 extends BasicComboBoxUI
{
    @Override
    protected ComboPopup createPopup()
    {
        return new WindowsMBasicComboPopup(comboBox);
    }

    @Override
    public Dimension getPreferredSize(JComponent c)
    {
        Dimension prefDim = super.getPreferredSize(c);

        if (PlatformInfo.isWindowsModernAppearance() && LanguageUtils.isJapanese()) {
           //two pixels wider for Japanese with the modern Windows appearance

            prefDim.width += 2;
        }

        return (prefDim);
    }

    public static class WindowsMBasicComboPopup extends MBasicComboPopup
    {
        public WindowsMBasicComboPopup(JComboBox comboBox)
        {
            super(comboBox);
        }

        @Override
        protected void configurePopup()
        {
            super.configurePopup();
            // Set after super.configurePopup() so this border replaces any border the superclass
            // installed.
            setBorder(BorderFactory.createLineBorder(SystemColor.windowBorder));
        }
    }
}
