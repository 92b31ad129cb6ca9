/*
 * Builds a Swing panel that edits two groups of print/export settings, the color scale (black and
 * white, gray scale, or color with an RGB or CMYK sub-choice) and the figure background, and keeps
 * them in step with a shared PrintExportSettings model in both directions. User clicks reach
 * actionPerformed, which routes them to onColorScaleChanged or onBackgroundChanged, and these
 * write values into the model. Model changes arrive through propertyChange, which routes them to
 * setColorScale or setBackground to update the controls. The constructor registers with the model
 * first and then has createUI build the controls, using the event dispatch thread.
 */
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
 * This panel contains the pane that allows the user to choose color options.
 *
 */
public class PreviewTabColor extends MJPanel
    implements ActionListener, PropertyChangeListener {
	
    /**
     * Shared model that this panel both writes to and listens to; propertyChange ignores events
     * from any other source.
     */
    private PrintExportSettings fPrintSettings;
    
    private MJRadioButton fRadBW;
    
    private MJRadioButton fRadGrayScale;
    
    private MJRadioButton fRadColor;
    
    /**
     * RGB and CMYK are sub-choices of Color; the handlers enable them only while Color is the
     * selected scale.
     */
    private MJRadioButton fRadRGB;

    private MJRadioButton fRadCMYK;

    private MJRadioButton fRadBtnBkTransparent;
    
    private MJRadioButton fRadBtnBkScreen;
    
    private MJRadioButton fRadBtnBkManual;

    /**
     * Editable combo for the manual background; its text is a translated white or black name,
     * which is mapped to a native token, or any other text, which is passed to the model as typed
     * (for example "[.9 .9 .9]").
     */
    private MJComboBox fTextManualBkCol;
    
    /**
     * Native tokens stored in the model; sBlack and sWhite are their translated display names, and
     * onBackgroundChanged and setBackground convert between the two forms.
     */
    private static final String BLACK = "black";

    private static final String WHITE = "white";
    
    /**
     * Display names come from the resource bundle, keyed by the native tokens themselves.
     */
    private static final String sBlack = PrintExportPanel.sResHandle
                                 .getString(BLACK);
    
    private static final String sWhite = PrintExportPanel.sResHandle
            .getString(WHITE);

    /**
     * Constructor
     */
    public PreviewTabColor(PrintExportSettings printSettings) {
        super();
        fPrintSettings = printSettings;
        fPrintSettings.addPropertyChangeListener(this);
        // Swing components must be created on the event dispatch thread, so off that thread
        // createUI is wrapped in a Runnable and handed to SynchronousInvokeUtility.
        if (!SwingUtilities.isEventDispatchThread()) {
            Runnable runInit = new Runnable() {
                public void run() {
                    createUI();
                }
            };
            SynchronousInvokeUtility.queueSynchronousEvent(
                   new SynchronousInvokeUtility.SynchronousEventAdapter(runInit));
        } else {
            createUI();
        }
    } 
    
    /**
     * Lays out one GridBag column: the color scale group in row 0, the background group in row 1,
     * and a filler in row 2 that takes all spare height so both groups stay at the top.
     */
    private void createUI() {
        setLayout(new GridBagLayout());

        // The color scale panel
        int row = 0;
        MJPanel jpanelColor = new MJPanel();
        jpanelColor.setLayout(new GridBagLayout());
        jpanelColor.setBorder(new TitledBorder(
                PrintExportPanel.sResHandle
                .getString("groupbox.colorscale")));
        // row++ places the group at the current row and advances it; weightx 1 with HORIZONTAL
        // fill stretches the group to the panel width.
        add(jpanelColor, new GridBagConstraints(0, row++, 1, 1, 1, 0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL,
                new Insets(10, 6, 3, 6), 0, 0));

        fRadBW = new MJRadioButton(
                PrintExportPanel.sResHandle.getString("colorscale.bw"));
        fRadBW.setName("RadBtn_BWScale");
        fRadGrayScale = new MJRadioButton(
                PrintExportPanel.sResHandle.getString("colorscale.gray"));
        fRadGrayScale.setName("RadBtn_GrayScale");
        fRadColor = new MJRadioButton(
                PrintExportPanel.sResHandle.getString("colorscale.color"));
        fRadColor.setName("RadBtn_ColorScale");
        fRadRGB = new MJRadioButton(
                PrintExportPanel.sResHandle.getString("colorscale.colorRGB"));
        fRadRGB.setName("RadBtn_ColorScaleRGB");
        fRadCMYK = new MJRadioButton(
                PrintExportPanel.sResHandle.getString("colorscale.colorCMYK"));
        fRadCMYK.setName("RadBtn_ColorScaleCMYK");
        
        // Scale and sub-choice use separate groups, so picking Color does not clear the RGB or
        // CMYK choice, and picking RGB or CMYK does not clear the scale.
        ButtonGroup radGrp1 = new ButtonGroup();
        
        // Add radio buttons to a group so mutex is automatic
        radGrp1.add(fRadBW);
        radGrp1.add(fRadGrayScale);
        radGrp1.add(fRadColor);
        
        ButtonGroup radGrp2 = new ButtonGroup();
        radGrp2.add(fRadRGB);
        radGrp2.add(fRadCMYK);
        
        // All five buttons share actionPerformed; setColorScale detaches these same listeners
        // while it applies model values and then reattaches them.
        fRadBW.addActionListener(this);
        fRadGrayScale.addActionListener(this);
        fRadColor.addActionListener(this);
        fRadRGB.addActionListener(this);
        fRadCMYK.addActionListener(this);
        
        // Add the radio buttons to the panel...
        
        jpanelColor.add(fRadBW,
                new GridBagConstraints(0, 0, 1, 1, 1, 0,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.NONE,
                        new Insets(3, 3, 0, 3), 0, 0));
   
        jpanelColor.add(fRadGrayScale,
                new GridBagConstraints(0, 1, 1, 1, 1, 0,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.NONE,
                        new Insets(3, 3, 0, 3), 0, 0));
               
        jpanelColor.add(fRadColor,
                new GridBagConstraints(0, 2, 1, 1, 1, 0,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.NONE,
                        new Insets(3, 3, 0, 3), 0, 0));
               
        // The left inset of 18 instead of 3 indents RGB and CMYK under Color; CMYK also gets a
        // bottom inset of 6 to close the group.
        jpanelColor.add(fRadRGB,
                new GridBagConstraints(0, 3, 1, 1, 1, 0,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.NONE,
                        new Insets(3, 18, 0, 3), 0, 0));
        
        jpanelColor.add(fRadCMYK,
                new GridBagConstraints(0, 4, 1, 1, 1, 0,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.NONE,
                        new Insets(3, 18, 6, 3), 0, 0));
                
        // The figure background-color panel
        MJPanel jpanelFigBkg = new MJPanel();
        jpanelFigBkg.setBorder(
                new TitledBorder(PrintExportPanel.sResHandle
                .getString("groupbox.figBGGroup")));
        jpanelFigBkg.setLayout(new GridBagLayout());
        add(jpanelFigBkg, new GridBagConstraints(0, row++, 1, 1, 1, 0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL,
                new Insets(3, 6, 3, 6), 0, 0));

        // These guys have mutually exclusive states, so need a radgrp
        fRadBtnBkTransparent = new MJRadioButton(PrintExportPanel
                .sResHandle.getString("checkbox.fBkTransparent"));
        fRadBtnBkTransparent.setName("RadBtn_BkTransparent");
        fRadBtnBkScreen = new MJRadioButton(PrintExportPanel
                .sResHandle.getString("checkbox.fBkScreen"));
        fRadBtnBkScreen.setName("RadBtn_BkScreen");
        fRadBtnBkManual = new MJRadioButton(PrintExportPanel
                .sResHandle.getString("checkbox.fBkManual"));
        fRadBtnBkManual.setName("RadBtn_BkManual");
        fTextManualBkCol = new MJComboBox();
        fTextManualBkCol.setName("Text_ManualBkColor");
        fTextManualBkCol.setEditorColumnCount(6);
        // Editable so any color string can be typed; the listed items are only presets.
        fTextManualBkCol.setEditable(true);
        // The translated names are shown here; onBackgroundChanged maps them back to WHITE and
        // BLACK before writing the model.
        fTextManualBkCol.addItem(sWhite);
        fTextManualBkCol.addItem(sBlack);
        fTextManualBkCol.addItem("[.9 .9 .9]");
        fTextManualBkCol.addItem("[.8 .8 .8]");
        fTextManualBkCol.addItem("[.5 .5 .5]");
                
        ButtonGroup radGrp = new ButtonGroup();
        radGrp.add(fRadBtnBkTransparent);
        radGrp.add(fRadBtnBkScreen);
        radGrp.add(fRadBtnBkManual);

        // Add the components to the background panel (the transparent
        // option is not placed)
        jpanelFigBkg.add(fRadBtnBkScreen, new GridBagConstraints(0, 1, 2, 1,
                1, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(3, 3, 0, 3), 0, 0));

        // The manual button has weightx 0 and the combo weightx 1 with HORIZONTAL fill, so the
        // combo takes the rest of row 2; the screen button spans both columns of row 1.
        jpanelFigBkg.add(fRadBtnBkManual, new GridBagConstraints(0, 2, 1, 1,
                0, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(3, 3, 3, 0), 0, 0));
        
        jpanelFigBkg.add(fTextManualBkCol, new GridBagConstraints(1, 2, 1, 1,
                1, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(3, 3, 3, 3), 0, 0));

        fRadBtnBkTransparent.addActionListener(this);
        fRadBtnBkScreen.addActionListener(this);
        fRadBtnBkManual.addActionListener(this);
        // The combo fires an action event when an item is chosen or an edit is committed;
        // actionPerformed then forces the manual button on.
        fTextManualBkCol.addActionListener(this);
        // Losing focus sends the typed text to the model even when no action event fired; gaining
        // focus selects the manual button, because editing the combo implies a manual color.
        fTextManualBkCol.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent ev) {
                onBackgroundChanged();
            }
            public void focusGained(FocusEvent ev) {
                // setSelected fires no action event, so the model changes only later, through
                // focusLost or the combo's own action event.
                fRadBtnBkManual.setSelected(true);
            }
        });
                
        // The transparent background option is disabled
        fRadBtnBkTransparent.setEnabled(false);
               
         // ------- Push down all extra space ---------
        MJPanel dummy = new MJPanel();
        // weighty 1 with BOTH fill makes this empty panel take all extra height below the groups.
        add(dummy, new GridBagConstraints(0, row++, 3, 1, 1, 1,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
    }
    
    /**
     * Listen to all the controls.  There is some logic related to 
     * all of these so it is easier to have them all in the same place.
     */
    public void actionPerformed(ActionEvent ev) {
        // The source is compared against each control field to pick the handler; events from other
        // sources are ignored.
        Object source = ev.getSource();

        if (source.equals(fRadBW) || source.equals(fRadGrayScale)
                || source.equals(fRadColor)
                || source.equals(fRadRGB) || source.equals(fRadCMYK)) {
            onColorScaleChanged();
        }
        else if (source.equals(fRadBtnBkTransparent)
                || source.equals(fRadBtnBkScreen)
                || source.equals(fRadBtnBkManual)) {
            onBackgroundChanged();
        }
        else if (source.equals(fTextManualBkCol)) {
            // The manual button is selected before onBackgroundChanged runs, so that method takes
            // its manual branch and reads the combo text.
            fRadBtnBkManual.setSelected(true);
            onBackgroundChanged();
        }
    }

    /**
     * When the property changes in the model, update this view.
     */
    public void propertyChange(PropertyChangeEvent ev) {
        String prop = ev.getPropertyName();
        Object newval = ev.getNewValue();
        
        // check to see which object fired the callback
        if (ev.getSource() != fPrintSettings) {
            // not for me
            return;
        }
        
        // Any of the three color-scale properties makes setColorScale read all three values back
        // from the model; the event's new value is not used for these.
        if (prop.equals("GrayScale")
                || prop.equals("DriverColor")
                || prop.equals("CMYK")) {
            // update the color scale
            setColorScale();
        }
        else if (prop.equals("BkColor")) {
            // The model value is passed as text; a null new value would throw NullPointerException
            // here.
            setBackground(newval.toString());            
        }
    }
 
    /**
     * This sets up the background panel as the user configures it.
     *
     */
    private void onBackgroundChanged() {

        // Derives the color and the invert flag from the controls. Screen gives "" and "off";
        // transparent gives "none" and "off"; manual gives the trimmed combo text, with "on" when
        // that text is empty or matches the translated white, ignoring case. Example: choosing the
        // sWhite preset yields "white" and "on".
        String sCol = "";
        String sInvert = "off";
        
        if (fRadBtnBkScreen.isSelected()) {
            // screen background: the color stays empty
        }
        else if (fRadBtnBkTransparent.isSelected()) {
            sCol = "none";
        }
        else {
            //manual is selected
            sCol = ((String) fTextManualBkCol.getSelectedItem()).trim();
            if (sCol.equals("") || (sCol.compareToIgnoreCase(sWhite) == 0)) {
                // invert the bkcolor into the figure
                sInvert = "on";
            }
        }
        // This mapping uses a case-sensitive match, but the invert test above ignores case, so
        // white typed in another case sets invert on and reaches the model as typed.
        if (sCol.equals(sWhite)) {
            sCol = WHITE;  // need to convert to native white/black
        }
        else if (sCol.equals(sBlack)) {
            sCol = BLACK;
        }
       
        // setFireMATLABCallback returns the previous flag, which is restored right after, so only
        // the background write runs with the flag off and the invert write runs with the caller's
        // setting.
        boolean oldFire =
                      fPrintSettings.setFireMATLABCallback(false);
        fPrintSettings.setBackgroundColor(this, sCol);
        fPrintSettings.setFireMATLABCallback(oldFire);
        fPrintSettings.setInvertHardCopy(this, sInvert);

    }

    /**
     * Maps a model value to the controls: an empty string selects the screen button, and any other
     * value selects manual and shows the value in the combo, with the native tokens shown
     * translated. Example: "black" selects manual and shows sBlack.
     */
    private void setBackground(String sCol) {
        
        String bkcol = sCol;
           
           // bkcol could be auto/<actual color so check case by case
           if (bkcol.equals("")) { // automatic
               fRadBtnBkScreen.setSelected(true);
           }
           else { // manual
               fRadBtnBkManual.setSelected(true);
               if (bkcol.equals(WHITE)) {
                   bkcol = sWhite; //native token - translated
               }
               else if (bkcol.equals(BLACK)) {
                   bkcol = sBlack; //native  token - translated
               }
               fTextManualBkCol.setSelectedItem(bkcol);
           }
              
    }


    /**
     * Appropriately turn ON/OFF the color scale options based on user choice.
     *
     */
    private void onColorScaleChanged() {

        // Set drivercolor
        if (fRadBW.isSelected()) {
            // Black and white writes only DriverColor 0; GrayScale is left alone because
            // setColorScale tests DriverColor first, so 0 wins whatever GrayScale holds.
            fPrintSettings.setDriverColor(this, new Double(0.0));
            fRadRGB.setEnabled(false);
            fRadCMYK.setEnabled(false);
        }
        else if (fRadGrayScale.isSelected()) {
            // Gray scale writes DriverColor 1 with the callback flag off, then GrayScale 1 under
            // the restored flag.
            boolean oldFire =
                        fPrintSettings.setFireMATLABCallback(false);
            fPrintSettings.setDriverColor(this, new Double(1.0));
            fPrintSettings.setFireMATLABCallback(oldFire);
            fPrintSettings.setGrayScale(this, new Double(1.0));
            fRadRGB.setEnabled(false);
            fRadCMYK.setEnabled(false);
        }
        else if (fRadColor.isSelected()) {
            fRadRGB.setEnabled(true);
            fRadCMYK.setEnabled(true);
            // DriverColor and CMYK are written with the flag off; the final GrayScale write of 0
            // runs under the restored flag.
            boolean oldFire =
                            fPrintSettings.setFireMATLABCallback(false);
            fPrintSettings.setDriverColor(this, new Double(1.0));
            // Set cmyk based on the rad selection
            if (fRadRGB.isSelected()) {
               fPrintSettings.setCMYK(this, new Double(0.0)); 
            }
            else if (fRadCMYK.isSelected()) {
               fPrintSettings.setCMYK(this, new Double(1.0));
            }
            else {
                // With neither RGB nor CMYK chosen, RGB becomes the default and is written.
                fRadRGB.setSelected(true);
                fPrintSettings.setCMYK(this, new Double(0.0));
            }
            fPrintSettings.setFireMATLABCallback(oldFire);
            // make sure grayscale is not set
            fPrintSettings.setGrayScale(this, new Double(0.0));
        }
        else if (fRadRGB.isSelected()) {
            // These branches run only when none of the three scale buttons is selected.
            fPrintSettings.setCMYK(this, new Double(0.0));
        }
        else if (fRadCMYK.isSelected()) {
            fPrintSettings.setCMYK(this, new Double(1.0));
        } 
    }

    /**
     * Set the fields of the color scale panel according to invariants.
     *
     */
    private void setColorScale() {
        // Listeners are detached so restoring the controls cannot reach onColorScaleChanged and
        // write values back to the model.
        fRadBW.removeActionListener(this);
        fRadGrayScale.removeActionListener(this);
        fRadColor.removeActionListener(this);
        fRadRGB.removeActionListener(this);
        fRadCMYK.removeActionListener(this);
        
        double driverColor = fPrintSettings.getDriverColor();
        double grayScale = fPrintSettings.getGrayScale();
        double cmyk = fPrintSettings.getCMYK();
        // Order of tests sets precedence. DriverColor 0 gives black and white whatever the rest
        // holds; DriverColor 1 with GrayScale 1 gives gray; DriverColor 1, GrayScale 0, CMYK 0
        // gives Color with RGB; any other CMYK value gives Color with CMYK.
        if (driverColor == 0.0) {
            fRadBW.setSelected(true);
            fRadRGB.setEnabled(false);
            fRadCMYK.setEnabled(false);
        }
        else if (grayScale == 1.0) {
            fRadGrayScale.setSelected(true);
            fRadRGB.setEnabled(false);
            fRadCMYK.setEnabled(false);
        }
        else if (cmyk == 0.0) {
            fRadColor.setSelected(true);
            fRadRGB.setEnabled(true);
            fRadRGB.setSelected(true);
            fRadCMYK.setEnabled(true);
        }
        else {
            fRadColor.setSelected(true);
            fRadRGB.setEnabled(true);
            fRadCMYK.setEnabled(true);
            fRadCMYK.setSelected(true);         
        }
        
        // Reattached in the same set that createUI registered, so the listener is added to each
        // button once.
        fRadBW.addActionListener(this);
        fRadGrayScale.addActionListener(this);
        fRadColor.addActionListener(this);
        fRadRGB.addActionListener(this);
        fRadCMYK.addActionListener(this);
    }
    
}
