/*
 * Paints a preview panel with two swatches side by side. The left swatch shows the chooser's old
 * color with the label " Initial Color ", and the right swatch shows its current color with the
 * label " New Color ". Each swatch is outlined in black, and its label is centered in it and drawn
 * in white or black depending on how dark the fill is. Both colors are read from the chooser on
 * every paint, so a repaint is enough to show a change.
 */
package com.mathworks.page.cmapeditor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

class MWPreviewPanel extends JPanel {
    
    
    private CMColorChooser chooser;
    
    public MWPreviewPanel(CMColorChooser mchooser) {
        chooser = mchooser;
        setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Color Preview"));
    }
    
    
    public void paint(Graphics g) {
        super.paint(g);
        Graphics2D g2=(Graphics2D)g;
        
        // get colors for previews
        Color newColor = chooser.getColor();
        // Only the width and height of these bounds are used, so the panel's position in its
        // parent does not affect the layout.
        Rectangle bounds = new Rectangle();
        Color oldColor = chooser.getOldColor();
        
        Font font = new Font("SansSerif", Font.PLAIN, 12);
        g2.setFont(font);
        
        //get panel bounds
        bounds = getBounds(bounds);
        //area for old color
        Rectangle2D.Double one = new Rectangle2D.Double(20, 20, (bounds.width / 2.0) - 25,bounds.height -35);
        //area for new color
        Rectangle2D.Double two = new Rectangle2D.Double((bounds.width / 2.0) + 10, 20, (bounds.width / 2.0) - 25, bounds.height -35);
        // With a panel 300 wide and 135 high, the rectangles built above are each 125 by 100; the
        // left one starts at x 20 and the right one at x 160, leaving 15 pixels between them.
        g2.setPaint(oldColor);
        g2.fill(one);
        g2.setPaint(Color.black);
        g2.setStroke(new BasicStroke(1,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,0));
        g2.draw(one);
        
        g2.setFont(font);
        FontRenderContext frc = g2.getFontRenderContext();
        
        // The label's measured width and height are used to offset it from the swatch center.
        double stringWidth = ((float)((font.getStringBounds(" Initial Color ", frc)).getWidth()));
        double stringHeight = ((float)((font.getStringBounds(" Initial Color ", frc)).getHeight()));
        
        // For a width of 300 and a height of 135, the center is 20 + 125/2 = 82.5 across and 20 +
        // 100/2 = 70 down.
        double centerX = ((20) + (((bounds.width / 2.0) - 25) /2 )) ;
        double centerY = ((20) + ((bounds.height - 35) / 2.0));
        
        // light text on dark colors, dark text otherwise
        if (200 > oldColor.getRed() + oldColor.getGreen() + oldColor.getBlue())
            g2.setPaint(Color.white);
        else
            g2.setPaint(Color.black);
        
        // The x position moves left by half the text width. The baseline sits half the text height
        // below the center, less 2 pixels, so the text appears roughly vertically centered.
        g2.drawString(" Initial Color ", (float) (centerX -(stringWidth / 2.0)), (float)(centerY + (stringHeight / 2.0) -2));
        
        g2.setPaint(newColor);
        g2.fill(two);
        g2.setPaint(Color.black);
        g2.setStroke(new BasicStroke(1,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,0));
        g2.draw(two);
        
        g2.setFont(font);
        FontRenderContext frc1 = g2.getFontRenderContext();
        double stringWidth_new = ((float)((font.getStringBounds(" New Color ", frc1)).getWidth()));
        double stringHeight_new = ((float)((font.getStringBounds(" New Color ", frc1)).getHeight()));
        // For a width of 300, the center is 160 + 125/2 = 222.5 across; the vertical center is the
        // same as for the left swatch.
        centerX = ((bounds.width / 2.0) + 10) + ((((bounds.width / 2.0) - 25 )) /2);
        centerY = ((20) + ((bounds.height - 35) / 2.0));
        
        // For example, a dark blue of (0, 0, 150) sums to 150 and gets white text, while pure red
        // sums to 255 and gets black text.
        if (200 > newColor.getRed() + newColor.getGreen() + newColor.getBlue())
            g2.setPaint(Color.white);
        else
            g2.setPaint(Color.black);
        
        g2.drawString(" New Color ", (float) (centerX -(stringWidth_new / 2.0) ), (float)(centerY + (stringHeight_new / 2.0) -2));
        
    }
    
}
