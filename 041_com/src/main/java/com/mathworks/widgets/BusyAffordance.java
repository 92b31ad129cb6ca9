/*
 * Draws a spinning busy indicator: eight dots on a circle, each a different size and color, with
 * optional text below them. The indicator is drawn in a transparent panel. start creates a Swing
 * Timer on the event dispatch thread that fires every 60 ms. Each tick shifts fIndex one step,
 * repaints the panel and notifies UpdateListeners. stop discards the timer and repaints.
 * paintAffordance uses fIndex to pick each dot's rank, and that rank sets both its diameter and
 * its gradient color. The static stopAll flag makes every running instance stop on its next tick.
 */
package com.mathworks.widgets;

import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.ComponentUtils;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.ResolutionUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.UIManager;

import org.apache.commons.lang.Validate;

/**
 * BusyAffordance - A MWSwing implementation of the busy affordance.
 */
public class BusyAffordance implements ComponentBuilder
{
    public static final String BUSY_AFFORDANCE_TEST_NAME = "BusyAffordance";

    private static final int DELAY = 60;
    private static final int NUMBER_OF_POINTS = 8;

    private static final Color DARK_GRAY = new Color(69, 86, 106);
    private static final Color LIGHT_GRAY = new Color(181, 193, 205);
    
    /**
     * Index 0 is the darkest color and belongs to the lead dot. The colors fade towards light gray
     * as the index rises.
     */
    private static final Color[] COLOR_ARRAY = ColorUtils.createGradientRange(DARK_GRAY, LIGHT_GRAY, NUMBER_OF_POINTS);
    /**
     * Used on dark backgrounds or when white dots are forced. It runs from white at index 0 down
     * to dark gray.
     */
    private static final Color[] HIGH_CONTRAST_COLOR_ARRAY = ColorUtils.createGradientRange(Color.WHITE, DARK_GRAY, NUMBER_OF_POINTS);
    
    private final MJPanel fPanel;
    private final AffordanceSize fSize;
    private final boolean fClockwise;
    
    /**
     * Created lazily by the first addUpdateListener call, so it stays null while nobody is
     * listening.
     */
    private List<UpdateListener> fUpdateListeners;
    
    private String fBusyText;
    private boolean fPaintsWhenStopped;
    private boolean fSpinning = false;
    /**
     * Static, so one stopAll call reaches every instance, through the timer check in start.
     */
    private static boolean sStopAll;
    private boolean fWhiteOverride = false;

    /**
     * Rotation offset in the range 0 to 7, moved one step per tick by incrementCounter.
     */
    private int fIndex;
    private Timer fTimer;

    // This interface allows classes to listen for busy affordance events
    public interface UpdateListener
    {
        public void busyAffordanceUpdated(final BusyAffordance affordance);
    }

    /**
     * Enumeration of sizes. Each one knows how to paint itself.
     */
    public enum AffordanceSize
    {
      SIZE_16x16(ResolutionUtils.scaleSize(8)), 
      SIZE_16x16_SCALED(ResolutionUtils.scaleSize(8)), 
      SIZE_32x32_SCALED(ResolutionUtils.scaleSize(16)), 
      SIZE_32x32(ResolutionUtils.scaleSize(16));

        private final int fRadius;
        private final double fMinimumDotRadius;
        private final Point2D.Double[] fPoints;

        /**
         * The dots sit a fixed distance from the center, at 45-degree steps. For example, with a
         * radius of 8 the minimum dot radius is 8/16 = 0.5, and the distance is 8 - 8 * 0.5 / 2 =
         * 6.
         */
        private AffordanceSize(final int radius)
        {
            fRadius = radius;
            fPoints = new Point2D.Double[NUMBER_OF_POINTS];
            fMinimumDotRadius = ((double) fRadius) / 16;

            final double distanceOfPointsFromTip = ((double) fRadius) - (NUMBER_OF_POINTS * fMinimumDotRadius) / 2;

            final double angle = Math.PI / 4;
            for (int i = 0; i < fPoints.length; i++) {
                // Draw points in a circle
                fPoints[i] = new Point2D.Double(distanceOfPointsFromTip * Math.cos(i * angle), 
                                                distanceOfPointsFromTip * Math.sin(i * angle));
            }
        }

        public double getMinimumDotRadius()
        {
            return fMinimumDotRadius;
        }

        public double getDotX(final int i)
        {
            return fPoints[i].getX();
        }

        public double getDotY(final int i)
        {
            return fPoints[i].getY();
        }

        public Dimension getSquareSize()
        {
            // This is twice the radius plus the largest dot diameter. With a radius of 8 it is 16
            // + 4 = 20 pixels square.
            final int preferredSize = fRadius * 2 + ((int) getRadius(0));
            return new Dimension(preferredSize, preferredSize);
        }

        /**
         * Rank 0 gives the largest value and rank 7 the smallest. With a minimum of 0.5 this runs
         * from 8 * 0.5 = 4 down to 0.5. Callers use the value as the dot's diameter.
         */
        public double getRadius(final int i)
        {
            return (NUMBER_OF_POINTS - i) * getMinimumDotRadius();
        }
    }

    public BusyAffordance()
    {
        // The default size is the scaled 16x16 one, with no text and clockwise spin.
        this(AffordanceSize.SIZE_16x16_SCALED);
    }

    public BusyAffordance(final AffordanceSize size)
    {
        this(size, null);
    }
    
    public BusyAffordance(final AffordanceSize size, String busyText)
    {
        this(size, busyText, true);
    }

    public BusyAffordance(final AffordanceSize size, final String busyText, final boolean clockwise)
    {
        Validate.notNull(size);
        fClockwise = clockwise;
        fSize = size;
        fBusyText = busyText;
        fPanel = new MJPanel() {
            @Override
            public void paintComponent(final Graphics gr)
            {
                super.paintComponent(gr);
                paintAffordance((Graphics2D)gr);
            }

            @Override
            public Dimension getPreferredSize()
            {
                // When there is text, the width grows to fit it and its height is added below the
                // dots.
                final Dimension size = fSize.getSquareSize();
                if (fBusyText != null)
                {
                    final Rectangle2D boundingRectForText = getStringRectangle(this.getGraphics());
                    size.setSize(Math.max(size.width, (int)boundingRectForText.getWidth()), 
                                 size.height + (int)boundingRectForText.getHeight());
                }
                return size;
            }
        };
        fPanel.setOpaque(false);
        fPanel.setName(BUSY_AFFORDANCE_TEST_NAME);
        // Stores this object on the panel so that code holding only the component can get back to
        // the affordance.
        fPanel.putClientProperty("mwjavaguitest.instance", this);
    }

    public void setPaintsWhenStopped(boolean shouldPaintWhenStopped)
    {
        fPaintsWhenStopped = shouldPaintWhenStopped;
    }

    public void setBusyText(final String busyText)
    {
        fBusyText = busyText;
    }

    public void addUpdateListener(final UpdateListener listener)
    {
        if (fUpdateListeners == null) {
            fUpdateListeners = new ArrayList<UpdateListener>();
        }
        fUpdateListeners.add(listener);
    }

    public void removeUpdateListener(final UpdateListener listener)
    {
        if (fUpdateListeners != null) {
            fUpdateListeners.remove(listener);
        }
    }

    public void start()
    {
        // Runs on EDT
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The timer is created only when none exists, so calling start again while
                // spinning does not add a second timer.
                if (fTimer == null)
                {
                    fTimer = new Timer(DELAY, new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            // Once stopAll has been called, each timer stops itself instead of
                            // advancing.
                            if (sStopAll)
                            {
                                stop();
                            }
                            else
                            {
                                incrementCounter();
                                repaintPanel();
                                notifyUpdateListeners();
                            }
                        }
                    });

                    fTimer.start();
                }
            }
        });
    }

    private void incrementCounter()
    {
      int direction = fClockwise ? -1 : 1;
      // Adding NUMBER_OF_POINTS keeps the value non-negative before the modulo. For example,
      // clockwise from 0 gives (0 - 1 + 8) % 8 = 7.
      fIndex = (fIndex + direction + NUMBER_OF_POINTS) % NUMBER_OF_POINTS;
    }

    private void setSpinStarted(final boolean spinStarted)
    {
        fSpinning = spinStarted;
    }
    
    private void repaintPanel()
    {
        // Revalidates as well as repaints, since the preferred size depends on the busy text.
        fPanel.revalidate();
        fPanel.repaint();
    }

    private void notifyUpdateListeners()
    {
        if (fUpdateListeners != null) {
            for (final UpdateListener listener : fUpdateListeners) {
                listener.busyAffordanceUpdated(this);
            }
        }
    }

    @Override
    public JComponent getComponent()
    {
        return fPanel;
    }

    public void stop()
    {
        // Runs on EDT
        setSpinStarted(false);
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (fTimer != null) 
                {
                    fTimer.stop();
                    fTimer = null;
                }
                
                // Repaints so the stopped state appears: either nothing, or the peak-intensity
                // dots when setPaintsWhenStopped(true) was set.
                repaintPanel();
            }
        });
    }

    public static void stopAll()
    {
        sStopAll = true;
    }

    public void paintAffordance(final Graphics2D g)
    {
        final boolean isSpinning = isSpinning();
        final boolean isStopped = !isSpinning; 
        final boolean paintWhenStopped = fPaintsWhenStopped && isStopped;
        
        // Dots are drawn while spinning, or while stopped if fPaintsWhenStopped is set. Text is
        // drawn only together with the dots, never on its own.
        boolean paintDots = !isStopped || paintWhenStopped;
        boolean paintText = fBusyText != null;
        
        if (paintDots) {
            paintDots(g, paintWhenStopped);
            if (paintText) {
                paintBusyText(g);
            }
        }
    }

    public boolean isSpinning()
    {
        return (fTimer != null && fTimer.isRunning()) || fSpinning;
    }

    private void paintDots(final Graphics2D g, final boolean paintWhenStopped)
    {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        for (int i = 0; i < NUMBER_OF_POINTS; i++)
        {
            // When stopped, every dot gets rank 0, so all eight are drawn at the largest size in
            // the darkest color. Otherwise dot i gets rank (fIndex + i) % 8, and that rank moves
            // around the circle as fIndex changes.
            paintEachDot(g, i, paintWhenStopped ? 
                    /* paint with peak intensity */ 0 : 
                    /* paint normally */ (fIndex + i) % NUMBER_OF_POINTS);
        }
    }

    private Point2D.Double getPanelCenter()
    {
        final double centerX = findCenter(fPanel.getWidth());
        final double centerY = findCenter(fPanel.getHeight());
        return new Point2D.Double(centerX, centerY);
    }

    private static double findCenter(final int length)
    {
        // For example, a length of 20 gives 20 / 2 - 1 = 9, and a length of 21 gives (21 - 1) / 2
        // - 1 = 9.
        return (length % 2 == 0 ? (length / 2 - 1) : (length - 1) / 2 - 1);
    }

    private void paintEachDot(final Graphics2D g, final int i, int index)
    {
        if (fClockwise) {
            // Clockwise spin mirrors the rank, so rank r becomes (8 - r) % 8. For example, 1
            // becomes 7 and 0 stays 0.
            index = (NUMBER_OF_POINTS - index) % NUMBER_OF_POINTS;
        }
        final Color dotColor = getDotColor(index);
        final double dotDiameter = fSize.getRadius(index);
        g.setColor(dotColor);

        final Point2D.Double center = getPanelCenter();
        // The stored point is the dot's center relative to the circle's center. Half the diameter
        // is subtracted because Ellipse2D takes its top-left corner.
        final double dotX = fSize.getDotX(i) + center.x - (dotDiameter / 2);
        final double dotY = fSize.getDotY(i) + center.y - (dotDiameter / 2);
        g.fill(new Ellipse2D.Double(dotX, dotY, dotDiameter, dotDiameter));
    }
    
    private Color getDotColor(int index)
    {
        // The background checked is the component's actual background, so dots on a dark parent
        // switch to the high-contrast gradient even when useWhiteDots is false.
        return fWhiteOverride ? HIGH_CONTRAST_COLOR_ARRAY[index] : (ColorUtils.isDark(ComponentUtils.getActualBackgroundColor(getComponent())) ? HIGH_CONTRAST_COLOR_ARRAY[index] : COLOR_ARRAY[index]);
    }
    
    /**
     * Set whether we will use all high contrast (white) dots.
     * 
     * @param useWhiteDots false means the high contrast dots are still used if the background is dark
     */
    public void useWhiteDots(boolean useWhiteDots)
    {
        fWhiteOverride = useWhiteDots;
    }

    private void paintBusyText(final Graphics2D g)
    {
        // Set GUI optimized color and font properties
        Graphics tmpGraphics = g.create();
        final Rectangle2D boundingRectForText = getStringRectangle(tmpGraphics);
        
        tmpGraphics.setFont(UIManager.getFont("Label.font"));
        tmpGraphics.setColor(UIManager.getColor("TextField.inactiveForeground"));
        final Point2D.Double center = getPanelCenter();
        final Dimension size = fSize.getSquareSize();
    
        // The text is centered horizontally on the panel center. Its baseline sits one text height
        // below the bottom of the dot square.
        tmpGraphics.drawString(fBusyText, 
                               (int) (center.x - (boundingRectForText.getWidth() / 2)), 
                               (int) (center.y + (size.getHeight() / 2) + boundingRectForText.getHeight()));
        
        tmpGraphics.dispose();
    }

    private Rectangle2D getStringRectangle(Graphics tmpGraphics)
    {
        // Measures the text with the panel's own font metrics, whatever font is set on the
        // Graphics passed in.
        final Rectangle2D boundingRectForText = fPanel.getFontMetrics(fPanel.getFont()).getStringBounds(fBusyText, tmpGraphics);
        return boundingRectForText;
    }
}
