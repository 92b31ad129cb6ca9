package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.SimpleElement;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.DataFormatException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A base class for the various location classes used to position clients within the desktop.
 * Subclasses include DTNestedLocation, DTFloatingLocation, DTTiledLocation and DTBorderLocation.
 */
public class DTLocation
{
	protected DTFrame		fFrame;
	protected DTContainer	fContainer;

	/**
	 * Coordinates and size start as UNSPECIFIED (Integer.MIN_VALUE). isLocationInitialized and
	 * isSizeInitialized test for that value, so a real coordinate or size of Integer.MIN_VALUE
	 * would read as unset.
	 */
	protected int	fX = java.lang.Integer.MIN_VALUE;
	protected int	fY = java.lang.Integer.MIN_VALUE;
	protected int	fWidth  = java.lang.Integer.MIN_VALUE;
	protected int	fHeight = java.lang.Integer.MIN_VALUE;

	/**
	 * List of listeners for changes to the location class or its attributes
	 */
	private List<WeakReference<Listener>> fListeners;

	public static final int UNSPECIFIED = java.lang.Integer.MIN_VALUE;

	static final String LOCATION_TAG = "Location";

	protected static final String TYPE_ATTRIBUTE = "Type";
	protected static final String TILED_VALUE = "tiled";
	protected static final String NESTED_VALUE = "nested";
	protected static final String FLOATING_VALUE = "floating";
	protected static final String BORDER_VALUE = "border";

	protected static final String X_ATTRIBUTE = "X";
	protected static final String Y_ATTRIBUTE = "Y";
	protected static final String WIDTH_ATTRIBUTE = "Width";
	protected static final String HEIGHT_ATTRIBUTE = "Height";

	interface Listener {
		void locationChanged(DTLocation location, ChangeType type);
	}

	enum ChangeType {
		MOVE,
		RESIZE,
		NONE
	}

	protected DTLocation()
	{
	}

	protected DTLocation(DTLocation copy)
	{
		fFrame = copy.fFrame;
		fContainer = copy.fContainer;
		fX = copy.fX;
		fY = copy.fY;
		fWidth = copy.fWidth;
		fHeight = copy.fHeight;
	}

	protected DTLocation(DTFrame frame, DTContainer container)
	{
		fFrame = frame;
		fContainer = container;
	}

	void setFrame(DTFrame frame)
	{
		fFrame = frame;
	}

	DTFrame getFrame()
	{
		return fFrame;
	}

	void setContainer(DTContainer container)
	{
		fContainer = container;
	}

	DTContainer getContainer()
	{
		return fContainer;
	}

	void addChangeListener(Listener listener)
	{
		// Listeners are held weakly, so a caller that keeps no strong reference of its own stops
		// getting events once the listener is collected. Duplicates are rejected by identity.
		if (fListeners == null) fListeners = new ArrayList<WeakReference<Listener>>();
		if (findListener(listener) == -1) fListeners.add(new WeakReference<Listener>(listener));
	}

	void removeChangeListener(Listener listener)
	{
		int spot = findListener(listener);

		// findListener returns -1 when no list exists, so removing from a location with no
		// listeners does nothing.
		if (spot != -1) fListeners.remove(spot);
	}

	static void transferListeners(DTLocation source, DTLocation destination)
	{
		// A destination with no list takes the source's list object itself, not a copy. Merging
		// into an existing list does not skip listeners already there. Either way the source ends
		// with no list, so later events on it reach no one.
		if (destination.fListeners == null)
		{
			destination.fListeners = source.fListeners;
		}
		else if (source.fListeners != null)
		{
			destination.fListeners.addAll(source.fListeners);
		}
		source.fListeners = null;
	}

	public static DTLocation create(String path)
	{
		return new DTNestedLocation(path);
	}


	public static DTLocation createExternal(int x, int y, int width, int height)
	{
		// The int overload leaves the third coordinate (z in createInternal) as UNSPECIFIED.
		return new DTFloatingLocation(x, y, java.lang.Integer.MIN_VALUE, width,  height, true);
	}
	public static DTLocation createExternal(int x, int y)
	{
		return new DTFloatingLocation(x, y, true);
	}
	public static DTLocation createExternal(float x, float y, float width, float height)
	{
		return new DTFloatingLocation(x, y, width, height, true);
	}
	public static DTLocation createExternal(float x, float y)
	{
		return new DTFloatingLocation(x, y, true);
	}
	public static DTLocation createExternal()
	{
		return new DTFloatingLocation(true);
	}

	public static DTLocation createInternal(int x, int y, int z, int width, int height)
	{
		return new DTFloatingLocation(x, y, z, width,  height, false);
	}
	public static DTLocation createInternal(int x, int y)
	{
		return new DTFloatingLocation(x, y, false);
	}
	public static DTLocation createInternal(float x, float y, float width, float height)
	{
		return new DTFloatingLocation(x, y, width, height,  false);
	}
	public static DTLocation createInternal(float x, float y)
	{
		return new DTFloatingLocation(x, y, false);
	}

	public static DTLocation createMaximized(boolean external)
	{
		DTFloatingLocation floating = new DTFloatingLocation(external);
		floating.setMaximized(true);
		return floating;
	}

	public static DTLocation createMinimized(boolean external)
	{
		DTFloatingLocation floating = new DTFloatingLocation(external);
		floating.setMinimized(true);
		return floating;
	}
	public static DTLocation create(int tile)
	{
		return new DTTiledLocation(tile);
	}

	public static DTLocation createAtEdge(int edge)
	{
		return new DTBorderLocation(edge);
	}

	public static DTLocation clone(DTLocation copy)
	{
		// Returns null for a plain DTLocation or any type not listed below.
		DTLocation result = null;
		if (copy instanceof DTNestedLocation)
		{
			result = new DTNestedLocation((DTNestedLocation) copy);
		}
		else if (copy instanceof DTFloatingLocation)
		{
			result = new DTFloatingLocation((DTFloatingLocation) copy);
		}
		else if (copy instanceof DTTiledLocation)
		{
			result = new DTTiledLocation((DTTiledLocation) copy);
		}
		else if (copy instanceof DTBorderLocation)
		{
			result = new DTBorderLocation((DTBorderLocation) copy);
		}
		// no default case
		return result;
	}

	public int getTile()
	{
		return -1;
	}

	public int getEdge()
	{
		return -1;
	}

	public String getPath()
	{
		return "";
	}

	public boolean isTabbed()
	{
		return false;
	}

	public Point getFrameLocation()
	{
		return new Point(fX, fY);
	}
	public Dimension getFrameSize()
	{
		return new Dimension(fWidth, fHeight);
	}

	public Rectangle getFrameBounds()
	{
		return new Rectangle(fX, fY, fWidth, fHeight);
	}

	public int getFrameX()
	{
		return fX;
	}

	public int getFrameY()
	{
		return fY;
	}
	public int getFrameWidth()
	{
		return fWidth;
	}

	public int getFrameHeight()
	{
		return fHeight;
	}

	public boolean isExternal()
	{
		return false;
	}

	public boolean isMaximized()
	{
		return false;
	}

	public boolean isMinimized()
	{
		return false;
	}

	public boolean isIn(DTContainer container)
	{
		return fContainer == container;
	}

	public boolean isDocked()
	{
		// Only an external floating location counts as undocked. Internal floating, nested, tiled
		// and border locations all report true.
		return !(this instanceof DTFloatingLocation && isExternal());
	}

	public boolean isAnchored()
	{
		return false;
	}

	public boolean isInDocumentContainer()
	{
		return ((this instanceof DTTiledLocation)
		||  (this instanceof DTFloatingLocation && !isExternal()));
	}

    boolean isLocationInitialized() {
        return fX != java.lang.Integer.MIN_VALUE && fY != java.lang.Integer.MIN_VALUE;
    }

    boolean isSizeInitialized() {
        return fWidth != java.lang.Integer.MIN_VALUE && fHeight != java.lang.Integer.MIN_VALUE;
    }

	public boolean equals(Object object)
	{
		boolean result = false;
		if (object instanceof DTLocation)
		{
			DTLocation location = (DTLocation)object;
			// Equality compares only frame and container, by identity, not coordinates, size or
			// type. Two locations of different kinds in the same container are therefore equal.
			result = fFrame == location.fFrame && fContainer == location.fContainer;
		}
		return result;
	}

    void setFrameLocation(int x, int y) {
        // Setting the current values again fires nothing.
        if (x == fX && y == fY)
            return;
        fX = x;
        fY = y;
        // A position change is reported as MOVE.
        fireChangeEvent();
    }

    void setFrameLocation(Point point) {
        setFrameLocation(point.x, point.y);
    }

    void setFrameSize(int width, int height) {
        if (width == fWidth && height == fHeight)
            return;
        fWidth = width;
        fHeight = height;
        fireChangeEvent(ChangeType.RESIZE);
    }

    void setFrameSize(Dimension size) {
        setFrameSize(size.width, size.height);
    }

    void setFrameBounds(int x, int y, int width, int height) {
        ChangeType type = ChangeType.NONE;
        // MOVE wins when both position and size change. RESIZE is reported only for a size change
        // at the same position. All four values are stored whenever any of them differs.
        if (x != fX || y != fY) {
            type = ChangeType.MOVE;
        } else if (width != fWidth || height != fHeight) {
            type = ChangeType.RESIZE;
        }
        if (type != ChangeType.NONE) {
            fX = x;
            fY = y;
            fWidth = width;
            fHeight = height;
            fireChangeEvent(type);
        }
    }

    void setFrameBounds(Rectangle bounds) {
        setFrameBounds(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    private int findListener(Listener locator) {
        if (fListeners == null) return -1;
        for (int i = 0; i < fListeners.size(); i++) {
            // Comparison is by identity with the referent, so a cleared reference never matches a
            // non-null listener.
            if (locator == fListeners.get(i).get()) {
                return i;
            }
        }
        return -1;
    }

    void fireChangeEvent() {
        fireChangeEvent(ChangeType.MOVE);
    }

    void fireChangeEvent(ChangeType type) {
        if (fListeners != null && fListeners.size() > 0) {
            // Cleared references are pruned only here, when an event fires.
            Iterator<WeakReference<Listener>> iterator = fListeners.iterator();
            while (iterator.hasNext()) {
                WeakReference<Listener> ref = iterator.next();
                Listener listener = ref.get();
                // Drop references to listeners that have been garbage collected
                if (listener == null) {
                    iterator.remove();
                } else {
                    listener.locationChanged(this, type);
                }
            }
        }
    }

	/**
	 * Store the location object to an XML DOM element
	 * @param document
	 * @return a DOM element containing the XML representation of the object
	 */
	Element toXML(Document document)
	{
		// Only the bare tag is written. fromXML needs a Type attribute naming one of the four
		// location kinds.
		return document.createElement(LOCATION_TAG);
	}

	/**
	 * Load the DTLocation from an XML DOM element.
	 *
	 * @param element
	 * @return a restored location object
	 * @throws DataFormatException if the element's Type attribute is not recognized
	 */
	public static DTLocation fromXML(SimpleElement element) throws DataFormatException
	{
		// This is checked only when assertions are enabled. Otherwise any element is accepted and
		// dispatched on its Type.
		assert LOCATION_TAG.equals(element.getTagName());

		DTLocation result;

		String type = element.getAttribute(TYPE_ATTRIBUTE);
		// Type is matched ignoring case, so "Tiled" and "TILED" both select DTTiledLocation.
		if (TILED_VALUE.equalsIgnoreCase(type))
		{
			result = new DTTiledLocation(element);
		}
		else if (NESTED_VALUE.equalsIgnoreCase(type))
		{
			result = new DTNestedLocation(element);
		}
		else if (FLOATING_VALUE.equalsIgnoreCase(type))
		{
			result = new DTFloatingLocation(element);
		}
		else if (BORDER_VALUE.equalsIgnoreCase(type))
		{
			result = new DTBorderLocation(element);
		}
		else
		{
			throw new DataFormatException("Unrecognized Type: " + type);
		}

		return result;
	}
}
