/*
 * Provides the desktop group that holds figure windows, created once through getInstance, along
 * with its toolbar. The toolbar offers new-figure and open-file buttons, which run MATLAB commands
 * through a shared MatlabMCR, and a toggle that shows or hides the group's singleton clients. Once
 * the group gets a parent desktop, a client listener recomputes the toggle state whenever a client
 * of the group opens or closes. This keeps the toggle's selection and label in step with what the
 * desktop shows.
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
import com.mathworks.mwswing.desk.DTGroupBase;
import com.mathworks.mwswing.desk.Desktop;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JToolBar;

public class FiguresGroup extends DTGroupBase {
    private MatlabMCR fMatlab = new MatlabMCR();
    private MJAbstractAction fTogglePlotToolsAction;
    private ResourceBundle fBundle;
    /**
     * Used both as the group's title and as the key for looking up the group's members and
     * singletons on the desktop.
     */
    static String TITLE = "Figures";
    private static FiguresGroup sInstance;
    /** Cached class used to locate the icon resources */
    static Class figuresGroupClass;

    /** Creates a new instance of FiguresGroup */
    protected FiguresGroup() {
        setTitle(TITLE);
        // The bundle must be loaded before the toggle action is built, since its constructor and
        // setSelected read labels from it. The toolbar in turn needs the finished action.
        this.fBundle = ResourceBundle.getBundle("com.mathworks.hg.peer.resources.RES_FiguresGroup");
        this.fTogglePlotToolsAction = new TogglePlotToolsAction();
        setToolBar(this.createToolBar());
    }

    /**
     * Creates the single instance lazily; synchronized so two threads calling at once cannot each
     * build one.
     */
    public static synchronized FiguresGroup getInstance() {
        if (sInstance == null) {
            sInstance = new FiguresGroup();
        }

        return sInstance;
    }

    /** @see com.mathworks.mwswing.desk.DTGroupBase#setParentDesktop */
    protected void setParentDesktop(Desktop desktop) {
        super.setParentDesktop(desktop);
        if (desktop != null) {
            // Only a non-null desktop gets a listener. The toggle is still updated below, and with
            // no desktop it ends up unselected.
            desktop.addClientListener(TITLE, new FiguresGroup.ClientListener());
        }

        this.updatePlotToolsToggle();
    }

    /** Create the toolbar for this group and add the Actions needed     */
    private JToolBar createToolBar() {
        MJToolBar toolbar = new MJToolBar();
        toolbar.add(new FiguresGroup.NewFigureAction());
        toolbar.add(new FiguresGroup.OpenFileAction());
        toolbar.addSeparator();
        toolbar.addToggle(this.fTogglePlotToolsAction);
        return toolbar;
    }

    private void updatePlotToolsToggle() {
        boolean plotToolSelected = false;
        Desktop desktop = this.getParentDesktop();
        if (desktop != null) {
            Component[] figures = desktop.getGroupMembers(TITLE);

            // Scans the group's members and stops at the first match. The toggle is selected when
            // some showing member that provides client properties has MULTIPLE_INSTANCES unset or
            // FALSE. For example, one showing member with the property null selects it, while
            // members that are hidden or report TRUE leave it off.
            for(int i = 0; i < figures.length && !plotToolSelected; ++i) {
                if (desktop.isClientShowing(figures[i]) && figures[i] instanceof DTClientPropertyProvider) {
                    Object property = ((DTClientPropertyProvider)figures[i]).getClientProperty(DTClientProperty.MULTIPLE_INSTANCES);
                    plotToolSelected = property == null || Boolean.FALSE.equals(property);
                }
            }
        }

        this.fTogglePlotToolsAction.setSelected(plotToolSelected);
    }

    private class ClientListener extends DTClientAdapter {
        private ClientListener() {
        }

        public void clientOpened(DTClientEvent event) {
            FiguresGroup.this.updatePlotToolsToggle();
        }

        public void clientClosed(DTClientEvent event) {
            FiguresGroup.this.updatePlotToolsToggle();
        }
    }

    private class TogglePlotToolsAction extends MJAbstractAction {
        TogglePlotToolsAction() {
            // The icon is loaded relative to the FiguresGroup class, which is looked up by name on
            // first use and cached in figuresGroupClass.
            super(FiguresGroup.this.fBundle.getString("ShowPlotTools"), new ImageIcon((FiguresGroup.figuresGroupClass == null ? (FiguresGroup.figuresGroupClass = FiguresGroup.classForName("com.mathworks.hg.peer.FiguresGroup")) : FiguresGroup.figuresGroupClass).getResource("resources/plottoolson.gif")));
        }

        public void setSelected(boolean selected) {
            super.setSelected(selected);
            // The label and tooltip name what a click will do: the Hide text when the toggle is
            // selected, the Show text when it is not.
            String name = selected ? FiguresGroup.this.fBundle.getString("HidePlotTools") : FiguresGroup.this.fBundle.getString("ShowPlotTools");
            this.setName(name);
            this.setTip(name);
        }

        public void actionPerformed(ActionEvent e) {
            Desktop desktop = FiguresGroup.this.getParentDesktop();
            if (desktop != null) {
                // The branch uses the selection as it stands when the action runs: selected
                // restores the group's singletons, unselected closes them. With no parent desktop
                // the click does nothing.
                if (this.isSelected()) {
                    desktop.restoreGroupSingletons(FiguresGroup.TITLE);
                } else {
                    desktop.closeGroupSingletons(FiguresGroup.TITLE);
                }
            }
        }
    }

    private class OpenFileAction extends AbstractOpenAction {
        OpenFileAction() {
            super();
            setTip(FiguresGroup.this.fBundle.getString("OpenFile"));
        }

        public void actionPerformed(ActionEvent e) {
            // The command is evaluated in MATLAB with output sent to its console. NewFigureAction
            // below does the same with a command that creates a docked figure.
            FiguresGroup.this.fMatlab.evalConsoleOutput("uiopen('figure')");
        }
    }

    private class NewFigureAction extends AbstractNewAction {
        NewFigureAction() {
            super();
            setTip(FiguresGroup.this.fBundle.getString("NewFigure"));
        }

        public void actionPerformed(ActionEvent e) {
            FiguresGroup.this.fMatlab.evalConsoleOutput("figure('WindowStyle','docked');");
        }
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown as an error, so callers need not handle a checked
            // exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
