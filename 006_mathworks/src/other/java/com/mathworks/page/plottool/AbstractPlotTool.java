/*
 * Base for desktop panels that follow a "figure of interest" within one desktop group. An inner
 * listener reacts when clients in that group are opened, activated, docked, undocked or closed. It
 * asks MATLAB (getfigurefordesktopclient) for the figure behind the relevant docked client and
 * passes that figure to setFigure. setFigure ignores repeated calls and treats null or an empty
 * double array as clearing the figure. Otherwise, on the MATLAB thread, it checks the handle,
 * fetches a SelectionManager via getplottool and calls the subclass hooks. Clients whose lookup
 * fails are remembered in fInvalidFigures and skipped from then on, and the group name is the only
 * state that is saved.
 */
package com.mathworks.page.plottool;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.DTClientProperty;
import com.mathworks.mwswing.desk.DTRecoverable;
import com.mathworks.mwswing.desk.Desktop;

import java.awt.Component;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base class for plot tool panels
 */
public abstract class AbstractPlotTool extends DTClientBase implements DTRecoverable
{
    protected Object fFigure; //The figure of interest
    protected SelectionManager fSelectionMgr; // Set by setFigure using MATLAB getplottool
    /**
     * Written from MATLAB-thread runnables and read from listener callbacks, which is why the
     * synchronized Vector is used.
     */
    protected Vector fInvalidFigures = new Vector(); //Must use thread-safe vector!
    
    //Used in constructor DTClientBase
    protected String fGroupName = "Figures";
    /**
     * The same attribute name is written by saveState and read by the SimpleElement constructor,
     * so a saved group comes back on reconstruction.
     */
    protected static String GROUP_ATTRIBUTE = "Group";
    protected Desktop fDesktop;
    
    protected PlotToolDTClientListener fClientLsnr;
    
    public AbstractPlotTool()
    {
        // Field initializers run before this body, so fGroupName is already "Figures" here.
        this.constructorHelper(fGroupName, MatlabDesktopServices.getDesktop());
    }
    public AbstractPlotTool(SimpleElement simpleElement)
    {
        this.constructorHelper(simpleElement.getAttribute(GROUP_ATTRIBUTE),
            MatlabDesktopServices.getDesktop());
    }
    public AbstractPlotTool(String group, Desktop desktop)
    {
        this.constructorHelper(group, desktop);
    }
    private void constructorHelper(String group, Desktop dtDesktop)
    {
        // The listener must exist before setGroupAndDesktop registers it.
        fClientLsnr = new PlotToolDTClientListener();
        this.setGroupAndDesktop(group,dtDesktop);
        
        setStatusBar(DTClientProperty.NULL_STATUS_BAR);
        setMenuBar(null);
        
        //Undocked plot tools stay on top of other windows
        setOnTopWhenUndocked(true);
    }
    /**
     * Moves the listener from the previous desktop to the new one under the current group, so
     * events are not received from both. dtDesktop must be non-null, since addClientListener is
     * called on it.
     */
    protected void setParentDesktop(Desktop dtDesktop) {
        super.setParentDesktop(dtDesktop);
        if (fDesktop != null) fDesktop.removeClientListener(fGroupName,fClientLsnr);
        fDesktop = dtDesktop;
        fDesktop.addClientListener(fGroupName,fClientLsnr);
    }
    public void setGroupAndDesktop(String group, Desktop dtDesktop)
    {
        // The removal uses the old group name, so it has to happen before fGroupName is
        // overwritten; otherwise the listener would stay registered on the old group.
        if (fDesktop != null) fDesktop.removeClientListener(fGroupName,fClientLsnr);
        super.setGroup(group);
        fGroupName = group;
        fDesktop = dtDesktop;
        fDesktop.addClientListener(fGroupName,fClientLsnr);
    }
    
    /**
     * Invoked when the figure of interest is cleared.
     */
    protected abstract void respondToNullFigure();
    
    /**
     * Invoked when a different figure becomes the figure of interest.
     */
    protected abstract void respondToDifferentFigure();
    
    /**
     * Returns figure of interest.
     */
    public Object getFigure()
    {
        return fFigure;
    }
    
    /**
     * Sets figure of interest.
     * Also sets fSelectionMgr via getplottool(fig,'selectionmanager').
     * @param figure the new figure of interest
     *
     */
    public void setFigure(final Object figure)
    {
        // The same figure, by identity or by equals, makes the call a no-op, so repeated client
        // events do not re-trigger the hooks.
        if (fFigure == figure ||
            (fFigure != null && fFigure.equals(figure))) return;

        fFigure = figure;
        // An empty double array, MATLAB's [], is treated the same as null.
        if (figure == null ||
            (figure instanceof double[] && ((double[])figure).length == 0))
        {
            // fFigure is cleared only after the hook runs, so for an empty array the hook still
            // sees that array in fFigure.
            respondToNullFigure();
            fFigure = null;
            fSelectionMgr = null;
            return;
        }
        
        // This runs directly on the MATLAB thread and is queued from any other thread. If MATLAB
        // is unavailable, fFigure changes but no selection manager is fetched and no hook is
        // called.
        if (NativeMatlab.nativeIsMatlabThread()){
            internalSetFigure(figure);
        }
        else if (Matlab.isMatlabAvailable()){
            Matlab.whenMatlabReady(new Runnable(){
                public void run(){
                    internalSetFigure(figure);
                }
            });
        }
    }
    /**
     * Must be called on MATLAB thread
     */
    private void internalSetFigure(Object figure)
    {
        Object selMgr;
        
        try{
            // The figure is abandoned only when ishandle returns a boolean[] whose first entry is
            // false; any other result type lets it through.
            Object isHandle = Matlab.mtFeval("ishandle", new Object[]{figure},1);
            if (isHandle instanceof boolean[]){
                if (!((boolean[])isHandle)[0]){
                    //Not a valid handle
                    return;
                }
            }
            // If the result is not a SelectionManager, fSelectionMgr keeps its old value but
            // respondToDifferentFigure is still called.
            selMgr = Matlab.mtFeval("getplottool", new Object[]{figure, "selectionmanager"},1);
        
            if (selMgr != null && selMgr instanceof SelectionManager)
            {
                SelectionManager newSelMgr = (SelectionManager)selMgr;
                if (fSelectionMgr != null)
                {
                    Object oldFigureHndl = fSelectionMgr.getFigureHandle();
                    Object newFigureHndl = newSelMgr.getFigureHandle();
                    // A new manager for the same figure handle means nothing has changed, so the
                    // hook is skipped.
                    if (oldFigureHndl == newFigureHndl ||
                        (oldFigureHndl!=null &&
                         oldFigureHndl.equals(newFigureHndl)))
                        return; //It was a redundant call, nothing to do!
                }
                
                fSelectionMgr = newSelMgr;
            }
        }
        catch(Exception e){
            // On failure the error is shown and respondToDifferentFigure is not called, though
            // fFigure already holds the new figure.
            ErrorHandler.showJavaException("getplottool", e);
            return;
        }
        
        respondToDifferentFigure();
    }

    /**
     * Helper function to return figure's HandleVisibility
     * MUST be called on MATLAB thread
     */
    public boolean getFigureHandleVisibility(){
        // The assert only fires when assertions are enabled, so the explicit check below returns
        // the default true when called off-thread.
        assert(NativeMatlab.nativeIsMatlabThread());
        if (!NativeMatlab.nativeIsMatlabThread()){
            return true;
        }
        
        boolean doesAcceptPlotCommands = true;
        try{
            Object strResult;
            strResult = Matlab.mtFeval("get",
                                       new Object[]{ fFigure, "HandleVisibility"},1);
            // Only the exact string "off" gives false; any other value, or a failing get, gives
            // true.
            if ("off".equals(strResult)){
                doesAcceptPlotCommands = false;
            }
        }
        catch(Exception e){
            doesAcceptPlotCommands = true;
        }
        return doesAcceptPlotCommands;
    }

    /**
     * This method allows plot tools to save their attributes
     * to a DOM tree.  Currently, we only need to save group.
     * @param doc The document in which the data could be saved
     * @param elem The element in which the data should be saved
     */
    public void saveState(Document doc, Element elem) {
        // A null element is ignored and nothing is saved.
        if (elem==null) return;
        elem.setAttribute(GROUP_ATTRIBUTE,fGroupName);
    }
    
    /**
     * Nothing to restore here; the group is read by the constructor.
     * @param state Desktop state serialized as attributes
     */
    public void restoreState(SimpleElement state) {
    }
    
    class PlotToolDTClientListener extends DTClientAdapter
    {
        public void clientOpened(DTClientEvent evt)
        {
            //Only set figure when this plot tool itself is opened
            if (evt.getClient() == AbstractPlotTool.this)
            {
                setFigureInClient( fDesktop.getSelectedInGroup(fGroupName));
                enablePlotToolButtons();
            }
        }
        
        public void clientActivated(DTClientEvent evt){
            respondToActivate(evt);
        }
        
        public void clientDocked(DTClientEvent evt)
        {
            respondToActivate(evt);
        }
        
        public void clientUndocked(DTClientEvent evt)
        {
            // Undocking a plot tool is ignored. Otherwise the group's selected client becomes the
            // source of the figure if it is a docked non-plot-tool, and the figure is cleared if
            // not.
            if ( evt.getClient() instanceof AbstractPlotTool) return;
            final Desktop dtDesktop = fDesktop;
            Component currentFigClient = dtDesktop.getSelectedInGroup(fGroupName);
            if ( !(currentFigClient instanceof AbstractPlotTool) &&
                dtDesktop.isClientDocked(currentFigClient) )
            {
                //Respond to select even if currentClient == evt.getClient()
                setFigureInClient(currentFigClient);
            }
            else
                setFigure(null);
            enablePlotToolButtons();
        }
        
        public void clientClosing(DTClientEvent evt)
        {
            Component closingClient = evt.getClient();
            Desktop dtDesktop = fDesktop;
            if (closingClient == AbstractPlotTool.this)
            {
                enablePlotToolButtons();
            }
            else
            {
                // Only the closing of a docked client that the desktop still holds can change the
                // figure.
                if ( !dtDesktop.hasClient(closingClient) ||
                    !dtDesktop.isClientDocked(closingClient) )
                    return;
                if ( closingClient instanceof AbstractPlotTool) return;
                
                Component currentFigClient = dtDesktop.getSelectedInGroup(fGroupName);
                // If the selected client is the one closing, the figure is cleared. For example,
                // closing the selected docked figure gives setFigure(null).
                if ( !(currentFigClient instanceof AbstractPlotTool) &&
                    dtDesktop.isClientDocked(currentFigClient) && currentFigClient != closingClient )
                    setFigureInClient(currentFigClient);
                else
                    setFigure(null);
            }
        }
        
        private void respondToActivate(DTClientEvent evt)
        {
            Component client = evt.getClient();
            // Activating a plot tool is ignored, so the tool keeps following the last figure. Only
            // docked clients change the figure.
            if ( client instanceof AbstractPlotTool) return;
            if ( fDesktop.isClientDocked(client))
            {
                setFigureInClient(client);
                enablePlotToolButtons();
            }
        }
        
        private void setFigureInClient(final Component comp)
        {
            if (comp == null) return;
            // A client whose lookup failed once is never retried.
            if (fInvalidFigures.contains(comp)) return;
            if (Matlab.isMatlabAvailable()){
                Matlab.whenMatlabReady(new Runnable(){
                    public void run(){
                        Object figure;
                        try{
                            figure = Matlab.mtFeval("getfigurefordesktopclient", new Object[]{comp},1);
                        }
                        catch(Exception e){
                            fInvalidFigures.add(comp);
                            ErrorHandler.showJavaException("getfigurefordesktopclient", e);
                            return;
                        }
                        // A null lookup result is skipped, so it does not clear the current
                        // figure.
                        if (figure != null) setFigure(figure);
                    }
                });
            }
        }
        
        private void enablePlotToolButtons()
        {
            // Uses the group's selected client at call time, which may differ from the client that
            // raised the event.
            final Component comp = fDesktop.getSelectedInGroup(fGroupName);
            if (comp == null) return;
            if (Matlab.isMatlabAvailable()){
                Matlab.whenMatlabReady(new Runnable(){
                    public void run(){
                        Object figure;
                        try{
                            figure = Matlab.mtFeval("getfigurefordesktopclient", new Object[]{comp},1);
                        }
                        catch(Exception e){
                            ErrorHandler.showJavaException("getfigurefordesktopclient", e);
                            return;
                        }
                        try{
                            Matlab.mtFeval("enableplottoolbuttons", new Object[]{figure},0);
                        }
                        catch(Exception e){
                            ErrorHandler.showJavaException("enableplottoolbuttons", e);
                            return;
                        }
                    }
                });
            }
        }
    }
} // class
