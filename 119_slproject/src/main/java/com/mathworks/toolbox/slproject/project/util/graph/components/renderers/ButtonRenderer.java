/*
 * Makes a button that does no layout, repaint or property-change work of its own. Visibility is
 * held in a field rather than in the component's real state. Font metrics are cached until a
 * different font is set. Validation, repaint requests and property-change events are all
 * swallowed.
 */
package com.mathworks.toolbox.slproject.project.util.graph.components.renderers;

import com.mathworks.mwswing.MJButton;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;

@ThreadCheck(access = OnlyEDT.class)
class ButtonRenderer extends MJButton {
    private boolean fVisible;
    private FontMetrics fFontMetrics;

    ButtonRenderer() {
        fVisible = true;
        fFontMetrics = null;
    }

    @Override
    public void setVisible(final boolean visible) {
        // Only the field changes; super.setVisible is not called, so Swing's own visibility state
        // for the button is left as it was.
        fVisible = visible;
    }

    @Override
    public boolean isVisible() {
        return fVisible;
    }

    @Override
    public FontMetrics getFontMetrics(final Font font) {
        // The metrics are fetched once and then reused for any font argument, until setFont clears
        // the cache.
        if (fFontMetrics == null) {
            fFontMetrics = super.getFontMetrics(font);
        }
        return fFontMetrics;
    }

    @Override
    public void setFont(final Font font) {
        // This is a reference comparison, so an equal but distinct Font object also discards the
        // cached metrics.
        if (font != getFont()) {
            fFontMetrics = null;
        }
        super.setFont(font);
    }

    @Override
    public boolean isOpaque() {
        // The button always reports itself non-opaque, so whatever is painted beneath it stays
        // visible.
        return false;
    }

    @Override
    public void invalidate() {
        // Do Nothing
    }

    @Override
    public void revalidate() {
        // Do Nothing
    }

    @Override
    public void validate() {
        // Do Nothing
    }

    @Override
    public void repaint(final long tm, final int x, final int y, final int width, final int height) {
        // Do Nothing
    }

    @Override
    public void repaint(final Rectangle r) {
        // Do Nothing
    }

    @Override
    protected void firePropertyChange(final String propertyName, final Object oldValue, final Object newValue) {
        // Do Nothing
    }
}
