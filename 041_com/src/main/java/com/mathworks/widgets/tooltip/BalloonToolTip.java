package com.mathworks.widgets.tooltip;

import com.jidesoft.tooltip.BalloonShape;
import com.jidesoft.tooltip.BalloonTip;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.TransparentWindowFactory;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A JIDE BalloonTip that will keep within the boundary of a single screen.
 */
public class BalloonToolTip {

    /**
     * Used when the preference has never been set.
     */
    private static final boolean ALWAYS_FOCUSABLE_DEFAULT = false;
    private static final String ALWAYS_FOCUSABLE_PREFERENCE_KEY = "BalloonToolTip.alwaysFocusable";

    public static final int SUGGESTED_INSET_SPACING = 3;

    // Permute the order of the List to prioritize certain Directions over another.
    // NOTE: The first direction in the list is what will be chosen where it "fits".
    public static final List<ArrowDirection> EAST_WEST;
    static {
        List<ArrowDirection> tmpEastWest = new ArrayList<ArrowDirection>(2);
        tmpEastWest.add( ArrowDirection.EAST);
        tmpEastWest.add(ArrowDirection.WEST);
        // Unmodifiable because these shared constants are passed directly as preference lists. The
        // same holds for the three lists below.
        EAST_WEST = Collections.unmodifiableList(tmpEastWest);
    }

    public static final List<ArrowDirection> WEST_EAST;
    static {
        List<ArrowDirection> tmpWestEast = new ArrayList<ArrowDirection>(2);
        tmpWestEast.add(ArrowDirection.WEST);
        tmpWestEast.add( ArrowDirection.EAST);
        WEST_EAST = Collections.unmodifiableList(tmpWestEast);
    }

    public static final List<ArrowDirection> NORTH_SOUTH;
    static {
        List<ArrowDirection> tmpNorthSouth = new ArrayList<ArrowDirection>(2);
        tmpNorthSouth.add(ArrowDirection.NORTH);
        tmpNorthSouth.add(ArrowDirection.SOUTH);
        NORTH_SOUTH = Collections.unmodifiableList(tmpNorthSouth);
    }

    public static final List<ArrowDirection> SOUTH_NORTH;
    static {
        List<ArrowDirection> tmpSouthNorth = new ArrayList<ArrowDirection>(2);
        tmpSouthNorth.add(ArrowDirection.SOUTH);
        tmpSouthNorth.add(ArrowDirection.NORTH);
        SOUTH_NORTH = Collections.unmodifiableList(tmpSouthNorth);
    }

    /**
     * Arrow length in pixels, used only when translucency is on. Without it the arrow size is 0
     * and the balloon is a plain rectangle.
     */
    private static final int DEFAULT_ARROW_HEIGHT = 10;
    /**
     * Polygons extend one pixel past width and height so the one-pixel outline lies inside the
     * shape.
     */
    static final int LINE_WIDTH = 1; // lw = line width
    /**
     * When null, fit checks use WindowUtils' single-screen test. When set, they use this one
     * rectangle, and it also supplies the screen width in forceDialogToBeOnScreen.
     */
    private static Rectangle sScreenBounds = null;

    private final CalloutRectangularBalloonShape fShape;
    private BalloonTip fTip;
    private final JDialog fDialog;
    /**
     * Screen point the arrow tip targets, computed once from bounds and the chosen direction.
     * Every later re-placement reuses it.
     */
    private final Point fArrowLocation;
    // The screen point to make sure the entire arrow does not outdistance (allow "slides").
    private final Point fCornerBoundary;
    private final int fArrowSize;
    /**
     * Inset on the arrow side, never below LINE_WIDTH so the outline survives a zero arrow: arrow
     * 10 gives 10, no arrow gives 1.
     */
    private final int fInsetGap;
    /**
     * True while setNewContent swaps the tip, so a cancel from the old tip does not dispose the
     * dialog.
     */
    private boolean fDontCancel;

    /**
     * Each constant names the side of the target where the balloon sits. The arrow is on the
     * opposite edge: NORTH puts the balloon above the target with its arrow on the bottom edge
     * pointing down.
     */
    public static enum ArrowDirection
    {
        NORTH
        {
            public Shape getShape(int x, int y, int arrowSize, int width,
                    int height, int relativeLocationX, int relativeLocationY)
            {
                // Seven vertices run from top-left, down the left side, along the bottom through
                // the arrow, then to bottom-right and top-right. With x=y=0, width 100, height 40,
                // arrow 10 and relative x 50, the tip is at (50, 51) with its base from 40 to 60.
                return new Polygon(
                    // X coordinates
                    new int[] { x, x,
                                x + relativeLocationX - arrowSize,
                                x + relativeLocationX,
                                x + relativeLocationX + arrowSize,
                                x + width + LINE_WIDTH,
                                x + width + LINE_WIDTH },
                    // Y coordinates
                    new int[] { y, y + height + LINE_WIDTH,
                                   y + height + LINE_WIDTH,
                                   y + height + arrowSize + LINE_WIDTH,
                                   y + height + LINE_WIDTH,
                                   y + height + LINE_WIDTH,
                                   y },
                    NUM_VERTICES
                );
            }


            public Point getArrowLocation(Rectangle c)
            {
                // Top-centre of the target, one pixel above it: c = (100, 200, 80, 20) gives (140,
                // 199).
                return new Point(
                        c.x + (int)Math.floor(c.width * 0.5),
                        c.y - 1);
            }

            // Hot spot on the bottom edge below the inset gap, at fraction vFactor of the width.
            // For example, width 200 and vFactor 0.5 give x 100.
            public Point getHotSpot(Dimension dialogDimension, int insetGap, double vFactor) {
                return new Point(
                        (int)(dialogDimension.width * vFactor),
                        dialogDimension.height + getInsets(insetGap).bottom);
            }

            public Insets getInsets(int insetGap)
            {
                return new Insets(LINE_WIDTH, LINE_WIDTH, insetGap, LINE_WIDTH);
            }
        },
        EAST
        {
            public Shape getShape(int x, int y, int arrowSize, int width,
                    int height, int relativeLocationX, int relativeLocationY)
            {
                return new Polygon(
                    // X coordinates
                    new int[] { x, x, 0, x, x,
                                x + width + LINE_WIDTH,
                                x + width + LINE_WIDTH },
                    // Y coordinates
                    new int[] { y,
                                y + relativeLocationY - arrowSize,
                                y + relativeLocationY,
                                y + relativeLocationY + arrowSize,
                                y + height + LINE_WIDTH,
                                y + height + LINE_WIDTH,
                                y },
                    NUM_VERTICES
                );
            }


            // One pixel right of the target's right edge, at mid-height.
            public Point getArrowLocation(Rectangle c)
            {
                return new Point(
                        c.x + c.width + 1,
                        c.y + (int)Math.floor(c.height * 0.5));
            }

            // X is 0, so getPreferredDialogLocation does not shift the dialog horizontally for
            // EAST.
            public Point getHotSpot(Dimension dialogDimension, int insetGap, double vFactor) {
                return new Point(
                        0,
                        (int)(dialogDimension.height * vFactor));
            }
            public Insets getInsets(int insetGap)
            {
                return new Insets(LINE_WIDTH, insetGap, LINE_WIDTH, LINE_WIDTH);
            }
        },
        SOUTH
        {
            public Shape getShape(int x, int y, int arrowSize, int width,
                    int height, int relativeLocationX, int relativeLocationY)
            {
                return new Polygon(
                    // X coordinates
                    new int[] { x, x, x + width + LINE_WIDTH, x + width + LINE_WIDTH,
                                x + relativeLocationX + arrowSize,
                                x + relativeLocationX,
                                x + relativeLocationX - arrowSize },
                    // Y coordinates
                    new int[] { y, y + height + LINE_WIDTH, y + height + LINE_WIDTH,
                                y, y, 0, y },
                    NUM_VERTICES
                );
            }

            // Centre of the row just below the target.
            public Point getArrowLocation(Rectangle c)
            {
                return new Point(c.x + (int)Math.floor(c.width * 0.5),
                        c.y + c.height);
            }

            // Y is 0, so no vertical shift is applied for SOUTH.
            public Point getHotSpot(Dimension dialogDimension, int insetGap, double vFactor) {
                return new Point(
                        (int)(dialogDimension.width * vFactor),
                        0);
            }

            public Insets getInsets(int insetGap)
            {
                return new Insets(insetGap, LINE_WIDTH, LINE_WIDTH, LINE_WIDTH);
            }
        },
        WEST
        {
            public Shape getShape(int x, int y, int arrowSize, int width,
                    int height, int relativeLocationX, int relativeLocationY)
            {
                return new Polygon(
                    // X coordinates
                    new int[] { x, x,
                                x + width + LINE_WIDTH,
                                x + width + LINE_WIDTH,
                                x + width + arrowSize + LINE_WIDTH,
                                x + width + LINE_WIDTH,
                                x + width + LINE_WIDTH },
                    // Y coordinates
                    new int[] { y,
                                y + height + LINE_WIDTH,
                                y + height + LINE_WIDTH,
                                y + relativeLocationY + arrowSize,
                                y + relativeLocationY,
                                y + relativeLocationY - arrowSize,
                                y },
                    NUM_VERTICES
                );
            }


            // One pixel left of the target's left edge, at mid-height.
            public Point getArrowLocation(Rectangle c)
            {
                return new Point(
                        c.x - 1,
                        c.y + (int)Math.floor(c.height * 0.5));
            }

            // Hot spot on the right edge, past the right inset gap.
            public Point getHotSpot(Dimension dialogDimension, int insetGap, double vFactor) {
                return new Point(
                        dialogDimension.width + getInsets(insetGap).right,
                        (int)(dialogDimension.height * vFactor));
            }

            public Insets getInsets(int insetGap)
            {
                return new Insets(LINE_WIDTH, LINE_WIDTH, LINE_WIDTH, insetGap);
            }
        };
        
        /**
         * Every direction puts insetGap on the arrow's side and LINE_WIDTH on the other three.
         */
        abstract public Insets getInsets(int insetGap);

        abstract public Point getHotSpot(Dimension dialogDimension, int insetGap, double vFactor);

        abstract public Point getArrowLocation(Rectangle c);

        abstract public Shape getShape(int x, int y, int arrowSize,
                int width, int height, int relativeLocationX, int relativeLocationY);

        /**
         * Four corners plus three arrow points. Every getShape must supply exactly this many
         * coordinates in each array.
         */
        private static final int NUM_VERTICES = 7;
    }

    /**
     * Create a {@code BalloonToolTip} with its arrow pointing towards {@code bounds}. The direction used is the
     * first one in {@code arrowDirections} for which the dialog fits on a single screen, so it may differ from the
     * first entry. {@code getShape().getArrowDirection()} gives the chosen direction.
     *
     * @param owner Parent frame.
     * @param content to wrap in balloon.
     * @param arrowDirections Desired arrow directions, in order of preference.
     * @param contentDimension Desired dimension of the dialog.
     * @param bounds Region this should point to.
     * @param screenBounds Corner boundary that the arrow should not be placed before, or {@code null}.
     * @param useTranslucency True to use translucency even if it is not reported as supported.
     */
    public BalloonToolTip(Frame owner,
           Component content,
           List<ArrowDirection> arrowDirections,
           Dimension contentDimension,
           Rectangle bounds, Point screenBounds, boolean useTranslucency) {
        // Translucency counts as on if supported or forced. It decides whether an arrow is drawn
        // at all.
        this((TransparentWindowFactory.isTransparencySupported() ||
                useTranslucency),
                content,
                arrowDirections,
                TransparentWindowFactory.createTransparentDialog(owner, useTranslucency),
                contentDimension, bounds, screenBounds, null);
    }

    public BalloonToolTip(Frame owner,
           Component content,
           List<ArrowDirection> arrowDirections,
           Dimension contentDimension,
           Rectangle bounds) {
        // No corner boundary, so the arrow may be placed anywhere along the edge.
        this (owner, content, arrowDirections, contentDimension, bounds, null);
    }


    public BalloonToolTip(Frame owner,
                          Component content,
                          List<ArrowDirection> arrowDirections,
                          Dimension contentDimension,
                          Rectangle bounds, Point screenDimension) {
        // Translucency is not forced here; the arrow appears only where transparency is reported
        // as supported.
        this((TransparentWindowFactory.isTransparencySupported()),
                content,
                arrowDirections,
                TransparentWindowFactory.createTransparentDialog(owner, false),
                contentDimension, bounds, screenDimension, null);
    }

    public BalloonToolTip(Dialog owner,
           Component content,
           List<ArrowDirection> arrowDirections,
           Dimension contentDimension,
           Rectangle bounds, Point screenDimension)
    {
        this((TransparentWindowFactory.isTransparencySupported()),
                content,
                arrowDirections,
                TransparentWindowFactory.createTransparentDialog(owner, false),
                contentDimension, bounds, screenDimension, null);
    }

    public BalloonToolTip(Dialog owner,
            Component content,
            List<ArrowDirection> arrowDirections,
            Dimension contentDimension,
            Rectangle bounds)
     {
         this(owner, content, arrowDirections, contentDimension, bounds, null);
     }

    private BalloonToolTip(boolean withTranslucency,
                   Component messageComponent,
                   List<ArrowDirection> arrowDirections,
                   JDialog transparentDialog,
                   Dimension informationDimension,
                   Rectangle bounds, Point screenBounds, BalloonTip tip) {
        // The order matters: makeShape reads fArrowSize and fInsetGap, fArrowLocation needs
        // fShape, and sizeAndPlaceTip needs fTip.
        fDialog = transparentDialog;
        fDialog.setFocusableWindowState(isAlwaysFocusable());
        fArrowSize = withTranslucency ? DEFAULT_ARROW_HEIGHT : 0;
        fInsetGap = Math.max(fArrowSize, LINE_WIDTH);
        fCornerBoundary = screenBounds;
        // The content's preferred size is the fallback size checked for fit. informationDimension
        // is the full dialog size tried first.
        fShape = makeShape(arrowDirections, messageComponent.getPreferredSize(),
                informationDimension, bounds);
        fArrowLocation = fShape.getArrowDirection().getArrowLocation(bounds);
        // A supplied tip is used as is, without the listener createTip adds, so its cancellation
        // does not clean up this dialog.
        fTip = (tip != null ? tip : createTip(messageComponent));
        sizeAndPlaceTip(messageComponent);
    }

    public static BalloonToolTip specialFactoryForJames(JDialog transparentDialog,
                      Component messageComponent,
                      List<ArrowDirection> arrowDirections,
                      Dimension informationDimension,
                      Rectangle bounds, BalloonTip tip) {
        // Arrow and translucency depend only on the platform check, with no corner boundary.
        return new BalloonToolTip(PlatformInfo.isIntelMac() || PlatformInfo.isWindows(),
                                messageComponent, arrowDirections, transparentDialog, informationDimension, bounds, null, tip);
    }

    /**
     * Create a custom JIDE-based balloon tip.
     *
     * @param panelFullContent content of the tip
     * @return BalloonTip
     */
    private MBalloonTip createTip(Component panelFullContent) {
        MJUtilities.initJIDE();
        final MBalloonTip tip = new MBalloonTip(panelFullContent);
        tip.addPopupMenuListener(new PopupMenuListener() {
            
            public void popupMenuCanceled(PopupMenuEvent e) {
            	// The listener removes itself, so one tip triggers at most one cleanup.
            	popupDismissed(tip, this);
            }

            
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                // No action
            }

            
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // No action
            }
        });        
        // No shadow and no border, so only the balloon shape's outline is drawn.
        tip.setShadowStyle(null);
        tip.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        return tip;
    }
    
    private void popupDismissed(MBalloonTip tip, PopupMenuListener listener) {
    	tip.removePopupMenuListener(listener);
        
    	// Do nothing while our own content is being replaced
        if (fDontCancel) {
	    	return;
	    }
	    
        // Cleanup and dispose of this BalloonToolTip when its parent popup is dismissed
	    SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (fDialog.isVisible()) {
                    cleanup();
                }
            }			    
	    });
    }

    /**
     * @return used bounds rectangle.
     */
    public Rectangle getBounds() {
        return fDialog.getBounds();
    }


    /**
     * Returns a shape whose arrow points at {@code bounds}, using the first direction for which the dialog fits on
     * a single screen.
     */
    private CalloutRectangularBalloonShape makeShape(List<ArrowDirection> arrowDirections,
            Dimension contentDimension, Dimension dialogDimension, Rectangle bounds) {
        CalloutRectangularBalloonShape proposedShape;
        Point preferredDialogLocation;

        ArrowDirection firstOnScreen = null;

        /*
         * Examine each arrow direction in the List. Figure out if the entire dialog fits on a single screen. Keep
         * track of the first direction for which the content fits on a single screen.
         */
        for (ArrowDirection direction : arrowDirections) {
            // A fresh shape per direction, because a shape is bound to one arrow direction.
            proposedShape = new CalloutRectangularBalloonShape(direction, fInsetGap, fArrowSize);
            Point arrowLocation = direction.getArrowLocation(bounds);
            preferredDialogLocation = getPreferredDialogLocation(proposedShape, dialogDimension, arrowLocation);
            // The first direction where the whole dialog fits wins at once.
            if (fitsOnSingleScreen(preferredDialogLocation, dialogDimension)   ) {
               return proposedShape;
            } else {
                Point preferredContentLocation = getPreferredDialogLocation(proposedShape, contentDimension, arrowLocation);
                // Only the first direction where the content alone fits is remembered as a
                // fallback.
                if (firstOnScreen == null && fitsOnSingleScreen(preferredContentLocation,contentDimension)) {
                    firstOnScreen = direction;                   
                }
            }
        }

        // If we have an arrow direction where the content fits on a screen, use that.
        if (firstOnScreen != null) {
            return new CalloutRectangularBalloonShape(firstOnScreen, fInsetGap, fArrowSize);
        }
        
        // If there simply is not enough room on the current monitor, show the
        // box in the first preferred arrow direction
        return new CalloutRectangularBalloonShape(arrowDirections.get(0), fInsetGap, fArrowSize);
        
    }

    private static boolean fitsOnSingleScreen(Point proposedLocation, Dimension size) {

        if (sScreenBounds == null) {
            return WindowUtils.isEntirelyOnSingleScreen(new Rectangle(proposedLocation, size));
        }
        // True only if the whole rectangle lies inside the screen bounds.
        return sScreenBounds.contains(proposedLocation.x, proposedLocation.y, size.width, size.height);
    }

    public BalloonShape getShape() {
        return fShape;
    }

    private Dimension getPreferredDialogSize() {
        assert (fTip.isShowing()) : "Only call this method if there is a valid tip";
        return fTip.getBalloonPreferredSize();
    }

    public void show() {
        assert SwingUtilities.isEventDispatchThread() : "only show the BalloonToolTip on the EDT";

        // An off-screen dialog is moved before it becomes visible, so it never appears off-screen.
        if (!fitsOnSingleScreen(fDialog.getLocation(), fDialog.getSize())) {
            forceDialogToBeOnScreen();
        }
        fDialog.setVisible(true);
        Dimension tipDimension = fTip.getBalloonPreferredSize();
        // The hot spot is computed from the tip's preferred size after the dialog is visible.
        Point hotSpot = getShape().getHotSpot(tipDimension);
        fTip.show((JComponent) fDialog.getContentPane(), hotSpot.x, hotSpot.y);
    }

    private void forceDialogToBeOnScreen() {
        if (fShape.getArrowDirection().equals(ArrowDirection.SOUTH)) {
            // Slide the arrow in proportion to the dialog's X position on the screen.
            final double dualMonitorWidth = (sScreenBounds == null)
                    ? Toolkit.getDefaultToolkit().getScreenSize().getWidth()
                    : sScreenBounds.width;
            // Slides the arrow in proportion to the dialog's X position: x 960 on a screen 1920
            // wide gives 0.5, a centred arrow. The dialog is then re-placed and pushed onto one
            // screen.
            setArrowSlide(fDialog.getLocation().x / dualMonitorWidth);
        }
        WindowUtils.ensureOnSingleScreen(fDialog);
    }

    /**
     * Replace the contents of the BalloonToolTip. The width is kept: the preferred width of {@code contentPanel}
     * is set to that of the current content. The height may be changed. If the arrow is pointing NORTH, or the
     * dialog no longer fits on screen, then the tip grows upward.
     * 
     * @param contentPanel new content
     */
    public void setNewContent(Component contentPanel) {
        setNewContent(contentPanel, false);
    }

    /**
     * Replace the contents of the ToolTip. The width can be "kept" by setting the "keepOwnWidth" flag.
     * 
     * @see #setNewContent(Component)
     */
    public void setNewContent(Component contentPanel, boolean keepOwnWidth) {
        setNewContent(contentPanel, keepOwnWidth, true);
    }

    public void setNewContent(Component contentPanel, boolean keepOwnWidth, boolean updateVisibleTip) {
        assert SwingUtilities.isEventDispatchThread() : "only update the BalloonToolTip on the EDT";

        // Take note of the old location and height (used when growing upward).
        Point oldLocation = fDialog.getLocation();
        // Old location and height are kept so upward growth can be computed after resizing.
        int oldHeight = fDialog.getSize().height;

        if (!keepOwnWidth) {
            // Give the new content panel the width of the current content.
            Dimension tipPreferred = contentPanel.getPreferredSize();
            // Read before fTip is replaced, while getContent still returns the old panel.
            int widthPreferred = this.getContent().getPreferredSize().width;
            tipPreferred.width = widthPreferred;
            contentPanel.setPreferredSize(tipPreferred);
        }

        // Set before hiding the old tip so any cancel it fires returns early in popupDismissed.
        // Focus is turned off during the swap and restored below.
        fDontCancel = true;
        final boolean wasFocusable = fDialog.getFocusableWindowState();
        fDialog.setFocusableWindowState(false);
        fTip.hide();
        fTip = createTip(contentPanel);

        setDialogSizeToFitContent();

        // Alter bounds of dialog and/or content.
        if (fShape.getArrowDirection() == ArrowDirection.NORTH || !fitsOnSingleScreen(oldLocation, fDialog.getSize())) {
            // Arrow is pointing north or this dialog is not onscreen. Content should grow
            // "up."
            //
            int difference = fDialog.getSize().height - oldHeight;

            // For example, height 100 growing to 140 moves the top up 40, so the bottom edge and a
            // NORTH arrow stay in place. Shrinking moves the top down.
            oldLocation.y -= difference;
            fDialog.setLocation(oldLocation);
        }
        // When false, the dialog is resized and moved but the new tip is not shown.
        if (updateVisibleTip) {
            show();
        }

        fDialog.setFocusableWindowState(wasFocusable);
        fDontCancel = false;
    }

    /**
     * Given a BalloonTip (with at least content), will proceed to size and place its dialog.
     */
    private void sizeAndPlaceTip(Component panelContent) {
        // The dialog is sized before it is placed. Placement uses the fixed arrow location, so the
        // arrow tip keeps its target.
        setDialogSizeToFitContent();

        Dimension contentPanelDimension = panelContent.getPreferredSize();
        fDialog.setLocation(getPreferredDialogLocation(fShape, contentPanelDimension, fArrowLocation));

    }

    private void setDialogSizeToFitContent() {
        // The shape must be set before asking for the preferred size, which includes the arrow and
        // insets.
        fTip.setBalloonShape(fShape);
        Dimension dialogDimension = fTip.getBalloonPreferredSize();
        fDialog.setSize(dialogDimension);
    }

    /**
     * 
     * @param focusableWindowState whether the window must be focusable
     */
    public void setFocusableWindowState(boolean focusableWindowState) {
        // The preference can force focusable on but never off.
        fDialog.setFocusableWindowState(focusableWindowState || isAlwaysFocusable());
    }

    /**
     * Computes the dialog location so that the shape's hot spot lies on {@code arrowLocation}.
     * 
     * @param shape shape of the balloon.
     * @param panelContentDimension size of the content.
     * @param arrowLocation screen point the arrow should point to.
     */
    public Point getPreferredDialogLocation(CalloutRectangularBalloonShape shape,
            Dimension panelContentDimension, Point arrowLocation) {
        Point hotSpot = shape.getHotSpot(panelContentDimension);
        final ArrowDirection arrowDirection = shape.getArrowDirection();
        
        Insets insets = arrowDirection.getInsets(fInsetGap);
        
        // Shift by the hot spot and inset only along an axis where the hot spot is not at zero.
        int x = arrowLocation.x - (hotSpot.x == 0 ? 0 : hotSpot.x + insets.left);
        int y = arrowLocation.y - (hotSpot.y == 0 ? 0 : hotSpot.y + insets.top);

        if (fCornerBoundary != null) {
            // A boundary to force the whole arrow to go beyond.
            switch(arrowDirection) {
                case NORTH:
                case SOUTH:
                    // If the arrow will be rendered off the suggested X, shift over
                    if (x < fCornerBoundary.x) {
                        // For example, boundary x 500, arrow 10 and left inset 1 give x = 479.
                        x = (fCornerBoundary.x - 2 * fArrowSize - insets.left);
                    }
                    break;
                case EAST:
                case WEST:
                    // If the arrow will be rendered off the suggested Y, shift over
                    if (y < fCornerBoundary.y) {
                        y = (fCornerBoundary.y - 2 * fArrowSize - insets.top);
                    }
                    break;
            }
        }
        return new Point(
                x,
                y);
    }

    /**
     * Slide the arrow along the edge of the balloon, then resize and re-place the dialog.
     * e.g With a {@code SOUTH} {@code BalloonShape}, this will slide horizontally.
     * 
     * @param vertexFactor position of the arrow along the edge, as a fraction of its length.
     */
    public void setArrowSlide(double vertexFactor) {
        final Component messageComponent = fTip.getContent();

        if (fTip == null) {
            fTip = createTip(messageComponent);
        }
        // Only the arrow's position along the edge changes. Re-placing keeps fArrowLocation, so
        // the dialog moves around a fixed arrow tip.
        fShape.setVertexFactor(vertexFactor);

        sizeAndPlaceTip(messageComponent);
    }

    public void hide() {
        fDialog.setVisible(false);
    }

    public boolean isShowing() {
        return fTip.isShowing();
    }

    private ArrowDirection getArrowDirection() {
        return fShape.getArrowDirection();
    }

    public JDialog getDialog() {
        return fDialog;
    }

    public Component getContent() {
        return fTip.getContent();
    }

    public BalloonTip getBalloon() {
        return fTip;
    }

    public void cleanup() {
        assert (fDialog != null) : "BalloonTooLTip should only be cleaned up once.";
        assert SwingUtilities.isEventDispatchThread() : "BalloonToolTip cleanup should only be called from the EDT";

        // The tip is hidden before the dialog is disposed.
        if (fTip.isVisible()) {
            fTip.hide();
        }
        fDialog.setVisible(false);
        fDialog.dispose();
    }

    private static void setScreenBounds(Rectangle screenBounds) {
        sScreenBounds = screenBounds;
    }

    private Point getArrowLocation() {
        return fArrowLocation;
    }

    /**
     * Set whether toolTips should always be focusable.
     *
     * @param alwaysFocusable
     */
    public static void setAlwaysFocusable(boolean alwaysFocusable) {
        // Stored as a preference, so it affects balloons created afterwards and later
        // setFocusableWindowState calls. Open dialogs are not updated.
        Prefs.setBooleanPref(ALWAYS_FOCUSABLE_PREFERENCE_KEY, alwaysFocusable);
    }

    /**
     *
     * @return whether toolTips should always be focusable
     */
    public static boolean isAlwaysFocusable() {
        return Prefs.getBooleanPref(ALWAYS_FOCUSABLE_PREFERENCE_KEY,
                                    ALWAYS_FOCUSABLE_DEFAULT);
    }

}
