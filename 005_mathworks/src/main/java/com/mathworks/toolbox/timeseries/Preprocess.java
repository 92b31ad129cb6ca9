package com.mathworks.toolbox.timeseries;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.toolbox.control.preprocess.ExclusionPanel;
import com.mathworks.toolbox.control.preprocess.FilterPanel;
import com.mathworks.toolbox.control.preprocess.GreyEditBox;
import com.mathworks.toolbox.control.preprocess.InterPanel;
import com.mathworks.toolbox.control.preprocess.ModifiedDataModel;
import com.mathworks.toolbox.control.preprocess.PreprocessRenderer;
import com.mathworks.toolbox.control.preprocess.PreprocessTable;
import com.mathworks.toolbox.control.preprocess.PreprocessTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Dialog that edits one dataset held in fGUIdatabase. Every change is sent to MATLAB through
 * fMatlab, and results come back to this object (getstate) or to the inner callbacks.
 */
class Preprocess extends MJDialog implements ActionListener, MatlabListener, WindowListener
{
    
    private static final long serialVersionUID = 24362462L;
    
    public Matlab fMatlab;
    
    /**
     * Set by dispose() and cleared by reset(); show() does nothing while it is true.
     */
    public boolean disposed = false;
    
    /**
     * setBusyEnabled compares the selected item against the same literal, so the two strings must
     * stay equal.
     */
    public final String NONE = "(none)";
    public final String COPY = " copy ";
    public final String CB_COL_NAME = " ";
    
    public MJComboBox fNodesCombo;
    public MJRadioButton newSaveRadio,existSaveRadio;
    public GreyEditBox fNewNodeText;
    
    private MJComboBox fDataSetsCombo = new MJComboBox();
    private DataSetsComboListener fDataSetsComboListener = new DataSetsComboListener();
    private PreprocessTable fExcludeTable;
    private MJTable fModDataTable;
    private ExcludeTableModelListener fExcludeTableModelListener;
    private ExclusionPanel fExclusionPanel;
    private FilterPanel fFilterPanel;
    private InterPanel fInterPanel;
    
    private MJButton fExcludeViaGraphButton = new MJButton("Exclude Graphically");
    private MJButton fApplyButton = new MJButton("Apply");
    private MJButton fOKButton = new MJButton(" OK  ");
    private MJButton fCloseButton = new MJButton("Close");
    public MJButton fHelpButton = new MJButton("Help");
    
    private clearMouseCallback fclearMouseCallback = new clearMouseCallback();
    private Dimension comboSize;
    private String timeUnits;
    private UpdateTableCallback fUpdateTableCallback = new UpdateTableCallback();
    private String fname;
    public UDDObject fGUIdatabase;
    /**
     * Three headers used by reset() until getdata supplies the real column names.
     */
    private String[] defaultColumnNames = { "time", "", "" };
    
    private PreprocessTableModel model = new PreprocessTableModel();
    private ModifiedDataModel modDataModel = new ModifiedDataModel();
    
    /** 
     * Show Preprocess.
     */
    public void showPreprocess() {
        show();
        toFront();
    }
    
    /**
     * Get the table.
     * @return the table for editing
     */
    public PreprocessTable getTable() {
        return fExcludeTable;
    }
    
    /**
     * Get the modified data table.
     * @return the format data table for viewing
     */
    public MJTable getModDataTable() {
        return fModDataTable;
    }
    
    /**
     * Constructor
     * @param frame MATLAB frame
     * @param database UDDObject which contains all of the data
     * and exclusion information
     */
    public Preprocess(MJFrame frame, UDDObject database) {
        super(frame);
        
        //load the initial data table
        fMatlab = new Matlab();
        fExcludeTable = new PreprocessTable(model,fMatlab,database);
        
        //load the modified data table
        fModDataTable = new MJTable(modDataModel);
        fModDataTable.setRowSelectionAllowed(false);
        fModDataTable.setColumnSelectionAllowed(false);
        fModDataTable.setDefaultRenderer(String.class,new PreprocessRenderer());
        fModDataTable.setDefaultRenderer(Double.class,new PreprocessRenderer());
        fModDataTable.setDefaultRenderer(Integer.class, new PreprocessRenderer());
        fModDataTable.getTableHeader().setReorderingAllowed(false);
        
        //format the tables
        fExcludeTable.setCellSelectionEnabled(true);
        fExcludeTable.setPreferredScrollableViewportSize(new Dimension(50, 150));
        fModDataTable.setPreferredScrollableViewportSize(new Dimension(50, 150));
        
        //extra listeners
        fExcludeTableModelListener = new ExcludeTableModelListener();
        fExcludeViaGraphButton.addActionListener(this);
        fApplyButton.addActionListener(this);
        fOKButton.addActionListener(this);
        fCloseButton.addActionListener(this);
        fDataSetsCombo.addItemListener(fDataSetsComboListener);
        
        //overall GUI parsing
        setTitle("Data Preprocessing Tool");
        setName("Preprocess Dialog");
        // Layout has to exist before pack() so the dialog is sized to its content.
        layoutPreprocess();
        addWindowListener(this);
        pack();
    }
    
    /**
     * Get the data exclusion panel
     * @return the data exclusion panel for handling.
     */
    public ExclusionPanel getExclusionPanel() {
        return fExclusionPanel;
    }
    
    /**
     * Get the data filtering/detrending panel.
     * @return the data filtering panel for handling.
     */
    public FilterPanel getFilterPanel() {
        return fFilterPanel;
    }
    
    /**
     * Get the data interpolation panel.
     * @return the data interpolation panel for handling
     */
    public InterPanel getInterPanel() {
        return fInterPanel;
    }
    
    /**
     * Layout the Preprocess GUI.  Only call this method once.
     */
    private void layoutPreprocess() {
        
        Container cp = getContentPane();               
        cp.setLayout(new BorderLayout( 5, 5 ));

        //main panel
        int mainGapH = 10;
        MJPanel pp_mainPanel = new MJPanel( new BorderLayout( 5, 5 ) );        
        MJPanel pp_corePanel = new MJPanel( new BorderLayout( 5, 5 ) );
        EmptyBorder mainBorder = new EmptyBorder( 5, 5, 5, 5 );
        
        //set up the where to save portion of the window
        MJPanel pp_savePanel = new MJPanel(new BorderLayout(5,5));
        ButtonGroup rbg=new ButtonGroup();
        existSaveRadio = new MJRadioButton("existing dataset");
        newSaveRadio = new MJRadioButton("new dataset");
        // New dataset starts selected, which matches the node combo being disabled below.
        // radioListener keeps that pairing in step afterwards.
        newSaveRadio.setSelected(true);
        newSaveRadio.addActionListener(new radioListener());
        existSaveRadio.addActionListener(new radioListener());
        rbg.add(existSaveRadio);
        rbg.add(newSaveRadio);
        fNodesCombo = new MJComboBox();
        fNodesCombo.setEnabled(false);
        fNewNodeText = new GreyEditBox();
        
        
        //Upper Panel
        MJPanel pp_upperPanel = new MJPanel(new BorderLayout(5,5));
        
        //upper-right panel
        MJPanel pp_upperrightPanel = new MJPanel();
        pp_upperrightPanel.add(new MJLabel("Modify data from"));        
        pp_upperrightPanel.add(fDataSetsCombo);
        pp_upperrightPanel.add(new MJLabel("    Write results to    "));
        
        //existing dataset choice
        MJPanel namePanel = new MJPanel(new FlowLayout(FlowLayout.LEFT,10,5));
        namePanel.add(existSaveRadio);
        namePanel.add(fNodesCombo);
        pp_upperrightPanel.add(namePanel);
        
        //new dataset choice
        MJPanel newnamePanel = new MJPanel(new FlowLayout(FlowLayout.LEFT,10,5));
        newnamePanel.add(newSaveRadio);
        newnamePanel.add(fNewNodeText);
        pp_upperrightPanel.add(newnamePanel);
        
        pp_upperPanel.add(pp_upperrightPanel,BorderLayout.WEST);
        
        //spreadsheet-pane
        MJPanel pp_spreadsheetPanel = new MJPanel(new BorderLayout(5,5));
        
        JTabbedPane pp_dataPane = new JTabbedPane();
        pp_dataPane.add("Raw data",new MJScrollPane(fExcludeTable));
        pp_dataPane.add("Modified data",new MJScrollPane(fModDataTable));
        
        ImageIcon excludeLegend = new ImageIcon(Preprocess.class.getResource("resources/tablelegend.gif"));
        JLabel GIFlabel = new JLabel(excludeLegend);
        
        pp_spreadsheetPanel.add(pp_dataPane,BorderLayout.CENTER);                                                
        
        //lower-window - add exclusion rules
        pp_savePanel.add(pp_spreadsheetPanel,BorderLayout.CENTER);
        JTabbedPane pp_lowerPane = new JTabbedPane();
        fExclusionPanel = new ExclusionPanel(this);
        pp_lowerPane.add("Exclusion Rules",fExclusionPanel);
        
        fFilterPanel = new FilterPanel();
        pp_lowerPane.add("Detrend/Filtering",fFilterPanel);
        
        //add the missing data portion of the window
        fInterPanel = new InterPanel();
        
        //legend
        Box tableLegend = new Box(BoxLayout.X_AXIS);
        tableLegend.add( GIFlabel ); 
        tableLegend.add( Box.createHorizontalGlue() );
        tableLegend.add( fExcludeViaGraphButton );
        pp_savePanel.add(tableLegend,BorderLayout.SOUTH);        
        
        //Misc
        MJPanel pp_xPCPanel = new MJPanel( new BorderLayout( 5, 5 ) );
        
        pp_xPCPanel.add( pp_savePanel, BorderLayout.CENTER );        
        pp_xPCPanel.add( pp_lowerPane, BorderLayout.EAST );
        pp_xPCPanel.setBorder( new CompoundBorder( new TitledBorder("Data Editing"), mainBorder ) );
        
        //interpolation
        MJPanel missingPanel = new MJPanel(new BorderLayout());
        missingPanel.setBorder(BorderFactory.createTitledBorder("Missing Data Handling"));
        missingPanel.add(fInterPanel,BorderLayout.WEST);
        
        //add everything to core panel
        pp_corePanel.add(pp_upperPanel,BorderLayout.NORTH);
        pp_corePanel.add( pp_xPCPanel,BorderLayout.CENTER);
        pp_corePanel.add( missingPanel, BorderLayout.SOUTH );
        
        //bottom-window - add buttons
        Box pp_oButtonPanel = new Box(BoxLayout.X_AXIS);
        pp_oButtonPanel.add( Box.createHorizontalGlue() );
        MJPanel pp_ppButtonPanel = new MJPanel( new FlowLayout( FlowLayout.RIGHT, 5, 5 ) );
        pp_ppButtonPanel.add( fOKButton );
        pp_ppButtonPanel.add( fCloseButton );
        pp_ppButtonPanel.add( fApplyButton );
        pp_ppButtonPanel.add( fHelpButton );
        pp_oButtonPanel.add( pp_ppButtonPanel );
        
        //add everything together
        
        pp_mainPanel.add( pp_corePanel, BorderLayout.CENTER );
        pp_mainPanel.add( pp_oButtonPanel, BorderLayout.SOUTH );                
        cp.add( pp_mainPanel );        
    }
    
    /**
     * Thread safe guarantee to set the preprocess Title.
     * @param titletext The text to use in the title.
     */
    public void setTitleLabel(String titletext) {
        // Always queued, even on the event thread, so the title changes after the current event
        // finishes.
        SwingUtilities.invokeLater( new TitleUpdateThreadSafe(titletext) );                 
    }                   
    
    /**
     * Thread safe guarantee to update names in the combo.
     * @param nodenames the string array containing the names of the possible data nodes.
     */
    public void setNodeComboContents(String[] nodenames) {
        // On the event thread the combo is refilled before this method returns; otherwise the
        // refill is queued.
        nodeComboUpdate command = new nodeComboUpdate(nodenames);
        if (SwingUtilities.isEventDispatchThread())
            command.run();
        else
            SwingUtilities.invokeLater(command);
    }
    
    /**
     * Set the GUI components when no user events exists.
     * This methods disallows conflicting user events.
     * @param enabled true if user can interact, false if he/she can not.
     */
    public void setBusyEnabled(boolean enabled) {
        fDataSetsCombo.setEnabled(enabled);
        // While the placeholder is selected the three action buttons stay off whatever enabled is;
        // the dataset combo itself always follows enabled.
        if ((((String)fDataSetsCombo.getSelectedItem()).equals("(none)"))) {
            fExcludeViaGraphButton.setEnabled( false );
            fApplyButton.setEnabled( false );
            fOKButton.setEnabled(false);
        } else {
            fExcludeViaGraphButton.setEnabled( enabled );
            fApplyButton.setEnabled( enabled );
            fOKButton.setEnabled(enabled);
        }
    }
    
    /**
     * Update the table display.
     * This method is a front for Matlab.fevalConsoleOutput
     * @param fname the argument passed to getdata.
     */
    private void updateTable(String fname) {        
        // Asks for four outputs, which UpdateTableCallback unpacks as times, values, names and
        // time units.
        fMatlab.fevalConsoleOutput("getdata",new Object[]{fGUIdatabase,fname},4,fUpdateTableCallback);                
    }
    
    /**
     * Populate the data set combo from the result of the getstate call.
     * @param event the event which is the result of the callback.
     */
    public void matlabEvent(MatlabEvent event) {
        
        // A failed getstate leaves the combo and buttons as they were.
        if (event.getStatus() != 0) {
            System.out.println("MATLAB Listener error in @preprocess/getnames.");        
            return;
        }
        
        //un-pack the output
        Object[] result = (Object[])event.getResult();
        String[] fnames = (String[])result[0];
        double[] position = (double[])result[1];
        
        // The listener ignores the deselect event fired by clearing. Adding the first item to the
        // emptied combo selects it, so DataSetsComboListener sends setposition for index 0.
        fDataSetsCombo.removeAllItems();
        // An empty list still leaves one entry, the placeholder, with the action buttons off.
        if (fnames.length==0) {
            fDataSetsCombo.addItem(NONE);
            fExcludeViaGraphButton.setEnabled( false );
            fApplyButton.setEnabled( false );
            fOKButton.setEnabled(false);
        }
        
        for (int i=0;i<fnames.length;i++) {
            fDataSetsCombo.addItem(fnames[i]);
        }
        
        //get the position (1-based) and populate the gui
        if ((position.length>0) && (position[0]>0)) {
            fDataSetsCombo.setSelectedIndex((int)position[0]-1);
        }
        
        // The combo's width is set to the button's preferred width, and its own height is kept.
        Dimension dim = fExcludeViaGraphButton.getPreferredSize();
        comboSize = fDataSetsCombo.getPreferredSize();
        comboSize.width = dim.width;
        fDataSetsCombo.setPreferredSize(comboSize);
    }        
    
    
    /**
     * Button event handler
     * @param event the event which is the result of the button callback.
     */
    public void actionPerformed(ActionEvent event) {
        
        if ((Component)event.getSource() == fExcludeViaGraphButton) {            
            setCursor(new Cursor(Cursor.WAIT_CURSOR));            
            // The wait cursor is cleared by fclearMouseCallback only when edit returns status 0.
            fMatlab.feval("edit",new Object[]{fGUIdatabase},0,fclearMouseCallback);            
        }
        
        
        if ((Component)event.getSource() == fCloseButton) {
            // Hidden rather than disposed, so reset() and show() can bring the dialog back.
            fMatlab.fevalConsoleOutput("close",new Object[]{fGUIdatabase},0,(CompletionObserver)null);
            hide();            
        }
        
        if ((Component)event.getSource() == fApplyButton) {
            // Apply and OK both call create. The flag is false here, and OK passes true and then
            // hides the dialog.
            fMatlab.fevalConsoleOutput("create",new Object[]{fGUIdatabase, new Boolean(false)},0,(CompletionObserver)null);
        }
        
        if ((Component)event.getSource() == fOKButton) {
            fMatlab.fevalConsoleOutput("create",new Object[]{fGUIdatabase, new Boolean(true)},0,(CompletionObserver)null);
            hide();  
        }
    }
    
    /** 
     * Window activated listener.
     * @param event the window event.
     */
    public void windowActivated(WindowEvent event) {};
    
    
    /** 
     * Window closing listener.
     * @param event the window event.
     */
    public void windowClosing(WindowEvent event) {
        // close is also sent from windowClosed and dispose(), so one shutdown can send it more
        // than once.
        fMatlab.fevalConsoleOutput("close",new Object[]{fGUIdatabase},0,(CompletionObserver)null);
        hide();
    }
    
    /** 
     * Window closed listener.
     * @param event the window event.
     */
    public void windowClosed(WindowEvent event) {
        fMatlab.fevalConsoleOutput("close",new Object[]{fGUIdatabase},0,(CompletionObserver)null);
    }
    
    
    /** 
     * Window deactivated listener
     * @param event the window event.
     */
    public void windowDeactivated(WindowEvent event) {}
    
    
    /** 
     * Window deiconified listener
     * @param event the window event.
     */
    public void windowDeiconified(WindowEvent event) {}
    
    
    /** 
     * Window iconified listener
     * @param event the window event.
     */
    public void windowIconified(WindowEvent event) {}
    
    
    /** 
     * Window opened listener
     * @param event the window event.
     */
    public void windowOpened(WindowEvent event) {}
    
    /** 
     * Reset the Preprocess GUI.  Deletes the data and resets all of the components.
     */
     public void reset(UDDObject fdatabase) {     
        
        // Must be set before the getstate call below, which passes it to MATLAB.
        fGUIdatabase = fdatabase;
        disposed = false;               
        
        Runnable command = new Runnable() {
            public void run() {

                //clear out the old model
                if (model.getTableModelListeners().length>0)
                    model.removeTableModelListener(fExcludeTableModelListener);
                model.setColumnIdentifiers(defaultColumnNames);
                modDataModel.setColumnIdentifiers(defaultColumnNames);
                model.setRowCount(0);                     
                
                model.addTableModelListener(fExcludeTableModelListener);
                fExclusionPanel.reset();
                fInterPanel.reset();
                fFilterPanel.reset();
                }
            };
                            
            // When this is queued, the getstate request below can reach MATLAB before the tables
            // are cleared.
            if (!SwingUtilities.isEventDispatchThread())
                SwingUtilities.invokeLater(command);
            else
                command.run();
            
            //reset the data in the table 
            fMatlab.feval("getstate",new Object[]{fGUIdatabase},2,this);                                        
            
    }                      
    
    
    /** 
     * Close the MATLAB side and dispose of the dialog.
     */
    public void dispose() {
        
        // MATLAB is told to close before the window goes.
        fMatlab.fevalConsoleOutput("close",new Object[]{fGUIdatabase},0,(CompletionObserver)null);
        final Runnable command = new Runnable() {
            public void run() 
            {
                // Qualified call, so this override is not re-entered.
                Preprocess.super.dispose();
            }
        };
        // Set before the possibly queued disposal, so show() is refused at once.
        disposed=true;
        
        if (!SwingUtilities.isEventDispatchThread())
            SwingUtilities.invokeLater(command);
        else
            command.run();
    }
    
    /**
     * Show me - check to see the Preprocess GUI is still valid (ie hasn't been disposed).
     * If it hasn't been disposed, show the Preprocess GUI.  
     */
    public void show() {
        if (disposed) return;
        else        
            super.show();                        
    }
    
    private class TitleUpdateThreadSafe implements Runnable {
        
        private String titletext;
        
        public TitleUpdateThreadSafe(String titletext) {
            this.titletext = titletext;
        }
        
        public void run() {
            setTitle(this.titletext);
        }
    }
    
    private class nodeComboUpdate implements Runnable {
        private String[] nodenames;
        
        public nodeComboUpdate(String[] nodenames) {
            this.nodenames = nodenames;
        }
        
        public void run() {
            fNodesCombo.removeAllItems();
            for (int i=0;i<this.nodenames.length;i++) {
                fNodesCombo.addItem(this.nodenames[i]);
            }
        }
    }
    
    //entry point
    public static void main(String[] args)
    {
        // Standalone launch with no frame and no database. Closing the window disposes it, and the
        // listener added here then exits the JVM.
        Preprocess pp = new Preprocess((MJFrame)null,(UDDObject)null);
        pp.addWindowListener( new WindowAdapter()
        {
            public void windowClosed(WindowEvent winEvt)
            {
                System.exit(0);
            } //windowClosed
        }
        );
        pp.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        pp.setVisible(true);
    }
    
    /**
     * Restores the default cursor once graphical exclusion has finished.
     */
    class clearMouseCallback implements MatlabListener {
        
        public clearMouseCallback() {}
        
        public void matlabEvent(MatlabEvent event) {
            if (event.getStatus() != 0) {
                System.out.println("MATLAB Listener error in clearMouseCallback.");        
            } else {
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        }        
    }
    
    
    /** 
     * Update the table.
     */
    class UpdateTableCallback implements MatlabListener {
        
        public UpdateTableCallback() {}
        
        /**
         * Update the table display.
         * @param event the event which is the result of the callback.
         */
        public void matlabEvent(MatlabEvent event) {
            // On failure the table and controls are left unchanged. The controls stay disabled if
            // DataSetsComboListener turned them off.
            if (event.getStatus() == 0) {
                
                //pull apart the model
                if (model.getTableModelListeners().length>0)
                    model.removeTableModelListener(fExcludeTableModelListener);
                model.setRowCount(0);
                
                String[] names=null;
                String[] modnames=null;
                double[] times=null;
                double[] values=null;
                
                //Unpackage time-ordered vectors
                Object[] result = (Object[])event.getResult();
                // values is column-major, one column per variable. With 3 times and 6 values there
                // are 2 variables, and row 1 of variable 2 is values[1+1*3] = values[4].
                times = (double[])result[0];
                values = (double[])result[1];
                names = (String[])result[2];
                // modnames is the same array as names. The raw table copies the headers at 627, so
                // the * added later shows only in the modified-data table.
                modnames = (String[])result[2];
                timeUnits = (String)result[3];
                
                // Integer division assumes values.length is a whole multiple of times.length.
                int numvars = values.length/times.length;
                
                //Set First Column to Be Times.                
                model.setColumnCount(numvars+1);
                model.setColumnIdentifiers(names);
                // Reused for every row; addRow copies the elements into a new row vector.
                Object[] allvals = new Object[1+numvars];
                // Both status arrays are all false and use the same column-major indexing as
                // values.
                boolean[] manStatus = new boolean[times.length*numvars];
                boolean[] modStatus = new boolean[times.length*numvars];
                for (int i=0;i<times.length;i++) {
                    allvals[0] = new Double(times[i]);
                    for (int j=0;j<numvars;j++) {
                        allvals[1+j] = new Double(values[i+j*times.length]);
                        manStatus[i+j*times.length]=false;
                        modStatus[i+j*times.length]=false;
                    }
                    model.addRow(allvals);
                }
                model.setStatus(manStatus,modStatus);
                modDataModel.setData(times,values);
                //add a * to each of the modnames
                for (int j=1;j<modnames.length;j++) {
                    modnames[j] = modnames[j] + "*";
                }
                modDataModel.setColumnIdentifiers(modnames);
                
                // Turns back on the controls that DataSetsComboListener disabled before sending
                // setposition.
                setBusyEnabled(true);
                
                model.addTableModelListener(fExcludeTableModelListener);
                
            } else
                System.out.println("MATLAB Listener error in UpdateTableCallback.");        
        }
    }
    
    class DataSetsComboListener implements ItemListener {
        
        public void itemStateChanged(ItemEvent event) {
            // Only selections matter, so the deselect half of a change sends nothing. The index
            // sent is 0-based, while the position read back by matlabEvent is 1-based.
            if (event.getStateChange()==ItemEvent.SELECTED) {
                setBusyEnabled(false);
                fMatlab.feval("setposition",new Object[]{fGUIdatabase, new Integer(fDataSetsCombo.getSelectedIndex()),(String)fDataSetsCombo.getSelectedItem()},4,fUpdateTableCallback);                
            }
        }
    }
    
    
    class ExcludeTableModelListener implements TableModelListener {
        public void tableChanged(TableModelEvent e) {
            PreprocessTableModel fExModel;
            
            // Only cell updates push the manual-exclusion status to MATLAB. Inserts, deletes and
            // structure changes made while rebuilding are ignored.
            if (e.getType()==TableModelEvent.UPDATE) {
                //get the access vars
                fExModel = (PreprocessTableModel)fExcludeTable.getModel();
                
                fMatlab.fevalConsoleOutput("update",new Object[]{fGUIdatabase,fExModel.getManStatus(),new Boolean(true)},0,(CompletionObserver)null);
            }
        }
    }
    
    class radioListener implements ActionListener {
        
        public void actionPerformed(ActionEvent event) {
            //respond to radio selections
            if (existSaveRadio.isSelected()) {
                // Exactly one of the text box and the node combo is enabled, matching the selected
                // radio.
                fNewNodeText.setEnabled(false);
                fNodesCombo.setEnabled(true);
            } else {
                fNewNodeText.setEnabled(true);
                fNodesCombo.setEnabled(false);
            }           
        }
    }
} //Preprocess
