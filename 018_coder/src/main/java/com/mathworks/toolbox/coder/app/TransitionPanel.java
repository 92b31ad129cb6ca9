package com.mathworks.toolbox.coder.app;

import com.mathworks.mwswing.MJPanel;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Stack;

/**
 * Panel that supports animated transitions between state changes.
 */
public class TransitionPanel extends MJPanel
{
    private final TransitionFactory fTransitionFactory;
    /**
     * Several transitions can run at once. paint blends them together.
     */
    private final Collection<TransitionContext> fTransitions;

    /**
     * While frozen, paint shows the running transitions instead of the children. fPaintOverride
     * lets a snapshot paint the children during a freeze.
     */
    private boolean fFrozen;
    private boolean fPaintOverride;
    private TransitionContext fCurrentTransition;

    public TransitionPanel(LayoutManager layoutManager, TransitionFactory transitionFactory)
    {
        super(layoutManager);
        fTransitionFactory = transitionFactory;
        fTransitions = new Stack<TransitionContext>();

        setOpaque(false);
    }

    public TransitionPanel(TransitionFactory transitionFactory)
    {
        this(new BorderLayout(), transitionFactory);
    }

    /**
     * Mark a transition start to rendered on the next transition.
     *
     * Marking a transition start point will register this as the beginning transition
     * state and freeze rendering to show the transition as it takes place. This point will
     * be used as the initial state in the next call to {@link #transition()}.
     */
    public void markTransitionStart()
    {
        // A second call before transition() discards the earlier unstarted context.
        fCurrentTransition = new TransitionContext();
        fFrozen = true;
        // A BufferedImage cannot have zero width or height, so a panel without a size gets an
        // empty target.
        fCurrentTransition.setStart(isSized() ? new SnapshotTarget() : new TransitionTarget.EmptyTransitionTarget());
    }

    /**
     * Mark a transition end point to rendered on the next transition.
     *
     * Marking a transition end point will register this as the end transition state.
     * This call should be made after state changes to mark the end of a transition.
     */
    public void markTransitionEnd()
    {
        // Transition wasn't started.
        if (fCurrentTransition == null)
            return;

        revalidate();
        validate();
        repaint();

        // State changes must already be applied, since this snapshot becomes the end state.
        fCurrentTransition.setEnd(isSized() ? new SnapshotTarget() : new TransitionTarget.EmptyTransitionTarget());
    }

    public void transition()
    {
        // If the state has changed but the transition markers
        // weren't set properly, reset to abort the transition.
        if (fCurrentTransition == null || fCurrentTransition.getStart() == null) {
            // Aborting also clears transitions that are already running and unfreezes the panel.
            resetState();
            return;
        }
        if (fCurrentTransition.getEnd() == null) {
            markTransitionEnd();
        }

        // Add the transition to the list and start it.
        fTransitions.add(fCurrentTransition);
        fCurrentTransition.start();
        // Clearing this lets a new markTransitionStart begin while this transition is still
        // running.
        fCurrentTransition = null;
    }

    private boolean isSized()
    {
        return getWidth() > 0 && getHeight() > 0;
    }

    private void transitionFinished(TransitionContext transition)
    {
        fTransitions.remove(transition);
        // Rendering unfreezes only when the last running transition finishes.
        if (fTransitions.isEmpty()) {
            resetState();
        }
    }

    private void resetState()
    {
        fFrozen = false;
        fPaintOverride = false;
        fCurrentTransition = null;
        fTransitions.clear();

        revalidate();
        repaint();
    }

    public boolean isTransitioning()
    {
        return !fTransitions.isEmpty();
    }

    @Override
    public void paint(Graphics g)
    {
        // Between markTransitionStart and transition() there are no transitions, so a frozen panel
        // paints nothing.
        if (!fFrozen || fPaintOverride) {
            super.paint(g);
            return;
        }

        // A copy is painted on, so the transitions' graphics settings do not leak into the
        // caller's Graphics.
        final Graphics2D g2d = (Graphics2D)g.create();
        if (fTransitions.size() == 1) {
            final TransitionContext transition = fTransitions.iterator().next();
            transition.getTransition().paintTransition(g2d, getWidth(), getHeight());
        } else if (!fTransitions.isEmpty()) {
            // With several transitions, each is drawn offscreen at 1/n opacity. For example, three
            // transitions are each drawn at about 0.33.
            final BufferedImage image = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);

            final Graphics2D image2d = image.createGraphics();
            final AlphaComposite alphaComposite =
                AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f / (float)fTransitions.size());
            image2d.setComposite(alphaComposite);
            for (final TransitionContext transition : fTransitions) {
                final Graphics2D transitionG2D = (Graphics2D)image2d.create();
                transition.getTransition().paintTransition(transitionG2D, image.getWidth(), image.getHeight());
                transitionG2D.dispose();
            }
            image2d.dispose();

            g2d.drawImage(image, 0, 0, null);
        }
        g2d.dispose();
    }

    private class TransitionContext
    {
        private TransitionTarget fStart;
        private TransitionTarget fEnd;
        private Transition fTransition;

        private TransitionTarget getStart()
        {
            return fStart;
        }

        private void setStart(TransitionTarget fStart)
        {
            this.fStart = fStart;
        }

        private TransitionTarget getEnd()
        {
            return fEnd;
        }

        private void setEnd(TransitionTarget fEnd)
        {
            this.fEnd = fEnd;
        }

        private Transition getTransition()
        {
            return fTransition;
        }

        /**
         * Start is idempotent. The refresh task repaints the panel, and completion removes this
         * context from the running set.
         */
        private void start()
        {
            // Already started.
            if (fTransition != null) return;

            fTransition = fTransitionFactory.createTransition(getStart(), getEnd(), new Runnable()
            {
                public void run()
                {
                    repaint();
                }
            });
            fTransition.addCompletionTask(new Runnable()
            {
                public void run()
                {
                    transitionFinished(TransitionContext.this);
                }
            });
            fTransition.start();
        }
    }

    private class SnapshotTarget implements TransitionTarget
    {
        private final BufferedImage fState;

        SnapshotTarget()
        {
            // Callers check isSized first because the image needs a positive size.
            fState = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
            final Graphics2D g2d = fState.createGraphics();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // The override makes paint fall through to the children instead of drawing the
            // transitions being recorded.
            fPaintOverride = true;
            TransitionPanel.this.paint(g2d);
            fPaintOverride = false;
            g2d.dispose();
        }

        public void paintTarget(Graphics2D g)
        {
            g.drawImage(fState, 0, 0, null);
        }

        public void init()
        {
            // No-op.
        }

        public Dimension getTargetSize()
        {
            return new Dimension(fState.getWidth(), fState.getHeight());
        }
    }
}
