package com.mathworks.toolbox.matlab.guide.template;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.hints.FileIntelliHints;
import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.jmi.AWTUtilities;
import com.mathworks.jmi.Callback;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.matlab.guide.GuidePreferenceEnum;
import com.mathworks.toolbox.matlab.guide.LayoutEditor;
import com.mathworks.toolbox.matlab.guide.LayoutLooper;
import com.mathworks.toolbox.matlab.guide.LayoutMRUFiles;
import com.mathworks.toolbox.matlab.guide.ResourceManager;
import com.mathworks.util.FileUtils;
import com.mathworks.util.IconUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.ListModel;
import javax.swing.RootPaneContainer;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

/**
 * Quick Start dialog box to allow user to select a new template to use to create a new GUIDE file
 * or open a recently used one.
 *
 */
public class QuickStartPanel extends MJPanel
{
    private static final boolean USE_INTELLIHINTS = false;

    public static final String MODE_STARTUP = "STARTUP";
    public static final String MODE_NEW = "NEW";

    // Dialog name
    public static final String DIALOG_NAME = ResourceManager.getString("dialog.title");
    private static final String DIALOG_TABPANE = ResourceManager.getUntranslatedString("dialog.tabpane");
    private static final String DIALOG_EXPORT_BUTTON_NAME = ResourceManager.getUntranslatedString("dialog.exportbuttonname");

    private MJTabbedPane fTabPane;
    private MJList fTemplatesList;
    private MJList fRecentList;
    private MJComboBox fTemplateGroups;
    private MJLabel fImagePreviewPane;
    private MJCheckBox fSaveOption;
    private MJTextField fFilenameText;
    private MJButton fSaveBrowseButton;
    private MJButton fOKButton;
    private MJButton fExportButton;

    // Button labels
    private static final String LABEL_OK = ResourceManager.getString("dialog.okbutton");
    private static final String LABEL_OPEN = ResourceManager
        .getString("dialog.openbutton");
    private static final String LABEL_EXPORT = ResourceManager.getString("dialog.exportbutton");
    private static final String LABEL_BROWSE = ResourceManager.getString("dialog.browsebutton");

    // TabPanel labels
    private static String sTabPanelNew = ResourceManager.getString("dialog.tabnewlabel");
    private static String sTabPanelOpen = ResourceManager.getString("dialog.tabopenlabel");
    private static String sSaveTitle = ResourceManager.getString("dialog.savetitle");

    private static final String PATH_SEP = File.separator;
    /**
     * Ends with a separator, so a file name can be appended directly.
     */
    private static final String TEMPLATE_INFO_PATH = FileUtils.fromJavaPath(
        Matlab.matlabRoot() + "/toolbox/matlab/guide/");

    // auxiliary variables
    private static boolean sSaveState = false;
    private TemplateParser fTemplateParser;
    private TemplateInfo[] fTemplates = null;
    private SelectionResult fResult = null;
    private boolean fActionFlag = false;
    private CallbackWithID fCallback;

    private static boolean sFirstTime = true;

    private QuickStartPanel(final String mode)
    {
        super();
        fCallback = new CallbackWithID();
        doInit(mode);

        // Runs once per JVM session, because sFirstTime is static. It preloads the first
        // template's .fig file, so the default group must hold at least one template.
        if (sFirstTime) {
            sFirstTime = false;
            LayoutLooper.requestPreload(fTemplates[0].getFilename() + ".fig");
        }

        // This needs to be done to ensure that the focus is initialized automatically
        setFocusCycleRoot(true);
        setFocusTraversalPolicyProvider(true);
        setFocusTraversalPolicy(new LayoutFocusTraversalPolicy());
    }
    
    /**
     * Runs the constructor on the event dispatch thread and blocks until it finishes. A
     * constructor exception is handed back as the return value and rethrown here on the caller's
     * thread. Any Throwable from the invocation itself is wrapped in an Exception, so callers only
     * need to handle Exception.
     */
    public static QuickStartPanel create(final String mode) throws Exception {
        // Build the panel on the event dispatch thread and hand back either it or the failure
        final AWTUtilities.InvocationRunnable call = new AWTUtilities.InvocationRunnable() {
            public Object runWithOutput() {
                Object rv = null;
                try {
                    rv = new QuickStartPanel(mode);
                } catch (Exception e) {
                    rv = e;
                }
                return rv;
            }
        };               
        Object output = null;
        try {
            output = AWTUtilities.invokeAndWait(call);
        }
        catch (Throwable t) {
            output = new Exception(t);
        }
        if (output instanceof Exception) {
            throw (Exception)output;
        } else {
            return (QuickStartPanel)output;
        }          
    }   

    /**
     * Get the Callback for use when the dialog completes
     */
    public Callback getCallback()
    {
        return fCallback;
    }

    /**
     * The top-level ancestor only exists once the panel is added to a window, so window-level
     * setup happens here and not in the constructor. The cast below requires that ancestor to be a
     * RootPaneContainer.
     */
    public void addNotify()
    {
        super.addNotify();

        // Set minimum dialog size to be the same as the default size
        getTopLevelAncestor().setMinimumSize(getTopLevelAncestor().getSize());

        // Set as default button to handle CR events
        ((RootPaneContainer)fOKButton.getTopLevelAncestor()).getRootPane().setDefaultButton(fOKButton);

        // Save the tab preference when the window is closed
        Container tla = getTopLevelAncestor();        
        if(tla instanceof Window) {
            final Window w = (Window)tla;            
            // Closing the window from its title bar bypasses close(), so the tab choice is saved
            // here as well.
            w.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    QuickStartPanel.this.saveTabPreference();
                }
            });
        }
    }
    
    /*
     * Sets the initial focus. 
     */
    public void setInitialFocus()
    {
        // Deferred to the event queue so the request is made once the window can take focus.
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                fTemplatesList.requestFocusInWindow();
            }
        });       
    }

    /**
     * Assembles the dialog box from its components
     */
    private void doInit(final String mode)
    {
        // Dialog box properties
        setName(DIALOG_NAME);

        populateDialog(mode);
        initSelection();        
    }

    /**
     * Adds the content to the dialog box
     */
    private void populateDialog(final String mode)
    {   
        // Initialize Tab Pane
        fTabPane = new MJTabbedPane(SwingConstants.TOP);
        fTabPane.setName(DIALOG_TABPANE);
        fTabPane.addChangeListener(new TabPaneChangeListener());
        fTabPane.addTab(sTabPanelNew, buildTemplatePanel());

        // Add Open Item only if given source from MATLAB menu
        if (MODE_STARTUP.equals(mode.toUpperCase()))
            fTabPane.addTab(sTabPanelOpen, buildHistoryPanel());

        // Lay out the components
        final FormLayout layout = new FormLayout(
            "fill:p:g(1.0)", // columns
            "fill:p:g(1.0), 4dlu, p"); // rows

        final PanelBuilder builder = new PanelBuilder(layout, this);
        final CellConstraints cc = new CellConstraints();

        builder.add(fTabPane, cc.xy(1,1));
        builder.add(buildButtonBar(), cc.xy(1,3));

        builder.setDefaultDialogBorder();
    }

    /**
     * Initialize the tab selection; the recent file list selection; and the template list selection
     */
    public void initSelection()
    {
        // Restore the last selected tab when there is more than one
        int selectedIndex = GuidePreferenceEnum.getIntegerPreference(GuidePreferenceEnum.QUICK_START_TAB);
        // The stored index is applied only when both tabs exist. It must be 0 or 1, or Swing
        // rejects it.
        if (fTabPane.getTabCount() > 1)
        {
            fTabPane.setSelectedIndex(selectedIndex);
        }

        if (fTemplatesList != null)
        {
            // Selecting index 0 on an empty list has no effect in Swing. The preview is set only
            // when a template exists, so an empty group leaves the preview blank.
            fTemplatesList.setSelectedIndex(0);
            if (fTemplates.length > 0)
            {
                fImagePreviewPane.setIcon(IconUtils.scaleForDPI(new ImageIcon(fTemplates[0].getPreview())));
                fImagePreviewPane.repaint();
            }
        }

        if (fRecentList != null)
        {
            fRecentList.setSelectedIndex(0);
        }
    }

    /**
     * Closes the dialog
     */
    public void close()
    {
        saveTabPreference();
        fCallback.setID(CallbackWithID.DIALOG_DISMISSED);
        fCallback.postCallback();
    }

    /**
     * Updates the preferences store of what tab is selected
     */
    private void saveTabPreference()
    {
        // Save the currently selected tab choice
        if (fTabPane.getTabCount() > 1)
        {
            Prefs.setIntegerPref(GuidePreferenceEnum.QUICK_START_TAB.getKey(),
                    fTabPane.getSelectedIndex());
        }
    }

    /**
     * Composes the tab that allows the user to select a template from which to start the user's GUI
     */
    private MJPanel buildTemplatePanel()
    {
        final MJPanel panel = new MJPanel();
        final FormLayout layout = new FormLayout(
                "p:g(0.5), 8dlu, p:g(0.5)", // columns
                "fill:p:g(1.0), 4dlu, p"); // rows

        final PanelBuilder builder = new PanelBuilder(layout, panel);
        final CellConstraints cc = new CellConstraints();

        builder.add(buildTemplateListPanel(), cc.xy(1, 1));
        builder.add(buildPreviewPanel(), cc.xy(3, 1));
        builder.add(buildSaveOnStartPanel(), cc.xyw(1, 3, 3));

        panel.setBorder(Borders.createEmptyBorder("4dlu, 8dlu, 4dlu, 8dlu"));
        return panel;
    }

    /**
     * Builds the panel that holds the list of templates
     */
    private JPanel buildTemplateListPanel()
    {
    	// Get Template Information
        fTemplateParser = parseTemplate();
        // fTemplateParser must be set before it is used here. The templates shown first are those
        // of the parser's default group.
        fTemplates = fTemplateParser.getTemplates(fTemplateParser.getDefaultGroupIndex());
        String[] groupNames = fTemplateParser.getTemplateGroupNames();

        fTemplatesList = new MJList(fTemplates);
        fTemplatesList.setCellRenderer(new QSPListCellRenderer());

        TemplatesListListener templatesListListener = new TemplatesListListener();
        fTemplatesList.addMouseListener(templatesListListener);
        fTemplatesList.addListSelectionListener(templatesListListener);
        fTemplatesList.setCellViewerEnabled(true);

        MJScrollPane templateListPane = new MJScrollPane(fTemplatesList);

        // A hidden combo box keeps fTemplateGroups non-null when there is only one group. In that
        // case a plain label with the group name takes its place.
        fTemplateGroups = new MJComboBox();
        fTemplateGroups.setVisible(false);

        if (groupNames.length > 1)
        {
        	fTemplateGroups = new MJComboBox(groupNames);
        	fTemplateGroups.setVisible(true);

        	fTemplateGroups.setEditable(false);
            fTemplateGroups.setSelectedIndex(fTemplateParser.getDefaultGroupIndex());
            fTemplateGroups.addActionListener(new TemplateGroupsListener());
        }

        FormLayout layout = new FormLayout(
                "fill:p:g(1.0)", // columns
                "p, 2dlu, fill:p:g(1.0)"); // rows

        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();

        if (groupNames.length > 1)
        {
        	builder.add(fTemplateGroups, cc.xy(1, 1));
        }
        else
        {
        	builder.addLabel(groupNames[fTemplateParser.getDefaultGroupIndex()], cc.xy(1, 1));
        }
        builder.add(templateListPane, cc.xy(1,3));

        return builder.getPanel();
    }

    /**
     * Builds the panel that shows the template preview
     */
    private JPanel buildPreviewPanel()
    {
        fImagePreviewPane = new MJLabel();
        fImagePreviewPane.setHorizontalAlignment(SwingConstants.CENTER);
        fImagePreviewPane.setVerticalAlignment(SwingConstants.CENTER);

        MJPanel previewPanel = new MJPanel();
        previewPanel.setLayout(new BorderLayout());
        previewPanel.setBorder(
                BorderFactory.createTitledBorder(
                        ResourceManager.getString("dialog.previewlabel")));
        previewPanel.add(fImagePreviewPane, BorderLayout.CENTER);

        return previewPanel;
    }

    /**
     * Builds the panel with a Save On Create preference control
     */
    private MJPanel buildSaveOnStartPanel()
    {
        fSaveOption = new MJCheckBox(ResourceManager.getString("dialog.savelabel"));
        fSaveOption.addItemListener(new SaveOnCreateListener());

        fFilenameText = new MJTextField();
        fFilenameText.setSelectAllOnFocus(true);
        fFilenameText.getDocument().addDocumentListener(new DocumentListener()
                {
                    // The tooltip mirrors the text on every edit, so a long path can be read in
                    // full.
                    public void insertUpdate(DocumentEvent e)
                    {
                        fFilenameText.setToolTipText(fFilenameText.getText());
                    }

                    public void removeUpdate(DocumentEvent e)
                    {
                        fFilenameText.setToolTipText(fFilenameText.getText());
                    }

                    public void changedUpdate(DocumentEvent e)
                    {
                        fFilenameText.setToolTipText(fFilenameText.getText());
                    }
                });
        // The suggested name is worked out once, from MATLAB's current folder at the moment the
        // dialog is built.
        fFilenameText.setText(getSuggestedFileName(MatlabPath.getCWD()));

        fSaveBrowseButton = new MJButton(LABEL_BROWSE);
        fSaveBrowseButton.addActionListener(new BrowseSaveButtonListener());

        // Restore the setup for save-on-open based on user's last choice
        fSaveOption.setSelected(sSaveState);
        fFilenameText.setEnabled(sSaveState);
        fSaveBrowseButton.setEnabled(sSaveState);

        // Construct the save-on-open components
        final MJPanel savePanel = new MJPanel();
        final FormLayout layout = new FormLayout(
                "p, 2dlu, fill:0dlu:g(1.0), 4dlu, p", // columns
                "p");  // rows

        final PanelBuilder builder = new PanelBuilder(layout, savePanel);
        final CellConstraints cc = new CellConstraints();

        builder.add(fSaveOption, cc.xy(1, 1));
        builder.add(fFilenameText, cc.xy(3, 1));
        builder.add(fSaveBrowseButton, cc.xy(5, 1));

        return savePanel;
    }

    /**
     * Builds the tab that allows the user to quickly open any one of his/her recent files
     */
    private JPanel buildHistoryPanel()
    {
        fRecentList = new MJList();
        fRecentList.setCellRenderer(new QSPListCellRenderer());
        fRecentList.addMouseListener(new RecentListMouseListener());

        // Initially check if file still exists, since user may have renamed it outside of Matlab
        final Vector listData = new Vector();
        final int listSize = LayoutMRUFiles.getMRUListSize();
        for (int i = 1; i <= listSize; i++)
        {
            String filename = LayoutMRUFiles.getItem(i);
            if (FileUtils.fileExists(filename))
                listData.add(filename);
        }

        // Record whether any recent files exist
        fRecentList.putClientProperty("HasHistory", !listData.isEmpty());
        fRecentList.setListData(listData);
        fRecentList.setCellViewerEnabled(true);

        final MJButton openBrowseButton = new MJButton(LABEL_BROWSE);
        openBrowseButton.addActionListener(new BrowseOpenButtonListener());

        final ButtonBarBuilder browseBarBuilder = new ButtonBarBuilder();
        browseBarBuilder.addGlue();
        browseBarBuilder.addFixed(openBrowseButton);

        final MJLabel label = new MJLabel(ResourceManager.getString("dialog.recentlabel"));
        final MJScrollPane scrollPane = new MJScrollPane(fRecentList);

        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // A zero minimum size lets the recent-files list shrink with the dialog instead of holding
        // it open at its preferred size.
        scrollPane.setMinimumSize(new Dimension(0, 0));

        final FormLayout layout = new FormLayout(
                "fill:0dlu:g(1.0)", // columns
                "p, 2dlu, fill:p:g(1.0), 4dlu, p");  // rows

        final PanelBuilder builder = new PanelBuilder(layout);
        final CellConstraints cc = new CellConstraints();

        builder.add(label, cc.xy(1, 1));
        builder.add(scrollPane, cc.xy(1, 3));
        builder.add(browseBarBuilder.getPanel(), cc.xy(1, 5));
        builder.setBorder(Borders.createEmptyBorder("4dlu, 8dlu, 4dlu, 8dlu"));

        return builder.getPanel();
    }

    /**
     * Builds the bar of action buttons on the dialog box
     */
    private JPanel buildButtonBar()
    {
    	final JPanel buttonPanel;

    	fExportButton = new MJButton(LABEL_EXPORT);
        fExportButton.setName(DIALOG_EXPORT_BUTTON_NAME);
        fExportButton.addActionListener(new ExportButtonListener());

        fOKButton = new MJButton(LABEL_OK);
        fOKButton.addActionListener(new OKButtonListener());

        final MJButton cancelButton = new MJButton(ResourceManager.getString("dialog.cancelbutton"));
        cancelButton.addActionListener(new CancelButtonListener());

        final MJButton helpButton = new MJButton(ResourceManager.getString("dialog.helpbutton"));
        helpButton.addActionListener(new HelpButtonListener());

        buttonPanel = ButtonBarFactory.buildHelpBar(
                    fExportButton, fOKButton, cancelButton, helpButton);

        return buttonPanel;
    }

    /**
     * Assembles a collection of templates from the information in the Template Info XML file
     */
    private static TemplateParser parseTemplate()
    {
        TemplateParser tp = null;

        try
        {
            tp = new TemplateParser();
            tp.parseTemplateInfo(FileUtils.getLocalizedFilename(TEMPLATE_INFO_PATH + "templateinfo.xml"));
        }
        catch (Exception localException)
        {
            return null;
        }

        return tp;
    }

    /**
     * For the specified path, find the first unused untitledN.fig file (and m-file) and return its
     * name. N = 0, 1, 2, ...
     */
    public static String getSuggestedFileName(String path)
    {
        if (!path.endsWith(PATH_SEP))
        {
            path = path + PATH_SEP;
        }

        int suffix = 0;
        while (true)
        {
            String filename = path + "untitled";

            // Suffix 0 is written as plain "untitled", with no digit.
            if (suffix > 0) filename += suffix;

            File fig = new File(filename + ".fig");
            File m = new File(filename + ".m");

            if (!fig.exists() && !m.exists())
            {
                return filename + ".fig";
            }

            suffix++;
        }
    }

    /**
     * Ensures that the specified destination file is a valid filename, in that it does not point to
     * a directory the file can actually be created, or it is valid to overwrite.
     *
     * The overwrite-check also ensures that the user cannot choose a file already
     * open in a live Layout Editor.
     */
    private void validateDestinationFile(final String buttonLabel, final String templateFileName, final String destFileName,
            final boolean saveFlag)
    {
        if ((destFileName == null) || (destFileName.length() == 0))
        {
            // No filename entered
            showWarningDialog(ResourceManager.getString("dialog.noentry"));
            fFilenameText.requestFocus();
            return;
        }

        // Every failure path warns, puts focus back on the filename field and returns with the
        // dialog still open. Only the success paths set fResult and call close().
        final File file = new File(destFileName);

        if (file.isDirectory())
        {
            // Path entered is a directory
            showWarningDialog(ResourceManager.getString("dialog.nofilename"));
            fFilenameText.requestFocus();
            return;
        }

        String dir = file.getParent();
        final String filename = file.getName();

        // If no directory specified, use the current working directory
        if (dir == null) dir = MatlabPath.getCWD();
        if (!dir.endsWith(PATH_SEP)) dir += PATH_SEP;

        final File dirPath = new File(dir);

        // If directory does not exist then it is not a valid filename
        if (!dirPath.exists())
        {
            showWarningDialog(MessageFormat.format(
                ResourceManager.getString("dialog.nodirectory"), dirPath.getAbsolutePath()));
            fFilenameText.requestFocus();
            return;
        }

        // Check that the directory is writable by creating a temporary directory in it
        File tempDir = new File(dir + "tempdir");
        for (int i = 1; tempDir.exists(); i++) tempDir = new File(dir + "tempdir" + i);
        if (!tempDir.mkdir())
        {
            showWarningDialog(MessageFormat.format(
                ResourceManager.getString("dialog.cannotcreate"), dirPath.getAbsolutePath()));
            fFilenameText.requestFocus();
            return;
        }
        else
        {
            tempDir.delete();
        }

        // Get the base filename, w/o ANY extension
        String base = filename;
        final int dotIndex = base.lastIndexOf('.');
        if (dotIndex != -1) base = base.substring(0, dotIndex);

        final String filespec = dir + base;
        final File fig = new File(filespec + ".fig");
        final File mFile = new File(filespec + ".m");

        final boolean figExists = fig.exists();
        final boolean mFileExists = mFile.exists();

        // If neither file exists, there is nothing to overwrite
        if (!figExists && !mFileExists)
        {
            fResult = new SelectionResult(buttonLabel, templateFileName, fig.getAbsolutePath(), saveFlag);
            close();
        }
        else
        {
            // Ask for user's authority to overwrite existing file
            final int option = showConfirmDialog(
                MessageFormat.format(ResourceManager.getString("dialog.alreadyexists"), base));

            // 0 is JOptionPane.YES_OPTION.
            if (option == 0)
            {
                final String doNotDestroy =
                    ResourceManager.getString("dialog.alreadyopen");

                // Check if the file is already opened in a Layout Editor; do not allow
                // overwrite if file is currently live
                if (LayoutEditor.isGUIOpen(fig.getAbsolutePath()))
                {
                    showWarningDialog(MessageFormat.format(doNotDestroy, base));
                    fFilenameText.requestFocus();
                }
                else
                {
                    // Check whether the files are writable; if not, ask the user
                    // whether to go ahead anyway

                    if ((!figExists || fig.canWrite()) && (!mFileExists || mFile.canWrite()))
                    {
                        fResult = new SelectionResult(buttonLabel, templateFileName, fig.getAbsolutePath(), saveFlag);
                        close();
                    }
                    else
                    {
                        String doNotOverwrite =
                            ResourceManager.getString("dialog.cannotoverwrite");

                        final int retry = showConfirmDialog(MessageFormat.format(doNotOverwrite, base));

                        // A second YES goes ahead even though the files were reported not
                        // writable.
                        if (retry == 0)
                        {
                            fResult = new SelectionResult(buttonLabel, templateFileName, fig.getAbsolutePath(), saveFlag);
                            close();
                        }
                        else
                        {
                            fFilenameText.requestFocus();
                        }
                    }
                }
            }
            else
            {
                fFilenameText.requestFocus();
            }
        }
    }

    /**
     * Shows a warning in a dialog box
     */
    protected void showWarningDialog(final String message)
    {
        MJOptionPane.showMessageDialog(getParentFrame(), message, sSaveTitle,
                JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Asks a question in a dialog box requiring "Yes" or "No"
     */
    private int showConfirmDialog(final String message)
    {
        return MJOptionPane.showConfirmDialog(getParentFrame(), message, sSaveTitle,
            JOptionPane.YES_NO_OPTION);
    }

    /**
     * Finds and retrieves the application window
     */
    private Frame getParentFrame()
    {
        // Falls back to the shared root frame when the panel is not yet inside a frame, so the
        // message boxes always have an owner.
        Frame parent = MJOptionPane.getFrameForComponent(this);
        if (parent == null) parent = MJOptionPane.getRootFrame();
        return parent;
    }

    /**
     * Private interface class to store the resulting template, either based on one of the pre-built
     * templates or a specified input fig or m file.
     */
    private static class SelectionResult
    {
        private String fBtnLabel;
        private String fTemplateFileName;
        private String fDestFileName;
        private boolean fSaveFlag;

        SelectionResult(final String btnLabel, final String templateFileName, final String destFileName, final boolean saveFlag)
        {
            fBtnLabel = btnLabel;
            fTemplateFileName = templateFileName;
            fDestFileName = destFileName;
            fSaveFlag = saveFlag;
        }

        /** Return button label **/
        public String getButtonLabel() {return fBtnLabel;}

        /** Return template file name for pre-built templates **/
        public String getTemplateFileName() { return fTemplateFileName; }

        /** Return either user-specified file for Save or user-specified file for Open **/
        public String getDestFileName() { return fDestFileName; }

        /** Returns true if user selected "Save on Create", else false **/
        public boolean isSaveOn() { return fSaveFlag; }
    }

    /**
     * Gets the result recording the user's final choice in the dialog box
     */
    public SelectionResult getResult()
    {
        return fResult;
    }

    /**
     * Sets the result of the user's selection of a file from the Browse dialog for the Open operation
     */
    public void setSelectionResult(final String fullPath)
    {
        if (null != fRecentList)
        {
            fRecentList.repaint();
        }

        // A null path leaves any earlier result unchanged.
        if (null != fullPath)
        {
            fResult = new SelectionResult(LABEL_BROWSE, null, fullPath, false);
        }
    }

    /**
     * Sets the result of the user's selection of a file from the "Save On" Browse dialog
     */
    public void setSaveDestination(final String resultPath)
    {
        if (null != fTemplatesList)
        {
            fTemplatesList.repaint();
        }

        // A null path leaves the typed name unchanged. Focus moves to OK so that Enter confirms
        // the chosen destination.
        if (null != resultPath)
        {
            fFilenameText.setText(resultPath);
            fOKButton.requestFocusInWindow();
        }
    }

    /**
     * Listener for MouseAdapter/ListSelectionListener for the list of pre-built templates. Triggered
     * when item selected so as to display that template's image preview or double-clicking
     * directly on a selected item.
     */
    private class TemplatesListListener extends MouseAdapter implements ListSelectionListener
    {
        @Override
        public void mouseClicked(final MouseEvent e)
        {
            if (e.getClickCount() == 2)
            {
                final int selectedIndex = fTemplatesList.getSelectedIndex();
                if (selectedIndex != -1)
                {
                    final String templateFilename = fTemplates[selectedIndex].getFilename();
                    final String destinationFilename = fFilenameText.getText();

                    // sSaveState is static, so the checkbox choice carries over to the next dialog
                    // opened in the same session.
                    fActionFlag = true;
                    sSaveState = fSaveOption.isSelected();

                    if (sSaveState)
                    {
                        validateDestinationFile(LABEL_OK, templateFilename, destinationFilename, sSaveState);
                        fActionFlag = false;
                    }
                    else
                    {
                        // Without save-on-create the destination is the empty string, not null.
                        fResult = new SelectionResult(LABEL_OK, templateFilename, "", sSaveState);
                        close();
                    }
                }
            }
        }

        public void valueChanged(final ListSelectionEvent e)
        {
            // Adjusting events are ignored, so the preview image loads once per finished
            // selection.
            if(!e.getValueIsAdjusting())
            {
                final int selectedIndex = fTemplatesList.getSelectedIndex();
                if (selectedIndex != -1)
                {
                    fImagePreviewPane.setIcon(IconUtils.scaleForDPI(new ImageIcon(fTemplates[selectedIndex].getPreview())));
                    fImagePreviewPane.repaint();
                }
            }
        }
    }

    /**
     * Listener for MouseAdapter handling double-click action on an item from the list of Recently
     * Opened files list. Double-click is equivalent to clicking on "Open"
     */
    private class RecentListMouseListener extends MouseAdapter
    {
        @Override
        public void mouseClicked(final MouseEvent e)
        {
            if (e.getClickCount() == 2)
            {
                // locationToIndex returns the nearest cell, or -1 only when the list is empty. A
                // double-click below the last row therefore still opens the current selection.
                if (fRecentList.locationToIndex(e.getPoint()) != -1)
                {
                    String f = fRecentList.getSelectedValue().toString();
                    fResult = new SelectionResult(LABEL_OPEN, null, f, false);
                    close();
                }
            }
        }
    }

    /**
     * Listener for ChangeEvent for switching tabs, requiring that OK label must change, visibility
     * of export button, and required selection is met or not to make "OK" accessible
     */
    private class TabPaneChangeListener implements ChangeListener
    {
        public void stateChanged(final ChangeEvent e)
        {
            // The first addTab in populateDialog selects tab 0 and fires this listener before
            // fExportButton and fOKButton have been built. Deferring the work to the event queue
            // lets construction finish first, so the Export button starts hidden on the New tab.
            EventQueue.invokeLater(new Runnable()
            {
                public void run()
                {
                    final MJTabbedPane tp = (MJTabbedPane)e.getSource();
                    final int index = tp.getSelectedIndex();
                    // Tab 0 is New and tab 1 is Open.
                    if (index == 0)
                    {
                        fExportButton.setVisible(false);
                        fOKButton.setText(LABEL_OK);
                        fOKButton.setEnabled(true);

                        if (fTemplatesList != null)
                        {
                            fTemplatesList.requestFocus();
                        }
                    }
                    else if (index == 1)
                    {
                        fExportButton.setVisible(true);
                        fOKButton.setText(LABEL_OPEN);

                        final boolean hasHistory =
                            (Boolean)fRecentList.getClientProperty("HasHistory");

                        // With no history, both Open and Export stay disabled.
                        fOKButton.setEnabled(hasHistory);
                        fExportButton.setEnabled(hasHistory);

                        if (hasHistory)
                        {
                            fRecentList.requestFocus();
                        }
                    }
                }
            });
        }
    }

    /**
     * Action listener for the Export button, which saves the results of the dialog and marks this
     * session as EXPORT, at which time the calling code can apply special processing to the saved
     * file.
     */
    private class ExportButtonListener implements ActionListener
    {
        public void actionPerformed(final ActionEvent e)
        {
            // The Export button's own text becomes the result label, which marks the result as an
            // export. With nothing selected the dialog still closes, and fResult keeps whatever it
            // held before.
            final String exportAs = ((AbstractButton) e.getSource()).getText();
            if (fRecentList.getSelectedIndex() != -1)
            {
                String f = fRecentList.getSelectedValue().toString();
                fResult = new SelectionResult(exportAs, null, f, false);
            }
            close();
        }
    }

    /**
     * Action listener for the OK button. When used with the "New" tab selected, will take the
     * specified template, save method and destination information, validate it, and return the
     * result to the parent.
     *
     * When used with the "Open" tab selected, will directly create the result from the selected
     * item in the recent files list.
     */
    private class OKButtonListener implements ActionListener
    {
        public void actionPerformed(final ActionEvent e)
        {
            // The button's current text picks the branch, and the tab listener swaps that text
            // between LABEL_OK and LABEL_OPEN. The two labels must therefore stay different
            // strings, or the Open tab would run the template branch.
            final String doAction = ((AbstractButton) e.getSource()).getText();
            if (doAction.equals(LABEL_OK))
            {
                // A double-click on a template without save-on-create leaves fActionFlag set. The
                // next OK action on the New tab is then skipped once and the flag is cleared.
                if (fActionFlag)
                {
                    fActionFlag = false;
                }
                else
                {
                    try
                    {
                        final int selectedIndex = fTemplatesList.getSelectedIndex();
                        if (selectedIndex != -1)
                        {
                            final String templateFilename = fTemplates[selectedIndex].getFilename();
                            final String destinationFilename = fFilenameText.getText();

                            sSaveState = fSaveOption.isSelected();

                            if (sSaveState)
                            {
                                validateDestinationFile(doAction, templateFilename, destinationFilename, sSaveState);
                            }
                            else
                            {
                                fResult = new SelectionResult(doAction, templateFilename, "", sSaveState);
                                close();
                            }
                        }
                    }
                    // On any failure, fall back to an empty Layout Editor and dismiss the dialog
                    catch (Exception ex)
                    {
                        LayoutEditor.newLayoutEditor();
                        close();
                    }
                }
            }
            else if (doAction.equals(LABEL_OPEN))
            {
                // With no selection the dialog still closes, leaving fResult as it was.
                if (fRecentList.getSelectedIndex() != -1)
                {
                    String f = fRecentList.getSelectedValue().toString();
                    fResult = new SelectionResult(doAction, null, f, false);
                }
                close();
            }
        }
    }

    /**
     * Action listener for Cancel button.
     */
    private class CancelButtonListener implements ActionListener
    {
        public void actionPerformed(final ActionEvent e)
        {
            close();
        }
    }

    /**
     * Help listener for the Help button.
     */
    private class HelpButtonListener implements ActionListener
    {
        public void actionPerformed(final ActionEvent e)
        {
            final String mapFile = MLHelpServices.getDocRoot() + "/techdoc/creating_guis/creating_guis.map";
            MLHelpServices.cshDisplayTopic(QuickStartPanel.this, mapFile, "guide_templates");
        }
    }

    /**
     * Action listener for the button that requests the Browse dialog for specifying the Save
     * file location.
     */
    private class BrowseSaveButtonListener implements ActionListener
    {
        public void actionPerformed(final ActionEvent e)
        {
            // Only posts a request tagged with its purpose. The owner of the callback shows the
            // file chooser and reports back through setSaveDestination or setSelectionResult.
            fCallback.setID(CallbackWithID.BROWSE_FOR_SAVE);
            fCallback.postCallback();
        }
    }

    /**
     * Action listener for the button that requests the Browse dialog for the Open operation.
     */
    private class BrowseOpenButtonListener implements ActionListener
    {
        public void actionPerformed(final ActionEvent e)
        {
            fCallback.setID(CallbackWithID.BROWSE_FOR_OPEN);
            fCallback.postCallback();
        }
    }

    /**
     * Activates the controls for collecting an alternate file name for saving when user selects the
     * "Save on create" preference.
     */
    private class SaveOnCreateListener implements ItemListener
    {
        public void itemStateChanged(final ItemEvent e)
        {
            if (fSaveOption.isSelected())
            {
                fFilenameText.setEnabled(true);
                fSaveBrowseButton.setEnabled(true);
                fFilenameText.requestFocusInWindow();
            }
            else
            {
                fFilenameText.setEnabled(false);
                fSaveBrowseButton.setEnabled(false);
            }
        }
    }

    private class TemplateGroupsListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e) {
            int index = fTemplateGroups.getSelectedIndex();
            fTemplates = fTemplateParser.getTemplates(index);

            Vector listData = new Vector();
            for (TemplateInfo template : fTemplates) {
                listData.add(template.getName());
            }

            fTemplatesList.setListData(listData);
            // fTemplates is replaced before the list so that list indexes keep matching template
            // indexes. The first template is then reselected, which updates the preview.
            fTemplatesList.setSelectedIndex(0);
        }
    }

    private int fCallbackID = -1;

    /**
     * Returns a unique integer ID that indicates the purpose for this prompt.
     */
    public int getCallbackID()
    {
        return fCallback.getID();
    }

    /**
     * Unlike create, these build the panel on the calling thread.
     */
    public static void main(String[] args)
    {
        QuickStartPanel qsp = new QuickStartPanel(MODE_STARTUP);
        qsp.setVisible(true);
    }

    /*
     * Creates and shows the panel for testing.
     */
    public static QuickStartPanel getTestDialog()
    {
        QuickStartPanel qsp = new QuickStartPanel(MODE_STARTUP);
        qsp.setVisible(true);

        return qsp;
    }

    /**
     * Callback for use with dialog so additional information may be passed regarding the user's
     * intentions. Mainly, it would indicate whether the user selected Browse and for what type of
     * file (Open versus Save), but it may also be used to convey additional information about the
     * Quick Start dialog.
     */
    private static class CallbackWithID extends Callback
    {
        private int fID;

        /**
         * These values are read by the callback's receiver. They must stay distinct from each
         * other and from the initial -1.
         */
        public static final int BROWSE_FOR_SAVE = 0;
        public static final int BROWSE_FOR_OPEN = 1;
        public static final int DIALOG_DISMISSED = 2;

        public CallbackWithID()
        {
            super();
            fID = -1;
        }

        public int getID()
        {
            return fID;
        }

        public void setID(final int id)
        {
            fID = id;
        }
    }

    private static class QSPListCellRenderer extends DefaultListCellRenderer
    {
        public QSPListCellRenderer()
        {
            super();
        }

        @Override
        public Component getListCellRendererComponent(final JList list,
                                                      final Object value, final int index, final boolean isSelected,
                                                      final boolean cellHasFocus)
        {

            JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected,
                    cellHasFocus);
            // Every entry gets the same MATLAB icon, whether it is a template or a recent file.
            label.setIcon(ApplicationIcon.MATLAB_14x14.getIcon());
            return label;
        }
    }

    /**
     * Class that augments the existing FileIntelliHints class with additional functionality to fire
     * the hints pop-up menu again immediately after selecting a directory part of the path. This is
     * a shortcut step necessary to browse deeper into a subdirectory structure.
     */
    private static class SaveIntelliHints extends FileIntelliHints
    {
        private SaveIntelliHints(final JTextComponent textComp)
        {
            super(textComp);
        }

        @Override
        public void acceptHint(Object o)
        {
            // After a hint is accepted, a separator is appended and the popup is reopened, so the
            // user can step straight into the next folder level.
            super.acceptHint(o);
            getTextComponent().setText(getTextComponent().getText() + File.separatorChar);
            showHintsPopup(true);

            if (isHintsPopupVisible())
            {
                getList().setSelectedIndex(0);
            }
        }

        /**
         * Additional feature also sorts the list after the update
         */
        @Override
        public boolean updateHints(Object context)
        {
            boolean result = super.updateHints(context);

            if (result)
            {
                final ListModel listModel = getList().getModel();
                // Lists of fewer than two entries are left unsorted. The entries are cast to
                // String, so the model must only hold strings.
                if (listModel.getSize() > 1)
                {
                    Vector v = new Vector();
                    for (int i = 0; i < listModel.getSize(); i++)
                    {
                        v.add((String) listModel.getElementAt(i));
                    }
                    Collections.sort(v);
                    DefaultListModel dlm = new DefaultListModel();
                    for (String str : (Vector<String>) v)
                    {
                        dlm.addElement(str);
                    }
                    getList().setModel(dlm);
                }

                // Keeps the first hint selected whenever the popup is showing.
                if (isHintsPopupVisible())
                {
                    getList().setSelectedIndex(0);
                }
            }

            return result;
        }
    }
}
