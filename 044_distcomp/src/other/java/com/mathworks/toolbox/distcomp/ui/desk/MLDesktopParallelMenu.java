/*
 * Fills a given desktop menu with the configuration entries from MainConfigurationMenu, then
 * appends one item that opens the Job Monitor through the JobMonitorDesktopClient singleton.
 */
package com.mathworks.toolbox.distcomp.ui.desk;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.toolbox.distcomp.configui.MainConfigurationMenu;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;

/**
 * Manages the MATLAB desktop parallel menu
 */
public final class MLDesktopParallelMenu {

	private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_ui");
	// INTERNATIONAL-NOT-AN-ERROR

	private MLDesktopParallelMenu() {
	}
	
	public static void populate(final MJMenu menu) {
		
		MainConfigurationMenu.populate(menu);
		
		// Added after the configuration entries, so the Job Monitor item comes last in the menu.
		JMenuItem mi = new MJMenuItem( new MJAbstractAction(
                sRes.getString("parallelmenu.jobmonitor.menuitem.label")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Docks and refreshes the client on first use; later clicks only bring the
				// existing client forward.
				JobMonitorDesktopClient.getInstance().showUI();
			}
		} );
        mi.setName("ParallelMenu.JobMonitor");
        menu.add(mi);
		
	}
}
