package com.mathworks.page.export;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.SynchronousInvokeUtility;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * This is the "Color" panel
 *
 */

public class PreviewTabColor extends MJPanel implements ActionListener,
        PropertyChangeListener {
    // radio buttons
    private MJRadioButton fRadBW;

    private MJRadioButton fRadGrayScale;

    private MJRadioButton fRadColor;

    private MJRadioButton fRadRGB;

    private PrintExportSettings fPrintSettings;

    private MJRadioButton fRadCMYK;

    private static final String BLACK = "black";

    private static final String WHITE = "white";

    private static final String sBlack = PrintExportPanel.sResHandle
            .getString(BLACK);

    private static final String sWhite = PrintExportPanel.sResHandle
            .getString("white");

    private MJComboBox fTextManualBkCol;

    private MJRadioButton fRadBtnBkTransparent, fRadBtnBkScreen,
            fRadBtnBkManual;

    public PreviewTabColor(PrintExportSettings settings) {
        // initialize the local settings object
        fPrintSettings = settings;
        // Listening starts before the components exist. createUI must have run before a relevant
        // property change arrives, because both handlers dereference the buttons.
        fPrintSettings.addPropertyChangeListener(this);

        // always invoke the creation of Swing components on Event Dispatch
        // Thread
        if (!SwingUtilities.isEventDispatchThread()) {
            // Swing components are built only on the Event Dispatch Thread. Off it, createUI is
            // wrapped and queued there.
            Runnable createUITask = new Runnable() {
                public void run() {
                    createUI();
                }
            };
            SynchronousInvokeUtility
                    .queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(
                            createUITask));
        } else {
            // Already running on EDT
            createUI();
        }
    }

    // One shot initialization of the UI - to be called
    // only on the EDT.
    private void createUI() {
        // initialize the layout
        setLayout(new GridBagLayout());

        // current vertical position in layout
        int yy = 0;

        // create the sub-panel
        MJPanel subPanel = new MJPanel();
        subPanel.setLayout(new GridBagLayout());
        TitledBorder titledBorder = new TitledBorder(PrintExportPanel.sResHandle
                .getString("groupbox.colorscale"));
        subPanel.setBorder(titledBorder);
        add(subPanel, new GridBagConstraints(0, yy++, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(10, 6, 3, 6), 0, 0));
        // create buttons
        fRadBW = new MJRadioButton(PrintExportPanel.sResHandle.getString("colorscale.bw"));
        fRadBW.setName("RadBtn_BWScale");
        fRadGrayScale = new MJRadioButton(PrintExportPanel.sResHandle.getString("colorscale.gray"));
        fRadGrayScale.setName("RadBtn_GrayScale");
        fRadColor = new MJRadioButton(PrintExportPanel.sResHandle.getString("colorscale.color"));
        fRadColor.setName("RadBtn_ColorScale");
        fRadRGB = new MJRadioButton(PrintExportPanel.sResHandle.getString("colorscale.colorRGB"));
        fRadRGB.setName("RadBtn_ColorScaleRGB");
        fRadCMYK = new MJRadioButton(
                PrintExportPanel.sResHandle.getString("colorscale.colorCMYK"));
        fRadCMYK.setName("RadBtn_ColorScaleCMYK");

        // create button groups and add buttons to them
        ButtonGroup colorGroup = new ButtonGroup();
        colorGroup.add(fRadBW);
        colorGroup.add(fRadGrayScale);
        colorGroup.add(fRadColor);
        ButtonGroup printVersionGroup = new ButtonGroup();
        printVersionGroup.add(fRadRGB);
        printVersionGroup.add(fRadCMYK);

        // add action listeners
        fRadBW.addActionListener(this);
        fRadGrayScale.addActionListener(this);
        fRadColor.addActionListener(this);
        fRadRGB.addActionListener(this);
        fRadCMYK.addActionListener(this);

        // add button to panel
        subPanel.add(fRadBW, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3,
                        3, 0, 3), 0, 0));
        subPanel.add(fRadGrayScale, new GridBagConstraints(0, 1, 1, 1, 1.0,
                0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(3, 3, 0, 3), 0, 0));
        subPanel.add(fRadColor, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3,
                        3, 0, 3), 0, 0));
        // add the radio buttons for color printing type below the Color button
        subPanel.add(fRadRGB, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3,
                        18, 0, 3), 0, 0));
        subPanel.add(fRadCMYK, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3,
                        18, 6, 3), 0, 0));

        // create a new sub-panel
        MJPanel subPanelBkScale = new MJPanel();
        subPanelBkScale.setBorder(new TitledBorder(PrintExportPanel.sResHandle
                .getString("groupbox.figBGGroup")));
        subPanelBkScale.setLayout(new GridBagLayout());
        add(subPanelBkScale, new GridBagConstraints(0, yy++, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(3, 6, 3, 6), 0, 0));

        // create buttons
        fRadBtnBkTransparent = new MJRadioButton(PrintExportPanel.sResHandle
                .getString("checkbox.fBkTransparent"));
        fRadBtnBkTransparent.setName("RadBtn_BkTransparent");
        fRadBtnBkScreen = new MJRadioButton(PrintExportPanel.sResHandle
                .getString("checkbox.fBkScreen"));
        fRadBtnBkScreen.setName("RadBtn_BkScreen");
        fRadBtnBkManual = new MJRadioButton(PrintExportPanel.sResHandle
                .getString("checkbox.fBkManual"));
        fRadBtnBkManual.setName("RadBtn_BkManual");

        // manual background color box
        fTextManualBkCol = new MJComboBox();
        fTextManualBkCol.setName("Text_ManualBkColor");
        fTextManualBkCol.setEditorColumnCount(6);
        fTextManualBkCol.setEditable(true);
        fTextManualBkCol.addItem(sWhite);
        fTextManualBkCol.addItem(sBlack);
        // linear gray scale
        fTextManualBkCol.addItem("[.9 .9 .9]");
        fTextManualBkCol.addItem("[.8 .8 .8]");
        fTextManualBkCol.addItem("[.5 .5 .5]");

        // group buttons together - ensures that one and only one
        // is always selected
        ButtonGroup bkColorGroup = new ButtonGroup();
        bkColorGroup.add(fRadBtnBkTransparent);
        bkColorGroup.add(fRadBtnBkScreen);
        bkColorGroup.add(fRadBtnBkManual);

        // fRadBtnBkTransparent is not added to the panel

        subPanelBkScale.add(fRadBtnBkScreen, new GridBagConstraints(0, 1, 2, 1,
                1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(3, 3, 0, 3), 0, 0));
        subPanelBkScale.add(fRadBtnBkManual, new GridBagConstraints(0, 2, 1, 1,
                0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(3, 3, 3, 0), 0, 0));
        subPanelBkScale.add(fTextManualBkCol, new GridBagConstraints(1, 2, 1, 1,
                1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 0, 0));

        // add action listeners
        fRadBtnBkTransparent.addActionListener(this);
        fRadBtnBkScreen.addActionListener(this);
        fRadBtnBkManual.addActionListener(this);
        fTextManualBkCol.addActionListener(this);

        fTextManualBkCol.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                // setSelected fires no ActionEvent, so focusing the box only selects the button.
                // Nothing is written until focus is lost or the box fires an action.
                fRadBtnBkManual.setSelected(true);
            }

            public void focusLost(FocusEvent e) {
                // Commits any edited text when the user leaves the box without pressing Enter.
                onBackgroundChanged();
            }
        });

        // Set the properties of the transparency button
        fRadBtnBkTransparent.setEnabled(false);
        // grab additional space with a spacer panel in case the dialog is
        // stretched
        MJPanel spacerPanel = new MJPanel();
        // The weighty of 1.0 gives all extra height to the spacer, keeping both group boxes at the
        // top.
        add(spacerPanel, new GridBagConstraints(0, yy++, 3, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0,
                        0, 0, 0), 0, 0));
    }

    // This is registered as an ActionListener for
    // all buttons and the background color box
    public void actionPerformed(ActionEvent ae) {
        Object source = ae.getSource();
        if (source.equals(fRadBW) || source.equals(fRadGrayScale)
                || source.equals(fRadColor) || source.equals(fRadRGB)
                || source.equals(fRadCMYK)) {
            onColorScaleChanged();
        } else if (source.equals(fRadBtnBkTransparent)
                || source.equals(fRadBtnBkScreen)
                || source.equals(fRadBtnBkManual)) {
            // Check background color preferences
            onBackgroundChanged();
        } else if (source.equals(fTextManualBkCol)) {
            // The manual button is selected first so onBackgroundChanged reads the box instead of
            // the previous choice.
            fRadBtnBkManual.setSelected(true);
            onBackgroundChanged();
        }

    }

    // This is used to keep the settings and their
    // user displays in sync.
    public void propertyChange(PropertyChangeEvent evt) {
        String prop = evt.getPropertyName();
        evt.getNewValue();
        // ignore the event if it did not originate on our
        // PrintExportSettings object.
        if (evt.getSource() != fPrintSettings)
            return;

        // Enable/disable fields due to other color scale changes
        if (prop.equals("GrayScale") || prop.equals("DriverColor")
                || prop.equals("CMYK")) {
            setColorScale();
        } else if (prop.equals("BkColor") || prop.equals("InvertHardCopy")) {
            setBackground();
        }
    }

    // Sets the background color based on user selection
    private void onBackgroundChanged() {
        String colorID = "";
        String invertOption = "off"; // no inversion

        if (fRadBtnBkScreen.isSelected()) {
            // Nothing to be done for screen button,
            // since both the color and invert flag
            // are default values
            ;
        } else if (fRadBtnBkTransparent.isSelected()) {
            colorID = new String("none");
        } else {
            // read the user-entered text
            colorID = ((String) fTextManualBkCol.getSelectedItem()).trim();
            // An empty entry and any case form of the localized white both turn inversion on.
            // Other manual colors leave it "off".
            if (colorID.equals("")) {
                invertOption = "on";
            } else if (colorID.compareToIgnoreCase(sWhite) == 0) {
                invertOption = "on";
            }
        }

        // Localized names are stored as the fixed keys "white" and "black", and setBackground maps
        // them back. The match is case-sensitive, so an entry differing only in case is stored as
        // typed. Entries like "[.5 .5 .5]" are stored unchanged.
        if (colorID.equals(sWhite)) {
            colorID = WHITE;
        } else if (colorID.equals(sBlack)) {
            colorID = BLACK;
        }

        // The callback is held off for the color and restored for the invert flag, so the two
        // writes trigger it once.
        boolean prevStatus = fPrintSettings.setFireMATLABCallback(false);
        fPrintSettings.setBackgroundColor(this, colorID);
        fPrintSettings.setFireMATLABCallback(prevStatus);

        fPrintSettings.setInvertHardCopy(this, invertOption);
    }

    // Sets the GUI to reflect the current background color
    // preferences
    private void setBackground() {
        // parse background from print settings
        String BkCol = fPrintSettings.getBackgroundColor();

        // The invert flag is checked first. "off" always shows the screen button, whatever BkColor
        // holds, and only then is "none" treated as transparent.
        if (fPrintSettings.getInvertHardCopy().equals("off")) {
            fRadBtnBkScreen.setSelected(true);
        } else if (BkCol.equals("none")) {
            fRadBtnBkTransparent.setSelected(true);
        } else {
            fRadBtnBkManual.setSelected(true);
            if (BkCol.equals(WHITE)) {
                BkCol = sWhite;
            } else if (BkCol.equals(BLACK)) {
                BkCol = sBlack;
            }

            // Values that are not one of the two keys are shown as they are, for example "[.8 .8
            // .8]".
            fTextManualBkCol.setSelectedItem(BkCol);
        }
    }

    // Set the color, gray scale, and CMYK properties based on GUI selections
    private void onColorScaleChanged() {
        // set the printer type
        if (fRadBW.isSelected()) {
            // Only DriverColor is written here and GrayScale keeps its old value. setColorScale
            // still shows black and white because DriverColor 0 takes precedence.
            fPrintSettings.setDriverColor(this, new Double(0));
            fRadRGB.setEnabled(false);
            fRadCMYK.setEnabled(false);
        }else if (fRadGrayScale.isSelected()) {
            // The callback is switched off for DriverColor and the previous state is restored
            // before GrayScale. A single setting change for the pair then fires it, and only if it
            // was on before.
            boolean grayBackup = fPrintSettings.setFireMATLABCallback(false);
            fPrintSettings.setDriverColor(this, new Double(1));
            fPrintSettings.setFireMATLABCallback(grayBackup);
            fPrintSettings.setGrayScale(this, new Double(1));
            fRadRGB.setEnabled(false);
            fRadCMYK.setEnabled(false);
        } else if (fRadColor.isSelected()) {
            fRadRGB.setEnabled(true);
            fRadCMYK.setEnabled(true);

            // DriverColor and CMYK are written with the callback off. Only the following GrayScale
            // 0 write fires it, with the previous state restored.
            boolean prevVal = fPrintSettings.setFireMATLABCallback(false);
            fPrintSettings.setDriverColor(this, new Double(1));
            // set the RGB/CMYK mode
            if (fRadRGB.isSelected()) {
                fPrintSettings.setCMYK(this, new Double(0));
            } else {
                // CMYK
                if (fRadCMYK.isSelected()) {
                    fPrintSettings.setCMYK(this, new Double(1));
                } else {
                    fRadRGB.setSelected(true);// select one if none selected
                    fPrintSettings.setCMYK(this, new Double(0));
                }
            }
            fPrintSettings.setFireMATLABCallback(prevVal);
            fPrintSettings.setGrayScale(this, new Double(0));
        } else {
            // these changed the CMYK / RGB state but NOT the color scale state
            if (fRadRGB.isSelected()) {
                fPrintSettings.setCMYK(this, new Double(0));
            } else if (fRadCMYK.isSelected()) {
                fPrintSettings.setCMYK(this, new Double(1));
            }
        }

    }

    // set the state of the color scale radio buttons
    private void setColorScale() {
        // The panel's listener is detached while the buttons are set from the settings, so none of
        // these updates can re-enter onColorScaleChanged and write the settings back. It is
        // reattached at the end, after all five buttons are set.
        fRadBW.removeActionListener(this);
        fRadGrayScale.removeActionListener(this);
        fRadColor.removeActionListener(this);
        fRadRGB.removeActionListener(this);
        fRadCMYK.removeActionListener(this);

        // parse color options from settings
        double isBW = fPrintSettings.getDriverColor();
        double isGray = fPrintSettings.getGrayScale();
        double isCMYK = fPrintSettings.getCMYK();

        // parse color options for print type
        if (isBW == 0) {
            fRadBW.setSelected(true);
            fRadRGB.setEnabled(false);
            fRadCMYK.setEnabled(false);
        } else if (isGray == 1) {
            fRadGrayScale.setSelected(true);
            fRadRGB.setEnabled(false);
            fRadCMYK.setEnabled(false);
        } else if (isCMYK == 0) {
            fRadColor.setSelected(true);
            fRadRGB.setEnabled(true);
            fRadRGB.setSelected(true);
            fRadCMYK.setEnabled(true);
        } else {
            fRadColor.setSelected(true);
            fRadRGB.setEnabled(true);
            fRadCMYK.setEnabled(true);
            fRadCMYK.setSelected(true);
        }

        fRadBW.addActionListener(this);
        fRadGrayScale.addActionListener(this);
        fRadColor.addActionListener(this);
        fRadRGB.addActionListener(this);
        fRadCMYK.addActionListener(this);
    }

}
