package com.mathworks.page.basicfit;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.desk.DTWindowHandler;
import com.mathworks.page.utils.VertFlowLayout;
import com.mathworks.services.Prefs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.accessibility.AccessibleContext;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * DataStatistics
 *
 * This class represents the JFrame that contains the controls for data 
 * statistics.
 */
public class DataStatistics extends MJFrame implements ActionListener {

    // ---------------- class variables ---------------
    static Vector sFigHandles = new Vector();
    /**
     * Parallel to sFigHandles: entry i here is the window for the figure at index i there.
     * showDataStats appends to both and closeDataStats removes the same index from both, so the
     * two must always change together.
     */
    static Vector sDataStats = new Vector();

    // ---------------- instance variables --------------
    private Matlab fMatlab;

    private CustomModel fStatsTableModel;
    private CustomStringRenderer fCustomStringRender;

    private MJComboBox fDataChoice;
    private MJButton fSaveToWorkspace;
    private MJButton fHelpBut;
    private MJButton fCloseBut;
    private JTableX fStatsTable;

    private static final int NUM_ROWS          = 7;
    private static final int COL_LABELS        = 0;
    private static final int COL_XSTATS        = 1;
    private static final int COL_XCHECKS       = 2;
    private static final int COL_YSTATS        = 3;
    private static final int COL_YCHECKS       = 4;
    private static final int RANGE_ROW         = 6;

    private static final int ROW_LABEL_BUFFER          = 10;
    private static final int DEFAULT_MAX_LABEL_COL_WIDTH = 55;
    private static final int CHECK_COL_WIDTH           = 10;


    private static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.page.basicfit.resources.RES_BFDS");
    private double[] hDouble;
    private double dh;
    private Object[] fHandleList;
    private double[] fCurrentData; // to this figure's data
    private double[] fCurrentFigure; // to the current figure

    // data statistics option strings (row names)
    private String[] plotoptions = {
        "min",
        "max",
        "mean",
        "median",
        "mode",
        "std",
        "range"
    };

    // for display purposes:
    private Color fHeaderColor;
    private Container contentPane;
    private DataListener fDataListener = new DataListener();
    private TableListener fTableListener = new TableListener();
    /**
     * These identifiers differ only in their number of spaces. getColumn looks columns up by
     * identifier, so the three blank headers must stay distinct or the lookups below break.
     * updateColumnNames changes only header values, never identifiers.
     */
    private String[] columnNames = {"   ", 
                                    "X",
                                    " ",
                                    "Y",
                                    "  "
    };
    private TableColumn XCheckCol,YCheckCol,firstCol,XCol,YCol;
    private int maxWidth;
    
    /** Component size stuff 
     *  remember the minimum and old sizes for the dialog
     */
    private Dimension fMinSize = null;
    private Rectangle fOldBounds = null;

    // listener for detecting component changes
    private ResizeListener fResizeListener;

    private DataStatistics dataStats;
    private DataChangedCallback fDataChangedCallback = new DataChangedCallback();
    private CloseDataStatsCallback fCloseDataStatsCallback = new CloseDataStatsCallback();

    /**
     * showDataStats
     * shows the data statistics window for the given figure, creating it
     * if the figure does not have one yet
     */
    public static DataStatistics showDataStats(double activeFigure) {

        // A figure handle of 0 gets no window, and callers receive null.
        if (activeFigure == 0)
            return null;
                
        Double activeFigureObj = new Double(activeFigure);
        DataStatistics theDataStats;

        // Vector.indexOf compares with Double.equals, so a fresh Double with the same handle value
        // still finds the existing window.
        int indx = sFigHandles.indexOf(activeFigureObj);

        if(indx == -1) { // This figure has no DataStatistics yet
            // add it to the Vector

            sFigHandles.addElement(activeFigureObj);
            theDataStats = new DataStatistics(activeFigure);
            sDataStats.addElement(theDataStats);
            theDataStats.show();
        } else { // This figure already has DataStatistics; select it
            theDataStats = (DataStatistics) sDataStats.elementAt(indx);
            theDataStats.toFront();
        }

        return theDataStats;
    }

    /**
     * DataStatistics
     * constructor
     */
    DataStatistics(double activeFigure) {
        super();

        dataStats = this;

        // set up variables
        fCurrentFigure = new double[1];
        fCurrentFigure[0] = activeFigure;
        // The title shows the handle truncated to an int; for example, 3.0 shows as "- 3".
        setTitle(getRes("frame.title") + " - " + (int) activeFigure);

        // lay out everything
        layoutDataStats();

        // set accessible names for the components
        setNames();

        // The bfitopen request at the end of the constructor asks for 8 outputs, which
        // RunnableInit reads as result[0] through result[7].
        fMatlab = new Matlab();
        
        // get the size right
        fStatsTable.setPreferredScrollableViewportSize(new Dimension(300,
                                                                     fStatsTable.getRowHeight()*NUM_ROWS));
        // pack sizes the frame around a viewport 300 pixels wide and exactly NUM_ROWS rows high.
        // The size measured next is used both to place the window and as its minimum size.
        pack();

        // initialize size and location of the window
        Dimension mySize = this.getSize();

        Dimension tk = Toolkit.getDefaultToolkit().getScreenSize();
        // The last saved location comes from prefs, defaulting to (20, 40). It is pulled back on
        // screen if needed; for example, on a 1280-wide screen a 400-wide window saved at x=1000
        // moves to 1280-400-8 = 872.
        int xloc = Prefs.getIntegerPref("DataStatistics.XLocation", 20);
        int yloc = Prefs.getIntegerPref("DataStatistics.YLocation", 40);

        // if it's off the screen, move it on screen.
        if (xloc < 0) 
            xloc = 10;
        else if (xloc + mySize.width > tk.width) {
            // try moving left
            xloc = tk.width - mySize.width - 8;

            // if this puts it off the left edge, just use a low loc.
            if (xloc < 0) xloc = 10;
        }

        if (yloc < 0)
            yloc = 10;
        else if (yloc + mySize.height > tk.height) {
            // if it's off the bottom, move it up
            yloc = tk.height - mySize.height - 30;
            // If the window is taller than the screen, the formula goes negative and a fixed top
            // margin is used instead.
            if (yloc < 0) yloc = 10;
        }        
        
        // set the location
        setLocation(xloc, yloc);

        // The packed size becomes the minimum that resize() enforces; the current bounds seed the
        // edge test.
        setMinimumSize(this.getSize(), this.getBounds());

        // create the window handler that closes the window
        new DTWindowHandler(this) {
                // The window's close action goes through closeDataStats so the static registry and
                // MATLAB cleanup stay in step.
                public void close() {
                    closeDataStats();
                }
            };

        // initialize the StatsTable
        fMatlab.fevalConsoleOutput("basicfitdatastat", 
                                    new Object[] {"bfitopen", fCurrentFigure, "ds"},
                                    8, new InitDataStatsCallback());
    }

    /**
     * setNames
     * set Accessible Name and Accessible Description in this class and in
     * all "tools"
     */
    private void setNames() {

        // This relies on layoutDataStats having already created these components, so it must run
        // after it.
        AccessibleContext myAccess = fDataChoice.getAccessibleContext();
        fDataChoice.setName("DataSelectorChoice");
        myAccess.setAccessibleName(getRes("accessName.DataSelectorChoice"));
        myAccess.setAccessibleDescription(getRes("accessDesc.DataSelectorChoice"));

        fSaveToWorkspace.setName("Save");        
        fHelpBut.setName("Help");
        fCloseBut.setName("Close");

        fStatsTable.setName("Table");
        myAccess = fStatsTable.getAccessibleContext();
        myAccess.setAccessibleName(getRes("accessName.Table"));
        myAccess.setAccessibleDescription(getRes("accessDesc.Table"));

        setName("Data Statistics");
        myAccess = this.getAccessibleContext();
        myAccess.setAccessibleName(getRes("accessName.Panel"));
        myAccess.setAccessibleDescription(getRes("accessDesc.Panel"));

    }


    /**
     * layoutDataStats
     * lay out the data statistics window
     */
    private void layoutDataStats() {

        // get the contentPane and set it to a BorderLayout
        contentPane = getContentPane();
        AccessibleContext myAccess = contentPane.getAccessibleContext();
        myAccess.setAccessibleName(getRes("accessName.Panel"));
        myAccess.setAccessibleDescription(getRes("accessDesc.Panel"));
        contentPane.setLayout(new BorderLayout());

        // add a big panel to hold the first few items
        //   (VerticalFlowLayout) Statistics
        //   (VerticalFlowLayout) CheckMarks = newPanel (FlowBox)
        VertFlowLayout vert = new VertFlowLayout();
        vert.setVgap(0);
        MJPanel panel = new MJPanel(vert);

        // now add the Statistics panel
        MJPanel tmpPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT));
        // create label and combo box
        MJLabel label2 = new MJLabel( getRes("label.StatisticsFor" ) );
        tmpPanel.add(label2);
        fDataChoice = new MJComboBox();        
        label2.setLabelFor(fDataChoice);
        tmpPanel.add(fDataChoice);
        // add the Statistics panel to the top panel
        panel.add(tmpPanel);

        // create and add the Check Data panel
        tmpPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT));
        label2 = new MJLabel( getRes("label.CheckPlots" ) );
        tmpPanel.add(label2);
        panel.add(tmpPanel);

        myAccess = panel.getAccessibleContext();
        myAccess.setAccessibleName(getRes("accessName.Panel"));
        myAccess.setAccessibleDescription(getRes("accessDesc.Panel"));
        contentPane.add(panel, BorderLayout.NORTH);

        // ---
        // create the panel that will hold the JScrollPane and move it to
        // the contentPane
        // ---

        tmpPanel = new MJPanel(new BorderLayout());
        tmpPanel.setBorder(new EmptyBorder(0, 10, 10, 10));
        // create the table and add it to tmpPanel
        fStatsTableModel = new CustomModel();
        fCustomStringRender = new CustomStringRenderer();
        fStatsTable = (JTableX) new JTableX(fStatsTableModel);
        // give label2 -- "Check Data for Plots:" -- info about its table
        label2.setLabelFor(fStatsTable);
        fStatsTableModel.setColumnIdentifiers(columnNames);
        // get rid of drag-able columns
        fStatsTable.getTableHeader().setReorderingAllowed(false);
        myAccess = fStatsTable.getTableHeader().getAccessibleContext();
        myAccess.setAccessibleName(getRes("accessName.TableHeader"));
        myAccess.setAccessibleDescription(getRes("accessDesc.TableHeader"));
        fHeaderColor = fStatsTable.getTableHeader().getBackground();
        
        // get columns
        XCheckCol = fStatsTable.getColumn(" ");
        YCheckCol = fStatsTable.getColumn("  ");
        firstCol = fStatsTable.getColumn("   ");
        XCol = fStatsTable.getColumn("X");
        YCol = fStatsTable.getColumn("Y");
        
        // fix Check columns width
        XCheckCol.setMaxWidth(10);
        YCheckCol.setMaxWidth(10);
            
        // fix the first column's width
        maxWidth = DEFAULT_MAX_LABEL_COL_WIDTH;
        // The label column is as wide as the widest row name plus ROW_LABEL_BUFFER; for example, a
        // widest name of 40 pixels gives 50. With no font, the width is
        // DEFAULT_MAX_LABEL_COL_WIDTH.
        Font f = fStatsTable.getFont();
        if (f != null) {
            FontMetrics fm = this.getFontMetrics(f);
            maxWidth = 0;
            for (int i = 0 ; i < plotoptions.length ; i++) {
                maxWidth = Math.max(maxWidth,fm.stringWidth(plotoptions[i]));
            }
            // add a buffer to the string width
            maxWidth += ROW_LABEL_BUFFER;
        }
        firstCol.setMaxWidth(maxWidth);
        firstCol.setMinWidth(maxWidth);
                
        // size the columns to fit the table
        fStatsTable.sizeColumnsToFit(JTable.AUTO_RESIZE_OFF);
        
        // don't allow cell selection
        fStatsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The selection color equals the normal background, so a clicked cell shows no highlight.
        fStatsTable.setSelectionBackground(fStatsTable.getBackground());
        // don't allow any highlighting:
        fStatsTable.setRowSelectionAllowed(false);
        fStatsTable.setColumnSelectionAllowed(false);

        // add the rows to the model
        // the first element is the "plot options"
        Object[] tmpRow = new Object[5];
        tmpRow[COL_XSTATS] = "";
        tmpRow[COL_XCHECKS] = new Boolean(false);
        tmpRow[COL_YSTATS] = "";
        tmpRow[COL_YCHECKS] = new Boolean(false);
        // This adds rows 0 to 5 (min through std); the last option goes in separately. RANGE_ROW
        // must equal plotoptions.length-1 and NUM_ROWS must equal plotoptions.length.
        for (int i = 0; i < plotoptions.length-1; i++) {
            tmpRow[COL_LABELS] = " "+plotoptions[i];
            fStatsTableModel.addRow(tmpRow);
        }
        // the last row does not have checkboxes
        tmpRow[COL_LABELS] = " "+plotoptions[RANGE_ROW];
        // The range row puts strings in the check columns. getColumnClass still sees Boolean from
        // row 0, and isCellEditable and getCellRenderer both treat RANGE_ROW as plain text.
        tmpRow[COL_XCHECKS] = "";
        tmpRow[COL_YCHECKS] = "";
        tmpRow[COL_YSTATS] = "";
        fStatsTableModel.addRow(tmpRow);

        // add the JScrollPane to the tmpPanel ...
        tmpPanel.add(new MJScrollPane(fStatsTable), BorderLayout.CENTER);

        myAccess = tmpPanel.getAccessibleContext();
        myAccess.setAccessibleName(getRes("accessName.Panel"));
        myAccess.setAccessibleDescription(getRes("accessDesc.Panel"));

        // ... then add tmpPanel to the CENTER of the contentPane
        contentPane.add(tmpPanel, BorderLayout.CENTER);
                
        // ---
        // add the control buttons
        // ---
        
        tmpPanel = new MJPanel(new FlowLayout(FlowLayout.CENTER));

        fSaveToWorkspace = new MJButton(getRes("button.saveToWorkspace"));
        fSaveToWorkspace.addActionListener(this);

        fHelpBut = new MJButton(getRes("button.help"));
        fHelpBut.addActionListener(this);
        
        fCloseBut = new MJButton(getRes("button.close"));
        fCloseBut.addActionListener(this);

        // add the save, help, and close buttons to the button panel
        tmpPanel.add(fSaveToWorkspace);
        tmpPanel.add(fHelpBut);
        tmpPanel.add(fCloseBut);        

        myAccess = tmpPanel.getAccessibleContext();
        myAccess.setAccessibleName(getRes("accessName.Panel"));
        myAccess.setAccessibleDescription(getRes("accessDesc.Panel"));

        // add the panel to the bottom of the contentPane
        contentPane.add(tmpPanel, BorderLayout.SOUTH);

        // set the tooltips
        fSaveToWorkspace.setToolTipText(getRes("tooltip.save2work"));
        fHelpBut.setToolTipText(getRes("tooltip.help"));
        fCloseBut.setToolTipText(getRes("tooltip.closeDS"));
    }
    
    /**
     * actionPerformed
     * handle action events, which in this case will be all push button events
     */
    public void actionPerformed( ActionEvent event ) {

        Dimension tmpDim;

        tmpDim = getSize();

        if ((Component) event.getSource() == fSaveToWorkspace) {
            Object[] args = new Object[] {new String("bfitsavedatastats"), new Double(fCurrentData[0])};
            fMatlab.fevalConsoleOutput("basicfitdatastat", args, 0, (CompletionObserver) null);
        } else if ((Component) event.getSource() == fCloseBut) {
            closeDataStats();
        } else if ((Component) event.getSource() == fHelpBut) {
            fMatlab.fevalConsoleOutput("basicfitdatastat", new Object[] {"bfithelp", "ds"}, 0, (CompletionObserver) null);
        }
    }

    /**
     * dataModified
     * Updates the Data Statistics window when the current data is modified
     *
     * Input: 
     * - String[] xStats and String[] yStats that describe the Xdata and Ydata
     * - String xLabel and String yLabel, the new column names
     */
    public void dataModified(String[] xStats, String[] yStats, String xLabel, String yLabel) {

        // This may be called from a thread other than the EDT, so the table update is posted to
        // the EDT instead of run here. addData, removeData and removeStatLine follow the same
        // rule.
        SwingUtilities.invokeLater(new RunnableDataModified(xStats, yStats, xLabel, yLabel));

    }

    public void enableDataStats(boolean enabled) {
        fStatsTable.setEnabled(enabled);
        fSaveToWorkspace.setEnabled(enabled);        
    }

    /**
     * The listener is detached so that filling in values does not look like user edits and send
     * plot requests to MATLAB. The number of rows written follows xStats.length, so yStats must be
     * at least as long. The trailing space keeps right-aligned text off the cell border.
     */
    private void updateStats(String[] xStats, String[] yStats) {

        // make sure that Stats for all data plotted are updated
        fStatsTable.getModel().removeTableModelListener(fTableListener);

        // now pack in some columns
        for (int i = 0; i < xStats.length; i++) {
            // pack some trailing white space after the strings
            fStatsTable.setValueAt(xStats[i] + " ", i, 1);
            fStatsTable.setValueAt(yStats[i] + " ", i, 3);
        }

        fStatsTable.getModel().addTableModelListener(fTableListener);
    }

    /**
     * Only header text changes. The label and check column limits are reapplied before fitting,
     * and the frame is repainted so the new headers show.
     */
    public void updateColumnNames(String xlabel,String ylabel) {

        // make sure that Stats for all data plotted are updated
        fStatsTable.getModel().removeTableModelListener(fTableListener);

        // set the proper column names for all data plotted
        XCol.setHeaderValue(xlabel);
        YCol.setHeaderValue(ylabel);

        // reset things!
        firstCol.setMaxWidth(maxWidth);
        firstCol.setMinWidth(maxWidth);
        // fix Check columns width
        XCheckCol.setMaxWidth(10);
        YCheckCol.setMaxWidth(10);
        fStatsTable.sizeColumnsToFit(JTable.AUTO_RESIZE_OFF);
        
        dataStats.repaint();

        fStatsTable.getModel().addTableModelListener(fTableListener);
        
    }
    
    /**
     * Entry i sets the checks of row i, with the listener detached so MATLAB is not told to plot.
     * yChecks must be at least as long as xChecks.
     */
    private void updateChecks(boolean[] xChecks, boolean[] yChecks) {

        // make sure that Stats for all data plotted are updated
        fStatsTable.getModel().removeTableModelListener(fTableListener);
        
        // now set any true checks
        for (int i = 0; i < xChecks.length; i++) {

            if (xChecks[i])
                fStatsTable.setValueAt(new Boolean(true), i, 2);
            else 
                fStatsTable.setValueAt(new Boolean(false), i, 2);
            
            if (yChecks[i])
                fStatsTable.setValueAt(new Boolean(true), i, 4);
            else
                fStatsTable.setValueAt(new Boolean(false), i, 4);
        }
        fStatsTable.getModel().addTableModelListener(fTableListener);
    }

    /**
     * Empties the combo box and blanks every cell. The range row gets only its two value cells,
     * since it has no checkboxes. updateColumnNames runs after the listener is back because it
     * detaches the listener itself.
     */
    private void clearDataStats() {
        fStatsTable.getModel().removeTableModelListener(fTableListener);
        fDataChoice.removeAllItems();
        for (int i = 0; i < RANGE_ROW; i++) {
            fStatsTable.setValueAt(" ", i, 1);
            fStatsTable.setValueAt(" ", i, 3);
            fStatsTable.setValueAt(new Boolean(false), i, 2);
            fStatsTable.setValueAt(new Boolean(false), i, 4);
        }
        fStatsTable.setValueAt(" ", RANGE_ROW, 1);
        fStatsTable.setValueAt(" ", RANGE_ROW, 3);
        fStatsTable.getModel().addTableModelListener(fTableListener);
        updateColumnNames("X", "Y");
    }

    /**
     * addData
     * Updates the Data Statistics window when data is added
     *
     * Input:
     * - Object[] handles to each of the data plotted on the current figure
     * - String[] dataNames of each of the data plotted on the current figure
     * - int indxOfData to distinguish which of the datanames is associated with
     *   the current data
     * - String[] xStats and String[] yStats that describe the Xdata and Ydata
     * - boolean[] xChecks and boolean[] yChecks that describe which of the
     *   statistical lines are plotted
     */
    public void addData(Object[] handles, String[] dataNames, int indxOfData, 
                         String[] xStats, String[] yStats,
                         boolean[] xChecks, boolean[] yChecks) {

        SwingUtilities.invokeLater(new RunnableAddData(handles, dataNames, indxOfData, xStats, yStats, xChecks, yChecks));

    }

    /**
     * removeData
     * Updates the Data Statistics window when data is removed
     *
     * Input:
     * - Object[] handles to each of the data plotted on the current figure
     * - String[] dataNames of each of the data plotted on the current figure
     * - int indxOfData to distinguish which of the datanames is associated with
     *   the current data
     * - String[] xStats and String[] yStats that describe the Xdata and Ydata
     * - boolean[] xChecks and boolean[] yChecks that describe which of the
     *   statistical lines are plotted
     * - String xLabel and String yLabel, the new column names
     */
    public void removeData(Object[] handles, String[] dataNames, int indxOfData, 
                         String[] xStats, String[] yStats,
                         boolean[] xChecks, boolean[] yChecks, 
                         String xLabel, String yLabel) {

        SwingUtilities.invokeLater(new RunnableRemoveData(handles, dataNames, 
                                        indxOfData, xStats, yStats, xChecks, 
                                        yChecks, xLabel, yLabel));

    }
    
    /**
     * removeStatLine
     * Updates the Data Statistics window when a stat is removed
     *
     * Input: two boolean[] arrays, xChecks and yChecks, that specify which stat
     * lines should be checked; this function then "updates" these lines
     */
    public void removeStatLine(boolean xChecks[], boolean yChecks[]) {

        SwingUtilities.invokeLater(new RunnableRemoveStatLine(xChecks, yChecks));

    }

    /**
     * closeDataStats
     * perform cleanup when closing the window
     */
    public void closeDataStats() {

        // Entries are removed from both registries at the same index, and MATLAB is asked to clean
        // up only when an entry was found. A second call finds none and sends nothing.
        this.dispose();
        int indx = sDataStats.indexOf(this);
        if (indx != -1) {
            sDataStats.removeElementAt(indx);
            sFigHandles.removeElementAt(indx);
            // clean up all the data associated with the (closing)
            // data statistics window
            Object[] args = new Object[] {new String("bfitdatastatcleanup"), new Double(fCurrentFigure[0])};
            fMatlab.fevalConsoleOutput("basicfitdatastat", args, 0, fCloseDataStatsCallback);
        }
    }

    /**
     * setMinimumSize
     * set the dialog component's minimum size to the given dimension
     */
    private void setMinimumSize(Dimension size, Rectangle bounds) {

        // member vars
        fMinSize = size;
        fOldBounds = bounds;
        
        // add a ComponentListener
        fResizeListener = new ResizeListener();
        addComponentListener(fResizeListener);
        
    }    

    /**
     * Resize
     * used by the ComponentListener (ie. fResizeListener) to 
     * limits resizing to the minimum size allowed for the
     * component.
     */
    private void resize() {

        // remove the listener
        removeComponentListener(fResizeListener);
        
        // adjust bounds
        Rectangle newBounds = getBounds();
        // The listener is off while this runs, so the setBounds below does not call resize()
        // again. Only a dimension below the packed minimum is changed.
        if (newBounds.width < fMinSize.width ||
        newBounds.height < fMinSize.height) {
            
            Rectangle r = new Rectangle();
            
            if (newBounds.width < fMinSize.width) {
                r.width = fMinSize.width;
                // If the origin did not move, the user dragged the right edge, so the left edge
                // stays put. Otherwise the left edge was dragged and the right edge is held. For
                // example, with a minimum width of 400, old bounds x=100 width 400, and new bounds
                // x=250 width 250, r.x = 250+250-400 = 100, keeping the right edge at 500.
                if (newBounds.x == fOldBounds.x)
                    r.x = fOldBounds.x;
                else
                    r.x = newBounds.x + newBounds.width - fMinSize.width;
            }
            else {
                r.width = newBounds.width;
                r.x = newBounds.x;
            }
            
            if (newBounds.height < fMinSize.height) {
                r.height = fMinSize.height;
                // Same rule for height: an unchanged y means the bottom edge was dragged;
                // otherwise the bottom edge stays where the user left it.
                if (newBounds.y == fOldBounds.y)
                    r.y = fOldBounds.y;
                else
                    r.y = newBounds.y + newBounds.height - fMinSize.height;
            }
            else {
                r.height = newBounds.height;
                r.y = newBounds.y;
            }
            
            setBounds(r);
            validate();
        }
        
        // save old bounds
        fOldBounds = getBounds();
        
        // add the listener back in
        addComponentListener(fResizeListener);
        
    }

    // ----------------- utilities ---------------------

    /**
     * getRes
     * get a string from the resource bundle
     */
    private String getRes(String key) {
        String str;
        try {
            str = fRes.getString(key);
        }
        catch(Exception e) {
            // A missing key shows as visible placeholder text instead of throwing during layout.
            str = "MISSING RESOURCE: " + key;
        }
        return str;
    }

    // ----------------- INNER CLASSES ---------------------

    // --------------------------------------------------
    private class InitDataStatsCallback implements CompletionObserver {

        /**
         * completed
         * hand the returned data over to the EDT and return.
         */
        public void completed(int status, Object result) {
            // This callback is not assumed to run on the EDT, so all Swing work is posted there.
            SwingUtilities.invokeLater(new RunnableInit(result));
        }
    }
    
    private class RunnableInit implements Runnable {

        public RunnableInit(Object result) {
            // result[0] is the list of data handles. The other seven entries are read only when
            // that list is non-empty.
            Object[] res = (Object[]) result;
            this.result = res;
        }

        Object[] result;

        /**
         * run
         * This is run on the EDT when the bfitopen call returns.
         */
        public void run() {

            // assume initially that there is no data
            fCurrentData = new double[1];
            String[] fDataNames = new String[0];
            String[] fXStats = new String[0];
            String[] fYStats = new String[0];
            boolean[] fXChecks = new boolean[0];
            boolean[] fYChecks = new boolean[0];
            String fXLabel = new String();
            String fYLabel = new String();

            // find out if there is any real data
            fHandleList = (Object[]) result[0];
            if (fHandleList.length > 0) {

                fDataNames = (String[]) result[1];
                fXStats = (String[]) result[2];
                fYStats = (String[]) result[3];
                fXChecks = (boolean[]) result[4];
                fYChecks = (boolean[]) result[5];
                fXLabel = (String) result[6];
                fYLabel = (String) result[7];

                double[] handle = (double[]) fHandleList[0];
                fCurrentData[0] = handle[0];
            }
            
            // change combo box size (private variables)
            Dimension size = fDataChoice.getPreferredSize();
            // The combo box width is fixed at 180 pixels; the preferred height is kept.
            size.width = 180;
            fDataChoice.setPreferredSize(size);
            
            if (fHandleList.length > 0) {
                
                // take care of any comboboxes with pre-existing data
                fDataChoice.removeAllItems();
                for (int i = 0; i < fDataNames.length; i++) {
                    fDataChoice.addItem(fDataNames[i]);
                }                
                fDataChoice.setSelectedIndex(0);
                // The listener is attached after the initial selection, so selecting item 0 sends
                // no bfitdatastatupdate request.
                fDataChoice.addActionListener(fDataListener);
                
                // hook table models up to their listeners
                fStatsTable.getModel().addTableModelListener(fTableListener);
                
                // get stats info for current data
                updateStats(fXStats, fYStats);
                updateChecks(fXChecks, fYChecks);
                updateColumnNames(fXLabel, fYLabel);
            }
            else { // disable the dialog if there is no data on the current figure
                // With no data, the table and save button stay disabled until data arrives.
                enableDataStats(false);
            }
        }
    }

    // --------------------------------------------------
    /*
     * class CustomModel (provides proper class for each column)
     */
    class CustomModel extends DefaultTableModel {

        public CustomModel() {
            super();
        }

        public CustomModel(Object[][] data, Object[] columnNames) {
            super(data, columnNames);
        }

        public CustomModel(Object[] columnNames, int rowCount) {
            super(columnNames, rowCount);
        }

        /**
         * Each column's class is taken from its first non-null cell. Rows 0 to 5 hold Booleans in
         * the check columns, so those columns report Boolean and the table uses a checkbox editor
         * for them. Row 0 must keep a Boolean in each check column for this to hold.
         */
        public Class getColumnClass(int col) {

            Class cIndex = Object.class;
            int numRows = getRowCount();
            Object o;
    
            // Use the first non-null entry
            for (int i = 0; i < numRows; i++) {
                o = getValueAt(i, col);
                if (o != null) {
                    cIndex = o.getClass();
                    break;
                }
            }
            return cIndex;
        }
 
        public boolean isCellEditable(int row, int col) {
            // Only the check cells of rows 0 to 5 are editable. That is the only way a user edit
            // can reach TableListener.
            if(row == RANGE_ROW || (col != COL_XCHECKS && col != COL_YCHECKS)) {
                return false;
            } else {
                return true;
            }
        }
    }

    // --------------------------------------------------
    public class JTableX extends MJTable {

        // My custom row editor model
        protected RowEditorModel rm = null;

        /* Constructors */
        public JTableX() { 
            super(); 
        }

        public JTableX(TableModel dm) { 
            super(dm); 
        }

        public JTableX(TableModel dm, TableColumnModel cm) { 
            super(dm, cm); 
        }

        public JTableX(TableModel dm, TableColumnModel cm, ListSelectionModel sm) { 
            super(dm, cm, sm); 
        }

        public JTableX(int numRows, int numColumns) { 
            super(numRows, numColumns); 
        }

        public JTableX(Vector rowData, Vector columnNames) { 
            super(rowData, columnNames); 
        }

        public JTableX(Object[][] rowData, Object[] columnNames) { 
            super(rowData, columnNames); 
        }

        // check columns get a checkbox renderer, except in the range row
        public TableCellRenderer getCellRenderer( int row, int col ) {
            // Must match isCellEditable: the cells that can be edited as checkboxes are exactly
            // the ones drawn with the Boolean renderer.
            if(row == RANGE_ROW || (col != COL_XCHECKS && col != COL_YCHECKS)) {                
                return fCustomStringRender;
            } else {
                return this.getDefaultRenderer(Boolean.class);
            }
        }
    }

    // --------------------------------------------------
    public class RowEditorModel {

        private Hashtable data = new Hashtable();

        public void addEditorForRow(int row, TableCellEditor e) {
            data.put(new Integer(row), e);
        }

        public void removeEditorForRow(int row) {
            data.remove(new Integer(row));
        }

        public TableCellEditor getEditor(int row) {
            return (TableCellEditor) data.get(new Integer(row));
        }
    }

    // --------------------------------------------------
    private class CustomStringRenderer extends DefaultTableCellRenderer {

        /**
         * One renderer serves every non-checkbox cell. The label column uses the header color so
         * it reads as row headers, and values are right-aligned.
         */
        public synchronized Component getTableCellRendererComponent(JTable table, Object value,
                                                         boolean isSelected,
                                                         boolean hasFocus,
                                                         int row, int col) {
                        
            setText(value.toString());

            // Justify text and numbers in different ways          
            if(value != null) {
                if (col != COL_LABELS) {
                    setHorizontalAlignment(SwingConstants.RIGHT);
                    setBackground(table.getBackground());
                } else {
                    setHorizontalAlignment(SwingConstants.LEFT);
                    setBackground(fHeaderColor);
                }
            }
            return this;

        }
    }

    // --------------------------------------------------
    private class RunnableDataModified implements Runnable {

        String[] xStats;
        String[] yStats;
        String xLabel;
        String yLabel;

        public RunnableDataModified(String[] xStats, String[] yStats, String xLabel, String yLabel) {

            this.xStats = xStats;
            this.yStats = yStats;
            this.xLabel = xLabel;
            this.yLabel = yLabel;

        }
        
        /**
         * run
         * This is run on the EDT whenever the current data is modified.
         */
        public void run() {
            
            // make sure that Stats for all data plotted are updated
            fStatsTable.getModel().removeTableModelListener(fTableListener);
            // All checks are cleared without notifying MATLAB, and new values and headers are then
            // filled in.
            for (int i = 0; i < RANGE_ROW; i++) {
                fStatsTable.setValueAt(new Boolean(false), i, COL_XCHECKS);
                fStatsTable.setValueAt(new Boolean(false), i, COL_YCHECKS);
            }
            fStatsTable.getModel().addTableModelListener(fTableListener);            
            updateStats(xStats, yStats);
            updateColumnNames(xLabel, yLabel);
        }
        
    }

    // --------------------------------------------------
    private class TableListener implements TableModelListener {

        /**
         * tableChanged
         * listen for model changes on the table and make a call to plot
         */
        public void tableChanged(TableModelEvent e) {

            // if a cell has been updated, plot the statistic
            if(e.getType() == TableModelEvent.UPDATE) {

                // Only user checkbox edits arrive here, because every programmatic setValueAt runs
                // with this listener detached. The row indexes plotoptions, so the statistic name,
                // for example "mean" for row 2, is sent to MATLAB. Any column other than
                // COL_XCHECKS is treated as y.
                int row = e.getFirstRow();
                int col = e.getColumn(); // XCHECKS or YCHECKS is acceptable
                
                // create argument list for basicfitplotdatastats
                Object[] args = new Object[5];
                args[0] = new String("bfitplotdatastats");
                args[1] = new Double(fCurrentData[0]);
                args[2] = plotoptions[row];                

                if (col == COL_XCHECKS)
                    // plot x value
                    args[3] = "x";
                else
                    // plot y value
                    args[3] = "y";
                
                // The cell holds a Boolean, since only check cells in rows 0 to 5 are editable.
                // Its new state is sent as 1 (draw the line) or 0 (remove it).
                Boolean data = (Boolean) fStatsTableModel.getValueAt(row, col);
                if (data.booleanValue())
                    args[4] = new Integer(1);
                else
                    args[4] = new Integer(0);
                
                // toggle the check as appropriate
                fMatlab.fevalConsoleOutput("basicfitdatastat", args, 0, (CompletionObserver) null);
                
            }
        }
    }

    // --------------------------------------------------
    private class DataListener implements ActionListener {

        public void actionPerformed( ActionEvent event ) {

            // Controls stay disabled until DataChangedRunnable re-enables them after MATLAB
            // answers. If no item is selected (index -1), nothing is sent and they remain
            // disabled.
            enableDataStats(false);

            // if an action event occurred on the combobox
            // figure out which item was selected
            MJComboBox tmpBox = (MJComboBox) event.getSource();
            int indx = tmpBox.getSelectedIndex();

            // update the fig handle
            if (indx >= 0) {

                // fHandleList is parallel to the combo items; each entry is a one-element double[]
                // holding that data's handle.
                double[] handle = (double[]) (fHandleList[indx]);
                fCurrentData[0] = handle[0];
                fDataChoice.repaint();

                // notify that the current data has changed
                Object[] args = new Object[] {new String("bfitdatastatupdate"), 
                                              new Double(fCurrentFigure[0]), 
                                              new Double(fCurrentData[0])};
                // handle dataChanged callback                
                fMatlab.fevalConsoleOutput("basicfitdatastat", args, 6, fDataChangedCallback);
            }
        }
    }

    // --------------------------------------------------
    class DataChangedCallback implements CompletionObserver {

        /**
         * completed
         * hand the stats of the newly selected data over to the EDT.
         */
        public void completed(int status, Object result) {

            // handle the callback on the event dispatch thread
            SwingUtilities.invokeLater(new DataChangedRunnable(result));
            
        }
    }
    
    // --------------------------------------------------
    private class DataChangedRunnable implements Runnable {

        Object[] result;

        public DataChangedRunnable(Object result) {
            this.result = (Object[]) result;
        }
        
        public void run() {          

            boolean[] fXChecks = new boolean[0];
            boolean[] fYChecks = new boolean[0];
                
            // These six entries match the six outputs DataListener requests for
            // bfitdatastatupdate: x stats, y stats, x checks, y checks, x label, y label.
            String[] fXStats = (String[]) result[0];
            String[] fYStats = (String[]) result[1];
            fXChecks = (boolean[]) result[2];
            fYChecks = (boolean[]) result[3];
            String fXLabel = (String) result[4];
            String fYLabel = (String) result[5];

            // get stats info for current data
            updateStats(fXStats, fYStats);
            updateChecks(fXChecks, fYChecks);
            updateColumnNames(fXLabel, fYLabel);
            // Re-enables what DataListener disabled, only once the table shows the new data.
            enableDataStats(true);

        }
        
    }
    
    // --------------------------------------------------------
    private class RunnableAddData implements Runnable {
        
        Object[] handles;
        String[] dataNames;
        int indxOfData;
        String[] xStats;
        String[] yStats;
        boolean[] xChecks;
        boolean[] yChecks;

        public RunnableAddData(Object[] handles, String[] dataNames, int indxOfData, 
                               String[] xStats, String[] yStats,
                               boolean[] xChecks, boolean[] yChecks) {

            this.handles = handles;
            this.dataNames = dataNames;
            this.indxOfData = indxOfData;
            this.xStats = xStats;
            this.yStats = yStats;
            this.xChecks = xChecks;
            this.yChecks = yChecks;

        }

        public void run() {

            // clear the dataChoice pull-down menu and any remaining stats
            // on the figure
            fDataChoice.removeActionListener(fDataListener);
            // The data listener was removed first, so clearing, refilling and selecting items
            // below send no update request to MATLAB.
            fDataChoice.removeAllItems();
                
            // reload the dataChoice pull-down menu and dataDict
            fHandleList = new Object[dataNames.length];
            for (int i = 0; i < dataNames.length; i++) {
                fDataChoice.addItem(dataNames[i]);
                double[] tmp = new double[1];
                // Handles arrive as Double and are wrapped as double[1], the same form bfitopen
                // returns, so DataListener can read any entry the same way.
                tmp[0] = ((Double) handles[i]).doubleValue();
                fHandleList[i] = tmp;
            }
            // indxOfData is 1-based: a value of 2 selects the second name.
            fDataChoice.setSelectedIndex(indxOfData-1);
            fDataChoice.repaint();
            
            // if there was stats info returned (if there was stats info),
            // update that information
            if (xStats != null) {
                double[] tmp = (double[]) (fHandleList[indxOfData-1]);
                fCurrentData[0] = tmp[0];
                updateStats(xStats, yStats);
                updateChecks(xChecks, yChecks);
                // The controls are enabled only when this is the sole data set; with more than
                // one, their state is left as is.
                if (dataNames.length == 1)
                    enableDataStats(true);
            }
            
            // now that the update is complete, add the action listener:
            fDataChoice.addActionListener(fDataListener);

        }        
    }

    // --------------------------------------------------------
    private class RunnableRemoveData implements Runnable {
        
        Object[] handles;
        String[] dataNames;
        int indxOfData;
        String[] xStats;
        String[] yStats;
        boolean[] xChecks;
        boolean[] yChecks;
        String xcolname;
        String ycolname;

        public RunnableRemoveData(Object[] handles, String[] dataNames, int indxOfData, 
                               String[] xStats, String[] yStats,
                               boolean[] xChecks, boolean[] yChecks,
                               String xColName, String yColName) {

            this.handles = handles;
            this.dataNames = dataNames;
            this.indxOfData = indxOfData;
            this.xStats = xStats;
            this.yStats = yStats;
            this.xChecks = xChecks;
            this.yChecks = yChecks;
            this.xcolname = xColName;
            this.ycolname = yColName;

         }

        public void run() {

            // clear the dataChoice pull-down menu and any remaining stats
            // on the figure
            fDataChoice.removeActionListener(fDataListener);
            fDataChoice.removeAllItems();
                
            // if there is any data left
            if (indxOfData > 0) {
                // reload the dataChoice pull-down menu and dataDict
                fHandleList = new Object[dataNames.length];
                for (int i = 0; i < dataNames.length; i++) {
                    fDataChoice.addItem(dataNames[i]);
                    double[] tmp = new double[1];
                    tmp[0] = ((Double) handles[i]).doubleValue();
                    fHandleList[i] = tmp;                    
                }
                // indxOfData is 1-based here too.
                fDataChoice.setSelectedIndex(indxOfData-1);

                // if stats info for the data has been returned, update the stats
                if (xStats != null) {
                    double[] tmp = (double[]) (fHandleList[indxOfData-1]);
                    fCurrentData[0] = tmp[0];
                    updateStats(xStats, yStats);
                    updateChecks(xChecks, yChecks);
                    updateColumnNames(xcolname, ycolname);
                }

            } else {
                // no data remains; clear the dialog
                clearDataStats();
                enableDataStats(false);
            }

            // add the action listener, now that there's a valid current user
            // data
            fDataChoice.addActionListener(fDataListener);
        }
    }

    // --------------------------------------------------------
    private class RunnableRemoveStatLine implements Runnable {
        
        boolean[] xChecks;
        boolean[] yChecks;

        public RunnableRemoveStatLine(boolean[] xChecks, boolean[] yChecks) {

            this.xChecks = xChecks;
            this.yChecks = yChecks;

        }

        public void run() {
            updateChecks(xChecks, yChecks);
        }
    }

    // --------------------------------------------------------
    private class ResizeListener extends ComponentAdapter {
        
        public void componentResized(ComponentEvent e) {
            resize();
        }

        public void componentMoved(ComponentEvent e) {
            resize();
        }        
    }

    // --------------------------------------------------
    /**
     * class CloseDataStatsCallback
     * called when closing the data statistics window
     *
     * this just sets the prefs
     */
    private class CloseDataStatsCallback implements CompletionObserver {

        /**
         * Runs once MATLAB has finished cleanup. The saved location is where the next window
         * opens, as read in the constructor.
         */
        public void completed(int status, Object result) {

            // when closing the window, store user preferences
            Point loc = DataStatistics.this.getLocation();

            Prefs.setIntegerPref("DataStatistics.XLocation", loc.x);
            Prefs.setIntegerPref("DataStatistics.YLocation", loc.y);

            DataStatistics.this.dispose();

        }
    }
}
