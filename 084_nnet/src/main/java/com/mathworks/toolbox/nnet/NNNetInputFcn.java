/*
 * Draws a net input function as a light grey circle with a glyph inside chosen by name: a plus for
 * netsum, an X for netprod, otherwise the letter F.
 */
package com.mathworks.toolbox.nnet;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

/**
* Define a net input function.
*/
public class NNNetInputFcn extends NNBlock {
  String name;
  public NNNetInputFcn(NetworkCanvas owner, int x, int y, String name) {
    super(owner,x,y,2,2);
    // Stored in lower case so the name tests in paint ignore case, e.g. "NetSum" still draws the
    // plus.
    this.name = name.toLowerCase();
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
    g.setFont(new Font("monoco",Font.PLAIN,9));
    g.setColor(Color.lightGray);
    g.fillOval(px,py,pw,ph);
    g.setColor(Color.black);
    g.drawOval(px,py,pw,ph);
    // The glyph occupies a square inset 3 pixels from the circle's edge. With m = 10 and width 2,
    // pw = 20 gives fw = 14.
    int border = 3;
    int fx = cx - (pw-border*2)/2;
    int fy = cy - (pw-border*2)/2;
    int fw = pw-border*2;
    if (name.equals("netsum")) {
      paintNetSum(g,fx,fy,fw);
    } else if (name.equals("netprod")) {
      paintNetProd(g,fx,fy,fw);
    } else {
      paintF(g,fx,fy,fw);
    }
  }
  private static void paintNetSum(Graphics g, int px, int py, int pw) {
    int right  = px + pw;
    int bottom = py + pw;
    int cx = px + pw / 2;
    int cy = py + pw / 2;
    g.setColor(Color.black);
    g.drawLine(px,cy,right,cy);
    g.drawLine(cx,py,cx,bottom);
  }
  private static void paintNetProd(Graphics g, int px, int py, int pw) {
    int right  = px + pw;
    int bottom = py + pw;
    int cx = px + pw / 2;
    int cy = py + pw / 2;
    g.setColor(Color.black);
    // The X spans the middle half of the glyph square: with fw = 14, pw/4 = 3, so lines run from
    // fx+3 to fx+11.
    g.drawLine(px+pw/4,py+pw/4,right-pw/4,bottom-pw/4);
    g.drawLine(px+pw/4,bottom-pw/4,right-pw/4,py+pw/4);
  }
  private static void paintF(Graphics g, int px, int py, int pw) {
    int right  = px + pw;
    int bottom = py + pw;
    int cx = px + pw / 2;
    int cy = py + pw / 2;
    int sw = g.getFontMetrics().stringWidth("F");
    int sh = g.getFontMetrics().getHeight();
    g.setColor(Color.black);
    // Adding a third of the font height to the centre lowers the baseline so the letter looks
    // roughly centred vertically.
    g.drawString("F",cx-sw/2,cy+sh/3);
  }
}
