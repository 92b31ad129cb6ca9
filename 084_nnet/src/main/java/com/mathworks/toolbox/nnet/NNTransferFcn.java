/*
 * Draws a transfer function block on the network canvas: a gray box with its neuron count printed
 * below it and, inside it, a small icon picked by function name. The icon is either a plotted
 * curve or a letter. paint turns the block's grid position and size into pixels. It then works out
 * a square icon area and passes it to one static helper. Each helper draws inside that square,
 * usually with a blue horizontal reference line and a black curve.
 */
package com.mathworks.toolbox.nnet;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

public class NNTransferFcn extends NNBlock {
  /**
   * Stored lowercased, so matching in paint ignores case.
   */
  String name;
  /**
   * Printed as text under the box; it does not change the drawing size.
   */
  int size;

  public NNTransferFcn(NetworkCanvas canvas,int x,int y,String name,int size) {
    // Fixes the block at 2 grid units wide and 6 high.
    super(canvas,x,y,2,6);
    this.name = name.toLowerCase();
    this.size = size;
  }

  /**
   * res is pixels per grid unit; with x=3, y=1, res=10 the box spans 30..50 horizontally and
   * 10..70 vertically, with its center at (40,40).
   */
  void paint(Graphics g,int res) {
    // CALCULATE XPOINTS
    int minX = x*res;
    int minY = y*res;
    int sizeX = w*res;
    int sizeY = h*res;
    int maxX = minX + sizeX;
    int maxY = minY + sizeY;
    int midX = minX + (sizeX/2);
    int midY = minY + (sizeY/2);

    // PAINT
    g.setFont(new Font("monoco",Font.PLAIN,12));

    // PAINT BOX
    g.setColor(Color.lightGray);
    g.fillRect(minX,minY,sizeX,sizeY);
    g.setColor(Color.black);
    g.drawRect(minX,minY,sizeX,sizeY);

    // PAINT SIZE
    g.setFont(new Font("monoco",Font.PLAIN,10));
    // This 10-point font stays current for the rest of paint, so the letter helpers also measure
    // and draw with it.
    String sizeString = String.valueOf(size);
    int length = g.getFontMetrics().stringWidth(sizeString);
    int height = g.getFontMetrics().getHeight();
    // The baseline sits one line height below the box's bottom edge, so the number appears just
    // under the box, centered on midX.
    g.drawString(sizeString,midX-(length/2),maxY+height);
    
    // DRAW LINES
    int lineMinX = midX - ((sizeX - 2*3)/2);
    // The icon is a square of side sizeX-6 centered on the box's middle; with the example above
    // the side is 14 and its corner is at (33,33). Both offsets use sizeX, so the square keeps the
    // box's width on both axes.
    int lineMinY = midY - ((sizeX - 2*3)/2);
    // Names not listed here fall through to a plain "F" letter.
    if (name.equals("compet")) {
      paintCompet(g,lineMinX,lineMinY,sizeX-2*3);
    } else if (name.equals("hardlim")) {
      paintHardlim(g,lineMinX,lineMinY,sizeX-2*3);
    } else if (name.equals("hardlims")) {
      paintHardlims(g,lineMinX,lineMinY,sizeX-2*3);
    } else if (name.equals("logsig")) {
      paintLogsig(g,lineMinX,lineMinY,sizeX-2*3);
    } else if (name.equals("poslin")) {
      paintPoslin(g,lineMinX,lineMinY,sizeX-2*3);
    } else if (name.equals("purelin")) {
      paintPurelin(g,lineMinX,lineMinY,sizeX-2*3);
    } else if (name.equals("radbas")) {
      paintRadbas(g,lineMinX,lineMinY,sizeX-2*3);
    } else if (name.equals("satlin")) {
      paintSatlin(g,lineMinX,lineMinY,sizeX-2*3);
    } else if (name.equals("satlins")) {
      paintSatlins(g,lineMinX,lineMinY,sizeX-2*3);
    } else if (name.equals("softmax")) {
      paintSoftmax(g,lineMinX,lineMinY,sizeX-2*3);
    } else if (name.equals("tansig")) {
      paintTansig(g,lineMinX,lineMinY,sizeX-2*3);
    } else if (name.equals("tribas")) {
      paintTribas(g,lineMinX,lineMinY,sizeX-2*3);
    } else {
      paintF(g,lineMinX,lineMinY,sizeX-2*3);
    }
  }
  /// UTILITIES
  private static void paintCompet(Graphics g,int minX,int minY,int res) {
    // Letter icons put the baseline a third of a line height below the middle, so the glyph looks
    // roughly centered vertically.
    int maxX = minX + res;
    int maxY = minY + res;
    int midX = minX + (res/2);
    int midY = minY + (res/2);
    int length = g.getFontMetrics().stringWidth("C");
    int height = g.getFontMetrics().getHeight();
    g.setColor(Color.black);
    g.drawString("C",midX-(length/2),midY+(height/3));
  }
  private static void paintHardlim(Graphics g,int minX,int minY,int res) {
    // Draws a step: flat along the bottom up to midX, straight up, then flat along the top, over
    // an axis drawn through the middle.
    int maxX = minX + res;
    int maxY = minY + res;
    int midX = minX + (res/2);
    int midY = minY + (res/2);
    g.setColor(Color.blue);
    g.drawLine(minX,midY,maxX,midY);
    g.setColor(Color.black);
    g.drawLine(minX,maxY,midX,maxY);
    g.drawLine(midX,maxY,midX,minY);
    g.drawLine(midX,minY,maxX,minY);
  }
  private static void paintHardlims(Graphics g,int minX,int minY,int res) {
    int maxX = minX + res;
    int maxY = minY + res;
    int midX = minX + (res/2);
    int midY = minY + (res/2);
    g.setColor(Color.blue);
    g.drawLine(minX,maxY,maxX,maxY);
    g.setColor(Color.black);
    g.drawLine(minX,maxY,midX,maxY);
    g.drawLine(midX,maxY,midX,minY);
    g.drawLine(midX,minY,maxX,minY);
  }
  private static void paintLogsig(Graphics g,int minX,int minY,int res) {
    // The two quarter arcs join into an S: the first runs from (minX,maxY) to (midX,midY), the
    // second from there to (maxX,minY).
    int maxX = minX + res;
    int maxY = minY + res;
    int midX = minX + (res/2);
    int midY = minY + (res/2);
    g.setColor(Color.blue);
    g.drawLine(minX,maxY,maxX,maxY);
    g.setColor(Color.black);
    g.drawArc(minX-(res/2),minY,res,res,270,90);
    g.drawArc(minX+(res/2),minY,res,res,90,90);
  }
  private static void paintPoslin(Graphics g,int minX,int minY,int res) {
    // A flat segment along the bottom until midX, then a straight rise to the top right corner.
    int maxX = minX + res;
    int maxY = minY + res;
    int midX = minX + (res/2);
    int midY = minY + (res/2);
    g.setColor(Color.blue);
    g.drawLine(minX,maxY,maxX,maxY);
    g.setColor(Color.black);
    g.drawLine(minX,maxY,midX,maxY);
    g.drawLine(midX,maxY,maxX,minY);
  }
  private static void paintPurelin(Graphics g,int minX,int minY,int res) {
    // A single diagonal from the bottom left to the top right across the whole square.
    int maxX = minX + res;
    int maxY = minY + res;
    int midX = minX + (res/2);
    int midY = minY + (res/2);
    g.setColor(Color.blue);
    g.drawLine(minX,midY,maxX,midY);
    g.setColor(Color.black);
    g.drawLine(minX,maxY,maxX,minY);
  }
  private static void paintRadbas(Graphics g,int minX,int minY,int res) {
    // Three half-width arcs make a bell: a rise ending at minX+res/4, an upper half arc peaking at
    // (midX,minY), and a fall ending at (maxX,maxY).
    int maxX = minX + res;
    int maxY = minY + res;
    int midX = minX + (res/2);
    int midY = minY + (res/2);
    g.setColor(Color.blue);
    g.drawLine(minX,maxY,maxX,maxY);
    g.setColor(Color.black);
    g.drawArc(minX-(res/4),minY,res/2,res,270,90);
    g.drawArc(midX-(res/4),minY,res/2,res,0,180);
    g.drawArc(maxX-(res/4),minY,res/2,res,180,90);
  }
  private static void paintSatlin(Graphics g,int minX,int minY,int res) {
    // Flat quarter, ramp, flat quarter; with res=14, res/4 is 3, so the ramp runs from minX+3 to
    // maxX-3.
    int maxX = minX + res;
    int maxY = minY + res;
    int midX = minX + (res/2);
    int midY = minY + (res/2);
    g.setColor(Color.blue);
    g.drawLine(minX,maxY,maxX,maxY);
    g.setColor(Color.black);
    g.drawLine(minX,maxY,minX+(res/4),maxY);
    g.drawLine(minX+(res/4),maxY,maxX-(res/4),minY);
    g.drawLine(maxX-(res/4),minY,maxX,minY);
  }
  private static void paintSatlins(Graphics g,int minX,int minY,int res) {
    // The same clipped ramp as paintSatlin, but the blue axis is drawn through the middle instead
    // of along the bottom.
    int maxX = minX + res;
    int maxY = minY + res;
    int midX = minX + (res/2);
    int midY = minY + (res/2);
    g.setColor(Color.blue);
    g.drawLine(minX,midY,maxX,midY);
    g.setColor(Color.black);
    g.drawLine(minX,maxY,minX+(res/4),maxY);
    g.drawLine(minX+(res/4),maxY,maxX-(res/4),minY);
    g.drawLine(maxX-(res/4),minY,maxX,minY);
  }
  private static void paintSoftmax(Graphics g,int minX,int minY,int res) {
    int maxX = minX + res;
    int maxY = minY + res;
    int midX = minX + (res/2);
    int midY = minY + (res/2);
    int length = g.getFontMetrics().stringWidth("S");
    int height = g.getFontMetrics().getHeight();
    g.setColor(Color.black);
    g.drawString("S",midX-(length/2),midY+(height/3));
  }
  private static void paintTansig(Graphics g,int minX,int minY,int res) {
    // The same S curve as paintLogsig, with the reference line through the middle.
    int maxX = minX + res;
    int maxY = minY + res;
    int midX = minX + (res/2);
    int midY = minY + (res/2);
    g.setColor(Color.blue);
    g.drawLine(minX,midY,maxX,midY);
    g.setColor(Color.black);
    g.drawArc(minX-(res/2),minY,res,res,270,90);
    g.drawArc(minX+(res/2),minY,res,res,90,90);
  }
  private static void paintTribas(Graphics g,int minX,int minY,int res) {
    // A triangle peaking at (midX,minY), rising from minX+res/4 and falling back to maxY at
    // maxX-res/4, with flat bottom segments on either side.
    int maxX = minX + res;
    int maxY = minY + res;
    int midX = minX + (res/2);
    int midY = minY + (res/2);
    g.setColor(Color.blue);
    g.drawLine(minX,maxY,maxX,maxY);
    g.setColor(Color.black);
    g.drawLine(minX,maxY,minX+(res/4),maxY);
    g.drawLine(minX+(res/4),maxY,midX,minY);
    g.drawLine(midX,minY,maxX-(res/4),maxY);
    g.drawLine(maxX-(res/4),maxY,maxX,maxY);
  }
  private static void paintF(Graphics g,int minX,int minY,int res) {
    int maxX = minX + res;
    int maxY = minY + res;
    int midX = minX + (res/2);
    int midY = minY + (res/2);
    int length = g.getFontMetrics().stringWidth("F");
    int height = g.getFontMetrics().getHeight();
    g.setColor(Color.black);
    g.drawString("F",midX-(length/2),midY+(height/3));
  }
}
