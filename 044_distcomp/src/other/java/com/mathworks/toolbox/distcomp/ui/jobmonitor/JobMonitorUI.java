/*
 * Builds a Swing panel that lists jobs in a sortable table, lets the user pick a configuration and
 * choose whether to see all users' jobs, and offers a right-click menu that acts on the selected
 * job. User actions go to a JobMonitorModel created in the constructor. The model reports back
 * through property change events, which this panel turns into table rows, combo box selections,
 * error dialogs or an overlay message. It also reports back through update callbacks that set a
 * shared updating flag, and while that flag is set the menu items are disabled. Periodic
 * refreshing comes from an UpdatePanel whose task calls the model's update method, and sorted view
 * rows are mapped to model rows before the row lists are read.
 */
package com.mathworks.toolbox.distcomp.ui.jobmonitor;

import com.jidesoft.grid.SortableTable;
import com.jidesoft.swing.DefaultOverlayable;
import com.mathworks.common.icons.DialogIcon;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.distcomp.ui.UpdateChangeListener;
import com.mathworks.toolbox.distcomp.ui.UpdatePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * 
 * UI class for job monitor.  UI class is responsible for handling the event comes
 * from the UI.
 *
 */
public final class JobMonitorUI extends StyleGuidePanel implements PropertyChangeListener, UpdateChangeListener {
	/**
	 * Created once in the constructor; this panel both listens to it and calls it for every user
	 * action.
	 */
	private JobMonitorModel fJobMonitorModel;
	
	/**
	 * Context menu actions for the selected row; updateRightClickMenu sets whether each one is
	 * enabled.
	 */
	private JMenuItem fCancelJobMenuItem;
	private JMenuItem fDestroyJobMenuItem;
	private JMenuItem fAssignJobMenuItem;
	private JMenuItem fShowErrorMessageMenuItem;
	
	/**
	 * Mirrors the model's show-all-users flag; the ShowJobsFromAllUserChanged event sets it back
	 * from the model.
	 */
	private JCheckBox fShowJobsFromAllUsers;
	/**
	 * Holds the configuration names from the model; choosing one tells the model to switch
	 * configuration.
	 */
	private JComboBox fConfigurationCombobox;
    private JLabel fSelectConfigurationLabel;

    /**
     * Wraps the table's scroll pane so fErrorMessageLabel can be drawn on top of the table.
     */
    private DefaultOverlayable fOverlayTableScrollPane;
    private JobMonitorTableModel fJobMonitorTableModel;
    private SortableTable fJobsTable;
    private UpdatePanel fUpdatePanel;

    /**
     * Text drawn over the table: a start message at first, then MatlabError text. It is cleared
     * and hidden when an update starts.
     */
    private MJMultilineLabel fErrorMessageLabel;
    
    /**
     * True from updateStarted until updateFinished or updateCanceled; it may be written off the
     * event thread and read on it, so it is atomic.
     */
    private AtomicBoolean fIsUpdating = new AtomicBoolean(false);

    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_ui");
	
	public JobMonitorUI() {
        fJobMonitorModel = new JobMonitorModel();
        fJobMonitorModel.addPropertyChangeListener(this);
        fJobMonitorModel.addUpdateChangeListener(this);
        
        // The sections must exist before addLine reads their fields. createJobsTableSection also
        // creates the menu items that are named below.
        createSelectConfigurationSection();
        createJobsTableSection();
        createUpdatePanelSection();
        
        addLine(new JComponent[][] {{fSelectConfigurationLabel, fConfigurationCombobox, fShowJobsFromAllUsers}}, 0, 1);
        addLine(fOverlayTableScrollPane, 8);
        addLine(fUpdatePanel.getComponent());
        
        // Fixed names let each widget be found by getName.
        fConfigurationCombobox.setName("SelectConfigurationCombobox");
        fShowJobsFromAllUsers.setName("ShowAllUserJobsCheckbox");
        fJobsTable.setName("JobsTable");
        fCancelJobMenuItem.setName("CancelJobMenuItem");
        fDestroyJobMenuItem.setName("DestroyJobMenuItem");
        fAssignJobMenuItem.setName("AssignJobMenuItem");
        fShowErrorMessageMenuItem.setName("ShowErrorMessageMenuItem");
        fErrorMessageLabel.setName("JobsTableErrorMessage");
        
        setName("JobMonitorUI");
	}
	
    private void createSelectConfigurationSection() {
    	fConfigurationCombobox = new MJComboBox();
    	// This listener also fires on selections set in code, so propertyChange detaches it while
    	// it sets the selection itself; otherwise the model would be told of a change it made.
    	fConfigurationCombobox.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			fJobMonitorModel.updateCurrentConfiguration((String)fConfigurationCombobox.getSelectedItem());
    		}
    	});
		fShowJobsFromAllUsers = new MJCheckBox(sRes.getString("jobmonitor.showall.checkbox"));
		fShowJobsFromAllUsers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only the model's flag changes here; the table is refilled when the model fires
				// ShowJobsFromAllUserChanged.
				fJobMonitorModel.setShowJobsFromAllUser(fShowJobsFromAllUsers.isSelected());
			}
		});
		fSelectConfigurationLabel = new MJLabel(sRes.getString("jobmonitor.selectconfiguration.label"));
    }
    
    private void createUpdatePanelSection() {
        // Each trigger from UpdatePanel runs the model's update. Registering fUpdatePanel as a
        // second update listener lets it follow update start and finish too.
        fUpdatePanel = new UpdatePanel(new Runnable() {
            public void run() {
            	fJobMonitorModel.update();
            }}, UpdatePanel.UpdateFrequency.UPDATE_EVERY_5MIN);
        
        fJobMonitorModel.addUpdateChangeListener(fUpdatePanel);
    }
    
    private void createJobsTableSection() {
    	fJobMonitorTableModel = new JobMonitorTableModel();
    	
        fJobsTable = new SortableTable(fJobMonitorTableModel) {
            public Component prepareRenderer(TableCellRenderer r, int row, int column) {
            	final Component comp = super.prepareRenderer(r, row, column);
            	// row is a view index in a sorted table; getActualRowAt turns it into the model
            	// index so the tooltip belongs to the row the user sees.
            	final int rowIdx = fJobsTable.getActualRowAt(row);
            	
            	// Column 6 holds the job state
            	final JobStateModel jobDetailsModel = (JobStateModel) fJobMonitorTableModel.getValueAt(rowIdx, 6);
            	// Every cell in a row gets the same tooltip. The four task counts fill format
            	// arguments 0 to 3 in the order finished without error, finished with error,
            	// running, pending.
            	final String tooltip = MessageFormat.format(
            			sRes.getString("jobmonitor.statuscolumn.tooltip"),
            			jobDetailsModel.getFinishedTasksNoError(),
            			jobDetailsModel.getFinishedTasksWithError(),
            			jobDetailsModel.getRunningTasks(),
            			jobDetailsModel.getPendingTasks());
            	// Only JComponent renderers can carry a tooltip; any other component is returned
            	// unchanged.
            	if (comp instanceof JComponent) {
            		((JComponent) comp).setToolTipText(tooltip);
            	}
            	return comp;
            }
        };
        // JobStateModel cells show their state text through StatusRenderer. The JIDE renderer and
        // editor managers are turned off, so the standard JTable renderer lookup set up here
        // applies.
        fJobsTable.setDefaultRenderer(JobStateModel.class, new StatusRenderer());
        fJobsTable.setCellRendererManagerEnabled(false);
        fJobsTable.setCellEditorManagerEnabled(false);
        
        // Column 5 holds the error flag
        final TableColumn warnColumn = fJobsTable.getColumnModel().getColumn(5);
        // Expects a non-null Boolean value. The text is cleared so the cell shows only a warning
        // icon or nothing.
        warnColumn.setCellRenderer(new DefaultTableCellRenderer() {
        	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        		JLabel comp = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        		comp.setText(""); //$NON-NLS-1$
        		final boolean hasError = (Boolean) value;
        		if (hasError) {
        			comp.setIcon(DialogIcon.WARNING.getIcon());
        		} else {
        			comp.setIcon(null);
        		}
        		return comp;
        	}
        });
        // Setting both max and min to the icon width plus 5 locks the column; for example, a
        // 16-pixel icon gives a fixed 21-pixel column.
        warnColumn.setMaxWidth(DialogIcon.WARNING.getIcon().getIconWidth() + 5); // small buffer
        warnColumn.setMinWidth(DialogIcon.WARNING.getIcon().getIconWidth() + 5); // small buffer
        // Use a single column sort.
        fJobsTable.setMultiColumnSortable(false);
        // Don't display a sorting count.
        fJobsTable.setShowSortOrderNumber(false);
        // With single selection, getSelectedRow names the one row that every menu action works on.
        fJobsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        MJScrollPane tableScrollPane = new MJScrollPane(fJobsTable);
        // A white viewport matches the label's white background, so the overlay blends into the
        // empty table area.
        tableScrollPane.getViewport().setBackground(Color.WHITE);
        fErrorMessageLabel = new MJMultilineLabel(sRes.getString("jobmonitor.jobtable.startnowmsg"), true);
        fErrorMessageLabel.setBackground(Color.WHITE);
        fErrorMessageLabel.setFont(fErrorMessageLabel.getFont().deriveFont(Font.ITALIC));
        // Any resize, move or show recomputes the label's maximum width against the current pane
        // width.
        fErrorMessageLabel.addComponentListener(new ComponentAdapter() {
        	 public void componentResized(ComponentEvent evt) {
        		 resizeErrorMessageLabel();
        	 }
			public void componentMoved(ComponentEvent e) {
				 resizeErrorMessageLabel();
			}
			public void componentShown(ComponentEvent e) {
				 resizeErrorMessageLabel();
			}
        	 });

        fOverlayTableScrollPane = new DefaultOverlayable(tableScrollPane);
        fOverlayTableScrollPane.addOverlayComponent(fErrorMessageLabel);
        // Visible from the start so the start message shows until the first update hides it.
        fOverlayTableScrollPane.setOverlayVisible(true);
        
        createRightClickMenu();
    }
    
    /**
     * Width is the text width plus 10, capped at the overlay pane width minus 50. For example,
     * 300-pixel text in a 250-pixel pane gives min(310, 200) = 200, so the multiline label must
     * fit in 200 pixels.
     */
    private void resizeErrorMessageLabel() {
    	int labelWidth = fErrorMessageLabel.getFontMetrics(fErrorMessageLabel.getFont()).stringWidth(fErrorMessageLabel.getText()) + 10;
    	int flt = fOverlayTableScrollPane.getWidth() - 50;
		fErrorMessageLabel .setMaxWidth(Math.min(labelWidth, flt));
    }
    
    private void createRightClickMenu() {
    	final JPopupMenu rightClickMenu = new MJPopupMenu();
    	
    	fCancelJobMenuItem = new MJMenuItem(new MJAbstractAction(sRes.getString("jobmonitor.canel.menuitem")){
			public void actionPerformed(ActionEvent evt) {
				// The selected row is resolved when the item is clicked. With no selection this is
				// null, and null is passed to the model as it is.
				JobTableRowModel rowModel = getSelectedJobTableRowModel();
				fJobMonitorModel.cancelJob(rowModel);
			}});
    	fDestroyJobMenuItem = new MJMenuItem(new MJAbstractAction(sRes.getString("jobmonitor.destroy.menuitem")){
			public void actionPerformed(ActionEvent evt) {
				JobTableRowModel rowModel = getSelectedJobTableRowModel();
				fJobMonitorModel.destroyJob(rowModel);
			}});
    	fAssignJobMenuItem = new MJMenuItem(new MJAbstractAction(sRes.getString("jobmonitor.assignworkspace.menuitem")){
			public void actionPerformed(ActionEvent evt) {
				JobTableRowModel rowModel = getSelectedJobTableRowModel();
				fJobMonitorModel.assignJobToWorkspace(rowModel);
			}});
    	fShowErrorMessageMenuItem = new MJMenuItem(new MJAbstractAction(sRes.getString("jobmonitor.showerrors.menuitem")){
			public void actionPerformed(ActionEvent evt) {
				JobTableRowModel rowModel = getSelectedJobTableRowModel();
				fJobMonitorModel.showErroredTasksInJob(rowModel);
			}});
    	
    	rightClickMenu.add(fCancelJobMenuItem);
    	rightClickMenu.add(fDestroyJobMenuItem);
    	rightClickMenu.addSeparator();
    	rightClickMenu.add(fAssignJobMenuItem);
    	rightClickMenu.addSeparator();
    	rightClickMenu.add(fShowErrorMessageMenuItem);
    	
    	// Both press and release are handled because Swing reports the popup trigger on press on
    	// some platforms and on release on others.
    	MouseAdapter popupMouseListener = new MouseAdapter() {
    		 public void mousePressed(MouseEvent e) { showPopup(e); }
    		 public void mouseReleased(MouseEvent e) { showPopup(e); }
    		 private void showPopup(MouseEvent e) {
    			 Point point = e.getPoint();
    			 // Any click on a row first selects it, so the menu acts on the row under the
    			 // pointer. A click outside the rows gives -1 and changes nothing.
    			 int row = fJobsTable.rowAtPoint(point);
    			 final int rowIdx = fJobsTable.getActualRowAt(row);
    			 final int currentSelectedRowIdx = fJobsTable.getActualRowAt(fJobsTable.getSelectedRow());
    			 if (rowIdx != -1 && currentSelectedRowIdx != rowIdx) {
    				 // setRowSelectionInterval takes view indices, so the model index is turned
    				 // back into its sorted position.
    				 int selectedRow = fJobsTable.getSortedRowAt(rowIdx);
    				 fJobsTable.setRowSelectionInterval(selectedRow, selectedRow);
    			 }
    			 
    			 if (e.isPopupTrigger()) {
    				 rightClickMenu.show(e.getComponent(), e.getX(), e.getY());
    			 }
    		 }
    	};
    	fJobsTable .addMouseListener(popupMouseListener);
    	
    	fJobsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
    		public void valueChanged(ListSelectionEvent e) {
    			// Intermediate events are skipped, and so is an empty selection, which leaves the
    			// menu state as it was.
    			if (e.getValueIsAdjusting()) {
    				return;
    			}
    			
    			int selectedIdx = fJobsTable.getSelectedRow();
    			if (fJobsTable.getActualRowAt(selectedIdx) == -1) {
    				return;
    			}
    			
    			updateRightClickMenu();
    		}
    	});
    }
    
    /**
     * During an update all four items are disabled. Otherwise the first three are enabled for the
     * selected row, and show errors is enabled only when that job has errors. With no selection
     * nothing changes.
     */
    private void updateRightClickMenu() {
    	if (fIsUpdating.get()) {
    		fCancelJobMenuItem.setEnabled(false);
    		fDestroyJobMenuItem.setEnabled(false);
    		fAssignJobMenuItem.setEnabled(false);
    		fShowErrorMessageMenuItem.setEnabled(false);
    	} else {
    		JobTableRowModel rowModel = getSelectedJobTableRowModel();
    		if (rowModel != null) {
    			fCancelJobMenuItem.setEnabled(true);
    			fDestroyJobMenuItem.setEnabled(true);
    			fAssignJobMenuItem.setEnabled(true);
    			JobStateModel stateModel = rowModel.getJobStateModel();
    			fShowErrorMessageMenuItem.setEnabled(stateModel.hasErrors());
    		}
    	}
    }

    private JobTableRowModel getSelectedJobTableRowModel() {
    	// The view row becomes a model index, which is then used on whichever list the model is
    	// currently showing. This holds only while the table was filled from that same list in the
    	// same order, as propertyChange does.
    	final int rowIdx = fJobsTable.getActualRowAt(fJobsTable.getSelectedRow());
    	if (rowIdx < 0) {
    		return null;
    	}
    	List<JobTableRowModel> rowModelList = null;
    	if (fJobMonitorModel.isShowJobsFromAllUser()) {
    		rowModelList = fJobMonitorModel.getAllUsersJobTableRows();
    	} else {
    		rowModelList = fJobMonitorModel.getIndividualUserJobTableRows();
    	}
    	JobTableRowModel rowModel = rowModelList.get(rowIdx);
    	return rowModel;
    }
	
	/**
	 * Dispatches on the property name; names not listed here are ignored.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		if (event.getPropertyName().equals("CurrentConfigurationChanged")) {
			// Listeners are detached around setSelectedItem so syncing from the model does not
			// send updateCurrentConfiguration back to it.
			ActionListener[] listeners = fConfigurationCombobox.getActionListeners();
			for (ActionListener l : listeners) {
				fConfigurationCombobox.removeActionListener(l);
			}
			fConfigurationCombobox.setSelectedItem(fJobMonitorModel.getCurrentConfiguration());
			for (ActionListener l : listeners){
				fConfigurationCombobox.addActionListener(l);
			}
		} else if (event.getPropertyName().equals("AllUsersJobTableRowsChanged")) {
			// A row list change refills the table only when it matches the current all-users or
			// own-jobs mode; the other list is read later when the mode switches.
			if (fJobMonitorModel.isShowJobsFromAllUser()) {
				List<JobTableRowModel> tableRowModels = fJobMonitorModel.getAllUsersJobTableRows();
				fJobMonitorTableModel.updateTableData(tableRowModels);
			}
		} else if (event.getPropertyName().equals("InvididualUserTableRowsChanged")) {
			if (!fJobMonitorModel.isShowJobsFromAllUser()) {
				List<JobTableRowModel> tableRowModels = fJobMonitorModel.getIndividualUserJobTableRows();
				fJobMonitorTableModel.updateTableData(tableRowModels);
			}
		} else if (event.getPropertyName().equals("ConfigurationListChanged")) {
			// A fresh combo model replaces the list; then the current configuration is selected
			// with the listeners detached, as above.
			fConfigurationCombobox.setModel(new DefaultComboBoxModel(fJobMonitorModel.getConfigurationList().toArray()));
			ActionListener[] listeners = fConfigurationCombobox.getActionListeners();
			for (ActionListener l : listeners) {
				fConfigurationCombobox.removeActionListener(l);
			}
			fConfigurationCombobox.setSelectedItem(fJobMonitorModel.getCurrentConfiguration());
			for (ActionListener l : listeners){
				fConfigurationCombobox.addActionListener(l);
			}
		} else if (event.getPropertyName().equals("ShowJobsFromAllUserChanged")) {
			// setSelected on a check box does not fire its ActionListener, so this does not call
			// back into the model.
			fShowJobsFromAllUsers.setSelected(fJobMonitorModel.isShowJobsFromAllUser());
			List<JobTableRowModel> tableRowModels = null;
			if (fJobMonitorModel.isShowJobsFromAllUser()) {
				tableRowModels = fJobMonitorModel.getAllUsersJobTableRows();
			} else {
				tableRowModels = fJobMonitorModel.getIndividualUserJobTableRows();
			}
			fJobMonitorTableModel.updateTableData(tableRowModels);
		} else if (event.getPropertyName().equals("CancelJobErrored")) {
			// Each failure event carries its message as the new value, which is set into a
			// localized template.
			String errorMsg = (String) event.getNewValue();
			showErrorDialog(MessageFormat.format(sRes.getString("jobmonitor.errordialog.canceljob"), errorMsg));
		} else if (event.getPropertyName().equals("DestroyJobErrored")) {
			String errorMsg = (String) event.getNewValue();
			showErrorDialog(MessageFormat.format(sRes.getString("jobmonitor.errordialog.destroyjob"), errorMsg));
		} else if (event.getPropertyName().equals("AssignJobErrored")) {
			String errorMsg = (String) event.getNewValue();
			showErrorDialog(MessageFormat.format(sRes.getString("jobmonitor.errordialog.assigntowsjob"), errorMsg));
		} else if (event.getPropertyName().equals("ShowErroredTasksErrored")) {
			String errorMsg = (String) event.getNewValue();
			showErrorDialog(MessageFormat.format(sRes.getString("jobmonitor.errordialog.showerrors"), errorMsg));
		} else if (event.getPropertyName().equals("RevertToDefaultConfiguration")) {
			// The old value is the configuration that is gone and the new value is the one used
			// instead.
			String badConf = (String) event.getOldValue();
			String goodConf = (String) event.getNewValue();
			showErrorDialog(MessageFormat.format(sRes.getString("jobmonitor.errordialog.deletedconfiguration"), badConf, goodConf));
		} else if (event.getPropertyName().equals("MatlabError")) {
			String errorMsg = (String) event.getNewValue();
			// The label width is recomputed for the new text before the overlay is shown again
			// over the table.
			fErrorMessageLabel.setText(errorMsg);
			resizeErrorMessageLabel();
			fOverlayTableScrollPane.setOverlayVisible(true);
			fOverlayTableScrollPane.setBounds(fOverlayTableScrollPane.getBounds());
        } else if (event.getPropertyName().equals("UpdateAborted")) {
        	// An aborted update stops the periodic updates; startAutoUpdating restarts them.
        	stopAutoUpdating();
        }
	}
	
	private static void showErrorDialog(final String errorMsg) {
    	// The dialog is queued on the event dispatch thread, so propertyChange returns without
    	// waiting for it to be dismissed.
    	SwingUtilities.invokeLater(new Runnable() {
    		public void run() {
    			// A null parent makes JOptionPane use its default frame for the dialog.
    			JOptionPane.showMessageDialog(null, 
						errorMsg, 
	                    sRes.getString("jobmonitor.errordialog.title"),
	                    JOptionPane.ERROR_MESSAGE);
    		}
    	});
	}
	
	public void startAutoUpdating() {
		// Periodic updates are owned by fUpdatePanel; these two methods only pass the call on.
		fUpdatePanel.startAutoUpdating();
	}
	
	public void stopAutoUpdating() {
		fUpdatePanel.stopAutoUpdating();
	}
	
	/**
	 * The flag is set at once on the calling thread, and the widget work runs on the event
	 * dispatch thread, directly if already there and queued otherwise.
	 */
	public void updateStarted() {
		fIsUpdating.set(true);
		if (SwingUtilities.isEventDispatchThread()) {
			doUpdateStarted();
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					doUpdateStarted();
				}
			});
		}
	}
	
	/**
	 * Clears and hides the overlay message, then disables the menu because the flag is now set.
	 */
	private void doUpdateStarted() {
        fErrorMessageLabel.setText(""); //$NON-NLS-1$ 
        fOverlayTableScrollPane.setOverlayVisible(false);
        updateRightClickMenu();
	}
	
	/**
	 * updateFinished and updateCanceled both clear the flag and run the same refresh of the menu
	 * state.
	 */
	public void updateFinished(){
		fIsUpdating.set(false);
		if (SwingUtilities.isEventDispatchThread()) {
			doUpdateDone();
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					doUpdateDone();
				}
			});
		}
	}
	
	public void updateCanceled() {
		fIsUpdating.set(false);
		if (SwingUtilities.isEventDispatchThread()) {
			doUpdateDone();
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					doUpdateDone();
				}
			});
		}
	}
	
	private void doUpdateDone() {
		updateRightClickMenu();
	}
	
	/**
	 * Calls the model's update on the caller's thread, without going through fUpdatePanel.
	 */
	public void forceUpdate() {
		fJobMonitorModel.update();
	}
	
	/**
	 * Follows the same path as a user choosing a configuration in the combo box.
	 */
	public void updateConfiguration(String configName) {
		fJobMonitorModel.updateCurrentConfiguration(configName);
	}
	
	/**
	 * Expects a JobStateModel value and shows its state string as the cell text, keeping the
	 * default label look for selection and focus.
	 */
	private static class StatusRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			JLabel comp = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			JobStateModel stateModel = (JobStateModel) value;
			comp.setText(stateModel.getState());
			return comp;
		}
	}

}
