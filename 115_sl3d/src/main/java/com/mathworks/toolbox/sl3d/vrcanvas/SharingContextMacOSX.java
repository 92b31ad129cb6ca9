/*
 * Wraps an existing native OpenGL context handle in a JOGL context object so it can join context
 * sharing, without this class creating or releasing the context.
 */
package com.mathworks.toolbox.sl3d.vrcanvas;

import com.sun.opengl.impl.GLContextShareSet;
import com.sun.opengl.impl.macosx.MacOSXGLContext;

class SharingContextMacOSX extends MacOSXGLContext {
    private boolean created = true; 
    public SharingContextMacOSX(long nsContext) {
        super(null, null);
        this.nsContext = nsContext;
    }
    
    /**
     * Only marks the wrapper as destroyed and reports this to the share set; the native context
     * itself is not released here.
     */
    public void 	destroy() {
        GLContextShareSet.contextDestroyed(this);
        created = false;
    }

    public boolean isCreated() { return created; }

    /**
     * Reports success without doing anything, because the handle is already set.
     */
    protected boolean create() { return true; }

    public void setOpenGLMode(int mode) {}

    public int getOpenGLMode()         { return 0; }  
}
