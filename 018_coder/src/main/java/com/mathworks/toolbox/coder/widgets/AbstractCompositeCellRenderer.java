package com.mathworks.toolbox.coder.widgets;

import com.mathworks.mwswing.MJComponent;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps a set of the direct children that are instances of R next to Swing's own child list. The
 * add and remove overrides are final so the two lists cannot drift apart.
 */
public abstract class AbstractCompositeCellRenderer<R> extends MJComponent
{
    private final Class<R> fRendererType;
    private final Set<R>   fChildRenderers;
    
    /**
     * Creates a new {@code AbstractCompositeCellRenderer}, a renderer which can be composed of any number
     * of additional children's renderers.
     *
     * @param rendererType The class of the Swing component type used as the type R
     *                     in this class's type parameters.
     */
    protected AbstractCompositeCellRenderer(@NotNull final Class<R> rendererType)
    {
        fRendererType = rendererType;
        fChildRenderers = new HashSet<R>();
    }

    /** {@inheritDoc} */
    @Override
    protected final void addImpl(final Component comp, final Object constraints, final int index)
    {
        // Children of other types are still added to the container but are not tracked as
        // renderers. Tracking follows super.addImpl, which first removes a child already here.
        super.addImpl(comp, constraints, index);
        if(fRendererType.isInstance(comp)) {
            fChildRenderers.add((R)comp);
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void remove(final int index)
    {
        // IMPORTANT: Call before super.remove()!
        final Component child = getComponent(index);
        if(fRendererType.isInstance(child)) {
            fChildRenderers.remove(child);
        }
        super.remove(index);
    }

    /** {@inheritDoc} */
    @Override
    public final void removeAll()
    {
        // IMPORTANT: Call before super.removeAll()!
        fChildRenderers.clear();
        super.removeAll();
    }

    /**
     * Gets a read only view of the child renderers directly added to this renderer.
     */
    @NotNull
    protected final Set<R> getChildRenderers() {
        // The view is live: later adds and removes show through it, but callers cannot change the
        // set.
        return Collections.unmodifiableSet(fChildRenderers);
    }

    /**
     * All repaint requests are ignored, so this component never schedules a repaint of itself.
     * Whoever hosts it must paint it.
     */
    @Override
    public void repaint(final long tm, final int x, final int y, final int width, final int height) {}

    @Override
    public void repaint(final Rectangle r) {}

    @Override
    public void repaint() {}
}
