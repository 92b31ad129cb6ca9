/*
 * JLabel used for drawing in the component graph renderers. It keeps its own visibility flag and
 * turns invalidation, repaint and property-change calls into no-ops, so changes made between
 * paints trigger no Swing layout or repaint work. Font metrics are cached until a different Font
 * object is set.
 */
package com.mathworks.toolbox.slproject.project.util.graph.components.renderers;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;

import javax.swing.JLabel;

/**
 * Class that will be used for the JLabel's created by the component graph renderers.
 */
@ThreadCheck(access = OnlyEDT.class)
class LabelRenderer extends JLabel {

    /**
     * Read and written only by the overrides below; Swing's own visibility state is never changed.
     */
    private boolean fVisible = true;
    private FontMetrics fFontMetrics = null;

    @Override
    public void setVisible(final boolean visible) {
        fVisible = visible;
    }

    @Override
    public boolean isVisible() {
        return fVisible;
    }

    @Override
    public boolean isOpaque() {
        return false;
    }

    @Override
    public void invalidate() { }

    @Override
    public void revalidate() { }

    @Override
    public void validate() { }

    @Override
    public void repaint(final long tm, final int x, final int y, final int width, final int height) { }

    @Override
    public void repaint(final Rectangle r) { }

    @Override
    protected void firePropertyChange(final String propertyName, final Object oldValue, final Object newValue) {

    }

    @Override
    public FontMetrics getFontMetrics(final Font f) {
        // The first result is kept and returned for any font argument until setFont clears it.
        if (fFontMetrics == null) {
            fFontMetrics = super.getFontMetrics(f);
        }
        return fFontMetrics;
    }

    @Override
    public void setFont(final Font f) {
        // This is a reference comparison, so setting the same Font object keeps the cached
        // metrics.
        if (f != getFont()) {
            fFontMetrics = null;
        }
        super.setFont(f);
    }
}
