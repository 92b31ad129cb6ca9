/*
 * Draws stroke-only markers from bits of type: bit 1 gives a plus sign and bit 2 an x, so type 3
 * draws both. Each arm reaches half of markerSize from the point. Nothing is drawn when the edge
 * color is null, and points are visited below offset in steps of markerInterval.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import java.awt.Graphics;

/**
  * Class for custom line markers.
 */

class LineMarker extends Marker {
  int type;

  public LineMarker( int type) {
    super();
    this.type = type;
  }
  
  public void paint( Graphics g, int[] xbuffer, int[] ybuffer, int offset)
  {
    if(markerEdgeColor == null)
      return;
    g.setColor(markerEdgeColor);
    // Integer division, e.g. size 7 gives arms of 3 pixels on each side.
    int markerSize2 = markerSize/2;
    for(int i=0; i< offset; i = i + markerInterval)
    {
      if( 0 != (type & 1)) //plus sign
      {
        g.drawLine( xbuffer[i] - markerSize2, ybuffer[i], xbuffer[i] + markerSize2, ybuffer[i]);
        g.drawLine( xbuffer[i], ybuffer[i] - markerSize2, xbuffer[i], ybuffer[i] + markerSize2);
      }
      if( 0 != (type & 2)) //x sign
      {
        g.drawLine( xbuffer[i]-markerSize2, ybuffer[i]-markerSize2, xbuffer[i]+markerSize2, ybuffer[i]+markerSize2);
        g.drawLine( xbuffer[i]-markerSize2, ybuffer[i]+markerSize2, xbuffer[i]+markerSize2, ybuffer[i]-markerSize2);
      }
    }
  } //end paint
  
} //end LineMarker
