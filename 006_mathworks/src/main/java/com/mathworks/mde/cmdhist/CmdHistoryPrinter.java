package com.mathworks.mde.cmdhist;

import com.mathworks.mlwidgets.util.MLJ2PrinterFactory;
import com.mathworks.mwswing.MJLabel;
import com.wildcrest.j2printerworks.J2ListPrinter;
import com.wildcrest.j2printerworks.J2Printer;
import com.wildcrest.j2printerworks.J2TreePrinter;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

class CmdHistoryPrinter
{
    /**
     * One printer is shared by every print call and created on first use.
     */
    private static J2Printer sPrinter;
    private static CmdHistoryPrinter sThis;

    private CmdHistoryPrinter() {}

    /**
     * Initializes the printer first, so sThis is set before it is returned.
     */
    static CmdHistoryPrinter getInstance() {
        initializePrinter();
        
        return sThis;
    }

    private static void initializePrinter() {
        if(sPrinter == null) {
            J2Printer printer = (J2Printer) MLJ2PrinterFactory.getPrinter();
            double margin = 0.50;

            printer.setTopMargin(margin);
            printer.setBottomMargin(margin);
            printer.setLeftMargin(margin);
            printer.setRightMargin(margin);
            // print() returns at once and the job runs on its own thread, so the cursor is
            // restored from PrinterPCL rather than after print().
            printer.setSeparatePrintThread(true);

            // Disable default J2P headers/footers
            printer.setCenterHeader(""); 	// Default cmd hist headers
            printer.clearFooters();		// No default cmd hist footers

            printer.setPrintJobName(CmdHistoryWindow.sRes.getString("printing.header.title"));
            sPrinter = printer;
            sThis = new CmdHistoryPrinter();
        }
    }

    private void setupHeader(Font fontToUse) {
        Border emptyBorder = BorderFactory.createEmptyBorder(2,2,2,2);
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm:ss a");

        // Put in the left and right headers. 
        MJLabel leftHeaderLabel = 
            new MJLabel("<html>" + CmdHistoryWindow.sRes.getString("printing.header.title") + "<br>|||MMM d, yyyy|||</html>");
        leftHeaderLabel.setBorder(emptyBorder);

        MJLabel rightHeaderLabel =
            new MJLabel("<html>"+ CmdHistoryWindow.sRes.getString("printing.header.page") + "<br>"+sdf.format(new Date()) + "</html>",SwingConstants.RIGHT);
        rightHeaderLabel.setBorder(emptyBorder);
        sPrinter.setLeftHeader(leftHeaderLabel);
        sPrinter.setRightHeader(rightHeaderLabel);
        sPrinter.setHeaderFont(fontToUse);
    }

    protected void print(JTree tree) {
        // Headers are rebuilt on each print, so the printed time is current and the header font
        // matches the component.
        initializePrinter();
        setupHeader(tree.getFont());

        J2TreePrinter clonedPrinter = new J2TreePrinter(tree);
        clonedPrinter = new J2TreePrinter(tree);    // clone tree
        clonedPrinter.setHorizontalAlignment(-1);
        sPrinter.setPageable(clonedPrinter);

        // Change cursor to busy, and change back to old state when complete.
        Cursor oldCursor = tree.getCursor();
        // The wait cursor stays until the print dialog is answered.
        tree.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Cursor change on separate printing thread.
        sPrinter.addPropertyChangeListener(new PrinterPCL(tree, oldCursor));

        // The printer runs the print job on a separate thread so that the UI
        // is not tied up.
        sPrinter.print();
    }

    protected void print(JList listHistory) {
        initializePrinter();
        setupHeader(listHistory.getFont());

        J2ListPrinter ListPrinter = new J2ListPrinter(listHistory);
        ListPrinter = new J2ListPrinter(listHistory);	// Clone the list
        ListPrinter.setHorizontalAlignment(-1);
        sPrinter.setPageable(ListPrinter);

        // Change cursor to busy, and change back to old state when complete.
        Cursor oldCursor = listHistory.getCursor();
        listHistory.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Add cursor change on separate printing thread
        sPrinter.addPropertyChangeListener(new PrinterPCL(listHistory, oldCursor));

        // The printer runs the print job on a separate thread so that the UI
        // is not tied up.
        sPrinter.print();
    }

    void pageSetup() {
        initializePrinter();
        Thread pageSetupThread =
            //uses an anonymous inner class to show the page setup dialog
            //on a separate thread. 
            new Thread() {
                    // The dialog is shown on a new thread, so pageSetup() returns without waiting
                    // for it.
                    public void run()
                    {
                        sPrinter.showPageSetupDialog();
                    }
                };
        pageSetupThread.start();
    }

    static class PrinterPCL implements PropertyChangeListener {
        Component fComponent;
        Cursor fCursor;
        PrinterPCL(Component c, Cursor cursor) {
            fComponent = c;
            fCursor = cursor;
        }
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("printDialogResponse")) {
                // Removed before the cursor is restored, so it runs only once per print.
                sPrinter.removePropertyChangeListener(this);
                fComponent.setCursor(fCursor);
            }
        }
    };

}
