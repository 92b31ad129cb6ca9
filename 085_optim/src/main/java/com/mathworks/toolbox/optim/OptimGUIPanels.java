/*
 * Builds and drives the contents of the optimization tool window: a problem-setup and run area on
 * the left, collapsible option groups in the middle and a quick-reference help panel on the right,
 * nested in two horizontal split panes. The constructor creates the helpers for options, problem
 * fields and solvers, then builds the widgets, lays them out, installs the menu bar on the owning
 * frame and wires the run buttons. That order matters, because layout and menus use widgets made
 * in the earlier steps. Run, import, export, code-generation and reset requests go to MATLAB
 * through "optimguiswitchyard", and the MatlabListener callbacks unpack the returned arrays and
 * send GUI updates back onto the event dispatch thread through small Runnable wrappers. Window
 * bounds and divider positions are read from and written to Prefs except on Macintosh, and cleanup
 * unhooks listeners and empties panels so the widgets can be collected.
 */
package com.mathworks.toolbox.optim;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.LightweightHelpPanel;
import com.mathworks.mwswing.DefaultSortableTable;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.page.utils.VertFlowLayout;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.optim.widgets.OptimGUIProblemFieldWidget;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.Dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Event;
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
import java.awt.event.KeyEvent;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;
import java.text.MessageFormat;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * The one live instance is also kept in the static sOptimGUIPanels, which setSizesAndBounds adds
 * to the frame's content pane. The owning OptimGUI frame (og) receives the menu bar, bounds
 * changes, run-mode changes and busy-signal changes from this panel.
 */
public class OptimGUIPanels extends MJPanel {
    private LightweightHelpPanel helpPanel = new LightweightHelpPanel();
    /**
     * Help map file for the "optim" help targets. The constructor pairs it with the topic
     * "csh_fmincon" so the help panel always opens on the same page.
     */
    private String mapfile = MLHelpServices.getMapfileName("optim", "helptargets");

    /**
     * Created only when Matlab.isMatlabAvailable() is true and null otherwise. Every action that
     * calls fevalConsoleOutput uses it directly, so those actions expect it to have been created.
     */
    private Matlab fMatlab; // MATLAB engine

    /**
     * Assigned in the constructor before layoutPanel runs, because setSizesAndBounds adds this
     * reference to the frame. cleanup sets it back to null.
     */
    private static OptimGUIPanels sOptimGUIPanels = null;
    private OptimGUIModels models;

    private DisplayInfoListener fDisplayInfoListener = new DisplayInfoListener();

    private ImageIcon moreImageIcon;
    private ImageIcon lessImageIcon;

    /**
     * Stacks the option group containers vertically inside OptionsBox. layoutPanel turns on
     * horizontal maximizing so each group fills the width of the scroll pane.
     */
    private VertFlowLayout vertFlowLayout = new VertFlowLayout(3);
    private MJPanel OptionsBox = new MJPanel(); // panel for option widgets
    private MJScrollPane optionsScrollPane = new MJScrollPane();  // scrollpane for OptionsBox
    private MJPanel leftPanel = new MJPanel(new BorderLayout()); // contains mainPanel
    private MJPanel mainPanel =  new MJPanel(new BorderLayout()); // panel for problem setup and run widgets consisting of various components below
    private MJPanel optionsPanel =  new MJPanel(new BorderLayout()); // panel for option widgets  -- consists of optionLabel in north and optionsScrollPane in center
    private MJPanel infoPanel =  new MJPanel(new BorderLayout()); // panel for option help
    private MJPanel finalPointPanel = new MJPanel(new BorderLayout());
    private MJPanel displayTablePanel = new MJPanel(new BorderLayout());
    private MJPanel tablePanel = new MJPanel(new GridBagLayout());
    private MJLabel finalPointLabel = new MJLabel(OptimGUI.getString("title.FinalPoint"));
    private Insets tableLabelInsets = new Insets(5,5,5,5);
    private Insets noInsets = new Insets(0,0,0,0);
    /**
     * Shared constraints for the final-point table panel. layoutPanel sets anchor and gridwidth
     * before addTable fills in the per-row values.
     */
    private GridBagConstraints tablegbc = new GridBagConstraints();
    private MJSplitPane splitPaneMainOptions;
    private MJSplitPane splitPaneInfo;
    private MJSplitPane statusFinalPointSP;
    private OptimGUI og;
    private MJPanel saveStatePanel;
    /**
     * Used on Macintosh, and elsewhere when no "OptimTool.statusDivLoc" preference has been saved.
     */
    private int STATUS_DIVIDER_DEFAULT_LOC=175;
    /**
     * These sizes are the defaults for platforms other than Macintosh and Unix. The constructor
     * overwrites them for those two platforms before any of them is used.
     */
    private int MAIN_PANEL_WIDTH=400;
    private int DIVIDER2_DEFAULT_LOC=890;
    private int DEFAULT_GUI_WIDTH = 1150;
    private int INFO_PANEL_PREFERRED_WIDTH= 220;
    private int DEFAULT_GUI_HEIGHT = 820;
    /**
     * Width added back to the frame when the info panel is shown again. hideInfo records the
     * panel's actual width here just before removing it.
     */
    private int infoPanelWidth = INFO_PANEL_PREFERRED_WIDTH;
    /**
     * Copied from MAIN_PANEL_WIDTH when the fields are initialized. For that reason the
     * constructor assigns it again after changing MAIN_PANEL_WIDTH for a platform.
     */
    private int DIVIDER1_DEFAULT_LOC=MAIN_PANEL_WIDTH;
    /**
     * Margin in pixels used by showInfo to decide whether widening the frame would push it past
     * the right edge of the virtual screen.
     */
    private int RESIZE_THRESHOLD = 50;
    /**
     * Divider positions for the main/options split and the outer info split. They come from Prefs
     * or the defaults in the constructor and are applied at the end of setSizesAndBounds. showInfo
     * also recalculates divider2loc.
     */
    private int divider1loc;
    private int divider2loc;
    private MJButton fStartButton;
    private MJButton fPauseResumeButton;
    private MJButton fClearResultsButton;
    private MJMenuItem fExportMenuItem;
    private MJButton fStopButton;

    /**
     * The action constructors look up their display text with OptimGUI.getString. Each must be
     * built before the menu items and buttons that wrap it in setupMenus and
     * createWidgetsWithStrings.
     */
    private ImportOptionsAction fImportOptionsAction = new ImportOptionsAction("menu.importOptions");
    private ImportProblemAction fImportProblemAction = new ImportProblemAction("menu.importProblem");
    private OptimGUIPrefs fPreferencesAction;
    private Save2MfileAction fSave2MfileAction = new Save2MfileAction("menu.generateMfile");
    private ClearResultsAction fClearResultsAction = new ClearResultsAction("pushButton.clearResults");
    private ClearProblemFieldsAction fClearProblemFieldsAction = new ClearProblemFieldsAction("menu.clearProblemFields");
    private ResetOptimtoolAction fResetOptimtoolAction = new ResetOptimtoolAction("menu.resetOptimtool");

    private MJLabel optionLabel = new MJLabel(OptimGUI.getString("label.Options"));
    private MJCheckBoxMenuItem fShowQuickRefMenuItem = new MJCheckBoxMenuItem( OptimGUI.getString("menuItem.showQuickRef"));
    /**
     * Unlike the other actions, it is given an already translated string, because its constructor
     * passes the name to AbstractAction unchanged.
     */
    private Export2WSAction fExport2WSAction = new Export2WSAction(OptimGUI.getString("menu.export2ws"));
    /**
     * Six rows by thirty columns, read-only and word-wrapped. Text is only added through
     * appendStatus, except for the reset in ClearResultsAction.
     */
    private MJTextArea fStatusTA = new MJTextArea(6,30);
    private MJTextField fCurrentIterationTF = new MJTextField();

    private MJButton fShowInfo; // defined in createWidgetsWithStrings
    private MJButton fHideInfo;

    private DefaultSortableTable fDisplayTable;
    private CustomModel fDisplayTableModel;

    /**
     * Set to false by the first Start. Every later Start appends fSeparatorStr to the status area
     * before the new run's output.
     */
    private boolean fFirstRun = true;
    private String fSeparatorStr;

    private OptimGUIOptionWidgets optionWidgets;
    private OptimGUIProblemWidgets problemWidgets;
    private OptimGUISolvers optimSolvers;

    private RunButtonListener fRunButtonListener = new RunButtonListener();
    private MJComboBox fSolverCombo = new MJComboBox();
    private Box problemBox = new Box(BoxLayout.Y_AXIS);
    /**
     * Built in setupMenus. setEnabledState disables both menus while a solver runs.
     */
    MJMenu fileMenu;
    MJMenu helpMenu;

    //  Create the complete Optim GUI panels. Used by OptimGUI.
    public OptimGUIPanels(OptimGUI og, String lastSolver, boolean newlyMinimized) {
        this.og = og;
        // Shared model store. The run, export and code-generation actions take the changed problem
        // and option values from it.
        models = OptimGUIModels.getOptimGUIModels();
        helpPanel.displayTopic(mapfile, "csh_fmincon"); // Always start helpPanel with same topic
        // The option and problem helpers are created first. ButtonGroup later looks up widgets
        // from them by key, and the run actions read the "PlotFcns" option from optionWidgets. The
        // solver helper receives the last solver name and the newlyMinimized flag.
        optionWidgets = new OptimGUIOptionWidgets(this.og, this);
        problemWidgets = new OptimGUIProblemWidgets(this.og, this);
        optimSolvers = new OptimGUISolvers(this, this.og, lastSolver, newlyMinimized);
        fPreferencesAction = new OptimGUIPrefs(this, OptimGUI.getString("menu.preferences"));

        fCurrentIterationTF.setName("CurrentIterationTF");
        fStatusTA.setName("StatusTA");
        fShowQuickRefMenuItem.setName("ShowQuickRefMenuItem");

        // Platform overrides for the layout sizes. DIVIDER1_DEFAULT_LOC is assigned again in each
        // branch because its field initializer copied the old MAIN_PANEL_WIDTH. For example, on
        // Unix both become 350.
        if (PlatformInfo.isMacintosh()){
            MAIN_PANEL_WIDTH = 400;
            DIVIDER1_DEFAULT_LOC=MAIN_PANEL_WIDTH;
            DIVIDER2_DEFAULT_LOC=780;
            DEFAULT_GUI_WIDTH = 990;
            DEFAULT_GUI_HEIGHT = 690;
        }
        else if (PlatformInfo.isUnix()){
            MAIN_PANEL_WIDTH = 350;
            DIVIDER1_DEFAULT_LOC=MAIN_PANEL_WIDTH;
            DIVIDER2_DEFAULT_LOC=790;
            DEFAULT_GUI_WIDTH = 1050;
            DEFAULT_GUI_HEIGHT = 775;
        }

        // Macintosh always starts from the default divider positions. Other platforms use the
        // positions saved by savePreferences and fall back to the defaults when nothing is saved.
        if (PlatformInfo.isMacintosh()) {
            divider1loc = DIVIDER1_DEFAULT_LOC;
            divider2loc = DIVIDER2_DEFAULT_LOC;
        } else {
            divider1loc = Prefs.getIntegerPref("OptimTool.div1Loc", DIVIDER1_DEFAULT_LOC);
            divider2loc = Prefs.getIntegerPref("OptimTool.div2Loc", DIVIDER2_DEFAULT_LOC);
        }

        if (Matlab.isMatlabAvailable()){
            fMatlab = new Matlab();
        }

        fSeparatorStr = OptimGUI.getString("label.sep");
        // Must be set before layoutPanel, whose final step setSizesAndBounds adds sOptimGUIPanels
        // to the frame's content pane.
        sOptimGUIPanels = this;
        // Creates the buttons and menu item that layoutPanel, setupMenus and the listener
        // registration below dereference. The more/less icons must exist before any
        // OptionButtonListener is built, because its constructor assigns them to the group button.
        createWidgetsWithStrings();
        createMoreLessIcons();

        // Tool for main window
        fDisplayTableModel = new CustomModel();
        // The sortable table is backed by CustomModel, so cells are read-only and column classes
        // follow the data. Column reordering is turned off so the index column stays first.
        fDisplayTable = new DefaultSortableTable(fDisplayTableModel);
        fDisplayTable.setName("DisplayTable");
        fDisplayTable.getTableHeader().setReorderingAllowed(false);

        // Initialize different components
        clearResults();  // Clears fDisplayTable
        fCurrentIterationTF.setEditable(false);
        fStatusTA.setEditable(false);
        fStatusTA.setLineWrap(true);
        fStatusTA.setWrapStyleWord(true);

        layoutPanel();  // called late due to depending on some components being created first
        // Builds both menus and installs the menu bar on og. It depends on the actions created at
        // field initialization and on fExportMenuItem from createWidgetsWithStrings.
        setupMenus();
        // Pause and Stop start disabled and are only enabled by a Start whose solver allows
        // pausing.
        initRunButtons();

        // Register listeners to run buttons
        fShowInfo.addActionListener(fDisplayInfoListener);
        fHideInfo.addActionListener(fDisplayInfoListener);
        fShowQuickRefMenuItem.addActionListener(new ShowQuickRefMenuItemListener());
        fStartButton.addActionListener(fRunButtonListener);
        fPauseResumeButton.addActionListener(fRunButtonListener);
        fStopButton.addActionListener(fRunButtonListener);
        } // end OptimGUIPanels

    /**
     * Permit memory leak grooming.
     */
    public void cleanup() {
        // After this runs, og, the helpers and most widgets are null. Apart from savePreferences,
        // which checks og, no other method should be called on this object afterwards.
        int i;
        sOptimGUIPanels = null;
        // The menu bar is detached from the frame before og is dropped, so the frame no longer
        // holds the menus built here.
        og.setJMenuBar(null);
        og = null;

        models = null;
        // Each helper gets its own cleanup before this panel drops its reference to it.
        optionWidgets.cleanup();
        optionWidgets = null;
        problemWidgets.cleanup();
        problemWidgets = null;
        optimSolvers.cleanup();
        optimSolvers = null;
        fPreferencesAction.cleanup();
        fPreferencesAction = null;
        helpPanel.dispose();

        // Unhook all the listeners so GC can throw all the widgets away:
        fShowInfo.removeActionListener(fDisplayInfoListener);
        fHideInfo.removeActionListener(fDisplayInfoListener);
        fDisplayInfoListener = null;

        fileMenu.removeAll();
        fileMenu = null;
        fResetOptimtoolAction = null;
        fSave2MfileAction = null;
        fClearResultsButton.removeActionListener(fClearResultsAction);
        fClearResultsAction = null;
        fDisplayTable = null;
        fDisplayTableModel = null;
        fClearProblemFieldsAction = null;
        fExportMenuItem.removeActionListener(fExport2WSAction);
        fExport2WSAction = null;
       
        // ShowQuickRefMenuItemListener was registered without being kept in a field, so every
        // ActionListener on the menu item is removed instead.
        ActionListener acList[] = fShowQuickRefMenuItem.getActionListeners();
        for (i=0; i < acList.length; i++){
           fShowQuickRefMenuItem.removeActionListener(acList[i]);
        }
        fStartButton.removeActionListener(fRunButtonListener);
        fPauseResumeButton.removeActionListener(fRunButtonListener);
        fStopButton.removeActionListener(fRunButtonListener);
        fRunButtonListener = null;
        fImportOptionsAction = null;
        fImportProblemAction = null;
        helpMenu.removeAll();
        helpMenu = null;

        // Empties every container built in layoutPanel, and finally this panel, so no child keeps
        // references back into the widget tree.
        OptionsBox.removeAll();
        leftPanel.removeAll();
        mainPanel.removeAll();
        optionsPanel.removeAll();
        infoPanel.removeAll();
        finalPointPanel.removeAll();
        displayTablePanel.removeAll();
        tablePanel.removeAll();
        problemBox.removeAll();
        removeAll();

        moreImageIcon = null;
        lessImageIcon = null;

    }//end cleanup

    /**
     *  Return the combo box that lists the various solvers
     */
    public MJComboBox getSolverCombo() {return fSolverCombo;}

    /**
     * Put updates to GUI on EDT, in case we arent on it.
     */
    public void safeInitGUI(Hashtable<Object, String> newVals, Hashtable<String, String> newOpts)     {
        // Runs initGUI at once on the event dispatch thread, otherwise queues it. Either way, the
        // choice listener and the GUI update happen on that thread.
        if (SwingUtilities.isEventDispatchThread()) {
            initGUI(newVals, newOpts);
        } else {
            SwingUtilities.invokeLater(new InitGUILater(newVals, newOpts));

        }
    }

    /**
     * Keeps the two tables passed to safeInitGUI so that initGUI can run later on the event
     * dispatch thread.
     */
    private class InitGUILater implements Runnable {
        Hashtable problemModel;
        Hashtable<String, String> optionsModel;


        public InitGUILater(Hashtable newVals, Hashtable<String, String> newOpts) {
            problemModel = newVals;
            optionsModel = newOpts;
        }

        public void run() {
            initGUI(problemModel, optionsModel);
        }
    }

    /**
     * Attaches the solver choice listener, fills the GUI from the problem and option tables, and
     * only then re-enables option change tracking on og, once the values are in place.
     */
    private void initGUI(Hashtable newVals, Hashtable<String, String> newOpts) {
        optimSolvers.addChoiceListener();
        og.updateOptimGUI(newVals,newOpts);
        og.setDisregardOptionChanges(false);
    }//end initGUI

    /**
     * Row 0 holds the final-point title at its natural size with 5-pixel insets. Row 1 holds the
     * table panel, which takes all spare space in both directions because its weights are 1.0 and
     * fill is BOTH.
     */
    private void addTable() {
        // Add the title to the table
        tablegbc.gridx = 0;
        tablegbc.gridy = 0;
        tablegbc.weightx = 0.0;
        tablegbc.weighty = 0.0;
        tablegbc.insets = tableLabelInsets;
        tablegbc.fill = GridBagConstraints.NONE;
        tablePanel.add(finalPointLabel, tablegbc);

        tablegbc.gridy = 1;
        tablegbc.weightx = 1.0;
        tablegbc.weighty = 1.0;
        tablegbc.insets = noInsets;
        tablegbc.fill = GridBagConstraints.BOTH;
        tablePanel.add(displayTablePanel, tablegbc);
    }

    /**
     * Accessor/Mutator methods for Problem Panel so we keep panel updated
     */
    public void updateProblemBox(MJPanel probPanel){
        // Replaces whatever problemBox held with exactly one panel, then re-lays out and repaints
        // that panel.
        problemBox.removeAll();
        problemBox.add(probPanel);
        probPanel.revalidate();  // recalculate if any changes
        probPanel.repaint();    // update display
    }

    public OptimGUISolvers getOptimSolvers() {
        return optimSolvers;
    }

    public OptimGUIProblemWidgets getProblemWidgets() {
        return problemWidgets;
    }

    public OptimGUIOptionWidgets getOptionWidgets() {
        return optionWidgets;
    }

    public LightweightHelpPanel getHelpPanel(){
       return helpPanel;
    }
   
    /**
     * Matches the idle state that stopActionDoIt restores after a run, except that Start is simply
     * left enabled here.
     */
    private void initRunButtons() {
        // Initialize button states upon startup
        fPauseResumeButton.setEnabled(false);
        fStopButton.setEnabled(false);
    }//end initRunButtons

    // Track state by disabling/enabling widgets
    private void setEnabledState(boolean enable) {
        fClearProblemFieldsAction.setEnabled(enable);
        fResetOptimtoolAction.setEnabled(enable);
        fClearResultsButton.setEnabled(enable);
        fSolverCombo.setEnabled(enable);
        fExportMenuItem.setEnabled(enable);

        fPreferencesAction.setEnabled(enable);
        fSave2MfileAction.setEnabled(enable);

        fileMenu.setEnabled(enable);
        helpMenu.setEnabled(enable);
        // The selected solver toggles its own widgets. Only when enabling does it also re-apply
        // its conditional rules, so that widgets that depend on other settings come back in the
        // correct state rather than simply enabled.
        OptimGUISolvers.Solver optimSolver = getOptimSolvers().getSelectedSolver();
        optimSolver.setEnableDuringRun(enable);

        if (enable) {
            optimSolver.enableConditionally(); // e.g., fmincon has conditional widgets
        }
    }// end setEnabledState

    // Used to display and hide the information panel
    private class DisplayInfoListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == fShowInfo) {
               showInfo();
               fShowQuickRefMenuItem.setState(true);
            } else {
               hideInfo();
               fShowQuickRefMenuItem.setState(false);
            }
        }
    }

    private class ShowQuickRefMenuItemListener implements ActionListener {
        /**
         * A JCheckBoxMenuItem has already toggled its state when the action fires, so the new
         * state decides whether to show or hide.
         */
        public void actionPerformed(ActionEvent e){
           if (fShowQuickRefMenuItem.getState()){
              showInfo();
           } else {
              hideInfo();
           }
        }
    }

    /**
     * Records the choice in "OptimTool.showInformation", so the next setSizesAndBounds opens with
     * the panel hidden.
     */
    private void hideInfo(){
        fShowInfo.setVisible(true);
        Prefs.setBooleanPref("OptimTool.showInformation",false);

        // The main/options divider is saved before the frame shrinks and restored afterwards, so
        // the left and middle areas keep their widths.
        int divWidth = splitPaneMainOptions.getDividerLocation();
        Rectangle currbounds = og.getBounds();

        // Create the appropriate GUI
        infoPanelWidth = infoPanel.getWidth(); // save last width before closing
        splitPaneInfo.remove(infoPanel); // do this before setBounds()!
        // The frame shrinks by exactly the panel's width. For example, a 1150-pixel frame with a
        // 220-pixel info panel becomes 930 wide.
        currbounds.width = currbounds.width - infoPanelWidth;
        og.setBounds(currbounds);
        splitPaneMainOptions.setDividerLocation(divWidth);
        fShowInfo.requestFocus(); // move focus to other button
    }

    /**
     * Widens the frame by the remembered panel width and places the outer divider. Swapping the
     * visible button also moves focus to the hide button.
     */
    private void showInfo(){
        fShowInfo.setVisible(false);
        Prefs.setBooleanPref("OptimTool.showInformation",true);

        Rectangle currbounds = og.getBounds();
        Rectangle virtualScreenBounds = WindowUtils.getVirtualScreenBounds();

        // Resize main GUI if will go off the screen
        if ((currbounds.x + currbounds.width + RESIZE_THRESHOLD) > virtualScreenBounds.width) {
            currbounds.width = currbounds.width + infoPanelWidth - RESIZE_THRESHOLD;
            divider2loc = divider2loc - RESIZE_THRESHOLD;
        } else {
            divider2loc = splitPaneMainOptions.getWidth() + 1;
            currbounds.width = currbounds.width + infoPanelWidth;
        }
        // The frame is hidden while the panel is re-added and the bounds change. The outer divider
        // is only set after the frame is visible again.
        og.setVisible(false); // hide before doing resize
        splitPaneInfo.add(infoPanel);
        og.setBounds(currbounds);
        og.setVisible(true);
        splitPaneInfo.setDividerLocation(divider2loc);
        fHideInfo.requestFocus(); // move to other button
    }

    /**
     * Loads the expand and contract images from resources next to this class and runs both through
     * the same filter. Pixels matching the filter's first color become fully transparent, because
     * the replacement value is the filter's transparency marker.
     */
    private void createMoreLessIcons() {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        IconButtonImageFilter imageFilter = new IconButtonImageFilter(0xFFFFFF, 0xFFFFFFFF);
        Image plusImage  = new ImageIcon(getClass().getResource("resources/expand.gif")).getImage();
        Image plusImage2 = toolkit.createImage( new FilteredImageSource(plusImage.getSource(), imageFilter) );
        moreImageIcon = new ImageIcon(plusImage2);

        // Collapse icon
        Image minusImage  = new ImageIcon(getClass().getResource("resources/contract.gif")).getImage();
        Image minusImage2 = toolkit.createImage( new FilteredImageSource(minusImage.getSource(), imageFilter) );
        lessImageIcon = new ImageIcon(minusImage2);

    }

    // Listens to button in options panel
    private class OptionButtonListener implements ActionListener {
        MJButton button;
        MJPanel  container, panel;
        boolean  expanded;

        public OptionButtonListener(MJButton b, String n, MJPanel c, MJPanel p) {
            // raw button (in container)
            button = b;
            button.setText(OptimGUI.getString(n));
            button.setName(n);
            Dimension size = button.getPreferredSize();// squish vertical size
            // Shrinks only the button's preferred height, by 0.8 on Windows and 0.85 elsewhere.
            // For example, a 25-pixel height becomes 20 or 21 after truncation to int.
            if (PlatformInfo.isWindows()) size.height = (int)(size.height * 0.8);
            else                          size.height = (int)(size.height * .85);
            button.setPreferredSize(size);
            button.setHorizontalAlignment(SwingConstants.LEFT);
            // container is entire grouped area
            container = c;
            // panel is the actual panel inside container
            panel = p;

            // Because expanded starts false, the actionPerformed(null) call below takes the
            // opening branch. Each group therefore starts with its panel added and the contract
            // icon showing.
            expanded = false;
            button.setIcon(moreImageIcon);

            // Connect panel with the button to that panel.
            ButtonGroup.ButtonGroupPanel gp = (ButtonGroup.ButtonGroupPanel)panel;
            gp.connectButton(button);

            // Set up the initial position of the scroll pane
            actionPerformed(null);      // in shrunken form set layout size
        }

        /**
         * Ignores the event, which is why the constructor can call it with null.
         */
        public void actionPerformed(ActionEvent e) {
            if (expanded) {             // close panel (show more)
                container.remove(panel);
                button.setIcon(moreImageIcon);
                expanded = false;
            } else {                    // open panel (show less)
                container.add(panel,BorderLayout.CENTER);
                button.setIcon(lessImageIcon);
                expanded = true;
            }
            // Setting the viewport view again makes the scroll pane pick up OptionsBox's new size
            // after a panel was added or removed. It then scrolls toward the toggled button.
            optionsScrollPane.setViewportView(OptionsBox);
            optionsScrollPane.scrollRectToVisible(button.getBounds());
        }

        // Replace panel with a different one
        public void updatePanel(MJPanel p) {
            if (expanded) {
                container.remove(panel);
                container.add(p,BorderLayout.CENTER);
                container.revalidate();
            }
            panel = p;
        }

        /**
         * Reports whether the group's panel is currently added to its container.
         */
        public boolean getExpandedState() {
            return expanded;
        }
    }

    // Deal with the three Run buttons: start, pause, stop
    // Run modes: 0 stopped, 1 running, 2 paused
    private class RunButtonListener implements ActionListener {
        /**
         * Start, Pause/Resume and Stop are told apart by event source, and any source other than
         * the first two is treated as Stop.
         */
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == fStartButton) {
                // A Start with missing required fields does nothing here, and the buttons and run
                // mode stay unchanged.
                if (optimSolvers.selectedSolverHasRequiredFields()) {
                    og.setBusySignal(true);
                    // Results are cleared and the controls locked before the run mode changes, so
                    // the table and menus cannot be used against a run in progress.
                    clearResults();
                    setEnabledState(false);
                    if (fFirstRun) {
                        fFirstRun = false;
                    } else {
                        appendStatus(fSeparatorStr);
                    }
                    og.setRunMode(1);
                    // Keep Pause/Resume button if allowed to pause the run
                    if (optimSolvers.getSelectedSolver().getRunInfo().getAllowRunToBePaused()) {
                        fPauseResumeButton.setEnabled(true);
                        fStopButton.setEnabled(true);
                    }
                    fStartButton.setEnabled(false);

                    fCurrentIterationTF.setText("");

                    // Make sure that if the user is using a plot function, running
                    // again clears the current plot.

                    ((OptimGUIOptionWidgets.PlotFunctions)
                           optionWidgets.getOption("PlotFcns"))
                             .plotChecksAction(false);

                    // Send up problem and options structure to run
                    fMatlab.fevalConsoleOutput("optimguiswitchyard",
                            new Object[] {"optimguirun",
                                   models.getChangedProblemModelAndClear(), // clears struct
                                   models.getChangedOptionModelAndClear()   // clears struct
                            },
                            7,    // length of results array
                            new CompleteRun());
                }
            } else if (e.getSource() == fPauseResumeButton) {
                // The button's text decides the branch. It changes to Resume only in
                // pauseActionDoIt, so a second press before the pause is acknowledged requests a
                // pause again.
                if (fPauseResumeButton.getText().equals(OptimGUI.getString("pushButton.Pause"))) {// we're running, pause processing here
                    og.setRunMode(2,
                                  OptimGUI.getString("msg.pauseRequested"));
                } else { // we're paused
                    // Resuming sets the text back to Pause at once, without waiting for MATLAB.
                    og.setRunMode(1);
                    fPauseResumeButton.setText(OptimGUI.getString("pushButton.Pause"));
                    fPauseResumeButton.setMnemonic(KeyEvent.VK_E);
                }
            } else {
                // A stop request sets run mode 0 with a message and clears the busy signal without
                // waiting for a MATLAB callback.
                og.setRunMode(0, OptimGUI.getString("msg.stopRequested"));
                og.setBusySignal(false);
            }
        } // end actionPerformed
    } // end RunButtonListener

    // Begin callback from MATLAB: run are finished
    private class CompleteRun implements MatlabListener {
        /**
         * A nonzero status ends the run with the "terminated" message. Otherwise the result array
         * is read by position: 0 is a message, 1 the final point, 2 the function values, 3 the
         * exit text, and 4 to 6 are one-element arrays holding the row, variable and value counts.
         */
        public void matlabEvent(MatlabEvent event) {
            if (event.getStatus() != 0 ) { // 0 means no error
                og.setRunMode(0, OptimGUI.getString("msg.Terminated"));
            } else {
                Object res = event.getResult();
                Object[] arr = (Object[])res;
                String msgString = (String)arr[0];
                String exitString = (String)arr[3];
                // A non-empty message means the run ended with that message, and the table is left
                // cleared.
                if (msgString.length() > 0) {
                   // Update status and do cleanup in stopAction. msg has exit message
                   og.setRunMode(0, msgString + "\n");
                } else {
                    // The callback can arrive after cleanup has set optimSolvers to null. In that
                    // case it returns before touching any widget.
                    if (optimSolvers == null) {
                        return;
                    }
                    OptimGUISolvers.Solver solverObj = optimSolvers.getSelectedSolver();
                    solverObj.setSolverHasBeenSuccessfullyRun();
                    final boolean isgamultiobj = solverObj.getSolverName().equals("gamultiobj");

                    double[] nPopulation = (double [])arr[4];
                    double[] nVars = (double [])arr[5];
                    double[] nOfValues = (double [])arr[6];
                    
                    // The counts arrive as doubles and are truncated to int. A count of -1 means
                    // the matching array was not returned.
                    final int popSize = (int)nPopulation[0];
                    final int varNum = (int)nVars[0];
                    final int valuesNum = (int)nOfValues[0];

                    double[] x = null; double[] fval = null;
                    if (varNum != -1) {
                        x      = (double [])arr[1];
                    }
                    if (valuesNum != -1) {
                        fval   = (double [])arr[2];
                    }
                    String fvalString = "";
                    // Only the first function value goes into the status line. An empty or missing
                    // array leaves fvalString empty.
                    if ((fval != null) && (fval.length!=0)) {
                        double value = fval[0];
                        fvalString = "" + value;
                    }

                    final double[] xVals = x;
                    final double[] fvalVals = fval;
                    // Clear table now, after getting all information
                    clearResults();
                    if (isgamultiobj) {
                        // For the multiobjective solver, the objective value line is written only
                        // when valuesNum is 0. Otherwise only the exit text is appended.
                        if(valuesNum == 0) {
                            og.setRunMode(0, OptimGUI.getString("msg.objFcnVal")
                            + " " + fvalString + "\n" + exitString + "\n");
                        } else {
                            og.setRunMode(0, exitString + "\n");
                        }
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                displayMogaValuesInTable(popSize,valuesNum,varNum,fvalVals,xVals);
                            }
                        });

                    } else{
                        // For other solvers, the table shows the final point, with popSize rows
                        // and varNum columns.
                        og.setRunMode(0, OptimGUI.getString("msg.objFcnVal") + " " + fvalString + "\n" + exitString + "\n");
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                displayValuesInTable(popSize,varNum,xVals);
                            }
                        });
                    }
                }
            }//end else
            // Reached on the error path and both success paths. Only the early return skips it.
            og.setBusySignal(false);
        }// end matlabEvent
    }// end CompleteRun

    // Clear the results table and table columns. Just wipe slate clean, but do
    // it on the EDT to avoid race conditions
    private void clearResults() {
      // Swing models must be changed on the event dispatch thread, so callers on other threads
      // queue the work.
      if (SwingUtilities.isEventDispatchThread()) {
          clearResultsDoIt();
      } else {
          SwingUtilities.invokeLater(new RunnableClearResults());
      }
    }//end clearResults

    private class RunnableClearResults implements Runnable {
        public void run() {
            clearResultsDoIt();
        }
    }

    // actual work for clearResults() goes here
    private void clearResultsDoIt() {
        // Leaves an empty table with one untitled column. The "no results" rows in the display
        // methods go into that single column.
        fDisplayTableModel.setNumRows(0);
        fDisplayTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        fDisplayTableModel.setColumnIdentifiers(new Object[] { "" });
    }//end clearResultsDoIt

    // Display information about the objective function in a table
    private void displayValuesInTable(int n, int m, double[] values) {
        finalPointLabel.setText(OptimGUI.getString("title.FinalPoint"));

        int offset = 0;

        if (values == null) {
            fDisplayTableModel.addRow(new Object[] {OptimGUI.getString("label.noresults1")});
            fDisplayTableModel.addRow(new Object[] {OptimGUI.getString("label.noresults2")});
            fDisplayTable.setModel(fDisplayTableModel);
        } else if (n != 0 && m != 0) {
            // An index column is added in front only when there is more than one row.
            if (n>1) {
                offset = 1;
            }
            Double[][] data = new Double[n][m+offset];
            String[] header = new String[m+offset];

            // Value (i, j) is read from values[j*n+i]. For example, with n=2 and m=3, row 1 of
            // column 0 comes from index 1 and row 0 of column 2 from index 4. The column headers
            // are "1", "2", "3".
            for (int j=0; j < m; j++) {
                for (int i=0; i < n; i++) {
                    data[i][j+offset] = Double.valueOf(values[j*n+i]);
                }
                header[j+offset] = (j+1) + "";
            }
            if( n > 1) {
                header[0] = OptimGUI.getString("header.index");
                for (int i=0; i < n; i++) {
                    data[i][0] = Double.valueOf(i+1);
                }
            }
            // With a single column, one row gets an empty header, so the table shows a bare value.
            // Several rows label the value column with the translated "value" header instead of
            // "1", next to the index column.
            if(m==1) // if there is only one variable remove the heading
            {
                 if( n == 1)
                 {   // if there is only one variable to display then kill the entire header
                     header[0] = "";
                 }
                 else // show value as header for the column
                 {
                     header[1] = OptimGUI.getString("header.value");
                 }
            }

            fDisplayTableModel.setDataVector(data, header);
            fDisplayTable.setModel(fDisplayTableModel);
        }
        fDisplayTable.repaint();
    } // end displayValuesInTable

    /**
     * Lays out one row per population member. The columns are the index, then f1 to fN for the
     * objective values, then x1 to xM for the variables, and all arrays are column-major. A
     * popSize of -1 shows the "no results" lines.
     */
    private void displayMogaValuesInTable(int popSize, int valuesNum, int varNum, double[] values, double[] varValues) {
        finalPointLabel.setText(OptimGUI.getString("title.finalFunctionAndParetoFrontPoints"));

        if (popSize == -1) {
            fDisplayTableModel.addRow(new Object[] {OptimGUI.getString("label.noresults1")});
            fDisplayTableModel.addRow(new Object[] {OptimGUI.getString("label.noresults2")});
            fDisplayTable.setModel(fDisplayTableModel);
        } else if (popSize != 0 && varNum != 0) {
            Double[][] data = new Double[popSize][valuesNum+varNum+1];
            String[] header = new String[valuesNum+varNum+1];

            int offset = 1;
            // Put together objective function values
            for (int j=0; j < valuesNum; j++) {
                for (int i=0; i < popSize; i++) {
                    // For example, with popSize=3 and valuesNum=2, the value f2 for row 1 is
                    // values[1*3+1], which is values[4].
                    data[i][j+offset] = Double.valueOf(values[j*popSize+i]);
                }
                header[j+offset] = "f" + (j+1);
            }
            // The variable columns start right after the objective columns. With valuesNum=2 they
            // begin at column 3, and x1 for row 2 is varValues[0*3+2].
            offset += valuesNum;
            for (int j=0; j < varNum; j++) {
                for (int i=0; i < popSize; i++) {
                    data[i][j+offset] = Double.valueOf(varValues[j*popSize+i]);
                }
                header[j+offset] = "x" + (j+1);
            }
            header[0] = OptimGUI.getString("header.index");
            for (int i=0; i < popSize; i++) {
                data[i][0] = Double.valueOf(i+1);
            }

            fDisplayTableModel.setDataVector(data, header);
            fDisplayTable.setModel(fDisplayTableModel);
        }
        fDisplayTable.repaint();
    } // end displayMogaValuesInTable

    // Batch up GUI calls so we don't block updating GUI
    public void setIteration(String msg){
        if(SwingUtilities.isEventDispatchThread() ){
            fCurrentIterationTF.setText(msg);
        } else {
            SwingUtilities.invokeLater( new SetIterationLater(msg));
        }
    }//end setIteration

    private class SetIterationLater implements Runnable{
        String msg;

        public SetIterationLater(String msg) {
            this.msg = msg;
        }

        public void run() {
            fCurrentIterationTF.setText(msg);
        }
    }

    /**
     * Public entry to appendStatus, which does the thread check and keeps the view at the end.
     */
    public void appendResultsText(String msg){
        appendStatus(msg);
    }//end appendResults

    /**
     * Appends the pause message and relabels the button to Resume. This is done on the event
     * dispatch thread, queued when needed.
     */
    public void pauseAction(String msg){
        // Update text fields and buttons to be consistent with current state
        if(SwingUtilities.isEventDispatchThread() ){
            pauseActionDoIt(msg);
        } else {
            SwingUtilities.invokeLater(new PauseActionDoItLater(msg));
        }
    }//end pauseAction

    private class PauseActionDoItLater implements Runnable{
        String msg;

        public PauseActionDoItLater(String msg) {
            this.msg = msg;
        }

        public void run() {
            pauseActionDoIt(msg);
        }
    }

    /**
     * The label change here is what makes the next press of the Pause/Resume button take the
     * resume branch in RunButtonListener.
     */
    public void pauseActionDoIt(String msg){
        appendStatus(msg);
        fPauseResumeButton.setText(OptimGUI.getString("pushButton.Resume"));
        fPauseResumeButton.setMnemonic(KeyEvent.VK_E);
    }

    /**
     * Returns the controls to their idle state after a run, on the event dispatch thread.
     */
    public void stopAction(String msg){
        // Update text fields and buttons to be consistent with current state
        if(SwingUtilities.isEventDispatchThread() ){
            stopActionDoIt(msg);
        } else {
            SwingUtilities.invokeLater(new StopActionDoItLater(msg));
        }
    }//end stopAction

    private class StopActionDoItLater implements Runnable{
        String msg;

        public StopActionDoItLater(String msg) {
            this.msg = msg;
        }

        public void run() {
            stopActionDoIt(msg);
        }
    }

    /**
     * Widgets are re-enabled first, so the solver's conditional rules run before the message is
     * appended. The buttons then go back to Start enabled and Stop and Pause disabled, with the
     * label reset to Pause.
     */
    private void stopActionDoIt(String msg){ // always on EDT
        setEnabledState(true);
        appendStatus(msg);
        fStopButton.setEnabled(false);
        fStartButton.setEnabled(true);
        fPauseResumeButton.setEnabled(false);
        fPauseResumeButton.setText(OptimGUI.getString("pushButton.Pause"));
        fPauseResumeButton.setMnemonic(KeyEvent.VK_E);
    }

    /**
     * Replaces one RGB color in an image. Setting canFilterIndexColorModel lets RGBImageFilter
     * filter the palette of an indexed image instead of every pixel.
     */
    public class IconButtonImageFilter extends RGBImageFilter {
        private int newRgb, oldRgb;

        public IconButtonImageFilter(int oldRgb, int newRgb) {
           this.newRgb = newRgb;
           this.oldRgb = oldRgb;
           canFilterIndexColorModel = true;
        }

        /**
         * Only the red, green and blue parts are compared, so alpha is ignored when matching the
         * old color.
         */
        public int filterRGB(int x, int y, int rgb) {
            DirectColorModel dcm = (DirectColorModel) ColorModel.getRGBdefault();

            int or = dcm.getRed(rgb);
            int og = dcm.getGreen(rgb);
            int ob = dcm.getBlue(rgb);

            int br = dcm.getRed(this.oldRgb);
            int bg = dcm.getGreen(this.oldRgb);
            int bb = dcm.getBlue(this.oldRgb);

            if ( (or == br) & ( og == bg) & (ob == bb) ) {
               // A replacement equal to 0xFFFFFFFF marks the color for full transparency. Any
               // other replacement is forced opaque by OR-ing in a full alpha byte.
               if (newRgb==0xFFFFFFFF)
                  return 0x00000000; // make transparent if -1
               else
                  return (0xFF000000 | this.newRgb);
            } else
               return rgb;
        }
    }

    /**
     * Creates the buttons and the export menu item with translated labels. The constructor calls
     * this before layout, menus and listener registration, all of which use these widgets.
     */
    private void createWidgetsWithStrings(){
        // Small rectangular buttons
        fStartButton = new MJButton(OptimGUI.getString("pushButton.Start"));
        fStartButton.setName("Start");
        fStartButton.setMnemonic(KeyEvent.VK_S);
        fClearResultsButton = new MJButton(fClearResultsAction);
        fClearResultsButton.setName("ClearResults");
        fClearResultsButton.setMnemonic(KeyEvent.VK_C);

        // Resize pause/resume buttons. Will make consistent dimensions
        // so buttons dont jump in size when they change text between
        // "Pause" / "Resume"
        fPauseResumeButton = new MJButton(OptimGUI.getString("pushButton.Resume"));
        fPauseResumeButton.setName("Resume");
        Dimension size1 = fPauseResumeButton.getPreferredSize();
        fPauseResumeButton.setText(OptimGUI.getString("pushButton.Pause"));
        Dimension size2 = fPauseResumeButton.getPreferredSize();
        int big = (int) Math.max(size1.getWidth(), size2.getWidth());
        fPauseResumeButton.setPreferredSize(new Dimension(big, (int)size2.getHeight()));
        fPauseResumeButton.setMnemonic(KeyEvent.VK_E);

        fStopButton = new MJButton(OptimGUI.getString("pushButton.Stop"));
        fStopButton.setName("Stop");
        fStopButton.setMnemonic(KeyEvent.VK_S);

        // Menus
        fExportMenuItem = new MJMenuItem(fExport2WSAction);
        fExportMenuItem.setName("export2ws");

        // Set up '>>' and '<<' buttons. Very small
        fShowInfo = new MJButton(">>");
        Dimension size = fShowInfo.getPreferredSize();
        size.height = optionLabel.getPreferredSize().height; // make smaller

        fShowInfo.setPreferredSize(size);
        fShowInfo.setName(">>");
        fShowInfo.setToolTipText(OptimGUI.getString("tt.showQuickRef"));
        fShowInfo.setContentAreaFilled(false);

        fHideInfo = new MJButton("<<");
        fHideInfo.setPreferredSize(size); // make smaller
        fHideInfo.setName("<<");
        fHideInfo.setToolTipText(OptimGUI.getString("tt.hideQuickRef"));
        fHideInfo.setContentAreaFilled(false);
    } // end createWidgetsWithStrings

    class ImportProblemAction extends AbstractAction {
        public ImportProblemAction( String name ) {
            super( OptimGUI.getString(name) );
            OptimGUIPanels.this.setName(name);
        }

        /**
         * Sets the busy signal and asks MATLAB for 3 results, which CompleteImportProblem reads.
         */
        public void actionPerformed( ActionEvent e ) {
           og.setBusySignal(true);
           fMatlab.fevalConsoleOutput("optimguiswitchyard", new Object[] {"optimguiImportProblem"},
               3,  // length of result array returned
                   new CompleteImportProblem());
        }
    }

    private class CompleteImportProblem implements MatlabListener {
        /**
         * A nonzero status ends with the terminated message and clears busy. A non-empty status
         * string means something was imported, with element 1 holding the problem table and
         * element 2 the options table. Only the error and empty-status branches clear the busy
         * signal here.
         */
        public void matlabEvent(MatlabEvent event) {
            if (event.getStatus() != 0) { // 0 means no error
               og.setRunMode(0, OptimGUI.getString("msg.Terminated"));
               og.setBusySignal(false);
            } else {
                Object res = event.getResult();
                Object[] arr = (Object[])res;
                String status = (String)arr[0];
                if (status.length() > 0) {
                    // The flag is cleared before the imported values are applied.
                    // needToResetDefaults reads the matching getter and only asks its question
                    // when that flag is true.
                    og.setOptionsChangedSinceNewSolverWasSelected(false);
                    safeUpdateProblemAndOptions((Hashtable)arr[1], (Hashtable)arr[2]);
                } else{
                   og.setBusySignal(false);
                }
            }
        } // end matlabEvent
    }

    /**
     * Both tables go to problemWidgets.updateProblem, on the event dispatch thread.
     */
    public void safeUpdateProblemAndOptions(Hashtable problemHash, Hashtable<String, String> optionHash){
        safeUpdateProblem(problemHash,optionHash);
    }

    private void safeUpdateProblem(Hashtable problemHash, Hashtable<String, String> optionHash){
        if (SwingUtilities.isEventDispatchThread()) {
            problemWidgets.updateProblem(problemHash,optionHash);
        } else {
            SwingUtilities.invokeLater(new UpdateProblemLater(problemHash,optionHash));
        }
    }

    private class UpdateProblemLater implements Runnable {
        Hashtable problemHash;
        Hashtable<String, String> optionHash;

        public UpdateProblemLater(Hashtable problemHash, Hashtable<String, String> optionHash) {
            this.problemHash = problemHash;
            this.optionHash = optionHash;
        }

        public void run() {
            problemWidgets.updateProblem(problemHash, optionHash);
        }
    }

    class ImportOptionsAction extends AbstractAction {
        public ImportOptionsAction( String name ) {
            super( OptimGUI.getString(name) );
            OptimGUIPanels.this.setName(name);
        }

        /**
         * Sets the busy signal and asks for 2 results: a status string and an options table.
         */
        public void actionPerformed( ActionEvent e ) {
           og.setBusySignal(true);
           fMatlab.fevalConsoleOutput("optimguiswitchyard", new Object[] {"optimguiImportOptions"},
               2,  // length of result array returned
                   new CompleteImportOption() );
        }
    }

    private class CompleteImportOption implements MatlabListener {
        /**
         * A non-empty status means options were imported, and element 1 is passed on to the option
         * widgets. An empty status just clears the busy signal.
         */
        public void matlabEvent( MatlabEvent event ) {
            if (event.getStatus() != 0) { // 0 means no error
               og.setRunMode(0, OptimGUI.getString("msg.Terminated"));
               og.setBusySignal(false);
            } else {
                Object res = event.getResult();
                Object[] arr = (Object[])res;
                String status = (String)arr[0];
                if (status.length() > 0) {
                    safeUpdateOptions((Hashtable)arr[1]);
                } else {
                  og.setBusySignal(false);
                }
            }
        }
    }

    /**
     * The imported options replace the GUI values and reset the option model, on the event
     * dispatch thread.
     */
    private void safeUpdateOptions(Hashtable<String, String> ht){
        if(SwingUtilities.isEventDispatchThread() ){
          optionWidgets.updateGUIOptionsAndResetModel(ht);
        } else {
            SwingUtilities.invokeLater( new UpdateOptionsLater(ht));
        }
    }

    private class UpdateOptionsLater implements Runnable{
        Hashtable<String, String> ht;                  // keep local copy for running

        public UpdateOptionsLater(Hashtable<String, String> ht) {
            this.ht = ht;
        }

        public void run() {
          optionWidgets.updateGUIOptionsAndResetModel(ht);
        }
    }

    class Export2WSAction extends AbstractAction {
        public Export2WSAction(String name) {
            super(name);
          }//end constructor

        /**
         * Unchecks any plot function, then sends the changed problem and option values for export.
         * A result count of 0 and a null observer mean there is no callback, so the busy signal is
         * never touched.
         */
        public void actionPerformed(ActionEvent e){
          ((OptimGUIOptionWidgets.PlotFunctions)
           optionWidgets.getOption("PlotFcns"))
            .plotChecksAction(false); // check that if it has a plot function it is unchecked

          fMatlab.fevalConsoleOutput ( "optimguiswitchyard", new Object[] {"exportopt2wsdlg",
              OptimGUIModels.getOptimGUIModels().getChangedProblemModelAndClear(), // clears struct
              models.getChangedOptionModelAndClear()  }, // clears struct
              0,  (CompletionObserver) null); // no return
        }
    }

    class Save2MfileAction extends AbstractAction {
        public Save2MfileAction( String name ) {
           super( OptimGUI.getString(name) );
           OptimGUIPanels.this.setName(name);
        }

        /**
         * Sends the changed values, which are cleared once taken, and asks for 1 result.
         * CompleteSave2Mfile reads that result as a single string, not an array.
         */
        public void actionPerformed( ActionEvent e ) {
          ((OptimGUIOptionWidgets.PlotFunctions)
           optionWidgets.getOption("PlotFcns"))
            .plotChecksAction(false); // check that if it has a plot function it is unchecked

           fMatlab.fevalConsoleOutput("optimguiswitchyard", new Object[] {"optimguiGeneratemfile",
                 OptimGUIModels.getOptimGUIModels().getChangedProblemModelAndClear(), // clears struct
                 models.getChangedOptionModelAndClear()    // clears struct
           },
               1,  // length of result array returned
               new CompleteSave2Mfile() );
        }
    }

    private class CompleteSave2Mfile implements MatlabListener {
        /**
         * A nonzero status reports termination. Otherwise a non-empty returned string is appended
         * to the status area, and nothing is shown for an empty one.
         */
        public void matlabEvent( MatlabEvent event ) {
            if (event.getStatus() != 0) { // 0 means no error
               og.setRunMode(0, OptimGUI.getString("msg.Terminated"));
            } else {
                Object res = event.getResult();
                String status = (String)res;
                if (status.length() > 0) {
                    appendStatus(status);
                }
            }
        }
    }

    class ClearResultsAction extends AbstractAction {
        public ClearResultsAction( String name ) {
            super( OptimGUI.getString(name) );
            OptimGUIPanels.this.setName(name);
        }

        /**
         * Sets the busy signal only when it was not already set, and clears only what it set.
         * Callers that are already busy, such as the clear-fields and reset actions, keep their
         * busy state.
         */
        public void actionPerformed( ActionEvent e ) {
           // check busy signal
           boolean setBusySignal = ! og.getBusySignal();
           if (setBusySignal)
                 { og.setBusySignal(true); }

           og.setStatusCleared(true);
           fStatusTA.setText(""); // reset status text
           fCurrentIterationTF.setText(""); // reset current iteration
           // Called directly rather than through clearResults, because an action runs on the event
           // dispatch thread.
           clearResultsDoIt(); // table results

           if (setBusySignal)
                 { og.setBusySignal(false); }
        }
    }

    class ClearProblemFieldsAction extends AbstractAction {
        public ClearProblemFieldsAction( String name ) {
            super( OptimGUI.getString(name) );
            OptimGUIPanels.this.setName(name);
        }

        /**
         * Clears the locally stored fields and all results, then has MATLAB clear its copy for the
         * current solver. The busy signal stays set until CompleteClearProblemFields runs.
         */
        public void actionPerformed( ActionEvent e ) {
           og.setBusySignal(true);
           optimSolvers.clearCurrentSolverProblemFields();// clear locally stored values

           fCurrentIterationTF.setText(""); // reset current iteration
           fClearResultsAction.actionPerformed(null); // clear previous results
           clearResults();

           // Full M function to ensure consistent state.
           fMatlab.fevalConsoleOutput( "optimguiswitchyard",  // pass in solver name
               new Object[] {"clearProblemFields", optimSolvers.getSolverName()},
               0, new CompleteClearProblemFields());
        }
    }

    private class CompleteClearProblemFields implements MatlabListener {
        /**
         * Clears busy whatever the status is, because there are no results to read.
         */
        public void matlabEvent( MatlabEvent event ) {
            // Ignore errors returned
               og.setBusySignal(false);
        }
    }

    class ResetOptimtoolAction extends AbstractAction {
        public ResetOptimtoolAction( String name ) {
            super( OptimGUI.getString(name) );
            OptimGUIPanels.this.setName(name);
        }

        /**
         * Clears every problem field and the objective box's history, clears results, then
         * restores option defaults.
         */
        public void actionPerformed( ActionEvent e ) {
           og.setBusySignal(true);
           // When resetting, bring back all defaults and clear all fields and combo boxes.
           problemWidgets.clearAllProblemFields();
           // Clear the edit history of the objective combo box
           ((OptimGUIProblemWidgets.ProblemComboBox)
                   problemWidgets.getProblemField("objective")).clearHistory();

           fCurrentIterationTF.setText(""); // reset current iteration
           fClearResultsAction.actionPerformed(null); // clear previous results
           clearResults();
           // Option changes are disregarded while defaults are restored, so the reset itself is
           // not recorded as user changes.
           og.setDisregardOptionChanges(true);
           optionWidgets.resetDefaults();
           og.setDisregardOptionChanges(false);
           // Selects the default solver and runs the solver-change handling before MATLAB is asked
           // for its defaults.
           optimSolvers.setSolver("fmincon");
           optimSolvers.solverChanged();

           // Full M function to ensure consistent state with the default options.
           fMatlab.fevalConsoleOutput( "optimguiswitchyard",
               new Object[] {"resetOptimtool"},
               2,  // length of result array returned
               new CompleteResetOptimtool());
        }
    }

    private class CompleteResetOptimtool implements MatlabListener {
        /**
         * On success, a non-empty status string carries the default options table in element 1,
         * which is applied on the event dispatch thread. An empty status or an error clears busy
         * here instead.
         */
        public void matlabEvent( MatlabEvent event ) {
            if (event.getStatus() != 0) { // 0 means no error
               og.setRunMode(0, OptimGUI.getString("msg.Terminated"));
               og.setBusySignal(false);
            } else {
                Object res = event.getResult();
                Object[] arr = (Object[])res;
                String status = (String)arr[0];
                if (status.length() > 0) {
                    safeCompleteResetOptimtoolActions((Hashtable)arr[1]);
                }else {
                    og.setBusySignal(false);
                }
            }
        } // end matlabEvent
    } // end CompleteResetOptimtool

    private void safeCompleteResetOptimtoolActions(Hashtable<String, String> ht){
        if(SwingUtilities.isEventDispatchThread() ){
           completeResetOptimtoolActions(ht);
        } else {
            SwingUtilities.invokeLater( new CompleteResetOptimtoolActionsLater(ht));
        }
    }

    private class CompleteResetOptimtoolActionsLater implements Runnable{
        Hashtable<String, String> ht;

        public CompleteResetOptimtoolActionsLater(Hashtable<String, String> ht) {
            this.ht = ht;
        }

        public void run() {
           completeResetOptimtoolActions(ht);
        }
    }

    /**
     * Applies the returned defaults to the option widgets and model, then runs the selected
     * solver's selection actions with false.
     */
    private void completeResetOptimtoolActions(Hashtable<String, String> ht){
           optionWidgets.updateGUIOptionsAndResetModel(ht);
           getOptimSolvers().getSelectedSolver().solverSelectedActions(false);
    }

    class CloseAction extends AbstractAction {
        public CloseAction( String name ) {
            super( OptimGUI.getString(name) );
            OptimGUIPanels.this.setName(name);
        }

        /**
         * Disposes the owning frame, which is also what the Ctrl+W accelerator set in setupMenus
         * triggers.
         */
        public void actionPerformed( ActionEvent e ) {
            og.dispose();
        }
    }

    class HelpAction extends AbstractAction {
        public HelpAction( String name ) {
            super( OptimGUI.getString(name) );
            OptimGUIPanels.this.setName(name);
        }

        /**
         * Fire-and-forget call: no result count and no observer.
         */
        public void actionPerformed( ActionEvent e ) {
            fMatlab.fevalConsoleOutput("optimguiswitchyard", new Object[] {"optimhelpviewer"},
                             0,  // length of result array returned
                             (CompletionObserver) null);
        }
    }

    class AboutAction extends AbstractAction {
        public AboutAction( String name ) {
            super( OptimGUI.getString(name) );
            OptimGUIPanels.this.setName(name);
        }

        public void actionPerformed( ActionEvent e ) {
            fMatlab.fevalConsoleOutput("optimguiswitchyard", new Object[] {"optimabout"},
                             0,  // length of result array returned
                             (CompletionObserver) null);
        }
    }

    /**
     * The File menu has reset and clear-fields items, the two imports, preferences, export, code
     * generation and close, split into groups by separators. The Help menu has the Quick Reference
     * toggle, tool help and About. The finished bar is installed on og.
     */
    public void setupMenus(){
        MJMenuBar menubar = new MJMenuBar();
        fileMenu = new MJMenu (OptimGUI.getString("menu.file"));
        fileMenu.setName("menu.file");
        helpMenu = new MJMenu (OptimGUI.getString("menu.help"));
        helpMenu.setName("menu.help");

        MJMenuItem resetOptimtool = new MJMenuItem(fResetOptimtoolAction);
        resetOptimtool.setName("ResetOptimtoolMenuItem");
        resetOptimtool.setMnemonic(KeyEvent.VK_R);
        fileMenu.add(resetOptimtool);

        MJMenuItem clearProblemFields = new MJMenuItem(fClearProblemFieldsAction);
        clearProblemFields.setName("ClearProblemFieldMenuItem");
        clearProblemFields.setMnemonic(KeyEvent.VK_C);
        fileMenu.add(clearProblemFields);

        MJMenuItem importOptions = new MJMenuItem(fImportOptionsAction);
        importOptions.setName("ImportOptionsMenuItem");
        importOptions.setMnemonic(KeyEvent.VK_I);
        fileMenu.add(importOptions);

        MJMenuItem importProblem = new MJMenuItem(fImportProblemAction);
        importProblem.setName("ImportProblemMenuItem");
        importProblem.setMnemonic(KeyEvent.VK_M);
        fileMenu.add(importProblem);
        fileMenu.addSeparator();

        MJMenuItem prefAction = new MJMenuItem(fPreferencesAction);
        prefAction.setName("OptimtoolPreferenceMenuItem");
        prefAction.setMnemonic(KeyEvent.VK_P);
        fileMenu.add(prefAction);
        fileMenu.addSeparator();

        // fExportMenuItem was created in createWidgetsWithStrings so that setEnabledState can
        // toggle it, and here it only gets its mnemonic.
        fExportMenuItem.setMnemonic(KeyEvent.VK_E);
        fileMenu.add(fExportMenuItem);

        MJMenuItem save2Mfile = new MJMenuItem(fSave2MfileAction);
        save2Mfile.setName("GenerateCodeMenuItem");
        save2Mfile.setMnemonic(KeyEvent.VK_G);
        fileMenu.add(save2Mfile);
        fileMenu.addSeparator();

        MJMenuItem close = new MJMenuItem(new CloseAction("menu.close"));
        close.setName("CloseMenuItem");
        // Ctrl+W triggers the same CloseAction as the menu item.
        close.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, Event.CTRL_MASK));
        close.setMnemonic(KeyEvent.VK_L);
        fileMenu.add(close);

        fShowQuickRefMenuItem.setMnemonic(KeyEvent.VK_S);
        helpMenu.add(fShowQuickRefMenuItem);

        MJMenuItem help = new MJMenuItem(new HelpAction("menuItem.OptimHelp"));
        help.setName("OptimizationToolHelpMenuItem");
        help.setMnemonic(KeyEvent.VK_O);
        helpMenu.add(help);
        helpMenu.addSeparator();

        MJMenuItem about = new MJMenuItem(new AboutAction("menuItem.AboutOptim"));
        about.setName("AboutOptimizationTool");
        about.setMnemonic(KeyEvent.VK_A);
        helpMenu.add(about);

        menubar.add(fileMenu);
        menubar.add(helpMenu);
        og.setJMenuBar(menubar);
    } //end setupMenus()

    private void layoutPanel() {
        // These two constraint values must be set before addTable runs further down, because it
        // does not set them itself.
        tablegbc.anchor = GridBagConstraints.LINE_START;
        tablegbc.gridwidth = 1;
        // setLayout for the main options box. This Jpanel contains all the options and then lies within
        // optionsScrollPane
        vertFlowLayout.setMaximizeHorizontally(true);
        OptionsBox.setLayout(vertFlowLayout);

        setLayout(new BorderLayout());
        // The whole problem and run area scrolls as one unit, with a 20-pixel unit increment for
        // the wheel and arrow keys.
        MJScrollPane leftPanelSP = new MJScrollPane(mainPanel);
        (leftPanelSP.getVerticalScrollBar()).setUnitIncrement(20);

        Box leftLabelBox = Box.createHorizontalBox();
        MJPanel leftLabelPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT)); // to keep label left aligned
        MJLabel mainLabel = new MJLabel(OptimGUI.getString("label.mainLabel"));
        mainLabel.setFont(mainLabel.getFont().deriveFont(Font.BOLD));
        leftLabelPanel.add(mainLabel);
        leftLabelBox.add(leftLabelPanel);
        leftPanel.add(leftLabelBox, BorderLayout.NORTH);
        leftPanel.add(leftPanelSP, BorderLayout.CENTER);

        // The problem rows sit at the top. The run panel takes the remaining center space below
        // them.
        mainPanel.add(problemBox,BorderLayout.NORTH);

        // Run Solver Panel. Almost at top
        MJPanel runPanel = new MJPanel(new BorderLayout());
        runPanel.setBorder(
          javax.swing.BorderFactory.createTitledBorder(OptimGUI.getString("label.runSolver")));

          MJPanel middleDisplay = new MJPanel(new BorderLayout());

        // Set up the pause/start pushbuttons
        MJPanel pushButtons = new MJPanel (new FlowLayout(FlowLayout.LEFT)); // for buttons
        pushButtons.add(fStartButton);
        pushButtons.add(fPauseResumeButton);
        pushButtons.add(fStopButton);

        Insets labelInset = new Insets( 0,5,5,5 );
        Insets otherInsets = new Insets( 0,0,5,5 );

        // Set up text fields and labels below the pushbuttons
        GridBagLayout gbl2 = new GridBagLayout();
        GridBagConstraints gbc2 = new GridBagConstraints();
        gbc2.anchor = GridBagConstraints.LINE_START;
        MJPanel textFields = new MJPanel();
        textFields.setLayout(gbl2);

        // Text-field row: the iteration label in column 0, the iteration field in column 1
        // stretching horizontally, and the Clear Results button in column 2 at its natural size.
        gbc2.gridx = 0;
        gbc2.gridy = 0;
        gbc2.weightx = 0.0;
        gbc2.gridwidth = 1;
        gbc2.insets = labelInset;
        gbc2.fill = GridBagConstraints.NONE;
        gbc2.anchor = GridBagConstraints.LINE_START;
        gbc2.gridx = 0;
        textFields.add(new MJLabel(OptimGUI.getString("label.currentIteration")),gbc2);

        gbc2.insets = otherInsets;

        gbc2.gridx = 1;
        gbc2.weightx = 1.0;
        gbc2.fill = GridBagConstraints.HORIZONTAL;

        textFields.add(fCurrentIterationTF, gbc2);

        gbc2.gridx = 2;
        gbc2.weightx = 0.0;
        gbc2.insets = otherInsets;
        gbc2.fill = GridBagConstraints.NONE;
        gbc2.anchor = GridBagConstraints.LINE_START;
        textFields.add(fClearResultsButton,gbc2);

        MJPanel statusPanel = new MJPanel(new BorderLayout());
        MJScrollPane statusTA = new MJScrollPane(fStatusTA, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        statusPanel.add(statusTA,BorderLayout.CENTER);

        // The results table always shows a horizontal scroll bar. A small preferred viewport of
        // 100 by 18 keeps the table from claiming space, so the split pane decides its height.
        MJScrollPane cbsp = new MJScrollPane(fDisplayTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                            JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        fDisplayTable.setPreferredScrollableViewportSize(new Dimension(100, 18));
        displayTablePanel.add(cbsp, BorderLayout.CENTER);

        // Build Final Point Panel
        addTable();
        finalPointPanel.add(tablePanel, BorderLayout.CENTER);

        MJPanel tempPanel1= new MJPanel(new BorderLayout());
        // Holds check boxes added through addToSaveStatePanel. It sits above the run buttons and
        // text fields.
        saveStatePanel = new MJPanel(new FlowLayout (FlowLayout.LEFT));// Place checkboxes here
        middleDisplay.add(pushButtons, BorderLayout.NORTH);
        middleDisplay.add(textFields,  BorderLayout.SOUTH);
        tempPanel1.add(saveStatePanel, BorderLayout.NORTH);
        tempPanel1.add(middleDisplay,  BorderLayout.SOUTH);

        runPanel.add(tempPanel1, BorderLayout.NORTH);
        // The final-point area never scrolls itself; scrolling is left to the table's own scroll
        // pane inside it.
        MJScrollPane rightPanelSp = new MJScrollPane(finalPointPanel,
                                       JScrollPane.VERTICAL_SCROLLBAR_NEVER,
                                       JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // A 50 by 50 minimum on both sides lets the status/results divider move both ways, down to
        // 50 pixels per side.
        statusTA.setMinimumSize(new Dimension(50,50));
        rightPanelSp.setMinimumSize(new Dimension(50,50));
        statusFinalPointSP = new MJSplitPane(JSplitPane.VERTICAL_SPLIT, statusTA, rightPanelSp);

        statusFinalPointSP.setOneTouchExpandable(true);
        statusFinalPointSP.setProportionalResizeEnabled(true);
        statusFinalPointSP.setDividerSize(10);
        runPanel.add(statusFinalPointSP, BorderLayout.CENTER);
        mainPanel.add(runPanel,BorderLayout.CENTER);

        // Set up right panel (top panel) -- where all the algorithm options are held
        Box rightLabelBox = Box.createHorizontalBox();
        MJPanel rightLabelPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT));// left align
        Font optionFont = optionLabel.getFont();
        optionLabel.setFont(optionFont.deriveFont(Font.BOLD));     // like the others
        rightLabelPanel.add(optionLabel);
        rightLabelBox.add(rightLabelPanel);
        rightLabelBox.add(Box.createHorizontalGlue());         // take up rest of space
        MJPanel optionButton = new MJPanel(new FlowLayout (FlowLayout.RIGHT));
        optionButton.add(fShowInfo);
        rightLabelBox.add(optionButton);
        optionsPanel.add(rightLabelBox, BorderLayout.NORTH);

        optionsScrollPane.setViewportView(OptionsBox);
        (optionsScrollPane.getVerticalScrollBar()).setUnitIncrement(20);
        optionsPanel.add(optionsScrollPane, BorderLayout.CENTER);

        // Set up info panel
        Box labelBox = Box.createHorizontalBox();
        MJPanel labelPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT));// label left aligned
        MJLabel quickRefLabel = new MJLabel(OptimGUI.getString("label.OptionDescriptions"));
        quickRefLabel.setFont(quickRefLabel.getFont().deriveFont(Font.BOLD));
        labelPanel.add(quickRefLabel);
        labelBox.add(labelPanel);
        labelBox.add(Box.createHorizontalGlue());        // take up rest of space

        MJPanel hideButton = new MJPanel(new FlowLayout (FlowLayout.RIGHT)); // right align
        hideButton.add(fHideInfo);
        labelBox.add(hideButton);
        infoPanel.add(labelBox, BorderLayout.NORTH);

        infoPanel.add( helpPanel,BorderLayout.CENTER);

        // size of each will be constrainted to preferred size (unless resized)
        splitPaneMainOptions = new MJSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPanel, optionsPanel);
        splitPaneMainOptions.setProportionalResizeEnabled(true);
        splitPaneInfo = new MJSplitPane(JSplitPane.HORIZONTAL_SPLIT, splitPaneMainOptions, infoPanel);
        splitPaneInfo.setProportionalResizeEnabled(true);

        add(splitPaneInfo, BorderLayout.CENTER);

        // Must run last: it packs og with this panel, removes the info panel when hidden, and sets
        // the dividers on the finished layout.
        setSizesAndBounds(); // set the last sizes
    } // end layoutPanel

    /**
     * Rebuilds the middle area from scratch for the given solver, one collapsible ButtonGroup per
     * option group, in the order the solver returns them.
     */
    public void updateMiddlePanel(OptimGUISolvers.Solver solver) {
       OptionsBox.removeAll(); // clear old panel
       OptimGUIGroup[] solverGroups = solver.getOptionGroups();
       for (OptimGUIGroup grp : solverGroups) {
         MJPanel panel = new ButtonGroup(grp).getContainer();
         OptionsBox.add(panel);
       }
       OptionsBox.revalidate();  // recalculate layout
       OptionsBox.repaint();     // redraw panel
    }//end updateMiddlePanel

    public void updateProblemPanel(OptimGUISolvers.Solver solver) {
        // The updating flag is set only if it was clear on entry, and only cleared here in that
        // case. A call nested inside an outer update leaves the outer caller's flag alone.
        int fOurOwnUpdatingFlag = !og.getProblemUpdating() ? 1: 0;
        if ( fOurOwnUpdatingFlag != 0)
            { og.setProblemUpdating(true); }
        problemBox.removeAll(); // clear old panel
        // get panel and attach to problemBox
        GridBagLayout gridbaglayout = new GridBagLayout();
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        MJPanel subpanel = new MJPanel();
        subpanel.setLayout(gridbaglayout);
        addSolverRow(subpanel, gridbagconstraints);

        problemBox.add(subpanel);

        OptimGUIGroup[] problemGroups = solver.getProblemGroups();
        for (int i = 0; i < problemGroups.length; i++) {
            MJPanel panel = new MJPanel();
            panel.setLayout(gridbaglayout);

            MJPanel subpanel1 = panel;

            int count = 0;
            // An unnamed first group is added to the solver-row panel and starts at row 1 below
            // the solver row. Unnamed later groups get a plain panel, and named groups get a
            // titled border.
            if (problemGroups[i].getName().equals("")) {
                if (i == 0) { // first empty-named group shares the solver row panel
                    subpanel1 = subpanel;
                    count++; // solver row is already in that panel
                }
            } else {
                subpanel1.setBorder(BorderFactory.createTitledBorder(problemGroups[i].getName()));
            }

            OptimGUIProblemWidgets.ProblemPanelRow[] rows = problemGroups[i].getProblemPanelRows();
            for (OptimGUIProblemWidgets.ProblemPanelRow row : rows) {
                count = row.addToPanel(subpanel1, gridbagconstraints, count);
            }
            // When the first group shares the solver-row panel, adding it again moves it within
            // problemBox rather than duplicating it, since a Swing component has only one parent.
            problemBox.add(subpanel1);
        }

        problemBox.revalidate();
        problemBox.repaint();
        if ( fOurOwnUpdatingFlag != 0)
             { og.setProblemUpdating(false); }
    } //end updateProblemPanel

    /**
     * Empties the check box area and re-lays out mainPanel, which contains it, so the removed
     * boxes disappear.
     */
    public void clearSaveStatePanel() {
        saveStatePanel.removeAll();
        // Properly deletes check boxes (saveStatePanel is child of mainPanel)
        mainPanel.revalidate();
        mainPanel.repaint();
    }//end clearSaveStatePanel

    public void addToSaveStatePanel(MJCheckBox cb) {
        saveStatePanel.add(cb);
        // Properly redraws check boxes (saveStatePanel is child of mainPanel)
        mainPanel.revalidate();
        mainPanel.repaint();
    }//end addToSaveStatePanel

    /**
     * Row 0 holds the "Solver" label across two columns and the solver combo from column 2 across
     * ten columns, stretching horizontally. The constraints are left in this state for the rows
     * added after it.
     */
    private void addSolverRow(MJPanel subpanel, GridBagConstraints gridbagconstraints) {
        gridbagconstraints.gridx = 0;
        gridbagconstraints.gridy = 0;
        gridbagconstraints.insets = new Insets(10,10,5,0);
        gridbagconstraints.fill = GridBagConstraints.NONE;
        gridbagconstraints.anchor = GridBagConstraints.LINE_START;
        gridbagconstraints.weightx = 0.0;
        gridbagconstraints.gridwidth = 2;

        subpanel.add(new MJLabel(OptimGUI.getString("label.Solver")), gridbagconstraints);
        gridbagconstraints.gridx = 2;
        gridbagconstraints.insets = new Insets(10,5,5,10);
        gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
        gridbagconstraints.weightx = 1;
        gridbagconstraints.gridwidth = 10;
        subpanel.add(fSolverCombo, gridbagconstraints);
    } //end addSolverRow

    /**
     * Builds one collapsible option group: a toggle button at the top of a BorderLayout container,
     * and a panel of the group's widgets that OptionButtonListener adds or removes in the center.
     */
    private class ButtonGroup {
        private MJPanel container;
        private MJButton button;

        public ButtonGroup(OptimGUIGroup group) {
            button = new MJButton();

            container = new MJPanel(new BorderLayout());
            GridBagConstraints gridbagconstraints = new GridBagConstraints();
            MJPanel panel = new ButtonGroupPanel(gridbagconstraints);
            // ButtonGroupPanel puts a 5-pixel strut in row 0, so widgets start at row 1.
            int count = 1; // reserve row 0 for fill
            String optionKey[] = group.getOptionKeys();
            for (String key : optionKey) {
                // The "Separator" key adds a horizontal rule in the next row, spanning four
                // columns from column 0, with 5 pixels below it.
                if (key.equals("Separator")) {
                    JSeparator separator = new JSeparator();
                    separator.setMaximumSize(new Dimension(Integer.MAX_VALUE,
                            separator.getPreferredSize().height)); // size one side but no size other side
                    gridbagconstraints.gridx = 0; // revert back to left column
                    gridbagconstraints.gridy = count; // increment down one
                    gridbagconstraints.insets = new Insets(0,0,5,0);
                    gridbagconstraints.weightx = 0.0; // use for columns to left
                    gridbagconstraints.gridwidth = 4;
                    count++;
                    panel.add(separator, gridbagconstraints);
                } else {
                    // Each key is looked up first as an option and then as a problem field. A key
                    // that is neither is shown as a bare label with the current constraints.
                    OptimGUIOptionWidgets.OptimGUIOption option = optionWidgets.getOption(key);
                    if (option == null) { // otherwise, it's a problem field
                        OptimGUIProblemFieldWidget pf = problemWidgets.getProblemField(key);
                        if (pf == null) // should not happen by construction
                        {
                            panel.add(new MJLabel(key), gridbagconstraints);
                            ++count;
                        } else {
                            count = pf.addToPanel(panel, gridbagconstraints, count);
                        }
                    } else {
                        count = option.addToPanel(panel, gridbagconstraints, count);
                    }
                }
            }
            // The listener constructor labels the button with the translated group name and
            // immediately opens the group.
            button.addActionListener( new OptionButtonListener(button,
                                                               group.getName(),
                                                               container,
                                                               panel));
            container.add(button,BorderLayout.NORTH);
        } // ButtonGroup

        public MJPanel getContainer()  { return container; }

        /**
         * Group panel with its own GridBagLayout. Its constructor also sets anchor, weight and
         * grid position on the constraints shared with ButtonGroup.
         */
        private class ButtonGroupPanel extends MJPanel {
            GridBagLayout gbl = new GridBagLayout();
            MJButton button;

            public ButtonGroupPanel(GridBagConstraints gbc) {
                setLayout( gbl);
                gbc.anchor = GridBagConstraints.WEST; // CENTER puts things in center
                gbc.weightx = 0.0;
                gbc.gridy = 0;
                gbc.gridx = 0;
                add(Box.createVerticalStrut(5), gbc);
            }

            public void connectButton(MJButton b) {
                button = b;
            }
        }
    } //end ButtonGroup()

    /**
     * Forces the frame's root pane to lay out and repaint again when the window opens.
     */
    public void OGWindowOpened() {
        // Makes window refresh properly
        og.getRootPane().revalidate();
        og.getRootPane().repaint();
    }

    /**
     * Appends on the event dispatch thread, or queues the append, so status text from MATLAB
     * callbacks is added in the order it arrives.
     */
    private void appendStatus(String msg){
        if(SwingUtilities.isEventDispatchThread() ){
            appendStatusAndSetCaretPosToEnd(msg);
        } else {
            SwingUtilities.invokeLater( new AppendStatusLater(msg) );
        }
    } //end appendStatus

    private void appendStatusAndSetCaretPosToEnd(String msg){
            fStatusTA.append(msg);
            // Moving the caret to the end keeps the newest status text in view.
            fStatusTA.setCaretPosition(fStatusTA.getText().length());
    }

    private class AppendStatusLater implements Runnable{
        String status;

        public AppendStatusLater(String s) {
            status = s;
        }

        public void run() {
          appendStatusAndSetCaretPosToEnd(status);
        }
    }

    /**
     * Does nothing before the control exists or after cleanup, when og is null, and nothing on
     * Macintosh. It saves the frame bounds, all three divider positions and the screen size, which
     * setSizesAndBounds compares on the next start to detect a changed display.
     */
    public void savePreferences(){
      if (og == null){
         return; // control was never created
      }
      if (PlatformInfo.isMacintosh() == true) return;
      Rectangle currbounds = og.getBounds();
      Prefs.setIntegerPref("OptimTool.x_location",currbounds.x);
      Prefs.setIntegerPref("OptimTool.y_location",currbounds.y);
      Prefs.setIntegerPref("OptimTool.width",currbounds.width);
      Prefs.setIntegerPref("OptimTool.height",currbounds.height);
      Prefs.setIntegerPref("OptimTool.div1Loc",splitPaneMainOptions.getDividerLocation());
      Prefs.setIntegerPref("OptimTool.div2Loc",splitPaneInfo.getDividerLocation());
      Prefs.setIntegerPref("OptimTool.statusDivLoc",statusFinalPointSP.getDividerLocation());
      Rectangle virtualScreenBounds = WindowUtils.getVirtualScreenBounds();
      Prefs.setIntegerPref("OptimTool.ScreenWidth",virtualScreenBounds.width);
      Prefs.setIntegerPref("OptimTool.ScreenHeight",virtualScreenBounds.height);
    }

    private void setSizesAndBounds() {
        final int xyDefault = 25; // default no matter the resolution of monitor
        // The frame must hold this panel and be packed before the dividers and bounds below are
        // applied.
        og.getContentPane().add(sOptimGUIPanels);
        og.pack();
        Rectangle newBounds = new Rectangle();

        Rectangle virtualScreenBounds = WindowUtils.getVirtualScreenBounds();
        int oldScreenWidth, oldScreenHeight;

        // Macintosh always uses the fixed defaults, and its old screen size of -1 never matches a
        // real one. Elsewhere the saved bounds are used, falling back to 25,25 and the platform
        // default size.
        if (PlatformInfo.isMacintosh()) {
            newBounds.x      = xyDefault;
            newBounds.y      = xyDefault;
            newBounds.width  = DEFAULT_GUI_WIDTH;
            // The height is capped to the screen height minus 25. For example, a 768-pixel screen
            // gives min(690, 743), which is 690.
            newBounds.height = Math.min(DEFAULT_GUI_HEIGHT, virtualScreenBounds.height - xyDefault);
            oldScreenWidth  = -1;
            oldScreenHeight = -1;
        } else {
            newBounds.x      = Prefs.getIntegerPref("OptimTool.x_location", xyDefault);
            newBounds.y      = Prefs.getIntegerPref("OptimTool.y_location", xyDefault);
            newBounds.width  = Prefs.getIntegerPref("OptimTool.width",  DEFAULT_GUI_WIDTH);
            newBounds.height = Prefs.getIntegerPref("OptimTool.height",
                                    Math.min(DEFAULT_GUI_HEIGHT, virtualScreenBounds.height - xyDefault));

            oldScreenWidth = Prefs.getIntegerPref("OptimTool.ScreenWidth", -1);
            oldScreenHeight = Prefs.getIntegerPref("OptimTool.ScreenHeight", -1);
        }

        // information panel is shown by default
        boolean showInformation = Prefs.getBooleanPref("OptimTool.showInformation", true);

        // code to handle loading from different resolutions
        boolean correctforlowres = false;
        // A saved screen size different from the current one, including no saved size, moves any
        // negative x or y back to 25.
        if ((virtualScreenBounds.width != oldScreenWidth) ||
            (virtualScreenBounds.height != oldScreenHeight)) {
            correctforlowres = true;
        }

        if (correctforlowres) {
            if (newBounds.x < 0) {
                newBounds.x = xyDefault;
            }
            if (newBounds.y < 0){
                newBounds.y = xyDefault;
            }
        }

        // If information panel hidden, resize appropriately
        if (showInformation) {
            fShowInfo.setVisible(false);
            fShowQuickRefMenuItem.setState(true);
        } else {
            fShowQuickRefMenuItem.setState(false);
            splitPaneInfo.remove(infoPanel);
            fShowInfo.setVisible(true);
        }

        // Position on screen
        og.setBounds(newBounds);
        // Applies the bounds, then lets WindowUtils pull the frame back onto a visible screen if
        // needed.
        WindowUtils.ensureOnScreen(og);

        // Position the statusFinalPointSP split pane
        if (PlatformInfo.isMacintosh()){
           statusFinalPointSP.setDividerLocation(STATUS_DIVIDER_DEFAULT_LOC);
        }else{
           statusFinalPointSP.setDividerLocation(Prefs.getIntegerPref("OptimTool.statusDivLoc",
                STATUS_DIVIDER_DEFAULT_LOC));      
        }
        // Divider locations are set last, after the frame has its final size.
        splitPaneMainOptions.setDividerLocation(divider1loc);
        splitPaneInfo.setDividerLocation(divider2loc);
    } //end setSizesAndBounds

    // Need to add a custom model for the tables. We overrule the default
    class CustomModel extends DefaultTableModel{
        public CustomModel(){
            super();
        }

        /**
         * Reports the class of the first non-null entry in the column, so Double columns get
         * numeric rendering. An empty or all-null column reports Object.
         */
        public Class getColumnClass(int column){ // specify right class JTable will display
                                                 // all values in same column as same class
            Class returnValue = Object.class;
            int len = getRowCount();
            // Check all elements so we can properly set the correct formatting as well
            for (int row = 0; row < len; row++){
                // in case we have strings
                Object currentEntry = getValueAt(row,column);
                if (currentEntry != null){ // we found the first match in this column
                     returnValue = currentEntry.getClass();
                     break;
                }
            }
            return returnValue;
        }

        // Prevent user from editing entries in table
        public boolean isCellEditable(int row, int column){
            return false;
        }
    }

    // Return true if need to reset defaults. Use options to any new solvers.
    public boolean needToResetDefaults(String lastSolver) {
        OptimGUI optimGUI = OptimGUI.getOptimGUI();
        boolean optionsChangedSinceNewSolverWasSelected = optimGUI.getOptionsChangedSinceNewSolverWasSelected();
        if (optionsChangedSinceNewSolverWasSelected) { // otherwise, don't ask reset question
            MessageFormat msgform = new MessageFormat(OptimGUI.getString("msg.SolverChanged"));
            String s_message = msgform.format(new Object[]{lastSolver});

            String preferenceDialogPrefName = "OptimTool.displayNewSolverDefaultOptionsDialog";
            boolean allowcheckbox = true;
            // The dialog is given its own preference name and allowcheckbox set to true, through
            // Dialogs.showOptionalConfirmDialog.
            int choice = Dialogs.showOptionalConfirmDialog(null, s_message,  
                     OptimGUI.getString("title.NewSolver"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                     preferenceDialogPrefName, JOptionPane.CANCEL_OPTION, allowcheckbox);
            if (choice == JOptionPane.YES_OPTION) {
               Prefs.setBooleanPref("OptimTool.newSolverDefaultOptions", true);
            } else if (choice == JOptionPane.NO_OPTION) {
               Prefs.setBooleanPref("OptimTool.newSolverDefaultOptions", false);
            }
            // else is cancel so don't do anything
            Prefs.setBooleanPref("OptimTool.checkNewSolverDefaultOptionsDialog",
                     Prefs.getBooleanPref("OptimTool.displayNewSolverDefaultOptionsDialog", true));
         }
       return Prefs.getBooleanPref("OptimTool.newSolverDefaultOptions", false);
    }//end needToResetDefaults
}// end class OptimGUIPanels()
