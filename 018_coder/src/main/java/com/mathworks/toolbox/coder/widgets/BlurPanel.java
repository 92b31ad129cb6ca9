/*
 * Wraps a client component in a JLayer that can shade or blur it and intercept its input while the
 * effect is shown. The constructor puts the component in an EffectPanel and installs a
 * ShadeEffectUI with a translucent gray. startBlurEffect records the requested state in fBlurred
 * and hands it to the installed EffectUI, which repaints and switches the layer's event mask.
 * While that mask is on, key and mouse events reaching the layer are passed to each registered
 * EventHandler. BlurredPanelUI instead cross-fades between a snapshot of the panel and a shrunk,
 * blurred, whitened copy, driven step by step by the Animator, and hides the live panel while its
 * effect is shown.
 */
package com.mathworks.toolbox.coder.widgets;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.wfa.core.Animation;
import com.mathworks.toolbox.coder.wfa.core.AnimationTrack;
import com.mathworks.toolbox.coder.wfa.core.AnimationUtils;
import com.mathworks.toolbox.coder.wfa.core.Animator;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.ReturnRunnable;

import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.plaf.LayerUI;

import org.jetbrains.annotations.Nullable;

public final class BlurPanel
{
    private final JLayer<EffectPanel> fLayer;

    private final EffectPanel fEffectPanel;

    private final Animator fAnimator;

    private final EffectUI fPanelUI;

    /**
     * Handlers are called in the order they were added, and a handler added twice is called twice.
     */
    private final Collection<EventHandler> fEventHandlers;

    /**
     * Set true by BlurredPanelUI.startEffect and cleared in BlurAnimation.finish; ShadeEffectUI
     * never sets it, so it stays false under the shade UI.
     */
    private boolean fEffectOngoing;

    /**
     * Holds the last requested state and is written before the UI starts the effect, so the paint
     * and shouldPaint code of BlurredPanelUI already sees the target state during the transition.
     */
    private boolean fBlurred;

    public BlurPanel(final Component component, final Animator animator)
    {
        fAnimator = animator;
        fEffectPanel = new EffectPanel(component);
        // Alpha 175 of 255 covers the client at roughly 69 percent opacity, so the content stays
        // faintly visible behind the gray.
        fPanelUI = new ShadeEffectUI(new Color(175, 175, 175, 175));
        fLayer = new JLayer<EffectPanel>(fEffectPanel, fPanelUI);

        fEventHandlers = new LinkedList<EventHandler>();
    }

    public JComponent getComponent()
    {
        return fLayer;
    }

    public void startBlurEffect(final boolean doBlur,
                                final @Nullable Runnable runOnCompletion,
                                final boolean animate)
    {
        fBlurred = doBlur;
        fPanelUI.startEffect(runOnCompletion, doBlur, animate);
    }

    /**
     * Animates by default; the one-argument overload below also passes no continuation.
     */
    public void startBlurEffect(final boolean doBlur, final @Nullable Runnable runOnCompletion)
    {
        startBlurEffect(doBlur, runOnCompletion, true);
    }
    
    public void startBlurEffect(final boolean doBlur)
    {
        startBlurEffect(doBlur, null);
    }

    public void addEventHandler(final EventHandler handler)
    {
        fEventHandlers.add(handler);
    }

    public void removeEventHandler(final EventHandler handler)
    {
        fEventHandlers.remove(handler);
    }
    
    /**
     * Only releases the UI's resources; the layer and the wrapped component remain usable by the
     * caller.
     */
    public void dispose()
    {
        fPanelUI.dispose();
    }

    //=========================================================================

    private static final float SHRINK_RATIO = 0.4f;

    /**
     * Base of the installed layer UI, which owns input forwarding and snapshotting, while
     * subclasses decide how the effect is drawn and how it reacts to layout changes.
     */
    private abstract class EffectUI extends LayerUI<EffectPanel>
    {
        private final ComponentListener fComponentListener;

        EffectUI()
        {
            // All four component events feed one hook, so a subclass can rebuild size-dependent
            // images whether the layer moved, resized, appeared or was hidden.
            fComponentListener = new ComponentAdapter()
            {
                @Override
                public void componentHidden(final ComponentEvent e) {
                    onComponentChange();
                }

                @Override
                public void componentMoved(final ComponentEvent e) {
                    onComponentChange();
                }

                @Override
                public void componentResized(final ComponentEvent e) {
                    onComponentChange();
                }

                @Override
                public void componentShown(final ComponentEvent e) {
                    onComponentChange();
                }
            };
        }

        @Override
        public void installUI(final JComponent c)
        {
            super.installUI(c);
            // The listener is attached to the layer this UI is installed on and removed again in
            // uninstallUI, so a UI swapped out of the layer stops getting layout callbacks.
            c.addComponentListener(fComponentListener);
        }

        @Override
        public void uninstallUI(final JComponent c)
        {
            super.uninstallUI(c);
            c.removeComponentListener(fComponentListener);
        }

        @Override
        protected void processMouseEvent(final MouseEvent e,
                                         final JLayer<? extends EffectPanel> l)
        {
            // The handler list is copied before dispatch so a handler may add or remove handlers,
            // itself included, without disturbing the loop; the event is only observed here, not
            // consumed.
            for(final EventHandler handler : new LinkedList<EventHandler>(fEventHandlers)) {
                handler.handleMouseEvent(e);
            }
        }

        @Override
        protected void processMouseMotionEvent(final MouseEvent e,
                                               final JLayer<? extends EffectPanel> l)
        {
            for(final EventHandler handler : new LinkedList<EventHandler>(fEventHandlers)) {
                handler.handleMouseMotionEvent(e);
            }
        }

        @Override
        protected void processMouseWheelEvent(final MouseWheelEvent e,
                                              final JLayer<? extends EffectPanel> l)
        {
            for(final EventHandler handler : new LinkedList<EventHandler>(fEventHandlers)) {
                handler.handleMouseWheelEvent(e);
            }
        }

        @Override
        protected void processKeyEvent(final KeyEvent e,
                                       final JLayer<? extends EffectPanel> l)
        {
            for(final EventHandler handler : new LinkedList<EventHandler>(fEventHandlers)) {
                handler.handleKeyEvent(e);
            }
        }

        /**
         * JLayer calls the processXxxEvent methods only for event types in its layer event mask,
         * so mask 0 stops all forwarding to the handlers.
         */
        void setEventInterceptionEnabled(final boolean enable)
        {
            if(enable) {
                fLayer.setLayerEventMask(AWTEvent.KEY_EVENT_MASK |
                                         AWTEvent.MOUSE_EVENT_MASK |
                                         AWTEvent.MOUSE_MOTION_EVENT_MASK |
                                         AWTEvent.MOUSE_WHEEL_EVENT_MASK);
            }
            else {
                fLayer.setLayerEventMask(0);
            }
        }

        abstract void startEffect(Runnable r, boolean b, boolean a);

        abstract void onComponentChange();

        abstract void dispose();

        /**
         * Requires the panel to have non-zero width and height, since BufferedImage rejects zero
         * dimensions; the image is ARGB so unpainted areas stay transparent.
         */
        BufferedImage createSnapshot()
        {
            final BufferedImage snapshot = new BufferedImage(fEffectPanel.getWidth(),
                                                             fEffectPanel.getHeight(),
                                                             BufferedImage.TYPE_INT_ARGB);
            final Graphics2D g2d = snapshot.createGraphics();
            fEffectPanel.paintIntoSnapshot(g2d); // Draw client into snapshot.
            g2d.dispose();
            return snapshot;
        }

        /**
         * Default keeps the live panel painting; an effect that draws its own image in place of
         * the panel returns false here.
         */
        boolean shouldPaint()
        {
            return true;
        }
    }

    //=========================================================================

    private class EffectPanel extends MJPanel
    {
        /**
         * True only while paintIntoSnapshot runs, so the panel paints into the snapshot even while
         * the UI has suppressed normal painting.
         */
        private boolean fSnapshotMode;

        EffectPanel(final Component component)
        {
            super(new BorderLayout());
            add(component);
        }

        void paintIntoSnapshot(final Graphics g2d)
        {
            fSnapshotMode = true;
            paint(g2d);
            fSnapshotMode = false;
        }

        /**
         * Both the background and the children are gated on the same test, so a suppressed panel
         * paints nothing and the layer UI's own image fills its place.
         */
        @Override
        protected void paintComponent(final Graphics graphics)
        {
            if(isPaintPanel()) {
                super.paintComponent(graphics);
            }
        }
        
        @Override
        protected void paintChildren(final Graphics graphics)
        {
            if(isPaintPanel()) {
                super.paintChildren(graphics);
            }
        }
        
        private boolean isPaintPanel()
        {
            return fSnapshotMode || fPanelUI.shouldPaint();
        }
    }
 
    //=========================================================================

    private class BlurredPanelUI extends EffectUI
    {
        /**
         * The plain snapshot, its blurred copy and the current frame are kept together and are all
         * rebuilt by createSnapshots when the size changes.
         */
        private BufferedImage fBlurredSnapshot;
        private BufferedImage fSnapshot;
        private BufferedImage fDrawBuffer;
        private BlurAnimation fCurrentAnimation;
        private AnimationUtils.ImageUpdater  fImageUpdater;

        /**
         * Snapshots are rebuilt whenever an effect is visible, because they hold the layer's old
         * size; the separate-thread path repaints through the image updater's callback, so the
         * direct repaint is needed only when no animation is running.
         */
        @Override
        void onComponentChange()
        {
            if(fEffectOngoing || fBlurred) {
                createSnapshots();
            }

            if(fBlurred) {
                refresh(fBlurred, 1.0, fEffectOngoing);
                if(!fEffectOngoing) {
                    fLayer.repaint();
                }
            }
        }

        /**
         * During an effect the live panel does not paint, so the frame drawn here is the only
         * visible content; it is stretched to the layer's size and nothing is drawn until an image
         * updater exists.
         */
        @Override
        public void paint(final Graphics g, final JComponent c)
        {
            assert fLayer == c : "A BlurredPanelUI instance should only be used with one JLayer.";

            super.paint(g, c); // Draw client panel.

            if(!fEffectOngoing && fBlurred) {
                // In case the content changes, blurred UI maybe is in place now.
                createSnapshots();
                refresh(fBlurred, 1.0, false);
            }

            if(fEffectOngoing || fBlurred) {
                if(fImageUpdater != null) {
                    final BufferedImage drawBuffer = fImageUpdater.getImageBuffer();
                    if(drawBuffer != null) {
                        g.drawImage(drawBuffer, 0, 0, c.getWidth(), c.getHeight(), null);
                    }
                }
            }
        }

        /**
         * Drops the previous animation's images and makes the new BlurAnimation current, which
         * turns any older animation still running into a no-op on its next step.
         */
        @Override
        void startEffect(final Runnable runOnCompletion,
                         final boolean doBlur,
                         final boolean animate)
        {
            fEffectOngoing = true;
            fDrawBuffer = null;
            fBlurredSnapshot = null;
            fSnapshot = null;
            fCurrentAnimation = new BlurAnimation(runOnCompletion, doBlur);
            if(animate) {
                // Input is intercepted for the whole transition into the blurred state; when
                // unblurring it is released at once.
                setEventInterceptionEnabled(doBlur);
                createSnapshots();
                // Ratio 0 computes the starting frame: for a blur that is the sharp snapshot with
                // the blurred copy fully transparent.
                refresh(doBlur, 0, false);
                fAnimator.animate(AnimationTrack.FAST_ACCELERATING, fCurrentAnimation);
            }
            else {
                fCurrentAnimation.finish();
            }
        }

        private void createSnapshots()
        {
            fSnapshot = createSnapshot();
            fBlurredSnapshot = createBlurredSnapshot(fSnapshot);
            fDrawBuffer = new BufferedImage(fSnapshot.getWidth(), fSnapshot.getHeight(),
                                            BufferedImage.TYPE_INT_ARGB);
        }

        /**
         * Blurs a 40 percent copy, e.g. 500x300 shrinks to 200x120, which makes the convolution
         * cheaper, and bilinear scaling back up softens the result further.
         */
        private BufferedImage createBlurredSnapshot(final BufferedImage snapshot)
        {
            final BufferedImage snapshotShrink =
                new BufferedImage(Math.round(snapshot.getWidth() * SHRINK_RATIO),
                                  Math.round(snapshot.getHeight() * SHRINK_RATIO),
                                  BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = snapshotShrink.createGraphics();
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                                 RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2d.drawImage(snapshot, 0, 0, snapshotShrink.getWidth(), snapshotShrink.getHeight(), null);
            g2d.dispose();

            final Kernel kernel = Transitions.createGaussianKernel(4, 1.1);
            // EDGE_NO_OP copies the pixels in a border as wide as the kernel's reach unchanged
            // rather than blurring them against missing neighbours.
            final ConvolveOp blurOp = new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, null);
            final BufferedImage blurredShirnk = blurOp.filter(snapshotShrink, null);

            final BufferedImage blurredSnapshot = new BufferedImage(snapshot.getWidth(),
                                                                    snapshot.getHeight(),
                                                                    BufferedImage.TYPE_INT_ARGB);
            g2d = blurredSnapshot.createGraphics();
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                                 RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2d.drawImage(blurredShirnk, 0, 0, blurredSnapshot.getWidth(), blurredSnapshot.getHeight(), null);
            // A 60 percent white wash over the blurred image lightens it so the overlay reads as
            // faded as well as blurred.
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f));
            g2d.setColor(Color.WHITE);
            g2d.fillRect(0, 0, blurredSnapshot.getWidth(), blurredSnapshot.getHeight());
            g2d.dispose();
            
            return blurredSnapshot;
        }

        /**
         * With onSeparateThread the frame is computed through the image updater and delivered
         * later; otherwise it is computed at once and stored in fDrawBuffer.
         */
        private void refresh(final boolean blurred, final double ratio, final boolean onSeparateThread)
        {
            if(onSeparateThread) {
                if(fImageUpdater == null) {
                    // Created lazily and kept until stopImageUpdaterIfNecessary, so every
                    // animation step reuses one updater.
                    fImageUpdater = new AnimationUtils.ImageUpdater(new ParameterRunnable<BufferedImage>()
                                                     {
                                                         @Override
                                                         public void run(final BufferedImage img) {
                                                             // The result may arrive off the event dispatch
                                                             // thread, so storing it and repainting are handed to
                                                             // that thread.
                                                             MJUtilities.runOnEventDispatchThread(new Runnable()
                                                                                                  {
                                                                                                      @Override
                                                                                                      public void run() {
                                                                                                          fDrawBuffer = img;
                                                                                                          fLayer.repaint();
                                                                                                      }
                                                                                                  });
                                                         }
                                                     });
                }
                fImageUpdater.requestUpdate(new ReturnRunnable<BufferedImage>()
                                            {
                                                @Override
                                                public BufferedImage run() {
                                                    return performRefresh(blurred, ratio);
                                                }
                                            });
            }
            else {
                fDrawBuffer = performRefresh(blurred, ratio);
            }
        }

        /**
         * Allocates a new frame on each call rather than reusing fDrawBuffer, so a frame still
         * being drawn is never overwritten while it is computed.
         */
        private BufferedImage performRefresh(final boolean blurred, final double ratio)
        {
            final BufferedImage animBuffer = new BufferedImage(fSnapshot.getWidth(),
                                                               fSnapshot.getHeight(),
                                                               BufferedImage.TYPE_INT_ARGB);
            final Graphics2D g2d = AnimationUtils.configureForSpeed(animBuffer.createGraphics());
            // For a blur at ratio 0.25, alpha is 0.75 and the blurred copy is laid over the sharp
            // one at 0.25; at ratio 1 it is fully opaque. Unblurring reverses this, so ratio 1
            // leaves only the sharp snapshot.
            final float alpha = (float)(blurred ? 1.0 - ratio : ratio);
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
            g2d.drawImage(fSnapshot, 0, 0, null);
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f - alpha));
            g2d.drawImage(fBlurredSnapshot, 0, 0, null);
            g2d.dispose();
            
            return animBuffer;
        }

        @Override
        void dispose()
        {
            stopImageUpdaterIfNecessary();
        }
        
        @Override
        boolean shouldPaint()
        {
            return !(fEffectOngoing || fBlurred);
        }

        /**
         * The updater is kept while the panel is blurred or animating, so disposing a blurred
         * panel leaves it running; finish calls this again once the effect ends.
         */
        private void stopImageUpdaterIfNecessary()
        {
            if(fBlurred || fEffectOngoing) {
                return; // Still in use.
            }

            if(fImageUpdater != null) {
                fImageUpdater.stop();
                fImageUpdater = null;
            }
        }
            
        /**
         * Reads and writes the enclosing UI's images and flags, and compares itself with
         * fCurrentAnimation to tell whether it is still the active transition.
         */
        private class BlurAnimation implements Animation
        {
            private final boolean  fMakeBlurry;
            private final Runnable fContinuation;
            
            BlurAnimation(final Runnable continuation, final boolean makeBlurry)
            {
                fContinuation = continuation;
                fMakeBlurry = makeBlurry;
            }
            
            @Override
            public void step(final double s)
            {
                // Nulling the shared snapshot forces the active animation to rebuild its images on
                // its next step.
                if(fCurrentAnimation != this) {
                    fSnapshot = null; // Mark snapshot as invalid.
                    return; // We are no longer in focus. Do not update state. GC will clean up.
                }

                // Snapshots are also rebuilt when the layer has been resized since they were
                // taken, so the frame always matches the layer's size.
                if(fSnapshot == null || fSnapshot.getWidth() != fLayer.getWidth() ||
                   fSnapshot.getHeight() != fLayer.getHeight()) {
                    // Snapshot may not have been created yet.
                    createSnapshots();
                }

                refresh(fMakeBlurry, s, true);

                // The Animator's progress s runs toward 1; reaching it ends the effect, and later
                // calls would only recompute the final frame.
                if(s >= 1.0) {
                    finish();
                }
            }
            
            /**
             * Also called directly by startEffect when no animation is wanted. Requires the layer
             * to be inside a container, since it revalidates the parent.
             */
            void finish()
            {
                // Cleared before the repaint so paint takes its settled branch and rebuilds the
                // final frame.
                fEffectOngoing = false;
                fLayer.getParent().revalidate();
                fLayer.repaint();
                // After a blur, interception stays on so input remains blocked while the panel
                // stays blurred.
                if(!fMakeBlurry) {
                    setEventInterceptionEnabled(false);
                }
                // The continuation runs while this animation is still current, so it may start a
                // new effect, which then replaces fCurrentAnimation before the line below.
                if(fContinuation != null) {
                    fContinuation.run();
                }
                fCurrentAnimation = null;
               
                // Runs last because it checks the flags just updated; after an unblur it stops and
                // releases the updater.
                stopImageUpdaterIfNecessary();
            }
        }
    }
 
    //=========================================================================

    private class ShadeEffectUI extends EffectUI
    {
        private final Color fShadeColor;

        /**
         * Set by startEffect and read in paint; the live panel keeps painting underneath because
         * this UI keeps the default shouldPaint.
         */
        private boolean fDoShade;
        
        ShadeEffectUI(final Color shadeColor)
        {
            fShadeColor = shadeColor;
        }

        @Override
        void onComponentChange() {}
        
        @Override
        void dispose() {}

        @Override
        public void addPropertyChangeListener(final PropertyChangeListener listener) {
            super.addPropertyChangeListener(listener);
        }

        /**
         * The animate flag is ignored; the shade appears or disappears on the next repaint.
         */
        @Override
        void startEffect(final Runnable runOnCompletion,
                         final boolean doBlur,
                         final boolean animate)
        {
            fDoShade = doBlur;
            
            // getComponent here is BlurPanel's, so this repaints the whole layer.
            getComponent().repaint();
            // Shading also blocks input: events reaching the layer go to the handlers for as long
            // as the shade is on.
            setEventInterceptionEnabled(doBlur);

            // The shading is not animated, so the continuation runs right away.
            if(runOnCompletion != null) {
                runOnCompletion.run();
            }
        }
        
        /**
         * The fill uses the layer's own size, so it covers the whole client however it is laid
         * out.
         */
        @Override
        public void paint(final Graphics g, final JComponent c)
        {
            super.paint(g, c); // Draw client panel.

            if(fDoShade) {
                // Shade panel.
                g.setColor(fShadeColor);
                g.fillRect(0, 0, c.getWidth(), c.getHeight());
            }
        }
    }
 
    //=========================================================================

    public static abstract class EventHandler
    {
        /**
         * Every method is an empty default, so a subclass overrides only the event kinds it cares
         * about.
         */
        public void handleMouseEvent(final MouseEvent e) {}
        public void handleMouseMotionEvent(final MouseEvent e) {}
        public void handleMouseWheelEvent(final MouseWheelEvent e) {}
        public void handleKeyEvent(final KeyEvent e) {}
    }
}
