/*
 * Builds the preferences panel for a figure copy template and keeps its controls, the stored
 * CopyOptions preferences and the current MATLAB figure in step. The constructor lays out the
 * controls, loads them from Prefs through initializePrefsPanel, and queues a read of the MATLAB
 * CurrentFigure that finishes on the Swing event dispatch thread. The preset buttons fill in the
 * controls, while the Apply and Restore buttons first save the panel and then call jpropeditutils
 * on the figure held in fCurrentFigure. Callbacks from COFigureRegistry and the figure listeners
 * run on other threads, so each one hands its widget updates to the event dispatch thread. A
 * single static instance, sThePanel, is what the static commit and accessor methods work on.
 */
package com.mathworks.page.prefs;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.page.utils.VertFlowLayout;
import com.mathworks.services.Prefs;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * Swing panel for the figure copy template preferences, and a COListener that gets the
 * copy-options state of the current figure and figure add, remove and change events from
 * COFigureRegistry.
 */
public class FigureStyleOptions extends MJPanel implements COListener {
    // Member definitions
    // Constants
    private static final int TEXT_SIZE_CHANGE = 0;
    private static final int TEXT_SIZE_INCREASE = 1;
    /**
     * Values stored under CopyOptions.LinesStylePref: 0 means the fLinesStyleBW radio is chosen, 1
     * means fLinesStyleBWStyle. TEXT_SIZE_CHANGE and TEXT_SIZE_INCREASE do the same job for
     * CopyOptions.TextSizeChangePref.
     */
    private static final int LINE_STYLE_BW = 0;
    private static final int LINE_STYLE_BW_STYLE = 1;
    // User controlled items, to be saved prferences
    // 404: Uicontrols checkbox
    private MJCheckBox fShowUicontrols;
    // 402: font controls
    private MJCheckBox fTextFontStyleBold;
    /**
     * fTextFontColorBW, fTextFontStyleBold, fShowUicontrols and fLockAxesAndTicks have no item
     * listener, so they are only read when preferences are committed.
     */
    private MJCheckBox fTextFontColorBW;
    /**
     * The master check box for font size: ChecksListener enables the two radio buttons below it,
     * and their labels, only while it is checked.
     */
    private MJCheckBox fTextSizeChange;
    private MJRadioButton fTextSizeChangeTo;
    private MJRadioButton fTextSizeIncrease;
    private MJTextField fTextSizeChangeEdit;
    private MJTextField fTextSizeIncreaseEdit;
    // 403: Line Controls
    private MJCheckBox fLinesWidthCustom;
    /**
     * Holds free text. Nothing parses it as a number before commitPrefsChanges2 stores it as a
     * string preference.
     */
    private MJTextField fLinesWidthCustomEdit;
    /**
     * While unchecked, ChecksListener disables fLinesStyleBW and fLinesStyleBWStyle.
     */
    private MJCheckBox fLinesStyleChange;
    private MJRadioButton fLinesStyleBW;
    private MJRadioButton fLinesStyleBWStyle;
    // 404: Axes Locks
    private MJCheckBox fLockAxesAndTicks;
    // Static items
    private MJLabel fTextSizeIncreasePoints;
    private MJLabel fTextSizeIncreasePercent;
    private MJLabel fLinesWidthCustomPoints;
    // Old data for text fields that does not pass validity check
    private String fOldTextSizeChangeTo;
    private String fOldTextSizeIncrease;
    private String fOldLinesWidthCustom;
    // Buttons
    private MJButton fWebDefaults;
    private MJButton fWordDefaults;
    private MJButton fPPDefaults;
    private MJButton fMATLABDefaults;
    private MJButton fApplyToFig;
    private MJButton fRestoreFig;
    private MJButton fCopyFigToClip;
    // Mechanism for handling figure changes
    private COFigureRegistry fCOFigReg;        // Current Figure
    // Handle to CopyOptions from edit template prefs panel, is not null
    // - if FigurePrefs template creation is implied by CopyOptions.
    private CopyOptions fCopyOptions = null;
    /**
     * Records whether the current figure's registry state is 1, the state applyexpopts triggers
     * after an apply. When it is true, applyexpopts restores the figure before it applies the
     * settings again.
     */
    private boolean fRestoreEnableState = false;
    // Matlab object used to restore the figure.
    private Matlab fMatlab;
    // Holds a copy of the current figure handle.
    private double [] fCurrentFigure;
    // Holds the handle to the figure returned by "CurrentFigure".
    private double fFigureHandle;
    // Some Listeners
    private ChecksListener fChecksListener = new ChecksListener();
    /**
     * A single listener object serves every control of its kind and works out which control fired
     * by comparing the event source with the fields.
     */
    private ButtonsListener fButtonsListener = new ButtonsListener();
    private COFigRegListener fCOFigRegListener = new COFigRegListener();
    // The single panel instance.
    private static FigureStyleOptions sThePanel = null;
    // Resources bundle.
    private static ResourceBundle fRes =
        ResourceBundle.getBundle("com.mathworks.page.prefs.resources.RES_FigCTOpts");
    
    // Main panel constructor.
    public FigureStyleOptions() {
        // The insets and the etched titled border are shared by all the groups built below.
        Insets insets = new Insets(1, 1, 1, 1);
        EmptyBorder emptyBorder = new EmptyBorder(0,0,0,0);
        CompoundBorder etchedLine = BorderFactory.createCompoundBorder
            (new EtchedBorder(), emptyBorder);
        // The fallback strings start empty and get their real values when initializePrefsPanel
        // reads Prefs.
        fOldTextSizeChangeTo = new String();
        fOldTextSizeIncrease = new String();
        fOldLinesWidthCustom = new String();
        // The handle is kept in a one-element array so that the array itself can go into the
        // Object[] argument list of jpropeditutils. A value of 0 marks that no figure is known
        // yet.
        fCurrentFigure = new double[1];   // No figure initially
        fCurrentFigure[0] = 0.0;
        // Labels
        MJLabel label_1 = new MJLabel(fRes.getString("label.SettingsFor"));
        // Buttons
        fWebDefaults = new MJButton(fRes.getString("button.Web"));
        fWordDefaults = new MJButton(fRes.getString("button.Word"));
        fWordDefaults.setMargin(insets);
        fPPDefaults = new MJButton(fRes.getString("button.PowerPoint"));
        fPPDefaults.setMargin(insets);
        // Restore defaults button
        fMATLABDefaults = new MJButton(fRes.getString("button.RestoreDefaults"));
        fMATLABDefaults.setMargin(insets);
        // Size the buttons
        int widthMax = Math.max(fWordDefaults.getPreferredSize().width, 
            fPPDefaults.getPreferredSize().width);
        // All three preset buttons share the wider of the fWordDefaults and fPPDefaults preferred
        // widths, and take the height of fMATLABDefaults, so they line up. For example, widths of
        // 60 and 80 make every preset button 80 wide.
        Dimension thdDims = new Dimension(widthMax, 
            fMATLABDefaults.getPreferredSize().height);
        // fWebDefaults gets the shared size and an action listener, but it is not added to
        // Panel400 below.
        fWebDefaults.setPreferredSize(thdDims);
        fWordDefaults.setPreferredSize(thdDims);
        fPPDefaults.setPreferredSize(thdDims);
        //
        // Buttons 
        //
        fApplyToFig = new MJButton
            (fRes.getString("button.ApplyToFigure"));
        fRestoreFig = new MJButton
            (fRes.getString("button.RestoreFigure"));
        fCopyFigToClip = new MJButton
            (fRes.getString("button.CopyToClipboard"));
        // 400: Type Selection
        fWordDefaults.addActionListener(fButtonsListener);
        // Each preset button and the clipboard button go to ButtonsListener, while Apply and
        // Restore go to COFigRegListener.
        fPPDefaults.addActionListener(fButtonsListener);
        fWebDefaults.addActionListener(fButtonsListener);
        fMATLABDefaults.addActionListener(fButtonsListener);
        // 405: Apply and Restore Buttons.
        fApplyToFig.addActionListener(fCOFigRegListener);
        fRestoreFig.addActionListener(fCOFigRegListener);
        // 408: Copy Current Figure to Clipboard
        fCopyFigToClip.addActionListener(fButtonsListener);
        // Panel layouts:
        // 400: Type Selection (obvious Panel)
        MJPanel Panel400 = new MJPanel(new FlowLayout(FlowLayout.LEFT,3,0));
        // The preset row is a left-aligned flow with a 10-pixel strut between the presets and
        // fMATLABDefaults.
        Panel400.add(label_1);
        Panel400.add(fWordDefaults);
        Panel400.add(fPPDefaults);
        Panel400.add(Box.createHorizontalStrut(10));
        Panel400.add(fMATLABDefaults);
        // 402: font
        MJPanel Panel402 = new MJPanel();
        Panel402.setBorder(BorderFactory.createTitledBorder(etchedLine, 
            fRes.getString("groupbox.Text")));
        // The integer arguments of MGridLayout are passed through unchanged. With zero given as
        // the first argument, the rows follow the number of children added.
        Panel402.setLayout(new MGridLayout(0, 1, 4, 0, 196608));
        fTextSizeChange = new MJCheckBox(fRes.getString("checkbox.ChangeFontSize"));
        fTextSizeChange.addItemListener(fChecksListener);
        fTextSizeChange.setMargin(insets);
        Panel402.add(fTextSizeChange);
        // Putting the radio buttons in a ButtonGroup lets only one of "change to" and "increase"
        // be selected. initializePrefsPanel always selects one of them.
        ButtonGroup textGroup = new ButtonGroup();
        fTextSizeChangeTo = new MJRadioButton(fRes.getString("checkbox.ChangeFontSizeTo"), false);
        fTextSizeChangeTo.setMargin(insets);
        textGroup.add(fTextSizeChangeTo);
        fTextSizeChangeTo.addItemListener(fChecksListener);
        fTextSizeChangeEdit = new MJTextField(4);
        fTextSizeChangeEdit.setFont(new Font("Dialog",Font.PLAIN,10));
        fTextSizeIncrease = new MJRadioButton(fRes.getString("checkbox.IncreaseFontSizeTo"), false);
        fTextSizeIncrease.setMargin(insets);
        textGroup.add(fTextSizeIncrease);
        fTextSizeIncrease.addItemListener(fChecksListener);
        fTextSizeIncreaseEdit = new MJTextField(4);
        fTextSizeIncreaseEdit.setFont(new Font("Dialog",Font.PLAIN,10));
        fTextSizeIncreasePercent = new MJLabel(fRes.getString("checkbox.PercentOfOriginal"));
        fTextSizeIncreasePoints = new MJLabel(fRes.getString("label.Points"));
        MJPanel panel4022 = new MJPanel();
        // This is a two-row grid. Column 0 is an indent strut, column 1 the radio button, column 2
        // the edit field and column 3 the unit label. The unit label has weightx 1.0, so it takes
        // the spare width and the other columns stay at their preferred width on the left.
        panel4022.setLayout(new GridBagLayout());
        // Both rows are indented by a horizontal strut.
        panel4022.add(Box.createHorizontalStrut(10), new GridBagConstraints
            (0,0, 1,1, 0.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0,0));
        // Row 0 pairs fTextSizeChangeTo with the fTextSizeIncreasePoints label, and row 1 pairs
        // fTextSizeIncrease with the percent label.
        panel4022.add(fTextSizeChangeTo, new GridBagConstraints
            (1,0, 1,1, 0.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0,0));
        panel4022.add(fTextSizeChangeEdit, new GridBagConstraints
            (2,0, 1,1, 0.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0,0));
        panel4022.add(fTextSizeIncreasePoints, new GridBagConstraints
            (3,0, 1,1, 1.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0,0));
        panel4022.add(Box.createHorizontalStrut(10), new GridBagConstraints
            (0,1, 1,1, 0.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0,0));
        panel4022.add(fTextSizeIncrease, new GridBagConstraints
            (1,1, 1,1, 0.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0,0));
        panel4022.add(fTextSizeIncreaseEdit, new GridBagConstraints
            (2,1, 1,1, 0.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0,0));
        panel4022.add(fTextSizeIncreasePercent, new GridBagConstraints
            (3,1, 1,1, 1.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0,0));
        Panel402.add(panel4022);
        // Black and white, bold
        fTextFontColorBW = new MJCheckBox(fRes.getString("checkbox.BlackAndWhite"));
        fTextFontColorBW.setMargin(insets);
        fTextFontStyleBold = new MJCheckBox(fRes.getString("checkbox.Bold"));
        fTextFontStyleBold.setMargin(insets);
        Panel402.add(fTextFontColorBW);
        Panel402.add(fTextFontStyleBold);
        // 403: Line width and styles 
        MJPanel Panel403 = new MJPanel();
        Panel403.setBorder(BorderFactory.createTitledBorder(etchedLine, 
            fRes.getString("groupbox.Lines")));
        Panel403.setLayout(new MGridLayout(0, 1,4,0, 196608));
        fLinesWidthCustom = new MJCheckBox(fRes.getString("checkbox.CustomWidth"));
        fLinesWidthCustom.setMargin(insets);
        fLinesWidthCustom.addItemListener(fChecksListener);
        fLinesWidthCustomEdit = new MJTextField(4);
        fLinesWidthCustomEdit.setMargin(insets);
        fLinesWidthCustomEdit.setFont(new Font("Dialog",Font.PLAIN,10));
        fLinesWidthCustomPoints = new MJLabel(fRes.getString("label.Points"));
        MJPanel panel40312 = new MJPanel(new GridBagLayout());
        panel40312.add(fLinesWidthCustom, new GridBagConstraints
            (0,0, 1,1, 0.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0,0));
        panel40312.add(fLinesWidthCustomEdit, new GridBagConstraints
            (1,0, 1,1, 0.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0,0));
        panel40312.add(fLinesWidthCustomPoints, new GridBagConstraints
            (2,0, 1,1, 1.0,0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0,0));
        Panel403.add(panel40312);
        // The line-style radios share one ButtonGroup, and the row is indented by a 10-pixel strut
        // like the text-size rows.
        ButtonGroup linesGroup = new ButtonGroup();
        fLinesStyleChange = new MJCheckBox(fRes.getString("checkbox.ChangeStyle"));
        fLinesStyleChange.setMargin(insets);
        fLinesStyleChange.addItemListener(fChecksListener);
        Panel403.add(fLinesStyleChange);
        Box box40312 = Box.createHorizontalBox();
        fLinesStyleBW = new MJRadioButton(fRes.getString("checkbox.BlackOrWhite"), false);
        fLinesStyleBW.setMargin(insets);
        linesGroup.add(fLinesStyleBW);
        fLinesStyleBWStyle = new MJRadioButton(fRes.getString("checkbox.BWStyles"), false);
        fLinesStyleBWStyle.setMargin(insets);
        linesGroup.add(fLinesStyleBWStyle);
        box40312.add(Box.createHorizontalStrut(10));
        box40312.add(fLinesStyleBW);
        box40312.add(fLinesStyleBWStyle);
        Panel403.add(box40312);
        // 404:  Uicontrols and Axes
        MJPanel Panel404 = new MJPanel();
        Panel404.setBorder(BorderFactory.createTitledBorder(etchedLine, 
            fRes.getString("groupbox.UicontrolsAndAxes")));
        Panel404.setLayout(new VertFlowLayout(3,0,0));
        fShowUicontrols = new MJCheckBox(fRes.getString("checkbox.ShowUicontrols"));
        fShowUicontrols.setMargin(insets);
        Panel404.add(fShowUicontrols);
        fLockAxesAndTicks = new MJCheckBox(fRes.getString("checkbox.LockAxes"));
        fLockAxesAndTicks.setMargin(insets);
        Panel404.add(fLockAxesAndTicks);
        // 405: Buttons (obvious Panel)
        MJPanel Panel405 = new MJPanel(new FlowLayout(FlowLayout.LEFT,6,6));
        Panel405.add(fApplyToFig);
        Panel405.add(fRestoreFig);
        // COnstruct the top level Panel from the included Panels
        setLayout(new MGridLayout(0,1,4,0, 131072));
        // The top-level grid stacks the preset row, the Text, Lines and Uicontrols groups and the
        // Apply/Restore row from top to bottom.
        add(Panel400);
        add(Panel402);
        add(Panel403);
        add(Panel404);
        add(Panel405);
        // This must run after every listener is attached. Its setSelected calls fire
        // ChecksListener, and it then sets the edit-field enablement itself.
        initializePrefsPanel();
        // Read the current figure once MATLAB is ready.
        fMatlab = new Matlab();
        // The figure is read only once MATLAB reports it is ready. Without MATLAB, only a message
        // is printed, fCurrentFigure stays 0 and Apply and Restore keep their default enablement.
        if (Matlab.isMatlabAvailable()){
            Matlab.whenMatlabReady(new initCurrentFigure());
        } else {
            System.out.println(fRes.getString("error.MATLABNotAvailable"));
        }
    }

    // Used to initialize the CurrentFigure once, after the copy template
    // preferences panel is created.
    private class initCurrentFigure implements Runnable {
        /**
         * Passes false so that the first figure read is always registered, even when its handle
         * equals the initial 0.
         */
        public void run(){
            getCurrentFigure(false);
        }
    }

    // Reads the CurrentFigure and updates the panel state; when
    // bTestCFChanged is set, nothing is done if the figure is unchanged.
    private void getCurrentFigure(boolean bTestCFChanged){
        double[] cf = null;
        // Any failure of the MATLAB get is turned into null, which onCurrentFigureChanged treats
        // as no figure and answers by disabling Apply and Restore.
        try {
            cf = (double[]) Matlab.mtGet(0.0,"CurrentFigure");
        } catch (Exception ex){
            cf = null;
        }
        onCurrentFigureChanged(cf,bTestCFChanged);
    }

    // Manage the change in the CurrentFigure
    private void onCurrentFigureChanged(final double[] figure,
        final boolean bTestCFChanged){
        // All reads and writes of the buttons and of fCurrentFigure happen inside this Runnable,
        // which runs on the event dispatch thread.
        Runnable gotFig = new Runnable() {
            public void run(){
                // With no figure, the handle is reset to 0 and both buttons are disabled.
                // fCurrentFigure[0] then becomes 0 below.
                if (figure == null || figure.length == 0){
                    fFigureHandle = 0;       // no figure
                    fApplyToFig.setEnabled(false);
                    fRestoreFig.setEnabled(false);
                    fRestoreEnableState = false;
                } else {
                    // The early return skips registration and the final handle update. For
                    // example, if fCurrentFigure[0] is 3 and MATLAB again reports 3 with the test
                    // on, nothing happens. A report of 4 registers figure 4.
                    if ((figure[0] == fCurrentFigure[0])&&(bTestCFChanged)){
                        // Current figure has not changed.
                        return;
                    }
                    // The registry entry is created or looked up for the new handle, and this
                    // panel subscribes to its COChanged and figure events.
                    fFigureHandle = figure[0];
                    fCOFigReg = 
                        COFigureRegistry.CreateCOFigRegEntry(fFigureHandle);
                    fCOFigReg.addCOFigRegListener(FigureStyleOptions.this);
                    // State 1 follows a call to applyexpopts, so Restore is offered. In any other
                    // state only Apply is enabled. In the state-1 branch the Apply button keeps
                    // its current enablement.
                    if (fCOFigReg.getState() == 1){
                        fRestoreFig.setEnabled(true);
                        fRestoreEnableState = true;
                    } else {
                        fApplyToFig.setEnabled(true);
                        fRestoreFig.setEnabled(false);
                        fRestoreEnableState = false;
                    }
                }
                // This also runs after the null branch, where fFigureHandle has just been set to
                // 0.
                fCurrentFigure[0] = fFigureHandle;
            }
        };
        //  Update the controls on the event dispatch thread.
        if (!SwingUtilities.isEventDispatchThread()) {
            // It is queued when called from the MATLAB thread through getCurrentFigure, and runs
            // at once when already on the event dispatch thread.
            SwingUtilities.invokeLater(gotFig);
        } else {
            gotFig.run();
        }
    }

    // Read Prefs file and initialize the screen options.
    public void initializePrefsPanel() {
        String filename = new String();
        // The copy-to-clipboard button starts disabled, and nothing in this panel enables it
        // again.
        fCopyFigToClip.setEnabled(false);
        // Set up panel button values
        boolean boolval = Prefs.getBooleanPref("CopyOptions.TextBold", false);
        // Each control is loaded from its CopyOptions.* key. The defaults here apply when the key
        // is missing and match the values the MATLAB-defaults preset uses for these controls.
        fTextFontStyleBold.setSelected(boolval);
        boolval = Prefs.getBooleanPref("CopyOptions.TextBW", false);
        fTextFontColorBW.setSelected(boolval);
        boolval = Prefs.getBooleanPref("CopyOptions.TextSizeChange", false);
        // This setSelected fires ChecksListener if the state changes. The lines that follow set
        // the same enablement explicitly, so the result does not depend on whether an event fired.
        fTextSizeChange.setSelected(boolval);
        if (boolval){
            boolval = true;
        } else {
            boolval = false;
        }
        // The radio buttons and their unit labels follow the master check box. The repaint calls
        // refresh the labels after the change.
        fTextSizeChangeTo.setEnabled(boolval);
        fTextSizeIncrease.setEnabled(boolval);
        fTextSizeIncreasePoints.setEnabled(boolval);
        fTextSizeIncreasePoints.repaint();
        fTextSizeIncreasePercent.setEnabled(boolval);
        fTextSizeIncreasePercent.repaint();
        int intval = Prefs.getIntegerPref("CopyOptions.TextSizeChangePref", TEXT_SIZE_CHANGE);
        // Any stored value other than 0 selects the increase option. For example, 1 selects
        // fTextSizeIncrease, and a missing key selects fTextSizeChangeTo.
        if (intval == TEXT_SIZE_CHANGE){
            fTextSizeChangeTo.setSelected(true);    // Default
        } else { 
            fTextSizeIncrease.setSelected(true);
        }
        // An edit field is enabled only when its radio is both enabled and selected. For example,
        // with TextSizeChange true and pref 1, fTextSizeIncreaseEdit is enabled and
        // fTextSizeChangeEdit disabled. This has to follow the setSelected above, because
        // ChecksListener's radio branch sets the fields from selection alone.
        if ((fTextSizeChangeTo.isEnabled())&&(fTextSizeChangeTo.isSelected())){
            boolval = true;
        } else {
            boolval = false;
        }
        fTextSizeChangeEdit.setEnabled(boolval);
        if ((fTextSizeIncrease.isEnabled())&&(fTextSizeIncrease.isSelected())){
            boolval = true;
        } else {
            boolval = false;
        }
        fTextSizeIncreaseEdit.setEnabled(boolval);
        // The loaded strings are also stored as the fOld* fallbacks that commitPrefsChanges2
        // writes back if saving the typed text throws.
        String stringval = Prefs.getStringPref("CopyOptions.TextSizeChangeTo", "20");
        fOldTextSizeChangeTo = stringval;
        fTextSizeChangeEdit.setText(fOldTextSizeChangeTo);
        stringval = Prefs.getStringPref("CopyOptions.TextSizeIncrease", "140");
        fOldTextSizeIncrease = stringval;
        fTextSizeIncreaseEdit.setText(fOldTextSizeIncrease);
        // The line-width field follows its check box, and the line-style radios below follow
        // fLinesStyleChange in the same way.
        boolval = Prefs.getBooleanPref("CopyOptions.LinesWidthCustom", false);
        fLinesWidthCustom.setSelected(boolval);
        if (boolval){
            boolval = true;
        } else {
            boolval = false;
        }
        fLinesWidthCustomEdit.setEnabled(boolval);
        stringval = Prefs.getStringPref("CopyOptions.LinesWidth", "2");
        fOldLinesWidthCustom = stringval;
        fLinesWidthCustomEdit.setText(fOldLinesWidthCustom);
        boolval = Prefs.getBooleanPref("CopyOptions.LinesStyleChange", false);
        fLinesStyleChange.setSelected(boolval);
        if (boolval){
            boolval = true;
        } else {
            boolval = false;
        }
        fLinesStyleBW.setEnabled(boolval);
        fLinesStyleBWStyle.setEnabled(boolval);
        intval = Prefs.getIntegerPref("CopyOptions.LinesStylePref", LINE_STYLE_BW);
        if (intval == LINE_STYLE_BW){
            fLinesStyleBW.setSelected(true);    // Default
        } else { 
            fLinesStyleBWStyle.setSelected(true);
        }
        // These two settings default to true when no preference is stored, unlike the other check
        // boxes.
        boolval = Prefs.getBooleanPref("CopyOptions.LockAxesAndTickLabels", true);
        fLockAxesAndTicks.setSelected(boolval);
        boolval = Prefs.getBooleanPref("CopyOptions.ShowUiControls", true);
        fShowUicontrols.setSelected(boolval);
    }
    
    // Create the panel area and return it to the tree.
    public static MJPanel createPrefsPanel() {
        // Every call discards any earlier panel and builds a new one, so sThePanel always refers
        // to the most recently created panel.
        if (sThePanel != null) {
            sThePanel = null;
        }
        if (sThePanel == null) {
            sThePanel = new FigureStyleOptions();
            // Registers the MATLAB figure listener on the MATLAB thread. Its add step then
            // re-reads the current figure.
            sThePanel.addHGListeners();
        }
        return sThePanel;
    }

    // Process the panel area and save the results in the permanent prefs file.
    public static void commitPrefsChanges(boolean applyChanges){
        // Saving happens first, and then the figure listener is removed whether or not
        // applyChanges was true.
        commitPrefsChanges2(applyChanges);
        sThePanel.removeHGListeners();
    }

    // Saves the panel settings without removing the HG listeners.
    private static void commitPrefsChanges2(boolean applyChanges){
        // Does nothing when changes are declined or when no panel has been created.
        if ((!applyChanges)||(sThePanel == null)){
            return;        // no action
        }
        // Save each dialog field
        // - 402: checkboxes
        Prefs.setBooleanPref("CopyOptions.TextBold",
            sThePanel.fTextFontStyleBold.isSelected());
        Prefs.setBooleanPref("CopyOptions.TextBW",
            sThePanel.fTextFontColorBW.isSelected());
        Prefs.setBooleanPref("CopyOptions.TextSizeChange",
            sThePanel.fTextSizeChange.isSelected());
        // Stores which text-size radio is selected, even when the master check box is off, so the
        // choice survives to the next load.
        if (sThePanel.fTextSizeChangeTo.isSelected()){
            Prefs.setIntegerPref("CopyOptions.TextSizeChangePref",
                TEXT_SIZE_CHANGE);
        } else {
            Prefs.setIntegerPref("CopyOptions.TextSizeChangePref",
                TEXT_SIZE_INCREASE);
        }
        // - Keep previous values if saving the typed values fails
        try {
            // If storing the typed text throws, the last saved string is written instead. The
            // fallback is only updated after a successful store.
            Prefs.setStringPref("CopyOptions.TextSizeChangeTo", 
                sThePanel.fTextSizeChangeEdit.getText());
            sThePanel.fOldTextSizeChangeTo = sThePanel.fTextSizeChangeEdit.getText();
        } catch(Exception ex) {
            Prefs.setStringPref("CopyOptions.TextSizeChangeTo", 
                sThePanel.fOldTextSizeChangeTo);
        }
        try {
            Prefs.setStringPref("CopyOptions.TextSizeIncrease",
                sThePanel.fTextSizeIncreaseEdit.getText());
            sThePanel.fOldTextSizeIncrease = sThePanel.fTextSizeIncreaseEdit.getText();
        } catch(Exception ex) {
            Prefs.setStringPref("CopyOptions.TextSizeIncrease",
                sThePanel.fOldTextSizeIncrease);
        }
        // - 403: Line width
        Prefs.setBooleanPref("CopyOptions.LinesWidthCustom",
            sThePanel.fLinesWidthCustom.isSelected());
        try {
            Prefs.setStringPref("CopyOptions.LinesWidth",
                sThePanel.fLinesWidthCustomEdit.getText());
            sThePanel.fOldLinesWidthCustom = sThePanel.fLinesWidthCustomEdit.getText();
        } catch(Exception ex) {
            Prefs.setStringPref("CopyOptions.LinesWidth",
                sThePanel.fOldLinesWidthCustom);
        }
        // - 403: Line styles
        Prefs.setBooleanPref("CopyOptions.LinesStyleChange",
            sThePanel.fLinesStyleChange.isSelected());
        // Stores 0 when fLinesStyleBW is selected and 1 otherwise, which mirrors how
        // initializePrefsPanel reads the key back.
        if (sThePanel.fLinesStyleBW.isSelected()){
            Prefs.setIntegerPref("CopyOptions.LinesStylePref",
                LINE_STYLE_BW);
        } else {
            Prefs.setIntegerPref("CopyOptions.LinesStylePref",
                LINE_STYLE_BW_STYLE);
       }
        // - 404: ticks, uicontrols
        Prefs.setBooleanPref("CopyOptions.LockAxesAndTickLabels",
            sThePanel.fLockAxesAndTicks.isSelected());
        Prefs.setBooleanPref("CopyOptions.ShowUiControls",
            sThePanel.fShowUicontrols.isSelected());
    }

    /**
     * Always reports the panel as valid. No field is checked before commit.
     */
    public static boolean validatePrefsPanel() {
        return true;
    }

    /**
     * Returns the panel from the last createPrefsPanel call, or null if there is none.
     */
    public static FigureStyleOptions getFigureStyleOptions(){
        return sThePanel;
    }

    // NESTED CLASSES
    //
    // Manage some of the buttons.
    //
    private class ButtonsListener implements ActionListener {
        /**
         * Applies one preset to the panel controls, and to the figure format and background
         * settings held in CopyOptions or Prefs.
         */
        public void actionPerformed(ActionEvent e) {
            // Get a handle to the copy options and update
            // parameters from there directly.
            fCopyOptions = CopyOptions.getCopyOptions();
            // Fetched on every press, so the setCO* helpers write to the live CopyOptions panel
            // when there is one and otherwise straight to Prefs.
            boolean buttonFound = true;
            // The cast needs the event source to be a JComponent, which holds for every button
            // registered with this listener.
            JComponent source = (JComponent)e.getSource();
            // The format and background arguments are passed on without being read here.
            // fWordDefaults and fMATLABDefaults send the same pair, 2 and 1.
            if (source == fWordDefaults) {
                setCOFigureFormat(2);
                setCOFigureBackgroundColor(1);
                fTextFontStyleBold.setSelected(false);
                fTextFontColorBW.setSelected(false);
                fTextSizeChange.setSelected(false);
                fTextSizeIncrease.setEnabled(false);
                fTextSizeIncreaseEdit.setEnabled(false);
                fTextSizeIncreasePercent.setEnabled(false);
                fTextSizeIncreasePercent.repaint();
                fTextSizeChangeEdit.setEnabled(false);
                fTextSizeChangeTo.setEnabled(false);
                fTextSizeIncreasePoints.setEnabled(false);
                fTextSizeIncreasePoints.repaint();
                fLinesWidthCustom.setSelected(false);
                fLinesWidthCustomEdit.setEnabled(false);
                fLinesWidthCustomPoints.repaint();
            } else if(source == fPPDefaults){
                // Sends format 2 and background 0, and turns on bold text and a 140 percent font
                // increase.
                setCOFigureFormat(2);
                setCOFigureBackgroundColor(0);
                fTextFontStyleBold.setSelected(true);
                fTextFontColorBW.setSelected(false);
                fTextSizeChange.setSelected(true);
                // Selecting fTextSizeChange and then fTextSizeIncrease fires ChecksListener, which
                // enables fTextSizeIncreaseEdit and disables fTextSizeChangeEdit. The explicit
                // setEnabled calls set the same state.
                fTextSizeIncreaseEdit.setText("140");
                fTextSizeIncrease.setSelected(true);
                fTextSizeIncrease.setEnabled(true);
                fTextSizeIncreasePoints.setEnabled(true);
                fTextSizeIncreasePoints.repaint();
                fTextSizeIncreaseEdit.setEnabled(true);
                fTextSizeIncreasePercent.setEnabled(true);
                fTextSizeChangeEdit.setEnabled(false);
                fTextSizeChangeTo.setEnabled(true);
                fTextSizeIncreasePercent.repaint();
                // Line width is set to a custom 2 points, with its edit field enabled.
                fLinesWidthCustom.setSelected(true);
                fLinesWidthCustomEdit.setEnabled(true);
                fLinesWidthCustomEdit.setText("2");
                fLinesWidthCustomPoints.repaint();
            } else if(source == fWebDefaults){
                // Sends format 0 and background 2, and turns off the text and line-width options.
                setCOFigureFormat(0);
                setCOFigureBackgroundColor(2);
                fTextFontStyleBold.setSelected(false);
                fTextFontColorBW.setSelected(false);
                fTextSizeChange.setSelected(false);
                fTextSizeIncrease.setEnabled(false);
                fTextSizeIncreasePoints.setEnabled(false);
                fTextSizeIncreasePoints.repaint();
                fTextSizeIncreaseEdit.setEnabled(false);
                fTextSizeIncreasePercent.setEnabled(false);
                fTextSizeChangeEdit.setEnabled(false);
                fTextSizeChangeTo.setEnabled(false);
                fTextSizeIncreasePercent.repaint();
                fLinesWidthCustom.setSelected(false);
                fLinesWidthCustomEdit.setEnabled(false);
                fLinesWidthCustomPoints.repaint();
            } else if (source == fMATLABDefaults){
                // Matches the fWordDefaults branch control for control.
                setCOFigureFormat(2);
                setCOFigureBackgroundColor(1);
                fTextFontStyleBold.setSelected(false);
                fTextFontColorBW.setSelected(false);
                fTextSizeChange.setSelected(false);
                fTextSizeIncrease.setEnabled(false);
                fTextSizeIncreaseEdit.setEnabled(false);
                fTextSizeIncreasePoints.setEnabled(false);
                fTextSizeIncreasePoints.repaint();
                fTextSizeIncreasePercent.setEnabled(false);
                fTextSizeChangeEdit.setEnabled(false);
                fTextSizeChangeTo.setEnabled(false);
                fTextSizeIncreasePercent.repaint();
                fLinesWidthCustom.setSelected(false);
                fLinesWidthCustomEdit.setEnabled(false);
                fLinesWidthCustomPoints.repaint();
            } else {
                // An unrecognised source only prints a message and skips the shared settings
                // below.
                buttonFound = false;
                System.out.println(fRes.getString("error.InvalidButtonListenerOption"));
            }
            if (buttonFound){
                // These settings are shared by every preset: uicontrols shown, axes not locked,
                // screen-size matching off and line-style change off with its radios disabled.
                fShowUicontrols.setSelected(true);
                fLockAxesAndTicks.setSelected(false);
                setCOMatchScreenSize(false);
                fLinesStyleChange.setSelected(false);
                fLinesStyleBW.setEnabled(false);
                fLinesStyleBWStyle.setEnabled(false);
            }
            // Return focus to the button just pressed
            source.requestFocus();
        }
    }

    // - Support methods for above to handle copy options and regular items
    private void setCOFigureFormat(int format){
        // Without a live CopyOptions panel the value goes straight to Prefs. With one, the panel
        // receives it and saves it on its own commit.
        if (fCopyOptions == null){
            Prefs.setIntegerPref("CopyOptions.FigureFormat", format);
        } else {
            fCopyOptions.setFigureFormat(format);
        }
    }

    /**
     * Writes CopyOptions.FigureBackground directly, or hands the value to the live CopyOptions
     * panel, by the same rule as setCOFigureFormat.
     */
    private void setCOFigureBackgroundColor(int backcolor){
        if (fCopyOptions == null){
            Prefs.setIntegerPref("CopyOptions.FigureBackground", backcolor);
        } else {
            fCopyOptions.setFigureBackground(backcolor);
        }
    }

    /**
     * Writes CopyOptions.MatchFigureScreen, or hands it to the live CopyOptions panel, by the same
     * rule.
     */
    private void setCOMatchScreenSize(boolean matchscreen){
        if (fCopyOptions == null){
            Prefs.setBooleanPref("CopyOptions.MatchFigureScreen", matchscreen);
        } else {
            fCopyOptions.setMatchFigureScreen(matchscreen);
        }        
    }

    /*************************************************************************
     * Apply the settings to, or restore, the current figure.
     ************************************************************************/
    public class COFigRegListener implements ActionListener {
        /**
         * Handles Apply and Restore for the figure held in fCurrentFigure.
         */
        public void actionPerformed(ActionEvent e) {
            // Apply saves preferences before queuing applyexpopts, so the MATLAB side reads the
            // values just committed.
            if (e.getSource() == fApplyToFig){
                //  Commit the CopyOptions, if any, and the settings of
                //  this panel to the Prefs file.
                if (fCopyOptions != null){
                    // fCopyOptions is set only after a preset button has been pressed. Before
                    // that, only this panel's settings are committed here.
                    CopyOptions.commitPrefsChanges(true);
                }
                // Calls the inner commit so that the figure listener stays registered while the
                // panel remains open.
                FigureStyleOptions.commitPrefsChanges2(true);
                // Apply the data to the CurrentFigure
                if (Matlab.isMatlabAvailable()){
                    // The apply work runs later on the MATLAB thread, and applyexpopts finishes by
                    // triggering registry state 1.
                    Matlab.whenMatlabReady(new applyexpopts());
                } else {
                    System.out.println(fRes.getString("error.MATLABNotAvailable"));
                }
            } else if (e.getSource() == fRestoreFig){
                    // Restore the CurrentFigure
                try {
                    // Restore calls MATLAB synchronously from the event thread and then triggers
                    // registry state 2. If the call throws, the trigger is skipped and only a
                    // message is printed.
                    fMatlab.feval("jpropeditutils",
                        new Object[] { "jrestorefig", fCurrentFigure });
                    // fCOFigReg is set only once a figure has been registered. The Restore button
                    // is enabled only in the branches that set it.
                    fCOFigReg.COFigRegTrigger(2);
                } catch (Exception ex){
                    System.out.println
                        (fRes.getString("error.CallToRestoreFigFailed"));
                }
            }
        }
    }

    // Runnable for applying the copy options to the CurrentFigure.
    private class applyexpopts implements Runnable {
        /**
         * Runs on the MATLAB thread after MATLAB is ready, and works from fCurrentFigure as it
         * stands when it runs.
         */
        public void run(){
            // Restore the CurrentFigure first if settings have been
            // applied before
            if (fRestoreEnableState){
                // A failed restore is only reported, and the apply below still goes ahead.
                try {
                    Matlab.mtFevalConsoleOutput("jpropeditutils", 
                        new Object[] { "jrestorefig", fCurrentFigure }, 0);
                } catch (Exception ex){
                    System.out.println
                        (fRes.getString("error.CallToRestoreFigFailed"));
                }
            }
            // ... and then apply the current settings.
            try {
                // The figure handle goes in through the shared one-element array, with the same
                // argument layout as the restore call.
                Matlab.mtFevalConsoleOutput("jpropeditutils", 
                    new Object[] {"japplyexpopts", fCurrentFigure }, 0);
            } catch (Exception ce){
                System.out.println
                    (fRes.getString("error.CallToJapplyexportFailed"));
            }
            // Triggers state 1 even when the apply call failed. This makes the registry send
            // COChanged, which enables Restore.
            fCOFigReg.COFigRegTrigger(1);
        }
    }


    // Manage the text field sensitivity of checkboxes and other tasks that
    // happen when setting a check, radio button or checkbox.
    private class ChecksListener implements ItemListener {
        /**
         * Keeps edit fields and radio buttons enabled in line with the check boxes and radios that
         * control them. It also runs for programmatic setSelected calls.
         */
        public void itemStateChanged(ItemEvent e) {
            Object source = e.getSource();
            if (source == fTextSizeChange) {
                // The radios and unit labels follow the master check box. Each edit field then
                // needs its radio to be both enabled and selected.
                boolean selected = fTextSizeChange.isSelected();
                fTextSizeChangeTo.setEnabled(selected);
                fTextSizeIncreasePoints.setEnabled(selected);
                fTextSizeIncreasePoints.repaint();
                fTextSizeIncrease.setEnabled(selected);
                fTextSizeIncreasePercent.setEnabled(selected);
                fTextSizeIncreasePercent.repaint();
                // Also change text boxes sensitivity
                if ((fTextSizeChangeTo.isEnabled())&&(fTextSizeChangeTo.isSelected())){
                    selected = true;
                } else {
                    selected = false;
                }
                // For example, unchecking the master box disables both radios, and so both edit
                // fields, whichever radio is selected.
                fTextSizeChangeEdit.setEnabled(selected);
                if ((fTextSizeIncrease.isEnabled())&&(fTextSizeIncrease.isSelected())){
                    selected = true;
                } else {
                    selected = false;
                }
                fTextSizeIncreaseEdit.setEnabled(selected);
            } else if ((source == fTextSizeChangeTo)||(source == fTextSizeIncrease)){
                // One selection change fires a deselect event and a select event. Each event sets
                // both fields from the current selection, so the order of the two events does not
                // matter.
                fTextSizeChangeEdit.setEnabled(fTextSizeChangeTo.isSelected());
                fTextSizeIncreaseEdit.setEnabled(fTextSizeIncrease.isSelected());
            } else if (source == fLinesWidthCustom){
                // The points label is only repainted here. Its enablement is not changed.
                fLinesWidthCustomEdit.setEnabled(fLinesWidthCustom.isSelected());
                fLinesWidthCustomPoints.repaint();
            } else if (source == fLinesStyleChange){
                // Both line-style radios follow the check box, and their selection is left
                // unchanged.
                fLinesStyleBW.setEnabled(fLinesStyleChange.isSelected());
                fLinesStyleBWStyle.setEnabled(fLinesStyleChange.isSelected());
            } else {
                // Any other source only prints a message. Focus is still moved to it below.
                System.out.println
                    (fRes.getString("error.InvalidCheckListenerValue"));
            }
            // Return focus to the button just pressed
            if (source instanceof java.awt.Component){
                 ((Component) source).requestFocus();
            }
        }
    }

    // The copy options state of the current figure has changed.
    public void COChanged(final int figureCOstate){
        // May be called by COFigureRegistry from a thread other than the event thread, so the
        // update is forwarded like the other registry callbacks.
        Runnable COTriggered = new Runnable() {
            public void run(){
                onCOChanged(figureCOstate);
            }
        };
        //  Update the controls on the event dispatch thread.
        if (!SwingUtilities.isEventDispatchThread()) {
            // Queued from other threads, and run at once when already on the event dispatch
            // thread.
            SwingUtilities.invokeLater(COTriggered);
        } else {
            COTriggered.run();
        }
    }
    
    // Handle a change in the state for the figure/copy options
    public void onCOChanged(int figCOState){
        // State 1 enables Restore and marks that the next apply must restore first. Apply keeps
        // its current enablement.
        if (figCOState == 1){
            fRestoreFig.setEnabled(true);
            fRestoreEnableState = true;    // User has done an apply
        } else {                                        // Figure only
            // Any other state re-enables Apply and disables Restore.
            fApplyToFig.setEnabled(true);
            fRestoreFig.setEnabled(false);
            fRestoreEnableState = false;

        }     
    }

    // Add listeners to a figure.
    public void addHGListeners(){ 
        if (Matlab.isMatlabAvailable()){
            // Runs figcopytemplatelistener with "add" and this panel on the MATLAB thread.
            // figPrefsSelected then re-reads the current figure.
            Matlab.whenMatlabReady(new figPrefsSelected("add", this));
        } else {
            System.out.println(fRes.getString("error.MATLABNotAvailable"));
        }
    }

    // Remove listeners from the figure.
    public void removeHGListeners(){
        // Queues the "remove" action, which also drops this panel's listeners from obsolete
        // COFigureRegistry entries.
        if (Matlab.isMatlabAvailable()){
            Matlab.whenMatlabReady(new figPrefsSelected("remove", this));
        } else {
            System.out.println(fRes.getString("error.MATLABNotAvailable"));
        }
    }

    // Figure Registry interface.  A figure has been removed and
    // currentFigure is the new CurrentFigure.
    public void FigureRemoved(final double removedFigure,
        final double currentFigure) {
        // Forwards to onFigureRemoved on the event dispatch thread, like COChanged.
        Runnable FigRemoved = new Runnable() {
            public void run(){
                onFigureRemoved(removedFigure,currentFigure);
            }
        };
        //  Update the controls on the event dispatch thread.
        if (!SwingUtilities.isEventDispatchThread()) {
                SwingUtilities.invokeLater(FigRemoved);
        } else {
            FigRemoved.run();
        }
    }

    // Figure is removed, so remove the copy options listener from the
    // obsolete figure, then register what now becomes the currentFigure in
    // COFigureRegistry and set the sensitivity of the buttons.
    public void onFigureRemoved(double removedFigure, double currentFigure){
        // A missing registry entry means the removal is already processed, so repeated
        // notifications for one figure do nothing.
        COFigureRegistry obsoleteFigure = 
            COFigureRegistry.GetCOFigRegEntry(removedFigure);
        if (obsoleteFigure == null){
            return;      // already handled
        }
        // Stops state events from the closed figure's entry before any entry for the new figure is
        // registered.
        obsoleteFigure.removeCOFigRegListener(this);
        // A current figure of 0 means no figure remains, so both buttons are disabled and
        // fCurrentFigure[0] becomes 0.
        if (currentFigure == 0){
            fApplyToFig.setEnabled(false);
            fRestoreFig.setEnabled(false);
            fRestoreEnableState = false;
        } else {
            // Registers the new current figure and sets the buttons from its state, as
            // onCurrentFigureChanged does.
            fCOFigReg = 
                COFigureRegistry.CreateCOFigRegEntry(currentFigure);
            fCOFigReg.addCOFigRegListener(this);
            if (fCOFigReg.getState() == 1){
                fRestoreFig.setEnabled(true);
                fRestoreEnableState = true;
            } else {
                fApplyToFig.setEnabled(true);
                fRestoreFig.setEnabled(false);
                fRestoreEnableState = false;
            }
        }
        // For example, removing figure 2 while figure 1 remains leaves fCurrentFigure[0] at 1, so
        // Apply and Restore act on figure 1.
        fCurrentFigure[0] = currentFigure;        
    }

    // Figure Registry interface, CurrentFigureChanged()
    public void CurrentFigureChanged() {
        // The current figure is read on the MATLAB thread, and the widget update is then queued to
        // the event thread.
        if (Matlab.isMatlabAvailable()){
            Matlab.whenMatlabReady(new currentFigChanged());
        } else {
            System.out.println(fRes.getString("error.MATLABNotAvailable"));
        }
    }

    // Runnable for CurrentFigureChanged()
    private class currentFigChanged implements Runnable {
        /**
         * Re-reads with the change test on, so an event that leaves the same figure current
         * changes nothing.
         */
        public void run(){
            // Re-read the CurrentFigure and update the panel if it changed.
            getCurrentFigure(true);
        }
    }

    // Runnable for adding or removing the copy template listener.
    private class figPrefsSelected implements Runnable {
        /**
         * Action is "add" or "remove", and JO is the panel object passed to
         * figcopytemplatelistener.
         */
        private String Action;
        private Object JO;
        
        /**
         * The constructor only stores its arguments. All work happens in run.
         */
        public figPrefsSelected(String pAction, Object PO){
            Action = pAction;
            JO = PO;
        }
        
        public void run(){
            // A failed MATLAB call is reported with its message, and the follow-up step below
            // still runs.
            try {
                Matlab.mtFeval
                    ("figcopytemplatelistener", new Object[]{Action, JO}, 0);
            } catch (Exception ex){
                System.out.println(("call to figcopytemplatelistener(\'" +
                    Action + "\') failed"));
                System.out.println(ex.getMessage());
            }
            // Only the exact string "add" re-reads the figure. Any other action cleans up
            // listeners in COFigureRegistry.
            if (Action.equals("add")) {
                // Add Currentfigure if can be found.
                getCurrentFigure(true);
            } else {
                // Remove any obsolete registry listeners.
                COFigureRegistry.removeObsoleteListeners
                    (FigureStyleOptions.this);
            }
        }
    }
    
    /**
     * Returns two strings: the map file name that MLHelpServices gives for the creating_plots
     * topic, and the help topic id copy_template_figure.
     */
    public static String[] getHelpInfo() {
        String[] helpIds = 
            {MLHelpServices.getMapfileName("matlab","creating_plots"), 
            "copy_template_figure"};
        return helpIds;
    }
}
