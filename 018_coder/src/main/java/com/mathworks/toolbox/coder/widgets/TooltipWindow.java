package com.mathworks.toolbox.coder.widgets;

import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.tree.TreeUtils;

import java.awt.AWTException;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Transparency;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.VolatileImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.LineBorder;
import javax.swing.text.JTextComponent;

/**
 * A cheap flyout that may have a non-rectangular shape.
 */
public final class TooltipWindow extends MJDialog
{
    /**
     * This flag is process-wide and one-way, and only disableTransparency sets it. It takes effect
     * when setTransparent runs, so existing windows keep their setting until setTransparent is
     * called again.
     */
    private static volatile boolean sForceDisableTransparency = false;

    /** We compute this often enough to warrant a constant. Used for arc widths. */
    private static final double SQUARE_ROOT_OF_TWO = Math.sqrt(2);

    /** Characteristics of the window border etc. */
    public static interface TooltipWindowStyle
    {
        /**
         * Get the measure of all the padding to place between the text and the border of the
         * window, determined by preferred content size.
         * <p>
         * The size of the arrow is added elsewhere, this method is NOT responsible for padding
         * for that case.
         * 
         * @param anchorSide location of the element to which the hint applies, expressed as a side
         *        of the popup.
         * @param contentSize preferred size of the content
         */
        public Insets getMargins(final AnchorSide anchorSide, final Dimension contentSize);

        /**
         * Get the distance from the left or top of the window to the point of
         * the arrow. The window anchor point will be translated by this amount.
         * 
         * @param anchorSide side of the window to which the arrow points
         * @param linearSize size of the window <i>in the direction of the anchor side.</i>
         *        Specifically, this is the height of the window if {@code anchorSide} is
         *        {@link AnchorSide#POPUP_ON_LEFT} or {@link AnchorSide#POPUP_ON_RIGHT} and the width for any other value.
         * @return pixel number of the displacement of the arrow center from the reference point.
         */
        public int getLocationToAnchor(final AnchorSide anchorSide, final int linearSize);

        /**
         * Get the presence and radius of arcs at corners.
         * 
         * @return value of 0 for rectangular shapes, <i>r</i> (the radius), for {@code r > 0} etc.
         */
        public int getFilletRadius();

        /** Opacity in the range 0.0 to 1.0. */
        public float getOpacity();

        /** The color of the window edge. */
        public Color getBorderColor();

        /** The color of the window' background. */
        public Color getBackgroundColor();

        /** The width (x parameter), and the height (y parameter) of the arrow. */
        public Dimension getArrowSize();

        /**
         * Extra padding inside the rounded corners, added to the corner inset of the
         * content. Negative values are treated as 0.
         */
        public int getInscribedPadding();
        
        /**
         * Get the number of pixels the drop shadow extends.
         */
        public int getShadowLength();
    }

    /** The relationships of the popup with the trigger element. */
    public static enum AnchorSide
    {
        /** Assume the element is a point. */
        POPUP_ABOVE
            {
                @Override
                int constrainToRect(Rectangle r, int x)
                {
                    // Values are clamped to 0..r.width inclusive: -5 becomes 0, and 130 with width
                    // 100 becomes 100. r's x is not used.
                    return Math.max(0, Math.min(x, r.width));
                }

                @Override
                Arrow arrowify(final Rectangle balloon, final Rectangle contentRect, final Dimension windowSize,
                               final Dimension arrowSize, final int location)
                {
                    // The window grows by the arrow height, and the arrow hangs from the balloon's
                    // bottom edge. With balloon (0,0,100,40), an 8x8 arrow and location 50, the
                    // base is at (50,40), the tip at (50,48), and a window height of 42 becomes
                    // 50.
                    windowSize.setSize(windowSize.width, windowSize.height + arrowSize.height);
                    return createArrow(new Point(location + balloon.x, (int) balloon.getMaxY()),
                                       arrowSize,
                                       1, 0, 0, 1);
                }

                @Override
                Point locate(Point refPoint, final Point arrowTip, final Dimension windowSize,
                             final int balloonPadding)
                {
                    // The window's bottom sits balloonPadding above the trigger, shifted so the
                    // tip's x matches the trigger's x. For trigger (500,300), tip (50,48), window
                    // 102x50 and padding 4, the window goes to (450,246).
                    return new Point(refPoint.x - arrowTip.x, refPoint.y - windowSize.height - balloonPadding);
                }
            },
        /** Assume the element is a point. */
        POPUP_BELOW
            {
                @Override
                int constrainToRect(Rectangle r, int x)
                {
                    return POPUP_ABOVE.constrainToRect(r, x);
                }

                @Override
                Arrow arrowify(Rectangle balloon, Rectangle contentRect, Dimension windowSize,
                               Dimension arrowSize, int location)
                {
                    // This reuses POPUP_ABOVE only to grow the window height; its arrow is
                    // discarded and a new one is built on the top edge.
                    POPUP_ABOVE.arrowify(balloon, contentRect, windowSize, arrowSize, location);
                    // Shift the balloon and content down to make room for the arrow on top.
                    balloon.setLocation(balloon.x, balloon.y + arrowSize.height);
                    contentRect.setLocation(contentRect.x, contentRect.y + arrowSize.height);
                    // The arrow points up. With the same numbers the balloon moves to y 8, the
                    // base is at (50,8) and the tip at (50,0), the window's top edge.
                    return createArrow(new Point(location + balloon.x, (int) balloon.getY()), arrowSize,
                                       1, 0, 0, -1);
                }

                @Override
                Point locate(final Point refPoint, final Point arrowTip, final Dimension windowSize,
                             final int balloonPadding)
                {
                    // The window's top edge sits balloonPadding below the trigger.
                    return new Point(refPoint.x - arrowTip.x, refPoint.y + balloonPadding);
                }
            },
        /** Assume the element is a point. */
        POPUP_ON_LEFT
            {
                @Override
                int constrainToRect(Rectangle r, int y)
                {
                    // Values are clamped to 0..r.height inclusive.
                    return Math.max(0, Math.min(y, r.height));
                }

                @Override
                Arrow arrowify(Rectangle balloon, Rectangle contentRect, Dimension windowSize,
                               Dimension arrowSize, int location)
                {
                    // The window grows by the arrow width, and the arrow points right from the
                    // balloon's right edge.
                    windowSize.setSize(windowSize.width + arrowSize.width, windowSize.height);
                    return createArrow(new Point((int) balloon.getMaxX(), location + balloon.y),
                                       arrowSize,
                                       0, 1, 1, 0);
                }

                @Override
                Point locate(final Point refPoint, final Point arrowTip, final Dimension windowSize,
                             final int balloonPadding)
                {
                    // The window's right edge sits balloonPadding left of the trigger, with the
                    // tip's y aligned to it.
                    return new Point(refPoint.x - balloonPadding - windowSize.width, refPoint.y - arrowTip.y);
                }
            },
        /** Assume the element is a point. */
        POPUP_ON_RIGHT
            {
                @Override
                int constrainToRect(Rectangle r, int y)
                {
                    return POPUP_ON_LEFT.constrainToRect(r, y);
                }

                @Override
                Arrow arrowify(Rectangle balloon, Rectangle contentRect, Dimension windowSize,
                               Dimension arrowSize, int location)
                {
                    // This reuses POPUP_ON_LEFT only to grow the window width; its arrow is
                    // discarded.
                    POPUP_ON_LEFT.arrowify(balloon, contentRect, windowSize, arrowSize, location);
                    // Shift the content and balloon right to make room for the arrow on the left.
                    contentRect.setLocation(contentRect.x + arrowSize.width, contentRect.y);
                    balloon.setLocation(balloon.x + arrowSize.height, balloon.y);
                    // With an 8x8 arrow the balloon starts at x 8, so the tip lands at x 0, the
                    // window's left edge.
                    return createArrow(new Point(balloon.x, balloon.y + location),
                                       arrowSize,
                                       0, 1, -1, 0);
                }

                @Override
                Point locate(final Point refPoint, final Point arrowTip, final Dimension windowSize,
                             final int balloonPadding)
                {
                    // The window's left edge sits balloonPadding right of the trigger.
                    return new Point(refPoint.x + balloonPadding, refPoint.y - arrowTip.y);
                }
            };

        /**
         * Force a coordinate inside a rectangle that is <i>sort of</i> the redered window (the
         * union of the arrow and the balloon.)
         */
        abstract int constrainToRect(Rectangle balloonRect, int x);

        /**
         * Add an arrow to the content. By the time we get here the balloon size and
         * location are set.
         * 
         * @param balloonRect the balloon rectangle, moved as needed to make room for the arrow
         * @param contentRect the content rectangle, moved as needed to make room for the arrow
         * @param windowSize an in-out parameter: the preferred size of the total padded contents,
         *        enlarged to take the arrow into consideration
         * @param arrowSize the desired size of the arrow, with respect to <i>only</i>
         *        the width of the sides forming the arrow, and the height that the arrow
         *        extends from the side it's anchored to.
         * @param centering location on the relevant side at which the arrow is placed
         * @return the arrow
         */
        abstract Arrow arrowify(Rectangle balloonRect, Rectangle contentRect, Dimension windowSize, Dimension arrowSize,
                        int centering);

        /**
         * Compute the upper-left corner of the window so that the arrow tip lands
         * on the reference point.
         * 
         * @param referencePoint the anchor of the window
         * @param arrowAnchor the tip point of the arrow, relative to the window
         * @param windowSize the size of the window
         * @param balloonPadding gap between the reference point and the window
         * @return the appropriately adjusted reference point for the purpose
         *        of requesting a new location of a window.
         */
        abstract Point locate(final Point referencePoint, final Point arrowAnchor, final Dimension windowSize,
                              final int balloonPadding);
    }

    /** Basic log of attributes to feed the renderer. */
    public static class BasicTooltipWindowStyle implements TooltipWindowStyle
    {
        private Color fBorderColor;
        private Color fBackgroundColor;

        /**
         * The height denotes the distance the arrow sticks out from the width.
         * 
         * @see TooltipWindowStyle#getArrowSize()
         */
        private Dimension fArrowSize = new Dimension(8, 8);

        /**
         * Opacity value with the conventional range.
         * @see TooltipWindowStyle#getOpacity()
         */
        private float fOpacity;

        /** Margin around the content on the side facing the anchor. */
        private int fAnchorSidePadding;

        /** The margins around the content for a general anchor side. */
        private int fGeneralPadding;

        private int fInscribedPadding;

        private int fFilletRadius;

        private int fShadowLength;
        
        public BasicTooltipWindowStyle()
        {
            // On the Mac the defaults are 6-pixel rounded corners and opacity 0.93; elsewhere
            // corners are square and opacity is 0.9. Colors stay null here, and the window then
            // falls back to white background and black border.
            fFilletRadius = PlatformInfo.isMacintosh() ? 6 : 0;
            fOpacity = PlatformInfo.isMacintosh() ? 0.93F : 0.9F;
            fInscribedPadding = 0;
            fShadowLength = 5;
            fGeneralPadding = 4;
            fAnchorSidePadding = fGeneralPadding;
        }
        
        public BasicTooltipWindowStyle(final Color borderColor, final Color backgroundColor)
        {
            this();

            fBorderColor = borderColor;
            fBackgroundColor = backgroundColor;
        }
        
        @Override
        public Insets getMargins(final AnchorSide anchorSide, final Dimension contentSize)
        {
            final Insets margins = new Insets(fGeneralPadding, fGeneralPadding, fGeneralPadding, fGeneralPadding);
            // A zero anchor-side padding means the general padding is used, so the anchor side
            // alone cannot be set to 0.
            if (0 != fAnchorSidePadding)
            {
                switch (anchorSide)
                {
                    case POPUP_ABOVE:
                        margins.bottom = fAnchorSidePadding;
                        break;
                    case POPUP_BELOW:
                        margins.top = fAnchorSidePadding;
                        break;
                    case POPUP_ON_LEFT:
                        margins.right = fAnchorSidePadding;
                        break;
                    case POPUP_ON_RIGHT:
                        margins.left = fAnchorSidePadding;
                        break;
                    default: // Nothing to do here, keep the factory-set margins.
                }
            }
            return margins;
        }

        @Override
        public int getLocationToAnchor(final AnchorSide anchorSide, final int linearSize)
        {
            // Half the size centers the arrow on the anchored side.
            return linearSize / 2;
        }

        @Override
        public int getFilletRadius()
        {
            return fFilletRadius;
        }

        @Override
        public float getOpacity()
        {
            return fOpacity;
        }

        @Override
        public Color getBorderColor()
        {
            return fBorderColor;
        }

        @Override
        public Color getBackgroundColor()
        {
            return fBackgroundColor;
        }

        @Override
        public Dimension getArrowSize()
        {
            // Callers get a copy and may change it freely. A null result means no arrow.
            return fArrowSize != null ? new Dimension(fArrowSize) : null;
        }

        @Override
        public int getInscribedPadding()
        {
            return fInscribedPadding;
        }
        
        @Override
        public int getShadowLength()
        {
            return fShadowLength;
        }
        
        public void setShadowLength(int shadowLength){
            this.fShadowLength = shadowLength;
        }

        public void setBorderColor(final Color borderColor)
        {
            fBorderColor = borderColor;
        }

        public void setBackgroundColor(final Color backgroundColor)
        {
            fBackgroundColor = backgroundColor;
        }

        public void setArrowSize(final Dimension arrowSize)
        {
            // The given instance is stored as is, so later changes to it show up in the style.
            this.fArrowSize = arrowSize;
        }

        public void setOpacity(final float opacity)
        {
            this.fOpacity = opacity;
        }

        public void setFilletRadius(final int filletRadius)
        {
            this.fFilletRadius = filletRadius;
        }

        /**
         * Set the padding around the content on the side facing the anchor.
         * @see BasicTooltipWindowStyle#setGeneralPadding(int)
         */
        public void setAnchorSidePadding(final int anchorSidePadding)
        {
            this.fAnchorSidePadding = anchorSidePadding;
        }

        public void setGeneralPadding(final int generalPadding)
        {
            this.fGeneralPadding = generalPadding;
        }

        public void setInscribedPadding(final int inscribedPadding)
        {
            this.fInscribedPadding = inscribedPadding;
        }
    }

    /** Style defining the look of the window. */
    private final TooltipWindowStyle fStyle;

    /** The direction in which the arrow points, and the complementary side of the window. */
    private final AnchorSide fAnchorSide;

    /** If set, keep the window from starting left of the parent. */
    private final boolean fContainWithinParent;

    /** Gap between the trigger point and the window. */
    private final int fPaddingBelow;

    /** The component the window is shown for. */
    private final Component fParent;

    /** Can it be given focus? */
    private final boolean fAllowFocus;

    /**
     * The component we place at the center with spare room
     * around it for the arrow.
     */
    private Component fContent;

    /** The trigger point in window coordinates. */
    private Point fAnchorPoint;

    /** The trigger point in screen coordinates. */
    private Point fScreenAnchorPoint;

    /** Where it was triggered. */
    private Point fTriggerLocation;

    /** Animation progress; the children are painted only once it reaches 1. */
    private double fRatio = 1.0;

    /** If true, allow transparency. */
    private boolean fTransparent;

    /** Current layout of balloon, arrow and content. */
    private TooltipArrangement fArrangement;

    /** The window bounds moved to the origin. */
    private Rectangle fEffectiveBounds;

    /** Original bounds set in Window space before region changes. Allows resetting. */
    private Rectangle fOriginalBounds;
    /**
     * This is the extra screen area the window grows to cover, or null when there is none.
     */
    private Rectangle fPopupRect;
    /**
     * This component set fPopupRect, and only it can clear it with null.
     */
    private Component fPopupOwner;
    /**
     * The offscreen buffer for children, reused while the window size is unchanged.
     */
    private VolatileImage fChildBuffer;

    public TooltipWindow(final Window owner, final Component parent, final boolean anchorToBottom,
                         final boolean forceOnLeft, final boolean allowFocus, final int verticalMargin,
                         final Color color, final Color border)
    {
        // anchorToBottom true puts the popup above the trigger. color becomes the background and
        // border the border color; BasicTooltipWindowStyle takes them in the reverse order.
        this(owner, parent, anchorToBottom ? AnchorSide.POPUP_ABOVE : AnchorSide.POPUP_BELOW,
             new BasicTooltipWindowStyle(border, color), forceOnLeft, allowFocus, verticalMargin);
    }

    public TooltipWindow(final Window owner, final Component parent, final AnchorSide anchorSide,
                         final boolean forceOnLeft, final boolean allowFocus, final int padding)
    {
        this(owner, parent, anchorSide, new BasicTooltipWindowStyle(), forceOnLeft, allowFocus, padding);
    }

    public TooltipWindow(final Window parent, final Component target, final AnchorSide anchorSide,
                         final TooltipWindowStyle style, final boolean forceOnLeft, final boolean allowFocus,
                         final int verticalMargin)
    {
        // The dialog gets an owner only when it is a Frame; any other Window gives an ownerless
        // dialog.
        super(parent instanceof Frame ? (Frame) parent : null);

        fParent = target;
        fStyle = style;
        fAnchorSide = anchorSide;
        fPaddingBelow = verticalMargin;
        fContainWithinParent = forceOnLeft;
        fAllowFocus = allowFocus;
        // This goes through setTransparent so the process-wide disable flag applies.
        setTransparent(true);
        if (!fAllowFocus)
        {
            setFocusableWindowState(false);
            setAutoRequestFocus(false);
        }
        setUndecorated(true);

        // Opaque style background on Linux, fully transparent elsewhere.
        if (PlatformInfo.isLinux())
        {
            setBackground(getStyleBackground());
        }
        else
        {
            // A fully transparent background lets paint clear pixels to alpha 0 and draw a
            // non-rectangular balloon.
            setBackground(new Color(0, 0, 0, 0));
        }
        if (PlatformInfo.isMacintosh())
        {
            // This keeps clicks on the window background from dragging the window on the Mac.
            getRootPane().putClientProperty("apple.awt.draggableWindowBackground", Boolean.FALSE);
        }

        setContentPane(new JComponent()
        {
            @Override
            public Dimension getPreferredSize()
            {
                // The pane is one pixel wider than the arrangement's window size, and pack sizes
                // the window from it. With no arrangement it falls back to the default size.
                return fArrangement != null ? new Dimension(fArrangement.getWindowSize().width + 1,
                                                            fArrangement.getWindowSize().height) :
                    super.getPreferredSize();
            }
        });

        // JDialog forwards this to the content pane, so content is placed only by doLayout.
        setLayout(null);
    }

    public static void disableTransparency()
    {
        sForceDisableTransparency = true;
    }

    private Color getStyleBackground()
    {
        // Null style colors fall back to white for the background and black for the border.
        return fStyle.getBackgroundColor() != null ? fStyle.getBackgroundColor() : Color.WHITE;
    }

    private Color getStyleBorderColor()
    {
        return fStyle.getBorderColor() != null ? fStyle.getBorderColor() : Color.BLACK;
    }

    public boolean isAbove()
    {
        return fAnchorSide == AnchorSide.POPUP_ABOVE;
    }

    /**
     * Where it actually would be painted, or the window bounds if no layout
     * has been computed yet.
     */
    public Shape getVisualBounds()
    {
        return fArrangement != null ? fArrangement.getVisualShape() : getBounds();
    }

    public void setTransparent(final boolean transparency)
    {
        fTransparent = transparency && !sForceDisableTransparency;
    }

    public void showWithAnimation(final Component triggerIsNull, final int triggerX, final int triggerY)
    {
        // The animation starts at 0.15, the level closeWithAnimation stops at. Each 5 ms tick adds
        // an increment that shrinks by 0.8 per tick, giving 0.45, 0.69, 0.88 and then 1.04. The
        // fourth tick therefore reaches 1; since the increments add up to 1.5, the value always
        // gets there.
        fRatio = 0.15;
        // The window stays non-focusable during the animation; focusability returns to fAllowFocus
        // when it ends.
        setFocusableWindowState(false);
        update(triggerIsNull, triggerX, triggerY);
        show();

        // A one-element array lets the listener stop its own timer.
        final Timer[] increaseIt = new Timer[1];
        increaseIt[0] = new Timer(5, new ActionListener()
        {
            private double fIncrement = 0.3;

            public void actionPerformed(final ActionEvent actionEvent)
            {
                fRatio += fIncrement;
                // Simulate friction.
                fIncrement *= 0.8;
                if (fRatio >= 1.0)
                {
                    fRatio = 1.0;
                    increaseIt[0].stop();
                    repaint();
                    setFocusableWindowState(fAllowFocus);
                    repaint();
                }
                else
                {
                    repaint();
                }
            }
        });
        increaseIt[0].setRepeats(true);
        increaseIt[0].start();
    }

    public void close()
    {
        if (PlatformInfo.isMacintosh())
        {
            closeWithAnimation();
        }
        else
        {
            dispose();
        }
    }

    private void closeWithAnimation()
    {
        final Timer[] shrinkIt = new Timer[1];
        // This starts from the current fRatio, and the step grows 1.2x per tick: 1.0, 0.96, 0.912,
        // 0.854 and so on. It reaches 0.15 after ten ticks and then disposes. Children stop being
        // painted on the first tick, since fRatio drops below 1.
        shrinkIt[0] = new Timer(5, new ActionListener()
        {
            private double fIncrement = -0.04;

            public void actionPerformed(final ActionEvent actionEvent)
            {
                fRatio += fIncrement;
                fRatio = Math.max(0.0, fRatio);
                // Accelerate.
                fIncrement *= 1.2;
                if (fRatio <= 0.15)
                {
                    shrinkIt[0].stop();
                    dispose();
                }
                else
                {
                    repaint();
                }
            }
        });
        shrinkIt[0].setRepeats(true);
        shrinkIt[0].start();
    }

    /**
     * Replace the content and reposition the window.
     */
    public void update(final Component content, final int triggerX, final int triggerY)
    {
        // Detach the content from its old parent.
        final Container old = content.getParent();
        // A component has only one parent, so it is detached first. The content must not be null.
        if (old != null)
        {
            old.remove(content);
        }
        // Set the visual properties.
        if (PlatformInfo.isLinux())
        {
            // Linux paints with the default path, so the content is wrapped in a panel with the
            // style background, and the content pane gets a plain line border instead of the
            // shaped balloon.
            final MJPanel panel = new MJPanel();
            panel.setBackground(getStyleBackground());
            panel.add(content);
            ((JComponent) getContentPane()).setBorder(new LineBorder(getStyleBorderColor()));
            fContent = panel;
        }
        else
        {
            fContent = content;
        }
        // Install new.
        getContentPane().removeAll();
        getContentPane().add(fContent);
        // Adjust size and reference point.
        setSizeAndLocation(triggerX, triggerY);
    }

    @Override
    public void doLayout()
    {
        super.doLayout();
        // This needs update to have run first, since only update sets fContent and fArrangement.
        fContent.setBounds(fArrangement.getContentRect());
    }

    @Override
    protected void processWindowEvent(final WindowEvent windowEvent)
    {
        // Events whose source is this window itself are swallowed.
        if (!equals(windowEvent.getSource()))
        {
            // Listeners and JDialog's default close handling therefore receive no events from this
            // window.
            super.processWindowEvent(windowEvent);
        }
    }

    public Point getScreenAnchorPoint()
    {
        return fScreenAnchorPoint;
    }

    private TooltipArrangement calculateBounds()
    {
        final Dimension contentSize = fContent.getPreferredSize();

        final Insets margins = fStyle.getMargins(fAnchorSide, contentSize);

        final Rectangle paddedRect = new Rectangle(margins.left, margins.top,
                                                   contentSize.width, contentSize.height);
        final Rectangle balloonArea = new Rectangle(0, 0,
                                                    (int) (paddedRect.getMaxX() + margins.right),
                                                    (int) paddedRect.getMaxY() + margins.bottom);

        if (0 < fStyle.getFilletRadius())
        {
            final int filletRadius = fStyle.getFilletRadius();
            // The content corner has to stay inside the rounded corner, so the balloon grows by
            // this amount on every side. The amount is the gap between a square corner and the arc
            // along the diagonal, r - r/√2, plus the inscribed padding scaled by 1/√2. With radius
            // 6 and no padding, 6 - 4.24 = 1.76 truncates to 1, so the balloon grows by 2 in each
            // direction and the content moves by 1.
            final int arcKnife = (int)
                (filletRadius - filletRadius / SQUARE_ROOT_OF_TWO + Math.max(0, fStyle.getInscribedPadding()) /
                                                                    SQUARE_ROOT_OF_TWO);
            balloonArea.setSize(balloonArea.width + arcKnife * 2, balloonArea.height + arcKnife * 2);
            paddedRect.setLocation(paddedRect.x + arcKnife, paddedRect.y + arcKnife);
        }

        // This is the arrow position along the anchored side, measured on the width for
        // above/below and on the height for left/right. The basic style returns half, so a
        // 100-wide balloon gets its arrow at x 50 before any shift.
        final int center = fStyle.getLocationToAnchor(fAnchorSide,
                                                      (fAnchorSide == AnchorSide.POPUP_ABOVE || fAnchorSide ==
                                                      AnchorSide.POPUP_BELOW) ? balloonArea.width :
                                                          balloonArea.height);

        // getSize returns a copy, so growing windowSize leaves the balloon rectangle alone. A
        // 100x40 balloon gives 102x42 before the arrow is added.
        final Dimension windowSize = balloonArea.getSize();
        // Avoid artifact at the end.
        windowSize.setSize(windowSize.width + 2, windowSize.height + 2);

        final Arrow hasArrow;
        final Dimension arrowSize = fStyle.getArrowSize();

        // An arrow is built only when a size is set and neither dimension is zero. Otherwise the
        // tip is (0, 0), and locate places the window without an arrow offset.
        if (arrowSize != null && arrowSize.height * arrowSize.width != 0)
        {
            // Notice that windowSize may belater be adjusted by the arrow factoring procedures.
            hasArrow = fAnchorSide.arrowify(balloonArea, paddedRect, windowSize, arrowSize, center);
        }
        else
        {
            hasArrow = new Arrow(new Rectangle(), new Point(), new Point());
        }
        return new TooltipArrangement(balloonArea, hasArrow, paddedRect, windowSize);
    }

    /**
     * Size the window and place it relative to a trigger point in screen coordinates,
     * keeping it horizontally on screen.
     */
    public void setSizeAndLocation(final int triggerX, final int triggerY)
    {
        fTriggerLocation = new Point(triggerX, triggerY);
        // The arrangement must exist before pack, because the content pane's preferred size reads
        // it.
        fArrangement = calculateBounds();

        pack();

        // Set the *screen* location of the window to be at the correct location
        // with respect to the anchor point.

        setLocation(fAnchorSide.locate(new Point(triggerX, triggerY),
                                       fArrangement.getArrow().getTipPoint(), fArrangement.getWindowSize(),
                                       fPaddingBelow));

        // Now constrain to the parent window bounds, if that is selected for.
        final Point parentUpperLeft = fParent.getLocation();
        SwingUtilities.convertPointToScreen(parentUpperLeft, fParent);

        // When fContainWithinParent is set, a window starting left of the parent point moves 14
        // pixels to its right.
        if (fContainWithinParent)
        {
            if (getX() < parentUpperLeft.getX())
            {
                // Move it on the right side, enough so you can notice.
                setLocation((int) parentUpperLeft.getX() + 14, getY());
            }
        }
        // Remember the anchor point in screen coordinates; a window-relative copy is derived below.
        fScreenAnchorPoint = new Point(triggerX, triggerY);
        // This is a copy, so converting fAnchorPoint to window coordinates leaves
        // fScreenAnchorPoint in screen coordinates.
        fAnchorPoint = new Point(fScreenAnchorPoint);

        // As necessary, keep the window from going off screen.
        final Rectangle screenBounds = WindowUtils.getScreenBoundsWithOrNearestToPoint(fScreenAnchorPoint);
        if (null != screenBounds)
        {
            // The left edge is clamped first and the right edge second, so a window wider than the
            // screen ends right-aligned. With screen x 0 and width 1920, a window at 1850 that is
            // 103 wide moves to 1817. Only the horizontal position is clamped.
            if (getX() < screenBounds.getX())
            {
                setLocation((int) screenBounds.getX(), getY());
            }

            if (getX() + getWidth() > screenBounds.getX() + screenBounds.getWidth())
            {
                setLocation((int) (screenBounds.getX() + screenBounds.getWidth() - getWidth()), getY());
            }
        }

        // This must follow the final setLocation, because the bounds taken here are what
        // setPopupRect restores.
        updateEffectiveBounds();

        // Convert the anchor point to window coordinates and refresh once the window has settled.
        SwingUtilities.convertPointFromScreen(fAnchorPoint, this);
        // Once pending events have run, the bounds are taken again, then the window is laid out
        // and repainted.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                updateEffectiveBounds();
                revalidate();
                repaint();
            }
        });
    }

    /**
     * Initialize effective bounds to the current window bounds, moved so that the
     * effective location (x, y) matches (0, 0), so we don't have to translate.
     * This method, then, should be invoked anytime we update the location/size.
     */
    private void updateEffectiveBounds()
    {
        // setPopupRect leaves these bounds as they are, so the window can be reset to them.
        fOriginalBounds = getBounds();
        fEffectiveBounds = getBounds();
        fEffectiveBounds.x = 0;
        fEffectiveBounds.y = 0;
    }

    /** Lazily computed effective bounds. */
    private Rectangle effectiveBounds()
    {
        if (null == fEffectiveBounds)
        {
            updateEffectiveBounds();
        }
        return fEffectiveBounds;
    }

    /**
     * Grow the window to also cover a popup rectangle owned by the given component.
     * A null rectangle from the current owner restores the original bounds.
     */
    public void setPopupRect(final Component hasHitbox, final Rectangle popupRect)
    {
        // A null rectangle clears only when it comes from the current owner, so one component
        // cannot clear another's popup.
        if (popupRect == null && hasHitbox != fPopupOwner)
        {
            return;
        }
        // Restoring first keeps growth from an earlier popup from piling up.
        if (null != fPopupRect)
        {
            setBounds(fOriginalBounds);
        }
        fPopupRect = popupRect;
        fPopupOwner = hasHitbox;

        if (null != popupRect)
        {
            // popupRect is compared with getX/getY, so it uses the window's screen coordinates. A
            // window at (100,100,200,80) with popup (250,150,100,100) keeps its location and
            // becomes 250x150.
            setLocation(Math.min(getX(), popupRect.x), Math.min(getY(), popupRect.y));
            setSize((int)Math.max(getWidth(), popupRect.getX() + popupRect.getWidth() - getX()),
                    (int)Math.max(getHeight(), popupRect.getY() + popupRect.getHeight() - getY()));
        }
    }

    public Point getTriggerLocation()
    {
        return fTriggerLocation;
    }

    /**
     * Values are clamped to 0..getWidth() inclusive.
     */
    private int constrainToWidth(final int x)
    {
        return Math.max(0, Math.min(x, getWidth()));
    }

    @Override
    public void paint(final Graphics g)
    {
        // Linux uses an opaque background, so default painting runs and none of the shaped
        // rendering below applies.
        if (PlatformInfo.isLinux())
        {
            super.paint(g);
            return;
        }
        
        final Graphics2D g2d = (Graphics2D)g.create();
        // Clear the whole window to fully transparent.
        g2d.setColor(new Color(0, 0, 0, 0));
        // SRC replaces pixels, so this really resets them to alpha 0. SRC_OVER with a transparent
        // color would leave the previous frame showing.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC));
        g2d.fillRect(0, 0, getWidth(), getHeight());

        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        final AffineTransform translated = AffineTransform.getTranslateInstance(1, 1);
        // The shape offset by one pixel, minus the shape itself, leaves a rim on the bottom and
        // right. Each pass moves the rim one more pixel and fades it. With length 5, alpha runs
        // 0.2, 0.1, 0.05, 0.025, 0.0125 off the Mac and 0.2, 0.12, 0.072, 0.043, 0.026 on it. A
        // length of 0 or less draws no shadow. The shadow is drawn before the balloon so the fill
        // covers any overlap.
        final Area shadow = fArrangement.getVisualShape().createTransformedArea(translated);
        shadow.subtract(fArrangement.getVisualShape());

        float alpha = 0.2f;
        final int shadowLength = fStyle.getShadowLength();
        for (int i = 0; i < shadowLength; i++)
        {
            g2d.setColor(new Color(0.0f, 0.0f, 0.0f, alpha));
            g2d.fill(shadow);
            shadow.transform(translated);
            if (PlatformInfo.isMacintosh())
            {
                alpha *= 0.6;
            }
            else
            {
                alpha /= 2.0f;
            }
        }

        Color background = getStyleBackground();

        assert background != null;
        if (PlatformInfo.isLinux() || !fTransparent)
        {
            if (background.getAlpha() != 255)
            {
                // Force an opaque background on Linux or when transparency is off.
                background = new Color(background.getRed(), background.getGreen(),
                                       background.getBlue(), 255);
            }
        }
        else
        {
            // Only a fully opaque color gets the style opacity; a color with its own alpha is
            // kept. Opaque white with opacity 0.9 becomes alpha 230.
            if (background.getAlpha() == 255)
            {
                // Apply the style opacity to an opaque background.
                background = new Color(background.getRed() / 255.0F, background.getGreen() / 255.0F,
                                       background.getBlue() / 255.0F, fStyle.getOpacity());
            }
        }

        g2d.setColor(background);
        g2d.fill(fArrangement.getVisualShape());

        g2d.setColor(getStyleBorderColor());
        g2d.draw(fArrangement.getVisualShape());
        
        // Paint a nearly opaque backing behind text-bearing components.
        if (!PlatformInfo.isMacintosh() && fTransparent)
        {
            final List<Component> subComponents = new ArrayList<Component>();
            // The gap is the arc size, and it grows the backing by (int)(10 - 7.07) = 2 pixels per
            // side.
            final int gapSize = 10;
            subComponents.addAll(TreeUtils.findComponents(this, JTextComponent.class));
            subComponents.addAll(TreeUtils.findComponents(this, JLabel.class));
            subComponents.addAll(TreeUtils.findComponents(this, JCheckBox.class));
            for (Component comp : subComponents)
            {
                // Components that are not showing get no backing.
                if (!comp.isShowing())
                {
                    continue;
                }
                //The JTextArea may be inside a JScrollpane which handles bounds. Trace back up the hierarchy until you find the JScrollPane or root node.
                for (Component ancestor = comp; ancestor != null && !ancestor.equals(this); ancestor = ancestor.getParent())
                {
                    if (ancestor instanceof JScrollPane)
                    {
                        comp = ancestor;
                        break;
                    }
                }

                final Rectangle tooltipRect = SwingUtilities.convertRectangle(comp.getParent(), comp.getBounds(), this);
                tooltipRect.grow((int) (gapSize - gapSize / SQUARE_ROOT_OF_TWO), (int) (gapSize - gapSize / SQUARE_ROOT_OF_TWO));
                // These are eight rounded rectangles, each 1 pixel further in, layered with alpha
                // 0.92 × opacity + 0.01 × i. With opacity 0.9 that runs from 0.828 at the rim to
                // 0.898 innermost, so the backing is densest in the middle.
                for (int i = 0; i < 8; i++)
                {
                    final RoundRectangle2D.Double roundRect =
                            new RoundRectangle2D.Double(tooltipRect.x + i, tooltipRect.y + i, tooltipRect.width - (2 * i), tooltipRect.height - (2 * i), gapSize, gapSize);
                    g2d.setColor(new Color(background.getRed() / 255.0F, background.getGreen() / 255.0F, background.getBlue() / 255.0F, (float) (0.92 * fStyle.getOpacity() + 0.01 * i)));
                    g2d.fill(roundRect);
                }
            }
        }

        // Children are painted only at fRatio 1. During the show and close animations only the
        // balloon and shadow are drawn.
        if (fRatio >= 1.0)
        {
            assert !PlatformInfo.isLinux() : "The following logic assumes a transparent background, which we only set on a non-Linux machine";
            // Children go through a translucent offscreen buffer with the same rendering hints,
            // then are composited over the balloon in one drawImage.
            final VolatileImage drawBuffer = cleanAndGetBuffer();

            final Graphics2D g2d2 = drawBuffer.createGraphics();
            g2d2.setRenderingHints(g2d.getRenderingHints());

            // Render the children.
            this.paintComponents(g2d2);

            g2d2.dispose();

            // Draw the rendered children over the balloon.
            g2d.drawImage(drawBuffer, 0, 0, null);
        }
        g2d.dispose();
    }

    private VolatileImage cleanAndGetBuffer()
    {
        // A new buffer is made only when none exists or the window size has changed; otherwise the
        // old one is reused. A creation failure is rethrown unchecked.
        if (null == fChildBuffer || fChildBuffer.getWidth() != getWidth() || fChildBuffer.getHeight() != getHeight())
        {
            try
            {
                fChildBuffer = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().
                    getDefaultConfiguration().createCompatibleVolatileImage(getWidth(), getHeight(), null,
                                                                            Transparency.TRANSLUCENT);
            }
            catch (AWTException e)
            {
                throw new IllegalStateException(e);
            }
        }
        else
        {
            final Graphics2D g2d = fChildBuffer.createGraphics();
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC));
            g2d.setColor(new Color(0, 0, 0, 0));
            g2d.fillRect(0, 0, fChildBuffer.getWidth(), fChildBuffer.getHeight());
            g2d.dispose();
        }
        return fChildBuffer;
    }
    
    /**
     * The base corners lie halfWidth either way along (flatnessAxisRatio, opacityAxisRatio), and
     * the apex lies arrowSize.height along (opacityBase, opacityMult). For POPUP_ABOVE (1, 0, 0,
     * 1) with anchor (50,40) and an 8x8 arrow, the points are (50,40), (46,40), (50,48), (54,40).
     * Odd widths lose a pixel: width 9 gives halfWidth 4.
     */
    private static Arrow createArrow(final Point anchor, final Dimension arrowSize, final int flatnessAxisRatio,
                              final int opacityAxisRatio, final int opacityBase, final int opacityMult)
    {
        // Build the triangle around (0, 0), then move it to the anchor point.
        GeneralPath relativeShape = null;

        // A shape is built only for a positive area. Otherwise the shape is null and isRenderable
        // is false, but the base and tip points are still set.
        if (0 < arrowSize.height * arrowSize.width)
        {
            relativeShape = new GeneralPath();
            final int halfWidth = arrowSize.width / 2;
            relativeShape.moveTo(0, 0);
            relativeShape.lineTo(-halfWidth * flatnessAxisRatio, -halfWidth * opacityAxisRatio);
            relativeShape.lineTo(opacityBase * arrowSize.height, opacityMult * arrowSize.height);
            relativeShape.lineTo(halfWidth * flatnessAxisRatio, halfWidth * opacityAxisRatio);
            relativeShape.closePath();
            // This is going to be reused for rendering.
            relativeShape.transform(AffineTransform.getTranslateInstance(anchor.x, anchor.y));
        }
        // The tip is offset by opacityBase times the width in x and opacityMult times the height
        // in y. locate aligns this point with the trigger.
        return new Arrow(relativeShape, anchor,
                         new Point(anchor.x + opacityBase * arrowSize.width, anchor.y + opacityMult
                            * arrowSize.height));
    }
    
    /**
     * This class is non-static and reads the style's fillet radius when built, so a later style
     * change needs a new arrangement.
     */
    private class TooltipArrangement
    {
        /** Where the actual balloon is after factoring in the arrow. */
        private final Rectangle fBalloon;
        private final Arrow fArrow;

        /** Where the content gets put, so that you may find it and make sure it has space. */
        private final Rectangle fContentRect;

        /** The window size, including the arrow. */
        private final Dimension fWindowSize;

        private final Area fVisualShape;

        TooltipArrangement(final Rectangle balloon, final Arrow arrow, final Rectangle contentRect,
                                  final Dimension windowSize)
        {
            fBalloon = balloon;
            fArrow = arrow;
            fContentRect = contentRect;
            fWindowSize = windowSize;
            // This shape is window-relative. It is the rounded balloon plus the arrow when the
            // arrow is renderable.
            fVisualShape = new Area(new RoundRectangle2D.Double(balloon.x, balloon.y, balloon.width, balloon.height,
                                                                fStyle.getFilletRadius(), fStyle.getFilletRadius()));

            if (fArrow.isRenderable())
            {
                fVisualShape.add(new Area(getArrow().getShape()));
            }
        }

        /** @see TooltipArrangement#fBalloon */
        public Rectangle getBalloon()
        {
            return fBalloon;
        }

        public Arrow getArrow()
        {
            return fArrow;
        }

        public Rectangle getContentRect()
        {
            return fContentRect;
        }

        public Dimension getWindowSize()
        {
            return fWindowSize;
        }

        /**
         * Actual visible region of the window, the union of the arrow and the balloon.
         * <p>
         * The system of coordinates of this area is relative to the window edges.
         */
        public Area getVisualShape()
        {
            return fVisualShape;
        }

    }

    /**
     * The arrow shape, with its base and tip points. The shape is null if the
     * arrow is not rendered.
     */
    private static class Arrow
    {
        private final Shape fShape;
        /** Where it starts, with the tip pointing away from it. */
        private final Point fBasePoint;
        private final Point fTipPoint;

        Arrow(final Shape shape, final Point basePoint, final Point shiftedPoint)
        {
            this.fShape = shape;
            this.fBasePoint = basePoint;
            this.fTipPoint = shiftedPoint;
        }

        boolean isRenderable()
        {
            return null != fShape;
        }

        Shape getShape()
        {
            return fShape;
        }

        Point getTipPoint()
        {
            return fTipPoint;
        }
    }
}
