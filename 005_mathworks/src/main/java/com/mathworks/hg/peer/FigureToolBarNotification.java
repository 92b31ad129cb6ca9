/*
 * Reports a toolbar height to notification handlers.
 */
package com.mathworks.hg.peer;

public class FigureToolBarNotification extends FigureNotification {

    int fHeight = 0;
    
    /**
     * The height is stored without a range check, so a negative value passes through unchanged,
     * unlike menu bar size notices.
     */
    public FigureToolBarNotification(int height) {
        fHeight = height;
    }
    
    /**
     * @return int
     */
    public int getHeight() {
        return fHeight;
    }
    
    public String toString()
    {
        String ret = null;
        StringBuffer text = new StringBuffer();
        
        text.append(getClass().getName() + " {");
        text.append(" Height: ");
        text.append(fHeight);
        text.append(" }");
        
        ret = text.toString();
        
        return ret;
    }

}
