package com.mathworks.toolbox.images.cpselect;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

/**
 * A control point location in image coordinates, belonging to a
 * ControlPointPair.
 */

public class ControlPoint extends Point2D.Double {

	/**
	 * The pair which contains the ControlPoint.
	 */
	private ControlPointPair fPair = null;

	// Constructor: ControlPoint
	// Post: creates a new ControlPoint at (x, y).

	public ControlPoint(double x, double y) {
		super();

		setLocation(x, y);
	}

	public ControlPoint(Point2D p) {
		super();

		setLocation(p);
	}

	public static int getRadius() {
		return CPSymbol.getRadius();
	}

	// POST: Sets the ControlPointPair to inPair.
	public void setPair(ControlPointPair inPair) {
		fPair = inPair;
	}

	// POST: Gets the ControlPointPair.
	public ControlPointPair getPair() {
		return fPair;
	}

	// POST: Returns true of the inputted values are
	// close enough to the true values.
	public boolean hit(double x, double y) {

		boolean isTrue = false;
		// The test is inclusive, with one pixel of slack on the Euclidean distance. For example,
		// with a radius of 4, a click exactly 5.0 away still hits.
		if (getRadius() + 1 >= distance(x, y)) {
			isTrue = true;
		}

		return isTrue;
	}

	// POST: Updates the Point to their new location
	// and causes a repaint.
	public void move(double x, double y, JComponent l) {
		// Sets the coordinates directly and repaints only the given component.
		this.x = x;
		this.y = y;
		l.repaint();
	}

	// POST: Moves the point to the new location if
	// it lies inside the image.
	void dragPoint(double x, double y, CPScrollPane scrollPane) {
		// Bounds are inclusive; a position outside the image leaves the point where it was.
		if (x >= 0 && x <= scrollPane.getImPanel().getImageWidth()
				&& y >= 0 && y <= scrollPane.getImPanel().getImageHeight()) {
			
			move(x, y, scrollPane.getImPanel());
		}
		// if drag point was predicted, forget about prediction !!
		ControlPointPair pair = this.getPair();
		if (pair.isPredicted(this)) {
			pair.setPredictedPoint(null);
		}
	}

	// PRE: g, m != null.
	// POST: Draws symbol representing the point onto the input Graphics. (g)
	public void paintComponent(Graphics g, CPPanel m) {
		Graphics2D g2 = (Graphics2D) g;

		Point loc = m.toScreenCoordinates(this);
		// Requires setPair to have been called; the pair chooses the symbol and whether it is
		// drawn as active.
		fPair.getCPSymbol(this).paintSymbol(g2, loc, fPair.isActive());
	}
}
