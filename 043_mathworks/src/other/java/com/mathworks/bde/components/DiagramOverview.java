package com.mathworks.bde.components;

import com.mathworks.bde.controllers.BaseDragHandler;
import com.mathworks.bde.controllers.DiagramController;
import com.mathworks.bde.controllers.DragHandler;
import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.elements.DiagramElement;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

/**
 * DiagramOverview is an overview of the entire diagram in a DiagramScrollPane.
 * 
 * A position indicator is painted on top of the diagram overview to show what 
 * portion of the diagram is currently visible in the focus diagram's scroll pane.
 * 
 * Pressing the mouse causes the DiagramOverview to present the particular
 * piece of the diagram at the mouse position and if the button remains pressed
 * then dragging the mouse on the DiagramOverview smoothly scrolls the focus diagram
 * display along with the mouse motion.
 */
public class DiagramOverview extends DiagramView implements AdjustmentListener,
															ComponentListener {
	/**
	 * The color to use to fill out the interior of the view position indicator.
	 */
	private final transient Color boxColor = new Color(0.6784f, 0.6980f, 0.8118f, 0.2f);
	/**
	 * The color to use to draw the border of the view position indicator.
	 */
	private final transient Color boxEdgeColor = new Color(0.6784f, 0.6980f, 0.8118f);

	/**
	 * The rect of the view position indicator.
	 */
	private Rectangle boxPosition = new Rectangle();

	/**
	 * The empty diagram that provides the diagram for this DiagramOverview
	 * before focus has shifted to a focus diagram.
	 */
	private static Diagram emptyDiagram = new Diagram();

	/**
	 * The DiagramScrollPane corresponding to the current focus diagram.
	 */
	private DiagramScrollPane pane;

	/**
	 * Image used to speed up redraws by only drawing the area of the diagram
	 * within the clip to an image and then drawing the image while it draws
	 * the overview box around the boundary of the clip.
	 */
	private transient Image image = null;

	/**
	 * DragHandler that handles panning the focus view by dragging
	 * in the overview
	 */
	private DragHandler overViewHandler;

	/**
	 * Constructs a new DiagramOverview
	 */
	public DiagramOverview() {
		// Starts on the shared static empty diagram so there is something to hold before any pane
		// has focus.
		super(emptyDiagram);
		// If a pane already holds focus, this registration calls focusChanged at once, so pane and
		// scale can be set before the lines below run.
		DiagramScrollPane.setOverview(this);
		addComponentListener(this);
		overViewHandler = new OverviewEventHandler();
		setDiagramController(new OverviewController(this));
		setShowGrid(false);
	}

	/**
	 * Notifies this DiagramOverview that the focus pane is now
	 * <code>newFocusPane</code>.
	 * 
	 * @param newFocusPane - the new focus pane
	 */
	public void focusChanged(DiagramScrollPane newFocusPane) {
		// Detach from the previous pane first, so its scrolling or resizing no longer reaches this
		// overview.
		if (pane != null) {
			pane.getDiagramView().removeComponentListener(this);
			pane.getHorizontalScrollBar().removeAdjustmentListener(this);
			pane.getVerticalScrollBar().removeAdjustmentListener(this);
		}
		// A null pane leaves the old diagram set, but paintComponent then only fills gray.
		pane = newFocusPane;
		if (pane != null) {
			DiagramView newFocusView = pane.getDiagramView();
			setDiagram(newFocusView.getDiagram());
			pane.getHorizontalScrollBar().addAdjustmentListener(this);
			pane.getVerticalScrollBar().addAdjustmentListener(this);
			newFocusView.addComponentListener(this);
			scaleToFit();
		}
	}

	/**
	 * DiagramOverview overrides setScale to set its internal scale value
	 * and repaint.
	 * 
	 * @param scale the scale factor for this view
	 */
	public void setScale(double scale) {
		// Only the field is stored and a repaint requested; super.setScale is not called.
		this.scale = scale;
		repaint();
	}

	/**
	 * DiagramOverview overrides paintComponent to paint the diagram through
	 * the buffer image and draw the view position indicator on top of it.
	 */
	public void paintComponent(Graphics g) {
		Shape clip = g.getClipBounds();
		if (clip == null) {
			clip = getBounds();
		}

		if (pane == null) {
			g.setColor(Color.gray);
			g.fillRect(0, 0, getWidth(), getHeight());
		} else {
			Graphics2D g2d = (Graphics2D) g;
			// The diagram goes through the buffer image drawn unscaled at 0,0; the box is drawn
			// after g2d.scale, so its coordinates are in diagram units.
			paintToImage(g2d.getClip());
			g2d.drawImage(image, 0, 0, null);

			g2d.scale(scale, scale);

			Rectangle viewRect = pane.getViewRectangle();
			double overScaleFactor = pane.getDiagramView().getScale();
			g2d.setColor(boxColor);
			// viewRect is in focus-view pixels, so dividing by that view's scale gives diagram
			// units; subtracting 2/scale keeps the box two overview pixels narrower. Example:
			// focus scale 2 and a 400x300 viewRect give 200x150 units; at overview scale 0.5 this
			// is 196x146, drawn as 98x73 pixels.
			g2d.fillRect((int) (viewRect.x / overScaleFactor),
					(int) (viewRect.y / overScaleFactor),
					(int) (viewRect.width / overScaleFactor - 2 / scale),
					(int) (viewRect.height / overScaleFactor - 2 / scale));

			g2d.setColor(boxEdgeColor);
			g2d.drawRect((int) (viewRect.x / overScaleFactor),
					(int) (viewRect.y / overScaleFactor),
					(int) (viewRect.width / overScaleFactor - 2 / scale),
					(int) (viewRect.height / overScaleFactor - 2 / scale));
		}
	}

	/**
	 * Re-creates the image used to speed up the overview paint job if
	 * the current image does not match the overview size.
	 */
	private void resizeImage() {
		// Recreated only when the overview size changes; BufferedImage rejects a zero width or
		// height, so this needs a laid-out component.
		if (image == null || getWidth() != image.getWidth(null)
				|| getHeight() != image.getHeight(null)) {
			image = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
		}
	}

	/**
	 * Paints the portion of the DiagramOverview defined by <code>drawBounds</code>
	 * to the redraw buffer image.
	 * 
	 * @param drawBounds the clip to paint
	 */
	private void paintToImage(Shape drawBounds) {
		resizeImage();
		Graphics2D g = (Graphics2D) image.getGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Only the clip is repainted into the buffer; pixels outside it keep their earlier
		// contents.
		g.setClip(drawBounds);
		try {
			super.paintComponent(g);
		} finally {
			g.dispose();
		}
	}

	/**
	 * DiagramOverview overrides setBounds to trigger scaleToFit
	 * 
	 * @see #scaleToFit()
	 */
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		// Every bounds change refits the scale to the new overview size.
		scaleToFit();
	}

	/**
	 * Scales the DiagramOverview so that the whole view of the
	 * current focus diagram fits into it.
	 */
	private final void scaleToFit() {
		if (pane == null) {
			return;
		}
		Rectangle viewBounds = pane.getDiagramView().getBounds();

		// Overview pixels per diagram unit. Example: focus scale 2, focus view 1000 wide, overview
		// 200 wide gives 2*200/1000 = 0.4. The smaller factor is used so the whole view fits both
		// ways.
		double widthScaleFactor = pane.getDiagramView().getScale() * getWidth()
				/ viewBounds.width;
		double heightScaleFactor = pane.getDiagramView().getScale() * getHeight()
				/ viewBounds.height;

		if (widthScaleFactor < heightScaleFactor) {
			setScale(widthScaleFactor);
		} else {
			setScale(heightScaleFactor);
		}

		// The preferred size is fixed at 100x100 whatever scale was chosen.
		setPreferredSize(new Dimension(100, 100));
	}

	/**
	 * The diagram overview must resize its diagram to keep everything fit to
	 * when the overview size changes.
	 * 
	 * @param e a ComponentEvent
	 */
	public void componentResized(ComponentEvent e) {
		scaleToFit();
	}

	/**
	 * When the scroll position of the diagram changes, the position box
	 * surrounding the currently visible area needs to be moved.  When
	 * the size of the visible part of the diagram changes, the position
	 * box needs to be resized.
	 * 
	 * @param e AdjustmentEvent
	 */
	public void adjustmentValueChanged(AdjustmentEvent e) {
		// Adjustment listeners exist only while a pane is set, so pane is non-null here. The
		// stored rectangle is repainted before being replaced, then the new one after.
		super.repaint(boxPosition.x, boxPosition.y, boxPosition.width, boxPosition.height);
		double overScaleFactor = pane.getDiagramView().getScale();
		boxPosition = pane.getViewRectangle();
		// x and y are rounded, while width and height are truncated by the compound int division:
		// 305 / 2.0 gives 152.
		boxPosition.x = (int) Math.round(boxPosition.x / overScaleFactor);
		boxPosition.y = (int) Math.round(boxPosition.y / overScaleFactor);
		boxPosition.width /= overScaleFactor;
		boxPosition.height /= overScaleFactor;
		super.repaint(boxPosition.x, boxPosition.y, boxPosition.width, boxPosition.height);
	}

	public void componentHidden(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	public void componentShown(ComponentEvent e) {
	}

	public void elementAdded(DiagramElement element) {
	}

	/**
	 * Event handler surface for the DiagramOverview
	 */
	@SuppressWarnings("serial")
	class OverviewController extends DiagramController {
		public OverviewController(DiagramView theView) {
			super(theView);
		}

		/**
		 * Every press in the overview goes to the single pan handler, whatever lies under the
		 * mouse.
		 */
		protected DragHandler determineHandlerForMousePressed(MouseEvent mousePressEvent) {
			return overViewHandler;
		}
	}

	/**
	 * A simple drag handler for the whole DiagramOverview pane. Moves
	 * the diagram centered on the mouse.
	 */
	class OverviewEventHandler extends BaseDragHandler {
		/**
		 * Last handled mouse point, shared by press and drag so each drag pans only by the
		 * movement since the previous event.
		 */
		private Point p = new Point();

		public void press(MouseEvent e, DiagramController controller) {
			if (pane != null) {
				Point mouseDownPoint = controller.getMouseDownPoint();
				p.x = mouseDownPoint.x;
				p.y = mouseDownPoint.y;
				pane.panToCenter(p.x, p.y);
			}
		}

		public void drag(MouseEvent e, DiagramController controller) {
			if (pane != null) {
				Point mouseCurrentPoint = controller.getMouseCurrentPoint();
				// Deltas are passed to panBy as diagram units.
				pane.panBy(mouseCurrentPoint.x - p.x, mouseCurrentPoint.y - p.y);
				p.x = mouseCurrentPoint.x;
				p.y = mouseCurrentPoint.y;
			}
		}
	}
}
