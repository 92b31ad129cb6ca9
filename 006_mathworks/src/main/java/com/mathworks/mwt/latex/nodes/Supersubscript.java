/*
 * Places a base (left) with a superscript (right) and a subscript (s) stacked after it. setSize
 * scales the scripts down and computes the box, and setPosition then raises and lowers them by the
 * same size fractions used for ascent and descent.
 */
package com.mathworks.mwt.latex.nodes;

class Supersubscript extends Node
{
   Supersubscript(Node mleft, Node mright, Node ms)
   {
      left= mleft;
      right= mright;
      s= ms;
   }
   @Override
    void setSize(int mySize)
   {
      this.mySize=mySize;
      try
       {
          left.setSize(mySize);
          double rightfactor= 0.72;
          if(right instanceof FracNode)
             rightfactor= 0.6;
          // Scripts get 72% of this size, or 60% for a fraction, but never below 8; e.g. size 30
          // gives 21, or 18 for a fraction.
          right.setSize(Node.max((int)(mySize*rightfactor),8));
          double sfactor= 0.72;
          if(s instanceof FracNode)
             sfactor= 0.6;
          s.setSize(Node.max((int)(mySize*sfactor),8));
          int padding= -this.mySize/20;
          width= left.width+Node.max(right.width,s.width)+padding;
          // An empty superscript keeps the base's ascent; otherwise, at size 30, ascent is 13 plus
          // the superscript's ascent.
          if(right instanceof EmptyNode)
             ascent= left.ascent;
          else
             ascent= (int)(0.45*this.mySize)+right.ascent;
          if(s instanceof EmptyNode)
             descent= left.descent;
          else
             descent= (int)(0.22*this.mySize)+s.descent;
       }
      catch(NullPointerException npe){};
   }
   @Override
    protected void setPosition(int x, int y)
   {
      this.xPosition=x;
      this.yPosition=y;
      int padding= -(int)(0.05*mySize);
      left.setPosition(this.xPosition,this.yPosition);
      right.setPosition(this.xPosition+left.width+padding,this.yPosition-(int)(0.45*mySize));
      s.setPosition(this.xPosition+left.width+padding,this.yPosition+(int)(0.22*mySize));
   }
   @Override
    public String generateCode()
   {
      // Both parts are emitted even when a script is an EmptyNode.
      String s1="^{"+right.generateCode()+"}";
      String s2="_{"+s.generateCode()+"}";
      return left.generateCode()+s1+s2;
   }
}
