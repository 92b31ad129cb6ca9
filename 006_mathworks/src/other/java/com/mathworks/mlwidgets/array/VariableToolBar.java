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
 * VariableToolBar extends SpreadsheetToolBar, and provides a toolbar
 * with operations a user might want to perform on an array.
 */

public class VariableToolBar extends SpreadsheetToolBar {

    private PlotPicker fPlotPicker;

    private IGraphableInfoProvider fGIP = null;

    // The listener on fGIP that we use to provide notification of
    // changes in the graphable state
    private ListSelectionListener fGraphListener = null;
    
    // Listeners notified when the toolbar contents change
    private ActionListener fGraphingActionsListener;

    // Action command that can be identified by EventListeners interested in
    // a general change in the toolbar contents
    public static final String TOOL_BAR_CONTENTS_CHANGED =  "TOOL_BAR_CONTENTS_CHANGED";
    
    private static final String RESDIR= "/com/mathworks/mlwidgets/array/resources/";
   
    private StackComboBoxPanel fStackComboBox;

    /**
     * The constructor for VariableToolBar.
     *
     * @param ds the Spreadsheet this ToolBar will work with.
     */
    public VariableToolBar(Object ds){
        this(ds, null);
    }

    /**
     * The constructor for VariableToolBar.
     *
     * @param ds the Spreadsheet this ToolBar will work with.
     * @param varName the name of the variable on display; if non-null,
     * a "go up" button is added that opens the enclosing variable.
     */
    public VariableToolBar(Object ds, String varName) {
        // After super(ds), the plot picker, optional up button and stack combo box are appended in
        // that order.
        super(ds);
        fPlotPicker = new PlotPicker();
        fPlotPicker.setName("PlotPicker");
        fPlotPicker.setShowingSelectedLabel(true);

        this.addSeparator();
        this.add(fPlotPicker);
 
       
        if (varName != null){
	        this.addSeparator();
	        this.add(new UpAction(varName));
        }
        
        this.addSeparator();
	    fStackComboBox = new StackComboBoxPanel();
	    add(fStackComboBox);
        
        // Run only once fPlotPicker exists, so the graphable listener can fill it straight away.
        reassociateActions(ds);
    }
    
    public void addActionListener(ActionListener aActionListener) {
        fGraphingActionsListener = 
           AWTEventMulticaster.add(fGraphingActionsListener, aActionListener);
    }
    

    public void removeActionListener(ActionListener aActionListener) {
      fGraphingActionsListener = 
            AWTEventMulticaster.remove(fGraphingActionsListener, aActionListener);
    }
    

    /**
     * Reassociate the ToolBar with the given object, and listen to its
     * graphable selection if it provides one.
     *
     * @param obj the SpreadsheetDisplay this ToolBar will work with.
     */
    public void reassociateActions(Object obj) {
        //Listen to our graphing interface, so that we can inform listeners
        //that the data has changed.
        if (fGraphListener == null) {
            // Created lazily because cleanup discards it and the toolbar may be reassociated
            // afterwards.
            fGraphListener = new GraphListener();
        }
        // The old provider is detached before super.reassociateActions so it stops notifying this
        // toolbar.
        if ((fGIP != null) && (obj != fGIP)) {
            fGIP.removeGraphableSelectionListener(fGraphListener);
        }
        super.reassociateActions(obj);
        if (obj instanceof IGraphableInfoProvider) {
            fGIP = (IGraphableInfoProvider)obj;
            fGIP.addGraphableSelectionListener(fGraphListener);
        }
        // Also announces TOOL_BAR_CONTENTS_CHANGED after every reassociation.
        updateComponents();
    }

    /**
     * Perform clean-up actions, so that this ToolBar does not hang
     * onto objects that might be freed.
     */
    public void cleanup() {
        super.cleanup();
        if (fGIP != null){
            fGIP.removeGraphableSelectionListener(fGraphListener);
            fGIP = null;
        }
        // A later reassociateActions call builds a new listener.
        fGraphListener = null;
    }

    /** Update the state of components on the toolbar */
    private void updateComponents() {
        // The picker is only filled while a graphable provider is attached.
        if ((fPlotPicker != null) && (fGIP != null)) {
            fPlotPicker.setPlottedVars(fGIP.getGraphableNames(),
                                       fGIP.getGraphableSizes(),
                                       fGIP.getGraphableClasses());
        }
        if (fGraphingActionsListener != null) {
            fGraphingActionsListener.actionPerformed(new ActionEvent(this,
                ActionEvent.ACTION_FIRST, TOOL_BAR_CONTENTS_CHANGED));
        }        
    }

    /**
     * GraphListener is a ListSelectionListener that is attached to
     * a GraphableInfoProvider, so it will be notified when the list of
     * graphables changes, or the selection changes
     */
    class GraphListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            // The implementation of "updateComponents()" informs all
            // ActionListeners so it will put us in the loop
            updateComponents();
        }
    }

    class UpAction extends MJAbstractAction {
        private String upVarName;
        public UpAction(String srcName){
            super(ArrayUtils.getResource("menu.goUp"));
            setTip(ArrayUtils.getResource("tip.goUp"));
            setComponentName("GoUp");
            setButtonOnlyIcon(new ImageIcon(this.getClass().getResource(RESDIR + "array_up.gif")));

            upVarName = null;
            if (srcName != null){
                // The parent is the name cut at its last '.', '{' or '('. For example, "s.a{2}"
                // gives "s.a", "x(3).f" gives "x(3)", and a plain "x" has no parent, which leaves
                // the button disabled.
                int last_dot = srcName.lastIndexOf('.');
                int last_cur = srcName.lastIndexOf('{');
                int last_par = srcName.lastIndexOf('(');

                int last = last_dot;
                last = last_cur > last ? last_cur : last;
                last = last_par > last ? last_par : last;
                if (last != -1)
                    upVarName = srcName.substring(0, last);
            }
            setEnabled(upVarName != null);
        }

        public void actionPerformed( ActionEvent e){
            if (upVarName != null)
                WorkspaceCommands.openVariable(upVarName);
        }
    }

    public void setArmed(boolean armed) {
    	super.setArmed(armed);
    	// The stack combo box follows the toolbar's armed state.
    	fStackComboBox.setArmed(armed);
    }
}
