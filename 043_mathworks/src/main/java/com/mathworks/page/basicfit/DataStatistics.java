/*
 * Shows one window per figure that lists summary statistics (min, max, mean, median, mode, std,
 * range) for the X and Y values of a chosen data set, with checkboxes that ask the
 * basicfitdatastat function to plot or remove each statistic. showDataStats keeps a static
 * registry in two parallel vectors, one figure handle and one window per index, and closeDataStats
 * removes both entries at the same index. The constructor builds and places the window, then
 * requests its first data with "bfitopen". Replies reach a CompletionObserver, which hands them to
 * a Runnable on the Swing event thread. The public update methods (addData, removeData,
 * dataModified, removeStatLine, enableDataStatsFromM) also only queue Runnables, and the
 * programmatic table writes in this class detach TableListener first so that they are not sent
 * back as user check toggles.
 */
package com.mathworks.page.basicfit;

import com.mathworks.jmi.AWTUtilities;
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
import com.mathworks.util.Log;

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
 * This class is the Java side management for the Data Statistics feature.
 *
 */

public class DataStatistics extends MJFrame implements ActionListener {

    /*
     * For figure property
     */
    static Vector<Double> sFigHandles = new Vector<Double>();

    /**
     * Parallel to sFigHandles: element i is the window for the figure handle at index i.
     * showDataStats appends to both, and closeDataStats removes from both at the same index, so
     * the two must never be changed separately.
     */
    static Vector<DataStatistics> sDataStats = new Vector<DataStatistics>();

    /**
     * Channel for the asynchronous basicfitdatastat calls. Replies come back through
     * CompletionObserver callbacks, and each callback here reposts its work with invokeLater or
     * invokeAndWait before touching Swing components.
     */
    private Matlab fMatlab;

    /**
     * Seven rows by five columns: 0 is the row label, 1 and 3 hold X and Y statistic strings, and
     * 2 and 4 hold X and Y check Booleans. The range row holds strings in its check columns
     * instead.
     */
    private CustomModel fStatsTableModel;

    /**
     * One shared renderer instance that JTableX.getCellRenderer returns for every cell that is not
     * a checkbox cell.
     */
    private CustomStringRenderer fCustomStringRender;

    /*
     * graphic elements
     */
    private MJComboBox fDataChoice;

    private MJButton fSaveToWorkspace;

    private MJButton fHelpBut;

    private MJButton fCloseBut;

    private JTableX fStatsTable;

    /**
     * Equals the length of plotoptions. Loops that run to NUM_ROWS - 1 stop before the range row,
     * which has no checkboxes.
     */
    private static final int NUM_ROWS = 7;

    /**
     * These indexes must match the order of columnNames: " " at 0, "X" at 1, "XCheck" at 2, "Y" at
     * 3 and "YCheck" at 4.
     */
    private static final int COL_XSTATS = 1;

    private static final int COL_XCHECKS = 2;

    private static final int COL_YSTATS = 3;

    private static final int COL_YCHECKS = 4;

    /**
     * Last table row and the index of "range" in plotoptions. It is never editable and never shows
     * a checkbox.
     */
    private static final int RANGE_ROW = 6;

    /**
     * Pixels added to the widest row label when computing the label column width.
     */
    private static final int ROW_LABEL_BUFFER = 10;

    /**
     * Used as the label column width only when the table has no font to measure with.
     */
    private static final int DEFAULT_MAX_LABEL_COL_WIDTH = 55;

    /**
     * Upper limit in pixels for each check column, so the statistic columns get the remaining
     * width.
     */
    private static final int CHECK_COL_WIDTH = 10;

    /**
     * Loaded once when the class is initialized. Lookups for missing keys are handled in getRes
     * rather than thrown.
     */
    private static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.page.basicfit.resources.RES_BFDS");

    /*
     * general data
     */
    private Object[] fHandleList; // elements are double[] {dataHandle}

    /**
     * One-element array holding the handle of the data set currently selected in the combo box.
     * RunnableInit allocates it, and later code replaces only its element. The value is sent with
     * Save, plot and update requests.
     */
    private double[] fCurrentData;

    /**
     * The figure handle in a one-element array. The array is passed as is to "bfitopen", while
     * other requests box its element as a Double.
     */
    private double[] fCurrentFigure;

    /**
     * Keys sent in "bfitplotdatastats", indexed by table row. The order must match
     * plotoptionsRowNames and the rows added in layoutDataStats.
     */
    private String[] plotoptions = {"min", "max", "mean", "median", "mode", "std", "range"};

    /**
     * Built during field initialization, before the constructor body runs. This works because
     * getRes reads only the static bundle.
     */
    private String[] plotoptionsRowNames = { getRes("label.min"), getRes("label.max"),
                                             getRes("label.mean"), getRes("label.median"),
                                             getRes("label.mode"), getRes("label.std"),
                                             getRes("label.range") };

    /**
     * Captured from the header background in layoutDataStats so the label column can be painted in
     * the header's color.
     */
    private Color fHeaderColor;

    /*
     * callbacks and listeners
     */
    private DataChoiceListener fDataChoiceListener = new DataChoiceListener();

    /**
     * A single instance is kept so that the repeated removeTableModelListener calls find and
     * detach exactly the listener that was added.
     */
    private TableListener fTableListener = new TableListener();

    /**
     * Column identifiers. getColumn in layoutDataStats looks columns up by these strings, so a
     * rename here must be matched there.
     */
    private String[] columnNames = { " ", "X", "XCheck", "Y", "YCheck" };

    /*
     * assorted variables for the table
     */
    private TableColumn XCheckCol;

    /**
     * Column references are cached in layoutDataStats so that updateColumnNames can reset headers
     * and widths later. Header text changes after that point, so a lookup by name would no longer
     * work.
     */
    private TableColumn YCheckCol;

    private TableColumn firstCol;

    private TableColumn XCol;

    private TableColumn YCol;

    /**
     * Pixel width of the label column, computed once from the widest translated row label.
     * updateColumnNames applies it again after every header change.
     */
    private int maxWidth;

    /**
     * Show the data statistics interface for a figure, creating it if needed.
     */
    
    
    public static DataStatistics showDataStats(double figure) {
        // Stays null when the figure handle is 0 or when building a new window throws.
        DataStatistics stats = null;

        // If the figure handle is zero it means there's no figure, so don't
        // do anything.
        if (figure == 0.0)
            return null;

        // Find this figure's data statistics display, if one exists.
        Double figureHandle = new Double(figure);
        // Double.equals compares by value, so an equal numeric handle finds the existing window
        // even though it is a different Double object.
        int indexOf = sFigHandles.indexOf(figureHandle);
        
        if (indexOf == -1) {
            // There is no data statistics display for this figure yet.
        	final double fCurFig = figure;
        	sFigHandles.addElement(figureHandle);
            // The frame is built on the event thread. invokeAndWait blocks the caller until
            // runWithOutput returns the new window.
            AWTUtilities.InvocationRunnable action = new AWTUtilities.InvocationRunnable() {
                public Object runWithOutput(){
                    return new DataStatistics(fCurFig);
                }
            };

            try {
                stats = (DataStatistics) AWTUtilities.invokeAndWait(action);
            } catch (Throwable e){
                // A failure is only logged, and stats stays null.
                Log.logThrowable(e);
            }

            sDataStats.addElement(stats);
            
        } else {
            // Get the data statistics for this figure.
            stats = sDataStats.elementAt(indexOf);
            // A final local is needed so the anonymous Runnable can capture the window.
            final DataStatistics statsFinal = stats;
            Runnable action = new Runnable(){
                public void run(){
                     // An existing window is only raised. Its data is not refreshed here.
                     statsFinal.toFront();
                }
            };
            
            try {
                AWTUtilities.invokeAndWait(action);
            } catch (Throwable e){           
                Log.logThrowable(e);
            }
        }
        
        return stats;
    }
    
    
    
    /**
     * Builds the components, sizes and places the frame, shows it, and only then requests the
     * initial data, so the table holds empty cells until RunnableInit runs. showDataStats calls
     * this constructor on the event thread.
     */
    DataStatistics(double figure) {
    	
    	// Self-reference used by updateColumnNames to repaint the whole frame.
    	this.dataStats = this;

        fCurrentFigure = new double[1];
        fCurrentFigure[0] = figure;

        // The int cast drops any fraction, so figure 3.0 gives a title ending in " - 3".
        setTitle(getRes("frame.title") + " - " + (int) figure);

        // Must come before setNames, which names the components created here, and before the
        // fStatsTable calls below.
        layoutDataStats();
        setNames();

        // set up callbacks
        fMatlab = new Matlab();

        // set the number of rows of the table to show
        fStatsTable.setPreferredScrollableViewportSize(new Dimension(300,
                fStatsTable.getRowHeight() * NUM_ROWS));
        // pack runs after the viewport height is set, so the frame is sized to show all seven
        // rows. For example, with a 16-pixel row height the viewport is 300 by 112.
        pack();

        // Get the default location properties.
        Dimension size = getSize();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // The saved position defaults to (20, 40). CloseDataStatsCallback writes these preferences
        // when the window closes.
        int xLocation = Prefs.getIntegerPref("DataStatistics.XLocation", 20);
        int yLocation = Prefs.getIntegerPref("DataStatistics.YLocation", 40);

        // Keep the window on the screen.
        if (xLocation < 0)
            xLocation = 10;
        else if (xLocation + size.width > screenSize.width) {
            // Pulls the window back so its right edge fits on the screen. For example, a 1280-wide
            // screen, a 400-wide window and a saved x of 1000 give 1000 + 400 > 1280, so x becomes
            // 1280 - 400 - 8 = 872.
            xLocation = screenSize.width - size.width - 8;
            if (xLocation < 0)
                xLocation = 10;
        }
        if (yLocation < 0)
            yLocation = 10;
        else if (yLocation + size.height > screenSize.height) {
            // Same rule vertically with a 30-pixel margin. If the window is taller than the screen
            // the result is negative, and the check below resets it to 10.
            yLocation = screenSize.height - size.height - 30;
            if (yLocation < 0)
                yLocation = 10;
        }

        this.setLocation(xLocation, yLocation);

        // The packed size becomes the minimum that ResizeListener enforces.
        setMinimumSize(getSize(), getBounds());

        show();
        
        // Its close() override sends closing through closeDataStats, the same path as the Close
        // button, so the registry entry is removed and cleanup is requested.
        new DTWindowHandler(this) {
            
            public void close() {
                closeDataStats();
            }
            
        };

        // Asks "bfitopen" for this figure. The 8 matches the eight result entries RunnableInit
        // reads.
        fMatlab.fevalConsoleOutput("basicfitdatastat", 
                new Object[] {"bfitopen", fCurrentFigure, "ds"}, 8, new InitDataStatsCallback());
    }

    class InitDataStatsCallback implements CompletionObserver {

        /**
         * The status is ignored, and the raw result is handed to the event thread for unpacking.
         */
        public void completed(int status, Object result) {
            SwingUtilities.invokeLater(new RunnableInit(result));
        }
    }

    /**
     * Unpacks the "bfitopen" reply: [0] handles, [1] data names, [2] and [3] X and Y statistics,
     * [4] and [5] X and Y check flags, [6] and [7] column labels. Entries after [0] are read only
     * when there is at least one handle.
     */
    private class RunnableInit implements Runnable {

        Object[] result;

        public RunnableInit(Object value) {
            result = (Object[]) value;
        }

        public void run() {

            // The empty defaults cover the case where the figure has no data.
            fCurrentData = new double[1];
            String[] dataNames = new String[0];
            String[] xstats = new String[0];
            String[] ystats = new String[0];
            boolean[] xchecks = new boolean[0];
            boolean[] ychecks = new boolean[0];
            String xlabel = "";
            String ylabel = "";

            // Each element is a double[] whose first entry is a data handle.
            fHandleList = (Object[]) result[0];

            if (fHandleList.length > 0) {
                dataNames = (String[]) result[1];
                xstats = (String[]) result[2];
                ystats = (String[]) result[3];
                xchecks = (boolean[]) result[4];
                ychecks = (boolean[]) result[5];
                xlabel = (String) result[6];
                ylabel = (String) result[7];

                // The first data set becomes current, matching setSelectedIndex(0) below.
                double[] handle = (double[]) fHandleList[0];
                fCurrentData[0] = handle[0];
            }

            Dimension preferredSize = fDataChoice.getPreferredSize();
            // Only the width is changed, to 180 pixels. The height keeps its computed value.
            preferredSize.width = 180;
            fDataChoice.setPreferredSize(preferredSize);

            if (fHandleList.length > 0) {
                fDataChoice.removeAllItems();

                for (String dataName : dataNames) {
                    fDataChoice.addItem(dataName);
                }

                // The selection is made before the listener is added, so it does not trigger a
                // "bfitdatastatupdate" request for data that was just loaded.
                fDataChoice.setSelectedIndex(0);
                fDataChoice.addActionListener(fDataChoiceListener);
                // First attachment of TableListener. The updates below detach and reattach it
                // around their own writes.
                fStatsTable.getModel().addTableModelListener(fTableListener);

                updateStats(xstats, ystats);
                updateChecks(xchecks, ychecks);
                updateColumnNames(xlabel, ylabel);

            } else {
                // With no data, the table and Save stay disabled. RunnableAddData re-enables them
                // when the first data set arrives.
                enableDataStats(false);
            }
        }
    };

    /**
     * Set the names of objects so they can be identified by the accessibility API
     */
    private void setNames() {
        // The DataSelectorChoice Chooser
        AccessibleContext accessibleContext = fDataChoice.getAccessibleContext();
        // Component names let other code find these controls by name. The accessible strings come
        // from the resource bundle.
        fDataChoice.setName("DataSelectorChoice");
        accessibleContext.setAccessibleName( getRes( "accessName.DataSelectorChoice" ) );
        accessibleContext.setAccessibleDescription( getRes( "accessDesc.DataSelectorChoice" ) );

        fSaveToWorkspace.setName("Save");
        fHelpBut.setName("Help");
        fCloseBut.setName("Close");
        fStatsTable.setName("Table");

        accessibleContext = fStatsTable.getAccessibleContext();
        accessibleContext.setAccessibleName( getRes( "accessName.Table" ) );
        accessibleContext.setAccessibleDescription( getRes( "accessDesc.Table" ) );

        // Name of the frame itself.
        setName("Data Statistics");

        accessibleContext = getAccessibleContext();
        accessibleContext.setAccessibleName( getRes( "accessName.Panel" ) );
        accessibleContext.setAccessibleDescription( getRes( "accessDesc.Panel" ));
    }

    /**
     * Create and layout the interface components.
     */
    private void layoutDataStats() {
        // Layout of the whole frame: labels and the combo box at the top, the table in a scroll
        // pane in the center, and the buttons at the bottom.
        Container contentPane = getContentPane();

        AccessibleContext accessibleContext = contentPane.getAccessibleContext();
        accessibleContext.setAccessibleName( getRes( "accessName.Panel" ) );
        accessibleContext.setAccessibleDescription( getRes( "accessDesc.Panel" ) );

        // Create the overall layout for the content pane.
        contentPane.setLayout(new BorderLayout());

        // Stacks the two label rows vertically with no gap between them.
        VertFlowLayout vertLayout = new VertFlowLayout();
        vertLayout.setVgap(0);
        MJPanel tempPanel = new MJPanel(vertLayout);

        MJPanel rowOnePanel = new MJPanel(new FlowLayout(FlowLayout.LEFT));
        MJLabel label1 = new MJLabel(getRes("label.StatisticsFor"));
        rowOnePanel.add(label1);

        // Create the pulldown choice for data
        fDataChoice = new MJComboBox();
        // Associates the label with the combo box for accessibility.
        label1.setLabelFor(fDataChoice);
        rowOnePanel.add(fDataChoice);
        tempPanel.add(rowOnePanel);

        // Create a panel for the statistics
        MJPanel rowTwoPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT));
        MJLabel label2 = new MJLabel(getRes("label.CheckPlots"));
        rowTwoPanel.add(label2);
        tempPanel.add(rowTwoPanel);

        accessibleContext = tempPanel.getAccessibleContext();
        accessibleContext.setAccessibleName( getRes( "accessName.Panel" ) );
        accessibleContext.setAccessibleDescription( getRes( "accessDesc.Panel" ) );

        contentPane.add(tempPanel, BorderLayout.NORTH);

        MJPanel statsPanel = new MJPanel(new BorderLayout());
        // Indents the table 10 pixels on the left, right and bottom, with no top margin.
        statsPanel.setBorder(new EmptyBorder(0, 10, 10, 10)); // top, left, bottom, right

        /*
         * Lay out the table
         */
        fStatsTableModel = new CustomModel();
        fCustomStringRender = new CustomStringRenderer();
        // JTableX picks the renderer for each cell, which is why fCustomStringRender must exist
        // before the table is painted.
        fStatsTable = new JTableX(fStatsTableModel);
        label2.setLabelFor(fStatsTable);

        // Many properties of the table column headers must be set after
        // setting the model
        fStatsTableModel.setColumnIdentifiers(columnNames);
        // Columns stay in model order, so the view indexes passed to setValueAt and
        // getCellRenderer equal the fixed COL_ constants.
        fStatsTable.getTableHeader().setReorderingAllowed(false);

        accessibleContext = fStatsTable.getTableHeader().getAccessibleContext();
        accessibleContext.setAccessibleName( getRes( "accessName.TableHeader" ) );
        accessibleContext.setAccessibleDescription( getRes( "accessDesc.TableHeader" ) );

        // Remember the header color so the row label column can use it
        fHeaderColor = fStatsTable.getTableHeader().getBackground();

        // These lookups must run before the header values are replaced. Each column has no
        // explicit identifier, so TableColumn reports its header value as the identifier.
        XCheckCol = fStatsTable.getColumn("XCheck");
        YCheckCol = fStatsTable.getColumn("YCheck");
        firstCol = fStatsTable.getColumn(" ");
        XCol = fStatsTable.getColumn("X");
        YCol = fStatsTable.getColumn("Y");
        // Set the headers in the checkboxes to empty strings after
        // defining them ...
        XCheckCol.setHeaderValue("");
        YCheckCol.setHeaderValue("");
        // ... and set the widths of the columns and fix them at
        // a specific width so the strings will definitely display.
        XCheckCol.setMaxWidth(CHECK_COL_WIDTH);
        YCheckCol.setMaxWidth(CHECK_COL_WIDTH);

        // Compute how big the row label column needs to be.
        maxWidth = DEFAULT_MAX_LABEL_COL_WIDTH;
        Font font = fStatsTable.getFont();
        if (font != null) {
            // Measures every translated row label. For example, if the widest label is 42 pixels
            // wide, maxWidth becomes 52.
            FontMetrics fontMetrics = getFontMetrics(font);
            maxWidth = 0;
            for (String rowName : plotoptionsRowNames)
                maxWidth = Math.max(maxWidth, fontMetrics.stringWidth(rowName));
            maxWidth += ROW_LABEL_BUFFER;
        }

        // Setting the same minimum and maximum pins the label column to one width.
        firstCol.setMaxWidth(maxWidth);
        firstCol.setMinWidth(maxWidth);

        // Fit the columns into the available space.
        fStatsTable.sizeColumnsToFit(0);

        // Make sure that the selection color of the table is overridden
        // to be the same as the background so that selections on the Windows
        // look-and-feel will not show up.
        fStatsTable.setSelectionBackground(fStatsTable.getBackground());
        fStatsTable.setRowSelectionAllowed(true);
        fStatsTable.setColumnSelectionAllowed(true);

        // Put Booleans in the XCheckCol and YCheckCol columns.
        Object[] rowValues = new Object[5];
        rowValues[COL_XSTATS] = "";
        // Boolean.FALSE here makes CustomModel.getColumnClass report Boolean for the check
        // columns, so JTable edits them with a checkbox.
        rowValues[COL_XCHECKS] = false;
        rowValues[COL_YSTATS] = "";
        rowValues[COL_YCHECKS] = false;

        // Adds the six statistics min through std, leaving out range.
        for (int i = 0; i < plotoptionsRowNames.length - 1; i++) {
            rowValues[0] = " " + plotoptionsRowNames[i];
            fStatsTableModel.addRow(rowValues);
        }

        // add the range row
        rowValues[0] = " " + plotoptionsRowNames[RANGE_ROW];
        // The range row gets empty strings in the check columns. Together with the renderer rule
        // and isCellEditable, this means it never shows a checkbox.
        rowValues[COL_XCHECKS] = "";
        rowValues[COL_YSTATS] = "";
        rowValues[COL_YCHECKS] = "";
        fStatsTableModel.addRow(rowValues);
        statsPanel.add(new MJScrollPane(fStatsTable), BorderLayout.CENTER);

        accessibleContext = statsPanel.getAccessibleContext();
        accessibleContext.setAccessibleName( getRes( "accessName.Panel" ) );
        accessibleContext.setAccessibleDescription( getRes( "accessDesc.Panel" ) );
        contentPane.add(statsPanel, BorderLayout.CENTER);

        MJPanel buttonPanel = new MJPanel(new FlowLayout(FlowLayout.CENTER));

        fSaveToWorkspace = new MJButton(getRes("button.saveToWorkspace"));
        // The frame's own actionPerformed handles all three buttons, telling them apart by event
        // source.
        fSaveToWorkspace.addActionListener(this);

        fHelpBut = new MJButton(getRes("button.help"));
        fHelpBut.addActionListener(this);

        fCloseBut = new MJButton(getRes("button.close"));
        fCloseBut.addActionListener(this);

        buttonPanel.add(fSaveToWorkspace);
        buttonPanel.add(fHelpBut);
        buttonPanel.add(fCloseBut);

        accessibleContext = buttonPanel.getAccessibleContext();
        accessibleContext.setAccessibleName( getRes( "accessName.Panel" ) );
        accessibleContext.setAccessibleDescription( getRes( "accessDesc.Panel" ) );
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        
        // set the tooltips
        fSaveToWorkspace.setToolTipText(getRes("tooltip.save2work"));
        fHelpBut.setToolTipText(getRes("tooltip.help"));
        fCloseBut.setToolTipText(getRes("tooltip.closeDS"));

    }

    /**
     * Handle Save, Help and Close buttons.
     */
    public void actionPerformed(ActionEvent e) {
        // Saves the statistics of the selected data set. With 0 outputs and no observer, nothing
        // waits for the reply.
        if (e.getSource() == fSaveToWorkspace) {
            Object[] arguments = {"bfitsavedatastats", new Double(fCurrentData[0])};
            fMatlab.fevalConsoleOutput("basicfitdatastat", arguments, 0, (CompletionObserver) null);
        } else if (e.getSource() == fCloseBut) {
            closeDataStats();
        } else if (e.getSource() == fHelpBut) {
            // Opens help for the "ds" panel, also without waiting for a reply.
            Object[] arguments = {"bfithelp", "ds"};
            fMatlab.fevalConsoleOutput("basicfitdatastat", arguments, 0, (CompletionObserver) null);
        }
    }

    /**
     * Reacts to a new combo box selection. It disables the table and Save first;
     * DataChangedRunnable enables them again when the update reply arrives.
     */
    private class DataChoiceListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            enableDataStats(false);

            // The index is -1 when the combo box has no selection. The request is then skipped and
            // the panel stays disabled.
            int selectedIndex = ((MJComboBox) e.getSource()).getSelectedIndex();
            if (selectedIndex >= 0) {

                // fHandleList is always rebuilt in step with the combo box items, so the same
                // index gives that item's handle.
                double[] handle = (double[]) fHandleList[selectedIndex];
                fCurrentData[0] = handle[0];

                fDataChoice.repaint();

                // update the statistics
                Object[] arguments = {"bfitdatastatupdate", new Double(fCurrentFigure[0]), new Double(fCurrentData[0])};
                // Requests statistics for the new data set. The 6 matches the six result entries
                // DataChangedRunnable reads.
                fMatlab.fevalConsoleOutput("basicfitdatastat", arguments, 6, fDataChangedCallback);
            }
        }
    }

    private DataChangedCallback fDataChangedCallback = new DataChangedCallback();

    class DataChangedCallback implements CompletionObserver {

        public void completed(int status, Object result) {
            SwingUtilities.invokeLater(new DataChangedRunnable(result));
        }
    }

    /**
     * Reply layout: [0] and [1] are statistics, [2] and [3] check flags, [4] and [5] column
     * labels. The panel is enabled only after all of them have been applied.
     */
    private class DataChangedRunnable implements Runnable {

        Object[] result;

        public DataChangedRunnable(Object value) {
            result = (Object[]) value;
        }

        public void run() {
            // update the displays
            String[] xstats = (String[]) result[0];
            String[] ystats = (String[]) result[1];
            boolean[] xchecks = (boolean[]) result[2];
            boolean[] ychecks = (boolean[]) result[3];
            String xlabel = (String) result[4];
            String ylabel = (String) result[5];

            updateStats(xstats, ystats);
            updateChecks(xchecks, ychecks);

            updateColumnNames(xlabel, ylabel);

            enableDataStats(true);
        }
    }

    /**
     * Invoked after the case where the data has been modified
     * 
     */
    public void dataModified(String[] xstats, String[] ystats,
            java.lang.String xlabel, java.lang.String ylabel) {
        // Can be called from any thread. The table work is queued on the event thread.
        SwingUtilities.invokeLater(new RunnableDataModified(xstats, ystats, xlabel, ylabel));
    }

    /**
     * For changed data: clears every checkbox on the six statistic rows, then writes new
     * statistics and headers. New check states are not supplied here.
     */
    private class RunnableDataModified implements Runnable {
        String[] xstats;

        String[] ystats;

        String xlabel;

        String ylabel;

        public RunnableDataModified(String[] xstats, String[] ystats,
                java.lang.String xlabel, java.lang.String ylabel) {
            this.xstats = xstats;
            this.ystats = ystats;
            this.xlabel = xlabel;
            this.ylabel = ylabel;
        }

        public void run() {
            // Without detaching the listener, each false written below would send a
            // "bfitplotdatastats" request with 0.
            fStatsTable.getModel().removeTableModelListener(fTableListener);

            // clear the checked boxes
            for (int i = 0; i < NUM_ROWS - 1; i++) {
                fStatsTable.setValueAt(false, i, COL_XCHECKS);
                fStatsTable.setValueAt(false, i, COL_YCHECKS);
            }

            fStatsTable.getModel().addTableModelListener(fTableListener);
            // update the statistics
            updateStats(xstats, ystats);
            updateColumnNames(xlabel, ylabel);
        }
    }

    /**
     * Handle the user editing the "Check Plots" columns
     */
    private class TableListener implements TableModelListener {
        /**
         * Reacts only to UPDATE events, so the INSERT events from addRow are ignored. The row
         * indexes plotoptions, and column 2 means X while any other column is treated as Y. Only
         * cells in columns 2 and 4 are editable. For example, checking Y on row 2 sends
         * {"bfitplotdatastats", handle, "mean", "y", 1}.
         */
        public void tableChanged(TableModelEvent e) {
            if (e.getType() == TableModelEvent.UPDATE) {
                int firstRow = e.getFirstRow();
                int column = e.getColumn();
                String axis;

                Object[] arguments = new Object[5];
                arguments[0] = "bfitplotdatastats";
                arguments[1] = new Double(fCurrentData[0]);
                arguments[2] = plotoptions[firstRow];

                if (column == 2)
                    axis = "x";
                else
                    axis = "y";

                arguments[3] = axis;
                // The cast relies on check cells holding Booleans, which layoutDataStats,
                // updateChecks and the clearing code always store there.
                if ((Boolean) (fStatsTableModel.getValueAt(firstRow, column)))
                    arguments[4] = new Integer(1);
                else
                    arguments[4] = new Integer(0);

                fMatlab.fevalConsoleOutput("basicfitdatastat", arguments, 0, (CompletionObserver) null);
            }
        }
    }

    /**
     * Re-enable the panel when asked from MATLAB
     */
    public void enableDataStatsFromM() {
        // Queued on the event thread like the other calls coming from the data side.
        SwingUtilities.invokeLater(new RunnableEnableDataStats());
    }

    private class RunnableEnableDataStats implements Runnable {
        public void run() {
            enableDataStats(true);
        }
    }

    /**
     * Change the enable state of the fields in the data statistics panel.
     */
    public void enableDataStats(boolean state) {
        // Only the table and Save are toggled. The combo box stays usable, so the user can still
        // pick another data set.
        fStatsTable.setEnabled(state);
        fSaveToWorkspace.setEnabled(state);
    }

    /**
     * Given some new data just make the display reflect the statistics
     */
    private void updateStats(String[] xstats, String[] ystats) {
        // Detaches the listener so these writes are not read as check toggles. Otherwise each
        // UPDATE on column 1 or 3 would reach TableListener and hit its Boolean cast on a String
        // cell.
        fStatsTable.getModel().removeTableModelListener(fTableListener);

        for (int i = 0; i < xstats.length; i++) {
            // A trailing space keeps right-aligned text off the cell border, so "3.5" is stored as
            // "3.5 ". Row i gets xstats[i] and ystats[i]; rows past the length of xstats keep
            // their old values.
            fStatsTable.setValueAt(xstats[i] + " ", i, COL_XSTATS);
            fStatsTable.setValueAt(ystats[i] + " ", i, COL_YSTATS);
        }

        fStatsTable.getModel().addTableModelListener(fTableListener);

    }

    /**
     * Update the table header column
     */
    public void updateColumnNames(String xlabel, String ylabel) {
        // Setting header values does not change the model. The listener is still detached here so
        // this method is symmetric with the other updates.
        fStatsTable.getModel().removeTableModelListener(fTableListener);

        // Reset the column names.
        XCol.setHeaderValue(xlabel);
        YCol.setHeaderValue(ylabel);

        // set all the widths again
        firstCol.setMaxWidth(maxWidth);
        firstCol.setMinWidth(maxWidth);
        XCheckCol.setMaxWidth(CHECK_COL_WIDTH);
        YCheckCol.setMaxWidth(CHECK_COL_WIDTH);

        fStatsTable.sizeColumnsToFit(0);
        // Repaints the whole frame so the new header text is shown.
        dataStats.repaint();
        
        fStatsTable.getModel().addTableModelListener(fTableListener);
    }

    /**
     * Given some new data just make the display reflect the validity of this statistic
     */
    private void updateChecks(boolean[] xchecks, boolean[] ychecks) {
        // Detaches the listener so that setting checks from data does not send plot requests back.
        fStatsTable.getModel().removeTableModelListener(fTableListener);

        // Writes a Boolean for each entry of xchecks; ychecks is read at the same index. Rows past
        // the array length are left as they are.
        for (int i = 0; i < xchecks.length; i++) {
            if (xchecks[i])
                fStatsTable.setValueAt(true, i, COL_XCHECKS);
            else
                fStatsTable.setValueAt(false, i, COL_XCHECKS);

            if (ychecks[i])
                fStatsTable.setValueAt(true, i, COL_YCHECKS);
            else
                fStatsTable.setValueAt(false, i, COL_YCHECKS);
        }

        fStatsTable.getModel().addTableModelListener(fTableListener);
    }

    /**
     * Clear out the panel
     */
    private void clearDataStats() {
        // Need to remove the table model listener
        // before clearDataStats as setValueAt invokes
        // TableListener::tableChanged().
        fStatsTable.getModel().removeTableModelListener(fTableListener);

        // The callers of clearDataStats detach the combo box listener first, so emptying the list
        // sends no update request.
        fDataChoice.removeAllItems();

        // Resets the six statistic rows, including their checkboxes.
        for (int i = 0; i < NUM_ROWS - 1; i++) {
            fStatsTable.setValueAt(" ", i, COL_XSTATS);
            fStatsTable.setValueAt(" ", i, COL_YSTATS);
            fStatsTable.setValueAt(false, i, COL_XCHECKS);
            fStatsTable.setValueAt(false, i, COL_YCHECKS);
        }
       
        // The range row has no checkboxes, so only its two statistic cells are reset.
        fStatsTable.setValueAt(" ", RANGE_ROW, COL_XSTATS);
        fStatsTable.setValueAt(" ", RANGE_ROW, COL_YSTATS);
        
        fStatsTable.getModel().addTableModelListener(fTableListener);
        // Called after the listener is reattached because updateColumnNames does its own detach
        // and reattach.
        updateColumnNames("X", "Y");
    }

    /**
     * When clients add data to the Data Statistics panel they should call this method.
     * 
     * [SIDE EFFECT] - adds data to the panel
     */
    public void addData(Object[] handles, String[] datanames, int index, String[] xstats, String[] ystats,
            boolean[] xchecks, boolean[] ychecks) {
        // Can be called from any thread. The list rebuild is queued on the event thread.
        SwingUtilities.invokeLater(new RunnableAddData(handles, datanames, index, xstats, ystats, xchecks, ychecks));
    }

    /**
     * Rebuilds the data list after data was added. index is 1-based; for example, index 2 with
     * three names selects the second item. A null xstats means only the list and selection change.
     * The panel is enabled only when exactly one data set exists.
     */
    private class RunnableAddData implements Runnable {
        Object[] handles;

        String[] datanames;

        int index;

        String[] xstats;

        String[] ystats;

        boolean[] xchecks;

        boolean[] ychecks;

        public RunnableAddData(Object[] handles, String[] datanames, int index, String[] xstats, String[] ystats,
                boolean[] xchecks, boolean[] ychecks) {
            this.handles = handles;
            this.datanames = datanames;
            this.index = index;
            this.xstats = xstats;
            this.ystats = ystats;
            this.xchecks = xchecks;
            this.ychecks = ychecks;
        }

        public void run() {
            // resetting the index of the current datahandle
            fDataChoice.removeActionListener(fDataChoiceListener);

            // remove all and add them back one by one
            fDataChoice.removeAllItems();

            // Handles arrive as Double objects here but are stored as double[] so every reader of
            // fHandleList can cast them the same way.
            fHandleList = new Object[datanames.length];
            for (int i = 0; i < datanames.length; i++) {
                fDataChoice.addItem(datanames[i]);

                double[] handleValue = new double[1];
                handleValue[0] = ((Double) handles[i]).doubleValue();
                fHandleList[i] = (Object) handleValue;
            }

            // Converts the 1-based index to the combo box's 0-based index. The listener is
            // detached, so this selection sends no request.
            fDataChoice.setSelectedIndex(index - 1); // zero based
            fDataChoice.repaint();

            if (xstats != null) {
                double[] handle = (double[]) fHandleList[index - 1];
                fCurrentData[0] = handle[0];

                updateStats(xstats, ystats);
                updateChecks(xchecks, ychecks);

                // A single data set means the panel may still be disabled from having no data, so
                // it is enabled here.
                if (datanames.length == 1) {
                    enableDataStats(true);
                }

                
            }
            fDataChoice.addActionListener(fDataChoiceListener);
        }
    }

    /**
     * When clients remove data from the Data Statistics panel they should call this method.
     */
    public void removeData(Object[] handles, String[] datanames, int index, String[] xstats, String[] ystats,
            boolean[] xchecks, boolean[] ychecks, String xcolname, String ycolname) {

        SwingUtilities.invokeLater(new RunnableRemoveData(handles, datanames, index, xstats, ystats, xchecks, ychecks,
                xcolname, ycolname));
    }

    /**
     * Rebuilds the list after data was removed. index > 0 means some data remains, and index is
     * 1-based as in RunnableAddData. Otherwise the table is cleared and disabled. Column headers
     * are updated only when statistics are supplied.
     */
    private class RunnableRemoveData implements Runnable {
        Object[] handles;

        String[] datanames;

        int index;

        String[] xstats;

        String[] ystats;

        boolean[] xchecks;

        boolean[] ychecks;

        String xcolname;

        String ycolname;

        public RunnableRemoveData(Object[] handles, String[] datanames, int index, String[] xstats, String[] ystats,
                boolean[] xchecks, boolean[] ychecks, String xcolname, String ycolname) {
            this.handles = handles;
            this.datanames = datanames;
            this.index = index;
            this.xstats = xstats;
            this.ystats = ystats;
            this.xchecks = xchecks;
            this.ychecks = ychecks;
            this.xcolname = xcolname;
            this.ycolname = ycolname;
        }

        public void run() {
            // Stop listening while the list is rebuilt
            fDataChoice.removeActionListener(fDataChoiceListener);

            // remove all and add them back one by one
            fDataChoice.removeAllItems();

            if (index > 0) {
                // some data is still left to select

                fHandleList = new Object[datanames.length];
                for (int i = 0; i < datanames.length; i++) {
                    fDataChoice.addItem(datanames[i]);

                    double[] handleValue = new double[1];
                    handleValue[0] = ((Double) handles[i]).doubleValue();
                    fHandleList[i] = (Object) handleValue;
                }

                // Converts the 1-based index to a 0-based one, with the listener detached.
                fDataChoice.setSelectedIndex(index - 1);

                if (xstats != null) {
                    double[] handle = (double[]) fHandleList[index - 1];
                    fCurrentData[0] = handle[0];

                    // grab the stats
                    updateStats(xstats, ystats);
                    updateChecks(xchecks, ychecks);

                    updateColumnNames(xcolname, ycolname);
                }
            } else {
                clearDataStats(); // The side effect is that it clears
                // out the table
                enableDataStats(false);
            }
            fDataChoice.addActionListener(fDataChoiceListener);
        }
    }

    /**
     * When a statistic line is removed from the plot, clients should call this method.
     */
    public void removeStatLine(boolean[] xchecks, boolean[] ychecks) {
        // Queued on the event thread. Only check states change; statistics are left as they are.
        SwingUtilities.invokeLater(new RunnableRemoveStatLine(xchecks, ychecks));
    }

    private class RunnableRemoveStatLine implements Runnable {

        boolean[] xchecks;

        boolean[] ychecks;

        public RunnableRemoveStatLine(boolean[] xchecks, boolean[] ychecks) {
            this.xchecks = xchecks;
            this.ychecks = ychecks;
        }

        public void run() {
            updateChecks(xchecks, ychecks);
        }
    }

    /**
     * Setup some callbacks and allow blocking before destroying the dialog.
     * 
     * [SIDE EFFECT] - cleans up the client code
     */
    public void closeDataStats() {
        // A second call finds no entry and does nothing, so repeated close requests send cleanup
        // only once.
        int indexOf = sDataStats.indexOf(this);

        if (indexOf != -1) {
            
            // Both vectors are removed at the same index so the registry stays aligned for later
            // lookups.
            sDataStats.removeElementAt(indexOf);
            sFigHandles.removeElementAt(indexOf);

            Object[] arguments = {"bfitdatastatcleanup", new Double(fCurrentFigure[0])};
            
            // The window is disposed only after the cleanup reply, in CloseDataStatsCallback.
            fMatlab.fevalConsoleOutput("basicfitdatastat", arguments, 0, fCloseDataStatsCallback);
        }
    }

    private CloseDataStatsCallback fCloseDataStatsCallback = new CloseDataStatsCallback();

    private class CloseDataStatsCallback implements CompletionObserver {
        /**
         * Runs when "bfitdatastatcleanup" completes. It saves the current location for the
         * constructor to read next time, then disposes the frame on the event thread and waits for
         * that to finish.
         */
        public void completed(int status, Object result) {

            // Save the current location.
            Point location = DataStatistics.this.getLocation();
            Prefs.setIntegerPref("DataStatistics.XLocation", location.x);
            Prefs.setIntegerPref("DataStatistics.YLocation", location.y);

            Runnable action = new Runnable() {
                public void run(){
                    DataStatistics.this.dispose();
                }
            };
            
            try {
                AWTUtilities.invokeAndWait(action);
            } catch (Throwable e){
                Log.logThrowable(e);
            }
        }
    }

    /*
     * Inner classes
     */
    // This class helps us mask the cell renderer of the JTable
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
         * Reports the class of the first non-null value in the column. Column 2 yields Boolean
         * because row 0 holds Boolean.FALSE, column 0 yields String, and an empty model yields
         * Object. JTable uses this class to pick the default checkbox editor.
         */
        public Class getColumnClass(int c) {
            Class result = Object.class;
            int rows = getRowCount();

            for (int r = 0; r < rows; r++) {
                Object o = getValueAt(r, c);

                if (o != null) {
                    result = o.getClass();
                    break;
                }
            }
            return result;
        }

        /**
         * Only the check columns on rows 0 to 5 are editable. For example, (3, 4) is editable,
         * while (6, 2) and (3, 1) are not.
         */
        public boolean isCellEditable(int r, int c) {
            //Note that the data/cell address is constant,
            //no matter where the cell appears onscreen.

            // if the row is range, it cannot be edited
            return (r == RANGE_ROW) ? false : ((c == COL_XCHECKS) ? true : ((c == COL_YCHECKS) ? true : false));

        }
    }

    /**
     * Quick class to mask the JTable cell renderer.
     * 
     * Column 0 should have the labels for the row (they're String's) -- the other columns will be 'real' values
     */
    private class CustomStringRenderer extends DefaultTableCellRenderer {
        /**
         * The shared instance is reconfigured on every call: column 0 is left-aligned with the
         * header color, and other columns are right-aligned with the table background. For a null
         * value these settings are skipped, so the settings from the previous call stay in effect.
         */
        public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {

            if (value != null) {
                if (column != 0) {
                    setHorizontalAlignment(SwingConstants.RIGHT);
                    setBackground(table.getBackground());
                } else {
                    setHorizontalAlignment(SwingConstants.LEFT);
                    setBackground(fHeaderColor);
                }
            }

            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }

    }

    /**
     * Set the minimum sizes of the window so that it cannot reach zero points wide ...
     */
    private Dimension fMinSize = null;

    /**
     * Bounds after the last resize or move that was handled. resize compares against them to tell
     * which edge the user dragged.
     */
    private Rectangle fOldBounds = null;

    private ResizeListener fResizeListener;

    private DataStatistics dataStats;

    /**
     * Records the minimum size and starting bounds, then starts listening for resizes. Call it
     * only after the frame has been packed and placed.
     */
    private void setMinimumSize(Dimension min, Rectangle bounds) {
        fMinSize = min;
        fOldBounds = bounds;

        fResizeListener = new ResizeListener();
        addComponentListener(fResizeListener);
    }

    /**
     * Moves also call resize so that fOldBounds follows the window's position. A later shrink is
     * then compared with the current edges rather than stale ones.
     */
    private class ResizeListener extends ComponentAdapter {
        /**
         * Called when the resize event has been received
         */
        public void componentResized(ComponentEvent e) {
            resize();
        }

        /**
         * Called when the move event has been received
         */
        public void componentMoved(ComponentEvent e) {
            resize();
        }
    }

    /**
     * Maps table rows to cell editors.
     */
    public class RowEditorModel {
        /**
         * Editors keyed by the boxed row index. Adding another editor for the same row replaces
         * the earlier one.
         */
        private Hashtable<Integer, TableCellEditor> data;

        public RowEditorModel() {
            data = new Hashtable<Integer, TableCellEditor>();
        }

        public void addEditorForRow(int row, TableCellEditor e) {
            data.put(row, e);
        }

        public void removeEditorForRow(int row) {
            data.remove(new Integer(row));
        }

        public TableCellEditor getEditor(int row) {
            return data.get(new Integer(row));
        }
    }

    /**
     * MJTable subclass whose only override picks the renderer for each cell.
     */
    public class JTableX extends MJTable {

        public JTableX() {
            super();
        }

        public JTableX(TableModel tm) {
            super(tm);
        }

        public JTableX(TableModel tm, TableColumnModel cm) {
            super(tm, cm);
        }

        public JTableX(TableModel tm, TableColumnModel cm, ListSelectionModel sm) {
            super(tm, cm, sm);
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

        protected RowEditorModel rm = null;

        // implement a table cell renderer to mask the default
        public TableCellRenderer getCellRenderer(int row, int column) {

            // Check columns outside the range row use JTable's Boolean renderer, which draws a
            // checkbox. Every other cell, including (6, 2), uses the shared string renderer.
            TableCellRenderer tmpRenderer = ((row != RANGE_ROW) && ((column == 2) || (column == 4))) ? 
                    getDefaultRenderer(Boolean.class) : fCustomStringRender;

            return tmpRenderer;
            
        }

    }

    /**
     * Resize the window. Initiated by the resize listener
     */
    private void resize() {
        // Remove the resize listener first so that it doesn't
        // respond to the resizing.
        removeComponentListener(fResizeListener);

        // Enforces the minimum size on each axis separately. If the edge nearest the origin did
        // not move, it stays put. Otherwise the far edge is kept: for example, with old x 100, new
        // x 250, new width 150 and minimum 300, x becomes 250 + 150 - 300 = 100, so the right edge
        // stays at 400.
        Rectangle bounds = getBounds();
        if (bounds.width < fMinSize.width || bounds.height < fMinSize.height) {
            Rectangle newBounds = new Rectangle();
            if (bounds.width < fMinSize.width) {
                newBounds.width = fMinSize.width;
                if (bounds.x == fOldBounds.x)
                    newBounds.x = fOldBounds.x;
                else
                    newBounds.x = bounds.x + bounds.width - fMinSize.width;
            } else {
                newBounds.width = bounds.width;
                newBounds.x = bounds.x;
            }

            if (bounds.height < fMinSize.height) {
                newBounds.height = fMinSize.height;
                if (bounds.y == fOldBounds.y)
                    newBounds.y = fOldBounds.y;
                else
                    newBounds.y = bounds.y + bounds.height - fMinSize.height;
            } else {
                newBounds.height = bounds.height;
                newBounds.y = bounds.y;
            }

            setBounds(newBounds);
            // Lays the contents out again at the corrected size.
            validate();
        }
        // Records the accepted bounds for the next comparison before listening again.
        fOldBounds = getBounds();
        addComponentListener(fResizeListener);
    }

    /**
     * Given a string key for a ResourceBundle, return the String resource from the bundle.
     * 
     * @param key
     * @return String
     */
    private String getRes(String key) {
        // ResourceBundle.getString throws when a key is missing. A missing key instead yields
        // "MISSING RESOURCE: " followed by the key, so the window still builds.
        String resource = null;
        try {
            resource = fRes.getString(key);
        } catch (Exception e) {
            resource = "MISSING RESOURCE: " + key;
        }
        return resource;
    }

}
