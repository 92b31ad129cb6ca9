package com.mathworks.toolbox.coder.nwfa.layout;

import java.awt.Rectangle;

/**
 * Defines in-out motion for child components of an AnimatedLayout.
 *
 * @see com.mathworks.toolbox.coder.nwfa.layout.AnimatedLayout
 */
public interface InOutEffect {

    /**
     * Effect in which the component enters from a zero-size box centered
     * on the anchor location.
     */
    public static final InOutEffect BOX = new InOutEffects.BoxEffect();

    /**
     * Effect in which the component keeps its size and is pushed in
     * along the anchor's entrance vector.
     */
    public static final InOutEffect PUSH = new InOutEffects.PushEffect();

    /**
     * Effect in which the component grows in along the anchor's
     * entrance vector.
     */
    public static final InOutEffect GROW = new InOutEffects.GrowEffect();

    /**
     * Effect that returns the starting rectangle unchanged.
     */
    public static final InOutEffect NONE = new InOutEffect() {
        // Returns the same instance rather than a copy, so changing the result also changes
        // startRect.
        @Override
        public Rectangle getEntranceRect(final Rectangle startRect, final Rectangle containerRect, final Anchor anchor) {
            return startRect;
        }
    };

    /**
     * Returns the bounding rectangle from which a managed component's
     * entrance animation starts.
     *
     * @param start     The bounding rectangle of the component.
     * @param container The target area of the entrance animation.
     * @param anchor    The anchor descriptor for the component.
     * @return The rectangle to which the component should be set.
     */
    public Rectangle getEntranceRect(Rectangle start, Rectangle container, Anchor anchor);
}
