/*
 * Shows a non-modal dialog that lists the installed products and their versions and, on request,
 * downloads a plain-text product listing and marks each row as having a newer version, being up to
 * date, or not being found. invoke creates at most one dialog at a time, tracked in the static
 * sUpdateCheck that closeWindow clears. The constructor shows a progress dialog and, when MATLAB
 * is available, defers CheckUpdateThread to read the installed products with ver; both paths then
 * post createDialog to the event thread, which builds the table and closes the progress dialog.
 * The first button press runs checkForUpdates, which calls getWebData, then parseInfo, then
 * matches rows. A successful check relabels the button so the next press opens the web store in a
 * browser through MATLAB. fProductVector must be filled before createDialog runs, because the
 * table's row count and row order come from it.
 */
package com.mathworks.mde.updates;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Class for implementing an update that looks at available products and compares them
 * with what the user has.
 */
public class UpdateCheck extends MJDialog {
    /**
     * Package prefix for resource bundle base names. The bundle is loaded while the class
     * initializes, so a missing bundle fails class loading rather than dialog construction.
     */
    private final static String RESDIR = "com.mathworks.mde.updates.resources.";
    private static ResourceBundle sRes = ResourceBundle.getBundle(RESDIR + "RES_UpdateCheck");

    /**
     * Localized result strings. checkForUpdates stores them as table cell values, and MyRenderer
     * compares cells against them to choose colors.
     */
    private static String sNotFound;
    private static String sUpToDate;
    /**
     * The dialog that is currently open, or null. The constructor sets it and closeWindow clears
     * it, which lets invoke raise an existing dialog instead of building a second one.
     */
    private static UpdateCheck sUpdateCheck = null;

    /**
     * Set only when getWebData read a non-empty response; cleared on a read or parse failure.
     * checkForUpdates fills the table only while it is true.
     */
    private boolean fIsValid = false;
    /**
     * Raw text of the downloaded listing. It is replaced at the start of each check so a retry
     * never sees text from an earlier attempt.
     */
    private StringBuffer fWebList;
    /**
     * WebItems parsed from fWebList. It is replaced on each check so repeated attempts do not
     * accumulate entries.
     */
    private Vector fWebProducts = new Vector();
    private Matlab fMatlab = new Matlab();
    /**
     * Installed products in table-row order: element i describes row i, and checkForUpdates writes
     * results by that shared index.
     */
    private Vector fProductVector;
    private MJTable fProductTable;
    private MJButton fUpdateButton;
    private MJButton fCancelButton;
    private MJPanel fPanel;
    private MJLabel fLabel;
    private MJScrollPane fScrollPane;
    private UpdateTableModel fTableModel;

    /**
     * Owner used by positionDialog for centering and as the parent of the network error message.
     * When it is null, dialogs are centered on the screen.
     */
    private Frame fFrame;
    private ProgressDialog fProgressDialog;

    /**
     * Method for testing this window without a matlab engine.
     */
    public static void main(String[] args) {
        // The frame is never shown; it only serves as the dialog's owner.
        MJFrame frame = new MJFrame();
        UpdateCheck.invoke(frame);
    }    
    
    /**
     * The first call builds the dialog. Later calls made while a dialog is open only bring it to
     * the front, so the product query and window construction happen once per open dialog.
     */
    public static void invoke(Frame parentFrame) {
        if (sUpdateCheck == null) {
            sUpdateCheck = new UpdateCheck(parentFrame, sRes.getString("CheckForUpdates"));
        }
        else {
            sUpdateCheck.toFront();
        }
    }

    /**
     * Constructor.  Set up the GUI.
     *
     * @param parentFrame the frame that owns this dialog
     * @param title title for the dialog.
     */
    public UpdateCheck(Frame parentFrame, String title) {
        // The false flag makes the dialog non-modal, so the parent window stays usable while it is
        // open.
        super(parentFrame, title, false);
        // Must be assigned before the ProgressDialog below is constructed, because that
        // constructor calls positionDialog, which reads fFrame.
        fFrame = parentFrame;
        setName("check_for_updates_dialog");
        // Registered before the deferred build finishes, so an invoke call that arrives in the
        // meantime raises this instance instead of creating another.
        sUpdateCheck = this;
        // Cache some info so you don't have to keep making these calls later!
        sNotFound = sRes.getString("result.NotFound");
        sUpToDate = sRes.getString("result.UpToDate");

        // Closing from the title bar goes through closeWindow, so the static reference is cleared
        // there as well.
        addWindowListener(new MyWindowListener());

        /* set up progress */
        fProgressDialog = new ProgressDialog(parentFrame, sRes.getString("CheckForUpdates"));

        getContentPane().setLayout(new BorderLayout(5, 5));

        // get the product installation info from matlab
        if (fMatlab != null && Matlab.isMatlabAvailable()) {
            // The product query is deferred until MATLAB is ready. When MATLAB is not available,
            // CheckUpdateThread never runs, and the dialog is built with an empty product list.
            Matlab.whenMatlabReady(new CheckUpdateThread());
        }
        else {
            // With no engine the table gets zero rows. createDialog is still posted to the event
            // thread, the same way CheckUpdateThread does it after a real query.
            fProductVector = new Vector();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    createDialog();
                }
            });
        }
    }

    // Builds the dialog box after the local product listing is established.
    private void createDialog() {
        // Wrapped in html tags so the label renders the resource text as HTML.
        String instructions = "<html>" + sRes.getString("Instructions") + "</html>";

        // make the internal panel & set its layout
        fPanel = new MJPanel(new BorderLayout(5, 5));
        fPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        getContentPane().add(fPanel, BorderLayout.CENTER);

        String[] columnNames = {sRes.getString("header.product"),
                                sRes.getString("header.installed_version"),
                                sRes.getString("header.available_version")};

        // The model's row count is fixed here from fProductVector, and the loop below adds exactly
        // one row per product to match that count.
        fTableModel = new UpdateTableModel(fProductVector.size(), columnNames);

        /* This simply resizes the table to a reasonable size. */
        fProductTable = new MJTable(fTableModel) {
            // Height follows the row count but is capped at 200 pixels, and the width is fixed at
            // 500. For example, 10 rows of 16 pixels plus a 20-pixel header gives 180; 15 rows
            // would give 260, which is capped at 200, and the pane scrolls.
            public Dimension getPreferredScrollableViewportSize() {
                int rows = getRowCount();
                int height = rows * getRowHeight() + getTableHeader().getHeight();
                return (new Dimension(500, Math.min(200, height)));
            }
        };

        fScrollPane = new MJScrollPane(fProductTable);
        // Splits the pane's preferred width 2:1:1 among name, installed version and available
        // version. With integer division, a width of 502 gives 125 * 2 = 250, then 125 and 125.
        int width = fScrollPane.getPreferredSize().width;
        fProductTable.getColumnModel().getColumn(0).setPreferredWidth(width / 4 * 2);
        fProductTable.getColumnModel().getColumn(1).setPreferredWidth(width / 4);
        fProductTable.getColumnModel().getColumn(2).setPreferredWidth(width / 4);

        fProductTable.setColumnSelectionAllowed(false);
        // The renderer is registered for Object because the model reports Object as every column's
        // class, so it covers all three columns.
        fProductTable.setDefaultRenderer(Object.class, new MyRenderer());

        fProductTable.getAccessibleContext().setAccessibleName(sRes.getString("acc.tablelisting"));
        fProductTable.setName("product table");

        /* Walk your list and fill 'er up! */
        for (int i = 0; i < fProductVector.size(); i++) {
            // Each row starts with an empty available-version cell, which checkForUpdates later
            // fills using the same row index.
            ProductElement obj = (ProductElement)fProductVector.elementAt(i);
            String[] entry = new String[3];
            entry[0] = obj.getName();
            entry[1] = obj.getVersion();
            entry[2] = "";
            fTableModel.addElement(entry);
        }

        // The icon is loaded from a file under the MATLAB root.
        ImageIcon updateIcon = (new ImageIcon(Matlab.matlabRoot() +
                "/java/src/com/mathworks/mde/updates/resources/webicon32.gif"));
        fLabel = new MJLabel(instructions, updateIcon, SwingConstants.LEFT);
        fLabel.setIconTextGap(5);
        fLabel.setHorizontalTextPosition(SwingConstants.RIGHT);

        fPanel.add(fLabel, BorderLayout.NORTH);
        fPanel.add(fScrollPane, BorderLayout.CENTER);

        fLabel.getAccessibleContext().setAccessibleName(instructions);

        // make action listener for buttons
        ActionListener listener = new MyActionListener();

        // make buttons & add in action listener
        fUpdateButton = new MJButton(sRes.getString("button.CheckForUpdates"));
        // MyActionListener compares this command to decide between running the check and opening
        // the web store. checkForUpdates changes it after a successful check.
        fUpdateButton.setActionCommand("Check for Updates");
        fUpdateButton.setName("Check for Updates");
        fUpdateButton.addActionListener(listener);
        fUpdateButton.getAccessibleContext().setAccessibleName(sRes.getString("button.CheckForUpdates"));
        setFocusTarget(fUpdateButton);

        fCancelButton = new MJButton(sRes.getString("button.Close"));
        // No action command is set here. The listener treats any source other than fUpdateButton
        // as a request to close.
        fCancelButton.setName("Close");
        fCancelButton.addActionListener(listener);
        fCancelButton.getAccessibleContext().setAccessibleName(sRes.getString("button.Close"));

        MJPanel lowerPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
        lowerPanel.add(fUpdateButton);
        lowerPanel.add(fCancelButton);

        fPanel.add(lowerPanel, BorderLayout.SOUTH);

        // pack runs first so that getSize inside positionDialog returns the packed size. The
        // progress dialog is closed only after the main dialog is laid out, just before it becomes
        // visible.
        pack();
        positionDialog(this);
        fProgressDialog.setVisible(false);
        fProgressDialog.dispose();
        setVisible(true);
    }

    /**
     * Position the dialog in the center of the parent frame.
     *
     * @param dialog the dialog to be positioned
     */
    private void positionDialog(MJDialog dialog) { 
	    // Centers the dialog horizontally on the parent's bounds and puts its middle at one third
	    // of the parent's height, clamping both coordinates at 0. For example, a parent at (100,
	    // 50) sized 800x600 and a 500x300 dialog give x = 100 + 400 - 250 = 250 and y = 50 + 200 -
	    // 150 = 100.
	    Rectangle r;

	    if (fFrame == null) {
	        /* center on the screen */
	        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
	        r = new Rectangle(0, 0, d.width, d.height);
	    }
	    else {
            r = fFrame.getBounds();
	    }

	    Dimension dlgSize = dialog.getSize(); 
	    r.x = Math.max(0, r.x + r.width / 2 - dlgSize.width / 2);
	    r.y = Math.max(0, r.y + r.height/3 - dlgSize.height / 2);

	    dialog.setBounds(r.x, r.y, dlgSize.width, dlgSize.height);
    }

    /**
     * Compares dot-separated versions one component at a time, padding the shorter one with "0",
     * so "3.1" equals "3.1.0". A pair is compared as longs when both parse; otherwise it falls
     * back to String.compareTo. For example, "7.10" against "7.9" gives 7 = 7 and then 10 > 9,
     * which returns 1, whereas a plain string comparison would rank "7.10" lower. Callers use only
     * the sign.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int k = 0; k < Math.max(pa.length, pb.length); k++) {
            String sa = k < pa.length ? pa[k].trim() : "0";
            String sb = k < pb.length ? pb[k].trim() : "0";
            int c;
            try {
                long la = Long.parseLong(sa);
                long lb = Long.parseLong(sb);
                c = (la < lb) ? -1 : ((la > lb) ? 1 : 0);
            }
            catch (NumberFormatException nfe) {
                c = sa.compareTo(sb);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private void setWaitCursor(boolean on) {
        if (on) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
        else {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Clearing the static reference lets the next invoke build a fresh dialog, which queries the
     * installed products again.
     */
    private void closeWindow() {
        dispose();
        sUpdateCheck= null;
    }

    /**
     * Runs synchronously inside the button handler, while the caller shows a wait cursor around
     * it. The table and button change only when both the download and the parse succeed; otherwise
     * the dialog is left as it was so the user can press the button again.
     */
    private void checkForUpdates() {
        fWebList = new StringBuffer("");
        fWebProducts = new Vector();

        getWebData();

        // A parse exception is treated like a failed download, which skips the matching pass
        // below.
        if (fIsValid) {
            try {
                parseInfo();
            }
            catch (Exception parseException) {
                fIsValid = false;
            }
        }

        if (fIsValid) {
            boolean foundUpdate = false;
            // Each installed row is checked against the web items in listing order; the first
            // matching item decides the row, and the loop then breaks.
            for (int i = 0; i < fProductVector.size(); i++) {
                boolean foundMatch = false;

                ProductElement localProduct = (ProductElement)fProductVector.elementAt(i);

                for (int j = 0; j < fWebProducts.size(); j++) {
                    WebItem webProduct = (WebItem)fWebProducts.elementAt(j);

                    boolean match = false;

                    // Installed products whose names getProductNumber does not recognize have
                    // number -1. They are matched by exact name against the web name, whose
                    // underscores were turned into spaces; all other products are matched by
                    // number.
                    if (localProduct.getNumber() == -1) {
                        if (localProduct.getName().equals(webProduct.getName())) {
                            match = true;
                        }
                    }
                    else {
                        if (localProduct.getNumber() == webProduct.getNumber()) {
                            match = true;
                        }
                    }

                    if (match) {
                        /* we found a match in the web product listings */
                        foundMatch = true;
                        // Versions are compared component by component as numbers. For
                        // example, "3.1" against an installed "3.0" gives a positive result and
                        // the row is marked as an update.
                        if (compareVersions(webProduct.getVersion(), localProduct.getVersion()) > 0) {
                            /* the web version is later than the installed version.
                             * Put in an update.
                             */
                            fTableModel.setValueAt(webProduct.getVersion(), i, 2);
                            foundUpdate = true;
                        }
                        else {
                            /* there is no update available for this product */
                            fTableModel.setValueAt(UpdateCheck.sUpToDate, i, 2);
                        }

                        break;
                    }
                }

                // A row with no matching web item is marked with the localized not-found text,
                // which MyRenderer draws in the table's normal color.
                if (!foundMatch) {
                    /* didn't find the product at all */
                    fTableModel.setValueAt(UpdateCheck.sNotFound, i, 2);
                }
            }

            /* the table's filled in.  to make the dialog complete,
             * fill in the first label:
             *  if (updates) --> tell user there are updates; use a warning icon
             *  else --> tell user everything's up to date
             */
            if (foundUpdate) {
                // A warning icon replaces the web icon only when at least one row has a newer
                // version.
                fLabel.setText("<html>" + sRes.getString("result.UpdatesAvailable") + "</html>");
                fLabel.setIcon(new ImageIcon(Matlab.matlabRoot() + "/java/src/com/mathworks/mwswing/resources/warningicon.gif"));
            }
            else {
                fLabel.setText("<html>" + sRes.getString("result.ProductsUpToDate") + "</html>");
            }

            fLabel.revalidate();
            fPanel.add(fScrollPane, BorderLayout.CENTER);
            fPanel.revalidate();
            // After a successful check, the button is relabelled and its action command changed.
            // Because MyActionListener tests for the literal "Check for Updates", any other
            // command makes the next press open the web store instead of checking again.
            fUpdateButton.setText(sRes.getString("button.Webstore"));
            fUpdateButton.getAccessibleContext().setAccessibleName(sRes.getString("button.Webstore"));
            fUpdateButton.setName("Go to the Vendor Web Store");
            fUpdateButton.setActionCommand("Go to The Vendor Web Store");
            fUpdateButton.revalidate();
        }
    }

    /**
     * Reads the whole response in 1024-byte chunks, converting each chunk to text with the
     * platform default charset and appending it to fWebList. Any exception while opening or
     * reading shows a network error message and clears fIsValid. The stream is closed in finally,
     * and errors from close are ignored.
     */
    private void getWebData() {
        String urlString = getURLstr();
        InputStream iStream = null;
        try {
            ByteArrayOutputStream oStream = new ByteArrayOutputStream();
            int bytesRead;
            byte buffer[] = new byte[1024]; // number of bytes read at a time
            iStream = new URL(urlString).openStream();
            while((bytesRead = iStream.read(buffer)) != -1) {
                oStream.write(buffer, 0, bytesRead);
                fWebList.append(oStream.toString());
                oStream.reset();
            }

            // Only a response with at least one character counts as a successful download.
            if (fWebList.length() > 0) {
                fIsValid = true;
            }
        }
        catch (Exception ex) {
            MJOptionPane.showMessageDialog(sUpdateCheck.fFrame, sRes.getString("result.NoNetwork"),
                sRes.getString("CheckForUpdates"), MJOptionPane.ERROR_MESSAGE);
            fIsValid = false;
        }
        finally {
            if (iStream != null) {
                try {
                    iStream.close();
                }
                catch (Exception closeEx) {
                }
            }
        }
    }

    /**
     * Reads the downloaded text line by line, trimming each line and skipping blank lines and
     * lines starting with "#". Every other line becomes a WebItem, and lines that WebItem rejects
     * are dropped without an error. For example, "999 Example_Toolbox 2.0" yields number 999, name
     * "Example Toolbox" and version "2.0".
     */
    private void parseInfo() throws Exception {
        String read;
        StringReader stringReader = new StringReader(fWebList.toString());
        BufferedReader bufReader = new BufferedReader(stringReader);
        read = bufReader.readLine();
        while (read != null) {
            read = read.trim();
            if (read.startsWith("#") || read.length() == 0) {
               read = bufReader.readLine();
            }
            else {
                WebItem item = new WebItem(read);
                if (item.fIsValid) {
                    fWebProducts.addElement(item);
                }
                read = bufReader.readLine();
            }
        }
        bufReader.close();
    }

    /**
     * Get the url for the Web Store web page for the product listings.
     *
     * @return String containing the target url
     */
    private static String getURLstr() {
        return new String("http://www.vendor.example/pl_products_by_release");
    }

    /**
     * Maps an exact, case-sensitive product name as reported by ver to its number. These numbers
     * are compared with the first field of each downloaded line, so the two must use the same
     * numbering. Any name not listed returns -1, which makes checkForUpdates match that product by
     * name instead.
     */
    private int getProductNumber(String product) {
        // Just find out which product we have based on the name and return an int.
        if (product.equals("MATLAB")) {
            return 1;
        }
        else if (product.equals("Simulink")) {
            return 2;
        }
        else if (product.equals("Control System Toolbox")) {
            return 3;
        }
        else if (product.equals("System Identification Toolbox")) {
            return 	4;
        }
        else if (product.equals("Robust Control Toolbox")) {
            return 	5;
        }
        else if (product.equals("Optimization Toolbox")) {
            return 	6;
        }
        else if (product.equals("Spline Toolbox")) {
            return 	7;
        }
        else if (product.equals("Signal Processing Toolbox")) {
            return 	8;
        }
        else if (product.equals("Excel Link")) {
            return 	9;
        }
        else if (product.equals("Mu-Analysis and Synthesis Toolbox")) {
            return 	10;
        }
        else if (product.equals("Mapping Toolbox")) {
            return 	11;
        }
        else if (product.equals("Neural Network Toolbox")) {
            return 	12;
        }
        else if (product.equals("Simulink Performance Tools")) {
            return 	13;
        }
        else if (product.equals("Real-Time Workshop")) {
            return 	14;
        }
        else if (product.equals("Symbolic Math Toolbox")) {
            return 	15;
        }
        else if (product.equals("Extended Symbolic Math Toolbox")) {
            return 	16;
        }
        else if (product.equals("Image Processing Toolbox")) {
            return 	17;
        }
        else if (product.equals("Simulink Response Optimization")) {
            return 	18;
        }
        else if (product.equals("Statistics Toolbox")) {
            return 	19;
        }
        else if (product.equals("Model Predictive Control Toolbox")) {
            return 	22;
        }
        else if (product.equals("Fuzzy Logic Toolbox")) {
            return 	23;
        }
        else if (product.equals("Signal Processing Blockset")) {
            return 	24;
        }
        else if (product.equals("Simulink Fixed Point")) {
            return 	25;
        }
        else if (product.equals("MATLAB Compiler")) {
            return 	28;
        }
        else if (product.equals("LMI Control Toolbox")) {
            return 	29;
        }
        else if (product.equals("Financial Toolbox")) {
            return 	30;
        }
        else if (product.equals("Partial Differential Equation Toolbox")) {
            return 	31;
        }
        else if (product.equals("Real-Time Workshop Ada Coder")) {
            return 	33;
        }
        else if (product.equals("Wavelet Toolbox")) {
            return 	35;
        }
        else if (product.equals("Communications Toolbox")) {
            return 	36;
        }
        else if (product.equals("MATLAB C/C++ Math Library")) {
            return 	37;
        }
        else if (product.equals("Stateflow")) {
            return 	38;
        }
        else if (product.equals("Stateflow Coder")) {
            return 	39;
        }
        else if (product.equals("SimPowerSystems")) {
            return 	40;
        }
        else if (product.equals("Database Toolbox")) {
            return 	41;
        }
        else if (product.equals("MATLAB Web Server")) {
            return 	42;
        }
        else if (product.equals("MATLAB C/C++ Graphics Library")) {
            return 	43;
        }
        else if (product.equals("MATLAB Report Generator")) {
            return 	44;
        }
        else if (product.equals("Simulink Report Generator")) {
            return 	45;
        }
        else if (product.equals("Gauges Blockset")) {
            return 	46;
        }
        else if (product.equals("Data Acquisition Toolbox")) {
            return 	47;
        }
        else if (product.equals("Real-Time Windows Target")) {
            return 	48;
        }
        else if (product.equals("MATLAB Runtime Server")) {
            return 	49;
        }
        else if (product.equals("Datafeed Toolbox")) {
            return 	50;
        }
        else if (product.equals("GARCH Toolbox")) {
            return 	51;
        }
        else if (product.equals("Financial Time Series Toolbox")) {
            return 	52;
        }
        else if (product.equals("CDMA Reference Blockset")) {
            return 	53;
        }
        else if (product.equals("Motorola DSP Developers Kit")) {
            return 	54;
        }
        else if (product.equals("Filter Design Toolbox")) {
            return 	55;
        }
        else if (product.equals("xPC Target")) {
            return 	56;
        }
        else if (product.equals("Requirements Management Interface")) {
            return 	57;
        }
        else if (product.equals("Financial Derivatives Toolbox")) {
            return 	58;
        }
        else if (product.equals("Communications Blockset")) {
            return 	59;
        }
        else if (product.equals("Curve Fitting Toolbox")) {
            return 	60;
        }
        else if (product.equals("Developers Kit for TI DSP")) {
            return 	61;
        }
        else if (product.equals("Instrument Control Toolbox")) {
            return 	62;
        }
        else if (product.equals("xPC Target Embedded Option")) {
            return 	63;
        }
        else if (product.equals("SimMechanics")) {
            return 	64;
        }
        else if (product.equals("Real-Time Workshop Embedded Coder")) {
            return 	65;
        }
        else if (product.equals("Virtual Reality Toolbox")) {
            return 	66;
        }
        else if (product.equals("MATLAB Builder for Excel")) {
            return 	67;
        }
        else if (product.equals("Model-Based Calibration Toolbox")) {
            return 	68;
        }
        else if (product.equals("Embedded Target for Motorola MPC555")) {
            return 	69;
        }
        else if (product.equals("Aerospace Blockset")) {
            return 	70;
        }
        else if (product.equals("MATLAB Builder for COM")) {
            return 	71;
        }
        else if (product.equals("Embedded Target for TI C6000 DSP(tm)")) {
            return 	72;
        }
        else if (product.equals("MATLAB Link for Code Composer Studio")) {
            return 	73;
        }
        else if (product.equals("Embedded Target for Infineon C166 Microcontrollers")) {
            return 	74;
        }
        else if (product.equals("Embedded Target for Motorola HC12")) {
            return 	75;
        }
        else if (product.equals("Embedded Target for OSEK VDX")) {
            return 	76;
        }
        else if (product.equals("SystemTest")) {
            return 	77;
        }
        else if (product.equals("Image Acquisition Toolbox")) {
            return 	78;
        }
        else if (product.equals("Simulink Parameter Estimation")) {
            return 	79;
        }
        else if (product.equals("Distributed Computing Toolbox")) {
            return 	80;
        }
        else if (product.equals("Fixed-Income Toolbox")) {
            return 	81;
        }
        else if (product.equals("Link for ModelSim")) {
            return 	82;
        }
        else if (product.equals("Bioinformatics Toolbox")) {
            return 	83;
        }
        else if (product.equals("Embedded Target for TI C2000 DSP(tm)")) {
            return 	84;
        }
        else if (product.equals("Simulink Control Design")) {
            return 	85;
        }
        else if (product.equals("RF Toolbox")) {
            return 	86;
        }
        else if (product.equals("RF Blockset")) {
            return 	87;
        }
        else if (product.equals("Filter Design HDL Coder")) {
            return 	88;
        }
        else if (product.equals("OPC Toolbox")) {
            return 	89;
        }
        else if (product.equals("Genetic Algorithm and Direct Search Toolbox")) {
            return 	90;
        }
        else if (product.equals("Fixed-Point Toolbox")) {
            return 	91;
        }
        else if (product.equals("Simulink Accelerator")) {
            return 	92;
        }
        else if (product.equals("Simulink Verification and Validation")) {
            return 	93;
        }
        else if (product.equals("MATLAB Distributed Computing Engine")) {
            return 	94;
        }
        else if (product.equals("SimDriveline")) {
            return 	95;
        }
        else if (product.equals("Video and Image Processing Blockset")) {
            return 	96;
        }
        else if (product.equals("MATLAB Builder for Java Language")) {
            return 	97;
        }
        else if (product.equals("SimEvents")) {
            return 	100;
        }
        else if (product.equals("Simulink HDL Coder")) {
            return 	101;
        }
        else if (product.equals("SimBiology")) {
            return 	103;
        }
        else if (product.equals("SimComposer")) {
            return 	104;
        }
        else if (product.equals("SimHydraulics")) {
            return 	105;
        }
        else if (product.equals("MATLAB Builder for .NET")) {
            return 	106;
        }
        return -1;
    }

    /**
     * Inner class for a product item from the Web Store (identified by number, name
     * and version).
     */
    private class WebItem {
        private int productNo;
        private String Name;
        private String version;
        /**
         * True only when all three tokens were read and the first one parsed as an integer;
         * parseInfo discards items where it is false.
         */
        public boolean fIsValid = false;

        /**
         * Splits the line on whitespace into a number, a name whose underscores stand for spaces,
         * and a version. A missing token or a non-integer first token returns early with fIsValid
         * false. Any tokens after the third are ignored.
         */
        public WebItem(String read) {

            int index;
            StringTokenizer products = new StringTokenizer(read);

            try {
                productNo = (new Integer(products.nextToken())).intValue();
            }
            catch (Exception exc) {
                fIsValid = false;
                return;
            }

            String token;
            try {
                token = new String(products.nextToken());
            }
            catch (Exception exc) {
                fIsValid = false;
                return;
            }
            if ((index = token.indexOf("&")) > 1 && index + 2 <= token.length()) {
                Name = token.substring(0, index-2) + " & " + token.substring(index+2);
            }
            // Underscores become spaces so that the name can equal the installed name when
            // checkForUpdates matches by name.
            Name= token.replace('_',' ');

            try {
                version = new String(products.nextToken());
            }
            catch (Exception exc) {
                fIsValid = false;
                return;
            }
            fIsValid = true;
        }

        public int getNumber() {
            return productNo;
        }

        public String getName() {
            return Name;
        }

        public String getVersion() {
            return version;
        }
    }

    /**
     * Table model for the UpdateCheck dialog.  This is an inner class presuming it will only be
     * used and instantiated in the context of the UpdateCheck object.
     */
    private class UpdateTableModel extends DefaultTableModel {
        /**
         * One String[3] per row (name, installed version, available version), indexed by row
         * number.
         */
        private Vector fFileVector = new Vector();
        private String[] fColumnHeaders;
        /**
         * The row count given at construction. getRowCount reports this value no matter how many
         * rows have been added, so createDialog adds exactly this many.
         */
        private int fRows;

        /**
         * Constructor.  Constructed with the number of rows and an array of header labels.
         *
         * @param numRows the number of rows for the table
         * @param columnHeaders String[] of column headers
         */
        public UpdateTableModel(int numRows, String[] columnHeaders) {
            // The superclass's own data vector stays empty; every read and write goes through the
            // overridden methods, which use fFileVector.
            super();
            fRows = numRows;
            fColumnHeaders = columnHeaders;
        }

        /**
         * Report the row count.
         * 
         * @return the number of rows
         */
        public int getRowCount() {
            return fRows;
        }

        /**
         * Report the number of columns.
         *
         * @return the number of columns
         */
        public int getColumnCount() {
            return fColumnHeaders.length;
        }

        /**
         * Get the value at a given entry.
         *
         * @param row the row
         * @param column the column
         * @return Object contained in that entry
         */
        public Object getValueAt(int row, int column) {
            // The row must already have been added; otherwise Vector.elementAt throws
            // ArrayIndexOutOfBoundsException.
            Object obj = ((String[])fFileVector.elementAt(row))[column];
            return obj;
        }

        /**
         * Get the column name for header purposes.
         *
         * @param column the column
         * @return the corresponding column name
         */
        public String getColumnName(int column) {
            return fColumnHeaders[column];
        }

        /**
         * Set the value at a given location.
         *
         * @param value the object to be put in that location
         * @param row the row value
         * @param col the column value
         */
        public void setValueAt(Object value, int row, int col) {
            // Updates the stored array in place and fires a full data-changed event, which
            // repaints the whole table. The value is cast to String, so any other type throws
            // ClassCastException.
            String[] name = ((String[])fFileVector.elementAt(row));
            name[col] = (String)value;
            fFileVector.setElementAt(name, row);
            fireTableDataChanged();
        }

        /**
         * Get all elements as a Vector.
         *
         * @return the whole file vector
         */
        public Vector getAllElements() {
            // Returns the live vector, not a copy.
            return fFileVector;
        }

        /**
         * Get the element at position index.
         *
         * @param index the element at that position is desired
         * @return String[] consisting of that element.
         */
        public String[] getElementAt(int index) {
            return (String[])fFileVector.elementAt(index);
        }

        /**
         * Add an element to the array.
         *
         * @param element the item to be added
         */
        public void addElement(String[] element) {
            // Stores the array by reference, so later setValueAt calls change the same array the
            // caller passed in.
            fFileVector.addElement(element);
            fireTableDataChanged();
        }

        /**
         * Return false for any element request.  This presumes that no elements are
         * modifiable.
         *
         * @param row the row of the table
         * @param column the column of hte table
         *
         * @return false
         */
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    }

    /**
     * Cell renderer for the table.  Cells are printed in the table's regular colors, except
     * the available version column: a newer version is printed in red bold type and
     * already up-to-date in green regular type.
     */
    private class MyRenderer extends JLabel implements TableCellRenderer {
        /**
         * Fonts captured once in the constructor so each render call only switches between them.
         */
        Font regular;
        Font bold;

        public MyRenderer() {
            super();
            // A JLabel is transparent by default; without this, the backgrounds set in
            // getTableCellRendererComponent would not be painted.
            setOpaque(true); // Since we only change the foreground color
            setVerticalAlignment(SwingConstants.CENTER);
            setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
            regular = getFont();
            bold = getFont().deriveFont(Font.BOLD);
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {

            // Every cell holds a String, since the model stores String arrays.
            setText((String)value);
            Color background = table.getBackground();
            Color foreground = table.getForeground();

            // Set font for all items
            setFont(regular);

            // Only column 2 is colored, and null or not-found values keep the table's normal
            // color. For example, the up-to-date text is drawn dark green, while "3.1" is drawn
            // dark red and bold. The initial empty string also takes the red-bold branch but shows
            // no text.
            if ((value == null) || value.equals(UpdateCheck.sNotFound) || column != 2) {
                setForeground(foreground);
            }
            else {
                if (value.equals(UpdateCheck.sUpToDate)) {
                    setForeground(Color.GREEN.darker().darker());
                }
                else {
                    /* there is different version available */
                    setForeground(Color.RED.darker());
                    setFont(bold);
                }
            }

            setBackground(background);
            setOpaque(true);

            // Selection colors override the status colors. A selected cell that also has focus
            // uses the system text-highlight colors.
            if (isSelected) {
                // This part handles cell highlighting due to selection
                if (hasFocus) {
                    setBackground(SystemColor.textHighlight);
                    setForeground(SystemColor.textHighlightText);
                }
                else {
                    setBackground(table.getSelectionBackground());
                    setForeground(table.getSelectionForeground());
                }
            }

            return this;
        }
    }

    /**
     * One installed product as reported by ver. fNumber comes from getProductNumber and is -1 for
     * unrecognized names. The comparison and the table use only the name, version and number.
     */
    private class ProductElement {
        private String fName;
        private String fVersion;
        private String fRelease;
        private String fDate;
        private int fNumber;

        public ProductElement(String name, String version, String release, String date, int number) {
            fName = name;
            fVersion = version;
            fRelease = release;
            fDate = date;
            fNumber = number;
        }

        public String getName() {
            return fName;
        }

        public String getVersion() {
            return fVersion;
        }

        public String getRelease() {
            return fRelease;
        }

        public String getDate() {
            return fDate;
        }

        public int getNumber() {
            return fNumber;
        }
    }

    /**
     * Window listener just checks when the dialog is being closed.
     */
    private class MyWindowListener extends WindowAdapter {
        public void windowClosing(WindowEvent event) {
            closeWindow();
        }
    }

    /**
     * Called when MATLAB finishes the browser command. It restores the normal cursor, and a
     * non-empty String result is shown as an error message.
     */
    private class BrowserCompletionObserver implements CompletionObserver {
        public void completed(int id, Object result) {
            setWaitCursor(false);
            if (result != null && result instanceof String && ((String)result).length() > 0) {
                /* There was a problem launching the browser.  Display result as an error dialog.
                 */
                MJOptionPane.showMessageDialog(UpdateCheck.this, result, sRes.getString("CheckForUpdates"), MJOptionPane.ERROR_MESSAGE);
            }
        }
    }

    private class MyActionListener implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            if (event.getSource() == fUpdateButton) {
                // This literal must equal the command set in createDialog; any other command on
                // this button opens the web store.
                if (fUpdateButton.getActionCommand().equals("Check for Updates")) {
                    setWaitCursor(true);
                    checkForUpdates();
                    setWaitCursor(false);
                }
                else {
                    try {
                        // Open up the web store in a browser.
                        setWaitCursor(true);
                        // The command is evaluated through MATLAB, and BrowserCompletionObserver
                        // clears the wait cursor when it completes.
                        fMatlab.eval("web http://www.vendor.example/pl_downloads -browser", new BrowserCompletionObserver());
                    }
                    catch (Exception urlexc) {
                        urlexc.printStackTrace();
                    }
                }
            }
            else {
                /* cancel button hit */
                closeWindow();
            }
        }
    }

    /**
     * Runs once MATLAB is ready. It reads the installed products with ver into fProductVector and
     * then posts createDialog to the event thread.
     */
    private class CheckUpdateThread implements Runnable {

        public CheckUpdateThread() {
        }

        public void run() {
            try {
                /* make sure if an error is thrown reading the installed file that the point
                * of failure is apparent
                */
                fProductVector = new Vector();

                /* Ask MATLAB for the installed products */
                Object[] datatree = (Object[])Matlab.mtFeval("ver", null, 1);

                for (int i = 0; i < datatree.length; i++) {
                    if (datatree[i] instanceof Object[]) {
                        Object[] datatree1 = (Object[])datatree[i];
                        for (int j = 0; j < datatree1.length; j++) {
                            if (datatree1[j] instanceof Object[]) {
                                Object[] datatree2 = (Object[])datatree1[j];
                                String name = (String)datatree2[0];
                                String version = (String)datatree2[1];
                                String release = (String)datatree2[2];
                                String date = (String)datatree2[3];
                                fProductVector.addElement(new ProductElement(name, version, release, date, getProductNumber(name)));
                            }
                        }
                    }
                }
            }
            catch (Exception exceptn) {
                // Could not get local product version information.
                exceptn.printStackTrace();
            }
            // Posted whether or not the query failed, so the dialog always appears and the
            // progress dialog is always closed.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    createDialog();
                }
            });
        }
    }

    /**
     * Class which handles the progress dialog that is shown while the installed
     * product list is read.
     */
    private class ProgressDialog extends MJDialog {

        /**
         * Shown non-modal as soon as it is constructed, and closed by createDialog once the main
         * dialog is built. positionDialog centers it on the outer dialog's fFrame, which the outer
         * constructor has already set.
         */
        public ProgressDialog(Frame parent, String title) {
            super(parent, title, false);
            setName("progress_dialog");
            getContentPane().setLayout(new BorderLayout(5, 5));
            getAccessibleContext().setAccessibleName(title);

            MJLabel text = new MJLabel(sRes.getString("progress_string"));
            text.getAccessibleContext().setAccessibleName(sRes.getString("progress_string"));

            MJPanel panel = new MJPanel(new BorderLayout(5, 5));
            panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            panel.add(text, BorderLayout.CENTER);
            getContentPane().add(panel, BorderLayout.CENTER);

            pack();
            positionDialog(this);
            setVisible(true);
            setResizable(false);
        }
    }
}
