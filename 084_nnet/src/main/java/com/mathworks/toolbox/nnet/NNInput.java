/*
 * Draws a network input as a filled black bar, scaled by the pixel factor m, with its size written
 * below it.
 */
package com.mathworks.toolbox.nnet;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

/**
* Define an input.
*/
public class NNInput extends NNBlock {
  int size;
  public NNInput(NetworkCanvas owner, int x, int y, int size) {
    super(owner,x,y,1,6);
    this.size = size;
  }
  void paint(Graphics g, int m) {
    int px = x * m;
    int py = y * m;
    int pw = w * m;
    int ph = h * m;
    int right  = px + pw;
    int bottom = py + ph;
    int cx = px + pw / 2;
    int cy = py + ph / 2;
    g.setColor(Color.black);
    g.fillRect(px,py,pw,ph);
    g.setColor(Color.black);
    g.drawRect(px,py,pw,ph);
    g.setFont(new Font("monoco",Font.PLAIN,10));
    String s = String.valueOf(size);
    int sw = g.getFontMetrics().stringWidth(s);
    int sh = g.getFontMetrics().getHeight();
    // Centres the size text under the bar, with its baseline one font height below the bottom
    // edge.
    g.drawString(s,cx-sw/2,bottom+sh);
  }
}
