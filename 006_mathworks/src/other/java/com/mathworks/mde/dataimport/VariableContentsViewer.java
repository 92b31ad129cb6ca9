/*
 * Shows a preview of a variable's contents for data import, either as read-only text or as a
 * read-only spreadsheet of numbers. When the panel is added to a parent, addNotify asks its owner
 * for preview data, and the owner answers through one of the setContents overloads. A call made
 * off the event dispatch thread is wrapped in a ContentSetter and posted with invokeLater, so
 * component changes happen on that thread. Each delivery replaces the shown view through removeAll
 * and then reapplies the preference colors. cleanup drops the owner and releases the table and
 * scroll panes.
 */
package com.mathworks.mde.dataimport;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.services.ColorPrefs;
import com.mathworks.widgets.spreadsheet.SpreadsheetScrollPane;
import com.mathworks.widgets.spreadsheet.SpreadsheetTable;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

class VariableContentsViewer extends MJPanel
{
    /**
     * Largest row or column count shown in full; a dimension exactly this size gets one extra
     * marker row or column. For example, 256 rows make getRowCount return 257, and row index 256
     * carries the truncation message.
     */
    static final int NUMERIC_PREVIEW_LIMIT = 256;

    /**
     * Source of the preview data; set by either constructor and nulled by cleanup.
     */
    private IVariableContentsOwner fVCO;
    private MJTextArea fTextPane;

    private SpreadsheetTable fSpreadsheetTable;

    private SpreadsheetScrollPane fSSP;
    private JScrollPane fStringScrollPane;

    /**
     * Identifies the value to preview and is passed unchanged to the owner on every addNotify.
     */
    private ValueSpecification fSpec;

    VariableContentsViewer(IVariableContentsOwner var, ValueSpecification vs)
    {
        super();
        fVCO = var;
        fSpec = vs;

        setLayout(new BorderLayout());
    }

    /**
     * Wraps the proxy in a LocalVCO, so the proxy's replies reach this panel's setContents
     * methods.
     */
    VariableContentsViewer(ImportProxy proxy,
                           ValueSpecification vs)
    {
        super();
        fVCO = new LocalVCO(proxy);
        fSpec = vs;

        setLayout(new BorderLayout());
    }

    /**
     * Adapter between the ImportProxy and the enclosing viewer; each returned ValueSpecification
     * is ignored and the data goes straight into the matching setContents overload.
     */
    class LocalVCO implements IVariableContentsOwner
    {
        ImportProxy lImportProxy;

        LocalVCO(ImportProxy proxy)
        {
            lImportProxy = proxy;
        }

        public void getVariablePreviewData(VariableContentsViewer requestor,
                                           ValueSpecification vs)
        {
            // Passes itself rather than requestor as the callback target, so results come back
            // through the addVariablePreviewData methods below.
            lImportProxy.requestVariablePreviewData(this, vs);
        }

        public void addVariablePreviewData(ValueSpecification vs, double[][] real,
                                           double[][] imag)
        {
            setContents(real, imag);
        }

        public void addVariablePreviewData(ValueSpecification vs, int[][] real,
                                           int[][] imag)
        {
            setContents(real, imag);
        }

        public void addVariablePreviewData(ValueSpecification vs, String str)
        {
            setContents(str);
        }

    }

    public void addNotify()
    {
        // A new request is sent each time the panel is added to a parent, so re-adding it fetches
        // the data again.
        super.addNotify();

        // Request the data.  We'll be passed it via setContents()
        fVCO.getVariablePreviewData(this, fSpec);
    }

    void setContents(String s)
    {
        // Swing components are only built and swapped on the event dispatch thread; other threads
        // take the else branch.
        if (SwingUtilities.isEventDispatchThread())
        {
            // Turn off everything
            setVisible(false);

            // The panel stays hidden until the new scroll pane is added and recolored.
            fTextPane = new MJTextArea(s);
            fTextPane.setEditable(false);
            fTextPane.setName("VariableContentsTextPane");

            // Removes whatever view was shown before, whether text or spreadsheet.
            removeAll();

            fStringScrollPane = new MJScrollPane(fTextPane);
            fStringScrollPane.setName("VariableContentsScrollPane");
            add(fStringScrollPane, BorderLayout.CENTER);

            // Re-set the colors
            resetColors();

            // Turn the thing on again
            setVisible(true);
        }
        else
        {
            // Re-posts the same string; this method then runs again on the event dispatch thread
            // and takes the branch above.
            SwingUtilities.invokeLater(new ContentSetter(s));
        }
    }

    /**
     * Applies ColorPrefs text and background colors to whichever views exist, skipping null
     * fields, so it can run before any contents arrive. The spreadsheet's headers and viewport get
     * only the background color.
     */
    void resetColors()
    {
        if (fTextPane != null)
        {
            fTextPane.setForeground(ColorPrefs.getTextColor());
            fTextPane.setBackground(ColorPrefs.getBackgroundColor());
        }

        if (fSpreadsheetTable != null)
        {
            fSpreadsheetTable.setForeground(ColorPrefs.getTextColor());
            fSpreadsheetTable.setBackground(ColorPrefs.getBackgroundColor());

            Component comp;

            // fSSP is non-null whenever fSpreadsheetTable is, because the table setContents
            // assigns both before calling this method.
            comp = fSSP.getColumnHeader();
            if (comp != null)
            {
                comp.setBackground(ColorPrefs.getBackgroundColor());
            }
            comp = fSSP.getRowHeader();
            if (comp != null)
            {
                comp.setBackground(ColorPrefs.getBackgroundColor());
            }

            fSSP.getViewport().setBackground(ColorPrefs.getBackgroundColor());
        }
    }

    // Entrypoint for doubles
    void setContents(double[][] real, double[][] imaginary)
    {
        // imaginary may be null for real-only data; the model then shows plain Double cells
        // instead of complex strings.
        setContents(new VCVTableModel(real, imaginary));
    }

    // Entrypoint for ints
    void setContents(int[][] real, int[][] imaginary)
    {
        setContents(new VCVTableModel(real, imaginary));
    }


    // Set the contents
    private synchronized void setContents(VCVTableModel vcvtm)
    {
        // Same thread rule as the string overload: build here on the event dispatch thread,
        // otherwise re-post the model.
        if (SwingUtilities.isEventDispatchThread())
        {
            // cleanup previous
            cleanupSpreadsheetTable();

            // Create a new table
            fSpreadsheetTable = new SpreadsheetTable(vcvtm);

            fSpreadsheetTable.setName("VariableContentsSpreadsheet");
            fSpreadsheetTable.setScheme(0);

            // set the default cell renderer to align text right
            TableCellRenderer r = (TableCellRenderer)fSpreadsheetTable.getDefaultRenderer(Object.class);
            // Right alignment is set only when the default renderer is a DefaultTableCellRenderer;
            // any other renderer is left unchanged.
            if (r instanceof DefaultTableCellRenderer)
            {
                DefaultTableCellRenderer dtcr = (DefaultTableCellRenderer)r;
                dtcr.setHorizontalAlignment(SwingConstants.RIGHT);
                fSpreadsheetTable.setDefaultRenderer(Object.class, dtcr);
            }

            // Make it read-only
            fSpreadsheetTable.setEditable(false);

            // cleanup previous
            cleanupSpreadsheetSP();

            // Now whack it into the JScrollPane
            fSSP = new SpreadsheetScrollPane(fSpreadsheetTable);
            fSSP.setName("VariableContentsSpreadsheetScrollPane");
            
            // Replaces the text view or the earlier spreadsheet with the new scroll pane.
            removeAll();
            add(fSSP, BorderLayout.CENTER);

            // Re-set the colors
            resetColors();

            // Lays out the new child; unlike the string path, this path does not hide and reshow
            // the panel.
            revalidate();
        }
        else
        {
            SwingUtilities.invokeLater(new ContentSetter(vcvtm));
        }
    }

    /**
     * Carries one payload to the event dispatch thread; only one constructor runs, so the other
     * field stays null, and run chooses the path by whether fTM is set.
     */
    class ContentSetter implements Runnable
    {
        String fStringContents;
        VCVTableModel fTM;

        public ContentSetter(String str)
        {
            fStringContents = str;
        }

        public ContentSetter(VCVTableModel tm)
        {
            fTM = tm;
        }

        public void run()
        {
            if (fTM != null)
            {
                setContents(fTM); 
            }
            else
            {
                setContents(fStringContents);
            }
        }
    }


    /**
     * addNotify must not run after this, since it calls through fVCO, which is now null.
     */
    synchronized void cleanup()
    {

        fVCO = null;
        fTextPane = null;


        cleanupSpreadsheetTable();
        cleanupSpreadsheetSP();
        cleanupStringSP();
    }

    private synchronized void cleanupSpreadsheetSP()
    {
        if (fSSP != null)
        {
            // SpreadsheetScrollPane has a cleanup method
            fSSP.cleanup();

            // Relinquish hold on the SSP's content
            fSSP.setViewportView(null);

            fSSP = null;
        }
    }

    private synchronized void cleanupSpreadsheetTable()
    {
        if (fSpreadsheetTable != null)
        {
            fSpreadsheetTable.cleanup();

            fSpreadsheetTable = null;
        }
    }

    private synchronized void cleanupStringSP()
    {
        if (fStringScrollPane != null)
        {
            // Detaching the view lets the text area be released together with the pane.
            fStringScrollPane.setViewportView(null);

            fStringScrollPane = null;
        }
    }


    /**
     * Read-only table model over a real matrix with an optional imaginary part, stored as either
     * doubles or ints; each constructor sets one pair and nulls the other.
     */
    static class VCVTableModel extends AbstractTableModel
    {
        private double[][] fDoubleReal;
        private double[][] fDoubleImag;

        private int[][] fIntReal;
        private int[][] fIntImag;

        VCVTableModel(double[][] real, double[][] imag)
        {
            super();
            fDoubleReal = real;
            fDoubleImag = imag;

            fIntReal = fIntImag = null;
        }

        VCVTableModel(int[][] real, int[][] imag)
        {
            super();

            fDoubleReal = fDoubleImag = null;

            fIntReal = real;
            fIntImag = imag;
        }

        /**
         * Data cells return a Double or Integer, or a string such as "1.0 + 2.0 i " when an
         * imaginary array exists. Index 256 in either direction is a marker. In the marker row,
         * every tenth column shows the row truncation text. In the marker column, every twentieth
         * row shows the column text. All other marker cells are blank. For example, (256, 30)
         * gives the row text, (40, 256) the column text, and (256, 256) the row text, because the
         * row test is checked first.
         */
        public Object getValueAt(int row, int col)
        {
            boolean rt = (row == NUMERIC_PREVIEW_LIMIT);  // Row truncation marker
            boolean ct = (col == NUMERIC_PREVIEW_LIMIT);  // Column truncation marker

            int nCols = getColumnCount();
            int nRows = getRowCount();

            if (!rt && !ct)
            {
                if (fDoubleReal != null)
                {
                    if (fDoubleImag == null)
                    {
                        return new Double(fDoubleReal[row][col]);
                    }
                    else
                    {
                        return Double.toString(fDoubleReal[row][col]) + " + " +
                            Double.toString(fDoubleImag[row][col]) + " i ";
                    }
                }
                else
                {
                    if (fIntImag == null)
                    {
                        return new Integer(fIntReal[row][col]);
                    }
                    else
                    {
                        return Integer.toString(fIntReal[row][col]) + " + " +
                            Integer.toString(fIntImag[row][col]) + " i ";
                    }
                }
            }
            else
            {
                // Truncate
                if (rt && col%10 == 0 && col <= nCols)
                {
                    return ImportUtils.getResource("vcv.truncationRows", Integer.toString(NUMERIC_PREVIEW_LIMIT));
                }
                else if (ct && row%20 == 0 && row <= nRows)
                {
                    return ImportUtils.getResource("vcv.truncationCols", Integer.toString(NUMERIC_PREVIEW_LIMIT));
                }
                else
                {
                    return "";
                }
            }
        }

        /**
         * Uses the double matrix when present, otherwise the int matrix, so one of them must be
         * non-null.
         */
        public int getRowCount()
        {
            int rows;

            if (fDoubleReal != null)
            {
                rows = fDoubleReal.length;
            }
            else
            {
                rows = fIntReal.length;
            }

            if (rows == NUMERIC_PREVIEW_LIMIT)
            {
                // Extra row for truncation marker
                rows++;
            }

            return rows;
        }

        /**
         * The width is read from row 0, so at least one row is required; a width of exactly 256
         * reports 257.
         */
        public int getColumnCount()
        {
            int rows;

            if (fDoubleReal != null)
            {
                rows = fDoubleReal[0].length;
            }
            else
            {
                rows = fIntReal[0].length;
            }

            if (rows == NUMERIC_PREVIEW_LIMIT)
            {
                // Extra column for truncation marker
                rows++;
            }

            return rows;
        }

    }

}
