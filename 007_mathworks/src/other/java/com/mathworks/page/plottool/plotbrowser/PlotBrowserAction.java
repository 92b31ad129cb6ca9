/*
 * A Swing action that, when fired, forwards its display name and an attached object array to
 * PlotBrowser.doAction.
 */
package com.mathworks.page.plottool.plotbrowser;

import com.mathworks.page.plottool.PlotBrowser;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class PlotBrowserAction
extends AbstractAction {
    private PlotBrowser fPlotBrowser;
    /**
     * Creates a new instance of PlotBrowserAction
     */
    public PlotBrowserAction(String name,PlotBrowser pb) {
        super(name);
        fPlotBrowser=pb;
    }

    public String getName(){
        return (String)this.getValue(Action.NAME);
    }
    /**
     * The array is kept in the action's own key-value store under "MatlabObjects". Until
     * setMatlabObjects is called, getValue returns null, and that null is passed on.
     */
    public Object [] getMatlabObjects(){
        return (Object [])this.getValue("MatlabObjects");
    }
    public void setMatlabObjects(Object [] o){
        this.putValue("MatlabObjects",o);
    }
    public void actionPerformed(ActionEvent e) {
        String aName=this.getName();
        Object [] oArray=this.getMatlabObjects();
        fPlotBrowser.doAction(aName,oArray);
    }
}
