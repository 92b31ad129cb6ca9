/*
 * Shows a modeless dialog that lists installed products and their versions and, when the user
 * asks, compares them with the latest versions reported by an available-products web service.
 * invoke keeps one instance in sUpdateCheck. The constructor shows a progress dialog, then either
 * asks the Matlab engine (once it is ready) for the installed products through "ver", or starts
 * with an empty list. Either way, createDialog then builds the main dialog on the Swing event
 * thread and disposes the progress dialog. The check button runs checkForUpdates, which fills the
 * third column and turns the button into one that opens a downloads page in the system browser.
 * closeWindow removes the color-preference listeners and clears the singleton, so the next invoke
 * builds a new dialog.
 */
package com.mathworks.mde.updates;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwebservices.AvailableProductsService;
import com.mathworks.mlwebservices.productversions.Software;
import com.mathworks.mlwidgets.html.HTMLPrefs;
import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.util.VersionUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;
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
 * This dialog allows the user to manually check for
 * product updates.
 */
public class UpdateCheck extends MJDialog {

    /**
     * Package prefix for the resource bundle; the bundle name is this prefix plus "RES_" plus the
     * simple class name, so renaming the class also changes which bundle is loaded.
     */
    private static final String RESDIR = "com.mathworks.mde.updates.resources.";
    /**
     * Loaded once during class initialization; a missing bundle makes class initialization fail
     * with a MissingResourceException.
     */
    private static final ResourceBundle sRes = ResourceBundle.getBundle(RESDIR + "RES_" + UpdateCheck.class.getSimpleName());

    /**
     * These two strings also serve as marker cell values: MyRenderer compares cell text with them
     * to choose colors, so they must not equal any real version string.
     */
    private static final String sNotFound = sRes.getString("result.NotFound");
    private static final String sUpToDate = sRes.getString("result.UpToDate");
    /**
     * MyRenderer finds the web-version column by comparing column names with this header, ignoring
     * case.
     */
    private static final String sWebVerHeader = sRes.getString("header.available_version");

    /**
     * Passed unchanged to AvailableProductsService.bindToWebServiceNow on every check; it stays
     * null until setServiceLocation is called.
     */
    private static String sServiceOverride = null;
    /**
     * Single instance; set in the constructor and cleared in closeWindow, so invoke either creates
     * a dialog or raises the existing one.
     */
    private static UpdateCheck sUpdateCheck = null;
    /**
     * Read only in createDialog, so changing it after the dialog is built does not change the
     * button of an open dialog.
     */
    private static boolean sAllowCheck = true;  //Whether UpdateCheck is allowed to operate at all.
    
    /**
     * ProductElement entries in the order ver returned them; element i here and row i of the table
     * describe the same product, and checkForUpdates relies on that shared index.
     */
    private Vector fProductVector;
    private MJButton fUpdateButton;
    private MJPanel fPanel;
    private MJLabel fLabel;
    private MJScrollPane fScrollPane;
    private UpdateTableModel fTableModel;
    private Frame fFrame;
    /**
     * Shown from the constructor until createDialog hides and disposes it.
     */
    private ProgressDialog fProgressDialog;
    /**
     * Kept so closeWindow can unregister the same listener from the four color keys; null before
     * createDialog runs and after closing.
     */
    private UpdatesColorListener fColorListener;

    //**********************   Dev Utility Methods to Ease Testing  **********************************

    // CHECKSTYLE:OFF
    public static void main(String[] args) {
        // The parent is a new frame that is never shown; the dialogs are still positioned against
        // its bounds.
        invoke(new MJFrame());
    }
    // CHECKSTYLE:ON

    public static void invoke(final Frame frame) {
        // A second call while the dialog is open only raises it, so no second window and no second
        // product query is started.
        if (sUpdateCheck == null) {
            sUpdateCheck = new UpdateCheck(frame, sRes.getString("CheckForUpdates"));
        } else {
            sUpdateCheck.toFront();
        }
    }

    /**
     * Provide a dialog to show the progress of checking for updates.
     */
    private final class ProgressDialog extends MJDialog {

        public ProgressDialog(Frame frame, String title) {
            // Modeless, so the parent frame still takes input while the product list loads.
            super(frame, title, false);
            setName("progress_dialog");

            getContentPane().setLayout(new BorderLayout(5, 5));

            // Set the accessible name on the dialog.
            getAccessibleContext().setAccessibleName(title);

            MJLabel progressLabel = new MJLabel(sRes.getString("progress_string"));
            progressLabel.getAccessibleContext().setAccessibleName(sRes.getString("progress_string"));
            MJPanel panel = new MJPanel(new BorderLayout(5, 5));
            panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            panel.add(progressLabel, BorderLayout.CENTER);
            getContentPane().add(panel, BorderLayout.CENTER);

            pack();
            // positionDialog centers using the size set by pack, so pack must run first.
            positionDialog(this);
            setVisible(true);
            setResizable(false);
        }
    }    //  End ProgressDialog

    private UpdateCheck(Frame frame, String title) {

        super(frame, title, false);
        fFrame = frame;
        setName("check_for_updates_dialog");
        // Also assigned here because checkForUpdates reads sUpdateCheck.fFrame as the parent of
        // its error dialogs.
        sUpdateCheck = this;
        // Closing from the title bar goes through closeWindow, the same cleanup as the Close
        // button.
        addWindowListener(new MyWindowListener());

        // The progress dialog goes up before the product query, so the user sees feedback while
        // ver runs.
        fProgressDialog = new ProgressDialog(frame, sRes.getString("CheckForUpdates"));

        //  Set the proxy settings as they may have changed since we started  up.
        HTMLPrefs.setProxySettings();

        getContentPane().setLayout(new BorderLayout(5, 5));

        // The dialog itself is built by CheckUpdateThread; without MATLAB it is built with an
        // empty product list.
        if (Matlab.isMatlabAvailable()) {
            // whenMatlabReady defers the query until the engine can evaluate commands; the
            // runnable then hands dialog construction back to the event thread.
            Matlab.whenMatlabReady(new CheckUpdateThread());
        }
        else {
            // Without the engine the dialog is built with zero rows; createDialog still calls
            // Matlab.matlabRoot to build the icon path.
            fProductVector = new Vector();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    createDialog();
                }
            });
        }

    }

    /**
     * A Runnable rather than a Thread; it runs on whatever thread whenMatlabReady uses to call it.
     */
    private final class CheckUpdateThread implements Runnable {
        public CheckUpdateThread() {
        }

        public void run() {
            try {

                // Reset before parsing, so a failure partway through leaves only the products read
                // so far. The dialog is still built afterward because the exception is caught.
                fProductVector = new Vector();

                // ver returns cell arrays holding, for each product:
                //    name, version, release, date
                Object[] ver = (Object[]) Matlab.mtFeval("ver", null, 1);

                // CHECKSTYLE:OFF
                for (int i = 0; i < ver.length; i++) {
                    // The result is walked two levels deep. Each outer element that is an array
                    // holds product entries, and each entry that is an array is read as name,
                    // version, release and date at indices 0 to 3; elements of other types are
                    // skipped.
                    if (ver[i] instanceof Object[]) {
                        Object[] fourTuple = (Object[]) ver[i];
                        for (int j = 0; j < fourTuple.length; j++) {
                            if (fourTuple[j] instanceof Object[]) {
                                Object[] tuple = (Object[]) fourTuple[j];
                                String name = (String) tuple[0];
                                String version = (String) tuple[1];
                                String release = (String) tuple[2];
                                String date = (String) tuple[3];
                                // The product number is resolved here so checkForUpdates can match
                                // by number later; -1 means it must match by name.
                                fProductVector.addElement(new ProductElement(name, version, release, date, getProductNumber(name)));
                            }
                        }
                    }
                }
                // CHECKSTYLE:ON

            } catch (final Exception e) {
                // Any failure in the query or in the casts is printed and swallowed; the dialog
                // still opens with whatever was collected.
                e.printStackTrace();
            }
            // Swing components belong on the event thread, so createDialog is queued there instead
            // of being called from this runnable.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    createDialog();
                }
            });
        }
    }

    private void createDialog() {
        //Create and set up the  window.
        final String instructions = "<html>" + sRes.getString("Instructions") + "</html>";

        fPanel = new MJPanel(new BorderLayout(5, 5));
        fPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        getContentPane().add(fPanel, BorderLayout.CENTER);

        // The third header is sWebVerHeader, which MyRenderer uses to find the column it colors.
        String columnHeaders[] = {sRes.getString("header.product"), sRes.getString("header.installed_version"), sWebVerHeader};

        //create the fTableModel that supplies the data
        fTableModel = new UpdateTableModel(fProductVector.size(), columnHeaders);

        final MJTable table = new MJTable(fTableModel) {

            @Override
            public Dimension getPreferredScrollableViewportSize() {
                // If all the updates fit in the table, we don't need a scroll bar.
                int tableHeight = getRowCount() * getRowHeight() + getTableHeader().getHeight();
                // Height is rows times row height plus header height, capped at 200 pixels. For
                // example, 5 rows of 16 pixels with a 20-pixel header give 100, while 20 rows give
                // 340, which is capped to 200 and scrolls. Width is fixed at 500.
                return new Dimension(500, Math.min(200, tableHeight));
            }
        };

        // Dialog has a table with the updates in it.
        fScrollPane = new MJScrollPane(table);
       
        // The viewport background follows the background color preference; UpdatesColorListener
        // keeps it in step afterward.
        setScrollViewportColor();
        UpdatesColorListener ucl  = new UpdatesColorListener();
        fColorListener = ucl;
        
        // Registered for text, background and the two category colors MyRenderer uses for
        // up-to-date cells and newer-version cells; closeWindow removes exactly these four.
        ColorPrefs.addColorListener("ColorsText", ucl);
        ColorPrefs.addColorListener("ColorsBackground", ucl);
        ColorPrefs.addColorListener(ColorPrefs.M_CATEGORIES[1],ucl);
        ColorPrefs.addColorListener(ColorPrefs.M_CATEGORIES[5],ucl);
        
        // Table columns are 1/2, 1/4, and 1/4 of the available width.
        int w = fScrollPane.getPreferredSize().width;
        // Uses integer division: a width of 500 gives 500 / 4 = 125, so the columns get 250, 125
        // and 125, and any remainder from a width not divisible by 4 is dropped.
        table.getColumnModel().getColumn(0).setPreferredWidth(w / 4 * 2);
        table.getColumnModel().getColumn(1).setPreferredWidth(w / 4);
        table.getColumnModel().getColumn(2).setPreferredWidth(w / 4);

        table.setColumnSelectionAllowed(false);

        //Use the custom renderer for table cells rendered as Strings
        table.setDefaultRenderer(Object.class, new MyRenderer());

        // Set the accessible name and the component name of the table.
        table.getAccessibleContext().setAccessibleName(sRes.getString("acc.tablelisting"));
        table.setName("product table");

        // Rows are added in product order, so checkForUpdates can fill column 2 of row i for
        // product i.
        for (int i = 0; i < fProductVector.size(); i++) {
            ProductElement p = (ProductElement) fProductVector.elementAt(i);
            String[] pp = new String[3];
            pp[0] = p.getName();
            pp[1] = p.getVersion();
            // An empty web-version cell falls into MyRenderer's newer-version branch but shows no
            // text until a check fills it.
            pp[2] = "";
            fTableModel.addElement(pp);
        }

        // The icon path is built from the engine's root directory.
        ImageIcon webImage = new ImageIcon(Matlab.matlabRoot() + "/java/src/com/mathworks/mde/updates/resources/webicon32.gif");

        fLabel = new MJLabel(instructions, webImage, SwingConstants.LEFT);
        fLabel.setIconTextGap(5);
        fLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        fPanel.add(fLabel, BorderLayout.NORTH);
        fPanel.add(fScrollPane, BorderLayout.CENTER);
        fLabel.getAccessibleContext().setAccessibleName(instructions);

        MyActionListener myActionListener = new MyActionListener();

        fUpdateButton = new MJButton(sRes.getString("button.CheckForUpdates"));
        // MyActionListener decides the button's mode from this action command, not from its
        // localized label; checkForUpdates changes the command to switch modes.
        fUpdateButton.setActionCommand("Check for Updates");
        fUpdateButton.setName("Check for Updates");
        // Both buttons share one listener, which tells them apart by event source.
        fUpdateButton.addActionListener(myActionListener);
        fUpdateButton.getAccessibleContext().setAccessibleName(sRes.getString("button.CheckForUpdates"));

        MJButton closeButton = new MJButton(sRes.getString("button.Close"));
        closeButton.setName("Close");
        closeButton.addActionListener(myActionListener);
        closeButton.getAccessibleContext().setAccessibleName(sRes.getString("button.Close"));

        if (sAllowCheck) {
            // Always make "Check for Updates" the default so that it is called when the user decides to check.
            setFocusTarget(fUpdateButton);
        } else {
            // With checks disallowed, the button is disabled so no web request can start from this
            // dialog, and focus goes to Close instead.
            fUpdateButton.setEnabled(false);
            setFocusTarget(closeButton);
        }

        //  Create a panel for the buttons.
        MJPanel buttonPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(fUpdateButton);
        buttonPanel.add(closeButton);
        fPanel.add(buttonPanel, BorderLayout.SOUTH);

        // The dialog must be packed before positionDialog centers it by its packed size.
        pack();

        positionDialog(this);
        // The progress dialog is dismissed only once the main dialog is ready, so one of the two
        // stays on screen during startup.
        fProgressDialog.setVisible(false);
        fProgressDialog.dispose();
        setVisible(true);
    }

    /**
     * Centers the dialog horizontally on the parent frame, or on the screen when there is no
     * frame, and puts its center one third of the way down. For example, a 1200x900 frame at
     * (100,50) and a 400x300 dialog give x = 100 + 600 - 200 = 500 and y = 50 + 300 - 150 = 200.
     */
    private void positionDialog(MJDialog updateDialog) {
        Rectangle r;
        if (fFrame == null) {
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Dimension screenSize = toolkit.getScreenSize();
            r = new Rectangle(0, 0, screenSize.width, screenSize.height);
        } else {
            r = fFrame.getBounds();
        }
        Dimension d = updateDialog.getSize();
        r.x = Math.max(0, r.x + r.width / 2 - d.width / 2);
        // Negative coordinates are clamped to zero, so a dialog taller or wider than the area
        // still starts on screen at the top or left edge.
        r.y = Math.max(0, r.y + r.height / 3 - d.height / 2);
        updateDialog.setBounds(r.x, r.y, d.width, d.height);
    }

   
   // sAllowCheck determines whether or not the Check for updates button will be active.
    public static void setAllowCheckForUpdates(boolean allowCheck) {
        sAllowCheck = allowCheck;
    }
 
   // sAllowCheck determines whether or not the Check for updates button will be active.
    public static boolean getAllowCheckForUpdates() {
        return sAllowCheck;
    }
        
  
    //=======================================================
     // Methods for listening for color preference changes
    //=======================================================
    
    private void setScrollViewportColor(){
        // Reads the current background preference on each call, so repeated calls pick up changes.
        fScrollPane.getViewport().setBackground(ColorPrefs.getBackgroundColor());
    }
        
    private class UpdatesColorListener implements PrefListener {
        public void prefChanged(PrefEvent evt) {
            // Only a background change updates the viewport; every registered key repaints the
            // panel so MyRenderer applies the new colors on the next paint.
            if(evt.getPrefKey().equals("ColorsBackground")) {
                setScrollViewportColor();
            }
            fPanel.repaint();
        }
    }   // end class UpdateColorListener
        
      
    private final class MyActionListener implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
            // Any source other than the update button is treated as the Close button.
            if (evt.getSource() == fUpdateButton) {
                // After a successful check, checkForUpdates sets a different command, so this
                // branch runs only until the first successful check.
                if (fUpdateButton.getActionCommand().equals("Check for Updates")) {
                    // The "Check for Updates" button was pushed. After the
                    // check, the button turns into the web store button.
                    setWaitCursor(true);
                    // checkForUpdates waits for the web service before returning; the cursor is
                    // restored once it returns, including after its error dialogs.
                    checkForUpdates();
                    setWaitCursor(false);
                } else {
                    // The web store button was pushed; open the downloads
                    // page in the system browser.
                    try {
                        setWaitCursor(true);
                        // The wait cursor is cleared later by BrowserCompletionObserver when the
                        // evaluation completes, not at the end of this branch.
                        new Matlab().eval("web http://www.vendor.example/pl_downloads -browser"
                                , new BrowserCompletionObserver());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // This is the case if the "Close" button was pushed.
                closeWindow();
            }
        }
    }

    private void setWaitCursor(boolean setWait) {
        if (setWait) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        } else {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    private void closeWindow() {
        // Guarded so that closing a dialog whose createDialog never ran, or closing twice, does
        // not try to unregister a null listener.
        if (fColorListener != null) {
            ColorPrefs.removeColorListener("ColorsText", fColorListener);
            ColorPrefs.removeColorListener("ColorsBackground", fColorListener);
            ColorPrefs.removeColorListener(ColorPrefs.M_CATEGORIES[1], fColorListener);
            ColorPrefs.removeColorListener(ColorPrefs.M_CATEGORIES[5], fColorListener);
            fColorListener = null;
        }
        dispose();
        // Clearing the singleton lets the next invoke build a new dialog and run the product query
        // again.
        sUpdateCheck = null;
    }

    private final class BrowserCompletionObserver implements CompletionObserver {
        public void completed(int ret, Object result) {
            setWaitCursor(false);
            // A non-empty string result from the evaluation is shown as an error message; null,
            // non-string and empty results are ignored.
            if (result != null && result instanceof String) {
                if (((String) result).length() > 0) {
                    MJOptionPane.showMessageDialog(UpdateCheck.this, result, sRes.getString("CheckForUpdates"), MJOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    /**
     * This method can be called prior to using checkForUpdates to specify an
     * alternate location for the Available Products Web Service.
     * @param anAltServiceLocation a String describing the location of the web
     *     service
     */
    public static void setServiceLocation(String anAltServiceLocation) {
        // Read on each later call to checkForUpdates, so it can be changed between checks.
        sServiceOverride = anAltServiceLocation;
    }

    private void checkForUpdates() {
        // The service is bound again on every check, so a changed override or the proxy settings
        // applied in the constructor are used by the next request.
        AvailableProductsService productsService = AvailableProductsService.bindToWebServiceNow(sServiceOverride);
        if (productsService.isConnected()) {
            ArrayList latestProductDataList = productsService.getLatestProductDataFromWeb();
            // A null list means the service connected but returned no data; that is reported with
            // a message separate from the no-network case.
            if (latestProductDataList != null) {

                // Compare each installed product against the latest data from the web.
                // The lists are not in the same order, so search the whole web list.

                boolean foundCurrentRel;

                boolean updatesAvailable = false;
                // For each installed product the inner loop scans the whole web list and stops at
                // the first match.
                for (int i = 0; i < fProductVector.size(); i++) {
                    foundCurrentRel = false;
                    ProductElement pe = (ProductElement) fProductVector.elementAt(i);
                    for (int j = 0; j < latestProductDataList.size(); j++) {

                        Software product = (Software) latestProductDataList.get(j);

                        boolean matched = false;
                        // Products with a known number match on getBitNumber; unrecognized ones
                        // (-1) match only on an exact, case-sensitive full name.
                        if (pe.getNumber() == -1) {
                            // unrecognized product - match by name
                            if (pe.getName().equals(product.getFullName())) {
                                matched = true;
                            }
                        } else if (pe.getNumber() == product.getBitNumber()) {
                            // just check the product number
                            matched = true;
                        }

                        if (!matched) {
                            continue;
                        }
                        //  matches
                        foundCurrentRel = true;
                        // A positive result is taken to mean the web version is newer, and the
                        // cell shows it. Zero or a negative result shows the up-to-date string.
                        int result =  VersionUtils.compareVersionNumbers(product.getVersion(), pe.getVersion()); 
                        if (result > 0) {
                            fTableModel.setValueAt(product.getVersion(), i, 2);
                            updatesAvailable = true;
                        } else {
                            fTableModel.setValueAt(sUpToDate, i, 2);
                        }
                        // Only the first matching web entry is used, even if later entries also
                        // match.
                        break;
                    }


                    // Products absent from the web list show the not-found string, which
                    // MyRenderer draws in the plain text color.
                    if (!foundCurrentRel) {
                        // No data on web for this product
                        fTableModel.setValueAt(sNotFound, i, 2);
                    }
                }

                // A single newer product is enough to switch the label to the updates-available
                // text and the warning icon.
                if (updatesAvailable) {
                    fLabel.setText("<html>" + sRes.getString("result.UpdatesAvailable") + "</html>");

                    fLabel.setIcon(new ImageIcon(Matlab.matlabRoot() + "/java/src/com/mathworks/mwswing/resources/warningicon.gif"));
                } else {
                    fLabel.setText("<html>" + sRes.getString("result.ProductsUpToDate") + "</html>");
                }

                fLabel.revalidate();
                // Re-adding the same scroll pane to CENTER keeps the layout the same; together
                // with revalidate it lays the panel out again.
                fPanel.add(fScrollPane, BorderLayout.CENTER);
                fPanel.revalidate();
                fUpdateButton.setText(sRes.getString("button.Webstore"));
                fUpdateButton.getAccessibleContext().setAccessibleName(sRes.getString("button.Webstore"));
                fUpdateButton.setName("Go to the MathWorks Web Store");
                // The new command no longer equals "Check for Updates", so later clicks open the
                // downloads page instead of checking again in this dialog instance.
                fUpdateButton.setActionCommand("Go to The MathWorks Web Store");
                fUpdateButton.revalidate();



            } else {
                // Both error cases leave the button in check mode, so the user can try again.
                MJOptionPane.showMessageDialog(sUpdateCheck.fFrame, sRes.getString("result.NoData"), sRes.getString("CheckForUpdates"), MJOptionPane.ERROR_MESSAGE);
            }
        } else {
            MJOptionPane.showMessageDialog(sUpdateCheck.fFrame, sRes.getString("result.NoNetwork"), sRes.getString("CheckForUpdates"), MJOptionPane.ERROR_MESSAGE);
        }
    }

    private final class MyWindowListener extends WindowAdapter {
        @Override
        public void windowClosing(WindowEvent e) {
            // Same cleanup as the Close button, so the listeners are removed and the singleton is
            // cleared.
            closeWindow();

        }

    }

    //  Map a product name to the product number used by the web service.
    private static int getProductNumber(String productName) {
        // CHECKSTYLE:OFF

        if (productName.equals("MATLAB")) {
            // Names are compared exactly and case-sensitively in the order listed, and the first
            // equal name wins.
            return 1;
        } else if (productName.equals("Simulink")) {
            return 2;
        } else if (productName.equals("Control System Toolbox")) {
            return 3;
        } else if (productName.equals("System Identification Toolbox")) {
            return 4;
        } else if (productName.equals("Robust Control Toolbox")) {
            return 5;
        } else if (productName.equals("Optimization Toolbox")) {
            return 6;
        } else if (productName.equals("Spline Toolbox")) {
            return 7;
        } else if (productName.equals("Signal Processing Toolbox")) {
            return 8;
        } else if (productName.equals("Excel Link")) {
            return 9;
        } else if (productName.equals("Mu-Analysis and Synthesis Toolbox")) {
            return 10;
        } else if (productName.equals("Mapping Toolbox")) {
            return 11;
        } else if (productName.equals("Neural Network Toolbox")) {
            return 12;
        } else if (productName.equals("Simulink Performance Tools")) {
            return 13;
        } else if (productName.equals("Real-Time Workshop")) {
            return 14;
        } else if (productName.equals("Symbolic Math Toolbox")) {
            return 15;
        } else if (productName.equals("Extended Symbolic Math Toolbox")) {
            return 16;
        } else if (productName.equals("Image Processing Toolbox")) {
            return 17;
        } else if (productName.equals("Simulink Response Optimization")) {
            return 18;
        } else if (productName.equals("Statistics Toolbox")) {
            return 19;
        } else if (productName.equals("Model Predictive Control Toolbox")) {
            // The numbers are not contiguous; each must equal the value getBitNumber reports for
            // the same product, because checkForUpdates compares the two directly.
            return 22;
        } else if (productName.equals("Fuzzy Logic Toolbox")) {
            return 23;
        } else if (productName.equals("Signal Processing Blockset")) {
            return 24;
        } else if (productName.equals("Simulink Fixed Point")) {
            return 25;
        } else if (productName.equals("MATLAB Compiler")) {
            return 28;
        } else if (productName.equals("LMI Control Toolbox")) {
            return 29;
        } else if (productName.equals("Financial Toolbox")) {
            return 30;
        } else if (productName.equals("Partial Differential Equation Toolbox")) {
            return 31;
        } else if (productName.equals("Real-Time Workshop Ada Coder")) {
            return 33;
        } else if (productName.equals("Wavelet Toolbox")) {
            return 35;
        } else if (productName.equals("Communications Toolbox")) {
            return 36;
        } else if (productName.equals("MATLAB C/C++ Math Library")) {
            return 37;
        } else if (productName.equals("Stateflow")) {
            return 38;
        } else if (productName.equals("Stateflow Coder")) {
            return 39;
        } else if (productName.equals("SimPowerSystems")) {
            return 40;
        } else if (productName.equals("Database Toolbox")) {
            return 41;
        } else if (productName.equals("MATLAB Web Server")) {
            return 42;
        } else if (productName.equals("MATLAB C/C++ Graphics Library")) {
            return 43;
        } else if (productName.equals("MATLAB Report Generator")) {
            return 44;
        } else if (productName.equals("Simulink Report Generator")) {
            return 45;
        } else if (productName.equals("Gauges Blockset")) {
            return 46;
        } else if (productName.equals("Data Acquisition Toolbox")) {
            return 47;
        } else if (productName.equals("Real-Time Windows Target")) {
            return 48;
        } else if (productName.equals("MATLAB Runtime Server")) {
            return 49;
        } else if (productName.equals("Datafeed Toolbox")) {
            return 50;
        } else if (productName.equals("GARCH Toolbox")) {
            return 51;
        } else if (productName.equals("Financial Time Series Toolbox")) {
            return 52;
        } else if (productName.equals("CDMA Reference Blockset")) {
            return 53;
        } else if (productName.equals("Motorola DSP Developers Kit")) {
            return 54;
        } else if (productName.equals("Filter Design Toolbox")) {
            return 55;
        } else if (productName.equals("xPC Target")) {
            return 56;
        } else if (productName.equals("Requirements Management Interface")) {
            return 57;
        } else if (productName.equals("Financial Derivatives Toolbox")) {
            return 58;
        } else if (productName.equals("Communications Blockset")) {
            return 59;
        } else if (productName.equals("Curve Fitting Toolbox")) {
            return 60;
        } else if (productName.equals("Developers Kit for TI DSP")) {
            return 61;
        } else if (productName.equals("Instrument Control Toolbox")) {
            return 62;
        } else if (productName.equals("xPC Target Embedded Option")) {
            return 63;
        } else if (productName.equals("SimMechanics")) {
            return 64;
        } else if (productName.equals("Real-Time Workshop Embedded Coder")) {
            return 65;
        } else if (productName.equals("Virtual Reality Toolbox")) {
            return 66;
        } else if (productName.equals("MATLAB Builder for Excel")) {
            return 67;
        } else if (productName.equals("Model-Based Calibration Toolbox")) {
            return 68;
        } else if (productName.equals("Target for Freescale MPC5xx")) {
            return 69;
        } else if (productName.equals("Aerospace Blockset")) {
            return 70;
        } else if (productName.equals("MATLAB Builder for COM")) {
            return 71;
        } else if (productName.equals("Target for TI C6000")) {
            return 72;
        } else if (productName.equals("Link for Code Composer Studio")) {
            return 73;
        } else if (productName.equals("Target for Infineon C166")) {
            return 74;
        } else if (productName.equals("Embedded Target for Motorola HC12")) {
            return 75;
        } else if (productName.equals("Embedded Target for OSEK VDX")) {
            return 76;
        } else if (productName.equals("SystemTest")) {
            return 77;
        } else if (productName.equals("Image Acquisition Toolbox")) {
            return 78;
        } else if (productName.equals("Simulink Parameter Estimation")) {
            return 79;
        } else if (productName.equals("Distributed Computing Toolbox")) {
            return 80;
        } else if (productName.equals("Fixed-Income Toolbox")) {
            return 81;
        } else if (productName.equals("Link for ModelSim")) {
            return 82;
        } else if (productName.equals("Bioinformatics Toolbox")) {
            return 83;
        } else if (productName.equals("Target for TI C2000")) {
            return 84;
        } else if (productName.equals("Simulink Control Design")) {
            return 85;
        } else if (productName.equals("RF Toolbox")) {
            return 86;
        } else if (productName.equals("RF Blockset")) {
            return 87;
        } else if (productName.equals("Filter Design HDL Coder")) {
            return 88;
        } else if (productName.equals("OPC Toolbox")) {
            return 89;
        } else if (productName.equals("Genetic Algorithm and Direct Search Toolbox")) {
            return 90;
        } else if (productName.equals("Fixed-Point Toolbox")) {
            return 91;
        } else if (productName.equals("Simulink Accelerator")) {
            return 92;
        } else if (productName.equals("Simulink Verification and Validation")) {
            return 93;
        } else if (productName.equals("MATLAB Distributed Computing Engine")) {
            return 94;
        } else if (productName.equals("SimDriveline")) {
            return 95;
        } else if (productName.equals("Video and Image Processing Blockset")) {
            return 96;
        } else if (productName.equals("MATLAB Builder for Java")) {
            return 97;
        } else if (productName.equals("SimEvents")) {
            return 100;
        } else if (productName.equals("Simulink HDL Coder")) {
            return 101;
        } else if (productName.equals("SimBiology")) {
            return 103;
        } else if (productName.equals("Simscape")) {
            return 104;
        } else if (productName.equals("SimHydraulics")) {
            return 105;
        } else if (productName.equals("MATLAB Builder for .NET")) {
            return 106;
        } else if (productName.equals("Link for TASKING")) {
            return 107;
        } else if (productName.equals("Aerospace Toolbox")) {
            return 108;
        } else if (productName.equals("Link for Cadence Incisive")) {
            return 109;
        } else if (productName.equals("Simulink Design Verifier")) {
            return 110;
        } else if (productName.equals("Link for VisualDSP++")) {
            return 111;
        }
        // CHECKSTYLE:ON

        //  No match. The product is then matched by name alone.
        return -1;
    }

    /**
     * Immutable record of one ver entry plus its product number; the table reads name and version,
     * and checkForUpdates reads version and number.
     */
    private final class ProductElement {
        private final String fName;
        private final String fVersion;
        private final String fRelease;
        private final String fDate;
        /**
         * -1 when getProductNumber has no entry for the name.
         */
        private final int fNumber;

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

    // This class provides a renderer for the product table.
    private final class MyRenderer extends JLabel implements TableCellRenderer {
        /**
         * Both fonts are taken once from the label's default font. Each cell resets to regular
         * before it may switch to bold, because one label paints every cell and a bold cell would
         * otherwise leave later cells bold.
         */
        final Font regular; 
        final Font bold;

        public MyRenderer() {
            super();
            setOpaque(true);
            setVerticalAlignment(SwingConstants.CENTER);
            setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
            regular = getFont();
            bold = getFont().deriveFont(java.awt.Font.BOLD);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            // The cast relies on UpdateTableModel storing only String arrays.
            String pathName = (String) value;
            setText(pathName);
            setFont(regular);
            String colName = table.getColumnName(column);
            // Coloring applies only to the web-version column and only to values other than null
            // and the not-found string. Up-to-date uses the category 1 color; anything else, such
            // as a newer version number, uses the category 5 color in bold.
            if ((value != null) && !value.equals(sNotFound) && sWebVerHeader.equalsIgnoreCase(colName)) {
                if (value.equals(sUpToDate)) {
                    setForeground(ColorPrefs.getColorPref(ColorPrefs.M_CATEGORIES[1]));
                }
                else {
                    setForeground(ColorPrefs.getColorPref(ColorPrefs.M_CATEGORIES[5]));
                    setFont(bold);
                }
            }
            else {
                setForeground(ColorPrefs.getTextColor());
            }


            // The background is reset on every call because the same label is reused for all
            // cells.
            setBackground(ColorPrefs.getBackgroundColor());
            setOpaque(true);

            // Selection overrides the preference colors: the focused cell uses the ColorUtils
            // selection colors, and other selected cells use the table's own.
            if (isSelected) {
                if (hasFocus) {
                    setBackground(ColorUtils.getSelectionBackgroundColor());
                    setForeground(ColorUtils.getSelectionForegroundColor());
                } else {
                    setBackground(table.getSelectionBackground());
                    setForeground(table.getSelectionForeground());
                }
            }
            return this;
        }
    }

    /**
     * Keeps rows as String arrays in its own vector instead of DefaultTableModel's data. The row
     * count is fixed at construction, so addElement must be called that many times before rows are
     * painted, as createDialog does.
     */
    private final class UpdateTableModel extends DefaultTableModel {

        private final java.util.Vector fFileVector = new java.util.Vector();
        private final String[] fColumnHeaders;
        private final int fRows;

        public UpdateTableModel(int rows, String[] columnHeaders) {
            fRows = rows;
            fColumnHeaders = columnHeaders;
        }

        @Override
        public int getRowCount() {
            // Fixed at the product count passed in; getValueAt expects fFileVector to hold at
            // least this many rows.
            return fRows;
        }

        @Override
        public int getColumnCount() {
            return fColumnHeaders.length;
        }

        @Override
        public Object getValueAt(int row, int col) {
            String[] cols = (String[]) fFileVector.elementAt(row);
            return cols[col];
        }

        @Override
        public String getColumnName(int col) {
            return fColumnHeaders[col];
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            return false;
        }

        @Override
        public void setValueAt(Object value, int row, int col) {
            // The stored array is changed in place, and setElementAt stores the same array again.
            // fireTableDataChanged refreshes the whole table, so checkForUpdates causes one full
            // refresh per product.
            String[] cols = (String[]) fFileVector.elementAt(row);
            cols[col] = (String) value;
            fFileVector.setElementAt(cols, row);
            fireTableDataChanged();
        }

        public java.util.Vector getAllElements() {
            return fFileVector;
        }

        public String[] getElementAt(int rowIndex) {
            return (String[]) fFileVector.elementAt(rowIndex);
        }

        public void addElement(String[] pp) {
            // Each added row also fires a full data-changed event.
            fFileVector.addElement(pp);
            fireTableDataChanged();
        }  
    }    //  end UpdateTableModel inner class
}    // end class UpdateCheck.java
