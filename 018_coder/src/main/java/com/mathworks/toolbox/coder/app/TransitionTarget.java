/*
 * Describes a rendered state that a transition paints from or to, with three implementations.
 * ComponentTransitionTarget captures a component into an image when init is called, and paints
 * nothing before that. EmptyTransitionTarget paints nothing and reports a zero size.
 * StateChangeTransitionTarget captures the component, then runs a state change, and offers a
 * second target over the same component that captures the end state on its own init.
 */
package com.mathworks.toolbox.coder.app;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * Model that represents the state of a panel we wish to transition to/from.
 */
public interface TransitionTarget
{
    void paintTarget(Graphics2D g);

    void init();

    Dimension getTargetSize();

    class ComponentTransitionTarget implements TransitionTarget
    {
        private final Component fComponent;

        private BufferedImage fImage;

        public ComponentTransitionTarget(Component component)
        {
            fComponent = component;
        }

        public void init()
        {
            updateRender();
        }

        /**
         * Paints the component into the given image with antialiasing on and returns that same
         * image.
         */
        private BufferedImage paintComponentIntoImage(BufferedImage image, Component c)
        {
            final Graphics2D g2d = image.createGraphics();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            c.paint(g2d);
            g2d.dispose();
            return image;
        }

        public void paintTarget(Graphics2D g)
        {
            if (fImage == null) {
                return;
            }

            g.drawImage(fImage, 0, 0, null);
        }

        public Dimension getTargetSize()
        {
            return (fImage != null) ? new Dimension(fImage.getWidth(), fImage.getHeight()) : new Dimension(0, 0);
        }

        protected void updateRender()
        {
            // A zero width or height, for example a 300x0 component, leaves no image, so
            // paintTarget draws nothing and getTargetSize reports 0x0.
            if (fComponent.getWidth() > 0 && fComponent.getHeight() > 0) {
                fImage = paintComponentIntoImage(new BufferedImage(fComponent.getWidth(),
                                                                   fComponent.getHeight(),
                                                                   BufferedImage.TYPE_INT_ARGB),
                                                 fComponent);
            } else {
                fImage = null;
            }
        }
    }

    class EmptyTransitionTarget implements TransitionTarget
    {
        public void paintTarget(Graphics2D g)
        {
            // No-op.
        }

        public void init()
        {
            // No-op.
        }

        public Dimension getTargetSize()
        {
            return new Dimension(0, 0);
        }
    }

    final class StateChangeTransitionTarget extends ComponentTransitionTarget
    {
        private final TransitionTarget fEndTarget;
        private final Runnable fStateChangeRunnable;

        private boolean fInitialized;

        public StateChangeTransitionTarget(JComponent component, Runnable stateChangeRunnable)
        {
            super(component);
            fStateChangeRunnable = stateChangeRunnable;

            // Wraps the same component, but captures it only when its own init is called, so
            // calling init after the state change records the new appearance.
            fEndTarget = new ComponentTransitionTarget(component);
        }

        @Override
        public void init()
        {
            // Captures the current look first, then runs the state change, so this target holds
            // the state before the change.
            super.init();
            fStateChangeRunnable.run();
        }

        public TransitionTarget getEndTransitionTarget()
        {
            return fEndTarget;
        }
    }
}
