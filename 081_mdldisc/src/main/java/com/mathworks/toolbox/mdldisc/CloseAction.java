/*
 * Closes its window by dispatching a WINDOW_CLOSING event to it, so the window's registered close
 * handling runs; until init supplies a window, clicks do nothing.
 */
package com.mathworks.toolbox.mdldisc;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

class CloseAction extends DiscAction {
	MdlDiscWindow discTool = null;
	public CloseAction() {
		super("Close");
	}
	public void init(MdlDiscWindow discTool) {
		this.discTool = discTool;
	}
	public void actionPerformed(ActionEvent e) {
		if (discTool != null) {
			WindowEvent we = new WindowEvent(discTool, WindowEvent.WINDOW_CLOSING);
			discTool.dispatchEvent(we);
		}
	}
}
