package com.mathworks.page.dtplottool.figurepalette;

import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.graphics.PlotArgDescriptor;
import com.mathworks.mlwidgets.graphics.PlotCommandDescriptor;
import com.mathworks.mlwidgets.graphics.PlotMetadata;
import com.mathworks.mlwidgets.workspace.MatlabWorkspaceModel;
import com.mathworks.mlwidgets.workspace.WorkspaceDialogs;
import com.mathworks.mlwidgets.workspace.WorkspaceTable;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.widgets.recordlist.IDeletionObserver;
import com.mathworks.widgets.recordlist.IEditingObserver;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * VarsPalettePage displays (and is backed by) the workspace in the palette.
 */
public class VarsPalettePage extends AbstractPalettePage
{
    private MatlabWorkspaceModel fWSModel = new MatlabWorkspaceModel();
    private WorkspaceTable fTable;
    private IDeletionObserver fDeletionObserver;
    private IEditingObserver fEditingObserver;
    
    /**
     * Create a page for the workspace table.
     */
    public VarsPalettePage()
    {
      // register interests in workspace, etc.
      fWSModel.registerInterests();
      // hide some table columns
      int[] excludeHeaders = {1, 3, 4};
      // Must be set before the table is built under the same "FigurePalette" identifier.
      WorkspaceTable.setInitialHiddenColumns("FigurePalette", excludeHeaders);
      // the second argument is the palette identifier
      fTable = new WorkspaceTable(fWSModel, "FigurePalette");
      fTable.setName("FigurePaletteTable");
      fTable.setTableHeader(null); // remove the column headers
      // set column widths
      fTable.getColumnModel().getColumn(0).setMaxWidth(105);
      fTable.getColumnModel().getColumn(1).setMaxWidth(50);
      
      // The inherited grid panel stays empty, since addItem does nothing here; the table is added
      // to the same CENTER region and is the one BorderLayout lays out.
      setLayout(new BorderLayout());
      setBorder(BorderFactory.createEmptyBorder(2, 4, 15, 2));
      setBackground(UIManager.getColor("List.background"));
      add(fTable, BorderLayout.CENTER);
      
      // this is the deletion observer
      fDeletionObserver = WorkspaceDialogs.getDefaultDeletionObserver(fWSModel, this);
      // The observers are kept in fields so cleanup can detach and release them.
      fTable.setDeletionObserver(fDeletionObserver);
      
      // this is the default editing observer
      fEditingObserver = WorkspaceDialogs.getDefaultEditingObserver(fWSModel, this);
      fTable.setEditingObserver(fEditingObserver);
      
      // this is the default double click action.
      fTable.setDefaultAction(new DoubleClickAction(fTable));
    }
    
    /**
     * Listens to selections and plots when possible.
     */
    static class DoubleClickAction extends MJAbstractAction implements ListSelectionListener
    {
        private WorkspaceTable fThisTable;
        
        /** Create a simple default action for what should happen
         *  when double clicking on a variable in the workspace.
         */
        public DoubleClickAction(WorkspaceTable table)
        {
            super("Plot");
            
            fThisTable = table;
            // Registers itself on the table's selection, so the action's enabled state follows
            // each selection change.
            table.getSelectionModel().addListSelectionListener(this);
        }
        
        /** Listens to selection changes and enables / disables the 
         *	action accordingly.
         */
        public void valueChanged(ListSelectionEvent le)
        {
            // Skips intermediate events while a selection is still being dragged, so the work runs
            // once per finished selection.
            if (!le.getValueIsAdjusting()) {
                
                int[] rows = fThisTable.getSelectedRows();
                // Disabled for an empty selection, for variables that yield no plot arguments, or
                // when no plot command fits them.
                if (rows == null || rows.length == 0) {
                    setEnabled(false);
                    return;
                }
                PlotArgDescriptor[] plotArgs = 
                    PlotArgDescriptor.createFromVarInfo(fThisTable.getVariableNames(rows),
                        fThisTable.getVariableDims(rows),
                        fThisTable.getVariableClasses(rows));
                if (plotArgs == null || plotArgs.length == 0){
                    setEnabled(false);
                    return;
                }
                
                PlotCommandDescriptor[] pcd = PlotMetadata.possibleCommandsForData(plotArgs);
                
                if (pcd.length == 0){
                    setEnabled(false); /* No available plotting functions. */
                } else {
                    setEnabled(true);  /* At least one plotting function. */
                }
            }    
        }
        
        /** Executes the first plot command that matches the selected variables.*/
        public void actionPerformed(ActionEvent ae)
        {
	  // Conditions are re-checked at run time rather than trusting the enabled state.
	  int[] rows = fThisTable.getSelectedRows();
	  if (rows == null || rows.length == 0) {
                return; /* Nothing selected. */
	  }
	  
	  PlotArgDescriptor[] plotArgs = PlotArgDescriptor.createFromVarInfo(fThisTable.getVariableNames(rows),
									     fThisTable.getVariableDims(rows),
									     fThisTable.getVariableClasses(rows));
	  if (plotArgs == null)
	    return; // can't plot
	  
	  PlotCommandDescriptor[] pcd = PlotMetadata.possibleCommandsForData(plotArgs);
	  
	  if (pcd.length == 0)
	    return; /* No plot command. */
	  
	  // Only the first matching command runs; any others are ignored.
	  MLExecuteServices.executeCommand(pcd[0].getMatlabCmd());
        }
    }
    
    
    /**
     * Does nothing.
     */
    public void addItem(String name, Icon icon, Object[] itemArgs) {}
    
    /**
     * This is not used.
     */
    protected void onButtonPress() {}
    
    /**
     * Clean up the workspace model and interests.
     */
    public void cleanup()
    {
      // Releases the figure first, then stops workspace listening.
      super.cleanup();
      fWSModel.unregisterInterests();
      if (fTable != null) {
	// Observers are detached before the table's own cleanup.
	fTable.setDeletionObserver(null);
	fTable.setEditingObserver(null);
	fTable.cleanup();
      }
      fDeletionObserver = null;
      fEditingObserver = null;
    }
}
