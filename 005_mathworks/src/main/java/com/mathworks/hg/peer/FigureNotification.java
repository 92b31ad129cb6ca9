package com.mathworks.hg.peer;

/**
 * A figure notification is a superclass for all types of notifications sent
 * between objects in the figure that need to be aware of the events described
 * by this class.
 */
public class FigureNotification {
    
    /**
     * The notification type. Defaults to 0 (invalid). 
     * The value is read only. To change the value subclass must be used.
     */
    protected int fType = 0;

    /**
     * @return The notification type.
     */
    public int getType()
    {
        // Only subclasses set fType, so a plain FigureNotification always reports 0.
        return fType;
    }
    
    public String toString()
    {
        String ret = null;
        StringBuffer text = new StringBuffer();
        
        // getClass() gives the runtime subclass, so subclasses without their own toString still
        // print their own name.
        text.append(getClass().getName() + " {");
        text.append(" Type: ");
        text.append(fType);
        text.append(" }");
        
        ret = text.toString();
        
        return ret;
    }

}
