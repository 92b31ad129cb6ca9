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
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The DataSourceSelectionPanel class creates the panel in which the
 * user selects the source of the data to be imported and previews
 * that data.
 */
class DataSourceSelectionPanel extends MJPanel implements ActionListener, IVariableContentsOwner
{
    private static final String BROWSE_COMMAND = "BROWSE";
    private static final String FILE_COMMAND = "FILE";
    private static final String CLIPBOARD_COMMAND = "CLIPBOARD";

    private static final String FILE_REVALIDATE = "FILE_REVALIDATE";
    private static final String MOVIE = "MOVIE";
    private static final String IMAGE = "IMAGE";
    private static final String SOUND = "SOUND";

    /**
     * Hashtable rejects null values, so a missing imaginary part is stored as this marker and
     * turned back into null when read at getVariablePreviewData.
     */
    private static final Object NULL = new Object();
    private MJTextField fFilenameTextField;
    private MJButton    fFileSelectionButton;
    /**
     * Set only in file mode with no preselected file; addNotify consumes it because focus and a
     * default button need a root pane.
     */
    private boolean     fFSBNeedsFocus;
    private MJTextArea fFilePreviewText;
	private MJTextArea fNotRecognizedText;
    private MJTabbedPane fFilePreviewTabbedPane;
    private String fDataSource;
    private File fFileToImport;

    private MJPanel fPreviewPanel;

    private ImportProxy fImportProxy;

    private Hashtable fVarPreviewReal, fVarPreviewImag;
    private Hashtable fRequestorHashtable;

	private MJScrollPane fDummySSP;

    private boolean fNextAvailable = false;


    /**
     * The singular constructor for this class.
     *
     * @param prox the communications object between this class and the
     *             import utility code.
     * @param preselectFile the file to preselect when the "file" data source
     *                type is initially selected, or null if there is none.
     * @param clipboard true if the "clipboard" data source type should be
     *                  preselected, otherwise false.
     * @see ImportFileChooser
     */
    DataSourceSelectionPanel(ImportProxy prox, File preselectFile, boolean clipboard)
    {
        super();
        fImportProxy = prox;
        fVarPreviewReal = new Hashtable();
        fVarPreviewImag = new Hashtable();
        fRequestorHashtable = new Hashtable();

        this.setLayout(new BorderLayout());
        MJPanel dataSourcePanel = createDataSourceSelectionPanel(clipboard);
        MJPanel dataPreviewPanel = createDataPreviewPanel();
        this.add(dataSourcePanel, BorderLayout.NORTH);
        this.add(dataPreviewPanel, BorderLayout.CENTER);

        // Pressing Enter in the field fires FILE_REVALIDATE, which re-resolves the file; plain
        // typing only clears Next via DL.
        fFilenameTextField.setActionCommand(FILE_REVALIDATE);
        fFilenameTextField.addActionListener(this);
        fFilenameTextField.getDocument().addDocumentListener(new DL());
        if (!clipboard) {
            if (preselectFile != null) {
                fFilenameTextField.setText(preselectFile.getAbsolutePath());
            } else {
                fFSBNeedsFocus = true;
            }
        }

        // Both branches leave fDataSource, the enabled controls, the Next state and the preview
        // consistent with the initial choice.
        if (!clipboard) {
            fileRevalidate();
        } else {
            clipboardCommand();
        }

        resetColors();
    }

    /**
     * Used to perform actions after this component is added to a JFrame
     */
    public void addNotify()
    {
        super.addNotify();
        if (fFSBNeedsFocus) {
            // getRootPane is available here because super.addNotify has attached the panel to its
            // window.
            getRootPane().setDefaultButton(fFileSelectionButton);
            fFileSelectionButton.requestFocus();
        }
        // Don't want to do this twice.
        fFSBNeedsFocus = false;
    }

    // Resets the foreground and background colors of the elements of the panel.
    void resetColors()
    {
        // Punted to AWT Event Dispatch thread if necessary.
        if (SwingUtilities.isEventDispatchThread()) {
            resetColorsDispatch();
        } else {
            // Swing components are touched only on the Event Dispatch Thread, so off-thread
            // callers queue the update.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    resetColorsDispatch();
                }
            });
        }
    }

    private void resetColorsDispatch() {
        Color fore = ColorPrefs.getTextColor();
        Color back = ColorPrefs.getBackgroundColor();
        fFilenameTextField.setForeground(fore);
        fFilenameTextField.setBackground(back);
        fFilePreviewText.setForeground(fore);
        fFilePreviewText.setBackground(back);
        fDummySSP.setForeground(fore);
        fDummySSP.setBackground(back);
		fNotRecognizedText.setForeground(fore);
		fNotRecognizedText.setBackground(back);
        for (int i = 0; i < fFilePreviewTabbedPane.getTabCount(); i++) {
            Component comp = fFilePreviewTabbedPane.getComponentAt(i);
            // Variable viewers apply their own colors; other tabs, such as the placeholder or
            // preview button panel, get the plain text colors.
            if (comp instanceof VariableContentsViewer) {
                ((VariableContentsViewer)comp).resetColors();
            } else {
                comp.setForeground(fore);
                comp.setBackground(back);
            }
        }
    }

    /**
     * Creates the top portion of the panel in which the user selects
     * whether the data source is a file or the clipboard.
     * @return The data source panel
     */
    private MJPanel createDataSourceSelectionPanel(boolean clipboard)
    {
        MJPanel dataSourcePanel = new MJPanel();
        MJRadioButton fileButton = new MJRadioButton(
            ImportUtils.getResource("dssp.file")
        );
        fileButton.setMnemonic(KeyEvent.VK_F);
        fileButton.setActionCommand(FILE_COMMAND);
        fileButton.addActionListener(this);
        fileButton.setSelected(!clipboard);
        fileButton.setName("File");
        // This always starts as FILE even when clipboard is requested; the constructor's later
        // clipboardCommand switches it, so that call must stay after panel creation.
        fDataSource = FILE_COMMAND;


        MJRadioButton clipboardButton = new MJRadioButton(
            ImportUtils.getResource("dssp.clipboard")
        );
        clipboardButton.setMnemonic(KeyEvent.VK_C);
        clipboardButton.setActionCommand(CLIPBOARD_COMMAND);
        clipboardButton.addActionListener(this);
        clipboardButton.setSelected(clipboard);
        clipboardButton.setName("Clipboard");

        // The group keeps exactly one of the two sources selected.
        ButtonGroup dataSourceGroup = new ButtonGroup();
        dataSourceGroup.add(fileButton);
        dataSourceGroup.add(clipboardButton);

        MJPanel filePanel = new MJPanel();
        MJPanel clipboardPanel = new MJPanel();

        filePanel.setLayout(new BorderLayout());
        filePanel.add(fileButton, BorderLayout.WEST);

        fFilenameTextField = new MJTextField();
        fFilenameTextField.setName("FilenameTextField");
        filePanel.add(fFilenameTextField, BorderLayout.CENTER);
        fFileSelectionButton = new MJButton(
            ImportUtils.getResource("dssp.browse")
        );
        fFileSelectionButton.setMnemonic(KeyEvent.VK_B);
        fFileSelectionButton.setActionCommand(BROWSE_COMMAND);
        fFileSelectionButton.addActionListener(this);
        fFileSelectionButton.setName("FileSelection");
        filePanel.add(fFileSelectionButton, BorderLayout.EAST);

        clipboardPanel.setLayout(new BorderLayout());
        clipboardPanel.add(clipboardButton, BorderLayout.WEST);

        dataSourcePanel.setLayout(new BorderLayout());
        dataSourcePanel.add(filePanel, BorderLayout.NORTH);
        dataSourcePanel.add(clipboardPanel, BorderLayout.SOUTH);

        dataSourcePanel.setBorder(BorderFactory.createTitledBorder(
            ImportUtils.getResource("dssp.selectDataSource")
        ));
        return dataSourcePanel;
    }

    /**
     * Event handler for the case when the "file" data source type is selected
     */
    private void fileCommand() {
        setDataSourceType(FILE_COMMAND);
        setFileControlsEnabled(true);
        handleNextEnabled();
        reconfigureDataPreviewSource();
    }

    /**
     * Event handler for the case when the "clipboard" data source type is
     * selected.
     */
    private void clipboardCommand() {
        setDataSourceType(CLIPBOARD_COMMAND);
        setFileControlsEnabled(false);
        handleNextEnabled();
        reconfigureDataPreviewSource();
    }

    /**
     * Event handler for when anyone hits the "Browse..." button to select a file
	 * from the file browsing dialog
     */
    private void browseCommand()
    {
        ImportFileChooser.showImportFileDialog(this, new BrowserListener());
    }

	/**
	 * The listener used for the file browser dialog. Upon file selection,
	 * or cancellation, update the text field and whether or not we can
	 * move to the next step accordingly.
	 */
    class BrowserListener implements ChangeListener, Runnable
    {
        public void stateChanged(ChangeEvent pEvent)
        {
            // The dialog may notify from outside the Event Dispatch Thread, so the update is
            // queued and run() reads the chooser's state there.
            SwingUtilities.invokeLater(this);
        }

        public void run()
        {
            if (ImportFileChooser.getState() == JFileChooser.APPROVE_OPTION) {
                // setText fires DL, which clears Next before handleNextEnabled recomputes it.
                fFilenameTextField.setText(
                    ImportFileChooser.getSelectedFile().getAbsolutePath()
                );
            }
            // Runs on cancel too, so the current text is re-resolved either way.
            handleNextEnabled();
        }
    }

    /**
     * Event handler for when the editable text field for selecting a file
     * is changed in some way.
     */
    private void fileRevalidate() {
        handleNextEnabled();
    }

    /**
     * The big hairy event handler for the entire panel
     */
    public void actionPerformed(ActionEvent evt)
    {
        String cmd = evt.getActionCommand();
        // Each command string matches exactly one branch; the last three come from the preview
        // button built in setPreviewTabList.
        if (cmd.equals(FILE_COMMAND)) {
            fileCommand();
        }
        if (cmd.equals(CLIPBOARD_COMMAND)) {
            clipboardCommand();
        }
        if (cmd.equals(BROWSE_COMMAND)) {
            browseCommand();
        }
        if (cmd.equals(FILE_REVALIDATE)) {
            fileRevalidate();
        }
        if (cmd.equals(MOVIE)) {
            fImportProxy.requestMoviePreview(fFileToImport);
        }
        if (cmd.equals(IMAGE)) {
            fImportProxy.requestImagePreview(fFileToImport);
        }
        if (cmd.equals(SOUND)) {
            fImportProxy.requestSoundPreview(fFileToImport);
        }
    }

    /**
     * Marks the next step as unavailable whenever the file name text changes.
     */
    class DL implements DocumentListener
    {
        /**
         * Attribute changes do not alter the file name, so only inserts and removals clear Next.
         */
        public void changedUpdate(DocumentEvent pEvent){}
        public void insertUpdate(DocumentEvent pEvent)
        {
            fNextAvailable = false;
            doNextEnabled();
        }
        public void removeUpdate(DocumentEvent pEvent)
        {
            fNextAvailable = false;
            doNextEnabled();
        }
    }

    //--- The rest are various helper methods.

    /**
     * Sets the data source type
     * @param newtype a String having a value of either <tt>CLIPBOARD_COMMAND</tt> or <tt>FILE_COMMAND</tt>
     */
    private void setDataSourceType(String newtype) {
        fDataSource = newtype;
    }

    /**
     * Determines if the data source type is set to <tt>FILE_COMMAND</tt>
     * @return <code>true</code> iff the data source type is set to <tt>FILE_COMMAND</tt>
     */
    private boolean isDataSourceFile() {
        return fDataSource.equals(FILE_COMMAND);
    }

    /**
     * Determines if the data source type is set to <tt>CLIPBOARD_COMMAND</tt>
     * @return <code>true</code> iff the data source type is set to <tt>CLIPBOARD_COMMAND</tt>
     */
    private boolean isDataSourceClipboard() {
        return fDataSource.equals(CLIPBOARD_COMMAND);
    }

    /**
     * Sets the enabled state of the widgets for the "file" data source type.
     * Called when the data source type changes in order to help give a clear
     * visual cue indicating which data source widget is currently active.
     * @param pEnabled boolean value controlling whether or not the widgets are enabled.
     */
    private void setFileControlsEnabled(boolean pEnabled)
    {
            fFilenameTextField.setEnabled(pEnabled);
            fFileSelectionButton.setEnabled(pEnabled);
    }

    /**
     * Currently does nothing.
     */
    private void reconfigureDataPreviewSource()
    {
    }

    /**
     * Sets the text in the text portion of the preview panel.
     * @param txt The text to place in the left hand side of the preview panel.
     * @param fetchVars if true, then request the variable list from the import proxy.
     */
    void setPreviewTextContents(String txt, boolean fetchVars)
    {
        fFilePreviewText.setText(txt);
        if (fetchVars) {
            fImportProxy.requestVariableList();
        }
    }

    /**
     * Sets up the tab list from the values in the passed array.  Each
     * entry in the array is a string containing the full name of a variable.
     * @param typeOfData An integer indicating whether an extra preview tab
     * is available, and, if so, whether it is for a movie, image or sound
     * @param theVars An array of Strings denoting the full variable names.
     */
    void setPreviewTabList(int typeOfData, String[] theVars)
    {
        // Punted to AWT Event Dispatch thread if necessary.
        if (SwingUtilities.isEventDispatchThread()) {
            cleanupTabbedPane(fFilePreviewTabbedPane);
            fVarPreviewReal.clear();
            fVarPreviewImag.clear();
            fRequestorHashtable.clear();
            // With no variables a placeholder tab is shown and Next stays off; a null list comes
            // from refreshPreviewBorder when no file is chosen.
            if (theVars == null || theVars.length == 0) {
                fFilePreviewTabbedPane.addTab(
                    ImportUtils.getResource("all.noDataTabHeader"),
                    fDummySSP
                );
                setPreviewTextContents("", false);
                fNextAvailable = false;
            } else {
                fNextAvailable = true;
                // 0 means no extra tab; 1, 2 and 3 add a movie, image or sound preview tab ahead
                // of the variable tabs.
                if (typeOfData != 0) {
                    String tabtitle = null;
                    String buttontitle = null;
                    String prevcommand = null;
                    switch(typeOfData) {
                        case 1:
                            tabtitle = ImportUtils.getResource("dssp.movie.preview");
                            buttontitle = ImportUtils.getResource("dssp.movie.play");
                            prevcommand = MOVIE;
                            break;
                        case 2:
                            tabtitle = ImportUtils.getResource("dssp.image.preview");
                            buttontitle = ImportUtils.getResource("dssp.image.play");
                            prevcommand = IMAGE;
                            break;
                        case 3:
                            tabtitle = ImportUtils.getResource("dssp.sound.preview");
                            buttontitle = ImportUtils.getResource("dssp.sound.play");
                            prevcommand = SOUND;
                            break;
                        default:
                            break;
                    }

                    // The button routes back to actionPerformed, which asks the proxy to preview
                    // the current fFileToImport.
                    MJButton prev = new MJButton(buttontitle);
                    prev.setEnabled(true);
                    prev.setActionCommand(prevcommand);
                    prev.addActionListener(this);
                    prev.setName("ShowPreview");
                    MJPanel prevpanel = new MJPanel(new FlowLayout());
                    prevpanel.setLayout(new FlowLayout());
                    prevpanel.add(prev);
                    MJPanel mainspp = new MJPanel(new BorderLayout());
                    mainspp.add(prevpanel, BorderLayout.NORTH);
                    fFilePreviewTabbedPane.addTab(tabtitle, mainspp);
                }
                for (int i = 0; i < theVars.length; i++) {
                    VariableContentsViewer vcv = new VariableContentsViewer(
                        this,
                        new ValueSpecification(theVars[i], -1, -1)
                    );
                    vcv.setName("VariableContentsViewer");
                    fFilePreviewTabbedPane.addTab(theVars[i], vcv);
                }
            }
            // Next becomes true only here, once the proxy has returned at least one variable.
            doNextEnabled();
        } else {
            // The updater calls this same method again on the Event Dispatch Thread, where the
            // first branch runs.
            SwingUtilities.invokeLater(new PreviewTabListUpdater(typeOfData, theVars));
        }
    }

    class PreviewTabListUpdater implements Runnable {
        private int fTypeOfData;
        private String[] fVars;
        PreviewTabListUpdater(int typeOfData, String[] theVars) {
            fTypeOfData = typeOfData;
            fVars = theVars;
        }
        public void run() {
            setPreviewTabList(fTypeOfData, fVars);
        }
    }

    private MJPanel createDataPreviewPanel()
    {
        fPreviewPanel = new MJPanel();
        fPreviewPanel.setLayout(new BorderLayout());

        fFilePreviewText = new MJTextArea();
        fFilePreviewText.setEditable(false);
        fFilePreviewText.setName("FilePreviewText");
        // false so that no variable list is requested from the proxy while the panel is still
        // being built.
        setPreviewTextContents(ImportUtils.getResource("dssp.selectSourceType"), false);

        MJScrollPane leftScrollPane = new MJScrollPane(fFilePreviewText);
        leftScrollPane.setName("FilePreviewScrollPane");

        fFilePreviewTabbedPane = new MJTabbedPane();
        fFilePreviewTabbedPane.setName("FilePreviewTabbedPane");

        Font f = new Font("Dialog", Font.PLAIN, 13);
		fNotRecognizedText = new MJTextArea(  ImportUtils.getResource("dssp.noRecognized") );
		fNotRecognizedText.setName("NoRecognizedDataTextPane");
		fNotRecognizedText.setEditable(false);
        fDummySSP = new MJScrollPane(fNotRecognizedText);
        fDummySSP.setName("NoRecognizedDataScrollPane");
        fNotRecognizedText.setFont(f);
        fFilePreviewTabbedPane.addTab(
                ImportUtils.getResource("all.noDataTabHeader"), fDummySSP);
        // Needs fPreviewPanel, fFilePreviewText, the tabbed pane and fDummySSP to exist already;
        // with the initial FILE source and no file it resets the text and tabs.
        refreshPreviewBorder();

        MJSplitPane thesplitter = new MJSplitPane(MJSplitPane.HORIZONTAL_SPLIT,
                       leftScrollPane, fFilePreviewTabbedPane);
        thesplitter.setName("FilePreviewSplitPane");
        fPreviewPanel.add(thesplitter, BorderLayout.CENTER);
        thesplitter.setDividerLocation(0.5);
        // The divider starts in the middle and both sides share extra width equally.
        thesplitter.setResizeWeight(0.5);
        return fPreviewPanel;
    }

    /**
     * Resolving the file triggers a new preview request; Next is only cleared here, and it is set
     * later by setPreviewTabList when variables arrive.
     */
    private void handleNextEnabled()
    {
        boolean enableNext;
        enableNext = calculateNextAvailable();
        if (!enableNext) {
            fNextAvailable = false;
            refreshPreviewBorder();
        }
        doNextEnabled();
    }

    private void doNextEnabled() {
        // A fresh object every time makes the value differ from the last one, so a property change
        // event fires on every call.
        putClientProperty(
            "NAVIGATION_CHANGED",
            new Object()
        );
    }

    public boolean isNextAvailable()
    {
        return fNextAvailable;
    }

    public boolean isBackAvailable()
    {
        // This is the first step, so there is no Back; Finish is never offered here either.
        return false;
    }

    public boolean isFinishAvailable()
    {
        return false;
    }

    private void setFileToImport(File pFileToImport)
    {
        fFileToImport = pFileToImport;
        fVarPreviewReal.clear();
        fVarPreviewImag.clear();
        fRequestorHashtable.clear();
        // Every assignment, including null, clears the cached variable previews, refreshes the
        // border and may send a new preview request to the proxy.
        refreshPreviewBorder();
    }

    File getFileToImport() {
        return fFileToImport;
    }

    private void refreshPreviewBorder()
    {
        String borderstring = ImportUtils.getResource("dssp.dataPreview");
        // Clipboard mode clears the text and asks the proxy for a preview with a null file.
        if (isDataSourceClipboard()) {
            borderstring = ImportUtils.getResource("dssp.clipboardPreview");
            setPreviewTextContents("", false);
            fImportProxy.requestFilePreview(null);
        }

        if (isDataSourceFile()) {
            // The "creating preview" text stays until the proxy replies through
            // setPreviewTextContents.
            if (fFileToImport != null) {
                borderstring = ImportUtils.getResource(
                    "dssp.argPreview",
                    fFileToImport.getAbsolutePath()
                );
                // Indicate that creating the preview has started.
                setPreviewTextContents(
                    ImportUtils.getResource("dssp.creatingPreview"),
                    false
                );
                fImportProxy.requestFilePreview(fFileToImport);
            } else {
                setPreviewTextContents(
                    ImportUtils.getResource("dssp.selectSourceType"),
                    false
                );
                setPreviewTabList(0, null);
            }
        }

        fPreviewPanel.setBorder(
            BorderFactory.createTitledBorder(
                BorderFactory.createEmptyBorder(),
                borderstring
            )
        );
    }

    /**
     * Clears the previous file first, so a failed lookup leaves fFileToImport null.
     */
    private boolean calculateNextAvailable()
    {
        boolean nxtAvail = false;

        setFileToImport(null);

        if (isDataSourceClipboard()) {
            nxtAvail = true;
        }

        if (isDataSourceFile()) {
            String filename = fFilenameTextField.getText();
            // A name ending in a separator is treated as a directory and never resolved.
            if (filename != null && filename != "" &&
                          !filename.endsWith("/") && !filename.endsWith("\\")) {
                // Lookup order is the name as given, then the MATLAB current folder, then each
                // search path entry in order, and the first regular file found wins. For example,
                // "data.txt" with current folder /work is tried as data.txt, then /work/data.txt,
                // then dir/data.txt for each path dir.
                File f = new File(filename);
                nxtAvail = (f.exists() && f.isFile());
                if (nxtAvail) {
                    setFileToImport(f);
                } else {
                    // Try the current working directory (CWD)
                    f = new File(MatlabPath.getCWD(), filename);
                    nxtAvail = (f.exists() && f.isFile());
                    if (nxtAvail) {
                        setFileToImport(f);
                    } else {
                        // Try the MATLAB path
                        String[] srchPth = MatlabPath.getSearchPath();
                        int num = srchPth.length;
                        // The loop stops at the first match, so earlier path entries take
                        // precedence.
                        for (int i = 0; i < num && !nxtAvail; i++) {
                            f = new File(srchPth[i], filename);
                            nxtAvail = (f.exists() && f.isFile());
                            if (nxtAvail) {
                                setFileToImport(f);
                            }
                        }
                    }
                }
            }
        }

        return nxtAvail;
    }

    public void getVariablePreviewData(VariableContentsViewer requestor,
                                      ValueSpecification valspec)
    {
        // Results are cached per key. A cache hit is served at once; a miss registers the viewer
        // and asks the proxy, and the reply arrives through addVariablePreviewData.
        String keytouse = valspec.getHashtableKey();
        if (fVarPreviewReal.containsKey(keytouse)) {
            Object realvalue = fVarPreviewReal.get(keytouse);
            Object imagvalue = null;
            Object temp = fVarPreviewImag.get(keytouse);
            if (temp == NULL) {
                imagvalue = null;
            } else {
                imagvalue = temp;
            }
            // String results have no imaginary entry. Anything that is neither a String nor
            // double[][] is read as int[][].
            if (realvalue instanceof String) {
                requestor.setContents((String)realvalue);
            } else if (realvalue instanceof double[][]) {
                requestor.setContents((double[][])realvalue, (double[][])imagvalue);
            } else {
                requestor.setContents((int[][])realvalue, (int[][])imagvalue);
            }
        } else {
            requestor.setContents("Generating preview...");
            // Only one viewer is kept per key, so a later request for the same key replaces the
            // earlier viewer.
            fRequestorHashtable.put(keytouse, requestor);
            fImportProxy.requestVariablePreviewData(this, valspec);
        }
    }

    public void addVariablePreviewData(ValueSpecification pValSpec, String data)
    {
        String keytouse = pValSpec.getHashtableKey();
        // Data is cached even when no viewer is waiting. The requestor entry is kept, so a later
        // update for the key is pushed to it as well.
        fVarPreviewReal.put(keytouse, data);
        if (fRequestorHashtable.containsKey(keytouse)) {
            Object temp = fRequestorHashtable.get(keytouse);
            VariableContentsViewer requestor = (VariableContentsViewer)temp;
            requestor.setContents(data);
        }
    }

    public void addVariablePreviewData(ValueSpecification pValSpec,
                                       double[][] real, double[][] imag)
    {
        String keytouse = pValSpec.getHashtableKey();
        fVarPreviewReal.put(keytouse, real);
        // The NULL marker records "no imaginary part", because Hashtable cannot store null.
        fVarPreviewImag.put(keytouse, (imag == null) ? NULL : imag);
        if (fRequestorHashtable.containsKey(keytouse)) {
            Object temp = fRequestorHashtable.get(keytouse);
            VariableContentsViewer requestor = (VariableContentsViewer)temp;
            requestor.setContents(real, imag);
        }
    }

    public void addVariablePreviewData(ValueSpecification pValSpec,
                                       int[][] real, int[][] imag)
    {
        String keytouse = pValSpec.getHashtableKey();
        fVarPreviewReal.put(keytouse, real);
        fVarPreviewImag.put(keytouse, (imag == null) ? NULL : imag);
        if (fRequestorHashtable.containsKey(keytouse)) {
            Object temp = fRequestorHashtable.get(keytouse);
            VariableContentsViewer requestor = (VariableContentsViewer)temp;
            requestor.setContents(real, imag);
        }
    }


    /**
     * Clears the tabs and drops the caches, proxy and panel references; calls that use them
     * afterwards will fail, so this must be the last use.
     */
    public void cleanup() {
        cleanupTabbedPane(fFilePreviewTabbedPane);
        fFilePreviewTabbedPane = null;
        fVarPreviewReal = null;
        fVarPreviewImag = null;
        fRequestorHashtable = null;
        fPreviewPanel = null;
        fImportProxy = null;
    }

    private void cleanupTabbedPane(JTabbedPane jtp) {
        // Viewers are cleaned up before removeAll detaches them from the pane.
        for (int i = 0; i < jtp.getTabCount(); i++) {
            Component c = jtp.getComponentAt(i);
            if (c instanceof VariableContentsViewer) {
                VariableContentsViewer vcv = (VariableContentsViewer)c;
                vcv.cleanup();
            }
        }
        jtp.removeAll();
    }
}
