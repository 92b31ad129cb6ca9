/*
 * Combines a list of child animations into one ReversibleAnimation driven by a subclass. On each
 * start the subclass hook supplies the children, which are then started. Every step and end call
 * goes to all children first and then to the matching subclass hook. Because the children are
 * rebuilt on each start, one instance can be played again.
 */
package com.mathworks.toolbox.coder.nwfa.util;

import com.mathworks.toolbox.coder.wfa.core.ReversibleAnimation;

import java.util.LinkedList;
import java.util.List;

public abstract class MultiplexedAnimation implements ReversibleAnimation
{
    private final List<ReversibleAnimation> fAnimations;
    private boolean fForwardPlayback;
    boolean ended;


    public MultiplexedAnimation()
    {
        fAnimations = new LinkedList<ReversibleAnimation>();
        fForwardPlayback = true;
    }

    public final void animationStarting(boolean theForwardFlag)
    {
        fForwardPlayback = theForwardFlag;
        // The previous run's children are dropped first, so a restarted instance never steps stale
        // tweens. A null list from the hook leaves it with no children.
        fAnimations.clear();
        final List<ReversibleAnimation> tweens = multiplexedAnimationStarting(theForwardFlag);
        if (tweens != null)
        {
            fAnimations.addAll(tweens);
            for (final ReversibleAnimation animation : fAnimations)
            {
                animation.animationStarting(theForwardFlag);
            }
        }

        ended = false;
    }

    public final void step(double theProgress)
    {
        for (final ReversibleAnimation animation : fAnimations)
        {
            animation.step(theProgress);
        }
        // Children are stepped before the hook, so the subclass reads values the tweens have just
        // written for this progress.
        multiplexedAnimationStepping(theProgress);
    }

    public final void animationEnding(boolean theReverseFlag)
    {
        for (final ReversibleAnimation animation : fAnimations)
        {
            animation.animationEnding(theReverseFlag);
        }
        multiplexedAnimationEnding(theReverseFlag);
        ended = true;
    }

    public final boolean isForwardPlayback()
    {
        return fForwardPlayback;
    }

    protected abstract List<ReversibleAnimation> multiplexedAnimationStarting(boolean theForwardFlag);

    protected abstract void multiplexedAnimationStepping(double theProgress);

    protected abstract void multiplexedAnimationEnding(boolean theForwardFlag);
}
