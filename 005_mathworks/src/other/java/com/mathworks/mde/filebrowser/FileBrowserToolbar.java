/*
 * Builds the file browser's toolbar and keeps its actions, with contents that depend on whether
 * the HTML or classic view is shown. addComponentsToToolbar clears and refills the bar on each
 * call, reusing actions and components cached in fields, so switching modes keeps their state. The
 * seven report actions evaluate a runreport command in MATLAB asynchronously: each sets a wait
 * cursor on the file browser, and the shared completion observer restores it. View swapping goes
 * through a toggle button that is never placed on the bar: the menu action clicks it, and the
 * toggle's action switches the view and relabels both actions. getSwapAction must have created the
 * menu action before the toggle fires, because SwapViewAction dereferences it.
 */
package com.mathworks.mde.filebrowser;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.cwd.CwdDisplayPanel;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.widgets.PickerButton;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToggleButton;

class FileBrowserToolbar extends MJToolBar{


    private FileView fFileView;

    private FileBrowser fFileBrowser;

    private MJAbstractAction   fGoUpAction;
    private MJAbstractAction   fNewDirAction;
    private MJAbstractAction   fFindAction;
    private SwapViewAction fSwapAction;
    private SwapViewMenuAction fSwapMenuAction;
    
    private PickerButton fPickerButton;      
    private JToggleButton fVisDirToggleButton;

    /**
     * fMenuItems, fCallbacks and fMenuIcons are parallel arrays: entry i of each describes the
     * same report, so reordering or adding an entry must be done in all three.
     */
    private String fMenuItems[] = {
        FileBrowser.sRes.getString("report.mlint"),
        FileBrowser.sRes.getString("report.todo"),
        FileBrowser.sRes.getString("report.help"),
        FileBrowser.sRes.getString("report.contents"),
        FileBrowser.sRes.getString("report.depen"),
        FileBrowser.sRes.getString("report.diff"),
        FileBrowser.sRes.getString("report.cov")
    };

    /**
     * Each name is wrapped by MyAction into a MATLAB command, for example "helprpt" becomes
     * runreport('helprpt').
     */
    private String fCallbacks[] = {
        "mlintrpt",
        "dofixrpt",
        "helprpt",
        "contentsrpt",
        "deprpt",
        "diffrpt",
        "coveragerpt"
    };

    private Icon fMenuIcons[] = {
        new ImageIcon(getClass().getResource("/com/mathworks/mde/filebrowser/resources/mlint_check.gif")),
        new ImageIcon(getClass().getResource("/com/mathworks/mde/filebrowser/resources/todo_fixme.gif")),
        new ImageIcon(getClass().getResource("/com/mathworks/mde/filebrowser/resources/help.gif")),
        new ImageIcon(getClass().getResource("/com/mathworks/mde/filebrowser/resources/contents.gif")),
        new ImageIcon(getClass().getResource("/com/mathworks/mde/filebrowser/resources/dependency.gif")),
        new ImageIcon(getClass().getResource("/com/mathworks/mde/filebrowser/resources/compare.gif")),
        new ImageIcon(getClass().getResource("/com/mathworks/mde/filebrowser/resources/coverage.gif"))
    };
                        
    private Matlab fMatlab;

    private MyCompletionObserver fObserver;

    private CwdDisplayPanel fCwdDisplayPanel;

    /**
     * Field initializers run in textual order, so this array must stay declared after the three
     * arrays it reads, or it would see nulls and fail during construction.
     */
    private MyAction fActions[] =  {
        new MyAction(fCallbacks[0],fMenuItems[0],fMenuIcons[0]),
        new MyAction(fCallbacks[1],fMenuItems[1],fMenuIcons[1]),
        new MyAction(fCallbacks[2],fMenuItems[2],fMenuIcons[2]),
        new MyAction(fCallbacks[3],fMenuItems[3],fMenuIcons[3]),
        new MyAction(fCallbacks[4],fMenuItems[4],fMenuIcons[4]),
        new MyAction(fCallbacks[5],fMenuItems[5],fMenuIcons[5]),
        new MyAction(fCallbacks[6],fMenuItems[6],fMenuIcons[6]),
    };     

    /**
     * Shown while the HTML view is active (toggle selected), offering the switch back to the
     * classic view.
     */
    private String fSwapToClassicTooltip = MJUtilities.exciseAmpersand(FileBrowser.sRes.getString("action.SwapToClassic")); 

    private String fSwapToHTMLTooltip = MJUtilities.exciseAmpersand(FileBrowser.sRes.getString("action.SwapView"));    

        
    
    /*
     * Constructor
     */
    FileBrowserToolbar(boolean showHTMLView) {
        super();
        fFileView = FileView.getFileView();
        fFileBrowser = FileBrowser.getFileBrowser();
        fMatlab = new Matlab();
        fObserver =  new MyCompletionObserver();
        // Every field that the actions read is assigned before this call. After it returns,
        // fSwapAction and fVisDirToggleButton always exist, which selectSwapToggle relies on.
        addComponentsToToolbar(showHTMLView);
    }

    AbstractAction[] getReportActions() {
        // Returns the internal array itself, so callers share it with the picker button.
        // FileHTMLView.addReportItemsToViewMenu takes arrays of this shape and labels action i
        // with string i.
        return fActions;
    }

    String[] getReportMenuStrings() {
        return fMenuItems;
    }
    
    AbstractAction getSwapAction(boolean showHTMLView) {
        String tipString;
        // Created only once, so showHTMLView affects the label only on the first call. Later calls
        // return the same action whatever the flag.
        if (fSwapMenuAction == null) {
            if (showHTMLView) {
                tipString = (String)FileBrowser.sRes.getString("action.SwapView");
            }
            else {
                tipString = (String)FileBrowser.sRes.getString("action.SwapToClassic");
            }        
            fSwapMenuAction = new SwapViewMenuAction(tipString);
        }
        return fSwapMenuAction;
    }
    
    /* convenience methods for setting the state
    * of the new and go up actions.
    */
    void enableDisableNewAction(boolean b) {
        // fNewDirAction is created on every rebuild, but fGoUpAction only in HTML mode, so until
        // then the go-up call below does nothing.
        if (fNewDirAction != null) {
            fNewDirAction.setEnabled(b);
        }
    }
    void enableDisableGoUpAction(boolean b) {
        if (fGoUpAction != null) {
            fGoUpAction.setEnabled(b);
        }
    }

    /**
     * Changes only the toolbar action's selection and tip. The menu action's tip and the names are
     * updated only in SwapViewAction.actionPerformed.
     */
    void selectSwapToggle(boolean b) {
        fSwapAction.setSelected(b);
        if (b) {
            fSwapAction.setTip(fSwapToClassicTooltip); 
        }
        else {
            fSwapAction.setTip(fSwapToHTMLTooltip);
        }
    }
    
    /*
     * This method will remove all buttons from the toolbar and add new ones.
     * The buttons added depend on whether the html renderer or classic view is shown.
     */
    void addComponentsToToolbar(boolean showHTMLView) {
        // Clearing first lets the mode be switched repeatedly without duplicating components. The
        // cached actions and panels are simply added again.
        this.removeAll();

        if (showHTMLView) {            
            if (fGoUpAction == null) {
               fGoUpAction = new GoUpAction();
            }
            // add(Action) returns a new JButton on every rebuild, so its name and accessible name
            // are set again each time.
            JButton upButton = this.add(fGoUpAction);
            upButton.setName("Go Up Button");
            upButton.getAccessibleContext().setAccessibleName(FileBrowser.sRes.getString("action.GoUpaDirectory"));
            this.add(upButton);
        }
        else {
            // The classic mode shows the current-directory panel in place of the go-up button. It
            // is created once and reused on later rebuilds.
            if (fCwdDisplayPanel == null) fCwdDisplayPanel = new CwdDisplayPanel(false);
            this.add(fCwdDisplayPanel);            
        }
 
        if (fNewDirAction == null) {
            fNewDirAction = new NewAction();
        }
        JButton newButton = this.add(fNewDirAction);
        newButton.setName("New Folder Button");
        newButton.getAccessibleContext().setAccessibleName(FileBrowser.sRes.getString("action.NewDirectory"));

        if (fFindAction == null) {
            fFindAction = new FindAction();
        }
        JButton findButton = this.add(fFindAction);
        findButton.setName("Find Files Button");
        findButton.getAccessibleContext().setAccessibleName(FileBrowser.sRes.getString("action.FindinFiles"));
                              
        // Created even though no button for it is added here, because selectSwapToggle
        // dereferences it. The toggle button is not added either: the swap menu item clicks it.
        if (fSwapAction == null) {
            fSwapAction = new SwapViewAction();
        }
        if (fVisDirToggleButton == null) {
            fVisDirToggleButton = new JToggleButton(fSwapAction);
        }
        this.addSeparator();

        // The picker is built once from the same parallel arrays, so its entries line up with
        // fActions by index.
        if (fPickerButton == null) fPickerButton = new PickerButton(fMenuItems, fActions, fMenuIcons, FileBrowser.sRes.getString("report.tooltip"));
        this.add(fPickerButton);
    }
    

    /*
     * Moves up one directory level
     */
    class GoUpAction extends MJAbstractAction {
        public GoUpAction() {            
            super((String)FileBrowser.sRes.getString("action.GoUpaDirectory"));
            setButtonOnlyIcon(new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/upfolder.gif")));
        }

        public void actionPerformed(ActionEvent ev) {
            fFileBrowser.goUpDir();
        }
    }

    /*
     * Creates new directory in current directory
     */
    class NewAction extends MJAbstractAction {
        public NewAction() {
            super((String)FileBrowser.sRes.getString("action.NewDirectory"));
            setButtonOnlyIcon(new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/newdir.gif")));
        }   
        public void actionPerformed(ActionEvent ev) {
            fFileView.createNewDirectory();
        }
    }
    
    /*
     * Opens dialog to search for file string
     */
    class FindAction extends MJAbstractAction {
        public FindAction() {
            super((String)FileBrowser.sRes.getString("action.FindinFiles"));
            setButtonOnlyIcon(new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/find_files.gif")));
        }

        public void actionPerformed(ActionEvent ev) {
            fFileBrowser.doFind();
        }
    }
    
    /*
     * Forces a refresh
     */
    class RefreshAction extends MJAbstractAction {
        public RefreshAction() {
            super((String)FileBrowser.sRes.getString("action.Refresh"));

            setButtonOnlyIcon(new ImageIcon( getClass().getResource("/com/mathworks/mlwidgets/html/resources/reload.gif")));
        }
        public void actionPerformed(ActionEvent ev) {
            FileBrowser.refresh();
        }
    }
    
    /*
     * Toggles between the HTML and classic views of files
     */
    class SwapViewAction extends MJAbstractAction {
        public SwapViewAction() {
            super((String)FileBrowser.sRes.getString("action.SwapView"));
            setButtonOnlyIcon(new ImageIcon(getClass().getResource("/com/mathworks/mde/filebrowser/resources/dir_vis.gif")));
            setTip(fSwapToHTMLTooltip);
        }

        public void actionPerformed(ActionEvent ev) {
            // The selected state means the HTML view is requested. Both actions and the toggle's
            // accessible name are then relabelled to offer the opposite view. fSwapMenuAction must
            // be non-null here, so getSwapAction has to run before the toggle can be used.
            if (isSelected()) {
                // selected - bring up HTML view
                fFileBrowser.showHTMLView();        
                setTip(fSwapToClassicTooltip);
                fSwapMenuAction.setTip((String)FileBrowser.sRes.getString("action.SwapToClassic"));
                setName((String)FileBrowser.sRes.getString("action.SwapToClassic"));
                fSwapMenuAction.setName((String)FileBrowser.sRes.getString("action.SwapToClassic"));                
                fVisDirToggleButton.getAccessibleContext().setAccessibleName((String)FileBrowser.sRes.getString("action.SwapToClassic"));
             }
             else {
                // isSelected() == false so bring up classic view
                fFileBrowser.showClassicView();
                setTip(fSwapToHTMLTooltip);
                setName((String)FileBrowser.sRes.getString("action.SwapView"));
                fSwapMenuAction.setTip(fSwapToHTMLTooltip);
                fSwapMenuAction.setName((String)FileBrowser.sRes.getString("action.SwapView"));                                   
                fVisDirToggleButton.getAccessibleContext().setAccessibleName((String)FileBrowser.sRes.getString("action.SwapView"));
             }  
        }
    }
    

    private class SwapViewMenuAction extends MJAbstractAction {
        public SwapViewMenuAction(String tipString) {
            super(tipString);
            setButtonOnlyIcon(new ImageIcon(getClass().getResource("/com/mathworks/mde/filebrowser/resources/dir_vis.gif")));
        }
        public void actionPerformed(ActionEvent ev) {
            // Clicking the hidden toggle flips its state and fires SwapViewAction, so the menu and
            // toolbar share one code path and cannot disagree about which view is selected.
            fVisDirToggleButton.doClick();
        }
    }

    
    private class MyAction extends MJAbstractAction {    
        private String fCallback;
        
        public MyAction(String name, String menuItem, Icon theIcon) {
            super(menuItem, theIcon);
            // The command string is built once per action from the callback name, for example
            // "deprpt" gives runreport('deprpt').
            fCallback="runreport('" + name + "')";            
        }
        public void actionPerformed(ActionEvent evt) {
            // The wait cursor is set before the asynchronous eval returns. Only
            // MyCompletionObserver resets it, and a single observer instance is shared by all
            // seven report actions.
            fFileBrowser.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            fMatlab.eval(fCallback, fObserver);
        }
    }
    

    
    private class MyCompletionObserver implements CompletionObserver {
         public void completed(int error, Object result) {
            // The cursor is restored for any error code, and the result is ignored.
            fFileBrowser.setCursor(Cursor.getDefaultCursor());
         }
    }
}
