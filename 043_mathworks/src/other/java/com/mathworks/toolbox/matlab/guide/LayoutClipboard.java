package com.mathworks.toolbox.matlab.guide;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.toolbox.matlab.guide.palette.LOControlWrapper;
import com.mathworks.toolbox.matlab.guide.utils.LayoutWorker;

import java.awt.Point;

/**
 * @brief Singleton class that manages a clipboard of which controls can
 *        be copied and pasted from one Layout Area to another.
 */
public class LayoutClipboard {

    private static LayoutClipboard sClipboard = null;
    
    private Object [] fContentSource; 
    private Object [] fClipboardContent;
    private Point fPasteLocation;
    private int fPasteCount;
    private LOControlWrapper fPasteParent;
    private Object fBufferFigure;
    
    private LayoutClipboard()
    {
    	fPasteLocation = new Point(0,0);
		fPasteCount = 0;
    }
    
    /**
     * @brief Gets a reference to the one singleton clipboard.
     */
    public static LayoutClipboard getClipboard()
    {
    	if (sClipboard == null)
    		sClipboard = new LayoutClipboard();
    	return sClipboard;
    }
       
    /**
     * @brief Queries whether the content of the clipboard will be accepted 
     *        if pasted to a particular Layout Area.
     * @param layout is the Layout Area in question.
     * @return true if the clipboard contains content that should be 
     *         acceptable to the given layout area.
     */
    public boolean canPaste(LayoutArea layout)
    {
    	return fBufferFigure != null && fClipboardContent != null;    	
    }   
    
    /**
     * @brief Removes all content from the clipboard.
     */
    public void clearClipboard()
    {
    	fContentSource = null;
    	fClipboardContent = null;
    }
    
    /**
     * @brief Retrieves the figure being used for holding content in the clipboard.
     * @return the figure or null if nothing has been copied yet.
     */   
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

    private int getPasteOffset()
    {
    	// The first paste is offset by one step and each later paste adds another: 10, 20, 30 for
    	// fPasteCount 0, 1, 2.
    	return getPasteStepSize() * (fPasteCount + 1);
    }
    
    /**
     * Steps back by one step so the first paste lands exactly on the position. For example,
     * (50,40) is stored as (40,30), the first paste goes to (50,40) and the second to (60,50).
     */
    void updatePasteLocation(Point position)
    {
    	setPasteLocation(new Point(position.x - getPasteStepSize(), 
								   position.y - getPasteStepSize()));
    }
    
    /**
     * The count resets only when the location actually changes, so repeated pastes at one spot
     * cascade. A null position never equals the stored point, so it resets the location to the
     * origin.
     */
    private void setPasteLocation(Point position)
    {
    	// if the paste location changes, reset the count of consecutive pastes 
    	if (!fPasteLocation.equals(position))
    	{
    		resetPasteCount();
    		if (position != null)
    			fPasteLocation = position;
    		else
    			fPasteLocation.setLocation(0,0);
    	}
    }
     
    /**
     * @brief Copies the designated source controls to the clipboard.
     * @param layout is the source Layout Area.
     * @param sourceCtrls is an array of the source controls.
     */
    public void copy(LayoutArea layout, Object sourceCtrls)
    {
    	// The buffer figure is kept, so canPaste stays false until the new copy completes and sets
    	// the content again.
    	clearClipboard();

    	Point pastePoint = new Point(0,0);
    	// notify the looper to copy the selected controls
    	fContentSource = (Object[]) sourceCtrls;
    	if (fContentSource != null && fContentSource.length > 0)
    	{
    		// the paste location is based on the top left most corner
    		// of the copied controls
    		for (int ii = 0; ii < fContentSource.length; ii++)
    		{
    			LOControlWrapper control = (LOControlWrapper) fContentSource[ii];
    			if (ii == 0) 
    			{
    				// The first control's parent defines the coordinate frame. The minimum corner
    				// is converted to base coordinates so paste can map it into any target parent.
    				fPasteParent = control.getParent();
    				pastePoint = control.getControl().getLocation();
    			}
    			if (pastePoint.x > control.getControl().getLocation().x)
    				pastePoint.x = control.getControl().getLocation().x;
    			if (pastePoint.y > control.getControl().getLocation().y)
    				pastePoint.y = control.getControl().getLocation().y;
    		}
			if (fPasteParent != null)
				fPasteParent.translateToBaseCoordinates(pastePoint);

    		CopyCompleted target = new CopyCompleted(layout);
    		LayoutLooper.copy(fContentSource, target);
    	}
    	setPasteLocation(pastePoint);
    }
    
    /** 
     * @brief Pastes the clipboard content into the given Layout Area.
     * @param layout is the area where the contents should be pasted.
     */
    public void paste(LayoutArea layout)
    {
    	if (canPaste(layout))
    	{
    		// when pasting from the clipboard, first find the correct target for the paste
    		LOControlWrapper targetParent = layout.findControl(fPasteLocation);
    		boolean foundTarget = false;
    		// next determine if a valid target was found and if it is valid for all controls to be pasted
    		while (targetParent != null && foundTarget == false)
    		{
    			if (targetParent.isEnclosure())
    			{
    				foundTarget = true;
    				for (Object item : fContentSource)
    					if (!((LOControlWrapper) item).isEnclosable())
    					{
    						foundTarget = false;
    						targetParent = targetParent.getParent();
    						break;
    					}
    			}
    			else
    				targetParent = targetParent.getParent();
    		}
    		fPasteParent = targetParent;
    		
    		Object targetBean = layout.getRootObject();
    		Point pastePoint = new Point(fPasteLocation);
			if (fPasteParent != null)
			{
				targetBean = fPasteParent.getBean();
				fPasteParent.translateFromBaseCoordinates(pastePoint);
			}
			int [] startPoint = new int [] {pastePoint.x += getPasteOffset(),
					                        pastePoint.y += getPasteOffset()};
    		// notify the looper to paste the controls at the given location
    		LayoutLooper.paste(fClipboardContent, targetBean, startPoint, 
    				new PasteCompleted(layout));
    		// Incremented only when a paste is issued, so the next paste is shifted by one more
    		// step.
    		fPasteCount++;
    	}
    }    

	private class PasteCompleted implements CompletionObserver
	{
		private LayoutArea fLayout = null;
		
		PasteCompleted(LayoutArea layout)
		{
			fLayout = layout;
		}
		
		public void completed(int i, Object value)
        {
           if (LayoutWorker.isRunOnMatlabThreadSuccessful(i))
        	   fLayout.duplicateComplete(value);
        } 
	}
	
	private class CopyCompleted implements CompletionObserver
	{
		private LayoutArea fLayoutArea = null;
		
		CopyCompleted(LayoutArea layoutArea)
		{
			fLayoutArea = layoutArea;
		}
		
		/**
		 * Runs when the copy finishes. Element 0 holds the clipboard content and element 1 holds
		 * the buffer figure. On failure, the source list is dropped and the clipboard stays
		 * unpastable.
		 */
		public void completed(int i, Object value)
        {
           //if the command completed successfully, store the 
           //clipboard objects created by m-code for later pasting
           if (LayoutWorker.isRunOnMatlabThreadSuccessful(i) && value !=null)
           {
        	   Object[] valueArray = (Object[])value;
        	   fClipboardContent = (Object[])valueArray[0];
        	   fBufferFigure = valueArray[1];
        	   if (fLayoutArea != null)
        		   fLayoutArea.updatePasteCmd();
           }
           else
        	   fContentSource = null;
        }
	}
	
}
