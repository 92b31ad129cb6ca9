package com.mathworks.toolbox.shared.controllib.desktop;

import com.mathworks.toolstrip.plaf.RegularButtonUI;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

//
// Button UI that always paints the button in its armed (bordered) look.
//
public class BorderButtonUI extends RegularButtonUI {
//
// Shared instance management.

    private static final BorderButtonUI BORDER_BUTTON_UI = new BorderButtonUI();

    /**
     * Swing calls this static factory by name; every button shares the one instance returned, so
     * this UI must keep no per-button state.
     */
    public static BorderButtonUI createUI(JComponent jComponent) {
        // The component argument is ignored.
        return BORDER_BUTTON_UI;
    }

//
// Painting.

    @Override
    protected void paintUnArmed(Graphics2D graphics, AbstractButton abstractButton, Rectangle rectangle, String string) {
//
// Render the unarmed state exactly like the armed state.

        paintArmed(graphics, abstractButton, rectangle, string);
    }
}
