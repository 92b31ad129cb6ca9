/*
 * Wraps an existing native OpenGL context handle in a JOGL context so other contexts can share
 * with it.
 */
package com.mathworks.toolbox.sl3d.vrcanvas;

import com.sun.opengl.impl.GLContextShareSet;
import com.sun.opengl.impl.x11.X11GLContext;

class SharingContextX11 extends X11GLContext {
    private boolean created = true; 
    public SharingContextX11(long context) {
        super(null, null);
        this.context = context;
    }
    
    public void 	destroy() {
        GLContextShareSet.contextDestroyed(this);
        created = false;
    }

    public boolean isCreated() { return created; }

    /**
     * Empty override, so creating this wrapper never makes a new native context; the handle from
     * the constructor is used as is.
     */
    protected void create() {}
}
