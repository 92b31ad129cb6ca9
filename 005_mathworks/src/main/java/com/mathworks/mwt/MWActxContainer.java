package com.mathworks.mwt;

import com.mathworks.util.NativeJava;

import java.awt.Canvas;

/** Canvas that hosts an ActiveX control.
 *
 *  It is a Canvas so that it has a native window whose
 *  HWND can be handed to the native code.
 *
 */

public class MWActxContainer extends Canvas {

    private boolean fhwnd_valid = false; // don't try to talk to
                                         //   the native window until we've been
                                         //   realized and return
						 //   an hwnd from the C level

    /** Returns the native window handle of this component,
     * or -1 if the peer has not been created yet.
     */
    public long getHWND() {
	if (!fhwnd_valid) {
	    return -1;
	}

	int l;
	return NativeJava.hWndFromComponent(this);
    }

    public void addNotify(){
	super.addNotify();
	// Set only after super.addNotify has created the native peer, so getHWND never asks the native
	// code for a handle that does not exist yet.
	fhwnd_valid = true;
    }

    public void removeNotify(){
	fhwnd_valid = false;
	super.removeNotify();
    }
}
