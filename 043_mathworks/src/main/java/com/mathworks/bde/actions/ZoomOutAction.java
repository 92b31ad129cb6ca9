/*
 * Zooms out by dividing the current scale by 1.1 each time.
 */
package com.mathworks.bde.actions;

public class ZoomOutAction extends ZoomInAction {
	
	public ZoomOutAction(BDEAppContext theContext) {
		super("Zoom Out", theContext);
		zoomStep = 1.1;
	}
}
