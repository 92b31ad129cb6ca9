/*
 * A named Swing action that keeps an object array in its property table under the key
 * "MatlabObjects". When fired, it passes its name and that array to PlotBrowser.doAction.
 */
package com.mathworks.page.dtplottool.plotbrowser;

import com.mathworks.page.dtplottool.PlotBrowser;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class PlotBrowserAction extends AbstractAction {
	private PlotBrowser fPlotBrowser;

	public PlotBrowserAction(String name, PlotBrowser plotBrowser) {
		super(name);
		fPlotBrowser = plotBrowser;
	}

	public String getName() {
		return (String) getValue(Action.NAME);
	}

	public Object[] getMatlabObjects() {
		// Returns null until setMatlabObjects has been called, and in that case actionPerformed
		// passes null to doAction.
		return (Object[]) getValue("MatlabObjects");
	}

	public void setMatlabObjects(Object[] matlabObjects) {
		putValue("MatlabObjects", matlabObjects);
	}

	public void actionPerformed(ActionEvent actionEvent) {
		String name = getName();
		Object[] matlabObjects = getMatlabObjects();
		fPlotBrowser.doAction(name, matlabObjects);
	}
}
