/*
 * Builds the Swing action for the convert or generate step. It takes its label and tooltip from
 * resource strings and gets an icon painted at runtime. The fixed-point flag picks the strings and
 * the icon size. The icon is drawn into a transparent ARGB image: a rounded box over roughly the
 * lower half, downward arrows above it, and three small filled squares inside the box only on
 * icons wider than 20 pixels.
 */
package com.mathworks.toolbox.coder.wfa.build;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.wfa.toolbar.ToolbarUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public abstract class AbstractBuildAction extends MJAbstractAction {
    private final boolean fFixedPoint;

    public AbstractBuildAction(boolean fixedPoint) {
        // The fixed-point variant gets an 18x18 icon and the other variant a 25x24 one; both are
        // drawn enabled.
        super(CoderResources.getString(fixedPoint ? "wfa.convert" : "wfa.generate"),
              fixedPoint ? createBuildIcon(18, 18, false) : createBuildIcon(25, 24, false));
        fFixedPoint = fixedPoint;
        setComponentName("wfa.button.convert");
        setTip(CoderResources.getString(fixedPoint ? "wfa.convert.tooltip" : "wfa.generate.tooltip"));
    }

    /**
     * Every y coordinate comes from iconh by integer division; for 25x24, iconh/2 is 12, so the
     * box starts at y=10 and is 13 high, ending at y=23 inside the 24-pixel image.
     */
    static Icon createBuildIcon(int iconw, int iconh, boolean isDisabled) {
        BufferedImage image = new BufferedImage(iconw, iconh, BufferedImage.TYPE_INT_ARGB);

        Graphics2D g2d = image.createGraphics();

        g2d.setColor(Color.WHITE);
        // The colour is chosen before any drawing because every shape below uses the current
        // paint.
        if (isDisabled) {
            g2d.setColor(ToolbarUtils.DISABLED_COLOR);
        }
        g2d.setStroke(new BasicStroke(1.5f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND));
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.draw(new RoundRectangle2D.Double(0, iconh/2-2, iconw-1, iconh/2+1, 10, 10));

        GeneralPath gp1 = new GeneralPath();
        // Each arrow is a shaft from the top edge down to iconh/2-4, plus two barbs rising 2
        // pixels back from that tip; at iconh 24 the tip sits at y=8, just above the box.
        gp1.append(new Line2D.Double(4, 0.0, 4, iconh/2-4), false);
        gp1.append(new Line2D.Double(4, iconh/2-4, 2, iconh/2-6), false);
        gp1.append(new Line2D.Double(4, iconh/2-4, 6, iconh/2-6), false);

        GeneralPath gp2 = new GeneralPath();
        gp2.append(new Line2D.Double(iconw/2, 0.0, iconw/2, iconh/2-4), false);
        gp2.append(new Line2D.Double(iconw/2, iconh/2-4, iconw/2-2, iconh/2-6), false);
        gp2.append(new Line2D.Double(iconw/2, iconh/2-4, iconw/2+2, iconh/2-6), false);

        GeneralPath gp3 = new GeneralPath();
        gp2.append(new Line2D.Double(iconw-5, 0.0, iconw-5, iconh/2-4), false);
        gp2.append(new Line2D.Double(iconw-5, iconh/2-4, iconw-7, iconh/2-6), false);
        gp2.append(new Line2D.Double(iconw-5, iconh/2-4, iconw-3, iconh/2-6), false);

        g2d.draw(gp1);
        g2d.draw(gp2);
        g2d.draw(gp3);

        // Only the 25-wide icon passes this test; its squares at x 4, 11 and 18 are each 3 wide,
        // so the last ends at 21, inside the box.
        if (iconw > 20) {
            g2d.fill(new Rectangle2D.Double(4, iconh/2+3, 3, 3));
            g2d.fill(new Rectangle2D.Double(11, iconh/2+3, 3, 3));
            g2d.fill(new Rectangle2D.Double(18, iconh/2+3, 3, 3));
        }


        // The graphics context is released before the image is wrapped, since nothing more is
        // drawn.
        g2d.dispose();

        return new ImageIcon(image);
    }
}
