package com.mathworks.toolstrip.components.gallery.view;

import com.mathworks.toolstrip.components.TSDropDownButton;
import com.mathworks.toolstrip.plaf.LAFUtil;
import com.mathworks.toolstrip.plaf.ToolstripTheme;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;

/**
 * The drop-down button on the right of the gallery that opens the popup.
 */
class MoreButton extends TSDropDownButton {

    MoreButton() {
        super();
        setName("Gallery_Popup_Button");
        // Not opaque: paint fills only the rounded shape, so the corners show what lies behind.
        setOpaque(false);
    }
    
    @Override
    public void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D)g;

        int w = getWidth();
        int h = getHeight();
        int xr = w-1;
        int xlr = xr-LAFUtil.CORNER_RADIUS;
        int yb = h-1;
        int yub = yb-LAFUtil.CORNER_RADIUS;

        // The outline stays open on the left, so no border is drawn where the button meets the
        // gallery's inner panel. Only the fill path is closed.
        Path2D.Float outline = new Path2D.Float();
        outline.moveTo(0, 0);
        outline.lineTo(xlr, 0);
        // With both control points at the corner, this draws a rounded corner of CORNER_RADIUS.
        outline.curveTo(xr, 0, xr, 0, xr, LAFUtil.CORNER_RADIUS);
        outline.lineTo(xr, yub);
        outline.curveTo(xr, yb, xr, yb, xlr, yb);
        outline.lineTo(0, yb);

        Path2D.Float path = new Path2D.Float(outline);
        path.closePath();

        // Depending upon the state of the button, set the color used to paint the background.
        Color panelColor;
        ToolstripTheme theme = ToolstripTheme.getInstance();
        // Armed or focused buttons use the highlight color.
        if (model.isArmed() || (isFocusPainted() && hasFocus())) {
            panelColor = theme.getGalleryMoreTopColor();
        } else {
            panelColor = theme.getGalleryViewTopColor();
        }

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Paint the background of the right part of the gallery.
        g2d.setColor(panelColor);
        g2d.fill(path);

        // Paint the border of the right part of the gallery. (NB: It needs to be the same color as the
        // one used on GalleryView.)
        g2d.setColor(theme.getGalleryViewOutlineColor());
        g2d.draw(outline);

        // Antialiasing is turned off again before the centred triangle is drawn.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        LAFUtil.paintDarkTriangle(g2d, (xr-LAFUtil.TRIANGLE_WIDTH)/2, (h-LAFUtil.TRIANGLE_HEIGHT)/2);
    }

}
