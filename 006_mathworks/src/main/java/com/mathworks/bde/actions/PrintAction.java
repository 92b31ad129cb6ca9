/*
 * Prints the focus diagram through javax.print. actionPerformed clears the cached page list and
 * calls the static print method, which lets the user choose a printer and submits this object as a
 * Printable. The print service then calls print(Graphics, PageFormat, int) one or more times for
 * each page index. The first such call asks the shared PrintUtil to lay out the DiagramPage list,
 * and printOnePage draws the header, notes, footer and a clipped, scaled slice of the diagram for
 * that index. The pages, the page count, the PrintUtil and the error parent frame are static, so
 * every instance shares them and the most recently constructed action decides which PrintUtil is
 * used.
 */
package com.mathworks.bde.actions;

import com.mathworks.bde.components.DiagramView;
import com.mathworks.bde.components.pagesetup.Annotation;
import com.mathworks.bde.components.pagesetup.DiagramNotes;
import com.mathworks.bde.components.pagesetup.DiagramPage;
import com.mathworks.bde.components.pagesetup.DiagramPrintPreferences;
import com.mathworks.bde.components.pagesetup.Footer;
import com.mathworks.bde.components.pagesetup.Header;
import com.mathworks.bde.components.pagesetup.PrintUtil;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.widgets.text.print.PrintSettings;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Arrays;
import java.util.Locale;
import java.util.Vector;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.RepaintManager;

public class PrintAction extends BDEAbstractAction implements Printable {

    /**
     * Chosen once when the class loads, and set on each page's Graphics before anything is drawn.
     */
    private static Font defaultFont;

    /**
     * Size of the page list, used by printOnePage to answer NO_SUCH_PAGE and by makeReplacements
     * for the total that replaces "of #".
     */
    protected static long totalNumberOfPages;
    /**
     * Cached DiagramPage list; null means the next print callback must rebuild it, which
     * actionPerformed forces for each new job.
     */
    protected static Vector pages = null;
    /**
     * Overwritten by each constructor call, so all instances print with the last PrintUtil given.
     */
    protected static PrintUtil printUtil = null;
    /**
     * Owner of the error dialogs; it stays null until setParentFrame is called or a print failure
     * creates a bare JFrame.
     */
    private static JFrame parentFrame = null;

    private static final String DEFAULT_MAC_FONT = "Serif";
    private static final String DEFAULT_JAPANESE_FONT = "SansSerif";
    private static final String MAC_FONT_PREFERENCE_1 = "Arial";
    private static final String MAC_FONT_PREFERENCE_2 = "SansSerif";
    
    private static final int DEFAULT_FONT_SIZE = 11;

    static {
        //
        // Choose to use default font as the current locale dictates
        // 
        if (Locale.getDefault().equals(java.util.Locale.JAPAN)) {
            // The Japanese locale uses SansSerif directly, without looking at the installed fonts.
            defaultFont = new Font(DEFAULT_JAPANESE_FONT, Font.PLAIN, DEFAULT_FONT_SIZE);
        } else {
            String[] fonts = MJUtilities.getFontList();
            // Tries Arial first, then SansSerif, then falls back to Serif, all at 11 points;
            // Arrays.binarySearch finds names reliably only when getFontList returns them in
            // ascending order.
            if (Arrays.binarySearch(fonts, MAC_FONT_PREFERENCE_1) >= 0) {
                defaultFont = new Font(MAC_FONT_PREFERENCE_1, Font.PLAIN, DEFAULT_FONT_SIZE);
            } else if (Arrays.binarySearch(fonts, MAC_FONT_PREFERENCE_2) >= 0) {
                defaultFont = new Font(MAC_FONT_PREFERENCE_2, Font.PLAIN, DEFAULT_FONT_SIZE);
            } else {
                defaultFont = new Font(DEFAULT_MAC_FONT, Font.PLAIN, DEFAULT_FONT_SIZE);
            }
        }
    }

    public PrintAction(BDEAppContext context, PrintUtil printUtil) {
        super("Print", "print.gif", context);
        // Stored in a static field that every PrintAction shares.
        PrintAction.printUtil = printUtil;
    }

    public void actionPerformed(ActionEvent event) {
        final DiagramView activeView = context.getFocusView();
        // Clearing the cache makes the first print callback of this job lay out the pages again,
        // so changes to the diagram or page setup since the last job are picked up.
        pages = null;
        if (activeView != null) {
            print(activeView.getDiagram().getName(), this);
        }
    }

    /**
     * Shows the print dialog and prints the given Printable on the
     * chosen printer.
     * param name String name for the current print job
     * param printable Printable instance- here we use an instance of PrintAction 
     */
    public static void print(String name, Printable printable) {

        // This flavor hands the Printable itself to the service, so the service draws by calling
        // back into print(Graphics, PageFormat, int).
        DocFlavor flavor = new DocFlavor(
            "application/x-java-jvm-local-objectref",
             "java.awt.print.Printable");
        PrintRequestAttributeSet prtAtts =
            new HashPrintRequestAttributeSet();
        // The diagram name becomes the job name; the dialog edits this same attribute set, which
        // is then used for the job.
        prtAtts.add(new JobName(name, null));
        HashDocAttributeSet docAtts = new HashDocAttributeSet();
        PrintService[] services;
        PrintService defaultPrintService =
                PrintServiceLookup.lookupDefaultPrintService();
        // Only services that accept this flavor are offered; if the lookup gives null or an empty
        // array, the user gets the no-printers message instead of a dialog.
        services = PrintServiceLookup.lookupPrintServices(flavor, null);
        if (services != null) {
            if (services.length > 0) {
                // The system default printer is preselected only when it is among the offered
                // services; a null result means the dialog was cancelled, and nothing is printed.
                PrintService selectedPrinter = ServiceUI.printDialog(null, 100, 100, services,
                    Arrays.asList(services).contains(defaultPrintService) ? defaultPrintService : null,
                    flavor, prtAtts);
                PrintSettings settings = PrintSettings.getInstance();
                if (selectedPrinter != null) {
                    // Stores the chosen printer and the attributes edited in the dialog in the
                    // shared PrintSettings.
                    settings.setLastSelectedPrinter(selectedPrinter);
                    settings.setLastPrintRequestAttributes(prtAtts);
                    DocPrintJob prtJob = selectedPrinter.createPrintJob();
                    SimpleDoc doc = new SimpleDoc(printable, flavor, docAtts);
                    try {
                        // Any exception from submitting the job is shown in a dialog instead of
                        // being passed on.
                        prtJob.print(doc, prtAtts);
                    } catch (Exception pe) {
                        // A frame is created only when none has been set, and it is then kept for
                        // later errors.
                        if (parentFrame == null) {
                            parentFrame = new JFrame();
                        }
                        JOptionPane.showMessageDialog(
                                parentFrame,
                                "There was an error printing this document.",
                                "Printing Error",
                                JOptionPane.ERROR_MESSAGE);
                    }
                }

            } else {
                MJOptionPane.showMessageDialog(
                        parentFrame,
                        "There are no properly configured printers on this system.",
                        "Printing Error",
                        JOptionPane.ERROR_MESSAGE);
            }
        } else {
            MJOptionPane.showMessageDialog(
                    parentFrame,
                    "There are no properly configured printers on this system.",
                    "Printing Error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * @param  graphics
     * @param  pageFormat 
     * @param  pageIndex pageIndex passed in by javax.print and passed on to printOnePage
     * @return PAGE_EXISTS or NO_SUCH_PAGE
     */
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
        //force font setting.
        graphics.setFont(defaultFont);
        // Without a focus view there is nothing to draw, so the service is told that no page
        // exists.
        if (context.getFocusView() == null) {
            return Printable.NO_SUCH_PAGE;
        } else if (pages == null) {
            // Layout happens once per job, on the first callback; later callbacks, including
            // repeated calls for the same index, reuse the cached list.
            pages = getPagesToPrint(printUtil, pageFormat, graphics);
            totalNumberOfPages = pages.toArray().length;
        }
        return printOnePage(pageIndex, pageFormat, graphics);
    }

    /*
     * Route graphics where the page indexed by pageIndex should be drawn 
     * called by print and iterated by javax.print
     * @return PAGE_EXISTS or NO_SUCH_PAGE
     */
    public static int printOnePage(int pageIndex, PageFormat pageFormat, Graphics graphics) {

        // Valid indexes run from 0 to totalNumberOfPages - 1; with 3 pages, index 3 returns
        // NO_SUCH_PAGE and ends the job.
        if (pageIndex < totalNumberOfPages) {

            // New Header, Footer and DiagramNotes objects are built from the preferences for each
            // page, so the page number that makeReplacements substitutes is set for this page
            // only.
            Header header    = new Header(printUtil.getPrintPreferences().getHeader());
            Footer footer    = new Footer(printUtil.getPrintPreferences().getFooter());
            DiagramNotes notes    = new DiagramNotes(printUtil.getPrintPreferences().getNotes(),
                                                       printUtil.getPrintPreferences());
            // dx and dy give this page's position in the laid-out diagram, in points.
            DiagramPage page = (DiagramPage)pages.elementAt(pageIndex);

            double dx        = page.getOriginTranslateX();
            double dy        = page.getOriginTranslateY();

            Graphics2D g2    = (Graphics2D)graphics;
            RepaintManager currentRepaintManager = RepaintManager.currentManager(page.getView()); 
            // Swing double buffering is switched off while the view paints into the printer
            // graphics, and switched back on before PAGE_EXISTS is returned.
            currentRepaintManager.setDoubleBufferingEnabled(false);

            // Shifting by -dx,-dy and then to the imageable origin means the annotations and the
            // clip are given in layout coordinates: drawing at (dx, dy + offset) lands offset
            // points below the imageable top-left corner.
            g2.translate(-dx, -dy);
            g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

            //paint header
            if (!header.getAnnotation().equals("")) {
                header = (Header)makeReplacements(header, pageIndex, page);
                header.print(g2, (float)dx, (float)(dy + page.getHeaderOffset()), 
                        page.getWidth());
            }
            //paint notes unless their location is NOTES_LOC[2]
            if (!printUtil.getPrintPreferences().getNotes().equals("") &&
                    !printUtil.getPrintPreferences().getNotesLocation().equals(
                            DiagramPrintPreferences.NOTES_LOC[2])) {
                notes = (DiagramNotes)makeReplacements(notes, pageIndex, page);
                // With the first-page-only preference, the notes appear only at index 0.
                if(printUtil.getPrintPreferences().isDiagramNotesOnFirstPageOnly()){
                    if (pageIndex == 0) {
                        notes.print(g2, (float)dx, (float)(dy + page.getNotesOffset()), 
                                page.getWidth());
                    }
                } else {
                    notes.print(g2, (float)dx, (float)(dy + page.getNotesOffset()), 
                            page.getWidth());
                }
            }

            //paint footer
            if (!footer.getAnnotation().equals("")) {
                footer = (Footer)makeReplacements(footer, pageIndex, page);
                footer.print(g2, (float)dx, (float)(dy + page.getFooterOffset()), 
                        page.getWidth());
            }

            //translate graphics to where diagram subportion is printed
            g2.translate(0.0, page.getDiagramOffset());

            //Scale the diagram from screen pixels per inch to 72 points per inch.
            double scalingFactor = 72.0 / PrintUtil.getScreenResolution();
                          
            //clip graphics to keep diagram from trying to draw in printable area.
            double clipWidth  = Math.min(page.getView().getDiagram().getWidth()  * scalingFactor * 
                                page.getGlobalPrintScaleX() - dx, page.getWidth());
            // Each clip extent is the part of the diagram beyond this page's origin, capped at the
            // page size. For example, an 800 px wide diagram on a 96 dpi screen gives 800 * 0.75 =
            // 600 points at a global scale of 1; with dx = 500 the width is min(100, page width) =
            // 100.
            double clipHeight = Math.min(page.getView().getDiagram().getHeight() * scalingFactor * 
                                page.getGlobalPrintScaleY() - dy, page.getHeight());
            
            g2.setClip((int) dx, (int) dy, (int) clipWidth, (int) clipHeight);

            // Take into account the method chosen in the print dialog for scaling that page
            double scaleAdjustmentX = page.getGlobalPrintScaleX() / page.getView().getScale();
            // The global print scale is divided by the view's own scale: a view scale of 2 with a
            // global scale of 1 gives an adjustment of 0.5.
            double scaleAdjustmentY = page.getGlobalPrintScaleY() / page.getView().getScale();
             
            // Combined with the conversion to points, that example becomes 0.5 * 0.75 = 0.375 on a
            // 96 dpi screen.
            g2.scale(scaleAdjustmentX * scalingFactor, scaleAdjustmentY * scalingFactor); 

            //paint diagram without the corner grip
            boolean currentPaintCornerGrip = page.getView().isPaintCornerGrip();
            // The grip is turned off only for this paint and restored afterwards, so the on-screen
            // view keeps its own setting.
            page.getView().setPaintCornerGrip(false);
            page.getView().paint(g2);
            page.getView().setPaintCornerGrip(currentPaintCornerGrip);

            // Undoing the scale lets the frame use the unscaled clip rectangle, so it outlines
            // exactly the clipped diagram area.
            g2.scale(1 / (scaleAdjustmentX * scalingFactor), 1 / (scaleAdjustmentY * scalingFactor));

            // Draw frame around modelView
            if (printUtil.getPrintPreferences().isPrintFrameEnabled()) {
                g2.drawRect((int)dx, (int)dy, (int)clipWidth, (int)clipHeight);
            }

            g2.scale(scaleAdjustmentX * scalingFactor, scaleAdjustmentY * scalingFactor); 
            g2.scale(1 / (scaleAdjustmentX * scalingFactor), 1 / (scaleAdjustmentY * scalingFactor));
            // Reposition to account for header and notes heights
            double headerHeight = header.getHeight(graphics, (float)page.getWidth());
            // Both heights are measured at the page width, the same width the annotations were
            // printed with.
            double notesHeight = notes.getHeight(graphics, (float)page.getWidth());

            //reposition top left to origin printable area
            g2.translate(0.0, -(headerHeight + notesHeight));

            //reposition top left to origin physical page.
            g2.translate(dx, dy);
            // Together with the shift by dx,dy, this undoes the translations made at the start
            // before the Graphics goes back to the print service.
            g2.translate(- pageFormat.getImageableX(), - pageFormat.getImageableY());
            currentRepaintManager.setDoubleBufferingEnabled(true);
            return Printable.PAGE_EXISTS;
        } else {
            return Printable.NO_SUCH_PAGE;
        }
    }

    /**
     * @param annotation
     * @param pageIndex
     * @return annotation with "#" replaced by the number of the current page relative to 
     * all pages, $Model with name of active model
     */
    private static Annotation makeReplacements(Annotation annotation, 
            int pageIndex, DiagramPage page) {
        // The order matters. "of #" is replaced by the total first, so any remaining "#" becomes
        // the page number: "Page # of #" at index 1 of 3 pages turns into "Page # of 3" and then
        // "Page 2 of 3". quoteReplacement stops a $ or \ in the model name from being read as a
        // group reference.
        annotation.setAnnotation(annotation.getAnnotation().replaceAll(
                "of #", "of " + new Long(totalNumberOfPages).toString())
                .replaceAll("#", new Integer(pageIndex + 1).toString())
                .replaceAll("\\$Model", java.util.regex.Matcher.quoteReplacement(page.getModelName())));

        // The annotation passed in is changed in place and returned.
        return annotation;

    }

    /**
     * Configure the model with the page setup info
     * including the PageFormat object. Returns
     * the pages to print using the configuration
     * returns	Diagram Pages to print
     */
    public Vector getPagesToPrint(PrintUtil model, PageFormat pageFormat, Graphics graphics) {
        // Configures the model with this job's format and graphics before asking it for the page
        // list.
        model.configure(pageFormat, graphics);

        return model.getDiagramPagesToPrint();
    }
    
    public static void setParentFrame(final JFrame frame) {
        // Every later error dialog uses this frame as its owner.
        parentFrame = frame;
    }
}
