/*
 * Lets the user choose a file or the clipboard as the import source and shows a preview of what
 * would be imported. Enter in the filename field, the radio buttons and the Browse dialog all lead
 * to handleNextEnabled, which resolves the filename, records the file and asks the ImportProxy for
 * a preview; typing alone only withdraws Next. The proxy answers through setPreviewTextContents
 * and setPreviewTabList, which builds one viewer tab per variable. Each viewer then pulls its data
 * through getVariablePreviewData, either from per-file caches or fetched and later delivered by
 * addVariablePreviewData. Navigation state is published by re-setting a client property, and Next
 * becomes available only once a non-empty variable list arrives.
 */
package com.mathworks.mde.dataimport;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlwidgets.workspace.ImportFileChooser;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.services.ColorPrefs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Implements IVariableContentsOwner so its VariableContentsViewer tabs can call back for their
 * data, and answers the wizard's isNextAvailable, isBackAvailable and isFinishAvailable queries.
 */
class DataSourceSelectionPanel extends com.mathworks.mwswing.MJPanel implements IVariableContentsOwner
{
    /**
     * Action commands routed by ADL; the radio buttons and the Browse button each carry one of
     * these.
     */
    static private final String BROWSE_COMMAND = "BROWSE"; //$NON-NLS-1$
    static private final String SOURCE_TYPE_FILE = "FILE"; //$NON-NLS-1$
    static private final String SOURCE_TYPE_CLIPBOARD = "CLIPBOARD"; //$NON-NLS-1$

    /**
     * Command fired by Enter in the filename field; ADL answers it by resolving the typed name
     * again.
     */
    static private final String FILE_REVALIDATE  = "FILE_REVALIDATE";
    /**
     * Commands of the preview button built in setPreviewTabList, one for each media kind.
     */
    static private final String MOVIE            = "MOVIE"; //$NON-NLS-1$
    static private final String IMAGE            = "IMAGE"; //$NON-NLS-1$
    static private final String SOUND            = "SOUND"; //$NON-NLS-1$
    /**
     * Stored in fVarPreviewImag in place of null for real-only data, because Hashtable rejects
     * null values; getVariablePreviewData turns it back into null.
     */
    static private final Object EMPTY_IMAGINARY_PLACEHOLDER = new Object();


    /**
     * Holds SOURCE_TYPE_FILE or SOURCE_TYPE_CLIPBOARD, starts as file, and decides what
     * refreshPreviewBorder requests.
     */
    private String fDataSourceType;
    /**
     * Resolved file being previewed, or null; changed only through setFileToImport, which also
     * empties the caches.
     */
    private File fFileToImport;

    private DataPreviewPanel fDataPreviewPanel;
    private ImportProxy fImportProxy;
    private DataSourcePanel fDataSourcePanel;

    /**
     * Preview caches keyed by ValueSpecification.getHashtableKey: the real part is a String,
     * double[][] or int[][], and the imaginary part has the matching type or is the placeholder.
     */
    private Map fVarPreviewReal;
    private Map fVarPreviewImag;

    /**
     * Viewers waiting for data, under the same keys, so a late answer from the proxy reaches the
     * tab that asked for it.
     */
    private Map fRequestorHashtable;

    /**
     * Set true only when setPreviewTabList receives a non-empty variable list; a filename edit, a
     * failed resolution or an empty list resets it.
     */
    private boolean fNextAvailable;


    DataSourceSelectionPanel(ImportProxy importProxy, File fileToImport, boolean showFromClipboard)
    {
        this.fFileToImport = fileToImport;
        fNextAvailable = false;
        fImportProxy = importProxy;
        fVarPreviewReal = new java.util.Hashtable();
        fVarPreviewImag = new java.util.Hashtable();
        fRequestorHashtable = new java.util.Hashtable();
        fDataSourceType = SOURCE_TYPE_FILE;

        fDataSourcePanel = new DataSourcePanel(showFromClipboard);
        // One ADL instance serves both the button and Enter actions and the edits to the filename
        // text.
        ADL adl = new ADL();
        fDataSourcePanel.addActionListener(adl);
        fDataSourcePanel.addDocumentListener(adl);

        fDataPreviewPanel = new DataPreviewPanel();
        // Runs while the type is still file, so a file passed in has its preview requested at
        // once; with no file, the prompt text and an empty tab list are shown.
        refreshPreviewBorder();

        setLayout(new BorderLayout());
        add(fDataSourcePanel, BorderLayout.NORTH);
        add(fDataPreviewPanel, BorderLayout.CENTER);

        if (!showFromClipboard)
        {
            // Setting the text fires insertUpdate, which clears Next before fileRevalidate
            // resolves the name again.
            if (fFileToImport != null)
                fDataSourcePanel.setFilenameText(fileToImport.getAbsolutePath());
            else
                fDataSourcePanel.setFSBNeedsFocus(true);
        }

        // Both branches end in handleNextEnabled, which resolves the source and requests its
        // preview.
        if (!showFromClipboard)
            fileRevalidate();
        else
            clipboardCommand();

        // Colors are applied last so they also reach the tabs built so far.
        resetColors();
    }


    void resetColors()
    {
        // Swing components should only be touched on the event dispatch thread, so calls from
        // other threads are queued with invokeLater.
        if (SwingUtilities.isEventDispatchThread())
            resetColorsDispatch();
        else
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    resetColorsDispatch();
                }
            });
        }
    }


    private void resetColorsDispatch()
    {
        Color foregroundColor = ColorPrefs.getTextColor();
        Color backgroundColor = ColorPrefs.getBackgroundColor();
        fDataSourcePanel.setFilenameForeground(foregroundColor);
        fDataSourcePanel.setFilenameBackground(backgroundColor);
        fDataPreviewPanel.setPreviewForeground(foregroundColor);
        fDataPreviewPanel.setPreviewBackground(backgroundColor);
    }




    /**
     * Top box holding the File and Clipboard radio buttons, the filename field and Browse; the
     * ButtonGroup keeps one source selected at a time.
     */
    private static class DataSourcePanel extends MJPanel
    {
        private MJTextField lFilenameTextField;
        private MJButton lFileSelectionButton;
        private MJRadioButton lFileButton = new MJRadioButton(ImportUtils.getResource("dssp.file")); //$NON-NLS-1$
        private MJRadioButton lClipboardButton;
        private boolean lFSBNeedsFocus;

        DataSourcePanel(boolean showFromClipboard)
        {
            lFileButton.setMnemonic('F');
            lFileButton.setActionCommand(SOURCE_TYPE_FILE);
            // The initial selection mirrors the constructor flag, which matches the source type
            // the outer panel sets up.
            lFileButton.setSelected(!showFromClipboard);
            lFileButton.setName("File");
            lClipboardButton = new MJRadioButton(ImportUtils.getResource("dssp.clipboard"));
            lClipboardButton.setMnemonic('C');
            lClipboardButton.setActionCommand(SOURCE_TYPE_CLIPBOARD);
            lClipboardButton.setSelected(showFromClipboard);
            lClipboardButton.setName("Clipboard");

            ButtonGroup bg = new ButtonGroup();
            bg.add(lFileButton);
            bg.add(lClipboardButton);

            MJPanel firstRow = new MJPanel(), secondRow = new MJPanel();
            firstRow.setLayout(new BorderLayout());
            firstRow.add(lFileButton, BorderLayout.WEST);
            lFilenameTextField = new MJTextField();
            lFilenameTextField.setName("FilenameTextField");
            firstRow.add(lFilenameTextField, BorderLayout.CENTER);
            lFileSelectionButton = new MJButton(ImportUtils.getResource("dssp.browse")); //$NON-NLS-1$
            lFileSelectionButton.setMnemonic('B');
            lFileSelectionButton.setActionCommand(BROWSE_COMMAND);
            lFileSelectionButton.setName("FileSelection");
            firstRow.add(lFileSelectionButton, BorderLayout.EAST);
            secondRow.setLayout(new BorderLayout());
            secondRow.add(lClipboardButton, BorderLayout.WEST);

            setLayout(new BorderLayout());
            add(firstRow, BorderLayout.NORTH);
            add(secondRow, BorderLayout.SOUTH);

            setBorder(BorderFactory.createTitledBorder(ImportUtils.getResource("dssp.selectDataSource"))); //$NON-NLS-1$
            // Gives Enter in the field the command that makes ADL resolve the filename again.
            lFilenameTextField.setActionCommand(FILE_REVALIDATE);
        }

        /**
         * The filename field and Browse only apply in file mode, so switching source toggles them
         * together.
         */
        void setFileControlsEnabled(boolean enable)
        {
            lFilenameTextField.setEnabled(enable);
            lFileSelectionButton.setEnabled(enable);
        }

        void setFilenameText(String text)
        {
            lFilenameTextField.setText(text);
        }

        String getFilenameText() { return lFilenameTextField.getText(); }

        void setFilenameForeground(Color color)
        {
            lFilenameTextField.setForeground(color);
        }

        void setFilenameBackground(Color color)
        {
            lFilenameTextField.setBackground(color);
        }


        /**
         * Asks that Browse become the default button and take focus on first display; the outer
         * panel uses it when no file was given.
         */
        void setFSBNeedsFocus(boolean b)
        {
            lFSBNeedsFocus = b;
        }

        void addDocumentListener(DocumentListener l) { lFilenameTextField.getDocument().addDocumentListener(l); }

        void addActionListener(ActionListener l)
        {
            lFileButton.addActionListener(l);
            lClipboardButton.addActionListener(l);
            lFileSelectionButton.addActionListener(l);
            lFilenameTextField.addActionListener(l);
        }


        /**
         * The default button and focus need a root pane, so the request waits until addNotify; the
         * flag is then cleared so it only happens once.
         */
        public void addNotify()
        {
            super.addNotify();
            if (lFSBNeedsFocus)
            {
                getRootPane().setDefaultButton(lFileSelectionButton);
                lFileSelectionButton.requestFocus();
            }
            lFSBNeedsFocus = false;
        }


    }




    private void fileCommand()
    {
        // Switching source runs handleNextEnabled again, which resolves the new source and
        // requests a fresh preview.
        setDataSourceType(SOURCE_TYPE_FILE);
        fDataSourcePanel.setFileControlsEnabled(true);
        handleNextEnabled();
    }

    private void clipboardCommand()
    {
        setDataSourceType(SOURCE_TYPE_CLIPBOARD);
        // In clipboard mode calculateNextAvailable always reports ready, so the file controls are
        // disabled.
        fDataSourcePanel.setFileControlsEnabled(false);
        handleNextEnabled();
    }

    void browse()
    {
        // The dialog's result comes back through BrowserListener, not as a return value.
        ImportFileChooser.showImportFileDialog(this, new BrowserListener());
    }


    /**
     * The dialog reports through ChangeListener; stateChanged reposts run onto the event dispatch
     * thread before ImportFileChooser state is read and the field is changed.
     */
    private class BrowserListener implements ChangeListener, Runnable
    {
        public void stateChanged(ChangeEvent e)
        {
            SwingUtilities.invokeLater(this);
        }

        public void run()
        {
            int state = ImportFileChooser.getState();
            // State 0: a file was chosen in the dialog
            if (state == 0)
            {
                // Setting the text fires document events that withdraw Next, then
                // handleNextEnabled resolves the chosen path.
                fDataSourcePanel.setFilenameText(ImportFileChooser.getSelectedFile().getAbsolutePath());
            }

            // Runs even when no file was chosen, so the current text is resolved again.
            handleNextEnabled();
        }
    }


    private void fileRevalidate()
    {
        handleNextEnabled();
    }

    /**
     * Routes the four action commands and treats any edit of the filename as withdrawing Next
     * until the name is resolved again through Enter, a source switch or Browse.
     */
    private class ADL implements ActionListener, DocumentListener
    {
        public void actionPerformed(ActionEvent e)
        {
            String ac = e.getActionCommand();
            // Each event carries a single command, so at most one of these branches runs.
            if (ac.equals(SOURCE_TYPE_FILE))
                fileCommand();
            if (ac.equals(SOURCE_TYPE_CLIPBOARD))
                clipboardCommand();
            if (ac.equals(BROWSE_COMMAND))
                browse();
            if (ac.equals(FILE_REVALIDATE))
                fileRevalidate();
        }

        /**
         * Attribute changes leave the filename text as it is, so they are ignored.
         */
        public void changedUpdate(DocumentEvent e)
        {
        }

        public void insertUpdate(DocumentEvent e)
        {
            // The edited name no longer matches the previewed file, so Next is withdrawn and
            // listeners are told without resolving the name yet.
            fNextAvailable = false;
            doNextEnabled();
        }

        public void removeUpdate(DocumentEvent e)
        {
            fNextAvailable = false;
            doNextEnabled();
        }
    }


    private void setDataSourceType(String type)
    {
        fDataSourceType = type;
    }

    private boolean isDataSourceFile()
    {
        return fDataSourceType.equals(SOURCE_TYPE_FILE);
    }

    private boolean isDataSourceClipboard()
    {
        return fDataSourceType.equals(SOURCE_TYPE_CLIPBOARD);
    }

    /**
     * When requestVariableList is true the proxy is also asked for the variable list; callers in
     * this class pass false and only replace the text.
     */
    void setPreviewTextContents(String contents, boolean requestVariableList)
    {
        fDataPreviewPanel.setPreviewTextContents(contents);
        if (requestVariableList)
            fImportProxy.requestVariableList();
    }


    /**
     * Rebuilds the preview tabs from a list of variable names and decides whether Next is
     * available. Off the event dispatch thread it reposts itself through PreviewTabListUpdater.
     * Old viewers are cleaned up and every cache cleared first, because cached data and waiting
     * viewers belong to the previous list. A null or empty list gives a single no-data tab, clears
     * the text and disables Next. Otherwise Next is enabled, an optional media tab is added and
     * each name gets its own viewer tab.
     */
    void setPreviewTabList(int fileTypeCode, String[] list)
    {

        // The tabs are only changed on the event dispatch thread.
        if (SwingUtilities.isEventDispatchThread())
        {

            fDataPreviewPanel.cleanupTabbedPane();
            fVarPreviewReal.clear();
            fVarPreviewImag.clear();
            fRequestorHashtable.clear();
            if ((list == null) || (list.length == 0))
            {
                fDataPreviewPanel.addTab(ImportUtils.getResource("all.noDataTabHeader"));
                setPreviewTextContents("", false); //$NON-NLS-1$
                fNextAvailable = false;
            }
            else
            {
                fNextAvailable = true;

                // A non-zero code adds a media tab before the variable tabs; codes 1, 2 and 3
                // choose the movie, image and sound titles and command.
                if (fileTypeCode != 0)
                {
                    String tabTitle = null, buttonTitle = null, actionCommand = null;
                    MJButton button = null;

                    switch (fileTypeCode)
                    {
                    case 1:
                        tabTitle = ImportUtils.getResource("dssp.movie.preview");
                        buttonTitle = ImportUtils.getResource("dssp.movie.play");
                        actionCommand = MOVIE;
                        break;
                    case 2:
                        tabTitle = ImportUtils.getResource("dssp.image.preview");
                        buttonTitle = ImportUtils.getResource("dssp.image.play");
                        actionCommand = IMAGE;
                        break;
                    case 3:
                        tabTitle = ImportUtils.getResource("dssp.sound.preview");
                        buttonTitle = ImportUtils.getResource("dssp.sound.play");
                        actionCommand = SOUND;
                        break;
                    default:
                        break;
                    }

                    button = new MJButton(buttonTitle);
                    button.setEnabled(true);
                    button.setActionCommand(actionCommand);
                    // The listener reads fFileToImport when clicked, so it previews the file
                    // current at that moment, not necessarily the one shown when the tab was
                    // built.
                    button.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            String cmd = e.getActionCommand();
                            if (cmd.equals(MOVIE))
                                fImportProxy.requestMoviePreview(fFileToImport);
                            if (cmd.equals(IMAGE))
                                fImportProxy.requestImagePreview(fFileToImport);
                            if (cmd.equals(SOUND))
                                fImportProxy.requestSoundPreview(fFileToImport);
                        }
                    });
                     button.setName("ShowPreview");

                    MJPanel flowPanel = new MJPanel(new FlowLayout());
                    flowPanel.setLayout(new FlowLayout());
                    flowPanel.add(button);

                    MJPanel tabPanel = new MJPanel(new BorderLayout());
                    tabPanel.add(flowPanel, BorderLayout.NORTH);
                    fDataPreviewPanel.addTab(tabTitle, tabPanel);

                }


                // Each viewer gets this panel as its owner and fills itself through
                // getVariablePreviewData; the tab title is the variable name.
                for (int i = 0; i < list.length; i++)
                {

                    VariableContentsViewer vcv = new VariableContentsViewer(this, new ValueSpecification(list[i], -1, -1));
                    vcv.setName("VariableContentsViewer");
                    fDataPreviewPanel.addTab(list[i], vcv);
                }
            }
            // Fires the navigation change so the wizard reads isNextAvailable again.
            doNextEnabled();
        }
        else
            SwingUtilities.invokeLater(new PreviewTabListUpdater(fileTypeCode, list));
    }





    /**
     * Carries the arguments of a setPreviewTabList call made off the event dispatch thread; run
     * repeats the call on that thread.
     */
    private class PreviewTabListUpdater implements Runnable
    {
        private int fFileTypeCode;
        private String[] fTabs;

        PreviewTabListUpdater(int fileTypeCode, String[] tabs)
        {
            fFileTypeCode = fileTypeCode;
            fTabs = tabs;
        }



        public void run()
        {

            setPreviewTabList(fFileTypeCode, fTabs);
        }
    }



    /**
     * Lower area: a horizontal split with the read-only text preview on the left and the tabbed
     * variable viewers on the right, split evenly and sharing extra space equally on resize.
     */
    private static class DataPreviewPanel extends MJPanel
    {

        private MJTextArea lFilePreviewText;
        private MJTabbedPane lFilePreviewTabbedPane;
        private MJTextArea lNotRecognizedText;
        /**
         * lDummySSP wraps the not-recognized message and serves as the content of each no-data
         * tab.
         */
        private MJScrollPane lDummySSP;

        DataPreviewPanel()
        {
            super();
            setLayout(new BorderLayout());
            lFilePreviewText = new MJTextArea(ImportUtils.getResource("dssp.selectSourceType")); //$NON-NLS-1$
            lFilePreviewText.setEditable(false);
            lFilePreviewText.setName("FilePreviewText");
            MJScrollPane ssp = new MJScrollPane(lFilePreviewText);
            ssp.setName("FilePreviewScrollPane");
            lFilePreviewTabbedPane = new MJTabbedPane();
            lFilePreviewTabbedPane.setName("FilePreviewTabbedPane");
            Font f = new Font("Dialog", Font.PLAIN, 13); //$NON-NLS-1$
            lNotRecognizedText = new MJTextArea(ImportUtils.getResource("dssp.noRecognized")); //$NON-NLS-1$
            lNotRecognizedText.setName("NoRecognizedDataTextPane");
            lNotRecognizedText.setEditable(false);
            lDummySSP = new MJScrollPane(lNotRecognizedText);
            lDummySSP.setName("NoRecognizedDataScrollPane");
            lNotRecognizedText.setFont(f);
            lFilePreviewTabbedPane.addTab(ImportUtils.getResource("all.noDataTabHeader"), lDummySSP); //$NON-NLS-1$
            MJSplitPane sp = new MJSplitPane(JSplitPane.HORIZONTAL_SPLIT, ssp, lFilePreviewTabbedPane);
            sp.setName("FilePreviewSplitPane");
            add(sp, BorderLayout.CENTER);
            sp.setDividerLocation(0.5);
            sp.setResizeWeight(0.5);
        }

        void setTitle(String title)
        {
            setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), title));
        }

        void cleanupTabbedPane()
        {
            // Viewers are cleaned up before removeAll drops them; other tab contents need no
            // cleanup.
            for (int i = 0; i < lFilePreviewTabbedPane.getTabCount(); i++)
            {
                Component c = lFilePreviewTabbedPane.getComponentAt(i);
                if (c instanceof VariableContentsViewer)
                    ((VariableContentsViewer) c).cleanup();
            }
            lFilePreviewTabbedPane.removeAll();
        }


        void addTab(String title, Component c)
        {
            lFilePreviewTabbedPane.addTab(title, c);
        }

        void addTab(String title)
        {
            // Reuses the single no-data scroll pane; a Swing component can sit in only one tab, so
            // adding it again moves it.
            lFilePreviewTabbedPane.addTab(title, lDummySSP);
        }

        void setPreviewTextContents(String text)
        {
            lFilePreviewText.setText(text);
        }

        /**
         * Also recolors the current tabs: viewers reset their own colors, and other tab contents
         * get this foreground and the preference background.
         */
        void setPreviewForeground(Color foregroundColor)
        {
            lFilePreviewText.setForeground(foregroundColor);
            lDummySSP.setForeground(foregroundColor);
            lNotRecognizedText.setForeground(foregroundColor);

            for (int i = 0; i < lFilePreviewTabbedPane.getTabCount(); i++)
            {
                Component c = lFilePreviewTabbedPane.getComponentAt(i);
                if (c instanceof VariableContentsViewer)
                {
                    ((VariableContentsViewer) c).resetColors();
                }
                else
                {
                    c.setForeground(foregroundColor);
                    c.setBackground(ColorPrefs.getBackgroundColor());
                }
            }
        }

        /**
         * Unlike setPreviewForeground, this leaves existing tabs as they are.
         */
        void setPreviewBackground(Color backgroundColor)
        {
            lFilePreviewText.setBackground(backgroundColor);
            lDummySSP.setBackground(backgroundColor);
            lNotRecognizedText.setBackground(backgroundColor);
        }

        void cleanup()
        {
            cleanupTabbedPane();
            // The tabbed pane is dropped after cleanup, so this panel cannot be used afterwards.
            lFilePreviewTabbedPane = null;
        }
    }


    // Navigation panel support
    private void handleNextEnabled()
    {
        // calculateNextAvailable also records the file and requests its preview. On failure Next
        // is cleared and the preview area refreshed; on success fNextAvailable is left for
        // setPreviewTabList to set once the variable list arrives. Listeners are notified in both
        // cases.
        boolean nextEnabled = calculateNextAvailable();
        if (!nextEnabled)
        {
            fNextAvailable = false;
            refreshPreviewBorder();
        }
        doNextEnabled();
    }


    private void doNextEnabled()
    {
        // A fresh Object never equals the previous value, so every call fires a property change,
        // which tells listeners to read the navigation state again.
        putClientProperty("NAVIGATION_CHANGED", new Object());
    }


    /**
     * Returns whether the "next" command is currently available.
     *
     * @return true if "next" is currently available.
     */
    public boolean isNextAvailable()
    {
        return fNextAvailable;
    }

    /**
     * Each change, including to null, empties the caches because their data belongs to the
     * previous file, then refreshes the border, which starts a new preview request.
     */
    private void setFileToImport(File file)
    {
        fFileToImport = file;
        fVarPreviewReal.clear();
        fVarPreviewImag.clear();
        fRequestorHashtable.clear();
        refreshPreviewBorder();
    }


    File getFileToImport() { return fFileToImport; }


    /**
     * Sets the preview title and starts the matching preview. Clipboard mode clears the text and
     * requests a preview with a null file. File mode with a resolved file shows a progress message
     * and requests that file. File mode without a file shows the prompt and an empty tab list.
     */
    private void refreshPreviewBorder()
    {
        String s = ImportUtils.getResource("dssp.dataPreview");
        if (isDataSourceClipboard())
        {
            s = ImportUtils.getResource("dssp.clipboardPreview");
            setPreviewTextContents("", false); //$NON-NLS-1$
            fImportProxy.requestFilePreview(null);
        }

        if (isDataSourceFile())
        {
            if (fFileToImport != null)
            {
                s = ImportUtils.getResource("dssp.argPreview", fFileToImport.getAbsolutePath());
                setPreviewTextContents(ImportUtils.getResource("dssp.creatingPreview"), false);
                fImportProxy.requestFilePreview(fFileToImport);
            }
            else
            {
                setPreviewTextContents(ImportUtils.getResource("dssp.selectSourceType"), false);
                setPreviewTabList(0, null);
            }
        }

        fDataPreviewPanel.setTitle(s);
    }



    /**
     * Resolves the typed name to an existing regular file and returns whether Next may be offered;
     * clipboard mode is always ready. The name is tried as given, then against MatlabPath.getCWD,
     * then against each search path entry in order, and the first hit is recorded. For example,
     * with data.csv absent from the process directory but present in getCWD, the second attempt
     * picks that file.
     */
    private boolean calculateNextAvailable()
    {
        // Clearing first means any early return or miss leaves no file selected and the preview
        // reset to its empty state.
        setFileToImport(null);
        boolean nextEnabled = false;
        if (isDataSourceClipboard())
            nextEnabled = true;
        if (isDataSourceFile())
        {
            String tuftsFilename = fDataSourcePanel.getFilenameText();
            // An empty name, or one ending in / or \, names no file, so it fails before any file
            // check.
            if ((tuftsFilename == null) || (tuftsFilename.length() == 0) ||tuftsFilename.endsWith("/") || tuftsFilename.endsWith("\\"))
                return false;

            // A relative name here resolves against the process working directory, not getCWD.
            File tuftsFile = new File(tuftsFilename);
            nextEnabled = (tuftsFile.exists() && tuftsFile.isFile());

            if (nextEnabled)
                setFileToImport(tuftsFile);
            else
            {
                // Try to see if there is anything there relative to the cwd
                tuftsFile = new File(MatlabPath.getCWD(), tuftsFilename);
                nextEnabled = (tuftsFile.exists() && tuftsFile.isFile());
                if (nextEnabled)
                    setFileToImport(tuftsFile);
                else
                {
                    // Try search path.
                    String[] path = MatlabPath.getSearchPath();
                    int pLen = path.length;
                    // The loop stops at the first regular file, so earlier path entries win when
                    // the name exists in several.
                    for (int i = 0; i < pLen && !nextEnabled; i++)
                    {
                        tuftsFile = new File(path[i], tuftsFilename);
                        nextEnabled = (tuftsFile.exists() && tuftsFile.isFile());
                        if (nextEnabled)
                            setFileToImport(tuftsFile);
                    }
                }
            }
        }
        return nextEnabled;
    }

    /**
     * @return always false
     */
    public boolean isBackAvailable() { return false; }


    /**
     * @return always false
     */
    public boolean isFinishAvailable() { return false; }

    // callbacks from VariableContentsViewers
    public void getVariablePreviewData(VariableContentsViewer vcv,
                                       ValueSpecification spec)
    {

        // A cache hit is shown at once, with the placeholder turned back into null. A miss shows a
        // progress message, registers the viewer under the key and asks the proxy, whose answer
        // arrives through addVariablePreviewData.
        String hashKey = spec.getHashtableKey();

        if (fVarPreviewReal.containsKey(hashKey))
        {
            Object realData = fVarPreviewReal.get(hashKey);
            Object imagData = fVarPreviewImag.get(hashKey);
            if (imagData == EMPTY_IMAGINARY_PLACEHOLDER)
                imagData = null;

            // The real part is a String for text previews, a double[][], or otherwise an int[][];
            // the imaginary part has the same array type or is null.
            if (!(realData instanceof java.lang.String))
            {
                if (realData instanceof double[][])
                {
                    vcv.setContents((double[][]) realData, (double[][]) imagData);
                }
                else
                {
                    vcv.setContents((int[][]) realData, (int[][]) imagData);
                }
            }
            else
            {
                vcv.setContents((String) realData);
            }
        }
        else
        {
            vcv.setContents(ImportUtils.getResource("dssp.creatingPreview"));
            // A later request for the same key replaces the earlier viewer, so only the latest
            // requester gets the answer.
            fRequestorHashtable.put(hashKey, vcv);
            fImportProxy.requestVariablePreviewData(this, spec);
        }

    } // getVariablePreviewData

    /**
     * Each overload caches the answer and fills the viewer waiting for this key, if any; data that
     * no viewer is waiting for is still cached for later requests.
     */
    public void addVariablePreviewData(
                                       ValueSpecification spec,
                                       String text)
    {

        VariableContentsViewer vcv = putVariablePreviewData(spec, text, null);
        if (vcv != null)
            vcv.setContents(text);
    }


    public void addVariablePreviewData(
                                       ValueSpecification spec,
                                       double[][]real, double[][]imag)
    {

        VariableContentsViewer vcv = putVariablePreviewData(spec, real, imag);
        if (vcv != null)
        {
            vcv.setContents(real, imag);
        }
    }



    public void addVariablePreviewData(
                                       ValueSpecification spec,
                                       int[][]real, int[][]imag)
    {

        VariableContentsViewer vcv = putVariablePreviewData(spec, real, imag);
        if (vcv != null)
        {
            vcv.setContents(real, imag);
        }

    }


    private VariableContentsViewer putVariablePreviewData(ValueSpecification spec, Object real, Object imag)
    {
        // Stores both parts under the spec's key and returns the waiting viewer or null; the
        // viewer stays registered after delivery.
        String hashKey = spec.getHashtableKey();
        fVarPreviewReal.put(hashKey, real);
        fVarPreviewImag.put(hashKey, (imag != null) ? imag : EMPTY_IMAGINARY_PLACEHOLDER);
        VariableContentsViewer vcv = null;
        if (fRequestorHashtable.containsKey(hashKey))
        {
            vcv = (VariableContentsViewer) fRequestorHashtable.get(hashKey);
        }
        return vcv;
    }



    public void cleanup()
    {
        // Releases the caches, preview tabs and proxy reference; the panel cannot be used after
        // this call.
        fVarPreviewReal = null;
        fVarPreviewImag = null;
        fRequestorHashtable = null;
        fDataPreviewPanel.cleanup();
        fDataPreviewPanel = null;
        fImportProxy = null;
    }

}
