/*
 * Paints and sizes regular toolstrip buttons, and turns mouse input into armed and pressed model
 * states. A button is laid out either horizontally, as icon, label and optional drop arrow in one
 * row, or vertically, with the icon centered at the top and the label lines near the bottom.
 * paintContent and getPreferredSize settle the layout the same way. The layout mode gives the
 * label-hiding and vertical flags, an explicit ButtonOrientation overrides the vertical flag, a
 * tall icon makes an AUTO button vertical, and empty text hides the label. createUI hands one
 * shared delegate to every button, so per-button mouse state lives in the listener that
 * newToolstripButtonListener builds for each button.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.FontUtils;
import com.mathworks.mwswing.UIEventLogger;
import com.mathworks.toolstrip.components.ButtonOrientation;
import com.mathworks.toolstrip.components.LayoutMode;
import com.mathworks.toolstrip.components.TSComponent;
import com.mathworks.toolstrip.components.TSUtil;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.util.StringUtils;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.ChangeEvent;

/***
 * UI delegate for Regular buttons.
 *
 */
public class RegularButtonUI extends ToolstripButtonUI {


    /**
     * Shared by every button, because createUI ignores its argument and returns this instance; any
     * field added to this class would be shared across all buttons.
     */
    private static final RegularButtonUI REGULAR_BUTTON_UI = new RegularButtonUI();

    public static RegularButtonUI createUI(JComponent c)  {
        return REGULAR_BUTTON_UI;
    }

    @Override
    protected void paintPressed(Graphics2D g2d, AbstractButton b, Rectangle area) {
        // The "TS" prefix is passed to LAFUtil with the theme to pick the colors; the
        // four-argument overload lets another prefix be used.
        paintPressed(g2d, b, area, "TS");
    }

    @Override
    protected void paintPressed(Graphics2D g2d, AbstractButton b, Rectangle area, String colorPrefix) {
        // The pressed background is drawn rounded inside the rectangle that LAFUtil.getButtonRect
        // derives from the area, while the armed background below uses the raw area.
        LAFUtil.drawRoundButtonPressedRect(g2d, LAFUtil.getButtonRect(area), fTheme, colorPrefix);
    }

    @Override
    protected void paintUnArmed(Graphics2D g2d, AbstractButton b, Rectangle area) {
        paintUnArmed(g2d, b, area, "TS");
    }

    /**
     * Empty body: an unarmed button gets no background at all, so only the armed (hover) and
     * pressed states show one.
     */
    @Override
    protected void paintUnArmed(Graphics2D g2d, AbstractButton b, Rectangle area, String colorPrefix) {

    }

    @Override
    protected void paintArmed(Graphics2D g2d, AbstractButton b, Rectangle area) {
        paintArmed(g2d, b, area, "TS");
    }

    @Override
    protected void paintArmed(Graphics2D g2d, AbstractButton b, Rectangle area, String colorPrefix) {
        LAFUtil.drawButtonArmedRect(g2d, area, fTheme, colorPrefix);
    }


    @Override
    protected void paintContent(Graphics2D g2d, AbstractButton button, Rectangle contentArea) {
        // Plain buttons paint no drop arrow; the overload with showArrow true adds it.
        paintContent(g2d, button, contentArea, false);
    }


    /**
     * Resolves the flags in the same order as getPreferredSize, so painted and measured layouts
     * agree, and a change to one must be mirrored in the other. Order matters: the label is forced
     * visible only for buttons that are vertical or iconless before the big-icon check. So a
     * horizontal AUTO button with NO_LABEL and a big icon becomes vertical with its label still
     * hidden.
     */
    protected void paintContent(Graphics2D g2d, AbstractButton button, Rectangle contentArea, boolean showArrow) {

        String text = button.getText();
        LayoutMode layoutMode = LAFUtil.getLayoutMode(button);

        boolean textHidden = layoutMode.hasProperty(LayoutMode.Property.NO_LABEL);
        boolean vertical = layoutMode.hasProperty(LayoutMode.Property.VERTICAL);

        ButtonOrientation buttonOrientation = getButtonOrientation(button);
        if (buttonOrientation != ButtonOrientation.AUTO) {
            vertical = buttonOrientation == ButtonOrientation.VERTICAL;
        }

        // The icon is picked for the orientation known at this point, so a button promoted to
        // vertical by a big icon keeps the icon chosen for horizontal.
        final Icon icon = getIcon(button, vertical);
        if (vertical || icon == null) { //vertical or no icon, text must remain visible
            textHidden = false;
        }


        // Besides promoting to vertical, this flag tells drawLines to reserve one text row instead
        // of two and to put the arrow beside a single line.
        final boolean prooneOfIcon = icon != null && icon.getIconHeight() > BIG_ICON_HEIGHT;

        if (!vertical && prooneOfIcon && (buttonOrientation == ButtonOrientation.AUTO)) {
            // By default, the button with a big icon will be rendered as vertical button.
            vertical = true;
        }

        // Checked last so it overrides the forced-visible rule above: null or empty text never
        // takes a font, gap or line.
        if (StringUtils.isEmpty(text)) {
            textHidden = true;
        }

        // The font and color are set only when text will be drawn; a disabled button uses the
        // theme's disabled text color instead of its foreground.
        if (!textHidden) {
            g2d.setFont(button.getFont());
            g2d.setColor(button.isEnabled() ? button.getForeground() : fTheme.getButtonDisabledTextColor());
        }

        if (vertical) {


            FontMetrics textFontMetrics = g2d.getFontMetrics();

            // In vertical layout the label may span several lines split on newline; hidden text
            // gives no lines, so drawLines then paints nothing, not even an arrow.
            List<String> lines = textHidden ? Collections.<String>emptyList() : StringUtils.split(text, "\n");

            if (icon != null) {

                // The icon is centered horizontally, TOP_GAP_V below the top, while drawLines
                // anchors the text to the bottom independently of the icon.
                drawIconWithShadow(g2d, button, icon,
                        contentArea.x + (contentArea.width - icon.getIconWidth()) / 2,
                        contentArea.y + TOP_GAP_V);

                drawLines(g2d, contentArea,
                        textFontMetrics,
                        lines,
                        showArrow, prooneOfIcon);

            } else {

                drawLines(g2d, contentArea,
                        textFontMetrics,
                        lines,
                        showArrow, prooneOfIcon);
            }

        } else {

            // xCoord is an offset from contentArea.x that grows past each painted piece, so the
            // text and arrow follow whatever came before them.
            int xCoord = LEFT_GAP_H;

            if (icon != null) {
                // A missing "iconShadowProperty" or Boolean true draws the shadowed icon; Boolean
                // false paints the bare icon.
                Object prop = button.getClientProperty("iconShadowProperty");
                if (prop == null || (Boolean) prop) {
                    drawIconWithShadow(g2d, button, icon,
                            contentArea.x + xCoord,
                            contentArea.y + (contentArea.height - icon.getIconHeight()) / 2);
                } else {
                    icon.paintIcon(button, g2d,
                            contentArea.x + xCoord,
                            contentArea.y + (contentArea.height - icon.getIconHeight()) / 2);
                }
                // The icon-to-text gap is added only when a label follows, so an icon-only button
                // puts the arrow right after the icon.
                xCoord += icon.getIconWidth() + (textHidden ? 0 : ICON_TEXT_GAP_H);
            }

            int textWidth = 0;

            if (!textHidden && text != null) {
                FontMetrics textFontMetrics = g2d.getFontMetrics();
                textWidth = textFontMetrics.stringWidth(text);
                // Without an icon the text and any arrow are centered as one block, e.g. width
                // 100, text 40, no arrow gives xCoord (100 - 40) / 2 = 30.
                if (icon == null) {
                    xCoord = (contentArea.width - textWidth -
                            (showArrow ? (TRIANGLE_TEXT_GAP_H + TRIANGLE_WIDTH) : 0)) / 2;
                }
                // The baseline centers the font height in the area, e.g. height 24, font height
                // 16, ascent 12 gives y + 4 + 12 = y + 16.
                LAFUtil.drawString(g2d, text,
                        contentArea.x + xCoord,
                        contentArea.y + (contentArea.height - textFontMetrics.getHeight()) / 2 + textFontMetrics.getAscent());
            }

            if (showArrow) {
                // textWidth stays 0 when the label is hidden, so the arrow sits
                // TRIANGLE_ICON_GAP_H after the icon, or at xCoord with no gap when neither icon
                // nor text precedes it.
                final int arrowGap = textHidden ? (icon == null ? 0 : TRIANGLE_ICON_GAP_H) : TRIANGLE_TEXT_GAP_H;
                // The triangle color follows the foreground: dark foreground gives a dark
                // triangle, otherwise a white one.
                if (ColorUtils.isDark(button.getForeground())) {
                    LAFUtil.paintDarkTriangle(g2d,
                            contentArea.x + xCoord + textWidth + arrowGap,
                            contentArea.y + (contentArea.height - TRIANGLE_HEIGHT) / 2);
                } else {
                    LAFUtil.paintWhiteTriangle(g2d,
                            contentArea.x + xCoord + textWidth + arrowGap,
                            contentArea.y + (contentArea.height - TRIANGLE_HEIGHT) / 2);
                }

            }
        }
    }


    /**
     * Starts BOTTOM_GAP_V above the bottom, backed up by two line heights (one with a big icon),
     * then paints each line centered and steps down one line height each time. Extra lines beyond
     * the reserved rows extend downward past that start.
     */
    protected static void drawLines(Graphics2D g2d,
                                    Rectangle contentArea,
                                    FontMetrics textFontMetrics,
                                    List<String> lines,
                                    boolean showArrow, boolean prooneOfIcon) {


        int yCoord = contentArea.y +
                contentArea.height -
                BOTTOM_GAP_V -
                textFontMetrics.getHeight() * (prooneOfIcon ? 1 : 2);

        int linesCount = lines.size();
        for (int i = 0; i < linesCount; i++) {
            String line = lines.get(i);
            int width = textFontMetrics.stringWidth(line);
            // With several lines the arrow goes beside the last one; with a single line it goes
            // beside it only for a big icon, and otherwise gets its own row below.
            boolean drawArrow =
                    showArrow && ((linesCount > 1 && i == linesCount - 1) || (linesCount == 1 && prooneOfIcon));

            // The line and its arrow are centered together, so a line carrying the arrow shifts
            // left by half the arrow's width plus gap.
            int xCoord = contentArea.x +
                    (contentArea.width - (width + (drawArrow ? (TRIANGLE_TEXT_GAP_H + TRIANGLE_WIDTH) : 0))) / 2;
            LAFUtil.drawString(g2d, line, xCoord, yCoord + textFontMetrics.getAscent());
            if (drawArrow) {
                // Vertical arrows are always painted dark, whatever the foreground color.
                LAFUtil.paintDarkTriangle(g2d, xCoord + width + TRIANGLE_TEXT_GAP_H, yCoord +
                        (textFontMetrics.getHeight() - TRIANGLE_HEIGHT) / 2);
            }
            yCoord += textFontMetrics.getHeight();
        }
        // After one line yCoord already points at the second reserved row, so the arrow is
        // centered in that row beneath the text.
        if (linesCount == 1 && showArrow && !prooneOfIcon) {
            LAFUtil.paintDarkTriangle(g2d, contentArea.x + (contentArea.width - TRIANGLE_WIDTH) / 2,
                    yCoord + (textFontMetrics.getHeight() - TRIANGLE_HEIGHT) / 2);
        }
    }


    @Override
    public int getPreferredWidth(TSComponent component, LayoutMode mode) {
        // Preferred width is always measured without a drop arrow.
        return getPreferredSize((AbstractButton) component, mode, false).width;
    }


    /**
     * Repeats paintContent's flag resolution, but measures text with FontUtils metrics for the
     * button font, since no Graphics is available here.
     */
    public Dimension getPreferredSize(AbstractButton button, LayoutMode layoutMode, boolean showArrow) {

        String text = button.getText();

        boolean textHidden = layoutMode.hasProperty(LayoutMode.Property.NO_LABEL);
        boolean vertical = layoutMode.hasProperty(LayoutMode.Property.VERTICAL);

        ButtonOrientation buttonOrientation = getButtonOrientation(button);
        if (buttonOrientation != ButtonOrientation.AUTO) {
            vertical = buttonOrientation == ButtonOrientation.VERTICAL;
        }


        final Icon icon = getIcon(button, vertical);
        if (vertical || icon == null) { //vertical or no icon, text must remain visible
            textHidden = false;
        }
        final boolean prooneOfIcon = icon != null && icon.getIconHeight() > BIG_ICON_HEIGHT;

        if (!vertical && prooneOfIcon && (buttonOrientation == ButtonOrientation.AUTO)) {
            // By default, the button with a big icon will be rendered as vertical button.
            vertical = true;
        }

        if (StringUtils.isEmpty(text)) {
            textHidden = true;
        }


        int width = 0;
        int height = 0;

        if (vertical) {
            int maxLineWidth = 0;

            int iconWidth = 0;
            if (icon != null) {
                // The icon needs its width plus ICON_SIDE_GAP_V on each side.
                iconWidth = ICON_SIDE_GAP_V * 2 + icon.getIconWidth();
            }

            FontMetrics textFontMetrics = FontUtils.getFontMetrics(button.getFont());

            List<String> lines = textHidden ? Collections.<String>emptyList() : StringUtils.split(text, "\n");

            final int linesCount = lines.size();
            for (int i = 0; i < linesCount; i++) {
                boolean drawArrow =
                        showArrow && ((linesCount > 1 && i == linesCount - 1) || (linesCount == 1 && prooneOfIcon));
                int lineWidth = textFontMetrics.stringWidth(lines.get(i)) +
                        (drawArrow ? (TRIANGLE_WIDTH + TRIANGLE_TEXT_GAP_H) : 0);
                maxLineWidth = Math.max(maxLineWidth, lineWidth);
            }

            // The width is whichever is wider: the padded widest text line (arrow included) or the
            // padded icon.
            width = Math.max(TEXT_SIDE_GAP_V * 2 + maxLineWidth, iconWidth);

            // Vertical height ignores the content: it is the standard control content height,
            // capped at ResolutionUtils.scaleSize(72).
            height = ToolstripSize.CONTROL_CONTENT_HEIGHT.get();
            int max_height_vertical_gallery = ResolutionUtils.scaleSize(72);
            if (height > max_height_vertical_gallery) {
                height = max_height_vertical_gallery;
            }

        } else {
            height += VERTICAL_GAP_H * 2;
            width += (LEFT_GAP_H + RIGHT_GAP_H);

            // With no icon, 16 acts as the minimum content height before the text height is
            // considered.
            int contentHeight = icon != null ? icon.getIconHeight() : 16;

            // The icon width plus a text gap only when a label follows, matching the xCoord steps
            // in paintContent.
            width += icon != null ? icon.getIconWidth() + (textHidden ? 0 : ICON_TEXT_GAP_H) : 0;

            if (!textHidden) {
                FontMetrics textFontMetrics = FontUtils.getFontMetrics(button.getFont());
                width += textFontMetrics.stringWidth(text);

                contentHeight = Math.max(contentHeight, textFontMetrics.getHeight());
            }


            // The arrow adds its own width, plus TRIANGLE_TEXT_GAP_H whenever an icon or text
            // precedes it.
            if (showArrow) {
                width += TRIANGLE_WIDTH;
                if (icon != null || !textHidden) {
                    width += TRIANGLE_TEXT_GAP_H;
                }
            }

            // Height is the two vertical gaps plus the taller of the icon (or 16) and the font
            // height.
            height += contentHeight;
        }

        return new Dimension(width, height);
    }

    protected Dimension getPreferredSize(JComponent component, boolean showArrow) {
        return getPreferredSize((AbstractButton) component, LAFUtil.getLayoutMode(component), showArrow);
    }

    @Override
    public Dimension getPreferredSize(JComponent component) {
        return getPreferredSize(component, false);
    }


    @Override
    protected ToolstripButtonUI.ToolstripButtonListener newToolstripButtonListener(AbstractButton button) {
        // Each button gets its own listener, which holds that button's mouse-press and multi-click
        // state.
        return new RegularToolstripButtonListener(button);
    }

    /**
     * Listener that arms and presses the button on left mouse presses inside it.
     * A press that follows the previous one within the multi-click threshold is ignored,
     * and so is the release that follows it.
     */
    static class RegularToolstripButtonListener extends ToolstripButtonUI.ToolstripButtonListener implements ActionListener {

        // true if mouse press started on button;
        // false otherwise
        private boolean fMouseDownOnButton = false;

        /**
         * Event time of the last left press inside the button, compared with the next press to
         * catch multi-clicks.
         */
        private long lastPressedTimestamp;
        /**
         * Set when a press is swallowed, so the release that follows is swallowed too and neither
         * logs a click nor clears pressed.
         */
        private boolean shouldDiscardRelease;

        RegularToolstripButtonListener(AbstractButton button) {
            super(button);
            // Sets the font for the starting text; propertyChange repeats this on each text
            // change. Registering as action listener lets actionPerformed notify TSUtil.
            updateFont(button.getText());
            button.addActionListener(this);
        }

        @Override
        public void propertyChange(PropertyChangeEvent pce) {
            // Only text changes swap the font, but every property change revalidates and repaints,
            // since size and look can depend on it.
            if ("text".equals(pce.getPropertyName())) { //button text changed
                updateFont((String) pce.getNewValue());
            }
            fButton.revalidate();
            fButton.repaint();
        }

        @Override
        public void stateChanged(ChangeEvent ce) {
            // Model changes such as armed, pressed or selected can alter both painting and size,
            // so both are refreshed.
            fButton.revalidate();
            fButton.repaint();
        }

        @Override
        public void focusGained(FocusEvent e) {
            fButton.repaint();
        }

        @Override
        public void focusLost(FocusEvent e) {
            fButton.repaint();
        }

        @Override
        public void mouseClicked(MouseEvent e) {
        }

        @Override
        public void mouseDragged(MouseEvent e) {
        }

        @Override
        public void mouseMoved(MouseEvent e) {
        }

        @Override
        public void mousePressed(MouseEvent event) {
            //buttons can be armed only by pressing left mouse button inside them
            if (SwingUtilities.isLeftMouseButton(event) && fButton.contains(event.getX(), event.getY())) {
                // Use the event's timestamp to detect double-click.
                long multiClickThreshhold = fButton.getMultiClickThreshhold();

                long prev = lastPressedTimestamp; // time of last mousePressed
                lastPressedTimestamp = event.getWhen();
                // E.g. threshold 500 ms, last press at 1000, new press at 1300: 300 < 500, so this
                // press is ignored. The timestamp still advances, so a third press at 1600 is
                // ignored as well.
                if (prev != -1 && lastPressedTimestamp - prev < multiClickThreshhold) {
                    shouldDiscardRelease = true;  // discard subsequent mouseReleased
                    return;
                }
                // A disabled button still records the timestamp above but is never armed or
                // pressed.
                if (fButton.getModel().isEnabled()) {
                    fMouseDownOnButton = true;
                    mousePressedImpl(event);
                }
            }
        }

        /**
         * Arming and pressing together means a later setPressed(false) while still armed makes a
         * model such as DefaultButtonModel fire the action.
         */
        protected void mousePressedImpl(MouseEvent e) {
            ButtonModel buttonModel = fButton.getModel();
            buttonModel.setArmed(true);
            buttonModel.setPressed(true);
        }

        @Override
        public void mouseReleased(MouseEvent event) {
            // Any left release clears the press-started flag, even one whose press began outside
            // the button.
            if (SwingUtilities.isLeftMouseButton(event)) {
                if (shouldDiscardRelease) {
                    shouldDiscardRelease = false;
                    return;
                }
                fMouseDownOnButton = false;
                mouseReleasedImpl();
            }
        }

        protected void mouseReleasedImpl() {
            if (fButton.isEnabled()) {
                // Logged before pressed is cleared; for toggles the logged value is the selection
                // the toggle is about to take, otherwise null.
                UIEventLogger.logClick(fButton.getName(), fButton, "BUTTON",
                        fButton instanceof JToggleButton ? !fButton.isSelected() : null);
            }
            // Clearing pressed while still armed fires the action; after mouseExited armed is
            // already false, so releasing outside fires nothing.
            fButton.getModel().setPressed(false);
        }

        @Override
        public void mouseEntered(MouseEvent event) {
            // Hovering with the left button up arms the button, which is the hover highlight
            // painted by paintArmed.
            if ((event.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) == 0) {
                fButton.getModel().setArmed(true);
            }
            // Re-entering during a press that began on this button restores both flags, so the
            // release there still fires.
            if (fMouseDownOnButton) {
                fButton.getModel().setArmed(true);
                fButton.getModel().setPressed(true);
            }
        }

        @Override
        public void mouseExited(MouseEvent event) {
            // Leaving clears both flags, which cancels the hover highlight and any pending press.
            fButton.getModel().setArmed(false);
            fButton.getModel().setPressed(false);
        }

        @Override
        public void ancestorAdded(AncestorEvent event) {
            // When the button itself is added to or removed from the hierarchy, its hover
            // highlight is cleared.
            if (event.getSource() == fButton) {
                fButton.getModel().setArmed(false);
            }
        }

        @Override
        public void ancestorRemoved(AncestorEvent event) {
            // Removal resets armed exactly as addition does.
            ancestorAdded(event);
        }

        @Override
        public void ancestorMoved(AncestorEvent event) {
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            // Each action the button fires is reported to TSUtil.
            TSUtil.toolstripActionProcessed(fButton);
        }

        protected void updateFont(String newText) {
            // Text that LAFUtil says needs a fallback font gets the theme's fallback button font;
            // all other text gets the regular one.
            if (LAFUtil.requiresFallbackFont(newText)) {
                fButton.setFont(ToolstripTheme.getInstance().getFallbackButtonTextFont());
            } else {
                fButton.setFont(ToolstripTheme.getInstance().getButtonTextFont());
            }
        }


    }
}
