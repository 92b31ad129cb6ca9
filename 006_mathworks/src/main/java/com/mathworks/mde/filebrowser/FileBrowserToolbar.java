/*
 * Builds the file browser toolbar: a go-up button or a current-folder display panel, then
 * new-folder and find buttons, a separator and a picker button of report actions. Each report
 * action sets a wait cursor on the browser and asks MATLAB to evaluate a command string
 * asynchronously, and one shared completion observer restores the default cursor. The view-swap
 * toggle button is kept off the toolbar; the menu action clicks it, so toggle state, tooltips and
 * names change in one place. A swap through the toggle relies on getSwapAction having already
 * created the menu action.
 */
package com.mathworks.mde.filebrowser;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.cwd.CwdDisplayPanel;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.PickerButton;
import com.mathworks.widgets.text.mcode.MLintPrefsUtils;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToggleButton;

/*
 * This class is a toolbar associated with the FileBrowser GUI that manages all
 * actions that should be handled at this level.
 */
class FileBrowserToolbar extends MJToolBar {
    private FileView              fFileView;
    private FileBrowser           fFileBrowser;
    private MJAbstractAction      fGoUpAction;
    private MJAbstractAction      fNewDirAction;
    private MJAbstractAction      fFindAction;
    private SwapViewAction        fSwapAction;
    private SwapViewMenuAction    fSwapMenuAction; // action used from the menu bar
    private PickerButton          fPickerButton;
    private JToggleButton         fVisDirToggleButton;     

    /**
     * Parallel to fCallbacks and fMenuIcons: index i in all three describes the same report, and
     * fActions and the picker button are built by that index.
     */
    private String[]              fMenuItems = new String[] {
        FileBrowser.sRes.getString("report.mlint"),
        FileBrowser.sRes.getString("report.todo"),
        FileBrowser.sRes.getString("report.help"),
        FileBrowser.sRes.getString("report.contents"),
        FileBrowser.sRes.getString("report.depen"),
        FileBrowser.sRes.getString("report.cov")
    };
    /**
     * Entry 0 is never run, because MLintReportAction replaces the runreport command with its own
     * mlintrpt call.
     */
    private String[]              fCallbacks = new String[] {
        "UNUSED",
        "dofixrpt",
        "helprpt",
        "contentsrpt",
        "deprpt",
        "coveragerpt"
    };
    private Icon[]                fMenuIcons = new Icon[] {
        new ImageIcon(getClass().getResource("/com/mathworks/mde/filebrowser/resources/mlint_check.gif")),
        new ImageIcon(getClass().getResource("/com/mathworks/mde/filebrowser/resources/todo_fixme.gif")),
        new ImageIcon(getClass().getResource("/com/mathworks/mde/filebrowser/resources/help.gif")),
        new ImageIcon(getClass().getResource("/com/mathworks/mde/filebrowser/resources/contents.gif")),
        new ImageIcon(getClass().getResource("/com/mathworks/mde/filebrowser/resources/dependency.gif")),
        new ImageIcon(getClass().getResource("/com/mathworks/mde/filebrowser/resources/coverage.gif"))
    };

    /**
     * Tooltip texts are the menu resource strings passed through exciseAmpersand, so the toolbar
     * and menu share one resource per label.
     */
    private String                fSwapToClassicTooltip = MJUtilities.exciseAmpersand(FileBrowser.sRes.getString("action.SwapToClassic"));
    private String                fSwapToHTMLTooltip = MJUtilities.exciseAmpersand(FileBrowser.sRes.getString("action.SwapView"));
    
    private Matlab fMatlab;
    private MyCompletionObserver fObserver;
    private CwdDisplayPanel fCwdDisplayPanel;
    
    /** The actions to run the reports asynchronously. */
    private MyAction[] fActions = {new MLintReportAction(fCallbacks[0],
                                                         fMenuItems[0],
                                                         fMenuIcons[0]),
                                   new MyAction(fCallbacks[1],
                                                fMenuItems[1],
                                                fMenuIcons[1]),
                                   new MyAction(fCallbacks[2],
                                                fMenuItems[2],
                                                fMenuIcons[2]),
                                   new MyAction(fCallbacks[3],
                                                fMenuItems[3],
                                                fMenuIcons[3]),
                                   new MyAction(fCallbacks[4],
                                                fMenuItems[4],
                                                fMenuIcons[4]),
                                   new MyAction(fCallbacks[5],
                                                fMenuItems[5],
                                                fMenuIcons[5])};

    /**
     * Field initializers have already built fActions, the labels and the icons by the time this
     * body runs, so addComponentsToToolbar can hand them to the picker button; goUpListed picks a
     * go-up button over the folder display panel.
     */
    FileBrowserToolbar(boolean goUpListed) {
        fFileView = FileView.getFileView();
        fFileBrowser = FileBrowser.getFileBrowser();
        fMatlab = new Matlab();
        fObserver = new MyCompletionObserver();
              
        addComponentsToToolbar(goUpListed);
    }
    
    /**
     * Returns the same action objects the picker button uses, so a menu built from them shares
     * their enabled state and behaviour.
     */
    AbstractAction[] getReportActions() {
        return fActions;
    }
    
    String[] getReportMenuStrings() { return fMenuItems; }

    /**
     * Creates the menu action once; swapToHTMLType only picks the label on that first call, and
     * later calls return the existing action whatever the argument.
     */
    AbstractAction getSwapAction(boolean swapToHTMLType) {
        if (fSwapMenuAction == null) {
            String s;
            if (swapToHTMLType)
                s = FileBrowser.sRes.getString("action.SwapView");
            else
                s = FileBrowser.sRes.getString("action.SwapToClassic");
            fSwapMenuAction = new SwapViewMenuAction( s );
        }
        return fSwapMenuAction;
    }
    
    /**
     * Null check needed because the new-folder action only exists once addComponentsToToolbar has
     * run.
     */
    void enableDisableNewAction(boolean b) {
        if (fNewDirAction != null) fNewDirAction.setEnabled(b);
    }
    /**
     * The go-up action stays null when the toolbar was built with the folder display panel
     * instead.
     */
    void enableDisableGoUpAction(boolean b) {
        if (fGoUpAction != null) fGoUpAction.setEnabled(b);
    }
    
    /**
     * Keep these actions in sync 
     */
    void selectSwapToggle(boolean b) { 
        // Selected means the HTML view is showing, so the tooltip offers the switch back to the
        // classic view, and the reverse when not selected.
        fSwapAction.setSelected(b);
        if (b) fSwapAction.setTip(fSwapToClassicTooltip);
        else fSwapAction.setTip(fSwapToHTMLTooltip);
    }

    void addComponentsToToolbar(boolean goUpListed) {
        // Clearing first lets this method run again; every action and component is cached in a
        // field, so a rebuild reuses the same objects rather than making new ones.
        removeAll();
        if (goUpListed) {
            if (fGoUpAction == null) {
            	fGoUpAction = new GoUpAction();
            }
            // The toolbar wraps the action in a new button, which is then named and given an
            // accessible name for lookup and screen readers.
            JButton tb = add(fGoUpAction);
            tb.setName("Go Up Button"); 
            tb.getAccessibleContext().setAccessibleName(FileBrowser.sRes.getString("action.GoUpaDirectory"));
            add(tb);
        } else {
            if (fCwdDisplayPanel == null) {
                fCwdDisplayPanel = new CwdDisplayPanel(false);               
            }
            add(fCwdDisplayPanel);
        }
        
        if (fNewDirAction == null) {
        	fNewDirAction = new NewAction();
        }
        JButton tb1 = add(fNewDirAction);
        tb1.setName("New Folder Button");
        tb1.getAccessibleContext().setAccessibleName(FileBrowser.sRes.getString("action.NewDirectory"));
        
        if (fFindAction == null) {
            fFindAction = new FindAction();
        }
        JButton tb2 = add(fFindAction);
        tb2.setName("Find Files Button"); 
        tb2.getAccessibleContext().setAccessibleName(FileBrowser.sRes.getString("action.FindinFiles"));
        
        // The swap action is created even though no toolbar button shows it, because the hidden
        // toggle button and the menu action both depend on it.
        if (fSwapAction == null) {
        	fSwapAction = new SwapViewAction();
        }
        // Not added to the toolbar: the swap menu item clicks it.
        if (fVisDirToggleButton == null) {
            // The toggle is built on fSwapAction, so its doClick fires
            // SwapViewAction.actionPerformed and flips the selection that method reads.
            fVisDirToggleButton = new JToggleButton(fSwapAction);
        }
                        
        addSeparator();
        
        if (fPickerButton == null) {
            // The picker receives the shared label, action and icon arrays, pairing them by index.
            fPickerButton = new PickerButton(fMenuItems, fActions, fMenuIcons, FileBrowser.sRes.getString("report.tooltip"));
        }
        add(fPickerButton);
    }

    /** Action that goes up one directory */
    class GoUpAction extends MJAbstractAction {

        public GoUpAction() {
            super(FileBrowser.sRes.getString("action.GoUpaDirectory"));
            setButtonOnlyIcon(new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/upfolder.gif")));
        }

        public  void actionPerformed(ActionEvent e) {
            // Moving up is delegated to the browser, which owns the current view.
            fFileBrowser.goUpDir();
        }
     }

    
    /** Action that creates a new directory */
    class NewAction extends MJAbstractAction {

        public NewAction() {
            super(FileBrowser.sRes.getString("action.NewDirectory"));
            setButtonOnlyIcon(new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/newdir.gif")));
        }

        public  void actionPerformed(ActionEvent e) {
            fFileView.createNewDirectory();
        }
     }
    
    /** Action that finds in files */
    class FindAction extends MJAbstractAction {

        public FindAction() {
            super(FileBrowser.sRes.getString("action.FindinFiles"));
            setButtonOnlyIcon(new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/find_files.gif")));
        }

        public  void actionPerformed(ActionEvent e) {
            fFileBrowser.doFind();
        }
     }
    
    /** Action that refreshes the FileBrowser */
    class RefreshAction extends MJAbstractAction {

        public RefreshAction() {
            super(FileBrowser.sRes.getString("action.Refresh"));
            setButtonOnlyIcon(new ImageIcon(getClass().getResource("/com/mathworks/mlwidgets/html/resources/reload.gif")));
        }

        public void actionPerformed(ActionEvent e) {
            FileBrowser.refresh();
        }
     }
    
    /** Action that swaps the view */
    class SwapViewAction extends MJAbstractAction {

        public SwapViewAction() {
            super(FileBrowser.sRes.getString("action.SwapView"));
            setButtonOnlyIcon(new ImageIcon(getClass().getResource("/com/mathworks/mde/filebrowser/resources/dir_vis.gif")));
            setTip(fSwapToHTMLTooltip);
        }

        public void actionPerformed(ActionEvent e) {

            // The selected branch shows the HTML view and relabels this action, the menu action
            // and the toggle's accessible name to offer the classic view; the other branch does
            // the opposite.
            if (isSelected()) {
                fFileBrowser.showHTMLView();
                setTip(fSwapToClassicTooltip);
                fSwapMenuAction.setTip(FileBrowser.sRes.getString("action.SwapToClassic"));
                setName(FileBrowser.sRes.getString("action.SwapToClassic"));
                fSwapMenuAction.setName(FileBrowser.sRes.getString("action.SwapToClassic"));
                fVisDirToggleButton.getAccessibleContext().setAccessibleName(FileBrowser.sRes.getString("action.SwapToClassic"));
            } else {
                fFileBrowser.showClassicView();
                setTip(fSwapToHTMLTooltip);
                setName(FileBrowser.sRes.getString("action.SwapView"));
                fSwapMenuAction.setTip(fSwapToHTMLTooltip);
                fSwapMenuAction.setName(FileBrowser.sRes.getString("action.SwapView"));
                fVisDirToggleButton.getAccessibleContext().setAccessibleName(FileBrowser.sRes.getString("action.SwapView"));
            }
        }
     }

    /** Action that swaps the view from the menu bar.  Action used to keep the JToggleButton state in sync */
    private class SwapViewMenuAction extends MJAbstractAction {

        public SwapViewMenuAction(String text) {
            super(text);
            setButtonOnlyIcon(new ImageIcon(getClass().getResource("/com/mathworks/mde/filebrowser/resources/dir_vis.gif")));
        }

        public void actionPerformed(ActionEvent e) {
            // Clicking the toggle rather than calling the browser directly keeps the toggle's
            // selected state matching the view chosen from the menu.
            fVisDirToggleButton.doClick();
        }
     }

    /**
     * Override getCallback() in order to pass the directory and the
     * configuration file arguments to mlintrpt.
     */
    private class MLintReportAction extends MyAction
    {
        public MLintReportAction(String callback, String name, Icon icon)
        {
            super(callback, name, icon);
        }

        /**
         * Builds the command on demand rather than in the constructor, so the active lint
         * configuration is read each time the report runs.
         */
        protected String getCallback()
        {
            // When MLint is running use the wait cursor.
            fFileBrowser.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // For an active configuration file /home/u/cfg.txt the command becomes mlintrpt(cd,
            // 'dir', '/home/u/cfg.txt'); the path goes through quoteSingleQuotes before being
            // placed inside the quoted MATLAB string.
            String configFile = MLintPrefsUtils.getActiveConfiguration().getFile().getAbsolutePath();
            return "mlintrpt(cd, 'dir', '" + StringUtils.quoteSingleQuotes(configFile) + "')";
        }
    }

    private class MyAction extends MJAbstractAction
    {
        private String fCallback;

        public MyAction(String callback, String name, Icon icon)
        {
            super(name, icon); 
            // The report name is wrapped once here, so "helprpt" yields the command
            // runreport('helprpt'); getCallback returns this fixed string.
            fCallback = "runreport('" +callback+"')";
        }
        
        protected String getCallback()
        {
            return fCallback;
        }
        
        public void actionPerformed(ActionEvent e)
        {
            // The wait cursor is set before the asynchronous eval, and only the shared observer
            // puts it back, so it stays until MATLAB reports completion.
            fFileBrowser.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Calls getCallback rather than reading fCallback, so subclasses such as
            // MLintReportAction can supply a different command.
            fMatlab.eval(getCallback(), fObserver);
        }
    }

    private class MyCompletionObserver implements CompletionObserver
    {
        /**
         * Ignores the id and result, so whichever report finishes first restores the default
         * cursor even if another report is still running.
         */
        public void completed(int id, Object result)
        {
            // We are done so restore default cursor
            fFileBrowser.setCursor(Cursor.getDefaultCursor());
        }
    }
}
