package com.mathworks.toolbox.matlab.guide;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.toolbox.matlab.guide.palette.LOControlWrapper;

import java.awt.Point;

/**
 * Singleton clipboard used for copying and pasting layout components.
 */
public class LayoutClipboard {
    /**
     * Created on the first getClipboard call and then shared by every caller.
     */
    private static LayoutClipboard sClipboard;
    
    /**
     * The wrappers passed to the last copy. Paste walks this array to check that every copied
     * control is enclosable.
     */
    private Object[] fContentSource;
    /**
     * The copied content delivered to CopyCompleted. It stays null until a copy succeeds, which
     * keeps canPaste false.
     */
    private Object[] fClipboardContent;
    private Object fBufferFigure;
    
    /** Stored parent used as a reference for paste coordinates */
    private LOControlWrapper fPasteParent;
    /** Reference coordinates (relative to the base coordinates) used to position pastes */
    private Point fPasteLocation = new Point(0, 0);
    /** Number of consecutive pastes; reset whenever the paste location changes */
    private int fPasteCount = 0;
    
    private LayoutClipboard() {
        
    }
    
    /**
     * Returns the singleton instance of clipboard object.
     * 
     * @return clipboard
     */
    public static LayoutClipboard getClipboard() {
        if(sClipboard == null)
            sClipboard = new LayoutClipboard();
        
        return sClipboard;
    }
    
    /**
     * Returns true if clipboard is valid and can paste from it into
     * the target figure.
     * 
     * @param targetArea target for the paste
     * @return ok to paste
     */
    public boolean canPaste(LayoutArea targetArea) {
        // The target area is not consulted. Paste is allowed once any copy has completed
        // successfully, and clearClipboard nulling the content is enough to block it again.
        return (fBufferFigure != null && fClipboardContent != null);
    }
    
    /**
     * Clears the clipboard of its content.
     */
    public void clearClipboard() {
        fContentSource = null;
        fClipboardContent = null;
        //TODO: Should this also clear the fBufferFigure?
    }
    
    Object getBufferFigure() {
        return fBufferFigure;
    }
    
    private void resetPasteCount() {
        fPasteCount = 0;
    }
    
    private int getPasteStepSize() {
        return 10;
    }
    
    private int getPasteOffset() {
        // Each paste in a series moves one more step from the stored location. With a step of 10,
        // the first paste is offset by 10, the second by 20, the third by 30.
        return getPasteStepSize() * (fPasteCount + 1);
    }
    
    /**
     * Update the clipboard's concept of the paste origin.
     * @param pasteOrigin
     */
    void updatePasteLocation(Point pasteOrigin) {
        // Stored one step back so that the first paste, offset by one step, lands exactly on
        // pasteOrigin. For example, (100, 50) is stored as (90, 40).
        Point pasteLoc = new Point (pasteOrigin.x - getPasteStepSize(), 
                pasteOrigin.y - getPasteStepSize());
        setPasteLocation(pasteLoc);
    }
    
    /**
     * Convenience function to set paste location for the clipboard. This method
     * resets the paste count.
     * @param pasteLoc Location (x, y) point where the paste will originate
     */
    private void setPasteLocation(Point pasteLoc) {
        // The count is kept only while the location stays the same, so repeated pastes cascade. A
        // null argument never equals the current point, so it resets to (0, 0).
        if (!fPasteLocation.equals(pasteLoc)) {
            //new location; reset the paste counter
            resetPasteCount();
            //Set the location
            if (pasteLoc != null)
                fPasteLocation = pasteLoc;
            else
                fPasteLocation.setLocation(0, 0);
        }
    }
        
    /**
     * Copies the elements onto the clipboard.
     * 
     * @param targetArea area whose paste command is updated once the copy completes
     * @param content component wrappers to copy
     */
    public void copy(LayoutArea targetArea, Object content) {         
        //Disassociate the content and clear the save before kicking off the copy
        clearClipboard();
        // Stays (0, 0) when content is null or empty, and that becomes the paste location.
        Point pasteLoc = new Point(0,0);
        
        // content must be an Object[] of LOControlWrapper elements, or null.
        fContentSource = (Object[]) content;
        
        //Special handling for eliminating spaces between components
        if (fContentSource != null && fContentSource.length > 0) {
            //Default the paste parent to that of the first copied control; this
            //paste parent will be checked when pasting; if it no longer yields 
            //an enclosable component, it will be overridden at that time
            for (int i = 0; i < fContentSource.length; i++) {
                LOControlWrapper control = (LOControlWrapper) fContentSource[i];
                if (i == 0) {
                    //First go-around; default paste parent/location
                    //Use paste parent for translation during paste
                    fPasteParent = control.getParent();
                    //Set the paste location with the first object's absolute top left corner
                    pasteLoc = control.getControl().getLocation();
                }
                //Now compare to find the top left corner of all selected objects
                if (pasteLoc.x > control.getControl().getLocation().x)
                    pasteLoc.x = control.getControl().getLocation().x;
                if (pasteLoc.y > control.getControl().getLocation().y)
                    pasteLoc.y = control.getControl().getLocation().y;
            }
            //Translate the base coordinate location (tree coordinates) to the 
            //location from which any paste will be relative (usually root display area)
            if (fPasteParent != null)
                fPasteParent.translateToBaseCoordinates(pasteLoc);
            
            // The clipboard becomes pasteable only when CopyCompleted receives the result. Until
            // then canPaste is false because clearClipboard ran first.
            LayoutLooper.copy(fContentSource, new CopyCompleted(targetArea));
        }
        //Set the paste location to the origin of the top-left most designated object
        setPasteLocation(pasteLoc);         
    }
    
    /**
     * Pastes the clipboard contents into the target area, if possible.
     * 
     * @param target area to paste into
     */
    public void paste(LayoutArea target) {
        if(canPaste(target)) { 
            //Determine paste parent.  Start with the parent found via pasteLocation,
            //and step through its heirarchy until the copied component will be 
            //accepted by an container implementing LOBeanEnclosure
            LOControlWrapper pasteParent = target.findControl(fPasteLocation);
            boolean enclosureFound = false;
            // Climbs the parent chain until it finds an enclosure that accepts every copied
            // control. If none is found, pasteParent ends as null and the root object is used.
            while (pasteParent != null && !enclosureFound) {
                //Walk up the parent chain
               if (pasteParent.isEnclosure()) {
                   enclosureFound = true;
                   //Make sure that all components are enclosable by this item
                   for (int i = 0; i < fContentSource.length; i++) {
                       LOControlWrapper copiedObj = (LOControlWrapper) fContentSource[i];
                       // A single non-enclosable control rejects this enclosure and moves the
                       // search to its parent.
                       if (!copiedObj.isEnclosable()) {
                           pasteParent = pasteParent.getParent();
                           enclosureFound = false;
                           break;
                       }
                   }
               } else {
                   pasteParent = pasteParent.getParent();
               }
            }
            this.fPasteParent = pasteParent;
            Object parentBean = target.getRootObject();
            //Set the paste location to that specified, then translate by the paste offset.
            //The paste location (and thus offset) are relative to the base coordinates.
            //Translate to the location within the paste parent
            Point translatedLoc = new Point(fPasteLocation);
            if (fPasteParent != null) {
                //Establish the bean returned from the paste operation as
                //the parent of the pasted components
                parentBean = fPasteParent.getBean();
                //Translate to paste parent's location
                fPasteParent.translateFromBaseCoordinates(translatedLoc);
            }
            // The offset is added after translation, so it is measured in the paste parent's
            // coordinates.
            translatedLoc.x += getPasteOffset();
            translatedLoc.y += getPasteOffset();
            //Convert the Point object to an array of ints for duplication
            int[] pasteLoc = {translatedLoc.x, translatedLoc.y};
            //Paste from within the local duplicator, with pasteLoc offset from paste parent
            LayoutLooper.paste(fClipboardContent, parentBean, pasteLoc, new PasteCompleted(target));
            //Increment the number of pastes occurring since the paste location was last updated.
            fPasteCount++;
        }
    }
    
    /**
     * Inner class to serve as completion observer for copy to local clipboard
     */
    private class CopyCompleted implements CompletionObserver {
        private LayoutArea fLayoutArea;
        
        CopyCompleted(LayoutArea layoutArea) {
            fLayoutArea = layoutArea;
        }
        
        public void completed(int completionType, Object retValue) {
            // A negative completion type or a null result means failure. The clipboard content
            // stays null from clearClipboard, so paste remains disabled.
            if (completionType < 0 || retValue == null) {
                //Failed.  Clipboard modifications were not made in local copy
                fContentSource = null;
            } else {
                // The result holds the copied content array at index 0 and the buffer figure at
                // index 1.
                Object[] retArray = (Object[]) retValue;
                //Set the object return into the clipboard
                fClipboardContent = (Object[]) retArray[0];
                fBufferFigure = retArray[1];
                //Set the enable state in MWE of a paste menu item
                if (fLayoutArea != null)
                    fLayoutArea.updatePasteCmd();
            }
        }
    }
    
    private class PasteCompleted implements CompletionObserver {
        private LayoutArea fLayout;
        
        PasteCompleted(LayoutArea area) {
            fLayout = area;
        }
        
        public void completed(int completionType, Object retValue) {
            // The result is forwarded whatever the completion type, including on failure.
            fLayout.duplicateComplete(retValue);
        }
    }
}
