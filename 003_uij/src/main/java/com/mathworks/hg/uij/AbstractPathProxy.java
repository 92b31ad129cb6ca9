/*
 * Holds at most one strategy; closeInstance draws whatever that strategy still has pending, then
 * clears the field.
 */
package com.mathworks.hg.uij;

import java.awt.Graphics2D;

public abstract class AbstractPathProxy {
    
    protected PathStrategy fPathStrategy = null;
    
    abstract public PathStrategy getInstance();
    
    public void closeInstance(Graphics2D g, final JavaDrawable drawable) {
        if (fPathStrategy != null) {
            fPathStrategy.writeAllPath(g, drawable);
        }
        fPathStrategy = null;
    }
}
