package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJLayeredPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.util.Assert;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TooManyListenersException;

import javax.swing.UIManager;

/**
 * An Occupant and Location implementation for floating documents. This
 * class is used to manage one or more floating document frames, each
 * represented by a DTFloatingFrame.
 * <p>
 * The user may click anywhere on the floating pane to activate the
 * class's document container.
 */
class DTFloatingPane extends MJPanel implements DTContainer, DTDropTarget
{
    // -----------------------------------------------------------------------
    // Private data
    // -----------------------------------------------------------------------

    /** DTDocumentContainer where this pane's floating frames are located. */
    protected DTDocumentContainer fDocumentContainer;

    /** List of active floating frames. */
    protected List fFloatingFrames = new ArrayList();

    /** Layered pane in which floating frames are positioned. */
    protected MJLayeredPane fLightContainer;

    /** Panel in which floating frames are positioned (only used when a floating frame
        needs a heavyweight parent). */
    protected Panel fHeavyContainer;

    /** Mouse listener used to activate the container when clicked. */
    protected MouseListener fLocalMouseListener;

    /** Number of heavyweight clients in this pane */
    protected int fHeavyClientCount;

    /**
     * True iff this pane's floating frames are placed in the heavyweight container.
     */
    protected boolean fIsHeavy;

    // Constants used in the placement of frames when location information is absent

    protected static final int CASCADE_OFFSET = 20;     //Cascade offset between windows
    protected static final Point INITIAL_UPPER_LEFT = new Point(5, 5); //Initial location of first window
    protected static final int MIN_INITIAL_WIDTH = 100; //Minimum width of initial window
    protected static final int MIN_INITIAL_HEIGHT = 100;    //Minimum height of initial window
    /**
     * The cascade cursor is a copy, so moving it never changes the shared INITIAL_UPPER_LEFT.
     */
    protected Point fNextUpperLeft = new Point(INITIAL_UPPER_LEFT);

    /** Drop target support for the pane */
    protected DropTarget fDropTarget;

    /**
     * These are cached lazily for the reflective Z-order call in toFront.
     */
    static Class containerClass;
    static Class componentClass;

    // -----------------------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------------------

    /**
     * Construct a floating document pane
     * @param dc the container in which this floating pane resides
     */
    DTFloatingPane(DTDocumentContainer dc)
    {
        fDocumentContainer = dc;
        fLocalMouseListener = new LocalMouseListener();
        setLayout(new BorderLayout());
        setHeavy(false);
        setBackground(UIManager.getColor("control").darker()); //$NON-NLS-1$
    }

    /**
     * Set whether or not this pane should use the heavyweight container.
     * The initial call to this routine should NOT have any children.
     */
    void setHeavy(boolean isHeavy)
    {
        fIsHeavy = isHeavy;
        Container removeFrom = null, addTo = null;
        if (fIsHeavy)
        {
            if (fLightContainer != null)
            {
                // Sort the frames by Z-Order
                if (fFloatingFrames.size() > 0)
                    Collections.sort(fFloatingFrames, new ZOrderComparator());
                removeFrom = fLightContainer;
                fLightContainer = null;
            }
            if (fHeavyContainer == null)
            {
                fHeavyContainer = new Panel()
                {
                    // The background is filled before children paint, so uncovered areas of this
                    // AWT panel show the darker control color.
                    public void paint(Graphics g)
                    {
                        g.setColor(getBackground());
                        g.fillRect(0,0, getWidth(), getHeight());
                        super.paint(g);
                    }
                };
                fHeavyContainer.setLayout(null);
                fHeavyContainer.setBackground(UIManager.getColor("control").darker()); //$NON-NLS-1$
                addTo = fHeavyContainer;
            }
        } else
        {
            if (fHeavyContainer != null)
            {
                if (fFloatingFrames.size() > 0)
                {
                    List tmp = new ArrayList(fFloatingFrames.size());
                    final int size = fHeavyContainer.getComponentCount();
                    for (int i = 0 ; i < size ; i++)
                        tmp.add(fHeavyContainer.getComponent(i));
                }
                removeFrom = fHeavyContainer;
                fHeavyContainer = null;
            }
            if (fLightContainer == null)
            {
                // Floating frames may overlap, so optimized drawing is turned off. Swing then
                // repaints overlapping siblings correctly.
                fLightContainer = new MJLayeredPane()
                {
                    public boolean isOptimizedDrawingEnabled()
                    {
                        return false;
                    }

                };
                addTo = fLightContainer;
            }
        }

        // Switch the container
        if (removeFrom != null)
        {
            removeFrom.removeMouseListener(fLocalMouseListener);
            remove(removeFrom);
        }
        // addTo is set only when the target container was created above. The constructor, add and
        // remove switch modes only when the mode actually changes, which keeps this non-null.
        addTo.addMouseListener(fLocalMouseListener);
        add(addTo, BorderLayout.CENTER);
        // An existing DropTarget follows the active container so drops keep working after a mode
        // switch.
        if (fDropTarget != null)
            fDropTarget.setComponent(addTo);

        // Strip and re-add children
        if (fFloatingFrames.size() > 0)
        {
            // When frames exist, a previous container existed to hold them, so removeFrom is
            // non-null here.
            removeFrom.removeAll();

            // For each frame
            final int size = fFloatingFrames.size();
            for (int i = 0 ; i < size ; i++)
            {
                final DTFloatingFrame frame = (DTFloatingFrame)fFloatingFrames.get(i);
                // Bounds and visibility are reapplied from each client's last floating location,
                // because the frames are moved into a fresh container. Minimized frames are added
                // hidden.
                final DTFloatingLocation loc = frame.getClient().getLastFloatingInLocation();
                frame.getFloatingComponent().setBounds(loc.getFrameBounds());
                frame.getFloatingComponent().setVisible(!loc.isMinimized());
                addTo.add(frame.getFloatingComponent(), 0);
            }
        }
    }

    /**
     * Returns true iff this pane is using its heavyweight container
     */
    boolean isHeavy()
    {
        return fIsHeavy;
    }

    /**
     * This method returns a size of (0,0).
     */
    public Dimension getMinimumSize()
    {
        // A zero minimum lets parent layouts shrink the pane completely.
        return new Dimension(0, 0);
    }

    /**
     * Adds the given occupant to this container with the specified
     * location.
     */
    public void add(DTOccupant comp, DTLocation loc)
    {
        Assert._assert(comp instanceof DTClient);
        DTClient client = (DTClient) comp;

        // Construct a floating frame for the client and add to list
        DTFloatingFrame frame = new DTFloatingFrame(this, client, fDocumentContainer.getMaximizeAction());
        // Only the first heavyweight client switches the pane to heavy mode, and only the last one
        // removed switches it back, so the count must stay balanced with remove.
        if (frame.needsHeavyParent())
        {
            fHeavyClientCount++;
            if (fHeavyClientCount == 1)
                setHeavy(true);
        }
        fFloatingFrames.add(frame);

        // Set the frame's location
        setLocation(frame, loc);

        // Add to pane and bring to front
        if (fIsHeavy)
            fHeavyContainer.add(frame.getFloatingComponent(), 0);
        else
            fLightContainer.add(frame.getFloatingComponent(), 0);
    }

    /**
     * Removes the specified occupant from this container.
     */
    public void remove(DTOccupant comp)
    {
        Assert._assert(comp instanceof DTClient);
        DTClient client = (DTClient) comp;
        // Selection is read before the frame is removed and disposed.
        boolean selected = client.isSelected();

        // Get frame
        DTFloatingFrame frame = findFloatingFrame(client);

        // Remove from container and list
        if (fIsHeavy)
            fHeavyContainer.remove(frame.getFloatingComponent());
        else
            fLightContainer.remove(frame.getFloatingComponent());
        frame.dispose();
        fFloatingFrames.remove(frame);

        // Turn off heavy
        if (frame.needsHeavyParent())
        {
            fHeavyClientCount--;
            if (fHeavyClientCount == 0)
                setHeavy(false);
        }

        // Since we just removed this client from the pane, select the top-most window
        // but only if the client is closing, not if we're being prepared to moved out
        if (selected && client.isClosing())
            selectTopMost();
    }

    /**
     * The DTSelectable's that can be selected are DTClient's and DTGroup's.
     *
     * @param wrap    wrap to front if reached end and wrap
     */
    public DTSelectable getNext(DTSelectable sel, boolean wrap)
    {
        // The front visible client is the only candidate. A null sel yields it, wrap yields it
        // unless sel already is it, and otherwise there is no next item.
        DTClient top = getClientInFront();
        return (sel == null || (wrap && sel != top)) ? top : null;
    }

    /**
     * The DTSelectable's that can be selected are DTClient's and DTGroup's.
     *
     * @param wrap    wrap to front if reached end and wrap
     */
    public DTSelectable getPrevious(DTSelectable sel, boolean wrap)
    {
        // There is one candidate, so previous and next are the same.
        return getNext(sel, wrap);
    }


    /**
     * Does nothing for floating panes.
     */
    public void replaceChild(Component current, Component comp)
    {
    }

    /**
     * DTService method. Bring the specified component to front.
     * Do nothing if the component is not in this container.
     */
    public void toFront(DTOccupant comp, boolean forward)
    {
        Assert._assert(comp instanceof DTClient);
        DTClient client = (DTClient) comp;
        DTFloatingFrame frame = findFloatingFrame(client);
        Component fc = frame != null ? frame.getFloatingComponent() : null;
        if (frame != null)
        {
            // Bring to front
            if (fIsHeavy)
            {
                // Versions reported as 6 or above resolve Container.setComponentZOrder by
                // reflection and cache the Class objects in static fields. Any failure is ignored
                // and leaves the order unchanged.
                if (PlatformInfo.getVersion() >= 6)
                {
                    // Use Container.setComponentZOrder, looked up by reflection,
                    // for efficient heavyweight Z-order manipulation
                    try
                    {
                        Method m = (containerClass == null ? (containerClass = loadClass("java.awt.Container") ) : containerClass) //$NON-NLS-1$
                                          .getMethod("setComponentZOrder", //$NON-NLS-1$
                                                     new Class[] { componentClass == null ? (componentClass = loadClass("java.awt.Component") ) : componentClass //$NON-NLS-1$
                                                                   , Integer.TYPE
                                                               }
                                           );
                        // Index 0 is the front of the heavyweight container.
                        m.invoke(fHeavyContainer, new Object[] {fc, new Integer(0)});
                    }
                    catch (Exception e) { /* ignored */ }
                }
                else
                {
                    // Manually reorder heavyweight children; when forward is set, the
                    // z-order of clients in other groups is preserved
                    final int size = fHeavyContainer.getComponentCount();
                    int index;
                    // index equals size when fc is not a child; together with index 0 (already in
                    // front), that skips reordering.
                    for (index = 0 ; index < size ; index++)
                    if (fHeavyContainer.getComponent(index) == fc)
                    break;

                    if (index > 0 && index < size)
                    {
                        int source = 0;
                        // Each component ahead of fc that should move is taken from slot source
                        // and reinserted at index, which lands it just behind fc while keeping its
                        // order. For [A,B,fc,C] without forward: [B,fc,A,C], then [fc,A,B,C]. With
                        // forward, components of other groups are skipped by advancing source, so
                        // they stay in front of fc.
                        for (int i = 0 ; i < index ; i++)
                        {
                            Component tmp = fHeavyContainer.getComponent(source);
                            DTClient tmpClient = DTFloatingFrame.clientInFloatingComponent(tmp);
                            if (!forward || tmpClient.getGroup() == client.getGroup())
                            {
                                fHeavyContainer.remove(source);
                                fHeavyContainer.add(tmp, index);
                                tmp.invalidate();
                                tmp.repaint();
                            }
                            else
                                source++;
                        }
                    }
                }
            }
            else
            {
                if (!forward)
                    fLightContainer.moveToFront(fc);
                else
                {
                    // Traverse components in lightweight window and find first in same group
                    // and move it to front of target window.  Only one move required -- no
                    // need to reorder other components.
                    final int index = fLightContainer.getPosition(fc);
                    // Only the first same-group component ahead of fc matters; setPosition shifts
                    // it and everything after it back by one. For [X(other),B(same),fc]: fc moves
                    // to slot 1, giving [X,fc,B].
                    for (int i = 0 ; i < index ; i++)
                    if (DTFloatingFrame.clientInFloatingComponent(fLightContainer.getComponent(i)).getGroup() == client.getGroup())
                    {
                        fLightContainer.setPosition(fc, i);
                        break;
                    }
                }
            }

            // Show the item if it's iconified
            if (!fc.isVisible())
            {
                fc.setVisible(true);
                client.getLastFloatingInLocation().setMinimized(false);
            }

            // When bringing forward, change inner window's size or location if necessary
            // to ensure it's at least partially visible
            DTFloatingLocation loc = client.getLastFloatingInLocation();
            // The copy taken before ensureVisible lets the code detect whether a change happened.
            // Bounds are reset only on a change, and only once the pane has a nonzero size.
            DTFloatingLocation newLoc = new DTFloatingLocation(loc);
            Dimension size = getSize();
            if (size.width > 0 && size.height > 0)
            {
                loc.ensureVisible(size);

                // If it changed, apply the new location or size
                if (!loc.equals(newLoc))
                    fc.setBounds(loc.getFrameX(), loc.getFrameY(), loc.getFrameWidth(), loc.getFrameHeight());
            }
        }
    }

    /**
     * Floating occupants can always be moved with keys.
     */
    public boolean canMoveWithKeys(DTOccupant comp)
    {
        return true;
    }

    /**
     * Called by the document container service when the user has activated a key
     * sequence that might mean move.
     */
    public void startKeyMove(DTOccupant comp)
    {
        DTKeyControlledMover mover = new DTKeyControlledMover();
        mover.activate(comp);
    }

    /**
     * Return true iff the specified window's current bounds intersect this pane.
     */
    public boolean canResizeWithKeys(DTOccupant comp)
    {
        Assert._assert(comp instanceof DTClient);

        DTFloatingFrame frame = findFloatingFrame((DTClient)comp);
        // Key resizing is offered only while part of the frame lies within the pane.
        return new Rectangle(0, 0, getWidth(), getHeight()).intersects(frame.getFloatingComponent().getBounds());
    }

    /**
     * Called by the document container service when the user has activated a key
     * sequence that might mean resize.
     */
    public void startKeyResize(DTOccupant comp)
    {
        DTKeyControlledResizer resizer = new DTKeyControlledResizer();
        resizer.activate(comp, this);
    }

    /**
     * Get the point that represents the lower right-hand corner of a component
     */
    private Point getLowerRight(Component comp)
    {
        return new Point(comp.getX() + comp.getWidth(), comp.getY() + comp.getHeight());
    }

    /**
     * Get the point that represents the upper-left-hand corner of a component
     */
    private Point getUpperLeft(Component comp)
    {
        return new Point(comp.getX(), comp.getY());
    }

    /**
     * Determine whether or not the given (x,y) point is visible in this container.
     */
    private boolean isPointVisible(int x, int y)
    {
        return (x >= 0 && x < getWidth()) && (y >= 0 && y < getHeight());
    }

    /**
     * Get the top-most window.
     *
     * @return the top-most client, or null if none
     */
    DTClient getTopMost()
    {
        // Children are ordered front to back; hidden (minimized) frames are skipped.
        Container container = fIsHeavy ? fHeavyContainer : fLightContainer;
        for (int i = 0, n = container.getComponentCount(); i < n; ++i)
        {
            Component w = container.getComponent(i);
            if (w.isVisible())
                return DTFloatingFrame.clientInFloatingComponent(w);
        }
        return null;
    }

    /**
     * Select the top-most window.
     */
    void selectTopMost()
    {
        DTClient top = getTopMost();
        if (top != null)
            top.setSelected(true);
    }

    /**
     * Tells whether the given client is in front (at the top of the pane).
     *
     * @param client  the DTClient object
     * @return        whether in front
     */
    public boolean isInFront(DTClient client)
    {
        Component w = findFloatingFrame(client).getFloatingComponent();
        if (w == null || !w.isVisible())
            return false;
        Container container = fIsHeavy ? fHeavyContainer : fLightContainer;
        for (int i = 0, n = container.getComponentCount(); i < n; ++i)
        {
            Component tmp = container.getComponent(i);
            if (tmp == w)
                return true;
            // A visible component ahead of w means w is not in front.
            if (tmp.isVisible())
                return false;
        }
        return false;
    }

    /**
     * Get the client in front.
     *
     * @return the client in front, or null if none
     */
    DTClient getClientInFront()
    {
        Container container = fIsHeavy ? fHeavyContainer : fLightContainer;
        for (int i = 0, n = container.getComponentCount(); i < n; ++i)
        {
            Component c = container.getComponent(i);
            if (c.isVisible())
                return DTFloatingFrame.clientInFloatingComponent(c);
        }
        return null;
    }

    /**
     * Remove all occupants of this container, leaving no occupants.
     */
    public void removeAll()
    {
        // Lose clients
        if (fIsHeavy)
            fHeavyContainer.removeAll();
        else
            fLightContainer.removeAll();

        // Dispose frames
        for (Iterator it = fFloatingFrames.iterator(); it.hasNext(); )
        {
            ((DTFloatingFrame) it.next()).dispose();
            // Frames are removed through the iterator so the list is emptied during the loop.
            it.remove();
        }
        fHeavyClientCount = 0;
        if (fIsHeavy)
            setHeavy(false);
    }

    /**
     * Set the desired location of the given (already added) client.
     */
    void setLocation(DTClient client, DTLocation loc)
    {
        setLocation(findFloatingFrame(client), loc);
    }

    /**
     * Set the desired location of the given (already added) frame.
     * <p>
     * If loc is null, a default size and a cascaded location are used.
     */
    protected void setLocation(DTFloatingFrame frame, DTLocation loc)
    {
        // Set the location into the client appropriately
        DTClient client = frame.getClient();

        // If the location is minimized and the client is selected, minimize it
        // and select the top-most window instead
        if (loc != null && loc.isMinimized() && frame.getClient().isSelected())
        {
            ((DTFloatingLocation) frame.getClient().getLocation()).setMinimized(true);
            frame.getFloatingComponent().setVisible(false);
            frame.getClient().setSelected(false);
            selectTopMost();
            return;
        }

        // Locations that are not floating locations are treated like null.
        DTFloatingLocation floatingLoc = (loc instanceof DTFloatingLocation) ? (DTFloatingLocation) loc : null;
        Dimension containerSize = getSize();
        // Before layout the pane has no size, so half the screen is used instead, for example
        // 960x540 on a 1920x1080 screen.
        if (containerSize.width <= 0 || containerSize.height <= 0)
        {
            containerSize = Toolkit.getDefaultToolkit().getScreenSize();
            //Use half the screen size
            containerSize.width >>= 1;
            containerSize.height >>= 1;
        }

        // If we've been told to maintain scale and the client has an "undocked" location,
        // we will adjust our size to maintain scale, subject to the available space.
        boolean adjustScale = client.maintainAspectRatio() && client.getLastUndockedLocation() != null;

        // True if the client was last floating and the new location is its last docked location
        boolean wasHeuristicallySized =
            client.getLastLocation() != null &&
            !client.getLastLocation().isDocked() &&
            floatingLoc == client.getLastDockedLocation();

        // Determine if location was size initialized
        boolean eitherSizeInit = floatingLoc != null && floatingLoc.isSizeInitialized();

        // Determine if location had a normalized or initialized size
        boolean hadSize = floatingLoc != null && (floatingLoc.isSizeInitialized() || floatingLoc.hasNormalizedSize());

        // Initialize the size if it wasn't
        if (!eitherSizeInit)
        {
            // Multiplication binds tighter than the shift, so this is three quarters of the
            // container. For example, 960 gives 720, and the result is clamped to at least
            // 100x100.
            Dimension defaultSize = new Dimension(3 * containerSize.width >> 2, 3 * containerSize.height >> 2);
            if (defaultSize.width < MIN_INITIAL_WIDTH)
                defaultSize.width = MIN_INITIAL_WIDTH;
            if (defaultSize.height < MIN_INITIAL_HEIGHT)
                defaultSize.height = MIN_INITIAL_HEIGHT;

            if (floatingLoc == null)
                floatingLoc = new DTFloatingLocation(defaultSize.width, defaultSize.height, false);
            else if (!floatingLoc.isSizeInitialized())
            {
                if (floatingLoc.hasNormalizedSize())
                    floatingLoc.initializeSize(containerSize);
                else
                    floatingLoc.setFrameSize(defaultSize);
            }
        }

        // Cascade if necessary
        if (!floatingLoc.isLocationInitialized())
        {
            if (floatingLoc.hasNormalizedLocation())
                floatingLoc.initializeLocation(containerSize);
            else
                floatingLoc.setFrameLocation(getCascadeLocation(containerSize, floatingLoc.getFrameSize()));
        }

        // If we're supposed to maintain the scale
        if (adjustScale && (wasHeuristicallySized || !hadSize))
        {
            // Adjust size to maintain scale, keeping the current area and
            // taking the aspect ratio of the last undocked size.
            //Current size of window we're placing
            int currentW = floatingLoc.getFrameWidth();
            int curreentH = floatingLoc.getFrameHeight();

            // Last undocked size
            int lastW = client.getLastUndockedLocation().getFrameWidth();
            int lastH = client.getLastUndockedLocation().getFrameHeight();

            // Only adjust if the aspect ratios differ by more than rounding
            if ((currentW * lastH > curreentH * lastW + curreentH + lastW) ||
                    (curreentH * lastW > currentW * lastH + currentW + lastH))
            {
                // Scale to attain same size
                int scaledCurrent = (int) Math.sqrt(currentW * curreentH);
                int scaledLastW = (int) Math.sqrt(lastW * lastH);

                // Compute the most similarly-sized rectangle
                currentW = scaledCurrent * lastW / scaledLastW;
                curreentH = scaledCurrent * lastH / scaledLastW;

                // If the dimension is too big, shrink
                int maxW = containerSize.width - floatingLoc.getFrameX() - 5;
                int maxH = containerSize.height - floatingLoc.getFrameY() - 5;
                if (currentW > maxW)
                {
                    curreentH = curreentH * maxW / currentW;
                    currentW = maxW;
                }

                // If the height exceeds the maximum height, shrink with w/h
                if (curreentH > maxH)
                {
                    currentW = currentW * maxH / curreentH;
                    curreentH = maxH;
                }
            }

            // Set to adjusted dimension
            floatingLoc.setFrameSize(currentW, curreentH);
        }

        // Keep window on screen
        floatingLoc.ensureVisible(containerSize);
        // The frame is kept on screen and never restored as maximized.
        floatingLoc.setMaximized(false);

        // Set container and frame now that it's been placed
        floatingLoc.setContainer(fDocumentContainer);
        floatingLoc.setFrame(fDocumentContainer.getFrame());

        // Set into client
        frame.getClient().setLocation(floatingLoc);
        // The component bounds come from the location stored in the client, so both stay in step.
        frame.getFloatingComponent().setBounds(floatingLoc.getFrameBounds());
        frame.getFloatingComponent().setVisible(!floatingLoc.isMinimized());
    }


    /**
     * Find the frame for the given client.
     */
    private DTFloatingFrame findFloatingFrame(DTClient client)
    {
        // Returns null when the client has no frame here. Only toFront checks for that; the other
        // callers expect the client to be present.
        int size = fFloatingFrames.size();
        for (int i = 0 ; i < size ; i++)
        {
            final DTFloatingFrame frame = (DTFloatingFrame)fFloatingFrames.get(i);
            if (frame.getClient() == client)
                return frame;
        }
        return null;
    }

    /**
     * Reset the cascade position to the initial upper-left corner.
     */
    void resetCascade()
    {
        fNextUpperLeft.setLocation(INITIAL_UPPER_LEFT);
    }

    /**
     * Return a location for cascading the next frame
     */
    protected Point getCascadeLocation(Dimension paneSize, Dimension windowSize)
    {
        // If off the display, start over
        if (fNextUpperLeft.x + windowSize.width > paneSize.width ||
                fNextUpperLeft.y + windowSize.height > paneSize.height)
            fNextUpperLeft.setLocation(INITIAL_UPPER_LEFT);

        Point p = new Point(fNextUpperLeft);
        fNextUpperLeft.translate(CASCADE_OFFSET, CASCADE_OFFSET);
        return p;
    }

    // -----------------------------------------------------------------------
    // DTDropTarget implementation
    // -----------------------------------------------------------------------

    /**
     * Returns the location it would get, preserving size information when
     * possible.
     */
    public DTLocation getDropLocation(
        Object occupant,
        int x,
        int y,
        DTLocation currentLocation)
    {
        DTClient client = (DTClient) occupant;
        int w = 0, h = 0, minx = 0, miny = 0;
        DTFloatingLocation floatingLoc;

        // Compute a floating location. We'd like to preserve the last-known
        // size of the floating location, if there was one.  Compute a location
        // with the mouse at the top-center of the client.
        DTFloatingLocation floatingIn = client.getLastFloatingInLocation();
        // Keeps the last floating size when one exists; otherwise uses a third of the pane.
        if (floatingIn != null)
        {
            w = floatingIn.getFrameWidth();
            h = floatingIn.getFrameHeight();
        }
        else
        {
            // Conjure up a drop location 1/3 of our size
            w = getWidth() / 3;
            h = getHeight() / 3;
        }

        // An internal floating location is reused and updated in place; otherwise a fresh one is
        // made.
        if (currentLocation instanceof DTFloatingLocation &&
                !((DTFloatingLocation)currentLocation).isExternal())
            floatingLoc = (DTFloatingLocation)currentLocation;
        else
            floatingLoc = new DTFloatingLocation(false);

        // The window is centered horizontally on the pointer, with its top 10 pixels below it. For
        // x = 300 and w = 200, the frame x is 200.
        floatingLoc.setFrameBounds(x - (w >> 1), //Center of window
                                   y + 10,
                                   w,
                                   h
                                   );
        return floatingLoc;
    }

    /**
     * Returns a string describing the drop location.
     */
    public String getDropHint(Object occupant, DTLocation dropLoc)
    {
        return DTDragUtilities.getToOutlineHint(occupant);
    }

    /**
     * Draws the drop outline.
     */
    public void drawDropOutline(DTLocation loc)
    {
        DTFloatingLocation floatingLoc = (DTFloatingLocation) loc;
        DTDragUtilities.drawOutline(this,
                                    floatingLoc.getFrameX(),
                                    floatingLoc.getFrameY(),
                                    floatingLoc.getFrameWidth(),
                                    floatingLoc.getFrameHeight(),
                                    true);
    }

    /**
     * Called when the given Occupant is dropped on us.
     */
    public void drop(Object occupant, DTLocation dropLoc)
    {
        // Set the location, then assert selection to bring to front
        DTClient client = (DTClient)occupant;
        // Selecting after placement brings the dropped client to the front.
        setLocation(client, dropLoc);
        client.setSelected(true);
    }

    /**
     * Adds a drop target listener, creating the DropTarget if needed.
     */
    void addDropTargetListener(DropTargetListener listener)
        throws TooManyListenersException
    {
        // The DropTarget is attached to whichever inner container is active; setHeavy re-points it
        // later.
        if (fDropTarget == null)
        {
            fDropTarget = new DropTarget();
            fDropTarget.setComponent(fIsHeavy ? fHeavyContainer : fLightContainer);
        }
        fDropTarget.addDropTargetListener(listener);
    }

    /**
     * Removes a drop target listener.
     */
    void removeDropTargetListener(DropTargetListener listener)
    {
        if (fDropTarget != null)
            fDropTarget.removeDropTargetListener(listener);
    }

    /**
     * Returns the DropTarget for use in determining dock options.
     */
    public DropTarget getDropTarget()
    {
        return fDropTarget;
    }

    // =======================================================================
    // Private classes
    // =======================================================================

    /**
     * Clicking on the pane activates the container.
     */
    class LocalMouseListener extends MouseAdapter
    {
        /**
         * Deselect the front frame and select the container.
         */
        public void mousePressed(MouseEvent event)
        {
            //Deselect the client in front
            DTClient top = getClientInFront();
            // The front frame is deselected so the container itself becomes the selection.
            if (top != null)
                top.getInternalFrame().setSelected(false);

            //Get focus
            requestFocus();

            //Select container
            fDocumentContainer.setSelected(true, false);

            //Popup trigger
            if (event.isPopupTrigger())
            {
                showMenu(event);
                event.consume();
            }
        }

        /**
         * Show the context menu when so appropriate.
         */
        public void mouseReleased(MouseEvent event)
        {
            if (event.isPopupTrigger())
            {
                showMenu(event);
                event.consume();
            }
        }

        /**
         * Show the popup menu attached to this window
         */
        void showMenu(MouseEvent event)
        {
            //Get the source window
            final Component window = (Component)event.getSource();

            //Build the popup menu
            MJPopupMenu menu = new MJPopupMenu();
            menu.add(fDocumentContainer.getCascadeAction());
            menu.add(fDocumentContainer.getMinimizeAllAction());
            menu.show(window, event.getX(), event.getY());
        }

    }

    // -----------------------------------------------------------------------
    // Private helper classes
    // -----------------------------------------------------------------------

    /**
     * Comparator used to sort list of frames by depth.
     */
    class ZOrderComparator implements Comparator
    {

        /**
         * Compare two frames by their position in the layered pane
         */
        public int compare(Object o1, Object o2)
        {
            final DTFloatingFrame f1 = (DTFloatingFrame) o1;
            final DTFloatingFrame f2 = (DTFloatingFrame) o2;
            // Orders by descending layered-pane position, so larger positions (further back) sort
            // first. It only gives an order while fLightContainer is set.
            return (fLightContainer == null) ? 0
                                             : (fLightContainer.getPosition(
                                                    f2.getFloatingComponent()) -
                                                fLightContainer.getPosition(
                                                    f1.getFloatingComponent()));
        }

        /**
         * All instances of this class are identical, so equality will hold
         */
        public boolean equals(Object obj)
        {
            // Stateless comparators are treated as equal.
            return obj instanceof ZOrderComparator;
        }
    }

    // Convenience
    static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            // A missing core AWT class is turned into an unchecked error.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
