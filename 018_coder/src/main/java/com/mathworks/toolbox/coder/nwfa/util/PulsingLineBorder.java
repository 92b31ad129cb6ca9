/*
 * A border draws a line whose colour is animated from a start colour to an end colour for as long
 * as it is painted on at least one component. The first paint on each component registers that
 * component in a weakly held set, listens to its property changes and tries to start the pulse. A
 * MultiplexedAnimation tweens the inner LineBorder's colour and repaints every registered
 * component on each step. When a run ends, the colour is reset and, if components remain, a new
 * run is queued on the event thread. A component leaves the set when its border property changes
 * to something else, and the animation is stopped once the set is empty.
 */
package com.mathworks.toolbox.coder.nwfa.util;

import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.wfa.core.AnimationTrack;
import com.mathworks.toolbox.coder.wfa.core.AnimationUtils;
import com.mathworks.toolbox.coder.wfa.core.Animator;
import com.mathworks.toolbox.coder.wfa.core.ReversibleAnimation;
import com.mathworks.util.ParameterRunnable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

/**
 * Line border whose color pulses between a start and an end color via the
 * given {@code Animator}.
 */
public class PulsingLineBorder implements Border
{
    //=============================================================
    // Constants
    //=============================================================

    /** Used when calculating the blink track. */
    private static final int BLINK_CHUNK = 500;

    //=============================================================
    // Fields
    //=============================================================

    private final Animator fAnimator;
    /**
     * Does the actual drawing and inset computation. Its colour is overwritten by the tween, and
     * it also acts as the property listener attached to each component.
     */
    private final DynamicLineBorder fDelegate;
    private final Color fStartColor;
    private final Color fEndColor;
    /**
     * Backed by a WeakHashMap, so a component that is discarded without changing its border can
     * still be garbage collected; iteration only sees keys that are still live.
     */
    private final Set<Component> fComponents;
    /**
     * Non-null only while a run is underway. It blocks a second concurrent run and is cleared in
     * the ending hook.
     */
    private ReversibleAnimation fAnimation;
    private int fPeriod;

    //=============================================================
    // Public Methods
    //=============================================================

    /**
     * Setup with default {@code 1 second} period and specified start/end colors.
     * 
     * @param theAnimator       Animator to use.
     * @param theStartColor     Color to use as start fill color.
     * @param theEndColor       Color to use as end fill color.
     * @param theThickness      Base thickness of the inner border.
     */
    public PulsingLineBorder(Animator theAnimator,
                             Color theStartColor,
                             Color theEndColor,
                             int theThickness)
    {
        this(theAnimator, theStartColor, theEndColor, 1000, theThickness);
    }

    /**
     * Setup with specified period and fill colors.
     *
     * @param theAnimator       Animator to use.
     * @param theStartColor     Color to use as start fill color.
     * @param theEndColor       Color to use as end fill color.
     * @param thePeriod         Desired period (will be bounded between 10ms and 4,294,967ms)
     * @param theThickness      Base thickness of the inner border.
     */
    public PulsingLineBorder(Animator theAnimator,
                             Color theStartColor,
                             Color theEndColor,
                             int thePeriod,
                             int theThickness)
    {
        fAnimator = theAnimator;
        fStartColor = theStartColor;
        fEndColor = theEndColor;
        fComponents = Collections.newSetFromMap(new WeakHashMap<Component, Boolean>());
        fDelegate = new DynamicLineBorder(theStartColor, theThickness);
        // Routing the constructor argument through withPeriod gives it the same clamping as later
        // calls.
        withPeriod(thePeriod);
    }

    public int getPeriod()
    {
        return fPeriod;
    }

    /**
     * Change the period for the pulsation.
     *
     * @param thePeriodInMilliseconds   Period to use (will be bounded to between 10ms
     *                                  and 4,294,967ms).
     *
     * @return  The updated border (allows chaining).
     */
    public PulsingLineBorder withPeriod(int thePeriodInMilliseconds)
    {
        // Clamped to the range 10 to 4,294,967. For example, 5 becomes 10, 1000 stays 1000, and
        // 10,000,000 becomes 4,294,967.
        fPeriod = Math.max(10, Math.min(4294967, thePeriodInMilliseconds));
        return this;
    }

    /**
     * Start the pulsation.
     */
    private void start()
    {
        // A fresh blink track is built from the current period and BLINK_CHUNK on every start, so
        // a period changed with withPeriod takes effect on the next run.
        pulseBorder(AnimationUtils.createBlinkTrack(getPeriod(), BLINK_CHUNK));
    }

    private void pulseBorder(AnimationTrack theTrack)
    {
        // Only one run exists at a time. Paints on further components, or a queued restart while a
        // run is live, return here.
        if (fAnimation != null)
        {
            return;
        }

        // The assignment is evaluated before animate is called, so fAnimation is already set if
        // the animator calls back straight away.
        fAnimator.animate(theTrack,
                          fAnimation = new MultiplexedAnimation()
                          {
                              protected List<ReversibleAnimation> multiplexedAnimationStarting(boolean theForwardFlag)
                              {
                                  // The single child tween writes each interpolated colour
                                  // straight into the delegate; showing it is left to the stepping
                                  // hook's repaints.
                                  return Arrays.<ReversibleAnimation>asList(Tweens.createColorTween(fStartColor,
                                                                        fEndColor,
                                                                        new ParameterRunnable<Color>()
                                                                        {
                                                                            public void run(Color theColor)
                                                                            {
                                                                                fDelegate.setColor(theColor);
                                                                            }
                                                                        }));
                              }

                              protected void multiplexedAnimationStepping(double theProgress)
                              {
                                  for (final Component component : fComponents)
                                  {
                                      component.repaint();
                                  }
                              }

                              protected void multiplexedAnimationEnding(boolean theForwardFlag)
                              {
                                  // Restores the start colour so a finished border isn't left
                                  // mid-pulse. Clearing fAnimation lets the next start pass the
                                  // guard in pulseBorder.
                                  fDelegate.setColor(fStartColor);
                                  fAnimation = null;
                                  for (final Component component : fComponents)
                                  {
                                      component.repaint();
                                  }

                                  // The restart is queued with invokeLater rather than started
                                  // inside this callback. With no registered components left, the
                                  // pulse stays stopped.
                                  if (!fComponents.isEmpty())
                                  {
                                      SwingUtilities.invokeLater(new Runnable()
                                      {
                                          public void run()
                                          {
                                              start();
                                          }
                                      });
                                  }
                              }
                          });
    }

    //=============================================================
    // Implementation of Border
    //=============================================================

    public void paintBorder(Component theComponent,
                            Graphics theGraphics,
                            int theX,
                            int theY,
                            int theWidth,
                            int theHeight)
    {
        // add returns true only the first time a component is painted with this border. So the
        // listener is attached once per component, and start is attempted; the guard ignores it if
        // a run is live.
        if (fComponents.add(theComponent))
        {
            theComponent.addPropertyChangeListener(fDelegate);
            start();
        }

        // The delegate paints with whatever colour the tween last set.
        fDelegate.paintBorder(theComponent, theGraphics, theX, theY, theWidth, theHeight);
    }

    public Insets getBorderInsets(Component theComponent)
    {
        // Insets follow the delegate's thickness, so they stay constant while the colour pulses.
        return fDelegate.getBorderInsets(theComponent);
    }

    public boolean isBorderOpaque()
    {
        // Reported as not opaque, so Swing does not count on this border to fill every pixel of
        // its area.
        return false;
    }

    /**
     * Line border supporting dynamic color and thickness.
     */
    private class DynamicLineBorder extends LineBorder implements PropertyChangeListener
    {
        DynamicLineBorder(Color theStartColor, int theThickness)
        {
            super(theStartColor);
            setThickness(theThickness);
        }

        void setColor(Color theColor)
        {
            // lineColor and thickness are protected fields of LineBorder, which offers no setters,
            // so they are written directly.
            this.lineColor = theColor;
        }

        void setThickness(int theThickness)
        {
            thickness = theThickness;
        }

        public void propertyChange(PropertyChangeEvent theEvent)
        {
            // Reacts only when the component's border property changes to a value that is not this
            // border.
            if (theEvent.getPropertyName().equals("border") && Utilities.areValuesDifferent(theEvent.getNewValue(), PulsingLineBorder.this))
            {
                // Unregistering the component and its listener stops it from being repainted. The
                // running animation is stopped once the last component leaves, and if the ending
                // hook then runs, it finds the set empty and does not restart.
                fComponents.remove(theEvent.getSource());
                ((Component) theEvent.getSource()).removePropertyChangeListener(this);
                if (fAnimation != null && fComponents.isEmpty())
                {
                    fAnimator.stop(fAnimation);
                }
            }
        }
    }
}
