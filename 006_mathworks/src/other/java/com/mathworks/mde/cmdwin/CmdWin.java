/*
 * Builds the one Command Window desktop client, created when the class loads and reached through
 * getInstance. The constructor may load a native library, then places the command view's scroll
 * pane in the centre and an optional startup message bar in the north. It also installs the editor
 * kit, title, menu bar and status bar, and starts the execution services. A listener on the
 * "CommandWindowShowStartupMessage" preference adds or removes that bar later. Once the client
 * sits in a desktop, an inner listener keeps find-dialog registration and native sink registration
 * in step with docking, closing and reopening.
 */
package com.mathworks.mde.cmdwin;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.NativeJavaSwitch;
import com.mathworks.widgets.CloseableMessageBar;
import com.mathworks.widgets.HyperlinkLabel;
import com.mathworks.widgets.find.FindDialog;
import com.mathworks.widgets.find.FindParentListener;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class CmdWin extends DTClientBase implements PrefListener
{
    private static final String  sTitle = "Command Window";
    private static XCmdWndView sCWView;
    private static CmdWinEditorKit sKit;
    private MJMenuBar fMenuBar;
    private static CmdWinStatusBar sStatusBar;
    private JComponent fMsgBar;
    private static boolean sRegisteredAsSink = false;
    private static boolean sNativeLoaded = false;
    private static ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.mde.cmdwin.resources.RES_CmdWin");

    /**
     * Static fields initialize in textual order, so sRes and the two false flags are set before
     * this constructor runs. If this line moved above them, sRes would be null when the title and
     * message bar read it. The later "false" initializers would also run after the constructor and
     * undo sRegisteredAsSink = true.
     */
    private static final CmdWin sCmdWin = new CmdWin();

    /**
     * Private constructor.
     */
    private CmdWin()
    {
        // When loading is disabled or the link fails, sNativeLoaded stays false. Every later
        // registerJavaCmdWin call is then skipped, in the constructor and in clientOpened. A
        // failure also shows an error dialog.
        if (NativeJavaSwitch.isLoadingEnabled()) {
        try {
            System.loadLibrary("nativecmdwin");
            sNativeLoaded = true;
        }
            catch (UnsatisfiedLinkError e) {
                JOptionPane.showMessageDialog(null, "Failed to load nativecmdwin: unsatisfied link", "ERROR", JOptionPane.ERROR_MESSAGE);
            }
        }
        sCWView = XCmdWndView.getInstance();
        MJScrollPane cwScrollPane = sCWView.getScrollPane();
        this.setLayout(new BorderLayout());

        this.add(cwScrollPane);

        // If the preference is off, fMsgBar stays null until prefChanged later calls
        // addMessageBar.
        if (CmdWinPrefs.shouldShowStartingMessage()) {
            createInfoMessageBar();
            add(fMsgBar, BorderLayout.NORTH);
        }

        // Only this key is listened for; prefChanged checks the same key again before acting.
        Prefs.addListener(this, "CommandWindowShowStartupMessage");

        sKit = CmdWinEditorKit.getInstance();
        sCWView.setEditorKit(sKit);
          // For the student version the full title gets a resource prefix, while the short title
          // stays the plain "Command Window".
          if (CmdWinMLIF.isStudentVersion())
            {
                setTitle(sRes.getString("title.StudentVersion") + " " + sTitle);
                setShortTitle(sTitle);
            }
          else
            {
                setTitle(sTitle);
             }

        setHideTitleWhenSolo(true);

        //
        // Get hooks to XCmdWndView's menus
        //
        MJMenu fileMenu = sCWView.getFileMenu();
        MJMenu editMenu = sCWView.getEditMenu();


        //
        // Build up a menu bar
        //
        fMenuBar = new MJMenuBar();
        fMenuBar.setName("cw_MenuBar");
        fMenuBar.add(fileMenu);
        fMenuBar.add(editMenu);
        setMenuBar(fMenuBar);

        //
        // Set up a status bar
        //
        sStatusBar = new CmdWinStatusBar(sCWView);
        setStatusBar(sStatusBar);

        sCWView.setStatusBar(sStatusBar);

        //
        // Prepare MATLAB services through the interface
        //
        CmdWinMLIF.getInstance();
        CmdWinExecuteServices.createServices();
        // The caret and the view both receive execution events from MATLAB services.
        MLExecuteServices.addMLExecutionListener(XCaret.getInstance());
        MLExecuteServices.addMLExecutionListener(XCmdWndView.getInstance());

        CommandWindowRegistrar.initialize();

        setName("cw_DTClientBase");

        // Connect the CmdWin to the Java cmdwin
        if (sNativeLoaded) {
            // sRegisteredAsSink records the registration so clientClosed and clientOpened can
            // toggle it exactly once each way.
            registerJavaCmdWin(true);
            sRegisteredAsSink = true;
        }

        if (Matlab.isMatlabAvailable()) {
            // Deferred to the event queue because CWDTClientListener.run needs getParentDesktop,
            // which the still-constructing client may not have yet. It is skipped entirely when
            // MATLAB is not available.
            SwingUtilities.invokeLater(new CWDTClientListener());
        }
    } // CmdWin()



    /**
     * Two links evaluate "doc" and "demo matlab" in the console. They are combined with an info
     * icon into a closeable bar whose close action runs DemoPanelClosedListener. Only the bar
     * component is kept in fMsgBar.
     */
    private void createInfoMessageBar()
    {
        ActionListener startingHelpAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CmdWinMLIF.doConsoleEval("doc");
            }
        };
        HyperlinkLabel.HyperlinkItem startingHelpItem = new HyperlinkLabel.HyperlinkItem(sRes.getString("infobar.help"),
                                                           startingHelpAction,
                                                           "doc started link",
                                                           sRes.getString("acc.infolink1"));

        ActionListener startingDemoAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CmdWinMLIF.doConsoleEval("demo matlab");
            }
        };
        HyperlinkLabel.HyperlinkItem startingDemoItem = new HyperlinkLabel.HyperlinkItem(sRes.getString("infobar.demos"),
                                                           startingDemoAction,
                                                           "doc started link",
                                                           sRes.getString("acc.infolink1"));

        HyperlinkLabel startingMessage =
            new HyperlinkLabel(sRes.getString("infobar.message"),
                               new HyperlinkLabel.HyperlinkItem[]{startingHelpItem, startingDemoItem});

        ImageIcon messageIcon =
            new ImageIcon(this.getClass().getResource("/com/mathworks/mwswing/resources/icon_info_16.gif"));

        CloseableMessageBar mb =
            new CloseableMessageBar(startingMessage, messageIcon, new DemoPanelClosedListener());

        fMsgBar = mb.getBar();
    }

    public void prefChanged(PrefEvent event)
    {
        // Other preference keys are ignored. The current preference value, not the event contents,
        // decides whether the bar is shown.
        if(event.getPrefKey().equals("CommandWindowShowStartupMessage")) {
            if (CmdWinPrefs.shouldShowStartingMessage()) {
                addMessageBar();
            } else {
                removeMessageBar();
            }
        }
    }

    /**
     * Returns the instance of the command window
     * @return the command window
     */
    public static CmdWin getInstance()
    {
        return (sCmdWin);
    }

    /**
     * Returns the CmdWin status bar instance
     * @return status bar instance
     */
    static CmdWinStatusBar getStatusBar() {
        return sStatusBar;
    }

    //--------------------------------------------------------------------------
    private static native void registerJavaCmdWin(boolean register);

    /**
     *  Give CWV focus on a request focus.
     */
    public void requestFocus() {
        sCWView.requestFocus();
    }

    //--------------------------------------------------------------------------
    static void resetMenuBar() {
        // sCmdWin is still null while the constructor is running during class initialization, so a
        // call from that path does nothing.
        if (sCmdWin != null)
            sCmdWin.setMenuBar(sCmdWin.fMenuBar); // Resets back to sCmdWin menu
    }

    /**
     * removeMessageBar nulls fMsgBar, so showing the bar again after a removal builds a fresh one.
     */
    private void addMessageBar()
    {
        if (fMsgBar == null) {
            sCmdWin.createInfoMessageBar();
        }

        sCmdWin.add(fMsgBar, BorderLayout.NORTH);
        sCmdWin.revalidate();
    }

    private void removeMessageBar()
    {
        // Does nothing when no bar is shown, so repeated "off" changes cause no extra layout work.
        if (fMsgBar != null) {
            sCmdWin.remove(fMsgBar);
            fMsgBar = null;
            sCmdWin.revalidate();
        }
    }

    /**
     * Test to see if the Command Window has focus.
     */
    public boolean hasFocus()
    {
        return sCWView.hasFocus();
    }

    private static class DemoPanelClosedListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Closing the bar turns the startup-message preference off through CmdWinPrefs.
            CmdWinPrefs.setShouldShowStartingMessage(false);
        }
    }

    private class CWDTClientListener extends DTClientAdapter implements Runnable {
        public void clientActivated(DTClientEvent event) {
            // Registers with the find dialog only while the view has no find parent listener, so
            // repeated activations register it once.
            if (sCWView.getFindParentListener() == null) {
                FindDialog.registerComponent(sCWView, new String[] {"Command Window"}, 2, "Command Window");
            }
        }

        public void clientDocked(DTClientEvent e) {
            FindParentListener findParentListener = sCWView.getFindParentListener();
            if (findParentListener != null) {
                findParentListener.docked(sCWView);
            }
        }

        public void clientUndocked(DTClientEvent e) {
            FindParentListener findParentListener = sCWView.getFindParentListener();
            if (findParentListener != null) {
                findParentListener.undocked(sCWView);
            }
        }

        public void clientClosing(DTClientEvent e) {
            FindParentListener findParentListener = sCWView.getFindParentListener();
            if (findParentListener != null) {
                findParentListener.closing(sCWView);
            }
            // The find parent is told about the close first, then the view is removed from the
            // find dialog.
            FindDialog.unregister(sCWView);
        }

      public void clientClosed(DTClientEvent event) {
            // Together with clientOpened, the flag makes native register and unregister calls
            // alternate. For example, two closes in a row unregister only once.
            if (sRegisteredAsSink){
                registerJavaCmdWin(false);
                sRegisteredAsSink = false;
            }
      }

      public void clientOpened(DTClientEvent event) {
            // Re-registration after a reopen also requires the native library to have loaded.
            if (!sRegisteredAsSink && sNativeLoaded){
                registerJavaCmdWin(true);
                sRegisteredAsSink = true;
            }
      }

        public void run() {
            // Runs on the event thread after construction and subscribes this listener to the
            // desktop's events for this client only.
            CmdWin.this.getParentDesktop().addClientListener(CmdWin.this, this);
        }
    }


     /**
      * getInstance forces class initialization, which constructs the window and connects it to the
      * native command window.
      */
     public static void main(String [] args){
        //Connect the CmdWin to the Java cmdwin.
        getInstance();
    }

}
