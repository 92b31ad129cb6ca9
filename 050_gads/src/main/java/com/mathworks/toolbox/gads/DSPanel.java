/*
 * Builds the whole window body of the pattern-search tool: problem-definition fields, collapsible
 * option sections, run controls, a status log, a final-point table and an HTML help pane.
 * Problem-field edits are recorded in problemModel, and option edits go into the model table
 * shared with ds. Start, export and M-file generation send the changed entries to MATLAB through
 * "gadsswitchyard", and MatlabListener callbacks write results, imported options or imported
 * problems back into the panel. Calls that can arrive from other threads are queued onto the Swing
 * event thread by small Runnable wrappers. The constructor's call order matters: icons and option
 * panels must exist before the option-button listeners, and the menus before the run controls are
 * toggled.
 */
package com.mathworks.toolbox.gads;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.page.utils.VertFlowLayout;
import com.mathworks.services.Prefs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * DSPanel is the primary panel of the pattern search tool GUI that holds many sub-panels
 */
public class DSPanel extends MJPanel {
    /**
     * Options table obtained from ds.getHashTable() and handed to every option widget.
     * safeUpdateOptions replaces it and pushes the new table back to ds, so both always refer to
     * the same instance.
     */
    private Hashtable model;
    /**
     * Holds only problem fields whose trimmed text changed since it was last emptied, keyed by
     * names such as "objective", "X0" or "LB". ProblemTextField fills it,
     * getChangedProblemModelAndClear drains it, and updateProblem empties it.
     */
    private Hashtable problemModel = new Hashtable();
    /**
     * Stays null when Matlab.isMatlabAvailable() was false at construction. Every MATLAB call in
     * this class goes through this object.
     */
    private Matlab   fMatlab;

    /**
     * Set to the most recently constructed DSPanel and used as the parent of the message dialogs,
     * including from the static AboutAction.
     */
    private static DSPanel sDSPanel = null;

    /**
     * The button, container, listener and panel groups below match by position: each button sits
     * at NORTH of its container, and its OptionButtonListener adds or removes the matching panel
     * at CENTER.
     */
    private MJButton fPollButton   = new MJButton(),
                     fSearchButton   = new MJButton(),
                     fMeshButton    = new MJButton(),
                     fCacheButton   = new MJButton(),
                     fStoppingButton = new MJButton(),
                     fPlotButton      = new MJButton(),
                     fOutputButton    = new MJButton(),
                     fDisplayButton   = new MJButton(),
                     fVectorizeButton = new MJButton();

    private MJPanel fPollContainer   = new MJPanel(),
                   fSearchContainer   = new MJPanel(),
                   fMeshContainer    = new MJPanel(),
                   fCacheContainer   = new MJPanel(),
                   fStoppingContainer = new MJPanel(),
                   fPlotContainer      = new MJPanel(),
                   fOutputContainer    = new MJPanel(),
                   fDisplayContainer   = new MJPanel(),
                   fVectorizeContainer = new MJPanel();

    /**
     * Kept so setDisableDuringRun can lock the initial mesh size during a run. makeMeshPanel
     * reassigns it on every options rebuild, so it always points at the field in the current mesh
     * panel.
     */
    private LabledTextField fInitMeshSize;

    /**
     * Created in createOptionButtons. Each one tracks its section's expanded state and current
     * panel, and updateOptionPanels calls updatePanel on each after a rebuild.
     */
    private OptionButtonListener pollListener,
                                 searchListener,
                                 meshListener,
                                 cacheListener,
                                 stoppingListener,
                                 plotListener,
                                 outputListener,
                                 displayListener,
                                 vectorizeListener;

    /**
     * Built by createPanels and rebuilt whenever the options are replaced. fPlotPanel is built
     * separately by makePlotPanel and placed in the main column, not in the collapsible list.
     */
    private MJPanel fPollPanel,
                   fSearchPanel,
                   fMeshPanel,
                   fCachePanel,
                   fStoppingPanel,
                   fPlotPanel,
                   fOutputPanel,
                   fDisplayPanel,
                   fVectorizePanel;
    /**
     * The PlotPanel inside fPlotPanel. On an options update it is refreshed in place through
     * updatePanel(model) and is not recreated.
     */
    private PlotPanel plotPanelReference;

    /**
     * Filtered copies of the expand and contract images. They must exist before the
     * OptionButtonListener constructors read them to set each button's first icon.
     */
    private ImageIcon moreImageIcon,
                      lessImageIcon;

    /**
     * Vertical stack of the option containers, shown through the scroll pane sp.
     * OptionButtonListener resets sp's viewport to this box after every toggle.
     */
    private Box OptionsBox = new Box(BoxLayout.Y_AXIS);
    private MJScrollPane sp = new MJScrollPane();

    /**
     * mainPanel is the left column (problem, plots, run controls), optionsPanel the middle column,
     * infoPanel the right-hand help column, and resultsPanel the final-point area under the status
     * log.
     */
    private MJPanel mainPanel = new MJPanel(new BorderLayout()),
                   optionsPanel = new MJPanel(new BorderLayout()),
                   infoPanel = new MJPanel(new BorderLayout()),
                   resultsPanel = new MJPanel(new BorderLayout());

    /**
     * splitPane divides anotherSplitPane from infoPanel. anotherSplitPane divides the scrolled
     * mainPanel from optionsPanel. Hiding the info column removes infoPanel from splitPane.
     */
    private MJSplitPane splitPane, anotherSplitPane;
    private DirectSearch ds;
    /**
     * Width of the info column. setSizesAndBounds sets it to 280, hideInfo re-measures it before
     * removing the column, and showInfo adds it back to the frame width.
     */
    private int infoPanelWidth;
    private int resultsPanelHeight;
    /**
     * Frame width without the info column: 1045 - 280 = 765. It is the lower limit in hideInfo and
     * the outer divider position.
     */
    private int dsMinWidth;
    /**
     * Divider position of anotherSplitPane, applied in layoutPanel and again whenever showInfo
     * re-adds the info column.
     */
    private final int MAIN_PANEL_WIDTH = 385,
     WINDOW_BAR_FACTOR = 50;

    /**
     * Created in createWidgetsWithStrings. RunButtonListener and stopActionDoIt keep Start enabled
     * only while Pause/Resume and Stop are disabled, and the reverse.
     */
    private MJButton fStartButton,
                    fPauseResumeButton,
                    fExportButton;

    /**
     * Menu counterpart of fExportButton. It has its own Export2WSAction and is enabled and
     * disabled together with the button.
     */
    private MJMenuItem fExportMenuItem;

    private MJButton fStopButton;
    /**
     * Held as fields so setDisableDuringRun can disable these menu actions while a run is in
     * progress.
     */
    private ImportOptionsAction fImportOptionsAction =
        new ImportOptionsAction(this, DirectSearch.getString("menu.importOptions"));
    private ImportProblemAction fImportProblemAction =
        new ImportProblemAction(this, DirectSearch.getString("menu.importProblem"));
    private Save2MfileAction fSave2MfileAction =
        new Save2MfileAction(this, DirectSearch.getString("menu.generateMfile"));
    /**
     * Sent to MATLAB as "selected and enabled", so a ticked but disabled box counts as false.
     * fppItemChanged and setSavedStatesEnabled control whether it is enabled.
     */
    private MJCheckBox fSaveStates = new MJCheckBox(DirectSearch.getString("checkbox.SaveState"));

    private MJLabel fFunctionNameLabel = new MJLabel(DirectSearch.getString("label.ObjectiveFunction"));
    private MJLabel fStartPointLabel = new MJLabel(DirectSearch.getString("label.StartPoint"));
    /**
     * Built with addBrackets false, so the objective is recorded as typed. The start point and
     * constraint fields use the four-argument constructor, which wraps their text in brackets.
     */
    private MJTextField fFunctionNameTF = new ProblemTextField(this, "objective", "", 160, false);
    private MJTextField fStartPointTF = new ProblemTextField(this, "X0", "", 160);
    private MJLabel fBoundsLabel = new MJLabel(" " + DirectSearch.getString("label.Bounds")),
                   fLowerLabel = new MJLabel(DirectSearch.getString("label.Lower") + " "),
                   fUpperLabel = new MJLabel(" " + DirectSearch.getString("label.Upper") + " "),
                   fLinInEqLabel = new MJLabel(" " + DirectSearch.getString("label.LinInEq") + "  "),
                   fLinEqLabel = new MJLabel(" " + DirectSearch.getString("label.LinEq"));
    private MJLabel fALabel = new MJLabel(DirectSearch.getString("label.A")),
                   fBLabel = new MJLabel(" " + DirectSearch.getString("label.B")),
                   fAeqLabel = new MJLabel(DirectSearch.getString("label.Aeq")),
                   fBeqLabel = new MJLabel(" " + DirectSearch.getString("label.Beq") + " ");
    /**
     * Constraint and bound fields, 72 pixels wide. Their keys name the entries stored in
     * problemModel.
     */
    private MJTextField fLowerBoundsTF = new ProblemTextField(this, "LB", "", 72),
                       fUpperBoundsTF = new ProblemTextField(this, "UB", "", 72),
                       fLinInEqATF = new ProblemTextField(this, "Aineq", "", 72),
                       fLinInEqBTF = new ProblemTextField(this, "Bineq", "", 72),
                       fLinEqATF = new ProblemTextField(this, "Aeq", "", 72),
                       fLinEqBTF = new ProblemTextField(this, "Beq", "", 72);

    private int preferredComboWidth = 80;
    /**
     * fDescriptionTA is the read-only HTML help text, fStatusTA the six-row run log, and
     * fCurrentIterationTF the read-only iteration display fed by setIteration.
     */
    private JEditorPane fDescriptionTA = new JEditorPane();
    private MJTextArea fStatusTA = new MJTextArea(6, 30);
    private MJTextField fCurrentIterationTF = new MJTextField();

    /**
     * Running count of characters appended to fStatusTA. appendStatus uses it as the caret
     * position, so the log scrolls to its end.
     */
    private int   statusLength = 0;
    private MJButton fShowInfo, fHideInfo;
    /**
     * Final point as a flat column-major array from CompleteRun. It is null when MATLAB reported
     * -1 for either dimension, in which case displayResults shows the placeholder rows.
     */
    private double [] results = null;
    /**
     * Last objective value. It is meaningful only while fValidFVAL is true, which CompleteRun sets
     * when MATLAB returned a non-empty value array.
     */
    private double fval = 0;
    private boolean fValidFVAL = false;
    /**
     * Text that CompleteRun reads from lhs[3] and appends to the termination message in the status
     * log.
     */
    private String  exitFlag = null;
    /**
     * Dimensions from CompleteRun, used by displayResults to reshape results into the table.
     */
    private int     numCols;
    private int     numRows;
    /**
     * Copied into the save-states checkbox by updateProblem. It is set from imported problems and
     * from safeUpdateProblemAndOptions.
     */
    private boolean fUseRandStates = false;
    /**
     * Display label of the selected search method, set by fppItemChanged and compared against the
     * "label.ga" and "label.lhs" strings. It is null until the first selection.
     */
    private String  fCurrentSearchCommand = null;

    // Table for the display of the final function variables
    private MJTable fDisplayTable;
    /**
     * Non-editable model behind fDisplayTable. It holds either Double cells of the final point or
     * String placeholder rows.
     */
    private CustomModel fDisplayTableModel;
    /**
     * True until the first Start press, or until an imported problem carries random states. While
     * true, the separator is skipped and the save-states checkbox stays disabled.
     */
    private boolean fFirstRun = true;
    /**
     * Text written into the status log between consecutive runs.
     */
    private String fSeparatorStr;
    /**
     * Preferred size measured with the Resume caption and then pinned, so the button keeps one
     * width when its caption toggles.
     */
    private Dimension fPauseResumeButtonSize;

    private FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);


    // Builds the DSPanel and fills in the problem fields
    public DSPanel(DirectSearch ds, String objectiveFcn,  String startPoint,
                  String aInEq, String bInEq,
                  String aEq, String bEq,
                  String lbnds, String ubnds) {
        // The order of the calls below matters: widgets before the icons, panels and listeners
        // that use them; panels before the listeners that hold them; layout and menus before
        // initRunButtons and the listeners.
        this.ds = ds;
        // Copied once; RunButtonListener appends it to the log before every run after the first.
        fSeparatorStr = new String(ds.getString("label.sep"));

        // Initialize problem fields
        fFunctionNameTF.setText(objectiveFcn);
        // setText here does not pass through ProblemTextField.actionPerformed, so problemModel
        // stays empty. Each field's oldValue is still "", so the first focus loss records the
        // initial text as a change.
        fStartPointTF.setText(startPoint);
        fLowerBoundsTF.setText(lbnds);
        fUpperBoundsTF.setText(ubnds);
        fLinInEqATF.setText(aInEq);
        fLinInEqBTF.setText(bInEq);
        fLinEqATF.setText(aEq);
        fLinEqBTF.setText(bEq);

        // Initialize connection to Matlab.
        if (Matlab.isMatlabAvailable()) {
            // Without this, fMatlab stays null for the life of the panel.
            fMatlab = new Matlab();
        }

        // Set current DSPanel
        sDSPanel = this;

        // Get Data model (all options info) from PS object
        model = ds.getHashTable();

        // Creates the run, export and show/hide buttons used later by layoutPanel, setupMenus and
        // the listener wiring.
        createWidgetsWithStrings();

        // Load 'more...', 'less...' icons
        createMoreLessIcons();

        // Create the option panels
        createPanels();

        // Built after createPanels and outside it, so an options rebuild leaves this panel in
        // place and only refreshes its PlotPanel.
        fPlotPanel = makePlotPanel();

        // Adds option buttons (poll, mesh, etc.) and creates listeners for
        // expanding and contracting
        createOptionButtons();

        // The renderer is registered for Double.class, and CustomModel reports a column's class
        // from its first non-null cell. Numeric result columns therefore use "%g" formatting,
        // while the placeholder text columns use the default renderer.
        fDisplayTableModel =  new CustomModel(this);
        fDisplayTable = new MJTable( fDisplayTableModel );
        fDisplayTable.setDefaultRenderer( Double.class, new CustomStringRenderer(this));
        fDisplayTable.getTableHeader().setReorderingAllowed(false);
        // Runs directly here, since construction happens on the calling thread. The table starts
        // with zero rows and one blank header.
        clearResults();

        // Prevents user from editing JTextArea
        fCurrentIterationTF.setEditable(false);
        fStatusTA.setEditable(false);

        // Do Layout
        layoutPanel();

        // Must precede any call to setDisableDuringRun, which dereferences fileMenu and helpMenu
        // created here.
        setupMenus();

        // Start stays enabled; Pause/Resume and Stop wait for a run.
        initRunButtons();

        // One listener class serves both buttons by checking the event source, so a separate
        // instance per button is enough.
        fShowInfo.addActionListener (new DisplayInfoListener());
        fHideInfo.addActionListener (new DisplayInfoListener());
        // Shared by the three run buttons. Its actionPerformed treats any source other than Start
        // or Pause/Resume as Stop.
        RunButtonListener rbl = new RunButtonListener();

        fStartButton.addActionListener (rbl);
        fPauseResumeButton.addActionListener (rbl);
        fStopButton.addActionListener (rbl);
    }

    /** Initialize the three run buttons: Start, Pause and Stop */
    private void initRunButtons() {
        // Leaves the tool idle: only Start can be pressed until RunButtonListener starts a run.
        fPauseResumeButton.setEnabled(false);
        fStopButton.setEnabled(false);
    }

    /** Enable/disable UI components while the algorithm is running.
     *  @param enabled is true, once the algorithm completes
     */
    private void setDisableDuringRun(boolean enabled) {
        // Enable/disable Export Results button during run
        fExportButton.setEnabled(enabled);
        fExportMenuItem.setEnabled(enabled);
        // Problem definition fields
        fFunctionNameLabel.setEnabled(enabled);
        // The problem labels are greyed along with their fields, so the whole problem block reads
        // as locked during a run.
        fStartPointLabel.setEnabled(enabled);
        fFunctionNameTF.setEnabled(enabled);
        fStartPointTF.setEnabled(enabled);

        fBoundsLabel.setEnabled(enabled);
        fLowerLabel.setEnabled(enabled);
        fUpperLabel.setEnabled(enabled);
        fLinInEqLabel.setEnabled(enabled);
        fLinEqLabel.setEnabled(enabled);
        fALabel.setEnabled(enabled);
        fBLabel.setEnabled(enabled);
        fAeqLabel.setEnabled(enabled);
        fBeqLabel.setEnabled(enabled);

        fLowerBoundsTF.setEnabled(enabled);
        fUpperBoundsTF.setEnabled(enabled);
        fLinInEqATF.setEnabled(enabled);
        fLinInEqBTF.setEnabled(enabled);
        fLinEqATF.setEnabled(enabled);
        fLinEqBTF.setEnabled(enabled);

        // The initial mesh size is the only option-panel control locked here; the other option
        // widgets stay editable during a run.
        fInitMeshSize.setLabledTFEnabled(enabled);

        fImportOptionsAction.setEnabled(enabled);
        fImportProblemAction.setEnabled(enabled);
        fSave2MfileAction.setEnabled(enabled);
        // Disabling the whole File and Help menus also blocks Close and About during a run, in
        // addition to the actions disabled above.
        fileMenu.setEnabled(enabled);
        helpMenu.setEnabled(enabled);
        // This does not simply copy the flag: the checkbox can only become enabled when the search
        // method is the ga or lhs entry and a run has already happened.
        setSavedStatesEnabled(enabled);
    }

    /**
     * Hides the frame while it resizes, removes infoPanel from the outer split and shrinks the
     * frame by the column's measured width, then restores the earlier visibility.
     */
    private void hideInfo() {
        Rectangle r = ds.getBounds();
        boolean b = ds.isVisible();
        ds.setVisible(false);
	// Measured before removal, because showInfo later adds exactly this width back.
	infoPanelWidth = infoPanel.getWidth();
        splitPane.remove(infoPanel);
        r.width -= infoPanelWidth;
        // Example: a 1045-wide frame with a 280-wide column becomes 765. A narrower frame is
        // raised to dsMinWidth, so hiding never drops below 765.
        if (r.width < dsMinWidth)
            r.width = dsMinWidth;
        fShowInfo.setEnabled(true);
        ds.setBounds(r);
        ds.setVisible(b);
        // Stores false here, because fShowInfo has just been enabled; initQuickRefDoIt reads this
        // preference on the next start.
        Prefs.setBooleanPref("PSearchTool.showInformation", !fShowInfo.isEnabled());
    }// hideInfo

    /**
     * Re-adds infoPanel, widens the frame by the last measured column width and resets both
     * dividers. It always makes the frame visible afterwards.
     */
    private void showInfo() {
        Rectangle r = ds.getBounds();
        ds.setVisible(false);
        // Re-added as the second component of the outer split, on the right-hand side where
        // layoutPanel first placed it.
        splitPane.add(infoPanel);
        r.width += infoPanelWidth;
        fShowInfo.setEnabled(false);
        ds.setBounds(r);
        // Both dividers are reset because the re-added column and the wider frame would otherwise
        // leave them where the split pane last put them.
        anotherSplitPane.setDividerLocation(MAIN_PANEL_WIDTH);
        splitPane.setDividerLocation(dsMinWidth);
        ds.setVisible(true);
        Prefs.setBooleanPref("PSearchTool.showInformation", !fShowInfo.isEnabled());
    }//showInfo

    // Load Images form the Resource directory
    private void createMoreLessIcons() {
        Toolkit defaultToolkit = Toolkit.getDefaultToolkit();

        // Passing -1 as the replacement makes filterRGB return 0 for matching pixels, so those
        // pixels become fully transparent in both icons.
        IconButtonImageFilter iconButtonImageFilter =
	   new IconButtonImageFilter(this, 0x00FFFFFF, -1);


        // Loaded relative to this class's package through getResource. Both icons pass through the
        // same filter.
        Image expandImage = new ImageIcon(getClass().getResource("resources/expand.gif")).getImage();
        Image icon = defaultToolkit.createImage(new FilteredImageSource(
	    expandImage.getSource(), iconButtonImageFilter));
        moreImageIcon = new ImageIcon(icon);

        Image cntractImage = new ImageIcon(getClass().getResource("resources/contract.gif")).getImage();
	icon = defaultToolkit.createImage(new FilteredImageSource(
	    cntractImage.getSource(), iconButtonImageFilter));
	lessImageIcon = new ImageIcon(icon);
    }
    // createMoreLessIcons

    // Creates the OptionButtonListeners, which take care of expanding and contracting the options subpanels.
    private void createOptionButtons() {

        // Only the poll section starts expanded (true); layoutPanel adds fPollPanel to its
        // container to match. Every other section starts collapsed with the expand icon.
        fPollButton.addActionListener(pollListener = new OptionButtonListener(fPollButton, "pushButton.Poll",
                                                                              fPollContainer,
                                                                              fPollPanel,
                                                                              true));
        fSearchButton.addActionListener(searchListener = new OptionButtonListener(fSearchButton, "pushButton.Search",
                                                                                 fSearchContainer,
                                                                                 fSearchPanel,
                                                                                 false));
        fMeshButton.addActionListener(meshListener = new OptionButtonListener(fMeshButton, "pushButton.Mesh",
                                                                              fMeshContainer,
                                                                              fMeshPanel,
                                                                              false));
        fCacheButton.addActionListener(cacheListener = new OptionButtonListener(fCacheButton, "pushButton.Cache",
                                                                              fCacheContainer,
                                                                              fCachePanel,
                                                                              false));
        fStoppingButton.addActionListener(stoppingListener = new OptionButtonListener(fStoppingButton, "pushButton.Stopping",
                                                                              fStoppingContainer,
                                                                              fStoppingPanel,
                                                                              false));
        fOutputButton.addActionListener(outputListener = new OptionButtonListener(fOutputButton, "pushButton.OutputFcn",
                                                                              fOutputContainer,
                                                                              fOutputPanel,
                                                                              false));
        fDisplayButton.addActionListener(displayListener = new OptionButtonListener(fDisplayButton, "pushButton.Display",
                                                                              fDisplayContainer,
                                                                              fDisplayPanel,
                                                                              false));
        fVectorizeButton.addActionListener(vectorizeListener = new OptionButtonListener(fVectorizeButton, "pushButton.Vectorize",
                                                                              fVectorizeContainer,
                                                                              fVectorizePanel,
                                                                              false));
    }// createOptionButtons

    /**
     * Synchronized copy-then-clear that hands the caller only the problem entries changed since
     * the previous call. The Start, Export and Generate M-file paths each drain it, so a second
     * call in a row returns an empty table.
     */
    public synchronized Hashtable getChangedProblemModelAndClear() {
        Hashtable model = (Hashtable)problemModel.clone();
        problemModel.clear();
        return model;
    }

    /**
     * Lets clearResults queue clearResultsDoIt onto the event thread.
     */
    private class RunnableClearResults implements Runnable {
        public void run(){
            clearResultsDoIt();
        }
    }

    /**
     * Runs at once on the event thread, otherwise queues the work, so the table model is only
     * touched there.
     */
    private void clearResults(){
        if (SwingUtilities.isEventDispatchThread())
            clearResultsDoIt();
        else
            SwingUtilities.invokeLater( new RunnableClearResults() );
    }

    // Make sure this runs in the event thread!!
    private void clearResultsDoIt(){
        // Clear old values and display
        fDisplayTableModel.setNumRows(0);
        // Last-column resizing makes the single blank placeholder column fill the table width.
        fDisplayTable.setAutoResizeMode( JTable.AUTO_RESIZE_LAST_COLUMN );
        fDisplayTableModel.setColumnIdentifiers(new Object[]{" "});
    }

    /**
     * Resets the table, then shows either the final point or three placeholder text rows.
     * CompleteRun calls it on the event thread.
     */
    private void displayResults(){
        // Clear old values and display
        clearResultsDoIt();

        // Display new values
        if (results != null) {
            // Rows are the first dimension MATLAB returned and columns the second, as read in
            // CompleteRun.
            Double [][] rawData = new Double[numRows][numCols];
            String [] colHeads = new String[numCols];
            for (int j = 0; j < numCols; j++) {
                for (int i = 0; i < numRows; i++) {
                    // results is column-major. Example: numRows=2, numCols=3,
                    // results=[a,b,c,d,e,f] gives row 0 = a,c,e and row 1 = b,d,f, because cell
                    // (i,j) reads index j*2+i.
                    rawData[i][j] = new Double(results[j*numRows + i]);
                }
                // Column headers are 1-based positions, "1" through numCols.
                colHeads[j] = new String(""+(j+1));
            }
            // Resizing is turned off for numeric data so many columns keep their width and scroll
            // with the always-present horizontal scroll bar.
            fDisplayTable.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
            fDisplayTableModel.setDataVector(rawData, colHeads);
        } else {
            // Three separate rows, one per localized line, because the single blank column holds
            // one string per cell.
            fDisplayTableModel.addRow(new Object[]{ds.getString("label.noresults1")});
            fDisplayTableModel.addRow(new Object[]{ds.getString("label.noresults2")});
            fDisplayTableModel.addRow(new Object[]{ds.getString("label.noresults3")});
        }
        fDisplayTable.repaint();
    }

    /**
     * Returns the raw text of the objective field, untrimmed and without brackets.
     */
    public String getObjectiveFcn() {
        return fFunctionNameTF.getText();
    }

    /**
     * Carries the iteration text to the event thread for setIteration.
     */
    private class SetIterationLater implements Runnable {
        String msg;
        public SetIterationLater( String s) {
            msg = s;
        }
        public void run(){
            fCurrentIterationTF.setText( msg );
        }
    }

    // all gui updates go through Event Dispatch thread
    public void setIteration (String s) {
        // Safe to call from any thread: off the event thread the text is queued, so updates appear
        // in call order.
        if (SwingUtilities.isEventDispatchThread())
            fCurrentIterationTF.setText( s );
        else
            SwingUtilities.invokeLater( new SetIterationLater( s ) );
    }

    // appendStatus is thread-safe
    public void appendResultsText(String s) {
       // Simply forwards to appendStatus, which handles the thread switch itself.
       appendStatus( s );
    }

    /**
     * Thread-safe entry point: the work in pauseActionDoIt happens on the event thread, either at
     * once or queued.
     */
    public void pauseAction(String textAppend) {
        if (SwingUtilities.isEventDispatchThread())
            pauseActionDoIt( textAppend );
        else
            SwingUtilities.invokeLater( new PauseActionDoItLater( textAppend ) );
    }

    private class PauseActionDoItLater implements Runnable {
        String msg;
        public PauseActionDoItLater(String s) {
            msg = s;
        }
         public void run() {
           pauseActionDoIt( msg );
        }
    }

    // Make sure this runs in the event thread!!
    public void pauseActionDoIt(String textAppend) {
        // Logs the message and flips the caption to Resume. RunButtonListener compares this
        // caption with the Pause string to decide whether the next press pauses or resumes.
        appendStatus(textAppend);
        fPauseResumeButton.setText(ds.getString("pushButton.Resume"));
        fPauseResumeButton.setMnemonic('E');
    }

    /**
     * Thread-safe entry point for ending a run; stopActionDoIt does the work on the event thread.
     */
    public void stopAction(String textAppend) {
        if (SwingUtilities.isEventDispatchThread())
            stopActionDoIt(textAppend);
        else
            SwingUtilities.invokeLater( new StopActionDoItLater( textAppend ) );
    }

    private class StopActionDoItLater implements Runnable {
        String msg;

        public StopActionDoItLater(String s) {
            msg = s;
        }

        public void run() {
            stopActionDoIt( msg );
        }
    }

    // Make sure this runs in the event thread!!
    private void stopActionDoIt(String textAppend) {
        // Unlocks every control disabled at Start, then returns the run buttons to their idle
        // state with the caption reset to Pause.
        setDisableDuringRun( true );

        appendStatus(textAppend);
        fStopButton.setEnabled(false);
        fStartButton.setEnabled(true);
        fPauseResumeButton.setEnabled(false);
        fPauseResumeButton.setText(ds.getString("pushButton.Pause"));
        fPauseResumeButton.setMnemonic('E');
    }

    /********************
       Internal methods
    ********************/

    private void createWidgetsWithStrings() {

        // Start and Stop share the 'S' mnemonic; RunButtonListener and stopActionDoIt never enable
        // both at the same time.
        fStartButton = new MJButton (ds.getString("pushButton.Start"));
        fStartButton.setMnemonic('S');
        // The button is created with the Resume caption only so its preferred size can be
        // measured. The size is then pinned after the caption changes to Pause, so toggling never
        // resizes the button row.
        fPauseResumeButton = new MJButton (ds.getString("pushButton.Resume"));
        fPauseResumeButtonSize = fPauseResumeButton.getPreferredSize();
        fPauseResumeButton.setText (ds.getString("pushButton.Pause"));
        fPauseResumeButton.setPreferredSize(fPauseResumeButtonSize);
        fPauseResumeButton.setMnemonic('E');
        fStopButton = new MJButton (ds.getString("pushButton.Stop"));
        fStopButton.setMnemonic('S');
        // The button and the menu item each get their own Export2WSAction instance, so
        // setDisableDuringRun disables them separately.
        fExportButton = new MJButton (new Export2WSAction
            (this, ds.getString("menu.export2ws")));
        fExportButton.setMnemonic('X');
        fExportMenuItem = new MJMenuItem (new Export2WSAction(this,
            ds.getString("menu.export2ws")));
        // Borderless arrow buttons: ">>" sits in the options header, "<<" in the info header.
        fShowInfo = new MJButton (">>");
        fShowInfo.setBorderPainted(false);
        fHideInfo = new MJButton ("<<");
        fHideInfo.setBorderPainted(false);
    }// createWidgetsWithStrings

    /**
     * Rebuilds the eight collapsible panels from the current model. The plot panel is not rebuilt
     * here, and the rebuilt panels reach the screen only through OptionButtonListener.updatePanel.
     */
    private void createPanels() {
        fPollPanel   = makePollPanel();
        fSearchPanel = makeSearchPanel();
        fMeshPanel   = makeMeshPanel();
        fCachePanel  = makeCachePanel();
        fStoppingPanel = makeStoppingPanel();
        fOutputPanel = makeOutputPanel();
        fDisplayPanel = makeDisplayPanel();
        fVectorizePanel = makeVectorizePanel();
    }// createPanels

    /**
     * Each LabledChoice takes localized display strings and a parallel array of values written to
     * model under the given key; the two trailing numbers are widths.
     */
    private MJPanel makePollPanel() {
        MJPanel me = new MJPanel();
        me.setLayout(new VertFlowLayout(0, 0, 0));

        me.add(new LabledChoice(ds, ds.getString("label.PollMethod"),model,
                                "PollMethod",
                                new String[]{ds.getString("option.basis2N"), ds.getString("option.basisNp1")},
                                new String[]{"positivebasis2n", "positivebasisnp1"},
                                105,154));

        me.add(new LabledChoice(ds, ds.getString("label.CompletePoll"), model,"CompletePoll",
                                new String[]{ds.getString("option.off"), ds.getString("option.on")},
                                new String[]{"off","on"},
                                105,154));

        me.add(new LabledChoice(ds,ds.getString("label.PollingOrder"),model,"PollingOrder",
                                new String[]{ds.getString("option.consecutive"), ds.getString("option.random"), ds.getString("option.success")},
                                new String[]{"Consecutive","Random", "Success"},
                                105,154));
        return me;
    }// makePollPanel

    /**
     * The shared fSaveStates checkbox is moved into this new panel and disabled on every rebuild,
     * so after an options import it stays disabled until fppItemChanged or setSavedStatesEnabled
     * enables it.
     */
    private MJPanel makeSearchPanel() {
        MJPanel me = new MJPanel();
        me.setLayout(new VertFlowLayout(0, 0, 0));
        MJPanel temp = new MJPanel(new FlowLayout(FlowLayout.LEFT));
        temp.add(fSaveStates);
        fSaveStates.setEnabled(false);
        me.add(temp);
        me.add(new LabledChoice(ds,ds.getString("label.CompleteSearch"),model,"CompleteSearch",
                                new String[]{ds.getString("option.off"), ds.getString("option.on")},
                                new String[]{"off", "on"},
                                105,156));
        // Each FunctionHandle pairs a localized label with the MATLAB expression stored under
        // "SearchMethod". The ga, lhs and Nelder-Mead entries also carry two extra labelled text
        // inputs for their arguments.
        me.add( new FunctionPropertyPanel(ds,model,ds.getString("label.SearchMethod"),"SearchMethod",
            new FunctionHandle[]{
                 new FunctionHandle(ds.getString("option.none"),"[]"),
                 new FunctionHandle(ds.getString("option.basisNp1"),"@PositiveBasisNp1"),
                 new FunctionHandle(ds.getString("option.basis2N"),"@PositiveBasis2N"),
                 new FunctionHandle(ds.getString("label.ga"),"@searchga",
                         new LabledText(ds.getString("label.iterationLimit")+" ","[  ]"),
                         new LabledText(ds.getString("option.options")+" ","[  ]")
                         ),
                 new FunctionHandle(ds.getString("label.lhs"),"@searchlhs",
                         new LabledText(ds.getString("label.iterationLimit")+" ","[  ]"),
                         new LabledText(ds.getString("label.designLevel")+" ","[  ]")
                         ),
                 new FunctionHandle(ds.getString("label.nelderMead"),"@searchneldermead",
                         new LabledText(ds.getString("label.iterationLimit")+" ","[  ]"),
                         new LabledText(ds.getString("option.options")+" ","[  ]")
                         ),
            },
            2,
            105,156, true,
            true
            )
      );//me.add
      return me;
    }// makeSearchPanel

    /**
     * Called with the display label of the newly chosen search method. Save-states is enabled only
     * when no run is in progress, the method is the ga or lhs entry, and at least one run has
     * already happened.
     */
    public void fppItemChanged(String functionName) {
        fCurrentSearchCommand = functionName;

        // run mode 1 means the solver is running
        if ((ds.getRunMode() != 1) &&
          (fCurrentSearchCommand.equals (ds.getString("label.ga")) ||
            fCurrentSearchCommand.equals (ds.getString("label.lhs")))) {
            if (fFirstRun) {
                fSaveStates.setEnabled (false);
            } else {
                fSaveStates.setEnabled (true);
            }
        } else {
            fSaveStates.setEnabled (false);
        }
    }// fppItemChanged

    /**
     * Same rules as fppItemChanged, but driven by a requested state. With no method chosen yet, or
     * any other method, the box stays disabled; val matters only for the ga or lhs entry after the
     * first run.
     */
    private void setSavedStatesEnabled (boolean val) {
        if (fCurrentSearchCommand != null) {
            if (fCurrentSearchCommand.equals (ds.getString("label.ga")) ||
              fCurrentSearchCommand.equals (ds.getString("label.lhs"))) {
                if (!fFirstRun) {
                    fSaveStates.setEnabled (val);
                } else {
                    fSaveStates.setEnabled (false);
                }

            } else {
                fSaveStates.setEnabled (false);
            }
        } else {
            fSaveStates.setEnabled (false);
        }
    }// setSavedStatesEnabled

    /**
     * Builds the mesh section; each text field's default string is its starting value.
     */
    private MJPanel makeMeshPanel() {
        MJPanel me = new MJPanel();
        me.setLayout(new VertFlowLayout(0, 0, 0));
        // Stored in a field so setDisableDuringRun can lock this particular widget during a run.
        fInitMeshSize = new LabledTextField
                           (ds,ds.getString("label.InitialMeshSize"),model,"InitialMeshSize","1.0",108,156);
        me.add(fInitMeshSize);
        me.add(new LabledTextField(ds,ds.getString("label.MaxMeshSize"),model,"MaxMeshSize", "Inf",  108,156 ));
        me.add(new LabledChoice(ds,ds.getString("label.Accelerator"),model,"MeshAccelerator",
            new String[]{ds.getString("option.off"), ds.getString("option.on")},
            new String[]{"off","on"},
            108,156));
        me.add(new LabledChoice(ds,ds.getString("label.MeshRotate"),model,"MeshRotate",
           new String[]{ds.getString("option.on"), ds.getString("option.off")},
           new String[]{"on", "off"},
           108,156));
       me.add(new LabledChoice(ds,ds.getString("label.ScaleVariable"),model,"ScaleMesh",
            new String[]{ds.getString("option.on"), ds.getString("option.off")},
            new String[]{"on", "off"},
            108,156));
       me.add(new LabledTextField(ds,ds.getString("label.MeshExpandFactor"),model,
                 "MeshExpansion", "2.00", 108,156));
       me.add(new LabledTextField(ds,ds.getString("label.MeshContractFactor"),model,
                 "MeshContraction", "0.5",108,156));
        return me;
     }// makeMeshPanel

    /**
     * "Eps" and "1e4" are the initial strings shown for the cache tolerance and size fields.
     */
    private MJPanel makeCachePanel() {
        MJPanel me = new MJPanel();
        me.setLayout(new VertFlowLayout(0, 0, 0));
        me.add(new LabledChoice(ds,ds.getString("label.Cache"),model, "Cache",
                                new String[]{ds.getString("option.off"), ds.getString("option.on")},
                                new String[]{"off", "on"},
                                105,156));
        me.add(new LabledTextField(ds,ds.getString("label.CacheTol"),model, "CacheTol","Eps",105,156));
        me.add(new LabledTextField(ds,ds.getString("label.CacheSize"),model, "CacheSize", "1e4",105,156));
        return me;
    }// makeCachePanel

    /**
     * SelectRadio receives a default expression that scales with numberofvariables; the other
     * fields show numeric or expression defaults.
     */
    private MJPanel makeStoppingPanel() {
        MJPanel me = new MJPanel();
        me.setLayout(new VertFlowLayout(0, 0, 0));
        me.add(new LabledTextField(ds,ds.getString("label.TolMesh"),model,"TolMesh", "1e-6",140,170));
        me.add(new SelectRadio(ds,ds.getString("label.MaxIteration"),model,
                               "MaxIteration","100*numberofvariables"));
        me.add(new SelectRadio(ds,ds.getString("label.MaxFunEvals"),model,
                              "MaxFunEvals","2000*numberofvariables"));
        me.add(new LabledTextField(ds,ds.getString("label.BindTol"),model, "TolBind", "Sqrt(Tolcon)",140,170));
        me.add(new LabledTextField(ds,ds.getString("label.TolX"),model, "TolX", "1e-6",140,170));
        me.add(new LabledTextField(ds,ds.getString("label.TolFun"),model, "TolFun", "1e-6",140,170));
        return me;
    }// makeStoppingPanel

    /**
     * Four localized plot labels paired with the plot-function names, passed with the trailing
     * arguments 2 and 2 to PlotPanel; the titled border wraps the whole grid.
     */
    private MJPanel makePlotPanel() {
        MJPanel me = new MJPanel(new BorderLayout());
        me.setBorder(BorderFactory.createTitledBorder(ds.getString("label.Plots")));
        plotPanelReference = new PlotPanel(ds, model,
            new String[] {ds.getString("label.bestFcn"),
                          ds.getString("label.meshSize"),
                          ds.getString("label.functionCount") ,
                          ds.getString("label.bestPoint")},
            new String [] {"psplotbestf","psplotmeshsize", "psplotfuncount", "psplotbestx"},2,2);
        me.add(plotPanelReference, BorderLayout.NORTH);
        return me;
    }
    // makePlotPanel

    private MJPanel makeOutputPanel() {
        // A single SelectCheck writes its checked functions under "OutputFcns". Its list holds the
        // history function and also receives "@psoutputhistory" and "@psearchtooloutput" entries.
        MJPanel me = new MJPanel( new BorderLayout() );

        String fileName = ds.getString( "checkbox.historyToNewWindow");

        SelectCheck selectCheck = new SelectCheck(
                    ds,
                    model,
                    "OutputFcns",
                    new String [] {"@psoutputhistory"},
                    new String [] {fileName},
                    154,92,180,"@psearchtooloutput");

        me.add(selectCheck, BorderLayout.NORTH);
        return me;
    }// makeOutputPanel

    /**
     * Four display levels are offered, each mapped to the string stored under "Display".
     */
    private MJPanel makeDisplayPanel() {
        MJPanel me = new MJPanel();
        me.setLayout(new VertFlowLayout(0, 0, 0));
        me.add(new LabledChoice(ds,ds.getString("label.LevelOfDisplay"), model,"Display",
                                new String[]{ds.getString("option.off"), ds.getString("option.Iterative"), ds.getString("option.diagnose"), ds.getString("option.final")},
                                new String[]{"off", "iter", "diagnose", "final"},
                                105,158));
        return me;
    }// makeDisplayPanel

    /**
     * Widths 190 and 75 leave more room for the long vectorize label than for the short choice.
     */
    private MJPanel makeVectorizePanel() {
        MJPanel me = new MJPanel();
        me.setLayout(new VertFlowLayout(0, 0, 0));
        me.add(new LabledChoice(ds,ds.getString("label.objectiveFcnVectorized"), model,"Vectorized",
                                new String[]{ds.getString("option.off"), ds.getString("option.on")},
                                new String[]{"off", "on"},
                                190,75));
        return me;
    }// makeVectorizePanel

   /**
    * Queues initQuickRefDoIt onto the event thread.
    */
   private class RunnableInitQuickRef implements Runnable {
        public void run(){
            initQuickRefDoIt();
        }
    }

    /**
     * Thread-safe entry point that applies the saved show/hide preference for the info column.
     */
    public void initQuickRef(){
        if (SwingUtilities.isEventDispatchThread())
            initQuickRefDoIt();
        else
            SwingUtilities.invokeLater( new RunnableInitQuickRef() );
    }

    // Shows or hides the information panel according to the saved preference.
    public void initQuickRefDoIt() {
        // Defaults to showing the column. When shown, ">>" is disabled because the column is
        // already visible; otherwise hideInfo collapses it.
        boolean b = Prefs.getBooleanPref("PSearchTool.showInformation", true);
        if (b) {
            fShowInfo.setEnabled(false);
        }
        else {
            hideInfo();
        }
    }

    /**
     * The options are always replaced. The problem fields are updated only when both the objective
     * and the start point are non-empty, so an empty pair keeps the current problem text.
     */
    public void safeUpdateProblemAndOptions(String objectiveFcn, String startPoint,
                             String aInEq, String bInEq, String aEq, String bEq,
                             String lbnds, String ubnds,
                             boolean useRandStates,
                             Hashtable model) {
        // Stored before the queued updateProblem runs, which copies it into the save-states
        // checkbox.
        fUseRandStates = useRandStates;
        // Options model changes
        safeUpdateOptions(model);
        // Example: objectiveFcn "@f" with startPoint "" leaves every problem field as it was.
        if (!(objectiveFcn.equals("") || startPoint.equals("")) )
            safeUpdateProblem(objectiveFcn, startPoint, aInEq, bInEq,
                aEq, bEq, lbnds, ubnds);
    }

    /*
     Problem model changes  */
    private void safeUpdateProblem(String objectiveFcn, String startPoint,
                             String aInEq, String bInEq, String aEq, String bEq,
                             String lbnds, String ubnds ) {

        // use invokeLater to ensure updateProblem is called on the event thread.
        if (SwingUtilities.isEventDispatchThread())
            updateProblem(objectiveFcn, startPoint, aInEq, bInEq, aEq, bEq, lbnds, ubnds);
        else
            SwingUtilities.invokeLater(new UpdateProblemLater(objectiveFcn, startPoint, aInEq, bInEq,
                aEq, bEq, lbnds, ubnds));
    }

    /**
     * Snapshot of the eight problem strings, applied later by updateProblem on the event thread.
     */
    private class UpdateProblemLater implements Runnable {
        String objectiveFcn,
               startPoint,
               aInEq,
               bInEq,
               aEq,
               bEq,
               lbnds,
               ubnds;

        public UpdateProblemLater(String objectiveFcn, String startPoint,
                             String aInEq, String bInEq,
                             String aEq, String bEq,
                             String lbnds, String ubnds ) {
            this.objectiveFcn = objectiveFcn;
             this.startPoint = startPoint;
            this.aInEq = aInEq;
            this.bInEq = bInEq;
            this.aEq = aEq;
            this.bEq = bEq;
            this.lbnds = lbnds;
            this.ubnds = ubnds;
        }

        public void run(){
            updateProblem( objectiveFcn, startPoint, aInEq, bInEq, aEq, bEq, lbnds, ubnds);
        }
    }

    // call updateProblem on the Event Dispatch thread
    private void updateProblem( String objectiveFcn, String startPoint,
                             String aInEq, String bInEq,
                             String aEq, String bEq,
                             String lbnds, String ubnds ) {
        // Clears pending edits so the loaded values replace them. setText leaves each field's
        // oldValue unchanged, so the first later action or focus loss on a field records its
        // loaded text in problemModel.
        problemModel.clear();
        fFunctionNameTF.setText(objectiveFcn);
        fStartPointTF.setText(startPoint);
        fLowerBoundsTF.setText(lbnds);
        fUpperBoundsTF.setText(ubnds);
        fLinInEqATF.setText(aInEq);
        fLinInEqBTF.setText(bInEq);
        fLinEqATF.setText(aEq);
        fLinEqBTF.setText(bEq);
        // Shows the imported or supplied random-state flag in the checkbox; whether the box is
        // enabled is decided elsewhere.
        fSaveStates.setSelected(fUseRandStates);
    }

    /**
     * Rebuilds every option panel, then lets each listener swap in its new panel. Collapsed
     * sections only remember the new panel until they are expanded.
     */
    private void updateOptionPanels() {
        /*
         *  Rebuild all option panels
         */
        createPanels();
        pollListener.updatePanel(fPollPanel);
        searchListener.updatePanel(fSearchPanel);
        meshListener.updatePanel(fMeshPanel);
        cacheListener.updatePanel(fCachePanel);
        stoppingListener.updatePanel(fStoppingPanel);
        plotPanelReference.updatePanel(model);
        outputListener.updatePanel(fOutputPanel);
        displayListener.updatePanel(fDisplayPanel);
        vectorizeListener.updatePanel(fVectorizePanel);
   }//updateOptionPanels

    /**
     * Queues updateOptionPanels onto the event thread.
     */
    private class UpdateOptionPanelsLater implements Runnable {
        public UpdateOptionPanelsLater() {
        }
        public void run() {
            updateOptionPanels();
        }
    }
    /**
     * The model field and ds are updated at once, even when the rebuild is queued, so later calls
     * that read model or the ds table see the new options straight away.
     */
    private void safeUpdateOptions(Hashtable model) {
        this.model = model;
        ds.setHashTable(this.model);
        if (SwingUtilities.isEventDispatchThread())
            updateOptionPanels();
        else
            SwingUtilities.invokeLater( new UpdateOptionPanelsLater() );
    }// safeUpdateOptions

    /**
     * Builds File and Help menus from the shared actions and installs the bar on the ds frame. It
     * creates fileMenu and helpMenu, which setDisableDuringRun needs.
     */
    public void setupMenus () {
        MJMenuBar bar = new MJMenuBar();
        fileMenu = new MJMenu(ds.getString("menu.file"));
        helpMenu = new MJMenu(ds.getString("menu.help"));

        fileMenu.add (fImportOptionsAction);
        fileMenu.add (fImportProblemAction);
        fileMenu.addSeparator();
        fileMenu.add (fExportMenuItem);

        fileMenu.add (fSave2MfileAction);
        fileMenu.addSeparator();
        fileMenu.add(new CloseAction(this, ds.getString("menu.close")));
        helpMenu.add (new HelpAction(this, ds.getString("menu.helpDS")));
        helpMenu.add (new AboutAction(this, ds.getString("menu.aboutGADS")));

        bar.add (fileMenu);
        bar.add (helpMenu);
        ds.setJMenuBar (bar);

    }// setupMenus


    /**
     * Package-visible menus assigned in setupMenus and toggled by setDisableDuringRun.
     */
    MJMenu fileMenu;
    MJMenu helpMenu;

    /**
     * Disposes of the ds frame that holds this panel.
     */
    static class CloseAction extends AbstractAction {
        private final DSPanel dsPanel;
        public CloseAction (DSPanel dsPanel, String name) {
            super (name);
            this.dsPanel = dsPanel;
        }

        public void actionPerformed(ActionEvent e) {
            dsPanel.ds.dispose();
        }
    }// CloseAction

    /**
     * Asks MATLAB through "gadsswitchyard" to open the help viewer for the pattern search tool,
     * using the localized tool title.
     */
    static class HelpAction extends AbstractAction {
        private final DSPanel dsPanel;
        public HelpAction (DSPanel dsPanel, String name) {
            super (name);
            this.dsPanel = dsPanel;
        }

        public void actionPerformed(ActionEvent e) {
            // Argument order: the viewer command name, the help topic name, then the title.
            Object lhs[] = new Object[3];
            lhs[0] = "gahelpviewer";
            lhs[1] = "pattern_search_tool";
            lhs[2] = dsPanel.ds.getString("title.DirectSearch");
            // Zero outputs and a null observer: nothing comes back to Java.
            dsPanel.fMatlab.fevalConsoleOutput ("gadsswitchyard",
            lhs, 0, (CompletionObserver) null);
        }
    }// HelpAction

    /**
     * Sends the changed problem entries, the changed option entries and the effective save-states
     * flag to "psguigeneratemfile". Both change tables are cleared by this call.
     */
    static class Save2MfileAction extends AbstractAction {
        private final DSPanel dsPanel;
        public Save2MfileAction (DSPanel dsPanel, String name) {
            super (name);
            this.dsPanel = dsPanel;
        }

        public void actionPerformed(ActionEvent e) {
            dsPanel.fMatlab.fevalConsoleOutput ("gadsswitchyard",
                 new Object[]{"psguigeneratemfile",
                              dsPanel.getChangedProblemModelAndClear(),
                              dsPanel.ds.getChangedModelAndClear(),
                              new Boolean(dsPanel.fSaveStates.isSelected() && dsPanel.fSaveStates.isEnabled())
                 },
                 0, (CompletionObserver) null);
        }
    }// Save2MfileAction

     /**
      * Shows a plain message dialog parented on sDSPanel.
      */
     static class AboutAction extends AbstractAction {
        private final DSPanel dsPanel;
        public AboutAction (DSPanel dsPanel, String name) {
            super (name);
            this.dsPanel = dsPanel;
        }

        public void actionPerformed(ActionEvent e) {
            MJOptionPane.showMessageDialog(sDSPanel, dsPanel.ds.getString("msg.about"),
                          dsPanel.ds.getString("title.about"),
                          MJOptionPane.PLAIN_MESSAGE);
        }
    }// AboutAction

    /**
     * Formats Double cells with a "%g" PrintfFormat. Other non-null values are shown through
     * toString.
     */
    private static class CustomStringRenderer extends DefaultTableCellRenderer {

       PrintfFormat formatter;
       private final DSPanel dsPanel;
       private CustomStringRenderer(DSPanel dsPanel) {
           this.dsPanel = dsPanel;
           formatter = new PrintfFormat("%g");
       }

       /**
        * Synchronized and returns this single label for every cell. Selection and focus arguments
        * are not applied.
        */
       public synchronized Component getTableCellRendererComponent(
                                                  JTable table, Object value,
                                                  boolean isSelected, boolean hasFocus,
                                                  int row, int column) {

           if (value instanceof Double ) {
               setText( formatter.sprintf( (Double)value ) );
           } else if (value != null) {
               setText( value.toString() );
           }

           return this;
       }
       }

    // Wrapper class for all problem fields, which for the most part are TextFields
    static class ProblemTextField extends MJTextField
    implements ActionListener {
        /**
         * tf refers to this field itself, so the tf calls below act on this text field.
         */
        MJTextField tf;
        String oldValue, key;
        boolean addBrackets;
        private final DSPanel dsPanel;
        /**
         * Default form: the value is recorded wrapped in square brackets.
         */
        public ProblemTextField(DSPanel dsPanel, String key, String initValue, int width) {
           this(dsPanel, key, initValue, width, true);
        }

        public ProblemTextField(DSPanel dsPanel, String key, String initValue, int width, boolean addBrackets) {
           this.dsPanel = dsPanel;
           this.addBrackets = addBrackets;
           tf = this;
           Dimension tfSize = tf.getPreferredSize();
           tfSize.width = width;
           tf.setPreferredSize(tfSize);
           // Both the text and oldValue start trimmed, so a padded initial value does not count as
           // a change.
           tf.setText(initValue.trim());
           this.key = key;
           oldValue = initValue.trim();
           addActionListener(this);
           // Losing focus runs the same recording logic as pressing Enter, so edits are captured
           // without Enter being pressed.
           this.addFocusListener(new FocusListener() {
               public void focusGained(FocusEvent fe) {
                   // Nothing to do
               }
             public void focusLost(FocusEvent fe) {
                 ProblemTextField.this.actionPerformed(null);
                }
            });
        }// problemTextField constructor

        public void actionPerformed(ActionEvent e) {
            if (!oldValue.equals(tf.getText().trim())) {
                oldValue = tf.getText().trim();
                if (addBrackets) {
                    dsPanel.problemModel.put(key,"[" + oldValue + "]");
                } else {
                    dsPanel.problemModel.put(key,oldValue);
                }
            }
        }// actionPerformed
    }// problemTextField

    /**
     * Table model for the final point, read-only from the UI.
     */
    static class CustomModel extends DefaultTableModel {
        private final DSPanel dsPanel;

        CustomModel( DSPanel dsPanel) {super(); this.dsPanel = dsPanel;}

        /**
         * Every cell is read-only, so users cannot edit the displayed point.
         */
        public boolean isCellEditable(int row, int column) {
            return false;
        }

        // Class of the first non-null value in the column, Object otherwise
        public Class getColumnClass(int column) {
            // Falls back to Object for an empty column. Otherwise the first non-null cell decides,
            // so Double columns pick up CustomStringRenderer.
            Class superClass = Object.class;
            int rows = getRowCount();
            for (int row = 0; row < rows; row++) {
                Object o = getValueAt(row, column);
                if (o != null) {
                    superClass = o.getClass();
                    break;
                }
            }
            return superClass;
        }
    }

    /**
     * Asks MATLAB to import options; CompleteImportOption handles the two results.
     */
    static class ImportOptionsAction extends AbstractAction {
        private final DSPanel dsPanel;

        public ImportOptionsAction(DSPanel dsPanel, String name) {
            super(name);
            this.dsPanel = dsPanel;
        }

        public void actionPerformed(ActionEvent e) {
            // The 2 requests two outputs: an error or status string and the options table.
            dsPanel.fMatlab.fevalConsoleOutput("gadsswitchyard",
                    new Object[]{"psguiimportoptions"},
                    2,
                    dsPanel.new CompleteImportOption());
        }
    }// ImportOptionsAction


    /**
     * Runs when the import-options call finishes and replaces the options when the first result is
     * longer than one character.
     */
    private class CompleteImportOption implements MatlabListener {

        public void matlabEvent(MatlabEvent e) {
            // A non-zero status only prints a message; the options stay unchanged.
            if (e.getStatus() != 0) {
                System.out.println("MATLAB Listener error in CompleteImportOption.");
            } else {
                Object[] lhs = (Object[]) e.getResult();
                String errStr = (String) lhs[0];
                // A first result of one character or fewer leaves the options untouched.
                if (errStr.length() > 1) {
                    safeUpdateOptions((Hashtable)lhs[1]);
                }
            }
        }// matlabEvent
    } // class CompleteImportOption


    /**
     * Asks MATLAB to import a whole problem; CompleteImportProblem reads the eleven results.
     */
    static class ImportProblemAction extends AbstractAction {
        private final DSPanel dsPanel;

        public ImportProblemAction(DSPanel dsPanel, String name) {
            super(name);
            this.dsPanel = dsPanel;
        }

        public void actionPerformed(ActionEvent e) {
            // The 11 requests eleven outputs, laid out as CompleteImportProblem reads them.
            dsPanel.fMatlab.fevalConsoleOutput("gadsswitchyard",
                    new Object[]{"psguiimportproblem"},
                    11,
                    dsPanel.new CompleteImportProblem());
        }
    }// ImportProblemAction


    /**
     * Result layout: index 0 status string, 1 to 8 the problem strings, 9 the options table, and
     * 10 a boolean array whose first element flags saved random states.
     */
    private class CompleteImportProblem implements MatlabListener {

        public void matlabEvent(MatlabEvent e) {
            if (e.getStatus() != 0) {
                System.out.println("MATLAB Listener error in CompleteImportProblem.");
            } else {
                Object[] lhs = (Object[]) e.getResult();
                String errStr = (String) lhs[0];
                if (errStr.length() > 1) {
                    String objectiveFcn = (String)lhs[1];
                    String startPoint = (String)lhs[2];
                    String aInEq = (String)lhs[3];
                    String bInEq = (String)lhs[4];
                    String aEq = (String)lhs[5];
                    String bEq = (String)lhs[6];
                    String lbnds = (String)lhs[7];
                    String ubnds = (String)lhs[8];

                    // Options are replaced before the problem fields; both steps may queue onto
                    // the event thread and then run in this order.
                    safeUpdateOptions((Hashtable)lhs[9]);

                    // Saved random states count as a previous run, so fFirstRun is cleared and the
                    // save-states checkbox can be enabled.
                    boolean hasRandStates[] = (boolean[])lhs[10];
                    fUseRandStates = hasRandStates[0];
                    if (fUseRandStates) {
                        fFirstRun = false;
                    }
                    // Set after fUseRandStates, so the queued updateProblem copies the imported
                    // flag into the checkbox.
                    safeUpdateProblem(objectiveFcn, startPoint, aInEq, bInEq,
                        aEq, bEq, lbnds, ubnds);
                }
            }
        }// matlabEvent
    }// class CompleteImportProblem

    /**
     * Sends the changed problem and option entries plus the effective save-states flag to
     * "exportps2wsdlg" through "gadsswitchyard". Both change tables are cleared, and nothing is
     * returned.
     */
    static class Export2WSAction extends AbstractAction {
        private final DSPanel dsPanel;

        public Export2WSAction (DSPanel dsPanel, String name) {
            super (name);
            this.dsPanel = dsPanel;
        }

        public void actionPerformed(ActionEvent e) {
            Double finalValue = null;
            if (dsPanel.fValidFVAL) {
                finalValue = new Double (dsPanel.fval);
            }
            // Zero outputs and a null observer: no result comes back to Java.
            dsPanel.fMatlab.fevalConsoleOutput ("gadsswitchyard",
                new Object[]{"exportps2wsdlg", dsPanel.getChangedProblemModelAndClear(), dsPanel.ds.getChangedModelAndClear(), new Boolean(dsPanel.fSaveStates.isSelected() && dsPanel.fSaveStates.isEnabled())},
                0,
                (CompletionObserver) null);
        }
    }// Export2WSAction

     /**
      * Handles the six results of "psguirun": index 0 error string, 1 point data, 2 objective
      * value array, 3 exit message, 4 and 5 the row and column counts.
      */
     private class CompleteRun implements MatlabListener {
        public CompleteRun() {
        }

        public void matlabEvent(MatlabEvent e) {
            if (e.getStatus() != 0) {
                System.out.println("MATLAB Listener error in CompleteRun.");
            } else {
                Object[] lhs = (Object[]) e.getResult();
                String errStr = (String)lhs[0];
                // Read before the error check, so the message is available on both paths.
                exitFlag = (String)lhs[3];
                // A non-empty error string ends the run with that text. The dialog appears only
                // when the exit result is the literal string "exitFlag".
                if (errStr.length() > 0) {
                    if (exitFlag.equals("exitFlag")){
                        MJOptionPane.showMessageDialog(sDSPanel, errStr,
                                      ds.getString("title.invalidValue"),
                                      MJOptionPane.ERROR_MESSAGE);
                    }
                    // Run mode 0 with a message returns the tool to the stopped state, and the
                    // text is logged.
                    ds.setRunMode (0,
                                   errStr + "\n");
                } else {
                    // Each dimension arrives as a double array; only the first element is used,
                    // truncated to int.
                    double dim[] = (double[])lhs[4];
                    double dim2[] = (double[])lhs[5];
                    numRows = (int) dim[0];
                    numCols = (int) dim2[0];
                    // A -1 in either dimension means no point to show, so results becomes null and
                    // displayResults prints the placeholder rows.
                    if (numCols == -1 || numRows == -1) {
                        results = null;
                    } else {
                        results = (double[]) lhs[1];
                    }
                    String fvalStr;
                    // An empty array leaves fValidFVAL false and the value text blank; otherwise
                    // the text comes from Java's double formatting, e.g. 0.5 gives "0.5".
                    double fv[] = (double []) lhs[2];
                    if (fv.length == 0) {
                        fvalStr = "";
                        fValidFVAL = false;
                    } else {
                        fValidFVAL = true;
                        fval = fv[0];
                        fvalStr = new String("" + fval);
                    }
                    // The log line is the terminated message, the objective label, the value, then
                    // the exit message on its own line.
                    ds.setRunMode (0,
                        ds.getString("msg.psTerminated")+
                        ds.getString("msg.objFcnVal") + " " + fvalStr + "\n" +
                        exitFlag +"\n");
                    // The table is rebuilt on the event thread, since this listener may run on
                    // another thread.
                    if (SwingUtilities.isEventDispatchThread())
                        displayResults();
                    else
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                displayResults();
                            }
                        });
                }
             }// if no problem with MATLAB
        }// matlabEvent
    }// class CompleteRun

     /**
      * Starts, pauses, resumes or stops a run depending on which of the three buttons fired.
      */
     private class RunButtonListener implements ActionListener {
        public void actionPerformed (ActionEvent e)
        {
            if (e.getSource() == fStartButton) {
                String errFunc = "";
                String errPoint = "";
                // Only exact emptiness is checked, so text made only of spaces passes this test.
                if (fFunctionNameTF.getText().equals("")){
                    errFunc = ds.getString( "error.noObjectiveFunction");
                }
                if (fStartPointTF.getText().equals("")){
                     errPoint = ds.getString( "error.noStartPoint");
                }
                // Both messages are joined into one dialog, and the run does not start.
                if ((errFunc.length() > 0) || (errPoint.length() > 0)){
                    MJOptionPane.showMessageDialog(sDSPanel, errFunc+errPoint,
                      ds.getString("title.missingValue"),
                      MJOptionPane.ERROR_MESSAGE);
                    return;
                }

                // Clear old values and display
                clearResults();
                // Locks the problem fields, menus, export controls and the initial mesh size until
                // stopActionDoIt unlocks them.
                setDisableDuringRun( false );
                // Update status area
                if (fFirstRun) {
                    // The first run skips the separator; every later run begins with fSeparatorStr
                    // in the log.
                    fFirstRun = false;
                } else {
                    appendStatus (fSeparatorStr);
                }
                appendStatus (ds.getString("msg.psRunning"));
                // change dsmode to running
                ds.setRunMode (1);
                // Run buttons switch to the running state before the asynchronous MATLAB call, so
                // Start cannot be pressed twice.
                fPauseResumeButton.setEnabled(true);
                fStopButton.setEnabled(true);
                fStartButton.setEnabled(false);
                // Sends only the entries changed since the last call, plus the effective
                // save-states flag, and asks for six outputs that CompleteRun reads.
                fMatlab.fevalConsoleOutput("gadsswitchyard",
                    new Object[]{"psguirun",
                                  getChangedProblemModelAndClear(),
                                  ds.getChangedModelAndClear(),
                                  new Boolean(fSaveStates.isSelected() && fSaveStates.isEnabled())
                    },
                    6,
                    new CompleteRun());
            } else if (e.getSource() == fPauseResumeButton) {
                // The caption decides the action: Pause requests run mode 2. The caption changes
                // to Resume only when pauseActionDoIt runs.
                if (fPauseResumeButton.getText().equals(ds.getString("pushButton.Pause"))) {
                    ds.setRunMode (2,
                                   ds.getString("msg.pauseRequested"));
                } else {
                    // Resume returns to run mode 1, logs the running message and sets the caption
                    // back to Pause at once.
                    ds.setRunMode (1);
                    appendStatus (ds.getString("msg.psRunning"));
                    fPauseResumeButton.setText(ds.getString("pushButton.Pause"));
                    fPauseResumeButton.setMnemonic('E');
                }
            } else {    // stop
                // Stop only requests run mode 0 with a message; the buttons reset when
                // stopActionDoIt runs.
                ds.setRunMode (0,
                               ds.getString("msg.stopRequested"));
            } // else (if not start button)
        }// actionPerformed
    }//class RunButtonListener

    /**
     * Routes ">>" to showInfo and any other source ("<<") to hideInfo.
     */
    private class DisplayInfoListener implements ActionListener {
        public void actionPerformed (ActionEvent e)
        {
            if (e.getSource() == fShowInfo)
                showInfo();
            else
                hideInfo();
        }// actionPerformed
    }//class Display Info Listener

    /**
     * Owns one collapsible section: the button's caption and icon, the container and the panel
     * currently shown in it.
     */
    private class OptionButtonListener implements ActionListener {
        MJButton button;
        MJPanel container;
        MJPanel panel;
        boolean expanded;


        public OptionButtonListener( MJButton button, String name, MJPanel container,
                                    MJPanel panel, boolean expanded) {
            this.button = button;
            this.button.setText(ds.getString(name));
            this.button.setName(name);
            Dimension d = this.button.getPreferredSize();
            // The compound assignment truncates the shorter height to int; e.g. 25 becomes 20, and
            // 26 becomes 20 as well.
            d.height *= .8;
            this.button.setPreferredSize( d );
            this.button.setHorizontalAlignment(SwingConstants.LEFT);
            this.container = container;
            this.panel = panel;
            this.expanded = expanded;
            if (this.expanded)
                this.button.setIcon(lessImageIcon);
            else
                this.button.setIcon(moreImageIcon);
        }

        /**
         * Toggles the section: collapsing removes the panel and shows the expand icon, expanding
         * adds it at CENTER and shows the contract icon.
         */
        public void actionPerformed (ActionEvent e){
            if (expanded) {
                expanded = false;
                container.remove(panel);
                button.setIcon(moreImageIcon);
            }
            else {
                expanded = true;
                container.add (panel, BorderLayout.CENTER);
                button.setIcon(lessImageIcon);
                // Asks the scroll pane to bring the expanded section into view.
                container.scrollRectToVisible(container.getBounds());
            }
            // Resetting the viewport view makes the scroll pane lay out the box again after the
            // container changed.
            sp.setViewportView(OptionsBox);
        }// actionPerformed

        /**
         * When expanded, the new panel replaces the old one on screen at once. It is stored in
         * every case, so a collapsed section shows the new panel the next time it opens.
         */
        public void updatePanel(MJPanel newPanel) {
           if (expanded) {
               container.remove (panel);
               container.add (newPanel, BorderLayout.CENTER);
               container.revalidate();
          }
          panel = newPanel;
       }// updatePanel
   }// class OptionButtonListener

    /**
     * Appends to the log on the event thread and moves the caret to the end; from other threads it
     * queues the same call.
     */
    private void appendStatus(String s) {
        // Update the status text fields.
        if (SwingUtilities.isEventDispatchThread()) {
            // Counting the appended length avoids re-reading the document length before each caret
            // move.
            statusLength += s.length();
            fStatusTA.append(s);
            // A caret at the end scrolls the log to the newest text.
            fStatusTA.setCaretPosition(statusLength);
        } else {
            // statusLength is read and updated only on the event dispatch thread, where the queued
            // append comes back here.
            SwingUtilities.invokeLater( new AppendStatusLater( s, statusLength) );
        }
    }// appendStatus

    /**
     * Queues a string for appendStatus on the event thread.
     */
    private class AppendStatusLater implements Runnable {
        String status;
        int statusLength;

        public AppendStatusLater(String status, int statusLength) {
            this.status = status;
            this.statusLength = statusLength;
        }

        public void run(){
            appendStatus( status );
        }
    }

    /**
     * Builds the three-column layout, the problem block, the option list, the run panel and the
     * help column, then sizes the frame.
     */
    private void layoutPanel() {
        setLayout (new BorderLayout());
        MJScrollPane scrollPane = new MJScrollPane(mainPanel);
        scrollPane.getVerticalScrollBar().setUnitIncrement(20);

        // The left column sits in its own scroll pane so it can scroll when the frame is shorter
        // than its content.
        anotherSplitPane = new MJSplitPane(MJSplitPane.HORIZONTAL_SPLIT, scrollPane, optionsPanel);
        anotherSplitPane.setDividerLocation(MAIN_PANEL_WIDTH);
        // The info column is the right-hand part of splitPane, which lets hideInfo and showInfo
        // remove it and add it back.
        splitPane = new MJSplitPane(MJSplitPane.HORIZONTAL_SPLIT, anotherSplitPane, infoPanel);

        MJPanel tempPanel;
        Box b0 = new Box(BoxLayout.Y_AXIS);

        tempPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT));
        tempPanel.setBorder (new EmptyBorder(new Insets (0,5,0,0)));
        Dimension d = fFunctionNameLabel.getPreferredSize();
        // Both problem labels get width 110 so the two text fields line up.
        d.width = 110;
        fFunctionNameLabel.setPreferredSize (d);
        tempPanel.add(fFunctionNameLabel);
        tempPanel.add (fFunctionNameTF);
        b0.add(tempPanel);

        tempPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT));
        tempPanel.setBorder (new EmptyBorder(new Insets (0,5,0,0)));
        d = fStartPointLabel.getPreferredSize();
        d.width = 110;
        fStartPointLabel.setPreferredSize (d);
        tempPanel.add(fStartPointLabel);
        tempPanel.add (fStartPointTF);
        b0.add(tempPanel);

        MJPanel constraintPanel = new MJPanel(new BorderLayout());
        constraintPanel.setBorder (BorderFactory.createTitledBorder(ds.getString("label.Constraints")));
        MJPanel outerPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT));
        GridBagLayout gbl = new GridBagLayout();
        outerPanel.setLayout(gbl);
        // The constraint grid has three rows (linear inequalities, linear equalities, bounds) and
        // five columns. The text fields get weightx 1.0 so they share extra width, while the
        // labels stay at 0.
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 0.0;
        tempPanel = new MJPanel();
        tempPanel.setLayout (gbl);
        c.gridx = 0;
        c.gridy = 0;
        tempPanel.add (fLinInEqLabel, c);
        c.gridx = 1;
        tempPanel.add (fALabel, c);
        c.gridx = 2;
        c.weightx = 1.0;
        tempPanel.add (fLinInEqATF, c);
        c.gridx = 3;
        c.weightx = 0;
        tempPanel.add (fBLabel, c);
        c.weightx = 1.0;
        c.gridx = 4;
        tempPanel.add (fLinInEqBTF, c);
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 0;
        tempPanel.add (fLinEqLabel, c);
        c.gridx = 1;
        tempPanel.add (fAeqLabel, c);
        c.gridx = 2;
        c.weightx = 1.0;
        tempPanel.add (fLinEqATF, c);
        c.gridx = 3;
        c.weightx = 0;
        tempPanel.add (fBeqLabel, c);
        c.gridx = 4;
        c.weightx = 1.0;
        tempPanel.add (fLinEqBTF, c);
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 0;
        tempPanel.add (fBoundsLabel, c);
        c.gridx = 1;
        tempPanel.add (fLowerLabel, c);
        c.gridx = 2;
        c.weightx = 1.0;
        tempPanel.add (fLowerBoundsTF, c);
        c.gridx = 3;
        c.weightx = 0;
        tempPanel.add (fUpperLabel, c);
        c.gridx = 4;
        c.weightx = 1.0;
        tempPanel.add (fUpperBoundsTF, c);

        // NORTH keeps the grid at its preferred height inside the titled border.
        constraintPanel.add (tempPanel, BorderLayout.NORTH);
        b0.add(constraintPanel);

        // The plot panel sits under the constraints, outside the collapsible option list.
        b0.add( fPlotPanel );

        // Add b0 to North of mainPanel
        mainPanel.add (b0, BorderLayout.NORTH);

        // Add the buttons to the containers
        fPollContainer.setLayout (new BorderLayout());
        // Each button sits at NORTH of a BorderLayout container; OptionButtonListener places its
        // panel at CENTER below it.
        fPollContainer.add (fPollButton, BorderLayout.NORTH);

        fSearchContainer.setLayout (new BorderLayout());
        fSearchContainer.add (fSearchButton, BorderLayout.NORTH);

        fMeshContainer.setLayout (new BorderLayout());
        fMeshContainer.add (fMeshButton, BorderLayout.NORTH);

        fCacheContainer.setLayout (new BorderLayout());
        fCacheContainer.add (fCacheButton, BorderLayout.NORTH);

        fStoppingContainer.setLayout (new BorderLayout());
        fStoppingContainer.add (fStoppingButton, BorderLayout.NORTH);

        fOutputContainer.setLayout (new BorderLayout());
        fOutputContainer.add (fOutputButton, BorderLayout.NORTH);

        fDisplayContainer.setLayout (new BorderLayout());
        fDisplayContainer.add (fDisplayButton, BorderLayout.NORTH);

        fVectorizeContainer.setLayout (new BorderLayout());
        fVectorizeContainer.add (fVectorizeButton, BorderLayout.NORTH);

        // Add the Expanded panels to the containers
        fPollContainer.add(fPollPanel, BorderLayout.CENTER);

        // Add the containers to Options pane
        OptionsBox.add (fPollContainer);
        // The order of the adds is the on-screen order of the option sections, top to bottom.
        OptionsBox.add (fSearchContainer);
        OptionsBox.add (fMeshContainer);
        OptionsBox.add (fCacheContainer);
        OptionsBox.add (fStoppingContainer);
        OptionsBox.add (fOutputContainer);
        OptionsBox.add (fDisplayContainer);
        OptionsBox.add (fVectorizeContainer);

        Box b = new Box (BoxLayout.X_AXIS);
        tempPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT));
        MJLabel label = new MJLabel(ds.getString("label.Options"));
        Font oldFont = label.getFont();
        // Keeps the label's font family and size, adding only bold.
        label.setFont(new Font(oldFont.getName(), Font.BOLD, oldFont.getSize()));
        tempPanel.add (label);
        b.add(tempPanel);
        b.add(Box.createHorizontalGlue());
        tempPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
        // ">>" sits on the right of the options header; it is enabled only while the info column
        // is hidden.
        tempPanel.add (fShowInfo);
        b.add(tempPanel);
        optionsPanel.add(b, BorderLayout.NORTH);
        // Add Option Box to the Scroll Pane
        sp.setViewportView (OptionsBox);
        // The larger unit increment makes each scroll step move 20 pixels.
        sp.getVerticalScrollBar().setUnitIncrement(20);
        // Add Scroll Pane
        optionsPanel.add (sp, BorderLayout.CENTER);

        // Add Run Solver pannel
        MJPanel runPanel = new MJPanel( new BorderLayout() );
        runPanel.setBorder( BorderFactory.createTitledBorder(ds.getString("label.runSolver")));
        Box runPanelBox = new Box( BoxLayout.Y_AXIS );

        // Add Start button and Status group
        MJPanel buttonPanel = new MJPanel( new FlowLayout( FlowLayout.LEFT ));
        // The three run buttons share one left-aligned row in a fixed order.
        buttonPanel.add( fStartButton );
        buttonPanel.add(fPauseResumeButton);
        buttonPanel.add(fStopButton);
        runPanelBox.add(buttonPanel);

        tempPanel = new MJPanel( new FlowLayout( FlowLayout.LEFT ));
        label = new MJLabel(ds.getString("label.currentIteration"));
        d = label.getPreferredSize();
        // The iteration label and its read-only field get fixed widths of 97 and 95.
        d.width = 97;
        label.setPreferredSize (d);
        tempPanel.add (label);
        d = fCurrentIterationTF.getPreferredSize();
        d.width = 95;
        fCurrentIterationTF.setPreferredSize(d);
        tempPanel.add (fCurrentIterationTF);
        runPanelBox.add( tempPanel );

        tempPanel = new MJPanel( new FlowLayout( FlowLayout.LEFT ));
        tempPanel.add(new MJLabel(ds.getString("label.Status")));
        runPanelBox.add(tempPanel);

        // Add Status text Area and result
        MJPanel statusPanel = new MJPanel(new BorderLayout());
        // This local sp shadows the sp field, so the status log's scroll pane is kept apart from
        // the option list's scroll pane.
        MJScrollPane sp = new MJScrollPane(fStatusTA,
            MJScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            MJScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        statusPanel.add(sp, BorderLayout.NORTH);

        // Table showing the final point
        MJScrollPane pbTabScrollPane = new MJScrollPane (fDisplayTable,
            MJScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            MJScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        // The table's viewport is held at 200x50, and the scroll pane adds bars for larger
        // results.
        fDisplayTable.setPreferredScrollableViewportSize (new Dimension(200,50));

        tempPanel = new MJPanel (new FlowLayout (FlowLayout.LEFT));
        tempPanel.add (new MJLabel(ds.getString("title.FinalPoint")));

        resultsPanel.add (tempPanel, BorderLayout.NORTH);
        // The title sits above the table inside resultsPanel, which is placed below the status
        // log.
        resultsPanel.add (pbTabScrollPane, BorderLayout.SOUTH);

        statusPanel.add(resultsPanel, BorderLayout.SOUTH);

        runPanelBox.add(statusPanel);
        runPanel.add( runPanelBox );

        mainPanel.add(runPanel, BorderLayout.CENTER);

        tempPanel = new MJPanel (new FlowLayout (FlowLayout.RIGHT));
        tempPanel.add (fExportButton);
        mainPanel.add (tempPanel, BorderLayout.SOUTH);

        // Setup the description panel
        fDescriptionTA.setContentType ("text/html");
        // Fixed English HTML help for every section; unlike the widgets, this text does not come
        // from ds.getString.
        fDescriptionTA.setText("<b>Objective function</b> is the function " +
            "you want to minimize. You must enter an objective function. " +
            "You can specify the function as a function " +
            "handle of the form @objfun, where objfun.m is an M-file that returns " +
            "a scalar function value.<p>" +

            "<b>Start point</b> is the initial point for the pattern search. " +
            "You must enter a start point.<h2>Constraints</h2>" +

            "<b>Linear inequalities</b> of the form <Code>A*x <= b</Code> " +
            "are specified by the matrix <b>A</b> and the vector <b>b</b>.<p>" +

            "<b>Linear equalities</b> of the form <Code>Aeq*x = beq</Code> are " +
            "specified by the matrix <b>Aeq</b> and the vector <b>beq</b>.<p>" +

            "<b>Bounds</b> are lower and upper bounds for the variables:" +
            "<ul><li><b>Lower =</b> specifies lower bounds as a vector.</li>" +
            "<li><b>Upper =</b> specifies upper bounds as a vector.</li></ul>" +

            "<h2>Plot Functions</h2>" +
            "Plot functions plot output from the pattern search at each " +
            "iteration. The following plots are available:<ul>" +
            "<li><b>Best function value</b> plots the best objective function value " +
            "at each multiple of <b>Interval</b> iterations.</li>" +
            "<li><b>Mesh size</b> plots the mesh size at each multiple of " +
            "<b>Interval</b> iterations.</li>" +
            "<li><b>Function count</b> plots the number of function evaluations " +
            "at each multiple of <b>Interval</b> iterations.</li>" +
            "<li><b>Best point</b> plots the best point at each multiple of " +
            "<b>Interval</b> iterations.</li>" +
            "<li><b>Custom</b> enables you to use your own plot function.</li></ul>" +

            "<h2>Poll Options</h2>" +
            "Poll options control how the pattern search polls the mesh points." +
            "<p><b>Poll method</b> specifies which pattern the algorithm uses " +
            "to create the mesh. The options are<ul>" +
            "<li><Code>Positive basis 2N</Code></li>" +
            "<li><Code>Positive basis Np1</Code></li></ul><p>" +
            "<b>Complete poll</b> specifies whether all the points in the current " +
            "mesh must be polled at each iteration.<p>" +
            "<b>Polling order</b> specifies the order in which the algorithm searches " +
            "the points in the current mesh. The options are<ul>" +
            "<li><Code>Consecutive</Code></li>" +
            "<li><Code>Random</Code></li>" +
            "<li><Code>Success</Code></li></ul>" +

            "<h2>Search Options</h2>" +
            "Search options specify an optional search that the algorithm can " +
            "perform at each iteration prior to the polling. If the search returns " +
            "a point that improves the objective function, the algorithm uses that " +
            "point at the next iteration and omits the polling.<p>" +
            "<b>Search method</b> specifies the method of the search. The options are<ul>" +
            "<li><Code>None</Code></li>" +
            "<li><Code>Positive basis Np1</Code></li>" +
            "<li><Code>Positive basis 2N</Code></li>" +
            "<li><Code>Genetic Algorithm</Code></li>" +
            "<li><Code>Latin hypercube</Code></li>" +
            "<li><Code>Neldermead</Code></li>" +
            "<li><Code>Custom</Code></li></ul>" +
            "<b>Complete search</b> specifies whether all the points " +
            "must be polled at each iteration." +
            "<b>Complete search</b> only applies when you set " +
            "<b>Search method</b> to <Code>Positive basis Np1</Code>, " +
            "<Code>Positive basis 2N</Code>, or <Code>Latin hypercube</Code>." +

            "<h2>Mesh Options</h2>" +
            "Mesh options control the mesh that the pattern search uses.<p>" +
            "<b>Initial size</b> specifies the size of the initial mesh, which " +
            "is the length of the shortest vector from the initial point to a mesh point." +
            "<b>Initial size</b> should be a positive scalar.<p>" +
            "<b>Max size</b> specifies a maximum size for the mesh. When the maximum " +
            "size is reached, the mesh size does not increase after a successful iteration. " +
            "<b>Max size</b> must be a positive scalar.<p>" +
            "<b>Accelerator</b> specifies whether the <b>Mesh contraction factor</b> " +
            "is multiplied by 0.5 after each unsuccessful iteration.<p>" +
            "<b>Rotate</b> specifies whether the mesh vectors are multiplied by " +
            "-1 when the mesh size is less than a small value.<p>" +
            "<b>Scale mesh</b> specifies whether the algorithm scales the mesh " +
            "points by multiplying the pattern vectors by constants.<p>" +
            "<b>Expansion factor</b> specifies the factor by which the mesh size " +
            "is increased after an successful poll. " +
            "<b>Expansion factor</b> must be a positive scalar.<p>" +
            "<b>Contraction factor</b> specifies the factor by which the meshsize " +
            "is decreased after an unsuccessful poll. " +
            "<b>Contraction factor</b> must be a positive scalar.<h2>Cache Options</h2>" +

            "Cache options control how the pattern search uses a cache.<p>" +
            "<b>Cache</b> specifies whether a cache is used. When you set <b>Cache</b> to " +
            "<b>on</b>, the algorithm does not evaluate the objective function at " +
            "any mesh points that are within <b>Tolerance</b> of a point in the cache.<p>" +
            "<b>Tolerance</b> specifies how close a mesh point must be to a point " +
            "in the cache for the algorithm to omit polling it." +
            "<b>Tolerance</b> must be a positive scalar.<p>" +
            "<b>Size</b> specifies the size of the cache, which must be a positive scalar." +

            "<h2>Stopping Criteria Options</h2>" +
            "Stopping criteria determine what causes the pattern search algorithm " +
            "to stop.<p>" +
            "<b>Mesh tolerance</b> specifies the minimum tolerance for mesh size.<p>" +
            "<b>Max iteration</b> specifies the maximum number of iterations " +
            "the algorithm performs.<p>" +
            "<b>Max function evaluations</b> specifies the maximum number of " +
            "evaluations of the objective function.<p>" +
            "<b>Bind tolerance</b> specifies the minimum tolerance for the distance " +
            "from the current point to the boundary of the feasible region.<p>" +
            "<b>X Tolerance</b> specifies the minimum distance between the " +
            "current points at two consecutive iterations.<p>" +
            "<b>Function tolerance</b> specifies the minimim tolerance for " +
            "the objective function. The algorithm stops when the value of the " +
            "objective function at the current point is less than " +
            "<b>Function tolerance</b>." +

            "<h2>Output Function Options</h2>" +
            "Output functions are functions that the pattern search algorithm " +
            "calls at each iteration. The following options are available:<ul>" +
            "<li><b>History to new window</b> returns the history of " +
            "points computed by the algorithm at each multiple of " +
            "<b>Interval</b> iterations.</li>" +
            "<li><b>Custom</b> enables you to write your own output function.</li></ul>" +

            "<h2>Display to Command Window Options</h2>" +
            "Display options specify how much information is displayed " +
            "at the command line while the pattern search is running. The " +
            "available options are:<ul>" +
            "<li><Code>Off</Code> - Only the final answer is displayed.</li>" +
            "<li><Code>Iterative</Code> - Information is displayed for each iteration.</li>" +
            "<li><Code>Diagnose</Code> - Information is displayed for each iteration. " +
            "In addition, options that are changed from the defaults are listed.</li>" +
            "<li><Code>Final</Code> - Pattern search displays the outcome of the " +
            "search (successful or unsucessful), the reason for stopping, and the " +
            "final answer.</li></ul>" +

            "<h2>Vectorize Options</h2>" +
            "<b>Objective function is vectorized</b> specifies whether " +
            "the computation of the objective function is vectorized. " +
            "When <b>Objective function is vectorized</b> is <Code>Off</Code>, " +
            "the algorithm computes the objective function values of the " +
            "mesh points in a loop. " +
            "When <b>Objective function is vectorized</b> is <Code>On</Code>, " +
            "the pattern search algorithm computes the objective function " +
            "values of all mesh points at once, which is faster than computing " +
            "them in a loop.");

        // Read-only, so the help text cannot be changed from the UI.
        fDescriptionTA.setEditable(false);

        // Size of Description Window needs to be specified
        fDescriptionTA.setPreferredSize (new Dimension(340, 700));
        // The scroll pane honours the fixed 340x700 preferred size of the pane, so the long text
        // scrolls.
        MJScrollPane infoSP = new MJScrollPane (fDescriptionTA);

        b = new Box (BoxLayout.X_AXIS);
        tempPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT));
        label = new MJLabel(ds.getString("label.OptionDescriptions"));
        oldFont = label.getFont();
        label.setFont(new Font(oldFont.getName(), Font.BOLD, oldFont.getSize()));
        tempPanel.add (label);
        b.add(tempPanel);
        b.add(Box.createHorizontalGlue());
        tempPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
        tempPanel.add (fHideInfo);
        b.add(tempPanel);
        infoPanel.add(b, BorderLayout.NORTH);
        infoPanel.add (infoSP, BorderLayout.CENTER);

        // The outer split pane fills this panel.
        add (splitPane, BorderLayout.CENTER);
        // Runs last because it calls ds.pack() on the finished component tree.
        setSizesAndBounds();
    }// layoutPanel

    /**
     * Packs the frame, then gives it a fixed 1045x820 size at the saved location, with the outer
     * divider at 765 so the info column starts 280 wide.
     */
    public void setSizesAndBounds() {
        // pack lays out the components first; the fixed bounds set below then replace its size.
        ds.pack();

        Rectangle r = new Rectangle();
        // The height is fixed at 820 pixels.
        r.height = 820;
        // The saved x and y locations default to 50 each when no preference exists.
        r.x = Prefs.getIntegerPref("PSearchTool.x_location", 50);
        r.y = Prefs.getIntegerPref("PSearchTool.y_location", 50);

        infoPanelWidth = 280;
        // 1045 - 280 = 765, the same value hideInfo uses as the minimum frame width.
        dsMinWidth = 1045-infoPanelWidth;

        r.width = 1045;
        // A divider at 765 leaves 280 pixels of the 1045-wide frame for the info column.
        splitPane.setDividerLocation(dsMinWidth);
        ds.setBounds(r);
    }// setSizesAndBounds


    /**
     * Image filter that replaces pixels whose red, green and blue match oldRgb, ignoring alpha;
     * every other pixel passes through unchanged.
     */
    public static class IconButtonImageFilter extends RGBImageFilter {
        private int oldRgb;
        private int newRgb;
        private final DSPanel dsPanel;

        public IconButtonImageFilter(DSPanel dsPanel, int oldVal, int newVal) {
            this.dsPanel = dsPanel;
            newRgb = newVal;
            oldRgb = oldVal;
            // With this flag set, RGBImageFilter may filter the colour table of an indexed image
            // once instead of every pixel, which is valid because filterRGB ignores x and y.
            canFilterIndexColorModel = true;
        }// IconButtonImageFilter

        /**
         * Compares only colour channels through the default ARGB model, so matching pixels are
         * replaced whatever their alpha.
         */
        public int filterRGB(int x, int y, int rgb) {
            DirectColorModel directColorModel = (DirectColorModel) ColorModel.getRGBdefault();
	    int r = (directColorModel).getRed(rgb);
            int g = (directColorModel).getGreen(rgb);
            int b = (directColorModel).getBlue(rgb);
            // All three channel tests must match; the non-short-circuit & evaluates all three
            // without side effects.
            if (((r == (directColorModel).getRed(oldRgb)) & (g == (directColorModel).getGreen(oldRgb)) & (b == (directColorModel).getBlue(oldRgb))))
	    {
                if (newRgb == -1) {
                    // -1 as the replacement value returns 0, a fully transparent pixel.
                    return 0;
                }
                // Any other replacement is returned with alpha forced to 0xFF, so it is fully
                // opaque.
                return 0xFF000000 | newRgb;
            }
            return rgb;
        }//filterRGB
    }// class IconButtonImageFilter

}
