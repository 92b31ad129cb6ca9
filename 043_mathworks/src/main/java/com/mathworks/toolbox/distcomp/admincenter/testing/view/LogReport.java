/*
 * Displays test results as a read-only text table whose columns are aligned with tab stops, with a
 * footer for choosing the sort column and the sort direction. setData turns each TestResultData
 * into a row holding one value per LogColumn, stored in fData by column ordinal. refreshData sorts
 * those rows in place, and refreshText renders them with a bold header and the sorted column
 * highlighted. The combo box and the two radio buttons set fSortColumn or fSortDown and then call
 * refreshData. initLayout must run before any rendering, because refreshText writes into the text
 * pane it creates.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.view;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextPane;
import com.mathworks.toolbox.distcomp.admincenter.resources.ResourceStatics;
import com.mathworks.toolbox.distcomp.sysadmin.data.NodeData;
import com.mathworks.toolbox.distcomp.sysadmin.data.TestResultData;
import com.mathworks.toolbox.distcomp.sysadmin.data.TestResultDataFilter;
import com.mathworks.toolbox.distcomp.sysadmin.data.TestResultsContainer;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.ReturnStatus;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

@SuppressWarnings("serial")
public class LogReport extends MJPanel {
    /**
     * The table columns, in display order. Each constant's ordinal is its index in every fData
     * row, and its constructor argument selects the comparator used when sorting by that column.
     */
    private enum LogColumn {
        ID(Integer.class),
        START(String.class),
        STOP(String.class),
        EXECUTOR(NodeData.class),
        SUBJECT(NodeData.class),
        TEST(TestCategory.class),
        DESCRIPTION(String.class),
        RESULT(ReturnStatus.class),
        MESSAGE(String.class);

        /**
         * Chosen once per constant from the declared value class. EXECUTOR and SUBJECT declare
         * NodeData, which has no entry of its own in ColumnComparator's map, so unless a
         * superclass of NodeData is registered they fall back to the string comparator.
         */
        private final Comparator<Object> fColComparator;

        private LogColumn(Class<?> cls) {
            fColComparator = ColumnComparator.getComparator(cls);
        }

        /**
         * Returns the name of the column. The column name is displayed at the top of the text
         * listing, and also listed in the log sorting combo-box menu.
         *
         * @return String name of the log column - e.g. "ID".
         */
        public String getName() {
            // The resource key is built from the constant name, so ID looks up
            // results.log.column.ID.
            return ResourceStatics.sRes.getString("results.log.column." + toString());
        }

        /**
         * Compare two objects, which may be null.
         */
        public int compare(Object a, Object b) {
            // Null sorts before any non-null value.
            return fColComparator.compare(a, b);
        }
    }

    /**
     * Holds one row per test result and one cell per LogColumn, indexed by ordinal. refreshData
     * reorders the rows in place, so only the ID cell still records each row's input position.
     */
    private Object[][] fData;

    /**
     * These defaults match the footer's initial state: ID is selected in the combo box and the Up
     * button is selected, giving ascending order.
     */
    private LogColumn fSortColumn = LogColumn.ID;
    private boolean fSortDown = false;

    private MJTextPane fTextPane;

    /**
     * Shared formatter producing medium date and time text for START and STOP, so those cells hold
     * strings and sort by their text.
     */
    private static final DateFormat DATE_FORMAT = DateFormat.getDateTimeInstance(
        DateFormat.MEDIUM, DateFormat.MEDIUM);

    public LogReport(TestResultsContainer testContainer) {
        this(testContainer, null);
    }

    public LogReport(TestResultsContainer testContainer, TestResultDataFilter filter) {
        if (testContainer == null) {
            throw new IllegalArgumentException("testResultsContainer cannot be null");
        }

        init(testContainer.getTestResults(filter));
    }

    /**
     * The array is used as given; a null entry becomes a row whose cells are all null.
     */
    public LogReport(TestResultData[] data) {
        init(data);
    }

    /**
     * Replaces every row and renumbers the IDs from 1. setData renders without sorting, so the
     * rows keep the container's order until a sort control is used.
     */
    void setTestResults(TestResultsContainer testContainer) {
        setData(testContainer.getTestResults());
    }

    private void initLayout() {
        fTextPane = new MJTextPane();
        fTextPane.setEditable(false);
        fTextPane.setWrapping(false);

        MJScrollPane scroller = new MJScrollPane(fTextPane);

        // The combo box holds the LogColumn constants themselves, so the listener can cast the
        // selection straight back to a LogColumn.
        final MJComboBox sortByBox = new MJComboBox(LogColumn.values());
        sortByBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
                Object newValue = value;
                // Shows the column's resource name instead of the constant name; any other value
                // is rendered as given.
                if ((value != null) && (value instanceof LogColumn)) {
                    newValue = ((LogColumn)value).getName();
                }
                return super.getListCellRendererComponent(list, newValue, index, isSelected,
                    cellHasFocus);
            }
        });
        // The selection is set before the listener is added, so this initial selection does not
        // trigger a sort.
        sortByBox.setSelectedItem(fSortColumn);
        sortByBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fSortColumn = (LogColumn)sortByBox.getSelectedItem();
                refreshData();
            }
        });
        // Capping the size at the preferred size stops the vertical BoxLayout from stretching the
        // combo box.
        sortByBox.setMaximumSize(sortByBox.getPreferredSize());

        AbstractAction sortDirectionUpAction = new AbstractAction(ResourceStatics.sRes
            .getString("results.log.sort.up")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                fSortDown = false;
                refreshData();
            }
        };
        MJRadioButton sortDirectionUpButton = new MJRadioButton(sortDirectionUpAction);

        AbstractAction sortDirectionDownAction = new AbstractAction(ResourceStatics.sRes
            .getString("results.log.sort.down")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                fSortDown = true;
                refreshData();
            }
        };

        MJRadioButton sortDirectionDownButton = new MJRadioButton(sortDirectionDownAction);
        // Up is selected to match fSortDown being false. The ButtonGroup keeps the two buttons
        // mutually exclusive.
        sortDirectionUpButton.setSelected(true);
        ButtonGroup group = new ButtonGroup();
        group.add(sortDirectionDownButton);
        group.add(sortDirectionUpButton);

        MJPanel sortDirectionPanel = new MJPanel();
        sortDirectionPanel.setLayout(new BoxLayout(sortDirectionPanel, BoxLayout.X_AXIS));
        sortDirectionPanel.add(sortDirectionUpButton);
        sortDirectionPanel.add(Box.createRigidArea(new Dimension(12, 0)));
        sortDirectionPanel.add(sortDirectionDownButton);
        sortDirectionPanel.setAlignmentX(0);
        sortByBox.setAlignmentX(0);

        MJPanel comboPanel = new MJPanel();
        comboPanel.setLayout(new BoxLayout(comboPanel, BoxLayout.Y_AXIS));
        comboPanel.add(sortByBox);
        comboPanel.add(Box.createRigidArea(new Dimension(0, 12)));
        comboPanel.add(sortDirectionPanel);
        // A Y alignment of 0 on this panel and on the label top-aligns both of them in the
        // horizontal footer.
        comboPanel.setAlignmentY(0);

        MJLabel sortByLabel = new MJLabel(ResourceStatics.sRes.getString("results.log.sort.label") + ":");
        sortByLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        sortByLabel.setAlignmentY(0);

        MJPanel footerPanel = new MJPanel();
        footerPanel.setLayout(new BoxLayout(footerPanel, BoxLayout.X_AXIS));
        // The glue pushes the label and the sort controls to the right edge.
        footerPanel.add(Box.createHorizontalGlue());
        footerPanel.add(sortByLabel);
        footerPanel.add(Box.createRigidArea(new Dimension(12, 0)));
        footerPanel.add(comboPanel);
        footerPanel.setBorder(new EmptyBorder(12, 12, 12, 12));

        // Create a simple border layout
        this.setLayout(new BorderLayout());
        this.add(scroller);
        this.add(footerPanel, BorderLayout.SOUTH);

        // Set names
        this.setName("logReport");
        fTextPane.setName("textPane");
        sortDirectionUpButton.setName("upButton");
        sortDirectionDownButton.setName("downButton");
        sortByBox.setName("sortByCombo");
    }

    private void setData(TestResultData[] data) {
        // Get formated data
        fData = new Object[data.length][LogColumn.values().length];
        for (int i = 0; i < data.length; i++) {
            TestResultData logData = data[i];

            for (LogColumn col : LogColumn.values()) {
                fData[i][col.ordinal()] = getFieldValue(logData, i, col);
            }
        }

        // Render the (re)sorted strings
        refreshText();
    }

    private void init(TestResultData[] data) {
        // initLayout must come first, because setData renders into fTextPane and initLayout
        // creates it.
        initLayout();
        setData(data);
    }

    private void refreshText() {
        LogColumn[] columns = LogColumn.values();
        // Row 0 holds the column headers, so n results give n + 1 lines of text.
        String[][] string = new String[fData.length + 1][columns.length];

        // Generate column headers
        for (int col = 0; col < columns.length; col++) {
            string[0][col] = columns[col].getName();
        }

        // Generate column values
        for (int row = 0; row < fData.length; row++) {
            for (int col = 0; col < columns.length; col++) {
                string[row + 1][col] = fData[row][columns[col].ordinal()] != null ? fData[row][columns[col]
                    .ordinal()].toString()
                    : null;
            }
        }

        // Set the tab-stops, so that the columns line up in a nice fashion
        FontMetrics boldMetrics = fTextPane
            .getFontMetrics(fTextPane.getFont().deriveFont(Font.BOLD));
        FontMetrics regMetrics = fTextPane.getFontMetrics(fTextPane.getFont());
        int[] columnWidths = new int[columns.length];
        // Each column's width is the widest cell in that column, header included.
        for (String[] substrings : string) {
            for (int col = 0; col < columns.length; col++) {
                columnWidths[col] = Math.max(columnWidths[col], boldMetrics
                    .stringWidth(String.valueOf(substrings[col])));
            }
            // Only the header row is measured with bold metrics; swapping the metrics after the
            // first row measures every data row in the regular font.
            boldMetrics = regMetrics;
        }

        // Generate a string list of the data in question
        List<int[]> soflo = new ArrayList<int[]>();
        StringBuilder sb = new StringBuilder();
        for (String[] substrings : string) {
            int col = 0;
            for (String substring : substrings) {
                boolean sortedColumn = (col++) == fSortColumn.ordinal();

                int position = 0;
                if (sortedColumn) {
                    position = sb.length();
                }

                sb.append(substring).append("\t");
                if (sortedColumn) {
                    // The length includes the trailing tab, so the highlight extends up to the
                    // next column's stop.
                    int length = sb.length() - position;
                    soflo.add(new int[]{position, length});
                }
            }
            sb.append("\n");
        }

        // Add to the tabs, adding extra spaces to avoid clobbering the two columns
        int position = 0;
        int space = 12;
        ArrayList<TabStop> stops = new ArrayList<TabStop>();
        for (int col = 0; col < columns.length; col++) {
            // The stops are cumulative, each adding a 12-pixel gap to the column width. With
            // widths of 40 and 60, the stops fall at 52 and 124.
            position += (space + columnWidths[col]);
            stops.add(new TabStop(position));
        }
        TabSet tabSet = new TabSet(stops.toArray(new TabStop[stops.size()]));

        // Apply it all
        Style style = fTextPane.getLogicalStyle();
        StyleConstants.setTabSet(style, tabSet);
        fTextPane.setLogicalStyle(style);
        fTextPane.setText(sb.toString());

        StyledDocument doc = fTextPane.getStyledDocument();

        // First set a uniform plain background
        MutableAttributeSet plainAttrs = fTextPane.getInputAttributes();
        StyleConstants.setBackground(plainAttrs, fTextPane.getBackground());
        StyleConstants.setBold(plainAttrs, false);
        // Replace mode clears any bold or highlight left from an earlier rendering across the
        // whole text.
        doc.setCharacterAttributes(0, sb.length(), plainAttrs, true);

        // Bold the top
        int firstLine = fTextPane.getText().indexOf('\n');
        StyleConstants.setBold(plainAttrs, true);
        doc.setCharacterAttributes(0, firstLine, plainAttrs, false);

        // Highlight the sorted column
        StyleConstants.setBackground(plainAttrs, new Color(255, 241, 216));
        for (int[] substring : soflo) {
            doc.setCharacterAttributes(substring[0], substring[1], plainAttrs, false);
            // After the header cell is highlighted, bold is switched off so the data cells are
            // highlighted in the regular weight.
            StyleConstants.setBold(plainAttrs, false);
        }

        // Position caret at the top
        fTextPane.setCaretPosition(0);
    }

    private void refreshData() {
        // Sort the data itself using an appropriate comparator
        final LogColumn sortCol = fSortColumn != null ? fSortColumn : LogColumn.ID;
        // Multiplying by -1 reverses the order for Down, so IDs 1, 2, 3 become 3, 2, 1.
        final int sortDir = fSortDown ? -1 : 1;
        Comparator<Object[]> comparator = new Comparator<Object[]>() {
            public int compare(Object[] a, Object[] b) {
                Object left = a[sortCol.ordinal()];
                Object right = b[sortCol.ordinal()];
                return sortCol.compare(left, right) * sortDir;
            }
        };

        // Arrays.sort on objects is stable, so rows that tie on the new column keep the order left
        // by the previous sort.
        Arrays.sort(fData, comparator);

        refreshText();
    }

    /**
     * index is the row's position in the input and is used only for ID. A null result gives null
     * for every column, and those cells sort first.
     */
    private static Object getFieldValue(TestResultData data, int index, LogColumn col) {
        if (data == null) {
            return null;
        }

        switch (col) {
        case ID:
            return index + 1;
        case START:
            return DATE_FORMAT.format(data.getStartTime());
        case STOP:
            return DATE_FORMAT.format(data.getStopTime());
        case EXECUTOR:
            return data.getExecutorNode();
        case SUBJECT:
            return data.getReceivingNode();
        case TEST:
            return data.getTestCategory();
        case RESULT:
            return data.getReturnStatus();
        case MESSAGE:
            return data.getMessage();
        case DESCRIPTION:
            return data.getTestDescription();
        default:
            return null;
        }
    }

    /**
     * Nulls sort first. When both values are instances of the column class they use that class's
     * natural order; otherwise they are compared by their toString text.
     */
    private static class ColumnComparator<C extends Comparable<C>> implements Comparator<Object> {
        private final Class<C> fColumnClass;

        /**
         * Keyed by exact class; getComparator walks up the superclass chain to find an entry.
         */
        private static final Map<Class<?>, Comparator<Object>> COMPARATORS;

        private static final Comparator<Object> STRING_COMP;

        static {
            COMPARATORS = new HashMap<Class<?>, Comparator<Object>>();
            COMPARATORS.put(Integer.class, new ColumnComparator<Integer>(Integer.class));
            STRING_COMP = new ColumnComparator<String>(String.class);
            COMPARATORS.put(String.class, STRING_COMP);
            COMPARATORS.put(TestCategory.class, new ColumnComparator<TestCategory>(TestCategory.class));
            COMPARATORS.put(ReturnStatus.class, new ColumnComparator<ReturnStatus>(ReturnStatus.class));
        }

        private ColumnComparator(Class<C> columnClass) {
            fColumnClass = columnClass;
        }

        @SuppressWarnings("unchecked")
        public static Comparator<Object> getComparator(Class<?> cls) {
            Comparator<Object> comp = null;
            Class<?> nextCls = cls;

            // The walk stops before Object, so a class with no registered ancestor leaves comp
            // null and gets STRING_COMP.
            while (!Object.class.equals(nextCls)) {
                comp = COMPARATORS.get(nextCls);
                if (comp != null) {
                    break;
                } else {
                    nextCls = nextCls.getSuperclass();
                }
            }

            return comp != null ? comp : STRING_COMP;
        }

        @SuppressWarnings("unchecked")
        public int compare(Object a, Object b) {
            if ((a == null) && (b == null)) {
                return 0;
            } else if (a == null) {
                return -1;
            } else if (b == null) {
                return 1;
            } else if (fColumnClass.isAssignableFrom(a.getClass())
                && fColumnClass.isAssignableFrom(b.getClass())) {
                // Uses the natural order, so ID 2 sorts before 10 as Integers, whereas text order
                // would put "10" first.
                return fColumnClass.cast(a).compareTo(fColumnClass.cast(b));
            } else {
                // Values of mixed or unregistered types, such as NodeData cells under STRING_COMP,
                // are compared by their toString text.
                return a.toString().compareTo(b.toString());
            }
        }
    }
}
