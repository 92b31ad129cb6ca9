/*
 * Toolbar checkbox whose inner MJCheckBox takes its font, colors, background fill and text
 * painting from a ToolbarButtonSupport, and which shows two self-drawn square icons. Both icons
 * read the support's current colors at paint time, so rollover and blink animations also recolor
 * the check mark. The action is set before the support attaches, and init then applies the flat
 * button settings.
 */
package com.mathworks.toolbox.coder.nwfa;

import com.mathworks.mwswing.MJCheckBox;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicCheckBoxUI;

/**
 * A checkbox for use on a toolbar. Uses an identical model to the normal checkbox, so add event
 * listeners via an Action, or via the internal checkbox using {@link #getComponent()}.
 *
 * @see ToolbarStyle
 */
public final class ToolbarCheckbox extends BaseToolbarComponent
{
    private final JCheckBox fCheckBox;
    private final ToolbarButtonSupport fStyleSupport;
    private final Icon fIcon;
    private final Icon fSelectedIcon;

    /**
     * Creates a checkbox on a toolbar and applies the given styling and action.
     */
    public ToolbarCheckbox(Action action, ToolbarButtonSupport support)
    {
        fStyleSupport = support;
        fCheckBox = new CheckboxComponent();
        // Set before init, so the support's button settings and reset come after whatever the
        // action configures.
        fCheckBox.setAction(action);
        fStyleSupport.init(fCheckBox);
        fIcon = new FlatInvertedCheckboxIcon(false);
        fSelectedIcon = new FlatInvertedCheckboxIcon(true);
    }

    /**
     * Creates a checkbox on a toolbar with the given styling and action.
     */
    public ToolbarCheckbox(Action action, ToolbarStyle style)
    {
        this(action, new ToolbarButtonSupport(style));
    }

    @Override
    public AbstractButton getComponent()
    {
        return fCheckBox;
    }

    @Override
    protected ToolbarButtonSupport getToolbarButtonSupport()
    {
        return fStyleSupport;
    }

    /**
     * Routes painting through the support, and reports the support's animated colors and font as
     * its own.
     */
    private class CheckboxComponent extends MJCheckBox
    {
        CheckboxComponent()
        {
            setUI(new BasicCheckBoxUI()
            {
                @Override
                protected void paintText(Graphics g, AbstractButton b, Rectangle textRect, String text)
                {
                    // While the effect buffer is being painted, the text is drawn as glyph shapes
                    // instead of a string.
                    fStyleSupport.paintText(g, textRect, text, isPaintingEffectBuffer());
                }

                @Override
                protected void paintIcon(Graphics g, AbstractButton b, Rectangle iconRect)
                {
                    // The icon is left out of effect-buffer painting.
                    if (!isPaintingEffectBuffer()) {
                        super.paintIcon(g, b, iconRect);
                    }
                }
            });
            // Puts the text to the left of the icon.
            setHorizontalTextPosition(SwingConstants.LEFT);
        }

        @Override
        protected void paintComponent(Graphics g)
        {
            // The support fills the background, unless the effect buffer is being painted.
            if (!isPaintingEffectBuffer()) {
                fStyleSupport.fillBackground(g, new Rectangle(0, 0, getWidth(), getHeight()));
            }
            super.paintComponent(g);
        }

        @Override
        public Font getFont()
        {
            return fStyleSupport.getFont();
        }

        @Override
        public Color getBackground()
        {
            return fStyleSupport.getBackground();
        }

        @Override
        public Color getForeground()
        {
            return fStyleSupport.getForeground();
        }

        @Override
        public Icon getIcon()
        {
            return fIcon;
        }

        @Override
        public Icon getSelectedIcon()
        {
            return fSelectedIcon;
        }

        /**
         * Always false, so no focus indicator is drawn.
         */
        @Override
        public boolean isFocusPainted()
        {
            return false;
        }
    }

    /**
     * A square outline in the foreground color; the selected variant adds an inner fill in the
     * accent color. For example, with SIZE 12 the fill is 8 by 8, inset by 2 on each side.
     */
    private class FlatInvertedCheckboxIcon implements Icon
    {
        private static final int SIZE = 12;
        private static final float STROKE_WIDTH = 1.5f;

        private final boolean fSelected;

        FlatInvertedCheckboxIcon(boolean selected)
        {
            fSelected = selected;
        }

        @Override
        public void paintIcon(Component c, Graphics graphics, int x, int y)
        {
            final Graphics2D g2d = (Graphics2D)graphics;
            // The colors are read at each paint so that animation progress shows in the icon.
            g2d.setColor(fStyleSupport.getForeground());
            g2d.setStroke(new BasicStroke(STROKE_WIDTH));
            g2d.drawRect(x, y, getIconWidth(), getIconHeight());
            if (fSelected) {
                graphics.setColor(fStyleSupport.getThirdColor());
                graphics.fillRect(x + 2, y + 2, SIZE - 4, SIZE - 4);
            }
        }

        @Override
        public int getIconWidth()
        {
            return SIZE;
        }

        @Override
        public int getIconHeight()
        {
            return SIZE;
        }
    }
}
