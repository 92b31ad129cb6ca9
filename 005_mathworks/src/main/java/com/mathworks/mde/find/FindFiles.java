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
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.MaskFormatter;

/**
 * Singleton Find Files window. It listens to the Editor for opened and closed files, so Lookin
 * offers the editor entries only while documents are open.
 */
public class FindFiles extends MJFrame implements FileListener
{
    /**
     * Shared by every inner action and listener; the constructor loads it before any of them is
     * built.
     */
    static ResourceBundle sRes;

    // Find button actions
    public static final int FIND_ACTION = 1;
    public static final int REPLACE_ACTION = 2;
    public static final int REPLACE_ALL_ACTION = 3;
    public static final int STOP_ACTION = 4;
    public static final int CLOSE_ACTION = 5;
    public static final int FIND_BACK_ACTION = 6;

    // radio button/checkbox choices
    public static final int MATCH_CASE = 1;
    /**
     * Distinct powers of two, so choices combine in one int: MATCH_CASE | WHOLE_WORD is 5.
     */
    public static final int WRAP_AROUND = 2;
    public static final int WHOLE_WORD = 4;
    public static final int REVERSE = 8;

    // Find & Replace Prefs
    protected static final String PREF_MATCH_CASE = "ReplaceMatchCase";
    protected static final String PREF_WRAP_AROUND = "ReplaceWordWrap";
    protected static final String PREF_WHOLE_WORD = "ReplaceWholeWord";
    protected static final String PREF_SUBDIRS = "ReplaceSubdirs";
    private static final String MAX_TABS = "MaxTabs";
    private static final String FIND_PREFS = "FindFiles";
    
    // this is a singleton dialog
    static FindFiles sFindFiles;

    private static String sTITLE;
    
    // presentation of filenames fully qualified 
    // or starting from the top directory searched
    private static MyCheckbox sPathnamesCheckbox;

    // the name of the document in the editor that has focus
    private static String fCurrentEditorFile;

    // colors and fonts shared by all the results panels
    private static Color sBackgroundColor = Color.white;
    private static Color sForegroundColor = Color.black;
    private static Font sTextFont;
    
    // set up the controls
    private MJComboBox fFilesNamedCombo;         // source
    private MJComboBox fFilesContainingCombo;    // target
    private MJCheckBox fSubDirCheckbox;          // search subdirectories
    private MJCheckBox fCaseCheckbox;            // match case
    private MJComboBox fFileTypeCombo;           // filetype
    private MJComboBox fSearchTypeCombo;         // contains word or match whole word
    private static MJComboBox sLookinCombo;      // directories to search

    private MJLabel fFileTypeLabel;

    private MJTabbedPane fTabbedPane;

    // used to query MATLAB for its current directory
    private Matlab fMatlab;

    // find results, empty (until a search), and options panels
    private FindResultsPanel fResultsPanel;
    private MJPanel fRightPanel;
    private FindResultsPanel fEmptyPanel;
    private MJPanel fOptionsPanel;
    private MJPanel fLeftPanel;

    // tab close, find, and close all buttons
    private MJButton fXButton;
    private MJButton fFindButton;
    private MJButton fCloseButton;
    private MJButton fCloseAllButton;
    private MJButton fHelpButton;
    private MJButton fClearTextButton;

    // find button actions--stop is only enabled during find operation
    private StopAction fStopFindAction;
    private FindAction fStartFindAction;
    
    // extension controls
    private MJCheckBox fExcludeExtCheck;
    private MJButton fEditExtButton;

    // file size controls
    private MJCheckBox   fFileSizeCheck;
    private MJFormattedTextField fFileSizeLimitField;

    // global var for closing tabs...it's a singleton
    private static RemoveTabAction sRemoveTabAction;
    
    // globals used in find thread
    private int fNumHits;
    /**
     * Upper bound on result tabs, taken from the "FindFilesMaxTabs" preference with 10 as default;
     * addNewSearchPanel drops the oldest tab beyond it.
     */
    private int fMaxTabs;
    private FindInFilesThread fFindThread;
    private volatile boolean fThreadInProgress = false;
    private volatile boolean fInterruptFind = false;
    private String fFindString;
    private String fTabString;
    private String fNameString;
    private String fCurrentMatlabDir;
    private String fSeparator = File.separator;
    private int fLookinCurrentItem;
    private int fTypeCurrentItem;
    private boolean fFindFileNameOnly = false;
    private Vector fDirListSearched;
    private FileExtensionFilter fExtFilter;
    /**
     * Exclusion list read from preferences at the start of each search.
     */
    private ArrayList fCurrentExclusions; 
    
    // the engine that searches the file contents
    private Grep fGrep = null;

    // context menu for removing all the tabs or just the current tab
    private MJPopupMenu fPopupMenu;
    private CloseTabsAction fCloseTabsAction;

    // test flag indicates whether we are in testing or real mode
    private static boolean fTesting = false;

    /**
     * Builds the whole dialog. Only the first instance is stored in sFindFiles and given fMatlab;
     * every construction reassigns the static combo and checkbox.
     */
    public FindFiles()
    {
        // if this is the first instance, 
        // save off its reference for later retrieval
        // and set up the Matlab engine
        if (sFindFiles == null) 
        { 
			fMatlab = new Matlab();
        	sFindFiles = this; 
        }
               
        // sRes must be loaded before any action or listener below is created, because their
        // constructors read it.
        sRes = ResourceBundle.getBundle("com.mathworks.mde.find.resources.RES_FindFiles");
        sTITLE = sRes.getString("title.FindFiles");

        // set the title
        setTitle(sTITLE);
        setName("FindFilesFrame");
        getAccessibleContext().setAccessibleName(sRes.getString("title.FindFiles"));
        
        //
        // The results and empty panels are added to the right panel as needed.
        // The left panel is static.
        //
        // Construct the Panel for placement on the right half the FindFiles window
        fRightPanel = new MJPanel(new BorderLayout());
        fRightPanel.setName("RightSidePanel");
        
        // Construct the Panel for placement on the left half the FindFiles window
        fLeftPanel = new MJPanel(new BorderLayout());
        fLeftPanel.setName("LeftSidePanel");

        MJSplitPane jsplit = new MJSplitPane(JSplitPane.HORIZONTAL_SPLIT, fLeftPanel, fRightPanel);
        jsplit.setName("Splitpane");
        // construct all the components
        MJLabel findFileNamed = new MJLabel(sRes.getString("label.FindFileNamed"));
        MJLabel findWhat = new MJLabel(sRes.getString("label.Findwhat"));
        MJLabel lookIn = new MJLabel(sRes.getString("label.Lookin"));

        // default to the current dir
        int prefNumber = 0;
        
        // construct the filename we're looking for field
        fFilesNamedCombo = new MJComboBox();
        fFilesNamedCombo.getEditor().getEditorComponent().
                addKeyListener(new FileNameKeyListener());
        fFilesNamedCombo.addItemListener(new MyItemChangedListener());
        fFilesNamedCombo.setEditable(true);
        fFilesNamedCombo.setName("FindFilesNamedCombo");
        Component filesNamedEditorComponent = fFilesNamedCombo.getEditor().getEditorComponent();
        if (filesNamedEditorComponent instanceof Accessible)
        {
            AccessibleContext ac = ((Accessible) filesNamedEditorComponent).
                    getAccessibleContext();
            if (ac != null)
            {
                ac.setAccessibleName(sRes.getString("acc.FindFileNamed"));
            } 
        }
        
        // construct the text field for things we'll be looking for
        fFilesContainingCombo = new MJComboBox();
        FileNameKeyListener listener = new FileNameKeyListener();
        fFilesContainingCombo.getEditor().getEditorComponent().addKeyListener(listener);
        fFilesContainingCombo.setEditable(true);
        fFilesContainingCombo.addItemListener(new MyContainsItemChangedListener());
        fFilesContainingCombo.setName("FindFilesContainingCombo");
        fFilesNamedCombo.setName("FindFilesNamedCombo");        
        Component filesContainingEditorComponent = fFilesContainingCombo.getEditor().getEditorComponent();
        if (filesContainingEditorComponent instanceof Accessible)
        {
            AccessibleContext ac2 = ((Accessible) filesContainingEditorComponent).
                    getAccessibleContext();
            if (ac2 != null)
            {
                ac2.setAccessibleName(sRes.getString("acc.Findwhat"));            
            } 
        }
        
        // add browse, user prefs, and the currently edited file 
        // to the lookin combo
        // if editor files exist, then we can add them to Lookin
        int itemPos = 0;
        // Lookin order is built-in entries first, then Browse, then up to 8 saved paths. Current
        // Directory needs MATLAB or fTesting. addEditorToLookin later inserts the editor entries
        // at positions 1 and 2.
        if (MLEditorServices.builtinGetNumOpenDocuments() > 0) 
        {
            if (Matlab.isMatlabAvailable() || fTesting)
            {
                // insert these items in the beginning of the Lookin combo
                // user prefs will be added after these
                sLookinCombo = new MJComboBox();
                
                sLookinCombo.insertItemAt(sRes.getString("filter.CurrentDirectory"), itemPos++);
            }
            else
            {
                sLookinCombo = new MJComboBox();
            }
            sLookinCombo.insertItemAt(sRes.getString("filter.EditorCurrentFile"), itemPos++);
            sLookinCombo.insertItemAt(sRes.getString("filter.EditorAllOpenFiles"), itemPos++);
            if (Matlab.isMatlabAvailable())
            {
                sLookinCombo.insertItemAt(sRes.getString("filter.EntireMATLABPath"), itemPos++);                
            }
        }
        else 
        {
            if (Matlab.isMatlabAvailable() || fTesting)
            {
                sLookinCombo = new MJComboBox();
                sLookinCombo.insertItemAt(sRes.getString("filter.CurrentDirectory"), itemPos++);
                sLookinCombo.insertItemAt(sRes.getString("filter.EntireMATLABPath"), itemPos++);
            }
            else
            {
                sLookinCombo = new MJComboBox();
            }
        }
        sLookinCombo.insertItemAt(sRes.getString("filter.Browse"), itemPos++);
            
        String userPref = FindFilesPrefs.getUserLookins();
        String list = "";
        if (userPref != null) 
        {
            // suck in a maxNumElements (8) number of user
            // entries,  
            // beginning with the first of "maxNumElements" elements
            // then add them to the desired location within 
            // lookin combobox and create a preference string
            // that stores these
            String[] userEntries = prefStringToArray(userPref);
            // Only the last 8 saved paths are kept: with 11 saved, start is 3 and entries 3 to 10
            // are shown. The preference is rewritten with just those, each followed by ';', or
            // with "" when none were saved.
            int start;
            int maxNumElements = 8;
            if (userEntries.length > maxNumElements)
            {
                start = userEntries.length - maxNumElements;
            }
            else
            {
                start = 0;
            }
            for (int i = start; i  < userEntries.length; i++)
            {
                sLookinCombo.insertItemAt(userEntries[i], itemPos++);
                list = list.concat(userEntries[i] + ";");
            }
        }
        FindFilesPrefs.setUserLookins(list);
        sLookinCombo.addItemListener(new LookinListener());
        sLookinCombo.getEditor().getEditorComponent().
                                addKeyListener(new FileNameKeyListener());
        sLookinCombo.setEditable(true);
        sLookinCombo.setName("LookinCombo");
        Component lookInEditorComponent = sLookinCombo.getEditor().getEditorComponent();
        if (lookInEditorComponent instanceof Accessible)
        {
            AccessibleContext ac = ((Accessible) lookInEditorComponent).
                    getAccessibleContext();
            if (ac != null)
            {
                ac.setAccessibleName(sRes.getString("acc.Lookin"));
            } 
        }
        
        sLookinCombo.setLightWeightPopupEnabled(true);
        // Index 0 is Current Directory when MATLAB is available or fTesting is set; otherwise it
        // is the first editor entry or Browse.
        sLookinCombo.setSelectedIndex(prefNumber);
        
        fSubDirCheckbox = new MJCheckBox(sRes.getString("option.Subdirectories"));
        fSubDirCheckbox.setName("ShowSubdirsCheckbox");
        fSubDirCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("option.Subdirectories"));
               
        // set the value of the subdirs checkbox,  
        // but don't fire the value off until its value is used
        fSubDirCheckbox.setSelected(FindFilesPrefs.isSearchSubdirs());
        
        sPathnamesCheckbox = 
            new MyCheckbox(sRes.getString("option.ShowFullPathnames"));
        sPathnamesCheckbox.addActionListener(new ShowPathnamesListener());
        sPathnamesCheckbox.setName("ShowFullPathNamesCheckbox");
        sPathnamesCheckbox.getAccessibleContext().
            setAccessibleName(sRes.getString("option.ShowFullPathnames"));
        
        // same as above, need to set it and then announce it 
        // when its used
        sPathnamesCheckbox.setSelected(FindFilesPrefs.isShowFullPath());
        
        // add the buttons
        fStopFindAction = new StopAction(); 
        fStartFindAction = new FindAction(); 
        fFindButton = new MJButton(fStartFindAction);
        fFindButton.setName("FindButton");
        fFindButton.getAccessibleContext().setAccessibleName(sRes.getString("acc.Find"));
        // disabled until there is something to search for
        fFindButton.setEnabled(false);

        // set up file size limit
        fFileSizeCheck = new MJCheckBox(sRes.getString("check.fileSize"));
        fFileSizeCheck.setName("fileSizeCheckbox");
        fFileSizeCheck.getAccessibleContext().
            setAccessibleName(sRes.getString("check.fileSize"));
        MJLabel mbLabel = new MJLabel("MB");

        // set up the filesize text field so it only accepts up to five digits
        MaskFormatter formatter;
        try
        {
            // The mask takes exactly five digit positions, so the limit goes up to 99999 MB. If
            // the mask cannot be built, a plain field with no input limit is used instead.
            formatter = new MaskFormatter("#####");
            formatter.setValidCharacters("0123456789");
            fFileSizeLimitField = new MJFormattedTextField(formatter);
        }
        catch (ParseException e1)
        {
            fFileSizeLimitField = new MJFormattedTextField();
        }
        // On focus loss a valid edit is committed; an invalid one is left as typed.
        fFileSizeLimitField.setFocusLostBehavior(JFormattedTextField.COMMIT);
        fFileSizeLimitField.setColumns(5);
        fFileSizeLimitField.setText(String.valueOf(FindFilesPrefs.getMaxFileSize()));
        fFileSizeLimitField.setName("FileSizeField");
        fFileSizeLimitField.getAccessibleContext()
            .setAccessibleName(sRes.getString("acc.FileSizeLimitField"));
        mbLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
        fFileSizeCheck.addActionListener(new FileSizeCheckboxList());
        // now preset the text field and listen for changes
        fFileSizeCheck.setSelected(FindFilesPrefs.isFileSizeState());
        // The field follows the checkbox here, and FileSizeCheckboxList keeps them in step
        // afterwards.
        fFileSizeLimitField.setEnabled(FindFilesPrefs.isFileSizeState());

        MJPanel fileSizePanel = new MJPanel(new BorderLayout());
        fileSizePanel.add(fFileSizeCheck, BorderLayout.WEST);
        fileSizePanel.add(fFileSizeLimitField, BorderLayout.CENTER);
        fileSizePanel.add(mbLabel, BorderLayout.EAST);
                
        // add the file type, search string, and subdir 
        // components to the panel
        fFileTypeLabel = new MJLabel(sRes.getString("label.FileTypeLabel"));
        fFileTypeLabel.setName("FileTypeLabel");
        MJLabel searchTypeLabel = new MJLabel(sRes.getString("label.SearchTypeLabel"));

        // get the current filter preferences and write the 
        // filter type as the current item 
        String[] filters = prefStringToArray(FindFilesPrefs.getFilters());
        // Relies on the filter preference holding at least one entry. A leading "*" is shown as
        // the All Files label, and the line below writes the combo back to the preference, so from
        // then on it holds the label.
        if (filters[0].equals("*"))
        {
            filters[0] = sRes.getString("filter.AllFiles");
        }
        fFileTypeCombo = new MJComboBox(filters);
        FindFilesPrefs.setFilters(comboItemsToPrefString(fFileTypeCombo));
        fFileTypeCombo.setSelectedItem(FindFilesPrefs.getFilterType());
        // fTypeCurrentItem is the last real selection; it is restored when the type text is
        // emptied.
        fTypeCurrentItem = fFileTypeCombo.getSelectedIndex();

        // itemlistener had to be moved down after selelectIndex was
        // called because of potential 0 index selected and no change
        // in selection when setSelectedindex was called
        fFileTypeCombo.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    enableDisableExclusions();
                    if (fFileTypeCombo.getSelectedItem().toString().length() == 0)
                    {
                        fFileTypeCombo.setSelectedIndex(fTypeCurrentItem); 
                    }
                    // the
                    // selectedIdx value is changed to -1 when combo's text is changed
                    // we can ignore it and not update the lastSelectedIdx 
                    else 
                    {
                        if (fFileTypeCombo.getSelectedIndex() != -1) 
                        {
                            fTypeCurrentItem  = fFileTypeCombo.getSelectedIndex();
                        }
                    }
                    enableDisableFindClear();
                };
             });

        // The listener keeps no state, so the instance from the Find what combo is shared here.
        fFileTypeCombo.getEditor().getEditorComponent().addKeyListener(listener);
        
        fFileTypeCombo.setName("FileTypeCombo");
        Component fFileTypeComboEditorComponent = fFileTypeCombo.getEditor().getEditorComponent();
        if (fFileTypeComboEditorComponent instanceof Accessible)
        {
            AccessibleContext ac3 = ((Accessible) fFileTypeComboEditorComponent).
                    getAccessibleContext();
            if (ac3 != null)
            {
                ac3.setAccessibleName(sRes.getString("label.FileTypeLabel"));
            } 
        }
        
        fFileTypeCombo.setEditable(true);

        // extension controls
        fExcludeExtCheck = new MJCheckBox(sRes.getString("check.excludeExt"));
        fExcludeExtCheck.setSelected(FindFilesPrefs.isExclusionState());
        fExcludeExtCheck.setToolTipText(sRes.getString("check.excludeExtTooltip"));
        fExcludeExtCheck.setName("FileExclusionCheckbox");
        fExcludeExtCheck.getAccessibleContext().setAccessibleName(sRes.getString("check.excludeExtTooltip"));
        fEditExtButton = new MJButton(new EditExclusionsAction());
        fEditExtButton.setName("FileExclusionEditButton");
        fEditExtButton.setToolTipText(null);
        fEditExtButton.getAccessibleContext().setAccessibleName(sRes.getString("acc.editExclusions"));
        fExcludeExtCheck.addActionListener(new ExclusionCheckboxList());

        // Runs only after both combos exist, because it reads both editors.
        enableDisableExclusions();
        
        // add the clear button
        fClearTextButton = new MJButton(new ClearAction());
        fClearTextButton.setName("ClearButton");
        fClearTextButton.getAccessibleContext().setAccessibleName(sRes.getString("button.Clear"));
        // disabled until there is text to clear
        fClearTextButton.setEnabled(false);
        
        // create left panel
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        MJPanel fileNamePanel = new MJPanel(gbl);
        fileNamePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 2, 5));
        
        // Each setConstraints call copies gbc, so one instance is reused and only the changed
        // fields are reset. Rows follow gridy, not add order: the file type rows 4 and 5 are added
        // after rows 6 to 8.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbl.setConstraints(findFileNamed, gbc);
        fileNamePanel.add(findFileNamed);
        gbc.gridy = 1;
        gbl.setConstraints(fFilesNamedCombo, gbc);
        fileNamePanel.add(fFilesNamedCombo);
                
        gbc.gridy = 2;
        gbl.setConstraints(findWhat, gbc);
        fileNamePanel.add(findWhat);
        gbc.gridy = 3;
        gbl.setConstraints(fFilesContainingCombo, gbc);
        fileNamePanel.add(fFilesContainingCombo);

        // start adding looking in choices
        gbc.gridy = 6;
        gbl.setConstraints(lookIn, gbc);
        fileNamePanel.add(lookIn);
        gbc.gridy = 7; 
        gbl.setConstraints(sLookinCombo, gbc);
        fileNamePanel.add(sLookinCombo);
        gbc.gridy = 8;
        gbc.insets = new Insets(0, 10, 2, 2);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbl.setConstraints(fSubDirCheckbox, gbc);
        fileNamePanel.add(fSubDirCheckbox);

        // add extension filter choice
        gbc.insets = new Insets(2, 2, 0, 2);
        gbc.gridy = 4;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbl.setConstraints(fFileTypeLabel, gbc);
        fileNamePanel.add(fFileTypeLabel);
        gbc.gridy = 5;
        gbl.setConstraints(fFileTypeCombo, gbc);
        fileNamePanel.add(fFileTypeCombo);
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.NONE;
 
        // add find and clear buttons
        gbc.gridy = 9;
        gbc.weightx = 2;
        gbc.weighty = 2;
        GridBagLayout gbll = new GridBagLayout();
        GridBagConstraints gbcc = new GridBagConstraints();
        MJPanel findAndClear = new MJPanel(gbll);
        gbcc.gridx = 0;
        gbcc.insets = new Insets(2, 2, 2, 2);
        gbcc.gridy = 0;
        gbcc.anchor = GridBagConstraints.CENTER;
        gbll.setConstraints(fFindButton, gbcc);
        findAndClear.add(fFindButton);
        gbcc.gridx = 1;
        gbll.setConstraints(fClearTextButton, gbcc);
        findAndClear.add(fClearTextButton);
        gbl.setConstraints(findAndClear, gbc);
        fileNamePanel.add(findAndClear);
        
        fLeftPanel.add(fileNamePanel, BorderLayout.NORTH);
               
        MJPanel optionsPanelTopHalf = new MJPanel(gbl);
        // add the search type combo and the match case checkbox
        fSearchTypeCombo = new MJComboBox(new String[] 
                                                     {
                sRes.getString("searchType.ContainsWord"),
                sRes.getString("searchType.MatchWholeWord"),
            });
        fSearchTypeCombo.setName("SearchTypeCombo");
        fSearchTypeCombo.setSelectedIndex(FindFilesPrefs.getSearchType());
        fSearchTypeCombo.getAccessibleContext().
            setAccessibleName(sRes.getString("label.SearchTypeLabel"));
        
        fCaseCheckbox = new MJCheckBox(sRes.getString("option.Matchcase"));
        fCaseCheckbox.setName("MatchCaseCheckbox");
        fCaseCheckbox.setSelected(FindFilesPrefs.isMatchCase());
        fCaseCheckbox.getAccessibleContext().setAccessibleName(sRes.getString("option.Matchcase"));
        // add the file size directly to the panel
        // add the search type and case directly to the panel
        gbc.gridwidth = 2;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridy = 1;
        gbl.setConstraints(fileSizePanel, gbc);
        optionsPanelTopHalf.add(fileSizePanel);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(2, 5, 2, 5);
        gbc.gridy = 2;
        gbl.setConstraints(searchTypeLabel, gbc);
        optionsPanelTopHalf.add(searchTypeLabel);
        gbc.gridy = 3;
        gbl.setConstraints(fSearchTypeCombo, gbc);
        optionsPanelTopHalf.add(fSearchTypeCombo);
        gbc.insets = new Insets(2, 0, 2, 5);
        gbc.gridy = 4;
        gbl.setConstraints(fCaseCheckbox, gbc);
        optionsPanelTopHalf.add(fCaseCheckbox);

        optionsPanelTopHalf.setName("AdvancedPanel");

        // add exclusions checkbox and label
        gbc.gridy = 5;
        gbc.gridx = 0;
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbl.setConstraints(fExcludeExtCheck, gbc);
        optionsPanelTopHalf.add(fExcludeExtCheck);
        gbc.weightx = 1;
        gbc.gridy = 5;
        gbc.gridx = 1;
        gbl.setConstraints(fEditExtButton, gbc);
        optionsPanelTopHalf.add(fEditExtButton);

        MJPanel optionsPanel = new MJPanel(new BorderLayout());
        MJPanel optionsPanelNoOptions = new MJPanel(new BorderLayout());
        optionsPanel.setName("EtchedPanel");
        optionsPanel.
            setBorder(BorderFactory.createTitledBorder(null, sRes.getString("title.panelTitle"), 
                                                       TitledBorder.LEFT, TitledBorder.TOP));
        optionsPanel.add(optionsPanelTopHalf, BorderLayout.CENTER);
        fOptionsPanel = new MJPanel(new BorderLayout());
        fOptionsPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        fOptionsPanel.add(optionsPanel, BorderLayout.CENTER);
        
        fOptionsPanel.setName("OptionsPanel");
        optionsPanelNoOptions.add(fOptionsPanel);
        fLeftPanel.add(optionsPanelNoOptions, BorderLayout.SOUTH);
        fLeftPanel.repaint();
        
        // BUILD RIGHT PANEL
        FindColorListener fr = new FindColorListener();
        ColorPrefs.addColorListener("ColorsText", fr);
        ColorPrefs.addColorListener("ColorsBackground", fr);
 
        // x-button panel stays on top
        GridBagLayout xGbl = new GridBagLayout();
        GridBagConstraints xGbc = new GridBagConstraints();
        MJPanel xButtonPanel = new MJPanel(xGbl);
        
        // RemoveTabAction loads its icon through sFindFiles, which is assigned above, so this line
        // must stay after that assignment.
        sRemoveTabAction = new RemoveTabAction();
        fXButton = new MJButton(sRemoveTabAction);
        fXButton.setDefaultCapable(false);
        // Windows only: a fixed 12x12 size for the close box.
        if (PlatformInfo.isWindows())
        {
            fXButton.setPreferredSize(new Dimension(12,12));
        }
        // disable X button by default--only enabled when 
        // results panels are visible
        fXButton.setEnabled(false); 
        fXButton.setName("xButton");
        fXButton.getAccessibleContext().setAccessibleName(sRes.getString("button.ClosePanel"));
        fXButton.setFlyOverAppearance(true);
 
        xGbc.weightx = 2;
        xGbc.gridx = 0;
        xGbc.gridy = 0;
        xGbc.fill = GridBagConstraints.NONE;
        xGbc.anchor = GridBagConstraints.NORTHEAST;
        xButtonPanel.add(fXButton, xGbc);
        
        fTabbedPane = new MJTabbedPane(JTabbedPane.BOTTOM);
        fTabbedPane.setName("TabbedPane");
        fTabbedPane.getAccessibleContext().
            setAccessibleName(sRes.getString("acc.ResultsTabbedPane"));

        fTabbedPane.addTabListener(new MouseTabListener()); 

        // add empty results panel now
        fEmptyPanel = new FindResultsPanel(false);
        fEmptyPanel.setName("EmptyResultsPanel");
        fEmptyPanel.getAccessibleContext().setAccessibleName(sRes.getString("acc.Empty"));
        
        // results panels stays on the bottom
        fRightPanel.add(xButtonPanel, BorderLayout.NORTH);
        
        fEmptyPanel.setPreferredSize(new Dimension(400, 100));
        fRightPanel.add(fEmptyPanel, BorderLayout.CENTER);
        
        MJPanel resultsPanel = new MJPanel(new BorderLayout());
        MJPanel closeAndHelpPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
        
        resultsPanel.add(sPathnamesCheckbox, BorderLayout.WEST);
        
        fCloseButton = new MJButton(new CloseAction());
        fCloseButton.setName("CloseButton");
        fCloseTabsAction = new CloseTabsAction();
        fCloseAllButton = new MJButton(fCloseTabsAction);
        fCloseAllButton.getAccessibleContext().
                                setAccessibleName(sRes.getString("button.CloseResults"));
        fCloseAllButton.setName("CloseTabsButton"); 
        fCloseAllButton.setEnabled(false);  // start out w/ no tabs 
        fCloseButton.getAccessibleContext().setAccessibleName(sRes.getString("button.Close"));
        closeAndHelpPanel.add(fCloseAllButton);
        closeAndHelpPanel.add(fCloseButton);
        fHelpButton = new MJButton(new HelpAction());
        fHelpButton.setName("HelpButton");
        fHelpButton.getAccessibleContext().setAccessibleName(sRes.getString("button.Help"));
        closeAndHelpPanel.add(fHelpButton);
        resultsPanel.setBorder(BorderFactory.createEtchedBorder());
        resultsPanel.add(closeAndHelpPanel, BorderLayout.EAST);

        fRightPanel.add(resultsPanel, BorderLayout.SOUTH);
        
        // add the left and right panels that the window is composed of
        this.getContentPane().add(jsplit);
        
        // set the text and background color from preferences
        sTextFont = FontPrefs.getTextFont();
        // These walk the tabs of fTabbedPane, so they must run after it is created above;
        // fResultsPanel is still null at this point.
        setTextColor();
        setBackgroundColor();

        this.addWindowListener(new WindowCloseListener());
        MyFontListener fontListener = new MyFontListener();
        FontPrefs.addTextFontListener(fontListener);
        AntialiasedFontPrefs.addAAListener(fontListener);
        
        // set the max tabs
        fMaxTabs = Prefs.getIntegerPref("FindFilesMaxTabs", 10); 

        // init the contextual menu for closing tabs
        createPopupMenu();
        
        // now that everything is explicitly laid out, enforce tab order
        setFocusTraversalPolicy(new MyFocusTraversalPolicy());
    }

    private void enableDisableExclusions()
    {
        // disable the exclusions if file filter is specifically filtered by extension
        String nameComboText = fFilesNamedCombo.getEditor().getItem().toString();
        // The exclusion controls are turned off once the name text or the file type gives a
        // specific extension. "*.m" turns them off. In the name text "*.*" leaves them on, and so
        // does the All Files label in the type combo.
        boolean disabled = (nameComboText.indexOf("*.") != -1 && !nameComboText.equals("*.*"));

        if (!disabled)
        {
            disabled = (fFileTypeCombo.getEditor().getItem().toString().indexOf("*.") != -1 
                        && !fFileTypeCombo.getEditor().getItem().toString().equals(sRes.getString("filter.AllFiles")));
        }
        
        // When enabled, the Edit button still follows the checkbox.
        if (!disabled)
        {
            // enable the controls and enable their menu items
            fExcludeExtCheck.setEnabled(true);
            
            // restore the state
            fEditExtButton.setEnabled(fExcludeExtCheck.isSelected());
            
        }
        else 
        {
            // disable the exclusions because the user already specified 
            // file extensions in the filter
            fExcludeExtCheck.setEnabled(false);
            fEditExtButton.setEnabled(false);
        }
    }
    
    static public void invoke()
    {
        invoke(null, null);
    }
    
    /**
     * Shows the singleton dialog and builds it on first use. A visible dialog only gets the new
     * texts and comes to the front. Otherwise the editor listener and editor Lookin entries are
     * added, and on first show the saved location and size are applied. A null fileName or
     * containing leaves that field as it is.
     */
    static private void invoke(String fileName, String containing)
    {
        // determine whether this is the first instance--this
        // goes away when we're done
        boolean firstInstance = (sFindFiles == null);

        // if this is the first time, wait until the 
        // size & location are read in before showing the window
        if (sFindFiles == null)
        {
            new FindFiles();
        }

        // Just bring it back to the front if it's visible
        if (sFindFiles.isVisible())
        {
            setComboboxValues(fileName, containing);
            sFindFiles.toFront();
        }
        else
        {
            // Add a file listener to the Editor
            MLEditorServices.builtinAddFileListener(sFindFiles, null);
 
            // if some editor files are open, add the editor entries to lookin
            addEditorToLookin();
            
            setComboboxValues(fileName, containing);
            
            if (firstInstance)
            {
                // The location preference keeps x in width and y in height, as saveOptions writes
                // it.
                sFindFiles.setLocation(FindFilesPrefs.getWindowLoc().width, FindFilesPrefs.getWindowLoc().height);
                // pack gives a laid-out default size first; a saved size, if there is one, then
                // replaces it.
                sFindFiles.pack();

                if (FindFilesPrefs.getWindowSize() != null)
                {
                    sFindFiles.setSize(FindFilesPrefs.getWindowSize().width, FindFilesPrefs.getWindowSize().height);
                }
            }
	        // Selecting the passed text lets the next keystroke replace it.
	        if(containing != null){
	            sFindFiles.fFilesContainingCombo.getEditor().selectAll();
	        }

            // update the enabled state of the find & clear buttons
            sFindFiles.enableDisableFindClear();

            // set the tab to the filename combobox                               
            // in case it was already visible
            sFindFiles.fFilesNamedCombo.requestFocus();

            sFindFiles.setVisible(true);
        }
    }

    /**
     * Opens the dialog with text in Find what; only its first line is used.
     */
    static public void invoke(String text)
    {
        invoke(null, text);
    }
    
    /**
     * A null argument leaves its field untouched, and both null does nothing. Off the event
     * thread, the call reposts itself to it.
     */
    private static void setComboboxValues(final String fileName, final String containingString)
    {
        if (fileName == null && containingString == null)
        {
            return;
        }
        
        if (SwingUtilities.isEventDispatchThread())
        {
            if (fileName != null)
            {
                sFindFiles.fFilesNamedCombo.setSelectedItem(fileName);
            }
            if (containingString != null)
            {    
                sFindFiles.fFilesContainingCombo.setSelectedItem(formatSearchString(containingString));
            }
        }
        else
        {
            SwingUtilities.invokeLater(new Runnable()
                {
                    public void run() 
                    {
                        setComboboxValues(fileName, containingString);
                    };
                });
        }
    }

    // In case the text includes newline characters only the first line is used,
    // so "aa1\r\naa2\naa3" produces "aa1"
    private static String formatSearchString(String intialText)
    {
        String formattedText = intialText;
        if (intialText != null)
        {
            // Line breaks are delimiters, so leading ones are skipped and "\r\nab" gives "ab". An
            // empty text, or one of only line breaks, has no token and gives "".
            StringTokenizer stringTokenizer = new StringTokenizer(intialText, "\n\r");
            formattedText = stringTokenizer.hasMoreTokens() ? stringTokenizer.nextToken() : "";
        }
        return formattedText;
    }
    
    /**
     * Table model whose column classes come from the first row, so it needs at least one row with
     * no null cell.
     */
    class CustomModel extends DefaultTableModel
    {
        public CustomModel(Object[][] data, Object[] names)
        {
            super(data, names);
        }
        
        public Class getColumnClass(int column) 
        {
            return dataVector.elementAt(0).elementAt(column).
                getClass();
        }
        
        // make all cells immutable
        public boolean isCellEditable(int rowIndex, int colIdx)
        {
            return false; 
        }
    }
    
    /**
     * Runs one search off the event thread. It resolves the Lookin choice to a list of paths,
     * opens a new results tab, searches, then puts the Find action back on the button.
     * fThreadInProgress is true from here until the end of run or abortFind.
     */
    class FindInFilesThread extends Thread
    {
        private String fSearchStr;

        // constructor
        FindInFilesThread(String str)
        {
            fSearchStr = str;
        }

        // thread entry point
        public void run()
        {
            Object[] lookinArray = null;

            fThreadInProgress = true;
            
            // determine what directory is in the combo box and
            // start searching files, keeping a count of the ones 
            // that match
            String files = (String)sLookinCombo.getSelectedItem();
            
            if (files.equals(sRes.getString("filter.CurrentDirectory")))
            {
                lookinArray = new Object[1];
                lookinArray[0] = fCurrentMatlabDir;
            }
            else if (files.equals(sRes.getString("filter.EntireMATLABPath")))
            {
                String[] tempPath = MatlabPath.getPath();
                lookinArray = new Object[tempPath.length];
                lookinArray = tempPath;
            }
            else if (files.equals(sRes.getString("filter.EditorAllOpenFiles")))
            {
                String[] editorFiles = MLEditorServices.builtinGetOpenDocumentNames();
                lookinArray = new Object[editorFiles.length];
                lookinArray = editorFiles;
            } 
            else if (files.equals(sRes.getString("filter.EditorCurrentFile")))
            {
                // Searches the directory that holds the editor's current file, not the file alone.
                // If setEditorFilename recorded no file, the first open document is used.
                lookinArray = new Object[1];
                
                // first check to see if some file has focus & get the absolute path
                if (fCurrentEditorFile == null)
                {
                    fCurrentEditorFile = 
                        MLEditorServices.builtinGetOpenDocumentNames()[0];
                }

                // set the current file
                File currentFile = new File(fCurrentEditorFile);
                lookinArray[0] = currentFile.getParent();
                
                // if the file has no parent directory, search the 
                // current MATLAB directory instead
                if (lookinArray[0] == null)
                {
                    // A file with no parent directory, such as an untitled one, falls back to the
                    // MATLAB current directory, which CwdCallback supplied before this thread
                    // started. Without MATLAB there is no such directory, so the search ends with
                    // an error.
                    if (!Matlab.isMatlabAvailable())
                    {
                        alertUser(sRes.getString("error.CannotSearchUntitledStandalone"));
                        abortFind();
                        return;
                    } 
                    else
                    {
                        lookinArray[0] = fCurrentMatlabDir;
                    }
                }
            }
            else
            {
                // user typed some path or paths in to the combo box,
                // make sure it exists first
                
                // now check for multiple paths with ';' delimiter
                StringTokenizer st = new StringTokenizer(files, ";");                
                // The typed text is added to the Lookin history only once every entry exists.
                // Several paths may be separated by ';' and are trimmed, so "dirA ; dirB"
                // gives two entries. Any entry that does not exist ends the whole search. Text
                // made only of separators has no tokens and fails the existence check below.
                if (st.countTokens() > 0)
                {
                    lookinArray = new Object[st.countTokens()];
                    int i = 0;
                    while (st.hasMoreElements())
                    {
                        lookinArray[i] = st.nextToken().trim();
                        // check to make sure path or file exists.  If it 
                        // doesn't, abort find operation and alert user.
                        if (!new File((String)lookinArray[i]).exists())
                        {
                            Object[] messageArguments = {(String)lookinArray[i]};
                            String message = MessageFormat.format(sRes.getString("error.DoesNotExist"), 
                                                                  messageArguments);
                            alertUser(message);
                            abortFind();
                            return;
                        }
                        i++;
                    }
                }
                else
                {   
                    // check to make sure path or file exists
                    if (!(new File(files).exists()))
                    {
                        Object[] messageArguments = {files};
                        String message = MessageFormat.format(sRes.getString("error.DoesNotExist"), 
                                                              messageArguments);
                        alertUser(message);
                        abortFind();
                        return;
                    }
                    lookinArray = new Object[1];
                    lookinArray[0] = files;
                }
                addItemToLookInComboOnEventThread(files, false);
            }

            // lookinArray stays null only if one of the path sources returned null.
            if (lookinArray == null)
            {
                alertUser(sRes.getString("error.NothingToSearch"));
                abortFind();
                return;
            }
            else
            {
                // The panel is created here but added to the tabs on the event thread; doFind
                // writes results into it through fResultsPanel.
                fResultsPanel = new FindResultsPanel(true);
                if (SwingUtilities.isEventDispatchThread())
                {
                    addNewSearchPanel(fResultsPanel);
                }
                else
                {
                    SwingUtilities.invokeLater(new Runnable() 
                        {
                            public void run()
                            {
                                addNewSearchPanel(fResultsPanel);
                            }
                        });
                }
            }
            doFind(lookinArray);            
            sFindFiles.setCursor(Cursor.getDefaultCursor());

            // set the find button back to find mode
            if (SwingUtilities.isEventDispatchThread())
            {
                fFindButton.setAction(fStartFindAction);
            }
            else
            {
                // fInterruptFind is passed along so a stopped search ends with the cancelled
                // message.
                SwingUtilities.invokeLater(new SetFindButtonAction(fStartFindAction, fInterruptFind));
            }
            fThreadInProgress = false;
            
        } // end run

        /**
         * Searches each resolved entry: directories through findInFiles, plain files directly.
         * numFiles counts files with at least one hit; fNumHits counts every hit.
         */
        private void doFind(Object[] pathList)
        {
            int numFiles = 0;    
            
            // set up or clear the list of directories searched
            if (fDirListSearched == null)
            {
                fDirListSearched = new Vector();
            }
            else {
                fDirListSearched.removeAllElements();
            }
            // Decided on the raw text, before it is escaped and wrapped below; an empty Find what
            // means a names-only search.
            fFindFileNameOnly = 
                (fFindString == null || (fFindString.length() == 0));

            boolean isWholeWordSearch = 
                ((String)fSearchTypeCombo.getSelectedItem()).
                equals(sRes.getString("searchType.MatchWholeWord"));
                
            // dummies for results--str of filename, str of path to file, 
            // string of line num, and string of line contents
            String [] tableRow = new String[4];

            // fix search string
            fFindString = fixFindString(fFindString);
            
            if (fGrep == null) 
            {
                fGrep = new Grep();
            }
            
            // prepend and append regex_word=\b to strings that must 
            // match word limits, where \b signifies word boundary 
            if (isWholeWordSearch)
            {
                 // The boundaries are added after escaping, so they stay regex anchors: "foo"
                 // becomes "\bfoo\b". From here on fFindString holds the pattern, not the typed
                 // text; doFind() reads the text from the combo again before the next search.
                 fFindString = "\\b" + fFindString + "\\b";
            } 
           
            // compile the val

            fGrep.compile(fFindString, !fCaseCheckbox.isSelected());
            
            // fInterruptFind is checked before each entry and after each file, so a stop takes
            // effect between files.
            for (int i = 0; i < pathList.length; i++)
            {

                // if the user wants to cancel the find operation, stop 
                // searching files and leave method                
                if (fInterruptFind)
                {
                    return;
                }
                String currentFile = (String)pathList[i];
                File fileName = new File((String)pathList[i]);
                if (fileName.isDirectory())
                {
                    numFiles += sFindFiles.findInFiles(currentFile, fFindString,
                                                       fCaseCheckbox.isSelected(), 
                                                       isWholeWordSearch,
                                                       fSubDirCheckbox.isSelected(),
                                                       0);
                }
                else
                {
                    // Plain files are recorded as given here; findInFiles records directories
                    // itself.
                    fDirListSearched.addElement(pathList[i]);
                    int numMatches = 0;
                    if (fFindFileNameOnly)
                    {
                        String fname = fileName.getName();
                        String fpath = fileName.getAbsolutePath();

                        // must be a perfect match and an ok size to get added
                        if ((fCaseCheckbox.isSelected() ? fname : fname.toLowerCase()).equals(fNameString) && 
                            fileSizeOK(fileName)) 
                        { 
                           // A plain file in the list is a hit only if its name (lowercased
                           // unless Match case) equals fNameString and its size is within the limit.
                           tableRow[0] = fname;
                           tableRow[1] = fpath;
                           tableRow[2] = "";
                           tableRow[3] = "";
                           fResultsPanel.addResult(tableRow, false);
                           fNumHits++;
                           numMatches++;
                        }
                    }
                    else
                    {
                        numMatches = grepFile(currentFile);
                    }
                    
                    // strip all fully qualified hierarchies off the filenames
                    pathList[i] = fileName.getName();

                    // update the file count
                    if (numMatches > 0) 
                    {
                        numFiles++;
                    }

                    // if the user wants to cancel the find operation, stop 
                    // searching files and leave method                
                    if (fInterruptFind) 
                    {
                        return;
                    }
                }
                if (fInterruptFind) 
                {
                    return;
                }
            } // end for
            if (fInterruptFind) 
            {
                return;
            }

            // 
            // update the results label with the count
            //
            
            // Determine which flags are set for matching word and case. 
            // They're only reported if they're used.
            String matchCase = "";
            String wholeWord = "";
            String includeSubdirs = "";
            
            if (fCaseCheckbox.isSelected())
            {
                matchCase = sRes.getString("option.Matchcase") + " ";
            }
            
            if (isWholeWordSearch)
            {
                wholeWord = sRes.getString("option.Wholeword") + " ";                
            }
            
            if (fSubDirCheckbox.isSelected())
            {
                includeSubdirs = 
                    sRes.getString("label.IncludingSubdirectories") + " ";
            }
                                 
            // With no matching file, a single row puts the no-results text in both the name and
            // path columns.
            if (numFiles == 0)
            {
                String msg = sRes.getString("msg.NoResults");
                tableRow[0] = msg;
                tableRow[1] = msg;
                tableRow[2] = "";
                tableRow[3] = "";
                fResultsPanel.addResult(tableRow, false);
            }
            String message = null;
             
            // fSearchStr was captured when the thread was built, before escaping and word
            // boundaries, so the message shows the text as typed. The arguments fill {0} hits, {1}
            // search text, {2} file name and {3} matching files.
            if (fNameString != null && fNameString.length() != 0) 
            {
                Object[] messageArguments = new Object[] {
                                                          Integer.toString(fNumHits),
                                                          fSearchStr, 
                                                          fNameString,
                                                          Integer.toString(numFiles)
                };
                    
                String temp = sRes.getString("msg.XmatchesofYAndVinZfiles");
                // Each option name carries its own trailing space, so unused options add nothing.
                message = MessageFormat.format(temp, messageArguments) + " " + 
                    includeSubdirs + matchCase + wholeWord;
            }
            else
            {
                Object[] messageArguments = new Object[] {
                                                          Integer.toString(fNumHits), 
                                                          fSearchStr,
                                                          Integer.toString(numFiles)
                };
                
                String temp = sRes.getString("msg.XmatchesofYinZfiles");
                message = MessageFormat.format(temp, messageArguments) + " " + 
                    includeSubdirs + matchCase + wholeWord;
            }
            
            // A filename-only search replaces either message above and reports only the hit count
            // and the name.
            if (fFindFileNameOnly)
            {
                String temp = sRes.getString("msg.FoundXFilesNamed");
                Object[] messageArguments = new Object[] {
                                                          Integer.toString(fNumHits),
                                                          fNameString
                };
                message = MessageFormat.format(temp, messageArguments) + " " + 
                           includeSubdirs + matchCase + wholeWord;
            }
            
            // add the dir list so we can set it on the spinner
            if (fDirListSearched != null)
            {
                setResultsLabel(message, fDirListSearched);
            }
        } // end do find
    }

    /**
     * Escapes every regex metacharacter so the Find what text is matched literally, e.g. "a.b*(c)"
     * becomes "a\.b\*\(c\)".
     */
    private static String fixFindString(String fFindString)
    {
        // Backslashes are doubled first. If this ran later, it would also double the backslashes
        // that the other replacements insert.
        fFindString = StringUtils.replaceAllStrings(fFindString, "\\", "\\\\");
        fFindString = StringUtils.replaceAllStrings(fFindString, ".", "\\.");
        fFindString = StringUtils.replaceAllStrings(fFindString, "?", "\\?");
        fFindString = StringUtils.replaceAllStrings(fFindString, "^", "\\^");
        fFindString = StringUtils.replaceAllStrings(fFindString, "$", "\\$");
        fFindString = StringUtils.replaceAllStrings(fFindString, "+", "\\+");
        fFindString = StringUtils.replaceAllStrings(fFindString, "*", "\\*");
        fFindString = StringUtils.replaceAllStrings(fFindString, "(", "\\(");
        fFindString = StringUtils.replaceAllStrings(fFindString, ")", "\\)");
        fFindString = StringUtils.replaceAllStrings(fFindString, "|", "\\|");
        fFindString = StringUtils.replaceAllStrings(fFindString, "[", "\\[");
        fFindString = StringUtils.replaceAllStrings(fFindString, "]", "\\]");
        fFindString = StringUtils.replaceAllStrings(fFindString, "{", "\\{");
        fFindString = StringUtils.replaceAllStrings(fFindString, "}", "\\}");
        return fFindString;
    }
    
    /**
     * Walks one directory and, when lookinSubdirs is set, its subdirectories depth first, grepping
     * or name-matching each plain file. fileCount is the running number of files with a hit; it is
     * passed through the recursive calls and returned. fInterruptFind ends the walk between
     * entries.
     */
    private int findInFiles(String startingDirectory, 
                            String findString,
                            boolean matchCase, 
                            boolean wholeWord,
                            boolean lookinSubdirs,
                            int fileCount)
    {
        Object[] messageArguments = {startingDirectory};
        String message = MessageFormat.format(sRes.getString("msg.SearchingString"), messageArguments);

        // notify the user the search is progressing
        setSearchLabel(message);
        
        // The directory is recorded before the existence check, so a missing one still appears in
        // the searched list.
        fDirListSearched.addElement(startingDirectory);

        // check to make sure file exists and is a directory
        File currentFile = new File(startingDirectory);
       
        if (!(currentFile.exists() && currentFile.isDirectory()))
        {
            return 0;
        }
        
        // set up quicksort to sort the directory before searching
        QSortAlgorithm sortingAlgo = new QSortAlgorithm();

        // for each path in the startingDirectory, search for matching words 
        // add new results as they occur

        // list all the files in the directory
        String fileList[] = currentFile.list();
        if (fileList == null) 
        {
            return fileCount;
        }

        // sort the list of files
        if (PlatformInfo.getPlatform() != 0)
        {
           sortingAlgo.sort(fileList);
        }
        
        for (int i = 0; i < fileList.length && !fInterruptFind; i++)
        {
            // if the file is a directory, recurse further
            File file = new File(startingDirectory, fileList[i]);

            // translate escaped characters
            String fileName = StringUtils.xlate(fileList[i]);

            // construct the fully qualified filename for the result
            String fullyQualifiedFilename = startingDirectory + fSeparator + fileName;
            
            // Subdirectories are searched before the current entry is tested, and a directory
            // never becomes a result itself.
            if (lookinSubdirs && file.isDirectory())
            {
                fileCount = findInFiles(fullyQualifiedFilename, findString, 
                                        matchCase, wholeWord, 
                                        lookinSubdirs, fileCount);
            }

        	// get the current file name to look for
            String fFilesNamedComboText = (String)fFilesNamedCombo.getSelectedItem();            
            if (!file.isDirectory())
            {
                
                // Without Match case both sides are lowercased, so "Foo.M" matches "foo.m". The
                // lowercased name is also what column 0 shows.
                if (!matchCase)
                {
                    if (fFilesNamedComboText != null) 
                    {
                        fFilesNamedComboText = fFilesNamedComboText.toLowerCase();  
                    }
                    fileName = fileName.toLowerCase();
                }
                if (shouldGrepFile(fileName, fFilesNamedComboText))
                {
                    // either record the filename match or grep the file
                    if (fFindFileNameOnly && fileSizeOK(file))
                    {
                       String tableRow[] = new String[4];
                       tableRow[0] = fileName;
                       tableRow[1] = file.getPath();
                       tableRow[2] = "";
                       tableRow[3] = "";
                       fResultsPanel.addResult(tableRow, false); 
                       fNumHits++;
                       fileCount++;
                    }
                    else
                    {
                        // In filename-only mode, a file over the size limit falls through to here.
                        // grepFile rejects it on size and adds no row.
                        int numMatches = 0;
                        numMatches = grepFile(fullyQualifiedFilename);
                     
                        if (numMatches > 0)
                        {
                            fileCount++;
                        }
                    }
                }
            }
        }

        return fileCount;
    }
    
    /**
     * Returns true when the size limit is off, or when the file is strictly smaller than the
     * limit. The limit comes from the preference, not the text field; FindAction calls saveOptions
     * before each search, so the two agree while a search runs.
     */
    private boolean fileSizeOK(File file) 
    {
        // The MB value is widened to long before multiplying, because the five-digit field allows
        // 99999 MB, which is 104,856,551,424 bytes and overflows an int. A limit of 500 gives
        // 524,288,000 bytes, and a file of exactly that size is rejected.
        return (!fFileSizeCheck.isSelected() || 
                (fFileSizeCheck.isSelected() && 
                 (file.length() < 
                  ((long)FindFilesPrefs.
                       getMaxFileSize() * 1024 * 1024))));
    }
    
    
    /**
     * Text in Find files named decides alone; otherwise the file is judged by its extension.
     */
    private boolean shouldGrepFile(String fileName, 
                                   String fFilesNamedComboText)
    {
        int dot;
        boolean okToGrep = false;

        // if the user typed a name into Find_files_named, find the 
        // file ONLY
        if (fFilesNamedComboText != null && fFilesNamedComboText.length() > 0)
        {
            okToGrep = isFileNameAMatch(fileName, fFilesNamedComboText);            
        }
        else 
        { 
            // grab the extension and check to see extension exclusions and 
            // inclusions
            dot = fileName.indexOf(".");
            // Without name text, the extension runs from the first dot on: "a.b.m" is tested as
            // ".b.m", ".cshrc" as ".cshrc", and a name without a dot as "".
            String ext = "";
            if (dot > -1) 
            { 
                ext = fileName.substring(dot, fileName.length());
            }
            okToGrep = isAnOkExt(ext);                                                
        }
        return okToGrep;
    }     
    
    /**
     * Matches a file name against the Find files named text, which may hold one '*'. The name is
     * split at its first dot, so "foo.bar.m" gives name "foo" and ext ".bar.m". Without Match
     * case, findInFiles passes both strings in lowercase.
     */
    private boolean isFileNameAMatch(String fileName, 
                                     String fFilesNamedComboText)
    {
        boolean okToGrep = false;
        String name;
        String ext;
        
        // extract filename and extension
        name = fileName;
        ext = "";
        if (fileName.indexOf(".") != -1)
        {
            name = 
                fileName.substring(0, 
                                   fileName.indexOf("."));
            ext = fileName.substring(fileName.indexOf("."),
                                     fileName.length());
        }

        int firstStarLoc = fFilesNamedComboText.indexOf("*");
               
        int secondStarLoc = -1;
        // This holds for any firstStarLoc, including -1, so secondStarLoc is the index of a second
        // '*' or -1.
        if (fFilesNamedComboText.length() >= firstStarLoc + 1)
        {
            secondStarLoc = 
                fFilesNamedComboText.indexOf("*", firstStarLoc + 1);
        }
        
        int dotStarLoc = fFilesNamedComboText.indexOf("*.");

        int dotLoc = fFilesNamedComboText.indexOf(".");
        // "foo.*" with no other star becomes the plain name "foo" with ext "*". It later matches
        // any file whose part before the first dot is "foo", provided isAnOkExt("*") agrees.
        if (fFilesNamedComboText.endsWith(".*") && secondStarLoc == -1)
        {
            dotStarLoc = dotLoc = firstStarLoc = -1;
            fFilesNamedComboText = 
                fFilesNamedComboText.substring(0, fFilesNamedComboText.indexOf(".*"));
            ext = "*";
        }
        // Two stars, as in "*Thing*", show an error and set fInterruptFind. That ends the whole
        // search, not just this file, and okToGrep stays false.
        if (firstStarLoc != -1 && secondStarLoc != -1)
        {

            // Bail if they tried to do *Thing*.  It's an error.                       
            Object[] messageArguments = {};
            String message = 
                     MessageFormat.format(sRes.getString("error.MultiWildcards"), 
                                          messageArguments);
            MJOptionPane.showConfirmDialog(this, message, sRes.getString("title.FindFiles"), 
                                             MJOptionPane.DEFAULT_OPTION, 
                              MJOptionPane.ERROR_MESSAGE);
    
            fInterruptFind = true;
        }
        else // must be a sinlge wildcard 
            
        {
            // For "*.m" the file name only has to end with ".m"; the file type filter is not
            // consulted on this path.
            if (dotStarLoc == 0 && dotStarLoc != -1 && secondStarLoc == -1) 
            {
                okToGrep = 
                    fileName.endsWith(fFilesNamedComboText.
                                      substring(1, fFilesNamedComboText.length()));
            }
            else if (fFilesNamedComboText.startsWith("*"))
            {
                // For "*lab" or "*lab.m", the text after the star must end either the part before
                // the first dot or the whole name, so "*lab" accepts "matlab.m". The extension
                // then goes through isAnOkExt.
                String arg = 
                    fFilesNamedComboText.substring(firstStarLoc + 1, fFilesNamedComboText.length());
                
                if (name.endsWith(arg) || fileName.endsWith(arg))
                {
                    okToGrep = true;
                }
                if (okToGrep)
                {
                    okToGrep = isAnOkExt(ext);
                }
            }
            else if (!fFilesNamedComboText.endsWith("*") 
                     && !(firstStarLoc != -1 && firstStarLoc < dotLoc))
            {
                // no wildcards and no '.' found in fFilesNamedCombo text, 
                // assume user just wanted fFilesNamedComboText file
                if (firstStarLoc == -1 && dotLoc == -1) 
                {
                    // With no star and no dot, "foo" accepts both "foo.m" and "foo" if the
                    // extension passes isAnOkExt; a name without a dot is checked as "".
                    if (name.equals(fFilesNamedComboText) && 
                        isAnOkExt(ext))
                    {
                        okToGrep = true;
                    }
                }
                else if (firstStarLoc == -1 && dotLoc != -1)
                { 
                    // no wildcards but a '.', so the whole filename must match
                    if (fileName.equals(fFilesNamedComboText))
                    {
                        // With no star but a dot, the whole name must be equal, so "foo.m" accepts
                        // only "foo.m". A star after the dot that is not last, as in "a.b*c",
                        // reaches neither case here and matches nothing.
                        okToGrep = true;
                    }
                }
            }
            else // endswith "*" or starts with any wildcard + '.'
            {
                // This case covers a trailing star or a star before the dot. The text before the
                // star must start the name, so "foo*.m" accepts "foobar.m". If the star follows
                // the dot, or there is no dot, the whole file name may also start with that text,
                // so "foo.m*" accepts "foo.mat". The text after the star must then end the file
                // name; for a trailing star that text is "", which every name ends with.
                String arg = 
                    fFilesNamedComboText.substring(0, firstStarLoc);
                if (name.startsWith(arg))
                {
                    okToGrep = true;
                }
                if (firstStarLoc > dotLoc && fileName.startsWith(arg))
                {
                    okToGrep = true;
                }
                if (okToGrep && isAnOkExt(ext))
                {
                        okToGrep = 
                            fileName.endsWith(fFilesNamedComboText.
                                              substring(firstStarLoc + 1,
                                                        fFilesNamedComboText.length()));
                }
                else
                {
                    okToGrep = false;
                }
            }
        }

        return okToGrep;
    }

    /**
     * Applies the exclusion list and the File type selection to an extension such as ".m". With
     * the type combo disabled and exclusions off, every extension passes. With the combo disabled
     * but exclusions on, the combo selection still applies after the exclusion check.
     */
    private boolean isAnOkExt(String ext) 
    {
        // nothing to filter if the file type combo is disabled and 
        // no exclusions apply
        if (!(fFileTypeCombo.isEnabled()) && !(fExcludeExtCheck.isSelected())) 
        { 
            return true; 
        }
        else if (fExcludeExtCheck.isSelected() && 
            fCurrentExclusions != null && 
            fCurrentExclusions.contains(ext))
        {
            return false;
        }

        // set up filename if user selected the filename from file type combo
        String selection = (String)fFileTypeCombo.getSelectedItem();
        
        if (selection.equals(sRes.getString("filter.AllFiles")))
        {
            selection = "*";
        }

        // A single entry such as "*.m" loses its first character and must equal the extension
        // exactly, so ".m" passes and ".bar.m" does not. "*", which the All Files label maps to,
        // and "*.*" pass everything.
        String hackExt = "*";
        int commaIdx = -1;

        // Now pull this apart if there is a comma delim list
        if ((commaIdx = selection.indexOf(",")) == -1)
        { 
            // no comma was found so just a single element list
            hackExt = selection.substring(1, selection.length());
            if (selection.equals("*") || selection.equals("*.*"))
            {
                return true;
            }
            return ext.equals(hackExt);
       }
            
        // if not * or *.* then, extract the hackExtList from selection 
        // and strip off the wildcard
        StringTokenizer parser =
            new StringTokenizer(selection, ",; ");
        // List mode starts only when a comma is present. Tokens then split on commas, semicolons
        // or spaces, so "*.m, *.mat" gives {".m", ".mat"}. Text like "*.m;*.p" with no comma is
        // handled above as one entry.
        hackExt = "";
        ArrayList fileTypes = new ArrayList();
        while (parser.hasMoreTokens())
        {
            String temp = parser.nextToken().trim();
            String tempVal = temp.substring(1, temp.length());
            fileTypes.add(tempVal);
        }
        return fileTypes.contains(ext);
    }
    
    /**
     * Runs on the event thread, reposting itself if needed, and stops the directory spinner update
     * of the current panel.
     */
    private void setResultsLabel(final String message, final Vector dirList)
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            fResultsPanel.getResultsLabel().setText(message);
            fResultsPanel.getResultsLabel().setToolTipText(message);
            fResultsPanel.setSpinnerList(dirList);
            fResultsPanel.getDirPanel().setVisible(true);
            fResultsPanel.interruptUpdateThread();
        }
        else 
        {
            SwingUtilities.invokeLater(new Runnable()
                {
                   public void run() 
                    {
                        setResultsLabel(message, dirList);
                    }    
                });
        }
    }

    private void setSearchLabel(final String message)
    {
        // notify the user search is progressing

        // make sure this call is on the EventDispatchThread
        // if it's not, then get it there!
        if (fResultsPanel != null && fResultsPanel.getResultsLabel() != null)
        {
            if (SwingUtilities.isEventDispatchThread())
            {
                fResultsPanel.getResultsLabel().
                    setText(message);
            }
            else
            {
                SwingUtilities.invokeLater(new SetResultsMsg(message));
            } 
        }
    }
    
    /**
     * Adds a results tab. While fEmptyPanel is non-null, no tab is showing. The first tab swaps
     * that placeholder for the tabbed pane and enables the close controls. The focus policy reads
     * the same flag.
     */
    private void addNewSearchPanel(FindResultsPanel resultsPanel)
    {     
        // if this is the first tab, then remove the dummy and add the tabbed pane
        if (fEmptyPanel != null)
        {
            fRightPanel.remove(fEmptyPanel);
            fEmptyPanel = null;
            fRightPanel.add(fTabbedPane);
            // turn on the close action if this is the first one
            fXButton.setEnabled(true);
            fXButton.setDefaultCapable(false);
            fCloseAllButton.setEnabled(true);
        }
       
        String findText = null;
        
        // When Find what is empty, the tab is titled with the file name text instead.
        if (fTabString == null || fTabString.length() == 0)
        {
            fTabString = fNameString;
        }

        // trim the tabstring to 10 chars if it's longer than 12 otherwise 
        // just add spaces...but make sure tab size is constant wrt tab string
        String tabString = formatTabString(fTabString);

        resultsPanel.setName("ResultsPanel:" + tabString.trim());
        
        resultsPanel.getAccessibleContext().
            setAccessibleName(sRes.getString("acc.ResultsPanel") + " " + fTabString);

        // Limit the number of tabs to be shown.  Remove the oldest tab
        // if we're over the limit.
        if (fTabbedPane.getComponentCount() >= fMaxTabs) 
        {
            // At the limit the oldest tab is removed first, so at most fMaxTabs tabs remain. With
            // 10 tabs and a limit of 10, tab 0 goes and the new tab becomes the tenth.
            fTabbedPane.remove(0);
        }

        fTabbedPane.add(tabString, resultsPanel);
        fTabbedPane.setBorder(BorderFactory.createEmptyBorder());
        // The new tab is last and becomes the selected one.
        fTabbedPane.setSelectedIndex(fTabbedPane.getTabCount() - 1);
        resultsPanel.setTableRowHeight(sTextFont);
    } // end addnewsearchpanel

    // Stop button action.
    class StopAction extends AbstractAction
    {
        public StopAction()
        {
            super(sRes.getString("button.StopFind"));
        }
        
        /**
         * Only flags the stop; the search thread notices at its next check, and Grep is told
         * through setStop. The button is reset here at once unless a search thread is running;
         * that thread resets it when it ends and shows the cancelled message.
         */
        public void actionPerformed(ActionEvent e)
        {
            sFindFiles.setCursor(Cursor.getDefaultCursor());
            
            // stop the grep operation, then stop this thread
            stopSearch();
            
            // set the find button back to find mode so it acts like idle
            if (!fThreadInProgress)
                fFindButton.setAction(fStartFindAction);
        }
    }
  
    // Help button action.
    class HelpAction extends AbstractAction
    {
        public HelpAction()
        {
            super(sRes.getString("button.Help"));
        }
        
        public void actionPerformed(ActionEvent e)
        {   
            String longname = MLHelpServices.getMapfileName("matlab","matlab_env");
            String pair = "findfiles"; 
            MLHelpServices.displayTopic(longname, pair);  
        }
    }

    // Clear button action.
    class ClearAction extends AbstractAction
    {
        public ClearAction()
        {
            super(sRes.getString("button.Clear"));
        }
        
        public void actionPerformed(ActionEvent e)
        {
            // reset the text fields to "" so the user can do a new search
            clearText();
            enableDisableFindClear();
        }
    }
    
    // Find button action.
    class FindAction extends AbstractAction
    {
        public FindAction()
        {
            super(sRes.getString("button.Find"));
        }
        
        public void actionPerformed(ActionEvent e)
        {
            // check to make sure fileSize field ok
            if (fFileSizeLimitField.getText() == null 
                || fFileSizeLimitField.getText().trim().equals(""))
            {
                // An empty size field is refilled from the preference first, because saveOptions
                // parses it as an integer.
                fFileSizeLimitField.setText((String.valueOf(FindFilesPrefs.getMaxFileSize())));
            }
            // prep the original checkbox settings 
            saveOptions();
            sFindFiles.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            
            // repurpose the find button to be a stop search button            
            fFindButton.setAction(fStopFindAction);
            // Cleared before each search: a stop, a path error or a multi-wildcard pattern leaves
            // it set, and CwdCallback and the search loops test it.
            fInterruptFind = false;

            // given a file or a startingDirectory and a string of text, find files
            // that match this text and add the filename and path as a new entry 
            // in the tables in the tabbed panes
            doFind();
        }
    }

    // Close button action.
    class CloseAction extends AbstractAction
    {
        public CloseAction()
        {
            super(sRes.getString("button.Close"));
        }
        
        public void actionPerformed(ActionEvent e)
        {
            closeWindow();
        }
    }
    
    // Close all results action.
    class CloseTabsAction extends AbstractAction
    {
        public CloseTabsAction()
        {
            super(sRes.getString("button.CloseResults"));
        }
        
        public void actionPerformed(ActionEvent e)
        {
            removeAllTabs();
        }
    }
    
    // Remove 1 Tab Action
    class RemoveTabAction extends MJAbstractAction
    {
        public RemoveTabAction()
        {
            setButtonOnlyIcon(new ImageIcon(sFindFiles.getClass().getResource("/com/mathworks/mwswing/resources/closebox.gif")));
            setTip(sRes.getString("button.ClosePanel"));
        }

        public void actionPerformed(ActionEvent event)
        {
            removeCurrentTab();
        }
    }

    // Close current tab action.
    class CloseCurrentTabAction extends MJAbstractAction
    {
        public CloseCurrentTabAction()
        {
            super(sRes.getString("popup.ClosePanel"));
        }
        
        public void actionPerformed(ActionEvent e)
        {
            removeCurrentTab();
        }
    }

    // checkbox subclass that makes fireStateChanged public
    class MyCheckbox extends MJCheckBox
    {
        public MyCheckbox(String s)
        {
            super(s);
        }

        public void fireStateChanged()
        {
            super.fireStateChanged();
        }
    }

    private class FindColorListener implements PrefListener
    {
        public void prefChanged(PrefEvent e)
        {
            if (e.getPrefKey().equals("ColorsText"))
            {
                setTextColor();
            }
            else if (e.getPrefKey().equals("ColorsBackground"))
            {
                setBackgroundColor();
            } 
        }
    }

    /**
     * Every tab component is cast to FindResultsPanel, so the tabbed pane must hold nothing else.
     */
    private void setBackgroundColor()
    {
        sBackgroundColor = ColorPrefs.getBackgroundColor();
        if (fResultsPanel != null) {
            fResultsPanel.setBackgroundColor(sBackgroundColor);
        }
        if (fEmptyPanel != null)
        {
            fEmptyPanel.setBackgroundColor(sBackgroundColor);
        }

        int numTabs = fTabbedPane.getComponentCount(); 
        for (int i=0; i < numTabs; i++)
        {
            ((FindResultsPanel)fTabbedPane.getComponentAt(i)).
                setBackgroundColor(sBackgroundColor);
        } 
    } 

    private void setTableFont(Font font)
    {
        int numTabs = fTabbedPane.getComponentCount();
        for (int i = 0; i < numTabs; i++)
        {
            ((FindResultsPanel) fTabbedPane.getComponentAt(i)).
                setTableRowHeight(font);
        }
    }

    static Color getBackgroundColor()
    {
        return sBackgroundColor; 
    }

    static Color getTextColor()
    {
        return sForegroundColor; 
    }

    private void setTextColor()
    {
        sForegroundColor = ColorPrefs.getTextColor(); 
        int numTabs = fTabbedPane.getComponentCount();
        for (int i = 0; i < numTabs; i++)
        {
            ((FindResultsPanel) fTabbedPane.getComponentAt(i)).
                setForegroundColor(sForegroundColor); 
        } 
    } 

    static Font getTextFont()
    {
        return sTextFont; 
    }

    static boolean getFontAntialiased()
    {
        return AntialiasedFontPrefs.isDesktopFontAntialiased();
    }

    private class MyFontListener implements FontListener, AntialiasedFontListener
    {
        public void fontChanged(Font font)
        {
            sTextFont = font;
            setTableFont(font);
        }

      public void antialiasedChanged(boolean antialiased)
      {
          int numTabs = fTabbedPane.getComponentCount();
          for (int i = 0; i < numTabs; i++)
          {
              ((FindResultsPanel) fTabbedPane.getComponentAt(i)).setFontAntialiased(antialiased);
          }
      }
    }

    // Edit button pressed
    private class EditExclusionsAction
        extends MJAbstractAction
    {
        public EditExclusionsAction()
        {
            super(sRes.getString("button.editExclusions"));
        }
        
        /**
         * The exclusions editor is built once and reused; show brings an open one to the front.
         */
        public void actionPerformed(ActionEvent e)
        {
            if (fExtFilter == null)
            {
	            fExtFilter = new FileExtensionFilter(sFindFiles);
            }
            // if it's already visible, show it will bring it to the front
            fExtFilter.show();
        }
    }

    /**
     * Splits on ';' and trims each token; empty tokens from ";;" are dropped. "*.m; *.mat;" gives
     * {"*.m", "*.mat"}, "" gives an empty array, and a token of only spaces becomes "".
     */
    private String[] prefStringToArray(String intPref)
    {
        // convert a String of filters 
        String[] filters = null;
        StringTokenizer tokens = new StringTokenizer(intPref, ";");
        filters = new String[tokens.countTokens()];
        int i = 0;
        while (tokens.hasMoreTokens())
        {
            filters[i++] = tokens.nextToken().trim();
        }
        return filters;
    }

    /**
     * Same split without trimming, so " .m" keeps its space and will not equal ".m" in isAnOkExt.
     */
    private ArrayList prefStringToArrayList(String intPref)
    {
        // convert a String into araylist
        StringTokenizer tokens = new StringTokenizer(intPref, ";");
        ArrayList typesToExclude = new ArrayList();
        while (tokens.hasMoreTokens())
        {
            typesToExclude.add(tokens.nextToken());
        }
        return typesToExclude;
    }

    /**
     * Every item gets a trailing ';', e.g. "a;b;".
     */
    private String comboItemsToPrefString(MJComboBox typeCombo)
    {
        // write the filter types from the combo box into the preftring
        String list = "";
        for (int i = 0; i < typeCombo.getItemCount(); i++)
        {
            list = list.concat(typeCombo.getItemAt(i) + ";");
        }
        return list;
    }

    // extension checkbox action listener for exclusion
    private class ExclusionCheckboxList implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            fEditExtButton.setEnabled(fExcludeExtCheck.isSelected()); 
        }
    }
    
    // file size checkbox action listener
    private class FileSizeCheckboxList implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            fFileSizeLimitField.setEnabled(fFileSizeCheck.isSelected());
        }
    }
    
    // restores the find button action on the event dispatch thread
    private class SetFindButtonAction implements Runnable
    {
        FindAction fAction;
        private boolean fAborted;
        
        /**
         * The aborted flag is taken at posting time, so later changes to fInterruptFind do not
         * affect this run.
         */
        public SetFindButtonAction(FindAction findAction, boolean aborted) 
        {
            fAction = findAction;
            fAborted = aborted;
        }
        public void run()
        {
            fFindButton.setAction(fAction);
            // kill the directory spinner thread
            if (fResultsPanel != null)
            {
                fResultsPanel.interruptUpdateThread();
            }
                
            // reset the search label if user cancelled
            if (fAborted)
            {
                setSearchLabel(sRes.getString("msg.FindCancelledByUser"));
            }
        }
    }
    
    private class SetResultsMsg implements Runnable
    {
        String fLabel;
        
        public SetResultsMsg(String label)
        {
            fLabel = label;
        }
        
        public void run()
        {
            fResultsPanel.getResultsLabel().setText(fLabel); 
        }
    }

    static MyCheckbox getPathnamesCheckbox()
    {
        return sPathnamesCheckbox;
    }
    
    static boolean isShowingFullPathnames()
    {
        return getPathnamesCheckbox().isSelected();
    }   

    private void showFullPathnames(boolean show)
    {
        for (int i = 0; i < fTabbedPane.getTabCount(); i++)
        {
            ((FindResultsPanel) fTabbedPane.getComponent(i)).showFullPathnames(show);
        }
    }

    /**
     * Greps one file and adds a row for each match. An oversized file is skipped before it is
     * read. Each result entry holds the line number at index 0 and the line text at index 1.
     */
    private int grepFile(String fullyQualName)
    {
        int totalMatches = 0;
        File currentFile = new File(fullyQualName);
        
        // add filesize check here to quickly check for filesize limit
        if (!fileSizeOK(currentFile)) 
        {
            return totalMatches;
        }
    
        String currentFileName = currentFile.getName();
        
        ArrayList resultsList = fGrep.grepFile(currentFile);

        if (resultsList != null)
        {
            int matchCount = resultsList.size();

            String [] tableRow = new String[4];
            tableRow[0] = currentFileName;
            tableRow[1] = fullyQualName;
                
            for (int k = 0; k < matchCount; k++)
            {
                String[] matchData = (String [])resultsList.get(k);
			
                // add the line number 
                tableRow[2] = matchData[0];
                
                // add the line with the match, cut to 200 characters
                tableRow[3] = matchData[1].length() > 200 ? matchData[1].substring(0, 200) : matchData[1];
                fResultsPanel.addResult(tableRow, false);
            }
            // fNumHits counts matching lines, not files; the caller counts the file once when this
            // returns more than 0.
            fNumHits += matchCount;
            totalMatches += matchCount;
			
            // Don't hold on to the data any longer than necesary
            resultsList = null;
        }
        
        return totalMatches;
    }

    private void alertUser(String message)
    {
        MJOptionPane.showConfirmDialog(this, message, sRes.getString("title.FindFiles"), 
                          MJOptionPane.DEFAULT_OPTION, MJOptionPane.ERROR_MESSAGE);
    }

    /**
     * Nothing is interrupted directly; the file loops and Grep both poll their flags.
     */
    private void stopSearch()
    {
        // cancel the find in progress and let the user know
        fInterruptFind = true;
        if (fGrep != null)
        {
            fGrep.setStop(true);
        }        
    }

    // cancel the operation and reset the stop search button action
    // to be find again
    private void abortFind()
    {
        // Used when path resolution fails. Both branches ask for the cancelled message and stop
        // the directory spinner of the current panel.
        sFindFiles.setCursor(Cursor.getDefaultCursor());
        
        // disable the thread now
        fThreadInProgress = false;
                            
        // set the find button back to find mode so it acts like idle
        if (SwingUtilities.isEventDispatchThread())
        {
            fFindButton.setAction(fStartFindAction);
            setSearchLabel(sRes.getString("msg.FindCancelledByUser"));
        }
        else 
        {
            SwingUtilities.invokeLater(new SetFindButtonAction(fStartFindAction, true));
        }
        // kill the dirspinner if it's running
        if (fResultsPanel != null)
        {
            fResultsPanel.interruptUpdateThread();
        }
    }

    // check to see of ALL matches are requested...
    private boolean isFileTypeAll() 
    {
        return (fFileTypeCombo.getEditor().getItem().toString().equals(sRes.getString("filter.AllFiles"))
                || fFileTypeCombo.getEditor().getItem().toString().equals("*.*")
                || fFileTypeCombo.getEditor().getItem().toString().equals("*"));
    }
    
    // after validating the find string, reset the button to Stop and 
    // spin a thread to do the work
    private void doFind()
    {
        // reset the number of times we've seen the 
        // search string to 0, since this is a new search
        fNumHits = 0; 

        // get the name of the file and pattern to be searched for
        fNameString = fFilesNamedCombo.getEditor().getItem().toString();
        // Text is read from the combo editors, so typed text that is not yet a committed item is
        // still used. fTabString keeps the raw text for the tab title.
        fFindString = fFilesContainingCombo.getEditor().getItem().toString();
 
        fTabString = fFindString; 

        // cache this stuff now
        fCurrentExclusions = 
            prefStringToArrayList(FindFilesPrefs.getExclusionSelections()); 

        // compile the matching string
        if (fNameString != null && !fCaseCheckbox.isSelected())
        {
            // Lowercased to line up with findInFiles, which lowercases file names when case is not
            // matched.
            fNameString =  fNameString.toLowerCase();
        }
                
        // if the user hit find with nothing in Find_files_named, 
        // then get and set the fNameString to have the value they typed in 
        // file type combo box when they hit find so they'll do a 
        // filename match only  in lookin
        if ((fNameString == null || 
             (fNameString.length() == 0)) && 
            !sFindFiles.isFileTypeAll())
        {
            // With no name and a specific file type, the type text (e.g. "*.m") becomes
            // fNameString. That value feeds the messages, the tab title and the plain-file
            // comparison in the search thread.
            fNameString = fFileTypeCombo.getEditor().getItem().toString();
        }
 
        // Runs after the texts are read, because it reorders the combos and may replace their
        // selection.
        updateComboboxes();
       
        // check to see if there are open editor files when one of the
        // editor entries is selected in Lookin
        String lookinSelection = (String)sLookinCombo.getSelectedItem();
        // An editor choice with no open documents is refused, and the editor entries are taken out
        // of Lookin.
        if ((lookinSelection.equals(sRes.getString("filter.EditorAllOpenFiles")) || 
             lookinSelection.equals(sRes.getString("filter.EditorCurrentFile")))
            && MLEditorServices.builtinGetOpenDocumentNames().length == 0)
        {
            alertUser(sRes.getString("error.NoOpenEditorFiles"));
            removeEditorOptions();
            sFindFiles.setCursor(Cursor.getDefaultCursor());
            fFindButton.setAction(fStartFindAction);
            return;
        }

        // For Current Directory, MATLAB is asked for its directory asynchronously, and CwdCallback
        // starts the thread once the reply arrives. Editor current file does the same when MATLAB
        // is available, because an untitled file falls back to that directory.
        if (sLookinCombo.getSelectedItem().equals(sRes.getString("filter.CurrentDirectory")))
        {
            // ask MATLAB for its current directory; the callback starts the search
            fMatlab.eval("cd", new CwdCallback()); 
        }
        else if ((sLookinCombo.getSelectedItem().equals(sRes.getString("filter.EditorCurrentFile"))) && 
                 (Matlab.isMatlabAvailable()))
        {
            // ask MATLAB for its current directory; the callback starts the search
            fMatlab.eval("cd", new CwdCallback());
        }
        else // find files without querying MATLAB for current dir
        {         
            // in the event they click after disabling the find button
            if (fThreadInProgress)
            {
                // A search that is already running keeps this click from starting a second thread.
                return; 
            }
            // spin a thread to perform the search now
            fFindThread = new FindInFilesThread(fFindString);
            fFindThread.start();
        }
    }

    /**
     * Receives MATLAB's reply to "cd". The reply is trimmed before use as a path, and no thread
     * starts if the user pressed Stop in the meantime.
     */
    class CwdCallback implements CompletionObserver 
    {
        int fReplyType;
       
        public CwdCallback()
        {
        }
           
        public void completed(int replyType, Object result)
        {
            String dir = (String)result;
            fCurrentMatlabDir = dir.trim();
                
            // lets go now that we have the dir
            if (!fInterruptFind)
            {
                // spin-off a thread to do the search
                fFindThread = new FindInFilesThread(fFindString);
                fFindThread.start();
            }
        }
    }
    
    /**
     * Pads or cuts the tab title to exactly 13 characters so all tabs have one width. A title
     * longer than 12 keeps its first 10 characters plus "...", so "searchstring1" becomes
     * "searchstri...". A title of 12 or fewer gets spaces until it is 13 long, so "abc" gets 10.
     * tString must not be null.
     */
    private String formatTabString(String tString)
    {
        String tabString = tString;
        if (tString.length() > 12)
        {
            tabString = tString.substring(0, 10) + "...";
        }
        if (tString.length() <= 12)
        {
            while (tabString.length() <= 12)
            {
                tabString += " ";
            }
        }
        
        return tabString;
    }

    // stop the thread, close the dialog, clear the text
    // and results tables and message areas, 
    // and disable the search button
    private void closeWindow()
    {
        // stop the find thread, if in progress
        if (fFindThread != null && fThreadInProgress)
        {
            // A running search is stopped before the dialog hides.
            stopSearch(); 
        }
        // hide the exclusion window if it's showing
        if (fExtFilter != null && fExtFilter.isShowing())
        {
            fExtFilter.hide();
        }
        // Options are saved while the fields still hold the user's values; clearText below empties
        // them.
        saveOptions();
        // The window is hidden, not disposed. invoke shows this same instance again and re-adds
        // the editor file listener that is removed at the end.
        setVisible(false);
        
        // remove all the tabs 
        removeAllTabs();

        // and clear out the text in the left panel components
        clearText();

        // Remove the file listener now
        MLEditorServices.builtinRemoveFileListener(sFindFiles, null);
    }

    private void createPopupMenu()
    {
        fPopupMenu = new MJPopupMenu();
        fPopupMenu.add(new CloseCurrentTabAction());
        fPopupMenu.add(fCloseTabsAction);
    }
    
    // save the current options to the preferences
    private void saveOptions()
    {
        // set the preferences
        FindFilesPrefs.setMatchCase(fCaseCheckbox.isSelected());
        FindFilesPrefs.setSearchType(fSearchTypeCombo.getSelectedIndex());
        FindFilesPrefs.setSearchSubdirs(fSubDirCheckbox.isSelected());
        if (fFileSizeLimitField.getText().trim().length() > 0)
        {
            FindFilesPrefs.setMaxFileSize(Integer.parseInt(fFileSizeLimitField.getText().trim()));
        }
        FindFilesPrefs.setFileSizeState(fFileSizeCheck.isSelected());
        FindFilesPrefs.setShowFullPath(sPathnamesCheckbox.isSelected());
        FindFilesPrefs.setExclusionState(fExcludeExtCheck.isSelected());
        FindFilesPrefs.setFilters(comboItemsToPrefString(fFileTypeCombo));
        FindFilesPrefs.setFilterType((String)fFileTypeCombo.getSelectedItem());
	// The location is stored with the Rectangle(width, height) constructor, so width holds x and
	// height holds y. invoke reads it back the same way.
	FindFilesPrefs.setWindowLoc(new Rectangle(sFindFiles.getLocation().x, sFindFiles.getLocation().y));
	FindFilesPrefs.setWindowSize(new Rectangle(sFindFiles.getSize().width, sFindFiles.getSize().height));
    }
    
    private void clearText()
    {     
        fFilesContainingCombo.setSelectedItem("");
        fFilesNamedCombo.setSelectedItem("");
    }

    /**
     * Closes the selected tab. Removing the last one restores the placeholder, so fEmptyPanel is
     * non-null again, and disables the close controls.
     */
    private void removeCurrentTab()
    {
        int numTabs = fTabbedPane.getTabCount();
        if (numTabs > 0)
        {
            int currentTab = fTabbedPane.getSelectedIndex();
            fTabbedPane.remove(currentTab);
            // remove the tabbedpane, add the dummy panel
            if (fTabbedPane.getTabCount() == 0)
            {
                fRightPanel.remove(fTabbedPane);
                fEmptyPanel = new FindResultsPanel(false);
                fRightPanel.add(fEmptyPanel, BorderLayout.CENTER);
                fXButton.setEnabled(false);
                fCloseAllButton.setEnabled(false);
            }
        }
    }
    
    // remove all the tabs all at once in the case of 
    // close all contextual menu selection
    private void removeAllTabs()
    {
        int numTabs = fTabbedPane.getTabCount();
        // Each pass removes the selected tab, and the pane selects another after every removal, so
        // numTabs passes empty it.
        for (int i = numTabs - 1; i >= 0; i--)
        {
            removeCurrentTab();
        }
    }
   
    /**
     * Resets the controls to defaults on the event thread. Preferences are not written here;
     * saveOptions stores them at the next search or close. The dialog must already have been
     * built.
     */
    public static void restoreDefaults()
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            sFindFiles.clearText();
            sFindFiles.fSearchTypeCombo.setSelectedIndex(0);
	    sFindFiles.fFileTypeCombo.setSelectedIndex(0);
            sFindFiles.fCaseCheckbox.setSelected(false);
        
            if (sPathnamesCheckbox.isSelected())
            {
                sPathnamesCheckbox.setSelected(false);
                sFindFiles.showFullPathnames(false);
            }
            sLookinCombo.setSelectedIndex(0);
            sFindFiles.fSubDirCheckbox.setSelected(false);

	    sFindFiles.fFileSizeCheck.setSelected(true);
	    sFindFiles.fFileSizeLimitField.setEnabled(true);
	    sFindFiles.fFileSizeLimitField.setText("500");

	    sFindFiles.fExcludeExtCheck.setEnabled(true);
	    sFindFiles.fExcludeExtCheck.setSelected(true);
	    sFindFiles.fEditExtButton.setEnabled(true);
    	    sFindFiles.fFileSizeLimitField.setText(String.valueOf(FindFilesPrefs.sMaxFileSizeDefault));
        }
        else 
        {
            SwingUtilities.invokeLater(new Runnable() 
                {
                    public void run() 
                    {
                        restoreDefaults();    
                    }    
                });
        }
    }

    // move new entries to the front of the combo boxes
    private void updateComboboxes()
    {
        // first, save off the values from the find strings 
        // and the find names, if they are new values
        String newContainsString = fFilesContainingCombo.
            getEditor().getItem().toString();
        // The name and Find what entries move to the front of their combos without duplicates.
        if (newContainsString != null && newContainsString.length() > 0)
        {
            setComboboxText(newContainsString, fFilesContainingCombo);
        }

        String newFileString = fFilesNamedCombo.getEditor().getItem().toString();

        if (newFileString != null && newFileString.length() > 0)
        {
            setComboboxText(newFileString, fFilesNamedCombo);
        }

        String fileTypeString = fFileTypeCombo.getEditor().getItem().toString();

        int idx = getComboIndex(fileTypeString, fFileTypeCombo);

        // if the file type is new, add it to the end of the filters
        if (idx == -1)
        {
            // above 12 entries, drop the oldest user entry, which is the 
            // first one after the default filters
            if (fFileTypeCombo.getItemCount() > 12)
            {
                // A new file type is appended. Once the combo has more than 12 items, the first
                // entry after the default filters is removed first. With 5 defaults and 13 items,
                // index 5 goes, so the count stays at 13.
                Object lastPref = fFileTypeCombo.getItemAt(prefStringToArray(FindFilesPrefs.getDefaultFileFilters()).length);
                fFileTypeCombo.removeItem(lastPref);
            }
            fFileTypeCombo.addItem(fileTypeString);
        }
    }

    // pass in the stuff from the combo box as official 
    // index 0 and remove it from wherever it was in list
    private void setComboboxText(String newString, 
                                 MJComboBox combo)
    {
        // Either way the string ends up once, at index 0, and selected.
        int idx = getComboIndex(newString, combo);
        if (idx != -1)
        {
            combo.removeItemAt(idx);
            combo.insertItemAt(newString, 0);
            combo.setSelectedIndex(0);
        }
        else
        {
            combo.insertItemAt(newString, 0);
            combo.setSelectedIndex(0);
        }
    }

    /**
     * Returns the index of the last item equal to newString, or -1. Items are cast to String.
     */
    private static int getComboIndex(String newString, 
                                     MJComboBox combo)
    {
        int index = -1;
        int listSize = combo.getItemCount();
        String item = null;
        for (int i = 0; i < listSize; i++)
        {
            item = (String)combo.getItemAt(i);
            if (item.equals(newString))
            {
                index = i;
            }
        }
        return index;
    }

    static RemoveTabAction getRemoveTabAction()
    {
        return sRemoveTabAction;
    }

    /**
     * Set from outside to follow the focused editor document; the search thread reads it for the
     * current-file choice.
     */
    public static void setEditorFilename(String filename)
    {
        fCurrentEditorFile = filename;
    }
    
    //  
    // Implementation of the FileListener interface.
    // 	
    public void fileChanged(FileEvent e)
    {
        // does nothing but needs to be implemented in the signature 
    }
	
    /**
     * Takes the editor entries out of Lookin once the last document is closed.
     */
    public void fileClosed(FileEvent e)
    {
        // the assumption here is that there may still be Editor entries 
        // in Lookin if there are open docs.  If there are none for sure,
        // then we remove Editor's all open files since old may all be closed
	 
        removeEditorOptions();
    }
	
    public void fileDeleted(FileEvent e)
    {
        // does nothing but needs to be implemented in the signature 
    }
	
    /**
     * Adds the editor entries to Lookin if they are missing.
     */
    public void fileOpened(FileEvent e)
    {
        // add Editor Current and All Open to Lookinlist, 
        // if they are not already listed
        addEditorToLookin();
    }
	
    public void fileRenamed(FileEvent e)
    {
        // does nothing but needs to be implemented in the signature 
    }
	
    public void fileSaved(FileEvent e)
    {
        // does nothing but needs to be implemented in the signature 
    }
     
    // if there are open docs, then add these to sLookinCombo if 
    // they do not already exist
    private static void addEditorToLookin()
    {
        // make sure this is done on the event dispatch thread
        if (SwingUtilities.isEventDispatchThread())
        { 
            // Only the current-file entry is checked; both editor entries are added or removed
            // together. Positions 1 and 2 place them after the first entry, which is Current
            // Directory when MATLAB or fTesting allowed it at construction.
            int idx = getComboIndex(sRes.getString("filter.EditorCurrentFile"), sLookinCombo);
            if (MLEditorServices.builtinGetNumOpenDocuments() > 0) 
            {                 
                if (idx == -1)
                {
                    sLookinCombo.insertItemAt(sRes.getString("filter.EditorCurrentFile"), 1); 
                    sLookinCombo.insertItemAt(sRes.getString("filter.EditorAllOpenFiles"), 2);
                }  
            }
        }
        else
        {
            SwingUtilities.invokeLater(new Runnable() 
                {
                    public void run() 
                    {
                        addEditorToLookin();    
                    }    
                });
        }    
    }

	// can only make modifications to sLookinCombo from the event dispatch thread
    private void addItemToLookInComboOnEventThread(final String iLabel, final boolean iSelect)
    {
        // A new path is appended once and recorded in the preference with a leading ';', so "a;b;"
        // becomes "a;b;;c". prefStringToArray skips the empty token, and the constructor keeps the
        // last 8.
        if (SwingUtilities.isEventDispatchThread())
        { 
            int index = getComboIndex(iLabel, sLookinCombo);
            if (index == -1)
            {
                sLookinCombo.addItem(iLabel);             
                //record the new item entered in preferences
                FindFilesPrefs.setUserLookins(FindFilesPrefs.getUserLookins().concat(";" + iLabel));
            }

            if (iSelect)
            {
                sLookinCombo.setSelectedIndex(getComboIndex(iLabel, 
                                                             sLookinCombo));
            }
        }
        else
        {
            SwingUtilities.invokeLater(new Runnable() 
                {
                    public void run() 
                    {
                        addItemToLookInComboOnEventThread(iLabel, iSelect);    
                    }    
                });
        }    
    }

    // the assumption here is that there may still be Editor entries 
    // in Lookin if there are open docs.  If there are none for sure,
    // then we remove Editor's all open files since old may all be closed
    private void removeEditorOptions()
    {
        if (SwingUtilities.isEventDispatchThread())
        { 
            int idx = 0;
            // Editor entries are removed only when no document is open; any open one keeps both.
            if (MLEditorServices.builtinGetNumOpenDocuments() == 0) 
            {
                idx = getComboIndex(sRes.getString("filter.EditorCurrentFile"), sLookinCombo);
                if (idx > -1)
                {
                    sLookinCombo.removeItemAt(idx); 
                }
                                
                // the assumption here is that there may still be Editor 
                // entries in Lookin if there are open docs.  If there are 
                // none for sure, then we remove "Editor's all open files" too
                idx = getComboIndex(sRes.getString("filter.EditorAllOpenFiles"), 
                                         sLookinCombo);
                if (idx > -1)
                {
                    sLookinCombo.removeItemAt(idx); 
                }
            }
        }
        else
        {
            SwingUtilities.invokeLater(new Runnable() 
                {
                    public void run() 
                    {
                        removeEditorOptions();    
                    }    
                });
        }    
    }
    
    private class LookinListener implements ItemListener
    {
    	public void itemStateChanged(ItemEvent e)
    	{

            String currSelected = (String)sLookinCombo.getSelectedItem();

            // Choosing Browse resets the selection to index 0 before the chooser opens, and
            // FolderChooserListener adds and selects the chosen folder. Emptied text returns to
            // the last real selection; index -1, which typed text produces, is not recorded.
            if (e.getStateChange() == ItemEvent.SELECTED && 
                currSelected.equals(sRes.getString("filter.Browse")))
            {
                sLookinCombo.setSelectedIndex(0);
                // spin up an instance of the folder chooser here
                MJFolderChooser.browseForFolder(sFindFiles,
                                                sRes.getString("msg.ChooseFolder"),
                                                new FolderChooserListener());
            }
            else if (currSelected.length() == 0)
            {
                sLookinCombo.setSelectedIndex(fLookinCurrentItem);
            }
            else if (sLookinCombo.getSelectedIndex() != -1) 
            {
                fLookinCurrentItem  = sLookinCombo.getSelectedIndex();
            }
    	}
    }
    
    private class FolderChooserListener implements ActionListener
    {
    	public void actionPerformed(ActionEvent e)
    	{
            String path = e.getActionCommand();
            // add the path to lookin combo if it doesn't already exist
            addItemToLookInComboOnEventThread(path, true);
    	}
    }
    
    class ShowPathnamesListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            showFullPathnames(sPathnamesCheckbox.isSelected());
        }
    }

    private class FileNameKeyListener extends KeyAdapter
    {
        public void keyPressed(KeyEvent e)
        {
            // Enter starts a search only when Find is enabled and is not acting as Stop.
            if (e.getKeyCode() == KeyEvent.VK_ENTER &&
                fFindButton.isEnabled() && 
                fFindButton.getAction() == fStartFindAction)
            {
                // simulate button click on Enter in fFilesNamedCombo
                fStartFindAction.actionPerformed(
                    new ActionEvent(this, 1, "the event")); 
            }
        }
        
        /**
         * Typed text reaches no item listener until it is committed, so the button and filter
         * states are refreshed on every key release.
         */
        public void keyReleased(KeyEvent e)
        {	
            checkFileTypeComboEnabledState(); 
            enableDisableExclusions();
            enableDisableFindClear();
        } 
    }

    private class MyItemChangedListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent e)
        {    
            checkFileTypeComboEnabledState();
            enableDisableFindClear();
        } 
    }
    
    private class MyContainsItemChangedListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent e)
        {
            enableDisableFindClear();
        } 
    }

    /**
     * Listens for mouse events on the TabbedPane and shows the context menu
     * on a popup trigger.
     */
    private class MouseTabListener
        extends MouseAdapter
        implements MouseMotionListener
    {
        public MouseTabListener()
        {
            super();
        }

        public void mouseMoved(MouseEvent e)
        {
            // No response here.
        }

        public void mouseDragged(MouseEvent e)
        {
            // No response here.
        }

        /**
         * Some platforms raise the popup trigger on press and others on release, so both events
         * are checked.
         */
        public void mousePressed(MouseEvent e)
        { 
            // show the menu on press if this is the popup trigger
            showPopup(e);
        }

        public void mouseReleased(MouseEvent e)
        {
            // If this is the popup trigger, show the contextual menu.
            if (e.isPopupTrigger())
            {   
                showPopup(e);
            }
        }

         /**
         * Show the contextual menu.
         */
        void showPopup(MouseEvent e)
        {
            // Note the source of the click.
            if (e.isPopupTrigger())
            {
                Object eventSource = e.getSource();

                // If the click came from a component.
                if (eventSource instanceof Component)
                {
                    // Show the popup menu at the location of the click.
                    fPopupMenu.show((Component)eventSource, e.getX(), e.getY());
                }
            }
        }
    }
    
    /**
     * Fixed tab order. Editable combos take focus in their editor component, so those are matched
     * through getParent. While fEmptyPanel is set, the order skips the tabs, table, spinner, Close
     * All and X buttons; with results showing it includes them. Any other component leads back to
     * the name combo.
     */
    private class MyFocusTraversalPolicy extends FocusTraversalPolicy
    {
        // the keyboard will seem different, depending on whether they
        // have the potential to have right panel widgets on them--i.e.
        // whether they can search when the standalone does
        public Component getComponentAfter(Container container, Component component)
        {
            if (fEmptyPanel != null)
            {
                if (component.getParent() != null && component.getParent().
                    equals(fFilesNamedCombo))
                {
                    return fFilesContainingCombo;
                }
                else if (component.getParent() != null && component.getParent().
                         equals(fFilesContainingCombo))
                {   
                    if (fFileTypeCombo.isEnabled())
                    {
                        return fFileTypeCombo;
                    }
                    else 
                    {
                        return sLookinCombo;
                    }
                }
                else if (component.getParent() != null && component.getParent().
                         equals(fFileTypeCombo))
                {    
                    return sLookinCombo;
                }
                else if (component.getParent() != null && component.getParent().
                         equals(sLookinCombo))                
                {
                    return fSubDirCheckbox;
                }
                else if (component.equals(fSubDirCheckbox))
                {
                    return fFindButton;
                }
                else if (component.equals(fFindButton))
                {
                    return fClearTextButton;
                }
                else if (component.equals(fClearTextButton))
                {
                    return fFileSizeCheck;
                }
                else if (component.equals(fFileSizeCheck))
                {
                    return fFileSizeLimitField;
                }
                else if (component.equals(fFileSizeLimitField))
                {
                    return fSearchTypeCombo;
                }                   
                else if (component.equals(fSearchTypeCombo))
                {
                    return fCaseCheckbox;
                }
                else if (component.equals(fCaseCheckbox))
                {
                    if (fExcludeExtCheck.isEnabled())
                    {
                        return fExcludeExtCheck;
                    }
                    else
                    {
                        return sPathnamesCheckbox;
                    }
                }
                else if (component.equals(fExcludeExtCheck))
                {
                    if (fEditExtButton.isEnabled())
                    {
                        return fEditExtButton;
                    }
                    else
                    {
                        return sPathnamesCheckbox;
                    }
                }
                else if (component.equals(fEditExtButton))
                {
                    return sPathnamesCheckbox;
                }
                else if (component.equals(sPathnamesCheckbox))
                {
                    return fCloseButton;
                }
                else if (component.equals(fCloseButton))
                {
                    return fHelpButton;
                }
                else if (component.equals(fHelpButton))
                {
                    // wrap around to File Named next time
                    return fFilesNamedCombo;
                }
                else 
                {
                    return fFilesNamedCombo;    
                }   
            }
            else // results panel is available
            {
                if (component.getParent() != null && component.getParent().
                    equals(fFilesNamedCombo))
                {
                    return fFilesContainingCombo;
                }
                else if (component.getParent() != null && component.getParent().
                         equals(fFilesContainingCombo))
                {    
                    if (fFileTypeCombo.isEnabled())
                    {
                        return fFileTypeCombo;
                    }
                    else 
                    {
                        return sLookinCombo;
                    }
                }
                else if (component.getParent() != null && component.getParent().
                         equals(fFileTypeCombo))
                {
                    return sLookinCombo;
                }
                else if (component.getParent() != null && component.getParent().
                         equals(sLookinCombo))                
                {
                    return fSubDirCheckbox;
                }
                else if (component.equals(fSubDirCheckbox))
                {
                    return fFindButton;
                }
                else if (component.equals(fFindButton))
                {
                    return fClearTextButton;
                }
                else if (component.equals(fClearTextButton))
                {
                    return fFileSizeCheck;
                }
                else if (component.equals(fFileSizeCheck))
                {
                    return fFileSizeLimitField;
                }
                else if (component.equals(fFileSizeLimitField))
                {
                    return fSearchTypeCombo;
                }                   
                else if (component.equals(fSearchTypeCombo))
                {
                    return fCaseCheckbox;
                }
                else if (component.equals(fCaseCheckbox))
                {
                    if (fExcludeExtCheck.isEnabled())
                    {
                        return fExcludeExtCheck;
                    }
                    else
                    {
                        return fTabbedPane;
                    }
                }

                else if (component.equals(fExcludeExtCheck))
                {
                    if (fEditExtButton.isEnabled())
                    {
                        return fEditExtButton;
                    }
                    else
                    {
                        return fTabbedPane;
                    }
                }
                else if (component.equals(fEditExtButton))
                {
                    return fTabbedPane;
                }
                else if (component.equals(fTabbedPane))
                {
                    // The table and spinner come from fResultsPanel, the panel of the latest
                    // search.
                    return fResultsPanel.getTable();    
                }
                else if (component instanceof JTable)                
                {
                    return fResultsPanel.getSpinner(); 
                }
                else if (component instanceof JSpinner)                
                {
                    return sPathnamesCheckbox; 
                }
                else if (component.equals(sPathnamesCheckbox))
                {
                    return fCloseAllButton;                                        
                }
                else if (component.equals(fCloseAllButton))
                {
                    return fCloseButton;                                        
                }
                else if (component.equals(fCloseButton))
                {
                    return fHelpButton;                
                }
                else if (component.equals(fHelpButton))
                {
                    return fXButton;        
                }
                else if (component.equals(fXButton))
                {
                    // wrap around to File Named next time
                    return fFilesNamedCombo;
                }
                else 
                {
                    return fFilesNamedCombo;    
                }   
            }
        }
        
        public Component getComponentBefore(Container container, Component component)
        {
            if (fEmptyPanel != null)
            {
                if (component.getParent() != null && component.getParent().
                    equals(fFilesNamedCombo))
                {
                    // Going backward from the first field wraps to the X button when tabs are
                    // showing, otherwise to Help.
                    if (fXButton.isEnabled()) {
                        
                        return fXButton;  
                    }
                    else 
                    {
                        return fHelpButton;
                    }
                }
                else if (component.getParent() != null && component.getParent().
                         equals(fFilesContainingCombo))
                {
                    return fFilesNamedCombo;
                }
                else if (component.getParent() != null && component.getParent().
                         equals(fFileTypeCombo))
                {    
                    return fFilesContainingCombo; 
                }
                else if (component.getParent() != null && component.getParent().
                         equals(sLookinCombo))                
                {
                    return fFileTypeCombo;
                }
                else if (component.equals(fSubDirCheckbox))
                {
                    return sLookinCombo;
                }
                else if (component.equals(fFindButton))
                {
                    return fSubDirCheckbox;
                }
                else if (component.equals(fClearTextButton))
                {
                    return fFindButton;
                }
                else if (component.equals(fFileSizeCheck))
                {
                    return fClearTextButton;
                }
                else if (component.equals(fFileSizeLimitField))
                {
                    return fFileSizeCheck;
                }
                else if (component.equals(fSearchTypeCombo))
                {
                    return fFileSizeLimitField;
                }
                else if (component.equals(fCaseCheckbox))
                {
                    return fSearchTypeCombo;
                }
                else if (component.equals(fExcludeExtCheck))
                {
                    return fCaseCheckbox;
                }
                else if (component.equals(fEditExtButton))
                {
                    return fExcludeExtCheck;
                }
                else if (component.equals(sPathnamesCheckbox))
                {
                    if (fEditExtButton.isEnabled())
                    {
                        return fEditExtButton;
                    }
                    else
                    {
                        return fCaseCheckbox;
                    }
                }                    
                
                else if (component.equals(fCloseButton))
                {
                    return sPathnamesCheckbox;
                }
                else if (component.equals(fHelpButton))
                {
                    return fCloseButton; 
                }                   
                else
                {
                    return fFilesNamedCombo;
                }
            }
            else // results are showing
            {
                if (component.getParent() != null && component.getParent().
                    equals(fFilesNamedCombo))
                {
                    if (fXButton.isEnabled()) {
                        
                        return fXButton;  
                    }
                    else 
                    {
                        return fHelpButton;
                    }
                }
                
                else if (component.getParent() != null && component.getParent().
                         equals(fFilesContainingCombo))
                {
                    return fFilesNamedCombo;
                }
                else if (component.getParent() != null && component.getParent().
                         equals(fFileTypeCombo))
                {    
                    return fFilesContainingCombo; 
                }
                else if (component.getParent() != null && component.getParent().
                         equals(sLookinCombo))                
                {
                    return fFileTypeCombo;
                }
                else if (component.equals(fSubDirCheckbox))
                {
                    return sLookinCombo;
                }
                else if (component.equals(fFindButton))
                {
                    return fSubDirCheckbox;
                }
                else if (component.equals(fClearTextButton))
                {
                    return fFindButton;
                }
                else if (component.equals(fFileSizeCheck))
                {
                    return fClearTextButton;
                }
                else if (component.equals(fFileSizeLimitField))
                {
                    return fFileSizeCheck;
                }
                else if (component.equals(fSearchTypeCombo))
                {
                    return fFileSizeLimitField;
                }
                else if (component.equals(fCaseCheckbox))
                {
                    return fSearchTypeCombo;
                }
                else if (component.equals(fExcludeExtCheck))
                {
                    return fCaseCheckbox;
                }
                else if (component.equals(fEditExtButton))
                {
                    return fExcludeExtCheck;
                }
                else if (component.equals(fTabbedPane))
                {
                    if (fEditExtButton.isEnabled())
                    {
                        return fEditExtButton;
                    }
                    else
                    {
                        return fCaseCheckbox;                        
                    }
                }
                else if (component instanceof JTable)
                {
                    return fTabbedPane; 
                }
                else if (component instanceof JSpinner)
                {
                    return fResultsPanel.getTable(); 
                }
                else if (component.equals(sPathnamesCheckbox))
                {
                    return fResultsPanel.getSpinner(); 
                }
                else if (component.equals(fCloseAllButton))
                {
                    return sPathnamesCheckbox;                
                }
                else if (component.equals(fCloseButton))
                {
                    return fCloseAllButton; 
                }
                else if (component.equals(fHelpButton))
                {
                    return fCloseButton; 
                }
                else if (component.equals(fXButton))
                {
                    return fHelpButton; 
                }
                else 
                {
                    return fFilesNamedCombo; 
                }
            }
        }

        public Component getDefaultComponent(Container container)
        {
            return fFilesNamedCombo;
        }

        public Component getLastComponent(Container container)
        {
            return fXButton;
        }

        public Component getFirstComponent(Container container)
        {
            return fFilesNamedCombo;
        }
    }  

    private void checkFileTypeComboEnabledState()
    {
        String nameComboText = fFilesNamedCombo.getEditor().getItem().toString();
        // Any dot in the name text, as in "foo.m" or "*.m", disables the file type combo and its
        // label.
        if (nameComboText != null && 
            nameComboText.indexOf(".") != -1)
        { 
            if (fFileTypeCombo != null)
            { 
                fFileTypeCombo.setEnabled(false);
                fFileTypeLabel.setEnabled(false);
            }
        }
        else
        {
            if (fFileTypeCombo != null)
            { 
                fFileTypeCombo.setEnabled(true);
                fFileTypeLabel.setEnabled(true);
            }
        }
        
        enableDisableExclusions();
    }

//enable or disable find & clear buttons based on whether text-fields and combo-boxes have data
    private void enableDisableFindClear()
    {
		// Find needs some name text, some Find what text, or a specific file type; a type meaning
		// all files ("*", "*.*" or the All Files label) does not count. Clear looks only at the
		// two text fields. The casts rely on each editor component being a JTextField.
		fFindButton.setEnabled((
                (((JTextField)fFilesNamedCombo.getEditor().getEditorComponent()).getText().length() != 0)
                            || 
                (((JTextField)fFilesContainingCombo.getEditor().getEditorComponent()).getText().length() != 0)
                            || 
                (!isFileTypeAll() && ((JTextField)fFileTypeCombo.getEditor().getEditorComponent()).getText().length() != 0)
                )
        );
		fClearTextButton.setEnabled((
				(((JTextField)fFilesNamedCombo.getEditor().getEditorComponent()).getText().length() != 0)
                            || 
				(((JTextField)fFilesContainingCombo.getEditor().getEditorComponent()).getText().length() != 0)
                                        )
        );
    }

    private class WindowCloseListener extends WindowAdapter
    {
        /**
         * Closing from the title bar runs the same cleanup as Close.
         */
        public void windowClosing(WindowEvent e)
        {
            closeWindow();
        }
    }

    /********************************************************************************
     * TEST CODE TEST CODE TEST CODE TEST CODE TEST CODE TEST CODE TEST CODE        *
     ********************************************************************************/
    private void initializeForTestingFilenames(String extension)
    {
        // construct the vector with dirs if necessary
        fDirListSearched = new Vector();

        // choose extensions
        fFilesNamedCombo.setSelectedItem(extension);

        // spin up the results panel for testing rather than 
        // doing the actual search
        fFindFileNameOnly = true;
        // Test-only setup: fills in the state a filename-only search would use and adds a results
        // tab without searching.
        fNameString = "foo";
        fResultsPanel = new FindResultsPanel(true);
        addNewSearchPanel(fResultsPanel);
    }

    /**
     * Must be set before the first construction, where it lets Current Directory into Lookin
     * without MATLAB.
     */
    private static void setTestingFlag(boolean testing)
    {
        fTesting = testing;
    }

} // end FindFiles
