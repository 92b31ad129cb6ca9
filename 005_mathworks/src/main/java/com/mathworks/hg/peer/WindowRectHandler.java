package com.mathworks.hg.peer;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.desk.DTLocation;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * WindowRectHandler   Manages the Frame rectangle for docking/undocking and
 * resizing feature
 */
public class WindowRectHandler implements FigureJavaComponentListener.FigureJavaComponentSizeListener 
{

    /** Default margins */
    private static int sMenuBarMargin;
    private static int sToolBarMargin;
    private static Dimension sMinimumSize;
    /**
     * Handlers clone this at construction into fDefaultInsets. By then the static block at the end
     * of the class has already set the platform defaults.
     */
    private static Insets sDefaultInsets = new Insets( 0, 0, 0, 0 );
    /** 
     * The real insets must be static because they're shared by all frames.
     * It would be silly to cache them on each handler because the frames
     * may not be showing -- it wouldn't be possible to determine what the
     * insets are. Once found, they are used for all frames.
     */
    private static Insets sRealInsets = null;
    /**
     * Insets for non-resizable frames are cached apart from sRealInsets because their borders
     * differ. fResizable picks which cache is read and written.
     */
    private static Insets sRealInsetsNonRes = null;

    /** Override defaults with another default */
    private Insets  fDefaultInsets = (Insets) sDefaultInsets.clone();
    
    /** The SHADOW rectangle that the frame doesn't have */
    private Rectangle fLastWindowRect = new Rectangle();

    
    /**
     * Written only while undocked, so it still holds the last undocked rectangle after docking.
     * getBounds reads it whenever the frame is undocked.
     */
    private Rectangle fLastUndockedWinRect = new Rectangle();

    /** should the client rect be preserved during resize operations */
    private boolean fHonorClientRect = true;

    /** are the docked margins used? */
    private     boolean               fUseDockedMargins     = false;
    
    /** resizable? */
    private     boolean               fResizable            = true;
    /**
     * Marks a resizable change that has not yet triggered update(). It stays set until
     * setResizable is next called on the event thread.
     */
    private     boolean               fResizableChanged     = false;

    /** toolbar and menubar heights */
    private int                       fMenuBarHeight        = 0;
    private int                       fToolBarHeight        = 0;
    
    /** Cached insets. Used to throw event when the insets are modified */
    private Insets                    fOldInsets            = new Insets( 0, 0, 0, 0 );
    /**
     * The first getInsets call only records the insets. Later differences fire the margin change
     * event.
     */
    private boolean                   fOldInsetsSet         = false;

    /** are we docked? */
    private boolean               fDocked = false;
    
    /** are we showing? */
    private boolean fFrameShowing = false;
    
    /** Figure Java Components - [0]north, [1]south, [2]east, [3]west */
    private Component[]     fJavaComponents;
    
    /** Figure Java Component preferred sizes - [0]north, [1]south, [2]east, [3]west */
    private Dimension[]     fJavaComponentPreferredSizes;
    
    /**
     * Starts as an adapter rather than null, so calls made before setFrameProxy have an object to
     * reach. The update paths still check fFrameProxySet.
     */
    private FigureFrameProxyBase fFrameProxy = new FigureFrameProxyBaseAdapter();    
    
    private JComponent fClientComponent;
    
    private boolean fFigureClientSet = false;   // so we can assert only once.
    private boolean fFrameProxySet = false; // so we can assert only once.

    /**
     * May be null; getDockState then reports UNDOCKED.
     */
    private DTLocation fClientLocation;

    // docking state values
    static final int UNDOCKED=0;
    static final int FLOATING=1;
    static final int TILED=2;
    static final int MAXIMIZED=3;
	
    /**
     * Constructor without Figure Java Components.
     */
    public WindowRectHandler() { this( null, null );  }
    
    /**
     * Facilitate Figure Java Component size and Java Component margins, resize callbacks
     * Figure Java Components - [0]North, [1]South, [2]East, [3]West
     * Java Component preferred sizes - [0]North, [1]South, [2]East, [3]West
     */     
    public WindowRectHandler( Component[] javaComponents, Dimension[] javaComponentPreferredSizes ) {
        super();
        // Both arrays may be null, as the no-argument constructor passes. Entries are indexed 0
        // north, 1 south, 2 east, 3 west for getComponentMargin.
        fJavaComponents = javaComponents;
        fJavaComponentPreferredSizes = javaComponentPreferredSizes;
    }
    
    /**
     * Always returns false. The update runs only on the event thread; a change made elsewhere
     * stays pending in fResizableChanged.
     */
    public boolean setResizable(boolean flag) {

        boolean retval = false;

        boolean prevVal = fResizable;
        fResizable = flag;
    
        if (fResizable != prevVal)
            fResizableChanged = true;

        if (fResizableChanged && SwingUtilities.isEventDispatchThread()) {
            fResizableChanged = false;
            update();
        }

        return retval;
    }

    /** set the client component */
    public void setFigureClient( FigureClient fc ) {
        // Unlike the other entry points, this must run off the event thread. A null client is
        // ignored and does not use up the one-time flag.
        if(SwingUtilities.isEventDispatchThread()) {
            throw new Error("Must call setFigureClient from MATLAB thread");
        }
        if( null == fc ) { return; }
        assert(!fFigureClientSet);
        fFigureClientSet = true;        
        fClientComponent = fc.getContentPane();        
    }

    /** keep the clientArea the same during resize */
    public void honorClientRect() { fHonorClientRect = true; }

    /** keep the outerRect the same during resize */
    public void honorOuterRect()  { fHonorClientRect = false; }

    /** 
     * set the whether or not the docked margins should be used.
     * There are two sets of margins, docked and undocked.
     * We can not depend on the docked state being correct. 
     * If we depend on the state and the wrong default insets are used, 
     * everything gets off kilter when and if the frame is later docked/undocked. 
     */
    public void setUsingDockedMargins(boolean b) { fUseDockedMargins = b; }

    /** are we using the docked margins? */
    public boolean isUsingDockedMargins() {
        // With assertions enabled, a margin setting that disagrees with the stored location fails
        // here. Every margin computation passes through this check.
        assert(fUseDockedMargins == (getDockState(fClientLocation)!=UNDOCKED));
        return fUseDockedMargins;
    }
   
    /** update the outer frame rectangle */
    public void update() {
        update(false, fHonorClientRect);
    }

    public void updateForce(boolean honorOuter) {
        update(false, honorOuter);
    }
        
    /**
     * @param forceUpdate true if the frame location needs to be corrected
     */ 
    private void update(boolean forceUpdate, boolean honorClientRect) {
        // Skipped when no proxy is set, the frame is hidden, or it is maximized, so a maximized
        // frame keeps its bounds.
        if (!fFrameProxySet || !isShowing() || fFrameProxy.isMaximized())
            return;
        if (honorClientRect)
            syncBoundsToClientRect(forceUpdate); // here we move the clientrect to the new outer rectangle
        else 
            syncClientRectToBounds();    // here, we grow the clientRect
    }

    /** is the frame showing? */
    private boolean isShowing() {
        // Also caches the result in fFrameShowing.
        return fFrameShowing = fFrameProxySet && fFrameProxy.isShowing();
    }
    
    /**
     * Move a ClientArea coord (a point on the frame screen) to a coordinate
     * relative to the entire frame (where (0,0) is the upper left corner of the 
     * frame) Used for two things: 
     * 1) Moving a group of points from standard figure space to frame space (for collision detection
     * of the menubar, for example.)
     * 2) Dragging the plot boxes around in figure space.
     */
    public void moveClientPointToContainerPoint(Point in, Point out) {
        // Adds in plus the left and top corrections to out, which is not reset first. With out at
        // (0,0), in at (10,20) and corrections (4,78), out becomes (14,98).
        _movePoint(in, out, false);
    }

    /**
     * Moves the screen <em>OuterRect</em> coordinate for each corner of a 
     * rectangle to screen <em>ClientRect</em> coordinate.
     */
    public void moveContainerPointToClientPoint(Point in, Point out) {
       // Subtracts both in and the corrections from out, which is not reset first.
       _movePoint(in, out, true);
    }
    
    /**
     * The frame and the ClientRect grow together, but unevenly. The corners of the ClientRect follow the
     * MouseEvents instead of the corners of the frame. This is facilitated by making sure that each corner is
     * in the right place when the client is sized.
     */
    public void syncBoundsToClientRect() {
        syncBoundsToClientRect(false);
    }
    
    public void syncBoundsToClientRect(boolean forceUpdate) {
        // Throws an Error rather than asserting, so the check holds even with assertions disabled.
        if(!SwingUtilities.isEventDispatchThread()) {
            throw new Error("Must call from the event thread");
        }
        // Docked frames are not resized from the stored client rectangle.
        if (fDocked) return;
        assert(isShowing());
        Point minLocation = fFrameProxy.getLocation();
        
        // The stored bounds hold the client rectangle; the frame needs it grown by the margins.
        Rectangle outerRect = getOuterRectFromClientRect( getBounds() );
        if( forceUpdate ) {
            Rectangle clampedRect = new Rectangle(outerRect);
            clampOuterRectToScreen(clampedRect);
            // Clamping applies per axis only when the frame currently sits at a positive
            // coordinate; at 0 or less the frame's current coordinate is kept. Only x and y come
            // from the clamped copy, so its width and height clamping is discarded.
            if (minLocation.x > 0)
                outerRect.x = clampedRect.x;
            else
                outerRect.x = minLocation.x;
            if (minLocation.y > 0)
                outerRect.y = clampedRect.y;
            else
                outerRect.y = minLocation.y;
        }
        
        fFrameProxy.setBounds(outerRect);
        
        if (forceUpdate) {
            // Set the Figure window rect after clamping it to ensure it isn't inconsistent with the actual frame rect.
            setBounds(getClientRectFromOuterRect(outerRect));
        }
    }
    
    /**
     * pack implementation 
     */
    public void pack() {
        // Requires setFigureClient to have been called, since fClientComponent is used unguarded.
        // The stored size is the preferred size only while pack runs.
        assert(SwingUtilities.isEventDispatchThread());
        // Pack to the stored window size, then restore the original preferred size.
        Dimension origDimension = fClientComponent.getPreferredSize();
        Dimension size = this.getSize();
        fClientComponent.setPreferredSize( size );
        
        // update our cache of the insets in case they have changed since
        // we won't get notification of that before the pack call has
        // completed.
        updateInsets();
        fFrameProxy.pack();
        
        fClientComponent.setPreferredSize( origDimension ); 
    }
    
    /** 
     * The frame and the ClientRect grow together, but unevenly. The corners of the ClientRect follow the
     * MouseEvents instead of the corners of the frame. This is facilitated by making sure that each corner is
     * in the right place when the client is sized. 
     */
    public void syncClientRectToBounds() {
        if (fDocked) return;
        assert(isShowing());
        // Here the frame's real bounds drive the stored client rectangle, the reverse of
        // syncBoundsToClientRect.
        Rectangle outerRect = fFrameProxy.getBounds();
        setBounds(getClientRectFromOuterRect(outerRect));
    }

    /**
     * This method should be used by all clients to 
     * set the outerRect, not setBounds.
     */
    public void setBounds(Rectangle r) {
        this.setBounds(r.x, r.y, r.width, r.height);
    }

    /** 
     * bounds should be accessed through setters and getters.
     */
    public void setBounds(int i, int j, int k, int m) {
        // Each rectangle is locked separately, so a reader may see one updated before the other.
        // The undocked copy is left untouched while docked.
        synchronized(fLastWindowRect) {
            fLastWindowRect.setBounds(i, j, k, m);
        }
        if( !fDocked ) {
            synchronized(fLastUndockedWinRect) {
                fLastUndockedWinRect.setBounds(i, j, k, m);
            }
        }
    }

    /**
     * This method should be used by all clients to get 
     * the outerRect, not getBounds.
     */
    public Rectangle getBounds() { 
        // Returns a fresh copy; changing it does not alter the stored bounds.
        Rectangle bound = new Rectangle();
        if( fDocked ) {
            synchronized(fLastWindowRect) {
                bound.setBounds(fLastWindowRect.getBounds());
            }
        } else {
            synchronized(fLastUndockedWinRect) {
                bound.setBounds(fLastUndockedWinRect.getBounds());
            }
        }

        // For docked margins that are not floating, that is tiled or maximized, the stored x and y
        // are replaced by the margin offsets.
        if (isUsingDockedMargins() && !isDockedAndFloating()) {
            bound.x = xCorrection();
            bound.y = yCorrection();
        }  
        return bound;
    }

    /**
     * Reads fLastWindowRect even when undocked, unlike getBounds.
     */
    public int getWidth() { 
        int width = 0;
        synchronized(fLastWindowRect) {
            width = fLastWindowRect.width; 
        }
        return width;
    }
    
    public void setLocation(java.awt.Point p) {
        synchronized(fLastWindowRect) {
            fLastWindowRect.setLocation(p); 
        }
        if( !fDocked ) {
            synchronized(fLastUndockedWinRect) {
                fLastUndockedWinRect.setLocation(p); 
            }
        } 
    }

    public void setSize(java.awt.Dimension d) { 
        synchronized(fLastWindowRect) {
            fLastWindowRect.setSize(d); 
        }
        if( !fDocked ) {
            synchronized(fLastUndockedWinRect) {
                fLastUndockedWinRect.setSize(d); 
            }
        } 
    }

    public Dimension getSize() { 
        // Like getWidth, this reads fLastWindowRect regardless of dock state.
        synchronized(fLastWindowRect) { return fLastWindowRect.getSize(); }
    }

    /** get the ClientRect from the outerRect */
    public Rectangle getClientRectFromOuterRect(Rectangle fRect) {
        // The width and height corrections include the left and top offsets, so each side is
        // counted once. Take an undocked frame with insets top 30 and sides 4, menubar 21, toolbar
        // 27 and zero component margins. The corrections are x 4, y 78, width 8 and height 82, so
        // outer (100,100,500,400) gives client (104,178,492,318).
        return new Rectangle(fRect.x + xCorrection(), fRect.y + yCorrection(),
                             fRect.width - widthCorrection(), fRect.height - heightCorrection());
    }
    /** get the outerRect from the clientRect */
    public Rectangle getOuterRectFromClientRect(Rectangle fRect) {
        // This is the exact inverse of getClientRectFromOuterRect only while the margins stay
        // unchanged between the two calls; earlyUpdate relies on this.
        return new Rectangle(fRect.x - xCorrection(), fRect.y - yCorrection(),
                             fRect.width + widthCorrection(), fRect.height + heightCorrection());
    }

    public Rectangle getMargins() {
        // Width and height hold the total horizontal and vertical margins, not the right and
        // bottom ones.
        return new Rectangle(xCorrection(), yCorrection(), widthCorrection(), heightCorrection());
    }

    public String toString() {
        return new String("Insets  " + getInsets() + "\n" + "Toolbar " + fToolBarHeight + "\n" + "Menubar " + fMenuBarHeight);
    }
    
    public Dimension getMinimumSize() {
        // Returns the shared static instance, not a copy.
        return sMinimumSize;
    }

    /**
     * by keeping track here of the dockstate, we can adjust the insets
     * at opportune times(when appropriate) and not depend on the infrequent timing of 
     * synchronizeClientRect being called.
     */
    void setClientLocation(DTLocation clientLocation) {
        /* There are two sets of margins, docked and undocked.
         * We can not depend on the docked state being correct. If we depend on the
         * state and the wrong default insets are used, everything gets off kilter when and if
         * the frame is later docked/undocked. 
         */
        setUsingDockedMargins((getDockState(clientLocation)!=UNDOCKED)); 
        // The margin choice above uses the new location before it is stored. A null location
        // selects undocked margins but leaves fDocked unchanged.
        fClientLocation = clientLocation;
        if( clientLocation != null ) { 
            fDocked = fClientLocation.isDocked(); 
        }
    }

    private DTLocation getClientLocation() {
        return fClientLocation;
    }

    public void setFrameProxy(FigureFrameProxyBase fp) {
        // The proxy is replaced before the one-time assert, so with assertions disabled a second
        // call takes effect.
        fFrameProxy = fp;
        assert(!fFrameProxySet);
        fFrameProxySet = true;
    }

    /** Callback method from the event dispatch thread */
    public void componentChanged(boolean positive, int whichOne, int delta) {
        if (fDocked || fFrameProxy.isMaximized()) return;
        assert(isShowing());
        Rectangle rect = fFrameProxy.getBounds();
        // North and west fall through so the frame grows toward that edge while the opposite edge
        // stays put. For north with positive delta 30, y 100 becomes 70 and height 400 becomes
        // 430. Any index outside 0 to 3 throws AssertionError.
        int dir = (positive ? 1 : -1);
		
        switch (whichOne) {
        case 0: // north, falls through to grow the height
            rect.y -= dir*delta;
        case 1: // south
            rect.height += dir*delta;
            break;
        case 3: // west, falls through to grow the width
            rect.x -= dir*delta;
        case 2: // east
            rect.width += dir*delta;
            break;
        default:
            throw new AssertionError(whichOne);
        }
		
        fFrameProxy.setBounds(rect);
    }

    private int getDockState(DTLocation dtLoc) {
        // Null counts as undocked. Maximized takes precedence over tiling, and a tile of -1 means
        // floating.
        if (dtLoc== null || !dtLoc.isDocked())
            return UNDOCKED;
        int dockState;
        if (dtLoc.isMaximized())
            dockState = MAXIMIZED;
        else 
            if (dtLoc.getTile() != -1)
                dockState = TILED;
            else
                dockState = FLOATING;
        return dockState;                                            
    }

    public boolean isDocked(DTLocation dtLoc) {
        // getDockState accepts null, but with assertions enabled this assert dereferences dtLoc
        // and throws on null.
        assert(dtLoc.isDocked()== (getDockState(dtLoc)!=UNDOCKED));
        return getDockState(dtLoc)!=UNDOCKED;
    }

    private boolean isDockedAndFloating() {
        return isDockedAndFloating(getClientLocation());
    }

    /* here we assume that the frame is actually showing and/or will be shown and not just docked. */
    private boolean isDockedAndFloating(DTLocation loc) {
        return getDockState(loc)==FLOATING;
    }

    private boolean isDockedAndMaximized() {
        return isDockedAndMaximized(getClientLocation());
    }

    /* here we assume that the frame is actually showing and/or will be shown and not just docked. */
    private boolean isDockedAndMaximized(DTLocation loc) {
        return getDockState(loc)==MAXIMIZED;
    }

    /** OuterRect/ClientRect size manipulation calculations */
    private int leftMargin() {
        // Docked margins give 4 pixels on the left, right and bottom only while floating, and 0
        // when tiled or maximized. An undocked maximized frame on Windows gets no side or bottom
        // margin.
        if (isUsingDockedMargins())
            return getDockedLeftMargin(isDockedAndFloating());

        if (PlatformInfo.isWindows() && fFrameProxy.isMaximized())
            return 0;
        return getInsets().left;
    }

    private int rightMargin() {
        if (isUsingDockedMargins())
            return getDockedRightMargin(isDockedAndFloating());

        if (PlatformInfo.isWindows() && fFrameProxy.isMaximized())
            return 0;
        return getInsets().right;
    }

    private int bottomMargin() {
        if (isUsingDockedMargins())
            return getDockedBottomMargin(isDockedAndFloating());

        if (PlatformInfo.isWindows() && fFrameProxy.isMaximized())
            return 0;
        return getInsets().bottom;
    }

    /**
     * With docked margins in use, neither toolbar nor menubar height counts toward the
     * corrections.
     */
    private int toolBarMargin() {
        // toolbar margin is 0 for docked frames
        if (isUsingDockedMargins())
            return 0;

        return fToolBarHeight;
    }

    private int menuBarMargin() {
        if (isUsingDockedMargins()) 
            return 0;

        return fMenuBarHeight;
    }

    public void setCachedMenuBarHeight(int val) { 
        if (val != fMenuBarHeight) {
            // Parsed as (fFrameProxySet && isShowing()) || fHonorClientRect. Only a hidden frame
            // that honors the outer rectangle goes to earlyUpdate, which keeps the outer rectangle
            // and resizes the client instead.
            if (fFrameProxySet && isShowing() || fHonorClientRect) {
                /* update the outerRect (keep clientRect fixed) */
                fMenuBarHeight = val; 
                // The height is stored before update so the outer rectangle is recomputed with it.
                update(); 
            } else {
                /* update the clientRect (keep outerRect fixed) */
                earlyUpdate(val, true);
            }
        }
    }

    public void setToolbarContainerHeight(int val) { 
        if (fToolBarHeight != val) {
            if (fFrameProxySet && isShowing() || fHonorClientRect) {
                /* update the outerRect (keep clientRect fixed) */
                fToolBarHeight = val; 
                update();
            } else {
                /* update the clientRect (keep outerRect fixed) */
                earlyUpdate(val, false); 
            }
        }
    }

    /**
     * Reached from the setters only with fHonorClientRect false. The outer rectangle is computed
     * with the old height, then the client is recomputed with the new one. Raising the menubar
     * from 0 to 21 moves the client down 21 and shortens it by 21.
     */
    private void earlyUpdate(int val, boolean isMenubar) {
        if (!fHonorClientRect) {
            Rectangle outerRect = getOuterRectFromClientRect(getBounds());
            if (isMenubar) 
                fMenuBarHeight = val;
            else
                fToolBarHeight = val;
            setBounds(getClientRectFromOuterRect(outerRect));
        }
    }

    private int topCorrection() {
        if (isUsingDockedMargins())
            return getDockedTopCorrection(isDockedAndMaximized());
        
        // A maximized Windows frame loses its side insets, and the top is reduced by the same
        // amount: insets top 30 and left 4 give 26.
        if (PlatformInfo.isWindows() && fFrameProxy.isMaximized())
            return (getInsets().top-getInsets().left);
        return getInsets().top;
    }

    private int toolbarMenubarCorrection() {
        int correction = 0;
        correction += menuBarMargin();     
        correction += toolBarMargin();
        return correction;
    }

    // component indices: 0 north, 1 south, 2 east, 3 west
    private int xCorrection() {  
        return leftMargin() + FigureJavaComponentListener.getComponentMargin(fJavaComponents, fJavaComponentPreferredSizes, 3); 
    }

    private int yCorrection() {  
        // Top, plus menubar and toolbar, plus the north component margin; the west margin goes
        // into xCorrection instead.
        int correction = topCorrection() + toolbarMenubarCorrection();
        
        correction += FigureJavaComponentListener.getComponentMargin(fJavaComponents, fJavaComponentPreferredSizes, 0); 
        return correction;
    }

    private int widthCorrection() {
        return xCorrection() + 
                FigureJavaComponentListener.getComponentMargin(fJavaComponents, fJavaComponentPreferredSizes, 2) +
                rightMargin();
    }

    private int heightCorrection() { 
        return yCorrection() + 
                FigureJavaComponentListener.getComponentMargin(fJavaComponents, fJavaComponentPreferredSizes, 1)+
                bottomMargin();
    }

    /**
     * Helper method to adjust the OuterRect such that it is on the visible part of the screen.
     * Comparable to java.awt.Window.adjustComponentBounds
     */
    private void clampOuterRectToScreen(Rectangle thisBoundsRect) {
        // The minimum size is applied before the screen size, so the screen wins when it is
        // smaller. Width then never exceeds the screen, so x ends between 0 and screen width minus
        // width: on a 1280 wide screen, x 1200 with width 500 becomes 780.
        Dimension sS = Toolkit.getDefaultToolkit().getScreenSize();
        int minX = getMinimumSize().width;
        int minY = getMinimumSize().height;
        
        thisBoundsRect.width = Math.max( minX, thisBoundsRect.width );
        thisBoundsRect.height = Math.max( minY, thisBoundsRect.height );
        thisBoundsRect.width = Math.min( sS.width, thisBoundsRect.width );
        thisBoundsRect.height = Math.min( sS.height, thisBoundsRect.height );
        thisBoundsRect.x = Math.max( 0, thisBoundsRect.x );
        thisBoundsRect.y = Math.max( 0, thisBoundsRect.y );
        thisBoundsRect.x = Math.min( sS.width - thisBoundsRect.width, thisBoundsRect.x );
        thisBoundsRect.y = Math.min( sS.height - thisBoundsRect.height, thisBoundsRect.y );
    }

    /**
     * Helper method for moveClientPointToContainerPoint and  moveContainerPointToClientPoint
     */
    private void _movePoint(Point point1, Point point2, boolean flag) {
        int xCorrrectLocal  = xCorrection();
        int yCorrrectLocal  = yCorrection();
        // A true flag subtracts; false adds.
        int dir = 1;
        if (flag) 
            dir=-1;
        point2.translate(dir*point1.x, dir*point1.y);
        point2.translate(dir*xCorrrectLocal, dir*yCorrrectLocal);
    }

    /**
     * Return a <strong>copy</strong> of the static
     * variable sRealInsets, intentional to prevent modification of the
     * static insets with aliasing.
     */
    private Insets getCachedInsets()
    {
        Insets retval = null;

        // Fallback order for each kind is the live frame insets, then MJFrame's cache. A value
        // once found stays cached until updateInsets replaces it. Returns null when neither source
        // has insets.
        if (fResizable) {
            if (sRealInsets == null) {
                // The real insets were not obtained when this frame was showing.
                sRealInsets = getFrameInsets();
            }
            if (sRealInsets == null) {
                sRealInsets = MJFrame.getCachedInsets(fResizable);
            }
            if (sRealInsets != null) {
                retval = (Insets) sRealInsets.clone();
            }
        } else {
            if (sRealInsetsNonRes == null) {
                sRealInsetsNonRes = getFrameInsets();
            }
            if (sRealInsetsNonRes == null) {
                sRealInsetsNonRes = MJFrame.getCachedInsets(fResizable);
            }
            if (sRealInsetsNonRes != null) {
                retval = (Insets) sRealInsetsNonRes.clone();
            }
        }

        return retval;
    }

    /**
     * Return the insets of the frame if it is showing, null otherwise.
     */
    private Insets getFrameInsets()
    {
        Insets retval = null;

        // Null while hidden, so callers fall back.
        if (fFrameProxy.isShowing()) {
            retval = fFrameProxy.getInsets();
        }

        return retval;
    }

    /**
     * Update the static, cached inset value if the frame is showing.
     */
    private void updateInsets()
    {
        Insets retval = getFrameInsets();

        // Only a showing frame refreshes the cache, and only the cache for its current resizable
        // kind.
        if (retval != null) {
            if (fResizable) {
                sRealInsets = retval;
            } else {
                sRealInsetsNonRes = retval;
            }
        }
    }

    /** If insets are 0 on all sides, something is probably wrong. Set insets to null so default insets can be used */
    private Insets getInsets() {
        Insets tempInsets = this.getCachedInsets();

        // On Windows, insets of 0 on every side are treated as missing, which forces the defaults
        // below.
        if ((tempInsets != null) && PlatformInfo.isWindows()
            && (tempInsets.top == 0) && (tempInsets.bottom == 0)
            && (tempInsets.left == 0) && (tempInsets.right == 0)) {
            tempInsets = null;
        }

        if (tempInsets == null) {
            tempInsets = (Insets) fDefaultInsets.clone();
            /**
             * resizable frames have bigger borders in windows
             **/
            if (PlatformInfo.isWindows() && !fResizable){
                // Defaults (30,4,4,4) become (29,3,3,3) for a non-resizable Windows frame.
                --tempInsets.top;
                --tempInsets.bottom;
                --tempInsets.left;
                --tempInsets.right;
            }
        } else {
            tempInsets = (Insets) tempInsets.clone();
        }

        /**
         * Synchronize the layout when the real insets change, both for
         * new insets and the first time for the first figure. Note that
         * we assume that the insets will only change across figures.
         */
        if (!fOldInsetsSet) {
            // The first value is recorded without firing. Later, fOldInsets is updated before
            // firing, and fireMarginChangedEvent returns while hidden, so a change seen while
            // hidden is never fired afterwards.
            fOldInsets = (Insets) tempInsets.clone();
            fOldInsetsSet = true;
        } else {
            if (!tempInsets.equals(fOldInsets)) {
                // This is the first call to getInsets after these
                // insets have changed. Update the cached value and
                // update the layout.
                fOldInsets = (Insets) tempInsets.clone();
                fireMarginChangedEvent();
            }
        }

        return tempInsets;
    }

    /**
     * Some Look & Feels, particularly Motif, don't return insets
     * until after the frame is shown (actually realized on screen).
     */
    private static void setupDefaultMargins()
    {
        // Default Insets
        sDefaultInsets = new Insets( 30, 4, 4, 4 );
        sMenuBarMargin = 21;
        sToolBarMargin = 27;
        int minFrameWidth = 105; // Pixels.

        if ( PlatformInfo.isWindowsXP() && PlatformInfo.useWindowsXPAppearance() ) {
            minFrameWidth = 115;
        } else if ( PlatformInfo.isWindows2000() || ( PlatformInfo.isWindowsXP() && !PlatformInfo.useWindowsXPAppearance() )) {
            sMenuBarMargin = 21;
            sToolBarMargin = 27;
            sDefaultInsets.top = 23;
        } else if ( PlatformInfo.isUnix() ) {
            sMenuBarMargin = 27;
            sToolBarMargin = 29;
            sDefaultInsets.top = 23;
        } else if ( PlatformInfo.isMacintosh() ) {
            sMenuBarMargin = 22;
            sToolBarMargin = 29;
            sDefaultInsets = new Insets( 22, 0, 22, 0 );
        }

        // The minimum height adds no content area. The defaults give 113 by 34, Windows 2000 gives
        // 113 by 27, Mac gives 105 by 44, and XP appearance gives 123 by 34.
        sMinimumSize = new Dimension(
            sDefaultInsets.left + sDefaultInsets.right + minFrameWidth,
            sDefaultInsets.top + sDefaultInsets.bottom + 0
        );
    }

    public static int getDockedTopCorrection(boolean isMaximized) {
        // Docked frames keep 20 pixels at the top, or 0 when maximized.
        int retval = 20;
        if (isMaximized) 
            retval = 0;
        return retval;
    }

    public static int getDockedLeftMargin(boolean isDockedAndFloating) {
        int retval = 0;
        if (isDockedAndFloating)
            retval = 4;
        return retval;
    }

    public static int getDockedRightMargin(boolean isDockedAndFloating) {
        int retval = 0;
        if (isDockedAndFloating)
            retval = 4;
        return retval;
    }

    public static int getDockedBottomMargin(boolean isDockedAndFloating) {
        int retval = 0;
        if (isDockedAndFloating)
            retval = 4;
        return retval;
    }

    /** 
     * Listener notified when the frame margins change.
     */
    public interface MarginChangeListener {
        /**
         * Method for handling margin changes
         *
         * @param honorOuterRect boolean - true if window should be kept 
         *        the same size and not fire a clientSizeChangedEvent.
         *        false indicates that the clientSizeChangedEvent should 
         *        be fired after the figure container margins are changed.
         */
        void marginsChanged(boolean honorOuterRect);
    }

    /** put listeners in vector */
    private transient Vector marginChangeListeners;

    /**
     * Method for removing a marginChangeListener.
     */
    public synchronized void removeMarginChangeListener(MarginChangeListener marginChangeListener) {
        if (marginChangeListeners != null && marginChangeListeners.contains(marginChangeListener)) {
            // Add and remove replace the vector instead of changing it, so fireMarginChangedEvent
            // can iterate the snapshot it read without holding the lock.
            Vector v = (Vector) marginChangeListeners.clone();
            v.removeElement(marginChangeListener);
            marginChangeListeners = v;
        }
    }

    public synchronized void addMarginChangeListener(MarginChangeListener marginChangeListener) {
        /**
         * Set up a new Vector for marginChangeListeners
         */
        Vector v = marginChangeListeners == null ? new Vector(2) : (Vector) marginChangeListeners.clone();
        // A listener is added once; a duplicate leaves the list unchanged.
        if (!v.contains(marginChangeListener)) {
            v.addElement(marginChangeListener);
            marginChangeListeners = v;
        }
    }

    /**
     * Method for handling firing of marginChangeEvents.
     */
    protected void fireMarginChangedEvent() {
        if (!isShowing()) return;

        // The field is read once, so a concurrent add or remove cannot affect this loop.
        Vector listeners = marginChangeListeners;
        if (listeners != null) {
            int cnt = listeners.size();
            for (int i = 0; i < cnt; i++) {
                MarginChangeListener mcl = (MarginChangeListener) listeners.elementAt(i);
                // Passes true when the outer rectangle is honored, so listeners keep the window
                // size.
                mcl.marginsChanged(!fHonorClientRect);
            }
        }
    }
    
    /**
     * Replacement for Class.forName, but wraps the checked ClassNotFoundException
     * exception into an unchecked exception.
     */
    static Class classForName( String className )
    {
        try {
            return Class.forName( className );
        } catch (ClassNotFoundException exc) {
            // Callers need no checked handler; only the message of the original exception is
            // carried over.
            throw new NoClassDefFoundError(exc.getMessage());
        }
    }

    static Class windowRectHandlerClass;
    static {
        // Runs after the static field initializers above, so it replaces the zero default insets.
        setupDefaultMargins();
    }
}
