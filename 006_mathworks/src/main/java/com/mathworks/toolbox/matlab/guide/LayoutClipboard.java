/*
 * Keeps one shared clipboard for layout areas, working in one of two modes chosen by whether the
 * area has a figure. Without a figure it stores a raw byte array and pastes it at an offset. With
 * a figure, copy records the wrappers and their top-left corner and starts an asynchronous
 * LayoutLooper copy, and CopyCompleted later stores the copied content and the buffer figure.
 * Paste places the content under a suitable enclosure. Each repeated paste at an unchanged
 * location moves 10 pixels further, because the paste count resets only when the location changes.
 */
package com.mathworks.toolbox.matlab.guide;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.toolbox.matlab.guide.palette.LOControlWrapper;

import java.awt.Point;

public class LayoutClipboard
{
    /**
     * Created on the first call of getClipboard and returned by every later call.
     */
    private static LayoutClipboard sClipboard;
    /**
     * Filled only by CopyCompleted, from the first element of the copy result, so it stays null
     * until the asynchronous copy succeeds.
     */
    private Object[] fClipboardContent;
    /**
     * The wrappers passed to copy; paste checks each one's isEnclosable when it picks a parent,
     * and a failed copy nulls this.
     */
    private Object[] fContentSource;
    private byte[] fClipByteArray;
    private Object fBufferFigure;
    
    /**
     * Top-left corner of the last copied selection in base coordinates, or the point set through
     * updatePasteLocation.
     */
    private Point fPasteLocation = new Point(0, 0);
    private LOControlWrapper fPasteParent;
    /**
     * Pastes made since the location last changed; each one adds another step to the offset.
     */
    private int fPasteCount = 0;
    
    private LayoutClipboard()
    {
    }
    
    public static LayoutClipboard getClipboard()
    {
        if (sClipboard == null) {
            
            sClipboard = new LayoutClipboard();
        }
        return sClipboard;
    }
    
    /**
     * In figure mode both results of the asynchronous copy must be present, so this is false
     * between a copy and its completion.
     */
    public boolean canPaste(LayoutArea la)
    {
        boolean res;
        if (la.getFigure() != null) {
            
            res = (fBufferFigure != null && fClipboardContent != null);
        }
        else {
            
            res = (fClipByteArray != null);
        }
        return res;
    }
    
    public void clearClipboard()
    {
        fContentSource = null;
        fClipboardContent = null;
        fClipByteArray = null;
    }
    
    // Figure returned by the copy operation that holds the copied objects.
    Object getBufferFigure()
    {
        return fBufferFigure;
    }
    
    private void resetPasteCount()
    {
        fPasteCount = 0;
    }
    
    private int getPasteStepSize()
    {
        return 10;
    }
        
    /**
     * The offset grows with each paste: count 0 gives 10, and count 2 gives 30.
     */
    private int getPasteOffset()
    {
        return getPasteStepSize() * (fPasteCount + 1);
    }
    
    /**
     * Moves the point back by one step so the first paste, offset 10, lands exactly on p: p
     * (100,50) is stored as (90,40).
     */
    void updatePasteLocation(Point p)
    {
        Point newPasteLocation = new Point(p.x - getPasteStepSize(),
                                           p.y - getPasteStepSize());
        setPasteLocation(newPasteLocation);
    }
    
    /**
     * Only a point that differs resets the count. A null never equals the current point, so it
     * resets the count and moves the location to (0,0).
     */
    private void setPasteLocation(Point p)
    {
        if (!fPasteLocation.equals(p)) {
            
            resetPasteCount();
            if (p != null) {
                
                fPasteLocation = p;
            }
            else {
                
                fPasteLocation.setLocation(0, 0);
            }
        }
    }
    
    public void copy(LayoutArea la, Object obj)
    {
        // Clears both modes first so that data from an earlier copy in the other mode does not
        // stay pasteable.
        clearClipboard();
        Point topLeft = new Point(0, 0);
        if (la.getFigure() == null) {
            
            fClipByteArray = (byte[])obj;
        }
        else {
            
            fContentSource = (Object[])obj;
            if (fContentSource != null && fContentSource.length > 0) {
                
                // Finds the smallest x and y over all the copied controls, starting from the first
                // one: controls at (30,40) and (20,60) give (20,40).
                for (int i = 0; i < fContentSource.length; i++) {
                    
                    LOControlWrapper wrapper = (LOControlWrapper)fContentSource[i];
                    if (i == 0) {
                        
                        // The parent of the first wrapper only; its coordinate system is used to
                        // convert the corner.
                        fPasteParent = wrapper.getParent();
                        topLeft = wrapper.getControl().getLocation();
                    }
                    
                    if (topLeft.x > wrapper.getControl().getLocation().x) {
                        
                        topLeft.x = wrapper.getControl().getLocation().x;
                    }
                    if (topLeft.y > wrapper.getControl().getLocation().y) {
                        
                        topLeft.y = wrapper.getControl().getLocation().y;
                    }
                }
                
                if (fPasteParent != null) {
                    
                    // Converts to base coordinates so the stored location does not depend on the
                    // parent that paste later chooses.
                    fPasteParent.translateToBaseCoordinates(topLeft);
                }
                
                // Returns before the copy finishes; its results arrive in CopyCompleted.
                LayoutLooper.copy(fContentSource, new CopyCompleted(la));
            }
        }
        
        // A null or empty selection, or byte-array mode, leaves the corner at (0,0).
        setPasteLocation(topLeft);
    }
    
    public void paste(LayoutArea la)
    {
        if (canPaste(la)) {
            
            if (la.getFigure() == null) {
                
                // In byte-array mode only the offset is passed; the stored location is not used.
                la.pasteByteArrayClipboard(fClipByteArray, getPasteOffset());
            }
            else {
                
                LOControlWrapper parentWrapper = la.findControl(fPasteLocation);
                boolean parentFound = false;
                
                // Climbs from the control at the paste location to the nearest enclosure that can
                // take every copied wrapper. If any wrapper is not enclosable, the search goes on
                // from that enclosure's parent. A null result means the root object becomes the
                // parent.
                while (parentWrapper != null && !parentFound) {
                    
                    if (parentWrapper.isEnclosure()) {
                        
                        parentFound = true;
                        for (int i = 0; i < fContentSource.length; i++) {
                            
                            if (!((LOControlWrapper)fContentSource[i]).isEnclosable()) {
                                
                                parentWrapper = parentWrapper.getParent();
                                parentFound = false;
                                break;
                            }
                        }
                    }
                    else {
                        
                        parentWrapper = parentWrapper.getParent();
                    }
                }
                
                fPasteParent = parentWrapper;
                Object parent = la.getRootObject();
                Point location = new Point(fPasteLocation);
        
                if (fPasteParent != null) {
                    
                    parent = fPasteParent.getBean();
                    // Converts the base-coordinate location into the chosen parent's coordinates;
                    // with the root as parent it stays in base coordinates.
                    fPasteParent.translateFromBaseCoordinates(location);
                }
                
                location.x += getPasteOffset();
                location.y += getPasteOffset();
                int[] pastePos = new int[] { location.x, location.y };
        
                // Asynchronous; the result is delivered through PasteCompleted.
                LayoutLooper.paste(fClipboardContent, parent, pastePos, new PasteCompleted(la));
            }
            
            // Counted as soon as the paste is started, so the next paste shifts 10 pixels further
            // even before this one completes.
            ++fPasteCount;
        }
    }

    /**
     * Expects the copy result to be an array holding the copied content followed by the buffer
     * figure, then notifies the area through updatePasteCmd.
     */
    private class CopyCompleted implements CompletionObserver
    {
        private LayoutArea fLayoutArea;
        
        CopyCompleted(LayoutArea la)
        {
            fLayoutArea = la;
        }
        
        public void completed(int status, Object obj)
        {
            // A negative status or a null result counts as failure; clearing the source leaves
            // nothing usable for a figure paste.
            if (status >= 0 && obj != null) {
                
                Object[] results = (Object[])obj;
                fClipboardContent = (Object[])results[0];
                fBufferFigure = results[1];
                if (fLayoutArea != null) {
                    
                    fLayoutArea.updatePasteCmd();
                }
            }
            else {
                
                fContentSource = null;
            }
        }
    }
    
    private class PasteCompleted implements CompletionObserver
    {
        private LayoutArea fLayout;
       
        PasteCompleted(LayoutArea la)
        {
            fLayout = la;
        }
        
        public void completed(int id,
                              Object result)
        {
            // Passes the paste result straight to the area; the id is ignored.
            fLayout.duplicateComplete(result);
        }
    }
}
