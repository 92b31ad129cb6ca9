package com.mathworks.toolbox.distcomp.admincenter.testing.view;

import com.mathworks.mwswing.AbstractSortableTable;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.distcomp.admincenter.guiutilities.DialogFactory;
import com.mathworks.toolbox.distcomp.admincenter.resources.ResourceStatics;
import com.mathworks.toolbox.distcomp.sysadmin.DetailTableModel;
import com.mathworks.toolbox.distcomp.sysadmin.ResultsComposite;
import com.mathworks.toolbox.distcomp.sysadmin.data.NodeData;
import com.mathworks.toolbox.distcomp.sysadmin.data.TestResultData;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.ReturnStatus;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Table to display test result details.
 */
class DetailTable extends AbstractSortableTable {
    /**
     * -1 means no sort column, matching the value sortByColumn accepts for "none".
     */
    private int fSortColumn = -1;
    private int fSortDirection = 0;
    private final DialogFactory fDialogFactory;

    /**
     * Create a new table with the given model.
     */
    public DetailTable(final DetailTableModel model, final DialogFactory dialogFactory) {
        super(model);
        fDialogFactory = dialogFactory;

        // Allow selection of individual cells
        setCellSelectionEnabled(true);

        // Register a mouse listener for double click events
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(final MouseEvent e) {
                // Only double clicks open logs. Single clicks keep the normal cell selection
                // behaviour.
                if (e.getClickCount() == 2) {
                    // Work out which table cell was clicked and display logs for it
                    final int row = rowAtPoint(e.getPoint());
                    final int col = columnAtPoint(e.getPoint());
                    // rowAtPoint and columnAtPoint return -1 outside the table, and showCellLogs
                    // rejects such values.
                    showCellLogs(row, col);
                }
            }
        });
        
        // A single label is reused for every cell, so each property must be set on every call.
        // That is why the icon is cleared first, or the previous cell's icon would remain.
        TableCellRenderer renderer = new TableCellRenderer() {
            MJLabel renderer = new MJLabel();
            public Component getTableCellRendererComponent(final JTable table, final Object value,
                                                           final boolean isSelected, final boolean hasFocus,
                                                           final int row, final int col) {
                // Center the label
                renderer.setHorizontalAlignment(JLabel.CENTER);

                // Extract the results
                final ResultsComposite result = (ResultsComposite) value;

                // Add icons if we have results
                renderer.setIcon(null);
                // A null value means the cell has no results and is drawn blank.
                if (result != null) {
                    renderer.setIcon(result.getStatusIcon());
                }

                // Set background color properly
                final Color background = (isSelected) ? table.getSelectionBackground() : table.getBackground();
                // A label is not opaque by default, so without this the background and selection
                // colour would not be painted.
                renderer.setOpaque(true);
                renderer.setBackground(background);
                
                // Set tooltip text
                renderer.setToolTipText(generateTootip(row, col));
                
                return renderer;
            }
        };
        // Applies to every column whose model reports ResultsComposite as its column class.
        setDefaultRenderer(ResultsComposite.class, renderer);

        // Register a cell renderer for NodeData so that we can add tooltips to the node names
        DefaultTableCellRenderer nodeNameRenderer = new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(final JTable table, final Object value,
                                                           final boolean isSelected, final boolean hasFocus,
                                                           final int row, final int col) {
                // Create the component to display the node name
                final Component labelComp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
                
                // Create a tooltip
                ((JComponent) labelComp).setToolTipText(generateTootip(row, col));
                
                // Done
                return labelComp;
            }
        };
        setDefaultRenderer(NodeData.class, nodeNameRenderer);
        
        // Set the column tooltips
        setTableHeader(new JTableHeader(getColumnModel()) {
            public String getToolTipText(final MouseEvent e) {
                final int viewCol = columnAtPoint(e.getPoint());
                // Outside any column there is no header tooltip.
                if (viewCol < 0) {
                    return null;
                }
                // Columns can be reordered in the view, so the view index is mapped to the model
                // index. Model indices are then used directly as DetailColumn ordinals.
                final int modelCol = getColumnModel().getColumn(viewCol).getModelIndex();
                return generateHeaderTooltip(DetailTableModel.DetailColumn.values()[modelCol]);
            }
        });

        // Switch header sorting off and on again
        setHeaderSortingEnabled(false);
        setHeaderSortingEnabled(true);

    }

    public void setModel(final TableModel dataModel) {
        // Check that the model is of the correct type:
        if (!(dataModel instanceof DetailTableModel)) {
            // getDetailTableModel casts without checking, so a wrong model is rejected here
            // instead. This also covers the call made by the super constructor.
            throw new IllegalArgumentException("TableModel must be instance of DetailTableModel.");
        }
        super.setModel(dataModel);
    }



    /**
     * Stores the sort column and direction and sorts the model by them.
     * @param column the view column, or -1 for none
     * @param direction the direction
     */
    public void sortByColumn(final int column, final int direction) {
        // Stored even for -1, so the getters report a cleared sort.
        fSortColumn = column;
        fSortDirection = direction;

        if (column != -1) {
            // The column is a view index, and the model sorts by model index.
            getDetailTableModel().sortBy(
                getColumnModel().getColumn(column).getModelIndex(),
                direction);
        }

        // Revalidate the header so that it is repainted
        getTableHeader().revalidate();
    }

    public int getSortColumn() {
        return fSortColumn;
    }

    public int getSortDirection() {
        return fSortDirection;
    }

    /**
     * Builds the tooltip for a column header.
     */
    final String generateHeaderTooltip(final DetailTableModel.DetailColumn col) {
        return "<html>" + col.getTooltip() + "</html>";
    }
    
    /**
     * Builds a tooltip for a table cell; it lists how many of the cell's
     * results have each return status.
     */
    private String generateTootip(final int row, final int viewColNumber) {
        // Work out what the data column is
        final int modelColNumber = getColumnModel().getColumn(viewColNumber).getModelIndex();
        // Relies on model column order matching the DetailColumn declaration order.
        final DetailTableModel.DetailColumn col = DetailTableModel.DetailColumn.values()[modelColNumber];
        
        // Grab the results for this row/col
        final ResultsComposite result = getDetailTableModel().getResultsAt(row, col.ordinal());
        // Returning null shows no tooltip for an empty cell.
        if (result == null) {
            // No results - so no tooltip
            return null;
        }
        
        // Grab the node
        final NodeData node = getDetailTableModel().getNode(row);
        
        final StringBuffer tooltip = new StringBuffer();
        // Wrap lines at 250 pixels so that the tooltip is not 'too long'
        tooltip.append("<html><div width=\"250px\"><p>");
        // The NODE column stands for the whole row, so its tooltip names only the node.
        if (col != DetailTableModel.DetailColumn.NODE) {
            tooltip.append(String.format(ResourceStatics.sRes.getString("results.details.tt.cell"), 
                "<b>" + node + "</b>", 
                "<b>" + col.getShortName() + "</b>"));
        } else {
            tooltip.append(String.format(ResourceStatics.sRes.getString("results.details.tt.row"), 
                "<b>" + node + "</b>"));
        }
        tooltip.append("</p><br>");
        // Statuses with a zero count are skipped. The rest are listed one per line in ReturnStatus
        // declaration order.
        for (ReturnStatus nextResult : ReturnStatus.values()) {
            final int count = result.getCount(nextResult);
            if (count > 0) {
                tooltip.append("")
                       .append(ResourceStatics.sRes.getString("results.summary." + nextResult))
                       .append(": ")
                       .append(count)
                       .append("<br>");
            }
        }
        
        // Add reminder that the row/col can be double clicked to see the logs
        tooltip.append("<br>");
        tooltip.append(ResourceStatics.sRes.getString("results.details.tt.cell.reminder"));
        
        // Finished composing
        tooltip.append("</div></html>");
        
        return tooltip.toString();
    }
    
    /**
     * If the row and column are inside the table, and there are corresponding
     * tests, show a dialog with the logs from that row and column.
     * @param row
     * @param viewColNumber
     */
    private void showCellLogs(final int row, final int viewColNumber) {
        // Also rejects the -1 returned for clicks outside any row or column.
        if (row < 0 || viewColNumber < 0 || row >= this.getRowCount() || viewColNumber >= this.getColumnCount()) {
            // Not a table cell
            return;
        }
        
        // Grab the test results
        final ResultsComposite resultsComp = getDetailTableModel().getResultsAt(row, convertColumnIndexToModel(viewColNumber));
        // Double clicking an empty cell does nothing.
        if (resultsComp == null) {
            // No results are available
            return;
        }
        
        final TestResultData[] results = resultsComp.getResults();
        
        // Create a report to display these logs
        final LogReport report = new LogReport(results);

        // Create a title, indicating which test/machine has been selected
        final int modelColNumber = getColumnModel().getColumn(viewColNumber).getModelIndex();
        // Same view-to-model mapping as the tooltip, so the title names the clicked column even
        // after reordering.
        final DetailTableModel.DetailColumn col = DetailTableModel.DetailColumn.values()[modelColNumber];
        final NodeData node = getDetailTableModel().getNode(row);
        
        final String title;
        if (col == DetailTableModel.DetailColumn.NODE) {
            // Clicked on Node name - so show all tests
            title = String.format(ResourceStatics.sRes.getString("results.details.log.row"), node);
        } else {
            // Clicked on a test cell
            title = String.format(ResourceStatics.sRes.getString("results.details.log.cell"), node, col.getShortName());
        }

        // Display the log report
        fDialogFactory.showDialog(report, title);
    }
    
    
    /**
     * The cast cannot fail, because setModel accepts only a DetailTableModel.
     */
    private DetailTableModel getDetailTableModel() {
        return (DetailTableModel) getModel();
    }

}
