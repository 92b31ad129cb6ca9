package com.mathworks.installer.extensions;

public class FileExtensionHandlerFactory {
    
    private static FileExtensionHandler handler = null;
    
    private FileExtensionHandlerFactory() {
        
    }
    
    /**
     * Resets handler, so the next call to getFileExtensionHandler will get a fresh one.
     */
    public static synchronized void resetInstance() {
        handler = null;
    }
    
    /**
     * Creates one shared handler on first use. It is synchronized with resetInstance, so callers
     * see either the current handler or a fresh one after a reset.
     */
    public static synchronized FileExtensionHandler getFileExtensionHandler() {
        if (handler == null) {
            handler = new FileExtensionHandlerWin();
        }
        return handler;
    }
    
}
