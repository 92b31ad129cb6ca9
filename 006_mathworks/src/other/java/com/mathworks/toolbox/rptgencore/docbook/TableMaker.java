package com.mathworks.toolbox.rptgencore.docbook;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Lays a flat, row-major array of cells out as a CALS table, splitting the rows among thead, tbody
 * and tfoot by the configured row counts.
 */
public class TableMaker {
    
    /** Owner document */
    private DocbookDocument fOwnerDoc = null;

    /** Contents of table */
   private CALSEntry[] fTableContent = null;
    
   /** Number of columns */
   private int fNumCols = 1;
   
   /** Table col widths, numbered from 0 to from fNumCols-1**/
   private String[] fColWidths = null;
    
   /** Title of table */
   private Node fTableTitle = null;
   
    /** Column alignment. Left, right, center, decimal */
   private String fGroupAlign = "left";
   
    /** Draw rules around the table.  Default is true. [true/false] **/
   private boolean fBorder = true;
   
   /** Make the table as wide as the text area. */
   private boolean fPgWide = true;
   
   /** Number of header rows */
   private int fNumHeadRows = 1;
    
   /** Number of footer rows */
   private int fNumFootRows = 0;
  
    /** Containers */
   private Element fCurrentTable = null, fCurrentGroup = null, 
            fCurrentHead = null, fCurrentBody = null, fCurrentFoot = null;
   
   /**
    *  New table-making instance. 
    * @param x XML document for which this table is created.
    */
   public TableMaker(DocbookDocument x) {
       fOwnerDoc = x;
   }
   
   /**
    *  New table-making instance. 
    * @param x XML document for which this table is created.
    * @param colWidths Relative widths of the columns; also sets the number of columns.
    */
   public TableMaker(DocbookDocument x, int[] colWidths) {
       this(x);
       // The length of the width array also sets the column count.
       setColWidths(colWidths);
   }
   
    /**
    * Set table content.
    * @param x A list of cells. The CALSEntry objects should already have the right
    *          morerows/morecols properties set.
    */
   public void setContent(CALSEntry[] x) {
       fTableContent = x;
   }
   
   /**
    * Get table content.
    * @return The table contents, as a CALSEntry[].
    */
   public CALSEntry[] getContent() {
       return fTableContent;
   }
   
   /**
    * Set table content.
    * @param x The cell contents, given as row-major strings. 
    */
   public void setContent(String[] x) {
       // Each string becomes one cell in row-major order; e.g. with 2 columns, {"a","b","c","d"}
       // gives rows a b and c d.
       if (x == null) fTableContent = null;
       else {
           fTableContent = new CALSEntry[x.length];
           for (int i=0; i<fTableContent.length; i++)
               fTableContent[i] = new CALSEntry(fOwnerDoc, x[i]);
       }
   }

   /**
    * Set table content.
    * @param content Table content, a single cell.
    */
   public void setContent(Node content) {
       if (content == null) fTableContent = null;
       else setContent(new Node[] {content});
   }
   
   /**
    * Set table content.
    * @param content Table content. Each element is a cell, in row-major order.
    */
   public void setContent(Node[] content) {
       if (content == null) {
           fTableContent = null;
           return;
       }
       
       fTableContent = new CALSEntry[content.length];
       for (int i=0; i<fTableContent.length; i++)
           fTableContent[i] = new CALSEntry(fOwnerDoc, content[i]);
   }
     
   /**
    * Set the number of columns in the table.
    * @param x The number of columns.
    */
   public void setNumCols(int x) {
       // Widths are dropped because their count may no longer match. setColWidths also sets the
       // count, so call it after this, not before.
       fNumCols = x;
       
       // The column widths may not be compatible
       fColWidths = null;
   }
   
   /**
    * Get the number of columns in the table.
    * @return The number of columns.
    */
   public int getNumCols() {
       return fNumCols;
   }
    
   /**
    * Set the table title.
    * @param x The title. Can be an Element or Text object, per XML-DBK rules.
    */
   public void setTitle(Node x) {
       fTableTitle = x;
   }
   
   /**
    * Get the table title.
    * @return The table title.
    */
   public Node getTitle() {
       return fTableTitle;
   }
 
   /**
    * Set the table title.
    * @param x The title text. Null or empty clears the title.
    */
   public void setTitle(String x) {
       if (x == null || x.length() == 0)
           fTableTitle = null;
       else
           fTableTitle = fOwnerDoc.createTextNode(x);
   }
   
   /**
    * Should the table have a border?
    * @param x True if yes, otherwise false. Default is true.
    */
   public void setBorder(boolean x) {
       fBorder = x;
   }
   
   /**
    * Should the table have a border?
    * @return True if yes, otherwise false.
    */
   public boolean getBorder() {
       return fBorder;
   }
   
   /**
    * Should the table be as wide as the page?
    * @param x A flag.
    */
   public void setPageWide(boolean x) {
       fPgWide = x;
   }
   
   /**
    * Should the table be as wide as the page?
    * @return A flag.
    */
   public boolean getPageWide() {
       return fPgWide;
   }
      
   /**
    * Set the number of header rows.
    * @param x The number of header rows.
    */
   public void setNumHeadRows(int x) {
       fNumHeadRows = x;
   }
   
   /**
    * Get the number of header rows.
    * @return The number of header rows.
    */
   public int getNumHeadRows() {
       return fNumHeadRows;
   }
  
   /**
    * Set the number of footer rows.
    * @param x The number of footer rows.
    */
   public void setNumFootRows(int x) {
       fNumFootRows = x;
   }
   
   /**
    * How many rows are used for the footer?
    * @return The number of footer rows.
    */
   public int getNumFootRows() {
       return fNumFootRows;
   }
  
   /**
    * Set the general alignment.  This can be any value that is an
    * acceptable value of the tgroup alignment attribute.
    * @param x The align value.  
    */
   public void setGroupAlign(String x) {
       fGroupAlign = x;
   }
   
   /**
    * Get the general alignment.
    * The returned value is actually the alignment passed in by the user, not a confirmed value.
    * The table will format without error regardless of the alignment string, although it might
    * not align the way you expect. 
    * @return the alignment string.
    */
   public String getGroupAlign() {
       return fGroupAlign;
   }

   /**
    * The integers represent the desired relative widths of the columns. Each value is
    * scaled by 60 (minimum 1) and used as a proportional column width.
    * 
    * @param cw The proportional widths of the table columns.
    */
   public void setColWidths(int[] cw) {
       // Each width is multiplied by 60 and floored at 1, e.g. {1, 2, 0} becomes "60", "120", "1";
       // createTable then appends "*".
       fColWidths = new String[cw.length];
       for (int i=0; i<cw.length; i++)
           fColWidths[i] = Integer.toString( Math.max(cw[i]*60, 1));
       fNumCols = cw.length;
   }
   
   /**
    * The widths of the columns, expressed as a percent. Actual values are scaled to add up to 100%.
    * 
    * @param cw The proportional widths of the table columns, as percentages.
    */
   public void setColWidthsPercent(double[] cw) {
       fColWidths = new String[cw.length];
       // Each value is raised to at least 0.01 before summing, so zero or negative entries still
       // get a small share. For example, {1, 3} gives "25%", "75%". Rounding can make the total
       // miss 100, e.g. {1, 1, 1} gives "33%" three times.
       double sum = 0.0;
       
       // Compute sum
       for (int i=0; i<cw.length; i++)
           sum += Math.max(cw[i], 0.01);
       
       // Rescale so that the numbers sum to 100
       for (int i=0; i<cw.length; i++)
           fColWidths[i] = Long.toString( Math.round( 100.0 * Math.max(cw[i], 0.01) / sum) ) + "%";
       fNumCols = cw.length;    
   }
 
   /**
    * Returns an array of strings that represent the column widths. The values may or 
    * may not correspond to their actual, picture-time widths.
    * 
    * Each string can follow any of the formats specified by the CALS table model.
    * 
    * Returns null if the column widths are unset.
    * 
    * @return The column widths (not necessarily relative widths).
    */
   public String[] getColWidths() {
       return fColWidths;
   }
   
   /**
    * Create the table.
    * @return The table element, or a comment if the contents are null or empty.
    */
   public Node createTable() throws Exception {

       // Null or empty content returns a comment instead of a table.
       if (fTableContent == null || fTableContent.length == 0) return 
        fOwnerDoc.createComment("Table contains no content");
       
       /* Put title into XML, if necessary */
       if (fTableTitle == null)
           fCurrentTable = fOwnerDoc.createElement("informaltable");
       else {
           // Note: Table element requires a title
           fCurrentTable = fOwnerDoc.createElement("table");
           // The title must be the table's first child, ahead of the tgroup.
           Element theTitleNode = fOwnerDoc.createElement("title");
           fCurrentTable.appendChild(theTitleNode);
           theTitleNode.appendChild(fTableTitle);
       }
       
       /* Table border, set as frame/colsep/rowsep attributes. */
       if (fBorder){
           // The border is set through the CALS frame, colsep and rowsep attributes on the table;
           // cells can override colsep and rowsep.
           fCurrentTable.setAttribute("frame", "all");
           fCurrentTable.setAttribute("colsep", "1");
           fCurrentTable.setAttribute("rowsep", "1");
       }
       else{
           fCurrentTable.setAttribute("frame", "none");
           fCurrentTable.setAttribute("colsep", "0");
           fCurrentTable.setAttribute("rowsep", "0");
       }
       
       // Dimensioning.
       if (fPgWide)
           fCurrentTable.setAttribute("pgwide", "1");
       else
           fCurrentTable.setAttribute("pgwide", "0");
       
       fCurrentGroup = fOwnerDoc.createElement("tgroup");
       fCurrentHead = null;
       fCurrentBody = null;
       fCurrentFoot = null;
       fCurrentGroup.setAttribute("cols", Integer.toString(fNumCols));
       // fGroupAlign is written without any check.
       fCurrentGroup.setAttribute("align", fGroupAlign);
       fCurrentTable.appendChild(fCurrentGroup);

       for (int i=0; i<fNumCols; i++) {
           Element theColSpec = fOwnerDoc.createElement("colspec");
           // Columns are named by their 1-based number, e.g. "1", "2", "3".
           String tColName = Integer.toString(i+1);
           theColSpec.setAttribute("colnum", tColName);
           theColSpec.setAttribute("colname", tColName);
           
          // set column widths.
          String thisWidth;
          // Columns without a configured width get "1". A "*" is appended to every width except a
          // percentage, so those widths are read as proportional.
          if (fColWidths == null || i>=fColWidths.length) thisWidth = "1";
          else thisWidth = fColWidths[i];
          theColSpec.setAttribute("colwidth", thisWidth.endsWith("%") ? thisWidth : thisWidth +"*");

          fCurrentGroup.appendChild(theColSpec);
       }

       // Start at new row.
       int cellInRow = fNumCols+1;
       int rowIndex = 0;
       // Only full rows are counted, so the content length should be a multiple of the column
       // count; e.g. 6 cells in 3 columns make 2 rows.
       int numRows = fTableContent.length / fNumCols;
       // The header starts at row 1. A value of 0 disables it, since rowIndex begins at 1.
       int headRow = (fNumHeadRows > 0) ? 1 : 0;
       // With 5 rows, 1 header row and 1 footer row, the body starts at row 2 and the footer at
       // row 5. When header and footer rows use up every row, -2 keeps the body from ever
       // starting. With no footer rows, footRow lies past the last row.
       int tbodyRow = (numRows > fNumHeadRows + fNumFootRows) ? fNumHeadRows + 1 : -2;
       int footRow = numRows + 1 - fNumFootRows;
       Element currRows = null;
       Element currRow = null;
       for (int i=0; i<fTableContent.length; i++) {
           if (cellInRow > fNumCols) {
               cellInRow = 1;
               rowIndex++;
               // A section element is created only at its first row; later rows go into whichever
               // section is current.
               if (rowIndex == headRow) {
                   fCurrentHead = fOwnerDoc.createElement("thead");
                   currRows = fCurrentHead;
               }
               else if (rowIndex == tbodyRow) {
                   fCurrentBody = fOwnerDoc.createElement("tbody");
                   currRows = fCurrentBody;
               }
               else if (rowIndex == footRow) {
                   fCurrentFoot = fOwnerDoc.createElement("tfoot");
                   currRows = fCurrentFoot;
               }
               // Put each row into its own element.
               currRow = fOwnerDoc.createElement("row");
               currRows.appendChild(currRow);
           }

           // A null cell still advances the column count, so row breaks stay in place and that row
           // just has one entry fewer.
           if (fTableContent[i] != null)
               currRow.appendChild(fTableContent[i]);
           cellInRow++;
       }
       
       /**
        *  Attach the groups to the tgroup.  Note: Order is important!
        */
       if (fCurrentHead != null)
           fCurrentGroup.appendChild(fCurrentHead);
       // The CALS tgroup model puts tfoot before tbody, so this order must stay even though the
       // footer rows are read last.
       if (fCurrentFoot != null)
           fCurrentGroup.appendChild(fCurrentFoot);
       if (fCurrentBody != null)
           fCurrentGroup.appendChild(fCurrentBody);
       
       return fCurrentTable;
   }
   
   /**
    * Convert a proposed row label to its appropriate DocBook XML tag.
    * @param row Row number. The first row is 1, and is a header row.
    * @return The name of the row to use.
    */
   private String getRowTagName(int row, int numRows) {
       if (row <= fNumHeadRows) return "thead";
       else if (row > numRows - fNumFootRows) return "tfoot";
       else return "tbody";
   }
    
   /**
    * Alternately center right and left justify the cells, as if centering them.
    */
  public void applyStyleCenterAlign() {

      // Pairs run over the flat array, not per row. With 3 columns, row 1 is right, left, right
      // and row 2 starts with left.
      for (int i=0; i<fTableContent.length; i++) {
          // A null cell is skipped on its own, so the cell after it starts a new pair and is
          // right-aligned.
          if (fTableContent[i] == null) continue;
          
          // First cell, right-justify
          fTableContent[i].setAlign("Right");
          // Together with the loop's own increment, this steps two cells per pass.
          i++; 
          if (i >= fTableContent.length) break;
          
          // Second cell, left-justify
          if (fTableContent[i] != null)
              fTableContent[i].setAlign("Left");
      }  
  }
  
  /**
   * Make only the header of the table show rules, and suppress all other styles.
   */
  public void applyStyleSingleRule() {
      // First, get rid of the table border
      setBorder(false);
      // Only the last header row gets the rule; e.g. with 2 header rows and 3 columns, cells 3 to
      // 5 are changed. The column count is taken from fNumCols, which setting the widths also
      // sets.
      if (fNumHeadRows > 0) {
          for (int i=(fNumHeadRows-1)*fNumCols; i<fNumHeadRows*fNumCols; i++) {
              if (fTableContent[i] != null) {
                  fTableContent[i].setColsep(false); 
                  fTableContent[i].setRowsep(true); 
              }
          }
      }
  }
    
}
