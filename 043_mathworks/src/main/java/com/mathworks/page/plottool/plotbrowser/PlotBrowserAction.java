/*
 * Swing action that, when triggered, passes its display name and an array of MATLAB objects to the
 * plot browser's doAction. The objects are stored in the action's key/value table under
 * "MatlabObjects", so setMatlabObjects must be called before actionPerformed for the right objects
 * to be passed.
 */
package com.mathworks.page.plottool.plotbrowser;

import com.mathworks.page.plottool.PlotBrowser;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class PlotBrowserAction extends AbstractAction
{
    private PlotBrowser fPlotBrowser;
    
    public PlotBrowserAction(String name, PlotBrowser browser)
    {
        super(name);
        fPlotBrowser = browser;
    }

    public String getName()
    {
        return (String) getValue(Action.NAME);
    }

    public Object[] getMatlabObjects()
    {
        // Returns null if nothing has been stored under the key yet.
        return (Object[]) getValue("MatlabObjects"); //$NON-NLS-1$
    }
    
    public void setMatlabObjects(Object[] objs)
    {
        putValue("MatlabObjects", objs); //$NON-NLS-1$
    }

    /**
     * The event argument is never read, so callers may pass null.
     */
    public void actionPerformed(ActionEvent e)
    {
        String name = getName();
        Object[] objs = getMatlabObjects();
        
        fPlotBrowser.doAction(name, objs);
    }
}
