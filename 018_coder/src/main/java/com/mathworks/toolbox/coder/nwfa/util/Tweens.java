package com.mathworks.toolbox.coder.nwfa.util;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.wfa.core.ReversibleAnimation;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.ReturnRunnable;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Utilities to assist in the creation of animations. Tweens are built as
 * {@link ReversibleAnimation}s that interpolate between a start and an end value and hand each
 * intermediate value to a receiver.
 */
public final class Tweens
{
    private Tweens()
    {
    }

    /**
     * <p>Creates a tween between two dimensions. Linearly interpolates the width and height.</p>
     *
     * @param start the starting dimension
     * @param end the ending dimension
     * @param receiver the receiver
     * @return a <code>GenericTween</code> for course contents
     */
    public static ReversibleAnimation createSizeTween(
        ReturnRunnable<Dimension> start,
        ReturnRunnable<Dimension> end,
        ParameterRunnable<Dimension> receiver)
    {
        // Width and height are interpolated as doubles and rounded to the nearest int on restore,
        // so a width going from 10 to 11 switches at progress 0.5.
        return new GenericTween<Dimension>(start, end, receiver)
        {
            @Override
            protected double[] quantify(Dimension dimension)
            {
                return new double[] { dimension.getWidth(), dimension.getHeight() };
            }

            @Override
            protected Dimension restore(double[] quantities, Dimension size, Dimension size2)
            {
                return new Dimension(
                    (int)Math.round(quantities[0]),
                    (int)Math.round(quantities[1]));
            }
        };
    }

    /**
     * <p>Creates a tween between two colors. Linearly interpolates each individual RGBA component in
     * the respective color space.</p>
     *
     * @param start the starting color
     * @param end the ending color
     * @param apply receiver for tween course contents
     * @return a <code>GenericTween</code> for course contents
     */
    public static ReversibleAnimation createColorTween(
        ReturnRunnable<Color> start,
        ReturnRunnable<Color> end,
        ParameterRunnable<Color> apply)
    {
        return new GenericTween<Color>(start, end, apply)
        {
            @Override
            protected double[] quantify(Color newColor)
            {
                return new double[] {
                    newColor.getRed(),
                    newColor.getGreen(),
                    newColor.getBlue(),
                    newColor.getAlpha() };
            }

            @Override
            protected Color restore(double[] quantities, Color startColor, Color endColor)
            {
                // Casting truncates rather than rounds: halfway between red 0 and 255 is 127.5,
                // which becomes 127. A progress outside 0 to 1 can push a component outside 0 to
                // 255, which the Color constructor rejects with IllegalArgumentException.
                return new Color(
                    (int)quantities[0],
                    (int)quantities[1],
                    (int)quantities[2],
                    (int)quantities[3]);
            }
        };
    }

    /**
     * Creates a tween between two colors. A convenient alternative to
     * createColorTween(ReturnRunnable<Color>, ReturnRunnable<Color>, ParameterRunnable<Color>). See
     * the note there for more details.
     *
     * @param start the starting color
     * @param end the ending color
     * @param apply receiver for tween course contents
     * @return a <code>GenericTween</code> for course contents
     */
    public static ReversibleAnimation createColorTween(
        final Color start,
        final Color end,
        final ParameterRunnable<Color> apply)
    {
        return createColorTween(
            new ReturnRunnable<Color>()
            {
                @Override
                public Color run()
                {
                    return start;
                }
            },
            new ReturnRunnable<Color>()
            {
                @Override
                public Color run()
                {
                    return end;
                }
            },
            apply);
    }

    /**
     * <p>Creates a tween between font sizes. Linearly interpolates the point size of each font.</p>
     *
     * @param baseFont the base font
     * @param startPoints the starting font size
     * @param endPoints the ending font size
     * @param apply receiver for tween course contents
     * @return a <code>GenericTween</code> for course contents
     */
    public static ReversibleAnimation createFontSizeTween(
        Font baseFont,
        float startPoints,
        float endPoints,
        ParameterRunnable<Font> apply)
    {
        // Both endpoint fonts are derived from baseFont once, when the tween is created, so they
        // share family and style and differ only in size.
        return new GenericTween<Font>(
            baseFont.deriveFont(startPoints),
            baseFont.deriveFont(endPoints),
            apply)
        {
            @Override
            protected double[] quantify(Font font)
            {
                // getSize() is the integer point size, so only whole-number sizes enter the
                // interpolation.
                return new double[] { font.getSize() };
            }

            @Override
            protected Font restore(double[] quantities, Font startFont, Font endFont)
            {
                // Family and style come from the end font; only the point size changes from step
                // to step.
                return endFont.deriveFont((float)quantities[0]);
            }
        };
    }

    /**
     * <p>Creates a tween between two rectangles. Linearly interpolates the origin in two dimensions
     * and the size in two dimensions.</p>
     *
     * @param start the starting rectangle
     * @param end the ending rectangle
     * @param apply receiver for tween course contents
     * @return a <code>GenericTween</code> for course contents
     */
    public static ReversibleAnimation createRectTween(
        Rectangle start,
        Rectangle end,
        ParameterRunnable<Rectangle> apply)
    {
        return new GenericTween<Rectangle>(start, end, apply)
        {
            @Override
            protected double[] quantify(Rectangle rect)
            {
                return new double[] { rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight() };
            }

            @Override
            protected Rectangle restore(double[] quantities, Rectangle startRect, Rectangle endRect)
            {
                // getBounds() returns the smallest integer rectangle enclosing the double one, so
                // fractional edges round outward: x 1.5 with width 2.0 gives x 1 with width 3.
                return new Rectangle2D.Double(
                    quantities[0],
                    quantities[1],
                    quantities[2],
                    quantities[3]).getBounds();
            }
        };
    }

    /**
     * <p>
     * Creates a tween between two strokes, if they have compatible dash arrays. Linearly
     * interpolates the line width, the dash phase and the dash lengths; end cap, line join and
     * miter limit are taken from the ending stroke.
     * </p>
     *
     * @param start the starting stroke
     * @param end the ending stroke
     * @param apply receiver for tween course contents
     * @return a <code>GenericTween</code> for course contents
     */
    public static ReversibleAnimation createStrokeTween(
        BasicStroke start,
        BasicStroke end,
        ParameterRunnable<BasicStroke> apply)
    {
        if (start.getDashArray() != end.getDashArray()
            && (start.getDashArray() == null || end.getDashArray() == null
                || start.getDashArray().length != end.getDashArray().length))
        {
            throw new IllegalArgumentException("Incompatible strokes");
        }

        return new GenericTween<BasicStroke>(start, end, apply)
        {
            @Override
            protected double[] quantify(BasicStroke stroke)
            {
                float[] dashes = stroke.getDashArray();
                // Layout is [0] line width, [1] dash phase, [2..] dash lengths; a solid stroke
                // yields just two values, and start and end must have the same number of dashes to
                // pass the length check in animationStarting.
                double[] quantities = new double[2 + (dashes != null ? dashes.length : 0)];
                quantities[0] = stroke.getLineWidth();
                quantities[1] = stroke.getDashPhase();
                if (dashes != null)
                {
                    for (int i = 0; i < dashes.length; i++)
                    {
                        quantities[i + 2] = dashes[i];
                    }
                }
                return quantities;
            }

            @Override
            protected BasicStroke restore(
                double[] quantities,
                BasicStroke startS,
                BasicStroke endS)
            {
                // Exactly two values means no dash array, so a solid stroke is built and the dash
                // phase in [1] is not used.
                if (quantities.length == 2)
                {
                    return new BasicStroke(
                        (float)quantities[0],
                        endS.getEndCap(),
                        endS.getLineJoin(),
                        endS.getMiterLimit());
                }
                else
                {
                    float[] dashes = new float[quantities.length - 2];
                    for (int i = 0; i < dashes.length; i++)
                    {
                        dashes[i] = (float)quantities[i + 2];
                    }

                    return new BasicStroke(
                        (float)quantities[0],
                        endS.getEndCap(),
                        endS.getLineJoin(),
                        endS.getMiterLimit(),
                        dashes,
                        (float)quantities[1]);
                }
            }
        };
    }

    /**
     * <p>Creates a tween between two opacity values.</p>
     *
     * @param start the starting opacity value
     * @param end the ending opacity value
     * @param apply receiver for tween course contents
     * @return a <code>GenericTween</code> for course contents
     */
    public static ReversibleAnimation createFadeTween(
        double start,
        double end,
        ParameterRunnable<Double> apply)
    {
        return new GenericTween<Double>(start, end, apply)
        {
            @Override
            protected double[] quantify(Double aDouble)
            {
                return new double[] { aDouble };
            }

            @Override
            protected Double restore(double[] quantities, Double startValue, Double endValue)
            {
                // The value is passed through unclamped; it stays between the endpoints only while
                // progress stays within 0 to 1.
                return quantities[0];
            }
        };
    }

    /**
     * Filled in lazily by createARGBImage, which asserts the event dispatch thread, so the
     * unsynchronized check and assignment happen on a single thread.
     */
    private static GraphicsConfiguration sGraphicsConfiguration;

    /**
     * <p>Create a new <code>BufferedImage</code> compatible with the default screen configuration,
     * with <code>Transparency.TRANSLUCENT</code>. Must be called on the event dispatch thread.</p>
     *
     * @param width the number of pixels of width
     * @param height the number of pixels of height
     * @return a new image of the specified type
     */
    public static BufferedImage createARGBImage(int width, int height)
    {
        MJUtilities.assertEventDispatchThread();

        if (sGraphicsConfiguration == null)
        {
            // Looked up once and reused for every later image; changes to the default screen
            // device after the first call are not picked up.
            sGraphicsConfiguration = GraphicsEnvironment
                .getLocalGraphicsEnvironment()
                .getDefaultScreenDevice()
                .getDefaultConfiguration();
        }

        // Sizes of zero or below are raised to 1 so an image can always be created; 0 by 40 gives
        // a 1 by 40 image.
        return sGraphicsConfiguration.createCompatibleImage(
            Math.max(1, width),
            Math.max(1, height),
            Transparency.TRANSLUCENT);
    }

    /**
     * <p>Fully erases the particular <code>BufferedImage</code> by filling it with fully transparent
     * pixels.</p>
     *
     * @param image the image to clear
     */
    public static void clearImage(BufferedImage image)
    {
        // This overload owns the graphics it creates and disposes it; the two-argument overload
        // leaves disposal to its caller.
        Graphics2D g = image.createGraphics();
        clearImage(image, g);
        g.dispose();
    }

    /**
     * <p>Fully erases the particular <code>BufferedImage</code> by filling it with fully transparent
     * pixels, using the given graphics.</p>
     *
     * @param image the image to clear
     * @param g graphics drawing into the image
     */
    public static void clearImage(BufferedImage image, Graphics2D g)
    {
        Composite saved = g.getComposite();
        // CLEAR writes transparent pixels whatever the current paint is. Only the area inside g's
        // current clip and transform is affected, and the caller's composite is restored
        // afterwards.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setComposite(saved);
    }

    /**
     * <p>Measures the string bounds and the visual glyph bounds of the specified text, but does not
     * compute an origin.</p>
     *
     * @param string the string to draw
     * @param g the generic graphics
     * @return always <code>null</code>
     */
    public static Point getStringDrawOrigin(String string, Graphics2D g)
    {
        g.getFontMetrics().getStringBounds(string, g);

        g
            .getFont()
            .createGlyphVector(g.getFontRenderContext(), string)
            .getVisualBounds()
            .getBounds();

        return null;
    }
    /**
     * <p>Linearly interpolates between two coordinates for a presumed range (0.0, 1.0).</p>
     *
     * @param step the step from 0.0 and 1.0, inclusive
     * @param start the starting value
     * @param end the ending value
     * @return the interpolated value at step for start -> end
     */
    public static double applyInterpolation(double step, double start, double end)
    {
        // Progress outside 0 to 1 extrapolates; step 0.25 from 10 to 30 gives 15.
        return start + step * (end - start);
    }

    /**
     * <p>Linearly interpolates between two coordinates for a presumed range (0.0, 1.0).</p>
     *
     * @param step the step from 0.0 and 1.0, inclusive
     * @param start the starting value
     * @param end the ending value
     * @return the interpolated value at step for start -> end
     */
    public static int applyIntInterpolation(double step, double start, double end)
    {
        // The cast truncates toward zero: step 0.5 from 0 to 5 gives 2, and from 0 to -5 gives -2.
        return (int)(start + step * (end - start));
    }

    /**
     * <p>Linearly interpolates between two rectangles for a presumed range (0.0, 1.0).</p>
     *
     * @param step the step from 0.0 and 1.0, inclusive
     * @param start the starting rectangle
     * @param end the ending rectangle
     * @return the interpolated rectangle at step for start -> end
     */
    public static Rectangle interpolateRect(Rectangle start, Rectangle end, double step)
    {
        // Each field is truncated on its own, so the right edge may differ by one pixel from
        // interpolating x + width directly.
        return new Rectangle(
            applyIntInterpolation(step, start.getX(), end.getX()),
            applyIntInterpolation(step, start.getY(), end.getY()),
            applyIntInterpolation(step, start.getWidth(), end.getWidth()),
            applyIntInterpolation(step, start.getHeight(), end.getHeight()));
    }

    /**
     * <p>Generic tween interpolator operating on quantifiable elements. Handles the common job of
     * reading the start and end states, injecting them into the numeric operator, and generating the
     * output values. Subclasses have to provide the quantification and de-quantification methods.
     * </p>
     */
    public static abstract class GenericTween<T> implements ReversibleAnimation
    {
        /**
         * The sources are queried again on every animationStarting, so a tween that is run
         * repeatedly follows endpoints that change between runs.
         */
        private final ReturnRunnable<T> fStartSource;
        private final ReturnRunnable<T> fEndSource;
        private final ParameterRunnable<? super T> fReceiver;
        /**
         * These four fields are set only between animationStarting and animationEnding; step
         * expects them to be populated.
         */
        private T fStart;
        private T fEnd;
        private double[] fStartValues;
        private double[] fEndValues;

        protected GenericTween(
            ReturnRunnable<T> startSource,
            ReturnRunnable<T> endSource,
            ParameterRunnable<? super T> receiver)
        {
            fStartSource = startSource;
            fEndSource = endSource;
            fReceiver = receiver;
        }

        protected GenericTween(
            final T start,
            final T end,
            ParameterRunnable<T> receiver)
        {
            this(
                new ReturnRunnable<T>()
                {
                    @Override
                    public T run()
                    {
                        return start;
                    }
                },
                new ReturnRunnable<T>()
                {
                    @Override
                    public T run()
                    {
                        return end;
                    }
                },
                receiver);
        }

        @Override
        public void animationStarting(boolean reverse)
        {
            // The reverse flag is not consulted; start always comes from the start source and end
            // from the end source.
            fStart = fStartSource.run();
            fStartValues = quantify(fStart);

            fEnd = fEndSource.run();
            fEndValues = quantify(fEnd);

            // step indexes both arrays in parallel, so they must exist and have equal length;
            // strokes with two and three dashes give four and five values and fail here.
            if (fStartValues == null
                || fEndValues == null
                || fStartValues.length != fEndValues.length)
            {
                throw new IllegalStateException("Cannot tween null or mismatched quantities");
            }

            // The receiver gets the start object itself before any step, so the first frame shows
            // the start value exactly.
            fReceiver.run(fStart);
        }

        @Override
        public final void step(double progress)
        {
            // A new array on every step, so restore may keep the array it is given.
            double[] newValues = new double[fStartValues.length];
            for (int i = 0; i < newValues.length; i++)
            {
                newValues[i] = applyInterpolation(progress, fStartValues[i], fEndValues[i]);
            }

            // restore gets both endpoints so it can copy properties that are not interpolated, as
            // the stroke and font tweens do from the end value.
            fReceiver.run(restore(newValues, fStart, fEnd));
        }

        @Override
        public void animationEnding(boolean timeout)
        {
            // Releasing the endpoints lets them be collected; stepping again requires another
            // animationStarting first.
            fStart = null;
            fStartValues = null;

            fEnd = null;
            fEndValues = null;
        }

        /**
         * Must return a non-null array whose length is the same for start and end;
         * animationStarting throws IllegalStateException otherwise.
         */
        protected abstract double[] quantify(T val);

        protected abstract T restore(double[] quantities, T startValue, T endValue);
    }
}
