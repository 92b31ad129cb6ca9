/*
 * Lays out and draws a root: right is the radicand, left is the index drawn small at the upper
 * left, and s is a Symbol built from the character 'p' whose size follows the radicand. setSize
 * must run before setPosition and draw, since both read the widths and ascents it fills in. draw
 * adds a row of dashes over the radicand, and generateCode emits \sqrt[index]{radicand}.
 */
package com.mathworks.mwt.latex.nodes;

import java.awt.Font;
import java.awt.Graphics;

class SqrtNode extends Node
{
   SqrtNode(Node mleft, Node mright)
   {
      left= mleft;
      right= mright;
      s= new Symbol('p');
   }
   @Override
    void setSize(int mySize)
   {
      this.mySize=mySize;
      try
       {
          // The index is sized at 72% of this node, e.g. 14 for a size of 20.
          left.setSize((int)(mySize*.72));
          right.setSize(mySize);
          // getSymbolFontSize reads s.ascent before s.setSize runs, so the symbol's new size
          // depends on the size it had before this call.
          if(!(right instanceof EmptyNode))
             s.setSize((int)(1.333*getSymbolFontSize()));
          else
              s.setSize(mySize);
          int padding= this.mySize/10;
          if(!(left instanceof EmptyNode))
             width= right.width+padding+Node.max(s.width,left.width);
          else
             width= s.width+right.width+padding;
          ascent= s.ascent;
          descent= s.descent;
       }
      catch(NullPointerException npe){};
   }
   @Override
    protected void setPosition(int x, int y)
   {
      this.xPosition=x;
      this.yPosition=y;
      int leftPadding=0, centerPadding=0;
      // Example: an index width of 12 and a symbol width of 10 give leftPadding 2, so the symbol
      // starts at x+2 and the radicand at x+12, right after the symbol.
      if(left.width>s.width)
           leftPadding=left.width-s.width;
      if(leftPadding==0)
         centerPadding=(s.width-left.width)/2;
      s.setPosition(this.xPosition+leftPadding,this.yPosition);
      right.setPosition(this.xPosition+leftPadding+s.width,this.yPosition);
      left.setPosition(this.xPosition+mySize/3,this.yPosition-s.ascent/2);
   }
   private int getSymbolFontSize()
   {
      int maxSize= (int)(mySize/1.333);
      if((s.ascent-right.ascent)<=maxSize/4)
         return right.ascent+ maxSize/3;
      return maxSize;
   }
   @Override
    public void draw(Graphics g)
   {
      super.draw(g);
      Font f = g.getFont();
      g.setFont(new Font(f.getName(),f.getStyle(),Node.max(mySize/2,5)));
      int lineSpace= Node.max(mySize/15,1);
      // Number of dashes needed to span the radicand, e.g. size 30 gives a spacing of 2, and a
      // width of 25 needs 13 dashes.
      int ceil= (int)Math.ceil(right.width/(double)lineSpace);
      // the radical's overline is drawn as a row of dashes
      for(int i=0; i<ceil;i++)
         g.drawString("-",xPosition+Node.max(s.width,left.width)+i*lineSpace,yPosition-s.ascent+mySize/6);
      g.setFont(f);
   }
   @Override
    public String generateCode()
   {
      return "\\sqrt["+left.generateCode()+"]{"+right.generateCode()+"}";
   }  
}
