/*
 * Displays a titled, scrollable table of tuned parameters, with an instruction label and a button
 * below it. Callers push data and per-row metadata through setters that each run on the event
 * thread: parameter names, compensator rows, format rows, format options, and then the cell data.
 * The inner table reads the compensator and format index arrays on every renderer and editor
 * lookup, so those arrays must be set before the table renders or paints. setData rebuilds the
 * cell attributes so that each compensator row is merged across columns 1–6 and tinted. Renderers
 * pick their look from the row kind and from the tuned checkbox in column 0, and two custom panel
 * UIs shorten long names with a leading ellipsis before painting.
 */
package com.mathworks.toolbox.sloptim.SISOTOOLGUI;

import com.mathworks.mwswing.FontUtils;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.control.tableclasses.AttributiveCellRenderer;
import com.mathworks.toolbox.control.tableclasses.AttributiveCellTableModel;
import com.mathworks.toolbox.control.tableclasses.BasicHeader;
import com.mathworks.toolbox.control.tableclasses.CellFont;
import com.mathworks.toolbox.control.tableclasses.CellSpan;
import com.mathworks.toolbox.control.tableclasses.CheckBoxHeader;
import com.mathworks.toolbox.control.tableclasses.ColoredCell;
import com.mathworks.toolbox.control.tableclasses.DefaultCellAttribute;
import com.mathworks.toolbox.control.tableclasses.GroupableTableColumnModel;
import com.mathworks.toolbox.control.tableclasses.MultiSpanCellTable;
import com.mathworks.toolbox.control.util.ExplorerUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.basic.BasicPanelUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class TunedParametersPanel extends MJPanel{

	private static final long serialVersionUID = 24362462L;
	
	private ParameterTable table;
	private String[] ParameterNames;
	private Integer[][] CompensatorIndices;
	private Integer[][] hasFormatIndices;
	private DefaultComboBoxModel[] FormatOptions;
	private MJButton btnValueToInitial;
	private MJLabel lblRightClickInstruction;
	private ExplorerUtilities utils = ExplorerUtilities.getInstance();
	private CompensatorRowColor compensatorRowColor;

//-----
//-- PUBLIC METHODS
//-----
	public TunedParametersPanel(String[] columns, String[] strings){
		// strings must hold at least four entries: [0] is the border title, [1] is the label
		// beside the format combo, [2] is the button text and [3] is the instruction text. columns
		// must name at least seven columns, because InitTable addresses columns 0–6 through
		// HeaderWidths.
		super();
		setName("pnlTunedParameters");
		compensatorRowColor = CompensatorRowColor.getInstance();
		setLayout(new BorderLayout(5, 5));
		setBorder(
			BorderFactory.createTitledBorder(strings[0]
		));
		
		// Falls back to the system UI font when the look and feel defines no titled border font,
		// so the title and the derived label font below always have a base font.
		Font newFont = UIManager.getFont("TitledBorder.font");
		if(newFont == null){
			newFont = FontUtils.getSystemUIFont();
		}
		((TitledBorder)getBorder()).setTitleFont(newFont);
		
		table = new ParameterTable(new GroupableTableColumnModel(), strings);
		table.InitTable(columns);
		MJScrollPane ParameterScrollPane  = new MJScrollPane(table);
		lblRightClickInstruction = new MJLabel(strings[3]);
		lblRightClickInstruction.setAlignmentX(Component.LEFT_ALIGNMENT);		
		
		// The instruction label uses 85% of the title font size; for example, a 12 pt title gives
		// a 10.2 pt label.
		float fontSize = (float) (newFont.getSize() * .85);
		Font smallerFont = newFont.deriveFont(fontSize);
		lblRightClickInstruction.setFont(smallerFont);
		// Both colours come from the border title, so the instruction reads as part of the panel
		// heading rather than as a normal label.
		lblRightClickInstruction.setBackground(((TitledBorder)getBorder()).getTitleColor());
		lblRightClickInstruction.setForeground(((TitledBorder)getBorder()).getTitleColor());
		
		btnValueToInitial = 
			new MJButton(strings[2]);
		btnValueToInitial.setName("btnValueToInitial");
		btnValueToInitial.setAlignmentX(RIGHT_ALIGNMENT);
		// The label sits in grid column 0 with weightx 1, so it takes the spare width and the
		// button is pushed to the north-east corner in column 1.
		MJPanel labelPanel = new MJPanel();	
		GridBagLayout gblLabelPanel = new GridBagLayout();
		GridBagConstraints gbcLabelPanel = new GridBagConstraints();
		labelPanel.setLayout(gblLabelPanel);
		gbcLabelPanel.anchor = GridBagConstraints.NORTHWEST;
		gbcLabelPanel.fill = GridBagConstraints.NONE;
		gbcLabelPanel.insets = new Insets(0, 0, 0, 0);
		gbcLabelPanel.weightx =1;
		gbcLabelPanel.weighty =0;
		gbcLabelPanel.gridx = 0;
		gbcLabelPanel.gridy =0;
		labelPanel.add(lblRightClickInstruction, gbcLabelPanel);
		gbcLabelPanel.insets = new Insets(5, 5, 0, 5);
		gbcLabelPanel.anchor = GridBagConstraints.NORTHEAST;
		gbcLabelPanel.gridx = 1;
		gbcLabelPanel.gridy =0;
		labelPanel.add(btnValueToInitial, gbcLabelPanel);
		
		add(ParameterScrollPane, BorderLayout.CENTER);
		add(labelPanel, BorderLayout.SOUTH);
	}
	
	/**
	 * Changes the border title, not the instruction label. getInstruct reads the title directly,
	 * so a read made right after this call from another thread may still see the old title.
	 */
	public void setInstruct(final String inInstruct){
		Runnable doit = new Runnable(){
			public void run(){			
				((TitledBorder)getBorder()).setTitle(inInstruct);
			}
		};
		utils.invokeInEventThread(doit);
	}
	public String getInstruct(){
		return ((TitledBorder)getBorder()).getTitle();
	}

	/**
	 * The array is stored by reference on the event thread. getCellRenderer indexes it with the
	 * zero-based view row, so it needs one entry per table row.
	 */
	public void setParameterNames(final String[] inNames){
		Runnable doit = new Runnable(){
			public void run(){			
				ParameterNames = inNames;
			}
		};
		utils.invokeInEventThread(doit);		
	}
	public String[] getParameterNames(){
		return ParameterNames;
	}

	/**
	 * Only element [0] of each inner array is read, and it is compared with the zero-based table
	 * row. The array must be non-null before RenderTable, getCellRenderer or getCellEditor runs,
	 * or those methods throw.
	 */
	public void setCompensatorIndices(final Integer[][] inIndices){
		Runnable doit = new Runnable(){
			public void run(){			
				CompensatorIndices = inIndices;
			}
		};
		utils.invokeInEventThread(doit);		
	}
	public Integer[][] getCompensatorIndices(){
		return CompensatorIndices;
	}

	/**
	 * Entry k of this array pairs with FormatOptions[k]: the renderer and editor pick the combo
	 * model by the position of the matching row in this array, not by the row number.
	 */
	public void setFormatIndices(final Integer[][] inIndices){
		Runnable doit = new Runnable(){
			public void run(){			
				hasFormatIndices = inIndices;
			}
		};
		utils.invokeInEventThread(doit);		
	}	
	public Integer[][] getFormatIndices(){
		return hasFormatIndices;
	}
	
	public void setData(final Object[][] inData){
		Runnable doit = new Runnable(){
			public void run(){
				// only want to clear rows if he gives us a different # of rows
				// we do need to clear this so data from a previous table
				// doesn't stick around if we switch pointers (the table model
				// may have more rows than the new data that we are getting)
				if(inData.length != ((AttributiveCellTableModel)table.getModel()).getRowCount()){
					((AttributiveCellTableModel)table.getModel()).clearRows();
				}
				((AttributiveCellTableModel)table.getModel()).data = inData;
				// RenderTable must run after the new array is assigned, because it sizes the
				// attribute grid from model.data.length and then applies the compensator spans to
				// that grid.
				table.RenderTable();
				((AttributiveCellTableModel)table.getModel()).fireTableDataChanged();
			}
		};
		utils.invokeInEventThread(doit);
	}
	
	/**
	 * row and col are one-based, and only inData[0] is stored. For example, row 1 and col 4 write
	 * model cell (0, 3) and then rebuild all spans and colours.
	 */
	public void setData(final Object []inData, final int row, final int col){
		Runnable doit = new Runnable(){
			public void run(){
				((AttributiveCellTableModel)table.getModel()).setValueAt(inData[0], row-1, col-1);
				table.RenderTable();				
				((AttributiveCellTableModel)table.getModel()).fireTableDataChanged();
			}
		};
		utils.invokeInEventThread(doit);		
	}
	
	public Object[][] getData(){
		return ((AttributiveCellTableModel)table.getModel()).data;
	}
	
	/**
	 * One-based indices are read through the table, which maps view columns to model columns.
	 * InitTable turns off column reordering, so the two always match here.
	 */
	public Object getData(int row, int col){
		return table.getValueAt(row -1, col - 1);
	}
	
	/**
	 * The column count comes from the first row, so an empty array throws at inOptions[0]. Every
	 * row needs at least that many entries, and any extra entries are ignored. Each row becomes
	 * its own combo model, in the order used by hasFormatIndices.
	 */
	public void setFormatOptions(final String[][] inOptions){
		Runnable doit = new Runnable(){
			public void run(){			
				int nRows = inOptions.length;
				int nCols = inOptions[0].length;
				FormatOptions = new DefaultComboBoxModel[nRows];
				for(int iRows=0; iRows<nRows; iRows++){
					FormatOptions[iRows] = new DefaultComboBoxModel();
					for(int iCols=0; iCols<nCols; iCols++){
						FormatOptions[iRows].addElement(inOptions[iRows][iCols]);
					}
				}	
			}
		};
		utils.invokeInEventThread(doit);		
	}
	
	public MJButton getValueToInitialButton(){
		return btnValueToInitial;
	}
	public MJLabel getRightClickInstruction(){
		return lblRightClickInstruction;
	}

	public AttributiveCellTableModel getTableModel(){
		return (AttributiveCellTableModel)table.getModel();
	}
	
	public ParameterTable getTable(){
		return table;
	}
	
	/**
	 * The header renderer returns its own CheckBoxHeader component, so the dummy arguments only
	 * serve to reach it. Setting the state and then repainting the header and the table makes the
	 * change visible at once.
	 */
	public void setTunedColumnCheckBox(final boolean value){
		Runnable doit = new Runnable(){
			public void run(){			
				((CheckBoxHeader)table.getColumnModel().getColumn(0).
				getHeaderRenderer().getTableCellRendererComponent(table, new Boolean(true), false, false, 0, 2)).setSelected(value);
				((AttributiveCellTableModel)table.getModel()).fireTableDataChanged();
				// The header is a separate component from the table, so it needs its own
				// revalidate and repaint to show the new checkbox state.
				JTableHeader header = table.getTableHeader();	
				header.revalidate();
				header.repaint();
				table.revalidate();				
				table.repaint();
			}
		};
		utils.invokeInEventThread(doit);			
	}
	
	/**
	 * Uses the same renderer call as the setter to reach the live header checkbox that was
	 * installed on column 0 in InitTable.
	 */
	public CheckBoxHeader getTunedColumnCheckBox(){
		return ((CheckBoxHeader)table.getColumnModel().getColumn(0).
			getHeaderRenderer().getTableCellRendererComponent(table, new Boolean(true), false, false, 0, 2));
	}
	
//-----
//-- INNER CLASSES
//-----
	private class ParameterTable extends MultiSpanCellTable
	{
		private static final long serialVersionUID = 24362462L;
		
		private AttributiveCellTableModel model;
		/**
		 * Preferred pixel widths for the seven columns. Their count also fixes how many columns
		 * get header renderers and how wide RenderTable makes the attribute grid.
		 */
		private int[] HeaderWidths = {25, 155, 18, 18, 18, 18, 18};

		/**
		 * Plain text editor that getCellEditor returns for columns above 2 on rows that are not
		 * compensator rows.
		 */
		private DefaultCellEditor defaultEditor = new DefaultCellEditor(new JTextField());

		private CompensatorCheckBoxRenderer compCheckBoxRenderer;
		private CompensatorTextCenteredRenderer compTCRenderer;
		private NameAndFormatRenderer nameAndFormatRenderer;
		private NameAndFormatEditor nameAndFormatEditor;		
		private ParameterRenderer parameterRenderer;		

		
		public ParameterTable(GroupableTableColumnModel cm, String[] strings){
			super(cm);			
			compCheckBoxRenderer = new CompensatorCheckBoxRenderer();
			compTCRenderer = new CompensatorTextCenteredRenderer();
			nameAndFormatRenderer = new NameAndFormatRenderer(strings[1]);
			// The editor gets its own renderer instance, so an open edit never shares a component
			// with the cells being painted around it.
			nameAndFormatEditor = new NameAndFormatEditor(new NameAndFormatRenderer(strings[1]));
			parameterRenderer = new ParameterRenderer();
			setName("tblParameters");
		}
		
		public void InitTable(String[] columns){
//	make default data to serve as a placeholder for the AttributiveCellTableModel
			Object[][] data = new Object[0][columns.length];
			model = new ParameterTableModel( data, columns);
			this.setModel(model);
			// don't rely on default table behavior: off for init...then recompute
			this.getTableHeader().setReorderingAllowed(false);
			
//	now set the max # of columns for the autoresize
			Object[] longValues = {Boolean.TRUE,"ZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZZ",new Integer(99),new Integer(99), new Integer(99) , new Integer(99) , new Integer(99)};
			model.longValues = longValues;
			
//	finally set the preferred size up for the scrollable viewport...
			int width = 0;
			for (int i=0; i<HeaderWidths.length;i++){
				width += HeaderWidths[i];
			}
			this.setPreferredScrollableViewportSize(new Dimension(700,width)); 
			
//	setup the multiple interval row selection
			this.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			this.setColumnSelectionAllowed(false);
			this.setRowSelectionAllowed(true);
			
//	set the headers and their default values (since we use default exit edit of CR, doesn't need to be here)
			for (int i=0; i<HeaderWidths.length;i++){
				this.getColumnModel().getColumn(i).setHeaderRenderer(new BasicHeader());
			}
			int [] temp = {2,3,4,5,6};
			for (int i = 0; i < temp.length; i++){
				this.getColumnModel().getColumn(temp[i]).setCellRenderer(new TextCenteredRenderer());
			}
			// Column 0 holds the tuned flags. Its CheckBoxHeader is the component that
			// setTunedColumnCheckBox and getTunedColumnCheckBox reach through the header renderer.
			TableColumn col = this.getColumnModel().getColumn(0);
			col.setCellRenderer(new CheckBoxRenderer());
			col.setHeaderRenderer(new CheckBoxHeader(false));
			// use this as place holder so pass header renderer on to table
			AttributiveCellTableModel attMod = null;
			TableColumn tc = null;
			// Applies the preferred widths in column order, so HeaderWidths[i] belongs to model
			// column i.
			for (int i=0; i < HeaderWidths.length; i++){
				tc = this.getColumnModel().getColumn(i);
				tc.setPreferredWidth(HeaderWidths[i]);
			}
		}
		
		/**
		 * A fresh attribute grid, sized rows × 7, drops every earlier span and colour, so rows
		 * that stopped being compensator rows lose their merge. The one attribute object is then
		 * viewed through its span, colour and font interfaces.
		 */
		public void RenderTable(){
			// first clear the render and reset
			model.cellAtt = new DefaultCellAttribute(model.data.length,HeaderWidths.length);
			
			// now perform the correct attribute computations
			CellSpan cellAtt = (CellSpan)model.getCellAttribute();
			ColoredCell coloredAtt = (ColoredCell)model.getCellAttribute();
			CellFont fontAtt = (CellFont)model.getCellAttribute();
			int[] col = {1,2,3,4,5,6};
			// The one-element row array is reused for each compensator. For example,
			// CompensatorIndices {{2}, {5}} merges columns 1–6 of row 2 and then of row 5, and
			// tints both.
			int[] row = {0};
			int index;
			for (index = 0; index < CompensatorIndices.length; index++) {
				row[0] = CompensatorIndices[index][0].intValue();
				cellAtt.combine(row, col);
				coloredAtt.setBackground(compensatorRowColor.getColor(), row, col);
			}
		}

		
		/**
		 * Each call searches both index arrays linearly for the row. The shared renderer instances
		 * are then configured for that row before they are returned, since JTable paints with the
		 * component straight away.
		 */
		public TableCellRenderer getCellRenderer(int row, int column){
			boolean isCompensator = false;

			int index = 0;
			boolean found = false;
			while ((found == false) && (index < CompensatorIndices.length)){
				if (row == CompensatorIndices[index][0].intValue()){
					isCompensator = true;
					found = true;
				}
				index++;
			}

			// After a match, the loop still increments index, so index - 1 is the position of the
			// match. For example, a match at hasFormatIndices[1] leaves index at 2 and selects
			// FormatOptions[1].
			index = 0;
			found = false;
			boolean hasFormat = false;
			while ((found == false) && (index < hasFormatIndices.length)){
				if (row == hasFormatIndices[index][0].intValue()){
					hasFormat = true;
					found = true;
				}
				index++;
			}
			
			// Compensator rows get tinted renderers in column 0 and in columns 2 and up. Column 1
			// gets a name-and-format panel for format rows that are not compensator rows, and a
			// name panel otherwise. Any other cell falls back to the column renderer set in
			// InitTable.
			if ((column == 0) && isCompensator == true){
				return compCheckBoxRenderer;
			} else if (column == 1) {
				if ((hasFormat == true) && (isCompensator == false)) {
					nameAndFormatRenderer.isCompensator = isCompensator;
					nameAndFormatRenderer.combo.setModel(FormatOptions[index-1]);
					nameAndFormatRenderer.name.setText(ParameterNames[row]);
					nameAndFormatRenderer.setToolTipText(ParameterNames[row]);
					return nameAndFormatRenderer;
				} else {
					parameterRenderer.isCompensator = isCompensator;
					int cWidth = this.getCellRect(row, column, false).width;
					parameterRenderer.label.setText(ParameterNames[row]);
					parameterRenderer.setToolTipText(ParameterNames[row]);
					
					return parameterRenderer;
				}
			}else if ((column == 2) && isCompensator == true){
				return compTCRenderer;
			} else if ((column > 2) && isCompensator == true){
				return compTCRenderer;
			} else {
				return super.getCellRenderer(row, column);
			}
		}


		/**
		 * Uses the same row search as getCellRenderer. When this returns null, JTable starts no
		 * edit, so name-only cells and compensator cells in columns above 2 stay read-only even
		 * though the model allows them.
		 */
		public TableCellEditor getCellEditor(int row, int column){
			boolean isCompensator = false;

			int index = 0;
			boolean found = false;
			while ((found == false) && (index < CompensatorIndices.length)){
				if (row == CompensatorIndices[index][0].intValue()){
					isCompensator = true;
					found = true;
				}
				index++;
			}

			// --- now check about the format combo box
			index = 0;
			found = false;
			boolean hasFormat = false;
			while ((found == false) && (index < hasFormatIndices.length)){
				if (row == hasFormatIndices[index][0].intValue()){
					hasFormat = true;
					found = true;
				}
				index++;
			}

			
			// For format rows, the editor's panel gets the same combo model and name that the
			// renderer would use, so the edit opens showing the choices the cell displayed.
			if (column == 1) {
				if ((hasFormat == true) && (isCompensator == false)) {
					nameAndFormatEditor.panel.isCompensator = isCompensator;
					nameAndFormatEditor.panel.combo.setModel(FormatOptions[index-1]);
					nameAndFormatEditor.panel.name.setText(ParameterNames[row]);
					return nameAndFormatEditor;
				} else {
					// since the text is centered already, we should return the renderer instead
					// of an editor that pops up a text field that is not centered correctly
					return null;
				}
			} else if (column > 2) {
				if (isCompensator == false) {
					return defaultEditor;
				} else {
					// since the text is centered already, we should return the renderer instead
					// of an editor that pops up a text field that is not centered correctly
					return null;
				}
			} else {
				// Columns 0 and 2 use the column model's editor; column 2 is never editable
				// anyway, because the model rejects it.
				return super.getCellEditor(row, column);
			}

		}
	
	}

	private class ParameterTableModel extends AttributiveCellTableModel {
		
		private static final long serialVersionUID = 24362462L;
		
		public ParameterTableModel(Object[][] data, String[] headers){
			super(data, headers);
		}
		
		/**
		 * Columns 0 and 1 are always editable and column 2 never is. Columns 3 and up are editable
		 * only while column 0 of that row holds TRUE, so column 0 must contain a non-null Boolean
		 * for those rows.
		 */
		public boolean isCellEditable(int row, int col){
			boolean Ret = true;
			if (col == 0) {
				Ret = true;
			} else if (col == 1) {
				Ret = true;
			} else if (col == 2) {
				Ret = false;
			} else if (col > 2) {
				Boolean tempBool = (Boolean)getValueAt(row, 0);
				if (tempBool.booleanValue() == true){
					Ret = true;
				} else {
					Ret = false;
				}
			} else {
				Ret = false;
			}
			return Ret;
		}
	}

	public class TextCenteredRenderer extends AttributiveCellRenderer {
		
		private static final long serialVersionUID = 24362462L;
		
		public Component getTableCellRendererComponent(JTable table, Object value, 
					boolean isSelected, boolean hasFocus, int row, int col){
	//	if this column is not checked for output, then disable the editor 
	//	(note that isCellEditable will be checked before starting an edit)
			Boolean isTunedBool =(Boolean) table.getValueAt(row,0);
			boolean isTuned = isTunedBool.booleanValue()  | (col < 2);
			
			
			this.setHorizontalAlignment(SwingConstants.CENTER);
			this.setEnabled(isTuned);
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
			return this;
		}
	}

	public class CompensatorTextCenteredRenderer extends TextCenteredRenderer {
		
		private static final long serialVersionUID = 24362462L;
		
		public Component getTableCellRendererComponent(JTable table, Object value, 
				boolean isSelected, boolean hasFocus, int row, int col){
			this.setHorizontalAlignment(SwingConstants.CENTER);
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
			// The tint is set after the parent call, so it replaces whatever background the
			// attribute renderer chose, including the selection colour.
			CompensatorRowColor compensatorRowColor = CompensatorRowColor.getInstance();
			this.setBackground(compensatorRowColor.getColor());
			return this;
		}
	}
	

	public class CheckBoxRenderer extends MJCheckBox implements TableCellRenderer{
		
		private static final long serialVersionUID = 24362462L;
		
		public CheckBoxRenderer(){
			super();
			this.setHorizontalAlignment(SwingConstants.CENTER);
			setOpaque(true);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, 
				boolean isSelected, boolean hasFocus, int row, int col){
			
			// Mirrors the table's selection colours, so a checkbox cell highlights with the rest
			// of its row.
			if (isSelected) {
				setForeground(table.getSelectionForeground());
				super.setBackground(table.getSelectionBackground());
			} else {
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}
			
			// A null value is drawn unchecked.
			setSelected((value == null) ? false : ((Boolean)value).booleanValue());
			return this;
		}
	}
	
	public class CompensatorCheckBoxRenderer extends CheckBoxRenderer {
		
		private static final long serialVersionUID = 24362462L;
		
		public Component getTableCellRendererComponent(JTable table, Object value, 
				boolean isSelected, boolean hasFocus, int row, int col){

		// Compensator checkboxes keep the tint even when selected; only the foreground uses the
		// selection colour.
		setForeground(table.getSelectionForeground());
		super.setBackground( CompensatorRowColor.getInstance().getColor() );
		setSelected((value == null) ? false : ((Boolean)value).booleanValue());
		return this;
		}
	}

	public class NameAndFormatUI extends BasicPanelUI {
		
		private static final long serialVersionUID = 24362462L;
		
		/**
		 * Splits the cell width before painting: the format label is sized to its text, the format
		 * panel to the combo plus that label, and the name gets the rest. For example, an inner
		 * width of 300 with a 90 px combo and a 20 px label leaves 190 px for the name, which is
		 * then shortened to fit.
		 */
		public void paint(Graphics g, JComponent c) {
			MJLabel name = ((NameAndFormatRenderer)c).name;
			MJLabel forLabel = ((NameAndFormatRenderer)c).forLabel;
			MJComboBox combo = ((NameAndFormatRenderer)c).combo;
			MJPanel pnlFormat = ((NameAndFormatRenderer)c).pnlFormat;
			
			String s = name.getText();
			Insets insets = c.getInsets(new Insets(0, 0, 0, 0));
			Rectangle paintIconR = new Rectangle();
			paintIconR.x = insets.left;
			paintIconR.y = insets.top;
			paintIconR.width = c.getWidth() - (insets.left + insets.right);
			paintIconR.height = c.getHeight() - (insets.top + insets.bottom);
			int forWidth = 0;
			int nameWidth = 0;

			Graphics gTemp = c.getGraphics();
			// Without a graphics context, the label keeps whatever size it had before.
			if (gTemp != null) {
				FontMetrics fm = gTemp.getFontMetrics();
				if (fm != null) {
					forWidth = fm.stringWidth(forLabel.getText());
					forLabel.setSize(new Dimension(forWidth, c.getHeight()));
				}
				gTemp.dispose();
			}
			pnlFormat.setSize(new Dimension(combo.getSize().width + forLabel.getSize().width, c.getHeight()));
			nameWidth = paintIconR.width - pnlFormat.getSize().width; 
			name.setSize(new Dimension(nameWidth, c.getHeight()));

			s = TruncateString(s, name);
			name.setText(s);
			super.paint(g, c);
		}
	}

	public class NameAndFormatRenderer extends MJPanel implements TableCellRenderer{

		private static final long serialVersionUID = 24362462L;
		
		public MJLabel name;
		public MJLabel forLabel;
		public MJComboBox combo;
		public MJPanel pnlFormat;
		public boolean isCompensator = false;
		
		/**
		 * The name fills the centre. The format panel sits on the east side, with the combo at its
		 * far edge and the label just left of the combo.
		 */
		public NameAndFormatRenderer(String label){
			super();
			name = new MJLabel();
			name.setName("lblName_FormatRenderer");
			forLabel = new MJLabel(label);
			forLabel.setName("lblFor_FormatRenderer");
			combo = new MJComboBox();
			combo.setName("cmbFormat_FormatRenderer");
			pnlFormat = new MJPanel(new BorderLayout(0,0));
			pnlFormat.setOpaque(true);			
			pnlFormat.add(combo, "East");
			pnlFormat.add(forLabel, "Center");
			pnlFormat.setName("pnlFormat_FormatRenderer");
			name.setPreferredSize(new Dimension(100, 10));
			// The prototype fixes the combo width to twelve wide characters, whatever the options
			// are.
			combo.setPrototypeDisplayValue("XXXXXXXXXXXX");
			this.setLayout(new BorderLayout(0,0));
			this.add(name, "Center");
			this.add(pnlFormat, "East");
			
			setOpaque(true);
			NameAndFormatUI ui = new NameAndFormatUI();
			setUI(ui);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, 
				boolean isSelected, boolean hasFocus, int row, int col){
			// Only the combo selection comes from the value; the name text and the combo model are
			// set in getCellRenderer before this runs.
			setCharacteristics(table, isSelected, hasFocus);
			String s = (String) value;
			combo.setSelectedItem(s);			
			return this;
		}
		
		public void setCharacteristics(JTable table, boolean isSelected, boolean hasFocus){
			// Compensator rows get the tint and a bold name. Other rows follow selection or focus
			// colours and use a plain name. The font is re-derived on each call, so a reused
			// component never keeps the style of the previous row.
			if (isCompensator == true) {
				CompensatorRowColor compensatorRowColor = CompensatorRowColor.getInstance();
				setForeground(table.getForeground());
				setBackground(compensatorRowColor.getColor());
				pnlFormat.setForeground(table.getForeground());
				pnlFormat.setBackground(compensatorRowColor.getColor());
				name.setFont(name.getFont().deriveFont(Font.BOLD));
			} else {
				if (isSelected | hasFocus) {
					setForeground(table.getSelectionForeground());
					super.setBackground(table.getSelectionBackground());
					pnlFormat.setForeground(table.getSelectionForeground());
					pnlFormat.setBackground(table.getSelectionBackground());
					name.setForeground(table.getSelectionForeground());
					name.setBackground(table.getSelectionBackground());
					forLabel.setForeground(table.getSelectionForeground());
					forLabel.setBackground(table.getSelectionBackground());
				} else {
					setForeground(table.getForeground());
					setBackground(table.getBackground());
					pnlFormat.setForeground(table.getForeground());
					pnlFormat.setBackground(table.getBackground());
					name.setForeground(table.getForeground());
					name.setBackground(table.getBackground());
					forLabel.setForeground(table.getForeground());
					forLabel.setBackground(table.getBackground());
				}
				pnlFormat.setVisible(true);
				name.setFont(name.getFont().deriveFont(Font.PLAIN));
			}
		}
	}

	public class NameAndFormatEditor extends AbstractCellEditor implements TableCellEditor{
		
		private static final long serialVersionUID = 24362462L;
		
		private NameAndFormatRenderer panel;
		
		public NameAndFormatEditor(NameAndFormatRenderer p){
			super();
			panel = p;
			// Choosing an item ends the edit at once, so a single combo selection commits the new
			// format to the model.
			panel.combo.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent evt){
					stopCellEditing();
				}
			});
		}
		
		public Object getCellEditorValue(){
			return panel.combo.getSelectedItem();
		}
		
		public Component getTableCellEditorComponent(JTable table, Object value, 
				boolean isSelected, int row, int col){
			// hasFocus is passed as true, so the open editor is drawn in selection colours.
			panel.setCharacteristics(table, isSelected, true);
			panel.combo.setSelectedItem((String) value);
			return panel;
		}
	}

	public class ParameterUI extends BasicPanelUI {
	
		private static final long serialVersionUID = 24362462L;
		
		/**
		 * The label is given the full inner width and its text is then shortened to fit before the
		 * panel paints.
		 */
		public void paint(Graphics g, JComponent c) {
			MJLabel label = ((ParameterRenderer)c).label;
			String s = label.getText();
			Insets insets = c.getInsets(new Insets(0, 0, 0, 0));
			Rectangle paintIconR = new Rectangle();
			paintIconR.x = insets.left;
			paintIconR.y = insets.top;
			paintIconR.width = c.getWidth() - (insets.left + insets.right);
			paintIconR.height = c.getHeight() - (insets.top + insets.bottom);
			
			label.setSize(new Dimension(paintIconR.width, c.getHeight()));

			s = TruncateString(s, label);
			label.setText(s);
			super.paint(g, c);
		}
	}
	
	public class ParameterRenderer extends MJPanel implements TableCellRenderer {
		
		private static final long serialVersionUID = 24362462L;
		
		public MJLabel label;
		public boolean isCompensator;
		
		public ParameterRenderer(){
			super();
			label = new MJLabel();
			this.setLayout(new BorderLayout(0,0));
			// The name label is anchored to the west, so short names sit left-aligned rather than
			// centred.
			this.add(label, "West");
			setOpaque(true);
			ParameterUI ui = new ParameterUI();
			setUI(ui);
			isCompensator = false;
		}

		/**
		 * The value is ignored; the label text and isCompensator are set by getCellRenderer before
		 * this call.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, 
				boolean isSelected, boolean hasFocus, int row, int col){
			
			if (isCompensator == true) {
				CompensatorRowColor compensatorRowColor = CompensatorRowColor.getInstance();
				setForeground(table.getForeground());
				setBackground(compensatorRowColor.getColor());
				label.setForeground(table.getForeground());
				label.setBackground(compensatorRowColor.getColor());
				label.setFont(label.getFont().deriveFont(Font.BOLD));
			} else {
				label.setFont(label.getFont().deriveFont(Font.PLAIN));
				if (isSelected) {
					setBackground(table.getSelectionBackground());
					label.setForeground(table.getSelectionForeground());
					label.setBackground(table.getSelectionBackground());
				} else {
					setBackground(table.getBackground());
					label.setForeground(table.getForeground());
					label.setBackground(table.getBackground());
				}
			}
			return this;
		}
	}
	
	// Truncates a given string such that it fits fully into the frame
	private String TruncateString(String s, JComponent c){
		// Returns s unchanged when the component has no graphics context or the text already fits.
		// Otherwise it keeps as many trailing characters as fit after "...". For example, with 50
		// px available, a 12 px "..." and 7 px per character, the sixth character reaches 54 px
		// and breaks the loop, so the result is "..." plus the last five characters, 47 px wide.
		Graphics gTemp = c.getGraphics();
		if (gTemp != null){
			int width = c.getSize().width;
			FontMetrics fm = gTemp.getFontMetrics();
			Insets insets = c.getInsets();
			String addChars = "...";
			int maxPixels = width - insets.left - insets.right;
			int truncPixels = 0;
			int i = 0;
			if (fm != null) {
				truncPixels = fm.stringWidth(s);
				if (truncPixels >= maxPixels) {
					truncPixels = fm.stringWidth(addChars);
					// Start with last character and add pixel width
					// until we run out of pixels
					for (i = s.length() - 1; i >= 0; i--) {
						truncPixels += fm.charWidth(s.charAt(i));
						if (truncPixels >= maxPixels) {
							break;
						}
					}
					// i is the character that overflowed, so only the characters after it are
					// kept.
					s = addChars + s.substring(i+1, s.length());
				}
			}
			gTemp.dispose();
		}
		return s;
	}

}
