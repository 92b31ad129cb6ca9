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

public class FileBrowser extends DTClientBase {
  public static final int RUN_M_FILE = 10;

  // Preference Variables
  static final String SHOW_FILE_TYPES = "ShowFileTypes";
  static final String SHOW_FILE_SIZES = "ShowFileSizes";

  static final int FINDINFILES = 2;

  private static String VIEWMODE        = "ViewMode";
  private static String FIVE_COLUMN_ORDER = "FiveColumnOrder";

  private static int FILE_VIEW = 0;
  private static int FILE_HTML_VIEW = 1;

  /** Resources */
  static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.filebrowser.resources.RES_CurrentDirectory");

  private static FileBrowser sFileBrowser = null;

  static final String sTITLE = "Current Directory";

  private FileView              fFileView;     //Default view
  private FileHTMLView          fHTMLView;
  private FileViewInterface     fCurrentView;

  private boolean    fIsVisible = false;
  private int    fOptions = 0;
  private int    fSavedView = FILE_VIEW;

  private int[]   fColumnWidth = new int[5];
  private int[]   fColumnOrder = new int[5];

  private FileBrowserToolbar fToolbar;
  private PathAction fPathAction = null;

  private Font fFont;

  private String fTitle = "Current Directory";

  public FileBrowser() {
    super();
    // Set first, so that sFileBrowser.setTitle below and the static helpers can reach this
    // instance during construction.
    sFileBrowser = this;
    setLayout(new BorderLayout());
    // Must run before FileView is built, since fOptions, fColumnWidth and fColumnOrder are passed
    // to its constructor.
    loadPrefs();

    fFileView = new FileView(null, fOptions, fColumnWidth, fColumnOrder);
    fFileView.addFileFilterChangedListener(new FileFilterChangedListener());
    fFileView.addLoadThreadListener(new LoadThreadListener());

    // fCurrentView must be set before setFileBrowserColors, which dereferences it without a null
    // check. setFont tolerates null, but would then skip the view.
    fCurrentView = fFileView;         //set current view for init
    add(fFileView, BorderLayout.CENTER);

    setMenuBar(fCurrentView.getFileBrowserMenubar());

    fPathAction = new PathAction();
    MatlabPath.addActionListener(fPathAction);

    setFont(FontPrefs.getFontForComponent(sTITLE));
    setAntialiased(AntialiasedFontPrefs.isDesktopFontAntialiased());
    FileBrowserFontListener fbFontListener = new FileBrowserFontListener();
    FontPrefs.addFontListener(sTITLE, fbFontListener);
    AntialiasedFontPrefs.addAAListener(fbFontListener);

    setFileBrowserColors();

    String pathname = System.getProperty("user.dir");
    if ( (pathname != null) && !(pathname.equals("")) )
        fTitle = sTITLE + " - " + pathname;

    setShortTitle(sTITLE);
    sFileBrowser.setTitle(fTitle);
    // sTITLE.length() + 3 is 20, the length of the "Current Directory - " prefix that fTitle
    // carries.
    setTitleTrimmer(new SimpleStringTrimmer(2, sTITLE.length() + 3));
    setName(sTITLE);
    getAccessibleContext().setAccessibleName(sTITLE);

    // Register this client with MLDesktop.
    MLDesktop.getInstance().addClient(this, sTITLE);
    // Deferred to the EDT so it runs after addClient above. run() calls getParentDesktop(), which
    // must be non-null by then.
    SwingUtilities.invokeLater(new DTCLientListener());
  }

  /** Set the background and foreground colors for the file browser. */
  private void setFileBrowserColors() {
    setFileBrowserBgColor();
    setFileBrowserFgColor();
  }

  private void setFileBrowserFgColor(){
    fCurrentView.setForeground(ColorPrefs.getTextColor());
  }

  private void setFileBrowserBgColor(){
    fCurrentView.setBackground(ColorPrefs.getBackgroundColor());
  }

  public void showHTMLView() {
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    if (fHTMLView == null) {
      fHTMLView = new FileHTMLView();
      // Set up the swap view menu item.
      fHTMLView.addSwapViewMenuItem(fToolbar.getSwapAction(false));
      fHTMLView.addReportItemsToViewMenu(fToolbar.getReportMenuStrings(),
                                         fToolbar.getReportActions());
    }

    // The view must be switched on the EDT.
    if (SwingUtilities.isEventDispatchThread())
      swapViewMode(false);
    else
      SwingUtilities.invokeLater(new SetViewAction(false));

    repaint();
    revalidate();
  }

  void swapView(int MODE) {
    if(FILE_VIEW == MODE)
      showClassicView();
    else
      showHTMLView();
  }

  public void showClassicView() {
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    if (fFileView == null) {
      fFileView = new FileView();
    }

    // The view must be switched on the EDT.
    if (SwingUtilities.isEventDispatchThread())
      swapViewMode(true);
    else
      SwingUtilities.invokeLater(new SetViewAction(true));

    repaint();
    revalidate();
  }

  /*
  * Private runnable object used by showClassicView and showHTMLView to
  * ensure that the EDT is used to switch the view.
  */
  private class SetViewAction implements Runnable {
    boolean fClassicMode;

    public SetViewAction(boolean classicMode) {
      fClassicMode = classicMode;
    }

    public void run() {
      swapViewMode(fClassicMode);
    }
  }

  // Enables/disables toolbar actions etc.
  private void swapViewMode(boolean classicMode) {
    // Match the directory displayed in the old view.
    String strNewWDir = fCurrentView.getCurrentDirectory();

    if (classicMode == true) {
      fToolbar.enableDisableNewAction(true);
    }
    else {
      fToolbar.enableDisableNewAction(false);
    }

    // If the focus is inside the file browser, grab it before we
    // take down the current view.
    Component focusedComp = KeyboardFocusManager.getCurrentKeyboardFocusManager().
      getFocusOwner();
    // A focused JRootPane is treated as focus inside the browser as well.
    boolean grabFocus = ( (focusedComp != null) && ( (  (focusedComp instanceof JRootPane) ||
        (SwingUtilities.isDescendingFrom(focusedComp, this))  ) ) );
    if (grabFocus) {
      // Calls the superclass version on purpose. This class's requestFocus forwards to
      // fCurrentView, which is about to be removed.
      super.requestFocus();
    }

    if(classicMode == true) {
      // Turn off the auto refresh thread for the HTML view.
      if (CurrentDirectoryPrefs.isAutoRefreshEnabled()) {
        // Stopped only when auto refresh is on, matching the conditional start below.
        fCurrentView.stopTimerThread();
      }
      fCurrentView = fFileView;
      // Show the same directory in the new view
      if (!fCurrentView.getCurrentDirectory().equals(strNewWDir)) {
        fCurrentView.changeDirectory(strNewWDir);
      }

      sFileBrowser.remove(fHTMLView);
      // Colors and font are applied only to the current view, so they are reapplied to the classic
      // view here.
      setFileBrowserColors();
      sFileBrowser.add(fFileView);

      setFont(fFont);
      // Start the autorefresh thread for the new view.
      if (CurrentDirectoryPrefs.isAutoRefreshEnabled()) {
        fCurrentView.startTimerThread();
      }

      fSavedView = FILE_VIEW;
    }
    else {
      // Turn off the auto refresh thread for the current view.
      if (CurrentDirectoryPrefs.isAutoRefreshEnabled()) {
        fCurrentView.stopTimerThread();
      }
      fCurrentView = fHTMLView;
      // Show the same directory in the new view
      if (!fCurrentView.getCurrentDirectory().equals(strNewWDir)) {
        fCurrentView.changeDirectory(strNewWDir);
      }
      sFileBrowser.remove(fFileView);
      sFileBrowser.add(fHTMLView);

      // Start the autorefresh thread for the new view.
      if (CurrentDirectoryPrefs.isAutoRefreshEnabled()) {
        fCurrentView.startTimerThread();
      }
      fSavedView = FILE_HTML_VIEW;
    }

    // Make sure we give focus to the current component in the file browser.
    if (grabFocus) {
      // Now goes through the override to the newly installed view.
      requestFocus();
    }

    setMenuBar(fCurrentView.getFileBrowserMenubar());
    setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Despite its name, this copies the URL's contents to standard output. Any IOException is
   * swallowed, leaving no output and no error.
   */
  public static void setPathToUrl(String sURL) {
    // Use copyStream to pump data from an InputStream into an OutputStream
    try {
      URL url = new URL(sURL);
      URLConnection urlConnection = url.openConnection();
      urlConnection.connect();
      InputStream urlInput = urlConnection.getInputStream();

      // Dump the contents to standard output.
      try {
        FileUtils.copyStream(urlInput, System.out);
      } finally {
        urlInput.close();
      }
    }
    catch (IOException err) {
      // Fail silently
    }
  }

  public void requestFocus() {
    fCurrentView.requestFocus();
  }

  /**
   * Displays the passed in text, non-persistently, on the Desktop status bar.
   * @param text to be displayed
   */
  static void setStatusBarMessage(String text) {
    setStatusBarMessage(text, false);
  }

  /**
   * Displays the passed in text, optionally persistently, on the Desktop status bar.
   * @param text to be displayed
   */
  static void setStatusBarMessage(String text, boolean persistent) {
    // Requires sFileBrowser to exist. Without a parent desktop the message is dropped.
    if (sFileBrowser.getParentDesktop() != null) {
      sFileBrowser.getParentDesktop().setStatusText(text, persistent);
    }
  }

  public static FileBrowser getFileBrowser() {
    return sFileBrowser;
  }

  public FileView getFileView() {
    return fFileView;
  }

  public FileViewInterface getCurrentView() {
    return fCurrentView;
  }

  /**
   * Always reads from the classic view, whatever view is current.
   */
  public Object[] getSelectedFiles() {
    return fFileView.getSelectedFiles();
  }

  public String getCurrentDirectory() {
    return fCurrentView.getCurrentDirectory();
  }

  public void addNotify() {
    super.addNotify();
    fIsVisible = true;
    if (CurrentDirectoryPrefs.isAutoRefreshEnabled()) {
      fCurrentView.startTimerThread();
    }
    // removeNotify clears fPathAction, so showing the browser again registers a fresh listener. On
    // first show the constructor's listener is already present.
    if (fPathAction == null) {
      fPathAction = new PathAction();
      MatlabPath.addActionListener(fPathAction);
    }

    // Build the toolbar once, when the component is first shown, so the
    // MLDesktop docking state is known.
    if (fToolbar == null) {
      // Docking state is only known once the client is in the desktop, which is why the toolbar is
      // built here.
      boolean isDocked = MLDesktop.getInstance().isClientDocked(this);
      fToolbar = new FileBrowserToolbar(isDocked);
      fToolbar.setFloatable(false);
      setToolBar(fToolbar);

      fFileView.addReportItemsToViewMenu(fToolbar.getReportMenuStrings(),fToolbar.getReportActions());
    }
  }

  public void removeNotify() {
    super.removeNotify();
    fIsVisible = false;
    // Stops the timer whether or not auto refresh is enabled.
    fCurrentView.stopTimerThread();
    MatlabPath.removeActionListener(fPathAction);
    fPathAction = null;
  }

  private class PathAction implements ActionListener {
    public void actionPerformed (ActionEvent e) {
      String action = e.getActionCommand();

      // Update current directory when the CWD changes
      String cwd = MatlabPath.getCWD();
      if (action != null) {
        // Only a CWD change moves the view and retitles. The go-up button is re-evaluated for
        // every path event.
        if (action.equals("CWD_CHANGE")) {
          fCurrentView.changeDirectory(cwd);
          fTitle = sTITLE + " - " + cwd;
          sFileBrowser.setTitle( fTitle );
        }
      }

      // Enable/disable go up toolbar action based upon the current directory.
      if (fToolbar != null) {
        if (PlatformInfo.isUnix() && cwd.equals("/")) {
          fToolbar.enableDisableGoUpAction(false);
        }
        else if (PlatformInfo.isWindows() && ( (cwd.length() == 3 && cwd.endsWith(":\\")) || isTopOfUNCPath(cwd) )) {
          fToolbar.enableDisableGoUpAction(false);
        }
        else
          fToolbar.enableDisableGoUpAction(true);
      }
    }

    // Tests whether this is a UNC path that should be considered a
    // root directory. A string that starts with "\\" is considered a
    // UNC path so we have to check to see if there is another "\" after
    // you take out the "\\". If there isn't then it is considered a root.
    private boolean isTopOfUNCPath(String path){
      // Example: "\\server\share" has its second backslash at 8 and none after it, so it is a
      // root. "\\server\share\dir" is not a root. For "\\server" the first search gives -1, so the
      // second search starts at 0, finds the prefix and returns false.
      if (!path.startsWith("\\\\"))
        return false;
      int indexOfSecondSlash = path.indexOf("\\", 2);
      int indexOfNextSlash = path.indexOf("\\", indexOfSecondSlash + 1);

      return (indexOfNextSlash == -1);
    }
  }

  /**
   * Load the previously saved values from preference store.
   *  Called from constructor, needs fOptions, fColumns (sorted)
   */
  public void loadPrefs() {
    //We load these preferences into fOptions
    //Later when the view is created fOptions will be translated into the views fields
    if (CurrentDirectoryPrefs.getShowFileTypes()) fOptions |= 0x200;
    if (CurrentDirectoryPrefs.getShowFileSizes()) fOptions |= 0x8000;
    if (CurrentDirectoryPrefs.getShowLastModified()) fOptions |= 0x40;

    if (CurrentDirectoryPrefs.getShowDescriptions()) fOptions |= 0x80;
    if (CurrentDirectoryPrefs.getShowCommentBlock()) fOptions |= 0x100;


    // Default to classic view.
    fSavedView = FILE_VIEW;

    // Load preferences for filter options.
    fOptions |= Prefs.getIntegerPref("FileBrowserFilter", 48);

    // Load preferences for 5 column view widths
    String columnWidthString = Prefs.getStringPref("FileBrowserFiveColumnWidths", "[150 100 75 150 400]");
    String columnOrderString = Prefs.getStringPref("FileBrowser" + FIVE_COLUMN_ORDER, "[0 1 2 3 4]");

    int i=0;
    int start=1;
    // Parses the stored widths string, e.g. "[150 100 75 150 400]". start begins at 1 to skip the
    // '['. Each space ends one value, so i finishes as the number of spaces: 4 for five values.
    // The string must hold at most five values, because fColumnWidth has five slots.
    for (int j=1; j < columnWidthString.length(); j++){
      // check for each space
      if (columnWidthString.charAt(j) == ' '){
        Integer colWidth = new Integer(columnWidthString.substring(start, j));
        fColumnWidth[i++] = colWidth.intValue();
        start = j + 1;
      }
    }
    // last column has no trailing space, so it was not parsed by the for loop
    Integer colWidth = new Integer(columnWidthString.substring(start,columnWidthString.length() - 1));
    fColumnWidth[i] = colWidth.intValue();

    // normalize for classic view if five column width build was not used
    if(i == 2){
      fColumnWidth[3] = fColumnWidth[2];
      fColumnWidth[2] = fColumnWidth[1];
      fColumnWidth[1] = 100;
    }
    // Four values were stored (i == 3). They are shifted right with 100 in slot 1, e.g. "[150 75
    // 150 400]" becomes 150, 100, 75, 150, 400.
    if(i == 3){
      fColumnWidth[4] = fColumnWidth[3];
      fColumnWidth[3] = fColumnWidth[2];
      fColumnWidth[2] = fColumnWidth[1];
      fColumnWidth[1] = 100;
    }

    // Strips the brackets so the tokenizer sees only the whitespace-separated numbers. At most
    // five tokens fit in fColumnOrder.
    columnOrderString   = StringUtils.replaceAllStrings(columnOrderString, "[", "");
    columnOrderString   = StringUtils.replaceAllStrings(columnOrderString, "]", "");
    StringTokenizer st = new StringTokenizer(columnOrderString);
    int j=0;
    while (st.hasMoreTokens()) {
      Integer colOrder = new Integer((String)st.nextElement());
      fColumnOrder[j++] = colOrder.intValue();
    }

    PrefsListener prefListener = new PrefsListener();
    ColorPrefs.addColorListener("ColorsText", prefListener);
    ColorPrefs.addColorListener("ColorsBackground", prefListener);
    Prefs.addListener(prefListener, "FileBrowser" + CurrentDirectoryPrefs.TIMER_INTERVAL);
    Prefs.addListener(prefListener, "FileBrowserShowCommentBlock");
    Prefs.addListener(prefListener, "FileBrowserShowDescriptions");
  }

  private void savePrefs() {
    // Save out the 5 column file view column widths
    int[] cw = fFileView.getColumnWidths();
    // Written in the bracketed, space-separated form that loadPrefs parses, always with five
    // values.
    Prefs.setStringPref("FileBrowserFiveColumnWidths", "[" + cw[0] + " " + cw[1] + " " + cw[2] + " " + cw[3] +  " " + cw[4] + "]");

    // Save out the 5 column file view column order
    int[] co = fFileView.getColumnOrder();
    // Same five-value format that loadPrefs tokenizes.
    String coStr = new String("[" + co[0] + " " + co[1] + " " + co[2] + " " + co[3] + " " + co[4] +  "]");
    Prefs.setStringPref( "FileBrowser" + FIVE_COLUMN_ORDER, coStr);
  }

  // This listener listens for font and antialiasing preference changes and
  // updates the FileBrowser.
  private class FileBrowserFontListener implements FontListener, AntialiasedFontListener {
    public void fontChanged(Font newFont) {
      setFont(newFont);
    }

    public void antialiasedChanged(boolean newFontAntialiased) {
      setAntialiased(newFontAntialiased);
    }
  }

  public void setFont(Font font) {
    super.setFont(font);
    fFont = font;
    if (fCurrentView != null) {
      fCurrentView.setFileViewFont(font);
    }
  }

  void setAntialiased(boolean isAntialiased) {
    if (fCurrentView != null) {
      fCurrentView.setFileViewAntialiased(isAntialiased);
    }
  }

  /** Save the view's file filter to the preference store */
  public void setPrefs() {
    Prefs.setIntegerPref("FileBrowserFilter", (fFileView.getFileFilter()));
  }

  void setPathName(String pathname) {
    fCurrentView.changeDirectory(pathname);
  }

  /** Shows the given path in the file view without changing the CWD. */
  void setPathNameWithoutChangingCWD(String pathname){
    fFileView.setPathNameWithoutChangingCWD(pathname);
  }

  public boolean isVisible() {
    return fIsVisible;
  }

  void goUpDir() {
    fCurrentView.goUpDir();
  }

  void enableDisableNewDirToolbarAction(boolean enabled) {
    // Send enabled toggle through to the button.
    if (fToolbar != null) {
      fToolbar.enableDisableNewAction(enabled);
    }
  }

  /**
   * Requires the browser to exist, since sFileBrowser is dereferenced without a check.
   */
  static void setAutoRefreshPreference(boolean autoRefreshOn) {

    if (sFileBrowser.fCurrentView != null) {
      if(autoRefreshOn == true) {
         sFileBrowser.fCurrentView.startTimerThread();
         // Refreshes at once instead of waiting for the first timer tick.
         sFileBrowser.fCurrentView.refreshView(); // Start autoRefresh at the same time the user clicks on it
      } else {
         sFileBrowser.fCurrentView.stopTimerThread();
      }
    }

    CurrentDirectoryPrefs.setAutofresh(autoRefreshOn);
  }

  /**
  * Bring up the find files dialog.
  */
  public void doFind() {
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    FindFiles.invoke();
    setCursor(Cursor.getDefaultCursor());
  }


  public void doCut()    { fFileView.cut();   fFileView.enableEditCommands();}
  /**
   * Copy goes through the current view, while cut, paste and select-all always act on the classic
   * view.
   */
  public void doCopy()   { fCurrentView.doCopy();  fFileView.enableEditCommands();}
  public void doPaste()  { fFileView.paste(true);}
  public void selectAllFiles() { fFileView.selectAllFiles();}

  private class FileFilterChangedListener implements ActionListener{
    public void actionPerformed(ActionEvent e){
      setPrefs();
    }
  }

  private class LoadThreadListener implements ActionListener{
    public void actionPerformed(ActionEvent e){
      // Creating a new directory is disabled while the load thread runs, and re-enabled on any
      // other command.
      boolean b = e.getActionCommand().equals("thread started");
      fFileView.enableNewDirCommand(!b);
    }
  }

  private class PrefsListener implements PrefListener {
     public void prefChanged(PrefEvent event) {
       String prefId = event.getPrefKey();

       // Filter out which preference is being changed and call the appropriate method.
       if(prefId.equals("FileBrowserShowCommentBlock")) {
          // Each branch reads the preference's new value or reapplies the current color and timer
          // settings.
          fFileView.showCommentBlock(Prefs.getBooleanPref(prefId));
       } else if (event.getPrefKey().equals("ColorsText")) {
          setFileBrowserFgColor();
       } else if (event.getPrefKey().equals("ColorsBackground")) {
          setFileBrowserBgColor();
       } else if (event.getPrefKey().equals("FileBrowser" + CurrentDirectoryPrefs.TIMER_INTERVAL)) {
          changeTimerInterval();
       } else if (event.getPrefKey().equals("FileBrowserShowDescriptions")) {
         fFileView.setShowHelp(Prefs.getBooleanPref(prefId));
       }
     }
  }

  // This method is called when the user changes the timer preference.
  private void changeTimerInterval() {
    // Stop the old timer.
    fCurrentView.stopTimerThread();

    // Restart it with the new value.
    if (fIsVisible && CurrentDirectoryPrefs.isAutoRefreshEnabled()) {
      fCurrentView.startTimerThread();
    }
  }

  /**
   * The first call builds the browser, and the constructor adds it to the desktop. Later calls
   * only show the existing client.
   */
  public static void invoke(String pathName) {
    if (sFileBrowser != null) {
      MLDesktop.getInstance().showClient(sFileBrowser, null, true);
    } else {
      sFileBrowser = new FileBrowser();
    }
    if (pathName != null) {
      sFileBrowser.setPathName(pathName);
    }
  }

  /** Force the view's displayed columns to match the given flags. */
  static void setDisplayedColumns(boolean v1, boolean v2, boolean v3, boolean v4) {
    // Skipped when the browser hasn't been created yet.
    if (sFileBrowser != null) { //prefs could be set before the view is created
      sFileBrowser.fFileView.setDisplayedColumns(v1, v2, v3, v4);
    }
  }

  /** Refresh the directory that's displayed. */
  public static void refresh() {
    if (sFileBrowser != null) {
      sFileBrowser.refreshDirectory();
    }
  }

  /** Refresh the directory that's displayed if it is the given directory. */
  public static void refresh(String oldDir) {
    if (sFileBrowser != null) {
      if (oldDir != null) {
        // Refreshes only if the view still shows oldDir. A null oldDir never refreshes.
        if (sFileBrowser.fCurrentView.getCurrentDirectory().equals(oldDir)) { // Only if the 'CWD' matches 'oldDir'.
          sFileBrowser.refreshDirectory();
        }
      }
    }
  }

  private void refreshDirectory() {
    fCurrentView.refreshView();
  }

  /*********************************************************************
  * private class that invokes the file browser later on the EDT.
  **********************************************************************/
  private static class InvokeFilebrowserLater implements Runnable {

    public InvokeFilebrowserLater () {   }

    public void run() {
      FileBrowser.invoke(null);
    }
  }

  /*********************************************************************
  * static method to invoke the file browser on the EDT.
  **********************************************************************/
  public static void invoke() {
    // invoke(String) creates Swing components, so it always runs on the EDT.
    if (SwingUtilities.isEventDispatchThread()) {
      invoke(null);
    } else {
      SwingUtilities.invokeLater( new InvokeFilebrowserLater() ); // Called off the EDT.
    }
  }

  public static void main(String[] args){
    invoke();
  }

  // Listens to client events as the Desktop uses them and invokes appropriate
  // methods so that the FileBrowser can handle the events.
  class DTCLientListener extends DTClientAdapter implements Runnable {
    public void clientClosing(DTClientEvent event) {
      savePrefs();
    }

    public void clientDocked(DTClientEvent event) {
      fToolbar.addComponentsToToolbar(true);
    }

    public void clientUndocked(DTClientEvent event) {
      fToolbar.addComponentsToToolbar(false);
    }

  public void run() {
    // Registers for dock, undock and close events. Closing is what triggers savePrefs.
    getParentDesktop().addClientListener(FileBrowser.this, this);
  }
  }
}
