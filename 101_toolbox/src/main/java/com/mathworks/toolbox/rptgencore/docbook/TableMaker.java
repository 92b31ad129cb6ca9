/*
 * Builds a table in a DocbookDocument from a flat, row-major array of CALSEntry cells. The output
 * is either a CALS table (table or informaltable, tgroup, colspec, thead/tfoot/tbody, row) or,
 * when forced and enabled, an HTML-style table with col, tr and th/td cells. Callers set the
 * content (strings and nodes are wrapped in new CALSEntry objects), then the columns or widths,
 * head and foot rows, border and title, and then call createTable. The row count is the content
 * length divided by the column count. The first fNumHeadRows rows form the header and the last
 * fNumFootRows rows form the footer. The fCurrent* fields hold the elements of the most recent
 * build.
 */
package com.mathworks.toolbox.rptgencore.docbook;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TableMaker {

    private DocbookDocument fOwnerDoc = null;
    /**
     * Cells in row-major order. createTable appends these entries into its rows, so they become
     * part of the returned table; a null entry takes a column position but adds nothing.
     */
    private CALSEntry[] fTableContent  = null;

    /**
     * Splits the content into rows. setColWidths and setColWidthsPercent reset it to their array
     * length, and setNumCols clears the widths, so the count and the widths stay in step.
     */
    private int      fNumCols   = 1;
    /**
     * Either relative numbers, written as "n*" colwidths, or percentages ending in "%".
     */
    private String[] fColWidths = null;
    /**
     * Appended directly into the title or caption element, so the node ends up inside the table
     * that was built last.
     */
    private Node   fTableTitle = null;
    private String   fGroupAlign = "left";

    private boolean fBorder      = true;
    private boolean fPgWide      = true;
    private int     fNumHeadRows = 1;
    private int     fNumFootRows = 0;

    private boolean fForceHTML   = false;

    /**
     * Static, so it is shared by every TableMaker; it is checked when forceHtmlTable is called,
     * not when createTable runs.
     */
    private static boolean FORCED_HTML_ENABLED = true;

    // Sets whether the forceHtml property will serve up an Html table or a Docbook one.
    public static void enableHtmlTable(boolean enable) {
        FORCED_HTML_ENABLED = enable;
    }

    /**
     * Elements of the table built last. createTable resets head, body and foot to null before
     * filling them.
     */
    private Element fCurrentTable  = null;
    private Element fCurrentGroup  = null;
    private Element fCurrentHead   = null;
    private Element fCurrentBody   = null;
    private Element fCurrentFoot   = null;

    public TableMaker(DocbookDocument ownerDoc) {
        fOwnerDoc = ownerDoc;
    }

    public TableMaker(DocbookDocument ownerDoc, int[] colWidths) {
        this(ownerDoc);
        setColWidths(colWidths);
    }

    public void setContent(CALSEntry[] newTableContent) {
        fTableContent = newTableContent;
    }

    public CALSEntry[] getContent() {
        return fTableContent;
    }

    public void setContent(String[] newTableContent) {
        if (newTableContent == null) {
            fTableContent = null;
        } else {
            fTableContent = new CALSEntry[newTableContent.length];
            for (int i=0; i < fTableContent.length; i++) {
                // Each string gets its own new CALSEntry in the owner document; a null array
                // clears the content instead.
                fTableContent[i] = new CALSEntry(fOwnerDoc, newTableContent[i]);
            }
        }
    }
    public void setContent(Node newTableContent) {
        if (newTableContent == null)
            fTableContent = null;
        else
            setContent(new Node[]{ newTableContent });
    }

    public void setContent(Node[] newTableContent) {
        if (newTableContent == null) {
            fTableContent = null;
            return;
            }
        fTableContent = new CALSEntry[newTableContent.length];
        for (int i=0; i < fTableContent.length; i++) {
            fTableContent[i] = new CALSEntry(fOwnerDoc, newTableContent[i]);
        }
    }

    public void setNumCols(int numCols) {
        // Clearing the widths makes every column "1*" in CALS output and an equal share in HTML
        // output.
        fNumCols = numCols;
        fColWidths = null;
    }

    public int getNumCols() {
        return fNumCols;
    }

    public void setTitle(Node newTitle) {
        fTableTitle = newTitle;
    }

    public Node getTitle() {
        return fTableTitle;
    }

    public void setTitle(String newTitle) {
        // Null or empty clears the title, which makes createTable produce an informaltable.
        if ((newTitle == null) || (newTitle.length() == 0))
            fTableTitle = null;
        else
            fTableTitle = fOwnerDoc.createTextNode(newTitle);
    }
    
    public void forceHtmlTable(boolean forceHTML) {
        // While HTML tables are disabled, any request is stored as false, so enableHtmlTable must
        // be called before this method for it to take effect.
        if (FORCED_HTML_ENABLED) {
            fForceHTML = forceHTML;
        } else {
            fForceHTML = false;
        }
    }

    public void setBorder(boolean newBorder) {
        fBorder = newBorder;
    }

    public boolean getBorder() {
        return fBorder;
    }

    public void setPageWide(boolean newPgWide) {
        fPgWide = newPgWide;
    }

    public boolean getPageWide() {
        return fPgWide;
    }

    public void setNumHeadRows(int numRows) {
        fNumHeadRows = numRows;
    }

    public int getNumHeadRows() {
        return fNumHeadRows;
    }

    public void setNumFootRows(int numRows) {
        fNumFootRows = numRows;
    }

    public int getNumFootRows() {
        return fNumFootRows;
    }

    public void setGroupAlign(String align) {
        fGroupAlign = align;
    }

    public String getGroupAlign() {
        return fGroupAlign;
    }

    /**
     * Scales each relative width by 60, with a floor of 1: {1, 2} gives "60" and "120", written
     * out as colwidth "60*" and "120*". Zero or negative inputs become "1".
     */
    public void setColWidths(int[] colRelWidths) {
        fColWidths = new String[colRelWidths.length];
        for (int i=0; i<colRelWidths.length; i++)
            fColWidths[i] = Integer.toString(Math.max(colRelWidths[i]*60, 1));
        fNumCols = colRelWidths.length;
    }

    /**
     * Each width is clamped to at least 0.01 and turned into a rounded percentage of the clamped
     * total: {1, 3} has a total of 4 and gives "25%" and "75%". Because of rounding, the results
     * need not add up to exactly 100.
     */
    public void setColWidthsPercent(double[] colRelWidths) {
        fColWidths = new String[colRelWidths.length];
        double width = 0;
        for (int i=0; i<colRelWidths.length; i++)
            width += Math.max(colRelWidths[i], .01);
        for (int i=0; i<colRelWidths.length; i++)
            fColWidths[i] = Long.toString(Math.round(100.0*Math.max(colRelWidths[i], .01)/width))+"%";
        fNumCols = colRelWidths.length;
    }

    public String[] getColWidths() {
        return fColWidths;
    }

    /**
     * Returns a comment node for null or empty content, delegates to createHTMLTable when forced,
     * and otherwise builds the CALS table.
     */
    public Node createTable() throws Exception {
        if ( (fTableContent == null) ||
                (fTableContent.length == 0) )
            return fOwnerDoc.createComment("Table contains no content");

        // check to see if html table is forced ...
        if (fForceHTML) {
            return createHTMLTable();
        }

        // otherwise create a docbook table ...
        if (fTableTitle == null) {
            fCurrentTable = fOwnerDoc.createElement("informaltable");
        }
        else {
            fCurrentTable = fOwnerDoc.createElement("table");
            Element titleElem = fOwnerDoc.createElement("title");
            fCurrentTable.appendChild(titleElem);
            titleElem.appendChild(fTableTitle);
        }

        if (fBorder) {
            fCurrentTable.setAttribute("frame",  "all");
            fCurrentTable.setAttribute("colsep", "1");
            fCurrentTable.setAttribute("rowsep", "1");
        }
        else {
            fCurrentTable.setAttribute("frame",  "none");
            fCurrentTable.setAttribute("colsep", "0");
            fCurrentTable.setAttribute("rowsep", "0");
        }

        if (fPgWide)
            fCurrentTable.setAttribute("pgwide", "1");
        else
            fCurrentTable.setAttribute("pgwide", "0");

        fCurrentGroup = fOwnerDoc.createElement("tgroup");
        fCurrentHead = null;
        fCurrentBody = null;
        fCurrentFoot = null;
        fCurrentGroup.setAttribute("cols", Integer.toString(fNumCols));
        fCurrentGroup.setAttribute("align", fGroupAlign);
        fCurrentTable.appendChild(fCurrentGroup);

        for (int i=0; i<fNumCols; i++) {
            Element colSpec = fOwnerDoc.createElement("colspec");
            // colname equals the 1-based column number, which lets getNumColsSpanned read namest
            // and nameend as integers. Columns without a width get "1*"; a percentage width gets no
            // "*".
            String colNumStr = Integer.toString(i+1);
            colSpec.setAttribute("colnum", colNumStr);
            colSpec.setAttribute("colname", colNumStr);
            String colWidth = "1";
            if ((fColWidths != null) && (i < fColWidths.length))
                colWidth = fColWidths[i];
            colSpec.setAttribute("colwidth", colWidth.endsWith("%") ? colWidth : colWidth+"*");
            fCurrentGroup.appendChild(colSpec);
        }

        // Starts past the last column so that the first entry opens row 1.
        int colNum     = fNumCols+1;
        int rowNum     = 0;
        // Integer division: 12 entries in 3 columns give 4 rows.
        int rows       = fTableContent.length/fNumCols;

        // Start rows are 1-based; 0 and -2 never match rowNum, so there is no header when
        // fNumHeadRows is 0 and no body when head and foot rows use up every row. Example: 4 rows
        // with 1 head and 1 foot row give firstHead 1, firstBody 2 and firstFoot 4.
        int firstHead  = fNumHeadRows>0 ? 1 : 0;
        int firstBody  = rows>fNumHeadRows+fNumFootRows ? fNumHeadRows+1 : -2;
        int firstFoot  = rows+1-fNumFootRows;
        
        // Rows between start rows go to whichever section was opened last; in the example above,
        // rows 2 and 3 both go to tbody.
        Element currSection = null;
        Element currRow     = null;

        for (int i=0; i<fTableContent.length; i++) {
            if (colNum > fNumCols) {
                colNum = 1;
                rowNum++;
                if (rowNum == firstHead) {
                    currSection = fCurrentHead = fOwnerDoc.createElement("thead");
                } else if (rowNum == firstBody) {
                    currSection = fCurrentBody = fOwnerDoc.createElement("tbody");
                } else if (rowNum == firstFoot) {
                    currSection = fCurrentFoot = fOwnerDoc.createElement("tfoot");
                }
                currRow = fOwnerDoc.createElement("row");
                currSection.appendChild(currRow);
            }

            if (fTableContent[i] != null)
                currRow.appendChild(fTableContent[i]);

            colNum++;
        }

        // Sections are appended head, foot, body, the order the CALS tgroup content model
        // requires.
        if (fCurrentHead != null)
            fCurrentGroup.appendChild(fCurrentHead);

        if (fCurrentFoot != null)
            fCurrentGroup.appendChild(fCurrentFoot);

        if (fCurrentBody != null)
            fCurrentGroup.appendChild(fCurrentBody);

        return fCurrentTable;
    }

    /**
     * Reads the widths back from fColWidths, strips any "%", and normalizes them to percentages:
     * "60" and "120" give 33.33…% and 66.66…%. Unlike the CALS path, col numbering here is
     * 0-based.
     */
    private Node createHTMLTable() throws Exception {

        if (fTableTitle != null) {
            fCurrentTable = fOwnerDoc.createElement("table");
            Element caption = fOwnerDoc.createElement("caption");
            caption.appendChild(fTableTitle);
            fCurrentTable.appendChild(caption);
        }
        else {
            fCurrentTable = fOwnerDoc.createElement("informaltable");
        }

		fCurrentTable.setAttribute("fastRender", "1");
        fCurrentTable.setAttribute("border", fBorder ? "1" : "0");
        fCurrentTable.setAttribute("cellspacing", "0");
        if (fPgWide)
            fCurrentTable.setAttribute("width","100%");

        // Columns without a stored width count as 1.0 in the normalization.
        double[] widths = new double[fNumCols];
        double totalWidth = 0.0;

        for (int i=0; i<fNumCols; i++) {
            if ((fColWidths != null) && (i < fColWidths.length))
                widths[i] = Double.parseDouble(fColWidths[i].endsWith("%")
                        ? fColWidths[i].substring(0, fColWidths[i].length()-1) : fColWidths[i]);
            else
                widths[i] = 1.0;
            totalWidth += widths[i];
        }

        for (int i=0; i<fNumCols; i++) {
            Element colElement = fOwnerDoc.createElement("col");
            colElement.setAttribute("colnum", ""+i);
            colElement.setAttribute("colname", ""+i);
            colElement.setAttribute("width", String.valueOf(widths[i]/totalWidth*100.0)+"%");
            fCurrentTable.appendChild(colElement);
        }

        // Uses the same row count as the CALS path.
        int rows    = fTableContent.length/fNumCols;

        if (fNumHeadRows > 0) {
            fCurrentHead = fOwnerDoc.createElement("thead");
            fCurrentTable.appendChild(fCurrentHead);
        }

        if (rows>fNumHeadRows+fNumFootRows) {
            fCurrentBody = fOwnerDoc.createElement("tbody");
            fCurrentTable.appendChild(fCurrentBody);
        }

        if (fNumFootRows > 0) {
            fCurrentFoot = fOwnerDoc.createElement("tfoot");
            fCurrentTable.appendChild(fCurrentFoot);
        }

        // With 4 rows and 1 foot row, rows-fNumFootRows-1 is 2, so 0-based row 3 goes to tfoot and
        // rows before it, after the header, go to tbody.
        for (int row=0; row<rows; row++) {
            Element currRow = fOwnerDoc.createElement("tr");
            
            if (row < fNumHeadRows) {
                fCurrentHead.appendChild(currRow);
            } else if (row > (rows-fNumFootRows-1)) {
                fCurrentFoot.appendChild(currRow);
            } else {
                fCurrentBody.appendChild(currRow);
            }

            for (int col=0; col<fNumCols; col++) {
                // Each cell's children are moved into a new th or td element; the entry itself is
                // not appended to the table.
                Element cell = (Element)fTableContent[row*fNumCols+col];

                if (cell==null)
                    continue;

                // Header and footer rows use th cells and body rows use td cells.
                String cellTagName = (row >= fNumHeadRows && row <= (rows-fNumFootRows-1)) ? "td" : "th";

                Element newCell = fOwnerDoc.createElement(cellTagName);
                currRow.appendChild(newCell);

                // The cell's own align attribute wins; otherwise the group alignment applies.
                String align = cell.getAttribute("align");
                if(align == null || align.equals(""))
                    align = fGroupAlign;
                newCell.setAttribute("align", align);

                NodeList children = cell.getChildNodes();

                // Appending moves each child out of the cell, so item(0) is always the next one.
                for (int i=0, numChildren=children.getLength(); i<numChildren; i++)
                    newCell.appendChild(children.item(0));

                int colsSpanned = getNumColsSpanned(cell);
                if (colsSpanned > 1) {
                    // If the number of columns spanned is set, set the colspan.
                    //
                    newCell.setAttribute("colspan", ""+colsSpanned);
                }

                int rowsSpanned = getNumRowsSpanned(cell);
                if (rowsSpanned > 1) {
                    // If the number of rows spanned is set, set the rowspan.
                    //
                    newCell.setAttribute("rowspan", ""+rowsSpanned);
                }
            }
        }
        return fCurrentTable;
    }

    /**
     * Reading namest and nameend as integers works because the CALS path names columns by their
     * 1-based number: namest "2" and nameend "4" give 3. When the end comes before the start, the
     * result is zero or negative, and the caller then adds no colspan.
     */
    private int getNumColsSpanned(Element cell) {
        // Find out how many columns the cell spans.  Here's how it's done.
        // The starting column (namest) and ending column (nameend) are looked up.
        // The ending column minus the starting column plus one gives the number of
        // columns spanned.
        //
        String colsSpanned;
        String startColName = cell.getAttribute("namest");
        String endColName   = cell.getAttribute("nameend");
        // Continue only if both starting and ending columns are set and
        // they are not the empty string.
        //
        if (startColName     == null || 
            endColName       == null ||
            startColName.equals("")  ||
            endColName.equals("")) {
            // The default is that the cell spans only one column.
            //
            colsSpanned = "1";
        }
        else {          
            int quantColsSpanned = 1;
            try {
                int startColNum = Integer.parseInt(startColName);
                int endColNum   = Integer.parseInt(endColName);
                quantColsSpanned = ((endColNum - startColNum) + 1);
            }
            catch (NumberFormatException nfe) {
                // Ignore this exception and just report that one 
                // cell is spanned.
                //
            }
            colsSpanned = ""+quantColsSpanned;
        }
        return Integer.parseInt(colsSpanned);
    }

    /**
     * morerows "2" gives 3 rows.
     */
    private int getNumRowsSpanned(Element cell) {
        // Find out how many rows the cell spans.  Here's how it's done.
        // The morerows attribute either has an integer value in the range
        // [0,infinity) or the empty string.  Zero means that the cell doesn't
		    // span other rows.  Any other number indicates that the cell spans
        // that number plus one extra row.
        //
        String rowsSpanned;
        String rowsBelowCurr = cell.getAttribute("morerows");
        if (rowsBelowCurr == null ||
            rowsBelowCurr.equals("")) {
            // The default is that the cell spans only one row.
            //
            rowsSpanned = "1";
        }
        else {
            int quantRowsSpanned = 1;
            try {
                quantRowsSpanned = Integer.parseInt(rowsBelowCurr) + 1;
            }
            catch (NumberFormatException nfe) {
                // Ignore the exception and report back that just one row is spanned.
                //
            }
            rowsSpanned = ""+quantRowsSpanned;
        }
        return Integer.parseInt(rowsSpanned);
    }

    /**
     * Maps a 1-based row number to a section name: rows up to fNumHeadRows are thead, rows after
     * rows-fNumFootRows are tfoot, and the rest are tbody.
     */
    private String getRowTagName(int rowNum, int rows) {
        if (rowNum <= fNumHeadRows)
            return "thead";

        if (rowNum > rows-fNumFootRows)
            return "tfoot";

        return "tbody";
    }

    /**
     * For each non-null entry, sets it to Right, sets the entry right after it to Left, and then
     * skips past that pair; with two columns this aligns the columns toward the middle. A null
     * entry advances by only one, which shifts the pairing for later entries. Content must already
     * be set.
     */
    public void applyStyleCenterAlign() {
        for (int i=0; i<fTableContent.length; i++)
            if (fTableContent[i] != null) {
                fTableContent[i].setAlign("Right");
                if (++i < fTableContent.length && fTableContent[i] != null)
                    fTableContent[i].setAlign("Left");
            }
    }

    /**
     * Turns off the border and marks each cell of the last header row with a row separator and no
     * column separator; with 2 header rows and 3 columns this changes indices 3 to 5. Content must
     * hold at least fNumHeadRows*fNumCols entries, and this must run before createTable for the
     * change to show.
     */
    public void applyStyleSingleRule() {
        setBorder(false);

        if (fNumHeadRows > 0)
            for (int i=(fNumHeadRows-1)*fNumCols; i<fNumHeadRows*fNumCols; i++)
                if (fTableContent[i] != null) {
                    fTableContent[i].setColsep(false);
                    fTableContent[i].setRowsep(true);
                }
    }
}
