/*
 * Runs one shared Find Files window: a Swing frame whose left side collects a file name pattern,
 * text to find, a file type filter, a Look in source and options, and whose right side shows each
 * search's results in a tab. Pressing Find saves the options, turns the button into Stop and
 * starts a FindInFilesThread, either directly or from CwdCallback once an asynchronous MATLAB "cd"
 * reports the current folder. The thread turns the Look in choice into folders or files, walks
 * them with findInFiles, filters names through shouldGrepFile, isFileNameAMatch and isAnOkExt, and
 * greps contents with a reused Grep. It sends rows, labels and button changes back to the event
 * thread through invokeLater. The volatile fInterruptFind and fThreadInProgress flags link the
 * Stop button to the running thread. Static fields hold the single instance, the Look in combo,
 * and the colors and font that results panels read.
 */
package com.mathworks.mde.find;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFormattedTextField;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.dialog.MJFolderChooser;
import com.mathworks.services.AntialiasedFontListener;
import com.mathworks.services.AntialiasedFontPrefs;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FileEvent;
import com.mathworks.services.FileListener;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QSortAlgorithm;
import com.mathworks.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.MaskFormatter;

/**
 * Find Files class.  This class implements the Find Files functionality of the 
 * MATLAB editor. 
 */
public class FindFiles extends MJFrame implements FileListener {
    //--------------------------------------------------------------------
    //----------------------VARIABLES/////////////////////////////////////
    //--------------------------------------------------------------------

    //Resource bundle for localizeable strings.
    static ResourceBundle sRes;
    
    //=====
    //Action constants
    //=====
    public static final int FIND_ACTION = 1;
    public static final int REPLACE_ACTION = 2;
    public static final int REPLACE_ALL_ACTION = 3;
    public static final int STOP_ACTION = 4;
    public static final int CLOSE_ACTION = 5;
    public static final int FIND_BACK_ACTION = 6;
    
    //=====
    //Option constants
    //=====
    public static final int MATCH_CASE = 0x01;
    /**
     * Bit values, so options can be combined with bitwise OR; for example MATCH_CASE | WHOLE_WORD
     * gives 0x05, and each flag is tested by masking its own bit.
     */
    public static final int WRAP_AROUND = 0x02;
    public static final int WHOLE_WORD = 0x04;
    public static final int REVERSE = 0x08;
    
    //=====
    //Preferences
    //=====
    protected static final String PREF_MATCH_CASE = "ReplaceMatchCase";
    protected static final String PREF_WRAP_AROUND = "ReplaceWordWrap";
    protected static final String PREF_WHOLE_WORD= "ReplaceWholeWord";
    protected static final String PREF_SUBDIRS = "ReplaceSubdirs";
    /**
     * Joined with FIND_PREFS to form the key "FindFilesMaxTabs", which the constructor reads for
     * the tab limit with a default of 10.
     */
    private static final String MAX_TABS = "MaxTabs";
    private static final String FIND_PREFS = "FindFiles";

    
    // Pointer to the single instance of this class
    static FindFiles sFindFiles;

    //GUI
    private static String sTITLE;
    static private MyCheckbox sPathnamesCheckbox;
    /**
     * Editor file used by the "current file" Look in choice; when null, the search thread falls
     * back to the first open editor document. Tests can set it through setEditorFilename.
     */
    private static String fCurrentEditorFile;
    /**
     * Static because the search thread, the static invoke path and the editor file listeners all
     * read or change this one combo.
     */
    private static MJComboBox sLookinCombo;
    /**
     * Shared with the results panels through getBackgroundColor and getTextColor; the preference
     * listener refreshes them when the user changes colors.
     */
    private static Color sBackgroundColor = Color.white;
    private static Color sForegroundColor = Color.black;
    private static Font sTextFont;
    private MJComboBox fFilesNamedCombo, fFilesContainingCombo;
    private MJCheckBox fSubDirCheckbox;
    private MJCheckBox fCaseCheckbox;
    private MJComboBox  fFileTypeCombo;
    private MJComboBox  fSearchTypeCombo;
    private MJLabel fFileTypeLabel;

    private MJTabbedPane fTabbedPane;
    private Matlab fMatlab;
    private FindResultsPanel fResultsPanel;
    private MJPanel fRightPanel;
    private FindResultsPanel fEmptyPanel;
    private MJPanel fOptionsPanel;
    private MJPanel fLeftPanel;
    private MJButton fXButton;
    private MJButton fFindButton;
    private MJButton fCloseButton;
    private MJButton fCloseAllButton;
    private MJButton fHelpButton;
    private MJButton fClearTextButton;
    private StopAction fStopFindAction;
    private FindAction fStartFindAction;
    private MJCheckBox fExcludeExtCheck;
    private MJButton fEditExtButton;
    private MJCheckBox fFileSizeCheck;
    private MJFormattedTextField fFileSizeLimitField;
    /**
     * Static so that results panels can reach the close-tab action through getRemoveTabAction.
     */
    private static RemoveTabAction sRemoveTabAction;

    //Data
    private int fNumHits;      //Number of hits found, to be reset once hits are listed
    /**
     * Upper limit on result tabs; addNewSearchPanel removes the oldest tab before adding one once
     * this many exist.
     */
    private int fMaxTabs;
    
    //Search variables
    private FindInFilesThread fFindThread;
    /**
     * Volatile because the event thread and the search thread both read and write these flags
     * without locks.
     */
    private volatile boolean fThreadInProgress = false;
    /**
     * Set by stopSearch and by a multi-wildcard name pattern; the search loops test it after each
     * file and folder and stop early when it is set.
     */
    private volatile boolean fInterruptFind = false;  //True if find was cancelled by the user
    /**
     * Holds the raw Find what text until the search thread escapes it, and may also wrap it in
     * word boundaries, so after a search starts it holds a regular expression.
     */
    private String fFindString;   //Contains the text of the Find what box
    private String fTabString;
    /**
     * Lowercased by doFind unless Match case is on, and replaced by the file type text when empty
     * and a specific type is chosen.
     */
    private String fNameString;   //Contains the text of the Named Combobox
    /**
     * Set by CwdCallback from MATLAB's reply; read by the search thread for the current-folder
     * source and for untitled editor files.
     */
    private String fCurrentMatlabDir;
    private String fSeparator = File.separator;
    /**
     * Index of the last non-blank Look in choice, restored when the selection becomes blank.
     */
    private int fLookinCurrentItem;
    private int fTypeCurrentItem;
    /**
     * True when Find what is empty; files are then listed by name alone instead of being grepped.
     */
    private boolean fFindFileNameOnly = false;  //True if only search for filenames (no text in find what)
    /**
     * Every folder and single file visited in the last search, in visiting order; it is passed to
     * the results panel for its folder spinner.
     */
    private Vector fDirListSearched;


    //GUI components
    private FileExtensionFilter fExtFilter;
    /**
     * Excluded extensions, split on ";" from the saved preference at each Find; isAnOkExt rejects
     * any extension found here.
     */
    private ArrayList fCurrentExclusions;
    /**
     * Created on the first search and reused; stopSearch also uses it to halt a grep in progress.
     */
    private Grep fGrep = null;
    private MJPopupMenu fPopupMenu;
    private CloseTabsAction fCloseTabsAction;
    /**
     * When set before the window is built, the Look in list skips the editor entries and choosing
     * Browse opens no folder chooser.
     */
    private static boolean fTesting = false; //Used for testing purposes to say whether in test mode

    /**
     * Only the instance built while sFindFiles is null becomes the shared instance and gets a
     * Matlab object; doFind later uses that object for the "cd" query.
     */
    public FindFiles() {
        if (sFindFiles == null) {
            fMatlab = new Matlab();
            sFindFiles = this;
        }
        
        // Reloaded on every construction, which also replaces the static title and labels that the
        // inner actions read.
        sRes = ResourceBundle.getBundle("com.mathworks.mde.find.resources.RES_FindFiles");

        sTITLE = sRes.getString("title.FindFiles");
        setTitle(sTITLE);
        setName("FindFilesFrame");
        getAccessibleContext().setAccessibleName(sRes.getString("title.FindFiles"));

        //Setup main panels and splitpane
        fRightPanel = new MJPanel(new BorderLayout());
        fRightPanel.setName("RightSidePanel");
        fLeftPanel = new MJPanel(new BorderLayout());
        fLeftPanel.setName("LeftSidePanel");
        MJSplitPane pane = new MJSplitPane(JSplitPane.HORIZONTAL_SPLIT, fLeftPanel, fRightPanel);
        pane.setName("Splitpane");

        //Setup components
        MJLabel fileNamedLabel = new MJLabel(sRes.getString("label.FindFileNamed"));
        MJLabel findWhatLabel = new MJLabel(sRes.getString("label.Findwhat"));
        MJLabel lookinLabel = new MJLabel(sRes.getString("label.Lookin"));
        fFilesNamedCombo = new MJComboBox();
        // Enter in this editor starts a search, and each key release updates the file type,
        // exclusion and Find/Clear enable states.
        fFilesNamedCombo.getEditor().getEditorComponent().addKeyListener(new FileNameKeyListener());
        fFilesNamedCombo.addItemListener(new MyItemChangedListener());
        fFilesNamedCombo.setEditable(true);
        fFilesNamedCombo.setName("FindFilesNamedCombo");
        Component findEditorComponent = fFilesNamedCombo.getEditor().getEditorComponent();
        if(findEditorComponent instanceof Accessible) {
            AccessibleContext ac = ((Accessible)findEditorComponent).getAccessibleContext();
            if(ac != null) {
                ac.setAccessibleName(sRes.getString("acc.FindFileNamed"));
    }
        }
        fFilesContainingCombo = new MJComboBox();
        // One listener instance is shared by the Find what editor and the file type editor; it
        // keeps no state, so sharing is harmless.
        FileNameKeyListener fileNameKeyListener = new FileNameKeyListener();
        fFilesContainingCombo.getEditor().getEditorComponent().addKeyListener(fileNameKeyListener);
        fFilesContainingCombo.setEditable(true);
        fFilesContainingCombo.addItemListener(new MyContainsItemChangedListener());
        fFilesContainingCombo.setName("FindFilesContainingCombo");
        fFilesNamedCombo.setName("FindFilesNamedCombo");

        findEditorComponent = fFilesContainingCombo.getEditor().getEditorComponent();
        if(findEditorComponent instanceof Accessible) {
            AccessibleContext ac = ((Accessible)findEditorComponent).getAccessibleContext();
            if(ac != null) {
                ac.setAccessibleName(sRes.getString("acc.Findwhat"));
            }
        }
        
        sLookinCombo = new MJComboBox();
        
        //Set items fo the lookin combo box
        int i = 0;
        // Order of Look in items. With open editor documents (and not testing): current folder
        // (only when MATLAB is available), editor current file, all open files, entire path
        // (MATLAB only). Without open documents only the folder and path items appear. Browse
        // follows in every case. Example: MATLAB available and two open documents gives indices 0
        // to 3, then Browse at 4. addEditorToLookin later inserts at 1 and 2, which matches this
        // order.
        if (MLEditorServices.builtinGetNumOpenDocuments() > 0 && !fTesting) {
            if (Matlab.isMatlabAvailable()) {
                sLookinCombo.insertItemAt(sRes.getString("filter.CurrentDirectory"), i++);
            }
            sLookinCombo.insertItemAt(sRes.getString("filter.EditorCurrentFile"), i++);
            sLookinCombo.insertItemAt(sRes.getString("filter.EditorAllOpenFiles"), i++);
            if (Matlab.isMatlabAvailable()) {
                sLookinCombo.insertItemAt(sRes.getString("filter.EntireMATLABPath"), i++);
            }
        } else {
            if (Matlab.isMatlabAvailable() || fTesting) {
                sLookinCombo.insertItemAt(sRes.getString("filter.CurrentDirectory"), i++);
                sLookinCombo.insertItemAt(sRes.getString("filter.EntireMATLABPath"), i++);
            }
        }
        sLookinCombo.insertItemAt(sRes.getString("filter.Browse"), i++);

        //Add user-entered entries from prefs
        String savedPref = FindFilesPrefs.getUserLookins();
        String newPref = "";
        if (savedPref != null) {
            String[] userEntered = prefStringToArray(savedPref, "\t");
            // Saved folders are tab-separated and only the last 8 are kept. Example: 11 saved
            // entries gives minPrefs 3, so entries 3 to 10 are added and written back, and the
            // three oldest are dropped from the preference.
            int minPrefs = userEntered.length > 8 ? userEntered.length - 8 : 0;
            for (int k = minPrefs; k < userEntered.length; k++) {
                sLookinCombo.insertItemAt(userEntered[k], i++);
                newPref = newPref.concat(userEntered[k] +"\t");
            }
        }
        //Reset user-entered entries so we only save the last 8
        FindFilesPrefs.setUserLookins(newPref);
        
        // Added only after the items are inserted, so filling the list fires no Browse handling or
        // selection tracking.
        sLookinCombo.addItemListener(new LookinListener());
        sLookinCombo.getEditor().getEditorComponent().addKeyListener(new FileNameKeyListener());
        sLookinCombo.setEditable(true);
        sLookinCombo.setName("LookinCombo");
        Component lookinEditorComponent = sLookinCombo.getEditor().getEditorComponent();
        if(lookinEditorComponent instanceof Accessible) {
            AccessibleContext ac = ((Accessible)lookinEditorComponent).getAccessibleContext();
            if(ac != null) {
                ac.setAccessibleName(sRes.getString("acc.Lookin"));
            }
        }        
        sLookinCombo.setLightWeightPopupEnabled(true);
        sLookinCombo.setSelectedIndex(0);
        
        fSubDirCheckbox = new MJCheckBox(sRes.getString("option.Subdirectories"));
        fSubDirCheckbox.setName("ShowSubdirsCheckbox");
        fSubDirCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("option.Subdirectories"));
        // Option checkboxes start from the saved preferences; saveOptions writes them back on each
        // Find and on close.
        fSubDirCheckbox.setSelected(FindFilesPrefs.isSearchSubdirs());
        
        sPathnamesCheckbox = new MyCheckbox(sRes.getString("option.ShowFullPathnames"));
        sPathnamesCheckbox.addActionListener(new ShowPathnamesListener());
        sPathnamesCheckbox.setName("ShowFullPathNamesCheckbox");
        sPathnamesCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("option.ShowFullPathnames"));
        sPathnamesCheckbox.setSelected(FindFilesPrefs.isShowFullPath());
        
        fStopFindAction = new StopAction();
        fStartFindAction = new FindAction();
        fFindButton = new MJButton(fStartFindAction);
        fFindButton.setName("FindButton");
        fFindButton.getAccessibleContext().setAccessibleName(sRes.getString("acc.Find"));
        // Disabled until enableDisableFindClear sees a name, Find what text or a specific file
        // type.
        fFindButton.setEnabled(false);
        
        fFileSizeCheck = new MJCheckBox(sRes.getString("check.fileSize"));
        fFileSizeCheck.setName("fileSizeCheckbox");
        fFileSizeCheck.getAccessibleContext().setAccessibleName(sRes.getString("check.fileSize"));
        MJLabel fileSizeLabel = new MJLabel("MB");
        try {
            // Lets the field hold at most five digits, so the limit is at most 99999 MB. The catch
            // branch builds a field with no mask.
            MaskFormatter mask = new MaskFormatter("#####");
            mask.setValidCharacters("0123456789");
            fFileSizeLimitField = new MJFormattedTextField(mask);
        } catch (ParseException ex) {
            //Should never happen with a fixed mask
            fFileSizeLimitField = new MJFormattedTextField();       
        }
        // Commits the edit when focus leaves, so the typed limit becomes the value without
        // pressing Enter.
        fFileSizeLimitField.setFocusLostBehavior(MJFormattedTextField.COMMIT);
        fFileSizeLimitField.setColumns(5);
        // The limit is in megabytes; fileSizeOK reads the saved preference, not this field, which
        // is why FindAction saves options first.
        fFileSizeLimitField.setText(String.valueOf(FindFilesPrefs.getMaxFileSize()));
        fFileSizeLimitField.setName("FileSizeField");
        fFileSizeLimitField.getAccessibleContext().setAccessibleName(sRes.getString("acc.FileSizeLimitField"));
        fileSizeLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 4, 0, 4));
        
        fFileSizeCheck.addActionListener(new FileSizeCheckboxList());
        fFileSizeCheck.setSelected(FindFilesPrefs.isFileSizeState());
        fFileSizeLimitField.setEnabled(FindFilesPrefs.isFileSizeState());
        MJPanel fileSizePanel = new MJPanel(new BorderLayout());
        fileSizePanel.add(fFileSizeCheck, BorderLayout.WEST);
        fileSizePanel.add(fFileSizeLimitField, BorderLayout.CENTER);
        fileSizePanel.add(fileSizeLabel, BorderLayout.EAST);

        fFileTypeLabel = new MJLabel(sRes.getString("label.FileTypeLabel"));
        fFileTypeLabel.setName("FileTypeLabel");
        MJLabel searchTypeLabel = new MJLabel(sRes.getString("label.SearchTypeLabel"));
        String savedFileTypeFilters = FindFilesPrefs.getFilters();
        // Filter items are stored tab-separated; a leading "*" item is shown with the localized
        // All Files label.
        String[] items = prefStringToArray(savedFileTypeFilters, "\t");

        if (items[0].equals("*")) {
            items[0] = sRes.getString("filter.AllFiles");
        }
        
        fFileTypeCombo = new MJComboBox(items); // Existing preference of file filters
        // Written back at once so the saved list matches the combo, including the localized first
        // item.
        FindFilesPrefs.setFilters(comboItemsToPrefString(fFileTypeCombo, "\t"));
        fFileTypeCombo.setSelectedItem(FindFilesPrefs.getFilterType());
        
        // Remembers the last valid type index, so the listener below can restore it when the
        // editor is cleared.
        fTypeCurrentItem = fFileTypeCombo.getSelectedIndex();
        fFileTypeCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                enableDisableExclusions();
                // A blank selection is rejected by re-selecting the previous index; any other
                // valid index becomes the new fallback.
                if (fFileTypeCombo.getSelectedItem().toString().length() == 0) {
                    fFileTypeCombo.setSelectedIndex(fTypeCurrentItem);
                } else {
                    if (fFileTypeCombo.getSelectedIndex() != -1) {
                        fTypeCurrentItem = fFileTypeCombo.getSelectedIndex();
                    }
                }
                enableDisableFindClear();
            }
        });
        fFileTypeCombo.getEditor().getEditorComponent().addKeyListener(fileNameKeyListener);
        fFileTypeCombo.setName("FileTypeCombo");
        Component fileTypeComboEditor = fFileTypeCombo.getEditor().getEditorComponent();
        if(fileTypeComboEditor instanceof Accessible) {
            AccessibleContext ac = ((Accessible)fileTypeComboEditor).getAccessibleContext();
            if(ac != null) {
                ac.setAccessibleName(sRes.getString("label.FileTypeLabel"));
            }
        }       
        fFileTypeCombo.setEditable(true);
        fExcludeExtCheck = new MJCheckBox(sRes.getString("check.excludeExt"));
        fExcludeExtCheck.setSelected(FindFilesPrefs.isExclusionState());
        fExcludeExtCheck.setToolTipText(sRes.getString("check.excludeExtTooltip"));
        fExcludeExtCheck.setName("FileExclusionCheckbox");
        fExcludeExtCheck.getAccessibleContext().setAccessibleName(sRes.getString("check.excludeExtTooltip"));
        // Opens the extension exclusion dialog, created once and then reused.
        fEditExtButton = new MJButton(new EditExclusionsAction());
        fEditExtButton.setName("FileExclusionEditButton");
        fEditExtButton.setToolTipText(null);
        fEditExtButton.getAccessibleContext().setAccessibleName(sRes.getString("acc.editExclusions"));
        fExcludeExtCheck.addActionListener(new ExclusionCheckboxList());
        // Sets the starting enable state of the exclusion controls from the starting name and type
        // texts.
        enableDisableExclusions();
        
        fClearTextButton = new MJButton(new ClearAction());
        fClearTextButton.setName("ClearButton");
        fClearTextButton.getAccessibleContext().setAccessibleName(sRes.getString("button.Clear"));
        fClearTextButton.setEnabled(false);
        
        //Layouts of these panels
        //FIRST PANEL (on the left in the splitpane): 'leftTopPanel'
        //constraints.gridy values are marked below
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        MJPanel leftTopPanel = new MJPanel(layout);
        leftTopPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 2, 5));
        c.gridx = 0;
        c.gridy = 0; //0
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        layout.setConstraints(fileNamedLabel, c);
        leftTopPanel.add(fileNamedLabel);

        c.gridy = 1;
        layout.setConstraints(fFilesNamedCombo, c);
        leftTopPanel.add(fFilesNamedCombo);
        c.gridy = 2;
        layout.setConstraints(findWhatLabel, c);
        leftTopPanel.add(findWhatLabel);
        c.gridy = 3;
        layout.setConstraints(fFilesContainingCombo, c);
        leftTopPanel.add(fFilesContainingCombo);

        c.gridy = 6;
        layout.setConstraints(lookinLabel, c);
        leftTopPanel.add(lookinLabel);
        c.gridy = 7;
        layout.setConstraints(sLookinCombo, c);
        leftTopPanel.add(sLookinCombo);

        c.gridy = 8;
        // The subfolder checkbox is indented by a 10-pixel left inset and keeps its natural width.
        c.insets = new Insets(0, 10, 2, 2);
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        layout.setConstraints(fSubDirCheckbox, c);
        leftTopPanel.add(fSubDirCheckbox);

        c.insets = new Insets(2, 2, 0, 2);
        c.gridy = 4;
        c.fill = GridBagConstraints.HORIZONTAL;
        layout.setConstraints(fFileTypeLabel, c);
        leftTopPanel.add(fFileTypeLabel);

        c.gridy = 5;
        layout.setConstraints(fFileTypeCombo, c);
        leftTopPanel.add(fFileTypeCombo);

        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.NONE;
        c.gridy = 9;
        // Giving this last row weight 2.0 in both directions makes it take the extra space, so the
        // Find and Clear buttons sit centered inside it.
        c.weightx = 2.0;
        c.weighty = 2.0;
        GridBagLayout flowLayout = new GridBagLayout();
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        MJPanel flowPanel = new MJPanel(flowLayout);
        gridBagConstraints.gridx = 0;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        flowLayout.setConstraints(fFindButton, gridBagConstraints);
        flowPanel.add(fFindButton);
        gridBagConstraints.gridx = 1;
        flowLayout.setConstraints(fClearTextButton, gridBagConstraints);
        flowPanel.add(fClearTextButton);
        layout.setConstraints(flowPanel, c);
        leftTopPanel.add(flowPanel);
        fLeftPanel.add(leftTopPanel, BorderLayout.NORTH);
        //FOURTH PANEL (bottom panel in the left panel ): 'fOptionsPanel'
        MJPanel advancedPanel = new MJPanel(layout);
        fSearchTypeCombo = new MJComboBox(new String[] { sRes.getString("searchType.ContainsWord"), sRes.getString("searchType.MatchWholeWord") });
        fSearchTypeCombo.setName("SearchTypeCombo");
        // The saved index selects 0 for contains or 1 for whole word; doFind compares the selected
        // text with the whole-word label.
        fSearchTypeCombo.setSelectedIndex(FindFilesPrefs.getSearchType());
        fSearchTypeCombo.getAccessibleContext().setAccessibleName(sRes.getString("label.SearchTypeLabel"));
        fCaseCheckbox = new MJCheckBox(sRes.getString("option.Matchcase"));
        fCaseCheckbox.setName("MatchCaseCheckbox");
        fCaseCheckbox.setSelected(FindFilesPrefs.isMatchCase());
        fCaseCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("option.Matchcase"));
        
        //Layout 
        c.gridwidth = 2;
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridy = 1;
        layout.setConstraints(fileSizePanel, c);
        advancedPanel.add(fileSizePanel);
        
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(2, 5, 2, 5);
        c.gridy = 2;
        layout.setConstraints(searchTypeLabel, c);
        advancedPanel.add(searchTypeLabel);
        c.gridy = 3;
        layout.setConstraints(fSearchTypeCombo, c);
        advancedPanel.add(fSearchTypeCombo);
        c.insets = new Insets(2, 0, 2, 5);
        c.gridy = 4;
        layout.setConstraints(fCaseCheckbox, c);
        advancedPanel.add(fCaseCheckbox);
        advancedPanel.setName("AdvancedPanel");
        
        c.gridy = 5;
        c.gridx = 0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        layout.setConstraints(fExcludeExtCheck, c);
        advancedPanel.add(fExcludeExtCheck);
        // Only the Edit button's cell takes extra width, so the checkbox keeps its natural size at
        // the left.
        c.weightx = 1;
        c.gridy = 5;
        c.gridx = 1;
        layout.setConstraints(fEditExtButton, c);
        advancedPanel.add(fEditExtButton);
       
        MJPanel panel = new MJPanel(new BorderLayout());
        MJPanel etchedPanel = new MJPanel(new BorderLayout());
        etchedPanel.setName("EtchedPanel");
        etchedPanel.setBorder(BorderFactory.createTitledBorder(null, sRes.getString("title.panelTitle"), TitledBorder.LEFT, TitledBorder.TOP));
        etchedPanel.add(advancedPanel, java.awt.BorderLayout.CENTER);           

        fOptionsPanel = new MJPanel(new BorderLayout());
        fOptionsPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        fOptionsPanel.add(etchedPanel, java.awt.BorderLayout.CENTER);    
        fOptionsPanel.setName("OptionsPanel");        
        panel.add(fOptionsPanel);        
        fLeftPanel.add(panel, BorderLayout.SOUTH);
        fLeftPanel.repaint();

        //Add listener for color preferences
        FindColorListener fcl = new FindColorListener();
        // One listener serves both color keys; prefChanged decides by key which color to refresh.
        ColorPrefs.addColorListener("ColorsText", fcl);
        ColorPrefs.addColorListener("ColorsBackground", fcl);
        
        //SECOND PANEL: The default empty panel on the right side of the splitpane 'fEmptyPanel'
        //This panel will be removed if a search begins.  At this point, the tabbed panel
        //will be added with the search results.  When all tabs are closed, this panel will be restored
        //with the xButton disabled.

        //THIRD PANEL: The default top panel on the right side of the splitpane 'fRightPanel'
        GridBagLayout rightLayout = new GridBagLayout();
        GridBagConstraints rc = new GridBagConstraints();
        MJPanel rightTopPanel = new MJPanel(rightLayout);
        
        sRemoveTabAction = new RemoveTabAction();
        fXButton = new MJButton(sRemoveTabAction);
        // Cannot become the frame's default button, so Enter never triggers a tab close.
        fXButton.setDefaultCapable(false);
        if(PlatformInfo.isWindows()) {
            fXButton.setPreferredSize(new Dimension(12, 12));
        }
        // Stays disabled until the first results tab exists; addNewSearchPanel enables it and
        // removeCurrentTab disables it again when the last tab closes.
        fXButton.setEnabled(false);
        fXButton.setName("xButton");
        fXButton.getAccessibleContext().setAccessibleName(sRes.getString("button.ClosePanel"));
        fXButton.setFlyOverAppearance(true);

        rc.weightx = 2.0;
        rc.gridx = 0;
        rc.gridy = 0;
        rc.fill = GridBagConstraints.NONE;
        rc.anchor = GridBagConstraints.NORTHEAST;
        rightTopPanel.add(fXButton, rc);

        //FIFTH PANEL (removed if a search begins): the MJTabbedPane which holds the FindResultsPanel
        fTabbedPane = new MJTabbedPane(SwingConstants.BOTTOM);
        fTabbedPane.setName("TabbedPane");
        fTabbedPane.getAccessibleContext().setAccessibleName(sRes.getString("acc.ResultsTabbedPane"));
        // Shows the close-tab popup on right-click over the tabs.
        fTabbedPane.addTabListener(new MouseTabListener());

        // Placeholder shown until the first search; addNewSearchPanel swaps it for the tabbed
        // pane, and removeCurrentTab builds a new one when the last tab closes.
        fEmptyPanel = new FindResultsPanel(false);
        fEmptyPanel.setName("EmptyResultsPanel");
        fEmptyPanel.getAccessibleContext().setAccessibleName(sRes.getString("acc.Empty"));

        fRightPanel.add(rightTopPanel, BorderLayout.NORTH);
        // Its preferred size sets the starting width and height of the results area when invoke
        // packs the window.
        fEmptyPanel.setPreferredSize(new Dimension(400, 100));
        fRightPanel.add(fEmptyPanel, BorderLayout.CENTER);

        //SIXTH PANEL  (Bottom panel): holds the full pathnames checkbox and the
        //Close Results, Close and Help buttons
        MJPanel bottomPanel = new MJPanel(new BorderLayout());
        MJPanel buttonsPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
        bottomPanel.add(sPathnamesCheckbox, java.awt.BorderLayout.WEST);
        fCloseButton = new MJButton(new CloseAction());
        fCloseButton.setName("CloseButton");

        // The same action instance is also added to the tab popup by createPopupMenu.
        fCloseTabsAction = new CloseTabsAction(); 
        fCloseAllButton = new MJButton(fCloseTabsAction);
        fCloseAllButton.getAccessibleContext().setAccessibleName(sRes.getString("button.CloseResults"));
        fCloseAllButton.setName("CloseTabsButton");
        
        fCloseAllButton.setEnabled(false);
        fCloseButton.getAccessibleContext().setAccessibleName(sRes.getString("button.Close"));
        buttonsPanel.add(fCloseAllButton);
        buttonsPanel.add(fCloseButton);
        fHelpButton = new MJButton(new HelpAction());
        fHelpButton.setName("HelpButton");
        fHelpButton.getAccessibleContext().setAccessibleName(sRes.getString("button.Help"));
        buttonsPanel.add(fHelpButton);
        bottomPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        bottomPanel.add(buttonsPanel, BorderLayout.EAST);
        fRightPanel.add(bottomPanel, BorderLayout.SOUTH);

        //Add the splitpane to the frame
        getContentPane().add(pane);

        //Initial setup of font and colors
        sTextFont = FontPrefs.getTextFont();
        setTextColor();
        setBackgroundColor();
        
        // The window close box goes through closeWindow, so a running search stops and the options
        // are saved.
        this.addWindowListener(new WindowCloseListener());

        // One listener receives both text font and anti-aliasing changes.
        MyFontListener myfl = new MyFontListener();
        FontPrefs.addTextFontListener(myfl);
        AntialiasedFontPrefs.addAAListener(myfl);
        
        //Get max number of tabs from prefs
        fMaxTabs = Prefs.getIntegerPref(FindFiles.FIND_PREFS + FindFiles.MAX_TABS, 10);
        
        // Must run before the tabbed pane can get a mouse press, since MouseTabListener shows
        // fPopupMenu.
        createPopupMenu();      
        
        // Built last because populateTraversalItems stores references to components that must
        // already exist.
        MyFocusTraversalPolicy policy = new MyFocusTraversalPolicy();
        policy.populateTraversalItems();
        setFocusTraversalPolicy(policy);
        
    }
 //----------------------------
    //Enable the exclusion controls unless the name or type pattern already names an extension
    private void enableDisableExclusions() {
        String namedString = fFilesNamedCombo.getEditor().getItem().toString();
        // A name pattern such as "*.m" names an extension, but "*.*" does not; the file type text
        // counts the same way unless it is the All Files label. Example: name "foo" with type
        // "*.m" disables both controls, while name "*.*" with All Files enables the checkbox, and
        // the Edit button follows the checkbox.
        boolean patternContainsExt = ((namedString.indexOf("*.") != -1) && !namedString.equals("*.*"));
        if (!patternContainsExt) {
            patternContainsExt = ((fFileTypeCombo.getEditor().getItem().toString().indexOf("*.") != -1) && !fFileTypeCombo.getEditor().getItem().toString().equals(sRes.getString("filter.AllFiles")));
        }
        if (!patternContainsExt) {
            fExcludeExtCheck.setEnabled(true);
            fEditExtButton.setEnabled(fExcludeExtCheck.isSelected());
        } else {
            fExcludeExtCheck.setEnabled(false);
            fEditExtButton.setEnabled(false);
        }
    }

    /**
     * Opens the window with no preset name or search text.
     */
    public static void invoke() {
        invoke(null, null);
    }

    /**
     * Creates the shared window on first use. If it is already showing, it only fills the combos
     * and brings it to front. Otherwise it registers for editor file events, restores the editor
     * Look in items, fills the combos, applies the saved bounds the first time, and shows the
     * window with focus on the name combo.
     */
    private static void invoke(String iFile, String iTextToFind) {
        // True only when this call is about to create the window, so the saved bounds are applied
        // once per instance.
        boolean hasBeenInvoked = sFindFiles == null;
        
        if (sFindFiles == null)
            new FindFiles();
        if (sFindFiles.isVisible()) {
            setComboboxValues(iFile, iTextToFind);
            sFindFiles.toFront();
        } else {
            // Paired with the removal in closeWindow, so each time the window is shown it
            // registers once for editor open and close events.
            MLEditorServices.builtinAddFileListener(sFindFiles, null);
            addEditorToLookin();
            setComboboxValues(iFile, iTextToFind);
            // saveOptions stores the location as a Rectangle whose width and height hold x and y,
            // so they are read back here as the point. pack comes first so a window with no saved
            // size still gets a usable size.
            if (hasBeenInvoked) {
                // Restore the saved bounds only when the window is first created.
                Point loc = new Point(FindFilesPrefs.getWindowLoc().width, FindFilesPrefs.getWindowLoc().height);
                sFindFiles.pack();
                if (FindFilesPrefs.getWindowSize() != null)
                    sFindFiles.setSize(new Dimension(FindFilesPrefs.getWindowSize().width, FindFilesPrefs.getWindowSize().height));
                loc = MJUtilities.ensureOnScreen(loc, sFindFiles.getSize(), 10);
                sFindFiles.setLocation(loc);
            }
            // Selecting the preset search text lets the user overwrite it by typing.
            if (iTextToFind != null)
                sFindFiles.fFilesContainingCombo.getEditor().selectAll();
            
            // Updates the Find and Clear buttons for any preset text before the window appears.
            sFindFiles.enableDisableFindClear();
            sFindFiles.fFilesNamedCombo.requestFocus();
            sFindFiles.setVisible(true);
        }
    }
    public static void invoke(String iTextToFind) {
        invoke(null, iTextToFind);
    }
    /**
     * Reschedules itself on the event thread when called from elsewhere, so combo changes happen
     * only on the event thread.
     */
    private static void setComboboxValues(final String iFile, final String iTextToFind) {
        if (iFile == null && iTextToFind == null)
            return;
        if (SwingUtilities.isEventDispatchThread()){
            if (iFile != null)
                sFindFiles.fFilesNamedCombo.setSelectedItem(iFile);
            if (iTextToFind != null)
                sFindFiles.fFilesContainingCombo.setSelectedItem(formatSearchString(iTextToFind));
        }else {
            SwingUtilities.invokeLater(new Runnable() { public void run() { setComboboxValues(iFile, iTextToFind); } });
        }
    }

    /**
     * Keeps only the first line of a selection. Example: "abc\ndef" gives "abc", and a string of
     * only line breaks gives "". A null input is returned as null.
     */
    private static String formatSearchString(String iSearchStr) {
        if (iSearchStr != null) {
            StringTokenizer st = new StringTokenizer(iSearchStr, "\n\r");
            return st.hasMoreTokens() ? st.nextToken() : "";
        }
        return iSearchStr;
    }

    // Returns the table's data model
    class CustomModel extends DefaultTableModel {
        public CustomModel(Object[][] data, Object[] columnNames) {
            super(data,columnNames);
        }
        /**
         * The column type comes from the value in row 0, so the model must hold at least one row
         * when a table asks for it.
         */
        public Class getColumnClass(int columnIndex) {
            return ((Vector)dataVector.elementAt(0)).elementAt(columnIndex).getClass();
        }
        /**
         * Results are read-only.
         */
        public boolean isCellEditable(int row,int column){
            return false;
        }
    }
    
    /**
     * Class responsible for doing the actual search.  This is actually a separate
     * thread from the GUI thread, which communicates the search results back to
     * the GUI thread periodically to update the results table.
     *
     */
    class FindInFilesThread extends Thread {
        /**
         * The unescaped text as typed, used in the summary message; fFindString becomes the
         * escaped pattern during the search.
         */
        private String fSearchStr;
        FindInFilesThread(String iSearchStr) {
            fSearchStr = iSearchStr;
        }
        /**
         * Turns the Look in choice into an array of folders or files, adds a new results tab, runs
         * doFind, then restores the cursor and the Find button. Each check that fails shows an
         * alert and calls abortFind before returning, so the button and label reset on that path
         * too.
         */
        public void run() {
            Object[] aa = null;
            // Set on the search thread itself; doFind only checks it before starting a thread
            // directly, not on the path that waits for MATLAB's folder.
            fThreadInProgress = true;
            String findPathStr = (String)sLookinCombo.getSelectedItem();
            // Choices are recognized by comparing against the localized labels, so any other text
            // is treated as typed folder paths.
            if (findPathStr.equals(sRes.getString("filter.CurrentDirectory"))) {
                aa = new Object[1];
                aa[0] = fCurrentMatlabDir;
            } else if (findPathStr.equals(sRes.getString("filter.EntireMATLABPath"))) {
                // --------------------------------------
                // Search entire MATLAB path
                // --------------------------------------
                aa = MatlabPath.getPath();
            } else if (findPathStr.equals(sRes.getString("filter.EditorAllOpenFiles"))) {
                // --------------------------------------
                // Search all open files in the editor
                // --------------------------------------
                aa = MLEditorServices.builtinGetOpenDocumentNames();
            } else if (findPathStr.equals(sRes.getString("filter.EditorCurrentFile"))) {
                // --------------------------------------
                // Search currently selected file in the editor
                // this only searches the folder that the file is located in
                // --------------------------------------
                aa = new Object[1];
                // With no editor file set, the first open document is used.
                if (fCurrentEditorFile == null)
                    fCurrentEditorFile = MLEditorServices.builtinGetOpenDocumentNames()[0];
                // getParent is null for a name with no folder part, such as an unsaved file.
                aa[0] = new File(fCurrentEditorFile).getParent();
                
                // If the file has no parent folder it must be a new file,
                // so use the current dir. Outside of MATLAB there is no
                // current dir and the search cannot proceed.
                if (aa[0] == null) {
                    // Without MATLAB there is no current folder to use in place of the missing
                    // parent.
                    if (!Matlab.isMatlabAvailable()) {
                        alertUser(sRes.getString("error.CannotSearchUntitledStandalone"));
                        abortFind();
                        return;
                    } 
                    aa[0] = fCurrentMatlabDir;
                }
            } else {
                // --------------------------------
                // Search a specific user specified
                // folder path. Handles multiple 
                // directories seperated by a ;
                // --------------------------------
                // Split it up
                StringTokenizer st = new StringTokenizer((String)findPathStr, ";");
                // Typed text may list several paths separated by ";", for example "C:\a; C:\b"
                // gives two entries. The first one that does not exist aborts the whole search.
                // Zero tokens happens only for empty or all-";" text, which is then checked as a
                // single path.
                if (st.countTokens() > 0) {
                    aa = new Object[st.countTokens()];
                    
                    // Test to make sure each token really exists
                    int count = 0;
                    while (st.hasMoreElements()) {
                        // Trimming lets users put spaces around the ";" separators.
                        aa[count] = st.nextToken().trim();
                        if (!new File(((String)aa[count])).exists()) {
                            Object[] vals = new Object[1];
                            vals[0] = ((String)aa[count]);
                            String msg = MessageFormat.format(sRes.getString("error.DoesNotExist"), vals);
                            alertUser(msg);
                            abortFind();
                            return;
                        } else {
                            count++;
                        }
                    }
                } else {
                    // No tokens, so use the path as it is
                    if (!new File((String)findPathStr).exists()) {
                        Object[] vals = new Object[1];
                        vals[0] = findPathStr;
                        String msg = MessageFormat.format(sRes.getString("error.DoesNotExist"), vals);
                        alertUser(msg);
                        abortFind();
                        return;
                    } else {
                        aa = new Object[1];
                        aa[0] = findPathStr;
                    }
                }
                // Only reached once every path exists; the typed text is then remembered in the
                // combo and the saved list.
                addItemToLookInComboOnEventThread(findPathStr, false);
            }
            // Null when the chosen source produced no array to search.
            if (aa == null) {
                alertUser(sRes.getString("error.NothingToSearch"));
                abortFind();
                return;
            }

            // Create the Results Panel that will hold the hits.
            fResultsPanel = new FindResultsPanel(true);

            // Add a new tab with the Results panel
            if (SwingUtilities.isEventDispatchThread()) {
                // Posted without waiting, so the thread goes on searching while the tab is added.
                addNewSearchPanel(fResultsPanel);
            } else {
                SwingUtilities.invokeLater(new Runnable() { public void run() { addNewSearchPanel(fResultsPanel); } });
            }

            // Runs the whole search on this thread; it returns early if fInterruptFind is set.
            doFind(aa);

            // Once done, reset the cursor
            sFindFiles.setCursor(Cursor.getDefaultCursor());
            
            // Reset the button back to onto the find button
            if (SwingUtilities.isEventDispatchThread())
                fFindButton.setAction(fStartFindAction);
            else
                SwingUtilities.invokeLater(new SetFindButtonAction(fStartFindAction, fInterruptFind));
            // Cleared only after the button reset has been posted; StopAction relies on this flag
            // to leave the reset to the thread.
            fThreadInProgress = false;
        }
        /**
         * Builds the pattern once, then visits each entry: folders through findInFiles, single
         * files directly by name or grep. It counts files that had hits, and finally posts a
         * summary label and the visited list. It returns without a summary when interrupted.
         */
        private void doFind(Object iFilesAndDirs[]) {
            int foundInCount = 0;
            if (fDirListSearched == null)
                fDirListSearched = new Vector();
            else
                fDirListSearched.removeAllElements();
            // Decided before escaping and word wrapping, since the wrapped empty text "\b\b" would
            // no longer be empty.
            fFindFileNameOnly = (fFindString == null || fFindString.length() == 0);

            // Whole word if selected
            boolean doWholeWord = ((String)fSearchTypeCombo.getSelectedItem()).equals(sRes.getString("searchType.MatchWholeWord"));

            // Four result columns: file name, full path, line number and line text; name-only rows
            // leave the last two empty.
            String[] tempItems = new String[4];
            // Escaping comes before the word-boundary wrap so the added "\b" markers stay active.
            // Example: "a.b" with whole word becomes "\ba\.b\b".
            fFindString = fixFindString(fFindString);

            if (fGrep == null) {
                fGrep = new Grep();
            }
            
            if (doWholeWord) {
                fFindString = "\\b" + fFindString + "\\b";
            }

            // The second argument is true when Match case is off.
            fGrep.compile(fFindString, (!fCaseCheckbox.isSelected()));

            // Check if you're looking for multiple dirs
            for (int j = 0; j < iFilesAndDirs.length && !fInterruptFind; j++) {
                String dirToFind = (String)iFilesAndDirs[j];
                File tFile = new File(dirToFind);
                
                // findInFiles returns the running count of files with hits (or of listed names)
                // for that folder tree, which is added here.
                if (tFile.isDirectory()) {
                    foundInCount += sFindFiles.findInFiles(dirToFind, fFindString, fCaseCheckbox.isSelected(), doWholeWord, fSubDirCheckbox.isSelected(), 0);
                } else {
                    // Single files, such as editor documents, are recorded directly because
                    // findInFiles is not called for them.
                    fDirListSearched.addElement(iFilesAndDirs[j]);
                    
                    int numHits = 0;
                    if (fFindFileNameOnly) {
                       // If no text and find the file names then
                        // just find the files
                        String aName = tFile.getName();
                        String aPath = tFile.getAbsolutePath();
                        // In name-only mode, a single file is listed only when its name (lowercased
                        // unless Match case) equals the name pattern exactly. Wildcards are not
                        // applied here.
                        if ((fCaseCheckbox.isSelected() ? aName : aName.toLowerCase()).equals(fNameString)) {
                            //If this file is smaller than the max file size from the user
                            if (fileSizeOK(tFile)) {
                                tempItems[0] = aName;
                                tempItems[1] = aPath;
                                tempItems[2] = "";
                                tempItems[3] = "";
                                fResultsPanel.addResult(tempItems, false);
                                fNumHits++;
                                numHits++;
                            }
                        }
                    } else {
                        numHits = grepFile(dirToFind);
                    }                 
                    
                    // Just set the file name
                    iFilesAndDirs[j] = tFile.getName();
                    // Counts files, not hits: a file with three matching lines adds one here.
                    if (numHits > 0)
                        foundInCount++;

                    // Bail if interrupted
                    if (fInterruptFind)
                        return;
                }
                
                // Bail if interrupted
                if (fInterruptFind)
                    return;
            }
            
            // Bail if interrupted
            if (fInterruptFind)
                return;

            // Create the result string. The GUI will have no idea what
            // string to display until the search is done, so once done
            // here, send it back to the GUI
            String caseStr = "";
            String wordStr = "";
            String subdirStr = "";
            if (fCaseCheckbox.isSelected())
                caseStr = sRes.getString("option.Matchcase") + " ";
            if (doWholeWord)
                wordStr = sRes.getString("option.Wholeword") + " ";
            if (fSubDirCheckbox.isSelected())
                subdirStr = sRes.getString("label.IncludingSubdirectories") + " ";
            // When no file had a hit, one placeholder row shows the no-results text in both the
            // name and path columns.
            if (foundInCount == 0) {
                String noResults = sRes.getString("msg.NoResults");
                tempItems[0] = noResults;
                tempItems[1] = noResults;
                tempItems[2] = "";
                tempItems[3] = "";
                fResultsPanel.addResult(tempItems, false);
            }
                String finalFindStr = null;
            // With a name pattern the four-value message is used, otherwise the three-value one.
            // Example: 7 hits of "foo" in "*.m" across 3 files fills values 7, foo, *.m, 3. The
            // subfolder, case and word notes are appended after it.
            if (!(fNameString == null || fNameString.length() == 0)) {
                // --------------------------------------
                // Matches of a text in files of a name
                // --------------------------------------
                Object[] vals = new Object[4];
                vals[0] = Integer.toString(fNumHits);
                vals[1] = fSearchStr;
                vals[2] = fNameString;
                vals[3] = Integer.toString(foundInCount);
                String msg = sRes.getString("msg.XmatchesofYAndVinZfiles");
                msg = MessageFormat.format(msg, vals);
                finalFindStr = msg + " " + subdirStr + caseStr + wordStr;
            } else {
                // --------------------------------------
                // Matches of a text in any files
                // --------------------------------------
                Object[] vals = new Object[3];
                vals[0] = Integer.toString(fNumHits);
                vals[1] = fSearchStr;
                vals[2] = Integer.toString(foundInCount);
                String msg = sRes.getString("msg.XmatchesofYinZfiles");
                msg = MessageFormat.format(msg, vals);
                finalFindStr = msg + " " + subdirStr + caseStr + wordStr;
            }
            // Name-only searches replace the message with a count of files found under the name
            // pattern.
            if (fFindFileNameOnly) {
                // --------------------------------------------------------------
                // Only find file name without having text in find what
                // --------------------------------------------------------------
                String msg = sRes.getString("msg.FoundXFilesNamed");
                Object[] vals = new Object[2];
                vals[0] = Integer.toString(fNumHits);
                vals[1] = fNameString;
                msg = MessageFormat.format(msg, vals);
                finalFindStr = msg + " " + subdirStr + caseStr + wordStr;
            }

            // Send result information back to the GUI
            if (fDirListSearched != null)
                setResultsLabel(finalFindStr, fDirListSearched);
        }
    }
    /**
     * Escapes regular expression characters so the typed text matches literally. The backslash is
     * handled first so backslashes added later are not doubled. Example: "a.b*" becomes "a\.b\*".
     */
    private static String fixFindString(String iPattern) {
        String pattern = StringUtils.replaceAllStrings(iPattern, "\\", "\\\\");
        pattern = StringUtils.replaceAllStrings(pattern, ".", "\\."); 
        pattern = StringUtils.replaceAllStrings(pattern, "?", "\\?");
        pattern = StringUtils.replaceAllStrings(pattern, "^", "\\^");
        pattern = StringUtils.replaceAllStrings(pattern, "$", "\\$");
        pattern = StringUtils.replaceAllStrings(pattern, "+", "\\+");
        pattern = StringUtils.replaceAllStrings(pattern, "*", "\\*");
        pattern = StringUtils.replaceAllStrings(pattern, "(", "\\(");
        pattern = StringUtils.replaceAllStrings(pattern, ")", "\\)");
        pattern = StringUtils.replaceAllStrings(pattern, "|", "\\|");
        pattern = StringUtils.replaceAllStrings(pattern, "[", "\\[");
        pattern = StringUtils.replaceAllStrings(pattern, "]", "\\]");
        pattern = StringUtils.replaceAllStrings(pattern, "{", "\\{");
        pattern = StringUtils.replaceAllStrings(pattern, "}", "\\}");
        return pattern;
    }

    /**
     * Recursive algorithm that will sift through all directories and finds
     * all files
     *
     * @param iDir Directory to search in
     * @param iSubdirs True if recursively search sub dirs
     * @param iCount Count for the number of found hits
     */
    private int findInFiles(String iDir, String iSearchStr, boolean iMatchCase, boolean iDoWholeWord, boolean iSubdirs, int iCount) {
        // Shows "Searching ..." for each folder as it is entered, so the label follows the
        // recursion.
        String msg = sRes.getString("msg.SearchingString");
        Object[] vals = new Object[1];
        vals[0] = iDir;
        msg = MessageFormat.format(msg, vals);
        setSearchLabel(msg);
        // Every folder is recorded before its contents are read, so the list is in visiting order.
        fDirListSearched.addElement(iDir);
        File tFile = new File(iDir);
        // A missing path or a plain file returns 0, not the count passed in.
        if (tFile.exists() && tFile.isDirectory()) {
            QSortAlgorithm qs = new QSortAlgorithm();
            String[] files = tFile.list();
            // list() returns null for a folder that cannot be read; such a folder then adds
            // nothing.
            if (files != null) {
                // Sort the file names unless the platform id is 0
                if (PlatformInfo.getPlatform() != 0)
                    qs.sort(files);
                // Cycle through the files
                for (int i = 0; i < files.length && !fInterruptFind; i++) {
                    File tempFile = new File(iDir, files[i]);
                    String tempDir = StringUtils.xlate(files[i]);
                    String tempPath = tempFile.getAbsolutePath();
                    
                    // Search the sub files if selected
                    if (iSubdirs && tempFile.isDirectory())
                        iCount = (int)findInFiles(tempPath, iSearchStr, iMatchCase, iDoWholeWord, iSubdirs, iCount);
                    
                    // Read from the combo for every file; when Match case is off both the pattern
                    // and the name are lowercased before matching.
                    String filePattern = (String)fFilesNamedCombo.getSelectedItem();
                    if (!tempFile.isDirectory()) {
                        if (!iMatchCase) {
                            if (filePattern != null) {
                                filePattern = filePattern.toLowerCase();
                            }
                            tempDir = tempDir.toLowerCase();
                        }
                        // Should grep this file?
                        if (shouldGrepFile(tempDir, filePattern)) {
                            // A name-only match over the size limit falls to the else branch,
                            // where grepFile's own size check returns 0, so nothing is listed for
                            // it.
                            if (fFindFileNameOnly && fileSizeOK(tempFile)) {
                                // Results panel tempItems for adding to the list
                                String[] tempItems = new String[4];
                                tempItems[0] = tempDir;
                                tempItems[1] = tempFile.getPath();
                                tempItems[2] = "";
                                tempItems[3] = "";
                                fResultsPanel.addResult(tempItems, false);
                                fNumHits++;
                                iCount++;
                            } else {
                                int numHits = grepFile(tempPath);
                                // Counts files with at least one hit; grepFile has already added
                                // the hits to fNumHits.
                                if (numHits > 0)
                                    iCount++;
                            }
                        }
                    }
                }
            }   
            return iCount;
        }
        return 0;
    }

    /**
     * The limit comes from the saved preference in megabytes. The cast to long comes before
     * multiplying, so large limits do not overflow int. Example: 500 gives 524288000 bytes, and
     * only files strictly smaller pass. With the check off, every file passes.
     */
    private boolean fileSizeOK(File aFile) {
        if (!fFileSizeCheck.isSelected() ||
            (fFileSizeCheck.isSelected() && (aFile.length() < (long) FindFilesPrefs.getMaxFileSize()*1024*1024))) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * boolean method to determine if the grep class should check this file.
     */
    private boolean shouldGrepFile(String iFileName, String iFilePattern) {
        // A non-empty pattern is matched by isFileNameAMatch. With no pattern, only the extension
        // from the first period is checked. Example: "a.tar.gz" gives ".tar.gz", and a name
        // without a period gives "".
        boolean containsWildCard = false;
        boolean findFile = false;

        // Is there a file name pattern at all?
        containsWildCard = (iFilePattern != null && iFilePattern.length() > 0);

        if (containsWildCard) {
            // Match the file name against the pattern
            findFile = isFileNameAMatch(iFileName, iFilePattern);
        } else {
            // User didn't specify a filename pattern,
            // so only check the extension.
            findFile = true;
            String theExt = "";
            int periodIdx = iFileName.indexOf(".");
            if (periodIdx > -1)
                theExt = iFileName.substring(periodIdx, iFileName.length());
            findFile = isAnOkExt(theExt);
        }
        return findFile;
    }

    /**
     * This method determines if a file name matches the pattern that the user provided
     */
    private boolean isFileNameAMatch(String iFileName, String iPattern) {
        // Splits at the first period. Example: "foo.m" gives name "foo" and extension ".m".
        boolean findFileVal = false;
        String fileName = iFileName, fileExt = "";
        
        if (iFileName.indexOf(".") != -1) {
            fileName = iFileName.substring(0, iFileName.indexOf("."));
            fileExt = iFileName.substring(iFileName.indexOf("."), iFileName.length());
        }

        int indexStar = iPattern.indexOf("*");
        int indexStar2 = -1;
        // Position of a second star, or -1 when there is at most one; a pattern with two stars is
        // rejected below.
        if (iPattern.length() >= indexStar + 1) {
            indexStar2 = iPattern.indexOf("*", indexStar + 1);
        }
        int indexStarPeriod = iPattern.indexOf("*.");
        int indexPeriod = iPattern.indexOf(".");

        // If the pattern ends with a period and star then drop them
        if (iPattern.endsWith(".*") && indexStar2 == -1) {
            // A single trailing ".*" is removed and the extension is set to "*". Example: "foo.*"
            // becomes "foo", so "foo.m" reaches the plain-name branch and is then decided by
            // isAnOkExt("*").
            indexStarPeriod = -1;
            indexPeriod = -1;
            indexStar = -1;
            iPattern = iPattern.substring(0, iPattern.indexOf(".*"));
            fileExt = "*";
        }

        // The dialog opens from the search thread, and setting fInterruptFind ends the whole
        // search; the method returns false.
        if (indexStar != -1 && indexStar2 != -1) {
            // Display a message because the file is invalid
            Object[] vals = new Object[0];
            String errorStr = MessageFormat.format(sRes.getString("error.MultiWildcards"), vals);
            MJOptionPane.showConfirmDialog(this, errorStr, sRes.getString("title.FindFiles"), MJOptionPane.CLOSED_OPTION, MJOptionPane.ERROR_MESSAGE);
            fInterruptFind = true;
        } else if (indexStarPeriod == 0 && indexStarPeriod != -1 && indexStar2 == -1) {
            // If starts with *.
            findFileVal = iFileName.endsWith(iPattern.substring(1, iPattern.length()));
        } else if (iPattern.startsWith("*")) {
            // If starts with only a * and there is more than just *.
            String tempStr = iPattern.substring(indexStar + 1, iPattern.length());
            findFileVal = (fileName.endsWith(tempStr) || iFileName.endsWith(tempStr)) ? true : false;

            // Result true here means there was a match already
            if (findFileVal) {
                findFileVal = isAnOkExt(fileExt);
            }
        } else if (iPattern.endsWith("*") || (indexStar != -1 && indexStar < indexPeriod)) {
            // A prefix before the star: "ab*.m" with "abc.m" passes the prefix, the extension
            // filter, and the tail ".m". For "ab*" the tail is empty, so any name starting with
            // "ab" passes the tail check.
            String tempStr = iPattern.substring(0, indexStar);
            findFileVal = false;

            //If the pattern matches the whole file name then fine
            findFileVal = (fileName.startsWith(tempStr)) ? true : false;

            //Or if the pattern contains a * after a . and then 
            //it matches the whole file name then this is fine too
            if (indexStar > indexPeriod && iFileName.startsWith(tempStr)) {
                findFileVal = true;
            }
            // Result true here means there was a match already
            if (findFileVal) {
                tempStr = iPattern.substring(indexStar + 1, iPattern.length());
                findFileVal = isAnOkExt(fileExt);
                if (findFileVal) {
                    // Check if the end matches too
                    findFileVal = iFileName.endsWith(tempStr);
                }
            } else {
                findFileVal = false;
            }
        } else {
            // If there are no wildcards then it's a definite file pattern
            if (indexStar == -1 && indexPeriod == -1) {
                findFileVal = false;
                if (fileName.equals(iPattern)) {
                    findFileVal = isAnOkExt(fileExt);
                }
            } else if (indexStar == -1 && indexPeriod != -1) {
                findFileVal = false;
                if (iFileName.equals(iPattern)) {
                    findFileVal = true;
                }
            }
        }
        return findFileVal;
    }

    private boolean isAnOkExt(String iExt) {
        boolean rv = false;
        // With the type combo disabled (the name contains a period) and exclusions unchecked,
        // every extension passes. Exclusions only apply while their checkbox is both enabled and
        // selected.
        if (fFileTypeCombo.isEnabled() || fExcludeExtCheck.isSelected()) {
            if (fExcludeExtCheck.isEnabled() && fExcludeExtCheck.isSelected() && fCurrentExclusions != null) {
                if (fCurrentExclusions.contains(iExt)) {
                    return false;
                }
            }
            String theExts = (String)fFileTypeCombo.getSelectedItem();
            // All Files counts as "*". A single filter such as "*.m" drops its first character to
            // compare ".m". Only a comma switches to list mode, where "*.m, *.mat" gives [".m",
            // ".mat"].
            if (theExts.equals(sRes.getString("filter.AllFiles"))) theExts = "*";
            String singleExt = "*";
            if (theExts.indexOf(",") == -1) {
                singleExt = theExts.substring(1, theExts.length());
                if (theExts.equals("*") || theExts.equals("*.*")) {
                    rv = true;
                } else {
                    rv = iExt.equals(singleExt);
                }
            } else {
                StringTokenizer st = new StringTokenizer(theExts, ",; ");
                String extToTest = "";
                ArrayList testList = new ArrayList();
                while (st.hasMoreTokens()) {
                    extToTest = st.nextToken().trim();
                    extToTest = extToTest.substring(1, extToTest.length());
                    testList.add(extToTest);
                }
                rv = testList.contains(iExt);
            }
        } else {
            rv = true;
        }
        return rv;
    }

    /**
     * Invoked by the search thread when it has found some data.  Sends the
     * results to the panel.
     */
    private void setResultsLabel(final String iLabel, final Vector iDirs) {
        // Reschedules itself onto the event thread. It sets the summary, hands the visited list to
        // the spinner, shows the folder panel, and then stops the panel's update thread.
        if (SwingUtilities.isEventDispatchThread()) {
            //Set the label
            fResultsPanel.getResultsLabel().setText(iLabel);
            fResultsPanel.getResultsLabel().setToolTipText(iLabel);
            //Store the directory list
            fResultsPanel.setSpinnerList(iDirs);
            //Turn on the spinner
            fResultsPanel.getDirPanel().setVisible(true);
            // Interrupt the update thread if it
            // was running.
            fResultsPanel.interruptUpdateThread();
        } else {
            SwingUtilities.invokeLater(new Runnable() { public void run() { setResultsLabel(iLabel, iDirs); } });
        }
    }

    /**
     * Sets the text of the results label on the event dispatch thread.
     */
    private void setSearchLabel(final String msg) {
        // Ignored until a results panel with a label exists. Off the event thread the text is
        // posted, and SetResultsMsg reads fResultsPanel when it runs, not when it was posted.
        if (fResultsPanel != null && fResultsPanel.getResultsLabel() != null) {
            if (SwingUtilities.isEventDispatchThread()) {
                fResultsPanel.getResultsLabel().setText(msg);
            } else {
                SwingUtilities.invokeLater(new SetResultsMsg(msg));
            }
        }
    }

    private class SetResultsMsg implements Runnable {
        String fLabel;
        public SetResultsMsg(String iLabel) {
            fLabel = iLabel;
        }
        public void run() {
            fResultsPanel.getResultsLabel().setText(fLabel);
        }
    }
    
    /**
     * Adds the newly created panel to the tabbedpane
     */
    private void addNewSearchPanel(FindResultsPanel iResultsPanel) {
        // The first results tab replaces the placeholder and enables the close controls; later
        // tabs skip this swap.
        if (fEmptyPanel != null) {
            // Remove the empty default panel.
            fRightPanel.remove(fEmptyPanel);
            fEmptyPanel = null;
            // Add the tabbedpane to the main right panel
            fRightPanel.add(fTabbedPane);
            // Enable the X button since another panel has been created
            fXButton.setEnabled(true);
            fXButton.setDefaultCapable(false);
            fCloseAllButton.setEnabled(true);
        }
        // The tab is titled with the Find what text, or the name pattern when that text is empty.
        if (fTabString == null || fTabString.length() == 0) {
            fTabString = fNameString;
        }
        String cString = formatTabString(fTabString);

        iResultsPanel.setName("ResultsPanel:" + cString.trim());
        iResultsPanel.getAccessibleContext().setAccessibleName(sRes.getString("acc.ResultsPanel") + " " + fTabString);
        
        // If the maximum number of tabs has been reached then remove the first tab,
        if (fTabbedPane.getComponentCount() >= fMaxTabs) {
            fTabbedPane.remove(0);
        }
        fTabbedPane.add(cString, iResultsPanel);
        fTabbedPane.setBorder(javax.swing.BorderFactory.createEmptyBorder());
        // The newest tab is selected, and its table row height follows the current text font.
        fTabbedPane.setSelectedIndex(fTabbedPane.getTabCount()-1);
        iResultsPanel.setTableRowHeight(sTextFont);

    }

    private class SetFindButtonAction implements Runnable {
        FindAction fAction;
        private boolean fAborted;
        /**
         * fAborted takes the value of fInterruptFind when the thread posts this runnable; when it
         * is true, the cancelled message replaces the results label.
         */
        public SetFindButtonAction(FindAction iAction, boolean iAborted) {
            fAction = iAction;
            fAborted = iAborted;
        }
        public void run() {
            fFindButton.setAction(fAction);
            if (fResultsPanel != null)
                fResultsPanel.interruptUpdateThread();
            if (fAborted) {
                setSearchLabel(sRes.getString("msg.FindCancelledByUser"));
            }
        }
    }

    // Returns the checkbox that denotes if the results show
    // full pathnames or not
    static MyCheckbox getPathnamesCheckbox() {
        return sPathnamesCheckbox;
    }

    // True if the pathnames are being show in the results or
    // false if not shown
    static boolean isShowingFullPathnames() {
        return getPathnamesCheckbox().isSelected();
    }

    // Iterates through all results panels so we display or
    // hide the full path names if the user selects or deselects
    // the corresponding checkbox
    private void showFullPathnames(boolean iShowFullPathnames) {
        for (int i = 0; i < fTabbedPane.getTabCount(); i++) {
            ((FindResultsPanel)fTabbedPane.getComponent(i)).showFullPathnames(iShowFullPathnames);
        }
    }
    
    //This method uses the Grep class to search for patterns in file.
    private int grepFile(String iFilePath) {
        // Files over the size limit return 0 before any read. Grep gives one {line number, line
        // text} pair per matching line. Each pair becomes a row, and the total is added to
        // fNumHits and returned.
        int count = 0;
        File theFile = new File(iFilePath);
        if (!fileSizeOK(theFile)) {
            return 0;
        } 
        String theFileName = theFile.getName();
        ArrayList lineData = null;
            
        //Use Grep
        lineData = fGrep.grepFile(theFile);
            
        //Collect the matched lines into the table
        if (lineData != null) {
            int lineDataSize = lineData.size();
            String[] tempItems = new String[4];
            tempItems[0] = theFileName;
            tempItems[1] = iFilePath;
            for (int i = 0; i < lineDataSize; i++) {
                String[] lineItem = (String[])lineData.get(i); 
                tempItems[2] = lineItem[0];
                // Long lines are cut for display; a 250-character line shows its first 200
                // characters.
                tempItems[3] = lineItem[1].length() > 200 ? lineItem[1].substring(0,200) : lineItem[1];
                fResultsPanel.addResult(tempItems, false);
            }
            fNumHits += lineDataSize;
            count += lineDataSize;
            lineData = null;
            tempItems = null;
        }
        return count;
    }

    /**
     * Unified method to display a warning to the user in a dialog box.
     */
    private void alertUser(String iMsg) {
        // Also called from the search thread for path errors.
        MJOptionPane.showConfirmDialog(this, iMsg, sRes.getString("title.FindFiles"), MJOptionPane.CLOSED_OPTION, MJOptionPane.ERROR_MESSAGE);
    }

    /**
     * Stops a search in progress
     */
    private void stopSearch() {
        // The flag stops the folder loops, and the Grep stop flag stops a file already being
        // grepped.
        fInterruptFind = true;
        if (fGrep != null) fGrep.setStop(true);
    }
    
    /**
     * Resets the window after a find was aborted
     */
    private void abortFind() {
        
        // Change the cursor
        sFindFiles.setCursor(Cursor.getDefaultCursor());
        
        // Used for path checks that fail as well as for cancels, so those paths also end with the
        // cancelled message.
        fThreadInProgress = false;
        
        // Change the button back to the find and add message
        // indicating that the search was cancelled
        if (SwingUtilities.isEventDispatchThread()) {
            fFindButton.setAction(fStartFindAction);
            setSearchLabel(sRes.getString("msg.FindCancelledByUser"));
        } else {
            SwingUtilities.invokeLater(new SetFindButtonAction(fStartFindAction, true));
        }
        
        if (fResultsPanel != null)
            fResultsPanel.interruptUpdateThread();
    }
    
    /**
     * All Files, "*.*" and "*" all mean no type filter.
     */
    private boolean isFileTypeAll() {
        return (fFileTypeCombo.getEditor().getItem().toString().equals(sRes.getString("filter.AllFiles")) || 
                fFileTypeCombo.getEditor().getItem().toString().equals("*.*") ||
                fFileTypeCombo.getEditor().getItem().toString().equals("*"));
    }

    /**
     * Runs on the event thread from FindAction. It copies the inputs into fields read by the
     * search thread, updates the recent-entry lists, and checks that editor sources have open
     * files. It then starts the thread directly, or after MATLAB reports its current folder.
     */
    private void doFind() {
        fNumHits = 0;
        fNameString = ((fFilesNamedCombo.getEditor()).getItem()).toString();

        fFindString  = ((fFilesContainingCombo.getEditor()).getItem()).toString();
        // The tab title uses the raw Find what text; addNewSearchPanel falls back to the name
        // pattern when it is empty.
        fTabString = fFindString;
        fCurrentExclusions = prefStringToArrayList(FindFilesPrefs.getExclusionSelections(), ";");
        
        //Made this so that you can use a name pattern that has caps for mixed case
        //but not have the file name case or tab name have to be mixed case.
        if (fNameString != null && !fCaseCheckbox.isSelected()) {
            // Lowercasing here lets a mixed-case pattern match lowercased file names when Match
            // case is off.
            fNameString = fNameString.toLowerCase();
        }

        // With no name pattern and a specific type, the type text becomes the name pattern.
        // Example: "*.m" then goes through isFileNameAMatch.
        if ((fNameString == null || fNameString.length() == 0) && !(sFindFiles.isFileTypeAll())) {
            fNameString = ((fFileTypeCombo.getEditor()).getItem()).toString();
        }

        // Updated first so the typed texts move to the top of their lists before the search reads
        // them.
        updateComboboxes();
        
        // Check if searching the editor and there are opened files
        String theField = (String)sLookinCombo.getSelectedItem();
        // Editor sources need open documents; otherwise both editor entries are removed and the
        // button returns to Find.
        if ((theField.equals(sRes.getString("filter.EditorAllOpenFiles"))) ||
            (theField.equals(sRes.getString("filter.EditorCurrentFile")))) {
            if (MLEditorServices.builtinGetOpenDocumentNames().length == 0) {
                alertUser(sRes.getString("error.NoOpenEditorFiles"));
                removeEditorOptions();
                sFindFiles.setCursor(Cursor.getDefaultCursor());
                fFindButton.setAction(fStartFindAction);
                return;
            }
        }

        if (sLookinCombo.getSelectedItem().equals(sRes.getString("filter.CurrentDirectory"))) {
            // --------------------------------------
            // SEE=CWD_COMMAND
            // Search the current working directory
            // --------------------------------------
            fMatlab.eval("cd", new CwdCallback());
            // Do nothing here
        } else if ((sLookinCombo.getSelectedItem().equals(sRes.getString("filter.EditorCurrentFile"))) && Matlab.isMatlabAvailable()) {
            // ----------------------------------------------------------
            // SEE=CWD_COMMAND
            // Search the current editor file; in MATLAB the current
            // working directory is fetched first.
            // ----------------------------------------------------------
            fMatlab.eval("cd", new CwdCallback());
            // Do nothing here
        } else {
            // Searching the other values
            if (fThreadInProgress)// If a search is already in progress do nothing
                return;
            // The thread gets the unescaped text for its summary message; fFindString itself is
            // escaped later on that thread.
            fFindThread = new FindInFilesThread(fFindString);                   
            fFindThread.start();
        }
    }

    class CwdCallback implements CompletionObserver {
        int fReplyType;
        public CwdCallback() {
        }
        /**
         * Invoked with the reply of MATLAB's "cd" command, which is the
         * current working directory.
         */
        public void completed(int iReplyType, Object iReturnObj) {
            // MATLAB's "cd" reply is the current folder as a string; trimming removes surrounding
            // whitespace.
            String theWorkingDir = (String)iReturnObj; // See SEE=CWD_COMMAND
            fCurrentMatlabDir = theWorkingDir.trim();
            // A Stop pressed while waiting for MATLAB prevents the thread from starting;
            // StopAction has already reset the button, since no thread was running.
            if (!fInterruptFind) {
                fFindThread = new FindInFilesThread(fFindString);
                fFindThread.start();
            }                   
        }
    }

    // Formats the tab string to be within the support range which
    // is 12 characters
    private String formatTabString(String sString){
        //Start with a file name
        String returnString = sString;

        // If the length of the string is bigger than
        // 12 then trim the string down to 10 characters
        // because the three period chars take up space
        if (sString.length() > 12) {
            // Long titles keep 10 characters plus "..." for 13. Example: "abcdefghijklmn" gives
            // "abcdefghij...".
            returnString = sString.substring(0, 10) + "...";
        } 

        // If the length of the string is less than the range
        // then pad it with spaces
        if (sString.length() <= 12) {
            // Short titles are padded with spaces to 13 characters, the same length as a shortened
            // title. Example: "abc" gets 10 spaces.
            for (; returnString.length() <= 12;) {
                returnString = returnString + " ";
            }
        }
        return returnString;
    }

    /**
     * Stops any running search, hides the exclusion dialog, saves options, then hides the window
     * and clears tabs and texts. The instance stays in sFindFiles, so the next invoke reuses it.
     */
    private void closeWindow() {
        // If there is a search in progress then stop it.
        if (fFindThread != null && fThreadInProgress)  {
            stopSearch();
        }
        if (fExtFilter != null && fExtFilter.isShowing()) {
            fExtFilter.hide();
        }
        saveOptions();
        this.setVisible(false);
        removeAllTabs();
        clearText();
        MLEditorServices.builtinRemoveFileListener(sFindFiles, null);
    }

    private void createPopupMenu() {
        fPopupMenu = new MJPopupMenu();
        fPopupMenu.add(new CloseCurrentTabAction());
        fPopupMenu.add(fCloseTabsAction);
    }

    private void saveOptions() {
        FindFilesPrefs.setMatchCase(fCaseCheckbox.isSelected());
        FindFilesPrefs.setSearchType(fSearchTypeCombo.getSelectedIndex());
        FindFilesPrefs.setSearchSubdirs(fSubDirCheckbox.isSelected());
        // An empty field leaves the saved limit unchanged; trimming removes blank mask positions
        // before parsing.
        if (fFileSizeLimitField.getText().trim().length()>0)
        FindFilesPrefs.setMaxFileSize(Integer.parseInt(fFileSizeLimitField.getText().trim()));
        FindFilesPrefs.setFileSizeState(fFileSizeCheck.isSelected());
        FindFilesPrefs.setShowFullPath(sPathnamesCheckbox.isSelected());
        FindFilesPrefs.setExclusionState(fExcludeExtCheck.isSelected());
        FindFilesPrefs.setFilters(comboItemsToPrefString(fFileTypeCombo, "\t"));

        FindFilesPrefs.setFilterType((String)fFileTypeCombo.getSelectedItem());
        // x and y are stored in the Rectangle's width and height; invoke reads them back the same
        // way.
        FindFilesPrefs.setWindowLoc( new Rectangle( sFindFiles.getLocation().x, sFindFiles.getLocation().y));
        FindFilesPrefs.setWindowSize( new Rectangle( sFindFiles.getSize().width, sFindFiles.getSize().height));
    }

    private void clearText() {
        fFilesContainingCombo.setSelectedItem("");
        fFilesNamedCombo.setSelectedItem("");
    }
    
    /**
     * Removes the current tab from the tabbedpane and resets whatever needs to be reset
     */
    private void removeCurrentTab() {        
        // When the last tab closes, the tabbed pane is taken out and a fresh placeholder panel
        // takes its place.
        if (fTabbedPane.getTabCount() > 0) {
            int selectedIndex = fTabbedPane.getSelectedIndex();
            fTabbedPane.remove(selectedIndex);
            
            // If there are no remaining tabs the
            // reset the fEmptyPanel and dispose of the
            // tabbedpane
            if (fTabbedPane.getTabCount() == 0) {
                fRightPanel.remove(fTabbedPane);
                fEmptyPanel = new FindResultsPanel(false);
                fRightPanel.add(fEmptyPanel, BorderLayout.CENTER);
                
                // Disable the X button since there are no panels
                fXButton.setEnabled(false);
                fCloseAllButton.setEnabled(false);
            }
        }
    }

    /**
     * Removes all the tabs.
     */
    private void removeAllTabs() {
        // Calls removeCurrentTab once per tab; each call removes the selected tab, so after this
        // loop none remain.
        for (int i = fTabbedPane.getTabCount()-1; i >= 0; i--) {
            removeCurrentTab();
        }
    }


    /**
     * Restores the defaults of the window
     */
    public static void restoreDefaults() {
        // Must run after the window exists. It resets the controls only; the preferences change on
        // the next Find or close, when saveOptions runs.
        if (SwingUtilities.isEventDispatchThread()) {
            sFindFiles.clearText();
            sFindFiles.fSearchTypeCombo.setSelectedIndex(0);
            sFindFiles.fFileTypeCombo.setSelectedIndex(0);
            sFindFiles.fCaseCheckbox.setSelected(false);

            if(sPathnamesCheckbox.isSelected()) {
                sPathnamesCheckbox.setSelected(false);
                sFindFiles.showFullPathnames(false);
            }
            sLookinCombo.setSelectedIndex(0);
            sFindFiles.fSubDirCheckbox.setSelected(false);
            // Defaults turn the size limit and the exclusions on.
            sFindFiles.fFileSizeCheck.setSelected(true);
            sFindFiles.fFileSizeLimitField.setEnabled(true);
            sFindFiles.fFileSizeLimitField.setText("500");
            sFindFiles.fExcludeExtCheck.setEnabled(true);
            sFindFiles.fExcludeExtCheck.setSelected(true);
            sFindFiles.fEditExtButton.setEnabled(true);
            sFindFiles.fFileSizeLimitField.setText(String.valueOf(FindFilesPrefs.sMaxFileSizeDefault));
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    restoreDefaults();
                }
            });
        }
    }

    /**
     * Maintains the most recently used entries of the combo boxes
     */
    private void updateComboboxes() {
        // Maintain the MRU of textFields
        String theTextFilter = ((fFilesContainingCombo.getEditor()).getItem()).toString();
        // Non-empty texts move to the top of their lists, most recent first.
        if (theTextFilter != null && theTextFilter.length() > 0) {
            setComboboxText(theTextFilter, fFilesContainingCombo);
        }

        // Maintain the MRU of textFields
        theTextFilter = ((fFilesNamedCombo.getEditor()).getItem()).toString();
        if (theTextFilter != null && theTextFilter.length() > 0) {
            setComboboxText(theTextFilter, fFilesNamedCombo);
        }

        // Update the file type filter combobox
        theTextFilter = ((fFileTypeCombo.getEditor()).getItem()).toString();
        // A new type filter is appended. Once the list holds more than 12 items, the entry just
        // after the default filters is removed first; it is the oldest added one. Example: 13
        // items with 4 defaults removes index 4, then adds the new one.
        int index = getComboIndex(theTextFilter, fFileTypeCombo);
        if (index == -1) {
            if (fFileTypeCombo.getItemCount() > 12) {
                fFileTypeCombo.removeItem(fFileTypeCombo.getItemAt(prefStringToArray(FindFilesPrefs.getDefaultFileFilters(), "\t").length));
            }
            fFileTypeCombo.addItem(theTextFilter);
        }
    }

    /**
     * Moves an existing entry to the top or inserts a new one there, and selects it; no size limit
     * is applied here.
     */
    private void setComboboxText(String iText, MJComboBox iCombo) {
        int index = getComboIndex(iText, iCombo);
        if (index != -1) {
            iCombo.removeItemAt(index);
            iCombo.insertItemAt(iText, 0);
            iCombo.setSelectedIndex(0);
        } else {
            iCombo.insertItemAt(iText, 0);
            iCombo.setSelectedIndex(0);
        }
    }

    /**
     * Returns the last matching index or -1; every item must be a String for the cast.
     */
    private static int getComboIndex(String iString, MJComboBox iCombo) {
        int index = -1;
        int itemCount = iCombo.getItemCount();
        String val = null;
        for (int i = 0; i < itemCount; i++) {
            val = (String)iCombo.getItemAt(i);
            if (val.equals(iString))
                index = i;
        }
        return index;
    }

    /**
     * Accessor method to get the custom Action that removes tabs
     */
    static RemoveTabAction getRemoveTabAction() {
        return sRemoveTabAction;
    }
    
    /**
     * Sets the current editor file name; lets unit tests set it
     * without going through the editor.
     */
    public static void setEditorFilename(String iString) {
        // Lets tests set the editor file without opening the editor.
        fCurrentEditorFile = iString;
    }
    //---------------------------------------------------
    // Listener method for opening of files
    //---------------------------------------------------
    public void fileChanged(FileEvent iFileEvent) {}

    /**
     * Editor entries are removed only once no documents remain open.
     */
    public void fileClosed(FileEvent iFileEvent) {
        removeEditorOptions();
    }

    public void fileDeleted(FileEvent iFileEvent) {}

    public void fileOpened(FileEvent iFileEvent) {
        addEditorToLookin();
    }

    public void fileRenamed(FileEvent iFileEvent) {}

    public void fileSaved(FileEvent iFileEvent) {}

    /**
     * Inserts the two editor entries at indices 1 and 2, following the current-folder item at 0.
     * The presence of the current-file entry decides whether both are added.
     */
    private static void addEditorToLookin() {
        if (SwingUtilities.isEventDispatchThread()){
            
            int index = getComboIndex(sRes.getString("filter.EditorCurrentFile"), sLookinCombo);
            if (MLEditorServices.builtinGetNumOpenDocuments() > 0 && index == -1) {
                sLookinCombo.insertItemAt(sRes.getString("filter.EditorCurrentFile"), 1);
                sLookinCombo.insertItemAt(sRes.getString("filter.EditorAllOpenFiles"), 2);
            }
        } else {
            SwingUtilities.invokeLater(new Runnable() { public void run() { addEditorToLookin(); } });
        }
    }

    /**
     * New paths are added to the combo and appended tab-separated to the saved list; the
     * constructor trims that list to the last 8 the next time a window is built. Selecting the
     * item fires LookinListener.
     */
    private void addItemToLookInComboOnEventThread(final String iLabel, final boolean iSelect) {
        if (SwingUtilities.isEventDispatchThread()) {
            int index = getComboIndex(iLabel, sLookinCombo);
            // If it is not already in the box
            if (index == -1) {
                sLookinCombo.addItem(iLabel);
                String userEntered = FindFilesPrefs.getUserLookins();
                FindFilesPrefs.setUserLookins(userEntered.concat("\t"+iLabel));
            }
            if (iSelect) {
                sLookinCombo.setSelectedIndex(getComboIndex(iLabel, sLookinCombo));
            }
        } else {
            SwingUtilities.invokeLater(new Runnable() { public void run() { addItemToLookInComboOnEventThread(iLabel, iSelect); } });
        }
    }

    /**
     * Runs only on the event thread, rescheduling itself otherwise; it removes nothing while any
     * document is open.
     */
    private void removeEditorOptions() {
        if (SwingUtilities.isEventDispatchThread()) {
            int index = 0;
            if (MLEditorServices.builtinGetNumOpenDocuments() == 0) {
                index = getComboIndex(sRes.getString("filter.EditorCurrentFile"), sLookinCombo);
                if (index > -1) {
                    sLookinCombo.removeItemAt(index);
                }
                index = getComboIndex(sRes.getString("filter.EditorAllOpenFiles"), sLookinCombo);
                if (index > -1) {
                    sLookinCombo.removeItemAt(index);
                }
            }
        } else {
            SwingUtilities.invokeLater(new Runnable() { public void run() { removeEditorOptions(); } });
        }
    }
    
    private class MyContainsItemChangedListener implements java.awt.event.ItemListener {
        public void itemStateChanged(java.awt.event.ItemEvent iItemEvent) {
            // Typing or picking Find what text changes whether Find and Clear can be used.
            enableDisableFindClear();
        }
    }
    private class MyItemChangedListener implements java.awt.event.ItemListener {
        public void itemStateChanged(java.awt.event.ItemEvent iItemEvent) {
            // Picking a name can add or remove a period, which turns the type filter and
            // exclusions on or off.
            checkFileTypeComboEnabledState();
            enableDisableFindClear();
        }
    }
    
    private void checkFileTypeComboEnabledState() {
        String fileName = fFilesNamedCombo.getEditor().getItem().toString();
        // A period in the name pattern disables the type filter. Example: "foo.m" disables it,
        // while "foo" or "*test" enables it.
        if (fileName == null || fileName.indexOf(".") == -1) {
            if (fFileTypeCombo != null) {
                fFileTypeCombo.setEnabled(true);
                fFileTypeLabel.setEnabled(true);
            }
        } else {
            if (fFileTypeCombo != null) {
                fFileTypeCombo.setEnabled(false);
                fFileTypeLabel.setEnabled(false);
            }
        }
        enableDisableExclusions();
    }
    private class FileNameKeyListener extends KeyAdapter{
        public void keyPressed(KeyEvent eve) {
            // Enter starts a search only while the button shows Find, so it cannot restart one
            // during a run.
            if (eve.getKeyCode() == KeyEvent.VK_ENTER) {
                if (fFindButton.isEnabled()) {
                    if (fFindButton.getAction() == fStartFindAction) {
                        fStartFindAction.actionPerformed(new ActionEvent(this, FIND_ACTION, "the event"));                   
                    }
                }
            }
        }
        /**
         * Recomputed after each key, because typing in the editor may fire no item event.
         */
        public void keyReleased(KeyEvent eve) {
            checkFileTypeComboEnabledState();
            enableDisableExclusions();
            enableDisableFindClear();
        }

    }
    
    /**
     * Used for enabling/disabling the Clear and Find buttons if 
     * there is text in either of the file name boxes.
     */
    
    private void enableDisableFindClear() {
        // Find needs a name, Find what text, or a specific file type; Clear considers only the
        // first two, since it clears only those. The editor components must be JTextFields for
        // these casts.
        fFindButton.setEnabled(((((JTextField)(fFilesNamedCombo.getEditor()).getEditorComponent()).getText().length() != 0) ||
                                 (((JTextField)(fFilesContainingCombo.getEditor()).getEditorComponent()).getText().length() != 0) ||
                                 (!(isFileTypeAll())
                                 && ((JTextField)(fFileTypeCombo.getEditor()).getEditorComponent()).getText().length() != 0)));
        

        fClearTextButton.setEnabled(((((JTextField)(fFilesNamedCombo.getEditor()).getEditorComponent()).getText().length() != 0) ||
                                      (((JTextField)(fFilesContainingCombo.getEditor()).getEditorComponent()).getText().length() != 0)));
}
    
    private class WindowCloseListener extends WindowAdapter {
        public void windowClosing(WindowEvent eve) {
            closeWindow();
        }
    }

    private class LookinListener implements ItemListener {
        /**
         * Choosing Browse switches the selection back to index 0 and opens the folder chooser; the
         * chosen folder is added and selected later. A blank text restores the last valid choice,
         * and any other valid index is recorded.
         */
        public void itemStateChanged(java.awt.event.ItemEvent iItemEvent) {
            String theField = (String)sLookinCombo.getSelectedItem();
            if (iItemEvent.getStateChange() == ItemEvent.SELECTED && 
                theField.equals(sRes.getString("filter.Browse")) && 
                !fTesting) {
                sLookinCombo.setSelectedIndex(0);
                MJFolderChooser.browseForFolder(sFindFiles, sRes.getString("msg.ChooseFolder"), new FolderChooserListener());
            } else if (theField.length() == 0) {
                sLookinCombo.setSelectedIndex(fLookinCurrentItem);
            } else {
                if (sLookinCombo.getSelectedIndex() != -1) {
                    fLookinCurrentItem = sLookinCombo.getSelectedIndex();
                }
            }
        }
    }

    private class FolderChooserListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // The action command carries the chosen folder path.
            String selectedPath = e.getActionCommand();
            addItemToLookInComboOnEventThread(selectedPath, true);
        }
    }

    class ShowPathnamesListener implements ActionListener {
        public void actionPerformed(ActionEvent iEvent) {
            // Sets the display of full pathnames to the appropriate
            // value set by the checkbox.
            showFullPathnames(sPathnamesCheckbox.isSelected());
        }
    }

    class CloseAction extends AbstractAction {
        public CloseAction() {
            super(sRes.getString("button.Close"));
        }
        public void actionPerformed(ActionEvent e) {
            closeWindow();
        }
    }
    
    class CloseTabsAction extends AbstractAction {
        public CloseTabsAction() {
            super(sRes.getString("button.CloseResults"));
        }
        public void actionPerformed(ActionEvent e) {
            removeAllTabs();
        }
    }

    class StopAction extends AbstractAction {
        public StopAction() {
            super(sRes.getString("button.StopFind"));
        }
        public void actionPerformed(ActionEvent e) {
            // Stop restores the Find button at once unless a search thread is running; that
            // thread restores it when it ends at its next check of fInterruptFind.
            sFindFiles.setCursor(Cursor.getDefaultCursor());            
            stopSearch();
            if (!fThreadInProgress)
                fFindButton.setAction(fStartFindAction);
        }
    }

    class HelpAction extends AbstractAction {
        public HelpAction() {
            super(sRes.getString("button.Help"));
        }
        public void actionPerformed(ActionEvent e) {           
            MLHelpServices.displayTopic(MLHelpServices.getMapfileName("matlab", "matlab_env"), "findfiles");
        }
    }

    class ClearAction extends AbstractAction {
        public ClearAction() {
            super(sRes.getString("button.Clear"));
        }
        public void actionPerformed(ActionEvent e) {
            clearText();
            enableDisableFindClear();
        }
    }

    class FindAction extends AbstractAction {
        public FindAction() {
            super(sRes.getString("button.Find"));
        }
        public void actionPerformed(ActionEvent e) {
            // An empty limit field is refilled from the saved limit, so saveOptions does not parse
            // blank text.
            if  (fFileSizeLimitField.getText() == null || fFileSizeLimitField.getText().trim().equals("")) {
                fFileSizeLimitField.setText(String.valueOf(FindFilesPrefs.getMaxFileSize()));            
            }
            
            //Save Options that are editable
            saveOptions();
            sFindFiles.setCursor(Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));   
            // Swapped to Stop before the search starts; the thread or abortFind swaps it back.
            fFindButton.setAction(fStopFindAction);
            // Cleared before doFind, so an earlier Stop does not cancel this search.
            fInterruptFind = false;
            doFind();
        }
    }
    
    class RemoveTabAction extends MJAbstractAction {
        public RemoveTabAction() {
            super();
            // The icon is loaded through sFindFiles's class loader; sFindFiles is already assigned
            // when the first constructor builds this action.
            ImageIcon theImg = new ImageIcon(sFindFiles.getClass().getResource("/com/mathworks/mwswing/resources/closebox.gif"));
            setButtonOnlyIcon(theImg);
            setTip(sRes.getString("button.ClosePanel"));
        }
        public void actionPerformed(ActionEvent ae) {
            removeCurrentTab();
        }
    }
    
    class CloseCurrentTabAction extends MJAbstractAction {
        public CloseCurrentTabAction() {
            super(sRes.getString("popup.ClosePanel"));
        }
        public void actionPerformed(ActionEvent ae) {
            removeCurrentTab();
        }
    }
    
    // Checkbox that makes fireStateChanged() callable from outside
    class MyCheckbox extends MJCheckBox {
        public MyCheckbox(String iLabel) {
            super(iLabel);
        }
        /**
         * Public so that code outside the checkbox can trigger its change listeners.
         */
        public void fireStateChanged() {
            super.fireStateChanged();
        }
    }
    
    // Nested class that listens to color preference changes
    private class FindColorListener implements PrefListener {
        // This is the method that is fired when ever the user changes the color
        // via the preferences interface
        public void prefChanged(PrefEvent iPrefEvent) {
            // Only the two color keys registered in the constructor are handled; any other key is
            // ignored.
            String key = iPrefEvent.getPrefKey();
            if (key.equals("ColorsText")) {
                setTextColor();
            } else if (key.equals("ColorsBackground")) {
                setBackgroundColor();
            }
        }
    }
    
    /**
     * Updates the last results panel, the placeholder if present, and each tab, so new and
     * existing panels match.
     */
    private void setBackgroundColor() {
        Color c = com.mathworks.services.ColorPrefs.getBackgroundColor();
        sBackgroundColor = c;
        if (fResultsPanel != null)  {
            fResultsPanel.setBackgroundColor(sBackgroundColor);
        }
        if (fEmptyPanel != null) {
            fEmptyPanel.setBackgroundColor(sBackgroundColor);
        }
            int c_size = fTabbedPane.getComponentCount();
            FindResultsPanel theTemp;
            for (int k = 0; k < c_size; k++) {
            theTemp = (FindResultsPanel)fTabbedPane.getComponentAt(k);
            theTemp.setBackgroundColor(sBackgroundColor);
        }
    }
    
    /**
     * Applies the new font's row height to every open results table.
     */
    private void setTableFont(Font iFont) {
            int c_size = fTabbedPane.getComponentCount();
            FindResultsPanel theTemp;
            for (int k = 0; k < c_size; k++) {
            theTemp = (FindResultsPanel)fTabbedPane.getComponentAt(k);
            theTemp.setTableRowHeight(iFont);
        }
    }
    
    static Color getBackgroundColor() {
        return sBackgroundColor;
    }
    static Color getTextColor() {
        return sForegroundColor;
    }
    private void setTextColor() {
        // For foreground color set the foreground views
        sForegroundColor = com.mathworks.services.ColorPrefs.getTextColor();
            int c_size = fTabbedPane.getComponentCount();
            FindResultsPanel theTemp;
            for (int k = 0; k < c_size; k++) {
            theTemp = (FindResultsPanel)fTabbedPane.getComponentAt(k);
            theTemp.setForegroundColor(sForegroundColor);
        }
    }

    static Font getTextFont () {
        return FindFiles.sTextFont;
    }

    static boolean getFontAntialiased () {
        return AntialiasedFontPrefs.isDesktopFontAntialiased();
    }
    private class MyFontListener implements FontListener, AntialiasedFontListener {
        /**
         * The font is stored for new tabs and applied to existing ones.
         */
        public void fontChanged(Font theFont) {
            FindFiles.sTextFont = theFont;
            setTableFont(theFont);
        }
        /**
         * Only the most recent results panel gets the anti-aliasing change.
         */
        public void antialiasedChanged (boolean iAliased) {
            // Send the updated anti-aliasing flag to the table
            // so it can update accordingly.
            if (fResultsPanel != null)
                fResultsPanel.setFontAntialiased(iAliased);
        }
    }
    
    private class EditExclusionsAction extends MJAbstractAction {
        public EditExclusionsAction() {
            super(sRes.getString("button.editExclusions"));
        }
        /**
         * The dialog is created once with this window as owner and shown again on later clicks.
         */
        public void actionPerformed(ActionEvent ae) {
            if (fExtFilter == null) {
                fExtFilter = new FileExtensionFilter(sFindFiles);
            }
            fExtFilter.show();
        }
    }
    /**
     * Tokens are trimmed, and repeated delimiters collapse. Example: "a\t\tb\t" gives {"a", "b"}.
     */
    private String[] prefStringToArray(String pref, String delimeter){
        StringTokenizer tokenizer = new StringTokenizer(pref, delimeter);
        String[] strArray = new String[tokenizer.countTokens()];
        int counter = 0;
        while (tokenizer.hasMoreTokens()) {
            strArray[counter++] = tokenizer.nextToken().trim();
        }
        return strArray;
    }
    /**
     * Unlike prefStringToArray, tokens are not trimmed, so exclusion entries must match extensions
     * exactly.
     */
    private ArrayList prefStringToArrayList(String pref, String delimeter){
        StringTokenizer tokenizer = new StringTokenizer(pref, delimeter);
        ArrayList strArray = new ArrayList();
        while (tokenizer.hasMoreTokens()) {
            strArray.add( tokenizer.nextToken());
        }
        return strArray;
    }
    
    /**
     * Each item is followed by the delimiter, for example "a\tb\t"; the trailing one yields no
     * token when the string is split again.
     */
    private String comboItemsToPrefString(MJComboBox iCombo, String del) {
        String myPref = "";
        for (int i =0; i< iCombo.getItemCount(); i++) {
            myPref = myPref.concat(iCombo.getItemAt(i) + del);
        }
        return myPref;
    }

    private class ExclusionCheckboxList implements ActionListener {
        /**
         * The Edit button follows the checkbox at once; enableDisableExclusions may override this
         * when the name pattern changes.
         */
        public void actionPerformed(ActionEvent ae) {
            fEditExtButton.setEnabled(fExcludeExtCheck.isSelected());
        }
    }
    private class FileSizeCheckboxList implements ActionListener {
        public void actionPerformed(ActionEvent ae) {
            fFileSizeLimitField.setEnabled(fFileSizeCheck.isSelected());
        }
    }
    private class MouseTabListener extends MouseAdapter implements MouseMotionListener {
        public void mouseMoved(MouseEvent e){}//Do nothing
        public void mouseDragged(MouseEvent e){}//Do nothing
        
        /**
         * Depending on the platform the popup trigger comes on press or on release, so both are
         * checked.
         */
        public void mousePressed(MouseEvent e) {
            showPopup(e);        
        }
        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                showPopup(e);        
            }
        }
        
        void showPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                Object source = e.getSource();
                if (source instanceof Component) {
                    fPopupMenu.show((Component)source, e.getX(), e.getY());
                }
            }
        }
    
    }
    
    /*
     * Custom traversal policy to navigate through the components of the window
     */
    
    private class MyFocusTraversalPolicy extends FocusTraversalPolicy {
       
        /**
         * Tab order list; the first combo is repeated at the end, so moving forward from the last
         * item wraps to it.
         */
        private ArrayList iTraversalItems = new ArrayList(19);
        
        private void populateTraversalItems() {
              iTraversalItems.add(0, fFilesNamedCombo);
              iTraversalItems.add(1, fFilesContainingCombo);
              iTraversalItems.add(2, fFileTypeCombo);
              iTraversalItems.add(3, sLookinCombo);
              
              iTraversalItems.add(4, fSubDirCheckbox);
              iTraversalItems.add(5, fFindButton);
              iTraversalItems.add(6, fClearTextButton);
              iTraversalItems.add(7, fFileSizeCheck);
              iTraversalItems.add(8, fFileSizeLimitField);
              iTraversalItems.add(9, fSearchTypeCombo);
              iTraversalItems.add(10, fCaseCheckbox);
              iTraversalItems.add(11, fExcludeExtCheck);
              iTraversalItems.add(12, fEditExtButton);
              
              iTraversalItems.add(13, fTabbedPane);
              
              iTraversalItems.add(14, sPathnamesCheckbox);
              iTraversalItems.add(15, fCloseAllButton);
              iTraversalItems.add(16, fCloseButton);
              iTraversalItems.add(17, fHelpButton);
              iTraversalItems.add(18, fXButton);
              
              //Set the starting point for the next cycle
              iTraversalItems.add(19, fFilesNamedCombo);
          
        }
        /**
         * Returns the next showing and enabled component after the given one
         * @param iComponent
         * @return Component 
         */
        private Component findNextElement(Component iComponent) {
            // Finds the component in the list, then steps forward to the next one that is showing
            // and enabled. Example: after the subfolder checkbox, with Find and Clear disabled, it
            // returns the file size checkbox. A component not in the list gives null.
            Component toReturn = null;
            boolean isComponentAvailable = false;
            ListIterator traversalListIterator = iTraversalItems.listIterator();
            
            //Find the Component. 
            while (traversalListIterator.hasNext()) {
                Component trComp = (Component)traversalListIterator.next();
                if (trComp.equals(iComponent)){
                    //Return the next Component in the list that is visible and enabled
                    while (!isComponentAvailable) {
                        toReturn = (Component)traversalListIterator.next();
                        if (toReturn.isShowing() && toReturn.isEnabled()) {
                            isComponentAvailable = true;
                            return toReturn;
                        }
                    }
                }
            }
            return toReturn;
        }
        /**
         * Walks backward from the end, so for the name combo the repeated copy at the end is met
         * first and the previous item is the X button when that is available.
         */
        private Component findPreviousElement(Component iComponent) {
            Component toReturn = null;
            boolean isComponentAvailable = false;
            ListIterator traversalListIterator = iTraversalItems.listIterator(iTraversalItems.size());
            
            //Find the Component. 
            while (traversalListIterator.hasPrevious()) {
                Component trComp = (Component)traversalListIterator.previous();
                if (trComp.equals(iComponent)){
                    //Return the previous Component in the list that is visible and enabled
                    while (!isComponentAvailable) {
                        toReturn = (Component)traversalListIterator.previous();
                        if (toReturn.isShowing() && toReturn.isEnabled()) {
                            isComponentAvailable = true;
                            return toReturn;
                        }
                    }
                }
            }
            return toReturn;
        }        

        /**
         * The results tabs lead into the table when it has rows, the table into the spinner, and
         * the spinner to the pathnames checkbox. Focus inside a combo's editor hides the popup and
         * moves on from the combo itself.
         */
        public Component getComponentAfter(Container iContainer, Component iComponent) {
            Component toReturn = null;
            
            Container container = iComponent.getParent();
            
            //Special handling for JComboBoxes - when the focus is forwarded
            //to the next element, the popup is not hidden.
            if (iComponent.equals(fTabbedPane)) {
                //If there are rows then go into the table
                if (fResultsPanel.getTable().getRowCount() > 0) {
                    toReturn = fResultsPanel.getTable();
                } else {
                    toReturn = sPathnamesCheckbox;
                }
            } else if (iComponent instanceof JTable) {
                toReturn = fResultsPanel.getSpinner();
            } else if (iComponent instanceof JSpinner) {
                toReturn = sPathnamesCheckbox;
            } else if (container instanceof MJComboBox) {
                ((MJComboBox)container).hidePopup();
                toReturn = findNextElement(container);
            } else {
                toReturn = findNextElement(iComponent);
            }
            
            
            return toReturn;
        }
        /**
         * Reverses the results-area steps: spinner to table, table to tabs, pathnames checkbox to
         * tabs once a results panel exists. Combo editors hide their popup and move back from the
         * combo.
         */
        public Component getComponentBefore(Container iContainer, Component iComponent) {
            Component toReturn = null;
            
            Container container = iComponent.getParent();
            
            //Special handling for JComboBoxes - when the focus is forwarded
            //to the previous element, the popup is not hidden.
            if (iComponent instanceof JTable) {
                toReturn = fTabbedPane;
            } else if (iComponent instanceof JSpinner) {
                toReturn = fResultsPanel.getTable();
            } else if (iComponent.equals(sPathnamesCheckbox) && fResultsPanel != null) {
               //Handle transition from checkbox->fTabbedPane(so the next step is to the table)
                toReturn = fTabbedPane;
            } else if (container instanceof MJComboBox) {
                ((MJComboBox)container).hidePopup();
                toReturn = findPreviousElement(container);
            } else {
                toReturn = findPreviousElement(iComponent);
            }
            return toReturn;
        }

        public Component getDefaultComponent(Container iContainer) {
            return fFilesNamedCombo;
          }

       
        public Component getLastComponent(Container iContainer) {
            return fXButton;
        }

        
        public Component getFirstComponent(Container iContainer) {
            return fFilesNamedCombo;
        }
        
    }
    
    //--------------------------------------------------------------------------
    //---------------------------TEST UTILITIES---------------------------------
    //--------------------------------------------------------------------------
    
    /**
     * Method to initialize the search results for the test case
     *
     *
     */
    private void initializeForTestingFilenames(String iStringToSearch) {
        
        
        // Prepares a name-only search by hand: a fixed name pattern "foo", an empty visited list
        // and a new results tab.
        fDirListSearched = new java.util.Vector();
        fFilesNamedCombo.setSelectedItem(iStringToSearch);
        fFindFileNameOnly = true;
        fNameString = "foo";
        
        // Create the Results Panel that will hold the hits.
            fResultsPanel = new FindResultsPanel(true);
            addNewSearchPanel(fResultsPanel);
    }
    
    /**
     * Turn on/off the use of test utilities
     * 
     * @param iTesting
     */
    private static void setTestingFlag(boolean iTesting) {
        // Must be set before the window is built to change the Look in list; it also stops Browse
        // from opening the folder chooser.
        fTesting = iTesting;
    }
    /**
     * Properly clean up the test utilities so as to not make matlab crash when
     * more than one test case is run.
     *
     */
    private static void cleanUpTesting() {
         // The next invoke then builds a new window.
         sFindFiles = null;
    }
    
}
