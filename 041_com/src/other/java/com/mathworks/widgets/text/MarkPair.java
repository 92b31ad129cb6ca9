/*
 * Keeps two NetBeans draw marks in one document, both tagged with the same layer name, to delimit
 * a text range that follows edits. The constructor inserts both marks at offset 0, with only the
 * start mark activating the layer; move then places them, and the repaint methods redraw the
 * range. One repaint variant limits the work to the parts outside a given screen area. remove
 * takes out both marks and tolerates marks that are already invalid.
 */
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

public class MarkPair
{
    private final MarkFactory.DrawMark fStart;
    private final MarkFactory.DrawMark fEnd;
    private final String fLayerName;
    private final BaseDocument fDoc;
    
    /**
     * Every argument is checked before any mark is created, so a null argument throws
     * IllegalArgumentException and inserts nothing.
     */
    public MarkPair(String layerName, EditorUI editorUI, BaseDocument doc)
                             throws InvalidMarkException, BadLocationException
    {
        if(layerName == null)
        {
            throw new IllegalArgumentException("'layerName' cannot be null");
        }
        
        if(editorUI == null)
        {
            throw new IllegalArgumentException("'ui' cannot be null");
        }
        
        if(doc == null)
        {
            throw new IllegalArgumentException("'doc' cannot be null");
        }
        
        fDoc = doc;
        fLayerName = layerName;
        fStart = new MarkFactory.DrawMark(fLayerName, editorUI);
        fEnd = new MarkFactory.DrawMark(fLayerName, editorUI);
        // Only the start mark activates the layer; setEndMarkActive turns it on for the end mark
        // as well.
        fStart.setActivateLayer(true);
        // Both marks start at offset 0, so the range is empty until move is called.
        Utilities.insertMark(fDoc,fStart, 0);
        Utilities.insertMark(fDoc,fEnd, 0);        
    }
    
    public void setEndMarkActive()
    {
        fEnd.setActivateLayer(true);
    }
    
    public String getLayerName()
    {
        return fLayerName;
    }
    
    private boolean isEndMarkActive()
    {
        return fEnd.getActivateLayer();
    }
    
    public int getStartOffset()
                                            throws InvalidMarkException
    {
        return fStart.getOffset();
    }
    
    public int getEndOffset()
                                          throws InvalidMarkException
    {
        return fEnd.getOffset();
    }
    
    /**
     * Each mark is removed on its own, so a failure on the start mark does not stop removal of the
     * end mark.
     */
    public void remove()
    {
        removeSafely(fStart);
        removeSafely(fEnd);
    }
    
    /**
     * Offsets are used exactly as given, and the start mark is moved first.
     */
    public void move(int start, int end)
                                                     throws InvalidMarkException, BadLocationException
    {
        Utilities.moveMark(fDoc, fStart, start);
        Utilities.moveMark(fDoc, fEnd, end);
    }
    
    /**
     * Skips repainting when either mark is no longer valid, as after remove.
     */
    public void repaint(EditorUI editorUi)
                                                  throws InvalidMarkException, BadLocationException
    {
        if(fStart.isValid() && fEnd.isValid())
        {
            editorUi.repaintBlock(fStart.getOffset(), fEnd.getOffset());
        }
    }
    
    /**
     * Repaints only the parts of the mark's visible bounds that lie outside dirtyArea, which is
     * given in screen coordinates; a null dirtyArea repaints the whole block.
     */
    public void repaint(EditorUI editorUi, Rectangle dirtyArea)
                                                  throws InvalidMarkException, BadLocationException
    {
        if(dirtyArea == null)
        {
            repaint(editorUi);
        }
        else if(fStart.isValid() && fEnd.isValid())
        {
            // dirtyArea is in screen coordinates, and needs to be converted to
            // component coordinates. We clone it, to protect the original.
            Rectangle componentDirty =
                convertToComponent(editorUi, (Rectangle) dirtyArea.clone());
            // The bounds are the union of the caret rectangles at the two offsets; for example,
            // (10,20,1,16) and (90,20,1,16) give (10,20,81,16).
            final Rectangle markBounds = 
                editorUi.getComponent().modelToView(fStart.getOffset()).
                    union(editorUi.getComponent().modelToView(fEnd.getOffset()));
            final Rectangle visibleRect = 
                editorUi.getComponent().getVisibleRect();
            if(markBounds.intersects(visibleRect))
            {
                final Rectangle visibleMarkBounds = markBounds.intersection(visibleRect);
                if(visibleMarkBounds.intersects(componentDirty))
                {
                    // computeDifference returns the pieces of the visible mark bounds that the
                    // dirty area does not cover; if the dirty area covers all of it, nothing is
                    // repainted.
                    final Rectangle[] rectsToRepaint =
                        SwingUtilities.computeDifference(visibleMarkBounds, componentDirty);
                    if(rectsToRepaint.length > 0)
                    {
                        // We know some portion of the mark needs to be repainted...
                        // ...so force dirty regions to repaint in advance
                        RepaintManager.currentManager(editorUi.getComponent()).paintDirtyRegions();
                        
                        // And only then do we mark what we need to be repainted
                        for(int i = 0; i != rectsToRepaint.length; ++i)
                        {
                            editorUi.getComponent().repaint(rectsToRepaint[i]);
                        }
                    }
                }
                else
                {
                    // When the dirty area misses the mark entirely, the whole visible part of the
                    // mark is repainted.
                    editorUi.getComponent().repaint(visibleMarkBounds);               
                }
            }
        }
    }
    
    /**
     * Converts only the location and leaves the size unchanged. The argument itself is modified,
     * which is why the caller passes a clone.
     */
    private Rectangle convertToComponent(EditorUI editorUi,
                                         Rectangle toConvert)
    {
        final Point upperLeftCorner = toConvert.getLocation();
        SwingUtilities.convertPointFromScreen(upperLeftCorner, 
                                              editorUi.getComponent());
        toConvert.setLocation(upperLeftCorner);
        return toConvert;
    }
    
    public void moveAndRepaint(EditorUI editorUi, int start, int end)
                                                                     throws InvalidMarkException, BadLocationException
    {
        move(start, end);
        repaint(editorUi);
    }
    
    /**
     * Skips a mark that is already invalid and swallows InvalidMarkException, printing it only
     * when the netbeans.debug.exceptions system property is true.
     */
    private void removeSafely(Mark mark)
    {
        try
        {
            if(mark.isValid())
            {
                mark.remove();
            }
        }
        catch(InvalidMarkException i)
        {
            if(Boolean.getBoolean("netbeans.debug.exceptions"))
            {
                i.printStackTrace();
            }
        }
    }
}
