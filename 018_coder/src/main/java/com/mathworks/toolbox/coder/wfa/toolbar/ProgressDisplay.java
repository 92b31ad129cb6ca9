/*
 * Shows workflow progress as a transparent panel holding a row of small circles, one per step,
 * with the current step's circle filled. A tooltip gives the current step's one-based position out
 * of the total. A step model listener repaints and refreshes the tooltip when a step is selected
 * or its completion changes. When the step list changes, updateSteps refreshes the cached count
 * that drives the preferred width, then revalidates, repaints and updates the tooltip.
 */
package com.mathworks.toolbox.coder.wfa.toolbar;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.wfa.WorkflowAdvisor;
import com.mathworks.toolbox.coder.wfa.core.Step;
import com.mathworks.toolbox.coder.wfa.core.StepModel;
import com.mathworks.toolbox.coder.wfa.core.StepModelAdapter;
import org.jetbrains.annotations.NotNull;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;
import java.text.MessageFormat;

import javax.swing.JComponent;

/**
 * A toolbar display for showing the current progress in
 * steps through the workflow.
 *
 * Deprecated, do not use.
 */
@Deprecated
public final class ProgressDisplay {

    /* -- Private data -------------------------------------------------- */

    private final MJPanel fComponent;
    private final WorkflowAdvisor fAdvisor;
    private final StepModel fModel;
    /**
     * Cached step count used by getPreferredSize and the tooltip. Only updateSteps refreshes it,
     * whereas painting walks the live step list.
     */
    private int fStepCount;

    /* -- Constants ----------------------------------------------------- */

    private static final int SPACING = 3;
    /**
     * Circle size and gap in pixels; each step moves the x position right by DIAMETER + SPACING =
     * 9.
     */
    private static final int DIAMETER = 6;

    /* -- Constructor --------------------------------------------------- */

    /**
     * Creates a new {@code ProgressDisplay}.
     * @param advisor  the advisor that controls this display
     */
    public ProgressDisplay(@NotNull final WorkflowAdvisor advisor) {
        fModel = advisor.getModel();
        fAdvisor = advisor;

        fComponent = new MJPanel() {
            @Override
            public Dimension getPreferredSize() {
                // The width is 6 pixels per step plus 23, and the height is the diameter plus 4;
                // for example, 5 steps give 5*6 + 15 + 8 = 53 by 10.
                return new Dimension(fStepCount * DIAMETER + 15 + 8, DIAMETER + 4);
            }

            @Override
            public void paintComponent(@NotNull final Graphics g) {
                super.paintComponent(g);

                final Graphics2D g2 = (Graphics2D) g.create();
                g2.setColor(new Color(0, 0, 0, 0));
                g2.fillRect(0, 0, getWidth(), getHeight());

                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setColor(Color.WHITE);

                int x = 1;
                for (final Step step : fModel.getSteps()) {
                    // Equal width, height and arc sizes turn the rounded rectangle into a 6-pixel
                    // circle at y = 2, centred in the 10-pixel preferred height.
                    final RoundRectangle2D.Double s =
                            new RoundRectangle2D.Double(x, 2, DIAMETER, DIAMETER, DIAMETER, DIAMETER);
                    // Steps are compared by identity: only the step object that is the model's
                    // current step is filled, and every circle gets an outline.
                    if (fModel.getCurrentStep() == step) {
                        g2.fill(s);
                    }

                    g2.draw(s);
                    x += DIAMETER + SPACING;
                }
                g2.dispose();
            }
        };
        // Non-opaque so that whatever lies behind the panel shows through around the circles.
        fComponent.setOpaque(false);

        // Selection and completion changes leave the step count alone and only repaint and
        // retitle; a change to the step list goes through updateSteps so the preferred size is
        // recomputed as well.
        fModel.addStepModelListener(new StepModelAdapter() {
            @Override
            public void stepSelected(@NotNull final Step step, final boolean sync) {
                fComponent.repaint();
                updateTooltip();
            }

            @Override
            public void stepCompletionChanged(@NotNull final Step step,
                                              final boolean sync) {
                fComponent.repaint();
                updateTooltip();
            }

            @Override
            public void stepsChanged() {
                updateSteps();
            }
        });

        // This initial call makes the count, size and tooltip valid before any model event
        // arrives.
        updateSteps();
    }

    /* -- Private methods ----------------------------------------------- */

    /**
     * Updates the number of steps that are currently shown in the
     * progress display.
     */
    private void updateSteps() {
        fStepCount = fAdvisor.getModel().getSteps().size();

        // revalidate lets the layout pick up the preferred width that the new count implies.
        fComponent.revalidate();
        fComponent.repaint();
        updateTooltip();
    }

    /**
     * Updates the tooltip to reflect the current state of the workflow.
     */
    private void updateTooltip() {
        // index counts up to and including the current step, so it is one-based: the third step
        // yields 3.
        int index = 0;
        boolean found = false;
        for (final Step step : fModel.getSteps()) {
            ++index;
            if (step == fModel.getCurrentStep()) {
                found = true;
                break;
            }
        }

        if (found) {
            // The resource pattern receives the one-based index and the cached total as arguments
            // {0} and {1}.
            fComponent.setToolTipText(
                    MessageFormat.format(CoderResources.getString("wfa.progress.tooltip"),
                                         index,
                                         fStepCount));
        } else {
            // If no step matches the current one, as with an empty list or a current step missing
            // from the list, the tooltip is removed.
            fComponent.setToolTipText(null);
        }
    }

    /* -- Public methods ------------------------------------------------ */

    /**
     * Returns the component that shows the progress.
     */
    @NotNull
    public JComponent getComponent() {
        return fComponent;
    }
}
