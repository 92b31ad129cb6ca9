/*
 * Polyline in grid coordinates that adds itself to its canvas's lines and, scaled by m, draws with
 * an arrowhead at its last point.
 */
package com.mathworks.toolbox.nnet;

import java.awt.Color;
import java.awt.Graphics;

/**
* Define a network line
*/
public class NNLine {
  NetworkCanvas owner;
  int[][] points;
  boolean arrow;
  public NNLine(NetworkCanvas owner, int[][] points) {
    this.owner = owner;
    this.points = points;
    this.arrow = true;
    owner.lines.addElement(this);
  }
  void paint(Graphics g, int m) {
    g.setColor(Color.black);
    for (int i=1; i < points.length; i++) {
      g.drawLine(points[i-1][0]*m,points[i-1][1]*m,points[i][0]*m,points[i][1]*m);
    }  
    if (arrow) {
      // The arrow uses the last two points, so points needs at least two entries.
      double x1 = (float)points[points.length-2][0]*m;
      double y1 = (float)points[points.length-2][1]*m;
      double x2 = (float)points[points.length-1][0]*m;
      double y2 = (float)points[points.length-1][1]*m;
      double d = Math.atan2(y2-y1,x2-x1);
      double offset = Math.PI * 0.85;
      double s = (double)m/2;
      // The head's two wings sit 0.85π (153°) either side of the segment direction, m/2 pixels
      // long. With m = 10 and a rightward segment, they land near (x2-4, y2+2) and (x2-4, y2-2).
      int[] px = {(int)x2, (int)(x2+Math.cos(d+offset)*s), (int)(x2+Math.cos(d-offset)*s)};
      int[] py = {(int)y2, (int)(y2+Math.sin(d+offset)*s), (int)(y2+Math.sin(d-offset)*s)};
      g.fillPolygon(px,py,3);
      g.drawPolygon(px,py,3);
    }
  }
}
