/*
 * Swing look-and-feel delegate that lays out, paints, sizes and handles input for a toolstrip
 * split button, which has a main action area and a drop-down area split by a separator and a
 * triangle. Every query (paint, hit test, preferred size, sub-rectangles) rebuilds a Layout from
 * the button, so the geometry always follows its current text, icon and orientation. The listener
 * turns mouse and key events into pressed and armed flags on the SplitButtonModel. paint reads
 * those flags to pick one background style, then draws the icon, text lines and triangle on top.
 */
package com.mathworks.toolstrip.plaf;

import com.google.common.collect.ImmutableList;
import com.mathworks.mwswing.FontUtils;
import com.mathworks.mwswing.UIEventLogger;
import com.mathworks.toolstrip.components.ButtonOrientation;
import com.mathworks.toolstrip.components.LayoutMode;
import com.mathworks.toolstrip.components.SplitButtonModel;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSComponent;
import com.mathworks.toolstrip.components.TSSplitButton;
import com.mathworks.toolstrip.components.TSUtil;
import com.mathworks.util.Pair;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.util.StringUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;
import java.beans.PropertyChangeEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.ChangeEvent;

/**
 * Declares no per-button instance fields, so one shared instance can serve every split button; all
 * geometry comes from layout(button) on each call.
 */
public class SplitButtonUI extends ToolstripButtonUI {

    private final static SplitButtonUI sSplitButtonUI = new SplitButtonUI();

    /**
     * Returns the same shared instance for any component passed in.
     */
    public static SplitButtonUI createUI(JComponent c) {
        return sSplitButtonUI;
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        // The checks below run in priority order. If the pointer is over the arrow and the model
        // is both armed and drop-down armed, the drop-down-armed branch wins because it is tested
        // before isArmed. The unarmed branch paints no background.
        Graphics2D g2 = (Graphics2D) g;
        TSSplitButton button = (TSSplitButton) c;
        SplitButtonModel model = button.getModel();

        //paint the main part
        Shape prev = g2.getClip();
        // Rendering hints are set on the caller's graphics and are not reset afterwards.
        TSUtil.setDefaultRenderingHints(g2);

        Layout layout = layout(button);
        if (model.isPressed()) {
            paintPressed(g2, layout);
        } else if (model.isDropDownPressed() || model.isSelected()) {
            paintDropDownPressed(g2, layout);
        } else if (model.isDropDownArmed()) {
            paintDropDownArmed(g2, layout);
        } else if (model.isArmed() || (button.isFocusPainted() && button.hasFocus())) {
            paintArmed(g2, layout);
        } else {
            paintUnArmed(g2, layout);
        }
        // Puts back the clip saved before background painting, so icon and text are not cut by the
        // partial regions. A null clip leaves the graphics as it is.
        if (prev != null) {
            g2.setClip(prev);
        }

        paintContent(g2, layout);
    }

    /**
     * Main part pressed. Vertical: the pressed shape is clipped to the rows above the separator.
     * Horizontal: the drop-down segment is drawn first, then the pressed shape is clipped to the
     * left of the separator. For example, with workArea x 0, width 80 and sepOrg.x 50, the right
     * segment starts at x 50 with width 30, and the clip has width 50.
     */
    protected void paintPressed(Graphics2D g2, Layout layout) {
        Rectangle workArea = layout.workArea;
        RectangularShape rect = LAFUtil.getButtonRect(workArea);
        //to avoid drawing lines twice at the point where upper part and lower part meet
        Shape prev = g2.getClip();
        if (layout.vertical) {
            g2.clip(new Rectangle(workArea.x, workArea.y, workArea.width, layout.sepOrg.y - workArea.y));
        } else {
            // Drawn before the clip below is applied, so this segment is not limited to the main
            // part.
            LAFUtil.drawbuttonHorizontalRight(g2, new Rectangle(layout.sepOrg.x, layout.sepOrg.y, workArea.width - layout.sepOrg.x, workArea.height), fTheme);
            g2.clip(new Rectangle(workArea.x, workArea.y, layout.sepOrg.x - workArea.x, workArea.height));
        }
        LAFUtil.drawRoundButtonPressedRect(g2, rect, fTheme);
        g2.setClip(prev);
    }


    /**
     * This is a normal 'pressed' button, and we make it look normal,
     * odd outliny just for the drop down side, and flat on the other
     * side.
     */

    protected void paintDropDownPressed(Graphics2D g2, Layout layout) {
        // Paints the armed drop-down frame first; its returned shape is the base for the clip,
        // arrow and halo areas built below.
        RectangularShape rect = paintDropDownPressedUpper(g2, layout);

        Rectangle workArea = layout.workArea;
        Shape previousClip = g2.getClip();

        int x = (int) rect.getX();
        int y = (int) rect.getY();
        int w = (int) rect.getWidth();
        int h = (int) rect.getHeight();

        // Vertical: the pressed styling is limited to the drop-down part under the separator, and
        // the main part stays flat.
        if (layout.vertical) {
            //these are both used for the elements that are different colours in the armed and unarmed up
            Area clip = new Area(rect);
            // The extra pixel pushes the excluded band past the separator row, so the divider
            // drawn earlier is not painted over.
            Area clip1 = new Area(
                    new Rectangle(
                            workArea.x,
                            workArea.y,
                            workArea.width,
                            layout.sepOrg.y - workArea.y + 1
                    ) //to avoid clipping across lines
            );
            clip.subtract(clip1);
            g2.clip(clip);

            // The arrow area is the frame inset by one pixel on each side, and the halo is inset
            // by two. The halo also has one more row cut away at the separator, which keeps its
            // edge inside the arrow edge.
            final RoundRectangle2D.Float path = new RoundRectangle2D.Float(x + 1, y, w - 2, h - 1, LAFUtil.CORNER_RADIUS, LAFUtil.CORNER_RADIUS);

            final Area arrows = new Area(path);
            arrows.subtract(clip1);
            final RoundRectangle2D.Float path1 = new RoundRectangle2D.Float(x + 2, y, w - 4, h - 1, LAFUtil.CORNER_RADIUS, LAFUtil.CORNER_RADIUS);
            final Area halo = new Area(path1);
            Rectangle rect1 = new Rectangle(
                    workArea.x,
                    workArea.y,
                    workArea.width,
                    layout.sepOrg.y - workArea.y + 2
            ); //avoid clipping across lines
            halo.subtract(new Area(rect1));
            LAFUtil.drawButtonPressedRect(g2, clip, arrows, halo, fTheme);
        } else {
            // Horizontal mirror of the vertical case: the x coordinate of the separator replaces
            // its y, and the insets move to the top and bottom edges.
            final int x1 = layout.sepOrg.x;

            //these are both used for the elements that are different colours in the armed and unarmed up
            Area clip = new Area(rect);
            Area clip1 = new Area(
                    new Rectangle(
                            workArea.x, //to avoid duplicating line
                            workArea.y,
                            x1 - workArea.x + 1,
                            workArea.height)
            );
            clip.subtract(clip1);
            g2.clip(clip);

            final RoundRectangle2D.Float path = new RoundRectangle2D.Float(x, y + 1, w - 1, h - 2, LAFUtil.CORNER_RADIUS, LAFUtil.CORNER_RADIUS);

            final Area arrows = new Area(path);
            arrows.subtract(clip1);
            final RoundRectangle2D.Float path1 = new RoundRectangle2D.Float(x, y + 2, w - 1, h - 4, LAFUtil.CORNER_RADIUS, LAFUtil.CORNER_RADIUS);
            final Area halo = new Area(path1);
            halo.subtract(new Area(
                    new Rectangle(
                            workArea.x, //to avoid clipping across lines
                            workArea.y,
                            x1 - workArea.x + 2, workArea.height)
            ));
            LAFUtil.drawButtonPressedRect(g2, clip, arrows, halo, fTheme);
        }

        // Restores the clip changed by g2.clip above, so later drawing in paint is not cut off.
        g2.setClip(previousClip);
    }

    /**
     * Clip for the armed drop-down. Vertical: from the separator down to the bottom of the work
     * area, e.g. workArea y 0, height 70 and sepOrg.y 45 give y 45 and height 25. Horizontal:
     * layout puts sepOrg.y at workArea.y, so the height works out to the full work-area height.
     */
    protected RectangularShape paintDropDownArmed(Graphics2D g2, Layout layout) {
        if (layout.vertical) {
            return paintArmed(g2, layout,
                    new Rectangle(
                            layout.workArea.x,
                            layout.sepOrg.y,
                            layout.workArea.width,
                            layout.workArea.y + layout.workArea.height - layout.sepOrg.y)
            );
        }
        return paintArmed(g2, layout,
                new Rectangle(layout.sepOrg.x,
                        layout.sepOrg.y,
                        layout.workArea.width,
                        layout.workArea.y + layout.workArea.height - layout.sepOrg.y)
        );
    }

    /**
     * Chooses the vertical or horizontal armed-drop-down painter and returns its frame shape to
     * paintDropDownPressed.
     */
    protected RectangularShape paintDropDownPressedUpper(Graphics2D g2, Layout layout) {
        if (layout.vertical) {
            return paintArmedDropDown(g2, layout,
                    new Rectangle(layout.workArea.x, layout.sepOrg.y,
                            layout.workArea.width, layout.workArea.y + layout.workArea.height - layout.sepOrg.y));
        } else {
            return paintArmedHorizontalDropDown(g2, layout,
                    new Rectangle(
                            layout.workArea.x,
                            layout.sepOrg.y,
                            layout.workArea.x + layout.sepOrg.x,
                            layout.workArea.height));
        }
    }

    /**
     * Fills the armed drop-down frame only inside the clip, then strokes the returned outline with
     * the full clip. Two vertical divider lines follow at sepOrg.x and sepOrg.x + 1, each one
     * pixel short of the top and bottom edges.
     */
    protected RectangularShape paintArmedHorizontalDropDown(Graphics2D g2, Layout layout, Rectangle clip) {
        //need to draw the button armed rect within the clip region:
        Shape prev = g2.getClip();
        g2.clip(clip);
        RectangularShape rect = paintArmedDropDownHorizontal(g2, layout);
        g2.setClip(prev);
        g2.draw(rect);

        //draw the divider line
        LAFUtil.composeWithAlpha(Color.white, 69);
        // Both divider lines use the colour the graphics already holds; prevColor is only put back
        // before the second one.
        Color prevColor = g2.getColor();

        Rectangle workArea = layout.workArea;
        int x = layout.sepOrg.x;

        g2.drawLine(x, workArea.y + 1, x, workArea.y + workArea.height - 2);

        g2.setColor(prevColor);
        g2.drawLine(x + 1, workArea.y + 1, x + 1, workArea.y + workArea.height - 2);
        return rect;
    }

    /**
     * Paints the armed drop-down part within the given clip region,
     * followed by the divider line.
     */

    protected RectangularShape paintArmedDropDown(Graphics2D g2, Layout layout, Rectangle clip) {
        //need to draw the button armed rect within the clip region:
        Shape prev = g2.getClip();
        // The two-argument private overload chosen here draws the armed drop-down frame over the
        // whole work area; the clip limits what shows.
        g2.clip(clip);
        RectangularShape rect = paintArmedDropDown(g2, layout);
        g2.setClip(prev);
        // The outline is stroked after the clip is restored, so the full border stays visible
        // around both parts.
        g2.draw(rect);

        //draw the divider line

        Color white = LAFUtil.composeWithAlpha(Color.white, 69);
        Color prevColor = g2.getColor();

        Rectangle workArea = layout.workArea;
        // Vertical: a divider row at sepOrg.y in the current colour, with a translucent white row
        // one pixel below it for a two-tone edge.
        if (layout.vertical) {
            int y = layout.sepOrg.y;
            g2.drawLine(workArea.x + 1, y, workArea.x + workArea.width - 2, y);

            g2.setColor(white);
            g2.drawLine(workArea.x + 1, y + 1, workArea.x + workArea.width - 2, y + 1);
        } else {
            int x = layout.sepOrg.x;
            g2.drawLine(x, workArea.y + 1, x, workArea.y + workArea.height - 2);

            g2.setColor(prevColor);
            g2.drawLine(x + 1, workArea.y + 1, x + 1, workArea.y + workArea.height - 2);
        }
        return rect;
    }

    /**
     * Draws nothing, so an idle, unfocused button shows only what paintContent draws.
     */
    protected void paintUnArmed(Graphics2D g2, Layout layout) {
    }

    /**
     * Paint the button looking like it is 'armed', e.g.
     * armed = model is armed. It's not pressed.
     *
     */

    protected RectangularShape paintArmed(Graphics2D g2, Layout layout) {
        // Armed main part. The clip covers the rows above the separator when vertical, and starts
        // at the left of the work area when horizontal.
        Rectangle workArea = layout.workArea;
        if (layout.vertical) {
            return paintArmed(g2, layout, new Rectangle(workArea.x, workArea.y, workArea.width, layout.sepOrg.y - workArea.y));
        }
        return paintArmed(g2, layout, new Rectangle(workArea.x, workArea.y, workArea.x + layout.sepOrg.x, workArea.height));


    }

    /**
     * Shared by the main-armed and drop-down-armed states. The armed frame is painted over the
     * whole work area inside the clip, then outlined unclipped. Dividers and a white highlight
     * follow: vertical adds a highlight along the top inner row; horizontal adds two translucent
     * dark lines at the separator and a highlight from the left inner edge to just before it.
     */
    protected RectangularShape paintArmed(Graphics2D g2, Layout layout, Rectangle clip) {
        //need to draw the button armed rect within the clip region:
        Shape prev = g2.getClip();
        g2.clip(clip);
        RectangularShape rect = paintArmedRect(g2, layout);
        g2.setClip(prev);
        g2.draw(rect);

        //draw the divider line

        final Color white = LAFUtil.composeWithAlpha(Color.white, 69);
        // Translucent black used for both horizontal divider lines.
        final Color blackDivider = LAFUtil.composeWithAlpha(new Color(0, 0, 0), 32);
        Rectangle workArea = layout.workArea;

        if (layout.vertical) {
            int y = layout.sepOrg.y;
            g2.drawLine(workArea.x + 1, y, workArea.x + workArea.width - 2, y);

            g2.setColor(white);
            g2.drawLine(workArea.x + 1, y + 1, workArea.x + workArea.width - 2, y + 1);

            g2.drawLine(workArea.x + 1, workArea.y + 1, workArea.x + workArea.width - 2, workArea.y + 1);
        } else {
            int x = layout.sepOrg.x;

            g2.setColor(blackDivider);
            g2.drawLine(x, workArea.y + 1, x, workArea.y + workArea.height - 2);

            g2.setColor(blackDivider);
            g2.drawLine(x + 1, workArea.y + 1, x + 1, workArea.y + workArea.height - 2);

            g2.setColor(white);
            g2.drawLine(workArea.x + 1, workArea.y + 1, layout.sepOrg.x - 1, workArea.y + 1);
        }
        return rect;
    }

    /**
     * Specializes to paint only the rectangle around the entire button.
     */

    private RectangularShape paintArmedRect(Graphics2D g2, Layout layout) {
        // Frame for the whole work area; callers clip it to the part they are showing.
        return LAFUtil.drawButtonArmedRect(g2, layout.workArea, fTheme);
    }

    /**
     * Draw the armed drop-down rectangle.
     */

    private RectangularShape paintArmedDropDown(
            Graphics2D g2,
            Layout layout) {
        return LAFUtil.drawbuttonArmedDropDownRect(g2, layout.workArea, fTheme);
    }

    private RectangularShape paintArmedDropDownHorizontal(
            Graphics2D g2,
            Layout layout) {
        return LAFUtil.drawbuttonArmedDropDownRectHorizontalLeft(g2, layout.workArea, fTheme);
    }

    /**
     * Per-call geometry for one button. The constructor settles text, icon, orientation and the
     * label and big-icon flags. layout() then fills the origins, the text lines and the separator
     * and triangle points that painting and hit testing use.
     */
    private static class Layout {
        TSButton button;
        String text;
        Icon icon;
        /**
         * Absolute origins in component coordinates. sepOrg marks where the drop-down part begins:
         * its y when vertical, its x when horizontal.
         */
        Point iconOrg, sepOrg, triOrg; // icon, separator and triangle origins
        Rectangle workArea;

        //list of text lines (only one line for horizontal mode)
        //text line baseline origins (ditto)
        List<String> strings;
        /**
         * One baseline point per entry of strings, matched by index in paintContent.
         */
        Point[] textOrgs;

        boolean no_labels;
        boolean vertical; //drawn vertically
        boolean bigIcon;

        /**
         * Flag order matters: the mode supplies the defaults, an explicit orientation overrides
         * them, then the text and icon adjust the label flag.
         */
        private Layout(TSButton button) {
            this.button = button;
            this.text = button.getText();
            // A null text becomes empty, so the length and split calls below need no null checks.
            if (this.text == null) {
                this.text = "";
            }
            this.workArea = LAFUtil.getWorkArea(button);

            LayoutMode mode = LAFUtil.getLayoutMode((JComponent) button);
            this.no_labels = mode.hasProperty(LayoutMode.Property.NO_LABEL);
            this.vertical = mode.hasProperty(LayoutMode.Property.VERTICAL);

            ButtonOrientation textOrientation = button.getOrientation();
            // VERTICAL or HORIZONTAL on the button overrides the layout mode; only AUTO keeps the
            // mode's choice.
            if (textOrientation != ButtonOrientation.AUTO) {
                this.vertical = (textOrientation == ButtonOrientation.VERTICAL);
            }

            icon = getIcon(button, vertical);

            // Empty text hides labels. The next check overrides this for vertical or iconless
            // buttons, so an iconless button with empty text ends with labels on.
            if (StringUtils.isEmpty(text)) {
                this.no_labels = true;  // turn off label forcefully
            }
            if (this.vertical || icon == null) {
                this.no_labels = false;
            }

            //calculate bigIcon for vertical layout.
            this.bigIcon = false;
            // An icon taller than BIG_ICON_HEIGHT marks the button as big-icon; a null icon never
            // does.
            if (icon != null && icon.getIconHeight() > BIG_ICON_HEIGHT) {
                bigIcon = true;
            }
            // automatically go to vertical mode if its a big icon and no vertical or horizontal orientation is set
            if (!vertical && bigIcon && textOrientation == ButtonOrientation.AUTO) {
                // This runs after the icon was chosen and after the label flag was set, so both
                // keep the values worked out for horizontal.
                this.vertical = true;
            }
        }
    }

    private static Layout layout(TSButton button) {
        // The constructor sets the flags; this method adds coordinates, so callers should use it
        // rather than new Layout when they need origins.
        Layout layout = new Layout(button);
        Rectangle workArea = layout.workArea;

        if (layout.vertical) {
            FontMetrics fm = FontUtils.getFontMetrics(button.getFont());

            // An empty text splits to no lines, so a single empty line is used instead; textOrgs
            // then has at least one entry and a triangle position.
            List<String> lines = StringUtils.split(layout.text, "\n");
            if (lines.isEmpty()) {
                lines = Collections.singletonList("");
            }
            layout.strings = lines;

            if (layout.icon != null) {
                // The icon is centred across the work area, TOP_GAP_V below its top edge.
                int iconX = workArea.x + (workArea.width - layout.icon.getIconWidth()) / 2;
                int iconY = workArea.y + TOP_GAP_V;
                layout.iconOrg = new Point(iconX, iconY);
            }
            layoutLines(workArea, fm, lines, layout);
        } else {
            // x is an offset from workArea.x that moves rightwards across icon, text, separator
            // and triangle.
            int n, x = LEFT_GAP_H;

            if (layout.icon != null) {
                layout.iconOrg = new Point(
                        workArea.x + x,
                        workArea.y + (workArea.height - layout.icon.getIconHeight()) / 2);
                // The icon-text gap is left out when labels are hidden, so the separator sits
                // right after the icon.
                x += layout.icon.getIconWidth() + (layout.no_labels ? 0 : ICON_TEXT_GAP_H);
            }

            FontMetrics fm = FontUtils.getFontMetrics(button.getFont());
            n = (layout.no_labels) ? 0 : fm.stringWidth(layout.text);
            // Without an icon, the text, separator and triangle are centred as one group. For
            // example, with width 100, text 40 and those gaps and widths summing to 20, x = (100 -
            // 40 - 20) / 2 = 20.
            if (layout.icon == null) { //center-aligned text
                x = (workArea.width - n - TRIANGLE_TEXT_GAP_H - TRIANGLE_WIDTH -
                        SEPARATOR_WIDTH_H - LEFT_TRIANGLE_GAP_H - RIGHT_TRIANGLE_GAP_H) / 2;
            }

            // The text box of the font's height is centred vertically; adding the ascent turns its
            // top into a baseline.
            Point textOrg = new Point(
                    workArea.x + x,
                    workArea.y + (workArea.height - fm.getHeight()) / 2 + fm.getAscent());

            // The separator begins TRIANGLE_TEXT_GAP_H after the end of the text (or after the
            // icon when labels are hidden) and starts at the top of the work area.
            layout.sepOrg = new Point(workArea.x + x + n + TRIANGLE_TEXT_GAP_H, workArea.y);

            x = layout.sepOrg.x + SEPARATOR_WIDTH_H + LEFT_TRIANGLE_GAP_H;
            // The triangle sits past the separator width and left gap, centred vertically.
            layout.triOrg = new Point(x, workArea.y + (workArea.height - TRIANGLE_HEIGHT) / 2);
            layout.textOrgs = new Point[]{textOrg};
            layout.strings = ImmutableList.of(layout.text);
        }
        return layout;
    }

    private static void layoutLines(Rectangle workArea, FontMetrics fm, List<String> lines, Layout layout) {
        // The text block hangs from the bottom edge. It reserves one line height for a big icon
        // and two otherwise, the second for a triangle row under a single line. With workArea y 0,
        // height 70 and font height 15, y = 70 - BOTTOM_GAP_V - 30.
        int y = workArea.y + workArea.height - BOTTOM_GAP_V - fm.getHeight() * (layout.bigIcon ? 1 : 2);
        // The separator sits TEXT_SEP_GAP_V above the first text line, which makes every line part
        // of the drop-down area.
        layout.sepOrg = new Point(workArea.x, y - TEXT_SEP_GAP_V);
        int n = lines.size();
        layout.textOrgs = new Point[lines.size()];
        for (int i = 0; i < n; ++i) {
            int stringW = fm.stringWidth(lines.get(i));
            // The triangle goes after the last of several lines, or after the only line on a
            // big-icon button. For "Save\nAs", it follows "As".
            boolean hasTri = (n > 1 && i == n - 1) || (n == 1 && layout.bigIcon);
            // Each line is centred together with any triangle after it, so a line carrying a
            // triangle shifts left.
            int textX = workArea.x + (workArea.width - (stringW + (hasTri ? TRIANGLE_TEXT_GAP_H + TRIANGLE_WIDTH : 0))) / 2;
            layout.textOrgs[i] = new Point(textX, y + fm.getAscent());

            if (hasTri) {
                layout.triOrg = new Point(textX + stringW + TRIANGLE_TEXT_GAP_H,
                        y + (fm.getHeight() - TRIANGLE_HEIGHT) / 2);
            }
            y += fm.getHeight();
        }
        // A single line on a small-icon button puts the triangle on its own centred row. The loop
        // has already moved y down one line, so this uses the second reserved row.
        if (n == 1 && !layout.bigIcon) {
            layout.triOrg = new Point(workArea.x + (workArea.width - TRIANGLE_WIDTH) / 2,
                    y + (fm.getHeight() - TRIANGLE_HEIGHT) / 2);
        }
    }

    protected void paintContent(Graphics2D g2, Layout layout) {
        Icon icon = layout.icon;
        TSButton button = layout.button;

        if (icon != null) {
            // drawIconWithShadow is inherited; iconOrg is set whenever icon is non-null.
            drawIconWithShadow(g2, button, icon, layout.iconOrg.x, layout.iconOrg.y);
        }

        if (!layout.no_labels) {
            g2.setFont(button.getFont());
            // Disabled buttons use the theme's disabled text colour instead of the foreground.
            g2.setColor(button.isEnabled() ? button.getForeground() : fTheme.getButtonDisabledTextColor());

            for (int i = 0; i < layout.textOrgs.length; ++i) {
                Point o = layout.textOrgs[i];
                LAFUtil.drawString(g2, layout.strings.get(i), o.x, o.y);
            }
        }

        // triOrg is set on every path through layout, including an empty text, which becomes one
        // line, so the triangle is drawn in every state.
        LAFUtil.paintDarkTriangle(g2, layout.triOrg.x, layout.triOrg.y);
    }

    @Override
    public int getPreferredWidth(TSComponent component, LayoutMode mode) {
        TSSplitButton button = (TSSplitButton) component;
        Dimension d = getPreferredSize(button, mode);
        return d.width;
    }

    /**
     * Only the Layout flags are used here, not its origins. The vertical width rules mirror
     * layoutLines, so the measured and painted text agree.
     */
    public Dimension getPreferredSize(TSSplitButton button, LayoutMode mode) {
        Layout lay = new Layout(button);
        boolean no_labels = lay.no_labels;
        boolean vertical = lay.vertical;
        Icon icon = lay.icon;
        String str = button.getText();
        if (str == null) str = "";

        //icon or text
        int w = 0, h = 0;
        if (vertical) {
            // Icon width plus ICON_SIDE_GAP_V on each side; 0 when there is no icon, so the text
            // alone sets the width.
            int icon_w = (icon != null) ? (ICON_SIDE_GAP_V * 2 + icon.getIconWidth()) : 0;
            FontMetrics fm = FontUtils.getFontMetrics(button.getFont());

            int maxTextW = 0;
            // Empty text gives no lines here, the loop is skipped and maxTextW stays 0.
            List<String> lines = StringUtils.split(str, "\n");
            int n = lines.size();
            for (int i = 0; i < n; ++i) {
                int stringW = fm.stringWidth(lines.get(i));
                // Same rule as hasTri in layoutLines: the triangle width counts on the line that
                // carries it.
                if ((n > 1 && i == n - 1) || (n == 1 && lay.bigIcon)) {
                    stringW += (TRIANGLE_WIDTH + TRIANGLE_TEXT_GAP_H);
                }
                maxTextW = Math.max(maxTextW, stringW);
            }

            w = Math.max(TEXT_SIDE_GAP_V * 2 + maxTextW, icon_w);
            // Vertical height is the standard control content height, capped at 72 scaled for
            // screen resolution.
            h = ToolstripSize.CONTROL_CONTENT_HEIGHT.get();
            int maxLimit = ResolutionUtils.scaleSize(72);
            if (h > maxLimit)
                h = maxLimit;
        } else {
            w += (LEFT_GAP_H + RIGHT_GAP_H);
            h += (VERTICAL_GAP_H * 2);
            // Without an icon, a height of 16 is kept so iconless and icon buttons match. Labels
            // can raise it to the font height, e.g. a font height of 15 keeps 16.
            int icon_h = (icon != null) ? icon.getIconHeight() : 16;
            int icon_w = (icon != null) ? (icon.getIconWidth() + ((no_labels) ? 0 : ICON_TEXT_GAP_H)) : 0;
            int text_w = 0;

            if (!no_labels) {
                FontMetrics fm = FontUtils.getFontMetrics(button.getFont());
                text_w = fm.stringWidth(str);
                icon_h = Math.max(icon_h, fm.getHeight());
            }
            // Sums the same pieces that layout places from left to right, plus RIGHT_GAP_H after
            // the triangle.
            w += (icon_w + text_w + TRIANGLE_WIDTH + TRIANGLE_TEXT_GAP_H +
                    SEPARATOR_WIDTH_H + LEFT_TRIANGLE_GAP_H + RIGHT_TRIANGLE_GAP_H);
            h += icon_h;

        }
        return new Dimension(w, h);
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        // The layout mode comes from the component itself.
        return getPreferredSize((TSSplitButton) c, LAFUtil.getLayoutMode(c));
    }

    @Override
    protected ToolstripButtonListener newToolstripButtonListener(AbstractButton button) {
        // Installs the split-aware listener instead of the default button listener.
        return new MyToolstripButtonListener(button);
    }

    /**
     * Inner class so it can call isInsideDropDown on this UI. The constructor registers it as an
     * action listener on the button, so actionPerformed runs for that button's actions.
     */
    class MyToolstripButtonListener extends ToolstripButtonListener implements ActionListener {

        /**
         * Set on a main-area press and cleared on release; mouseEntered uses it to restore the
         * pressed look when the pointer comes back during a drag.
         */
        private boolean fMousedDownOnMain; //indicates the original down click was on main button
        /**
         * Time of the previous left press inside the button, from getWhen. It starts at 0, so the
         * first press is always past the threshold.
         */
        private long lastPressedTimestamp;
        /**
         * Set when a press comes too soon after the previous one; the next left release is then
         * ignored.
         */
        private boolean shouldDiscardRelease;

        MyToolstripButtonListener(AbstractButton button) {
            super(button);
            button.addActionListener(this);
        }

        public void propertyChange(PropertyChangeEvent e) {
            // Property and state changes can alter text, icon or orientation, so size is
            // recomputed before repainting.
            fButton.revalidate();
            fButton.repaint();
        }

        public void stateChanged(ChangeEvent e) {
            fButton.revalidate();
            fButton.repaint();
        }

        public void focusGained(FocusEvent e) {
            // paint shows the armed style while the button is focused and focus painting is on, so
            // focus changes need a repaint.
            fButton.repaint();
        }

        public void focusLost(FocusEvent e) {
            fButton.repaint();
        }

        public void mouseClicked(MouseEvent e) {
        }

        public void mouseDragged(MouseEvent e) {
        }

        /**
         * Keeps drop-down arming in step as the pointer crosses the separator, so the hover style
         * follows it.
         */
        public void mouseMoved(MouseEvent e) {
            SplitButtonModel model = (SplitButtonModel) fButton.getModel();
            model.setDropDownArmed(isInsideDropDown((TSSplitButton) fButton, e));
        }

        public void mousePressed(MouseEvent e) {
            if (SwingUtilities.isLeftMouseButton(e)) {
                final TSSplitButton sbutton = (TSSplitButton) fButton;
                if (sbutton.contains(e.getX(), e.getY())) {
                    // Presses closer together than the multi-click threshold are absorbed. With a
                    // 300 ms threshold, presses at 1000 and 1200 discard the second. The timestamp
                    // still moves to 1200, so a third press at 1400 is absorbed too.
                    final long thresh = sbutton.getMultiClickThreshhold();
                    final long lst = lastPressedTimestamp;
                    lastPressedTimestamp = e.getWhen();
                    if (lst != -1 && (lastPressedTimestamp - lst) < thresh) {
                        shouldDiscardRelease = true;
                    } else {
                        SplitButtonModel model = sbutton.getModel();
                        // A disabled model sets no flags, but the timestamp above has already been
                        // updated.
                        if (!model.isEnabled()) return;
                        final boolean insideDropDown = isInsideDropDown(sbutton, e);
                        fMousedDownOnMain = !insideDropDown;
                        model.setArmed(true);
                        model.setDropDownArmed(insideDropDown);
                        // Exactly one pressed flag is set: drop-down pressed for a hit at or
                        // beyond the separator, main pressed otherwise.
                        if (model.isDropDownArmed()) {
                            model.setDropDownPressed(true);
                        } else {
                            model.setPressed(true);
                        }
                    }
                }
            }
        }

        public void mouseReleased(MouseEvent e) {
            if (SwingUtilities.isLeftMouseButton(e)) {
                // The skipped release leaves the model flags untouched and clears the flag, so
                // only one release is absorbed.
                if (shouldDiscardRelease) {
                    shouldDiscardRelease = false;
                } else {
                    SplitButtonModel model = ((TSSplitButton) fButton).getModel();
                    // A drop-down click is logged with the DROP_DOWN tag even when disabled; a
                    // main click is logged only when the button is enabled.
                    if (model.isDropDownPressed()) {
                        UIEventLogger.logClick(fButton.getName(), fButton, "DROP_DOWN");
                    } else if (fButton.isEnabled()) {
                        UIEventLogger.logClick(fButton.getName(), fButton);
                    }
                    fMousedDownOnMain = false;
                    model.setPressed(false);
                    model.setDropDownPressed(false);
                }
            }
        }

        public void itemStateChanged(ItemEvent e) {
            handleSelectionChange(e);
        }

        public void mouseEntered(MouseEvent e) {
            SplitButtonModel model = ((TSSplitButton) fButton).getModel();
            // Arms only when the left button is up. With it held, arming comes back only if the
            // press began here, through the flags below.
            if ((e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) == 0) {
                model.setArmed(true);
                model.setDropDownArmed(isInsideDropDown((TSSplitButton) fButton, e));
            }
            if (fMousedDownOnMain) {
                model.setPressed(true);
            }

            if (model.isPressed()) {
                model.setArmed(true);
            }
            if (model.isDropDownPressed()) {
                model.setDropDownArmed(true);
            }
        }

        public void mouseExited(MouseEvent e) {
            // Clears arming and the main pressed flag; a drop-down pressed flag stays set until
            // release.
            unArmModel();
            fButton.getModel().setPressed(false);
        }

        private void unArmModel() {
            final SplitButtonModel model = ((TSSplitButton)fButton).getModel();
            model.setArmed(false);
            model.setDropDownArmed(false);
        }

        /**
         * Any ancestor change clears arming, so hover state does not outlive a move or hide.
         */
        public void ancestorAdded(AncestorEvent event) {
            unArmModel();
        }

        public void ancestorRemoved(AncestorEvent event) {
            unArmModel();
        }

        public void ancestorMoved(AncestorEvent event) {
            unArmModel();
        }

        public void actionPerformed(final ActionEvent ae) {
            TSUtil.toolstripActionProcessed(fButton);
        }

        public void keyTyped(KeyEvent e) {
            // VK_ENTER has the same value as the newline character, which Enter types. The
            // drop-down fires only when the inherited fEnterPressed flag is set; the flag is
            // cleared after every typed key.
            if (e.getKeyChar() == KeyEvent.VK_ENTER && fEnterPressed) {
                ((TSSplitButton) fButton).doDropDownClick(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
            }
            fEnterPressed = false;
        }
    }

    protected boolean isInsideDropDown(TSSplitButton b, MouseEvent e) {
        // Layout is rebuilt for each event, so hit testing follows the current text and
        // orientation.
        Layout layout = layout(b);
        Rectangle r;
        if (layout.vertical) {
            // The drop-down region runs from the separator to the component's bottom (vertical) or
            // right edge (horizontal), not the work area's. A point on the separator counts as
            // drop-down, e.g. sepOrg.x 50 and width 80 cover x 50 to 79.
            r = new Rectangle(layout.workArea.x, layout.sepOrg.y, layout.workArea.width, b.getHeight() - layout.sepOrg.y);
        } else {
            r = new Rectangle(layout.sepOrg.x, layout.workArea.y, b.getWidth() - layout.sepOrg.x, layout.workArea.height);
        }
        return r.contains(e.getX(), e.getY());
    }

    /**
     * Splits the work area at the separator into the main part (first) and the drop-down part
     * (second). Vertical example: workArea y 2, height 66 and sepOrg.y 44 give a main height of 42
     * and a drop-down at y 44 with height 24.
     */
    public static Pair<Rectangle, Rectangle> getSubRectangles(TSSplitButton b) {
        Layout layout = layout(b);
        Rectangle r1 = new Rectangle(layout.workArea);
        Rectangle r2 = new Rectangle(layout.workArea);
        if (layout.vertical) {
            r1.height = layout.sepOrg.y - layout.workArea.y;
            r2.y = layout.sepOrg.y;
            r2.height = layout.workArea.y + layout.workArea.height - layout.sepOrg.y;
        } else {
            r1.width = layout.sepOrg.x - layout.workArea.x;
            r2.x = layout.sepOrg.x;
            r2.width = layout.workArea.x + layout.workArea.width - layout.sepOrg.x;
        }
        return new Pair<>(r1, r2);
    }
}
