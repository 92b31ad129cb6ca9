package com.mathworks.page.plottool.figurepalette;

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
import javax.swing.table.TableColumn;

/**
 * Palette page that shows a workspace variable table instead of item buttons.
 */
public class VarsPalettePage extends AbstractPalettePage {

	private MatlabWorkspaceModel fWSModel = new MatlabWorkspaceModel();
	private WorkspaceTable fTable;
	private IDeletionObserver fDeletionObserver;
	private IEditingObserver fEditingObserver;

	public VarsPalettePage() {
		super();
		
		// Paired with unregisterInterests in cleanup.
		fWSModel.registerInterests();
		// Registered under the same "FigurePalette" key that the table is built with next.
		WorkspaceTable.setInitialHiddenColumns("FigurePalette", new int[] {1, 3, 4});
		fTable = new WorkspaceTable(fWSModel, "FigurePalette");
		fTable.setName("FigurePaletteTable");
		fTable.setTableHeader(null);

		TableColumn col = fTable.getColumnModel().getColumn(0); // setup the preferred size of Name.
		col.setMaxWidth(105);
		
		col = fTable.getColumnModel().getColumn(1); // setup the preferred size of Size.
		col.setMaxWidth(50);

		// This replaces the superclass BorderLayout. The box panel added there stays a child, but
		// the new layout only places the table.
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(2, 4, 15, 2));
		setBackground(UIManager.getColor("List.background"));

		add(fTable, BorderLayout.CENTER);		

		// The observers are kept in fields so cleanup can detach them and release them.
		fDeletionObserver = WorkspaceDialogs.getDefaultDeletionObserver(fWSModel, this);
		fTable.setDeletionObserver(fDeletionObserver);

		fEditingObserver = WorkspaceDialogs.getDefaultEditingObserver(fWSModel, this);
		fTable.setEditingObserver(fEditingObserver);

		fTable.setDefaultAction(new DoubleClickAction(fTable)); // Installs the DoubleClickAction on this table.		
	}

	// Plots the selected variables; enabled only for a plottable selection.
	static class DoubleClickAction extends MJAbstractAction implements ListSelectionListener {
		private WorkspaceTable fThisTable;

		/**
		 * construct, setup.
		 */
		public DoubleClickAction(WorkspaceTable table) {
			super("Plot");
			fThisTable = table;
			fThisTable.getSelectionModel().addListSelectionListener(this);
		}

		/**
		 * Specifically enable/disable based on if we appear to have a good plottable selection.
		 */
		public void valueChanged(ListSelectionEvent e) {
			// Intermediate events during a drag are ignored; only the final selection is checked.
			if (! e.getValueIsAdjusting()) {
				int selected[] = fThisTable.getSelectedRows();
				if( (selected == null) ||(selected.length == 0) ) {
					setEnabled(false);
					return;
				}

				// Get the selection in terms of PlotArgDescriptors
				PlotArgDescriptor descriptors[] = PlotArgDescriptor.createFromVarInfo(
					fThisTable.getVariableNames(selected),
					fThisTable.getVariableDims(selected),
					fThisTable.getVariableClasses(selected)
					);

				if( (descriptors == null) ||(descriptors.length == 0) ) {
					setEnabled(false);
					return;
				}

				//show possible commands
				PlotCommandDescriptor[] cmds = PlotMetadata.possibleCommandsForData(descriptors);
				// The action is enabled only when at least one plot command fits the selection.
				if( cmds.length == 0 ) {								
					setEnabled(false);
				} else {
					setEnabled(true);
				}
			}
		}
		
		/**
		 * This routine queries the selection for the plotting commands that can
		 * be applied to it and executes the first one, if any.
		 */
		public void actionPerformed(ActionEvent e) {

			// First we query the WorkspaceTable about what is selected.
			int selected[] = fThisTable.getSelectedRows();
			if( (selected == null) || (selected.length == 0) )
				return;

			// Get the selection in terms of PlotArgDescriptors
			PlotArgDescriptor descriptors[] = PlotArgDescriptor.createFromVarInfo(
				fThisTable.getVariableNames(selected),
				fThisTable.getVariableDims(selected),
				fThisTable.getVariableClasses(selected)
				);

			// Unlike valueChanged, an empty descriptor array is not rejected here; it goes on to
			// possibleCommandsForData.
			if( descriptors == null )
				return;
			
			//show possible commands
			PlotCommandDescriptor[] cmds = PlotMetadata.possibleCommandsForData(descriptors);
			if( cmds.length == 0 ) {								
				return;
			} else {  // execute the first matching plot command
				// Only the first matching command runs.
				MLExecuteServices.executeCommand(cmds[0].getMatlabCmd()); 
			}
		}
	}

	/**
	 * This page has no item buttons, so addItem and onButtonPress do nothing.
	 */
	public void addItem(String name, Icon icon, Object[] args) {
		// Do nothing for this case
	}
    /**
     * With no items, the inherited setEnabled walks an empty grid and leaves the table untouched.
     */
    protected void onButtonPress() {
    	//Do nothing for this case
    }
    
	public void cleanup() {
		// The superclass cleanup runs first and clears the figure reference.
		super.cleanup();

		// Matches registerInterests in the constructor.
		fWSModel.unregisterInterests(); // Clear/Unregister the MatlabWorkspaceModel
		if (fTable != null) {
			fTable.setDeletionObserver(null); // Allows GC to proceed
			fTable.setEditingObserver(null); // Allows GC to proceed
			fTable.cleanup();  // Tear down the Variables table.
		}

		fDeletionObserver = null;
		fEditingObserver = null;
	}
	

}
