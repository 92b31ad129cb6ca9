/*
 * Renders one character in the cmex10 font and adjusts its metrics for a few characters that need
 * a shifted baseline or a taller box. setSize must come before draw, which uses the font that
 * setSize creates.
 */
package com.mathworks.mwt.latex.nodes;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

class Symbol extends Node
{
   char value[]= new char[1];
   Font myFont;
   /**
    * Vertical shift applied at draw time; characters outside the switch leave it at its previous
    * value, which starts at 0.
    */
   int yCorrection=0;
   Symbol(char c)
   {
      value[0]=c;
   }
   @Override
    void setSize(int mySize)
   {
      this.mySize=mySize;
      myFont=createFont("cmex10", Font.PLAIN, mySize);
      FontMetrics fm = getFontMetrics(myFont);
      width=fm.charWidth(value[0]);
      ascent=fm.getAscent();
      descent=fm.getDescent();
      switch (value[0])
      {
         case 'P':
         case'`':
         case 'Q':
            yCorrection=-ascent;
            descent= (int)(descent*0.12);
            ascent= (int)(ascent*1.16);
            break;
         case 'I':
         case 'Z':
            // These characters are drawn two ascents up, with a doubled ascent and 1.7 times the
            // width.
            yCorrection=-2*ascent;
            ascent= 2*ascent;
            descent= (int)(descent*0.24);
            width= (int)(width*1.7);
            break;
         case 'p':
            yCorrection=-ascent;
            ascent= (int)(ascent*1.1);
            descent= (int)(descent*0.13);
            break;
      }
   }
   @Override
    public void draw(Graphics g)
   {
      g.setFont(myFont);
      g.drawChars(value,0,1,xPosition,yPosition+yCorrection);
   }
}
