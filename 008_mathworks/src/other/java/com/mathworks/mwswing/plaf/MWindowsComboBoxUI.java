/*
 * Builds on the Windows look-and-feel combo box UI. It swaps in a popup with a line border in
 * SystemColor.windowBorder and adds two pixels to the preferred width under the modern Windows
 * appearance with Japanese. MBasicComboPopup computes the popup bounds from this preferred size,
 * so an unconstrained MJComboBox popup is at least that wide.
 */
package com.mathworks.mwswing.plaf;

import com.mathworks.util.LanguageUtils;
import com.mathworks.util.PlatformInfo;
import com.sun.java.swing.plaf.windows.WindowsComboBoxUI;

import java.awt.Dimension;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.plaf.basic.ComboPopup;

public class MWindowsComboBoxUI extends WindowsComboBoxUI
{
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
            setBorder(BorderFactory.createLineBorder(SystemColor.windowBorder));
        }
    }
}
