/*
 * Builds a panel for choosing what each of six analysis plots shows and which responses go into
 * them. The top grid holds six combo boxes that pick a plot type, with None as entry 0. The middle
 * table has one checkbox column per plot, then an All column and a read-only Responses column. The
 * bottom row holds the buttons. The combos and the table are linked: a combo change repaints the
 * table, and a plot column's editability and its checkbox's enabled state both depend on whether
 * that plot's combo shows None. UpdatePlotContentTable swaps in new rows and defers the change
 * notification to the Swing event thread.
 */
package com.mathworks.toolbox.control.sisogui;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.control.tableclasses.AttributiveCellRenderer;
import com.mathworks.toolbox.control.tableclasses.AttributiveCellTableModel;
import com.mathworks.toolbox.control.tableclasses.BasicHeader;
import com.mathworks.toolbox.control.tableclasses.ColumnGroup;
import com.mathworks.toolbox.control.tableclasses.DefaultCellAttribute;
import com.mathworks.toolbox.control.tableclasses.GroupableTableColumnModel;
import com.mathworks.toolbox.control.tableclasses.GroupableTableHeader;
import com.mathworks.toolbox.control.tableclasses.MultiSpanCellTable;
import com.mathworks.toolbox.control.util.ExplorerUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class AnalysisPlotTablePanel extends MJPanel{
	
	private ResourceBundle resources;
	private ExplorerUtilities utils;
	
	/**
	 * Holds six MJComboBox objects, indexed by plot column 0 to 5. CreatePlotTypeTablePanel fills
	 * it, and the content table's model and renderers read it.
	 */
	private Object[] PlotCombos;
	
	private MJButton AddResponseButton, AnalysisPlotButton;
	private MJPanel ButtonPanel;
	
	/**
	 * Non-null while a fireTableDataChanged call is queued on the event thread; the Runnable sets
	 * it back to null once it has run.
	 */
	private Runnable runnable;
	
	private AttributiveCellTableModel PlotContentTableModel;
	private MultiSpanCellTable PlotContentTable;
	
	/**
	 * Localized plot type names, added to every combo in this order, so index 0 is always None.
	 */
	private String None, Step, Impulse, Bode, Nyquist, Nichols, PoleZero;
	
	private static final String key = "analysisplot.";
	
	public AnalysisPlotTablePanel(){
		
		resources = ResourceBundle.getBundle("com.mathworks.toolbox.control.resources.SISOTool",Locale.getDefault());
		utils = ExplorerUtilities.getInstance();
		
		None = resources.getString(key + "None");
		Step = resources.getString(key + "Step");
		Impulse = resources.getString(key + "Impulse");
		Bode = resources.getString(key + "Bode");
		Nyquist = resources.getString(key + "Nyquist");
		Nichols = resources.getString(key + "Nichols");
		PoleZero = resources.getString(key + "PoleZero");
		
		// Create and initialize components: AddResponseButton, ButtonPanel
		AddResponseButton = new MJButton(resources.getString(key + "AddResponse"));
		AddResponseButton.setName("AddResponseButton");
		
		ButtonPanel = new MJPanel();
		ButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		ButtonPanel.add(AddResponseButton);
		
		// This must run before CreatePlotContentTablePanel, because that method hands PlotCombos
		// entries to the checkbox renderers; created in the other order, every renderer would
		// receive null.
		MJPanel PlotTypeTablePanel = CreatePlotTypeTablePanel(); 
		MJPanel PlotContentTablePanel = CreatePlotContentTablePanel(); 

		// Configure layout and add sub-panels
		GridBagLayout gridBag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(gridBag);
		
		// Every component takes a whole row because of REMAINDER. The plot type grid stretches
		// only horizontally, and only the content table gets vertical weight, so it takes all
		// extra height. The button row stays at its natural size, centred.
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = new Insets(0,5,5,5);
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.add(PlotTypeTablePanel, c);
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		this.add(PlotContentTablePanel, c);
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0,5,5,5);
		c.weighty = 0.0;
		this.add(ButtonPanel, c);
	
	}
	
	public MJPanel CreatePlotTypeTablePanel(){
		
		Object Plot1MJLabel = new MJLabel(resources.getString(key + "Plot1"));
		Object Plot2MJLabel = new MJLabel(resources.getString(key + "Plot2"));
		Object Plot3MJLabel = new MJLabel(resources.getString(key + "Plot3"));
		Object Plot4MJLabel = new MJLabel(resources.getString(key + "Plot4"));
		Object Plot5MJLabel = new MJLabel(resources.getString(key + "Plot5"));
		Object Plot6MJLabel = new MJLabel(resources.getString(key + "Plot6"));
		
		Object[] labels = {Plot1MJLabel,Plot2MJLabel,Plot3MJLabel,Plot4MJLabel,Plot5MJLabel,Plot6MJLabel};
		// GridLayout uses the row count and derives the column count from the number of
		// components: 14 components over 2 rows give 7 columns. The blank cell and the PlotType
		// label therefore form the first column, and each plot label sits above its combo.
		MJPanel PlotTypeTablePanel = new MJPanel(new GridLayout(2,6,5,5));
		
		// Panel items are added in row major fashion
		PlotCombos = new Object[6];
		// Blank corner cell that lines up with the PlotType label in the second row.
		PlotTypeTablePanel.add(new MJLabel(""));
		for (int i = 0; i < 6; i++){
			MJLabel thisLabel = ((MJLabel) labels[i]);
			thisLabel.setHorizontalAlignment(SwingConstants.CENTER);
			PlotTypeTablePanel.add(thisLabel);
		}
		MJLabel thisField = new MJLabel(resources.getString(key + "PlotType"));
		thisField.setHorizontalAlignment(SwingConstants.RIGHT);
		PlotTypeTablePanel.add(thisField);
		
		for (int i = 0; i < 6; i++){
			MJComboBox thisComboBox = new MJComboBox();
			// The order of these items sets their indices; isCellEditable and the checkbox
			// renderer treat selected index 0 as None.
			thisComboBox.addItem(None);
			thisComboBox.addItem(Step);
			thisComboBox.addItem(Impulse);
			thisComboBox.addItem(Bode);
			thisComboBox.addItem(Nyquist);
			thisComboBox.addItem(Nichols);
			thisComboBox.addItem(PoleZero);
			// Combos are named PlotCombo0 to PlotCombo5, matching table columns 0 to 5.
			thisComboBox.setName("PlotCombo"+i);
			thisComboBox.addActionListener( new ActionListener(){
					public void actionPerformed(ActionEvent event){
						// Only a repaint is needed because the checkbox renderers read the combo
						// selection each time they draw; no model event is fired.
						PlotContentTable.repaint();
					}
				});
			PlotCombos[i] = thisComboBox;
			PlotTypeTablePanel.add(thisComboBox);
		}
	
		PlotTypeTablePanel.setBorder( BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), resources.getString(key + "PlotTypeGroup")));
		return PlotTypeTablePanel;
	
	}

	public MJPanel CreatePlotContentTablePanel(){
	
		// Starts with zero rows. The eight columns are plots 1 to 6, then All, then Responses.
		Object[][] thisData = new Object[0][8];
		String[] headers = {"1","2","3","4","5","6",resources.getString(key + "All"),resources.getString(key + "Responses")};
    	
//		---- handling for MultiSpanCellRenderers ----- //
        PlotContentTableModel = new AttributiveCellTableModel(thisData,headers){
				// Plot columns 0 to 5 are editable only while their combo is not None; for
				// example, with PlotCombos[2] on None, column 2 cannot be edited. Column 6 (All)
				// is always editable and column 7 never is.
				public boolean isCellEditable(int row, int column){
					if (column < 6){
						if ( ((MJComboBox) PlotCombos[column]).getSelectedIndex() == 0) 	// None
							return false;
						else return true;
					}else if (column == 7) { return false; // Responses column is not editable
					}else return true;
				}
			};
		Boolean[] EditableColumns = {Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, Boolean.FALSE};
		PlotContentTableModel.Editablecolumns = EditableColumns;
			
		// The table is given a GroupableTableColumnModel because both the header built below and
		// the cast after setModel require that type.
		PlotContentTable = new MultiSpanCellTable(new GroupableTableColumnModel());
		PlotContentTable.setName("PlotContentTable");
		PlotContentTable.setDefaultRenderer(Object.class, new AttributiveCellRenderer());
		GroupableTableHeader header = new GroupableTableHeader((GroupableTableColumnModel) PlotContentTable.getColumnModel() );
		PlotContentTable.setTableHeader(header);
		// Installing the model creates the eight columns in cm, so the column loop below must come
		// after this call.
		PlotContentTable.setModel(PlotContentTableModel); // installs the model
		GroupableTableColumnModel cm = (GroupableTableColumnModel) PlotContentTable.getColumnModel();
		
		ColumnGroup g_Plots = new ColumnGroup(resources.getString(key + "Plots"));
		TableColumn column = null;
		// The loop covers columns 0 to 6 only. The Responses column keeps the table's default
		// renderer and header, gets no maximum width and stays outside the Plots group.
		for (int i = 0; i < 7; i++){
			column = cm.getColumn(i);
			
			if (i < 6){
				// Each renderer is bound to the combo for its own column and reads that combo's
				// selection whenever it draws.
				TableCellRenderer cbRenderer = new ContextDependentCheckBoxRenderer((MJComboBox) PlotCombos[i]); 
				column.setCellRenderer(cbRenderer);
			}
			TableCellRenderer headerRenderer = new BasicHeader();
			column.setHeaderRenderer(headerRenderer);

			// Set column to just big enough to show header label
			MJLabel label = (MJLabel) headerRenderer.getTableCellRendererComponent(PlotContentTable, column.getHeaderValue(), false, false, 0, i);
			String headLabel = label.getText();
			FontMetrics fm = label.getFontMetrics(label.getFont());
			// Text width plus 15 pixels of padding; for example, a header "1" measuring 7 pixels
			// caps the column at 22 pixels.
			int width = SwingUtilities.computeStringWidth(fm, headLabel) + 15;
			column.setMaxWidth(width);

			g_Plots.add(column);
		}
		// Registers the group so the header draws one Plots cell spanning the seven columns.
		cm.addColumnGroup(g_Plots);
		
		MJScrollPane PlotContentTableScrollPane = new MJScrollPane(PlotContentTable);
		
        // Create panel to hold the table
        MJPanel PlotContentTablePanel = new MJPanel(new BorderLayout(5,5));
        PlotContentTablePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), resources.getString(key + "ContentsGroup")));
		PlotContentTablePanel.add(PlotContentTableScrollPane, BorderLayout.CENTER);
		
		return PlotContentTablePanel;
	
	}
	
	/**
	 * Adds a second button to the right-aligned row. Until this is called, getAnalysisPlotButton
	 * returns null; each further call adds another button and the field keeps only the newest.
	 */
	public void addAnalysisPlotButton(){
		AnalysisPlotButton = new MJButton(resources.getString(key + "ShowAnalysisPlotButton"));
		AnalysisPlotButton.setName("AnalysisPlotButton");
		ButtonPanel.add(AnalysisPlotButton);
	}

	public MJButton getAnalysisPlotButton(){	
		return AnalysisPlotButton;
	}

	public MJButton getAddResponseButton(){	
		return AddResponseButton;
	}

	/**
	 * Returns the shared array itself, so callers see and can change the same combos the table
	 * reads.
	 */
	public Object[] getPlotCombos(){
		return PlotCombos;
	}

	public AttributiveCellTableModel getPlotContentTableModel(){
		return PlotContentTableModel;
	}

	public MultiSpanCellTable getPlotContentTable(){
		return PlotContentTable;
	}
	
	/**
	 * Each row of the new data should have eight entries, to match the 8-column cell attributes
	 * created below. The array is stored directly into the model, and the model's data and
	 * attributes change at once, while the change event is queued for later.
	 */
	public void UpdatePlotContentTable(Object[][] PlotContentTableData){
		PlotContentTableModel.data = PlotContentTableData;
		// New cell attributes sized to the new row count; for example, 3 rows give a 3 by 8
		// attribute grid, and any earlier spans are dropped.
		PlotContentTableModel.cellAtt =	new DefaultCellAttribute(PlotContentTableData.length, 8);
		// If a refresh is still pending, the same Runnable object is queued again instead of a new
		// one being made.
		if (runnable == null) { 
			runnable = new Runnable(){
				public void run(){  
					PlotContentTableModel.fireTableDataChanged();
					// Clearing the field after firing makes the next update build a fresh
					// Runnable.
					runnable = null;
				}
			};
		}
		javax.swing.SwingUtilities.invokeLater(runnable);
	}
	
	/**
	 * Checkbox renderer for one plot column, tied to that plot's combo.
	 */
	private class ContextDependentCheckBoxRenderer extends MJCheckBox implements TableCellRenderer {
		
		MJComboBox ComboBox;
		
		public ContextDependentCheckBoxRenderer(MJComboBox ComboBox) {
			super();
			this.ComboBox = ComboBox;
		}
	
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			
			// Disabled while the plot type is None
			if (ComboBox.getSelectedIndex() == 0 ) setEnabled(false);
			else setEnabled(true);
			
			// Cells in the plot columns must hold Boolean values; null or any other type throws
			// here.
			setSelected(((Boolean) value).booleanValue());
			
			return this;
		}
		
	}
	
}
