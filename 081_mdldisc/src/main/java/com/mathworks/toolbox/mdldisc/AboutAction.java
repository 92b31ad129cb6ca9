/*
 * Action built from the "About" resource keys; clicking it shows the Simulink About dialog through
 * its static showTheDialog call.
 */
package com.mathworks.toolbox.mdldisc;

import com.mathworks.toolbox.simulink.aboutdlg.AboutSimulinkDialog;

import java.awt.event.ActionEvent;

class AboutAction extends DiscAction {
	MdlDiscWindow discTool = null;
	public AboutAction() {
		super("About");
	}
	public void init(MdlDiscWindow discTool) {
		this.discTool = discTool;
	}
	public void actionPerformed(ActionEvent e) {
		AboutSimulinkDialog.showTheDialog();
	}
}
