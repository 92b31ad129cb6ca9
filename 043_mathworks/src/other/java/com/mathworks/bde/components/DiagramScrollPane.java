package com.mathworks.bde.components;

import com.mathworks.bde.elements.DiagramElement;
import com.mathworks.mwswing.MJScrollPane;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.ref.WeakReference;
import java.util.Collection;

import javax.swing.ScrollPaneConstants;

/**
 * DiagramScrollPane provides a scrollpane wrapper for a diagram view component.
 * The purpose of this class is to provide the ability to pan/scroll the view
 * in addition to the standard zooming.
 * 
 * DiagramScrollPane cooperates with the DiagramOverview UI element by notifying
 * the DiagramOverview whenever this component becomes the focus component.
 * This is used by the overview panel to keep its display synchronized with
 * the focus diagram.
 */
public class DiagramScrollPane extends MJScrollPane implements FocusListener, ComponentListener {
	/**
	 * The DiagramView component that is contained in this DiagramScrollPane.
	 */
	protected DiagramView view;

	/**
	 * Weak reference to the overview so that this class does not keep it alive.
	 */
	private static WeakReference<DiagramOverview> overview = null;

	/**
	 * Used to implement the global keyboard "focus".
	 * <p>Not quite the same as the AWT Keyboard Focus or Mouse Focus!
	 */
	private static WeakReference<DiagramScrollPane> lastPaneToGetFocus = null;

	/**
	 * flag for performing the initial scroll-pane resize
	 */
	private boolean initialized = false;

	/**
	 * Leaves view null and registers no listeners.
	 */
	public DiagramScrollPane() {
	}

	/**
	 * Constructs a DiagramScrollPane wrapping <code>view</code>
	 * 
	 * @param view the diagram view to wrap
	 */
	public DiagramScrollPane(DiagramView view) {
		super(view);
		this.view = view;
		// Focus gained by the view, not the pane, is what makes this pane the focus pane for the
		// overview.
		this.view.addFocusListener(this);
		this.addComponentListener(this);
		this.view.setScrollPane(this);

		setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
	}

	/**
	 * DiagramScrollPane only lets you zoom one of the pair (view and scrollpane)
	 * so use this method to return the view for zooming.
	 * 
	 * @return diagram view
	 */
	public DiagramView getDiagramView() {
		return view;
	}

	private void zoomTo(double d) {
		view.setScale(d);
	}

	/**
	 * Zooms to the scale <code>newScale</code> keeping the center of the pane
	 * the same.
	 * @param newScale - the new scale factor
	 */
	public void zoomToKeepingCenter(double newScale) {
		// The center is taken in diagram units at the old scale, because the view rectangle
		// changes once the scale does. Example: x 100, width 400 at scale 1 gives 300; at scale 2
		// the new x is 600 - 200 = 400.
		Rectangle visibleRect = getViewport().getViewRect();
		double hCenterOldScale = (visibleRect.x + visibleRect.width / 2.0) / view.getScale();
		double vCenterOldScale = (visibleRect.y + visibleRect.height / 2.0) / view.getScale();
		view.setScale(newScale);
		// Re-read because the scale change can alter the visible size.
		visibleRect = getViewport().getViewRect();
		int x = (int) (hCenterOldScale * newScale - visibleRect.width / 2);
		int y = (int) (vCenterOldScale * newScale - visibleRect.height / 2);
		Dimension d = view.getSize();

		// Clamp to the far edge first, then to zero, so a view smaller than the viewport ends at
		// 0, never negative.
		if (d.width < x + visibleRect.width)
			x = d.width - visibleRect.width;
		if (d.height < y + visibleRect.height)
			y = d.height - visibleRect.height;

		if (x < 0)
			x = 0;
		if (y < 0)
			y = 0;
		Point p = new Point(x, y);
		getViewport().setViewPosition(p);
		revalidate();
	}

	/**
	 * Pans to upper left corner at <code>x,y</code>
	 * @param x - New pan x
	 * @param y - New pan y
	 */
	private void panTo(int x, int y) {
		double scale = view.getScale();
		// x and y are diagram units; multiplying by the scale gives view pixels.
		int panx = (int) Math.round(x * scale);
		int pany = (int) Math.round(y * scale);

		if (panx < 0) {
			panx = 0;
		}
		if (pany < 0) {
			pany = 0;
		}

		Rectangle currentView = getViewRectangle();
		Dimension viewSize = (view.getSize());
		// When the view is larger than the viewport, these keep the visible rectangle inside it.
		if ((panx + currentView.width) > viewSize.width) {
			panx = viewSize.width - currentView.width;
		}
		if ((pany + currentView.height) > viewSize.height) {
			pany = viewSize.height - currentView.height;
		}

		Point p = new Point((panx), (pany));
		getViewport().setViewPosition(p);
	}

	/**
	 * Pans delta x and y
	 * @param dx - Delta x
	 * @param dy - Delta y
	 */
	public void panBy(int dx, int dy) {
		double scale = view.getScale();
		Rectangle viewRect = getViewRectangle();
		// The current corner is converted to diagram units before the delta is added. Example: x
		// 300 at scale 1.5 is 200; with dx 10 it becomes 210, or pixel 315.
		panTo((int) Math.round(viewRect.x / scale + dx), (int) Math.round(viewRect.y / scale + dy));
	}

	/**
	 * Zooms to fit w,h in the view
	 * @param width - Width of the element to be fit into the view
	 * @param height - Height of the element to be fit into the view
	 */
	private void zoomToFit(int width, int height) {
		Rectangle rect = getViewRectangle();

		// An unlaid-out viewport has zero size; returning here avoids setting a zero scale.
		if (rect.width == 0 || rect.height == 0) {
			return;
		}

		double wr = (double) rect.width / (double) width;
		double hr = (double) rect.height / (double) height;

		// The smaller ratio wins so both dimensions fit: a 800x600 viewport and 1600x600 content
		// give 0.5.
		if (wr < hr) {
			zoomTo(wr);
		} else {
			zoomTo(hr);
		}
	}

	/**
	 * Zooms the view to fit all of the diagram elements into
	 * the view rectangle.
	 * 
	 * @see #zoomToFit(int, int)
	 */
	private void zoomToFitElements() {
		Rectangle bounds = view.getDiagram().getElementsBounds();

		if (bounds != null) {
			// Doubling x and y repeats the leading margin on the far side: x 50 and width 300 fit
			// a width of 400.
			zoomToFit(2 * bounds.x + bounds.width, 2 * bounds.y + bounds.height);
		}
	}

	/**
	 * Centers the view at (x, y).
	 * 
	 * @param x
	 * @param y
	 */
	public void panToCenter(int x, int y) {
		Rectangle viewRect = getViewRectangle();
		double scale = view.getScale();
		// Converts the visible size to diagram units, truncated by the int division, so the given
		// point becomes the center.
		viewRect.width /= scale;
		viewRect.height /= scale;
		panTo(x - viewRect.width / 2, y - viewRect.height / 2);
	}

	/**
	 * Pans the view to center on the current diagram element selection.
	 */
	public void pantToCenterSelection() {
		Collection<DiagramElement> selection = view.getDiagram().getSelectionManager().getSelection();
		// An empty selection leaves the view where it is; null bounds are ignored by
		// panToCenter(Rectangle).
		if (selection.size() > 0) {
			panToCenter(DiagramElement.getElementsBounds(selection));
		}
	}

	/**
	 * Pans the view to center on <code>bounds</code>.
	 * 
	 * @param bounds
	 */
	private void panToCenter(Rectangle bounds) {
		if (bounds != null) {
			panToCenter(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
		}
	}

	/**
	 * Pans to center the diagram elements in the view.
	 * 
	 * @see #panToCenter(Rectangle)
	 */
	private void panToCenterElements() {
		Rectangle bounds = view.getDiagram().getElementsBounds();
		// Null bounds are allowed; panToCenter(Rectangle) ignores them.
		panToCenter(bounds);
	}

	/**
	 * Sizes diagram so that layout is optimally sized to fit the whole contents.
	 */
	public void sizeDiagramToFitElements() {
		view.sizeDiagramViewCentering();
	}

	/**
	 * Zooms to fit the diagram elements in the view then pans to center
	 * them within the view.
	 */
	public void centerAndFitElements() {
		// Zoom before panning, since the pan converts with the new scale.
		zoomToFitElements();
		panToCenterElements();
	}

	/**
	 * Zooms to fit all selected items and centers them in the view.
	 */
	public void centerAndFitSelection() {
		Collection<DiagramElement> selection = view.getDiagram().getSelectionManager().getSelection();
		if (selection.size() > 0) {
			Rectangle bounds = DiagramElement.getElementsBounds(selection);
			if (bounds != null) {
				// Fits the selection bounds exactly, with no margin, unlike the doubled margin
				// used for all elements.
				zoomToFit(bounds.width, bounds.height);
				revalidate();
				double scale = view.getScale();
				Rectangle viewRect = getViewRectangle();
				// The selection center in diagram units, using integer halves, is scaled to pixels
				// and offset by half the viewport.
				double x = (bounds.x + bounds.width / 2) * scale - viewRect.width / 2;
				double y = (bounds.y + bounds.height / 2) * scale - viewRect.height / 2;

				Point p = new Point((int) x, (int) y);
				getViewport().setViewPosition(p);
			}
		}
	}

	/**
	 * Returns the rectangle of the DiagramView that is currently
	 * displayed in the view portion of the pane.
	 * 
	 * @return Rectangle
	 */
	public Rectangle getViewRectangle() {
		return getViewport().getViewRect();
	}

	public static void setOverview(DiagramOverview theOverview) {
		// Weak references, so neither static keeps a pane or the overview alive. A new overview is
		// synced at once with the pane that last gained focus, if that pane still exists.
		DiagramScrollPane.overview = new WeakReference<DiagramOverview>(theOverview);
		if (DiagramScrollPane.lastPaneToGetFocus != null && 
				DiagramScrollPane.lastPaneToGetFocus.get() != null) {
			DiagramScrollPane.lastPaneToGetFocus.get().notifyOverview();
		}
	}

	private void notifyOverview() {
		// The overview may be unset or already collected; both are checked.
		if (DiagramScrollPane.overview != null && DiagramScrollPane.overview.get() != null) {
			DiagramScrollPane.overview.get().focusChanged(this);
		}
	}

	public void focusGained(FocusEvent e) {
		DiagramScrollPane.lastPaneToGetFocus = new WeakReference<DiagramScrollPane>(this);
		notifyOverview();
	}

	public void focusLost(FocusEvent e) {
		// After focus is lost, a newly registered overview is not synced until some pane gains
		// focus again.
		DiagramScrollPane.lastPaneToGetFocus = null;
	}

	/**
	 * Until the initial size of the pane is known, this only sets up the
	 * initial diagram size; after that it paints normally.
	 */
	public void paint(Graphics g) {
		// Until the viewport has a nonzero width, nothing is painted. The pass that initializes
		// sizes the diagram once and also paints nothing.
		if (initialized) {
			super.paint(g);
		} else {
			Dimension rect = getInitialSize();
			if (rect.width != 0) {
				initialized = true;
				// descendant-dependent operations (will be called once)
				int initWidth = rect.width + getVerticalScrollBar().getWidth();
				int initHeight = rect.height + getHorizontalScrollBar().getHeight();
				view.getDiagram().setSize(initWidth, initHeight);
				view.getDiagram().setInitSize(initWidth, initHeight);
				adjustOnInitResize();
			}
		}
	}

	/**
	 * this method contains the descendant-dependent implementation 
	 * of the first scroll-pane resize - to be overridden
	 */
	public void adjustOnInitResize() {
	}

	/**
	 * sets the initialized state of the DiagramScrollPane
	 * @param flag new value
	 */
	public void setInitialized(boolean flag) {
		// Setting false makes the next paint redo the initial sizing.
		initialized = flag;
	}

	/**
	 *  returns the size of the viewport's visible rectangle, or an empty
	 *  Dimension if its width is still zero
	 * @return Dimension obj containing the initial size
	 */
	public Dimension getInitialSize() {
		Dimension result = new Dimension(0, 0);
		Rectangle r = getViewport().getViewRect();
		// Height is copied only with a nonzero width, so a zero width always yields 0x0, which
		// paint treats as not ready.
		if (r.width != 0) {
			result.width = r.width;
			result.height = r.height;
		}
		return result;
	}

	/**
	 * The DiagramScrollPane attempts to always keep the diagram 
	 * fully visible if <code>libraryBehavior</code> is set.
	 */
	public void componentResized(ComponentEvent e) {
		if (isLibraryBehavior()) {
			Rectangle bounds = view.getDiagram().getElementsBounds();
			// The preferred size repeats the elements' leading margin on the far side, as
			// zoomToFitElements does.
			Dimension dim = new Dimension(2 * bounds.x + bounds.width, 2 * bounds.y + bounds.height);
			view.setPreferredSize(dim);
			view.revalidate();
		}
	}

	/**
	 * Diagrams with library behavior size the view to the diagram elements
	 * when the scroll pane is resized.
	 */
	private boolean libraryBehavior = false;

	/**
	 * Sets this scroll pane to have library behaviour.  A scrollpane with library
	 * behaviour sizes the diagram view to fit the diagram elements as the
	 * pane is resized.
	 */
	public void setLibraryBehavior(boolean flag) {
		libraryBehavior = flag;
	}

	public boolean isLibraryBehavior() {
		return libraryBehavior;
	}

	public void componentHidden(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	public void componentShown(ComponentEvent e) {
	}

	/**
	 * Clears the static references to the overview and the focus pane.
	 */
	public static void cleanupOnExit() {
		// After this, focus changes reach no overview until setOverview is called again.
		DiagramScrollPane.overview = null;
		DiagramScrollPane.lastPaneToGetFocus = null;
	}
}
