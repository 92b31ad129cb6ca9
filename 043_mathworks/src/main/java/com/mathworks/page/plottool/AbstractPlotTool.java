/*
 * Tracks which figure document is in front within one desktop group and keeps a reference to that
 * figure and to the selection manager MATLAB returns for it, as a base for desktop tool windows.
 * Desktop client events for the group go first to a proxy listener. While the tool is closed, the
 * proxy ignores every event, and it forwards open and close events only when they concern this
 * tool. The inner listener maps a desktop client to a figure through MATLAB calls queued for when
 * MATLAB is idle, then calls setFigure, which fetches the selection manager on the MATLAB thread
 * and notifies subclasses through two abstract hooks. The group name is saved as an attribute by
 * saveState and read back by the SimpleElement constructor.
 */
package com.mathworks.page.plottool;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.DTClientListener;
import com.mathworks.mwswing.desk.DTClientProperty;
import com.mathworks.mwswing.desk.DTRecoverable;
import com.mathworks.mwswing.desk.Desktop;

import java.awt.Component;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Subclasses react to figure changes through respondToNullFigure and respondToDifferentFigure,
 * while this base keeps fFigure, fSelectionMgr and the desktop registration in step.
 */
public abstract class AbstractPlotTool extends DTClientBase implements DTRecoverable {

    // The tool's current figure
    protected Object fFigure;

    // A reference to the object that manages selection within the figure
    protected SelectionManager fSelectionMgr;

    /**
     * Desktop client components whose getfigurefordesktopclient call threw; setFigureInClient
     * returns early for any component listed here.
     */
    protected Vector fInvalidFigures = new Vector();

    /**
     * Key under which the proxy listener is registered; change it only through setGroupAndDesktop
     * so the old registration is removed under the old name.
     */
    protected String fGroupName = "Figures";

    /**
     * Written by saveState and read by the SimpleElement constructor, so both must use the same
     * attribute name.
     */
    protected static final String GROUP_ATTRIBUTE = "Group";

    /**
     * Desktop holding the proxy registration; null until the first setGroupAndDesktop, which is
     * why the removal steps check it.
     */
    protected Desktop fDesktop;

    // Implementation of the DTClientListener that processes callbacks
    // from the desktop document framework
    private PlotToolDTClientListener fClientLsnr;

    // Forwards desktop events to fClientLsnr only while this tool is open.
    private final DTClientListener proxyClientListener = new DTClientListener () {
        // Starts true, so every event except this tool's own open is dropped until clientOpened
        // clears it.
        private boolean clientClosed = true;
        public void clientActivated(final DTClientEvent event) {
            if ( clientClosed )
                return;
            fClientLsnr.clientActivated(event);
        }

        public void clientActivating(final DTClientEvent event) {
            if ( clientClosed )
                return;
            fClientLsnr.clientActivating(event);
        }

        public void clientClosed(final DTClientEvent event) {
            // Close events for other clients are dropped here even while open; the flag is set
            // only after forwarding, so the inner listener still sees this close.
            if ( event.getClient() != AbstractPlotTool.this )
                return;
            fClientLsnr.clientClosed(event);
            clientClosed = true;
        }

        // For this tool, clientClosing arrives while the flag is still false, which lets the inner
        // listener refresh the tool buttons on close.
        public void clientClosing(final DTClientEvent event) {
            if ( clientClosed )
                return;
            fClientLsnr.clientClosing(event);
        }

        public void clientDeactivated(final DTClientEvent event) {
            if ( clientClosed )
                return;
            fClientLsnr.clientDeactivated(event);
        }

        public void clientDocked(final DTClientEvent event) {
            if ( clientClosed )
                return;
            fClientLsnr.clientDocked(event);
        }

        public void clientDocking(final DTClientEvent event) {
            if ( clientClosed )
                return;
            fClientLsnr.clientDocking(event);
        }

        public void clientOpened(final DTClientEvent event) {
            if ( event.getClient() != AbstractPlotTool.this )
                return;
            // The flag is cleared before forwarding, so events raised while the inner listener
            // handles the open are passed through too.
            clientClosed = false;
            fClientLsnr.clientOpened(event);
        }

        public void clientRelocated(final DTClientEvent event) {
            if ( clientClosed )
                return;
            fClientLsnr.clientRelocated(event);
        }

        public void clientUndocked(final DTClientEvent event) {
            if ( clientClosed )
                return;
            fClientLsnr.clientUndocked(event);
        }

        public void clientUndocking(final DTClientEvent event) {
            if ( clientClosed )
                return;
            fClientLsnr.clientUndocking(event);
        }
    };

    public AbstractPlotTool() {
        // Field initializers run before this body, so fGroupName is already "Figures" and the
        // proxy listener exists when it is registered.
        constructorHelper(fGroupName, MLDesktop.getInstance());
    }

    public AbstractPlotTool(SimpleElement anElement) {
        constructorHelper(anElement.getAttribute(GROUP_ATTRIBUTE), MLDesktop.getInstance());
    }

    public AbstractPlotTool(String aGroupName, Desktop aDesktop) {
        constructorHelper(aGroupName, aDesktop);
    }

    private void constructorHelper(String aGroupName, Desktop aDesktop) {
        // Must be created before setGroupAndDesktop registers the proxy, because the proxy
        // forwards straight to fClientLsnr.
        fClientLsnr = new PlotToolDTClientListener();

        setGroupAndDesktop(aGroupName, aDesktop);
        setStatusBar(DTClientProperty.NULL_STATUS_BAR);
        setMenuBar(null);
        setOnTopWhenUndocked(true);
    }

    protected void setParentDesktop(Desktop aDesktop) {
        super.setParentDesktop(aDesktop);

        // Removal uses the previous desktop and the current group name, so the single proxy moves
        // to the new desktop under the same group.
        if ( fDesktop != null ) // Release our listeners
            fDesktop.removeClientListener(fGroupName, proxyClientListener);

        fDesktop = aDesktop;

        // aDesktop must not be null, since its addClientListener is called unconditionally.
        aDesktop.addClientListener(fGroupName, proxyClientListener);
    }

    public void setGroupAndDesktop(String aGroupName, Desktop aDesktop) {
        // Deregistration has to happen before fGroupName is overwritten; otherwise the proxy would
        // stay registered under the old group.
        if ( fDesktop != null ) // Release our listeners
            fDesktop.removeClientListener(fGroupName, proxyClientListener);

        super.setGroup(aGroupName);
        fGroupName = aGroupName;
        fDesktop = aDesktop;

        aDesktop.addClientListener(fGroupName, proxyClientListener);
    }

    protected abstract void respondToNullFigure();

    protected abstract void respondToDifferentFigure();


    /**
     * Returns the figure currently manipulated by the plottool.
     */
    public Object getFigure() {
        return fFigure;
    }

    /**
     * Change the figure being operated upon by the plottool.
     */
    public void setFigure(final Object figure) {
        // Two early exits: the same reference, or a non-null current figure whose equals accepts
        // the new one; either way no hook runs.
        if ( fFigure == figure ) // equivalent references
            return;

        if ( fFigure != null && fFigure.equals(figure) ) // equivalent values
            return;

        fFigure = figure;

        // A null or zero-length double[] counts as no figure; respondToNullFigure runs while
        // fFigure still holds that incoming value, and only then are fFigure and fSelectionMgr
        // cleared.
        if ( figure == null || (figure instanceof double[] && ((double[])figure).length == 0) ) { // Treat as closed.
            respondToNullFigure();
            fFigure = null;
            fSelectionMgr = null;
            return;
        }

        // On the MATLAB thread the update is immediate; otherwise it is queued for idle time, and
        // if MATLAB is unavailable only fFigure changes, with no selection manager lookup or hook
        // call.
        if ( NativeMatlab.nativeIsMatlabThread() ) {
            internalSetFigure(figure);
        }
        else if ( Matlab.isMatlabAvailable() ) {
            Matlab.whenMatlabIdle(new Runnable() {
                public void run() {
                    // Identity check against the field: if setFigure was called again with another
                    // figure before this task ran, the stale task does nothing.
                    if ( fFigure == figure ) // skipped if the figure changed while queued
                        internalSetFigure(figure);
                }
            });
        }
    }

    /**
     * Updates the fSelectionMgr reference with an up-to-date reference.
     */
    private void internalSetFigure(final Object figure) {
        try {
            // A false ishandle result stops without calling the hook; a result that is not a
            // boolean[] falls through to the selection manager lookup.
            Object result = Matlab.mtFevalConsoleOutput("ishandle", new Object[] { figure }, 1);
            if ( result instanceof boolean[] ) {
                 // Is this a figure handle?
                if ( !((boolean[])result)[0] )
                    return; // Don't try to initialize.
            }
            result = Matlab.mtFevalConsoleOutput("getplottool", new Object[] { figure, "selectionmanager" }, 1);
            // When getplottool returns null or something other than a SelectionManager,
            // fSelectionMgr is left as it was but respondToDifferentFigure is still called below.
            if ( result != null ) {
                if ( result instanceof SelectionManager ) {
                    SelectionManager newSelMgr = (SelectionManager) result;
                    // New Figure.
                    if ( fSelectionMgr != null) {
                        // Only if actual new references.
                        Object oldFig = fSelectionMgr.getFigureHandle();
                        Object newFig = newSelMgr.getFigureHandle();
                        // Compares the figure handles the two managers report; the same reference
                        // or equal handles mean no real change, so the method returns before the
                        // hook.
                        if ( oldFig != newFig && ( oldFig == null || !oldFig.equals(newFig) ) ) {
                            fSelectionMgr = newSelMgr;
                        }
                        else {
                            return; // No real change
                        }
                    }
                    else { // First figure ever.
                        fSelectionMgr = newSelMgr;
                    }
                }
            }
        }
        catch (Exception e) {
            // Any failure in either MATLAB call is reported and skips the hook, leaving
            // fSelectionMgr unchanged.
            ErrorHandler.showJavaException("getplottool", e);
            return; // No change
        }

        respondToDifferentFigure(); // do this at end, in case there was an error.
    }

    /**
     * Tests whether the figure's HandleVisibility is not "off".
     */
    public boolean getFigureHandleVisibility() {
        // Starts true; only a result equal to the string "off" makes it false, and an exception
        // keeps the default.
        boolean isVisibleFigure = true;
        assert NativeMatlab.nativeIsMatlabThread();
        // Off the MATLAB thread nothing is queried, so the method returns true when assertions are
        // disabled.
        if ( NativeMatlab.nativeIsMatlabThread() ) {
            try {
                Object figureHandleVisibility =
                    Matlab.mtFevalConsoleOutput("get", new Object[] { fFigure, "HandleVisibility" }, 1);

                if ( "off".equals(figureHandleVisibility) ) {
                    isVisibleFigure = false;
                }
            }
            catch (Exception e) {
                // Error, default to true.
            }
        }
        return isVisibleFigure;
    }

    /**
     * Saves the plot tool state.
     */
    public void saveState(Document document, Element parent) {
        // With no parent element nothing is saved; only the group name is written, which is all
        // the SimpleElement constructor reads back.
        if (parent == null) {
            return;
        }
        parent.setAttribute(GROUP_ATTRIBUTE, fGroupName);
    }

    /**
     * Restores the plot tool state.
     */
    public void restoreState(SimpleElement stateElement) {
    }

    /**
     * Turns desktop client events into figure changes and tool button updates; it is reached only
     * through the proxy, so it sees nothing while the tool is closed.
     */
    class PlotToolDTClientListener extends DTClientAdapter {
        /**
         * Performs post-instantiation work and establishes the new client's figure reference.
         */

        public void clientOpened(final DTClientEvent e) {
            // ignore open of other clients
            if (e.getClient() != AbstractPlotTool.this)
                return;
            // The last document selected in the group becomes the initial figure; with no such
            // document the wait bar is closed.
            Component comp = fDesktop.getLastDocumentSelectedInGroup(fGroupName);
            if ( comp == null ) {
                WaitBar.close();
            }
            else {
                setFigureInClient(comp);
                enablePlotToolButtons();
            }
        }

        public void clientActivated(DTClientEvent e) {
            respondToActivate(e);
        }

        public void clientDocked(DTClientEvent e) {
            respondToActivate(e);
        }

        public void clientUndocked(DTClientEvent e)  {
            // Undocking a plot tool is ignored; for a document, the figure falls back to the last
            // selected document if it is docked and is not a plot tool, otherwise it is cleared.
            if ( e.getClient() instanceof AbstractPlotTool )
                return;

            Desktop desk = fDesktop;
            Component lastDocked = desk.getLastDocumentSelectedInGroup(fGroupName); // last selected document
            if ( !( lastDocked instanceof AbstractPlotTool)
                // last activated instead of the plot tool
                && desk.isClientDocked(lastDocked) )  {
                setFigureInClient(lastDocked);
            }
            else {
                setFigure(null);
            }
            enablePlotToolButtons();
        }

        /*
         * Processes document close observations.
         */
        public void clientClosing(DTClientEvent e) {
            Component clientComponent = e.getClient();
            Desktop desk = fDesktop;

            // Three cases: this tool closing only refreshes the buttons; an undocked or unknown
            // client is ignored; a docked document hands the figure to the next document down.
            if ( clientComponent == AbstractPlotTool.this ) { // This tool is closing.
                enablePlotToolButtons();
            } // ignore document closes of undocked document
            else if ( !desk.hasClient(clientComponent) || !desk.isClientDocked(clientComponent) ) {
            	return;
            }
            else if (!(clientComponent instanceof AbstractPlotTool) ) {
                // Find the document just below in the stack, if any.
                Component lastActivated = desk.getLastDocumentSelectedInGroup(fGroupName);
                // The figure is cleared if a plot tool is on top, if the front document is
                // undocked, or if the front document is the one closing.
                if ( lastActivated instanceof AbstractPlotTool ||  // A Plot Tool is on top.
                    !desk.isClientDocked(lastActivated) ||  // Undocked
                    lastActivated == clientComponent ) {  // closing.
                    setFigure(null);
                }
                else {
                    setFigureInClient(lastActivated);
                }
            }
        }

        /*
         * Updates the figure and the tool buttons for an activated or docked client.
         */
        private void respondToActivate(DTClientEvent aClientEvent) {
            // Activating and docking share this path; plot tools and undocked clients are skipped,
            // so only docked documents set the figure.
            Component clientComponent = aClientEvent.getClient();

            // Only act on docked clients that aren't plot tools.
            if ( clientComponent instanceof AbstractPlotTool ||
                !fDesktop.isClientDocked(clientComponent) ) {
                return;
            }

            setFigureInClient(clientComponent);
            enablePlotToolButtons();
        }

        final private void setFigureInClient(final Component comp) {
            // A null component or one already marked invalid closes the wait bar at once, without
            // a MATLAB call.
            if ( comp == null ) {
                WaitBar.close();
                return;
            }
            if ( fInvalidFigures.contains(comp) ) { // Not a figure previously.
                WaitBar.close();
                return;
            }

            if ( Matlab.isMatlabAvailable() ) {
                Matlab.whenMatlabIdle(new Runnable() {
                    public void run() {
                        Object fig;
                        try {
                            // A throwing lookup marks the component invalid, so later activations
                            // of it skip the MATLAB call.
                            fig = Matlab.mtFevalConsoleOutput("getfigurefordesktopclient",
                                                                   new Object[] { comp }, 1);
                        }
                        catch ( java.lang.Exception e ) {
                            // Remember clients that yield no figure.
                            fInvalidFigures.add(comp);
                            ErrorHandler.showJavaException("getfigurefordesktopclient", e);
                            WaitBar.close();
                            return;
                        }
                        // Starts true so that a null figure or a failed isempty call both leave
                        // the figure unchanged.
                        boolean isEmpty = true; // assumption of bad data
                        if ( fig != null ) {
                            try {
                                Object emptyRet = Matlab.mtFeval("isempty", new Object[] { fig }, 1);
                                assert ( emptyRet instanceof boolean[] );
                                assert ( ((boolean[])emptyRet).length > 0 );
                                isEmpty = ((boolean[])emptyRet)[0];
                            }
                            catch (Exception e) {
                                ErrorHandler.showJavaException("isempty", e);
                            }

                            if ( !isEmpty )
                                setFigure(fig); // Could be the same to us, causes early return
                        } // end if fig != null
                        // Reached on both the empty and non-empty paths, so the wait bar closes
                        // once the lookup finishes without an exception.
                        WaitBar.close();
                    }
                });
            }
        }

        final private void enablePlotToolButtons() {
            // Uses the last selected document in the group rather than the event's client, and
            // does nothing when the group has none.
            final Component comp = fDesktop.getLastDocumentSelectedInGroup(fGroupName);
            if ( comp == null )
                return;

            if ( Matlab.isMatlabAvailable() ) {
                Matlab.whenMatlabIdle(new Runnable() {
                    public void run() {
                        Object fig;
                        try {
                            // A failed lookup is reported and skips enabling; otherwise the figure
                            // is passed to enableplottoolbuttons even when it is null or empty.
                            fig = Matlab.mtFevalConsoleOutput("getfigurefordesktopclient",
                                                              new Object[] { comp }, 1);
                        }
                        catch ( java.lang.Exception e ) {
                            ErrorHandler.showJavaException("getfigurefordesktopclient", e);
                            return;
                        }

                        try {
                            Matlab.mtFevalConsoleOutput("enableplottoolbuttons",
                                                        new Object[] { fig }, 0);
                        }
                        catch (Exception e) {
                            // Reported separately from the lookup error so each failing MATLAB
                            // function is named in its own message.
                            ErrorHandler.showJavaException("enableplottoolbuttons", e);
                        }
                    }
                }); // end Runnable
            } // end if Matlab available
        }
    }

}
