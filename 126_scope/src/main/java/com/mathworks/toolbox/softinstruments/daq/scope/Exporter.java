/*
 * Abstract Swing panel that builds an export dialog and runs the export work on the MATLAB thread.
 * The create methods fill centerPanel with a destination combo box, optional sample-count
 * controls, a table over the subclass-supplied data, columnNames and editableColumnIndices, and
 * Export, Close and Help buttons. Each control carries an Integer action code under the ACTION
 * client property, and actionPerformed switches on that code. Browse, Export and Help are passed
 * to queueMatlabAction, which sets matlabAction and calls run on the MATLAB thread. For Export,
 * run sends the getSelectedInfo result to whichever overridable hook matches the chosen
 * destination. Subclasses set the table fields before createTable and call showAsDialog after the
 * panel is built.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwt.dialog.MWDialog;
import com.mathworks.mwt.dialog.MWFileDialog;
import com.mathworks.toolbox.testmeas.guiutil.EditTextFieldTableCellEditor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public abstract class Exporter extends JPanel implements ActionListener, FocusListener, Runnable{ 
    
    //Global Exporter class constants.
    
    protected static final String ACTION = "ACTION"; 
    
    /**
     * Action codes stored under ACTION on each control and also used as matlabAction values; run
     * acts only on BROWSE, EXPORT and HELP, and NO_ACTION falls through every case.
     */
    protected static final int BROWSE = 0;
    protected static final int EXPORT = 1;
    protected static final int HELP = 2;
    protected static final int CLOSE = 3;
    protected static final int DESTINATION = 4;
    protected static final int ALLSAMPLES = 5;
    protected static final int COUNTSAMPLES = 6;
    protected static final int COUNT = 7;
    protected static final int NO_ACTION = 8;
	
	
    //Global Exporter class constants.

    protected static final Integer IBROWSE = new Integer(BROWSE);
    /**
     * Boxed copies of the codes, because putClientProperty takes an Object and actionPerformed
     * unboxes them with intValue.
     */
    protected static final Integer IEXPORT = new Integer(EXPORT);
    protected static final Integer IHELP = new Integer(HELP);
    protected static final Integer ICLOSE = new Integer(CLOSE);
    protected static final Integer IDESTINATION = new Integer(DESTINATION);
    protected static final Integer IALLSAMPLES = new Integer(ALLSAMPLES);
    protected static final Integer ICOUNTSAMPLES = new Integer(COUNTSAMPLES);
    protected static final Integer ICOUNT = new Integer(COUNT);
    
    /**
     * Entries of the destination combo box; WORKSPACE, FIGURE and MATFILE index into it, and run
     * compares the selected string against these entries.
     */
    protected String[] values = {"Workspace", "Figure", "MAT-File"};
    
    protected int WORKSPACE = 0;
    protected int FIGURE = 1;
    protected int MATFILE = 2;
    protected int STRUCT = 3;
  
    protected Scope scope;
  
    protected boolean isvalid = true;
    /**
     * Set by each queued runnable on the MATLAB thread just before it calls run; run reads it to
     * choose the work.
     */
    protected int matlabAction = NO_ACTION;
    /**
     * Built in createTable; ExportTable passes it to the text editor of the last column.
     */
    private ExportTableModel model;
    /**
     * Rows shown in the table, read and written in place by ExportTableModel; null gives a table
     * with zero rows.
     */
    protected Object [][] data;
    protected String[] columnNames;
    /**
     * Columns whose cells accept edits; the model scans it on every isCellEditable call.
     */
    protected int[] editableColumnIndices;
    protected MJDialog dialog;
    protected MJFrame exporterFrame;
    protected String title;
    protected JComboBox namesComboBox;
    protected JPanel centerPanel;
    protected JComboBox comboBox;
    protected JRadioButton propRadioButton; 
    protected JRadioButton countRadioButton;
    protected JTextField countTextField;
    /**
     * Last accepted sample count as text, initially "500"; updateCount writes it back into the
     * field whenever new input is rejected.
     */
    protected String count = "500";
    protected JTextField fileNameTextField; 
    protected JLabel fileNameLabel;
    protected JTextField directoryTextField;
    protected JLabel directoryNameLabel;
    protected JButton browseButton; 
    /**
     * Horizontal gap between the destination label and combo box; 6 when the two-argument
     * constructor is used.
     */
    protected int pad;
    /**
     * Full MAT-file path from the save dialog; null after a cancel, which stops the export before
     * anything is queued.
     */
    private String filename;
    protected com.mathworks.mwt.dialog.MWFileDialog filedialog;
    protected String helpTopic; 

    
    public Exporter(Scope scope, String helpTopic){
        
        this(scope, helpTopic, 6);
    }
    
    public Exporter(Scope scope, String helpTopic, int pad) {
        this.scope = scope;
        this.helpTopic = helpTopic;
	this.pad = pad;        
        setLayout( new BorderLayout());
        // The create methods put the selection controls in NORTH, the table in CENTER and the
        // buttons in SOUTH of this panel.
        centerPanel = new JPanel( new BorderLayout());
        add(centerPanel, BorderLayout.CENTER);
    }
    
    /*
     * Creates the combo box for the drop down list for Export Destination (Workspace, Figure, 
     * MAT-File) .
     */

    protected void createSelectionComponents(boolean createNumberToExport){
       
        JPanel exportPanel = new JPanel( new BorderLayout(0,2));
        
        exportPanel.setBorder(BorderFactory.createEmptyBorder(10,5,10,5));
        centerPanel.add(exportPanel, BorderLayout.NORTH);
        JPanel dataDestination = new JPanel( new BorderLayout(pad, 0));
        exportPanel.add(dataDestination, BorderLayout.NORTH);
        comboBox = new JComboBox(values);
        // Start on the first destination, which makes run call exportToWorkspace unless the user
        // picks another.
        comboBox.setSelectedItem("Workspace");
        comboBox.addActionListener(this);

        // The DESTINATION tag lets actionPerformed recognise events from the combo box.
        comboBox.putClientProperty(ACTION,IDESTINATION); 

        JLabel dataDestinationLabel = new JLabel("Data destination:");
        dataDestination.add(dataDestinationLabel, BorderLayout.WEST);
        dataDestination.add(comboBox, BorderLayout.CENTER);
        // When the count controls are not built, propRadioButton stays null and getCount returns
        // -1.
        if (createNumberToExport)
            exportPanel.add(createNumberToExportControls(), BorderLayout.SOUTH);
        
    }
    
    
    /*
     * Creates the text field where the user can specify the number of samples to be 
     * exported.
     */

    protected JPanel createNumberToExportControls(){

        JPanel samplesSelect = new JPanel( new BorderLayout(0, 0));
        
        JPanel numberToExport = new JPanel( new BorderLayout(2, 0));
        numberToExport.setBorder(BorderFactory.createEmptyBorder(2,0,0,0));
        samplesSelect.add(numberToExport, BorderLayout.NORTH);
        // Starts in the "Number in display" state with the count field disabled, the same state
        // ALLSAMPLES sets.
        propRadioButton = new JRadioButton("Number in display", true);
        JLabel samplesLabel = new JLabel("Samples to export:");
        numberToExport.add(samplesLabel, BorderLayout.WEST);
        numberToExport.add(propRadioButton, BorderLayout.CENTER);
        JPanel propertyPanel = new JPanel( new BorderLayout(0, 0));
        propertyPanel.setBorder(BorderFactory.createEmptyBorder(0,104,0,0));
        samplesSelect.add(propertyPanel, BorderLayout.CENTER);
        countRadioButton = new JRadioButton("Count");
	      countTextField = new JTextField(count);
        countTextField.setEnabled(false);
        JPanel textPanel = new JPanel(new GridLayout(1,1,0,0));
        textPanel.setBorder(BorderFactory.createEmptyBorder(2,0,2,0));
        textPanel.add(countTextField);
        propertyPanel.add(countRadioButton, BorderLayout.WEST);
        propertyPanel.add(textPanel, BorderLayout.CENTER); 
        // The two radio buttons share no button group; actionPerformed keeps them mutually
        // exclusive by setting both on each click.
        propRadioButton.putClientProperty(ACTION,IALLSAMPLES);
        countRadioButton.putClientProperty(ACTION,ICOUNTSAMPLES);
        countTextField.putClientProperty(ACTION,ICOUNT);
        propRadioButton.addActionListener(this);
        countRadioButton.addActionListener(this);
	// The count is checked both when Enter is pressed (COUNT action) and when the field loses
	// focus.
	countTextField.addActionListener(this);
        countTextField.addFocusListener(this);
        return samplesSelect;
       
    } 
    
          
    /*
     * Creates the table to be displayed in the Export Window. Each caller must
     * supply a title, a number of columns, and the column widths.
     */
    
    
    
    protected void createTable(String message, int columns, int short_column_width, int longer_column_width){

        JPanel exportDetails = new JPanel( new BorderLayout(0, 2));
        exportDetails.setBorder(BorderFactory.createEmptyBorder(5,5,0,5));
        centerPanel.add(exportDetails, BorderLayout.CENTER);
        
        //Add a label
        JLabel table_label = new JLabel(message);
        exportDetails.add(table_label, BorderLayout.NORTH);
        // The model reads columnNames and data as soon as the table asks for them, so a subclass
        // must set them before this call.
        model = new Exporter.ExportTableModel(this);
        JTable table = new Exporter.ExportTable(this,model);

        JScrollPane scrollPane = new JScrollPane(table);
        exportDetails.add(scrollPane, BorderLayout.CENTER);

                              
        table.getTableHeader().setReorderingAllowed(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        //Manage the columns' widths 
        TableColumn columns_to_resize = null;   
        // Column 0 gets the short width and every later column the longer one; columns must not
        // exceed columnNames.length, or getColumn fails.
        for (int i = 0; i < columns; i++) {
          columns_to_resize = table.getColumnModel().getColumn(i);
          if(i == 0)
            columns_to_resize.setPreferredWidth(short_column_width);   
          else
            columns_to_resize.setPreferredWidth(longer_column_width);     
               
        }    
    }
    
    /*
     * Creates the Export, Close and Help buttons.
     */

    protected void createButtonPanel(){

        JPanel buttonPanel = new JPanel( new FlowLayout(FlowLayout.RIGHT));
        // A one-row, three-cell grid gives the buttons equal widths; each sits at NORTH of its own
        // panel so it keeps its preferred height.
        JPanel buttons = new JPanel( new GridLayout(1, 3, 5, 0));
        JPanel exportPanel = new JPanel( new BorderLayout());
        JPanel closePanel = new JPanel( new BorderLayout());
        JPanel helpPanel = new JPanel( new BorderLayout());
        JButton exportButton = new JButton("Export");
        exportButton.setMnemonic('E');
        exportButton.addActionListener(this);
        exportButton.putClientProperty(ACTION,IEXPORT);
        JButton closeButton = new JButton("Close");
        closeButton.addActionListener(this);
        closeButton.putClientProperty(ACTION,ICLOSE);
        JButton helpButton = new JButton("Help");
        helpButton.setMnemonic('H');
        helpButton.addActionListener(this);
        helpButton.putClientProperty(ACTION,IHELP);
        exportPanel.add(exportButton, BorderLayout.NORTH);
        buttons.add(exportPanel);
        closePanel.add(closeButton, BorderLayout.NORTH);
        buttons.add(closePanel);
        helpPanel.add(helpButton, BorderLayout.NORTH);
        buttons.add(helpPanel);
        buttonPanel.add(buttons);
        centerPanel.add(buttonPanel, BorderLayout.SOUTH);
    }
    
    
    public static class ExportTable extends JTable {    
        private final Exporter exporter;
        
        public ExportTable(Exporter exporter, TableModel model) {
            super( model);
            this.exporter = exporter;  
        }

        /**
         * Only the last column gets a fresh text editor, configured by checkForValidVariableName
         * with the owning frame; other columns use the default editors.
         */
        public TableCellEditor getCellEditor(int row, int col) {    
            if (col != exporter.columnNames.length - 1) 
                return super.getCellEditor(row, col);       
            EditTextFieldTableCellEditor editor = new EditTextFieldTableCellEditor(exporter.model, new JTextField(), row, col);
            editor.checkForValidVariableName(exporter.exporterFrame);
            return editor;
        }   
    }

    /**
     * Live view over the owning Exporter's arrays, so changes a subclass makes to data show up the
     * next time the table reads them.
     */
    public static class ExportTableModel extends AbstractTableModel {
        private final Exporter exporter;
        
        public ExportTableModel(Exporter exporter) {
            this.exporter = exporter;
        }
                
        public int getColumnCount() {
            return exporter.columnNames.length;
        }
             
        public int getRowCount() {
            if (exporter.data == null)
                return 0;
            return exporter.data.length;
        }
            
        public String getColumnName(int col){
            return exporter.columnNames[col];
        }
                
        public Object getValueAt(int row, int col) {               
            return exporter.data[row][col];
        }
                
        /**
         * Edits go straight into the shared data array that getSelectedInfo implementations can
         * read.
         */
        public void setValueAt(Object aValue, int row, int col) {         
            exporter.data[row][col] = aValue;
            fireTableCellUpdated(row, col);
        }
        
        public Class getColumnClass(int col){     
            // Each column's class is taken from its row 0 value, which decides the default
            // renderer and editor.
            return getValueAt(0,col).getClass();      
        }
        
        public boolean isCellEditable(int row, int col) {
            // Linear search; a column counts as editable if it appears anywhere in
            // editableColumnIndices.
            for(int i = 0; i < exporter.editableColumnIndices.length; ++i)
                if(exporter.editableColumnIndices[i] == col){
                    return true;
                }
            return false;
        }   
    }
    
    /*
     * Controls the event handler for ActionEvents  
     */

    public void actionPerformed(ActionEvent e) {
        
	// Each source registered with this listener must be a JComponent holding an Integer under
	// ACTION, otherwise the cast or unboxing fails.
	JComponent component = (JComponent)e.getSource();
        

        Integer intermediateAction = (Integer)component.getClientProperty(ACTION);
        
        switch(intermediateAction.intValue()) {
        case BROWSE:
            queueMatlabAction(BROWSE);
            break;
            
	case EXPORT:
            // verifyExport can veto before any dialog opens; for MAT-File the save dialog runs on
            // the event thread first, and a cancel returns without queuing.
            if(!verifyExport())
                return;
            
            else if(((String)this.comboBox.getSelectedItem()).equals(values[MATFILE]))
            { 
                createSaveDialog();
                if(filename == null) return;
            }    
	
	    queueMatlabAction(EXPORT);
	    break;
        case HELP:
	    queueMatlabAction(HELP);
	    break;
            
	case CLOSE:
	        // dialog exists only after showAsDialog; disposing it ends the modal show call.
	        dialog.dispose();
	        break;
            
	case DESTINATION:   
           JComboBox source = (JComboBox)e.getSource();
           String temp = (String)source.getSelectedItem();
           break;
            
	case ALLSAMPLES:       
	        propRadioButton.setSelected(true);
	        countRadioButton.setSelected(false);
	        countTextField.setEnabled(false);
	        break;
            
	// Switching to Count also re-checks whatever text is already in the field.
	case COUNTSAMPLES:  
	        propRadioButton.setSelected(false);
	        countRadioButton.setSelected(true);
	        countTextField.setEnabled(true);
                updateCount();
	        break;
	        
	case COUNT:
                updateCount();
	        break;
                
        default:
            break;
        }
       
    }
    
    
    public void focusGained(FocusEvent event) {}
    public void focusLost(FocusEvent event) { 
      updateCount();
    }   
          
   private void updateCount() {
      try {     
         // Example: with max 500, text "800" sets count and the field to "500"; "0" or "-3"
         // restores the previous count; "abc" throws and also restores it.
         int value = (new Integer( countTextField.getText())).intValue();
         int max = numberAvailableToExport();
         // -1 from numberAvailableToExport means no known limit, so the channel buffer size
         // becomes the upper bound.
         if (max == -1)
            max = Channel.getChannelBufferSize(); 
         // The count is okay
         if (value > 0 && value <= max) {                    
            count = countTextField.getText();
         
         // The value is greater than the maximum   
         } else if(value > max) {          
            count = String.valueOf(max);
            countTextField.setText( count);
         
         // The value is zero or negative
         } else {
            countTextField.setText( count);
         }
      } catch (Exception ex) { 
           countTextField.setText(count);
      }  
    
    }
    

    protected int getCount(){
       // -1 means "number in display"; it is also returned when the count controls were never
       // created.
       if( propRadioButton == null || propRadioButton.isSelected())
           return -1; 
       else {
         return (new Integer( count)).intValue();
	     }
    }


    /*
     * Enable/disable file name related controls 
     */
    
    protected void enableBrowseControls( boolean enable){
        
        fileNameTextField.setEnabled(enable);
	fileNameLabel.setEnabled(enable);
	directoryTextField.setEnabled(enable);
	directoryNameLabel.setEnabled(enable);
	browseButton.setEnabled(enable);
    
    }
    
    /*
     * Displays the Exporter as a modal dialog
     */

    public void showAsDialog( MJFrame owner) {
        exporterFrame = owner;
        // The dialog is modal, so show blocks until Close disposes it; it is sized 384 by 416 and
        // placed at the scope window's top-left corner.
        dialog = new MJDialog(exporterFrame, title, true);
        dialog.getContentPane().add(this);
        dialog.setSize(384, 416);
        Point p = scope.getLocation();
        dialog.setLocation(p.x, p.y);
        dialog.show();
    } 
    
    
    /**
     * Runs on the MATLAB thread through queueMatlabAction; matlabAction, set just before, chooses
     * the branch.
     */
    public void run() {
        switch(matlabAction){
        case BROWSE:
            try {
                Object[] action = new Object[1];
                action[0] = directoryTextField.getText();
                // uigetdir starts from the directory currently in the text field; a failing call
                // leaves the field unchanged.
                String path = (String)Matlab.mtFeval( "uigetdir", action, 1);
                scope.setDirectoryName(path);
                directoryTextField.setText(path);
            } catch (Exception e) {}
            break;        
        
        case EXPORT:
                Vector dataVector = getSelectedInfo();          
                // A null result from getSelectedInfo means nothing is selected, so no hook is
                // called.
                if (dataVector != null) {
                    String destination = (String)comboBox.getSelectedItem();
                    // The count is read here, at run time; any destination string other than the
                    // first three entries of values goes to exportAsStructure.
                    if(destination.equals(values[WORKSPACE]))
                        exportToWorkspace(dataVector, getCount());
                    else if (destination.equals(values[FIGURE]))
                        plot(dataVector, getCount());
                    else if (destination.equals(values[MATFILE]))
                        save(dataVector, filename, getCount());
                    else 
                      exportAsStructure(dataVector, getCount());
                }
                break;
        case HELP:
                try {
                    // Calls daqguisgate with "privateShowHelp", the help topic and this panel,
                    // asking for no outputs.
                    Object[] action = new Object[3];
                    action[0] = "privateShowHelp";
                    action[1] = helpTopic;
                    action[2] = this;
                    Matlab.mtFeval("daqguisgate", action, 0);
                } catch (Exception e) {}
                break;
        
                default:
                    break;
        }
        
    }
    
    private void queueMatlabAction(final int action) {
        // The anonymous runnable captures its own action and writes matlabAction just before
        // calling run, so each queued request runs with its own code.
        Matlab.whenMatlabReady(new Runnable() {
            public void run() {
                matlabAction = action;
                Exporter.this.run();
            }
        });
    }

    private void createSaveDialog() {
        // The file dialog is built once and reused; "Untitled.mat" is set only when it is first
        // built.
        if(filedialog == null) {                
            MWDialog parent = new MWDialog(exporterFrame, true);
	    filedialog = new MWFileDialog(parent, "Export to MAT-File", 1, 2);
	    filedialog.setFile("Untitled.mat");    
        }
            
        filedialog.show();
        // A null file means the user cancelled; otherwise the path is directory plus file name
        // joined as strings.
        if ( filedialog.getFile() == null) 
            filename = null;
        else
            filename = filedialog.getDirectory() + filedialog.getFile();

    }    
      
    /*
     * Verify that there is valid data available for export.
     */

    protected boolean verifyExport()
    {
        // Default allows every export; subclasses override to block one.
        return true;
        
    } 

    /*
     * Default methods for exporting. If a feature is absent the default method to be
     * used will be implemented here. This should not be modified but rather overrided
     * by subclasses
     */

    public void exportToWorkspace(Vector d, int count){}
    
    /**
     * Called by run for any destination that is not one of the first three entries of values.
     */
    protected void exportAsStructure(Vector d, int count){}

    public void plot(Vector d, int count){}       
    
    public void save(Vector d, String filename, int count) {}

    public boolean valid() {return isvalid;} // the Exporter context is valid.

    public int numberAvailableToExport()
    {
        // -1 tells updateCount to use the channel buffer size as the limit.
        return -1;
    }
        
    /*
     * Returns the selected information to export, or null if there is none.
     */

    public abstract Vector getSelectedInfo();
   
                    
           
}
