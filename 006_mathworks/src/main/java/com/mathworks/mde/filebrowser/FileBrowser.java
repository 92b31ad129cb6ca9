/*
 * Hosts the desktop's current-directory browser as one shared instance that toggles between a
 * classic file list and an HTML view, and keeps the two in step. The constructor reads column
 * widths, column order and display flags from preferences, builds the classic view from them, and
 * registers listeners for path, font, color and preference changes. Directory changes reported by
 * MatlabPath flow through PathAction into whichever view is current, and also update the title and
 * the go-up button. Swapping views carries over the directory, the auto-refresh timer, the colors
 * and the font. The toolbar comes into being only in addNotify, so anything that uses it must run
 * after the component is shown.
 */
package com.mathworks.mde.filebrowser;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.find.FindFiles;
import com.mathworks.mwswing.SimpleStringTrimmer;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.services.AntialiasedFontListener;
import com.mathworks.services.AntialiasedFontPrefs;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * A single instance is kept in sFileBrowser, and the static helpers act on it; the desktop tells
 * it when it is docked, undocked or closed.
 */
public class FileBrowser extends DTClientBase {
    // File actions
    public static final int RUN_M_FILE = 10;

    static final String SHOW_FILE_TYPES = "ShowFileTypes"; //$NON-NLS-1$
    static final String SHOW_FILE_SIZES = "ShowFileSizes"; //$NON-NLS-1$

    static final int FINDINFILES = 2;

    /**
     * View indexes stored in fSavedView and passed to swapView; FILE_VIEW selects the classic
     * list, and any other value selects the HTML view.
     */
    private static String VIEWMODE = "ViewMode";  //$NON-NLS-1$
    private static String FIVE_COLUMN_ORDER="FiveColumnOrder";
    private static int FILE_VIEW = 0;
    private static int FILE_HTML_VIEW = 1;



    static ResourceBundle sRes = //$NON-NLS-1$
        ResourceBundle.getBundle("com.mathworks.mde.filebrowser.resources.RES_CurrentDirectory");  //$NON-NLS-1$

    /**
     * Set by the constructor, so the most recently built browser is the one the static methods
     * reach.
     */
    private static FileBrowser sFileBrowser = null;

    static final String sTITLE = "Current Directory";  //$NON-NLS-1$

    private FileView fFileView;
    private FileHTMLView fHTMLView;
    /**
     * Always one of fFileView or fHTMLView; most commands forward to it, so they follow whichever
     * view is on screen.
     */
    private FileViewInterface fCurrentView;
    private boolean fIsVisible = false;

    /**
     * Bit flags built by loadPrefs and handed to the FileView constructor; each flag is ORed in,
     * so flags only accumulate across calls.
     */
    private int fOptions = 0;
    private int fSavedView = FILE_VIEW;
    /**
     * Filled by loadPrefs before the classic view is built; the parsed width and order strings are
     * expected to hold at most five entries each.
     */
    private int[] fColumnWidth = new int[5];
    private int[] fColumnOrder = new int[5];


    private FileBrowserToolbar fToolbar;

    /**
     * Kept so removeNotify can unregister it from MatlabPath; addNotify makes a new one when this
     * is null.
     */
    private PathAction fPathAction = null;
    /**
     * The last font passed to setFont, reapplied when the classic view is swapped back in.
     */
    private Font  fFont;
    private String fTitle = sTITLE;
    // Constructor

    public FileBrowser() {

        sFileBrowser = this;

        setLayout(new BorderLayout());

        // Must run before the FileView is created, because it fills fOptions, fColumnWidth and
        // fColumnOrder, which the constructor reads.
        loadPrefs();


        fFileView = new FileView(null, //defaultDirectory
                                 fOptions,
                                 fColumnWidth,
                                 fColumnOrder);
        fFileView.addFileFilterChangedListener(new FileFilterChangedListener());
        fFileView.addLoadThreadListener(new LoadThreadListener());
        fCurrentView = (FileViewInterface) fFileView;
        add((Component)fFileView, BorderLayout.CENTER);


        // The menu bar belongs to the view, so it is set again after every swap.
        setMenuBar(fCurrentView.getFileBrowserMenubar());


        fPathAction = new PathAction();
        MatlabPath.addActionListener(fPathAction);

        // fCurrentView is already assigned here, so the font and antialias settings reach the view
        // as well as this container.
        setFont(FontPrefs.getFontForComponent(sTITLE));
        setAntialiased(AntialiasedFontPrefs.isDesktopFontAntialiased());
        FileBrowserFontListener fbFontListener  = new FileBrowserFontListener();
        FontPrefs.addFontListener(sTITLE, fbFontListener);
        AntialiasedFontPrefs.addAAListener(fbFontListener);

        setFileBrowserColors();
        
        // The title starts from the JVM working directory and takes the form "Current Directory -
        // <path>"; with no usable working directory it stays the bare title.
        String cwd = System.getProperty("user.dir");
        if ( (cwd != null) && (!cwd.equals("")) ) {
            fTitle = sTITLE + " - " + cwd;
        }
        setShortTitle(sTITLE);

        sFileBrowser.setTitle(fTitle);
        // sTITLE.length() + 3 is 17 + 3 = 20, the length of the "Current Directory - " prefix in
        // front of the path.
        setTitleTrimmer(new SimpleStringTrimmer(2, sTITLE.length() + 3));
        setName(sTITLE);
        getAccessibleContext().setAccessibleName(sTITLE);

        /*register this file browser as a desktop client*/
        MLDesktop.getInstance().addClient(this, sTITLE);
        // Queued on the event thread, so attaching the desktop client listener happens only after
        // this constructor and addClient have finished.
        SwingUtilities.invokeLater(new DTCLientListener());
    }

    private void setFileBrowserColors() {
        setFileBrowserBgColor();
        setFileBrowserFgColor();
    }

    private void setFileBrowserFgColor() {
        fCurrentView.setForeground(ColorPrefs.getTextColor());
    }

    private void setFileBrowserBgColor() {
        fCurrentView.setBackground(ColorPrefs.getBackgroundColor());
    }

/**
 * Creates the HTML view the first time it is needed, reusing the toolbar's swap and report
 * actions; fToolbar must already exist, which means addNotify has run. The swap itself always
 * happens on the event thread, and swapViewMode puts the wait cursor back to the default when
 * done.
 */
public void showHTMLView() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if (fHTMLView == null) {
            fHTMLView = new FileHTMLView();
            fHTMLView.addSwapViewMenuItem( fToolbar.getSwapAction(false) );
            fHTMLView.addReportItemsToViewMenu( fToolbar.getReportMenuStrings(),
                                                fToolbar.getReportActions() );
        }
        if(SwingUtilities.isEventDispatchThread())
            swapViewMode(false) ;
        else
            SwingUtilities.invokeLater(new SetViewAction(false) );
        repaint();
        revalidate();
    }
    
    /**
     * call showHTMLview or showClassicview based on supplied view index.
     */
    void swapView(int viewIndex)
    {
        if (viewIndex == FILE_VIEW)
        {
            showClassicView();
        }
        else
        {
            showHTMLView();
        }
    }

    /**
     * Mirror of showHTMLView for the classic list; fFileView is normally already set by the
     * constructor, so the no-argument FileView is only a fallback.
     */
    public void showClassicView() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));        
        if (fFileView == null) {
            fFileView = new FileView();
        }
        if(SwingUtilities.isEventDispatchThread())
            swapViewMode(true) ;
        else
            SwingUtilities.invokeLater(new SetViewAction(true) );
        repaint();
        revalidate();
    }

    /**
     * Carries the target mode onto the event thread when a swap is requested from another thread.
     */
    private class SetViewAction implements Runnable{
        boolean fClassicMode;
        public SetViewAction(boolean classicMode){
            fClassicMode = classicMode;
        }
        public void run(){
            swapViewMode(fClassicMode);
        }
    }
    
    /**
     * Moves all live state from the outgoing view to the incoming one: its directory, its
     * auto-refresh timer, its place in the container and its menu bar. The directory is read from
     * the old view before fCurrentView is reassigned, and changeDirectory is skipped when the new
     * view already shows that path.
     */
    private void swapViewMode(boolean classicMode) {
        String oldPathName = fCurrentView.getCurrentDirectory();
        // The new-directory toolbar action stays enabled only in classic mode.
        fToolbar.enableDisableNewAction(classicMode);
        
        // Remember who has focus.
        KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        Component focusOwner = manager.getFocusOwner();
        // Focus counts as ours when a component inside this browser, or a root pane, owns it.
        boolean hadFocus = (focusOwner != null) &&
                           (focusOwner instanceof JRootPane || SwingUtilities.isDescendingFrom(focusOwner, this));
        
        // If this file browser should have focus then give it to the new view.
        if (hadFocus) {
            // Parking focus on this container keeps focus inside the browser while the focused
            // view is being removed.
            super.requestFocus();
        }
        
        if(classicMode){
            // The outgoing view's timer is stopped before the switch, so only the view on screen
            // refreshes itself.
            if (CurrentDirectoryPrefs.isAutoRefreshEnabled()) {
                fCurrentView.stopTimerThread();
            }
            fCurrentView = fFileView;
            if (!fCurrentView.getCurrentDirectory().equals(oldPathName)) {
                fCurrentView.changeDirectory(oldPathName);
            }
            sFileBrowser.remove((Component)fHTMLView);
            setFileBrowserColors();
            sFileBrowser.add((Component)fFileView);
            // Colors and the stored font are reapplied on the way back to the classic view, since
            // preference changes made meanwhile went only to the HTML view.
            setFont(fFont);
            
            if (CurrentDirectoryPrefs.isAutoRefreshEnabled()) {
                fCurrentView.startTimerThread();
            }
            fSavedView = FILE_VIEW;
        }else{
            if (CurrentDirectoryPrefs.isAutoRefreshEnabled()) {
                fCurrentView.stopTimerThread();
            }
            fCurrentView = fHTMLView;
            if (!fCurrentView.getCurrentDirectory().equals(oldPathName)) {
                fCurrentView.changeDirectory(oldPathName);
            }
            sFileBrowser.remove((Component)fFileView);
            sFileBrowser.add((Component)fHTMLView);

            if (CurrentDirectoryPrefs.isAutoRefreshEnabled()) {
                fCurrentView.startTimerThread();
            }
            fSavedView = FILE_HTML_VIEW;
        }

        // Return focus to the appropriate owner.
        if (hadFocus) {
            // The overridden requestFocus forwards to fCurrentView, so focus now lands in the new
            // view.
            requestFocus();
        }

        setMenuBar(fCurrentView.getFileBrowserMenubar());
        setCursor(Cursor.getDefaultCursor());
    }
    

    // Copies the contents at the given URL to standard output.
    public static void setPathToUrl(String urlName) {
        try {
            URL url = new URL(urlName);
            URLConnection conn = url.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            try {
                FileUtils.copyStream(is, System.out);
            } finally {
                is.close();
            }
        } catch (IOException exception) {
        }
    }


    /**
     * Sends focus requests to the visible view instead of this container.
     */
    public void requestFocus()
    {
        fCurrentView.requestFocus();
    }
    static void setStatusBarMessage (String message)
    {
        setStatusBarMessage(message, false);
    }
    
    /**
     * Dereferences sFileBrowser, so a browser must exist before either overload is called; with no
     * parent desktop the message is dropped.
     */
    static void setStatusBarMessage (String message, boolean temporary)
    {
        if (sFileBrowser.getParentDesktop() != null) {
            sFileBrowser.getParentDesktop().setStatusText( message, temporary );
        }
    }

    public static FileBrowser getFileBrowser() {
        return sFileBrowser;
    }

    public FileView getFileView() {
        return fFileView;
    }

    public FileViewInterface getCurrentView(){
        return fCurrentView;
    }

    /**
     * Selection always comes from the classic view, even while the HTML view is showing.
     */
    public Object[] getSelectedFiles() {
        return fFileView.getSelectedFiles();
    }


    /**
     * Reports the directory of whichever view is on screen.
     */
    public String getCurrentDirectory() {
        return fCurrentView.getCurrentDirectory();
    }

    // Overrides Container.addNotify().
    public void addNotify() {
        super.addNotify();
        fIsVisible = true;
        if (CurrentDirectoryPrefs.isAutoRefreshEnabled()) {
            fCurrentView.startTimerThread();
        }
        if( fPathAction == null) {
            fPathAction = new PathAction();
            MatlabPath.addActionListener(fPathAction);
        }
        if (fToolbar == null) {
            fToolbar = new FileBrowserToolbar(MLDesktop.getInstance().isClientDocked(this));
            fToolbar.setFloatable(false);
            setToolBar(fToolbar);
            // The report actions live on the toolbar, so the classic view's report menu items can
            // only be added now.
            fFileView.addReportItemsToViewMenu( fToolbar.getReportMenuStrings(),
                                                fToolbar.getReportActions() );
        }
    }


    // Overrides Container.removeNotify().
    public void removeNotify() {
        // The timer is stopped whatever the auto-refresh setting is, and the path listener is
        // released, so a hidden browser no longer follows directory changes.
        super.removeNotify();
        fIsVisible = false;
        fCurrentView.stopTimerThread();
        MatlabPath.removeActionListener(fPathAction);
        fPathAction = null;
    }

    /**
     * Reacts to MatlabPath events: a "CWD_CHANGE" command moves the current view to
     * MatlabPath.getCWD() and retitles the browser. Every event then sets the go-up button from
     * the current directory.
     */
    private class PathAction implements ActionListener {
        //change directory for file browser on callback
        public void actionPerformed(ActionEvent ev) {
            String action = ev.getActionCommand();
            String cwd = MatlabPath.getCWD();
            if(action != null && action.equals("CWD_CHANGE")) {
                fCurrentView.changeDirectory(cwd);
                fTitle = sTITLE + " - " + cwd;  //$NON-NLS-1$
                sFileBrowser.setTitle(fTitle);
            }
            if (fToolbar != null) {
                // Going up is disabled at a filesystem root: "/" on Unix, a three-character drive
                // root such as "C:\" on Windows, or a bare UNC share such as \\host\share.
                if (PlatformInfo.isUnix() && cwd.equals("/")) {
                    fToolbar.enableDisableGoUpAction(false);
                } else if (PlatformInfo.isWindows() && 
                          ((cwd.length() == 3 && cwd.endsWith(":\\")) || // NOI18N  Windows-specific
                          (isTopOfUNCPath(cwd)))) {
                    fToolbar.enableDisableGoUpAction(false);
                } else {
                    fToolbar.enableDisableGoUpAction(true);
                }
            }
        }
        
        /* 
         * returns true if the node is of form \\machine\share.
         * Whether the machine exists is not checked here.
         */
        private boolean isTopOfUNCPath(String pathName) {
            if (!pathName.startsWith("\\\\")) return false;
            
            int endMachineIndex = pathName.indexOf("\\", 2);
            int endShareIndex = pathName.indexOf("\\", endMachineIndex + 1);
            
            // if we have second \, then it is not top of UNC path.
            return (endShareIndex == -1);
        }
    }

    /**
     * Turns the stored preferences into constructor inputs and registers listeners for later
     * changes. Each of the five display preferences sets its own bit in fOptions, and the stored
     * filter value (48 when absent) is ORed in on top.
     */
    public void loadPrefs(){
        if (CurrentDirectoryPrefs.getShowFileTypes()) {
            fOptions |= 0x200;
        }

        if (CurrentDirectoryPrefs.getShowFileSizes()) {
            fOptions |= 0x8000;
        }
        if(CurrentDirectoryPrefs.getShowLastModified())
            fOptions |= 0x40;


        if(CurrentDirectoryPrefs.getShowDescriptions())
            fOptions |= 0x80;

        if(CurrentDirectoryPrefs.getShowCommentBlock())
            fOptions |= 0x100;

        fSavedView = FILE_VIEW;

        fOptions |= Prefs.getIntegerPref("FileBrowserFilter",
                                         48);

        // Both strings use the bracketed, space-separated form that savePrefs writes.
        String tempWidths = Prefs.getStringPref("FileBrowserFiveColumnWidths",
                                         "[150 100 75 150 400]");
        String tempOrder = Prefs.getStringPref("FileBrowser" + FIVE_COLUMN_ORDER,
                                         "[0 1 2 3 4]");

        // Walks the widths string starting after "[". Each space closes the number that began just
        // after pos; for "[150 100 75 150 400]" the spaces at indexes 4, 8, 11 and 15 yield 150,
        // 100, 75 and 150, with k ending at 4.
        int pos = 0;
        int j = 1;
        int k = 0;

        for(j = 1; j < tempWidths.length(); j++){
            if(tempWidths.charAt(j) == ' ') {

                // j+1 to ignore space in front of result
            Integer temp = new Integer(tempWidths.substring(pos + 1,j));
                pos = j;
                fColumnWidth[k++] = temp.intValue();
            }
        }
        // The last number runs from just after the last space up to, but not including, the
        // closing "]".
        Integer temp = new Integer(tempWidths.substring(pos + 1, tempWidths.length() -1));
        fColumnWidth[k] = temp.intValue();
        // If in a previous version fewer columns were supported
        if(k == 2){
            fColumnWidth[3] = fColumnWidth[2];
            fColumnWidth[2] = fColumnWidth[1];
            fColumnWidth[1] = 100;
        }
        if(k == 3){
            fColumnWidth[4] = fColumnWidth[3];
            fColumnWidth[3] = fColumnWidth[2];
            fColumnWidth[2] = fColumnWidth[1];
            fColumnWidth[1] = 100;
        }

        // Column order is parsed differently: the brackets are stripped and the remainder is split
        // on whitespace, so "[0 1 2 3 4]" gives 0, 1, 2, 3, 4 in order.
        String tempOrder2=StringUtils.replaceAllStrings(tempOrder,"[","");
        String tempOrder3=StringUtils.replaceAllStrings(tempOrder2,"]","");
        StringTokenizer tempOrder4=new StringTokenizer(tempOrder3);
        int i=0;
        while (tempOrder4.hasMoreTokens()){
            Integer temp2=new Integer((String)tempOrder4.nextElement());
            fColumnOrder[i++]=temp2.intValue();
        }


        // Create listeners for the prefs
        PrefsListener prefsListener = new PrefsListener();
        ColorPrefs.addColorListener("ColorsText", prefsListener);
        ColorPrefs.addColorListener("ColorsBackground", prefsListener);
        Prefs.addListener(prefsListener, "FileBrowser" + CurrentDirectoryPrefs.TIMER_INTERVAL );
        Prefs.addListener(prefsListener, "FileBrowserShowCommentBlock");
        Prefs.addListener(prefsListener, "FileBrowserShowDescriptions");
    }
    /**
     * Writes widths and order back in the "[a b c d e]" form that loadPrefs parses, always as five
     * entries; it is called when the desktop client is closing.
     */
    private void savePrefs(){
        int[] fiveWidth=fFileView.getColumnWidths();

        Prefs.setStringPref("FileBrowserFiveColumnWidths", "["+
                            fiveWidth[0] + " " +
                            fiveWidth[1] + " " +
                            fiveWidth[2] + " " +
                            fiveWidth[3] + " " +
                            fiveWidth[4] + "]");

        int[] temp=fFileView.getColumnOrder();
        String temp2="["+temp[0] + " " +
                     temp[1] + " " +
                     temp[2] + " " +
                     temp[3] + " " +
                     temp[4] + "]";
        Prefs.setStringPref("FileBrowser" + FIVE_COLUMN_ORDER, temp2);

    }


    /**
     * Font and antialias changes from the desktop preferences are forwarded to this browser's own
     * setters.
     */
    private class FileBrowserFontListener implements FontListener, AntialiasedFontListener {
        public void fontChanged(Font font) {
            setFont(font);
        }
        public void antialiasedChanged(boolean aa) {
            setAntialiased(aa);
        }
    }

    // Overrides Container.setFont().
    public void setFont(Font prefFont) {
        super.setFont(prefFont);
        fFont = prefFont;
        if( fCurrentView != null )
            fCurrentView.setFileViewFont(prefFont);
    }

    // Sets whether the file browser is in antialiased font mode.
    void setAntialiased(boolean aa) {
        if (fCurrentView != null) fCurrentView.setFileViewAntialiased(aa);
    }

    // Stores the current file filter in the prefs.
    public void setPrefs() {
        Prefs.setIntegerPref("FileBrowserFilter",
                             fFileView.getFileFilter());
    }

    void setPathName(String pathName) {
        fCurrentView.changeDirectory(pathName);
    }


    //Changes the displayed path without changing the current directory.
    void setPathNameWithoutChangingCWD(String pathname)
    {
        fFileView.setPathNameWithoutChangingCWD(pathname);
    }

    /**
     * Reports whether the component is currently added to the hierarchy, as tracked by addNotify
     * and removeNotify.
     */
    public boolean isVisible()
    {
        return fIsVisible;
    }

    void goUpDir() {
        fCurrentView.goUpDir();
    }

    void enableDisableNewDirToolbarAction(boolean isEnabled) {
        if (fToolbar != null) {
            fToolbar.enableDisableNewAction(isEnabled);
        }
    }

    /**
     * Turning auto-refresh on also refreshes the view at once, so it picks up any changes made
     * while the timer was off. The preference is saved even when no view exists, but the method
     * dereferences sFileBrowser, so a browser must already be built.
     */
    static void setAutoRefreshPreference(boolean value) {
        if (sFileBrowser.fCurrentView != null) {
            if (value) {
                sFileBrowser.fCurrentView.startTimerThread();
                sFileBrowser.fCurrentView.refreshView();
            } else {
                sFileBrowser.fCurrentView.stopTimerThread();
            }
        }
        CurrentDirectoryPrefs.setAutofresh(value);
    }

    /**
     * The wait cursor covers only the FindFiles.invoke call.
     */
    public void doFind() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        FindFiles.invoke();
        setCursor(Cursor.getDefaultCursor());
    }

    public void doCut() {
        fFileView.cut();
        fFileView.enableEditCommands();
    }

    /**
     * Copy goes through the visible view, while cut, paste and select all always act on the
     * classic view; afterwards the classic view re-evaluates which edit commands are enabled.
     */
    public void doCopy() {
        fCurrentView.doCopy();
        fFileView.enableEditCommands();
    }


    public void doPaste() {
        fFileView.paste(true);
    }

    public void selectAllFiles() {
        fFileView.selectAllFiles();
    }

    private class FileFilterChangedListener implements ActionListener {
        public void actionPerformed(ActionEvent ev) {
            setPrefs();
        }
    }

    // Listens to load thread start and stop actions.
    private class LoadThreadListener implements ActionListener {
        public void actionPerformed(ActionEvent ev) {
            boolean enable = !ev.getActionCommand().equals("thread started");  //$NON-NLS-1$
            fFileView.enableNewDirCommand(enable);
        }
    }

    /**
     * Comment-block and description toggles reach only the classic view; color and timer changes
     * go to the current view.
     */
    private class PrefsListener implements PrefListener {
        public void prefChanged(PrefEvent ev) {
            String key = ev.getPrefKey();
            if (key.equals( "FileBrowserShowCommentBlock" )) {
                fFileView.showCommentBlock( Prefs.getBooleanPref(key) );
            }
            else if (ev.getPrefKey().equals("ColorsText")) {
                setFileBrowserFgColor();
            }
            else if (ev.getPrefKey().equals("ColorsBackground")) {
                setFileBrowserBgColor();
            }
            else if (ev.getPrefKey().equals( "FileBrowser" + CurrentDirectoryPrefs.TIMER_INTERVAL )) {
                changeTimerInterval();
            }
            else if (ev.getPrefKey().equals( "FileBrowserShowDescriptions" )) {
                fFileView.setShowHelp( Prefs.getBooleanPref(key) );
            }
        }
    }

    /**
     * Restarting the timer lets a new interval take effect. It restarts only when the browser is
     * shown and auto-refresh is on, so a hidden browser stays stopped.
     */
    private void changeTimerInterval() {
        fCurrentView.stopTimerThread();
        if (fIsVisible && CurrentDirectoryPrefs.isAutoRefreshEnabled()) {
            fCurrentView.startTimerThread();
        }
    }

    /**
     * Shows the existing browser, or builds one, which the constructor registers with the desktop,
     * and then optionally moves the current view to pathName.
     */
    private static void getInstance(String pathName) {
        if (sFileBrowser != null) {
            // Show the file browser if it is already around.
            MLDesktop.getInstance().showClient(sFileBrowser, null, true);
        } else {
                sFileBrowser = new FileBrowser();
            }
        if(pathName != null) {
            sFileBrowser.setPathName(pathName);
        }
    }

    /**
     * Does nothing until a browser exists; only the classic view's columns are changed.
     */
    static void setDisplayedColumns(boolean showFileTypes, boolean showFileSizes,
                                    boolean showLastMod, boolean showDescriptions) {
        if (sFileBrowser != null) {
            sFileBrowser.fFileView.setDisplayedColumns(showFileTypes, showFileSizes,
                                                       showLastMod,   showDescriptions);
        }
    }

    public static void refresh() {
        if (sFileBrowser != null) {
            sFileBrowser.refreshDirectory();
        }
    }

    // Refreshes the view only if it is showing the given directory.
    public static void refresh(String dirName) {
        if (sFileBrowser != null && dirName != null) {
            FileViewInterface fileView = sFileBrowser.fCurrentView;
            if (fileView.getCurrentDirectory().equals(dirName)) {
                sFileBrowser.refreshDirectory();
            }
        }
    }


    private void refreshDirectory() {
        fCurrentView.refreshView();
    }

    //Creates or shows the FileBrowser w/no pathname
    public static void invoke() {
        invoke(null);
    }
    /**
     * Keeps creation and display on the Swing event thread, queuing the work when called from any
     * other thread.
     */
    public static void invoke(final String pathName) {
        if(SwingUtilities.isEventDispatchThread())
            getInstance(pathName);
        else
            SwingUtilities.invokeLater(new Runnable(){
                public void run(){
                    getInstance(pathName);
                }
            });
    }

    public static void main(String args[]) {
        invoke();
    }

    /**
     * Saves column preferences on close and rebuilds the toolbar layout on dock and undock.
     * fToolbar must exist by then, which holds once addNotify has run.
     */
    class DTCLientListener extends DTClientAdapter implements Runnable{
        public void clientClosing(DTClientEvent ev){
            savePrefs();
        }
        public void clientDocked(DTClientEvent ev){
            fToolbar.addComponentsToToolbar(true);
        }
        public void clientUndocked(DTClientEvent ev){
            fToolbar.addComponentsToToolbar(false);
        }

        /**
         * Runs from the invokeLater call in the constructor, attaching this listener to the
         * desktop that now holds the browser.
         */
        public void run(){
            getParentDesktop().addClientListener(FileBrowser.this, this);
        }
    }
}
