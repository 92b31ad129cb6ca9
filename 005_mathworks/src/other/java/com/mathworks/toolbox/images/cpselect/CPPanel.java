package com.mathworks.toolbox.images.cpselect;

import com.mathworks.toolbox.images.ContextRect;
import com.mathworks.toolbox.images.ContextRectMouseListener;
import com.mathworks.toolbox.images.ImagePanel;
import com.mathworks.toolbox.images.PlainContextRectMouseListener;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Rectangle2D;

// The client of an CPScrollPane.
//
public class CPPanel extends ImagePanel {

	/**
	 * The same vector CPScrollPane.getPoints returns, so points added through the scroll pane are
	 * painted here.
	 */
	private CPVector fPoints;

	private ContextRect fDetailRect = null; // The update rectangle which gets

	// drawn on the overview image.

	// PRE: inPoints != null
	// Constructor: CPPanel
	// Post: Creates a new CPPanel object.
	public CPPanel(CPVector inPoints) {
		super();

		setPoints(inPoints);
		// Starts as a 0 x 0 rectangle, which paintComponent skips drawing until a real detail
		// rectangle is set.
		setDetailRect(new ContextRect(new Point(0, 0), 0.0, 0.0, this));

		// Mouse listener which manipulates the detail rectangle.
		setOverviewRectMouseListener(new PlainContextRectMouseListener(this, getDetailRect()));

	}

	// PRE: inPts != null
	// POST: Ensures the points vector is set as the the input value.
	void setPoints(CPVector inPts) {
		fPoints = inPts;
	}

	// Post: Returns a reference to the Vector of points.
	public CPVector getPoints() {
		return fPoints;
	}

	// PRE: r != null
	// POST: sets the detail rectangle to be.
	private void setDetailRect(ContextRect r) {
		fDetailRect = r;
	}

	// POST: Returns a reference to the detail rectangle.
	ContextRect getDetailRect() {
		return fDetailRect;
	}

	// Mouse Listener which helps to manage drags around the
	// location of the rectangle on the overview panel.
	private ContextRectMouseListener fOverviewRectMouseListener = null;

	// Method: setOverviewRectMouseListener
	// Pre : l != null
	// Post: Sets the pan listener
	private void setOverviewRectMouseListener(ContextRectMouseListener l) {
		fOverviewRectMouseListener = l;
	}

	// Method: getOverviewRectMouseListener
	// Post: Returns the pan listener
	ContextRectMouseListener getOverviewRectMouseListener() {
		return fOverviewRectMouseListener;
	}

	// Object: UpdateListener
	// Listens for any update events which cause the image to be re-centered
	// such as a pan, zoom, etc.
	private UpdateDetailListener fUpdateDetailListener = null;

	// Method: setUpdateDetailListener
	// Pre : l != null
	// Post: Sets fUpdateDetailListener with the specified value.
	void setUpdateDetailListener(UpdateDetailListener l) {
		fUpdateDetailListener = l;
	}

	private UpdateOverviewListener fUpdateOverviewListener = null;

	// Method: setUpdateOverviewListener
	// Pre : l != null
	// Post: Sets fUpdateOverviewListener with the specified value and enables it.
	void setUpdateOverviewListener(UpdateOverviewListener l) {
		fUpdateOverviewListener = l;
		// The listener is enabled as soon as it is installed, with no separate enable call.
		fUpdateOverviewListener.enable();
	}

	// METHOD: enableOverviewRect
	// ARGS: none
	// POST: sets up the behaviour of the app in response to drags
	// in the overview panel.
	void enableOverviewRect() {

		// Removing first keeps repeated calls from registering the same listener twice, which
		// would deliver every mouse event twice. Both this method and disableOverviewRect need
		// setUpdateDetailListener called first.
		disableOverviewRect();

		// Set mouse listeners to manipulate the rectangle.
		addMouseMotionListener(getOverviewRectMouseListener());
		addMouseListener(getOverviewRectMouseListener());

		// Make sure that the listeners for the detail panel are
		// registered.
		fUpdateDetailListener.enableMouseMotionListener();
		fUpdateDetailListener.enableOverviewChangeListener();

	}

	// METHOD: disableOverviewRect
	// ARGS: none
	// POST: Disables the functionality to drag the rectangle
	// but the "view" rectangle is still drawn.
	void disableOverviewRect() {
		removeMouseMotionListener(getOverviewRectMouseListener());
		removeMouseListener(getOverviewRectMouseListener());

		// Make sure that the listeners for the detail panel are disabled.
		fUpdateDetailListener.disableMouseMotionListener();
		fUpdateDetailListener.disableOverviewChangeListener();

	}

	// In original image coordinates.
	public void setDetailImageRect(Rectangle2D r) {
		// Takes image coordinates, not screen coordinates.
		getDetailRect().setRect(r);
	}

	// In original image coordinates.
	Rectangle2D getDetailImageRect() {
		return getDetailRect().getFrame();
	}

	// PRE: g2 != null
	// Method: drawDetailRect
	// Post: draws the detail rect for assistance in image panning.
	private void drawDetailRect(Graphics2D g2) {
		getDetailRect().drawRect(g2);
	}

	// PRE: g != null
	// POST: Draws the image, the control points and, if not empty,
	// the detail rectangle.
	public void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;

		// The image is painted first so the points and the rectangle are drawn over it.
		super.paintComponent(g2);

		getPoints().paintControlPoints(g2, this);
		// Both sides must be strictly positive; a zero width or height, such as the initial 0 x 0,
		// draws nothing.
		if (getDetailRect().getWidth() > 0 && getDetailRect().getHeight() > 0) {
			drawDetailRect(g2);
		}

	}

}
