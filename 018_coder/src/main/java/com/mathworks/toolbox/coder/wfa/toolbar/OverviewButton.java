package com.mathworks.toolbox.coder.wfa.toolbar;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.wfa.WorkflowAdvisor;
import com.mathworks.toolbox.coder.wfa.core.Step;
import com.mathworks.toolbox.coder.wfa.core.StepModel;
import org.jetbrains.annotations.NotNull;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;

/**
 * The Project button in the toolbar.
 *
 * Deprecated, do not use.
 */
@Deprecated
public final class OverviewButton extends MJPanel {

    /* -- Private data -------------------------------------------------- */

    /** The parent advisor. */
    private final WorkflowAdvisor fAdvisor;

    /** The button text. */
    private String fText;

    /** The width of the text. */
    private int fTextWidth;

    /** Is the options group currently showing? */
    private boolean fShowing;

    /** Is the button enabled? */
    private boolean fEnabled;

    /** A timer to watch the mouse. */
    private Timer fHoverWatcher;

    /* -- Private constants --------------------------------------------- */

    private static final Font FONT = CoderApp.getFont().deriveFont(Font.PLAIN, 22f);
    /**
     * One step occupies STEP_BAR_WIDTH + 2 pixels, which is 10. Layout, painting and the hover
     * bounds all use this advance.
     */
    private static final int STEP_BAR_WIDTH = 8;

    /* -- Constructor --------------------------------------------------- */

    /**
     * Creates a new {@code OverviewButton}.
     *
     * @param advisor  the parent advisor
     */
    public OverviewButton(final WorkflowAdvisor advisor) {
        fAdvisor = advisor;
        setName("wfa.button.overview");
        // The button is registered explicitly because no tooltip text is ever set, and setting
        // that text is what normally registers a component.
        ToolTipManager.sharedInstance().registerComponent(this);

        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(final MouseEvent e) {
                // Moves in the bottom 4 pixels are ignored. This matches the 4-pixel margin below
                // the step shapes drawn by getPiece.
                if (fEnabled && e.getY() < getHeight() - 4) {
                    setSelected(true);
                }
            }
        });

        advisor.getApp().getModel().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent e) {
                if (e.getPropertyName() == "generic-artifact") {
                    // TODO- figure out what needs to be updated here...
                }
            }
        });
    }

    /**
     * Sets whether the button is enabled, which is determined by whether the
     * button should navigate to the overview (in which case it's enabled)
     * or if there's nowhere to navigate to (in which case it's disabled)
     *
     * @param enabled  {@code true} if the button should permit
     *                 navigation to the overview
     */
    public void setNavigationEnabled(final boolean enabled) {
        fEnabled = enabled;
        setCursor(Cursor.getPredefinedCursor(enabled ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
    }

    /**
     * Sets whether the button is selected.
     *
     * @param selected  {@code true} for selected
     */
    public void setSelected(final boolean selected) {
        // It opens only when not already showing and the selected step is not the overview.
        // Because of short-circuiting, showOverview() is called only after those checks pass.
        if (selected && !fShowing && fAdvisor.getSelectedStep() != StepModel.OVERVIEW && !fAdvisor.showOverview()) {
            fShowing = true;
            startHoverWatcher();

        } else if (!selected && fShowing) {
            // Closing stops and drops the timer so that a later open creates a fresh one.
            fShowing = false;
            if (fHoverWatcher != null) {
                fHoverWatcher.stop();
                fHoverWatcher = null;
            }
        }
    }

    /**
     * Starts a timer that checks whether the cursor is over the left side of the button.
     */
    private void startHoverWatcher() {
        // This guard ensures repeated opens never start a second timer.
        if (fHoverWatcher == null) {
            // The pointer is polled every 50 ms. When no pointer or location is available, the
            // tick does nothing.
            fHoverWatcher = new Timer(50, new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    final PointerInfo pointerInfo = MouseInfo.getPointerInfo();
                    if (pointerInfo != null) {
                        final Point point = pointerInfo.getLocation();
                        if (point != null) {
                            final Component toolbar = fAdvisor.getToolbar();
                            SwingUtilities.convertPointFromScreen(point, toolbar);
                            // The hover region is the button width plus one step bar, measured in
                            // toolbar coordinates. Inside it, the tick returns early.
                            if (toolbar.contains(point) && point.getX() < getWidth() + STEP_BAR_WIDTH) {
                                return;
                            }
                            setSelected(false);
                        }
                    }
                }
            });
            fHoverWatcher.setRepeats(true);
            fHoverWatcher.start();
        }
    }

    /**
     * Sets the button text.  Changing the text changes the size
     * of the button, so callers are responsible for ensuring the
     * button is added to the correct parent container.
     *
     * @param text  the new text
     */
    public void setText(final String text) {
        fText = text;

        // A throwaway 1x1 image provides a font render context, so the text can be measured before
        // the button is shown.
        final Graphics2D g2 = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        g2.setFont(FONT);
        // Truncating to int can drop up to one pixel of the measured width.
        fTextWidth = (int) FONT.getStringBounds(fText, g2.getFontRenderContext()).getWidth();
        g2.dispose();

        // Revalidation is needed because getPreferredSize depends on fTextWidth.
        revalidate();
        repaint();
    }

    /** {@inheritDoc} */
    @Override
    public void paintComponent(@NotNull final Graphics g) {
        // Painting works on a copy so the hints and colours set here do not leak into the caller's
        // Graphics.
        final Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(new Color(0, 0, 0, 0));
        g2.fillRect(0, 0, getWidth(), getHeight());
        g2.setColor(Color.WHITE);

        paintContent(g2);
        g2.dispose();
    }

    /**
     * Paint the content of the button.
     */
    private void paintContent(@NotNull final Graphics2D g2) {
        final List<Step> steps = fAdvisor.getModel().getSteps();
        final Step current = fAdvisor.getSelectedStep();

        // This is the x of the rightmost step. With 3 steps, (8 + 2) * 3 - 1 - 2 = 27, and the
        // loop then visits x = 27, 17, 7 from right to left.
        int x = (STEP_BAR_WIDTH + 2) * steps.size() - 1 - 2;
        for (int i = steps.size() - 1; i >= 0; --i) {
            final Step step = steps.get(i);

            // the full extent hexagon for the step
            final GeneralPath outline = getPiece(x, i == 0, 0);

            if (current == step) {
                // if this corresponds to the current step, fill its hexagon
                // minus any areas that would be hidden underneath.

                // start with the inset extent
                final Area inFill = new Area(getPiece(x, i == 0, 1));

                // if this isn't the first step, subtract any part of our fill
                // area that would intersect with the drawing for the lower step.
                if (i > 0) {
                    inFill.subtract(new Area(getPiece(x - STEP_BAR_WIDTH, false, 0)));
                }
                g2.fill(inFill);
            }

            // now do the inner hexagon for the step.  this region is
            // everything that's not covered by a lower step.  thus, we subtract
            // any intersection with the area to the "left".
            final Area mid = new Area(outline);
            mid.subtract(new Area(getPiece(x - STEP_BAR_WIDTH, i - 1 == 0, 1)));

            // current step is filled white, other steps are filled pale blue
            if (current == step) {
                g2.setColor(Color.WHITE);
            } else {
                g2.setColor(new Color(158, 184, 209));
            }
            g2.fill(mid);

            // roll on to next step
            x -= (STEP_BAR_WIDTH + 2);
        }

        // The text starts 12 pixels past the step bars. With the 16 added in getPreferredSize,
        // this leaves 4 pixels after the text.
        final int textX = (STEP_BAR_WIDTH + 2) * steps.size() + 12;

        g2.setColor(Color.WHITE);
        g2.setFont(FONT);
        final FontMetrics fontMetrics = g2.getFontMetrics();
        // This baseline centres the text. For example, with height 24, ascent 20 and descent 6, y
        // = 12 - 13 + 20 = 19. The int divisions truncate.
        g2.drawString(fText, textX, (float) (getHeight() / 2 -
                                             (fontMetrics.getAscent() + fontMetrics.getDescent()) / 2 + fontMetrics.getAscent()));
    }

    /**
     * Retrieves the shape for a step position.
     *
     * @param rightX  the rightmost x position
     * @param last  {@code true} if this is the (top-most) active position.
     * @param inset  an extra indent to apply
     * @return the path
     */
    private GeneralPath getPiece(final int rightX, final boolean last, final int inset) {
        // Five points make up the shape. The top edge is at y 4, the tip is at rightX + 8 at
        // mid-height, and the bottom edge is at height - 4. Inset moves only the lower-right
        // corner right by inset pixels. The path is left open, and Area and fill treat it as
        // closed.
        final GeneralPath outline = new GeneralPath();

        final int toprt = last ? rightX : rightX - 4;
        outline.append(new Line2D.Double(toprt,
                                         4.0,
                                         rightX + 4,
                                         4.0), true);
        outline.append(new Line2D.Double(rightX + 4,
                                         4.0,
                                         rightX + 8,
                                         getHeight() / 2),
                       true);
        outline.append(new Line2D.Double(rightX + 8,
                                         getHeight() / 2,
                                         rightX + 4 + inset,
                                         getHeight() - 4),
                       true);
        outline.append(new Line2D.Double(rightX + 4 + inset,
                                         getHeight() - 4,
                                         toprt,
                                         getHeight() - 4),
                       true);
        outline.append(new Line2D.Double(toprt,
                                         getHeight() - 4,
                                         toprt,
                                         4.0),
                       true);
        return outline;
    }

    /** {@inheritDoc} */
    @Override
    public Dimension getPreferredSize() {
        // The width is 16 plus the text plus 10 per step. For example, 5 steps and 100-pixel text
        // give 166. The height is fixed at 24.
        return new Dimension(16 + fTextWidth + (STEP_BAR_WIDTH + 2) * fAdvisor.getModel().getSteps().size(), 24);
    }
}
