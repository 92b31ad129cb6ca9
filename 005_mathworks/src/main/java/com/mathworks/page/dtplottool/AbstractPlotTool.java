package com.mathworks.page.dtplottool;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.DTClientProperty;

import java.awt.Component;
import java.util.Vector;

/**
 * This abstract class collects the common operations of the Plot Tools.
 * Each Plot Tool is placed in the desktop's "Figures" group.  This object listens
 * for clients in that group being opened, closed, activated, docked or undocked,
 * tracks the current figure and its selection manager, and notifies the subclass
 * when the figure changes or becomes null.
 */

public abstract class AbstractPlotTool extends DTClientBase
{

    protected Object fFigure;
    protected SelectionManager fSelectionMgr;
    /**
     * Holds desktop clients whose figure lookup threw. From then on they are skipped, and shown
     * code never removes them.
     */
    protected Vector fInvalidFigures = new Vector();

    /*-----------------------------------------------------
     * This constructor does the following:
     *    - Puts the tool into the "Figures" group.
     *    - Adds the listener for clients of the "Figures" group.
     *    - Sets the status bar and menu bar.
     *    - Keeps the tool on top when undocked.
     * -----------------------------------------------------*/

    public AbstractPlotTool()
    {
        super();

        setGroup("Figures");

        // Each instance adds its own listener for the "Figures" group.
        MLDesktop.getInstance().addClientListener("Figures", new PlotToolDTClientListener());

        setStatusBar(DTClientProperty.NULL_STATUS_BAR);

        setMenuBar(null);

        setDontMergeMenu(true);

        this.setOnTopWhenUndocked(true);
    }

    /*-----------------------------------------------------
     * Abstract method that all subclasses must define to respond
     * to Figure Window being set to null.
     * -----------------------------------------------------*/
    protected abstract void respondToNullFigure();

    /*-----------------------------------------------------
     * Abstract method that all subclasses must define to respond
     * to Figure Window being set to a non-null value different to
     * the prevous value.
     * -----------------------------------------------------*/
    protected abstract void respondToDifferentFigure();

    /**
     * Return figure that this object belongs to.
     */
    public Object getFigure()
    {
        return fFigure;
    }

    /**
     * Sets the figure of this tool.  Nothing happens if the figure is unchanged.
     * If the new figure is null or an empty array, respondToNullFigure is called
     * and the figure and selection manager are cleared.  Otherwise the selection
     * manager of the figure is looked up on the MATLAB thread, and the subclass's
     * respondToDifferentFigure method is called if it belongs to a different figure.
     */
    public void setFigure(final Object figure)
    {

        // Returns early for the same reference, for equal objects, and when both are null. fFigure
        // is set before the lookup, so repeat calls return even while a lookup is still queued.
        if (fFigure != figure && (fFigure == null || !fFigure.equals(figure)))
        {
            fFigure = figure;
        }
        else
        {
            return;
        }

        // A null value or an empty double[] means there is no figure.
        if (figure != null && (!(figure instanceof double[]) || ((double[]) figure).length != 0))
        {
            // Runs directly on the MATLAB thread and is queued otherwise. If MATLAB is
            // unavailable, the figure is recorded, but there is no lookup and no subclass call.
            if (NativeMatlab.nativeIsMatlabThread() )
            {
                internalSetFigure(figure);
            }
            else
            {
                if (Matlab.isMatlabAvailable())
                {
                    Matlab.whenMatlabReady(new Runnable()
                    {
                        public void run()
                        {
                            // Skips the lookup if the figure changed while it was queued.
                            if (fFigure == figure)
                            {
                                internalSetFigure(figure);
                            }
                        }
                    });
                }
            }
        }
        else
        {
            // Runs while fFigure already holds the null or empty value and fSelectionMgr still
            // holds the previous manager.
            respondToNullFigure();
            fFigure = null;
            fSelectionMgr = null;
        }

    }

    private void internalSetFigure(Object figure)
    {

        // get selection manager for figure
        try
        {
            // If the result is not a SelectionManager, fSelectionMgr is left unchanged but
            // respondToDifferentFigure is still called.
            Object selectionmgr = Matlab.mtFeval("getplottool", new Object[] { figure, "selectionmanager" }, 1);
            SelectionManager newselectionmgr = null;
            if (selectionmgr != null && selectionmgr instanceof SelectionManager)
            {
                newselectionmgr = (SelectionManager) selectionmgr;
                if (fSelectionMgr != null)
                {
                    Object oldfigurehandle = fSelectionMgr.getFigureHandle();
                    Object newfigurehandle = newselectionmgr.getFigureHandle();
                    // A manager for the same figure handle means nothing changed, so the subclass
                    // is not notified.
                    if (oldfigurehandle == newfigurehandle || (oldfigurehandle != null && oldfigurehandle.equals(newfigurehandle)))
                    {
                        return;
                    }
                }
                fSelectionMgr = newselectionmgr;
            }
        }
        catch (Exception e)
        {
            // After a failed lookup the subclass is not notified.
            ErrorHandler.showJavaException("getplottool", e);
            return;
        }

        respondToDifferentFigure();

    }

    public boolean getFigureHandleVisibility()
    {
        boolean ret = true;
        // Must be on the MATLAB thread. With assertions off, a call from another thread returns
        // true without asking MATLAB.
        assert NativeMatlab.nativeIsMatlabThread();
        if (NativeMatlab.nativeIsMatlabThread())
        {
            try
            {
                // Only the exact value "on" counts as visible.
                ret = "on".equals(Matlab.mtFeval("get", new Object[] { fFigure, "HandleVisibility" }, 1));
            }
            catch (Exception e)
            {
                // A failed query is treated as visible.
                ret = true;
            }
        }
        return ret;
    }

    class PlotToolDTClientListener extends DTClientAdapter
    {

        public void clientOpened(DTClientEvent event)
        {
            // Only the opening of this tool picks up the group's selected figure.
            if (event.getClient() == AbstractPlotTool.this)
            {
                setFigureInClient(MLDesktop.getInstance().getSelectedInGroup("Figures"));
                enablePlotToolButtons();
            }
        }

        public void clientActivated(DTClientEvent event)
        {
            respondToActivate(event);
        }

        public void clientDocked(DTClientEvent event)
        {
            respondToActivate(event);
        }

        public void clientUndocked(DTClientEvent event)
        {
            // Undocking another plot tool is ignored. Undocking any other client clears the
            // figure.
            if (event.getClient() instanceof AbstractPlotTool)
            {
                return;
            }
            setFigure(null);
            enablePlotToolButtons();
        }

        public void clientClosed(DTClientEvent event)
        {
            Component client = event.getClient();
            // Closing this tool only refreshes the buttons. Closing any non-tool client clears the
            // figure, even if it was not the current one.
            if (client == AbstractPlotTool.this)
            {
                enablePlotToolButtons();
            }
            else if (!(client instanceof AbstractPlotTool))
            {
                setFigure(null);
            }
        }

        private void respondToActivate(DTClientEvent event)
        {
            Component client = event.getClient();
            if (client instanceof AbstractPlotTool)
            {
                return;
            }
            // Only docked clients change the figure; activating an undocked client leaves it as
            // is.
            if (MLDesktop.getInstance().isClientDocked(client))
            {
                setFigureInClient(client);
                enablePlotToolButtons();
            }
        }

        private void setFigureInClient(final Component comp)
        {
            if (comp == null)
            {
                return;
            }
            // Skips clients whose lookup failed before, so the failing call and its error report
            // are not repeated.
            if (fInvalidFigures.contains(comp))
            {
                return;
            }

            if (Matlab.isMatlabAvailable())
            {
                Matlab.whenMatlabReady(new Runnable()
                {
                    public void run()
                    {
                        Object fig = null;
                        try
                        {
                            fig = Matlab.mtFeval("getfigurefordesktopclient", new Object[] { comp }, 1);
                        }
                        catch (Exception e)
                        {
                            fInvalidFigures.add(comp);
                            ErrorHandler.showJavaException("getfigurefordesktopclient", e);
                            return;
                        }
                        // A null result leaves the current figure unchanged.
                        if (fig != null)
                        {
                            AbstractPlotTool.this.setFigure(fig);
                        }
                    }
                });
            }
        }

        private void enablePlotToolButtons()
        {
            // Uses the group's selected client, which may differ from fFigure.
            final Component comp = MLDesktop.getInstance().getSelectedInGroup("Figures");
            if (comp == null)
            {
                return;
            }

            if (Matlab.isMatlabAvailable())
            {
                Matlab.whenMatlabReady(new Runnable()
                {
                    public void run()
                    {
                        Object fig = null;
                        try
                        {
                            fig = Matlab.mtFeval("getfigurefordesktopclient", new Object[] { comp }, 1);
                        }
                        catch (Exception e)
                        {
                            ErrorHandler.showJavaException("getfigurefordesktopclient", e);
                            return;
                        }
                        try
                        {
                            // Called for its effect only, with zero outputs requested.
                            Matlab.mtFeval("enableplottoolbuttons", new Object[] { fig }, 0);
                        }
                        catch (Exception e)
                        {
                            ErrorHandler.showJavaException("enableplottoolbuttons", e);
                            return;
                        }

                    }
                });
            }

        }
    }
}
