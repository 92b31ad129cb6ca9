package com.mathworks.mlwidgets.workspace;

import com.mathworks.mlwidgets.util.MLJ2PrinterFactory;
import com.mathworks.widgets.text.print.PrintSettings;
import com.wildcrest.j2printerworks.J2Printer;
import com.wildcrest.j2printerworks.J2Printer14;
import com.wildcrest.j2printerworks.J2TablePrinter;
import com.wildcrest.j2printerworks.J2TextPrinter;

import java.awt.Cursor;
import java.awt.KeyEventDispatcher;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextPane;
import javax.swing.border.Border;

/**
 * Internal class to handle printing for the WorkspaceBrowser.
 */
class WorkspacePrinter {
    
    // Shared printer and the single instance of this class
    private static J2Printer 	sPrinter;
    /**
     * Created together with sPrinter in initializePrinter. getInstance always runs that first, so
     * it never returns null.
     */
    private static WorkspacePrinter 	sThis;


    /**
     * Cannot allow instances to be created without the work being done. We
     * should get exactly one instance (which is a "singleton" in normal
     * parlance...)
     */
    private WorkspacePrinter() {}

    /**
     * Get's "the" instance of the WorkspacePrinter. Sets up J2Printer parameters as well.
     */
    static WorkspacePrinter getInstance() {

        // Configures the printer on the first call only. Later calls return the same instance and
        // printer.
        initializePrinter();


        return sThis;
    }

    private static void initializePrinter()
    {
        if(sPrinter == null)
        {
            // the printer is the key thing that we want to be created with some defaults and some work...
            J2Printer printer = (J2Printer) MLJ2PrinterFactory.getPrinter();

            // The same value is used for all four margins.
            double border = 0.5;

            printer.setTopMargin(border);
            printer.setBottomMargin(border);
            printer.setLeftMargin(border);
            printer.setRightMargin(border);

            // Printing stays on the calling thread.
            printer.setSeparatePrintThread(false);
            printer.setCenterHeader("");
            printer.clearFooters();

            printer.setPrintJobName(("MATLAB Workspace"));

            sPrinter = printer;
            sThis = new WorkspacePrinter();
        }
    }

    /**
     * Perform printing for a workspace table.
     */
    void print(WorkspaceTable wsTable) {
    	
        // Paired with useStandardRenderers at the end of this method. The switch back happens only
        // after sPrinter.print() returns.
        wsTable.usePrintingRenderers();
        
        Border b = BorderFactory.createEmptyBorder(2,2,2,2);
        SimpleDateFormat tFmt = new SimpleDateFormat("h:mm:ss a");

        StringBuffer leftH = new StringBuffer();
        StringBuffer rightH = new StringBuffer();

        // The date pattern between the ||| markers is handed to the printer as text. The right
        // header's time is formatted here, e.g. "3:07:45 PM".
        leftH.append("<html>").append(WorkspaceResources.getBundle().getString("printing.header.title")).append("<br>|||MMM d, yyyy|||</html>");
        rightH.append("<html>").append(WorkspaceResources.getBundle().getString("printing.header.page")).append("<br>").append(tFmt.format(new Date())).append("</html>");
        JLabel leftL = new JLabel(leftH.toString());
        leftL.setBorder(b);
        JLabel rightL = new JLabel(rightH.toString(), JLabel.RIGHT);
        rightL.setBorder(b);
        sPrinter.setLeftHeader(leftL);
        sPrinter.setRightHeader(rightL);
        // Make sure the header font matches that of the main printing.
        sPrinter.setHeaderFont(wsTable.getFont());

        // We need to do some different stuff regarding keyboarding (for DIRECT PRINT)
        KeyEventDispatcher dispatcher = null;
        // A dispatcher is registered only for J2Printer14, otherwise it stays null. PrinterPCL
        // unregisters it under the same check.
        if ((Object) sPrinter instanceof J2Printer14) 
            dispatcher = PrintSettings.getInstance().registerKeyEventDispatcher();
        
        // An empty table prints a text pane holding a single space, so the printer always has a
        // pageable.
        if (wsTable.getRowCount() != 0) {
            new J2TablePrinter(wsTable);
            
            J2TablePrinter sPrinter2 = new J2TablePrinter(wsTable);
            sPrinter2.setHorizontalAlignment(-1);
            sPrinter2.setMaximumPages(1, 0);  // We print everything (max of 1 page tall...)
            sPrinter.setPageable(sPrinter2);
        } else {
        	JTextPane tp = new JTextPane();
        	tp.setText(" ");
        	J2TextPrinter sPrinter3 = new J2TextPrinter(tp);
        	sPrinter.setPageable(sPrinter3);
        }
        
        // Show a wait cursor until the print dialog has been answered
        Cursor cursor = wsTable.getCursor();
        wsTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Added before print so the dialog response is caught. The listener removes itself on that
        // response, so each print call leaves no listener behind.
        sPrinter.addPropertyChangeListener(new PrinterPCL(dispatcher, cursor, wsTable));
        sPrinter.print();
        
        wsTable.useStandardRenderers();
    }

    /**
     * Restores the table cursor and key handling once the print dialog has been answered.
     */
    class PrinterPCL implements PropertyChangeListener {
        
        KeyEventDispatcher fDispatcher;
        Cursor fCursor;
        WorkspaceTable fTable;
        
        PrinterPCL(KeyEventDispatcher dispatcher, Cursor cursor, WorkspaceTable workspaceTable) {
            fDispatcher = dispatcher;
            fCursor = cursor;
            fTable = workspaceTable;
        }
        
        /**
         * Ignores every property except the print dialog response.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("printDialogResponse")) {
                sPrinter.removePropertyChangeListener(this);
            	fTable.setCursor(fCursor);

                // Unregister the direct print key event dispatcher
                if ((Object) sPrinter instanceof J2Printer14) {
                    PrintSettings.getInstance().unregisterKeyEventDispatcher(fDispatcher);
                }
            }
        }
    }

    /**
     * Runs initializePrinter first so sPrinter is non-null. The page setup dialog is then shown on
     * a new thread, so the caller does not wait for it.
     */
    protected void pageSetup() {
        initializePrinter();
        Thread th = new Thread() {
            public void run() {
                sPrinter.showPageSetupDialog();
            }
        };
        th.start();
    }
}
