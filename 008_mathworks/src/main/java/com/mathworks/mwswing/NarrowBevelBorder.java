/*
 * Draws a bevel only one pixel wide, with one-pixel insets on every side. The raised and lowered
 * painters draw the same four lines and differ only in which color goes on the top-left edges and
 * which on the bottom-right edges.
 */
package com.mathworks.mwswing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

/**
 * A narrow version of the standard Swing BevelBorder.
 */
public class NarrowBevelBorder extends BevelBorder
{
  
   public NarrowBevelBorder(final int bevelType) {
        super(bevelType);
   }

   public NarrowBevelBorder(final int bevelType, final java.awt.Color highlight, final java.awt.Color shadow) {
       super(bevelType, highlight, shadow);
   }

   @Override
   public java.awt.Color getHighlightInnerColor()
   {
       // Falls back to the look-and-feel color when no inner highlight was given to the
       // constructor.
       return (highlightInner == null ? UIManager.getColor("controlLtHighlight")
                                      : highlightInner);
   }

   @Override
   public java.awt.Color getShadowInnerColor()
   {
       return (shadowInner == null ? UIManager.getColor("controlShadow")
                                   : shadowInner);
   }

   @Override
   public Insets getBorderInsets(Component c) {
       return new Insets(1,1,1,1);
   }

   @Override
   public Insets getBorderInsets(Component c, Insets insets) {
       // Fills the caller's Insets in place and returns it, so no new object is allocated.
       insets.set(1,1,1,1);
       return insets;
   }

   @Override
   protected void paintRaisedBevel(Component c, Graphics g, int x, int y, int w, int h)
   {
       Color oldColor = g.getColor();
       // For w = 10 and h = 4, h2 = 3 and w2 = 9: the left edge covers y 0..3, the top covers x
       // 1..9, the bottom covers x 1..9 at y 3, and the right covers y 1..2 at x 9, so no pixel is
       // drawn twice.
       int h2 = h - 1;
       int w2 = w - 1;

       g.translate(x, y);

       g.setColor(getHighlightInnerColor(c));
       g.drawLine(0, 0, 0, h2);
       g.drawLine(1, 0, w2, 0);

       g.setColor(getShadowOuterColor(c));
       g.drawLine(1, h2, w2, h2);
       g.drawLine(w2, 1, w2, h2-1);

       // Undoing the translation and restoring the color hands the shared Graphics back to the
       // caller unchanged.
       g.translate(-x, -y);
       g.setColor(oldColor);
   }

   @Override
   protected void paintLoweredBevel(Component c, Graphics g, int x, int y, int w, int h)
   {
       Color oldColor = g.getColor();
       int h2 = h - 1;
       int w2 = w - 1;

       g.translate(x, y);

       g.setColor(getShadowOuterColor(c));
       g.drawLine(0, 0, 0, h2);
       g.drawLine(1, 0, w2, 0);

       g.setColor(getHighlightInnerColor(c));
       g.drawLine(1, h2, w2, h2);
       g.drawLine(w2, 1, w2, h2-1);

       g.translate(-x, -y);
       g.setColor(oldColor);
   }

}
