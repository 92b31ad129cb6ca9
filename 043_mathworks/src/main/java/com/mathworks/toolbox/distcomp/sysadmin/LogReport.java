/*
 * Shows test results as a read-only, tab-aligned text table inside a scroll pane, with a combo box
 * and two radio buttons below it for choosing the sort column and direction. Each constructor runs
 * init, which builds the widgets once and then hands the results to setData. setData turns each
 * result into one row of fData, one cell per LogColumn, indexed by ordinal. Every change to the
 * sort controls updates fSortColumn or fSortDown and calls refreshData, which sorts fData in place
 * and then calls refreshText to rebuild the styled text.
 */
package com.mathworks.toolbox.distcomp.sysadmin;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextPane;
import com.mathworks.toolbox.distcomp.sysadmin.data.TestResultData;
import com.mathworks.toolbox.distcomp.sysadmin.data.TestResultDataFilter;
import com.mathworks.toolbox.distcomp.sysadmin.data.TestResultsContainer;
import com.mathworks.toolbox.distcomp.sysadmin.resources.ResourceStatics;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

/**
 * Log reporting panel.
 */
public class LogReport extends MJPanel {
    
    /** The text pane in which we display the log report. */
    private MJTextPane fTextPane;
    
    /** Current sort column. */    
    private LogColumn fSortColumn = LogColumn.ID;
    
    /** Sort in descending (down) order? */
    private boolean fSortDown = false;
    
    /** Table data to be displayed in the log report. */
    private Object[][] fData;

    /** Used for formatting dates. */
    private static final DateFormat DATE_FORMAT =
        DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
    
    /**
     * Creates a new log report.
     * 
     * @param  testResultsContainer  Test results container.
     * @throws IllegalArgumentException  Thrown if
     * <code>testResultsContainer</code> is <code>null</code>.
     */
    public LogReport(TestResultsContainer testResultsContainer) {
        // Passes a null filter, so the container decides which results a null filter returns.
        this(testResultsContainer, null);
    }

    /**
     * Creates a new log report.
     * @param  testResultsContainer  Test results container.
     * @param  filter  Test result data filter.
     * @throws IllegalArgumentException  Thrown if
     * <code>testResultsContainer</code> is <code>null</code>.
     */
    public LogReport(TestResultsContainer testResultsContainer,
                     TestResultDataFilter filter) {
        if (testResultsContainer == null)
            throw new IllegalArgumentException(
                "testResultsContainer cannot be null");
        // The container is checked before init, so a null container fails before any widgets are
        // built.
        init(testResultsContainer.getTestResults(filter));
    }

    /**
     * Creates a new log report.
     * 
     * @param testResults   Test results.
     */
    public LogReport(TestResultData[] testResults) {
        // There is no null check here, so a null array throws a NullPointerException when setData
        // reads its length.
        init(testResults);
    }

    /**
     * Swaps in new data without rebuilding the layout or applying a filter; the current sort
     * controls stay as they are.
     */
    void setTestResults(TestResultsContainer testResultsContainer) {
        setData(testResultsContainer.getTestResults());
    }
    
    /**
     * Initializes the panel.
     */
    private void initLayout() {
        fTextPane = new MJTextPane();
        fTextPane.setEditable(false);
        fTextPane.setWrapping(false);
        MJScrollPane scrollPane = new MJScrollPane(fTextPane);
        
        // The combo box lists every LogColumn and starts on the current sort column, ID by
        // default.
        final MJComboBox sortByBox = new MJComboBox(LogColumn.values());
        sortByBox.setSelectedItem(fSortColumn);
        sortByBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fSortColumn = (LogColumn) sortByBox.getSelectedItem();
                refreshData();
            }
        });
        // Capping the maximum size at the preferred size keeps the vertical BoxLayout from
        // stretching the combo box across the panel.
        sortByBox.setMaximumSize(sortByBox.getPreferredSize());
        
        AbstractAction upAction = new AbstractAction(ResourceStatics.sRes.getString("results.log.sort.up")) {
            public void actionPerformed(ActionEvent e) {
                fSortDown = false;
                refreshData();
            }
        };
        MJRadioButton upButton = new MJRadioButton(upAction);
        
        AbstractAction downAction = new AbstractAction(ResourceStatics.sRes.getString("results.log.sort.down")) {
            public void actionPerformed(ActionEvent e) {
                fSortDown = true;
                refreshData();
            }
        }; 
        MJRadioButton downButton = new MJRadioButton(downAction);
        
        // Selecting "up" at start matches the initial fSortDown value of false.
        upButton.setSelected(true);
        
        ButtonGroup group = new ButtonGroup();
        group.add(downButton);
        group.add(upButton);
        
        MJPanel upDownPanel = new MJPanel();
        upDownPanel.setLayout(new BoxLayout(upDownPanel, BoxLayout.X_AXIS));
        upDownPanel.add(upButton);
        upDownPanel.add(Box.createRigidArea(new Dimension(12, 0)));
        upDownPanel.add(downButton);
        upDownPanel.setAlignmentX(LEFT_ALIGNMENT);
        sortByBox.setAlignmentX(LEFT_ALIGNMENT);
        
        MJPanel rightSidePanel = new MJPanel();
        rightSidePanel.setLayout(new BoxLayout(rightSidePanel, BoxLayout.Y_AXIS));
        rightSidePanel.add(sortByBox);
        rightSidePanel.add(Box.createRigidArea(new Dimension(0, 12)));
        rightSidePanel.add(upDownPanel);
        rightSidePanel.setAlignmentY(TOP_ALIGNMENT);
        
        MJLabel label = new MJLabel(ResourceStatics.sRes.getString("results.log.sort.label") + ":");
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        label.setAlignmentY(TOP_ALIGNMENT);
        
        MJPanel bottomPanel = new MJPanel();
        bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
        bottomPanel.add(Box.createHorizontalGlue());
        bottomPanel.add(label);
        bottomPanel.add(Box.createRigidArea(new Dimension(12, 0)));
        bottomPanel.add(rightSidePanel);
        
        bottomPanel.setBorder(new EmptyBorder(12, 12, 12, 12));
        
        this.setLayout(new BorderLayout());
        this.add(scrollPane);
        this.add(bottomPanel, BorderLayout.SOUTH);
    }
    
    private void setData(TestResultData[] testResults) {
        // Each row has one slot per LogColumn, so cells are always addressed by col.ordinal().
        fData = new Object[testResults.length][LogColumn.values().length];
        
        // Rows keep the order of testResults; sorting only happens in refreshData.
        for (int i = 0; i < testResults.length; i++) {
            TestResultData result = testResults[i];

            for (LogColumn col : LogColumn.values())
                fData[i][col.ordinal()] =
                    getFieldValue(result, i, col);
        }
        
        refreshText();
    }
    
    private void init(TestResultData[] testResults) {
        initLayout();
        setData(testResults);
    }

    /**
     * Updates the displayed text.
     */
    private void refreshText()
    {
        // Row 0 of tableStrValues holds the localized column headers, and data row i is stored at
        // index i + 1.
        LogColumn[] columns = LogColumn.values();

        String[][] tableStrValues =
            new String[fData.length + 1][columns.length];

        for (int i = 0; i < columns.length; i++)
            tableStrValues[0][i] = columns[i].getName();
        
        for (int i = 0; i < fData.length; i++) {
            for (int j = 0; j < columns.length; j++) {
                // START and STOP values go through the shared medium date-time format, other
                // values use toString, and null cells stay null.
                tableStrValues[i + 1][j] = 
                    fData[i][columns[j].ordinal()] != null
                        ?   (columns[j] == LogColumn.START || columns[j] == LogColumn.STOP
                                ? DATE_FORMAT.format(fData[i][columns[j].ordinal()])
                                : fData[i][columns[j].ordinal()].toString())
                        :   null;
            }
        }
        
        //
        // Calculate optimal column widths
        //
        
        FontMetrics boldMetrics =
            fTextPane.getFontMetrics(fTextPane.getFont().deriveFont(Font.BOLD));
        FontMetrics plainMetrics =
            fTextPane.getFontMetrics(fTextPane.getFont());
        
        int[] colWidths = new int[columns.length];
        // Only the header row is measured in bold; after the first pass currMetrics switches to
        // plain metrics for every data row.
        FontMetrics currMetrics = boldMetrics;
        // Each column's width is the widest string it holds in pixels, header included.
        for (String[] items : tableStrValues) {

            for (int i = 0; i < columns.length; i++) {
                colWidths[i] = Math.max(
                    colWidths[i],
                    currMetrics.stringWidth(String.valueOf(items[i])));
            }
            
            currMetrics =
                plainMetrics;
        }
        
        //
        // Build table
        //

        ArrayList<int[]> highlightedCells = new ArrayList<int[]>();

        StringBuffer textBuffer = new StringBuffer();
        for (String[] items : tableStrValues) {
            int i = 0;
            for (String item : items) {
                // The comparison uses i before it is incremented, so it checks the current cell's
                // column index against the sort column.
                boolean colIsSorted =
                    i++ == fSortColumn.ordinal();
                // The start offset only matters when the cell is in the sorted column; the 0
                // otherwise is never used.
                int highlightedCellStart =
                    colIsSorted ? textBuffer.length() : 0;
                // Every cell, the last one included, ends with a tab, and the recorded highlight
                // length covers that tab.
                textBuffer.append(item).append("\t");
                if (colIsSorted) {
                    highlightedCells.add(
                        new int[] {
                            highlightedCellStart,
                            textBuffer.length() - highlightedCellStart});
                }
            }
            textBuffer.append("\n");
        }
        
        //
        // Set tab stops
        //
        
        int tab = 0;
        ArrayList<TabStop> tabStops = new ArrayList<TabStop>();
        for (int i = 0; i < columns.length; i++) {
            // Tab stops add up: with widths 30 and 50, the stops fall at 42 and 104, which leaves
            // a 12-pixel gap after each column.
            tab += 12 + colWidths[i];
            tabStops.add(new TabStop(tab));
        }
        TabSet tabSet = new TabSet(tabStops.toArray(new TabStop[] {}));
        // The tab set is put on the logical style before setText, so the new text is laid out with
        // these stops.
        Style style = fTextPane.getLogicalStyle();
        StyleConstants.setTabSet(style, tabSet);
        fTextPane.setLogicalStyle(style);
        fTextPane.setText(textBuffer.toString());        
        
        //
        // Highlight table
        //
        
        StyledDocument textDoc =
            fTextPane.getStyledDocument();
        // The pane's input attribute set is reused as a scratch set for every style pass below.
        MutableAttributeSet attrSet =
            fTextPane.getInputAttributes();
        
        StyleConstants.setBackground(
            attrSet,
            fTextPane.getBackground());
        StyleConstants.setBold(
            attrSet,
            false);
        // With replace set to true, this pass resets all text to the pane background and non-bold,
        // which clears the highlights from the previous refresh.
        textDoc.setCharacterAttributes(
            0, textBuffer.length(),
            attrSet,
            true);
        
        // The header is the text up to the first newline, i.e. row 0.
        int headerLength = fTextPane.getText().indexOf('\n');
        
        StyleConstants.setBold(
            attrSet,
            true);
        // With replace set to false, bold is merged onto the header without changing its other
        // attributes.
        textDoc.setCharacterAttributes(
            0, headerLength,
            attrSet,
            false);
        
        StyleConstants.setBackground(
            attrSet,
            new Color(255, 0xf1, 0xd8));        
        // The first recorded cell is the header's sorted cell, so it keeps bold along with the
        // tint; after it, bold is turned off for the data cells.
        for (int[] pos : highlightedCells) {
            textDoc.setCharacterAttributes(
                pos[0], pos[1],
                attrSet,
                false);
            
            StyleConstants.setBold(
                attrSet,
                false);
        }
        
        // Moving the caret to 0 scrolls the view back to the top after the text is replaced.
        fTextPane.setCaretPosition(0);
    }
    
    private void refreshData() {
        // If no sort column is set, the sort falls back to ID.
        final LogColumn sortCol =
            fSortColumn != null ? fSortColumn : LogColumn.ID;
        
        // Multiplying each comparison by -1 reverses the order for a descending sort.
        final int sortDir = fSortDown ? -1 : 1;
        Comparator<Object[]> logReportRowComparator =
            new Comparator<Object[]>() {
                public int compare(Object[] o1, Object[] o2) {
                    Object fieldVal1 = o1[sortCol.ordinal()];
                    Object fieldVal2 = o2[sortCol.ordinal()];
                    
                    // A null cell counts as the smallest value, so nulls come first when ascending
                    // and last when descending.
                    if (fieldVal1 == null && fieldVal2 == null)
                        return 0;
                    if (fieldVal1 == null)
                        return -sortDir;
                    if (fieldVal2 == null)
                        return sortDir;
                    
                    // Values that are not Comparable are compared by their toString text.
                    if (!(fieldVal1 instanceof Comparable)) {
                        fieldVal1 = fieldVal1.toString();
                        fieldVal2 = fieldVal2.toString();                    
                    }
                    
                    // Blank or whitespace-only strings are ranked the same way as nulls.
                    if (fieldVal1 instanceof String) {
                        boolean isField1Empty =
                            ((String)fieldVal1).trim().length() == 0;
                        boolean isField2Empty =
                            ((String)fieldVal2).trim().length() == 0;
                        if (isField1Empty && isField2Empty)
                            return 0;
                        if (isField1Empty)
                            return -sortDir;
                        if (isField2Empty)
                            return sortDir;
                    }
                    // For example, when sorting down, compareTo returning 1 becomes -1, so the
                    // larger value comes first.
                    return ((Comparable)fieldVal1).compareTo(fieldVal2) * sortDir;
                }
            };
            
        // The sort happens in place on fData, so the next sort starts from this order.
        Arrays.sort(
            fData,
            logReportRowComparator);
        
        refreshText();
    }
    
    /**
     * The index i only feeds the ID column, and a null result gives null for every column.
     */
    private Object getFieldValue(
        TestResultData result,
        int i,
        LogColumn column)
    {
        if (result == null)
            return null;
        
        switch (column) {
            case ID:
                // IDs are 1-based and fixed when the data is set, so sorting by ID brings back the
                // input order.
                return i + 1;
            case START:
                return result.getStartTime();
            case STOP:
                return result.getStopTime();
            case EXECUTOR:
                return result.getExecutorNode();
            case SUBJECT:
                return result.getReceivingNode();
            case TEST:
                return result.getTestCategory();
            case DESCRIPTION:
                return result.getTestDescription();
            case RESULT:
                return result.getReturnStatus();
            case MESSAGE:
                return result.getMessage();
            default:
                return null;
        }
    }
    
    private enum LogColumn {
        ID,
        START,
        STOP,
        EXECUTOR,
        SUBJECT,
        TEST,
        DESCRIPTION,
        RESULT,
        MESSAGE;
        
        public String getName() {
            // The resource key is built from the constant's name, for example
            // "results.log.column.START".
            return ResourceStatics.sRes.getString("results.log.column." + this);
        }
    }
}
