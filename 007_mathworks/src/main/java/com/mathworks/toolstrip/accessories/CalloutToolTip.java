package com.mathworks.toolstrip.accessories;

import com.google.common.collect.Lists;
import com.mathworks.desktop.overlay.impl.DefaultOverlayManager;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.util.PlatformInfo;
import com.sun.awt.AWTUtilities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Window;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * Utility class for displaying tiny callout windows.
 */
public class CalloutToolTip
{
    public enum Direction
    {
        NORTH,
        SOUTH,
        EAST,
        WEST
    }

    /**
     * The first entry of a placement list is also the fallback when no direction fits the screen.
     */
    public static final List<Direction> EAST_WEST_PLACEMENT = Lists.newArrayList(Direction.EAST, Direction.WEST);
    public static final List<Direction> WEST_EAST_PLACEMENT = Lists.newArrayList(Direction.WEST, Direction.EAST);
    public static final List<Direction> NORTH_SOUTH_PLACEMENT = Lists.newArrayList(Direction.NORTH, Direction.SOUTH);
    public static final List<Direction> SOUTH_NORTH_PLACEMENT = Lists.newArrayList(Direction.SOUTH, Direction.NORTH);
    
    private final Component fInvoker;
    private final Component fContent;
    private final Rectangle fReferenceRect;
    private final List<Direction> fPlacementOptions;
    private final Dimension fMaxContentSize;
    
    private Window fTipWindow;

    /**
     * Construct an instance.
     * The tip window will be displayed based on the invoker's bounds and the content's preferred size.
     * 
     * @param invoker invoker component
     * @param content tip content component
     * @param placementOptions placement preferences in order of highest priority (first) to lowest priority (last)
     */
    public CalloutToolTip(Component invoker, Component content, List<Direction> placementOptions)
    {
        this(invoker, null, content, null, placementOptions);
    }
    
    /**
     * Construct an instance. If maxContentSize is provided, then the final window will assume the smaller of
     * the preferred or max content size.
     * @param invoker invoker component
     * @param referenceRect preferred location of the tip window in screen coordinates, null to use invoker bounds
     * @param content tip content component
     * @param maxContentSize maximum content size, null to use preferred content size
     * @param placementOptions placement preferences in order of highest priority (first) to lowest priority (last)
     */
    public CalloutToolTip(Component invoker, Rectangle referenceRect, Component content, Dimension maxContentSize, List<Direction> placementOptions)
    {
        fInvoker = invoker;
        fContent = content;
        fReferenceRect = referenceRect;
        fPlacementOptions = placementOptions;
        fMaxContentSize = maxContentSize;
    }

    /**
     * Display the tip window.
     * The location of the window will be based on the reference rect and/or placement preferences.
     */
    public void show()
    {
        // Size of content area
        Dimension contentSize = fContent.getPreferredSize();

        // When a maximum is given, the width is capped first because narrowing a text component
        // can make it taller. The height is capped afterwards.
        if(fMaxContentSize != null){
            // Size the content first so we get an accurate preferred size afterward
            if(contentSize.width > fMaxContentSize.width){
                contentSize.width = fMaxContentSize.width;
                // A text component is sized to the capped width and laid out so that modelToView
                // reports positions for the wrapped text.
                if(fContent instanceof JTextComponent){
                    fContent.setSize(contentSize.width, fMaxContentSize.height);
                    fContent.doLayout();
                    JTextComponent textComponent = (JTextComponent)fContent;
                    try {
                        // This is the bottom of the last character. An empty document gives offset
                        // -1, which throws BadLocationException, so the preferred height is kept.
                        Rectangle r = textComponent.modelToView(textComponent.getDocument().getLength()-1);
                        int desiredHeight = r.y + r.height;
                        if(desiredHeight > contentSize.height){
                            contentSize.height = desiredHeight;
                        }
                    } catch (BadLocationException e) {
                        //Unable to determine size - stick with the preferred size of the content
                    }
                }
            }

            // This runs after the text-height growth, so the maximum height always wins over the
            // wrapped height.
            if(contentSize.height > fMaxContentSize.height) {
                contentSize.height = fMaxContentSize.height;
            }
        }

        // Add 1px on each side so that there's room for the border
        contentSize.width += 2 * BORDER_THICKNESS;
        // For example, 200x50 content becomes 202x52 here.
        contentSize.height += 2 * BORDER_THICKNESS;
        
        // Reference area
        Rectangle referenceRect = fReferenceRect;
        // Without a reference rect, the invoker's bounds are converted to screen coordinates so
        // they can be compared with the screen bounds below.
        if (fReferenceRect == null) {
            Point point = new Point();
            SwingUtilities.convertPointToScreen(point, fInvoker);
            referenceRect = new Rectangle(point.x, point.y, fInvoker.getWidth(), fInvoker.getHeight());
        }
        
        // Get screen bounds
        Window parent = SwingUtilities.windowForComponent(fInvoker);
        // The invoker must be inside a window. SwingUtilities.windowForComponent returns null
        // otherwise, and this line would then throw.
        Rectangle screenBounds = WindowUtils.getInsetScreenBounds(parent.getGraphicsConfiguration());
        // An 8px margin is removed from every side, so all fit tests and clamping below use the
        // reduced area.
        screenBounds.grow(-SCREEN_MARGIN, -SCREEN_MARGIN); // shrink bounds so windows won't be *too* close to edge of screen
        
        // First, try to find the best direction
        Direction direction = null;
        if (fPlacementOptions != null) {
            for (Direction placementOption : fPlacementOptions) {
                switch (placementOption) {
                    case NORTH:
                        // Does content fit on the screen above the reference rect?
                        if (screenBounds.y + contentSize.height + ARROW_SIZE <= referenceRect.y) {
                            direction = placementOption;
                        }
                        break;
                    case SOUTH:
                        // Does content fit below reference rect?
                        if (referenceRect.y + referenceRect.height + contentSize.height + ARROW_SIZE <= screenBounds.y + screenBounds.height) {
                            direction = placementOption;
                        }
                        break;
                    case EAST:
                        // Does content fit right of reference rect?
                        if (referenceRect.x + referenceRect.width + contentSize.width + ARROW_SIZE <= screenBounds.x + screenBounds.width) {
                            direction = placementOption;
                        }
                        break;
                    case WEST:
                        // Does content fit left of reference rect?
                        if (screenBounds.x + contentSize.width + ARROW_SIZE < referenceRect.x) {
                            direction = placementOption;
                        }
                        break;
                }
                
                // The first option that fits wins, so list order is priority order.
                if (direction != null) {
                    break;
                }
            }
        }

        // If nothing fits, the first preference is used even though it overflows the screen. A
        // non-null list must not be empty, or get(0) throws.
        if (direction == null) {
            //Place tip on a default location if no other locations are found
            direction = fPlacementOptions != null ? fPlacementOptions.get(0) : CalloutToolTip.Direction.EAST;
        }

        // Add space for arrow
        if (direction == Direction.NORTH || direction == Direction.SOUTH) {
            // The arrow adds to only one axis: height for NORTH and SOUTH, width for EAST and
            // WEST. For example, 202x52 becomes 212x52 for EAST.
            contentSize.height += ARROW_SIZE;
        } else {
            contentSize.width += ARROW_SIZE;
        }
        
        // Calculate destination rect based on center of reference rect
        Point referenceCenter = new Point(referenceRect.x + referenceRect.width / 2, referenceRect.y + referenceRect.height / 2);
        Rectangle destRect = new Rectangle(0, 0, contentSize.width, contentSize.height);
        
        // Adjust so tip will be positioned nicely
        int offset = 0;
        if (direction == Direction.NORTH || direction == Direction.SOUTH) {
            // The tip starts centred on the reference center. For example, center x 500 and width
            // 212 give x 394.
            destRect.x = referenceCenter.x - contentSize.width / 2;

            // Adjust rect so tip won't be off-screen.  The arrowOffset will adjust the arrow so it still points to the center of the reference rect
            int rightX = screenBounds.x + screenBounds.width - destRect.width;
            // A positive offset means the window was pushed left and the arrow must move right of
            // centre. For example, x 1000 with rightX 900 gives offset 100.
            if (destRect.x > rightX) {
                offset = destRect.x - rightX;
                destRect.x = rightX;
            } else if (destRect.x < screenBounds.x) {
                offset = destRect.x - screenBounds.x;
                destRect.x = screenBounds.x;
            }

            // Choose x or y to start tip, depending on direction.
            destRect.y = (direction == Direction.NORTH) ? (referenceRect.y - destRect.height) : (referenceRect.y + referenceRect.height);
        } else {
            destRect.y = referenceCenter.y - contentSize.height / 2;

            // Adjust rect so tip won't be off-screen.  The arrowOffset will adjust the arrow so it still points to the center of the reference rect
            int bottomY = screenBounds.y + screenBounds.height - destRect.height;
            if (destRect.y > bottomY) {
                offset = destRect.y - bottomY;
                destRect.y = bottomY;
            } else if (destRect.y < screenBounds.y) {
                offset = destRect.y - screenBounds.y;
                destRect.y = screenBounds.y;
            }

            // Choose x or y to start tip, depending on direction.
            destRect.x = (direction == Direction.WEST) ? (referenceRect.x - destRect.width) : (referenceRect.x + referenceRect.width);
        }
        
        // Create tip window
        // Choose opposite side for arrow, so it can point back at the center of the reference rect
        hide();
        fTipWindow = new TipWindow(parent, fContent, contentSize, getOpposite(direction), offset);

        // Position and show window
        fTipWindow.setBounds(destRect);
        fTipWindow.setVisible(true);
    }

    /**
     * Hide and destroy popup
     */
    public void hide()
    {
        if (fTipWindow != null) {
            // Clearing the field makes isShowing() false and getBounds() return an empty rect.
            fTipWindow.dispose();
            fTipWindow = null;
        }
    }

    /**
     * @return true if the popup is currently displayed, false otherwise
     */
    public boolean isShowing()
    {
        // This reports whether a window has been created and not yet hidden, not whether it is
        // currently visible on screen.
        return fTipWindow != null;
    }

    /**
     * @return the bounding rect of the tip window if it is showing, or an empty rect if not showing.
     * Never returns null.
     */
    public Rectangle getBounds()
    {
        // A new empty Rectangle is returned when hidden, so callers never get null.
        return (fTipWindow == null) ? new Rectangle() : fTipWindow.getBounds();
    }

    /**
     * Translucent window used to display callout tip.
     * The window is opaque when translucency isn't available.
     */
    private static class TipWindow extends DefaultOverlayManager.ForeignOverlayWindow
    {
        private TipWindow(Window parent, Component content, Dimension contentSize, Direction arrowSide, int arrowOffset)
        {
            super(parent);

            // Set interesting window properties
            setName("TipWindow");

            // With translucency, a fully transparent background lets only the painted outline
            // show, which keeps the arrow corners clear.
            if (isTranslucencySupported()) {
                if (!PlatformInfo.isVersion9AndAbove()) {
                    AWTUtilities.setWindowOpaque(this, false);
                } else {
                    setBackground(new Color(0, 0, 0, 0));
                }
            } else if(isTransparencySupported() ) {
                if (!PlatformInfo.isVersion9AndAbove()) {
                    // The shape is one pixel larger than the window so the right and bottom border
                    // pixels, drawn at width-1 and height-1, fall inside the polygon.
                    AWTUtilities.setWindowShape(this, createOutline(new Rectangle(0, 0, contentSize.width + 1, contentSize.height + 1), arrowSide, arrowOffset));
                } else {
                    setShape(createOutline(new Rectangle(0, 0, contentSize.width + 1, contentSize.height + 1), arrowSide, arrowOffset));
                }
            }
            // The tip window cannot take focus, so showing it leaves keyboard focus where it was.
            setFocusableWindowState(false);
            
            // Add the content
            add(new ArrowPanel(content, arrowSide, arrowOffset));
        }

        /**
         * Layout window contents
         */
        @Override
        public void doLayout()
        {
            // The single ArrowPanel fills the whole window.
            getComponent(0).setBounds(0, 0, getWidth(), getHeight());
        }
    }

    /**
     * Panel that paints the callout outline with its arrow and holds the tip content.
     */
    private static class ArrowPanel extends MJPanel
    {
        private final Direction fArrowSide;
        private final int fArrowOffset;
        
        private ArrowPanel(Component content, Direction arrowSide, int arrowOffset)
        {
            fArrowSide = arrowSide;
            fArrowOffset = arrowOffset;
            
            // Add content
            add(content);
            
            // Make non-opaque...this causes the panel to be clear (for the arrow edges), otherwise we'd get random junk at the arrow part
            setOpaque(false);
        }

        /**
         * Layout panel contents.
         */
        @Override
        public void doLayout()
        {
            Component content = getComponent(0);
            
            // Use inset bounds for content, border and arrow pointer
            Rectangle rect = getBounds();
            // This reverses the sizing in show(). For example, a 212x52 WEST window gives content
            // at 11,1 with size 200x50.
            adjustRect(rect, fArrowSide);
            
            content.setBounds(rect);
        }

        @Override
        public void paintComponent(Graphics g)
        {
            // Create the border outline, including arrow
            Shape outline = createOutline(getBounds(), fArrowSide, fArrowOffset);
            Graphics2D g2d = (Graphics2D) g;

            // Fill background with standard tool tip color
            g2d.setColor(UIManager.getColor("ToolTip.background"));
            // The fill comes before the draw so the border stroke stays on top of the background.
            g2d.fill(outline);

            // Draw border with 1 pixel margin around content
            g2d.setColor(UIManager.getColor("ToolTip.foreground"));
            g2d.setStroke(new BasicStroke(1));
            g2d.draw(outline);
        }
    }

    /**
     * ARROW_SIZE is both the arrow's depth and half its base width.
     */
    private static final int ARROW_SIZE = 10;
    private static final int BORDER_THICKNESS = 1;
    private static final int SCREEN_MARGIN = 8;

    private static boolean isTranslucencySupported()
    {
        // Translucency is checked on the default screen device, not on the parent window's
        // configuration.
        GraphicsConfiguration graphicsConfiguration = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
        if (!PlatformInfo.isVersion9AndAbove()) {
            return AWTUtilities.isTranslucencyCapable(graphicsConfiguration);
        }
        return graphicsConfiguration.isTranslucencyCapable();
    }

    private static boolean isTransparencySupported() {
        if(!PlatformInfo.isVersion9AndAbove()) {
            // When PlatformInfo.isVersion9AndAbove() is false, the com.sun.awt.AWTUtilities calls
            // are used. Otherwise the java.awt API is used.
            return AWTUtilities.isTranslucencySupported(AWTUtilities.Translucency.PERPIXEL_TRANSPARENT);
        }

        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSPARENT);
    }

    /**
     * Create an outline shape for this tooltip, based on its surrounding rect and arrow side.
     * @param rect inside bounding rect
     * @param arrowSide side that the arrow's on
     * @param arrowOffset offset of the arrow from the center of its side
     * @return outline around the rect that includes an appropriate arrow pointer
     */
    private static Shape createOutline(Rectangle rect, Direction arrowSide, int arrowOffset)
    {
        // The seven points trace the arrow side from one corner through the arrow's base, tip and
        // base to the other corner, then the two far corners.
        int px[] = new int[7];
        int py[] = new int[7];

        if (arrowSide == Direction.NORTH || arrowSide == Direction.SOUTH) {
            // The offset is limited so the arrow base stays within the side. For example, width
            // 212 allows |offset| up to 96, so arrowX ranges over 10..202.
            int arrowX = rect.x + rect.width / 2 + limitAbsolute(arrowOffset, rect.width / 2 - ARROW_SIZE);

            px[0] = rect.x;
            px[1] = arrowX - ARROW_SIZE;
            px[2] = arrowX;
            px[3] = arrowX + ARROW_SIZE;
            // Right and bottom edges use width-1 and height-1 so the 1px stroke stays inside the
            // bounds.
            px[4] = rect.x + rect.width - 1;
            px[5] = px[4];
            px[6] = px[0];

            if (arrowSide == Direction.NORTH) {
                // The arrow's base line is ARROW_SIZE below the top, and the tip touches rect.y.
                py[0] = rect.y + ARROW_SIZE;
                py[1] = py[0];
                py[2] = rect.y;
                py[3] = py[0];
                py[4] = py[0];
                py[5] = rect.y + rect.height - 1;
                py[6] = py[5];
            } else {
                py[0] = rect.y + rect.height - ARROW_SIZE - 1;
                py[1] = py[0];
                py[2] = rect.y + rect.height - 1;
                py[3] = py[0];
                py[4] = py[0];
                py[5] = rect.y;
                py[6] = py[5];
            }
        } else {
            // Same as above, but vertical, for EAST and WEST arrows.
            int arrowY = rect.y + rect.height / 2 + limitAbsolute(arrowOffset, rect.height / 2 - ARROW_SIZE);

            py[0] = rect.y;
            py[1] = arrowY - ARROW_SIZE;
            py[2] = arrowY;
            py[3] = arrowY + ARROW_SIZE;
            py[4] = rect.y + rect.height - 1;
            py[5] = py[4];
            py[6] = py[0];

            if (arrowSide == Direction.EAST) {
                px[0] = rect.x + rect.width - ARROW_SIZE - 1;
                px[1] = px[0];
                px[2] = rect.x + rect.width - 1;
                px[3] = px[0];
                px[4] = px[0];
                px[5] = rect.x;
                px[6] = px[5];
            } else {
                px[0] = rect.x + ARROW_SIZE;
                px[1] = px[0];
                px[2] = rect.x;
                px[3] = px[0];
                px[4] = px[0];
                px[5] = rect.x + rect.width - 1;
                px[6] = px[5];
            }
        }

        return new Polygon(px, py, 7);
    }
    
    /**
     * Shrink the bounding rect, so content will fit inside the border with
     * room for additional arrow pointer. 
     * @param rect bounding rect to fit content in
     * @param arrowSide side where arrow pointer will be
     */
    private static void adjustRect(Rectangle rect, Direction arrowSide)
    {
        // This strips the 1px border from every side, then removes the arrow strip from the arrow
        // side only.
        rect.grow(-BORDER_THICKNESS, -BORDER_THICKNESS);

        if (arrowSide == Direction.NORTH || arrowSide == Direction.SOUTH) {
            rect.height -= ARROW_SIZE;
            if (arrowSide == Direction.NORTH) {
                rect.y += ARROW_SIZE;
            }
        } else {
            rect.width -= ARROW_SIZE;
            if (arrowSide == Direction.WEST) {
                rect.x += ARROW_SIZE;
            }
        }
    }

    /**
     * This expects maxAbs >= 0 and clamps currentVal into -maxAbs..maxAbs.
     */
    private static int limitAbsolute(int currentVal, int maxAbs)
    {
        if (currentVal > maxAbs) {
            currentVal = maxAbs;
        } else if (currentVal < -maxAbs) {
            currentVal = -maxAbs;
        }

        return currentVal;
    }

    /**
     * @param side side to return opposite of
     * @return opposite side than the one given as a parameter
     */
    private static Direction getOpposite(Direction side)
    {
        switch (side) {
        case NORTH:
            return Direction.SOUTH;
        case SOUTH:
            return Direction.NORTH;
        case EAST:
            return Direction.WEST;
        case WEST:
            return Direction.EAST;
        default:
            return null;
        }
    }
}
