/*
 * A toggle button placed on one edge, whose label is drawn rotated a quarter turn when that edge
 * is WEST or EAST. The preferred size is measured from the unrotated text and icon plus insets,
 * and width and height are swapped for sideways edges; minimum and maximum sizes return the same
 * value, so layouts cannot stretch the button. For sideways buttons getText and getIcon return
 * null so the superclass painter draws neither, and paint reads them through super instead.
 * Between lock() and unlock() action events are dropped, and unlock() restores the selection
 * captured at lock time.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.GraphicsUtils;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SimpleStringTrimmer;
import com.mathworks.mwswing.StringTrimmer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

class DTEdgeButton extends MJToggleButton {
    /**
     * Edge constant compared against SwingConstants; WEST or EAST makes the button sideways, and
     * any other value lays it out horizontally.
     */
    private int fEdge;
    private boolean fIsLocked;
    /**
     * Selection state captured by the first lock() call; unlock() restores it, undoing any
     * toggling that happened while locked.
     */
    private boolean fWasSelectedUponLock;

    private static final Insets NORMAL_MARGIN = new Insets(2, 8, 2, 8);
    /**
     * Holds the same values as NORMAL_MARGIN; for a sideways button paint applies the margin in
     * its rotated frame, so left and right run along the text.
     */
    private static final Insets SIDEWAYS_MARGIN = new Insets(2, 8, 2, 8);
    private static final Color ROLLOVER_COLOR = new Color(243, 184, 76);

    private static final StringTrimmer sTrimmer = new SimpleStringTrimmer();

    DTEdgeButton(int edge, Action action) {
        super(action);

        fEdge = edge;

        setFocusable(false);
        setFocusTraversable(false);
        setMargin(isSideways() ? SIDEWAYS_MARGIN : NORMAL_MARGIN);
    }

    /**
     * Only a real change does work; revalidate is needed because a switch between horizontal and
     * sideways swaps the preferred width and height.
     */
    void setEdge(int edge) {
        if (fEdge != edge) {
            fEdge = edge;
            setMargin(isSideways() ? SIDEWAYS_MARGIN : NORMAL_MARGIN);
            revalidate();
            repaint();
        }
    }

    /**
     * A repeated lock() keeps the first snapshot rather than overwriting it with a selection
     * changed while locked.
     */
    void lock() {
        if (fIsLocked)
            return;

        fWasSelectedUponLock = isSelected();
        fIsLocked = true;
    }

    void unlock() {
        if (!fIsLocked)
            return;

        setSelected(fWasSelectedUponLock);
        fIsLocked = false;
    }

    /**
     * Horizontal buttons in high-contrast mode keep the look-and-feel size. Otherwise, for
     * example, text 60 wide, font height 15, no icon and margin (2,8,2,8) give 76 x 19, returned
     * as 19 x 76 when sideways.
     */
    public Dimension getPreferredSize() {
        boolean isHighContrast = MJUtilities.isHighContrast();
        if (isHighContrast && !isSideways())
            return super.getPreferredSize();

        FontMetrics fontMetrics = getFontMetrics(getFont());
        // Reads through super because this class's getText returns null for sideways buttons.
        char[] textChars = super.getText().toCharArray();
        int width = 0;
        int height = fontMetrics.getHeight();
        width += fontMetrics.charsWidth(textChars, 0, textChars.length);
        // Uses the same insets choice as paint, so the measured size matches the painted layout in
        // both modes.
        Insets insets = (isHighContrast) ? getInsets() : getMargin();

        Icon icon = super.getIcon();
        if (icon != null) {
            width += icon.getIconWidth() + getIconTextGap();
            height = Math.max(height, icon.getIconHeight());
        }

        height += insets.top + insets.bottom;
        width += insets.left + insets.right;

        return isSideways() ? new Dimension(height, width) : new Dimension(width, height);
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    /**
     * Returning null for sideways buttons stops the superclass from drawing unrotated text; paint
     * draws the rotated text itself.
     */
    public String getText() {
        return isSideways() ? null : super.getText();
    }

    public Icon getIcon() {
        return isSideways() ? null : super.getIcon();
    }

    /**
     * Discards every mnemonic index, so no mnemonic position is ever stored.
     */
    public void setDisplayedMnemonicIndex(int mnemonicIndex) {
    }

    /**
     * Always null, so the button never shows a tooltip.
     */
    public String getToolTipText() {
        return null;
    }

    public void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        ButtonModel model = getModel();

        boolean isHighContrast = MJUtilities.isHighContrast();
        if (isHighContrast) {
            super.paint(g);
        } else {
            /*
             * Outside high-contrast mode, paint the gradient background
             * and the ends ourselves.
             */
            Rectangle bounds = new Rectangle(0, 0, getWidth(), getHeight());
            // The gradient runs along X for sideways buttons and along Y otherwise; it is concave
            // while pressed or selected and convex otherwise.
            Color color = (model.isRollover()) ? ROLLOVER_COLOR : UIManager.getColor("control");
            DTUtilities.Axis axis = isSideways() ? DTUtilities.Axis.X_AXIS : DTUtilities.Axis.Y_AXIS;
            DTUtilities.Curvature curvature = (model.isPressed() || model.isSelected()) ? DTUtilities.Curvature.CONCAVE : DTUtilities.Curvature.CONVEX;
            DTUtilities.drawGradientBackground(g2d, bounds, color, axis, curvature);
            DTUtilities.drawEnds(g, bounds, axis);
        }

        // Text and icon are painted by hand in every case except a horizontal button in
        // high-contrast mode, where super.paint has already drawn them.
        if (isSideways() || !isHighContrast) {
            g2d.setFont(getFont());
            // Rolled-over or selected buttons, and all high-contrast buttons, use the foreground;
            // others use a twice-darkened inactive text color.
            if (model.isRollover() || model.isSelected() || isHighContrast)
                g2d.setColor(getForeground());
            else
                g2d.setColor(UIManager.getColor("textInactiveText").darker().darker());

            Insets insets = (isHighContrast) ? getInsets() : getMargin();
            FontMetrics fontMetrics = g2d.getFontMetrics();
            AffineTransform oldTransform = g2d.getTransform();

            // WEST rotates -90 degrees about the bottom-left corner so text reads bottom to top;
            // EAST rotates +90 degrees about the top-right corner so it reads top to bottom.
            if (fEdge == SwingConstants.WEST) {
                g2d.translate(0, getHeight());
                g2d.rotate(-Math.PI / 2);
            } else if (fEdge == SwingConstants.EAST) {
                g2d.translate(getWidth(), 0);
                g2d.rotate(Math.PI / 2);
            }

            int position = insets.left;
            Icon icon = super.getIcon();

            if (icon != null) {
                icon.paintIcon(this, g2d, position, insets.top);
                position += icon.getIconWidth() + getIconTextGap();
            }

            // Length left for text along the text direction, which is the height when sideways.
            // Example: height 100, left margin 8, a 16-pixel icon and a 4-pixel gap give position
            // 28 and 100 - 28 - 8 = 64 pixels.
            int availableTextSize = ((isSideways() ? getHeight() : getWidth()) - position) - insets.right;
            RenderingHints oldHints = g2d.getRenderingHints();
            RenderingHints antialias = GraphicsUtils.getAntialiasingRenderingHints();

            if (antialias != null)
                g2d.addRenderingHints(antialias);
            else
                g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

            // The trimmer shortens the text to fit availableTextSize.
            String stringToDraw = sTrimmer.shortenString(super.getText(), fontMetrics, availableTextSize);
            // Baseline placed below the top inset by the ascent plus leading, measured in the
            // rotated frame for sideways buttons.
            int textOriginY = insets.top + fontMetrics.getAscent() + fontMetrics.getLeading();
            g2d.drawChars(stringToDraw.toCharArray(), 0, stringToDraw.length(), position, textOriginY);
            // Restoring the transform and hints keeps the rotation and antialiasing from leaking
            // into later painting on the same Graphics.
            g2d.setTransform(oldTransform);
            if (oldHints != null)
                g2d.setRenderingHints(oldHints);
        }
    }

    /**
     * This method is overridden so that it won't fire action events while
     * locked.
     */
    protected void fireActionPerformed(ActionEvent event) {
        if (!fIsLocked)
            super.fireActionPerformed(event);
    }

    /**
     * True only for WEST and EAST; this drives the margin, size swap, text and icon hiding,
     * gradient axis and length used for text.
     */
    private boolean isSideways() {
        return (fEdge == SwingConstants.WEST) || (fEdge == SwingConstants.EAST);
    }
}
