/*
 * Draws a caret-shaped hat over its content (right). setSize adds room above the content for a gap
 * and for the hat's rise, setPosition places the content at the same origin, and draw strokes two
 * lines that meet above the content's horizontal midpoint.
 */
package com.mathworks.mwt.latex.nodes;

import java.awt.Graphics;

class WideHatNode extends Node
{
      int padding;
      int lineAscent;
      WideHatNode(Node mright)
      {
         right= mright;
      }
      @Override
    void setSize(int mySize)
      {
         this.mySize=mySize;
         right.setSize(mySize);
         int offset= (int)(0.07*this.mySize);
         padding= offset;
         lineAscent= this.mySize/5;
         width= right.width;
         // Example: size 40 gives a gap of 2 and a rise of 8, so the hat's peak sits exactly at
         // this node's ascent, the content ascent plus 10.
         ascent= right.ascent+lineAscent+offset;
         descent= right.descent;
      }
      @Override
    protected void setPosition(int x, int y)
      {
         this.xPosition=x;
         this.yPosition=y;
         right.setPosition(this.xPosition,this.yPosition);
      }
      @Override
    public void draw(Graphics g)
      {
         super.draw(g);
         int  w=right.width,correction=this.yPosition-padding;
         g.drawLine(xPosition,correction-right.ascent,xPosition+w/2,correction-right.ascent-lineAscent);
         g.drawLine(xPosition+w/2,correction-right.ascent-lineAscent, xPosition+w,correction-right.ascent);
         // From size 36 up, each stroke is drawn a second time one pixel higher to make it
         // thicker.
         if(mySize>=36){
            g.drawLine(xPosition,correction-right.ascent-1,xPosition+w/2,correction-right.ascent-lineAscent-1);
            g.drawLine(xPosition+w/2,correction-right.ascent-lineAscent-1, xPosition+w,correction-right.ascent-1);
         }

      }
      @Override
    public String generateCode()
      {
         return "\\widehat{"+right.generateCode()+"}";
      }
}
