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

/**
 * Shows the chooser's old color as a box on the left and its current color as a box on the right.
 * Each box carries a label.
 */
class MWPreviewPanel extends JPanel
{

   private CMColorChooser chooser;
    
   public MWPreviewPanel(CMColorChooser chooser)
   {
      this.chooser = chooser;
      setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Color Preview"));
   }
	
   // override the paint method
   public void paint(Graphics g)
   {
      super.paint(g);
      Graphics2D g2=(Graphics2D)g;
      Rectangle r=new Rectangle();
      Color c=chooser.getColor();
      Color c2 = chooser.getOldColor();
      Font f=new Font("SansSerif",Font.PLAIN,12);
      
      // set the font,bounds,and initial conditions for the graphics
      g2.setFont(f);
      // Only the width and height are used, so the panel's position in its parent does not matter.
      r=getBounds(r);   
      /* display the old color on the left hand side of the superswatch and the
         new color on the right hand side of the superswatch */
      Rectangle2D.Double r2d1 = new Rectangle2D.Double(20,20,(r.width/2.)-25,r.height-35);
      // For a 300 x 100 panel, the left box is x 20..145 and the right box is x 160..285. Both are
      // 65 high, with a 15 px gap and 15 px right margin.
      Rectangle2D.Double r2d2 = new Rectangle2D.Double((r.width/2.)+10,20,(r.width/2.)-25,r.height-35);
      g2.setPaint(c2);
      g2.fill(r2d1);
      g2.setPaint(Color.black);
      g2.setStroke(new BasicStroke(1,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,0));
      g2.draw(r2d1);
      
      // Write on top of the old color, the words Initial Color
      g2.setFont(f);
      FontRenderContext frc1 = g2.getFontRenderContext();
      float strwidth =(float) f.getStringBounds(" Initial Color ",frc1).getWidth();
      float strheight = (float) f.getStringBounds(" Initial Color ",frc1).getHeight();
      double centerx = r2d1.x+(r2d1.width/2.0);
      double centery = r2d1.y + r2d1.height/2.0;
      double upleftx = centerx-((double)strwidth/2.0);
      // drawString places text at its baseline. Half the string height minus 2 moves the label to
      // about the vertical center.
      double uplefty = centery+((double)strheight/2.0)-2.0;
      // Dark colors get white text when the channel sum is below 200 out of a possible 765.
      if(200 > c2.getRed()+c2.getGreen()+c2.getBlue())  
         g2.setPaint(Color.white);
      else g2.setPaint(Color.black);
      g2.drawString(" Initial Color ",(float)upleftx,(float)uplefty);
      
      // fill the right side of the swatch with the color chosen	
      g2.setPaint(c);
      g2.fill(r2d2);
      g2.setPaint(Color.black);
      g2.setStroke(new BasicStroke(1,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,0));
      g2.draw(r2d2);
      
      // Write on top of the New color, the words New Color
      g2.setFont(f);
      FontRenderContext frc = g2.getFontRenderContext();
      strwidth =(float) f.getStringBounds(" New Color ",frc).getWidth();
      strheight = (float) f.getStringBounds(" New Color ",frc).getHeight();
      centerx = (r.width)/2.0 + (10.0+(r2d1.width/2.0));
      centery = r2d2.y + r2d2.height/2.0;
      upleftx = centerx-((double)strwidth/2.0);
      uplefty = centery+((double)strheight/2.0)-2.0;
      if(200 > c.getRed()+c.getGreen()+c.getBlue())  
         g2.setPaint(Color.white);
      else g2.setPaint(Color.black);
      g2.drawString(" New Color ",(float)upleftx,(float)uplefty);
   } // end paint
} // end class MWPreviewPanel
