/*
 * Shows a preview of one variable's data, either as read-only text or as a non-editable,
 * right-aligned spreadsheet. When the viewer is added to a component tree it asks its owner for
 * the data. The owner is either passed in or is the inner LocalVCO, which passes the request to
 * the ImportProxy and hands the results to this viewer's setContents overloads. Calls made off the
 * event thread are queued onto it through ContentSetter. VCVTableModel wraps real or complex int
 * or double arrays and adds a message row or column when the data reaches NUMERIC_PREVIEW_LIMIT.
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

//VariableContentsViewer:
// shows a preview of a variable's contents, either as text or as a spreadsheet

class VariableContentsViewer extends MJPanel
{
    private ValueSpecification          fSpec;
    private IVariableContentsOwner      fVCO;
    private MJTextArea                  fTextPane;

    private SpreadsheetTable            fSpreadsheetTable;
    private SpreadsheetScrollPane       fSSP;
    private JScrollPane                 fStringScrollPane;

    VariableContentsViewer(IVariableContentsOwner vco, ValueSpecification spec)
    {
        fVCO = vco;
        fSpec = spec;
        setLayout(new BorderLayout());
    }

    VariableContentsViewer(ImportProxy ip, ValueSpecification spec)
    {
        // The inner owner is bound to this viewer, so data the proxy returns to it ends up in this
        // viewer's setContents methods.
        fVCO = this.new LocalVCO(ip);
        fSpec = spec;
        setLayout(new BorderLayout());
    }

    public void addNotify()
    {
        super.addNotify();
        // The data is requested only once the viewer joins a component tree, and again each time
        // it is re-added; results arrive through the owner, possibly later and on another thread.
        fVCO.getVariablePreviewData(this, fSpec);
    }

    /*
     * Shows the given string in a read-only text area; switches to the
     * event thread if called from elsewhere.
     */
    void setContents(String contents)
    {
        if(SwingUtilities.isEventDispatchThread())
        {
            // The panel stays hidden while its child is replaced, and is shown again after colors
            // are applied.
            setVisible( false );
            fTextPane = new MJTextArea(contents);
            fTextPane.setEditable(false);
            fTextPane.setName("VariableContentsTextPane");
            // Clears any earlier text or spreadsheet view, so the CENTER slot holds only the new
            // scroll pane.
            removeAll();
            fStringScrollPane = new MJScrollPane(fTextPane);
            fStringScrollPane.setName("VariableContentsScrollPane");
            add(fStringScrollPane, BorderLayout.CENTER);
            resetColors();
            setVisible( true );
        }
        else
        {
            // The queued setter calls this same method again, this time on the event thread, so
            // the widgets are built there.
            SwingUtilities.invokeLater(this.new ContentSetter(contents));
        }
    }

    void resetColors()
    {
        // always reset the colors since preferences could have changed and we wouldn't
        // know it otherwise.
        if (fTextPane != null)
        {
            fTextPane.setForeground(ColorPrefs.getTextColor());
            fTextPane.setBackground(ColorPrefs.getBackgroundColor());
        }
        if (fSpreadsheetTable != null)
        {
            fSpreadsheetTable.setForeground(ColorPrefs.getTextColor());
            fSpreadsheetTable.setBackground(ColorPrefs.getBackgroundColor());
            Component c;
            // The column and row headers can be absent, so each is checked before coloring. fSSP
            // is set together with fSpreadsheetTable in the table branch, which is why only the
            // table is tested above.
            if ((c = fSSP.getColumnHeader()) != null) { c.setBackground(ColorPrefs.getBackgroundColor()); }
            if ((c = fSSP.getRowHeader()) != null) { c.setBackground(ColorPrefs.getBackgroundColor()); }
            fSSP.getViewport().setBackground(ColorPrefs.getBackgroundColor());
        }
    }

    void setContents(double[][] realData, double[][] imagData)
    {
        // this operation is thread-safe on its own accord 
        setContents(new VCVTableModel(realData, imagData));
    }

    /**
     * Same path as the double overload: wrap the arrays in a table model and hand it to the shared
     * builder.
     */
    void setContents(int[][]realData, int[][] imagData)
    {
        setContents(new VCVTableModel(realData, imagData));
    }

    /**
     * Synchronized with the cleanup methods, so building a table and releasing one do not
     * interleave on this viewer.
     */
    private synchronized void setContents(VCVTableModel tm)
    {
        if(SwingUtilities.isEventDispatchThread())
        {
            // The previous table is released before its replacement is built; its scroll pane is
            // released further down, before the new one wraps the new table.
            cleanupSpreadsheetTable();
            fSpreadsheetTable =  new SpreadsheetTable(tm);
            fSpreadsheetTable.setName("VariableContentsSpreadsheet");
            fSpreadsheetTable.setScheme(0);
            // Right alignment is applied only when the default Object renderer is a
            // DefaultTableCellRenderer; otherwise the renderer is left as is.
            TableCellRenderer tcr = fSpreadsheetTable.getDefaultRenderer(Object.class);
            if (tcr instanceof DefaultTableCellRenderer)
            {
                DefaultTableCellRenderer dcr = (DefaultTableCellRenderer)tcr;
                dcr.setHorizontalAlignment( SwingConstants.RIGHT );
                fSpreadsheetTable.setDefaultRenderer(Object.class, dcr);
            }

            fSpreadsheetTable.setEditable(false);

            cleanupSpreadsheetSP();
            fSSP = new SpreadsheetScrollPane(fSpreadsheetTable);
            fSSP.setName("VariableContentsSpreadsheetScrollPane");

            removeAll();
            add(fSSP, BorderLayout.CENTER);
            resetColors();
            // Unlike the text path, this path does not hide the panel; revalidate lays out the new
            // scroll pane.
            revalidate();
        }
        else
        {
            SwingUtilities.invokeLater(this.new ContentSetter(tm));
        }
    }

    /**
     * Drops the owner and releases both kinds of view, so a later setContents builds fresh
     * widgets.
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
            fSSP.cleanup();
            // Detaches the table from the viewport before the reference is dropped.
            fSSP.setViewportView(null);
            fSSP = null;
        }
    }

    private synchronized void cleanupSpreadsheetTable()
    {
        if(fSpreadsheetTable != null)
        {
            fSpreadsheetTable.cleanup();
            fSpreadsheetTable = null;
        }
    }

    private synchronized void cleanupStringSP()
    {
        if(fStringScrollPane != null)
        {
            fStringScrollPane.setViewportView(null);
            fStringScrollPane = null;
        }
    }

// LocalVCO:
// used when the viewer is built from an ImportProxy rather than given a VCO.
// It provides an internal implementation of the IVCO interface.

    class LocalVCO implements IVariableContentsOwner
    {
        ImportProxy lImportProxy;

        LocalVCO(ImportProxy ip)
        {
            lImportProxy = ip;
        }

        /**
         * The viewer argument is not used; the proxy replies to this owner, and its add methods
         * forward the data to the enclosing viewer.
         */
        public void getVariablePreviewData(VariableContentsViewer vcv, ValueSpecification spec)
        {
            // ask the proxy for the data; it reports back to this owner
            lImportProxy.requestVariablePreviewData(this, spec);
        }

        public void addVariablePreviewData(ValueSpecification spec, double[][] realData, double[][] imagData)
        {
            setContents(realData, imagData);
        }

        public void addVariablePreviewData(ValueSpecification spec, int[][] realData, int[][] imagData)
        {
            setContents(realData, imagData);
        }

        public void addVariablePreviewData(ValueSpecification spec, String string)
        {
            setContents(string);
        }
    }



// ContentSetter:
// when we need to do a thread shift to interface with AWT, this does it.
// Instances of this class get associated with invokeLater's in situations
// where we're not in the event thread.
    class ContentSetter implements Runnable
    {
        String         fStringContents;
        VCVTableModel  fTM;

        public ContentSetter(String stringContents)
        {
            fStringContents = stringContents;
        }

        public ContentSetter(VCVTableModel tm)
        {
            fTM = tm;
        }

        /**
         * Side effect is to display a spreadsheet or a string depending
         * on what this setter was created with.
         */
        public void run()
        {
            // A table model takes precedence: each setter holds either a model or a string, and
            // with no model the string path runs.
            if(fTM != null)
            {
                setContents(fTM);
            }
            else
            {
                setContents(fStringContents);
            }
        }
    }




// VCVTableModel:
// a class that prepares the table model for the contents viewer

    static class VCVTableModel extends AbstractTableModel
    {
        /**
         * Exactly one pair is set by each constructor; the imaginary array of a pair may be null
         * for real data.
         */
        private double[][] fDoubleReal, fDoubleImag;
        private int[][] fIntReal, fIntImag;

        VCVTableModel(double[][] realData, double[][] imagData)
        {
            fDoubleReal = realData;
            fDoubleImag = imagData;
            fIntReal = null;
            fIntImag = null;
        }

        VCVTableModel(int[][] realData, int[][] imagData)
        {
            fDoubleReal = null;
            fDoubleImag = null;
            fIntReal = realData;
            fIntImag = imagData;
        }

        public Object getValueAt (int row, int column)
        {
            // Index 256 equals NUMERIC_PREVIEW_LIMIT, and is the extra row or column that the
            // count methods add at that limit. For 256 rows by 40 columns, getRowCount gives 257,
            // and row 256 shows the rows message at columns 0, 10, 20 and 30 and an empty string
            // elsewhere.
            boolean truncationRows = (row == 256);
            boolean truncationCols = (column == 256);
            int colCount = getColumnCount();
            int rowCount = getRowCount();

            if(truncationRows || truncationCols)
            {
                if (truncationRows && (column % 10 == 0) && column <= colCount)
                {
                    return ImportUtils.getResource("vcv.truncationRows", Integer.toString(VariableContentsViewer.NUMERIC_PREVIEW_LIMIT));
                }
                else if (truncationCols && (row % 20 == 0) && row <= rowCount)
                {
                    return ImportUtils.getResource("vcv.truncationCols", Integer.toString(VariableContentsViewer.NUMERIC_PREVIEW_LIMIT));
                }
                else
                {
                    return "";
                }
            }

            if (fDoubleReal != null)
            {
                if (fDoubleImag == null)
                {
                    // Real data is returned as a number; complex data becomes text, for example
                    // real 1.5 and imaginary 2.0 give "1.5 + 2.0 i ".
                    return new Double(fDoubleReal[row][column]);
                }
                else
                {
                    return Double.toString(fDoubleReal[row][column])+ " + " + Double.toString(fDoubleImag[row][column]) + " i ";
                }
            }
            else 
            {
                if (fIntImag == null)
                {
                    return new Integer(fIntReal[row][column]);
                }
                else
                {
                    return Integer.toString(fIntReal[row][column])+ " + " + Integer.toString(fIntImag[row][column]) + " i ";
                }
            }
        }

        public int getRowCount()
        {
            int returnVal;

            // The double arrays are used when present, otherwise the int arrays. Exactly 256 rows
            // adds one row for the truncation message, so 256 becomes 257 while 255 stays 255.
            returnVal = (fDoubleReal != null)?fDoubleReal.length:fIntReal.length;
            if (returnVal == VariableContentsViewer.NUMERIC_PREVIEW_LIMIT)
            {
                returnVal++;
            }
            return returnVal;
        }

        public int getColumnCount()
        {
            int returnVal;

            // The width is taken from the first row, so the data must have at least one row. A
            // width of exactly 256 adds a message column the same way.
            returnVal = (fDoubleReal != null)?fDoubleReal[0].length:fIntReal[0].length;
            if (returnVal == VariableContentsViewer.NUMERIC_PREVIEW_LIMIT)
            {
                returnVal++;
            }
            return returnVal;
        }

    }

    /**
     * Size that marks truncated data: a dimension equal to this value gets an extra message row or
     * column, whose text includes this number.
     */
    static final int NUMERIC_PREVIEW_LIMIT = 256;
}
