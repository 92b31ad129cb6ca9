/*
 * Builds the Swing panel for setting up and running a genetic algorithm, and passes its inputs and
 * results between the user and MATLAB. The constructor lays out the fitness-function and
 * genome-length fields, collapsible option groups bound to a shared option Hashtable, run buttons,
 * a status log, a final-point table and an HTML help pane inside nested split panes. Start sends
 * the edited problem fields and options through fevalConsoleOutput, and the CompleteRun listener
 * copies the returned array into fields and shows it in the table. Calls that may arrive off the
 * event dispatch thread are posted there as small Runnable classes. Import actions replace the
 * option table and rebuild every option panel against it.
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
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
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
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

// START FIELDS

public class GAPanel extends MJPanel {

   // -- local references ---------------------------------------------
   
   private Hashtable model            = null;
   /**
    * Holds only the problem fields edited since the last send, keyed "fitnessfcn" and "nvars".
    * ProblemTextField adds an entry when a field's trimmed text changes,
    * getChangedProblemModelAndClear hands out a copy and empties it, and updateProblem empties it.
    * The model field above is the option table from ga.getHashTable(), passed by reference to
    * every option widget; safeUpdateOptions swaps it and the panels are then rebuilt on the new
    * one.
    */
   private Hashtable problemModel     = new Hashtable(); 
   /**
    * Set only when Matlab.isMatlabAvailable() is true in the constructor, otherwise it stays null;
    * every fevalConsoleOutput call in this class goes through it.
    */
   private Matlab    fMatlab;

   /**
    * Points at the most recently constructed panel; it is the parent of the error dialogs and of
    * the about dialog raised from the static AboutAction.
    */
   private static GAPanel sGAPanel = null;
 
   // -- option group buttons -------------------------------------------- */
   
   private MJButton fPopulationGroupButton        = new MJButton();
   private MJButton fFitnessScalingGroupButton    = new MJButton();
   private MJButton fSelectionGroupButton         = new MJButton();
   private MJButton fReproductionGroupButton      = new MJButton();
   private MJButton fMutationGroupButton          = new MJButton();
   private MJButton fRecombinationGroupButton     = new MJButton();
   private MJButton fMigrationGroupButton         = new MJButton();
   private MJButton fPlotGroupButton              = new MJButton();
   private MJButton fDisplayGroupButton           = new MJButton();
   private MJButton fOutputGroupButton            = new MJButton();
   private MJButton fStoppingCriteriaGroupButton  = new MJButton();
   private MJButton fHybridGroupButton            = new MJButton();
   private MJButton fVectorizeButton              = new MJButton(); 

   // -- option panels --------------------------------------------------  

   private MJPanel fPopulationPanel;
   private MJPanel fFitnessScalingPanel;
   private MJPanel fSelectionPanel;
   private MJPanel fReproductionPanel;
   private MJPanel fMutationPanel;
   private MJPanel fRecombinationPanel;
   private MJPanel fMigrationPanel;
   private MJPanel fPlotPanel;
   private PlotPanel plotPanelReference;
   private MJPanel fOutputPanel;
   private MJPanel fDisplayPanel;
   private MJPanel fStoppingCriteriaPanel;
   private MJPanel fHybridPanel;
   private MJPanel fVectorizePanel;

   // -- option panel containers -----------------------------------------

   private MJPanel fPopulationContainer       = new MJPanel();
   private MJPanel fFitnessScalingContainer   = new MJPanel();
   private MJPanel fSelectionContainer        = new MJPanel();
   private MJPanel fReproductionContainer     = new MJPanel();
   private MJPanel fMutationContainer         = new MJPanel();
   private MJPanel fRecombinationContainer    = new MJPanel();
   private MJPanel fMigrationContainer        = new MJPanel();
   private MJPanel fPlotContainer             = new MJPanel();
   private MJPanel fOutputContainer           = new MJPanel();
   private MJPanel fDisplayContainer          = new MJPanel();
   private MJPanel fStoppingCriteriaContainer = new MJPanel();
   private MJPanel fHybridContainer           = new MJPanel();
   private MJPanel fVectorizeContainer        = new MJPanel();

   /**
    * Each listener owns the expanded state of one option group and the panel currently shown in
    * it, and updateOptionPanels hands each a freshly built panel. The plot group has no listener:
    * its panel sits in the main column and is refreshed through plotPanelReference.
    */
   private OptionButtonListener  populationListener;  
   private OptionButtonListener  scalingListener;  
   private OptionButtonListener  selectionListener; 
   private OptionButtonListener  reproductionListener; 
   private OptionButtonListener  mutationListener;
   private OptionButtonListener  recombinationListener; 
   private OptionButtonListener  migrationListener; 
   private OptionButtonListener  outputListener; 
   private OptionButtonListener  displayListener; 
   private OptionButtonListener  stoppingListener; 
   private OptionButtonListener  hybridListener;
   private OptionButtonListener  vectorizeListener; 

   // -- misc widgets ---------------------------------------------------

   private ImageIcon moreImageIcon;  
   /**
    * moreImageIcon marks a collapsed group and lessImageIcon an expanded one; both must exist
    * before createOptionButtons, because the OptionButtonListener constructor sets one of them as
    * the button icon.
    */
   private ImageIcon lessImageIcon;  

   /**
    * Vertical stack of the twelve option containers, shown through sp; containers grow and shrink
    * as their groups expand, and the trailing vertical glue keeps them packed at the top.
    */
   private Box        OptionsBox            = new Box(BoxLayout.Y_AXIS);
   private MJScrollPane      sp             = new MJScrollPane();  
   private MJPanel          mainPanel       = new MJPanel(new BorderLayout());
   // - mainpanel has: controlsPanel, fPlots, resultsPanel
   private MJPanel          infoPanel       = new MJPanel(new BorderLayout());
   private MJPanel          optionsPanel    = new MJPanel(new BorderLayout());
   private MJPanel          resultsPanel    = new MJPanel(new BorderLayout());
   /**
    * splitPaneInfo divides splitPaneMainOptions from infoPanel, and splitPaneMainOptions divides
    * the scrolled main column from optionsPanel; both are built in layoutPanel, which must run
    * before showInfo, hideInfo or setSizesAndBounds.
    */
   private MJSplitPane      splitPaneInfo;
   private MJSplitPane      splitPaneMainOptions;
   // - some constants - layout
   /* TODO:  Can this be done with layout managers?
    * option names are different sizes, while
    * they need to end up in the same column
    */
   private final int OPTION_NAME_WIDTH     = 182;

   // main options and additional options widths
   private final int MAIN_PANEL_WIDTH = 340;
   /**
    * Width in pixels that showInfo gives back to infoPanel through infoPanelWidth, and that
    * setSizesAndBounds subtracts from the 975-pixel frame width to get gaMinWidth: 975 - 280 =
    * 695.
    */
   private final int INFO_PANEL_WIDTH = 280;
   private final int WINDOW_BAR_FACTOR= 50;

   // -- global menu items/actions --------------------------------------

   private  MJButton              fStartButton, fPauseResumeButton, 
      fExportButton, fStopButton, fHideInfo, fShowInfo;
   /**
    * Preferred size measured while the button carried the Resume label and kept after the label
    * changes to Pause, so toggling the label later does not resize the button.
    */
   private  Dimension fPauseResumeButtonSize;
   private  MJMenuItem            fExportMenuItem;
   
   /**
    * These three actions are shared with their File menu items, so setDisableDuringRun greys out
    * the menu entries by disabling the actions themselves.
    */
   private  ImportOptionsAction   fImportOptionsAction  =
      new ImportOptionsAction(this, GeneticAlgorithm.getString("menu.importOptions"));
   
   private  ImportProblemAction   fImportProblemAction  = 
      new ImportProblemAction(this, GeneticAlgorithm.getString("menu.importProblem"));
   
   private  Save2MfileAction      fSave2MfileAction     =
      new Save2MfileAction(this, GeneticAlgorithm.getString("menu.generateMfile"));
   
   // -- global labels text fields --------------------------------------

   private  MJLabel               fFunctionNameLabel   = 
   new MJLabel(GeneticAlgorithm.getString("label.FitnessFunction"));
   
   private  MJLabel               fGenomeLengthLabel   = 
   new MJLabel(GeneticAlgorithm.getString("label.GenomeLength"));
   
   /**
    * The two problem fields write into problemModel under "fitnessfcn" and "nvars" when their
    * trimmed text changes; 144 is their preferred width in pixels.
    */
   private  ProblemTextField      fFunctionNameTF      = 
   new ProblemTextField(this, "fitnessfcn", "", 144);
   
   private  ProblemTextField      fGenomeLengthTF      = 
   new ProblemTextField(this, "nvars", "", 144);
   
   private  JEditorPane        fDescriptionTA          = 
   new JEditorPane();

   private  MJTextArea            fStatusTA            = 
   new MJTextArea(6, 30);
   
   /**
    * Running character count of the status text, kept by appendStatus and used as the caret target
    * after each append.
    */
   private  int                   statusLength         = 0;
   
   private  MJTextField           fCurrentIterationTF  = 
      new MJTextField();

   /**
    * Created unchecked and disabled; updateProblem, setDisableDuringRun and a successful
    * CompleteRun change its enabled state, and its selection is sent as a Boolean with each run,
    * export and M-file request.
    */
   private  MJCheckBox            fSaveStates          ;

   /**
    * False until the first Start, so the separator string goes into the status log only between
    * runs and never before the first one.
    */
   private  boolean               fNotFirstRun         = false;
   private  String                fSeparatorStr        ;

   private  FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);

   /**
    * Assigned first in the constructor, because createWidgetsWithStrings and every make method
    * call getString on it while building.
    */
   private GeneticAlgorithm ga       = null;
   /**
    * infoPanelWidth and gaMinWidth are set in setSizesAndBounds; hideInfo never narrows below
    * gaMinWidth, and showInfo widens by infoPanelWidth.
    */
   private int              infoPanelWidth;
   private int              resultsPanelHeight;
   private int              gaMinWidth;
   
   /**
    * These five population widgets are reassigned each time makePopulationPanel runs, so
    * setDisableDuringRun always acts on the instances in the panel built last.
    */
   private LabledChoice fGenomeType;
   private	FunctionPropertyPanel fCreation;
   private	LabledTextField fInitialPop;
   private	LabledTextField fInitialScores;
   private	LabledTextField fGenomeRange;

   
   /**
    * Filled by CompleteRun after a successful run: results holds numRows*numCols values in
    * column-major order, or is null when either size came back as -1; fval, exitFlag, population
    * and scores come from the same result array.
    */
   private	double[]   results =	null;	
   private double fval = 0.0;
   private	String exitFlag = null;
   private	double[]	population = null;
   private	double[] scores = null;

   /**
    * Copied into fSaveStates by updateProblem; the import callback and safeUpdateProblemAndOptions
    * set it before refreshing the problem fields.
    */
   private boolean fUseRandStates  = false;

   // Fields for final results table:
   private    int numCols, numRows;   // size of individalTable
   /**
    * The table shows either the final point, one Double per cell, or three message rows;
    * CustomModel reports each column's class from its first non-null cell so Double cells reach
    * CustomStringRenderer.
    */
   private    MJTable      fDisplayTable;
   private    CustomModel fDisplayTableModel;

   // end FIELDS

   // START CONSTRIUCTOR
   public GAPanel(GeneticAlgorithm ga, String fitnessFcn, String genomeLength) {
      
      this.ga = ga;

      fSeparatorStr        = new String(ga.getString("label.sep"));
      fFunctionNameTF.setText(fitnessFcn);  
      fGenomeLengthTF.setText(genomeLength);  

      if (Matlab.isMatlabAvailable())
         fMatlab = new Matlab();

      sGAPanel = this;

      // The option widgets built next all bind to this table, so it must be in place before
      // createPanels runs.
      model = this.ga.getHashTable(); // Start with defaults
      // A: Widgets with labels

      createWidgetsWithStrings();
      // Order matters here: the icons precede createOptionButtons, which sets them on the buttons;
      // the panels precede createOptionButtons, which hands each listener its panel; makePlotPanel
      // precedes layoutPanel and any updateOptionPanels, which use fPlotPanel and
      // plotPanelReference.
      createMoreLessIcons();
      createPanels();
      fPlotPanel         = makePlotPanel();
      createOptionButtons(); 
      // The table model must exist before clearResults, which empties it and installs the single
      // blank heading.
      fDisplayTableModel = new CustomModel(this);
      fDisplayTable      = new MJTable(fDisplayTableModel);
      fDisplayTable.setDefaultRenderer(Double.class, new CustomStringRenderer(this));
      fDisplayTable.getTableHeader().setReorderingAllowed(false);
      clearResults();
      fCurrentIterationTF.setEditable(false);
      fStatusTA.setEditable(false);

      //paint

      layoutPanel(); 
      // setupMenus creates fileMenu and helpMenu, which setDisableDuringRun touches;
      // initRunButtons then leaves only Start usable until a run begins.
      setupMenus();
      initRunButtons();

      // add listeners

      fShowInfo.addActionListener(new DisplayInfoListener());
      // DisplayInfoListener decides by the event source, so these two separate instances behave
      // the same.
      fHideInfo.addActionListener(new DisplayInfoListener());

      // One RunButtonListener serves Start, Pause/Resume and Stop, telling them apart by event
      // source.
      RunButtonListener  btnListener = new RunButtonListener();
      fStartButton.addActionListener(btnListener);
      fPauseResumeButton.addActionListener(btnListener);
      fStopButton.addActionListener(btnListener);

   } // END CONSTRUCTOR

   /**
    * Passing false locks the problem fields, the population widgets, both export controls, the
    * import and M-file actions, both menus and the save-state box for the length of a run;
    * stopActionDoIt passes true to release them. Option groups other than population are not
    * touched here and stay editable.
    */
   private void setDisableDuringRun(boolean enable){
      fFunctionNameLabel.setEnabled(enable);
      fGenomeLengthLabel.setEnabled(enable);
      fFunctionNameTF.setEnabled(enable);
      fGenomeLengthTF.setEnabled(enable);
      fExportButton.setEnabled(enable);
      fExportMenuItem.setEnabled(enable);
      //
      fGenomeType.setLabledChoiceEnabled(enable);
      fCreation.setFPPEnabled(enable);
      fInitialPop.setLabledTFEnabled(enable);
      fInitialScores.setLabledTFEnabled(enable);
      fGenomeRange.setLabledTFEnabled(enable);
      //
      fImportOptionsAction.setEnabled(enable);
      fImportProblemAction.setEnabled(enable);
      fSave2MfileAction.setEnabled(enable);
      //
      fileMenu.setEnabled(enable);
      helpMenu.setEnabled(enable);
      //
      fSaveStates.setEnabled(enable);
   }

   /**
    * Only Start is usable before the first run; the Start branch of RunButtonListener enables
    * Pause/Resume and Stop.
    */
   private void initRunButtons(){
      fPauseResumeButton.setEnabled(false);
      fStopButton.setEnabled(false);
   }


   /** Create icons used to replace more, less text in button */
   private void createMoreLessIcons() {
      // One filter instance serves both images; it keeps no per-image state, mapping RGB 0xFFFFFF
      // to the transparent value 0 wherever it appears.
      Toolkit toolkit = Toolkit.getDefaultToolkit();
      // Filter makes white pixels transparent
      IconButtonImageFilter filter = new IconButtonImageFilter(this, 0xFFFFFF, 0xFFFFFFFF);

      Image image = new ImageIcon(getClass().getResource("resources/expand.gif")).getImage();
      Image filteredImage = toolkit.createImage(new FilteredImageSource(image.getSource(), filter));
      moreImageIcon = new ImageIcon(filteredImage);

      image = new ImageIcon(getClass().getResource("resources/contract.gif")).getImage();
      filteredImage = toolkit.createImage(new FilteredImageSource(image.getSource(), filter));
      lessImageIcon = new ImageIcon(filteredImage);
   }


   /**
    * Each listener takes its button, the resource key for the button label, its container and its
    * initial panel. Only the population group starts expanded, which layoutPanel matches by adding
    * fPopulationPanel to its container. The listeners are kept in fields so updateOptionPanels can
    * hand them rebuilt panels.
    */
   private void createOptionButtons() {
      // Create "more details/contract" buttons

      fPopulationGroupButton.addActionListener(populationListener = new OptionButtonListener(fPopulationGroupButton, 
            "pushButton.Population",
            fPopulationContainer,
            fPopulationPanel, 
            true));

      fFitnessScalingGroupButton.addActionListener(scalingListener = new OptionButtonListener(fFitnessScalingGroupButton, 
            "pushButton.FitnessScaling",
            fFitnessScalingContainer,
            fFitnessScalingPanel, 
            false));

      fSelectionGroupButton.addActionListener(selectionListener = new OptionButtonListener(fSelectionGroupButton, 
            "pushButton.Selection",
            fSelectionContainer,
            fSelectionPanel, 
            false));

      fReproductionGroupButton.addActionListener(reproductionListener = new OptionButtonListener(fReproductionGroupButton, 
            "pushButton.Reproduction",
            fReproductionContainer,
            fReproductionPanel, 
            false));

      fMutationGroupButton.addActionListener(mutationListener = new OptionButtonListener(fMutationGroupButton, 
            "pushButton.Mutation",
            fMutationContainer,
            fMutationPanel, 
            false));

      fRecombinationGroupButton.addActionListener(recombinationListener = new OptionButtonListener(fRecombinationGroupButton,
            "pushButton.Recombination",
            fRecombinationContainer,
            fRecombinationPanel, 
            false));

      fMigrationGroupButton.addActionListener(migrationListener = new OptionButtonListener(fMigrationGroupButton,
            "pushButton.Migration",
            fMigrationContainer,
            fMigrationPanel, 
            false));

      fOutputGroupButton.addActionListener(outputListener = new OptionButtonListener(fOutputGroupButton,
            "pushButton.OutputFcn",
            fOutputContainer,
            fOutputPanel, 
            false));

      fDisplayGroupButton.addActionListener(displayListener = new OptionButtonListener(fDisplayGroupButton,
            "pushButton.Display",
            fDisplayContainer,
            fDisplayPanel, 
            false));

      fStoppingCriteriaGroupButton.addActionListener(stoppingListener = new OptionButtonListener(fStoppingCriteriaGroupButton,
            "pushButton.StoppingCriteria",
            fStoppingCriteriaContainer,
            fStoppingCriteriaPanel, 
            false));

      fHybridGroupButton.addActionListener(hybridListener = new OptionButtonListener(fHybridGroupButton,
            "pushButton.Hybrid",
            fHybridContainer,
            fHybridPanel, 
            false));

      fVectorizeButton.addActionListener(vectorizeListener = new OptionButtonListener(fVectorizeButton, 
            "pushButton.Vectorize",
            fVectorizeContainer,
            fVectorizePanel, 
            false));

   }

    // -- callbacks ------------------------------
   private void safeUpdateProblem(String fitnessFcn, String nvars) {
       // Runs updateProblem at once on the event dispatch thread, otherwise posts it, so the Swing
       // widgets are only changed on that thread.
       if(SwingUtilities.isEventDispatchThread())          {updateProblem(fitnessFcn, nvars);         }
        else                            { SwingUtilities.invokeLater(new UpdateProblemLater(fitnessFcn, nvars)); }
    }

    /**
     * The model is swapped and handed to ga on the calling thread, before any rebuild, because
     * createPanels reads this.model when it constructs the new widgets.
     */
    private void safeUpdateOptions( Hashtable model) {
      this.model = model;
      ga.setHashTable(this.model);
       if (SwingUtilities.isEventDispatchThread()) { updateOptionPanels(); }
        else                            { SwingUtilities.invokeLater(new UpdateOptionPanelsLater()); }
    }

    /**
     * Options are always applied; the problem fields are refreshed only when both strings are
     * non-empty, and a null string throws NullPointerException at the equals call. fUseRandStates
     * is set first because updateProblem copies it into fSaveStates.
     */
    public void safeUpdateProblemAndOptions(String fitnessFcn, String nvars, boolean useRandStates, Hashtable model) {
      this.fUseRandStates = useRandStates;
      safeUpdateOptions( model);
      if ((fitnessFcn.equals("")) || (nvars.equals(""))) return;
      safeUpdateProblem(fitnessFcn, nvars);
    }

   // -- update gui---------------------

   private void updateOptionPanels() {
      // createPanels rebuilds every group panel against the current model and reassigns the panel
      // fields; each listener then shows its new panel at once if expanded, or keeps it for the
      // next expand. The plot panel is not rebuilt but refreshed in place from the model.
      createPanels();
      populationListener.updatePanel(fPopulationPanel);
      scalingListener.updatePanel(fFitnessScalingPanel);
      selectionListener.updatePanel(fSelectionPanel);
      reproductionListener.updatePanel(fReproductionPanel);
      mutationListener.updatePanel(fMutationPanel);
      recombinationListener.updatePanel(fRecombinationPanel);
      migrationListener.updatePanel(fMigrationPanel);
      plotPanelReference.updatePanel(model);
      outputListener.updatePanel(fOutputPanel);
      stoppingListener.updatePanel(fStoppingCriteriaPanel);
      displayListener.updatePanel(fDisplayPanel);
      hybridListener.updatePanel(fHybridPanel);
      vectorizeListener.updatePanel(fVectorizePanel);
   }

   /**
    * Saves the bounds and visibility of ga, hides ga while infoPanel is removed, then narrows by
    * the panel's current width, clamped at gaMinWidth. Example: 975 wide with a 280-wide info
    * panel gives 695; if the divider was dragged so the panel is 400 wide, 575 is raised to 695.
    * The preference records false, since fShowInfo is now enabled.
    */
   private void hideInfo(){
      // hide the info panel
      Rectangle r = ga.getBounds();
      boolean visible = ga.isVisible();

      ga.setVisible(false);
      int w = infoPanel.getWidth();
      splitPaneInfo.remove(infoPanel);
      r.width -= w;
      if( r.width < gaMinWidth)
         r.width = gaMinWidth;
      fShowInfo.setEnabled(true);
      ga.setBounds(r);
      ga.setVisible(visible);
      // update preferences
      Prefs.setBooleanPref("GATool.showInformation", ! fShowInfo.isEnabled());
   }

   /**
    * Puts infoPanel back and widens by the fixed infoPanelWidth, not by the width it had when
    * hidden, then resets both dividers: 340 for the main column and gaMinWidth for the info split.
    * Unlike hideInfo, it always ends by making ga visible. The preference records true.
    */
   private void showInfo(){
      // Show the info panel
      Rectangle r = ga.getBounds();
      ga.setVisible(false);
      splitPaneInfo.add(infoPanel);
      r.width += infoPanelWidth; 
      fShowInfo.setEnabled(false);
      ga.setBounds(r);
      splitPaneMainOptions.setDividerLocation(MAIN_PANEL_WIDTH);
      splitPaneInfo.setDividerLocation(gaMinWidth);
      ga.setVisible(true);
      // update preferences
      Prefs.setBooleanPref("GATool.showInformation", ! fShowInfo.isEnabled());
   }

   /**
    * Posts to the event dispatch thread when called from elsewhere, because clearResultsDoIt
    * changes the table model.
    */
   private void clearResults(){
      if(SwingUtilities.isEventDispatchThread())
         clearResultsDoIt();
      else
         SwingUtilities.invokeLater(new RunnableClearResults());
   }

   /**
    * Leaves an empty table with one blank-titled column, auto-resized to fill the width;
    * displayResults starts from this state.
    */
   private void clearResultsDoIt() {
      fDisplayTableModel.setNumRows(0);  // Remove all rows
      fDisplayTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN); // autofit 
      fDisplayTableModel.setColumnIdentifiers(new Object[] { " "});  // set single column heading
   }

   /**
    * Cell (row, col) takes results[col*numRows + row], so values arrive column by column. With
    * numRows 2 and numCols 3, results[0..1] fill column 1, results[2..3] column 2 and
    * results[4..5] column 3, under headings "1", "2", "3". results must hold at least
    * numRows*numCols values. When results is null, three message rows go under the blank column
    * left by clearResultsDoIt. Runs on the event dispatch thread; CompleteRun posts it there.
    */
   private void displayResults() {
      clearResultsDoIt();
      if( results != null){
         Double[][] data = new Double[numRows][numCols];
         String[] head = new String[numCols];
         for(int col=0; col<numCols; col++){
            for(int row=0; row<numRows; row++ )
               data[row][col] = new Double(results[col*numRows+row]);
            head[col]= new String("" + (col+1));
         }
         // Auto-resize is turned off so a wide final point scrolls sideways in its scroll pane
         // instead of squeezing the columns.
         fDisplayTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF); // don't autofit 
         fDisplayTableModel.setDataVector(data, head);
      }
      else{
         fDisplayTableModel.addRow(new Object[] {ga.getString("label.noresults1")}); 
         fDisplayTableModel.addRow(new Object[] {ga.getString("label.noresults2")}); 
         fDisplayTableModel.addRow(new Object[] {ga.getString("label.noresults3")});
      }
      fDisplayTable.repaint();
   }

   /**
    * Shows the text as given, posting it through SetIterationLater when called off the event
    * dispatch thread.
    */
   public void setIteration(String str) {
      if (SwingUtilities.isEventDispatchThread())
         fCurrentIterationTF.setText(str); 
      else
         SwingUtilities.invokeLater(new SetIterationLater(str));   

   }

   /**
    * Goes through appendStatus, so the text lands on the event dispatch thread and the caret
    * follows it.
    */
   public void appendResultsText(String str) {
      appendStatus(str);
   }

   /**
    * Runs pauseActionDoIt now on the event dispatch thread, otherwise posts it through
    * PauseActionDoItLater.
    */
   public void pauseAction(String str) {
      if (SwingUtilities.isEventDispatchThread())
         pauseActionDoIt(str);
      else
         SwingUtilities.invokeLater(new PauseActionDoItLater(str));
   }

   /**
    * Switching the label to Resume is what makes the next click resume, because RunButtonListener
    * chooses between pause and resume by comparing the button label with the Pause string.
    */
   public void pauseActionDoIt(String str) {
      appendStatus(str);
      fPauseResumeButton.setText(ga.getString("pushButton.Resume"));
      fPauseResumeButton.setMnemonic(KeyEvent.VK_E);
   }

   /**
    * Same pattern as pauseAction, for stopActionDoIt.
    */
   public void stopAction(String str) {
      if (SwingUtilities.isEventDispatchThread())
         stopActionDoIt(str);
      else
         SwingUtilities.invokeLater(new StopActionDoItLater(str));
   }

   /**
    * Returns the panel to its idle state: inputs unlocked, Start enabled, Stop disabled, and
    * Pause/Resume disabled and labelled Pause again so the next run starts with Pause.
    */
   private void stopActionDoIt(String str) {
      setDisableDuringRun(true);  // enable
      appendStatus(str);
      fStopButton.setEnabled(false);
      fStartButton.setEnabled(true);
      fPauseResumeButton.setEnabled(false);
      fPauseResumeButton.setText(ga.getString("pushButton.Pause"));
      fPauseResumeButton.setMnemonic(KeyEvent.VK_E);
   }
   
   // -- construct user interface ---------------------------------------


   private void createWidgetsWithStrings() {
      // this creates string labels with which the widgets are labelled

      fStartButton     = new MJButton(ga.getString("pushButton.Start"));
      // Start and Stop both use Alt+S; initRunButtons, the Start branch and stopActionDoIt each
      // leave one of them enabled and the other disabled.
      fStartButton.setMnemonic(KeyEvent.VK_S);
      // The button is created with the Resume label only to measure it; the text then changes to
      // Pause and the measured size is pinned.
      fPauseResumeButton = new MJButton(ga.getString("pushButton.Resume"));
      fPauseResumeButtonSize = fPauseResumeButton.getPreferredSize();
      fPauseResumeButton.setText(ga.getString("pushButton.Pause"));
      fPauseResumeButton.setPreferredSize(fPauseResumeButtonSize);
      fPauseResumeButton.setMnemonic(KeyEvent.VK_E);
      fStopButton      = new MJButton(ga.getString("pushButton.Stop"));
      fStopButton.setMnemonic(KeyEvent.VK_S);
      // The button and the menu item each get their own Export2WSAction, so setDisableDuringRun
      // has to disable both separately.
      fExportButton    = new MJButton(new Export2WSAction(this, ga.getString("menu.export2ws")));
      fExportButton.setMnemonic(KeyEvent.VK_X);
      fExportMenuItem  = new MJMenuItem (new Export2WSAction(this, ga.getString("menu.export2ws")));
      // Show and hide buttons for the information pane, drawn without borders; fShowInfo is
      // enabled while the pane is hidden and disabled while it is shown.
      fShowInfo        = new MJButton(">>");
      fShowInfo.setBorderPainted(false);
      fHideInfo        = new MJButton("<<");
      fHideInfo.setBorderPainted(false);
      fSaveStates      = new MJCheckBox(ga.getString("checkbox.SaveState"), false);
      fSaveStates.setEnabled(false);

   }

   /**
    * Builds a fresh panel for every option group from the current model and stores it in the panel
    * fields. It does not touch the containers: layoutPanel adds the population panel, and the
    * listeners place the rest, including rebuilt ones handed over by updateOptionPanels.
    */
   private void createPanels() {
      fPopulationPanel        = makePopulationPanel();
      fFitnessScalingPanel    = makeFitnessScalingPanel();
      fSelectionPanel         = makeSelectionPanel();
      fReproductionPanel      = makeReproductionPanel();
      fMutationPanel          = makeMutationPanel();
      fRecombinationPanel     = makeRecombinationPanel();
      fMigrationPanel         = makeMigrationPanel();
      fOutputPanel            = makeOutputPanel();
      fDisplayPanel           = makeDisplayPanel();
      fStoppingCriteriaPanel  = makeStoppingCriteriaPanel();
      fHybridPanel            = makeHybridPanel();
      fVectorizePanel         = makeVectorizePanel();
   }

   /**
    * labelChoices and values are parallel arrays: the choice shown at index i corresponds to
    * values[i], so the second label goes with "bitString". All widgets here receive model, and the
    * five kept in fields are the ones a run locks.
    */
   private MJPanel makePopulationPanel() {
      String[] labelChoices = { ga.getString("option.doubleVector"),
         ga.getString("option.bitString"),
      ga.getString("option.custom")};
      String[] values = { "doubleVector", "bitString", "custom"};

      MJPanel panel = new MJPanel();
      panel.setLayout(new VertFlowLayout(0, 0, 0));

      fGenomeType = new LabledChoice(ga, ga.getString("option.genomeType"),    model, "PopulationType", labelChoices, values, 105, 156);
      panel.add(fGenomeType);

      panel.add(new LabledTextField(ga, ga.getString("option.popSize"), model, "PopulationSize", "", 105, 156));

      FunctionHandle[] fitnessFunctions = new FunctionHandle[] { 
         new FunctionHandle(ga.getString("option.uniform"), 
               "@gacreationuniform")
      };
 
      fCreation   = new FunctionPropertyPanel(	ga, 	model, ga.getString("option.creationFcn"), "CreationFcn", fitnessFunctions, 1, 105, 156);
	   panel.add(fCreation);

      fInitialPop    = new LabledTextField(ga, ga.getString("option.initialPop"),    model, "InitialPopulation", "", 105, 156);
      fInitialScores = new LabledTextField(ga, ga.getString("option.initalScores"),  model, "InitialScores",     "", 105, 156);
      fGenomeRange   = new LabledTextField(ga, ga.getString("option.genomeRange"),   model, "PopInitRange",      "[0;1]", 105, 156);
      panel.add(fInitialPop);
      panel.add(fInitialScores);
      panel.add(fGenomeRange);

      return panel;
   }



   /**
    * Five selection choices, each pairing a label with a handle string; only tournament carries an
    * extra text parameter, given "4".
    */
   private FunctionPropertyPanel makeSelectionPanel() {
      FunctionHandle[] fitnessFunctions = new FunctionHandle[] { 
         new FunctionHandle(ga.getString("option.stochasticUniform"), "@selectionstochunif"),
         new FunctionHandle(ga.getString("option.remainder"),         "@selectionremainder"),
         new FunctionHandle(ga.getString("option.uniform"),           "@selectionuniform"),
         new FunctionHandle(ga.getString("option.roulette"),          "@selectionroulette"),
         new FunctionHandle( ga.getString("option.tournament"), "@selectiontournament",
         new LabledText(ga.getString("option.tournamentSize") + " ", "4", 110)),
      };
      return new FunctionPropertyPanel(
            ga, 
            model, 
            ga.getString("option.selectionFcn"), 
            "SelectionFcn", 
            fitnessFunctions, 
            1, 
            110, 
            156);
   }

   /**
    * Rank and proportional take no parameter; top and shift-linear each carry one text parameter,
    * given ".4" and "2".
    */
   private FunctionPropertyPanel makeFitnessScalingPanel() {
      FunctionHandle[] fitnessFunctions = new FunctionHandle[] { 
         new FunctionHandle( ga.getString("option.rank"), "@fitscalingrank"), 
         new FunctionHandle( ga.getString("option.proportional"), "@fitscalingprop"), 
         new FunctionHandle( ga.getString("option.top"), "@fitscalingtop",
         new LabledText( ga.getString("option.quantity") + " ", ".4")  ), 
         new FunctionHandle( ga.getString("option.shiftLinear"), "@fitscalingshiftlinear",
         new LabledText( ga.getString("option.maxSurvivalRate"), "2"))  
      };
      return new FunctionPropertyPanel(ga, model, ga.getString("option.scalingFcn"), "FitnessScalingFcn", fitnessFunctions, 1, 105, 156);
   }


   /**
    * Elite count is a text field given "2" and crossover fraction a ScalarChooser given 0.8, 0.0
    * and 1.0. The grid sits NORTH in a BorderLayout so it keeps its preferred height when the
    * container is taller.
    */
   private  MJPanel makeReproductionPanel() {
      MJPanel panel = new MJPanel();
      panel.setLayout(new BorderLayout());
      MJPanel basicPanel = new MJPanel();
      basicPanel.setLayout(new GridLayout(0,1));
      basicPanel.add(new LabledTextField(ga, ga.getString("option.eliteCount"), model, "EliteCount","2", 120, 180));
      basicPanel.add(new ScalarChooser(ga, ga.getString("option.crossoverFraction"), model, "CrossoverFraction",
            0.8, 0.0, 1.0, 120, 106));

      panel.add(basicPanel, BorderLayout.NORTH);
      return panel;
   }


   // Control function panels
   private FunctionPropertyPanel makeRecombinationPanel() {
      // Intermediate and heuristic crossover each carry one slider, given the numbers 1, 0, 1 and
      // 1.2, 0, 2; scattered, single-point and two-point take no parameter.
      FunctionHandle[] fitnessFunctions = new FunctionHandle[] { 
         new FunctionHandle( ga.getString("option.scattered"),    "@crossoverscattered"),    
         new FunctionHandle( ga.getString("option.singlePoint"),  "@crossoversinglepoint" ),
         new FunctionHandle( ga.getString("option.twoPoint"),     "@crossovertwopoint"),
         new FunctionHandle( ga.getString("option.intermediate"), "@crossoverintermediate",
            new LabledSlider( ga.getString("option.ratio") + " ",
                1, 0, 1, 110, 90)),

         new FunctionHandle( ga.getString("option.heuristic"), "@crossoverheuristic",
               new LabledSlider(  ga.getString("option.ratio") + " ",
                1.2,  0, 2, 110, 90))
      };
      return new FunctionPropertyPanel(ga, model,  ga.getString("option.crossover"), "CrossoverFcn", fitnessFunctions, 1, 110, 168 );
   }

   /**
    * Gaussian mutation carries two sliders and uniform mutation one; this is the only builder that
    * passes 2 rather than 1 to FunctionPropertyPanel.
    */
   private FunctionPropertyPanel makeMutationPanel() {
      FunctionHandle[] fitnessFunctions = new FunctionHandle[] { 
         new FunctionHandle( ga.getString("option.gaussian"), "@mutationgaussian",
               new LabledSlider(  ga.getString("label.ScaleVariable") + " ",
                1.0, 0, 10, 110, 100),
               new LabledSlider(   ga.getString("option.shrink") + " ",
                1.0, -1, 3, 110, 100)
         ),

         new FunctionHandle(  ga.getString("option.uniform"),  "@mutationuniform",
               new LabledSlider( ga.getString("option.rate") + " ",
                .01, 0, 1, 110, 100)
         )
      };
      return new FunctionPropertyPanel(ga, model,
            ga.getString("option.mutationFcn") + " ",
            "MutationFcn", fitnessFunctions, 2, 110, 176);
   }

   /**
    * Direction, fraction and interval in a one-column grid; dirs and dirvals are parallel, so the
    * first label goes with "forward" and the second with "both".
    */
   public MJPanel makeMigrationPanel() {
      String[] dirs = new String[] {  ga.getString("optionForward"),
                                      ga.getString("optionBoth") };
      String[] dirvals = new String[] {"forward", "both"};
      MJPanel panel = new MJPanel();
      panel.setLayout(new GridLayout(0,1));
      panel.add(new LabledChoice(ga, ga.getString("optionDirection"), model, "MigrationDirection", dirs, dirvals, 105, 188));
      panel.add(new ScalarChooser(ga, ga.getString("optionFraction") ,model, "MigrationFraction",
            0.0, 0.0, 1.0, 105, 112));
      panel.add(new LabledTextField(ga, ga.getString("optionInterval"), model, "MigrationInterval", "1", 105, 188));
      return panel;
   }

   /**
    * The none choice carries the literal "[]" instead of a handle; the three solver choices each
    * carry an options text field given "[  ]". Only this builder passes the trailing false to
    * FunctionPropertyPanel.
    */
   private MJPanel makeHybridPanel() {
      FunctionHandle[] fitnessFunctions = new FunctionHandle[] { 
         new FunctionHandle( ga.getString("option.none"),         "[]"),
         new FunctionHandle( ga.getString("option.fminsearch"),   "@fminsearch",   
               new LabledText(ga.getString("option.options") + " ", "[  ]")),
               new FunctionHandle( ga.getString("option.patternsearch"),"@patternsearch",
                     new LabledText(ga.getString("option.options") + " ", "[  ]")),
                     new FunctionHandle( ga.getString("option.fminunc"),"@fminunc",
                           new LabledText(ga.getString("option.options") + " ", "[  ]")) };
                 return new FunctionPropertyPanel(ga, model, ga.getString("option.hybridFcn") + " ", "HybridFcn", fitnessFunctions, 1, 105, 156, false);
      }

      // create plot panel with actual plots
      private MJPanel makePlotPanel () {
         // Built once, in the constructor; updateOptionPanels refreshes plotPanelReference with
         // the new model instead of replacing this panel, which layoutPanel has already placed in
         // the main column.
         MJPanel plotPanel = new MJPanel (new BorderLayout());
         plotPanel.setBorder(BorderFactory.createTitledBorder( ga.getString("label.Plots")));
         // plotNames and plotValues are parallel, ten entries each: the label at index i goes with
         // plotValues[i], so index 2 pairs the distance label with "gaplotdistance". Reordering
         // one array without the other mislabels the plots.
         String[] plotNames  = new String[] {
               ga.getString("option.bestFitness"),
               ga.getString("option.bestIndividual"), 
               ga.getString("option.distance"),
               ga.getString("option.expectation"),
               ga.getString("option.genealogy"),
               ga.getString("option.range"),
               ga.getString("option.scoreDiversity"),
               ga.getString("option.scores"),
               ga.getString("option.selection"),
         ga.getString("option.stopping") };
         String[] plotValues = new String[] { "gaplotbestf", "gaplotbestindiv", "gaplotdistance", "gaplotexpectation",
               "gaplotgenealogy", "gaplotrange", "gaplotscorediversity", "gaplotscores", "gaplotselection",
         "gaplotstopping" };  
         plotPanelReference =  new PlotPanel(ga, model,  plotNames, plotValues, 4, 3, 30); 
         plotPanel.add(plotPanelReference, BorderLayout.NORTH);
         return plotPanel;
      }

      private  MJPanel makeOutputPanel() {
         MJPanel outputPanel = new MJPanel(new BorderLayout());
         String[] fcnNames = new String[] { ga.getString("checkbox.historyToNewWindow") };
         String[] fcnValues = new String[] { "@gaoutputgen" };
         SelectCheck chooser = new SelectCheck( ga, 
               model, 
               "OutputFcns", 
               fcnValues, 
               fcnNames, 
               154, 
               92, 180, 
         "@gatooloutput");
         outputPanel.add(chooser, BorderLayout.NORTH);
         return outputPanel;
      }


      /**
       * Four display levels; labels and values are parallel, so the second label goes with "iter".
       */
      private MJPanel makeDisplayPanel() {
         MJPanel panel = new MJPanel();
         panel.setLayout(new VertFlowLayout(0, 0, 0));
         String[]  labels = new String[] { ga.getString("option.off"),
                                      ga.getString("option.Iterative"),
                                      ga.getString("option.diagnose"),
                                      ga.getString("option.final") };

         String[]  values = new String[] { "off" , "iter", "diagnose", "final" };
         panel.add(new LabledChoice(ga,ga.getString("label.LevelOfDisplay"), model, "Display", labels, values, 105, 158));
         return panel;
      }

      /**
       * Five stopping fields given "200", "30.0", "0.0", "50" and "15.0"; the grid is wrapped
       * NORTH in a BorderLayout so it keeps its preferred height.
       */
      private MJPanel makeStoppingCriteriaPanel() {
         MJPanel stoppingPanel = new MJPanel();
         stoppingPanel.setLayout(new GridLayout(0,1));
         stoppingPanel.add(new LabledTextField(ga, ga.getString("option.generations"), model, "Generations", "200", 120, 156));
         stoppingPanel.add(new LabledTextField(ga, ga.getString("option.timeLimit"), model, "TimeLimit", "30.0", 120, 156));
         stoppingPanel.add(new LabledTextField(ga, ga.getString("option.fitnessLimit"), model, "FitnessLimit", "0.0", 120, 156));
         stoppingPanel.add(new LabledTextField(   ga, ga.getString("option.stallGenerations"), model, "StallGenLimit", "50", 120, 156));
         stoppingPanel.add(new LabledTextField(   ga, ga.getString("option.stallTimeLimit"), model, "StallTimeLimit", "15.0", 120, 156));
         MJPanel panel = new MJPanel();
         panel.setLayout(new BorderLayout());
         panel.add(stoppingPanel, BorderLayout.NORTH);
         return panel;
      }

      /**
       * An off/on choice with values "off" and "on"; its width pair, 175 and 75, differs from the
       * 105 label width used by the other choices.
       */
      private MJPanel makeVectorizePanel() {
         MJPanel panel = new MJPanel();
         panel.setLayout(new VertFlowLayout(0, 0, 0));
         String[] values = new String[] { "off",  "on" };
         String[] labels = new String[] {  ga.getString("option.off"),  ga.getString("option.on") };
         panel.add(new LabledChoice(  ga, ga.getString("label.fitnessFcnVectorized"), model, "Vectorized", labels, values, 175,75));
         return panel;
      }


      /**
       * Assembles the tree: splitPaneInfo holds splitPaneMainOptions and infoPanel,
       * splitPaneMainOptions holds the scrolled mainPanel and optionsPanel, and mainPanel takes
       * the problem rows and plots NORTH, the run controls CENTER and the export button SOUTH. It
       * must run after the widgets, panels and listeners exist, and it ends with
       * setSizesAndBounds, which needs splitPaneInfo.
       */
      private void layoutPanel() {
         // TODO - make these all borderLayout?
         setLayout(new BorderLayout());

         MJScrollPane scrollPane = new MJScrollPane(mainPanel);
         scrollPane.getVerticalScrollBar().setUnitIncrement(20);

         splitPaneMainOptions = new MJSplitPane(JSplitPane.HORIZONTAL_SPLIT, scrollPane, optionsPanel);
         splitPaneMainOptions.setDividerLocation(MAIN_PANEL_WIDTH);

         // Main panel

         Box controlsPanel = new Box(BoxLayout.Y_AXIS);

         // row 1: function name
         MJPanel functionNamePanel = new MJPanel(new FlowLayout(flowLayout.LEFT));
         // Both problem labels are forced to 175 pixels wide so the two text fields start at the
         // same x position. flowLayout.LEFT reads the static FlowLayout.LEFT constant through the
         // instance.
         Dimension d = fFunctionNameLabel.getPreferredSize();
         d.width = 175;
         fFunctionNameLabel.setPreferredSize(d);
         functionNamePanel.add(fFunctionNameLabel);
         functionNamePanel.add(fFunctionNameTF);
         controlsPanel.add(functionNamePanel);


         // row 2: genome length
         MJPanel genomeLengthPanel = new MJPanel(new FlowLayout(flowLayout.LEFT));
         d = fGenomeLengthLabel.getPreferredSize();
         d.width = 175;
         fGenomeLengthLabel.setPreferredSize(d);
         genomeLengthPanel.add(fGenomeLengthLabel);
         genomeLengthPanel.add(fGenomeLengthTF);
         controlsPanel.add(genomeLengthPanel);


         // row 3:  fPlots
         controlsPanel.add(fPlotPanel);
         // fPlotPanel is the third row of controlsPanel, so plot selection sits with the problem
         // fields rather than among the collapsible option groups.
         mainPanel.add(controlsPanel, BorderLayout.NORTH);


         // Containers
         fPopulationContainer.setLayout(new BorderLayout());
         // Every container holds its group button NORTH and, while expanded, its panel CENTER;
         // OptionButtonListener adds and removes only the CENTER child.
         fPopulationContainer.add(fPopulationGroupButton, BorderLayout.NORTH);

         fFitnessScalingContainer.setLayout(new BorderLayout());
         fFitnessScalingContainer.add(fFitnessScalingGroupButton, BorderLayout.NORTH);

         fSelectionContainer.setLayout(new BorderLayout());
         fSelectionContainer.add(fSelectionGroupButton, BorderLayout.NORTH);

         fReproductionContainer.setLayout(new BorderLayout());
         fReproductionContainer.add(fReproductionGroupButton, BorderLayout.NORTH);

         fMutationContainer.setLayout(new BorderLayout());
         fMutationContainer.add(fMutationGroupButton, BorderLayout.NORTH);

         fRecombinationContainer.setLayout(new BorderLayout());
         fRecombinationContainer.add(fRecombinationGroupButton, BorderLayout.NORTH);

         fMigrationContainer.setLayout(new BorderLayout());
         fMigrationContainer.add(fMigrationGroupButton, BorderLayout.NORTH);

         fOutputContainer.setLayout(new BorderLayout());
         fOutputContainer.add(fOutputGroupButton, BorderLayout.NORTH);

         fDisplayContainer.setLayout(new BorderLayout());
         fDisplayContainer.add(fDisplayGroupButton, BorderLayout.NORTH);

         fStoppingCriteriaContainer.setLayout(new BorderLayout());
         fStoppingCriteriaContainer.add(fStoppingCriteriaGroupButton, BorderLayout.NORTH);

         fHybridContainer.setLayout(new BorderLayout());
         fHybridContainer.add(fHybridGroupButton, BorderLayout.NORTH);

         fVectorizeContainer.setLayout(new BorderLayout());
         fVectorizeContainer.add(fVectorizeButton, BorderLayout.NORTH);



         // Only the population panel is added now, matching the true initExpanded given to
         // populationListener; the other groups start collapsed and get their panels on first
         // expand. The order of OptionsBox.add sets the on-screen order, which differs from the
         // order in createOptionButtons.
         fPopulationContainer.add(fPopulationPanel, BorderLayout.CENTER);
         OptionsBox.add(fPopulationContainer);
         OptionsBox.add(fFitnessScalingContainer);
         OptionsBox.add(fSelectionContainer);
         OptionsBox.add(fReproductionContainer);
         OptionsBox.add(fMutationContainer);
         OptionsBox.add(fRecombinationContainer);
         OptionsBox.add(fMigrationContainer);
         OptionsBox.add(fHybridContainer);
         OptionsBox.add(fStoppingCriteriaContainer);
         OptionsBox.add(fOutputContainer);
         OptionsBox.add(fDisplayContainer);
         OptionsBox.add(fVectorizeContainer);
         OptionsBox.add(Box.createVerticalGlue());

         // Header row: bold Options label on the left, glue, then fShowInfo on the right. The bold
         // font keeps the label's family and size and changes only the style.
         Box optionsHeadRow = new Box(BoxLayout.X_AXIS);
         // add label 
         MJPanel optionsLabelPanel = new MJPanel(new FlowLayout(flowLayout.LEFT));
         MJLabel optionsLabel = new MJLabel(ga.getString("label.Options"));
         Font f = optionsLabel.getFont();
         Font boldFont = new Font(f.getName(), Font.BOLD, f.getSize());
         optionsLabel.setFont(boldFont);
         optionsLabelPanel.add(optionsLabel);

         optionsHeadRow.add(optionsLabelPanel);
         optionsHeadRow.add(Box.createHorizontalGlue());
         // add info button
         MJPanel infobuttonPanel = new MJPanel(new FlowLayout(flowLayout.RIGHT));
         infobuttonPanel.add(fShowInfo);
         optionsHeadRow.add(infobuttonPanel);
         optionsPanel.add(optionsHeadRow, BorderLayout.NORTH);

         // sp shows OptionsBox; OptionButtonListener sets the same view again after each expand or
         // collapse.
         sp.setViewportView(OptionsBox);
         sp.getVerticalScrollBar().setUnitIncrement(20);
         optionsPanel.add(sp, BorderLayout.CENTER);

         // Control panel
         MJPanel outLineControlPanel = new MJPanel(new BorderLayout());
         outLineControlPanel.setBorder(BorderFactory.createTitledBorder( ga.getString("label.runSolver")));

         Box algoControlPanel = new Box(BoxLayout.Y_AXIS);

         // inner panel for checkbox
         MJPanel saveStatePanel = new MJPanel(new VertFlowLayout(0,0, 0));
         saveStatePanel.add(fSaveStates);
         algoControlPanel.add(saveStatePanel);

         // inner panel for control buttons
         MJPanel controlButtonPanel = new MJPanel(new FlowLayout(flowLayout.LEFT));
         controlButtonPanel.add(fStartButton);
         controlButtonPanel.add(fPauseResumeButton);
         controlButtonPanel.add(fStopButton);
         algoControlPanel.add(controlButtonPanel);

         MJPanel currentIterationPanel = new  MJPanel(new FlowLayout(flowLayout.LEFT));
         MJLabel iterLabel = new MJLabel( ga.getString("label.currentGeneration"));
         // The iteration label is pinned to 111 pixels and its field to 80, so the field stays in
         // place whatever length the label text has.
         d = iterLabel.getPreferredSize();
         d.width = 111;
         iterLabel.setPreferredSize(d);        
         currentIterationPanel.add(iterLabel);
         currentIterationPanel.add(fCurrentIterationTF);
         d = fCurrentIterationTF.getPreferredSize();
         d.width = 80;
         fCurrentIterationTF.setPreferredSize(d);

         algoControlPanel.add(currentIterationPanel);


         // fStatusTA
         MJPanel statusLabelPanel = new MJPanel(new FlowLayout(flowLayout.LEFT));
         statusLabelPanel.add(new MJLabel( ga.getString("label.Status")));
         algoControlPanel.add(statusLabelPanel);
         MJPanel statusPanel = new MJPanel(new BorderLayout());

         // The status log scrolls vertically as needed and always shows a horizontal bar;
         // JTextArea does not wrap lines by default, so long lines scroll sideways.
         MJScrollPane fStatusScrollPane = new MJScrollPane(fStatusTA, 
               ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
         ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
         statusPanel.add(fStatusScrollPane, BorderLayout.NORTH);
         MJScrollPane fDisplayScrollPane = new MJScrollPane(fDisplayTable,
               ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
         ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS); 
         // Set preferredSize for DisplayScrollPane to something sensible. 
         // Necessary if JTable has no contents
         fDisplayTable.setPreferredScrollableViewportSize(new Dimension(200, 20));

         // resultsPanel stacks the final-point title over the table's scroll pane and sits SOUTH
         // in statusPanel, beneath the status log.
         MJPanel FinalPointPanel = new MJPanel(new FlowLayout(flowLayout.LEFT));
         FinalPointPanel.add(new MJLabel( ga.getString("title.FinalPoint")));
         resultsPanel.add(FinalPointPanel, BorderLayout.NORTH);
         resultsPanel.add(fDisplayScrollPane, BorderLayout.SOUTH);
         statusPanel.add(resultsPanel, BorderLayout.SOUTH);
         algoControlPanel.add(statusPanel);

         outLineControlPanel.add(algoControlPanel);
         mainPanel.add(outLineControlPanel, BorderLayout.CENTER);   

         // panel for export button
         MJPanel ExportPanel = new MJPanel(new FlowLayout(flowLayout.RIGHT));
         // The export button is right-aligned at the bottom of the main column; the same export is
         // also on the File menu through fExportMenuItem.
         ExportPanel.add(fExportButton);
         mainPanel.add(ExportPanel, BorderLayout.SOUTH);



         // Description panel
         fDescriptionTA.setContentType("text/html");
         // Static HTML help for every option group, shown read-only in infoPanel; it is built once
         // as literal text and does not go through getString or follow later option changes.
         String txtdata = ""
         + " <b>Fitness function</b> is the objective function you want to minimize. "
         + "You can specify the function as a function handle of the form @objfun, "
         + "where objfun.m is an M-file that returns a scalar. <p>"
         + "<b>Number of variables</b> is the number of independent variables for the fitness function."


         // plot options
         + "<h2>Plot Functions</h2>"
         + "Plot functions enable you to plot various aspects of the genetic algorithm "
         + "as it is executing. Each one will draw in a separate axis on the display window. "
         + "Use the <b>Stop</b> button on the window to interrupt a running process."
         + "<ul><li><b>Plot interval</b> specifies the number of generations between successive updates of the plot.</li>"
         + "<li><b>Best fitness</b> plots the best function value in each generation versus iteration number.</li>"
         + "<li><b>Expectation</b> plots the expected number of children versus the raw scores at each generation.</li>"
         + "<li><b>Score diversity</b> plots a histogram of the scores at each generation.</li>"
         + "<li><b>Stopping</b> plots stopping criteria levels.</li>"
         + "<li><b>Best individual</b> plots the vector entries of the individual with the best fitness function value in each generation.</li>"
         + "<li><b>Genealogy</b> plots the genealogy of individuals. Lines from one generation to the next are color-coded as follows:</li>"
         + "<ul><li>Red lines indicate mutation children.</li>"
         + "<li>Blue lines indicate crossover children.</li>"
         + "<li>Black lines indicate elite individuals.</li></ul>"
         + "<li><b>Scores</b> plots the scores of the individuals at each generation.</li>"
         + "<li><b>Distance</b> plots the average distance between individuals at each generation.</li>"
         + "<li><b>Range</b> plots the minimum, maximum, and mean fitness function values in each generation.</li>"
         + "<li><b>Selection</b> plots a histogram of the parents. This shows you which parents are contributing to each generation.</li>"
         + "<li><b>Custom</b> enables you to use your own plot function. Enter a function handle of the form <Code>@myplotfcn</Code>.</li>"

         // population options
         + "<h2>Population Options</h2>"
         + "Population options specify options for the population of the genetic algorithm. "
         + " <p><b>Population type</b> specifies the type of the input to the fitness function. You can "
         + "set <b>Population type</b> to be <Code>Double vector</Code>, or <Code>Bit string</Code>, or <Code>Custom</Code>. "
         + "If you select <Code>Custom</Code>, you must write your own creation, mutation, and "
         + "crossover functions that work with your population type, and specify these functions "
         + "in the fields <b>Creation function</b>, <b>Mutation function</b>, and <b>Crossover function</b>, respectively. "
         + "<p><b>Population size</b> specifies how many individuals there are in each generation. If you set <b>Population size</b> "
         + "to be a vector of length greater than 1, the algorithm creates multiple subpopulations. Each entry of the vector specifies the size of a subpopulation. "
         + "<p><b>Creation function</b> specifies the function that creates the initial population. The default creation function <Code>Uniform</Code> "
         + "creates a random initial population with a uniform distribution. <Code>Custom</Code> enables you to provide your own creation function, "
         + "which must generate data of the type that you specify in <b>Population type</b>. See in the online documentation "
         + "to learn how to write a creation function. "
         + "<p><b>Initial population</b> enables you to specify an initial population for the genetic algorithm. If you do not specify an "
         + "initial population, the algorithm creates one using the <b>Creation function</b>. "
         + "<p><b>Initial scores</b> enables you to specify scores for initial population. If you do not specify <b>Initial scores</b>, the algorithm computes "
         + "the scores using the fitness function. "
         + "<p><b>Initial range</b> specifies lower and upper bounds for the entries of the vectors "
         + "in the initial population. You can specify <b>Initial range</b> as a matrix with 2 rows and <b>Initial length</b> columns. The first row "
         + "contains lower bounds for the entries of the vectors in the initial population, while the second row contains upper bounds. If you specify "
         + "<b>Initial range</b> as a 2-by-1 matrix, the two scalars are expanded to constant vectors of length <b>Initial length</b>."

         // fitness scaling options 
         + "<h2>Fitness Scaling Options</h2>"
         + "The scaling function converts raw fitness scores returned by the fitness function to values "
         + "in a range that is suitable for the selection function. "
         + "<p><b>Scaling function</b> specifies the function that performs the scaling. You can choose from the following functions: "
         + " <ul><li><Code>Rank</Code> scales the raw scores based on the rank of each individual, "
         + "rather than its score. The rank of an individual is its position in the sorted scores. The  "
         + "rank of the fittest individual is 1, the next fittest is 2 and so on.  Rank fitness scaling "
         + "removes the effect of the spread of the raw scores.  "
         + "<li><Code>Proportional</Code> makes the expectation proportional to the raw fitness score. "
         + "This strategy has weaknesses  when raw scores are not in a \"good\" range."
         + "</li><li><Code>Top</Code> scales the individuals with the highest fitness values equally. "
         + "If you select this option,  you can specify <b>Quantity</b>, the number of fittest individuals that produce offspring. <b>Quantity</b> "
         + "must be an integer between 1 and <b>PopulationSize</b> or a fraction between 0 and 1 specifying a fraction of the population size. Each of these individuals has an equal probability of reproducing. "
         + "The rest have probability 0 of reproducing.  The expectation has the form [ 0 1/n 1/n 0 0 1/n 0 0 1/n ...]."
         + "</li><li><Code>Shift linear</Code> - The function scales the raw scores so that the expectation of the fittest individual is equal to a constant, which you can specify as <b>Maximum survival rate</b>, multiplied by the average score.</li> "
         + " <li><Code>Custom</Code> enables you to write you own scaling function.</li></ul>"

         // selection options 
         + "<h2>Selection Options</h2>"
         + "The selection function chooses parents for the next generation based on their scaled values "
         + "from the fitness scaling function. "
         + "<p>You can specify the function that performs the selection in the <b>Selection function</b> field. "
         + "You can choose from the following functions:"
         + " <ul><li><Code>Stochastic uniform</Code> lays out a line in which each parent corresponds to a "
         + "section of the line of length proportional to its expectation. The algorithm moves along the line in steps "
         + "of equal size, one step for each parent. At each step, the algorithm allocates a parent from the section "
         + "it lands on. The first step is a uniform random number less than the step size."
         + "</li> "
         + "<li><Code>Remainder</Code> assigns parents deterministically from the integer part of "
         + "each individual's scaled value and then uses roulette selection on the remaining fractional part."
         + "</li> "
         + "<li><Code>Uniform</Code> select parents at random from a uniform distribution using the expectations and number of parents. This results in an undirected search. "
         + "Uniform selection is not a useful search strategy, but you can use it to test the genetic algorithm."
         + "</li> "
         + "<li><Code>Roulette</Code> simulates a roulette wheel with the area of each segment proportional  to its expectation. The algorithm then uses a random number to select one of the sections with a probability equal to its area."
         + "</li> "
         + "<li><Code>Tournament</Code> - The function selects each parent by choosing individuals at random, the number of which you can specify by <b>TournamentSize</b>, and then choosing the best individual out of that set to be a parent.</li> "
         + "<li><Code>Custom</Code> enables you to write you own selection function.</li>"
         + "</ul>"

         // reproduction options
         + "<h2>Reproduction Options</h2>"
         + "Reproduction options determine how the genetic algorithm creates children at each new generation."
         + "<p><b>Elite count</b> specifies the number of individuals that are guaranteed to "
         + "survive to the next generation. Set <b>Elite count</b> to be a positive integer less than or equal to <b>Population Size</b>."
         + "<p><b>Crossover fraction</b> specifies the fraction of the next generation, other than elite individuals, "
         + "that are produced by crossover. The remaining individuals, other than elite individuals, in the next generation are produced by mutation. "
         + "Set <b>Crossover fraction</b> to be a fraction between 0 and 1, either by entering the fraction in the "
         + "text box or moving the slider."

         // mutation options
         + "<h2>Mutation Options</h2>"
         + "Mutation functions make small random changes in the individuals in the population, which provide genetic diversity and enable "
         + "the GA to search a broader space. You can specify the function that performs the mutation in the <b>Mutation function</b> field. "
         + "You can choose from the following functions:" 
         + "<ul><li><Code>Uniform</Code> is a two-step process. First, the algorithm selects a "
         + "fraction of the vector entries of an individual for mutation, where each entry has "
         + "a probability of <b>MutationRate</b> of being mutated. In the second step, the algorithm "
         + "replaces each selected entry by a random number selected uniformly from the range for that entry."
         + "</li>"
         + "<li><Code>Gaussian</Code> adds a random number to each vector entry of an individual. This random number is taken from a Gaussian distribution centered on zero. The variance of this distribution  "
         + "can be controlled with two parameters. The <b>Scale</b> parameter determines the variance at the first generation.  The <b>Shrink</b> parameter controls how variance shrinks as generations go by. "
         + "If the  <b>Shrink</b> parameter is 0, the variance is constant. If the <b>Shrink</b> parameter  is 1, the variance  shrinks to 0 linearly as the last generation is reached."
         + "</li> "
         + "<li><Code>Custom</Code> enables you to write you own mutation function."
         + "</li></ul>"

         // crossover options
         + "<h2>Crossover Options</h2>"
         + "Crossover combines two individuals, or parents, to form a "
         + "new individual, or child, for the next generation."
         + "<p>You can specify the function that performs the crossover in the <b>Crossover function</b> field. "
         + "You can choose from the following functions:"
         + "<ul><li><Code>Single point</Code> chooses a random integer n between 1 and <b>Number of variables</b>, and selects the vector entries "
         + "numbered less than or equal to n from the first parent, selects genes numbered greater than n from the second parent, "
         + "and concatenates these entries to form the child. For example,"
         + "<p>p1 = [a b c d e f g h]"
         + "<br>p2 = [1 2 3 4 5 6 7 8]"
         + "<br>crossover point (at random) = 3"
         + "<br>child = [a b c 4 5 6 7 8]</li>"

         + "<li><Code>Two point</Code> selects two random integers m and n between 1 and <b>Number of variables</b>. The algorithm selects genes numbered less than or equal to m from the first parent, "
         + "selects genes numbered from m+1 to n from the second parent, and selects genes numbered greater than n from the first parent. "
         + "The algorithm then concatenates these genes to form a single gene. For example,"
         + "<p>p1 = [a b c d e f g h]"
         + "<br>p2 = [1 2 3 4 5 6 7 8]"
         + "<br>crossover points (at random) = 3,6"
         + "<br>child = [a b c 4 5 6 g h]</li>"

         + "<li><Code>Scattered</Code> creates a random binary vector. It then selects "
         + "the genes where the vector is a 1 from the first parent, and the genes where the vector is a 0 from the second parent, "
         + "and combines the genes to form the child. For example,"
         + "<p>p1 = [a b c d e f g h]"
         + "<br>p2 = [1 2 3 4 5 6 7 8]"
         + "<br>random crossover vector = [1 1 0 0 1 0 0 0]"
         + "<br>child = [a b 3 4 e 6 7 8]</li>"

         + "<li><Code>Intermediate</Code> creates children by a weighted average of the parents. "
         + "Intermediate crossover is controlled by a single parameter <b>Ratio</b>:"
         + "<p>child1 = parent1 + rand * <b>Ratio</b> * ( parent2 - parent1)"
         + "<p>If <b>Ratio</b> is in the range [0,1] then the children produced are within the hypercube defined by the parents locations at opposite vertices. "
         + "<br>If <b>Ratio</b> is in a larger range, say 1.1 then children can be generated outside the hypercube. "
         + "<b>Ratio</b> can be a scalar or a vector of length <b>Number of variables</b>. If <b>Ratio</b> is a scalar, then all of the children will lie on the line between the parents. "
         + "If <b>Ratio</b> is a vector then children can be any point within the hypercube."
         + "</li> "

         + "<li><Code>Heuristic</Code> creates children that lie on the line containing the two parents, a small distance away "
         + "from the parent with the better fitness value in the direction away from the parent with the worse fitness value."
         + "</li> "

         + "<li><Code>Custom</Code> enables you to write you own crossover function.</li></ul>"

         // migration options
         + "<h2>Migration Options</h2>"
         + "Migration is the movement of individuals between subpopulations, which the algorithm creates if you set <b>Population size</b> to be a vector of length greater than 1. "
         + "Every so often, the best individuals from one subpopulation replace the worst individuals in another subpopulation. You can control how migration occurs by the following three parameters.  "

         + "<p><b>Direction</b> - Migration can take place in one direction or two. "
         +"<ul><li>If you set <b>Direction</b> to <Code>Forward</Code>, migration takes place toward the last subpopulation. "
         + "That is the nth subpopulation migrates into the (n+1)'th subpopulation."
         + "</li> "
         + "<li>If you set <b>Direction</b> to <Code>Both</Code>, the nth subpopulation migrates into both"
         + " the (n-1)th and the (n+1)th subpopulation."
         + "</li></ul>"
         + " Migration wraps at the ends of the subpopulations. That is, the last subpopulation migrates into the first, and the first may migrate into the last. "
         + "To prevent wrapping, specify a subpopulation of size zero. "

         + "<p><b>Fraction</b> controls how many individuals move between subpopulations. <b>Fraction</b> is "
         + "the fraction of the smaller of the two subpopulations that moves. If individuals migrate from a subpopulation of 50 individuals into a population "
         + "of 100 individuals and <b>Fraction</b> is 0.1, 5 individuals (0.1 * 50) migrate. Individuals that migrate from one subpopulation to another are copied. "
         + " They are not removed from the source subpopulation. "

         + "<p><b>Interval</b> controls how many generations pass between migrations. If you set <b>Interval</b> to <Code>20</Code>, "
         + "for example, migration between subpopulations takes place every 20 generations."

         // hybrid options
         + "<h2>Hybrid Function Options</h2>"
         + "<b>Hybrid Function</b> enables you to specify another minimization function that runs after the genetic algorithm terminates. The choices are "
         + "<ul><li><Code>None</Code></li> <li><Code>fminsearch</Code></li> <li><Code>patternsearch"
         + "</Code></li> <li><Code>fminunc</Code></li></ul>"

         // stopping creitera
         + "<h2>Stopping Criteria Options</h2>"
         + "Stopping criteria determine what causes the algorithm to terminate."
         + "<p><b>Generations</b> specifies the maximum number of iterations the genetic algorithm performs."
         + "<p><b>Time limit</b> specifies the maximum time in seconds the genetic algorithm runs before stopping."
         + "<p><b>Fitness limit</b> - If the best fitness value is less than or equal to the value of <b>Fitness limit</b>, the algorithm stops."
         + "<p><b>Stall generations</b> - If there is no improvement in the best fitness value for the"
         + " number of generations specified by <b>Stall generations</b>, the algorithm stops."
         + "<p><b>Stall time limit</b> - If there is no improvement in the best fitness value for "
         + "an interval of time in seconds specified by <b>Stall time limit</b>, the algorithm stops."

         // output options
         + "<h2>Output Function Options</h2>"
         + "<b>History to new window</b> outputs the iterative history of the algorithm to a separate window."
         + "<p><b>Interval</b> specifies the number of generations between successive outputs."
         + "<p><b>Custom</b> enables you to write you own output function."

         // display to command window
         + "<h2>Display to Command Window Options</h2>"
         + "<b>Level of display</b> specifies the amount of information displayed in the "
         + "MATLAB Command Window when you run the genetic algorithm. You can choose from the following options:"
         + "<ul>"
         + "<li><Code>Off</Code> - Only the final answer is displayed.</li>"
         + "<li><Code>Iterative</Code> - Information is displayed for each iteration.</li>"
         + "<li><Code>Diagnose</Code> - Information is displayed if the algorithm fails to converge. In addition, options that are changed from the defaults are listed.</li>"
         + "<li><Code>Final</Code> - The outcome of the pattern search (successful or unsuccessful), the reason for stopping, and the final point are displayed.</li>"
         + "</ul>"

         // vectorize 
         + "<h2>Vectorize Option</h2>"
         + "The vectorize option specifies whether the computation of the fitness function is vectorized. Set <b>Objective function is vectorized</b> to <Code>On</Code> to indicate that the fitness function is vectorized."
         ;

         fDescriptionTA.setText(txtdata);
         fDescriptionTA.setEditable(false);
         fDescriptionTA.setPreferredSize(new Dimension(MAIN_PANEL_WIDTH, 700));   // what margin size here?
         MJScrollPane descriptionSP = new MJScrollPane(fDescriptionTA);



         // Mirrors the Options header: bold label left, glue, then fHideInfo right.
         Box optHelpHeadRow = new Box(BoxLayout.X_AXIS);
         // add label 
         MJPanel optHelpLabelPanel = new MJPanel(new FlowLayout(flowLayout.LEFT));
         MJLabel optHelpLabel = new MJLabel(ga.getString("label.OptionDescriptions"));
         f = optHelpLabel.getFont();
         boldFont = new Font(f.getName(), Font.BOLD, f.getSize());
         optHelpLabel.setFont(boldFont);
         optHelpLabelPanel.add(optHelpLabel);

         optHelpHeadRow.add(optHelpLabelPanel);
         optHelpHeadRow.add(Box.createHorizontalGlue());
         // add hide button
         MJPanel hidebuttonPanel = new MJPanel(new FlowLayout(flowLayout.RIGHT));
         hidebuttonPanel.add(fHideInfo);
         optHelpHeadRow.add(hidebuttonPanel);
         infoPanel.add(optHelpHeadRow, BorderLayout.NORTH);

         infoPanel.add(descriptionSP, BorderLayout.CENTER);

         // The outer split is created last because it needs both splitPaneMainOptions and the
         // finished infoPanel.
         splitPaneInfo = new MJSplitPane(JSplitPane.HORIZONTAL_SPLIT, splitPaneMainOptions, infoPanel);
         add(splitPaneInfo, BorderLayout.CENTER);
         setSizesAndBounds();
      }


      //quick ref


      public void initQuickRef() {   
         // Applies the saved show/hide preference of the information pane on the event dispatch
         // thread.
         if (SwingUtilities.isEventDispatchThread())
            initQuickRefDoIt();
         else
            SwingUtilities.invokeLater(new RunnableInitQuickRef());
      }

      /**
       * With the preference true, which is the default, the pane stays and fShowInfo is disabled;
       * otherwise hideInfo subtracts infoPanel's current width, which is 0 until layout has run,
       * so the result depends on the window having been laid out first.
       */
      public void initQuickRefDoIt() {
      
         boolean showInfo = Prefs.getBooleanPref("GATool.showInformation", true);

         if (showInfo)
            fShowInfo.setEnabled(false);
         else
            hideInfo();
      }

      // -- callbacks ------------------------------

      private void updateProblem(String fitnessFcn, String nvars) {
         // problemModel is emptied first so values set here are not reported as edits. setText
         // does not change a ProblemTextField's oldValue, so if the new text differs from it, that
         // field's next Enter or focus loss records it in problemModel.
         problemModel.clear();
         fFunctionNameTF.setText(fitnessFcn);
         fGenomeLengthTF.setText(nvars);
         fSaveStates.setSelected(fUseRandStates);
         fSaveStates.setEnabled(fUseRandStates);
      }

      /**
       * requestFocus and grabFocus both target Start; grabFocus asks for focus whether or not the
       * component's request-focus-enabled flag is set.
       */
      public void focusOnStart(){
         fStartButton.requestFocus();
         fStartButton.grabFocus();
      }

      /**
       * Returns a copy of the edits since the previous call and empties the table, so each edit is
       * handed out once and a second call straight after returns an empty table. The run, export
       * and M-file requests each call it and each consumes the edits.
       */
      public synchronized Hashtable getChangedProblemModelAndClear() {
         Hashtable m = (Hashtable) problemModel.clone();
         problemModel.clear();
         return m;
      }

      // -- menus ----------------------------------------------------------

      MJMenu    fileMenu, helpMenu;

      /**
       * Built after the actions and fExportMenuItem exist; fileMenu and helpMenu are kept in
       * fields so setDisableDuringRun can grey them out during a run.
       */
      public void setupMenus() {
         MJMenuBar menuBar = new MJMenuBar();

         fileMenu    = new MJMenu( ga.getString("menu.file"));
         helpMenu    = new MJMenu( ga.getString("menu.help"));


         // File menu

         fileMenu.add(fImportOptionsAction);
         fileMenu.add(fImportProblemAction);
         fileMenu.addSeparator();
         fileMenu.add(fExportMenuItem);
         fileMenu.add(fSave2MfileAction);
         fileMenu.addSeparator();
         fileMenu.add(new CloseAction(this,  ga.getString("menu.close")));

         // Help (Information) menu
         helpMenu.add( new HelpAction (this,  ga.getString( "menu.helpGA")));
         helpMenu.add( new AboutAction(this,  ga.getString( "menu.aboutGADS")));

         menuBar.add(fileMenu);
         menuBar.add(helpMenu);

         ga.setJMenuBar(menuBar);

      }

      // -- misc functions -------------------------------------------------

      private void appendStatus(String str) {
         // statusLength is read and updated only on the event dispatch thread; other threads queue
         // the append, which comes back here on that thread.
         // Each append leaves the caret at the end of the text as it
         // stands then. This holds only while all text reaches fStatusTA through this method. Text
         // added or removed elsewhere would leave the caret short of the end or past it, and a
         // position past the end makes setCaretPosition throw IllegalArgumentException.
         if (SwingUtilities.isEventDispatchThread()) {
            statusLength += str.length();  // Keep track of the length of the Status text so far
            fStatusTA.append(str);
            fStatusTA.setCaretPosition(statusLength);
         }
         else
         {
            SwingUtilities.invokeLater(new AppendStatusLater(str, statusLength));
         }

      }


      /**
       * pack lets Swing compute preferred sizes first, then the fixed 975 by 766 bounds replace
       * the packed size. The location comes from the "GATool.x_location" and "GATool.y_location"
       * preferences, 50 each when unset. The info divider at gaMinWidth, 695, leaves 280 pixels
       * for infoPanel.
       */
      public void setSizesAndBounds() {

         ga.pack();  // initialize window

         Rectangle r = new Rectangle();
         int frameHeight      = 766;        
         int R18framewidth     = 975;

         r.height = frameHeight;
         int initX = Prefs.getIntegerPref("GATool.x_location", 50);
         int initY = Prefs.getIntegerPref("GATool.y_location", 50);
         r.x = initX;
         r.y = initY;            
         infoPanelWidth = INFO_PANEL_WIDTH;
         gaMinWidth = R18framewidth - infoPanelWidth;
         r.width = R18framewidth;
         splitPaneInfo.setDividerLocation(gaMinWidth); // place the Options window at relative position in GATool window

         ga.setBounds(r);

      }

      // --- INTERNAL CLASSES --------------------

      static public class IconButtonImageFilter extends RGBImageFilter {
         /**
          * Replaces one RGB colour with another or with full transparency, comparing only the red,
          * green and blue channels so the source pixel's alpha does not affect the match.
          */
         final GAPanel gaPanel;
         private int newRgb;
         private int oldRgb;

         /**
          * Setting canFilterIndexColorModel lets RGBImageFilter apply filterRGB to an indexed
          * image's colour table instead of to each pixel, which works here because the result
          * depends only on the colour and never on x or y.
          */
         public IconButtonImageFilter(GAPanel gaPanel,  int oldRgb, int newRgb) {
            this.gaPanel = gaPanel;
            this.newRgb = newRgb;
            this.oldRgb  = oldRgb;
            canFilterIndexColorModel = true;
         }

         /**
          * Splits rgb with the default ARGB model. With oldRgb 0xFFFFFF and newRgb 0xFFFFFFFF, as
          * createMoreLessIcons passes, a white pixel returns 0, alpha zero, so it vanishes, and
          * any other colour is returned unchanged. With any other newRgb, a match returns newRgb
          * with alpha forced to 0xFF.
          */
         public int filterRGB(int x, int y, int rgb) {
            ColorModel cm = ColorModel.getRGBdefault();
            DirectColorModel dcm = (DirectColorModel)cm;

            int r = dcm.getRed(rgb);
            int g = dcm.getGreen(rgb);
            int b = dcm.getBlue(rgb);

            // Has rgb same color as old Rgb?
            if (((r == dcm.getRed(oldRgb))) &
                  (g == dcm.getGreen(oldRgb)) &
                  (b == dcm.getBlue(oldRgb)) ) {
               // Yes.  Replace it with new Rgb (fully transparent if new Rgb is -1)
               if(newRgb ==0xffffffff){
                  return 0;
               }
               else{
                  return  (0xFF000000 | newRgb);
               }
            }
            else {
               // No.  Keep same rgb
               return rgb;
            }
         } // rgb: 0-0xFFFFFF, rgba: 0-0xFFFFFFFF
      }



      /**
       * Carries the two problem strings to the event dispatch thread for updateProblem.
       */
      private  class UpdateProblemLater  implements Runnable {
         String fitnessFcn;
         String nvars;
         public UpdateProblemLater(String ff, String vars) {
            this.fitnessFcn = ff;
            this.nvars     = vars;
         }

         public void run() {
            updateProblem(fitnessFcn,    nvars);
         }
      }


      /*************************************/
      /* 
        class that listens for Run Complete messages from the matlab code in Start
       for Genetic Algorithm panel
      */
      private class CompleteRun implements MatlabListener {
         // this function is called once the run has completed execution.

         public CompleteRun() {
         }

         /**
          * Reads the eight outputs of the gaguirun request: [0] message, [1] results, [2] fval,
          * [3] exit text, [4] population, [5] scores, [6] and [7] the row and column counts. A
          * non-zero status only prints a line. A non-empty message ends the run through setRunMode
          * with that message, and also raises an error dialog when [3] is the literal "exitFlag".
          */
         public void matlabEvent(MatlabEvent event) {
            if (event.getStatus() != 0) {  // matlab error
               System.out.println("MATLAB Listener error in CompleteRun.");
            } else {
               Object[]    result   = (Object[]) event.getResult();

               String      message  = (String) result[0];
               exitFlag     = (String) result[3];
               if( message.length() > 0 ) {
                  if(exitFlag.equals("exitFlag")){
                     MJOptionPane.showMessageDialog(sGAPanel, message, ga.getString("title.invalidValue"), MJOptionPane.ERROR_MESSAGE);
                  }
                  ga.setRunMode(0, message.concat("\n"));  // stopped
               }
               else {
                  // Successfully ran GA.
                  double[] pr = (double[])result[6];
                  double[] pc = (double[])result[7];
                  // The counts arrive as one-element double arrays and are cast to int; -1 in
                  // either means no final point, so results becomes null and displayResults shows
                  // the message rows.
                  numRows = (int)pr[0];
                  numCols = (int)pc[0];
                  if( numRows == -1 || numCols == -1 )
                     results  = null;
                  else
                     results  = (double[])result[1];

                  double[]  argOut2 = (double[])result[2];
                  fval         = argOut2[0];
                  exitFlag     = (String) result[3];
                  population    = (double[])result[4];
                  scores    = (double[])result[5];
                  // fval is joined into the status text with Java's default double formatting,
                  // unlike the table, which formats through CustomStringRenderer.
                  ga.setRunMode(0,
                  ga.getString("msg.gaTerminated") + ga.getString("msg.fitnessFcnVal") + " " + fval + "\n" +
                  exitFlag + "\n");
                  // displayResults changes the table model, so it is posted when this event
                  // arrives off the event dispatch thread.
                  fSaveStates.setEnabled(true);
                  if (SwingUtilities.isEventDispatchThread())
                     displayResults();
                  else
                     SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                           displayResults();
                        }
                     });
               }
            } // else
         } // matlabEvent
      } // CompleteRun








      private class RunButtonListener implements ActionListener {
         /**
          * Start first checks that both problem fields are non-empty, joining both messages into
          * one dialog when both are empty. It then clears the table, locks the inputs, logs, sets
          * run mode 1 and sends gaguirun with the changed problem fields, the changed options and
          * the save-state flag, asking eight outputs for CompleteRun. Pause/Resume chooses by the
          * button's current label; Stop only requests mode 0.
          */
         public void actionPerformed(ActionEvent e) {

            if (e.getSource() == fStartButton) {
               String nofcn = "";
               String nolen = "";

               if (fFunctionNameTF.getText().equals("")) {
                  nofcn = ga.getString("error.noFitnessFunction");
               };
               if (fGenomeLengthTF.getText().equals("")) {
                  nolen =  ga.getString("error.noGenomeLength");  
               };
               if (nofcn.length() > 0 || nolen.length() > 0) {
                  MJOptionPane.showMessageDialog(sGAPanel, nofcn + nolen, ga.getString("title.missingValue"), MJOptionPane.ERROR_MESSAGE);
                  return;
               }

               // The previous final point is cleared before the new run starts, so the table never
               // mixes results from two runs.
               clearResults();
               setDisableDuringRun(false);               // separator line between subsequent runs
               if (fNotFirstRun) { 
                  appendStatus(fSeparatorStr); 
               }
               else {
                  fNotFirstRun = true;
               }
               appendStatus(ga.getString( "msg.gaRunning"));
               ga.setRunMode(1);  // running
               fPauseResumeButton.setEnabled(true);
               fStopButton.setEnabled(true);
               // Start stays disabled until stopActionDoIt; the request below consumes both edit
               // tables, so later requests send only edits made after this point.
               fStartButton.setEnabled(false);
               // send message to matlab 
               fMatlab.fevalConsoleOutput("gadsswitchyard", 
                     new Object[] {"gaguirun", getChangedProblemModelAndClear(),
                           ga.getChangedModelAndClear(), 
                           new Boolean(fSaveStates.isSelected()) }, // used if random states are saved
                           8, new CompleteRun());
            }      
            else if (e.getSource() == fPauseResumeButton) {
               // The label is the state: Pause means a run is going, so this asks for mode 2 and
               // leaves the label for pauseActionDoIt to change; any other label resumes at once
               // and restores Pause here.
               if (fPauseResumeButton.getText().equals(ga.getString("pushButton.Pause"))) {
                  ga.setRunMode(2, ga.getString("msg.pauseRequested"));  // pause requested
               } else {
                  ga.setRunMode(1);  // running
                  appendStatus(ga.getString("msg.gaRunning"));
                  fPauseResumeButton.setText(ga.getString("pushButton.Pause")); 
                  fPauseResumeButton.setMnemonic(KeyEvent.VK_E);
               }
            }      
            else { // stop button pressed
               // Stop only asks for mode 0 with a message; the buttons are reset later by
               // stopActionDoIt, not here.
               ga.setRunMode(0, ga.getString("msg.stopRequested"));
            }
         } // END actionPerformed
      } // END of class RunButtonListener implements ActionListener

      private class OptionButtonListener implements ActionListener {
         /**
          * Labels the button from the resource key, also used as its component name, and trims its
          * preferred height to 80 percent, truncated to int: a 25-pixel button becomes 20. The
          * initial icon shows the state, lessImageIcon when expanded.
          */
         public	OptionButtonListener(MJButton button,
               String name,
               MJPanel container,
               MJPanel panel,
               boolean initExpanded) {
            this.button = button;
            button.setText(ga.getString(name));
            button.setName(name);
            Dimension d = button.getPreferredSize();
            d.height=(int)(d.height * 0.8);
            button.setPreferredSize(d);
            button.setHorizontalAlignment(JButton.LEFT);
            this.container= container;
            this.panel = panel;
            this.expanded = initExpanded;
            if (expanded)
               button.setIcon(lessImageIcon);
            else
               button.setIcon(moreImageIcon);   
         }

         /**
          * Toggles the group: collapsing removes the panel, expanding adds it CENTER and scrolls
          * the container into view. Setting OptionsBox again as the view of sp makes the scroll
          * pane lay out its content after the size change.
          */
         public void actionPerformed(ActionEvent e) {
            if (expanded) {
               expanded = false;
               container.remove(panel);
               button.setIcon(moreImageIcon);   
            } else {
               expanded = true;
               container.add(panel, BorderLayout.CENTER);
               button.setIcon(lessImageIcon);
               container.scrollRectToVisible(container.getBounds());
            }
            sp.setViewportView(OptionsBox);
         }

         /**
          * A collapsed group only remembers the new panel for its next expand, while an expanded
          * one swaps it in now and revalidates. The stored reference is replaced in both cases, so
          * a later collapse removes the child actually shown.
          */
         public void updatePanel(MJPanel panel) {
            if (expanded) {
               container.remove(this.panel);
               container.add(panel, BorderLayout.CENTER);
               container.revalidate();
            }
            this.panel = panel;
         }

         private	MJButton button;
         MJPanel container;
         MJPanel panel;
         boolean expanded;
      } // OptionButtonListener

   private class DisplayInfoListener implements ActionListener {
      /**
       * Routes by source: fShowInfo calls showInfo, any other source calls hideInfo.
       */
      public void actionPerformed(ActionEvent e) {
         if (e.getSource() == fShowInfo) {
            showInfo();
         } else {
            hideInfo(); 
         }
      }
   }


   private class CompleteImportProblem implements MatlabListener {
      // this function is called once the importProblem file has completed execution.

      public CompleteImportProblem() {
      }

      /**
       * Reads the five outputs of gaguiimportproblem: [0] file name, [1] fitness function, [2]
       * number of variables, [3] option table, [4] a one-element boolean array for saved states. A
       * name of length 0 or 1 counts as no file and changes nothing. fUseRandStates and the
       * options are set before the problem fields, because updateProblem reads fUseRandStates;
       * empty problem strings are still applied here.
       */
      public void matlabEvent(MatlabEvent event) {
         if (event.getStatus() != 0) {  // matlab error
            System.out.println("MATLAB Listener error in CompleteImportProblem.");
         } else {
            Object[]    result    = (Object[]) event.getResult();
            String      filename  = (String) result[0];

            if (filename.length() > 1) {
               String fitnessFcn      = (String) result[1];
               String nvars          = (String) result[2];
               boolean saveRandStates[] = (boolean[])result[4];
               fUseRandStates = saveRandStates[0];
               Hashtable options     = (Hashtable) result[3];
               safeUpdateOptions( options);
               safeUpdateProblem(fitnessFcn, nvars);
            }

         }
      }
   }

   private class CompleteImportOption implements MatlabListener {

      public CompleteImportOption() {
      }

      /**
       * Reads the two outputs of gaguiimportoptions, [0] file name and [1] option table; a name
       * longer than one character counts as a chosen file, and only the options are replaced.
       */
      public void matlabEvent(MatlabEvent event) {
         if (event.getStatus() != 0) {  // matlab error
            System.out.println("MATLAB Listener error in CompleteImportOption.");
         } else {
            Object[] result = (Object[]) event.getResult();
            String   fname  = (String) result[0];

            if (fname.length() > 1) {   // file chosen
               Hashtable options     = (Hashtable) result[1];
               safeUpdateOptions( options);
            }
         }
      }
   }

   /**
    * Carries one status string to the event dispatch thread.
    */
   private class AppendStatusLater implements Runnable {
      String str;
      int statusLength;
      public AppendStatusLater(String str, int statusLength) {
         this.str = str;
         this.statusLength = statusLength;
      }

      public void run() {
         // Runs on the event dispatch thread, where appendStatus updates statusLength and the
         // caret.
         appendStatus(str);
      }
   }

   /**
    * Posted by safeUpdateOptions so the option panels are rebuilt on the event dispatch thread.
    */
   private	class	UpdateOptionPanelsLater	implements	Runnable	{
      public	UpdateOptionPanelsLater(	)	{	}

      public	void	run()	{
         updateOptionPanels();
      }
   }

   /**
    * Posted by clearResults to empty the table on the event dispatch thread.
    */
   private class RunnableClearResults implements Runnable {
      public void run() {
         clearResultsDoIt();
      }
   }

   /**
    * Posted by initQuickRef to apply the show/hide preference on the event dispatch thread.
    */
   private class RunnableInitQuickRef implements Runnable {
      public void run() {
         initQuickRefDoIt();
      }
   }

   /**
    * Carries the stop message to stopActionDoIt on the event dispatch thread.
    */
   private class StopActionDoItLater  implements Runnable {
      String str;
      public StopActionDoItLater(String str) {
         this.str = str;
      }

      public void run() {
         stopActionDoIt(str);
      }
   }

   /**
    * Carries the pause message to pauseActionDoIt on the event dispatch thread.
    */
   private class PauseActionDoItLater  implements Runnable {
      String str;
      public PauseActionDoItLater(String str) {
         this.str = str;
      }

      public void run() {
         pauseActionDoIt(str);
      }
   }

   /**
    * Carries the iteration text to fCurrentIterationTF on the event dispatch thread.
    */
   private class SetIterationLater  implements Runnable {
      String str;
      public SetIterationLater(String str) {
         this.str = str;
      }

      public void run() {
         fCurrentIterationTF.setText(str); 
      }
   }


   /*===========================================
   Utility classes
   ===========================================*/


	static	class	HelpAction	extends	AbstractAction	{
		private final GAPanel gaPanel;
		
		public	HelpAction(	GAPanel gaPanel,	String	name	)	{
			super(	name	);
			this.gaPanel = gaPanel;
		}

		/**
		 * Sends "gahelpviewer" with a topic string and the window title through gadsswitchyard,
		 * asking zero outputs with a null observer, so nothing is called back.
		 */
		public	void	actionPerformed(	ActionEvent	e	)	{
			gaPanel.fMatlab.fevalConsoleOutput("gadsswitchyard",
					new Object[]	{	"gahelpviewer",
						"genetic_algorithm_tool",
						GeneticAlgorithm.getString(	"title.GeneticAlgorithm"	)	},
						0,
						(CompletionObserver)	null		);
		}
	}

  static	class	CloseAction	extends	AbstractAction	{
		private final GAPanel gaPanel;
		
		public	CloseAction(	GAPanel gaPanel,	String	name	)	{
			super(	name	);
			this.gaPanel = gaPanel;
		}

		/**
		 * Closes by calling dispose on ga.
		 */
		public	void	actionPerformed(	ActionEvent	e	)	{
			gaPanel.ga.dispose();
		}
	}

   static class ImportOptionsAction extends AbstractAction {
		private final GAPanel gaPanel;

		public	ImportOptionsAction(	GAPanel gaPanel, String	name	)	{
			super(	name	);
			this.gaPanel = gaPanel;
		}

      /**
       * Starts the options import; the two requested outputs are the two entries
       * CompleteImportOption reads. gaPanel.new binds the inner listener to that panel, which the
       * static action class needs to do explicitly.
       */
      public void actionPerformed (ActionEvent ae) {
         gaPanel.fMatlab.fevalConsoleOutput("gadsswitchyard",
                                      new Object[] { "gaguiimportoptions" },
                                      2,
                                      gaPanel.new CompleteImportOption());
      }
   }

   static class ImportProblemAction extends AbstractAction {
		private final GAPanel gaPanel;

		public	ImportProblemAction(	GAPanel gaPanel, String	name	)	{
			super(	name	);
			this.gaPanel = gaPanel;
		}

      /**
       * Starts the problem import; the five requested outputs are the five entries
       * CompleteImportProblem reads.
       */
      public void actionPerformed (ActionEvent ae) {
         gaPanel.fMatlab.fevalConsoleOutput("gadsswitchyard",
                                      new Object[] { "gaguiimportproblem" },
                                      5,
                                      gaPanel.new CompleteImportProblem());
      }
   }


	static	class	AboutAction	extends	AbstractAction	{
		private final GAPanel gaPanel;
		
		public	AboutAction(	GAPanel gaPanel,	String	name	)	{
			super(	name	);
			this.gaPanel = gaPanel;
		}

		/**
		 * Parents the plain about dialog to sGAPanel rather than gaPanel, so with several panels
		 * it attaches to the newest one.
		 */
		public	void	actionPerformed(	ActionEvent	e	)	{
			MJOptionPane.showMessageDialog(	GAPanel.sGAPanel, GeneticAlgorithm.getString("msg.about"), GeneticAlgorithm.getString("title.about"), MJOptionPane.PLAIN_MESSAGE		);
		}
	}

	static	class	ProblemTextField	extends	MJTextField	implements	ActionListener	{
		MJTextField	tf;
		String	oldValue;
		String	key;
		private final GAPanel gaPanel;
		
		/**
		 * Records its trimmed text in gaPanel.problemModel under key whenever it differs from
		 * oldValue, checked on Enter and on focus loss; h is the preferred width. Example:
		 * oldValue "2", the user types " 3 " and tabs away, so "3" is stored; typing "2" back
		 * later stores "2" again, since it now differs from "3".
		 */
		public	ProblemTextField(	GAPanel gaPanel, 
                                 String	key, 
                                 String	value, 
                                 int	h	)	{
			this.gaPanel = gaPanel;
			tf	=	this;
			Dimension d	=	tf.getPreferredSize();	//	default	size
			d.width = h;
			tf.setPreferredSize(	d	);
			tf.setText(	value.trim()	);
			this.key = key;
			this.oldValue	=	value.trim();
			this.addActionListener(	this	);
			// Focus loss catches edits left without pressing Enter, such as tabbing on or clicking
			// Start.
			tf.addFocusListener(new FocusAdapter()    {
                   public void focusGained(FocusEvent e) {
						}
						public	void	focusLost(	FocusEvent	e	)	{
							String	currValue = tf.getText().trim();
							if	(	!oldValue.equals(	currValue	)	)	{
								oldValue	=	currValue;	
								//	Might have value here like 2*pop, but MATLAB will report	error
								gaPanel.problemModel.put(	key,	oldValue	);
							}
						}
					}	);
		}

		/**
		 * Enter fires this; it runs the same compare-and-record step as focus loss, and because
		 * oldValue is updated, one edit is not recorded twice.
		 */
		public	void	actionPerformed(	ActionEvent e	)	{
			if (	!oldValue.equals(	tf.getText().trim()	)	)	{
				oldValue	=	tf.getText().trim();
				gaPanel.problemModel.put(	key,	oldValue	);
			}
		}
	}

   static	class	Save2MfileAction	extends	AbstractAction	{
		private final GAPanel gaPanel;
		
		public	Save2MfileAction(	GAPanel gaPanel,	String name	)	{
			super(	name	);
			this.gaPanel = gaPanel;
		}

		/**
		 * Sends the same payload as a run, but as "gaguigeneratemfile" with no outputs; it
		 * consumes the problem edits, so the next run does not resend them.
		 */
		public	void	actionPerformed(	ActionEvent	e	)	{
			gaPanel.fMatlab.fevalConsoleOutput("gadsswitchyard", 
                                               new Object[]	{ "gaguigeneratemfile", 
                                                                  gaPanel.getChangedProblemModelAndClear(),
                                                                  gaPanel.ga.getChangedModelAndClear(),
                                                                  new Boolean(gaPanel.fSaveStates.isSelected()) },
					// Last Object was	Selected is used if saving state
					
					0,
					(CompletionObserver)	null	);
		}
	}

	static	class	Export2WSAction	extends	AbstractAction	{
		private final GAPanel gaPanel;
		
		public	Export2WSAction(	GAPanel gaPanel,	String	name	)	{
			super(	name	);
			this.gaPanel = gaPanel;
		}

		/**
		 * Sends the same payload as a run, but as "exportga2wsdlg" with no outputs; it consumes
		 * the problem edits in the same way.
		 */
		public	void	actionPerformed(	ActionEvent	e	)	{
			gaPanel.fMatlab.fevalConsoleOutput("gadsswitchyard",
					new Object[]	{	"exportga2wsdlg",
   					gaPanel.getChangedProblemModelAndClear(),
                     gaPanel.ga.getChangedModelAndClear(),
						new Boolean(	gaPanel.fSaveStates.isSelected()	 	) },
						0,
						(CompletionObserver)	null	);
		}
	}

	static	class	CustomModel extends DefaultTableModel {
		private final GAPanel gaPanel;
		
		CustomModel(GAPanel gaPanel)	{
			super();
			this.gaPanel = gaPanel;
		}

		/**
		 * Reports the class of the first non-null cell in the column, or Object when the column is
		 * empty or all null. Final-point columns thus report Double and use CustomStringRenderer,
		 * and the message rows report String and use the default renderer.
		 */
		public	Class	getColumnClass(int col)	{
			Class	colClass	=	Object.class;
			int rows	=	this.getRowCount();
			for (int	row=0; row<rows; row++)	{
				Object	rowValue	=	this.getValueAt(row, col);
				if	(rowValue	!=	null)	{
					colClass	= rowValue.getClass();
					break;
				}
			}
			return colClass;
		}
		/**
		 * Every cell is read-only; the table only displays results.
		 */
		public	boolean	isCellEditable(	int	row, int col) { return false; }
	}

	static	private	class	CustomStringRenderer extends DefaultTableCellRenderer	{
		/**
		 * Built from the "%g" pattern and applied to each Double cell.
		 */
		PrintfFormat	f;
		private final GAPanel gaPanel;
		
   private       CustomStringRenderer(GAPanel gaPanel)    {
			super();
			this.gaPanel = gaPanel;
			f	=	new PrintfFormat(	"%g"	);	
		}

		/**
		 * Double values are formatted through f and other non-null values through toString; the
		 * same renderer instance serves every cell and returns itself, as DefaultTableCellRenderer
		 * does.
		 */
		public	synchronized	Component	getTableCellRendererComponent(	JTable	table, Object	value,
            boolean	isSelected,	boolean	hasFocus, int	row, int col)	{
			if	(		value	instanceof	Double		)	{
				this.setText(	f.sprintf(	((Double)value).doubleValue()	)	);
			}	else if	(		value	!=	null	)	{
				this.setText(	value.toString()	);
			}
			return this;
		}
	}


}  // end class
