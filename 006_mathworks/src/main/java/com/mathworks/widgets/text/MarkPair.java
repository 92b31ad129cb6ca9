package com.mathworks.widgets.text;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.EditorUI;
import org.netbeans.editor.InvalidMarkException;
import org.netbeans.editor.Mark;
import org.netbeans.editor.MarkFactory;
import org.netbeans.editor.Utilities;

/**
 * MarkPair keeps track of a starting and ending {@link Mark} pair.
 * Additionally it provides repaint functionality using those marks.
 *
 */
public class MarkPair {
    private final MarkFactory.DrawMark fStart;
    private final MarkFactory.DrawMark fEnd;
    private final BaseDocument fDoc;

    /**
     * Both marks start at offset 0. Only the start mark activates the draw layer.
     */
    public MarkPair(String layerId, EditorUI ui, BaseDocument doc) throws InvalidMarkException, BadLocationException {
        if (layerId == null) {
            throw new IllegalArgumentException("'layerName' cannot be null");
        }
        if (ui == null) {
            throw new IllegalArgumentException("'ui' cannot be null");
        }
        if (doc == null) {
            throw new IllegalArgumentException("'doc' cannot be null");
        }
        fDoc = doc;
        fStart = new MarkFactory.DrawMark(layerId, ui);
        fEnd = new MarkFactory.DrawMark(layerId, ui);
        fStart.setActivateLayer(true);
        // The marks are inserted after the layer flag is set.
        Utilities.insertMark(fDoc, fStart, 0);
        Utilities.insertMark(fDoc, fEnd, 0);
    }

    public String getLayerName() { return fStart.getLayerName(); }

    /** The end mark activates the layer too (where a later pair overlaps this one's end). */
    public void setEndMarkActive() { fEnd.setActivateLayer(true); }

    public int getStartOffset() throws InvalidMarkException {
        return fStart.getOffset();
    }

    public int getEndOffset() throws InvalidMarkException {
        return fEnd.getOffset();
    }

    public void remove() {
        removeSafely(fStart);
        removeSafely(fEnd);
    }

    /**
     * Offsets are read before remove(), because after removal the marks are no longer valid. Every
     * exception is swallowed, and the stack trace is printed only when the system property
     * netbeans.debug.exceptions is true.
     */
    public void removeAndRepaint(EditorUI ui) {
        try {
            int offset1 = -1;
            int offset2 = -1;
            if (fStart.isValid()) {
                offset1 = fStart.getOffset();
            }
            if (fEnd.isValid()) {
                offset2 = fEnd.getOffset();
            }
            remove();

            // Repaints only if both marks were still valid before removal.
            if (offset1 != -1 && offset2 != -1) {
                ui.repaintBlock(offset1, offset2);
            }
        } catch (Exception ex) {
            if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The start mark moves first and then the end mark. If the first move throws, the end mark is
     * left where it was.
     */
    public void move(int offset1, int offset2) throws InvalidMarkException, BadLocationException {
        Utilities.moveMark(fDoc, fStart, offset1);
        Utilities.moveMark(fDoc, fEnd, offset2);
    }

    public void repaint(EditorUI ui) throws InvalidMarkException, BadLocationException {
        if (fStart.isValid() && fEnd.isValid()) {
            ui.repaintBlock(fStart.getOffset(), fEnd.getOffset());
        }
    }

    /**
     * Determine whether it's safe to paint only the area in between the start and end marks.
     * This check is performed to optimize the repainting of the text highlighting caused by
     * moving the marks.  By not allowing this optimization to happen when it is not safe,
     * we end up performing a repaint of the entire visible rectangle which will always result
     * in the correct text highlighting.
     *
     * If the startRectangle parameter is provided, this method will check whether that rectangle
     * (which is calculated earlier than when this method runs) overlaps with the visible
     * rectangle.  This check can be performed in cases when the view is scrolled such that the
     * difference of paintable visible rectangle and the startRectangle gives a safe rectangle
     * to repaint in order to optimize the text highlighting.
     */
    public void repaint(EditorUI ui, Rectangle startRectangle) throws InvalidMarkException, BadLocationException {
        // Without a start rectangle this is the same as a plain repaint of the block between the
        // marks.
        if (startRectangle == null) {
            repaint(ui);
        } else if (fStart.isValid() && fEnd.isValid()) {
            // The clone keeps the caller's rectangle unchanged. startRectangle is in screen
            // coordinates and is converted to component coordinates here.
            final Rectangle startRect = convertToComponent(ui, (Rectangle)startRectangle.clone());
            final Rectangle endRect = ui.getComponent().modelToView(fStart.getOffset())
                    .union(ui.getComponent().modelToView(fEnd.getOffset()));
            final Rectangle visibleRect = ui.getComponent().getVisibleRect();
            // Nothing is repainted when the marked block lies wholly outside the visible area.
            if (endRect.intersects(visibleRect)) {
                // There is a chance we can make things faster if we only repaint the delta
                // between the truncated initial rectangle and the new visible rectangle
                Rectangle repaintRect = endRect.intersection(visibleRect);
                if (repaintRect.intersects(startRect)) {
                    Rectangle[] difference = SwingUtilities.computeDifference(repaintRect, startRect);
                    if (difference.length > 0) {
                        // make sure previous repaints are completed before trying to repaint
                        // something else that might overlap
                        RepaintManager.currentManager(ui.getComponent()).paintDirtyRegions();
                        for (int i = 0; i != difference.length; ++i) {
                            ui.getComponent().repaint(difference[i]);
                        }
                    }
                } else {
                    ui.getComponent().repaint(repaintRect);
                }
            }
        }
    }

    /**
     * Changes the rectangle it is given in place and returns that same object.
     */
    private Rectangle convertToComponent(final EditorUI ui, final Rectangle rectangleToDraw) {
        Point rectangleLocation = rectangleToDraw.getLocation();
        SwingUtilities.convertPointFromScreen(rectangleLocation, ui.getComponent());
        rectangleToDraw.setLocation(rectangleLocation);
        return rectangleToDraw;
    }

    public void moveAndRepaint(EditorUI ui, int offset1, int offset2) throws InvalidMarkException, BadLocationException {
        move(offset1, offset2);
        repaint(ui);
    }

    /**
     * Invalid marks are skipped, and an InvalidMarkException from remove is swallowed. Because of
     * this, removing the pair twice does nothing the second time.
     */
    private void removeSafely(Mark mark) {
        try {
            if (mark.isValid()) {
                mark.remove();
            }
        } catch(InvalidMarkException ex) {
            if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                ex.printStackTrace();
            }
        }
    }

}
