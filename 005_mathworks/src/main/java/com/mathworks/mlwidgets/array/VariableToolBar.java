package com.mathworks.mlwidgets.array;

import com.mathworks.mlwidgets.graphics.PlotPicker;
import com.mathworks.mlwidgets.stack.StackComboBoxPanel;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mlwidgets.workspace.graphics.IGraphableInfoProvider;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.widgets.spreadsheet.SpreadsheetToolBar;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * VariableToolBar is a toolbar that contains a custom
 * graph picker and other MLWidgets-related auxiliary
 * MATLAB actions and buttons.
 *
 */
public class VariableToolBar extends SpreadsheetToolBar {
    
    private PlotPicker fPlotPicker;
    
    private IGraphableInfoProvider fGIP = null;

    private ListSelectionListener fGraphListener = null;
    
    private ActionListener fGraphingActionsListener;
    
    /**
     * Action command of the event sent to listeners after the toolbar contents are refreshed.
     */
    public static final String TOOL_BAR_CONTENTS_CHANGED = "TOOL_BAR_CONTENTS_CHANGED";

    private static final String RESDIR = "/com/mathworks/mlwidgets/array/resources/";
    private StackComboBoxPanel fStackComboBox;
    
    /**
     * Constructor
     * @param actionProvider - the associated components that provides
     * the graphables and enables the graph buttons
     */
    public VariableToolBar(Object actionProvider) {
        this(actionProvider,null);
    }

    /**
     * Constructor for variable editor. 
     * @param actionProvider - the associated components that provides
     * the graphables and enables the graph buttons
     */
    public VariableToolBar(Object actionProvider, String variable) {
        super(actionProvider);

        // fPlotPicker is null until here, and updateComponents checks for that.
        fPlotPicker = new PlotPicker();
        fPlotPicker.setName("PlotPicker");
        fPlotPicker.setShowingSelectedLabel(true);
        addSeparator();
        add(fPlotPicker);
        // The go-up button is only added when a variable name is given.
        if (variable != null) {
            addSeparator();
            add(new UpAction(variable));
        }
        addSeparator();
        fStackComboBox = new StackComboBoxPanel();
        add(fStackComboBox);
        // Runs after the picker and combo box exist, so the picker is filled with the provider's
        // graphables right away.
        reassociateActions(actionProvider);
    }
 
    /**
     * Add an ActionListener with this Class
     * @param l listener
     */
    public void addActionListener(ActionListener l) {
        // AWTEventMulticaster handles a null chain and ignores a null listener.
        fGraphingActionsListener = AWTEventMulticaster.add(fGraphingActionsListener,l);
    }
    
    /**
     * Remove an ActionListener from this Class
     * @param l listener
     */
    public void removeActionListener(ActionListener l) {
        fGraphingActionsListener = AWTEventMulticaster.remove(fGraphingActionsListener,l);
    }
    
    public void reassociateActions(Object actionProvider) {
        // Also recreates the listener after cleanup has dropped it.
        if (fGraphListener == null) {
            fGraphListener = new GraphListener();
        }
        
        // Remove the fGraphListener from the Object it was associated with
        // before.
        if (fGIP != null && actionProvider != fGIP) {
            fGIP.removeGraphableSelectionListener(fGraphListener);            
        }
        super.reassociateActions(actionProvider);
        if (actionProvider instanceof IGraphableInfoProvider) { 
            fGIP = (IGraphableInfoProvider) actionProvider;
            fGIP.addGraphableSelectionListener(fGraphListener);    
        }
        
        updateComponents();
    }
    
    /**
     * fGraphListener is nulled here. A later reassociateActions creates a new one.
     */
    public void cleanup() {
        super.cleanup();
        
        if (fGIP != null) {
            fGIP.removeGraphableSelectionListener(fGraphListener);
            fGIP = null;
        }
        
        fGraphListener = null;
    }
    
    /**
     * Refreshes the plot picker from the current provider, then tells listeners the toolbar
     * contents changed.
     */
    private void updateComponents() {
        if (fPlotPicker != null && fGIP != null) {
            fPlotPicker.setPlottedVars(fGIP.getGraphableNames(), 
                                      fGIP.getGraphableSizes(), 
                                      fGIP.getGraphableClasses());
        }
        if (fGraphingActionsListener != null) {
            fGraphingActionsListener.actionPerformed(new ActionEvent(this,
                                                     ActionEvent.ACTION_FIRST,
                                                     TOOL_BAR_CONTENTS_CHANGED));
        }
    }
        
    /**
     * A listener which updates the toolbar components in response to
     * selection changes in the Graphable Source.
     */
    class GraphListener implements ListSelectionListener {

        public void valueChanged(ListSelectionEvent e) {
          updateComponents();
        }
    }

    class UpAction extends MJAbstractAction {

        private String upVarName;
    
        public UpAction(String variable) {
            super(ArrayUtils.getResource("menu.goUp"));
            setTip(ArrayUtils.getResource("tip.goUp"));
            setComponentName("GoUp");
            setButtonOnlyIcon(new ImageIcon(getClass().getResource(RESDIR + "array_up.gif")));
            if (variable != null) {
                // The parent is everything before the last field access or index
                int dot = variable.lastIndexOf('.');
                int rbr = variable.lastIndexOf('{');
                int bracket = variable.lastIndexOf('(');
                // For "s.a{2}.b", '.' is at 6, '{' at 3 and '(' is absent, so the parent is
                // "s.a{2}". A plain name like "x" has none, which leaves the button disabled.
                int last = Math.max(Math.max(rbr,dot),bracket);
                if (last != -1) {
                    upVarName = variable.substring(0,last);
                }
            }
            setEnabled(upVarName != null);
        }
        
        public void actionPerformed(ActionEvent evt) {
            if (upVarName != null) {
                WorkspaceCommands.openVariable(upVarName);
            }
        }
    }  

    /**
     * The stack combo box is armed together with the toolbar.
     */
    public void setArmed(boolean armed) {
        super.setArmed(armed);
        fStackComboBox.setArmed(armed);
    }
}
