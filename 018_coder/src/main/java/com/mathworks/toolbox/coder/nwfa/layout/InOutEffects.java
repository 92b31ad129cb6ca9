package com.mathworks.toolbox.coder.nwfa.layout;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Provides common implementations of the
 * <code>{@link InOutEffect}</code> interface.
 *
 * @see com.mathworks.toolbox.coder.nwfa.layout.InOutEffect
 */
public final class InOutEffects {

    private InOutEffects() {
    }

    /**
     * Generates a {@link Rectangle} of the provided size positioned so
     * that <code>balancePoint</code>, given relative to the rectangle's
     * top-left corner, lies at <code>end</code>.
     *
     * @param size         The size of the <code>Rectangle</code> to be
     *                     returned.
     * @param balancePoint The point within the rectangle that is placed
     *                     at <code>end</code>.
     * @param end          The destination point of the balance point.
     * @return The adjusted rectangle.
     */
    private static Rectangle centeredRect(final Dimension size, final Point balancePoint, final Point end) {
        // Size 10x4 with balance point (5,2) and end (100,50) gives a rectangle at (95,48).
        return new Rectangle(end.x - balancePoint.x, end.y - balancePoint.y, size.width, size.height);
    }

    /**
     * Returns a new <code>Point</code> located at the center of the
     * provided rectangle, with coordinates truncated to integers.
     *
     * @param rectangle The rectangle whose center is returned.
     * @return The new point.
     */
    private static Point centeredPoint(final Rectangle rectangle) {
        // Truncates toward zero, so a center of 2.5 becomes 2.
        return new Point((int) rectangle.getCenterX(), (int) rectangle.getCenterY());
    }

    /**
     * Returns a <code>Point</code> holding the sign (-1, 0 or 1) of each
     * coordinate of the <code>vector</code> argument.
     *
     * @param vector The input vector.
     * @return The normalized-magnitude <code>vector</code> point.
     */
    private static Point normalizePointCoords(final Point vector) {
        // Dividing by the absolute value keeps only the sign. For example, (-7,0) becomes (-1,0).
        return new Point((vector.x != 0) ? vector.x / Math.abs(vector.x) : 0, (vector.y != 0) ? vector.y / Math.abs(vector.y) : 0);
    }

    /**
     * Returns a <code>Point</code> with the x and y components of the
     * provided vector swapped.
     *
     * @param vector The vector to invert.
     * @return The inversion result.
     */
    private static Point invertPoint(final Point vector) {
        // GROW swaps the axes, so the dimension along the entrance vector becomes the one
        // collapsed.
        return new Point(vector.y, vector.x);
    }

    /**
     * Starts from a zero-size rectangle centered on the anchor location.
     *
     * @see InOutEffect#BOX
     */
    public static class BoxEffect implements InOutEffect {

        protected BoxEffect() {
        }

        @Override
        public Rectangle getEntranceRect(final Rectangle start, final Rectangle containerRect, final Anchor anchor) {
            final Dimension size = getStartingSize(start.getSize(), containerRect, anchor);

            // For BOX the size is 0x0 and the balance point is (0,0), so the rectangle sits
            // exactly on the anchor location.
            return centeredRect(size, getBalancePoint(size, containerRect, anchor), anchor.getLocationOnRectangle(start, containerRect));
        }

        protected Point getBalancePoint(final Dimension size, final Rectangle containerRect, final Anchor anchor) {
            return new Point(size.width / 2, size.height / 2);
        }

        protected Dimension getStartingSize(final Dimension size, final Rectangle containerRect, final Anchor anchor) {
            return new Dimension(0, 0);
        }
    }

    /**
     * Starts from a full-size rectangle offset against the anchor's
     * entrance vector.
     *
     * @see InOutEffect#PUSH
     */
    public static class PushEffect extends BoxEffect {
        protected PushEffect() {
        }

        @Override
        protected Point getBalancePoint(final Dimension size, final Rectangle containerRect, final Anchor anchor) {
            final Point normal = normalizePointCoords(anchor.getEntranceVector());

            final Point offset = anchor.getLocationOnRectangle(new Rectangle(new Point(0, 0), size), containerRect);

            // The balance point moves one full size against the normal. With normal (1,0), width
            // 40 and offset x 0, px is -40, so the rectangle's x is the anchor x + 40.
            final int px = offset.x - (normal.x * size.width);
            final int py = offset.y - (normal.y * size.height);
            return new Point(px, py);
        }

        @Override
        protected Dimension getStartingSize(final Dimension size, final Rectangle containerRect, final Anchor anchor) {
            return size;
        }
    }

    /**
     * Starts from a rectangle collapsed along the anchor's entrance
     * vector, keeping the size across it.
     *
     * @see InOutEffect#GROW
     */
    public static class GrowEffect extends BoxEffect {
        protected GrowEffect() {
        }

        @Override
        protected Dimension getStartingSize(final Dimension size, final Rectangle containerRect, final Anchor anchor) {
            final Point vector = invertPoint(normalizePointCoords(anchor.getEntranceVector()));
            // Size 40x20 with entrance (1,0) inverts to (0,1), giving 0x20. A diagonal vector
            // gives 40x20.
            return new Dimension(Math.abs(size.width * vector.x), Math.abs(size.height * vector.y));
        }
    }
}
