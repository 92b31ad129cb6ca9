/*
 * Paints a filled circle of markerSize, centred on every markerInterval-th point, in
 * markerEdgeColor, and draws nothing when that colour is null.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import java.awt.Graphics;

class DotMarker extends Marker {

    public void paint(Graphics g, int[] xPoints, int[] yPoints, int numPoints) {
        if (markerEdgeColor == null) {
            return;
        }
        g.setColor(markerEdgeColor);

        int shiftApp = markerSize / 2;
        for (int i = 0; i < numPoints; i += markerInterval) {
            g.fillOval(xPoints[i] - shiftApp, yPoints[i] - shiftApp, markerSize, markerSize);
        }
    }

}
