package com.mathworks.mde.cmdwin;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.widgets.find.FindDialog;
import com.mathworks.widgets.find.FindParentListener;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

/**
 * The command window. 
 */
public class CmdWin
    extends DTClientBase
{
    /**
     * Default window title (used even in the Student version).
     */
    private final static String sTitle = "Command Window";
    /**
     * Control for display of session data
     */
    private static XCmdWndView sCWView;
    /**
     * Controller. 
     */
    private static CmdWinEditorKit sKit;
    /**
     * The menu bar for the command window.
     */
    private MJMenuBar fMenuBar;
    /**
     * Status bar. 
     */
    private static CmdWinStatusBar sStatusBar; 
    /**
     * Title text. 
     */
    private static ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.mde.cmdwin.resources.RES_CmdWin");
    /**
     * The singleton instance. 
     */
    private static final CmdWin sCmdWin = new CmdWin();
    /**
     * Private constructor. 
     */
    private CmdWin()
    {
        // control for display of data
        sCWView = XCmdWndView.getInstance();
        // The view is shown through its scroll pane, so the pane is added, not the view.
        MJScrollPane scrollPane = sCWView.getScrollPane();
        // lay out the command window
        this.setLayout(new BorderLayout());
        // Added with no constraint, so BorderLayout places it in the center and it fills the
        // client.
        this.add(scrollPane);
        // controller on data (works only with data display control) 
        sKit = CmdWinEditorKit.getInstance();
        // The kit only works with this view; both are shared instances.
        sCWView.setEditorKit(sKit);
        // The command window is a client in a desktop. In the Student Version
        // the title is prefixed and a short title is set as well.
        
        if (CmdWinMLIF.isStudentVersion()) {
            // The student title is the resource prefix, a space, then "Command Window"; the short
            // title keeps the plain name.
            setTitle(sRes.getString("title.StudentVersion") + " " + sTitle);
            setShortTitle(sTitle);
        } else {
            setTitle(sTitle);
        }
        
        // The menus belong to the view, so their actions act on the view.
        MJMenu fileMenu = sCWView.getFileMenu();
        MJMenu editMenu = sCWView.getEditMenu();
        // Create menu bar.
        fMenuBar = new MJMenuBar();
        fMenuBar.setName("cw_MenuBar");
        
        fMenuBar.add(fileMenu);
        fMenuBar.add(editMenu);
        setMenuBar(fMenuBar);
        // install the status bar
        sStatusBar = new CmdWinStatusBar(sCWView);
        setStatusBar(sStatusBar);
        // The view keeps its own reference to the status bar it shares with the client.
        sCWView.setStatusBar(sStatusBar);
        // Create connections to the MATLAB engine and register the Command Window.
        // sCWView is a listener for MATLAB events (which involve commands visible
        // in the command window). caret is a listener for events involving command
        // window state (e.g., MATLAB is computing)
        CmdWinMLIF.getInstance();
        // Must run before getMLExecute is used; until then the service instance is null.
        CmdWinExecuteServices.createServices();
        // Add the Command Window to the MLExecutionCallback delegator. This 
        // object will notify the Command Window when MATLAB has started
        // and when MATLAB has finished.
        MLExecuteServices.addMLExecutionListener(XCaret.getInstance());
        // The caret and the view both receive notice when MATLAB starts and finishes executing.
        MLExecuteServices.addMLExecutionListener(XCmdWndView.getInstance());
        CommandWindowRegistrar.initialize();
        // Add findDialog support from the dock
        this.setName("cw_DTClientBase");
        // Without MATLAB no desktop listener is registered, so find support is never added.
        if (!Matlab.isMatlabAvailable())     return;
        // Registration is deferred because the parent desktop is not available until the window is
        // installed on it. Deferring also lets the constructor, and so the class initialization,
        // finish first.
        SwingUtilities.invokeLater(new CWDTClientListener());
    }

    //    ------------------------------ private listener classes
    
    /**
     * Listener class for events related to the desktop on which 
     * the command window is displayed.
     */
    private class CWDTClientListener
        extends DTClientAdapter
        implements Runnable
    {
        /**
         * Do the actual registration. The desktop is not available to
         * the CWDTClientListener until after the command window is fully
         * installed on the desktop.
         */
        public void run()
        {
            getParentDesktop().addClientListener(CmdWin.this, this);
        }
        
        /**
         * Handle activation - add the command window as a component
         * that can do a "find".
         * 
         * @param pArg0 the event
         */
        public void clientActivated(DTClientEvent pArg0)
        {
            // Registers with the find dialog only once; later activations see a listener and skip.
            if (sCWView.getFindParentListener() == null) 
                FindDialog.registerComponent(sCWView, new String[] { sTitle }, 2, sTitle);
        }
        
        /**
         * Handle docking.
         * 
         * @param pArg0 the event
         */
        public void clientDocked(DTClientEvent pArg0)
        {
            // The find listener stays null until registration, so every handler checks for it
            // first.
            FindParentListener findListener = sCWView.getFindParentListener();
            if (findListener != null)
                findListener.docked(sCWView);
        }
        
        /**
         * Handle undocking.
         * 
         * @param pArg0 the event
         */
        public void clientUndocked(DTClientEvent pArg0)
        {
            FindParentListener findListener = sCWView.getFindParentListener();
            if (findListener != null)
                findListener.undocked(sCWView);
        
        }
        
        /**
         * Clean up
         * 
         * @param pArg0 the event
         */
        public void clientClosing(DTClientEvent pArg0)
        {
            FindParentListener findListener = sCWView.getFindParentListener();
            if (findListener != null)
                findListener.closing(sCWView);
            
            // Unregisters even when no find listener was ever set.
            FindDialog.unregister(sCWView);

        }
    }
    
    /** 
     * Creates the command window singleton.
     * 
     * @param args ignored
     */
    public static void main(String[] args)
    {
        // Instantiate the singleton. All initialization provided in the constructor.
        getInstance();
    }    
    //    ------------------------------ package methods
    static CmdWinStatusBar getStatusBar() { return sStatusBar; }

    //    ------------------------------ utilities
    /**
     * Return the singleton instance
     */
    public static CmdWin getInstance() 
    {
        // sCmdWin is created during class initialization, and static fields initialize in textual
        // order. The constructor reads sRes, so sRes must stay declared above sCmdWin. The static
        // fields the constructor assigns must keep no initializer of their own, or a later
        // initializer would overwrite what the constructor set.
        return sCmdWin;
    }

    /**
     * Focus requests go to the view so typing reaches it.
     */
    public void requestFocus()
    {
        sCWView.requestFocus();
    }
    
    static void resetMenuBar()
    {
        // sCmdWin is still null while the constructor runs, so a call made from inside
        // construction is ignored.
        if (sCmdWin != null) {
            // Restores the menu bar built in the constructor, replacing any other menu bar set in
            // the meantime.
            sCmdWin.setMenuBar(sCmdWin.fMenuBar);
        }
    }

    public boolean hasFocus() {
        // Focus is reported for the view, not for this container.
        return sCWView.hasFocus();
    }
}
