package com.mathworks.toolbox.coder.wfa.core;

import com.mathworks.toolbox.coder.app.GlassPaneManager;
import com.mathworks.toolbox.coder.app.GlassPaneWidget;
import com.mathworks.toolbox.coder.nwfa.util.Tweens;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.ReturnRunnable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static helpers for glass-pane move outlines, animation track factories, interpolation and
 * speed-oriented rendering hints. Not instantiable.
 */
public final class AnimationUtils {
    private static final Color DEFAULT_MOVE_COLOR = new Color(80, 80, 80);

    private AnimationUtils() {}

    /**
     * Animates a transitional 'shadow' that moves from the start bounds to the end bounds.
     *
     */
    public static void animateMoveInGlassPane(Animator animator,
                                              final GlassPaneManager glassPane,
                                              final Window window,
                                              final Rectangle start,
                                              final Component startParent,
                                              final Rectangle end,
                                              final Component endParent,
                                              AnimationTrack track,
                                              final Color moveColor,
                                              final Runnable continuation) {
        // Both locations are converted into window coordinates so the outline can travel between
        // components with different parents. Only the locations are converted; the sizes come
        // straight from start and end.
        final Point ns = SwingUtilities.convertPoint(startParent, start.getLocation(), window);
        final Point nd = SwingUtilities.convertPoint(endParent, end.getLocation(), window);
        // The widget is built at ratio 0, so it already has a shape before its first paint.
        final MoveOutlineGlassPaneWidget widget = new MoveOutlineGlassPaneWidget(ns, nd, start, end, moveColor);
        glassPane.add(widget);
        animator.animate(track, new Animation() {
            @Override
            public void step(double ratio) {
                // The shape is updated before the end check, so the last frame painted matches the
                // end bounds.
                widget.setRatioReference(ratio);

                // End of the animation.
                if (ratio >= 1.0) {
                    // This branch runs on every frame whose ratio is at least 1.0, not only the
                    // last one. The widget is removed before the continuation runs.
                    glassPane.remove(widget);
                    if (continuation != null) {
                        continuation.run();
                    }
                }

                // This runs after removal too, so the area of the last frame is repainted and the
                // outline is cleared.
                glassPane.repaint(widget);
            }
        });
    }

    /**
     * Animates a transitional 'shadow' from the start bounds to the end bounds using the default move color.
     *
     */
    public static void animateMoveInGlassPane(Animator animator,
                                              GlassPaneManager glassPane,
                                              Window window,
                                              Rectangle start,
                                              Component startParent,
                                              Rectangle end,
                                              Component endParent,
                                              AnimationTrack track,
                                              Runnable continuation) {
        // Same as the full overload, with the default dark grey outline color.
        animateMoveInGlassPane(animator, glassPane, window, start, startParent, end, endParent, track,
                DEFAULT_MOVE_COLOR, continuation);
    }

    /**
     * @see com.mathworks.toolbox.coder.wfa.core.AnimationUtils#animateMoveInGlassPane(Animator, GlassPaneManager, Window, Rectangle, Component, Rectangle, Component, AnimationTrack, Color, Runnable)
     */
    public static void animateMoveInGlassPane(Animator animator,
                                              GlassPaneManager glassPane,
                                              Window window,
                                              Rectangle start,
                                              Component startParent,
                                              Rectangle end,
                                              Component endParent,
                                              AnimationTrack track) {
        // No continuation and the default color.
        animateMoveInGlassPane(animator, glassPane, window, start, startParent, end, endParent, track, null);
    }

    /**
     * @see AnimationUtils#animateMoveInGlassPane(Animator, GlassPaneManager, Window, Rectangle, Component, Rectangle, Component, AnimationTrack, Color, Runnable)
     */
    public static void animateMoveInGlassPane(Animator animator,
                                              GlassPaneManager glassPane,
                                              Window window,
                                              Rectangle start,
                                              Component startParent,
                                              Rectangle end,
                                              Component endParent) {
        // Uses the HILL track by default.
        animateMoveInGlassPane(animator, glassPane, window, start, startParent,
                end, endParent, AnimationTrack.HILL);
    }

    /**
     * A translucent rounded rectangle whose location moves from the converted source point to the
     * converted destination point. Its size blends from the start rectangle to the end rectangle.
     * It fades as it goes.
     */
    private static class MoveOutlineGlassPaneWidget extends GlassPaneWidget.AbstractGlassPaneWidget {
        // Opacity of the start and end frame respectively.
        private static final double STARTING_OPACITY = 0.27;
        private static final double ENDING_OPACITY = 0.05;

        private final Point fSourceLocation;
        private final Point fDestinationLocation;
        private final Rectangle fStart;
        private final Rectangle fEnd;
        private final Color fColor;

        private Shape fShape;
        private double fRatioReference;

        MoveOutlineGlassPaneWidget(Point source,
                                   Point destination,
                                   Rectangle start,
                                   Rectangle end,
                                   Color color) {
            fDestinationLocation = destination;
            fSourceLocation = source;
            fStart = start;
            fEnd = end;
            fColor = color;
            setRatioReference(0);
        }

        void setRatioReference(final double ratio) {
            fRatioReference = ratio;

            // Each value is a linear blend by the ratio. From (0,0) 100x40 to (200,100) 50x40, a
            // ratio of 0.5 gives (100,50) 75x40. The ratio is not clamped, so values above 1
            // extrapolate past the end.
            final double x = fSourceLocation.getX() + (fDestinationLocation.getX() - fSourceLocation.getX()) * fRatioReference;
            final double y = fSourceLocation.getY() + (fDestinationLocation.getY() - fSourceLocation.getY()) * fRatioReference;
            final double width = fStart.getWidth() + (fEnd.getWidth() - fStart.getWidth()) * fRatioReference;
            final double height = fStart.getHeight() + (fEnd.getHeight() - fStart.getHeight()) * fRatioReference;
            // The corner arc stays 10 px whatever the size.
            final double arc = 10;
            fShape = new RoundRectangle2D.Double(x, y, width, height, arc, arc);
        }

        @Override
        public void paint(Component component, Graphics2D graphics2D) {
            // Works on a copy so the hints and color don't leak into the caller's graphics. The
            // copy is disposed below.
            final Graphics2D local = configureForSpeed((Graphics2D) graphics2D.create());
            // Alpha goes linearly from 0.27 to 0.05 of 255 and is truncated: 68 at ratio 0, 12 at
            // ratio 1.
            local.setColor(new Color(fColor.getRed(), fColor.getGreen(), fColor.getBlue(),
                    (int) (interpolateQuantity(fRatioReference, STARTING_OPACITY, ENDING_OPACITY) * 255)));
            local.setStroke(new BasicStroke(1.5f));
            local.fill(fShape);
            local.dispose();
        }

        @Nullable
        @Override
        public Rectangle getBounds() {
            // Bounds follow the current shape, so repainting the widget covers exactly the current
            // frame.
            return fShape.getBounds();
        }

        @Override
        public boolean contains(int x, int y) {
            return false;
        }

        @Override
        public void mouseClicked(MouseEvent mouseEvent) {

        }
    }

    /**
     * Helper class to queue up async image drawing requests.
     * <p>
     * A background thread runs the most recently requested task, stores the resulting image buffer
     * and passes it to the callback.
     * <p>Clients request an image update using {@link #requestUpdate(ReturnRunnable)}.
     *
     */
    public static final class ImageUpdater {
        /**
         * Every read or write of the task, buffer and flag, and all wait/notify calls, go through
         * this lock.
         */
        private final Object fInternalLock = new Object();
        private final ParameterRunnable<BufferedImage> fCallback;

        private volatile ReturnRunnable<BufferedImage> fTask;
        private volatile BufferedImage fImageBuffer;
        private volatile boolean fKeepGoing;

        /**
         * Creates a new instance of {@link ImageUpdater}.
         * @param callback - a callback that shall be called when the image buffer is ready.
         * @param initialUpdate - initial task. Non-blocking.
         */
        public ImageUpdater(ParameterRunnable<BufferedImage> callback, ReturnRunnable<BufferedImage> initialUpdate) {
            fCallback = callback;
            fKeepGoing = true;

            // One worker thread per instance, started right away. It loops until stop() is called
            // or it is interrupted while waiting.
            final Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (isKeepGoing()) {
                        final ReturnRunnable<BufferedImage> requested;
                        synchronized (fInternalLock) {
                            // The task is taken under the lock but run outside it, so
                            // requestUpdate never blocks while an image is being rendered.
                            requested = fTask;
                        }

                        if (requested != null && isKeepGoing()) {
                            final BufferedImage its = requested.run();
                            synchronized (fInternalLock) {
                                // The buffer is stored even if a newer request has already
                                // arrived.
                                fImageBuffer = its;
                                // The task is cleared only if no newer request replaced it during
                                // the run. Otherwise the next loop runs the newer one. Requests
                                // replaced before the worker picks them up never run.
                                if (fTask == requested) {
                                    fTask = null;
                                }
                            }

                            // The callback runs on the worker thread, not the Swing thread. It
                            // receives whatever the task returned. It is still called when stop()
                            // arrives while a task is running.
                            fCallback.run(its);
                        } else if (requested == null && isKeepGoing()) {
                            // Try putting the thread to sleep while there is nothing to do.
                            synchronized (fInternalLock) {
                                // Rechecks under the lock, so a request made between the snapshot
                                // and the wait is not lost.
                                if (fTask == null) {
                                    try {
                                        fInternalLock.wait();
                                    } catch (InterruptedException e) {
                                        // In case of interruption, stop the worker.
                                        fKeepGoing = false;
                                    }
                                }
                            }
                        }
                    }
                }
            });
            worker.start();

            // Queued only after the worker has started. The constructor does not wait for it.
            if (initialUpdate != null) {
                requestUpdate(initialUpdate);
            }
        }

        /**
         * @see {@link ImageUpdater#ImageUpdater(ParameterRunnable, ReturnRunnable)}
         */
        public ImageUpdater(ParameterRunnable<BufferedImage> callback) {
            this(callback, null);
        }

        /**
         * @return Current buffer, if any yet available.
         */
        public BufferedImage getImageBuffer() {
            synchronized (fInternalLock) {
                return fImageBuffer;
            }
        }

        /**
         * Requests some update.
         *
         * @param onAir task delivering image buffer, to be ran in background. If this method is called multiple
         *              times, only the last task shall be successful.
         */
        public void requestUpdate(ReturnRunnable<BufferedImage> onAir) {
            // Replaces any pending task and wakes the worker.
            synchronized (fInternalLock) {
                fTask = onAir;
                fInternalLock.notifyAll();
            }
        }

        public void stop() {
            synchronized (fInternalLock) {
                fKeepGoing = false;
                fInternalLock.notifyAll();
            }
        }

        private boolean isKeepGoing() {
            synchronized (fInternalLock) {
                return fKeepGoing;
            }
        }
    }

    /**
     * Factory method that creates a simple linear {@link AnimationTrack}.
     *
     */
    public static AnimationTrack createLinearTrack(int duration) {
        // Position rises linearly: 250 ms into a 500 ms track gives 0.5.
        return new AnimationTrack.AbstractAnimationTrack(duration) {
            @Override
            public double determinePosition(double elapsed) {
                return elapsed / getDuration();
            }
        };
    }

    /**
     * Factory method to create a blinking {@link AnimationTrack} with the
     * supplied blink period and number of blinks.
     *
     */
    public static AnimationTrack createBlinkTrack(int blinkPeriodInMillis,
                                                  int numBlinks) {
        // A decay rate of 0 makes every blink full height.
        return createDecayingBlinkTrack(blinkPeriodInMillis, numBlinks, 0, 0);
    }

    /**
     * Factory method to create a {@link AnimationTrack} that blinks
     * {@code endBlinkIndex} times with a specified period between blinks
     * {@code blinkPeriodInMillis}.
     *
     * The blinking animation fades out from the first blink with a decay rate
     * derived from the number of blinks between {@code startDecayIndex} and
     * {@code endBlinkIndex}.
     *
     */
    public static AnimationTrack createDecayingBlinkTrack(int blinkPeriodInMillis,
                                                          int endBlinkIndex,
                                                          int startDecayIndex) {
        final double blinkRate = 0.001;
        // The per-blink decay makes the amplitude factor reach 0.001 over the given span. For 5
        // and 0 the rate is about 0.749, so each peak is about 0.251 of the previous one. Decay is
        // applied from blink 0. Equal indices divide by zero, which gives a rate of 1, so only
        // blink 0 shows.
        final double blinkDecayRate = 1 - Math.pow(blinkRate, 1.0 / (endBlinkIndex - startDecayIndex));
        return createDecayingBlinkTrack(blinkPeriodInMillis, endBlinkIndex, 0, blinkDecayRate);
    }

    /**
     * Factory method to create a {@link AnimationTrack} that blinks
     * {@code numBlinks} times with a specified period between blinks
     * {@code blinkPeriodInMillis}.
     *
     * The blinking animation slowly fades out starting at the supplied
     * {@code startBlinkBlinkIndex} with a per-blink decay rate of
     * {@code blinkDecayRate}.
     *
     */
    public static AnimationTrack createDecayingBlinkTrack(final int blinkPeriodInMillis,
                                                          final int numBlinks,
                                                          final int startBlinkBlinkIndex,
                                                          final double blinkDecayRate) {
        // One full sine cycle per period. Only the positive half is used, so each blink is lit for
        // half the period.
        final double w = 2.0 * Math.PI / blinkPeriodInMillis;
        // Lasts numBlinks periods plus a quarter period, with integer division. For 400 ms and 3
        // blinks that is 1300 ms.
        return new AnimationTrack.AbstractAnimationTrack(blinkPeriodInMillis * numBlinks + blinkPeriodInMillis / 4) {
            @Override
            public double determinePosition(double elapsed) {
                // Whole periods elapsed minus the start index, never negative, so nothing decays
                // before startBlinkBlinkIndex.
                final double blinkCount = Math.max(0, Math.floor(elapsed / blinkPeriodInMillis) - startBlinkBlinkIndex);
                double blinkPos = Math.max(Math.sin(w * elapsed), 0)
                        * Math.pow(1 - blinkDecayRate, blinkCount);

                // Keeps the position below 1.0 during the blinks, so steps that treat 1.0 as the
                // end, such as the move outline, don't finish early.
                return elapsed / blinkPeriodInMillis < numBlinks ? Math.min(0.99, blinkPos) : blinkPos;
            }
        };
    }

    /**
     * Creates a simple uniformly-accelerated track.
     */
    public static AnimationTrack createLinearAccelerating(int duration) {
        // Chosen so the position reaches 1 at the duration. Half the time gives 0.25. The product
        // is int arithmetic, so durations above 46340 ms overflow.
        final double a = 1.0 / (duration * duration);
        return new AnimationTrack.AbstractAnimationTrack(duration) {
            @Override
            public double determinePosition(double elapsed) {
                return a * elapsed * elapsed;
            }
        };
    }

    /**
     * Cubic ease-in-out: it accelerates through the first half and decelerates through the second.
     * A quarter of the way gives 0.0625, halfway gives 0.5, three quarters gives 0.9375.
     */
    public static AnimationTrack createCubicInOutTrack(int duration) {
        return new AnimationTrack.AbstractAnimationTrack(duration) {
            @Override
            public double determinePosition(double elapsed) {
                final double pos = elapsed / getDuration();
                double r = 0;
                if (pos < 0.5) {
                    r = 0.5 * Math.pow(2 * elapsed / getDuration(), 3);
                } else {
                    final double factor = 2 * elapsed / getDuration() - 2;
                    r = 0.5 * (Math.pow(factor, 3) + 2);
                }

                return r;
            }
        };
    }

    /**
     * Interpolates a quantity between the start and end value.
     *
     */
    public static double interpolateQuantity(double ratio,
                                             double startValue,
                                             double endValue) {
        // Not clamped, so ratios outside 0..1 extrapolate. A ratio of 0.5 between 0.27 and 0.05
        // gives 0.16.
        return ratio * (endValue - startValue) + startValue;
    }

    /**
     * Creates a decorator track that delays another track for the specified
     * number of milliseconds.
     *
     */
    public static AnimationTrack createDelayedTrack(final AnimationTrack track,
                                                    final int millisDelay) {
        return new AnimationTrack() {
            @Override
            public double determinePosition(double elapsed) {
                // Holds 0 during the delay, then plays the inner track with shifted time. The
                // duration includes the delay.
                return elapsed < millisDelay ? 0.0 : track.determinePosition(elapsed - millisDelay);
            }

            @Override
            public int getDuration() {
                return millisDelay + track.getDuration();
            }
        };
    }

    /**
     * Creates a decorator track that returns the supplied animation
     * track to zero.
     *
     */
    public static AnimationTrack createDecayingTrack(AnimationTrack track) {
        // A factor of 0 is clamped to 0.001, so the track ends scaled by one thousandth.
        return createDecayingTrack(track, 0);
    }

    /**
     * Creates a decorator track that exponentially scales down the supplied
     * animation track so that it is scaled by {@code recoveryFactor} at the
     * end of the track.
     *
     */
    public static AnimationTrack createDecayingTrack(AnimationTrack track, double recoveryFactor) {
        return createDecayingTrack(track, recoveryFactor, 1.0);
    }

    /**
     * Creates a decorator track that exponentially scales down the supplied
     * animation track so that it is scaled by {@code recoveryFactor} once the
     * fraction {@code remaindingPercentage} of the track's duration has elapsed.
     *
     * Both values are clamped to the unit range; the recovery factor is at
     * least 0.001.
     *
     */
    public static AnimationTrack createDecayingTrack(AnimationTrack track,
                                                     double recoveryFactor,
                                                     double remaindingPercentage) {
        recoveryFactor = Math.max(0.001, Math.min(1.0, recoveryFactor));
        remaindingPercentage = Math.max(0.0, Math.min(1.0, remaindingPercentage));
        final double trackDuration = track.getDuration();
        // Converts the target into a per-millisecond factor. For 0.001 over a 1000 ms track at
        // 1.0, the factor is about 0.9931 and the scale reaches 0.001 at 1000 ms. At 0.5 it
        // reaches 0.001 at 500 ms and keeps shrinking.
        recoveryFactor = Math.pow(recoveryFactor, 1.0 / (remaindingPercentage * trackDuration));

        final double context = recoveryFactor;
        return new AnimationTrack.AbstractAnimationTrack((int) trackDuration) {
            @Override
            public double determinePosition(double elapsed) {
                final double pos = track.determinePosition(elapsed);
                // Elapsed time is capped, so the scale stops shrinking once the track's duration
                // has passed.
                final double d = Math.min(elapsed, trackDuration);
                return pos * Math.pow(context, d);
            }
        };
    }

    /**
     * Linearly interpolates between the endpoints defined by {@code first}
     * and {@code second} by the interpolation factor {@code factor}, which
     * is clamped to the unit range.
     *
     * @param first color at {@code factor == 0}
     * @param second color at {@code factor == 1}
     * @param factor value to interpolate between the color endpoints with
     * @return interpolated color value
     */
    @NotNull
    public static Color interpolateColor(Color first, Color second, double factor) {
        // Each channel, alpha included, is blended separately and truncated to int.
        final double f = Math.max(0.0, Math.min(1.0, factor));
        final int red = (int) Tweens.applyInterpolation(f, first.getRed(), second.getRed());
        final int grn = (int) Tweens.applyInterpolation(f, first.getGreen(), second.getGreen());
        final int blu = (int) Tweens.applyInterpolation(f, first.getBlue(), second.getBlue());
        final int alp = (int) Tweens.applyInterpolation(f, first.getAlpha(), second.getAlpha());
        return new Color(red, grn, blu, alp);
    }

    /**
     * "Configures" a graphics handle for better speed. This sets rendering
     * hints such as disabling antialiasing and using nearest-neighbor
     * interpolation. These settings improve speed at the expense of quality.
     *
     */
    public static Graphics2D configureForSpeed(Graphics2D g2) {
        // setRenderingHints replaces all the hints already on g2. The same instance is returned so
        // calls can be chained.
        final RenderingHints hints = new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
        hints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        // This put replaces the bilinear value for the same key, so nearest-neighbor is what
        // applies.
        hints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        hints.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);
        hints.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
        hints.put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        g2.setRenderingHints(hints);
        return g2;
    }
}
