package com.mathworks.page.prefs;

import com.mathworks.jmi.Matlab;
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
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

// This class implements the "Figure Copy Template" section of the MATLAB
// preferences dialog box.  This section is designed to allow users to customize
// and manage figure-copy templates that are used to format and style figures
// when copying and pasting them to other applications (e.g. Word and PowerPoint).
// The FigureStyleOptions class is an MJPanel that is part of the application's
// preferences dialog box.

public class FigureStyleOptions extends MJPanel implements HierarchyListener
{
    /**
     * These values are stored as integer preferences, so changing them would change the meaning of
     * saved settings. The text size pair goes to CopyOptions.TextSizeChangePref.
     */
    private static final int TEXT_SIZE_CHANGE    = 0;    // These constants are used to indicate which
    private static final int TEXT_SIZE_INCREASE  = 1;    // radio buttons are selected when the user clicks
    /**
     * The line style pair goes to CopyOptions.LinesStylePref; it reuses 0 and 1 independently of
     * the text size pair.
     */
    private static final int LINE_STYLE_BW       = 0;    // on one of the radio buttons.  These make it
    private static final int LINE_STYLE_BW_STYLE = 1;    // easy to make the appropriate radio button "selected".

    private MJCheckBox   fShowUicontrols;               // "Show uicontrols" checkbox
    private MJCheckBox   fTextFontStyleBold;            // "Bold" checkbox
    private MJCheckBox   fTextFontColorBW;              // "Black and white" checkbox
    private MJCheckBox   fTextSizeChange;               // "Change font size" checkbox
    private MJRadioButton fTextSizeChangeTo;            // "Change font size to ... points" radio button
    private MJRadioButton fTextSizeIncrease;            // "Increase font sizes to ... % of original" radio button
    private MJTextField   fTextSizeChangeEdit;          // Change font size TO edit box
    private MJTextField   fTextSizeIncreaseEdit;        // Change font size INCREASE edit box
    private MJCheckBox   fLinesWidthCustom;             // "Custom width" checkbox
    private MJTextField   fLinesWidthCustomEdit;        // Line width edit box
    private MJCheckBox   fLinesStyleChange;             // "Change style" checkbox
    private MJRadioButton fLinesStyleBW;                // "Black or white lines" radio button
    private MJRadioButton fLinesStyleBWStyle;           // "Black and white with line styles" radio button
    private MJCheckBox   fLockAxesAndTicks;             // "Lock axes and tick labels" checkbox
    private MJLabel      fTextSizeIncreasePoints;       // "Points" label in the Text section
    private MJLabel      fTextSizeIncreasePercent;      // "% of original" label in the Text section
    private MJLabel      fLinesWidthCustomPoints;       // "Points" label in the Lines section

    private String    fOldTextSizeChangeTo;          // These strings store the previous values in the three
    private String    fOldTextSizeIncrease;          // edit boxes, used as a fallback when writing the
    private String    fOldLinesWidthCustom;          // new value fails.

    private MJButton      fWebDefaults;                  // "Web" button
    private MJButton      fWordDefaults;                 // "Word" button
    private MJButton      fPPDefaults;                   // "PowerPoint" button
    private MJButton      fMATLABDefaults;               // "MATLAB" button
    private MJButton      fApplyToFig;                   // "Apply to Figure" button
    public  MJButton      fRestoreFig;                   // "Restore Original Figure" button
    private MJButton      fCopyFigToClip;                // "Copy Figure to Clipboard" button

    private COFigureRegistry fCOFigReg;

    private CopyOptions fCopyOptions = null;             // If the user has some copy options enabled at the
    // same time as they have figure style options enabled,
    // we need to access the CopyOptions themselves.  So
    // we need to have a pointer to the class.

    private boolean  fRestoreEnableState = false;

    private Matlab     fMatlab;
    private double[]    fCurrentFigure;                  // Array for storing current figure
    private double dh;

    // Item listener for the various checkboxes and radio buttons in this dialog box.
    private ChecksListener fChecksListener = new ChecksListener();

    // Action listener for the template buttons in this dialog.
    private ButtonsListener fButtonsListener = new ButtonsListener();

    // Create a class to do some figure copy template registry functions.
    private COFigRegListener fCOFigRegListener = new COFigRegListener();

    // State shared with the window listener that is installed once the panel is shown.
    private static boolean  sNewPrefsPanelCreated = false;
    private static FigureStyleOptions sThePanel = null;

    // Get the set of resource strings.
    private static ResourceBundle fRes =
            ResourceBundle.getBundle("com.mathworks.page.prefs.resources.RES_FigCTOpts");

    // Call constructor
    public FigureStyleOptions()
    {
        super();     // Call to superclass' constructor
        Insets insets = new Insets(1, 1, 1, 1);   // The margin of inset

        // The following are strings that are used to aid in our commit and cancel preferences
        // functionality.  They are initialized here and set in the initializePrefsPanel function.
        fOldTextSizeChangeTo = new String();
        // initializePrefsPanel, called at the end of this constructor, overwrites these with the
        // stored values before any commit can use them.
        fOldTextSizeIncrease = new String();
        fOldLinesWidthCustom = new String();

        fCurrentFigure=new double[1];
        fCurrentFigure[0]=0.0;

        // "Settings for:" label
        MJLabel sourceLabel = new MJLabel(fRes.getString("label.SettingsFor"));

        // Create the 4 template buttons
        fWebDefaults      = new MJButton(fRes.getString("button.Web"));
        fWordDefaults     = new MJButton(fRes.getString("button.Word"));
        fWordDefaults.setMargin(insets);
        fPPDefaults       = new MJButton(fRes.getString("button.PowerPoint"));
        fPPDefaults.setMargin(insets);
        fMATLABDefaults   = new MJButton(fRes.getString("button.RestoreDefaults"));
        fMATLABDefaults.setMargin(insets);

        // Give the Web, Word and PowerPoint buttons a uniform size: the wider of the "Word" and
        // "PowerPoint" buttons, and the height of the "MATLAB" button.
        int maxWidth = Math.max(fWordDefaults.getPreferredSize().width, fPPDefaults.getPreferredSize().width);
        // For example, if "Word" is 60 pixels wide and "PowerPoint" 90, all three buttons get
        // width 90 and the height of the "MATLAB" button.
        Dimension d = new Dimension(maxWidth, fMATLABDefaults.getPreferredSize().height);
        fWebDefaults.setPreferredSize(d);
        fWordDefaults.setPreferredSize(d);
        fPPDefaults.setPreferredSize(d);

        fApplyToFig      = new MJButton(fRes.getString("button.ApplyToFigure"));
        fRestoreFig      = new MJButton(fRes.getString("button.RestoreFigure"));
        fCopyFigToClip   = new MJButton(fRes.getString("button.CopyToClipboard"));

        // Add action listeners around the ButtonsListener & COFigRegListener classes.
        fWordDefaults.addActionListener(fButtonsListener);
        fPPDefaults.addActionListener(fButtonsListener);
        fWebDefaults.addActionListener(fButtonsListener);
        fMATLABDefaults.addActionListener(fButtonsListener);

        fApplyToFig.addActionListener(fCOFigRegListener);
        fRestoreFig.addActionListener(fCOFigRegListener);

        fCopyFigToClip.addActionListener(fButtonsListener);

        MJPanel buttonPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT,3,0));
        buttonPanel.add(sourceLabel);
        buttonPanel.add(fWordDefaults);
        buttonPanel.add(fPPDefaults);
        buttonPanel.add(Box.createHorizontalStrut(10));
        buttonPanel.add(fMATLABDefaults);

        // Create the "Text" panel that contains the font size controls and the
        // black-and-white and bold checkboxes.
        MJPanel textFontPanel = new MJPanel();
        textFontPanel.setBorder(BorderFactory.createTitledBorder(fRes.getString("groupbox.Text")));
        MGridLayout textFontLayout = new MGridLayout(0, 1, 4, 0, 196608);
        textFontPanel.setLayout(textFontLayout);

        // 1) "Change font size" checkbox
        fTextSizeChange = new MJCheckBox(fRes.getString("checkbox.ChangeFontSize"));
        fTextSizeChange.addItemListener(fChecksListener);
        fTextSizeChange.setMargin(insets);
        textFontPanel.add(fTextSizeChange);

        // "Change/Increase font size" radio buttons
        // Create a button group holding the two radio buttons.
        ButtonGroup textSizeButtonGroup = new ButtonGroup();
        fTextSizeChangeTo = new MJRadioButton(fRes.getString("checkbox.ChangeFontSizeTo"), false);
        fTextSizeChangeTo.setMargin(insets);
        textSizeButtonGroup.add(fTextSizeChangeTo);
        fTextSizeChangeTo.addItemListener(fChecksListener);

        // "Change font size to" edit box
        fTextSizeChangeEdit = new MJTextField(4);

        fTextSizeIncrease = new MJRadioButton(fRes.getString("checkbox.IncreaseFontSizeTo"), false);
        fTextSizeIncrease.setMargin(insets);
        textSizeButtonGroup.add(fTextSizeIncrease);
        fTextSizeIncrease.addItemListener(fChecksListener);

        // "Increase font size to" edit box
        fTextSizeIncreaseEdit = new MJTextField(4);

        // Increase fonts sizes "% of original" label
        fTextSizeIncreasePercent = new MJLabel(fRes.getString("checkbox.PercentOfOriginal"));

        // Change font size "points" labels
        fTextSizeIncreasePoints = new MJLabel(fRes.getString("label.Points"));

        MJPanel button1Panel = new MJPanel();
        button1Panel.setLayout(new GridBagLayout());
        // GridBagConstraints gridx, gridy, gridwidth, gridheight,
        // weightx, weighty, anchor, fill, insets, ipadx, ipady
        button1Panel.add(Box.createHorizontalStrut(10),
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
        button1Panel.add(fTextSizeChangeTo,
                new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
        button1Panel.add(fTextSizeChangeEdit,
                new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
        button1Panel.add(fTextSizeIncreasePoints,
                new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));

        // GridBagConstraints gridx, gridy, gridwidth, gridheight,
        // weightx, weighty, anchor, fill, insets, ipadx, ipady
        button1Panel.add(Box.createHorizontalStrut(10),
                new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
        button1Panel.add(fTextSizeIncrease,
                new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
        button1Panel.add(fTextSizeIncreaseEdit,
                new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
        button1Panel.add(fTextSizeIncreasePercent,
                new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));

        textFontPanel.add(button1Panel);

        fTextFontColorBW   = new MJCheckBox(fRes.getString("checkbox.BlackAndWhite"));
        fTextFontColorBW.setMargin(insets);
        fTextFontStyleBold = new MJCheckBox(fRes.getString("checkbox.Bold"));
        fTextFontStyleBold.setMargin(insets);
        textFontPanel.add(fTextFontColorBW);
        textFontPanel.add(fTextFontStyleBold);

        // "Lines" panel
        MJPanel linesFontPanel = new MJPanel();
        linesFontPanel.setBorder(BorderFactory.createTitledBorder(fRes.getString("groupbox.Lines")));
        MGridLayout linesFontLayout = new MGridLayout(0, 1, 4, 0, 196608);
        linesFontPanel.setLayout(linesFontLayout);

        fLinesWidthCustom = new MJCheckBox(fRes.getString("checkbox.CustomWidth"));
        fLinesWidthCustom.setMargin(insets);
        fLinesWidthCustom.addItemListener(fChecksListener);
        fLinesWidthCustomEdit = new MJTextField(4);
        fLinesWidthCustomEdit.setMargin(insets);
        fLinesWidthCustomPoints = new MJLabel(fRes.getString("label.Points"));

        MJPanel widthPanel = new MJPanel(new GridBagLayout());
        widthPanel.add(fLinesWidthCustom,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
        widthPanel.add(fLinesWidthCustomEdit,
                new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
        widthPanel.add(fLinesWidthCustomPoints,
                new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0,
                        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));

        linesFontPanel.add(widthPanel);

        ButtonGroup linesStyleButtonGroup = new ButtonGroup();
        fLinesStyleChange = new MJCheckBox(fRes.getString("checkbox.ChangeStyle"));
        fLinesStyleChange.setMargin(insets);
        fLinesStyleChange.addItemListener(fChecksListener);
        linesFontPanel.add(fLinesStyleChange);

        Box box = Box.createHorizontalBox();
        fLinesStyleBW = new MJRadioButton(fRes.getString("checkbox.BlackOrWhite"), false);
        fLinesStyleBW.setMargin(insets);
        linesStyleButtonGroup.add(fLinesStyleBW);
        fLinesStyleBWStyle = new MJRadioButton(fRes.getString("checkbox.BWStyles"), false);
        fLinesStyleBWStyle.setMargin(insets);
        linesStyleButtonGroup.add(fLinesStyleBWStyle);
        box.add(Box.createHorizontalStrut(10));
        box.add(fLinesStyleBW);
        box.add(fLinesStyleBWStyle);
        linesFontPanel.add(box);

        // "Uicontrols and Axes" panel
        MJPanel lockPanel = new MJPanel();
        lockPanel.setBorder(BorderFactory.createTitledBorder(fRes.getString("groupbox.UicontrolsAndAxes")));
        lockPanel.setLayout(new VertFlowLayout(3, 0, 0));

        // "Show uicontrols" checkbox
        fShowUicontrols   = new MJCheckBox(fRes.getString("checkbox.ShowUicontrols"));
        fShowUicontrols.setMargin(insets);
        lockPanel.add(fShowUicontrols);

        // "Lock axes and tick labels" checkbox
        fLockAxesAndTicks    = new MJCheckBox(fRes.getString("checkbox.LockAxes"));
        fLockAxesAndTicks.setMargin(insets);
        lockPanel.add(fLockAxesAndTicks);

        // Panel containing "Apply to Figure" and "Restore Original Figure"
        // buttons
        MJPanel applyPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT, 6, 6));
        applyPanel.add(fApplyToFig);
        applyPanel.add(fRestoreFig);

        // FigureStyleOptions dialog box group titles
        setLayout(new MGridLayout(0, 1, 4, 0, 131072));

        // Add subcomponents to the figure style options panel
        add(buttonPanel);
        add(textFontPanel);
        add(linesFontPanel);
        add(lockPanel);
        add(applyPanel);

        fTextFontStyleBold.setName("figurestyleoptions_fTextFontStyleBold");
        fTextFontColorBW.setName("figurestyleoptions_fTextFontColorBW");
        fTextSizeChange.setName("figurestyleoptions_fTextSizeChange");
        fTextSizeChangeTo.setName("figurestyleoptions_fTextSizeChangeTo");
        fTextSizeIncrease.setName("figurestyleoptions_fTextSizeIncrease");
        fTextSizeChangeEdit.setName("figurestyleoptions_fTextSizeChangeEdit");
        fTextSizeIncreaseEdit.setName("figurestyleoptions_fTextSizeIncreaseEdit");
        fLinesWidthCustom.setName("figurestyleoptions_fLinesWidthCustom");
        fLinesWidthCustomEdit.setName("figurestyleoptions_fLinesWidthCustomEdit");
        fLinesStyleChange.setName("figurestyleoptions_fLinesStyleChange");
        fLinesStyleBW.setName("figurestyleoptions_fLinesStyleBW");
        fLinesStyleBWStyle.setName("figurestyleoptions_fLinesStyleBWStyle");
        fLockAxesAndTicks.setName("figurestyleoptions_fLockAxesAndTicks");
        fTextSizeIncreasePoints.setName("figurestyleoptions_fTextSizeIncreasePoints");
        fTextSizeIncreasePercent.setName("figurestyleoptions_fTextSizeIncreasePercent");
        fLinesWidthCustomPoints.setName("figurestyleoptions_fLinesWidthCustomPoints");
        fWebDefaults.setName("figurestyleoptions_fWebDefaults");
        fWordDefaults.setName("figurestyleoptions_fWordDefaults");
        fPPDefaults.setName("figurestyleoptions_fPPDefaults");
        fMATLABDefaults.setName("figurestyleoptions_fMATLABDefaults");
        fApplyToFig.setName("figurestyleoptions_fApplyToFig");
        fRestoreFig.setName("figurestyleoptions_fRestoreFig");
        fCopyFigToClip.setName("figurestyleoptions_fCopyFigToClip");

        // Initialize default settings and the preferences dialog
        initializePrefsPanel();

        // Listen for hierarchy changes so that a window listener can be installed
        // once the panel is placed in a window.
        addHierarchyListener(this);
    }

    public void initializePrefsPanel()
    {
        String panelName = new String();

        // The copy-to-clipboard button starts out disabled.
        fCopyFigToClip.setEnabled(false);

        // Read bold preference and initialize the checkbox
        boolean prefVal = Prefs.getBooleanPref("CopyOptions.TextBold", false);
        fTextFontStyleBold.setSelected(prefVal);

        // Read black and white preference and initialize the checkbox
        prefVal = Prefs.getBooleanPref("CopyOptions.TextBW", false);
        fTextFontColorBW.setSelected(prefVal);

        // Read the TextSizeChange preference and initialize the radio buttons
        prefVal = Prefs.getBooleanPref("CopyOptions.TextSizeChange", false);
        fTextSizeChange.setSelected(prefVal);

        boolean c=false;
        if(prefVal == true)
            c=true;
        else
            c=false;

        // The dependent controls follow the checkbox state read from preferences, as
        // ChecksListener does when the checkbox is toggled.
        fTextSizeChangeTo.setEnabled(c);  //Set this and three other dependent components
        fTextSizeIncrease.setEnabled(c);
        fTextSizeIncreasePoints.setEnabled(c);
        fTextSizeIncreasePoints.repaint();
        fTextSizeIncreasePercent.setEnabled(c);
        fTextSizeIncreasePercent.repaint();

        // Make the radio button selections
        int textSizePref = Prefs.getIntegerPref("CopyOptions.TextSizeChangePref", TEXT_SIZE_CHANGE);
        // Any stored value other than TEXT_SIZE_CHANGE selects the increase button, so an
        // unexpected number reads as TEXT_SIZE_INCREASE. Commit only ever writes 0 or 1 back. From
        // here on one button of the group is always selected.
        if (textSizePref == TEXT_SIZE_CHANGE)
            fTextSizeChangeTo.setSelected(true);
        else
            fTextSizeIncrease.setSelected(true);

        // Enable the edit box of the selected radio button.
        c = false;
        // The edit box states are worked out here, after the radio buttons are selected.
        // setSelected on a radio button fires ChecksListener, which enables its edit box from the
        // selection alone. Recomputing from both enabled and selected keeps the boxes disabled
        // while "Change font size" is off.
        if (fTextSizeChangeTo.isEnabled() == true && fTextSizeChangeTo.isSelected() == true)
            c = true;

        fTextSizeChangeEdit.setEnabled(c);

        c = false;
        if (fTextSizeIncrease.isEnabled() == true && fTextSizeIncrease.isSelected() == true)
            c = true;

        fTextSizeIncreaseEdit.setEnabled(c);

        // Read the TextSizeChangeTo preference and initialize the edit box.
        String tempString = Prefs.getStringPref("CopyOptions.TextSizeChangeTo", "20");
        // The fallback for a failed write starts as the stored value, or "20" when none exists.
        fOldTextSizeChangeTo = tempString;
        fTextSizeChangeEdit.setText(tempString);

        // Read the TextSizeIncrease preference and initialize the edit box.
        tempString = Prefs.getStringPref("CopyOptions.TextSizeIncrease", "140");
        fOldTextSizeIncrease = tempString;
        fTextSizeIncreaseEdit.setText(tempString);

        // Read the CustomWidth preference and initialize the corresponding checkbox
        prefVal = Prefs.getBooleanPref("CopyOptions.LinesWidthCustom", false);
        fLinesWidthCustom.setSelected(prefVal);

        c = false;
        if (prefVal == true)
            c = true;

        fLinesWidthCustomEdit.setEnabled(c);    // Enable the CustomWidth edit box if prefs setting is true

        // Read the LinesWidth preference and initialize the corresponding edit box
        tempString = Prefs.getStringPref("CopyOptions.LinesWidth", "2");
        fOldLinesWidthCustom = tempString;
        fLinesWidthCustomEdit.setText(tempString);

        // Read the LinesStyleChange preference and initialize the corresponding checkbox
        prefVal = Prefs.getBooleanPref("CopyOptions.LinesStyleChange", false);
        fLinesStyleChange.setSelected(prefVal);

        c=false;
        if (prefVal == true) c=true;

        fLinesStyleBW.setEnabled(c);         // Change this and the other dependent control
        fLinesStyleBWStyle.setEnabled(c);

        // Read the LineStylePref preference and set the correct radio button's selection
        int linesWidthStylePref = Prefs.getIntegerPref("CopyOptions.LinesStylePref", LINE_STYLE_BW);
        // As above, any value other than LINE_STYLE_BW selects the black-and-white-with-styles
        // button.
        if (linesWidthStylePref == LINE_STYLE_BW)
            fLinesStyleBW.setSelected(true);
        else
            fLinesStyleBWStyle.setSelected(true);

        // Read the value of the CopyOptions.LockAxesAndTickLabels preference and initialize our
        // fLockAxesAndTicks checkbox.
        prefVal = Prefs.getBooleanPref("CopyOptions.LockAxesAndTickLabels", true);
        // These two checkboxes default to true when no preference exists; the other checkboxes
        // default to false.
        fLockAxesAndTicks.setSelected(prefVal);

        // Read the value of the CopyOptions.ShowUiControls preference and initialize our
        // fShowUicontrols checkbox.
        prefVal = Prefs.getBooleanPref("CopyOptions.ShowUiControls", true);
        fShowUicontrols.setSelected(prefVal);
    }

    // ---------------------------------------------------------------
    // This is the main entry point in this class.
    // This creates the panel containing all the copy options and all
    // the editable text boxes, etc.
    public static MJPanel createPrefsPanel()
    {
        if (sThePanel != null)
            sThePanel = null;

        // Each call builds a fresh panel and replaces sThePanel, so the static commit functions
        // and the window listener always act on the most recently created panel.
        if(sThePanel==null)
        {
            // Create and show a new preferences panel.
            sThePanel = new FigureStyleOptions();

            // This queues the MATLAB 'init' call for the new panel before the panel is placed in a
            // window.
            sThePanel.addHGListeners();  //Add listeners to figures

            // This is set after construction on purpose. The constructor has already registered
            // the hierarchy listener, and this flag lets that listener add exactly one window
            // listener once the new panel is placed in a window.
            sNewPrefsPanelCreated = true;  // Need to know this for window listener stuff below
        }

        return sThePanel;
    }

    // ---------------------------------------------------------------
    // This is the main "commit" function that is called from the main preferences
    // dialog box.
    public static void commitPrefsChanges(boolean isThisAnefficientProgramming)
    {
        // Nothing is written unless the argument is true and a panel has been created.
        commitPrefsChanges2(isThisAnefficientProgramming);
    }

    // ---------------------------------------------------------------
    // Does the actual commit; also called from within this class when the
    // settings are applied to a figure.
    private static void commitPrefsChanges2(boolean isThisAnefficientProgramming)
    {
        // Here is the actual "meat" of the function where the preferences are committed.
        if(isThisAnefficientProgramming==true && sThePanel!=null)
        {
            // Write bold preference
            Prefs.setBooleanPref("CopyOptions.TextBold",
                    sThePanel.fTextFontStyleBold.isSelected());

            // Write black and white color preference
            Prefs.setBooleanPref("CopyOptions.TextBW",
                    sThePanel.fTextFontColorBW.isSelected());

            // Write the change font size checkbox's selection value to the registry
            Prefs.setBooleanPref("CopyOptions.TextSizeChange",
                    sThePanel.fTextSizeChange.isSelected());

            // Write the selection of the change/increase font size radio button
            // to the registry
            if (sThePanel.fTextSizeChangeTo.isSelected())
                Prefs.setIntegerPref("CopyOptions.TextSizeChangePref", TEXT_SIZE_CHANGE);
            else
                Prefs.setIntegerPref("CopyOptions.TextSizeChangePref", TEXT_SIZE_INCREASE);

            // Write the contents of the edit boxes; if writing a value fails,
            // fall back to the previously stored value.
            try
            {
                // The text is stored as entered, with no parsing or range check. The fallback
                // value is updated only after the write succeeds, so it always holds the last
                // value that was written.
                Prefs.setStringPref("CopyOptions.TextSizeChangeTo", sThePanel.fTextSizeChangeEdit.getText());
                sThePanel.fOldTextSizeChangeTo = sThePanel.fTextSizeChangeEdit.getText();
            }
            catch (Exception e)
            {
                // If the write throws, the last successfully written value is written instead, or
                // the value read at initialization if there is none. An exception from this second
                // write is not caught.
                Prefs.setStringPref("CopyOptions.TextSizeChangeTo", sThePanel.fOldTextSizeChangeTo);
            }

            try
            {
                Prefs.setStringPref("CopyOptions.TextSizeIncrease",sThePanel.fTextSizeIncreaseEdit.getText());
                sThePanel.fOldTextSizeIncrease = sThePanel.fTextSizeIncreaseEdit.getText();

            }
            catch (Exception e)
            {
                Prefs.setStringPref("CopyOptions.TextSizeIncrease",sThePanel.fOldTextSizeIncrease);
            }

            // Write the value of the LinesWidthCustom checkbox to the registry.
            Prefs.setBooleanPref("CopyOptions.LinesWidthCustom",
                    sThePanel.fLinesWidthCustom.isSelected());

            try
            {
                // This follows the same write-then-remember pattern as the two font size edit
                // boxes above.
                Prefs.setStringPref("CopyOptions.LinesWidth",sThePanel.fLinesWidthCustomEdit.getText());
                sThePanel.fOldLinesWidthCustom = sThePanel.fLinesWidthCustomEdit.getText();
            }
            catch (Exception e)
            {
                Prefs.setStringPref("CopyOptions.LinesWidth",sThePanel.fOldLinesWidthCustom);
            }

            // Write the value of the LinesStyleChange checkbox to the registry.
            Prefs.setBooleanPref("CopyOptions.LinesStyleChange",
                    sThePanel.fLinesStyleChange.isSelected());

            if (sThePanel.fLinesStyleBW.isSelected())
                Prefs.setIntegerPref("CopyOptions.LinesStylePref", LINE_STYLE_BW);
            else
                Prefs.setIntegerPref("CopyOptions.LinesStylePref", LINE_STYLE_BW_STYLE);

            // Write the value of our fLockAxesAndTicks checkbox to the registry.
            Prefs.setBooleanPref("CopyOptions.LockAxesAndTickLabels",
                    sThePanel.fLockAxesAndTicks.isSelected());

            // Write the value of our fShowUicontrols checkbox to the registry.
            Prefs.setBooleanPref("CopyOptions.ShowUiControls",
                    sThePanel.fShowUicontrols.isSelected());
        }
    }

    // ---------------------------------------------------------------
    // Validation hook for the preferences dialog; this panel always
    // reports its values as valid.
    public static boolean validatePrefsPanel()
    {
        // No value is checked here, so edit box text reaches the commit unparsed.
        return true;
    }

    public static FigureStyleOptions getFigureStyleOptions()
    {
        // This is null until createPrefsPanel has run, and afterwards the most recently created
        // panel.
        return sThePanel;
    }

    // ---------------------------------------------------------------
    // Once a newly created panel is placed in a window, install a window
    // listener on that window.
    public void hierarchyChanged(HierarchyEvent e)
    {
        // getTopLevelAncestor() is null until the panel is in a container hierarchy, and
        // instanceof is false on null, so nothing is installed early. Clearing the flag stops
        // later hierarchy events, such as showing or re-parenting, from adding a second window
        // listener.
        if(sNewPrefsPanelCreated == true && (getTopLevelAncestor() instanceof Window))
        {
            ((Window)getTopLevelAncestor()).addWindowListener(new PrefWindowListener());
            sNewPrefsPanelCreated = false;
        }
    }

    // This is a private inner class used to catch window closed events and remove
    // the HG listeners.

    // ---------------------------------------------------------------
    private class PrefWindowListener extends WindowAdapter
    {
        public void windowClosed(WindowEvent e)
        {
            // This acts on sThePanel, not on the panel this listener was created for. windowClosed
            // fires only when the window is disposed, not when it is merely hidden.
            sThePanel.removeHGListeners();
        }
    }

    // ---------------------------------------------------------------
    // This is a private inner class which implements the various button action
    // listeners that are selected when the user presses the "Web", "Word", "PowerPoint",
    // and "MATLAB default" buttons in this dialog box.  This is used to reset all
    // of the figure copy template objects in the dialog box.
    // ---------------------------------------------------------------
    private class ButtonsListener implements ActionListener
    {
        // ---------------------------------------------------------------
        // The actionPerformed function traps calls that occur when the user
        // clicks on one of the "Web", "Word", "PowerPoint", or
        // "MATLAB default" buttons.  It screens the button selection,
        // determines the selections we need to make, and then populates
        // the various checkbox, etc, controls.
        // ---------------------------------------------------------------
        public void actionPerformed(ActionEvent e)
        {
            // The CopyOptions panel is fetched on every press, so the setCO* helpers see whether
            // one currently exists. Apply to Figure later reads the same field.
            fCopyOptions = CopyOptions.getCopyOptions();

            // Only buttons register this listener, so the cast holds. The final requestFocus
            // matters because the setSelected calls below fire ChecksListener, which moves focus
            // to the toggled checkbox.
            JComponent fsource = (JComponent)e.getSource();

            // Initialize some variables
            boolean validOption = true;      // A boolean that will be FALSE if a BAD option/call is received.

            if(fsource == fWordDefaults)
            {
                // Set the default options for Word
                setCOFigureFormat(2);
                setCOFigureBackgroundColor(1);

                fTextFontStyleBold.setSelected(false);
                fTextFontColorBW.setSelected(false);

                // setSelected fires ChecksListener only when the selection actually changes. The
                // dependent controls are therefore disabled explicitly below rather than relying
                // on that event.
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
            }
            else if (fsource == fPPDefaults)
            {
                // Set the default options for PowerPoint
                setCOFigureFormat(2);
                setCOFigureBackgroundColor(0);

                fTextFontStyleBold.setSelected(true);
                fTextFontColorBW.setSelected(false);

                fTextSizeChange.setSelected(true);
                fTextSizeIncreaseEdit.setText("140");
                // Selecting the increase button makes the 140 % value above the active font size
                // setting. The 140 and the line width of 2 below match the defaults read in
                // initializePrefsPanel.
                fTextSizeIncrease.setSelected(true);
                fTextSizeIncrease.setEnabled(true);
                fTextSizeIncreasePoints.setEnabled(true);
                fTextSizeIncreasePoints.repaint();
                fTextSizeIncreaseEdit.setEnabled(true);
                fTextSizeIncreasePercent.setEnabled(true);
                fTextSizeChangeEdit.setEnabled(false);
                fTextSizeChangeTo.setEnabled(true);
                fTextSizeIncreasePercent.repaint();

                fLinesWidthCustom.setSelected(true);
                fLinesWidthCustomEdit.setEnabled(true);
                fLinesWidthCustomEdit.setText("2");
                fLinesWidthCustomPoints.repaint();
            }
            else if (fsource == fWebDefaults)
            {
                // Set the default options for the Web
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
            }
            else if (fsource == fMATLABDefaults)
            {
                // Set the default options for MATLAB
                setCOFigureFormat(2);
                // These are the same format, background and control values as the Word preset.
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
            }
            else
            {
                // In case we pass in a button option we don't understand, print
                // a message saying that there is a problem.  Used to help us
                // understand if the button callbacks got mixed-up somehow.
                validOption = false;
                // This is reached for any source other than the four template buttons, and the
                // shared reset below is then skipped.
                System.out.println(fRes.getString("error.InvalidButtonListenerOption"));
            }

            // For a recognized button, reset the remaining shared settings.
            if (validOption)
            {
                // These settings are common to every preset: uicontrols shown, axes not locked, no
                // screen-size matching and no line style change.
                fShowUicontrols.setSelected(true);
                fLockAxesAndTicks.setSelected(false);
                setCOMatchScreenSize(false);

                fLinesStyleChange.setSelected(false);
                fLinesStyleBW.setEnabled(false);
                fLinesStyleBWStyle.setEnabled(false);
            }

            // Give the focus back to the source object.
            fsource.requestFocus();
        }
    }

    private void setCOFigureFormat(int format)
    {
        // With no CopyOptions panel, the preference is written at once, even though the other
        // template settings on this panel wait for a commit. Otherwise the value is handed to the
        // CopyOptions panel.
        if (fCopyOptions == null)
            Prefs.setIntegerPref("CopyOptions.FigureFormat", format);
        else
            fCopyOptions.setFigureFormat(format);
    }

    private void setCOFigureBackgroundColor(int color)
    {
        // This uses the same routing as setCOFigureFormat.
        if (fCopyOptions == null)
            Prefs.setIntegerPref("CopyOptions.FigureBackground", color);
        else
            fCopyOptions.setFigureBackground(color);
    }

    private void setCOMatchScreenSize(boolean mss)
    {
        // This uses the same routing as setCOFigureFormat.
        if (fCopyOptions == null)
            Prefs.setBooleanPref("CopyOptions.MatchFigureScreen", mss);
        else
            fCopyOptions.setMatchFigureScreen(mss);
    }

    // ---------------------------------------------------------------
    // This is an inner class which implements the various action
    // listeners that are handled when the user press the "Apply to Figure",
    // or "Restore Figure" button in this dialog box.  When an action
    // listener is called the program goes to Matlab to apply or restore
    // the FigCopyTemplate settings to the current figure.
    // ---------------------------------------------------------------
    public class COFigRegListener implements ActionListener
    {
        // ---------------------------------------------------------------
        // The actionPerformed function traps calls that occur when the user
        // presses the "Apply to Figure" or "Restore Figure" button.
        // ---------------------------------------------------------------
        public void actionPerformed(ActionEvent e)
        {
            if (e.getSource()==fApplyToFig)
            {
                // fCopyOptions is assigned only when a template button is pressed. If none has
                // been pressed since this panel was created, the CopyOptions panel is not
                // committed here. Both commits run before the MATLAB call is queued, so the
                // preferences are written first.
                if (fCopyOptions != null)
                    CopyOptions.commitPrefsChanges(true);

                commitPrefsChanges2(true);   // Commit the prefs changes
                // If MATLAB is unavailable, the preferences above are still committed and only the
                // apply call is skipped.
                if(Matlab.isMatlabAvailable())
                    Matlab.whenMatlabReady(new runMatlabScript("apply"));
                else
                    System.out.println(fRes.getString("error.MATLABNotAvailable"));
            }
            else if (e.getSource()==fRestoreFig)
            {
                if(Matlab.isMatlabAvailable())
                    Matlab.whenMatlabReady(new runMatlabScript("restore"));
                else
                    System.out.println(fRes.getString("error.MATLABNotAvailable"));
            }
        }
    }

    // ---------------------------------------------------------------
    // This is a private inner class which implements the various item
    // listeners that are selected when the user presses one of the
    // checkbox or radio buttons in this dialog box.
    // ---------------------------------------------------------------
    private class ChecksListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent e)
        {
            // Check which object was pressed
            boolean c;
            // Only the two font size radio buttons and the checkboxes fTextSizeChange,
            // fLinesWidthCustom and fLinesStyleChange register this listener. The event also fires
            // for programmatic setSelected calls, so the focus request at the end can move focus
            // while a preset is being applied.
            Object obj = e.getSource();

            if(obj == fTextSizeChange)
            {
                // The "Change font size" checkbox enables or disables the
                // controls that depend on it.
                c = fTextSizeChange.isSelected();
                fTextSizeChangeTo.setEnabled(c);
                fTextSizeIncreasePoints.setEnabled(c);
                fTextSizeIncreasePoints.repaint();
                fTextSizeIncrease.setEnabled(c);
                fTextSizeIncreasePercent.setEnabled(c);
                fTextSizeIncreasePercent.repaint();

                // Enable or disable the edit controls as necessary
                c = false;
                // An edit box is enabled only when its radio button is both enabled and selected.
                if (fTextSizeChangeTo.isEnabled() == true && fTextSizeChangeTo.isSelected() == true)
                    c = true;
                fTextSizeChangeEdit.setEnabled(c);

                c = false;
                if (fTextSizeIncrease.isEnabled() == true && fTextSizeIncrease.isSelected() == true)
                    c = true;
                fTextSizeIncreaseEdit.setEnabled(c);
            }
            else if (obj == fTextSizeChangeTo || obj == fTextSizeIncrease)
            {
                // Enable or disable the edit controls as necessary
                fTextSizeChangeEdit.setEnabled(fTextSizeChangeTo.isSelected());
                // This branch enables the boxes from the selection alone. A user can only click a
                // radio button while "Change font size" is on, but programmatic selection also
                // lands here. That is why initializePrefsPanel recomputes the edit box states
                // afterwards.
                fTextSizeIncreaseEdit.setEnabled(fTextSizeIncrease.isSelected());
            }
            else if (obj == fLinesWidthCustom)
            {
                // Only the label is repainted here; its enabled state is not tied to the checkbox.
                fLinesWidthCustomEdit.setEnabled(fLinesWidthCustom.isSelected());
                fLinesWidthCustomPoints.repaint();
            }
            else if (obj == fLinesStyleChange)
            {
                // The two line style radio buttons have no listener of their own and no dependent
                // controls.
                fLinesStyleBW.setEnabled(fLinesStyleChange.isSelected());
                fLinesStyleBWStyle.setEnabled(fLinesStyleChange.isSelected());
            }
            else
            {
                // If we get here, then we have selected some check that we don't
                // know anything about.  Print a message.
                System.out.println(fRes.getString("error.InvalidCheckListenerValue"));
            }

            // Give the focus back to the source object.
            if ((obj instanceof Component))
                ((Component) obj).requestFocus();
        }
    }

    public void setButtonStates(final boolean applyState, final boolean restoreState)
    {
        // Set the button states
        Runnable buttonSetter=new Runnable()
        {
            public void run()
            {
                fApplyToFig.setEnabled(applyState);
                fRestoreFig.setEnabled(restoreState);
            }
        };

        // This can be called from any thread. Off the event dispatch thread the change is queued;
        // on it, the change is applied before the method returns.
        if(!SwingUtilities.isEventDispatchThread())
            SwingUtilities.invokeLater(buttonSetter);
        else
            buttonSetter.run();
    }

    // Add HG listeners to the Matlab figure
    // This calls figcopytemplatelistener('init', ...) in MATLAB.
    // ---------------------------------------------------------------
    public void addHGListeners()
    {
        // This call passes this panel to figcopytemplatelistener('init'), while apply, restore and
        // remove send only the action name. The call runs once MATLAB is ready, not before this
        // method returns.
        if(Matlab.isMatlabAvailable())
            Matlab.whenMatlabReady(new initFigCopyTemplate("init",this));
        else
            System.out.println(fRes.getString("error.MATLABNotAvailable"));
    }

    public void removeHGListeners()
    {
        if(Matlab.isMatlabAvailable())
            Matlab.whenMatlabReady(new runMatlabScript("remove"));
        else
            System.out.println(fRes.getString("error.MATLABNotAvailable"));
    }

    // ---------------------------------------------------------------
    // This is a private inner class which implements the Runnable
    // interface and calls figcopytemplatelistener with the given
    // action and this panel.
    // ---------------------------------------------------------------
    private class initFigCopyTemplate implements Runnable
    {
        private String Action = new String();
        private Object JO;

        public initFigCopyTemplate(String action, Object fComponent)
        {
            Action=action;
            JO=fComponent;
        }

        public void run()
        {
            try {
                // Exceptions are printed and not rethrown, so a failed call does not reach the
                // caller.
                Matlab.mtFeval("figcopytemplatelistener", new Object[]{Action, JO}, 0);
            } catch (Exception e)
            {
                System.out.println("call to figcopytemplatelistener('"+Action+"') failed");
                System.out.println(e.getMessage());
            }
        }
    }

    // This function runs the appropriate Matlab script.
    private class runMatlabScript implements Runnable
    {
        private String Action = new String();

        public runMatlabScript(String action)
        {
            Action=action;
        }

        public void run()
        {
            try {
                // As with the init call, errors are printed and not rethrown.
                Matlab.mtFeval("figcopytemplatelistener",new Object[] {Action}, 0);
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
    }
}
