/*
 * Opens the test browser panel on the Swing event thread, loading its web application only once
 * and docking it into the desktop under the given title before showing it.
 */
package com.mathworks.toolbox.matlab.testframework.ui.testbrowser;

import com.mathworks.html.BrowserCreationException;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.desk.DTLocation;

public class TestBrowserUtils {

	public static void loadPanel(final String appUrl, final String panelTitle) {
		MJUtilities.runOnEventDispatchThread(new Runnable(){
			public void run() {
				try {
					MLDesktop desktop =  MLDesktop.getInstance();
					TestBrowserPanel panel = TestBrowserPanel.getInstance();
					// An empty panel means loadApplication has not yet added a browser, so later
					// calls reuse the loaded page.
					if (TestBrowserPanel.getInstance().getComponentCount() == 0) {
						panel.loadApplication(appUrl);
					}
					if (!(desktop.getClient(panelTitle) instanceof TestBrowserPanel)) {
						desktop.addClient(panel, panelTitle, true, DTLocation.create("EE"), true);
						desktop.setClientDocked(panelTitle, true);
					}
					desktop.showClient(panelTitle);
				} catch (BrowserCreationException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
