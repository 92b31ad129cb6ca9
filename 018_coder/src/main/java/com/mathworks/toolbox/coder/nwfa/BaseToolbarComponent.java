package com.mathworks.toolbox.coder.nwfa;

import com.mathworks.toolbox.coder.nwfa.util.AttentionFader;
import com.mathworks.toolbox.coder.nwfa.util.Painter;
import com.mathworks.toolbox.coder.wfa.core.AnimationTrack;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Base for toolbar components that draw attention in two ways: by blinking through the
 * ToolbarButtonSupport a subclass supplies, and by a one-shot fade that shows a scaled, fading
 * picture of the component on an effect target. performAttentionFade creates a ToolbarFader, which
 * paints the component through paintToScale. On each paintFadedImage call it asks the effect
 * target to render fEffectPainter, which draws the fader's current image at the fader's current
 * rect and opacity. The fade's start and end callbacks mark the target busy and switch the
 * emphasizing hooks that subclasses may override.
 */
abstract class BaseToolbarComponent
        extends ToolbarComponent
{
    private static final double ATTENTION_SCALE_FACTOR = 1.10;

    private final Painter<Component> fEffectPainter;
    private AttentionFader fAttentionFader;
    private AttentionFader.AttentionEffectTarget fEffectTarget;
    /**
     * Starts at (0, 0); setting it to null makes performAttentionFade do nothing.
     */
    private Point fAttentionVector = new Point();
    /**
     * Both are true only while paintToScale runs, so subclass paint code can tell drawing the
     * effect buffer from normal painting.
     */
    private boolean fPaintingBuffer, fEffectScaled;

    protected BaseToolbarComponent()
    {
        this(null);
    }

    protected BaseToolbarComponent(final AttentionFader.AttentionEffectTarget effectTarget)
    {
        // Reads fAttentionFader when it paints, so it must only run while a fade is active. The
        // previous composite is restored so the fade's alpha does not carry into later drawing on
        // the same Graphics.
        fEffectPainter = new Painter<Component>() {
            public void paint(final Component c, final Graphics2D g)
            {
                final Rectangle bounds =
                        fAttentionFader.getCurrentRect();
                final Composite prevComposite = g.getComposite();
                g.setComposite(AlphaComposite.getInstance(
                        AlphaComposite.SRC_OVER,
                        (float) fAttentionFader.getOpacity()));
                g.drawImage(fAttentionFader.getImage(),
                            bounds.x, bounds.y, null);
                g.setComposite(prevComposite);
            }
        };

        // A null target, as from the no-argument constructor, leaves performAttentionFade a no-op
        // until setEffectTarget supplies one.
        setEffectTarget(effectTarget);
    }

    @Override
    public void drawAttention()
    {
        getToolbarButtonSupport().blink();
    }

    @Override
    public void stopDrawingAttention()
    {
        getToolbarButtonSupport().stopBlinking();
    }

    void performAttentionFade(final AnimationTrack timings)
    {
        // Only one fade runs at a time: a live fader blocks a new one until finishNotify clears
        // it. A missing vector or target skips the effect.
        if (fAttentionFader != null ||
            fAttentionVector == null ||
            fEffectTarget == null) {
            return;
        }

        fAttentionFader = new ToolbarFader();
        fAttentionFader.play(getToolbarButtonSupport().getAnimator(),
                             timings,
                             1,
                             100,
                             false);
    }

    /**
     * The field is not cleared here; only finishNotify resets it.
     */
    void stopAttentionFade()
    {
        if (fAttentionFader != null) {
            fAttentionFader.stop(getToolbarButtonSupport().getAnimator());
        }
    }

    public Point getAttentionVector()
    {
        return fAttentionVector;
    }

    public void setAttentionVector(final Point attentionVector)
    {
        fAttentionVector = attentionVector;
    }

    public AttentionFader.AttentionEffectTarget getEffectTarget()
    {
        return fEffectTarget;
    }

    public void setEffectTarget(final AttentionFader.AttentionEffectTarget effectTarget)
    {
        fEffectTarget = effectTarget;
    }

    protected final boolean isPaintingEffectBuffer()
    {
        return fPaintingBuffer;
    }

    protected final boolean isEffectBufferScaled()
    {
        return fEffectScaled;
    }

    /**
     * Supplies both the blink behaviour and the animator that fades play and stop on.
     */
    protected abstract ToolbarButtonSupport getToolbarButtonSupport();

    /**
     * Receives true from fadeStartNotify and false from fadeEndNotify.
     */
    protected void setEmphasizingMode(final boolean emphasizing)
    {
        // Default is no-op.
    }

    /**
     * Receives each progress value passed to fadeProgressNotify while the fade runs.
     */
    protected void setEmphasizingProgress(final double progress)
    {
        // Default is no-op.
    }

    private class ToolbarFader extends AttentionFader
    {
        ToolbarFader()
        {
            super(new AttentionFader.AttentionFadeable() {
                public Component getFadeableComponent()
                {
                    return BaseToolbarComponent.this.getComponent();
                }

                public boolean isPaintableToScale()
                {
                    return true;
                }

                public void paintToScale(final Graphics2D g,
                                         final double scaleFactor)
                {
                    // The clip is cleared so the whole component is drawn whatever clip g carries.
                    // Scaling before paint draws the component at scaleFactor; for example, 2.5
                    // makes it 2.5 times as large and sets fEffectScaled, while 1.0 leaves it
                    // false.
                    fPaintingBuffer = true;
                    fEffectScaled = scaleFactor != 1.0;
                    g.setClip(null);
                    g.scale(scaleFactor, scaleFactor);
                    BaseToolbarComponent.this.getComponent().paint(g);
                    fPaintingBuffer = false;
                    fEffectScaled = false;
                }

                public void fadeStartNotify()
                {
                    // Reads fEffectTarget when the fade starts, so replacing the target during a
                    // fade changes which target is told the effect has ended.
                    BaseToolbarComponent.this.fEffectTarget.setEffectUnderway(true);
                    setEmphasizingMode(true);
                }

                public void fadeProgressNotify(final double progress)
                {
                    setEmphasizingProgress(progress);
                }

                public void fadeEndNotify()
                {
                    setEmphasizingMode(false);
                    BaseToolbarComponent.this.fEffectTarget.setEffectUnderway(false);
                }
            }, BaseToolbarComponent.this.fEffectTarget.getTargetComponent(),
                    BaseToolbarComponent.this.getAttentionVector());

            withScale(5.0 / 2.0).withFade(7.0 / 10.0);
        }

        protected void paintFadedImage(final Image image,
                                       final Rectangle bounds,
                                       final double opacity)
        {
            // Nothing is drawn here; the target is asked to render fEffectPainter, which reads the
            // image, bounds and opacity back from the fader rather than from these arguments.
            fEffectTarget.requestEffectRender(fEffectPainter);
        }

        protected void finishNotify()
        {
            // Clearing the field lets performAttentionFade start the next fade.
            fAttentionFader = null;
        }
    }
}
