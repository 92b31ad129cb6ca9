package com.mathworks.toolbox.comm;

import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * <code>DataViewer</code> is the panel that displays the results table. 
 *
 *
 */
class DataViewer extends MJScrollPane implements TableModelListener, MouseListener
{
	/**
	 * Static, so every DataViewer shares the bundle most recently passed to a constructor;
	 * TableModel reads its column names from it.
	 */
	private static ResourceBundle resources;
	private TableModel tableModel;
	private MJTable berTable;
	private MJPopupMenu popup = new MJPopupMenu();
	/**
	 * The per-row lists below (editabilities, lines, fits, confidenceIntervals, exportFlags, and
	 * paramsList) are indexed by table row and must stay the same length as the model data;
	 * removeDataAt and clearTable shrink them together.
	 */
	private List confLevelEditabilities;
	private List fitEditabilities;
	/**
	 * Each entry is the Double x-value that identifies a row's curve in the figure;
	 * selectDataSetOf finds the row by value, so two rows with equal values resolve to the first.
	 */
	private List lines = new Vector();
	private List fits = new Vector();
	private List confidenceIntervals = new Vector();
	private List exportFlags;
	private Simulation simulation;
	private SemiAnalytic semiAnalytic;
	private Theoretical theoretical;
	private List paramsList;
	/**
	 * Both Runnables are reused for every deferred call, so a second call made before the first
	 * has run leaves both runs using the latest row.
	 */
	private final ShowEditor showEditor = new ShowEditor();
	private BERFrame frame;
	private final SelectRow selectRow = new SelectRow();
	
    /**
     * Constructs a new <code>DataViewer</code>.
     * @param res a <code>ResourceBundle</code>.
     * @param pl a <code>List</code> parameters.
     * @param f a <code>BERFrame</code>.
     * @param ea an <code>ExportAction</code>.
     * @param da a <code>DeleteAction</code>.
     */
	DataViewer(
		ResourceBundle res, 
		List pl, 
		BERFrame f, 
		ExportAction ea, 
		DeleteAction da)
	{
		resources = res;
		paramsList = pl;
		frame = f;
		confLevelEditabilities = new Vector();
		fitEditabilities = new Vector();
		tableModel = new TableModel();
		berTable = new MJTable(tableModel); 
		berTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		berTable.setRightSelectionEnabled(true);
		berTable.setName("table");
		this.setViewportView(berTable);
		exportFlags = new Vector();
		
        RowSelectionListener rowSelectionListener = new RowSelectionListener();
        berTable.getSelectionModel().addListSelectionListener(rowSelectionListener);
        // The viewport is sized to show seven rows, e.g. 7 × 16 = 112 pixels for a 16-pixel row
        // height.
        berTable.setPreferredScrollableViewportSize(new Dimension(500, 7*berTable.getRowHeight()));
        TableCellRenderer headerRenderer = berTable.getTableHeader().getDefaultRenderer();
        
        // Columns 0 to 2 are fitted to their header text plus 5 pixels; column 0 is only capped
        // there, while columns 1 and 2 are pinned at that width by equal min and max.
        for(int i = 0; i < 3; i++) {
        	TableColumn column = berTable.getColumnModel().getColumn(i);
        	// The header renderer is called only to measure the header text, so a null table and a
        	// dummy cell position are passed.
        	Component comp = headerRenderer.getTableCellRendererComponent(null, column.getHeaderValue(), false, false, 0, 0);
            int headerWidth = comp.getPreferredSize().width;
            if(i==0) {
            	column.setMaxWidth(headerWidth+5);
            	column.setPreferredWidth(headerWidth+5);
            }
            if(i==1||i==2) {
            	column.setMaxWidth(headerWidth+5);
            	column.setMinWidth(headerWidth+5);
            }
        }
        
        // Use a combo box for the confidence level column
        TableColumn confidenceLevelColumn = berTable.getColumnModel().getColumn(0);
        // These labels must match the items of ConfLevelCellRenderer and the strings compared in
        // tableChanged; any other value hides all three confidence lines.
        String[] confLevels = {"off", "90%", "95%", "99%"};
        confidenceLevelColumn.setCellEditor(new DefaultCellEditor(new MJComboBox(confLevels)));
        confidenceLevelColumn.setCellRenderer(new ConfLevelCellRenderer());
        
        // Use a check box for the fit column, which depends
        // on fitEditabilities for proper rendering
        TableColumn fitColumn = berTable.getColumnModel().getColumn(1);
        fitColumn.setCellRenderer(new FitCellRenderer());
        
        // Use a check box for the plot column
        TableColumn plotColumn = berTable.getColumnModel().getColumn(2);
        plotColumn.setCellRenderer(new PlotCellRenderer());
        
        // Custom colors for the number of bits column
        TableColumn numBitsColumn = berTable.getColumnModel().getColumn(6);
        numBitsColumn.setCellRenderer(new NumBitsCellRenderer());
        
        berTable.setCellViewerEnabled(true);
        // From here on, edits to the model reach tableChanged, which updates the figure through
        // MATLAB.
        tableModel.addTableModelListener(this);
        this.berTable.addMouseListener(this);
		// Export and Delete make up the right-click menu shown by maybeShowPopup.
		MJMenuItem exportItem = new MJMenuItem(ea);
		exportItem.setText(DataViewer.resources.getString("export"));
		MJMenuItem deleteItem = new MJMenuItem(da);
		deleteItem.setText(DataViewer.resources.getString("delete"));
		this.popup.add(exportItem);
		this.popup.add(deleteItem);
	}
	
    /**
     * Set the data for the table.
     * @param dl a <code>List</code> of data.
     */
	void setData(List dl)
	{
		// Replaces the model's list and refreshes the view; the per-row lists are not touched
		// here, so callers must keep them in step.
		tableModel.setData(dl);
	}
	
    /**
     * Return the data for the table.
     * @return a <code>List</code> of data.
     */
	List getData()
	{
		return tableModel.getData();
	}
	
    /**
     * Assign the table for the viewer.
     * @param t a <code>MJTable</code>.
     */
	void setTable(MJTable t)
	{
		// Replaces only the field; the viewport, listeners and renderers set up in the constructor
		// stay on the original table.
		berTable = t;
	}
	
    /**
     * Return the table for the viewer.
     * @return a <code>MJTable</code>.
     */
	MJTable getTable()
	{
		return berTable;
	}
	
    /**
     * Set the confidence level editability list.
     * @param cl a <code>List</code>.
     */
	void setConfLevelEditabilities(List cl)
	{
		confLevelEditabilities = cl;
	}
	
    /**
     * Return the confidence level editability list.
     * @return a <code>List</code> of <code>Boolean</code>
     * values for each row in the table.
     */
	List getConfLevelEditabilities()
	{
		return confLevelEditabilities;
	}
	
    /**
     * Sets the fit curve editability list.
     * @param fl a <code>List</code>.
     */
	void setFitEditabilities(List fl)
	{
		fitEditabilities = fl;
	}
	
    /**
     * Return the fit curve editability list.
     * @return a <code>List</code> of <code>Boolean</code>
     * values for each row in the table.
     */
	List getFitEditabilities()
	{
		return fitEditabilities;
	}
	
    /**
     * Assign the export flag list.
     * @param el a <code>List</code>.
     */
	void setExportFlags(List el)
	{
		exportFlags = el;
	}
	
    /**
     * Return the export flag list.
     * @return a <code>List</code>.
     */
	List getExportFlags()
	{
		return exportFlags;
	}
	
    /**
     * Fire a row inserted event.
     * @param row an <code>int</code> indicating which row
     * was inserted.
     */
	void fireRowInserted(int row)
	{
		// A row-insert event reports column -1 (TableModelEvent.ALL_COLUMNS), which matches none
		// of the column branches in tableChanged.
		tableModel.fireTableRowsInserted(row, row);
	}
	
    /**
     * Set the plot column in the table at a particular row to checked.
     * @param row an <code>int</code> indicating which row to plot.
     */
	void plot(int row)
	{
		// Goes through setValueAt, so it fires a cell update for column 2 and reaches the plot
		// branch of tableChanged.
		tableModel.setValueAt(Boolean.TRUE, row, 2);
	}
	
    /**
     * Pass the focus to the data set if a point on the BER curve is
     * clicked in the figure.
     * @param xPoint a <code>Double</code> indicating the x-value of
     * the selected line in the figure.
     */
	void selectDataSetOf(Double xPoint)
	{
		// Matching uses Double.equals, so the value must be exactly equal; if no row holds it, the
		// index passed on is -1.
		int index = lines.indexOf(xPoint);
		selectRow.setRow(index);
		// Selection and editor refresh are queued on the event dispatch thread rather than run
		// now.
		SwingUtilities.invokeLater(selectRow);
		showEditor.setRow(index);
		SwingUtilities.invokeLater(showEditor);
	}
	
    /** 
     * Remove all the data from the table. 
     */
	void clearTable()
	{
        // Model rows go first so the repaint below already shows an empty table.
        tableModel.removeData();	
        berTable.revalidate();
   	    berTable.repaint();
   	    // removeAll of a list with itself empties it.
   	    confLevelEditabilities.removeAll(confLevelEditabilities);
   	    fitEditabilities.removeAll(fitEditabilities);
   	    lines.removeAll(lines);
   	    fits.removeAll(fits);
   	    confidenceIntervals.removeAll(confidenceIntervals);
   	    // theoretical and semiAnalytic must have been assigned before this is called; simulation
   	    // may still be null.
   	    theoretical.resetCount();
   	    semiAnalytic.resetCount();
   	    
   	    if(simulation != null) {
   	    	simulation.resetCount();
   	    }
   	    
   	    paramsList.clear();
   	    exportFlags.clear();
   	    // An empty table counts as a saved session.
   	    frame.setSessionSaved(true);
	}
	
    /**
     * Add data to the table.
     * @param confidenceLevel a <code>String</code>.
     * @param plotFit an <code>Object</code>.
     * @param dataSetName a <code>String</code>.
     * @param ebn0 a <code>String</code>.
     * @param ber an <code>Object</code>.
     * @param numBits an <code>Object</code>.
     */
	void addData(
		String confidenceLevel, 
		Object plotFit, 
		String dataSetName, 
		String ebn0, 
		Object ber, 
		Object numBits) 
	{		
		// The model adds the row without firing an event, so tableChanged is not called for it;
		// revalidate and repaint refresh the view.
		tableModel.addData(confidenceLevel, plotFit, dataSetName, ebn0, ber, numBits);
		berTable.revalidate();
		berTable.repaint();

		// Scroll the newly plotted row to view
        int lastRow = berTable.getRowCount() - 1;
        // Rectangle covering the last row, e.g. row 4 at 16 pixels high gives y = 64 and height
        // 16.
        Rectangle r = new Rectangle(0, lastRow*berTable.getRowHeight(), 10, berTable.getRowHeight());
        berTable.scrollRectToVisible(r);
	}
	
    /**
     * Remove the data at a particular row.
     * @param row an <code>int</code>.
     * @return an <code>Object</code> array holding the line,
     * confidence interval and fit of the removed row.
     */
	Object[] removeDataAt(int row)
	{
		// The model row is removed before the parallel lists, and the delete event is fired only
		// after every list has shrunk, so listeners see equal sizes.
		tableModel.removeDataAt(row);	
		berTable.revalidate();
		berTable.repaint();
		confLevelEditabilities.remove(row);
		// Each value is read before its removal so it can be returned.
		Object confidenceInterval = confidenceIntervals.get(row);
		confidenceIntervals.remove(row);
		fitEditabilities.remove(row);
		Object fit = fits.get(row);
		fits.remove(row);
		Double line = (Double) lines.get(row);
		lines.remove(row);
		exportFlags.remove(row);
		// With column -1, this event matches none of the column branches in tableChanged.
		tableModel.fireTableRowsDeleted(row, row);
		// Order is line, confidence interval, fit, as the Javadoc states.
		return new Object[]{line, confidenceInterval, fit};
	}
	
    /**
     * Add a vector dataView to the table.
     * @param dataView an <code>Object</code>.
     */
	void addDataView(Object[] dataView)
	{
		// Unlike addData, the array is stored as given, with no BER or bit-count formatting; it
		// must already hold seven cells in column order.
		tableModel.addDataView(dataView);
		berTable.revalidate();
		berTable.repaint();
	}
	
    /**
     * Return the data at a particular row.
     * @param row an <code>int</code> indicating the row of data.
     * @return an <code>Object</code> at the specified row.
     */
	Object[] getDataViewAt(int row)
	{
		return tableModel.getDataAt(row);
	}
	
    /**
     * Add editability for the specified row.
     * @param editability a <code>Boolean</code> indicating
     * whether the confidence level of the data set can be
     * changed.
     */
	void addConfLevelEditability(Boolean editability)
	{
		confLevelEditabilities.add(editability);
	}
	
    /**
     * Return the status of the confidence level editability
     * for the specified row.
     * @param row and <code>int</code>.
     * @return a <code>Boolean</code> indicating whether the
     * confidence level of the row can be edited.
     */
	Boolean getConfLevelEditabilityAt(int row)
	{
		return (Boolean) confLevelEditabilities.get(row);
	}

    /**
     * Add editability for the specified row.
     * @param editability a <code>Boolean</code> indicating
     * whether the fit curve of the data set can be changed.
     */
	void addFitEditability(Boolean editability)
	{
		fitEditabilities.add(editability);
	}
	
    /**
     * 
     * Return the status of the fit curve editability
     * for the specified row. A checkbox is displayed in the
     * Fit column of the table only for those
     * rows for which <code>true</code> is returned.
     * @param row and <code>int</code>.
     * @return a <code>Boolean</code> indicating whether a checkbox
     * should appear for the row or not.
     */
	Boolean getFitEditabilityAt(int row)
	{
		return (Boolean) fitEditabilities.get(row);
	}
	
    /**
     * Assign the simulation editor for making sure it is
     * in sync with the data in the table.
     * @param sim a <code>Simulation</code>.
     */
	void setSimulation(Simulation sim) 
	{
		simulation = sim;
	}
	
    /**
     * Assign the semi-analytic editor for making sure it is
     * in sync with the data in the table.
     * @param sa a <code>SemiAnalytic</code>.
     */
	void setSemiAnalytic(SemiAnalytic sa)
	{
		semiAnalytic = sa;
	}

    /**
     * Assign the theoretical editor for making sure it is
     * in sync with the data in the table.
     * @param t a <code>Theoretical</code>.
     */
	void setTheoretical(Theoretical t)
	{
		theoretical = t;
	}
    
   /**
    * Assign a new parameter list.
    * 
    * @param pl A <code>List</code>.
    */
	void setParamsList(List pl) 
	{
		paramsList = pl;
	}
	
    /**
     * Set a new line list.
     * @param l a <code>List</code>.
     */
	void setLines(List l) 
	{
		lines = l;
	}
	
    /**
     * Assign line values to the end of the list.
     * @param xPoint a <code>Double</code> to be appended to the list.
     */
	void addLine(Double xPoint) 
	{
		lines.add(xPoint);
	}
	
    /**
     * Return the value of the line data point at a particular row.
     * @param row an <code>int</code> indicating the row of data points.
     * @return a <code>Double</code> representing the x-value of 
     * the data point.
     */
	Double getLineAt(int row) 
	{
		return (Double) lines.get(row);
	}
	
    /**
     * Assign the confidence interval list.
     * @param ci a <code>List</code>.
     */
	void setConfidenceIntervals(List ci)
	{
		confidenceIntervals = ci;
	}
	
    /**
     * Appends a new confidence interval to the end of the 
     * confidence interval list.
     * @param ci a <code>double</code> array.
     */
	void addConfidenceInterval(double[] ci)
	{
		confidenceIntervals.add(ci);
	}
	
    /**
     * Assign the fit list.
     * @param f a <code>List</code>.
     */
	void setFits(List f)
	{
		fits = f;
	}
	
    /**
     * Add one element to the fit list.
     * @param f a <code>double</code> array.
     */
	void addFit(double[] f)
	{
		fits.add(f);
	}
	
    /**
     * Add one element to the export flags list.
     * @param flag a <code>Boolean</code>.
     */
	void addExportFlag(Boolean flag)
	{
		exportFlags.add(flag);
	}
	
    /**
     * Flag one element in the export flag list as modified.
     * @param index an <code>int</code>, corresponding to the 
     * row being modified.
     */
	void setExportFlagAt(int index)
	{
		// An index past the end is ignored rather than thrown.
		if (exportFlags.size() > index) {
			exportFlags.set(index, Boolean.TRUE);
		}
	}
	
    /**
     * Get the export flag corresponding to the row being edited.
     * @param row an <code>int</code>.
     * @return a <code>Boolean</code>.
     */
	Boolean getExportFlagAt(int row)
	{
		return (Boolean) exportFlags.get(row);
	}
	
    /**
     * Invoked when the table is changed. This method will invoke
     * MATLAB code to update the visible properties of the corresponding
     * graphics objects.
     * @param e a <code>TableModelEvent</code>.
     */
	public void tableChanged(TableModelEvent e)
	{
		// For a data-changed event the first row is 0 and the column is -1, so none of the column
		// branches below runs.
		int row = e.getFirstRow();
		
		// Returns early for a row that has no confidence-interval entry yet, for the Eb/N0, BER
		// and number-of-bits columns, and for an empty table.
		if(row >= confidenceIntervals.size() || e.getColumn() > 3 || tableModel.getData().isEmpty()) {
			return;
		}
		
		int numPts = 0;
		Object runtimelink = null;
		List lineVisible = new ArrayList();

		String confidenceLevel = (String) tableModel.getDataAt(row)[0];
		Boolean fit = (Boolean) tableModel.getDataAt(row)[1];
		Boolean plot = (Boolean) tableModel.getDataAt(row)[2];
		
		// confidence level column changed
		if(e.getColumn() == 0) {
			// Changes to a row that is not plotted are not sent; the plot branch sends the current
			// visibility when the row is plotted again.
			if(!plot.booleanValue()) {
				return;
			}
			int size = 3;
			final double[] ci = (double[])confidenceIntervals.get(row);
			// Three visibility flags in the order 90%, 95%, 99%; at most one becomes "on", and
			// "off" leaves all three hidden.
			for(byte i = 0; i < size; i++) {
				lineVisible.add("off");
			}

			if(confidenceLevel.equals("90%")) {
				lineVisible.set(0, "on");
			}
			else if(confidenceLevel.equals("95%")) {
				lineVisible.set(1, "on");
			}
			else if(confidenceLevel.equals("99%")) {
				lineVisible.set(2, "on");
			}
				
			// Called with no outputs and a listener that ignores the result, so failures inside
			// MATLAB are not reported here.
			Util.getMatlab().fevalConsoleOutput("bertool", 
											new Object[] {"setVisible", ci, lineVisible.toArray()}, 
											0, 
											new MatlabListener() {
							                  	public void matlabEvent(MatlabEvent ev) {
									             }
									});
			return;
		}
	
		// fit column changed
		if(e.getColumn() == 1) {
			if(!plot.booleanValue()) {
				return;
			}
			int size = 1;
			final double[] fitting = (double[])fits.get(row);
			// A single flag for the fit curve.
			lineVisible.add(((fit.booleanValue())? "on": "off"));
				
			Util.getMatlab().fevalConsoleOutput("bertool", 
											new Object[] {"setVisible", fitting, lineVisible.toArray()}, 
											0, 
											new MatlabListener() {
								              	public void matlabEvent(MatlabEvent ev) {
									        	}
									});
			return;
		}
		
		// plot column changed
		if(e.getColumn() == 2) {
			List pts = new ArrayList();	
			// pts and lineVisible are built in step: index 0 is the data line, 1 to 3 the
			// 90/95/99% confidence lines when present, then the fit; hence the confidence flags
			// sit one place higher than in the column-0 branch.
			pts.add(lines.get(row));

			lineVisible.add((plot.booleanValue()? "on": "off"));
			// numPts counts plotted rows above this one, i.e. this curve's position among plotted
			// curves; e.g. plot flags true, false, true above row 3 give 2.
			for(int r = 0; r < row; r++) {
				if(((Boolean)tableModel.getDataAt(r)[2]).booleanValue()) {
					numPts++;
				}
			}

			// Add confidence interval to pts list
			// and flag the appropriate check box
			if(confidenceIntervals.get(row) != null) {
				for(byte i = 0; i < 3; i++) {
					pts.add(new Double(((double[])confidenceIntervals.get(row))[i]));
					lineVisible.add("off");
				}
				// When the row is being unplotted, every confidence flag stays "off".
				if(plot.booleanValue()) {
					if(confidenceLevel.equals("90%")) {					
						lineVisible.set(1, "on"); // 90% confInt is on
					}
					else if(confidenceLevel.equals("95%")) {					
						lineVisible.set(2, "on"); // 95% confInt is on
					}
					else if(confidenceLevel.equals("99%")) {					
						lineVisible.set(3, "on"); // 99% confInt is on
					}
				}
			}
				
			// Add fit to pts list
			// and flag the appropriate check box
			if(fits.get(row) != null) {
				final double[] fit_uncertainty = (double[])fits.get(row);
				// Only the first fit value is sent; an empty fit array adds neither a point nor a
				// flag.
				if(fit_uncertainty.length > 0) {
					pts.add(new Double(fit_uncertainty[0]));
					if(plot.booleanValue()) {
						lineVisible.add(((fit.booleanValue())? "on": "off"));
					} 
					else {
						lineVisible.add("off");
					}
				}
			}
				
			// Unboxed into a double[] for the MATLAB call.
			double[] ptsData = new double[pts.size()];
			for(byte i = 0; i < pts.size(); i++) {
				ptsData[i] = ((Double) pts.get(i)).doubleValue();
			}
				
			Util.getMatlab().fevalConsoleOutput("bertool", 
								new Object[] {"setVisible", ptsData, lineVisible.toArray(), plot, new Integer(row), new Integer(numPts)}, 
								0, 
								new MatlabListener() {
									public void matlabEvent(MatlabEvent ev) {
									}
								});
			return;
		}
		
		if(e.getColumn() == 3) {
			// Same count of plotted rows above as in the plot branch, used to locate the legend
			// entry.
			for(int r = 0; r < row; r++) {
				if(((Boolean)tableModel.getDataAt(r)[2]).booleanValue()) {
					numPts++;
				}
			}
				
			final String dataSetName = (String) tableModel.getValueAt(row, 3);
			
			Util.getMatlab().fevalConsoleOutput("bertool", 
								new Object[] {"setLegend", dataSetName, new Integer(row), new Integer(numPts), plot}, 
								0, 
								new MatlabListener() {
									public void matlabEvent(MatlabEvent ev) {
									}
								});
		}
	}	

	/* Methods needed for the MouseListener interface */
	public void mouseEntered(MouseEvent e){}
	public void mouseExited(MouseEvent e){}
	/**
	 * The popup trigger may arrive on press or on release depending on the platform, so both are
	 * checked.
	 */
	public void mousePressed(MouseEvent e){this.maybeShowPopup(e);};
	public void mouseReleased(MouseEvent e){this.maybeShowPopup(e);};
	public void mouseClicked(MouseEvent e){}
	private void maybeShowPopup(MouseEvent e)
	{
		// No menu is shown while the frame is opening a session.
		if(e.isPopupTrigger() && !this.frame.getIsOpening()) {
			this.popup.show(e.getComponent(), e.getX(), e.getY());
		}
	}
    
	/**
	 * Show the data set parameters in the Data Selector when a row
	 * in the table is selected.
	 * @param index an <code>int</code>.
	 */
    private void showEditorFor(int index) {
    	// A row with no parameter entry leaves the editor unchanged.
    	if(this.paramsList.size() > index) {
			Object[] params = (Object[])paramsList.get(index);
            
            // The editor is chosen by parameter count; any count other than the theoretical or
            // semi-analytic one is shown as a simulation.
            if(params.length == Util.getNumParams("theoretical")) {
                frame.getEditorPanel().showTheoretical(params);
            }
            else if(params.length == Util.getNumParams("semiAnalytic")) {
                frame.getEditorPanel().showSemiAnalytic(params);
            }
            else {
                frame.getEditorPanel().showSimulation(params);
            }
		}
    }
	
   /**
    * <code>TableModel</code> extends <code>AbstractTableModel</code> to
    * fill the columns of the table.
    *
    */
	private class TableModel extends AbstractTableModel
	{
	 	/**
	 	 * This order fixes the column indices used throughout: 0 confidence level, 1 fit, 2 plot,
	 	 * 3 data set, 4 Eb/N0, 5 BER, 6 number of bits.
	 	 */
	 	private final String columnNames[] = {
            resources.getString("confidenceLevel"), 
            resources.getString("fit"), 
            resources.getString("plot"), 
            resources.getString("dataSet"), 
            resources.getString("ebn0"), 
            resources.getString("BER"), 
            resources.getString("numberOfBits")
        };
		private List data = new Vector();
		
        /**
         * 
         * Construct a new <code>TableModel</code>.
         */
		TableModel()
		{	
			super();
		}
		
		/**
		 * Set the data for the <code>TableModel</code>.
		 * @param d a <code>List</code> of data.
		 */
        void setData(List d)
		{
			// The list is used as given, not copied.
			data = d;
			this.fireTableDataChanged();
		}
		
		/**
		 * Return the data for the <code>TableModel</code>.
		 * @return a <code>List</code> of data.
		 */
		List getData()
		{
			return data;
		}
		
		/**
		 * Return the data at the specified row.
		 * @param r a <code>int</code>.
		 * @return an array of <code>Object</code>s.
		 */
		Object[] getDataAt(int r)
		{
			return (Object[])data.get(r);
		}
		
        /**
         * Return the number of columns for the <code>TableModel</code>.
         * @return an <code>int</code> specifying the number of columns.
         */
		public int getColumnCount()
		{
			return columnNames.length;
		}
		
        /**
         * Return the number of rows for the <code>TableModel</code>.
         * @return an <code>int</code> specifying the number of rows.
         */
		public int getRowCount()
		{
			// A null list shows as an empty table.
			if(data == null) {
				return 0;
			}
			return data.size();
		}
		
        /**
         * Return the <code>Object</code> at a specified position in the table.
         * @param row an <code>int</code> row value.
         * @param column an <code>int</code> column value.
         * @return an <code>Object</code> at the specified position.
         */
		public Object getValueAt(int row, int column)
		{
			return ((Object[])data.get(row))[column];
		}
		
        /**
         * Return the <code>Class</code> for a given column.
         * @param column an <code>int</code> specifying a particular column.
         * @return a <code>Class</code> at the speicified column.
         */
		public Class getColumnClass(int column)
		{
			// The class comes from row 0's value, so it holds only while there is at least one row
			// and every row has the same type in that column.
			return getValueAt(0, column).getClass();
		}
		
        /**
         * Return the name of a specified column.
         * @param column an <code>int</code> specifying a column.
         * @return a <code>String</code> containing the column name.
         */
		public String getColumnName(int column)
		{
			return columnNames[column];
		}
		
        /** 
         * Return <code>true</code> if a cell in the table is editable.
         * For the Confidence Level column (<code>column</code> 0) the 
         * editability is taken from the confidence level editability list.
         * For the Fit column (<code>column</code> 1) it is taken from the
         * fit editability list.
         * All cells in the Plot and Data Set columns are editable.
         * @param row    the row whose value is to be looked up                                                             
         * @param column the column whose value is to be looked up
         * @return a <code>boolean</code> indicating whether the cell 
         * at the speicified <code>row</code> and <code>column</code> is editable.
         */
		public boolean isCellEditable(int row, int column) 
		{
			if(column == 0) {
				// Relies on an editability entry existing for every row.
				return ((Boolean)confLevelEditabilities.get(row)).booleanValue();
			}
			if(column == 1) {
				return ((Boolean)fitEditabilities.get(row)).booleanValue();
			}
			// Plot and data-set cells are always editable; Eb/N0, BER and bit counts never are.
			if(column == 2 || column == 3) {
				return true;
			}
			return false;
		}

        /**
         * Set a value in a particular cell of the table.
         * @param value an <code>Object</code> to be set in the speicified row and column of the table.
         * @param row an <code>int</code> row.
         * @param column an <code>int</code> column.
         */
		public void setValueAt(Object value, int row, int column) 
		{
			((Object[])data.get(row))[column] = value;
			// The row array was changed in place; this event routes the edit to tableChanged.
			this.fireTableCellUpdated(row, column);
		}
		
        /**
         * Adds a row of data in the table.
         * @param confidenceLevel a <code>String</code> indicating the 
         * confidence level of the data set.
         * @param plotFit an <code>Object</code> indicating either <code>true</code> or <code>false</code> 
         * for enabling the <code>Object</code> fit curve.
         * @param dataSetName a <code>String</code> indicating the name of the data set.
         * @param ebn0 a <code>String</code> with the Eb/N0 values.
         * @param ber an <code>Object</code> containing the Bit Error Rate.
         * @param numBits an <code>Object</code> containing the number of bits.  
         */
		void addData(
			String confidenceLevel, 
			Object plotFit, 
			String dataSetName, 
			String ebn0, 
			Object ber, 
			Object numBits)
		{
			String temp;
			// The local name shadows the field; the row list is reached through this.data below.
			double[] data = (double[]) ber;
			StringBuffer buffer = new StringBuffer("[");
			for(int i = 0; i < data.length; i++) {
				String berString = (new Double(data[i])).toString();
				// Values whose text does not start with '0' keep four characters plus any
				// exponent, e.g. 1.2345E-5 gives "1.23E-5"; values like 0.012345 keep six
				// characters, giving "0.0123".
				if(berString.charAt(0) != '0') {
					int index = berString.length() - 1; 
					// Scans back for 'E'; stopping at 0 means there is no exponent.
					while(index > 0 && berString.charAt(index) != 'E') {
						index--;
					}
					temp = berString.substring(0, berString.length()>4? 4: berString.length());
					if(index != 0) {
						temp += berString.substring(index);
					}
				}
				else {
					temp = berString.substring(0, berString.length()>6? 6: berString.length());
				}
				
				buffer.append(temp);
				if(i != data.length-1) {
					// Entries are separated by two spaces inside brackets, e.g. "[0.0123
					// 1.23E-5]".
					buffer.append("  ");
				}
			}
			buffer.append("]");
			
			StringBuffer numerics;
			// An empty string means the row has no bit counts; otherwise numBits must be a
			// double[].
			if(!numBits.equals("")) {
				data = (double[]) numBits;
				numerics = new StringBuffer("[");
				for(int i = 0; i < data.length; i++) {
					String numeric = (new Double(data[i])).toString();
					// Drops a trailing ".0": 1000.0 gives "1000", while 1.0E8 keeps its form
					// because its second-to-last character is 'E'.
					if(numeric.charAt(numeric.length()-2) == '.') {
						numerics.append(numeric.substring(0, numeric.length()-2));
					}
					else {
						numerics.append(numeric);
					}
					if(i != data.length-1) {
						numerics.append("  ");
					}
				}
				numerics.append("]");
			}
			else {
				numerics = new StringBuffer("");
			}
				
			// New rows start with Plot checked.
			this.data.add(new Object[] {
				confidenceLevel, 
				plotFit, 
				Boolean.TRUE, 
				dataSetName, 
				ebn0, 
				buffer.toString(), 
				numerics.toString() 
			});
		}
		
		/** 
         * Remove the data at specified row. 
		 * @param row an <code>int</code>.
		 */
		void removeDataAt(int row)
		{
			this.data.remove(row);
		}
		
		/**
		 * Remove all of the data in the table.
		 */
		void removeData()
		{
			// Empties the list in place.
			this.data.removeAll(this.data);
		}
		
		/** 
         * Add row of data in table.
		 * @param args an <code>Object[]</code> array.
		 */
		void addDataView(Object[] args)
		{
			// Stored without formatting.
			this.data.add(args);
		}
	}
    
   /**
    * <code>RowSelectionListener</code> implements the <code>ListSelectionListener</code> interface.
    *
    */
    private class RowSelectionListener implements ListSelectionListener
    {

        /** 
         * Constructs a new <code>RowSelectionListener</code>.
         */
    	RowSelectionListener(){}
    
        /**
         * Run code when a row in the table is selected to
         * highlight the corresponding line in the <code>BERFigure</code>.
         * @param e a <code>ListSelectionEvent</code>.
         */
        public void valueChanged(ListSelectionEvent e) 
        {
        	// The status text is kept while a simulation runs or a session is opening.
        	if(!(frame.getIsSimulating() || frame.getIsOpening())) {
				frame.getStatusBar().setText(" ");
			}
            
        	// Only the final event of a selection change is acted on.
        	if(e.getValueIsAdjusting()) {
				return;
			}
 
            ListSelectionModel lsm = (ListSelectionModel)e.getSource();
            if(lsm.isSelectionEmpty()) {
            	// With nothing selected, Export and Delete are disabled.
            	frame.enableExportDelete(false);
                return;
            }

       	    // Single selection mode, so the minimum index is the selected row.
       	    final int row = lsm.getMinSelectionIndex();
            // Highlights this row's curve in the figure; the result is ignored.
            Util.getMatlab().fevalConsoleOutput("bertool", 
        										new Object[] {"setLineWidth", new Integer(row)}, 
        										0, 
        										new MatlabListener() {
													public void matlabEvent(MatlabEvent ev) {
														
													}
												});
            
            showEditorFor(row);
            // Export and Delete stay disabled while a session is opening.
            DataViewer.this.frame.enableExportDelete(!DataViewer.this.frame.getIsOpening());
        }
    }   
    
    /**
     * Select the row in the <code>MJTable</code>.
     */
    private class SelectRow implements Runnable
    {
    	private int row;

		/** Constructs a new <code>SelectRow</code>. */
    	SelectRow(){}
    	
		/**
		 * Assign the row on which to place the focus.
		 * @param r an <code>int</code> specifying a particular row.
		 */
		void setRow(int r)
		{
			this.row = r;
		}

        /**
         * Pass focus to the row in the table. 
         */
		public void run()
		{
			// Runs later on the event dispatch thread; the row must still be within the table at
			// that point.
			berTable.setRowSelectionInterval(this.row, this.row);
            // Same scroll rectangle as in addData.
            Rectangle r = new Rectangle(0, this.row*berTable.getRowHeight(), 10, berTable.getRowHeight());
            berTable.scrollRectToVisible(r);
		}
    }
    
    /**
     * Invoke <code>showEditorFor()</code> in order to update the data displayed in the Data Selector.
     */
    private class ShowEditor implements Runnable
    {
    	private int row;
    
    	/** Constructs a new <code>ShowEditor</code>. */
    	ShowEditor(){}
    	
		/**
		 * Assign the row to be shown in the editor.
		 * @param r an <code>int</code> specifying a particular row.
		 */
    	void setRow(int r)
    	{
    		this.row = r;
    	}

        /**
         * Refresh the data displayed in the editor.
         */
    	public void run()
    	{
    		// Uses the row held when this runs, not when it was queued.
    		showEditorFor(row);
    	}
    }
	
   /**
    * <code>ConfLevelCellRenderer</code> is a combo box for the confidence level column renderer.
    *
    */
	private class ConfLevelCellRenderer extends JComponent implements TableCellRenderer
	{ 
		/**
		 * Items must match the confidence levels offered by the column's editor.
		 */
		private final MJComboBox comboBox = new MJComboBox(
            new String[] {"off", "90%", "95%", "99%"}
        );
		/**
		 * The original colors are kept so unselected cells can be restored after a selected cell
		 * has recolored the shared combo box.
		 */
		private final Color comboBoxBackground = comboBox.getBackground();
		private final Color comboBoxForeground = comboBox.getForeground();
		private final MJLabel label = new MJLabel();
		
        ConfLevelCellRenderer()
        {
            super();
            label.setOpaque(true);
        }

        /**
         * Returns the component used for drawing the cell.  This method is
    	 * used to configure the renderer appropriately before drawing.
      	 *
         * @param table     the <code>JTable</code> that is asking the
                            renderer to draw; can be <code>null</code>
    	 * @param value     the value of the cell to be rendered.  It is up to
                            the specific renderer to interpret and draw the 
                            value.  For example, if <code>value</code> 
                            is the string "true", it could be rendered as a 
                            string or it could be rendered as a check box
                            that is checked.  <code>null</code> is a valid value
    	 * @param isSelected   true if the cell is to be rendered with the
                            selection highlighted; otherwise false
    	 * @param hasFocus     if true, render cell appropriately.  
                            For example, put a special border on the cell, 
                            if the cell can be edited, render in 
                            the color used to indicate editing
    	 * @param row       the row index of the cell being drawn.  When
                            drawing the header, the value of
                            <code>row</code> is -1
    	 * @param column    the column index of the cell being drawn
         */
		public Component getTableCellRendererComponent(
            JTable table, 
            Object value,
            boolean isSelected, 
            boolean hasFocus,
            int row, 
            int column)
		{
        	// An empty string marks a row with no confidence level, drawn as a blank label; value
        	// must not be null.
        	if(value.equals("")) {
				if(isSelected) {
					this.label.setBackground(table.getSelectionBackground());
				}
				else {
					this.label.setBackground(frame.getBackground());
				}
				return label;
			}
			if(isSelected) {
				comboBox.setBackground(table.getSelectionBackground());
				comboBox.setForeground(table.getSelectionForeground());
			}
			else {
				comboBox.setBackground(comboBoxBackground);
				comboBox.setForeground(comboBoxForeground);
			}
			// Only draws the cell; editing uses the DefaultCellEditor set on the column.
			comboBox.setSelectedItem(value);
			return comboBox;
		}
	}
    
   /**
    * <code>FitCellRenderer</code> is a checkbox for the fit curve column renderer.
    *
    */
	private class FitCellRenderer extends JComponent implements TableCellRenderer
	{ 
		private final MJCheckBox checkBox = new MJCheckBox();
		private final MJLabel label = new MJLabel();
		
        FitCellRenderer() 
        {    
            super();
            label.setOpaque(true);
        }

        /**
         * Returns the component used for drawing the cell.  This method is
         * used to configure the renderer appropriately before drawing.
         *
         * @param table     the <code>JTable</code> that is asking the
         *                  renderer to draw; can be <code>null</code>.
         * @param value     the value of the cell to be rendered.  It is up to
         *                  the specific renderer to interpret and draw the 
         *                  value.  For example, if <code>value</code> 
         *                  is the string "true", it could be rendered as a 
         *                  string or it could be rendered as a check box
         *                  that is checked.  <code>null</code> is a valid value
         * @param isSelected   true if the cell is to be rendered with the
         *                  selection highlighted; otherwise false
         * @param hasFocus     if true, render cell appropriately.  
         *                  For example, put a special border on the cell, 
         *                  if the cell can be edited, render in 
         *                  the color used to indicate editing
         * @param row       the row index of the cell being drawn.  When
         *                  drawing the header, the value of
         *                  <code>row</code> is -1
         * @param column    the column index of the cell being drawn
         */
		public Component getTableCellRendererComponent(
            JTable table, 
            Object value,
            boolean isSelected, 
            boolean hasFocus,
            int row, 
            int column)
		{
			// The row check covers a table with more rows than editability entries; such rows, and
			// rows marked false, show a blank cell.
			if(row < fitEditabilities.size() && getFitEditabilityAt(row)) {
			       if(isSelected) {
					this.checkBox.setBackground(table.getSelectionBackground());
				}
				else {
					this.checkBox.setBackground(frame.getBackground());
				}
				// value must be a Boolean.
				this.checkBox.setSelected(((Boolean)value).booleanValue());
				return this.checkBox;
			}
			
			if(isSelected) {
				this.label.setBackground(table.getSelectionBackground());
			}
			else {
				this.label.setBackground(frame.getBackground());
			}
			return label;
		}
	}
	
    /**
     * <code>PlotCellRenderer</code> displays a check box in the Plot
     * column of the table.
     *
     */
	private class PlotCellRenderer extends MJCheckBox implements TableCellRenderer
	{ 
		final DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
		
        PlotCellRenderer() 
        {      
            super();                          	
        }

        /**
         * Returns the component used for drawing the cell.  This method is
         * used to configure the renderer appropriately before drawing.
         *
         * @param table     the <code>JTable</code> that is asking the
         *                  renderer to draw; can be <code>null</code>.
         * @param value     the value of the cell to be rendered.  It is up to
         *                  the specific renderer to interpret and draw the 
         *                  value.  For example, if <code>value</code> 
         *                  is the string "true", it could be rendered as a 
         *                  string or it could be rendered as a check box
         *                  that is checked.  <code>null</code> is a valid value
         * @param isSelected   true if the cell is to be rendered with the
         *                  selection highlighted; otherwise false
         * @param hasFocus     if true, render cell appropriately.  
         *                  For example, put a special border on the cell, 
         *                  if the cell can be edited, render in 
         *                  the color used to indicate editing
         * @param row       the row index of the cell being drawn.  When
         *                  drawing the header, the value of
         *                  <code>row</code> is -1
         * @param column    the column index of the cell being drawn
         */
		public Component getTableCellRendererComponent(
            JTable table, 
            Object value,
            boolean isSelected, 
            boolean hasFocus,
            int row, 
            int column)
		{
			if(isSelected) {
				this.setBackground(table.getSelectionBackground());
			}
			else {
				this.setBackground(frame.getBackground());
			}
			// value must be a Boolean.
			this.setSelected(((Boolean)value).booleanValue());
			return this;
		}
	}
	
    /**
     * <code>NumBitsCellRenderer</code> displays the value of 
     * the Number of Bits column.
     *
     */
	private class NumBitsCellRenderer extends MJLabel implements TableCellRenderer
	{ 		
        /**
         * Constructs a new <code>NumBitsCellRenderer</code>.
         */
        NumBitsCellRenderer() 
        {      
        	super();
            this.setOpaque(true);                          	
        }

        /**
         * Returns the component used for drawing the cell.  This method is
    	 * used to configure the renderer appropriately before drawing.
      	 *
         * @param table     the <code>JTable</code> that is asking the
                            renderer to draw; can be <code>null</code>
    	 * @param value     the value of the cell to be rendered.  It is up to
                            the specific renderer to interpret and draw the 
                            value.  For example, if <code>value</code> 
                            is the string "true", it could be rendered as a 
                            string or it could be rendered as a check box
                            that is checked.  <code>null</code> is a valid value
    	 * @param isSelected   true if the cell is to be rendered with the
                            selection highlighted; otherwise false
    	 * @param hasFocus     if true, render cell appropriately.  
                            For example, put a special border on the cell, 
                            if the cell can be edited, render in 
                            the color used to indicate editing
    	 * @param row       the row index of the cell being drawn.  When
                            drawing the header, the value of
                            <code>row</code> is -1
    	 * @param column    the column index of the cell being drawn
         */
		public Component getTableCellRendererComponent(
            JTable table, 
            Object value,
       		boolean isSelected, 
            boolean hasFocus,
			int row, 
			int column)
		{
			// Empty cells, for rows without bit counts, take the frame background; filled ones are
			// black on white unless selected.
			if(value.toString().equals("")) {
				if(isSelected) {
					this.setBackground(table.getSelectionBackground());
				}
				else {
					this.setBackground(frame.getBackground());
				}
			}
			else {
				if (isSelected) {
		 	  		this.setBackground(table.getSelectionBackground());
			 		this.setForeground(table.getSelectionForeground());
       		    } 
				else {
            	  		this.setBackground(Color.WHITE);
               		this.setForeground(Color.BLACK);
          	    }
			}
			// One label is reused for every cell, so text and colors are set on each call.
			this.setText(value.toString());
			return this;
		}
	}	
}//end of class
