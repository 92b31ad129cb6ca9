package com.mathworks.toolbox.slproject.project.GUI.widgets.enclosure;

import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.shared.computils.icon.IconSize;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;

import javax.swing.UIManager;

/**
 * The JPanel that sits at the top of the bottom part of a {@link MinimizableEnclosure}.
 * It contains a title and the minimize/maximize button.
 */
public class CFTSplitPaneHeader extends MJPanel {
    @Override
    public void paintComponent(Graphics graphics) {
        Graphics2D g2 = (Graphics2D) graphics;

        Paint oldPaint = g2.getPaint();
        // Set the gradient under the box
        Color c1 = UIManager.getColor("control");
        final Color c2;
        final Color c3;
        // In high contrast all three colours equal the control colour, so the fill is flat.
        if (MJUtilities.isHighContrast()) {
            c2 = c1;
            c3 = c1;
        } else {
            c2 = Color.WHITE;
            c3 = ColorUtils.convertToCurrentColorScheme(new Color(240, 240, 242), c1);
        }
        // The gradient ends at one and a half times the panel height, so the panel shows only two
        // thirds of it. For a height of 24 it ends at y=36, and the bottom edge never fully
        // reaches c3.
        g2.setPaint(new GradientPaint(0, 0, c2,
            0, (int) (1.5 * getHeight()), c3));
        g2.fill(new Rectangle(0, 0, getWidth(), getHeight()));
        // Draw a bottom border for the box
        g2.setColor(ColorUtils.convertToCurrentColorScheme(getSplitPaneBorderColor(), c1));
        // The line is drawn at height - 1 because y = height would fall outside the painted area.
        g2.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);

        // This restores the caller's paint, which setPaint and setColor both replaced above.
        g2.setPaint(oldPaint);
    }

    public static Color getSplitPaneBorderColor() {
        return new Color(190, 190, 192);
    }

    @Override
    public Dimension getPreferredSize() {
        // The width of 1 leaves the width to the layout; only the height is meant.
        return new Dimension(1, getPreferredHeight());
    }

    public static int getPreferredHeight() {
        // This is one and a half times the standard icon height. Multiplying first keeps the
        // integer result close, so 16 gives 24 and 15 gives 22.
        return 6 * IconSize.getStandardHeight() / 4;
    }
}
