/*
 * Reuses the PNG export, passing "JPEG" as the ImageIO format name.
 */
package com.mathworks.bde.actions;

public class ExportJPEGAction extends ExportPNGAction {
	public ExportJPEGAction(BDEAppContext context) {
		super("Export as JPEG", "playback_stop.gif", "JPEG", context);
	}
}
