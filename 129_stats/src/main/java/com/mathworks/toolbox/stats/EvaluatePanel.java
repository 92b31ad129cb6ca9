package com.mathworks.toolbox.stats;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.page.utils.VertFlowLayout;
import com.mathworks.toolbox.gads.PrintfFormat;
import com.mathworks.toolbox.control.tableclasses.*;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * The Evaluate program allows the user to evaluate fit(s) at a particular point x
 * in terms of pdf, cdf, inverse cdf, and so on.  In addition to showing the fit
 * value, the program can also show confidence bounds on the fit.
 *
 */
class EvaluatePanel extends DFPanel implements FitsListener, DocumentListener {

    public final static int MESSAGE = 0;
    public final static String MESSAGE_STR = "message";
    public final static int TABLE = 1;
    public final static String TABLE_STR = "table";

    private Matlab fMatlab;
    private DistributionFitting df    = DistributionFitting.getDistributionFitting();
    private EvaluatePanel evaluatePanel;
    private String initLevel = "95";
    private com.mathworks.mwswing.MJTable fEvaluateTable;
    private MJScrollPane sp;

    //Column indices for the datamodel
    private static final int X_COL = 0;
    private static final int Y_COL = 0;
    private static final int LB_COL = 1;
    private static final int UB_COL = 2;

    //Function indices for computing column offset headers
    private static final int PDF_INDEX = 0;
    private static final int CDF_INDEX = 1;
    private static final int INVERSE_CDF_INDEX = 2;
    private static final int SURVIVOR_INDEX = 3;
    private static final int CUM_HAZ_INDEX = 4;
    private static final int HAZ_RATE_INDEX = 5;
    private static final int COND_MEAN_INDEX = 6;

    //Possible functions to call
    private static final String PDF = "pdf";
    private static final String CDF = "cdf";
    private static final String INVERSE_CDF = "icdf";
    private static final String SURVIVOR = "survivor";
    private static final String CUM_HAZ = "cumhazard";
    private static final String HAZ_RATE = "hazrate";

    //Column headers
    private static final String Y_COL_HEADER = "Y";
    private static final String LB_COL_HEADER = "LB";
    private static final String UB_COL_HEADER = "UB";

    //Other components
    private MJTextField fXTextField = new MJTextField(20);
    private MJComboBox fFunctionList = new MJComboBox();
    private MJList fFitList = new MJList();
    private DFCheckBox fShowConfidenceCB = new DFCheckBox("showConfBnds");
    private DFCheckBox fPlotFunctionCB = new DFCheckBox("plotFunction");
    private MJTextField fLevelTextField = new MJTextField(4);
    private LevelTextFieldListener fLevelTFListener = new LevelTextFieldListener();
    private DFButton fExportToWorkspace = new DFButton("button.exportToWS");
    private DFButton fApply = new DFButton("button.apply");
    private DFButton fHelp = new DFButton("button.help");
    private DFButton fClose = new DFButton("button.close");
    private DFLabel fAtXLabel = new DFLabel("label.atX");
    private DFLabel fFitLabel = new DFLabel("label.selectFit");
    private DFLabel fLevelLabel = new DFLabel("label.level");
    private DFLabel fFunctionLabel = new DFLabel("label.function");

    private JLabel fPercentLabel = new JLabel("%");
    private CardPanel fResultsPanel = new CardPanel();
    private javax.swing.DefaultListModel fFitListModel = new DefaultListModel();
    private int currentPanel = MESSAGE;
    private boolean dummySpacerIncluded = false;
    private final String DUMMY_SPACER = "      ";
    private CustomModel model = new CustomModel();

    /*
     * Constructor
     *
     * Lay out and register the EvaluatePanel
     */
    public EvaluatePanel(String function, String xValue) {
        this.fMatlab = df.MATLAB;
        // This reference is kept so that inner listeners can use the panel as the parent of their
        // dialogs.
        evaluatePanel = this;
        this.setLayout(new BorderLayout());

        //create the JTable for display the output table
        fEvaluateTable = new com.mathworks.mwswing.MJTable();
        fEvaluateTable.setColumnModel(new GroupableTableColumnModel());
        fEvaluateTable.setTableHeader(
            new GroupableTableHeader((GroupableTableColumnModel)fEvaluateTable.getColumnModel()));
        fEvaluateTable.setModel(model);
        fEvaluateTable.setDefaultRenderer(String.class, new CustomStringRenderer());
        fEvaluateTable.setDefaultRenderer(Double.class, new CustomStringRenderer());

        //set some simple function we'd like supported in the app
        fEvaluateTable.setCellSelectionEnabled(true);
        new ExcelAdapter(fEvaluateTable);

        //put the table in a scrollpane
        sp = new MJScrollPane(fEvaluateTable);

        ButtonListener buttonListener = new ButtonListener();
        PlotCheckListener plotListener = new PlotCheckListener();

        //Add listeners
        fHelp.addActionListener(buttonListener);
        fClose.addActionListener(buttonListener);
        fApply.addActionListener(buttonListener);
        // The initial x text is set before the document listener is attached, so it does not count
        // as an edit.
        fXTextField.setText(xValue);
        fXTextField.addActionListener(buttonListener);
        fLevelTextField.addActionListener(buttonListener);
        fXTextField.getDocument().addDocumentListener(this);
        // Any edit to the x or level text returns to the message card. This way a shown table
        // always matches the current inputs.
        fLevelTextField.getDocument().addDocumentListener(this);
        fShowConfidenceCB.addActionListener(new ConfCBListener());
        fPlotFunctionCB.addActionListener(plotListener);
        fFitList.setModel(fFitListModel);
        fFitList.addListSelectionListener(new FitListListener());
        fExportToWorkspace.addActionListener(buttonListener);

        FitsManager.getFitsManager().addFitsListener(this);
        initializeFitList();
        layoutEvaluatePanel();
        // This listener is attached only after layout has put the default "95" into the level
        // field. Otherwise that initial text would tick the confidence checkbox.
        fLevelTextField.getDocument().addDocumentListener(fLevelTFListener);
        // This must follow layoutEvaluatePanel, which adds the combo items. The item listener is
        // attached afterwards, so functionListAction runs exactly once at startup, by the explicit
        // call.
        fFunctionList.setSelectedIndex(getFunctionIndex(function));
        functionListAction();
        fFunctionList.addItemListener(new FunctionListener());

        //set the names of some components
        fEvaluateTable.setName("table.results");
        fFitList.setName("list.fits");
        fXTextField.setName("textfield.expression");
        fLevelTextField.setName("textfield.level");
        fFunctionList.setName("combo.functions");


        //Position the panel relative to the screen size.
        Dimension screenSize = this.getToolkit().getScreenSize();
        int width = screenSize.width;
        int height = screenSize.height;

        // The panel is placed at 10% of the screen width and 20% of the screen height. On a
        // 1920x1080 screen that is (192, 216).
        setLocation((int)Math.round(width*0.1), (int)Math.round(height*0.2));

        // Showing the message card first also sets currentPanel, which clearTable compares
        // against.
        showCardPanel(MESSAGE_STR);
        fExportToWorkspace.setEnabled(false);
    }

    /*
     * Controls which card panel is currently seen
     *
     * @param  String fName name of the panel card
     */
    private void showCardPanel(String fName) {
        // Any name other than MESSAGE_STR counts as the table card.
        fResultsPanel.showCard(fName);
        if (fName.equals(MESSAGE_STR)) {
            currentPanel = MESSAGE;
        } else {
            currentPanel = TABLE;
        }
    }

    /**
     * A DocumentListener method called when text is inserted.
     *
     * @param e a DocumentEvent object
     */
    public void insertUpdate(DocumentEvent e) {
        clearTable(MESSAGE);
    }

    /**
     * A DocumentListener method called when text is removed.
     *
     * @param e a DocumentEvent object
     */
    public void removeUpdate(DocumentEvent e) {
        clearTable(MESSAGE);
    }

    /**
     * A DocumentListener method called when attributes change.
     *
     * @param e a DocumentEvent object
     */
    public void changedUpdate(DocumentEvent e){

    }

    /**
     * Calls the runnable for invoking the method on the EDT
     */
    public void setFitListPreferredSize() {
        // Calls arriving on the MATLAB thread are posted to the event dispatch thread. Any other
        // caller is assumed to already be on it.
        if (NativeMatlab.nativeIsMatlabThread()) {
            SwingUtilities.invokeLater(new RunnableSetFitListPreferredSize());
        } else {
            setFitListPreferredSizeDoIt();
        }
    }

    /**
     * Sets the preferred width of the fit list
     */
    public void setFitListPreferredSizeDoIt() {
        Dimension d1 = fFitList.getPreferredSize();
        // Only the width is fixed, at 225. The height stays at the list's own preferred value.
        d1.width = 225;
        fFitList.setPreferredSize(d1);
    }

    /**
     * Determines whether to calculate bounds
     *
     * @return boolean calculate bounds?
     */
    private boolean getShowBounds() {
        boolean showBounds = fShowConfidenceCB.isSelected();
        // PDF and hazard rate never get bounds, whatever the checkbox says. This keeps the column
        // count consistent with the disabled checkbox set in functionListAction.
        if (fFunctionList.getSelectedIndex() == PDF_INDEX ||
            fFunctionList.getSelectedIndex() == HAZ_RATE_INDEX) {
            showBounds = false;
        }
        return showBounds;
    }

    /**
     * Retrieves the number of columns in the model that correspond to each fit
     *
     * @return int number of columns per fit
     */
    private int getNumColsPerFit() {
        if (getShowBounds()) {
            // Three columns per fit are the value, the lower bound and the upper bound.
            return 3;
        }
        return 1;
    }

    /**
     * Retrieves the type of function to evaluate on the fit
     *
     * @return String type of function
     */
    private String getFunction() {
        // Any index with no case, such as -1 or COND_MEAN_INDEX, falls back to "pdf".
        String function = PDF;
        switch (fFunctionList.getSelectedIndex()) {
        case PDF_INDEX :
                function = PDF;
                break;
        case CDF_INDEX :
                function = CDF;
                break;
        case INVERSE_CDF_INDEX :
                function = INVERSE_CDF;
                break;
        case SURVIVOR_INDEX :
                function = SURVIVOR;
                break;
        case CUM_HAZ_INDEX :
                function = CUM_HAZ;
                break;
        case HAZ_RATE_INDEX :
                function = HAZ_RATE;
                break;
        }
        return function;
    }

    /**
     * Accessor method for the name of an int index
     *
     * @param function String name of function
     * @return int index of the function
     */
    private int getFunctionIndex(String function) {
        // An unrecognised name selects the PDF entry. A null name throws.
        int functionIndex = PDF_INDEX;
        if (function.equals(PDF)) {
            functionIndex = PDF_INDEX;
        } else if (function.equals(CDF)) {
            functionIndex = CDF_INDEX;
        } else if (function.equals(INVERSE_CDF)) {
            functionIndex = INVERSE_CDF_INDEX;
        } else if (function.equals(SURVIVOR)) {
            functionIndex = SURVIVOR_INDEX;
        } else if (function.equals(CUM_HAZ)) {
            functionIndex = CUM_HAZ_INDEX;
        } else if (function.equals(HAZ_RATE)) {
            functionIndex = HAZ_RATE_INDEX;
        }
        return functionIndex;
    }

    /**
     * Initializes the fit listbox
     */
    public void initializeFitList() {
        fFitListModel.clear();
        Vector currentFits = FitsManager.getFitsManager().getGoodFitNames();
        for (int i=0;i<currentFits.size();i++) {
            String fitName = (String)currentFits.elementAt(i);
            fFitListModel.addElement(fitName);
        }
        if (currentFits.size() == 0) {
            // An empty list gets a blank placeholder entry so that the list keeps its shape. The
            // flag tells Apply and the fit-change handlers that the single element is not a real
            // fit.
            fFitListModel.addElement(DUMMY_SPACER);
            dummySpacerIncluded = true;
        } else{
          //select the first element by default
          fFitList.setSelectedIndex(0);
        }
    }

    private void clearTable(int panelTo) {
        //get rid of the resultant table if it changes
        if (panelTo != currentPanel) {
            if (model.getColumnCount() > 0) {
                // MATLAB is told to drop its evaluated results only when the table actually held
                // results. This happens before the model is emptied, because the column count is
                // the signal.
                fMatlab.fevalConsoleOutput("dfswitchyard",new Object[] {"dfevaluate", ""}, 0, (CompletionObserver) null);
            }
            model.setColumnCount(0);
            model.setRowCount(0);
            fExportToWorkspace.setEnabled(false);
            if (panelTo == MESSAGE) {
                showCardPanel(MESSAGE_STR);
            } else {
                showCardPanel(TABLE_STR);
            }
        }
    }

    /***
     * Remove the deleted fits from the fit list
     * @param deleted removed fits
     */
    public void fitsDeleted(java.lang.String[] deleted) {
        SwingUtilities.invokeLater(new RunnableFitsDeleted(deleted));
    }

    /**
     * Whenever the state of a particular fit changes, this method is called
     * to reflect the change in the fit list.
     *
     * @param fit the fit changed
     * @param state the kind of change
     * @param oldName the old name of the fit
     * @param newName the new name of the fit
     */
    public void fitsStateChanged(UDDObject fit,int state,String oldName, String newName){
        SwingUtilities.invokeLater(new RunnableFitStateChanged(fit, state, oldName, newName));
    }


    /**
     * Set headers for the groups of columns on the table
     *
     * @param groupNames holds the group names.
     * @param numColsPerGroup is the number of columns under each group
     */
    private void setGroupHeaders(Object[] groupNames, int numColsPerGroup) {
        GroupableTableColumnModel cm = (GroupableTableColumnModel)fEvaluateTable.getColumnModel();
        GroupableTableHeader header = (GroupableTableHeader)fEvaluateTable.getTableHeader();
        ColumnGroup cg;
        for (int i=0; i<groupNames.length; i++) {
            cg = new ColumnGroup((String)groupNames[i]);
            for (int j=0; j<numColsPerGroup; j++) {
                // The +1 skips column 0, which holds the X or P values. With 2 fits and 3 columns
                // per fit, the first fit groups columns 1, 2 and 3, and the second groups columns
                // 4, 5 and 6. This needs the column model to already hold 1 +
                // groupNames.length*numColsPerGroup columns.
                cg.add(cm.getColumn(numColsPerGroup*i+j+1));
            }
            cm.addColumnGroup(cg);
        }
        header.revalidate();
    }

    /**
     * Simple valid input check for the confidence bounds level
     *
     * @return boolean true --> an error with confidence bounds
     */
    private boolean confBoundsError(){
        boolean error = false;
        //error checking
        if (getShowBounds()) {
            String bounds = fLevelTextField.getText().trim();
            try {
                Double doubleBnd = new Double(bounds);
                // The level is a percentage that must lie strictly between 0 and 100, so 0 and 100
                // themselves are rejected. A non-numeric level is also an error. The level is
                // checked only when bounds will be computed.
                if ((doubleBnd.doubleValue() <= 0)||(doubleBnd.doubleValue() >= 100)){
                    error=true;
                }
            } catch (NumberFormatException e) {
                error = true;
            }
        }
        return error;
    }

    /**
     * Get get the name of the function in the column for this col index
     *
     * @param numColsPerFit couldbe 1 or 3
     * @param column column of the table
     * @param functionIndex the function index
     * @return the column label for the column
     */
    private String getColumnLabel(int numColsPerFit, int column, int functionIndex){
        // Here column is the result column's position among the fit columns only, from 0 to
        // numFits*numColsPerFit-1. With 3 columns per fit, i=4 gives 4%3=1, so it is labelled LB.
        // With 1 column per fit the remainder is always 0, so every column gets the function
        // heading.
        switch (column%numColsPerFit) {
          // X_COL and Y_COL are both 0. This case labels the value column with the function's
          // heading. It falls back to "Y" only for an index that matches none of the cases.
          case X_COL    : switch (functionIndex) {
                            case PDF_INDEX :
                                return DistributionFitting.getString("evalHeading.pdf");
                            case CDF_INDEX :
                                return DistributionFitting.getString("evalHeading.cdf");
                            case INVERSE_CDF_INDEX :
                                return DistributionFitting.getString("evalHeading.invCDF");
                            case SURVIVOR_INDEX :
                                return DistributionFitting.getString("evalHeading.survivor");
                            case CUM_HAZ_INDEX :
                                return DistributionFitting.getString("evalHeading.cumHaz");
                            case HAZ_RATE_INDEX :
                                return DistributionFitting.getString("evalHeading.hazRate");
                            case COND_MEAN_INDEX :
                                return DistributionFitting.getString("evalHeading.condMean");
                          }
                          return Y_COL_HEADER;
          case LB_COL    : return LB_COL_HEADER;
          case UB_COL    : return UB_COL_HEADER;

        }
        return "";
    }

    /**
     * Runnable for setPlotCB(...)
     */
    private class RunnableSetPlotCB implements Runnable {
        boolean state;

        public RunnableSetPlotCB(boolean state) {
            this.state = state;
        }

        public void run() {
            setPlotCBDoIt(state);
        }
    }

    /**
     * Sets the plotCB.  Run on the event dispatch thread.
     *
     * @param state true or false
     */
    public void setPlotCB(boolean state) {
        if (NativeMatlab.nativeIsMatlabThread()) {
            SwingUtilities.invokeLater(new RunnableSetPlotCB(state));
        } else {
            setPlotCBDoIt(state);
        }
    }

    /**
     * set the plotCB.  This will be called on the event dispatch thread.
     * @param state true or false
     */
    public void setPlotCBDoIt(boolean state) {
        fPlotFunctionCB.setSelected(state);
    }

    /**
     * Layout the EvaluatePanel
     */
    private void layoutEvaluatePanel() {

        // spacing declarations
        final int LABEL_TEXT_FIELD_SPACE = -6;
        final int NO_GAPS = 0;
        final int LEFT_MARGIN = 5;
        final int ATXLABEL_WIDTH = 56;
        final int FUNCTIONLIST_WIDTH = 171;
        final int EVALUATE_BUTTON_GAP = 5;

        // panels
        FlowLayout leftAlignedFlowLayout = new FlowLayout(FlowLayout.LEFT);
        VertFlowLayout vertFlowLayout1 = new VertFlowLayout(NO_GAPS, NO_GAPS,
                                                               LABEL_TEXT_FIELD_SPACE);
        DFPanel lineA_panel = new DFPanel(vertFlowLayout1);
        DFPanel lineB_panel = new DFPanel(new BorderLayout());
        Box controlBox = new Box(BoxLayout.Y_AXIS);
        Box resultsBox = new Box(BoxLayout.Y_AXIS);
        MJPanel rightPanel = new MJPanel(new BorderLayout());

        // fit list
        MJPanel p0 = new MJPanel(new BorderLayout());
        p0.setBorder(new EmptyBorder(10, 10, 10, 10));
        p0.add(fFitLabel, BorderLayout.NORTH);

        fFitList.setVisibleRowCount(10); //number of fits visible in the listbox
        JScrollPane fitsp = new JScrollPane(fFitList);
        p0.add(fitsp, BorderLayout.CENTER);
        lineA_panel.add(p0);

        setFitListPreferredSize();

        // function list
        MJPanel p1 = new MJPanel(leftAlignedFlowLayout);
        EmptyBorder b1 = new EmptyBorder(NO_GAPS, LEFT_MARGIN, NO_GAPS, NO_GAPS);

        p1.setBorder(b1);
        Dimension d1 = fFunctionLabel.getPreferredSize();
        d1.width = ATXLABEL_WIDTH;
        fFunctionLabel.setPreferredSize(d1);
        p1.add(fFunctionLabel);
        fFunctionList.addItem(df.getString("choice.pdf"));
        fFunctionList.addItem(df.getString("choice.cdf"));
        fFunctionList.addItem(df.getString("choice.invCDF"));
        fFunctionList.addItem(df.getString("choice.survivor"));
        fFunctionList.addItem(df.getString("choice.cumHaz"));
        fFunctionList.addItem(df.getString("choice.hazRate"));
        d1 = fFunctionList.getPreferredSize();
        d1.width = FUNCTIONLIST_WIDTH;
        fFunctionList.setPreferredSize(d1);
        p1.add(fFunctionList);
        lineA_panel.add(p1);

        // at x field
        MJPanel p2 = new MJPanel(leftAlignedFlowLayout);
        p2.setBorder(b1);
        d1 = fAtXLabel.getPreferredSize();
        d1.width = ATXLABEL_WIDTH;
        fAtXLabel.setPreferredSize(d1);
        p2.add(fAtXLabel);
        p2.add(fXTextField);
        lineA_panel.add(p2);

        // check box
        MJPanel p3 = new MJPanel(leftAlignedFlowLayout);
        p3.add(fShowConfidenceCB);
        lineA_panel.add(p3);

        // level field
        MJPanel p4 = new MJPanel(leftAlignedFlowLayout);
        // A blank label indents the level row under the checkbox.
        p4.add(new MJLabel("      "));
        p4.add(fLevelLabel);
        fLevelTextField.setText(initLevel);
        p4.add(fLevelTextField);
        p4.add(fPercentLabel);
        lineA_panel.add(p4);
        controlBox.add(lineA_panel);

        // evaluate button
        JPanel p5 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        p5.add(fApply);
        p5.setBorder(new EmptyBorder(NO_GAPS, NO_GAPS, EVALUATE_BUTTON_GAP, EVALUATE_BUTTON_GAP));
        controlBox.add(p5);

        // separator
        JSeparator p6 = new JSeparator();
        // The maximum height is capped at the preferred height so that the vertical Box does not
        // stretch the separator.
        p6.setMaximumSize(new Dimension(Integer.MAX_VALUE, p6.getPreferredSize().height));
        controlBox.add(p6);

        // plot your function checkbox
        DFPanel lineC_panel = new DFPanel(vertFlowLayout1);
        MJPanel pCheck = new MJPanel(leftAlignedFlowLayout);
        pCheck.add(fPlotFunctionCB);
        lineC_panel.add(pCheck);
        controlBox.add(lineC_panel);

        // glue
        controlBox.add(Box.createVerticalGlue());
        controlBox.add(Box.createHorizontalGlue());

        // separator
        JSeparator p7 = new JSeparator();
        p7.setMaximumSize(new Dimension(Integer.MAX_VALUE, p7.getPreferredSize().height));
        controlBox.add(p7);

        fResultsPanel.add(sp, TABLE_STR);
        JPanel p8 = new JPanel();
        p8.setLayout(new BorderLayout());
        p8.setBorder(new BevelBorder(BevelBorder.LOWERED));
        JLabel emptyLabel = new JLabel(df.getString("label.evaluatePressApply"));
        emptyLabel.setHorizontalAlignment(JLabel.CENTER);
        emptyLabel.setVerticalAlignment(JLabel.CENTER);
        p8.add(emptyLabel, BorderLayout.CENTER);
        fResultsPanel.add(p8, MESSAGE_STR);
        rightPanel.add(fResultsPanel, BorderLayout.CENTER);


        // export, close and help buttons
        JPanel p10 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        p10.add(fExportToWorkspace);
        p10.add(fClose);
        p10.add(fHelp);

        // lay them all out
        lineB_panel.add(controlBox, BorderLayout.WEST);
        resultsBox.add(lineB_panel);
        this.add(resultsBox, BorderLayout.WEST);
        this.add(rightPanel, BorderLayout.CENTER);
        this.add(p10, BorderLayout.SOUTH);

    }

    /**
     * FunctionListener handles which list is currently displayed
     */
    class FunctionListener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            // DESELECTED events are ignored, so one combo change runs the action once instead of
            // twice.
            if (e.getStateChange() == e.SELECTED) {
                functionListAction();
            }
        }
    }

     /**
     * Method that defines the behaviour of the function list
     */
    private void functionListAction() {
        // For the inverse CDF, the input is a probability, so the label changes from x to p.
        if (fFunctionList.getSelectedIndex() == INVERSE_CDF_INDEX) {
            fAtXLabel.setText(df.getString("label.atP"));
        } else {
            fAtXLabel.setText(df.getString("label.atX"));
        }
        boolean enableBounds = true;
        if (fFunctionList.getSelectedIndex() == PDF_INDEX ||
            fFunctionList.getSelectedIndex() == HAZ_RATE_INDEX) {
                enableBounds = false;
        }
        enableBounds(enableBounds);
        clearTable(MESSAGE);
    }

    /**
     * Enable or disable boundary calculations
     */
    private void enableBounds(boolean enable) {
        fShowConfidenceCB.setEnabled(enable);
        if (enable) {
            // The level label follows the checkbox, but the field itself stays enabled. Typing in
            // the field ticks the checkbox through LevelTextFieldListener.
            boolean temp = fShowConfidenceCB.isSelected();
            fLevelLabel.setEnabled(temp);
            fPercentLabel.setEnabled(temp);
            fLevelTextField.setEnabled(true);
        } else {
            fLevelLabel.setEnabled(false);
            fLevelTextField.setEnabled(false);
            fPercentLabel.setEnabled(false);
        }
    }

    /*
     * Listener class for the confidence bounds level textfield
     */
    private class LevelTextFieldListener implements DocumentListener {
        /**
         * Editing the level turns on the confidence bounds.
         *
         * @param e a DocumentEvent object
         */
        public void insertUpdate(DocumentEvent e) {
            // setSelected does not fire the checkbox's ActionListener. So ConfCBListener does not
            // run here, and the table is cleared by the panel's own listener on the same document.
            fShowConfidenceCB.setSelected(true);
            fLevelLabel.setEnabled(true);
            fPercentLabel.setEnabled(true);
        }

        /**
         * Editing the level turns on the confidence bounds.
         *
         * @param e a DocumentEvent object
         */
        public void removeUpdate(DocumentEvent e) {
            fShowConfidenceCB.setSelected(true);
            fLevelLabel.setEnabled(true);
            fPercentLabel.setEnabled(true);
        }

        /**
         * a DocumentListener method called when attributes change.
         *
         * @param e a DocumentEvent object
         */
        public void changedUpdate(DocumentEvent e){
        }

    }

    /**
     * Listener for the plot function check box.
     */
    private class PlotCheckListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            //if the resultant table is up then call dfevaluateplot
            if (currentPanel == TABLE) {
                fMatlab.fevalConsoleOutput("dfswitchyard",
                    new Object[] {"dfevaluateplot", new Boolean(fPlotFunctionCB.isSelected())}, 0, (CompletionObserver) null);
            }
        }
    }

    /**
     * The listener monitors changes in the fit list.
     */
    private class FitListListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            clearTable(MESSAGE);
        }
    }
    /**
     * The listener monitors changes in the checkbox
     */
    private class ConfCBListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (fShowConfidenceCB.isSelected()) {
                fLevelLabel.setEnabled(true);
                fPercentLabel.setEnabled(true);
                fLevelTextField.setEnabled(true);
                fLevelTextField.requestFocus();
            } else {
                fLevelLabel.setEnabled(false);
                fPercentLabel.setEnabled(false);
                fLevelTextField.setEnabled(true);
            }
            clearTable(MESSAGE);
        }
    }




    /**
     * Listener for the buttons and text fields
     *
     * On apply we verify that the user selected something from the
     * fit list. If yes, we call dfevaluate(...), which will give us what
     * needs to be displayed in the table.
     *
     * the action here is getting the xPoints and yPoints from the server (Matlab)
     */
    private class ButtonListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {


            if ((java.awt.Component)e.getSource() == fExportToWorkspace) {
                fMatlab.fevalConsoleOutput("dfswitchyard",
                    new Object[] {"dfexport2workspace"}, 0, (MatlabListener) null);
            } else if (((java.awt.Component)e.getSource() == fApply)
                       || ((java.awt.Component)e.getSource() == fXTextField)
                       || ((java.awt.Component)e.getSource() == fLevelTextField)) {
              final Object[] selectedFits = fFitList.getSelectedValues();
              final int numFitsSelected = selectedFits.length;
              // The column count and function index are captured now, at click time. The
              // asynchronous callback then lays out the table to match the request that was sent,
              // even if the checkbox or function changes before MATLAB answers.
              final int numColsPerFit = getNumColsPerFit();
              final int selectedFunctionIndex = fFunctionList.getSelectedIndex();
              // The checks run in this order: no fits exist, none is selected, the x text is
              // empty, the level is bad. Only the first failure is reported, and each failure
              // returns to the message card.
              if (dummySpacerIncluded) {
                clearTable(MESSAGE);
                JOptionPane.showMessageDialog(evaluatePanel, df.getString("error.no_fit"),
                    df.getString("title.evaluate"), JOptionPane.ERROR_MESSAGE);
              } else if (selectedFits.length == 0) {
                clearTable(MESSAGE);
                JOptionPane.showMessageDialog(evaluatePanel, df.getString("error.no_fit_selected"),
                    df.getString("title.evaluate"), JOptionPane.ERROR_MESSAGE);
              } else if (fXTextField.getText().length() == 0) {
                clearTable(MESSAGE);
                JOptionPane.showMessageDialog(evaluatePanel, df.getString("error.no_expression"),
                    df.getString("title.evaluate"), JOptionPane.ERROR_MESSAGE);
              //Check if bounds are valid
              } else if (confBoundsError()) {
                clearTable(MESSAGE);
                  JOptionPane.showMessageDialog(evaluatePanel, df.getString("error.bndsError"),
                    df.getString("title.evaluate"), JOptionPane.ERROR_MESSAGE);
              } else {
                fMatlab.fevalConsoleOutput("dfswitchyard",
                    new Object[] {"dfevaluate",
                                  fFitList.getSelectedValues(),
                                  fXTextField.getText(),
                                  getFunction(),
                                  new Boolean(getShowBounds()),
                                  fLevelTextField.getText(),
                                  new Boolean(fPlotFunctionCB.isSelected())},
                    3,
                    new MatlabListener() {
                      public void matlabEvent(MatlabEvent matlabEvent){
                        // A nonzero status means the MATLAB call itself failed. In that case out
                        // is not read, and the message card is shown.
                        if (matlabEvent.getStatus() != 0) {
                          System.out.println("MATLAB Listener error in SelectionChangeAction.");
                          clearTable(MESSAGE);
                        } else {
                          Object[] out = (Object[])matlabEvent.getResult();
                          String errorString = (String)out[0];
                          //Check the size of the output handles
                          if (errorString.equals("")) {
                            // clearTable does nothing when the table card is already showing. The
                            // explicit reset below is still needed, so that a second Apply
                            // replaces the old columns instead of appending to them.
                            clearTable(TABLE);
                            model.setColumnCount(0);
                            model.setRowCount(0);
                            double[] xPoints = (double[])out[1];
                            double[] yPoints = (double[])out[2];
                            // This array is reused as scratch for each y column below.
                            Double[] dataPoints = new Double[xPoints.length];
                            for (int i=0;i<xPoints.length;i++) {
                                dataPoints[i] = new Double(xPoints[i]);
                            }
                            if (selectedFunctionIndex == INVERSE_CDF_INDEX) {
                                model.addColumn(DistributionFitting.getString("evalHeading.P"), dataPoints);
                            } else {
                                model.addColumn(DistributionFitting.getString("evalHeading.X"), dataPoints);
                            }
                            //add the yPoints
                            for (int i=0;i<numFitsSelected*numColsPerFit;i++) {
                                for (int k=0; k<xPoints.length; k++) {
                                    // yPoints holds one block of xPoints.length values per output
                                    // column, laid end to end. Column i reads yPoints[i*len ..
                                    // i*len+len-1]. For example, with 2 x points and 3 columns per
                                    // fit, column 0 reads yPoints[0..1] and column 1 reads
                                    // yPoints[2..3]. The array length must be
                                    // numFitsSelected*numColsPerFit*xPoints.length.
                                    dataPoints[k] = new Double(yPoints[i*xPoints.length+k]);
                                }
                                model.addColumn(getColumnLabel(numColsPerFit, i , selectedFunctionIndex) , dataPoints);
                            }
                            setGroupHeaders(selectedFits, numColsPerFit);
                            fExportToWorkspace.setEnabled(true);
                          } else {
                             JOptionPane.showMessageDialog(evaluatePanel, errorString,
                                 df.getString("title.evaluateError"), JOptionPane.ERROR_MESSAGE);
                             clearTable(MESSAGE);
                          }
                        }
                      }
                    });
              }
            } else if ((java.awt.Component)e.getSource() == fClose){
                // Closing disposes the shared Evaluate window rather than only this panel.
                Evaluate.getEvaluate().dispose();
            } else if ((java.awt.Component)e.getSource() == fHelp){
                fMatlab.fevalConsoleOutput("dfswitchyard",
                    new Object[] {"dfhelpviewer", "evaluate_fits", "evaluate"}, 0, (CompletionObserver) null);
            }
        }
    }

    /**
     * Runnable for fitsDeleted(String[] names)
     */
    private class RunnableFitsDeleted implements Runnable {
        String[] names;

        public RunnableFitsDeleted(String[] names) {
            this.names = names;
        }

        public void run() {
            // If this leaves no fits, the placeholder goes back in with no selection. If exactly
            // one fit remains, it is selected automatically.
            for (int i=0;i<names.length;i++){
                fFitListModel.removeElement(names[i]);
            }
            if (fFitListModel.getSize() == 0) {
                fFitListModel.addElement(DUMMY_SPACER);
                dummySpacerIncluded = true;
                fFitList.setSelectedIndex(-1);
                setFitListPreferredSize();
            } else if (fFitListModel.getSize() == 1) {
                fFitList.setSelectedIndex(0);
            }
        }
    }


    /**
    * Runnable for fitsStateChanged(UDDObject fit,int state,String oldName, String newName)
    */
    private class RunnableFitStateChanged implements Runnable {

        UDDObject fit;
        int state;
        String oldName;
        String newName;

        public RunnableFitStateChanged(UDDObject fit, int state, String oldName, String newName) {
            this.fit = fit;
            this.state = state;
            this.oldName = oldName;
            this.newName = newName;
        }

        public void run() {
            int index;
            // State 1 adds a new fit, but only if it is good. When the placeholder is present it
            // is the sole element, at index 0, so removing index 0 leaves just the real fit.
            if (state == 1) {
                if (FitsManager.getFitsManager().isGoodFit(fit)) {
                    fFitListModel.addElement(oldName);
                    if (dummySpacerIncluded) {
                        fFitListModel.removeElementAt(0);
                        dummySpacerIncluded = false;
                        setFitListPreferredSize();
                    }
                }
           } else if (state == 2) {
              // State 2 renames in place, so the list order is kept. A name that is not listed is
              // ignored.
              index = fFitListModel.indexOf(oldName);
              if (index != -1)
                fFitListModel.setElementAt(newName, index);
              //If the name of the Fit is unchanged, indexOf(oldname) == indexOf(newName)
              //so element stays at that index
           } else if (state == 3) {
              // State 3 adds the fit to the list if it is now good, and removes it otherwise.
              // Emptying the list restores the placeholder.
              if (FitsManager.getFitsManager().isGoodFit(fit)) {
                    fFitListModel.addElement(oldName);
                    if (dummySpacerIncluded) {
                        fFitListModel.removeElementAt(0);
                        dummySpacerIncluded = false;
                        setFitListPreferredSize();
                    }
              } else {
                    fFitListModel.removeElement(oldName);
                    if (fFitListModel.getSize() == 0) {
                        fFitListModel.addElement(DUMMY_SPACER);
                        dummySpacerIncluded = true;
                        fFitList.setSelectedIndex(-1);
                        setFitListPreferredSize();
                    }
              }
           } else {
             System.out.println("Unknown state in FitsChangedState");
           }

           // A single real fit is always auto-selected, so Apply works without a click.
           if (!dummySpacerIncluded && fFitListModel.getSize()==1){
               fFitList.setSelectedIndex(0);
           }
        }
    }

    /**
     * Renders Double cell values using %g formatting.
     */
    private class CustomStringRenderer extends DefaultTableCellRenderer {
        PrintfFormat formatter = new PrintfFormat("%g");
        public synchronized Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (value instanceof java.lang.Double) {
                Double doubleValue = (Double)value;
                // Doubles are shown with %g. For example, 0.000123456 is shown as 0.000123456, and
                // 1234567.0 as 1.23457e+06.
                setText(formatter.sprintf(doubleValue.doubleValue()));
            } else if (value != null) {
                setText(value.toString());
            }
            return this;
        }
    }

    /**
    * Runnable class called in setFitListPreferredSize
    */
    private class RunnableSetFitListPreferredSize implements Runnable {

      public RunnableSetFitListPreferredSize() {
      }

      public void run() {
        setFitListPreferredSizeDoIt();
      }
    }

    //Define an inner class defining the ability to edit the datatable
    class CustomModel extends DefaultTableModel {
      /**
       * The results are read-only. Copying is handled by the ExcelAdapter attached in the
       * constructor.
       */
      public boolean isCellEditable(int i, int j) {
        return false;
      }

      //Return the correct class for the table column.
      public Class getColumnClass(int column) {
        // The class comes from the first non-null cell. An empty or all-null column reports
        // Object. Double columns pick up the %g renderer registered for Double.class.
        Class classType = Object.class;
        int rowCount = getRowCount();
        //Scan the column for first row that is non-null
        for (int i=0; i<rowCount; i++) {
          Object element = getValueAt(i, column);
          if (element != null) {
            classType = element.getClass();
            break;
          }
        }
        //If all values were null then this value gets returned.
        return classType;
      }
    }
}
