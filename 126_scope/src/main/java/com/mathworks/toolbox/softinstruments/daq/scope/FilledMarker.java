/*
 * Draws a filled polygon marker at plotted points. The constructor and setMarkerSize scale the
 * unit pattern by markerSize into integer vertex arrays. paint moves the origin to each point in
 * turn. It fills the shape with the face color and outlines it with the edge color, skipping
 * either when that color is null.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import java.awt.Graphics;

/**
  * Class for custom, filled-in polygonal markers.
 */
 
class FilledMarker extends Marker {
  /**
   * Scaled vertices; a pattern may hold at most 12 points, the size of these arrays.
   */
  protected int [] scaledX = new int[12];
  protected int [] scaledY = new int[12];
  protected double[] Xpattern;
  protected double[] Ypattern;

  public FilledMarker( double[] x, double[] y) {
    Xpattern = x;
    Ypattern = y;
    calculateScaledData();
  }

  /**
    * Sets the size of the marker.
    */
  public void setMarkerSize( int size)
  {
    markerSize = size;
    calculateScaledData();
  }
  
  protected void calculateScaledData()
  {
    for(int i=0; i<Xpattern.length; i++ ){
      // Truncates toward zero, e.g. pattern value 0.5 at size 7 gives 3.
      scaledX[i] = (int)(Xpattern[i] * markerSize);
      scaledY[i] = (int)(Ypattern[i] * markerSize);
    }
  }
  
  public void paint( Graphics g, int[] xbuffer, int[] ybuffer, int offset){
    // Only points below offset are drawn, stepping by markerInterval, e.g. interval 3 marks points
    // 0, 3, 6 and so on.
    for ( int i = 0; i < offset; i = i + markerInterval)
    {
      g.translate(xbuffer[i], ybuffer[i]);
      if ( markerFaceColor != null)
      {
        g.setColor( markerFaceColor);
        g.fillPolygon( scaledX, scaledY, Xpattern.length);
      }
      if ( markerEdgeColor != null)
      {
        g.setColor( markerEdgeColor);
        g.drawPolygon( scaledX, scaledY, Xpattern.length);
      }
      // Undoing the translation restores the origin for the next point and for the caller.
      g.translate(-xbuffer[i], -ybuffer[i]);
    }
  }
  
}
