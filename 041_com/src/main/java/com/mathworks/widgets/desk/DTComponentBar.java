/*
 * A layered pane that keeps its child components in a separate layout-order list, lays them out in
 * one row or one column, and lets the user drag a child to reorder it or drag it off the bar. A
 * container listener keeps fLayoutList in step with the children and attaches one shared drag
 * detector to each child. Once the detector starts a drag inside the bar, a ComponentDragger moves
 * the child in the drag layer and swaps it with a neighbour whenever it passes that neighbour's
 * midpoint. On release, LayoutListeners learn the net move; if the drag leaves the bar first, the
 * DragOffListener takes over. ItemProxy is a label that selects itself through an ItemAccess and
 * paints rollover or selection fills.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.FixedIcon;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJLayeredPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.ResizableIcon;
import com.mathworks.util.ResolutionUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

/**
 * Provides a bar where the user can drag and drop elements.  See {@link DTEdgeButton} for an example of draggable element
 */
class DTComponentBar extends MJLayeredPane implements java.lang.Iterable<Component>
{
    private final static Color SELECTION_COLOR = new Color(243, 184, 76);
    private final static Color ROLLOVER_COLOR = new Color(255, 216, 128);

    /**
     * Handed to each ComponentDragDetector as its fDragThreshold in the detector's constructor.
     */
    private final static Dimension DRAG_THRESHOLD = new Dimension( 10, 6 );

    /**
     * Contract an ItemProxy is built with; in the code here an ItemProxy only calls
     * setSelectedItem on press and getSelectedItem while painting.
     */
    static interface ItemAccess
    {
        public void setSelectedItem( JComponent aComponent );

        public JComponent getSelectedItem();

        public void selectFirst();

        public void selectPrevious();

        public void selectNext();

        public void selectLast();

        public void moveSelectedItemToLeft();

        public void moveSelectedItemToRight();

        public void moveSelectedItemToBegin();

        public void moveSelectedItemToEnd();

        public void addSeparator();

        public void removeSelectedItem();

        public void restoreDefault();

        public boolean toggleLabelVisibility();
    }

    /**
     * Receives layout indexes before and after a move; moveComponent and a drag that ends at a new
     * index call it, but addToLayout and moveComponentNoEvent do not.
     */
    static interface LayoutListener
    {
        public void componentMoved( DTComponentBar anEdgeStatusBar, Component anItem, int aFromIndex, int aToIndex );
    }

    /**
     * Receives the item when a drag is handed off the bar, and supplies the hint text the drag
     * detector asks for.
     */
    static interface DragOffListener
    {
        public void startDragOff( DTComponentBar anEdgeStatusBar, Component anItem );

        public String getDragHint( DTComponentBar anEdgeStatusBar, Component anItem );
    }

    /**
     * Compared against SwingConstants.HORIZONTAL in layout and sizing, and against
     * SwingConstants.VERTICAL in the dragger.
     */
    private int fOrientation;

    /**
     * Source of layout order, iteration order and every layout index used here; it is kept apart
     * from the container's own child order.
     */
    private java.util.List<Component> fLayoutList = new java.util.ArrayList<Component>(); // Components
                                                                            // in layout order

    private List<LayoutListener> fLayoutListeners;

    private DTComponentBar.DragOffListener fDragOffListener;

    /**
     * One instance, shared as both mouse and motion listener by every child.
     */
    private MouseInputListener fDragDetector = new DTComponentBar.ComponentDragDetector();

    /**
     * Non-null only while a child is being dragged inside the bar; doLayout skips positioning that
     * child so it stays under the mouse.
     */
    private DTComponentBar.ComponentDragger fDragger;

    DTComponentBar( int aOrientation )
    {
        fOrientation = aOrientation;
        setOpaque( true );
        addContainerListener( new java.awt.event.ContainerListener()
        {
            public void componentAdded( java.awt.event.ContainerEvent e )
            {
                Component addedItem = e.getChild();
                // A new child is always appended at the end; addToLayout moves it afterwards when
                // a specific position is wanted.
                fLayoutList.add( addedItem );
                addedItem.addMouseListener( fDragDetector );
                addedItem.addMouseMotionListener( fDragDetector );
            }

            public void componentRemoved( java.awt.event.ContainerEvent e )
            {
                Component removedComponent = e.getChild();
                // Removing the child also removes the shared detector, so a removed component no
                // longer starts drags on this bar.
                fLayoutList.remove( removedComponent );
                removedComponent.removeMouseListener( fDragDetector );
                removedComponent.removeMouseMotionListener( fDragDetector );
            }
        } );
    }

    /**
     * Add {@code aDraggableComponent} to the layout in the position
     * {@code aPosition}
     * 
     * @param aDraggableComponent
     * @param aPosition
     */
    void addToLayout( Component aDraggableComponent, int aPosition )
    {
        // add fires the container listener, which appends the component, so it is then taken out
        // and reinserted; for example [A,B,C] with addToLayout(D,1) becomes [A,B,C,D], then
        // [A,B,C], then [A,D,B,C]. aPosition must lie between 0 and the size after removal.
        add( aDraggableComponent );
        fLayoutList.remove( aDraggableComponent );
        fLayoutList.add( aPosition, aDraggableComponent );
    }

    int layoutIndexOf( Component aComponent )
    {
        // Returns -1 when the component is not a child of this bar.
        return fLayoutList.indexOf( aComponent );
    }

    Component getComponentAtLayoutIndex( int aComponentIndex )
    {
        return fLayoutList.get( aComponentIndex );
    }

    /**
     * Move component from {@code aCurrentPosition} to {@code aNewPosition}
     * 
     * @param aCurrentPosition
     * @param aNewPosition
     */
    void moveComponent( int aCurrentPosition, int aNewPosition )
    {
        // aNewPosition indexes the list after removal: with [A,B,C,D], moveComponent(0,2) gives
        // [B,C,D] and then [B,C,A,D]. revalidate leads to doLayout, which places the items in the
        // new order.
        final Component component = fLayoutList.remove(aCurrentPosition);
        fLayoutList.add(aNewPosition, component);
        revalidate();
        repaint();
        fireLayoutListeners( component, aCurrentPosition, aNewPosition );
    }

    /**
     * Same reordering as moveComponent, but no LayoutListener hears about it.
     */
    protected void moveComponentNoEvent( int aCurrentPosition, int aNewPosition )
    {
        final Component component = fLayoutList.remove(aCurrentPosition);
        fLayoutList.add(aNewPosition, component);
        revalidate();
        repaint();
    }

    void addLayoutListener( LayoutListener aLayoutListener )
    {
        // The listener list is created lazily on first use, and a listener that is already
        // registered is not added a second time.
        if (fLayoutListeners == null)
        {
            fLayoutListeners = new ArrayList<LayoutListener>();
        }
        if (!fLayoutListeners.contains( aLayoutListener ))
        {
            fLayoutListeners.add( aLayoutListener );
        }
    }

    void removeLayoutListener( LayoutListener aLayoutListener )
    {
        if (fLayoutListeners != null)
        {
            fLayoutListeners.remove( aLayoutListener );
        }
    }

    void setDragOffListener( DragOffListener aDragOffListener )
    {
        fDragOffListener = aDragOffListener;
    }

    /**
     * Returns the coordinate along the bar's axis where a component of aComponentSize can go: one
     * pixel after the last item in layout order, pulled back so it still fits and never below 0.
     * With the last item at x=40, width 30, size 20 and bar width 80, 71+20 exceeds 80, so it
     * returns 60. An empty bar returns 1.
     */
    int getNextComponentLocation( int aComponentSize )
    {
        int position = 1;
        if (fLayoutList.size() > 0)
        {
            Component lastItem = fLayoutList.get(fLayoutList.size() - 1);
            java.awt.Rectangle lastItemBounds = lastItem.getBounds();
            if (fOrientation == SwingConstants.HORIZONTAL)
            {
                position = lastItemBounds.x + lastItemBounds.width + 1;
                if (position + aComponentSize > getWidth())
                {
                    position = Math.max( 0, getWidth() - aComponentSize );
                }
            }
            else
            {
                position = lastItemBounds.y + lastItemBounds.height + 1;
                if (position + aComponentSize > getHeight())
                {
                    position = Math.max( 0, getHeight() - aComponentSize );
                }
            }
        }
        return position;
    }

    public java.util.Iterator<Component> iterator()
    {
        return fLayoutList.iterator();
    }

    public Dimension getPreferredSize()
    {
        // Sums preferred sizes along the axis and takes the largest across it; insets are added
        // only when there are items, so an empty bar prefers 0 by 0. Unlike doLayout, this counts
        // invisible items at their preferred size.
        Dimension preferredSize = new Dimension();
        if (fLayoutList.size() > 0)
        {
            if (fOrientation == SwingConstants.HORIZONTAL)
            {
                for (Component itemComponent : fLayoutList)
                {
                    Dimension itemPreferred = itemComponent.getPreferredSize();
                    if (itemPreferred.height > preferredSize.height)
                    {
                        preferredSize.height = itemPreferred.height;
                    }
                    preferredSize.width += itemPreferred.width;
                }
            }
            else
            {
                for (Component itemComponent : fLayoutList)
                {
                    Dimension itemPreferred = itemComponent.getPreferredSize();
                    if (itemPreferred.width > preferredSize.width)
                    {
                        preferredSize.width = itemPreferred.width;
                    }
                    preferredSize.height += itemPreferred.height;
                }
            }
            Insets insets = getInsets();
            preferredSize.width += insets.left + insets.right;
            preferredSize.height += insets.top + insets.bottom;
        }

        return preferredSize;
    }

    boolean isDraggingComponent()
    {
        return fDragger != null;
    }

    /**
     * Lays out the components in layout order. When they don't fit, oversized components are capped and the last
     * component takes the remaining space, so that no component ends up hidden
     */
    public void doLayout()
    {
        // Nothing to place when the bar has no items.
        int componentsCount = fLayoutList.size();
        if (componentsCount == 0)
        {
            return;
        }

        Insets insets = getInsets();
        int nextComponentStart = insets.left;
        int nextComponentTop = insets.top;

        int availableWidth = getWidth() - insets.left - insets.right;
        int availableHeight = getHeight() - insets.top - insets.bottom;
        if (fOrientation == SwingConstants.HORIZONTAL)
        {
            // Each item's fair share is the average; items above it count as constrained, and
            // items below it give their unused share to freeWidth, which is split among the
            // constrained ones to form the cap freePart. With zero insets, available 300 and
            // preferred widths 50, 150 and 200, the average is 100, freeWidth is 50 and freePart
            // is 125; the items get 50, 125 and 300-175=125.
            int averageItemWidth = availableWidth / componentsCount;
            int[] preferredWidthList = new int[componentsCount];
            int constrainedCount = 0;
            int freeWidth = 0;
            int totalPreferredWidth = 0;
            for (int i = 0; i < componentsCount; i++)
            {
                Component component = fLayoutList.get(i);
                // Invisible items take no width but still count in the divisor for the average.
                preferredWidthList[i] = (component.isVisible() ? component.getPreferredSize().width : 0);
                totalPreferredWidth += preferredWidthList[i];
                if (preferredWidthList[i] > averageItemWidth)
                {
                    constrainedCount++;
                }
                else
                {
                    freeWidth += averageItemWidth - preferredWidthList[i];
                }
            }
            int freePart = 0;
            if (constrainedCount == 0)
            {
                freePart = averageItemWidth;
            }
            else
            {
                freePart = averageItemWidth + freeWidth / constrainedCount;
            }
            for (int i = 0; i < componentsCount; i++)
            {
                int componentWidth = preferredWidthList[i];
                // Caps apply only when the preferred widths overflow; otherwise each item gets its
                // preferred width and any leftover space stays at the end.
                if (totalPreferredWidth > availableWidth)
                {
                    if (i == componentsCount - 1)
                    {
                        componentWidth = availableWidth - insets.right - nextComponentStart;
                    }
                    else if (componentWidth > freePart)
                    {
                        componentWidth = freePart;
                    }
                }
                Component component = fLayoutList.get(i);
                // The dragged item keeps the position the mouse gave it, but its width still
                // advances nextComponentStart, so its slot stays reserved.
                if ((fDragger == null) || (fDragger.iDragComponent != component))
                {
                    // Each item fills the full height inside the insets.
                    component.setBounds( nextComponentStart, nextComponentTop, componentWidth, availableHeight );
                }
                nextComponentStart += componentWidth;
            }
        }
        else
        {
            // Mirrors the horizontal case, using heights and tops: average share, constrained
            // count, donated free height, and the last item taking the rest on overflow.
            int averageItemHeight = availableHeight / componentsCount;
            int[] preferredHeightList = new int[componentsCount];
            int constrainedCount = 0;
            int freeHeight = 0;
            int totalPreferredHeight = 0;
            for (int i = 0; i < componentsCount; i++)
            {
                Component component = fLayoutList.get(i);
                preferredHeightList[i] = (component.isVisible() ? component.getPreferredSize().height : 0);
                totalPreferredHeight += preferredHeightList[i];
                if (preferredHeightList[i] > averageItemHeight)
                {
                    constrainedCount++;
                }
                else
                {
                    freeHeight += averageItemHeight - preferredHeightList[i];
                }
            }
            int freePart = 0;
            if (constrainedCount == 0)
            {
                freePart = averageItemHeight;
            }
            else
            {
                freePart = averageItemHeight + freeHeight / constrainedCount;
            }
            for (int i = 0; i < componentsCount; i++)
            {
                int componentHeight = preferredHeightList[i];
                if (totalPreferredHeight > availableHeight)
                {
                    if (i == componentsCount - 1)
                    {
                        componentHeight = availableHeight - insets.bottom - nextComponentTop;
                    }
                    else if (componentHeight > freePart)
                    {
                        componentHeight = freePart;
                    }
                }
                Component component = fLayoutList.get(i);
                if (fDragger == null || fDragger.iDragComponent != component) {
                    // Each item fills the full width inside the insets.
                    component.setBounds( nextComponentStart, nextComponentTop, availableWidth, componentHeight );

                }
                nextComponentTop += componentHeight;
            }
        }
    }

    public void paint( Graphics aGraphics )
    {
        // The bar is opaque, so it clears its whole area with the look-and-feel "control" colour
        // before the children paint.
        aGraphics.setColor( UIManager.getColor( "control" ) ); //$NON-NLS-1$
        aGraphics.fillRect( 0, 0, getWidth(), getHeight() );
        super.paint( aGraphics );
    }
    
    /**
     * Called from moveComponent and from a drag released at a new index, always in registration
     * order.
     */
    private void fireLayoutListeners( Component aComponent, int aFromIndex, int aToIndex )
    {
        if (fLayoutListeners != null)
        {
            for (LayoutListener listListener : fLayoutListeners)
            {
                listListener.componentMoved( this, aComponent, aFromIndex, aToIndex );
            }
        }
    }

    /**
     * Hooks this bar into the DTDragDetector base: the load is the pressed child, and a drag
     * either becomes an in-bar reorder or is handed to the DragOffListener.
     */
    private class ComponentDragDetector extends DTDragDetector
    {
        ComponentDragDetector()
        {
            fDragThreshold = DRAG_THRESHOLD;
        }

        protected Object getLoad( MouseEvent aMouseEvent )
        {
            return aMouseEvent.getSource();
        }

        protected void startDrag( MouseEvent aDragStartingEvent )
        {
            final Component dragee = aDragStartingEvent.getComponent();

            // The drag goes on only when the component of this event is the one recorded as the
            // load; otherwise the event is ignored.
            if (fLoad != dragee)
            {
                return;
            }

            super.startDrag( aDragStartingEvent );

            // A DTEdgeButton is locked for the whole drag; mouseReleased unlocks it later.
            if (dragee instanceof DTEdgeButton )
            {
                ((DTEdgeButton)dragee).lock();
            }

            // The point is converted to bar coordinates. If it is still inside, a ComponentDragger
            // is made from the stored press event; if not, the item goes straight to the drag-off
            // listener and no dragger exists.
            Point dragEventPos = SwingUtilities.convertPoint( dragee, aDragStartingEvent.getPoint(),
                DTComponentBar.this );
            if (DTComponentBar.this.contains( dragEventPos ))
            {
                fDragger = new DTComponentBar.ComponentDragger( dragee, fPressedEvent, aDragStartingEvent );
            }
            else
            {
                if (fDragOffListener != null)
                {
                    fDragOffListener.startDragOff( DTComponentBar.this, dragee );
                }
            }
        }

        public void mouseReleased(final MouseEvent aDraggingEvent)
        {
            super.mouseReleased(aDraggingEvent);
            final Component dragee = aDraggingEvent.getComponent();
            // The unlock is posted with invokeLater so it runs after events already queued for the
            // release.
            if (dragee instanceof DTEdgeButton)
            {
                // Unlock only after the currently pending events have been processed
                EventQueue.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        ((DTEdgeButton)dragee).unlock();
                    }
                });
            }
        }
        
        protected String getHint( MouseEvent aMouseEvent )
        {
            // The drag-off listener, when one is set, decides the hint; otherwise the base
            // detector's hint is used.
            if (fDragOffListener != null) {
                return fDragOffListener.getDragHint(DTComponentBar.this, aMouseEvent.getComponent());
            }
            else {
                return super.getHint(aMouseEvent);
            }
        }
    }

    /**
     * Lives for one in-bar drag: it registers itself on the dragged component when built, moves it
     * as the mouse moves, and unregisters in endDrag.
     */
    private class ComponentDragger extends MouseInputAdapter
    {
        Component iDragComponent;

        int iInitialIndex;
        int iCurrentIndex;

        /**
         * Set once the item has swapped with a neighbour; after that, leaving the bar no longer
         * hands the item off.
         */
        boolean iLockToBar;

        /**
         * iInitialCoord is the press position along the axis in bar coordinates. iUpperLimit is
         * the largest start the item may reach: the end of the last item minus the item's own size
         * minus 2, so with the last item ending at 200 and a 40-pixel item it is 158.
         */
        int iInitialCoord;
        java.awt.Rectangle iInitialBounds;
        int iUpperLimit;

        ComponentDragger( Component aComponent, MouseEvent aPressedEvent, MouseEvent aDraggingEvent )
        {
            iDragComponent = aComponent;
            iInitialIndex = fLayoutList.indexOf( iDragComponent );
            iCurrentIndex = iInitialIndex;
            Point pressedPoint = SwingUtilities.convertPoint((Component)aPressedEvent.getSource(), aPressedEvent
                .getPoint(), DTComponentBar.this);
            iInitialCoord = (fOrientation == SwingConstants.VERTICAL ? pressedPoint.y : pressedPoint.x);
            iInitialBounds = iDragComponent.getBounds();

            // The dragged item is a child, so the list is not empty here.
            java.awt.Rectangle lastItemBounds = fLayoutList.get(fLayoutList.size() - 1).getBounds();
            if (fOrientation == SwingConstants.VERTICAL)
            {
                iUpperLimit = lastItemBounds.y + lastItemBounds.height - iInitialBounds.height - 2;
            }
            else
            {
                iUpperLimit = lastItemBounds.x + lastItemBounds.width - iInitialBounds.width - 2;
            }

            // Moving the item to the drag layer makes it paint above the neighbours it slides
            // over.
            setLayer( iDragComponent, JLayeredPane.DRAG_LAYER.intValue() );

            iDragComponent.addMouseListener( this );
            iDragComponent.addMouseMotionListener( this );
            // Applies the event that started the drag right away, so the item jumps to the pointer
            // without waiting for the next motion.
            mouseDragged( aDraggingEvent );
        }

        public void mouseDragged( MouseEvent aDraggingEvent )
        {
            Point dragPoint = SwingUtilities.convertPoint((Component)aDraggingEvent.getSource(), aDraggingEvent
                .getPoint(), DTComponentBar.this);
            if (!iLockToBar && fDragOffListener != null)
            {
                // The hand-off test looks across the axis: a vertical bar checks x against its
                // width, a horizontal bar checks y against its height.
                if ((fOrientation == SwingConstants.VERTICAL && (dragPoint.x < 0 || dragPoint.x > getWidth()))
                    || (fOrientation == SwingConstants.HORIZONTAL && (dragPoint.y < 0 || dragPoint.y > getHeight())))
                {
                    // The item is put back and the drag ends before the listener takes over, so
                    // fDragger is already null during startDragOff.
                    abortDrag();
                    fDragOffListener.startDragOff( DTComponentBar.this, iDragComponent );
                    return;
                }
            }
            dragComponent( dragPoint.x, dragPoint.y );
        }

        public void mouseReleased( MouseEvent aDraggingEvent )
        {
            // A release that triggers a popup does not end the drag. The list was already
            // reordered during dragging, so listeners get only the net move from iInitialIndex to
            // iCurrentIndex.
            if (!aDraggingEvent.isPopupTrigger() && !MJUtilities.isPopupSuccesor(aDraggingEvent))
            {
                if (iCurrentIndex != iInitialIndex)
                {
                    fireLayoutListeners( iDragComponent, iInitialIndex, iCurrentIndex );
                }
                endDrag();
            }
        }

        /**
         * Puts the dragged item back at its initial index by swapping it with the item there, then
         * ends the drag.
         */
        void abortDrag()
        {
            if (iCurrentIndex != iInitialIndex)
            {
                Collections.swap( fLayoutList, iCurrentIndex, iInitialIndex );
                revalidate();
                repaint();
            }
            endDrag();
        }

        void endDrag()
        {
            // Clearing fDragger lets doLayout position this item again; it returns to the default
            // layer and stops receiving this dragger's mouse events.
            fDragger = null;
            setLayer( iDragComponent, JLayeredPane.DEFAULT_LAYER.intValue() );
            iDragComponent.removeMouseMotionListener( this );
            iDragComponent.removeMouseListener( this );
        }

        /**
         * The new position is the initial bounds plus the mouse movement along the axis, clamped
         * to iUpperLimit when moving forward and to 0 when moving back. Direction comes from
         * comparing it with the item's current location, and at most one neighbour swap happens
         * per event.
         */
        void dragComponent( int aDraggedToX, int aDraggedToY )
        {
            int newX = iInitialBounds.x;
            int newY = iInitialBounds.y;
            int dragDirection;
            if (fOrientation == SwingConstants.VERTICAL)
            {
                int dragDelta = aDraggedToY - iInitialCoord;
                newY += dragDelta;
                if (dragDelta > 0)
                {
                    if (newY > iUpperLimit)
                    {
                        newY = iUpperLimit;
                    }
                }
                else if (newY < 0)
                {
                    newY = 0;
                }
                dragDirection = (newY >= iDragComponent.getY() ? 1 : -1);
            }
            else
            {
                int dragDelta = aDraggedToX - iInitialCoord;
                newX += dragDelta;
                if (dragDelta > 0)
                {
                    if (newX > iUpperLimit)
                    {
                        newX = iUpperLimit;
                    }
                }
                else if (newX < 0)
                {
                    newX = 0;
                }
                dragDirection = (newX >= iDragComponent.getX() ? 1 : -1);
            }

            iDragComponent.setLocation( newX, newY );

            if (dragDirection > 0)
            {
                int nextIndex = iCurrentIndex + 1;
                if (nextIndex < fLayoutList.size())
                {
                    Component nextComponent = fLayoutList.get(nextIndex);
                    if (fOrientation == SwingConstants.VERTICAL)
                    {
                        int nextComponentY = nextComponent.getY();
                        int halfNextComponent = nextComponentY + nextComponent.getHeight() / 2;
                        // The item swaps forward once its far edge passes the next item's
                        // midpoint. With the dragged item 40 wide and the next item at x=40 with
                        // width 60 (midpoint 70), the horizontal case swaps when newX exceeds 30,
                        // moving the neighbour to 40-40=0.
                        if (newY + iInitialBounds.height > halfNextComponent)
                        {
                            int newLocationY = nextComponentY - iInitialBounds.height;
                            nextComponent.setLocation( nextComponent.getX(), newLocationY );
                            Collections.swap( fLayoutList, iCurrentIndex, nextIndex );
                            iCurrentIndex = nextIndex;
                            iLockToBar = true;
                            // The first argument of repaint is a delay in milliseconds; the
                            // rectangle covers the slots of both swapped items.
                            repaint( 0, newX, newLocationY, iInitialBounds.width, iInitialBounds.height
                                + nextComponent.getHeight() );
                        }
                    }
                    else
                    {
                        int nextComponentX = nextComponent.getX();
                        int halfNextComponent = nextComponentX + nextComponent.getWidth() / 2;
                        if (newX + iInitialBounds.width > halfNextComponent)
                        {
                            int newLocationX = nextComponentX - iInitialBounds.width;
                            nextComponent.setLocation( newLocationX, nextComponent.getY() );
                            Collections.swap( fLayoutList, iCurrentIndex, nextIndex );
                            iCurrentIndex = nextIndex;
                            iLockToBar = true;
                            repaint( 0, newLocationX, newY, iInitialBounds.width + nextComponent.getWidth(),
                                iInitialBounds.height );
                        }
                    }
                }
            }
            else
            {
                int previousIndex = iCurrentIndex - 1;
                if (previousIndex >= 0)
                {
                    Component prevComponent = fLayoutList.get( previousIndex );
                    if (fOrientation == SwingConstants.VERTICAL)
                    {
                        int prevComponentY = prevComponent.getY();
                        int halfPrevComponent = prevComponentY + prevComponent.getHeight() / 2;
                        // The item swaps backward once its leading edge passes above the previous
                        // item's midpoint; the neighbour moves down by the dragged item's height
                        // into the slot that was freed.
                        if (newY < halfPrevComponent)
                        {
                            int newLocationY = prevComponentY + iInitialBounds.height;
                            prevComponent.setLocation( prevComponent.getX(), newLocationY );
                            Collections.swap( fLayoutList, previousIndex, iCurrentIndex );
                            iCurrentIndex = previousIndex;
                            iLockToBar = true;
                            repaint( 0, newX, newLocationY - iInitialBounds.height, iInitialBounds.width,
                                iInitialBounds.height + prevComponent.getHeight() );
                        }
                    }
                    else
                    {
                        int prevComponentX = prevComponent.getX();
                        int halfPrevComponent = prevComponentX + prevComponent.getWidth() / 2;
                        // With the previous item at x=0 and width 60 (midpoint 30) and a 40-wide
                        // dragged item, the swap happens when newX drops below 30, and the
                        // neighbour moves to 0+40=40.
                        if (newX < halfPrevComponent)
                        {
                            int newLocationX = prevComponentX + iInitialBounds.width;
                            prevComponent.setLocation( newLocationX, prevComponent.getY() );
                            Collections.swap( fLayoutList, previousIndex, iCurrentIndex );
                            iCurrentIndex = previousIndex;
                            iLockToBar = true;
                            repaint( 0, newLocationX - iInitialBounds.width, newY,
                                iInitialBounds.width + prevComponent.getWidth(), iInitialBounds.height );
                        }
                    }
                }
            }
        }
    }

    /**
     * A label standing for an item: pressing it selects it through its ItemAccess, it shows a move
     * cursor, and it paints a rollover or selection fill behind its text and icon.
     */
    protected class ItemProxy extends MJLabel implements MouseListener
    {
        private boolean iIsMouseOver;
        private ItemAccess iItemAccess;

        /**
         * Places the text to the left of the icon; the second constructor keeps the label's
         * default text position, and the third has no text.
         */
        ItemProxy( String aText, Icon aIcon, ItemAccess aItemAccess )
        {
            super( aText, SwingConstants.CENTER );
            if( aIcon instanceof ResizableIcon )
            {
                handleResizableIcon( ( ResizableIcon )aIcon );
            }
            else
            {
                setIcon( aIcon );
            }
            setHorizontalTextPosition( SwingConstants.LEFT );
            setIconTextGap( 2 );
            iItemAccess = aItemAccess;
            init();
        }

        ItemProxy( Icon aIcon, String aText, ItemAccess aItemAccess )
        {
            super( aText, SwingConstants.CENTER );
            if( aIcon instanceof ResizableIcon )
            {
                handleResizableIcon( ( ResizableIcon )aIcon );
            }
            else
            {
                setIcon( aIcon );
            }
            setIconTextGap( 2 );
            iItemAccess = aItemAccess;
            init();
        }

        ItemProxy( Icon aIcon, ItemAccess aItemAccess )
        {
            if( aIcon instanceof ResizableIcon )
            {
                handleResizableIcon( ( ResizableIcon )aIcon );
            }
            else
            {
                setIcon( aIcon );
            }
            iItemAccess = aItemAccess;
            init();
        }

        private void init()
        {
            setCursor( Cursor.getPredefinedCursor( Cursor.MOVE_CURSOR ) );
            addMouseListener( this );
        }

        /**
         * A resizable icon is wrapped at a fixed square of 16 units, scaled by
         * ResolutionUtils.scaleSize.
         */
        private void handleResizableIcon( ResizableIcon aIcon )
        {
            int scaledSize = ResolutionUtils.scaleSize(16);
            setIcon( new FixedIcon (aIcon, scaledSize, scaledSize ) );
        }

        public void mouseClicked( MouseEvent aEvent )
        {
        }

        public void mousePressed( MouseEvent aEvent )
        {
            iItemAccess.setSelectedItem( this );
            // Focus is requested and the bar repainted only when the ItemAccess is itself a bar
            // component.
            if( iItemAccess instanceof DTComponentBar )
            {
                ( ( Component )iItemAccess ).requestFocusInWindow();
                repaint();
            }
        }

        public void mouseReleased( MouseEvent aEvent )
        {
        }

        public void mouseEntered( MouseEvent aEvent )
        {
            // No rollover while button 1 or 2 is held, so dragging across items does not light
            // them up.
            if( ( aEvent.getModifiersEx() & ( MouseEvent.BUTTON1_DOWN_MASK | MouseEvent.BUTTON2_DOWN_MASK ) ) == 0 )
            {
                iIsMouseOver = true;
                repaint();
            }
        }

        public void mouseExited( MouseEvent aEvent )
        {
            iIsMouseOver = false;
            repaint();
        }

        public void paint( Graphics aGraphics )
        {
            // Rollover wins over selection; both fills are drawn before super.paint so the text
            // and icon stay on top.
            if( iIsMouseOver )
            {
                aGraphics.setColor( ROLLOVER_COLOR );
                aGraphics.fillRect( 0, 0, getWidth(), getHeight() );
            }
            else if( iItemAccess.getSelectedItem() == this )
            {
                aGraphics.setColor( SELECTION_COLOR );
                aGraphics.fillRect( 0, 0, getWidth(), getHeight() );
            }
            super.paint( aGraphics );
        }
    }
}
