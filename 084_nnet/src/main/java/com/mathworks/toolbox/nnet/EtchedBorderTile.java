/*
 * Draws the pieces of a grooved border, one tile at a time: each side or corner method paints a
 * dark-gray line through the middle of a w by h tile and a white line one pixel below or to the
 * right of it, so the two together look like a line cut into the surface. The side methods draw
 * one straight line across the whole tile. The corner methods draw an L from the tile's center to
 * two of its edges, so corner tiles join the lines of the tiles beside them.
 */
package com.mathworks.toolbox.nnet;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Not exactly an etched border as far as I'm concerned,
 * but close enough.
 */
class EtchedBorderTile extends BorderTile {

	protected EtchedBorderTile(int width, int height, int blockSize) {
		super(width, height, blockSize);
	}

	protected void paintNorth(Graphics graphics, int w, int h) {
		// The line sits at the vertical middle; for h = 8, h2 = 4, so dark gray goes at y = 4 and
		// white at y = 5.
		int		h2 = h / 2;

		graphics.setColor(Color.darkGray);
		graphics.drawLine(0, h2, w, h2);
		graphics.setColor(Color.white);
		graphics.drawLine(0, h2 + 1, w, h2 + 1);
	}

	protected void paintNortheast(Graphics graphics, int w, int h) {
		int		w2 = w / 2, h2 = h / 2;

		graphics.setColor(Color.darkGray);
		graphics.drawLine(0, h2, w2, h2);
		graphics.drawLine(w2, h2, w2, h);
		graphics.setColor(Color.white);
		// The white horizontal stops at w2 - 1 so it does not cross the dark vertical at x = w2;
		// the white vertical starts at h2 + 1 and runs down beside the dark one.
		graphics.drawLine(0, h2 + 1, w2 - 1, h2 + 1);
		graphics.drawLine(w2 + 1, h2 + 1, w2 + 1, h);
	}

	protected void paintEast(Graphics graphics, int w, int h) {
		int		w2 = w / 2;

		graphics.setColor(Color.darkGray);
		graphics.drawLine(w2, 0, w2, h);
		graphics.setColor(Color.white);
		graphics.drawLine(w2 + 1, 0, w2 + 1, h);
	}

	protected void paintSoutheast(Graphics graphics, int w, int h) {
		int		w2 = w / 2, h2 = h / 2;

		graphics.setColor(Color.darkGray);
		graphics.drawLine(0, h2, w2, h2);
		graphics.drawLine(w2, 0, w2, h2);
		graphics.setColor(Color.white);
		// Here both white lines run on to the point (w2 + 1, h2 + 1), where they meet and close
		// the inner side of the corner.
		graphics.drawLine(0, h2 + 1, w2 + 1, h2 + 1);
		graphics.drawLine(w2 + 1, 0, w2 + 1, h2 + 1);
	}

	protected void paintSouth(Graphics graphics, int w, int h) {
		int		h2 = h / 2;

		graphics.setColor(Color.darkGray);
		graphics.drawLine(0, h2, w, h2);
		graphics.setColor(Color.white);
		graphics.drawLine(0, h2 + 1, w, h2 + 1);
	}

	protected void paintSouthwest(Graphics graphics, int w, int h) {
		int		w2 = w / 2, h2 = h / 2;

		graphics.setColor(Color.darkGray);
		graphics.drawLine(w2, h2, w, h2);
		graphics.drawLine(w2, 0, w2, h2);
		graphics.setColor(Color.white);
		graphics.drawLine(w2 + 1, h2 + 1, w, h2 + 1);
		// The white vertical stops at h2 - 1, one pixel above the dark horizontal at y = h2, so
		// the two never overlap.
		graphics.drawLine(w2 + 1, 0, w2 + 1, h2 - 1);
	}

	protected void paintWest(Graphics graphics, int w, int h) {
		int		w2 = w / 2;

		graphics.setColor(Color.darkGray);
		graphics.drawLine(w2, 0, w2, h);
		graphics.setColor(Color.white);
		graphics.drawLine(w2 + 1, 0, w2 + 1, h);
	}

	protected void paintNorthwest(Graphics graphics, int w, int h) {
		int		w2 = w / 2, h2 = h / 2;

		graphics.setColor(Color.darkGray);
		graphics.drawLine(w2, h2, w, h2);
		graphics.drawLine(w2, h2, w2, h);
		graphics.setColor(Color.white);
		graphics.drawLine(w2 + 1, h2 + 1, w, h2 + 1);
		graphics.drawLine(w2 + 1, h2 + 1, w2 + 1, h);
	}

}
