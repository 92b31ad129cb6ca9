/*
 * Builds the desktop group that holds the figure windows, a single shared instance with a toolbar
 * for making a new docked figure, opening a figure file, and hiding or showing the group's
 * singleton tools. The constructor creates the toolbar actions while the resource bundle is
 * loaded. Attaching the group to a desktop registers client and group listeners keyed by the group
 * title. Those listeners then keep exactly one of the hide and show actions enabled, based on
 * which group members are showing.
 */
package com.mathworks.hg.peer;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.action.AbstractNewAction;
import com.mathworks.mwswing.action.AbstractOpenAction;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.DTClientProperty;
import com.mathworks.mwswing.desk.DTClientPropertyProvider;
import com.mathworks.mwswing.desk.DTGroupAdapter;
import com.mathworks.mwswing.desk.DTGroupBase;
import com.mathworks.mwswing.desk.DTGroupEvent;
import com.mathworks.mwswing.desk.Desktop;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JToolBar;

public class FiguresGroup extends DTGroupBase {

    MatlabMCR          fMatlab = new MatlabMCR();
    Action             fHidePlotToolsAction;
    Action             fShowPlotToolsAction;
    private ResourceBundle fBundle;
 
    static String TITLE = "Figures";
    
    /**
     * Created on first use by getInstance and returned by every later call.
     */
    private static FiguresGroup sInstance;
    
    protected FiguresGroup() {
        setTitle(TITLE);
        fBundle = ResourceBundle.getBundle("com.mathworks.hg.peer.resources.RES_FiguresGroup");
        fHidePlotToolsAction = new HidePlotToolsAction();
        fShowPlotToolsAction = new ShowPlotToolsAction();
        setToolBar(createToolBar());
        // Each action constructor reads fBundle, so all four actions must be built before this
        // line. An action created after construction would find the bundle null.
        fBundle = null;
    }
    
    /**
     * Synchronized so that concurrent first calls cannot build two groups.
     */
    public static synchronized FiguresGroup getInstance() {
        if (sInstance == null)
            sInstance = new FiguresGroup();
        return sInstance;
    }
    
    /**
     * Listeners are added only for a non-null desktop. The action state is refreshed either way,
     * and with no desktop it falls back to show enabled and hide disabled.
     */
    protected void setParentDesktop(Desktop desktop) {
        super.setParentDesktop(desktop);
        if (desktop != null) {
            desktop.addClientListener(TITLE,new ClientListener());
            desktop.addGroupListener(TITLE,new GroupListener());
        }
        updatePlotToolsActions();
    }
    
    private JToolBar createToolBar() {
            JToolBar toolBar = new MJToolBar();
            toolBar.add(new NewFigureAction());
            toolBar.add(new OpenFileAction());
            toolBar.addSeparator();
            toolBar.add(fHidePlotToolsAction);
            toolBar.add(fShowPlotToolsAction);
        return toolBar;
    }    
    
    private class NewFigureAction extends AbstractNewAction  {
        NewFigureAction() {
            setTip(fBundle.getString("NewFigure"));
        }
        public void actionPerformed(ActionEvent evt) {
    	    // Sends a MATLAB command that creates a figure with WindowStyle set to docked, so it
    	    // joins this group.
    	    fMatlab.evalConsoleOutput("figure('WindowStyle','docked');");
        }
    }

    private class OpenFileAction extends AbstractOpenAction  {
        OpenFileAction() {
            setTip(fBundle.getString("OpenFile"));
        }
        public void actionPerformed(ActionEvent evt) {
    	    fMatlab.evalConsoleOutput("uiopen('figure')");
        }
    }

    private class ShowPlotToolsAction extends MJAbstractAction {
        ShowPlotToolsAction() {
            super(fBundle.getString("ShowPlotTools"),new ImageIcon(FiguresGroup.class.getResource("resources/plottoolson.gif")));
        }
        public void actionPerformed(ActionEvent evt) {
            Desktop desktop = getParentDesktop();
            // Does nothing when the group is not attached to a desktop.
            if (desktop != null) 
                desktop.restoreGroupSingletons(TITLE);
        }
    }

    private class HidePlotToolsAction extends MJAbstractAction {
        HidePlotToolsAction() {
            super(fBundle.getString("HidePlotTools"),new ImageIcon(FiguresGroup.class.getResource("resources/plottoolsoff.gif")));
        }
        public void actionPerformed(ActionEvent evt) {
            Desktop desktop = getParentDesktop();
            if (desktop != null) 
                desktop.closeGroupSingletons(TITLE);
        }
    }
    
    private class ClientListener extends DTClientAdapter {
        public void clientOpened(DTClientEvent evt) {
            updatePlotToolsActions();
        }
        public void clientClosed(DTClientEvent evt) {
            updatePlotToolsActions();
        }
    }
    
    private class GroupListener extends DTGroupAdapter {
        /**
         * When the group itself closes, its singleton clients are closed too.
         */
        public void groupClosing(DTGroupEvent evt) {
            Desktop desktop = getParentDesktop();
            if (desktop != null) 
                desktop.closeGroupSingletons(TITLE);
        }
    }
    
    private void updatePlotToolsActions() {
        boolean delete = false;
        Desktop parentDesktop = getParentDesktop();
        if (parentDesktop != null) {
            Component[] members = parentDesktop.getGroupMembers(TITLE);
            // The loop stops at the first showing member that marks the result true. A showing
            // member whose MULTIPLE_INSTANCES is true sets it back to false and the search goes
            // on. For example, members A (showing, property TRUE) and B (showing, property absent)
            // give true at B.
            for (int i = 0; i < members.length && !delete; ++i) {
                if (parentDesktop.isClientShowing(members[i]) && members[i] instanceof DTClientPropertyProvider) {
                    Object multiples = ((DTClientPropertyProvider) members[i]).getClientProperty(DTClientProperty.MULTIPLE_INSTANCES);
                    // A missing property counts the same as FALSE, meaning a single-instance
                    // client.
                    delete = (multiples == null || Boolean.FALSE.equals(multiples));
                }
            }
        }
        // True means a showing single-instance member exists, so only hiding is offered. Otherwise
        // only showing is offered.
        fHidePlotToolsAction.setEnabled(delete);
        fShowPlotToolsAction.setEnabled(!delete);
    }

 }
