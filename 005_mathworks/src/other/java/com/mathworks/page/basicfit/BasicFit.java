package com.mathworks.page.basicfit;

import com.mathworks.hg.util.Callback;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.desk.DTWindowHandler;
import com.mathworks.page.utils.VertFlowLayout;
import com.mathworks.services.Prefs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;
import java.lang.reflect.Array;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/* Basic fitting dialog */
public class BasicFit {

	/* Number of fit types offered in the fit table */
	private static final int NUM_FIT_CHOICES = 12;
	/**
	 * This is the number of panels shown. 1 is the fit panel, 2 adds numeric results and 3 adds
	 * the evaluate group. The expand and collapse listeners keep it within 1 to 3.
	 */
	private int fNumPanels = 1;

    /* Private constants (widths measured in pixels) */

    // Column number for the check box column in the table
    private static final int CB_COL_NUM = 0;

    // Width of the "Select Data" combo box
    private static final int DATA_SELECTOR_WIDTH = 136;

    // Width of Image button
    private static final int IMAGE_BUTTON_WIDTH = 50;

    /* Private instance variables */
    private MJFrame fFrame;
    private MJPanel fResultsEvalPanel;
    private MJPanel fResultsOnlyPanel;
	private MJPanel fResultsPanel;
	private MJPanel fFitPanel;
	private Box fEvalBox;
	private Container contentPane;
	private MJPanel botPanel;
	private MJPanel botPanel_l;
	private MJPanel botPanel_r;

    // Button listeners
	private ExpandListener fExpandListener = new ExpandListener();
	private CollapseListener fCollapseListener = new CollapseListener();
	private HelpCloseListener fHelpCloseListener = new HelpCloseListener();
        
    // Listeners for visual components of the Fits Panel
    private DataSelectorChoiceListener fDataSelectorChoiceListener =
        new DataSelectorChoiceListener();
    private FitTableListener fFitTableListener = new FitTableListener();
    private SaveToWorkSpaceListener fSaveToWorkSpaceListener =
        new SaveToWorkSpaceListener();

    private ShowResidualsListener fShowResidualsListener =
        new ShowResidualsListener();
    private ShowNormResidualsListener fShowNormResidualsListener =
        new ShowNormResidualsListener();
    private NormalizeDataListener fNormalizeDataListener =
         new NormalizeDataListener();
    private ShowEquationsListener fShowEquationsListener =
         new ShowEquationsListener();

    // Listeners for the visual components of the Evaluate Panel
    private EvaluateListener fEvaluateListener = new EvaluateListener();
    private PlotResultsListener fPlotResultsListener = new PlotResultsListener();

    // Listener for the combo box that chooses which numerical fit is
    // displayed in the text area
    private NumericFitListener fNumericFitListener =
        new NumericFitListener();

    // Runnables used to update the GUI in Swing thread
    private RunnablePlotFit fRunnablePlotFit = new RunnablePlotFit();

    // Callbacks for completion of functions in Basic Fitting that have
    //    GUI objects
    private PlotFitCallback fPlotFitCallback = new PlotFitCallback();
    private SecondPlotFitCallback fSecondPlotFitCallback = new SecondPlotFitCallback();
    private NumericResultsCallback fNumericResultsCallback =
        new NumericResultsCallback();
    private SecondNumericResultsCallback fSecondNumericResultsCallback =
        new SecondNumericResultsCallback();
    private DataChangedCallback fDataChangedCallback =
        new DataChangedCallback();
    private NormalizeDataCallback fNormalizeDataCallback =
        new NormalizeDataCallback();
    private EvaluateCallback fEvaluateCallback =
        new EvaluateCallback();
    private CloseBasicFitCallback fCloseBasicFitCallback =
        new CloseBasicFitCallback();

    // Resource bundle for the labels
    private static ResourceBundle fRes = ResourceBundle.getBundle(
        "com.mathworks.page.basicfit.resources.RES_BFDS");
	private FitTableModel fFitTableModel;
	private MJTable fFitTable;
	private MJScrollPane fFitTableSP;
	
	// Combo box for data selection
	private MJComboBox fDataSelectorChoice = new MJComboBox();
	private MJLabel fSelectDataLabel = new MJLabel( new StringBuffer().append(getRes("label.select_data")).append(" ").toString() );
	private MJCheckBox fNormDataCheck = new MJCheckBox( getRes("checkbox.normalize_data") );
	
	// Controls for the Fits Panel
	private MJCheckBox fShowEquationsCheck = new MJCheckBox( getRes("checkbox.show_equations") );
	private MJComboBox fSigDigitsChoice = new MJComboBox();
	
	private MJCheckBox fShowResidualsCheck = new MJCheckBox( getRes("checkbox.plot_residuals") );
	private MJComboBox fResidualPlotTypeChoice = new MJComboBox();
	private MJComboBox fResidualPlotLocationChoice = new MJComboBox();
	private MJCheckBox fShowNormResidualsCheck = new MJCheckBox( getRes("checkbox.show_norm") );
	
	// Controls for the Numeric Results Panel
	private MJComboBox fNumericalFitChoice = new MJComboBox();
	private MJButton fCoefficientsS2WButton = new MJButton( getRes("button.saveToWorkspace") );
	private MJButton fEvaluateS2WButton = new MJButton( getRes("button.saveToWorkspace") );
	
	// Controls for the Evaluate Panel
	private MJCheckBox fPlotResultsCheck = new MJCheckBox( getRes("checkbox.plot_results") );
	private MJButton fEvaluateButton = new MJButton( getRes("button.evaluate") );
	private MJTextArea fNumericFitTextArea = new MJTextArea(15, 25);
	private MJTextField fEvaluateTextField = new MJTextField(9);
	private EvalTableModel fEvalTableModel;
	private MJTable fEvalTable;
	private MJScrollPane fEvalTableSP;
	private MJLabel fSigDigLabel = new MJLabel(getRes("label.sig_digits"));
	private String[] evalTableColumnNames = {"X", "f(X)"};
	private MJButton fCloseBut = new MJButton( getRes("button.close") );
	private MJButton fHelpBut = new MJButton( getRes("button.help") );
	private MJButton fExpandBut = new MJButton();
	private MJButton fCollapseBut = new MJButton();

    // Handles and figure number and figure
    private double[] fCurrentFigure;
    /**
     * This is the number of axes. Above 1, updateGUI locks the residual location to a separate
     * figure.
     */
    private double fAxesCnt;
    /**
     * These are the data handles, in the same order as the data selector items.
     */
    private double[] fHandleList;
    private double fCurrentData;
    private Box fUtilPanel;
    private Box fResultsEvalBox;

    // State variables

    // Row of the latest changed check box in the fit table
    private int fPlotFitsRow;
    // Index selected in the numeric fit combo box
    private int fNumericResultsRow;

    // Flag:  whether fits that were just computed are to be plotted (i.e.,
    //     1 if the check-box for the fit that is in the newly updated
    //     numeric results is checked)
    //
    private int fShowFit;

    // Nonzero if an error occurred during the numerical fit computations
    //
    private double fFitError;

    // The numerical coefficients, norm of residuals, etc.
    //
    private String fNumResultsStr;

    // Minimum allowable size for the frame and original value of the frame's
    // bounds as needed when the frame is first created and when the
    // Expand and Collapse buttons are pressed
    //
	private Dimension fMinSize;
	private Rectangle fOldBounds;
    //
    // Resize listener and method
	private ResizeListener fResizeListener = new ResizeListener();
    private boolean fInitialized = false;
	/**
	 * Field initialisers run in order and fNumPanels is already 1, so this starts at 1. Only
	 * the expand and collapse listeners update it afterwards.
	 */
	private int fVisiblePanels = fNumPanels;
	
	public int getPanelCount() { return fVisiblePanels; }
        
        public boolean isInitialized() { return fInitialized; }

    // 1 to post the Matlab calls as callback events, otherwise
    // call Matlab directly.
    public static int usePost = 1;

    /**
     * This returns true once any listener is registered on the shared callback.
     */
    public static boolean callbackSet() {
        return sCallback.getListenerCount() != 0;
    }

    public static Callback getCallback() {
        return sCallback;
    }

    public static BasicFit showBasicFit(double fig) {
        // A figure of 0 is refused with null, and no window is made.
        if (fig == 0) return null;
        // Each figure gets its own window with its own expand and collapse
        // buttons.
        Double key = new Double(fig);
        BasicFit bf;
        // sFigHandles and sBasicFits are parallel vectors: index i of one belongs with index i of
        // the other. Double.equals compares values, so the same figure number finds its window.
        int foundIndex = sFigHandles.indexOf(key);
        // If this Figure does not yet have a Basic Fit Window,
        // create one and add it.
        if (foundIndex == -1) {
            sFigHandles.addElement(key);
            bf = new BasicFit(fig);
            sBasicFits.addElement(bf);
        } else {
            // This figure already has a Basic Fit window - use that.
            bf = (BasicFit) sBasicFits.elementAt(foundIndex);
            // An existing window is only brought to the front, not rebuilt.
            bf.fFrame.toFront();
        }
        return bf;
    }

    /**
     * Constructor
     *
     * @param fig The current figure number
     */
    BasicFit(double fig) {
        // Create the Frame and associate it with this object
        fCurrentFigure = new double[1];
        // The figure is held as a one-element array so it can be passed directly as the figure
        // argument to bfitopen.
        fCurrentFigure[0] = fig;
        fFrame = new MJFrame( new StringBuffer().append(getRes("frame.basic_fitting")).append(" - ").append((int)fig).toString() );
		// This lets code that reaches the frame's root pane find this BasicFit.
		fFrame.getRootPane().putClientProperty("BasicFittingObject", this);
        // Disable save to workspace buttons till enabled appropriately
        fCoefficientsS2WButton.setEnabled(false);
        fEvaluateS2WButton.setEnabled(false);
       
        // Closing the window goes through closeBasicFit, which asks MATLAB to clean up before the
        // frame is disposed.
        DTWindowHandler dtwh = new DTWindowHandler(fFrame) {
            public void close() {
                closeBasicFit();
            }
        };

        // Setup images for buttons
        Color buttonBackgroundColor = fHelpBut.getBackground();
        // A pure black button background (0, 0, 0) is taken as the dark theme; anything else
        // counts as light.
        boolean isDarkTheme = 0 == buttonBackgroundColor.getRed() &&
			0 == buttonBackgroundColor.getBlue() &&
			0 == buttonBackgroundColor.getGreen();
        // Setup image filters and sources based on Themes and get an appropriate icon 
		RGBImageFilter fFilter = isDarkTheme ? new IconButtonImageFilter(0x000000, -1) : new IconButtonImageFilter(0xFFFFFF, -1);
		// The filter makes pixels of exactly the theme's background colour transparent: black in
		// the dark theme, white otherwise. The -1 passed as the target selects transparency.
		ImageIcon moreSource = isDarkTheme ? new ImageIcon(getClass().getResource("resources/more_white.gif")) : new ImageIcon(getClass().getResource("resources/more.gif"));
		ImageIcon lessSource = isDarkTheme ? new ImageIcon(getClass().getResource("resources/less_white.gif")) : new ImageIcon(getClass().getResource("resources/less.gif"));
      
		// Get a default Toolkit and use it to create images for the MJButtons
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Image tmp1 = moreSource.getImage();
		Image image1 = toolkit.createImage(new FilteredImageSource(tmp1.getSource(), fFilter));
		ImageIcon fRightArrowIcon = new ImageIcon(image1);
		fExpandBut.setIcon(fRightArrowIcon);
		Image tmp2 = lessSource.getImage();
		Image image2 = toolkit.createImage(new FilteredImageSource(tmp2.getSource(), fFilter));
		ImageIcon fLeftArrowIcon = new ImageIcon(image2);
		// Set the images of the buttons
		fCollapseBut.setIcon(fLeftArrowIcon);
		// Set the size of the images to a specified value
		Dimension butDims = fHelpBut.getPreferredSize();
		// The arrow buttons take the help button's preferred height but are 50 px wide
		// (IMAGE_BUTTON_WIDTH), so both match.
		butDims.width = IMAGE_BUTTON_WIDTH;
		fExpandBut.setPreferredSize(butDims);
		fCollapseBut.setPreferredSize(butDims);
        
        // The panels must exist before the layout below, and setNames later needs the two tables
        // created here. The expand and collapse listeners reuse the panels built in these calls.
        createFitPanel();
        createResultsPanel();
		createEvaluatePanel();
		createResultsOnlyPanel();
		createResultsEvalPanel();
        contentPane = fFrame.getContentPane();
		contentPane.setLayout(new BorderLayout());
		Box border_box = new Box(BoxLayout.Y_AXIS);
		fUtilPanel = new Box(BoxLayout.X_AXIS);
		Box selectDataBox = new Box(BoxLayout.Y_AXIS);
		MJPanel selectP = new MJPanel( new FlowLayout(FlowLayout.LEFT) );
		selectP.add(fSelectDataLabel);
		selectP.add(fDataSelectorChoice);
		selectDataBox.add(selectP);
		MJPanel fNormP = new MJPanel( new FlowLayout(FlowLayout.LEFT) );
		// The negative top inset pulls the normalize checkbox 10 px up toward the data selector
		// row.
		fNormP.setBorder( BorderFactory.createEmptyBorder(-10,0,0,0) );
		fNormP.add(fNormDataCheck);
		selectDataBox.add(fNormP);
        // Make sure the same spacing occurs above and below the fit panel
        border_box.add(selectDataBox);
        border_box.add(Box.createVerticalGlue());
		fUtilPanel.add(fFitPanel);
        border_box.add(fUtilPanel);
        border_box.add(Box.createVerticalGlue());
		botPanel_l = new MJPanel( new FlowLayout(FlowLayout.LEFT) );
        // Always enable the Collapse button
        fCollapseBut.addActionListener(fCollapseListener);
        fHelpBut.setEnabled(true);
        botPanel_l.add(fHelpBut);
        botPanel_l.add(fCloseBut);
        //
		botPanel_r = new MJPanel( new FlowLayout(FlowLayout.RIGHT) );
        fExpandBut.addActionListener(fExpandListener);
        botPanel_r.add(fExpandBut);
        // Enable appropriate listeners on Help and Close buttons
        fHelpBut.addActionListener(fHelpCloseListener);
        fCloseBut.addActionListener(fHelpCloseListener);
        //
		botPanel = new MJPanel( new BorderLayout() );
		botPanel.add(botPanel_l, BorderLayout.WEST);
		botPanel.add(botPanel_r, BorderLayout.EAST);
		border_box.add(botPanel);
		contentPane.add(border_box);

        // Create the content for the frame
        fFrame.pack();
        // Find the current size of the frame
        Dimension frameSize = fFrame.getSize();
        // Find the current size of the screen
        Dimension screenSize =
            Toolkit.getDefaultToolkit().getScreenSize();
        // Get the current location for the frame
        // Use softcoded defaults
        int frameXLocation = Prefs.getIntegerPref(
            "BasicFitting.XLocation", 20);
        int frameYLocation = Prefs.getIntegerPref(
            "BasicFitting.YLocation", 40);
        // Check that a location that was obtained actually makes sense
        if (frameXLocation < 0) {
            // A negative stored position falls back to 10. A frame that would run off the right
            // edge is moved left, leaving 8 px. For example, a 1280 px screen and a 420 px frame
            // give x 852. If even that is negative, 10 is used.
            frameXLocation = 10;
        } else if ( (frameXLocation + frameSize.width) > screenSize.width ) {
            frameXLocation = screenSize.width - frameSize.width - 8;
            if (frameXLocation < 0) {
                frameXLocation = 10;
            }
        }
        if (frameYLocation < 0) {
            // Vertically the margin is 30 px. For example, a 1024 px screen and a 600 px frame
            // give y 394.
            frameYLocation = 10;
        } else if ( (frameYLocation + frameSize.height) > screenSize.height ) {
            frameYLocation = screenSize.height - frameSize.height - 30;
            if (frameYLocation < 0) {
                frameYLocation = 10;
            }
        }
        // Set the location for the frame
        fFrame.setLocation(frameXLocation, frameYLocation);
        // Set the names of the GUI objects
        setNames(); 
        // Set up the minimum size for the frame
        initMinimumSize(); 
        // Initialize the frame
        initDataSelector();  
    }
    
    /**
     * Gives names to all of the Swing components in this dialog
     */
    private void setNames() {
        // Set names for the fits panel
        fDataSelectorChoice.setName("DataSelectorChoice");
        fSelectDataLabel.setLabelFor(fDataSelectorChoice);
        fNormDataCheck.setName("NormDataCheck");
        fShowEquationsCheck.setName("ShowEquationsCheck");
        fSigDigitsChoice.setName("SigDigitsChoice");
        fSigDigLabel.setLabelFor(fSigDigitsChoice);
        fShowResidualsCheck.setName("ShowResidualsCheck");
        fResidualPlotTypeChoice.setName("ResidualPlotTypeChoice");
        fResidualPlotTypeChoice.getAccessibleContext().setAccessibleName(getRes("accessibleName.ResidPlotTypeChoice"));
        fResidualPlotLocationChoice.setName("ResidualPlotLocationChoice");
        fResidualPlotLocationChoice.getAccessibleContext().setAccessibleName(getRes("accessibleName.ResidPlotLocation"));
        fShowNormResidualsCheck.setName("ShowNormResidualsCheck");

        // Number panel
        fNumericalFitChoice.setName("NumericalFitChoice");
        fNumericalFitChoice.getAccessibleContext().setAccessibleName(getRes("accessibleName.NumericalFitChoice"));
        fCoefficientsS2WButton.setName("CoefficientsS2WButton");
        fEvaluateS2WButton.setName("EvaluateS2WButton");

        // Evaluate panel
        fPlotResultsCheck.setName("PlotResultsCheck");
        fEvaluateButton.setName("EvaluateButton");
        fNumericFitTextArea.setName("NumericFitTextArea");
        fNumericFitTextArea.getAccessibleContext().setAccessibleName(getRes("accessibleName.NumericFitTextArea"));
        fEvaluateTextField.setName("EvaluateTextField");
        fEvaluateTextField.getAccessibleContext().setAccessibleName(getRes("accessibleName.EvaluateTextField")); 
        
        // Buttons
        fCloseBut.setName("Close");
        fExpandBut.setName("More");
        fExpandBut.getAccessibleContext().setAccessibleName(getRes("accessibleName.Expand"));
        fCollapseBut.setName("Less");
        fCollapseBut.getAccessibleContext().setAccessibleName(getRes("accessibleName.Collapse"));
        fHelpBut.setName("Help");
        
        // Tables
        fFitTable.setName("dataSetTable");
        fFitTable.getAccessibleContext().setAccessibleName(getRes("accessibleName.FitTable"));
        fEvalTable.setName("EvaluateTable");
        fEvalTable.getAccessibleContext().setAccessibleName(getRes("accessibleName.EvalTable"));
        
        // Tooltips    
        fCoefficientsS2WButton.setToolTipText(getRes("tooltip.coefs_S2W"));
        fEvaluateS2WButton.setToolTipText(getRes("tooltip.eval_S2W"));     
        fCollapseBut.setToolTipText(getRes("tooltip.less"));
        fExpandBut.setToolTipText(getRes("tooltip.more"));
        fHelpBut.setToolTipText(getRes("tooltip.help"));
        fCloseBut.setToolTipText(getRes("tooltip.closeBF"));
        fEvaluateButton.setToolTipText(getRes("tooltip.evaluate")); 
    }
    
    /**
     * Call into Matlab for plotting a fit after a user "turns on" a check box
     * in the plot fits table.
     */
    private void plotFit() {
        // Now build the args array
        Object[] args = new Object[10];
        // Arguments are positional. The 2 requested outputs, the results text and an error array,
        // are unpacked by PlotFitCallback.
        args[0] = new String("bfitcheckfitbox");
        args[1] = new Integer(fShowFit);
        args[2] = new Double(fCurrentData);
        args[3] = new Integer(fPlotFitsRow);
        // Pass along the Show Equations setting
        if ( fShowEquationsCheck.isSelected() ) {
            args[4] = new Integer(1);
        } else {
            args[4] = new Integer(0);
        }
        // Combo indices 0 to 3 stand for 2 to 5 digits, so index 2 sends 4. updateGUI applies the
        // inverse, binfo[2] - 2.
        args[5] = new Integer(fSigDigitsChoice.getSelectedIndex()+2);
        // Pass along the Show Residuals setting
        if ( fShowResidualsCheck.isSelected() ) {
            args[6] = new Integer(1);
        } else {
            args[6] = new Integer(0);
        }
        args[7] = new Integer(fResidualPlotTypeChoice.getSelectedIndex());
        // Specify current axes on which to plot:  1 = current, 0 = new
        // Must reverse plot locations here since in GUI: 0=subpl, 1=new fig
        if (fResidualPlotLocationChoice.getSelectedIndex() == 1) {
            args[8] = new Integer(0);
        } else {
            args[8] = new Integer(1);
        }
        // Pass along the Show Normal Residuals setting
        if ( fShowNormResidualsCheck.isSelected() ) {
            args[9] = new Integer(1);
        } else {
            args[9] = new Integer(0);
        }
        // Make the call to Matlab for the plotting
        sCallback.fevalConsoleOutput(args, 2, fPlotFitCallback);
    }
    
    /**
     * A method that makes the Matlab call to get the fit that the user just
     * chose to view.
     * It is invoked whenever the user chooses a new fit type.
     */
    private void numericResults() {
        // Now build the args array
        Object[] args = new Object[6];
        // No outputs are requested. NumericResultsCallback uses only the completion, to start
        // bfitcalcfit, so the two calls always run in this order.
        args[0] = new String("bfitevalfitbutton");
        args[1] = new Double(fCurrentData);
        // NUM_FIT_CHOICES (12) is the blank last combo entry, which has no fit behind it.
        if (fNumericResultsRow != NUM_FIT_CHOICES) {
            args[2] = new Integer(fNumericResultsRow);
        } else {
            // Show no fit which is Matlab value -1
            args[2] = new Integer(-1);
        }
        args[3] = fEvaluateTextField.getText();
        // Pass along the "Plot Results" option
        if ( fPlotResultsCheck.isSelected() ) {
            args[4] = new Integer(1);
        } else {
            args[4] = new Integer(0);
        }
        args[5] = new Integer(1);
        // Make the call to Matlab
        sCallback.fevalConsoleOutput(args, 0, fNumericResultsCallback);
    }
    
    
    /**
     * When the data changes, the combo box containing the data for fitting
     * must change to include the current axes datasets. Also, the fits
     * check box table and numeric results combo box must change.
     * All of these GUI changes need to be done in the Java (Swing) thread.
     */
    public void changeData(Object[] handleList, String[] datanames, int index, 
                double axesCount, boolean[] fitschecked, double[] binfo, 
                String evalResultsStr, String[] evalResultsX, 
                String[] evalResultsY, double currentFit, 
                String coeffresidstrings) {
    
        // Swing Utilities execution takes place in the Swing thread
        // Standard Callbacks from Matlab execute in a non-Swing thread.
        SwingUtilities.invokeLater(new RunnableChangeData(handleList, 
            datanames, index, axesCount, fitschecked, binfo, evalResultsStr, 
            evalResultsX, evalResultsY, currentFit, coeffresidstrings));
    }
            
    /**
     * This may be called off the Swing thread. The reset runs later on the event thread.
     */
    public void dataModified() {
        SwingUtilities.invokeLater(new RunnableDataModified());
    }
        
    // the 'service' code, the same as used by the callback
    // to set up the GUI.
    void updateGUI(boolean[] fitschecked, double[] binfo,
               String evalResultsStr, String[] evalResultsX,
               String[] evalResultsY, int selectedFit, String coeffresidstrings) {
		
        // Turn off all the listeners.
        removeAllListeners();

        // Reset the various widgets based on the returned bf structure

        // Residual Plot Location (independent):
        if (fAxesCnt > 1) {
            // If Multiple Axes then Separate Figure
            fResidualPlotLocationChoice.setSelectedIndex(1);
            // With more than one axes the subplot option is not offered. The choice is forced to
            // index 1, the separate figure, and locked.
            fResidualPlotLocationChoice.setEnabled(false);
        } else {
            fResidualPlotLocationChoice.setEnabled(true);
            // binfo holds the dialog state by position. 0 is normalize, 1 show equations, 2
            // significant digits (2 to 5), 3 show residuals, 4 residual plot type, 5 residual
            // location, 6 show normalized residuals and 7 plot results. RunnableInit also reads 8,
            // the panel count. A flag counts as set only when it is exactly 1.
            fResidualPlotLocationChoice.setSelectedIndex((int)binfo[5]);
        }
        
        // Note that the correspondence between rows of the
        //    fit table and the fit types in the Java GUI is as follows:
        //         Row       Java
        //         0         Spline
        //         1         Hermite
        //         2         Linear
        //         3         Quadratic
        //         4         Cubic
        //         5         4th Deg. polynomial
        //         6         5th Deg. polynomial
        //         7         6th Deg. polynomial
        //         8         7th Deg. polynomial
        //         9         8th Deg. polynomial
        //         10        9th Deg. polynomial
        //         11        10th Deg. polynomial

        for (int i=0; i<NUM_FIT_CHOICES; i++) {
				// fitschecked must hold at least NUM_FIT_CHOICES (12) entries, one per fit table
				// row, in the row order listed above. The listeners are detached, so these
				// setValueAt calls do not replot.
				if (fitschecked[i]) {
					fFitTableModel.setValueAt(new Boolean(true), i, CB_COL_NUM);
				} else {
					fFitTableModel.setValueAt(new Boolean(false), i, CB_COL_NUM);
				}
			}

        // Normalize Data (independent):
        if (binfo[0] == 1)
            fNormDataCheck.setSelected(true);
        else
            fNormDataCheck.setSelected(false);

        // Show Equations (independent):
        if (binfo[1] == 1)
            fShowEquationsCheck.setSelected(true);
        else
            fShowEquationsCheck.setSelected(false);
        // Sig Digits (independent):
        //   Min possible value is 2 sig digits
        fSigDigitsChoice.setSelectedIndex((int)binfo[2]-2);

        // Show Residuals (independent):
        if (binfo[3] == 1)
            fShowResidualsCheck.setSelected(true);
        else
            fShowResidualsCheck.setSelected(false);

        // Plot Type (independent):
        fResidualPlotTypeChoice.setSelectedIndex((int)binfo[4]);

        // Show Normalized Residuals (independent):
        if (binfo[6] == 1)
            fShowNormResidualsCheck.setSelected(true);
        else
            fShowNormResidualsCheck.setSelected(false);

        // Plot Findy Results
        if (binfo[7] == 1)
            fPlotResultsCheck.setSelected(true);
        else
            fPlotResultsCheck.setSelected(false);

        // Evaluate Field
        if (evalResultsStr == null) {
            // A null string empties the field rather than keeping the previous expression.
            fEvaluateTextField.setText("");
        } else {
            fEvaluateTextField.setText(evalResultsStr);
        }

        // Evaluate Table
        // First, remove anything there initially
        fEvalTableModel.setNumRows(0);
        // Now, add to the newly computed evalResults
        if (evalResultsX != null) {
            // evalResultsY must be at least as long as evalResultsX. Reusing eTRow is fine because
            // DefaultTableModel.addRow copies the values into a new row vector.
            String[] eTRow = new String[2];
            int fEvalTableLen =  evalResultsX.length;
            for (int ii =0; ii<fEvalTableLen; ii++) {
                // Columns:  X, Y
                eTRow[0] = evalResultsX[ii];
                eTRow[1] = evalResultsY[ii];
                // Add 'em
                fEvalTableModel.addRow(eTRow);
            }
            // 'Save to Workspace' for the Evaluation table should now be
            // enabled
            fEvaluateS2WButton.setEnabled(true);
        } else {
            // 'Save to Workspace' for the Evaluation table should be
            // disabled since there is no data displayed
            fEvaluateS2WButton.setEnabled(false);
        }

        // Coefficients & Residuals String
        if ( coeffresidstrings != null) {
            // A null string keeps the previous text, unless the fit is disabled below, which
            // clears it.
            fNumericFitTextArea.setText(coeffresidstrings);
        }

        // Fit
        fNumericalFitChoice.setSelectedIndex(selectedFit);

        // selectedFit -1 means no fit. setSelectedIndex(-1) leaves the fit combo with no selection
        // at all, unlike the blank entry at NUM_FIT_CHOICES.
        boolean enableNumericDependencies = true;
        if (selectedFit == -1)
            enableNumericDependencies = false;
        // This must follow the setText above. Disabling clears the text area, so any coefficients
        // passed in for a -1 fit are wiped.
        enableNumericDependencies(enableNumericDependencies);
        // This runs after the evaluation table branch above. The evaluate save button therefore
        // ends up following selectedFit and whether rows were added.
        fEvaluateS2WButton.setEnabled(enableNumericDependencies && fEvalTableModel.getRowCount() > 0);

        // All the listeners can now be turned on
        addAllListeners();
    }
        
        

    private void clearBasicFit() {
        // Remove all listeners from components in the Basic Fit window so
        // that they are not being processed as the information is being
        // modified
        removeAllListeners();
        // Reset the combo box which lists the data from the figure
		fDataSelectorChoice.removeAllItems();
        // All fits in the Plot Fits Table
        for (int fitTableIndex = 0; fitTableIndex < NUM_FIT_CHOICES;
                fitTableIndex++) {
			// The listeners are off, so unchecking here does not request removal of a fit.
			fFitTableModel.setValueAt(new Boolean(false),
                fitTableIndex, CB_COL_NUM);
        }

        // Reset everything
        // Normalize Data
        fNormDataCheck.setSelected(false);
		// Show equations
		fShowEquationsCheck.setSelected(false);
        // Index 0 is for 2 significant digits
		fSigDigitsChoice.setSelectedIndex(0);
        // Show residuals
		fShowResidualsCheck.setSelected(false);
        fResidualPlotTypeChoice.setSelectedIndex(0);
        fResidualPlotLocationChoice.setSelectedIndex(0);
        // The location choice stays disabled until updateGUI runs with data.
        fResidualPlotLocationChoice.setEnabled(false);
        // Show normalized residuals
        fShowNormResidualsCheck.setSelected(false);
        // Index NUM_FIT_CHOICES in the list is for ""
        fNumericalFitChoice.setSelectedIndex(NUM_FIT_CHOICES);
        fEvalTableModel.setNumRows(0);
        // Disable every component in the GUI
        enableBasicFit(false);
        fEvaluateS2WButton.setEnabled(false);
        Dimension dim = fDataSelectorChoice.getPreferredSize();
        dim.width = DATA_SELECTOR_WIDTH;
        fDataSelectorChoice.setPreferredSize(dim);

        // Once the data has been determined and displayed,
        // re-enable the listeners.
        addAllListeners();
    }    

    /**
     * Turns all the GUI components 'enabled' state to be 'enableValue'.  This
     * method does not act as an accessor and the widgets are therefore turned
     * off and on constantly.
     *
     * @param enableValue whether the components are enabled
     */
    private void enableBasicFit(boolean enableValue) {
        enableIndependentWidgets(enableValue);
        enableNumericDependencies(enableValue);
    }

    
    /**
     * Turns the 'Numeric Fit' group devoted to numeric results on or off.
     *
     * @param enableValue boolean for numeric ischeckable and editable
     */
    private void  enableNumericDependencies(boolean enableValue) {
		fCoefficientsS2WButton.setEnabled(enableValue);
        // 'Findy' button
		fEvaluateButton.setEnabled(enableValue);
        fPlotResultsCheck.setEnabled(enableValue);
        fEvaluateTextField.setEnabled(enableValue);
        // Disabling also clears the results text, so text set before a disabling call is lost.
        if (!enableValue)
           fNumericFitTextArea.setText("");
    }

    
    /**
     * Turns the 'independent' components of the GUI (plot options, the fit
     * table, the numeric fit combo box and the normalize check box) on or off.
     *
     * @param enableValue boolean for independent components editable
     */
    private void  enableIndependentWidgets(boolean enableValue) {
		fShowEquationsCheck.setEnabled(enableValue);
		fSigDigitsChoice.setEnabled(enableValue);
		fShowResidualsCheck.setEnabled(enableValue);
		fResidualPlotTypeChoice.setEnabled(enableValue);
		fShowNormResidualsCheck.setEnabled(enableValue);
        fNumericalFitChoice.setEnabled(enableValue);
        fNormDataCheck.setEnabled(enableValue);
        fFitTable.setEnabled(enableValue);
    }
    
    /**
     * Method to perform clean up and remove this Basic Fit
     */
    public void closeBasicFit() {
    
        // indexOf returns -1 once the dialog has been removed, so a second close through the
        // button or the window does nothing. sBasicFits and sFigHandles are parallel, so the same
        // index is dropped from both.
        int bfIndex = sBasicFits.indexOf(this);
        if (bfIndex != -1) {
            // Element hasn't yet been removed from list
            sBasicFits.removeElementAt(bfIndex);
            sFigHandles.removeElementAt(bfIndex);
            // Ask Matlab to clean up after the current figure
            Object[] args = new Object[3];
            args[0] = new String("bfitcleanup");
            args[1] = new Double(fCurrentFigure[0]);
            // The frame is not disposed here. CloseBasicFitCallback stores its position and
            // disposes it after the MATLAB cleanup completes.
            args[2] = new Double(fNumPanels);
            sCallback.fevalConsoleOutput(args, 0, fCloseBasicFitCallback);
        }
    }
    
    /**
     *  Remove all listeners from components
     */    
    private void removeAllListeners() {
        // Fit Table
        fFitTableModel.removeTableModelListener(fFitTableListener);
        // Show Equations
        fShowEquationsCheck.removeItemListener(fShowEquationsListener);
        fSigDigitsChoice.removeItemListener(fShowEquationsListener);
        // Show Residuals
        fShowResidualsCheck.removeItemListener(fShowResidualsListener);
        fResidualPlotTypeChoice.removeItemListener(fShowResidualsListener);
        fResidualPlotLocationChoice.removeItemListener(fShowResidualsListener);
        // Show Normalized Residuals
        fShowNormResidualsCheck.removeItemListener(fShowNormResidualsListener);
        // Numeric Results
        // Combo box for numeric fit choice
        fNumericalFitChoice.removeItemListener(fNumericFitListener);
        // S2W button for coefficients
        fCoefficientsS2WButton.removeActionListener(fSaveToWorkSpaceListener);
        // S2W button for equations
        fEvaluateS2WButton.removeActionListener(fSaveToWorkSpaceListener);
        // Evaluate
        fEvaluateButton.removeActionListener(fEvaluateListener);
        // Listen to carriage return
        fEvaluateTextField.removeActionListener(fEvaluateListener);
        // Plot Results
        fPlotResultsCheck.removeItemListener(fPlotResultsListener);
        // Normalize data (independent):
        fNormDataCheck.removeItemListener(fNormalizeDataListener);
    }

    /**
     *  Add all listeners back to components
     */    
    private void addAllListeners() {
        // Fit Table
        fFitTableModel.addTableModelListener(fFitTableListener);
        // Show Equations
        fShowEquationsCheck.addItemListener(fShowEquationsListener);
        fSigDigitsChoice.addItemListener(fShowEquationsListener);
        // Show Residuals
        fShowResidualsCheck.addItemListener(fShowResidualsListener);
        fResidualPlotTypeChoice.addItemListener(fShowResidualsListener);
        fResidualPlotLocationChoice.addItemListener(fShowResidualsListener);
        // Show Normalized Residuals
        fShowNormResidualsCheck.addItemListener(fShowNormResidualsListener);
        // Numeric Results
        // Combo box for numeric fit choice
        fNumericalFitChoice.addItemListener(fNumericFitListener);
        // S2W button for coefficients
        fCoefficientsS2WButton.addActionListener(fSaveToWorkSpaceListener);
        // S2W button for equations
		fEvaluateS2WButton.addActionListener(fSaveToWorkSpaceListener);
        // Evaluate
        fEvaluateButton.addActionListener(fEvaluateListener);
        // Listen to carriage return
        fEvaluateTextField.addActionListener(fEvaluateListener);
        // Plot evaluated results
        fPlotResultsCheck.addItemListener(fPlotResultsListener);
        // Normalize data (independent):
        fNormDataCheck.addItemListener(fNormalizeDataListener);
    }
        
        
    /**
    * Creates the Plot Fits panel of widgets
	*/
    private void createFitPanel() {
        // Create Plot Fits Panel:
		fFitPanel = new MJPanel( new BorderLayout() );
		fFitPanel.setBorder( BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder(getRes("groupbox.plot_fits")),
            BorderFactory.createEmptyBorder(0,10,0,10) ) );
		
		// Create the 'Check to display fits' label
		MJLabel label = new MJLabel( getRes("label.check_display_fits") );
		fFitPanel.add(label, BorderLayout.NORTH);
		
		// Create the fit table
		setupFitTable();
		fFitTableSP = new MJScrollPane(fFitTable);
		fFitPanel.add(fFitTableSP, BorderLayout.CENTER);
		
		// Create the checkbox panel
		MJPanel check_p = new MJPanel(new VertFlowLayout(3, 0, 0));
		// show equations checkbox
		check_p.add(fShowEquationsCheck);
		// significant digits combo box
		MJPanel sig_p = new MJPanel( new FlowLayout(FlowLayout.LEFT) );
		sig_p.setBorder( BorderFactory.createEmptyBorder(-5,13,0,5) );
		sig_p.add(fSigDigLabel);
		// The items must stay in order 2 to 5, because the code converts with index + 2 and
		// binfo[2] - 2.
		fSigDigitsChoice.addItem("2");
		fSigDigitsChoice.addItem("3");
		fSigDigitsChoice.addItem("4");
		fSigDigitsChoice.addItem("5");
		Dimension dim = fSigDigitsChoice.getPreferredSize();
        dim.width = 60;
		fSigDigitsChoice.setPreferredSize(dim);
		sig_p.add(fSigDigitsChoice);
		check_p.add(sig_p);
		// show residuals checkbox
		check_p.add(fShowResidualsCheck);
        // Panel for the residual plot options
        MJPanel resid_p = new MJPanel(new VertFlowLayout(3, 0, 0));
		resid_p.setBorder( BorderFactory.createEmptyBorder(5,18,5,5) );
		// Residual plot type combo box
		fResidualPlotTypeChoice.addItem( getRes("item.bar_plot") );
		fResidualPlotTypeChoice.addItem( getRes("item.scatter_plot") );
		fResidualPlotTypeChoice.addItem( getRes("item.line_plot") );
		resid_p.add(fResidualPlotTypeChoice);
	    // Residual plot location combo box
		fResidualPlotLocationChoice.addItem( getRes("item.subplot") );
		fResidualPlotLocationChoice.addItem( getRes("item.separate_figure") );
        resid_p.add(fResidualPlotLocationChoice);
        // show normalized residuals checkbox
        resid_p.add(fShowNormResidualsCheck);
        // Add the residual plotting panel to the full checkbox panel
        check_p.add(resid_p);
        // Both combo boxes in the resid_p panel should be of the same size
        Dimension dim1 = fResidualPlotLocationChoice.getPreferredSize();
        // This runs after both combos are filled, so the type combo takes the location combo's
        // size.
        fResidualPlotTypeChoice.setPreferredSize(dim1);
		fFitPanel.add(check_p, BorderLayout.SOUTH);
    }
		
    /*
     * Initializes the plot fit table model and the fit table itself.
     */
    private void setupFitTable() {
        String checkString = " ";
        String[] columnNames = {checkString, "Fit"};
        fFitTableModel = new FitTableModel();
        fFitTable = new MJTable(fFitTableModel);
        // 192 px fits all 12 rows without scrolling when rows are 16 px high.
        fFitTable.setPreferredScrollableViewportSize(new Dimension(180, 192));
        // Always the same columns
        fFitTableModel.setColumnIdentifiers(columnNames);
        // No column headers are displayed
        fFitTable.setTableHeader(null);
        // Show no grid lines
        fFitTable.setShowGrid(false);
        // Have a max width for the checkbox column
        fFitTable.getColumn(checkString).setMaxWidth(10);
        // Fit the columns to the table width
        fFitTable.sizeColumnsToFit(-1);

		// stringClass is loaded once and cached in the static field. The custom renderer
		// suppresses the selection highlight.
		fFitTable.setDefaultRenderer( stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, new CustomStringRenderer() );        
		
        // Only one selection allowed at a time:
        fFitTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Making the selection background the normal background hides selection for cells the
		// string renderer does not draw.
		fFitTable.setSelectionBackground(fFitTable.getBackground());
		
        // Now, add the rows to the model before any listeners added
        Object[] newRow = new Object[2];
        // Rows are added before any listener is attached, so no plot requests fire. The Boolean in
        // column 0 makes that column report Boolean.class. This row order must match the combo
        // items in createResultsPanel and the row indices sent to MATLAB.
        newRow[0] = new Boolean(false);
		newRow[1] = " " + getRes("fit_type.spline");
        // add row to model
		fFitTableModel.addRow(newRow);
		newRow[1] = " " + getRes("fit_type.hermite");
		fFitTableModel.addRow(newRow);
		newRow[1] = " " + getRes("fit_type.linear");
		fFitTableModel.addRow(newRow);
		newRow[1] = " " + getRes("fit_type.quadratic");
		fFitTableModel.addRow(newRow);
		newRow[1] = " " + getRes("fit_type.cubic");
		fFitTableModel.addRow(newRow);
		newRow[1] = " " + getRes("fit_type.4th_degree_polynomial");
		fFitTableModel.addRow(newRow);
		newRow[1] = " " + getRes("fit_type.5th_degree_polynomial");
		fFitTableModel.addRow(newRow);
		newRow[1] = " " + getRes("fit_type.6th_degree_polynomial");
		fFitTableModel.addRow(newRow);
		newRow[1] = " " + getRes("fit_type.7th_degree_polynomial");
		fFitTableModel.addRow(newRow);
		newRow[1] = " " + getRes("fit_type.8th_degree_polynomial");
		fFitTableModel.addRow(newRow);
		newRow[1] = " " + getRes("fit_type.9th_degree_polynomial");
		fFitTableModel.addRow(newRow);
		newRow[1] = " " + getRes("fit_type.10th_degree_polynomial");
		fFitTableModel.addRow(newRow);
    }
    
    /**
     * Initializes the data selector to contain all the current axes
     *   plottable data. Calls bfitopen to get all the information
     *   that initializes the GUI.
     */
    private void initDataSelector() {

        // All numerical fitting widgets should be disabled to start with
        enableNumericDependencies(false);
        // Select the empty entry of the numeric fit combo box:
        fNumericalFitChoice.setSelectedIndex(NUM_FIT_CHOICES);
        // Initialize the data list and the basic fit struct:
        Object[] args = new Object[3];
        args[0] = new String("bfitopen");
        args[1] = fCurrentFigure;
        args[2] = new String("bf");
        // This requests 10 outputs, which InitDataChange takes as the initialise case. The frame
        // is shown only when RunnableInit runs.
        sCallback.fevalConsoleOutput(args, 10, new InitDataCallback());
    }   
    
    /*
     * Convert a list of objects into an array of doubles.
     *
     */
    private static double[] object2double(final Object[] dataObj) {
        double[] data;
        int numVals;
        // A null or empty list yields an empty array, which RunnableInit treats as no axes.
        if (dataObj == null || dataObj.length == 0) return new double[0];
        numVals = dataObj.length;
        data = new double[numVals];
        for (int i = 0; i < numVals; i++){
            if (dataObj[i] instanceof Double) {
                data[i] = ((Double)dataObj[i]).doubleValue();
            } else {
                // Non-Double entries must be arrays, and only element 0 is read. Array.getDouble
                // throws IllegalArgumentException for a non-array and
                // ArrayIndexOutOfBoundsException for an empty one.
                data[i] = Array.getDouble(dataObj[i],0);
            }
        }
        return data;
    }

    /* 
    * Creates the Numerical Results Panel which holds the combo box to
	* choose the numeric fit and the results text area.
	*/
    private void createResultsPanel() {
        // Results Panel:
        fResultsPanel = new MJPanel();
        GridBagLayout gridBag = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        fResultsPanel.setLayout(gridBag);
        //
        // Create the label 'Fit' and combo box for selecting fit:
        MJPanel fit_p = new MJPanel( new FlowLayout(FlowLayout.LEFT) );
        fit_p.add( new MJLabel( getRes("label.fit") ) );
        fNumericalFitChoice.addItem( getRes("fit_type.spline") );
        fNumericalFitChoice.addItem( getRes("fit_type.hermite") );
        fNumericalFitChoice.addItem( getRes("fit_type.linear") );
        fNumericalFitChoice.addItem( getRes("fit_type.quadratic") );
        fNumericalFitChoice.addItem( getRes("fit_type.cubic") );
        fNumericalFitChoice.addItem( getRes("fit_type.4th_degree_polynomial") );
        fNumericalFitChoice.addItem( getRes("fit_type.5th_degree_polynomial") );
        fNumericalFitChoice.addItem( getRes("fit_type.6th_degree_polynomial") );
        fNumericalFitChoice.addItem( getRes("fit_type.7th_degree_polynomial") );
        fNumericalFitChoice.addItem( getRes("fit_type.8th_degree_polynomial") );
        fNumericalFitChoice.addItem( getRes("fit_type.9th_degree_polynomial") );
        fNumericalFitChoice.addItem( getRes("fit_type.10th_degree_polynomial") );
        // The blank entry must stay last, at index NUM_FIT_CHOICES (12), which several places
        // treat as no fit.
        fNumericalFitChoice.addItem("");
        fit_p.add(fNumericalFitChoice);
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.weighty = 0.2;
        gridBag.setConstraints(fit_p, constraints);
        fResultsPanel.add(fit_p);
        // Create the label for the text box displaying the Coefficients and 
        // Norm of Residuals
        MJLabel label = new MJLabel( getRes("label.coeffs_and_norms") );
        constraints.weighty = 0.1;
        gridBag.setConstraints(label, constraints);
        fResultsPanel.add(label);
		// Create a non-editable textbox for the actual results
		fNumericFitTextArea.setEditable(false);
        //
		fNumericFitTextArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
        constraints.weighty = 0.1;
		MJScrollPane fNumericFitTextAreaSP =
                                 new MJScrollPane(fNumericFitTextArea);
        gridBag.setConstraints(fNumericFitTextAreaSP, constraints);
        fResultsPanel.add(fNumericFitTextAreaSP);
        // Create the 'Save to Workspace' button 
        MJPanel saveCoeffsPanel = new MJPanel( new FlowLayout() );
        gridBag.setConstraints(saveCoeffsPanel, constraints);
		saveCoeffsPanel.add(fCoefficientsS2WButton);
        fResultsPanel.add(saveCoeffsPanel);
    }
    
    
    /*
     * Creates the Evaluate panel which holds the text field for the
	 * points to evaluate at plus the results table.
	 */
    private void createEvaluatePanel() {
		fEvalTableModel = new EvalTableModel();
		fEvalTable = new MJTable(fEvalTableModel);
        fEvalTable.setPreferredScrollableViewportSize(new Dimension(150, 120));
		fEvalTable.setDefaultRenderer( stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass, new CustomStringRenderer() );        
		// The string array defined near the top of this file defines
        // the column titles.
        fEvalTableModel.setColumnIdentifiers(evalTableColumnNames);
        // Fit the columns to the table width
        fEvalTable.sizeColumnsToFit(-1);
		fEvalTableSP = new MJScrollPane(fEvalTable, MJScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, MJScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		fEvalBox = new Box(BoxLayout.Y_AXIS);
		fEvalBox.add(Box.createVerticalStrut(24));
        // Create the Evaluate subpanel
		MJPanel fEvaluatePanel = new MJPanel( new VertFlowLayout(3, 0, 0) );
        fEvaluatePanel.setBorder( BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder(getRes("groupbox.findy")),
            BorderFactory.createEmptyBorder(0,10,0,10) ) );
    
		// Create the label panel
		MJPanel label_p = new MJPanel( new GridLayout(3, 1) );
        // labels
		MJLabel label1 = new MJLabel( getRes("label.enter_values") );
		MJLabel label2 = new MJLabel( getRes("label.matlab_expression") );
		MJLabel label3 = new MJLabel( getRes("label.as_x") );

		label_p.add(label1);
		label_p.add(label2);
		label_p.add(label3);
		fEvaluatePanel.add(label_p);
		
		// create the expression panel
		MJPanel textfield_p = new MJPanel( new FlowLayout(FlowLayout.LEFT) );
        textfield_p.setBorder( BorderFactory.createEmptyBorder(0,-5,0,-5) );
		textfield_p.add(fEvaluateTextField);
		textfield_p.add(fEvaluateButton);

		MJPanel fEvaluateInnerPanel = new MJPanel( new BorderLayout() );
        fEvaluateInnerPanel.add(textfield_p, BorderLayout.NORTH);
		fEvaluateInnerPanel.add(fEvalTableSP, BorderLayout.CENTER);
		// Bottom of Inner Evaluate Panel just has 'Save to Workspace' button
		MJPanel buts_p = new MJPanel( new FlowLayout(FlowLayout.CENTER) );
        buts_p.add(fEvaluateS2WButton);
        fEvaluateInnerPanel.add(buts_p, BorderLayout.SOUTH);
		fEvaluatePanel.add(fEvaluateInnerPanel);
        
        // Bottom of evaluate panel
		fEvaluatePanel.add(fPlotResultsCheck);

		fEvalBox.add(fEvaluatePanel);
    }
    
    /** Constructs the left-right results panel. */
    private void createResultsEvalPanel() {
        fResultsEvalPanel = new MJPanel();
        fResultsEvalPanel.setBorder(
            BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder(getRes("groupbox.numerical_results")),
            BorderFactory.createEmptyBorder(0,10,0,10)));
        fResultsEvalBox = new Box(BoxLayout.X_AXIS);
    }

    /** Constructs the panel showing only the numeric results. */
    private void createResultsOnlyPanel() {
        fResultsOnlyPanel = new MJPanel();
        fResultsOnlyPanel.setBorder( 
            BorderFactory.createCompoundBorder( 
            BorderFactory.createTitledBorder(getRes("groupbox.numerical_results")), 
            BorderFactory.createEmptyBorder(0,10,0,10) ));
    }
    
    
    /**
    * Private inner class that performs the action when the expand button is
	* hit by the user.
    */
	private class ExpandListener implements ActionListener {
        
        public void actionPerformed(ActionEvent action) {
            // The frame is hidden and the resize listener removed while panels are swapped.
            // Otherwise a pack() that shrinks below the old fMinSize would trigger resize() and be
            // pushed back to the previous minimum. The listener is re-added only after fMinSize is
            // reset to the new packed size.
            fFrame.setVisible(false);
            fFrame.removeComponentListener(fResizeListener);
            // One panel shown: add the numeric results panel
            if (fNumPanels == 1) {
                fNumPanels++;
                // The expand button is removed and re-added so the right-aligned FlowLayout keeps
                // the collapse button to its left. At two panels both buttons are shown.
                botPanel_r.remove(fExpandBut);
                botPanel_r.add(fCollapseBut);
                botPanel_r.add(fExpandBut);
                fResultsOnlyPanel.add(fResultsPanel);
                fUtilPanel.add(fResultsOnlyPanel);
            }
            // Two panels shown: show the results together with the
            // evaluate panel
            else if (fNumPanels == 2) {
                fNumPanels++;
                // At three panels only the collapse button remains.
                botPanel_r.remove(fExpandBut);
                fResultsOnlyPanel.remove(fResultsPanel);
                fUtilPanel.remove(fResultsOnlyPanel);
                // fResultsPanel moves between fResultsOnlyPanel and fResultsEvalBox as the layout
                // changes. It is removed from its old holder before being added to the new one.
                fResultsEvalBox.add(fResultsPanel);
                fResultsEvalBox.add(fEvalBox);
                fResultsEvalPanel.add(fResultsEvalBox);
                fUtilPanel.add(fResultsEvalPanel);
            }
            fFrame.pack();
            // Get a new minimum size for the frame (panel already packed) 
            fMinSize = fFrame.getSize();
            // fMinSize is now the packed size of the current layout. resize() will not let the
            // user shrink the frame below what the visible panels need.
            fOldBounds = fFrame.getBounds();
            fFrame.repaint();
            // Re-add the resize listener
            fFrame.addComponentListener(fResizeListener);
            fFrame.setVisible(true);
            fVisiblePanels = fNumPanels;
        }
    }
	
	         
    /**
    * Private inner class that performs the action when the collapse button is
	* hit by the user.
    */
    private class CollapseListener implements ActionListener { 
        
         public void actionPerformed(ActionEvent action) {  
             // Same order as expanding. Without removing the listener, the smaller packed frame
             // would be enlarged again to the minimum recorded for the wider layout.
             fFrame.setVisible(false);
             fFrame.removeComponentListener(fResizeListener);
             // Three panels shown: remove the evaluate panel
             if (fNumPanels == 3) {
                 fNumPanels--;
                 // Adding the expand button after the collapse button restores the two-panel
                 // order.
                 botPanel_r.add(fExpandBut);
                 fResultsEvalBox.remove(fResultsPanel);
                 fResultsEvalBox.remove(fEvalBox);
                 fResultsEvalPanel.remove(fResultsEvalBox);
                 fUtilPanel.remove(fResultsEvalPanel);
                 fResultsOnlyPanel.add(fResultsPanel);
                 fUtilPanel.add(fResultsOnlyPanel);
             }
             // Two panels shown: remove the numeric results panel
             else if (fNumPanels == 2) {
                 fNumPanels--;
                 // Back at one panel, only the expand button remains.
                 botPanel_r.remove(fCollapseBut);
                 fResultsOnlyPanel.remove(fResultsPanel);
                 fUtilPanel.remove(fResultsOnlyPanel);
              }
              fFrame.pack();
              // Get a new minimum size for the frame (panel already packed) 
              fMinSize = fFrame.getSize();
              fOldBounds = fFrame.getBounds();
              fFrame.repaint();
              // Re-add the resize listener
              fFrame.addComponentListener(fResizeListener);
              fFrame.setVisible(true);
              fVisiblePanels = fNumPanels;
         }
     }
         
    /**
     * Initialize the minimum size the frame should be resized to
     */
    private void initMinimumSize() {
        // Set a minimum value for the frame
        fMinSize = fFrame.getSize();
        // This runs after the first pack() and setLocation, so the minimum is the packed one-panel
        // size.
        fOldBounds = fFrame.getBounds();
        // Create Listener and add it to frame
        fResizeListener = new ResizeListener();
        // This replaces the instance created with the field. Every later removal goes through the
        // field, so this is the instance they detach.
        fFrame.addComponentListener(fResizeListener);
    }
    
    /**
     * Detects when the frame has been resized
     */
    private class ResizeListener extends ComponentAdapter {
       
        /**
         * Executes when the window is resized
         **/
        public void componentResized(ComponentEvent e) {
            // resize() detaches this listener before calling setBounds and re-adds it afterwards.
            // The bounds change it makes therefore does not re-enter it.
            resize();
        }
        
        /**
         * Executes when the window is moved
         **/
        public void componentMoved(ComponentEvent e) {
            // Moves also run resize() so that fOldBounds follows the frame's position. Without
            // that, the next resize would compare against a stale x or y and misjudge which edge
            // was dragged.
            resize();
        }
    }
    
    /**
     * Checks and corrects window sizes to see if they comply with the 
     * specifications
     */
    private void resize() {
        // Remove the listener so we don't receive our own events.
        fFrame.removeComponentListener(fResizeListener);
        // Get current bounds
        Rectangle bounds = fFrame.getBounds();
        // Check frame sizes
        if ((bounds.width < fMinSize.width) || 
            (bounds.height < fMinSize.height)) {
               
            // Only sizes below fMinSize are corrected. A frame at or above the minimum keeps its
            // bounds, and only fOldBounds is refreshed below.
            Rectangle newBounds = new Rectangle();
            // Check width
            if (bounds.width < fMinSize.width) {
                newBounds.width = fMinSize.width;
                // Check for move:
                //    if only right-bottom corner of frame is being moved,
                // position of top-left corner should be unchanged;
                // On the other hand, if top-left corner was moved and 
                // the width was incorrect, then the top-left corner should
                // be changed to preserve the bottom-right corner
                if (bounds.x == fOldBounds.x) {
                    // An unchanged left edge means the right side was dragged. The left edge stays
                    // put and the frame grows to the right.
                    newBounds.x = fOldBounds.x;
                } else {
                    // The left edge moved, so the user dragged from the left. Shifting x keeps the
                    // right edge fixed. For example, x 100, width 300 and minimum 400 give x 0 and
                    // width 400, with the right edge still at 400.
                    newBounds.x = bounds.x + (bounds.width - fMinSize.width);
                }
            } else {
                newBounds.width = bounds.width;
                newBounds.x = bounds.x;
            }
            // Check height
            if (bounds.height < fMinSize.height) {
                newBounds.height = fMinSize.height;
                    if (bounds.y == fOldBounds.y) {
                    newBounds.y = fOldBounds.y;
                } else {
                    // The same rule applies vertically: a moved top edge is shifted up so the
                    // bottom edge stays where the user left it.
                    newBounds.y = bounds.y + (bounds.height - fMinSize.height);
                }
            } else {
                newBounds.height = bounds.height;
                newBounds.y = bounds.y;
            }
            // Set the new bounds for the frame
            fFrame.setBounds(newBounds);
            // Frame must be validated to setBounds
            fFrame.validate();
        }
        // Reset the current bounds
        fOldBounds = fFrame.getBounds();
        // Reset the listener
        fFrame.addComponentListener(fResizeListener);
    }    
    
    private class CustomStringRenderer extends DefaultTableCellRenderer {
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// Selection and focus are always passed as false, so string cells never show a
			// highlight or a focus border.
			super.getTableCellRendererComponent(table, value, false, false, row, column);
			return this;
		}
		
	}
    
    /**
     * Table model for the plot fits table
     */
    class FitTableModel extends DefaultTableModel {
        
        public FitTableModel() {
            super();
        }
        
        public FitTableModel(Object[][] data, Object[] columnNames) {
            super(data, columnNames);
        }
        
        public FitTableModel(Object[] columnNames, int numRows) {
            super(columnNames, numRows);
        }
        
        /**
         * Returns the class of the first non-null value in the column
         **/
        public Class getColumnClass(int col) {
            // Column 0 is filled with Booleans, so it reports Boolean.class, and JTable renders
            // and edits it as a checkbox. Column 1 reports String. With no rows, every column
            // falls back to Object.
            Class classObj = objectClass == null ? (objectClass = loadClass("java.lang.Object")) : objectClass;
            Object val;
            int sz = this.getRowCount();
            for (int i=0; i<sz;i++){
                val = this.getValueAt(i,col);
                if (val!=null) {
                     classObj = val.getClass();
                     break;
                }
            }
            return classObj;
        }
        
        /**
         * Only the checkbox column is editable; asking about any other
         * cell toggles the checkbox of that row instead.
         **/
        public boolean isCellEditable(int row, int col) {
            // JTable asks this whenever a cell might be edited, for example on a click. For any
            // non-Boolean column the answer has a side effect: it flips that row's checkbox, then
            // refuses the edit. Clicking a fit name therefore toggles its row. The setValueAt
            // fires an UPDATE event that reaches FitTableListener and plots or removes the fit.
            if (getColumnClass(col) == (booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass)) {
                    return true;
            } else {
				Boolean valueObj = (Boolean)fFitTableModel.getValueAt(row,0);
				fFitTableModel.setValueAt(new Boolean(!valueObj.booleanValue()), row, 0);
				
                return false;
            }
        }
    }
    
    /**
     * Non-editable table model for the evaluate table
     **/
    class EvalTableModel extends DefaultTableModel {
        
        /**
         * Returns the class of the first non-null value in the column
         **/
        public Class getColumnClass(int col) {
            Class classObj = objectClass == null ? (objectClass = loadClass("java.lang.Object")) : objectClass;
            Object val;
            int sz = this.getRowCount();
            for (int i=0; i<sz;i++){
                val = this.getValueAt(i,col);
                if (val!=null) {
                     classObj = val.getClass();
                     break;
                }
            }
            return classObj;
        }
        
        public boolean isCellEditable(int row, int col) {
            return false;
        }
    }

    
    /**
     * Image filter that replaces one colour with another, or with
     * transparency when newRgb is -1.
     */
    public class IconButtonImageFilter extends RGBImageFilter {
	
	private int newRgb;
	private int oldRgb;

	public IconButtonImageFilter(int oldRgb, int newRgb) {
	    super();
	    this.newRgb = newRgb;
	    this.oldRgb = oldRgb;
	    // filterRGB ignores x and y, so filtering an indexed image's palette gives the same result
	    // as filtering each pixel.
	    canFilterIndexColorModel = true;
	}
	
	public int filterRGB(int x, int y, int rgb) {
	    DirectColorModel cm = (DirectColorModel) ColorModel.getRGBdefault();
	    
	    int red = cm.getRed(rgb);
	    int blue = cm.getBlue(rgb);
	    int green = cm.getGreen(rgb);
	    
	    // Alpha is left out of the comparison, so a translucent pixel of the matching colour is
	    // replaced too.
	    boolean isOldRgb = ((red == cm.getRed(oldRgb)) & (green == cm.getGreen(oldRgb)) & (blue == cm.getBlue(oldRgb)));
	    
	    if (isOldRgb) {
		// -1 means transparent. The value 0 is fully transparent black.
		if (newRgb == -1) return 0;
		// The replacement is forced opaque by setting the alpha byte, so 0xFFFFFF yields opaque
		// white.
		return 0xFF000000 | newRgb;
	    } else {
		return rgb;
	    }
	}
    }

    /**
     * The Data Selection Combo box listener
     */
    private class DataSelectorChoiceListener implements ItemListener {
        /**
         * Called when the user selects an item from the data selector
         */
        public void itemStateChanged(ItemEvent e) {
            // Only process the event of the item is selected
            if (e.getStateChange() == ItemEvent.SELECTED) { 
                // Disable the GUI options until done with callback
                enableBasicFit(false);
                // Get the newly selected data set
                MJComboBox comboBox = (MJComboBox)e.getSource();
                // Selector index i maps to fHandleList[i], since both are filled in the same
                // order. Every widget stays disabled until the update callback re-enables them.
                int axesNum = comboBox.getSelectedIndex();
                // assign the selected data handle to fCurrentData:
                fCurrentData = fHandleList[axesNum];
                // Clear the Evaluate Table and disable 'S2W' button:
                fEvalTableModel.setNumRows(0); 
		        fEvaluateS2WButton.setEnabled(false);
                // Build up the update callback
                Object[] args = new Object[4];
                args[0] = new String("bfitupdate");
                args[1] = new Double(fCurrentFigure[0]);
                args[2] = new Double(fCurrentData);
                // This requests 8 outputs, which InitDataChange recognises by array length as the
                // update case.
                args[3] = new Double(fNumPanels);

                // Make the call to Matlab which will
                // call the data update callback when finished
                sCallback.fevalConsoleOutput(args, 8, fDataChangedCallback);
            }   
        }                
    }

	/**
	  * The Fit Table Listener which listens for checkbox selections
	  */
    private class FitTableListener implements TableModelListener {
       
        /**
         * Called when a checkbox in the fit table changes
         */
        public void tableChanged(TableModelEvent tablemodelevent) {
            // Only process updates of cell values
            if (tablemodelevent.getType() == TableModelEvent.UPDATE) { 
                // Find which row changed: 
                fPlotFitsRow = tablemodelevent.getFirstRow();
                // Only UPDATE events are handled, so the addRow and setNumRows calls elsewhere
                // never plot. setValueAt on one cell reports that row as the first row, so this is
                // the toggled row.
                Boolean valueObj = 
                    (Boolean)fFitTableModel.getValueAt(fPlotFitsRow, CB_COL_NUM);

                // fPlotFitsRow and fShowFit are read later by plotFit and by the plot-fit
                // callbacks, so they must be set before plotFit runs.
                if (valueObj.booleanValue()) {
                    // Show the fit
                    fShowFit = 1;
                } else {
                    // The checkbox was unchecked, so the fit is removed
                    fShowFit = 0;
                }
                // Now need to plot the fit!
                plotFit();
             }
         } 
      }
   

	/**
     * The Save To Workspace Listener for the buttons that 
     * save a fit and the evaluated results to the workspace.
     */
    private class SaveToWorkSpaceListener implements ActionListener { 

        /**
         * Called when the user clicks on either the coefficients or evaluate
         * save to workspace button.
         */
        public void actionPerformed(ActionEvent actionevent) {
            MJButton selector = (MJButton) actionevent.getSource();
            // Both save buttons share this listener and are told apart by identity.
            if (selector == fCoefficientsS2WButton) {
                Object[] args = new Object[3];
                args[0] = new String("bfitsavefit");
                args[1] = new Double(fCurrentData);
                args[2] = new Integer(fNumericalFitChoice.getSelectedIndex());
                sCallback.fevalConsoleOutput(args);
            }
            else if (selector == fEvaluateS2WButton) {
                Object[] args = new Object[2];
                args[0] = new String("bfitsaveresults");
                args[1] = new Double(fCurrentData);
                sCallback.fevalConsoleOutput(args);
            }
            else {
                System.out.println("Something weird in SaveToWorkspaveListener");
            } 
        }
     }
          
	private class HelpCloseListener implements ActionListener {
		public void actionPerformed(ActionEvent action) {
			if (action.getSource() == fHelpBut) {
				sCallback.fevalConsoleOutput(new Object[] { "bfithelp", "bf" });
			} else if (action.getSource() == fCloseBut) {
				// This takes the same path as closing the window through DTWindowHandler.
				closeBasicFit();
			} else {
				System.out.println("Something seriously wrong in HelpCloseListener");
			}
		}
	}
	
   /**
	* Private class to execute when 'Show Normal Residuals' is checkbox selected
	*/
   private class ShowNormResidualsListener implements ItemListener {
         
        public void itemStateChanged(ItemEvent e) {
        // Only need to do anything if 'Residual Plots' is currently checked
            if (fShowResidualsCheck.isSelected()) {
                // Normalized residuals belong to the residual plot, so nothing is sent while it is
                // off. Turning residuals on later sends this flag along with the rest from
                // ShowResidualsListener.
                Object[] args = new Object[3];
                args[0] = new String("bfitcheckshownormresiduals");
                if ( fShowNormResidualsCheck.isSelected() ) {
                    args[1] = new Integer(1);
                } else {
                    args[1] = new Integer(0);
                }
                args[2] = new Double(fCurrentData);
                // Make the call to Matlab
                sCallback.fevalConsoleOutput(args);
            }
        }
    }
       
   /**
	* Private class to execute when 'Show Equations' is checkbox selected
	*/
   private class ShowEquationsListener implements ItemListener {
         
        /**
         * This listener is also registered on the digits combo box, so a change of digits resends
         * the equations flag with the new count.
         */
        public void itemStateChanged(ItemEvent e) {
            // Now build the args for the Matlab call
            Object[] args = new Object[4];
            args[0] = new String("bfitcheckshowequations");
            int showEqnsCheckboxVal = 0;
            // Find whether the Show Equations Checkbox is checked and set
            // the value of the variable accordingly
            if (fShowEquationsCheck.isSelected()) {
                showEqnsCheckboxVal = 1;
            } 
            args[1] = new Integer(showEqnsCheckboxVal);
            args[2] = new Double(fCurrentData);
            // This uses the same index-to-digits mapping as plotFit: index 0 sends 2.
            args[3] = new Integer(fSigDigitsChoice.getSelectedIndex()+2);
            // Make the call to Matlab
            sCallback.fevalConsoleOutput(args);
        }
    }

   /**
	* Private class to execute when the 'Plot Residuals' checkbox or the
	* residual plot combo boxes are changed.
	*/
   private class ShowResidualsListener implements ItemListener {
        
        public void itemStateChanged(ItemEvent e) {
            // Now build the 6-entry args array for bfitcheckplotresiduals
            Object[] args = new Object[6];
            args[0] = new String("bfitcheckplotresiduals");
            if ( fShowResidualsCheck.isSelected() ) {
                // Check the residuals
                args[1] = new Integer(1);
            } else {
                // Uncheck the residuals
                args[1] = new Integer(0);
            }
            args[2] = new Double(fCurrentData);
            args[3] = new Integer(fResidualPlotTypeChoice.getSelectedIndex());
            // Specify current axes on which to plot:  1 = current, 0 = new
            // Must reverse plot locations here since in GUI: 0=subpl, 1=new fig
            if (fResidualPlotLocationChoice.getSelectedIndex() == 1) {
                args[4] = new Integer(0);
            } else {
                args[4] = new Integer(1);
            }
            if ( fShowNormResidualsCheck.isSelected() ) {
                args[5] = new Integer(1);
            } else {
                args[5] = new Integer(0);
            }
            // If the item that was selected is not the "Plot Residuals"
            // checkbox and "Plot Residuals" is not checked, do nothing
            if (!( (e.getItem() != fShowResidualsCheck) 
					&& (!fShowResidualsCheck.isSelected()) )) {
                // e.getItem() is the checkbox itself only for the checkbox's own events; combo box
                // events carry the selected item instead. A combo change is therefore sent only
                // while residuals are plotted, while toggling the checkbox is always sent.
                sCallback.fevalConsoleOutput(args);
            }       
        }
    }

   /**
	* Private inner class that performs the action to be executed when "Normalized Data"
	* checkbox is selected.
	*/
   private class NormalizeDataListener implements ItemListener {
         
         public void itemStateChanged(ItemEvent e) {
              // Now build the args for the Matlab call
              Object[] args = new Object[3];
              args[0] = new String("bfitnormalizedata");
              int normalizeDataCheckBoxVal = 0;
              // Find whether the Normalize Data Checkbox is checked and set
              // the value of the variable accordingly
              if (fNormDataCheck.isSelected()) {
                 normalizeDataCheckBoxVal = 1;
              }
              args[1] = new Integer(normalizeDataCheckBoxVal);
              // This requests 3 outputs, which RunnableNormalize reads as the X strings, the Y
              // strings and the results text.
              args[2] = new Double(fCurrentData);
				// Make the call to Matlab
                sCallback.fevalConsoleOutput(args, 3, fNormalizeDataCallback);
          }
     }
		
	   
	/**
	* The listener for the Evaluate button and the evaluate text field.
	*/
    private class EvaluateListener implements ActionListener { 
        // Method to call when the Evaluate button is hit 
        public void actionPerformed(ActionEvent action) {
            // Set up the param and callback
            Object[] args = new Object[5];
            args[0] = new String("bfitevalfitbutton");
            args[1] = new Double(fCurrentData);
            // The index is sent as is, with no -1 mapping for the blank entry. This listener is
            // also on the text field, so pressing Enter there evaluates as well.
            args[2] = new Integer(fNumericalFitChoice.getSelectedIndex());
            args[3] = fEvaluateTextField.getText();
            if ( fPlotResultsCheck.isSelected() ) {
                args[4] = new Integer(1);
            } else {
                args[4] = new Integer(0);
            }
            // Make the call to Matlab
            sCallback.fevalConsoleOutput(args, 2, fEvaluateCallback);
		}
	}
	
	/**
	 * The listener for the 'Plot Results' checkbox in the Evaluate
	 * group.
	 */
	private class PlotResultsListener implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			// Set up the Matlab call
			Object[] args = new Object[4];
			args[0] = new String("bfitcheckplotresults");
            if ( fPlotResultsCheck.isSelected() ) {
               args[1] = new Integer(1);
            } else {
               args[1] = new Integer(0);
            }
            args[2] = new Double(fCurrentData);
			args[3] = new Integer(fNumericalFitChoice.getSelectedIndex());
            // Make the call
			sCallback.fevalConsoleOutput(args);
		}
	}
       

	/**
     * The item listener for the numeric fit combo box
     */
    private class NumericFitListener implements ItemListener { 
     
        public void itemStateChanged(ItemEvent e) {
            // Only process the event of the item is selected
            if (e.getStateChange() == ItemEvent.SELECTED) { 
                // Clear the Evaluate Table
                fEvalTableModel.setNumRows(0); 
		        fEvaluateS2WButton.setEnabled(false); 
                // First, find out the number the user selected
                MJComboBox comboBoxObj = (MJComboBox)e.getSource();
                // The evaluated values belong to the previously selected fit, which is why the
                // table is cleared first.
                fNumericResultsRow = comboBoxObj.getSelectedIndex();
                // Enable/Disable the numeric fit options
                if (fNumericResultsRow == NUM_FIT_CHOICES) {
                   // 'No fit' selected => no Numeric results
                   enableNumericDependencies(false);
                } else {
                   // A fit was selected so the user can make full use
                   //    of the widgets pertaining to the numeric results
                   enableNumericDependencies(true);
                }
                // This runs after enabling, so the request uses the new row. The blank row is sent
                // as -1.
                numericResults();
            }
        }
    }
      
    /**
     * After the fit has been evaluated, asks Matlab to calculate the fit
     * for the numeric results.
     */
    private class NumericResultsCallback implements CompletionObserver {
        
        public void completed(int nargout, Object value) {
            Object[] args = new Object[3];
            args[0] = new String("bfitcalcfit");
            args[1] = new Double(fCurrentData);
            if (fNumericResultsRow != NUM_FIT_CHOICES) {
                args[2] = new Integer(fNumericResultsRow);
            } else {
                // Show no fit which is Matlab value -1
                args[2] = new Integer(-1);
            }
            // Make the second Matlab call to calculate the fit
            sCallback.fevalConsoleOutput(args, 2, fSecondNumericResultsCallback);         
       }
    }
    
    /**
     * Updates the numeric results with the calculated fit.
     */
    private class SecondNumericResultsCallback implements CompletionObserver {
        
        public void completed(int nargout, Object value) {
            // The output layout matches PlotFitCallback: text, then an error array. It corresponds
            // to the 2 outputs requested for bfitcalcfit.
            Object[] outputs = (Object[])value;
            fNumResultsStr = (String)outputs[0];
            double[] temp = (double[])outputs[1];
            fFitError = temp[0];
            validUpdate();
        }
        
        // an overload for a simplified version of the two Java callbacks.
        public void completed(int nargout, String numResultsStr, double error) {
            // Store the values that were passed in from the Matlab 
            //    callback.
            fNumResultsStr = numResultsStr;
            fFitError = error;
            validUpdate();
        }    
        
        private void validUpdate() {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
            // The text is set first, but on a failure or no fit, enableNumericDependencies(false)
            // below clears it again. The listener is detached around the reset to the blank entry
            // so numericResults is not called again, which would start another round trip.
            fNumericFitTextArea.setText(fNumResultsStr);

            // Set the Numeric Fit Choice to the "No Fit" entry which is the
            // last one in the list if there was a problem computing the fit
            if ((fFitError != 0) || (fNumericResultsRow == NUM_FIT_CHOICES)) {
               // Remove the Item Listener so that the change of selection
               // does not fire it
               fNumericalFitChoice.removeItemListener(fNumericFitListener);
   
               // Set the Numeric Fit Choice to the "No Fit" entry which is the
               // last one in the list
               fNumericalFitChoice.setSelectedIndex(NUM_FIT_CHOICES);
               // disable the save to wkspc buttons
               // and associated elements
               enableNumericDependencies(false);
               // Re-Add the listener so that things work in the future
               fNumericalFitChoice.addItemListener(fNumericFitListener);
            } else { // Must update the save to workspace and display string
               enableNumericDependencies(true);
            }
            // Reset the position of the caret to the top of the textarea
            fNumericFitTextArea.setCaretPosition(0);
                }
            });
         }
    }
    
    /**
     * Updates the numeric results in the Swing thread after a fit was plotted.
     */
    private class RunnablePlotFit implements Runnable {
        
        public RunnablePlotFit() {} 

        public void run() {

            // Clear the evaluate table
            fEvalTableModel.setNumRows(0);
            fEvaluateS2WButton.setEnabled(false);

            // Must have ItemListener removed so that changing the
            // combo box selection does not fire it
            fNumericalFitChoice.removeItemListener(fNumericFitListener);
            // Reset the combo box to be the selected fit in the Plot Fits Tab.
            fNumericalFitChoice.setSelectedIndex(fPlotFitsRow);
             // fPlotFitsRow is a fit table row and also a valid combo index, because both list the
             // fits in the same order. The combo listener is detached, so that selection starts no
             // numeric results request.
             if (fFitError == 0) {
                 // Corresponding results for the last row selected exist so 
                 // they can be displayed
                 fNumericFitTextArea.setText(fNumResultsStr);
                 enableNumericDependencies(true);
             } else {
                 // Remove the listener so the call back does not fire when a
                 // programmatic event occurs.
                 fFitTableModel.removeTableModelListener(fFitTableListener);
                 // An error occurred and the fit could not be computed
                 fNumericFitTextArea.setText("");
                 // Disable the numeric results controls
                 enableNumericDependencies(false);
                 // Set the checkbox in the row 'fPlotFitsRow' to unchecked:
                 fFitTableModel.setValueAt(new Boolean(false), fPlotFitsRow, CB_COL_NUM);
                 // Set combo box to have selected 'No Fit.'
                 fNumericalFitChoice.setSelectedIndex(NUM_FIT_CHOICES);
                 // Must now turn back on all TableModelListener
                 fFitTableModel.addTableModelListener(fFitTableListener);
             }
             // Reset the position of the cursor to the top of the textarea
             fNumericFitTextArea.setCaretPosition(0);
             // reset the listener to be the callback listener for 
             // the drop down box
             fNumericalFitChoice.addItemListener(fNumericFitListener);
         }
    }

    /**
     * Called when the fit just checked in the fits table has been
     *     evaluated for the numeric results.
     */
    private class SecondPlotFitCallback implements CompletionObserver {
        
        /**
         * The GUI work is deferred to the Swing thread. The shared runnable reads the fields
         * PlotFitCallback stored.
         */
        public void completed(int nargout, Object value) {
            // Runs fRunnablePlotFit in the Java Swing thread
            SwingUtilities.invokeLater(fRunnablePlotFit);
        }
    }
    
    /**
     * This class gets the numeric results for a fit that must be 
     * computed for the fit chosen for display:
     */
    private class PlotFitCallback implements CompletionObserver {
        
        /**
         * outputs[0] is the results text. outputs[1] is a double array whose first element is
         * nonzero on a fit error. This matches the 2 outputs requested in plotFit.
         */
        public void completed(int nargout, Object value) {
            Object[] outputs = (Object[])value;
            fNumResultsStr = (String)outputs[0];
            double[] temp = (double[])outputs[1];
            fFitError = temp[0];
            doUpdate();
        }
        
        // an overload for the simplified versions of the two Java callbacks
        public void completed(int nargout, String numResultsStr, double error) {
            // Store the values that were passed in from the Matlab 
            //    callback.
            fNumResultsStr = numResultsStr;
            fFitError = error;
            doUpdate();
        }    
        
        /**
         * This runs after bfitcheckfitbox. A second round trip is made only when a fit was just
         * switched on that is not the one shown in the numeric results, or when the fit failed.
         * The GUI is then updated by RunnablePlotFit, using the fNumResultsStr and fFitError
         * stored here.
         */
        private void doUpdate() {
             // Recompute the numeric results if a fit was just checked that
             // differs from the numeric result currently chosen, or if an
             // error occurred
             if (((fShowFit == 1) && 
                    (fPlotFitsRow != fNumericalFitChoice.getSelectedIndex())) || 
                    (fFitError == 1)) {
                 // Set up the param and callback
                 Object[] args = new Object[6];
                 args[0] = new String("bfitevalfitbutton");
                 args[1] = new Double(fCurrentData);
                 args[2] = new Integer(fPlotFitsRow);
                 args[3] = fEvaluateTextField.getText();
                 if ( fPlotResultsCheck.isSelected() ) {
                    args[4] = new Integer(1);
                 } else {
                     args[4] = new Integer(0);
                 }
                 args[5] = new Integer(1);
                 // Set up a second callback for reset of gui elements
                 sCallback.fevalConsoleOutput(args, 0, fSecondPlotFitCallback);
             }
        }
    }

    
    /**
     * Updates the evaluate table after an evaluation
     */
    private class EvaluateCallback implements CompletionObserver {      
        public void completed(int nargout, Object value) {
            // Brings us back into the Java GUI land with SwingUtilities
            SwingUtilities.invokeLater(new RunnableEvaluate(value));
        }
        public void completed(int nargout, String[] evalResultsX, String[] evalResultsY) {
            // Brings us back into the Java GUI land with SwingUtilities
            SwingUtilities.invokeLater(new RunnableEvaluate(evalResultsX, evalResultsY));
        }
    }
    
    /**
     * Fills the evaluate table with the evaluated results
     */
    private class RunnableEvaluate extends Object implements Runnable {
        String[] evalResultsX;
        String[] evalResultsY;
        
        public RunnableEvaluate(Object value) {
            Object[] outputs = (Object[])value;
            // outputs[0] and outputs[1] are the X and Y strings, matching the 2 outputs requested
            // by EvaluateListener.
            evalResultsX = (String[])outputs[0];
            evalResultsY = (String[])outputs[1];
        }
        public RunnableEvaluate(String[] x, String[] y) {
            evalResultsX = x;
            evalResultsY = y;
        }
        public void run() {
            // An empty first X string means no results. The table stays empty and the save button
            // keeps its current state.
            String[] eTRow = new String[2];
            // First, remove anything there initially
            fEvalTableModel.setNumRows(0);
                // Now, add the newly computed evalResults
                if (!evalResultsX[0].equals("")) {
                    int fEvalTableLen =  evalResultsX.length;
                    for (int ii =0; ii<fEvalTableLen; ii++) {
                        // Columns:  X, Y
                        eTRow[0] = evalResultsX[ii];
                        eTRow[1] = evalResultsY[ii];
                        // Add 'em
                        fEvalTableModel.addRow(eTRow);
                    }
                    // 'Save to Workspace' for the Evaluation table should now be
                    // enabled
                    fEvaluateS2WButton.setEnabled(true);
                }
		}
    }
	
    
    /**
     * Updates the GUI after the data has been normalized
     **/
    private class NormalizeDataCallback implements CompletionObserver {
        
        public void completed(int nargout, Object result) {
            // Brings us back into the Java GUI land 
            // with SwingUtilities.invokeLater()
            SwingUtilities.invokeLater(new RunnableNormalize(result));
        }
        public void completed(int nargout, String[] evalResultsX, String[] evalResultsY, String table) {
            // Brings us back into the Java GUI land with SwingUtilities
            SwingUtilities.invokeLater(new RunnableNormalize(evalResultsX, evalResultsY, table));
        }
    }
    
    /**
     * Shows the results recomputed after the data was normalized
     */
    private class RunnableNormalize extends Object implements Runnable {
        private String[] evalResultsX;
        private String[] evalResultsY;
        private String coeffresidstrings;
    
        public RunnableNormalize(Object value) {
            Object[] outputs = (Object[])value;
            // An empty result arrives as a String and leaves the field null. run() treats that as
            // no rows and disables the save button.
            if (!(outputs[0] instanceof String))     
                this.evalResultsX = (String[]) outputs[0];
            if (!(outputs[1] instanceof String))
                this.evalResultsY = (String[]) outputs[1];
            this.coeffresidstrings = (String)outputs[2];
        }
        public RunnableNormalize(String[] evalResultsX, String[] evalResultsY, String coeffresidstrings) {
            this.evalResultsX = evalResultsX;
            this.evalResultsY = evalResultsY;
            this.coeffresidstrings = coeffresidstrings;
        }   
        public void run() {
            // The 'Save To Workspace' button should be enabled if 'X'
            //    is non-null
            String[] eTRow = new String[2];
            // First, remove anything there initially
            fEvalTableModel.setNumRows(0);
            if ( evalResultsX != null) {
                for (int ii =0; ii<(evalResultsX.length); ii++) {
                    // Columns:  X, Y
                    eTRow[0] = evalResultsX[ii];
                    eTRow[1] = evalResultsY[ii];
                    // Add 'em
                    fEvalTableModel.addRow(eTRow);
                }
               // 'Save to Workspace' for the Evaluation table should now be
               // enabled
               fEvaluateS2WButton.setEnabled(true);
            } else {
                // 'Save to Workspace' for the Evaluation table should be
                // disabled since there is no data displayed
                fEvaluateS2WButton.setEnabled(false);
            }
            // Display the new Coefficients and Residuals String
            if (coeffresidstrings != null) {
                fNumericFitTextArea.setText(coeffresidstrings);
            }
        }
    }   

    
    /** 
     * Stores the frame location and disposes the frame once Matlab
     * has cleaned up
     **/
    private class CloseBasicFitCallback implements CompletionObserver {      
        public void completed(int nargout, Object value) {
            // Store the current location of the frame
            Point location = fFrame.getLocation();
            // Put the new values for the location of the frame back
            // in the preferences
            Prefs.setIntegerPref("BasicFitting.XLocation", location.x);
            Prefs.setIntegerPref("BasicFitting.YLocation", location.y);
            // The position is stored before dispose. The keys are shared, so the next Basic
            // Fitting window for any figure starts there.
            fFrame.dispose();
        }
    }
    
    
    /**
     * Resets the fits and numeric results after the data was modified.
     */
    private class RunnableDataModified implements Runnable {
        
        public RunnableDataModified() {}

        public void run() {
            // Remove all listeners from components in the Basic Fit window so
            // that they are not being processed as the information is being
            // modified
            removeAllListeners();

            // Make sure no stale Numerics are left in checkboxes
            for (int i=0; i<NUM_FIT_CHOICES;i++) {
                fFitTableModel.setValueAt(new Boolean(false), i, CB_COL_NUM);
            }
		
            // Assume "None" is the current selection since the datagraph(s)
            // have likely changed
            fNumericalFitChoice.setSelectedIndex(NUM_FIT_CHOICES);
		
            // Clear the Evaluate table
            fEvalTableModel.setNumRows(0); 	

            // Since the fit in 'fNumericalFitChoice' is "None," then all
            // dependent widgets must be disabled
            enableNumericDependencies(false); 

            addAllListeners();
        }
    }
   
    /**
     * Updates the GUI after a new data set was selected
     **/
    private class DataChangedCallback implements CompletionObserver {
        
        public void completed(int nargout, Object result) {
            // Brings us back into the Java GUI land with SwingUtilities
            SwingUtilities.invokeLater(new RunnableDataChanged(result));
        }
        public void completed(int nargout, int axesCount, boolean[] fitschecked, double[] binfo, String evalResultsStr, String[] evalResultsX, String[] evalResultsY, double[] currentFit, String coeffresidstrings) {
            // Brings us back into the Java GUI land with SwingUtilities
            SwingUtilities.invokeLater(new RunnableDataChanged(axesCount, fitschecked, binfo, evalResultsStr, evalResultsX, evalResultsY, currentFit, coeffresidstrings));
        }
    }
    
    /**
     * Updates the GUI for the newly selected data set
     */
    private class RunnableDataChanged extends InitDataChange {
        public RunnableDataChanged(Object result) {
            super(result);
        }
        public RunnableDataChanged(int axesCount, boolean[] fitschecked, double[] binfo, String evalResultsStr, String[] evalResultsX, String[] evalResultsY, double[] currentFit, String coeffresidstrings) {
            super(axesCount, fitschecked, binfo, evalResultsStr, evalResultsX, evalResultsY, currentFit, coeffresidstrings);
        }
        public void update() {
            updateGUI(fitschecked, binfo, evalResultsStr, evalResultsX, evalResultsY, (int)currentFit[0], coeffresidstrings);
            // updateGUI does not touch the independent widgets' enabled state. They were disabled
            // when the selection changed and are re-enabled here.
            enableIndependentWidgets(true);
        }
    }
        
    /**
     * Initializes the GUI with the data returned by bfitopen
     **/
    class InitDataCallback implements CompletionObserver {

        public void completed(int nargout, Object handleList, String[] datanames, double[] index, boolean[] fitschecked, double[] binfo, String evalResultsStr, String[] evalResultsX, String[] evalResultsY, double[] currentFit, String coeffresidstrings) {
            // A null handle list returns without queuing RunnableInit, so the frame is never
            // shown.
            if (handleList == null) return;
            doCompleted(nargout, object2double((Object[])handleList), datanames, index, fitschecked, binfo, evalResultsStr, evalResultsX, evalResultsY, currentFit, coeffresidstrings);
        }

        public void doCompleted(int nargout, double[] handleList, String[] datanames, double[] index, boolean[] fitschecked, double[] binfo, String evalResultsStr, String[] evalResultsX, String[] evalResultsY, double[] currentFit, String coeffresidstrings) {
            // handleList has the static type double[] here, so this resolves to the double[]
            // overload rather than back to the Object one.
            completed(nargout, handleList, datanames, index, fitschecked, binfo, evalResultsStr, evalResultsX, evalResultsY, currentFit, coeffresidstrings);
        }

        /**
         * index arrives as a double array, and only its first element is used.
         */
        public void completed(int nargout, double[] handleList, String[] datanames, double[] index, boolean[] fitschecked, double[] binfo, String evalResultsStr, String[] evalResultsX, String[] evalResultsY, double[] currentFit, String coeffresidstrings) {
            // The Java Swing invokeLater() call means "Use the Swing thread
            // to process this Runnable's run() method.
            SwingUtilities.invokeLater(new RunnableInit(handleList,
                   datanames, (int)index[0], fitschecked, binfo, evalResultsStr,
                   evalResultsX, evalResultsY, currentFit, coeffresidstrings));
               
        }

        public void completed(int nargout, Object result) {
            SwingUtilities.invokeLater(new RunnableInit(result));
        }
    }

    private abstract class InitDataChange implements Runnable {
        double[] handleList;
        String[] datanames;
        int index;
        double axescount;
        boolean[] fitschecked;
        double[] binfo;
        String evalResultsStr;
        String[] evalResultsX;
        String[] evalResultsY;
        double[] currentFit;
        String coeffresidstrings;
        
        abstract void update();
        
        public InitDataChange(Object result) {
            Object[] data = (Object[]) result;
            // The array length tells the two callers apart. bfitopen is requested with 10 outputs
            // and bfitupdate with 8, so those counts and these case labels must change together.
            switch (data.length) {
            case 8:
                // 'for update':
                this.axescount = (int)((double[])data[0])[0];
                this.fitschecked = (boolean[]) data[1];
                this.binfo = (double[]) data[2];
                this.evalResultsStr = (String) data[3];
                // An empty result arrives as a String instead of a String array
                if (!(data[4] instanceof String))                
                    this.evalResultsX = (String[]) data[4];
                if (!(data[5] instanceof String))
                    this.evalResultsY = (String[]) data[5];
                this.currentFit = (double[]) data[6];
                this.coeffresidstrings = (String) data[7];
                break;
            // axescount is not set on this path and stays 0. updateGUI then treats the figure as
            // having one axes and leaves the residual location choice enabled.
            case 10:
                // 'for initialize': 
                this.handleList = object2double((Object[]) data[0]);
                this.datanames = (String[]) data[1];
                index = (int)((double[]) data[2])[0];
                this.fitschecked = (boolean[]) data[3];
                this.binfo = (double[]) data[4];
                this.evalResultsStr = (String) data[5];
                // An empty result arrives as a String instead of a String array
                if (!(data[6] instanceof String))
                    this.evalResultsX = (String[]) data[6];
                if (!(data[7] instanceof String))
                    this.evalResultsY = (String[]) data[7]; 
                this.currentFit = (double[]) data[8];
                this.coeffresidstrings = (String) data[9]; 
                break;
            default:
                // Any other length leaves every field null, and update() then fails on the first
                // array it reads.
                assert false;
            }
        }
    
        protected InitDataChange(int count, boolean[] fitschecked, double[] binfo, String evalResultsStr, String[] evalStringsX, String[] evalStringsY, double[] currentFit, String coeffresidstrings) {
            this.axescount = count;
			this.fitschecked = fitschecked;
			this.binfo = binfo;
			this.evalResultsStr = evalResultsStr;
			this.evalResultsX = evalStringsX;
			this.evalResultsY = evalStringsY;
			this.currentFit = currentFit;
            this.coeffresidstrings = coeffresidstrings;
        }   
        
        protected InitDataChange(double[] hL, String[] datanames, int index,
                                 int count, boolean[] fitschecked,
                                 double[] binfo, String evalResultsStr,
                                 String[] evalStringsX, String[] evalStringsY,
                                 double[] currentFit, String coeffresidstrings) {
            handleList = hL;
            this.datanames = datanames;
            this.index = index;
            this.axescount = count;
            this.fitschecked = fitschecked;
            this.binfo = binfo;
            this.evalResultsStr = evalResultsStr;
            this.evalResultsX = evalStringsX;
            this.evalResultsY = evalStringsY;
            this.currentFit = currentFit;
            this.coeffresidstrings = coeffresidstrings;
            
        }   

        public void run() {
            update();
        }
        /**
         * This pins the selector to DATA_SELECTOR_WIDTH (136 px) while keeping its preferred
         * height, so long data names do not widen the frame.
         */
        void doSize() {         
            Dimension dim = fDataSelectorChoice.getPreferredSize();
            dim.width = DATA_SELECTOR_WIDTH;
            fDataSelectorChoice.setPreferredSize(dim);
        }
    }

    private class RunnableChangeData extends InitDataChange {
        public RunnableChangeData(Object[] handleList, String[] datanames,
            int index, double count, boolean[] fitschecked, double[] binfo,
            String evalResultsStr, String[] evalStringsX, String[] evalStringsY,
            double currentFit, String coeffresidstrings) {
            // currentFit arrives as a scalar. It is wrapped in a one-element array to match the
            // field the MATLAB result paths fill.
            super(object2double(handleList), datanames, index, (int)count, 
                    fitschecked, binfo, evalResultsStr, evalStringsX, 
                    evalStringsY, new double[]{currentFit}, coeffresidstrings);
        }
        public void update() {
            // fAxesCnt must be set before updateGUI, which reads it to decide the residual
            // location choice.
            fAxesCnt = axescount;
            // The selector listener is detached while items are replaced and reselected. Otherwise
            // removeAllItems, addItem and setSelectedIndex could each send bfitupdate for an
            // intermediate selection.
            fDataSelectorChoice.removeItemListener(fDataSelectorChoiceListener);
            fDataSelectorChoice.removeAllItems();
            // index is 1-based. A value of 0 or less means there are no data sets, and the dialog
            // is cleared instead.
            if (index > 0) {
                // fHandleList is rebuilt in step with the combo items, so selector index i maps to
                // fHandleList[i]. handleList must hold at least datanames.length entries.
                fHandleList = new double[datanames.length];

                for (int icnt = 0; icnt < datanames.length; icnt++) {
                    fDataSelectorChoice.addItem(datanames[icnt]);
                    fHandleList[icnt] = handleList[icnt];
                }
                // Set the current selected item in the drop down box
                fDataSelectorChoice.setSelectedIndex(index-1);
                fDataSelectorChoice.repaint();
                // A null fitschecked skips the widget update but still shows the new data list and
                // selection.
                if (fitschecked != null) {
                    // Set the current data
                    fCurrentData = fHandleList[index-1]; 
                    // Update the values to display
                    updateGUI(fitschecked, binfo, evalResultsStr, evalResultsX, 
                        evalResultsY, (int)currentFit[0], coeffresidstrings);
                    if (datanames.length == 1) 
                        enableIndependentWidgets(true);
                }
            } else {
                clearBasicFit();
            }
            doSize();
            fDataSelectorChoice.addItemListener(fDataSelectorChoiceListener);
        }
    }
	
	/**
     * Sets up the GUI with the initial data and shows the frame
     */
    private class RunnableInit extends InitDataChange {
        
        public RunnableInit(Object result) {
            super(result);
        }
        
        public RunnableInit(double[] fhs, String[] datanames, int index,
                            boolean[] fitschecked, double[] binfo,
                            String evalResultsStr, String[] evalStringsX,
                            String[] evalStringsY, double[] currentFit,
                            String coeffresidstrings){
            super(fhs, datanames, index, 0, fitschecked, binfo,
                evalResultsStr, evalStringsX,
                evalStringsY, currentFit, coeffresidstrings);
        }
        
        public void update() {
            // This runs once per dialog. fInitialized becomes true only at the end of this method.
            assert(fInitialized == false);
            fHandleList = handleList;

            // if there are no selectable axes, clear the components
            if (fHandleList.length > 0) {
                // This is set before updateGUI so the residual location rule sees the axes count.
                fAxesCnt = axescount;
                // Loop to add all the Data sets one by one:
                for (int ii=0; ii<this.datanames.length; ii++) {
                    fDataSelectorChoice.addItem(this.datanames[ii]);
                }
                // The first data handle is used until the selector reports a choice.
                fCurrentData = handleList[0];
                // Listeners should all be added at this point:
                addAllListeners();
                // addAllListeners just above attached one of each listener. updateGUI detaches and
                // reattaches them, so exactly one of each remains. Swing keeps duplicate
                // registrations, so an unmatched add would send every change to MATLAB twice.
                updateGUI(fitschecked, binfo, evalResultsStr, evalResultsX, evalResultsY, (int)currentFit[0], coeffresidstrings);
                // The following makes it expand if need be
                int showSize = (int)binfo[8];
                if (showSize == 2 || showSize == 3) {
                    // Each ExpandListener call adds exactly one panel while fNumPanels is 1 or 2,
                    // and does nothing at 3. The loop only ends because showSize is limited to 2
                    // or 3 above. For example, showSize 3 starting from one panel runs it twice.
                    // The null event is never read by the listener.
                    while (showSize > fNumPanels) {
                        fExpandListener.actionPerformed(null);
                    }
                }
                // Listener for the data selector combo box is added after the
                // data selector has been initialized
                fDataSelectorChoice.addItemListener(fDataSelectorChoiceListener);
                // set the combo box position 0 to be selected; this fires
                //    the data selector listener
                fDataSelectorChoice.setSelectedIndex(0);
            } else {
                // With no axes to fit, every widget is cleared and disabled, but the frame is
                // still shown.
                clearBasicFit();
            }
            doSize();
            fFrame.setVisible(true);
            fInitialized = true;
                
        }  
    }
	
    static Class loadClass(String name){
        try{
            return Class.forName(name);
        }catch(ClassNotFoundException ey){
            // The lookup failure is rethrown as an Error, so callers need no checked exception
            // handling.
            throw new NoClassDefFoundError(ey.getMessage());
        }
    }
    static Class stringClass;
    static Class basicFitClass;
    static Class objectClass;
    static Class booleanClass;

	static Vector sFigHandles = new Vector();
	static Vector sBasicFits = new Vector();
	/**
	 * One shared instance serves every window. Each call carries the observer of the window that
	 * made it.
	 */
	private static MyCallback sCallback = new MyCallback();

    static class EventData {
        private Object[] args;
        private int nargout;
        private CompletionObserver observer;

        /**
         * This bundles one call: the arguments, the number of outputs requested and the observer
         * to notify.
         */
        public EventData(Object[] args, int nargout, CompletionObserver observer) {
            this.args = args;
            this.nargout = nargout;
            this.observer = observer;
        }

        public Object[] getArgs() { return args; }
        public int getNargout() { return nargout; }
        public CompletionObserver getObserver() { return observer; }
    }

    /*
     * Basic Fit's own callback handler. There is static instance for all
     * Figures and associated Basic Fits.
     */
    private static class MyCallback extends Callback {
        public void fevalConsoleOutput(Object[] args) {
            // A null observer means no completion notification is requested.
            fevalConsoleOutput(args, 0, (CompletionObserver) null);
        }
        public void fevalConsoleOutput(Object[] args, int nargs) {
            fevalConsoleOutput(args, nargs, (CompletionObserver) null);
        }
        public void fevalConsoleOutput(Object[] args, int nargs, CompletionObserver observer) {
            // With usePost 1 the call is wrapped in EventData and posted through the Callback
            // base. Otherwise it goes directly to basicfitdatastat with the same arguments.
            if (usePost == 1) {
                postCallback(new EventData(args, nargs, observer));
            }
            else {
                (new Matlab()).fevalConsoleOutput("basicfitdatastat",
                args, nargs, observer);
            }
        }
    }

    private String getRes(String id) {
        String message;
        try {
            message = fRes.getString(id);
        } catch (Exception e) {
            // A missing key yields placeholder text instead of an exception, so the many field
            // initialisers that call this cannot fail on a key.
            message = "MISSING RESOURCE: " + id;
        }
        return message;
    }
}
