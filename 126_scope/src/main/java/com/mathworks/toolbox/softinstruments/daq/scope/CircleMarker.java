package com.mathworks.toolbox.softinstruments.daq.scope;

import java.awt.Graphics;

/**
 * Class to paint a circular data marker.
 */
class CircleMarker extends Marker {

  /** Paints Markers (Circle Marker) for the channel.
   *
   * @param g graphics context to paint to.
   * @param scaledValuesX x coordinates of samples.
   * @param scaledValuesY y coordinates of samples.
   * @param size number of samples to paint markers for.
   */
  public void paint(Graphics g, int[] scaledValuesX, int[] scaledValuesY, int size) {

    // The offset centres the oval on the sample. For example, markerSize 8 gives offset 4, so the
    // oval starts at x-4, y-4.
    int offset = markerSize / 2;
    // markerInterval must be positive or the loop never ends. Markers go on samples 0, n, 2n and
    // so on.
    for (int i = 0; i < size; i += markerInterval) {

      // Fill the marker
      if (markerFaceColor != null) {
        g.setColor(markerFaceColor);
        g.fillOval(scaledValuesX[i] - offset, scaledValuesY[i] - offset, markerSize, markerSize);
      }

      // Draw the edge of the marker
      if (markerEdgeColor != null) {
        g.setColor(markerEdgeColor);
        g.drawOval(scaledValuesX[i] - offset, scaledValuesY[i] - offset, markerSize, markerSize);
      }
    }
  }
}
