/*
 * Animates a change of this panel's contents by capturing how it looks before and after, then
 * showing a transition between the two images in place of its children. Callers call
 * markTransitionStart, change the children, optionally call markTransitionEnd, and then call
 * transition. While fFrozen is set, paint draws the running transitions instead of the child
 * components. Each Transition comes from the factory, repaints the panel as it runs, and reports
 * completion through transitionFinished. When the last running transition finishes, resetState
 * unfreezes the panel and lays it out again.
 */
package com.mathworks.toolbox.coder.widgets;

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
 * A panel that supports animated transitions between states.
 */
public class TransitionPanel extends MJPanel
{
    /**
     * Running contexts, in the order they were started. paint blends all of them when more than
     * one is active.
     */
    private final Collection<TransitionContext> fTransitions;
    private boolean fFrozen;
    /**
     * Set only while SnapshotTarget renders the panel, so that paint takes the normal path even
     * though the panel is frozen.
     */
    private boolean fPaintOverride;

    private TransitionFactory fTransitionFactory;
    private TransitionContext fCurrentTransition;

    public TransitionPanel( LayoutManager layout,
                            TransitionFactory transitionFactory )
    {
        super( layout );
        fTransitionFactory = transitionFactory;
        fTransitions = new Stack<>();
        setOpaque( false );
    }

    public TransitionPanel( LayoutManager layout )
    {
        // Without a factory, transition() only resets the panel, until setTransitionFactory
        // supplies one.
        this( layout, null );
    }

    public TransitionPanel( TransitionFactory transitionFactory )
    {
        this( new BorderLayout(), transitionFactory );
    }

    public void setTransitionFactory( TransitionFactory transitionFactory )
    {
        fTransitionFactory = transitionFactory;
    }

    protected TransitionTarget createTransitionTarget( boolean isStart )
    {
        // A zero width or height gives an empty target instead of a snapshot, because a
        // BufferedImage cannot be created with a zero dimension.
        return isSized() ? new SnapshotTarget() : new TransitionTarget.EmptyTransitionTarget();
    }

    public void markTransitionStart()
    {
        // NB: Only a single pending transition context is kept
        fCurrentTransition = new TransitionContext();
        // Freezing affects painting right away, but the start snapshot below still paints normally
        // through fPaintOverride.
        fFrozen = true;

        final TransitionTarget start = createTransitionTarget( true );
        fCurrentTransition.setStart( start );
    }

    public void markTransitionEnd()
    {
        if( fCurrentTransition == null ) return;

        revalidate();
        // validate lays out the new children synchronously, so the end snapshot shows the new
        // layout rather than the old one.
        validate();
        repaint();

        final TransitionTarget end = createTransitionTarget( false );
        fCurrentTransition.setEnd( end );
    }

    public void transition()
    {
        // Without a start snapshot or a transition factory, nothing is animated. The panel unfreezes,
        // and any transitions still running are cleared too.
        if( fCurrentTransition == null || fCurrentTransition.getStart() == null || fTransitionFactory == null )
        {
            resetState();
            return;
        }

        // If the caller skipped markTransitionEnd, the end image is captured now from the current
        // contents.
        if( fCurrentTransition.getEnd() == null )
        {
            markTransitionEnd();
        }

        // The context is added before it starts, so it is already in fTransitions when its
        // completion task removes it. Clearing fCurrentTransition makes a later markTransitionEnd
        // do nothing until a new start is marked.
        fTransitions.add( fCurrentTransition );
        fCurrentTransition.start();
        fCurrentTransition = null;
    }

    public boolean isSized()
    {
        return getWidth() > 0 && getHeight() > 0;
    }

    private void transitionFinished( TransitionContext context )
    {
        fTransitions.remove( context );
        if( fTransitions.isEmpty() ) resetState();
    }

    private void resetState()
    {
        fFrozen = false;
        fPaintOverride = false;
        fCurrentTransition = null;
        // Clearing also drops any contexts still in fTransitions, and the revalidate and repaint
        // bring back the live children.
        fTransitions.clear();
        revalidate();
        repaint();
    }

    public boolean isTransitioning()
    {
        return !fTransitions.isEmpty();
    }

    @Override
    public void paint( Graphics graphics )
    {
        if( !fFrozen || fPaintOverride )
        {
            super.paint( graphics );
            return;
        }

        final Graphics2D g = (Graphics2D)graphics.create();
        if( fTransitions.size() == 1 )
        {
            final Transition t = fTransitions.iterator().next().getTransition();
            t.paintTransition( g, getWidth(), getHeight() );
        }
        else if( !fTransitions.isEmpty() )
        {
            // Concurrent transitions: composite each into an image with equal weight
            final BufferedImage im = new BufferedImage( getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB );
            final Graphics2D imageGraphics = im.createGraphics();
            // Each transition is drawn at alpha 1 / n; for example, with three running, each pass
            // uses about 0.33.
            imageGraphics.setComposite( AlphaComposite.getInstance( AlphaComposite.SRC_OVER, 1.0f / (float) fTransitions.size() ) );
            for( TransitionContext transition : fTransitions )
            {
                final Graphics2D iterationGraphics = (Graphics2D)imageGraphics.create();
                transition.getTransition().paintTransition( iterationGraphics, im.getWidth(), im.getHeight() );
                iterationGraphics.dispose();
            }
            imageGraphics.dispose();

            g.drawImage( im, 0, 0, null );
        }
        g.dispose();
    }

    private class SnapshotTarget implements TransitionTarget
    {
        private final BufferedImage fState;

        SnapshotTarget()
        {
            // The image is sized to the panel at capture time, which is why createTransitionTarget
            // checks isSized first.
            fState = new BufferedImage( getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB );
            final Graphics2D g = fState.createGraphics();
            g.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );

            fPaintOverride = true;  // use the default paint implementation for the snapshot
            TransitionPanel.this.paint( g );
            fPaintOverride = false;

            g.dispose();
        }

        @Override
        public void paintTarget( Graphics2D g )
        {
            g.drawImage( fState, 0, 0, null );
        }

        @Override
        public void init()
        {
        }

        @Override
        public Dimension getTargetSize()
        {
            return new Dimension( fState.getWidth(), fState.getHeight() );
        }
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

        private void setStart( TransitionTarget start )
        {
            fStart = start;
        }

        private TransitionTarget getEnd()
        {
            return fEnd;
        }

        private void setEnd( TransitionTarget end )
        {
            fEnd = end;
        }

        private Transition getTransition()
        {
            return fTransition;
        }

        private void start()
        {
            // A context creates its Transition only once, and only when a factory is set.
            if( fTransition == null && fTransitionFactory != null )
            {
                // The runnable given to the factory repaints this panel, which lets the transition
                // drive each new frame.
                fTransition = fTransitionFactory.createTransition( getStart(), getEnd(), new Runnable()
                {
                    @Override
                    public void run()
                    {
                        repaint();
                    }
                } );

                // On completion, this context is removed and, if it was the last one running, the
                // panel is unfrozen.
                fTransition.addCompletionTask( new Runnable()
                {
                    @Override
                    public void run()
                    {
                        transitionFinished( TransitionContext.this );
                    }
                } );

                fTransition.start();
            }
        }
    }
}
