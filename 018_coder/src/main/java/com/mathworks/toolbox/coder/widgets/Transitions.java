/*
 * Builds transitions between two rendered targets. Each target is painted once into an ARGB
 * snapshot, and every frame is composed from those snapshots rather than from the live components.
 * The animated factories pair an easing track with a drawing strategy. On start() an
 * AnimatorTransition runs its start tasks and snapshots both targets. Then, for each animator
 * step, it renders a fresh frame buffer through the strategy, runs the update listener and, once
 * the ratio reaches 1, runs the completion tasks. paintTransition only copies the latest buffer,
 * so the update listener is the per-frame signal that a new buffer exists; the frozen factory
 * skips animation and completes inside start().
 */
package com.mathworks.toolbox.coder.widgets;

import com.mathworks.toolbox.coder.wfa.core.Animation;
import com.mathworks.toolbox.coder.wfa.core.AnimationTrack;
import com.mathworks.toolbox.coder.wfa.core.Animator;
import com.mathworks.util.Converter;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.util.Collection;
import java.util.LinkedList;

public final class Transitions {
    private Transitions() {}

    /**
     * Snapshots a target into a new ARGB image at the target's reported size. A zero width or
     * height is replaced by 1x1 because BufferedImage rejects non-positive dimensions. For
     * example, an EmptyTransitionTarget reports 0x0 and yields a blank, transparent 1x1 image.
     */
    private static BufferedImage paintIntoImage(final TransitionTarget target) {
        Dimension size = target.getTargetSize();

        if (size.width == 0 || size.height == 0) {
            size = new Dimension(1, 1);
        }

        final BufferedImage image = new BufferedImage(size.width,
                                                      size.height,
                                                      BufferedImage.TYPE_INT_ARGB);
        final Graphics2D graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        target.paintTarget(graphics);
        graphics.dispose();
        return image;
    }

    /**
     * Allocates a frame big enough for both snapshots by taking the larger value in each
     * dimension, so 100x40 and 80x60 give 100x60. The image type is kept when both share it;
     * otherwise ARGB is used so that transparency survives.
     */
    private static BufferedImage createFittedImage(final BufferedImage a, final BufferedImage b) {
        final int width = Math.max(a.getWidth(), b.getWidth());
        final int height = Math.max(a.getHeight(), b.getHeight());

        return new BufferedImage(width,
                                 height,
                                 a.getType() == b.getType() ? a.getType() : BufferedImage.TYPE_INT_ARGB);
    }

    /**
     * Builds a radius-by-radius kernel of Gaussian weights exp(-(x²+y²)/(2σ²)). Indices start at
     * 0, so the heaviest weight sits at element 0 and the weights fall off along both axes. The
     * second pass divides by the total so the weights sum to 1. Because sigma is only used
     * squared, its sign does not matter. With radius 4 there are 16 entries, and (x=1, y=2) lands
     * at index 6.
     */
    public static Kernel createGaussianKernel(final int radius, final double sigma) {
        final float[] data = new float[radius * radius];

        float sum = 0.0f;
        for (int x = 0; x < radius; ++x) {
            for (int y = 0; y < radius; ++y) {
                data[x * radius + y] = (float)Math.exp(-1.0 * (Math.pow(x, 2) + Math.pow(y, 2)) / 2.0 / Math.pow(sigma, 2));
                sum += data[x * radius + y];
            }
        }

        for (int x = 0; x < radius; ++x) {
            for (int y = 0; y < radius; ++y) {
                data[x * radius + y] /= sum;
            }
        }

        return new Kernel(radius, radius, data);
    }

    /**
     * Returns a factory whose transitions never animate. The begin target is initialised and
     * snapshotted when the transition is created, not when it starts, so later changes to that
     * target are not reflected.
     */
    public static TransitionFactory createFrozenStateTransitionFactory() {
        return new TransitionFactory() {
            @Override
            public Transition createTransition(final TransitionTarget beginTarget,
                                               final TransitionTarget endTarget,
                                               final Runnable updateListener) {

                beginTarget.init();
                final BufferedImage start = paintIntoImage(beginTarget);

                return new AbstractTransition() {
                    @Override
                    public void paintTransition(final Graphics2D g,
                                                final int width,
                                                final int height) {
                        // Every frame is the begin snapshot drawn unscaled at the origin, whatever
                        // width and height are requested.
                        g.drawImage(start, 0, 0, null);
                    }

                    @Override
                    public void start() {
                        // Start tasks and then completion tasks run back to back on the calling
                        // thread, so the transition is already complete when start() returns.
                        runStartTasks();
                        runCompletionTasks();
                    }
                };
            }
        };
    }

    public static TransitionFactory createFadeTransitionFactory(final AnimationTrack easingFunction) {
        return new AnimatorTransitionFactory(easingFunction, new FadeTransitionImplStrategy());
    }

    /**
     * Blur variant: each frame is the same cross-fade as the fade factory, then convolved with a
     * 4x4 Gaussian kernel whose sigma depends on the ratio.
     */
    public static TransitionFactory createBlurTransitionFactory(final AnimationTrack easingFunction) {
        return new AnimatorTransitionFactory(easingFunction, new BlurTransitionImplStrategy());
    }

    /**
     * Draws one frame into graphics from the start and end snapshots at the given progress ratio;
     * imageSize is the size of the frame being drawn.
     */
    private static interface TransitionImplStrategy {
        public void performTransition(Graphics2D graphics,
                                      BufferedImage start,
                                      BufferedImage end,
                                      Dimension imageSize,
                                      double ratio);
    }

    private static class FadeTransitionImplStrategy implements TransitionImplStrategy {

        @Override
        public void performTransition(final Graphics2D graphics,
                                      final BufferedImage start,
                                      final BufferedImage end,
                                      final Dimension imageSize,
                                      final double ratio) {
            // The start snapshot gets opacity 1 - ratio and the end snapshot is drawn over it with
            // opacity ratio, so ratio 0.25 gives 0.75 and 0.25. AlphaComposite.getInstance rejects
            // alpha outside 0..1, so ratio must stay in that range. The last composite stays set
            // on graphics after this returns.
            graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)(1.0 - ratio)));
            graphics.drawImage(start, 0, 0, null);
            graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)ratio));
            graphics.drawImage(end, 0, 0, null);
        }
    }

    /**
     * Cross-fades into a scratch image through the fade strategy, then blurs the whole frame.
     */
    private static class BlurTransitionImplStrategy implements TransitionImplStrategy{

        private final TransitionImplStrategy fBaseStrategy;
        private final Converter<Double,Double> fSigmaFunction;

        BlurTransitionImplStrategy(final Converter<Double,Double> sigmaFunction)
        {
            fSigmaFunction = sigmaFunction;
            fBaseStrategy = new FadeTransitionImplStrategy();
        }

        BlurTransitionImplStrategy()
        {
            this(new Converter<Double, Double>() {
                @Override
                public Double convert(final Double frameRatio) {
                    // Tracing 0.5 - |0.5 - ratio| * 6: ratio 0.5 gives 0.5, ratio 0.25 gives -1.0,
                    // and ratio 0 or 1 gives -2.5. Since the kernel squares sigma, these act as
                    // 0.5, 1.0 and 2.5.
                    return 0.5 - Math.abs(0.5 - frameRatio) * 6.0;
                }
            });
        }

        @Override
        public void performTransition(final Graphics2D graphics,
                                      final BufferedImage start,
                                      final BufferedImage end,
                                      final Dimension imageSize,
                                      final double ratio) {
            //Render the base transition into the image, we will then blur this
            final BufferedImage fade = new BufferedImage(imageSize.width,
                                                         imageSize.height,
                                                         BufferedImage.TYPE_INT_ARGB);
            // The fade is rendered into its own image so that the convolution below has a complete
            // source frame to read from.
            final Graphics2D fadeGraphics = fade.createGraphics();
            fadeGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            fBaseStrategy.performTransition(fadeGraphics, start, end, imageSize, ratio);
            fadeGraphics.dispose();

            //Blur the base transition
            final BufferedImage blurred = new BufferedImage(imageSize.width,
                                                            imageSize.height,
                                                            BufferedImage.TYPE_INT_ARGB);
            // A new kernel is built for every frame because sigma is derived from the current
            // ratio.
            final Kernel kernel = createGaussianKernel(4, fSigmaFunction.convert(ratio));
            final BufferedImageOp blur = new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, null);
            // ConvolveOp cannot filter an image into itself, hence the separate blurred image.
            // EDGE_NO_OP copies the border pixels that the 4x4 kernel cannot fully cover
            // unchanged.
            blur.filter(fade, blurred);

            //Draw the blurred image
            graphics.drawImage(blurred, 0, 0, null);
        }
    }

    /**
     * Holds one easing track and one strategy and hands them to every transition it creates; each
     * transition still gets its own Animator and frame buffer.
     */
    private static class AnimatorTransitionFactory implements TransitionFactory {

        private final AnimationTrack fEasingFunction;
        private final TransitionImplStrategy fStrategy;

        AnimatorTransitionFactory(final AnimationTrack easingFunction,
                                  final TransitionImplStrategy strategy) {
            fStrategy = strategy;
            fEasingFunction = easingFunction;
        }

        @Override
        public Transition createTransition(final TransitionTarget beginTarget,
                                           final TransitionTarget endTarget,
                                           final Runnable updateListener) {
            return new AnimatorTransition(fEasingFunction, fStrategy, beginTarget, endTarget, updateListener);
        }
    }

    /**
     * Keeps the start and completion task lists for a transition. Tasks run in the order they were
     * added, each list under its own lock. The lists are never cleared, so calling a run method
     * again repeats every task in it.
     */
    private static abstract class AbstractTransition implements Transition {

        private final Collection<Runnable> fCompletionTasks = new LinkedList<Runnable>();
        private final Collection<Runnable> fStartTasks = new LinkedList<Runnable>();

        AbstractTransition() {
            super();
        }

        @Override
        public final void addCompletionTask(final Runnable task) {
            synchronized (fCompletionTasks) {
                fCompletionTasks.add(task);
            }
        }

        @Override
        public final void addInitialTask(final Runnable task) {
            synchronized (fStartTasks) {
                fStartTasks.add(task);
            }
        }

        /**
         * The lock is held while tasks run, so a task must not register another start task from
         * the same thread. Doing so changes the LinkedList during iteration, and its iterator
         * throws ConcurrentModificationException.
         */
        protected final void runStartTasks() {
            synchronized (fStartTasks) {
                for (final Runnable task : fStartTasks) {
                    task.run();
                }
            }
        }

        /**
         * The same rule applies here: a completion task must not add completion tasks while this
         * loop is running.
         */
        protected final void runCompletionTasks() {
            synchronized (fCompletionTasks) {
                for (final Runnable task : fCompletionTasks) {
                    task.run();
                }
            }
        }
    }

    /**
     * Animated transition. Frames are composed from two fixed snapshots taken in start(), and the
     * newest frame is kept for paintTransition to copy.
     */
    private static class AnimatorTransition extends AbstractTransition {

        private final AnimationTrack fEasingFunction;
        private final Animator fAnimator;
        private final TransitionImplStrategy fStrategy;
        private final TransitionTarget fStartTarget;
        private final TransitionTarget fEndTarget;
        private final Runnable fUpdateListener;
        /**
         * Latest composed frame. It is null until the first animator step and is replaced by a new
         * image on every step.
         */
        private BufferedImage fBuffer;

        private AnimatorTransition(final AnimationTrack easingFunction,
                                   final TransitionImplStrategy strategy,
                                   final TransitionTarget beginTarget,
                                   final TransitionTarget that,
                                   final Runnable updateListener) {

            fEasingFunction = easingFunction;
            fUpdateListener = updateListener;
            fStrategy = strategy;
            fStartTarget = beginTarget;
            fEndTarget = that;
            fAnimator = new Animator();
        }

        @Override
        public void paintTransition(final Graphics2D g, final int width, final int height) {
            // clearRect fills the area with the Graphics background colour first. Until the first
            // step only that colour shows, and a frame smaller than the area leaves it visible
            // around the frame.
            g.clearRect(0, 0, width, height);
            if (fBuffer != null) {
                g.drawImage(fBuffer, 0, 0, null);
            }
        }

        @Override
        public void start() {
            runStartTasks();
            //Initialize because we can't have any renders in between initTransition and completeTransition
            fStartTarget.init();
            // The end target is initialised only after the begin target. With a
            // StateChangeTransitionTarget as begin and its getEndTransitionTarget() as end, the
            // begin image is captured before the state change runs and the end image after it,
            // because both render the same component.
            fEndTarget.init();
            // Both snapshots are taken once here; every frame is built from them, so later changes
            // to the target components do not appear in the transition.
            final BufferedImage beginBuffer = paintIntoImage(fStartTarget);
            final BufferedImage endBuffer = paintIntoImage(fEndTarget);

            //Dispatch the animator
            fAnimator.animate(fEasingFunction, new Animation() {
                @Override
                public void step(final double ratio) {
                    //Calculate the correct buffer size to render
                    fBuffer = createFittedImage(beginBuffer, endBuffer);

                    //Actual render
                    final Graphics2D graphics = fBuffer.createGraphics();
                    graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    // Each step allocates a new fitted buffer and redraws the whole frame from the
                    // snapshots, so nothing from earlier frames carries over. The ratio comes from
                    // the animator driven by fEasingFunction.
                    fStrategy.performTransition(graphics, beginBuffer, endBuffer,
                                                new Dimension(fBuffer.getWidth(), fBuffer.getHeight()),
                                                ratio);
                    graphics.dispose();

                    // The listener runs only after the buffer is fully drawn and its graphics
                    // disposed, so any repaint it triggers sees the new frame.
                    fUpdateListener.run();

                    // Completion tasks run on a step whose ratio reaches 1, after that final frame
                    // has been signalled; steps with a ratio below 1 never trigger them.
                    if (ratio >= 1.0) {
                        runCompletionTasks();
                    }
                }
            });
        }
    }
}
