/*
 * Gives a scroll pane a light vertical scroll bar with a white track, a thumb in the tooltip
 * background color with a gray outline, and icon arrow buttons on white. JScrollPane builds its
 * vertical bar through createVerticalScrollBar, so every constructor gets the light bar. The
 * horizontal bar is not overridden and keeps the default look.
 */
package com.mathworks.widgets;

import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJToolBar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicScrollBarUI;

public class LightScrollPane extends MJScrollPane {
    public LightScrollPane() {
        super();
    }

    public LightScrollPane(Component view) {
        super(view);
    }

    public LightScrollPane(int vsbPolicy, int hsbPolicy) {
        super(vsbPolicy, hsbPolicy);
    }

    public LightScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
        super(view, vsbPolicy, hsbPolicy);
    }

    private class LightScrollBar extends JScrollPane.ScrollBar {
        private LightScrollBar(int orientation) {
            super(orientation);
        }

        /**
         * The light UI is installed again on every look-and-feel update, so a change of look and
         * feel does not replace it with the default scroll bar UI.
         */
        public void updateUI() {
            setUI(new LightScrollBarUI());
        }
    }

    private static class LightScrollBarUI extends BasicScrollBarUI {
        protected void configureScrollBarColors() {
            // Background and foreground still come from the look-and-feel defaults, and then the
            // thumb and track highlight colors are overridden.
            LookAndFeel.installColors(scrollbar,"ScrollBar.background", "ScrollBar.foreground");
            thumbHighlightColor = TOOLTIPCOLOR;
            thumbLightShadowColor = TOOLTIPCOLOR;
            thumbDarkShadowColor = TOOLTIPCOLOR;
            thumbColor = TOOLTIPCOLOR;
            trackColor = Color.white;
            trackHighlightColor = TOOLTIPCOLOR;
        }

        /**
         * The orientation is ignored: increase always shows a down arrow and decrease an up arrow,
         * which matches a vertical bar only.
         */
        protected JButton createIncreaseButton(int orientation) {
            MJButton button = new MJButton(MiscellaneousIcon.SCROLLBAR_DOWN_ARROW.getIcon());
            button.setOpaque(true);
            button.setBackground(Color.white);
            MJToolBar.configureButton(button);
            button.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            return button;
        }

        protected JButton createDecreaseButton(int orientation) {
            MJButton button = new MJButton(MiscellaneousIcon.SCROLLBAR_UP_ARROW.getIcon());
            button.setOpaque(true);
            button.setBackground(Color.white);
            MJToolBar.configureButton(button);
            button.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            return button;
        }

        protected void paintTrack(Graphics graphics, JComponent component, Rectangle rectangle) {
            graphics.setColor(Color.white);
            graphics.fillRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
        }

        protected void paintThumb(Graphics graphics, JComponent component, Rectangle rectangle) {
            if (rectangle.isEmpty() || !scrollbar.isEnabled()) {
                return;
            }

            int width = rectangle.width;
            int height = rectangle.height;

            // The translation lets the thumb be drawn from the origin: a one pixel gray outline
            // with the interior filled one pixel in. It is undone afterward because the graphics
            // object is shared with the rest of the painting.
            graphics.translate(rectangle.x, rectangle.y);

            graphics.setColor(Color.gray);
            graphics.drawRect(0, 0, width - 1, height - 1);

            graphics.setColor(TOOLTIPCOLOR);
            graphics.fillRect(1, 1, width - 2, height - 2);

            graphics.translate(-rectangle.x, -rectangle.y);
        }

        /**
         * This is read once when the class loads, so later changes to the tooltip background are
         * not picked up.
         */
        private static final Color TOOLTIPCOLOR = UIManager.getColor("ToolTip.background");
    }

    public JScrollBar createVerticalScrollBar() {
        return new LightScrollBar(JScrollBar.VERTICAL);
    }
}
