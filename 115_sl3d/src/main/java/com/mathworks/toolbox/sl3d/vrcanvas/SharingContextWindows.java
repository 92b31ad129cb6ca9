/*
 * Wraps an existing native OpenGL rendering-context handle in a JOGL context so other contexts can
 * share with it.
 */
package com.mathworks.toolbox.sl3d.vrcanvas;

import com.sun.opengl.impl.GLContextShareSet;
import com.sun.opengl.impl.windows.WindowsGLContext;

class SharingContextWindows extends WindowsGLContext {
    private boolean created = true; 
    public SharingContextWindows(long hglrc) {
        super(null, null);
        this.hglrc = hglrc;
    }
    
    /**
     * Only reports destruction to the share set and clears the flag; the native handle is not
     * released here.
     */
    public void 	destroy() {
        GLContextShareSet.contextDestroyed(this);
        created = false;
    }

    public boolean isCreated() { return created; }

}
