package com.mathworks.toolbox.coder.widgets;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public interface TransitionTarget {

    /** @param g the Graphics2D object on which the component is to be painted */
    public void paintTarget(Graphics2D g);

    /** Initialize, set up the target, must be called prior to calling paintTarget. */
    public void init();

    /** Get the intended size of this component. */
    public Dimension getTargetSize();

    /**
     * Snapshots the component into an ARGB image on init. paintTarget draws only that snapshot, so
     * later component changes appear only after updateRender runs again.
     */
    public class ComponentTransitionTarget implements TransitionTarget {

        private final Component fComponent;
        private BufferedImage fImage;

        public ComponentTransitionTarget(final Component c) {
            fComponent = c;
        }

        @Override
        public void init() {
            updateRender();
        }

        /**
         * Fills and returns the given image; the graphics context is disposed here.
         */
        private BufferedImage paintComponentIntoImage(final BufferedImage image, final Component component) {
            final Graphics2D g2 = image.createGraphics();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            component.paint(g2);
            g2.dispose();
            return image;
        }

        @Override
        public void paintTarget(final Graphics2D g) {
            // Nothing is drawn before init, or when the component had a zero width or height at
            // the last render.
            if (fImage == null) {
                return;
            }
            g.drawImage(fImage, 0, 0, null);
        }

        @Override
        public Dimension getTargetSize() {
            if (fImage != null) {
                return new Dimension(fImage.getWidth(), fImage.getHeight());
            } else {
                // Zero is reported before init or for an unsized component.
                // Transitions.paintIntoImage turns this into a 1x1 image.
                return new Dimension(0, 0);
            }
        }

        protected void updateRender() {
            // BufferedImage rejects zero dimensions with IllegalArgumentException, so the snapshot
            // is cleared instead of being created.
            if (fComponent.getWidth() > 0 && fComponent.getHeight() > 0) {
                fImage = paintComponentIntoImage(new BufferedImage(fComponent.getWidth(),
                                                                   fComponent.getHeight(),
                                                                   BufferedImage.TYPE_INT_ARGB), fComponent);
            } else {
                fImage = null;
            }
        }
    }

    public class EmptyTransitionTarget implements TransitionTarget {

        @Override
        public void paintTarget(final Graphics2D g) {
            //Empty target, nothing to paint
        }

        @Override
        public void init() {
            //Empty target, nothing to initialize
        }

        @Override
        public Dimension getTargetSize() {
            return new Dimension(0, 0);
        }
    }

    /**
     * The begin snapshot is taken before the state change runs. The end target wraps the same
     * component, so its own later init captures the state after the change.
     */
    public final class StateChangeTransitionTarget extends ComponentTransitionTarget {

        private final Runnable fStateChangeRunnable;
        private final TransitionTarget fEndTarget;
        private boolean fInitialized;

        /**
         * @param component must be a valid, intended component with a preferred size, must not be null
         * @param stateChangeRunnable an arbitrary state change, the transition target assumes no bounds changed in target component
         */
        public StateChangeTransitionTarget(final JComponent component,
                                           final Runnable stateChangeRunnable) {
            super(component);
            fStateChangeRunnable = stateChangeRunnable;
            // Same component, so this snapshot reflects whatever state exists when its init is
            // called.
            fEndTarget = new ComponentTransitionTarget(component);
        }

        @Override
        public void init() {
            super.init();
            // Must follow super.init so the begin snapshot still shows the old state.
            fStateChangeRunnable.run();
        }

        public TransitionTarget getEndTransitionTarget() {
            return fEndTarget;
        }
    }
}
