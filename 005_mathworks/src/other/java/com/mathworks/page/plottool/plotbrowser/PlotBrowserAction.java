package com.mathworks.page.plottool.plotbrowser;

import com.mathworks.page.plottool.PlotBrowser;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/** 
 * This class manages Actions to trigger callback on plot browser actions.
 */
public class PlotBrowserAction extends AbstractAction {

    private PlotBrowser fPlotBrowser;

    public PlotBrowserAction(String name, PlotBrowser pb) {
        super(name);
        fPlotBrowser = pb;
    }

    public String getName() {
        return (String)getValue(Action.NAME);
    }

    /**
     * The objects are kept in the action's key/value table. The result is null if none were set,
     * and a ClassCastException is thrown if something else is stored under this key.
     */
    public Object[] getMatlabObjects() {
        return (Object[])getValue("MatlabObjects");
    }

    public void setMatlabObjects(Object[] matlabObjects) {
        putValue("MatlabObjects", matlabObjects);
    }

    /**
     * The invocation of actions from components in the application.
     *
     * @param e The corresponding action event.
     */
    public void actionPerformed(ActionEvent e) {
        // Name and objects are read when the action fires, so the last setMatlabObjects call
        // decides what doAction receives, which may be null.
        String name = getName();
        Object[] matlabObjects = getMatlabObjects();
        fPlotBrowser.doAction(name, matlabObjects);
    }

}
