/*
 * Builds a panel where a user picks a plot type for each of six plot slots and then ticks, for
 * each response row, the slots that show that response. A row of six combo boxes sits above a
 * grouped table whose first six check-box columns follow those combos. A column whose combo is at
 * index 0 is neither editable nor drawn enabled, and every combo change repaints the table so the
 * change shows at once. Callers reach the buttons, combos, model and table through the getters,
 * and replace the rows with UpdatePlotContentTable, which notifies listeners later on the event
 * thread.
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

public class AnalysisPlotTablePanel extends MJPanel { 

    /**
     * No listener is attached here; callers reach the button through getAddResponseButton and wire
     * their own.
     */
    private MJButton AddResponseButton;
    /**
     * Stays null until addAnalysisPlotButton runs, so getAnalysisPlotButton returns null before
     * that.
     */
    private MJButton AnalysisPlotButton;
    private MJPanel ButtonPanel;
    /**
     * Holds the six MJComboBox plot-type selectors in slot order. The table's editability check
     * and the check-box renderers cast entries back to MJComboBox and read the selected index, so
     * this array must be filled before the content table is used.
     */
    private Object[] _PlotCombos;
    private AttributiveCellTableModel PlotContentTableModel;
    private MultiSpanCellTable PlotContentTable;
    /**
     * Every label below is read from this default-locale bundle under the "analysisplot." prefix;
     * a missing key makes getString throw MissingResourceException during construction.
     */
    private ResourceBundle resources = ResourceBundle.getBundle("com.mathworks.toolbox.control.resources.SISOTool",Locale.getDefault());
    private ExplorerUtilities utils = ExplorerUtilities.getInstance();
    private static final String key = "analysisplot.";
   
    /**
     * Refresh task created by UpdatePlotContentTable; the task sets this back to null when it
     * runs.
     */
    private Runnable runnable;
    
    /**
     * The combos add their items in this field order, so index 0 is always None, the choice that
     * disables a slot's column.
     */
    private String None = resources.getString(key + "None");
    private String Step = resources.getString(key + "Step");
    private String Impulse = resources.getString(key + "Impulse");
    private String Bode = resources.getString(key + "Bode");
    private String Nyquist = resources.getString(key + "Nyquist");
    private String Nichols = resources.getString(key + "Nichols");
    private String PoleZero = resources.getString(key + "PoleZero");

    public AnalysisPlotTablePanel(){
        AddResponseButton = new MJButton(resources.getString(key + "AddResponse"));
        AddResponseButton.setName("AddResponseButton");
        ButtonPanel = new MJPanel();
        ButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        ButtonPanel.add(AddResponseButton);
        // Create Main Layout Panel
        MJPanel PlotTypePanel = CreatePlotTypeTablePanel();
        MJPanel PlotContentPanel = CreatePlotContentTablePanel();
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        this.setLayout(gridbag);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.BOTH;  
        // REMAINDER ends the row after each component, so the three panels stack top to bottom in
        // one column.
        c.gridwidth = GridBagConstraints.REMAINDER; 
        c.insets = new Insets(0,5,5,5);     
        c.weightx = 1.0;
        // Add PlotType Panel.
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.add(PlotTypePanel,c);  
        // Add Plot Contents List Box
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH; 
        this.add(PlotContentPanel,c); 
        // Add button to add more responses
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.NONE;       
        c.insets = new Insets(0,5,5,5);
        c.weighty = 0; 
        this.add(ButtonPanel,c);   
   }

    /**
     * Lays out the column headings and six plot-type combos in a titled grid and stores the combos
     * in _PlotCombos for the table to read.
     */
    public MJPanel CreatePlotTypeTablePanel(){
        
        Object[] PlotLabel = new Object[]{
            new MJLabel(resources.getString(key + "Plot1")),
            new MJLabel(resources.getString(key + "Plot2")),
            new MJLabel(resources.getString(key + "Plot3")),
            new MJLabel(resources.getString(key + "Plot4")),
            new MJLabel(resources.getString(key + "Plot5")),
            new MJLabel(resources.getString(key + "Plot6")),
        };
        // With a nonzero row count GridLayout derives the column count from the number of
        // components, so the 14 added below form two rows of seven: a blank corner and six
        // headings, then the Plot type label and six combos.
        MJPanel PlotTypeTablePanel = new MJPanel(new GridLayout(2,6,5,5));
        _PlotCombos = new Object[6];
        // Add Column Headings.
        PlotTypeTablePanel.add(new MJLabel(""));
        for (int i=0;i<6;i++) {
           ((MJLabel)PlotLabel[i]).setHorizontalAlignment(SwingConstants.CENTER);
           PlotTypeTablePanel.add((MJLabel)PlotLabel[i]);
        }        
        // Add Plot Type Combo Boxes.
        MJLabel PlotTypeLabel = new MJLabel(resources.getString(key + "PlotType"));
        PlotTypeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        PlotTypeTablePanel.add(PlotTypeLabel);
        for (int i=0; i<6; i++) {
            // Create combo box
            MJComboBox combo = new MJComboBox();
            combo.addItem(None);
            combo.addItem(Step);
            combo.addItem(Impulse);
            combo.addItem(Bode);
            combo.addItem(Nyquist);
            combo.addItem(Nichols);
            combo.addItem(PoleZero);
            // Names PlotCombo0 to PlotCombo5 tell the combos apart by slot.
            combo.setName("PlotCombo" + i);
            // Repainting lets the check boxes in this slot's column switch between enabled and
            // disabled drawing as soon as the selection changes.
            combo.addActionListener(new ActionListener(){
               public void actionPerformed(ActionEvent e) {
                  PlotContentTable.repaint();
               }
            });
            _PlotCombos[i] = combo;
            PlotTypeTablePanel.add(combo);
        
        }
        PlotTypeTablePanel.setBorder(BorderFactory.createTitledBorder(
                                     BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
                                     resources.getString(key + "PlotTypeGroup")));
        return PlotTypeTablePanel;
    }
 
    /**
     * Builds the response table with eight columns: six numbered slot columns, All, and Responses.
     * It groups the first seven under one Plots heading and returns the table in a scroll pane
     * inside a titled panel.
     */
    public MJPanel CreatePlotContentTablePanel(){
        // Data
        Object data[][] = new Object[0][8];
        // Label arrays
        String ColHead[] = new String[]{"1","2","3","4","5","6",resources.getString(key + "All"), 
                                        resources.getString(key + "Responses")};
        // Attributes
        PlotContentTableModel = new AttributiveCellTableModel(data,ColHead){     
            // A slot column is editable only while its combo is past None. For example, with combo
            // 2 on Bode (index 3) column 2 is editable, and with combo 2 back on None it is not;
            // All is always editable and Responses never is.
            public boolean isCellEditable(int rowIndex, int colIndex){
                if (colIndex < 6){
                    if (((MJComboBox)_PlotCombos[colIndex]).getSelectedIndex() == 0){
                        return false; // Nothing to edit 
                    } else {
                        return true; // Enable editing.
                    }
                } else if (colIndex == 7){
                    return false; // Responses column not editable
                } else {
                    return true; 
                }
            }   
        };
        
        // The isCellEditable override above does not read these flags; it decides from the combos
        // and the column index.
        Boolean[] edit = new Boolean[]{true,true,true,true,true,true,true,false};
        PlotContentTableModel.Editablecolumns = edit;
        
        // Create table.
        PlotContentTable = new MultiSpanCellTable(new GroupableTableColumnModel());
        
        PlotContentTable.setName("PlotContentTable");
        
        // Columns 0-5 get check box renderers below and "All" holds Booleans (check boxes), so
        // this default is what the "Responses" column uses.
        PlotContentTable.setDefaultRenderer(Object.class, new AttributiveCellRenderer()); 
        
        // The header is built on the table's own column model so it can draw the column group
        // added below.
        GroupableTableHeader header = new GroupableTableHeader((GroupableTableColumnModel)PlotContentTable.getColumnModel());
        PlotContentTable.setTableHeader(header);
       
        // The loop below reads columns from the column model, so it has to follow this call.
        PlotContentTable.setModel(PlotContentTableModel);
        
        // Format table columns
        GroupableTableColumnModel cm = (GroupableTableColumnModel) PlotContentTable.getColumnModel();
        ColumnGroup Plots = new ColumnGroup(resources.getString(key + "Plots"));
        MJLabel LabelRenderer;
        TableColumn tc;
        // Covers the six slot columns and All; Responses gets no maximum width, so it can take the
        // remaining width.
        for (int i=0;i<7; i++){
         
            tc = cm.getColumn(i);
            // Only set cell Renderers for plot content columns.
            if (i < 6){
                // Each slot column's renderer is bound to its own combo, so enablement follows
                // that slot alone.
                tc.setCellRenderer(new ContextDependentCheckBoxRenderer((MJComboBox)_PlotCombos[i]));
            }
            BasicHeader headerRenderer = new BasicHeader();
            tc.setHeaderRenderer(headerRenderer);
            // Renders the header once just to get a label whose font and text can be measured; the
            // cast assumes BasicHeader returns an MJLabel.
            LabelRenderer = (MJLabel)headerRenderer.getTableCellRendererComponent(
                                PlotContentTable,tc.getHeaderValue(),
                                false,false,0,i);
            
            String LabelText = LabelRenderer.getText();
            // Caps the width at the heading's text width plus 15 pixels, e.g. a heading 8 pixels
            // wide gives a maximum width of 23, which keeps the check-box columns narrow.
            tc.setMaxWidth(SwingUtilities.computeStringWidth(LabelRenderer.getFontMetrics(LabelRenderer.getFont()),LabelText)+15);
            // Add the column to the group
            Plots.add(tc);
      
        }
        
        // All seven columns, including All, sit under the single Plots heading.
        cm.addColumnGroup(Plots);

        // Create the scroll pane and add the table to it.
        MJScrollPane PlotContentTableScroller = new MJScrollPane(PlotContentTable);
        // Create panel to contain scroller.
        MJPanel PlotContentTablePanel = new MJPanel(new BorderLayout(5,5));
        PlotContentTablePanel.setBorder(BorderFactory.createTitledBorder( 
                                        BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
                                        resources.getString(key + "ContentsGroup")));
        // "Center" is BorderLayout.CENTER, so the scroller fills the panel.
        PlotContentTablePanel.add(PlotContentTableScroller,"Center");
        return PlotContentTablePanel;
    }
    
    /**
     * Draws a slot cell as a check box that is enabled only while the slot's combo is past index
     * 0. One instance serves every cell of its column, so the enabled and selected state are set
     * again on each call.
     */
    private class ContextDependentCheckBoxRenderer extends MJCheckBox implements TableCellRenderer  {
        
        MJComboBox ComboBox;
         
        public ContextDependentCheckBoxRenderer(MJComboBox combo){
            ComboBox = combo;
        }
        
        public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column)
        {
            if (ComboBox.getSelectedIndex() == 0){
                setEnabled(false); // Disabled because no plottype selected.
            } else {
                setEnabled(true);  // Enabled   
            }
            // The cell value must be a Boolean; null or any other type throws here.
            setSelected(((Boolean)value).booleanValue());
           
            return this;
        }  
    } 
    
    /**
     * Puts a second button to the right of Add Response in the right-aligned button row; each call
     * adds another button, and the field keeps only the newest.
     */
    public void addAnalysisPlotButton() {
        AnalysisPlotButton = new MJButton(resources.getString(key + "ShowAnalysisPlotButton"));
        AnalysisPlotButton.setName("AnalysisPlotButton");
        ButtonPanel.add(AnalysisPlotButton);     
    }
    
    public MJButton getAnalysisPlotButton() {
        return AnalysisPlotButton;
    }
    
    public MJButton getAddResponseButton() {
        return AddResponseButton; 
    }
    
    /**
     * Returns the array itself, the same one the renderers and the editability check read.
     */
    public Object[] getPlotCombos() {
        return _PlotCombos; 
    }
    
    public AttributiveCellTableModel getPlotContentTableModel() {
        return PlotContentTableModel; 
    }
    
    public MultiSpanCellTable getPlotContentTable(){
        return PlotContentTable;
    }
    
    /**
     * Replaces the model's rows with newData and builds fresh cell attributes for newData.length
     * rows by 8 columns, so any earlier attributes are dropped and each row must have eight cells.
     */
    public void UpdatePlotContentTable (Object[][] newData){
        // Update the table model.
        PlotContentTableModel.data = newData;        
        PlotContentTableModel.cellAtt = new DefaultCellAttribute(newData.length,8);
       
        // A new task is created only when none is set; a call made while one is set posts that
        // same task again.
        if (runnable == null){
            runnable = new Runnable() {
                public void run(){
                   // Request table update 
                   PlotContentTableModel.fireTableDataChanged();
                   runnable = null;
                }
            };    
        }
        // invokeLater runs the data-changed notification on the Swing event thread, where the
        // table repaints from the new rows.
        SwingUtilities.invokeLater(runnable);

    }
}
