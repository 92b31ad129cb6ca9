/*
 * Extends SyntaxTextPane with extra painters drawn over its normal rendering, a shifted background
 * while read-only, and helpers that turn line positions or variable names into screen points.
 * Painters are added and removed through package methods and run in insertion order on every
 * paint. The integration context is held weakly, so the pane does not keep it alive and
 * getIntegrationContext may return null.
 */
package com.mathworks.toolbox.coder.nide.editor;

import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.util.Pair;
import com.mathworks.widgets.SyntaxTextPane;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.jetbrains.annotations.Nullable;

public class CoderSyntaxTextPane extends SyntaxTextPane {
    private final WeakReference<EditorIntegrationContext> fIntegrationContext;
    private final BackingStore<Document> fBackingStore;
    private final List<StpPainter> fPainters;

    /**
     * Base background that the cached fAltered was derived from; a mismatch with the current base
     * triggers recomputation.
     */
    private Color fOldBackground;
    private Color fAltered;

    CoderSyntaxTextPane(EditorIntegrationContext context,
                        BackingStore<Document> backingStore) {
        super();
        fIntegrationContext = new WeakReference<>(context);
        fBackingStore = backingStore;
        fPainters = new LinkedList<>();
        // Stores the pane under its own CodePane client property, where code holding it as a plain
        // JComponent can read it back.
        putClientProperty("CodePane", this);
    }

    @Override
    public void paintComponent(final Graphics g) {
        try {
            super.paintComponent(g);

            // Painters draw on a copy of the Graphics that is disposed in finally, so changes they
            // make to color, transform or clip do not leak back into g.
            final Graphics2D g2 = (Graphics2D) g.create();
            try {
                for (final StpPainter painter : fPainters) {
                    painter.paint(this, g2);
                }
            } finally {
                g2.dispose();
            }
        }
        // If painting fails, schedule another repaint while the pane is still showing.
        catch (final IllegalStateException ise) {
            // The retry is deferred to the event queue and requested only while the pane is
            // showing, so a hidden pane does not keep repainting.
            SwingUtilities.invokeLater(new Runnable() {
                @Override public void run() {
                    if (isShowing()) {
                        repaint();
                    }
                }
            });
        }
    }

    /**
     * Overridden to increase the contrast slightly between read-only and editable states.
     */
    @Override
    public Color getBackground() {
        // Editable panes use the normal background. Read-only panes return a cached tint shifted
        // by 0.06 from the base, recomputed when nothing is cached or the base has changed;
        // switching the background from white to grey, for example, produces a new tint on the
        // next call.
        if (isEditable()) {
            return super.getBackground();
        } else if ((fAltered == null)
                || (fOldBackground == null)
                || !fOldBackground.equals(super.getBackground())) {
            fOldBackground = super.getBackground();
            fAltered = GuiDefaults.brightenOrDarken(super.getBackground(), 0.06f);
        }
        return fAltered;
    }

    /**
     * Overridden to ensure appearance is updated correctly.
     */
    @Override
    public void setEditable(final boolean editable) {
        super.setEditable(editable);
        // The repaint is needed because getBackground depends on the editable state.
        repaint();
    }

    public Point getPointForPosition(final int lineNumber, final int lineOffset)
        throws BadLocationException {

        // Adds lineOffset to the start offset of lineNumber and converts that document offset to a
        // point; an out-of-range line or offset surfaces as BadLocationException.
        return getPointFromPos(getLineStart(lineNumber) + lineOffset);
    }

    /**
     * Scrolls the pane to the variable's start offset before returning its point; returns null
     * without scrolling when no point is found for the variable.
     */
    public Point getPointForVariable(final String variable) {
        final Pair<Integer, Point> testingPointFromVariable =
            CoderEditorUtils.getTestingPointFromVariable(variable, this);
        if (testingPointFromVariable != null) {
            final Integer startOffset = testingPointFromVariable.getFirst();
            CoderEditorUtils.scrollTo(this, startOffset, true);
            return testingPointFromVariable.getSecond();
        }

        return null;
    }

    BackingStore<Document> getBackingStore() {
        return fBackingStore;
    }

    void addStpPainter(final StpPainter painter) {
        fPainters.add(painter);
        repaint();
    }

    void removeStpPainter(final StpPainter painter) {
        // Removes only the first equal entry, since the list allows duplicates.
        fPainters.remove(painter);
        repaint();
    }

    @Nullable
    EditorIntegrationContext getIntegrationContext() {
        return fIntegrationContext.get();
    }
}
