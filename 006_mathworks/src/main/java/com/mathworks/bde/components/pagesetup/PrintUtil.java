/*
 * Splits the diagram in the focus view, and optionally a chosen set of other diagrams, into
 * page-sized DiagramPage tiles for printing. configure must run first: it copies the header,
 * footer and notes text, measures them with the given Graphics, and sets the printable area and
 * the global print scale that every later page uses. getDiagramPagesToPrint then tiles the focus
 * diagram and, depending on the preferences, the views returned by the subclass methods
 * getAllAncestors and getAllDescendents. The shared offset fields are overwritten for each page
 * before being copied into it.
 */
package com.mathworks.bde.components.pagesetup;

import com.mathworks.bde.actions.BDEAppContext;
import com.mathworks.bde.components.DiagramView;
import com.mathworks.bde.diagram.Diagram;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.print.PageFormat;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The base class for the classes that encapsulate the stateless print specific
 * functionality. PrintUtil primarily generates DiagramPage
 * objects based on the print configuration.
 *
 */
public abstract class PrintUtil{

    protected BDEAppContext context;
    /**
     * Vertical positions within a page in points, starting with the header height; they are
     * overwritten for each page and then copied into that page's DiagramPage.
     */
    protected double headerOffset, footerOffset, notesOffset,diagramOffset;
    protected Header header = null;
    protected Footer footer = null;
    protected DiagramNotes notes = null;
    /**
     * Maps diagram units (after the point correction) to printed size; set by configure and
     * applied to every page, including those of other diagrams.
     */
    protected double globalPrintScaleX, globalPrintScaleY;
    protected PageFormat pageFormat;
    protected Graphics graphics;
    protected Diagram currentDiagram;
    /**
     * Read once when the object is created, so a later change of screen resolution is not picked
     * up.
     */
    protected final int screenResolution = Toolkit.getDefaultToolkit().getScreenResolution();
    /**
     * Tile counts for the focus diagram, computed in configure and reused when that diagram is
     * paged.
     */
    protected long rowsForCurrentDiagram, colsForCurrentDiagram, totalNumberOfPagesForCurrentDiagram;
    /**
     * Printable area in points, with the header, footer and notes bands already taken off the
     * height.
     */
    protected double width, height;
    protected DiagramPrintPreferences printPreferences = null;
    /**
     * Converts screen pixels to points (1/72 inch, the PageFormat unit); at 96 dpi this is 72/96 =
     * 0.75.
     */
    protected final double correctionFactor = 72.0 / screenResolution;
    

    /**
     * Only stores references; nothing is measured until configure runs.
     */
    public PrintUtil(BDEAppContext context, DiagramPrintPreferences printPreferences){
        this.context = context;
        this.printPreferences = printPreferences;
    }

    /**
     * Must be called before getDiagramPagesToPrint, with a focus view present, because every tile
     * reads the fields set here.
     */
    public void configure(PageFormat pageFormat, Graphics graphics){

        // Make copies of the print preferences and use the copies for building the
        // DiagramPage list
        this.header  =  new Header(new String(this.printPreferences.getHeader()));
        this.footer =   new Footer(new String(this.printPreferences.getFooter()));
        
        // The notes also keep the preferences, which getSpacing may use when it measures them.
        this.notes = new DiagramNotes(new String(this.printPreferences.getNotes()), this.printPreferences );
        
        // Compute the width and height of the printable area of the paper
        this.pageFormat = pageFormat;
        this.graphics = graphics;
        this.currentDiagram = context.getFocusView().getDiagram();
        this.width = pageFormat.getImageableWidth();
        // With a 720-point imageable height, a 30-point header, 10 of header spacing, 20 of
        // footer, 10 of footer spacing and 40 for notes plus spacing, 610 points remain for the
        // diagram.
        this.height = pageFormat.getImageableHeight() - header.getHeight(graphics, (float) this.width) -
                header.getSpacing() - footer.getHeight(graphics, (float) this.width) - footer.getSpacing() - notes.getHeight(graphics, (float) this.width) - notes.getSpacing(graphics, (float)this.width);

        // Compute and set the Global Print Scale
        if (this.printPreferences.isScaleInPercent()){
            // A scale of 150 percent gives 1.5 on both axes.
            this.globalPrintScaleX = printPreferences.getScalePercent() / 100.0;
            this.globalPrintScaleY = printPreferences.getScalePercent() / 100.0;

            // Find the number of rows and colums required to print the diagram
            this.rowsForCurrentDiagram =  (long)Math.ceil(this.currentDiagram.getHeight() * this.correctionFactor * this.globalPrintScaleY
                / this.height );
            this.colsForCurrentDiagram = (long)Math.ceil((this.currentDiagram.getWidth() * this.correctionFactor * this.globalPrintScaleX)
                / this.width );

        }else{

            // Get the fixed rows and columns from the print preferences
            this.rowsForCurrentDiagram = this.printPreferences.getPagesHeight();
            // In fixed-page mode the user gives the counts, and the scale is derived from them.
            this.colsForCurrentDiagram = this.printPreferences.getPagesWidth();

            // With two columns 500 points wide and a diagram 800 pixels wide at a 0.75 correction
            // (600 points), the X scale is 1000 / 600 ≈ 1.67.
            this.globalPrintScaleX = (this.width * this.colsForCurrentDiagram) / (this.currentDiagram.getWidth() * this.correctionFactor);
            this.globalPrintScaleY = (this.height * this.rowsForCurrentDiagram) / (this.currentDiagram.getHeight() * this.correctionFactor);

            // Always maintain aspect ratio
            this.globalPrintScaleX = Math.min(this.globalPrintScaleX, this.globalPrintScaleY);
            this.globalPrintScaleY = this.globalPrintScaleX;
        }
        // Find the total number of pages required to print the diagram
        this.totalNumberOfPagesForCurrentDiagram = this.rowsForCurrentDiagram * this.colsForCurrentDiagram;
        
    }

    /**
     * The focus diagram is paged first, using configure's counts; the other diagrams follow in the
     * order the subclass returns them.
     */
    public Vector getDiagramPagesToPrint(){

        Vector pagesToPrint = new Vector(10);
        createPagesforThisDiagram(context.getFocusView(), true, pagesToPrint);

        // Add the ancestors and/or descendents if the user asked for them

        if(okToPrint(1)){
            // Other diagrams are paged with printCurrentDiagram false, so their row and column
            // counts come from their own size and view scale.
            createPagesForThisDiagram(this.getAllAncestors().elements(), pagesToPrint);
        }
        if(okToPrint(2)){
            createPagesForThisDiagram(this.getAllDescendents().elements(), pagesToPrint);
        }
        return pagesToPrint;
       
    }

    /**
     * True when the preference equals entry 3 or the entry at index, so entry 3 turns on both the
     * ancestor and the descendant pass.
     */
    private boolean okToPrint(int index){
        if(this.printPreferences.getDiagramsToPrint().equals(DiagramPrintPreferences.DIAGRAMS_TO_PRINT[3]) ||
        this.printPreferences.getDiagramsToPrint().equals(DiagramPrintPreferences.DIAGRAMS_TO_PRINT[index]))
            return true;
        else
            return false;
    }

    private void createPagesForThisDiagram(Enumeration diagramViews, Vector pagesToPrint){
        DiagramView diagramView;
        while(diagramViews.hasMoreElements()){
            diagramView = (DiagramView)diagramViews.nextElement();
            createPagesforThisDiagram(diagramView, false, pagesToPrint);
        }
    }


    /**
     * Appends one DiagramPage for each tile of the grid that overlaps the diagram's element
     * bounds; empty tiles add nothing.
     */
    public void createPagesforThisDiagram(DiagramView diagramView, boolean printCurrentDiagram, Vector pagesToPrint){
        DiagramPage diagramPage;
        long rows;
        long cols;
        long numberOfPages;

        Rectangle bounds;

        double pageTranslateX, pageTranslateY;

        Diagram diagram = diagramView.getDiagram();

        // Diagrams other than the focus diagram divide by the view scale, so a view zoomed to 2.0
        // needs half as many tiles on each axis.
        if(!printCurrentDiagram){

            // Find the number of rows and colums required to print the diagram
            rows =  (long)Math.ceil(diagram.getHeight() * this.correctionFactor * this.globalPrintScaleY
                    / (this.height * diagramView.getScale() ));
            cols = (long)Math.ceil((diagram.getWidth() * this.correctionFactor * this.globalPrintScaleX)
                    / (this.width * diagramView.getScale() ));

            // Find the total number of pages required to print the diagram
            numberOfPages = rows * cols;
        }else{
            // The loop needs only the column count to turn a page index into a grid position.
            cols = this.colsForCurrentDiagram;
            numberOfPages = this.totalNumberOfPagesForCurrentDiagram;
        }

        bounds = diagram.getElements().getElementsBounds();
        // The element bounds are scaled into printed units so they can be compared with the tile
        // rectangles.
        Rectangle diagramBounds = new Rectangle((int)(bounds.getX() * this.correctionFactor * globalPrintScaleX),(int) (bounds.getY() * this.correctionFactor * globalPrintScaleY),
               (int) (bounds.getWidth() * this.correctionFactor * globalPrintScaleX), (int)(bounds.getHeight() * this.correctionFactor * globalPrintScaleY));

       // Pages run row by row: with cols = 3, index 4 is column 1, row 1, so its origin is (width,
       // height).
       for(long i = 0; i < numberOfPages; i++){

                pageTranslateX = (i % cols) * this.width; 
                pageTranslateY = (i / cols) * this.height;

                // Skip pages that contain no diagram elements
                Rectangle canvasToPrint = new Rectangle((int)pageTranslateX, (int)pageTranslateY, (int)this.width, (int)this.height );
                // A tile that does not overlap any element is dropped, which leaves gaps in the
                // sequence of page origins.
                if(!diagramBounds.intersects(canvasToPrint))
                    continue;

                // Create a diagramPage
                diagramPage = new DiagramPage();

                // Add the information for the diagram page
                diagramPage.setWidth(this.width);
                diagramPage.setHeight(this.height);
                diagramPage.setOriginTranslateX(pageTranslateX);
                diagramPage.setOriginTranslateY(pageTranslateY);
                headerOffset = header.getHeight(graphics,(float)this.width );

                diagramPage.setHeaderOffset(headerOffset);

                // Find max height of the diagram to be printed in this page
                double tempD1 = diagramView.getDiagram().getHeight() * this.correctionFactor * globalPrintScaleY;

                // The height of diagram left below this tile's top edge; on the last row it is
                // less than the page height.
                double diagPrintableHeight = tempD1 - pageTranslateY;

                // The height of diagram actually drawn on this tile, so notes placed after the
                // diagram sit right under it.
                double offset = Math.min(diagPrintableHeight, this.height);
                // findout where notes are needed
                if(!this.printPreferences.getNotes().equals("") && isNotesLocation(0)){
                    // For the first notes location, the notes go between the header and the
                    // diagram, and the diagram is pushed down by the notes' height and spacing.
                    notesOffset = headerOffset + header.getSpacing();
                    diagramOffset = notesOffset + notes.getHeight(graphics, (float) this.width ) + notes.getSpacing(graphics, (float)this.width );
                    
                }else if (!this.printPreferences.getNotes().equals("") && isNotesLocation(1)){
                    diagramOffset = headerOffset + header.getSpacing();
                    // For the second notes location, the notes follow the drawn part of the
                    // diagram on this tile.
                    notesOffset = diagramOffset + offset + notes.getInterAnnotationSpacing();
                    
                }else if (this.printPreferences.getNotes().equals("") || isNotesLocation(2)){
                    // Notes at the Corner
                    diagramOffset = headerOffset + header.getSpacing();
                }

                // The footer position always reserves the full notes band and the full page
                // height, whatever the notes location.
                footerOffset = headerOffset + header.getSpacing() + notes.getHeight(graphics, (float) this.width ) + notes.getSpacing(graphics, (float)this.width ) +
                        this.height  + footer.getSpacing() + footer.getHeight(graphics, (float)this.width );

                diagramPage.setDiagramOffset(diagramOffset);
                diagramPage.setFooterOffset(footerOffset);
                diagramPage.setNotesOffset(notesOffset);

                diagramPage.setView(diagramView);
                // Subclasses can override getModelName; the base version returns an empty string.
                diagramPage.setModelName(getModelName(diagramView.getDiagram()));
                diagramPage.setGlobalPrintScaleX(this.globalPrintScaleX);
                diagramPage.setGlobalPrintScaleY(this.globalPrintScaleY);

                // Add this page to the vector
                pagesToPrint.add(diagramPage);
        }
    }

    /**
     * Compares the preference with the NOTES_LOC entry at index.
     */
    private boolean isNotesLocation(int index){
        return this.printPreferences.getNotesLocation().equals(DiagramPrintPreferences.NOTES_LOC[index]);
    }

    public DiagramPrintPreferences getPrintPreferences(){
        return this.printPreferences;
    }

    public abstract Vector getAllAncestors();
    public abstract Vector getAllDescendents();

    public String getModelName(Diagram diagram){
        return new String("");
    }

    /**
     * Queries the toolkit on each call, unlike the screenResolution field.
     */
    public static int getScreenResolution(){
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        return toolkit.getScreenResolution();
    }
}
