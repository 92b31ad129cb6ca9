/*
 * Builds the curve fitting Analysis window: the user picks a good fit, enters the X points to
 * analyze, and chooses interpolation with optional bounds, first and second derivatives,
 * integration and plotting. Pressing Apply, or Enter in any of the three text fields, validates
 * the inputs, disables the controls and asks MATLAB through cfswitchyard/cfanalysis for nine
 * results, which ApplyListener turns into table columns before re-enabling the controls.
 * FitsManager notifications keep goodFits and the fit combo box in step, index for index, and are
 * moved onto the event dispatch thread first. Text edits and option changes clear the table back
 * to the message card, and clearTable sends MATLAB a "clear" request whenever rows were being
 * shown.
 */
package com.mathworks.toolbox.curvefit;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.page.utils.VertFlowLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Acts as its own FitsListener to track fits, as a DocumentListener so typing in the X, level or
 * start fields discards results, and as a FocusListener on the integration start field.
 */
class Analysis
    extends CFFrame
    implements FitsListener, DocumentListener, FocusListener
{

    /**
     * Values returned by getInterpolateBounds; prediction is the fallback whenever neither the
     * none nor the confidence radio button is selected.
     */
    public static final int BOUNDS_NONE = 0;
    public static final int BOUNDS_CONFIDENCE = 1;
    public static final int BOUNDS_PREDICTION = 2;

    /**
     * Card selectors for clearTable: MESSAGE shows the "message" card and any other value shows
     * the "table" card.
     */
    public static final int MESSAGE = 0;
    public static final int TABLE = 1;

    /**
     * Indices into columnNames, one per result slot 1 to 7 of the MATLAB reply, used by
     * ApplyListener to title only the columns that came back.
     */
    private static final int X_COL = 0;
    private static final int LfX_COL = 1;
    private static final int fX_COL = 2;
    private static final int UfX_COL = 3;
    private static final int DIFF1_COL = 4;
    private static final int DIFF2_COL = 5;
    private static final int INTEG_COL = 6;

    ControlPanel controlPanel;
    private Matlab fMatlab;

    private CurveFitting cf = CurveFitting.getCurveFitting();
    /**
     * Kept parallel to fFitList: entry j is the fit whose label is combo item j, so getFit and the
     * removal loops in fitsStateChangedDoIt can use combo indices directly on it.
     */
    private Vector goodFits;
    /**
     * Initial text of the level field; getInterpolateLevel hands it on as raw text, leading spaces
     * included.
     */
    private String initLevel = "    95";

    private MJTable fAnalysisTable;
    private MJScrollPane sp;

    private CFButton fSaveToWorkspace = new CFButton("button.saveToWS");
    private MJComboBox fFitList  = new MJComboBox();
    private MJTextField fXTextField = new MJTextField();
    private CFButton fApply  = new CFButton("button.apply");
    private CFButton fHelp   = new CFButton("button.help");
    private CFButton fClose  = new CFButton("button.close");

    private CFCheckBox fInterpolateCB = new CFCheckBox("interpolate");
    private CFRadioButton fNoneRButton = new CFRadioButton("none",true);
    private CFRadioButton fConfidenceRButton = new CFRadioButton("confidence");
    private CFRadioButton fPredictionRButton = new CFRadioButton("prediction");
    private CFRadioButton fStartMinRButton = new CFRadioButton("startMin",true);
    private CFRadioButton fStartCustomRButton = new CFRadioButton("startCustom",
                                                                 true);

    private MJTextField fLevelTextField = new MJTextField(initLevel);

    private CFCheckBox fPlotResultsCB = new CFCheckBox("plotResults");
    private CFCheckBox fPlotDataSetCB = new CFCheckBox("plotDataSet");
    private CFCheckBox fFirstDegreeCB = new CFCheckBox("firstDegree");
    private CFCheckBox fSecondDegreeCB = new CFCheckBox("secondDegree");
    private CFCheckBox fIntegrateCB = new CFCheckBox("integrate");

    /**
     * Integration start point, read as raw text by getIntegrateStartValue; giving it focus selects
     * the custom start radio button.
     */
    private MJTextField fStartFrom = new MJTextField(6);

    private ApplyListener fApplyListener = new ApplyListener();

    private STWListener fSTWListener = new STWListener();

    /**
     * Base text of the plot data set checkbox; FitsComboListener appends the selected fit's data
     * set name to it, and restores it alone when no fits are listed.
     */
    private String fPlotDataSetString = ControlPanel.fRes.getString(
        "checkbox.plotDataSet");

    private FitsComboListener fFitsComboListener = new FitsComboListener();

    private CFLabel fXLabel = new CFLabel("label.x");
    private CFLabel fSelectFitLabel = new CFLabel("label.selectFit");
    private CFLabel fLevelLabel = new CFLabel("label.level");
    private CFLabel fBoundsLabel = new CFLabel("label.analyzebounds");
    private MJLabel fPercentLabel = new MJLabel("%");

    /**
     * Header texts, indexed by the *_COL constants above.
     */
    private String[] columnNames = {"Xi","lower f(Xi)","f(Xi)",
                                    "upper f(Xi)","df(Xi)/dX","d2f(Xi)/dX2",
                                    "integral f(Xi)"};

    /**
     * Set true just before MATLAB is asked for a default X value, and cleared by the first insert
     * or removal in the X field that the document listeners see.
     */
    private boolean fEditAnalyzeAt = true;

    /**
     * Holds the "table" and "message" cards that clearTable switches between.
     */
    private CardPanel fResultsPanel = new CardPanel();

    /**
     * Rebuilt on every result: ApplyListener resets both its column identifiers and its rows.
     */
    private CustomModel model = new CustomModel(this);

    /**
     * Creates the single frame on first use, then shows it and raises it; dispose resets the
     * static field, so the next call builds a fresh window.
     */
    public static void showAnalysis() {
        if (analysis == null)
            analysis = new Analysis(ControlPanel.controlPanel);
        analysis.show();
        analysis.toFront();
    }

    /**
     * Creates the frame without showing it, so it is already registered with FitsManager and holds
     * the current fit list before it is first opened.
     */
    public static void initAnalysis() {
        if (analysis == null)
            analysis = new Analysis(ControlPanel.controlPanel);
    }

    public static Analysis getAnalysis() {
        return analysis;
    }

    /**
     * Private, so instances come only from showAnalysis or initAnalysis; ends with the message
     * card showing and Save to Workspace disabled until a result arrives.
     */
    private Analysis(ControlPanel ControlPanel) {

        // Set the MATLAB stuff
        controlPanel = ControlPanel;
        fMatlab = controlPanel.MATLAB;

        // Set up the analysis table
        fAnalysisTable = new MJTable(model);

        // The String class object is looked up once and cached in the static stringClass field;
        // since ApplyListener adds String rows, CustomModel reports String for filled columns and
        // those cells use CustomStringRenderer.
        fAnalysisTable.setDefaultRenderer(
            (stringClass == null)
            ? (stringClass = classForName("java.lang.String"))
            : stringClass,
            new CustomStringRenderer(this));

        // Allow multiple selection of cells and enable
        // "excel-style" copy/paste from an analysis table
        fAnalysisTable.setCellSelectionEnabled(true);
        new ExcelAdapter(fAnalysisTable);

        // Put the analysis table into a scroll pane
        sp = new MJScrollPane(fAnalysisTable);

        // One ButtonListener serves all four buttons plus Enter in the three text fields, telling
        // them apart by event source.
        ButtonListener lButtons = new ButtonListener();
        ResultsNeedToBeClearedListener fRNTBCListener =
            new ResultsNeedToBeClearedListener();
        GraphsNeedToBeClearedListener fGNTBCListener =
            new GraphsNeedToBeClearedListener();

        // add listeners to components
        fHelp.addActionListener(lButtons);
        fClose.addActionListener(lButtons);
        fApply.addActionListener(lButtons);

        // add listener for enter key.
        fXTextField.addActionListener(lButtons);
        fLevelTextField.addActionListener(lButtons);
        fStartFrom.addActionListener(lButtons);

        // note we need to auto-select the custom start radio
        // button when the user clicks in or tabs to the associated
        // text field.
        fStartFrom.addFocusListener(this);

        // listen to the fits combo box
        fFitList.addActionListener(fFitsComboListener);

        fSaveToWorkspace.addActionListener(lButtons);

        // Initialise Fits listener ..to keep track of good fits
        FitsManager.getFitsManager().addFitsListener(this);

        // text boxes need to listen to document events
        fXTextField.getDocument().addDocumentListener(this);
        fLevelTextField.getDocument().addDocumentListener(this);
        fStartFrom.getDocument().addDocumentListener(this);

        // some options cause results to be cleared
        fInterpolateCB.addActionListener(fRNTBCListener);
        fNoneRButton.addActionListener(fRNTBCListener);
        fConfidenceRButton.addActionListener(fRNTBCListener);
        fPredictionRButton.addActionListener(fRNTBCListener);
        fStartMinRButton.addActionListener(fRNTBCListener);
        fStartCustomRButton.addActionListener(fRNTBCListener);
        fFirstDegreeCB.addActionListener(fRNTBCListener);
        fSecondDegreeCB.addActionListener(fRNTBCListener);
        fIntegrateCB.addActionListener(fRNTBCListener);

        // some options effect graphs. those graphs are now invalid.
        fPlotResultsCB.addActionListener(fGNTBCListener);
        fPlotDataSetCB.addActionListener(fGNTBCListener);

        // set Analysis title
        setTitle(cf.getString("title.analysis"));

        // get the analysis Content Pane  divide into WEST AND CENTER of LAYOUT
        Container pane = getContentPane();

        // The west column is bVert nested in Wpanel and wBox; the results cards fill the centre
        // and the button row sits at the bottom.
        CFPanel Wpanel = new CFPanel(new BorderLayout());

        // main container components
        Box bVert = new Box(BoxLayout.Y_AXIS);  // MUST be y axis.
        Box wBox = new Box(BoxLayout.Y_AXIS);

        MJPanel resultsPanel = new MJPanel(new BorderLayout());
        MJPanel fitSelectPanel = new MJPanel(new FlowLayout());

        //construct sub-containers
        GridBagLayout gbl1 = new GridBagLayout();
        GridBagConstraints gbc1 = new GridBagConstraints();
        MJPanel fitGridPanel = new MJPanel(gbl1);

        // FitList and X
        gbc1.anchor = GridBagConstraints.WEST;
        // Row 0 holds the fit label and combo, row 1 the X label and field; only the combo and the
        // field stretch horizontally.
        gbc1.fill = GridBagConstraints.NONE;
        gbc1.gridx = 0;
        gbc1.gridy = 0;
        gbc1.gridwidth = 1;
        gbc1.gridheight = 1;
        gbc1.weightx = 40;
        gbc1.weighty = 0;
        gbl1.setConstraints(fSelectFitLabel, gbc1);
        fitGridPanel.add(fSelectFitLabel);
        gbc1.gridx = 1;
        gbc1.weightx = 60;
        gbc1.fill = GridBagConstraints.HORIZONTAL;
        gbl1.setConstraints(fFitList, gbc1);
        fitGridPanel.add(fFitList);
        gbc1.gridx = 0;
        gbc1.gridy = 1;
        gbc1.weightx = 0;
        gbc1.fill = GridBagConstraints.NONE;
        gbl1.setConstraints(fXLabel, gbc1);
        fitGridPanel.add(fXLabel);
        gbc1.gridx = 1;
        gbc1.fill = GridBagConstraints.HORIZONTAL;
        gbl1.setConstraints(fXTextField, gbc1);
        fitGridPanel.add(fXTextField);
        // Fills goodFits and the combo from FitsManager; fFitsComboListener is already attached to
        // the combo at this point.
        initializeFitList();   // set list of fits.
        fitSelectPanel.add(fitGridPanel);

        MJPanel interpolatePanel = new MJPanel(new VertFlowLayout(3,0,-4));
                                               // NORTH, left aligned
        interpolatePanel.setBorder(new EmptyBorder(new Insets(5,5,0,0)));
        interpolatePanel.add(fInterpolateCB);
        // group the radio buttons
        ButtonGroup bG = new ButtonGroup();
        // bG makes the three bounds choices exclusive for getInterpolateBounds; bG2 does the same
        // for the two integration start choices.
        bG.add(fNoneRButton);
        bG.add(fConfidenceRButton);
        bG.add(fPredictionRButton);

        ButtonGroup bG2 = new ButtonGroup();
        bG2.add(fStartMinRButton);
        bG2.add(fStartCustomRButton);

        MJPanel Panel1 = new MJPanel(new VertFlowLayout(3,0,-2));
        Panel1.setBorder(new EmptyBorder(new Insets(5,15,0,0)));
        Panel1.add(fBoundsLabel);
        MJPanel Panel2 = new MJPanel(new VertFlowLayout(3,0,-2));
        Panel2.setBorder(new EmptyBorder(new Insets(5,20,0,0)));
        Panel2.add(fNoneRButton);
        Panel2.add(fConfidenceRButton);
        Panel2.add(fPredictionRButton);
        Panel1.add(Panel2);
        MJPanel Panel3 = new MJPanel(new FlowLayout());
        Panel3.setBorder(new EmptyBorder(new Insets(0,-3,0,0)));
        Panel3.add(fLevelLabel);
        Panel3.add(fLevelTextField);
        Panel3.add(fPercentLabel);
        Panel1.add(Panel3);

        interpolatePanel.add(Panel1);

        MJPanel Panel5 = new MJPanel(new VertFlowLayout(3,0, -4));
                                             // NORTH, left aligned
        Panel5.setBorder(new EmptyBorder(new Insets(5,5,0,0)));
        Panel5.add(fFirstDegreeCB);
        Panel5.add(fSecondDegreeCB);

        MJPanel Panel6 = new MJPanel(new VertFlowLayout(3,0, -4));
                                             // NORTH, left aligned
        Panel6.setBorder(new EmptyBorder(new Insets(5,5,0,0)));
        Panel6.add(fIntegrateCB);
        MJPanel Panel6Sub = new MJPanel(new VertFlowLayout(3,0,-6));
        Panel6Sub.setBorder(new EmptyBorder(new Insets(0,10,0,0)));

        // where to start integrating from ?
        MJPanel startMinSub1 = new MJPanel(new FlowLayout());
        startMinSub1.add(fStartMinRButton);
        MJPanel startFromSub = new MJPanel(new FlowLayout());
        startFromSub.add(fStartCustomRButton);
        startFromSub.add(fStartFrom);
        Panel6Sub.add(startMinSub1);
        Panel6Sub.add(startFromSub);
        Panel6.add(Panel6Sub);

        MJPanel Panel7 = new MJPanel(new VertFlowLayout(3,0, -4));
                                             // NORTH, left aligned
        Panel7.setBorder(new EmptyBorder(new Insets(5,5,0,0)));
        Panel7.add(fPlotResultsCB);
        Panel7.add(fPlotDataSetCB);

        // separators
        JSeparator Separator1 = new JSeparator();
        JSeparator Separator2 = new JSeparator();
        JSeparator Separator3 = new JSeparator();
        JSeparator Separator4 = new JSeparator();
        JSeparator Separator5 = new JSeparator();

        // These separators need to be set to have a max y-size or they will
        // expand in the box layout.
        Separator1.setMaximumSize(new Dimension(
                                     Integer.MAX_VALUE,
                                     Separator1.getPreferredSize().height));
        Separator2.setMaximumSize(new Dimension(
                                     Integer.MAX_VALUE,
                                      Separator2.getPreferredSize().height));
        Separator3.setMaximumSize(new Dimension(
                                     Integer.MAX_VALUE,
                                      Separator3.getPreferredSize().height));
        Separator4.setMaximumSize(new Dimension(
                                     Integer.MAX_VALUE,
                                      Separator4.getPreferredSize().height));
        Separator5.setMaximumSize(new Dimension(
                                     Integer.MAX_VALUE,
                                      Separator5.getPreferredSize().height));

        // add everything to the main container
        bVert.add(fitSelectPanel);
        // Vertical glue between every panel and separator spreads any extra height evenly instead
        // of stretching one panel.
        bVert.add(Box.createVerticalGlue());
        bVert.add(Separator1);
        bVert.add(Box.createVerticalGlue());
        bVert.add(interpolatePanel);
        bVert.add(Box.createVerticalGlue());
        bVert.add(Separator2);
        bVert.add(Box.createVerticalGlue());
        bVert.add(Panel5);
        bVert.add(Box.createVerticalGlue());
        bVert.add(Separator3);
        bVert.add(Box.createVerticalGlue());
        bVert.add(Panel6);
        bVert.add(Box.createVerticalGlue());
        bVert.add(Separator4);
        bVert.add(Box.createVerticalGlue());
        bVert.add(Panel7);
        bVert.add(Box.createVerticalGlue());
        bVert.add(Separator5);

        // add the cards and the results panel to the results panel.
        fResultsPanel.add(sp, "table");

        // create the message panel
        MJPanel messagePanel = new MJPanel();
        // The message card asks the user to press Apply; it is shown after every
        // clearTable(MESSAGE) call.
        messagePanel.setLayout(new BorderLayout());
        messagePanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
        MJLabel lMessage = new MJLabel(ControlPanel.fRes.getString(
            "label.analysisPressApply"));
        lMessage.setHorizontalAlignment(SwingConstants.CENTER);
        lMessage.setVerticalAlignment(SwingConstants.CENTER);
        messagePanel.add(lMessage,BorderLayout.CENTER);
        fResultsPanel.add(messagePanel, "message");

        resultsPanel.add(fResultsPanel, BorderLayout.CENTER);

        MJPanel cPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
        cPanel.add(fSaveToWorkspace);
        cPanel.add(fApply);
        cPanel.add(fClose);
        cPanel.add(fHelp);

        Wpanel.add(bVert, BorderLayout.WEST);
        wBox.add(Wpanel);
        pane.add(wBox, BorderLayout.WEST);

        pane.add(resultsPanel, BorderLayout.CENTER);
        pane.add(cPanel, BorderLayout.SOUTH);

        // set component names
        setName("Analysis");
        fAnalysisTable.setName("table.results");
        fFitList.setName("combo.fits");
        fXTextField.setName("textfield.expression");
        fLevelTextField.setName("textfield.level");
        fStartFrom.setName("textfield.startFrom");

        // Places the frame 10% across and 20% down the screen; a 1920x1080 screen gives the point
        // (192, 216).
        int sizeX = (getToolkit()).getScreenSize().width;
        int sizeY = (getToolkit()).getScreenSize().height;
        setLocation((int)Math.round(sizeX*.1), (int)Math.round(sizeY*.2));
        pack();

        // set the minimum size of the frame
        setMinimumSize();

        // give message card to start
        fResultsPanel.showCard("message");

        // no save to ws button to start
        fSaveToWorkspace.setEnabled(false);

    }

    /**
     * Any typed character in the X, level or start field discards shown results; only a change to
     * the X field's own document marks it as edited by the user.
     */
    public void insertUpdate(DocumentEvent e) {
        clearTable(MESSAGE);
        if (fEditAnalyzeAt) {
            if (e.getDocument() == fXTextField.getDocument())
                fEditAnalyzeAt = false;
        }

    }

    public void removeUpdate(DocumentEvent e) {
        clearTable(MESSAGE);
        if (fEditAnalyzeAt) {
            if (e.getDocument() == fXTextField.getDocument())
                fEditAnalyzeAt = false;
        }
    }

    /**
     * Attribute-only changes leave the results alone.
     */
    public void changedUpdate(DocumentEvent e) {
    }


    /**
     * setSelected fires no ActionEvent, so selecting the radio button here does not by itself run
     * ResultsNeedToBeClearedListener.
     */
    public void focusGained(FocusEvent e) {
        fStartCustomRButton.setSelected(true);
    }

    public void focusLost(FocusEvent e) {
        // Nothing needs to happen here ....
    }

    /**
     * Falls back to the first item when nothing is selected; callers in this class check the
     * combo's item count first, because elementAt(0) on an empty goodFits throws.
     */
    public UDDObject getFit() {
        int index = fFitList.getSelectedIndex();
        if (index == -1) {
            fFitList.setSelectedIndex(0);   // ensure something is selected.
            index = 0;
        }
        return (UDDObject)goodFits.elementAt(index);
    }

    public boolean isStartMinXSelected() {
        return fStartMinRButton.isSelected();
    }

    public boolean isStartCustomSelected() {
        return fStartCustomRButton.isSelected();
    }

    public boolean isInterpolateSelected() {
        return fInterpolateCB.isSelected();
    }

    /**
     * bG keeps at most one of the three buttons selected, and the none button starts selected, so
     * the else branch is reached only for prediction.
     */
    public int getInterpolateBounds() {
        if (fNoneRButton.isSelected())
            return BOUNDS_NONE;
        else if (fConfidenceRButton.isSelected())
            return BOUNDS_CONFIDENCE;
        else
            return BOUNDS_PREDICTION;
    }

    /**
     * Returned as typed, with no parsing or range check here.
     */
    public String getInterpolateLevel() {
        return fLevelTextField.getText();
    }

    public boolean isPlotResultsSelected() {
        return fPlotResultsCB.isSelected();
    }

    public boolean isPlotDataSetSelected() {
        return fPlotDataSetCB.isSelected();
    }

    public boolean isFirstDerivativeSelected() {
        return fFirstDegreeCB.isSelected();
    }
    public boolean isSecondDerivativeSelected() {
        return fSecondDegreeCB.isSelected();
    }

    public boolean isIntegrateSelected() {
        return fIntegrateCB.isSelected();
    }

    /**
     * Returned as typed; the custom start is checked for emptiness only in ButtonListener.
     */
    public String getIntegrateStartValue() {
        return fStartFrom.getText();
    }

    // Set up fFitList with good fits
    public void initializeFitList() {
        String fitString;
        // Rebuilds from scratch: old items go, then goodFits is replaced by FitsManager's list and
        // one label is added for each fit in the same order.
        fFitList.removeAllItems();
        goodFits = FitsManager.getFitsManager().getGoodFits();
        for (int i = 0; i < goodFits.size(); i++) {
            UDDObject fit = (UDDObject)goodFits.elementAt(i);
            fitString = createFitListItem(fit);
            fFitList.addItem(fitString);
        }

        // fitList sets it own size based on the length of strings
        // put something in a good size
        Dimension d = fFitList.getPreferredSize();
        // A fixed width of 110 stops long fit labels from widening the west column; the preferred
        // height is kept.
        d.width = 110;
        fFitList.setPreferredSize(d);
    }

    /**
     * Sends MATLAB a clear request with the current X text only when rows are present, then
     * empties the model, disables saving and picks the card; callers such as
     * ResultsNeedToBeClearedListener compare row counts before and after this call.
     */
    private void clearTable(int card) {

        // if results have been found . in essence ... if the table
        // current contains data ...
        if (model.getRowCount() > 0) {
            // A nargout of 0 with no observer means no reply is awaited.
            fMatlab.fevalConsoleOutput("cfswitchyard",
                    new Object[] {"cfanalysis", fXTextField.getText(),
                                  "clear"},
                    0,(CompletionObserver) null);
        }

        model.setNumRows(0);
        fSaveToWorkspace.setEnabled(false);

        if (card == MESSAGE)
            fResultsPanel.showCard("message");
        else
            fResultsPanel.showCard("table");
    }

    /**
     * Resetting the static field lets showAnalysis and initAnalysis build a new frame after this
     * one is gone.
     */
    public void dispose() {
        super.dispose();
        analysis = null;
    }

    /**
     * Save to Workspace, Close and Help are left untouched, so the window can still be closed
     * while MATLAB is computing.
     */
    public void enableAllAnalysis(boolean enable) {

        fFitList.setEnabled(enable);
        fXTextField.setEnabled(enable);
        fApply.setEnabled(enable);

        fSelectFitLabel.setEnabled(enable);
        fXLabel.setEnabled(enable);
        fBoundsLabel.setEnabled(enable);
        fInterpolateCB.setEnabled(enable);
        fNoneRButton.setEnabled(enable);
        fConfidenceRButton.setEnabled(enable);
        fPredictionRButton.setEnabled(enable);
        fLevelTextField.setEnabled(enable);
        fFirstDegreeCB.setEnabled(enable);
        fSecondDegreeCB.setEnabled(enable);
        fIntegrateCB.setEnabled(enable);
        fStartMinRButton.setEnabled(enable);
        fStartCustomRButton.setEnabled(enable);
        fStartFrom.setEnabled(enable);
        fPlotResultsCB.setEnabled(enable);
        fPlotDataSetCB.setEnabled(enable);

        fLevelLabel.setEnabled(enable);
        fPercentLabel.setEnabled(enable);
    }

    /**
     * Label is the fit name followed by its data set in parentheses; a fit "fit 1" on data set "y
     * vs. x" gives "fit 1 (y vs. x)".
     */
    public String createFitListItem(UDDObject theFit) {
        return new StringBuffer().
            append(FitsManager.getFitsManager().getNameFromFit(theFit)).
            append(" (").
            append(FitsManager.getFitsManager().getDataSetName(theFit)).
            append(")").
            toString();
    }

    /**
     * Compares by identity, not equals, and stops at the first match; an empty goodFits gives
     * false.
     */
    public boolean isGoodFit(UDDObject obj) {
        boolean found = false;
        for (int i = 0; i < goodFits.size() && !found; i++)
            if ((UDDObject)goodFits.elementAt(i) == obj)
                found = true;
        return found;
    }

    // Fits listener
    public void fitsStateChanged(UDDObject[] o, int i) {
        // Notifications may arrive on any thread; Swing state is only touched on the event
        // dispatch thread, directly or through invokeLater.
        if (SwingUtilities.isEventDispatchThread())
            fitsStateChangedDoIt(o,i);
        else
            SwingUtilities.invokeLater(new RunnableFitsStateChanged(o,i));
    }

    /**
     * The state code picks the branch: 1 appends a newly created fit, 2 removes deleted fits, 3
     * relabels, adds or drops a modified fit depending on whether it is still good.
     */
    public void fitsStateChangedDoIt(UDDObject[] o, int i) {

        // Only fits that FitsManager judges good are appended to both lists, keeping them
        // index-aligned.
        if (i == 1) {   // fit created
            UDDObject fit = o[0];
            // Is the new fit a good fit?
            if ( FitsManager.getFitsManager().isGoodFit(fit) ) {
                goodFits.addElement(fit);
                fFitList.addItem(createFitListItem(fit));
                // The first good fit is selected and the combo listener is run by hand with a null
                // event, which it ignores, to set the data set label and request a default X
                // value.
                if (fFitList.getItemCount() == 1) {   // the first good fit
                    fFitList.setSelectedIndex(0);
                    fFitsComboListener.actionPerformed(null);
                }
            }
        } else if (i == 2) {   // fits deleted
            boolean currentRemoved = false;
            // The combo listener is detached so removeItemAt's selection changes trigger no clears
            // or default-X requests; it is reattached after the loop.
            fFitList.removeActionListener(fFitsComboListener);
            for (int cntr = 0; cntr < o.length; cntr++) {
                UDDObject fit = o[cntr];

                // remove fits
                for (int j = 0; j < goodFits.size(); j++) {
                    // Each deleted fit removes at most its first identity match; because indices
                    // shift after each removal, the selection test uses the combo's selected index
                    // at that moment.
                    if ((UDDObject)goodFits.elementAt(j) == fit) {
                        if (fFitList.getSelectedIndex() == j)
                            currentRemoved = true;
                        goodFits.removeElementAt(j);
                        fFitList.removeItemAt(j);
                        break;
                    }
                }
            }
            // if the current selected item has been removed, force a
            // actionPerformed event so that our association with the new fit
            // is consistent
            if (currentRemoved)
                fFitsComboListener.actionPerformed(null);
            fFitList.addActionListener(fFitsComboListener);
        } else if (i == 3) {   // fit modified
            // The listener stays detached for the whole modify branch and is reattached at its
            // end, so relabelling and removal fire nothing on their own.
            fFitList.removeActionListener(fFitsComboListener);
            UDDObject fit = o[0];
            if (FitsManager.getFitsManager().isGoodFit(fit)) {
                // search through goodFits for the fit.
                int j = 0;
                // Linear identity search; j equal to the size means the fit was not listed.
                while (j < goodFits.size() &&
                       (UDDObject)goodFits.elementAt(j) != fit) j++;
                if (j < goodFits.size()) {  // the fit was somewhere in goodFits
                    boolean selectedItem = false;
                    if (fFitList.getSelectedIndex() == j)
                        selectedItem = true;
                    // The label is replaced at the same index so goodFits stays aligned; if it was
                    // the selected fit, it is reselected and its old results are cleared because
                    // the fit behind them changed.
                    fFitList.removeItemAt(j);
                    String newItem = createFitListItem(fit);
                    fFitList.insertItemAt(newItem, j);
                    if (selectedItem) {
                        fFitList.setSelectedIndex(j);
                        clearTable(MESSAGE);
                    }
                } else { // not yet in the list, add it to the end
                    goodFits.addElement(fit);
                    fFitList.addItem(createFitListItem(fit));
                    if (fFitList.getItemCount() == 1) {   // the first good one
                        fFitList.setSelectedIndex(0);
                        fFitsComboListener.actionPerformed(null);
                    }
                }
            } else { // the current fit is not good !
                // A fit that is no longer good is dropped from both lists; a fit that was never
                // listed needs nothing.
                boolean currentRemoved = false;
                int j = 0;
                while (j < goodFits.size() &&
                         (UDDObject)goodFits.elementAt(j) != fit) j++;
                if (j < goodFits.size()) { // the fit was somewhere in goodFits
                    // Results are cleared while j still names the selected item, before the
                    // removal shifts the selection.
                    if (fFitList.getSelectedIndex() == j) {
                        // the current fit was changed and is invalid.  clear
                        // the table results.
                        clearTable(MESSAGE);
                    }

                    if (fFitList.getSelectedIndex() == j)
                        currentRemoved = true;
                    goodFits.removeElementAt(j);
                    fFitList.removeItemAt(j);

                    // if the current selected item has been removed, force
                    // a actionPerformed event so that our association
                    // with the new fit is consistent
                    if (currentRemoved)
                        fFitsComboListener.actionPerformed(null);
                }
            }
            fFitList.addActionListener(fFitsComboListener);
        } else {
            // Unknown state codes are only logged; the width fix below still runs.
            System.out.println("Unknown state in FitsChangedState");
        }
        // fitList sets it own size based on the length of strings
        // put something in a good size
        Dimension d = fFitList.getPreferredSize();
        d.width = 110;
        fFitList.setPreferredSize(d);
    }

    /** MATLAB listener for the analysis results */
    class ApplyListener implements MatlabListener
    {
        /**
         * A nonzero status re-enables the controls and leaves the table as it was.
         */
        public void matlabEvent(MatlabEvent e) {
            // event status is zero when results are returned.
            if (e.getStatus() != 0) {
                System.out.println("MATLAB Listener error in ApplyListener.");
                enableAllAnalysis(true);
            } else {  // all well, process results
                // Reply layout: slot 0 is error text, slots 1 to 7 are String arrays for X, lower
                // bound, f(X), upper bound, first and second derivative and integral, or "" when
                // absent, and slot 8 is warning text, nine values matching the nargout of 9 in
                // ButtonListener.
                Object[] newResults = (Object[])e.getResult();
                int columns = 0;
                String[] column1 = null;
                String[] column2 = null;
                String[] column3 = null;
                String[] column4 = null;
                String[] column5 = null;
                String[] column6 = null;
                String[] column7 = null;

                // the first object is error, if not zero length then error
                String Error = (String)newResults[0];
                // clearTable(TABLE) switches to the table card; its MATLAB clear goes out only if
                // rows remain, and ButtonListener has already emptied the table before the
                // request.
                if (Error.length() <= 0) {  /* no errors */
                    clearTable(TABLE);
                    // Each slot that is not "" counts as a column; a reply with X, f(X) and the
                    // first derivative gives columns = 3.
                    if (!newResults[1].equals("")) {
                        column1 = (String[])newResults[1];
                        columns++;
                    }
                    if (!newResults[2].equals("")) {
                        column2 = (String[])newResults[2];
                        columns++;
                    }

                    if (!newResults[3].equals("")) {
                        column3 = (String[])newResults[3];
                        columns++;
                    }

                    if (!newResults[4].equals("")) {
                        column4 = (String[])newResults[4];
                        columns++;
                    }

                    if (!newResults[5].equals("")) {
                        column5 = (String[])newResults[5];
                        columns++;
                    }

                    if (!newResults[6].equals("")) {
                        column6 = (String[])newResults[6];
                        columns++;
                    }

                    if (!newResults[7].equals("")) {
                        column7 = (String[])newResults[7];
                        columns++;
                    }

                    // Rows are removed before setColumnIdentifiers replaces the headers, so no old
                    // row is shown under new column titles.
                    model.setNumRows(0);

                    /* stick title strings into title vector */
                    String[] cNames = new String[columns];
                    int column_counter = 0;
                    if (column1 != null)
                        cNames[column_counter++] = columnNames[X_COL];
                    if (column2 != null)
                        cNames[column_counter++] = columnNames[LfX_COL];
                    if (column3 != null)
                        cNames[column_counter++] = columnNames[fX_COL];
                    if (column4 != null)
                        cNames[column_counter++] = columnNames[UfX_COL];
                    if (column5 != null)
                        cNames[column_counter++] = columnNames[DIFF1_COL];
                    if (column6 != null)
                        cNames[column_counter++] = columnNames[DIFF2_COL];
                    if (column7 != null)
                        cNames[column_counter++] = columnNames[INTEG_COL];
                    model.setColumnIdentifiers(cNames);
                    fAnalysisTable.sizeColumnsToFit(-1);
                    sp.repaint();

                    // need the vector element alligned with the Jtable.
                    String[] cData = new String[columns];

                    // The row count comes from column1's length; each present array is read at the
                    // same index j, and offset restarts at 0 each row so values line up with
                    // cNames.
                    for (int j = 0; j < column1.length; j++) {
                        int offset = 0;
                        if (column1 != null)
                            cData[offset++] = column1[j];
                        if (column2 != null)
                            cData[offset++] = column2[j];
                        if (column3 != null)
                            cData[offset++] = column3[j];
                        if (column4 != null)
                            cData[offset++] = column4[j];
                        if (column5 != null)
                            cData[offset++] = column5[j];
                        if (column6 != null)
                            cData[offset++] = column6[j];
                        if (column7 != null)
                            cData[offset++] = column7[j];

                        // Add a new row into Jtable
                        model.addRow(cData);
                        // Saving becomes possible once at least one row is in the table.
                        fSaveToWorkspace.setEnabled(true);
                    }

                    // now check for warning and display the warning.
                    String warning = (String)newResults[8]; // warnings
                    // A non-empty warning is shown in a dialog after the rows are already in
                    // place.
                    if (warning.length() > 0)
                        MJOptionPane.showMessageDialog(analysis,warning,
                                                     cf.getString(
                            "title.analysis"),
                            JOptionPane.WARNING_MESSAGE);

                }
                else
                    MJOptionPane.showMessageDialog(analysis,Error,
                                                 cf.getString("title.analysis"),
                                                 JOptionPane.ERROR_MESSAGE);

                // matlab should be finished, re-enable components.
                enableAllAnalysis(true);

            } // end == 0
        }
    } // end apply listener class

    // Save To WS listener
    class STWListener implements MatlabListener {
        /**
         * MATLAB answers with the workspace variable name it made for "analysisresults"; that name
         * becomes the default shown by SaveToWorkspace, which saves through cfsaveanalysis.
         */
        public void matlabEvent(MatlabEvent e) {
            if (e.getStatus() != 0)
                System.out.println("MATLAB Listener error in STWListener.");
            else {
                // A nonzero status only logs, so no save dialog appears.
                String workspaceName = (String)e.getResult();
                // MATLAB already created a unique var name.
                SaveToWorkspace.showSaveToWorkspace(
                    cf.getString("title.AnalysisStoWP"),
                    new String[] {cf.getString("label.saveAnalysis")},
                    new boolean[] {true},
                    new String[] {workspaceName},
                    "cfsaveanalysis",
                    "cfswitchyard",
                    null,
                    fSaveToWorkspace ,
                    false);
            }
        }
    }

    // listener to clear the results if settings changed
    private class ResultsNeedToBeClearedListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {

            // need to apply clear function along with clearTable if there
            // are results being displayed.
            int prevState = model.getRowCount();
            // clearTable empties the model, so a drop in row count means results were on screen; a
            // second clear request then goes to MATLAB.
            clearTable(MESSAGE);
            if (prevState > model.getRowCount()) {
                // Results were cleared via the clearTable(MESSAGE) call
                // above.  Call the MATLAB side to clear those results as well
                fMatlab.fevalConsoleOutput("cfswitchyard",
                        new Object[] {"cfanalysis", fXTextField.getText(),
                                      "clear"},
                        0,(CompletionObserver) null);
            }
        }
    }

    // listener to clear the results if settings effect graphs
    private class GraphsNeedToBeClearedListener implements ActionListener {
        /**
         * Unlike ResultsNeedToBeClearedListener, this always sends the clear request and leaves
         * the table and card unchanged.
         */
        public void actionPerformed(ActionEvent e) {
            // The plot settings changed; ask MATLAB to clear the analysis
            // results.
            fMatlab.fevalConsoleOutput("cfswitchyard",
                   new Object[] {"cfanalysis", fXTextField.getText(), "clear"},
                   0,(CompletionObserver) null);
        }
    }

    // The Analysis Button Listener
    private class ButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {

            // Buttons and text fields are told apart by comparing the event source by identity.
            if ( (Component) e.getSource() == fSaveToWorkspace) {
                fMatlab.fevalConsoleOutput("cfswitchyard",
                    new Object[] {"cfgetuniquewsname", "analysisresults"},
                    1, fSTWListener);

            } else if ( ((Component) e.getSource() == fApply) ||
                        ((Component) e.getSource() == fXTextField) ||
                        ((Component) e.getSource() == fLevelTextField) ||
                        ((Component) e.getSource() == fStartFrom) ) {
                // force them to hit save again.
                fSaveToWorkspace.setEnabled(false);
                // Results are cleared before validation, so a failed check leaves the message card
                // showing and saving disabled.
                clearTable(MESSAGE);
                // Start error/warning checking ...

                if (fFitList.getItemCount() == 0) {
                    // Checks run in order: no fits, empty X text, no computation chosen, then
                    // integration with a custom start but no start value; the first failure shows
                    // its error and nothing is sent to MATLAB.
                    MJOptionPane.showMessageDialog(analysis,
                                                 cf.getString(
                                                     "error.no_fit"),
                                                 cf.getString("title.analysis"),
                                                 JOptionPane.ERROR_MESSAGE);
                } else if (fXTextField.getText().length() == 0) {
                    MJOptionPane.showMessageDialog(analysis,
                                                 cf.getString(
                                                     "error.no_expression"),
                                                 cf.getString("title.analysis"),
                                                 JOptionPane.ERROR_MESSAGE);
                  // at least one must always be selected.
                } else if (!fIntegrateCB.isSelected() &&
                           !fInterpolateCB.isSelected() &&
                           !fFirstDegreeCB.isSelected() &&
                           !fSecondDegreeCB.isSelected() ) {
                    MJOptionPane.showMessageDialog(analysis,
                                                 cf.getString(
                                                     "error.no_checks"),
                                                 cf.getString("title.analysis"),
                                                 JOptionPane.ERROR_MESSAGE);
                  // start suggestion is meaningless if int is not selected.
                  // if custom start is selected, we better have a start point
                } else if (fIntegrateCB.isSelected() &&
                           fStartCustomRButton.isSelected() &&
                           fStartFrom.getText().length() == 0) {
                    MJOptionPane.showMessageDialog(analysis,
                                                 cf.getString("error.no_starting_point"),
                                                 cf.getString("title.analysis"),
                                                 JOptionPane.ERROR_MESSAGE);
                } else {
                    // if not error, then call matlab to work with Jtable
                    // and disable the dialog while matlab is busy
                    enableAllAnalysis(false);
                    // The frame itself is passed as the third argument; controls stay disabled
                    // until ApplyListener handles the nine-value reply.
                    fMatlab.fevalConsoleOutput("cfswitchyard",
                            new Object[] {"cfanalysis", fXTextField.getText(),
                                          analysis},  // 9 results expected.
                            9,fApplyListener);
                }

            } else if ( (Component) e.getSource() == fClose) {
                // Hiding rather than disposing keeps the static instance, its fit list and its
                // settings for the next showAnalysis.
                analysis.setVisible(false);

            } else if ( (Component) e.getSource() == fHelp) {
                // Opens the help viewer with no reply awaited.
                fMatlab.fevalConsoleOutput("cfswitchyard",
                    new Object[] {"cfcshelpviewer", "analysis", "Analysis"},
                    0, (CompletionObserver) null);
            }
        }
    }

    /**
     * Holds the owning frame but renders through the superclass alone.
     */
    private static class CustomStringRenderer extends DefaultTableCellRenderer {
        private final Analysis analysis;
        private CustomStringRenderer(Analysis analysis) {
            super();
            this.analysis = analysis;
        }
        /**
         * Passes false for hasFocus so a focused cell looks like any other selected cell, then
         * returns this renderer as configured by the superclass.
         */
        public Component getTableCellRendererComponent(JTable table, Object value,
            final boolean isSelected, boolean hasFocus, int row, int column)
        {
            super.getTableCellRendererComponent(table, value, isSelected, false, row, column);

            return this;
        }
    }

    /**
     * Holds the owning frame for construction only; column classes come from the data and cells
     * are read-only.
     */
    static class CustomModel extends DefaultTableModel {
        private final Analysis analysis;

        CustomModel(Analysis analysis) {
            super();
            this.analysis = analysis;
        }
        /**
         * Returns the class of the first non-null value down the column, falling back to Object
         * for empty columns; the Object class is cached lazily in objectClass.
         */
        public Class getColumnClass(int column) {
            int rowCount = getRowCount();
            Class returnValue = objectClass != null
                ? objectClass
                : (objectClass = classForName("java.lang.Object"));

            for (int row = 0; row < rowCount; row++) {
                Object value = getValueAt(row, column);

                if (value != null) {
                    returnValue = value.getClass();
                    break;
                }
            }

            return returnValue;
        }

        /**
         * Read-only cells still allow selection, which the cell-selection and copy setup in the
         * constructor relies on.
         */
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    }

    class GetAnalyzeAtDefault implements MatlabListener
    {
        /**
         * A nonzero status logs and leaves the X field as it was.
         */
        public void matlabEvent(MatlabEvent e) {
            if (e.getStatus() != 0)
                System.out.println("MATLAB Listener error in GetAnalyzeAtDefault.");
            else {
                String results = (String)e.getResult();
                // Detaching the frame's document listener while the default is written keeps this
                // text from clearing results or resetting fEditAnalyzeAt.
                fXTextField.getDocument().removeDocumentListener(analysis);
                fXTextField.setText(results);
                fXTextField.getDocument().addDocumentListener(analysis);
            }
        }
    } // end get X default

    /**
     * Runs on combo selection and is also called directly with a null event, which it never reads.
     */
    private class FitsComboListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Any new selection discards the previous fit's results.
            clearTable(MESSAGE);
            if (fFitList.getItemCount() == 0)
                fPlotDataSetCB.setText(fPlotDataSetString);
            else {
                // The item count is above zero here, so getFit has a fit to return.
                UDDObject fit = getFit();
                fPlotDataSetCB.setText(new StringBuffer().append(
                    fPlotDataSetString).append(
                    FitsManager.getFitsManager().getDataSetName(fit)).toString());

                // Ask MATLAB for the default X value.
                if (fXTextField.getText().length() == 0) {
                    // Only an empty X field asks MATLAB for a default, so text the user typed is
                    // kept across fit changes.
                    fEditAnalyzeAt = true;
                    fMatlab.fevalConsoleOutput("cfswitchyard",
                        new Object[] {"cfanalysisinitval", fit},
                        1, new GetAnalyzeAtDefault());
                }
            }
        }

    }

    // Runs fitsStateChangedDoIt on the event dispatch thread.
    private class RunnableFitsStateChanged implements Runnable {
        /**
         * Captures the notification arguments so run can replay them on the event dispatch thread.
         */
        UDDObject[] fit;
        int state;

        public RunnableFitsStateChanged(UDDObject[] o, int i) {
            fit = o;
            state = i;
        }

        public void run() {
            fitsStateChangedDoIt(fit, state);
        }
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so callers
     * in field initialisers and constructors need no try block.
     */
    static Class classForName(String pName) {
        try {
            return Class.forName(pName);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Lazily filled caches for the String and Object class objects used by the renderer setup and
     * CustomModel.
     */
    static Class stringClass;
    static Class objectClass;
    /**
     * The single instance, shared by the static accessors, and referenced as the dialog parent by
     * the listeners.
     */
    static Analysis analysis = null;
}
