package com.mathworks.toolbox.coder.nwfa.util;

import com.mathworks.toolbox.coder.wfa.core.AnimationTrack;
import com.mathworks.toolbox.coder.wfa.core.Animator;
import com.mathworks.toolbox.coder.wfa.core.ReversibleAnimation;
import com.mathworks.util.ParameterRunnable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.awt.image.LookupOp;
import java.awt.image.ShortLookupTable;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * <p>Class to display a copy of a {@code Component} animating in some manner,
 * fading to a arbitrary location within the parent animator.</p>
 */
public abstract class AttentionFader
{
    //=============================================================
    // Fields
    //=============================================================

    private final AttentionFadeable fFadeable;
    private final Component fEffectParent;
    private Point fVector;

    // Buffers for generating the tween:
    private BufferedImage fNormal;
    private BufferedImage fGlowImage;
    private BufferedImage fSubImage;

    // Animation state:
    private Rectangle fCurrentRect;
    private Rectangle fStartRect;
    private BufferedImageOp fGlowColorizer;
    private BufferedImageOp fBlurOp;
    private ReversibleAnimation fActive;
    private double fCurrentScale;
    private double fOpacity;

    // Animation specs:
    private double fEndScaleFactor = 1;
    private double fEndOpacity = -1;
    private int fGlowRadius;
    private boolean fPlaying;

    //=============================================================
    // Public Methods
    //=============================================================

    /**
     * Interface implemented by components that support attention fading.
     */
    public interface AttentionFadeable
    {
        /**
         * @return  The component that is fading.
         */
        Component getFadeableComponent();

        boolean isPaintableToScale();

        void paintToScale(Graphics2D theGraphics, double theScaleFactor);

        void fadeStartNotify();

        void fadeProgressNotify(double theProgress);

        void fadeEndNotify();
    }

    public interface AttentionEffectTarget
    {
        Component getTargetComponent();

        void requestEffectRender(Painter<Component> thePainter);

        void setEffectUnderway(boolean theActiveFlag);
    }

    public static class ComponentFadeable
        implements AttentionFadeable
    {
        private final Component fComponent;


        public ComponentFadeable(Component theComponent)
        {
            fComponent = theComponent;
        }

        public Component getFadeableComponent()
        {
            return fComponent;
        }

        public boolean isPaintableToScale()
        {
            return false;
        }

        public void paintToScale(Graphics2D theGraphics,
                                 double theScaleFactor)
        {
            throw new UnsupportedOperationException();
        }

        public void fadeStartNotify()
        {
            fComponent.setVisible(false);
        }

        public void fadeProgressNotify(double theProgress)
        {

        }

        public void fadeEndNotify()
        {
            fComponent.setVisible(true);
        }
    }

    /**
     * Create a new point-to-point {@code AttentionFader}.
     *
     * @param theComponent      The component to be faded.
     * @param theAnimator       The component in which the effect is shown.
     * @param theVector         The offset from the faded component's parent to where the component should fade to.
     */
    public AttentionFader(Component theComponent,
                          Component theAnimator,
                          Point theVector)
    {
        this(new ComponentFadeable(theComponent), theAnimator, theVector);
    }

    public AttentionFader(AttentionFadeable theComponent,
                          Component theAnimator,
                          Point theVector)
    {
        fFadeable = theComponent;
        fEffectParent = theAnimator;
        fVector = theVector;
        fEndScaleFactor = 1.0;
        fEndOpacity = -1.0;
    }

    /**
     * Specify the opacity at which to end ({@code 1.0} by default).
     *
     * @param theEndingOpacity  The desired opacity.
     *
     * @return  The updated effect (allows chaining).
     */
    public AttentionFader withFade(double theEndingOpacity)
    {
        // Only values above 1.0 are clamped. -1.0 is the "no fade" marker checked when each
        // iteration starts, so passing exactly -1.0 turns the opacity tween off again.
        fEndOpacity = theEndingOpacity <= 1.0 ? theEndingOpacity : 1.0;
        return this;
    }

    /**
     * Specify the scale factor at which to end ({@code 1.0} by default).
     *
     * @param theEndingScaleFactor  The desired scale factor.
     *
     * @return   The updated effect (allows chaining).
     */
    public AttentionFader withScale(double theEndingScaleFactor)
    {
        // Negative factors are raised to 0, and a factor of 0 shrinks the copy to nothing by the
        // end of the track.
        fEndScaleFactor = Math.max(0, theEndingScaleFactor);
        return this;
    }

    /**
     * Set a glow around the fading component.
     *
     * @param theColor                  The color of the glow.
     * @param theOpacity                The initial opacity of the glow.
     * @param theGlowRadiusInPixels     The number of pixels to extend the glow.
     *
     * @return  The updated effect (allows chaining).
     */
    public AttentionFader withGlow(Color theColor,
                                   double theOpacity,
                                   int theGlowRadiusInPixels)
    {
        // The alpha table maps each value i to itself, so the source transparency passes through
        // while the color bands are read from the fixed tables. The band order red, green, blue,
        // alpha matches the raster order of an ARGB image.
        final short[] alphas = new short[256];
        final short[] reds = new short[256];
        final short[] greens = new short[256];
        final short[] blues = new short[256];
        final short r = (short)theColor.getRed();
        final short g = (short)theColor.getGreen();
        final short b = (short)theColor.getBlue();

        for (int i = 0; i < 256; i++)
        {
            alphas[i] = (short)i;
            reds[i] = r;
            greens[i] = g;
            blues[i] = b;
        }
        fGlowColorizer = new LookupOp(new ShortLookupTable(0, new short[][] { reds, greens, blues, alphas }),
                                      null);

        // The kernel reads fEndScaleFactor at this point, so withScale must be called before
        // withGlow for the blur to reflect the chosen scale.
        fBlurOp = new ConvolveOp(createBlurKernel());

        // The radius widens each buffer and end rectangle by twice its value, and painting is
        // offset by it.
        fGlowRadius = theGlowRadiusInPixels;
        return this;
    }

    /**
     * Animate the effect via the given {@code Animator}. Uses {@link AnimationTrack#HILL}
     * by default.
     *
     * @param theAnimator   The {@code Animator} to use.
     */
    public void play(Animator theAnimator)
    {
        play(theAnimator, AnimationTrack.HILL);
    }

    /**
     * Animate the effect via the given {@code Animator} and {@code AnimationTrack}.
     * Will loop 3 times by default.
     *
     * @param theAnimator   The {@code Animator} to use.
     * @param theTrack      The {@code AnimationTrack} to use.
     */
    public void play(Animator theAnimator, AnimationTrack theTrack)
    {
        play(theAnimator, theTrack, 3);
    }

    /**
     * Animate the effect via the given {@code Animator} and {@code AnimationTrack}.
     * The animation will be applied repeatedly incurring a 500ms delay in between
     * animations.
     *
     * @param theAnimator   The {@code Animator} to use.
     * @param theTrack      The {@code AnimationTrack} to use.
     * @param theRepeatCount    The number of times to play the animation.
     */
    public void play(Animator theAnimator,
                     AnimationTrack theTrack,
                     int theRepeatCount)
    {
        play(theAnimator, theTrack, theRepeatCount, 500, true);
    }

    public void play(Animator theAnimator,
                     AnimationTrack theTrack,
                     int theRepeatCount,
                     int thePauseInMilliseconds,
                     boolean theResizeFlag)
    {
        // A second play while an effect runs is ignored, including during the pause between
        // repeats, because fPlaying only clears after the final iteration ends.
        if (!fPlaying)
        {
            // fActive holds the animation that stop hands back to the animator.
            theAnimator.animate(theTrack,
                                fActive = new ScaleFadeAnimation(theAnimator,
                                                                 theTrack,
                                                                 theRepeatCount,
                                                                 thePauseInMilliseconds),
                                theResizeFlag);
            fPlaying = true;
        }
    }

    /**
     * Stop a currently playing effect.
     * 
     * @param theAnimator       The {@code Animator} previously used to play this effect.
     */
    public void stop(Animator theAnimator)
    {
        if (fPlaying && fActive != null)
        {
            theAnimator.stop(fActive);
            fActive = null;
        }
    }

    /**
     * @return  The faded component.
     */
    public final Component getComponent()
    {
        return fFadeable.getFadeableComponent();
    }

    /**
     * Ensure buffers are setup based on given dimension.
     *
     * @param theNormalDim  The full size dimension of the faded component.
     */
    private void createBuffers(Dimension theNormalDim)
    {
        // Sized for the larger of the full and final scale plus a glow margin on every side. For
        // example, 100x40 at scale 1.5 with radius 4 gives 158x68.
        final Dimension endNormalDim = new Dimension((int)(theNormalDim.getWidth() * Math.max(1.0, fEndScaleFactor)) + fGlowRadius * 2,
                                                     (int)(theNormalDim.getHeight() * Math.max(1.0, fEndScaleFactor)) + fGlowRadius * 2);
        fNormal = Tweens.createARGBImage((int)endNormalDim.getWidth(),
                                         (int)endNormalDim.getHeight());
        if (fGlowColorizer != null)
        {
        }
    }

    /**
     * Do paint stepping for current progress value.
     *
     * @param theProgress   Current progress of the effect [0...1].
     */
    private void stepImages(double theProgress)
    {
        final Graphics2D normalG2d = fNormal.createGraphics();
        // The same buffer is painted on every step of an iteration, so the previous frame must be
        // cleared first.
        Tweens.clearImage(fNormal, normalG2d);
        // Shifting by the glow radius leaves room for the glow on the top and left.
        normalG2d.translate(fGlowRadius, fGlowRadius);
        
        // Fadeables that can paint themselves at a scale get the factor directly. Otherwise the
        // component is painted through a scaled transform.
        if (fFadeable.isPaintableToScale())
        {
            fFadeable.paintToScale(normalG2d, fCurrentScale);
        }
        else
        {
            normalG2d.scale(fCurrentScale, fCurrentScale);
            getComponent().paint(normalG2d);
        }
        normalG2d.dispose();

        final BufferedImage image = fGlowImage != null ? fGlowImage : fNormal;
        // Clamped to at least 1 because getSubimage rejects a zero width or height, which a scale
        // near 0 would produce.
        final int w = Math.max(1, (int)(getComponent().getWidth() * fCurrentScale));
        final int h = Math.max(1, (int)(getComponent().getHeight() * fCurrentScale));
        // The sub image shares its pixels with the buffer, so the image returned by getImage
        // changes on the next step.
        fSubImage = image.getSubimage(0, 0, w, h);
    }

    /**
     * Calculate the ending location for the effect.
     *
     * @param theStartRect  The starting rect.
     * @param theEndRect    The ending rect.
     */
    private void calcEndRect(Rectangle theStartRect,
                             Rectangle theEndRect)
    {
        // The start rectangle is the component's bounds converted into the effect parent's
        // coordinates.
        final Rectangle parentR = fEffectParent.getBounds();
        final Rectangle componentR = getComponent().getBounds();
        final Rectangle startRect = SwingUtilities.convertRectangle(getComponent().getParent(),
                                                                    componentR,
                                                                    fEffectParent);

        // The end size is the start size times the end scale, plus the glow margin on each side.
        final int w = (int)(startRect.width * fEndScaleFactor) + fGlowRadius * 2;
        final int h = (int)(startRect.height * fEndScaleFactor) + fGlowRadius * 2;

        // Centers the end rectangle on the start center moved by fVector. For example, center x
        // 200, vector x 50 and width 120 give x 190.
        final int x = (int)(startRect.getCenterX() + fVector.x - w / 2);
        final int y = (int)(startRect.getCenterY() + fVector.y - h / 2);

        theStartRect.setRect(startRect);
        // Only the right and bottom edges are kept inside the parent. With a parent 400 wide,
        // width 120 and x 350, x becomes 280; a negative x is left as is.
        theEndRect.setRect(new Rectangle((int)Math.min(parentR.getWidth() - w, x),
                                         (int)Math.min(parentR.getHeight() - h, y),
                                         w,
                                         h));
    }

    /**
     * Returns null when the end scale is below 0.1.
     */
    private Kernel createBlurKernel()
    {
        if (fEndScaleFactor < 0.1)
        {
            return null;
        }
        final float endWeight = (float)fEndScaleFactor;
        // 3x3 blur weights (1-2-1 pattern over 16), scaled by the ending scale factor.
        final float[] kernelData = {
            0.0625f, 0.125f, 0.0625f,
            0.125f,  0.25f,  0.125f,
            0.0625f, 0.125f, 0.0625f,
        };
        // The weights sum to 1 before scaling, so the total weight equals the end scale; at 0.5
        // the blurred result carries half the intensity.
        for (int i = 0; i < kernelData.length; i++)
        {
            kernelData[i] *= endWeight;
        }
        return new Kernel(3,
                          3,
                          kernelData);
    }

    //=============================================================
    // Accessors
    //=============================================================

    public Point getVector()
    {
        return fVector;
    }

    public void setVector(Point theVector)
    {
        fVector = theVector;
    }

    public BufferedImage getImage()
    {
        return fSubImage;
    }

    public Rectangle getCurrentRect()
    {
        // Returns a copy, so callers cannot alter the rectangle the tween delivered.
        return new Rectangle(fCurrentRect);
    }

    public double getOpacity()
    {
        return fOpacity;
    }

    //=============================================================
    // Subclass Hooks
    //=============================================================

    protected void startNotify()
    {

    }

    protected void finishNotify()
    {

    }

    /**
     * Animations returned here run alongside the rectangle and opacity tweens on every iteration;
     * null adds none.
     */
    protected Collection<ReversibleAnimation> createCoincidentalEffects()
    {
        return null;
    }

    /**
     * <p>Paint the current state of the effect.</p>
     *
     * @param theImage          The src image to paint.
     * @param theDestBounds     The destination bounding box to paint to.
     * @param theOpacity        The opacity of the image.
     */
    protected abstract void paintFadedImage(Image theImage,
                                            Rectangle theDestBounds,
                                            double theOpacity);

    //=============================================================
    // Implementation
    //=============================================================

    private class ScaleFadeAnimation extends MultiplexedAnimation
    {
        private final Animator fAnimator;
        private final AnimationTrack fAnimationTrack;
        private final int fIterationsRemaining;
        private final int fDelay;
        private final boolean fFirst;


        /**
         * One pass of the effect. When a pass ends with a true flag and is not the last, it
         * schedules a new instance with one fewer iteration.
         */
        ScaleFadeAnimation(Animator theAnimator,
                           AnimationTrack theTrack,
                           int theIterations,
                           int thePauseInMilliseconds)
        {
            this(theAnimator, theTrack, theIterations, thePauseInMilliseconds, true);
        }

        ScaleFadeAnimation(Animator theAnimator,
                           AnimationTrack theTrack,
                           int theIterations,
                           int theDelay,
                           boolean theFirstFlag)
        {
            fFirst = theFirstFlag;
            fAnimator = theAnimator;
            fDelay = theDelay;
            fAnimationTrack = theTrack;
            fIterationsRemaining = theIterations;
        }

        @Override
        protected List<ReversibleAnimation> multiplexedAnimationStarting(boolean theForwardFlag)
        {
            // Geometry and buffers are recomputed for every iteration, so layout changes between
            // repeats are picked up.
            fStartRect = new Rectangle();
            final Rectangle endRect = new Rectangle();
            calcEndRect(fStartRect, endRect);

            createBuffers(fStartRect.getSize());

            // For a ComponentFadeable this hides the real component while its painted copy
            // animates.
            fFadeable.fadeStartNotify();

            // The subclass start hook runs only for the first iteration, not for repeats.
            if (fFirst)
            {
                startNotify();
            }

            final List<ReversibleAnimation> tweens = new LinkedList<ReversibleAnimation>();
            fCurrentRect = new Rectangle(fStartRect);

            if (!fStartRect.equals(endRect))
            {
                tweens.add(Tweens.createRectTween(fStartRect,
                                                  endRect,
                                                  new ParameterRunnable<Rectangle>()
                                                  {
                                                      public void run(Rectangle theRect)
                                                      {
                                                          fCurrentRect = theRect;
                                                      }
                                                  }));
            }

            // -1.0 marks "no fade", which leaves the opacity at 1.0 throughout.
            if (fEndOpacity != -1.0)
            {
                tweens.add(Tweens.createFadeTween(1.0,
                                                  fEndOpacity,
                                                  new ParameterRunnable<Double>()
                                                  {
                                                      public void run(Double theOpacity)
                                                      {
                                                          fOpacity = theOpacity;
                                                      }
                                                  }));
            }

            final Collection<ReversibleAnimation> effects = createCoincidentalEffects();
            if (effects != null)
            {
                tweens.addAll(effects);
            }

            // The child tweens are started by MultiplexedAnimation only after this list is
            // returned, so the fade tween takes over from this 1.0.
            fOpacity = 1.0;
            return tweens;
        }
        
        @Override
        protected void multiplexedAnimationStepping(double theProgress)
        {
            // The child tweens have already stepped when this runs, so fCurrentRect and fOpacity
            // match this progress. The scale moves from 1.0 to the end scale.
            fCurrentScale = Tweens.applyInterpolation(theProgress, 1.0, fEndScaleFactor);
            fFadeable.fadeProgressNotify(theProgress);
            stepImages(theProgress);
            paintFadedImage(getImage(), getCurrentRect(), getOpacity());
        }

        @Override
        protected void multiplexedAnimationEnding(boolean theReverseFlag)
        {
            // Buffers are dropped after each iteration and rebuilt when the next one starts.
            fGlowImage = null;
            fNormal = null;
            fSubImage = null;
            fCurrentRect = null;
            // Painting with a null image, empty bounds and zero opacity removes the copy before
            // the real component is shown again.
            paintFadedImage(null, new Rectangle(), 0);

            fFadeable.fadeEndNotify();

            // Another iteration is scheduled only when the flag passed to animationEnding is true
            // and this is not the last iteration. Otherwise the effect finishes.
            if (!isEnd() && theReverseFlag)
            {
                // The one-shot Timer supplies the pause between iterations. The next instance
                // passes false so startNotify is not repeated.
                final Timer timer = new Timer(fDelay,
                                              new ActionListener()
                                              {
                                                  public void actionPerformed(ActionEvent theActionEvent)
                                                  {
                                                      SwingUtilities.invokeLater(new Runnable()
                                                      {
                                                          public void run()
                                                          {
                                                              if (fActive != ScaleFadeAnimation.this)
                                                              {
                                                                  fPlaying = false;
                                                                  finishNotify();
                                                                  return;
                                                              }
                                                              final ScaleFadeAnimation faderAnimation = new ScaleFadeAnimation(fAnimator,
                                                                                                                               fAnimationTrack,
                                                                                                                               fIterationsRemaining - 1,
                                                                                                                               fDelay,
                                                                                                                               false);
                                                              fActive = faderAnimation;
                                                              fAnimator.animate(fAnimationTrack, faderAnimation);
                                                          }
                                                      });
                                                  }
                                              });
                timer.setRepeats(false);
                timer.start();
            }
            else
            {
                // Cleared only after the last iteration, so play stays blocked across the pauses.
                fPlaying = false;
                fActive = null;
                finishNotify();
            }
        }

        private boolean isEnd()
        {
            // Iterations count down from the play repeat count to 1.
            return fIterationsRemaining == 1;
        }
    }
}
