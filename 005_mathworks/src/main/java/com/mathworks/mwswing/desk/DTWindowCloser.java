package com.mathworks.mwswing.desk;

/**
 * Can be used to close JDialogs and JFrames
 */
public interface DTWindowCloser {
    /**
     * Called before trying to close window.  If this
     * method returns false the window will not be closed.
     * @return true to close else false
     */
    boolean canClose();
    
    /**
     * Close Window
     */
    void close();
}
