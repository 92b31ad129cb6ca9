/*
 * Abstract box block on the network canvas. Subclasses supply the label through getName, and paint
 * draws it centered in a gray box scaled by res.
 */
package com.mathworks.toolbox.nnet;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

// LABELLED BOX BLOCK ON THE NETWORK CANVAS.
public abstract class NNWeight extends NNBlock {
  /**
   * Two indices passed in by subclasses; this class only stores them.
   */
  int i,j;
  public NNWeight(NetworkCanvas canvas,int x,int y,int w,int h,
    int index,int secondIndex) {
    super(canvas,x,y,w,h);
    this.i = index;
    this.j = secondIndex;
  }
  abstract String getName();

  /// PAINTING
  void paint(Graphics g,int res) {
    // CALCULATE DRAWING PARAMETERS
    int minX = x*res;
    int minY = y*res;
    int sizeX = w*res;
    int sizeY = h*res;
    int maxX = minX + sizeX;
    int maxY = minY + sizeY;
    int midX = minX + (sizeX/2);
    int midY = minY + (sizeY/2);

    // DRAW BOX
    g.setColor(Color.lightGray);
    g.fillRect(minX,minY,sizeX,sizeY);
    g.setColor(Color.black);
    g.drawRect(minX,minY,sizeX,sizeY);

    // LABEL
    g.setFont(new Font("monoco",Font.PLAIN,9));
    // The label is asked for on every paint, so a subclass may return a different text each time.
    String str = getName();
    int strSize = g.getFontMetrics().stringWidth(str);
    int height = g.getFontMetrics().getHeight();
    // The baseline is a third of a line height below the middle, which roughly centers the text
    // vertically.
    g.drawString(str,midX-(strSize/2),midY+(height/3));
  }
}
