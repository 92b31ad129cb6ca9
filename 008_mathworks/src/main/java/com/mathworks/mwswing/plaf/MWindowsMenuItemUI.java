/*
 * Paints menu item text with Windows-style mnemonic and selection handling. Disabled text goes to
 * the Windows graphics helper or to the superclass, depending on
 * PlatformInfo.isVersion9AndAbove(). Enabled text is drawn here with a mnemonic underline that is
 * dropped when mnemonics are hidden.
 */
package com.mathworks.mwswing.plaf;

import com.jgoodies.looks.common.RenderingUtils;
import com.mathworks.util.PlatformInfo;
import com.sun.java.swing.plaf.windows.WindowsGraphicsUtils;
import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

/**
 * Overrides the paintText method to paint menu item text with the Windows
 * mnemonic and selection handling.
 */
public class MWindowsMenuItemUI extends MBasicMenuItemUI
{
    /**
     * Returns a new instance on every call, so menu items share no UI state.
     */
    public static ComponentUI createUI(JComponent jComponent) {
        return new MWindowsMenuItemUI();
    }

    @Override
    protected void paintText(Graphics graphics, JMenuItem jMenuItem, Rectangle rectangle,
                             String lineOfText)

    {
        ButtonModel buttonModel = jMenuItem.getModel();

        if (!buttonModel.isEnabled()) {
            if (!PlatformInfo.isVersion9AndAbove()) {
                WindowsGraphicsUtils.paintText(graphics, jMenuItem, rectangle, lineOfText, 0);
            } else {
                super.paintText(graphics, jMenuItem, rectangle, lineOfText);
            }
        } else {
            FontMetrics fontMetrics = graphics.getFontMetrics();
            int mnemonicIndex = jMenuItem.getDisplayedMnemonicIndex();

            if (!PlatformInfo.isVersion9AndAbove()) {
                if (WindowsLookAndFeel.isMnemonicHidden()) {
                    // An index of -1 makes drawStringUnderlineCharAt draw no underline, so the
                    // text still paints but without the mnemonic mark.
                    mnemonicIndex = -1;
                }
            } else {
                boolean showMnemonics = UIManager.getBoolean("Button.showMnemonics");
                if (!showMnemonics) {
                    mnemonicIndex = -1;
                }
            }

            // Saved so the selection color set below does not leak into later painting with this
            // Graphics; it is restored after the text is drawn.
            Color defaultColor = graphics.getColor();

            // A JMenu counts as highlighted when selected even if not armed; other items use the
            // selection color only while armed.
            if (buttonModel.isArmed() || (jMenuItem instanceof JMenu &&
                    buttonModel.isSelected())) {
                graphics.setColor(selectionForeground);
            }

            // The baseline is the rectangle's top plus the font ascent, so a rectangle at y 4 with
            // ascent 12 draws text on baseline 16.
            RenderingUtils.drawStringUnderlineCharAt(jMenuItem, graphics,
                    lineOfText, mnemonicIndex,
                    rectangle.x,
                    rectangle.y +
                            fontMetrics.getAscent());
            graphics.setColor(defaultColor);
        }
    }
}
